/*
 * Holds one int resource identifier, assigned in a static initializer.
 */
package app.res.errors;

public final class ErrorResourceIds {
  public static final int common_google_play_services_unknown_issue;

  static {
    common_google_play_services_unknown_issue = 2131427360;
  }
}
