package emo.chart.control;

import export.awt.print.graphics.ExportGraphics;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.props.LineStyle;
import chart.render.AbstractCellRenderer;
import chart.render.BitFields;
import chart.render.ChartColors;
import chart.render.ChartRenderState;
import doc.edit.ShapeEditor;
import app.chart.style.ColorPalette;
import app.shape.edit.ImageBuffer;
import app.shape.edit.ShapeEffects;
import app.shape.draw.ShapeUtil;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.ui.chart.ChartFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * 图表控件，负责把图表及其各个元素绘制到画布上。
 */

public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {
	private ChartObject chartEdit;
	public int chartIndex;
	public DoorData document;
	private boolean cacheEnabled = true;
	private int pressY;
	private int mode;
	private int cachedColCount;
	private int[] rowHeights;
	private double[][] cellBounds;
	private double[][] valueGrid;
	private double[][] layoutGrid;
	private String[] labelTexts;
	private String[][] labelGridA;
	private String[][] footerLabels;
	private String[][] sideLabels;

	// 子面板：图表区域、图表标题和坐标轴标题的渲染器
	private ChartLegend areaElement;
	private ChartTitle axisElement;
	private ChartTitle graphicHandler;
	private ChartTitle axisPart;
	private ChartTitle axisLayer;
	private ChartTitle bottomHandle;
	private ChartTitle chartState;
	private ChartTitle categoryAxisElement;
	private ChartTitle annotationPart;
	private ChartTitle commentD;
	/**
	 * 辅助句柄集合
	 */
	private AuxHandleSet auxHandles;
	private LineStyle chartData3;
	private boolean autoLayoutX = true;
	private boolean autoLayoutY = true;
	private boolean dirty3;
	private boolean busy2;
	private boolean showLegend;
	private boolean inverted;
	private boolean axisDirty;
	private boolean active;
	private boolean batchMode;
	private boolean dragActive;
	private int maxOffset;
	private int clickLimit = 1;
	// 应用上下文，用于图形配置和渲染
	private AppContext2 appContext;
	private ColorPalette background;
	private ChartRenderState dataSource;

	private void paintContent(Graphics g, int width, int height, boolean isPrinting, int fontHintMode, boolean isWrap,
			float scaleX, float scaleY) {
		Shape savedClip = g.getClip();
		Graphics2D g2d = (Graphics2D) g;
		Stroke savedStroke = g2d.getStroke();
		float DPI = 1.0F;
		boolean useDPI = false;
		AttrTable table = this.document.getModel().getAttrTable();
		// When printing on any OS other than 1, DPI becomes 72 divided by the horizontal editor
		// resolution. At a resolution of 300 that gives 0.24, so a later scale(1/DPI) enlarges
		// drawing about 4.17 times. Every scale(1/DPI) below is paired with a scale(DPI) that
		// undoes it.
		if (isPrinting && UIConstants.OS != 1) {
			DPI = 72.0F / EditorHelper.resolution[0];
			useDPI = true;
		}

		// Font hint mode 2 is treated exactly like mode 1 for everything painted below.
		if (fontHintMode == 2) {
			fontHintMode = 1;
		}

		float scX = scaleX;
		float scY = scaleY;
		if (CommonKit.getAttribute(this.document, this.chartIndex, 196608, 16432) >= 0) {
			CommonKit.setAttribute(this.document, this.chartIndex, 196608, 16431, 1);
		}

		if (CommonKit.isBitSet(CommonKit.getChartProperty(this.document, this.chartIndex, 196608, -199), 1)) {
			// The shadow width follows the vertical scale but never drops below 1 pixel. For
			// example, a scaleY of 0.25 gives 0, which is raised to 1.
			int shadowWidth = (int) (3 * scaleY);
			if (shadowWidth < 1) {
				shadowWidth = 1;
			}

			if (CommonKit.isBitSet(CommonKit.getChartProperty(this.document, this.chartIndex, 196608, -199), 2)) {
				// The 26 is divided by DPI only when the DPI correction is active, so it keeps the
				// same size on the printed page.
				ChartColors.drawShadow(this.document, g, 0, 0, width, height, useDPI ? (int) (26.0F / DPI) : 26, 2,
						shadowWidth, fontHintMode);
			} else {
				ChartColors.drawShadow(this.document, g, 0, 0, width, height, -1, 2, shadowWidth, fontHintMode);
			}
		}

		if ((CommonKit.getChartProperty(this.document, this.chartIndex, 196608, -199) >> 2 & 1) == 1) {
			if (useDPI) {
				// From here until the matching scale(DPI), the canvas is enlarged. The scX and scY
				// factors shrink by DPI to compensate, so the rectangle keeps its device size.
				g2d.scale(1.0F / DPI, 1.0F / DPI);
				scX = scaleX * DPI;
				scY = scaleY * DPI;
			}

			ChartColors.roundRect.setRoundRect(0.0, 0.0, (int) ((float) this.getWidthPixels() * scX),
					(int) ((float) this.getHeightPixels() * scY), (double) (31.0F * scX), (double) (31.0F * scY));
			boolean shouldFill = true;
			boolean hasContent = true;
			Paint fillPaint = null;
			int idx = this.getRowCount();
			int fillIdx = CommonKit.getFillStyle(this.document, this.chartIndex);
			int fillId = CommonKit.getFillId(this.document, this.chartIndex);
			int fillPropId = CommonKit.getSharedAttribute(this.document, 268435479, idx, -210);
			// A fill paint is built only when a fill id exists and the shared property at -210 is
			// below 1. Otherwise fillPaint stays null.
			if (fillId > 0 && fillPropId < 1) {
				fillPaint = BitFields.createPaint(fillId, 0, new Rectangle(0, 0,
						(int) ((float) this.getWidthPixels() * scX), (int) ((float) this.getHeightPixels() * scY)));
				if (ShapeUtil.hasDocument(this.document) && fillPaint instanceof Color) {
					// When a document is present, a solid pure white fill counts as having no
					// content, so nothing is filled.
					hasContent = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}

				if (this.background != null && fillPaint instanceof Color && ShapeUtil.hasDocument(this.document)) {
					shouldFill = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}
			}

			// A fill style combined with a background palette suppresses the area fill even when a
			// fill paint was built.
			if (fillIdx >= 0 && fillPropId < 1 && idx != -1 && this.background != null) {
				shouldFill = false;
			}

			if (shouldFill && hasContent) {
				ChartColors.fillShape(this.document, -1, this.getRowCount(), g, ChartColors.roundRect, 0, -1, -1,
						-1, fillPaint, null, isPrinting, fontHintMode, false, this.active, -1, null);
			}

			if (useDPI) {
				g2d.scale(DPI, DPI);
			}

			short[] textStops = table.getAttrs(268435487, this.getTickCount());
			// The border is still considered when the fill is skipped, provided the tick
			// attributes carry -151.
			boolean showBorder = shouldFill || StyleUtil.hasAttr(textStops, -151);

			if (isWrap && showBorder) {
				boolean printNo = ChartColors.needsRescale(this.document, this.getTickCount(), useDPI);
				float sx = scaleX;
				float sy = scaleY;
				if (printNo) {
					g2d.scale(1.0F / DPI, 1.0F / DPI);
					sx = scaleX * DPI;
					sy = scaleY * DPI;
				}

				int justify = 1;
				int tickId = this.getTickCount();
				Color wm = null;
				int borderPropId = CommonKit.getSharedAttribute(this.document, 268435487, tickId, -155);
				// A border colour is chosen only when the shared property at -155 is below 1.
				// Otherwise justify stays 1 and drawBorder runs with a null colour.
				if (borderPropId < 1) {
					if (ShapeUtil.hasDocument(this.document)) {
						justify = 0;
					}

					if (fillId > 0) {
						wm = BitFields.getColor(fillId, 0);
					} else if (CommonKit.getFillStyle(this.document, this.chartIndex) >= 0) {
						wm = ColorUtil.toColor(158, 158, 158);
					} else {
						wm = Color.black;
					}

					if (wm == null) {
						justify = 0;
					}
				}

				if (justify != 0) {
					// The antialiasing hint is saved here and restored right after drawing, so
					// later painting is not affected.
					Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					if ((g instanceof FontConfig && ((FontConfig) g).getTarget() instanceof ExportGraphics
							|| g instanceof ExportGraphics) && UIConstants.OS == 0) {
						ChartColors.drawBorder(this.document, -1, this.getTickCount(), g, 0, 0,
								(int) ((float) this.getWidthPixels() * sx), (int) ((float) this.getHeightPixels() * sy),
								!printNo ? (int) (26.0F / DPI) : 26, -1.0F, -1, wm, -1, 2, 0, isPrinting, fontHintMode,
								sx);
					} else {
						ChartColors.drawBorder(this.document, -1, this.getTickCount(), g, 0, 0,
								(int) ((float) this.getWidthPixels() * sx), (int) ((float) this.getHeightPixels() * sy),
								!printNo ? (int) (26.0F * sx / DPI) : 26, -1.0F, -1, wm, -1, 2, 0, isPrinting,
								fontHintMode, sx);
					}

					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
				}

				if (printNo) {
					g2d.scale(DPI, DPI);
				}
			}
		} else {
			if (useDPI) {
				g2d.scale(1.0F / DPI, 1.0F / DPI);
				scX = scaleX * DPI;
				scY = scaleY * DPI;
			}

			boolean shouldFill = true;
			boolean hasContent = true;
			Paint fillPaint = null;
			int idx = this.getRowCount();
			int fillIdx = CommonKit.getFillStyle(this.document, this.chartIndex);
			int fillId = CommonKit.getFillId(this.document, this.chartIndex);
			int fillPropId = CommonKit.getSharedAttribute(this.document, 268435479, idx, -210);
			if (fillId > 0 && fillPropId < 1) {
				fillPaint = BitFields.createPaint(fillId, 0, new Rectangle(0, 0,
						(int) ((float) this.getWidthPixels() * scX), (int) ((float) this.getHeightPixels() * scY)));
				if (ShapeUtil.hasDocument(this.document) && fillPaint instanceof Color) {
					hasContent = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}

				if (this.background != null && fillPaint instanceof Color && ShapeUtil.hasDocument(this.document)) {
					shouldFill = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}
			}

			if (fillIdx >= 0 && fillPropId < 1 && idx != -1 && this.background != null) {
				shouldFill = false;
			}

			if (shouldFill && hasContent) {
				// Export output without pixel alignment keeps the fractional size. Every other
				// target truncates to whole pixels, like the branch above.
				if ((g instanceof FontConfig && ((FontConfig) g).getTarget() instanceof ExportGraphics
						|| g instanceof ExportGraphics) && !ExportGraphics.isPixelAligned()) {
					ChartColors.roundRect.setRoundRect(0.0, 0.0, (double) ((float) this.getWidthPixels() * scX),
							(double) ((float) this.getHeightPixels() * scY), 0.0D, 0.0D);
				} else {
					ChartColors.roundRect.setRoundRect(0.0, 0.0, (int) ((float) this.getWidthPixels() * scX),
							(int) ((float) this.getHeightPixels() * scY), 0.0D, 0.0D);
				}

				int effectMode = ChartColors.getEffectMode(this);
				if (effectMode == 2) {
					Paint effectPaint = ChartColors.getEffectPaint(this.document, this.hasNoData() ? -12 : -4,
							this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1, -1, fillPaint, null, isPrinting,
							fontHintMode, false, false, -1, -1, -1, -1, null, null);
					if (effectPaint != null) {
						ShapeEffects shadow = new ShapeEffects();
						Object effectSource = null;
						ChartColors.applyEffects(this.appContext, this, shadow, fontHintMode, scaleX);
						ImageBuffer staticPic = shadow.createTexturedShadow(ChartColors.roundRect, effectPaint, scaleX,
								scaleY);
						if (staticPic != null) {
							g2d.drawImage(staticPic,
									(int) (staticPic.getClipLeft() - staticPic.getClipWidth() - staticPic.getScaleX()),
									(int) (staticPic.getClipTop() - staticPic.getClipHeight() - staticPic.getScaleY()),
									null);
						}
					}
				} else if (effectMode == 1 && this.active) {
					ShapeEffects shadow = new ShapeEffects();
					Object effectSource = null;
					ChartColors.applyEffects(this.appContext, this, shadow, fontHintMode, scaleX);
					ImageBuffer embossed;
					// When cacheEnabled is set, the embossed image is always rebuilt and stored.
					// Otherwise the stored image is reused, and it is built only if none exists
					// yet.
					if (this.cacheEnabled) {
						embossed = shadow.createEmbossedImage(ChartColors.roundRect, scaleX, scaleY, false);
						this.dataSource.setState(embossed);
					} else {
						embossed = this.dataSource.getState();
						if (embossed == null) {
							embossed = shadow.createEmbossedImage(ChartColors.roundRect, scaleX, scaleY, false);
							this.dataSource.setState(embossed);
						}
					}

					Shape saved = g.getClip();
					Rectangle compRect = ((JComponent) this.appContext.getView()).getBounds();
					// Each view property falls back to property 12 when it is absent. The results
					// are unboxed, so a null from both would throw.
					int ex = (Integer) this.appContext.getView().getProperty(50,
							(Integer) this.appContext.getView().getProperty(12, null));
					int dw = (Integer) this.appContext.getView().getProperty(32,
							(Integer) this.appContext.getView().getProperty(12, null));
					int dh = (Integer) this.appContext.getView().getProperty(31,
							(Integer) this.appContext.getView().getProperty(12, null));
					Rectangle r1 = this.getBounds();
					// These offsets move the clip into the view's coordinates, using the negated
					// position of this control.
					int offsetY = -r1.y;
					int offsetX = -r1.x;
					int maxWidth = dw + compRect.width - ex;
					int maxHeight = dh + compRect.height - ex;

					if (embossed != null) {
						int gx = (int) (embossed.getClipLeft() - embossed.getClipWidth() - embossed.getScaleX());
						int gy = (int) (embossed.getClipTop() - embossed.getClipHeight() - embossed.getScaleY());
						Graphics2D imageGraphics = (Graphics2D) embossed.getGraphics();
						int clipX = 0;
						int clipY = 0;
						int clipWidth = 0;
						int clipHeight = 0;
						// The left clip edge moves right only when the image offset points inward
						// and stays inside the view. Otherwise the clip starts at the control's
						// own origin.
						if (offsetX < saved.getBounds().getX() + gx && gx > 0 && saved.getBounds().getX() < gx
								|| gx < 0 && r1.x > -gx) {
							clipX = (int) Math.max(saved.getBounds().getX() + gx, offsetX);
						} else {
							clipX = offsetX;
						}

						if (offsetY < saved.getBounds().getY() + gy && gy > 0 && saved.getBounds().getY() < gy
								|| gy < 0 && r1.y > -gy) {
							clipY = (int) Math.max(saved.getBounds().getY() + gy, offsetY);
						} else {
							clipY = offsetY;
						}

						// The clip is widened by the image offset plus twice the clip margin while
						// that fits within the view. Otherwise it is cut off at the view's right
						// edge.
						if (saved.getBounds().getWidth() + gx + embossed.getClipWidth() * 2 < maxWidth) {
							clipWidth = (int) (saved.getBounds().x + saved.getBounds().getWidth() + Math.abs(gx)
									+ embossed.getClipWidth() * 2);
						} else {
							clipWidth = maxWidth - clipX;
						}

						if (saved.getBounds().getHeight() + gy + embossed.getClipHeight() * 2 < maxHeight) {
							clipHeight = (int) (saved.getBounds().y + saved.getBounds().getHeight() + Math.abs(gy)
									+ embossed.getClipHeight() * 2);
						} else {
							clipHeight = maxHeight - clipY;
						}

						Rectangle2D drawClip = new Rectangle2D.Double();
						drawClip.setFrame(clipX, clipY, clipWidth, clipHeight);
						Rectangle2D shapeArea = new Rectangle2D.Double();
						shapeArea.setFrame(ChartColors.roundRect.getX() - gx, ChartColors.roundRect.getY() - gy,
								ChartColors.roundRect.getWidth(), ChartColors.roundRect.getHeight());
						// The area under the shape is cleared from the embossed image, so only the
						// effect around the shape shows and the fill underneath is not covered.
						// The image graphics are disposed immediately afterwards.
						imageGraphics.setComposite(AlphaComposite.Clear);
						imageGraphics.setClip(shapeArea);
						imageGraphics.fill(shapeArea);
						imageGraphics.dispose();
						// The widened clip applies only while the image is drawn. The original
						// clip is restored straight after.
						g2d.setClip(drawClip);
						g2d.drawImage(embossed, gx, gy, null);
						g2d.setClip(saved);
					}
				} else if (UIConstants.OS == 1 && fillPaint instanceof MultiStopGradientPaint) {
					// On OS 1, gradient fills reuse the cached image unless cacheEnabled forces a
					// new image. A freshly rendered image replaces the cached one.
					BufferedImage img = this.dataSource.getImage();
					if (!this.cacheEnabled && img != null) {
						ChartColors.fillShape(this.document, -1, this.getRowCount(), g2d, ChartColors.roundRect, 0, -1,
								-1, -1, fillPaint, null, isPrinting, fontHintMode, false, this.active, 1, img);
					} else {
						BufferedImage newImg = (BufferedImage) ChartColors.fillShape(this.document, -1,
								this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1, -1, fillPaint, null,
								isPrinting, fontHintMode, false, this.active, 1, null);
						this.dataSource.setImage(newImg);
					}
				} else {
					ChartColors.fillShape(this.document, -1, this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1,
							-1, fillPaint, null, isPrinting, fontHintMode, false, this.active, -1, null);
				}
			}

			if (useDPI) {
				g2d.scale(DPI, DPI);
			}

			int fontId = this.getTickCount();
			short[] fontSet = table.getAttrs(268435487, fontId);
			// Same rule as the rounded branch: the border is drawn when the area was filled or
			// when the tick attributes carry -151.
			boolean showText = shouldFill || StyleUtil.hasAttr(fontSet, -151);
			if (isWrap && showText) {
				boolean printVertical = ChartColors.needsRescale(this.document, this.getTickCount(), useDPI);
				// The names are swapped here. rightY holds the horizontal scale and rightX the
				// vertical one.
				float rightY = scaleX;
				float rightX = scaleY;
				if (printVertical) {
					g2d.scale(1.0F / DPI, 1.0F / DPI);
					rightY = scaleX * DPI;
					rightX = scaleY * DPI;
				}

				int draw = 1;
				Color label = null;
				int borderPropId = CommonKit.getSharedAttribute(this.document, 268435487, fontId, -155);
				if (borderPropId < 1) {
					if (ShapeUtil.hasDocument(this.document)) {
						draw = 0;
					}

					if (fillId > 0) {
						label = BitFields.getColor(fillId, 0);
					} else if (CommonKit.getFillStyle(this.document, this.chartIndex) >= 0) {
						label = ColorUtil.adjust(new Color(158, 158, 158));
					} else {
						label = Color.black;
					}

					if (label == null) {
						draw = 0;
					}
				}

				if (draw != 0) {
					ChartColors.drawBorder(this.document, -1, fontId, g, 0, 0,
							(int) ((float) this.getWidthPixels() * rightY),
							(int) ((float) this.getHeightPixels() * rightX), -1, -1.0F, -1, label, -1, 2, 0,
							isPrinting, fontHintMode, rightY);
				}

				if (printVertical) {
					g2d.scale(DPI, DPI);
				}
			}
		}

		g2d.setStroke(savedStroke);
		int[] seriesIds = ChartUtil.getSeriesIds(this.document, this.chartIndex);
		// Without series, only the aux handles are reset. No chart element is painted, and the
		// data source flags are left as they are.
		if (seriesIds == null || seriesIds.length <= 0) {
			this.auxHandles.reset();
		} else {
			// The clip is narrowed to the chart size for all element painting and restored to
			// savedClip at the end.
			g.clipRect(0, 0, width, height);
			this.pack();
			// The data source stays enabled for this pass only while a reset is pending. Both
			// flags are cleared once all elements are painted.
			this.dataSource.setEnabled(this.dataSource.getResetPending());
			this.busy2 = false;
			this.showLegend = false;
			this.inverted = false;
			this.axisDirty = false;
			this.auxHandles.paint(g, isPrinting, fontHintMode, scaleX, scaleY);

			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 0) != null && this.axisElement != null) {
				this.axisElement.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			// Titles painted between this call and the reverse translate are offset by the aux
			// handle origin. The legend is painted after the translate is undone.
			g.translate(this.auxHandles.getOffsetX(scaleX), this.auxHandles.getOffsetY(scaleY));
			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 1) != null
					&& this.graphicHandler != null) {
				this.graphicHandler.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
				if (this.hasNoData()) {
					this.refreshState();
				}
			}

			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 2) != null && this.axisPart != null) {
				this.axisPart.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
				if (this.hasNoData()) {
					this.refreshState();
				}
			}

			if (this.hasUnfinishedItems() && ChartUtil.getElement(this.document, this.chartIndex, 786432, 4) != null
					&& this.bottomHandle != null && (!this.hasNoData() || this.isElementShown(4))) {
				this.bottomHandle.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 9) != null && this.axisLayer != null) {
				this.axisLayer.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			int[] seriesList = ChartUtil.getSeriesList(this.document, this.chartIndex, true, true, false);
			int chartType = -1;
			if (seriesList != null && seriesList.length > 0) {
				// The chart type is the upper 16 bits of the first visible series' info. If there
				// are no such series it stays -1.
				chartType = CommonKit.getSeriesInfo(this.document, this.chartIndex, seriesList[0]) >> 16;
			}

			// The axis title at index 0 is painted only for chart types 4 and 8. The other axis
			// titles are checked for every type.
			if (chartType == 4 || chartType == 8) {
				boolean showTemp = CommonKit.isBitSet(
						CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 0, 29, -140), 6);
				int lineWidth = CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 0, 29, -138);
				if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 5) != null && lineWidth > 0
						&& this.chartState != null && showTemp && !this.isNumericAxis()
						&& (!this.hasNoData() || this.isElementShown(0))) {
					this.chartState.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
				}
			}

			boolean showTemp = CommonKit.isBitSet(
					CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 1, 29, -140), 6);
			int lineWidth = CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 1, 29, -138);
			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 6) != null && lineWidth > 0
					&& this.categoryAxisElement != null && showTemp && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(1))) {
				this.categoryAxisElement.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			boolean showTemp3 = CommonKit.isBitSet(
					CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 3, 29, -140), 6);
			int lineWidth3 = CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 3, 29, -138);
			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 8) != null && lineWidth3 > 0
					&& this.annotationPart != null && showTemp3 && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(3))) {
				this.annotationPart.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			boolean showTemp2 = CommonKit.isBitSet(
					CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 2, 29, -140), 6);
			int lineWidth2 = CommonKit.getAxisAttribute(this.document, this.chartIndex, 131072, 2, 29, -138);
			if (ChartUtil.getElement(this.document, this.chartIndex, 786432, 7) != null && lineWidth2 > 0
					&& this.commentD != null && showTemp2 && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(2))) {
				this.commentD.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			g.translate(-this.auxHandles.getOffsetX(scaleX), -this.auxHandles.getOffsetY(scaleY));
			int legendFlags = CommonKit.getChartProperty(this.document, this.chartIndex, 196608, -197);
			// The legend is painted only when bit 3 of property -197 is set.
			if (this.areaElement != null && (legendFlags >> 3 & 1) == 1) {
				this.areaElement.paint(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			g.setClip(savedClip);
			this.dataSource.setEnabled(false);
			this.dataSource.setResetPending(false);
		}
	}

	/**
	 * 判断是否有数据系列的渲染器不处于默认模式，或其系列属性不为 1
	 */
	public boolean hasUnfinishedItems() {
		// Renderer i is paired with series i. A series slot that returns null is skipped rather
		// than counted.
		ArrayList dataLabel = this.auxHandles.getRenderers();
		int len = this.auxHandles.getRenderers().size();

		for (int i = 0; i < len; ++i) {
			int[] idObj = ChartUtil.getSeriesAt(this.document, this.chartIndex, i);
			if (idObj != null) {
				int style = CommonKit.getSeriesAttribute(this.document, this.chartIndex, 655360, idObj[0], -180);
				// A single renderer outside default mode, or a single series whose -180 attribute
				// is not 1, is enough to return true.
				if (!((AbstractCellRenderer) dataLabel.get(i)).isDefaultMode() || style != 1) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void pack() {
		int[] dataIds = ChartUtil.getSeriesIds(this.document, this.chartIndex);
		if (dataIds != null && dataIds.length > 0) {
			if (this.cacheEnabled) {
				// The division runs only when a grid exists, auto layout is off and clickLimit
				// exceeds 1. In that case maxOffset must be non-zero. For example, 12 columns with
				// maxOffset 4 give 3, which matches a clickLimit of 3.
				if (this.valueGrid == null || this.autoLayoutX
						|| (double) this.clickLimit > 1.0D && this.cachedColCount / this.maxOffset != this.clickLimit) {
					this.loadSeries(dataIds);
				}

				// With cacheEnabled set, the display is updated on every pack. Without it, the
				// display is updated only when auto layout forces a reload.
				this.updateDisplay();
			} else if (this.autoLayoutX) {
				this.loadSeries(dataIds);
				this.updateDisplay();
			}

		}
	}

	/**
	 * Dirty flags from the document are copied onto this control. In batch mode the document flags
	 * stay set and sub editors are not notified, so the change is still seen after the batch.
	 */
	private void propagateFlags() {
		boolean propagateL = CommonKit.isDataDirty(this.document, this.chartIndex);
		boolean propagateS = CommonKit.isLayoutDirty(this.document, this.chartIndex);
		boolean propagateR = CommonKit.isStyleDirty(this.document, this.chartIndex);
		if (propagateL) {
			this.cacheEnabled = true;
			if (!this.batchMode) {
				CommonKit.setDataDirty(this.document, this.chartIndex, false);
			}
		}

		if (propagateS) {
			this.autoLayoutX = true;
			if (!this.batchMode) {
				CommonKit.setLayoutDirty(this.document, this.chartIndex, false);
			}
		}

		if (propagateR) {
			this.autoLayoutY = true;
			if (!this.batchMode) {
				CommonKit.setStyleDirty(this.document, this.chartIndex, false);
			}
		}

		int len = 0;
		ArrayList charts = null;
		if (this.chartEdit != null) {
			charts = this.chartEdit.getSubEditors();
		}

		if (!this.batchMode && charts != null && (len = charts.size()) > 0) {
			for (int i = 0; i < len; ++i) {
				// Every sub editor returned by the chart object must be a ChartControl, or this
				// cast fails.
				ChartControl subEditor = (ChartControl) charts.get(i);
				if (propagateL) {
					subEditor.setSnapping(true);
					subEditor.setBusy(false);
				}

				if (propagateS) {
					subEditor.setShowHandles(true);
					subEditor.setBusy(false);
				}

				if (propagateR) {
					subEditor.setShowGuides(true);
					subEditor.setBusy(false);
				}
			}

		}
	}

	public void setBusy(boolean isBusy) {
	}

	/**
	 * Clears only the cache and horizontal layout flags. autoLayoutY is left untouched.
	 */
	private void resetFlags() {
		this.cacheEnabled = false;
		this.autoLayoutX = false;
	}
}
