package vba.powerpoint;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing wrapper over the fill of a shape; it is built over the shape.
 */
public class FillFormat extends OfficeBaseImpl
{

  private static final short clsid=4045;

  private ShapeObject mShape;

  public FillFormat(Object application,Object parent,ShapeObject shape)
  {
    super(application,parent);

    this.mShape = shape;
  }
}
