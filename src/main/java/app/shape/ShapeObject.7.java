package app.shape;

import ext.awt.paint.record.RecordingGraphics;

import app.transition.AnimationUtils;
import app.chart.data.ChartObject;
import app.shape.draw.ShapeUtil;
import app.doc.border.BorderUtil;
import app.text.run.DrawingDefaults;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.format2.PictureObject;
import app.format2.ShapePaintCache;
import app.chart.style.ColorPalette;
import app.shape.attr.EffectAttributes;
import app.shape.attr.LineAttributes;
import app.shape.attr.ShadowAttributes;
import app.shape.edit.ImageBuffer;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeEffects;
import app.shape.render.ShapeUtils;
import app.layout4.JalsaLioUtil;
import app.jalsalio.style.ConnectorPainter;
import app.view.edit.ShapeEditor;
import app.view.layout.DrawObject;
import app.view.text.box.LayoutNode;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.ColorModes;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.EditorUtils;
import game.commonkit.FillAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.image.CropUtil;
import emo.commonkit.image.ImageScaler;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * Drawable shape object. paint() can build glow, soft-edge, shadow and reflection images from an
 * offscreen copy of the shape, and cache them per object.
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable{
	
	private transient boolean layoutDirty;
	private transient boolean moved;
	private transient boolean resized;
	private transient float lastZoom = Float.MAX_VALUE;
	
	protected byte state;
	
	protected float width;
	protected float height;
	protected float boundsX;
	protected float boundsY;
	
	protected int objectType = -1;
	
	protected int shapeKind = -1;
	
	protected int cachedAttLib = -1;
	
	private int cachedState = -1;
	
	protected boolean enabled = true;
	
	private transient boolean isLocked;
	
	private transient int layerIndex = -1;
	
	// 属性索引
	public transient int fillAttIndex;
	public transient int lineAttLib;
	public transient int threeDAttIndex;
	public transient int shadowAttIndex;
	public transient int textAttIndex;
	
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	protected transient boolean visible = true;
	
	// 缩放比例
	transient double scale = 1.0;
	
	transient int counter;
	private transient boolean boundsValid;

	protected transient BufferedImage cachedImage;
	
	private transient boolean attrLoaded;

	protected transient boolean flipped;

	protected static transient boolean debugMode;
	
	protected transient float[] dashPattern2;
	
	private transient BasicStroke lineStroke;
	
	// 正在绘制效果
	private transient boolean painting;

	protected transient boolean contentDirty;

	protected transient boolean visibleFlag = true;

	private transient ShapePaintCache lineInfo;

	protected transient Color fillColor, backColor;
	
	public transient boolean autoContentSize;
	
	transient boolean clipped;
	
	private transient BasicStroke borderStroke;
	
	protected transient boolean locked2;
	
	// 效果缓存位：2 形状图，4 阴影图，8 倒影图
	transient int effectFlags;
	
	private transient ISolidObject parentObject;

	protected transient ISolidObject[] childObjects;
	
	protected transient ArrayList absorbPoints;
	
	public transient int connectorId = -1;
	
	// 第1位为1表示不缓存形状
	private transient short cacheFlags;
	
	private transient boolean autoFit2;
	
	// 调试时使用，用于查看效果运算结果
	transient BufferedImage[] debugImages;
	
	private transient float cachedAngle = -1;

	private transient float aspectRatio;
	
	private transient boolean cacheValid2;

	private transient boolean clipped2;
	
	private transient float adjustValue;
	
	// 图片是否处于裁剪状态
	private transient boolean movePicInClip;
	
	/**
	 * Paints the object. When glow, soft edge, shadow or reflection effects are set, the shape is first
	 * drawn into an image buffer, the effects are built from it (and cached where allowed) and the
	 * results are drawn onto the given graphics.
	 */
	@Override
	public void paint(Graphics graphics, double scaleFactorX, double scaleFactorY,
			Point2D offset, boolean flag, boolean flagBack, int eff, int eff2,
			boolean printing, boolean exporting, boolean forceRedraw, boolean refreshParent) {

		boolean hasGlow = ObjectFilters.hasGlow(this);
		boolean hasSoftEdge = ObjectFilters.hasSoftEdge(this);
		boolean hasShadow = ObjectFilters.hasShadow(this);
		boolean hasReflection = ObjectFilters.hasReflection(this);
		boolean lineVisible = FillAttributes.isVisible(attrTable, getFillAttRow(),
				getLineOtherLib());
		boolean fillVisible = FillAttributes.isVisible(attrTable, getFillAttRow(),
				getFillAttLib());
		if (fillVisible) {
			// 完全透明的非纯色填充视为无填充
			if (FillAttributes.getFillType(attrTable, getFillAttRow(),
					getFillAttLib()) != 0
					&& FillAttributes.getTransparency(attrTable,
							getFillAttRow(), getFillAttLib()) == 100) {
				fillVisible = false;
			}
		} else {
			int type = getObjectType();
			// With no visible fill, object types 0 and 17 still count as filled for the glow,
			// shadow and drop-shadow checks below.
			fillVisible = type == 0 || type == 17;
		}

		SolidContentInterface contentObj = getDataByPointer();
		boolean hasPicture = contentObj != null
				&& contentObj instanceof PictureObject
				&& contentObj.hasContent();
		// 是否有发光或柔化边缘可绘
		boolean hasBounds = (hasGlow || hasSoftEdge) && (lineVisible
				|| hasPicture || fillVisible);
		// Effects are off for non-zero object types when eff is 0, and off while the slide show
		// has effects suspended.
		boolean effectsAllowed = !(getObjectType() != 0 && eff == 0
				|| ShapeUtil.isSlideShow() && ShapeUtil.effectsSuspended);

		boolean reflect = true;
	
		Rectangle2D.Float bounds = computeShowBounds(6, null);
		if (hasShadow || hasReflection || hasBounds) {
			// The effect path is skipped when the shown bounds are taller or wider than 6000,
			// because effect images would be built at that size.
			reflect = !(bounds.getHeight() > 6000.0)
					&& !(bounds.getWidth() > 6000.0);
		}
		if (reflect && ShapeUtil.isSlideShow()) {
			reflect = AnimationUtils.isInVisibleArea(this, bounds,
					scaleFactorX, scaleFactorY);
			// In a slide show an off-screen object with a reflection still goes through the effect
			// path, but only the reflection is drawn for it.
			if (!reflect && hasReflection) {
				reflect = true;
				hasShadow = false;
				hasBounds = false;
			}
		}
		if ((isJalsaLioCan() || isCanvasObject()) && !fillVisible) {
			hasShadow = false;
		}

		AppContext2 oa = getCellObjectSheet().getBook().getAppContext();
		// 判断图片是否处于裁剪状态
		movePicInClip = oa.getShapeMediator() != null ? oa.getShapeMediator().isMovePicInClipState() : false;

		if (!hasShadow && !hasReflection && !hasBounds || !effectsAllowed || !reflect
				|| movePicInClip || ObjectRenderUtil.shapePaintFlag) {
			paintShape(graphics, scaleFactorX, scaleFactorY, offset, flag,
					flagBack, eff, eff2, printing, exporting, forceRedraw);
		} else {
			// On the effect path nothing is drawn when print mode is not 1 and the view is in a
			// non-zero mode or printing, or when the object is hidden.
			if (getPrintMode() != 1
					&& (oa.getViewState().mode != 0 || printing) || getHide() != 0) {
				return;
			}
			// painting stays true until the effect images are drawn. document.setPaintingEffects
			// brackets only reCalcul.
			painting = true;
			document.setPaintingEffects(true);
			reCalcul(oa);
			document.setPaintingEffects(false);
			ShapeEffects effects = new ShapeEffects();
			DrawObject docSheet = getParent();
			effects.beginObjectWithPointer(this, eff2, flagBack
					&& !printing ? 10 : 0,
					docSheet == null ? -1 : docSheet.getLayer(),
					docSheet == null ? -1 : docSheet.getDepth());

			AttrTable table = getShareAttLib();
			int att = getShineAttRow();
			int librarby = getShineAttLib();

			// 柔化边缘
			int softEdgeType = EffectAttributes.getSoftEdgeType(table, att, librarby);
			float softEdgeSize = (float) (EffectAttributes.getSoftEdgeSize(table, att,
					librarby) * DlgUtility.POINT_TO_PIXEL * scaleFactorX);
			if (!ObjectFilters.isEffectExempt(this)) {
				effects.setSoftEdgeParams(softEdgeType, softEdgeSize);
			}

			// 发光
			int glowStyle = EffectAttributes.getGlowType(table, att, librarby);
			Color softEdgeColor = null;
			int glowColorIndex = EffectAttributes.getGlowColorIndex(table, att,
					librarby);
			ColorPalette style2 = docSheet == null ? oa
					.getColorPalette(document)
					: docSheet.getStyle();
			if (style2 == null) {
				style2 = oa.getDefaultPalette();
			}
			// Colour indexes 0 to 11 go through the palette. The (short) cast keeps the check to
			// the low 16 bits.
			if (glowColorIndex >= 0 && (short) glowColorIndex <= 11 && style2 != null) {
				softEdgeColor = AttrStyleApplier.applyFullOpacity(
						table, att, librarby, style2.getMappedColor(
								getParent() != null ? getParent()
										.getFlagArray() : ShapeUtil
										.getDefaultFlags(oa),
								glowColorIndex));
			}
			if (softEdgeColor == null) {
				softEdgeColor = EffectAttributes.getGlowColor(table,
						att, librarby);
			}
			// eff2 1 turns the colour to gray with 0.3/0.6/0.1 weights, and eff2 2 turns it to
			// white. Alpha is kept in both cases.
			if (eff2 == 1 && softEdgeColor != null) {
				int gray = (int) (0.3 * softEdgeColor.getRed() + 0.6
						* softEdgeColor.getGreen() + 0.1 * softEdgeColor
						.getBlue());
				softEdgeColor = new Color(gray, gray, gray, softEdgeColor
						.getAlpha());
			}
			if (eff2 == 2 && softEdgeColor != null) {
				softEdgeColor = new Color(255, 255, 255, softEdgeColor
						.getAlpha());
			}

			int glowAlpha = EffectAttributes.getGlowTransparency(table, att,
					librarby);
			float glowRadius = (float) (EffectAttributes.getGlowSize(table, att,
					librarby) * DlgUtility.POINT_TO_PIXEL * scaleFactorX);

			// This overwrites the glow colour with the shadow colour when the shadow row's index
			// is in the palette range, except in modes 1 and 2.
			int q = ShadowAttributes.getColorIndex(table, att, librarby);
			if (q >= 0 && (short) q <= 11 && eff2 != 1 && eff2 != 2 && style2 != null) {
				softEdgeColor = AttrStyleApplier
						.applyFullOpacity(
								table,
								att,
								librarby,
								style2
										.getMappedColor(
												getParent() != null ? getParent()
														.getFlagArray()
														: ShapeUtil
																.getDefaultFlags(oa),
												q));
			}

			effects.setGlowParams(glowStyle, softEdgeColor, glowAlpha,
					glowRadius);

			// 阴影
			int attRow = getShadowAttRow();
			int attLib = getShadowAttLib();
			int shadowType = ShadowAttributes.getShadowType(table, attRow,
					attLib);
			int shadowAngle = ShadowAttributes.getShadowStyle(table,
					attRow, attLib);
			Color shadowColor = null;
			int shadowColorIndex = ShadowAttributes.getColorIndex(table,
					attRow, attLib);
			// 0 - 11 使用主题颜色，否则使用阴影属性定义的颜色
			if (shadowColorIndex >= 0 && (short) shadowColorIndex <= 11) {
				if (style2 != null) {
					shadowColor = AttrStyleApplier.applyFullOpacity(
							table,
							attRow,
							attLib,
							style2.getMappedColor(getParent() != null ? getParent()
									.getFlagArray() : ShapeUtil
									.getDefaultFlags(oa),
									shadowColorIndex));
				}
			} else {
				shadowColor = ShadowAttributes.getShadowColor(table, attRow,
						attLib);
			}

			if (eff2 == 1 && shadowColor != null) {
				int gray = (int) (0.3 * shadowColor.getRed() + 0.6
						* shadowColor.getGreen() + 0.1 * shadowColor
						.getBlue());
				shadowColor = new Color(gray, gray, gray, shadowColor
						.getAlpha());
			}
			// In mode 2 the shadow is black, while the glow above is white.
			if (eff2 == 2 && shadowColor != null) {
				shadowColor = new Color(0, 0, 0, shadowColor.getAlpha());
			}
			// Shadow transparency is read on a 0-255 scale and turned into a 0-100 opacity. For
			// example, 51 gives 100 - 51*100/255 = 100 - 20 = 80.
			int bule = 100 - ShadowAttributes.getShadowTransparency(table, attRow,
					attLib) * 100 / 255;

			// 阴影缩放比例限制在 6000 像素以内
			float scaleX = ShadowAttributes.getScaleX(table, attRow,
					attLib);
			int fiex = scaleX >= 0.0F ? 1 : -1;
			// The shadow scale is capped so the scaled shadow stays within 6000 pixels. For a
			// 1500-wide shape the cap is 4.0, so a scale of -5.0 becomes -4.0 and keeps its sign.
			float biasx = (float) (6000.0 / bounds.getWidth());
			float gotX = Math.abs(scaleX) > biasx ? fiex * biasx : scaleX;

			float scaleY = ShadowAttributes.getScaleY(table, attRow,
					attLib);
			int fixey = scaleY >= 0.0F ? 1 : -1;
			float biasy = (float) (6000.0 / bounds.getHeight());
			float gotY = Math.abs(scaleY) > biasy ? fixey * biasy : scaleY;
			effects
					.setShadowParams(
							shadowType,
							shadowAngle,
							shadowColor,
							bule,
							gotX,
							gotY,
							ShadowAttributes.getSkewX(table, attRow,
									attLib),
							ShadowAttributes.getSkewY(table,
									attRow, attLib),
							ShadowAttributes
									.getBlur(table, attRow,
											attLib)
									* DlgUtility.POINT_TO_PIXEL,
							ShadowAttributes.getAngle(table,
									attRow, attLib),
							(float) (ShadowAttributes.getDistance(table,
									attRow, attLib)
									* DlgUtility.POINT_TO_PIXEL * scaleFactorX));
 
			// 倒影
			int attRow_1 = getReflectAttRow();
			int attLib_1 = getReflectAttLib();
			int reflectionType = EffectAttributes.getReflectionType(table,
					attRow_1, attLib_1);
			int reflectionStyle = EffectAttributes.getReflectionStyle(table,
					attRow_1, attLib_1);
			float shadowAlpha = EffectAttributes.getReflectionSize(table,
					attRow_1, attLib_1);
			float shadowOffset = (float) (EffectAttributes
					.getReflectionOffset(table, attRow_1, attLib_1)
					* DlgUtility.POINT_TO_PIXEL * scaleFactorY);
			effects.setReflectionParams(reflectionType, reflectionStyle,
					shadowAlpha, shadowOffset,
					EffectAttributes.getReflectionBlur(table, attRow_1, attLib_1) * DlgUtility.POINT_TO_PIXEL);

			double anchorX = offset == null ? 0.0 : offset.getX();
			double anchorY = offset == null ? 0.0 : offset.getY();

			int token = effects.getCacheToken();

			ImageBuffer contentImg = null;
			Shape glowShape = ObjectRenderUtil.transformShape(getFinalShape(),
					scaleFactorX, scaleFactorY, offset);
			boolean calculatedStroke = false;
			Rectangle2D.Float showRect = computeShowBounds(6, null);
			Rectangle2D bound2;
			if (getApplicationType() == 2
					&& !isJalsaLio() && !isPGFreeTable() && !isGroup()
					&& !isOrganization()
					&& (bound2 = ShapeUtils.getExtraBounds(this)) != null) {
				showRect.add(bound2);
			}
			boolean slideShow = ShapeUtil.needsEffectRefresh(this);
			if (slideShow) {
				clearEffectImage();
			}
			// Bit 1 of cacheFlags turns off caching. In a slide show only autoFit2 blocks caching.
			// Otherwise printing, exporting or a forced refresh blocks it.
			boolean storeImage = (cacheFlags & 1) == 0
					&& (ShapeUtil.isSlideShow() ? !autoFit2
					: !printing && !ShapeUtil.exporting && !slideShow);
			if (getJalsaLio_NodeType() == -2) {
				storeImage = false;
			}
			// 如果前面有链接对象在编辑则不缓存
			if (ObjectRenderUtil.hasAnimationLink(this)) {
				ISolidObject currentSolid = this;
				while (currentSolid.getPreSolidInLink() != null) {
					currentSolid = currentSolid.getPreSolidInLink();
					if (currentSolid.isEditing()) {
						storeImage = false;
						break;
					}
				}
			}
			boolean cacheable = true;
			if (contentObj instanceof PictureObject
					&& !((PictureObject) contentObj).isCacheable(eff2)) {
				cacheable = false;
			}
			// An uncacheable picture stops caching only when flagBack is false.
			if (!flagBack && storeImage) {
				storeImage &= cacheable;
			}
			if (oa.getAppKind() == 1 && !isEditing()) {
				ShapeEditor editor = EditorUtils.getShapeEditor(oa);
				TextEditor te = EditorHelper.getTextEditor(oa);
				if (editor != null && te != null) {
					ChartObject obj = (ChartObject) editor
							.getPainterState();
					if (obj != null && SelectionUtil.getContainerType(te.getModel()
							.getPosition(((ISolidObject) obj.getSolidObject()).getPositionID())) == 5) {
						storeImage = false;
					}
				}
			}
			boolean isTextbox = getObjectType() == 24;
			// Text boxes (type 24) never reuse a cached shape image.
			ImageBuffer shapeImg = storeImage ? isTextbox ? null : effects
					.getShapeImage(this, token) : null;
			boolean hasDropShadow = storeImage
					&& !ShapeUtil.isCacheDisabled()
					&& !AnimationUtils.isAnimating(this);
			if (isEditing() && getApplicationType() == 1) {
				hasDropShadow = false;
			}
			ImageBuffer cachedShape = null;

			// A cached shape image is reused only at the same scale factors. When it is stale,
			// only its position is recomputed, from the current offset.
			if (shapeImg != null && shapeImg.getShearX() == scaleFactorX
					&& shapeImg.getShearY() == scaleFactorY) {
				if (shapeImg.isStale()) {
					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setStale(false);
				}
			} else {
				if (storeImage && cacheable && flagBack && !printing
						&& !enabled) {
					// 在对象的图片缓存池中查找有没有缓存的形状
					cachedShape = effects.findCachedShape(this, 0);
				}

				int type = getObjectType();
				ISolidObject[] groups = ShapeObjectUtils
						.flattenGroupArray(getDirectChild());

				if (cachedShape != null) {
					// A shape found in the pool is scaled into a buffer padded by the glow radius
					// plus 3 pixels on each side.
					shapeImg = new ImageBuffer((int) (showRect.width
							* scaleFactorX + 0.5 + 2.0F * glowRadius + 6.0
							* scaleFactorX),
							(int) (showRect.height * scaleFactorY + 0.5
									+ 2.0F * glowRadius + 6.0 * scaleFactorY), 2);

					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setClipBottom((int) (showRect.height
							* scaleFactorY + 0.5));
					shapeImg.setClipRight((int) (showRect.width
							* scaleFactorX + 0.5));
					shapeImg.setClipWidth((int) (glowRadius + 3.0 * scaleFactorX));
					shapeImg.setClipHeight((int) (glowRadius + 3.0 * scaleFactorY));

					shapeImg.setScaleX(anchorX);
					shapeImg.setScaleY(anchorY);
					shapeImg.setShearX(scaleFactorX);
					shapeImg.setShearY(scaleFactorY);

					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();

					g2
							.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);

					g2.drawImage(ImageScaler.scaleImage(cachedShape, shapeImg
							.getWidth(), shapeImg.getHeight()), 0, 0, shapeImg
							.getWidth(), shapeImg.getHeight(), null);
					g2.dispose();
				} else { // 创建新的形状图
					// A fresh image has a 3-pixel margin on each side, which is why 6 is added and
					// the clip offsets are 3.
					shapeImg = new ImageBuffer((int) (showRect.width
							* scaleFactorX + 0.5)
							+ 6, (int) (showRect.height
							* scaleFactorY + 0.5) + 6, 2);

					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setClipBottom((int) (showRect.height
							* scaleFactorY + 0.5));
					shapeImg.setClipRight((int) (showRect.width
							* scaleFactorX + 0.5));
					shapeImg.setClipWidth(3);
					shapeImg.setClipHeight(3);
					shapeImg.setScaleX(anchorX);
					shapeImg.setScaleY(anchorY);
					shapeImg.setShearX(scaleFactorX);
					shapeImg.setShearY(scaleFactorY);

					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();
					g2
							.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);

					// The translation moves the shape's on-screen top-left to (3,3) inside the
					// buffer.
					g2.translate(-shapeImg.getClipLeft()
							+ shapeImg.getClipWidth(), -shapeImg.getClipTop()
							+ shapeImg.getClipHeight());

					int level = 0;
					if (graphics instanceof FontConfig) {
						level = ((FontConfig) graphics).getNestLevel();
					}
					// Free tables draw one nest level deeper into the buffer. The level is
					// restored after each paint.
					if (g2 instanceof FontConfig && isPGFreeTable()) {
						((FontConfig) g2).setNestLevel(level + 1);
					}
					paintShape(g2, scaleFactorX, scaleFactorY, offset, flag,
							flagBack, type != 0 && type != 17 && type != 5
									&& type != 6 && type != 11 && !isPGFreeTable() ? 1
									: eff, eff2, graphics instanceof RecordingGraphics ? false
									: printing, exporting, forceRedraw);
					if (g2 instanceof FontConfig && isPGFreeTable()) {
						((FontConfig) g2).setNestLevel(level);
					}
					// Content that the graphics marks as uncacheable turns off caching, and
					// drop-shadow storage with it.
					if (storeImage) {
						storeImage &= !((FontConfig) g2).hasUncacheableContent();
						if (hasDropShadow) {
							hasDropShadow &= storeImage;
						}
					}

					if (groups != null && groups.length > 0) {
						for (int j = 0; j < groups.length; j++) {
							ShapeObject child = (ShapeObject) groups[j];
							if (child.getTempObject() == null) {
								if (g2 instanceof FontConfig && isPGFreeTable()) {
									((FontConfig) g2).setNestLevel(level + 1);
								}
								child.paintShape(g2, scaleFactorX, scaleFactorY,
										offset, flag, flagBack, type != 0 && type != 17
												&& type != 5 && type != 6
												&& !isPGFreeTable() ? 1
												: eff, eff2, printing, exporting, forceRedraw);
								if (g2 instanceof FontConfig
										&& isPGFreeTable()) {
									((FontConfig) g2).setNestLevel(level);
								}
								if (storeImage) {
									storeImage &= !((FontConfig) g2)
											.hasUncacheableContent();
									if (hasDropShadow) {
										hasDropShadow &= storeImage;
									}
								}
							}
						}
					}
					g2.dispose();

					// A drop shadow (shadow type 2) is built into the shape image itself. It is
					// not drawn as a separate shadow image.
					if (shadowType == 2 && fillVisible
							&& !ObjectFilters.isEffectExempt(this) && !flagBack) {
						shapeImg = effects.applyDropShadow(this, glowShape,
								shapeImg, scaleFactorX, scaleFactorY, printing);
					}

					double lineWidth = LineAttributes.getLineWidth(attrTable,
							getLineAttRow(), lineAttLib)
							* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
					// Strokes of 2 pixels or less are ignored, so thin outlines do not widen the
					// glow outline.
					BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
							(float) lineWidth) : null;
					glowShape = stroke != null ? stroke
							.createStrokedShape(glowShape) : glowShape;
					calculatedStroke = true;
					if (hasSoftEdge) {
						shapeImg = effects.applySoftEdge(glowShape,
								shapeImg);
					}
					if (hasGlow
							&& (!isJalsaLioCan() || fillVisible)
							&& (eff2 != ColorModes.specialMode || getApplicationType() != 0)) {
						shapeImg = effects.applyGlow(glowShape,
								shapeImg);
					}
				}

				int textStyle = CellAttributes.getStyle(attrTable, getTextAttRow(), getTextAttLib());
				boolean hotTrack = CellAttributes
						.isSelected(attrTable, getTextAttRow(), getTextAttLib());

				// A shadow scale other than 1 on both axes, or text style 3 when not selected,
				// needs a separate copy of the shape image. This copy is taken before the repaint
				// below.
				if (gotX != 1.0F || gotY != 1.0F
						|| textStyle == 3 && !hotTrack) {
					SolidContentInterface content = getDataByPointer();
					if (content != null && content instanceof TextContent) {
						contentImg = new ImageBuffer(shapeImg.getWidth(),
								shapeImg.getHeight(), shapeImg.getType());

						Graphics2D g3 = (Graphics2D) contentImg.getGraphics();
						g3.drawImage(shapeImg, 0, 0, null);
						g3.dispose();

						contentImg.setClipLeft(shapeImg.getClipLeft());
						contentImg.setClipTop(shapeImg.getClipTop());
						contentImg.setClipRight(shapeImg.getClipRight());
						contentImg.setClipBottom(shapeImg.getClipBottom());
						contentImg.setClipWidth(shapeImg.getClipWidth());
						contentImg.setClipHeight(shapeImg.getClipHeight());
						contentImg.setScaleX(shapeImg.getScaleX());
						contentImg.setScaleY(shapeImg.getScaleY());
						contentImg.setShearX(shapeImg.getShearX());
						contentImg.setShearY(shapeImg.getShearY());
					}
				}

				// With eff -1 on object types other than 0, 17, 5 and 6, the shape and its
				// children are painted again over the effects with eff 0. Type 3 skips its own
				// repaint.
				if (cachedShape == null
						&& eff == -1
						&& objectType != 0 && objectType != 17
						&& type != 5 && type != 6 && !isPGFreeTable()) {
					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();
					g2.setClip(0, 0, shapeImg.getWidth(), shapeImg.getHeight());
					g2.translate(-shapeImg.getClipLeft()
							+ shapeImg.getClipWidth(), -shapeImg.getClipTop()
							+ shapeImg.getClipHeight());
					if (getObjectType() != 3) {
						paintShape(g2, scaleFactorX, scaleFactorY, offset, flag,
								flagBack, 0, eff2, printing, exporting, forceRedraw);
					}

					if (groups != null && groups.length > 0) {
						for (int j = 0; j < groups.length; j++) {
							ShapeObject child = (ShapeObject) groups[j];
							if (child.getTempObject() == null) {
								child.paintShape(g2, scaleFactorX, scaleFactorY,
										offset, flag, flagBack, 0, eff2, printing, exporting,
										forceRedraw);
							}
						}
					}

					g2.dispose();
				}

				// Objects painted as background are stored only when printing or when the shape
				// came from the pool.
				if (hasDropShadow && (!flagBack || printing || cachedShape != null)) {
					effects.putShapeImage(this, shapeImg, token);
					// The effectFlags bits are 2 for the shape image, 4 for the shadow image and 8
					// for the reflection image.
					effectFlags |= 2;
				}
			}

			ImageBuffer shadowImg = null;
			if (hasShadow && shadowType != 2) {
				shadowImg = storeImage ? effects.getShadowImage(this, token) : null;
				if (shadowImg != null && shadowImg.getShearX() == scaleFactorX
						&& shadowImg.getShearY() == scaleFactorY) {
					if (shadowImg.isStale()) {
						effects.updateImageBounds(shadowImg, this, glowShape,
								scaleFactorX, scaleFactorY, offset);
						shadowImg.setStale(false);
					}
				} else {
					// The three stroke blocks below repeat one widening step. calculatedStroke
					// makes it run at most once.
					if (glowShape == null) {
						glowShape = ObjectRenderUtil.transformShape(
								getFinalShape(), scaleFactorX, scaleFactorY,
								offset);
					}
					if (!calculatedStroke) {
						double lineWidth = LineAttributes.getLineWidth(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					// Type 3 casts its shadow from the bare outline, not from the painted image.
					shadowImg = effects.createShadowImage(this, glowShape,
							getObjectType() == 3 ? effects.createShapeImage(glowShape)
									: contentImg == null ? shapeImg : contentImg,
							scaleFactorX, scaleFactorY, offset, flag, flagBack,
							eff, eff2, printing);

					if (hasDropShadow) {
						effects.putShadowImage(this, shadowImg, token);
						effectFlags |= 4;
					}

					if (AppContext2.debugEffects) {
						debugImages = new BufferedImage[] { shadowImg };
					}
				}
			}

			ImageBuffer glowGradient = null;
			if (hasReflection) {
				glowGradient = storeImage ? effects.getReflectionImage(this, token) : null;
				if (glowGradient != null
						&& glowGradient.getShearX() == scaleFactorX
						&& glowGradient.getShearY() == scaleFactorY) {
					if (glowGradient.isStale()) {
						effects.updateReflectionBounds(glowGradient,
								glowShape, shapeImg, shadowImg);
						glowGradient.setStale(false);
					}
				} else {
					if (glowShape == null) {
						glowShape = ObjectRenderUtil.transformShape(
								getFinalShape(), scaleFactorX, scaleFactorY,
								offset);
					}
					if (!calculatedStroke) {
						double lineWidth = LineAttributes.getLineWidth(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					glowGradient = effects.createReflectionImage(this,
							glowShape, shapeImg, shadowImg, printing);
					if (hasDropShadow) {
						effects.putReflectionImage(this, glowGradient, token);
						effectFlags |= 8;
					}
				}
			}
			
			Shape oldClip = graphics.getClip();
			
			Rectangle rc = null;
			if (glowGradient != null || shapeImg != null) {
				boolean editMode = oa.getViewState().mode != 0;
	
				IShapeMediator imgEditor = getCellObjectSheet().getBook().getAppContext().getShapeMediator();
				// The crop-edit overlay is drawn when this object is the crop target outside edit
				// mode and no crop is in progress.
				if (imgEditor != null && ShapeUtils.isCropTarget(imgEditor.getView(), this)
						&& !ShapeUtil.isCropping() && !editMode) {
					ISolidObject pic = imgEditor.getPicObj();
					ISolidObject[] adjustObj = imgEditor.getSelectedObjects();
					if (pic != null && adjustObj[0] != null && imgEditor.getAppType() == 1
							&& adjustObj[0].getLayoutType() == 6) {
						CropUtil.buildCropEdit(adjustObj[0], pic);
					}
					if (offset == null) {
						offset = new Point2D.Float(0.0F, 0.0F);
					}
					
					if (getApplicationType() == 1) {
						Rectangle viewPort = imgEditor != null ? imgEditor.getViewPortSize() : null;
						TextEditor te = EditorHelper.getTextEditor(oa);
						if (te != null) {
							Rectangle r = ((Rectangle2D) ShapeUtils.getViewBounds(te, this, viewPort)).getBounds();
							long pos = te.getModel().getPosition(getPositionID());
			
							// 表格中的对象减去所在表格、单元格和行的偏移
							if (EditorHelper.isInTable(pos)
									&& !SelectionUtil.isInTextBox(te, pos)) {
								ISolidObject solid2 = BorderUtil.findSolidObject(
										te.getModel(), pos);
								LayoutNode tblBox = LayoutUtils.findTableBox(te, pos, false);
								LayoutNode cellBox = tblBox != null ? tblBox.findChild(pos)
										: null;
								LayoutNode rowBox = cellBox != null ? cellBox.findChild(pos)
										: null;
								LayoutNode lineBox = tblBox != null ? tblBox.getParentBox() : null;
			
								if (solid2 != null && tblBox != null && cellBox != null
										&& rowBox != null) {
									Rectangle2D textSize = solid2.getTextSize();
									double sc = scaleFactorX;
									double t = textSize.getX();
									double t1 = textSize.getY();
									r.x -= (int) (t * sc);
									r.y -= (int) (t1 * sc);
									 
									float f1 = lineBox.getLeft() + cellBox.getLeft()
											+ rowBox.getLeft() + tblBox.getLeft();
									float f2 = lineBox.getTop() + cellBox.getTop()
											+ rowBox.getLeft() + tblBox.getTop();
			
									if (lineBox instanceof TextFrame) {
										TextFrame frame = (TextFrame) lineBox;
										f1 += frame.getOffsetX();
										f2 += frame.getOffsetY();
									}
			
									r.x -= (int) (f1 * sc);
									r.y -= (int) (f2 * sc);
								}
							}
							rc = r;
							graphics.setClip(rc);
						}
					}
					
					drawRotatedImage(scaleFactorX, scaleFactorY, offset, (Graphics2D) graphics);
					
					graphics.setClip(oldClip);
				}
			}
			boolean isRenderSelect = false;
			Rectangle selectBounds = null;
			// Highlight mode is switched off while the images are drawn. It is turned on again
			// after the highlight rectangle is filled.
			if (graphics instanceof FontConfig && ((FontConfig) graphics).isHighlightMode()) {
				isRenderSelect = true;
				((FontConfig) graphics).setHighlightMode(false);
			}
			if (glowGradient != null) {
				int mx = (int) (glowGradient.getClipLeft() - glowGradient.getClipWidth() + anchorX
						- glowGradient.getScaleX());
				int my = (int) (glowGradient.getClipTop() - glowGradient.getClipHeight() + anchorY
						- glowGradient.getScaleY());
				if (isRenderSelect) {
					// The highlighted height is the reflection height times its size percentage.
					selectBounds = new Rectangle(mx, my, glowGradient.getWidth(),
							(int) (glowGradient.getHeight() * shadowAlpha / 100.0F));
				}
				// When a separate shadow is drawn, the reflection stays at its own position.
				// Otherwise it is placed under the outline's bottom edge.
				if (hasShadow && shadowType != 2) {
					graphics.drawImage(glowGradient, mx, my, null);
				} else {
					if (!calculatedStroke) {
						double lineWidth = LineAttributes.getLineWidth(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					Rectangle2D bound = glowShape.getBounds2D();
					
					int alignment = CellAttributes.getIndex(attrTable, getTextAttRow(), getTextAttLib());
					
					float textTheta = (getTotalAngle() + ShapeUtil.getTextRotation(this)) % 360.0F;
					
					// 文本形状的倒影位置随文本对齐方式和旋转角度调整
					double imageHeight = 0.0;
					if (!CellAttributes2.isEnabledAt(attrTable, getThreeDAttRow(),
							getThreeDAttLib()) && AttrStyleApplier.getFillKind(this) != 1
							&& getDataByPointer() instanceof TextContent) {
						if (alignment != 1 && alignment != 4) {
							if (alignment != 0 && alignment != 3) {
								if (textTheta > 90.0F && textTheta < 270.0F) {
									imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight());
								}
							} else if (textTheta >= 0.0F && textTheta <= 90.0F
									|| textTheta >= 270.0F && textTheta < 360.0F) {
								imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight());
							}
						} else {
							imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight()) / 2.0;
						}
					}
					
					int hs = (int) (bound.getY() + bound.getHeight() - imageHeight - glowGradient.getClipHeight() + shadowOffset);
					graphics.drawImage(glowGradient, mx, hs, null);
				}
			}

			if (shadowImg != null) {
				int mx = (int) (shadowImg.getClipLeft() - shadowImg.getClipWidth() + anchorX
						- shadowImg.getScaleX());
				int my = (int) (shadowImg.getClipTop() - shadowImg.getClipHeight() + anchorY
						- shadowImg.getScaleY());
				if (getObjectType() == 3) {
					mx = (int) (shadowImg.getClipLeft() - shadowImg.getClipWidth() - shadowImg.getScaleX());
					// For type 3 the anchor is left out of the position, and the shape's own area
					// is cleared from the shadow.
					my = (int) (shadowImg.getClipTop() - shadowImg.getClipHeight() - shadowImg.getScaleY());
					// 清除阴影图中形状本身所在的区域
					Graphics2D g2 = (Graphics2D) shadowImg.getGraphics();
					Rectangle2D area = new Rectangle2D.Double();
					area.setFrame(glowShape.getBounds().getX() - mx, glowShape.getBounds().getY() - my,
							glowShape.getBounds().getWidth(), glowShape.getBounds().getHeight());
					g2.setComposite(AlphaComposite.Clear);
					g2.setClip(area);
					g2.fill(area);
					g2.dispose();
				}
				graphics.drawImage(shadowImg, mx, my, null);
				if (isRenderSelect) {
					if (selectBounds == null) {
						selectBounds = new Rectangle(mx, my,
								shadowImg.getWidth(), shadowImg.getHeight());
					} else {
						selectBounds = SwingUtilities.computeUnion(mx,
								my, shadowImg.getWidth(), shadowImg.getHeight(),
								selectBounds);
					}
				}
			}

			// Free tables and type 3 are painted directly, not from the buffer.
			if (!isPGFreeTable() && getObjectType() != 3) {
				int mx = (int) (shapeImg.getClipLeft() - shapeImg.getClipWidth() + anchorX
						- shapeImg.getScaleX());
				int my = (int) (shapeImg.getClipTop() - shapeImg.getClipHeight() + anchorY
						- shapeImg.getScaleY());
				if (rc != null) {
					graphics.setClip(rc);
				}
				graphics.drawImage(shapeImg, mx, my, null);
				graphics.setClip(oldClip);
				if (isRenderSelect) {
					Rectangle highlight;
					if (selectBounds == null) {
						highlight = new Rectangle(mx, my, shapeImg
								.getWidth(), shapeImg.getHeight());
					} else {
						highlight = SwingUtilities.computeUnion(mx,
								my, shapeImg.getWidth(), shapeImg.getHeight(),
								selectBounds);
					}
					Color oldColor = graphics.getColor();
					graphics.setColor(DrawingDefaults.highlightFill);
					graphics.fillRect(highlight.x, highlight.y,
							highlight.width, highlight.height);
					((FontConfig) graphics).setHighlightMode(true);
					graphics.setColor(oldColor);
				}
			} else {
				paintShape(graphics, scaleFactorX, scaleFactorY, offset, flag,
						flagBack, eff, eff2, printing, exporting, forceRedraw);
			}
			// Sheet viewports that ask for an overlay are painted again on top.
			if (contentObj instanceof SheetViewport
					&& ((SheetViewport) contentObj).needsOverlayPaint()) {
				paintShape(graphics, scaleFactorX, scaleFactorY, offset,
						flag, flagBack, eff, eff2, printing, exporting, forceRedraw);
			}
			painting = false;
			// The fill and back colours are reset after every effect paint.
			this.fillColor = null;
			backColor = null;
		}
		
		// In application type 2, objects off the master sheet flush drawables on a refresh or
		// forced redraw.
		if (getApplicationType() == 2 && getParent() != null
				&& !ShapeUtil.isMasterSheet(getParent()) && (refreshParent || forceRedraw)) {
			flushDrawables();
		}
		
		if (isJalsaLio()) {
			JalsaLioShape art = JalsaLioUtil.getJalsaLioRoot(this);
			if (art != null && this != art && ConnectorPainter.needsOutline(art, this)) {
				Shape shape = ObjectRenderUtil.transformShape(getFinalShape(),
						scaleFactorX, scaleFactorY, offset);
				if (shape != null) {
					Graphics2D g = (Graphics2D) graphics;
					Stroke oldStroke = g.getStroke();
					Color oldColor = g.getColor();

					// Non-root JalsaLio shapes that need an outline get a 1-pixel gray border.
					g.setColor(ColorUtil.getColor(170, 170, 170));
					g.setStroke(new BasicStroke(1.0F));
					g.draw(shape);
					g.setStroke(oldStroke);
					g.setColor(oldColor);
				}
			}
		}
	}
}
