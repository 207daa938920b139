/*
 * Holds one video frame: an even width and height, a rotation, one or more planes of pixel data,
 * optional previous frames, and a cache of encoded output keyed by codec. The static colour
 * factories all go through createCustom, which builds a solid frame as a single plane with three
 * bytes per pixel. encode fills the cache on first use for a codec key and getEncodedData only
 * reads it. As a result, a codec's output is computed once per buffer unless the codec returns
 * null.
 */
package fm.icelink.webrtc;

import fm.Holder;

import java.util.HashMap;

import app.core.ArrayUtil;
import app.core.StateBase;
import app.core.ByteUtils;
import app.core.MapUtil;

public class VideoBuffer extends StateBase {

    public static VideoBuffer createBlack(int width, int height) {
        return createCustom(width, height, 0, 0, 0);
    }


    public static VideoBuffer createBlue(int width, int height) {
        return createCustom(width, height, 0, 0, 255);
    }


    public static VideoBuffer createCustom(int width, int height, int r, int g, int b) {

        // Example: a 4 by 2 frame has 8 pixels and needs 24 bytes.
        int areaSize = width * height;
        // 3 bytes per pixel
        byte[] buffer = new byte[areaSize * 3];

        int offset = 0;
        // Values keep only their low 8 bits, so 255 becomes the byte -1 with the same bit pattern.
        byte bR = (byte)r;
        byte bG = (byte)g;
        byte bB = (byte)b;

        for (int a = 0; a < areaSize; a++) {

            // Channel order follows ByteUtils.isLittleEndian: blue, green, red when it reports
            // true, otherwise red, green, blue. The check is repeated for every pixel.
            if (ByteUtils.isLittleEndian()) {

                buffer[offset++] = bB;
                buffer[offset++] = bG;
                buffer[offset++] = bR;

            }
            else {

                buffer[offset++] = bR;
                buffer[offset++] = bG;
                buffer[offset++] = bB;

            }

        }

        // Rotation is 0, and an odd width or height makes the constructor throw.
        return new VideoBuffer(width, height, new VideoPlane(buffer));

    }


    public static VideoBuffer createCyan(int width, int height) {
        return createCustom(width, height, 0, 255, 255);
    }


    public static VideoBuffer createDarkBlue(int width, int height) {
        return createCustom(width, height, 0, 0, 128);
    }


    public static VideoBuffer createDarkGreen(int width, int height) {
        return createCustom(width, height, 0, 128, 0);
    }


    public static VideoBuffer createDarkRed(int width, int height) {
        return createCustom(width, height, 128, 0, 0);
    }


    public static VideoBuffer createGray(int width, int height) {
        return createCustom(width, height, 128, 128, 128);
    }


    public static VideoBuffer createGreen(int width, int height) {
        return createCustom(width, height, 0, 255, 0);
    }


    public static VideoBuffer createMagenta(int width, int height) {
        return createCustom(width, height, 255, 0, 255);
    }


    public static VideoBuffer createOlive(int width, int height) {
        return createCustom(width, height, 128, 128, 0);
    }


    public static VideoBuffer createPurple(int width, int height) {
        return createCustom(width, height, 128, 0, 128);
    }


    public static VideoBuffer createRed(int width, int height) {
        return createCustom(width, height, 255, 0, 0);
    }


    public static VideoBuffer createTeal(int width, int height) {
        return createCustom(width, height, 0, 128, 128);
    }


    public static VideoBuffer createWhite(int width, int height) {
        return createCustom(width, height, 255, 255, 255);
    }


    public static VideoBuffer createYellow(int width, int height) {
        return createCustom(width, height, 255, 255, 0);
    }


    byte[] encode(VideoCodec videoCodec) {
        Holder<byte[]> preEncodedData = new Holder<byte[]>(null);
        // The local encodedData shadows the field, which is why the map below is reached through
        // this.encodedData.
        boolean hasPreEncodedData = MapUtil.tryGetValue(encodedData, videoCodec.getKey(), preEncodedData);
        byte[] encodedData = preEncodedData.getValue();
        if (!hasPreEncodedData) {
            // A null result is not cached, so the next call with the same codec key encodes again.
            encodedData = videoCodec.encodeInternal(this);
            if (encodedData != null) {
                MapUtil.ensureMap(this.encodedData).put(videoCodec.getKey(), encodedData);
            }
        }
        return encodedData;
    }


    /**
     * Reads the cache only and returns null when encode has stored nothing for this key.
     */
    byte[] getEncodedData(String key) {
        Holder<byte[]> preEncodedData = new Holder<byte[]>(null);
        boolean hasPreEncodedData = MapUtil.tryGetValue(encodedData, key, preEncodedData);
        byte[] encodedData = preEncodedData.getValue();
        if (!hasPreEncodedData) {
            return null;
        }
        else {
            return encodedData;
        }
    }


    private HashMap<String, byte[]> encodedData = new HashMap<String, byte[]>();

    public int getHeight() {
        return height;
    }


    public VideoPlane getPlane() {
        // Only the first plane is exposed here; a null or empty array gives null.
        if (planes == null || ArrayUtil.lengthOf(planes) == 0) {
            return null;
        }
        else {
            return planes[0];
        }
    }


    public VideoPlane[] getPlanes() {
        return planes;
    }


    public VideoBuffer getPreviousBuffer() {
        // Same rule as getPlane: the first element, or null.
        if (getPreviousBuffers() == null || ArrayUtil.lengthOf(getPreviousBuffers()) == 0) {
            return null;
        }
        else {
            return getPreviousBuffers()[0];
        }
    }


    public VideoBuffer[] getPreviousBuffers() {
        return previousBuffers;
    }


    public int getRotate() {
        return rotate;
    }


    public int getWidth() {
        return width;
    }


    public void setHeight(int value) {
        height = value;
    }

    private int height;


    public void setPlane(VideoPlane value) {
        // A null plane is ignored and the existing planes stay, whereas setPlanes accepts null.
        if (value != null) {
            planes = new VideoPlane[] { value };
        }
    }


    public void setPlanes(VideoPlane[] value) {
        planes = value;
    }

    private VideoPlane[] planes;


    public void setPreviousBuffer(VideoBuffer value) {
        // Null clears the list instead of storing a one-element array holding null.
        if (value == null) {
            setPreviousBuffers(null);
        }
        else {
            setPreviousBuffers(new VideoBuffer[] { value });
        }
    }


    public void setPreviousBuffers(VideoBuffer[] value) {
        previousBuffers = value;
    }

    private VideoBuffer[] previousBuffers;


    public void setRotate(int value) {
        rotate = value;
    }

    private int rotate;


    public void setWidth(int value) {
        width = value;
    }

    private int width;


    public VideoBuffer(int width, int height, int rotate, VideoPlane plane) {
        this(width, height, rotate, new VideoPlane[] { plane });
    }


    public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes) {
        try {
            // Negative odd values fail too, since -3 % 2 is -1.
            if (width % 2 != 0) {
                throw new Exception("Video width must be divisible by 2.");
            }
            if (height % 2 != 0) {
                throw new Exception("Video height must be divisible by 2.");
            }
            setWidth(width);
            setHeight(height);
            setRotate(rotate);
            setPlanes(planes);
        } catch (Throwable thrown) {
            // Sends the checked Exception above out of a constructor that declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }


    public VideoBuffer(int width, int height, VideoPlane plane) {
        this(width, height, 0, new VideoPlane[] { plane });
    }


    public VideoBuffer(int width, int height, VideoPlane[] planes) {
        this(width, height, 0, planes);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The caller's throw of the result satisfies the compiler, but no RuntimeException is ever
        // returned.
        throw (T) thrown;
    }

}
