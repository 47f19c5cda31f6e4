package com.sg.norsalor.refactor.ui.player

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sg.norsalor.R
import com.sg.norsalor.ui.base.BaseActivity
import video.VideoItem
import video.VideoListAdapter

/**
 * The tutorial videos: the videos that the screens link to, listed by VideoListAdapter; a click
 * plays the video (the string that urlId names) in VideoPlayerActivity.
 */
class VideoListActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.tutorial_videos_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_video_list, true)
        val videos = arrayOf(
            VideoItem(getString(R.string.tour_info_video), R.string.tour_info_video),
            // The backup help video, which ApplicationBackupDialog opens by its id.
            VideoItem(getString(2131886217), 2131886217)
        )
        val list = requireViewById<RecyclerView>(R.id.video_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = VideoListAdapter(videos) { urlId ->
            startActivity(VideoPlayerActivity.newIntent(this, urlId))
        }
    }
}
