package com.syvemex.utilities;

import android.util.Log;

import java.util.Locale;

/**
 * Logging and formatting helpers shared by the data layer.
 */
public class ViewUtils {
  private static final String TAG = "Syvemex";

  public static void LogException(Exception e) {
    // String.valueOf turns a null exception into "null", so Log.e never gets a null message.
    Log.e(TAG, String.valueOf(e), e);
  }

  public static void LogException(String text) {
    // This overload logs at debug level with no stack trace; the Exception overload logs at error
    // level.
    Log.d(TAG, String.valueOf(text));
  }

  /**
   * Formats with Locale.US, so digits stay ASCII whatever the device's language.
   */
  public static String format(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }
}
