/*
 * Asks the server for the latest published app version and decides whether it is newer than the
 * version passed in the Intent. fetchPage sends a GetLatestVersion request, and convert compares
 * the returned version with the current one and records the outcome in updateAvailable. store then
 * deletes any previously downloaded APK file when an update exists. updateAvailable drives the
 * processed count, the success status and the LATEST_VERSION_EXISTS flag of the result Intent, so
 * those getters are meaningful only after convert has run.
 */
package app.sync4;

import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.LatestApk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckLatestVersionProcessor extends ConnectedProcessor<Boolean, LatestApk> {

    /**
     * Set to 1 when the server reports a newer version and 0 otherwise; it stays 0 until convert
     * runs.
     */
    private int updateAvailable;
    
    private ServerSession api = ServiceLocator.getInstance();
    
    private String currentVersion;
    
    public CheckLatestVersionProcessor(Context context, Intent input) {
        super(context, input);
        // A dotted version string such as "2.3.1". compareVersions splits it, so it has to be
        // non-null by the time convert runs.
        currentVersion = input.getStringExtra("CURRENT_VERSION");
    }

    private ApiRequest<LatestApk> buildRequest() {
        ApiRequest<LatestApk> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetLatestVersion);
        request.setType(LatestApk.class);

        return request;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_load_app_flow;
    }

    @Override
    public String getTag() {
        return "Checking Latest Version.";
    }

    @Override
    public String getKey() {
        return "CheckLatestVersionProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // No earlier processor has to succeed before this one runs.
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.app_check_latest_version_start;
    }

    @Override
    public int getProcessedCount() {
        return updateAvailable;
    }

    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.app_check_latest_version_success);
    }
    
    /**
     * Compares the latest version with the current version, part by part.
     * @return 1 if the latest version is greater, -1 if it is smaller, 0 otherwise
     */
    private int compareVersions(String latestVersion, String currentVersion) {
        // A null or empty latest version counts as equal, so no update is reported.
        if(latestVersion == null || latestVersion.isEmpty())
            return 0;

        String[] latestDecomposed = latestVersion.split("\\.");
        String[] currentDecomposed = currentVersion.split("\\.");

        // Missing trailing parts count as 0, so "1.2" against "1.2.0" gives 0. Parts compare as
        // numbers, not text, so "1.10" against "1.9" gives 1. A non-numeric part throws
        // NumberFormatException.
        int count = Math.max(latestDecomposed.length, currentDecomposed.length);
        int latest, current;
        for(int i = 0; i < count; i++) {
            latest = i < latestDecomposed.length ? Integer.parseInt(latestDecomposed[i]) : 0;
            current = i < currentDecomposed.length ? Integer.parseInt(currentDecomposed[i]) : 0;

            if(latest > current)
                return 1;
            if(latest < current)
                return -1;
        }
        return 0;  
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        
        intent.putExtra("LATEST_VERSION_EXISTS", updateAvailable > 0);
        // Passes the caller's NEXT_ACTION through unchanged alongside the update flag.
        intent.putExtra("NEXT_ACTION", this.intent.getStringExtra("NEXT_ACTION"));
        
        return intent;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Boolean convert(LatestApk data) {
        // For example, latest "3.0" against current "2.9.5" returns 1 on the first part (3 > 2),
        // so updateAvailable becomes 1 and the result is true.
        if(compareVersions(data.getLatestVersion(), currentVersion) > 0) {
            updateAvailable = 1;
            return true;
        } else {
            updateAvailable = 0;
            return false;
        }
    }

    @Override
    public LatestApk fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<LatestApk> request = buildRequest();
        return api.execute(request);
    }

    @Override
    public boolean isSuccessStatus() {
        // The run counts as successful only when a newer version was found.
        return updateAvailable > 0;
    }
    
    @Override
    public void store(Boolean usePartedApk) {
        // True means a newer version exists. GetLatestApkProcessor appends chunks to this same
        // file, so removing the old one lets a new download start from an empty file. The result
        // of delete is ignored.
        if(usePartedApk) {
            File apkFile = new File(Environment.getExternalStorageDirectory() + "/Distribution/Distribution.apk");
            if(apkFile.exists()) {
                apkFile.delete();
            }
        }
    }
}
