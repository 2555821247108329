package com.jalrinia.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class provides access to assets files.
 *
 */
public class AssetsPropertyReader {

	/**
	 * Reads the given asset file and returns it as {@link Properties}.
	 *
	 * @param context
	 * @param fileName
	 *            - filename to be read
	 * @return {@link Properties}
	 */
	public static Properties readProperties(Context context, String fileName) throws IOException {

		Properties properties = new Properties();
		AssetManager assetManager = context.getAssets();
		// A missing asset throws IOException here.
		try (InputStream inputStream = assetManager.open(fileName)) {
			properties.load(inputStream);
		}

		return properties;
	}

	/**
	 *
	 * Reads the given asset file and returns it as {@link String}.
	 *
	 * Note: This method reads text files only.
	 *
	 * @param context
	 * @param fileName
	 *            - filename to be read
	 * @return {@link String}
	 */
	public static String readFile(Context context, String fileName) throws IOException {

		AssetManager am = context.getAssets();
		InputStream is = am.open(fileName);

		// FileUtils.read closes the stream after reading it to the end.
		return FileUtils.read(is);
	}
}
