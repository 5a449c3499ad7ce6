package com.syvemex.utilities;

import android.os.Parcelable;

/**
 * A record that can be listed for choice: a label and a set of internal flags.
 */
public interface Selectable extends Parcelable {
  String getLabel();
  void delInternalFlags(int flags);
  boolean hasInternalFlag(int flag);
  void addInternalFlags(int flags);
  void setInternalFlags(int flags);
}
