package app.text.layout3;

import app.doc.core.model.DocElement;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.core.render.CellRef;
import app.geom.render.LayoutNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.text.AlignParams;
import text.editing.TextEditor;
import app.attrs.DecodedText;
import app.attrs.FormatOptions;
import app.model.object.BorderUtil;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.border2.TableHelper;
import app.editor.input.DocumentPane;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public final class LayoutUtils {
    private static Stroke dashStroke = new BasicStroke(1.0f, 0, 1, 10.0f, new float[]{1.0f, 1.0f}, 0.0f);
    public static final char[] tatweelChars = {'\u0640'};

    // Measures the text word by word without a full layout; the result holds the overall width
    // and the width of the first word. Returns null where the text needs a full layout.
    private static float[] measureLine(DocumentModel docModel, TextRun firstRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, FormatOptions formatOptions, long lStart, long lEnd, long lTime, float fGap, float fBase, boolean bCalc) {
        float fWidth = 0.0f;
        float fHeight = 0.0f;
        LayoutNode drawObject = null;
        float maxWidth = DlgUtility.toPixel(1584.0f);
        DocumentPane documentPane = (DocumentPane) EditorHelper.getActiveEditor(docModel.getApplication().getFrame().getActiveViewId());
        AlignParams alignParams = (AlignParams) FontUtils.getAlignParams();
        boolean bAborted = false;
        float[] fCache;
        try {
            if (shapeStyle != null) {
                alignParams.setOptions(shapeStyle.locked, bCalc);
            }
            alignParams.begin();
            if (shapeStyle.textStyle == null) {
                HeadTable.prepareText(docModel, lStart, lEnd, lTime, charStyle, shapeStyle, true);
            }
            AttrStyleManager attrStyleManager = (AttrStyleManager) docModel.getStyleManager();
            boolean bIsJustify0 = charStyle.bold;
            boolean bIsJustify = charStyle.wrapped || shapeStyle.printable || shapeStyle.editable || shapeStyle.grouped;
            DecodedText decodedText = shapeStyle.textStyle.getText();
            int nIndex2 = decodedText.start;
            int nEndIndex = nIndex2 + decodedText.length;
            alignParams.setOptions(true, false);
            alignParams.setText(decodedText, nIndex2);
            boolean bHasRun = false;
            CompositeFont compositeFont = null;
            CompositeFontMetrics compositeFontMetrics = null;
            FillStyle fillStyle = null;
            boolean bIsTwoByte = true;
            int currType = 0;
            short[] attr2 = null;
            short[] prevShadowAttr = null;
            short[] prevAttr1 = null;
            short[] shadowAttr = null;
            float borderWidth = 0.0f;
            boolean bIsMath = false;
            float fWidth2 = 0.0f;
            long timeBase = lStart - nIndex2;
            int i2 = nIndex2;
            loop0: while (true) {
                if (i2 < nEndIndex) {
                    if (TextEditor.hasStyledItemAt(docModel, i2 + decodedText.offset)) {
                        bAborted = true;
                        break loop0;
                    }
                    char c = decodedText.charAt(i2);
                    char chNext = '\uffff';
                    if (i2 + 1 < nEndIndex) {
                        chNext = decodedText.charAt(i2 + 1);
                    }
                    if (chNext != '\uffff' && Character.isHighSurrogate(c) && Character.isLowSurrogate(chNext)) {
                        ++i2;
                    }
                    if (c == '\u0000' || c != '\b' && shapeStyle.textStyle.isHiddenAt(i2)) {
                        ++i2;
                        continue;
                    }
                    int nCharIndex2 = alignParams.nextBreak(i2);
                    // a break at the end of the text stops before its last character
                    if (nCharIndex2 != nEndIndex || i2 != --nCharIndex2) {
                        if (nCharIndex2 <= i2)
                            nCharIndex2 = i2 + 1;
                        float _wordWidth2 = 0.0f;
                        float fHyphenWidth = 0.0f;
                        boolean bHyphen = false;
                        if (c != '\u0010' && c != '\u0011' && c != ' ' && c != '\u3000' && c != '\u2003' && (c < '\n' || c > '\u000f')) {
                            int i3 = i2;
                            while (true) {
                                wordScan: {
                                    if (i3 < nCharIndex2) {
                                        if (!bHasRun) {
                                            bIsMath = shapeStyle.textStyle.isHiddenAt(i3);
                                        }
                                        c = decodedText.charAt(i3);
                                        if (c == '\u00b7') {
                                            nCharIndex2 = alignParams.nextBreak(i3 + 1);
                                        }
                                        int docType = docModel.getStyleManager().getDocType((DocElement) docModel);
                                        if (c == '-' && docType == 15) {
                                            nCharIndex2 = i3 + 1;
                                        }
                                        if (c >= '\u2460' && c <= '\u2473') {
                                            nCharIndex2 = i3 + 1;
                                        }
                                        if (c == '\u00a0') {
                                            nCharIndex2 = alignParams.nextBreak(i3 + 1);
                                        }
                                        if (bIsMath && c != '\b') {
                                            bHasRun = shapeStyle.textStyle.isHiddenFrom(i3, 1);
                                            if (i3 == i2) {
                                                i2++;
                                            }
                                            i3++;
                                            continue;
                                        }
                                        if (c == ' ' || c == '\u3000' || c == '\u2003') {
                                            boolean specialSpaceKern = false;
                                            if (!bIsJustify0 || c != ' ' || FontUtils.isSpecialFamily(compositeFontMetrics.getFont().getFamily()))
                                                ;
                                            else {
                                                char c1 = i3 == 0 ? (char) 0 : decodedText.charAt(i3);
                                                char c2 = i3 == nEndIndex - 1 ? (char) 0 : decodedText.charAt(i3 + 1);
                                                specialSpaceKern = FontUtils.needsKerning(c1, c2);
                                            }
                                            if (specialSpaceKern)
                                                _wordWidth2 = compositeFontMetrics.baseMetrics.getSpaceWidth(fillStyle);
                                            else
                                                _wordWidth2 = compositeFontMetrics.charWidth(c, fillStyle, true, 0);
                                            fWidth2 += _wordWidth2;
                                            nCharIndex2 = i3 + 1;
                                        } else {
                                            if (c >= '\n' && c <= '\u000f') {
                                                fWidth = Math.max(fWidth2, fWidth);
                                                fWidth2 = 0.0f;
                                            }
                                            if (!bHasRun) {
                                                shapeStyle.runs = shapeStyle.textStyle.getRunsAt(i3, 0, shapeStyle.runs);
                                                compositeFont = FontCache.getFont(shapeStyle.runs[0], shapeStyle.runs[1], attrStyleManager);
                                                compositeFontMetrics = FontCache.getMetrics(compositeFont);
                                                fillStyle = attrStyleManager.getFillStyle(formatOptions, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getStyleAttributes());
                                                if (!attrStyleManager.canMeasureDirectly(shapeStyle.runs[0], shapeStyle.runs[1], charStyle) && (attrStyleManager.getFieldLevel(shapeStyle.runs[0], shapeStyle.runs[1]) > 0 || attrStyleManager.getSpecialCount(shapeStyle.runs[0]) > 0)) {
                                                    bAborted = true;
                                                    break loop0;
                                                }
                                                if (c == '\b') {
                                                    currType = 1;
                                                } else {
                                                    DocElement cellRef = shapeStyle.runs[0];
                                                    short[] sArrayM = cellRef.getAttributes(docModel);
                                                    int sPosture = attrStyleManager.getAttrBits(sArrayM, 16040, 64) >> 2 & 3;
                                                    if (sPosture == 0 || sPosture == 2) {
                                                        if (attrStyleManager.getAttr(sArrayM, -282) > 0 || attrStyleManager.getAttr(sArrayM, -277) == 1) {
                                                            currType = 2;
                                                        } else if (attrStyleManager.getAttr(cellRef.getStyleAttributes(), 32733) >= 0) {
                                                            currType = 2;
                                                        } else {
                                                            currType = 0;
                                                        }
                                                    } else {
                                                        currType = 2;
                                                    }
                                                }
                                                attr2 = prevAttr1;
                                                prevShadowAttr = shadowAttr;
                                                float temp = borderWidth;
                                                prevAttr1 = attrStyleManager.getBorderAttrs(shapeStyle.runs[0], shapeStyle.runs[1]);
                                                if (prevAttr1 != null) {
                                                    shapeStyle.autoSize = false;
                                                    borderWidth = BorderStrokeFactory.getStrokeWidth(attrStyleManager.getBorderType(prevAttr1), attrStyleManager.getBorderWidth(prevAttr1) * DlgUtility.POINT_TO_PIXEL);
                                                    if ((shadowAttr = attrStyleManager.getShadowAttrs(shapeStyle.runs[0], shapeStyle.runs[1])) != null && attrStyleManager.hasShadow(shadowAttr)) {
                                                        borderWidth *= 2.0f;
                                                    }
                                                } else {
                                                    shadowAttr = null;
                                                    borderWidth = 0.0f;
                                                }
                                                if (attr2 != null && (attr2 != prevAttr1 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    if (i3 > i2) {
                                                        _wordWidth2 += temp;
                                                    }
                                                    fWidth2 += temp;
                                                }
                                            }
                                            if (currType == 0) {
                                                float fAdvance;
                                                if (c == '\t') {
                                                    fAdvance = computeTabAdvance(docModel, charStyle, paraStyle, shapeStyle, fWidth2, firstRun, i3, fBase);
                                                    if (i3 == i2)
                                                        _wordWidth2 += fAdvance;
                                                } else {
                                                    fAdvance = compositeFontMetrics.charWidth(c, fillStyle, attrStyleManager.isKerningOn(shapeStyle.runs[0]), compositeFont.flags);
                                                    if (bIsJustify) {
                                                        fAdvance = HeadTable.adjustWidth(compositeFontMetrics.baseMetrics, i3, fAdvance, null, charStyle, paraStyle, shapeStyle, docModel, true);
                                                    }
                                                    _wordWidth2 += fAdvance;
                                                }
                                                fWidth2 += fAdvance;
                                            } else if (currType == 1) {
                                                Rectangle2D.Float bounds = new Rectangle2D.Float();
                                                ISolidObject solidObject = BorderUtil.getSolidObject(docModel, attrStyleManager.getObjectIndex(shapeStyle.runs[0]));
                                                if (solidObject == null) {
                                                    if (i3 == i2) {
                                                        i2++;
                                                    }
                                                    i3++;
                                                    continue;
                                                }
                                                byte layoutType = solidObject.getLayoutType();
                                                if (layoutType > 3 && (layoutType != 6 || bIsMath)) {
                                                    if (i3 == i2) {
                                                        i2++;
                                                    }
                                                } else {
                                                    float _wordWidth3;
                                                    if (solidObject.getObjectType() == 3 && TableHelper.isInTableCell(docModel, timeBase) && paraStyle.layoutMode > 1) {
                                                        _wordWidth3 = fBase;
                                                    } else {
                                                        _wordWidth3 = ShapeLayoutUtil.getBounds(solidObject, bounds).width;
                                                    }
                                                    _wordWidth2 += _wordWidth3 + fGap;
                                                    fWidth2 += _wordWidth3;
                                                    if (bIsTwoByte) {
                                                        fHeight += fGap;
                                                        fHeight += shapeStyle.lineWidth + shapeStyle.miterLimit;
                                                        fHeight += shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0.0f;
                                                        ShapeNode textNode = TableHelper.getShapeNode(docModel, lStart);
                                                        if (layoutType == 6 && shapeStyle.miterLimit < 0.0f && textNode != null && textNode.getPageLayout(lStart, docModel) != null) {
                                                            PageLayout pageLayout = textNode.getPageLayout(lStart, docModel);
                                                            if (pageLayout.getFrame().getWrapType() == 0) {
                                                                fHyphenWidth = pageLayout.getFrame().getIndent();
                                                                bHyphen = true;
                                                            }
                                                        }
                                                    }
                                                    if (layoutType <= 3) {
                                                        _wordWidth2 -= shapeStyle.lineWidth + shapeStyle.miterLimit;
                                                    }
                                                }
                                            } else {
                                                int endPos = (int) (docModel.getElementEnd(i3 + lStart) - lStart);
                                                if (drawObject == null) {
                                                    drawObject = DrawObjectFactory.createFromType(firstRun, (short) 4, docModel);
                                                }
                                                CellRef cellRef = (CellRef) DrawObjectFactory.createFromType(docModel.getElementAt(i3 + lStart), (short) 0, docModel);
                                                cellRef.setParent(drawObject);
                                                cellRef.setStart(i3);
                                                cellRef.setEnd(endPos);
                                                cellRef.init(docModel, firstRun, charStyle, shapeStyle, paraStyle, 0);
                                                float cellWidth = cellRef.measureWidth(docModel, charStyle, paraStyle, shapeStyle);
                                                _wordWidth2 += cellWidth;
                                                fWidth2 += cellWidth;
                                                cellRef.dispose();
                                                if (endPos >= nCharIndex2) {
                                                    nCharIndex2 = endPos;
                                                    break wordScan;
                                                }
                                                i3 = endPos;
                                            }
                                            if (prevAttr1 != null) {
                                                if (i3 == i2 || !bHasRun && (prevAttr1 != attr2 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    _wordWidth2 += borderWidth;
                                                }
                                                if (bIsTwoByte && i3 == i2) {
                                                    fWidth2 += borderWidth;
                                                } else if (i3 >= i2 && i3 < nCharIndex2 && !bHasRun && (prevAttr1 != attr2 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    fWidth2 += borderWidth;
                                                }
                                            }
                                            if (!(_wordWidth2 + shapeStyle.lineWidth + shapeStyle.miterLimit > maxWidth)) {
                                                bHasRun = shapeStyle.textStyle.isHiddenFrom(i3, 1);
                                                i3++;
                                                continue;
                                            }
                                        }
                                    }
                                }
                                // the word is complete: record the first word's width
                                if (prevAttr1 != null) {
                                    _wordWidth2 += borderWidth;
                                }
                                float fGap0;
                                if (bHyphen) {
                                    fGap0 = _wordWidth2 + (shapeStyle.lineWidth + fHyphenWidth);
                                } else {
                                    fGap0 = _wordWidth2 + (shapeStyle.lineWidth + shapeStyle.miterLimit);
                                }
                                if (bIsTwoByte) {
                                    int docType = docModel.getStyleManager().getDocType((DocElement) docModel);
                                    fGap0 = fGap0 + (shapeStyle.dashStyle == 1 && docType != 14 ? shapeStyle.dashOffset : 0.0f) + fGap;
                                }
                                if (bIsTwoByte) {
                                    fHeight = fGap0;
                                }
                                if (fGap0 >= maxWidth) {
                                    fGap0 = maxWidth;
                                }
                                if (fHeight <= maxWidth) {
                                    fHeight = Math.max(fHeight, fGap0);
                                } else {
                                    fHeight = Math.min(fHeight, maxWidth);
                                }
                                bIsTwoByte = false;
                                bHasRun = shapeStyle.textStyle.isHiddenFrom(nCharIndex2 - 1, 1);
                                break;
                            }
                        } else {
                            if (fillStyle == null) {
                                shapeStyle.runs = shapeStyle.textStyle.getRunsAt(i2, 0, shapeStyle.runs);
                                compositeFont = FontCache.getFont(shapeStyle.runs[0], shapeStyle.runs[1], attrStyleManager);
                                compositeFontMetrics = FontCache.getMetrics(compositeFont);
                                fillStyle = attrStyleManager.getFillStyle(formatOptions, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getStyleAttributes());
                                if (attrStyleManager.getFieldLevel(shapeStyle.runs[0], shapeStyle.runs[1]) > 0 || attrStyleManager.getSpecialCount(shapeStyle.runs[0]) > 0) {
                                    bAborted = true;
                                    break loop0;
                                }
                            }
                            if (c != ' ' && c != '\u3000' && c != '\u2003') {
                                fWidth = Math.max(fWidth2, fWidth);
                                fWidth2 = 0.0f;
                            } else {
                                boolean specialSpaceKern = false;
                                if (!bIsJustify0 || c != ' ' || FontUtils.isSpecialFamily(compositeFontMetrics.getFont().getFamily()))
                                    ;
                                else {
                                    char c1 = i2 == 0 ? (char) 0 : decodedText.charAt(i2);
                                    char c2 = decodedText.charAt(i2 + 1);
                                    specialSpaceKern = FontUtils.needsKerning(c1, c2);
                                }
                                float _wordWidth;
                                if (specialSpaceKern)
                                    _wordWidth = compositeFontMetrics.baseMetrics.getSpaceWidth(fillStyle);
                                else
                                    _wordWidth = compositeFontMetrics.charWidth(c, fillStyle, true, 0);
                                nCharIndex2 = i2 + 1;
                                fWidth2 += _wordWidth;
                            }
                            bHasRun = false;
                        }
                        i2 = nCharIndex2;
                        if (i2 < nEndIndex - 1) {
                            continue;
                        }
                    }
                }
                if (prevAttr1 != null) {
                    fWidth2 += borderWidth;
                }
                fWidth = Math.max(fWidth, fWidth2);
                break;
            }
        }
        catch (Exception exception) {
            // a failed measure keeps the widths gathered so far
        }
        finally {
            float fTotal = fWidth + (shapeStyle.lineWidth + shapeStyle.miterLimit + (shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0.0f)) + fGap;
            fCache = shapeStyle.cachedPath;
            if (fCache == null || fCache.length != 2) {
                fCache = new float[2];
                shapeStyle.cachedPath = fCache;
            }
            fCache[0] = fTotal;
            fCache[1] = fHeight;
            if (drawObject != null) {
                drawObject.dispose();
            }
            alignParams.end();
            alignParams.release();
        }
        return bAborted ? null : fCache;
    }

    // Uses the quick measure where the paragraph allows it, else lays the text out in full.
    public static float[] measureBlock(DocumentModel docModel, TextRun firstRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, FormatOptions formatOptions, long lStart, long lEnd, long lTime, float fGap, float fBase, LayoutNode parentNode, boolean bCalc) {
        byte oldLineStyle;
        byte oldShapeType;
        float oldMiterLimit;
        float oldDashLength;
        float oldScale;
        float[] result = null;
        if (paraStyle.bulletType == 1 || paraStyle.bulletType == 0) {
            result = LayoutUtils.measureLine(docModel, firstRun, charStyle, paraStyle, shapeStyle, formatOptions, lStart, lEnd, lTime, fGap, fBase, bCalc);
        }
        if (result == null) {
            oldLineStyle = shapeStyle.lineStyle;
            oldShapeType = shapeStyle.shapeType;
            oldMiterLimit = shapeStyle.miterLimit;
            oldDashLength = shapeStyle.dashLength;
            oldScale = shapeStyle.scale;
            try {
                int hints;
                LayoutElement layoutElement = (LayoutElement) DrawObjectFactory.createFromType(firstRun, (short) 4, docModel);
                layoutElement.setParent(parentNode);
                layoutElement.setLayoutMode((short) 2);
                shapeStyle.lineStyle = 0;
                shapeStyle.shapeType = 0;
                hints = FlagUtil.setTextFlag(FlagUtil.setTextFlag(FlagUtil.setTextFlag(0, 2, true), 8, true), 4, true);
                layoutElement.setSize(2.1474836E09F, paraStyle.hangIndent);
                shapeStyle.dirtyFlag = true;
                layoutElement.layout(docModel, charStyle, paraStyle, shapeStyle, null, null, null, lStart, lEnd, lTime, (short) 2, hints, paraStyle.hangIndent);
                result = shapeStyle.cachedPath;
                if (result == null || result.length != 2) {
                    result = new float[2];
                    shapeStyle.cachedPath = result;
                }
                result[0] = layoutElement.getLayoutWidth();
                result[1] = LayoutUtils.measureHeight(docModel, layoutElement, charStyle, shapeStyle);
                layoutElement.recycle();
            } catch (Exception exception) {
                // a failed layout keeps whatever was measured
            } finally {
                shapeStyle.lineStyle = oldLineStyle;
                shapeStyle.shapeType = oldShapeType;
                shapeStyle.miterLimit = oldMiterLimit;
                shapeStyle.dashLength = oldDashLength;
                shapeStyle.scale = oldScale;
                shapeStyle.dirtyFlag = false;
            }
            if (result == null) {
                result = new float[2];
            }
        }
        return result;
    }

    // Distance from the current position to the next tab stop.
    private static final float computeTabAdvance(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float currentWidth, TextRun textRun, int placementIndex, float allocatedWidth) {
        boolean tabHandled = false;
        float delta = 0.0f;
        int arraySize = shapeStyle.gradientIndex;
        float newWidth = shapeStyle.dashStyle == 2 ? shapeStyle.dashOffset + shapeStyle.lineWidth : currentWidth;
        for (int tabIndex = 0; tabIndex < arraySize; ++tabIndex) {
            if ((int) (shapeStyle.dashPattern[tabIndex] + 0.95f) <= (int) (currentWidth + 0.95f)) continue;
            if (charStyle.level && (int) (newWidth + 0.95f) > (int) (currentWidth + 0.95f) && (int) (shapeStyle.dashPattern[tabIndex] + 0.95f) > (int) (newWidth + 0.95f)) {
                delta = newWidth - currentWidth;
            } else {
                delta = shapeStyle.dashPattern[tabIndex] - currentWidth;
                if (delta > 0.0f) {
                    delta = delta > allocatedWidth ? allocatedWidth : delta;
                }
                if (delta < 0.0f) {
                    delta = 0.0f;
                }
            }
            tabHandled = true;
            break;
        }
        if (!tabHandled) {
            if (charStyle.level && (int) (newWidth + 0.95f) > (int) (currentWidth + 0.95f)) {
                delta = newWidth - currentWidth;
            } else {
                float tabSpacing = charStyle.lineSpacing;
                if (EditorHelper.isGroupF(doc.getAppType())) {
                    tabSpacing = doc.getStyleManager().getDefaultTabStop(textRun) * DlgUtility.POINT_TO_PIXEL;
                }
                if (currentWidth >= 0.0f) {
                    delta = ((int) ((double) (currentWidth / tabSpacing) + 1.0E-4) + 1) * tabSpacing - currentWidth;
                } else {
                    delta = -currentWidth - (float) ((int) ((double) (-currentWidth / tabSpacing) - 1.0E-4)) * tabSpacing;
                }
                if (delta < 1.0E-4) {
                    delta = tabSpacing;
                }
            }
        }
        return delta;
    }

}
