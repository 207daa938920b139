package app.core;

import android.os.Environment;
import android.os.StatFs;

/** The room left for received media: the free megabytes on external storage. */
public class BytesUtilityHolder {

    public static long lengthCheck() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
