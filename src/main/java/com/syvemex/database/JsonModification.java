package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseModification, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonModification
{
  /**
   * Both callbacks assume DatabaseModification, and a different Parcelable passed to writeObject
   * fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseModification) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseModification(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseModification> readArray(String str)
  {
    // The unchecked cast through ArrayList<?> holds because every row comes from new
    // DatabaseModification(read).
    return (ArrayList<DatabaseModification>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseModification readObject(String str)
  {
    return (DatabaseModification) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseModification obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
