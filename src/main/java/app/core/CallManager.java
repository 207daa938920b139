/*
 * Keeps a single call session behind getInstance. The constructor fills in the default conference
 * id, relay credentials and server URL, registers VP8 and opus codecs at 48000 Hz stereo, and
 * generates one DTLS certificate. Callers are expected to use connect, then startPreview,
 * setRoomId and startCall. startCall dereferences both the signaling client and the media
 * controller, which disconnect and stopPreview set back to null. Video stream link events add and
 * remove per-peer remote views through the media controller's layout manager, while conference
 * link events go to empty handlers.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import com.telsavik.telsavik.MainActivity;

import fm.SingleAction;
import fm.icelink.Certificate;
import fm.icelink.Conference;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkInitArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.LinkExtensions;
import fm.icelink.webrtc.VideoStream;

import java.util.HashMap;

public class CallManager {
    /**
     * Delta table read by decodeString. Each character after the first is the previous one minus a
     * table entry, plus 2.
     */
    private static final byte[] stringTable = new byte[]{57, -4, -86, 78, 4, 16, -11, 6, 3, -6, 12, -1, -4, 9, 4, -5, 4, 7, -9, 9, -6, 9, 1, -1, 1, -41, -2, 50, -50, 4, 5, 5, 61, 1, 1, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -18, -35, 9, -17, 35, -16, -11, -2, 19, -11, 69, -60, 14, -22, 16, 12, 53, -64, 6, 1, 5, 6, -5, 5, 8, -9, 3, 12, -17, 4, 15, -19, 17, -16, 2, 1, 1, 9, -5, 5, 8};
    /**
     * Set to 64 in the static initializer. Call sites combine it with small numbers through | or +
     * to choose decodeString's start position.
     */
    private static int stringBase;
    /**
     * Created lazily by getInstance and then shared for the life of the process.
     */
    private static CallManager instance;
    private LocalMediaController mediaController;
    private ClientHost signalingClient;
    private String roomId;
    private String conferenceId;
    String relayUsername;
    String relayPassword;
    private String serverUrl;
    boolean debugEnabled;
    private int sampleRate;
    private int channelCount;
    /**
     * Generated once in the constructor and attached to every conference that startCall builds.
     */
    private Certificate dtlsCertificate;
    /**
     * Created and started in startCall only while debugEnabled is true; otherwise it stays null.
     */
    AudioProcessor audioProcessor;

    AudioStream audioStream;
    VideoStream videoStream;
    Conference conference;

    /**
     * Handler objects are built once in the constructor, so every conference and video stream gets
     * the same instances.
     */
    SingleAction<LinkInitArgs> onLinkInit;
    SingleAction<LinkUpArgs> onLinkUp;
    SingleAction<LinkDownArgs> onLinkDown;
    SingleAction<StreamLinkInitArgs> onStreamLinkInit;
    SingleAction<StreamLinkDownArgs> onStreamLinkDown;

    /**
     * The conference id and relay credentials set here are only defaults; startCall overwrites
     * them from the device info map. A failure in codec registration or certificate generation
     * propagates out of getInstance.
     */
    private CallManager() throws Exception {
        this.conferenceId = decodeString(stringTable[8], stringTable[48], stringBase + 4);
        int relayUsernameBase = stringBase | 13;
        this.relayUsername = decodeString(relayUsernameBase, stringTable[4], stringTable[4] | 16);
        this.relayPassword = decodeString(stringTable[65] + 1, stringTable[17], stringTable[73] - 1);
        this.serverUrl = decodeString(30, 38, stringTable[40]);
        this.debugEnabled = true;
        this.audioProcessor = null;
        this.sampleRate = 48000;
        this.channelCount = 2;
        this.onLinkInit = new LinkInitHandler(this);
        this.onLinkUp = new LinkUpHandler(this);
        this.onLinkDown = new LinkDownHandler(this);
        this.onStreamLinkInit = new StreamLinkInitHandler(this);
        this.onStreamLinkDown = new StreamLinkDownHandler(this);
        VideoStream.registerCodec("VP8", new VideoCodecFactory(this), true);
        // Registration reads sampleRate and channelCount, so those fields must be assigned before
        // this line.
        AudioStream.registerCodec("opus", this.sampleRate, this.channelCount, new AudioCodecFactory(this), true);
        this.dtlsCertificate = Certificate.generateCertificate();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. If the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized CallManager getInstance() throws Exception {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Every call replaces the signaling client, and the server URL passes through
     * HostSetting.rewrite first.
     */
    public void connect(SingleAction<String> callback) throws Exception {
        this.signalingClient = new ClientHost(HostSetting.rewrite(this.serverUrl));
        this.signalingClient.connect(callback);
    }

    public void disconnect(SingleAction<String> callback) throws Exception {
        // The field is cleared right after the request, without waiting for the callback. A second
        // disconnect before another connect throws NullPointerException.
        this.signalingClient.disconnect(callback);
        this.signalingClient = null;
    }

    public void startPreview(ViewGroup previewContainer, SingleAction<String> callback) throws Exception {
        // A new controller is created on every call, and startCall builds its audio and video
        // streams from this controller's local stream.
        this.mediaController = new LocalMediaController();
        this.mediaController.startMedia(previewContainer, callback);
    }

    public void stopPreview(SingleAction<String> callback) throws Exception {
        this.mediaController.stopMedia(callback);
        this.mediaController = null;
    }

    public void startCall(SingleAction<String> callback) throws Exception {
        HashMap<String, String> deviceInfo = new HashMap<>();
        deviceInfo = MainActivity.getInstance().buildDeviceInfo();
        // These map lookups replace the constructor defaults; a key missing from the map leaves
        // the field null.
        this.conferenceId = deviceInfo.get(decodeString((stringBase | 7), stringTable[8], stringTable[22]));
        this.relayUsername = deviceInfo.get(decodeString(stringTable[11], stringTable[22], stringTable[22] - 1));
        this.relayPassword = deviceInfo.get(decodeString((stringBase | 20), stringTable[22] - 1, stringTable[30]));
        deviceInfo.get(decodeString((stringBase | 23), stringTable[8], stringTable[36]));
        this.audioStream = new AudioStream(this.mediaController.getLocalStream());
        this.videoStream = new VideoStream(this.mediaController.getLocalStream());
        // Only the video stream gets link handlers, so remote views are added and removed on video
        // link events alone.
        this.videoStream.addOnLinkInit(this.onStreamLinkInit);
        this.videoStream.addOnLinkDown(this.onStreamLinkDown);
        this.conference = new Conference(this.conferenceId, new Stream[]{this.audioStream, this.videoStream});
        this.conference.setDtlsCertificate(this.dtlsCertificate);
        this.conference.setRelayUsername(this.relayUsername);
        this.conference.setRelayPassword(this.relayPassword);
        this.conference.addOnLinkInit(this.onLinkInit);
        this.conference.addOnLinkUp(this.onLinkUp);
        this.conference.addOnLinkDown(this.onLinkDown);
        // The audio processor is started before the join request, so it is already running when
        // the conference links come up.
        if (this.debugEnabled) {
            this.audioProcessor = new AudioProcessor(this.sampleRate, this.channelCount);
            this.audioProcessor.start();
        }
        this.signalingClient.join(this.conference, this.roomId, callback);
    }

    void addRemoteVideo(StreamLinkInitArgs args) {
        try {
            // Any exception here, including a null media controller after stopPreview, is
            // swallowed and the remote view is simply not added.
            View view = (View) LinkExtensions.getRemoteVideoControl(args.getLink());
            this.mediaController.getLayoutManager().addRemoteVideoControl(args.getPeerId(), view);
        } catch (Exception e) {
        }
    }

    void removeRemoteVideo(StreamLinkDownArgs args) {
        try {
            // The null checks let a late link-down event arrive after stopPreview without doing
            // anything.
            if (this.mediaController != null && this.mediaController.getLayoutManager() != null) {
                this.mediaController.getLayoutManager().removeRemoteVideoControl(args.getPeerId());
            }
        } catch (Exception e) {
        }
    }

    void handleLinkInit(LinkInitArgs args) {
    }

    void handleLinkUp(LinkUpArgs args) {
    }

    void handleLinkDown(LinkDownArgs args) {
    }

    public void listPeers(SingleAction<String> onResult) throws Exception {
        this.signalingClient.leave(new LeaveResultHandler(this, onResult));
    }

    public void switchCamera() {
        try {
            // These camera and mute toggles swallow exceptions, so calling them before
            // startPreview has no effect.
            this.mediaController.getLocalStream().useNextVideoDevice();
        } catch (Exception e) {
        }
    }

    public void muteVideo2() {
        try {
            this.mediaController.getLocalStream().muteVideo();
        } catch (Exception e) {
        }
    }

    public void unmuteVideo2() {
        try {
            this.mediaController.getLocalStream().unmuteVideo();
        } catch (Exception e) {
        }
    }

    public void muteAudio2() {
        try {
            this.mediaController.getLocalStream().muteAudio();
        } catch (Exception e) {
        }
    }

    public void unmuteAudio2() {
        try {
            this.mediaController.getLocalStream().unmuteAudio();
        } catch (Exception e) {
        }
    }

    // Decodes an obfuscated string from stringTable.
    private static String decodeString(int a, int b, int c) {
        // The output has b + 4 bytes, and its first byte is 117 - c. Each following byte subtracts
        // the table entry one past the previous read position, starting at index a + 5, then adds
        // 2. For example, b = 2 yields 6 bytes and reads entries a + 5 through a + 9.
        int i = 117 - c;
        byte[] bArr = stringTable;
        int length = b + 4;
        int b3 = 0;
        int b2 = a + 4;
        byte[] bytes = new byte[length];
        int a2 = length - 1;
        if (bArr == null) {
            i = a2 + -i + 2;
        }
        while (true) {
            bytes[b3] = (byte) i;
            if (b3 == a2) {
                // The two-argument String constructor sets each char's high byte to 0, so every
                // byte maps directly to one char. intern() makes equal results the same instance.
                return new String(bytes, 0).intern();
            }
            b2++;
            b3++;
            i = i + -bArr[b2] + 2;
        }
    }

    static {
        stringBase = 64;
    }
}
