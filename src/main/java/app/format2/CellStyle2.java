/*
 * Holds a cell format as several hundred public fields, many of them alternate names for one
 * property, plus a private owner, base-format link, range, chart style and background spec. Bulk
 * work is done by reflection. FIELDS lists every instance field except owner, linkedStyle and
 * range, and GROUP_OF files each into border, font, number, fill, align, protect, merge or other
 * by its name. A field counts as set when its value differs from BLANK's, and take copies fields
 * in COPY, OVERLAY or FILL_IN mode, limited to a group, a side pattern or everything outside a
 * group. Static fields initialise in text order, so FIELDS and GROUPS must precede GROUP_OF.
 */
package app.format2;

import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.text.run.FillStyle;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * 单元格格式：字体、边框、填充、对齐、数字格式、保护与合并等属性，多数属性带有“已设置”标志。
 * <p>
 * 各处代码以不同的名字读写同一类属性，所以成批的操作（复制、合并、清除、比较）按字段名分组进行：
 * 一组是某一条边、字体、填充、对齐等。字段的值与新建格式中的值不同，即算作已设置。
 */
public class CellStyle2 implements Cloneable {

	/** 格式所属的对象：工作簿、工作表、视图或上下文 */
	private Object owner;

	/** 图表边框样式（边框对话框交来的或由边框属性生成的） */
	private ChartStyle chartStyle;

	/** 背景填充说明 */
	private BackgroundSpec backgroundSpec;

	/** 格式所链接的基础格式 */
	private CellStyle2 linkedStyle;

	/** 格式所作用的区域 */
	private Object range;

	/** 输入后是否自动移到下一单元格 */
	private boolean autoAdvance = true;

	/** 格式是否按默认格式建立 */
	private boolean defaults;

	/** 边框：上、下、左、右、内部、斜线及其线型、颜色、宽度 */
	public boolean leftSet, topSet, bottomSet, rightSet, innerVerticalSet, innerHorizontalSet, hasTopBorder,
		hasBottomBorder, hasLeftBorder, hasRightBorder, hasDiagonalDown, hasDiagonalUp,
		borderSet, borderInherited, hasInnerVertical, hasInnerHorizontal, borderFlag,
		leftBorderSet, rightBorderSet, topBorderSet, bottomBorderSet, hasVerticalBorder, hasHorizontalBorder,
		leftEdge, bottomEdge, topEdge, rightEdge, leftBorderOn, rightBorderOn, topBorderOn, bottomBorderOn,
		diagonalDownBorder, diagonalUpBorder, hasBorder, hasBorderSet, borderOn, bottomLine, topLine,
		keepRightBorder, keepBottomBorder, borderDefault, hasDiagDown, hasDiagUp, innerLineSet, sideSet,
		borderEnabled, horizontalBorder, verticalBorder, borderChanged, rightDiagonalSet, leftDiagonalSet,
		diagonalUpSet, diagonalDownSet, borderFlagsSet, hasTopLine, hasBottomLine, hasLeftLine, hasRightLine,
		hasDiagonalA, hasDiagonalB, diagonalSet, innerSet, hasTop, hasBottom, hasLeft, hasRight, hasDiagA,
		hasDiagB, hasLineMode, keepBorder, bordersChanged, edgeFourSet, edgeFiveSet, edgeBorderSet, lineSet,
		hasDiagonalUpBorder, hasDiagonalDownBorder, hasBorderAlt, insideHSet, insideVSet, bottomDefined, bordered,
		topDefined, leftDefined, rightDefined, diagonalDownDefined, diagonalUpDefined;
	/**
	 * Colours start null, so any non-null colour counts as set, black included.
	 */
	public Color leftColor, topColor, bottomColor, rightColor, innerVerticalColor, innerHorizontalColor,
		leftBorderColor, rightBorderColor, bottomBorderColor, topBorderColor, topLineColor, leftLineColor,
		rightLineColor, bottomLineColor, diagonalDownColor, diagonalUpColor, verticalBorderColor,
		horizontalBorderColor, diagonalDownBorderColor, diagonalUpBorderColor, borderColor, diagDownColor,
		diagUpColor, rightDiagonalColor, leftDiagonalColor, diagonalAColor, diagonalBColor, diagonalColor,
		innerColor, diagAColor, diagBColor, insideColor, horizontalColor, edgeFourColor, edgeFiveColor,
		edgeBorderColor, lineColor, insideHColor, insideVColor;
	public int leftType, topType, bottomType, rightType, topBorder, bottomBorder, leftBorder, rightBorder, innerVerticalType, innerHorizontalType, topBorderStyle,
		bottomBorderStyle, leftBorderStyle, rightBorderStyle, borderMask, diagonalDownStyle, diagonalUpStyle,
		topBorderIndex, bottomBorderIndex, leftBorderIndex, rightBorderIndex, leftStyle, bottomStyle, topStyle,
		rightStyle, innerVerticalStyle, innerHorizontalStyle, topBorderSpacing, bottomBorderSpacing,
		leftBorderSpacing, rightBorderSpacing, topLineStyle, leftLineStyle, rightLineStyle, bottomLineStyle,
		leftLineKind, rightLineKind, leftBorderType, rightBorderType, topBorderType, bottomBorderType,
		verticalBorderType, horizontalBorderType, diagonalDown, diagonalUp, diagonalDownBorderStyle,
		diagonalUpBorderStyle, borderType, borderStyle, diagonalDownType, diagonalUpType, borderCode,
		diagDownStyle, diagUpStyle, innerLine, sideType, topValueA, topValueB, topValueC, bottomValueA,
		bottomValueB, bottomValueC, rightValueA, rightValueB, rightValueC, leftValueA, leftValueB, leftValueC,
		rightDiagonalStyle, leftDiagonalStyle, lineMask, borderFlags, border, diagonalAStyle, diagonalBStyle,
		diagonalStyle, innerStyle, diagAStyle, diagBStyle, lineMode, insideStyle, horizontalStyle, edgeFourStyle,
		edgeFiveStyle, sideMask, edgeBorderStyle, lineValue, lineType, borderSpacing, borderTint, lineStyle,
		borderAlt, insideH, insideV, left, right;
	public float leftWidth, topWidth, bottomWidth, rightWidth, innerVerticalWidth, innerHorizontalWidth,
		leftBorderWidth, rightBorderWidth, bottomBorderWidth, topBorderWidth, topLineWidth, leftLineWidth,
		rightLineWidth, bottomLineWidth, diagonalDownWidth, diagonalUpWidth, verticalBorderWidth,
		horizontalBorderWidth, diagonalDownBorderWidth, diagonalUpBorderWidth, borderWidth, diagDownWidth,
		diagUpWidth, rightDiagonalWidth, leftDiagonalWidth, diagonalAWidth, diagonalBWidth, diagonalWidth,
		innerWidth, diagAWidth, diagBWidth, insideWidth, horizontalWidth, edgeFourWidth, edgeFiveWidth, topWeight,
		bottomWeight, leftWeight, rightWeight, edgeBorderWidth, lineWidth, insideHWidth, insideVWidth;
	/**
	 * These indices start at -1, so palette index 0 counts as set. The int fields above without an
	 * initializer start at 0 and count as set at any non-zero value.
	 */
	public int bottomColorIndex = -1, leftColorIndex = -1, borderIndex = -1, topColorIndex = -1,
		rightColorIndex = -1, diagonalDownColorIndex = -1, diagonalUpColorIndex = -1,
		innerHorizontalColorIndex = -1, innerVerticalColorIndex = -1;

	/** 字体：字体名、字号、颜色、字形与各种效果 */
	public float fontSize, fontScale, sizeValue;
	public Color fontColor, color, underlineColor, textColor, decorationColor, colorValue;
	public int fontStyle, underline, strikeMode, escapement, pitch, strike, script, strikethrough,
		scriptPosition, underlineType, strikeType, scriptType, strikethroughType, underlineStyle, scriptMode,
		fontStyleA, fontStyleB, fontStyleC, colorA, colorB, colorC, sizeA, sizeB, sizeC, strikeoutType, fontFace,
		strikeLevel, charSpacing, charScale, strikeFlags, fontStyleChange, underlineChange, effect, fontCode,
		fontFamily, fontCharset, fontScheme, fontHint, condensed, extended, sketch, emboss, effects, capsType,
		decorationStyle, engrave, doubleStrike, charPosition, caps, underlineFlagValue, fontStyleValue,
		underlineTypeValue, textEffects;
	public boolean bold, italic, colorSet, colorApplied, fitFont, fontSet, hasFontColor, fontColorSet,
		fontNameSet, fontSizeSet, shadowFlag, hasCustomFontName, hasFontName, hasFontSize, hasFontStyle, hasStrike,
		hasUnderline, strikeout, hasUnderlineColor, hasMongoFontName, hasStrikethrough, hasScriptPosition,
		hasColor, useAsiaFont, hasEastAsianFont, hasScript, hasStrikeout, underlineColorSet, hasFont,
		fontAttributesSet, underlineSet, underlineStyleSet, fontStyleSet, strikeSet, scriptSet, boldSet,
		underlined, strikeThrough, autoFontSize, fontSpecified, sizeSpecified, sizeSet, fontDefault, hasFontFace,
		hasAltFontName, hasCharSpacing, hasCharScale, emptyFont, customFontSet, effectSet, superscript, subscript,
		hasFontCode, hasPrimaryFont, hasSecondaryFont, hasComplexFont, hasSymbolFont, hasFontScheme, hasFontHint,
		outline, shadow, fontChanged, isUnderlined, westernFontSet, capsSet, eastFontSet, textColorSet,
		decorationStyleSet, decorationColorSet, italicSet, hasBold, hasItalic, fontEnabled, colorFillSet,
		strikethroughSet, shadowSet, outlineSet, doubleStrikeSet, complexFontSet, underlineFlagSet,
		underlineTypeSet, hasCaps, hasEffects, hasUnderlineType, hasAsiaFont, hasLatinFont, subscriptSet,
		superscriptSet, fontColorChanged, hasSecondaryFontName, hasSymbolFontName, hasTextEffects, boldValue,
		italicValue, hasColorValue, underlineEnabled;
	public String fontName, asianFontName, customFontName, mongoFontName, asiaFontName, latinFontName, fontId,
		altFontName, eastAsianFontName, complexFontName, primaryFont, secondaryFont, symbolFont, fontFallbackName,
		fontEastAsiaName, westernFontName, eastFontName, primaryFontName, secondaryFontName, eastAsiaFontName,
		symbolFontName;
	public Font font, eastAsianFont, asianFont, complexFont, westernFont, eastFont, wideFont, latinFont;
	public int colorIndex = -1, fontIndex = -1;
	public Object fontObject;

	/** 数字格式 */
	public boolean hasFormat, hasFormatCode, hasPattern, hasNumberFormat, numberFormatSet, explicitFormat,
		formatSet, quotePrefix, hasQuotePrefix, fixedFormat, formatChanged, textPrefix, customFormat, useAltFormat,
		categorySet, textFormat, overrideFormat, formatted, autoFormat, validFormat, resetFormat, hasCustomFormat,
		hasNumFormat, numberFormatChanged, formatOverride, keepFormat, isNumberFormat, numberEnabled, ownsFormat,
		showTime, quotePrefixSet, textPrefixed, numericPrefixed, isPreformatted;
	public int formatType, numberFormatType, formatKind, formatId, category, formatCategory, numberFormatId,
		numberCategory, numberIndex, numFmtType, numFmtValue, formatFlags, formatMask;
	public String formatPattern, format, formatCode, pattern, numberFormatCode, numberFormat, formatText,
		numFmtId, categoryName, numFmtCode, numberPattern, numberFormatPattern;
	public int numberFormatIndex = -1, formatIndex = -1;
	/** formatIndex 所指的数字格式对象（填充序列时随序号一起写入） */
	public Object formatObject;

	/** 填充：背景色、图案与渐变 */
	public Color backgroundColor, backColor, fillColor, foreground, fillBackColor, patternColor, shadeColor,
		foregroundColor;
	public boolean shaded, fillSet, fillColorSet, hasFillColor, hasFill, hasBackground, backgroundSet,
		fillDefault, shadingSet, gradientSet, fillChanged, patternEnabled, shadeSet, hasBackColor, foregroundSet,
		fillsAllRows, fillsAllColumns, hasShading;
	public int fillPattern, fill, background, fillAttribute, fillId, patternType, fillType, shading,
		patternFill, gradientFill, backgroundFill, fillsColumn, shadingType;
	public int fillColorIndex = -1, fillIndex = -1, backgroundIndex = -1, gradientIndex = -1, patternIndex = -1,
		shadeIndex = -1, shadingIndex = -1;
	public float patternScale, fillAlpha, shadeAlpha;

	/** 对齐：水平、垂直、缩进、换行、旋转与文字方向 */
	public boolean alignmentSet, horizontalAlignSet, verticalAlignSet, wrapText, wrapTextSet, indentSet,
		multiLineWrap, hasVertAlign, hasVerticalAlign, hasHorizontalAlign, hasIndent, hasRotation, hasWrapText,
		hasJustifyLast, justifyLast, hasShrinkToFit, shrinkToFit, hasAlignment, rotationSet, wrapSet,
		shrinkToFitSet, wrap, alignDefault, wrapDefault, hasSpacing, hasWrap, hasTopPadding, hasRightPadding,
		hasBottomPadding, hasLeftPadding, hasTextDirection, wrapEnabled, hasValign, hasPadTop, hasPadRight,
		hasPadBottom, hasPadLeft, textFitFull, hasTextFit, hasLayoutFlow, hasVerticalText, alignSet,
		rightIndentSet, textControlSet, textControl, verticalText, directionSet, hasShrink, alignmentChanged,
		wrapChanged, verticalTextSet, distributedSet, shrinkSet, distributed, textAlignSet, shrink, vertical,
		stackedText, stacked, centered, hasLineSpacing, hasAlign, hasIndentLevel, alignTop, alignBottom,
		shrinkEnabled, indentEnabled, leftMarginSet, rightMarginSet, topMarginSet, bottomMarginSet, spacingEnabled,
		justifyLastLine, autoWrap, hasJustifyLastLine, hasReadingOrder, hasHorizontalAlignment, hasRightIndent,
		hasAngle, hasTopMargin, hasLeftMargin, hasBottomMargin, hasRightMargin, hasFitText, fitText, topAligned,
		hasMarginTop, hasMarginLeft, hasMarginBottom, hasMarginRight, vAlignSet, wordWrap, lineWrap, topPaddingSet,
		leftPaddingSet, bottomPaddingSet, rightPaddingSet, hasTextFlow, wrapAllowed2, fitTextSet, addIndentSet,
		horizontalAlignmentSet, indentLevelSet, orientationSet, verticalAlignmentSet;
	public int alignment, horizontalAlign, verticalAlign, indent, rotation, readingOrder, vertAlign,
		verticalAlignment, leftIndent, rightIndent, spacingA, spacingB, spacingC, alignFlags, topPadding,
		rightPadding, bottomPadding, leftPadding, textDirection, valign, padTop, padRight, padBottom, padLeft,
		layoutFlow, indentLevel, align, direction, textAlign, textRotation, spacingValue, lineSpacing,
		alignTopValue, alignBottomValue, leftMargin, rightMargin, topMargin, bottomMargin, spacingIndex,
		horizontalAlignment, alignCode, relativeIndent, justifyDistributed, orientation, angle, marginTop,
		marginLeft, marginBottom, marginRight, textFlow, vAlign;
	public String alignId;
	/**
	 * Fields that start true count as set only once they are false. This holds for wrapAllowed,
	 * locked, lockCell, visible, valid, cellVisible, cellPrinted, enabled and the private
	 * autoAdvance.
	 */
	public boolean wrapAllowed = true;
	public float indentWidth, indentScale, spacingScale;
	public Object indentObject, spacingObject;

	/** 保护 */
	public boolean locked = true, lockCell = true;
	public boolean formulaHidden, hasLocked, hasHidden, hidden, hideFormulas, hasFormula, hasLock,
		protectedRange, hiddenFlag, protectionChanged, isLocked, lockedSet, hiddenSet, lockedEnabled,
		hiddenEnabled, protectionEnabled, hiddenApplied, hasProtection, formula, formulaHiddenSet;
	public int pivotFormula, protectionIndex;
	public Object protectionObject;
	public float protectionScale;

	/** 合并与跨越 */
	public boolean merged, spanned, hasMerge, mergeSet, mergedRow, mergedCol, mergedStart, isMergeStart,
		isMergeEnd, isMerged, mergeDirty, mergeChanged, spanning, mergeCells, horzMerged, vertMerged,
		verticalMerge, mergeable, vertMerge, vertMergeStart, isFirst;
	public int spanColumns, spanRows, mergeKind, rowSpan, mergeType;

	/** 其他状态与标志 */
	public int valueType, namedStyleId, textRef, mode, type, customIndex, index, linkRow, linkColumn, typeCode,
		weight, rangeType, styleKey, layoutMode, refCount, extraIndex, textCase, lineStyleA, lineStyleB,
		filterButtonMode, pivotIndex, markerCount, pivotValueA, pivotValueB, pivotValueC, fallbackValueA,
		fallbackValueB, fallbackValueC, styleId, depth, width, depthMode, styleMask, layoutFlags, level,
		spaceBefore, extraData, valueA, valueB, valueC, value, extendedAttributes, extendedFlags, extendedIndex,
		kind, mask, flagsC, flagsE, flagsG, flagsI, firstRow, extra, anchorRow, anchorCol, markerValue, markerType,
		symbolType, changeFlags, language, textCode, extraA, extraB, extraC, extraE, styleBits, scale, attrValue52,
		attrValue53, attrValue54, attrValue55, attrValue56, attrValue57, frameIndex, row, col, height, sectionNo,
		commentKey, styleFlags, styleKind, allowAuto, markValue, secondMarkValue, bitMask, variant, leadIndex,
		widthTwips;
	public boolean uniform, hasLinkedIndex, usesNamedStyle, hasStyleName, textSet, hasNamedStyle, active,
		customIndexSet, customDataSet, autoColor, registered, modified, hasLink, enabledFlag, isText, userEntered,
		multiLine, heightFixed, textFlag, linked, reloadRequired, selected, forceText, removed, userDefined, dirty,
		hasStyle, autoCreated, importStyle, hasIndex, customized, styleSet, hasValidation, hasSize, plainText,
		quietMode, refresh, isLinked, needsFitFlag, caseSet, accurateDisplay, applied, hasFilterButton,
		isPivotCell, pivotStyleEnabled, fallbackEnabled, fromTableStyle, customDepth, horizontalSet, verticalSet,
		styleMaskSet, lineMaskSet, layoutFlagsSet, styleKeySet, applyAll, keepExisting, isVertical, keepValue,
		adjustHeight, levelSet, hasSpaceBefore, ownStyle, sharedStyle, ownsStyle, changed, inherited, dirtyFlag,
		overwrite, numeric, persistent, forceTextSet, allCells, useMask, hasFlagsC, hasFlagsE, hasFlagsG,
		hasFlagsI, flagAt, flagS, flagAu, flagAv, flagU, flagV, numericFlag, symbolSet, hoverSet, markerSet,
		attrsChanged, styleIndexSet, hasBase, hasLanguage, hasStyleIndex, hasTextCode, flagA, hasFlagA, flagB,
		hasFlagB, flagC, hasFlagC, flagD, hasFlagD, flagE, hasFlagE, flagF, hasFlagF, hasExtraA, hasExtraB,
		hasExtraC, hasExtraE, hasStyleBits, hasWeight, hasScale, hasDepth, hasStrA, hasStrB, hasStrC, hasStrD,
		hasAttr52, hasAttr53, hasAttr54, hasAttr55, hasAttr56, hasAttr57, hasFrame, frame, hasOptionA, optionA,
		hasOptionB, optionB, renderable, ignoreTabs, hasWidth, hasHeight, hasSectionNo, hasComment, allowsObjects,
		hasMark, hasSecondMark, hasBits, overrideColor, shared, hasLead, overridden;

	/** 单元格可能属于某个合并区域、尚待查找（pending）；查过且不在合并区域中（resolved），以后不必再查 */
	public boolean pending, resolved;
	public int linkedIndex = -1, styleNameIndex = -1, namedStyleIndex = -1, styleIndex = -1, linkIndex = -1;
	public Object customData;
	public boolean visible = true, valid = true, cellVisible = true, cellPrinted = true, enabled = true;
	public String label, rangeText, styleName, symbolTypeId, textName, strA, strB, strC, strD, commentText,
		primaryFamily, defaultFamily, fallbackFamily;
	public float xWidth, yWidth, symbolSize, symbolWidth, attrScale52, attrScale53, attrScale54, attrScale55,
		attrScale56, attrScale57, leadValue;
	public Color markerColor, symbolColor, attrColor52, attrColor53, attrColor54, attrColor55, attrColor56,
		attrColor57;

	/** 参与复制、合并与比较的字段（不含所属对象、链接与区域） */
	private static final Field[] FIELDS = collectFields();

	/** 字段分组，依次为边框、字体、数字格式、填充、对齐、保护、合并；一个字段只归入先匹配的一组 */
	private static final int BORDER = 0, FONT = 1, NUMBER = 2, FILL = 3, ALIGN = 4, PROTECT = 5, MERGE = 6, OTHER = 7;

	private static final Pattern[] GROUPS = {
		group("border|^(has)?(top|bottom|left|right)(border|line)?(style|color|colorindex|width|type|set|defined|on|weight"
			+ "|kind|index|spacing|edge|value[abc])?$|diag|inner|inside|^(has)?(horizontal|vertical)(border|color|style|width|type)"
			+ "|edge|sidemask|sideset|sidetype|^(has)?line(style|color|width|type|mask|set|value|mode)?$"),
		group("font|bold|italic|underline|strike|script|caps|effect|shadow|outline|emboss|engrave|sketch|condensed|^extended$"
			+ "|escapement|pitch|charspacing|charscale|charposition|^size|^(has)?color|decoration|textcolor|underlined"),
		group("format|numfmt|number|category|^(has)?pattern$|quoteprefix|textprefix|numericprefix|preformatted|showtime"),
		group("fill|background|backcolor|pattern|shad|gradient|foreground|^back"),
		group("align|indent|wrap|rotation|shrink|orientation|direction|justify|textcontrol|verticaltext|^vertical$|stacked"
			+ "|distributed|readingorder|layoutflow|textflow|padding|^(has)?pad|margin|fittext|textfit|centered|angle|spacing"),
		group("lock|hidden|hide|protect|formula"),
		group("merge|span|^isfirst"),
	};

	/** 各条边的字段：上、下、左、右、内部横线、内部竖线、左上到右下的斜线、左下到右上的斜线 */
	private static final Pattern TOP = side("top"), BOTTOM = side("bottom"), LEFT = side("left"), RIGHT = side("right"),
		INNER_H = Pattern.compile("(has)?(innerhorizontal|insideh|horizontalborder|horizontal(?=color|style|width|type))"
			+ "(set|style|type|color|width)?", Pattern.CASE_INSENSITIVE),
		INNER_V = Pattern.compile("(has)?(innervertical|insidev|verticalborder|vertical(?=color|style|width|type))"
			+ "(set|style|type|color|width)?", Pattern.CASE_INSENSITIVE),
		DIAG_DOWN = side("diagonaldown|diagdown|diaga|diagonala|leftdiagonal"),
		DIAG_UP = side("diagonalup|diagup|diagb|diagonalb|rightdiagonal");

	/** setBorderType 与 setBorderColor 的边号 1 到 6：左、上、下、右、内部竖线、内部横线 */
	private static final Pattern[] SIDES = {LEFT, TOP, BOTTOM, RIGHT, INNER_V, INNER_H};

	/** setBorder 的边号 1 到 6：上、右、左、下、内部横线、内部竖线 */
	private static final Pattern[] EDGES = {TOP, RIGHT, LEFT, BOTTOM, INNER_H, INNER_V};

	/** AttributeStore 的属性组 1 到 6：字体、边框、文字、段落、框架、标志 */
	private static final Pattern TEXT_ATTRS = Pattern.compile("(has)?(angle|backcolor|boldvalue|colorvalue|depth|scale|size|spacing"
			+ "|spacingvalue|str[a-d]|stylebits|weight|italicvalue|sizevalue)", Pattern.CASE_INSENSITIVE),
		PARAGRAPH_ATTRS = Pattern.compile("(has)?attr(value|color|scale)?5[2-7]", Pattern.CASE_INSENSITIVE),
		FRAME_ATTRS = Pattern.compile("(has)?frame(index)?", Pattern.CASE_INSENSITIVE),
		FLAG_ATTRS = Pattern.compile("(has)?option[ab]", Pattern.CASE_INSENSITIVE);

	/** 每个字段所属的组 */
	private static final int[] GROUP_OF = groupFields();

	/** 新建的格式，用来判断字段是否已设置 */
	private static final CellStyle2 BLANK = new CellStyle2((Object) null);

	/** 复制的方式：全部照搬；来源已设置的覆盖本格式；只填本格式未设置的 */
	private static final int COPY = 0, OVERLAY = 1, FILL_IN = 2;

	/**
	 * @param owner 格式所属的工作簿、工作表、视图或上下文
	 */
	public CellStyle2(Object owner) {
		// Only the owner is assigned; every other field keeps its initializer, which is what BLANK
		// and the set tests rely on.
		this.owner = owner;
	}

	/**
	 * 复制一个格式。
	 */
	public CellStyle2(CellStyle2 source) {
		// The owner is taken from source. For a null source the result is a blank format with a
		// null owner, because take returns at once on null.
		this(source == null ? null : source.owner);
		copyFrom(source);
	}

	private static Pattern group(String regex) {
		// Group patterns are used with find, case-insensitively, so "font" also finds fontName and
		// hasFontSize.
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	private static Pattern side(String names) {
		// Side patterns are used with matches, so the whole name must be: an optional has, the
		// side name, an optional border or line, and at most one suffix from the list. TOP thus
		// takes topSet, hasTopBorder, topBorderStyle, topLineColor and topColorIndex. It does not
		// take topPadding or topValueA, although the BORDER group holds topValueA. LEFT likewise
		// skips leftDiagonalStyle, which DIAG_DOWN takes.
		return Pattern.compile("(has)?(" + names + ")(border|line)?(set|defined|on|style|type|color|colorindex|width|weight|kind"
			+ "|index|spacing|edge)?", Pattern.CASE_INSENSITIVE);
	}

	private static Field[] collectFields() {
		List<Field> list = new ArrayList<>();
		// getDeclaredFields includes private fields, so chartStyle, backgroundSpec, autoAdvance
		// and defaults take part in copying, equality and the set tests. Reading them needs no
		// setAccessible because the reflective calls are made from this class.
		for (Field f : CellStyle2.class.getDeclaredFields()) {
			// Leaving these three out means copies, merges, resets and equality never touch who
			// owns a format, what it links to or where it applies.
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("owner") && !f.getName().equals("linkedStyle")
					&& !f.getName().equals("range")) {
				list.add(f);
			}
		}
		return list.toArray(new Field[0]);
	}

	private static int[] groupFields() {
		int[] of = new int[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			of[i] = OTHER;
			for (int g = 0; g < GROUPS.length; g++) {
				// Each field starts as OTHER and takes the first group whose pattern is found
				// anywhere in its name.
				if (GROUPS[g].matcher(FIELDS[i].getName()).find()) {
					of[i] = g;
					break;
				}
			}
		}
		return of;
	}

	private static Object get(Field f, Object style) {
		try {
			return f.get(style);
		} catch (IllegalAccessException e) {
			// Access is checked against this class, so this is not expected. It is made unchecked
			// so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	private static void put(Field f, Object style, Object value) {
		try {
			f.set(style, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 字段 i 在 style 中是否已设置 */
	private static boolean isSet(int i, CellStyle2 style) {
		// Values are compared boxed with Objects.equals, so 0, false and null read as unset. A
		// width explicitly set to 0.0 equals BLANK's 0.0 and also reads as unset.
		return !Objects.equals(get(FIELDS[i], style), get(FIELDS[i], BLANK));
	}

	/** 字段 i 是否属于组 group（-1 为全部）或边 side */
	private static boolean in(int i, int group, Pattern side) {
		if (side != null) {
			// A side pattern takes priority and must match the whole name; the group is then
			// ignored. With no side, group -1 admits every field.
			return side.matcher(FIELDS[i].getName()).matches();
		}
		return group < 0 || GROUP_OF[i] == group;
	}

	/** 组或边中是否有已设置的字段 */
	private boolean any(int group, Pattern side) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (in(i, group, side) && isSet(i, this)) {
				return true;
			}
		}
		return false;
	}

	/** 按 how 从 source 取组或边中的字段；exclude 为真时取组以外的字段 */
	private void take(CellStyle2 source, int group, Pattern side, int how, boolean exclude) {
		if (source == null) {
			return;
		}
		for (int i = 0; i < FIELDS.length; i++) {
			// With exclude false, only fields inside the scope are touched; with exclude true,
			// only those outside. copyAttributes therefore takes everything except the BORDER
			// group.
			if (in(i, group, side) == exclude) {
				continue;
			}
			// && binds tighter than ||, so each mode is tested on its own. COPY copies every
			// field; OVERLAY copies only fields set in source, so a source value equal to BLANK's
			// (bold false, fontSize 0) never overwrites this one; FILL_IN copies only fields unset
			// here. Fonts, chartStyle and backgroundSpec are copied by reference and then shared.
			if (how == COPY || how == OVERLAY && isSet(i, source) || how == FILL_IN && !isSet(i, this)) {
				put(FIELDS[i], this, get(FIELDS[i], source));
			}
		}
	}

	/** 组或边中的字段恢复为新建格式中的值 */
	private void clearGroup(int group, Pattern side) {
		// COPY from BLANK writes the start values back, including true for fields such as locked
		// and visible.
		take(BLANK, group, side, COPY, false);
	}

	/** 把组或边中与 defaults 相同的字段恢复为新建格式中的值 */
	private void clearMatching(CellStyle2 defaults, Pattern names, int group) {
		for (int i = 0; i < FIELDS.length; i++) {
			// A names pattern overrides group, and a null defaults resets every field in scope.
			// Example: defaults.fontSize 11 and this 11 resets to 0, while this 14 is kept.
			if (in(i, group, names) && (defaults == null || Objects.equals(get(FIELDS[i], this), get(FIELDS[i], defaults)))) {
				put(FIELDS[i], this, get(FIELDS[i], BLANK));
			}
		}
	}

	/** 来源的某条边已设置时，照搬这条边 */
	private void takeSide(CellStyle2 source, Pattern side) {
		// Acts only when the source has at least one set field on that side. The side is then
		// cleared and copied whole, so fields unset in the source end up unset here too; a null
		// source or an empty side changes nothing.
		if (source != null && source.any(-1, side)) {
			clearGroup(-1, side);
			take(source, -1, side, COPY, false);
		}
	}

	/** 设置一条边：线型、颜色与宽度，并标为已设置 */
	private void setSide(Pattern side, int type, Color color, float width) {
		for (int i = 0; i < FIELDS.length; i++) {
			Field f = FIELDS[i];
			String name = f.getName().toLowerCase();
			if (!side.matcher(f.getName()).matches()) {
				continue;
			}
			Class<?> t = f.getType();
			// Every boolean of the side becomes true whatever type is, so even a type of 0 marks
			// the side as set.
			if (t == boolean.class) {
				put(f, this, Boolean.TRUE);
			} else if (t == int.class && (name.endsWith("style") || name.endsWith("type"))) {
				put(f, this, type);
			} else if (t == Color.class && color != null) {
				put(f, this, color);
			} else if (t == float.class && width >= 0) {
				put(f, this, width);
			}
		}
	}

	/** 一条边的线型（side 为 1 到 6，见 SIDES）改为 type */
	public void setBorderType(int side, int type) {
		// setBorderType(2, 1) sets the top: topType, topStyle, topBorderStyle, topBorderType and
		// topLineStyle become 1, and the top booleans become true. A side outside 1 to 6 is
		// ignored.
		if (side >= 1 && side <= SIDES.length) {
			setSide(SIDES[side - 1], type, null, -1);
		}
	}

	/** 一条边的线型（edge 为 1 到 6，见 EDGES）改为 type */
	public void setBorder(int edge, int type) {
		if (edge >= 1 && edge <= EDGES.length) {
			// Does the same work as setBorderType but numbers sides by EDGES, so setBorder(2, t)
			// sets the right side while setBorderType(2, t) sets the top.
			setSide(EDGES[edge - 1], type, null, -1);
		}
	}

	/** 一条边的颜色序号（side 为 1 到 6，见 SIDES）改为 colorIndex */
	public void setBorderColor(int side, int colorIndex) {
		if (side < 1 || side > SIDES.length) {
			return;
		}
		for (int i = 0; i < FIELDS.length; i++) {
			Field f = FIELDS[i];
			if (SIDES[side - 1].matcher(f.getName()).matches()) {
				// Only int fields ending in colorindex take the index, e.g. topColorIndex.
				// topBorderIndex ends only in index and is untouched, and the side's booleans
				// become true.
				if (f.getType() == boolean.class) {
					put(f, this, Boolean.TRUE);
				} else if (f.getType() == int.class && f.getName().toLowerCase().endsWith("colorindex")) {
					put(f, this, colorIndex);
				}
			}
		}
	}

	public void setBorderFlags(boolean horizontal, boolean vertical) {
		horizontalBorder = horizontal;
		verticalBorder = vertical;
	}

	/** 把格式绑定到工作簿视图 */
	public void bindWorkbook(SpreadsheetView book, Object context) {
		// The book is preferred; context is used only when book is null.
		owner = book != null ? book : context;
	}

	public void dispose() {
		// These three are outside FIELDS, so reset and copyFrom never clear them.
		owner = null;
		linkedStyle = null;
		range = null;
	}

	// ---- 整体复制与合并 ----

	/** 照搬 source 的全部属性 */
	public void copyFrom(CellStyle2 source) {
		// Copies every field in FIELDS, chartStyle and backgroundSpec references included; owner,
		// link and range stay. A null source changes nothing.
		take(source, -1, null, COPY, false);
	}

	public void assign(Object source) {
		// Anything that is not a CellStyle2, null included, is ignored.
		if (source instanceof CellStyle2) {
			copyFrom((CellStyle2) source);
		}
	}

	/** 照搬 source 中边框以外的属性 */
	public void copyAttributes(CellStyle2 source) {
		take(source, BORDER, null, COPY, true);
	}

	/** 照搬 source 的边框 */
	public void copyBorders(CellStyle2 source) {
		take(source, BORDER, null, COPY, false);
	}

	/** source 中已设置的属性覆盖本格式 */
	public void merge(CellStyle2 source) {
		// Fields set in source win, and fields unset there keep this format's values. Example: a
		// bold format merged with a source that sets only fontSize 14 ends up bold at 14.
		take(source, -1, null, OVERLAY, false);
	}

	/** source 中已设置的边框以外的属性覆盖本格式 */
	public void apply(CellStyle2 source) {
		take(source, BORDER, null, OVERLAY, true);
	}

	/** source 中已设置的边框覆盖本格式 */
	public void applyBorders(CellStyle2 source) {
		take(source, BORDER, null, OVERLAY, false);
	}

	/** source 中已设置的填充覆盖本格式 */
	public void mergeFills(CellStyle2 source) {
		take(source, FILL, null, OVERLAY, false);
	}

	/** 照搬 source 的填充 */
	public void applyFillColor(CellStyle2 source) {
		take(source, FILL, null, COPY, false);
	}

	/** 本格式未设置的属性取自 source */
	public void mergeFrom(CellStyle2 source) {
		// The reverse of merge: this format wins wherever it already has a value.
		take(source, -1, null, FILL_IN, false);
	}

	/** 链接到基础格式：本格式未设置的属性取自它 */
	public void linkTo(CellStyle2 base) {
		linkedStyle = base;
		// The link flags are set before mergeFrom, so they already count as set and are not
		// overwritten from base. A null base clears the flags and copies nothing.
		isLinked = linked = base != null;
		mergeFrom(base);
	}

	/** 是否可以与链接的格式合并：两者都有内容 */
	public boolean allowsMerge() {
		return linkedStyle != null && isDefined();
	}

	// ---- 各条边 ----

	public void applyTopBorder(CellStyle2 source) {
		// Unlike copyTopBorder, a null source or a source with nothing set on the top leaves the
		// top as it is.
		takeSide(source, TOP);
	}

	public void applyBottomBorder(CellStyle2 source) {
		takeSide(source, BOTTOM);
	}

	public void applyLeftBorder(CellStyle2 source) {
		takeSide(source, LEFT);
	}

	public void applyRightBorder(CellStyle2 source) {
		takeSide(source, RIGHT);
	}

	public void applyTopFrom(CellStyle2 source) {
		takeSide(source, TOP);
	}

	public void applyBottomFrom(CellStyle2 source) {
		takeSide(source, BOTTOM);
	}

	public void applyLeftFrom(CellStyle2 source) {
		takeSide(source, LEFT);
	}

	public void applyRightFrom(CellStyle2 source) {
		takeSide(source, RIGHT);
	}

	public void applyDiagonalDownFrom(CellStyle2 source) {
		takeSide(source, DIAG_DOWN);
	}

	public void applyDiagonalUpFrom(CellStyle2 source) {
		takeSide(source, DIAG_UP);
	}

	/** 从 source 取已设置的各条外边与斜线 */
	public void applyAll(CellStyle2 source) {
		// Each side is judged on its own, so a source with only a bottom line replaces only the
		// bottom. Inner lines are not touched.
		applyTopFrom(source);
		applyBottomFrom(source);
		applyLeftFrom(source);
		applyRightFrom(source);
		applyDiagonalDownFrom(source);
		applyDiagonalUpFrom(source);
	}

	public void copyTopBorder(CellStyle2 source) {
		// Clearing first makes the top an exact copy of the source's. With a null source, take
		// returns and the top stays cleared.
		clearGroup(-1, TOP);
		take(source, -1, TOP, COPY, false);
	}

	public void copyBottomBorder(CellStyle2 source) {
		clearGroup(-1, BOTTOM);
		take(source, -1, BOTTOM, COPY, false);
	}

	public void copyLeftBorder(CellStyle2 source) {
		clearGroup(-1, LEFT);
		take(source, -1, LEFT, COPY, false);
	}

	public void copyRightBorder(CellStyle2 source) {
		clearGroup(-1, RIGHT);
		take(source, -1, RIGHT, COPY, false);
	}

	public void clearTopBorder() {
		clearGroup(-1, TOP);
	}

	public void clearBottomBorder() {
		clearGroup(-1, BOTTOM);
	}

	public void clearLeftBorder() {
		clearGroup(-1, LEFT);
	}

	public void clearRightBorder() {
		clearGroup(-1, RIGHT);
	}

	public void clearInnerHorizontal() {
		clearGroup(-1, INNER_H);
	}

	public void clearInnerVertical() {
		clearGroup(-1, INNER_V);
	}

	public void resetTop() {
		clearGroup(-1, TOP);
	}

	public void resetBottom() {
		clearGroup(-1, BOTTOM);
	}

	public void resetLeft() {
		clearGroup(-1, LEFT);
	}

	public void resetRight() {
		clearGroup(-1, RIGHT);
	}

	public void resetDiagonalDown() {
		clearGroup(-1, DIAG_DOWN);
	}

	public void resetDiagonalUp() {
		clearGroup(-1, DIAG_UP);
	}

	/** 清除各条外边与斜线 */
	public CellStyle2 resetAll() {
		// Inner horizontal and vertical lines are not reset. Returns this so calls can be chained.
		resetTop();
		resetBottom();
		resetLeft();
		resetRight();
		resetDiagonalDown();
		resetDiagonalUp();
		return this;
	}

	/** 清除全部边框 */
	public void clearBorders() {
		// The BORDER group is wider than the six side patterns; it also holds fields such as
		// borderMask, edgeFourStyle and lineMode.
		clearGroup(BORDER, null);
	}

	public boolean hasBorder() {
		return any(BORDER, null);
	}

	public boolean hasBorders(SpreadsheetView book) {
		// The book is not consulted.
		return hasBorder();
	}

	/** 只设置了边框 */
	public boolean isBorderOnly() {
		if (!hasBorder()) {
			return false;
		}
		// Any set field outside BORDER makes this false, including flags such as modified and
		// private fields. A format with nothing set is not border-only either.
		for (int i = 0; i < FIELDS.length; i++) {
			if (GROUP_OF[i] != BORDER && isSet(i, this)) {
				return false;
			}
		}
		return true;
	}

	public void setBordered(boolean on) {
		bordered = on;
	}

	public int getBorder() {
		return border;
	}

	// ---- 清除 ----

	/** 全部属性恢复为新建格式中的值 */
	public CellStyle2 reset() {
		// Owner, link and range are kept.
		clearGroup(-1, null);
		return this;
	}

	public void clear() {
		reset();
	}

	/** 清除字体属性 */
	public void clearFont() {
		clearGroup(FONT, null);
	}

	public void resetFontState() {
		clearFont();
		fontChanged = false;
	}

	/** 全部属性取 defaults 的值 */
	public void clearAttr0(CellStyle2 defaults) {
		// After reset nothing is set, so FILL_IN copies every field of defaults. A null defaults
		// leaves the blank format.
		reset();
		mergeFrom(defaults);
	}

	/** 与 defaults 相同的字体属性恢复为未设置 */
	public void clearAttr1(CellStyle2 defaults) {
		clearMatching(defaults, null, FONT);
	}

	/** 与 defaults 相同的边框属性恢复为未设置 */
	public void clearAttr2(CellStyle2 defaults) {
		clearMatching(defaults, null, BORDER);
	}

	/** 与 defaults 相同的文字属性恢复为未设置 */
	public void clearAttr3(CellStyle2 defaults) {
		// These name patterns must match whole names. clearAttr3 touches names such as angle,
		// hasStrA, backColor and sizeValue; clearAttr4 touches attrValue52 to attrColor57 and
		// their has flags.
		clearMatching(defaults, TEXT_ATTRS, -1);
	}

	/** 与 defaults 相同的段落属性恢复为未设置 */
	public void clearAttr4(CellStyle2 defaults) {
		clearMatching(defaults, PARAGRAPH_ATTRS, -1);
	}

	/** 与 defaults 相同的框架属性恢复为未设置 */
	public void clearAttr5(CellStyle2 defaults) {
		clearMatching(defaults, FRAME_ATTRS, -1);
	}

	/** 与 defaults 相同的标志属性恢复为未设置 */
	public void clearAttr6(CellStyle2 defaults) {
		clearMatching(defaults, FLAG_ATTRS, -1);
	}

	// ---- 查询 ----

	/** 是否设置了任一属性 */
	public boolean isDefined() {
		// Any field differing from BLANK counts, flags included, so a format whose only change is
		// modified or linked set true is defined.
		return any(-1, null);
	}

	public boolean hasStyleContent() {
		return isDefined();
	}

	public boolean hasStyleContentOrFlag() {
		return isDefined() || styleFlags != 0;
	}

	public boolean isEmptyStyle() {
		return !isDefined();
	}

	/** 与链接的格式相比是否有改动；没有链接时，是否设置了任一属性 */
	public boolean hasChanges() {
		// With a link, compares every field in FIELDS through equals, so a difference in any flag
		// also counts as a change.
		return linkedStyle == null ? isDefined() : !equals(linkedStyle);
	}

	public boolean hasAlignment() {
		return any(ALIGN, null);
	}

	public boolean hasFontAttributes() {
		return any(FONT, null);
	}

	public boolean hasFill() {
		return any(FILL, null);
	}

	/** 格式是否在工作簿中看得见：有填充或边框 */
	public boolean isVisibleIn(SpreadsheetView book) {
		// The book is not consulted; the format is visible when any fill or border field is set.
		return hasFill() || hasBorder();
	}

	/** 是否以填充突出显示 */
	public boolean isHighlighted(SpreadsheetView book) {
		return hasFill();
	}

	public boolean hasPattern() {
		return hasPattern || fillPattern != 0 || patternFill != 0 || patternType != 0;
	}

	public boolean hasFormat() {
		return any(NUMBER, null);
	}

	public boolean hasNumberFormat() {
		return hasNumberFormat || numberFormatSet || hasFormat();
	}

	public boolean isMerged() {
		return any(MERGE, null);
	}

	public boolean spansCells() {
		// spanRows 2 makes a format span cells even with no merge field set.
		return isMerged() || spanRows > 1 || spanColumns > 1;
	}

	/** 格式是否只作用于一个单元格 */
	public boolean isSingleCell() {
		return !spansCells();
	}

	public boolean isFontChanged() {
		return fontChanged || fontNameSet || hasFontName || fontSet;
	}

	public boolean isSizeChanged() {
		return fontSizeSet || hasFontSize || sizeSet;
	}

	/** 改变后是否要重新调整行高：字体、字号、换行、旋转或缩小字体有变 */
	public boolean needsRowFit() {
		// Any non-zero rotation counts, negative angles included.
		return isFontChanged() || isSizeChanged() || wrapText || wrapTextSet || rotation != 0 || shrinkToFit || needsFitFlag;
	}

	/** 行高是否随内容变化 */
	public boolean isHeightFlexible() {
		return !heightFixed;
	}

	public boolean needsRefresh() {
		return refresh || reloadRequired;
	}

	public boolean isShrink() {
		return shrinkToFit || shrink;
	}

	public boolean isShadow() {
		// Bit 1 of effects is shadow and bit 2 outline, as toEffectType packs them. effects 5
		// gives shadow true and outline false.
		return shadow || (effects & 1) != 0;
	}

	public boolean isOutline() {
		return outline || (effects & 2) != 0;
	}

	public boolean hasRowBands() {
		// Bit 0 of styleFlags marks row bands and bit 1 column bands.
		return (getFlags() & 1) != 0;
	}

	public boolean hasColumnBands() {
		return (getFlags() & 2) != 0;
	}

	// ---- 取值 ----

	public int getFlags() {
		return styleFlags;
	}

	public void setFlags(int flags) {
		styleFlags = flags;
	}

	public int getType() {
		return type;
	}

	public int getFormatId() {
		return formatId;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public String getFormatName() {
		return numberFormat != null ? numberFormat : formatCode;
	}

	public String getFormat() {
		// Never null: format, then formatCode, then the empty string.
		return format != null ? format : formatCode != null ? formatCode : "";
	}

	public String getPattern() {
		return pattern;
	}

	public String getStyleCode() {
		return styleName;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public Color getColor() {
		return color;
	}

	public int getBackgroundId() {
		return backgroundIndex;
	}

	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	public Object getRange() {
		return range;
	}

	// ---- 字体 ----

	public void setBold(boolean on) {
		bold = boldValue = on;
		boldSet = hasBold = fontStyleSet = true;
		// Font.BOLD is 1 and Font.ITALIC is 2. fontStyle 2 becomes 3 after setBold(true) and 2
		// again after setBold(false); the italic bit is untouched.
		fontStyle = on ? fontStyle | Font.BOLD : fontStyle & ~Font.BOLD;
	}

	public void setBoldSpecified(boolean on) {
		// Changes only the flags; bold itself keeps its value.
		boldSet = hasBold = on;
	}

	public void setItalic(boolean on) {
		italic = italicValue = on;
		italicSet = hasItalic = fontStyleSet = true;
		fontStyle = on ? fontStyle | Font.ITALIC : fontStyle & ~Font.ITALIC;
	}

	public void setFontStyle(boolean bold, boolean italic) {
		setBold(bold);
		setItalic(italic);
	}

	public void setFitFont(boolean on) {
		fitFont = on;
	}

	/** 字体的特效：shadow 1、outline 2、emboss 4、engrave 8 各占一位；参数为 1 表示开 */
	public int toEffectType(byte shadow, byte outline, byte emboss, byte engrave) {
		// Only the value 1 turns a bit on. shadow 1 and emboss 1 give 1 | 4 = 5, and a value of 2
		// counts as off.
		return (shadow == 1 ? 1 : 0) | (outline == 1 ? 2 : 0) | (emboss == 1 ? 4 : 0) | (engrave == 1 ? 8 : 0);
	}

	/** 删除线：1 单线，2 双线，0 无 */
	public int toStrikeType(byte strike, byte doubleStrike) {
		// Double wins: strike 1 with doubleStrike 1 gives 2.
		return doubleStrike == 1 ? 2 : strike == 1 ? 1 : 0;
	}

	/** 上下标：1 上标，2 下标，0 无 */
	public int toScriptType(byte superScript, byte subScript) {
		// Superscript wins when both are 1.
		return superScript == 1 ? 1 : subScript == 1 ? 2 : 0;
	}

	/** 大小写：2 全部大写，1 小型大写，0 无 */
	public int toCapsType(byte smallCaps, byte allCaps) {
		// All caps wins when both are 1.
		return allCaps == 1 ? 2 : smallCaps == 1 ? 1 : 0;
	}

	public void setEffectType(byte effect) {
		// The byte is widened with its sign, so (byte) 0x81 is stored as -127.
		this.effect = effects = effect;
		effectSet = hasEffects = true;
	}

	/** 由字体名、字号与字形生成字体 */
	public void syncFont() {
		// The style comes from the bold and italic booleans, not from fontStyle.
		int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		String name = fontName != null ? fontName : font != null ? font.getName() : Font.DIALOG;
		float size = fontSize > 0 ? fontSize : font != null ? font.getSize2D() : 12f;
		// Built at size 1 and then derived with the float size, so a size such as 10.5 is kept.
		// With no name and no font the name is Font.DIALOG; with size 0 and no font the size is
		// 12.
		font = new Font(name, style, 1).deriveFont(size);
	}

	public void updateFont() {
		syncFont();
		fontChanged = true;
	}

	/** 字体属性，作为字符样式交出 */
	public CharacterStyle getFont() {
		CharacterStyle style = new CharacterStyle();
		if (fontName != null) {
			style.setLatinFontName(fontName);
		}
		if (fontSize > 0) {
			style.setFontSize(fontSize);
		}
		style.setFontStyle((byte) ((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)));
		if (fontColor != null) {
			style.setForeground(fontColor);
		}
		// underlineType is always written, even 0.
		style.setUnderlineType(underlineType);
		return style;
	}

	/** 从字符样式取字体属性 */
	public void setFont(CharacterStyle style) {
		if (style == null) {
			return;
		}
		// Each attribute is taken only when the style reports it set, and the rest stay as they
		// are. fontSet becomes true and syncFont rebuilds font even when nothing was taken.
		if (style.getLatinFontName() != null) {
			fontName = latinFontName = style.getLatinFontName();
			fontNameSet = hasFontName = true;
		}
		if (style.getAsiaFontName() != null) {
			asianFontName = asiaFontName = style.getAsiaFontName();
			hasAsiaFont = true;
		}
		if (style.isFontSizeSet()) {
			fontSize = style.getFontSize();
			fontSizeSet = hasFontSize = true;
		}
		if (style.isFontStyleSet()) {
			fontStyle = style.getFontStyle();
			bold = (fontStyle & Font.BOLD) != 0;
			italic = (fontStyle & Font.ITALIC) != 0;
			fontStyleSet = hasFontStyle = true;
		}
		if (style.isForegroundSet()) {
			fontColor = style.getForeground();
			fontColorSet = hasFontColor = true;
		}
		if (style.isUnderlineTypeSet()) {
			underlineType = underline = style.getUnderlineType();
			underlineSet = hasUnderline = true;
		}
		if (style.isStrikeThroughSet()) {
			strike = style.getStrikeThrough();
			strikeSet = hasStrike = true;
		}
		fontSet = true;
		syncFont();
	}

	/** 文字度量用的填充样式：带上格式的字体特效 */
	public FillStyle getFillStyle(FillStyle into) {
		// Writes into the given object when one is passed, so callers can reuse it; only shadowed
		// and mode are written.
		FillStyle style = into != null ? into : new FillStyle();
		style.shadowed = isShadow();
		style.mode = (byte) script;
		return style;
	}

	// ---- 填充 ----

	/** 以纯色填充单元格 */
	public void setBackground(SpreadsheetView book, Color color) {
		fillColor = backgroundColor = backColor = color;
		// A null colour writes null into all three colour fields and clears all seven flags.
		hasFill = fillSet = fillColorSet = hasFillColor = hasBackground = backgroundSet = hasBackColor = color != null;
	}

	/** 字体颜色 */
	public void setColor(SpreadsheetView book, Color color) {
		fontColor = this.color = color;
		// The flags become true even for a null colour.
		fontColorSet = hasFontColor = colorSet = hasColor = true;
	}

	/** 取背景填充说明：纯色、图案或渐变 */
	public void setBackgroundSpec(BackgroundSpec spec) {
		backgroundSpec = spec;
		hasFill = fillSet = hasBackground = backgroundSet = spec != null;
		// The RGB colour wins. The palette index is used only when the spec has no RGB colour and
		// its colour is 0 or more: spec.setColorIndex(5) gives fillColorIndex and backgroundIndex
		// 5, without the colour-set flags.
		if (spec != null && spec.getRgbColor() != null) {
			fillColor = backgroundColor = backColor = spec.getRgbColor();
			fillColorSet = hasFillColor = hasBackColor = true;
		} else if (spec != null && spec.getColor() >= 0) {
			fillColorIndex = backgroundIndex = spec.getColor();
		}
		if (spec != null && spec.getFillIndex() >= 0) {
			fillIndex = spec.getFillIndex();
		}
	}

	public void setGradient(BackgroundSpec spec) {
		setBackgroundSpec(spec);
		// Runs after setBackgroundSpec, so a null spec clears gradientSet along with the fill
		// flags.
		gradientSet = spec != null;
	}

	// ---- 对齐 ----

	public void setHorizontalAlignment(int align) {
		horizontalAlignment = horizontalAlign = align;
		horizontalAlignmentSet = horizontalAlignSet = hasHorizontalAlign = true;
	}

	public void setIndentLevel(int level) {
		indentLevel = level;
		indentLevelSet = hasIndentLevel = true;
	}

	public void setAddIndent(boolean on) {
		addIndentSet = on;
	}

	public void setOrientation(int orientation) {
		this.orientation = rotation = orientation;
		orientationSet = rotationSet = hasRotation = true;
	}

	public void setVerticalText(boolean on) {
		verticalText = on;
		hasVerticalText = verticalTextSet = true;
	}

	public void setJustifyLastLine(boolean on) {
		justifyLastLine = justifyLast = on;
		hasJustifyLastLine = hasJustifyLast = true;
	}

	public void setWrapText(boolean on) {
		wrapText = wrap = on;
		wrapTextSet = hasWrapText = wrapSet = true;
	}

	public void setShrinkToFit(boolean on) {
		shrinkToFit = shrink = on;
		hasShrinkToFit = shrinkToFitSet = shrinkSet = true;
	}

	/**
	 * Takes the indent and level of the settings, and the alignment and number format attributes
	 * they care about (find and replace); each is set and marked set.
	 */
	public void applyAlignment(FormatSettings settings) {
		if (settings == null) {
			return;
		}
		// The indent is always taken and marked set. The level is always copied, but its flags
		// follow isLevelChanged.
		indent = settings.getIndent();
		indentSet = hasIndent = true;
		indentLevel = level = settings.getLevel();
		hasIndentLevel = indentLevelSet = levelSet = settings.isLevelChanged();
		// A -1 category or alignment and STATE_ANY mean leave as is. For the tri-state items, 2
		// turns the property on and any other value turns it off.
		if (settings.getNumberCategory() != -1) {
			numberFormatSet = true;
			numberCategory = settings.getNumberCategory();
			numberPattern = settings.getNumberPattern();
			numberIndex = settings.getFormatIndex();
		}
		if (settings.getHorizontalAlign() != -1) {
			horizontalSet = true;
			horizontalAlign = settings.getHorizontalAlign();
		}
		if (settings.getVerticalAlign() != -1) {
			verticalSet = true;
			verticalAlign = settings.getVerticalAlign();
		}
		if (settings.getShrinkState() != FormatSettings.STATE_ANY) {
			shrinkSet = true;
			shrinkToFit = settings.getShrinkState() == 2;
		}
		if (settings.getWrapState() != FormatSettings.STATE_ANY) {
			wrapSet = true;
			wrapText = settings.getWrapState() == 2;
		}
		if (settings.getDistributedState() != FormatSettings.STATE_ANY) {
			distributedSet = true;
			distributed = settings.getDistributedState() == 2;
		}
		// Only a text direction of 0 acts, turning vertical text on; other values leave it.
		if (settings.getTextDirection() == 0) {
			verticalTextSet = true;
			verticalText = true;
		}
		if (settings.getRotation() != FormatSettings.ROTATION_ANY) {
			rotationSet = true;
			rotation = settings.getRotation();
		}
		if (settings.getMergeState() != FormatSettings.STATE_ANY) {
			mergeSet = true;
			merged = settings.getMergeState() == 2;
		}
	}

	/** 取段落格式：缩进、级别与可见性 */
	public void applyFormatSettings(FormatSettings settings) {
		applyAlignment(settings);
		if (settings != null) {
			// hidden is the opposite of visible and is always marked set.
			hidden = !settings.isVisible();
			hiddenSet = hasHidden = true;
		}
	}

	// ---- 数字格式 ----

	public void setFormatCode(String code) {
		formatCode = numberFormatCode = code;
		hasFormatCode = hasNumberFormat = numberFormatSet = true;
	}

	public void setNumberFormat(String code) {
		numberFormat = code;
		// numberFormat, formatCode and numberFormatCode all end up holding the code.
		setFormatCode(code);
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		hasPattern = true;
	}

	public void setFormatPattern(String pattern) {
		formatPattern = pattern;
		hasFormat = formatSet = true;
	}

	public void setFormatCategory(int category) {
		formatCategory = category;
		categorySet = true;
	}

	public void setBaseFormat(int formatType) {
		this.formatType = formatType;
		hasFormat = true;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	// ---- 边框（图表样式） ----

	/** 从图表边框样式取各条边 */
	public void applyChartStyle(ChartStyle style) {
		chartStyle = style;
		// The style is kept even when null; getChartStyle then falls back to building one.
		if (style == null) {
			return;
		}
		// Each side's booleans become true. A null colour or negative width from the style keeps
		// the current value.
		setSide(TOP, style.getTopType(), style.getTopColor(), style.getTopWidth());
		setSide(BOTTOM, style.getBottomType(), style.getBottomColor(), style.getBottomWidth());
		setSide(LEFT, style.getLeftType(), style.getLeftColor(), style.getLeftWidth());
		setSide(RIGHT, style.getRightType(), style.getRightColor(), style.getRightWidth());
		setSide(DIAG_DOWN, style.getFirstDiagonalType(), style.getFirstDiagonalColor(), style.getFirstDiagonalWidth());
		setSide(DIAG_UP, style.getSecondDiagonalType(), style.getSecondDiagonalColor(), style.getSecondDiagonalWidth());
	}

	public ChartStyle getChartStyle() {
		// Without a stored chart style, a new one is built from the current fields on each call,
		// so edits to it do not reach this format.
		return chartStyle != null ? chartStyle : toBorderStyle();
	}

	/** 各条外边作为图表边框样式交出 */
	public ChartStyle toBorderStyle() {
		ChartStyle style = new ChartStyle();
		// Of the many aliases, only topStyle, topColor, topWidth and their bottom, left and right
		// counterparts are read; diagonals and inner lines are left out.
		style.setTopType(topStyle);
		style.setTopColor(topColor);
		style.setTopWidth(topWidth);
		style.setBottomType(bottomStyle);
		style.setBottomColor(bottomColor);
		style.setBottomWidth(bottomWidth);
		style.setLeftType(leftStyle);
		style.setLeftColor(leftColor);
		style.setLeftWidth(leftWidth);
		style.setRightType(rightStyle);
		style.setRightColor(rightColor);
		style.setRightWidth(rightWidth);
		return style;
	}

	// ---- 状态 ----

	public void setModified(boolean on) {
		modified = on;
	}

	public void setVisible(boolean on) {
		visible = on;
	}

	public void setAutoAdvance(boolean on) {
		autoAdvance = on;
	}

	public void setDefaults(boolean on) {
		defaults = on;
	}

	public void setMergeType(int type) {
		// Type 0 clears merged but still marks the merge as set.
		mergeType = mergeKind = type;
		mergeSet = hasMerge = true;
		merged = isMerged = type != 0;
	}

	/** 记下改动的属性组（位） */
	public void markChanged(byte flags) {
		// The byte is widened with its sign: flags 0x05 adds bits 0 and 2 and keeps the existing
		// ones, while (byte) 0x80 adds every bit from 7 up.
		changeFlags |= flags;
		attrsChanged = true;
	}

	/** 由各项的值补齐“已设置”标志 */
	public void normalize() {
		// |= keeps a flag that is already true; only false flags can change.
		hasStrA |= strA != null;
		hasStrB |= strB != null;
		hasStrC |= strC != null;
		hasStrD |= strD != null;
		hasColorValue |= colorValue != null;
		hasBackColor |= backColor != null;
	}

	/** 改动已写出：清除改动标志 */
	public void flush() {
		changeFlags = 0;
		attrsChanged = dirty = dirtyFlag = modified = false;
	}

	/** 把改动交给链接的格式 */
	public void apply() {
		if (linkedStyle != null) {
			// merge copies every set field, so this format's change flags, such as modified and
			// attrsChanged, reach the linked format before flush clears them here. Without a link
			// only flush runs.
			linkedStyle.merge(this);
		}
		flush();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// getClass is compared, not instanceof, so an instance of a subclass is never equal to a
		// CellStyle2.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CellStyle2 other = (CellStyle2) obj;
		for (Field f : FIELDS) {
			// Owner, link and range are ignored; chartStyle and backgroundSpec are compared with
			// their own equals.
			if (!Objects.equals(get(f, this), get(f, other))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		Object[] values = new Object[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = get(FIELDS[i], this);
		}
		// Hashes the same fields that equals compares.
		return Arrays.hashCode(values);
	}

	@Override
	public Object clone() {
		try {
			// Shallow: fonts, colours, chartStyle, backgroundSpec, owner, linkedStyle and range
			// are shared with the copy.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
