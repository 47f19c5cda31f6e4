package com.sg.norsalor.ui.setting;

import android.content.Intent;
import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

/**
 * The user settings: hosts UserSettingsFragment. The main menu finishes when it opens this screen,
 * so back opens the main menu again.
 */
public class UserSettingsActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.user_settings_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fragment_host, true);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, new UserSettingsFragment())
                    .commit();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }
}
