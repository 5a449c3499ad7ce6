/*
 * Converts DatabaseGauge objects to and from JSON text, using the DatabaseGauge(JsonReader)
 * constructor to read each object and its writeToJson method to write it. The array methods wrap
 * these calls in a JSON array.
 */
package com.syvemex.database;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.syvemex.utilities.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

public class JsonGauge
{
  /**
   * Requires a top-level array. A failing element ends the loop, and the gauges parsed before it
   * are still returned, so the result is never null.
   */
  public static ArrayList<DatabaseGauge> readArray(String str)
  {
    JsonReader read = new JsonReader(new StringReader(str));
    ArrayList<DatabaseGauge> arr = new ArrayList<>();
    try
    {
      read.beginArray();
      while(read.hasNext())
      {
        DatabaseGauge obj = new DatabaseGauge(read);
        arr.add(obj);
      }
      read.endArray();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return arr;
  }
  public static DatabaseGauge readObject(String str)
  {
    JsonReader read = new JsonReader(new StringReader(str));
    DatabaseGauge obj = new DatabaseGauge(read);
    return obj;
  }
  /**
   * The writer must be flushed before the buffer is read, or trailing characters are lost. Output
   * is indented one space per level, and failures return an empty string.
   */
  public static String writeObject(DatabaseGauge obj)
  {
    String res = "";
    try
    {
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      JsonWriter write = new JsonWriter(new OutputStreamWriter(bas, "UTF-8"));
      write.setIndent(" ");
      obj.writeToJson(write);
      write.flush();
      write.close();
      res = bas.toString();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return res;
  }
  /**
   * A null list throws inside the try, so the result is an empty string.
   */
  public static String writeArray(ArrayList<DatabaseGauge> objects)
  {
    String res = "";
    try
    {
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      JsonWriter write = new JsonWriter(new OutputStreamWriter(bas, "UTF-8"));
      write.setIndent(" ");
      write.beginArray();
      for(DatabaseGauge obj : objects) obj.writeToJson(write);
      write.endArray();
      write.flush();
      write.close();
      res = bas.toString();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return res;
  }
}
