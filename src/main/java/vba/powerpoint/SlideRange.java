/*
 * Exposes a chain of slides to macros: each public method passes through invoke to its Impl twin,
 * which logs the call and then works on the wrapped chain.
 */
package vba.powerpoint;

import app.script.slide.ChangeListener2;
import app.script.slide.LineChain;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * A set of slides of one presentation, as the macro object model exposes it; its items are
 * counted from 1 and are slides of the same presentation.
 */
public class SlideRange extends OfficeBaseImpl
{
  private final LineChain mSlideRange;

  public SlideRange(Object application, Presentation parent, LineChain slides)
  {
    super(application, parent);

    this.mSlideRange = slides;
  }

  public int getCount()
  {
    // invoke hands back the Impl result as an Object, so the count comes back boxed and is unboxed
    // here.
    return ((Integer)invoke(this,"getCountImpl",null,null)).intValue();
  }

  public int getCountImpl()
  {
    writeLog("SlideRange::getCount");

    return mSlideRange.getCount();
  }

  public Slide item(int index)
  {
    return (Slide)invoke(this,"itemImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(index)});
  }

  public Slide itemImpl(int index)
  {
    writeLog("SlideRange::item("+index+")");

    ChangeListener2[] slides = mSlideRange.getItems();

    // Indexes run from 1 to the item count: with 3 slides, index 3 reads slides[2], while 0 or 4
    // throw, as does a chain with no item array.
    if(slides == null || index < 1 || index > slides.length)
      throw new MacroRunException("参数越界: "+index);

    // Each call builds a new Slide wrapper whose parent is this range's presentation, not the
    // range.
    return new Slide(getApplication(),getParent(),slides[index-1]);
  }

  public void copy()
  {
    invoke(this,"copyImpl",null,null);
  }

  public void copyImpl()
  {
    writeLog("SlideRange::copy");

    mSlideRange.copy();
  }

  public void cut()
  {
    invoke(this,"cutImpl",null,null);
  }

  public void cutImpl()
  {
    writeLog("SlideRange::cut");

    mSlideRange.cut();
  }

  public void delete()
  {
    invoke(this,"deleteImpl",null,null);
  }

  public void deleteImpl()
  {
    writeLog("SlideRange::delete");

    mSlideRange.delete();
  }

  public void select()
  {
    invoke(this,"selectImpl",null,null);
  }

  public void selectImpl()
  {
    writeLog("SlideRange::select");

    mSlideRange.select();
  }
}
