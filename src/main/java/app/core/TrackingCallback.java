/*
 * Status callback for one chat message's media transfer. On success it stores a status for the
 * message's timestamp and tag by reflectively invoking a method on owner.chatService, sets the
 * message status, hides the progress view that matches the message type and posts a notification.
 * On failure it sets a failure status, hides the progress view only for outgoing messages, hides
 * the play, pause and stop buttons, and stores the status the same way. Any throwable, checked or
 * not, is rethrown unchanged through sneakyThrow.
 */
package app.core;

import com.telsavik.telsavik.MainActivity;

import java.lang.reflect.InvocationTargetException;

class TrackingCallback implements StatusCallback {

    /**
     * Bytes read by decodeString to build the message type names that both callbacks compare
     * against type.
     */
    private static final byte[] encodedStrings = {93, -52, -51, -69, -6, 10, -8, 0, -10, 6, -16, -2, 16, -8, 0, 5, 4, 4, -4, -10, 6, -16, -2, 16, -8, 0, 11, 3, -3, -12, 0, 6, -16, -2, 16, -8, 0};

    final ChatMessageItem owner;
    private final String tag;
    private final String type;

    private static int seed = 130;

    /**
     * mediaStatus becomes tag, the second argument of the reflective status call, and messageType
     * selects which progress view is hidden.
     */
    TrackingCallback(ChatMessageItem chatMessageItem, String mediaStatus, String messageType) {
        owner = chatMessageItem;
        tag = mediaStatus;
        type = messageType;
    }

    @Override
    public void onSuccess(String s, String s1, Object o) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        try {
            // Stores the new status of this message through a reflective call.
            Object store = owner.chatService;
            long timestamp = owner.timestamp;
            String mediaTag = tag;
            // get(null) reads a static field of the class loaded by name.
            Object status = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
            try {
                // The order must match the long, String, String parameter types: the boxed
                // timestamp is unboxed by invoke.
                Object[] args = new Object[3];
                args[2] = status;
                args[1] = mediaTag;
                args[0] = timestamp;
                ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", long.class, String.class, String.class).invoke(store, args);
            } catch (Throwable e) {
                // For an InvocationTargetException this rethrows the invoked method's own
                // exception.
                throw e.getCause();
            }
            owner.messageItem.setMessageStatus((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1428").get(null));
            // 8 is View.GONE, and the same value is then pushed to the matching progress view.
            owner.messageItem.setContentVisibility(8);
            // encodedStrings[7] is 0 and encodedStrings[5] is 10, so the three checks use
            // decodeString(0, -1, 0), (0, 10, 1) and (0, 21, 1). At most one view is hidden, and
            // unmatched types hide none.
            if (type.equals(decodeString(encodedStrings[7], encodedStrings[7] - 1, encodedStrings[7]).intern())) {
                owner.holder.imageProgress.setVisibility(owner.messageItem.getContentVisibility());
            } else if (type.equals(decodeString(encodedStrings[7], encodedStrings[5], encodedStrings[7] + 1).intern())) {
                owner.holder.videoProgress.setVisibility(owner.messageItem.getContentVisibility());
            } else if (type.equals(decodeString(encodedStrings[7], encodedStrings[7] | 21, (encodedStrings[7] | 21) & 3).intern())) {
                owner.holder.voiceProgress.setVisibility(owner.messageItem.getContentVisibility());
            }
            // The timestamp shown is now, produced by formatNow and then converted by formatLocal
            // into its display pattern.
            ChatMessageHandler.getInstance(MainActivity.getInstance().getApplicationContext())
                    .showNotification(type, s1, DeviceInfo.formatLocal(DeviceInfo.formatNow()), owner.caption, String.valueOf(owner.timestamp));
        } catch (Throwable th) {
            // Lets checked throwables leave a method whose signature does not list them.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void onFailure(String s, String s1, Object o) {
        try {
            // Reads the failure status field, which is also passed to the reflective store call
            // below.
            owner.messageItem.setMessageStatus((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null));
            // Only outgoing messages hide their progress view.
            if (owner.outgoing) {
                owner.messageItem.setContentVisibility(8);
                if (type.equals(decodeString(encodedStrings[7], encodedStrings[7] - 1, encodedStrings[7]).intern())) {
                    owner.holder.imageProgress.setVisibility(owner.messageItem.getContentVisibility());
                } else if (type.equals(decodeString(encodedStrings[7], encodedStrings[5], encodedStrings[7] + 1).intern())) {
                    owner.holder.videoProgress.setVisibility(owner.messageItem.getContentVisibility());
                } else if (type.equals(decodeString(encodedStrings[7], encodedStrings[7] | 21, (encodedStrings[7] | 21) & 3).intern())) {
                    owner.holder.voiceProgress.setVisibility(owner.messageItem.getContentVisibility());
                }
            }
            // The playback controls are hidden for every failure, whatever the direction.
            owner.messageItem.setControlsVisibility(8);
            owner.holder.playButton.setVisibility(owner.messageItem.getControlsVisibility());
            owner.holder.pauseButton.setVisibility(owner.messageItem.getControlsVisibility());
            owner.holder.stopButton.setVisibility(owner.messageItem.getControlsVisibility());
            // Stores the new status of this message through a reflective call.
            Object store = owner.chatService;
            long timestamp = owner.timestamp;
            String mediaTag = tag;
            Object status = ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null);
            try {
                Object[] args = new Object[3];
                args[2] = status;
                args[1] = mediaTag;
                args[0] = timestamp;
                ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", long.class, String.class, String.class).invoke(store, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Builds a string from the encoded table, starting at the given offsets.
    private static String decodeString(int i, int j, int k) {
        // The result has 12 + 2i characters. The first is 105 + 13k, and each later one is the
        // previous value minus table[5 + j], table[6 + j] and so on, each minus 2 more.
        int l = 4 + j;
        int length = 12 + i * 2;
        int i1 = 0;
        int value = 105 + k * 13;
        byte[] table = encodedStrings;
        byte[] out = new byte[length];
        if (table == null) {
            value = value + -l - 2;
        }
        while (true) {
            int j1 = i1;
            i1++;
            out[j1] = (byte) value;
            if (i1 == length) {
                return new String(out, 0);
            }
            l++;
            value = value + -table[l] - 2;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the original throwable propagates as it
        // is.
        throw (T) thrown;
    }

}
