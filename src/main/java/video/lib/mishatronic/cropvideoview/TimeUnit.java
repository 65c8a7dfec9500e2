/*
 * Four time granularities, declared in ascending order from milliseconds to hours.
 */
package video.lib.mishatronic.cropvideoview;

public enum  TimeUnit {

    MILLIS, SECONDS, MINUTES, HOURS

}
