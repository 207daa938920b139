/*
 * Declares JNI entry points for Opus encoding and decoding. A create call returns an opaque long
 * handle, which is then passed to the other calls for that encoder or decoder until the matching
 * destroy call. The native libraries load once, when the class is initialized.
 */
package renteria;

public class OpusLibrary {
    static {
        // System.loadLibrary throws UnsatisfiedLinkError if a library is not found, and then the
        // class fails to initialize and every method here is unusable.
        System.loadLibrary("opus");
        System.loadLibrary("opusJNI");
    }

    public static native long encoderCreate(int sampleRate, int numChannels, int application);

    public static native byte[] encoderEncode(long encoder,
                                              byte[] input,
                                              int bytes,
                                              int max_data_bytes);

    public static native void encoderDestroy(long encoder);

    public static native void encoderSetQuality(long encoder, double quality);
    public static native void encoderActivateFEC(long encoder, int percentage);
    public static native double encoderGetQuality(long encoder);


    public static native long decoderCreate(int sampleRate, int numChannels, int application);
    /**
     * Decoding returns a new byte array, and decode_fec is forwarded to the native decoder
     * unchanged.
     */
    public static native byte[] decoderDecode2(long decoder, byte[] data, boolean decode_fec);
    public static native void decoderDestroy(long decoder);
}
