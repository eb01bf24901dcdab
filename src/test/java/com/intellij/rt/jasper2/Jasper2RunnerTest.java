package com.intellij.rt.jasper2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class Jasper2RunnerTest {

  private final ByteArrayOutputStream myOut = new ByteArrayOutputStream();
  private final ByteArrayOutputStream myErr = new ByteArrayOutputStream();
  private InputStream myOldIn;
  private PrintStream myOldOut;
  private PrintStream myOldErr;

  @Before
  public void swapStreams() {
    myOldIn = System.in;
    myOldOut = System.out;
    myOldErr = System.err;
    System.setOut(new PrintStream(myOut, true));
    System.setErr(new PrintStream(myErr, true));
  }

  @After
  public void restoreStreams() {
    System.setIn(myOldIn);
    System.setOut(myOldOut);
    System.setErr(myOldErr);
  }

  private String run(String input, String[] args) {
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    Jasper2Runner.main(args);
    return myOut.toString();
  }

  private static String errorBlock(String file, String message) {
    return "VALIDATE-ERROR\n" + file + "\n-1\n-1\n" + message + "\nEND-MESSAGE\n";
  }

  @Test
  public void refusedRunGivesOneErrorBlock() {
    assertEquals(errorBlock("", "Unrecognized option: -bogus.  Use -help for help."),
                 run("\nhello.jsp\n", new String[]{"\"-bogus\""}));
  }
}
