package com.sg.norsalor.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import app.location.ui.PermissionRequirement;
import app.location.ui.RuntimePermissionsHelper;
import app.location.ui.UIRuntimePermission;

/**
 * The launcher: asks once for the runtime permissions that are still missing, then opens the login.
 * Screens after it show ActivityDialogWatcher's forced dialog for whatever is still refused.
 */
public class SplashPermissionsActivity extends BaseActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_permissions);
        if (savedInstanceState == null)
            requestMissingPermissions();
    }

    private void requestMissingPermissions() {
        List<UIRuntimePermission> missing = RuntimePermissionsHelper.INSTANCE.getMissingPermissions(this);
        if (missing.isEmpty()) {
            openLogin();
            return;
        }
        List<PermissionRequirement> requirements = new ArrayList<>();
        for (UIRuntimePermission permission : missing)
            requirements.add(permission.getPermission());
        ActivityCompat.requestPermissions(this,
                RuntimePermissionsHelper.INSTANCE.toPermissionNames(requirements), PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE)
            openLogin();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
