/*
 * Callbacks for video readiness, playback end, and errors with their exception.
 */
package video.lib.mishatronic.cropvideoview;

public interface MediaPlayerListener {

    void onVideoPrepared();

    void onVideoEnd();

    void onError(Exception e);

}
