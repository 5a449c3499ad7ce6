package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabasePumpLog, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonPumpLog
{
  /**
   * Each callback casts to or builds DatabasePumpLog, so passing any other Parcelable fails the
   * cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabasePumpLog) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabasePumpLog(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabasePumpLog> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabasePumpLog rows.
    return (ArrayList<DatabasePumpLog>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabasePumpLog readObject(String str)
  {
    return (DatabasePumpLog) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabasePumpLog obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
