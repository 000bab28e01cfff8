package emo.chart.control;

import app.chart.props.CellStyle;
import app.chart.props.LineStyle;
import chart.render.ChartColors;
import chart.render.Range2;
import chart.render.TextLabel;
import app.chart.surface.ColorUtil;
import app.chart.surface.Point3D;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.doc.shape.smart.JalsaLioData;
import app.model.chart.AxisModel;
import app.model.chart.AxisView;
import app.text.run.FillStyle;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.ebeans.UIConstants;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a particular chart axis.
 */
public class AxisDescriptor implements AxisModel, AxisView {

	private boolean autoStep = true;
	public int mode;
	protected byte[][] gridMask; // 0 starts a label cell, 1 continues the cell on its left
	private LineStyle axisPaint;
	protected boolean enabled;
	public double maxValue;
	private double minValue;
	private double maxLevel;
	private boolean autoScale = true;
	protected int baseOffset;
	private boolean autoAlign = true;
	private boolean autoFit = true;
	private boolean autoLayout = true;
	private double accumulated;
	private boolean dirty;
	private Range2 bounds;
	private CellStyle tickStyle;
	public AxisDescriptor parent;
	private String label;
	private double baseValue;
	private int fontHandle;
	private double baseAngle;
	private int anchorFlag;
	public int firstSize;
	public int tickSize = 8;
	protected int extent = 1;
	private int tiltAngle;
	private int stepCount = 1;
	private int defaultFontSize = 14;
	private int alignment = 1;
	protected boolean reversed;
	public ChartControl chart;
	public Vector items = new Vector();
	private double scaleFactor = 1;
	public int labelExtent;
	boolean wrapText;
	private int originX;
	public int labelGap;
	private boolean formatOption = false;
	private LineStyle brushStyle;
	public int lastSize;

	/**
	 * Performs text label layout for an axis.
	 * @param reuseState If true, can reuse previous state re text layout
	 */

	public void layout(boolean reuseState) {

		int tickHalf = tickSize / 2;

		// Each extent starts at half a tick (4 for tickSize 8). An early return leaves them at
		// that value.
		labelExtent = firstSize = lastSize = tickHalf;
		if (!isPresent() || !isEditable() || getValueCount() == 0 || items == null || items.size() == 0)
			return; // Just exit if there isn't anything to do

		int pixelSize = getPixelSize(true);
		int seriesCount = items.size();

		int textStartIndex = 0;
		int textEndIndex = items.size() - 1;

		int itemsSize = items.size();
		// Multi-level labels are used only on axes that are not reversed.
		boolean col_spand = isMultiLine() && !isReversed() ? true : false;

		if (col_spand) {
			String[][] textTable = null;

			if (mode != 0 && mode != 1)
				textTable = chart.getSecondaryTextTable();
			else
				textTable = chart.getTextTable();

			int textTableLength = textTable[0].length;

			int tempCount = (textTableLength - 1 > (int) maxLevel) ? (int) maxLevel + 1 : textTableLength;
			int countNumber = tempCount;

			seriesCount = countNumber;
			// Only the last seriesCount items are measured in the main passes. The table width is
			// capped at maxLevel + 1: a width of 5 with maxLevel 2 gives 3.
			textStartIndex = itemsSize - seriesCount;
			textEndIndex = items.size() - 1;

		}

		int displayMode = getMode();
		// With more than one item, mode 1 places labels between values and so gets one step fewer:
		// 5 items give 4 steps. The divisions below need this to be positive.
		int visibleSteps = seriesCount > 1 ? (displayMode == 1 ? seriesCount - 1 : seriesCount) : seriesCount;

		stepCount = 1;
		int availWidth = 0;
		int availHeight = 0;
		// A reused layout keeps the tilt found by the previous pass.
		if (!reuseState)
			tiltAngle = 0;
		boolean noScale;

		double rotationAngle = getDisplayValue(); // Get desired rotation angle
		boolean alignMode = CommonKit.getIntAttr(chart.document, chart.chartIndex, 131072, mode, 26, -149) == 1;
		int textLrpt = CommonKit.getAttrIndex(chart.document, chart.chartIndex, 131072, mode, 29);
		boolean valueInRange = CommonKit.hasFlag(
				(CommonKit.getAttrRef(chart.document, 268435489, textLrpt, -140)),
				5);
		// Auto rotation needs mode 0, attribute value 1, no explicit angle, and flag 5 clear.
		boolean autoRotate = displayMode == 0
				&& CommonKit.getIntAttr(chart.document, chart.chartIndex, 131072, mode, 29, -139) == 1
				&& rotationAngle == 0
				&& !CommonKit.hasFlag(
						CommonKit.getIntAttr(chart.document, chart.chartIndex, 131072, mode, 29, -140),
						5);
		
		// On special axes in align mode, index 1 of the axis ranges replaces the configured angle.
		if( isSpecial() && alignMode){
			 rotationAngle = ColorUtil.getAxisRanges(chart,mode)[1] ;
		}
		
		boolean chkTxtRotate = !isVertical() && (displayMode == 0 || displayMode == 2) && alignMode
				&& !isReversed();
		boolean canRotateXAxis = true;
		float maxLableWidth = 0f;
		this.dirty = false;
		CompositeFontMetrics metrics = ChartColors.getTextMetrics(pixelSize, chart.document);

		// The widest label is measured only when a tilt check applies. Otherwise maxLableWidth
		// stays 0 and canRotateXAxis cannot become true.
		if (chkTxtRotate) {
			//检查是否需要端点斜放
			FillStyle fillStyle = ChartColors.buildFillStyle(StyleUtil
					.createStyledNode(pixelSize,
							chart.document.getModel()
									.getAttributes(), ChartAccess.borderInfo));
			CompositeFont compositeFont = (CompositeFont) metrics.getFont();
			for (int i = textStartIndex; i <= textEndIndex; i++) {
				TextLabel textLabel = (TextLabel) items.elementAt(i);
				if (textLabel.text == null)
					continue;
				float tw = ChartColors.measureChars(textLabel.text.toCharArray(), fillStyle, metrics, false, compositeFont.styleFlags);
				maxLableWidth = tw > maxLableWidth ? tw : maxLableWidth;
			}
		}

		// Label width of the linked parent axis
		int parentLableWidth = 0;
		// The parent's label width is measured by formatting its minimum value. It stays 0 when
		// the parent is absent, not mode 1, or formatting returns null.
		if (parent != null && parent.isPresent() && parent.getMode() == 1) {
			int attrIdx = parent.getPixelSize(true);
			CompositeFont font = FontCache.getFontGroupFromDocument(attrIdx, chart.document.getModel());
			FillStyle fillStyle = ChartColors.buildFillStyle(StyleUtil
					.createStyledNode(attrIdx,
							chart.document.getModel()
									.getAttributes(), ChartAccess.borderInfo));
			parent.loadNumberFormat();
			FormatResult fr = NumberFormatter.format(parent.fontHandle, parent.getMinValue(), parent.label, font, fillStyle, 5000, formatOption);
			if (fr != null)
				parentLableWidth = fr.getWidth();
		}

		if (isLocked()) { // Locked just halves main axis length
			availWidth = chart.getAuxHandles().getBoundsSize().width / 2;
			availHeight = chart.getAuxHandles().getFrameSize().height / 2;
		} else {
			noScale = CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1;

			if (isVertical()) {
				if (chart.getAuxHandles().getScaleFactor() != -1 && chart.getOriginX() == 1 && !noScale) {
					if (chart.getXAxisHandle() == null || !chart.getXAxisHandle().layoutDefault())
						availWidth = chart.getAuxHandles().getOriginPoint().x
								+ (parent == null ? 0 : parent.toPixel(parent.getValue())) - 8;
					else
						availWidth = chart.getAuxHandles().getBoundsSize().width / 2;

				} else if (displayMode == 1) {
					// Vertical labels in mode 1 get no width limit.
					availWidth = Integer.MAX_VALUE;
				} else {
					availWidth = chart.getAuxHandles().getBoundsSize().width / 2;
				}
				availHeight = chart.getAuxHandles().getFrameSize().height / visibleSteps + 2;

				if (rotationAngle == 0)
					availHeight = availHeight < metrics.getHeight() ? metrics.getHeight() : availWidth;
				
			} else {

				if (chart.getAuxHandles().isFixedLayout()
						&& (!noScale || chart.getAuxHandles().getFrameSize().height != chart.getAuxHandles().getBoundsSize().height)) {

					if (parent != null)
						availHeight = chart.getHeightPixels() - chart.getAuxHandles().getFrameSize().height
								- chart.getAuxHandles().getMarginValue() + parent.labelExtent + parent.labelGap;
					else

						availHeight = chart.getHeightPixels() - chart.getAuxHandles().getFrameSize().height
								- chart.getAuxHandles().getMarginValue();

				} else {
					int textMode = CommonKit.getIntAttr(chart.document, chart.chartIndex,
							131072, mode, 26, -256);
					if (alignMode || rotationAngle != 0 || !valueInRange || textMode == 1)
						availHeight = chart.getHeightPixels() / 2;
					else
						availHeight = metrics.getHeight();
				}
				if (rotationAngle == 0) {

					int textLrptRef = CommonKit.getAttrIndex(chart.document, chart.chartIndex,
							131072, mode, 26);
					int textHvalue = chart.document.getModel().getAttributes().getAttrValueAt(
							268435486,
							textLrptRef, -149);
					boolean isAutoV;
					// Integer.MAX_VALUE means the attribute is unset, and it is treated the same
					// as 1.
					if (textHvalue == Integer.MAX_VALUE)
						isAutoV = true;
					else
						isAutoV = textHvalue == 1;
					int blankNum = 0;

					if (!col_spand && !isAutoV && chart.getAuxHandles().isFixedLayout()) {
						availWidth = (chart.getAuxHandles().getFrameSize().width) / 2;

					} else if (parent != null && isSpecial() && chart.getOriginX() != 13) {

						Point3D[] line;
						if (isLinked())
							line = ColorUtil.getEdgePoints(chart)[1];
						else
							line = ColorUtil.getEdgePoints(chart)[0];
						int axisWith = (int) ChartColors.distanceBetween((float) line[0].getX(),
								(float) line[0].getY(), (float) line[1].getX(),
								(float) line[1].getY());
						// The width comes from the length of the axis edge line less the parent
						// tick, split per step.
						availWidth = (axisWith - parent.tickSize) / visibleSteps;	
					} else if (noScale) {/* 根据整个绘图框宽度均分 */
						int availWidth2 = chart.getAuxHandles().getFrameSize().width;
						if (isLinked()) {
							if (parent != null)
								availWidth2 -= (parent.labelExtent + parent.labelGap);

						} else {
							if (parent != null)
								availWidth2 -= (parent.labelExtent + parent.labelGap);
							// Mode 0 subtracts the extent of the axis linked to sibling 1, and
							// mode 2 that of sibling 0. Both apply only when the list holds
							// exactly two entries.
							if (mode == 0) {
								List groupList = chart.getAuxHandles().getSiblingList();
								if (groupList.size() == 2) {
									AxisDescriptor sibling = (AxisDescriptor) groupList.get(1);
									if (!sibling.isLinked() && sibling.parent != null
											&& sibling.parent.isPresent()
											&& sibling.parent.isEditable())
										availWidth2 -= (sibling.parent.labelExtent + sibling.parent.labelGap);
								}
							} else if (mode == 2) {
								List groupList = chart.getAuxHandles().getSiblingList();
								if (groupList.size() == 2) {
									AxisDescriptor sibling = (AxisDescriptor) groupList.get(0);
									if (!sibling.isLinked() && sibling.parent != null
											&& sibling.parent.isPresent()
											&& sibling.parent.isEditable())
										availWidth2 -= (sibling.parent.labelExtent + sibling.parent.labelGap);
								}
							}
						}
						// Labels holding only line breaks or whitespace count as blank. This reads
						// the first visibleSteps items, so items must hold at least that many.
						for (int i = 0; i < visibleSteps; i++) {
							String blankText = ((TextLabel) this.items.get(i)).getText();
							if (blankText != null
									&& StringUtils.isBlank(blankText.replace("\r\n", "").replace("\n", "")))
								blankNum++;
						}
						// Without align mode and with valueInRange, each label may use the full
						// remaining width rather than one step's share.
						if (!alignMode && valueInRange)
							availWidth = (availWidth2 - parentLableWidth);
						else
							availWidth = (availWidth2 - parentLableWidth) / visibleSteps;

					} else {
						if (CommonKit.hasFlag(CommonKit.getIntAttr(chart.document,
								chart.chartIndex, 131072, mode, 29, -140),
								5) || parent == null) {
							availWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
						} else {
							availWidth = (chart.getAuxHandles().getFrameSize().width
									+ (int) (maxLableWidth / 2)) / visibleSteps;
						}
						if (getMode() == 2 && alignMode) {
							FamilyFont latinFont = (FamilyFont) metrics.getCjkFont();
							int newAv = availWidth - latinFont.getSize();
							availWidth = newAv;
						}
					}
					// The width is never allowed below one font height.
					availWidth = availWidth < metrics.getHeight() ? metrics.getHeight() : availWidth;
					if (isInverted()) {
						AxisDescriptor ax = chart.getAuxHandles().getAxisAt(0);
						if (ax != null) {
							if (ax.isPresent()) {
								availWidth = availWidth - (ax.labelExtent + ax.labelGap) / visibleSteps;
							}
							availWidth = (int) (availWidth * 0.95);
						}

					}
					
					// If every label is blank, the whole available width is compared. Otherwise
					// the per-step width is spread over the non-blank labels: 50 px, 4 steps and 2
					// blanks give 100. The first branch also keeps visibleSteps - blankNum from
					// being zero.
					if (blankNum == visibleSteps)
						canRotateXAxis = chkTxtRotate && (int) (maxLableWidth) > availWidth;
					else	
						canRotateXAxis = chkTxtRotate
						&& (int) (maxLableWidth) > (availWidth * visibleSteps) / (visibleSteps - blankNum);
						
				} else {
					if (displayMode == 1) {
						availWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					} else
						availWidth = chart.getAuxHandles().getFrameSize().width;
				}
			}
		}
		////////////////////////////////////////////////////////////////////////////////
		// Set up text editor
		////////////////////////////////////////////////////////////////////////////////
		int vertical = CommonKit.getIntAttr(chart.document, chart.chartIndex, 131072, mode, 26, -256);

		boolean canirotate = (rotationAngle == 0
				|| ((Math.abs(rotationAngle) != 90) || Math.abs(rotationAngle) == 90 && alignMode)
						&& (displayMode == 0 || displayMode == 2
								|| (displayMode == 1 && chart.getOriginX() == 13 && isPresent())))
				&& vertical == 0;
		// The following overrides can only turn canirotate on, and each needs vertical == 0,
		// except the mode 0 case at ±90 degrees.
		if (autoRotate && vertical == 0)
			canirotate = true;

		if (!canirotate && ((Math.abs(rotationAngle) == 90)))
			if (mode == 0) {
				canirotate = true;
			}

		int attrValue = chart.document.getModel().getAttributes().getAttrValueAt(
				268435486,
				CommonKit.getAttrIndex(chart.document, chart.chartIndex, 131072, mode, 26),
				-149);

		boolean isAutoT;

		if (attrValue == Integer.MAX_VALUE) {
			isAutoT = true;
		} else
			isAutoT = attrValue == 1;

		if (!isAutoT && vertical == 0)
			canirotate = true;
		
		if (displayMode == 3 || displayMode == 0) {
			FillStyle fillStyle = ChartColors.buildFillStyle(StyleUtil.createStyledNode(
					computePixelSize(false, chart.getScale() < chart.getRotationAngle() ? chart.getScale()
							: chart.getRotationAngle()),
					chart.document.getModel().getAttributes(), ChartAccess.borderInfo));
			// This runs after all the overrides above, so a fill style with both mode and kind set
			// always turns rotation off.
			if ((fillStyle.mode != 0 && fillStyle.kind != 0))
				canirotate = false;

		}

		// The text editor is set up only for labels that will not rotate. The alignment is 5 for
		// vertical text in mode 1, 1 for other vertical text and 0 for horizontal text.
		if (!canirotate) {
			chart.getTextEditor().setFontContext(pixelSize, chart.document);

			JalsaLioData jalsaLioData = chart.attachRenderer(null);
			jalsaLioData.attachEditor(chart.getTextEditor(), -1.0F, -1.0F, 0.0, false);
			if (vertical == 1) {
				if (getMode() == 1) {
					jalsaLioData.setAlignment(5);
				} else
					jalsaLioData.setAlignment(1);

			} else
				jalsaLioData.setAlignment(0);

		}

		for (int i = textStartIndex; i <= textEndIndex; i++) {
			TextLabel textLabel = (TextLabel) items.elementAt(i);
			textLabel.measure(availWidth, availHeight, rotationAngle, canirotate, wrapText && !isVertical(),
					vertical);
			// Vertical axes and mode 3 grow by label width, the others by label height. Half a
			// tick is added unless the axis is locked.
			int tl = (isVertical() || displayMode == 3) ? textLabel.getWidth()
					: textLabel.getHeight();
			if (!isLocked())
				tl += tickSize / 2;
			if (tl > labelExtent)
				labelExtent = tl;
		}
		// In order to deal with special cases where layout is dependent on label width of either possibly first or last series
		TextLabel firstLabel = null;
		TextLabel lastLabel = null;
		if (col_spand == false) {
			firstLabel = (TextLabel) items.elementAt(textStartIndex);
			lastLabel = (TextLabel) items.elementAt(textEndIndex);

			// On vertical axes the ends take half heights, and firstSize comes from the last
			// label.
			if (isVertical()) {
				firstSize = lastLabel.getHeight() / 2;
				lastSize = firstLabel.getHeight() / 2;
			} else {
				firstSize = firstLabel.getHeight();
				lastSize = lastLabel.getHeight();
			}
		}
		// Labels that don't fit are laid out again with a tilt
		if (col_spand) {
			// layoutSpannedLabels is called last, so it runs only once every earlier test has
			// passed.
			if (canRotateXAxis && !reuseState && !isReversed() && alignMode
					&& layoutSpannedLabels(col_spand, visibleSteps)) {
				canirotate = tiltAngle == 0 && vertical == 0;

				boolean isAutoTain;
				if (attrValue == Integer.MAX_VALUE) {
					isAutoTain = true;
				} else
					isAutoTain = attrValue == 1;

				if (col_spand && displayMode == 0 && isAutoTain && vertical == 0) {
					canirotate = true;
				}

				if (!canirotate) {
					chart.getTextEditor().setFontContext(pixelSize, chart.document);

					JalsaLioData jalsaLioData = chart.attachRenderer(null);

					jalsaLioData.setEditorRotation(chart.getTextEditor(), 0.0);
					if (vertical == 1) {
						if (getMode() == 1) {
							jalsaLioData.setAlignment(5);
						} else
							jalsaLioData.setAlignment(1);

					} else
						jalsaLioData.setAlignment(0);

				}
				tickHalf = tickSize / 2;
				// Extents are reset so the remeasured labels set them again.
				labelExtent = firstSize = lastSize = tickHalf;
				int initTextWidth;
				int initTextHeight;

				if (isVertical()) {
					initTextWidth = chart.getAuxHandles().getBoundsSize().width / 2;
					if (displayMode == 1)
						initTextHeight = chart.getAuxHandles().getFrameSize().height / visibleSteps;
					else
						initTextHeight = chart.getAuxHandles().getFrameSize().height;
				} else {
					initTextHeight = chart.getAuxHandles().getBoundsSize().height / 2;
					if (tiltAngle == 0 && displayMode != 2)
						initTextWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					else if (displayMode == 1)
						initTextWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					else
						initTextWidth = chart.getAuxHandles().getFrameSize().width;
				}

				if (!col_spand) {
					firstLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					lastLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);

					if (isVertical()) {
						firstSize = lastLabel.getHeight() / 2;
						lastSize = firstLabel.getHeight() / 2;
					} else {
						firstSize = firstLabel.getHeight();
						lastSize = lastLabel.getHeight();
					}
				}
				for (int i = textStartIndex; i <= textEndIndex; i++)// 设置文字的旋转角度，重新计算文本的宽度
				{
					TextLabel textLabel = (TextLabel) items.elementAt(i);
					textLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					int tl = (isVertical() ? textLabel.getWidth() : textLabel.getHeight());
					tl += tickSize / 2;
					if (tl > labelExtent)
						labelExtent = tl;
				}
			}
		} else {
			Point textLadPoint = new Point();
			// layoutLabels fills textLadPoint with the width and height used below.
			if (canRotateXAxis && !reuseState && !isReversed() && alignMode
					&& layoutLabels(col_spand, visibleSteps, textLadPoint)) {
				canirotate = (tiltAngle == 0 || displayMode == 0 || displayMode == 2) && vertical == 0;

				if (!canirotate) {
					chart.getTextEditor().setFontContext(pixelSize, chart.document);
					JalsaLioData jalsaLioData = chart.attachRenderer(null);

					jalsaLioData.setEditorRotation(chart.getTextEditor(), 0.0);
					if (vertical == 1) {
						if (getMode() == 1) {
							jalsaLioData.setAlignment(5);
						} else
							jalsaLioData.setAlignment(1);

					} else
						jalsaLioData.setAlignment(0);

				}

				tickHalf = tickSize / 2;
				labelExtent = firstSize = lastSize = tickHalf;

				int initTextWidth, initTextHeight;
				initTextWidth = textLadPoint.x;
				initTextHeight = textLadPoint.y;
				dirty = true;// 表示要重新measure文本

				// Only every stepCount-th label is measured.
				for (int i = textStartIndex; i <= textEndIndex; i += stepCount) {
					TextLabel text = (TextLabel) items.elementAt(i);
					text.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					int tl = (isVertical() ? text.getWidth() : text.getHeight()) + tickSize / 2;

					if (tl > labelExtent)
						labelExtent = tl;

					// Both end sizes come from the first label measured.
					if (i == textStartIndex) {
						lastSize = text.getHeight();
						firstSize = text.getHeight();
					}

				}
			}
		}

		// Multi-level labels: each cell is measured over the columns it spans
		if (col_spand) {

			// Items before textStartIndex are outer-level cells. They are measured only here, over
			// the columns they span.
			int pIndex = textStartIndex - 1; 
			int availWidth2, availHeight2 = 0;
			if (isVertical()) {
				availWidth2 = chart.getAuxHandles().getBoundsSize().width / 2;
				noScale = CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1;
				int availHeight3 = chart.getAuxHandles().getFrameSize().height;
				if (noScale && parent != null) {
					availHeight3 -= parent.labelExtent + parent.labelGap;
				}
				availHeight2 = availHeight3 / visibleSteps;
			} else {
				if (parent != null && isSpecial() && chart.getOriginX() != 13) {
					Point3D[] line;
					line = ColorUtil.getEdgePoints(chart)[0];

					int axisWith = (int) ChartColors.distanceBetween((float) line[0].getX(), (float) line[0].getY(),
							(float) line[1].getX(), (float) line[1].getY());
					availWidth2 = (axisWith - parent.tickSize - parent.labelExtent - parent.labelGap) / visibleSteps - 4;

				} else {
					availWidth2 = chart.getAuxHandles().getFrameSize().width / visibleSteps;
				}
				availHeight2 = chart.getAuxHandles().getFrameSize().height / 2;

			}

			if (isVertical()) {
				rotationAngle = 90;
				canirotate = false;
				chart.getTextEditor().setFontContext(pixelSize, chart.document);
                JalsaLioData jalsaLioData = chart.attachRenderer(null);
                jalsaLioData.setEditorRotation(chart.getTextEditor(), 0.0);
                jalsaLioData.setAlignment(0);
			} else {
				rotationAngle = 0;
				canirotate = true;
			}
			// baseOffset is taken before the extra rows are added to labelExtent, so it covers
			// only the innermost row.
			baseOffset = labelExtent + labelGap;

			int h_alignment = 0;

			// Each outer-level cell index j maps into gridMask from its bottom row: row = rows - 1
			// - j / cols and col = j % cols. With 2 rows and 3 columns, j = 4 gives row 0, col 1.
			// Each following 1 in that row widens the cell by one column, so count is the number
			// of columns it spans. When row is negative, count stays 1.
			for (int j = 0; j <= pIndex; j++) {
				int count = 1;
				int row = gridMask.length - 1 - j / gridMask[0].length;
				int col = j % gridMask[0].length;
				if (row >= 0 && gridMask[row][col] == 0) {
					while (!(col == gridMask[0].length - 1)) {
						if (gridMask[row][col + 1] == 1) {
							col++;
							count++;
						} else {
							break;
						}
					}
				}

				TextLabel textLabel = (TextLabel) items.elementAt(j);
				if (isVertical()) {
					textLabel.measure(availWidth2, availHeight2 * count, rotationAngle, canirotate,
							wrapText && !isVertical(), h_alignment);

				} else {
					textLabel.measure(availWidth2 * count, availHeight2, rotationAngle, canirotate,
							wrapText && !isVertical(), h_alignment);
				}
			}

			int lineDiff = countVisibleRows();

			int realCloNumis = gridMask[0].length;

			String textTable[][] = null;

			if (mode != 0 && mode != 1) {
				textTable = chart.getSecondaryTextTable();
			} else
				textTable = chart.getTextTable();

			if (textTable != null)
				realCloNumis = textTable[0].length;

			int[] rowHeight = computeRowSizes(lineDiff, realCloNumis, isVertical());

			if (rowHeight != null) {
				int preRowH = 0; 
				for (int i = 0; i < rowHeight.length - 1; i++) {
					preRowH += rowHeight[i];
				}
				// Adds every row height except the last, plus half a tick and the gap for each
				// extra row. With rowHeight {20, 18, 16}, lineDiff 3, tickSize 8 and labelGap 2,
				// this adds 38 + 6 * 2 = 50.
				labelExtent += (preRowH + ((tickSize / 2) + labelGap) * (lineDiff - 1));

			} else
				labelExtent += (metrics.getHeight() + (tickSize / 2) + labelGap) * (lineDiff - 1);

		} else {
			if ((rotationAngle != 0 || tiltAngle != 0) && (displayMode == 0
					|| displayMode == 2) && vertical == 0) {
				// When the ellipsis is wider than the tick, the difference is added to the current
				// labelGap.
				if (metrics.stringWidth("\u2026") - tickSize > 0)
					labelGap += (metrics.stringWidth("\u2026") - tickSize);
			}

		}

		// Reversed axes swap their end sizes after all measuring is done.
		if (reversed) {
			int temp = firstSize;
			firstSize = lastSize;
			lastSize = temp;
		}
    }

    public int getAlignment() {
        // When the parent is reversed, 1 becomes 2 and every other value becomes 1.
        return (this.parent == null || !this.parent.reversed) ? this.alignment : this.alignment == 1 ? 2 : 1;
    }

    /**
     * Paints the axis labels.
     */
    public void paintLabels(Graphics frameG, boolean pageFormatCall, int tkWidth, float offsetX, float offsetY) {

        if (isPinned())
            return;

        int attrIdx = CommonKit.getAttrIndex(chart.document, chart.chartIndex, 131072, mode, -190);
        // Labels are painted only when bit 1 of this attribute index is set.
        if ((attrIdx >> 1 & 1) == 0)
            return;

        if (isLocked())
            return;
           
        Graphics2D g2D = (Graphics2D) frameG;
        float xScaleFactor = 1;
        boolean scale = false;
        // Page formatting on OS values other than 1 converts using 72 / defaultSize[0]. A default
        // of 96 gives 0.75.
        if (pageFormatCall && UIConstants.OS != 1) {
            xScaleFactor = 72f / (EditorHelper.defaultSize[0]);
            scale = true;
        }

        attrIdx = CommonKit.getAttrIndex(chart.document, chart.chartIndex, 131072, mode, 71);
        boolean lineSet = ChartColors.needsDpiScale(chart.document, attrIdx, scale);
        if (lineSet) {
            // The offsets are multiplied by the factor so they land in the same place after the
            // graphics are scaled by its inverse.
            g2D.scale(1 / xScaleFactor, 1 / xScaleFactor);
            {
                offsetX *= xScaleFactor;

                offsetY *= xScaleFactor;
            }
        }

		if (this.autoScale) {

			drawGridLines(frameG, false, Double.MAX_VALUE, Double.MAX_VALUE, pageFormatCall, tkWidth, offsetX, offsetY);

		} else
			drawSteppedLines(frameG, false, Double.MAX_VALUE, Double.MAX_VALUE, pageFormatCall, tkWidth, offsetX,
					offsetY);
		// This undoes the scale applied above, so the caller's Graphics gets its transform back.
		if (lineSet) {
			g2D.scale(xScaleFactor, xScaleFactor);
		}
    }
}
