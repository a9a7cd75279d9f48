/*
 * Exercises DiskLruCache through its public calls on a fresh temporary directory per test: values
 * go in through a DiskEditor stream on index 0 followed by a commit, and come out through a
 * DiskSnapshot. What persists is checked by releasing the cache and opening it again on the same
 * directory, or by looking at the files in it, such as journal and a.0.
 */
package com.dranetec.android.quickshortcut.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DiskLruCacheTest {

	/**
	 * TemporaryFolder gives each test its own empty directory, which the listing check in
	 * abortAndFailedWriteLeaveNoEntry relies on.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the value as UTF-8 to index 0 and closes the stream before committing.
	 */
	private static void put(DiskLruCache cache, String key, String value) throws IOException {
		DiskEditor editor = cache.edit(key);
		OutputStream out = editor.newOutputStream(0);
		out.write(value.getBytes(StandardCharsets.UTF_8));
		out.close();
		editor.commit();
	}

	/**
	 * A missing key gives null, and the finally block closes the snapshot even when the read
	 * throws.
	 */
	private static String read(DiskLruCache cache, String key) throws IOException {
		DiskSnapshot snapshot = cache.get(key);
		if (snapshot == null) {
			return null;
		}
		try {
			return new String(snapshot.getInputStream(0).readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			snapshot.close();
		}
	}

	/** A committed value is read back, also after the cache is closed and reopened; remove deletes it. */
	@Test
	public void commitReopenAndRemove() throws Exception {
		File dir = tmp.getRoot();
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
		put(cache, "a", "alpha");
		put(cache, "b", "beta");
		assertEquals("alpha", read(cache, "a"));
		// Release has to close the cache, as the next assertion checks, before the directory is
		// opened again.
		DiskLruCache.release(cache);
		assertTrue(cache.isClosed());

		cache = DiskLruCache.open(dir, 1, 1, 1000);
		assertEquals("alpha", read(cache, "a"));
		assertTrue(cache.remove("a"));
		// Removing a key that is already gone returns false rather than throwing.
		assertFalse(cache.remove("a"));
		assertNull(read(cache, "a"));
		// The value for index 0 of key a is stored in the file a.0, so removal must delete it.
		assertFalse(new File(dir, "a.0").exists());
		DiskLruCache.release(cache);

		// A third open shows that the removal of a reached the journal while b survived.
		cache = DiskLruCache.open(dir, 1, 1, 1000);
		assertNull(read(cache, "a"));
		assertEquals("beta", read(cache, "b"));
	}

	/** An aborted edit of a new key and a commit after a failed write leave no entry and no temp file. */
	@Test
	public void abortAndFailedWriteLeaveNoEntry() throws Exception {
		DiskLruCache cache = DiskLruCache.open(tmp.getRoot(), 1, 1, 1000);
		DiskEditor editor = cache.edit("new");
		// One byte is written to the new key before the edit is aborted.
		editor.newOutputStream(0).write(1);
		editor.abort();
		assertNull(read(cache, "new"));

		put(cache, "old", "value");
		editor = cache.edit("old");
		OutputStream out = editor.newOutputStream(0);
		// Writing after close makes the write fail, and the commit that follows is expected to
		// drop even the value committed earlier.
		out.close();
		out.write(1);
		editor.commit();
		assertNull(read(cache, "old"));
		// Only the journal may remain, so no value file or temporary file is left behind.
		assertEquals(Arrays.asList("journal"), Arrays.asList(tmp.getRoot().list()));
		// A new edit on the key succeeds, so the failed edit no longer holds it.
		assertTrue(cache.edit("old") != null);
	}

	/** trimToSize evicts the least recently used entries, where a get counts as a use. */
	@Test
	public void trimEvictsLeastRecentlyUsed() throws Exception {
		// The three four-byte values total 12 bytes against the 10 passed to open, so trimming
		// must drop one entry.
		DiskLruCache cache = DiskLruCache.open(tmp.getRoot(), 1, 1, 10);
		put(cache, "a", "aaaa");
		put(cache, "b", "bbbb");
		// Reading a makes it more recent than b, which leaves b as the least recently used.
		read(cache, "a");
		put(cache, "c", "cccc");
		cache.trimToSize();
		assertNull(read(cache, "b"));
		assertEquals("aaaa", read(cache, "a"));
		assertEquals("cccc", read(cache, "c"));
	}

	/** Many reads make the journal be rebuilt smaller, and the entries survive a reopen. */
	@Test
	public void journalRebuiltWhenRedundant() throws Exception {
		File journal = new File(tmp.getRoot(), "journal");
		DiskLruCache cache = DiskLruCache.open(tmp.getRoot(), 1, 1, 1000);
		put(cache, "a", "alpha");
		put(cache, "b", "beta");
		long longest = 0;
		// The journal length is sampled after each of the 2100 reads to record its peak.
		for (int i = 0; i < 2100; i++) {
			read(cache, i % 2 == 0 ? "a" : "b");
			longest = Math.max(longest, journal.length());
		}
		// The rebuild may happen on another thread, so the test polls for up to ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (journal.length() * 4 > longest && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The rebuilt journal must be under a quarter of its peak length.
		assertTrue(journal.length() * 4 < longest);
		DiskLruCache.release(cache);
		cache = DiskLruCache.open(tmp.getRoot(), 1, 1, 1000);
		assertEquals("alpha", read(cache, "a"));
		assertEquals("beta", read(cache, "b"));
	}

	/** A journal with a bad line is discarded with the files. */
	@Test
	public void corruptJournalDiscarded() throws Exception {
		File dir = tmp.getRoot();
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
		put(cache, "a", "alpha");
		DiskLruCache.release(cache);
		// Passing true to FileWriter appends the bad line after the valid records.
		try (FileWriter w = new FileWriter(new File(dir, "journal"), true)) {
			w.write("BOGUS a\n");
		}
		cache = DiskLruCache.open(dir, 1, 1, 1000);
		assertNull(read(cache, "a"));
		assertFalse(new File(dir, "a.0").exists());
		// After the journal is discarded, the cache still accepts new entries.
		put(cache, "b", "beta");
		assertEquals("beta", read(cache, "b"));
	}
}
