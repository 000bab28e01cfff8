package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing wrapper over the selection made in a document window; its parent is that window.
 */
public class Selection extends OfficeBaseImpl
{

  private static final short clsid=4150;

  public Selection(Object application,DocumentWindow window)
  {
    super(application,window);
  }
}
