/*
 * Reads an input stream one line at a time through a buffered reader using the platform default
 * charset; getNextLine returns null at end of stream.
 */
package com.intellij.rt.jasper2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineReader {

  private final BufferedReader myReader;

  public LineReader(InputStream in) {
    myReader = new BufferedReader(new InputStreamReader(in));
  }

  public String getNextLine() throws IOException {
    return myReader.readLine();
  }
}
