package com.sg.norsalor.refactor.ui.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.sg.norsalor.R
import com.sg.norsalor.ui.base.BaseActivity

/**
 * Plays one tutorial video: the address is the string that the intent's urlId names (the tour's
 * info video, the backup help video, or one picked in VideoListActivity).
 */
class VideoPlayerActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.tutorial_videos_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_video_player, true)
        val videoView = requireViewById<VideoView>(R.id.video_view)
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setVideoURI(Uri.parse(getString(intent.getIntExtra(EXTRA_URL_ID, 0))))
        videoView.start()
    }

    companion object {
        const val EXTRA_URL_ID = "URL_ID"

        @JvmStatic
        fun newIntent(context: Context, urlId: Int): Intent =
            Intent(context, VideoPlayerActivity::class.java).putExtra(EXTRA_URL_ID, urlId)
    }
}
