/*
 * Holds the geometry and state flags of one laid-out element as plain fields behind the
 * LayoutProperties interface. Each getter returns exactly what its setter last stored. No setter
 * checks ranges, clamps values or touches another field, so changing size or position never sets
 * the dirty flag on its own. A new instance starts with Java defaults: zero size and position,
 * rotation and alignment 0, and every flag false, so it is not visible until setVisible(true) is
 * called.
 */
package app.bridge;

import app.bridge.LayoutProperties;

public class FieldLayout implements LayoutProperties
   {
      /**
       * Height, width, left and top are floats with no unit fixed by this class; callers choose
       * the unit and must use the same one for all four.
       */
      private float height;
      private float width;
      private float left;
      private float top;
      private int rotation;
      private int alignment;
      /**
       * Only setDirty changes this flag; callers that move or resize the element must set it
       * themselves if anything depends on it.
       */
      private boolean dirty;
      private boolean readOnly;
      private boolean selected;
      private boolean visible;
      private boolean locked;

      @Override
      public boolean isVisible()
      {
         return visible;
      }

      @Override
      public void setVisible(boolean visible)
      {
         this.visible = visible;
      }

      @Override
      public boolean isLocked()
      {
         return locked;
      }

      @Override
      public void setLocked(boolean locked)
      {
         this.locked = locked;
      }

      @Override
      public float getWidth()
      {
         return width;
      }

      @Override
      public void setWidth(float width)
      {
         this.width = width;
      }

      @Override
      public float getHeight()
      {
         return height;
      }

      @Override
      public void setHeight(float height)
      {
         this.height = height;
      }

      @Override
      public boolean isDirty()
      {
         return dirty;
      }

      @Override
      public void setDirty(boolean dirty)
      {
         this.dirty = dirty;
      }

      @Override
      public float getLeft()
      {
         return left;
      }

      @Override
      public void setLeft(float left)
      {
         this.left = left;
      }

      @Override
      public float getTop()
      {
         return top;
      }

      @Override
      public void setTop(float top)
      {
         this.top = top;
      }

      @Override
      public boolean isSelected()
      {
         return selected;
      }

      @Override
      public void setSelected(boolean selected)
      {
         this.selected = selected;
      }

      @Override
      public boolean isReadOnly()
      {
         return readOnly;
      }

      @Override
      public void setReadOnly(boolean readOnly)
      {
         this.readOnly = readOnly;
      }

      /**
       * Rotation and alignment are stored as given, including negative values; any meaning of the
       * integers is left to the code that reads them.
       */
      @Override
      public void setRotation(int rotation)
      {
         this.rotation = rotation;
      }

      @Override
      public int getRotation()
      {
         return rotation;
      }

      @Override
      public void setAlignment(int alignment)
      {
         this.alignment = alignment;
      }

      @Override
      public int getAlignment()
      {
         return alignment;
      }
   }
