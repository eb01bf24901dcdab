/*
 * Entry point of a separate JSP validation process. It reads a classpath and JSP paths from
 * standard input, merges them with the command-line arguments, and runs Jasper's JspC with
 * CompilerWrapper as its compiler, so results come out through CompilerNotifier. Any Throwable
 * from the run is caught and turned into a single error record.
 */
package com.intellij.rt.jasper2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.jasper.JspC;

public class Jasper2Runner {

  public static void main(String[] args) {
    // Echoes the raw arguments to standard error for diagnosis.
    if (DEBUG) {
      System.err.println("-- JasperRunner: starting args = " + Arrays.asList(args));
    }
    validate(args);
  }

  private static void validate(String[] args) {
    try {
      // read classpath and files
      List jspFilesList = new ArrayList();

      // Input format: the first line is the classpath, then one JSP path per line until an empty
      // line or the end of the stream.
      LineReader lineReader = new LineReader(System.in);
      String classPath = lineReader.getNextLine();
      String jspFile;
      while ((jspFile = lineReader.getNextLine()) != null &&
             jspFile.length() > 0) {
        jspFilesList.add(jspFile);
      }
      String[] jspFiles = (String[])jspFilesList.toArray(new String[jspFilesList.size()]);

      // Parse command line, adding files to be compiled. validation!
      ArrayList jspArgs = new ArrayList();
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        // Strips one pair of surrounding quotes, so "\"-webapp\"" becomes -webapp.
        if (arg.startsWith("\"") && arg.endsWith("\"")) {
          arg = arg.substring(1, arg.length() - 1);
        }
        jspArgs.add(arg);
      }
      // JSP paths go after all options, so JspC treats them as the files to compile.
      jspArgs.addAll(Arrays.asList(jspFiles));

      // Forces development mode and names CompilerWrapper as the compiler class, which is how the
      // notifier gets hooked into each compile.
      JspC jspC = new JspC() {
        public boolean getDevelopment() {
          return true;
        }

        public String getCompilerClassName() {
          return "org.apache.jasper.compiler.CompilerWrapper";
        }
      };
      jspC.setArgs((String[]) jspArgs.toArray(new String[jspArgs.size()]));
      jspC.setClassPath(classPath);
      jspC.execute();
      
    }
    catch (Throwable e) {
      Throwable se = null;
      Throwable cause = e;
      // Reports the first Exception in the cause chain. For example, an Error caused by an
      // IOException reports the IOException. If the chain holds only Errors, the stack trace is
      // printed and the top message is reported.
      while (cause != null) {
        if (cause instanceof Exception) {
          se = cause;
          break;
        }
        cause = getCause(cause);
      }
      CompilerNotifier compilerNotifier = CompilerNotifier.getInstance();
      if (se == null) {
        e.printStackTrace(System.err);
        compilerNotifier.jspError(e.getMessage(), null);
      } else {
        compilerNotifier.jspError(null, (Exception)se);
      }
    }
  }

  // Throwable.getCause() is invoked reflectively
  private static Throwable getCause(Throwable e) {
    // Returns null when the cause is the throwable itself or the lookup fails, which ends the
    // cause walk in validate.
    try {
      Method getCause = Throwable.class.getMethod("getCause");
      Throwable cause = (Throwable)getCause.invoke(e);
      if (cause == e) {
        cause = null;
      }
      return cause;
    }
    catch (Exception e2) {
      return null;
    }
  }

  private final static boolean DEBUG = true;
}
