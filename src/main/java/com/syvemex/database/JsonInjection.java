package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseInjection, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonInjection
{
  /**
   * Each callback casts to or builds DatabaseInjection, so passing any other Parcelable fails the
   * cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseInjection) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseInjection(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseInjection> readArray(String str)
  {
    // This unchecked double cast holds only because CALLBACKS.readObject builds nothing but
    // DatabaseInjection rows.
    return (ArrayList<DatabaseInjection>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseInjection readObject(String str)
  {
    return (DatabaseInjection) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseInjection obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
