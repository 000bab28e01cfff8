/*
 * Embeds an editable content page, either a new EquationObject or one passed in, inside a drawn
 * solid shape, and ties the shape, the page and one shared on-screen editor together. The object
 * stores only an index for the page and a column number for the shape, and looks both up in the
 * current document on each access, so the document must be set before most methods run. Painting
 * sets up scale, position and rotation on the graphics and hands drawing to the page's
 * ScaleTransform. beginEdit places the per-application EditorHolder over a component and stopEdit
 * removes it, marking the document changed and resizing the shape when the text became dirty.
 * Cloning, blending and serializing carry the page along with the object's own data.
 */
package app.editor.input2;

import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.doc.group.EquationObject;
import app.editor.render.ScaleTransform;
import app.editor.util.EquationUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.GroupShape2;
import app.sheet.view.SheetView;
import app.storage.ByteWriter;
import app.view2.ContentView;
import app.view2.PageView;
import app.view2.TextView;
import app.view2.ViewItem;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.im.InputContext;

import javax.swing.JComponent;

public class EmbeddedEditObject extends DoorObject implements ContentView {
   /**
    * Not serialized; set by the constructors, adjustAfterOpen, clone and blend, and set to null by
    * clearContent.
    */
   private transient DoorData document;
   /**
    * Index of the page inside the document, resolved through EquationUtil.find on every access; -1
    * until a page is bound.
    */
   int contentIndex = -1;
   /**
    * Key that getSolidObject uses to fetch the shape from the document, so the shape itself is
    * never held.
    */
   private int columnNumber = -1;
   /**
    * True from beginEdit to stopEdit; markEditRange and the two-argument resetSize check it.
    */
   private transient boolean editing;

   /**
    * Gives the shape a starting size of 80 by 30 and registers this object as the new page's
    * listener before recording the page's index.
    */
   public EmbeddedEditObject(DoorData document, ISolidObject solid) {
      this.applyDefaultAttributes(solid);
      this.document = document;
      solid.setSize(80.0F, 30.0F);
      PageView page = new EquationObject(document);
      page.setPageListener(this);
      this.contentIndex = page.getIndex();
   }

   /**
    * Binds an existing page; unlike the other constructor, the shape's size is left as it is.
    */
   public EmbeddedEditObject(DoorData document, ISolidObject solid, PageView page) {
      this.applyDefaultAttributes(solid);
      this.document = document;
      this.contentIndex = page.getIndex();
      page.setPageListener(this);
   }

   /**
    * Both constructors call this first, so columnNumber is known before any page is bound; fill
    * and line attributes are filled with defaults from the shape's shared attribute table.
    */
   private void applyDefaultAttributes(ISolidObject solid) {
      this.columnNumber = solid.getColumnNumber();
      AttrTable attrTable = solid.getShareAttLib();
      solid.setFillAttLib(solid.getFillInfo().applyDefaults(attrTable, solid.getFillAttRow(), solid.getFillAttLib(), false));
      CellAttributes3.setTransparency(attrTable, 268435479, solid.getFillAttLib(), 0);
      solid.setLineOtherLib(solid.getLineInfo().applyDefaults(attrTable, solid.getFillAttRow(), solid.getLineOtherLib(), false));
      solid.setLineOtherLib(solid.getLineInfo().applyDefaults(attrTable, solid.getFillAttRow(), solid.getLineOtherLib(), false));
      solid.setLockRatio(1);
      solid.setHalfDrag(0);
   }

   /**
    * Leaves document null and both indexes at -1; adjustAfterOpen or another binding call must
    * supply the document before lookups work.
    */
   public EmbeddedEditObject() {
   }

   @Override
   public int getContentType() {
      return 15;
   }

   @Override
   public void adjustAfterOpen(DoorData data, int index, int flags) {
      this.document = data;
   }

   @Override
   public void paint(Graphics graphics, float x, float y, float width, float height, float angle, int flipMode, float scaleX, float scaleY, boolean paintFlag, int paintMode, boolean paintOption) {
      // Nothing is drawn when either dimension is 1 or less.
      if (!(width <= 1.0F) && !(height <= 1.0F)) {
         Graphics2D g2 = (Graphics2D)graphics;
         Shape clip = g2.getClip();
         // In layout mode with no clip, a clip of the scaled box is set so that getClipBounds
         // below is not null; otherwise a null clip means nothing is painted.
         if (ShapeUtil.layoutMode && clip == null) {
            g2.setClip((int)(x * scaleX), (int)(y * scaleY), (int)(width * scaleX), (int)(height * scaleY));
         }

         Shape clipBounds = g2.getClipBounds();
         if (clipBounds != null) {
            PageView content = this.getContentModel();
            ScaleTransform transform = null;
            if (content != null && content instanceof EquationObject) {
               transform = ((EquationObject)content).getScaleTransform();
            }

            // Only EquationObject pages supply a transform, so any other page type paints nothing.
            if (transform == null) {
               return;
            }

            // The paint flag lives on EquationEditor for all editors; it is saved here and
            // restored at the end so the batch-mode value does not carry into later paints.
            boolean savedPaintFlag = EquationEditor.getPaintFlag();
            if (ObjectRenderUtil.batchMode) {
               EquationEditor.setPaintFlag(false);
            } else {
               EquationEditor.setPaintFlag(true);
            }

            // Scale comes first, so x, y, width and height are in unscaled units: with scaleX 2
            // and x 10 the origin lands at device x 20. The angle is in degrees, so 90 becomes
            // π/2, turning about the box centre.
            AffineTransform savedTransform = g2.getTransform();
            g2.scale((double)scaleX, (double)scaleY);
            g2.translate(x, y);
            g2.rotate(Math.PI * (double)angle / 180.0, (double)(width / 2.0F), (double)(height / 2.0F));
            // 0 flips horizontally, 1 vertically, 2 both
            if (flipMode == 0) {
               transform.setFlip(true, false);
            } else if (flipMode == 1) {
               transform.setFlip(false, true);
            } else if (flipMode == 2) {
               transform.setFlip(true, true);
            }

            transform.paint(g2, null, paintFlag, paintMode, paintOption);
            // The transform is shared by later paints, so its flip is cleared right after use;
            // flipMode values other than 0, 1 and 2 leave the flip untouched.
            transform.setFlip(false, false);
            g2.setTransform(savedTransform);
            g2.setClip(clip);
            EquationEditor.setPaintFlag(savedPaintFlag);
         }
      }
   }

   @Override
   public boolean canEdit() {
      // Editing is allowed only while the page is not dirty.
      return !this.getContentModel().isPageDirty();
   }

   @Override
   public final void layoutContent() {
      // Re-registers this object as listener and repaints, then for equation pages sets the page
      // size to the shape size divided by the transform scale: a shape 80 wide with scaleX 2 gives
      // a page width of 40.
      PageView content = this.getContentModel();
      content.setPageListener(this);
      content.repaintPage();
      content.addChild(content.getParentItem());
      if (content != null && content instanceof EquationObject) {
         ScaleTransform transform = ((EquationObject)content).getScaleTransform();
         if (transform != null) {
            ISolidObject solid = (ISolidObject)this.getSolidObject();
            if (solid != null) {
               float scaleX = transform.getScaleX();
               float scaleY = transform.getScaleY();
               content.setPageWidth(solid.getWidth() / scaleX);
               content.setPageHeight(solid.getHeight() / scaleY);
            }
         }
      }

   }

   @Override
   public void beginEdit(JComponent component, float x, float y, float width, float height, double scale, float rotation) {
      // A TextEditor whose painting is blocked in its view mode has its controller finished first;
      // unless the editor is itself the overlay target, the holder goes on its overlay pane,
      // matching the same choice in stopEdit so removal hits the same component.
      if (component instanceof TextEditor) {
         TextEditor textEditor = (TextEditor)component;
         if (textEditor.isPaintBlocked(textEditor.getViewMode())) {
            textEditor.getController().finish();
         }

         if (!textEditor.isOverlayTarget()) {
            component = textEditor.getOverlayPane();
         }
      }

      this.editing = true;
      // The holder is shared per application: it is refreshed, given this page, sized to the box,
      // and added at index 0, which Swing paints above the other children.
      EditorHolder holder = getEditorHolder(this.document.getBinder().getApp());
      holder.getTextView().refresh();
      PageView page = (PageView)EquationUtil.find(this.document, this.contentIndex, 0);
      holder.setContent(page);
      holder.setBounds((int)x, (int)y, (int)width, (int)height);
      component.add(holder, 0);
      if (component instanceof TextEditor) {
         ((TextEditor)component).notifyScaleChanged(this.document.getBinder().getApp(), false);
      }

      this.document.getBinder().getApp().getActionManager().updateActions(511, -3);
      SheetView sheetView = (SheetView)this.document.getBinder().getApp().getActiveView();
      // The state flag is set only when there is no active sheet editor that is active.
      if (sheetView == null || sheetView.getActiveEditor() == null || !sheetView.getActiveEditor().isActive()) {
         this.document.getBinder().getApp().stateFlags.set(1, true);
      }

      ((EquationEditor)holder.getTextView()).requestFocus();
      this.markEditRange();
   }

   @Override
   public void stopEdit(JComponent component) {
      this.editing = false;
      EditorHolder holder = getEditorHolder(this.document.getBinder().getApp());
      TextView textView = holder.getTextView();
      // Ending any input-method composition before reading the dirty flag keeps pending composed
      // text from being left in the editor.
      InputContext inputContext = ((EquationEditor)textView).getInputContext();
      if (inputContext != null) {
         inputContext.endComposition();
      }

      // Read before the holder is removed from the component.
      boolean dirty = textView.isDirty();
      if (component instanceof TextEditor) {
         TextEditor textEditor = (TextEditor)component;
         if (!textEditor.isOverlayTarget()) {
            component = textEditor.getOverlayPane();
         }
      }

      component.remove(holder);
      ISolidObject solid = (ISolidObject)this.getSolidObject();
      // Only dirty edits on an existing shape count: application type 0 marks the binder modified,
      // others set the change tracker; the shape is then resized to the page and connected shapes
      // are updated.
      if (dirty && solid != null) {
         if (solid.getApplicationType() == 0) {
            this.document.getBinder().markModified();
         } else {
            this.document.getChangeTracker().setChanged(true);
         }

         this.refreshContent();
         AttLibUtil.updateConnectedShapes(new ISolidObject[]{solid});
      }

      component.requestFocus();
      component.revalidate();
      this.document.getBinder().getApp().getActionManager().updateActions(511, 2);
      if (component instanceof TextEditor) {
         ((TextEditor)component).notifyScaleChanged(this.document.getBinder().getApp(), true);
      }

      GroupShape2 group;
      // Cached centres are cleared and bounds marked for recalculation from the shape up through
      // each enclosing group to the outermost one; with no shape the method stops here.
      if (solid != null) {
         solid.getShapeByPointer().setCacheCenter(false);
         group = (GroupShape2)solid.getGroup();
      } else {
         return;
      }

      while(group != null) {
         group.getShapeByPointer().setCacheCenter(false);
         group.setRecalcBounds(true);
         group = (GroupShape2)group.getGroup();
      }

   }

   @Override
   public void refreshContent() {
      // Change-content is turned off while the shape takes the page's getPageX and getPageY as its
      // size and turned back on after, with an extra relayout through the active pane's layout for
      // application type 0.
      ISolidObject solid = (ISolidObject)this.getSolidObject();
      if (solid != null) {
         solid.setChangeContent(false);
         solid.setSize(this.getContentModel().getPageX(), this.getContentModel().getPageY());
         if (solid.getApplicationType() == 0) {
            AppContext2 context = this.document.getBinder().getApp();
            BarcodeUtils.relayout(context.getLayoutEngine().getLayout(context.getActivePane().getView()), solid);
         }

         solid.setChangeContent(true);
      }

   }

   @Override
   public boolean isEditing() {
      return this.editing;
   }

   @Override
   public int getClickMode() {
      return -1;
   }

   @Override
   public boolean hasContent() {
      return true;
   }

   @Override
   public void applyFormat(int format) {
   }

   @Override
   public void fireAttrChange(int attr) {
   }

   @Override
   public JComponent getEditor() {
      // All instances in one application return the same editor, taken from the shared holder.
      return (EquationEditor)getEditorHolder(this.document.getBinder().getApp()).getTextView();
   }

   /**
    * Creates the holder lazily on first call and stores it in the context keyed by its class, so
    * later calls return that same instance.
    */
   public static final EditorHolder getEditorHolder(AppContext2 context) {
      EditorHolder holder = (EditorHolder)context.getAttribute(EditorHolder.class);
      if (holder == null) {
         holder = new EditorHolder(context);
         context.putKey(EditorHolder.class, holder);
      }

      return holder;
   }

   @Override
   public void dispatchEvent(MouseEvent event, JComponent component, float x, float y, float width, float height, double scale, float offsetX, float offsetY) {
   }

   public final void setContentIndex(int index) {
      this.contentIndex = index;
   }

   public void bindContent(PageView page) {
      // An index of 0 is treated as not yet known and resolved by searching the document with
      // indexOfAll.
      int index = page.getIndex();
      if (index == 0) {
         ViewItem[] items = new ViewItem[]{page};
         index = this.document.indexOfAll(items);
      }

      this.setContentIndex(index);
   }

   @Override
   public PageView getContentModel() {
      return (PageView)EquationUtil.find(this.document, this.contentIndex, 0);
   }

   @Override
   public void markEditRange() {
      if (this.editing) {
         int[] range = new int[]{9, -1, -1};
         PageView content = this.getContentModel();
         // The range array is filled over the whole content, from 0 to length minus 1.
         content.fillPageRange(range, 0, content.getLength() - 1);
      }

   }

   @Override
   public int getAttrType() {
      return -1;
   }

   @Override
   public Point2D getEditorOffset() {
      return new Point2D.Float(0.0F, 0.0F);
   }

   @Override
   public int getInternalType() {
      return 1376256;
   }

   @Override
   public int getDoorsObjectType() {
      return 1376256;
   }

   @Override
   public DoorsObject clone(DoorData source, int index, DoorData target, int targetIndex, int mode) {
      // The copy is rebound to the target document; in clone mode 3 it keeps the index from
      // super.clone, otherwise the page is cloned into the target and the copy becomes its
      // listener.
      EmbeddedEditObject copy = (EmbeddedEditObject)super.clone(source, index, target, targetIndex, mode);
      copy.document = target;
      if (this.getCloneMode(mode) == 3) {
         return copy;
      } else {
         DoorsObject content = (DoorsObject)this.getContentModel();
         PageView page = (PageView)content.clone(source, this.contentIndex, target, -1, mode);
         copy.contentIndex = page.getIndex();
         page.setPageListener(copy);
         return copy;
      }
   }

   @Override
   public void blend(DoorData source, int index, DoorData target, int targetIndex, int flags, int mode) {
      super.blend(source, index, target, targetIndex, flags, mode);
      // The page is still looked up in the old document here, which is why document is switched to
      // target only afterwards; pasteFrom returns the new index.
      this.contentIndex = ((EquationObject)this.getContentModel()).pasteFrom(source, this.contentIndex, target, targetIndex, flags, mode);
      this.document = target;
   }

   @Override
   public void setSolidObject(Object solid) {
      // Only the column number is kept; getSolidObject fetches the shape afresh each call.
      this.columnNumber = ((ISolidObject)solid).getColumnNumber();
   }

   @Override
   public Object getSolidObject() {
      return this.document.getEntry(49, this.columnNumber);
   }

   @Override
   public Image getImage() {
      return null;
   }

   @Override
   public void resetSize(float width, float height) {
      // While editing, the page keeps its size so the open editor is not disturbed.
      if (!this.editing) {
         this.getContentModel().setPageSize(width, height);
      }

   }

   @Override
   public void resetSize(float x, float y, float width, float height, double scale) {
      // Moves and rescales the shared holder only; the page itself is not resized.
      EditorHolder holder = getEditorHolder(this.document.getBinder().getApp());
      holder.setBounds((int)x, (int)y, (int)width, (int)height);
      holder.getTextView().setScale((float)scale);
   }

   @Override
   public float getContentScale() {
      PageView content = this.getContentModel();
      // For a clean page the scale is top times bottom over pageY, so top 2, bottom 3 and pageY 6
      // give 1.0; a dirty page always gives 1.
      return !content.isPageDirty() ? content.getPageTop() * content.getPageBottom() / content.getPageY() : 1.0F;
   }

   @Override
   public void clearContent() {
      // The page is disposed and the document dropped, so later lookups fail until a document is
      // bound again.
      PageView content = this.getContentModel();
      if (content != null) {
         content.dispose();
         content = null;
      }

      this.document = null;
   }

   @Override
   public void dispose() {
      this.clearContent();
   }

   @Override
   public void delete(DoorData data, int index, int flags) {
      // The page is cleared before the base class deletes this object.
      this.clearContent();
      super.delete(data, index, flags);
   }

   @Override
   public byte[] getBytes(DoorData data, int index) {
      // Serialization is wrapped in adjustBeforeSave and adjustAfterSave; the object's own bytes
      // come first and the page's bytes follow, and either part is skipped when absent.
      this.adjustBeforeSave(data, -1, -1);
      ByteWriter writer = new ByteWriter();
      byte[] ownBytes = super.getBytes(data, index);
      if (ownBytes != null) {
         writer.write(ownBytes);
      }

      PageView content = this.getContentModel();
      if (content != null) {
         writer.write(((DoorsObject)content).getBytes(data, index));
      }

      this.adjustAfterSave(data, -1, -1);
      return writer.toByteArray();
   }
}
