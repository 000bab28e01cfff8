package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing collection of the custom slide shows of a presentation, reached through the
 * presentation's slide show settings.
 */
public class NamedSlideShows extends OfficeBaseImpl
{

  private static final short clsid=4100;

  public NamedSlideShows(Object application,Object parent)
  {
    super(application,parent);
  }
}
