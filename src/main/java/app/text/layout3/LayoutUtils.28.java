package app.text.layout3;

import app.attrs.CellFormat;
import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.PooledFrameBorder;
import app.format2.PictureObject;
import app.geom.render.CellRef;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.LayoutContainer;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public final class LayoutUtils {

    public static final char[] tatweelChars = {1600};

    public static boolean isPunctuationChar(char c) {

        switch(c) {
            case '，': //0xFF0C
            case '。': //0x3002
            case '：': //0xFF1A
            case '；': //0xFF1B
            case '！': //0xFF01
            case '？': //0xFF1F
            case '\u201c': //0x201c
            case '\u201d': //0x201d
            case ',': //0x002c
            case '.': //0x002e
            case ':': //0x003a
            case ';': //0x003b
            case '（': //0xff08
            case '）': //0xff09
            case '(': //0x0028
            case ')': //0x0029
            case '《': //0x300a
            case '》': //0x300b
            case '【': //0x3010
            case '】': //0x3011
            case '<': //0x003c
            case '>': //0x003e
            case '?': //0x003f
            case '!': //0x0021
            case '[': //0x005b
            case ']': //0x005d
            case '{': //0x007b
            case '}': //0x007d
            case '｛': //0xff5b
            case '｝': //0xff5d
            case '~':
                return true;
        }
        return false;
    }

    public static boolean isBlankToLineEnd(DocumentModel document, long index, long lastIndex) {

        char c;
        while (index < lastIndex) {

            //获取当前字符
            c = document.charAt(index);

            //跳过退格字符
            if (c == '\b') {
                index++;
                continue;
            }

            //遇到非回车换行字符返回false
            if (c != '\n' && c != '\r') {
                return false;
            }
            //遇到回车换行符返回true
            return true;
        }
        return true;
    }

    /**
     * 根据标志位判断字符是否为不换行字符<br>
     *
     * @param c 当前字符
     * @param extPosType 标志位
     * @return boolean
     */
    public static boolean isNonBreakingChar(char c, int extPosType) {

        if ((extPosType & 0x14) == 0) {
            return c == ((char) 0x0A0) /*0x0000A0 ：空白格*/
                    || c == ((char) 0x1a)
                    || c == '\u001f'
                    || c == '\u2011' /*0x002011 ：不间断连字符*/
                    || c == (char) 7;
        }

        return false;
    }

    public static boolean isLineEndChar(char c) {

        switch(c) {
            case (char) 0xb:
            case (char) 0xc:
            case (char) 0xf:
            case '\r':
            case '\n':
                return true;
        }

        return false;
    }

    public static int fitFirstLine(char[] guestArray, GlyphLayout run, int realIndex,
            CompositeFontMetrics fontMetrics, FillStyle textColorAttr, float totalSize,
            CellRef solidRef, long standardStyle, LayoutContainer vSolid, int matchCharIndex,
            int extTextPos, CharStyle baseStyle, ParaStyle solidStyle, ShapeStyle sdStyle,
            DocumentModel model, int fmtCharBasePos, byte sdLang, int fontStyle) {

        if (run == null || guestArray == null) {
            return 0;
        }

        float vSize = vSolid == null || !textColorAttr.visible
                || vSolid.getBreakType() != 2 ? 0
                : vSolid.getAscent();

        int result = 0;
        boolean isFirst = solidRef.getSolidIndex() > 0;

        boolean singlePrintedSolid = FlagUtil.isBitSet(extTextPos, 4);
        int len = guestArray.length;
        float size = 0;
        float all_size = 0;
        int j;

        for (j = 0; j < len; j++) {

            float cSize = FontLayoutUtil.measureWidth(run, realIndex, j, 1, fontMetrics, textColorAttr, sdLang, fontStyle);

            float cScaleSize = 0;

            if (vSolid != null) {
                cScaleSize = vSolid.measureRun(
                        fontMetrics.cjk, matchCharIndex + j, cSize, baseStyle, solidStyle, sdStyle, model);
            }

            size += (cSize - cScaleSize);

            if (run.containsCharIndex(j, realIndex)) {
                size += (vSize / 2);
            }

            if (!LayoutUtils.compareLengthsTwips(size, totalSize, 4) || isFirst) {
                all_size = size;
                continue;
            }

            result = 2;
            boolean isBigSolid = false;
            if (vSolid instanceof LayoutNode) {

                LayoutNode layout = ((LayoutNode) vSolid).getRootNode();
                isBigSolid = layout.getType() == 2;
            }

            if (singlePrintedSolid && j == 0 && !isBigSolid) {
                j++;
                all_size = size;
            }
            break;
        }
        solidRef.setState((byte) 0);
        solidRef.setEndIndex(matchCharIndex + j);
        short type = solidRef.getDirection();
        if (type == 0 || type == 1) {
            solidRef.setWidth(all_size);
        } else {
            solidRef.setHeight(all_size);
        }
        return result;
    }

    public static void fillRectSnapped(Graphics graphics, float x, float y, float width, float height, boolean roundCo) {

        if (roundCo) {
            graphics.fillRect((int) x, (int) y, (int) width, (int) height);
        } else {
            graphics.fillRect(
                    (int) (x + 0.5f),
                    (int) (y + 0.5f),
                    (int) (x + width + 0.5f) - (int) (x + 0.5f),
                    (int) (y + height + 0.5f) - (int) (y + 0.5f));
        }
    }


    //拍平边框的处理,只处理相同的边框
    public static void linkPairedFlags(LayoutNode node, short borderType) {
        if (node == null || node.getColorModel() == null) {
            return;
        }

        LayoutNode pairNode = node.getPrevious();
        if (pairNode == null || pairNode.getColorModel() == null) {
            return;
        }

        PooledFrameBorder pairBorder = (PooledFrameBorder) node.getColorModel();
        PooledFrameBorder borderPair = (PooledFrameBorder) pairNode.getColorModel();
        //获取边框样式
        BorderStroke borderStroke = pairBorder.getStroke();
        BorderStroke pairStroke = borderPair.getStroke();

        //获取边框颜色
        boolean wFlag = false;
        if (borderStroke != null && borderStroke.equals(pairStroke)) {
            if (pairBorder.getColor() == borderPair.getColor()) {
                wFlag = true;
            }
        }
	    if (!wFlag)
	    {
		    return;
	    }

        if (borderType == 0 ||
                borderType == 1) {
            pairBorder.setRightEmpty(true);
            borderPair.setLeftEmpty(true);
        } else if (borderType == 2) {
            pairBorder.setBottomEmpty(true);
            borderPair.setTopEmpty(true);
        } else {
            pairBorder.setTopEmpty(true);
            borderPair.setBottomEmpty(true);
        }

    }

    /**
     * 是否单段落单行
     *
     * @param rootNode 行节点
     * @return boolean
     */
    public static boolean isSingleLineChain(LayoutNode rootNode) {
        // 单段落
        if (rootNode.getOrder() > 1) {
            return false;
        }
        //单行
        LayoutNode lineNode = rootNode.getFirst();
        LayoutNode parentNode = lineNode == null
                ? null
                : lineNode.getFirst();
        if (parentNode != null) {
            do {
                if (parentNode.getOrder() > 1) {
                    return false;
                }
                parentNode = parentNode.getPrevious();
            } while (parentNode != null);
        }
        return true;
    }

    public static int layoutLineRun(char[] guestArray, GlyphLayout run,
            int realIndex, byte guestType, CompositeFontMetrics fontRenter,
            FillStyle textColorAttr, float maxSize, LayoutContainer vSolid, int matchCharIndex,
            boolean isFirst, int extTextPos, CellRef solidRef, long standardStyle,
            int pageNumericType, CharStyle baseStyle, ParaStyle solidStyle,
            DocumentModel model, int fmtCharBasePos, TextRun sdRenter, ShapeStyle sdStyle, byte vertTypeOfPage, short markerMask, int fontStyle) {

        if (solidRef.getSolidIndex() > 0) {
            maxSize -= FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) 15,
                    solidStyle, sdStyle, TextEditUtil.lowBits(standardStyle));
            if (solidRef.getFitMode() != 0) {
                return fitFirstLine(guestArray, run, realIndex, fontRenter, textColorAttr,
                        maxSize, solidRef, standardStyle, vSolid, matchCharIndex,
                        pageNumericType, baseStyle, solidStyle, sdStyle, model, fmtCharBasePos,
                        guestType, fontStyle);
            }
            return layoutRun(guestArray, fontRenter, textColorAttr, maxSize, vSolid,
                    matchCharIndex, isFirst, extTextPos, solidRef, standardStyle,
                    pageNumericType, baseStyle, solidStyle, sdStyle, model,
                    vertTypeOfPage, markerMask, fmtCharBasePos, fontStyle);
        }


        boolean l_f = textColorAttr.visible;
        float fontHeight = 0f;
        boolean isGlyphRun = true;
        if (vSolid instanceof TextFlowView) {
            fontHeight = vSolid.getAscent();
            int breakType = vSolid.getCount();
            l_f = !FontFeatureUtil.hasFlag(breakType, (byte) 1);
            isGlyphRun = FontFeatureUtil.hasFlag(breakType, (byte) 2);
        }

        boolean o_printable = sdStyle.printable;
        boolean o_editable = sdStyle.editable;

        if (textColorAttr.visible) {
            //排版期间关闭打印与编辑标志，结束时恢复
            sdStyle.printable = false;
            sdStyle.editable = false;
        }

        CellFormat docFmt = model.getFormat();

        long sm_prop = TextEditUtil.highBits(standardStyle);

        boolean alignRun = markerMask == 2
                || markerMask == 3;

        boolean condi = FontLayoutUtil.testBit(fontStyle, (byte) 1) ||
                FontLayoutUtil.testBit(fontStyle, (byte) 0);

        byte char_leng_0 = FontUtils.getPrimaryType(vertTypeOfPage);
        byte char_leng_1 = FontUtils.getSecondaryType(vertTypeOfPage);
        int lastChar = -1;
        int solidType = solidRef.getType();
        final int solidCharClass = solidRef.getCharClass();
        int state = 0;
        int firstLevel = FontLayoutUtil.unpackFirst(fontStyle);

        int result = 0;
        float size = 0;
        float perSize = 0;
        float resultAllSize = 0;
        float resultSize = 0;
        float limit = Float.MIN_VALUE;
        float gridSize = Float.MIN_VALUE;
        Object[] rect = FontLayoutUtil.obtainObjectPool();
        while (result < guestArray.length) {
            int code = (solidType == 69 && guestArray.length == 2)
                    ?
                    ((SupplementaryCharRun) solidRef).getCodePoint() : (int) guestArray[result];

            float scale = 0;
            byte char_extPosType;

            if (FontUtils.isEastAsian(code, isFirst, fmtCharBasePos)) {

                //同一个节点内，必须同一类
                if (lastChar == -1) {
                    if (l_f) {
                        lastChar = FontUtils.isLeadingPunct(code) ? 13 :
                                ((FontUtils.isTrailingPunct(code)) ? 14 : 11);
                    } else {
                        lastChar = 12;
                    }
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    int char_leng = l_f ? (FontUtils.isLeadingPunct(code) ? 13 : (
                        FontUtils.isTrailingPunct(code) ? 14 : 11)) : 12;
                    if (lastChar != char_leng) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi,
                        FontUtils.isEastAsian(code, isFirst, fmtCharBasePos), fmtCharBasePos);

                float charSize = FontFeatureUtil.measureChar(solidRef, guestArray, result, code,
                        vSolid, matchCharIndex, model, baseStyle, sdStyle, fontRenter,
                        textColorAttr, docFmt, char_leng_0, char_leng_1,
                        isFirst, fmtCharBasePos, condi, char_extPosType, 0f,
                        isGlyphRun, firstLevel, fontStyle, false, rect, null);

                scale = vSolid != null ? vSolid.measureRun(fontRenter.cjk, matchCharIndex + result, charSize,
                        baseStyle, solidStyle, sdStyle, model) : 0;
                size = charSize - scale;
                //网格对齐时按网格宽度取整
                if (l_f && lastChar == 11) {
                    resultAllSize += ((int) (size / fontHeight) + ((size % fontHeight) > 0 ? 1 : 0)) * fontHeight;
                } else {
                    resultAllSize += size;
                }
            } else if (code <= 15 && code >= 10) {

                if (code == 10 || code == 13 || code == 11) {
                    if (lastChar == -1) {
                        lastChar = 15;
                        FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                                sdStyle, sm_prop);
                    } else {
                        if (lastChar != 15) {
                            break;
                        }
                    }
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle,
                            FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos));

                    solidRef.setBreakWidth(GlyphSpacing.breakWidth);
                    state = 3;
                    result++;
                    break;
                }
                if (lastChar == -1) {
                    lastChar = 15;
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    if (lastChar != 15) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                if (!FlagUtil.isBitSet(pageNumericType, 22)) {

                    state = FontFeatureUtil.checkControlChar(guestArray, result, code,
                            solidRef, vSolid, matchCharIndex, model,
                            baseStyle, sdStyle, docFmt, rect);

                    if (state == 4) {
                        if (FlagUtil.isBitSet(pageNumericType, 5) && !FlagUtil.isBitSet(pageNumericType, 4)) {
                            break;
                        }
                        solidRef.setBreakWidth(maxSize - resultAllSize - perSize);
                        result++;
                        if (FlagUtil.isBitSet(pageNumericType, 29)) {
                            state = 2;
                        }
                        break;
                    }
                    maxSize += GlyphSpacing.controlWidth + perSize;
                    resultAllSize += (float) GlyphSpacing.controlWidth;
                }
            } else {

                if (lastChar == -1) {
                    lastChar = 12;
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    if (lastChar != 12) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                size = run != null ? FontLayoutUtil.measureWidth(run, realIndex, result, 1, fontRenter, textColorAttr, guestType, fontStyle) :
                        FontFeatureUtil.measureChar(solidRef, guestArray, result, code,
                                vSolid, matchCharIndex, model, baseStyle, sdStyle, fontRenter,
                                textColorAttr, docFmt, char_leng_0, char_leng_1,
                                isFirst, fmtCharBasePos, condi, char_extPosType, 0f,
                                isGlyphRun, firstLevel, fontStyle, false, rect, null);

                scale = vSolid != null && code != 32 ? vSolid.measureRun(fontRenter.cjk, matchCharIndex + result, size,
                        baseStyle, solidStyle, sdStyle, model) : 0;
                resultAllSize += (size - scale);
            }


            float overflow = resultAllSize;
            limit = limit != Float.MIN_VALUE ? limit : maxSize;

            if (textColorAttr.visible && perSize + resultAllSize > (maxSize - fontHeight)) {

                if (lastChar == 11) {
                    int next_index = (code > 0xffff) ? result + 1 : result;
                    int nextId = next_index + 1 < guestArray.length ? (int) guestArray[next_index + 1] : 0;
                    if (nextId == 0) {
                        FontFeatureUtil.fetchNextChar(solidRef, vSolid,
                                matchCharIndex + next_index, model, baseStyle, sdStyle, docFmt, rect);
                        nextId = (Integer) rect[2];
                    }
                    if (nextId < 10 || nextId > 15) {
                        overflow = resultSize + (resultAllSize - resultSize) / 2 + size / 2;
                    }
                } else if (lastChar != 15) {

                    //首次进入时累计后续同类节点的尺寸
                    if (gridSize == Float.MIN_VALUE) {

                        CellRef cellFirst = (CellRef) solidRef.getNext();
                        while (cellFirst != null && FontFeatureUtil.hasFlag(cellFirst.getCharClass(), (byte) lastChar)) {

                            gridSize += alignRun ? cellFirst.getHeight() : cellFirst.getWidth();

                            PooledFrameBorder border = (PooledFrameBorder) cellFirst.getColorModel();
                            if (border != null) {
                                gridSize -= alignRun
                                        ? border.getTopInset() + border.getBottomInset()
                                        : border.getLeftInset() + border.getRightInset();
                            }
                            cellFirst = (CellRef) cellFirst.getNext();
                        }
                        limit += gridSize;
                        gridSize += resultAllSize;
                    } else {
                        gridSize += resultAllSize - resultSize;
                    }

                    int popCount = (int) (gridSize / fontHeight) + ((gridSize % fontHeight) > 0 ? 1 : 0);

                    if (lastChar == 12) {
                        overflow = fontHeight * popCount;
                    } else {

                        int next_index = (code > 0xffff) ? result + 1 : result;
                        int nextId = (next_index + 1 < guestArray.length) ? (int) guestArray[next_index + 1] : 0;
                        if (nextId == 0) {
                            FontFeatureUtil.fetchNextChar(solidRef, vSolid,
                                    matchCharIndex + next_index, model, baseStyle, sdStyle, docFmt, rect);
                            nextId = (Integer) rect[2];
                        }

                        if (nextId >= 10 && nextId <= 15) {
                            overflow = fontHeight * popCount;
                        } else {
                            overflow = (fontHeight * popCount - gridSize) / 2 + gridSize;
                        }
                    }
                }
            }

            if (!(perSize + overflow + scale - limit > 0.001f)) {
                resultSize = resultAllSize;
                fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                result = (code > 0xffff) ? result + 1 : result;
                result++;
                continue;
            }

            state = 2;
            if (result == 0 && FlagUtil.isBitSet(pageNumericType, 4)) {
                boolean isBigSolid = false;

                if (vSolid instanceof LayoutNode) {

                    LayoutNode layout = ((LayoutNode) vSolid).getRootNode();

                    isBigSolid = layout != null
                            && layout.getX4() == 0
                            && layout.getType() == 2;

                }

                if (!isBigSolid) {
                    result++;
                    resultSize = resultAllSize;
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                }
            }
            break;
        }
        FontLayoutUtil.releaseObjectPool(rect);

        solidRef.setCharClass(FontFeatureUtil.addFlag(solidCharClass, (byte) lastChar));

        solidRef.setFontStyle(fontStyle);
        solidRef.setEndIndex(matchCharIndex + result);

        if (markerMask != 0 && markerMask != 1) {
            solidRef.setHeight(resultSize);
        } else {
            solidRef.setWidth(resultSize);
        }
        sdStyle.printable = o_printable;
        sdStyle.editable = o_editable;

        return state;
    }

    public static int layoutSimpleRun(char[] guestArray, CompositeFontMetrics fontMetrics,
            FillStyle textColorAttr, float maxSize, LayoutContainer vSolid,
            int realIndex, boolean isFirst, int extTextPos, CellRef solidRef,
            int pageNumericType, CharStyle baseStyle, ParaStyle solidStyle,
            ShapeStyle sdStyle, DocumentModel model, byte vertTypeOfPage, short markerMask, int fmtCharBasePos, int fontStyle) {

        float fontHeight = 0f;  //用来自适应
        boolean isGlyphRun = true;
        if (vSolid != null) {
            int breakType = vSolid.getCount();
            isGlyphRun = FontFeatureUtil.hasFlag(breakType, (byte) 2);
            fontHeight = textColorAttr.visible && vSolid.getBreakType() == 2 ? vSolid.getAscent() : fontHeight;
        }

        byte defVisLevel = (byte) 2;
        boolean changeLevel = FontLayoutUtil.testBit(fontStyle, (byte) 26);
        if (changeLevel) {
            defVisLevel = FontLayoutUtil.unpackLevel(fontStyle);
            solidRef.resetLevels();
        }

        CellFormat docFmt = model.getFormat();

        boolean condi = FontLayoutUtil.testBit(fontStyle, (byte) 1) ||
                FontLayoutUtil.testBit(fontStyle, (byte) 0);
        boolean trueType = isGlyphRun && !condi && !fontMetrics.roman.isFixedPitch() &&
                !FontLayoutUtil.testBit(fontStyle, (byte) 25);

        byte char_leng_0 = FontUtils.getPrimaryType(vertTypeOfPage);
        byte char_leng_1 = FontUtils.getSecondaryType(vertTypeOfPage);
        byte char_extPosType = (byte) 1;
        int layoutFlags = baseStyle.layoutFlags;
        int result = 0;
        int solidType = solidRef.getType();
        int index = 0;
        float resultSize = 0;
        float committedSize = 0;
        Object[] rect = FontLayoutUtil.obtainObjectPool();
        while (index < guestArray.length) {
            int code = (solidType == 69 && guestArray.length == 2)
                    ?
                    ((SupplementaryCharRun) solidRef).getCodePoint() : (int) guestArray[index];

            float sizeCar = 0;

            if (!isSkippableChar(code, fmtCharBasePos)) {
                if (code == 32) {

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);
                    float size;
                    if (trueType && (sdStyle.justifySpaces || FontFeatureUtil.isStretchableSpace(solidRef, guestArray, index,
                            vSolid, realIndex, model, baseStyle, sdStyle, docFmt,
                            isFirst, rect))) {

                        size = FontFeatureUtil.measureSpace(fontMetrics, textColorAttr,
                                fontHeight, char_leng_1, isGlyphRun, layoutFlags, fmtCharBasePos, fontStyle, null);

                        sizeCar = vSolid instanceof TextFlowView && baseStyle.doubleStrike
                                ? ((TextFlowView) vSolid).measureSpaceRun(fontMetrics.cjk, realIndex + index, size, baseStyle,
                                solidStyle, sdStyle, model, false) : 0;
                    } else {

                        size = FontFeatureUtil.measureChar(solidRef, guestArray, index, code,
                                vSolid, realIndex, model, baseStyle, sdStyle, fontMetrics,
                                textColorAttr, docFmt, char_leng_0, char_leng_1,
                                isFirst, fmtCharBasePos, condi, char_extPosType, fontHeight,
                                isGlyphRun, layoutFlags, fontStyle, false, rect, null);

                        sizeCar = vSolid != null ? vSolid.measureRun(fontMetrics.cjk, realIndex + index, size,
                                baseStyle, solidStyle, sdStyle, model) : 0;
                    }
                    resultSize += size - sizeCar;
                } else if (code <= 15 && code >= 10) {
                    if (changeLevel) {
                        applyAlignment(solidRef, guestArray, index,
                                code, vSolid, realIndex, model, baseStyle, sdStyle, defVisLevel,
                                fontMetrics, textColorAttr, docFmt, isFirst, true, (byte) 1, layoutFlags,
                                fmtCharBasePos, fontStyle, rect);
                    }

                    if (code == 10 || code == 13 || code == 11) {
                        fontStyle = FontLayoutUtil.setFlagAt(fontStyle,
                                FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos));
                        solidRef.setBreakWidth(GlyphSpacing.breakWidth);

                        result = 3;
                        index++;
                        break;
                    }

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                    if (!FlagUtil.isBitSet(pageNumericType, 22)) {

                        result = FontFeatureUtil.checkControlChar(guestArray, index, code, solidRef, vSolid,
                                realIndex, model, baseStyle, sdStyle, docFmt, rect);

                        if (result == 4) {
                            if (FlagUtil.isBitSet(pageNumericType, 5) && !FlagUtil.isBitSet(pageNumericType, 4)) {
                                break;
                            }

                            solidRef.setBreakWidth(maxSize - resultSize);
                            index++;

                            if (FlagUtil.isBitSet(pageNumericType, 29)) {
                                result = 2;
                            }
                            break;
                        }
                        resultSize += (float) GlyphSpacing.controlWidth;
                    }
                } else {

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi,
                            FontUtils.isEastAsian(code,
                                    isFirst, fmtCharBasePos), fmtCharBasePos);
                    float size = FontFeatureUtil.measureChar(solidRef, guestArray, index, code,
                            vSolid, realIndex, model, baseStyle, sdStyle, fontMetrics,
                            textColorAttr, docFmt, char_leng_0, char_leng_1,
                            isFirst, fmtCharBasePos, condi, char_extPosType, fontHeight,
                            isGlyphRun, layoutFlags, fontStyle, false, rect, null);

                    sizeCar = vSolid != null ? vSolid.measureRun(fontMetrics.cjk, realIndex + index, size,
                            baseStyle, solidStyle, sdStyle, model) : 0;

                    resultSize += size - sizeCar;

                }
            }
            if (!(resultSize + sizeCar - maxSize > 0.001f)
                    || solidRef.getSolidIndex() > 0 || (solidType == 23 && FlagUtil.isBitSet(pageNumericType, 4))) {
                if (changeLevel) {
                    applyAlignment(solidRef, guestArray, index,
                            code, vSolid, realIndex, model, baseStyle, sdStyle, defVisLevel,
                            fontMetrics, textColorAttr, docFmt, isFirst, false, char_extPosType,
                            layoutFlags, fmtCharBasePos, fontStyle, rect);
                }

                committedSize = resultSize;
                fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                index = (code > 0xffff) ? index + 1 : index;
                index++;
                continue;
            }

            result = 2;

            if (index == 0 && FlagUtil.isBitSet(pageNumericType, 4)) {
                boolean isBigSolid = false;

                if (vSolid instanceof LayoutNode) {

                    LayoutNode layout = ((LayoutNode) vSolid).getRootNode();

                    isBigSolid = layout != null
                            && (markerMask == 3
                            ?
                            layout.getY4() == 0 : layout.getX4() == 0)
                            && layout.getType() == 2;

                }

                if (!isBigSolid) {
                    index++;
                    committedSize = resultSize;
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                }
            }
            break;
        }
        FontLayoutUtil.releaseObjectPool(rect);

        solidRef.setFontStyle(fontStyle);
        solidRef.setEndIndex(realIndex + index);

        if (markerMask != 0 && markerMask != 1) {
            solidRef.setHeight(committedSize);
        } else {
            solidRef.setWidth(committedSize);
        }

        return result;
    }

    public static void updateSolidContent(Anchor floatStack) {

        List<?> solids = floatStack.getFloatingItems();
        if (solids != null) {
            List<Object> solidInList = new ArrayList();
            for (int i = 0; i < solids.size(); i++) {
                ItemNode floatNode = (ItemNode) solids.get(i);
                Object obj = floatNode.getObject();
                if (obj instanceof ISolidObject) {
                    ISolidObject solid = (ISolidObject) obj;
                    SolidContentInterface content = solid.getDataByPointer();
                    if (content != null && content instanceof PictureObject) {
                        solidInList.add(solid);
                    }
                }
            }
            if (solidInList.size() > 0) {
                for (int i = 0; i < solidInList.size(); i++) {
                    ISolidObject solidObj = (ISolidObject) solidInList.get(i);
                    SolidContentInterface solidBuffer = solidObj.getDataByPointer();
                    if (solidBuffer != null && solidBuffer instanceof PictureObject) {
                        solidBuffer.getImage();
                        ((PictureObject) solidBuffer).clearCachedImages();
                    }
                }
            }

        }
    }

    public static int countWordChars(DocumentModel model, long startIndex, long endIndex) {

        char[] run = model.getText(startIndex, endIndex).getChars();

        int count = 0;
        for (int i = 0, length = run.length; i < length; i++) {

            final char c = run[i];

            //遇到换行字符停止统计
            if (isNewlineChar(c)) {
                break;
            }

            //跳过可忽略的字符
            if (FontUtils.isIgnorable(c)) {
                continue;
            }

            //跳过空格
            if (isWhitespace(c)) {
                continue;
            }

            //跳过标点
            if (isPunctuationChar(c)) {
                continue;
            }

            count++;

        }

        return count;
    }

    //换行、分页等断行控制字符
    public static boolean isNewlineChar(char c) {

        switch(c) {
            case '\u000b':
            case '\f':
            case '\n':
            case '\u000f':
            case '\u000e':
            case '\r':
                return true;
        }
        return false;
    }

}
