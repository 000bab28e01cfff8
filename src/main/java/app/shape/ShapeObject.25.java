package app.shape;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageUtils;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;
import app.format2.ContentFormat;
import app.format2.PictureObject;
import app.render.paint.core.RenderContext;
import app.shape.connector.PresetShape;
import app.shape.edit.AttLibUtil;
import app.imagecache.SlideUtils;
import app.text.model.base.CellRef;
import app.text.model.base.DocumentModel;
import app.text.model.view.Bounds;
import app.text.model.view.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {
   private transient boolean dirty;
   private transient boolean isLocked;
   private transient boolean dirtyCache;
   protected float width;
   protected float height;
   private transient boolean clipPending;
   transient double scale = 1.0D;
   transient int counter;
   protected transient boolean flipped;
   private transient boolean layoutPending;
   private transient ContentFormat primaryFormat;
   private transient ContentFormat secondaryFormat;
   protected transient Color vSolidFillColor;
   protected transient Color vGradFillColor;
   public transient float offsetX2;
   public transient float offsetY2;
   private transient boolean frozen;
   private transient float cachedX = Float.NaN;
   private transient float cachedY = Float.NaN;
   private transient RenderContext renderContext;
   protected transient boolean visible = true;
   public transient boolean autoContentSize;
   private transient boolean highlighted;
   private transient int groupId = -1;
   private transient int groupDepth;
   private static transient boolean firstRun;
   transient boolean clipped;
   private transient BasicStroke stroke;
   protected transient boolean locked2;
   private transient boolean enabled = true;
   private transient boolean moved = false;
   private transient Point2D.Float[] points;
   private transient boolean resizable = true;
   private transient int vDefaultLawId;
   private transient int layoutIndex;
   transient boolean mirrored = true;
   private transient boolean expanded;
   private transient boolean autoRotate;
   private transient boolean pausedByShape;
   private transient int cropIndex;
   transient BufferedImage[] debugImages;
   private transient boolean flipX;
   private transient boolean oleEditing;
   private transient boolean dragging;
   private transient boolean dropped;
   private transient float oriHeight = -1.0F;
   private transient float oriWidth = -1.0F;
   private transient float aspectRatio;
   private transient boolean vCornerGlyphsVisible;
   private transient float arrowSize;
   private transient float arrowLength;
   private transient CellRef attr;
   private transient boolean animated;
   private transient boolean clipped2;
   private transient float adjustValue;
   private transient boolean adjustBySS;
   private transient int cacheKey = -1;
   public transient ISolidObject anchorObject;
   private transient boolean animSkipped;
   private transient int calloutFlag;
   private transient float cachedMargin;
   private transient int cellOffsetX;
   private transient int cellOffsetY;
   private transient boolean grayFlag;
   private transient double widthScale = 1.0D;
   private transient double heightScale = 1.0D;

   /**
    * Draws a centered placeholder icon for an empty shape in application type 2. It draws nothing
    * for type 21 while editing, or in preview mode unless the type is 29.
    */
   public void drawPlaceHolderImage(Graphics graphics, double zoomX, double zoomY, Point2D offset, int type, boolean preview, boolean plain) {
      Graphics2D g2 = (Graphics2D)graphics;
      if ((type != 21 || !this.isEditing()) && (!preview || type == 29)) {
         if (this.getApplicationType() == 2) {
            if (!this.hasContent()) {
               Shape shape = ObjectRenderUtil.transformShape(this.getShapeByPointer().getShape(), zoomX, zoomY, offset);
               // Converts the total angle from degrees to radians. The graphics context is rotated
               // about the shape's center, so every exit path after this point must undo the same
               // rotation.
               double angle = (double)this.getTotalAngle() * Math.PI / 180.0D;
               double centerX = 0.0D;
               double centerY = 0.0D;
               if (angle != 0.0D && shape != null) {
                  centerX = shape.getBounds2D().getCenterX();
                  centerY = shape.getBounds2D().getCenterY();
                  g2.rotate(angle, centerX, centerY);
               }

               Image image = null;
               if (preview && type == 29) {
                  // A preview of type 29 renders the icon at twice the horizontal zoom instead of
                  // taking a fixed cached icon.
                  image = ImageLoader.renderImage(2506, 0, (float)zoomX * 2.0F);
               } else if (type != 22 && type != 29) {
                  if (type == 24) {
                     image = SlideUtils.getAltPlaceHolderIcon();
                  } else if (type == 21) {
                     image = ImageLoader.getImageFor(2524, true);
                  } else if (type == 20) {
                     image = ImageLoader.getImageFor(2503, true);
                  }
               } else {
                  image = SlideUtils.getPlaceHolderIcon();
               }

               if (image != null) {
                  int imageWidth = image.getWidth((ImageObserver)null);
                  int imageHeight = image.getHeight((ImageObserver)null);
                  // An image without a known size yet, such as one still loading, is not drawn.
                  // The rotation applied above is reverted before the early return so the caller's
                  // Graphics is not left rotated.
                  if (imageWidth <= 0 || imageHeight <= 0) {
                     if (angle != 0.0D && shape != null) {
                        g2.rotate(-angle, centerX, centerY);
                     }

                     return;
                  }

                  // The icon is drawn only when the shape is strictly larger in both dimensions.
                  // For example, a 100x60 shape holding a 32x32 icon gives left = x+34 and top =
                  // y+14.
                  if (shape.getBounds().width > imageWidth && shape.getBounds().height > imageHeight) {
                     int left = shape.getBounds().x + (shape.getBounds().width - imageWidth) / 2;
                     int top = shape.getBounds().y + (shape.getBounds().height - imageHeight) / 2;
                     // The plain mode always draws the icon as is, and it neither reads nor
                     // changes the shared flag.
                     if (plain) {
                        g2.drawImage(image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                     } else if (ShapeUtil.autoFitFlag) {
                        // once the flag is set, the icon is drawn faded
                        BufferedImage copy = new BufferedImage(imageWidth, imageHeight, 1);
                        copy.getGraphics().drawImage(image, 0, 0, imageWidth, imageHeight, (ImageObserver)null);
                        BufferedImage filtered = ImageUtils.applyImageEffects(copy, null, 0.0D, 0.0D, 0.0D, 0.0D, 1, 0.0D, 1.0D, null, 0);
                        image = ImageUtils.applyOpacity(filtered, 0.3F);
                        g2.drawImage((Image)image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                     } else {
                        // This is the first non-plain draw while the static flag is clear. It
                        // draws at full opacity and then sets the flag, so later non-plain draws
                        // in any instance take the faded branch.
                        g2.drawImage(image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                        ShapeUtil.autoFitFlag = true;
                     }
                  }
               }

               if (angle != 0.0D && shape != null) {
                  g2.rotate(-angle, centerX, centerY);
               }

            }
         }
      }
   }

   /**
    * Returns true only for an insert-type placeholder in application type 2. When onlyType29 is
    * set, the placeholder type must also be exactly 29.
    */
   private boolean isPlaceHolderShape(boolean onlyType29) {
      if (this.getApplicationType() == 2) {
         int placeHolderType = this.getPlaceHolderType();
         if (ShapeUtil.isInsertType(placeHolderType)) {
            if (onlyType29) {
               if (placeHolderType != 29) {
                  return false;
               }

               return true;
            }

            return true;
         }
      }

      return false;
   }

   @Override
   public void setDefaultSize(boolean defaultSize) {
      this.attributes = DoorsUtil.setIntValue(this.attributes, 16667, defaultSize ? 1 : 0, false);
   }

   @Override
   public boolean isDefaultSize() {
      // An unset value counts as the default size, so only an explicit 0 reports false.
      int value = DoorsUtil.getIntValue(this.attributes, 16667);
      if (!DoorsUtil.isIntSet(value)) {
         return true;
      } else {
         return value == 1;
      }
   }

   @Override
   public void pauseAdjustByShape(boolean paused) {
      this.pausedByShape = paused;
   }

   @Override
   public boolean isPauseAdjustByShape() {
      return this.pausedByShape;
   }

   @Override
   public void setNativeHandle(int handle) {
      this.cropIndex = handle;
   }

   @Override
   public int getNativeHandle() {
      return this.cropIndex;
   }

   @Override
   public void setShapeStyleIndex(int index) {
      // A negative index clears the stored value instead of storing it, and the getter then
      // reports -1.
      if (index >= 0) {
         this.attributes = DoorsUtil.setIntValue(this.attributes, 16689, index, false);
      } else {
         this.attributes = DoorsUtil.removeValue(this.attributes, 16689);
      }

   }

   @Override
   public int getShapeStyleIndex() {
      int value = DoorsUtil.getIntValue(this.attributes, 16689);
      return DoorsUtil.isIntSet(value) ? value : -1;
   }

   @Override
   public void setShapeStyleType(int type) {
      if (type >= 0) {
         this.attributes = DoorsUtil.setIntValue(this.attributes, 16695, type, false);
      } else {
         this.attributes = DoorsUtil.removeValue(this.attributes, 16695);
      }

   }

   @Override
   public int getShapeStyleType() {
      int value = DoorsUtil.getIntValue(this.attributes, 16695);
      // Without an explicit style type, the value comes from the fill kind applier.
      return DoorsUtil.isIntSet(value) ? value : AttrStyleApplier.getFillKindOrZero(this);
   }

   @Override
   public void setIsForTempIcon(boolean forTempIcon) {
      this.attributes = DoorsUtil.setIntValue(this.attributes, 16690, forTempIcon ? 1 : 0, false);
   }

   @Override
   public boolean isForTempIcon() {
      // Unlike isDefaultSize, an unset value here means false.
      int value = DoorsUtil.getIntValue(this.attributes, 16690);
      if (!DoorsUtil.isIntSet(value)) {
         return false;
      } else {
         return value == 1;
      }
   }

   @Override
   public boolean isSVG() {
      SolidContentInterface content = this.getDataByPointer();
      return content != null && content instanceof PictureObject ? ((PictureObject)content).getImageType() == 17 : false;
   }

   @Override
   public boolean hasDefaultAttr() {
      return this.autoRotate;
   }

   @Override
   public void setHasDefaultAttr(boolean hasDefaultAttr) {
      this.autoRotate = hasDefaultAttr;
   }

   @Override
   public BufferedImage[] getShadowImageForWeb() {
      return AppContext2.webMode ? this.debugImages : null;
   }

   @Override
   public void setJalsaLioToShape(boolean jalsaLioToShape) {
      this.isLocked = jalsaLioToShape;
   }

   @Override
   public boolean isJalsaLioToShape() {
      return this.isLocked;
   }

   public void setForcedFlag(boolean forced) {
      this.dirtyCache = forced;
   }

   public boolean isForcedFlag() {
      return this.dirtyCache;
   }

   @Override
   public void setIconObj(boolean iconObj) {
      this.dirty = iconObj;
   }

   @Override
   public boolean isIconObj() {
      return this.dirty;
   }

   public void setSingleCellRange(boolean singleCellRange) {
      this.flipX = singleCellRange;
   }

   /**
    * Marks the text as a single cell range when its span matches the selection ranges. ranges[0]
    * holds the count of start/end pairs, which follow from index 1 onward. Pair k's start is at
    * ranges[2k-1] and its end at ranges[2k]. The code must be called with text content whose row
    * span element is not null.
    */
   public void updateSingleCellRange(DocumentModel model, long[] ranges) {
      boolean single = false;
      SolidContentInterface content = this.getDataByPointer();
      if (content != null && content instanceof TextContent) {
         RowSpanElement span = ((TextContent)content).getRowSpanElement();
         long start = span.getStartPosition(model);
         long end = span.getEndPosition(model);
         if (ShapeUtil.isTitleType(this.getPlaceHolderType())) {
            // The span of a title placeholder is compared one position shorter at the end.
            --end;
         }

         boolean oneRange = ranges[0] == 1L;
         // With a single pair, the span must equal ranges[2] through ranges[3], and a pair of 0 to
         // 0 never counts.
         if (oneRange && start == ranges[2] && end == ranges[3] && (ranges[2] != 0L || ranges[3] != 0L)) {
            single = true;
         }

         // With several pairs, each pair after the first must be a single position, start equal to
         // end. The whole span must then run from ranges[2] to the last element of the array.
         if (ranges[0] > 1L) {
            single = true;

            for(int i = (int)ranges[0]; i > 1; --i) {
               if (ranges[i * 2] != ranges[i * 2 - 1]) {
                  single = false;
                  break;
               }
            }

            if (single) {
               if (start != ranges[2] || end != ranges[ranges.length - 1]) {
                  single = false;
               }
            }
         }
      }

      this.flipX = single;
   }

   public boolean isSingleCellRange() {
      return this.flipX;
   }

   @Override
   public void setPictureClipSize(boolean clipSize) {
      this.dragging = clipSize;
   }

   @Override
   public void setPictureClipSize(int clipType) {
      if (clipType >= 1 && clipType <= 11) {
         this.dragging = true;
      } else {
         this.dragging = false;
      }

   }

   @Override
   public boolean isPictureClipSize() {
      return this.dragging;
   }

   @Override
   public void setPictureClipShape(boolean clipShape) {
      this.dropped = clipShape;
   }

   @Override
   public boolean isPictureClipShape() {
      return this.dropped;
   }

   /**
    * For some preset shape types, when the stored value in entry 600001 is below the threshold,
    * the adjustment values are recomputed from the current coordinate size. Only the low 32 bits
    * of the stored long are compared. The cast to PresetShape assumes that every listed type is
    * backed by one.
    */
   private void refreshAdjustments(DoorData data) {
      if (data != null) {
         DoorData entry = data.getData().getEntry(600001);
         if (entry != null && entry.getValue(7, 29) != null && (((Long)entry.getValue(7, 29)).longValue() & 4294967295L) < 8211L && (this.getShapeType() == 104 || this.getShapeType() == 103 || this.getShapeType() == 105 || this.getShapeType() == 102 || this.getShapeType() == 13 || this.getShapeType() == 66 || this.getShapeType() == 67 || this.getShapeType() == 68 || this.getShapeType() == 182 || this.getShapeType() == 76 || this.getShapeType() == 89 || this.getShapeType() == 90)) {
            PresetShape preset = (PresetShape)this.getShapeByPointer();
            preset.updateCoordSize();
            preset.setAdj(preset.computeAdjValues(preset.getType(), preset.getAdj(), preset.getAdj().length));
         }

      }
   }

   public boolean isLockedFlag() {
      return this.clipped2;
   }

   public void setLockedFlag(boolean locked) {
      this.clipped2 = locked;
   }

   public float getAdjustValue() {
      return this.adjustValue;
   }

   public void setAdjustValue(float value) {
      this.adjustValue = value;
   }

   @Override
   public void setOleEditStatus(boolean editing) {
      this.oleEditing = editing;
   }

   @Override
   public boolean getOleEditStatus() {
      return this.oleEditing;
   }

   public boolean isPendingFlag() {
      return this.clipPending;
   }

   public void setPendingFlag(boolean pending) {
      this.clipPending = pending;
   }

   @Override
   public boolean isRecalcBounds() {
      boolean recalc = true;
      // Object type 22 is assumed to be a GroupShape2 and uses its own flag. Every other type
      // always recalculates.
      if (this.getObjectType() == 22) {
         recalc = ((GroupShape2)this).recalcBounds;
      }

      return recalc;
   }

   public Bounds getTextBounds(TextContent content) {
      // When the fit mode is 0, no text bounds are reported. Otherwise a fixed 6x5 box is placed
      // 10 and 9 units in from the shape's right and bottom edges, relative to the frame offset.
      if (this.calloutFlag == 0) {
         return null;
      } else if (content == null) {
         return null;
      } else {
         TextFrame frame = content.getTextFrame();
         if (frame == null) {
            return null;
         } else {
            Bounds bounds = frame.computeOffset(new Bounds());
            bounds.x = bounds.x + this.width - 10.0F;
            bounds.y = bounds.y + this.height - 9.0F;
            bounds.width = 6.0F;
            bounds.height = 5.0F;
            return bounds;
         }
      }
   }

   public int getTextFitMode() {
      return this.calloutFlag;
   }

   public void setTextFitMode(int mode) {
      this.calloutFlag = mode;
   }

   public float getTextFitWidth() {
      return this.cachedMargin;
   }

   public void setTextFitWidth(float fitWidth) {
      this.cachedMargin = fitWidth;
   }

   /**
    * Shrinks the shape's height to the text lines that fit under the limit. It returns and stores
    * mode 1 when at least one line fits, or when the saved fit width is already below the limit.
    * It returns mode 2 when not even the first child of the first line fits; in that case that
    * child is counted anyway, so the height never drops to the insets alone.
    */
   public byte fitTextToWidth(float limit) {
      SolidContentInterface content = this.getDataByPointer();
      if (content instanceof TextContent && ((TextContent)content).needsRotationReset()) {
         TextEditor editor = ((TextContent)content).getTextEditor();
         ShapeView view = editor.getViewFactory().getView(editor);
         ((TextContent)content).resetRotation();
         ((TextContent)content).setNeedsRotationReset(false);
         // Rotation is cleared and the text laid out again before measuring, so the extents below
         // are those of unrotated text.
         this.setRotateAngle(0.0F);
         TextAutoFitter.layoutText(this, view, 2);
      }

      // A fit width of 0 means none has been saved yet, so the current height is taken as the
      // baseline.
      if (this.cachedMargin == 0.0F) {
         this.cachedMargin = this.height;
      }

      if (this.cachedMargin < limit) {
         this.calloutFlag = 1;
         return 1;
      } else {
         // This branch casts the content to TextContent without checking its type first.
         TextFrame frame = ((TextContent)this.getDataByPointer()).getTextFrame();
         float inset = frame.getTopInset();
         float spacing = frame.getTopSpacing();
         float total = inset + spacing;
         LayoutNode node = frame.getFirstLine();

         // adds whole nodes while they fit, then the children of the first node that does not
         while(node != null && total + node.getExtent((byte)1) < limit) {
            total += node.getExtent((byte)1);
            node = node.getNext();
         }

         if (node != null) {
            node = node.getFirstChild();
         }

         while(node != null && total + node.getExtent((byte)1) < limit) {
            total += node.getExtent((byte)1);
            node = node.getNext();
         }

         if (total == inset + spacing) {
            this.calloutFlag = 2;
            // This assumes that the first line and its first child exist whenever no node fit.
            total += frame.getFirstLine().getFirstChild().getExtent((byte)1);
         } else {
            this.calloutFlag = 1;
         }

         this.setTextAttLib(CellAttributes.resolveAttLib(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib(), false));
         this.setSize(this.width, total);
         return (byte)this.calloutFlag;
      }
   }

   @Override
   public float getOriheight() {
      if (AttLibUtil.isValidContentObject(this)) {
         PictureObject picture = (PictureObject)this.getDataByPointer();
         // The shadow offsets are treated as a percentage of the physical height. For example, a
         // height of 200 with offsets of 5 and 5 gives 200 - 20 = 180. If the content is not
         // valid, the last stored value is returned, and it starts at -1.
         this.oriHeight = picture.getPhysicalHeight() - Math.round((picture.getShadowOffsetX() + picture.getShadowOffsetY()) * picture.getPhysicalHeight() / 100.0F);
      }

      return this.oriHeight;
   }

   @Override
   public float getOriwidth() {
      if (AttLibUtil.isValidContentObject(this)) {
         PictureObject picture = (PictureObject)this.getDataByPointer();
         // This works the same way as getOriheight, but it uses the shadow size values and the
         // physical width.
         this.oriWidth = picture.getPhysicalWidth() - Math.round((picture.getShadowSizeX() + picture.getShadowSizeY()) * picture.getPhysicalWidth() / 100.0F);
      }

      return this.oriWidth;
   }

   @Override
   public void setOriheight(float oriHeight) {
      this.oriHeight = oriHeight;
   }

   @Override
   public void setOriwidth(float oriWidth) {
      this.oriWidth = oriWidth;
   }

   @Override
   public void setAspectRatio(float ratio) {
      this.aspectRatio = ratio;
   }

   @Override
   public float getAspectRatio() {
      return this.aspectRatio;
   }

   @Override
   public void setCommmentFlag(boolean commentFlag) {
      this.vCornerGlyphsVisible = commentFlag;
   }

   @Override
   public boolean isCommentFlag() {
      return this.vCornerGlyphsVisible;
   }

   @Override
   public void setPreXandY(float preX, float preY) {
      this.arrowSize = preX;
      this.arrowLength = preY;
   }

   public float[] getPreXY() {
      return new float[]{this.arrowSize, this.arrowLength};
   }

   @Override
   public int getMoveX() {
      // When no previous X has been stored (0), the move falls back to 10. Otherwise it is the
      // current X minus the previous X, truncated to an int.
      return this.arrowSize == 0.0F ? 10 : (int)(this.getX() - this.arrowSize);
   }

   @Override
   public int getMoveY() {
      // This works like getMoveX, for the Y axis.
      return this.arrowLength == 0.0F ? 10 : (int)(this.getY() - this.arrowLength);
   }

   @Override
   public void setAttr(CellRef attr) {
      this.attr = attr;
   }

   @Override
   public CellRef getAttr() {
      return this.attr;
   }

   @Override
   public void setLinkRange(boolean linkRange) {
      this.animated = linkRange;
   }

   @Override
   public boolean isLinkRange() {
      return this.animated;
   }

   @Override
   public void setAdjustBySSShape(boolean adjust) {
      this.adjustBySS = adjust;
   }

   @Override
   public boolean needAdjustBySSShape() {
      return this.adjustBySS;
   }

   @Override
   public int getCacheImageKey() {
      return this.cacheKey;
   }

   @Override
   public void setCacheImageKey(int key) {
      this.cacheKey = key;
   }

   @Override
   public ISolidObject getTempObject() {
      return this.anchorObject;
   }

   @Override
   public void setTempObject(ISolidObject tempObject) {
      this.anchorObject = tempObject;
   }

   @Override
   public boolean isTempObject() {
      return this.animSkipped;
   }

   @Override
   public void setTempStatus(boolean tempStatus) {
      this.animSkipped = tempStatus;
   }

   public void setTextMarginLeft(float margin) {
      this.attributes = DoorsUtil.setFloatValue(this.attributes, 16760, margin, false);
   }

   public void setTextMarginTop(float margin) {
      this.attributes = DoorsUtil.setFloatValue(this.attributes, 16761, margin, false);
   }

   public void setTextMarginRight(float margin) {
      this.attributes = DoorsUtil.setFloatValue(this.attributes, 16762, margin, false);
   }

   public void setTextMarginBottom(float margin) {
      this.attributes = DoorsUtil.setFloatValue(this.attributes, 16763, margin, false);
   }

   public float getTextMarginLeft() {
      float margin = DoorsUtil.getFloatValue(this.attributes, 16760);
      // An unset margin is reported as -1, which keeps it distinct from an explicit 0.
      return !DoorsUtil.isFloatSet(margin) ? -1.0F : margin;
   }

   public float getTextMarginTop() {
      float margin = DoorsUtil.getFloatValue(this.attributes, 16761);
      return !DoorsUtil.isFloatSet(margin) ? -1.0F : margin;
   }

   public float getTextMarginRight() {
      float margin = DoorsUtil.getFloatValue(this.attributes, 16762);
      return !DoorsUtil.isFloatSet(margin) ? -1.0F : margin;
   }

   public float getTextMarginBottom() {
      float margin = DoorsUtil.getFloatValue(this.attributes, 16763);
      return !DoorsUtil.isFloatSet(margin) ? -1.0F : margin;
   }

   @Override
   public void setGrayFlag(boolean gray) {
      this.grayFlag = gray;
   }

   @Override
   public boolean getGrayFlag() {
      return this.grayFlag;
   }

   @Override
   public double getWidthScale() {
      return this.widthScale;
   }

   @Override
   public void setWidthScale(double widthScale) {
      this.widthScale = widthScale;
   }

   @Override
   public double getHeightScale() {
      return this.heightScale;
   }

   @Override
   public void setHeightScale(double heightScale) {
      this.heightScale = heightScale;
   }

   public int getCellOffsetX() {
      return this.cellOffsetX;
   }

   public void setCellOffsetX(int offsetX) {
      this.cellOffsetX = offsetX;
   }

   public int getCellOffsetY() {
      return this.cellOffsetY;
   }

   public void setCellOffsetY(int offsetY) {
      this.cellOffsetY = offsetY;
   }
}
