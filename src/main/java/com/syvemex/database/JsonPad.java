package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabasePad, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonPad
{
  /**
   * Both callbacks are tied to DatabasePad: writing any other Parcelable fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabasePad) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabasePad(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabasePad> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabasePad rows.
    return (ArrayList<DatabasePad>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabasePad readObject(String str)
  {
    return (DatabasePad) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabasePad obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
