package app.export;

import e.a.a.aj;
import e.a.a.e.ac;
import e.a.a.e.bu;
import e.a.a.e.c6;
import e.a.a.e.ck;
import e.a.a.e.d8;
import e.a.a.e.dt;
import e.a.a.e.fd;
import e.a.a.o;

import game.commonkit.CellAttributes;
import game.commonkit.CellReferenceParser;
import game.commonkit.DlgUtility;
import emo.commonkit.font.PooledGraphics;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintProgressDialog;
import emo.file.print.PrintSettings;
import emo.file.print.PrintState;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.PrintLayoutList;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.FormulaRefs;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.RenderQueue;
import app.export.html.ColorParser;
import office.common.CellRange;
import app.format2.IntList;
import app.view.layout.ContentEditor;
import app.core.io.Exporter;
import office.core.shape.text.TextBoxNode;
import app.geom.render.Bounds;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import office.core.text.model.AttributeHolder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.ui.shape.ShapeElement;
import app.ui.shape.MarkManager;
import app.fields.FieldCodeUtil;
import office.doc.edit.field.FieldInfo;
import app.list.format.ListNumbering;
import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;
import office.doc.layout.HeaderFooterLayout;
import app.text.layout3.LayoutBox;
import app.text.layout3.LayoutUtils;
import office.doc.layout.NoteLayout;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RevisionContainer;
import app.text.layout3.TextFrame;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import office.doc.view.PrintView;
import app.editor.input.TextContent;
import app.shape.draw.ShapeUtil;
import app.settings.DocumentPropertyUtils;
import app.shape.GroupShape;
import app.slide.layout.PresentationSlide;
import app.drawing.reader.ObjectLayouter;
import app.print.sheet.PageView;
import app.chart.interaction.SheetShapeModel;
import office.ui.progress.ExportCancelListener;
import app.pdf.PdfExportDialog2;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import office.wp.text.TextCursor;
import office.wp.text.TextSegment;
import office.wp.text.TextSpan;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

public class PdfExporter implements Exporter, ExportCancelListener {
    private float pageWidth;
    private float pageHeight;
    private float clipLeft;
    private float clipTop;
    private float clipRight;
    private float clipBottom;
    private c6 canvas;
    private Anchor currentPage;
    private int pageIndex;
    private Vector pendingBookmarks;
    private Vector drawnNames;
    private Vector linkNames;
    private HashMap bookmarkTitles;
    private IntList pageTags;
    private boolean hasFormFields;
    private boolean hasLinks;
    private boolean hasOutlines;
    private boolean hasFormControls;
    private String defaultTarget;
    private Vector linkTargets;
    private Vector linkObjects;
    private Vector formFieldNames;
    private AttrStyleManager sheetModel;
    private HashMap idToNameMap;
    private Vector rangeNames;
    private Vector namedRanges;
    private Vector outlineItems;
    private CharStyle tempContext;
    private ParaStyle tempBuffer;
    private float originX;
    private float originY;
    private float anchorX;
    private float anchorY;
    private DocumentModel sheet;
    private SpreadsheetView workbook;
    private DoorData currentSheet;
    private DoorData currentDrawing;
    private AppContext2 app;
    public Document2 document;
    private int mode = -1;
    private String mOutputFile;
    private float scale;
    public PdfExportDialog2 progress;
    private boolean cancelled;
    private Object[] options;
    private OutputStream outputStream;
    private byte[] outputBytes;
    private HashMap linkDestinations;
    private ByteArrayOutputStream memoryOutput;

    public PdfExporter(AppContext2 app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public synchronized void cancel(Object contentCache) {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public o renderSheetPages(TextEditor editor, PrintView printer, String outputPath,
                              int mode, float zoomLevel, PdfExporter owner) {
        d8.w(true);
        AppContext2 appContext = editor.getMainControl();
        IShapeMediator shapeMediator = appContext.getShapeMediator();
        if (shapeMediator != null) {
            ShapeView shapeView = shapeMediator.getView();
            if (shapeView != null) {
                shapeView.stopEdit();
            }
        }
        int bigImg = 0;
        o document = null;
        Graphics2D g2d = null;
        boolean autoSpaceFlag = EditorHelper.isAutoSpacing(appContext);
        EditorHelper.setAutoSpacing(appContext, true);
        printer.setPrinting(true);
        printer.setExportMode(true);
        byte oldPageHAlign = 0;
        PrintController distBoxInfo = printer.getPrintController();
        if (mode == 1) {
            printer.setMarkupHidden(this.options != null && !(Boolean) this.options[3]);
            PrintController pageController = new PrintController(appContext, mode);
            if (owner.isProgressVisible()) {
                owner.progress.setPrintTask(pageController);
            }
            PrintSettings printSettings = editor.getDocument().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                editor.getDocument().setPrintSettings(printSettings);
            }
            oldPageHAlign = printSettings.getHorizontalAlign();
            int type = editor.getDocument().getDocType();
            printSettings.setHorizontalAlign(type != 0 && type != 2 ? (byte) 0 : (byte) 2);
        } else if (mode == 0 && printer.getPageContainer() == null) {
            PrintController pageController = new PrintController(appContext, mode);
            PrintSettings printSettings = editor.getDocument().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                editor.getDocument().setPrintSettings(printSettings);
            }
            printer.init(pageController, printSettings);
        }
        float curW = 0.0f;
        float curH = 0.0f;
        fd docWriter = null;
        c6 graphicsContainer = null;
        int[] oldDefaultSize = EditorHelper.defaultSize;
        EditorHelper.defaultSize = editor.getDocument().getPrintSettings().getDpi();
        if (EditorHelper.defaultSize == null) {
            EditorHelper.defaultSize = new int[]{600, 600};
        }
        float scaleFactor = 72.0f / EditorHelper.defaultSize[0];
        RevisionContainer pageSet = printer.getPageContainer();
        int countPages = printer.getPages().size();
        float scaledPageW = 1.0f;
        try {
            boolean isDie = false;
            if (countPages > 0) {
                if (owner.isProgressVisible()) {
                    owner.progress.setProgressRange(0, countPages + 1);
                }
                document = new o();
                document.f(0.0f, 0.0f, 0.0f, 0.0f);
                if (ExportManager.getInstance().getFileName() == null) {
                    memoryOutput = new ByteArrayOutputStream();
                    docWriter = fd.Z(document, memoryOutput);
                } else {
                    this.outputStream = new FileOutputStream(ExportManager.getInstance().getFileName());
                    docWriter = fd.Z(document, this.outputStream);
                }
                // 设置书签、链接等
                isDie = owner.setupDocument(document, docWriter);
            }
            int pagesPerSheet = printer.getPrintSettings().getPagesPerSheet();
            int portrait = pagesPerSheet != 1 && pagesPerSheet != 4 && pagesPerSheet != 16 ? 0 : 1;
            for (int i = 0; i < countPages; i++) {
                if (owner.isCancelled()) {
                    return document;
                }
                if (owner.isProgressVisible()) {
                    owner.progress.setStatusText("正在处理第 " + (i + 1) + " 页...");
                    owner.progress.updateProgressLater(i + 1, false);
                }
                Anchor layoutContext = (Anchor) printer.getPages().get(i);
                byte pageSide = printer.getPrintSettings().getPagesPerSheet();
                int layoutMode = sheet.getEditor().getLayoutMode((AttributeHolder) sheet);
                boolean isHVMode = false;
                PrintSettings printSettings = editor.getDocument().getPrintSettings();
                if (layoutMode == 2 || layoutMode == 4 || layoutMode == 3 || printSettings.isFoldMode()) {
                    pageSide = 2;
                    isHVMode = true;
                }
                int leftOrRight = i % pageSide;
                double[] unitMatrix = {0.0, 0.0, 1.0};
                if (layoutContext == null) {
                    // borrow the size of the nearest existing page
                    int previous = i;
                    while (layoutContext == null && --previous >= 0) {
                        layoutContext = (Anchor) printer.getPages().get(previous);
                    }
                    int next = i;
                    while (layoutContext == null && ++next < countPages) {
                        layoutContext = (Anchor) printer.getPages().get(next);
                    }
                    float pageW = 100.0f;
                    float pageH = 100.0f;
                    if (layoutContext != null) {
                        pageW = layoutContext.getWidth();
                        pageH = layoutContext.getHeight();
                    }
                    float zoomW = pageW * zoomLevel;
                    float zoomH = pageH * zoomLevel;
                    boolean notGenerate = false;
                    if (printer.getPrintSettings().getPagesPerSheet() != 1 && !printSettings.isFoldMode()
                            && (portrait != 0 && zoomW > zoomH || portrait == 0 && zoomH > zoomW)) {
                        float tempWidth = zoomW;
                        zoomW = zoomH;
                        zoomH = tempWidth;
                        notGenerate = true;
                    }
                    if (!printSettings.isFoldMode() && isHVMode && printer.getPrintSettings().getPaperWidth() == 0.0
                            && printer.getPrintSettings().getPaperHeight() == 0.0) {
                        double destW = PageSetup.DEFAULT_PAPER_SIZE[0];
                        double destH = PageSetup.DEFAULT_PAPER_SIZE[1];
                        float tempW = (float) destW;
                        float tempH = (float) destH;
                        if (pageH > pageW && destW > destH || pageH < pageW && destW < destH) {
                            tempW = (float) destW;
                            tempH = (float) destH;
                        }
                        zoomW = tempH;
                        zoomH = tempW;
                    }
                    if (printSettings.isFoldMode() && printer.getPrintSettings().getPaperWidth() == 0.0
                            && printer.getPrintSettings().getPaperHeight() == 0.0) {
                        double destW = PageSetup.DEFAULT_PAPER_SIZE[0];
                        double destH = PageSetup.DEFAULT_PAPER_SIZE[1];
                        zoomW = (float) destW;
                        zoomH = (float) destH;
                        if (pageH > pageW && destW > destH || pageH < pageW && destW < destH) {
                            zoomW = (float) destW;
                            zoomH = (float) destH;
                        }
                    }
                    if (printSettings.isFoldMode() && !notGenerate && isHVMode && zoomW < zoomH) {
                        float tempWidth = zoomW;
                        zoomW = zoomH;
                        zoomH = tempWidth;
                    }
                    String paperName = printSettings.getPaperName();
                    double[] paperSize = new double[2];
                    if (isHVMode && paperName != null && !paperName.equals(printSettings.getDefaultPaperName())
                            && !printSettings.isFoldMode()) {
                        PageSetup.getPaperSize(paperName, paperSize);
                        if (paperSize[0] != 0.0 && paperSize[1] != 0.0) {
                            zoomW = (float) paperSize[0];
                            zoomH = (float) paperSize[1];
                        }
                        float tempWidth = zoomW;
                        zoomW = zoomH;
                        zoomH = tempWidth;
                        printer.setPaperWidth(zoomW);
                        printer.setPaperHeight(zoomH);
                        scaledPageW = 1.0f;
                    }
                    if (!printSettings.isFoldMode()) {
                        printer.getPageTransform(leftOrRight, pageSide, pageW, pageH, i);
                    }
                    document.e(new aj(zoomW, zoomH));
                    if (g2d != null) {
                        ((d8) g2d).c(zoomW, zoomH);
                        ((d8) g2d).b();
                        if (i >= pageSide && leftOrRight == 0) {
                            document.d();
                        }
                    } else {
                        document.b();
                        graphicsContainer = docWriter.a5();
                        g2d = graphicsContainer.bC(zoomW, zoomH);
                        if (g2d instanceof d8 && ExportManager.getInstance().getFileName() == null && UIConstants.OS != 0) {
                            ((d8) g2d).a(ENativeMethods.isSupportBold(editor.getDocument().getPrintSettings().getPrinterName()));
                        }
                    }
                    g2d.dispose();
                } else {
                    if (distBoxInfo.isPrinting()) {
                        break;
                    }
                    PrintProgressDialog pg = distBoxInfo.getProgressDialog();
                    if (pg != null && layoutContext != null) {
                        pg.setPage(layoutContext.getPageNumber() + 1);
                    }
                    float pageW = layoutContext.getWidth();
                    float pageH = layoutContext.getHeight();
                    float zoomW = pageW * zoomLevel;
                    float zoomH = pageH * zoomLevel;
                    if (printer.getPrintSettings().getPaperWidth() != 0.0 && printer.getPrintSettings().getPaperHeight() != 0.0) {
                        if (zoomW > zoomH) {
                            zoomH = (float) printer.getPrintSettings().getPaperWidth();
                            zoomW = (float) printer.getPrintSettings().getPaperHeight();
                        } else {
                            zoomW = (float) printer.getPrintSettings().getPaperWidth();
                            zoomH = (float) printer.getPrintSettings().getPaperHeight();
                        }
                        scaledPageW = zoomW / (pageW * zoomLevel);
                    } else {
                        double[] grui = new double[5];
                        try {
                            grui[0] = 0.0;
                            grui[1] = 0.0;
                            grui[2] = PageSetup.DEFAULT_PAPER_SIZE[0];
                            grui[3] = PageSetup.DEFAULT_PAPER_SIZE[1];
                            grui[4] = 1.0;
                            printer.getPaperBounds(0, grui);
                            zoomW = (float) grui[2];
                            zoomH = (float) grui[3];
                            if (pageH > pageW && grui[2] > grui[3] || pageH < pageW && grui[2] < grui[3]) {
                                zoomW = (float) grui[3];
                                zoomH = (float) grui[2];
                            }
                            if (isHVMode && !printSettings.isFoldMode()) {
                                float tempWidth = zoomW;
                                zoomW = zoomH;
                                zoomH = tempWidth;
                            }
                            if (printSettings.isFoldMode()) {
                                scaledPageW = zoomLevel;
                                if (zoomW < zoomH) {
                                    float tempWidth = zoomW;
                                    zoomW = zoomH;
                                    zoomH = tempWidth;
                                }
                            }
                        } catch (Exception e2) {
                        }
                    }
                    PrintSettings printSettings2 = printer.getPrintSettings();
                    double width2 = printSettings2.getPaperWidth();
                    double height2 = printSettings2.getPaperHeight();
                    if (width2 == 0.0 && height2 == 0.0) {
                        scaledPageW = Math.min(scaledPageW, 1.0f);
                    }
                    String paperName = printSettings.getPaperName();
                    double[] paperSize = new double[2];
                    if (isHVMode && paperName != null && !paperName.equals(printSettings.getDefaultPaperName())
                            && !printSettings.isFoldMode()) {
                        PageSetup.getPaperSize(paperName, paperSize);
                        if (paperSize[0] != 0.0 && paperSize[1] != 0.0) {
                            zoomW = (float) paperSize[0];
                            zoomH = (float) paperSize[1];
                        }
                        float tempWidth = zoomW;
                        zoomW = zoomH;
                        zoomH = tempWidth;
                        printer.setPaperWidth(zoomW);
                        printer.setPaperHeight(zoomH);
                    }
                    if (printer.getPrintSettings().getPagesPerSheet() != 1 && !printSettings.isFoldMode()
                            && (portrait != 0 && zoomW > zoomH || portrait == 0 && zoomH > zoomW)) {
                        float tempWidth = zoomW;
                        zoomW = zoomH;
                        zoomH = tempWidth;
                    }
                    if (zoomW != 0.0f && zoomH != 0.0f) {
                        if (zoomW != curW || zoomH != curH) {
                            document.e(new aj(zoomW, zoomH));
                            if (g2d != null) {
                                ((d8) g2d).c(zoomW, zoomH);
                            } else {
                                document.b();
                                graphicsContainer = docWriter.a5();
                            }
                            curW = zoomW;
                            curH = zoomH;
                        }
                        if (!printSettings.isFoldMode()) {
                            unitMatrix = printer.getPageTransform(leftOrRight, pageSide, pageW, pageH, i);
                        }
                        ErrorLog.trace("res:" + unitMatrix + "  scale:" + scaledPageW + "  W:" + pageW + "  H:" + pageH);
                        unitMatrix[2] *= (double) scaledPageW;
                        if (leftOrRight == 0) {
                            document.d();
                        }
                        if (g2d == null) {
                            g2d = graphicsContainer.bC(zoomW, zoomH);
                            if (g2d instanceof d8 && ExportManager.getInstance().getFileName() == null && UIConstants.OS != 0) {
                                ((d8) g2d).a(ENativeMethods.isSupportBold(editor.getDocument().getPrintSettings().getPrinterName()));
                            }
                        } else {
                            ((d8) g2d).b();
                        }
                        try {
                            if (bigImg != 0 && owner.containsPictureObject(layoutContext)) {
                                Image image = new BufferedImage((int) pageW, (int) pageH, 1);
                                Graphics2D imgG = (Graphics2D) image.getGraphics();
                                imgG.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                                imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                                imgG.setColor(Color.white);
                                imgG.fillRect(0, 0, (int) pageW, (int) pageH);
                                imgG.setClip(0, 0, (int) pageW, (int) pageH);
                                PooledGraphics pooledG = printer.createGraphics(imgG);
                                if (printer.getPrintSettings().isMirrored()) {
                                    pooledG.scale(-1.0, 1.0);
                                    pooledG.translate(-pageW * zoomLevel, 0.0);
                                }
                                pooledG.translate(unitMatrix[0], unitMatrix[1]);
                                pooledG.scale(unitMatrix[2] / zoomLevel, unitMatrix[2] / zoomLevel);
                                layoutContext.paint(pooledG, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, 1.0f, printer.getPrintSettings());
                                g2d.drawImage(image, 0, 0, (int) zoomW, (int) zoomH, null);
                                pooledG.scale(zoomLevel / unitMatrix[2], zoomLevel / unitMatrix[2]);
                                pooledG.translate(-unitMatrix[0], -unitMatrix[1]);
                                if (printer.getPrintSettings().isMirrored()) {
                                    pooledG.scale(-1.0, 1.0);
                                    pooledG.translate(-pageW * zoomLevel, 0.0);
                                }
                            } else {
                                PooledGraphics portrait2 = printer.createGraphics(g2d);
                                if (printSettings.isFoldMode()) {
                                    pageW = DlgUtility.scaleSize(pageW);
                                    pageH = DlgUtility.scaleSize(pageH);
                                    if (pageW > pageH && printSettings.isAutoRotate()) {
                                        portrait2.translate(0.0, pageH);
                                        portrait2.rotate(-1.5707963267948966);
                                    }
                                    unitMatrix = printer.getPageTransform(leftOrRight, pageSide, pageW, pageH, i);
                                    unitMatrix[2] *= (double) scaledPageW;
                                }
                                if (printer.getPrintSettings().isMirrored()) {
                                    portrait2.scale(-1.0, 1.0);
                                    portrait2.translate(-pageW * zoomLevel, 0.0);
                                }
                                portrait2.translate(unitMatrix[0], unitMatrix[1]);
                                portrait2.scale(unitMatrix[2] / zoomLevel, unitMatrix[2] / zoomLevel);
                                if (scaleFactor != 0.0f) {
                                    portrait2.scale(scaleFactor, scaleFactor);
                                    layoutContext.paint(portrait2, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, zoomLevel / scaleFactor, printer.getPrintSettings());
                                    portrait2.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
                                    portrait2.scale(zoomLevel / unitMatrix[2], zoomLevel / unitMatrix[2]);
                                    portrait2.translate(-unitMatrix[0], -unitMatrix[1]);
                                    if (printer.getPrintSettings().isMirrored()) {
                                        portrait2.scale(-1.0, 1.0);
                                        portrait2.translate(-pageW * zoomLevel, 0.0);
                                    }
                                } else {
                                    layoutContext.paint(portrait2, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, zoomLevel, printer.getPrintSettings());
                                    portrait2.scale(zoomLevel / unitMatrix[2], zoomLevel / unitMatrix[2]);
                                    portrait2.translate(-unitMatrix[0], -unitMatrix[1]);
                                    if (printer.getPrintSettings().isMirrored()) {
                                        portrait2.scale(-1.0, 1.0);
                                        portrait2.translate(-pageW * zoomLevel, 0.0);
                                    }
                                }
                                if (printSettings.isFoldMode()) {
                                    if (pageW > pageH && printSettings.isAutoRotate()) {
                                        portrait2.rotate(1.5707963267948966);
                                        portrait2.translate(0.0, -pageH);
                                    }
                                    DlgUtility.unscaleSize(pageW);
                                    DlgUtility.unscaleSize(pageH);
                                }
                            }
                            // 书签
                            if (isDie) {
                                owner.setCurrentPage(graphicsContainer, layoutContext, i);
                            }
                        } catch (Exception exc) {
                            ErrorLog.log("FC_Exception", exc);
                        } finally {
                            if (g2d != null) {
                                g2d.dispose();
                            }
                        }
                    }
                }
            }
            if (mode == 1) {
                owner.buildOutlinesSimple();
                owner.buildNamedDestinations();
            }
        } catch (Exception ex) {
            ErrorLog.log("FC_Exception", ex);
        } finally {
            if (owner.isProgressVisible()) {
                owner.progress.setStatusText("正在完成...");
            }
            if (g2d != null) {
                ((d8) g2d).n();
            }
            try {
                if (document != null && document.M()) {
                    document.c();
                }
            } catch (Exception ex2) {
                ErrorLog.log("FC_Exception", ex2);
            }
            EditorHelper.setAutoSpacing(appContext, autoSpaceFlag);
            printer.setPrinting(false);
            if (mode == 0) {
                appContext.getMainControl().setPrintDone(true);
                PrintController.finish(appContext);
            }
            EditorHelper.defaultSize = oldDefaultSize;
        }
        printer.setExportMode(false);
        if (mode == 1) {
            printer.setMarkupHidden(false);
            printer.getPrintSettings().setHorizontalAlign(oldPageHAlign);
        }
        if (owner.isProgressVisible() && countPages > 0) {
            owner.progress.setStatusText("输出完成。");
            owner.progress.updateProgressLater(countPages + 1, true);
        }
        return document;
    }

    public o renderPagedDocument(TextEditor editor, PrintView printer, String outputPath,
                                 int mode, float zoomLevel, PdfExporter owner) {
        d8.w(false);
        PrintState.setMode(1);
        AppContext2 appContext = editor.getMainControl();
        IShapeMediator shapeMediator = appContext.getShapeMediator();
        if (shapeMediator != null) {
            ShapeView shapeView = shapeMediator.getView();
            if (shapeView != null) {
                shapeView.stopEdit();
            }
        }
        int bigImg = 0;
        o document = null;
        Graphics2D g2d = null;
        boolean autoSpaceFlag = EditorHelper.isAutoSpacing(appContext);
        EditorHelper.setAutoSpacing(appContext, true);
        printer.setPrinting(true);
        printer.setExportMode(true);
        byte oldPageHAlign = 0;
        if (mode == 1) {
            printer.setMarkupHidden(this.options != null && !(Boolean) this.options[3]);
            PrintController pageController = new PrintController(appContext, mode);
            if (owner.isProgressVisible()) {
                owner.progress.setPrintTask(pageController);
            }
            PrintSettings printSettings = editor.getDocument().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                editor.getDocument().setPrintSettings(printSettings);
            }
            printSettings.setPrintRange(3);
            oldPageHAlign = printSettings.getHorizontalAlign();
            int type = editor.getDocument().getDocType();
            printSettings.setHorizontalAlign(type != 0 && type != 2 ? (byte) 0 : (byte) 2);
            printSettings.apply(appContext);
            printer.init(pageController, printSettings);
        } else if (mode == 0 && printer.getPageContainer() == null) {
            PrintController pageController = new PrintController(appContext, mode);
            PrintSettings printSettings = editor.getDocument().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                editor.getDocument().setPrintSettings(printSettings);
            }
            printSettings.setPrintRange(3);
            printer.init(pageController, printSettings);
        }
        float curW = 0.0f;
        float curH = 0.0f;
        fd docWriter = null;
        c6 graphicsContainer = null;
        int[] oldDefaultSize = EditorHelper.defaultSize;
        EditorHelper.defaultSize = editor.getDocument().getPrintSettings().getDpi();
        if (EditorHelper.defaultSize == null) {
            EditorHelper.defaultSize = new int[]{600, 600};
        }
        float scaleFactor = 72.0f / EditorHelper.defaultSize[0];
        RevisionContainer pageSet = printer.getPageContainer();
        int countPages = pageSet.getPageCount();
        try {
            boolean isDie = false;
            if (countPages > 0) {
                if (owner.isProgressVisible()) {
                    owner.progress.setProgressRange(0, countPages + 1);
                }
                document = new o();
                document.f(0.0f, 0.0f, 0.0f, 0.0f);
                if (outputPath != null) {
                    if (!appContext.useMemoryOutput()) {
                        try {
                            this.outputStream = new FileOutputStream(outputPath);
                        } catch (FileNotFoundException e3) {
                            if (owner.progress != null) {
                                owner.progress.dispose();
                            }
                            MessageBox.showMessage("w10851", outputPath, "");
                            return document;
                        }
                    } else {
                        this.outputStream = new ac(4096);
                    }
                } else {
                    this.outputStream = new ByteArrayOutputStream();
                }
                docWriter = fd.Z(document, this.outputStream);
                isDie = owner.setupDocument(document, docWriter);
            }
            int current = 0;
            int emptyPageCount = 0;
            int invisibleCount = 0;
            while (current < countPages) {
                if (owner.isCancelled()) {
                    return document;
                }
                if (owner.isProgressVisible()) {
                    owner.progress.setStatusText("正在处理第 " + (current + 1) + " 页...");
                    owner.progress.updateProgressLater(current + 1, false);
                }
                Anchor layoutContext = printer.usesBands
                        ? ((PrintLayoutView) pageSet).getItemAsPage(current)
                        : ((PageLayoutView) pageSet).getItemAsPage(current - invisibleCount);
                if (layoutContext == null) {
                    continue;
                }
                float pageW = layoutContext.getWidth();
                float pageH = layoutContext.getHeight();
                float curW2 = pageW * zoomLevel;
                float curH2 = pageH * zoomLevel;
                if (curW2 != 0.0f && curH2 != 0.0f) {
                    if (curW2 != curW || curH2 != curH) {
                        document.e(new aj(curW2, curH2));
                        if (g2d != null) {
                            ((d8) g2d).c(curW2, curH2);
                        } else {
                            document.b();
                            graphicsContainer = docWriter.a5();
                        }
                        curW = curW2;
                        curH = curH2;
                    }
                    document.d();
                    if (g2d == null) {
                        g2d = graphicsContainer.bC(curW2, curH2);
                    } else {
                        ((d8) g2d).b();
                    }
                    try {
                        if (bigImg != 0 && owner.containsPictureObject(layoutContext)) {
                            Image image = new BufferedImage((int) pageW, (int) pageH, 1);
                            Graphics2D imgG = (Graphics2D) image.getGraphics();
                            imgG.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                            imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                            imgG.setColor(Color.white);
                            imgG.fillRect(0, 0, (int) pageW, (int) pageH);
                            imgG.setClip(0, 0, (int) pageW, (int) pageH);
                            PooledGraphics pooledG = printer.createGraphics(imgG);
                            int oldPaintMode = printer.getPaintMode();
                            printer.setPaintMode(3);
                            layoutContext.paint(pooledG, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, 1.0f, printer.getPrintSettings());
                            g2d.drawImage(image, 0, 0, (int) curW2, (int) curH2, null);
                            printer.setPaintMode(oldPaintMode);
                        } else {
                            PooledGraphics pooledG2 = printer.createGraphics(g2d);
                            if (layoutContext.isBlank() && emptyPageCount == 0) {
                                // a blank page is skipped once and counted as invisible
                                invisibleCount++;
                                emptyPageCount = 1;
                            } else {
                                if (scaleFactor != 0.0f) {
                                    pooledG2.scale(scaleFactor, scaleFactor);
                                    layoutContext.paint(pooledG2, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, zoomLevel / scaleFactor, printer.getPrintSettings());
                                    pooledG2.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
                                } else {
                                    layoutContext.paint(pooledG2, pageSet.getDocumentView().getViewMode(), 0.0f, 0.0f, zoomLevel, printer.getPrintSettings());
                                }
                                emptyPageCount = 0;
                            }
                        }
                        // 书签
                        if (isDie) {
                            owner.setCurrentPage(graphicsContainer, layoutContext, current);
                        }
                        if (owner.isProgressVisible()) {
                            owner.progress.setProgressRange(0, current + invisibleCount + 500);
                            owner.progress.setStatusText("正在处理第 " + (current + invisibleCount + 1) + " 页...");
                            owner.progress.updateProgress(current + 1, current + invisibleCount + 500, false);
                        }
                        current++;
                        // wait for the background layout to produce more pages
                        while (current >= countPages - 1 && !((PageLayoutView) pageSet).isLayoutFinished()) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            countPages = pageSet.getPageCount() + invisibleCount;
                        }
                        countPages = pageSet.getPageCount() + invisibleCount;
                    } catch (Exception e2) {
                        ErrorLog.log("FC_Exception", e2);
                    } finally {
                        if (g2d != null) {
                            g2d.dispose();
                        }
                    }
                }
            }
            if (owner.isProgressVisible()) {
                owner.progress.setProgressRange(0, 1);
                owner.progress.updateProgress(1, 1, false);
            }
            if (mode == 1) {
                buildBookmarks();
            }
        } catch (Exception e4) {
            ErrorLog.log("FC_Exception", e4);
        } finally {
            if (owner.isProgressVisible()) {
                owner.progress.setStatusText("正在完成...");
            }
            if (g2d != null) {
                ((d8) g2d).n();
            }
            try {
                if (document != null && document.M()) {
                    document.c();
                }
            } catch (Exception e5) {
                ErrorLog.log("FC_Exception", e5);
            }
            EditorHelper.setAutoSpacing(appContext, autoSpaceFlag);
            printer.setPrinting(false);
            if (mode == 0) {
                appContext.getMainControl().setPrintDone(false);
                PrintController.finish(appContext);
            }
            EditorHelper.defaultSize = oldDefaultSize;
        }
        printer.setExportMode(false);
        if (mode == 1) {
            printer.reset();
            printer.setMarkupHidden(false);
            printer.getPrintSettings().setHorizontalAlign(oldPageHAlign);
        }
        if (owner.isProgressVisible() && countPages > 0) {
            owner.progress.setStatusText("输出完成。");
            owner.progress.updateProgressLater(countPages + 1, true);
        }
        return document;
    }

    @Override
    public boolean exportTo(Object contentCache, File destFile, String localName) throws Exception {
        return exportToFile(contentCache, destFile, true);
    }

    public boolean exportWithProgress(Object contentCache, Object[] options2, PdfExportDialog2 progress2) throws Exception {
        this.progress = progress2;
        return doExport(contentCache, null, false, options2);
    }

    public boolean exportToFile(Object contentCache, File destFile, boolean configurable) throws Exception {
        return doExport(contentCache, destFile, configurable, null);
    }

    public boolean doExport(Object contentCache, File destFile, boolean configurable, Object[] options2) throws Exception {
        this.options = options2;
        boolean oldTextEditable = false;
        try {
            if (destFile == null && options2 == null) {
                this.mOutputFile = null;
            } else {
                this.mOutputFile = destFile == null ? (String) options2[0] : destFile.getAbsolutePath();
            }
            if (isProgressVisible()) {
                this.progress.setStatusText("正在准备导出 PDF 文件...");
            }
            PrintState.exportMode = this.mode;
            if (this.mode == 1) {
                sheet = (WpDocument) contentCache;
                this.sheetModel = (AttrStyleManager) this.sheet.getEditor();
                currentSheet = sheet.getDocument();
                currentDrawing = currentSheet.copy();
                document = currentDrawing.getBinder();
                scale = (float) (0.75 / UIConstants.DPIZoom);
                oldTextEditable = PrintState.exporting;
                PrintState.exporting = true;
                ShapeUtil.setReadonly(true);
                TextEditor editor = EditorHelper.getNavigationService().getEditor(this.sheet);
                PrintView printer = (PrintView) editor.getView();
                if (printer.getPages().size() != 0) {
                    this.renderSheetPages(editor, printer, this.mOutputFile, 1, scale, this);
                } else {
                    this.renderPagedDocument(editor, printer, this.mOutputFile, 1, scale, this);
                }
                ShapeUtil.setReadonly(false);
            } else if (this.mode == 0) {
                workbook = (SpreadsheetView) contentCache;
                document = workbook.getDocument();
                Object errCode = ObjectLayouter.checkPrintable(workbook, workbook.getBookModel(), workbook.getPrintSettings(), false);
                if (errCode != null && errCode instanceof String && "w11553".equals(errCode)) {
                    String msg = ResourceBundle.getBundle("g/a1/errorFile").getString((String) errCode);
                    this.progress.setStatusText(msg);
                    this.progress.show();
                    return false;
                }
                oldTextEditable = PrintState.exporting;
                PrintState.exporting = true;
                PrintController pageSettings = new PrintController(document.getApp(), 0);
                if (isProgressVisible()) {
                    this.progress.setPrintTask(pageSettings);
                }
                boolean oldPrintWorkbook = pageSettings.getSettingsFor(0).isPrintWorkbook();
                PrintSettings printSettings = workbook.getPrintSettings();
                if (printSettings == null) {
                    printSettings = new PrintSettings();
                    workbook.setPrintSettings(printSettings);
                }
                boolean oldPrintSelection = printSettings.isPrintSelection();
                boolean oldIgnorePrintArea = printSettings.isIgnorePrintArea();
                int[] selectRanges = workbook.getSelectedIndices();
                if (options2 != null && 15 < options2.length) {
                    printSettings.setPrintSelection(false);
                    printSettings.setPrintWorkbook(options2[15] != Integer.valueOf(0));
                    printSettings.setIgnorePrintArea(options2[15] != Integer.valueOf(0));
                    if (options2[15] == Integer.valueOf(0)) {
                        int[] ranges = {workbook.indexOfSheet(workbook.getActiveSheet())};
                        workbook.setSelectedSheets(ranges);
                    }
                }
                if (!pageSettings.checkAndPrepare(null, 0, printSettings, false)) {
                    this.exportEmptyPage(contentCache);
                } else {
                    scale = (float) (0.75 / UIConstants.DPIZoom);
                    TextEditor editor = workbook.getPrintManager().createPrintEditor(pageSettings, printSettings);
                    sheet = editor.getDocument();
                    PrintView printer = (PrintView) editor.getView();
                    TextEditor editor2 = EditorHelper.getNavigationService().getEditor(sheet);
                    if (((PrintView) editor2.getView()).getPages().size() != 0) {
                        renderSheetPages(editor, (PrintView) editor2.getView(), this.mOutputFile, 0, scale, this);
                    } else {
                        renderPagedDocument(editor, printer, this.mOutputFile, 0, scale, this);
                    }
                }
                workbook.setSelectedSheets(selectRanges);
                printSettings.setPrintWorkbook(oldPrintWorkbook);
                printSettings.setPrintSelection(oldPrintSelection);
                printSettings.setIgnorePrintArea(oldIgnorePrintArea);
            } else if (this.mode == 2) {
                app.imagecache.DocumentModel exporter = (app.imagecache.DocumentModel) contentCache;
                currentSheet = exporter.getSlideData();
                currentDrawing = currentSheet.copy();
                sheet = (WpDocument) exporter.getNotesDocument();
                if (sheet == null) {
                    sheet = new WpDocument(exporter.getSlideData(), 8);
                }
                sheetModel = (AttrStyleManager) sheet.getEditor();
                document = currentDrawing.getBinder();
                PrintState.exporting = true;
                this.exportDrawing(exporter);
            }
            if (memoryOutput != null) {
                ExportManager.getInstance().setByteStream(memoryOutput);
            }
            if (this.outputStream instanceof ac) {
                outputBytes = ((ac) this.outputStream).w();
            }
        } catch (Exception e7) {
            ErrorLog.log(e7);
            return false;
        } finally {
            PrintState.exporting = oldTextEditable;
            PrintState.exportMode = -1;
            flushSession();
        }
        return true;
    }

    public boolean isProgressVisible() {
        return !(this.progress == null || this.cancelled);
    }

    public boolean containsPictureObject(Anchor layoutContext) {
        for (LayoutNode line = layoutContext.getFirstChild(); line != null; line = line.getNext()) {
            for (LayoutNode item = line.getFirstChild(); item != null; item = item.getNext()) {
                if (item.getType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    private void exportEmptyPage(Object contentCache) throws Exception {
        if (isProgressVisible()) {
            this.progress.setProgressRange(0, 2);
            this.progress.setStatusText("正在处理第 1 页...");
            this.progress.updateProgressLater(1, false);
        }
        int pageWidth2;
        int pageHeight2;
        if (this.mode == 2) {
            pageWidth2 = (int) (((app.imagecache.DocumentModel) contentCache).getColumnIndex() / 1000 * DlgUtility.POINT_TO_PIXEL);
            pageHeight2 = (int) (((app.imagecache.DocumentModel) contentCache).getRowCount() / 1000 * DlgUtility.POINT_TO_PIXEL);
        } else {
            pageWidth2 = 793;
            pageHeight2 = 1122;
        }
        if (mOutputFile != null) {
            if (!app.useMemoryOutput()) {
                try {
                    this.outputStream = new FileOutputStream(mOutputFile);
                } catch (FileNotFoundException e) {
                    MessageBox.showMessage("w10851", mOutputFile, "");
                    return;
                }
            } else {
                this.outputStream = new ac(4096);
            }
        } else {
            this.outputStream = new ByteArrayOutputStream();
        }
        o document = new o(new aj(pageWidth2, pageHeight2), 0.0f, 0.0f, 0.0f, 0.0f);
        fd docWriter = fd.Z(document, this.outputStream);
        setupDocument(document, docWriter);
        document.b();
        c6 graphicsContainer = docWriter.a5();
        try {
            document.d();
            graphicsContainer.a8();
            graphicsContainer.a9();
        } catch (Exception exc) {
            ErrorLog.log(exc);
            return;
        } finally {
            if (isProgressVisible()) {
                this.progress.setStatusText("正在完成...");
            }
            document.c();
            if (isProgressVisible()) {
                this.progress.setStatusText("输出完成。");
                this.progress.updateProgressLater(2, true);
            }
        }
    }

    private void exportDrawing(app.imagecache.DocumentModel exporter) throws Exception {
        while (RenderQueue.current > -1) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e1) {
            }
        }
        d8.w(false);
        PrintState.setMode(1);
        int pageCount = exporter.getSlideCount();
        if (pageCount <= 0) {
            this.exportEmptyPage(exporter);
            return;
        }
        if (isProgressVisible()) {
            this.progress.setProgressRange(0, pageCount + 1);
        }
        this.scale = (float) (1.0 / UIConstants.DPIZoom);
        float pageWidth2 = (int) (exporter.getColumnIndex() / 1000 * this.scale);
        float pageHeight2 = (int) (exporter.getRowCount() / 1000 * this.scale);
        if (!app.useMemoryOutput()) {
            try {
                this.outputStream = new FileOutputStream(mOutputFile);
            } catch (FileNotFoundException e2) {
                MessageBox.showMessage("w10851", mOutputFile, "");
                return;
            }
        } else {
            this.outputStream = new ac(4096);
        }
        o document2 = new o(new aj(pageWidth2, pageHeight2), 0.0f, 0.0f, 0.0f, 0.0f);
        fd docWriter2 = fd.Z(document2, this.outputStream);
        setupDocument(document2, docWriter2);
        document2.b();
        canvas = docWriter2.a5();
        Graphics2D g2d2 = null;
        boolean isDie = prepareOutput(docWriter2);
        if (isDie) {
            this.pageWidth = pageWidth2 / this.scale;
            this.pageHeight = pageHeight2 / this.scale;
            this.clipLeft = 0.0f;
            this.clipTop = 0.0f;
            this.clipRight = this.pageWidth;
            this.clipBottom = this.pageHeight;
        }
        int[] oldDefaultSize = EditorHelper.defaultSize;
        EditorHelper.defaultSize = new int[]{600, 600};
        float scaleFactor = 0.0f;
        try {
            d8.u();
            for (int current = 0; current < pageCount; current++) {
                if (isCancelled()) {
                    return;
                }
                if (isProgressVisible()) {
                    this.progress.setStatusText("正在处理第 " + (current + 1) + " 页...");
                    this.progress.updateProgressLater(current + 1, false);
                }
                PresentationSlide page = exporter.getSlide(current);
                document2.d();
                if (g2d2 == null) {
                    g2d2 = canvas.bC(pageWidth2, pageHeight2);
                } else {
                    ((d8) g2d2).b();
                }
                paintSheetObject(page, g2d2, pageWidth2, pageHeight2, scaleFactor);
                if (isDie) {
                    paintPageRefs(page);
                }
                g2d2.dispose();
            }
        } catch (Exception exc) {
            ErrorLog.log(exc);
        } finally {
            d8.v();
            if (isProgressVisible()) {
                this.progress.setStatusText("正在完成...");
            }
            EditorHelper.defaultSize = oldDefaultSize;
            ShapeUtil.setZoomScale(1.0f);
            if (g2d2 != null) {
                ((d8) g2d2).n();
            }
            document2.c();
            if (isProgressVisible() && pageCount > 0) {
                this.progress.setStatusText("输出完成。");
                this.progress.updateProgressLater(pageCount + 1, true);
            }
        }
    }

    public void paintSheetObject(PresentationSlide page, Graphics2D g2d, float pageWidth2, float pageHeight2, float scaleFactor) {
        if (page == null) {
            return;
        }
        ContentEditor editor = ShapeUtil.getEditorFactory();
        editor.setSlide(page);
        editor.setSize((int) pageWidth2, (int) pageHeight2);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        ShapeUtil.setReadonly(true);
        if (scaleFactor != 0.0f) {
            g2d.scale(scaleFactor, scaleFactor);
            editor.paint(g2d, 0.0f, 0.0f, pageWidth2, pageHeight2, 0.0f, -1, 1.0f / scaleFactor, 1.0f / scaleFactor, false, 0, true);
            g2d.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
        } else {
            editor.paint(g2d, 0.0f, 0.0f, pageWidth2, pageHeight2, 0.0f, -1, 1.0f, 1.0f, false, 0, true);
        }
        ShapeUtil.setReadonly(false);
    }

    public boolean setupDocument(o document, fd docWriter) throws Exception {
        if (this.options != null) {
            String ownerPassword = (String) this.options[5];
            if (ownerPassword != null && ownerPassword.length() > 0) {
                String userPassword = (String) this.options[6];
                int rights = 0;
                if ((Boolean) this.options[7]) {
                    rights |= 8;
                }
                if ((Boolean) this.options[8]) {
                    rights |= 0x400;
                }
                if ((Boolean) this.options[10]) {
                    rights |= 0x10;
                }
                if ((Boolean) this.options[11]) {
                    rights |= 0x100;
                }
                if ((Boolean) this.options[12]) {
                    rights |= 4;
                } else if ((Boolean) this.options[9]) {
                    rights |= 0x804;
                }
                if ((Boolean) this.options[13]) {
                    rights |= 0x20;
                }
                if ((Boolean) this.options[14]) {
                    rights |= 0x200;
                }
                docWriter.aY(true, userPassword, ownerPassword, rights);
            }
        }
        if (this.options != null && (Boolean) this.options[1]) {
            String title = DocumentPropertyUtils.getTitle(this.document);
            if (title != null && title.length() > 0) {
                document.v(title);
            }
            String subject = DocumentPropertyUtils.getSubject(this.document);
            if (subject != null && subject.length() > 0) {
                document.s(subject);
            }
            String author = DocumentPropertyUtils.getAuthor(this.document);
            if (author != null && author.length() > 0) {
                document.t(author);
            }
            String keywords = DocumentPropertyUtils.getKeywords(this.document);
            if (keywords != null && keywords.length() > 0) {
                document.u(keywords);
            }
            String creator = AppConfig.get(1);
            if (creator != null && creator.length() > 0) {
                document.w(creator);
            }
        }
        return prepareOutput(docWriter);
    }

    public void setCurrentPage(c6 canvas2, Anchor page, int index) {
        this.canvas = canvas2;
        this.pageWidth = page.getWidth();
        this.pageHeight = page.getHeight();
        this.pageIndex = index;
        if (this.mode == 1) {
            this.currentPage = page;
            this.clipLeft = 0.0f;
            this.clipTop = 0.0f;
            this.clipRight = this.pageWidth;
            this.clipBottom = this.pageHeight;
            paintPage(page);
        } else if (this.mode == 0) {
            paintSheetPage(page);
        }
    }

    public void buildBookmarks() {
        if (this.hasOutlines) {
            dt root = this.canvas.aC();
            long namedPos = 0L;
            HashMap bookmarks = null;
            String title = null;
            int rangeCount = 0;
            int isBookmark = 0;
            Vector markClient = new Vector<>();
            Vector rangeName = new Vector<>();
            String tag = "out";
            // output order of entries: "out" for an outline heading, "bm" for a bookmark
            Vector rangeType = new Vector<>();
            if (this.mode == 1 && this.namedRanges != null) {
                rangeCount = this.namedRanges.size();
                for (int i = 0; i < rangeCount; i++) {
                    markClient.add(Integer.valueOf(Integer.parseInt((String) this.idToNameMap.get(
                            Long.valueOf(((ShapeElement) this.rangeNames.get(i)).readStart(this.sheet))))));
                }
                int offset = 0;
                boolean found = false;
                for (int i = 0; i < this.outlineItems.size() - 1; i++) {
                    TextRun range = (TextRun) this.outlineItems.get(i);
                    rangeType.add("out");
                    TextRun next = (TextRun) this.outlineItems.get(i + 1);
                    for (int j = 0; j < markClient.size(); j++) {
                        if (((Integer) markClient.get(j)).intValue() > range.getEnd(this.sheet)
                                && ((Integer) markClient.get(j)).intValue() <= next.getStart(this.sheet)) {
                            rangeName.add(Integer.valueOf(i + offset));
                            rangeType.add("bm");
                            markClient.remove(j);
                            j--;
                        } else if (!found && ((Integer) markClient.get(j)).intValue() <= range.getStart(this.sheet)) {
                            rangeType.remove(0);
                            rangeName.add(Integer.valueOf(i + offset));
                            rangeType.add("bm");
                            rangeType.add("out");
                            found = true;
                        }
                    }
                    if (i == this.outlineItems.size() - 2) {
                        rangeType.add("out");
                    }
                    offset = rangeName.size();
                }
                if (rangeType.size() < this.outlineItems.size() + rangeCount) {
                    for (int j = 0; j < markClient.size(); ) {
                        rangeType.add("bm");
                        markClient.remove(j);
                    }
                }
            }
            StringBuffer key = new StringBuffer();
            int outlineIndex = 0;
            int bookmarkOffset = 0;
            int total = this.outlineItems.size() + rangeCount;
            for (int i = 0; i < total && rangeType.size() - 1 >= i; i++) {
                if (rangeType.size() > 0) {
                    tag = (String) rangeType.get(i);
                }
                dt parent = root;
                if (tag.equals("out")) {
                    TextRun item = (TextRun) this.outlineItems.get(outlineIndex);
                    namedPos = item.getStart(this.sheet);
                    AttributeHolder attributes = item.getCellRef();
                    int headlevel = this.sheetModel.getOutlineLevel(attributes);
                    if (bookmarks != null) {
                        for (int j = outlineIndex - 1; j >= 0; j--) {
                            TextRun previous = (TextRun) this.outlineItems.get(j);
                            if (this.sheetModel.getOutlineLevel(previous) < headlevel) {
                                parent = (dt) bookmarks.get(j + bookmarkOffset);
                                break;
                            }
                        }
                    } else {
                        bookmarks = new HashMap<>();
                    }
                    if (key == null) {
                        key = new StringBuffer();
                    } else {
                        key.setLength(0);
                    }
                    title = readCellText((TextSpan) item, key);
                    outlineIndex++;
                } else if (tag.equals("bm")) {
                    if (bookmarks == null) {
                        bookmarks = new HashMap<>();
                        bookmarkOffset++;
                    } else if (rangeName.size() > 0 && rangeName.size() > i - outlineIndex) {
                        parent = (dt) bookmarks.get(rangeName.get(i - outlineIndex));
                    }
                    title = ((ShapeElement) this.rangeNames.get(i - outlineIndex)).getName();
                    isBookmark = 1;
                }
                if (isLeadingMark(namedPos)) {
                    namedPos += 1L;
                }
                if (title.length() > 0 && parent != null) {
                    dt newDob;
                    if (isBookmark != 0) {
                        newDob = new dt(parent, this.canvas.bY((String) this.idToNameMap.get(
                                Long.valueOf(((ShapeElement) this.rangeNames.get(i - outlineIndex)).readStart(this.sheet)))), title);
                        isBookmark = 0;
                    } else {
                        newDob = new dt(parent, this.canvas.bY((String) this.bookmarkTitles.get(Long.valueOf(namedPos))), title);
                    }
                    bookmarks.put(i, newDob);
                }
            }
            return;
        }
        if (this.mode == 1 && this.namedRanges != null) {
            int count = this.namedRanges.size();
            HashMap bookmarks = new HashMap<>();
            if (count > 0) {
                dt root = this.canvas.aC();
                for (int i = 0; i < count; i++) {
                    ShapeElement range = (ShapeElement) this.rangeNames.get(i);
                    String namedDest = range.getName();
                    dt dob = new dt(root, this.canvas.bY((String) this.idToNameMap.get(Long.valueOf(range.readStart(this.sheet)))), namedDest);
                    bookmarks.put(i, dob);
                }
            }
        }
    }

    public void buildOutlinesSimple() {
        if (this.hasOutlines) {
            dt root = this.canvas.aC();
            HashMap bookmarks = null;
            StringBuffer key = new StringBuffer();
            int outlineSize = this.outlineItems.size();
            for (int i = 0; i < outlineSize; i++) {
                TextRun range = (TextRun) this.outlineItems.get(i);
                long pos = range.getStart(this.sheet);
                AttributeHolder attributes = range.getCellRef();
                int headlevel = this.sheetModel.getOutlineLevel(attributes);
                dt parent = root;
                if (bookmarks != null) {
                    for (int j = i - 1; j >= 0; j--) {
                        TextRun previous = (TextRun) this.outlineItems.get(j);
                        if (this.sheetModel.getOutlineLevel(previous) < headlevel) {
                            parent = (dt) bookmarks.get(j);
                            break;
                        }
                    }
                } else {
                    bookmarks = new HashMap<>();
                }
                if (key == null) {
                    key = new StringBuffer();
                } else {
                    key.setLength(0);
                }
                String seekDesc = readCellText((TextSpan) range, key);
                if (isLeadingMark(pos)) {
                    pos += 1L;
                }
                dt child = new dt(parent, this.canvas.bY((String) this.bookmarkTitles.get(Long.valueOf(pos))), seekDesc);
                bookmarks.put(i, child);
            }
        }
    }

    private String readCellText(TextSpan range, StringBuffer key) {
        TextCursor c = this.sheet.createCursor(range.getStart());
        TextCursor last = c;
        long end = range.getEnd();
        boolean first = true;
        int fieldType = 0;
        while (c != null && c.getOffset() < end) {
            TextRun r = c.getRun();
            boolean itemTextHidden = this.sheetModel.isHiddenText(r, range, this.tempContext, false)
                    || this.sheetModel.getObjectIndex(r) >= 0;
            boolean hasText = true;
            CharInfo fieldValue = ((FieldInfo) this.sheet.getHandler(5)).fieldNear(c.getOffset(), true);
            if (fieldValue != null) {
                fieldType = fieldValue.getFieldType();
            }
            String nt = r.getText().trim();
            if (nt.length() == 0) {
                hasText = false;
            }
            if (first && hasText) {
                nt = String.valueOf(ListNumbering.getListLabel(this.sheet, this.sheetModel, range, 0)) + " " + nt;
                first = false;
            }
            // field type 71 is left out of the title text
            if (!itemTextHidden && nt.length() > 0 && fieldType != 71) {
                key.append(nt);
            }
            c = c.next();
            last = c != null ? c : last;
        }
        TextCursor.release(last);
        if (key.length() > 0) {
            char ch = key.charAt(0);
            if (ch == '\u000f' || ch == '\b' || ch == '\u000e' || ch == '\f') {
                key.deleteCharAt(0);
            }
        }
        return key.toString();
    }

    public void buildNamedDestinations() {
        if (this.mode == 1 && this.namedRanges != null) {
            int namedSize = this.namedRanges.size();
            HashMap bookmarks = new HashMap<>();
            if (namedSize > 0) {
                dt root = this.canvas.aC();
                for (int i = 0; i < namedSize; i++) {
                    ShapeElement range = (ShapeElement) this.rangeNames.get(i);
                    String namedDest = range.getName();
                    dt dob = new dt(root, this.canvas.bY((String) this.idToNameMap.get(Long.valueOf(range.readStart(this.sheet)))), namedDest);
                    bookmarks.put(i, dob);
                }
            }
        }
    }

    private void drawBookmarkTitles(LayoutNode node) {
        long startPos = node.getStartOffset(this.sheet);
        long endPos = node.getEndOffset(this.sheet);
        for (Long key : (Set<Long>) this.idToNameMap.keySet()) {
            long pos = key;
            if (pos >= startPos && pos < endPos) {
                Bounds bb;
                if (node.getType() == 18) {
                    bb = ((TextFrame) node).hitTestLine(pos, false, new Bounds());
                } else {
                    bb = this.currentPage.getCaretBounds(pos, false, new Bounds());
                }
                this.canvas.bm((String) this.idToNameMap.get(pos), new ck(bb.x, this.pageHeight - bb.y, this.scale));
            }
        }
    }

    public boolean hasSheetObjects() {
        if (this.mode == 1) {
            if (this.currentDrawing == null) {
                return false;
            }
            if (!collectSheetNames()) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean collectSheetNames() {
        ShapeElement[] bookmarks = ((MarkManager) this.sheet.getHandler(0)).getAllMarks();
        int count = bookmarks == null ? 0 : bookmarks.length;
        if (count < 1) {
            return false;
        }
        int found = 0;
        for (int i = 0; i < count; i++) {
            String name = bookmarks[i].getName();
            if (bookmarks[i].getType() == 0) {
                if (this.namedRanges == null) {
                    this.namedRanges = new Vector<>();
                    this.rangeNames = new Vector<>();
                }
                if (!this.namedRanges.contains(name)) {
                    this.namedRanges.add(name);
                    this.rangeNames.add(bookmarks[i]);
                    if (this.idToNameMap == null) {
                        this.idToNameMap = new HashMap<>();
                    }
                    this.idToNameMap.put(bookmarks[i].readStart(this.sheet), Long.toString(bookmarks[i].readStart(this.sheet)));
                }
                found++;
            }
        }
        return found > 0;
    }

    public boolean prepareOutput(fd docWriter) {
        if (this.mode != 1) {
            if (this.mode == 2) {
                if (this.currentDrawing != null && this.currentDrawing.getRowLength(30) > 0) {
                    Object[] vector = this.currentDrawing.getRow(30);
                    int count = vector.length;
                    for (int i = 0; i < count; i++) {
                        CellFormat ce = (CellFormat) vector[i];
                        if (ce != null && ce.getType() == 1 && ce.getTargetKind() == 2 && ce.getActionKind() == 0
                                && ce.getSheetIndex() == this.currentSheet.size()) {
                            if (this.pageTags == null) {
                                this.pageTags = new IntList();
                            }
                            this.pageTags.add(ce.getTargetPage());
                        }
                    }
                    return true;
                }
                return false;
            }
            return collectSheetLinks();
        }
        if (this.currentDrawing == null) {
            return false;
        }
        if (this.options != null && (Boolean) this.options[2]) {
            this.hasFormFields = collectFormFields();
        }
        this.hasLinks = collectLinks();
        this.hasOutlines = collectOutlines();
        if (this.hasOutlines) {
            docWriter.C(128);
        }
        if (this.options != null && (Boolean) this.options[4]) {
            this.hasFormControls = hasSheetObjects();
        }
        if (!this.hasLinks && !this.hasFormFields && !this.hasOutlines && !this.hasFormControls) {
            return false;
        }
        if (this.formFieldNames != null) {
            Object[] shapePtrs = this.currentDrawing.getRow(63);
            if (shapePtrs != null) {
                int size = shapePtrs.length;
                for (int i = 0; i < size; i++) {
                    ShapeElement range = (ShapeElement) shapePtrs[i];
                    if (range != null) {
                        String name = range.getName();
                        if (this.formFieldNames.contains(name)) {
                            if (range.readStart(this.sheet) == 0L) {
                                this.defaultTarget = name;
                            }
                            if (this.pendingBookmarks == null) {
                                this.pendingBookmarks = new Vector<>();
                                this.linkNames = new Vector<>();
                            }
                            this.pendingBookmarks.add(range);
                            this.linkNames.add(name);
                        }
                    }
                }
            }
            this.formFieldNames.clear();
            this.formFieldNames = null;
            if (this.defaultTarget == null) {
                this.defaultTarget = "_top";
                if (this.pendingBookmarks == null) {
                    this.pendingBookmarks = new Vector<>();
                    this.linkNames = new Vector<>();
                }
                this.pendingBookmarks.add(new ShapeElement(0L, 0L, this.defaultTarget, 3, this.sheet));
                this.linkNames.add(this.defaultTarget);
            }
        }
        return true;
    }

    private boolean collectFormFields() {
        if (this.currentDrawing.getRowLength(30) <= 0) {
            return false;
        }
        Object[] vector = this.currentDrawing.getRow(30);
        int count = vector.length;
        for (int i = 0; i < count; i++) {
            CellFormat cf = (CellFormat) vector[i];
            if (cf != null && cf.getType() == 1 && cf.getTargetKind() == 1 && isVisibleTarget(cf.getTargetSheet())) {
                String name = cf.getBookmarkName();
                if (name != null) {
                    if (this.formFieldNames == null) {
                        this.formFieldNames = new Vector<>();
                    }
                    if (!this.formFieldNames.contains(name)) {
                        this.formFieldNames.add(name);
                    }
                }
            }
        }
        return true;
    }

    public boolean collectLinks() {
        if (this.currentDrawing.getRowLength(64) <= 0) {
            return false;
        }
        Object[] vector = this.currentDrawing.getRow(64);
        for (int i = vector.length - 1; i >= 0; i--) {
            CharInfo ri = (CharInfo) vector[i];
            if (ri != null) {
                boolean isGoback = false;
                if (ri.getFieldType() == 73 || ri.getFieldType() == 71 || ri.getFieldType() == 70) {
                    String fieldCode = FieldCodeUtil.getFieldCode(this.sheet, ri);
                    if (fieldCode != null && fieldCode.length() > 0) {
                        isGoback = FieldCodeUtil.hasSwitch(fieldCode, "\\h", true);
                    }
                }
                if (ri.getFieldType() == 66 || isGoback) {
                    if (this.linkObjects == null) {
                        this.linkObjects = new Vector<>();
                    }
                    this.linkObjects.add(ri);
                }
            }
        }
        if (this.linkObjects != null) {
            // sort by start position
            int olen = this.linkObjects.size();
            for (int i2 = 0; i2 < olen; i2++) {
                for (int j = 0; j < olen - 1; j++) {
                    CharInfo ri2 = (CharInfo) this.linkObjects.get(j);
                    if (ri2.getStart(this.sheet) > ((CharInfo) this.linkObjects.get(j + 1)).getStart(this.sheet)) {
                        this.linkObjects.remove(j);
                        this.linkObjects.add(j + 1, ri2);
                    }
                }
            }
            int count = this.linkObjects.size();
            for (int i3 = 0; i3 < count; i3++) {
                CharInfo ri3 = (CharInfo) this.linkObjects.get(i3);
                String target = null;
                String fieldCode2 = FieldCodeUtil.getFieldCode(this.sheet, ri3);
                if (fieldCode2 != null) {
                    if (ri3.getFieldType() == 66) {
                        target = FieldCodeUtil.getLinkTarget(fieldCode2);
                    } else if (ri3.getFieldType() == 73 || ri3.getFieldType() == 71 || ri3.getFieldType() == 70) {
                        target = FieldCodeUtil.getBookmarkName(fieldCode2);
                    }
                }
                if (target != null) {
                    if (this.linkTargets == null) {
                        this.linkTargets = new Vector<>();
                    }
                    this.linkTargets.add(target);
                    if (this.formFieldNames == null) {
                        this.formFieldNames = new Vector<>();
                    }
                    if (!this.formFieldNames.contains(target)) {
                        this.formFieldNames.add(target);
                    }
                } else {
                    this.linkObjects.remove(i3);
                    i3--;
                    count--;
                }
            }
            if (this.linkObjects.size() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean collectOutlines() {
        int count = this.sheet.getParagraphCount(0L);
        for (int i = 0; i < count; i++) {
            TextRun range = this.sheet.getParagraph(0L, i);
            AttributeHolder c = range.getCellRef();
            int level = this.sheetModel.getOutlineLevel(c);
            if (level > 0 && level < 10 && this.sheetModel.getNumberingId(c) == Integer.MIN_VALUE) {
                if (this.tempContext == null) {
                    this.tempContext = new CharStyle();
                }
                if (this.tempBuffer == null) {
                    this.tempBuffer = new ParaStyle();
                }
                if (!LayoutUtils.isHiddenParagraph(this.sheet, this.sheetModel, this.tempContext, this.tempBuffer, range)) {
                    long pos = range.getStart(this.sheet);
                    long len = range.getEnd(this.sheet) - range.getStart(this.sheet);
                    if (EditorHelper.getText(this.sheet, range.getStart(this.sheet), len, (int) len).trim().length() > 0) {
                        if (isLeadingMark(pos)) {
                            pos += 1L;
                        }
                        if (this.bookmarkTitles == null) {
                            this.bookmarkTitles = new HashMap<>();
                        }
                        this.bookmarkTitles.put(pos, Long.toString(pos));
                        if (this.outlineItems == null) {
                            this.outlineItems = new Vector<>();
                        }
                        this.outlineItems.add(range);
                    }
                }
            }
        }
        if (this.outlineItems != null) {
            return true;
        }
        return false;
    }

    private boolean collectSheetLinks() {
        boolean hasobj = false;
        if (this.sheet == null) {
            return hasobj;
        }
        PrintLayoutList layouts = this.sheet.getPrintLayouts();
        FormulaRefs[] range = layouts != null ? layouts.toArray() : null;
        if (range == null) {
            return false;
        }
        int rangeLength = range.length;
        if (rangeLength > 0) {
            Vector doorsDatas = new Vector<>();
            for (int k = 0; k < rangeLength; k++) {
                this.currentSheet = range[k].getSheet();
                if (!doorsDatas.contains(this.currentSheet)) {
                    doorsDatas.add(this.currentSheet);
                }
            }
            int doorsDatasLength = doorsDatas.size();
            Vector rangePtrs = null;
            for (int k2 = 0; k2 < doorsDatasLength; k2++) {
                this.currentSheet = (DoorData) doorsDatas.get(k2);
                this.currentDrawing = this.currentSheet.copy();
                if (this.currentDrawing != null && this.currentDrawing.getRowLength(30) > 0) {
                    hasobj = true;
                    Object[] vector = this.currentDrawing.getRow(30);
                    int count = vector.length;
                    for (int i = 0; i < count; i++) {
                        CellFormat cf = (CellFormat) vector[i];
                        if (cf != null && cf.getType() == 1 && cf.getTargetKind() == 0) {
                            String name = cf.getAddress();
                            if (name != null) {
                                if (cf.getReferenceType() == 1) {
                                    if (rangePtrs == null) {
                                        rangePtrs = new Vector<>();
                                        rangePtrs.add(name);
                                    } else if (!rangePtrs.contains(name)) {
                                        rangePtrs.add(name);
                                    }
                                } else {
                                    CellRange cr = CellReferenceParser.parse(name, this.workbook.getBookModel());
                                    if (cr != null && doorsDatas.contains(this.workbook.getSheet(cr.sheetName))) {
                                        String destKey = new StringBuilder(String.valueOf(cr.sheetName)).append("!")
                                                .append(cr.row * 1000 + cr.column).toString();
                                        if (this.linkDestinations == null) {
                                            this.linkDestinations = new HashMap<>();
                                            this.linkDestinations.put(destKey, name);
                                        } else if (!this.linkDestinations.containsValue(name)) {
                                            this.linkDestinations.put(destKey, name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (rangePtrs != null) {
                Object[] clips = this.workbook.getDocument().getObject(0).getRow(21);
                if (clips != null) {
                    int clipsCount = clips.length;
                    for (int k3 = 0; k3 < clipsCount; k3++) {
                        SheetClipboard clip = (SheetClipboard) clips[k3];
                        if (clip != null) {
                            String name2 = clip.getText();
                            if (name2 != null && rangePtrs.contains(name2) && clip.getReference() != null) {
                                CellRange cr = CellReferenceParser.parseReference(clip.getReference(), 3, this.workbook.getBookModel());
                                if (cr != null && doorsDatas.contains(this.workbook.getSheet(cr.sheetName))) {
                                    String destKey = new StringBuilder(String.valueOf(cr.sheetName)).append("!")
                                            .append(cr.row * 1000 + cr.column).toString();
                                    if (this.linkDestinations == null) {
                                        this.linkDestinations = new HashMap<>();
                                        this.linkDestinations.put(destKey, name2);
                                    } else if (!this.linkDestinations.containsValue(name2)) {
                                        this.linkDestinations.put(destKey, name2);
                                    }
                                }
                            }
                        }
                    }
                    return hasobj;
                }
            }
            return hasobj;
        }
        return hasobj;
    }

    private void paintPage(Anchor parent) {
        int olevel = this.sheetModel.getTextDirection(this.sheet.getSectionAt(parent.getStartOffset(this.sheet)));
        if (this.hasFormFields || this.hasLinks || this.hasFormControls) {
            HeaderFooterLayout portions = parent.getHeaderLayout();
            if (portions != null) {
                paintNode(portions, 0, 0.0f, 0.0f, null, false);
                paintSolidObjects(portions.getItems());
            }
            HeaderFooterLayout footnotes = parent.getFooterLayout();
            if (footnotes != null) {
                paintNode(footnotes, 0, 0.0f, 0.0f, null, false);
                paintSolidObjects(footnotes.getItems());
            }
        }
        for (LayoutNode child = parent.getFirstChild(); child != null; child = child.getNext()) {
            paintNode(child, olevel, 0.0f, 0.0f, null, false);
            if (this.hasFormFields || this.hasLinks || this.hasFormControls) {
                float cx = child.getX();
                float cy = child.getY();
                NoteLayout nums = ((LayoutBox) child).getTopNotes();
                if (nums != null) {
                    paintNode(nums, 0, cx, cy, null, false);
                }
                NoteLayout notes = ((LayoutBox) child).getBottomNotes();
                if (notes != null) {
                    paintNode(notes, 0, cx, cy, null, false);
                }
            }
        }
        if (this.hasFormFields || this.hasLinks || this.hasFormControls) {
            paintSolidObjects(parent.getFloatingItems());
            List arrayList = parent.getSolidObjects();
            if (arrayList != null) {
                int length = arrayList.size();
                for (int j = 0; j < length; j++) {
                    paintObject((ISolidObject) arrayList.get(j), 0.0f, 0.0f);
                }
            }
        }
    }

    private void paintNode(LayoutNode node, int mode2, float x, float y, ISolidObject textObj, boolean isEllipse) {
        if (this.mode == 1) {
            if (this.pendingBookmarks != null) {
                addBookmarks(node);
            }
            if (this.hasOutlines && node.getType() == 5) {
                drawOutlineTargets(node);
            }
            if (this.hasFormControls) {
                drawBookmarkTitles(node);
            }
            if (this.hasLinks && this.linkObjects != null) {
                paintLinks(node, x, y, mode2);
            }
            if (!this.hasFormFields) {
                return;
            }
        }
        paintChildren(node, mode2, x, y, textObj, isEllipse);
    }

    private void paintSolidObjects(List list) {
        if (list != null) {
            int size = list.size();
            for (int j = 0; j < size; j++) {
                ItemNode child = (ItemNode) list.get(j);
                if (child != null) {
                    ISolidObject graphicsObj = (ISolidObject) child.getData();
                    if (graphicsObj != null) {
                        paintObject(graphicsObj, 0.0f, 0.0f);
                    }
                }
            }
        }
    }

    private void paintGroupChildren(LayoutNode parent, float offsetX, float offsetY) {
        for (LayoutNode line = parent.getFirstChild(); line != null; line = line.getNext()) {
            for (LayoutNode item = line.getFirstChild(); item != null; item = item.getNext()) {
                paintNode(item, ((TextBoxNode) item).getTextBox().getAttributes().getDirection(),
                        offsetX + line.getX(), offsetY + line.getY(), null, false);
            }
        }
    }

    private void paintLinks(LayoutNode node, float x, float y, int mode2) {
        int size = this.linkObjects.size();
        if (size > 0) {
            long startPos = node.getStartOffset(this.sheet);
            long endPos = node.getEndOffset(this.sheet);
            for (int i = 0; i < size; i++) {
                CharInfo ri = (CharInfo) this.linkObjects.get(i);
                String target = (String) this.linkTargets.get(i);
                long sta = ri.getStart(this.sheet);
                long end = ri.getEnd(this.sheet);
                if ((sta >= startPos && sta < endPos || end > startPos && end <= endPos || sta < startPos && end > endPos)
                        && hasLinkIn(node, sta, end, mode2, target, x, y) && node.getType() != 7) {
                    this.linkObjects.remove(i);
                    this.linkTargets.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }

    private void paintChildren(LayoutNode node, int mode2, float x, float y, ISolidObject textObj, boolean isEllipse) {
        for (LayoutNode line = node.getFirstChild(); line != null; line = line.getNext()) {
            int type = line.getType();
            float ax = line.getX() + x;
            float ay = line.getY() + y;
            if (node.getType() != 18) {
                ax += node.getX();
                ay += node.getY();
            }
            if (this.mode == 0) {
                ax = (ax - this.anchorX) + this.originX;
                ay = (ay - this.anchorY) + this.originY;
            }
            if (type == 3) {
                for (LayoutNode run = line.getFirstChild(); run != null; run = run.getNext()) {
                    if (run.getType() != 1) {
                        float rx = run.getX() + ax;
                        float ry = run.getY() + ay;
                        for (LayoutNode item = run.getFirstChild(); item != null; item = item.getNext()) {
                            paintRowRuns(rx, ry, item, mode2, textObj, isEllipse);
                        }
                    } else {
                        paintRowRuns(ax, ay, run, mode2, textObj, isEllipse);
                    }
                }
            } else if (type == 4) {
                paintGroupChildren(line, ax, ay);
            }
        }
    }

    private void paintRowRuns(float cx, float cy, LayoutNode row, int mode2, ISolidObject textObj, boolean isEllipse) {
        float boxX = cx + row.getX();
        float boxY = cy + row.getY();
        int lastIndex = -1;
        LayoutNode firstItem = null;
        LayoutNode lastItem = null;
        for (LayoutNode item = row.getFirstChild(); item != null; item = item.getNext()) {
            TextRun range = item.getTextRun();
            if (item.getType() == 22 && isEllipse) {
                ISolidObject graphicsObj = (ISolidObject) this.currentDrawing.getValue(49, this.sheetModel.getObjectIndex(range));
                if (graphicsObj != null && graphicsObj.getLayoutType() == 6) {
                    paintObject(graphicsObj,
                            CellAttributes.getRight(textObj.getShareAttLib(), textObj.getTextAttRow(), textObj.getTextAttLib())
                                    * DlgUtility.POINT_TO_PIXEL + textObj.getX(),
                            CellAttributes.getLeft(textObj.getShareAttLib(), textObj.getTextAttRow(), textObj.getTextAttLib())
                                    * DlgUtility.POINT_TO_PIXEL + textObj.getY());
                }
            }
            // consecutive runs with the same hyperlink index form one link area
            int index = this.sheetModel.getAttributeIndex(range.getAttributeKey(), 32728);
            if (index >= 0) {
                if (index != lastIndex) {
                    if (lastIndex != -1) {
                        emitCellLink(boxX, boxY, row, lastItem, firstItem, mode2, textObj, lastIndex);
                    }
                    firstItem = item;
                    lastIndex = index;
                }
            } else if (lastIndex != -1) {
                emitCellLink(boxX, boxY, row, lastItem, firstItem, mode2, textObj, lastIndex);
                lastIndex = -1;
            }
            lastItem = item;
        }
        if (lastIndex != -1) {
            emitCellLink(boxX, boxY, row, lastItem, firstItem, mode2, textObj, lastIndex);
        }
    }

    private boolean hasLinkIn(LayoutNode row, long startPos, long endPos, int mode2, String name, float x, float y) {
        for (LayoutNode line = row.getFirstChild(); line != null; line = line.getNext()) {
            int type = line.getType();
            float cx = row.getX() + line.getX() + x;
            float cy = row.getY() + line.getY() + y;
            if (type == 3) {
                for (LayoutNode run = line.getFirstChild(); run != null; run = run.getNext()) {
                    if (run.getType() != 1) {
                        float rx = run.getX() + cx;
                        float ry = run.getY() + cy;
                        for (LayoutNode item = run.getFirstChild(); item != null; item = item.getNext()) {
                            if (paintLinkRange(rx, ry, item, mode2, name, startPos, endPos)) {
                                return true;
                            }
                        }
                    } else if (paintLinkRange(cx, cy, run, mode2, name, startPos, endPos)) {
                        return true;
                    }
                }
            } else if (type == 4 && hasLinkInGroup(line, cx, cy, startPos, endPos, name)) {
                return true;
            }
        }
        return false;
    }

    private boolean paintLinkRange(float cx, float cy, LayoutNode row, int mode2, String name, long startPos, long endPos) {
        LayoutNode firstItem = null;
        LayoutNode lastItem = null;
        float boxX = cx + row.getX();
        float boxY = cy + row.getY();
        LayoutNode item = row.getFirstChild();
        while (item != null) {
            long pos1 = item.getStartOffset(this.sheet);
            long pos2 = item.getEndOffset(this.sheet);
            if (firstItem == null) {
                if (pos1 >= endPos) {
                    break;
                }
                if (pos2 > startPos && pos2 <= endPos || pos1 <= startPos && pos2 > endPos) {
                    firstItem = item;
                }
            }
            if (pos2 < endPos) {
                lastItem = item;
                item = item.getNext();
                continue;
            }
            if (firstItem != null) {
                if (pos1 < endPos) {
                    lastItem = item;
                }
                addLinkRect(boxX, boxY, row, lastItem, firstItem, mode2, name);
            }
            return true;
        }
        if (firstItem != null) {
            addLinkRect(boxX, boxY, row, lastItem, firstItem, mode2, name);
        }
        return false;
    }

    private boolean hasLinkInGroup(LayoutNode parent, float x, float y, long startPos, long endPos, String target) {
        for (LayoutNode line = parent.getFirstChild(); line != null; line = line.getNext()) {
            for (LayoutNode item = line.getFirstChild(); item != null; item = item.getNext()) {
                if (hasLinkIn(item, startPos, endPos, ((TextBoxNode) item).getTextBox().getAttributes().getDirection(),
                        target, x + line.getX(), y + line.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addLinkRect(float cx, float cy, LayoutNode row, LayoutNode lastItem, LayoutNode firstItem, int mode2, String name) {
        float x1;
        float y1;
        float x2;
        float y2;
        switch (mode2) {
            case 1:
            case 3:
                x1 = cx;
                y1 = cy + firstItem.getY();
                x2 = cx + row.getWidth();
                y2 = cy + lastItem.getY() + lastItem.getExtent((byte) 1);
                break;
            case 2:
                x1 = cx;
                y1 = cy + firstItem.getY() + firstItem.getExtent((byte) 1);
                x2 = cx + row.getWidth();
                y2 = cy + lastItem.getY();
                break;
            default:
                x1 = cx + firstItem.getX();
                y1 = cy;
                x2 = cx + lastItem.getX() + lastItem.getExtent((byte) 0);
                y2 = cy + row.getHeight();
                break;
        }
        if (x1 != x2 && y1 != y2) {
            if (this.linkNames != null && this.linkNames.contains(name)) {
                this.canvas.bl(name, x1, this.pageHeight - y1, x2, this.pageHeight - y2, this.scale);
            } else {
                this.canvas.bl(this.defaultTarget, x1, this.pageHeight - y1, x2, this.pageHeight - y2, this.scale);
            }
        }
    }

    private void addBookmarks(LayoutNode parent) {
        int count = this.pendingBookmarks.size();
        if (count > 0) {
            long startPos = parent.getStartOffset(this.sheet);
            long endPos = parent.getEndOffset(this.sheet);
            for (int i = 0; i < count; i++) {
                ShapeElement range = (ShapeElement) this.pendingBookmarks.get(i);
                long pos = range.readStart(this.sheet);
                if (pos >= startPos && pos < endPos) {
                    Bounds rect;
                    if (parent.getType() == 18) {
                        rect = ((TextFrame) parent).hitTestLine(pos, false, new Bounds());
                    } else {
                        rect = this.currentPage.getCaretBounds(pos, false, new Bounds());
                    }
                    String name = range.getName();
                    if (parent.getType() == 7) {
                        // repeated on every page, so the destination name carries the page index
                        if (this.drawnNames == null) {
                            this.drawnNames = new Vector<>();
                            this.drawnNames.add(name);
                        } else if (!this.drawnNames.contains(name)) {
                            this.drawnNames.add(name);
                        }
                        this.canvas.bm(new StringBuilder(String.valueOf(name)).append(this.pageIndex).toString(),
                                new ck(rect.x, this.pageHeight - rect.y, this.scale));
                    } else {
                        this.canvas.bm(name, new ck(rect.x, this.pageHeight - rect.y, this.scale));
                        this.pendingBookmarks.remove(i);
                        i--;
                        count--;
                    }
                    if (this.bookmarkTitles != null && this.bookmarkTitles.containsKey(pos)) {
                        this.bookmarkTitles.put(pos, name);
                    }
                }
            }
        }
    }

    private void drawOutlineTargets(LayoutNode node) {
        long startPos = node.getStartOffset(this.sheet);
        long endPos = node.getEndOffset(this.sheet);
        for (Long key : (Set<Long>) this.bookmarkTitles.keySet()) {
            long pos = key;
            if (pos >= startPos && pos < endPos) {
                Bounds bb = this.currentPage.getCaretBounds(pos, false, new Bounds());
                this.canvas.bm((String) this.bookmarkTitles.get(pos), new ck(bb.x, this.pageHeight - bb.y, this.scale));
            }
        }
    }

    private boolean isLeadingMark(long pos) {
        TextSegment ri = this.sheet.getChars(pos, 1L);
        if (ri == null) {
            return false;
        }
        char ch = ri.charAt(0);
        if (ch != '\u000f' && ch != '\u000e') {
            return false;
        }
        return true;
    }

    private void paintSheetPage(Anchor page) {
        FormulaRefs sheetView = ((PageView) page).model;
        if (sheetView == null) {
            return;
        }
        float width = sheetView.getWidth();
        float height = sheetView.getHeight();
        float left = sheetView.getRegionValue((byte) 0, (byte) 4);
        float right = sheetView.getRegionValue((byte) 0, (byte) 8);
        float top = sheetView.getRegionValue((byte) 0, (byte) 1);
        float bottom = sheetView.getRegionValue((byte) 0, (byte) 2);
        float areaWidth = width - left - right;
        float areaHeight = height - top - bottom;
        SheetViewport currentViewport = sheetView.getCellAt(page.getPageNumber());
        this.currentSheet = currentViewport.getSheet();
        if (this.currentSheet == null) {
            return;
        }
        this.currentDrawing = this.currentSheet.copy();
        boolean hasObject = this.currentDrawing != null && this.currentDrawing.getRowLength(30) > 0;
        boolean hasLink = false;
        String name = null;
        if (this.linkDestinations != null && this.linkDestinations.size() > 0) {
            name = this.currentSheet.getName();
            Iterator iterator = this.linkDestinations.keySet().iterator();
            while (iterator.hasNext()) {
                if (((String) iterator.next()).startsWith(new StringBuilder(String.valueOf(name)).append("!").toString())) {
                    hasLink = true;
                    break;
                }
            }
        }
        if (!hasObject && !hasLink) {
            return;
        }
        this.originX = left;
        this.originY = top;
        this.clipLeft = this.originX;
        this.clipTop = this.originY;
        this.clipRight = left + areaWidth;
        this.clipBottom = top + areaHeight;
        float defaultColWidth = 0.0f;
        if (this.currentDrawing != null) {
            Object val = this.currentDrawing.getValue(203, 0);
            defaultColWidth = val == null ? 0.0f : ((Float) val).floatValue();
        }
        SheetModel2 model = (SheetModel2) this.currentSheet;
        this.sheet = page.getScaleInfo();
        this.sheetModel = (AttrStyleManager) this.sheet.getEditor();
        int firstRow = currentViewport.getFirstRow();
        int lastRow = currentViewport.getLastRow();
        int firstCol = currentViewport.getFirstColumn();
        int lastCol = currentViewport.getLastColumn();
        boolean anchored = false;
        Vector vector = model.getMergedRanges();
        boolean mergeHidden = vector != null && vector.size() > 0;
        for (int row = firstRow; row <= lastRow; row++) {
            if (model.isRowHidden(row)) {
                continue;
            }
            for (int col = firstCol; col <= lastCol; col++) {
                if (model.isColumnHidden(col)) {
                    continue;
                }
                if (!anchored) {
                    anchored = true;
                    Rectangle2D.Float pageRect = computeCellRect(0, 0, row, col, model, defaultColWidth);
                    this.anchorX = pageRect.x;
                    this.anchorY = pageRect.y;
                }
                CellData cell = model.getCellObject(row, col);
                emo.doors.CellRange merge = null;
                if (mergeHidden) {
                    for (int i3 = vector.size() - 1; i3 >= 0; i3--) {
                        merge = (emo.doors.CellRange) vector.elementAt(i3);
                        int staRow = merge.getStartRow();
                        int staCol = merge.getStartColumn();
                        int endRow = merge.getEndRow();
                        int endCol = merge.getEndColumn();
                        if (row >= staRow && row <= endRow && col >= staCol && col <= endCol) {
                            cell = model.getCellObject(staRow, staCol);
                            break;
                        }
                        merge = null;
                    }
                }
                if (hasObject && cell != null && ((DoorsObject) cell).getDoorsObjectType() == 2822400) {
                    int cfIndex = cell.getAttribute(32715);
                    if (cfIndex >= 0) {
                        CellFormat cf = (CellFormat) this.currentDrawing.getValue(30, cfIndex);
                        if (cf != null) {
                            Rectangle2D.Float beginRect;
                            Rectangle2D.Float endRect;
                            if (merge != null) {
                                int staRow = clampInt(merge.getStartRow(), firstRow, lastRow);
                                int staCol = clampInt(merge.getStartColumn(), firstCol, lastCol);
                                int endRow = clampInt(merge.getEndRow(), firstRow, lastRow);
                                int endCol = clampInt(merge.getEndColumn(), firstCol, lastCol);
                                beginRect = computeCellRect(firstRow, firstCol, staRow, staCol, model, defaultColWidth);
                                endRect = computeCellRect(firstRow, firstCol, endRow, endCol, model, defaultColWidth);
                            } else {
                                beginRect = computeCellRect(firstRow, firstCol, row, col, model, defaultColWidth);
                                endRect = beginRect;
                            }
                            emitLink(cf, this.originX + beginRect.x, this.pageHeight - (this.originY + beginRect.y),
                                    this.originX + endRect.x + endRect.width,
                                    this.pageHeight - (this.originY + endRect.y + endRect.height));
                        }
                    }
                }
                if (hasLink) {
                    String destName = new StringBuilder(String.valueOf(name)).append("!").append(row * 1000 + col).toString();
                    if (this.linkDestinations.containsKey(destName)) {
                        Rectangle2D.Float rect2 = computeCellRect(firstRow, firstCol, row, col, model, defaultColWidth);
                        float destX = this.originX + rect2.x;
                        float destY = this.originY + rect2.y;
                        this.canvas.bm((String) this.linkDestinations.get(destName), new ck(destX, this.pageHeight - destY, this.scale));
                    }
                }
            }
        }
        if (hasObject) {
            ShapeModel shapeModel = model.getShapeModel();
            int[] objectIds = (int[]) model.getAuxData().getAttribute(201, 43);
            if (objectIds != null) {
                int count = objectIds.length;
                for (int k = 0; k < count; k++) {
                    ISolidObject object = ((SheetShapeModel) shapeModel).getObject(objectIds[k]);
                    if (object != null && object.getObjectType() != 10 && object.getHide() != 1 && object.getHide() != 2
                            && (!(object.getY() <= 0.0f) || !(object.getY2() <= 0.0f))
                            && (!(object.getX() <= 0.0f) || !(object.getX2() <= 0.0f))) {
                        int beginRow = object.getStartRow();
                        int beginCol = object.getStartColumn();
                        int endRow2 = object.getEndRow();
                        int endCol2 = object.getEndColumn();
                        if (beginRow >= firstRow && beginRow <= lastRow && beginCol >= firstCol && beginCol <= lastCol
                                || endRow2 >= firstRow && endRow2 <= lastRow && endCol2 >= firstCol && endCol2 <= lastCol
                                || beginRow >= firstRow && beginRow <= lastRow && endCol2 >= firstCol && endCol2 <= lastCol
                                || endRow2 >= firstRow && endRow2 <= lastRow && beginCol >= firstCol && beginCol <= lastCol) {
                            paintObject(object, 0.0f, 0.0f);
                        }
                    }
                }
            }
        }
    }

    private Rectangle2D.Float computeCellRect(int srcRow, int srcCol, int dstRow, int dstCol, SheetModel2 model, float defaultColWidth) {
        Rectangle2D.Float rect = new Rectangle2D.Float(defaultColWidth, defaultColWidth, 0.0f, 0.0f);
        if (this.workbook == null || dstRow < 0 || dstCol < 0 || dstRow > 65535 || dstCol > 255) {
            return rect;
        }
        rect.height = model.isRowHidden(dstRow) ? 0 : model.getRowHeight(dstRow);
        rect.width = model.isColumnHidden(dstCol) ? 0 : model.getColumnWidthAt(dstCol);
        if (dstRow > srcRow) {
            for (int row = srcRow; row < dstRow; row++) {
                rect.y += model.isRowHidden(row) ? 0.0f : model.getRowHeight(row) + defaultColWidth;
            }
        } else if (dstRow < srcRow) {
            for (int row2 = srcRow - 1; row2 >= dstRow; row2--) {
                rect.y -= model.isRowHidden(row2) ? 0.0f : model.getRowHeight(row2) + defaultColWidth;
            }
        }
        if (dstCol > srcCol) {
            for (int col = srcCol; col < dstCol; col++) {
                rect.x += model.isColumnHidden(col) ? 0.0f : model.getColumnWidthAt(col) + defaultColWidth;
            }
        } else if (dstCol < srcCol) {
            for (int col2 = srcCol - 1; col2 >= dstCol; col2--) {
                rect.x -= model.isColumnHidden(col2) ? 0.0f : model.getColumnWidthAt(col2) + defaultColWidth;
            }
        }
        return rect;
    }

    private void paintPageRefs(PresentationSlide page) {
        if (this.pageTags != null) {
            int index = page.getIndex();
            for (int j = this.pageTags.size() - 1; j >= 0; j--) {
                if (this.pageTags.get(j) == index) {
                    this.pageTags.removeAt(j);
                    this.canvas.bm(Integer.toString(index), new ck(0.0f, this.pageHeight, this.scale));
                    break;
                }
            }
        }
        int count = page.getChildCount();
        for (int i = 0; i < count; i++) {
            ISolidObject obj = page.findChildById(i);
            if (obj != null) {
                paintObject(obj, 0.0f, 0.0f);
            }
        }
    }

    private void paintObject(ISolidObject object, float x, float y) {
        if (object.isComposite()) {
            CellFormat cellHlink = null;
            if (this.mode == 1) {
                int styleIndex = object.getHyperLinkPointer();
                if (styleIndex >= 0 && styleIndex != Integer.MAX_VALUE) {
                    cellHlink = (CellFormat) this.currentDrawing.getValue(30, styleIndex);
                }
            }
            ISolidObject[] children = ((GroupShape) object).getObjects();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].getDataByPointer() instanceof TextContent) {
                        paintTextObject(children[i], x, y);
                    }
                    addObjectLink(cellHlink, children[i], x, y);
                }
            }
        } else {
            if (object.getDataByPointer() instanceof TextContent) {
                paintTextObject(object, x, y);
            }
            addObjectLink(null, object, x, y);
        }
    }

    private void addObjectLink(CellFormat cellHlink, ISolidObject object, float x, float y) {
        int styleIndex = object.getHyperLinkPointer();
        CellFormat hlink = null;
        if (styleIndex >= 0 && styleIndex != Integer.MAX_VALUE) {
            hlink = (CellFormat) this.currentDrawing.getValue(30, styleIndex);
        }
        if (hlink == null && cellHlink != null) {
            hlink = cellHlink;
        }
        if (hlink != null) {
            float px = object.getX() + x;
            float py = object.getY() + y;
            if (this.mode == 0) {
                px = (px - this.anchorX) + this.originX;
                py = (py - this.anchorY) + this.originY;
            }
            emitLink(hlink, px, this.pageHeight - py, px + object.getWidth(), this.pageHeight - (py + object.getHeight()));
        }
    }

    private void paintTextObject(ISolidObject object, float x, float y) {
        TextContent text = (TextContent) object.getDataByPointer();
        if (text == null) {
            return;
        }
        if (text.getTextModel() == null) {
            return;
        }
        int shapeMode = CellAttributes.getMode(this.document.getSharedAttributes(), object.getTextAttRow(), object.getTextAttLib());
        Rectangle2D rect = object.getTextSize();
        float x2 = CellAttributes.getRight(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())
                * DlgUtility.POINT_TO_PIXEL + (float) rect.getX() + x;
        float y2 = CellAttributes.getLeft(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())
                * DlgUtility.POINT_TO_PIXEL + (float) rect.getY() + y;
        TextFrame textLine = text.getTextFrame();
        if (textLine != null) {
            paintNode(textLine, shapeMode, x2, y2, object, true);
        }
    }

    private void emitLink(CellFormat cf, float x0, float y0, float x1, float y1) {
        int type = cf.getType();
        if (type == 1) {
            if (this.mode == 1) {
                if (cf.getTargetKind() == 1 && isVisibleTarget(cf.getTargetSheet())) {
                    String name = cf.getBookmarkName();
                    if (name != null) {
                        if (this.linkNames != null && this.linkNames.contains(name)) {
                            if (this.drawnNames != null && this.drawnNames.contains(name)) {
                                this.canvas.bl(new StringBuilder(String.valueOf(name)).append(this.pageIndex).toString(), x0, y0, x1, y1, this.scale);
                            } else {
                                this.canvas.bl(name, x0, y0, x1, y1, this.scale);
                            }
                        } else {
                            this.canvas.bl(this.defaultTarget, x0, y0, x1, y1, this.scale);
                        }
                    }
                }
            } else if (this.mode == 0) {
                if (cf.getTargetKind() == 0) {
                    String targetName = cf.getAddress();
                    if (this.linkDestinations != null && this.linkDestinations.containsValue(targetName)) {
                        this.canvas.bl(targetName, x0, y0, x1, y1, this.scale);
                    }
                }
            } else if (cf.getTargetKind() == 2) {
                int linkType = cf.getActionKind();
                if (linkType == 0) {
                    if (cf.getSheetIndex() == this.currentSheet.size()) {
                        this.canvas.bl(Integer.toString(cf.getTargetPage()), x0, y0, x1, y1, this.scale);
                    }
                } else if (linkType == 2) {
                    switch (cf.getJumpKind()) {
                        case 0:
                            this.canvas.bs(new bu(3), x0, y0, x1, y1, this.scale);
                            break;
                        case 1:
                            this.canvas.bs(new bu(2), x0, y0, x1, y1, this.scale);
                            break;
                        case 2:
                            this.canvas.bs(new bu(1), x0, y0, x1, y1, this.scale);
                            break;
                        case 3:
                            this.canvas.bs(new bu(4), x0, y0, x1, y1, this.scale);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (type == 3) {
            String target1 = cf.getAddress();
            if (!ColorParser.hasText(target1) || !target1.startsWith("mailto:")) {
                target1 = new StringBuilder("mailto:").append(target1).toString();
            }
            this.canvas.bs(new bu(target1, false, true), x0, y0, x1, y1, this.scale);
        } else {
            String target12 = cf.getTarget(cf.getTargetIndex());
            if (!target12.startsWith("www.") && !target12.startsWith("http:")) {
                this.canvas.bs(new bu(target12, null, null, null, "UTF-8"), x0, y0, x1, y1, this.scale);
            } else {
                this.canvas.bs(new bu(target12, null, "UTF-8"), x0, y0, x1, y1, this.scale);
            }
        }
    }

    private void emitCellLink(float cx, float cy, LayoutNode row, LayoutNode lastItem, LayoutNode firstItem, int mode2, ISolidObject obj, int index) {
        CellFormat cf = (CellFormat) this.currentDrawing.getValue(30, index);
        if (cf != null) {
            float x0;
            float y0;
            float x1;
            float y1;
            switch (mode2) {
                case 1:
                case 3:
                    x0 = cx;
                    y0 = cy + firstItem.getY();
                    x1 = cx + row.getWidth();
                    y1 = cy + lastItem.getY() + lastItem.getExtent((byte) 1);
                    break;
                case 2:
                    x0 = cx;
                    y0 = cy + firstItem.getY() + firstItem.getExtent((byte) 1);
                    x1 = cx + row.getWidth();
                    y1 = cy + lastItem.getY();
                    break;
                default:
                    x0 = cx + firstItem.getX();
                    y0 = cy;
                    x1 = cx + lastItem.getX() + lastItem.getExtent((byte) 0);
                    y1 = cy + row.getHeight();
                    break;
            }
            if (this.mode != 2 && obj != null) {
                // keep the link area inside the text box
                Rectangle2D rect = obj.getTextSize();
                float maxRight = (float) rect.getX();
                float maxBottom = (float) rect.getY();
                float maxWidth = (float) rect.getWidth();
                float maxHeight = (float) rect.getHeight();
                if (this.mode == 0) {
                    maxRight = (maxRight - this.anchorX) + this.originX;
                    maxBottom = (maxBottom - this.anchorY) + this.originY;
                }
                x0 = clampFloat(x0, maxRight, maxRight + maxWidth);
                y0 = clampFloat(y0, maxBottom, maxBottom + maxHeight);
                x1 = clampFloat(x1, maxRight, maxRight + maxWidth);
                y1 = clampFloat(y1, maxBottom, maxBottom + maxHeight);
            }
            float maxRight2 = clampFloat(x0, this.clipLeft, this.clipRight);
            float maxBottom2 = clampFloat(y0, this.clipTop, this.clipBottom);
            float maxRight3 = clampFloat(x1, this.clipLeft, this.clipRight);
            float maxBottom3 = clampFloat(y1, this.clipTop, this.clipBottom);
            if (maxRight2 != maxRight3 && maxBottom2 != maxBottom3) {
                emitLink(cf, maxRight2, this.pageHeight - maxBottom2, maxRight3, this.pageHeight - maxBottom3);
            }
        }
    }

    private float clampFloat(float value, float minimum, float maximum) {
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    private int clampInt(int value, int minimum, int maximum) {
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    private boolean isVisibleTarget(String targetSheetName) {
        if (targetSheetName != null && !this.currentSheet.getName().equalsIgnoreCase(targetSheetName)
                && this.document.findSheet(targetSheetName, 1) != null) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] getExportBytes() {
        return this.outputBytes;
    }

    @Override
    public void startExport() {
    }

    @Override
    public void finishExport() {
    }

    @Override
    public void flushSession() {
        this.canvas = null;
        this.sheet = null;
        this.currentSheet = null;
        this.currentDrawing = null;
        this.sheetModel = null;
        this.progress = null;
        this.cancelled = false;
        this.options = null;
        if (this.mode == 1) {
            this.defaultTarget = null;
            this.currentPage = null;
            if (this.pendingBookmarks != null) {
                this.pendingBookmarks.clear();
                this.pendingBookmarks = null;
            }
            if (this.drawnNames != null) {
                this.drawnNames.clear();
                this.drawnNames = null;
            }
            if (this.linkObjects != null) {
                this.linkObjects.clear();
                this.linkObjects = null;
            }
            if (this.linkTargets != null) {
                this.linkTargets.clear();
                this.linkTargets = null;
            }
            if (this.linkNames != null) {
                this.linkNames.clear();
                this.linkNames = null;
            }
            if (this.outlineItems != null) {
                this.outlineItems.clear();
                this.outlineItems = null;
            }
            if (this.bookmarkTitles != null) {
                this.bookmarkTitles.clear();
                this.bookmarkTitles = null;
            }
            this.tempContext = null;
            this.tempBuffer = null;
            this.hasFormFields = false;
            this.hasLinks = false;
            this.hasOutlines = false;
            this.hasFormControls = false;
        } else if (this.mode == 0) {
            if (this.linkDestinations != null) {
                this.linkDestinations.clear();
                this.linkDestinations = null;
            }
            this.workbook = null;
        } else if (this.pageTags != null) {
            this.pageTags.clear();
            this.pageTags = null;
        }
    }
}
