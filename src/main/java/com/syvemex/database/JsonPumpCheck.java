package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabasePumpCheck, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonPumpCheck
{
  /**
   * Each callback casts to or builds DatabasePumpCheck, so passing any other Parcelable fails the
   * cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabasePumpCheck) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabasePumpCheck(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabasePumpCheck> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabasePumpCheck
    // rows.
    return (ArrayList<DatabasePumpCheck>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabasePumpCheck readObject(String str)
  {
    return (DatabasePumpCheck) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabasePumpCheck obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
