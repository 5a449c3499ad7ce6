package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseUserRights, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonUserRights
{
  /**
   * Both callbacks assume DatabaseUserRights, and a different Parcelable passed to writeObject
   * fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseUserRights) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseUserRights(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseUserRights> readArray(String str)
  {
    // The unchecked cast through ArrayList<?> holds because every row comes from new
    // DatabaseUserRights(read).
    return (ArrayList<DatabaseUserRights>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseUserRights readObject(String str)
  {
    return (DatabaseUserRights) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseUserRights obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
