/*
 * Presents a slide show window to macro code on top of a ShowWindowCore, with each public member
 * going through the inherited invoke to its ...Impl method, which logs and then acts. The window
 * stores position and size in pixels and exposes them in points. Getters convert with pixelToPoint
 * and truncate to a whole number, and setters convert back with pointToPixel before handing the
 * value to the window. The view is built lazily from the window's current engine and kept for
 * later calls.
 */
package vba.powerpoint;

import tools.office.presentation.ShowWindowCore;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class SlideShowWindow extends OfficeBaseImpl
{

  private static final short clsid=(short)0x104D;

  private ShowWindowCore mSlideShowWindow;

  /**
   * Created on the first getView call and reused afterwards; it is null until then.
   */
  private SlideShowView slideShowView;

  public SlideShowWindow(Object application,Object parent,ShowWindowCore mSlideShowWindow)
  {
    super(application,parent);

    this.mSlideShowWindow = mSlideShowWindow;
  }

  public int getActive()
  {
    return ((Integer)invoke(this,"getActiveImpl",null,null)).intValue();
  }

  public int getActiveImpl()
  {
    writeLog("SlideShowWindow::getActive");

    // Activity is judged by visibility alone: a visible window reports 1 and a hidden one reports
    // 0.
    return this.mSlideShowWindow.isVisible()?1:0;
  }

  public float getHeight()
  {
    return ((Float)invoke(this,"getHeightImpl",null,null)).floatValue();
  }

  public float getHeightImpl()
  {
    writeLog("SlideShowWindow::getHeight");

    // The point value is cast to int before being widened back to float, so any fraction is
    // dropped: a pixelToPoint result of 75.6 is returned as 75.0. Left, top and width do the same.
    return (int)Utilities.pixelToPoint(this.mSlideShowWindow.getHeight());

  }


  public void setHeight(float height)
  {
    invoke(this,"setHeightImpl",new Class[]{Float.TYPE},new Object[]{new Float(height)});
  }

  public void setHeightImpl(float height)
  {
    writeLog("SlideShowWindow::setHeight("+height+")");

    // The point value is converted to whole pixels before it reaches the window; any rounding is
    // done by pointToPixel.
    int h = Utilities.pointToPixel(height);
    this.mSlideShowWindow.setHeight(h);
  }

  public int getIsFullScreen()
  {
    return ((Integer)invoke(this,"getIsFullScreenImpl",null,null)).intValue();
  }

  public int getIsFullScreenImpl()
  {
    writeLog("SlideShowWindow::getIsFullScreen");

    // Full screen is reported as -1, the VBA value for True, and 0 otherwise, unlike getActive,
    // which reports 1.
    return this.mSlideShowWindow.isFullScreen()?-1:0;
  }

  public float getLeft()
  {
    return ((Float)invoke(this,"getLeftImpl",null,null)).floatValue();
  }

  public float getLeftImpl()
  {
    writeLog("SlideShowWindow::getLeft");

    return (int)Utilities.pixelToPoint(this.mSlideShowWindow.getX());

  }

  public void setLeft(float position)
  {
    invoke(this,"setLeftImpl",new Class[]{Float.TYPE},new Object[]{new Float(position)});
  }

  public void setLeftImpl(float position)
  {
    writeLog("SlideShowWindow::setLeft("+position+")");

    int l = Utilities.pointToPixel(position);
    this.mSlideShowWindow.setX(l);
  }

  public Presentation getPresentation()
  {
    return (Presentation)invoke(this,"getPresentationImpl",null,null);
  }

  public Presentation getPresentationImpl()
  {
    writeLog("SlideShowWindow::getPresentation");

    this.mSlideShowWindow.getDocument();

    return null;
  }

  public SlideNavigation getSlideNavigation()
  {
    return (SlideNavigation)invoke(this,"getSlideNavigationImpl",null,null);
  }

  public SlideNavigation getSlideNavigationImpl()
  {
    writeLog("SlideShowWindow::getSlideNavigation");

    return null;
  }

  public float getTop()
  {
    return ((Float)invoke(this,"getTopImpl",null,null)).floatValue();
  }

  public float getTopImpl()
  {
    writeLog("SlideShowWindow::getTop");

    return (int)Utilities.pixelToPoint(this.mSlideShowWindow.getY());
  }

  public void setTop(float position)
  {
    invoke(this,"setTopImpl",new Class[]{Float.TYPE},new Object[]{new Float(position)});
  }

  public void setTopImpl(float position)
  {
    writeLog("SlideShowWindow::setTop("+position+")");

    int t = Utilities.pointToPixel(position);
    this.mSlideShowWindow.setY(t);
  }

  public SlideShowView getView()
  {
    return (SlideShowView)invoke(this,"getViewImpl",null,null);
  }

  public SlideShowView getViewImpl()
  {
    writeLog("SlideShowWindow::getView");

    // The view is bound to the engine that getCurrentWindow returns on the first call. Later calls
    // return that same view even if the window's current engine changes.
    if(slideShowView == null)
      slideShowView = new SlideShowView(this.getApplication(),this,this.mSlideShowWindow.getCurrentWindow());

    return slideShowView;
  }

  public float getWidth()
  {
    return ((Float)invoke(this,"getWidthImpl",null,null)).floatValue();
  }

  public float getWidthImpl()
  {
    writeLog("SlideShowWindow::getWidth");

    return (int)Utilities.pixelToPoint(this.mSlideShowWindow.getWidth());
  }

  public void setWidth(float size)
  {
    invoke(this,"setWidthImpl",new Class[]{Float.TYPE},new Object[]{new Float(size)});
  }

  public void setWidthImpl(float size)
  {
    writeLog("SlideShowWindow::setWidth("+size+")");

    int w = Utilities.pointToPixel(size);
    this.mSlideShowWindow.setWidth(w);
  }

  public void activate()
  {
    invoke(this,"activateImpl",null,null);
  }

  public void activateImpl()
  {
    writeLog("SlideShowWindow::activate");

    // Activation only shows the window.
    this.mSlideShowWindow.show();
  }
}
