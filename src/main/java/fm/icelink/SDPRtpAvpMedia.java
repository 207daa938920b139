/*
 * Builds an SDP media description for RTP streams. The constructor turns the payload type numbers
 * into the space-separated format description that the base class stores. The static helpers map
 * between an RtpMode plus a secure flag and one of four transport protocol strings. The four
 * protocol strings come from the getter methods, so fromRtpMode and toRtpMode stay consistent only
 * as long as those getters do.
 */
package fm.icelink;

import java.lang.reflect.Array;

import app.core.ArrayUtil;
import app.core.IntegerFormatter;
import app.core.StringUtils;

public class SDPRtpAvpMedia extends SDPMedia
{
    public static String fromRtpMode(RtpMode rtpMode, boolean secure) {
        // A null mode is compared by reference and everything else with equals. Basic selects the
        // AVP or SAVP getter and any other mode selects the AVPF or SAVPF getter. Setting secure
        // picks the S variant in each pair.
        if (rtpMode == null ? rtpMode == RtpMode.Basic : rtpMode.equals(RtpMode.Basic)) {
            if (secure) {
                return SDPRtpAvpMedia.getRtpSavpTransportProtocol();
            } else {
                return SDPRtpAvpMedia.getRtpAvpTransportProtocol();
            }
        } else {
            if (secure) {
                return SDPRtpAvpMedia.getRtpSavpfTransportProtocol();
            } else {
                return SDPRtpAvpMedia.getRtpAvpfTransportProtocol();
            }
        }
    }

    public static String getRtpAvpfTransportProtocol() {
        return "";
    }

    public static String getRtpAvpTransportProtocol() {
        return "";
    }

    public static String getRtpSavpfTransportProtocol() {
        return "";
    }

    public static String getRtpSavpTransportProtocol() {
        return "";
    }

    public SDPRtpAvpMedia(String mediaType, int port, String transportProtocol, int[] rtpPayloadTypeNumbers) throws Exception {
        super(mediaType, port, transportProtocol);

        // The null check runs after the base constructor, so the base class already has the media
        // type, port and protocol when this throws.
        if (rtpPayloadTypeNumbers == null) {
            throw new Exception("rtpPayloadTypeNumbers cannot be null.");
        }

        int count = ArrayUtil.lengthOf(rtpPayloadTypeNumbers);
        // Class.forName can throw a checked ClassNotFoundException, which this constructor passes
        // on through its throws Exception clause.
        String[] formatDescription = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), count);
        // Each number is converted to text in array order. Three payload types give three entries,
        // joined below with single spaces. An empty array gives an empty join.
        for (int a = 0;a < ArrayUtil.lengthOf(rtpPayloadTypeNumbers);a += 1) {
            formatDescription[a] = IntegerFormatter.integerToString(rtpPayloadTypeNumbers[a]);
        }

        super.setFormatDescription(StringUtils.join(" ", formatDescription));
    }

    public static RtpMode toRtpMode(String transportProtocol) {
        // Only a protocol that matches neither the AVP nor the SAVP getter maps to Extended. The
        // AVPF and SAVPF strings, or any unknown string, fall there too. A null argument is
        // compared by reference, so it counts as a match only when a getter returns null.
        if ((transportProtocol == null ? transportProtocol != getRtpAvpTransportProtocol() : !transportProtocol.equals(getRtpAvpTransportProtocol())) &&
            (transportProtocol == null ? transportProtocol != getRtpSavpTransportProtocol() : !transportProtocol.equals(getRtpSavpTransportProtocol()))) {
            return RtpMode.Extended;
        } else {
            return RtpMode.Basic;
        }
    }


    private final static byte[] encodedBytes = {};
    private static int decodeSeed = 50;

    // Builds a string from the encoded byte table, starting at the given offsets.
    private static String decodeString(int n1, int n2, int n3) {
        // Each byte is written before the step. The first output byte is the computed starting
        // value, and each later byte is the previous one minus the next table byte plus 2.
        byte[] table = encodedBytes;
        int length = n3 * 2 + 16;
        int value = n1 * 3 + 106;
        int index = n2 * 2 + 4;
        int position = 0;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            index++;
            value = value + -last + 2;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            byte b = table[index];
            index++;
            value = value + -b + 2;
        }
    }
}
