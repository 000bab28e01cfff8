package app.shape;

import app.format2.PictureObject;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.ElbowConnector;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ShapePainter;
import app.shape.edit.ShapeUtils;
import app.shape.edit.PathStyler;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

	/**
	 * 类型。
	 */
	protected int shapeKind = -1;

	/**
	 * 宽度。
	 */
	protected float width;

	/**
	 * 高度。
	 */
	protected float height;

	public transient int fillAttIndex;

	/**
	 * 线型属性库索引。
	 */
	public transient int lineAttLib;

	/**
	 * 阴影属性库索引。
	 */
	public transient int shadowAttIndex;

	public transient int lineOtherIndex;

	public transient int textAttIndex;

	/**
	 * 属性表。
	 */
    protected transient AttrTable attrTable;

    protected transient boolean visible = true;

	/**
	 * 显示范围是否需要重新计算。
	 */
	protected transient boolean pathDirty = true;

    /** The scale between height and width. */
    transient double scale = 1;

	/** The width and height direction compose. */
	transient int counter;

	/**
	 * 图形最大范围。
	 */
	protected transient Rectangle2D.Float cachedBounds;

	/**
	 * 代表cachedBounds的是哪类Bounds。
	 */
	protected transient int cacheGen;

	protected transient boolean inverted;

	/**
	 * 图像。
	 */
	protected transient BufferedImage cachedImage;
	/**
	 * 是否打印背景。
	 */
	protected transient boolean imageDirty;

	public transient boolean contentChanged;

	public transient boolean autoContentSize;

	/**
	 * 计算显示尺寸。
	 *
	 * @param dataType
	 *            数据类型。
	 * @param bound
	 *            边框尺寸信息。
	 */
	private Rectangle2D.Float computeShowBounds(int dataType, Rectangle2D.Float bound) {
		Rectangle2D.Float showBounds;
		if (bound == null) {
			showBounds = new Rectangle2D.Float();
		} else {
			showBounds = bound;
		}
		// A shape cache supplies the bounds directly, except for a JalsaLio object whose hide
		// value is 1, which takes the full geometric path.
		if (ObjectFilters.hasShapeCache(this) && (getHide() != 1 || !isJalsaLio())) {
			Rectangle2D.Float cacheBounds = getShapeCache().getBounds();
			showBounds.setRect(cacheBounds);
			showBounds = getEffectBounds(cacheBounds, this, dataType, showBounds);
		} else {
			IBaseShape shapeByPointer = getShapeByPointer();
			boolean isTwoPointShape = ShapeUtil.checkShapeTypeFlags(shapeKind, false, true);
			Shape mainShape = null;
			Shape secondaryShape = null;
			Shape headTailShape = null;
			if (shapeByPointer != null && shapeByPointer.hasArrow()) {
				mainShape = getFinalShape(shapeByPointer.getCutLine(this));
				headTailShape = getFinalShape(shapeByPointer.getArrowShape());
			}
			Shape primaryShape;
			if (!isTwoPointShape) {
				primaryShape = isJalsaLio() ? getTransformedShape(shapeByPointer.getShape()) : getFinalShape();
			} else {
				primaryShape = getFinalShape(shapeByPointer.getShape());
				if (shapeByPointer instanceof ElbowConnector) {
					GeneralPath extensionPath = null;

					if (!((ElbowConnector) shapeByPointer).isShowOutline()) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(getFinalShape(getRectBounds(false)), false);
					}
					if (mainShape != null) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(mainShape, false);
					}
					if (headTailShape != null) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(headTailShape, false);
					}
					secondaryShape = extensionPath;
				}
			}
			boolean bounds = false;
			if (primaryShape != null) {
				Rectangle2D rect = ShapeCombiner.boundsOf(primaryShape);
				// A zero-sized rectangle at the origin counts as no geometry. One-dimensional
				// shapes fall back to the frame and return early without effect, text or animation
				// bounds; two-point shapes use the elbow extension or the frame instead.
				if (rect.getX() == 0.0 && rect.getY() == 0.0 && rect.getWidth() == 0 && rect.getHeight() == 0) {
					bounds = true;
					if(!isTwoPointShape){
						showBounds.setRect(getFinalShape(getRectBounds(false)).getBounds2D());
						pathDirty = false;
						return showBounds;
					}
					else{
						Rectangle2D b = secondaryShape != null ? secondaryShape.getBounds2D() : getFinalShape(getRectBounds(false)).getBounds2D();
						showBounds.setRect(b);
					}
				} else {
					double width = rect.getWidth();
					double height = rect.getHeight();
					// A horizontal or vertical line has zero area; each zero side is widened to 1
					// so the bounds stay non-empty and can still be hit and repainted.
					if (width == 0.0 || height == 0.0) {
						if (width == 0.0) {
							width = 1.0;
						}
						if (height == 0.0) {
							height = 1.0;
						}
						rect.setFrame(rect.getX(), rect.getY(), width, height);
					}
					showBounds.setRect(rect);
				}
				if (secondaryShape != null && !bounds) {
					showBounds.add(secondaryShape.getBounds2D());
				}
			}
			if (getShapeType() == 19 || (shapeByPointer != null
					&& (shapeByPointer.getOriginX() != 0 || shapeByPointer.getOriginY() != 0))) {
				showBounds.add(getFinalShape(getRectBounds(false)).getBounds2D());
			}

			// The arrow scale is turned into pixels; pictures double it and add 1. A stroke is
			// built only above 2 pixels, so thin lines add nothing to the bounds.
			double scale = ShapeBorderAttributes.getArrowScale(attrTable, getLineAttRow(), lineAttLib)
					* DlgUtility.POINT_TO_PIXEL;
			if (getDataByPointer() instanceof PictureObject)
				scale = scale * 2 + 1;
			// When the flag in the fill row is off, the scale is zeroed, which also removes the
			// stroke and the stroked-path widening below.
			if (!CellAttributes3.isFlag(attrTable, getFillAttRow(), lineOtherIndex)) {
				scale = 0;
			}
			BasicStroke stroke = scale > 2 ? new BasicStroke((float) scale) : null;
			if (!isTwoPointShape) {
				if (mainShape != null) {
					showBounds.add(
							(stroke != null ? stroke.createStrokedShape(mainShape) : mainShape).getBounds2D());
				}
				if (headTailShape != null && !headTailShape.getBounds().equals(ShapeUtil.emptyBounds)) {
					showBounds.add(
							(stroke != null ? stroke.createStrokedShape(headTailShape) : headTailShape).getBounds2D());
				}
			} else if (secondaryShape != null) {
				showBounds.add((stroke != null ? stroke.createStrokedShape(secondaryShape) : secondaryShape).getBounds2D());
			}

			int shadowStyle = ListFormatUtil.getListLevel(attrTable, getShadowAttRow(), shadowAttIndex);
			if (ObjectFilters.isShadowVisible(this, shadowStyle)) {
				Shape[] shaodwArray = null;
				if (!bounds) {
					shaodwArray = ShapePainter.getInstance().getOutlineShapes(this, primaryShape);
				}
				if (shaodwArray != null) {
					for (int i = 0; i < shaodwArray.length; i++) {
						showBounds.add(shaodwArray[i].getBounds2D());
						if (stroke != null) {
							showBounds.add(stroke.createStrokedShape(shaodwArray[i]).getBounds2D());
						}
					}
				}
				if (secondaryShape != null) {
					shaodwArray = ShapePainter.getInstance().getOutlineShapes(this,
							secondaryShape instanceof GeneralPath ? secondaryShape
									: new GeneralPath(secondaryShape));
					if (shaodwArray != null) {
						for (int i = 0; i < shaodwArray.length; i++) {
							showBounds.add(shaodwArray[i].getBounds2D());
							if (stroke != null) {
								showBounds.add(stroke.createStrokedShape(shaodwArray[i]).getBounds2D());
							}
						}
					}
				}
			}
			// In the stroked outline, arrow heads widen the bounds beyond the raw path. If the
			// styled path fails, the plain stroked outline is used instead.
			if (stroke != null && primaryShape != null && !bounds && (!isJalsaLioCan() || dataType != 8)) {
				try {
					PathStyler styler = new PathStyler();
					float[] size = null;
					if ((size == null || size.length != 2))
						size = new float[2];
					float[] arrowSize = PathStyler.createArrowHead(0, stroke.getLineWidth(), size,
							AttLibUtil.isStandardContent(this), shapeByPointer);
					if (stroke.getLineWidth() > 1) {
						primaryShape = styler.buildStrokePath(primaryShape, shapeByPointer, arrowSize, 0,
								stroke.getLineJoin(), stroke.getEndCap(), 0);
					} else {
						primaryShape = stroke.createStrokedShape(primaryShape);
					}
				} catch (Exception e) {
					primaryShape = stroke.createStrokedShape(primaryShape);
				}
				showBounds.add(primaryShape.getBounds2D());
			}

			showBounds = getEffectBounds(primaryShape, this, dataType, showBounds);
		}
		// The dirty flag is cleared before text and animation bounds are added, so they are part
		// of the cached result.
		pathDirty = false;
		if (dataType != 5 && !isJalsaLio()) {
			if (isEditing()) {
				showBounds.add(getTextSize());
			} else if (dataType != 2
					&& (ShapeObjectUtils.isSupportedObject(this) || ObjectRenderUtil.isEditableChart(this))
					&& getDataByPointer() != null) {
				Shape shape = getRealTextSize();
				if (shape != null) {
					showBounds.add(shape.getBounds2D());
				}
			}
		}
		// Animation paths are added only for data types below 4, for objects outside any group,
		// and for object types other than 13.
		if (dataType < 4 && getGroup() == null && getObjectType() != 13) {
			int[] arr = getAnimationPathByPointer();
			if (arr != null) {
				for (int i = arr.length - 1; i >= 0; i--) {
					ISolidObject object = getAnimationPath(arr[i]);
					if (object != null) {
						showBounds.add(object.getShowBounds(dataType));
					}
				}
			}
		}
		// Object type 30 grows by its outer insets, converted from points to pixels on each side.
		if (getObjectType() == 30) {
			float left = getLeftOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float right = getRightOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float top = getTopOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float bottom = getBottomOuterInset() * DlgUtility.POINT_TO_PIXEL;
			showBounds.x -= left;
			showBounds.y -= top;
			showBounds.width += right + left;
			showBounds.height += bottom + top;
		}
		return showBounds;
	}

	/**
	 * 获取显示尺寸。
	 *
	 * @param type
	 *            数据类型。
	 */
	public Rectangle2D.Float getBoundsByType(int type) {

		if (cachedBounds == null) {
			cachedBounds = new Rectangle2D.Float();
		}

		// Content size is reset before the dirty check, so any size change is included in the
		// bounds computed below.
		if (autoContentSize && contentChanged) {
			resetContentSize();
		}

		// The cache holds bounds for one data type only; asking for another type marks the path
		// dirty so the bounds are rebuilt for that type.
		if (cacheGen != type) {
			cacheGen = type;
			pathDirty = true;
		}

		// When the path is clean only text bounds are merged into the cache; this is cheaper than
		// a full rebuild but can only grow the cached rectangle.
		if (pathDirty) {
			cachedBounds = computeShowBounds(type, cachedBounds);
		} else if (type != 5 && ShapeObjectUtils.isSupportedObject(this)
				&& getDataByPointer() != null) {
			Rectangle2D size = getTextSize();
			if (isEditing() && !isJalsaLio()) {
				if (!cachedBounds.contains(size)) {
					cachedBounds.add(size);
				}
			} else if (type != 2) {
				if (getRectBounds(false).contains(size) || isJalsaLio()) {
				} else {
					cachedBounds.add(getRealTextSize().getBounds2D());
				}
			}

			else if (!getRectBounds(false).contains(size)) {
				pathDirty = true;
				return getBoundsByType(type);
			}
		}

		// If the computed bounds are empty while the object has a size, its own position and size
		// are used as a fallback.
		if (cachedBounds.equals(ShapeUtil.emptyBounds) && (width != 0 || height != 0)) {
			cachedBounds.setRect(getX(), getY(), width, height);
		}

		return cachedBounds;
	}
	@Override
	public Shape getRealTextSize() {
		return getRealTextSize(true);
	}
	@Override
	public Shape getRealTextSize(boolean forUI) {
		SolidContentInterface solidContentInterface = getDataByPointer();
		if (solidContentInterface == null) {
			return null;
		}

		Rectangle2D shape;
		boolean isExtraTextContent = true;
		if (ShapeObjectUtils.isSupportedObject(this)) {
			shape = ShapeUtils.getTextBounds(this, 1.0, 1.0, null);
		} else {
			shape = getShapeByPointer().getTextSize();
		}

		// The shared transform is overwritten by each setToRotation call, so it must not be held
		// across calls.
		AffineTransform transform = ShapeObjectUtils.getSharedTransform();

		Rectangle2D textRect = shape;
		boolean userChecked = solidContentInterface.isEditing();
		int contentType = solidContentInterface.getContentType();
		boolean isText = contentType == 7;

		// Extra text content is off for text being edited outside JalsaLio, for text whose
		// attribute check is unset, and for non-text that is being edited.
		if (isText && (userChecked && !isJalsaLio()
				|| !CellAttributes.isChecked(attrTable, getTextAttRow(), getTextAttLib()))
				|| !isText && userChecked) {
			isExtraTextContent = false;
		}
		float totalAngle = getTotalAngle();

		float tempAngle = getSpinAngle();
		boolean shouldTransform = isText && totalAngle != 0
				|| isText && tempAngle != 0
				|| !isText && userChecked;

		// Without a transform, rotated text is centred on the shape's final centre and then turned
		// by the total angle about its own centre.
		if (!shouldTransform) {
			if (totalAngle != 0) {
				Point2D point = getFinalCenterPoint(1.0, 1.0, null);
				textRect.setFrame(textRect.getX() + point.getX() - textRect.getCenterX(),
						textRect.getY() + point.getY() - textRect.getCenterY(), textRect.getWidth(),
						textRect.getHeight());

				transform.setToRotation(totalAngle * Math.PI / 180, textRect.getCenterX(), textRect.getCenterY());
				return transform.createTransformedShape(textRect);
			} else {
				return shape;
			}
		} else if (isExtraTextContent) {
			double radians = totalAngle * Math.PI / 180;
			Point2D point = getFinalCenterPoint(1.0, 1.0, null);
			if (forUI && isExtraTextContent && (solidContentInterface.getContentType() == 7)) {
				int depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
				// Depths 1 to 3 add a quarter, half or three-quarter turn to the text direction; a
				// flip adds a further half turn.
				if (depth >= 1 && depth <= 3) {
					transform.setToRotation(radians, point.getX(), point.getY());
					Shape shape1 = transform.createTransformedShape(shape);
					Rectangle2D variRect;
					Rectangle2D textSrcRect = shape1.getBounds2D();

					//处理文字坐标问题
					transform.setToRotation(-radians, textSrcRect.getCenterX(), textSrcRect.getCenterY());
					variRect = transform.createTransformedShape(shape1).getBounds2D();
					double dx = 0;
					double directRotate = 0;
					if (depth == 1) {
						directRotate = Math.PI / 2;
					} else if (depth == 2) {
						directRotate = Math.PI;
					} else {
						directRotate = Math.PI * 3 / 2;
					}
					if (getFlip() >= 1) {
						directRotate = directRotate + Math.PI;
					}
					transform.setToRotation(directRotate, point.getX(), point.getY());
					double[] ds = new double[] { variRect.getCenterX(), variRect.getCenterY() };
					transform.transform(ds, 0, ds, 0, 1);
					double varW = variRect.getWidth();
					double varH = variRect.getHeight();
					variRect.setFrame(ds[0] - varW / 2, ds[1] - varH / 2, varW, varH);
					if (depth == 1) {
						totalAngle = totalAngle + 90;
					} else if (depth == 2) {
						totalAngle = totalAngle + 180;
					} else if (depth == 3) {
						totalAngle = totalAngle + 270;
					}
					transform.setToRotation(totalAngle * Math.PI / 180, variRect.getCenterX(), variRect.getCenterY());
					return transform.createTransformedShape(variRect);
				}
			}
			point = getFinalCenterPoint(1.0, 1.0, null);
			Shape frame = ShapeObjectUtils.rotateShape(point.getX(), point.getY(), radians, textRect);
			if (tempAngle != 0) {
				radians = tempAngle * Math.PI / 180;
				Rectangle2D var = getTextSize();
				frame = ShapeObjectUtils.rotateShape(var.getCenterX(), var.getCenterY(), radians, frame);
			}
			if (forUI) {
				return frame;
			}
			// For output other than the UI, the frame is turned back by the last angle used, the
			// spin angle when there is one, about its own bounding centre.
			Rectangle2D variRect = frame.getBounds2D();
			transform.setToRotation(-radians, variRect.getCenterX(), variRect.getCenterY());
			return transform.createTransformedShape(frame);
		} else if (!isText) {
			Point2D point = getFinalCenterPoint(1.0, 1.0, null);
			textRect.setFrame(textRect.getX() + point.getX() - textRect.getCenterX(),
					textRect.getY() + point.getY() - textRect.getCenterY(), textRect.getWidth(),
					textRect.getHeight());

		}
		return textRect;
	}

	@Override
	public Rectangle2D.Float getShowBounds() {
		return getShowBounds(1);
	}

	/**
	 * Resets the height/width scale and the direction from the current bounds.
	 */
    @Override
    public void resetLockParam(){
    	scale = 1;
		counter = 0;
    	Rectangle2D r = getRectBounds();
		// A zero width gives a scale of 0 rather than dividing by zero.
		if(r.getWidth() != 0){
			scale = r.getHeight() / r.getWidth();
		}
		else
			scale = 0;
		// The direction packs the signs into bits: 1 for a negative width and 2 for a negative
		// height, so both negative gives 3.
		if(r.getWidth() < 0 )
			counter++;
		if(r.getHeight() < 0 )
			counter+=2;
    }

	/**
	 * Updates the sign of the scale and the direction from the shape's bounds.
	 */
    @Override
    public void updateLockParam(){
    	Rectangle2D.Float r = getShapeByPointer().getRectBounds();
		// The scale's sign follows whether the width and height have opposite signs; its magnitude
		// is kept from the last reset.
		boolean flag = (r.width * r.height < 0);
		if(flag && scale > 0 || !flag && scale < 0)
			scale = -scale;
		counter = 0;
		if(r .width< 0)
			counter++;
		if(r.height < 0)
			counter+=2;
    }

    /**
     * Returns the scale between height and width.
     * 
     * @return The scale.
     */
    @Override
    public double getHWScale(){
    	return scale;
    }

    /**
     * Returns the direction.
     * 
     * @return The direction.
     */
    @Override
    public int getDirection(){
    	return counter;
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(true)</code>.
     *
     * @return The image.
     */
    @Override
    public Image getViewImage() {
        return getViewImage(true);
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(transparent, true)</code>.
     *
     * @param transparent Whether the background stays transparent.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent) {
        return getViewImage(transparent, true);
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(transparent, false, true)</code>.
     *
     * @param transparent Whether the background stays transparent.
     * @param clipped     Not passed on.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent, boolean clipped) {
        return getViewImage(transparent, false, true);
    }

    /**
     * Returns the image of the solid object.
     *
     * @param transparent Whether the background stays transparent.
     * @param clipped Whether clipping.
     * @param separated Whether the image is one pixel smaller in each direction.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent, boolean clipped, boolean separated) {
        boolean showBoundsChanged = getAnimationPathByPointer() != null || isShowBoundsChanged();
        // The flag is set both before and after getShowBounds(4), so any change that call makes to
        // it is undone; animation paths force it on.
        setShowBoundsChanged(showBoundsChanged);
        Rectangle2D.Float rect = getShowBounds(4);
        setShowBoundsChanged(showBoundsChanged);
        // Truncating to int drops the fraction before padding, so a width of 10.7 becomes 11 when
        // separated and 12 otherwise; the extra pixel keeps the stroke on the far edge inside the
        // image.
        rect.width = (int)rect.width + (separated ? 1 : 2);
        rect.height = (int)rect.height + (separated ? 1 : 2);
        // An empty rectangle yields no image; this is checked after padding, so only bounds that
        // still equal the empty rectangle stop here.
        if (rect.equals(ShapeUtil.emptyBounds)) return null;
        if (rect.width < 1) rect.width = 1;
        if (rect.height < 1) rect.height = 1;
        cachedImage = getBufferedImage(rect);
        Graphics2D cacheGraphics = (Graphics2D) cachedImage.getGraphics();
        cacheGraphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        cacheGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (!transparent) {
            cacheGraphics.setColor(Color.white);
            cacheGraphics.fillRect(0, 0, cachedImage.getWidth(), cachedImage.getHeight());
        }
        // The origin is shifted by minus the show bounds, so the shape's top-left effect edge
        // lands on pixel (0,0) of the image; separated passes -1 and otherwise 1.
        paint(cacheGraphics, 1.0, 1.0, new Point2D.Float(-(float) rect.getX(), -(float) rect.getY()), false, clipped, separated ? -1 : 1, 0, false);
        cacheGraphics.dispose();
        return cachedImage;
    }

    /**
     * Returns the BufferedImage of the solid object.
     * @param rect The bounds of the image.
     * @return The image.
     */
	@Override
	public BufferedImage getBufferedImage(Rectangle2D rect) {
		// The cached image is reused only when both integer dimensions match; otherwise a new ARGB
		// image is made and the old one is dropped.
		if (cachedImage == null
				|| (int) rect.getWidth() != cachedImage.getWidth()
				|| (int) rect.getHeight() != cachedImage.getHeight()) {
			cachedImage = null;
			cachedImage = new BufferedImage((int) rect.getWidth(), (int) rect
					.getHeight(), BufferedImage.TYPE_INT_ARGB);
		} else {
			// A reused image is cleared pixel by pixel to all-zero ARGB, which is fully
			// transparent, so nothing painted earlier shows through.
			WritableRaster raster = cachedImage.getRaster();
			int minX = raster.getMinX();
			int minY = raster.getMinY();
			int maxX = minX + raster.getWidth();
			int maxY = minY + raster.getHeight();
			int[] p = new int[4];
			for (int x = minX; x < maxX; x++) {
				for (int y = minY; y < maxY; y++) {
					raster.setPixel(x, y, p);
				}
			}
		}

		return cachedImage;

	}

    /**
     * Sets whether to print the background.
     * @param imageDirty   Whether to print the background.
     */
	@Override
	public void setPrintBackground(boolean imageDirty) {
		this.imageDirty = imageDirty;
	}

	/**
	 * Returns whether to print the background.
       * @return Whether to print the background.
       */
    @Override
    public boolean isPrintBackground() {
        return imageDirty;
    }

	/**
	 * Sets the made-image flag.
       * @param inverted  The flag.
       */
	@Override
	public void setMadeImage(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * Returns the made-image flag.
       * @return The flag.
       */
	@Override
	public boolean getMadeImage() {
		return inverted;
	}

}
