/*
 * Reports JSP validation progress and errors as line-based records written to both standard output
 * and standard error, framed by the markers in Jasper2RunnerConstants. One shared instance acts as
 * Jasper's ErrorHandler. A compile wrapper calls beforeCompile and setCompilingFile, then Jasper
 * sends errors to the jspError and javacError callbacks, and each reported error increases a
 * counter. The wrapper compares the counter before and after compiling to decide whether to write
 * a success record. The standard error copy of each error record adds a "jsperr:" prefix and extra
 * diagnostic detail.
 */
package com.intellij.rt.jasper2;

import java.io.PrintStream;

import javax.servlet.ServletException;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.ErrorHandler;
import org.apache.jasper.compiler.JavacErrorDetail;

public class CompilerNotifier implements ErrorHandler {

  /**
   * Running total of error records across every file in this process. It is never reset, so
   * callers compare snapshots rather than reading it as a per-file count.
   */
  private int myErrors;

  private static final CompilerNotifier instance = new CompilerNotifier();
  /**
   * File name printed in error records whose reported name is null; the wrapper sets it before
   * each compile.
   */
  private String myJspFile;

  public static CompilerNotifier getInstance() {
    return instance;
  }

  public void beforeCompile(final String jspFile) {
    outputBeforeCompile(jspFile, System.out);
    outputBeforeCompile(jspFile, System.err);
  }

  public void compiledOk(final String jspFile) {
    outputOk(jspFile, System.out);
    outputOk(jspFile, System.err);
  }

  /**
   * Each call adds one error. Standard output gets the plain message, and standard error gets the
   * same record with "jsperr: msg " in front.
   */
  public void jspError(String fname, int line, int column, String msg, Exception exception) {
    outputValidateError(fname, line, column, msg, System.out);
    outputValidateError(fname, line, column, "jsperr: msg " + msg, System.err);
    myErrors++;
  }

  public void jspError(String msg, Exception exception) {
    // A message equal to the bare exception class name is dropped, so the root cause's message is
    // used in its place.
    if ("org.apache.jasper.JasperException".equals(msg)) {
      msg = null;
    }
    String message = msg;
    Throwable rootException = exception;
    // Unwraps nested root causes down to the innermost one. For example, a ServletException
    // wrapping another ServletException that wraps an IOException ends at the IOException.
    while (rootException instanceof ServletException && ((ServletException)rootException).getRootCause() != null) {
      rootException = ((ServletException)rootException).getRootCause();
    }

    String s = rootException == null? null : rootException.getLocalizedMessage();
    if (s != null) {
      // With both messages present the result is "msg rootMessage". With only one present, that
      // one is used. With neither, message stays null and prints as "null".
      message = message == null? s : message + " " + s;
    }
    // No location is known on this path, so the file name is empty (not null, so no fallback
    // applies) and the line and column are -1.
    outputValidateError("", -1, -1, message, System.out);
    // The standard error copy records the original and root exception classes, plus the raw and
    // combined messages.
    String errorMessage = "jsperr: exc orig:" + (exception == null? null : exception.getClass());
    errorMessage += "; root=" + (rootException == null? null : rootException.getClass());
    errorMessage += "; msg=" + msg + ";" + message;
    outputValidateError("", -1, -1, errorMessage, System.err);
    myErrors++;
  }

  /**
   * Each detail becomes its own record and its own count, with column fixed at 0. An empty array
   * reports nothing and leaves the count unchanged.
   */
  public void javacError(final JavacErrorDetail[] errorDetails) {
    for (int i = 0; i < errorDetails.length; i++) {
      JavacErrorDetail errorDetail = errorDetails[i];
      outputValidateError(errorDetail.getJspFileName(), errorDetail.getJspBeginLineNumber(), 0, errorDetail.getErrorMessage(), System.out);
      outputValidateError(errorDetail.getJspFileName(), errorDetail.getJspBeginLineNumber(), 0, "jsperr: errdetail " + errorDetail.getErrorMessage(), System.err);
      myErrors++;
    }
  }

  public void javacError(final String msg, final Exception exception) throws JasperException {
    jspError(msg, exception);
  }

  private static void outputOk(String jspFile, PrintStream out) {
    out.println(Jasper2RunnerConstants.VALIDATE_SUCCESS);
    out.println(jspFile);
  }

  private static void outputBeforeCompile(final String jspFile, final PrintStream out) {
    out.println(Jasper2RunnerConstants.VALIDATING);
    out.println(jspFile);
  }

  /**
   * Writes six lines in a fixed order: marker, file name (myJspFile when null), line, column,
   * message, end marker. A reader must parse in that order.
   */
  private void outputValidateError(String jspFileName, int line, int column, String errorMessage, PrintStream out) {
    out.println(Jasper2RunnerConstants.VALIDATE_ERROR);
    out.println(jspFileName != null? jspFileName : myJspFile);
    out.println(line);
    out.println(column);
    out.println(errorMessage);
    out.println(Jasper2RunnerConstants.END_VALIDATE_MESSAGE);
  }

  public int getErrorCount() {
    return myErrors;
  }

  public void setCompilingFile(String jspFile) {
    myJspFile = jspFile;
  }
  
  private static final boolean DEBUG = true;
}
