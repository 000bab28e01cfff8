/*
 * Exports the active document to OFD. runExport picks a source from the selection kind (0
 * spreadsheet, 1 word-processing, 2 slide model), asks for options and sheet permissions, builds a
 * progress dialog and a writer chosen by sdkMode, then runs a Config on the new exportThread.
 * exportPages prepares printing for the source and hands it to renderPages or
 * renderPagesFromSource. Those draw each page into the OFDContentBuilder of one ChartPreviewModel
 * and pass each finished layer to OfdWriter.addPage. Static state is shared by all calls: sdkMode
 * is read once at class load, fontAvailable is set by each spreadsheet check, and factory is
 * created lazily. The remaining helpers test whether a Graphics2D belongs to the OFD path, convert
 * sizes by screen resolution, and refresh the outline and semantic-tree panels.
 */
package g.x.b;

import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.image.ShapeUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.data.ReadUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.file.print.PageSetup;
import emo.file.print.PrintSettings;
import emo.file.print.PrintState;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.ExportImg;
import emo.system.MessageBox;
import emo.system.ZoomSlider;

import g.dialog.pdf.PdfOptionsDialog;
import app.pdf.ProgressDialog;
import app.docprops.ExportOptionsPanel;
import app.shape.draw.ShapeUtil;
import app.fileio.DocumentFileHandler;
import g.file.ofd.OfdWriter;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.view.layout.ContentEditor;
import app.geom.render.LayoutNode;
import app.sheet.edit2.CellEditor2;
import app.sheet.border.PrintJobUtil;
import app.style2.RangeOps;
import app.style2.WpDocument;
import app.mark.BookmarkManager;
import app.fields.FieldCodeUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.index.edit.TocBuilder;
import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RevisionContainer;
import app.editor.input.PrintController;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fields.CharInfo;
import g.x.content.OFDContentBuilder;
import g.x.content.outline.OutlinePanel;
import g.x.content.semantic.SemanticTreePanel;
import g.x.graphics.OfdGraphics;
import g.x.model.ChartPreviewModel;
import g.x.model.LeaderResolver;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.milato.Element;

public class OfdExporter {

    /**
     * When true, exportPages runs the sheet check again for spreadsheet sources and updates
     * fontAvailable before it decides whether to render.
     */
    public static boolean embedFontEnabled;
    /**
     * Holds the thread most recently started by runExport; each export replaces it.
     */
    public static Thread exportThread;
    /**
     * Mode 1 uses OfdWriter and OfdGraphics directly, while modes 2 and 3 use classes loaded by
     * name. For any other value runExport creates no writer and no graphics type matches.
     */
    public static int sdkMode;
    /**
     * When false, a spreadsheet export writes one blank page instead of rendering the sheet. It is
     * set by the sheet checks in runExport and exportPages and by setFontAvailable.
     */
    private static boolean fontAvailable = false;
    protected static OfdFactory factory;
    /**
     * Stays -1 until loadEmbedFontLevel assigns it, and keeps its last value when that method
     * reads an invalid setting.
     */
    public static int embedFontLevel = -1;               //ofd字体内嵌程度，取值 0、1、2
    private static boolean active = true;

    static {
        // Runs at class load, so every sdkMode test in the methods below sees the configured mode.
        sdkMode = readSdkConfig();
    }

    public static int getOfdType() {
        return ExportImg.getTypeId("ofd");
    }

    public static boolean isOfdType(int type) {
        if (type == ExportImg.getTypeId("ofd")) {
            return true;
        }
        return false;
    }

    /**
     * Asks the callback handler for value 0 and returns it only when it is a DocumentView. A null
     * context, a null handler or any other result gives null.
     */
    public static DocumentView getOfdView(AppContext2 context) {
        if (context != null) {
            CallbackHandler handler = context.getCallbackHandler();
            if (handler != null) {
                Object o = handler.queryValue(0, null);
                if (o instanceof DocumentView) {
                    return ((DocumentView) o);
                }
            }
        }
        return null;
    }

    /**
     * Returns null only when the writer was already cancelled. Otherwise it returns the model
     * whose builder and resources were filled, and that model stays empty for a type other than 0,
     * 1 or 2.
     */
    public static ChartPreviewModel exportPages(Object source, int type, OfdWriter exporter, Element element, Object[] options) {
        if (exporter.isCancelled()) return null;
        if (exporter.canShowProgress()) {
            exporter.progressDialog.setRange(0, 100);
            exporter.progressDialog.setMessage("正在处理第 1 页...");
            exporter.progressDialog.setValue(1, false);
        }

        int dpi1 = EditorHelper.defaultSize[0];
        int dpi2 = EditorHelper.defaultSize[1];

        EditorHelper.defaultSize[0] = 72;
        EditorHelper.defaultSize[1] = 72;

        ChartPreviewModel view = new ChartPreviewModel();
        if (type == 1) {
            WpDocument wp = (WpDocument) source;
            TextEditor textEditor = EditorHelper.getNavigationService().getEditor(wp);

            AppContext2 context = wp.getAppContext();
            emo.file.print.PrintController printController = new emo.file.print.PrintController(context, type);

            PrintSettings session = new PrintSettings();
            textEditor.getDocument().loadPrintSettings(session);
            session.setEndPage(4);

            // Chooses the print layout from the page mode unless font style 1 is set. For example,
            // page mode 0 or 2 gives layout 2 and page mode 1 gives layout 0.
            if (session.getFontStyle() != 1) {
                int b = textEditor.getDocument().getPageMode();
                session.setLayout(b == 0 || b == 2 ? (byte) 2 : 0);
            }

            session.getDeviceOptionE0(context);

            PrintController printView = (PrintController) textEditor.getPrintController();
            // prepare runs with the model disabled; printing and image output are then switched on
            // for renderPages and switched off again afterward.
            printView.setModelDisabled(true);
            printView.prepare(printController, session);
            printView.setModelDisabled(false);
            printView.setPrinting(true);
            printView.setImageOutput(true);

            renderPages(view, wp, textEditor, type, exporter, element, options);

            printView.setPrinting(false);
            printView.setImageOutput(false);

        } else if (type == 0) {
            SpreadsheetView absView = (SpreadsheetView) source;
            Document2 document = absView.getDocument();

            emo.file.print.PrintController printController = new emo.file.print.PrintController(document.getApp(), 0);

            PrintSettings session = new PrintSettings();
            absView.fillPrintSettings(session);
            session.setEndPage(4);

            // A String result from checkSheet marks the sheet as not renderable; any other result,
            // null included, allows rendering.
            if (embedFontEnabled) {
                Object o = PrintJobUtil.checkSheet(absView, absView.getSheetPath(), absView.getSheetTitle(), false);
                if (o != null && o instanceof String) {
                    fontAvailable = false;
                } else {
                    fontAvailable = true;
                }
            }

            if (fontAvailable) {
                TextEditor textEditor = absView.getEditorHost().createPrintEditor(printController, session);

                renderPages(view, (WpDocument) textEditor.getDocument(), textEditor, type, exporter, element, options);

                // After rendering through the print editor, view refresh is turned off and the
                // global print options are restored.
                document.getApp().getView().setRefreshEnabled(false);
                emo.file.print.PrintController.restoreGlobalOptions(document.getApp());
            } else {
                if (exporter.canShowProgress()) {
                    exporter.progressDialog.setRange(0, 1);
                    exporter.progressDialog.setMessage("正在处理第 1 页...");
                    exporter.progressDialog.setValue(1, false);
                }
                //纯空内容
                OFDContentBuilder builder = view.getBuilder();
                builder.addLayer(793.0F, 1122.0F, 1);
                builder.flushPending();
                exporter.addPage(0, element, builder.getLayer(), view.getResources());
            }

        } else if (type == 2) {
            renderPagesFromSource(view, (DocumentModel) source, exporter, element);
        }

        EditorHelper.defaultSize[0] = dpi1;
        EditorHelper.defaultSize[1] = dpi2;

        return view;
    }

    /**
     * Draws each laid-out page into the builder's layer and hands it to exporter.addPage. It then
     * adds hyperlinks and, for word-processing documents, table-of-contents jumps. Auto spacing
     * and PrintState.active are forced on during the loop and restored at the end. The page count
     * is read again after every page because layout may still be adding pages.
     */
    public static void renderPages(ChartPreviewModel view, WpDocument wp, TextEditor textEditor, int type, OfdWriter exporter, Element element, Object[] options) {

        view.setDocument(wp);
        AppContext2 context = textEditor.getMainControl();

        PrintController printView = (PrintController) textEditor.getPrintController();

        // Ends any shape edit in progress before pages are drawn.
        IShapeMediator shapeMediator = context.getShapeMediator();
        if (shapeMediator != null) {
            ShapeView shapeView = shapeMediator.getView();
            if (shapeView != null) {
                shapeView.stopEdit();
            }
        }

        // options[1] is the bookmark switch. A null options array or a null entry counts as true,
        // and a non-null array must have at least two entries.
        boolean isBookmark = options == null || options[1] == null ? true : (Boolean) options[1];

        //版签设置
        String[] labels = new String[6];
        labels[0] = "MJHBMQX";
        labels[2] = "BT";
        labels[4] = "CWRQ";
        if (type == 1 && isBookmark) {
            BookmarkManager markManager = (BookmarkManager) wp.getHandler(23);
            ShapeElement[] shapes = markManager.getAllMarks();
            if (shapes != null) {
                view.setShapes(shapes);
                fillSecurityFields(wp, labels, shapes);
            }
        }
        view.setLabels(labels);

        boolean isAutoSpacing = EditorHelper.isAutoSpacing(context);
        EditorHelper.setAutoSpacing(context, true);

        // PrintState.active is forced on for rendering and restored from oldActive at the end.
        boolean oldActive = PrintState.active;
        PrintState.active = true;

        RevisionContainer pages = printView.getPageSet();
        int start = 0;
        int offset = 0;
        // Spreadsheets, and a missing editor, use the page set's current count; word-processing
        // uses LayoutUtils.getPageLimit(textEditor, 10).
        int count = type == 0 ? pages.getCount() : (textEditor == null) ? pages.getCount() : LayoutUtils.getPageLimit(textEditor, 10);

        OFDContentBuilder builder = view.getBuilder();

        OfdGraphics render = null;
        float scale = 1;
        // ascent2 is 1 right after an empty page was left unpainted; ascent3 counts the 100 ms
        // waits for more pages.
        int ascent2 = 0;
        int ascent3 = 0;
        int i = start;
        while (i < count) {
            if (exporter.isCancelled()) return;
            // In model mode the page is looked up by i. Otherwise it is looked up by i - offset,
            // so each skipped empty page shifts later lookups back by one.
            Anchor pageAsBand = printView.modelMode ? ((PrintLayoutView) pages).getItemAsPage(i) : ((PageLayoutView) pages).getItemAsPage(i - offset);

            // On a word-processing document, a kind-0 page with a payload is written as a blank
            // layer of its own size at index i without being painted.
            if (type == 1 && pageAsBand.getKind() == 0 && pageAsBand.getPayload() != null) {
                builder.addLayer(pageAsBand.getWidth() * scale, pageAsBand.getHeight() * scale, i);
                builder.flushPending();
                exporter.addPage(i, element, builder.getLayer(), view.getResources());
                builder.getPending().clear();
                i++;
                continue;
            }

            // One OfdGraphics group is created at the first drawn page's size and resized for each
            // later page.
            if (render == null) {
                render = builder.newGroup(pageAsBand.getWidth() * scale, pageAsBand.getHeight() * scale);
            } else {
                render.resize(pageAsBand.getWidth() * scale, pageAsBand.getHeight() * scale);
            }

            ShapeUtil.setReadonly(true);
            // Layer indexes start at 1, so i 0 with offset 0 gives layer 1.
            builder.addLayer(pageAsBand.getWidth() * scale, pageAsBand.getHeight() * scale, (int) (i + offset + 1));  //页面索引

            // An empty page met when the previous page was not skipped is left unpainted and
            // offset grows by one. For a PageLayoutView the next pass fetches the same item again
            // through i - offset and, with ascent2 now 1, paints it. For example, if item 1 is
            // empty, i 1 writes page 2 unpainted and i 2 paints item 1 as page 3.
            if (pageAsBand.isEmptyPage() && ascent2 == 0) {
                offset++;
                ascent2 = 1;
            } else {
                pageAsBand.render(printView.getFontContext(render), pages.getPainter().getOutput(), 0, 0, scale, printView.getParams());
                ascent2 = 0;
            }

            builder.flushPending();
            ShapeUtil.setReadonly(false);

            exporter.addPage(i + offset, element, builder.getLayer(), view.getResources());
            if (exporter.canShowProgress()) {
                // The range grows with the page number so the bar never completes early; for
                // example, i 0 with offset 0 sets range 0 to 500, value 1 and the message for page
                // 1.
                exporter.progressDialog.setRange(0, i + offset + 500);
                exporter.progressDialog.setMessage("正在处理第 " + (i + offset + 1) + " 页...");
                exporter.progressDialog.setProgress(i + 1, i + offset + 500, false);
            }
            // Clearing pending items and resetting the layer makes the next page start from an
            // empty layer.
            builder.getPending().clear();
            builder.getLayer().reset();
            i++;

            // 排版未完成时等待后续页面，最多等待约 30 次
            while (true) {
                // Waiting starts once i reaches the next-to-last known page and layout reports not
                // busy. Each pass sleeps 100 ms and recounts, and it stops when new pages appear
                // or after more than 30 passes with layout no longer running, which is at least
                // 3.1 seconds.
                if (i >= count - 1 && !((PageLayoutView) pages).isBusy()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count = pages.getCount() + offset;
                    ascent3++;
                    if (ascent3 > 30 && !((PageLayoutView) pages).isLayoutRunning()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            ascent3 = 0;
            // The count includes offset so that pages shifted by skipped empty pages are still
            // reached.
            count = pages.getCount() + offset;
        }
        if (exporter.canShowProgress()) {
            exporter.progressDialog.setRange(0, 1);
            exporter.progressDialog.setProgress(1, 1, false);
        }
        textEditor.repaint();
        //链接
        MarkManager manager = (MarkManager) wp.getHandler(0);
        ShapeElement[] shapes = manager.getAllShapes();
        if (shapes != null && shapes.length > 0) {
            builder.addLinks(shapes, (PageLayoutView) pages);
        }

        if (type == 1) {
            TocBuilder tocBuilder1 = (TocBuilder) wp.getHandler(14);
            // Looks for a table-of-contents entry anywhere between position 0 and the end of area
            // 0.
            CharInfo cInfo = tocBuilder1.findEntryInRange(0L, wp.getAreaLength(0L));
            if (shapes != null && cInfo != null) {
                //目录跳转
                Vector<CharInfo> vector = new Vector<>();
                // Walks the entry chain from its first entry and prepares each entry before
                // collecting it.
                CharInfo cInfo1 = cInfo.getFirstEntry(wp);
                while (cInfo1 != null) {
                    FieldCodeUtil.prepareEntry(wp, cInfo1);
                    vector.add(cInfo1);
                    cInfo1 = cInfo1.getNextEntry(wp);
                }
                // The level comes from the page item at the first entry's position and is passed
                // with the entries to addLinkAnnotations.
                int level = LayoutUtils.getLevelFor(pages.getItemAtPos(cInfo.getPosition(wp))).getLevel();
                builder.addLinkAnnotations(shapes, vector.toArray(new CharInfo[0]), level, (PageLayoutView) pages);
            }

            builder.createAutoLinks((PageLayoutView) pages);
            builder.updateLinks((PageLayoutView) pages);
        }
        if (type == 1) {
            builder.createAutoLinks((PageLayoutView) pages);
            builder.updateLinks((PageLayoutView) pages);
        }
        render.dispose();

        EditorHelper.setAutoSpacing(context, isAutoSpacing);
        PrintState.active = oldActive;
    }

    //ofd支持密级、保密期限、标题、成文日期字段的版签
    private static void fillSecurityFields(WpDocument wp, String[] labels, ShapeElement[] shapes) {
        ShapeElement[] shapes1 = new ShapeElement[4];
        for (int i = 0; i < shapes.length; i++) {
            String name = shapes[i].getPlainLabel();
            if ("密级".equalsIgnoreCase(name) || "miji".equalsIgnoreCase(name)) {
                shapes1[0] = shapes[i];
            } else if ("保密期限".equalsIgnoreCase(name) || "baomiqixian".equalsIgnoreCase(name)) {
                shapes1[1] = shapes[i];
            } else if ("标题".equalsIgnoreCase(name) || "biaoti".equalsIgnoreCase(name)) {
                shapes1[2] = shapes[i];
            } else if ("成文日期".equalsIgnoreCase(name) || "chengwenriqi".equalsIgnoreCase(name)) {
                shapes1[3] = shapes[i];
            }
        }

        long shape1Start = 0, shape1End = 0, shape2Start = 0, shape2End = 0;
        if (shapes1[0] != null) {
            shape1Start = shapes1[0].readStart(wp);
            shape1End = shapes1[0].readEnd(wp);
        }
        if (shapes1[1] != null) {
            shape2Start = shapes1[1].readStart(wp);
            shape2End = shapes1[1].readEnd(wp);
        }

        String star = Character.toString('\u2605'); //★
        // Two ranges overlap when each one starts no later than the other ends. When both marks
        // are missing, all four bounds are 0, so this branch is taken.
        if ((shape1Start <= shape2End) && (shape1End >= shape2Start)) {           //两shape有交集
            String shape1Text = "";
            String shape2Text = "";

            // Starts and ends are sorted separately, so shape1Start and shape1End become the
            // smaller start and the smaller end.
            if (shape1Start > shape2Start) {
                long temp = shape1Start;
                shape1Start = shape2Start;
                shape2Start = temp;
            }
            if (shape1End > shape2End) {
                long temp = shape1End;
                shape1End = shape2End;
                shape2End = temp;
            }
            // Splits the overlapping span at the larger start when the starts differ by at least
            // as much as the ends; otherwise it splits at the smaller end. For example, ranges
            // 10-20 and 15-30 give 5 against 10, so the texts come from 10-20 and 20-30.
            if (shape2Start - shape1Start >= shape2End - shape1End) {
                shape1Text = RangeOps.getTextWithFieldsRange(wp, shape1Start, shape2Start - shape1Start, false).toString();
                shape2Text = RangeOps.getTextWithFieldsRange(wp, shape2Start, shape2End - shape2Start, false).toString();
            } else {
                shape1Text = RangeOps.getTextWithFieldsRange(wp, shape1Start, shape1End - shape1Start, false).toString();
                shape2Text = RangeOps.getTextWithFieldsRange(wp, shape1End, shape2End - shape1End, false).toString();
            }
            if (shape1Text.length() == 0 && shape2Text.length() == 0) {
                labels[1] = null;
            } else if (shape1Text.length() == 0) {
                labels[1] = shape2Text;
            } else if (shape2Text.length() == 0) {
                labels[1] = shape1Text;
            } else {
                // The two parts are joined with a star unless one of them already has a star at
                // the join; for example, "A" and "B" give "A★B", and "A★" and "B" give "A★B".
                if (!shape1Text.endsWith(star) && !shape2Text.startsWith(star)) {
                    labels[1] = shape1Text + star + shape2Text;
                } else {
                    labels[1] = shape1Text + shape2Text;
                }
            }
        } else {
            // Ranges that do not overlap are read whole.
            String shape1Text = RangeOps.getTextWithFieldsRange(wp, shape1Start, shape1End - shape1Start, false).toString();
            String shape2Text = RangeOps.getTextWithFieldsRange(wp, shape2Start, shape2End - shape2Start, false).toString();
            if (shape1Text.length() == 0 && shape2Text.length() == 0) {
                labels[1] = null;
            } else if (shape1Text.length() == 0) {
                labels[1] = shape2Text;
            } else if (shape2Text.length() == 0) {
                labels[1] = shape1Text;
            } else {
                if (!shape1Text.endsWith(star) && !shape2Text.startsWith(star)) {
                    labels[1] = shape1Text + star + shape2Text;
                } else {
                    labels[1] = shape1Text + shape2Text;
                }
            }
        }
        // i * 2 - 1 maps slot 2 to labels[3] and slot 3 to labels[5]. An empty text leaves the
        // label unchanged.
        for (int i = 2; i < shapes1.length; i++) {
            if (shapes1[i] != null) {
                long start = shapes1[i].readStart(wp);
                long end = shapes1[i].readEnd(wp);
                String shape1Text = RangeOps.getTextWithFieldsRange(wp, start, end - start, false).toString();
                if (shape1Text != null && shape1Text.length() > 0) {
                    labels[i * 2 - 1] = shape1Text;
                }
            }
        }
    }

    /**
     * Polls every 50 ms until DocumentFileHandler.preOpenStat falls below 0, and an interrupt only
     * continues the poll. It then sizes pages from the model and paints each slide through
     * renderPage into one shared graphics group. Each slide's layer goes to exporter.addPage as
     * page i.
     */
    public static void renderPagesFromSource(ChartPreviewModel view, DocumentModel old, OfdWriter exporter, Element element) {

        //等待输出渲染线程结束
        while (true) {
            try {
                if (DocumentFileHandler.preOpenStat > -1) {
                    Thread.sleep(50);
                } else {
                    break;
                }
            } catch (InterruptedException e) {

            }
        }

        //设置纸张大小
        float pw = (int) (old.getPageWidth() / 1000 * DlgUtility.POINT_TO_PIXEL);
        float ph = (int) (old.getRowCount() / 1000 * DlgUtility.POINT_TO_PIXEL);

        boolean oldActive = PrintState.active;
        PrintState.active = true;

        int i;
        int count = old.getSlideCount();

        OfdGraphics graphics = null;
        OFDContentBuilder builder = view.getBuilder();
        ContentEditor editor = ShapeUtil.getEditorFactory();

        int textFlags = old.getRenderFlags();

        // With no slides, slide 0 is painted as page 0 with render flags 0 and layer 1, and the
        // loop below does not run.
        if (count <= 0) {
            PresentationSlide targetSlide = old.getSlide(0);
            graphics = builder.newGroup(pw, ph);
            //设置内容
            editor.setContentTarget(targetSlide);
            view.getBuilder().addLayer(pw, ph, 1);
            editor.paint(graphics, 0, 0, pw, ph, 0.0f, -1, 1f, 1f, false, 0, true);
            view.getBuilder().flushPending();
            exporter.addPage(0, element, builder.getLayer(), view.getResources());
            if (exporter.canShowProgress()) {
                exporter.progressDialog.setRange(0, 1);
                exporter.progressDialog.setMessage("正在处理第 1 页...");
                exporter.progressDialog.setProgress(1, 1, false);
            }

            builder.getPending().clear();
            builder.getLayer().reset();
        }

        for (i = 0; i < count; i++) {
            if (exporter.isCancelled()) return;
            PresentationSlide targetSlide = old.getSlide(i);

            if (graphics == null) {
                graphics = builder.newGroup(pw, ph);
            } else {
                graphics.resize(pw, ph);
            }
            // renderPage numbers the layer i + 1, while the page index passed to addPage stays i.
            renderPage(view, targetSlide, graphics, pw, ph, i, textFlags);

            exporter.addPage(i, element, builder.getLayer(), view.getResources());
            if (exporter.canShowProgress()) {
                // The range is the slide count, so the bar reaches count after the last slide.
                exporter.progressDialog.setRange(0, count);
                exporter.progressDialog.setMessage("正在处理第 " + (i + 1) + " 页...");
                exporter.progressDialog.setProgress(i + 1, count, false);
            }

            builder.getPending().clear();
            builder.getLayer().reset();
        }

        graphics.dispose();
        PrintState.active = oldActive;
    }

    /**
     * Points the shared content editor at the slide and sizes it to pw and ph cut to whole
     * numbers. It sets quality hints on the graphics and paints the slide into a new layer
     * numbered outLevel + 1 in read-only mode, then flushes the builder. A null slide returns
     * before any layer is added.
     */
    public static void renderPage(ChartPreviewModel view, PresentationSlide slide, OfdGraphics graphics, float pw, float ph, int outLevel, int textFlags) {
        if (slide == null) {
            return;
        }
        PresentationSlide targetSlide = slide;

        ContentEditor editor = ShapeUtil.getEditorFactory();
        editor.setContentTarget(targetSlide);

        //设置视图信息
        editor.setContentSize((int) pw, (int) ph);

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        //渲染页面
        ShapeUtil.setReadonly(true);
        view.getBuilder().addLayer(pw, ph, (int) (1 + outLevel));
        editor.paint(graphics, 0, 0, pw, ph, 0.0f, -1, 1f, 1f, false, textFlags, true);
        view.getBuilder().flushPending();
        ShapeUtil.setReadonly(false);
    }

    /**
     * Uses a point one fifth of the way down the visible rectangle and returns the first page
     * whose zoomed position and next page's position bracket it. If no page brackets it, the last
     * page is returned, and 0 when there are no pages. For example, y 100 and height 500 give 200,
     * which lies between positions 0 and 300 at zoom 1, so the result is 0.
     */
    public static int getVisiblePageIndex(DocumentView v) {
        int index = 0;
        float zoom1 = v.getZoomModel().getZoom();
        Rectangle rect = v.getVisibleRect();
        // 可见区域上部 1/5 处所在的页面
        float y = rect.y + rect.height / 5;

        LeaderResolver[] pages = v.getContent().getPageViews();
        for (int i = 0; i < pages.length; i++) {
            if (pages.length <= i + 1) {
                index = i;
                break;
            }

            if (y >= pages[i].getPosition() * zoom1 && y <= pages[i + 1].getPosition() * zoom1) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Rounds value times screenResolution divided by 10; for example, 25.4 at 96 gives 243.84,
     * which rounds to 244.
     */
    public static int mmToPixels(float value) {
        return (int) Math.round(value * DlgUtility.screenResolution / 10.0);
    }

    /**
     * Computes value times 10 over screenResolution, the inverse of mmToPixels; for example, 244
     * at 96 gives about 25.42.
     */
    public static float pixelsToMm(float value) {
        return ((float) (value * 1000f / DlgUtility.screenResolution)) / 100;
    }

    public static void drawText(FontConfig ig, LayoutNode node) {
        drawChars(ig, node, null);
    }

    /**
     * Mode 1 and mode 3 draw through OfdGraphics.drawLayoutChars. Mode 2 calls setCurrentView on
     * the SDK graphics by reflection with the node alone, so str is not used. Any other graphics
     * type gets no call.
     */
    public static void drawChars(FontConfig ig, LayoutNode node, char[] str) {
        Class sdkClass = null;
        // The SDK class is looked up on every call, and a failed lookup simply makes isGd false.
        if (sdkMode == 2) {
            try {
                sdkClass = Class.forName("emo.ofd.skSDK.OSDKGraphics");
            } catch (ClassNotFoundException e) {
                sdkClass = null;
            }
        }
        boolean isGd = sdkClass == null ? false : sdkClass.isAssignableFrom(ig.getGraphics2D().getClass());

        if (sdkMode == 1 && ig.getGraphics2D() instanceof OfdGraphics) {
            ((OfdGraphics) ig.getGraphics2D()).drawLayoutChars(node, str);
        } else if (sdkMode == 2 && isGd) {
            try {
                Method method = sdkClass.getMethod("setCurrentView", LayoutNode.class);
                method.invoke(ig.getGraphics2D(), node);
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        } else if (sdkMode == 3 && ig.getGraphics2D() instanceof OfdGraphics) {
            ((OfdGraphics) ig.getGraphics2D()).drawLayoutChars(node, str);
        }
    }

    /**
     * Applies the same mode test as drawChars, first to g2 itself and then, if g2 is a FontConfig,
     * to the Graphics2D it wraps.
     */
    public static boolean isOfdGraphics(Graphics2D g2) {

        Class sdkClass = null;
        if (sdkMode == 2) {
            try {
                sdkClass = Class.forName("emo.ofd.skSDK.OSDKGraphics");
            } catch (ClassNotFoundException e) {
                sdkClass = null;
            }
        }
        boolean isGd = sdkClass == null ? false : sdkClass.isAssignableFrom(g2.getClass());

        if ((sdkMode == 1 && g2 instanceof OfdGraphics) ||
                (sdkMode == 2 && isGd) || (sdkMode == 3 && g2 instanceof OfdGraphics)) {
            return true;
        }

        if (g2 instanceof FontConfig) {
            Graphics2D ig = ((FontConfig) g2).getGraphics2D();
            isGd = sdkClass == null ? false : sdkClass.isAssignableFrom(ig.getClass());
            if ((sdkMode == 1 && ig instanceof OfdGraphics) ||
                    (sdkMode == 2 && isGd) || (sdkMode == 3 && ig instanceof OfdGraphics)) {
                return true;
            }
        }

        return false;
    }

    public static FrameEdge getOfdHandler(AppContext2 context) {
        if (context != null) {
            CallbackHandler handler = context.getCallbackHandler();
            if (handler != null && handler instanceof FrameEdge) {
                return (FrameEdge) handler;
            }
        }
        return null;
    }

    /**
     * Refreshes the outline panel if the page found for it has that type, then always refreshes
     * the semantic tree through showSemanticTree.
     */
    public static void showOutline(AppContext2 context, DocumentView documentView, boolean isExport) {
        //更新大纲树
        ITaskPanel taskPane1 = context.navPanel.getTaskPanel(context.navPanel.findPageId("ofd", 1, "大纲"));
        if (taskPane1 instanceof OutlinePanel) {
            ((OutlinePanel) taskPane1).update(documentView, isExport);
        }
        showSemanticTree(context, documentView, isExport);
    }

    public static void showSemanticTree(AppContext2 context, DocumentView documentView, boolean isExport) {
        //更新语义树
        ITaskPanel taskPane = context.navPanel.getTaskPanel(context.navPanel.findPageId("ofd", 1, "语义树"));
        if (taskPane instanceof SemanticTreePanel) {
            ((SemanticTreePanel) taskPane).update(documentView, isExport);
        }
    }

    /**
     * The factory is created by name on the first call and reused after that.
     */
    public static OfdFactory getFactory() {
        if (factory == null) {
            factory = (OfdFactory) ReflectUtil.newInstance2("g.x.b.g");
        }
        return factory;
    }

    /**
     * getHandler asks the factory for getFrame, while getHandlerFor uses findFrame; both return
     * null when the view or the context is null.
     */
    public static FrameEdge getHandler(ChartPreviewModel view, AppContext2 context) {
        if (view != null && context != null) {
            return getFactory().getFrame(view, context);
        }
        return null;
    }

    public static FrameEdge getHandlerFor(DocumentView view, AppContext2 context) {
        if (view != null && context != null) {
            return getFactory().findFrame(view, context);
        }
        return null;
    }

    /**
     * Returns the zoom slider from the zoom panel of the frame that findFrame returns for this
     * view.
     */
    public static ZoomSlider getDocument(DocumentView view, AppContext2 context) {
        if (view != null && context != null) {
            FrameEdge zoomFactorModifier = getFactory().findFrame(view, context);
            return zoomFactorModifier.getZoomPanel().getZoomSlider();
        }
        return null;
    }

    /**
     * A missing resource gives 1. Each property value is parsed in turn, so with one key that
     * key's value is used and with several the last one iterated wins. A parse or read failure
     * prints the trace and returns the value reached so far.
     */
    public static int readSdkConfig() {
        Properties props = new Properties();
        int useSDK = 1;
        try {
            InputStream inputStream = ReadUtil.CLASS_LOADER.getResourceAsStream("emo/ig_config/use_sdk.properties");
            if (inputStream == null) {
                return 1;
            }
            props.load(inputStream);
            for (String key : props.stringPropertyNames()) {
                useSDK = Integer.parseInt(props.getProperty(key, "1"));
            }
            inputStream.close();
            return useSDK;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return useSDK;
    }

    public static void export(AppContext2 context, boolean isDirectExport) {
        exportWithPath(context, isDirectExport, null);
    }

    /**
     * Value 15 supplies the document data. The ExportPath property is cleared and permission 249
     * is checked before runExport is called.
     */
    public static void exportWithPath(AppContext2 context, boolean isDirectExport, String path) {
        DoorData data = (DoorData) context.getCallbackHandler().queryValue(15, context);
        if (data != null) {
            Document2 doc = data.getBinder();
            context.putProperty("ExportPath", null);
            if (!context.canPerform(249, doc, null)) {
                return;
            }
            runExport(data, context, isDirectExport, path);
        }
    }

    /**
     * Gets options and the output name from the dialog, or from saved settings for a direct
     * export, and stops if either is null. It picks the source for the selection kind and checks
     * each sheet's permission. It then builds the progress dialog and the writer for sdkMode and
     * starts the export thread, so it returns before the file is written.
     */
    public static void runExport(DoorData data,
                                 AppContext2 context, boolean isDirectExport, String path) {
        Object[] options = null;
        String fileName = null;
        if (!isDirectExport) {
            PdfOptionsDialog pdfOptionsDialog = new PdfOptionsDialog(context.getFrame(), data, true);
            pdfOptionsDialog.show();
            options = pdfOptionsDialog.getOptions();
            fileName = pdfOptionsDialog.getOutputPath();
        } else {
            options = ExportOptionsPanel.getSavedOptions();
            fileName = ExportOptionsPanel.getSavedOfdPath();
        }

        if (options == null || fileName == null) {
            return;
        }

        Document2 oldDocument = data.getBinder();
        File ofdFile = DocumentFileKit.canonicalFileOf(fileName);
        CallbackHandler handler = context.getAppRoot().mainContext.getActiveHandler();
        Object source = null;
        int type = context.getSelectionKind();

        if (type == 0) {
            SpreadsheetView absView = oldDocument.getActiveSheet();
            source = absView;
            SheetModel2[] models = absView.getSheets();
            int count = models != null ? models.length : 0;
            // Any sheet whose permission prompt is refused stops the export before a dialog or
            // thread is created.
            for (int m = 0; m < count; m++) {
                if (!checkExportPermission(models[m], "ofd", context)) {
                    return;
                }
            }
        } else if (type == 1) {
            IShapeMediator sm = context.getShapeMediator();
            if (sm != null && sm.getView() != null) {
                ShapeView shapeView = sm.getView();
                // A picture crop still being edited is applied and crop mode is closed, so the
                // export sees the cropped picture.
                if (shapeView.isPictureClip()) {
                    ISolidObject picObj = sm.getPicObj();
                    ISolidObject[] shapeObjects = sm.getSelectedObjects();
                    if (picObj != null && shapeObjects[0] != null && shapeObjects[0].getLayoutType() == 6) {
                        ShapeUtils.buildCropEdit(shapeObjects[0], picObj);
                    }
                    shapeView.setPictureClip(false);
                    shapeView.setIsPCChange(true);
                }
            }
            // The data is queried again from the active handler and replaces the data passed in
            // before the model is created.
            data = (DoorData) handler.queryValue(15, null);
            source = EditorHelper.getNavigationService().createModel(data);
        } else if (context.getSelectionKind() == 2) {
            source = ShapeUtil.getDocumentFromSheet(((DoorData) handler.queryValue(15, null)));
        }

        ProgressDialog progressDialog = new ProgressDialog(context.getFrame(), true, 0, 0, ofdFile);
        progressDialog.setTitle("输出为 OFD 文件");

        // The result "w11553" shows its message from the error bundle in the progress dialog and
        // ends the export. Any other String result turns rendering off, and a non-String result
        // turns it on.
        if (type == 0) {
            SpreadsheetView absView = oldDocument.getActiveSheet();
            Object o = PrintJobUtil.checkSheet(absView, absView.getSheetPath(), absView.getSheetTitle(), false);
            if (o != null && o instanceof String) {
                if ("w11553".equals(o)) {
                    progressDialog.setMessage(ResourceBundle.getBundle("g/a1/errorFile").getString((String) o));
                    progressDialog.show();
                    return;
                }
                fontAvailable = false;
            } else {
                fontAvailable = true;
            }
        }

        //加载ofd弹窗
        SwingUtilities.invokeLater(new CheckBoxUtility(progressDialog));

        // A class that cannot be loaded is logged and leaves sdkClass null, and that case then
        // falls through to a null writer below.
        Class sdkClass = null;
        Object writer = null;
        try {
            if (sdkMode == 2) {
                sdkClass = Class.forName("emo.ofd.skSDK.OSDKUtilities");
            }
            if (sdkMode == 3) {
                sdkClass = Class.forName("emo.ofd.gsdk.GSDKWriter");
            }
        } catch (ClassNotFoundException ex) {
            sdkClass = null;
            ErrorLog.log(ex);
        }

        //生成writer
        if (sdkMode == 1) {
            writer = new OfdWriter(context, context.getSelectionKind(), false, options);
            ((OfdWriter) writer).setProgressDialog(progressDialog);
        } else if (sdkMode == 2 && sdkClass != null) {
            writer = createSdkWriter(context, sdkClass, new Class[]{int.class}, new Object[]{progressDialog}, new Class[]{ProgressDialog.class});
        } else if (sdkMode == 3 && sdkClass != null) {
            writer = createSdkWriter(context, sdkClass, new Class[]{AppContext2.class, int.class, boolean.class}, new Object[]{progressDialog}, new Class[]{ProgressDialog.class});
        } else {
            sdkClass = null;
            writer = null;
        }
        // Config receives everything the export needs and runs on exportThread.
        exportThread = new Thread(new Config(
                progressDialog, writer, source, ofdFile, fileName, sdkClass, context, oldDocument));
        exportThread.start();
    }

    /**
     * Builds the constructor arguments for mode 2 or 3 and creates the writer. It then looks for
     * the interface named g.x.b.OFDReflect among the interfaces the class declares directly, and
     * calls its setEIO2OFDProgressDialog. Any exception is logged, and the result is the writer
     * built so far or null.
     */
    private static Object createSdkWriter(AppContext2 context, Class sdkClass, Class[] constructorArgs, Object[] methodArgs, Class[] visitType) {
        Object writer = null;
        try {
            Constructor cons = sdkClass.getConstructor(constructorArgs);
            Object[] consArgs = null;
            if (sdkMode == 2) {
                consArgs = new Object[]{context.getSelectionKind()};
            }
            if (sdkMode == 3) {
                consArgs = new Object[]{context, context.getSelectionKind(), false,};
            }
            writer = cons.newInstance(consArgs);

            Class[] interfaceList = sdkClass.getInterfaces();
            Class parentClass = null;
            for (Class inter : interfaceList) {
                if ("g.x.b.OFDReflect".equals(inter.getName())) {
                    parentClass = inter;
                }
            }
            Method visitMethod = null;
            if (parentClass != null) {
                visitMethod = parentClass.getDeclaredMethod("setEIO2OFDProgressDialog", visitType);
            }
            if (visitMethod != null) {
                visitMethod.invoke(writer, methodArgs);
            }
            return writer;
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
        return writer;
    }

    /**
     * Uses the same interface lookup as createSdkWriter, then calls writeFile with paras. Failures
     * are logged, and nothing runs when the interface is absent.
     */
    static void invokeWriteFile(Class sdkClass, Object writer, Object[] paras, Class[] visitType) {
        try {
            Class[] interfaceList = sdkClass.getInterfaces();
            Class parentClass = null;
            for (Class inter : interfaceList) {
                if ("g.x.b.OFDReflect".equals(inter.getName())) {
                    parentClass = inter;
                }
            }
            Method visitMethod = null;
            if (parentClass != null) {
                visitMethod = parentClass.getDeclaredMethod("writeFile", visitType);
            }
            if (visitMethod != null) {
                visitMethod.invoke(writer, paras);
            }
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * Shows up to three confirmations in turn: for a sheet name in the page setup, for the sheet
     * label and note, and for a flagged sheet with a non-zero resolution. A non-zero answer to any
     * of them performs action 0, 9 and returns false. A sheet without a page setup is refused
     * without a prompt.
     */
    public static boolean checkExportPermission(SheetModel2 sheet, String type, AppContext2 context) {
        PageSetup setup = sheet.getPageSetup();
        if (setup == null) {
            return false;
        }

        String headerLabel = setup.getSheetName();
        String ensureSheetName;
        if (headerLabel != null && headerLabel.length() > 0) {
            // The message key is set only for "ofd"; any other type passes a null key to the
            // prompt.
            ensureSheetName = type.equals("ofd") ? "w51908" : null;
            String sheetName = sheet.getName();
            int result = MessageBox.confirmWith(context.getFrame(), ensureSheetName, sheetName, 0);
            if (result != 0) {
                context.getActionTarget().perform(0, 9, 0, null, 0, 0);
                return false;
            }
        }
        headerLabel = String.valueOf(setup.getSheetLabel()) + setup.getSheetNote();
        if (headerLabel != null && headerLabel.length() > 0) {
            ensureSheetName = type.equals("ofd") ? "w51909" : null;
            String sheetName = sheet.getName();
            int result = MessageBox.confirmWith(context.getFrame(), ensureSheetName, sheetName, 0);
            if (result != 0) {
                context.getActionTarget().perform(0, 9, 0, null, 0, 0);
                return false;
            }
        }
        if (setup.getResolution() != 0) {
            if (CellEditor2.isFlagSet(sheet)) {
                ensureSheetName = type.equals("ofd") ? "w51910" : null;
                String sheetName = sheet.getName();
                int result = MessageBox.confirmWith(context.getFrame(), ensureSheetName, sheetName, 0);
                if (result != 0) {
                    context.getActionTarget().perform(0, 9, 0, null, 0, 0);
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        OfdExporter.active = active;
    }

    /**
     * Passes no context, so the license check is skipped and only the install settings file is
     * read.
     */
    public static int getEmbedFontLevel() {
        return loadEmbedFontLevel(null);
    }

    /**
     * A licensed context sets level 2. Otherwise Embed_Font is read from Config/InstallInfo.ini
     * under path 7, with a default of "0". A missing file therefore sets level 0. An invalid value
     * such as "3", or a read error, keeps the previous level.
     */
    public static int loadEmbedFontLevel(AppContext2 context) {
        try {
            if (context != null &&
                    context.getLicense().isLicensedForEmbed()) {
                embedFontLevel = 2;
                return 2;
            }

            Properties pro = new Properties();
            String path = AppPaths.getPath(7);
            File buildInfoFile = new File(path.concat(File.separator).concat("Config").concat(File.separator)
                    .concat("InstallInfo.ini"));
            if (buildInfoFile.exists()) {
                FileInputStream in = new FileInputStream(buildInfoFile);
                pro.load(in);
                in.close();
            }
            if (pro != null) {
                String level = pro.getProperty("Embed_Font", "0");
                if (isValidEmbedFont(level)) {
                    int embedLevel = Integer.parseInt(level);
                    embedFontLevel = embedLevel;
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        return embedFontLevel;
    }

    /**
     * Accepts only the exact strings "0", "1" and "2"; a value with spaces such as " 1" is
     * rejected.
     */
    private static boolean isValidEmbedFont(String level) {
        if (level == null || level.length() == 0) {
            return false;
        }
        if (!("0".equals(level) || "1".equals(level) || "2".equals(level))) {
            return false;
        }
        return true;
    }

    /**
     * The value set here holds until the next spreadsheet check replaces it.
     */
    public static void setFontAvailable(boolean fontAvailable) {
        OfdExporter.fontAvailable = fontAvailable;
    }

}
