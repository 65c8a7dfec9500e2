/*
 * Holds an integer width and height, set only by the constructor and exposed through getters.
 */
package video.lib.mishatronic.cropvideoview;

class Size {

    private int mWidth;
    private int mHeight;

    Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

}
