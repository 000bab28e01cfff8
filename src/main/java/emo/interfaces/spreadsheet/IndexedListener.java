/*
 * Listener called with an object and an int; it also declares two int kinds, 0 and 1.
 */
package emo.interfaces.spreadsheet;

import java.util.EventListener;

public abstract interface IndexedListener
  extends EventListener
{
  public static final int KIND_DEFAULT = 0;
  public static final int KIND_ALT = 1;
  
  public abstract void onIndexed(Object paramObject, int paramInt);
}
