package app.style2;

import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;

import app.border.ParaBorders;
import app.core.layout.LayoutScale;
import app.core.layout.ParagraphLayout;
import app.core.numbering.level.ListLevel;
import app.attrs.CellFormat;
import app.attrs.FormatOptions;
import app.attrs.StyleUtil;
import app.doc.tree.node.PositionedElement;
import app.doc.tree.node.TextElement;
import app.list.format.ListNumbering;
import app.office.para.GridScale;
import app.text.LineSpacing;

public class AttrStyleManager extends CellFormat {

    /**
     * Fills the layout from the element's resolved attributes. Each options flag picks the source
     * for its field: when set, the value comes from the attributes; when clear, it comes from the
     * default for this kind. Values are converted to pixels through DlgUtility.POINT_TO_PIXEL.
     */
    @Override
    public void applyParagraphFormat(FormatOptions options, TextElement element, ParagraphLayout layout) {
        // Resetting and zeroing counts comes before the null check. An element without attributes
        // therefore still leaves a reset layout and cleared counts, never values from an earlier
        // paragraph.
        layout.reset();
        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }
        short[] attrs = element.getAttributes(model);
        if (attrs == null) {
            return;
        }
        short[] baseAttrs = element.getBaseAttributes();
        long offset;
        if (element instanceof PositionedElement) {
            offset = ((PositionedElement) element).getOffset(model);
        } else {
            offset = 0L;
        }
        int alignment;
        if (options.hasAlignment) {
            alignment = resolveValue(attrs, -329, baseAttrs);
        } else {
            alignment = AttrDefaults.getDocumentDefault(-329, kind, model);
        }
        layout.alignment = (byte) alignment;
        layout.direction = getDirection(attrs);
        int verticalAlignment;
        if (options.hasVerticalAlignment) {
            verticalAlignment = resolveValue(attrs, -328, baseAttrs);
        } else {
            verticalAlignment = AttrDefaults.getDefault(-328, kind);
        }
        layout.verticalAlignment = (byte) verticalAlignment;
        int leftIndent;
        if (options.hasLeftIndent) {
            // The stored indent is halved and then read as hundredths of a point. For example, a
            // stored 2880 becomes 1440, which is 14.4 points before the pixel conversion.
            leftIndent = resolveValue(attrs, -326, baseAttrs) >> 1;
        } else {
            leftIndent = AttrDefaults.getDefault(-326, kind) >> 1;
        }
        if (isLeftIndentScaled(attrs)) {
            // The scale is applied to the halved integer value before the division by 100, so the
            // fractional part of the scaled result is truncated.
            leftIndent = (int) (leftIndent * LayoutScale.getScale(model, offset));
        }
        layout.leftIndent = leftIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        int largeAutoSpacing = usesSmallAutoSpacing((TextElement) model) ? 0 : 1;
        int spaceBefore;
        if (options.hasSpaceBefore) {
            layout.autoSpaceBefore = isAutoSpaceBefore(attrs);
            // Below compatibility version 15, auto spacing replaces the explicit value only when
            // that value is nonzero. From 15 on, auto spacing always replaces it.
            if (getCompatibilityVersion((TextElement) model) < 15.0F) {
                spaceBefore = resolveValue(attrs, -324, baseAttrs) >> 1;
                if (spaceBefore < 0) {
                    spaceBefore = 0;
                }
                if (layout.autoSpaceBefore && spaceBefore != 0) {
                    // Auto spacing is 1400 or 500 hundredths, which is 14 or 5 points, depending
                    // on usesSmallAutoSpacing for the model.
                    spaceBefore = largeAutoSpacing != 0 ? 1400 : 500;
                }
            } else if (layout.autoSpaceBefore) {
                spaceBefore = largeAutoSpacing != 0 ? 1400 : 500;
            } else {
                spaceBefore = resolveValue(attrs, -324, baseAttrs) >> 1;
                if (spaceBefore < 0) {
                    spaceBefore = 0;
                }
            }
        } else {
            spaceBefore = AttrDefaults.getDefault(-324, kind) >> 1;
        }
        // Auto spacing is a fixed amount, so the line grid scale never applies to it. The same
        // holds for the space after at line 105.
        if (!layout.autoSpaceBefore && isSpaceBeforeScaled(attrs)) {
            spaceBefore = (int) (spaceBefore * GridScale.getLineScale(model, offset));
        }
        layout.spaceBefore = spaceBefore / 100.0F * DlgUtility.POINT_TO_PIXEL;
        int spaceAfter;
        if (options.hasSpaceAfter) {
            layout.autoSpaceAfter = isAutoSpaceAfter(attrs);
            if (layout.autoSpaceAfter) {
                spaceAfter = largeAutoSpacing != 0 ? 1400 : 500;
            } else {
                spaceAfter = resolveValue(attrs, -323, baseAttrs) >> 1;
                // Negative stored spacing is clamped to zero. Auto spacing skips this clamp
                // because its amounts are already positive.
                if (spaceAfter < 0) {
                    spaceAfter = 0;
                }
            }
        } else {
            spaceAfter = AttrDefaults.getDefault(-323, kind) >> 1;
        }
        if (!layout.autoSpaceAfter && isSpaceAfterScaled(attrs)) {
            spaceAfter = (int) (spaceAfter * GridScale.getLineScale(model, offset));
        }
        layout.spaceAfter = spaceAfter / 100.0F * DlgUtility.POINT_TO_PIXEL;
        int lineSpacingRule;
        if (options.hasLineSpacingRule) {
            lineSpacingRule = resolveValue(attrs, -322, baseAttrs);
        } else {
            lineSpacingRule = AttrDefaults.getDefault(-322, kind);
        }
        layout.lineSpacingRule = (byte) lineSpacingRule;
        int lineSpacing;
        if (options.hasLineSpacing) {
            lineSpacing = resolveValue(attrs, -321, baseAttrs);
        } else {
            lineSpacing = AttrDefaults.getDefault(-321, kind);
        }
        int spacingValue = LineSpacing.compute(model, element, layout, lineSpacing);
        // rule 5 holds a multiple, not a point size
        if (layout.lineSpacingRule == 5) {
            layout.lineSpacing = spacingValue / 100.0F;
        } else {
            layout.lineSpacing = spacingValue / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        // Bit 2 of this value gives keep-lines and bit 4 gives keep-next. When an option is clear,
        // the same bits are read from the kind's default instead.
        int keepFlags = resolveValue(attrs, -320, baseAttrs);
        if (options.hasKeepLines) {
            layout.keepLines = (keepFlags & 2) == 2;
        } else {
            layout.keepLines = (AttrDefaults.getDefault(-320, kind) & 2) == 2;
        }
        if (options.hasKeepNext) {
            layout.keepNext = (keepFlags & 4) == 4;
        } else {
            layout.keepNext = (AttrDefaults.getDefault(-320, kind) & 4) == 4;
        }
        // This forced value comes last so that it wins over both the attribute and the default.
        if (options.forceKeepNext) {
            layout.keepNext = true;
        }
        resolveValue(attrs, -319, baseAttrs);
        if (options.hasLineNumbersSuppressed) {
            layout.lineNumbersSuppressed = isLineNumbersSuppressed(attrs);
        } else {
            // The default for -319 packs several flags into one value: 1 page break before, 2
            // widow control, 4 no hyphenation, 8 no line numbers, 0x10 contextual spacing, 0x20
            // snap to grid.
            layout.lineNumbersSuppressed = (AttrDefaults.getDefault(-319, kind) & 8) == 8;
        }
        if (options.hasSnapToGrid) {
            layout.snapToGrid = isSnapToGrid(attrs);
        } else {
            layout.snapToGrid = (AttrDefaults.getDefault(-319, kind) & 0x20) == 32;
        }
        if (options.hasWidowControl) {
            layout.widowControl = isWidowControl(attrs);
        } else {
            layout.widowControl = (AttrDefaults.getDefault(-319, kind) & 2) == 2;
        }
        if (options.hasHyphenationSuppressed) {
            layout.hyphenationSuppressed = isHyphenationSuppressed(attrs);
        } else {
            layout.hyphenationSuppressed = (AttrDefaults.getDefault(-319, kind) & 4) == 4;
        }
        if (options.hasContextualSpacing) {
            layout.contextualSpacing = isContextualSpacing(attrs);
        } else {
            layout.contextualSpacing = (AttrDefaults.getDefault(-319, kind) & 0x10) == 16;
        }
        if (options.hasPageBreakBefore) {
            layout.pageBreakBefore = isPageBreakBefore(attrs);
        } else {
            layout.pageBreakBefore = (AttrDefaults.getDefault(-319, kind) & 1) == 1;
        }
        int fontAlignment;
        if (options.hasFontAlignment) {
            fontAlignment = resolveValue(attrs, -317, baseAttrs);
        } else {
            fontAlignment = AttrDefaults.getDefault(-317, kind);
        }
        layout.fontAlignment = (byte) fontAlignment;
        // a list level adds its own tab stop unless a tab already lies within one point of it
        Float listTab = null;
        int listId = getListId(attrs);
        byte level = getListLevel(attrs);
        // Only levels 0 through 8 are looked up. Any other level, or a negative list id, adds no
        // list tab.
        if (listId >= 0 && level < 9 && level >= 0) {
            ListLevel listLevel = ListNumbering.getLevel(model, listId, level);
            // A list tab applies only when the level's suffix type is 0 and the level does not
            // ignore tabs.
            if (listLevel != null && listLevel.getSuffixType() == 0 && !listLevel.isTabIgnored()) {
                float[] tabPositions = getTabPositions(attrs);
                float position = listLevel.getTabPosition();
                listTab = new Float(position);
                if (tabPositions != null) {
                    for (int index = 0; index < tabPositions.length; index++) {
                        if (Math.abs(position - tabPositions[index]) < 1.0F) {
                            listTab = null;
                            break;
                        }
                    }
                }
            }
        }
        int hasListTab = listTab != null ? 1 : 0;
        float listTabPosition = hasListTab != 0 ? listTab.floatValue() : -1.0F;
        int tabsIndex;
        if (options.hasTabs) {
            tabsIndex = resolveValue(attrs, 145, baseAttrs);
        } else {
            tabsIndex = AttrDefaults.getDefault(145, kind);
        }
        short[] tabs = null;
        // A negative index means no tab table. The layout then holds only the list tab, if there
        // is one.
        if (tabsIndex >= 0) {
            tabs = (short[]) getObject(536870969, tabsIndex);
        }
        if (tabs != null) {
            // The list tab is merged into the stored tabs by position. It goes before the first
            // stored tab lying to its right, or last if none does. Once it is placed, shift
            // becomes -1 so that later slots read the stored tab one index back. For example,
            // stored tabs at 36 and 72 with a list tab at 50 give 36, 50, 72. The list tab always
            // has type 6 and leader 0.
            int tabCount = StyleUtil.getTabCount(tabs) + (hasListTab != 0 ? 1 : 0);
            float[] positions = new float[tabCount];
            int[] types = new int[tabCount];
            int[] leaders = new int[tabCount];
            int shift = 0;
            for (int index = 0; index < tabCount; index++) {
                if (hasListTab != 0 && shift == 0 && index == tabCount - 1) {
                    positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                    types[index] = 6;
                    leaders[index] = 0;
                    shift = -1;
                } else {
                    float position = StyleUtil.getTabPosition(tabs, index + shift);
                    if (hasListTab != 0 && shift == 0 && listTabPosition < position) {
                        positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                        types[index] = 6;
                        leaders[index] = 0;
                        shift = -1;
                    } else {
                        positions[index] = position * DlgUtility.POINT_TO_PIXEL;
                        types[index] = AttrDefaults.getTabType(tabs, index + shift);
                        leaders[index] = AttrDefaults.getTabLeader(tabs, index + shift);
                    }
                }
            }
            layout.tabCount = tabCount;
            layout.tabPositions = positions;
            layout.tabTypes = types;
            layout.tabLeaders = leaders;
        } else {
            // Without a tab table, the arrays either hold the single list tab or are null,
            // matching tabCount of 1 or 0.
            layout.tabCount = hasListTab != 0 ? 1 : 0;
            if (layout.tabCount > 0) {
                layout.tabPositions = new float[]{listTabPosition * DlgUtility.POINT_TO_PIXEL};
                layout.tabTypes = new int[]{6};
                layout.tabLeaders = new int[1];
            } else {
                layout.tabPositions = null;
                layout.tabTypes = null;
                layout.tabLeaders = null;
            }
        }
        if (options.hasOutlineLevel) {
            layout.outlineLevel = (byte) getOutlineLevel(attrs);
        } else {
            AttrDefaults.getDocumentDefault(-8, kind, model);
        }
        if (options.hasRightIndent) {
            layout.rightIndent = getRightIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
        } else {
            // The default right indent is read as hundredths of a point. The attribute path at 261
            // is used directly as points.
            layout.rightIndent = AttrDefaults.getDefault(-327, kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        // Here the scale multiplies the value after it has been converted to pixels, unlike the
        // left indent.
        if (isRightIndentScaled(attrs)) {
            layout.rightIndent *= LayoutScale.getScale(model, offset);
        }
        if (options.hasFirstLineType) {
            layout.firstLineType = (byte) getFirstLineType(attrs);
        } else {
            layout.firstLineType = (byte) 0;
        }
        if (options.hasFirstLineIndent) {
            if (isFirstLineIndentScaled(attrs)) {
                // The indent is taken to twentieths of a point, rounded to the nearest whole
                // twentieth under the condition shown, then divided back by 20. For example, 7.23
                // points times 20 gives 144.6, which rounds to 145 and becomes 7.25 points.
                layout.firstLineIndent = getFirstLineIndent(attrs) * GridScale.getCharScale(model, offset) * 20.0F;
                if (layout.firstLineIndent != 0.0F && layout.firstLineIndent % (int) layout.firstLineIndent > 0.6F) {
                    layout.firstLineIndent = (int) (layout.firstLineIndent + 0.5F);
                }
                layout.firstLineIndent = layout.firstLineIndent / 20.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                layout.firstLineIndent = getFirstLineIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
            }
        } else {
            int firstLineIndent = 0;
            // Only kind 8 falls back to an indent read from the attributes. Every other kind gets
            // 0 when the option is clear.
            if (kind == 8) {
                firstLineIndent = getFirstLineIndentValue(attrs);
                if (isFirstLineIndentScaled(attrs)) {
                    firstLineIndent = (int) (firstLineIndent * GridScale.getCharScale(model, offset));
                }
            }
            layout.firstLineIndent = firstLineIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        // Borders are replaced only when the option is set and at least one side is present.
        // Otherwise the layout keeps whatever borders object it already holds. An existing object
        // is reused rather than reallocated.
        if (options.hasBorders && (getTopBorder(attrs) != null || getLeftBorder(attrs) != null || getBottomBorder(attrs) != null || getRightBorder(attrs) != null || getBetweenBorder(attrs) != null)) {
            if (layout.borders == null) {
                layout.borders = new ParaBorders();
            }
            layout.borders.top = getTopBorder(attrs);
            layout.borders.left = getLeftBorder(attrs);
            layout.borders.bottom = getBottomBorder(attrs);
            layout.borders.right = getRightBorder(attrs);
            layout.borders.between = getBetweenBorder(attrs);
            if (layout.borders.top != null) {
                layout.borders.topStyle = getBorderStyle(layout.borders.top);
                layout.borders.topColor = getBorderColor(layout.borders.top);
                // A border without its own colour is drawn in UIConstants.WINDOW_FONTCOLOR.
                if (layout.borders.topColor == null) {
                    layout.borders.topColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.topWidth = getBorderWidth(layout.borders.top) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.left != null) {
                layout.borders.leftStyle = getBorderStyle(layout.borders.left);
                layout.borders.leftColor = getBorderColor(layout.borders.left);
                if (layout.borders.leftColor == null) {
                    layout.borders.leftColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.leftWidth = getBorderWidth(layout.borders.left) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.bottom != null) {
                layout.borders.bottomStyle = getBorderStyle(layout.borders.bottom);
                layout.borders.bottomColor = getBorderColor(layout.borders.bottom);
                if (layout.borders.bottomColor == null) {
                    layout.borders.bottomColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.bottomWidth = getBorderWidth(layout.borders.bottom) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.right != null) {
                layout.borders.rightStyle = getBorderStyle(layout.borders.right);
                layout.borders.rightColor = getBorderColor(layout.borders.right);
                if (layout.borders.rightColor == null) {
                    layout.borders.rightColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.rightWidth = getBorderWidth(layout.borders.right) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.between != null) {
                layout.borders.betweenStyle = getBorderStyle(layout.borders.between);
                layout.borders.betweenColor = getBorderColor(layout.borders.between);
                if (layout.borders.betweenColor == null) {
                    layout.borders.betweenColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.betweenWidth = getBorderWidth(layout.borders.between) * DlgUtility.POINT_TO_PIXEL;
            }
            short[] spacing = getBorderSpacing(attrs);
            // Spacing fields are written only when spacing data exists, so without it they keep
            // their previous values.
            if (spacing != null) {
                layout.borders.topSpacing = getTopSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.leftSpacing = getLeftSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.bottomSpacing = getBottomSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.rightSpacing = getRightSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.betweenSpacing = getBetweenSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.spacingOption = getSpacingOption(spacing);
            }
        }
        // Shaded is cleared on every call and becomes true only when the pattern and colours are
        // judged visible.
        layout.shaded = false;
        if (options.hasShading) {
            layout.shading = getShading(attrs);
        } else {
            layout.shading = null;
        }
        if (layout.shading != null) {
            layout.shadingPattern = getShadingPattern(layout.shading);
            layout.shadingForeground = getShadingForeground(layout.shading);
            layout.shadingBackground = getShadingBackground(layout.shading);
            layout.shaded = isShadingVisible(layout.shadingPattern, layout.shadingForeground, layout.shadingBackground);
        }
        if (options.hasMirrorIndents) {
            layout.mirrorIndents = isMirrorIndents(attrs);
        } else {
            layout.mirrorIndents = (AttrDefaults.getDefault(-318, kind) & 2) == 2;
        }
        if (options.hasKinsoku) {
            layout.kinsoku = isKinsoku(attrs);
        } else {
            layout.kinsoku = (AttrDefaults.getDefault(-318, kind) & 8) == 8;
        }
        if (options.hasAdjustRightIndent) {
            layout.adjustRightIndent = isAdjustRightIndent(attrs);
        } else {
            layout.adjustRightIndent = (AttrDefaults.getDefault(-318, kind) & 4) == 4;
        }
        if (options.hasWordWrap) {
            layout.wordWrap = isWordWrap(attrs);
        } else {
            layout.wordWrap = (AttrDefaults.getDefault(-318, kind) & 0x20) == 32;
        }
        if (options.hasOverflowPunctuation) {
            layout.overflowPunctuation = isOverflowPunctuation(attrs);
        } else {
            layout.overflowPunctuation = (AttrDefaults.getDefault(-318, kind) & 0x10) == 16;
        }
        if (options.hasElriNor) {
            layout.elriNor = getElriNor(attrs);
        }
        layout.styleId = getStyleId(attrs);
        // This is false when there is no model or view, and otherwise true for every view mode
        // except 1.
        layout.alternateView = model != null && model.getView() != null && model.getView().getMode() != 1;
    }

    /**
     * This is the indent and tab subset of applyParagraphFormat. It reads the formatOptions field
     * instead of a parameter, and its steps must stay in step with the matching ones above.
     */
    @Override
    public void applyIndentsAndTabs(TextElement element, ParagraphLayout layout) {
        layout.reset();
        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }
        short[] attrs = element.getAttributes(model);
        // As above, the reset happens before this return, so an element without attributes leaves
        // a cleared layout.
        if (attrs == null) {
            return;
        }
        short[] baseAttrs = element.getBaseAttributes();
        long offset;
        if (element instanceof PositionedElement) {
            offset = ((PositionedElement) element).getOffset(model);
        } else {
            offset = 0L;
        }
        int leftIndent;
        if (formatOptions.hasLeftIndent) {
            leftIndent = resolveValue(attrs, -326, baseAttrs) >> 1;
        } else {
            leftIndent = AttrDefaults.getDefault(-326, kind) >> 1;
        }
        if (isLeftIndentScaled(attrs)) {
            leftIndent = (int) (leftIndent * LayoutScale.getScale(model, offset));
        }
        layout.leftIndent = leftIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        Float listTab = null;
        int listId = getListId(attrs);
        byte level = getListLevel(attrs);
        if (listId >= 0 && level < 9 && level >= 0) {
            ListLevel listLevel = ListNumbering.getLevel(model, listId, level);
            if (listLevel != null && listLevel.getSuffixType() == 0 && !listLevel.isTabIgnored()) {
                float[] tabPositions = getTabPositions(attrs);
                float position = listLevel.getTabPosition();
                listTab = new Float(position);
                if (tabPositions != null) {
                    for (int index = 0; index < tabPositions.length; index++) {
                        if (Math.abs(position - tabPositions[index]) < 1.0F) {
                            listTab = null;
                            break;
                        }
                    }
                }
            }
        }
        int hasListTab = listTab != null ? 1 : 0;
        float listTabPosition = hasListTab != 0 ? listTab.floatValue() : -1.0F;
        int tabsIndex;
        if (formatOptions.hasTabs) {
            tabsIndex = resolveValue(attrs, 145, baseAttrs);
        } else {
            tabsIndex = AttrDefaults.getDefault(145, kind);
        }
        short[] tabs = null;
        if (tabsIndex >= 0) {
            tabs = (short[]) getObject(536870969, tabsIndex);
        }
        if (tabs != null) {
            int tabCount = StyleUtil.getTabCount(tabs) + (hasListTab != 0 ? 1 : 0);
            float[] positions = new float[tabCount];
            int[] types = new int[tabCount];
            int[] leaders = new int[tabCount];
            int shift = 0;
            for (int index = 0; index < tabCount; index++) {
                if (hasListTab != 0 && shift == 0 && index == tabCount - 1) {
                    positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                    types[index] = 6;
                    leaders[index] = 0;
                    shift = -1;
                } else {
                    float position = StyleUtil.getTabPosition(tabs, index + shift);
                    if (hasListTab != 0 && shift == 0 && listTabPosition < position) {
                        positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                        types[index] = 6;
                        leaders[index] = 0;
                        shift = -1;
                    } else {
                        positions[index] = position * DlgUtility.POINT_TO_PIXEL;
                        types[index] = AttrDefaults.getTabType(tabs, index + shift);
                        leaders[index] = AttrDefaults.getTabLeader(tabs, index + shift);
                    }
                }
            }
            layout.tabCount = tabCount;
            layout.tabPositions = positions;
            layout.tabTypes = types;
            layout.tabLeaders = leaders;
        } else {
            layout.tabCount = hasListTab != 0 ? 1 : 0;
            if (layout.tabCount > 0) {
                layout.tabPositions = new float[]{listTabPosition * DlgUtility.POINT_TO_PIXEL};
                layout.tabTypes = new int[]{6};
                layout.tabLeaders = new int[1];
            } else {
                layout.tabPositions = null;
                layout.tabTypes = null;
                layout.tabLeaders = null;
            }
        }
        if (formatOptions.hasRightIndent) {
            layout.rightIndent = getRightIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
        } else {
            layout.rightIndent = AttrDefaults.getDefault(-327, kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        if (isRightIndentScaled(attrs)) {
            layout.rightIndent *= LayoutScale.getScale(model, offset);
        }
        if (formatOptions.hasFirstLineType) {
            layout.firstLineType = (byte) getFirstLineType(attrs);
        } else {
            layout.firstLineType = (byte) 0;
        }
        if (formatOptions.hasFirstLineIndent) {
            if (isFirstLineIndentScaled(attrs)) {
                layout.firstLineIndent = getFirstLineIndent(attrs) * GridScale.getCharScale(model, offset) * 20.0F;
                if (layout.firstLineIndent != 0.0F && layout.firstLineIndent % (int) layout.firstLineIndent > 0.6F) {
                    layout.firstLineIndent = (int) (layout.firstLineIndent + 0.5F);
                }
                layout.firstLineIndent = layout.firstLineIndent / 20.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                layout.firstLineIndent = getFirstLineIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
            }
        } else {
            int firstLineIndent = 0;
            if (kind == 8) {
                firstLineIndent = getFirstLineIndentValue(attrs);
                if (isFirstLineIndentScaled(attrs)) {
                    firstLineIndent = (int) (firstLineIndent * GridScale.getCharScale(model, offset));
                }
            }
            layout.firstLineIndent = firstLineIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
    }

    /**
     * Builds the element's effective attributes from its style chain. The last style in the chain
     * is the base, each earlier style is merged over it, and the element's own attributes are
     * merged last so they win. Attributes must not be null. With no chain, a fresh copy of the
     * attributes is returned.
     */
    @Override
    public short[] collectAttributes(TextElement element) {
        short[] attrs = element.getAttributes(model);
        int[] styleChain = getStyleChain(attrs, null);
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        short[] merged = getStyleAttributes(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.merge(merged, getStyleAttributes(styleChain[index]));
        }
        short[] result = AttrDefaults.merge(merged, attrs);
        // A result shorter than one three-short entry is returned unchanged.
        if (result != null && result.length >= 3) {
            // drop the -307 and -12 entries, each three shorts long
            for (int index = 0; index < result.length; index += 3) {
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    // Setting the index to -3 restarts the scan from 0 after each removal. This
                    // way every -307 and -12 entry is dropped, including repeats, and no entry is
                    // skipped by the shortened array.
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Same as collectAttributes, but the chain is taken from the other element's attributes with
     * this element's chain passed in, and merging uses mergeAgainst.
     */
    @Override
    public short[] collectAttributesAgainst(TextElement element, TextElement other) {
        short[] attrs = element.getAttributes(model);
        int[] styleChain = getStyleChain(other.getAttributes(model), getStyleChain(attrs, null));
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        short[] merged = getStyleAttributes(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.mergeAgainst(merged, getStyleAttributes(styleChain[index]));
        }
        short[] result = AttrDefaults.mergeAgainst(merged, attrs);
        if (result != null && result.length >= 3) {
            for (int index = 0; index < result.length; index += 3) {
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    // Restarting from 0 here also removes every matching entry, including repeats.
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Same as collectAttributes, but merging uses mergeOverride at each step, including for the
     * element's own attributes.
     */
    @Override
    public short[] collectOverrideAttributes(TextElement element) {
        short[] attrs = element.getAttributes(model);
        int[] styleChain = getStyleChain(attrs, null);
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        short[] merged = getStyleAttributes(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.mergeOverride(merged, getStyleAttributes(styleChain[index]));
        }
        short[] result = AttrDefaults.mergeOverride(merged, attrs);
        if (result != null && result.length >= 3) {
            for (int index = 0; index < result.length; index += 3) {
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    // Restarting from 0 here also removes every matching entry, including repeats.
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }
}
