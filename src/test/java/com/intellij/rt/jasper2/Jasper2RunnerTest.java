/*
 * Runs Jasper2Runner.main end to end: each test feeds a request through a replaced System.in and
 * compares what was printed to a captured System.out. The request is a leading line, which the
 * tests always leave empty, followed by page paths relative to the test webapp. For each page the
 * expected output is a VALIDATING pair, then either VALIDATE-SUCCESS with the path or a
 * VALIDATE-ERROR block giving file, line, column, message and END-MESSAGE. Streams are swapped
 * before each test and restored after it, and compiled classes go to a fresh temporary folder.
 */
package com.intellij.rt.jasper2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class Jasper2RunnerTest {

  private static final String WEBAPP = new File("src/test/webapp").getAbsolutePath();
  /**
   * Expected output for one good page: the path is echoed once when validation starts and once
   * with the result.
   */
  private static final String HELLO_OK = "VALIDATING\n/hello.jsp\nVALIDATE-SUCCESS\n/hello.jsp\n";

  @Rule
  public TemporaryFolder myClasses = new TemporaryFolder();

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

  /**
   * The input must be installed before main is called, because main reads from System.in. The
   * captured output is never cleared, so a second call in the same test returns the output of both
   * runs.
   */
  private String run(String input, String[] args) {
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    Jasper2Runner.main(args);
    return myOut.toString();
  }

  private String validate(String input) {
    return run(input, new String[]{"-uriroot", WEBAPP, "-d", myClasses.getRoot().getPath(), "-compile"});
  }

  /**
   * Error block for a message without a place: an empty file line and -1 for both line and column.
   */
  private static String errorBlock(String message) {
    return "VALIDATE-ERROR\n\n-1\n-1\n" + message + "\nEND-MESSAGE\n";
  }

  @Test
  public void refusedRunGivesOneErrorBlock() {
    // The option is rejected after its quotes are stripped, so the message names -bogus, and no
    // page output follows the single block.
    assertEquals(errorBlock("Unrecognized option: -bogus.  Use -help for help."),
                 run("\nhello.jsp\n", new String[]{"\"-bogus\""}));
  }

  @Test
  public void validatesGoodPages() {
    assertEquals(HELLO_OK + "VALIDATING\n/list.jsp\nVALIDATE-SUCCESS\n/list.jsp\n", validate("\nhello.jsp\nlist.jsp\n"));
    // The same success lines must also appear on the captured standard error.
    assertTrue(myErr.toString().contains("VALIDATE-SUCCESS\n/list.jsp\n"));
  }

  @Test
  public void reportsJspErrorWithItsPlace() {
    String[] lines = validate("\nbroken-directive.jsp\n").split("\n");
    assertEquals("VALIDATE-ERROR", lines[2]);
    assertTrue(lines[3].endsWith("/broken-directive.jsp"));
    assertEquals("2", lines[4]);
    assertEquals("22", lines[5]);
    assertEquals("quote symbol expected", lines[6]);
    assertFalse(myOut.toString().contains("VALIDATE-SUCCESS"));
  }

  @Test
  public void reportsJavaErrorAndGoesOn() {
    // A Java error is reported with column 0, and the page after it is still validated.
    assertEquals("VALIDATING\n/broken-java.jsp\nVALIDATE-ERROR\n/broken-java.jsp\n2\n0\n"
                 + "Type mismatch: cannot convert from String to int\nEND-MESSAGE\n" + HELLO_OK,
                 validate("\nbroken-java.jsp\nhello.jsp\n"));
  }

  @Test
  public void revalidatesUpToDatePages() {
    validate("\nhello.jsp\n");
    // hello.jsp is validated again even though its classes already exist; the two copies come from
    // the accumulated output of both runs.
    assertEquals(HELLO_OK + HELLO_OK, validate("\nhello.jsp\n"));
  }

  @Test
  public void inputRules() {
    // quoted arguments are unquoted; lines after the first empty line are not validated
    assertEquals(HELLO_OK, run("\nhello.jsp\n\nlist.jsp\n",
                               new String[]{"\"-uriroot\"", "\"" + WEBAPP + "\"", "-d", myClasses.getRoot().getPath(), "-compile"}));
  }

  @Test
  public void jspErrorMessageRules() {
    // The notifier is called directly, without main. With the JasperException class name as title,
    // only the innermost cause's message is expected; any other title is followed by a space and
    // the cause's message.
    CompilerNotifier notifier = CompilerNotifier.getInstance();
    notifier.jspError("org.apache.jasper.JasperException",
                      new ServletException("outer", new ServletException("middle", new IllegalStateException("root"))));
    notifier.jspError("Page failed", new IllegalStateException("detail"));
    assertEquals(errorBlock("root") + errorBlock("Page failed detail"), myOut.toString());
  }
}
