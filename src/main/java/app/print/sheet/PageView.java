package app.print.sheet;

import game.commonkit.DlgUtility;
import game.commonkit.Platform;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.PooledGraphics;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.file.print.Precision;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.FormulaRefs;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;

import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.Container2;
import app.geom.render.ItemNode;
import app.geom.render.GroupNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.api.layout.node.LayoutRequest;
import app.geom.render.LevelMargins;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.EmptyShape;
import app.text.run.FillStyle;
import app.text.run.ParaStyle;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.editor.draw.layout.LayoutHelper;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentPane;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;
import app.text.layout3.FlowItem;
import app.text.layout3.FlowUtil;
import app.editor.layout.ItemFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.style2.TextEditUtil;
import app.attrs.BitMaskUtil;
import app.export.ExportState;
import app.ui.font.ScaledFontRenderer;
import sheet.render.CellPainter;
import app.clipboard.ShapeMouseHandler;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PageView extends EmptyShape implements Anchor, GroupNode {

    private float originX;
    private float originY;
    private float headerWidth;
    private float headerHeight;
    public FormulaRefs model;
    private int pageIndex;
    private LayoutNode parent;
    private LayoutNode backLink;
    private LayoutNode frontLink;
    private byte pageKind;
    private static BorderStroke cornerMarker;

    public void setModel(FormulaRefs sheetStore) {
        this.model = sheetStore;
    }

    @Override
    public int getNodeType() {
        return 53;
    }

    private SheetLayoutNode loadSection(boolean header) {
        SheetLayoutNode sp = (SheetLayoutNode) model.getRegionNode(pageKind, header);
        sp.setParent(this);
        if (sp.needsAttach()) {
            sp.attachTo(this);
        }
        return sp;
    }

    @Override
    public void paint(FontConfig g, LayoutParams params, float x, float y, float scale) {
        paintPage(g, params, x, y, scale, false);
    }

    @Override
    public void paintPage(FontConfig g, LayoutParams params, float x, float y, float scale, boolean printing) {
        if (model == null) return;
        DocumentPane pane = (DocumentPane) getComponent();
        AppContext2 context2 = pane.getMainControl();
        TextRun textRun = model.getContext();
        float width = model.getWidth();
        float height = model.getHeight();
        float left = model.getRegionValue(pageKind, (byte) 4);
        float right = model.getRegionValue(pageKind, (byte) 8);
        float top = model.getRegionValue(pageKind, (byte) 1);
        float bottom = model.getRegionValue(pageKind, (byte) 2);
        g.setTextHint(this.getHintFlags());
        DocumentModel context = getScaleInfo();
        AffineTransform oldTransform = g.getTransform();
        Shape oldClip = g.getClip();
        g.translate((int) (originX * scale), (int) (originY * scale));
        g.clipRect(0, 0, (int) (width * scale) + 2, (int) (height * scale) + 2);
        paintBackground(g, context, width, height, scale);
        Shape fillArea = null;
        if (g instanceof PooledGraphics) {
            fillArea = g.getClip();
            this.clipToPaper(g, context, null, width, height, scale);
        }

        paintPaper(g, context, false, width, height, left, right, top, bottom, scale);
        Shape clip = null;
        g.setClipEnabled(!printing);
        SheetLayoutNode firstNode = loadSection(true);
        SheetLayoutNode secondNode = loadSection(false);
        try {
            if (firstNode != null) {
                List list = firstNode.getItems();
                if (list != null && list.size() > 0) {
                    this.paintSolids(context2, g, context, params, width, height, scale, true, true, list);
                }
                if (printing) {
                    firstNode.paint(g, params, 0, 0, scale);
                } else if (firstNode.isVisibleFlag()) {
                    firstNode.paint(g, params, 0, 0, scale);
                    LayoutUtils.drawBorder(g, firstNode, firstNode.getX(), firstNode.getY(), firstNode.getWidth(), firstNode.getHeight(), scale, true);
                }
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, false, list);
            }
            if (secondNode != null) {
                List list = secondNode.getItems();
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, true, list);
                if (printing) {
                    secondNode.paint(g, params, 0, 0, scale);
                } else if (secondNode.isVisibleFlag()) {
                    secondNode.paint(g, params, 0, 0, scale);
                    LayoutUtils.drawBorder(g, secondNode, secondNode.getX(), secondNode.getY(), secondNode.getWidth(), secondNode.getHeight(), scale, true);
                }
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, false, list);
            }
            LayoutHelper.applyScale(this, scale);
            g.setClipEnabled(printing);

            boolean defFontFlag = true;
            LayoutNode parent = getParent();
            if (parent != null) {
                PageLayoutView dp = (PageLayoutView) parent;
                defFontFlag = dp.getStyle() != null ? dp.getStyle().useDefaultFont : true;
            }
            if (defFontFlag) {
                if (clip == null) {
                    clip = g.getClip();
                }
                Rectangle clipBounds = clip.getBounds();
                ScaledFontRenderer.setOwnerThread(Thread.currentThread().hashCode());
                this.paintHeaderFooter(context2, g, clipBounds, left, top, width - left - right, height - top - bottom, scale);
                ScaledFontRenderer.setOwnerThread(-1);
                LayoutUtils.drawBorder(g, this, 0f, 0f, 0f, 0f, scale, true);
            }
            g.setClipEnabled(false);
            if (printing) {
                if (firstNode != null) {
                    if (clip == null) {
                        clip = g.getClip();
                    }
                    paintPageNumber(g, context, textRun, firstNode, scale, true, clip);
                }
                if (secondNode != null) {
                    if (clip == null) {
                        clip = g.getClip();
                    }
                    paintPageNumber(g, context, textRun, secondNode, scale, false, clip);
                }
            }
            RulerView ruler = (RulerView) EditorHelper.findPaintHandler(pane);
            if (ruler != null) {
                ruler.setOwner(this);
                if (fillArea != null) g.setClip(fillArea);
                ruler.paintRuler(g, scale, this);
            }
        } catch (Exception e) {
        } finally {
            g.setTransform(oldTransform);
            g.setClip(oldClip);
        }
    }

    private void paintHeaderFooter(AppContext2 context2, FontConfig g, Rectangle clipBounds, float x, float y,
                                   float pageWidth, float pageHeight, float scale) {
        if (model == null) return;
        int rowIndex = pageIndex;
        boolean state = model.containsIndex(rowIndex);
        SheetViewport viewport = model.getCellAt(rowIndex);
        if (headerWidth <= 0) {
            headerWidth = viewport.getTop();
            headerHeight = viewport.getBottom();
        }

        float cellX = 0;
        float cellY = 0;
        int hAlign = viewport.getAlignX();
        if (hAlign == 1) {
            cellX = (pageWidth - headerWidth) / 2;
        } else if (hAlign == 2) {
            cellX = pageWidth - headerWidth;
        }
        int vAlign = viewport.getAlignY();
        if (vAlign == 1) {
            cellY = (pageHeight - headerHeight) / 2;
        } else if (vAlign == 2) {
            cellY = pageHeight - headerHeight;
        }
        CellPainter.attachContainer(context2, (Container) getComponent());
        CellPainter.paintCellAt(context2, model.getSheet().getContentSheet(), g, (int) ((x + cellX) * scale), (int) ((y + cellY) * scale), (int) (headerWidth * scale), (int) (headerHeight * scale), viewport, true, scale);

        if (!state) {
            model.releaseViewport(viewport);
        }
    }

    private void paintBackground(FontConfig g, DocumentModel context, float width, float height, float scale) {
        Color color = g.getColor();
        Container2 params = getContainer();
        CharStyle style = null;
        if (params != null) {
            style = params.getStyle();
        }
        if (style != null && style.baseline != 2) {
            g.setColor(UIConstants.WINDOW_BACKCOLOR);
            g.fillRect(0, 0, (int) (width * scale), (int) (height * scale));
            g.setColor(Color.black);
            g.drawRect(0, 0, (int) (width * scale - 1), (int) (height * scale - 1));
            g.fillRect(2, (int) (height * scale), (int) (width * scale), 2);
            g.fillRect((int) (width * scale), 2, 2, (int) (height * scale));
        }
        g.setColor(color);
    }

    private void paintCornerMarks(Graphics g, float width, float height, float left, float right, float top, float bottom, float scale) {
        Color color = g.getColor();
        g.setColor(Color.lightGray);
        int size = 30;
        if (top > 0 && left > 0) {
            g.drawLine((int) (left * scale), (int) ((top - size) * scale), (int) (left * scale), (int) (top * scale));
            g.drawLine((int) ((left - size) * scale), (int) (top * scale), (int) (left * scale), (int) (top * scale));
        }
        if (top > 0 && right > 0) {
            g.drawLine((int) ((width - right) * scale), (int) ((top - size) * scale), (int) ((width - right) * scale), (int) (top * scale));
            g.drawLine((int) ((width - right) * scale), (int) (top * scale), (int) ((width - right + size) * scale), (int) (top * scale));
        }
        if (bottom > 0 && left > 0) {
            g.drawLine((int) (left * scale), (int) ((height - bottom) * scale), (int) (left * scale), (int) ((height - bottom + size) * scale));
            g.drawLine((int) ((left - size) * scale), (int) ((height - bottom) * scale), (int) (left * scale), (int) ((height - bottom) * scale));
        }
        if (bottom > 0 && right > 0) {
            g.drawLine((int) ((width - right) * scale), (int) ((height - bottom) * scale), (int) ((width - right) * scale), (int) ((height - bottom + size) * scale));
            g.drawLine((int) ((width - right) * scale), (int) ((height - bottom) * scale), (int) ((width - right + size) * scale), (int) ((height - bottom) * scale));
        }
        g.setColor(color);
    }

    private void paintPageNumber(FontConfig g, DocumentModel context, TextRun textRun2, SheetLayoutNode section, float scale, boolean first, Shape clip) {
        if (cornerMarker == null) {
            cornerMarker = BorderStrokeFactory.create(3, Color.black, 1f);
        }
        g.setXORMode(Color.white);
        float offset = 1;
        float x = section.getX() - offset;
        float y = section.getY() - offset;
        float width = section.getWidth() + offset;
        float height = section.getHeight() + offset;
        cornerMarker.setStyle(0);
        cornerMarker.draw(g, x, y, width, height, scale, clip);
        cornerMarker.draw(g, x, y + height, width, height, scale, clip);
        cornerMarker.setStyle(1);
        cornerMarker.draw(g, x, y, width, height, scale, clip);
        cornerMarker.draw(g, x + width, y, width, height, scale, clip);
        int sheetIndex = context.getSheetIndex(textRun2.getStartOffset(context));
        CellFormat cellFormat = context.getEditor();
        boolean firstPageStyle = cellFormat.isLocked2(textRun2.getCellRef());
        boolean oddPageStyle = cellFormat.isHidden2((CellRef) context);
        TextRun sectionRun = section.getTextRun();
        int styleNumber;
        boolean same;
        StringBuffer str = new StringBuffer();
        if (first) {
            if (firstPageStyle && sectionRun == TextEditUtil.getRunBeforeLevel2(context, textRun2)) {
                styleNumber = 2;
                str.append("首页页眉");
            } else if (oddPageStyle) {
                if (sectionRun == TextEditUtil.getRunBeforeLevel0(context, textRun2)) {
                    styleNumber = 0;
                    str.append("偶数页页眉");
                } else {
                    styleNumber = 1;
                    str.append("奇数页页眉");
                }
            } else {
                styleNumber = 1;
                str.append("页眉");
            }
            same = TextEditUtil.checkRunStyle(context, sheetIndex, styleNumber, 102);
        } else {
            if (firstPageStyle && sectionRun == TextEditUtil.getRunAfterLevel2(context, textRun2)) {
                styleNumber = 2;
                str.append("首页页脚");
            } else if (oddPageStyle) {
                if (sectionRun == TextEditUtil.getRunAfterLevel0(context, textRun2)) {
                    styleNumber = 0;
                    str.append("偶数页页脚");
                } else {
                    styleNumber = 1;
                    str.append("奇数页页脚");
                }
            } else {
                styleNumber = 1;
                str.append("页脚");
            }
            same = TextEditUtil.checkRunStyle(context, sheetIndex, styleNumber, 103);
        }
        DoorData doorData = context.getDocument();
        if (doorData != null && doorData.size() == 265537) {
            str.append("     ");
            try {
                str.append(doorData.getBinder().getSettings().getSheetInfo((byte) 0, sheetIndex).getName());
            } catch (Exception e) {
                g.setPaintMode();
            }
        } else if (context.getSectionCount() > 1) {
            str.append(' ');
            String format = "- 第 \u0001 节 -";
            int k = format.indexOf(1);
            if (k > 0) {
                str.append(format.substring(0, k));
            }
            str.append(Integer.toString(sheetIndex + 1));
            if (k + 1 < format.length()) {
                str.append(format.substring(k + 1, format.length()));
            }
            str.append(' ');
        }
        int sl = str.length();
        char[] array = new char[sl];
        str.getChars(0, sl, array, 0);
        Color color = g.getColor();
        Font oldFont = g.getFont();
        Font dict = DrawingDefaults.labelFont;
        CompositeFontMetrics baseFont = DrawingDefaults.baseFont;
        short alignType = section.getKind();
        float px, py;
        int order;
        int align;
        float pxOffsetDeltaPx = 5;
        float pyOffsetDeltaPx = 10;
        if (alignType == 1) {
            if (LayoutUtils.isRtlLayout()) {
                align = 3;
                order = 1;
                px = x + (width + pxOffsetDeltaPx + baseFont.getHeight());
                py = y + (height - pyOffsetDeltaPx);
            } else {
                align = 2;
                order = 1;
                px = x + (width + pxOffsetDeltaPx + baseFont.getHeight());
                py = y + pyOffsetDeltaPx;
            }
        } else if (alignType == 0) {
            if (LayoutUtils.isRtlLayout()) {
                align = 2;
                order = 51;
                px = x - pxOffsetDeltaPx;
                py = y + pyOffsetDeltaPx;
            } else {
                align = 3;
                order = 51;
                px = x - pxOffsetDeltaPx;
                py = y + (height - pyOffsetDeltaPx);
            }
        } else {
            if (LayoutUtils.isRtlLayout()) {
                align = 1;
                order = 0;
                px = x + (width - pyOffsetDeltaPx);
                py = y - pxOffsetDeltaPx;
            } else {
                align = 0;
                order = 0;
                px = x + pyOffsetDeltaPx;
                py = y - pxOffsetDeltaPx;
            }
        }
        g.setColor(Color.black);
        g.applyFont(dict, FillStyle.DEFAULT);
        if (LayoutUtils.isRtlLayout()) {
            FontUtils.reverseChars(array, 0, array.length, 0);
        }
        LayoutUtils.drawChars(array, array.length, px * scale, py * scale, g, baseFont, null, 0, 0, (short) align, (byte) order, false, 0, 0, 1.0f);
        if (same) {
            array = "与上一节相同".toCharArray();
            if (LayoutUtils.isRtlLayout()) {
                FontUtils.reverseChars(array, 0, array.length, 0);
            }
            float width2 = LayoutUtils.measureChars(null, array, 0, array.length, baseFont, FillStyle.DEFAULT, context, null, null, null, 0, null, 0, false, (byte) order, (short) align, 0, Float.MAX_VALUE, 0, (byte) 0, false, 0, true);
            if (alignType == 1) {
                if (LayoutUtils.isRtlLayout()) {
                    py += width2 + 2 * pyOffsetDeltaPx - height;
                } else {
                    py += (height - width2 - 2 * pyOffsetDeltaPx);
                }
            } else if (alignType == 0) {
                if (LayoutUtils.isRtlLayout()) {
                    py += (height - width2 - 2 * pyOffsetDeltaPx);
                } else {
                    py -= (height - width2 - 2 * pyOffsetDeltaPx);
                }
            } else {
                if (LayoutUtils.isRtlLayout()) {
                    px += width2 + 2 * pyOffsetDeltaPx - width;
                } else {
                    px += (width - width2 - 2 * pyOffsetDeltaPx);
                }
            }
            LayoutUtils.drawChars(array, array.length, px * scale, py * scale, g, baseFont, null, 0, 0, (short) align, (byte) order, false, 0, 0, 1.0f);
        }
        g.setPaintMode();
        g.setFont(oldFont);
        g.setColor(color);
    }

    private void paintSolids(AppContext2 context2, FontConfig g, DocumentModel context, LayoutParams params, float outerWidth, float outerHeight, float scale, boolean settled, boolean bottom, List list) {
        Rectangle clipBounds = g.getClipBounds();
        int selectedCount = 0;
        ItemNode selectedNode = null;
        DocumentPane pane = (DocumentPane) getComponent();
        ShapeView shapeView = pane.getShapeMediator().getView();
        boolean first = true;
        float x1 = Math.max(clipBounds.x, 1);
        float w = Math.min(clipBounds.x + clipBounds.width, outerWidth * scale - Math.max(scale, 1)) - x1;
        float y1 = Math.max(clipBounds.y, 1);
        float h = Math.min(clipBounds.y + clipBounds.height, outerHeight * scale - Math.max(scale, 1)) - y1;
        if (!AppContext2.readOnly && ((ShapeMouseHandler) pane.getDocumentView().getActiveModel()).handler.getValue() != null) {
            ShapeUtils.applyShapeAtts(context2, ((ShapeMouseHandler) pane.getDocumentView().getActiveModel()).handler, null, null);
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ItemNode node = (ItemNode) list.get(i);
            if (node == null) continue;
            if (first && clipBounds != null) {
                g.setClip((int) x1, (int) y1, (int) w, (int) h);
                first = false;
            }
            LevelMargins margins = node.getMargins();
            if (margins == null) {
                if (!bottom) {
                    node.applyFormat(pane, g, params, scale);
                }
                continue;
            }
            if (node.getType() != 49) {
                if (bottom ^ margins.getLayoutType() != 4) {
                    if (settled) FlowUtil.layoutItem(this, node, null, scale, true);
                    node.applyFormat(pane, g, params, scale);
                }
                continue;
            }
            ISolidObject o = (ISolidObject) node.getData();
            byte type = margins.getLayoutType();
            if (o.isSelected()) {
                selectedCount++;
                selectedNode = node;
            }
            if ((bottom ^ type == 4) || (type == 6 && (bottom || node.isAnchored()))) continue;
            if (settled) FlowUtil.layoutItem(this, node, null, scale, true);
            float[] spacing = new float[2];
            if (o.isComposite()) {
                ISolidObject[] children = o.getDirectChild();
                if (children != null) {
                    for (int j = 0, len = children.length; j < len; j++) {
                        ISolidObject solid = children[j];
                        SolidContentInterface sc = solid.getDataByPointer();
                        if (sc instanceof TextContent) {
                            float[] cmb = ((TextContent) sc).getSpacing();
                            spacing[0] = Math.max(spacing[0], cmb[0]);
                            spacing[1] = Math.max(spacing[1], cmb[1]);
                        }
                    }
                }
            } else {
                SolidContentInterface sc = o.getDataByPointer();
                if (sc instanceof TextContent) {
                    spacing = ((TextContent) sc).getSpacing();
                }
            }
            Rectangle2D.Float bounds = o.getShowBounds();
            Rectangle2D.Float inf = null;
            if (spacing[0] != 0 || spacing[1] != 0) {
                inf = new Rectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
                inf.x -= spacing[0];
                inf.width += spacing[0] + spacing[1];
            }
            Rectangle2D.Float vBounds = inf != null ? inf : bounds;
            if (node.getParent() != this || vBounds.intersects(x1 / scale, y1 / scale, w / scale, h / scale)) {
                if (type == 6 && !SelectionUtil.isSelectionAllowed(pane)) {
                    float oddX = 0.0f, oddY = 0.0f;
                    Rectangle2D.Float bounds1 = new Rectangle2D.Float();
                    ShapeLayoutUtil.getBoundsWithBorder(o, bounds1);
                    Rectangle2D.Float position = node.getRect();
                    float offsetX = (position.x - bounds1.x) * scale;
                    float offsetY = (position.y - bounds1.y) * scale;
                    LayoutNode layoutNode = node.getParent();
                    if (layoutNode != this && layoutNode.getNodeType() != getNodeType()) {
                        for (oddX = 0.0f, oddY = 0.0f; layoutNode != null && layoutNode != this; layoutNode = layoutNode.getParent()) {
                            oddX += layoutNode.getX();
                            oddY += layoutNode.getY();
                        }
                        if (layoutNode == null) {
                            continue;
                        }
                        float itemX = node.getX();
                        float itemY = node.getY();
                        float docX = node.getOffsetX(false);
                        float docY = node.getOffsetY(false);
                        int dx = (int) Math.abs(oddX + itemX - docX);
                        int dy = (int) Math.abs(oddY + itemY - docY);
                        if (dx > 0 || dy > 0) {
                            offsetX += (oddX + (itemX - docX)) * scale;
                            offsetY += (oddY + (itemY - docY)) * scale;
                        }
                    }
                    AffineTransform oldTr = null;
                    if (offsetX != 0 || offsetY != 0) {
                        oldTr = g.getTransform();
                        g.translate(offsetX, offsetY);
                    }
                    node.applyFormat(pane, g, params, scale);
                    if (oldTr != null) {
                        g.setTransform(oldTr);
                    }

                } else {
                    node.applyFormat(pane, g, params, scale);
                }
            }
        }
        boolean flag = false;
        if (g.isPrinting()) {
            LayoutNode parent = getParent();
            if (parent != null && parent.getNodeType() == 10) {
                flag = ((Container2) parent).getStyle().baseline == 2;
            }
        }
        if (!bottom && (!g.isPrinting() || (g.isPrinting() && context2.getEditState().mode != 0 && !EditorHelper.isAutoSpacing(context2) && !flag))
                && SelectionUtil.isSelectionAllowed(pane)) {
            paintSelection(g, context, scale, list, selectedCount, pane, shapeView, selectedNode);
        }
        g.setClip(clipBounds);
    }

    /**
     * 绘制选中内容
     */
    protected void paintSelection(FontConfig g, DocumentModel context, float scale, List list, int selectedCount, DocumentPane pane, ShapeView shapeView, ItemNode selectedNode) {
        if (selectedCount != 1) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ItemNode node = (ItemNode) list.get(i);
                if (node == null || node.getType() != 49 || node.getZOrder() < 0) continue;
                ShapeObject shape = (ShapeObject) node.getData();
                if (shape == null || !shape.isSelected()) continue;
                ShapeLayoutUtil.paintDragOutline(shapeView, g, shape, scale, scale, null);
            }
        } else if (selectedNode.getZOrder() >= 0) {
            ShapeLayoutUtil.paintDragOutline(shapeView, g, (ShapeObject) selectedNode.getData(), scale, scale, null);
        }
        if (selectedCount == 1 && selectedNode.getZOrder() >= 0) {
            ShapeObject shape = (ShapeObject) selectedNode.getData();
            LevelMargins margins = shape.getLayoutByPointer();
            long pageCellRef = context.getPositionFor(margins.getPositionID());
            if (shape.getPrintMode() == 1 && shape.getLayoutType() != 6 && !pane.getShapeMediator().isReadOnly()) {
                float oddX = 0.0f, oddY = 0.0f;
                LayoutNode parent = selectedNode.getParent();
                if (parent != null && parent != this && parent.getNodeType() != getNodeType()) {
                    for (oddX = 0.0f, oddY = 0.0f; parent != null && parent != this; parent = parent.getParent()) {
                        float offsetX = parent.getX();
                        float offsetY = parent.getY();
                        oddX += offsetX;
                        oddY += offsetY;
                        if (parent.getNodeType() == getNodeType()) {
                            break;
                        }
                    }
                }
                oddX *= scale;
                oddY *= scale;
                g.translate(oddX, oddY);
                ShapeLayoutUtil.paintEditIcon(pane, g, FlowUtil.resolveRect(pane, selectedNode.getParent(), margins, pageCellRef), margins.isAnchorLock());
                if (oddX != 0 || oddY != 0) {
                    g.translate(-oddX, -oddY);
                }
            }
            ISolidObject solid = shapeView.getEditObject();
            ISolidObject maths = BarcodeUtils.isBarcode(solid) != null ? solid : null;
            if (maths != null) {
                BasicStroke stroke = (BasicStroke) g.getStroke();
                Shape shp = ShapeUtils.getOutline(maths, scale, scale, null, true);
                g.setPaint(ShapeUtils.getPaint(Color.black, true));
                g.setStroke(ShapeUtils.outlineStroke);
                g.draw(shp);
                g.setStroke(stroke);
            }
            if (ShapeUtils.isSelectedForEdit(shapeView.getMediator().getMainControl(), shape)) {
                ShapeUtils.drawObjectHandles(shapeView, g, shape, scale, scale, null);
            }
            ShapeUtils.drawObjectText(shapeView, g, shape, scale, scale, null);
        }
    }

    /**
     * 创建一个页面设置对象
     */
    protected PrintSettings createPrintPage(PrintController pc) {
        return pc.getSettingsFor(1);
    }

    /**
     * 按打印机可打印区域裁剪，结果缓存在文本段上
     */
    private void clipToPaper(FontConfig g, DocumentModel context, PrintSettings page, float width, float height, float scale) {
        PrintController pc = ((DocumentPane) getComponent()).getDocument().getPrintController();
        PrintSettings page1 = page;
        if (page1 == null) {
            page1 = createPrintPage(pc);
        }
        if (!page1.getShowProgress()) {
            return;
        }
        TextRun textRun = this.getTextRun();
        Rectangle result = null;
        ArrayList list = (ArrayList) ((RowSpanElement) textRun).getExtra(0);
        CellFormat format = context.getEditor();
        if (list == null) {
            int scalePercent = page1.getScalePercent();
            if (Platform.isBusy()) {
                scalePercent = 100;
            }
            if (scalePercent == 100 && UIConstants.OS == 0) {
                CellRef cellRef = textRun.getCellRef();
                short[] outlinePattern = format.getOutlinePattern(cellRef);
                int landScape = format.getOrientation(format.getDashPattern(cellRef));
                format.getValue31(outlinePattern);
                double[] sizes = new double[]{DlgUtility.pixelToPoint(width), DlgUtility.pixelToPoint(height)};
                double pageWidth = sizes[0];
                double pageHeight = sizes[1];
                if (landScape == 0) {
                    pageWidth = sizes[1];
                    pageHeight = sizes[0];
                }
                int paperId = PageSetup.findPaperIdBySize(pageWidth, pageHeight);
                result = pc.getPrintArea((int) (Precision.toInch(pageWidth) * 100.0), (int) (Precision.toInch(pageHeight) * 100.0), landScape, paperId, scalePercent, false);
                if (result == null) {
                    result = new Rectangle(0, 0, (int) DlgUtility.pixelToPoint(width), (int) DlgUtility.pixelToPoint(height));
                }
                ArrayList list1 = new ArrayList();
                list1.add(PrintController.getCurrentPrinter());
                list1.add(new Float(width));
                list1.add(new Float(height));
                list1.add(result);
                ((RowSpanElement) textRun).setExtra(0, list1);
            }
        } else {
            Object printer = list.get(0);
            Float wid = (Float) list.get(1);
            Float hei = (Float) list.get(2);
            LayoutNode aparent = this.getParent();
            String text = "";
            if (aparent != null && aparent instanceof PrintLayoutView) {
                text = ((PrintLayoutView) aparent).getPrinterName();
            }
            if (text != null && text.equals(printer) && wid != null && wid.floatValue() == width && hei != null && hei.floatValue() == height) {
                result = (Rectangle) list.get(3);
            } else {
                int scalePercent = page1.getScalePercent();
                if (Platform.isBusy()) {
                    scalePercent = 100;
                }
                if (scalePercent == 100 && UIConstants.OS == 0) {
                    CellRef cellRef = textRun.getCellRef();
                    short[] dashPattern = format.getDashPattern(cellRef);
                    short[] outlinePattern = format.getOutlinePattern(cellRef);
                    int landScape = format.getOrientation(dashPattern);
                    format.getValue31(outlinePattern);
                    double[] sizes = new double[]{DlgUtility.pixelToPoint(width), DlgUtility.pixelToPoint(height)};
                    double pageWidth = sizes[0];
                    double pageHeight = sizes[1];
                    if (landScape == 0) {
                        pageWidth = sizes[1];
                        pageHeight = sizes[0];
                    }
                    int paperId = PageSetup.findPaperIdBySize(pageWidth, pageHeight);
                    result = pc.getPrintArea((int) (Precision.toInch(pageWidth) * 100.0), (int) (Precision.toInch(pageHeight) * 100.0), landScape, paperId, scalePercent, false);
                    if (result == null) {
                        result = new Rectangle(0, 0, (int) DlgUtility.pixelToPoint(width), (int) DlgUtility.pixelToPoint(this.getHeight()));
                    }
                    list.clear();
                    list.add(text);
                    list.add(new Float(width));
                    list.add(new Float(height));
                    list.add(result);
                    ((RowSpanElement) textRun).setExtra(0, list);
                }
            }
        }
        if (result != null) {
            Rectangle bnd = g.getClipBounds();
            Rectangle area;
            if (g.getGraphics2D().getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_PRINTER) {
                area = SwingUtilities.computeIntersection(result.x, result.y, result.width, result.height, bnd);
            } else {
                float w = result.width;
                float x1 = result.x;
                area = SwingUtilities.computeIntersection((int) (MathUtil.fromPixels(x1) * scale), (int) (MathUtil.fromPixels(result.y) * scale),
                        (int) ((MathUtil.fromPixels(w) + MathUtil.fromPixels(x1)) * scale), (int) (MathUtil.fromPixels(result.height + MathUtil.fromPixels(result.y)) * scale),
                        bnd);
            }
            g.setClip(area);
        }
    }

    /**
     * 打印页面
     */
    @Override
    public void printPage(FontConfig g, LayoutParams params, float x, float y, float scale, PrintSettings page) {
        if (model == null) return;
        DocumentPane pane = (DocumentPane) getComponent();
        AppContext2 context2 = pane.getMainControl();
        context2.notifyEvent(20, "suyuan", "initPage", new Object[]{0});
        float width = model.getWidth();
        float height = model.getHeight();
        float left = model.getRegionValue(pageKind, (byte) 4);
        float right = model.getRegionValue(pageKind, (byte) 8);
        float top = model.getRegionValue(pageKind, (byte) 1);
        float bottom = model.getRegionValue(pageKind, (byte) 2);
        g.setTextHint(this.getHintFlags());
        AffineTransform oldTransform = g.getTransform();
        Rectangle oldClip = g.getClipBounds();
        Color oldColor = g.getColor();
        g.translate((int) x, (int) y);
        g.clipRect(0, 0, (int) (width * scale) + 2, (int) (height * scale) + 2);
        DocumentModel context = getScaleInfo();
        paintBackground(g, context, width, height, scale);
        paintPaper(g, context, true, width, height, left, right, top, bottom, scale);
        Shape clip = g.getClip();
        CellFormat cellFormat = context.getEditor();
        int nk = cellFormat.getOrientation(cellFormat.getDashPattern(model.getContext()));
        byte bt = page.getColorCode();
        if (nk == 1 && (bt == 2 || bt == 6 || bt == 8)) {
            nk = 0;
        }
        g.setFontMode(nk);

        SheetLayoutNode firstNode = loadSection(true);
        SheetLayoutNode secondNode = loadSection(false);
        try {
            if (firstNode != null && firstNode.isVisibleFlag()) {
                List list = firstNode.getItems();
                if (list != null && list.size() > 0) {
                    this.paintSolids(context2, g, context, params, width, height, scale, true, true, list);
                }
                firstNode.paint(g, params, 0, 0, scale);
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, false, list);
            }
            if (secondNode != null && secondNode.isVisibleFlag()) {
                List list = secondNode.getItems();
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, true, list);
                secondNode.paint(g, params, 0, 0, scale);
                if (list != null && list.size() > 0)
                    this.paintSolids(context2, g, context, params, width, height, scale, true, false, list);
            }
            Rectangle clipBounds = clip.getBounds();
            ScaledFontRenderer.setOwnerThread(Thread.currentThread().hashCode());
            this.paintHeaderFooter(context2, g, clipBounds, left, top, width - left - right, height - top - bottom, scale);
            ScaledFontRenderer.setOwnerThread(-1);
            g.setTransform(oldTransform);
            g.setColor(oldColor);
            g.setClip(oldClip);
            g.drawRect(0, 0, 0, 0);
        } catch (Exception e) {
        } finally {
            g.setTransform(oldTransform);
            g.setClip(oldClip);
            context2.notifyEvent(20, "suyuan", "releaseWMEnd", new Object[]{0});
        }
    }

    private void paintPaper(FontConfig g, DocumentModel context, boolean printing, float width, float height, float left, float right, float top, float bottom, float scale) {
        Color oldColor = g.getColor();
        Container2 params = getContainer();
        CharStyle style = null;
        Paint fillPaint = null;
        Image image = null;
        int t = 0;
        if (params != null) {
            style = params.getStyle();
            int mm = params.getPatternMode();
            t = params.getPatternType();
            if (t == 3 && mm == 3) {
                image = params.getTileImage();
            } else {
                fillPaint = params.getFillPaint();
            }
        }
        if ((image != null || fillPaint != null) && style != null && style.hasBorder) {
            if (!ExportState.isExporting()) {
                LayoutUtils.fillPattern(g, 0, 0, width, height, scale, params, fillPaint, image, t, printing);
            }
        } else {
            if (style != null && style.baseline != 2) {
                if (style.useDefaultSize) {
                    paintCornerMarks(g, width, height, left, right, top, bottom, scale);
                }
            }
        }
        g.setColor(oldColor);
    }

    /**
     * 释放资源占用
     */
    @Override
    public void release() {
        clearReferences();
    }

    @Override
    public void clearReferences() {
        model = null;
        parent = null;
        backLink = null;
        frontLink = null;
    }

    /**
     * 查询容器
     */
    @Override
    public Component getComponent() {
        return parent != null ? parent.getComponent() : null;
    }

    @Override
    public LayoutNode findViewAt(float px, float py, float dx, float dy, LayoutDispatcher handler) {
        return null;
    }

    @Override
    public Bounds2 getBounds() {
        if (model != null) {
            return new Bounds(originX, originY, model.getWidth(), model.getHeight());
        }
        return null;
    }

    @Override
    public Container2 getContainer() {
        return parent != null ? parent.getContainer() : null;
    }

    @Override
    public short getKind() {
        return 2;
    }

    @Override
    public DocumentModel getScaleInfo() {
        return parent != null ? parent.getScaleInfo() : null;
    }

    @Override
    public float getHeight() {
        return model != null ? model.getHeight() : 0;
    }

    @Override
    public float getOrigin(byte index) {
        if (index == 1) {
            return originY;
        }
        return originX;
    }

    @Override
    public boolean intersects(float x1, float y1, float dx1, float dy1) {
        if (model == null) return false;
        float cx2 = model.getWidth();
        float cy2 = model.getHeight();
        if (dx1 <= 0 || dy1 <= 0 || cx2 <= 0 || cy2 <= 0) return false;
        float dx2 = x1 + dx1;
        float dy2 = y1 + dy1;
        float cx1 = this.originX;
        float cy1 = this.originY;
        float ex2 = cx2 + this.originX;
        float ey2 = cy2 + this.originY;
        if (cx1 < dx2 && cy1 < dy2 && x1 < ex2 && y1 < ey2) {
            return true;
        }
        return false;

    }

    @Override
    public float getExtent(byte index) {
        if (model != null) {
            return index == 1 ? model.getHeight() : model.getWidth();
        }
        return 0;
    }

    @Override
    public Bounds fillBounds(Bounds b) {
        if (model != null) {
            b.setBounds(originX, originY, model.getWidth(), model.getHeight());
        }
        return b;
    }

    @Override
    public float getWidth() {
        return model != null ? model.getWidth() : 0;
    }

    @Override
    public float getX() {
        return originX;
    }

    @Override
    public float getY() {
        return originY;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public Bounds getCaretBounds(long spos, boolean trailing, Bounds b) {
        if (parent != null && model != null) {
            long pos = spos;
            Bounds chk;
            long pt = BitMaskUtil.getTypeBits(pos);
            if (pt == 1152921504606846976L) {
                chk = getPrimaryBand().getCaretBounds(pos, trailing, b);
                chk.x += originX;
                chk.y += originY;
            } else if (pt == 2305843009213693952L) {
                chk = getSecondaryBand().getCaretBounds(pos, trailing, b);
                chk.x += originX;
                chk.y += originY;
            } else {
                chk = b;
            }
            return chk;
        }
        return b;
    }

    @Override
    public Bounds mapPosition(long spos, Bounds outer, boolean trailing, Bounds inner) {
        return inner;
    }

    @Override
    public void paintOverlay(FontConfig g, LayoutParams params, float x, float y, float scale) {
    }

    @Override
    public void setOriginFrom(Bounds b) {
        originX = b.x;
        originY = b.y;
    }

    @Override
    public void setBounds(float x1, float y1, float dx1, float dy1) {
        originX = x1;
        originY = y1;
    }

    @Override
    public void setLocation(float x1, float y1) {
        originX = x1;
        originY = y1;
    }

    @Override
    public void setParent(LayoutNode parent) {
        this.parent = parent;
    }

    @Override
    public LayoutNode getParent() {
        return this.parent;
    }

    @Override
    public void setNext(LayoutNode frontLink) {
        this.frontLink = frontLink;
    }

    @Override
    public LayoutNode getNext() {
        return this.frontLink;
    }

    @Override
    public void setPrevious(LayoutNode backLink) {
        this.backLink = backLink;
    }

    @Override
    public LayoutNode getPrevious() {
        return this.backLink;
    }

    @Override
    public void setX(float x) {
        originX = x;
    }

    @Override
    public void setY(float y) {
        originY = y;
    }

    @Override
    public long hitTest(float x, float y, boolean[] flag, boolean seedFirst) {
        return locatePoint(-1L, x, y, flag, seedFirst, false);
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public float getMarginLeft() {
        return model != null ? model.getRegionValue(pageKind, (byte) 4) : 0;
    }

    @Override
    public float getMarginRight() {
        return model != null ? model.getRegionValue(pageKind, (byte) 8) : 0;
    }

    @Override
    public float getMarginTop() {
        return model != null ? model.getRegionValue(pageKind, (byte) 1) : 0;
    }

    @Override
    public float getMarginBottom() {
        return model != null ? model.getRegionValue(pageKind, (byte) 2) : 0;
    }

    public void setPageKind(byte pageKind) {
        this.pageKind = pageKind;
    }

    @Override
    public SheetLayoutNode getPrimaryBand() {
        return model != null ? (SheetLayoutNode) model.getRegionNode(pageKind, true) : null;
    }

    @Override
    public SheetLayoutNode getSecondaryBand() {
        return model != null ? (SheetLayoutNode) model.getRegionNode(pageKind, false) : null;
    }

    @Override
    public List getNodes() {
        return null;
    }

    @Override
    public List getLinks() {
        return null;
    }

    @Override
    public int getGlobalIndex() {
        return model != null ? pageIndex + model.getExtent() : 0;
    }

    @Override
    public void setDepth(int index) {
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public void setLevel(int index) {
    }

    @Override
    public float getFirstHeight() {
        LayoutNode anchor = getPrimaryBand();
        if (anchor != null) {
            return anchor.getExtent((byte) 1);
        }
        return 0;
    }

    @Override
    public float getSecondHeight() {
        LayoutNode anchor = getSecondaryBand();
        if (anchor != null) {
            return anchor.getExtent((byte) 1);
        }
        return 0;
    }

    @Override
    public void setSelectedList(List list) {

    }

    @Override
    public long findSectionAt(float x, float y, boolean sel) {
        if (model == null) {
            return -1;
        }
        long spos = -1;
        if (sel) {
            boolean[] pflag = new boolean[]{true};

            float ox = x - originX;
            float oy = y - originY;
            float height = getHeight() / 2;
            LayoutNode section = oy > height ? getSecondaryBand() : getPrimaryBand();
            if (section != null) {
                spos = section.hitTest(ox, oy, pflag, false);
            }
        }
        return spos;
    }

    @Override
    public long getPositionId() {
        if (model != null && parent != null) {
            return model.getContext().getStartPosition(parent.getScaleInfo());
        }
        return -1;
    }

    @Override
    public long getStartOffset(DocumentModel context) {
        if (model != null && parent != null) {
            return model.getContext().getStartPosition(parent.getScaleInfo());
        }
        return -1;
    }

    protected int getHintFlags() {
        int flag = 0;
        if (model != null) {
            SheetModel2 sheet = model.getSheet();
            if (sheet != null) {
                flag = sheet.getSettings().isEnabledFlag() ? 2 : flag;
            }
        }
        return flag;
    }

    @Override
    public List getSelectedList() {
        return this.collectSelected(new ArrayList());
    }

    @Override
    public List collectSelected(List list) {
        if (model == null) {
            return list;
        }
        try {
            if (list != null) {
                list.clear();
                DocumentPane pane = (DocumentPane) getComponent();
                boolean aboutToEdit = pane == null ? false : pane.isEditingMode();
                if (aboutToEdit) {
                    SheetLayoutNode section = (SheetLayoutNode) model.getRegionNode(pageKind, true);
                    SheetLayoutNode section2 = (SheetLayoutNode) model.getRegionNode(pageKind, false);
                    if (section != null && section.isVisibleFlag()) {
                        section.collectItems(list, this);
                    }
                    if (section2 != null && section2.isVisibleFlag()) {
                        section2.collectItems(list, this);
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public void setEditing(boolean type) {
    }

    @Override
    public float getBaseHeight() {
        return getHeight();
    }

    @Override
    public boolean containsRange(DocumentModel context, long start, long end) {
        if (model == null) {
            return false;
        }
        SheetLayoutNode section = (SheetLayoutNode) model.getRegionNode(pageKind, true);
        SheetLayoutNode section2 = (SheetLayoutNode) model.getRegionNode(pageKind, false);

        long pos = start;
        long pt = BitMaskUtil.getTypeBits(pos);
        List list = null;
        if (pt == 1152921504606846976L) {
            list = section != null ? section.getItems() : null;
        } else if (pt == 2305843009213693952L) {
            list = section2 != null ? section2.getItems() : null;
        }
        if (list == null) {
            return false;
        }
        boolean changed = false;
        long p1;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            ItemNode node = (ItemNode) it.next();
            if (node == null) {
                it.remove();
                changed = true;
            } else if (!node.isValidFor(context)) {
                changed = changed ? true : (node.getMark() != 0 ? true : false);
                it.remove();
            } else {
                p1 = node.getStartOffset(context);
                if (p1 >= start && p1 < end) {
                    changed = changed ? true : (node.getMark() != 0 ? true : false);
                    it.remove();
                }
            }
        }

        for (long index = 1152921504606846976L; index != 0; index = index == 2305843009213693952L ? 0L : 2305843009213693952L) {
            List list1 = null;
            if (index == 1152921504606846976L) {
                list1 = section != null ? section.getItems() : null;
            } else {
                list1 = section2 != null ? section2.getItems() : null;
            }
            if (list1 != null) {
                for (Iterator it = list1.iterator(); it.hasNext(); ) {
                    ItemNode node = (ItemNode) it.next();
                    if (node == null) {
                        it.remove();
                        changed = true;
                    } else if (!node.isValidFor(context)) {
                        changed = changed ? true : (node.getMark() != 0 ? true : false);
                        it.remove();
                    }
                }
            }
        }
        return changed;
    }

    @Override
    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public boolean isPartOf() {
        return false;
    }

    @Override
    public TextRun getTextRun() {
        return model != null ? model.getContext() : null;
    }

    @Override
    public void setInsets(float left, float top, float right, float bottom) {
    }

    @Override
    public long moveCaretInFrame(long pos, boolean extend, boolean[] flag, byte direction, float x, float y, boolean keepX, boolean visual) {
        LayoutNode section = pos == -1L ? getSecondaryBand() : getPrimaryBand();
        return section != null ? section.computeOffset(pos, extend, flag, direction, x, y, keepX, visual) : -1L;
    }

    @Override
    public long locatePoint(long pos, float x, float y, boolean[] flag, boolean seedFirst, boolean inside) {
        if (parent != null && model != null) {
            float ox = x - originX;
            float oy = y - originY;
            float top = model.getRegionValue(pageKind, (byte) 1);
            float bottom = model.getRegionValue(pageKind, (byte) 2);
            float left = model.getRegionValue(pageKind, (byte) 4);
            float right = model.getRegionValue(pageKind, (byte) 8);
            float height = model.getHeight();
            float width = model.getWidth();
            SheetLayoutNode section = (SheetLayoutNode) model.getRegionNode(pageKind, true);
            SheetLayoutNode section2 = (SheetLayoutNode) model.getRegionNode(pageKind, false);
            if (pos == -1L) {
                if (section != null && (top > oy || inside && section.containsPoint(ox, oy))) {
                    long hit = hitItems(ox, oy, flag, seedFirst, section.getItems());
                    if (hit > 0L) {
                        return hit;
                    }
                    return section.hitTest(ox, oy, flag, seedFirst);
                }
                if (section2 != null && (oy > height - bottom || inside && section2.containsPoint(ox, oy))) {
                    long hit = hitItems(ox, oy, flag, seedFirst, section2.getItems());
                    if (hit > 0L) {
                        return hit;
                    }
                    return section2.hitTest(ox, oy, flag, seedFirst);
                }
            }
            float clampedY = LayoutUtils.clamp(section != null ? section.getY() : top, section2 != null ? section2.getY() + section2.getExtent((byte) 1) : height - bottom, oy);
            float clampedX = LayoutUtils.clamp(left, width - right, ox);
            long hit = hitSectionItems(ox, oy, flag, seedFirst, section, section2);
            if (hit >= 0L) {
                return hit;
            }
            if (pos == -1L) {
                return defaultPosition(-1L, ox, oy, clampedX, clampedY, flag, seedFirst);
            }
            long pt = BitMaskUtil.getTypeBits(pos);
            if (section != null && pt == 1152921504606846976L) {
                return section.hitTest(ox, oy, flag, seedFirst);
            }
            if (section2 != null && pt == 2305843009213693952L) {
                return section2.hitTest(ox, oy, flag, seedFirst);
            }
            return defaultPosition(pos, ox, oy, clampedX, clampedY, flag, seedFirst);
        }
        return -1L;
    }

    private long defaultPosition(long pos, float x, float y, float clampedX, float clampedY, boolean[] flag, boolean seedFirst) {
        return model.getContext().getStartPosition(getScaleInfo());
    }

    private long hitSectionItems(float x, float y, boolean[] flag, boolean seedFirst, SheetLayoutNode section, SheetLayoutNode section2) {
        if (section != null) {
            long hit = hitItems(x, y, flag, seedFirst, section.getItems());
            if (hit > 0L) {
                return hit;
            }
        }
        if (section2 != null) {
            long hit = hitItems(x, y, flag, seedFirst, section2.getItems());
            if (hit > 0L) {
                return hit;
            }
        }
        return -1L;
    }

    private long hitItems(float x, float y, boolean[] flag, boolean seedFirst, List list) {
        if (list != null && list.size() >= 1) {
            for (int i = list.size() - 1; i >= 0; i--) {
                ItemNode node = (ItemNode) list.get(i);
                if (node != null && (node.getType() != 24 || ((FlowItem) node).getParent() != null) && node.getType() != 49) {
                    Rectangle2D.Float rect = node.getRect();
                    float left = rect.x;
                    float top = rect.y;
                    float right = rect.width + rect.x;
                    float bottom = rect.height + rect.y;
                    LevelMargins margins = node.getMargins();
                    if (margins != null) {
                        left -= margins.getLevelLeft();
                        right += Math.max(margins.getLevelRight() - 0.5F, 0.0F);
                    }
                    if (LayoutUtils.compareLengthsTwips(x, left, 5) && LayoutUtils.compareLengthsTwips(y, top, 5) && LayoutUtils.compareLengthsTwips(x, right, 1) && LayoutUtils.compareLengthsTwips(y, bottom, 1)) {
                        long dx = 0L;
                        long dy = 0L;
                        for (LayoutNode owner = node.getParent(); owner != null && owner != this; owner = owner.getParent()) {
                            dx = (long) (dx + owner.getX());
                            dy = (long) (dy + owner.getY());
                        }
                        long hit = node.hitTest(x - dx, y - dy, flag, seedFirst);
                        if (hit >= 0L) {
                            return hit;
                        }
                    }
                }
            }
            return -1L;
        }
        return -1L;
    }

    @Override
    public void relayout(LayoutRequest request, DocumentModel context) {
    }

    @Override
    public List collectNodes(List list) {
        return null;
    }

    @Override
    public void attachNode(LayoutNode node) {
    }

    @Override
    public void attachNodes(List list) {
    }

    @Override
    public long collectRange(DocumentModel context, long start, long end, List list) {
        return -1L;
    }

    @Override
    public void setFixedFlag(boolean flag) {
    }

    public void attachSolids(boolean printing, List list) {
        boolean attsChanged = false;
        Vector attrs = null;
        if (list != null) {
            DocumentPane pane = (DocumentPane) getComponent();
            DocumentModel context = pane.getDocument();
            FlowUtil.sortList(list, pane.getShapeMediator());

            for (Iterator<ItemNode> it = list.iterator(); it.hasNext(); ) {
                ItemNode node = it.next();
                //将浮动对象坐标转化成相对当前页的坐标
                {
                    float nx, ny, x, y;
                    LayoutNode layoutNode = node.getParent();
                    if (layoutNode != null && layoutNode != this && layoutNode.getNodeType() != getNodeType() && node.getType() == 49) {
                        for (nx = 0f, ny = 0f; layoutNode != null && layoutNode != this; layoutNode = layoutNode.getParent()) {
                            x = layoutNode.getX();
                            y = layoutNode.getY();
                            nx += x;
                            ny += y;
                            if (layoutNode.getNodeType() == getNodeType()) {
                                break;
                            }
                        }
                        if (layoutNode == null) {
                            continue;
                        }
                        if (node.getZOrder() >= 0) {
                            Point2D pt = node.getPoint();
                            float itemX = node.getX();
                            float itemY = node.getY();
                            float docX = node.getOffsetX(false);
                            float docY = node.getOffsetY(false);
                            int dx = (int) Math.abs(nx + itemX - docX);
                            int dy = (int) Math.abs(ny + itemY - docY);
                            if (dx > 0 || dy > 0) {
                                x = (nx + (itemX - docX));
                                y = (ny + (itemY - docY));
                                Point2D point2D;
                                if (pt == null) {
                                    point2D = new Point2D.Float(x, y);
                                } else {
                                    point2D = new Point2D.Double(pt.getX() + x, pt.getY() + y);
                                }
                                node.setPoint(point2D);
                            }
                            LevelMargins levelMargins = node.getMargins();
                            //将浮动对象设置成相对页面坐标
                            levelMargins.setCoordinateState((byte) 2);
                        }
                    }
                }
                if (node.getType() == 49) {
                    node.setVisible(!LayoutUtils.hasFlag((ShapeObject) node.getData(), 10));
                    if (attrs == null) {
                        attsChanged = true;
                        attrs = new Vector();
                    }
                    attrs.add((ShapeObject) node.getData());
                }
                long pos = node.getStartOffset(context);
                long pt = BitMaskUtil.getTypeBits(pos);
                if (pt == 1152921504606846976L || pt == 2305843009213693952L) {
                    SheetLayoutNode paintHandler = null;
                    if (pt == 1152921504606846976L) {
                        paintHandler = getPrimaryBand();
                    } else if (pt == 2305843009213693952L) {
                        paintHandler = getSecondaryBand();
                    }
                    if (paintHandler != null) {
                        List items = paintHandler.getItems();
                        if (items == null) {
                            items = new ArrayList();
                            paintHandler.setItems(items);
                        } else {
                            items.remove(node);
                        }
                        items.add(node);
                        if (!printing) {
                            FlowUtil.layoutItem(this, node, null, 1, false);
                        }
                    }
                    it.remove();
                }
            }
        }
        if (attsChanged) {
            AttLibUtil.applyAttLibsToAll(((ShapeObject[]) attrs.toArray(new ShapeObject[attrs.size()])));
        }
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void updateStyle(ParaStyle style, boolean dataChanged) {
    }

    @Override
    public void setSelecting(boolean selecting) {
    }

    @Override
    public boolean isPageView() {
        return true;
    }

    public SheetModel2 getContentSheet() {
        return model != null ? model.getSheet() : null;
    }

    public float getHeaderWidth() {
        if (headerWidth <= 0) {
            int rowIndex = pageIndex;
            boolean state = model.containsIndex(rowIndex);
            SheetViewport viewport = model.getCellAt(rowIndex);
            headerWidth = viewport.getTop();
            headerHeight = viewport.getBottom();
            if (!state) {
                model.releaseViewport(viewport);
            }
        }
        return headerWidth;
    }

    public float getHeaderHeight() {
        if (headerWidth <= 0) {
            int rowIndex = pageIndex;
            boolean state = model.containsIndex(rowIndex);
            SheetViewport viewport = model.getCellAt(rowIndex);
            headerWidth = viewport.getTop();
            headerHeight = viewport.getBottom();
            if (!state) {
                model.releaseViewport(viewport);
            }
        }
        return headerHeight;
    }

    public int getPageCount() {
        return model == null ? 0 : model.getRowCount();
    }

    public int getPageTotal() {
        return model == null ? 0 : model.getColumnCount();
    }

    public int[][] getTableCells() {
        if (model == null) {
            return null;
        }
        return model.getRangeArrays(pageIndex);
    }

    public void resize(int offset, int length, DocumentModel context) {
        if (model == null) {
            return;
        }
        headerHeight = -1;
        headerWidth = -1;
        model.setFrame(pageIndex, offset, length, context);
    }

    @Override
    public void insertAfter(DocumentModel context, LayoutNode owner, List list) {
        long start = owner.getStartOffset(context);
        long pt = BitMaskUtil.getTypeBits(start);
        List items = null;
        if (pt == 1152921504606846976L) {
            SheetLayoutNode section = getPrimaryBand();
            items = section == null ? null : section.getItems();
        } else if (pt == 2305843009213693952L) {
            SheetLayoutNode section = getSecondaryBand();
            items = section == null ? null : section.getItems();
        }
        if (items == null) {
            return;
        }
        for (ItemNode node : (List<ItemNode>) items) {
            if (node.getType() == 49) {
                LayoutNode layoutNode = node.getParent();
                if (layoutNode == null || layoutNode != owner) {
                    continue;
                }
                long end = owner.getEndOffset(context);
                long itemPos = node.getStartOffset(context);
                if (itemPos >= start && itemPos < end) {
                    float nx = 0.0f;
                    float ny = 0.0f;
                    for (; layoutNode != null && layoutNode != this; layoutNode = layoutNode.getParent()) {
                        nx += layoutNode.getX();
                        ny += layoutNode.getY();
                    }
                    Point2D pt1 = node.getPoint();
                    float itemX = node.getX();
                    float itemY = node.getY();
                    float docX = node.getOffsetX(false);
                    float docY = node.getOffsetY(false);
                    if ((int) Math.abs(nx + itemX - docX) == 0 && (int) Math.abs(ny + itemY - docY) == 0) {
                        Point2D point2D;
                        if (pt1 == null) {
                            point2D = new Point2D.Float(nx, ny);
                        } else {
                            point2D = new Point2D.Double(pt1.getX() - nx, pt1.getY() - ny);
                        }
                        node.setAdjusting(true);
                        node.setPoint(point2D);
                        node.setAdjusting(false);
                    }
                    list.remove(node);
                    list.add(node);
                    continue;
                }
                list.remove(node);
            }
        }
    }

    @Override
    public LayoutNode findNode(long pos) {
        return findNodeAt(pos, false);
    }

    @Override
    public LayoutNode findNodeAt(long pos, boolean exact) {
        long pt = BitMaskUtil.getTypeBits(pos);
        if (pt == 1152921504606846976L) {
            SheetLayoutNode section = getPrimaryBand();
            if (section != null && section.containsOffset(pos, exact)) {
                return section;
            }
        } else {
            if (pt != 2305843009213693952L) {
                return super.findNodeAt(pos, exact);
            }
            SheetLayoutNode section = getSecondaryBand();
            if (section != null && section.containsOffset(pos, exact)) {
                return section;
            }
        }
        return null;
    }

    @Override
    public long computeOffset(long pos, boolean extend, boolean[] flag, byte direction, float x, float y, boolean keepX, boolean visual) {
        if (pos < 0L) {
            if (direction == 0) {
                y = getHeight();
            } else if (direction != 2 && direction != 4) {
                if (direction == 1) {
                    x = 0.0F;
                } else {
                    x = getWidth();
                }
            } else {
                y = 0.0F;
            }
            return defaultPosition(-1L, x, y, 0.0F, 0.0F, flag, direction == 4);
        }
        long pt = BitMaskUtil.getTypeBits(pos);
        long result = -1L;
        SheetLayoutNode section = getPrimaryBand();
        SheetLayoutNode section2 = getSecondaryBand();
        if (pt == 1152921504606846976L) {
            long next = section.computeOffset(pos, extend, flag, direction, x, y, keepX, visual);
            if (next == -2L) {
                next = section2.computeOffset(next, extend, flag, direction, x, y, keepX, visual);
            }
            return next;
        }
        if (pt == 2305843009213693952L) {
            long next = section2.computeOffset(pos, extend, flag, direction, x, y, keepX, visual);
            if (next == -1L) {
                next = section.computeOffset(next, extend, flag, direction, x, y, keepX, visual);
            }
            return next;
        }
        return result;
    }

    @Override
    public float getInset(byte side) {
        return 0.0F;
    }

    @Override
    public ItemNode findItem(Object object) {
        SheetLayoutNode section = getPrimaryBand();
        SheetLayoutNode section2 = getSecondaryBand();
        if (section != null && section.getItems() != null) {
            ItemNode node = section.findItem(object);
            if (node != null) {
                return node;
            }
        } else if (section2 != null && section2.getItems() != null) {
            ItemNode node = section2.findItem(object);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public List collectItems(DocumentModel context, DoorData doorData) {
        return null;
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void removeItems(List list) {
    }

    @Override
    public void setItems(List list) {
        SheetLayoutNode section = getPrimaryBand();
        SheetLayoutNode section2 = getSecondaryBand();
        DocumentModel context = null;
        for (ItemNode node : (List<ItemNode>) list) {
            if (node.getType() == 49) {
                LayoutNode layoutNode = node.getParent();
                if (layoutNode == null) {
                    continue;
                }
                if (layoutNode.getNodeType() == getNodeType()) {
                    node.setParent(layoutNode);
                }
                if (layoutNode != this && node.getType() == 49) {
                    LevelMargins margins = node.getMargins();
                    byte layoutType = margins.getLayoutType();
                    if (!margins.isTableLayout() && layoutType > 3 && layoutType < 6) {
                        int zOrder = node.getZOrder();
                        node = ItemFactory.createItem((ShapeObject) node.getData(), this);
                        node.setType((short) 49);
                        node.setZOrder(zOrder);
                    } else {
                        float nx = 0.0f;
                        float ny = 0.0f;
                        for (; layoutNode != null && layoutNode != this; layoutNode = layoutNode.getParent()) {
                            nx += layoutNode.getX();
                            ny += layoutNode.getY();
                        }
                        if (layoutNode == null) {
                            continue;
                        }
                        Point2D pt = node.getPoint();
                        float itemX = node.getX();
                        float itemY = node.getY();
                        float docX = node.getOffsetX(false);
                        float docY = node.getOffsetY(false);
                        if ((int) Math.abs(nx + itemX - docX) > 0 || (int) Math.abs(ny + itemY - docY) > 0) {
                            float x = nx + (itemX - docX);
                            float y = ny + (itemY - docY);
                            Point2D point2D;
                            if (pt == null) {
                                point2D = new Point2D.Float(x, y);
                            } else {
                                point2D = new Point2D.Double(pt.getX() + x, pt.getY() + y);
                            }
                            node.setPoint(point2D);
                        }
                    }
                    node.getMargins().setCoordinateState((byte) 2);
                }
                if (context == null) {
                    context = getScaleInfo();
                }
                if (context != null) {
                    long pt = BitMaskUtil.getTypeBits(node.getStartOffset(context));
                    SheetLayoutNode paintHandler = pt == 1152921504606846976L ? section : pt == 2305843009213693952L ? section2 : null;
                    if (paintHandler != null) {
                        List items = paintHandler.getItems();
                        if (items == null) {
                            items = new ArrayList();
                            paintHandler.setItems(items);
                        } else {
                            items.remove(node);
                        }
                        items.add(node);
                    }
                }
            }
        }
    }

    @Override
    public void insertBetween(LayoutNode origin, LayoutNode stopAt, List list) {
        for (ItemNode node : (List<ItemNode>) list) {
            if (node.getType() == 49) {
                LayoutNode layoutNode = node.getParent();
                if (layoutNode != null && layoutNode.getNodeType() == getNodeType()) {
                    node.setParent(layoutNode);
                }
                if (layoutNode != null && layoutNode != this && node.getType() == 49) {
                    float nx = 0.0f;
                    float ny = 0.0f;
                    for (; layoutNode != null && layoutNode != this; layoutNode = layoutNode.getParent()) {
                        nx += layoutNode.getX();
                        ny += layoutNode.getY();
                        if (stopAt.equals(layoutNode)) {
                            break;
                        }
                    }
                    for (LayoutNode n = origin; n != null && n != this; n = n.getParent()) {
                        nx += n.getX();
                        ny += n.getY();
                    }
                    node.moveTo(nx + node.getX(), ny + node.getY(), false);
                    node.getMargins().setCoordinateState((byte) 2);
                }
            }
        }
    }

    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public void updateItems(List list, DocumentModel context) {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setModified(boolean modified) {
    }
}
