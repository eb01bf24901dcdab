/*
 * Compiler that forwards all work to a delegate, JDTCompiler by default, while routing its errors
 * to CompilerNotifier. It sits in Jasper's compiler package so it can reach package-visible
 * members such as the delegate's errDispatcher. compile announces the file, installs a dispatcher
 * whose handler is the notifier, runs the delegate, and writes success only if the shared error
 * count did not change. Both outdated checks return true, so every file is revalidated.
 */
package org.apache.jasper.compiler;

import com.intellij.rt.jasper2.CompilerNotifier;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;

import org.apache.jasper.JasperException;
import org.apache.jasper.JspCompilationContext;
import org.apache.jasper.servlet.JspServletWrapper;

public class CompilerWrapper extends Compiler {

  private final Compiler myCompiler;

  /**
   * Used when JspC creates the compiler from the class name CompilerWrapper.
   */
  public CompilerWrapper() {
    this(new JDTCompiler());
  }

  public CompilerWrapper(Compiler delegate) {
    this.myCompiler = delegate;
  }

  /**
   * Sets the dispatcher on the delegate, since the delegate does the actual compiling and reports
   * through it.
   */
  public void setErrorDispatcher(ErrorDispatcher errorDispatcher) {
    myCompiler.errDispatcher = errorDispatcher;
  }

  public void init(JspCompilationContext ctxt, JspServletWrapper jsw) {
    myCompiler.init(ctxt, jsw);
  }

  public Node.Nodes getPageNodes() {
    return myCompiler.getPageNodes();
  }

  public String[] generateJava() throws Exception {
    return myCompiler.generateJava();
  }

  public void generateClass(String[] smap) throws FileNotFoundException, JasperException, Exception {
    myCompiler.generateClass(smap);
  }

  public void compile(boolean compileClass, boolean jspcMode) throws FileNotFoundException, JasperException, Exception {
    String jspFile = getCompilationContext().getJspFile();
    CompilerNotifier compilerNotifier = CompilerNotifier.getInstance();
    compilerNotifier.beforeCompile(jspFile);
    // Must run before the delegate compiles, so errors reported with a null file name are
    // attributed to this file.
    compilerNotifier.setCompilingFile(jspFile);
    int errorsBefore = compilerNotifier.getErrorCount();
    ErrorDispatcher errorDispatcher = new ErrorDispatcher(jspcMode);
    // Replaces the dispatcher's private handler through reflection so errors reach the notifier. A
    // missing field throws out of compile before anything is compiled.
    Field errHandler = ErrorDispatcher.class.getDeclaredField("errHandler");
    errHandler.setAccessible(true);
    errHandler.set(errorDispatcher, compilerNotifier);
    setErrorDispatcher(errorDispatcher);
    myCompiler.compile(compileClass, jspcMode);
    int errorsAfter = compilerNotifier.getErrorCount();
    // For example, a count of 3 before and 3 after writes a success record, while any error from
    // this file suppresses it. A throw from the delegate also skips it.
    if (errorsAfter == errorsBefore) {
      compilerNotifier.compiledOk(jspFile);
    }
  }

  public boolean isOutDated() {
    // idea: always recompile
    return true;
  }

  public boolean isOutDated(boolean checkClass) {
    // idea: always recompile
    return true;
  }

  public ErrorDispatcher getErrorDispatcher() {
    return myCompiler.getErrorDispatcher();
  }

  public PageInfo getPageInfo() {
    return myCompiler.getPageInfo();
  }

  public JspCompilationContext getCompilationContext() {
    return myCompiler.getCompilationContext();
  }

  public void removeGeneratedFiles() {
    myCompiler.removeGeneratedFiles();
  }

  public void removeGeneratedClassFiles() {
    myCompiler.removeGeneratedClassFiles();
  }
}
