/*
 * Static helpers that delete a file, read its size and format a byte count as short text.
 */
package com.gartario.musicplayer.Storage;

import java.io.File;
import java.util.Locale;

public class FileHelper {

    public static boolean deleteFile(String path) {
        // False when nothing was deleted, for instance when the path names no file.
        return new File(path).delete();
    }

    // 0 when the file does not exist
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    // 1536 gives "1.5 KiB", or "1.5 kB" with si (units of 1000)
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative counts land here too, so -5 gives "-5 B".
        if (bytes < unit)
            return bytes + " B";
        // exp counts how many whole powers of unit fit: 2500000 bytes with si gives log ratio
        // about 2.13, so exp 2 picks "M" and the text is "2.5 MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
