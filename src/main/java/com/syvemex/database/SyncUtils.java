package com.syvemex.database;

import com.syvemex.utilities.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form-encoded POSTs to the sync server, whose DatabaseX.php endpoints sit under SERVER.
 */
public class SyncUtils {
  /**
   * Base URL of the sync server, ending in "/".
   */
  public static String SERVER = "http://localhost/";

  /**
   * Appends name=value, the value URL-encoded, and "&" unless this is the last argument.
   */
  public static String addArg(String data, String name, String value, boolean last) {
    try {
      // If encoding throws, as it does for a null value, data is left unchanged, so the pair is
      // dropped but the "&" is still added.
      data += name + "=" + URLEncoder.encode(value, "UTF-8");
    } catch (Exception e) {
      ViewUtils.LogException(e);
    }
    return last ? data : data + "&";
  }

  /**
   * POSTs data and returns the reply body; a failure is logged and gives "".
   */
  public static String executeUserURL(URL url, String data) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = conn.getOutputStream()) {
        // The body is sent as UTF-8 bytes, matching the encoding addArg uses for values.
        out.write(data.getBytes("UTF-8"));
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // getInputStream throws on an HTTP error status (400 and up), so an error reply ends as ""
      // rather than its body.
      try (InputStream in = conn.getInputStream()) {
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
      }
      return body.toString("UTF-8");
    } catch (Exception e) {
      ViewUtils.LogException(e);
      return "";
    } finally {
      // Runs on success and on failure alike, so the connection is always released once opened.
      if (conn != null) conn.disconnect();
    }
  }
}
