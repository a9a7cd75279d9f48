package com.dranetec.android.quickshortcut.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A size-bounded LRU cache of files in one folder, whose state is kept in an append-only journal.
 */
final class DiskLruCache {

	private static final String TAG = DiskLruCache.class.getSimpleName();

	/**
	 * The journal starts with five header lines: MAGIC, VERSION, appVersion, valueCount and a
	 * blank line.
	 */
	private static final String JOURNAL = "journal";
	private static final String JOURNAL_TMP = "journal.tmp";
	private static final String MAGIC = "quickshortcut.DiskLruCache";
	private static final String VERSION = "1";

	/**
	 * Body lines are "CLEAN key lengths...", "DIRTY key", "REMOVE key" or "READ key".
	 */
	private static final String CLEAN = "CLEAN";
	private static final String DIRTY = "DIRTY";
	private static final String REMOVE = "REMOVE";
	private static final String READ = "READ";

	/**
	 * Below this many redundant lines a rebuild is not worth the rewrite.
	 */
	private static final int REBUILD_THRESHOLD = 2000;

	final File directory;
	final int valueCount;
	private final File journalFile;
	private final File journalFileTmp;
	private final int appVersion;
	private final long maxSize;
	private long size;
	/**
	 * Held only in memory, so it starts again from 0 each time the cache is opened.
	 */
	private long nextSequenceNumber;

	/**
	 * Null once the cache is closed.
	 */
	Writer journalWriter;

	/**
	 * Journal lines that no longer describe a live entry's state.
	 */
	int redundantOpCount;

	// Access order: iteration starts with the least recently used entry.
	private final LinkedHashMap<String, DiskEntry> lruEntries = new LinkedHashMap<String, DiskEntry>(
			0, 0.75f, true);

	// At most one thread, which ends when idle, so a released cache leaves no thread behind.
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1,
			60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * One shared task is submitted whenever a trim or rebuild is due; the single thread runs
	 * submissions one at a time.
	 */
	private final CleanupTask cleanupTask = new CleanupTask(this);

	private DiskLruCache(File directory, int appVersion, int valueCount,
			long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
		this.journalFile = new File(directory, JOURNAL);
		this.journalFileTmp = new File(directory, JOURNAL_TMP);
	}

	/**
	 * Opens the cache in directory, reading back its journal. A journal that is unreadable or
	 * written for another appVersion or valueCount is discarded with all cached files.
	 */
	static DiskLruCache open(File directory, int appVersion, int valueCount,
			long maxSize) throws IOException {
		DiskLruCache cache = new DiskLruCache(directory, appVersion,
				valueCount, maxSize);
		if (cache.journalFile.exists()) {
			try {
				cache.readJournal();
				cache.processJournal();
				cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(cache.journalFile, true), "UTF-8"));
				return cache;
			} catch (IOException e) {
				AppLog.warn(TAG, "Journal is corrupt, starting fresh: "
						+ directory, e);
				// The contents are wiped and a new cache object is built below, because this one
				// holds a partly read state.
				deleteContents(directory);
			}
		}

		// Creates the folder on first use.
		directory.mkdirs();
		cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
		cache.rebuildJournal();
		return cache;
	}

	private void readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(journalFile), "UTF-8"));
		try {
			String magic = reader.readLine();
			String version = reader.readLine();
			String appVersionString = reader.readLine();
			String valueCountString = reader.readLine();
			String blank = reader.readLine();
			if (!MAGIC.equals(magic) || !VERSION.equals(version)
					|| !String.valueOf(appVersion).equals(appVersionString)
					|| !String.valueOf(valueCount).equals(valueCountString)
					|| !"".equals(blank)) {
				throw new IOException("unexpected journal header: " + magic
						+ ", " + version + ", " + appVersionString + ", "
						+ valueCountString + ", " + blank);
			}

			int lineCount = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				readJournalLine(line);
				lineCount++;
			}
			// For example, 10 body lines that leave 3 live entries give 7 redundant lines.
			redundantOpCount = lineCount - lruEntries.size();
		} finally {
			closeQuietly(reader);
		}
	}

	private void readJournalLine(String line) throws IOException {
		// Keys must not contain spaces, because each line is split on them.
		String[] parts = line.split(" ");
		if (parts.length < 2) {
			throw new IOException("unexpected journal line: " + line);
		}

		String op = parts[0];
		String key = parts[1];
		// A REMOVE line must have exactly two parts; any other REMOVE line fails as unexpected
		// below.
		if (REMOVE.equals(op) && parts.length == 2) {
			lruEntries.remove(key);
			return;
		}

		// get() also moves the entry to the most recently used end, which is all READ means.
		DiskEntry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new DiskEntry(this, key);
			lruEntries.put(key, entry);
		}

		if (CLEAN.equals(op)) {
			entry.readable = true;
			entry.currentEditor = null;
			String[] lengths = new String[parts.length - 2];
			System.arraycopy(parts, 2, lengths, 0, lengths.length);
			entry.setLengths(lengths);
		} else if (DIRTY.equals(op) && parts.length == 2) {
			// A DIRTY line with no CLEAN or REMOVE after it marks an unfinished edit, which
			// processJournal drops.
			entry.currentEditor = new DiskEditor(this, entry);
		} else if (!READ.equals(op) || parts.length != 2) {
			throw new IOException("unexpected journal line: " + line);
		}
	}

	/**
	 * Sums the clean entries' sizes. An entry still DIRTY was being edited when the process died,
	 * so its files cannot be trusted and are dropped.
	 */
	private void processJournal() throws IOException {
		// A leftover temp journal comes from an interrupted rebuild, so the journal that was read
		// is the valid one.
		deleteIfExists(journalFileTmp);
		for (Iterator<DiskEntry> i = lruEntries.values().iterator(); i.hasNext();) {
			DiskEntry entry = i.next();
			if (entry.currentEditor == null) {
				for (int t = 0; t < valueCount; t++) {
					// Only entries that are not being edited count towards size.
					size += entry.lengths[t];
				}
			} else {
				entry.currentEditor = null;
				for (int t = 0; t < valueCount; t++) {
					deleteIfExists(entry.getCleanFile(t));
					deleteIfExists(entry.getDirtyFile(t));
				}
				i.remove();
			}
		}
	}

	/**
	 * Writes a journal holding only the current state to a temp file, then renames it over the
	 * journal, so a crash midway leaves the old journal intact.
	 */
	synchronized void rebuildJournal() throws IOException {
		// Closed first, because the journal file is replaced below and a new writer is opened on
		// it.
		if (journalWriter != null) {
			journalWriter.close();
		}

		Writer writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(journalFileTmp), "UTF-8"));
		try {
			writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n"
					+ valueCount + "\n\n");
			for (DiskEntry entry : lruEntries.values()) {
				// An edit in progress is written as DIRTY, so reopening after a crash discards it.
				if (entry.currentEditor != null) {
					writer.write(DIRTY + ' ' + entry.key + '\n');
				} else {
					// lengthsToString() is appended straight after the key, so it has to supply
					// its own leading spaces to match the split in readJournalLine.
					writer.write(CLEAN + ' ' + entry.key
							+ entry.lengthsToString() + '\n');
				}
			}
		} finally {
			writer.close();
		}

		if (!journalFileTmp.renameTo(journalFile)) {
			// Some file systems refuse to rename over an existing file.
			deleteIfExists(journalFile);
			if (!journalFileTmp.renameTo(journalFile)) {
				throw new IOException("cannot rename " + journalFileTmp);
			}
		}
		// Opened in append mode, so later lines follow the rewritten state.
		journalWriter = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(journalFile, true), "UTF-8"));
	}

	/**
	 * Returns a snapshot of the entry's values, or null when it is absent, not yet committed, or
	 * the cache is closed. Counts as a use of the entry.
	 */
	synchronized DiskSnapshot get(String key) throws IOException {
		DiskEntry entry = lruEntries.get(key);
		if (journalWriter == null || entry == null || !entry.readable) {
			return null;
		}

		InputStream[] ins = new InputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++) {
				ins[i] = new FileInputStream(entry.getCleanFile(i));
			}
		} catch (FileNotFoundException e) {
			// A file was deleted behind the cache's back: treat the entry as missing.
			for (InputStream in : ins) {
				closeQuietly(in);
			}
			return null;
		}

		// A READ line changes no state, so it counts as redundant at once.
		redundantOpCount++;
		writeJournal(READ + ' ' + key);
		if (journalRebuildRequired()) {
			executor.submit(cleanupTask);
		}
		return new DiskSnapshot(this, key, entry.sequenceNumber, ins);
	}

	/**
	 * Returns the entry's editor, or null when another edit of it is in progress or the cache is
	 * closed.
	 */
	synchronized DiskEditor edit(String key) throws IOException {
		DiskEntry entry = lruEntries.get(key);
		// Only one editor per key can exist at a time.
		if (journalWriter == null || (entry != null && entry.currentEditor != null)) {
			return null;
		}
		if (entry == null) {
			entry = new DiskEntry(this, key);
			lruEntries.put(key, entry);
		}

		DiskEditor editor = new DiskEditor(this, entry);
		entry.currentEditor = editor;
		// Recorded before any file is written, so a crash leaves a DIRTY line that open() cleans
		// up.
		writeJournal(DIRTY + ' ' + key);
		return editor;
	}

	/**
	 * On success the dirty files become the entry's values; otherwise they are deleted, and an
	 * entry that never had values is removed.
	 */
	synchronized void completeEdit(DiskEditor editor, boolean success)
			throws IOException {
		DiskEntry entry = editor.entry;
		// An editor whose edit was already completed, or that is no longer current, is rejected.
		if (entry.currentEditor != editor) {
			throw new IllegalStateException();
		}

		// A new entry must get every value, or it is dropped.
		if (success && !entry.readable) {
			for (int i = 0; i < valueCount; i++) {
				if (!entry.getDirtyFile(i).exists()) {
					success = false;
				}
			}
		}

		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (success && dirty.exists()) {
				File clean = entry.getCleanFile(i);
				// The old clean file is deleted first, since renameTo may refuse to overwrite it.
				deleteIfExists(clean);
				if (!dirty.renameTo(clean)) {
					throw new IOException("cannot rename " + dirty);
				}
				long newLength = clean.length();
				// For example, a value that grows from 100 to 150 bytes raises size by 50.
				size += newLength - entry.lengths[i];
				entry.lengths[i] = newLength;
			} else {
				// On success, a value that was not rewritten keeps its old clean file.
				deleteIfExists(dirty);
			}
		}

		// The DIRTY line written by edit() no longer describes the entry.
		redundantOpCount++;
		entry.currentEditor = null;
		if (entry.readable || success) {
			entry.readable = true;
			writeJournal(CLEAN + ' ' + entry.key + entry.lengthsToString());
			if (success) {
				// The number advances only on a committed edit, so an aborted edit of an existing
				// entry leaves it unchanged.
				entry.sequenceNumber = nextSequenceNumber++;
			}
		} else {
			lruEntries.remove(entry.key);
			writeJournal(REMOVE + ' ' + entry.key);
		}

		// Trimming and rebuilding run on the executor, not on the caller's thread.
		if (size > maxSize || journalRebuildRequired()) {
			executor.submit(cleanupTask);
		}
	}

	/**
	 * Deletes the entry's files. Returns false when it is absent, being edited, or the cache is
	 * closed.
	 */
	synchronized boolean remove(String key) throws IOException {
		DiskEntry entry = lruEntries.get(key);
		if (journalWriter == null || entry == null || entry.currentEditor != null) {
			return false;
		}

		for (int i = 0; i < valueCount; i++) {
			deleteIfExists(entry.getCleanFile(i));
			size -= entry.lengths[i];
			entry.lengths[i] = 0;
		}

		redundantOpCount++;
		lruEntries.remove(key);
		writeJournal(REMOVE + ' ' + key);
		if (journalRebuildRequired()) {
			executor.submit(cleanupTask);
		}
		return true;
	}

	synchronized boolean isClosed() {
		return journalWriter == null;
	}

	/**
	 * Evicts least recently used entries until the total size is within maxSize. Entries being
	 * edited are skipped, since remove() refuses them.
	 */
	synchronized void trimToSize() throws IOException {
		// Iterates over a copy because remove() changes the map; access order means the least
		// recently used key comes first.
		for (String key : new ArrayList<String>(lruEntries.keySet())) {
			if (size <= maxSize) {
				break;
			}
			remove(key);
		}
	}

	/**
	 * True once redundant lines are many and outnumber the live entries.
	 */
	boolean journalRebuildRequired() {
		// For example, 2000 redundant lines with 2500 live entries do not trigger a rebuild; 2500
		// redundant lines do.
		return redundantOpCount >= REBUILD_THRESHOLD
				&& redundantOpCount >= lruEntries.size();
	}

	/**
	 * Closes the cache: edits in progress are aborted, the size is trimmed and the journal closed.
	 * Errors are only logged, since the caller deletes the folder next.
	 */
	static void release(DiskLruCache cache) {
		// Locks the same monitor as the synchronized methods.
		synchronized (cache) {
			if (cache.journalWriter == null) {
				return;
			}
			try {
				// Iterates over a copy, so changes to the map during abort do not break the loop.
				for (DiskEntry entry : new ArrayList<DiskEntry>(cache.lruEntries.values())) {
					if (entry.currentEditor != null) {
						entry.currentEditor.abort();
					}
				}
				// Trims before the writer is cleared, since remove() does nothing once
				// journalWriter is null.
				cache.trimToSize();
			} catch (IOException e) {
				AppLog.warn(TAG, "Failed to release the disk cache.", e);
			}
			closeQuietly(cache.journalWriter);
			cache.journalWriter = null;
		}
	}

	/**
	 * Deletes everything inside dir, recursively; dir itself stays.
	 */
	static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read.
		if (files == null) {
			throw new IOException("not a readable directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first, because File.delete fails on a folder that is not
				// empty.
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("failed to delete " + file);
			}
		}
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void deleteIfExists(File file) throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException("failed to delete " + file);
		}
	}

	// Flushed line by line so a crash loses at most the line being written.
	private void writeJournal(String line) throws IOException {
		journalWriter.write(line + '\n');
		journalWriter.flush();
	}
}
