/*
 * Shape object whose eight attribute-row getters all return the same fixed row, 67108873. Solid,
 * fill, line, shadow, reflection, 3-D, text and shine attributes therefore all resolve to one row.
 * The constructor passes its arguments unchanged to ShapeObject.
 */
package app.office.ooxml;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;

import app.shape.ShapeObject;

public class StyleAttrShape extends ShapeObject {
   private static final long serialVersionUID = 1L;

   public StyleAttrShape(DoorData doorData, int first, int second, int[] values, IShapeMediator mediator) {
      super(doorData, first, second, values, mediator);
   }

   @Override
   public int getSolidAttRow() {
      return 67108873;
   }

   @Override
   public int getFillAttRow() {
      return 67108873;
   }

   @Override
   public int getLineAttRow() {
      return 67108873;
   }

   @Override
   public int getShadowAttRow() {
      return 67108873;
   }

   @Override
   public int getReflectAttRow() {
      return 67108873;
   }

   @Override
   public int getThreeDAttRow() {
      return 67108873;
   }

   @Override
   public int getTextAttRow() {
      return 67108873;
   }

   @Override
   public int getShineAttRow() {
      return 67108873;
   }
}
