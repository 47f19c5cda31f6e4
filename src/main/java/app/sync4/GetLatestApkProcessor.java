/*
 * Downloads the latest APK from the server in Base64 chunks and appends each one to
 * Distribution/Distribution.apk on external storage. Each fetchPage sends the chunk size and the
 * byte offset already received as headers. convert advances the offset for a non-empty chunk and
 * stops paging on an empty one, and store decodes the chunk and appends it. The processor requires
 * CheckLatestVersionProcessor to have run first. The file has to start empty because chunks are
 * only ever appended, and that processor's store step deletes any old file.
 */
package app.sync4;

import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.LatestApk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLatestApkProcessor extends ConnectedProcessor<String, LatestApk> {

    private ServerSession api = ServiceLocator.getInstance();
    
    /**
     * The chunk size sent to the server. The offset arithmetic in convert assumes every chunk
     * before the last has exactly this size.
     */
    private static final int CHUNK_SIZE = 700;
    
    /**
     * The 1-based number of the next chunk; multiplied by CHUNK_SIZE, it gives the offset after
     * that chunk.
     */
    private int partIndex = 1;
    
    /**
     * The offset sent with the next request, also reported as the processed count; 0 means nothing
     * has been received yet.
     */
    private int receivedSize = 0;
    
    /**
     * Cleared when the server returns an empty chunk, which ends paging.
     */
    private boolean hasMore = true;
    
    public GetLatestApkProcessor(Context context, Intent intent) {
        super(context, intent);
    }
    
    private ApiRequest<LatestApk> buildRequest() {
        ApiRequest<LatestApk> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetLatestApk);
        request.setType(LatestApk.class);
        
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.ApkPartSize, String.valueOf(CHUNK_SIZE));
        // The first request sends offset 0, and after two chunks the request sends 1400.
        headers.put(ApiRequest.RequestKey.ApkReceivedSize, String.valueOf(receivedSize));
        
        request.setHeaders(headers);
        
        return request;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_load_app_flow;
    }

    @Override
    public String getTag() {
        return "Receiving Latest APK.";
    }

    @Override
    public String getKey() {
        return "GetLatestApkProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        List<String> statuses = new ArrayList<>();
        // Depends on the version check having completed under that key.
        statuses.add("CheckLatestVersionProcessor");
        return statuses;
    }

    @Override
    public int getStartRes() {
        return R.string.app_get_latest_apk_start;
    }

    @Override
    public int getProcessedCount() {
        return receivedSize;
    }

    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.app_get_latest_apk_success);
    }

    @Override
    public void prepare() { }

    @Override
    public String convert(LatestApk data) {
        // A null or empty part marks the end of the file. The empty string returned here is
        // skipped by store.
        if(data.getPartOfAPK() == null || data.getPartOfAPK().equalsIgnoreCase("")) {
            hasMore = false;
            return "";
        }
        
        // The offset after this chunk: the first chunk gives 700 * 1 = 700 and the second 700 * 2
        // = 1400, whatever the decoded chunk's actual length.
        receivedSize = CHUNK_SIZE * partIndex;
        partIndex++;
        
        return data.getPartOfAPK();
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }
    
    @Override
    public void store(String part) throws BusinessException {
        if(part != null && !part.equalsIgnoreCase("")) {
            try {
                byte[] data = Base64.decode(part, Base64.DEFAULT);
                
                String destinationPath = Environment.getExternalStorageDirectory().toString();
                File folder = new File(destinationPath, "Distribution");
                // The result of mkdir is not checked; if the folder still does not exist, opening
                // the stream throws FileNotFoundException.
                if(!folder.exists())
                    folder.mkdir();

                File apkFile = new File(folder, "Distribution.apk");
                // Opens in append mode, so chunks accumulate in the order they arrive.
                FileOutputStream stream = new FileOutputStream(apkFile, true);
                try {
                    stream.write(data);
                    stream.flush();
                } finally {
                    // The stream is closed even when the write fails.
                    stream.close();
                }
            } catch (FileNotFoundException e) {
                // File and I/O failures are rethrown as BusinessException with the load-app title
                // resource.
                throw new BusinessException(R.string.app_load_app_flow, e);
            } catch (IOException e) {
                throw new BusinessException(R.string.app_load_app_flow, e);
            }
        }
    }

    @Override
    public LatestApk fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<LatestApk> request = buildRequest();
        return api.execute(request);
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        
        // True once at least one non-empty chunk has been received.
        intent.putExtra("LATEST_VERSION_EXISTS", receivedSize > 0);
        return intent;
    }
}
