/*
 * Reads one chart section's style settings out of a DoorData model into the fields inherited from
 * AxisSettings, and writes edits to those settings back into the model. loadFromModel must run
 * first: it fills the chart type, the border record 72, the effect record 66, the offset record
 * 30, the separator record 31 and the frame format (58 or 59), then calls updateSeparator and
 * works out the fill colors. Each docProps lookup returns Integer.MAX_VALUE when an attribute is
 * absent, and the code then falls back to a default*() value. Most setters follow one order: write
 * or remove the attribute, re-read the record index, clear dependent styles, mark the chart
 * modified, then call refreshList.
 */
package app.chart.axis;

import java.awt.Color;
import java.awt.Paint;

import chart.render.BitFields;
import chart.render.ChartColors;
import emo.doors.DoorData;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;
import app.chart.data.ChartUtil;
import emo.chart.dialog.wizard.ChartElementLists;
import emo.chart.control.ChartHelper;
import emo.chart.control.ChartActions;
import game.commonkit.CellAttributes2;

public class StyleAttributes extends AxisSettings {

	/**
	 * 0 when attribute -180 of the section equals 1, otherwise 1; setDirection writes the inverse
	 * mapping back, so the two stay consistent.
	 */
	private int direction;
	/**
	 * Item ids of this section from getIdsByLevel, captured in loadFromModel; updateSeparator
	 * merges each item's separator state into the section's.
	 */
	private int[] itemIds;

	// ---额外保存属性
	private int savedAlign;
	/**
	 * savedAlign and savedScale hold the last digits and custom value seen for chart type 3,
	 * subtypes 2 and 5, and stand in when the model has none.
	 */
	private double savedScale;

	/** The kind of chart record the section is read from: 655360 for a series. */
	protected final int recordKind;

	/**
	 * Uses record kind 655360; subclasses pass another kind through the protected constructor.
	 */
	public StyleAttributes(DoorData data, int index, int section) {
		this(data, index, section, 655360);
	}

	protected StyleAttributes(DoorData data, int index, int section, int recordKind) {
		this.data = data;
		this.index = index;
		this.section = section;
		this.recordKind = recordKind;
	}

	/**
	 * Reads in a fixed order because later steps reuse earlier results: styleFlags, layoutMode,
	 * borderFlags and styleIndex are record indices that the following docProps lookups take as
	 * their key.
	 */
	public void loadFromModel() {
		docProps = data.getBinder().getDocProps();
		marker = ChartUtil.getMarker(data, index);
		historySnapshot = CommonKit.getHistorySnapshot(data, index);
		appContext = CommonKit.getAppContext(data, index);
		imagePaint = CommonKit.getImagePaint(data, index);
		textLayout = CommonKit.getTextLayout(data, index);
		itemIds = ChartUtil.getIdsByLevel(data, index, section);

		// ---查询chartType和chartSubType
		int type = CommonKit.read(data, index, 196608, 16209);
		// A per-section type (16243) overrides the chart-wide type (16209) unless it is absent
		// (MAX_VALUE).
		int type2 = CommonKit.getItemAttr(data, index, recordKind, section, 16243, false);
		if (type2 != Integer.MAX_VALUE)
			type = type2;

		// The high 16 bits give chartType and the low 16 bits give subType, e.g. 0x00040003 gives
		// chartType 4 and subType 3.
		chartType = type >> 16;
		subType = type & 0xFFFF;

		styleFlags = CommonKit.read(data, index, recordKind, section, 72);

		markerSize = docProps.getInt(268435487, styleFlags, -155);
		if (markerSize == Integer.MAX_VALUE)
			markerSize = defaultMarkerSize();

		strokeWidth = docProps.getInt(268435487, styleFlags, -154);

		// A stroke width that is absent, zero or negative is treated as 1, which setStrokeWidth
		// also stores by removing the attribute.
		if (strokeWidth == Integer.MAX_VALUE || strokeWidth <= 0)
			strokeWidth = 1;

		// With markerSize 1, stored stroke width, border width and border color are removed from
		// the model, not just ignored, so the next load sees them absent too.
		if (markerSize == 1) {// 清除单独的边框设置
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -154, true);
			strokeWidth = 1;
		}

		borderWidth = docProps.getInt(268435487, styleFlags, -153);
		if (borderWidth == Integer.MAX_VALUE) {
			borderWidth = defaultBorderWidth();
		}

		if (markerSize == 1) {// 清除边框宽度设置
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -153, true);
			borderWidth = 2;
		}

		// A color present and kept makes markerSize 2; when markerSize is 1, the color was cleared
		// just above and markerSize stays 1.
		int borderColor = docProps.getInt(268435487, styleFlags, -151);
		if (borderColor == Integer.MAX_VALUE) {
			outlineColor = null;
		} else if (markerSize == 1) {// 清除边框颜色设置
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -151, true);
			outlineColor = null;
		} else {
			outlineColor = ColorUtil2.colorFromIndex(borderColor);
		}

		// ---validate markerSize
		if (outlineColor != null)
			markerSize = 2;

		layoutMode = CommonKit.read(data, index, recordKind, section, 66);

		// All effect values are looked up in table 268435479 using layoutMode as the key; a scale
		// of 0 is turned into 1.
		blurRadius = CellAttributes3.getBlurRadius(docProps, 268435479, layoutMode);
		scale = CellAttributes2.getScale(docProps, 268435479, layoutMode);
		opacity = CellAttributes3.getOpacity(docProps, 268435479, layoutMode);
		scaleX = CellAttributes3.getScaleX(docProps, 268435479, layoutMode);
		scaleY = CellAttributes3.getScaleY(docProps, 268435479, layoutMode);
		offsetX = CellAttributes3.getOffsetX(docProps, 268435479, layoutMode);
		if (scale == 0) {
			scale = 1f;
		}

		mode = docProps.getInt(268435479, layoutMode, -210);
		if (mode == Integer.MAX_VALUE) {
			mode = defaultMode();
		}

		int color = docProps.getInt(268435479, layoutMode, -229);
		if (color == Integer.MAX_VALUE) {
			lineColor = getBaseColor();
		} else {
			lineColor = ColorUtil2.colorFromIndex(color);
		}

		// A negative layoutMode means the section has no effect format; one is created from
		// defaultMode and the effect color, and its index replaces layoutMode.
		if (layoutMode < 0) { // 初始化3d效果
			layoutMode = ChartUtil.createEffectFormat(data, defaultMode(), getEffectColor().getRGB());
		}

		placement = CommonKit.getItemAttr(data, index, recordKind, section, -182, false);

		// tickMark is read only for chart types 2 and 4; -1 means unset and becomes 1 only for
		// type 4 with subtype 3 or 4, otherwise it stays -1.
		if (chartType == 4 || chartType == 2) {
			tickMark = CommonKit.read(data, index, recordKind, section, 16397);
			if (tickMark == -1) {
				if (chartType == 4) {
					if (subType == 3 || subType == 4)
						tickMark = 1;
				}
			}
		}

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		startOffset = docProps.getInt(268435490, borderFlags, -163);

		if (startOffset == Integer.MAX_VALUE) {
			startOffset = defaultStartOffset();
		}

		padding = docProps.getInt(268435490, borderFlags, -162);

		if (padding == Integer.MAX_VALUE) {
			padding = defaultPadding();
		}

		endOffset = docProps.getInt(268435490, borderFlags, -161);

		// startOffset 0, or 1 with a stored endOffset, forces endOffset to the alignment from
		// textLayout, and writes it back except for chart type 3; an absent endOffset uses
		// defaultEndOffset for type 7 and the alignment otherwise.
		if ((startOffset == 1 && endOffset != Integer.MAX_VALUE) || startOffset == 0) {
			int align = BitFields.getAlign(textLayout);
			endOffset = align;
			if (chartType != 3)
				CommonKit.setSubAttr(data, index, recordKind, section, 30, -161, endOffset);

		} else if (endOffset == Integer.MAX_VALUE) {
			if(chartType==7)
				endOffset = defaultEndOffset();
			else
				endOffset = BitFields.getAlign(textLayout);
		}

		// Text and shadow colors both fall back to defaultTextColor when absent.
		int color2 = docProps.getInt(268435490, borderFlags, -157);
		if (color2 == Integer.MAX_VALUE) {
			textColor = defaultTextColor();
		} else {
			textColor = ColorUtil2.colorFromIndex(color2);
		}

		color2 = docProps.getInt(268435490, borderFlags, -156);
		if (color2 == Integer.MAX_VALUE) {
			shadowColor = defaultTextColor();
		} else {
			shadowColor = ColorUtil2.colorFromIndex(color2);
		}

		// ---单独设置边框分隔符
		separatorState = CommonKit.read(data, index, recordKind, section, 31, -134);
		// separator may be null here; updateSeparator fills it from the chart level or a built-in
		// default.
		separator = CommonKit.getStringValue(data, index, recordKind, section, 31, 125);

		// ---更新hatch，patternFlags
		useFirst = CommonKit.read(data, index, recordKind, section, -180) == 1;

		// The same -180 flag that sets direction picks which chart attribute, 58 or 59, holds the
		// frame format read below.
		if (useFirst) {
			styleIndex = CommonKit.read(data, index, 196608, 58);
		} else {
			styleIndex = CommonKit.read(data, index, 196608, 59);
		}

		// Each pattern, margin, shape and hatch value is keyed by styleIndex in table 268435503
		// and replaced by its default when absent.
		patternStyle = docProps.getInt(268435503, styleIndex, -133);
		if (patternStyle == Integer.MAX_VALUE)
			patternStyle = defaultPatternStyle();

		patternForeground = docProps.getInt(268435503, styleIndex, -117);
		if (patternForeground == Integer.MAX_VALUE)
			patternForeground = defaultPatternForeground();

		patternBackground = docProps.getInt(268435503, styleIndex, -379);
		if (patternBackground == Integer.MAX_VALUE)
			patternBackground = defaultPatternBackground();

		patternScale = docProps.getInt(268435503, styleIndex, -132);
		if (patternScale == Integer.MAX_VALUE)
			patternScale = defaultPatternScale();

		topMargin = docProps.getInt(268435503, styleIndex, -534);
		if (topMargin == Integer.MAX_VALUE)
			topMargin = defaultTopMargin();

		rightMargin = docProps.getInt(268435503, styleIndex, -533);
		if (rightMargin == Integer.MAX_VALUE) {
			rightMargin = defaultRightMargin();
		}

		bottomMargin = docProps.getInt(268435503, styleIndex, -532);
		if (bottomMargin == Integer.MAX_VALUE) {
			bottomMargin = defaultBottomMargin();
		}

		int index2 = CommonKit.read(data, index, recordKind, section, 16242);
		int[] ids = ChartUtil.getVisibleIds(data, index, index2);
		// True only when group index2 has exactly one visible id and the chart has exactly one
		// group; a null id array gives false.
		singleStop = ids != null && ids.length == 1 && ChartUtil.getGroupCount(data, index) == 1;

		alignCode = docProps.getInt(268435503, styleIndex, -458);

		if (alignCode == Integer.MAX_VALUE)
			alignCode = defaultAlignCode();

		shapeWidth = docProps.getInt(268435503, styleIndex, -122);
		if (shapeWidth == Integer.MAX_VALUE) {
			shapeWidth = defaultShapeWidth();
		}

		shapeHeight = docProps.getInt(268435503, styleIndex, -121);
		if (shapeHeight == Integer.MAX_VALUE) {
			shapeHeight = defaultShapeHeight();
		}

		shapeDepth = docProps.getInt(268435503, styleIndex, -120);
		if (shapeDepth == Integer.MAX_VALUE) {
			shapeDepth = defaultShapeDepth();
		}

		hatchForeground = docProps.getInt(268435503, styleIndex, -130);
		if (hatchForeground == Integer.MAX_VALUE) {
			hatchForeground = defaultHatchForeground();
		}

		hatchBackground = docProps.getInt(268435503, styleIndex, -129);
		if (hatchBackground == Integer.MAX_VALUE) {
			hatchBackground = defaultHatchBackground();
		}

		hatchSpacing = docProps.getInt(268435503, styleIndex, -126);
		if (hatchSpacing == Integer.MAX_VALUE) {
			hatchSpacing = defaultHatchSpacing();
		}

		direction = CommonKit.read(data, index, recordKind, section, -180) == 1 ? 0 : 1;// 图表方向
		gridInfo = ChartUtil.getGridInfo(data, index, section);

		// ---额外判断
		if (chartType == 3) {
			// For chart type 3, -1 (unset) means smooth; any other value is smooth only when it
			// equals 1.
			int value = CommonKit.read(data, index, 196608, useFirst ? 16422 : 16423);
			if (value == -1) {
				smooth = true;
			} else {
				smooth = value == 1;
			}

			if (subType == 2 || subType == 5) {
				trendOrder = docProps.getInt(268435503, styleIndex, -114);
				forwardValue = docProps.getInt(268435503, styleIndex, -113);
				backwardValue = docProps.getInt(268435503, styleIndex, -112);

				interceptValue = CommonKit.read(data, index, 196608, useFirst ? 16420 : 16421);
				if (interceptValue == -1) {
					interceptValue = 10;
				}

				// digits and customValue use the model value when present and record it in
				// savedAlign or savedScale; when absent they reuse the saved value, which is 0
				// unless a setter or an earlier load supplied one.
				digits = CommonKit.read(data, index, 196608, useFirst ? 16418 : 16419);
				if (digits == -1) {
					digits = savedAlign;
				} else {
					savedAlign = digits;
				}

				Double d = ChartUtil.getDoubleProperty(data, index, 196608, useFirst ? 32683 : 32682);
				if (d == null) {
					customValue = savedScale;
				} else {
					customValue = d;
					savedScale = customValue;
				}
			}
		} else if (chartType != 13 && chartType != 11 && chartType != 10 && chartType != 12) {
			// Types 10 to 13 leave smooth untouched; for the rest, an unset value on the second
			// format copies the first one's 16422, where anything but 0, including -1, counts as
			// smooth.
			int value = CommonKit.read(data, index, 196608, useFirst ? 16422 : 16423);
			if (value == -1 && !useFirst) {
				// 主图表同步第一个辅助图表
				smooth = CommonKit.read(data, index, 196608, 16422) != 0;
			} else if (value == -1) {
				smooth = true;
			} else {
				smooth = value == 1;
			}
		}

		// Runs after separatorState and separator are read, since it merges into those fields.
		updateSeparator();

		// A textLayout of 0 or less means no fill layout, so the superclass colors are used.
		if (textLayout <= 0) {
			fillColor = super.getFillColor();
			computedColor = super.getBaseColor();
		} else {

			// Types 2, 4 and 7 take a line kind and a marker fill color resolved from section,
			// marker and context; all other types take a fill type and a color from the type's
			// color scheme.
			if (chartType != 2 && chartType != 4
					&& chartType != 7) {
				kind = BitFields.getFillType(textLayout);
				fillColor = BitFields.getFillColor(textLayout, getBaseColor(), ChartUtil.getColorScheme(chartType, subType));
			} else {
				kind = BitFields.getLineKind(textLayout);
				fillColor = BitFields.getMarkerFillColor(textLayout, ChartColors.resolveColor(section, marker, historySnapshot, appContext, imagePaint));
			}

			Paint paint = BitFields.getPaint(textLayout, getBaseColor(), null, ChartUtil.getColorScheme(chartType, subType),
					chartType == 1);
			// computedColor changes only when the paint is a plain Color; a gradient or other
			// Paint leaves the previous value.
			if (paint instanceof Color) {
				computedColor = (Color) paint;
			}
		}
	}

	/**
	 * Seeds the value used for digits when the model has none; takes effect on the next
	 * loadFromModel.
	 */
	public void setSavedAlign(int savedAlign) {
		this.savedAlign = savedAlign;
	}

	public void setSavedScale(double savedScale) {
		this.savedScale = savedScale;
	}

	/**
	 * Merges separator state across three levels: chart (196608), this section, and each of its
	 * items (327680).
	 */
	public void updateSeparator() {
		int separatorState1 = CommonKit.read(data, index, 196608, 31, -134);

		// 当前系列分隔符为空，才判定（主图表为空or单独设置为空）
		if (separator == null) {
			// Bit 6 of the section state set means the section keeps its own setting, so the
			// chart-level text is not used.
			if ((separatorState >> 6 & 1) != 1)
				separator = CommonKit.getObjectSubText(data, index, 196608, 31, 125);

			// 判断更新图标单独设置
			if (separator == null) {
				// This local reads the stored section state again and shadows the field, so the
				// field is not changed in this block.
				int separatorState = CommonKit.read(data, index, recordKind, section, 31, -134);
				boolean autoSeparator = (separatorState >> 6 & 1) == 0;

				if (autoSeparator)
					separatorState |= separatorState1;

				// Types 3, 6 and 7 get a newline when bits 0 to 3 are 0,1,0,1, e.g. a state of 10
				// (binary 1010); every other case gets a comma.
				boolean state = (chartType == 3 || chartType == 6 ||
						chartType == 7) && ((separatorState & 1) == 0)
						&& (separatorState >> 1 & 1) == 1 && (separatorState >> 2 & 1) == 0
						&& (separatorState >> 3 & 1) == 1;

				if (state) {
					separator = "\n";
				} else {
					separator = ",";
				}
			}
		}

		// An absent section state is replaced by the chart's; otherwise the chart bits are ORed in
		// unless bit 6 is set.
		if (separatorState != Integer.MAX_VALUE) {
			if ((separatorState >> 6 & 1) == 0)
				separatorState |= separatorState1;// 合并外框
		} else {
			separatorState = separatorState1;
		}

		// 获取整个表格的分隔符状态
		String s2 = "";
		if (itemIds != null) {
			for (int col : itemIds) {

				int separatorState2 = CommonKit.findStyleValue(data, index, 327680,
						col, 31, -134, false);
				String separator2 = CommonKit.getStringValue(data, index, 327680,
						col, 31, 125);

				// ---separatorState2和separatorState可以不相关，所以这里也相应合并一下是否显示外框
				if (separatorState2 != Integer.MAX_VALUE && separatorState2 != -1) {
					// Same bit 6 rule one level down: an item without its own setting inherits the
					// section bits before comparing.
					if ((separatorState2 >> 6 & 1) == 0)
						separatorState2 |= separatorState;// 合并外框
					// separatorDiff collects every bit on which an item and the section differ,
					// before the section absorbs the item's bits.
					separatorDiff |= separatorState ^ separatorState2;

					separatorState |= separatorState2;
				}

				// separator is non-null here because the block above always assigns it; an item
				// with different text sets it to the empty string, meaning the items disagree.
				if (separator2 != null && !separator.equals(separator2))
					separator = "";
			}
		}
	}

	/**
	 * 设置标签位置
	 * 
	 * @param placement
	 */
	@Override
	public void setPlacement(int placement) {
		// Only placement 1 is stored, and it also clears style 74; any other value removes
		// attribute -182.
		if (placement == 1) {
			CommonKit.setSubValue(data, index, recordKind, section, -182, 1);
			clearStyle(74);
		} else {
			ChartUtil.applyTypedAction(data, index, recordKind, section, -1, -182, true);
		}

		// 清除先前样式设置
		clearStyle(-178); // 清除显示样式
		this.placement = placement;

		// ---刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;

		// A null color removes attribute -151 instead of storing a value.
		if (this.outlineColor == null) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -151, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 72, -151, outlineColor.getRGB());
		}

		// Re-reads record 72 so styleFlags matches what the write left in the model.
		styleFlags = CommonKit.read(data, index, recordKind, section, 72);
		clearStyle(74); // 清除尺寸样式

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;

		// Width 1 is not stored; removing the attribute lets loadFromModel fall back to 1.
		if (strokeWidth == 1) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -154, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 72, -154, strokeWidth);
		}

		styleFlags = CommonKit.read(data, index, recordKind, section, 72);
		clearStyle(74); // 清除尺寸样式

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;

		// Marker size 0 removes the whole record 72, then makes the outline color equal the fill
		// color and both widths 1.
		if (markerSize == 0) {// 不显示 清除底层线条设置,线宽为默认宽度1
			ChartUtil.applyTypedAction(data, index, recordKind, section, -1, 72, true);
			outlineColor = getFillColor();
			strokeWidth = 1;
			borderWidth = 1;
		}

		// The size is stored even when it is 0, after the record was cleared.
		CommonKit.setSubAttr(data, index, recordKind, section, 72, -155, markerSize);
		styleFlags = CommonKit.read(data, index, recordKind, section, 72);

		clearStyle(74); // 清除尺寸样式
		// Resetting placement runs setPlacement, which marks modified and refreshes as well, so
		// the list is refreshed twice.
		if (placement > 0)
			this.setPlacement(0); // 重置位置属性

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;

		// Border width 2 is not stored; the attribute is removed instead.
		if (borderWidth == 2) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 72, -153, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 72, -153, borderWidth);
		}

		styleFlags = CommonKit.read(data, index, recordKind, section, 72);
		clearStyle(74); // 清除尺寸样式

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList(); // 刷新列表
	}

	/**
	 * 图层效果，立体效果，形状
	 * 
	 * @param layoutMode
	 */
	@Override
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
		// Stores the effect index directly, then clearEffects(66) drops dependent effect settings.
		CommonKit.setSubAttr(data, index, recordKind, section, -1, 66, this.layoutMode);
		clearEffects(66);

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList(); // 刷新列表
	}

	@Override
	public void applyProperties(Object[] props) {
		// props[1] must be an Integer, props[2] a double[] of at least four values (opacity,
		// scaleX, scaleY, offsetX) and props[3] a Float; a null slot leaves that field unchanged.
		if (props[1] != null) {
			blurRadius = (int) props[1];
		}

		if (props[2] != null) {
			double[] doubles = (double[]) props[2];
			opacity = doubles[0];
			scaleX = doubles[1];
			scaleY = doubles[2];
			offsetX = doubles[3];
		}

		if (props[3] != null) {
			scale = (float) props[3];
		}

		// 修改chart本身
		layoutMode = ChartUtil.applyEffects(data, index, recordKind, section, props, false);

		// 修改单个元素
		int[] ids = ChartUtil.getIdsByLevel(data, index, section);
		// The item ids are fetched fresh, not taken from itemIds, so items added since
		// loadFromModel are also updated.
		if (ids != null) {
			for (int s : ids) {
				ChartUtil.applyEffects(data, index, 327680, s, props, true);
			}
		}

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	/**
	 * 尺寸模式
	 * 
	 * @param mode
	 */
	@Override
	public void setSizeMode(int mode) {

		this.mode = mode;

		// Modes 0 and 1 first clear record 66; any mode other than 0 is then stored, so mode 1 is
		// reset and then written, while mode 0 is only reset.
		if (mode == 0 || mode == 1) {// 恢复layoutmode
			ChartUtil.applyTypedAction(data, index, recordKind, section, -1, 66, true);
		}
		if (mode != 0) {
			CommonKit.setSubAttr(data, index, recordKind, section, 66, -210, mode);
		}

		layoutMode = CommonKit.read(data, index, recordKind, section, 66);
		clearStyle(68); // 清除透明度、预设效果样式
		if (placement > 0)
			this.setPlacement(0); // 重置位置属性

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList(); // 刷新列表
	}

	@Override
	public void setFrameStyle(int frameStyle) {
		this.styleIndex = frameStyle;

		// Writes to 58 or 59 by the same useFirst choice that loadFromModel used to read
		// styleIndex.
		CommonKit.setAttribute(data, index, 196608, useFirst ? 58 : 59, styleIndex);

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList(); // 刷新列表
	}

	@Override
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;

		// Start offsets 0 and 1 remove the stored start offset, reset endOffset to the textLayout
		// alignment and padding to its default; 2 reloads endOffset from the model.
		if (startOffset == 0 || startOffset == 1) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, -163, 30, true);
			endOffset = BitFields.getAlign(textLayout);
			padding = defaultPadding();
		} else if (startOffset == 2) {
			endOffset = CommonKit.read(data, index, recordKind, section, 30, -161);
		}

		// The new start offset is stored in every case, including 0 and 1.
		CommonKit.setSubAttr(data, index, recordKind, section, 30, -163, startOffset);

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		clearStyle(30); // 清除预设效果、大边距、小边距

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;

		// End offset 5 is not stored; the attribute is removed instead.
		if (endOffset == 5) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 30, -161, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 30, -161, endOffset);
		}

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		clearStyle(30); // 清除预设效果、大边距、小边距

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setPadding(int padding) {
		this.padding = padding;
		// A padding equal to defaultPadding is removed rather than stored.
		if (padding == defaultPadding()) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 30, -162, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 30, -162, padding);
		}

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		clearStyle(30); // 清除预设效果、大边距、小边距

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setTextColor(Color textColor) {
		this.textColor = textColor;

		// Null text or shadow colors remove the attribute, and loadFromModel then uses
		// defaultTextColor.
		if (this.textColor == null) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 30, -157, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 30, -157, textColor.getRGB());
		}

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		clearStyle(30); // 清除预设效果、大边距、小边距

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
		if (this.shadowColor == null) {
			ChartUtil.applyTypedAction(data, index, recordKind, section, 30, -156, true);
		} else {
			CommonKit.setSubAttr(data, index, recordKind, section, 30, -156, shadowColor.getRGB());
		}

		borderFlags = CommonKit.read(data, index, recordKind, section, 30);
		clearStyle(30); // 清除预设效果、大边距、小边距

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setFlagState(boolean state) {
		// This and the following overrides only add the modified flag and a refresh to the
		// superclass setter.
		super.setFlagState(state);
		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setZoomLevel(int zoomLevel) {
		super.setZoomLevel(zoomLevel);
		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}
	
	@Override
	public void setScaleFactor(double scaleFactor) {
		super.setScaleFactor(scaleFactor);
		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setOpacityLevel(int opacityLevel) {
		super.setOpacityLevel(opacityLevel);
		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void setHatchStyle(int hatchStyle) {
		super.setHatchStyle(hatchStyle);
		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public int getDirection() {
		return direction;
	}

	/**
	 * 设置图表方向。
	 * 
	 * @param direction
	 *            0：列；1：行
	 */
	@Override
	public void setDirection(int direction) {
		this.direction = direction;

		// Direction 0 stores 1 and direction 1 stores 0, matching the mapping in loadFromModel.
		CommonKit.setSubValue(data, index, recordKind, section, -180, direction == 0 ? 1 : 0);
		// Selected indices depend on direction; series are rebuilt from them while the old grid
		// info is kept to restore axes later.
		int[] points = ChartUtil.selectIndices(data, index, direction == 0, false, false);
		int oldGridInfo = CommonKit.getGridInfo(data, index, section);
		ChartHelper.rebuildSeries(data, index, points, chartType, oldGridInfo);

		int axLabelIndex1 = -1;// 横轴对应的类型
		int axLabelIndex2 = -1;// 纵轴对应的类型
		int n = ChartUtil.getGroupCount(data, index);
		// Scans groups for the first visible item whose grid info high bits give an axis: x 3 or 6
		// picks the first label type, x 0 or 1 the second; with no match each stays -1.
		for (int i = 0; i < n; i++) {
			int[] refs = ChartUtil.getVisibleIds(data, index, i);
			if (refs != null) {
				// Takes refs[0], so a group must not return an empty id array.
				int gridInfo = CommonKit.getGridInfo(data, index, refs[0]);

				int x = gridInfo >> 16;
				if (axLabelIndex1 == -1) {
					if (x == 3)
						axLabelIndex1 = 1;
					else if (x == 6)
						axLabelIndex1 = 0;
				}

				if (axLabelIndex2 == -1) {
					if (x == 0)
						axLabelIndex2 = 1;
					else if (x == 1)
						axLabelIndex2 = 0;
				}
			}
		}

		ChartUtil.setAxisLabelTypes(data, index, axLabelIndex1, axLabelIndex2);
		ChartUtil.updateLayout(data, index, false);
		// Axes are restored from the grid info read before the rebuild, not from the new layout.
		ChartHelper.restoreAxes(data, index, section, oldGridInfo >> 16);

		// Copies the format from 58 into 59, or from 59 into 58, then stores in 59 a copy with
		// -120 set to 0 and makes it styleIndex; -122 is then cleared in 59, or -121 in 58.
		if (direction == 1) {
			int fmt = CommonKit.read(data, index, 196608, 58);
			CommonKit.setAttribute(data, index, 196608, 59, fmt);
			int newFmt = docProps.copyWithIntAttribute(268435503, fmt, -120, 0);
			CommonKit.setAttribute(data, index, 196608, 59, newFmt);// 复制一遍
			styleIndex = newFmt;

			ChartUtil.applyTypedAction(data, index, 196608, -1, 59, -122, true);
		} else {
			int fmt = CommonKit.read(data, index, 196608, 59);
			CommonKit.setAttribute(data, index, 196608, 58, fmt);
			int newFmt = docProps.copyWithIntAttribute(268435503, fmt, -120, 0);
			CommonKit.setAttribute(data, index, 196608, 59, newFmt);// 复制一遍
			styleIndex = newFmt;

			ChartUtil.applyTypedAction(data, index, 196608, -1, 58, -121, true);
		}

		// Reapplies both chart-element style lists after the formats are swapped.
		ChartElementLists.applyFirstChartStyle(data.getBinder().getChartElements());
		ChartElementLists.applySecondChartStyle(data.getBinder().getChartElements());

		// 刷新
		CommonKit.setModified(data, index, true);
		refreshList();
	}

	@Override
	public void adjustBounds(int offset, int borderWidth) {
		// Also applies the new bounds to this section through ChartActions, after the superclass
		// update.
		super.adjustBounds(offset, borderWidth);

		/* 分隔图表 */
		ChartActions.applyBounds(data, index, section, offset, borderWidth);

		CommonKit.setModified(data, index, true);
		refreshList(); // 刷新成员控制面板
	}

	@Override
	public void setLabelText(String text) {
		super.setLabelText(text);
		// Writes the current separator to the section after the label text changes.
		applySeparator();

		CommonKit.setModified(data, index, true);
		refreshList();
	}

	/**
	 * Stores separator on the section, including the empty string set when items disagree, then
	 * removes attribute 125 from each item so the items no longer hold their own text.
	 */
	private void applySeparator() {
		int[] ids = ChartUtil.getIdsByLevel(data, index, section);
		CommonKit.setSubText(data, index, recordKind, section, 31, 125, separator);

		if (ids != null) {
			for (int i : ids)
				ChartUtil.applyTypedAction(data, index, 327680, i, 31, 125, true);
		}
	}
}
