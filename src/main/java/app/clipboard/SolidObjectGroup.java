/*
 * Holds an array of solid objects, an index that starts at -1 and a shape model, each behind a
 * plain getter and setter. Its Handler2 methods ignore events, report every id as disabled, return
 * null and give an event count of 4.
 */
package app.clipboard;

import emo.interfaces.graphics.ISolidObject;

import app.dispatch.Handler2;
import app.ui.shape.ShapeElement;

public class SolidObjectGroup implements Handler2 {
   @Override
   public void fireEvent(int id, Object... args) {
   }

   @Override
   public boolean isEventEnabled(int id) {
      return false;
   }

   @Override
   public Object callEvent(int id, Object... args) {
      return null;
   }

   @Override
   public int getEventCount() {
      return 4;
   }

   public int getIndex() {
      return this.index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setSolidObjects(ISolidObject[] solidObjects) {
      this.solidObjects = solidObjects;
   }

   public ISolidObject[] getSolidObjects() {
      return this.solidObjects;
   }

   public void setModel(ShapeElement model) {
      this.model = model;
   }

   public ShapeElement getModel() {
      return this.model;
   }

   private ISolidObject[] solidObjects;
   private int index = -1;
   /**
    * The transient modifier leaves the model out of default Java serialization.
    */
   private transient ShapeElement model;
}
