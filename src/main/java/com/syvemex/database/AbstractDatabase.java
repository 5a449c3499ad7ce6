/*
 * Declares the storage contract that Database implements. A caller opens or creates the store,
 * then inserts, updates, drops and looks up users and tanks. Batch inserts take lists, and single
 * lookups take an int id.
 */
package com.syvemex.database;

import java.util.ArrayList;

interface AbstractDatabase {
  // -----------------------------------------------
  public void create();
  public void open(boolean  readonly);
  public void close();
  public void clear();
  // -----------------------------------------------
  public void insertUsers(ArrayList<DatabaseUser> objects);
  public void insertUser(DatabaseUser obj);
  public void updateUser(DatabaseUser obj);
  public void dropUser(DatabaseUser obj);
  public DatabaseUser getUser(int id);
  /**
   * A user's presence is tested with the whole object, but a tank's only with its id.
   */
  public boolean hasUser(DatabaseUser obj);
  public ArrayList<DatabaseUser> getUsers();
  // -----------------------------------------------
  public void insertTanks(ArrayList<DatabaseTank> objects);
  public void insertTank(DatabaseTank obj);
  public void updateTank(DatabaseTank obj);
  public void dropTank(DatabaseTank obj);
  public DatabaseTank getTank(int id);
  public boolean hasTank(int id);
  public ArrayList<DatabaseTank> getTanks();
  // -----------------------------------------------
}
