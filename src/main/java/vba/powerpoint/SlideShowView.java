/*
 * Exposes a slide show view to macro code as a wrapper around a SlideShowEngine that is supplied
 * at construction and never replaced. Each public member forwards through the inherited invoke to
 * a matching ...Impl method, which writes a log line and then does its work. Navigation, the
 * current position, the current slide and the pointer tool reach the engine, converting between
 * 1-based macro positions and the engine's 0-based slide indexes. The remaining members only log,
 * and return a fixed zero, false, empty string or null where they return anything. Slides returned
 * here are fresh wrappers and are not taken from the cache kept by Slides.
 */
package vba.powerpoint;

import app.script.slide.ChangeListener2;
import tools.office.presentation.SlideShowEngine;

import vba.office.OfficeBaseImpl;

public class SlideShowView extends OfficeBaseImpl
{

  private static final short clsid=(short)0x104C;

  /**
   * Engine behind all navigation. It is not null-checked, so the members that use it throw
   * NullPointerException if the constructor was given null.
   */
  private SlideShowEngine mSlideShow;

  public SlideShowView(Object application,Object parent, SlideShowEngine mSlideShow)
  {
    super(application,parent);

    this.mSlideShow = mSlideShow;

  }

  /*
   * 获取 最初快捷键启用模式
   */

  public int getAcceleratorsEnabled()
  {
    // The method name string and the null type array must match getAcceleratorsEnabledImpl's name
    // and empty parameter list. The result is cast to Integer and unboxed, so the Impl must keep
    // returning an int. The getters below follow the same pattern.
    return ((Integer)invoke(this,"getAcceleratorsEnabledImpl",null,null)).intValue();
  }

  public int getAcceleratorsEnabledImpl()
  {
    writeLog("SlideShowView::getAcceleratorsEnabled");

    return 0;
  }

  /*
   * 设置 最初快捷键启用模式
   */

  public void setAcceleratorsEnabled(int EnableAccelerators)
  {
    // The argument is boxed into the argument array and described by Integer.TYPE, so invoke is
    // given the Impl's primitive int signature. The setters below do the same with their own
    // types.
    invoke(this,"setAcceleratorsEnabledImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(EnableAccelerators)});
  }

  public void setAcceleratorsEnabledImpl(int EnableAccelerators)
  {
    writeLog("SlideShowView::setAcceleratorsEnabled("+EnableAccelerators+")");
  }

  /*
   * 获取 幻灯片放映已开始时推进幻灯片的模式
   */

  public int getAdvanceMode()
  {
    return ((Integer)invoke(this,"getAdvanceModeImpl",null,null)).intValue();
  }

  public int getAdvanceModeImpl()
  {
    writeLog("SlideShowView::getAdvanceMode");

    return 0;
  }

  public int getCurrentShowPosition()
  {
    return ((Integer)invoke(this,"getCurrentShowPositionImpl",null,null)).intValue();
  }

  public int getCurrentShowPositionImpl()
  {
    writeLog("SlideShowView::getCurrentShowPosition");

    // The engine counts slides from 0 while the macro position counts from 1, so engine index 0 is
    // reported as position 1 and index 4 as position 5.
    return mSlideShow.getCurrentSlideIndex()+1;
  }

  public int getIsNamedShow()
  {
    return ((Integer)invoke(this,"getIsNamedShowImpl",null,null)).intValue();
  }

  public int getIsNamedShowImpl()
  {
    writeLog("SlideShowView::getIsNamedShow");

    return 0;
  }

  public Slide getLastSlideViewed()
  {
    return (Slide)invoke(this,"getLastSlideViewedImpl",null,null);
  }

  public Slide getLastSlideViewedImpl()
  {
    writeLog("SlideShowView::getLastSlideViewed");

    // No slide history is kept, so callers receive null.
    return null;
  }

  public float getMediaControlsHeight()
  {
    return ((Float)invoke(this,"getMediaControlsHeightImpl",null,null)).floatValue();
  }

  public float getMediaControlsHeightImpl()
  {
    writeLog("SlideShowView::getMediaControlsHeight");

    return 0;
  }

  public float getMediaControlsLeft()
  {
    return ((Float)invoke(this,"getMediaControlsLeftImpl",null,null)).floatValue();
  }

  public float getMediaControlsLeftImpl()
  {
    writeLog("SlideShowView::getMediaControlsLeft");

    return 0;
  }

  public float getMediaControlsTop()
  {
    return ((Float)invoke(this,"getMediaControlsTopImpl",null,null)).floatValue();
  }

  public float getMediaControlsTopImpl()
  {
    writeLog("SlideShowView::getMediaControlsTop");

    return 0;
  }

  public int getMediaControlsVisible()
  {
    return ((Integer)invoke(this,"getMediaControlsVisibleImpl",null,null)).intValue();
  }

  public int getMediaControlsVisibleImpl()
  {
    writeLog("SlideShowView::getMediaControlsVisible");

    return 0;
  }

  public float getMediaControlsWidth()
  {
    return ((Float)invoke(this,"getMediaControlsWidthImpl",null,null)).floatValue();
  }

  public float getMediaControlsWidthImpl()
  {
    writeLog("SlideShowView::getMediaControlsWidth");

    return 0;
  }

  public ColorFormat getPointerColor()
  {
    return (ColorFormat)invoke(this,"getPointerColorImpl",null,null);
  }

  public ColorFormat getPointerColorImpl()
  {
    writeLog("SlideShowView::getPointerColor");

    return null;
  }

  public int getPointerType()
  {
    return ((Integer)invoke(this,"getPointerTypeImpl",null,null)).intValue();
  }

  public int getPointerTypeImpl()
  {
    writeLog("SlideShowView::getPointerType");

    return 0;

  }

  public void setPointerType(int pointerType)
  {
    invoke(this,"setPointerTypeImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(pointerType)});
  }

  public void setPointerTypeImpl(int pointerType)
  {
    // The requested type is logged before translation, so the log shows the macro value rather
    // than the engine code.
    writeLog("SlideShowView::setPointerType("+pointerType+")");

    // 将VBA指针类型转换为放映指针模式
    int pType = 0;

    // Translates the macro pointer type into the engine's tool code: 0 and 1 both give 7, 2 gives
    // 4, 3 gives 1 and 5 gives 6. Any other value, 4 included, matches no case, so pType stays 0
    // and setTool(0) is still called. For example, setPointerType(2) ends in setTool(4).
    switch (pointerType)
    {
      case 0:
       pType = 7;
       break;
      case 1:
       pType = 7;
       break;
      case 2:
       pType = 4;
       break;
      case 3:
       pType = 1;
       break;
      case 5:
       pType = 6;
       break;

    }
    //设置模式
    mSlideShow.setTool(pType);
  }

  public float getPresentationElapsedTime()
  {
    return ((Float)invoke(this,"getPresentationElapsedTimeImpl",null,null)).floatValue();
  }

  public float getPresentationElapsedTimeImpl()
  {
    writeLog("SlideShowView::getPresentationElapsedTime");

    return 0;
  }

  public Slide getSlide()
  {
    return (Slide)invoke(this,"getSlideImpl",null,null);
  }

  public Slide getSlideImpl()
  {
    writeLog("SlideShowView::getSlide");

    // Each call wraps the engine's current document in a new Slide whose parent is this view, so
    // two calls return distinct objects for the same slide.
    ChangeListener2 slide = mSlideShow.getCurrentDocument();

    // With no current document there is nothing to wrap, and null is returned.
    if(slide != null)
      return new Slide(getApplication(),this,slide);
    else
      return null;
  }

  public float getSlideElapsedTime()
  {
    return ((Float)invoke(this,"getSlideElapsedTimeImpl",null,null)).floatValue();
  }

  public float getSlideElapsedTimeImpl()
  {
    writeLog("SlideShowView::getSlideElapsedTime");

    return 0;
  }

  public void setSlideElapsedTime(float seconds)
  {
    invoke(this,"setSlideElapsedTimeImpl",new Class[]{Float.TYPE},new Object[]{new Float(seconds)});
  }

  public void setSlideElapsedTimeImpl(float seconds)
  {
    writeLog("SlideShowView::setSlideElapsedTime("+seconds+")");
  }

  public String getSlideShowName()
  {
    return (String)invoke(this,"getSlideShowNameImpl",null,null);
  }

  public String getSlideShowNameImpl()
  {
    writeLog("SlideShowView::getSlideShowName");

    return "";
  }

  public int getState()
  {
    return ((Integer)invoke(this,"getStateImpl",null,null)).intValue();
  }

  public int getStateImpl()
  {
    writeLog("SlideShowView::getState");

    // Show state is neither read from nor written to the engine; setState only logs.
    return 0;
  }

  public void setState(int slideshowState)
  {
    invoke(this,"setStateImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(slideshowState)});
  }

  public void setStateImpl(int slideshowState)
  {
    writeLog("SlideShowView::setState("+slideshowState+")");
  }

  public int getZoom()
  {
   return ((Integer)invoke(this,"getZoomImpl",null,null)).intValue();
  }

  public int getZoomImpl()
  {
    writeLog("SlideShowView::getZoom");

    return 0;
  }

  public void drawLine(float beginX,float beginY, float endX, float endY)
  {
    invoke(this,"drawLineImpl",new Class[]{Float.TYPE,Float.TYPE,Float.TYPE,Float.TYPE},
      new Object[]{new Float(beginX),new Float(beginY),new Float(endX),new Float(endY)});
  }

  public void drawLineImpl(float beginX,float beginY, float endX, float endY)
  {
    // The coordinates are only logged; nothing is drawn.
    writeLog("SlideShowView::drawLine("+beginX+","+beginY+","+endX+","+endY+")");
  }

  public void endNamedShow()
  {
    invoke(this,"endNamedShowImpl",null,null);
  }

  public void endNamedShowImpl()
  {
    writeLog("SlideShowView::endNamedShow");
  }

  public void eraseDrawing()
  {
    invoke(this,"eraseDrawingImpl",null,null);
  }

  public void eraseDrawingImpl()
  {
    writeLog("SlideShowView::eraseDrawing");
  }

  public void exit()
  {
    invoke(this,"exitImpl",null,null);
  }

  public void exitImpl()
  {
    writeLog("SlideShowView::exit");

    // Ends the show in the engine; later navigation calls still go to the same engine object.
    mSlideShow.endShow();
  }

  public void first()
  {
    invoke(this,"firstImpl",null,null);
  }

  public void firstImpl()
  {
    writeLog("SlideShowView::first");

    // Index 0 is the first slide in the engine's 0-based numbering.
    mSlideShow.gotoSlide(0);
  }

  public boolean firstAnimationIsAutomatic()
  {
    return ((Boolean)invoke(this,"firstAnimationIsAutomaticImpl",null,null)).booleanValue();
  }

  public boolean firstAnimationIsAutomaticImpl()
  {
    writeLog("SlideShowView::firstAnimationIsAutomatic");

    return false;
  }

  public int getClickCount()
  {
    return ((Integer)invoke(this,"getClickCountImpl",null,null)).intValue();
  }

  public int getClickCountImpl()
  {
    writeLog("SlideShowView::getClickCount");

    return 0;
  }

  public int getClickIndex()
  {
    return ((Integer)invoke(this,"getClickIndexImpl",null,null)).intValue();
  }

  public int getClickIndexImpl()
  {
    writeLog("SlideShowView::getClickIndex");

    return 0;
  }

  public void gotoClick(int index)
  {
    invoke(this,"gotoClickImpl",new Class[]{Integer.TYPE},new Object[]{new Integer(index)});
  }

  public void gotoClickImpl(int index)
  {
    writeLog("SlideShowView::gotoClick("+index+")");

    // The requested click index is only logged. The engine is advanced by one step, the same call
    // that next() makes.
    mSlideShow.advance();
  }

  public void gotoNamedShow(String slideShowName)
  {
    invoke(this,"gotoNamedShowImpl",new Class[]{String.class},new Object[]{slideShowName});
  }

  public void gotoNamedShowImpl(String slideShowName)
  {
    writeLog("SlideShowView::gotoNamedShow("+slideShowName+")");
  }

  public void gotoSlide(int index,int resetSlide)
  {
    invoke(this,"gotoSlideImpl",new Class[]{Integer.TYPE,Integer.TYPE},new Object[]{new Integer(index),new Integer(resetSlide)});
  }

  public void gotoSlideImpl(int index,int resetSlide)
  {
    writeLog("SlideShowView::gotoSlide("+index+","+resetSlide+")");

    // Positions of 0 and below are ignored. A 1-based position is shifted down by one, so
    // gotoSlide(3, r) asks the engine for index 2. resetSlide is only logged.
    if(index > 0)
      mSlideShow.gotoSlide(index - 1);
  }

  public void installTracker(MouseTracker tracker,int trackerId)
  {
    invoke(this,"installTrackerImpl",new Class[]{MouseTracker.class,Integer.TYPE},new Object[]{tracker,new Integer(trackerId)});
  }

  public void installTrackerImpl(MouseTracker tracker,int trackerId)
  {
    writeLog("SlideShowView::installTracker("+tracker+","+trackerId+")");
  }

  public void last()
  {
    invoke(this,"lastImpl",null,null);
  }

  public void lastImpl()
  {
    writeLog("SlideShowView::last");

    // The last slide is found from the length of the engine's slide index array: with 6 entries
    // the engine goes to index 5. When the engine returns null, nothing moves.
    int[] map = mSlideShow.getSlideIndexes();

    if(map != null)
      mSlideShow.gotoSlide(map.length-1);
  }

  public void next()
  {
    invoke(this,"nextImpl",null,null);
  }

  public void nextImpl()
  {
    writeLog("SlideShowView::next");

    mSlideShow.advance();
  }

  public Player player(Object trackerId)
  {
    return (Player)invoke(this,"playerImpl",new Class[]{Object.class},new Object[]{trackerId});
  }

  public Player playerImpl(Object trackerId)
  {
    writeLog("SlideShowView::player("+trackerId+")");

    // No player is looked up for the tracker id; null is returned whatever id is passed.
    return null;
  }

  public void previous()
  {
    invoke(this,"previousImpl",null,null);
  }

  public void previousImpl()
  {
    writeLog("SlideShowView::previous");

    // Steps back through the engine, the counterpart of advance in nextImpl.
    mSlideShow.retreat();
  }

  public void resetSlideTime()
  {
    invoke(this,"resetSlideTimeImpl",null,null);
  }

  public void resetSlideTimeImpl()
  {
    writeLog("SlideShowView::resetSlideTime");
  }
}
