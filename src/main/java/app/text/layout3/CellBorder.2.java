package app.text.layout3;

import external.awt.print.graphics.PrintGraphics2D;

import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.text.run.BaseLayout;
import app.text.run.DrawingDefaults;
import app.doc.tree.model.CellRef;
import app.doc.tree.model.DocumentModel;
import app.doc.tree.model.TextRun;
import app.doc.tree.view.GroupNode;
import app.doc.tree.view.LayoutNode;
import app.doc.tree.view.LayoutParams;
import app.draw.pattern.PooledFrameBorder;
import app.graphics.device.DeviceGraphics2D;
import app.graphics.util.ClipHelper;
import app.editor.input.DocumentPane;
import app.text.editor.PageOverlay;
import app.text.fill.paint.TexturePainter;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.text.view.frame.FrameDecorator;
import app.command.DocumentGuard;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.text.view.tracking.LayoutTracker;

import game.commonkit.DlgUtility;
import game.commonkit.Environment;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.dialog.texture.TextureFactory;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.file.print.Precision;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import sun.java2d.SunGraphics2D;
import sun.print.PeekGraphics;

public class CellBorder extends BaseLayout implements GroupNode, CellStyle {

    private boolean simpleRouting;
    private boolean linked;
    private List children;
    private int pageIndex;
    private int index;
    private ItemBand frontLayer;
    private ItemBand backLayer;
    private List commentObjects;
    private int depth = 1;
    private List centerShapes;
    private static boolean copyLabelPending;
    private boolean dirty = false;
    private boolean autoSize = false;

    private void applyPageClip(FontConfig fontConfig, DocumentModel documentModel, PrintSettings printSettings, float scaleFactor) {
        Rectangle rectangle = null;
        PrintController printController = ((TextEditor) getActiveEditor()).getTextPainter().getPrintController();
        if (printSettings == null) {
            printSettings = defaultPrintPage(printController);
        }
        if (!printSettings.getShowProgress()) {
            return;
        }
        TextRun textRun = getRun();
        // Slot 0 of the run's extras caches a four-item list: printer name, width value, height
        // value and print-area rectangle, in that order; the indexes read below depend on that
        // order.
        ArrayList arrayList = (ArrayList) ((RowSpanElement) textRun).getExtra(0);
        AttrStyleManager cellAttributeStyle = ((AttrStyleManager) documentModel.getStyleManager());
        CellRef cellRef = textRun.getCellRef();
        int orientation = cellAttributeStyle.getOrientation(cellAttributeStyle.getSectionAttr(cellRef));
        // The names are crossed: textDirection holds the height value and heightValue holds the
        // width value, and every comparison below relies on that.
        float textDirection = getHeightValue();
        float heightValue = getWidthValue();
        if (arrayList != null) {
            Object str = arrayList.get(0);
            Float f2 = (Float) arrayList.get(1);
            Float f3 = (Float) arrayList.get(2);
            LayoutNode parent = getParent();
            String str2 = "";
            if (parent != null && (parent instanceof BandHolder)) {
                str2 = ((BandHolder) parent).getPrinterName();
            }
            // reuse the cached print area while printer and page size are unchanged
            if (str2 != null && str2.equals(str) && f2 != null && f2.floatValue() == heightValue && f3 != null && f3.floatValue() == textDirection) {
                rectangle = (Rectangle) arrayList.get(3);
            } else {
                int scalePercent = printSettings.getScalePercent();
                // Viewer and reader modes always lay out at 100% whatever scale the print settings
                // hold.
                if (Environment.isViewerMode() || Environment.isReaderMode()) {
                    scalePercent = 100;
                }
                // An area is computed only at 100% scale; at any other scale the rectangle stays
                // null and no page clip is applied.
                if (scalePercent == 100) {
                    cellAttributeStyle.updatePageSize(cellAttributeStyle.getPageAttrs(cellRef));
                    double g2 = MathUtil.toPoints(heightValue);
                    double g3 = MathUtil.toPoints(textDirection);
                    double d2 = g2;
                    double d3 = g3;
                    // For orientation 0 the width and height are swapped before the paper lookup,
                    // so the paper is always matched in the orientation the section declares.
                    if (orientation == 0) {
                        d2 = g3;
                        d3 = g2;
                    }
                    String sizeNameForPaper = PageSetup.getPaperName(d2, d3);
                    String obj = null;
                    if (sizeNameForPaper != null) {
                        obj = PageSetup.isKnownPaper(sizeNameForPaper) ? sizeNameForPaper : null;
                    }
                    int i2 = PageSetup.getPaperIndex(d2, d3);
                    // Paper sizes go in as hundredths of an inch, so a page 8.5 inches wide is
                    // passed as 850; the cast truncates any fraction.
                    rectangle = printController.computePrintArea((int) (Precision.toInches(d2) * 100.0d), (int) (Precision.toInches(d3) * 100.0d), orientation, i2, obj, scalePercent, true);
                    // With no computed area, the whole page in points is used so a clip is still
                    // set.
                    if (rectangle == null) {
                        rectangle = new Rectangle(0, 0, (int) MathUtil.toPoints(heightValue), (int) MathUtil.toPoints(textDirection));
                    }
                    // The cached list is refilled in place in the same four-slot order and stored
                    // back on the run.
                    arrayList.clear();
                    arrayList.add(str2);
                    arrayList.add(new Float(heightValue));
                    arrayList.add(new Float(textDirection));
                    arrayList.add(rectangle);
                    ((RowSpanElement) textRun).setExtra(0, arrayList);
                }
            }
        } else {
            int scalePercent = printSettings.getScalePercent();
            if (Environment.isViewerMode() || Environment.isReaderMode()) {
                scalePercent = 100;
            }
            if (scalePercent == 100) {
                cellAttributeStyle.updatePageSize(cellAttributeStyle.getPageAttrs(cellRef));
                double g2 = MathUtil.toPoints(heightValue);
                double g3 = MathUtil.toPoints(textDirection);
                double d2 = g2;
                double d3 = g3;
                if (orientation == 0) {
                    d2 = g3;
                    d3 = g2;
                }
                String sizeNameForPaper2 = PageSetup.getPaperName(d2, d3);
                String obj2 = null;
                if (sizeNameForPaper2 != null) {
                    obj2 = PageSetup.isKnownPaper(sizeNameForPaper2) ? sizeNameForPaper2 : null;
                }
                int i3 = PageSetup.getPaperIndex(d2, d3);
                rectangle = printController.computePrintArea((int) (Precision.toInches(d2) * 100.0d), (int) (Precision.toInches(d3) * 100.0d), orientation, i3, obj2, scalePercent, true);
                if (rectangle == null) {
                    rectangle = new Rectangle(0, 0, (int) MathUtil.toPoints(heightValue), (int) MathUtil.toPoints(textDirection));
                }
                ArrayList arrayList2 = new ArrayList();
                // A new cache stores the controller's printer name, while later calls compare it
                // with the parent's printer name; the first lookup after this may therefore
                // recompute.
                arrayList2.add(PrintController.getPrinterName());
                arrayList2.add(new Float(heightValue));
                arrayList2.add(new Float(textDirection));
                arrayList2.add(rectangle);
                ((RowSpanElement) textRun).setExtra(0, arrayList2);
            }
        }
        if (rectangle != null) {
            Rectangle clipBounds = fontConfig.getClipBounds();
            Rectangle rectangle2;
            // For device type 1 the print area is used as is, only turned to match the page's
            // orientation before intersecting with the current clip.
            if (fontConfig.getGraphics2D().getDeviceConfiguration().getDevice().getType() == 1) {
                int i4 = rectangle.width;
                int i5 = rectangle.height;
                // turn the print area to the page's orientation
                if ((i4 < i5 && heightValue > textDirection) || (i4 > i5 && heightValue < textDirection)) {
                    i4 = rectangle.height;
                    i5 = rectangle.width;
                }
                rectangle2 = SwingUtilities.computeIntersection(rectangle.x, rectangle.y, i4, i5, clipBounds);
            } else {
                float f4 = rectangle.width;
                float f5 = rectangle.x;
                float f6 = rectangle.height;
                short[] jG = cellAttributeStyle.getPageAttrs(cellRef);
                float nI = cellAttributeStyle.getPageWidth(jG);
                float nK = cellAttributeStyle.getPageHeight(jG);
                // When the page has comment objects, or the section's page width differs from the
                // laid-out width by more than one pixel, the area starts at x = 1 point and is at
                // least as wide as both widths.
                if ((this.commentObjects != null && this.commentObjects.size() > 0) || Math.abs((nI * DlgUtility.POINT_TO_PIXEL) - heightValue) > 1.0f) {
                    f5 = 1.0f;
                    f4 = Math.max(nI, heightValue / DlgUtility.POINT_TO_PIXEL);
                }
                // Width and height are swapped when their ratio disagrees with the page's; equal
                // sides also swap, which leaves a square unchanged.
                if ((f4 <= f6 && heightValue >= textDirection) || (f4 >= f6 && heightValue <= textDirection)) {
                    float f7 = f4;
                    f4 = f6;
                    f6 = f7;
                }
                // On OS 1 the area is never smaller than the section's page size.
                if (UIConstants.OS == 1) {
                    if (f4 < nI) {
                        f4 = nI;
                    }
                    if (f6 < nK) {
                        f6 = nK;
                    }
                }
                // Point values go back to device units and are then scaled, so at scale 2 a
                // 100-unit edge becomes 200 before intersecting with the clip.
                rectangle2 = SwingUtilities.computeIntersection((int) (MathUtil.fromPoints(f5) * scaleFactor), (int) (MathUtil.fromPoints(rectangle.y) * scaleFactor), (int) (MathUtil.fromPoints(f4) * scaleFactor), (int) (MathUtil.fromPoints(f6) * scaleFactor), clipBounds);
            }
            fontConfig.setClip(rectangle2);
        }
    }

    protected PrintSettings defaultPrintPage(PrintController printController) {
        return printController.getPrintSettings(1);
    }

    @Override
    public void printPage(FontConfig fontConfig, LayoutParams layoutParams, float mx, float my, float scf, PrintSettings pageSetting) {
        int i;
        // An index of -1 marks a page that must not be printed.
        if (this.index == -1) {
            return;
        }
        // On OS 1 only the listed graphics types print; any other graphics makes this method a
        // no-op there.
        if (UIConstants.OS != 1 || (fontConfig.getGraphics2D() instanceof PrintGraphics2D) || (fontConfig.getGraphics2D() instanceof DeviceGraphics2D) || (fontConfig.getGraphics2D() instanceof SunGraphics2D)) {
            int i2 = 0;
            TextEditor textEditor = (TextEditor) getActiveEditor();
            fontConfig.applyStyle(getCellStyle());
            AffineTransform transform = fontConfig.getTransform();
            Rectangle clipBounds = fontConfig.getClipBounds();
            Color color = fontConfig.getColor();
            fontConfig.translate((int) mx, (int) my);// 发生了变换
            // The clip is two pixels wider and taller than the scaled page so edge borders are not
            // cut off.
            fontConfig.clipRect(0, 0, (int) (this.width * scf) + 2, (int) (this.height * scf) + 2);
            DocumentModel documentModel = getModel();
            paintPage(fontConfig, documentModel, layoutParams, true, scf);
            // PrintState.pageSize holds this page's size only while it prints and is cleared at
            // the end.
            PrintState.pageSize = new float[]{width, height};
            if (this.pageIndex == 0) {
                LayoutNode parent = getParent();
                DocumentModel d2 = null;
                if (parent instanceof BandHolder) {
                    d2 = ((BandHolder) parent).getHostModel();
                }
                if (d2 != null && d2.isCopyNumbered()) {
                    // the copy label is drawn on every second call only
                    if (!copyLabelPending) {
                        copyLabelPending = true;
                    } else {
                        // The copy index advances each time a label is drawn; the shown number
                        // adds the copy offset, so index 2 with offset 5 prints as 8.
                        int c52 = d2.getCopyIndex() + 1;
                        int i3 = c52 + d2.getCopyOffset();
                        Point cc = d2.getCopyLabelLocation();
                        d2.setCopyIndex(c52);
                        if (cc == null) {
                            // With no stored location the label goes at 10,10 on the page.
                            i = 10;
                            i2 = 10;
                        } else {
                            // A stored location is turned to device units by the unit scale and
                            // the page scale.
                            i = (int) (cc.x * LayoutPainter.unitScale * scf);
                            i2 = (int) (cc.y * LayoutPainter.unitScale * scf);
                        }
                        String str = "第" + i3 + "份";
                        Font font = fontConfig.getFont();
                        // The label font is 10 points times the scale and the previous font is put
                        // back right after.
                        fontConfig.setFont(FontCache.getFontByPoint(DrawingDefaults.fontFamily, 0, 10.0f * scf));
                        fontConfig.drawString(str, i, i2);
                        fontConfig.setFont(font);
                        copyLabelPending = false;
                    }
                }
            }
            Shape clip = fontConfig.getClip();
            int bB = getParaHeight(documentModel);
            AttrStyleManager attrStyleManager = (AttrStyleManager) documentModel.getStyleManager();
            TextRun r2 = getRun();
            int nk = attrStyleManager.getOrientation(attrStyleManager.getSectionAttr(r2));
            byte colorDepth = pageSetting.getColorDepth();
            // Orientation 1 is printed as 0 when the color depth is 2, 6 or 8.
            if (nk == 1 && (colorDepth == 2 || colorDepth == 6 || colorDepth == 8)) {
                nk = 0;
            }
            fontConfig.setOrientation(nk);
            Color aM = ((WpDocument) documentModel).getViewSettings().getHighlightColor();
            // A border that is not in front is drawn before the layers and content; one in front
            // is drawn last, below.
            if (this.border == null || ((PooledFrameBorder) this.border).inFront) {
            } else {
                drawCellContent(fontConfig, layoutParams, this.left, this.top, this.width, this.height, scf, clip);
            }
            if (!(this.frontLayer == null || !this.frontLayer.isVisible())) {
                // Clipping is turned on only around the layer drawing and only where the helper
                // asks for it.
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(true);
                }
                List aG = this.frontLayer.getClippedShapes();
                if (aG != null && aG.size() > 0) {
                    // Clipped shapes are drawn in two passes, one before and one after the layer,
                    // flagged true then false; both passes must stay around the layer.
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, true, aG);
                }
                this.frontLayer.draw(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                this.frontLayer.paintShapes(fontConfig, mx, my, scf, bB, aM);
                if (aG != null && aG.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, false, aG);
                }
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(false);
                }
            }
            if (!(this.backLayer == null || !this.backLayer.isVisible())) {
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(true);
                }
                List aG2 = this.backLayer.getClippedShapes();
                if (aG2 != null && aG2.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, true, aG2);
                }
                this.backLayer.draw(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                this.backLayer.paintShapes(fontConfig, mx, my, scf, bB, aM);
                if (aG2 != null && aG2.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, false, aG2);
                }
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(false);
                }
            }
            drawRulerMarks(fontConfig, scf);
            if (this.children != null && this.children.size() > 0) {
                drawClippedShapes(fontConfig, documentModel, layoutParams, scf, false, true, this.children);
            }
            LayoutNode firstChild = getFirstChild();
            Rectangle bounds = clip.getBounds();
            while (firstChild != null) {
                // Children outside the clip bounds are skipped; their offsets and sizes are scaled
                // before the test.
                if (bounds.intersects(((float) firstChild.offsetAlong((byte) 0)) * scf, ((float) firstChild.offsetAlong((byte) 1)) * scf, ((float) firstChild.sizeAlong((byte) 0)) * scf, ((float) firstChild.sizeAlong((byte) 1)) * scf)) {
                    firstChild.draw(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                    ((LayoutBox) firstChild).paintHighlight(fontConfig, mx, my, scf, bB, aM);
                }
                firstChild = firstChild.getNext();
            }
            if (this.children != null && this.children.size() > 0) {
                drawClippedShapes(fontConfig, documentModel, layoutParams, scf, false, false, this.children);
            }
            if (this.border == null || !((PooledFrameBorder) this.border).inFront) {
            } else {
                drawCellContent(fontConfig, layoutParams, this.left, this.top, this.width, this.height, scf, clip);
            }
            // Comment marks and comment shapes print only in comment mode 2.
            if (pageSetting != null && pageSetting.getCommentMode() == 2) {
                drawCommentMarks(fontConfig, layoutParams, mx, my, documentModel, scf, false, false, false);
                if (this.frontLayer != null) {
                    List aW2 = this.frontLayer.getCommentShapes();
                    if (aW2 != null && aW2.size() > 0) {
                        PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, aW2, documentModel, false);
                    }
                }
                if (this.backLayer != null) {
                    List aW3 = this.backLayer.getCommentShapes();
                    if (aW3 != null && aW3.size() > 0) {
                        PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, aW3, documentModel, false);
                    }
                }
                if (this.centerShapes != null && this.centerShapes.size() > 0) {
                    PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, this.centerShapes, documentModel, false);
                }
            }
            // Transform, color and clip are restored here so later pages start from the caller's
            // state.
            fontConfig.drawRect(0, 0, 0, 0);
            fontConfig.setTransform(transform);
            fontConfig.setColor(color);
            fontConfig.setClip(clipBounds);
            Graphics2D a2 = fontConfig.getGraphics2D();
            // A page is the first one when its start offset is the document start.
            boolean z2 = getStartOffset(documentModel) == LayoutUtils.getDocumentStart(documentModel);
            if (a2 instanceof PeekGraphics) {
                // the first page may use its own paper tray
                int nM = z2 ? attrStyleManager.getFirstPageTray(r2) : attrStyleManager.getOtherPageTray(r2);
                // Tray 0 leaves the printer's default source as it is.
                if (nM != 0) {
                    PrintController textPainter = textEditor.getTextPainter().getPrintController();
                    int printDialog = 0;
                    textPainter.setDefaultSource(textPainter.getPrinterIndex(), (short) nM);
                }
            }
            PrintState.pageSize = null;
        }
    }

    @Override
    public void draw(FontConfig fontConfig, LayoutParams layoutParams, float tx, float ty, float scf) {
        drawContent(fontConfig, layoutParams, tx, ty, scf, false);
    }

    @Override
    public void drawContent(FontConfig graphics, LayoutParams layoutParams, float tx, float ty, float scf, boolean z2) {
        graphics.applyStyle(getCellStyle());
        // Simple routing hands the whole cell to paintContent and skips everything below.
        if (simpleRouting) {
            paintContent(graphics, layoutParams, tx, ty, scf, z2, linked);
        } else {
            DocumentModel docModel = getModel();
            if (docModel == null) {
                return;
            }
            AffineTransform transform = graphics.getTransform();
            Shape clip = graphics.getClip();
            graphics.translate((int) (this.left * scf), (int) (this.top * scf));
            graphics.clipRect(0, 0, (int) (this.width * scf) + 2, (int) (this.height * scf) + 2);
            fillPageBackground(graphics, docModel, scf);
            // A cell with no children and no layers stops after its background, unless it has no
            // parent or its parent is of kind 47; transform and clip are put back before
            // returning.
            if (getFirstChild() == null && this.frontLayer == null && this.backLayer == null && getParent() != null && getParent().kind() != 47) {
                graphics.setTransform(transform);
                graphics.setClip(clip);
                return;
            }
            //获取TextEditor对象
            TextEditor textEditor = (TextEditor) getActiveEditor();
            if (graphics instanceof PooledGraphics) {
                // Only pooled graphics get the page clip, with the controller's default print
                // settings.
                applyPageClip(graphics, docModel, null, scf);
            }
            paintPage(graphics, docModel, layoutParams, false, scf);
            //绘制表格网格线
            drawGridLines(graphics, scf, docModel);
            //绘制批注分隔线
            drawSeparator(graphics, scf, docModel, textEditor, getState());
            drawCellDecorations(graphics, docModel, scf);
            int selBorderType = 0;
            Shape clipShape = null;
            if (this.border == null || ((PooledFrameBorder) this.border).inFront) {
            } else {
                // The clip is taken after clipping is set, and the same shape later bounds the
                // child test and the front border.
                graphics.setClipping(!z2);
                // 绘制单元格的内容
                drawCellContent(graphics, layoutParams, this.left, this.top, this.width, this.height, scf, clipShape = graphics.getClip());
            }
            int nParaHeight = getParaHeight(docModel);
            Color market = ((WpDocument) docModel).getViewSettings().getHighlightColor();
            if (!(graphics instanceof PooledGraphics)) {
                // Non-pooled graphics clip unless z2 is set.
                graphics.setClipping(!z2);// 裁剪
            }
            try {
                if (this.frontLayer != null) {
                    List frontShapes = this.frontLayer.getClippedShapes();
                    if (frontShapes != null && frontShapes.size() > 0) {
                        // 画着最前面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, true, frontShapes);
                    }
                    Color cl = null;
                    if (!(textEditor == null || !(textEditor instanceof DocumentPane) || !((DocumentPane) textEditor).isHighlightMode())) {
                        cl = ((DocumentPane) textEditor).getHighlighter().getColor(this.frontLayer);
                    }
                    // With z2 a layer is drawn even when hidden; otherwise only visible layers are
                    // drawn, and they also get a border.
                    if (z2) {
                        if (cl != null) {
                            // In highlight mode a layer with a highlight color is filled with a
                            // texture instead of its content.
                            TexturePaint o = TextureFactory.createTexture(selBorderType, null, cl, true);
                            TexturePainter.fill(graphics, this.frontLayer.getXValue(), this.frontLayer.getYValue(), this.frontLayer.getWidthValue(), this.frontLayer.getHeightValue(), scf, o);
                            // Only the front layer gets the marker after its fill.
                            DocumentGuard.paintMarker(graphics, this.frontLayer.getXValue(), this.frontLayer.getYValue(), scf, 0);
                        } else {
                            this.frontLayer.draw(graphics, layoutParams, 0.0f, 0.0f, scf);
                            this.frontLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                        }
                    } else {
                        if (this.frontLayer.isVisible()) {
                            if (cl != null) {
                                TexturePaint o = TextureFactory.createTexture(selBorderType, null, cl, true);
                                TexturePainter.fill(graphics, this.frontLayer.getXValue(), this.frontLayer.getYValue(), this.frontLayer.getWidthValue(), this.frontLayer.getHeightValue(), scf, o);
                                DocumentGuard.paintMarker(graphics, this.frontLayer.getXValue(), this.frontLayer.getYValue(), scf, 0);
                            } else {
                                this.frontLayer.draw(graphics, layoutParams, 0.0f, 0.0f, scf);
                                LayoutPainter.paintBorder(graphics, this.frontLayer, this.frontLayer.getXValue(), this.frontLayer.getYValue(), this.frontLayer.getWidthValue(), this.frontLayer.getHeightValue(), scf, true);
                                this.frontLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                            }
                        }
                    }
                    if ((frontShapes != null) && (frontShapes.size() > 0)) {
                        // 画着最前面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, false, frontShapes);
                    }
                }
                if (this.backLayer != null) {
                    List backShapes2 = this.backLayer.getClippedShapes();
                    if (backShapes2 != null && backShapes2.size() > 0) {
                        // 画着最后面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, true, backShapes2);
                    }
                    Color cl2 = null;
                    if (!(textEditor == null || !(textEditor instanceof DocumentPane) || !((DocumentPane) textEditor).isHighlightMode())) {
                        cl2 = ((DocumentPane) textEditor).getHighlighter().getColor(this.backLayer);
                    }
                    if (z2) {
                        if (cl2 != null) {
                            TexturePaint o2 = TextureFactory.createTexture(selBorderType, null, cl2, true);
                            TexturePainter.fill(graphics, this.backLayer.getXValue(), this.backLayer.getYValue(), this.backLayer.getWidthValue(), this.backLayer.getHeightValue(), scf, o2);
                        } else {
                            this.backLayer.draw(graphics, layoutParams, 0.0f, 0.0f, scf);
                            this.backLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                        }
                    } else {
                        if (this.backLayer.isVisible()) {
                            if (cl2 != null) {
                                TexturePaint o2 = TextureFactory.createTexture(selBorderType, null, cl2, true);
                                TexturePainter.fill(graphics, this.backLayer.getXValue(), this.backLayer.getYValue(), this.backLayer.getWidthValue(), this.backLayer.getHeightValue(), scf, o2);
                            } else {
                                this.backLayer.draw(graphics, layoutParams, 0.0f, 0.0f, scf);
                                LayoutPainter.paintBorder(graphics, this.backLayer, this.backLayer.getXValue(), this.backLayer.getYValue(), this.backLayer.getWidthValue(), this.backLayer.getHeightValue(), scf, true);
                                this.backLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                            }
                        }
                    }
                    if ((backShapes2 != null) && (backShapes2.size() > 0)) {
                        // 画着最后面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, false, backShapes2);
                    }
                }
                LayoutTracker.record(this, scf);
                // Clipping follows z2 from here on.
                graphics.setClipping(z2);
                // 绘制单元格尺寸标记
                drawRulerMarks(graphics, scf);
                boolean painted = true;// 布局内容未绘制完成时不画
                if (getParent() != null) {
                    // Content is drawn only when the parent's layout info is missing or complete.
                    painted = ((AttrBox) getParent()).layoutInfo != null ? ((AttrBox) getParent()).layoutInfo.complete : true;
                }
                if (painted) {
                    if (this.children != null && this.children.size() > 0) {
                        drawClippedShapes(graphics, docModel, layoutParams, scf, false, true, this.children);
                    }
                    //绘制单元格内容
                    LayoutNode subNode = getFirstChild();
                    // Without a clip taken earlier, the current clip bounds the child test.
                    if (clipShape == null) {
                        clipShape = graphics.getClip();
                    }
                    Rectangle r = clipShape.getBounds();
                    while (subNode != null) {
                        if (r.intersects(((float) subNode.offsetAlong((byte) 0)) * scf, ((float) subNode.offsetAlong((byte) 1)) * scf, ((float) subNode.sizeAlong((byte) 0)) * scf, ((float) subNode.sizeAlong((byte) 1)) * scf)) {
                            subNode.draw(graphics, layoutParams, 0, 0, scf);
                            LayoutBox box = (LayoutBox) subNode;
                            box.paintHighlight(graphics, tx, ty, scf, nParaHeight, market);
                        }
                        subNode = subNode.getNext();
                    }
                    // 绘制单元格边框
                    LayoutPainter.paintBorder(graphics, this, 0, 0, 0, 0, scf, true);
                    if (this.children != null && this.children.size() > 0) {
                        drawClippedShapes(graphics, docModel, layoutParams, scf, false, false, this.children);
                    }
                    if (this.border == null || !((PooledFrameBorder) this.border).inFront) {
                    } else {
                        drawCellContent(graphics, layoutParams, this.left, this.top, this.width, this.height, scf, clipShape);
                    }
                    drawCaption(graphics, docModel);
                }
                OleObjectEditor activeView = (OleObjectEditor) textEditor.getViewport().getView();
                ISolidObject shape = activeView.getEditObject();
                // A drag outline is drawn only for a selected, non-type-3 object in an editable
                // document.
                if (shape != null && shape.isSelected() && docModel.isEditable()) {
                    if ((!graphics.isPrinting()) || ((textEditor.getController().getEditState().mode != 0) && (!EditorHelper.isPasteMode(textEditor.getController())))) {
                        if (shape.getObjectType() != 3) {
                            long op = docModel.getOffset(shape.getPositionID());
                            // outline only objects anchored inside this cell
                            if ((op >= getStartOffset(docModel)
                                    && op < getEndOffset(docModel))) {
                                ShapeLayoutUtil.paintDragOutline(activeView, graphics, shape, scf, scf, null);
                            }
                        }
                    }
                }
                // 绘制批注标记
                drawCommentMarks(graphics, layoutParams, tx, ty, docModel, scf, true, z2, painted);
                // 绘制批注图形
                if (this.frontLayer != null) {
                    List frontShapes2 = this.frontLayer.getCommentShapes();
                    if (frontShapes2 != null && frontShapes2.size() > 0) {
                        PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, frontShapes2, docModel, z2);
                    }
                }
                if (this.backLayer != null) {
                    List backShapes = this.backLayer.getCommentShapes();
                    if (backShapes != null && backShapes.size() > 0) {
                        PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, backShapes, docModel, z2);
                    }
                }
                if (this.centerShapes != null && this.centerShapes.size() > 0) {
                    PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, this.centerShapes, docModel, z2);
                }
                graphics.setClipping(false);
                // Header and footer labels are drawn only when z2 is set.
                if (z2) {
                    if (this.frontLayer != null) {
                        if (clipShape == null) {
                            clipShape = graphics.getClip();
                        }
                        drawHeaderFooterLabel(graphics, docModel, layoutParams, this.frontLayer, scf, true, clipShape);
                    }
                    if (this.backLayer != null) {
                        if (clipShape == null) {
                            clipShape = graphics.getClip();
                        }
                        drawHeaderFooterLabel(graphics, docModel, layoutParams, this.backLayer, scf, false, clipShape);
                    }
                }
                PageOverlay overlay = (PageOverlay) EditorHelper.getPageOverlay(textEditor);
                if (overlay != null) {
                    overlay.paintOverlay(graphics, scf, this);
                }
                FrameDecorator.paint(graphics, docModel, textEditor, this, tx, ty, scf);
            } catch (Exception e2) {
            } finally {
                graphics.setTransform(transform);
                graphics.setClip(clip);
            }
        }
    }
}
