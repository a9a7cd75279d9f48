package com.dranetec.android.quickshortcut.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Edits one entry. This edit is current only while entry.currentEditor points to it.
 */
public final class DiskEditor {
    final DiskLruCache cache;
    final DiskEntry entry;
    boolean hasErrors;

    DiskEditor(DiskLruCache cache, DiskEntry entry) {
        this.cache = cache;
        this.entry = entry;
    }

    /**
     * Returns a new unbuffered output stream to write the value at
     * {@code index}. If the underlying output stream encounters errors
     * when writing to the filesystem, this edit will be aborted when
     * {@link #commit} is called. The returned output stream does not throw
     * IOExceptions.
     */
    public OutputStream newOutputStream(int index) throws FileNotFoundException {
        synchronized (cache) {
            // Once this editor is no longer the entry's current editor, no new stream is handed
            // out.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            // Writes go to the temporary file key.index.tmp, not to the clean file key.index.
            return new EditorOutputStream(this, new FileOutputStream(entry.getDirtyFile(index)));
        }
    }

    /**
     * Commits this edit so it is visible to readers.
     * This releases the edit lock so another edit may be started on the same key.
     */
    public void commit() throws IOException {
        // hasErrors is set by EditorOutputStream on any swallowed IOException. In that case the
        // edit is completed as failed and the key is also removed.
        if (hasErrors) {
            cache.completeEdit(this, false);
            cache.remove(entry.key);
        } else {
            cache.completeEdit(this, true);
        }
    }

    /**
     * Aborts this edit. This releases the edit lock so another edit may be started on the same key.
     */
    public void abort() throws IOException {
        cache.completeEdit(this, false);
    }
}
