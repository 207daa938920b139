package app.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.telsavik.telsavik.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * The constructor may record a folder path for the reply and then posts the download request.
 * FileSaveTask writes the returned bytes under external storage.
 */
public class MediaDownloader {
    private static final byte[] encodedKey = new byte[] {
            6, 15, -121, 50, 2, -14, 4, -4, 6, -10, 12, -2, -20, 4, -4, -9, -8, -8, 0, 6, -10, 12, -2, -20, 4, -4, -15, -7, -1, 8, -4, -10, 12, -2, -20, 4, -4, -4, 13, -16, 1, 1, -9, 1, 1, -9, 2, -7, 0, 15, -13, 4, -3, -2, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3, -9, 17, -72, 51, 10, -4, -64, 48, 15, 0, -13, -4, 0, 11, -70, -5, 18, 42, -3, 4, -71, 22, -4, 13, -16, 4, -31
    };

    private static int keyOffset = 111;

    /**
     * Builds 43 - lengthDelta characters. The first is base + 97, and each next one is the
     * previous value + the key byte + 2, read forward from 54 - start. The result is interned.
     */
    private static String decode(final int start, final int lengthDelta, final int base) {
        int position = 54 - start;
        int index = 0;
        int value = base + 97;
        final byte[] data = encodedKey;
        final int length = 43 - lengthDelta;
        final byte[] buffer = new byte[length];
        if (data == null) {
            value = position + value + 2;
            position++;
        }
        for(;;) {
            buffer[index++] = (byte) value;
            if (index == length) {
                return new String(buffer, 0).intern();
            }
            value = value + data[position] + 2;
            position++;
        }
    }

    String fileName;
    String folderPath;
    String mediaId;
    Object database;

    String tag = MediaDownloader.class.getSimpleName();
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public MediaDownloader(String mediaUrl, String fileName, String mediaId, String replyToId, String folderPath, String mediaType, String senderName, String senderId, String senderMsgId) throws Throwable {
        this.fileName = fileName;
        this.mediaId = mediaId;
        MainActivity mainActivity = MainActivity.getInstance();
        Object dbInstance;
        try {
            Object[] arguments = {mainActivity};
            // A static method is invoked with a null receiver, and the database instance it
            // returns is kept.
            dbInstance = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, arguments);
        } catch (Throwable e) {
            // The unwrapped cause is rethrown, which is why the constructor declares Throwable.
            throw e.getCause();
        }
        database = dbInstance;
        // Only these three media types record folderPath against the reply before the request.
        if (mediaType.equals(decode(encodedKey[3], -encodedKey[95], encodedKey[29]))
                || mediaType.equals(decode(28, -encodedKey[95], -encodedKey[95] & 117))
                || mediaType.equals(decode(keyOffset & 183, -encodedKey[95], -encodedKey[95] & 117))) {
            Object target = database;
            // replyToId is trimmed first. A null or non-numeric id throws out of the constructor.
            long replyId = Long.parseLong(replyToId.trim());
            Object fieldValue = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
            try {
                // Slots must match the (long, String, String) parameter order.
                Object[] arguments = new Object[3];
                arguments[2] = fieldValue;
                arguments[1] = folderPath;
                arguments[0] = replyId;
                ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class, String.class).invoke(target, arguments);
            } catch (Throwable e) {
                throw e.getCause();
            }
        }
        this.folderPath = folderPath;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(decode(encodedKey[0], keyOffset & 180, encodedKey[18]),
                decode(encodedKey[70], keyOffset & 180, encodedKey[0]));
        params.put(decode(encodedKey[63], keyOffset & 181, -encodedKey[84]),
                mediaUrl);
        // If request throws, the exception is dropped and the handler is never called.
        try {
            client.post(HostSetting.rewrite(decode(encodedKey[18], encodedKey[18], -encodedKey[27])), params,
                    new HttpResponseHandler(this, mediaType, replyToId, senderId, senderMsgId, folderPath, mediaUrl, senderName));
        } catch (Exception e) {
        }
    }


    public void startFetch(String mediaUrl, String mediaId) {
        new MediaFetchTask(mediaId, mediaUrl, new FetchListener(this));
    }

    /**
     * content[0] holds the file bytes and content[1] holds the extension as UTF-8 bytes.
     */
    class FileSaveTask extends AsyncTask {
        String sourceId;
        String sourceName;
        String sourceLabel;

        private static final byte[] encodedKey = new byte[] {
                102, 89, 45, 52, -12, 4, -14, -6, -16, 0, -22, -8, 10, -14, -6, -39, -52, 46, -45, -1, -27, -60, -13, -1, -27, 13, -18, -12, 4, -14, -6, -22, 60, -1, -2, -2, -10, -16, 0, -22, -8, 10, -14, -6, -60, -13, -1, -27, 13, -31, 5, -3, -9, -18, -12, 60, 5, -3, -9, -18, -6, 0, -22, -8, 10, -14, -6, -60, -13, -1, -27, 13, -31, -1, -2, -2, -10, 46
        };

        private static int keyOffset = 231;

        /**
         * Builds 13 - lengthDelta characters. The first is base + 46, and each next one is the
         * previous value - the key byte - 8, read from start + 4.
         */
        private static String decode(final int start, final int lengthDelta, final int base) {
            int index = 0;
            int value = base + 46;
            final int length = 13 - lengthDelta;
            int position = start + 4;
            final byte[] data = encodedKey;
            final byte[] buffer = new byte[length];
            if (data == null) {
                value = length + -value - 8;
                position++;
            }
            for(;;) {
                buffer[index++] = (byte) value;
                if (index == length) {
                    return new String(buffer, 0).intern();
                }
                value = value + -data[position] - 8;
                position++;
            }
        }

        public FileSaveTask(String sourceId, String sourceName, String sourceLabel)
        {
            this.sourceId = sourceId;
            this.sourceName = sourceName;
            this.sourceLabel = sourceLabel;
        }

        @Override
        protected Object doInBackground(Object... content) {
            // The runtime array must really be a byte[][], or this cast throws ClassCastException.
            return saveFile((byte[][]) content);
        }

        protected String saveFile(byte[]... content) {
            try {
                String content_exten = null;
                try {
                    // Java always supports UTF-8, so this catch does not run in practice.
                    content_exten = new String(content[1], "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                // The base folder sits under the external storage root; the mkdirs result is not
                // checked.
                File folder = new File(Environment.getExternalStorageDirectory(), decode(encodedKey[12] + 1, -encodedKey[7], encodedKey[9]));

                if (!folder.exists())
                    folder.mkdirs();

                // The extension picks the subfolder. An unmatched extension writes nothing and
                // returns null.
                if(content_exten.equals(decode(encodedKey[9], -encodedKey[19], -encodedKey[19] | 58))) {
                    File exportFolder = new File(folder.getPath(), decode(17, encodedKey[9], -encodedKey[19]));

                    if (!exportFolder.exists())
                        exportFolder.mkdirs();

                    // resolveTarget gives null when fileName leads outside exportFolder, and then
                    // nothing is written or broadcast.
                    File myDownloadedFile = resolveTarget(exportFolder);
                    if (myDownloadedFile == null)
                        return null;

                    FileOutputStream fileOutputStream;
                    try {
                        // An IOException is ignored, and the broadcast below still runs.
                        fileOutputStream = new FileOutputStream(myDownloadedFile.getPath());
                        fileOutputStream.write(content[0]);
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }

                    // The broadcast passes the outer folderPath and fileName, not exportFolder.
                    ChatBroadcasts.broadcastDisplayMessage(MainActivity.getInstance(), folderPath, fileName,
                            (String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1d35").get(null), sourceId, sourceName, sourceLabel);
                } else if(content_exten.equals(decode(29, -encodedKey[19], 72))) {
                    File exportFolder = new File(folder.getPath(), decode(63, -encodedKey[19], -encodedKey[19]));

                    if (!exportFolder.exists())
                        exportFolder.mkdirs();

                    File myDownloadedFile = resolveTarget(exportFolder);
                    if (myDownloadedFile == null)
                        return null;

                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(myDownloadedFile.getPath());
                        fileOutputStream.write(content[0]);
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }

                    ChatBroadcasts.broadcastDisplayMessage(MainActivity.getInstance(), folderPath, fileName,
                            (String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1d35").get(null), sourceId, sourceName, sourceLabel);
                } else if(content_exten.equals(decode(encodedKey[3], -encodedKey[19], 72))) {
                    File exportFolder = new File(folder.getPath(), decode(40, encodedKey[9], -encodedKey[19]));

                    if (!exportFolder.exists())
                        exportFolder.mkdirs();

                    File myDownloadedFile = resolveTarget(exportFolder);
                    if (myDownloadedFile == null)
                        return null;

                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(myDownloadedFile.getPath());
                        fileOutputStream.write(content[0]);
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }

                    ChatBroadcasts.broadcastDisplayMessage(MainActivity.getInstance(), folderPath, fileName,
                            (String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1d35").get(null), sourceId, sourceName, sourceLabel);
                }

                return null;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Compares canonical paths, so "../x" resolves to the parent folder and gives null.
         * Appending the separator stops a sibling such as "Images2" from matching the prefix
         * "Images".
         */
        private File resolveTarget(File exportFolder) {
            try {
                File target = new File(exportFolder.getPath() + "/" + fileName);
                String base = exportFolder.getCanonicalPath() + File.separator;
                if (!target.getCanonicalPath().startsWith(base)) {
                    return null;
                }
                return target;
            } catch (IOException e) {
                // A path that cannot be canonicalized is treated as rejected.
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
