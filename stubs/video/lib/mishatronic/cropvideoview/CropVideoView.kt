// Stand-in for CropVideoView (video.lib.mishatronic.cropvideoview.CropVideoView), the view playing the
// onboarding video: a TextureView fed by a MediaPlayer, scaled by a texture transform.
package video.lib.mishatronic.cropvideoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import java.io.IOException

/**
 * The player opens once both a source and the view's surface exist, and is released when the
 * surface goes or the view is detached. play() may come before the player is ready: playback then
 * starts as soon as it is prepared.
 */
class CropVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    private val textureView = TextureView(context).also {
        it.surfaceTextureListener = this
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
    private var source: Pair<Context, Uri>? = null
    private var player: MediaPlayer? = null
    private var prepared = false
    private var playWhenPrepared = false

    var looping = false
        set(value) {
            field = value
            player?.isLooping = value
        }

    var scaleType = ScaleType.FIT_XY
        set(value) {
            field = value
            applyScale()
        }

    /** A new source replaces the one playing. */
    fun setDataSource(context: Context, uri: Uri) {
        release()
        source = context to uri
        playWhenPrepared = false
        open()
    }

    fun play() {
        playWhenPrepared = true
        if (prepared) player?.start()
    }

    /** Like VideoView, a source that cannot be read is logged rather than thrown at the caller. */
    private fun open() {
        val surface = textureView.surfaceTexture ?: return
        val (sourceContext, uri) = source ?: return
        player = MediaPlayer().apply {
            setSurface(Surface(surface))
            isLooping = looping
            setOnPreparedListener {
                prepared = true
                applyScale()
                if (playWhenPrepared) it.start()
            }
            setOnVideoSizeChangedListener { _, _, _ -> applyScale() }
            setOnErrorListener { _, what, extra ->
                Log.w(TAG, "Cannot play $uri: $what/$extra")
                true
            }
            try {
                setDataSource(sourceContext, uri)
                prepareAsync()
            } catch (e: IOException) {
                Log.w(TAG, "Cannot open $uri", e)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Cannot open $uri", e)
            }
        }
    }

    private fun release() {
        player?.release()
        player = null
        prepared = false
    }

    private fun applyScale() {
        val video = player?.takeIf { prepared && it.videoWidth > 0 && it.videoHeight > 0 }
        val matrix = Matrix()
        if (video != null && scaleType == ScaleType.CENTER_CROP && width > 0 && height > 0) {
            val scale = maxOf(width.toFloat() / video.videoWidth, height.toFloat() / video.videoHeight)
            matrix.setScale(video.videoWidth * scale / width, video.videoHeight * scale / height, width / 2f, height / 2f)
        }
        textureView.setTransform(matrix)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = open()

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = applyScale()

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        release()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TAG = "CropVideoView"
    }
}
