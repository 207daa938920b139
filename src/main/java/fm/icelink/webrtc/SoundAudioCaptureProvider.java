/*
 * Captures microphone audio through Java Sound and hands it on in chunks of about 100 ms. start
 * picks a mixer that can deliver 16-bit signed little-endian PCM at the desired rate and channel
 * count, and opens a TargetDataLine on it. It then runs a background thread that reads the line
 * and passes each chunk to raiseFrame. stop and that thread share the volatile running flag and
 * the line: clearing the flag or closing the line ends the read loop. Device numbers are positions
 * in the filtered list from getMixerInfos.
 */
package fm.icelink.webrtc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import app.core.AppLog;

public class SoundAudioCaptureProvider extends AudioCaptureProvider {

    // region 覆写

    public boolean getIsSafari() {
        return isSafari;
    }

    public void setIsSafari(boolean value) {
        isSafari = value;
    }
    /**
     * Only used in start: when set and the format is unsupported, start throws a message about the
     * browser's safe mode instead of searching for a mixer.
     */
    private boolean isSafari;


    private Thread captureThread = null;
    /**
     * Volatile because start and stop write it on the caller's thread while the capture thread
     * reads it on every loop pass.
     */
    private volatile boolean captureThreadRunning = false;

    /**
     * The capture thread keeps its own reference to the line, so stop setting this field to null
     * does not disturb a running loop.
     */
    private TargetDataLine line = null;
    private String label = null;

    @Override
    public void initialize(AudioCaptureInitializeArgs args) {

    }

    @Override
    public boolean start() throws Exception {

        final int desiredChannels = getDesiredChannels();
        final int desiredClockRate = getDesiredClockRate();
        final AudioFormat format = new AudioFormat(desiredClockRate, 16, desiredChannels, true, false);
        DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class, format);

        if (!AudioSystem.isLineSupported(lineInfo) && isSafari) {
            throw new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode.");
        }

        final Mixer mixer = getMixer(lineInfo);
        if (mixer == null) {
            throw new Exception("No audio devices found to support audio format.");
        }

        // The cast applies only to the sample rate, so this is samples per second times bytes per
        // frame, divided by ten. Example: 48000 Hz stereo gives 48000 * 4 / 10 = 19200 bytes,
        // which is 100 ms.
        final int bufferSizeInBytes = (int) format.getSampleRate() * format.getFrameSize() / 10; // 100ms

        AppLog.info2(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels, %d buffer size", desiredClockRate, desiredChannels, bufferSizeInBytes));

        line = (TargetDataLine)mixer.getLine(lineInfo);
        line.open(format, bufferSizeInBytes);
        line.start();

        Runnable captureStart = new Runnable() {

            // One array is allocated per start and reused for every read; each AudioBuffer covers
            // only the readAmount bytes filled by the latest read.
            byte[] buffer = new byte[bufferSizeInBytes];
            final TargetDataLine captureLine = line;

            @Override
            public void run() {

                int readAmount = 0;
                // read blocks until the buffer is full or the line stops. A zero-length read is
                // not raised, and the loop ends once the flag is cleared or the line is closed.
                while (captureThreadRunning && captureLine.isOpen()) {

                    readAmount = captureLine.read(buffer, 0, buffer.length);
                    if (readAmount > 0) {

                        // 捕获到数据, 触发onFrame
                        raiseFrame(new AudioBuffer(buffer, 0, readAmount));
                    }

                }

            }

        };

        captureThread = new Thread(captureStart);
        captureThreadRunning = true;
        captureThread.start();

        return true;

    }

    /**
     * Tries the desired device first, then every other mixer in list order, and returns the first
     * one that supports the exact format. It records that mixer's index with setDeviceNumber and
     * its name as the label. Example: with three mixers and a desired number of 5, the index is
     * out of range, so mixer 0 is tried first. If none matches, label is reset and null is
     * returned, which start turns into an exception.
     */
    private Mixer getMixer(DataLine.Info lineInfo) {

        List<Mixer.Info> mixerInfoList = getMixerInfos();
        if (mixerInfoList.size() == 0) {
            label = null;
            return null;
        }

        int deviceNumber = 0;
        if (getDesiredDeviceNumber() != null && getDesiredDeviceNumber().hasValue() && getDesiredDeviceNumber().getValue() < mixerInfoList.size()) {
            deviceNumber = getDesiredDeviceNumber().getValue();
        }

        Mixer.Info mixerInfo = mixerInfoList.get(deviceNumber);
        Mixer mixer = AudioSystem.getMixer(mixerInfo);

        if (mixer.isLineSupported(lineInfo)) {
            setDeviceNumber(deviceNumber);
            label = mixerInfo.getName();
            return mixer;
        }

        for (int a = 0; a < mixerInfoList.size(); a++) {

            if (a == deviceNumber) {
                continue;
            }

            mixerInfo = mixerInfoList.get(a);
            mixer = AudioSystem.getMixer(mixerInfo);

            if (mixer.isLineSupported(lineInfo)) {
                setDeviceNumber(a);
                label = mixerInfo.getName();
                return mixer;
            }

        }

        label = null;
        return null;

    }

    @Override
    public void stop() {

        // Clearing the flag before closing lets the loop exit whether it wakes from read because
        // of the close or checks the flag first; the thread is not joined.
        captureThreadRunning = false;
        if (line != null) {
            line.close();
            line = null;
        }

    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void destroy() {

    }

    // endregion







    // region 自定义

    @Override
    public String[] getDeviceNames() throws ClassNotFoundException {

        List<Mixer.Info> mixers = getMixerInfos();
        // The array length matches the filtered mixer list, so name index a is the same device
        // number that getMixer accepts.
        String[] returnVal = (String[])Array.newInstance(Class.forName(decodeString(0x0,0x0,0x0).intern()), mixers.size());

        for (int a = 0; a < returnVal.length; a++) {
            returnVal[a] = mixers.get(a).getName();
        }

        return returnVal;

    }

    private List<Mixer.Info> getMixerInfos() {

        List<Mixer.Info> mixerInfoList = new ArrayList<Mixer.Info>();
        // A Line.Info with no format matches any TargetDataLine, so this keeps every mixer that
        // can capture at all; support for the chosen format is checked later in getMixer.
        Line.Info lineInfo = new Line.Info(TargetDataLine.class);

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            if (mixer.isLineSupported(lineInfo)) {
                mixerInfoList.add(mixerInfo);
            }
        }

        return mixerInfoList;

    }

    // endregion


    private static final byte[] encodedStrings = new byte[]{8, -51, 38, 55, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int stringKey = 47;

    private static String decodeString(int offset, int extraLength, int shift) {
        int outIndex;
        int inIndex;
        int length;
        int lastIndex;
        int magic;
        byte[] encoded;

        outIndex = -1;
        inIndex = offset * 0x4 + 0x4;
        encoded = encodedStrings;
        magic = 106 - shift * 0x3;
        length = extraLength * 0x2 + 0x10;
        byte[] result = new byte[length];
        lastIndex = length - 1;
        if (encoded == null) {
            magic = lastIndex + magic + 2;
            ++inIndex;
        }
        for(;;) {
            result[++outIndex] = (byte)magic;
            if (outIndex == lastIndex) {
                break;
            }
            magic += encoded[inIndex] + 2;
            ++inIndex;
        }

        return new String(result, 0);
    }
}
