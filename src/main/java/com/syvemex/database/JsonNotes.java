package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseNotes, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonNotes
{
  /**
   * Both callbacks are tied to DatabaseNotes: writing any other Parcelable fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseNotes) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseNotes(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseNotes> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabaseNotes rows.
    return (ArrayList<DatabaseNotes>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseNotes readObject(String str)
  {
    return (DatabaseNotes) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseNotes obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
