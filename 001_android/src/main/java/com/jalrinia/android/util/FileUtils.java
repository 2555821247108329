package com.jalrinia.android.util;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class provides util methods for file operations.
 */
public class FileUtils {

    /**
     * URI schemes that are treated as remote.
     */
    public static final List<String> REMOTE_SCHEMES = Collections.unmodifiableList(Arrays.asList("http",
            "https", "ftp", "ftps", "about", "javascript"));

    /**
     * Writes the content of an InputStream to a String, which is returned.
     *
     * @param is   {@link InputStream}
     * @return String
     */
    public static String read(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        char[] buffer = new char[1024];
        int read;
        while ((read = r.read(buffer)) != -1) {
            // Only the chars filled by this read are appended, so leftovers from an earlier fill
            // never reach the result.
            sb.append(String.valueOf(buffer, 0, read));
            buffer = new char[1024];
        }
        // Closing the reader also closes the given stream, so the caller cannot reuse it
        // afterwards.
        r.close();
        return sb.toString();
    }

    /**
     * Writes given data to output stream.
     *
     * @param os   {@link OutputStream}
     * @param data Data, that will be written to output stream
     */
    public static void writeData(OutputStream os, String data) throws IOException {
        // Encode body
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Text is first encoded into memory with the default charset and then written to os in one
        // call.
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(baos));
        w.write(data);
        // Closing flushes the BufferedWriter into baos; without it, the buffered bytes would not
        // be written.
        w.close();
        DataOutputStream dos = new DataOutputStream(os);
        dos.write(baos.toByteArray());
        dos.flush();
        // Closing dos also closes os, so the caller's stream cannot be used afterwards.
        dos.close();
    }

    /**
     * Copies the data from an InputStream to an OutputStream.
     *
     * @param in
     * @param out
     * @throws IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int read;
        byte[] buffer = new byte[1024];
        // Neither stream is flushed or closed here; that stays with the caller.
        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Writes data to a file with the given {@link FileWriter}.
     *
     * @param file Data will be written to this file.
     * @param content Data that will be written.
     * @throws IOException
     */
    public static void writeToFile(File file, String content) throws IOException {
        // Empty content returns without opening the file, so an existing file keeps its old
        // contents instead of being truncated.
        if (file == null || StringUtil.isEmpty(content)) {
            return;
        }
        // FileWriter truncates and overwrites an existing file.
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        bufferedWriter.write(content);
        bufferedWriter.close();
    }

    /**
     * Reads data from a file.
     *
     * @param file Data will be read from this file.
     * @throws IOException
     */
    public static String readFromFile(File file) throws IOException {
        if (file == null) {
            return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String line = br.readLine();
        StringBuilder stringBuilder = new StringBuilder();
        while (line != null) {
            // Every line, including the last, ends with \n whatever the original line ending; for
            // example, "a\r\nb" gives "a\nb\n".
            stringBuilder.append(line).append("\n");
            line = br.readLine();
        }
        br.close();
        return stringBuilder.toString();
    }

    /**
     * Returns {@code true} if this URI is remotely accessible
     */
    public static boolean isRemoteUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        final String scheme = uri.getScheme();
        if (StringUtil.isEmpty(scheme)) {
            return false;
        }

        // Matching is case-sensitive, so "HTTP" is not treated as remote.
        return REMOTE_SCHEMES.contains(scheme);
    }

    /**
     * Returns {@code true} if this is a local file URI.
     */
    public static boolean isLocalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        final String scheme = uri.getScheme();
        // A URI without a scheme counts as local, and so does "file"; the match is case-sensitive.
        if (StringUtil.isEmpty(scheme) || scheme.equals("file")) {
            return true;
        }

        return false;
    }
}
