package com.syvemex.database;

import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.util.ArrayList;

/**
 * JSON helpers for DatabaseUser, built on JsonBase; every parse or write failure is logged
 * rather than thrown.
 */
public class JsonUser
{
  /**
   * Both callbacks are tied to DatabaseUser: writing any other Parcelable fails the cast.
   */
  private static final JsonBase.Callbacks CALLBACKS = new JsonBase.Callbacks()
  {
    public void writeObject(Parcelable obj, JsonWriter write) { ((DatabaseUser) obj).writeToJson(write); }
    public Parcelable readObject(JsonReader read) { return new DatabaseUser(read); }
  };

  /**
   * On a parse error the rows read so far are returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<DatabaseUser> readArray(String str)
  {
    // The unchecked cast holds because CALLBACKS.readObject only ever builds DatabaseUser rows.
    return (ArrayList<DatabaseUser>) (ArrayList<?>) JsonBase.getArray(str, CALLBACKS);
  }
  public static DatabaseUser readObject(String str)
  {
    return (DatabaseUser) JsonBase.getObject(str, CALLBACKS);
  }
  public static String writeObject(DatabaseUser obj)
  {
    return JsonBase.writeObject(obj, CALLBACKS);
  }
}
