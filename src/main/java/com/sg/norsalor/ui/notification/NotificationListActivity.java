package com.sg.norsalor.ui.notification;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.notification.NotificationRegistry;
import app.notification.NotificationTarget;

import com.sg.norsalor.ui.base.BaseActivity;

/**
 * Lists the messages a processor notification collected (NotificationRegistry); opened from the
 * notification that BundleNotification.showWithCallback posts, which passes itself as the extra.
 */
public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationTarget target = (NotificationTarget) getIntent()
                .getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                NotificationRegistry.getMessages(target)));
        setContentView(list);
    }
}
