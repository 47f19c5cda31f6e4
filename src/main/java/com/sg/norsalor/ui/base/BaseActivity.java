package com.sg.norsalor.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmToolbar;

import app.invoice.ui.InvoiceChangeListener;
import app.locale.LocaleHelper;
import app.model2.Customer2;
import app.ui.helpers.HomeKeyWatcher;

/**
 * Base of the app's screens: Persian locale, the toolbar above the content, cached view look-ups,
 * a progress dialog (a request's "Please wait...", hidden when that request ends) and home / recent-apps key notices.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements DmToolbar.OnMenuAddedToToolbarListener, HomeKeyWatcher.HomeKeyListener, InvoiceChangeListener {

    protected Toolbar toolbar;
    private final SparseArray<View> viewCache = new SparseArray<>();
    private ProgressDialog progressDialog;
    private HomeKeyWatcher homeKeyWatcher;
    /** Takes the customer picked in the customer list dialog (UiHelper.showCustomerListDialog), which hands it to its screen. */
    private InvoiceChangeListener customerListener;
    /**
     * A request that showed "Please wait..." (SHOW_PROGRESS_DIALOG) hides it when it ends: its final step, or a
     * failure (result 2); a location request's "Finding your location…" when its fix comes or it stops
     * (LocationFetcher's DISMISS_PROGRESS_DIALOG). Registered before the screen's own receivers, so a request that a
     * screen starts from that answer shows it again.
     */
    private final BroadcastReceiver requestEnded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sg.norsalor.DISMISS_PROGRESS_DIALOG".equals(intent.getAction())
                    || intent.getBooleanExtra("SHOW_PROGRESS_DIALOG", false) && (intent.getBooleanExtra("IS_FINAL_STEP", false)
                    || intent.getIntExtra("EXTRA_RESULT_CODE", 2) == 2))
                hideProgressDialog();
        }
    };

    public void setCustomerListener(InvoiceChangeListener listener) {
        customerListener = listener;
    }

    @Override
    public void onInvoiceUpdated(Customer2 customer) {
        customerListener.onInvoiceUpdated(customer);
    }

    /** String resource of the screen title; 0 leaves the title empty. */
    public int getTitleRes() {
        return 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        attachLocaleContext(newBase);
    }

    protected void attachLocaleContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContextWithLanguage(newBase, "fa"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(requestEnded, new IntentFilter("REQUEST_RESULT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(requestEnded, new IntentFilter("com.sg.norsalor.DISMISS_PROGRESS_DIALOG"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeKeyWatcher.register();
    }

    @Override
    protected void onPause() {
        homeKeyWatcher.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestEnded);
        hideProgressDialog();
        super.onDestroy();
    }

    /** Sets the layout under the toolbar; showHomeAsUp shows the back arrow. */
    public void setContentLayout(int layoutId, boolean showHomeAsUp) {
        setContentView(layoutId);
        setupToolbar();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Uses the layout's R.id.toolbar, or puts a DmToolbar above the content. */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            ViewGroup content = findViewById(android.R.id.content);
            View current = content.getChildAt(0);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            toolbar = new DmToolbar(this, null);
            toolbar.setId(R.id.toolbar);
            root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (current != null) {
                content.removeView(current);
                root.addView(current, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (toolbar instanceof DmToolbar)
            ((DmToolbar) toolbar).setOnMenuAddedToToolbarListener(this);
        setSupportActionBar(toolbar);
        // the screen's own title, which AppCompat gives the toolbar again after onCreate (a title set on the toolbar
        // alone gave way to the app's name there)
        if (getTitleRes() != 0)
            setTitle(getTitleRes());
        afterToolbarSetup();
    }

    protected void afterToolbarSetup() {
    }

    @Override
    public void onMenuAddedToToolbar() {
        viewCache.clear();
        onToolbarChildrenReady();
    }

    /** Called once the toolbar's action views exist. */
    public void onToolbarChildrenReady() {
    }

    /** Drops cached views after the menu is rebuilt and shows the guide again. */
    public void refreshToolbarViews() {
        viewCache.clear();
        refreshGuide();
    }

    public void refreshGuide() {
    }

    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null)
                viewCache.put(id, view);
        }
        return view;
    }

    public View findViewOrNull(int id) {
        return findViewById(id);
    }

    public View getContentRootView() {
        return findViewById(android.R.id.content);
    }

    public void showProgressDialog(int messageRes) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageRes));
        if (!isFinishing())
            progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void setProgressDialogMessage(Activity activity, String message) {
        if (progressDialog != null)
            activity.runOnUiThread(() -> progressDialog.setMessage(message));
    }

    /** The orientation menu action: locks the screen in its current orientation, or frees it again. */
    public void toggleOrientationLock() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHomeKeyPressed() {
    }

    @Override
    public void onRecentAppsPressed() {
    }

    /** Shows the fragment in the layout's R.id.fragment_host; a code above 1 stacks it, so back returns. */
    public void openFragment(androidx.fragment.app.Fragment fragment, int code) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_host, fragment);
        if (code > 1)
            transaction.addToBackStack(String.valueOf(code));
        transaction.commit();
    }
}
