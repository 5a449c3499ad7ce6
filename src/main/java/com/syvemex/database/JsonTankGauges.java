package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseTankGauges, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonTankGauges
{
  /**
   * Both callbacks assume DatabaseTankGauges, and a different Parcelable passed to writeObject
   * fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseTankGauges) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseTankGauges(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseTankGauges> readArray(String str)
  {
    // The unchecked cast through ArrayList<?> holds because every row comes from new
    // DatabaseTankGauges(read).
    return (ArrayList<DatabaseTankGauges>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseTankGauges readObject(String str)
  {
    return (DatabaseTankGauges) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseTankGauges obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
