/*
 * Returns free external storage in whole megabytes: block size times available blocks, in long
 * arithmetic, divided by 1048576.
 */
package app.core;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (((long) stat.getBlockSize())) * ((long) stat.getAvailableBlocks()) / 1048576;
    }
}
