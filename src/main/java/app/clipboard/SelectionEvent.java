/*
 * Holds a selection change on a shape view: the view, the selected objects, a boolean flag, a
 * position and a bounding rectangle that is computed when the event is filled. Most of the code is
 * the static bounds calculation in computeBounds. It starts from each object's show bounds in
 * model units and widens the box for handles, connectors, clip pictures, rotate handles, connect
 * points, arrow and animation paths and coordinate-system curves. Events come from a static pool:
 * obtain and obtainAtLevel reuse a pooled instance or build a new one, and recycle puts an event
 * back. A static pendingBounds rectangle is merged into the next flag-1 bounds calculation and
 * then cleared.
 */
package app.clipboard;

import app.shape.edit.ArrowHelper;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.shape.Comment2;
import app.shape.ShapeUtil;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.format2.PictureObject;
import ruler.CoordinateSystem;
import ruler.CurveData;
import app.geom.render.LayoutNode;
import app.render.layout.view.BinderImpl;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageShapeUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;

/**
 * The EventObject source is fixed when the event is first constructed, but obtain and
 * obtainAtLevel replace only the view field. On a reused event, getView is therefore the current
 * view, while getSource stays the view the event was first built with.
 */
public class SelectionEvent extends EventObject {
   /**
    * -1 is the value obtain resets to, and the value the static helpers pass when no position
    * applies.
    */
   private int position = -1;
   /**
    * Only setTag changes this. obtain and obtainAtLevel do not reset it, so a reused event keeps
    * the tag from its last use.
    */
   private int tag = Integer.MIN_VALUE;
   private ShapeView view;
   private ISolidObject[] objects;
   private boolean flag;
   /**
    * Computed once when the event is constructed or obtained. Later changes to the objects do not
    * update it.
    */
   private Rectangle rect;
   // recycled events, reused by obtain/obtainAtLevel
   private static ArrayList pool = new ArrayList(10);
   /**
    * Shared by all events. computeBounds adds it to the next non-null flag-1 result and then sets
    * it back to null. setPendingBounds, updatePendingBounds and clearPool also write it.
    */
   private static Rectangle pendingBounds = null;
   /**
    * Set only through setChildren. obtain and obtainAtLevel reset it to null on reuse.
    */
   private ISolidObject[] children;

   /**
    * getFlag returns the argument b. The bounds are computed from pos before the position is
    * stored, and getScaledBounds reads the view's scale, so s must be non-null.
    */
   public SelectionEvent(ShapeView s, ISolidObject[] o, boolean b, boolean flag, int pos) {
      super(s);
      this.view = s;
      this.objects = o;
      this.rect = getScaledBounds(o, s, pos);
      this.flag = b;
      this.position = pos;
   }

   public void setTag(int tag) {
      this.tag = tag;
   }

   public int getTag() {
      return this.tag;
   }

   public Rectangle getBounds() {
      return this.rect;
   }

   public ISolidObject[] getObjects() {
      return this.objects;
   }

   public int getPosition() {
      return this.position;
   }

   public void setPosition(int pos) {
      this.position = pos;
   }

   public boolean getFlag() {
      return this.flag;
   }

   /**
    * With both inputs null the result is null, and with one input its own bounds are returned.
    * With both, the two boxes are unioned: (0,0,10,10) and (20,5,5,5) give (0,0,25,10).
    */
   public static Rectangle unionBounds(ISolidObject[] sel0, Object[] sel1, double scaleX, double scaleY, Point2D offset, int flag, ShapeView view) {
      Rectangle rect0 = null;
      Rectangle rect1 = null;
      if (sel0 != null) {
         rect0 = computeBounds(sel0, scaleX, scaleY, offset, flag, view, -1);
         if (sel1 == null) {
            return rect0;
         }
      }

      if (sel1 != null) {
         rect1 = computeObjectBounds(sel1, scaleX, scaleY, offset, flag, view);
         if (sel0 == null) {
            return rect1;
         } else {
            return rect0.getBounds().union(rect1.getBounds());
         }
      } else {
         return null;
      }
   }

   public static Rectangle getViewBounds(ISolidObject[] s, ShapeView view) {
      return getScaledBounds(s, view, -1);
   }

   /**
    * Takes the view scale as the x scale and divides it by the width/height scale for y. A scale
    * of 2.0 with a width/height scale of 0.5 gives scaleX 2.0 and scaleY 4.0. The offset is the
    * view location, and flag 1 is used, so root parents, connectors and pending bounds are
    * included.
    */
   public static Rectangle getScaledBounds(ISolidObject[] s, ShapeView view, int position) {
      double scale = view.getViewScale();
      return computeBounds(s, scale, scale / view.getWHScale(), view.getViewLocation(), 1, view, position);
   }

   public static Rectangle calcBounds(ISolidObject[] s, double scaleX, double scaleY, Point2D location, int flag, ShapeView view) {
      return computeBounds(s, scaleX, scaleY, location, flag, view, -1);
   }

   /**
    * Returns null for a null or empty array, or when every entry is null. Otherwise it returns one
    * box in model units. Margins given in pixels are divided by scaleX before they are added, so a
    * box drawn on screen keeps the same pixel padding at any zoom. The flag decides what is
    * measured: 1 uses root parents and connectors, 2 skips the handle section and uses text size,
    * and 3 is passed when the children of a type 21 object are measured recursively.
    */
   public static Rectangle computeBounds(ISolidObject[] o, double scaleX, double scaleY, Point2D offset, int flag, ShapeView view, int position) {
      Rectangle allRect = null;
      if (o != null && o.length > 0) {
         allRect = new Rectangle();
         // A zero scale is replaced with 1.0, because every pixel-to-model conversion below
         // divides by the scale.
         if (scaleX == 0.0) {
            scaleX = 1.0;
         }

         if (scaleY == 0.0) {
            scaleY = 1.0;
         }

         // A null offset becomes the shared zero point, so offset.getX() and offset.getY() below
         // can be read safely.
         if (offset == null) {
            offset = ObjectRenderUtil.zeroPoint;
         }

         int count = 0;
         Rectangle clipRect = new Rectangle();
         Rectangle connectorRect = new Rectangle();
         ISolidObject pictureTextHolder = null;
         ISolidObject originalObject = null;
         boolean wasSelected = false;
         IShapeMediator sce = view.getMediator();
         // The object found at the first object's text position is measured in its place; it is restored after the loop.
         if (sce.getMainControl().getAppKind() == 1 && o[0] != null && o[0].getApplicationType() == 1 && sce.getMainControl().getViewState().current == null && o[0].getLayoutType() == 6) {
            // Under these conditions the view is cast to BinderImpl, so the view must be one.
            TextEditor te = ((BinderImpl)view).getTextEditor();
            pictureTextHolder = BorderUtil.getObjectAt(te, te.getModel().getPosition(o[0].getPositionID()));
            if (pictureTextHolder != null) {
               float fz = te.getZoom();
               originalObject = o[0];
               // This writes into the caller's array. The original entry is put back only after
               // the loop, so an exception in between leaves the substitute in o[0].
               o[0] = pictureTextHolder;
               wasSelected = pictureTextHolder.isSelected();
               pictureTextHolder.setSelected(view, true);
               long id = te.getModel().getPosition(pictureTextHolder.getPositionID());
               LayoutNode tn = EditorHelper.getTextService().getLayoutNode(te, id, false);
               // The offset for every object in the loop becomes the layout node's position scaled
               // by the editor zoom. For example, x 10 at zoom 1.5 gives 15.
               offset = new Point2D.Float(tn.getX() * fz, tn.getY() * fz);
            }
         }

         AppContext2 lc = sce.getMainControl();
         int len = o.length;
         for(int index = 0; index < len; ++index) {
            ISolidObject obj;
            // With flag 1, the root parent is measured instead of the entry itself. The entry is
            // used when there is no root parent, or when the root is type 22 and the position is
            // 147.
            if (flag == 1) {
               obj = ShapeObjectUtils.getRootParent(o[index]);
               if (obj == null || obj.getObjectType() == 22 && position == 147) {
                  obj = o[index];
               }
            } else {
               obj = o[index];
            }

            if (obj != null) {
               // The counter rises for hidden objects too, even when the next check skips them. So
               // a selection of only hidden objects still returns a box rather than null.
               ++count;
               int drawApp = view.getAppType();
               // Hidden objects are left out only in app type 2 with flag 2.
               if (drawApp != 2 || flag != 2 || obj.getHide() != 1) {
                  clipRect.setFrame(obj.getShowBounds(flag));
                  boolean editing = obj.isEditing();
                  // For a plain object in app type 2, flag 2 adds the real text size, and any
                  // other flag adds the extra bounds.
                  if (drawApp == 2 && !obj.isJalsaLio() && !obj.isPGFreeTable() && !obj.isGroup() && !obj.isOrganization()) {
                     if (flag == 2) {
                        Shape textSize = obj.getRealTextSize();
                        if (textSize != null) {
                           clipRect.add(textSize.getBounds());
                        }
                     } else {
                        Rectangle2D r2d = ShapeUtils.getExtraBounds(obj);
                        if (r2d != null) {
                           clipRect.add(r2d);
                        }
                     }
                  }

                  // Both axes use scaleX. A handle margin of 4 at scaleX 2 grows each side by 2
                  // model units.
                  clipRect.grow((int)(ShapeUtils.handleMargin / scaleX), (int)(ShapeUtils.handleMargin / scaleX));
                  if (flag != 2 && obj.getObjectType() == 21) {
                     // For type 21, the direct children are measured with flag 3, and the same
                     // scale, offset and position are used.
                     Rectangle childRect = computeBounds(obj.getDirectChild(), scaleX, scaleY, offset, 3, view, position);
                     if (childRect != null) {
                        clipRect.add(childRect);
                     }
                  }

                  // A zero-width or zero-height rectangle is given a size of 1 on that side. A
                  // horizontal line with height 0 thus becomes a one-unit strip.
                  if (clipRect.getWidth() * clipRect.getHeight() == 0.0) {
                     if (clipRect.getWidth() == 0.0) {
                        clipRect.setRect(clipRect.getX(), clipRect.getY(), 1.0, clipRect.getHeight());
                     }

                     if (clipRect.getHeight() == 0.0) {
                        clipRect.setRect(clipRect.getX(), clipRect.getY(), clipRect.getWidth(), 1.0);
                     }
                  }

                  // Only the entry at index 0 replaces the frame. Every later entry is added to
                  // it.
                  if (index == 0) {
                     allRect.setFrame(clipRect);
                  } else {
                     allRect.add(clipRect);
                  }

                  // Each connector line's show bounds are padded by 2 units on every side before
                  // they are added.
                  if (flag == 1) {
                     Enumeration enumeration;
                     if ((enumeration = obj.getConnector()) != null) {
                        while(enumeration.hasMoreElements()) {
                           ISolidObject lineObj = (ISolidObject)enumeration.nextElement();
                           connectorRect.setFrame(lineObj.getShowBounds(flag));
                           connectorRect.setBounds(connectorRect.x - 2, connectorRect.y - 2, connectorRect.width + 4, connectorRect.height + 4);
                           allRect.add(connectorRect);
                        }
                     }
                  }

                  boolean picClip = (view.getAppType() == 2 || view.getAppType() == 0) && view.isPictureClip();
                  ISolidObject bi = sce.getPicObj();
                  // While a clipped picture is being resized or moved, obj is replaced by the clip
                  // picture. During a drag it is replaced by that picture's temporary copy
                  // instead. Every check below for this entry then measures that object.
                  if (picClip && bi != null && (sce.isResizePicInClipState() || sce.isMovePicInClipState())) {
                     // from here on the clipped picture (or its drag copy) is measured instead
                     obj = bi;
                     if ((view.isDndDragging() || view.isDraging()) && bi.getTempObject() != null) {
                        obj = bi.getTempObject();
                     }

                     clipRect.setFrame(obj.getRectBounds());
                     AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                     double angle = (double)obj.getTotalAngle();
                     Point2D pt = obj.getFinalCenterPoint(1.0, 1.0, null);
                     transform.setToRotation(angle * Math.PI / 180.0, pt.getX(), pt.getY());
                     // The rectangle is rotated about the object's center and replaced by the
                     // axis-aligned bounds of the result. The shared transform is then set to the
                     // opposite angle.
                     clipRect = transform.createTransformedShape(clipRect).getBounds();
                     angle *= -1.0;
                     transform.setToRotation(angle * Math.PI / 180.0, pt.getX(), pt.getY());
                     ISolidObject[] selected = sce.getSelectedObjects();
                     if (selected != null && selected[0] != null) {
                        clipRect.add(selected[0].getRectBounds());
                        pt = selected[0].getFinalCenterPoint(1.0, 1.0, null);
                        transform.setToRotation((double)selected[0].getTotalAngle() * Math.PI / 180.0, pt.getX(), pt.getY());
                        // The rectangle that already holds the first selected object is rotated by
                        // that object's angle, and the rotated bounds are added as well.
                        clipRect.add(transform.createTransformedShape(clipRect).getBounds());
                     }

                     allRect.add(clipRect);
                  }

                  if (ShapeUtils.isClipPicture(view, obj) && bi != null && bi != obj) {
                     clipRect.setFrame(bi.getShowBounds(flag));
                     // The clip picture itself gets 8 pixels of padding, converted to model units.
                     clipRect.grow((int)(8.0 / scaleX), (int)(8.0 / scaleX));
                     allRect.add(clipRect);
                  }

                  // This section adds handle space and runs only for selected objects outside flag
                  // 2 whose type is not 26.
                  if (flag != 2 && obj.isSelected() && obj.getObjectType() != 26) {
                     clipRect.setFrame(ObjectRenderUtil.getTransformedRect(obj, 1.0, 1.0, null, true));
                     double gap;
                     if (editing) {
                        gap = (double)UIConstants.DPIAdjust(12);
                     } else {
                        gap = (double)UIConstants.DPIAdjust(8);
                     }

                     // The gap is 12 DPI-adjusted pixels while editing and 8 otherwise, then
                     // converted to model units. For example, with DPIAdjust(8) of 8 and scaleX 2,
                     // gap is 4 and t is 8. With a handle offset of 3, the left edge moves out by
                     // 7 and the width grows by 14.
                     gap /= scaleX;
                     double t = 2.0 * gap;
                     int offset2 = ShapeUtils.getHandleOffset(lc, obj.getObjectType());
                     double b = 0.0;
                     // JalsaLio gets one more gap, on the left edge only.
                     if (obj.isJalsaLio()) {
                        b = gap;
                     }

                     clipRect.setFrame(clipRect.x - gap - b - (double)offset2, clipRect.y - gap - (double)offset2, clipRect.width + t + b + (double)(2 * offset2), clipRect.height + t + (double)(2 * offset2));
                     boolean isSupported = ShapeObjectUtils.isSupportedObject(obj);
                     // Rotation is applied unless the object is being edited and either it is
                     // unsupported or CellAttributes.isChecked holds. It is also applied only to
                     // ungrouped objects with a non-zero angle.
                     if (!editing || isSupported && !CellAttributes.isChecked(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib())) {
                        if (obj.getTotalAngle() != 0.0F && obj.getGroup() == null) {
                           Point2D center = obj.getFinalCenterPoint(1.0, 1.0, null);
                           AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                           transform.setToRotation((double)obj.getTotalAngle() * Math.PI / 180.0, center.getX(), center.getY());
                           clipRect = transform.createTransformedShape(clipRect).getBounds();
                           transform.setToRotation((double)(-obj.getTotalAngle()) * Math.PI / 180.0, center.getX(), center.getY());
                        }
                     }

                     allRect.add(clipRect);
                     if (obj.isGroup()) {
                        // For a group, the box is first grown by the gap. Then each selected
                        // child's final shape, padded by the gap, is added. Children are walked
                        // from last to first.
                        allRect.grow((int)gap, (int)gap);
                        ISolidObject[] c = obj.getObjects();
                        if (c != null) {
                           for(int i = c.length - 1; i >= 0; --i) {
                              if (c[i].isSelected()) {
                                 clipRect.setFrame(c[i].getFinalShape(ObjectRenderUtil.getTransformedRect(c[i], 1.0, 1.0, null, true)).getBounds());
                                 clipRect.setFrame(clipRect.x - gap, clipRect.y - gap, clipRect.width + t, clipRect.height + t);
                                 allRect.add(clipRect);
                              }

                              SolidContentInterface data = c[i].getDataByPointer();
                              if (data != null && data instanceof TextContent) {
                                 TextContent tc = (TextContent)data;
                                 boolean slt = CellAttributes.isSelected(c[i].getShareAttLib(), c[i].getTextAttRow(), c[i].getTextAttLib());
                                 float h = tc.getMinTextSize();
                                 // Text is considered only when the child is not selected by
                                 // CellAttributes and its minimum text size is positive and below
                                 // the fixed upper bound.
                                 if (!slt && h > 0.0F && h < 2.1474836E09F * DlgUtility.POINT_TO_PIXEL / 200.0F) {
                                    Rectangle2D isTb = ShapeObjectUtils.isSupportedObject(c[i]) ? ShapeUtils.getTextBounds(c[i], 1.0, 1.0, null) : c[i].getShapeByPointer().getTextSize();
                                    if (isTb != null) {
                                       boolean tb = false;
                                       int writingMode = CellAttributes.getMode(c[i].getShareAttLib(), c[i].getTextAttRow(), c[i].getTextAttLib());
                                       // Writing modes 0 and 4 check the width against the text
                                       // size plus the start inset. All other modes check the
                                       // height against the text size plus the end inset.
                                       if (writingMode == 0 || writingMode == 4) {
                                          tb = true;
                                       }

                                       float tUpIns = DlgUtility.toPixels(tc.getStartInset());
                                       float tDownIns = DlgUtility.toPixels(tc.getEndInset());
                                       int sw = (int)isTb.getWidth();
                                       int sh = (int)isTb.getHeight();
                                       int fResize = 0;
                                       if (flag == 2) {
                                          fResize = 1;
                                       }

                                       // If the box is too narrow, it is widened to the text size
                                       // plus inset plus 50. With h 20, an inset of 5 and a width
                                       // of 10, sw becomes 75.
                                       if (tb && (float)sw < h + tUpIns) {
                                          sw = (int)(h + tUpIns + 50.0F);
                                          fResize = 1;
                                       }

                                       if (!tb && (float)sh < h + tDownIns) {
                                          sh = (int)(h + tDownIns + 50.0F);
                                          fResize = 1;
                                       }

                                       // Flag 2 always takes this path, even when no side was too
                                       // small. While dragging, the box is grown by the text size
                                       // on every side. It is then rotated about the child's
                                       // center.
                                       if (fResize != 0) {
                                          isTb = new Rectangle((int)isTb.getX(), (int)isTb.getY(), sw, sh);
                                          if (view.isDndDragging() || view.isDraging()) {
                                             int len1 = (int)h;
                                             ((Rectangle)isTb).grow(len1, len1);
                                          }

                                          Point2D centerPoint = c[i].getFinalCenterPoint(1.0, 1.0, null);
                                          AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                                          double angle = c[i].getTotalAngle();
                                          transform.setToRotation(angle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                                          clipRect.add(transform.createTransformedShape(isTb).getBounds());
                                          angle *= -1.0;
                                          transform.setToRotation(angle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                                          allRect.add(clipRect);
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }

                     // Each handle shape is converted back to model units and padded by 10. During
                     // a drag, the object's final shape padded by 5 is also added once per handle.
                     Shape[] shape = ShapeUtils.getHandleShapes(sce.getMainControl(), obj, scaleX, scaleY, offset);
                     if (shape != null) {
                        for(int i = shape.length - 1; i >= 0; --i) {
                           clipRect = ShapeUtils.toModelShape(shape[i], scaleX, scaleY, offset).getBounds();
                           if (view.isDndDragging() || view.isDraging()) {
                              Rectangle bounds = obj.getFinalShape().getBounds();
                              bounds.grow(5, 5);
                              allRect.add(bounds);
                           }

                           clipRect.grow(10, 10);
                           allRect.add(clipRect);
                        }
                     }

                     if (ShapeUtils.isClipPicture(view, obj) && bi != null && bi != obj) {
                        // When the object is rotated, the clip picture's box is padded by the gap
                        // and rotated about the object's center. Otherwise the picture's unrotated
                        // final shape is padded. Objects narrower or shorter than 20 get another
                        // 20 pixels, converted to model units.
                        if (obj.getTotalAngle() != 0.0F) {
                           clipRect.setFrame(ObjectRenderUtil.getTransformedRect(bi, 1.0, 1.0, null, true));
                           clipRect.setFrame(clipRect.x - gap, clipRect.y - gap, clipRect.width + t, clipRect.height + t);
                           Point2D centerPoint = obj.getFinalCenterPoint(1.0, 1.0, null);
                           AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                           transform.setToRotation((double)obj.getTotalAngle() * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                           clipRect = transform.createTransformedShape(clipRect).getBounds();
                           transform.setToRotation((double)(-obj.getTotalAngle()) * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                        } else {
                           clipRect.setFrame(bi.getFinalShape(bi.getRectBounds(false)).getBounds());
                           clipRect.setFrame(clipRect.x - gap, clipRect.y - gap, clipRect.width + t, clipRect.height + t);
                           if (obj.getWidth() < 20.0F || obj.getHeight() < 20.0F) {
                              clipRect.grow((int)(20.0 / scaleX), (int)(20.0 / scaleX));
                           }
                        }

                        allRect.add(clipRect);
                     }

                     if (ShapeUtil.isGroupShapeType(obj.getShapeType())) {
                        Point2D[] p = obj.getFinalConnectPoint();
                        int k = p.length;

                        // Each connect point is mapped to view pixels. A 12-pixel square centred
                        // on it is mapped back to model units. With offset (0,0) and scale 2, a
                        // view point (100,50) gives the frame (47,22,6,6).
                        for(int i = 0; i < k; ++i) {
                           p[i] = ShapeUtils.modelToView(p[i], scaleX, scaleY, offset);
                           double x = p[i].getX();
                           double y = p[i].getY();
                           clipRect.setFrame((x - 6.0 - offset.getX()) / scaleX, (y - 6.0 - offset.getY()) / scaleY, 12.0 / scaleX, 12.0 / scaleY);
                           allRect.add(clipRect);
                        }
                     }

                     // Unless hasFlag2 holds for the control, the rotate handle is included.
                     if (!ObjectRenderUtil.hasFlag2(lc)) {
                        if (view.isPictureClip()) {
                           TextEditor activeEditor = EditorHelper.getActiveEditor(lc);
                           boolean isGroup = activeEditor != null && EditorHelper.isGroupG(activeEditor.getContent());
                           ISolidObject pic = sce.getPicObj();
                           if (isGroup && o[0].getDataByPointer() instanceof PictureObject && pic != null && o[0].getLayoutType() == 6 && !pic.isPictureClipShape() && !pic.isPictureClipSize()) {
                              // This changes o[0] and the picture during a bounds query. At this
                              // point o[0] may still be the substitute object set before the loop.
                              ImageShapeUtils.buildCropEdit(o[0], pic);
                           }
                        }

                        Point2D pt;
                        if ((pt = ShapeUtils.getRotateHandlePoint(view, null, obj, scaleX, scaleY, offset, false)) != null) {
                           double tx = (pt.getX() - offset.getX()) / scaleX;
                           double ty = (pt.getY() - offset.getY()) / scaleY;
                           Point2D center = obj.getFinalCenterPoint(1.0, 1.0, null);
                           // The box spans from the object's center to the rotate handle, and is
                           // grown by the gap.
                           clipRect.setFrame(Math.min(center.getX(), tx), Math.min(center.getY(), ty), Math.abs(center.getX() - tx), Math.abs(center.getY() - ty));
                           clipRect.grow((int)gap, (int)gap);
                           allRect.add(clipRect);
                        }
                     }

                     if (obj.getObjectType() == 20) {
                        // Type 20 measures arrow paths from the parent's center. The path is built
                        // once with true and, when the curve is open, again with false. Each is
                        // padded by 5 pixels in model units.
                        Point2D eP = ((ISolidObject)obj.getParentObject()).getFinalCenterPoint(1.0, 1.0, null);
                        CurveLine cline = (CurveLine)obj.getShapeByPointer();
                        Shape shape1 = ArrowHelper.buildArrowPath(eP, obj, cline, scaleX, scaleY, offset, true);
                        Rectangle aRect = ShapeUtils.toModelShape(shape1, scaleX, scaleY, offset).getBounds();
                        aRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                        allRect.add(aRect);
                        if (!cline.isClosed()) {
                           shape1 = ArrowHelper.buildArrowPath(eP, obj, cline, scaleX, scaleY, offset, false);
                           aRect = ShapeUtils.toModelShape(shape1, scaleX, scaleY, offset).getBounds();
                           aRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                           allRect.add(aRect);
                        }
                     }
                  }

                  // The selection shape's bounds are mapped back to model units and padded by 2.
                  // They are skipped only for a flag-2 free table in app type 2.
                  if (obj.isSelected() && (flag != 2 || !obj.isPGFreeTable() || view.getAppType() != 2)) {
                     Rectangle rec = ShapeUtils.toModelShape(ShapeUtils.getSelectionShape(obj, scaleX, scaleY, offset).getBounds(), scaleX, scaleY, offset).getBounds();
                     rec.grow(2, 2);
                     allRect.add(rec);
                  }

                  // Animation paths are read from the original entry o[index], not from its root
                  // parent. They are read only when the feature is enabled for this control.
                  if (o[index].isSelected() && ArrowHelper.isFeatureEnabled(lc)) {
                     int[] ids = o[index].getAnimationPathByPointer();
                     if (ids != null) {
                        Point2D eP = o[index].getFinalCenterPoint(1.0, 1.0, null);
                        Rectangle aRect = null;

                        for(int i = ids.length - 1; i >= 0; --i) {
                           ISolidObject aObj = o[index].getAnimationPath(ids[i]);
                           if (aObj != null) {
                              CurveLine cline = (CurveLine)aObj.getShapeByPointer();
                              Shape shape1 = ArrowHelper.buildArrowPath(eP, aObj, cline, scaleX, scaleY, offset, true);
                              aRect = ShapeUtils.toModelShape(shape1, scaleX, scaleY, offset).getBounds();
                              aRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                              allRect.add(aRect);
                              if (!cline.isClosed()) {
                                 shape1 = ArrowHelper.buildArrowPath(eP, aObj, cline, scaleX, scaleY, offset, false);
                                 aRect = ShapeUtils.toModelShape(shape1, scaleX, scaleY, offset).getBounds();
                                 aRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                                 allRect.add(aRect);
                              }
                           }
                        }
                     }
                  }

                  if (obj.getObjectType() == 10 && obj.isVisible()) {
                     Shape shape = obj.getArrowShape(scaleX, scaleY, offset);
                     allRect.add(shape.getBounds());
                  }

                  // An ungrouped type 27 object is cast to CoordinateSystem. A square of twice the
                  // handle offset around its origin is added. Then the curve bounds of the leading
                  // type-26 children are added, shifted by the origin. The loop stops at the first
                  // child of another type.
                  if (obj.getObjectType() == 27 && obj.getGroup() == null) {
                     CoordinateSystem coor = (CoordinateSystem)obj;
                     Point2D origin = ShapeUtils.modelToView(coor.getOrigin(), scaleX, scaleY, offset);
                     int offset2 = ShapeUtils.getHandleOffset(lc, obj.getObjectType());
                     double centerX = origin.getX();
                     double centerY = origin.getY();
                     clipRect.setFrame((centerX - (double)offset2 - offset.getX()) / scaleX, (centerY - (double)offset2 - offset.getY()) / scaleY, offset2 * 2 / scaleX, offset2 * 2 / scaleY);
                     clipRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                     allRect.add(clipRect);
                     ISolidObject[] os = coor.getDirectChild();
                     if (os != null) {
                        int i = 0;

                        for(int n = os.length; i < n && os[i].getObjectType() == 26; ++i) {
                           double width = ((CurveData)os[i]).getCurve().getShape().getBounds().getWidth();
                           double height = ((CurveData)os[i]).getCurve().getShape().getBounds().getHeight();
                           double cx = ((CurveData)os[i]).getCurve().getShape().getBounds().getX();
                           double cy = ((CurveData)os[i]).getCurve().getShape().getBounds().getY();
                           clipRect.setFrame(coor.getOrigin().getX() + cx, coor.getOrigin().getY() + cy, width, height);
                           clipRect.grow((int)(5.0 / scaleX), (int)(5.0 / scaleX));
                           allRect.add(clipRect);
                        }
                     }
                  }
               }
            }
         }

         // Puts back the caller's entry and the substitute's earlier selection state. When an
         // owner exists, that owner is reset too, and the root parent only if it is type 21.
         // Otherwise the root parent is reset.
         if (pictureTextHolder != null) {
            o[0] = originalObject;
            pictureTextHolder.setSelected(view, wasSelected);
            ISolidObject taObj = BarcodeUtils.getOwnerObject(pictureTextHolder);
            if (taObj != null) {
               taObj.setSelected(view, wasSelected);
               ISolidObject roo = ShapeObjectUtils.getRootParent(pictureTextHolder);
               if (roo != null && roo.getObjectType() == 21) {
                  roo.setSelected(view, wasSelected);
               }
            } else {
               ISolidObject roo = ShapeObjectUtils.getRootParent(pictureTextHolder);
               if (roo != null) {
                  roo.setSelected(view, wasSelected);
               }
            }
         }

         // When every entry was null, the result is null rather than an empty rectangle.
         if (count == 0) {
            allRect = null;
         }
      }

      // Pending bounds are merged only into a non-null result. With flag 1 they are cleared in
      // every case, even when the input array was null or empty.
      if (flag == 1) {
         if (pendingBounds != null && allRect != null) {
            allRect.add(pendingBounds);
         }

         pendingBounds = null;
      }

      return allRect;
   }

   /**
    * Only Comment2 entries count, each framed by its offset and default size. Other entries are
    * ignored. A non-empty array with no comments returns an empty rectangle at (0,0), not null.
    */
   public static Rectangle computeObjectBounds(Object[] o, double scaleX, double scaleY, Point2D offset, int flag, ShapeView view) {
      Rectangle allRect = null;
      Rectangle originalRect = null;
      Comment2 comment = null;
      int count = o != null ? o.length : 0;
      if (count > 0) {
         allRect = new Rectangle();
         originalRect = new Rectangle();

         for(int i = 0; i < count; ++i) {
            if (o[i] instanceof Comment2) {
               comment = (Comment2)o[i];
               if (comment != null) {
                  originalRect.setFrame(comment.getOffsetX(), comment.getOffsetY(), comment.getDefaultWidth(), comment.getDefaultHeight());
                  if (i == 0) {
                     allRect.setFrame(originalRect);
                  } else {
                     allRect.add(originalRect);
                  }
               }
            }
         }
      }

      return allRect;
   }

   public static SelectionEvent obtainSingle(ShapeView currentShapes, ISolidObject o) {
      return obtainSingleFlagged(currentShapes, o, false);
   }

   public static SelectionEvent obtainSingleAtLevel(ShapeView currentShapes, ISolidObject o, int pos) {
      return obtainSingleFlaggedAtLevel(currentShapes, o, false, pos);
   }

   /**
    * A null object is passed on as a null array, which gives null bounds. None of these wrappers
    * passes true for secondary.
    */
   public static SelectionEvent obtainSingleFlagged(ShapeView currentShapes, ISolidObject o, boolean flag) {
      return obtain(currentShapes, o != null ? new ISolidObject[]{o} : null, flag, false);
   }

   public static SelectionEvent obtainSingleFlaggedAtLevel(ShapeView currentShapes, ISolidObject o, boolean flag, int pos) {
      return obtainAtLevel(currentShapes, o != null ? new ISolidObject[]{o} : null, flag, false, pos);
   }

   public static SelectionEvent obtainMulti(ShapeView currentShapes, ISolidObject[] os) {
      return obtainMultiFlagged(currentShapes, os, false);
   }

   public static SelectionEvent obtainMultiAtLevel(ShapeView currentShapes, ISolidObject[] os, int pos) {
      return obtainMultiFlaggedAtLevel(currentShapes, os, false, pos);
   }

   public static SelectionEvent obtainMultiFlagged(ShapeView currentShapes, ISolidObject[] os, boolean flag) {
      return obtain(currentShapes, os, flag, false);
   }

   public static SelectionEvent obtainMultiFlaggedAtLevel(ShapeView currentShapes, ISolidObject[] os, boolean flag, int pos) {
      return obtainAtLevel(currentShapes, os, flag, false, pos);
   }

   /**
    * Returns null for a null view. Otherwise it takes the oldest pooled event or builds a new one.
    * On reuse, the objects, view, bounds and flag are replaced, the position is reset to -1 and
    * the children are cleared, while the tag is kept.
    */
   public static SelectionEvent obtain(ShapeView currentShapes, ISolidObject[] o, boolean flag, boolean secondary) {
      if (currentShapes == null) {
         return null;
      } else {
         SelectionEvent e = null;
         if (pool.size() > 0) {
            e = (SelectionEvent)pool.remove(0);
            e.view = currentShapes;
            e.objects = o;
            e.rect = getScaledBounds(e.objects, currentShapes, e.getPosition());
            e.flag = flag;
            e.position = -1;
            e.children = null;
         } else {
            e = new SelectionEvent(currentShapes, o, flag, secondary, -1);
         }

         return e;
      }
   }

   /**
    * There is no null check here, so the view must be non-null because getScaledBounds reads its
    * scale. Unlike obtain, it stores pos as the position.
    */
   public static SelectionEvent obtainAtLevel(ShapeView currentShapes, ISolidObject[] o, boolean flag, boolean secondary, int pos) {
      SelectionEvent e = null;
      if (pool.size() > 0) {
         e = (SelectionEvent)pool.remove(0);
         e.view = currentShapes;
         e.objects = o;
         e.rect = getScaledBounds(e.objects, currentShapes, pos);
         e.flag = flag;
         e.position = pos;
         e.children = null;
      } else {
         e = new SelectionEvent(currentShapes, o, flag, secondary, pos);
      }

      return e;
   }

   /**
    * e must be non-null. The contains check stops the same instance from being pooled twice. The
    * objects and view are dropped, but the bounds, flag, position, tag and children stay until the
    * next obtain.
    */
   public static void recycle(SelectionEvent e) {
      if (!pool.contains(e)) {
         pool.add(e);
      }

      e.objects = null;
      e.view = null;
   }

   /**
    * Empties the pool and drops any pending bounds, so the next flag-1 calculation adds nothing
    * extra.
    */
   public static void clearPool() {
      pool.clear();
      pendingBounds = null;
   }

   public ShapeView getView() {
      return this.view;
   }

   /**
    * Stored by reference. computeBounds only reads it when adding it to a result.
    */
   public static void setPendingBounds(Rectangle r) {
      pendingBounds = r;
   }

   /**
    * getViewBounds runs computeBounds with flag 1, which merges any older pending bounds and
    * clears them before this assignment. The new value therefore includes the previous one. An
    * empty or null array leaves it null.
    */
   public static void updatePendingBounds(ISolidObject[] c, ShapeView view) {
      pendingBounds = getViewBounds(c, view);
   }

   public void setChildren(ISolidObject[] c) {
      this.children = c;
   }

   public ISolidObject[] getChildren() {
      return this.children;
   }
}
