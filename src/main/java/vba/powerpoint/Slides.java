/*
 * Exposes the slides of a presentation to macro code over a SlideCollection. Public members other
 * than range go through the inherited invoke to their ...Impl methods, which log, call the
 * collection and turn 1-based macro positions into 0-based ones. Each Slide returned comes from
 * createSlide, which keeps one wrapper per page object, so repeated lookups of a page return the
 * same Slide. The parent must be a Presentation, because getParent() is cast to it.
 */
package vba.powerpoint;

import app.script.slide.ChangeListener2;
import tools.office.presentation.SlideCollection;

import java.util.HashMap;
import java.util.Vector;

import vba.office.COMAPIUtil;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Slides extends OfficeBaseImpl
{

  private static final short clsid=(short)0x1049;

  private SlideCollection mSlides;

  /**
   * Maps page objects to their Slide wrappers. It is filled by createSlide and never cleared here.
   */
  private HashMap slideMap = new HashMap();

  public Slides(Object application, Presentation presentation, SlideCollection mSlides)
{
    super(application,presentation);

    this.mSlides = mSlides;
  }

  public int getCount()
  {
    return ((Integer)invoke(this,"getCountImpl",null,null)).intValue();
  }

  public int getCountImpl()
  {
    writeLog("Slides::getCount");

    return this.mSlides.getPageCount();
  }

  public Slide add(int index, int layout)
  {
    return (Slide)invoke(this,"addImpl",new Class[]{Integer.TYPE,Integer.TYPE},new Object[]{new Integer(index),new Integer(layout)});
  }

  public Slide addImpl(int index, int layout)
  {
    writeLog("Slides::add("+index+","+layout+")");

    Slide resSlide = null;

    // An index of -1 appends at the end. A position from 1 to the current count inserts at
    // position-1, so add(2, L) calls insertPageAt(1). Any other position creates nothing and
    // returns null, and no layout is applied.
    if(index == -1)
    {
      resSlide = this.createSlide(this.mSlides.appendPage());
    }
    else if(index >= 1 && index <= getCount())
    {
      resSlide = this.createSlide(this.mSlides.insertPageAt(index-1));
    }

    if(resSlide != null)
      resSlide.setLayout(layout);

    return resSlide;
  }

  public Slide addSlide(int index, CustomLayout customLayout)
  {
    return (Slide)invoke(this,"addSlideImpl",new Class[]{Integer.TYPE,CustomLayout.class},new Object[]{new Integer(index),customLayout});
  }

  public Slide addSlideImpl(int index, CustomLayout customLayout)
  {
    writeLog("Slides::addSlide("+index+","+customLayout+")");

    Slide resSlide = null;

    // Uses the same placement rules as addImpl; the custom layout is only logged and is not
    // applied to the new slide.
    if(index == -1)
    {
      resSlide = this.createSlide(this.mSlides.appendPage());
    }
    else if(index >= 1 && index <= getCount())
    {
      resSlide = this.createSlide(this.mSlides.insertPageAt(index-1));
    }

    return resSlide;
  }

  public Slide findBySlideID(int slideID)
  {
    return (Slide)invoke(this,"findBySlideIDImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(slideID)});
  }

  public Slide findBySlideIDImpl(int slideID)
  {
    writeLog("Slides::findBySlideID("+slideID+")");

    /**
     * @todo 确定SLIDEID与位置的对应关系
     */
    Slide resSlide = null;

    // The id is offset by 0x100 before lookup, so id 0x103 searches for 3. Results of 0 or below
    // skip the lookup and return null.
    int index = slideID - 0x100;

    if(index > 0)
      resSlide = this.createSlide(this.mSlides.findSlideById(index));

    return resSlide;
  }

  public int insertFromFile(String fileName, int index, int newSlideStart, int newSlideEnd)
  {
    return ((Integer)invoke(this,"insertFromFileImpl",new Class[]{String.class,Integer.TYPE,Integer.TYPE,Integer.TYPE},
      new Object[]{fileName,new Integer(index),new Integer(newSlideStart),new Integer(newSlideEnd)})).intValue();
  }

  public int insertFromFileImpl(String fileName, int index, int newSlideStart, int newSlideEnd)
  {
    writeLog("Slides::insertFromFile("+fileName+","+index+","+newSlideStart+","+newSlideEnd+")");

    return this.mSlides.insertFileRange(fileName, index, newSlideStart, newSlideEnd);
  }

  public Slide item(Object index)
  {
    return (Slide)invoke(this,"itemImpl",new Class[]{Object.class},new Object[]{index});
  }

  public Slide itemImpl(Object index)
  {
    writeLog("Slides::item("+index+")");

    Slide resSlide = null;

    // An Integer is a 1-based position that must lie between 1 and the current count, or a
    // MacroRunException is raised. A String is a slide name, and a name that is not found returns
    // null. Any other type, null included, returns null.
    if(index instanceof Integer)
    {
      int i = ((Integer)index).intValue();

      if(i < 1 || i > getCount())
      {
        throw new MacroRunException("参数越界: "+index);
      }


      ChangeListener2 slide = this.mSlides.getPageAt(i-1);

      if(slide == null)
        return null;

      resSlide = this.createSlide(slide);
    }
    else if (index instanceof String)
    {
      ChangeListener2 slide = this.mSlides.findPageByName((String)index);

      if(slide == null)
        return null;

      resSlide = this.createSlide(slide);

    }

    return resSlide;
  }

  public SlideRange paste(Object index)
  {
    return (SlideRange)invoke(this,"pasteImpl",new Class[]{Object.class},new Object[]{index});
  }

  public SlideRange pasteImpl(Object index)
  {
    writeLog("Slides::paste("+index+")");

    return null;
  }

  public SlideRange range(Object rangeIndex)
  {
    // Unlike the other members, range calls its Impl directly rather than through invoke.
    return (SlideRange)rangeImpl(rangeIndex);
  }

  public SlideRange rangeImpl(Object rangeIndex)
  {
    writeLog("Slides::range("+rangeIndex+")");

    SlideRange sRange = null;
    ChangeListener2[] slidesArray = null;

    if(rangeIndex == null)
    {
      slidesArray = this.mSlides.getAllSlides();
      sRange = new SlideRange(this.getApplication(),(Presentation)this.getParent(), this.mSlides.createPageSet(slidesArray));

      return sRange;
    }

    Vector slideRef = null;

    int count = getCount();

    // A single position is shifted to 0-based and checked against the count. A failed check
    // returns null, and a page lookup that yields null leaves slidesArray unset, so the result is
    // null as well.
    if(rangeIndex instanceof Integer)
    {
      int index = ((Integer)rangeIndex).intValue()-1;

      if(index >= 0 && index <= count)
      {
        ChangeListener2 slide = this.mSlides.getPageAt(index);
        if(slide != null)
          slidesArray  = new ChangeListener2[]{slide};
      }
      else
        return null;

    }
    else if(rangeIndex instanceof String)
    {
      ChangeListener2 slide = this.mSlides.findPageByName((String)rangeIndex);
      if(slide != null)
        slidesArray  = new ChangeListener2[]{slide};
   }
   else if(rangeIndex instanceof Integer[])
   {
      Integer[] indexs = (Integer[])rangeIndex;

      int index;

      // For a position array, one entry that fails the bounds check makes the whole call return
      // null. Entries whose page lookup yields null are skipped, and duplicates are kept in order.
      slideRef = new Vector();

      for(int i=0;i<indexs.length;i++)
      {
        index = indexs[i].intValue()-1;

        if(index >= 0 && index <= count)
        {
         ChangeListener2 slide = this.mSlides.getPageAt(index);

         if(slide != null)
           slideRef.add(slide);
        }
        else
          return null;

      }
      slidesArray  = (ChangeListener2[])slideRef.toArray(new ChangeListener2[slideRef.size()]);
   }
   else if(rangeIndex instanceof String[])
   {
      String[] names = (String[])rangeIndex;

      slideRef = new Vector();

      // Names that match no slide are skipped without error, so a list of only unknown names
      // yields a range over an empty array, whereas a single unknown name returns null.
      for(int i=0;i<names.length;i++)
      {
        ChangeListener2 slide = this.mSlides.findPageByName(names[i]);
        if(slide != null)
          slideRef.add(slide);
      }
      slidesArray = (ChangeListener2[])slideRef.toArray(new ChangeListener2[slideRef.size()]);
   }

    if(slidesArray != null)
      sRange = new SlideRange(this.getApplication(),(Presentation)this.getParent(), this.mSlides.createPageSet(slidesArray));

    return sRange;
  }


  public Slide getActiveSlide()
  {
    return (Slide)invoke(this,"getActiveSlideImpl",null,null);
  }

  public Slide getActiveSlideImpl()
  {
    writeLog("Slides::getActiveSlide");

    ChangeListener2 slide = this.mSlides.getCurrentPage();

    if(slide == null)
      return null;
    else
      return this.createSlide(slide);

  }

  /**
   * Because the method is synchronized, two threads asking for the same page cannot both miss the
   * cache and create two wrappers.
   */
  protected synchronized Slide createSlide(ChangeListener2 slide)
  {
       if(slide == null)
      return null;

    Slide tmpSlide = (Slide)this.slideMap.get(slide);

   // A cached wrapper is returned as is, so a native handle is created at most once per page.
   if(tmpSlide != null)
      return tmpSlide;

    Application mApp = (Application)this.getApplication();
    Presentation mPres = (Presentation)this.getParent();
    Slide resSlide = null;

   resSlide = new Slide(this.getApplication(),(Presentation)this.getParent(),slide);

   // When the COM API is enabled, the new slide receives a native handle built from the
   // presentation's handle before it is cached.
   if(mApp.getMainControl().getEnvironment().isComApiEnabled())
   {
     resSlide.setNativeHandle(COMAPIUtil.createHandle(mApp.getMainControl(),2,
       3,mPres.getNativeHandle(),mApp.getGlobalInfo(),resSlide));
   }

   this.slideMap.put(slide,resSlide);

    return resSlide;
  }
}
