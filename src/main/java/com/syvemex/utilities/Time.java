/*
 * Hours and minutes of a time of day, taken from the default Calendar at construction, read
 * through getters and parcelled as two ints.
 */
package com.syvemex.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * An hour of the day and a minute.
 */
public class Time implements Parcelable {
  private int hours;
  private int minutes;

  public Time() {
    Calendar now = Calendar.getInstance();
    // HOUR_OF_DAY runs from 0 to 23, so 2:30 pm gives hours 14 and minutes 30.
    hours = now.get(Calendar.HOUR_OF_DAY);
    minutes = now.get(Calendar.MINUTE);
  }

  /**
   * Reads hours before minutes, matching writeToParcel.
   */
  private Time(Parcel in) {
    hours = in.readInt();
    minutes = in.readInt();
  }

  public int getHours() { return hours; }

  public int getMinutes() { return minutes; }

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(hours);
    dest.writeInt(minutes);
  }

  public static final Creator<Time> CREATOR = new Creator<Time>() {
    @Override public Time createFromParcel(Parcel in) { return new Time(in); }
    @Override public Time[] newArray(int size) { return new Time[size]; }
  };
}
