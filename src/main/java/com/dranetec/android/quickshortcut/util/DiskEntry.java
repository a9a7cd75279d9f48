/*
 * Holds one key's per-value file lengths, readable flag, sequence number and active editor. It
 * derives each value's clean file (key.i) and temporary dirty file (key.i.tmp) inside the cache
 * directory. Lengths are parsed from and formatted back into journal text.
 */
package com.dranetec.android.quickshortcut.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class DiskEntry {
    final DiskLruCache cache;
    final String key;

    /**
     * Lengths of this entry's files.
     */
    final long[] lengths;

    DiskEditor currentEditor;
    boolean readable;
    long sequenceNumber;

    DiskEntry(DiskLruCache cache, String key) {
        this.cache = cache;
        this.key = key;
        // One length per value, sized from the cache's valueCount.
        this.lengths = new long[cache.valueCount];
    }

    void setLengths(String[] strings) throws IOException {
        // A journal line must give exactly valueCount lengths, each a parseable long, or an
        // IOException naming the line results.
        if (strings.length != cache.valueCount) {
            throw invalidLengthError(strings);
        }

        try {
            for (int i = 0; i < strings.length; i++) {
                lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLengthError(strings);
        }
    }

    private IOException invalidLengthError(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    public File getCleanFile(int i) {
        return new File(cache.directory, key + "." + i);
    }

    /**
     * Each length is preceded by a space, so lengths {12, 0} give " 12 0", ready to follow the
     * key.
     */
    public String lengthsToString() {
        StringBuilder sb = new StringBuilder();
        for (long length : lengths) {
            sb.append(' ').append(length);
        }
        return sb.toString();
    }

    /**
     * Returns the temporary file that an edit writes value {@code i} to.
     */
    public File getDirtyFile(int i) {
        return new File(cache.directory, key + "." + i + ".tmp");
    }
}
