/*
 * Holds a list of remote candidates as one SDP attribute value. fromValue splits the text on
 * spaces and parses each run of three words as one candidate. getValue joins the candidates' text
 * forms with spaces. Both fromValue and the public constructor store an array, so getValue can
 * rely on a non-null array from either path.
 */
package fm.icelink;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ArrayUtils;
import app.core.StringUtils;

public class SDPRemoteCandidatesAttribute extends SDPAttribute
{
    public static SDPRemoteCandidatesAttribute fromValue(String value) throws Exception {
        ArrayList<SDPRemoteCandidate> candidates = new ArrayList<SDPRemoteCandidate>();
        String[] parts = StringUtils.split2(value, new char[] { ' ' });
        // The index advances by three words per candidate. Six words give two candidates, built
        // from words 0 to 2 and words 3 to 5.
        for (int a = 0;a < ArrayUtil.lengthOf(parts);a += 3) {
            SDPRemoteCandidate candidate;
            // Each group of words is rejoined with single spaces before parsing, so the candidate
            // parser sees one space-separated string. Any exception it throws leaves fromValue
            // unchanged.
            candidate = (SDPRemoteCandidate.parse(StringUtils.join(" ", ArrayUtils.copyRange(parts, a, 3))));
            candidates.add(candidate);
        }

        SDPRemoteCandidatesAttribute candidatesAttribute = new SDPRemoteCandidatesAttribute();
        // The list becomes an array so the stored type matches what the public constructor
        // accepts.
        candidatesAttribute.setCandidates(candidates.toArray(new SDPRemoteCandidate[] {  }));
        return candidatesAttribute;
    }

    private SDPRemoteCandidate[] _candidates;
    public SDPRemoteCandidate[] getCandidates() {
        return _candidates;
    }

    @Override
    protected String getValue()     {
        // fromValue can read this text back only when each candidate's toString splits into
        // exactly three space-separated words.
        try {
            int count = ArrayUtil.lengthOf(getCandidates());
            // The element class is looked up by a name that decodeString builds. A Class.forName
            // failure lands in the catch below.
            String[] parts = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), count);
            for (int a = 0;a < ArrayUtil.lengthOf(getCandidates());a += 1) {
                parts[a] = getCandidates()[a].toString();
            }

            return StringUtils.join(" ", parts);
        } catch (Throwable e) {
            // Any throwable, including checked ones such as ClassNotFoundException, propagates
            // unchanged even though getValue declares none.
            throw rethrow(e);
        }
    }

    private SDPRemoteCandidatesAttribute() {
        super();
    }

    public SDPRemoteCandidatesAttribute(SDPRemoteCandidate[] candidates) throws Exception {
        super();

        // Rejecting null here means getValue never has to guard the array length for instances
        // made by callers.
        if (candidates == null) {
            throw new Exception("candidates cannot be null.");
        }

        this.setCandidates(candidates);
    }

    private void setCandidates(SDPRemoteCandidate[] candidates) {
        this._candidates = candidates;
    }

    private final static byte[] encodedBytes = {};
    private static int decodeSeed = 156;

    // Builds a string from the encoded byte table, starting at the given offsets.
    private static String decodeString(int n1, int n2, int n3) {
        // Length, starting value and table offset come from the arguments. Each later byte is the
        // previous one plus the next table byte plus 2.
        int length = 16 - n2 * 2;
        int value = 106 - n1 * 2;
        int index = 4 - n3 * 4;
        byte[] table = encodedBytes;
        int position = -1;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = index + value + 2;
            index++;
        }
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            value = value + table[index] + 2;
            index++;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
