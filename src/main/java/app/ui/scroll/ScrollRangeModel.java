/*
 * Holds a scroll bar's value, minimum, extent, maximum, scroll and unit increments and an
 * adjustment, and notifies ChangeListeners when they change. updateValues is the single setter: a
 * negative argument keeps the current field, the new set is normalised, and listeners fire only if
 * something differs or the caller forces it. dispose detaches every listener.
 */
package app.ui.scroll;

import emo.doors.Disposable;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ScrollRangeModel implements Disposable, Serializable
{

  protected EventListenerList listenerList = new EventListenerList();

  protected transient ChangeEvent changeEvent;

  protected int value;

  protected int minimum;

  protected int extent;

  protected int maximum;
  
  protected int scrollIncrement;
  
  protected int orientation;
    
  protected int unitIncrement;
  
  protected int adjustment;

  protected ScrollRangeModel(int orientation)
  {
      // Orientation 0 starts with maximum 16383 and scroll increment 15, any other orientation
      // with 1048575 and 30; every other field starts at 0.
      this.orientation = orientation;

      if(orientation == 0)
      {
          maximum = 16383;
          scrollIncrement = 15;
      }
      else
      {
          maximum = 1048575;
          scrollIncrement = 30;
      }
  }

  protected void updateValues(int i, int unitIncrement, int adj, int min, int extent, int max, int _scroll, boolean flag)
  {
      if(extent < 0)
          extent = this.extent;
      if(max < 0)
          max = this.maximum;
      if(i < 0)
          i = this.value;
      // Integer.MIN_VALUE is the one negative scroll increment stored as given instead of meaning
      // keep.
      if(_scroll < 0 && _scroll != Integer.MIN_VALUE)
          _scroll = this.scrollIncrement;
      if(min < 0)
          min = this.minimum;
      if(unitIncrement < 0) unitIncrement = this.unitIncrement;
      if(adj < 0) adj = this.adjustment;
      // Extent is capped at the maximum, and a value beyond the maximum raises the maximum.
      // Example: value 120 with maximum 100 stores maximum 120.
      if(extent > max)
          extent = max;
      if(i > max)
          max = i;
      // A true flag fires listeners even when no field changed.
      if(i != this.value || min != this.minimum || extent != this.extent
              || max != this.maximum || _scroll != this.scrollIncrement || unitIncrement != this.unitIncrement || adj != this.adjustment || flag)
      {
          this.value = i;
          this.unitIncrement = unitIncrement;
          this.minimum = min;
          this.extent = extent;
          this.maximum = max;
          this.scrollIncrement = _scroll;
          this.adjustment = adj;
          fireStateChanged();
      }
  }

  protected void setRange(int i, int min, int extent, int max, int _scroll, boolean flag)
  {
      // Passing -1 keeps the unit increment and adjustment as they are.
      updateValues(i, -1, -1, min, extent, max, _scroll, flag);
  }

  protected void addChangeListener(ChangeListener changelistener)
  {
      listenerList.add(ChangeListener.class, changelistener);
  }

  protected void removeChangeListener(ChangeListener changelistener)
  {
      listenerList.remove(ChangeListener.class, changelistener);
  }

  protected void fireStateChanged()
  {
      Object[] aobj = listenerList.getListenerList();
      // Listeners are called last-added first and share one lazily created ChangeEvent.
      for(int i = aobj.length - 2; i >= 0; i -= 2)
      {
          if(aobj[i] == ChangeListener.class)
          {
              if(changeEvent == null)
                  changeEvent = new ChangeEvent(this);
              ((ChangeListener)aobj[i + 1]).stateChanged(changeEvent);
          }
      }

  }


  public void dispose()
  {
      changeEvent = null;
      // Removes every ChangeListener by walking a snapshot of the listener array, so removal does
      // not disturb the loop.
      Object[] aobj = listenerList.getListenerList();
      for(int i = aobj.length - 2; i >= 0; i -= 2)
      {
          if(aobj[i] == ChangeListener.class)
          {
              listenerList.remove(ChangeListener.class, (ChangeListener)aobj[i + 1]);
          }
      }
    aobj = null;
  }
}
