/*
 * Exposes the collection of slide show windows to macro code, counting them through the
 * collection's shared count and handing out 1-based items as new SlideShowWindow wrappers.
 */
package vba.powerpoint;

import tools.office.presentation.ShowWindowCollection;
import tools.office.presentation.ShowWindowCore;

import vba.office.OfficeBaseImpl;

public class SlideShowWindows extends OfficeBaseImpl
{
  private static final short clsid=(short)0x104E;

  private ShowWindowCollection mSlideShowWindows;

  public SlideShowWindows(Object application, Object parent, ShowWindowCollection mSlideShowWindows)
  {
    super(application, parent);

    this.mSlideShowWindows = mSlideShowWindows;
  }

  public int getCount()
  {
    return ((Integer)invoke(this,"getCountImpl",null,null)).intValue();
  }

  public int getCountImpl()
  {
    writeLog("SlideShowWindows::getCount");

    return mSlideShowWindows.getSharedCount();
  }

  public SlideShowWindow item(int index)
  {
    return (SlideShowWindow)invoke(this,"itemImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(index)});
  }

  public SlideShowWindow itemImpl(int index)
  {
    writeLog("SlideShowWindows::item("+index+")");

    if (mSlideShowWindows != null)
    {
      int count = mSlideShowWindows.getSharedCount();

      writeLog("SlideShowWindows::item("+count+")");

      // Only positions from 1 to the current count are accepted and shifted to 0-based, so item(1)
      // reads window 0. Any other position, an empty collection or a null collection gives null.
      if(count > 0 && index >= 1 && index <= count)
      {
        ShowWindowCore win = mSlideShowWindows.getWindow(index - 1);

        // A new wrapper parented to this collection is built on every call.
        return new SlideShowWindow(getApplication(),this,win);
      }
    }
    return null;
  }

}
