/*
 * Static helpers that move text and bytes between streams, files and strings, using the platform
 * default charset for every text conversion.
 */
package com.jalrinia.android.util;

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

public class IOUtil {
  /**
   * Reads the whole stream as text in 1024-char chunks and closes it through the reader, so the
   * caller's stream cannot be reused; an empty stream gives an empty string.
   */
  public static String read(InputStream inputStream) throws IOException {
    StringBuilder result = new StringBuilder();

    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    int read = 0;
    char[] buffer = new char[1024];

    while((read = reader.read(buffer)) != -1){
      result.append(String.valueOf(buffer, 0, read));
      buffer = new char[1024];
    }
    reader.close();

    return result.toString();
  }

  /**
   * Encodes data with the default charset into memory first, then writes the bytes and closes out
   * itself, so callers cannot write more to it.
   */
  public static void writeData(OutputStream out, String data) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(baos));
    writer.write(data);
    writer.close();

    DataOutputStream dos = new DataOutputStream(out);
    dos.write(baos.toByteArray());
    dos.flush();
    dos.close();
  }

  public static void writeToFile(File file, String data) throws IOException {
    // A null file or empty data returns before the file is opened, leaving any existing file
    // untouched instead of truncated.
    if(file==null || StringUtil.isEmpty(data)){
      return;
    }

    FileWriter writer = new FileWriter(file);
    BufferedWriter bwriter = new BufferedWriter(writer);
    bwriter.write(data);
    bwriter.close();
  }

  /**
   * Rebuilds the text line by line with \n after each, so CRLF endings become \n and the result
   * ends in a newline unless the file is empty.
   */
  public static String readFromFile(File file) throws IOException {
    if(file==null) return null;
    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    String line = reader.readLine();
    StringBuilder data = new StringBuilder();
    while(line!=null){
      data.append(line).append("\n");
      line = reader.readLine();
    }
    reader.close();

    return data.toString();
  }

  /**
   * Copies until end of input; neither stream is flushed or closed here, which stays with the
   * caller.
   */
  public static void copyStream(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[1024]; // Adjust if you want
    int bytesRead;
    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
    {
      output.write(buffer, 0, bytesRead);
    }
  }
}
