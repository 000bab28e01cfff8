package app.sheet.edit5;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.ShapeStyleUtil;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorIndex;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doors.model.ClipUtils;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.common.ViewRefresher;
import app.common.view.ViewState;
import app.jalsalio.JalsaLioData;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.view.layout.SheetContext;
import app.view.layout.event.SlideEvent;
import app.layout.page.ShapeNode;
import app.dalsavia.AppState;
import app.graph.draw.style.StrokeStyles;
import app.list.model.ListStyle;
import app.list.model.OwnerPage;
import app.numbering.model.NumberingInfo;
import app.pg.table.FreeTableUtil;
import app.shape.control.InsertObjectEdit;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.model.CompositeShape;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.layout4.JalsaLioUtil;
import app.command2.EditModeCommand;
import app.command2.FieldValueCommand;
import app.sheet.command.RemoveLayoutsEdit;
import app.command2.ShapeEditCommand2;
import app.sheet.command.TextEditCommand;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.sheet.model.slide.HeaderFooterInfo;
import app.sheet.model.slide.NotesPage;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.slide.view.ThumbnailPageView;
import ui.LayoutMetrics;
import chart.toolbar.ChartMenuRegistry;
import app.sheet.edit4.CellFormatter;
import app.commands.RefreshCommand;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.text.style.CellStyleInfo;
import app.text.view.EditorManager;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.word.doc.TextRunFactory;
import app.style2.WpDocument;
import app.word.helper.FieldUtil;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.fields.FieldManager;
import app.word.helper.select.SelectionInspector;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.word.layout.TextLayoutView;
import app.text.layout3.TextObject;
import app.word.ruler.panel.RulerPanel;
import app.word.ruler.panel.RulerState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class EditorHelper {
    private EditorHelper() {
    }

    public static void refreshChildren(SheetModel layer, ShapeView view) {
        int count = layer.getCount();
        for (int k = 0; k < count; k++) {
            ISolidObject obj = layer.findChildById(k);
            ShapeUtils.refreshObjectView(obj, view);
        }
    }

    public static boolean allPlaceholdersEmpty(ISolidObject[] objects) {
        if (objects == null)
            return false;
        for (ISolidObject obj : objects) {
            if (obj == null)
                continue;
            if (obj.isComposite()) {
                int type = obj.getObjectType();
                if (type == 21 || type == 27 || type == 22)
                    return allPlaceholdersEmpty(SelectionUtil.expandSelection(new ISolidObject[] { obj }));
            }
            TextContent content = (TextContent) obj.getDataByPointer();
            if (content != null) {
                TextEditor editor = content.getEditor();
                if (editor != null) {
                    DocumentModel model = editor.getDocument();
                    if (model != null) {
                        CommentSorter helper = (CommentSorter) model.getHandler(3);
                        if (helper != null && helper.hasEditingObject(editor))
                            return true;
                    }
                }
            }
            if (ShapeUtil.isTitleType(obj.getPlaceHolderType()))
                return false;
        }
        return true;
    }

    public static double toCharUnit(AppContext2 context, double value) {
        return DlgUtility.toCharUnit(context, (float) value);
    }

    public static double toPointUnit(AppContext2 context, double value) {
        return DlgUtility.toPointUnit(context, (float) value);
    }

    public static int getDisplayUnit(AppContext2 context) {
        return context.getOptions().getMeasureUnit();
    }

    public static void setFlagOnAll(app.imagecache.DocumentModel model, boolean flag) {
        model.getViewport().getEditorView().setEditable(flag);
        EditorManager.getInstance().getEditor(model.getDocument(), 10).setEditable(flag);
        EditorManager.getInstance().getEditor(model.getDocument(), 14).setEditable(flag);
        model.getViewport().getEditorView().setEditable(flag);
    }

    public static boolean isPunctuation(char ch, boolean isFunction) {
        if (!isFunction) {
            if (ch == '\u2018' || ch == '\u2019' || ch == '\u201c' || ch == '\u201d')
                return true;
        }
        if (ch == '\u2014' || ch == '\u2026')
            return true;
        return false;
    }

    public static long getLineStart(int fieldId, DocumentModel doc) {
        long[] bounds = new long[2];
        TextFormatUtils.getOutlineRange(doc, fieldId, bounds);
        return bounds[0];
    }

    public static void applyIndexChange(SheetContext context, int index) {
        SlideEvent layoutEvent = new SlideEvent(context, 105);
        layoutEvent.setSelectedIndexes(context.getSelectedIndexes());
        context.setSelectedIndexes(null);
        context.setZoomLevel(index);
        context.setActionSink(layoutEvent);
    }

    public static void moveShapeWithUndo(app.imagecache.DocumentModel model, SlideLayout layout) {
        SlideEvent event = new SlideEvent(model, 110);
        event.setOldLayout(model.getLayoutState());
        model.selectLayout(layout);
        if (layout.isMaster()) {
            model.applyPosition(layout.getIndex(), -1);
        } else if (layout.isFooter() || layout.isDate()) {
            model.applyPosition(layout.getFooterId(), layout.getIndex());
        }
        model.setActionSink(event);
    }

    public static void updateEditorSize(TextEditor editor, RowSpanElement span) {
        if (editor == null || span == null)
            return;
        DocumentModel model = editor.getDocument();
        model.getUpdateFlags().setUpdating(true);
        try {
            if (editor.getParent() != null) {
                Dimension d = editor.getParent().getSize();
                if (d == null || d.width <= 0 || d.height <= 0)
                    return;
                TextFrame frame = (TextFrame) editor.getRenderer().getViewHolder().getCurrentNode();
                if (frame != null)
                    frame.setCurrentSpan(span);
                float width = d.width / editor.getZoom();
                SlideEditorPanel panel = (SlideEditorPanel) ShapeUtil.getDocumentOf(model).getEditorPanel();
                if (panel.getCurrentMode() != 9) {
                    CellFormat format = model.getEditor();
                    if (Math.abs(DlgUtility.pixelToPoint(format.getTextWidth(format.getOutlinePattern(span))) - width) > 1.0F) {
                        EditorManager.applyShapeScaleTo(model, span, width, d.height, true);
                    }
                }
                if (frame != null) {
                    frame.refreshShape();
                }
            }
            editor.endUpdate();
        } finally {
            model.getUpdateFlags().setUpdating(false);
        }
        SlideEditorPanel panel = (SlideEditorPanel) ShapeUtil.getDocumentOf(model).getEditorPanel();
        if (panel.getCurrentMode() == 3) {
            app.imagecache.DocumentModel sm = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(model);
            PresentationSlide slide = sm.getLastObject();
            if (slide != null && slide.isLinkedToMaster() && span.getSpanLength(model) > 1L) {
                ((WpDocument) model).markRange(span.getStartPosition(model), span.getSpanLength(model) - 1L);
            }
            editor.endUpdate();
            if (editor.getCaret() != null) {
                editor.getCaret().setPosition(span.getStartPosition(model));
            }
        }
        editor.revalidate();
        editor.repaint();
    }

    public static void updateEditorSizeTo(TextEditor editor, RowSpanElement span, float newWidth, int height,
            int currentMode) {
        if (editor == null || span == null)
            return;
        DocumentModel model = editor.getDocument();
        model.getUpdateFlags().setUpdating(true);
        try {
            TextFrame frame = (TextFrame) editor.getRenderer().getViewHolder().getCurrentNode();
            frame.setCurrentSpan(span);
            float width = newWidth - LayoutMetrics.EDGE_GAP;
            if (width <= 0.0F || height <= 0)
                return;
            width /= editor.getZoom();
            if (currentMode != 9) {
                CellFormat format = model.getEditor();
                if (Math.abs(DlgUtility.pixelToPoint(format.getTextWidth(format.getOutlinePattern(span))) - width) > 1.0F) {
                    EditorManager.applyShapeScaleTo(model, span, width, height, true);
                }
            }
            frame.refreshShape();
            editor.endUpdate();
        } finally {
            model.getUpdateFlags().setUpdating(false);
        }
    }

    public static void ensureNoteText(app.imagecache.DocumentModel doc, TextEditor editor) {
        if (doc == null || editor == null)
            return;
        DocumentModel model = editor.getDocument();
        editor.beginUpdate();
        model.getUpdateFlags().setUpdating(true);
        try {
            RowSpanElement noteSpan;
            PresentationSlide slide = doc.getLastObject();
            if (slide != null) {
                noteSpan = slide.getNoteSpan();
            } else {
                int index = doc.getPendingIndex();
                noteSpan = (RowSpanElement) (index > -1
                        ? CellLookup.getItemAt(doc.getDocument(), 23, index)
                        : null);
                if (noteSpan == null) {
                    noteSpan = AttrApplier.createNoteField(11, editor.getDocument(),
                            "单击此处添加备注\r".toCharArray());
                    doc.setLinkRef(noteSpan.getLinkRef());
                }
            }
            if (noteSpan == null) {
                noteSpan = AttrApplier.createNoteField(11, editor.getDocument(),
                        "单击此处添加备注\r".toCharArray());
                slide.setNoteSpan(noteSpan);
            } else if (!isAllCellsFilled(model.getDocument(), noteSpan)) {
                noteSpan = AttrApplier.createNoteField(11, editor.getDocument(),
                        "单击此处添加备注\r".toCharArray());
                slide.setNoteSpan(noteSpan);
                slide.setNoteDirty(true);
            } else if (slide != null && slide.isLinkedToMaster() && noteSpan.getSpanLength(model) == 1L) {
                TextRun run = TextRunFactory.createRun(model,
                        CellLookup.getRowData(model.getDocument(), noteSpan.getStartRow(model), 1),
                        "单击此处添加备注".toCharArray());
                CellLookup.fillRange(model, noteSpan, model.getDocument(), noteSpan.getStartRow(model), 1, 0,
                        new Object[] { run });
                model.refreshRow(model, noteSpan);
            }
            TextFrame frame = (TextFrame) editor.getRenderer().getViewHolder().getCurrentNode();
            if (frame == null)
                return;
            frame.setCurrentSpan(noteSpan);
            if (editor.getParent() != null) {
                Dimension d = editor.getParent().getSize();
                if (d != null && d.width > 0 && d.height > 0) {
                    float width = d.width / editor.getZoom();
                    EditorManager.applyShapeScaleTo(model, noteSpan, width, d.height, true);
                }
            }
            frame.refreshShape();
            editor.endUpdate();
            try {
                if (editor.getCaret() != null)
                    editor.getCaret().setPosition(noteSpan.getStartPosition(model));
            } catch (Exception e) {
            }
        } finally {
            model.getUpdateFlags().setUpdating(false);
        }
    }

    private static boolean isAllCellsFilled(DoorData data, RowSpanElement span) {
        for (int i = span.getStartRow(null); i < span.getEndRow(null); i++) {
            if (CellLookup.getItemAt(data, i, 0) == null)
                return false;
        }
        return true;
    }

    private static void reformatContent(TextContent content, int operation) {
        TextEditor editor = content.getEditor();
        if (editor == null)
            return;
        DocumentModel model = editor.getDocument();
        if (model == null)
            return;
        RowSpanElement span = content.getModel();
        editor.getRenderer().getPainter().invalidate();
        AttributeSet2 attrs = new AttributeSet2();
        CellFormat format = model.getEditor();

        format.setColorAndLineStyle(attrs, operation, null);
        if (model.isRecording()) {
            model.fireCommand(new FieldValueCommand(model, span, 0, content));
        }
        span.replaceAttrs(format.evaluate(span, null, attrs), model);
        format.clearCache();
        editor.getRenderer().getPainter().invalidate();
        if (content.getSolidObject() != null)
            content.getSolidObject().setWantRecalTextSize();
        else {
            content.refresh();
        }
    }

    public static void applyLayoutRecursive(ISolidObject obj, int operation) {
        if (obj.isComposite()) {
            ISolidObject[] objects = obj.getDirectChild();
            for (int i = 0; objects != null && i < objects.length; i++)
                applyLayoutRecursive(objects[i], operation);
        } else {
            SolidContentInterface data = obj.getDataByPointer();
            if (data instanceof TextContent)
                reformatContent((TextContent) data, operation);
            if (obj.isPGFreeTable() && obj.hasContent()) {
                RowSpanElement span = ((TextContent) data).getModel();
                DocumentModel model = ((TextContent) data).getEditor().getDocument();
                ShapeNode node = FreeTableUtil.getFreeTable(model, span.getStartPosition(model));
                if (node != null) {
                    ((CellFormatter) node.getFormatter()).setOwner(obj.getParent().getOwnerPage());
                    ((CellFormatter) node.getFormatter()).setPageRef(obj.getParent().getPageRef());
                    if (model.isRecording()) {
                        model.fireCommand(new RefreshCommand(node));
                    }
                }
            } else
                obj.setWantResetContentSize();
        }
    }

    public static void resetContentSizeRecursive(ISolidObject obj) {
        if (obj.isComposite()) {
            ISolidObject[] objects = obj.getObjects();
            for (int i = 0; objects != null && i < objects.length; i++)
                resetContentSizeRecursive(objects[i]);
        } else {
            if (obj.isPGFreeTable()) {
                SolidContentInterface data = obj.getDataByPointer();
                if (data instanceof TextContent)
                    ((TextContent) data).refresh();
            }
        }
        obj.setWantResetContentSize();
    }

    public static void paintSelectionFrame(ISolidObject object, Graphics2D g2d, double xs, double ys, Point2D pt,
            boolean active) {
        int ph = object.getPlaceHolderType();
        if ((active || !ShapeUtil.isSessionActive()) && SlideUtils.isRenderable(object)) {
            if (!ShapeUtil.isTextType(object.getObjectType())) {
                if (object.getDataByPointer() == null)
                    return;
                int type = ((TextContent) object.getDataByPointer()).getObjectType();
                TextContent pane = (TextContent) object.getDataByPointer();
                long count = pane.getModel().getSpanLength(EditorManager.getInstance()
                        .getEditor(object.getCellObjectSheet(), type).getDocModel());
                if (ph == 12 && !((NotesPage) object.getParent()).getSlide().isLinkedToMaster())
                    return;
                boolean emptyTexts = object.isEditing() && object.getShapeType() != 1 && !object.hasContent();
                if (object.isEditing() || count != 1L && !SlideUtils.isHeaderKind(ph) && !SlideUtils.isFooterKind(ph)
                        || emptyTexts)
                    return;
            }
            Shape shape = ObjectRenderUtil.transformShape(object.getFinalShape(), xs, ys, pt);
            Paint paint = g2d.getPaint();
            Stroke stroke = g2d.getStroke();
            g2d.setPaint(Color.darkGray);
            g2d.setStroke(StrokeStyles.DASHED);
            if (shape != null) {
                Rectangle bounds = shape.getBounds();
                if (bounds.width < 2 || bounds.height < 2)
                    shape = bounds;
                g2d.draw(shape);
            }
            g2d.setPaint(Color.white);
            g2d.setStroke(ShapeUtil.dashStrokeThick);
            if (shape != null)
                g2d.draw(shape);
            g2d.setPaint(paint);
            g2d.setStroke(stroke);
        }
    }

    public static String getPlainText(DoorData dd, TextContent content) {
        String text = TextFormatUtils.getContentText(dd, content);
        if (text != null) {
            int index = text.indexOf(11);
            if (index != -1) {
                return text.substring(0, index);
            }
        }
        return text;
    }

    public static boolean updateCursorOverlay(SlideView2 view, app.imagecache.DocumentModel m) {
        if (view == null || m == null)
            return false;
        if (!view.getMediator().getMainControl().getOptions().isShowRulers()) {
            return false;
        }
        RulerState mask = m.getViewport().getRulerState();
        mask.setRegionMode(0);
        EditorOverlay overlay = m.getViewport().getOverlay();
        if (!view.isEditing()) {
            double scale = view.getViewScale();
            double wh = scale / view.getWHScale();
            if (scale < 0 || wh < 0)
                return false;
            Point2D loc = view.getViewLocation();
            Rectangle2D docBounds = view.getDocumentBounds();
            Rectangle bounds = view.getPageLayout().getBounds();
            float x = (float) ((loc.getX() - docBounds.getX()) / scale);
            float y = (float) ((loc.getY() - docBounds.getY()) / wh);
            float w = (float) (bounds.getWidth() / scale);
            float h = (float) (bounds.getHeight() / wh);
            mask.setRegion(new float[] { x, y, w, h });
            mask.setWidths(new float[] { w });
            mask.setPadding(null);
            mask.setInsets(new float[] { h / 2f, w / 2f, 0, 0 });
            mask.setAlpha(64);
            mask.setScale((float) scale);
            mask.setMode(getDisplayUnit(view.getMediator().getMainControl()));
            mask.setOwner(null);
            mask.setOffset(0.0F);
            overlay.setCursorTarget(null);
            overlay.setCursorView(view);
            m.getViewport().getOverlayState().setVisible(false);
        } else {
            double scale = view.getViewScale();
            double wh = scale / view.getWHScale();
            if (scale < 0 || wh < 0)
                return false;
            JComponent e = view.getEditor();
            if (!(e instanceof TextEditor))
                return false;
            TextEditor editor = (TextEditor) e;
            ISolidObject obj = view.getEditObject();
            if (obj != null) {
                if (obj == null || !ShapeObjectUtils.isSupportedObject(obj))
                    return false;
                Point2D loc = view.getViewLocation();
                Rectangle2D docBounds = view.getDocumentBounds();
                Rectangle bounds = view.getPageLayout().getBounds();
                Rectangle2D bounds2 = ObjectRenderUtil.transformShape(obj.getTextSize(), scale, wh, loc)
                        .getBounds2D();
                AttrTable att = obj.getShareAttLib();
                int row = obj.getTextAttRow();
                int col = obj.getTextAttLib();
                double x = (bounds2.getX() - docBounds.getX()) / scale
                        + DlgUtility.pixelToPoint(CellAttributes.getLeft(att, row, col));
                double y = (bounds2.getY() - docBounds.getY()) / wh
                        + DlgUtility.pixelToPoint(CellAttributes.getTop(att, row, col));
                double w = bounds2.getWidth() / scale
                        - DlgUtility.pixelToPoint(CellAttributes.getLeft(att, row, col))
                        - DlgUtility.pixelToPoint(CellAttributes.getRight(att, row, col));
                double h = bounds2.getHeight() / wh
                        - DlgUtility.pixelToPoint(CellAttributes.getTop(att, row, col))
                        - DlgUtility.pixelToPoint(CellAttributes.getBottom(att, row, col));
                double x2 = (loc.getX() - docBounds.getX()) / scale;
                double y2 = (loc.getY() - docBounds.getY()) / wh;
                double w2 = bounds.getWidth() / scale;
                double h2 = bounds.getHeight() / wh;
                double xx = Math.min(x, x2);
                double yy = Math.min(y, y2);
                double ww = Math.max(x + w, x2 + w2) - xx;
                double hh = Math.max(y + h, y2 + h2) - yy;
                mask.setAlpha(128);
                mask.setRegion(new float[] { (float) xx, (float) yy, (float) ww, (float) hh });
                mask.setOffsetX((int) (bounds2.getX() - docBounds.getX()));
                mask.setWidths(new float[] { (float) ww });
                mask.setPadding(null);
                mask.setInsets(
                        new float[] { (float) (y - yy), (float) (x - xx), (float) (yy + hh - (y + h)),
                                (float) (xx + ww - (x + w)) });
                mask.setScale((float) scale);
                mask.setMode(getDisplayUnit(view.getMediator().getMainControl()));
                overlay.setCursorView(view);
                m.getViewport().getOverlayState().setVisible(true);
                overlay.setCursorTarget(editor);
                overlay.setCursorLayer();
            }
        }
        RulerPanel top = overlay.getTopPanel();
        if (top != null && top.isShowing())
            top.paintCursor(mask);
        RulerPanel bottom = overlay.getBottomPanel();
        if (bottom != null && bottom.isShowing())
            bottom.paintCursor(mask);
        return true;
    }

    public static boolean adjustTextSizeToShape(DocumentModel model, ISolidObject object) {
        RowSpanElement span = ((TextContent) object.getDataByPointer()).getModel();
        Rectangle2D bounds = object.getDefaultTextSize();
        AttrTable att = object.getShareAttLib();
        int row = object.getTextAttRow();
        int col = object.getTextAttLib();
        double w = bounds.getWidth() - DlgUtility.pixelToPoint(CellAttributes.getLeft(att, row, col))
                - DlgUtility.pixelToPoint(CellAttributes.getRight(att, row, col));
        double h = bounds.getHeight() - DlgUtility.pixelToPoint(CellAttributes.getTop(att, row, col))
                - DlgUtility.pixelToPoint(CellAttributes.getBottom(att, row, col));
        CellFormat format = model.getEditor();
        short[] attrs = format.getOutlinePattern(span);
        if ((int) format.getTextWidth(attrs) == (int) DlgUtility.toPixels((float) w)
                && (int) format.getTextHeight(attrs) == (int) DlgUtility.toPixels((float) h))
            return false;
        EditorManager.applyShapeScaleTo(model, span, (float) w, (float) h, true);
        return true;
    }

    public static boolean isHitOnFrame(LayoutNode node, Point pt) {
        if (node == null || pt == null)
            return false;
        DocumentModel model = node.getDocument();
        TextEditor editor = (TextEditor) node.getContainer();
        float scale = editor.getZoom();
        LayoutElement element;
        try {
            long pos = editor.viewToModel(pt.x, pt.y);
            element = LayoutUtils.findElement(((TextFrame) node).getRoot(), model, pos, false);
        } catch (Exception e) {
            return false;
        }
        if (element == null)
            return false;
        CellFormat format = model.getEditor();
        TextRun r = element.getAnchorInfo();
        int type = format.getFormatId(r.getCachedAttr());
        if (type != 2 && type != 1 && r != null && format.getBorderStyleRef(r) > 0) {
            TextObject obj = element.getTextObject();
            if (obj != null && pt.x / scale <= obj.getX() + obj.getWidth() + element.getX()
                    && pt.y / scale >= obj.getY() + element.getY()
                    && pt.y / scale <= obj.getY() + obj.getHeight() + element.getY())
                return true;
            return false;
        }
        return false;
    }

    public static long[] getWordBounds(DocumentModel model, long position, long[] bounds) {
        long start = TextFormatUtils.findWordStart(model, position);
        long end = TextFormatUtils.findWordEnd(model, position);
        char[] chars = model.getText(start, end - start).getChars();
        for (int j = 0; j < chars.length; j++) {
            if (TextFormatUtils.isPunctuationChar(chars[j])) {
                start++;
            } else
                break;
        }
        if (start > position)
            end = position;
        bounds[0] = start;
        bounds[1] = end;
        return bounds;
    }

    public static void updateOverlayPosition(ShapeView view, int x, int y) {
        if (!(view instanceof SlideView2))
            return;
        if (!view.getMediator().getMainControl().getOptions().isRulerTracking())
            return;
        SlideView2 realView = (SlideView2) view;
        app.imagecache.DocumentModel doc = (app.imagecache.DocumentModel) realView.getMediator().getModel();
        int mode = doc.getViewport().getCurrentMode();
        if ((mode >= 0 && mode <= 3) || mode == 9 || (mode <= 8 && mode >= 5)) {
            if (realView.isEditing())
                return;
            Rectangle2D bounds = realView.getDocumentBounds();
            int xx = x - (int) (bounds.getX());
            int yy = y - (int) (bounds.getY());
            if (doc != null) {
                RulerPanel topPanel = doc.getViewport().getTopOverlay();
                RulerPanel bottomPanel = doc.getViewport().getBottomOverlay();
                if (topPanel != null && topPanel.isVisible())
                    topPanel.moveTo(xx, yy);
                if (bottomPanel != null && bottomPanel.isVisible())
                    bottomPanel.moveTo(xx, yy);
            }
        }
    }

    public static void adjustObjectOffset(ISolidObject note) {
        if (note.getObjectType() == 23) {
            TextEditor textEditor = ((TextContent) note.getDataByPointer()).getEditor();
            CommentSorter helper = (CommentSorter) textEditor.getDocument().getHandler(3);
            note.setXY(note.getX() - helper.getLeftMargin(), note.getY() - helper.getRightMargin());
            helper.setLeftMargin(0.0F);
            helper.setRightMargin(0.0F);
        }
    }

    public static void updateLaterAsync(app.imagecache.DocumentModel model) {
        SwingUtilities.invokeLater(new ModelRefreshTask(model));
    }

    public static ActionList createNoteCommand(ISolidObject target, app.imagecache.DocumentModel model) {
        TextContent content = (TextContent) target.getDataByPointer();
        TextRun span = content.getModel();
        TextEditor editor = content.getEditor();
        CaretState caret = editor.getCaret();
        caret.setCaretMode(2);
        TextEditCommand undo = TextEditCommand.obtainFrom(editor);
        undo.setObjects(new ISolidObject[] { target });
        DocumentModel docModel = editor.getDocument();
        long start = span.getStartPosition(docModel);
        long count = span.getEndPosition(docModel) - start;
        model.getLastObject().setNoteDirty(true);
        ((WpDocument) docModel).markRange(start, count - 1L);
        undo.addEdit(new EditModeCommand(model.getLastObject(), false, start + count - 1L));
        undo.addEdit(caret.createCommand(2));
        undo.finish();
        ((WpDocument) docModel).insertString(start, "单击此处添加备注", editor.getStyleSource());
        editor.endUpdate();
        content.refresh();
        ShapeUtils.refreshObjectView(target, model.getMediator().getView());
        return undo;
    }

    public static ActionList createRemoveLastCommand(app.imagecache.DocumentModel model) {
        if (model.getFlatCount() == 1) {
            return null;
        }
        SlideLayout[] layouts = model.getSelectedLayouts();
        if (layouts == null) {
            return null;
        }
        // at least one layout has to remain
        if (layouts.length == model.getFlatCount()) {
            SlideLayout[] rest = new SlideLayout[layouts.length - 1];
            System.arraycopy(layouts, 0, rest, 0, layouts.length - 1);
            layouts = rest;
        }
        int[] indexes = model.getLayoutIndexes(layouts);
        RemoveLayoutsEdit edit = new RemoveLayoutsEdit(model, layouts, indexes, model.getFirstSelected(),
                model.getLastSelected(), true);
        model.removeLayouts(layouts);
        return edit;
    }

    public static boolean isBlankLines(char[] chars) {
        boolean contains = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u000b' || chars[i] == '\n' || chars[i] == '\r') {
                contains = true;
            } else
                return false;
        }
        return contains;
    }

    public static void clearCellLayout(TextEditor editor) {
        DocumentModel m = editor.getDocument();
        TextLayoutView view = (TextLayoutView) editor.getRenderer().getViewHolder().getCurrentNode();
        view.setRegion2(0.0F, 0.0F, 0.0F, 0.0F, 0L, m.getLineEnd(0L));
    }

    public static void applySelectionRange(app.imagecache.DocumentModel model) {
        TextEditor editor = model.getViewport().getEditorView();
        DocumentModel docModel = model.getDocModel();
        int[] indexes = model.getSelectedIndexes();
        if (indexes != null) {
            int[] sorted = indexes.clone();
            Arrays.sort(sorted);
            long[] range = AttrApplier.getSlideRange(docModel, sorted[0], sorted[sorted.length - 1]);
            editor.getCaret().setPosition(range[0]);
            editor.getCaret().moveCaret(range[1]);
            editor.relayout();
            editor.getCaret().scrollToDot(range[0], false);
        }
    }

    public static void selectRangeLater(app.imagecache.DocumentModel model) {
        TextEditor editor = model.getTextEditor();
        DocumentModel docModel = model.getDocModel();
        int[] indexes = model.getSelectedIndexes();
        if (indexes != null) {
            int[] sorted = indexes.clone();
            Arrays.sort(sorted);
            long[] range = AttrApplier.getSlideRange(docModel, sorted[0], sorted[sorted.length - 1]);
            SwingUtilities.invokeLater(new SelectRangeTask(editor, range));
        }
    }

    /**
     * Selects anew the objects that mediator holds selected, once the page that holds them is
     * laid out at its new size, so their frames follow the new layout.
     */
    public static void selectRangeOnLoad(app.barcode.ShapeEditor mediator) {
        if (mediator == null) {
            return;
        }
        ISolidObject[] selected = mediator.getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return;
        }
        mediator.deSelectAll(false);
        for (int i = 0; i < selected.length; i++) {
            mediator.select(selected[i], false);
        }
    }

    public static void scrollToSelection(SheetContext context) {
        if (context != null) {
            TextEditor editor = context.getTextEditor();
            int[] indexes = context.getSelectedIndexes();
            if (indexes != null && editor.getCaret() != null) {
                int[] sorted = indexes.clone();
                Arrays.sort(sorted);
                long[] range = AttrApplier.getSlideRange(context.getDocModel(), sorted[0],
                        sorted[sorted.length - 1]);
                editor.getCaret().scrollToDot(range[0], false);
            }
        }
    }

    public static Color getShadingColor(LayoutNode node, DocumentModel model) {
        CellFormat format = model.getEditor();
        AttributeSet2 attrs = null;
        LayoutNode cell = node.getParentNode().getParentNode().getParentNode();
        if (cell.getNodeType() == 18) {
            attrs = (AttributeSet2) ((TextFrame) cell).getAttributes();
        }
        if (attrs == null) {
            return null;
        }
        if (attrs.hasAttribute(-303)) {
            return format.getShadingColor(attrs);
        }
        return null;
    }

    public static void readCellAlignment(LayoutNode node, DocumentModel model, CellStyleInfo info) {
        CellFormat format = model.getEditor();
        AttributeSet2 attrs = null;
        LayoutNode cell = node.getParentNode().getParentNode().getParentNode();
        if (cell.getNodeType() == 18) {
            attrs = (AttributeSet2) ((TextFrame) cell).getAttributes();
        }
        if (attrs == null) {
            return;
        }
        if (attrs.hasAttribute(-301)) {
            info.alignment = (byte) format.getFormatId(attrs);
        }
    }

    public static void insertTable(SlideEditorPanel panel, int rows, int cols) {
        if (rows > 0 && cols > 0) {
            app.imagecache.DocumentModel model = panel.getDocument();
            ShapeCollection sheet = model.getCurrentPage();
            if (sheet == null) {
                return;
            }
            int viewMode = model.getViewMode();
            Rectangle2D bounds;
            if (viewMode != 7 && viewMode != 8 && viewMode != 9) {
                Dimension size = model.getSlideSize();
                bounds = new Rectangle2D.Double(size.width * 0.06692914F, size.height * 0.2624672F,
                        size.width * 0.8677166F, size.height * 0.6425197F);
            } else {
                int width = model.getWidth();
                int height = model.getHeight();
                bounds = new Rectangle2D.Double(width * 0.16666667F, height * 0.33333334F, width * 0.6666667F,
                        height * 0.6425197F);
            }
            ISolidObject table = model.getMediator().getSolidObject(7);
            AttrTable att = table.getShareAttLib();
            int row = table.getTextAttRow();
            table.setTextAttLib(CellAttributes.setBottom(att, row,
                    CellAttributes.setTop(att, row,
                    CellAttributes.setRight(att, row,
                    CellAttributes.setLeft(att, row,
                    CellAttributes.setAutoFit(att, row,
                    CellAttributes.setEnabled(att, row,
                    CellAttributes.setTextOption(att, row, table.getTextAttLib(), true),
                    true), false), 1.0F), 1.0F), 1.0F), 1.0F));
            ShapeController controller = model.getMediator();
            int mode = panel.getCurrentMode();
            if (mode != 1 && mode != 3 && mode != 0) {
                if (mode == 6) {
                    panel.setSubMode(5);
                }
            } else {
                panel.showSorterMode();
                controller.restoreFocus();
                model.setZoomLevel(model.getSlideIndex(sheet));
                model.setSelectedIndexes(null);
            }
            model.setDirty(true);
            table.setPGFreeTable(true);
            table.setObjectType(13);
            controller.select(table, true);
            CompoundEdit edit = new InsertObjectEdit(controller, null, new ISolidObject[] { table });
            edit.addEdit(controller.addObject(table));
            edit.end();
            table.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
                    (float) bounds.getHeight());
            table.setShapeStyleType(4);
            table.setShapeStyleIndex(ShapeStyleUtil.getStyleIndex(4));
            controller.getView().beginEdit(table);
            model.fireUndoableEditUpdate(edit, "插入表格");
            TextEditor editor = (TextEditor) controller.getView().getEditor();
            if (editor == null) {
                editor = ((TextContent) table.getDataByPointer()).getEditor();
            }
            editor.beginUpdate();
            DocumentModel docModel = editor.getDocument();
            long start = editor.getSelectionStart();
            int nameId = model.getNameManager().createName("TABLE:", null, table.getPlaceHolderType(), -1, 0);
            OwnerPage owner = table.getParent().getOwnerPage();
            int[] pageRef = table.getParent().getPageRef();
            editor.getTableSupport().getInserter()
                    .insertTable(table, start, docModel, rows, cols,
                            (float) (bounds.getWidth() - 2.0F * DlgUtility.pixelToPoint(1.0F)),
                            (float) (bounds.getHeight() - 2.0F * DlgUtility.pixelToPoint(1.0F)), nameId, owner, pageRef);
            controller.getView().stopEdit(table);
            controller.getView().beginEdit(table);
            ((WpDocument) docModel).markRange(docModel.getLineEnd(start) - 1L, 1L);
            fireCellChange(table.getCellObjectSheet(), table);
            editor.endUpdate();
            editor.getCaret().setPosition(start);
            editor.relayout();
            ViewRefresher.refresh(table, controller.getView(), 1);
            if (!panel.isBusy()) {
                model.getViewport().toolbar.refresh();
                model.getViewport().getStatus().update(8388608);
            }
            ITaskPanel taskPanel = controller.getMainControl().getTaskPaneManager().getTaskPanel(67);
            if (taskPanel instanceof ObjectTaskPane) {
                ((ObjectTaskPane) taskPanel).refresh();
            }
        }
    }

    // Walks backwards over runs sharing the list style or numbering of the run at the position.
    public static long findBlockStart(TextEditor editor, long position) {
        DocumentModel model = editor.getDocument();
        CellFormat format = model.getEditor();
        long pos = position;
        TextRun run = model.getLeafElement(position);
        ListStyle list = format.getListStyle(run.getCachedAttr());
        NumberingInfo numbering = format.getNumbering(run.getCachedAttr());
        if (list == null || list.getState() == 0 && !list.isDefault()) {
            list = format.getBaseListStyle(run.getCachedAttr());
        }
        long start = model.getLineStart(position);
        long result = -1L;
        while (run != null) {
            ListStyle current = format.getListStyle(run.getCachedAttr());
            NumberingInfo currentNumbering = format.getNumbering(run.getCachedAttr());
            if (current == null || current.getState() == 0 && !current.isDefault()) {
                current = format.getBaseListStyle(run.getCachedAttr());
            }
            if (current != null && (current.getState() > 0 || current.isDefault()) && current == list) {
                result = model.getRunStart(pos);
                if (result > start) {
                    run = model.getLeafElement(result - 1L);
                    pos = model.getRunStart(result - 1L);
                    continue;
                }
                run = null;
                continue;
            }
            if (currentNumbering == null || currentNumbering != numbering) {
                break;
            }
            result = model.getRunStart(pos);
            if (result > start) {
                run = model.getLeafElement(result - 1L);
                pos = model.getRunStart(result - 1L);
                continue;
            }
            run = null;
        }
        return result;
    }

    // Walks forwards over runs sharing the list style or numbering of the run at the position.
    public static long findBlockEnd(TextEditor editor, long position) {
        DocumentModel model = editor.getDocument();
        CellFormat format = model.getEditor();
        long pos = position;
        TextRun run = model.getLeafElement(position);
        NumberingInfo numbering = format.getNumbering(run.getCachedAttr());
        ListStyle list = format.getListStyle(run.getCachedAttr());
        if (list == null || list.getState() == 0 && !list.isDefault()) {
            list = format.getBaseListStyle(run.getCachedAttr());
        }
        long end = model.getLineEnd(position);
        long result = -1L;
        while (result < end && run != null) {
            NumberingInfo currentNumbering = format.getNumbering(run.getCachedAttr());
            ListStyle current = format.getListStyle(run.getCachedAttr());
            if (current == null || current.getState() == 0 && !current.isDefault()) {
                current = format.getBaseListStyle(run.getCachedAttr());
            }
            if (current != null && (current.getState() > 0 || current.isDefault()) && current == list) {
                result = model.getRunEnd(pos);
                pos = result;
                if (result < end) {
                    run = model.getLeafElement(result);
                    continue;
                }
                run = null;
                continue;
            }
            if (currentNumbering == null || currentNumbering != numbering) {
                break;
            }
            result = model.getRunEnd(pos);
            pos = result;
            if (result < end) {
                run = model.getLeafElement(result);
                continue;
            }
            run = null;
        }
        return result;
    }

    public static void resetTextContents(DoorData data) {
        DoorData textData = data.getTextData();
        int type = 48;
        int count = textData.getRowCount(type);
        for (int i = 0; i < count; i++) {
            Object value = textData.getValueAt(type, i);
            if (value instanceof TextContent) {
                ((TextContent) value).refreshFields();
            }
        }
    }

    public static ISolidObject[] findNextTextObject(ISolidObject object, ISolidObject[] current,
            ShapeCollection sheet, boolean forward) {
        ISolidObject[] all = sheet.getAllObjects();
        if (object.getObjectType() == 22) {
            CompositeShape composite = (CompositeShape) object;
            ISolidObject[] children = ShapeObjectUtils.expandChildren(new ISolidObject[] { composite });
            if (current != null && current[0] != null) {
                ISolidObject[] found = findAdjacentTextObject(current[0], children, forward);
                if (found != null && found[1] == null) {
                    found[1] = composite;
                }
                if (found == null) {
                    found = findAdjacentTextObject(composite, all, forward);
                }
                return found;
            }
            if (forward) {
                ISolidObject first = findFirstTextObject(children, forward);
                if (first == null) {
                    return findAdjacentTextObject(composite, all, forward);
                }
                return new ISolidObject[] { first, composite };
            }
            return findAdjacentTextObject(object, all, forward);
        }
        if (current != null && current[1] != null && current[1].getObjectType() == 22) {
            CompositeShape composite = (CompositeShape) current[1];
            ISolidObject[] found = findAdjacentTextObject(object,
                    ShapeObjectUtils.expandChildren(new ISolidObject[] { composite }), forward);
            if (found != null && found[1] == null) {
                found[1] = composite;
            }
            if (found == null) {
                found = findAdjacentTextObject(composite, all, forward);
            }
            return found;
        }
        if (object.getObjectType() == 21) {
            JalsaLioShape jalsaLio = (JalsaLioShape) object;
            ISolidObject[] children = jalsaLio.getDirectChild();
            if (current != null && current[0] != null) {
                ISolidObject[] found = findAdjacentTextObject(current[0], children, forward);
                if (found == null) {
                    found = findAdjacentTextObject(jalsaLio, all, forward);
                }
                return found;
            }
            if (forward) {
                ISolidObject first = findFirstTextObject(children, forward);
                if (first == null) {
                    return findAdjacentTextObject(jalsaLio, all, forward);
                }
                return new ISolidObject[] { first, jalsaLio };
            }
            return findAdjacentTextObject(object, all, forward);
        }
        if (current != null && current[1] != null && current[1].getObjectType() == 21) {
            JalsaLioShape jalsaLio = (JalsaLioShape) current[1];
            ISolidObject[] found = findAdjacentTextObject(object, jalsaLio.getDirectChild(), forward);
            if (found != null && found[1] == null) {
                found[1] = jalsaLio;
            }
            if (found == null) {
                found = findAdjacentTextObject(jalsaLio, all, forward);
            }
            return found;
        }
        if (object.getJalsaLio_NodeType() >= 4) {
            JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(object);
            ISolidObject[] found = findAdjacentTextObject(object, jalsaLio.getDirectChild(), forward);
            if (found != null && found[0].getJalsaLio_NodeType() >= 4 && found[1] == null) {
                found[1] = jalsaLio;
            }
            if (found == null) {
                found = findAdjacentTextObject(jalsaLio, all, forward);
            }
            return found;
        }
        return findAdjacentTextObject(object, all, forward);
    }

    public static ISolidObject findFirstTextObject(ISolidObject[] objects, boolean forward) {
        if (forward) {
            int count = objects != null ? objects.length : 0;
            for (int i = 0; i < count; i++) {
                if (objects[i] != null && objects[i].getDataByPointer() instanceof TextContent) {
                    return objects[i];
                }
            }
            return null;
        }
        for (int i = (objects != null ? objects.length : 0) - 1; i >= 0; i--) {
            if (objects[i] != null && objects[i].getDataByPointer() instanceof TextContent) {
                return objects[i];
            }
        }
        return null;
    }

    private static ISolidObject[] findAdjacentTextObject(ISolidObject object, ISolidObject[] objects,
            boolean forward) {
        int index = indexOfColumn(object, objects);
        if (index != -1) {
            if (forward) {
                for (int i = index + 1; i < objects.length; i++) {
                    ISolidObject next = objects[i];
                    if (next != null) {
                        if (next.getObjectType() == 22) {
                            CompositeShape composite = (CompositeShape) next;
                            ISolidObject[] children = ShapeObjectUtils
                                    .expandChildren(new ISolidObject[] { composite });
                            int count = children != null ? children.length : 0;
                            for (int j = 0; j < count; j++) {
                                if (children[j].getDataByPointer() instanceof TextContent) {
                                    return new ISolidObject[] { children[j], composite };
                                }
                            }
                            continue;
                        }
                        if (next.getObjectType() == 21) {
                            JalsaLioShape jalsaLio = (JalsaLioShape) next;
                            ISolidObject[] children = jalsaLio.getDirectChild();
                            for (int j = 0; j < children.length; j++) {
                                if (children[j].getDataByPointer() instanceof TextContent) {
                                    return new ISolidObject[] { children[j], jalsaLio };
                                }
                            }
                            continue;
                        }
                        if (next.getDataByPointer() instanceof TextContent) {
                            ISolidObject[] result = new ISolidObject[2];
                            result[0] = next;
                            return result;
                        }
                    }
                }
                return null;
            }
            for (int i = index - 1; i >= 0; i--) {
                ISolidObject previous = objects[i];
                if (previous != null) {
                    if (previous.getObjectType() == 22) {
                        CompositeShape composite = (CompositeShape) previous;
                        ISolidObject[] children = ShapeObjectUtils.expandChildren(new ISolidObject[] { composite });
                        for (int j = (children != null ? children.length : 0) - 1; j >= 0; j--) {
                            if (children[j].getDataByPointer() instanceof TextContent) {
                                return new ISolidObject[] { children[j], composite };
                            }
                        }
                        continue;
                    }
                    if (previous.getObjectType() == 21) {
                        JalsaLioShape jalsaLio = (JalsaLioShape) previous;
                        ISolidObject[] children = jalsaLio.getDirectChild();
                        for (int j = children.length - 1; j >= 0; j--) {
                            if (children[j].getDataByPointer() instanceof TextContent) {
                                return new ISolidObject[] { children[j], jalsaLio };
                            }
                        }
                        continue;
                    }
                    if (previous.getDataByPointer() instanceof TextContent) {
                        ISolidObject[] result = new ISolidObject[2];
                        result[0] = previous;
                        return result;
                    }
                }
            }
            return null;
        }
        return null;
    }

    private static int indexOfColumn(ISolidObject object, ISolidObject[] objects) {
        int column = object.getColumnNumber();
        int count = objects != null ? objects.length : 0;
        for (int i = 0; i < count; i++) {
            if (objects[i] != null && objects[i].getColumnNumber() == column) {
                return i;
            }
        }
        return -1;
    }

    public static void captureEditingData(app.imagecache.DocumentModel model) {
        TextEditor editor = model.getViewport().getEditorView();
        ISolidObject obj = model.getMediator().getView().getEditObject();
        if (obj != null)
            editor.setContentHolder((JalsaLioData) obj.getDataByPointer());
    }

    public static JalsaLioData getEditingData(app.imagecache.DocumentModel model) {
        return model.getViewport().getEditorView().getEditData();
    }

    public static void clearEditingData(app.imagecache.DocumentModel model) {
        TextEditor editor = model.getViewport().getEditorView();
        editor.setContentHolder(null);
    }

    public static void refreshTextPanel(TextEditor editor) {
        if (ShapeUtil.inPictureExport) {
            int mode = ViewState.getMode();
            if (mode == 3) {
                LayoutNode view = editor.getRenderer().getViewHolder().getCurrentNode();
                if (view instanceof ThumbnailPageView) {
                    ((ThumbnailPageView) view).resetBounds();
                }
            }
        }
    }

    public static void updateDocumentState(app.imagecache.DocumentModel model, boolean slide, boolean refresh) {
        if (model == null)
            return;
        DocumentModel doc = model.getDocModel();
        TextEditor editor = model.getViewport().getEditorView();
        if (slide && editor != null)
            editor.addCommand(new ShapeEditCommand2((SheetContext) model, (ISolidObject) null));
        DoorData data = doc.getDocument();
        DoorData target = data.getDocType() == 1 ? data.getSlideData() : data;
        boolean modified = target.isModified();
        FieldManager fields = (FieldManager) doc.getHandler(5);
        if (FieldUtil.hasFields(doc)) {
            fields.updateRange(0L, doc.getAreaLength(0L), attrIds);
        }
        updateObjectTexts(data, model.isCommentMode(), refresh);
        DocumentModel notesDoc = model.getViewport().getEditorView().getDocument();
        FieldManager notesFields = (FieldManager) notesDoc.getHandler(5);
        int count = model.getSlideCount();
        for (int k = 0; k < count; k++) {
            PresentationSlide slideModel = model.getSlide(k);
            if (!slideModel.isLinkedToMaster()) {
                TextRun span = slideModel.getNoteSpan();
                if (FieldUtil.hasFields(notesDoc)) {
                    notesFields.updateRange(span.getStartPosition(notesDoc), span.getSpanLength(notesDoc), attrIds);
                }
            }
        }
        if (slide && editor != null)
            editor.endEdit("更新域");
        if (!slide && !refresh && !modified)
            target.setModified(false);
        if (editor != null)
            editor.endUpdate();
    }

    private static void updateObjectTexts(DoorData dd, boolean slide, boolean refresh) {
        int count = dd.getRowLength(48);
        String[] strs = new String[4];
        for (int k = 0; k < count; k++) {
            Object data = dd.getValueAt(48, k);
            if (!(data instanceof TextContent))
                continue;
            TextContent content = (TextContent) data;
            if (content.getSolidObject() == null || content.getSolidObject().getParent() == null)
                continue;
            ISolidObject obj = content.getSolidObject();
            app.imagecache.DocumentModel model = (app.imagecache.DocumentModel) obj.getParent().getDocument();
            if (model != null && model.getSlideIndex((ShapeCollection) obj.getParent()) != -1) {
                TextEditor editor = content.getEditor();
                DocumentModel docModel = editor.getDocument();
                RowSpanElement span = content.getModel();
                editor.beginUpdate();
                boolean needsUpdate = false;
                if (!obj.getParent().isLocked()) {
                    ShapeCollection group = (ShapeCollection) obj.getParent();
                    if (group.getKind() == 5) // header and footer page
                    {
                        if (!refresh) {
                            continue;
                        }
                        HeaderFooterInfo headerFooter = ((NotesPage) group).getHeaderFooter();
                        if (headerFooter.hasLeft())
                            strs[0] = headerFooter.getLeft();
                        if (headerFooter.hasCenter())
                            strs[1] = headerFooter.getCenter();
                        strs[2] = String.valueOf(group.getDocument().getSlideIndex(group)
                                + headerFooter.getOffset().getIndex());
                        if (headerFooter.hasRight())
                            strs[3] = headerFooter.getRight();
                    } else {
                        boolean isContents = true;
                        if (group.isHeaderShown() && !group.getDocument().isTitleShown())
                            isContents = false;
                        if (group.hasLeft() && isContents)
                            strs[0] = group.getLeft();
                        if (group.hasCenter() && isContents)
                            strs[1] = group.getCenter();
                        strs[2] = String.valueOf(group.getDocument().getSlideIndex(group)
                                + group.getDocument().getOffset());
                        if (group.hasRight() && isContents)
                            strs[3] = group.getRight();
                    }

                    if (strs[0] == null || strs[0].length() == 0)
                        strs[0] = " ";
                    if (strs[1] == null || strs[1].length() == 0)
                        strs[1] = " ";
                    if (strs[2] == null || strs[2].length() == 0)
                        strs[2] = " ";
                    if (strs[3] == null || strs[3].length() == 0)
                        strs[3] = " ";

                    if (docModel.getDocType() == 10) {
                        needsUpdate = AttrApplier.fillHeaderFooter(group.getDocument().getDocModel(), span,
                                strs);
                    } else {
                        needsUpdate = AttrApplier.fillHeaderFooter(docModel, span, strs);
                    }
                }
                if (content.getObjectType() == 14) {
                    long start = span.getStartPosition(docModel);
                    long end = span.getEndPosition(docModel);
                    if (DocumentHelper2.hasFieldsIn(docModel, start, end)) {
                        ((FieldManager) docModel.getHandler(5)).updateRange(start, end - start, attrIds);
                        needsUpdate = true;
                    }
                    if (slide) {
                        ensureCommentMarkers(editor, docModel, start, end);
                    }
                }
                if (needsUpdate || model.isNeedsUpdate()) {
                    editor.getRenderer().getPainter().invalidate();
                    obj.resetContentSize(model.getMediator());
                    ViewRefresher.refresh(obj, model.getMediator().getView(), 1);
                    if (editor.getCaret() != null) {
                        ActionList command = editor.getCaret().getCurrentEdit();
                        if (command instanceof ShapeEditCommand2) {
                            ((ShapeEditCommand2) command).addObjects(new ISolidObject[] { obj });
                        }
                    }
                }
                editor.endUpdate();
            }
        }
    }

    public static void applyRangeChange(Document2 doc, int index, long startPosition, long count,
            ISolidObject target) {
        DoorData data = doc.getObject(index);
        app.imagecache.DocumentModel model = (app.imagecache.DocumentModel) ShapeUtil.getDocumentFromSheet(data);
        SlideEditorPanel panel = model.getViewport();
        if (target != null && target.getObjectType() == 23) {
            return;
        }
        int editMode = model.getEditMode();
        if (startPosition >= 5764607523034234880L && target == null) {
            target = TextFormatUtils.findSolidObjectAt(data, startPosition);
            if (target != null && target.getPlaceHolderType() == 12) {
                target = null;
            }
        }
        if (startPosition < 5764607523034234880L) {
            if (model.getViewMode() != 0) {
                panel.switchToModeIndexed(0, false, 0);
                panel.showNormalMode();
                panel.scheduleEdit();
            }
            if (editMode == 1) {
                TextEditor editor = panel.getEditorView();
                editor.select(startPosition, startPosition + count);
                editor.getTextPane().focusEditor(editor);
                editor.relayout();
            } else {
                TextEditor editor = EditorManager.getActiveEditor(model.getViewport());
                if (editor != null) {
                    editor.select(startPosition, startPosition + count);
                    editor.relayout();
                }
            }
        } else if (target != null) {
            selectParentForEdit(target);
            ShapeController sc = model.getMediator();
            sc.getView().beginEdit(target);
            ViewRefresher.refresh(target, sc.getView(), 2);
            TextEditor editor = (TextEditor) sc.getView().getEditor();
            editor.select(startPosition, startPosition + count);
            editor.relayout();
        } else if (startPosition >= 5764607523034234880L) {
            int row = TextFormatUtils.extractRowIndex(startPosition);
            panel.showMode(0);
            int slideCount = model.getSlideCount();
            TextEditor editor = panel.getEditorView();
            for (int i = 0; i < slideCount; i++) {
                if (row == DoorIndex.getEntry(model.getSlide(i).getModel(), 32746)) {
                    applyIndexChange(model, i);
                    break;
                }
            }
            panel.restoreNormalMode();
            panel.scheduleEdit();
            editor.select(startPosition, startPosition + count);
            editor.relayout();
            return;
        }
    }

    public static void selectParentForEdit(ISolidObject obj) {
        ShapeCollection parent = (ShapeCollection) obj.getParent();
        if (parent == null) {
            obj.getObjectType();
            return;
        }
        app.imagecache.DocumentModel model = parent.getDocument();
        if (model == null)
            return;
        SlideEditorPanel panel = model.getViewport();
        int kind = parent.getKind();
        ShapeController controller = model.getMediator();
        controller.deSelectAll();

        switch (kind) {
        case 0:
        case 1: {
            panel.showMode(5);
            SlideLayout layout = (SlideLayout) parent;
            if (layout.isMaster()) {
                int oldIndex = model.getSelectedLayout();
                int newIndex = model.getLayoutIndex((GridKey) layout);
                model.setLayoutIndex(newIndex);
                if (oldIndex != newIndex)
                    model.setActionSink(new SlideEvent(model, 110));
                break;
            }
            int oldLayout = model.getSelectedLayout();
            int oldSubLayout = model.getSelectedSubLayout();
            model.selectLayout(layout);
            int newLayout = model.getSelectedLayout();
            int newSubLayout = model.getSelectedSubLayout();
            if (oldLayout == newLayout && oldSubLayout == newSubLayout)
                break;
            model.setActionSink(new SlideEvent(model, 110));
            break;
        }
        case 2:
            panel.showMode(7);
            break;
        case 3:
            panel.showMode(8);
            break;
        case 4: {
            if (model.getViewMode() != 0) {
                panel.showMode(0);
            }
            panel.setModeZoom(2);
            int index = model.getSlideIndex(parent);
            if (index > -1) {
                applyIndexChange(model, index);
            }
            break;
        }
        case 5: {
            panel.exitEdit();
            int index = model.getSlideIndex(((NotesPage) parent).getSlide());
            if (index > -1) {
                applyIndexChange(model, index);
            }
            break;
        }
        default:
            break;
        }
        controller.select(obj, true);
        controller.synchronizeState(obj);
    }

    public static void updateMenuByObjects(ISolidObject[] objects, AppContext2 context) {
        int type = SelectionInspector.getSelectionKind(objects);
        updateMenuState(type, context);
    }

    public static void updateMenuState(int type, AppContext2 context) {
        ActionManager am = context.getActionManager();
        switch (type) {
        case -1:
            am.setSelectedFlag(310, false);
            am.setSelectedFlag(313, false);
            am.setProperty(313, 8, 5, Boolean.FALSE);
            am.setSelectedFlag(314, false);
            am.setSelectedFlag(311, false);
            break;
        case 0:
            am.setSelectedFlag(313, true);
            am.setSelectedFlag(313, false);
            am.setProperty(313, 8, 5, Boolean.FALSE);
            am.setSelectedFlag(314, true);
            am.setSelectedFlag(314, false);
            am.setSelectedFlag(311, true);
            am.setSelectedFlag(311, false);
            am.setProperty(311, 8, 5, Boolean.FALSE);
            am.setSelectedFlag(310, true);
            break;
        case 1:
            am.setSelectedFlag(310, false);
            am.setSelectedFlag(313, false);
            am.setSelectedFlag(313, true);
            am.setProperty(313, 8, 5, Boolean.TRUE);
            am.setSelectedFlag(314, true);
            am.setSelectedFlag(314, false);
            am.setSelectedFlag(311, false);
            break;
        case 2:
            am.setSelectedFlag(310, false);
            am.setSelectedFlag(313, true);
            am.setSelectedFlag(313, false);
            am.setProperty(313, 8, 5, Boolean.FALSE);
            am.setSelectedFlag(314, false);
            am.setSelectedFlag(314, true);
            am.setSelectedFlag(311, false);
            break;
        case 3:
            am.setSelectedFlag(310, false);
            am.setSelectedFlag(313, true);
            am.setSelectedFlag(314, true);
            am.setSelectedFlag(313, false);
            am.setProperty(313, 8, 5, Boolean.FALSE);
            am.setSelectedFlag(314, false);
            am.setSelectedFlag(311, false);
            am.setSelectedFlag(311, true);
            break;
        default:
            break;
        }
    }

    public static ActionList createPasteCommand(AppContext2 context, ISolidObject src, ISolidObject dest) {
        SolidContentInterface data = src.getDataByPointer();
        SolidContentInterface data2 = dest.getDataByPointer();
        if (data instanceof TextContent && data2 instanceof TextContent) {
            CompoundEdit coundEdit = new CompoundEdit();
            Document2 doc = context.getClipBoard().createClipItem(context).getDataBinder();
            TextContent content = (TextContent) data;
            TextContent content2 = (TextContent) data2;
            RowSpanElement span = content.getModel();
            RowSpanElement span2 = content2.getModel();
            TextEditor editor = content.getEditor();
            TextEditor cell = content2.getEditor();
            DocumentModel model1 = editor.getDocument();
            DocumentModel model2 = cell.getDocument();

            ObjectNode node = (ObjectNode) model1.createNode(doc, span);

            CaretState caret = cell.getCaret();
            caret.setCaretMode(2);

            model2.appendNode(node, span2);

            CompoundEdit edit = caret.createCommand(2);
            edit.end();
            coundEdit.addEdit(edit);
            coundEdit.addEdit(ClipUtils.createClipData(new ISolidObject[] { dest }));
            return coundEdit;
        }
        return null;
    }

    public static void pasteCellContent(AppContext2 context, ISolidObject src, ISolidObject dest) {
        SolidContentInterface data = src.getDataByPointer();
        SolidContentInterface data2 = dest.getDataByPointer();
        if (data instanceof TextContent && data2 instanceof TextContent) {
            Document2 doc = context.getClipBoard().createClipItem(context).getDataBinder();
            TextContent content = (TextContent) data;
            TextContent content2 = (TextContent) data2;
            RowSpanElement span = content.getModel();
            RowSpanElement span2 = content2.getModel();
            TextEditor editor = content.getEditor();
            TextEditor cell = content2.getEditor();
            DocumentModel model1 = editor.getDocument();
            DocumentModel model2 = cell.getDocument();

            ObjectNode node = (ObjectNode) model1.createNode(doc, span);

            model2.appendNode(node, span2);
        }
    }

    public static boolean isEmptyPlaceholder(ISolidObject obj) {
        boolean empty = false;
        SolidContentInterface data = obj.getDataByPointer();
        if (data instanceof TextContent && ((TextContent) data).getObjectType() == 10) {
            int phType = obj.getPlaceHolderType();
            if (ShapeUtil.isTitleType(phType)) {
                empty = true;
            } else if (ShapeUtil.isBodyPlaceholder(obj)) {
                empty = true;
            }
        }
        return empty;
    }

    public static void fireCellChange(DoorData data, ISolidObject one) {
        AppState source = data.getBinder().getAppState();
        if (source == null || !source.isEventEnabled()) {
            return;
        }
        SolidContentInterface content = one.getDataByPointer();
        if (content != null) {
            source.fireEvent(data.getTextData().getId(), 48, one.getDataPointer(), content);
            if (content instanceof TextContent) {
                RowSpanElement span = ((TextContent) content).getModel();
                if (span != null) {
                    if (span.getSubType() == 101) {
                        app.imagecache.DocumentModel modelDoc = (app.imagecache.DocumentModel) ShapeUtil.getDocumentFromSheet(data);
                        source.fireEvent(data.getSlideData().getId(), modelDoc.getNoteDataType(),
                                AttrApplier.computeLayoutKey(modelDoc, span), span);
                        for (int i = span.getStartRow(null); i < span.getEndRow(null); i++) {
                            for (int j = 0; j < data.getSlideData().getCount(i); j++) {
                                source.fireEvent(data.getSlideData().getId(), i, j, data.getItem(i, j));
                            }
                        }
                        return;
                    }
                    source.fireEvent(data.getTextData().getId(), span.getSlotIndex(), span.getLinkRef(), span);
                    for (int i = span.getStartRow(null); i < span.getEndRow(null); i++) {
                        for (int j = 0; j < data.getTextData().getCount(i); j++) {
                            source.fireEvent(data.getTextData().getId(), i, j, data.getTextData().getCellAt(i, j));
                        }
                    }
                }
            }
        }
    }

    public static void notifyAllChanged(DoorData data) {
        AppState source = data.getBinder().getAppState();
        if (source == null || !source.isEventEnabled()) {
            return;
        }
        DoorData dd = data.getTextData();
        int type = 48;
        int count = dd.getRowCount(type);
        for (int i = 0; i < count; i++) {
            Object text = dd.getValueAt(type, i);
            if (text instanceof TextContent && ((TextContent) text).getObjectType() == 10) {
                source.fireRowEvent(dd, type, i, false, 0);
            }
        }
    }

    public static void ensureCommentMarkers(TextEditor editor, DocumentModel model, long start, long end) {
        int aLength = CellLookup.getItemCount(editor.getDocument().getDocument(), 65);
        DocumentModel docModel = ShapeUtil.getDocumentOf(model).getDocModel();
        for (int row = 0; row < aLength; row++) {
            ISolidObject object = (ISolidObject) CellLookup.getItemAt(editor.getDocument().getDocument(), 65, row);
            if (object != null) {
                long cStart = docModel.getPosition(object.getWpCommentStart());
                long cEnd = docModel.getPosition(object.getWpCommentEnd());
                if (cStart >= start && cEnd >= end) {
                    if (cStart == cEnd) // 存在的评论为空
                    {
                        AttributeSet2 style = new AttributeSet2();
                        if (editor != null && editor.getStyleSource() != null)
                            style.copyFrom(editor.getStyleSource().getStyleCopy(model));
                        model.getEditor().setMarkerFlag(style, true);
                        ((WpDocument) model).insertString(cEnd, String.valueOf('\u0007'), style);
                        object.setWpCommentEnd(model.computePosition(cEnd + 1L, false));
                    } else if (cEnd - 1L >= start && model.getCharAt(cEnd - 1L) != '\u0007') // 存在的评论非空，尾字符不是评论结束标记
                    {
                        AttributeSet2 style = new AttributeSet2();
                        if (editor != null && editor.getStyleSource() != null)
                            style.copyFrom(editor.getStyleSource().getStyleCopy(model));
                        model.getEditor().setMarkerFlag(style, true);
                        ((WpDocument) model).insertString(cEnd, String.valueOf('\u0007'), style);
                        object.setWpCommentEnd(model.computePosition(cEnd + 1L, false));
                    }
                    TextContent content = (TextContent) object.getDataByPointer();
                    if (content != null) {
                        RowSpanElement span = content.getModel();
                        WpDocument dp = (WpDocument) ((TextEditor) content.getEditor()).getDocument();
                        long start2 = span.getStartPosition(dp);
                        String str = content.getContentText();
                        if (str != null) {
                            int p = content.getCurrentText().length();
                            if (p < str.length() && dp.getCharAt(p + span.getStartPosition(dp)) != '\u0007') {
                                AttributeSet2 style = new AttributeSet2();
                                model.getEditor().setMarkerFlag(style, true);
                                ((WpDocument) model).insertString(start2 + p, String.valueOf('\u0007'), style);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void removeObjectsFromIndex(app.imagecache.DocumentModel model) {
        DocumentModel docModel = model.getDocModel();
        DoorData data = docModel.getDocument();
        CommentSorter helper = (CommentSorter) docModel.getHandler(3);
        int aLength = CellLookup.getItemCount(data, 65);
        for (int row = 0; row < aLength; row++) {
            ISolidObject object = (ISolidObject) CellLookup.getItemAt(data, 65, row);
            if (object != null) {
                helper.removeObject(object);
            }
        }
    }

    public static boolean isLineStart(TextEditor editor, long position) {
        DocumentModel docModel = editor.getDocument();
        char ch1 = docModel.getCharAt(Math.max(docModel.getLineStart(position), position - 1));
        char ch2 = docModel.getCharAt(position);
        if ((ch2 == 13 || ch2 == 11 || ch2 == 10)) {
            if (ch1 != 13 && ch1 != 11 && ch1 != 10)
                return true;
            else
                return false;
        } else
            return false;
    }

    public static ISolidObject[] getObjectsInRange(DocumentModel model, long start, long end) {
        CommentSorter index = (CommentSorter) model.getHandler(3);
        int total = index.getCount();
        if (total == 0)
            return null;
        ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
        for (int row = 0; row < total; row++) {
            ISolidObject obj = index.getObject(row);
            long s = index.mapPosition(obj.getWpCommentStart(), start);
            long e = index.mapPosition(obj.getWpCommentEnd(), start);
            if (s > e)
                s = e;
            if (s >= start && e <= end)
                list.add(obj);
        }
        if (list.size() > 0) {
            ISolidObject[] objects = list.toArray(new ISolidObject[0]);
            return TextFormatUtils.sortObjectsByPosition(objects, model, start);
        }
        return null;
    }

    public static void commitTextEdit(SlideEditorPanel panel) {
        try {
            TextEditor editor = (TextEditor) panel.getMediator().getView().getEditor();
            long s = editor.getSelectionStart();
            long e = editor.getSelectionEnd();
            if (s != e) {
                editor.select(s, e);
            } else {
                editor.getCaret().setRange(s, editor.getCaret().getDot());
            }
            ChartMenuRegistry.getInstance(panel.getApp()).handleEvent(0,
                    panel.getMediator().getEditObject());
        } catch (Exception e) {
        }
    }

    public static boolean hasCellAttributes(TextRun run, CellFormat format) {
        ListStyle style = format.getLinkStyle(run);
        if (style != null && (style.getState() != 0 || style.isDefault()))
            return true;
        ListStyle textStyle = format.getTextStyle(run);
        if (textStyle != null && (textStyle.getState() != 0 || textStyle.isDefault()))
            return true;
        if (format.getImageStyle(run) != null)
            return true;
        return false;
    }

    public static Component getActiveComponent(SlideEditorPanel panel) {
        int mode = panel.getCurrentMode();
        if (mode == 2) {
            return panel.getNormalPanel();
        }
        if (mode == 9) {
            return panel.getSpecialView();
        }
        if (mode == 7) {
            return panel.getPanelAt(2).getView();
        }
        if (mode == 5) {
            return panel.getOutlineView().getView();
        }
        if (mode == 8) {
            return panel.getPanelAt(3).getView();
        }
        if (mode == 4) {
            panel.applyScrollBar();
        }
        return null;
    }

    public static boolean hasAnyObject(DoorData dd) {
        int count = CellLookup.getItemCount(dd, 65);
        for (int row = 0; row < count; row++) {
            if ((ISolidObject) CellLookup.getItemAt(dd, 65, row) != null)
                return true;
        }
        return false;
    }

    public static void refreshAllObjects(ShapeCollection layer, ShapeView view) {
        if (layer != null) {
            int count = layer.getCount();
            for (int k = 0; k < count; k++) {
                ISolidObject object = layer.findChildById(k);
                if (object.isGroup() || object.isComposite()) {
                    ISolidObject[] objects = object.getObjects();
                    int total = objects != null ? objects.length : 0;
                    for (int row = 0; row < total; row++) {
                        refreshObject(objects[row], view);
                    }
                } else {
                    refreshObject(object, view);
                }
            }
        }
    }

    public static void refreshObject(ISolidObject object, ShapeView view) {
        if (object != null && !object.isJalsaLio() && !object.isPGFreeTable()
                && !object.isOrganization()) {
            int type = object.getObjectType();
            if (type == 7 || type == 36 || TextFormatUtils.isTextHolder(object)) {
                SolidContentInterface data = object.getDataByPointer();
                if (data instanceof JalsaLioData) {
                    JalsaLioData zdata = (JalsaLioData) data;
                    if (zdata != null && zdata.getEditor() != null
                            && zdata.getEditor().getDocument() != null
                            && adjustTextSizeToShape(zdata.getEditor().getDocument(), object)) {
                        zdata.refresh();
                        ViewRefresher.refresh(object, view, 2);
                    }
                }
            }
        }
    }

    public static void paintWrappedText(Graphics g, Rectangle bounds, String info, Component component, int align) {
        if (info == null || component == null)
            return;
        FontRenderContext frc;
        if (bounds == null) {
            frc = new FontRenderContext(null, true, true);
            bounds = g.getFont().getStringBounds(info, frc).getBounds();
        }

        int x = bounds.x;
        int y = align == 0 ? bounds.y : component.getHeight() - bounds.height;
        int cw = component.getWidth();
        int stringWidth = bounds.width;
        if (stringWidth > cw) {
            int endIndex = 0;
            int start = 0;
            int tempWidth = 0;
            while (true) {
                if (start > endIndex) {
                    break;
                }
                if (stringWidth <= cw) {
                    EBeanUtilities.paintText(g, info, x + (cw - stringWidth) / 2, y, g.getFont(), 8);
                    break;
                }
                endIndex = info.length();
                tempWidth = stringWidth;

                FontMetrics metrics = g.getFontMetrics(g.getFont());
                switch (align) {
                case 0: {
                    for (start = endIndex - 1; start > 0; start--) {
                        tempWidth -= metrics.charWidth(info.charAt(start));
                        if (tempWidth <= cw || start == 1) {
                            break;
                        }
                    }
                    String sub = info.substring(0, start);
                    EBeanUtilities.paintText(g, sub, x + (cw - tempWidth) / 2, y, g.getFont(), 8);
                    info = info.substring(start, endIndex);
                    stringWidth -= tempWidth;
                    y += bounds.height;
                }
                    break;
                case 1: {
                    for (start = 0; start < endIndex; start++) {
                        tempWidth -= metrics.charWidth(info.charAt(start));
                        if (tempWidth <= cw) {
                            start++;
                            break;
                        }
                        if (start == endIndex - 1) {
                            break;
                        }
                    }
                    String sub = info.substring(start, endIndex);
                    EBeanUtilities.paintText(g, sub, x + (cw - tempWidth) / 2, y, g.getFont(), 8);
                    info = info.substring(0, start);
                    stringWidth -= tempWidth;
                    y -= bounds.height;
                }
                    break;
                default:
                    break;
                }
            }
        } else {
            EBeanUtilities.paintText(g, info, x + (cw - stringWidth) / 2, y, g.getFont(), 8);
        }
    }

    private static int[] attrIds = new int[] { 76, 80 };

}
