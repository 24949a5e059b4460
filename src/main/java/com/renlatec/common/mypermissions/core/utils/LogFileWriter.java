package com.renlatec.common.mypermissions.core.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Writes log lines into rolling files "prefix + number" in a folder: a new file starts when the current one
 * passes its share of maxBytes, and only the newest maxFiles files are kept.
 */
public class LogFileWriter {

	private final File mDir;
	private final String mPrefix;
	private final long mMaxFileBytes;
	private final int mMaxFiles;
	private File mCurrentFile;
	private Writer mWriter;

	public LogFileWriter(File dir, String prefix, long maxBytes, int maxFiles) {
		mDir = dir;
		mPrefix = prefix;
		mMaxFiles = Math.max(1, maxFiles);
		mMaxFileBytes = Math.max(1, maxBytes / mMaxFiles);
	}

	public synchronized void init() throws IOException {
		if (!mDir.isDirectory() && !mDir.mkdirs()) {
			throw new IOException("Cannot create log folder: " + mDir);
		}
		File[] files = logFiles();
		mCurrentFile = files.length > 0 ? files[files.length - 1] : new File(mDir, mPrefix + System.currentTimeMillis());
		mWriter = new FileWriter(mCurrentFile, true);
	}

	public synchronized void write(String text) throws IOException {
		if (mWriter == null) {
			init();
		}
		if (mCurrentFile.length() >= mMaxFileBytes) {
			mWriter.close();
			mCurrentFile = new File(mDir, mPrefix + System.currentTimeMillis());
			mWriter = new FileWriter(mCurrentFile, true);
			File[] files = logFiles();
			for (int i = 0; i < files.length - mMaxFiles; i++) {
				files[i].delete();
			}
		}
		mWriter.write(text);
		mWriter.flush();
	}

	/**
	 * @return every log file, oldest first, ready to be archived
	 */
	public synchronized File[] zipAllLogs() throws IOException {
		if (mWriter != null) {
			mWriter.flush();
		}
		return logFiles();
	}

	private File[] logFiles() {
		File[] files = mDir.listFiles((dir, name) -> name.startsWith(mPrefix));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		return files;
	}
}
