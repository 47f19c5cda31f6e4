package com.sg.norsalor.ui.messaging;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import app.messages.FragmentNavigator;
import app.messages.UserMessagesFragment;

/**
 * The user's message inbox: hosts UserMessagesFragment, and the fragments it opens (a message's
 * detail) above it, so back returns to the inbox.
 */
public class UserMessageInboxActivity extends BaseActivity implements FragmentNavigator {

    @Override
    public int getTitleRes() {
        return R.string.user_messages_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fragment_host, true);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, UserMessagesFragment.newInstance())
                    .commit();
    }

    @Override
    public void openFragment(Fragment fragment, int code) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_host, fragment)
                .addToBackStack(String.valueOf(code))
                .commit();
    }
}
