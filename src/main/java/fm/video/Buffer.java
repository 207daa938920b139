/*
 * Plain holder for one video frame: width, height, rotation and an array of plane slices. Each
 * value is set and read independently with no validation, and the planes array is returned as
 * stored.
 */
package fm.video;

import app.core.ByteBufferSlice;

public class Buffer {

    private int width;

    public int getWidth() {
        return width;
    }

    private int height;

    public int getHeight() {
        return height;
    }

    private ByteBufferSlice[] planes;

    public ByteBufferSlice[] getPlanes() {
        return planes;
    }

    private int rotation;

    public int getRotation() {
        return rotation;
    }

    public void setHeight(int value) {
        height = value;
    }

    public void setPlanes(ByteBufferSlice[] value) {
        planes = value;
    }

    public void setRotation(int value) {
        rotation = value;
    }

    public void setWidth(int value) {
        width = value;
    }

}
