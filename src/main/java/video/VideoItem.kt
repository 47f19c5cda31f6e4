/*
 * Pairs a video's display name with an integer id handed to click callbacks.
 */
package video

data class VideoItem(val name: String, val urlId: Int)
