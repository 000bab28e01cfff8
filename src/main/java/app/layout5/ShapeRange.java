/*
 * Presents an AnimationItemList as a read-only sequence of shapes at one nesting depth. Depth 0
 * reads the list's animation scheme, and greater depths read its trigger-group table. Each item is
 * built by looking up the shape id in the sheet model taken from the source and wrapping it in a
 * ShapeAdapter. The search, sub-sequence and mutation methods return null or do nothing.
 * getSelection wraps a group's leading trigger shape in a ShapeObject.
 */
package app.layout5;

import app.layout5.ShapeSelection;
import app.api.shape.ShapeItem;
import app.api.shape.ShapeSequence;
import app.clipboard.ShapeObject;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class ShapeRange implements ShapeSequence {
   private int depth;   // nesting level: 0 reads the scheme, >0 reads the level table
   private AnimationItemList source;
   private SheetModel shapes;         // shape model taken from the source

   public ShapeRange(AnimationItemList source, int level) {
      this.depth = level;
      this.source = source;

      // With a null source, shapes stays null.
      if (source != null) {
         this.shapes = source.getSheetModel();
      }
   }

   @Override
   public ShapeItem findItemInRange(ShapeSelection selection, int start, int end) {
      return null;
   }

   @Override
   public ShapeItem findItem(ShapeSelection shapeFilter, int flags)
   {
      return null;
   }

   @Override
   public int getCount() {
      // Depth 0 counts the entries in the scheme; any other depth asks the source for its trigger
      // effect count at that depth.
      if (this.depth == 0) {
         return source.getScheme().getCount();
      }
      return source.getTriggerEffectCount(depth);
   }

   @Override
   public ShapeItem getItem(int index) {
      // The scheme path is taken only when a sheet model exists; otherwise control falls through
      // to the trigger-group table even at depth 0.
      if (depth == 0 && this.shapes != null) {
         AnimationScheme scheme = source.getScheme();
         int shapeId = scheme.getObjectId(index);
         ISolidObject shape = this.shapes.getShape(shapeId);
         int nodeIndex = scheme.getNodeIndex(index);
         return new ShapeAdapter(shape, nodeIndex, this.shapes);
      }

      // each row starts with one leading entry before the shape ids
      int[][] data = source.getTriggerGroups();
      // A row of length 4 holds three ids, so indexes 0 to 2 are valid and index 3 returns null.
      if (data == null || index >= data[depth].length - 1) {
         return null;
      }

      // index + 1 skips the row's leading entry, so index 0 reads data[depth][1].
      int shapeId = data[depth][index + 1];
      ISolidObject shape = this.shapes.getShape(shapeId);
      int nodeIndex = source.getNodeIndex(depth, index);
      return new ShapeAdapter(shape, nodeIndex, this.shapes);
   }

   @Override
   public int getDepth() {
      return depth;
   }

   @Override
   public int getLevelType() {
      // Every depth other than 0, negative values included, gives level type 1.
      return depth == 0 ? 0 : 1;
   }

   @Override
   public ShapeSequence createSubSequence(ShapeItem filter, ShapeSelection callback) {
      return null;
   }

   @Override
   public ShapeItem getRelativeItem(ShapeItem shapeFilter, int count) {
      return null;
   }

   @Override
   public void addItem(ShapeItem callback) {
      // empty
   }

   @Override
   public void removeItem(ShapeItem param) {
      // empty
   }

   @Override
   public void setCount(int count) {
      // empty
   }

   @Override
   public void removeAt(int index) {
      // empty
   }

   @Override
   public ShapeSelection getSelection() {
      // Depth 0 and negative depths have no trigger group, so there is no selection.
      if (depth <= 0) {
         return null;
      }

      int[][] data = source.getTriggerGroups();
      // A depth equal to data.length still passes because row depth - 1 is read; with three rows,
      // depth 3 reads data[2][0].
      if (data == null || depth > data.length) {
         return null;
      }

      // The leading entry of row depth - 1 is the id of the shape the selection is built from.
      int shapeId = data[depth - 1][0];
      ISolidObject shape = this.shapes.getShape(shapeId);
      IShapeMediator mediator = shape.getParent().getSheet().getMediator();

      // The shape is placed alone in a one-element array, with the binder from the sheet model and
      // the mediator reached through the shape's parent sheet.
      return new ShapeObject(this.shapes.getModel().getBinder(), mediator, new ISolidObject[]{shape}, 2);
   }
}
