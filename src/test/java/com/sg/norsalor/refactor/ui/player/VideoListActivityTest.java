package com.sg.norsalor.refactor.ui.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu's tutorial videos: the list shows the videos, and a click opens the chosen one's address. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void clickOpensTheVideosAddress() {
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = videos.findViewById(R.id.video_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.video_name);
        assertEquals(videos.getString(R.string.tour_info_video), first.getText().toString());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(videos.getString(R.string.tour_info_video), opened.getDataString());
    }
}
