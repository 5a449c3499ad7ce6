package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseLog, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonLog
{
  /**
   * Both callbacks are tied to DatabaseLog: writing any other Parcelable fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseLog) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseLog(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseLog> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabaseLog rows.
    return (ArrayList<DatabaseLog>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseLog readObject(String str)
  {
    return (DatabaseLog) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseLog obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
