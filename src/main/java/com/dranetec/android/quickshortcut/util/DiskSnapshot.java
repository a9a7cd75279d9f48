/*
 * Gives read access to one entry's values through input streams opened in advance, one per value
 * index, and closes them all together.
 */
package com.dranetec.android.quickshortcut.util;

import java.io.Closeable;
import java.io.InputStream;

public final class DiskSnapshot implements Closeable {
    final DiskLruCache cache;
    private final String key;
    private final long sequenceNumber;
    private final InputStream[] ins;

    DiskSnapshot(DiskLruCache cache, String key, long sequenceNumber, InputStream[] ins) {
        this.cache = cache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.ins = ins;
    }

    /**
     * Returns an unbuffered input stream to read the value at {@code index}.
     */
    public InputStream getInputStream(int index) {
        // The index must lie within the stream array, or ArrayIndexOutOfBoundsException is thrown.
        return ins[index];
    }

    @Override
    public void close() {
        for (InputStream in : ins) {
            DiskLruCache.closeQuietly(in);
        }
    }
}
