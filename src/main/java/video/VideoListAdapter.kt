/*
 * RecyclerView adapter that shows each VideoItem's name in a row inflated from layout_video_item.
 * When a row is tapped, it passes that item's urlId to the onClick callback.
 */
package video

import com.sg.norsalor.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class VideoListAdapter(private val dataSet: Array<VideoItem>,
                       private val onClick: (Int) -> Unit
)
 : RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>() {

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws IllegalArgumentException if the row layout has no video_name
         * view.
         */
        val titleView: TextView = view.requireViewById(R.id.video_name)}

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(viewHolder: VideoViewHolder, position: Int) {
        val thisItem = dataSet[position]
        viewHolder.titleView.text = thisItem.name

        // The listener reads the position captured at bind time, so tapping row 2 reports
        // dataSet[2].urlId.
        viewHolder.itemView.setOnClickListener { onClick(dataSet[position].urlId) }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VideoViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.layout_video_item, viewGroup, false)

        return VideoViewHolder(view)
    }
}
