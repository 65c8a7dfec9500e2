// Stand-in for CropVideoView's ScaleType (video.lib.mishatronic.cropvideoview.ScaleType): the values the
// stand-in CropVideoView can draw.
package video.lib.mishatronic.cropvideoview

enum class ScaleType {
    /** The video is stretched to the view's bounds. */
    FIT_XY,

    /** The video keeps its aspect ratio, fills the view, and its overflow is cut evenly on both sides. */
    CENTER_CROP
}
