/*
 * A calendar date held as three public ints (year, zero-based month and day), set from the default
 * Calendar when built without arguments and sent through a Parcel in that order.
 */
package com.syvemex.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A calendar day as Calendar gives it: month is zero-based.
 */
public class Date implements Parcelable {
  public int year;
  public int month;
  public int day;

  public Date() {
    Calendar now = Calendar.getInstance();
    year = now.get(Calendar.YEAR);
    month = now.get(Calendar.MONTH);
    day = now.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Reads year, month and day in the same order that writeToParcel writes them, so reordering
   * either side swaps the fields.
   */
  private Date(Parcel in) {
    year = in.readInt();
    month = in.readInt();
    day = in.readInt();
  }

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(year);
    dest.writeInt(month);
    dest.writeInt(day);
  }

  public static final Creator<Date> CREATOR = new Creator<Date>() {
    @Override public Date createFromParcel(Parcel in) { return new Date(in); }
    @Override public Date[] newArray(int size) { return new Date[size]; }
  };
}
