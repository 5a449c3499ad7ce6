package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseTankOwners, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonTankOwners
{
  /**
   * Both callbacks assume DatabaseTankOwners, and a different Parcelable passed to writeObject
   * fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseTankOwners) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseTankOwners(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseTankOwners> readArray(String str)
  {
    // The unchecked cast through ArrayList<?> holds because every row comes from new
    // DatabaseTankOwners(read).
    return (ArrayList<DatabaseTankOwners>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseTankOwners readObject(String str)
  {
    return (DatabaseTankOwners) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseTankOwners obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
