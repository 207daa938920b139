/*
 * Starts a SignupTask on the activity behind a finished NicknameCheckTask, passing the check's
 * result as its only argument. The argument array is built by reflection, with its component class
 * loaded from a name produced by decode.
 */
package app.core;

import com.telsavik.telsavik.SignupActivity;

import java.lang.reflect.Array;

public class SignupTaskStarter implements StringCallback {
    // Encoded data for the obfuscated class name
    private static final byte[] ENCODED = {75, 14, 25, 95, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int seed = 55;
    final SignupActivity.NicknameCheckTask owner;
    public SignupTaskStarter(SignupActivity.NicknameCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(String result) {
        // SignupTask is an inner class, so it is created through the owner's activity instance.
        SignupActivity.SignupTask ftask = owner.getActivity().new SignupTask();
        Class c;
        String className=decode(0,0,0).intern();
        try {
            c = Class.forName(className);
        }catch(Exception x){
            // A failed class lookup escapes unchanged through rethrow as an unchecked throw.
            throw SignupTaskStarter.<RuntimeException>rethrow(x);
        }
        // The store and the String[] cast both need the loaded class to be compatible with String;
        // otherwise ArrayStoreException or ClassCastException leaves onDone.
        Object[] stringArray = (Object[]) Array.newInstance(c,1);
        stringArray[0] = result;
        ftask.execute((String[]) stringArray);
    }

    // Decodes an obfuscated string from ENCODED
    private static String decode(int lengthArg, int offsetArg, int valueArg) {
        // decode(0,0,0) builds 16 chars starting at 106 - 4*valueArg, and each later char adds the
        // next ENCODED byte plus 2. Reading starts at index 4 + 2*offsetArg, so 15 bytes are read,
        // from index 4 through 18, the table's last.
        int index = 0;
        int value = 106 - valueArg * 4;
        int pos = offsetArg * 2 + 4;
        byte[] data = ENCODED;
        int length = 16 - lengthArg * 3;
        byte[] out = new byte[length];
        if (data == null) {
            int previous = pos;
            pos++;
            value = previous + value + 2;
        }
        while (true) {
            out[index++] = (byte) value;
            if (index == length) {
                return new String(out, 0);
            }
            byte b = data[pos];
            pos++;
            value = value + b + 2;
        }
    }

    /**
     * The erased cast lets any Throwable, checked ones included, be thrown without wrapping.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
