package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseTank, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonTank
{
  /**
   * Both callbacks are tied to DatabaseTank: writing any other Parcelable fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseTank) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseTank(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseTank> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabaseTank rows.
    return (ArrayList<DatabaseTank>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseTank readObject(String str)
  {
    return (DatabaseTank) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseTank obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
