/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.utils.ZipUtils), which no registry
 * serves.
 */
package com.fsn.cauly.blackdragoncore.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * The entry's content as UTF-8 text, or null when the entry is missing or unreadable.
     */
    public static String readEntryAsString(ZipFile zipFile, String entryName) {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zipFile.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
