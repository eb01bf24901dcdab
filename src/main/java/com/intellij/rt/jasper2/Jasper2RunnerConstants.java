/*
 * Marker lines framing the records that CompilerNotifier writes, each printed alone on its line.
 */
package com.intellij.rt.jasper2;

public class Jasper2RunnerConstants {
  public static final String VALIDATING = "VALIDATING";
  public static final String VALIDATE_SUCCESS = "VALIDATE-SUCCESS";
  public static final String VALIDATE_ERROR = "VALIDATE-ERROR";
  public static final String END_VALIDATE_MESSAGE = "END-MESSAGE";
}
