// Stand-in for CropVideoView (video.lib.mishatronic.cropvideoview.CropVideoView), the view playing the
// onboarding video: a plain android.widget.VideoView that plays the source, looping if asked.
package video.lib.mishatronic.cropvideoview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/**
 * Like VideoView, a source that cannot be played is reported to the log, not thrown at the caller.
 * The scale type is kept; the plain VideoView always fits the video inside its bounds.
 */
class CropVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoView(context, attrs) {

    var looping = false

    var scaleType = ScaleType.FIT_XY

    init {
        setOnPreparedListener { it.isLooping = looping }
        setOnErrorListener { _, _, _ -> true }
    }

    fun setDataSource(context: Context, uri: Uri) = setVideoURI(uri)

    fun play() = start()
}
