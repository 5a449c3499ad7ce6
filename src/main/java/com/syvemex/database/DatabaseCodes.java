package com.syvemex.database;

// ------------------------------------------------------------------------------------------------------------------------------------
// DON'T TOUCH ANYTHING UNLESS YOU HAVE DOUBLE AND TRIPLE CHECKED WHAT YOU ARE DOING ARE YOU KIDDING ME DON'T CHANGE THIS UNLESS!
// ------------------------------------------------------------------------------------------------------------------------------------
public class DatabaseCodes {
  // -----------------------------------------------
  public static final int DATABASECODES_VERSION
                                         = 25;
}
