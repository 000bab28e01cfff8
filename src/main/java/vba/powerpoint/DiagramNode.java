package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * One node of a diagram, as a shape that belongs to a diagram shows it to macros.
 */
public class DiagramNode extends OfficeBaseImpl
{

  private static final short clsid=4050;

  public DiagramNode(Object application,Object parent)
  {
    super(application,parent);
  }
}
