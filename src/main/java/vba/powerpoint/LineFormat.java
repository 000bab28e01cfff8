package vba.powerpoint;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing wrapper over the line of a shape; it is built over the shape.
 */
public class LineFormat extends OfficeBaseImpl
{

  private static final short clsid=4110;

  private ShapeObject mShape;

  public LineFormat(Object application,Object parent,ShapeObject shape)
  {
    super(application,parent);

    this.mShape = shape;
  }
}
