/*
 * Generic JSON conversion for any Parcelable. The caller supplies a Callbacks pair that writes one
 * object to a JsonWriter and reads one from a JsonReader. The string-level helpers wrap text in a
 * reader, or a byte buffer in a writer, and hand off to private overloads that do the per-object
 * work through those callbacks. The overloads are told apart by their argument count.
 */
package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.syvemex.utilities.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

class JsonBase
{
  interface Callbacks
  {
    void writeObject(Parcelable obj, JsonWriter write);
    Parcelable readObject(JsonReader read);
  }

  /**
   * The private readObject has no catch, so an exception thrown by the callback reaches this
   * method's catch and the result is null.
   */
  static Parcelable getObject(String textData, Callbacks callbacks)
  {
    Parcelable entry = null;
    try
    {
      JsonReader read = new JsonReader(new StringReader(textData));
      entry = JsonBase.readObject(read, callbacks);
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return entry;
  }

  /**
   * Returns an empty list on failure, never null. readArray catches its own errors and keeps the
   * elements read before the failing one.
   */
  static ArrayList<Parcelable> getArray(String textData, Callbacks callbacks)
  {
    ArrayList<Parcelable> entries = new ArrayList<>();
    try
    {
      JsonReader read = new JsonReader(new StringReader(textData));
      entries = JsonBase.readArray(read, callbacks);
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return entries;
  }

  static String writeObject(Parcelable obj, Callbacks callbacks)
  {
    String res = "";
    try
    {
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      JsonWriter write = new JsonWriter(new OutputStreamWriter(bas, "UTF-8"));
      write.setIndent(" ");
      JsonBase.writeObject(obj, write, callbacks);
      write.flush();
      write.close();
      res = bas.toString();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return res;
  }

  /**
   * Unlike writeObject, this sets no indent, so array output is compact. It returns an empty
   * string only if the writer itself fails.
   */
  protected static String writeArray(ArrayList<Parcelable> entries, Callbacks callbacks)
  {
    String res = "";
    try
    {
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      JsonWriter write = new JsonWriter(new OutputStreamWriter(bas, "UTF-8"));
      write.beginArray();
      for(Parcelable obj : entries) JsonBase.writeObject(obj, write, callbacks);
      write.endArray();
      write.flush();
      write.close();
      res = bas.toString();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return res;
  }

  private static Parcelable readObject(JsonReader read, Callbacks reader)
  {
    return reader.readObject(read);
  }

  private static ArrayList<Parcelable> readArray(JsonReader read, Callbacks callbacks)
  {
    ArrayList<Parcelable> arr = new ArrayList<>();
    try
    {
      read.beginArray();
      while(read.hasNext())
      {
        Parcelable obj = JsonBase.readObject(read, callbacks);
        arr.add(obj);
      }
      read.endArray();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return arr;
  }

  /**
   * Per-object failures are logged here, so writeArray goes on to the next element.
   */
  private static void writeObject(Parcelable obj, JsonWriter write, Callbacks writer)
  {
    try
    {
      writer.writeObject(obj, write);
    }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
}
