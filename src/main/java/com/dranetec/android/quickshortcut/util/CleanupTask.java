/*
 * Runs cache maintenance as a Callable while holding the cache's lock: it trims to the size limit,
 * then rebuilds the journal when required.
 */
package com.dranetec.android.quickshortcut.util;

import java.io.IOException;
import java.util.concurrent.Callable;

class CleanupTask implements Callable<Void> {
    final DiskLruCache cache;

    CleanupTask(DiskLruCache cache) {
        this.cache = cache;
    }

    @Override
    public Void call() throws IOException {
        return runCleanup();
    }

    public Void runCleanup() throws IOException {
        synchronized (cache) {
            if (cache.journalWriter == null) {
                return null; // Closed.
            }
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                // The rebuilt journal is counted as having no redundant operations.
                cache.redundantOpCount = 0;
            }
        }
        return null;
    }
}
