package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing wrapper over one color of a color scheme.
 */
public class RGBColor extends OfficeBaseImpl
{

  private static final short clsid=4140;

  public RGBColor(Object application,Object parent)
  {
    super(application,parent);
  }
}
