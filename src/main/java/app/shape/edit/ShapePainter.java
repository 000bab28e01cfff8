/*
 * Paints a shape, and separately the shadow layers behind it, onto a Graphics2D. drawObject moves
 * and scales the graphics, rebuilds the 3D shape when asked, paints it and then undoes the move
 * and scale. paintOutline reads shadow, line and fill settings from the shape's shared AttrTable.
 * It gets the shadow layers from getOutlineShapes, picks one or two colors, and draws them as
 * pictures, rectangles or filled and stroked contours through drawStrokedShape and drawShape. The
 * singleton lazily holds one ShapeBuilder, which releaseShapeBuilder and releaseInstance drop.
 */
package app.shape.edit;

import emf.awt.graphics.print.EmfGraphics2D;

import app.view.layout.DrawObject;
import app.jalsalio.JalsaLioData;
import g.x.b.OfdExporter;
import app.ui.overlay.OverlayStyle;
import app.format2.PictureObject;
import app.clipboard.ShapeFactory;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontGraphics;
import emo.dialog.texture.TexturePaintFactory;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.SystemConfig;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ShapePainter {
	
	/**
	 * Created on the first getOutlineShapes call that finds a shadow, then reused by later calls
	 * until releaseShapeBuilder sets it back to null.
	 */
	private ShapeBuilder shapeBuilder;
	
	private static ShapePainter instance;
	
	/**
	 * Creates the instance on the first call and returns that same object until releaseInstance
	 * clears it.
	 */
	public static ShapePainter getInstance() {
		if (instance == null) {
			instance = new ShapePainter();
		}
		return instance;
	}
	
	/**
	 * Precondition: scaleX and scaleY must be nonzero, because the scale is undone by multiplying
	 * with 1 / scaleX and 1 / scaleY. When nextText is null, no translation is applied or undone.
	 */
	public static final void drawObject(Graphics g, ISolidObject obj, ThreeDShape shape, double scaleX, double scaleY, java.awt.geom.Point2D nextText, boolean isEditMode, int spec3D, boolean check) {
		Graphics2D g2d = (Graphics2D) g;
		if (nextText != null) {
			g2d.translate(nextText.getX(), nextText.getY());
		}
		g2d.scale(scaleX, scaleY);
		// Rebuilding casts getShapeByPointer to PresetShape, so the rebuild path only works for
		// objects whose pointer shape is a PresetShape.
		if (shape.isRebuildNeeded()) {// 需要时重新生成图形
			shape.setShape(obj.getFinalShape(((PresetShape) obj.getShapeByPointer()).getOutlinePath(obj)), obj);
		}
		shape.paint(g2d, isEditMode, spec3D, scaleX, scaleY, nextText, check);
		// The undo runs in reverse order, scale first and then translate. Removing the translation
		// while still scaled would shift by nextText times the scale.
		g2d.scale(1 / scaleX, 1 / scaleY);
		if (nextText != null) {
			g2d.translate(-nextText.getX(), -nextText.getY());
		}
	}
	
	/**
	 * Returns null for null input, when there is no shadow, or when the shadow type is 20. The
	 * builder gets a new GeneralPath built from sh, so the caller's shape is not handed to it
	 * directly.
	 */
	public Shape[] getOutlineShapes(ISolidObject shape, Shape sh) {
		if (shape == null || sh == null) {
			return null;
		}
		AttrTable attTab = shape.getShareAttLib();
		int row = shape.getShadowAttRow();
		int col = shape.getShadowAttLib();
		int type = ListFormatUtil.getListLevel(attTab, row, col);
		Shape[] shapes = null;
		// Type 20 is excluded even when ShapeUtils reports a shadow.
		if (ShapeUtils.hasShadow(shape, type) && type != 20) {
			if (shapeBuilder == null) {
				shapeBuilder = new ShapeBuilder();
			}
			shapes = shapeBuilder.buildShapes(shape, new GeneralPath(sh), attTab, row, col, type);
			int shapeType = shape.getShapeType();
			// For content type codes and connectors, the built layers are returned without cutting
			// out the shape's interior.
			if (ShapeUtil.isContentTypeCode(shapeType, true) || ObjectRenderUtil.isConnectorType(shapeType, false)) {
				return shapes;
			}
			if (shapes != null && shapes.length > 0 && ListFormatUtil.isOrderedListEnabled(attTab, row, col)) {
				int fillRow = shape.getFillAttRow();
				int fillCol = shape.getFillAttLib();
				// A visible fill with zero transparency hides whatever lies under the shape, so
				// the layers are returned whole.
				if (CellAttributes3.isFillVisible(attTab, fillRow, fillCol) && CellAttributes3.getTransparency(attTab, fillRow, fillCol) == 0) {
					return shapes;
				}
				// 删除形状内部的部分
				for (int i = shapes.length - 1; i >= 0; i--) {
					Area a = new Area(shapes[i]);
					a.subtract(new Area(sh));
					shapes[i] = a;
				}
			}
		}
		return shapes;
	}
	
	/**
	 * 绘制图形的阴影
	 */
	public void paintOutline(Graphics g2d, ISolidObject shape, double scaleX, double scaleY, java.awt.geom.Point2D drawing, boolean saveShape, boolean isDrawMode, int strokeValue, int colorMode, boolean export) {
		AttrTable attTab = shape.getShareAttLib();
		
		int objectType = shape.getObjectType();
		
		// 图形轮廓属性
		int lineRow = shape.getLineAttRow();
		int lineCol = shape.getLineAttLib();
		int type = shape.getShapeType();

		int fillRow = shape.getFillAttRow();	
		// Fill and line visibility are both looked up with the fill row; only the column differs
		// (fill lib versus line-other lib).
		boolean hasFill = CellAttributes3.isFillVisible(attTab, fillRow, shape.getFillAttLib());
		boolean hasLine = CellAttributes3.isFillVisible(attTab, fillRow, shape.getLineOtherLib());

		boolean isImg = AttLibUtil.isPicture(shape);
		// A process object is one with application type 2 whose data is JalsaLioData.
		boolean isProcess = shape.getApplicationType() == 2 && shape.getDataByPointer() instanceof JalsaLioData;
		// Nothing to shadow unless there is a fill, a line, picture content or a JalsaLio process.
		if (!(hasFill || hasLine || isImg || isProcess)) return;
		
		int aRow = shape.getShadowAttRow();
		int aCol = shape.getShadowAttLib();
		int aType = ListFormatUtil.getListLevel(attTab, aRow, aCol);

		// Every branch below must restore the transform and stroke saved here before leaving; the
		// early returns for JalsaLio and for a null outline array handle this differently.
		if (ShapeUtils.hasShadow(shape, aType) && aType != 20) {
			// With ordered list enabled on the shadow attributes, the layers are filled even when
			// the shape itself has no visible fill.
			if (!hasFill && ListFormatUtil.isOrderedListEnabled(attTab, aRow, aCol)) {
				hasFill = true;
			}
			Shape sh = shape.getFinalShape();
			// Placeholder type 11 never gets a line in its shadow.
			if (shape.getPlaceHolderType() == 11) hasLine = false;
			
			Graphics2D g = (Graphics2D) g2d;
			// Saved here so that the end of the method can restore the caller's transform and
			// stroke.
			AffineTransform oldTrans = g.getTransform();
			Stroke stroke = g.getStroke();
			
			// 移动坐标原点
			if (drawing != null) {
				g.translate(drawing.getX(), drawing.getY());
			} else {
				// From here on drawing is never null; the JalsaLio branch moves it and then puts
				// it back.
				drawing = new Point2D.Float(0, 0);
			}
			// 放大比例
			g.scale(scaleX, scaleY);


			boolean isPolygon = false;
			Composite oldcom = g.getComposite();
			BasicStroke strockLine;
			
			// m is used only for isPolygon below: polygon mode needs 0 <= m < 255 and an
			// objectType other than 2.
			int m = ListFormatUtil.getBulletSize(attTab, aRow, aCol);
			// 直线粗细
			float wid_s = ShapeBorderAttributes.getArrowScale(attTab, lineRow, lineCol) * 4 / 3;
			if (hasLine && wid_s <= 1.7) hasLine = false;
			if (!hasLine) {
				wid_s = 1f;
			}

			java.awt.Shape arrow = null;
			
			IBaseShape g0 = shape.getShapeByPointer();
			
			if (hasFill) { // 图形填充
				// A join style of -1 means the table has none, so the join style of the shape's
				// own geometry is used instead.
				int join = ShapeBorderAttributes.getBeginArrowStyle(attTab, lineRow, lineCol);
				if (join == -1) {
					join = shape.getShapeByPointer().getJoinStyle();
				}
				strockLine = TexturePaintFactory.createStroke(0, wid_s, join, ShapeBorderAttributes.getEndArrowStyle(attTab, lineRow, lineCol));
				// In polygon mode the stroke is not set here, because contours are later turned
				// into stroked shapes and filled rather than drawn.
				isPolygon = objectType != 2 && m >= 0 && m < 255;
				if (!isPolygon) {
					// 控制绘制图形轮廓线的粗细
					g.setStroke(strockLine);
				}
			} else {
				int join = ShapeBorderAttributes.getBeginArrowStyle(attTab, lineRow, lineCol);
				if (join == -1) {
					join = g0.getJoinStyle();
				}
				// Unlike the fill branch, which passes 0 as the first argument, this stroke uses
				// the begin-arrow size from the line attributes.
				strockLine = TexturePaintFactory.createStroke(ShapeBorderAttributes.getBeginArrowSize(attTab, lineRow, lineCol), wid_s, join, ShapeBorderAttributes.getEndArrowStyle(attTab, lineRow, lineCol));
				// 控制绘制图形轮廓线的粗细
				g.setStroke(strockLine);
			}

			DrawObject view = shape.getParent();
			// Without a parent view, the palette falls back to the system default color and no
			// color map is passed.
			Color def = ListFormatUtil.resolveBulletColor(attTab, aRow, aCol, view == null ? SystemConfig.getInstance(null).getDefaultColor() : view.getPalette(), colorMode, view == null ? null : view.getColorMap());
			Color shadowColor = null;
			Color lineColor = AttLibUtil.getAttributeColor(attTab, shape, aType, colorMode);
			// Never reassigned below, so the picture paths set a null edge color.
			Color lineColor_h = null;
			Color fillColor = AttLibUtil.resolveColorWithBase(attTab, shape, def, m, aType, colorMode, lineColor);

			// Each channel is raised by 102 and capped at 255, with alpha kept. For example, (200,
			// 100, 30) becomes (255, 202, 132). Only shadow types 12, 16 and 17 get this second
			// color.
			if (aType == 12  
				|| aType == 16
				|| aType == 17) // 这些阴影类型需要计算较亮的第二种颜色
			{
				int cr = fillColor.getRed(), cg = fillColor.getGreen(), cb = fillColor.getBlue();
				int tred = (cr += 102) > 255 ? 255:cr, tgreen = (cg += 102) > 255 ? 255:cg, tblue = (cb += 102) > 255 ? 255:cb;
				
				shadowColor = ColorUtil.fromRgba(tred, tgreen, tblue, fillColor.getAlpha());
			}
			// Color mode 2 turns the fill black unless its alpha is exactly 128. With alpha 128
			// and no second color it becomes OverlayStyle.blackMid. An existing second color
			// becomes OverlayStyle.greyShade.
			if (colorMode == 2) {
				if (fillColor.getAlpha() != 128) {
					fillColor = Color.black;
				} else {
					fillColor = shadowColor == null ? OverlayStyle.blackMid : Color.black;
				}
				shadowColor = shadowColor == null ? null : OverlayStyle.greyShade;
			}
			
			// Both colors are turned to gray only when exporting object type 2 to non-OFD EMF
			// output, whether the EMF graphics is used directly or through a FontGraphics
			// delegate, and only while EMF gray mode is on.
			if (export && !OfdExporter.isOfdGraphics((Graphics2D) g2d) && objectType == 2 
					&& ((g instanceof FontGraphics && ((FontGraphics) g).getDelegate() instanceof EmfGraphics2D) || g instanceof EmfGraphics2D)
					&& EmfGraphics2D.isGrayMode()) {
				fillColor = fillColor == null ? null : ColorUtil.createGray(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
				shadowColor = shadowColor == null ? null : ColorUtil.createGray(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue());
			}
			// While not editing, the content itself is painted once more in the shadow color as a
			// text shadow. This happens when strokeValue is not 1 and the shape has content, or
			// when no session is active and the placeholder is a title or footer-like type.
			if (isProcess && !shape.isEditing()) { // JalsaLio
				if (strokeValue != 1 && (shape.hasContent() || !app.shape.draw.ShapeUtil.isSessionActive() && (app.shape.draw.ShapeUtil.isTitleType(shape.getPlaceHolderType()) || app.shape.draw.ShapeUtil.isFooterLike(shape.getPlaceHolderType())))) {
					float spaceX = ListFormatUtil.getListHangingIndent(attTab, aRow, aCol);
					float spaceY = ListFormatUtil.getListTextMatrix(attTab, aRow, aCol);
					if (aType != 21) {
						// Shadow type 21 takes its offset only from the list attributes. Every
						// other type adds the per-type offset from ShapeFactory.arrowOffsetTable,
						// and the point sums are then converted to pixels.
						spaceX += ShapeFactory.arrowOffsetTable[aType][0];
						spaceY += ShapeFactory.arrowOffsetTable[aType][1];
					}
					float x = spaceX * DlgUtility.POINT_TO_PIXEL, y = spaceY * DlgUtility.POINT_TO_PIXEL;
					double oldX = drawing.getX(), oldY = drawing.getY();
					// This changes the caller's Point2D in place (or the local origin created
					// above). It is set back to oldX and oldY after painting.
					drawing.setLocation(x, y);
					// 使用阴影颜色绘制文字
					float alpha = (float) (fillColor.getAlpha() / 255.0);
					((ShapeObject) shape).setEsealColorRaw(fillColor);
					Composite recomp = g.getComposite();
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
					Color refg = g2d.getColor();
					g2d.setColor(fillColor);
					// Passes scale 1 because g was already scaled by scaleX and scaleY above.
					shape.paintContent(g2d, 1D, 1D, drawing, saveShape, isDrawMode, colorMode, export);
					g2d.setColor(refg);
					g.setComposite(recomp);
					((ShapeObject) shape).setEsealColorRaw(null);
					drawing.setLocation(oldX, oldY);
				}
				// With no fill, no line and no picture, JalsaLio needs only the text shadow, so
				// the state is restored and the method returns early.
				if (!CellAttributes3.isFillVisible(attTab, shape.getFillAttRow(), shape.getFillAttLib()) && !CellAttributes3.isFillVisible(attTab, shape.getFillAttRow(), shape.getLineOtherLib()) && !isImg) {
					// 恢复原先变换
					g.setTransform(oldTrans);
					g.setStroke(stroke);
					return;
				}
			} 

			// A picture with no fill: its shadow is drawn from shadow images placed at each
			// layer's bounds, or only as rectangle outlines when the picture has no image.
			if (isImg && !hasFill) {
				PictureObject po = null;
				SolidContentInterface sc = shape.getDataByPointer();
				if (sc instanceof PictureObject) {
					po = (PictureObject) sc;
				}
				if (po != null) {
					po.setScale(scaleX, scaleY);
					po.setDrawRect(0, 0, shape.getWidth(), shape.getHeight());
					BufferedImage image2 = po.getImage();
					if (image2 != null) {
						po.setEdgeColor(lineColor_h);
						BufferedImage shadows[] = null;
						// Degrees to radians, so 90 becomes about 1.571. The outline is built from
						// sh rotated back by this angle, and the graphics is rotated forward once
						// at the highest layer index.
						float angle = (float) (shape.getTotalAngle() * Math.PI / 180D);
						Rectangle2D rect = shape.getRectBounds();
						boolean flipX = rect.getWidth() < 0.0;
						boolean flipY = rect.getHeight() < 0.0;

						boolean hasLine_h = CellAttributes3.isFillVisible(attTab, fillRow, shape.getLineOtherLib());
						// The outline width is the line width rounded, at least 1, or 0 when the
						// line is hidden. For example, 2.4 gives 2.
						float wid_o = hasLine_h ? (wid_s < 1f ? 1f : Math.round(wid_s)) : 0f;

						shadows = shape.getShadowImage(image2, fillColor, shadowColor);
						AffineTransform transform = ShapeObjectUtils.getSharedTransform();
						Rectangle bounds = sh.getBounds();
						transform.setToRotation(-angle, bounds.getCenterX(), bounds.getCenterY());
						sh = transform.createTransformedShape(sh);
						java.awt.Shape allArrows[] = getOutlineShapes(shape, sh);
						if (allArrows == null) return;
						
						// The rectangle grows by ceil(width / 2) on its left and top edges and by
						// the full width overall. For example, a width of 3 gives an offset of 2
						// and a size 3 larger.
						float left = (float) Math.ceil(wid_o / 2f);
						g.setStroke(strockLine);
						for (int i = allArrows.length - 1; i >= 0; i--) {
							java.awt.Shape arrowShape = allArrows[i];
							Rectangle2D bounds2d = arrowShape.getBounds();
							if (bounds2d.getWidth() <= 0 || bounds2d.getHeight() <= 0) continue;
							if (angle != 0 && i == allArrows.length - 1) {
								g.rotate(angle, bounds2d.getCenterX(), bounds2d.getCenterY());
							}
							// For a negative rect width or height, the origin moves to the
							// opposite edge and the extent is negated before the image is drawn.
							bounds2d.setFrame(bounds2d.getX() + (flipX ? bounds2d.getWidth() : 0), bounds2d.getY() + (flipY ? bounds2d.getHeight() : 0), flipX ? -bounds2d.getWidth() : bounds2d.getWidth(), flipY ? -bounds2d.getHeight() : bounds2d.getHeight());
							g.drawImage(shadows[i], (int) bounds2d.getX(), (int) bounds2d.getY(), (int) bounds2d.getWidth(), (int) bounds2d.getHeight(), null);
							bounds2d = allArrows[i].getBounds();
							bounds2d.setFrame(bounds2d.getX() - left, bounds2d.getY() - left, bounds2d.getWidth() + wid_o, bounds2d.getHeight() + wid_o);
							if (hasLine_h) {
								// Layers are drawn from the last index down to 0, so layer 0, in
								// fillColor, ends up on top of the layers in the second color.
								g.setColor(i == 0 ? fillColor : shadowColor);
								g.draw(bounds2d);
							}
						}
						// When exporting, the cached shadow images are cleared after use.
						if (export && shadows != null) {
							shape.clearShadowImage();
							shadows = null;
						}
					} else if (hasLine) {
						po.setEdgeColor(lineColor_h);
						if (CellAttributes3.isFillVisible(attTab, fillRow, shape.getLineOtherLib())) {
							// Rounds the width with a floor of 1, so 0.6 becomes 1 and 2.5 becomes
							// 3. It is 0 when the line-other fill is hidden.
							wid_s = wid_s < 1f ? 1f : Math.round(wid_s);
						} else {
							wid_s = 0;
						}
						java.awt.Shape allContours[] = getOutlineShapes(shape, sh);
						if (allContours == null) return;
						float left = (float) Math.ceil(wid_s / 2f);
						g.setStroke(strockLine);
						for (int i = allContours.length - 1; i >= 0; i--) {
							Rectangle bounds = allContours[i].getBounds();
							if (bounds.width > 0 && bounds.height > 0) {
								bounds.setFrame(bounds.x - left, bounds.y - left, bounds.width + wid_s, bounds.height + wid_s);
								g.setColor(i == 0 ? fillColor : shadowColor);
								g.draw(bounds);
							}
						}
					}
				}
			} else {
				if (isImg) {
					((PictureObject) shape.getDataByPointer()).setEdgeColor(null);
					if (hasLine) {
						// With a line, the picture's contour becomes its stroked outline, so the
						// shadow follows the line rather than the interior.
						sh = strockLine.createStrokedShape(sh);
					}
				}
				java.awt.Shape[] allContours = null;
				java.awt.Shape[] arrow_shape_shd = null;
				java.awt.Shape[] jumpContours = null;
				
				// Curves whose content type code matches take their layers from the fill shape
				// when closed or filled. Lines and connectors take them from the cut line and drop
				// the fill, with a stroke using the begin-arrow size.
				if (ShapeUtil.isContentTypeCode(type, false) && (((CurveLine) g0).isClosed() || hasFill)) {
					allContours = getOutlineShapes(shape, shape.getFinalShape(((CurveLine) g0).getFillShape()));
				} else if (ObjectRenderUtil.isLineShapeType(type) || ObjectRenderUtil.isConnectorType(type, false)) {
					if (hasFill) {
						hasFill = false;
						int join = ShapeBorderAttributes.getBeginArrowStyle(attTab, lineRow, lineCol);
						if (join == -1) {
							join = g0.getJoinStyle();
						}
						strockLine = TexturePaintFactory.createStroke(ShapeBorderAttributes.getBeginArrowSize(attTab, lineRow, lineCol), wid_s, join, ShapeBorderAttributes.getEndArrowStyle(attTab, lineRow, lineCol));
						// 控制绘制图形轮廓线的粗细
						g.setStroke(strockLine);
					}
					allContours = getOutlineShapes(shape, shape.getFinalShape(g0.getCutLine(shape)));
				} else {
					allContours = getOutlineShapes(shape, sh);
				}
				
				boolean showArrowTOC = false;
				showArrowTOC = g0.hasArrow();
				if (showArrowTOC) {
					if (allContours != null) {
						for (int i = 0, l = allContours.length; i < l; i++) {
							// Each contour is replaced by a clone before the arrow layers are
							// built; the cast needs each element to be a GeneralPath.
							allContours[i] = (Shape) ((GeneralPath) allContours[i]).clone();
						}
					}
					arrow_shape_shd = getOutlineShapes(shape, shape.getFinalShape(g0.getArrowShape()));
				}
				boolean isJump = ShapeUtil.isLinkedShapeType(type);
				if (isJump) {
					if (showArrowTOC) {
						if (arrow_shape_shd != null) {
							for (int i = 0, l = arrow_shape_shd.length; i < l; i++) {
								arrow_shape_shd[i] = (Shape) ((GeneralPath) arrow_shape_shd[i]).clone();
							}
						}
					} else if (allContours != null) {
						for (int i = 0, l = allContours.length; i < l; i++) {
							allContours[i] = (Shape) ((GeneralPath) allContours[i]).clone();
						}
					}
					// Linked shape types also draw the cut line's own layers, stroked again after
					// the main contours.
					jumpContours = getOutlineShapes(shape, shape.getFinalShape(g0.getCutLine(shape)));
				}
				if (allContours != null) {
					// With a second color, at least two layers are expected: layer 1 is drawn in
					// the second color first, then layer 0 in fillColor over it.
					if (shadowColor != null) {
						if (isPolygon) {
							// In polygon mode the layer's stroked outline is passed as the extra
							// shape, so it is filled together with the contour.
							arrow = strockLine.createStrokedShape(allContours[1]);
						}
						drawStrokedShape(g, objectType, hasFill, hasLine, allContours[1], arrow, arrow_shape_shd == null ? null : arrow_shape_shd[1], shadowColor, export);
						if (isPolygon) {
							arrow = strockLine.createStrokedShape(allContours[0]);
						}
						drawStrokedShape(g, objectType, hasFill, hasLine, allContours[0], arrow, arrow_shape_shd == null ? null : arrow_shape_shd[0], fillColor, export);
						if (isJump) { 
							if (jumpContours != null) {
								int join = ShapeBorderAttributes.getBeginArrowStyle(attTab, lineRow, lineCol);
								if (join == -1) {
									join = shape.getShapeByPointer().getJoinStyle();
								}
								// 设置最新的图形轮廓属性
								g.setStroke(TexturePaintFactory.createStroke(ShapeBorderAttributes.getBeginArrowSize(attTab, lineRow, lineCol), wid_s, join, ShapeBorderAttributes.getEndArrowStyle(attTab, lineRow, lineCol)));
								drawShape(g, jumpContours[1], shadowColor, export);
								drawShape(g, jumpContours[0], fillColor, export);
							}
						}
					} else {
						if (isPolygon) {
							arrow = strockLine.createStrokedShape(allContours[0]);
						}
						drawStrokedShape(g, objectType, hasFill, hasLine, allContours[0], arrow, arrow_shape_shd == null ? null : arrow_shape_shd[0], fillColor, export);
						if (isJump) { 
							if (jumpContours != null) {
								int join = ShapeBorderAttributes.getBeginArrowStyle(attTab, lineRow, lineCol);
								if (join == -1) {
									join = shape.getShapeByPointer().getJoinStyle();
								}
								g.setStroke(TexturePaintFactory.createStroke(ShapeBorderAttributes.getBeginArrowSize(attTab, lineRow, lineCol), wid_s, join, ShapeBorderAttributes.getEndArrowStyle(attTab, lineRow, lineCol)));
								drawShape(g, jumpContours[0], fillColor, export);
							}
						}
					}
				}
			}
			
			// Restores the composite, transform and stroke saved at the start of the shadow
			// branch.
			g.setComposite(oldcom);
			g.setTransform(oldTrans);
			g.setStroke(stroke);
		}
	}
	
	/**
	 * Filled drawing is used when objectType is not one of the listed codes or when there is a
	 * fill; otherwise the contour is only stroked. A non-null contour_n replaces the line drawing
	 * with a second fill, and a non-null contour_h (the arrow layer) is filled in every case.
	 */
	private void drawStrokedShape(Graphics2D g, int objectType, boolean hasFill, boolean hasLine, Shape contour, Shape contour_n, Shape contour_h, Color color, boolean export) {
		g.setPaint(color);
		if (objectType != 1 && objectType != 2 && objectType != 7
				&& objectType != 28 && objectType != 18 && objectType != 10
				&& objectType != 15 && objectType != 21 || hasFill) {
			if (contour_n == null) {
				ShapeUtil.fillShape(g, -1, color, contour, export, false);
				if (hasLine) {
					drawShape(g, contour, color, export);
				}
			} else {
				ShapeUtil.fillShape(g, -1, color, contour, export, false);
				ShapeUtil.fillShape(g, -1, color, contour_n, export, false);
			}
		} else {
			drawShape(g, contour, color, export);
		}
		if (contour_h != null) {
			ShapeUtil.fillShape(g, -1, color, contour_h, export, false);
		}
	}
	
	private void drawShape(Graphics2D g, Shape shape, Color color, boolean export) {
		// On export, a color that is not fully opaque is drawn as its gray version, and then the
		// graphics color is set back to the original.
		if (export && color.getAlpha() != 255) {
			Color temp = ColorUtil.createGray(color.getRed(), color.getGreen(), color.getBlue());
			g.setColor(temp);
			g.draw(shape);
			g.setColor(color);
		} else {
			g.draw(shape);
		}
	}

	/**
	 * The next getOutlineShapes call that needs a builder creates a new one.
	 */
	public void releaseShapeBuilder() {
		this.shapeBuilder = null;
	}

	/**
	 * Drops the builder and the instance, so the next getInstance call creates a new painter.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.releaseShapeBuilder();
			instance = null;
		}
	}

}
