package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.doc.util.TextEditor;
import app.layout.pagestate.PageStateExtended;
import app.doc.text.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.doc.text.render.TextNode;
import app.draw.pattern.BorderPainter;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.text.style.OffsetFlags;
import app.style2.WpDocument;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.TextureGridPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;

public final class LayoutUtils {

    public static float getIndentWidth(DocumentModel dm, long pos) {
        CellFormat format = dm.getCellFormat();
        TextRun run = dm.getRunAt(pos);
        if (run != null) {
            short[] properties = format.getShadowList(run);
            int levelR = format.getValue36(properties);
            if (levelR == 2 || levelR == 3) {
                return (float) format.getLength34(properties);
            }

            properties = format.getData(0);
            float fontSize = (float) format.getAttrValue(properties, -304) / 1000F;
            float scale = (float) format.getAttrValue(properties, -290) / 100F;
            float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(properties, -293) / 100;

            indentWidth = indentWidth > 0 ? indentWidth : 0;
            return indentWidth;
        }

        short[] properties = format.getData(0);
        float fontSize = (float) format.getAttrValue(properties, -304) / 1000F;
        float scale = (float) format.getAttrValue(properties, -290) / 100F;
        float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(properties, -293) / 100;
        indentWidth = indentWidth > 0 ? indentWidth : 0;
        return indentWidth;

    }

    public static float getSpanWidth(DocumentModel dm, long pos) {
        AttrStyleManager format = (AttrStyleManager) dm.getCellFormat();
        TextRun run = dm.getRunAt(pos);
        float spanWidth = 0;
        if (run != null) {
            short[] properties = format.getShadowList(run);
            int levelR = format.getValue36(properties);
            if (levelR == 2 || levelR == 3) {
                long flags = OffsetFlags.flagsOf(pos);
                if (flags != 1152921504606846976L && flags != 2305843009213693952L) {
                    short[] defaults = format.getData(0);
                    float fontSize = (float) format.getAttrValue(defaults, -304) / 1000F;
                    float scale = (float) format.getAttrValue(defaults, -290) / 100F;
                    float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(defaults, -293) / 100;
                    spanWidth = (float) format.getLength34(properties) - indentWidth;
                }
            }
        }

        long tempPos = pos;
        run = dm.getRunAtOrAfter(pos);
        int levelR = format.classifyKind(run);
        long endOffset = dm.getLastOffset(pos);
        boolean isTemp = false;

        // step over the following runs of kind 22 whose objects are of type 7
        while (levelR == 22) {
            isTemp = true;
            ISolidObject model = (ISolidObject) CellLookup.getObjectAt(dm.getLayoutRoot(), 49, format.getTextIndex(run.getCell()));
            if (model.getObjectType() == 7) {
                pos++;
                if (pos > endOffset) {
                    break;
                }
                run = dm.getRunAtOrAfter(pos);
                levelR = format.classifyKind(run);
            } else {
                break;
            }
        }

        TextRun prevRun = dm.getRunAtOrBefore(tempPos);
        long endPos = prevRun.offsetIn(dm);
        TextRun run2 = dm.getRunAtOrAfter(endPos == tempPos ? pos : tempPos);

        float fontSize = (float) format.getAttrValueBetween(run2, prevRun, -304) / 1000F;
        float scale = (float) format.getAttrValueBetween(run2, prevRun, -290) / 100F;
        float indentWidth = fontSize * scale;
        if (!isTemp) {
            indentWidth = indentWidth + (float) format.getAttrValueBetween(run2, prevRun, -293) * 2 / 100;
        }

        indentWidth = indentWidth + spanWidth;
        indentWidth = indentWidth > 0 ? indentWidth : 0;
        return indentWidth;
    }

    public static float getFontSize(DocumentModel dm, long pos) {
        AttrStyleManager format = (AttrStyleManager) dm.getCellFormat();
        TextRun run = dm.getRunAt(pos);
        long posflag = OffsetFlags.flagsOf(pos);
        if (run == null || posflag == 1152921504606846976L || posflag == 2305843009213693952L) {
            return 12;
        }
        short[] properties = format.getShadowList(run);

        int levelR = format.getValue36(properties);
        if (levelR == 0) {
            return 12;
        }

        float fontSize = format.getLength32(properties);
        if (fontSize <= 0 || fontSize == Float.MIN_VALUE) {
            return 12;
        }
        return fontSize;
    }

    public static float getDefaultCharWidth(DocumentModel dm) {
        AttrStyleManager mgr = (AttrStyleManager) dm.getCellFormat();
        short[] properties = mgr.getData(0);
        AttributeSet2 set = new AttributeSet2();
        set.load(properties);
        float fontSize = mgr.getAttr304(set);
        String name = mgr.getAsianFontName(set);
        if (name == null) {
            name = UIConstants.ASIAN_FONT_NAME;
        }
        int fontStyle = (mgr.isAttr306(set) ? Font.BOLD : 0) | ((mgr.isAttr305(set) ? Font.ITALIC : 0));
        CompositeFontMetrics metrics = FontCache.getGroupMetricsFor(FontCache.getFontByPoint(name, fontStyle, fontSize));
        float scale = mgr.getFloat290(set);
        float width = mgr.getSize293(set);
        float charWidth = metrics.fallbackAdvance('\u6c38', FillStyle.DEFAULT, true, 0) * scale + 2 * width * DlgUtility.POINT_TO_PIXEL;
        return charWidth;
    }

    public static float getCharAdvance(DocumentModel dm, long offset) {
        AttrStyleManager mgr = (AttrStyleManager) dm.getCellFormat();
        TextRun run;
        run = dm.getRunAtOrAfter(offset);
        TextRun run2;
        run2 = dm.getRunAtOrBefore(offset);
        if (run == null || run2 == null) {
            return 0;
        }
        float fontSize = mgr.getAttr304Of(run, run2);
        String name = mgr.getAsianFontName(run);
        int fontStyle = (mgr.isAttr306(run) ? Font.BOLD : 0) | ((mgr.isAttr305(run) ? Font.ITALIC : 0));
        CompositeFontMetrics metrics = FontCache.getGroupMetricsFor(FontCache.getFontByPoint(name, fontStyle, fontSize));
        float scale = mgr.getFloat290(run);
        float width = mgr.getSize293(run);
        DecodedText stringPair;
        stringPair = dm.getText(offset, 1);
        char ch = stringPair.getChars()[0];
        DecodedText.release(stringPair);
        float charWidth = metrics.fallbackAdvance(ch, FillStyle.DEFAULT, true, 0);
        if (charWidth == 0 && (ch == '\n' || ch == '\r')) {
            return 8;
        }
        charWidth = charWidth * scale + 2 * width * DlgUtility.POINT_TO_PIXEL;

        return charWidth;
    }

    public static float adjustBorders(LayoutNode node, int specifiedLen) {
        float dif = 0;
        if (node != null && node.getColorModel() != null) {
            PooledFrameBorder border = (PooledFrameBorder) node.getColorModel();

            if (specifiedLen == 2) {
                if (node.isEmptyElement()) {
                    border.setTopEmpty(true);
                } else if (node.copy() != null) {
                    border.setBottomEmpty(true);
                }
                if (!border.isTopEmpty()) {
                    dif += border.getTopSize() + border.fixedTop;
                }
                if (!border.isBottomEmpty()) {
                    dif += border.getBottomSize() + border.fixedBottom;
                } else if (border.hidden) {
                    dif += border.fixedTop;
                }
                node.setTop(node.getBoxHeight() + dif);
            } else if (specifiedLen == 1) {
                if (node.isEmptyElement()) {
                    border.setRightEmpty(true);
                } else if (node.copy() != null) {
                    border.setLeftEmpty(true);
                }
                if (!border.isRightEmpty()) {
                    dif += border.getRightSize() + border.fixedRight;
                }
                if (!border.isLeftEmpty()) {
                    dif += border.getLeftSize() + border.fixedLeft;
                } else if (border.hidden) {
                    dif += border.fixedRight;
                }
                node.setBottom(node.getBoxWidth() + dif);
            } else if (specifiedLen == 0) {
                if (node.isEmptyElement()) {
                    border.setLeftEmpty(true);
                } else if (node.copy() != null) {
                    border.setRightEmpty(true);
                }
                if (!border.isLeftEmpty()) {
                    dif += border.getLeftSize() + border.fixedLeft;
                }
                if (!border.isRightEmpty()) {
                    dif += border.getRightSize() + border.fixedRight;
                } else if (border.hidden) {
                    dif += border.fixedLeft;
                }
                node.setBottom(node.getBoxWidth() + dif);
            }
        }
        return dif;
    }

    protected static FrameRenderer createBorder(DocumentModel dm, TextRun run, LayoutNode node) {
        short[] properties = ((AttrStyleManager) ((WpDocument) dm).getCellFormat()).getSecondaryArrayFrom(node.getAttributes().getCell(), run);
        return createBorderWithStyle(dm, run, node, properties);
    }

    protected static FrameRenderer createBorderWithStyle(DocumentModel dm, TextRun run, LayoutNode node, short[] properties) {
        FrameRenderer border = null;
        if (properties != null) {
            AttrStyleManager fmtClass = (AttrStyleManager) ((WpDocument) dm).getCellFormat();
            TextRun ownerRun = node.getAttributes();
            CellRef cellRef = ownerRun == null ? null : ownerRun.getCell();
            TextRun prcRun = run;
            if (run != null && fmtClass.getLevelE(run) == 1) {
                return null;
            }

            long start = node.getStartOffset(dm);
            DecodedText stringPair = dm.getText(start, node.getEndOffset(dm) - start);
            char ch = stringPair.first();
            int len = stringPair.length;
            DecodedText.release(stringPair);
            if (len < 3 && (ch >= '\n' && ch <= '\u000F')) {
                FrameRenderer currBorder = null;
                if (node.getPrevious() != null) {
                    currBorder = node.getPrevious().getColorModel();
                }
                if (currBorder != null) {
                    ((PooledFrameBorder) currBorder).setRightEmpty(false);
                }
                return null;
            }
            int levelR2 = fmtClass.getValue205(properties);
            if (levelR2 < 0) {
                return null;
            }
            float fontSize = 0;
            Color color = fmtClass.getColor204(properties);
            if (color == null) {
                color = UIConstants.WINDOW_FONTCOLOR;
            }
            fontSize = fmtClass.getPercent203(properties);

            fontSize = ((float) fontSize) * DlgUtility.POINT_TO_PIXEL;
            BorderStroke edgeBorder = null;
            BorderStroke midBorder = null;
            BorderStroke edgeMBorder = null;
            BorderStroke midMBorder = null;
            BorderPainter hideMBorder = null;
            BorderPainter hideBorder = null;
            BorderPainter horiMBorder = null;
            BorderPainter vertMBorder = null;
            edgeBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder.setStyle(1);

            short[] attributes = prcRun == null ? null : fmtClass.getTertiaryArrayFrom(cellRef, prcRun);
            if (attributes != null) {
                int levelM = fmtClass.getValue205(attributes);
                Color mColor = fmtClass.getColor204(attributes);
                if (mColor == null) {
                    mColor = UIConstants.WINDOW_FONTCOLOR;
                }
                float mfontSize = fmtClass.getPercent203(attributes);
                float mSize = ((float) mfontSize) * DlgUtility.POINT_TO_PIXEL;
                edgeMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder.setStyle(1);
            } else {
                edgeMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder.setStyle(1);
            }
            short[] editAttributes = run == null ? null : fmtClass.getChildRecordBetween(cellRef, run);
            boolean editChanged = false;
            if (editAttributes != null) {
                editChanged = fmtClass.isEditable(editAttributes);
            }

            hideBorder = BorderStrokeFactory.createPainter(null, edgeBorder, midBorder, null);
            hideMBorder = BorderStrokeFactory.createPainter(null, null, midMBorder, edgeBorder);
            horiMBorder = BorderStrokeFactory.createPainter(midBorder, edgeMBorder, null, null);
            vertMBorder = BorderStrokeFactory.createPainter(midMBorder, null, null, edgeMBorder);

            border = new PooledFrameBorder(midBorder, edgeBorder, midMBorder, edgeMBorder, editChanged);
            ((PooledFrameBorder) border).setPieces(hideBorder, hideMBorder, vertMBorder, horiMBorder);
            FrameRenderer prev = null;
            if (node.getPrevious() != null) {
                prev = node.getPrevious().getColorModel();
            }
            short nodeTyp = 0;
            if (node.getParent() != null) {
                nodeTyp = node.getParent().getType();
            }
            // a neighbouring border drawn with the same stroke is joined to this one
            if (nodeTyp == 0 || nodeTyp == 1) {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -1.0F, 0, 0);
                } else {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -2.0F, 0, 1.0F);
                }
                if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                        && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                    ((PooledFrameBorder) border).setLeftEmpty(true);
                    ((PooledFrameBorder) prev).setRightEmpty(true);
                }
            } else {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(0, 0, -1.0F, -1.0F);
                } else {
                    ((PooledFrameBorder) border).setOffsets(1.0F, 0, -2.0F, -1.0F);
                }
                if (nodeTyp == 2) {
                    if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                            && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                        ((PooledFrameBorder) border).setTopEmpty(true);
                        ((PooledFrameBorder) prev).setBottomEmpty(true);
                    }
                } else if (nodeTyp == 3) {
                    if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                            && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                        ((PooledFrameBorder) border).setBottomEmpty(true);
                        ((PooledFrameBorder) prev).setTopEmpty(true);
                    }
                }
            }
        }
        return border;
    }

    protected static FrameRenderer createBorderSimple(DocumentModel dm, TextRun run, LayoutNode node, short[] properties, CellRef cellRef) {
        FrameRenderer border = null;
        AttrStyleManager fmtClass = (AttrStyleManager) ((WpDocument) dm).getCellFormat();
        TextRun prcRun = run;
        if (properties != null) {
            if (run != null && fmtClass.getLevelE(run) == 1) {
                return null;
            }

            Color color = null;
            float fontSize = 0;
            short[] attributes;
            int levelM;
            Color mColor;
            BorderStroke edgeBorder = null;
            BorderStroke midBorder = null;
            BorderStroke edgeMBorder = null;
            BorderStroke midMBorder = null;
            BorderPainter hideBorder = null;
            BorderPainter hideMBorder = null;
            BorderPainter horiMBorder = null;
            BorderPainter vertMBorder = null;
            int levelR2 = fmtClass.getValue205(properties);
            if (levelR2 < 0) {
                return null;
            }
            color = fmtClass.getColor204(properties);
            if (color == null) {
                color = UIConstants.WINDOW_FONTCOLOR;
            }
            fontSize = fmtClass.getPercent203(properties);
            fontSize = ((float) fontSize) * DlgUtility.POINT_TO_PIXEL;
            edgeBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder.setStyle(1);

            if (prcRun == null) {
                attributes = null;
            } else {
                attributes = fmtClass.getTertiaryArrayFrom(cellRef, prcRun);
            }
            if (attributes != null) {
                levelM = fmtClass.getValue205(attributes);
                mColor = fmtClass.getColor204(attributes);
                if (mColor == null) {
                    mColor = UIConstants.WINDOW_FONTCOLOR;
                }
                float mfontSize = fmtClass.getPercent203(attributes);
                float mSize = ((float) mfontSize) * DlgUtility.POINT_TO_PIXEL;
                edgeMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder.setStyle(1);
            } else {
                edgeMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder.setStyle(1);
            }
            short[] editAttributes;
            if (prcRun == null) {
                editAttributes = null;
            } else {
                editAttributes = fmtClass.getChildRecordBetween(cellRef, prcRun);
            }
            boolean editChanged = false;
            if (editAttributes != null) {
                editChanged = fmtClass.isEditable(editAttributes);
            }

            hideBorder = BorderStrokeFactory.createPainter(null, edgeBorder, midBorder, null);
            hideMBorder = BorderStrokeFactory.createPainter(null, null, midMBorder, edgeBorder);
            horiMBorder = BorderStrokeFactory.createPainter(midBorder, edgeMBorder, null, null);
            vertMBorder = BorderStrokeFactory.createPainter(midMBorder, null, null, edgeMBorder);

            border = new PooledFrameBorder(midBorder, edgeBorder, midMBorder, edgeMBorder, editChanged);
            ((PooledFrameBorder) border).setPieces(hideBorder, hideMBorder, vertMBorder, horiMBorder);
            short nodeTyp = 0;
            if (node.getParent() != null) {
                nodeTyp = node.getParent().getType();
            }
            if (nodeTyp == 0 || nodeTyp == 1) {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -1.0F, 0, 0);
                } else {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -2.0F, 0, 1.0F);
                }
            } else {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(0, 0, -1.0F, -1.0F);
                } else {
                    ((PooledFrameBorder) border).setOffsets(1.0F, 0, -2.0F, -1.0F);
                }
            }
        }
        return border;
    }

    public static Paint createTexturePaint(DocumentModel dm, TextRun run, LayoutNode node) {
        TexturePaint texturePaint = null;
        CellFormat format = dm.getCellFormat();
        short[] properties = format.getQuaternaryArrayFrom(node.getAttributes().getCell(), run);
        if (properties != null) {
            int loadStyleIndex = format.getValue230(properties);
            Color color1 = format.getColor229(properties);
            Color color2 = format.getColor212(properties);
            texturePaint = TextureGridPanel.createPaint(loadStyleIndex, color1, color2, true);
        }
        return texturePaint;
    }

    protected static void paintBorder(FrameRenderer border, LayoutNode node, Graphics gc, float startX, float startY, float maginfiedr) {
        if (border != null) {
            float dif;
            float margX, margW, margY, margW2;
            PooledFrameBorder bdrdraw = (PooledFrameBorder) border;
            margX = node.getLeftPos() + bdrdraw.marginTop;
            margW = bdrdraw.marginBottom;
            margY = node.getTopPos() + bdrdraw.marginLeft;
            margW2 = bdrdraw.marginRight;

            short nodeTyp = node.getType();

            if (nodeTyp == 0 || nodeTyp == 1) {
                dif = bdrdraw.getSideSize(2, maginfiedr) / maginfiedr;
                margY = margY + dif;
                margW2 = margW2 - 2 * dif;
            } else {
                dif = bdrdraw.getSideSize(0, maginfiedr) / maginfiedr;
                margX = margX + dif;
                margW = margW - 2 * dif;
            }

            Shape src = gc.getClip();
            border.draw(gc, startX + margX, startY + margY,
                    margW, margW2, maginfiedr, src, false);
        }
    }

    public static float computeIndentAdjust(LayoutNode node, LayoutNode val, int tableCode, PooledFrameBorder bdrdraw, float result) {
        float adjust = 0f;
        boolean isTemp = true;
        LayoutNode secondNode = node.getParent();
        if (secondNode != null) {
            int secondCode = secondNode.getIndex();
            if (secondCode == 18) {
                float vertial;
                if (tableCode == 0 || tableCode == 1) {
                    vertial = secondNode.getHorizontalLimit();
                } else if (tableCode == 2) {
                    vertial = secondNode.getVerticalLimit();
                } else {
                    vertial = secondNode.getDefaultLimit();
                }
                DocumentModel scaleModel = val.getOwnerModel();
                DecodedText stringPair;
                stringPair = scaleModel.getText(val.getStartOffset(scaleModel), val.getEndOffset(scaleModel) - val.getStartOffset(scaleModel));
                if (stringPair.length == 1 && result >= vertial && ((TextEditor) secondNode.getComponent()).getDocTypeCode() != 12) {
                    if (((TextNode) val).getFlag() != 1) {
                        adjust += vertial;
                        isTemp = false;
                    }
                } else if (stringPair.length == 1) {
                    adjust += result;
                } else if (result >= vertial && stringPair.length >= 2
                        && (stringPair.charAt(stringPair.getBeginIndex() + 1) == '\n' || stringPair.charAt(stringPair.getBeginIndex() + 1) == '\r')) {
                    adjust += result - GlyphSpacing.value + 2;
                }
                DecodedText.release(stringPair);
            } else if (secondCode == 29) {
                float breakHeight = ((PageStateExtended) secondNode).getBreakHeight();
                if (result > breakHeight) {
                    adjust += breakHeight;
                    isTemp = false;
                }
            }
        }
        if (bdrdraw != null) {
            if (tableCode == 0 || tableCode == 1) {
                if (isTemp && bdrdraw.isRightEmpty()) {
                    bdrdraw.setRightEmpty(false);
                } else if (!isTemp && !bdrdraw.isRightEmpty()) {
                    bdrdraw.setRightEmpty(true);
                }
            } else if (tableCode == 2) {
                if (isTemp && bdrdraw.isBottomEmpty()) {
                    bdrdraw.setBottomEmpty(false);
                } else if (!isTemp && !bdrdraw.isBottomEmpty()) {
                    bdrdraw.setBottomEmpty(true);
                }
            } else {
                if (isTemp && bdrdraw.isTopEmpty()) {
                    bdrdraw.setTopEmpty(false);
                } else if (!isTemp && !bdrdraw.isTopEmpty()) {
                    bdrdraw.setTopEmpty(true);
                }
            }
        }
        return adjust;
    }

    public static void assignSequenceNumbers(PageLayoutView pv, Anchor stoppingPoint) {
        if (pv == null) {
            return;
        }
        DocumentModel dm = pv.getOwnerModel();
        AttrStyleManager mgr = (AttrStyleManager) dm.getCellFormat();
        LayoutNode node = pv.getFirst();
        int count = 1;
        long priorTo = node.getLineOffset(dm);
        while (node != null) {
            if (node.isFiltered()) {
                node.getNext();
                return;
            }
            LayoutBox box = (LayoutBox) node.getFirst();
            while (box != null) {
                if (box.isFiltered() || !mgr.isUnderlined(box.getAttributes().getCell())) {
                    if (box.charIndex > 0) {
                        box.charIndex = 0;
                    }
                    box = (LayoutBox) box.getNext();
                    continue;
                }

                LayoutNode line = box.getFirst();
                while (line != null) {
                    if (line.isFiltered()) {
                        line = line.getNext();
                        continue;
                    }
                    if (mgr.getOrder(line.getAttributes().getCell()) == Integer.MIN_VALUE) {
                        count += Math.max(0, ((LayoutElement) line).getLineCount());
                    }
                    line = line.getNext();
                }

                box.charIndex = count;

                box = (LayoutBox) box.getNext();
                if (box != null) {
                    long limit = box.getLineOffset(dm);
                    if (limit > priorTo) {
                        int decider = mgr.getSkewY(box.getAttributes().getCell());
                        if (decider == 1) {
                            count = 1;
                        }
                        priorTo = limit;
                    }
                }
            }

            node = node.getNext();
            if (node != null) {
                if (node == stoppingPoint) {
                    return;
                }
                long limit = node.getLineOffset(dm);

                int decider = mgr.getSkewY(node.getAttributes().getCell());
                if (limit > priorTo) {
                    if (decider != 2) {
                        count = 1;
                    }
                    priorTo = limit;
                } else if (decider == 0) {
                    count = 1;
                }
            }
        }
    }

    public static float computeAdvance(TextFontMetrics desc, float[] mRawAdvance, TextNode cell, CharStyle myStyle, boolean reversed, byte rightToLeft, float advance, boolean beginning) {
        float result;
        FillStyle style = cell.getFillStyle();
        int type = cell.getIndex();
        int flags = cell.getFontFlags();

        if (myStyle.endOffset == 1) {
            mRawAdvance = FontUtils.adjustSpacingLeft(desc, mRawAdvance, style, myStyle.doubleStrike, reversed, flags);
        } else if (myStyle.endOffset == 2) {
            mRawAdvance = FontUtils.adjustSpacingRight(desc, mRawAdvance, style, myStyle.doubleStrike, reversed, flags);
        }
        float offset = 0;
        if (beginning) {
            offset = -FontFeatureUtil.computeOffset(desc, 0, rightToLeft, style, flags);
        } else {
            offset = FontFeatureUtil.computeOffset(desc, 0, rightToLeft, style, flags);
        }
        if (!reversed) {
            if (beginning) {
                result = advance + cell.getIndentOffset() + offset - mRawAdvance[0];
            } else {
                result = advance + cell.getIndentOffset() + offset + mRawAdvance[0];
            }
        } else {
            if (type == 13) {
                result = ((TextRun2) cell).getPad() + ((TextRun2) cell).getTrailing() + FontUtils.measureHeight(((TextRun2) cell).bodyFontSet.primary, FontLayoutUtil.unpackLevel(flags), false, false, myStyle.doubleStrike, false);
            } else {
                result = advance + cell.getIndentOffset() + offset + mRawAdvance[0];
            }
        }
        return result;
    }

}
