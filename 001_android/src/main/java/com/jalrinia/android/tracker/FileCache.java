/*
 * Maps cache entries to files in the NUCache folder under the app's cache directory, with an
 * optional subfolder per user id, and checks or deletes them there. resolve only builds paths and
 * creates folders; the other methods act on the File it returns.
 */
package com.jalrinia.android.tracker;

import android.content.Context;

import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;

public final class FileCache {

	private File cacheDir;

	public FileCache(Context context) {

		// Taken from the cache directory, which is emptied when the app's data is cleared.
		cacheDir = new File(context.getCacheDir(), "NUCache");
		ensureDirectory(cacheDir);
	}

	/**
	 * Example: ("u1", "abc") gives NUCache/u1/abc and creates NUCache/u1; (null, "abc") gives
	 * NUCache/abc; an empty hashedUrl returns the folder itself.
	 */
	public final File resolve(String nextuserId, String hashedUrl) {

		File targetDir;

		if (!StringUtil.isEmpty(nextuserId)) {
			targetDir = new File(cacheDir, nextuserId);
			ensureDirectory(targetDir);
		} else {
			targetDir = cacheDir;
		}

		File file;
		if (StringUtil.isEmpty(hashedUrl)) {
			file = targetDir;
		}else{
			file = new File(targetDir, hashedUrl);
		}

		return file;
	}

	public final boolean isCached(File file) {

		File[] attachmentCacheFiles = listMatching(file);

		if(attachmentCacheFiles == null){
			return false;
		}

		// True only when the file exists and is longer than zero bytes.
		return file.length() > 0;
	}

	/**
	 * Deletes the file from its own folder; same-named files in other folders stay. A file that
	 * does not exist deletes nothing.
	 */
	public final void deleteMatching(File file) {

		File[] attachmentCacheFiles = listMatching(file);

		if(attachmentCacheFiles == null){
			return;
		}

		for (File f : attachmentCacheFiles) {
			f.delete();
		}

	}

	/**
	 * Only files are removed; the folders, including file itself, stay in place but empty.
	 */
	public final void deleteRecursively(File file) {

		if (file == null || !file.isDirectory()) {
			return;
		}

		File[] files = file.listFiles();
		if (files == null) {
			return;
		}

		for (File f : files) {
			if (f.isDirectory()) {
				deleteRecursively(f);
			} else {
				f.delete();
			}
		}
	}

	private File[] listMatching(File file) {

		if (file == null) {
			return null;
		}
		if(!file.exists()){
			return null;
		}

		// Lists the parent folder for the exact name, so the array holds at most the file itself.
		return file.getParentFile().listFiles(nameFilter(file));
	}

	private FilenameFilter nameFilter(final File file) {
		return new FilenameFilter() {

			public boolean accept(File dir, String nameToCompare) {
				return nameToCompare.equals(file.getName());
			}
		};
	}

	private static void ensureDirectory(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
