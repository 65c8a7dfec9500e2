// Stand-in for CropVideoView's ScaleType (video.lib.mishatronic.cropvideoview.ScaleType): the values the
// app sets.
package video.lib.mishatronic.cropvideoview

enum class ScaleType { FIT_XY, CENTER_CROP }
