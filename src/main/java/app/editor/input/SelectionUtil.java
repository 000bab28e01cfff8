package app.editor.input;

import game.commonkit.DlgUtility;
import app.doc.Edits;
import app.jalsalio.JalsaLioData;
import text.chinese.WordSegmenter;
import app.doc.util.ComponentState;
import app.doc.util.EditorEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.PageLayout;
import app.shape.draw.ShapeUtil;
import app.editor.edit.EditLock;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.editor.ext.pages.PageExportUtil;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.pagetext.PageNavigator;
import app.editor.position.PositionUtil;
import app.editor.view.mode.ViewModeHolder;
import g.a9.view.DocumentPanel;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;
import app.datetime.format.FormatPopup;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.util.StateHolder;
import app.shape.JalsaLioShape;
import app.shape.util.ShapeConverter;
import app.border2.PGTableUtil;
import app.docprops.ExportHost;
import emo.file.print.PrintPreviewPanel;
import emo.file.print.PrintPreviewPanel2;
import emo.file.print.PrintPreviewPanel3;
import emo.file.print.PrintSettingsPanel;
import emo.file.print.PrintSettingsPanel2;
import emo.file.print.PrintSettingsPanel3;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetCell;
import emo.interfaces.spreadsheet.SheetModel;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import javax.swing.JComponent;
import emo.interfaces.graphics.IShapeMediator;
import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.editor.text.MathCellFormat;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.editor.view.CommentUtils;
import app.link.CommentManager;
import app.editor.view.pagetext.PageLabels;
import app.field.core.FieldUtils;
import app.shape.edit.BarcodeUtils;
import app.text.core.caret.TextCaret;
import app.doc.model.CellRef;
import app.geom.render.Bounds;
import app.text.row.render.CollapsedNode;
import app.text.row.render.PageTextNode;
import java.awt.Color;
import app.attrs.CellCursor;
import app.attrs.CellHelper;
import app.attrs.StyleUtil;
import app.doc.shape.BorderUtil;
import app.style2.WpDocument;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.layout4.SmartFlagAction;
import app.border2.TableHelper;
import app.text.kit.action.ActionHandler;
import app.doc.model.CaretState;
import app.text.kit.model.TextChunk;
import app.layout.page.ShapeNode;
import sheet.edit.ActionList;
import emo.doors.AttrTable;
import java.util.ArrayList;
import java.util.List;
import app.barcode.ShapeEditor;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import emo.chart.control.ChartControl;
import app.style2.RangeOps;
import app.text.layout3.LineBreakLayout;
import app.textframe.TextFrameUtil;
import game.commonkit.ChartUtils;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.EditorPane;
import emo.system.link.ClipItem;
import text.lookup.ShortPairTable;
import java.util.HashMap;
import java.util.Iterator;
import app.chart.data.ChartObject;
import app.attrs.ChangeEvent2;
import app.attrs.TextDocument;
import app.bridge.DocumentActions;
import app.doc.layout.DocumentHelper2;
import app.mark.BookmarkManager;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.command.DocumentGuard;
import app.editor.feature.link.LinkRemover;
import app.list.format.ListNumbering;
import app.text.layout2.RunLayoutBuilder;
import app.contextmenu.CursorManager;
import app.text.layout3.PageLayout3;
import app.text.layout3.TextEditKit;
import app.style2.TextEditUtil;
import app.view.RowLayout;
import app.view.ZoomView;
import app.shape.draw.TextFormatUtils;
import app.border2.BorderResolver;
import app.text.base.caret.EditorListener;
import app.text.base.model.EventHandler;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import emo.commonkit.font.FontUtils;
import app.doc.util.MathUtil;
import app.attrs.DecodedText;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.editor.input.clip.ClipHelper;
import app.crossref.CrossRefController;
import app.hyperlink.dialog.BorderState;
import app.table.track.log.ActionLogger;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.style2.ObjectNode;
import app.text.glyph.GlyphCache;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import java.awt.geom.Rectangle2D;
import app.doors.model.ClipUtils;
import app.doc.util.HitState;
import app.style2.AttrStyleManager;
import app.text.layout3.ItemBand;
import app.text.run2.TextLine;
import app.text.layout3.TextObject;
import app.border2.CursorFinder;
import emo.system.ModuleBridge;
import app.attrs.BitMaskUtil;
import app.attrs.RowSpanElement;
import app.fields.CharInfo;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.style2.SprmUtil;
import app.text.layout3.RulerIndentMarker;
import app.text.marker.DocumentModelUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.system.ErrorLog;
import java.awt.event.ActionListener;
import java.text.BreakIterator;
import text.chinese.ChineseUtils;
import text.chinese.WordInfo;
import app.paste.menu.popup.PasteMenuUtil;
import app.shape.GroupShape2;
import emo.ebeans.UIConstants;
import emo.system.CallbackHandler;
import java.awt.Shape;
import app.doc.api.control.DocumentController;
import app.hyperlink.dialog.HyperlinkDialog;
import app.ui.scroll.ScrollElementLayout;
import app.shape.ShapeEditorLookup;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import text.lookup.OffsetLocator;
import emo.enative.ENativeMethods;
import emo.equ.navigation.BasePanel;
import app.doc.object.entry.EntryIndex;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.layout.flow.LayoutRow;
import app.text.run.FillStyle;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.system.MessageBox;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Static helpers for page stepping, run range lookup, finding the enclosing DocumentPanel and
 * filling the status bar.
 *
 * Selection and format operations on the document.
 * <p>
 * Handles paste-format/brush operations, format-kind changes,
 * and font-scale measurement.
 *
 * Static utility methods for selection, hit testing, indenting, and other
 * editor operations.
 *
 * TextEditor 的编辑助手，包含词边界查询、选区矩形计算等操作。
 *
 * 选择状态与光标位置工具类
 *
 * 文本选区和编辑操作辅助工具类。
 *
 *
 * Static helpers for selection hit-testing, surrogate-aware text handling and font measurement.
 */
public final class SelectionUtil extends EditorHelper {
    private static boolean stage;
    private static boolean pending;
    public static int hintMode;
    /** True while a slow edit runs under the wait cursor. */
    public static boolean cursorBusy;
    private static String pageText = "";
    private static String pageSuffix = "";
    private static String sectionText = "";
    private static String sectionSuffix = "";
    private static String lineText = "";
    private static String columnText = "";
    public static WordSegmenter pageCache;
    public static String statusText = "";

    /**
     * A null editor counts as being in this mode. The two layout checks below do the same.
     */
    public static boolean isImageMode(TextEditor editor) {
        if (editor == null) {
            return true;
        }
        if (editor.getEditorType() == 23) {
            return true;
        }
        return false;
    }

    public static boolean isLayoutModeDefault(TextEditor editor) {
        if (editor == null) {
            return true;
        }
        if (editor.getEditorType() == 25 && !editor.isAlternateView()) {
            return true;
        }
        return false;
    }

    /**
     * Differs from isLayoutModeDefault only in requiring the alternate view.
     */
    public static boolean isLayoutModeAlternate(TextEditor editor) {
        if (editor == null) {
            return true;
        }
        if (editor.getEditorType() == 25 && editor.isAlternateView()) {
            return true;
        }
        return false;
    }

    /**
     * Moves to the next or previous page; returns true when the move would leave the page range.
     */
    public static boolean stepPage(TextEditor editor, boolean forward) {
        int current = getCurrentPageNumber(editor);
        int target;
        if (forward) {
            current++;
            target = current;
        } else {
            current--;
            target = current;
        }
        int page = target;
        // Both 0 and the page count itself are accepted. From page 3 with a count of 3, forward
        // targets 4, which is rejected. A rejected move only sets the caret's boundary flag and
        // does not scroll.
        if (page <= LayoutUtils.getCountCurrent(editor) && page > -1) {
            goToPage(editor, page, forward);
            refreshSizeTip(editor);
            return false;
        }
        editor.getCaret().setBoundaryReached(true);
        return true;
    }

    public static void goToPage(TextEditor editor, int page, boolean forward) {
        Point point = new Point();
        Rectangle rectangle = LayoutUtils.getRowBounds(page, new Rectangle(), editor);
        point.x = (int) rectangle.getX();
        point.y = (int) rectangle.getY();
        // The flag covers both the scroll and the selection reset, so both count as one
        // programmatic move. It must be cleared at the end or later user scrolls would also read
        // as programmatic.
        ScrollViewport.programmaticScroll = true;
        editor.scrollTo(point.x, point.y);
        // The caret is collapsed at the model offset under the target page's top-left corner.
        long offset = editor.viewToModel(0L, point.x, point.y);
        editor.getCaret().resetSelection();
        selectRange(editor, offset, offset, false);
        ScrollViewport.programmaticScroll = false;
    }

    public static Point getCaretPoint(TextEditor editor) {
        return editor.getCaretPoint();
    }

    public static final int getDocumentType(TextEditor editor) {
        return editor.getDocument().getDocType();
    }

    public static void insertText(String text, TextEditor editor) {
        // Defaults: flag true, extra false.
        insertText(text, editor, true);
    }

    public static void insertText(String text, TextEditor editor, boolean flag) {
        insertText(text, editor, flag, false);
    }

    public static void insertText(String text, TextEditor editor, boolean flag, boolean extra) {
        EditLock lock = null;
        try {
            DocumentViewUtils.insertText(text, editor, flag, extra);
        } finally {
            if (lock != null) {
                lock.setLocked(false);
            }
        }
    }

    public static long getRangeStart(TextEditor editor, long offset) {
        DocumentModel documentModel = editor.getDocument();
        long runKind = BitMaskUtil.getTypeBits(offset);
        long start = documentModel.getAreaStart(offset);
        // Each special run kind replaces the default start with its own run's range start. If the
        // lookup finds nothing, the start of the area stays.
        if (runKind == 1152921504606846976L) {
            TextRun run = documentModel.getNoteRun(offset);
            if (run != null) {
                start = run.getStartPosition(documentModel);
            }
        } else if (runKind == 2305843009213693952L) {
            TextRun run = documentModel.getEndnoteRun(offset);
            if (run != null) {
                start = run.getStartPosition(documentModel);
            }
        } else if (runKind == 5764607523034234880L) {
            // This kind takes its start from the editor's JalsaLio data, while getRangeEnd
            // resolves the same kind through getRunForKey. The two ends come from different
            // sources.
            JalsaLioData jalsaLioData = editor.getContentHolder();
            if (jalsaLioData != null) {
                start = jalsaLioData.getLongValue();
            }
        } else if (runKind == 3458764513820540928L) {
            TextRun run = documentModel.getLeafElement(offset);
            if (run != null) {
                start = run.getStartPosition(documentModel);
            }
        } else if (runKind == 4611686018427387904L) {
            TextRun run = documentModel.getRunBefore(offset);
            if (run != null) {
                start = run.getStartPosition(documentModel);
            }
        }
        return start;
    }

    public static long getRangeEnd(TextEditor editor, long offset) {
        DocumentModel documentModel = editor.getDocument();
        long runKind = BitMaskUtil.getTypeBits(offset);
        long end = documentModel.getAreaEnd(offset);
        // Same kinds as getRangeStart. Any kind that is not listed, or a run that is not found,
        // keeps the end of the area.
        if (runKind == 1152921504606846976L) {
            TextRun run = documentModel.getNoteRun(offset);
            if (run != null) {
                end = run.getEndPosition(documentModel);
            }
        } else if (runKind == 2305843009213693952L) {
            TextRun run = documentModel.getEndnoteRun(offset);
            if (run != null) {
                end = run.getEndPosition(documentModel);
            }
        } else if (runKind == 5764607523034234880L) {
            TextRun run = PositionUtil.getRunForKey(documentModel, offset);
            if (run != null) {
                end = run.getEndPosition(documentModel);
            }
        } else if (runKind == 3458764513820540928L) {
            TextRun run = documentModel.getLeafElement(offset);
            if (run != null) {
                end = run.getEndPosition(documentModel);
            }
        } else if (runKind == 4611686018427387904L) {
            TextRun run = documentModel.getRunBefore(offset);
            if (run != null) {
                end = run.getEndPosition(documentModel);
            }
        }
        return end;
    }

    /**
     * Returns the doc-prop pane when asked, otherwise the property service. Null if the editor has
     * no enclosing DocumentPanel.
     */
    public static ScrollBarView getPrintBase(TextEditor editor, boolean docPropPane) {
        DocumentPanel panel = findPageContainer(editor);
        if (panel != null) {
            if (docPropPane) {
                return panel.getDocPropPane();
            }
            return panel.getPropertyService();
        }
        return null;
    }

    public static DocumentPanel findPageContainer(TextEditor editor) {
        if (editor == null) {
            return null;
        }
        Container parent;
        // A null parent fails the instanceof test, so the loop still reaches the null check.
        // Reaching the top of the hierarchy without a DocumentPanel returns null.
        for (parent = editor.getParent(); !(parent instanceof DocumentPanel); parent = parent.getParent()) {
            if (parent == null) {
                return null;
            }
        }
        return (DocumentPanel) parent;
    }

    /**
     * Fills the status bar for the editor's current state. Each special state returns after
     * setting its own mode, so only one hint shows. Without an AppContext2 nothing is updated.
     */
    public static void showHint(EditorEvent event, boolean rowInfo) {
        TextEditor editor = event.getEditor();
        FormatPopup.refresh((DocumentPane) editor);
        boolean needInsertLink = false;
        if (editor != null && editor.getShapeMediator() != null && editor.getShapeMediator().getView() != null) {
            needInsertLink = editor.getShapeMediator().getView().isNeedInsertLink();
        }
        AppContext2 appContext = editor.getMainControl();
        if (appContext == null) {
            return;
        }
        if (isSelectable(appContext) && !needInsertLink) {
            ComponentState status = editor.getStatusHolder().getComponentState();
            // The word update timer starts only for the first view mode, editable edit modes, and
            // when no row info is asked for.
            if (!rowInfo && appContext.getViewMode() == 1 && EditorHelper.isEditableMode(editor.getEditorType())) {
                WordUpdateThread updater = WordUpdateThread.getInstance();
                if (updater != null) {
                    updater.setDataSource(status);
                    updater.startTimer();
                }
            }
            // State 2 is tested as a bit, so any state with that bit set takes this branch and
            // returns before the exact test against 4.
            if ((appContext.getState() & 2) == 2) {
                status.setMode(1);
                status.setHint("\u5c06\u9f20\u6807\u6307\u9488\u7f6e\u4e8e\u5706\u5f62\u56fe\u67c4\u4e0a\uff0c\u7136\u540e\u62d6\u52a8\u65cb\u8f6c\u3002");
                return;
            }
            if (appContext.getState() == 4) {
                status.setMode(1);
                status.setHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u9009\u5b9a\u82e5\u5e72\u5bf9\u8c61\u3002");
                return;
            }
            if (appContext.getInfo().kind == -1 || appContext.getInfo().kind == 1) {
                PageNavigator.updatePageIndicator(appContext);
                int page = getPageNumber2(editor);
                TextEditor activeEditor = EditorHelper.getActiveEditor(appContext);
                if (activeEditor != null) {
                    float zoom = EditorHelper.getBorderService().getZoom(activeEditor);
                    Rectangle visibleRect = activeEditor.getVisibleRect();
                    Anchor anchor = LayoutUtils.findNodeAtPoint(activeEditor, visibleRect.x,
                            (int) ((visibleRect.y + editor.getTopInset()) / zoom));
                    Anchor caretAnchor = LayoutUtils.getFirstAt(activeEditor, activeEditor.getCaret().getDot());
                    if (anchor != null && caretAnchor != null) {
                        // prefer the caret's page while it is still in view
                        if (!(visibleRect.y + activeEditor.getTopInset() > (caretAnchor.getY() + caretAnchor.getHeight()) * zoom)
                                && !(visibleRect.y + visibleRect.height - activeEditor.getTopInset() < caretAnchor.getY() * zoom)) {
                            anchor = caretAnchor;
                        }
                        // Anchor indexes are zero-based, so 1 is added for the page shown.
                        page = anchor.getIndex() + 1;
                    }
                }
                if (appContext.getInfo().kind == 1) {
                    if (appContext.previewMode) {
                        // The first call with a positive page only sets the flag, so the first
                        // page update is dropped and later ones are applied. The same one-call
                        // latch is used for every preview panel below.
                        if (page > 0 && PrintSettingsPanel3.initialized) {
                            PrintSettingsPanel3.setPageNumber(page);
                        } else {
                            PrintSettingsPanel3.initialized = true;
                        }
                    } else if (page > 0 && PrintPreviewPanel2.initialized) {
                        PrintPreviewPanel2.setPageNumber(page);
                    } else {
                        PrintPreviewPanel2.initialized = true;
                    }
                }
            }
            if (appContext.getInfo().kind == -1) {
                showSizeTip(status, editor, rowInfo);
                SheetModel sheetModel = editor.getDocument().getSheetModel();
                SheetCell[] cells = sheetModel.getCells();
                int firstPage = 1;
                int length = cells.length;
                // Cells are scanned from the end, and the first page number comes from the last
                // non-null cell. An empty array or all-null cells keeps the default of 1.
                while (length-- > 0) {
                    if (cells[length] != null) {
                        firstPage = cells[length].getSheet().getPageSetup().getFirstPageNumber();
                        break;
                    }
                }
                PrintSettingsPanel printPanel = null;
                // A char compared with '\0' means appMode must be 0 or less for the host
                // component's print layout to be used.
                if (appContext.previewMode && appContext.appMode <= '\0') {
                    JComponent component = appContext.component;
                    if (component != null && component instanceof ExportHost) {
                        printPanel = ((ExportHost) component).getPrintLayout();
                    }
                } else {
                    printPanel = (PrintPreviewPanel) appContext.getAttribute(PrintPreviewPanel.class);
                }
                if (printPanel != null) {
                    // A first page of 0 or less never updates the fields. It only activates the
                    // preview, as on the first call.
                    if (firstPage > 0 && printPanel.isPageChanged()) {
                        if (sheetModel != null) {
                            printPanel.setTotalPages(sheetModel.getPageCount());
                        }
                        printPanel.setCurrentPage(firstPage);
                    } else {
                        printPanel.setPageChanged(true);
                    }
                }
                return;
            }
            if (appContext.getInfo().kind == 2 && ShapeUtil.inPictureExport) {
                int page = PageExportUtil.getCurrentPage(editor);
                int pageCount = 1;
                // Page count defaults to 1 when there are no sheet items. With layout type 3 it is
                // the current node's order, and stays 1 if there is no current node.
                if (PageLayout.layoutType != 3) {
                    pageCount = PageLayout.sheetSource.getSheetItems() == null ? 1 : PageLayout.sheetSource.getSheetItems().length;
                } else if (PageLayout.currentNode != null) {
                    pageCount = ((LayoutNode) PageLayout.currentNode).getOrder();
                }
                String text = formatPrintPageText(page, pageCount);
                status.setMode(3);
                status.setFormatText(text);
                if (appContext.previewMode) {
                    if (page > 0 && PrintSettingsPanel2.syncPage) {
                        PrintSettingsPanel2.setPageIndexStatic(page);
                    } else {
                        PrintSettingsPanel2.syncPage = true;
                    }
                } else if (page > 0 && PrintPreviewPanel3.allowPageChange) {
                    PrintPreviewPanel3.setCurrentPage(page);
                } else {
                    PrintPreviewPanel3.allowPageChange = true;
                }
                PageNavigator.showPage(appContext, page, pageCount);
                return;
            }
            // Same mode as isImageMode. The page text is always 1 over the image count.
            if (editor.getEditorType() == 23) {
                status.setMode(4);
                status.setMainText(pageSuffixFor(appContext, describePosition(editor, true, false)));
                int imageCount = Edits.countImages(editor);
                status.setPageText(concatIntWrapped(1, "/", imageCount));
                status.setPageCount(imageCount);
                return;
            }
            DocumentModel documentModel = editor.getDocument();
            if (getScale() < ratioSmall) {
                if (DocumentViewUtils.hasDocumentFlag(editor)) {
                    int tableRun = 0;
                    long[] selectionRange = editor.getSelectionRanges();
                    // A table run needs the selection's first element to be 1 and exactly one unit
                    // selected between elements 2 and 3. Only a run whose attribute kind is -48
                    // then counts.
                    if (selectionRange != null && selectionRange[0] == 1L && selectionRange[3] - selectionRange[2] == 1L) {
                        TextRun run = documentModel.getLeafElement(selectionRange[2]);
                        if (run != null && documentModel.getEditor().getAttributeKind(run.getCachedAttr()) == -48) {
                            tableRun = 1;
                        }
                    }
                    if (tableRun != 0) {
                        int cellAlignment = EditorHelper.getCellAlignment(documentModel);
                        // The kind test reduces to kind 0 or auto spacing off. Alignments 0 and 1
                        // always show the hint. 2 shows it only where the caret is editable, and 4
                        // only where the caret is locked.
                        if ((cellAlignment == 0 || cellAlignment == 1) && (appContext.getInfo().kind == 0
                                || appContext.getInfo().kind != 0 && !EditorHelper.isAutoSpacing(editor.getMainControl()))) {
                            status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                            status.setMode(1);
                            return;
                        }
                        if ((cellAlignment == 2 || cellAlignment == 4) && (appContext.getInfo().kind == 0
                                || appContext.getInfo().kind != 0 && !EditorHelper.isAutoSpacing(editor.getMainControl()))) {
                            if (cellAlignment == 2) {
                                if (canEditAt(editor, editor.getCaret().getDot())) {
                                    status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                                    status.setMode(1);
                                    return;
                                }
                            } else if (cellAlignment == 4 && LockedTextHelper.isLockedAt(editor, editor.getCaret().getDot())) {
                                status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                                status.setMode(1);
                                return;
                            }
                        }
                    }
                }
                int drawMode = PGTableUtil.getDrawMode(editor.getMainControl());
                if (drawMode == 1) {
                    status.setHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u521b\u5efa\u8868\u683c\u5e76\u7ed8\u5236\u884c\u3001\u5217\u548c\u8fb9\u6846\u3002");
                    status.setMode(1);
                    return;
                }
                if (drawMode == 2) {
                    status.setHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u53d6\u6d88\u5355\u5143\u683c\u5212\u5206\u3002");
                    status.setMode(1);
                    return;
                }
            }
            // The first test is the same as scale below ratioSmall. The branch runs only with an
            // object manager that returns selected objects, so the inner check below always holds
            // here.
            if (!(getScale() >= ratioSmall) && editor.getShapeMediator() != null
                    && (editor.getShapeMediator() == null || editor.getShapeMediator().getSelectedObjectsAndComment(0) != null)) {
                if (editor.getShapeMediator() != null && editor.getShapeMediator().getSelectedObjectsAndComment(0) != null) {
                    ISolidObject[] selectedObjectsAndComment = editor.getShapeMediator().getSelectedObjectsAndComment(0);
                    if (rowInfo) {
                        String position = describePosition(editor, true, false);
                        int rowIndex = getRowIndex(editor);
                        status.setMainText(pageSuffixFor(appContext, position));
                        status.setSubText(sectionSuffixFor(appContext, String.valueOf(rowIndex)));
                    } else if (selectedObjectsAndComment.length == 1) {
                        byte layoutType = selectedObjectsAndComment[0].getLayoutType();
                        SolidContentInterface dataByPointer = selectedObjectsAndComment[0].getDataByPointer();
                        // A layout type 6 object is described at its anchor position unless its
                        // content is text currently being edited.
                        if (layoutType == 6 && (!(dataByPointer instanceof TextContent)
                                || dataByPointer instanceof TextContent && !((TextContent) dataByPointer).isEditing())) {
                            long position = editor.getDocument().getPosition(selectedObjectsAndComment[0].getPositionID());
                            status.setLineOffset(getLineOffset(editor, position, true));
                            status.setColumnText(formatColumnCountText(countCharsBefore(editor, position, true)));
                            // Any non-zero run kind hides the line count and passes -1 in its
                            // place.
                            if (BitMaskUtil.getTypeBits(position) != 0L) {
                                status.setShowCount(false);
                                status.setLineCountText(formatLineCountText(-1));
                            } else {
                                int cellIndex = getCellIndex(editor, editor.getCaret().getDot());
                                status.setCellIndex(cellIndex);
                                if (appContext.getInfo().kind == 1) {
                                    int pageCount = LayoutUtils.getCountCurrent(editor);
                                    status.setPageText(concatIntWrapped(cellIndex, "/", pageCount));
                                    status.setPageCount(pageCount);
                                } else {
                                    int childCount = LayoutUtils.getChildCountCurrent(editor);
                                    status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                                    status.setPageCount(childCount);
                                }
                                status.setShowCount(true);
                                status.setLineCountText(formatLineCountText(countRowsAt(editor, position, true)));
                            }
                        } else if (selectedObjectsAndComment[0].getDataByPointer() instanceof TextContent) {
                            long caretOffset = editor.getCaret().getDot();
                            status.setLineCountText(formatLineCountText(-1));
                            status.setShowCount(false);
                            long position = ShapeLayoutUtil.getPositionOf(editor.getDocument(), selectedObjectsAndComment[0]);
                            String pageLabel = pageLabelAt(editor, position);
                            int cellIndex = getCellIndex(editor, position);
                            int childCount = LayoutUtils.getChildCountCurrent(editor);
                            status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                            status.setPageCount(childCount);
                            status.setMainText(pageSuffixFor(appContext, pageLabel));
                            status.setSubText(sectionSuffixFor(appContext, String.valueOf(editor.getDocument().getRowOf(position) + 1)));
                            // A text object that is not being edited reports its selected page
                            // number and column 1. While editing, line and column follow the
                            // caret.
                            if (!selectedObjectsAndComment[0].isEditing()) {
                                status.setLineOffset(getSelectedPageNumber(editor));
                                status.setColumnText(formatColumnCountText(1));
                            } else {
                                status.setLineOffset(getLineOffset(editor, caretOffset, false));
                                status.setColumnText(formatColumnCountText(countCharsBefore(editor, caretOffset, false)));
                            }
                        } else {
                            JalsaLioShape jalsaLio = ShapeConverter.toJalsaLio(selectedObjectsAndComment[0]);
                            if (jalsaLio != null) {
                                long position = editor.getDocument().getPosition(jalsaLio.getPositionID());
                                status.setLineOffset(getLineOffset(editor, position, true));
                                status.setColumnText(formatColumnCountText(countCharsBefore(editor, position, true)));
                                status.setShowCount(true);
                                status.setLineCountText(formatLineCountText(countRowsAt(editor, position, true)));
                            } else {
                                long position = editor.getDocument().getPosition(selectedObjectsAndComment[0].getPositionID());
                                status.setMainText(pageSuffixFor(appContext, pageLabelAt(editor, position)));
                                int cellIndex = getCellIndex(editor, position);
                                int childCount = LayoutUtils.getChildCountCurrent(editor);
                                status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                                status.setPageCount(childCount);
                                status.setLineOffset(getSelectedPageNumber(editor));
                                status.setLineCountText(formatLineCountText(countRowsAt(editor,
                                        editor.getDocument().getPosition(selectedObjectsAndComment[0].getPositionID()), true)));
                                status.setShowCount(true);
                                status.setColumnText(formatColumnCountText(1));
                            }
                        }
                    }
                    status.setMode(0);
                }
            } else {
                long offset = editor.getCaret().getDot();
                if (TableEditUtil.isTableCell(editor)) {
                    FieldHandler fieldHandler = (FieldHandler) documentModel.getHandler(24);
                    // A table cell whose field at the caret has a tooltip returns here and leaves
                    // the status untouched.
                    if (fieldHandler.getTooltip(fieldHandler.getFieldAt(documentModel, offset)) != null) {
                        return;
                    }
                }
                if (rowInfo) {
                    String position = describePosition(editor, true, false);
                    int rowIndex = getRowIndex(editor);
                    status.setMainText(pageSuffixFor(appContext, position));
                    status.setSubText(sectionSuffixFor(appContext, String.valueOf(rowIndex)));
                } else {
                    long runKind = BitMaskUtil.getTypeBits(offset);
                    String pageLabel = pageLabelAt(editor, offset);
                    // Line indexes are zero-based, so 1 is added for display.
                    int line = editor.getDocument().getLineIndex(offset) + 1;
                    status.setLineOffset(getLineOffset(editor, offset, false));
                    status.setColumnText(formatColumnCountText(countCharsBefore(editor, offset, false)));
                    if (runKind == 0L) {
                        status.setShowCount(true);
                        status.setLineCountText(formatLineCountText(countRowsAt(editor, offset, false)));
                    } else {
                        status.setShowCount(false);
                        status.setLineCountText(formatLineCountText(-1));
                    }
                    int cellIndex = getCellIndex(editor, offset);
                    status.setCellIndex(cellIndex);
                    if (appContext.getInfo().kind == 1) {
                        int pageCount = LayoutUtils.getCountCurrent(editor);
                        status.setPageText(concatIntWrapped(cellIndex, "/", pageCount));
                        status.setPageCount(pageCount);
                    } else {
                        int childCount = LayoutUtils.getChildCountCurrent(editor);
                        status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                        status.setPageCount(childCount);
                    }
                    status.setMainText(pageSuffixFor(appContext, pageLabel));
                    status.setSubText(sectionSuffixFor(appContext, String.valueOf(line)));
                }
                // Mode 0 is set after all texts, so the status switches only once its fields are
                // filled.
                status.setMode(0);
            }
            return;
        }
    }

    public static void syncScroll(AppContext2 appContext, TextEditor editor, int dx, int dy) {
        ScrollViewport viewport = findPageContainer(editor).getViewport();
        if (dx != 0 || dy != 0) {
            TextEditor peerEditor = EditorHelper.getSubEditor(appContext);
            Point viewPosition = findPageContainer(peerEditor).getViewport().getViewPosition();
            // When neither delta is positive, the peer takes this viewport's position outright.
            // Otherwise the peer moves by the deltas: dx 5 and dy -3 move it right 5 and up 3.
            // Both deltas zero does nothing at all.
            if (dx <= 0 && dy <= 0) {
                viewPosition.setLocation(viewport.getViewLocation());
            } else {
                viewPosition.setLocation(viewPosition.x + dx, viewPosition.y + dy);
            }
            peerEditor.scrollTo(viewPosition.x, viewPosition.y);
            // The offsets are reset only after the peer has scrolled, so its position is computed
            // from the offsets that were pending.
            viewport.setXOffset(0);
            viewport.setYOffset(0);
            if (peerEditor.needsRefresh()) {
                EditorHelper.getNavigationService().updateView(peerEditor);
            }
        }
    }

    public static void showSizeTip(ComponentState status, TextEditor editor, boolean rowInfo) {
        String text = formatPrintPreviewText(getPageNumber2(editor), LayoutUtils.getCountCurrent(editor));
        status.setMode(2);
        status.setPrintPreviewText(text);
    }

    /**
     * Only the active editor updates the status. Kind -1 uses mode 2, kind 2 uses mode 3, and any
     * other kind reuses the stored cell index with mode 0.
     */
    public static void refreshSizeTip(TextEditor editor) {
        if (!editor.isActive()) {
            return;
        }
        if (editor.getStatusHolder() != null) {
            if (editor.getMainControl() == null) {
                return;
            }
            StateHolder stateHolder = editor.getStateHolder();
            if (stateHolder != null) {
                ComponentState status = editor.getStatusHolder().getComponentState();
                if (editor.getMainControl().getInfo().kind == -1) {
                    status.setPrintPreviewText(formatPrintPreviewText(getPageNumber2(editor), LayoutUtils.getCountCurrent(editor)));
                    status.setMode(2);
                } else if (editor.getMainControl().getInfo().kind == 2) {
                    status.setFormatText(formatPrintPageText(getPageNumber2(editor), LayoutUtils.getCountCurrent(editor)));
                    status.setMode(3);
                } else {
                    int childCount = LayoutUtils.getChildCountCurrent(editor);
                    status.setPageText(concatIntWrapped(status.getCellIndex(), "/", childCount));
                    status.setPageCount(childCount);
                    status.setMode(0);
                }
                ((ViewModeHolder) stateHolder).refreshView();
            }
        }
    }

    /**
     * Null context counts as selectable. Only state 1 blocks hints.
     */
    private static boolean isSelectable(AppContext2 appContext) {
        if (appContext == null) {
            return true;
        }
        if (appContext.getState() == 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the 1-based position of the node at the offset within container 10.
     */
    public static int getCellIndex(TextEditor editor, long offset) {
        long runKind = BitMaskUtil.getTypeBits(offset);
        int printLayout = 0;
        if (editor.getMainControl().getInfo().kind == 1) {
            printLayout = 1;
        }
        Container2 container = EditorHelper.getNavigationService().getContainer(editor.getDocument(), 10);
        Anchor anchor = null;
        // For these two run kinds the node is found from the caret's on-screen point divided by
        // zoom, not from the offset. A missing caret point leaves the anchor null, and the result
        // is 1.
        if (runKind != 1152921504606846976L && runKind != 2305843009213693952L) {
            anchor = LayoutUtils.getNodeAtOffset(editor, offset, editor.getCaret().getLevel());
        } else {
            Point2D.Float point = editor.getCaret().getPoint();
            if (point != null) {
                anchor = LayoutUtils.findNodeAtPoint(editor, point.x / editor.getZoomFactor(), point.y / editor.getZoomFactor());
            }
        }
        // Both fallbacks return 1, so callers always get a 1-based index and never 0.
        if (anchor == null) {
            return 1;
        }
        if (container != null && container.getIndex() == 10) {
            LayoutNode node = ((PageLayoutView) container).getFirstNode();
            int index = 0;
            // The walk starts at getFirstNode and follows getPrevious, counting each node up to
            // and including the anchor. If the anchor is never met, the result is the number of
            // slots walked.
            for (; node != null; node = node.getPrevious()) {
                index++;
                // outside print layout a spanning node takes two slots
                if (printLayout == 0 && ((Anchor) node).isSpanning()) {
                    index++;
                }
                if (node == anchor) {
                    break;
                }
            }
            return index;
        }
        return 1;
    }

	/** 最近一次统计得到的字数文本 */
	public static String emptyText = "";

	private static boolean pageNumberVisible = false;

    /**
     * These start as empty strings, but clearCaches sets them to null.
     */
    private static String cachedKeyA = "";

    private static String cachedKeyB = "";

    private static String cachedKeyC = "";

    private static String cachedKeyD = "";

    private static String cachedWordCountArg = "";

    private static String cachedWordCountText = "";

    /**
     * Describes the page at the top of the visible area for the current view mode. numericFallback
     * swaps a missing label, or one over seven characters, for the plain page number. withPrefix
     * returns the prefixed, numbering-formatted text instead of the raw label.
     */
    private static String describePosition(app.doc.util.TextEditor editor, boolean numericFallback, boolean withPrefix) {
        app.geom.render.LayoutNode node;
        app.doc.model.DocumentModel model;
        app.chart.style2.NumberingStyle numbering;
        app.doc.model.CellRef cellRef;
        if (editor.getViewMode() == 23) {
            int image = app.doc.Edits.findImageIndex(editor, (int) (editor.getVisibleRect().y / editor.getZoom()));
            // A lookup result of 0 is shown as page 1, so the text never reads zero.
            if (image == 0) {
                image = 1;
            }
            if (withPrefix) {
                return new StringBuilder(" \u9875: ").append(image).toString();
            }
            return String.valueOf(image);
        }
        if (editor.getViewMode() == 0 || editor.getViewMode() == 25) {
            float startY = 0.0f;
            float startX = 0.0f;
            float factor = getBorderService().getZoom(editor);
            if (editor.getViewMode() == 0) {
                java.awt.Rectangle visibleRect = editor.getVisibleRect();
                startX = visibleRect.x / factor;
                // The top inset is added before scaling. For example, y 200, inset 20 and scale 2
                // give a probe y of 110.
                startY = (visibleRect.y + editor.getTopInset()) / factor;
            } else if (editor.getViewMode() == 25) {
                // In mode 25 the probe starts at the top of the print base layout with x fixed at
                // 0, not at the scroll position.
                int top = getPrintBase(editor, false).getLayout().getBounds().getTop();
                startX = 0.0f;
                startY = (top + editor.getTopInset()) / factor;
            }
            app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.findCellAt(editor, startX, startY, false);
            if (anchor != null) {
                if (withPrefix) {
                    model = editor.getDocument();
                    cellRef = model.getParagraphElement(anchor.getStartOffset(model)).getCellRef();
                    numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                    if (app.doc.util.EditorHelper.isDisabledType(editor)) {
                        // Here the screen number comes first, then the page number. Otherwise this
                        // branch gives the same formatted label as the general case.
                        if (isTableEditable(editor)) {
                            return new StringBuilder(" \u9875: ").append(anchor.getScreenNumber()).append(" ").append("\u5c4f").append(": ").append(anchor.getPageNumber()).toString();
                        }
                        return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                    }
                    return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                }
                String label = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                // A label longer than seven characters is replaced by the number. For example, a
                // ten-character label on page 12 shows as "12".
                if (numericFallback && (label == null || label == "" || label.length() > 7)) {
                    return String.valueOf(anchor.getPageNumber());
                }
                return label;
            }
        } else if (editor.getViewMode() == 2 || editor.getViewMode() == 1) {
            java.awt.Rectangle visibleRect = editor.getVisibleRect();
            // x is the horizontal middle of the view in unscaled pixels; only y is divided by the
            // scale. For example, x 100 and width 600 give 400.
            float startX = visibleRect.x + visibleRect.width / 2;
            float startY = (visibleRect.y + editor.getTopInset()) / getBorderService().getZoom(editor);
            node = editor.getEditorUI().getRoot().getFirstChild();
            if (node != null) {
                boolean[] array = new boolean[1];
                array[0] = editor.getCaret().isBack();
                app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.getFirstAt(editor, node.hitTest(startX, startY, array, false));
                if (anchor != null) {
                    if (withPrefix) {
                        model = editor.getDocument();
                        cellRef = model.getParagraphElement(anchor.getStartOffset(model)).getCellRef();
                        numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                        return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                    }
                    String label = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                    if (numericFallback && (label == null || label == "" || label.length() > 7)) {
                        return String.valueOf(anchor.getPageNumber());
                    }
                    return label;
                }
            }
        } else if (editor.getHostEditor() != null) {
            // For a hosted editor, the outer editor's view and layout are probed, so the page is
            // the one shown in the host. y here has no top inset added.
            java.awt.Rectangle visibleRect = app.doc.util.EditorHelper.findOuterEditor(editor).getVisibleRect();
            float startX = visibleRect.x;
            float startY = visibleRect.y / getBorderService().getZoom(editor);
            app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.findNodeAtPoint(app.doc.util.EditorHelper.findOuterEditor(editor), startX, startY);
            if (anchor != null) {
                if (withPrefix) {
                    model = editor.getDocument();
                    cellRef = model.getParagraphElement(anchor.getStartOffset(model)).getCellRef();
                    numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                    return app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor);
                }
                String text = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                if (numericFallback && (text == null || text == "" || text.length() > 7)) {
                    return String.valueOf(anchor.getPageNumber());
                }
                return text;
            }
        }

        // When no anchor is found, or the mode has no branch, the label of page 1 at offset 0 is
        // returned.
        return app.editor.view.pagetext.PageLabels.getLabel(1, 0L, editor);
    }

    /**
     * 根据编辑器的offset获取节点label
     */
    public static String pageLabelAt(TextEditor editor, long offset) {
		long eid = app.style2.TextEditUtil.getTypeBits(offset);
		// In these two regions, the node is found from the caret's cell point scaled down by zoom
		// rather than from the offset. labelOffset is set to the node's start as a side effect.
		if(eid == 1152921504606846976L || eid == 2305843009213693952L){
			Point2D.Float point2 = editor.getCaret().getCellPoint();
			if(point2 != null){
				float x = point2.x/editor.getZoom();
				float y = point2.y/editor.getZoom();
				Anchor node = LayoutUtils.findNodeAtPoint(editor, x, y);
				if(node != null){
					labelOffset = node.getStartOffset(node.getDocument());
					String label = PageLabels.getLabel(node.getPageNumber(), node.getStartOffset(editor.getDocument()), editor);
					if(label == null || label == ""|| label.length() > 7)
		            	return String.valueOf(node.getPageNumber());
					return label;
				}
			}
		}else{
			TextCaret caret = editor.getCaret();
			boolean truncate = caret.isAtLineEnd();
			// When the style index at the caret start is 5, the line-end flag is dropped before
			// the offset lookup.
			int page = getStyleIndex(caret.getStart());
	    	if(page == 5)
	    		truncate = false;
			Anchor node = LayoutUtils.getNodeAtOffset(editor, offset, truncate);
	    	if (node != null) {
	    		labelOffset = node.getStartOffset(node.getDocument());
		    	String label = PageLabels.getLabel(node.getPageNumber(), node.getStartOffset(editor.getDocument()), editor);
		    	if(label == null || label == "" || label.length() > 7)
	            	return String.valueOf(node.getPageNumber());
	            return label;
	    	}
		}
		
    	// If no node is found, the top of the view is described, with numeric fallback and no
    	// prefix.
    	return describePosition(editor, true, false);
    }

    /**
     * 获取视窗左上角所在的页面
     */
    public static int getPageNumber2(TextEditor editor){
    	switch(editor.getViewMode()){
    	case 0:
    	{
    		Rectangle rect = editor.getVisibleRect();
        	float startX = rect.x;
        	float startY = (rect.y + editor.getTopInset()) / getBorderService().getZoom(editor);
        	Anchor node = LayoutUtils.findNodeAtPoint(editor, startX, startY);
        	if (node != null) {
        		// A section index of -1 gives the zero-based page index plus one; otherwise the
        		// numbered page is returned.
        		if(editor.getFrame().getSection().index == -1){
        			return node.getPageIndex() + 1;
        		}else{
        			return node.getPageNumber();
        		}
        	}
    	}
    	break;
    	case 2:
    	case 1:
    	{
    		Rectangle rect = editor.getVisibleRect();
        	float startX = rect.x;
        	float startY = (rect.y + editor.getTopInset()) / getBorderService().getZoom(editor);
        	LayoutNode node = editor.getEditorUI().getRoot().getFirstChild();
        	if(node != null){
        		boolean[] link = new boolean[1];
        		link[0] = editor.getCaret().isBack();
        		LayoutNode target = node.hitTest(startX, startY, link, false);
        		Anchor anchor = LayoutUtils.getFirstAt(editor, target);
        		if(anchor != null){
        			return anchor.getPageNumber();
        		}
        	}
    	}
    	break;
    	default:
    		if(editor.getHostEditor() != null){
    			Rectangle rect = EditorHelper.findOuterEditor(editor).getVisibleRect();
    			float startX = rect.x;
    			float startY = (rect.y + editor.getTopInset()) / getBorderService().getZoom(editor);
    			Anchor node = LayoutUtils.findNodeAtPoint(EditorHelper.findOuterEditor(editor), startX, startY);
    			if(node != null){
    				return node.getPageNumber();
    			}
    		}
    	}
    	// Returned when nothing is hit or the view mode has no branch.
    	return 1;
    }

    public static int getCurrentPageNumber(TextEditor editor) {
        return SelectionUtil.getPageNumber2(editor);
    }

    private static int getRowIndex(TextEditor editor){
    	Rectangle rect = editor.getVisibleRect();
    	float startX = rect.x;
    	float startY = rect.y / getBorderService().getZoom(editor);
    	LayoutNode node = editor.getEditorUI().getRoot().getFirstChild();
    	if(node.getType() == 10){
    		long offset = LayoutUtils.findNodeAtPoint(editor, startX, startY).getContentStart(editor.getDocument());
    		return editor.getDocument().getLineIndex(offset) + 1;
    	}
    	return 1;
    }

    /**
     * 返回offset处光标边界相对所在节点顶部的纵向偏移，找不到时返回0
     */
    private static int getLineOffset(TextEditor editor, long offset, boolean flag){
    	if(editor.getHostEditor() != null){
    		LayoutNode node = editor.getEditorUI().getRoot().getFirstChild();
    		if(node != null){
    			Bounds node_bounds = DrawObjectFactory.defaultInstance();
    			Bounds bound = node.getCaretBounds(offset, editor.getCaret().isBack(), node_bounds);
    			if(bound == null){
    				return 0;
    			}
    			// For example, caret bounds at y 340 in a node at y 300 give 40.
    			int d = (int)(bound.getY() - node.getY());
    			bound.flush();
    			return d;
    		}
    	}
    	else{
	    	long eid = app.style2.TextEditUtil.getTypeBits(offset);
	    	if(eid == 1152921504606846976L || eid == 2305843009213693952L){
	    		// In these regions the caret is cast to CellCaret and probed at its cell position.
	    		CellCaret caret = (CellCaret)editor.getCaret();
				Anchor anchor = LayoutUtils.findNodeAtPoint(editor, caret.getCellX(), caret.getCellY());
				if (anchor != null) {
					Bounds node_bounds = DrawObjectFactory.defaultInstance();
					Bounds bound = anchor.getCaretBounds(offset, flag?false:editor.getCaret().isBack(), node_bounds);
					if(bound == null){
		    			return 0;
		    		}
					int d = (int)(bound.getY() - anchor.getY());
	    			bound.flush();
	    			return d;
				}
	    	}else{
	    		boolean lastVisible = flag?false : editor.getCaret().isBack();
	    		Anchor node = LayoutUtils.getNodeAtOffset(editor, offset,lastVisible);
				if(node != null){
					Bounds bounds = DrawObjectFactory.defaultInstance();
					Bounds bound = node.getCaretBounds(offset, flag?false:editor.getCaret().isBack(), bounds);
	        		if(bound == null){
	        			return 0;
	        		}
		    		
		    		int d = (int)(bound.getY() - node.getY());
		    		bound.flush();
		    		return d;
				}
	    	}
    	}
    	
    	return 0;
    }

    /**
     * Returns -1 when nothing is selected or more than one object is selected. A single barcode or
     * text content object gives its own y; any other single object gives the line offset at its
     * anchor position.
     */
    public static int getSelectedPageNumber(TextEditor editor) {
        ISolidObject[] selectedObjects = ShapeObjectUtils.toSolidArray(editor.getShapeMediator().getSelectedObjectsAndComment(0));
        if (selectedObjects == null) {
            return -1;
        }

        if ((selectedObjects.length != 1 || BarcodeUtils.getBarcode(selectedObjects[0]) == null) && !(selectedObjects[0].getDataByPointer() instanceof TextContent)) {
            if (selectedObjects.length != 1) {
                return -1;
            }

            // A barcode's owner is used when present, so the position is that of the hosting
            // object.
            ISolidObject selectedObject = BarcodeUtils.getOwner(selectedObjects[0]);
            if (selectedObject == null) {
                selectedObject = selectedObjects[0];
            }

            return getLineOffset(editor, editor.getDocument().getPosition(selectedObject.getPositionID()), true);
        } else {
            return (int) selectedObjects[0].getY();
        }
    }

    /**
     * 获取offset之前所占用的行数
     */
    public static int countRowsAt(TextEditor editor, long offset, boolean flag){
    	return countVisibleRows(editor, offset, flag, flag?false : editor.getCaret().isBack());
    }

    /**
     * 获取一句话之前所占用的行数，结果至少为1
     */
    public static int countVisibleRows(TextEditor editor, long offset, boolean flag, boolean lastVisible) {
    	int lines = 0;
    	boolean breakIt = false;

    	if(EditorHelper.getAttrManager().getContainerStyle(editor.getDocument(), 10) != null){
            LayoutNode node = LayoutUtils.getNodeAtOffset(editor, offset, lastVisible);
            if(node != null){
            	for(LayoutNode row = node.getFirstChild();row != null;row =  row.getNext()){
            		LayoutNode line = row.getFirstChild();
            		while(line != null){
            			if(!line.containsOffset(offset, lastVisible)){
            				int type = line.getType();
                			if(type == 4){
                    			lines += ((PageTextNode)line).getLineCount();
                        	}else if(type == 28){
                        		lines += ((CollapsedNode)line).getLineCount();
                    		}else if(type == 3){
                    			lines += line.getRowCount();
                    			LayoutNode nNode = line.getFirstChild();
                    			// A type 3 line whose first child holds no text has one row
                    			// removed from its count.
                    			if(nNode != null && nNode.getStartOffset(editor.getDocument()) == nNode.getEndOffset(editor.getDocument())){
                    				lines--;
                    			}
                    		}else if(type == 66){
    	                    	// Negative row spans count as zero.
    	                    	lines += Math.max(0, ((LayoutElement)line).getLineCount());
    	                    }else if(type == 25){
    	                    	lines++;
    	                    }
            				line = line.getNext();
            				continue;
            			}

            			LayoutNode fst = line.getFirstChild();
            			if(fst != null){
            				if(fst.getType() != 4 && fst.getType() != 28 && fst.getType() != 29 && fst.getType() != 3){
            					DocumentModel model = editor.getDocument();
            					for(; fst != null; fst = fst.getNext()){
            						// Children of type 2 and empty children add no row.
            						if(fst.getType() != 2 && fst.getStartOffset(model) != fst.getEndOffset(model)){
            							lines++;
            						}
            						if(fst.containsOffset(offset, lastVisible)){
            							breakIt = true;
            							break;
            						}
            					}
            					// Running past the last child ends the whole walk.
            					if(fst == null) breakIt = true;
            					if(breakIt) break;
            					continue;
            				}
            				// A first child of type 4, 28, 29 or 3 is descended into and tested
            				// again.
            				line = fst;
            				continue;
            			}
            			if(line.getType() == 24 || line.getType() == 25){
            				lines++;
            			}
            			break;
            		}
            		
            		if(breakIt) break;
            	}
            }
    	}
    	
    	// Zero is reported as 1, so the result is at least 1.
    	return lines == 0 ? 1 : lines;
    }

    /**
     * 获取行号显示文本，行号为负时只显示单位
     */
    private static String formatLineCountText(int lineNumber){
    	String text = null;
    	// A negative number gives the unit text alone.
    	if(lineNumber < 0){
    		text = concat2("  ", "\u884c");
    	}
    	else{
    		text = concatMixed(" ", lineNumber, " ", "\u884c");
    	}
    	
    	return text;
    }

    /**
     * 获取offset在所在行中的列号（从1开始）
     */
    public static int countCharsBefore(TextEditor editor, long offset, boolean lastVisible) {
		int lines = 1;
		// A true argument forces the line-end flag off; otherwise the caret's line-end flag is
		// used.
		lastVisible =  lastVisible?false : editor.getCaret().isBack();
		DocumentModel model = editor.getDocument();
		if(editor.getFieldContext() != null){
			// If the character before offset, within its range, is a field mark, the line-end flag
			// is turned off.
			if(offset - 1 >= RangeUtils.getStartOffset(model, offset) && (FieldUtils.isFieldMark(model, offset - 1))){
				lastVisible = false;
			}
		}
		LayoutNode parent = LayoutUtils.findAt(editor, offset, lastVisible);
		LayoutNode end = null;
		if(parent != null) end = parent.getFirstChild();
        while(end != null){
            long counts = end.getStartOffset(model);
            long endOffset = end.getEndOffset(model);
            int types = end.getType();
            // Type 72 children add no characters.
            if(types == 72){
            	end = end.getNext();
            	continue;
            }
            // Counting starts at 1. For example, children 0 to 5 and 5 to 12 with offset 8 give 1
            // + 5 + 3 = 9.
            if(endOffset < offset){
            	lines += endOffset - counts;
            }else if(counts <= offset && offset <= endOffset){
            	lines += offset - counts;
            }
            end = end.getNext();
        }
        
        if(parent != null){
        	LayoutNode anchor = LayoutUtils.findAt(editor, RangeUtils.getStartOffset(model, offset), false);
        	// On the first line of the range holding offset, when a comment is active, its extra
        	// lines (count minus one) are subtracted.
        	if(parent == anchor){
        		IShapeMediator mediator = editor.getShapeMediator();
        		if(mediator != null && CommentUtils.hasComments(editor.getDocument(), -1L)){
        			ISolidObject selectedShape = ((CommentSorter)editor.getDocument().getHandler(3)).findEditingObject(editor);
        			if(selectedShape != null){
        				lines -= ((TextContent)selectedShape.getDataByPointer()).getLineCount() - 1;
        			}
        		}
        	}
        }
        
        return lines;
	}

    /**
     * 获取列显示文本
     */
    private static String formatColumnCountText(int columnNumber){
    	String text = null;
    	if(columnNumber < 0){
    		text = concat2("  ", "\u5217   ");
    	}
    	else{
    		text = concatMixed(" ", columnNumber, " ", "\u5217   ");
    	}
    	return text;
    }

    /**
     * 获取《打印预览: 第 N 页  共 M 页》中的文字
     */
    public static String formatPrintPreviewText(int index,int counts){
    	String indexStr = concatStrIntStr("\u7b2c" + " ", index,  concat2( " ", "\u9875"));
    	String countStr = concatStrIntStr("  \u5171" + " ", counts,concat2( " ", "\u9875"));
    	
    	return concat3( "\u6253\u5370\u9884\u89c8: ", indexStr, countStr);
    }

    /**
     * 获取打印页面状态条中的页号文字
     */
    public static String formatPrintPageText(int index, int counts){
        return concat4("\u6253\u5370:  ", "\u9875",  "  ", concatIntWrapped(index,  " / ", counts));
    }

    /** a, b, c and d one after the other. */
    private static String concat4(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** The number first, then sep, then the number last, as in "3/10". */
    private static String concatIntWrapped(int first, String sep, int last) {
        return first + sep + last;
    }

    /** a, the number n, then b and c. */
    private static String concatMixed(String a, int n, String b, String c) {
        return a + n + b + c;
    }

    /** a, the number n, then b. */
    private static String concatStrIntStr(String a, int n, String b) {
        return a + n + b;
    }

    public static void requestRepaint(TextEditor textEditor){
    	textEditor.setNeedRepaint(true);
    }

    /**
     * 默认返回当前所在的页码
     */
    public static String describeCurrentPage(TextEditor editor) {
		
		return describePosition(editor, false, true);
	}

	/**
     * @param suffix 页码
     * @return 带“页”单位的页码文本，参数不变时返回缓存
     */
    private static String pageSuffixFor(AppContext2 purchId, String suffix){
    	if(purchId == null || purchId.getDocumentPanel() == null){
    		return "";
    	}
    	if(cachedKeyA == null){
    		cachedKeyA = "";
    	}
    	if(cachedKeyB == null){
    		cachedKeyB = "";
    	}
    	
    	if(!cachedKeyA.equals(suffix)){
    		cachedKeyA = suffix;
    		cachedKeyB = concat4(" ", cachedKeyA, 
    				" ", "\u9875");
    	}
    	
    	return cachedKeyB;
	}

	private static String sectionSuffixFor(AppContext2 purchId, String suffix){
		if(purchId == null || purchId.getDocumentPanel() == null){
			return "";
		}
		if(cachedKeyC == null){
    		cachedKeyC = "";
    	}
    	if(cachedKeyD == null){
    		cachedKeyD = "";
    	}
    	
    	if(!cachedKeyC.equals(suffix)){
    		cachedKeyC = suffix;
    		cachedKeyD = concat4(" ", cachedKeyC, 
    				" ", "\u8282");
    	}
    	
    	return cachedKeyD;
	}

	/**
	 * 获取《字数: 选中数/总数》文本，未选择时不显示"/"
	 */
    public static String wordCountText(AppContext2 purchId, String countStr, TextEditor editor){
    	if(cachedWordCountArg == null){
    		cachedWordCountArg = "";
    	}
    	if(cachedWordCountText == null){
    		cachedWordCountText = "";
    	}
    	// With no editor, the last built text is returned unchanged.
    	if(editor == null) {
			return cachedWordCountText;
		}
    	String total = "";
    	int outerObjCount;
    	boolean flag = editor.getDocument().getStyleManager().isShowTotal((CellRef)editor.getDocument());
    	total = app.quaverio.WordCounter.getSelectionCount(editor).toString();
    	// The selection count is parsed from its string form, so a non-numeric value throws
    	// NumberFormatException before any cache is touched.
    	outerObjCount = Integer.parseInt(total);
    	long start = editor.getCaret().getStart();
    	long end = editor.getCaret().getEnd();
    	int textRanges = getStyleIndex(start);
    	// If the caller's count and the selection count both match the previous call, the cached
    	// text is returned and nothing is rebuilt.
    	if(SelectionUtil.cachedWordCountArg.equals(countStr) && total.equals(emptyText)) {
    		return cachedWordCountText;
    	}
    	boolean temp = false;
		IShapeMediator mediator = editor.getShapeMediator();
		if(mediator != null){
			ISolidObject[] solid = mediator.getSelectedObjects();
			// temp becomes true only when exactly one object is selected and it is text content
			// not in editing mode.
			if(solid != null && solid.length > 0 && solid.length == 1){
				SolidContentInterface target = solid[0].getDataByPointer();
				if(target instanceof TextContent){
					if(!((TextContent)target).isEditing()){
						temp = true;
					}
				}
			}
		}
    	
    	// emptyText keeps the last selection count, and cachedWordCountArg keeps the last
    	// countStr; the next call compares against both.
    	emptyText = total;
    	SelectionUtil.cachedWordCountArg = countStr;
    	String text = "";
    	// A selection in region 0 shows "selected/total", unless the total text is "0", in which
    	// case only the selection count is shown.
    	if(start != end && textRanges == 0 && outerObjCount != 0 && !temp){
    		if(!SelectionUtil.cachedWordCountArg.equals("0") && (!temp || flag))
    			text = concat4("\u5b57\u6570:", total, "/", SelectionUtil.cachedWordCountArg);
    		else
    			text = concat2("\u5b57\u6570:", total);
    	}else if(((start != end && textRanges != 0) || temp) && outerObjCount != 0){
    		if(flag)
    			text = concat4("\u5b57\u6570:", total, "/", SelectionUtil.cachedWordCountArg);
    		else 
    			text = concat3("\u5b57\u6570:", " ",  total);
    	}else{
    	    // With no selection, or a zero selection count, only the countStr passed in is shown.
    	    text = concat3("\u5b57\u6570:", " ",  SelectionUtil.cachedWordCountArg);
    	}
    	
    	cachedWordCountText = text;
    	
    	return text;
    }

    public static void applyColorToRange(TextEditor textEditor) {
        // The edit is bracketed so the attribute change is made as one edit, and the caret is
        // refreshed afterwards to show the new attributes.
        textEditor.beginEdit();
        DocumentModel model = textEditor.getDocument();
        CellFormat format = model.getStyleManager();
        Color color = textEditor.getFormatState().getColor();

        long startPos = textEditor.getSelectionStart();
        long endPos = textEditor.getSelectionEnd();

        boolean isSame = true;
        long pos = startPos;

        // The walk starts at the leaf holding startPos and stops at the first leaf whose
        // background differs. With an empty selection, only that leaf is examined and the
        // attributes are set over length zero.
        Color currentColor = format.getColor287(model.getLeafElement(pos).getCellRef());
        Color lastColor;
        while (true) {
            lastColor = currentColor;
            pos = model.nextLeafOffset(pos);
            if (pos >= endPos) {
                break;
            }
            Color nextColor = format.getColor287(model.getLeafElement(pos).getCellRef());
            if (currentColor != nextColor) {
                isSame = false;
                break;
            }
            if (currentColor != null && nextColor != null && !currentColor.equals(nextColor)) {
                isSame = false;
                break;
            }
            currentColor = nextColor;
        }

        // The background toggles: if the whole range already has exactly the current format
        // colour, it is cleared to null; in every other case the current colour is applied.
        Color targetColor;
        if (!isSame) {
            targetColor = color;
        } else if (lastColor != null) {
            if (lastColor.equals(color)) {
                targetColor = null;
            } else {
                targetColor = color;
            }
        } else {
            targetColor = color;
        }

        AttributeSet2 attributes = new AttributeSet2();
        format.setColor287(attributes, targetColor);
        model.applyAttributes(startPos, endPos - startPos, attributes);

        textEditor.endEdit();
        textEditor.getCaret().updateCaretBounds();
    }

	public static sheet.edit.ActionList createRangeView(TextEditor editor, long[] range, boolean replace) {
		// The range array is replaced by its expanded form before formatting is pasted over it.
		range = app.contentcontrol.ContentControls.expandRangesForDocument(editor, range, false);
    	return pasteFormat(editor, range, replace, true);
	}

	/**
	 * Paste the format held by the editor event's shared model onto the
	 * selection, or onto the word at the caret when there is no range
	 * selection. Returns the recorded actions unless {@code inCell} is set.
	 */
	public static ActionList pasteFormat(TextEditor editor,
	                                       long[] selection, boolean inCell,
	                                       boolean textCell) {
	    ActionHandler handler = editor.getActionHandler();
		// Both early returns come before startEdit or startRecord, so no edit or undo record is
		// left open.
		if (handler != null && !handler.checkAction(editor, 5))
			return null;

		DocumentModel document = editor.getDocument();

		EditorEvent copyingTool = editor.getEditorEvent();
		DocumentModel copyingDocument = EditorEvent.getSharedModel();

		if (copyingDocument == null)
			return null;

		if (copyingDocument.getRoot() == null)
			return null;

		// In a cell the edit is opened with startEdit and the method returns null after setting
		// the status; otherwise undo record -1 is opened here and closed at the end.
		if (inCell)
		    editor.beginEdit();
		else
		    editor.getUndoManager().startRecord(-1);

	    AppContext2 context = editor.getMainControl();
	    IShapeMediator shapeMediator = context.getShapeMediator();
		ISolidObject canvas = (shapeMediator == null) ? null : shapeMediator
		        .getCurrentCanvas();
		boolean isJalsaLio = (canvas != null && canvas.isJalsaLio() && !context
				.getOptions().isSmartEnabled());

		boolean oldLock = document.isLocked();
		try {
			// The edit lock is lifted only for JalsaLio in mode 1, and the finally block restores
			// the prior state on any exit.
			if (isJalsaLio && context.mode == 1)
				document.setLocked(false);

			AttrTable table1 = CellHelper.getBook(copyingDocument);
			AttrTable table2 = CellHelper.getBook(document);

			AttributeSet2 attrs = copyingTool.getSavedBuffer();
			CellFormat cellFormat = document.getEditor();

			short[] paraAttr = cellFormat.getSecondaryArray(attrs);
			short[] charStyle = cellFormat.getTertiaryArray(attrs);
			int cacheIndex;
			// Cap the -203 entry at 600.
			if (paraAttr != null) {
				// Entries are triples of key and two value shorts, hence the stride of 3; only the
				// first -203 entry is capped.
				for (cacheIndex = 0; cacheIndex < paraAttr.length; cacheIndex += 3) {
					if (paraAttr[cacheIndex] == -203) {
						int nWeight = StyleUtil.decodeValue(
								paraAttr[(cacheIndex + 1)],
								paraAttr[(cacheIndex + 2)]);
						if (nWeight >= 600) {
							StyleUtil.encodeValue(paraAttr,
									(cacheIndex + 1), 600);
						}
						break;
					}
				}
			}
			if (charStyle != null) {
				for (cacheIndex = 0; cacheIndex < charStyle.length; cacheIndex += 3) {
					if (charStyle[cacheIndex] == -203) {
						int nWeight = StyleUtil.decodeValue(
								charStyle[(cacheIndex + 1)],
								charStyle[(cacheIndex + 2)]);
						if (nWeight >= 600) {
							StyleUtil.encodeValue(charStyle,
									(cacheIndex + 1), 600);
						}
						break;
					}
				}
			}

			// With the saved flag set and no selection, only the style buffer is pasted.
			if ((copyingTool.isSavedFlag()) && (selection == null))
				attrs = null;
			// Translate the attributes into this document's table when they come from another one.
			if ((attrs != null) && (table1 != table2)) {
				short[] attrsIn = attrs.getRawAttributes(copyingDocument);
				// Lookup, diff and apply must all use the same key so the attributes land in this
				// document's table.
				attrsIn = table2.applyDiff(268435470, AttrTable.computeDiff(table1,
						table2, 268435470, table1.getObject(attrsIn, 268435470),
						-1));

				attrs = new AttributeSet2(attrsIn);
			}

			CellFormat format = document.getEditor();
			AttributeSet2 styleBuffer = copyingTool.getSavedAltBuffer();
			if ((styleBuffer != null) && (table1 != table2)) {
				short[] attrsIn = styleBuffer.getRawAttributes(copyingDocument);
				attrsIn = table2.applyDiff(268435469, AttrTable.computeDiff(table1,
						table2, 268435469, table1.getObject(attrsIn, 268435469),
						-1));

				styleBuffer = new AttributeSet2(attrsIn);
			}
			// -662 is dropped when no shape objects are selected.
			if ((shapeMediator != null) && (shapeMediator.getSelectedObjects() == null)) {
				if (styleBuffer != null)
					styleBuffer.removeAttribute(-662);
			}
			boolean needFormat = true;
			float oldOne = 0.0F;
			float newOne = 0.0F;

			if ((styleBuffer == null) && (attrs != null))
				oldOne = format.getFontSize(attrs);
			else if ((styleBuffer != null) && (attrs != null)) {
				oldOne = format.getFontSize(attrs, styleBuffer);
			}
			short[] styleAttr = attrs != null ? attrs.getRawAttributes(document) : null;
			boolean hasPrimary = (attrs != null)
					&& (styleBuffer != null)
					&& (format.resolveShortValue(attrs, styleBuffer) > 0);
			// selection[0] holds the range count and range k sits at indexes 2k+2 and 2k+3; one
			// empty range counts as no selection and takes the word-at-caret path below.
			if ((selection != null)
					&& ((selection[0] != 1L) || (selection[2] != selection[3]))) {
				int selectionCount = (int) selection[0];
				for (int k = 0; k < selectionCount; k++) {
					long beg = selection[(2 * (k + 1))];
					long end = selection[(2 * (k + 1) + 1)];
					long rowEnd = document.getRowEnd(beg);
					// The end is clipped to one before the row end so the row terminator is not
					// swept into the run loop, e.g. beg 10, end 30, rowEnd 25 gives e = 24.
					long e = Math.min(end, rowEnd - 1L);
					TextRun oRun1 = document.getLeafElement(beg);
					long runStart = oRun1.getStartOffset(document);
					long runEnd = oRun1.getEndOffset(document);
					int orgindex = format.getStyleIndex(oRun1);
					boolean boderSttEnd = BorderUtil.isWholeRange(
							document, beg, end, runStart, runEnd);
					newOne = copyingTool.measureOffset(e);

					TextRun curRun;
					for (long pos = beg; pos <= e; pos = curRun.getEndOffset(document)) {
						curRun = document.getLeafElement(pos);
						int orgindex53 = orgindex;
						long s = pos;
						long e1 = curRun.getEndOffset(document) > e ? e : curRun.getEndOffset(document);

						List<AttributeSet2> list = new ArrayList<>();
						List<Long> ListPos = new ArrayList<>();
						List<Long> ListLen = new ArrayList<>();
						if (styleAttr != null) {
							long b;
							while (s <= e1) {
								int j = s == e1 ? 1 : 0;
								TextRun oTempRun = document.getLeafElement(s);
								AttributeSet2 attrsRet = ClipSession.mergeAttributes(document, orgindex53,
										oTempRun, document.getLeafElement(s), styleAttr, false);
								if (!StyleUtil.hasKey(styleAttr, 108)) {
									StyleUtil.putAttrOnto(attrsRet,
											108, -2147483148);
								}
								if (((MathCellFormat) format).getMathType(document.getLeafElement(pos).getCellRef()) == 10001) {
									if (copyingDocument.getEditor()
											.getBorderWidth(attrs) == 2) {
										attrsRet.removeAttribute(-487);
									} else if (attrsRet.hasAttribute(16428)
											&& attrsRet.hasAttribute(16661)) {
										attrsRet.removeAttribute(16428);
										attrsRet.removeAttribute(16661);
									}
								}
								if (!hasPrimary) {
									format.setShortValue(attrsRet,
											(short) 0);
								}
								if (format.isHidden(attrsRet)) {
									format.setHidden(attrsRet,
											false);
								}
								b = oTempRun.getSpanLength(document);
								if (format.isFlag277(oTempRun.getCellRef())) {
									format.setPrimaryFontName(
													attrsRet,
													format.getPrimaryFontName(
															oTempRun
																	.getCellRef()));
									if (s == e1) {
										break;
									}
								}
								// Pieces before the last position are trimmed to [s, e1]: the
								// first piece drops the part of its segment before pos, and any
								// piece running past e1 drops its tail.
								if (j == 0) {
									if (s == pos) {
										b -= pos - document.getAreaStart(pos);

										if (s + b > e1)
											b -= document.getAreaEnd(s) - e1;
									} else if (s + b > e1)
										b -= document.getAreaEnd(s) - e1;
								}
								else {
									// At the last position a piece of length 1 is kept only when
									// the range ran to the row end, so the terminator takes the
									// format; otherwise the length 0 ends the loop.
									b = end == rowEnd ? 1 : 0;
								}
								// Stops the scan, since s only advances by b and a zero or
								// negative length would never reach e1.
								if (b <= 0L)
									break;
								list.add(attrsRet);
								ListPos.add(Long.valueOf(s));
								ListLen.add(Long.valueOf(b));
								if (styleBuffer != null && styleBuffer.hasAttribute(16372)) {
									CellRef stRef = oTempRun.getCellRef();
									if (((MathCellFormat) format).getMathType(stRef) == 10001 && ((MathCellFormat) format).hasBreakFlag(stRef)) {
										AttributeSet2 noStyleAttrs = new AttributeSet2();
										((MathCellFormat) format).setBreakFlag(
												noStyleAttrs, false);
										document.applyAttributes(
												s, 1L,
												noStyleAttrs);
									}
								}
								s += b;
							}

						}

						// This mutates the shared style buffer, so these keys are gone for every
						// later run and range, not only this one.
						if ((styleBuffer != null) && (styleBuffer.hasAttribute(32654))) {
							styleBuffer.removeAttribute(32654);
							styleBuffer.removeAttribute(47);
							styleBuffer.removeAttribute(48);
							styleBuffer.removeAttribute(49);
							styleBuffer.removeAttribute(50);
						}

						// The style is reset with {-9, 0, 0} before the index and the buffer style
						// are set over [pos, s).
						if (boderSttEnd && (styleBuffer != null)
								&& format.getLevelE(styleBuffer) != 0) {
							document.applyAttributes(pos, s - pos,
									new AttributeSet2(
											new short[] { -9, 0, 0 }));
							document.setRangeIndex(pos, s - pos,
									format.getStyleIndex(styleBuffer));

							document.applyAttributes(pos, s - pos,
									styleBuffer);
						}

						int count = ListPos.size();
						for (int i = 0; i < count; i++) {
							if (hasPrimary) {
								((TextSpacingAdjuster) document
										.getHandler(21)).fillGap(
										ListPos.get(i),
										ListPos.get(i) + ListLen.get(i),
										list.get(i));
							} else {
								// When a piece ends in a line break, the text before it takes the
								// full attributes and the break itself takes them without -487,
								// -488 and -489; this edits the stored list entry in place.
								String s1 = editor
										.getDocument()
										.getString(ListPos.get(i) + ListLen.get(i) - 1L,
												1L);
								if ((s1 == null)
										|| ((!s1.equals("\n")) && (!s1
												.equals("\r")))) {
									document.applyAttributes(
											ListPos.get(i),
											ListLen.get(i),
											list.get(i));
								} else {
									document.applyAttributes(
											ListPos.get(i),
											ListLen.get(i) - 1L,
											list.get(i));
									AttributeSet2 para = list.get(i);
									para.removeAttribute(-487);
									para.removeAttribute(-488);
									para.removeAttribute(-489);
									document.applyAttributes(ListPos
											.get(i)
											+ ListLen.get(i)
											- 1L, 1L,
											para);
								}
							}
						}
					}
				}

				// newOne holds only the last range's measurement, and the floats are compared
				// exactly.
				if (oldOne == newOne)
					needFormat = false;
				if ((isJalsaLio) && (needFormat)) {
					ISolidObject oDrawOutliners[] = canvas
							.getSelectedObjects();
					if ((oDrawOutliners != null)
							&& (oDrawOutliners.length == 1)) {
						int oldflg = oDrawOutliners[0].getSmartChangeFlag();
						oDrawOutliners[0].setChangeFontSize();
						int currentflg = oDrawOutliners[0].getSmartChangeFlag();
						// The change to the smart flag is recorded only while the document is
						// recording actions.
						if (document.isRecording())
							document.fireCommand(new SmartFlagAction(
									oDrawOutliners[0], oldflg, currentflg));
					}
				}
			} else {
				long offset = (selection == null) ? editor.getCaret().getDot()
						: selection[2];
				copyingTool.measureOffset(offset);

				TextRun oRun1 = document.getLeafElement(offset);
				long runStart = oRun1.getStartOffset(document);
				long runEnd = oRun1.getEndOffset(document);
				// The word path runs only when the caret is strictly inside its run, not on its
				// first or last position, and there are attributes to apply.
				if ((offset != runStart) && (offset != runEnd - 1L) && (attrs != null)) {
					long uStart = findPrevWordBoundary(editor, offset);
					long uEnd = findNextWordBoundary(editor, offset);
					long[] word = getWordBounds(editor.getMainControl(), document, uStart, uEnd, offset);

					// The word must span at least two positions.
					if (word[0] + 1L < word[1]) {
						int orgindex = format.getStyleIndex(oRun1);
						int flag = -1;

						CellCursor oCurChunk = document.createCursor(word[0]);
						CellCursor CurNew = oCurChunk;

						while ((oCurChunk != null)
								&& (oCurChunk.getOffset() < word[1])) {
							TextRun oTempRun = oCurChunk.getRun();

							AttributeSet2 attrsRet = ClipSession.mergeAttributes(document, orgindex,
									oTempRun, oCurChunk.ref, styleAttr, false);

							if (!hasPrimary) {
								format.setShortValue(attrsRet, (short) 0);
							}
							char charText[] = ((TextChunk) oTempRun).getChars();
							long chunkPos = oCurChunk.getOffset();

							// Only the first chunk is offset by where the word starts inside it,
							// e.g. chunk at 100, word 103 to 110, 20 chars gives length min(20,
							// 10) - 3 = 7; later chunks use 0.
							if (flag == -1) {
								flag = (int) (word[0] - chunkPos);
							} else {
								flag = 0;
							}
							document.applyAttributes(word[0],
									Math.min(charText.length,
											(int) (word[1] - chunkPos)) - flag,
									attrsRet);

							oCurChunk = oCurChunk.next();
							if (oCurChunk != null) {
								CurNew = oCurChunk;
							}
						}
						// CurNew tracks the last non-null cursor, so the chain is released from
						// its end even after next() returns null.
						CellCursor.release(CurNew);
					}
				}

				if ((attrs != null) && (isJalsaLio)
						&& (runEnd - runStart == 1L)) {
					document.applyAttributes(runStart, runEnd - runStart, attrs);
				}

				if ((styleBuffer != null) && (format.getLevelE(styleBuffer) != 0)) {
					if (shapeMediator.getSelectedObjects() == null)
						document.applyAttributes(runStart, runEnd - runStart,
								new AttributeSet2(new short[] { -9, 0, 0 }));
					((WpDocument) document).setHoldRefresh(true);
					document.setRangeIndex(runStart, runEnd - runStart,
							format.getStyleIndex(styleBuffer));

					((WpDocument) document).setHoldRefresh(false);

					document.applyAttributes(runStart, runEnd - runStart,
							styleBuffer);
				}
			}
		} finally {
			document.setLocked(oldLock);
		}
		if (textCell)
			editor.finishComposition();

		if (inCell) {
		    editor.setEditName("粘贴格式");
		} else {
			ActionList actionList = editor.getUndoManager()
					.finishRecord(-1);
			return actionList;
		}
		return null;

	}

	/**
	 * Group a format kind: 0 for kinds 0 and 4, 1 for kinds 1 and 7,
	 * 2 for everything else.
	 */
	private static int toFormatKind(int formatKind) {
		// For example, kinds 0 and 4 both give 0, so a change between them is not a kind change.
		switch (formatKind) {
		case 0:
		case 4:
			return 0;
		case 1:
		case 7:
			return 1;
		default:
			return 2;
		}
	}

	/**
	 * Apply a table-format change to a cell's attributes when the format kind
	 * changes within a selection.
	 */
	public static void applyFormatChange(TextEditor editor,
	                                      CellRef cellRef, AttributeSet2 attrs,
	                                      int oldFormat, int newFormat) {
		DocumentModel document = editor.getDocument();
		ShapeNode shape = TableHelper.findTableContaining(document,
				editor.getSelectionStart() - 1L);

		boolean changeOutlineTable = false;

		if ((shape != null) && (newFormat == 3)
				&& (!TableHelper.hasTableAt(document, editor.getSelectionStart()))) {
			if (shape.getFormat().getValue() == 1) {
				changeOutlineTable = true;
			}
		}
		// Returns when the grouped kind is unchanged or the new format is 2 or 3, unless an
		// outline table is being converted.
		if ((!changeOutlineTable)
				&& ((toFormatKind(oldFormat) == toFormatKind(newFormat))
						|| (newFormat == 2) || (newFormat == 3))) {
			return;
		}
		CellFormat cells = document.getEditor();
		short[] short1 = cells.getDashPattern(cellRef);
		short[] short2 = cells.getOutlinePattern(cellRef);
		// Copies keep the arrays read from cellRef unchanged; the setters return arrays, so every
		// result is reassigned.
		short[] newShort1 = new short[short1.length];
		short[] newShort2 = new short[short2.length];
		System.arraycopy(short1, 0, newShort1, 0, short1.length);
		System.arraycopy(short2, 0, newShort2, 0, short2.length);

		int nType = cells.getOrientation(newShort1);
		// Skips the change when the type value already matches the target group.
		if (((oldFormat == 2) || (oldFormat == 3))
				&& ((newFormat == 0) || (newFormat == 4)) && (nType == 1)) {
			return;
		}
		if (((oldFormat == 2) || (oldFormat == 3))
				&& ((newFormat == 1) || (newFormat == 7)) && (nType == 0)) {
			return;
		}
		float fLL = cells.getPageWidth(newShort2);
		float fRL = cells.getPageHeight(newShort2);
		float fLow = cells.getTopMargin(newShort1);
		float fHigh = cells.getBottomMargin(newShort1);
		float fDill = cells.getLeftMargin(newShort1);
		float fCol = cells.getRightMargin(newShort1);
		// Type 0 becomes 1 and any other value becomes 0.
		newShort1 = cells.setValue39(newShort1,
				(nType == 0) ? 1 : 0);
		newShort2 = cells.setPageWidth(newShort2, fRL);
		newShort2 = cells.setPageHeight(newShort2, fLL);
		newShort1 = cells.setTopMargin(newShort1, fLow);
		newShort1 = cells.setPercent46(newShort1, fHigh);
		newShort1 = cells.setLeftMargin(newShort1, fDill);
		newShort1 = cells.setRightMargin(newShort1, fCol);

		cells.setDashPattern(attrs, newShort1);
		cells.setOutlinePattern(attrs, newShort2);
	}

	/**
	 * Apply font scale factor to the selected text.
	 */
	public static void applyFontScale(TextEditor editor, int begin, int end) {
		if (editor.getMainControl() == null)
			return;
		// The border is applied before the scale is measured, and the scale is stored under
		// property 294.
		EditorHelper.getBorderService().applyBorder(editor, begin, end);
		float scale = EditorHelper.getBorderService().getZoom(editor);
		editor.getMainControl().getProperties().setFloat(294, scale);
	}

	/**
	 * Apply a named format to the selected text.
	 */
	public static boolean pasteByName(TextEditor editor, String name,
	                                     CaretState caretState, String textForCaret) {
		int attrIndex = editor.getDocument().getEditor().indexOfName(name);
		return applyStyle(editor, attrIndex, caretState, textForCaret);
	}

    /**
     * Applies a style to the current text selection or to the selected objects.
     *
     * @param editor the editor holding the selection
     * @param styleIndex the index of the style to apply, -1 to reset the style
     * @param removeStyle the caret state handed on when the style goes to selected objects
     * @param command the command handed on when the style goes to selected objects
     * @return false if the style is already set or the range may not be edited, true otherwise
     */
    public static boolean applyStyle(TextEditor editor, int styleIndex, CaretState removeStyle, String command) {
        DocumentModel doc = editor.getDocument();
        boolean cmdSelectObjets = (styleIndex == -1);
        CellFormat cellFormat = doc.getEditor();
        if (styleIndex == -1) {
            styleIndex = Integer.MIN_VALUE;
        }
        int[] currentStyleId = null;
        if (isCellEnabled(doc)) {
            currentStyleId = cellFormat.getIdList((CellRef) doc);
        }
        if (currentStyleId != null) {
            boolean match = false;
            for (int i = 0; i < currentStyleId.length; i++) {
                if (currentStyleId[i] == -1) {
                    continue;
                }
                if (currentStyleId[i] == styleIndex) {
                    match = true;
                    break;
                }
            }
            if (match) {
                return false;
            }
        }
        SdtController formStore = ContentControls.getFormStore(doc);
        boolean editstyle = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());
        if (formStore != null && !editstyle) {
            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            TextRun run = doc.getLeafElement(start);
            TextRun lastRun = doc.getLeafElement(end - 1);
            long tmpStart = run.getStartOffset(doc);
            long tmpEnd = run.getEndOffset(doc);
            if (run != null && lastRun != null) {
                if (run == lastRun) {
                    if (start == end) {
                        if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                            return false;
                        }
                    }
                } else if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                    return false;
                } else {
                    tmpStart = lastRun.getStartOffset(doc);
                    tmpEnd = lastRun.getEndOffset(doc);
                    if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                        return false;
                    }
                }
            }
        }
        if (editor.getMode() == 1) {
            getExportHost(editor).setAutoFlag(false);
        }
        long[] cr = ContentControls.getControlRanges(editor, false);
        ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeEditor();
        ISolidObject[] object = shapeEditor.getSelectedObjectsAndComment(2);

        boolean cmdSelectChart = false;
        if (object != null) {
            shapeEditor.fireChangeEvent(object, -1);
            cmdSelectChart = true;
        }
        boolean isEditor = shapeEditor.getView().isEditing();
        boolean specialObj = object == null ? false : isInTextBox(ShapeLayoutUtil.getPositionOf(doc, object[0]));
        if (specialObj && object[0].getObjectType() == 0) {
            specialObj = false;
            cr = null;
        }
        boolean remove = cmdSelectObjets || cellFormat.getStyleType(styleIndex) == 0
                || cellFormat.getStyleType(styleIndex) == 2;
        boolean grid = object != null && object.length == 1
                && object[0].getObjectType() == 28;
        if (cmdSelectChart && (!isEditor || isEditor && specialObj) || grid) {
            AttributeSet2 attr = new AttributeSet2();
            cellFormat.setStyleIndex(attr, styleIndex);
            if (remove) {
                cellFormat.setBackgroundFill(attr, false);
            }
            if (!grid || specialObj) {
                selectCellAndEdit(editor, object, attr, remove ? 2 : 3, removeStyle, command);
            } else {
                ISolidObject solidObj = object[0];
                TextContent jalsaLioData = (TextContent) solidObj.getDataByPointer();
                long textStart = jalsaLioData.getContentStart();
                long textEnd = jalsaLioData.getContentEnd();
                editor.beginEdit();
                long[] range = editor.getCachedRange();
                if (range != null
                        && (range[2] != textStart || (range[3] != textEnd && range[3] != textEnd - 1))) {
                    long start = range[2];
                    long end = range[3];
                    LineBreakLayout.getInstance().resetStyles(doc, start, end);
                    AttributeSet2 addListNo = new AttributeSet2(new short[]{(short) -9, 0, 0});
                    doc.applyAttributes(start, end - start, addListNo);
                    doc.setStyleRange(start, end - start, styleIndex);
                } else {
                    long[] w = new long[]{textStart, textEnd};
                    doc.setStyleRange(textStart, textEnd - textStart, styleIndex);
                    ClipItem sel = ClipHelper.copy(editor, w);
                    long pos = doc.getLeafElement(ShapeLayoutUtil.getPositionOf(doc, solidObj)).getStartOffset(doc);
                    editor.getShapeEditor().getView().stopEdit(solidObj);
                    ((MarkManager) doc.getHandler(0)).applyRange(textStart, textEnd, doc, true, true);
                    editor.remove(pos, 1);
                    w[0] = pos;
                    w[1] = w[0];
                    Clipboards.ClipSession.pasteItem(editor, sel, w);
                    doc.setStyleRange(pos, textEnd - textStart, Integer.MIN_VALUE);
                    doc.setStyleRange(pos, textEnd - textStart, styleIndex);
                }
                editor.setEditName("应用样式");
            }
            return true;
        }

        editor.beginEdit();
        AppContext2 context = editor.getMainControl();
        ISolidObject canvas = shapeEditor == null ? null : shapeEditor.getCurrentCanvas();
        boolean jalsaLio = canvas != null && canvas.isJalsaLio() && !context.getOptions().isFeatureEnabled();
        boolean lockState = doc.isLocked();
        try {
            if (jalsaLio && context.editMode == 1) {
                doc.setLocked(false);
            }
            if (cr != null) {
                int t = getEditKind(doc);
                if (t == 2 || t == 6) {
                    // every range has to be editable before anything is changed
                    for (int k = 1; k <= (int) cr[0]; ++k) {
                        long start = cr[2 * k];
                        long end = cr[2 * k + 1];
                        TextRun startLastRun = doc.getLeafElement(start);
                        TextRun endLastRun = end == start ? startLastRun : doc.getLeafElement(end - 1);
                        if (startLastRun == endLastRun) {
                            if (!LockedTextHelper.isRangeEditable(doc, start, end)) {
                                return false;
                            }
                        } else {
                            if (!LockedTextHelper.isRangeEditable(doc, startLastRun.getStartOffset(doc), startLastRun.getEndOffset(doc))) {
                                return false;
                            }
                            if (!LockedTextHelper.isRangeEditable(doc, endLastRun.getStartOffset(doc), endLastRun.getEndOffset(doc))) {
                                return false;
                            }
                        }
                    }
                }
                AttributeSet2 endSelRange = null;
                for (int k = 1; k <= (int) cr[0]; ++k) {
                    long start = cr[2 * k];
                    long end = cr[2 * k + 1];
                    if (doc.getCharAt(end) == '\u0007') {
                        end = end + 1;
                    }
                    if (remove) {
                        doc.setStyleRange(start, end - start, styleIndex);
                    } else {
                        TextRun startRun = doc.getLeafElement(start);
                        TextRun endRun = doc.getLeafElement(end - 1);
                        boolean isApart = false;
                        if (end > start && startRun == endRun) {
                            long startO = startRun.getStartOffset(doc), endO = startRun.getEndOffset(doc);
                            long spaceLen = 0;
                            if (endO - end > 1) {
                                for (int i = 0; i < (endO - end - 1) && doc.getCharAt(end + i) == ' '; i++) {
                                    spaceLen += 1;
                                }
                            }
                            // a range covering the whole run, trailing spaces aside, is not apart
                            isApart = (start != startO
                                    || end != endO - 1 - (spaceLen == endO - end - 1 ? spaceLen : 0) && end != endO)
                                    && end <= endO;
                        }
                        if (isApart) {
                            doc.setStyleRange(start, end - start, Integer.MIN_VALUE);
                            doc.setStyleRange(start, end - start, styleIndex);
                        } else {
                            start = startRun.getStartOffset(doc);
                            end = endRun.getEndOffset(doc);
                            if (RangeOps.containsSpecialMark(doc, start, end)) {
                                endSelRange = new AttributeSet2();
                                cellFormat.setSuperscript(endSelRange, false);
                            }
                            clearStyleRange(editor, startRun, start, end, styleIndex);
                            TextRun run;
                            while (start < end) {
                                run = doc.getLeafElement(start);
                                doc.setStyleRange(start, run.getLength(doc), styleIndex);
                                start = run.getEndOffset(doc);
                            }
                        }
                    }
                    if (endSelRange != null) {
                        doc.applyAttributes(start, end - start, endSelRange);
                    }
                    doc.getLayoutCache().markChanged(start, end, 2);
                }

                // a chart in a table takes the style of the paragraph of the first range
                ChartControl editCtrl = ChartUtils.findSelectedChart(context, false, false);
                if (editCtrl != null && editCtrl.getFillMode() >= 0) {
                    TextRun firstRun = doc.getLeafElement(cr[2]);
                    long start = firstRun.getStartOffset(doc);
                    long end = firstRun.getEndOffset(doc);
                    long[] range = new long[]{1L, 0L, start, end};
                    boolean isPermit = isOperationPermitted(editor, t, range);
                    if ((t == 2 || t == 6) && !isPermit) {
                        return false;
                    }
                    if (!remove) {
                        doc.setStyleRange(start, end - start, styleIndex);
                        if (RangeOps.containsSpecialMark(doc, start, end)) {
                            AttributeSet2 attr = new AttributeSet2();
                            cellFormat.setSuperscript(attr, false);
                            doc.applyAttributes(start, end - start, attr);
                        }
                    }
                }
            } else {
                TextRun run = doc.getLeafElement(editor.getSelectionRanges().getPosition());
                long start = run.getStartOffset(doc);
                long end = run.getEndOffset(doc);
                CommentSorter commentSorter = (CommentSorter) doc.getHandler(3);
                if (commentSorter.isInCommentRange(start)) {
                    String str = doc.getString(start, end - start);
                    long index = str.indexOf(7);
                    if (index > 0) {
                        start += index;
                    }
                }
                long[] range = new long[]{1L, 0L, start, end};
                int t = getEditKind(doc);
                boolean isPermit = isOperationPermitted(editor, t, range);
                if (!isPermit && (t == 2 || t == 6)) {
                    return false;
                }
                if (!remove && !cmdSelectObjets) {
                    clearStyleRange(editor, run, start, end, styleIndex);
                    doc.setStyleRange(start, 1, styleIndex);

                    // a hidden paragraph mark is made visible when the range is its whole paragraph
                    CellCursor cur = doc.createCursor(start);
                    CellCursor end_cur = cur;
                    long endIndex = -1;
                    long tmp;
                    while (cur != null && cur.getPosition() < end) {
                        TextRun curRun = cur.getRun();
                        tmp = cur.getPosition();
                        if (((MathCellFormat) cellFormat).getMathType(curRun) == 10001) {
                            endIndex = doc.getParagraphEnd(cellFormat.getParagraphIndex(doc.getLeafElement(tmp).getCaretState()));

                            AttributeSet2 set = new AttributeSet2();
                            short[] array = run.getCaretState().getRawAttributes();
                            boolean hasCode = false;
                            if (array != null) {
                                set = new AttributeSet2(array);
                                hasCode = set.hasAttribute(16372);
                            }
                            if (hasCode && start == tmp && end - 1 == endIndex) {
                                ((MathCellFormat) cellFormat).setBreakFlag(set, true);
                                doc.applyAttributes(tmp, 1, set);
                            }
                        }
                        cur = cur.next();
                        end_cur = cur == null ? end_cur : cur;
                    }
                    CellCursor.release(end_cur);
                } else {
                    doc.setStyleRange(start, end - start, styleIndex);
                }
            }
        } finally {
            doc.setLocked(lockState);
        }
        editor.setEditName("应用样式");
        return true;
    }

    /**
     * Resets the style of the runs between start and end and puts back the run attributes
     * that the new style is not to replace.
     *
     * @param editor the editor holding the document
     * @param run the run whose style is compared with the new one
     * @param start the start offset of the range
     * @param end the end offset of the range
     * @param styleIndex the index of the new style
     */
    public static void clearStyleRange(TextEditor editor, TextRun run, long start, long end, int styleIndex) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFormat = doc.getEditor();
        if (LayoutUtils.findLeafAt2(editor, start, false).getType() == 66) {
            TextFrameUtil.formatTextFrame(editor, false);
        }
        boolean lockState = doc.isLocked();
        try {

            AttributeSet2 attr;
            if (lockState) {
                doc.setLocked(false);
            }
            short[] styleCode = null;
            TextRun cloneRun = null;
            int styleCode0 = cellFormat.getStyleIndex(run);
            long t = 0, endOffset = 0;
            for (t = start; t < end; t = endOffset) {
                cloneRun = doc.getLeafElement(t);
                styleCode = cloneRun.getCaretState().getStyleCode(doc);
                int styleCode1 = cellFormat.getStyleIndex(cloneRun);
                endOffset = doc.getNextOffset(t);
                if (styleCode1 >= 0 && styleCode0 != styleIndex) {
                    if (styleCode0 != styleIndex && styleCode1 >= 0) {
                        continue;
                    }
                }
                boolean isBorder = false, isBold = false;
                int borderColor = cellFormat.getBorderColor(cloneRun),
                        borderStyle = cellFormat.getBorderStyle3(cloneRun);
                short alignment = cellFormat.resolveShortValue(cloneRun, run);
                int lineSpacingRule = cellFormat.getLineSpacingRule(cloneRun);
                short[] paragraphStyle = cellFormat.getParagraphStyle(cloneRun);
                isBorder = (cellFormat.getBorderWidth(cloneRun) == 2);
                Color BKcolor = cellFormat.getRunColor(cloneRun);
                short[] rsArray = cellFormat.getChildRecordOf(cloneRun);
                short[] rsArray1 = cellFormat.getSecondaryArray(cloneRun);
                short[] rsArray2 = cellFormat.getTertiaryArray(cloneRun);
                short[] rsArray3 = cellFormat.getQuaternaryArray(cloneRun);
                String cs = cellFormat.resolveComplexFontName(styleCode);
                float size = cellFormat.getFontScale(cloneRun);
                int data = ShortPairTable.lookup(cellFormat.getData(styleIndex), -306);
                int value = cellFormat.getFontStyleBits(cloneRun);
                if ((value & 1) == 1 && data == 1) {
                    isBold = true;
                }
                doc.setStyleRange(t, endOffset - t, Integer.MIN_VALUE);
                attr = null;
                if (isBorder) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setBorderWidth(attr, 2);
                    cellFormat.setBorderColor(attr, borderColor);
                    cellFormat.setBorderStyle3(attr, borderStyle);
                }
                if (isBold) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setBold(attr, true);
                }
                if (alignment > 0) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setShortValue(attr, alignment);
                }
                if (BKcolor != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setRunColor(attr, BKcolor);
                }
                if (rsArray != null && rsArray1 != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setChildRecord(attr, rsArray);
                    cellFormat.setSecondaryArray(attr, rsArray1);
                    cellFormat.setTertiaryArray(attr, rsArray2);
                }
                if (rsArray3 != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setQuaternaryArray(attr, rsArray3);
                }
                if (lineSpacingRule > 0) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setLineHeight(attr, 1.0F);
                    cellFormat.setParagraphStyle(attr, paragraphStyle);
                }
                if (cs != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setComplexFontName(attr, cs);
                }
                boolean changeFont = cellFormat.isFontChanged(cloneRun);
                if (changeFont) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    styleCode = cellFormat.getData(styleIndex);
                    String fontName = cellFormat.resolveFontName(styleCode);
                    cellFormat.setPrimaryFontName(attr, fontName);
                    fontName = cellFormat.resolveAsianFontName(styleCode);
                    cellFormat.setFallbackFontName(attr, fontName);
                }
                if (size != 1d) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setFontScale(attr, size);
                }
                if (attr != null) {
                    doc.applyAttributes(t, endOffset - t, attr);
                }
            }
        } finally {
            // restore the lock state of the document
            doc.setLocked(lockState);
        }
    }

    private static void countStyleIndex(DocumentModel doc, HashMap hash, TextRun run, boolean weighted) {
        int id = run.getCachedAttr();
        Integer tmp = (Integer) hash.get(id);
        int i = weighted ? run.getText().length() : 1;
        if (tmp == null) {
            hash.put(id, i);
        } else if (weighted) {
            hash.put(id, tmp + i);
        }
    }

    /**
     * For every range, finds the style that covers the most text in the first paragraph
     * and resets the style of the runs up to the end of the range that carry it.
     *
     * @param editor the editor holding the document
     * @param cr the count of ranges at index 0, followed by start and end pairs from index 2
     */
    public static void unifyDominantStyle(TextEditor editor, long[] cr) {
        DocumentModel doc = editor.getDocument();
        ArrayList al = new ArrayList();
        HashMap styleIndex = new HashMap();
        ArrayList offsetList = new ArrayList();
        for (int k = 1; k <= (int) cr[0]; ++k) {
            long start = DocumentViewUtils.snapToMergeStart(editor, cr[2 * k]);
            long end = cr[2 * k + 1];
            TextRun lastRun = doc.getLeafElement(start == end ? start : end - 1);
            long endOffset = lastRun.getEndOffset(doc);
            CellCursor cur1 = doc.createCursor(start);
            long endO = cur1.range.getEndOffset(doc);
            CellCursor eCur1 = cur1;
            TextRun firstRun;
            while (cur1 != null && cur1.getPosition() < endO) {
                firstRun = cur1.getRun();
                long tmp1 = cur1.getPosition();
                if (tmp1 != endO - 1) {// leave out the paragraph mark
                    offsetList.add(Long.valueOf(tmp1));
                    countStyleIndex(doc, styleIndex, firstRun, true);
                    al.add(firstRun);
                }
                cur1 = cur1.next();
                eCur1 = cur1 == null ? eCur1 : cur1;
            }
            int key = -1;
            if (styleIndex != null && styleIndex.size() > 0) {
                Iterator<Integer> keys = (Iterator<Integer>) styleIndex.keySet().iterator();
                int count = -1;
                while (keys.hasNext()) {
                    int key1 = keys.next().intValue();
                    int count1 = ((Integer) styleIndex.get(Integer.valueOf(key1))).intValue();
                    if (key == -1 || count1 > count) {
                        key = key1;
                        count = count1;
                    }
                }
            }
            while (cur1 != null && cur1.getPosition() < endOffset) {
                firstRun = cur1.getRun();
                al.add(firstRun);
                offsetList.add(Long.valueOf(cur1.getPosition()));
                countStyleIndex(doc, styleIndex, firstRun, false);
                cur1 = cur1.next();
                eCur1 = cur1 == null ? eCur1 : cur1;
            }
            if (key >= 0) {
                for (int i = 0; i < al.size(); i++) {
                    firstRun = (TextRun) al.get(i);
                    if (firstRun.getCachedAttr() == key) {
                        long offset = ((Long) offsetList.get(i)).longValue();
                        doc.setStyleRange(offset, doc.getNextOffset(offset) - offset, Integer.MIN_VALUE);
                    }
                }
            }
            CellCursor.release(eCur1);
            offsetList.clear();
            al.clear();
            styleIndex.clear();
        }
    }

    /**
     * Tells whether every run from start on, up to end and not past the end position
     * that belongs to start, has the given style.
     *
     * @param doc the document holding the runs
     * @param start the start offset of the range
     * @param end the end offset of the range
     * @param styleIndex the index of the style to look for
     * @return true if no run in the range has another style
     */
    public static boolean allRunsHaveStyle(DocumentModel doc, long start, long end, int styleIndex) {
        CellFormat cellFormat = doc.getEditor();
        boolean ok = true;
        long limit = DocumentViewUtils.getEndPosition(doc, start);
        for (TextRun run = doc.getLeafElement(start); run != null; run = doc.getLeafElement(start = run.getEndOffset(doc))) {
            if (cellFormat.getStyleIndex(run.getCaretState()) != styleIndex) {
                ok = false;
                break;
            }
            long endO = run.getEndOffset(doc);
            if (endO >= end || endO >= limit) {
                break;
            }
        }
        return ok;
    }

    /**
     * Returns the text contents of the given objects; entries whose content is no
     * {@link TextContent} stay null.
     */
    public static TextContent[] toTextContents(ISolidObject[] objects) {
        if (objects == null) {
            return null;
        }
        TextContent[] contents = new TextContent[objects.length];
        for (int i = 0; i < objects.length; i++) {
            SolidContentInterface dataByPointer = objects[i].getDataByPointer();
            if (dataByPointer instanceof TextContent) {
                contents[i] = (TextContent) dataByPointer;
            }
        }
        return contents;
    }

    /**
     * Tells whether the editor is the active editor of its context or the parent of it.
     */
    public static boolean isCurrentEditor(TextEditor editor) {
        if (isEmbeddedEditing(editor)) {
            return false;
        }
        if (editor.getMainControl() == null) {
            return false;
        }
        TextEditor active = getActiveEditor(editor.getMainControl());
        if (editor.equals(active)) {
            return true;
        }
        if (active != null && editor.equals(getMainEditor(active))) {
            return true;
        }
        return false;
    }

    public static boolean isEmbeddedEditing(TextEditor editor) {
        if (editor.getMainControl() != null && editor.getMainControl().getEditInfo() != null
                && editor.getMainControl().getEditInfo().state != 0 && isEmbedded(editor.getMainControl())
                && isEditMode(editor.getMode())) {
            return true;
        }
        return false;
    }

    public static boolean isEditorStateEnabled(TextEditor editor) {
        EditorState state = (EditorState) editor.getEditorState();
        if (state != null) {
            return state.isEnabled();
        }
        return false;
    }

    /**
     * Returns the nearest enclosing pane of the editor, or else the pane of its context.
     */
    public static EditorPane findEditorPane(TextEditor editor) {
        for (Container parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof EditorPane) {
                return (EditorPane) parent;
            }
        }
        return editor.getMainControl() == null ? null : editor.getMainControl().getEditorPane();
    }

    /**
     * Returns the shape mediator of the nearest enclosing pane, shape view or editor,
     * or else the one of the editor's context.
     */
    public static IShapeMediator findShapeMediator(TextEditor editor) {
        for (Container parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof EditorPane) {
                return (IShapeMediator) ((EditorPane) parent).query(21, null);
            }
            if (parent instanceof ShapeView) {
                return ((ShapeView) parent).getMediator();
            }
            if (parent instanceof TextEditor) {
                return ((TextEditor) parent).getShapeEditor();
            }
        }
        return editor.getMainControl().getShapeMediator();
    }

    public static void selectRange(TextEditor editor, long start, long end, boolean flag) {
        selectRangeFrom(editor, editor.getSelectionRanges().getPosition(), start, end, flag);
    }

    public static void selectRangeFrom(TextEditor editor, long position, long start, long end, boolean flag) {
        selectRangeWith(true, editor, position, start, end, flag);
    }

    public static void selectRangeWith(boolean first, TextEditor editor, long position, long start, long end, boolean flag) {
        selectRangeEx(first, editor, position, start, end, flag, true);
    }

    public static void selectRangeEx(boolean first, TextEditor editor, long position, long start, long end, boolean flag, boolean second) {
        selectCellAndEdit(first, editor, position, start, end, flag, second, true);
    }

    /**
     * Selects from anchorPos to nStartPos and nEndPos, switching between text and
     * object selection where needed.
     */
    public static void selectCellAndEdit(final boolean allowMove, final TextEditor context, long anchorPos, long nStartPos, long nEndPos,
    		boolean dragging, boolean editable, boolean bScrollToVisible) {

    	if(context != null){
    		// Selection is left untouched under alignment 3 when the formula cannot be edited.
    		if (getCellAlignment(context.getDocument()) == 3 && !FormulaNode.isFormulaEditable(context.getDocument())) {
    			return;
    		}
    		DocumentPanel docPanel = (DocumentPanel)getParentDocView(context);
    		boolean bEditable = false;
    		if(docPanel != null){
    			bEditable = docPanel.isStarted();
    		}
    		// Both flags are taken before the anchor may be rewritten below, so the branches use
    		// the original kinds.
    		boolean anchorSpecial = isInTextBox(anchorPos);
    		boolean startSpecial = isInTextBox(nStartPos);
    		// An object under alignment 4 stops the selection when its node is not editable or its
    		// layout type is not 6. No object found lets the selection proceed.
    		if(startSpecial){
    			if(getCellAlignment(context.getDocument()) == 4){
    				ISolidObject obj = BorderUtil.getObjectAt(context, nStartPos);
    				if(obj != null){
    					long pos = ShapeLayoutUtil.getPositionOf(context.getDocument(), obj);
    					boolean isNodeEditable = FormulaNode.isNodeEditable(context, pos);
    					if(!isNodeEditable){
    						return;
    					}

    					if(obj.getLayoutType() != 6)
    						return;
    				}
    			}
    		}
    		resetIndentForMode(context, nStartPos);
    		// On false, nothing below runs and the caret stays where it was.
    		if(!handleSelectionChange(context,anchorPos,nStartPos))	//处理选定区的改变，包括选定文本与选定框之间的改变，失败则返回 false
    				return;
    		if(anchorSpecial || startSpecial){  //选定文本与选定框之间的改变
    			if(anchorSpecial && !startSpecial){		//从目标到文本
    				context.getShapeMediator().deSelectAll();	//将所有已选择的框执行 deselect 操作
    			}else if(!anchorSpecial && startSpecial){ 	//from text to object
    				ISolidObject[] selObjs = context.getShapeMediator().getSelectedObjectsAndComment(0);
    				// A selected chart forces the following caret moves to be non-editing.
    				if(selObjs != null && selObjs.length > 0 && selObjs[0].isChartType()){// a selected chart turns editing off
    					editable = false;
    				}
    				if(selObjs != null && selObjs.length > 0){
    					context.getShapeMediator().deSelectAll();
    				}
    				ISolidObject selObj = BorderUtil.getObjectAt(context, nStartPos);
    				if(selObj != null && selObj.getObjectType() != 16){
    					if(allowMove){
	    					// A child of a type-21 group takes the group's position, so the caret
	    					// lands on the group rather than the member. The anchor then moves to
	    					// that position so the later caret call starts from the object. A
	    					// result of -1 keeps the old anchor.
	    					long pos = -1;
	    					ISolidObject group = (ISolidObject)selObj.getParentObject();
	    					if(group != null && group.getObjectType() == 21){
	    						pos = context.getDocument().getPosition(group.getPositionID());
	    					}else{
	    						pos = context.getDocument().getPosition(selObj.getPositionID());
	    					}
	    					if(pos != -1){
	    						setCursorPosition(context, anchorPos, pos, dragging, editable, bScrollToVisible);
	    						anchorPos = pos;
	    					}
    					}
    				}
    			}else{	// anchor and start are both objects
	   				ISolidObject selObj = BorderUtil.getObjectAt(context, nStartPos);
	   				long anchorRunIndex = TextEditUtil.typeBitsOf(anchorPos);
	   				if(TextEditUtil.typeBitsOf(nStartPos) != anchorRunIndex){	// not on the same embedded object: select again
	   					context.getShapeMediator().deSelectAll();
	   					if(selObj != null && selObj.getObjectType() != 16){
	   						if(allowMove){
	   	   						selObj.setSelected(context.getShapeMediator().getView(), true);
	   	   						context.getShapeMediator().getView().beginEdit(selObj, bEditable);
	   	   					}
	   					}
	   				}else{	//为同一个嵌入对象上，但选中的字符不一样，先deselect，再重新选择
	   					if(selObj != null){
		   					ISolidObject aObj_0 = BorderUtil.getObjectAt(context, anchorPos);
		   					// Same object but a different column: deselect, then reselect and
		   					// begin editing again.
		   					if(aObj_0 != null && aObj_0.getColumnNumber() != selObj.getColumnNumber()){	//deSelect the selection and reselect the current selection.
		   						context.getShapeMediator().deSelectAll();
		   						if(allowMove){
		   							selObj.setSelected(context.getShapeMediator().getView(), true);
		   	   						context.getShapeMediator().getView().beginEdit(selObj, bEditable);
		   	   					}
		   					}
	   					}
	   				}
	   			}
    		}

    		// Focus is restored only when scrolling was requested.
    		if(bScrollToVisible
    				&& docPanel != null
    				&& docPanel.isStarted()
    				&& isGroupG(context.getMode())
    				&& !context.hasFocus()){	// the panel is active but the view has lost the focus
    			EditorHelper.getNavigationService().activateView(context);
	    	}

    		setCursorPosition(context, anchorPos, nStartPos, dragging, editable, bScrollToVisible);
    		if(bScrollToVisible && context instanceof DocumentPane){ //设置跟随选定范围
    			if(((DocumentPane)context).isImeActive()){
    				DocumentGuard hander = ((DocumentPane)context).getImeHandler();
    				ArrayList list = hander.getRangeList();
    				if(list.size() > 0){
    					// The first guarded index is turned into a position. Pending IME input is
    					// flushed when the new start is not in the same table as that position, or
    					// when that position lies in no table at all. Style 5 skips the check.
    					long start = context.getDocument().getLayoutCache().getPosition((Integer) list.get(0));//首先判断是否需要提交一下
    					if(getStyleIndex(nStartPos) != 5){
	    					ShapeNode node1 = TableHelper.getTableAt(start, context.getDocument());
	    					ShapeNode node2 = TableHelper.getTableAt(nStartPos, context.getDocument());
		    				if(node1 == null || node1 != node2){ // not inside the same table
		    					((DocumentPane)context).getImeHandler().reset();
		    				}
    					}
    				}
    				// The guard range always follows the new selection, whether or not input was
    				// flushed.
    				hander.setRange(nStartPos, nEndPos);
    			}
    		}
    		// The caret is unlocked only for the extend or move and then locked again. Only an
    		// editable extend marks the view dirty.
    		if(nEndPos != nStartPos){
				app.view.text.caret.CaretState state = context.getCaret();
				state.setLocked(false);
				if(editable){
					state.extendCaret(nEndPos, dragging);
					context.getDocumentContext().getView().getSettings().setDirtyFlag(true);
				}else{
					state.moveCaret(nEndPos, dragging);
				}
    			state.setLocked(true);
				unregisterView(context);
    		}else{
    			// A collapsed selection removes links when the document flag is set.
    			if(DocumentViewUtils.hasDocumentFlag(context)){
    				LinkRemover.removeLinks(context);
    			}
    		}
    	}else{
    		// A null editor is a programming error and is thrown as Error instead of being
    		// ignored.
    		throw new Error("传入当前正在编辑的EWord错误，不能是null");
    	}
    }

    private static void resetIndentForMode(TextEditor context, long startPos)
    {
    	if(context.getEditorType() == 0)
    		return ;

    	long mask = TextEditUtil.getTypeBits(startPos);

    	// Mode 25 resets the indent only for the two single-bit masks, bits 60 and 61. Other modes
    	// reset it for any non-zero mask, and edit mode 0 never does.
    	if(context.getMode() == 25){
    		if(mask == 1152921504606846976L || mask == 2305843009213693952L){
    			EditorHelper.resetIndentIfNeeded(context);
    		}
    	}
    	else{
    		if(mask != 0)
    			EditorHelper.resetIndentIfNeeded(context);
    	}
    }

    public static void selectAt(TextEditor context, long startPos, boolean ensureVisible) {
        applyToSheetRange(context, startPos, startPos, ensureVisible);
    }

    public static void navigateSelection(TextEditor context, long paragPos, long charPos, boolean ensureVisible) {
    	app.view.text.caret.CaretState state = context.getCaret();
    	// Taken before the range is applied, so the span is measured against the viewport as it
    	// was on entry.
    	Rectangle r = context.getVisibleRect();
    	if(state.isActive()){
	    	Anchor aItem = LayoutUtils.getFirstAt(context, paragPos);
	        if (PageLayout3.getInstance().findItemAtPosition(aItem, paragPos, true) == null)
	        	state.setActive(false);
    	}

    	// Mode 25 clears the frame flag and keeps the caret state. Other modes set it, deactivate
    	// the caret, and pass true as the last option.
    	if(context.getMode() == 25){
    		((CaretPainter)state).setFrameFlag(false);
            applyToRangeOptions(true, context, state.getAnchorOffset(), paragPos, charPos, ensureVisible, false);
    	}else{
    		((CaretPainter)state).setFrameFlag(true);
    		state.setActive(false);
            applyToRangeOptions(true, context, state.getAnchorOffset(), paragPos, charPos, ensureVisible, true);
    	}
        if (context.getMode() == 25) {
            Anchor activeItem = LayoutUtils.getFirstAt(context, paragPos);
            if (activeItem != null) {
                float zoom = context.getZoomFactor();
                Bounds bounds = LayoutUtils.accumulateAnchorOffset(activeItem, DrawObjectFactory.defaultInstance());
                float offset = LayoutUtils.measureSpan(context, r.width, r.height, zoom, (byte) 1);
                // Scrolls so the item's top sits half the measured span below the view's top edge,
                // with both coordinates scaled by zoom. For example, y 400, span 200 and zoom 1.5
                // scroll to (400 - 100) * 1.5 = 450.
                context.scrollTo((int) (bounds.getX() * zoom), (int) ((bounds.getY() - offset / 2.0f) * zoom));
            }
        }

    }

    private static void setCursorPosition(TextEditor context, long anchorPos, long charPos, boolean allowMove, boolean dragging, boolean editable) {
    	boolean scrollToCaret = false;
    	boolean bEditable = false;
    	DocumentPanel docPanel = (DocumentPanel) getParentDocView(context);
    	if(docPanel != null){
    		bEditable = docPanel.isStarted();
    	}
        if(editable && docPanel != null && docPanel.isStarted() && !context.hasFocus()){
        	context.requestFocusLater();
        }
        int type = getStyleIndex(charPos);
        if(!EditorHelper.isInTextBox(charPos)){
			ISolidObject[] deSelObjs = context.getShapeMediator().getSelectedObjectsAndComment(0);
			if(deSelObjs != null && deSelObjs.length > 0)
				context.getShapeMediator().deSelectAll();
        }else{
			DocumentModel doc = context.getDocument();
			ISolidObject selObj = BorderUtil.getObjectAt(doc, charPos);
			if(selObj != null){
				long pos = -1;
				ISolidObject group = (ISolidObject)selObj.getParentObject();
				if(group != null && group.getObjectType() == 21){
					pos = doc.getPosition(group.getPositionID());
				}else{
					pos = doc.getPosition(selObj.getPositionID());
				}
				// A bullet at the object's position on page style 0 or 1 first deselects the
				// object and moves the caret to the paragraph start. Either way, the style comes
				// from the object's position.
				if(pos >= 0){
					boolean current = DocumentViewUtils.isBulletAt(doc, pos);
					int pageType = doc.getStyleKind();
					if(doc != null && current
			    			&& (pageType == 0 || pageType == 1)){
						selObj.setSelected(context.getShapeMediator().getView(), false);
			    		charPos = pos;	//charPos 需要设定为需要选择的对象框从属段首位置
			    	}

					type = getStyleIndex(pos);
				}

				// The editing flag is raised only around select and beginEdit, then lowered again.
				setEditingFlag(true);
				selObj.setSelected(context.getShapeMediator().getView(), true);
				context.getShapeMediator().getView().beginEdit(selObj, bEditable);
				setEditingFlag(false);

			}
		}
        // Scrolling to the caret is wanted when the editor lacks focus or the position has style 1
        // or 2.
        if(editable && docPanel != null &&  docPanel.isStarted())
        	scrollToCaret = !context.hasFocus()	//焦点未获取
        			|| type == 1
        			|| type == 2;

		// In edit mode 1 the caret is pushed past every run the cell format marks as superscript.
		// If that walk reaches the end of the run range, the caret falls back to one before the
		// end of the anchor's run, clamped at 0. For example, an anchor run ending at 10 gives 9,
		// and one ending at 0 gives 0.
		if(context.getEditorType() == 1){
			DocumentModel doc = context.getDocument();
				CellFormat section = doc.getEditor();

			// move the position past the runs that the cell format marks
			TextRun run = doc.getLeafElement(charPos);
			long end = doc.getRunEnd(charPos);
			long pos = 0;
			if(run != null){
				pos = charPos;
				while(section.isSuperscript(run.getKindCode())){
					pos = run.getEndOffset(doc);
					if(pos >= end){
						long prev = doc.getLeafElement(anchorPos).getEndOffset(doc) - 1;
						charPos = (prev < 0) ? 0 : prev;
						break;
					}
					run = doc.getLeafElement(pos);
				}
				if(pos < end)
					charPos = pos;
			}
		}

    	app.view.text.caret.CaretState state = context.getCaret();
    	// A drag only moves the anchor, and scrolls only if asked. A plain click sets the caret
    	// position.
    	if(dragging){
			state.setMark(charPos);
    		if(scrollToCaret){
    			Rectangle caretRect = context.getRectAt(charPos, state.getCaretStyle());
				state.setCaretPos(charPos, state.getCaretStyle());
				state.scrollTo(caretRect.x, caretRect.y);
    		}
    	}
    	else
			state.setPosition(charPos);

    	// All views are refreshed before the caret and this view, and suppression is lifted last.
    	DocumentViewUtils.refreshAllViews(context);
    	context.refreshCaret();
    	context.refresh();
    	context.setSuppressed(false);
    }

    protected static boolean handleSelectionChange(TextEditor context, long oldView, long nStartPos){
        // Two object markers on the same run index need no change of mode.
        if(EditorHelper.isInTextBox(oldView) && EditorHelper.isInTextBox(nStartPos) && TextEditUtil.typeBitsOf(oldView) == TextEditUtil.typeBitsOf(nStartPos)){
            return true;
        }
    	DocumentModel doc = context.getDocument();
        long oldStart = DocumentViewUtils.getStartPosition(doc, oldView);		//查询段首位置
        long startStart = DocumentViewUtils.getStartPosition(doc, nStartPos);	//查询段首位置
        int oldStyle = getStyleIndex(oldView);								//查询模式
        // For an object marker, style and paragraph start are taken from the object's own
        // position, not from the marker.
        if(EditorHelper.isInTextBox(oldView)){
        	ISolidObject selObj = BorderUtil.getObjectAt(doc, oldView);
        	if(selObj != null){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, selObj);
        		oldStyle = getStyleIndex(pos);
	        	oldStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }
        long startStyle = getStyleIndex(nStartPos);
        IShapeMediator mediator = context.getShapeMediator();
        if(mediator != null && !EditorHelper.isInTextBox(oldView)){
        	ISolidObject[] objs = mediator.getSelectedObjects();
        	// A selected chart, while the old position is text, supplies the new side's style and
        	// paragraph start.
        	if(objs != null && objs.length > 0 && objs[0].getDataByPointer() instanceof ChartObject){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, objs[0]);
        		startStyle = getStyleIndex(pos);
	        	startStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }
        if(EditorHelper.isInTextBox(nStartPos)){
			ISolidObject selObj = BorderUtil.findObjectAtModel(doc, nStartPos, false, 3);
        	if(selObj != null){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, selObj);
        		startStyle = getStyleIndex(pos);
	        	startStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }

        // Entering style 1 or 2 in another paragraph scrolls to the old anchor point, offset by
        // one pixel.
        if((startStyle == 1
				|| startStyle == 2)
				&& oldStart != startStart){
			Rectangle r = new Rectangle();
			app.view.text.caret.CaretState state = context.getCaret();
			Rectangle bounds = LayoutUtils.getScaledBounds(state.getPointerLocation().x, state.getPointerLocation().y, r, context, context.getZoomFactor());
			if(bounds != null){
				context.getCaret().scrollTo(bounds.x+1, bounds.y+1);
			}
		}
		if((oldStyle != 1 && oldStyle != 2 && !context.isFieldEditing())
				|| startStyle == 1
				|| startStyle == 2){
			// Entering style 1 or 2 from any other style is refused on page types 47 and 48 unless
			// DocumentActions is enabled. The second argument is true only for style 1.
			if(oldStyle != 1 && oldStyle != 2 && (startStyle == 1 || startStyle == 2)){	//从文本到注释或字段
				int pageType = context.getLayoutState().getCurrent().getIndex();
				if((pageType != 47 && pageType != 48) || DocumentActions.isEnabled()){
					context.beginTransaction();
					if (!context.moveCaretOnly(true, (startStyle == 1))){
					    return false;
					}
					context.endTransaction();
					return true;
				}
				return false;
			}
			return true;
		}
		//从注释或者字段框选择到文本区
		context.beginTransaction();
		// Leaving style 1 or 2 while field editing is on clears field editing inside its own
		// transaction.
		context.setFieldEditing(false);
		context.endTransaction();
        return true;
    }

    public static void setActiveCell(TextEditor context, long pos, boolean caretStyle) {
    	context.getCaret().setCaretPos(pos, caretStyle);
    }

    public static void setActiveCellNoFocus(TextEditor context, long pos) {
    	context.getCaret().setCaretPos(pos, false);
    }

	/**
	 * get the only child of this context component. If there are other
	 * component they will be ignored.
	 **/
	public static TextEditor findChildEditor(TextEditor context) {
		// Returns the first TextEditor child, or null when there is none.
		Component[] children = context.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof TextEditor)
				return (TextEditor) children[i];
		}
		return null;
	}

	public static long getHighWord(long v) {
		// Keeps the upper 32 bits, so 0x0000000500000007 gives 0x0000000500000000.
		return v & 0xffffffff00000000L;
	}

	public static int getFixedValue(TextEditor context, long highValue) {
		return 0x8;
	}

    public static  boolean isInSelectedRange(TextEditor context, long po)
    {
        long[] posArr;
        posArr = context.getSelections();
        if (posArr == null) return false;
        // getRanges holds the pair count in slot 0 and pair i at slots 2i and 2i+1. Both ends
        // count as inside, so for {2, x, 3, 5, 9, 12} the positions 5 and 12 match but 6 does not.
        for (int i = 1; i <= (int)(posArr[0]) ; i++ )
        {
            if (((po >= posArr[2*i]) && (po <= posArr[2*i+1]))) return true;
        }
        return false;
    }

	public static int getViewRowCount(TextEditor context) {
		return context.getRowView().getSize();
	}

	public static int[] getViewRowHeights(TextEditor context) {
		return context.getRowView().getOffsets();
	}

    public static void fillSelectionRanges(TextEditor context, CellRef attrSet)
	{
	    long pos;
	    DocumentModel doc = context.getDocument();
	    pos = context.getSelectionStart();
	    if ( pos != context.getSelectionEnd() )
	    {
	        long[] posArr = context.getSelections();
	        long posS, posE;
	        for ( int i = ( (int)posArr[0] ); i > 0; i--)
	        {
	            posS = posArr[i*2];              // 获得选定区的头部位置
	            posE = posArr[i*2+1];        // 获得选定区的尾部位置


	            if ( posS == posE ) return;    // 选定区为空


                // applyAttributes takes a start and a length, not an end, so a pair 3..8 is
                // applied as start 3, length 5. Pairs are walked from last to first, and an empty
                // pair stops the loop, so earlier pairs are left untouched.
                posE -= posS;
                doc.applyAttributes(posS, posE, attrSet);
	        }
	    }

	    else  // 当前 被选定范围为空
	    {

            TextRun tRun = doc.getLeafElement(pos);
            // With a collapsed selection, only a run exactly one character long, ending at pos +
            // 1, is treated as an object and filled over length 1. Other runs get nothing.
            if(tRun.getEndOffset(doc) == (pos + 1L))	// 对象
			{
				fillObjectRange(context, pos, 1L, attrSet);
			}
	    }
	}

	public void onRefresh(boolean allowRefresh) {
	}

	public static void addCellRange(TextEditor context, long start, long end){
		// The document must be a WpDocument, or the cast throws.
		WpDocument doc = (WpDocument)context.getDocument();
		ChangeEvent2 evt = new ChangeEvent2(doc, start, end, 8, 0);
		context.getEventHub().getDispatcher().post(evt);
	}

	/**在选定区改变时调整选定区 - (left,right) 选定头位置小于尾位置
	 * @param context TextEditor
	 * @param range long[]
	 * @return long[] 修改后的选定区
	 */
	public static long[] adjustSelectionRange(TextEditor context, long[] range, boolean bSel) {
		DocumentModel doc = context.getDocument();
		// Group E modes pull the end back before the paragraph end, so an end of 20 in a paragraph
		// ending at 20 becomes 19.
		if(isGroupE(context.getMode())){
			long end = range[1];
			long pos = DocumentViewUtils.getEndPosition(doc, end);
			if(end >= pos)
				range[1] = pos - 1;	//调整到段尾前一个字符
		}
		// Each step may return a new array, and later steps see the earlier result, so changing
		// the order changes the final range.
		if(doc.hasHandler(23)){
			BookmarkManager manager = (BookmarkManager)doc.getHandler(23);
			range = manager.adjustSelection(context, range);
		}

		if(doc.hasHandler(1)){
			CommentManager manager = (CommentManager)doc.getHandler(1);
			range = manager.adjustSelection(range);
		}
		if(!DocumentViewUtils.isFeatureEnabled(((WpDocument)doc).getEditorSettings())
				&& context.getDocumentContext().getView().getSettings().getKind() == 2){
			range = SelectionGuard.guardRanges(doc, range);
		}
		if(!isGroupC(context.getMode())){
			LinkController con = (LinkController)doc.getHandler(4);
			if(con.isSpanning(range[0], range[1])){
				range = con.adjustRange(context,range);
				// A range widened by a link also marks the undo state dirty.
				context.getUndoState().setDirty(true);
			}
		}
		long pos = TextEditUtil.getRunWidth(doc, range[0]) + doc.getWidthAt(range[0]);
		if(pos != range[1]){
			CellFormat section = doc.getEditor();
			int type = doc.getLeafElement(range[1]).getKindCode();	//获得字符类型
			if(section.getSpanObject(type) != null)
				range = ((RunLayoutBuilder)doc.getHandler(7)).adjustRange(range);
		}
		if(bSel){
    		FieldManager fMagr = (FieldManager)doc.getHandler(5);
            range = fMagr.adjustSelection(context, range);
		}
		int flag = doc.getLayoutFlag();
		if(isGroupF(flag)){
			range = TextFormatUtils.adjustRangeBounds(context, range);
		}
		TextEditKit.normalizeRange(context, range);
		range = BorderResolver.normalizeSelection(context, range);
		range = FormulaNode.normalizeRanges(context, range);
		range = trimSelectionTrailingNewline(context, range);

		app.view.text.caret.CaretState caret = context.getCaret();
		// The caret is deactivated before the final clamp, which reads caret.isActive().
		if(context.getShapeMediator().getSelectedObjects() != null && caret.isActive()){
			caret.setActive(false);
		}

		// ZoomView clamps by rows; other views clamp by page layout.
		if(context instanceof ZoomView){
			return RowLayout.getInstance().adjustRange(context, range);
		}else{
			return PageLayout3.getInstance().clampRange(context, range, caret.isActive());
		}

	}

    public static TextEditor createView(AppContext2 appContext, DocumentModel doc){
    	// New views start in mode 0 and are registered with navigation.
    	TextEditor newView = new DocumentPane(doc, 0, appContext);
    	newView.setMode(0);
    	EditorHelper.getNavigationService().register(newView, doc, newView.getEventHub().getDispatcher());
    	return newView;
    }

	/**
	 * Creates an editor for the given data and registers its input listener.
	 * @param worldData DoorData
	 * @param pageLayout int
	 * @return TextEditor
	 */
	public static TextEditor createEditor(DoorData worldData, int pageLayout) {
		return createEditorInstance(worldData, pageLayout, true);
	}

	public static TextEditor createDefaultEditor(DoorData worldData){
		AppContext2 appContext = worldData.getBinder().getContext();
		TextDocument model = new TextDocument(worldData, 7);
		TextEditor textEditView = new TextEditor(model, 7, appContext);
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs
		("g.a4.b.a.z", textEditView, 7);
		textEditView.setInputListener(listener);
		return textEditView;
	}

	/**
	 *
	 * @param worldData DoorData
	 * @param pageLayout int
	 * @param registListener boolean
	 * @return TextEditor
	 */

	public static TextEditor createEditorInstance(DoorData worldData, int pageLayout, boolean registListener) {
		AppContext2 appContext;
		// Sheet data takes its context from the sheet view; other data takes it from the data
		// itself.
		if(worldData.duplicate() instanceof SheetModel2){
			appContext = ((SheetModel2)worldData.duplicate()).getSheetView().getAppContext();
		}else{
			appContext = worldData.getBinder().getContext();
		}
		DocumentModel m_Model = null;
        // Only single-slot data shares a cached document; other data always gets a fresh model.
        if(worldData.getSlotCount() == 1){
        	m_Model = EditorHelper.getNavigationService().getDocument(worldData);
        }

		if(m_Model == null){
			m_Model = new WpDocument(worldData, pageLayout);
			if(worldData.getSlotCount() == 1)
				EditorHelper.getNavigationService().register(m_Model, worldData);
		}

        TextEditor textEditView = new DocumentPane(m_Model, pageLayout, appContext);
		// Layouts 10 and 14 get a reflectively created listener and the shape mediator plugin.
		// Only layout 10 registers with navigation, links both models to each other, and adds
		// handlers in slots 16 and 18.
		if(pageLayout == 10 || pageLayout == 14){
			if(registListener){
				EditorListener editListener = (EditorListener)ReflectUtil.newInstanceWithArgs
				("g.z.j.m", textEditView, pageLayout);
				textEditView.setInputListener(editListener);
			}

			if(pageLayout == 10){
				EditorHelper.getNavigationService().register(textEditView, m_Model, textEditView.getEventHub().getDispatcher());
				DocumentModel linkedModel = ShapeUtil.getDocumentOf(m_Model).getLinkedDocument();
				if(linkedModel != null){
					linkedModel.link(m_Model);
					m_Model.link(linkedModel);
				}
				EventHandler sDocHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
				("g.z.j.x", m_Model, 2);
				EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
				("g.z.j.x", m_Model, 3);
				m_Model.addHandler(sDocHandler, (byte)16);
				m_Model.addHandler(docHandler, (byte)18);
			}
			// shape mediator plugin
			m_Model.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, m_Model));
		}else{
			if(registListener){
				// ListNumbering is reset for layout 12 only when a listener is being registered.
				if(pageLayout == 12){
					ListNumbering.resetState(m_Model);
				}
				if(pageLayout == 11){
					EditorListener editListener = (EditorListener)ReflectUtil.newInstanceWithArgs
					("g.z.j.m", textEditView, pageLayout);
					textEditView.setInputListener(editListener);
				}else
					textEditView.setInputListener(new AnimationListCell(textEditView, pageLayout));
			}

		}

        return textEditView;
	}

	public static TextEditor createSpecialEditor(AppContext2 appContext, DoorData worldData){
		// Mode 11 editors get handler argument 1 in slot 16 plus the shape mediator plugin.
		DocumentModel doc = new WpDocument(worldData, 11);
		EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
		("g.z.j.x", doc, 1);
		doc.addHandler(docHandler, (byte)16);
		TextEditor newView = new DocumentPane(doc, 11, appContext);
		// shape mediator plugin
		doc.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, doc));
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs("g.z.j.m", newView, 11);
		newView.setInputListener(listener);
		return newView;
	}

	public static TextEditor createEditorForModel(AppContext2 appContext, DoorData worldData, DocumentModel m_Model){
		EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
		("g.z.j.x", m_Model, 1);
		// Handler argument 1 goes in slot 16 of the given model before the view is built.
		m_Model.addHandler(docHandler, (byte)16);

		TextEditor newView = new DocumentPane(m_Model, 11, appContext);
		// shape mediator plugin
		m_Model.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, m_Model));
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs(
				"g.z.j.m", newView, 11);
		newView.setInputListener(listener);

		return newView;
	}

	/**
	 * Creates a new view on the document of the given view.
	 * @param sourceView TextEditor
	 * @return TextEditor
	 */
	public static TextEditor cloneEditor(TextEditor sourceView) {
		// The clone shares the source document, clears its flags, takes its mode from the source
		// layout kind and has auto refresh turned off.
		TextEditor newView = new DocumentPane(sourceView.getDocument(),sourceView.getMode(), sourceView.getContext());
		newView.setFlags(0);
		newView.setMode(sourceView.getLayoutState().getKind());
		newView.getLayoutState().reset();
		newView.setAutoRefresh(false);
		EditorHelper.getNavigationService().register(newView, newView.getDocument(), newView.getEventHub().getDispatcher());
		return newView;
	}

	/**
	 * 是否是只读模式
	 * @param context TextEditor
	 * @return boolean
	 */
	public static boolean isReadOnlyMode(TextEditor context) {
		return context.getEditorType() == 2;
	}

	/**
	 * 用于处理键盘事件
	 * @param context TextEditor
	 * @param stroke KeyStroke
	 * @param e KeyEvent
	 * @param modifier int
	 * @param pressed boolean
	 * @return boolean
	 */
	public static boolean handleKeyEvent(TextEditor context, KeyStroke stroke, KeyEvent e, int modifier, boolean pressed) {
		DocumentPanel pFillPanel = (DocumentPanel) getParentDocView(context);
		// False lets the caller handle the key when there is no panel or the panel refuses input.
		if(pFillPanel == null){
			return false;
		}
		if(!pFillPanel.acceptsInput())
			return false;
		pFillPanel.handleKey(e, context);
		return true;
	}

	/**
	 * 响应RowHead鼠标事件
	 * @param context TextEditor
	 * @param e MouseEvent
	 * @return boolean
	 */
	public static boolean handleMouseEvent(TextEditor context, MouseEvent e) {
		DocumentPanel pFillPanel = (DocumentPanel) getParentDocView(context);
		if(pFillPanel == null){
			return false;
		}
		if(!pFillPanel.acceptsInput())
			return false;
		// The middle button is consumed with no panel action and no cursor change.
		if (SwingUtilities.isMiddleMouseButton(e))
   			return true;
		switch(e.getID()){
			case MouseEvent.MOUSE_RELEASED:
				if (!EBeanUtilities.isPopupTrigger(e))
					pFillPanel.onMousePressed();
				break;
			case MouseEvent.MOUSE_EXITED:
				Point p = SwingUtilities.convertPoint(context, e.getPoint(), pFillPanel);
				// Leaving sideways returns before the cursor is updated.
				if(p.x<0 || p.x >pFillPanel.getWidth())
					return true;
				else{
					if(p.y < 0)
						p.y = 0;
					else
						p.y = pFillPanel.getHeight();
				}
				break;
		}
		// Panel mode 1 shows the column split cursor; any other mode shows the row split cursor.
		if(pFillPanel.getMode() == 1)
			context.setCursor(CursorManager.getColumnSplitCursor());
		else
			context.setCursor(CursorManager.getRowSplitCursor());
		return true;
	}

    /**
     * Signal a text box drag. This method sets the drag status of offset X and
     * offset Y, and sets the cursor to row split cursor.
     */
    public static boolean dragTextBox(TextEditor editor, MouseEvent me) {
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(editor);
        if (panel == null) {
            return false;
        }

        // 加载过程没有结束时拖拽无效
        if (!panel.isReady()) {
            return false;
        }
        Point pt = me.getPoint();
        editor.getViewState().getMouseHandler().handlePress(pt);
        pt = SwingUtilities.convertPoint(editor, pt, panel.getEditorView());
        panel.getEditorView().setOffsetX(pt.x);
        panel.getEditorView().setOffsetY(pt.y);
        panel.getEditorView().setCaretLocation(pt.x, pt.y);
        editor.setCursor(CursorManager.getRowSplitCursor());
        return true;
    }

    /**
     * Returns the depth type of the paragraph at the first selected object,
     * or at the caret when nothing is selected.
     */
    public static int getSelectedParaType(TextEditor ed) {
        if (ed != null) {
            DocumentModel doc = ed.getDocument();
            ISolidObject[] sels = ed.getShapeMediator().getSelectedObjects(0);
            long pos = 0;

            if (sels != null && sels.length > 0) {
                pos = ShapeLayoutUtil.getPositionOf(doc, sels[0]);
            } else {
                pos = ed.getCaret().getDot();
            }

            TextRun run = doc.getLeafElement(pos);
            CellFormat cellFmt = doc.getEditor();
            if (run != null) {
                int type = cellFmt.getWritingMode(run.getCellRef());
                return type;
            }
        }
        return 0;
    }

    /**
     * Records the current text selection range as bookmarks for the clip item,
     * or releases them when there is no text range to record.
     *
     * @param ed the editor
     * @param pasted whether content was actually pasted
     * @param clipData the clip item data
     */
    public static void updateSelectionRange(TextEditor ed, boolean pasted, ClipItem clipData) {
        CrossRefController ifcCross = (CrossRefController) ed.getDocument().getHandler(16);
        long[] sel = clipData == null || pasted ? null : ed.getSelectionRanges();
        ObjectNode assist = null;
        if (clipData != null && clipData.getAssistant() instanceof ObjectNode) {
            assist = (ObjectNode) clipData.getAssistant();
        }

        boolean need = sel != null && sel.length > 0 && sel[0] == 1L
                && sel[2] != sel[3];
        // 如果拷贝的是自选图形
        if (need && clipData.isCopyAutoShape()) {
            need = false;
        }
        if (!need) {
            ifcCross.releaseBookmarks();
            if (assist != null) {
                assist.setBookmarkRange(null);
            }
            return;
        }

        long start = sel[2], end = sel[3];
        ifcCross.setBookmarks(start, end);

        if (assist != null) {
            assist.setBookmarkRange(new int[] { ifcCross.getBookmarkStart(),
                    ifcCross.getBookmarkEnd() });
        }
        ifcCross.toggleSavedBookmarks(ifcCross.canSplitRange(start, end));

    }

    /**
     * 判断编辑器当前的模式是否属于文本对象编辑类模式。
     *
     * @param editor 当前编辑器
     * @return true 表示文本对象编辑类模式
     */
    public static boolean isTextObjectType(TextEditor editor) {
        int type = editor.getEditorType();
        if (type == 13
                || type == 12
                || type == 14
                || type == 19
                || type == 7
                || type == 9
                || type == 10
                || type == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the object of type 7 hit at the given point.
     *
     * @param editor the document text editor
     * @param pt the point to hit-test
     * @return the hit object if it is of type 7, or null
     */
    public static ISolidObject findObjectAt(TextEditor editor, Point pt) {
        IShapeMediator mediator = editor.getShapeMediator();
        ShapeView view = mediator.getView();

        ShapeCursor cursor = ShapeCursor.create(null, -1, null);
        ISolidObject obj = HitTester.hitTest(mediator, 1.0, 1.0,
                view.getViewLocation(), false, false, false, cursor, pt).getObject();

        if (obj != null && obj.getObjectType() == 7) {
            return obj;
        }
        return null;
    }

    /**
     * Determines whether every character in the array is accepted by
     * LayoutUtils.isWhitespace.
     *
     * @param buf the array of characters to check
     * @return false for a null array or when any character is not accepted;
     * otherwise, true.
     */
    public static boolean isAllValidChars(char[] buf) {
        if (buf == null) {
            return false;
        }
        for (char ch : buf) {
            if (!LayoutUtils.isWhitespace(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filters selected objects for text editing.
     *
     * @param sels the selected objects array
     * @return the filtered objects array
     */
    public static ISolidObject[] filterSelectedObjects(ISolidObject[] sels) {
        sels = ShapeObjectUtils.getSelectedChildren(sels);
        if (sels != null && sels.length == 1 && sels[0].getObjectType() == 22) {
            sels = ShapeObjectUtils.flattenGroupArray(sels);
        } else if (sels != null && sels.length > 1) {
            sels = ShapeObjectUtils.flattenGroupArray(sels);
        }
        return sels;
    }

    /**
     * Returns the document position of the first selected object.
     *
     * @param doc the document model
     * @param sels the selected objects array
     * @return the position in the document
     */
    public static long getObjectPosition(DocumentModel doc, ISolidObject[] sels) {
        ISolidObject obj = sels[0];
        long pos = ShapeLayoutUtil.getPositionOf(doc, obj);
        return pos;
    }

    /**
     * Returns whether the given code is one of the special codes 3 or 4.
     *
     * @param code the code to check
     * @return true if the code is a special code
     */
    public static boolean isSpecialCharCode(long code) {
        if (code == 3 || code == 4) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the selected objects represent an editable text selection.
     *
     * @param sels the selected objects array
     * @return true if the selection is editable text
     */
    public static boolean isEditableTextSelection(ISolidObject[] sels) {
        if (sels == null) {
            return false;
        }

        SolidContentInterface data = sels[0].getDataByPointer();

        if (sels.length == 1 && data instanceof TextContent
                && !((TextContent) data).isEditing()) {
            return true;
        } else if (sels.length > 1) {
            return true;
        }

        return false;
    }

    /**
     * Checks the editor's selection through {@link ShapeLayoutUtil#isSelectedInView}.
     *
     * @param editor the document text editor
     */
    public static boolean isSelectionLocked(TextEditor editor) {
        return ShapeLayoutUtil.isSelectedInView(editor);
    }

    /**
     * Checks the editor's document through {@link ShapeLayoutUtil#hasSelectedObject}.
     *
     * @param editor the document text editor
     */
    public static boolean isDocumentProtected(final TextEditor editor) {
        return ShapeLayoutUtil.hasSelectedObject(editor.getDocument());
    }

    /**
     * Returns the first selected object, or null when the shape view is being
     * edited or nothing is selected.
     *
     * @param ed the document text editor
     * @return the first selected object
     */
    public static ISolidObject getFirstSelectedObject(TextEditor ed) {
        DocumentPane editor = (DocumentPane) ed;
        ShapeEditor mediator = editor.getShapeMediator();
        if (mediator == null) {
            return null;
        }
        if (mediator.getView().isEditing()) {
            return null;
        }
        ISolidObject[] sels = mediator.getSelectedObjectsAndComment(0);
        if (sels == null) {
            return null;
        }
        if (sels.length == 0) {
            return null;
        }
        ISolidObject obj = sels[0];
        return obj;
    }

    /**
     * Applies the left and right scales to the whole paragraph at the given
     * offset.
     *
     * @param dot the offset inside the paragraph
     * @param leftScale the scale applied to the left end
     * @param rightScale the scale applied to the right end
     */
    public static void applyIndent(TextEditor editor, long dot, int leftScale,
            int rightScale) {
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(dot);
        long len = run.getEndOffset(doc) - run.getStartOffset(doc);
        CellFormat cellFmt = doc.getEditor();
        AttributeSet2 attrs = new AttributeSet2();
        EditorHelper.applyScale(cellFmt, attrs, leftScale, rightScale);
        doc.applyAttributes(run.getStartOffset(doc), len, attrs);

        editor.endUpdate();
    }

    /**
     * Returns text box width and height in point.
     *
     * @param editor the document text editor
     * @param docPos referencing location for multiple text box control
     * @param fromSides composing position from up-down or left-right
     * @return array of float values. The first value is width in point and the
     * second value is height in point.
     */
    public static float[] getTextBoxSize(TextEditor editor, long docPos, boolean fromSides) {
        float[] sizes = { Float.MAX_VALUE, Float.MAX_VALUE };
        if (docPos < 0) {
            return sizes;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat cellFmt = doc.getEditor();
        boolean changed = false;
        int kind = cellFmt.getKind();
        if (kind == 13) {
            changed = true;
            cellFmt.setKind(0);
        }
        long editFlags = TextEditUtil.getTypeBits(docPos);
        TextRun run = DocumentViewUtils.findShapeAt(editor, docPos, true);
        if (run == null) {
            run = doc.getLeafElement(docPos);
            if (run == null) {
                return sizes;
            }
        }
        int type = cellFmt.getRunDepth(editFlags == 5764607523034234880L ? doc.getLeafElement(docPos) : run);
        boolean isVertical = type == 0 || type == 4;

        boolean isTextbox = false;
        if (editFlags == 1152921504606846976L
                || editFlags == 2305843009213693952L) {
            isTextbox = true;
        }

        short[] pattern = cellFmt.getOutlinePattern(run);
        short[] dashPattern = cellFmt.getDashPattern(run);
        float width = cellFmt.getPageWidth(pattern);
        float height = cellFmt.getPageHeight(pattern);

        float leftMar = cellFmt.getLeftMargin(dashPattern);
        float rightMar = cellFmt.getRightMargin(dashPattern);
        float topMar = cellFmt.getTopMargin(dashPattern);
        float btmMar = cellFmt.getBottomMargin(dashPattern);

        int colNum = cellFmt.getLineCount(run);
        if (!isTextbox && colNum > 1) {
            int index = LayoutUtils.computeIndexInGroup(editor, docPos, fromSides);
            sizes[0] = DlgUtility.pixelToPoint(cellFmt.getTabStops2(run)[index]);
            sizes[1] = DlgUtility.pixelToPoint(height - topMar - btmMar);
        } else {
            sizes[0] = DlgUtility.pixelToPoint(width - leftMar - rightMar);
            sizes[1] = DlgUtility.pixelToPoint(height - topMar - btmMar);
        }
        if (changed) {
            cellFmt.setKind(kind);
        }
        return sizes;
    }

    /**
     * Returns the text block at the caret; inside a text box or auto shape the
     * block is looked up from the caret's point location.
     */
    public static TextRun getSelectedTextBlock(TextEditor ed) {
        long caretPos = ed.getCaret().getDot();
        long type = TextEditUtil.getTypeBits(caretPos);
        if (type == 1152921504606846976L
                || type == 2305843009213693952L) {
            CaretPainter caret = (CaretPainter) ed
                    .getCaret();
            Anchor node = LayoutUtils.findNodeAtPoint(ed,
                    (int) caret.getPoint().getX(), (int) caret
                            .getPoint().getY());
            if (node != null) {
                return node.getAnchorInfo();
            }
        }
        DocumentModel doc = ed.getDocument();
        return doc.getLeafElement(caretPos);
    }

    /**
     * Increase/Decrease the left indent of the selected objects, or of the text
     * selection inside a single text object being edited.
     *
     * @param isIncrease true if increase indent, false if decrease indent
     */
    public static void adjustIndent(final TextEditor editor, boolean isIncrease) {
        if (editor.getMainControl() == null) {
            return;
        }
        editor.finishPending();
        editor.beginUpdate();
        long pos = 0;
        DocumentModel doc = editor.getDocument();
        IShapeMediator shape = editor.getMainControl().getMediator();
        if (shape == null) {
            return;
        }
        // 如果图形处于编辑状态，对图形编辑区域进行缩进处理
        ISolidObject[] objs = editor.getShapeMediator()
                .getSelectedObjectsAndComment(2);
        if (objs != null) {
            long[] range = new long[4];
            TextContent[] contents = new TextContent[objs.length];
            for (int i = 0; i < objs.length; i++) {
                SolidContentInterface data = objs[i].getDataByPointer();
                if (objs.length == 1 && data instanceof TextContent
                        && objs[i].getLayoutType() != 6) {
                    contents[i] = (TextContent) data;
                    long start = contents[i].getContentStart();
                    long end = contents[i].getContentEnd();
                    if (start == -1 || end == -1) {
                        return;
                    }
                    // 缩进操作
                    range[0] = 1;
                    range[1] = 0;
                    range[2] = start;
                    range[3] = end;
                    if (isIncrease) {
                        editor.getActionHandler().adjustRangeIndent(editor,
                                range, false, false);
                    } else {
                        editor.getActionHandler().adjustRangeOutdent(editor,
                                range, false, false);
                    }

                    contents[i].commitLayout();
                    // 更新视图
                    shape.getView().recalcTextBox(
                            contents[i].getSolidObject(), 1);
                } else {
                    pos = ShapeLayoutUtil.getPositionOf(doc, objs[i]);
                    range[0] = 1;
                    range[1] = 0;
                    range[2] = pos;
                    range[3] = pos;
                    if (isIncrease) {
                        editor.getActionHandler()
                                .adjustRangeIndent(editor, range, false, false);
                    } else {
                        editor.getActionHandler().adjustRangeOutdent(editor,
                                range, false, false);
                    }

                }
            }
        }
        editor.endUpdate();
        editor.refresh();
        if (isIncrease) {
            // Increase document indent
            editor.setEditName("增加缩进量");
            if (isInputAllowed(editor))
                ActionLogger.logIncreaseIndent(editor);
        } else {
            // Decrease document indent
            editor.setEditName("减少缩进量");
            if (isInputAllowed(editor))
                ActionLogger.logDecreaseIndent(editor);
        }
    }

    /**
     * 根据应用程序上下文和视图控制器获取文档模型。
     *
     * @param context 应用程序上下文
     * @param ctrl 文档视图控制器
     * @return 对应的 DocumentModel
     */
    public static DocumentModel getDocumentFromView(AppContext2 context, ShapeController ctrl) {
        if (context.viewMode != 1) {
            ISolidObject[] sels = ctrl.getSelectedObjectsAndComment(0);
            return app.shape.draw.SelectionUtil.findDocument(sels).getDocument();
        }
        return EditorHelper.getActiveEditor(context).getDocument();
    }

    /**
     * Returns the start and end of the word containing the position, limited to
     * the current line, or the position itself twice when no word is found.
     *
     * @param editor the document text editor
     * @param position document caret's position
     */
    public static long[] getParagraphBounds(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();

        TextRun beforeRun = doc.getRunBefore(position);
        TextRun afterRun = doc.getLeafElement(position);
        if (beforeRun != null || afterRun != null) {
            return new long[] { position, position };
        }
        // 找不到格子时，直接用光标定位的位置来表示选择区，这样只是光标停留，而不会产生选择区
        TextRun number = doc.getContainingRun(position);
        if (number == null) {
            return new long[] { position, position };
        }

        // 光标所在的行段
        long lineStart = doc.getLineStart(position);
        long lineEnd = doc.getLineEnd(position);
        long cellStart = number.getStartOffset(doc);
        long cellEnd = Math.min(number.getEndOffset(doc), lineEnd);
        DecodedText text = doc.getText(cellStart, cellEnd - cellStart);
        if (text == null || text.length() <= 0) {
            return new long[] { position, position };
        }

        GlyphCache gc = FontUtils.getGlyphCache();
        gc.begin();
        long wordStart = cellStart;
        long wordEnd = cellStart;
        try {
            int tag = (int) (position - cellStart);
            gc.setSource(text, 0);
            wordStart = cellStart + gc.offsetBefore(tag);
            gc.setSource(text, tag);
            wordEnd = cellStart + gc.offsetAfter(tag);
        } catch (Exception e2) {
            // 断点计算失败时以格子起点为准
        } finally {
            gc.end();
        }

        wordStart = Math.max(lineStart, wordStart);
        wordEnd = Math.max(lineStart, wordEnd);
        // 处理段尾处的自动选择问题
        if (wordStart + 1 == position) {
            char c = doc.getCharAt(wordStart);
            if (c == '\n' || c == '\u000F'
                    || c == '\u000E' || c == '\r'
                    || c == '\u000B' || c == '\u000C') {
                wordStart = position;
            }
        }
        wordStart = wordStart - 1 < 0 ? 0 : wordStart;
        if (wordEnd + 1 == position) {
            char c = doc.getCharAt(wordEnd);
            if (c == '\n' || c == '\u000F'
                    || c == '\u000E' || c == '\r'
                    || c == '\u000B' || c == '\u000C') {
                wordEnd = position;
            }
        }
        wordEnd = wordEnd - 1 < 0 ? 0 : wordEnd;

        return new long[] { wordStart, wordEnd };
    }

    /**
     * Returns 0 or 1 according to the kind of runs found in the word at the
     * position, or -1 when none is found.
     *
     * @param editor the document text editor
     * @param position the position to hit test
     * @param pt the point
     * @return return type
     */
    public static int getTextHitType(TextEditor editor, long position, Point pt) {
        DocumentModel doc = editor.getDocument();
        if (TextEditUtil.getTypeBits(position) != 0) {
            return -1;
        }
        if (!hitTestCell(editor, position, pt)) {
            return -1;
        }
        long[] ranges = getParagraphBounds(editor, position);
        long start = ranges[0];
        long end = ranges[1];
        if (start < 0 || end < 0 || start > end) {
            return -1;
        }
        if (doc.getCharAt(position) == '\r') {
            return -1;
        }
        TextRun textBox = doc.getRunBefore(position);
        if (doc.getLeafElement(position) == null) {
            TextRun[] arr = TextEditUtil.getRunsBetween(doc, start,
                    end - start);
            if ((arr != null) && (arr.length > 0)) {
                return 0;
            }
        } else {
            TextRun[] arr = TextEditUtil.getRunsBetween(doc, start, end - start
                    + 1);
            if (arr != null && arr.length > 0) {
                return 0;
            }
        }
        if (textBox == null) {
            TextRun[] arr = TextEditUtil.getRunsInRange(doc, start,
                    end - start);
            if ((arr != null) && (arr.length > 0)) {
                return 1;
            }
        } else {
            TextRun[] arr = TextEditUtil.getRunsInRange(doc, start, end - start
                    + 1);
            if (arr != null && arr.length > 0) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 判断当前选择区是否只有一个字符，且该字符处为浮动对象。
     */
    public static boolean isSingleSelectionInRange(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFmt = doc.getEditor();
        long[] range = editor.getCurrentSelection();
        if (range[0] == 1L && (range[3] - range[2] == 1)) {
            TextRun run = doc.getRunForOffset(range[2]);
            if (cellFmt.hasTextIndex(run)) {
                if (ShapeLayoutUtil.isFloatingAt(doc, cellFmt.getObjectIndex(run.getCellRef()))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isSingleCharInRange(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFmt = doc.getEditor();
        if (end - start == 1) {
            TextRun run = doc.getRunForOffset(start);
            if (cellFmt.hasTextIndex(run)) {
                if (ShapeLayoutUtil.isFloatingAt(doc, cellFmt.getObjectIndex(run.getCellRef()))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // 比例变化时重新调整正在编辑的对象的视图
    public static void resizeEditingObject(TextEditor editor, ISolidObject obj, double scale) {
        if (obj == null) {
            return;
        }
        if (obj.getDataByPointer() instanceof TextContent) {
            TextContent tc = (TextContent) obj.getDataByPointer();
            if (tc == null || !tc.isEditing()) {
                return;
            }
            java.awt.Rectangle b = new java.awt.Rectangle();
            b = LayoutUtils.getFloatBounds(obj.getX(), obj.getY(), b, editor);
            double zoom = editor.getZoomFactor();
            tc.rescaleView((int) (b.getX() + obj.getX() * zoom), (int) (b.getY() + obj.getY() * zoom), scale, zoom);
        } else if (obj.getDataByPointer() instanceof ChartObject) {
            ChartObject chart = (ChartObject) obj.getDataByPointer();
            if (chart == null || !chart.isEditing()) {
                return;
            }
            java.awt.Rectangle b = new java.awt.Rectangle();
            b = LayoutUtils.getFloatBounds(obj.getX(), obj.getY(), b, editor);
            float zoom = editor.getZoomFactor();
            float x = (float) ((b.getX() + obj.getX()) * zoom);
            float y = (float) ((b.getY() + obj.getY()) * zoom);
            if (editor.getMainControl().viewMode == 1 && editor != null) {
                DocumentModel doc = editor.getDocument();
                long pos = ShapeLayoutUtil.getPositionOf(doc, obj);
                if (getStyleIndex(pos) == 5) {
                    ShapeView view = ((ShapeEditor) editor.getShapeMediator()).getView();
                    Point2D orgLoc = view.getViewLocation();
                    double wScaleFactor = view.getViewScale();
                    double hScaleFactor = view.getWHScale();
                    double w = wScaleFactor / hScaleFactor;
                    ShapeUtils.transformBounds(obj, wScaleFactor, w, orgLoc);

                    ISolidObject textBox = BorderUtil.getObjectAt(doc, pos);
                    if (textBox != null) {
                        Bounds clipRect = DrawObjectFactory.defaultInstance();
                        clipRect = ((TextContent) textBox.getDataByPointer()).getTextLayout().getBoundsIn(clipRect);
                        Point2D org = new Point2D.Float();
                        org.setLocation(clipRect.getX() * wScaleFactor, clipRect.getY() * wScaleFactor);
                        Rectangle2D bounds = ShapeUtils.transformBounds(obj, wScaleFactor, w, org);
                        x = (float) bounds.getX();
                        y = (float) bounds.getY();
                    }
                }
            }
            chart.resetSize(x, y, obj.getWidth() * zoom, obj.getHeight() * zoom, zoom);
        }
    }

    /**
     * 判断对象是否可操作。
     */
    public static boolean isHitOnTextContent(TextEditor editor, long pos, Point pt) {
        if (pos < 0) {
            return false;
        }
        if (editor.getMainControl() != null && editor.getMainControl().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getMainControl())) {
                return false;
            }
        }

        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getRunForOffset(pos);
        CellRef cellRef = run.getCellRef();
        // 判断边框形式，这样二者都可采用大部分统一的代码
        BorderState imageStyle = doc.getEditor().getImageStyle(cellRef);
        if (!hitTestWithBounds(editor, pos, pt, imageStyle != null)) {
            return false;
        }
        if (imageStyle != null) {
            return true;
        }
        if (imageStyle != null) {
            return true;
        }
        return false;

    }

    /**
     * 判断编辑区域是否可编辑。
     *
     * @param pos 文档位置偏移
     * @param pt 鼠标点击坐标
     * @return true 可编辑
     */
    public static boolean isHitEditable(TextEditor editor, long pos, Point pt) {
        if (pos < 0) {
            return false;
        }
        if (editor.getMainControl() != null && editor.getMainControl().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getMainControl())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocument();
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);
        if (run == null) {
            return false;
        }
        if (!hitTestCell(editor, pos, pt)) {
            return false;
        }
        int idx = ContentControls.findControlIndex(doc, pos);
        if (idx >= 0) {
            return true;
        }
        return false;

    }

    public static boolean isHitSelectable(TextEditor editor, long pos, Point pt) {
        if (editor == null || pos < 0) {
            return false;
        }
        if (editor.getMainControl().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getMainControl())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        DocumentModel doc = editor.getDocument();
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);
        if (run == null) {
            return false;
        }
        if (!hitTestAt(editor, pos, pt)) {
            return false;
        }
        if (LockedTextHelper.isLockedAt(doc, pos)) {
            return false;
        }

        return true;
    }

    /**
     * 判断点击位置是否落在可编辑区域。
     */
    public static boolean isHitEditableArea(TextEditor editor, long pos, Point pt) {
        if (editor == null || pos < 0) {
            return false;
        }
        if (editor.getMainControl().getViewSettings().mode == -1) {
            if (!isAutoSpacing(editor.getMainControl())) {
                return false;
            }
        }
        pos = adjustPositionForClick(editor, pos, pt);
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);

        if (run == null) {
            return false;
        }
        if (!hitTestAt(editor, pos, pt)) {
            return false;
        }

        return isLockedForEdit(editor, pos);
    }

    /**
     * 判断从 pos 开始、长度为 len 的范围是否可删除。
     */
    public static boolean canDeleteRange(TextEditor editor, long pos, long len) {
        long[] range = PageSetupPanel.getJalsaLioRange(editor, pos, pos);
        if (range != null) {
            pos = range[0];
            len = 1;
        }
        return canEditRange(editor.getDocument(), pos, pos + len);
    }

    /**
     * 判断范围是否可编辑。
     *
     * @param doc 文档模型
     * @param from 起始位置
     * @param to 结束位置
     */
    public static boolean canEditRange(DocumentModel doc, long from, long to) {
        return LockedTextHelper.isRangeEditable(doc, from,to);
    }

    public static boolean isRangeLockedByAnnotation(TextEditor editor, long position, long len) {
        DocumentModel doc = editor.getDocument();
        if (isInMarkerRange(doc, len)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(doc, len);
            if (comment != null) {
                position = len = editor.getDocument().toTextOffset(comment.getWpCommentEnd());
            }
        }
        long[] range = PageSetupPanel.getJalsaLioRange(editor, position, position);
        if (range != null) {
            position = range[0];
            len = range[1];
        }
        MarkManager markMgr = (MarkManager) doc.getHandler(0);
        ShapeElement[] elements = markMgr.getMarksOfType(7);

        if (elements != null && elements.length > 0) {
            for (int i = 0; i < elements.length; i++) {
                if (markMgr.overlapsStrict(position, len, elements[i])) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public static boolean canModifySelection(TextEditor editor, int type) {
        if (editor != null && editor.getEditorType() == 19) {
            ModuleBridge bridge = editor.getMainControl().getModuleBridge();
            if (bridge != null) {
                Object target = bridge.query(0, null);
                if (target != null && target instanceof TextEditor) {
                    editor = (TextEditor) target;
                }
            }
        }
        long[] range = editor.getSelectionRanges();
        if (range == null) {
            ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
            // With one selected object or none, range stays null, and the check falls back to the
            // caret offset.
            if (selectedObjects != null && selectedObjects.length > 1) {
                ArrayList<Long> list = new ArrayList<>();
                for (int i = 0; i < selectedObjects.length; i++) {
                    long objectPos = editor.getDocument().getPosition(selectedObjects[i].getPositionID());
                    // Several selected objects can share one anchor offset. Each offset is kept
                    // once, so the count in range[0] matches the pairs written.
                    if (!list.contains(objectPos)) {
                        list.add(Long.valueOf(objectPos));
                    }
                }
                int size = list.size();
                if (size > 0) {
                    // range layout: count at index 0, then start/end pairs from index 2
                    range = new long[2 * size + 2];
                    range[0] = size;
                    for (int i = 0; i < size; i++) {
                        long objectPos = list.get(i);
                        // Each object becomes an empty range whose start and end are both its
                        // position. For example, two objects at 40 and 95 give {2, 0, 40, 40, 95,
                        // 95}; index 1 is never written.
                        range[2 * i + 3] = objectPos;
                        range[2 * i + 2] = objectPos;
                    }
                }
            }
        }
        return isOperationPermitted(editor, type, range);
    }

    public static boolean isOperationPermitted(TextEditor editor, int type, long[] range) {
        DocumentModel model;
        long pos1;
        // Only types 7, 6 and 2 are checked. Every other type is permitted without looking at the
        // document.
        if (type != 7 && type != 6 && type != 2) return true;
        model = editor.getDocument();
        // Without ranges, the caret offset drives the marker checks below. With ranges, the start
        // of the first range does.
        pos1 = range != null ? range[2] : editor.getCaret().getDot();
        IShapeMediator shapeMediator = editor.getShapeMediator();
        ISolidObject[] selObjs = shapeMediator == null ? null : shapeMediator.getSelectedObjects();
        // A single selected chart inside the marker range allows type 2, before any lock is looked
        // at.
        if (selObjs != null && selObjs.length == 1 && selObjs[0].isChartType() && type == 2
                && EditorHelper.isInMarkerRange(model, getObjectPosition(model, selObjs))) {
            return true;
        }
        if (EditorHelper.isInMarkerRange(model, pos1)) {
            if (type == 2) return true;
        }
        long docLen = model.getAreaEnd(pos1);
        if (range != null) {
            for (int i = 1; i <= range[0]; i++) {
                long startPos = range[2 * i], endPos = range[2 * i + 1];
                long[] jalsaLioRange = PageSetupPanel.getJalsaLioRange(editor, range[2], range[3]);
                if (jalsaLioRange != null) {
                    startPos = jalsaLioRange[0];
                    endPos = jalsaLioRange[1];
                }
                // An end equal to the document end is pulled back by one before the lock check, so
                // the final document position is never tested as part of a range.
                if (endPos == docLen) {
                    endPos -= 1L;
                }
                // Type 7 tests the lock helper, while types 6 and 2 go through canEditRange. The
                // first failing range rejects the whole operation.
                if (type == 7) {
                    if (LockedTextHelper.touchesLockMark(model, startPos, endPos)) return false;
                } else if (!canEditRange(model, startPos, endPos)) {
                    return false;
                }
            }
            return true;
        }
        long[] jalsaLioRange = PageSetupPanel.getJalsaLioRange(editor, pos1, pos1);
        if (jalsaLioRange != null) {
            // Inside a JalsaLio range, the single-position check moves to the range start.
            pos1 = jalsaLioRange[0];
        }

        if (type == 7) {
            if (LockedTextHelper.isLockedAt(model, pos1)) return false;
        } else if (!isLockedForEdit(editor, pos1)) {
            return false;
        }
        return true;
    }

    public static boolean isPositionProtected(TextEditor editor, long pos) {
        if (editor != null && pos >= 0L)
            return LockedTextHelper.isLockedAt(editor.getDocument(), pos);
        return false;
    }

    public static boolean isRangeProtected(TextEditor editor, long pos1, long pos2) {
        return LockedTextHelper.touchesLockMark(editor.getDocument(), pos1, pos2);
    }

    public static boolean isLockedForEdit(TextEditor editor, long pos) {
        return isLockedAtPositionFlagged(editor, pos, false);
    }

    public static boolean isLockedAtPosition(DocumentModel model, long pos) {
        return hasLockAt(model, pos, false);
    }

    public static boolean isLockedAtPositionFlagged(TextEditor editor, long pos, boolean strict) {
        if (editor == null)
            return false;
        return hasLockAt(editor.getDocument(), pos, strict);
    }

    public static boolean hasLockAt(DocumentModel model, long pos, boolean strict) {
        MarkManager markManager;
        ShapeElement mark;
        long pos1;
        // Inside the marker range, a position that falls on a comment is checked at the comment's
        // end offset instead.
        if (EditorHelper.isInMarkerRange(model, pos1 = pos)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(model, pos1);
            if (comment != null) {
                pos1 = model.getPosition(comment.getWpCommentEnd());
            }
        }

        markManager = (MarkManager) model.getHandler(0);
        mark = markManager.findTypedMarkAt(pos1, 7);
        if (mark != null) {
            boolean isLocked;
            // Strict mode also needs a kind-7 mark at the next position, so the last position of a
            // mark is not locked. The lock flag is then read from that next mark.
            if (strict) {
                mark = markManager.findTypedMarkAt(pos1 + 1L, 7);
                if (mark == null)
                    return false;
            }
            isLocked = LockedTextHelper.isMarkLocked(model, mark);
            return isLocked;
        }

        return false;
    }

    public static boolean isSpanProtected(TextEditor editor, long startPos, long endPos) {
        if (hasObjectAt(editor, startPos)
                && hasObjectAt(editor, startPos + endPos)) {
            return true;
        }

        return false;
    }

    public static boolean hasObjectAt(TextEditor editor, long pos) {
        if (editor != null)
            return hasContentAt(editor, pos, false);
        return false;
    }

    public static boolean hasContentAt(TextEditor editor, long pos, boolean strict) {
        MarkManager markManager;
        ShapeElement mark;
        app.contentcontrol.ShapeElement cc;
        DocumentModel model = editor.getDocument();
        long pos1 = pos;
        if (EditorHelper.isInMarkerRange(model, pos1)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(model, pos1);
            if (comment != null) {
                pos1 = model.getPosition(comment.getWpCommentEnd());
            }
        }

        markManager = (MarkManager) model.getHandler(0);
        mark = markManager.findTypedMarkAt(pos1, 13);
        cc = ((SdtController) model.getHandler(25)).getControlAt(pos1, true);
        if (mark != null) {
            // Strict applies only to kind-13 marks. A content control or a field at the position
            // counts without it.
            if (strict && markManager.findTypedMarkAt(pos1 + 1L, 13) == null) {
                return false;
            }

            return true;
        } else if (cc != null) {
            return true;
        } else if (((FieldHandler) model.getHandler(24)).findFieldAt(model, pos1) != null) {
            return true;
        }
        return false;
    }

    public static boolean matchesSpanBounds(DocumentModel model, long startPos, long endPos) {
        ShapeElement mark = ((MarkManager) model.getHandler(0)).findTypedMarkAt(startPos, 7);
        // This is true only when a kind-7 mark found at startPos covers exactly startPos to
        // endPos, not a larger or smaller span.
        if (mark != null
                && startPos == mark.readStart(model)
                && endPos == mark.readEnd(model)) {
            return true;
        }
        return false;
    }

    public static boolean hitTestAt(TextEditor editor, long pos, Point pPos) {
        if (BorderResolver.hasShapeAt(editor, pPos)) {
            boolean contains;
            float scaling = editor.getZoom();
            Bounds cp = Bounds.getShared();

            // The point is divided by the zoom to reach layout units. The bounds are scaled back
            // below before being compared with the view point.
            cp = LayoutUtils.computeBounds(CursorFinder.findNodeAt(editor, pPos.x / scaling, pPos.y / scaling), false, null, cp);
            if (cp == null)
                return false;

            cp.x *= scaling;
            cp.y *= scaling;
            cp.height *= scaling;
            // A zero-width box is widened to 8 layout units so an empty spot still gets a hit
            // area; at zoom 1.5 it becomes 12 pixels.
            cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
            contains = cp.containsPoint(pPos.x, pPos.y);
            // The result is read first because the bounds are reset here.
            cp.resetAndUpdate();
            return contains;
        } else {
            return hitTestCell(editor, pos, pPos);
        }
    }

    public static boolean hitTestWithBounds(TextEditor editor, long pos, Point pPos, boolean detailed) {
        DocumentModel model = editor.getDocument();
        long zone = TextEditUtil.getTypeBits(pos);
        TextRun tRun;
        // In this zone, the paragraph comes straight from the model instead of the view lookup.
        if (zone == 5764607523034234880L) {
            tRun = model.getParagraphAt(pos);
        } else {
            tRun = DocumentViewUtils.findRunAt(editor, pos, true, false, false);
        }
        float scaling = editor.getZoom();
        if (tRun == null)
            return false;
        if (editor.getMarker().getPointerState() == null)
            return false;
        boolean snapped = editor.getMarker().getPointerState().getHitState().isResolved();
        TextLine element = LayoutUtils.findAtPosition(editor, pos, pPos.x, pPos.y, snapped, scaling);
        long lockPos = pos;
        boolean isMarker = false;
        if (zone == 5764607523034234880L) {
            ISolidObject marker = null;
            if (editor.getShapeMediator().getView().getEditMode() == 1) {
                marker = editor.getShapeMediator().getView().getEditObject();
            }

            // While an object is in edit mode 1, the check moves to the object's position and
            // zone. Only the two marker zones switch to the anchor-band lookup.
            if (marker != null) {
                long markerPos = ShapeLayoutUtil.getPositionOf(editor.getDocument(), marker);
                lockPos = markerPos;
                zone = TextEditUtil.getTypeBits(markerPos);
                isMarker = zone == 1152921504606846976L || zone == 2305843009213693952L;
            }
        }
        Bounds cp = Bounds.getShared();
        if (isMarker) {
            Anchor anchor = LayoutUtils.findNodeAtPoint(editor, pPos.x / scaling, pPos.y / scaling);
            // The bounds come from the line under the point. Afterwards, element is replaced by
            // the line found in the anchor band, and only that line supplies the insets and text
            // offset below.
            cp = LayoutUtils.computeBounds(element, true, anchor, cp);

            ItemBand itemBand;
            if (zone == 1152921504606846976L) itemBand = anchor.getPrimaryBand();
            else itemBand = anchor.getSecondaryBand();
            if (itemBand != null) {
                LayoutNode layoutElement = LayoutUtils.findLineInBand(editor, lockPos, snapped, itemBand);
                if (layoutElement != null)
                    element = (TextLine) layoutElement;
            }

        } else {
            cp = LayoutUtils.computeBounds(element, false, null, cp);
            // The bounds were taken from the line under the point, but the insets below come from
            // the line at pos.
            element = LayoutUtils.findLineAt(editor, pos, snapped);
        }
        boolean contains;
        if (cp == null || element == null) return false;
        if (element.getContent() == null) return false;
        LayoutNode layoutParent = element.getParent();
        if (layoutParent != null) {
            AttrStyleManager attrManager = (AttrStyleManager) model.getStyleManager();
            int vertType = 0;
            if (attrManager != null) {
                vertType = attrManager.getWritingMode(tRun.getAttrs());
            }
            // Directions 0 and 4 pad vertically, while 1, 3, 2 and 7 pad horizontally. Any other
            // value keeps the raw bounds.
            switch (vertType) {
                case 0:
                case 4:
                    cp.y -= element.getTopInset();
                    cp.height = element.getExtent((byte) 1);
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getTopInset();
                        cp.y -= leading;
                        cp.height += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getBottomInset();
                        cp.height += trailing;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.x -= text.getOffset();
                    }
                    break;
                case 1:
                case 3:
                    cp.x -= element.getLeftInset();
                    cp.width = element.getExtent((byte) 0);
                    // For directions 1 and 3, the last line takes the parent's left inset and the
                    // first line takes the right one, the reverse of 2 and 7. The text object
                    // offset is subtracted here but added for 2 and 7.
                    if (layoutParent.getLast() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getFirst() == element) {
                        float ypos = layoutParent.getRightInset();
                        cp.width += ypos;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.y -= text.getOffset();
                    }
                    break;
                case 7:
                case 2:
                    cp.x -= element.getLeftInset();
                    cp.width = element.getExtent((byte) 0);
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float ypos = layoutParent.getRightInset();
                        cp.width += ypos;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.y += text.getOffset();
                    }
                    break;
            }
        }
        cp.x *= scaling;
        cp.y *= scaling;
        cp.height *= scaling;
        cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
        // With detailed set, a marker-zone hit counts even when the point lies outside the box.
        contains = cp.containsPoint(pPos.x, pPos.y) || isMarker && detailed;

        cp.resetAndUpdate();
        return contains;
    }

    public static boolean hitTestCell(TextEditor editor, long pos, Point pPos) {
        TextRun textRun = DocumentViewUtils.getRunAt(editor, pos, true);
        TextLine element = null;
        boolean contains;
        float scaling = editor.getZoom();
        if (textRun == null)
            return false;
        if (editor.getMarker().getPointerState() == null)
            return false;
        boolean snapped = editor.getMarker().getPointerState().getHitState().isResolved();
        element = LayoutUtils.findAtPosition(editor, pos, pPos.x, pPos.y, snapped, scaling);
        if (element == null || element.getContent() == null)
            return false;
        LayoutNode par = element.getChildAtOffset(pos, snapped);
        if (par == null)
            return false;
        long zone = TextEditUtil.getTypeBits(pos);
        boolean isMarker = zone == 1152921504606846976L || zone == 2305843009213693952L;
        Bounds cp = Bounds.getShared();
        if (isMarker) {
            cp = LayoutUtils.accumulateOffsetFrom(par, true, LayoutUtils.findNodeAtPoint(editor, pPos.x / scaling, pPos.y / scaling), cp);
        } else {
            cp = LayoutUtils.accumulateOffsetFrom(par, false, null, cp);
        }

        if (cp == null)
            return false;
        LayoutNode layoutParent = element.getParent();
        float encompassingHeight = element.getExtent((byte) 1);
        // The character box is centred on the line extent with one spare unit on each side. For
        // example, extent 20 and height 14 move y up by 4 and give height 22.
        cp.y -= (encompassingHeight - cp.height) / 2.0F + 1.0F;
        cp.height = encompassingHeight + 2.0F;
        if (layoutParent != null) {
            AttrStyleManager attrManager = (AttrStyleManager) editor.getDocument().getStyleManager();
            int vertType = 0;
            if (attrManager != null) {
                vertType = attrManager.getWritingMode(textRun.getAttrs());
            }

            switch (vertType) {
                case 0:
                case 4:
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getTopInset();
                        cp.y -= leading;
                        cp.height += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getBottomInset();
                        cp.height += trailing;
                    }
                    break;
                case 1:
                case 3:
                    // As in hitTestWithBounds, directions 1 and 3 give the left inset to the last
                    // line and the right inset to the first line.
                    if (layoutParent.getLast() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getFirst() == element) {
                        float trailing = layoutParent.getRightInset();
                        cp.width += trailing;
                    }
                    break;
                case 7:
                case 2:
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getRightInset();
                        cp.width += trailing;
                    }
                    break;
            }
        }

        cp.x *= scaling;
        cp.y *= scaling;
        cp.height *= scaling;
        cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
        contains = cp.containsPoint(pPos.x, pPos.y);
        cp.resetAndUpdate();

        return contains;
    }

    public static long adjustPositionForClick(TextEditor te, long pos, Point p) {
        DocumentModel model = te.getDocument();
        TextRun tRun = model.getParagraphAt(pos);
        boolean contains = false;
        int tFlag = 0;
        long listStartPos;

        if (tRun == null) return pos;

        tFlag = model.getStyleManager().getWritingMode(tRun.getAttrs());
        if (model.getListItem(pos) == null) return pos;
        listStartPos = model.getListItemStart(pos);
        // Only a position at or before the start of its list item is adjusted, and only when the
        // next paragraph starts somewhere else.
        if (pos > listStartPos) return pos;
        Rectangle listRect = te.getEditorUI().modelToView(listStartPos, false);
        if (listRect == null) return pos;
        TextRun next = model.getNextParagraph(pos);
        if (next == null || next.getStartOffset(model) == listStartPos)
            return pos;

        // A click on the marker side of the item start moves the position back by one and clears
        // the resolved flag. For directions 0 and 4 this is at or left of the item; for 2 it is at
        // or below; for the rest it is at or above.
        switch (tFlag) {
            case 0:
            case 4:
                contains = p.x <= listRect.x;
                break;
            case 2:
                contains = p.y >= listRect.y;
                break;
            default:
                contains = p.y <= listRect.y;
                break;
        }

        if (contains) {
            te.getMarker().getPointerState().getHitState().setResolved(false);
            return pos - 1L;
        } else {
            return pos;
        }
    }

    public static boolean hitsVisibleStyle(TextEditor te, long pos, Point cp) {
        DocumentModel model = te.getDocument();
        CellFormat attrManager = model.getStyleManager();
        TextRun tRun;
        int borderIndex;
        // The click is first corrected for list starts, and it must land on the character before
        // the border is read.
        pos = adjustPositionForClick(te, pos, cp);

        if (!hitTestCell(te, pos, cp))
            return false;

        tRun = model.getListItem(pos);
        borderIndex = 0;

        if (tRun != null) {
            borderIndex = attrManager.getBorderIndex(tRun.getAttrs());
        }

        // Border index 0 means the list item has no border, so the attribute store is not
        // consulted.
        if ((borderIndex != 0) && ClipUtils.isVisibleBorder(model.getAttrTable().getAttrs(79, borderIndex))) {
            return true;
        }

        return false;
    }

    public static boolean hitTestCaret(TextEditor editor) {
        HitState hitState = editor.getMarker().getPointerState().getHitState();
        return hitTestPosition(editor, hitState.resolveCurrentHit(false), editor.getMarker().getPointerState().getLastPoint(), -1, hitState.isResolved());
    }

    public static boolean hitTestCaretAt(TextEditor editor, Point p) {
        HitState hitState = editor.getMarker().getPointerState().getHitState();
        return hitTestPosition(editor, hitState.resolveCurrentHit(false), p, -1, hitState.isResolved());
    }

    public static boolean hitTestPosition(TextEditor editor, long pos, Point p, int vertType, boolean isLeading) {
        return hitTestPositionDetailed(editor, pos, p, vertType, false, isLeading);
    }

    public static boolean hitTestPositionDetailed(TextEditor editor, long pos, Point p, int vertType, boolean bDetail, boolean isLeading) {
        DocumentModel model;
        long pos2 = pos;
        long[] prevMod = editor.getSelectionRanges();
        // A usable selection array holds range[0] start/end pairs after two header slots. A
        // missing selection, a shorter array or a negative position is a miss.
        if (prevMod == null || prevMod.length < prevMod[0] * 2L + 2L || pos2 < 0L)
            return false;
        if (editor.isInputBlocked()) {
            return false;
        }
        model = editor.getDocument();
        if (vertType == -1) {
            CellFormat attrManager = model.getStyleManager();
            TextRun tRun = null;
            // Kinds 1 and 2 take the direction from the primary or secondary paragraph. A
            // direction from BorderResolver wins over the style unless it is -1.
            int kind = getStyleIndex(pos);
            if (kind == 1 || kind == 2) {
                if (kind == 1) tRun = model.getPrimaryParagraph(pos);
                else tRun = model.getSecondaryParagraph(pos);
            }

            TextRun tRun2 = DocumentViewUtils.getRunAt(editor, pos, true);
            if (tRun != null) {
                vertType = BorderResolver.getCellAlignment(editor, pos);
                if (vertType == -1) {
                    vertType = attrManager.getDirection(tRun);
                }
            } else if (tRun2 != null) {
                vertType = BorderResolver.getCellAlignment(editor, pos);
                if (vertType == -1) {
                    vertType = attrManager.getDirection(tRun2);
                }
            } else {
                vertType = 0;
            }
            // Editor types 1 and 2 are always tested as horizontal text, whatever the text
            // direction.
            if (editor.getEditorType() == 1 || editor.getEditorType() == 2) {
                vertType = 0;
            }
        }

        Point2D.Float pMin = new Point2D.Float();
        for (int i = 1; i <= (int) prevMod[0]; i++) {
            long pos1 = prevMod[i * 2];
            long pos3 = prevMod[i * 2 + 1];
            long pos4 = -1L;
            // pos4 is the start of the next range. When an end edge equals it, the two ranges
            // join, so the end-edge rejections below don't apply.
            if (i + 1 <= (int) prevMod[0]) {
                pos4 = prevMod[(i + 1) * 2];
            }
            // Only the first range that holds the position is tested. A position strictly inside
            // it is a hit without any geometry.
            if (pos2 < pos1 || pos2 > pos3) {
                continue;
            }
            // only the edges of a range need a geometric check
            if (!bDetail && (pos2 == pos3 || pos2 == pos1)) {
                Rectangle minR = editor.modelToView(pos1, false);
                Rectangle maxR = editor.modelToView(pos3, true);

                if ((p == null) || (maxR == null) || (minR == null))
                    return false;

                // Hit type 25 counts as a hit as soon as both edge rectangles exist.
                if (editor.getMarker().getPointerState().getHitState().getHitType() == 25) {
                    return true;
                }

                if (DocumentViewUtils.hasListItems(model)) {
                    // The leading flag moves the position back by one, and every edge comparison
                    // further down uses that moved value.
                    if (isLeading) {
                        pos2 -= 1L;
                    }
                    ShapeNode s = TableHelper.getTableAt(pos2, model);
                    if (s != null) {
                        app.layout.page.PageLayout s2 = s.findLayout(pos2, model);
                        if (s2 != null) {
                            long ePos = s2.getEnd();
                            if (pos3 >= s2.getStart() && pos1 <= ePos) {
                                // scratchBox is kept between calls and zeroed before each use.
                                if (scratchBox == null) {
                                    scratchBox = new Bounds();
                                } else {
                                    scratchBox.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                                }
                                pMin.setLocation(p.x, p.y);
                                scratchBox = computeRangeRect(editor, scratchBox, true, pMin, pos2);
                                if (scratchBox != null && scratchBox.containsPoint(p.x, p.y)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                switch (vertType) {
                    case 0:
                    case 4: {
                        HitState hitState = editor.getMarker().getPointerState().getHitState();
                        boolean isLeading1 = hitState.isResolved();

                        float lum = 0.0F;
                        float yLumDiff = 0.0F;
                        float scaling = editor.getZoom();
                        TextLine tmp = LayoutUtils.findAtPosition(editor, pos, p.x, p.y, isLeading1, scaling);

                        if (tmp != null && tmp.getParent() != null) {
                            LayoutNode par = tmp.getParent();
                            if (par != null) {
                                if (par.getFirst() == tmp) {
                                    lum = par.getTopInset();
                                }
                                if (par.getLast() == tmp) {
                                    yLumDiff = par.getBottomInset();
                                }
                            }
                        }

                        // The paragraph's top inset on its first line and bottom inset on its last
                        // line extend both edge rectangles, so clicks in paragraph spacing still
                        // hit.
                        maxR.y -= lum;
                        maxR.height += lum + yLumDiff;
                        minR.y -= lum;
                        minR.height += lum + yLumDiff;

                        // At a line end, a click at or beyond the end character's left edge (less
                        // one unit) is outside, unless the ranges join.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x >= (maxR.x - 1)) && TableHelper.isLineEnd(model, pos3)) {
                            return false;
                        }
                        // A caret direction that differs from the hit direction, one right-to-left
                        // and the other not, is a miss.
                        boolean b1 = editor.getCaret().isRightToLeft() && !hitState.isRightToLeft()
                                || !editor.getCaret().isRightToLeft() && hitState.isRightToLeft();

                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y >= (maxR.y + maxR.height)) || b1) {
                            return false;
                        }
                        if ((pos2 == pos1) && (p.y < minR.y))
                            return false;

                        Rectangle rr = editor.modelToView(pos2, false);
                        if (rr != null) {
                            rr.y -= lum;
                            rr.height += lum + yLumDiff;
                            // The point may lie up to 5 units below the character's extended box
                            // and still count.
                            if (rr.y + rr.height + 5 < p.y) {
                                return false;
                            }
                        }
                        break;
                    }
                    case 1:
                    case 7:
                    case 3:
                        // At the end edge, a point at or below the end character's top (less one
                        // unit), or at or left of its x, is a miss. At the start edge, the point
                        // must lie between the two edge tops and not right of the first character.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y >= (maxR.y - 1)))
                            return false;
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x <= maxR.x))
                            return false;
                        if ((pos2 == pos1) && ((p.y < minR.y) || (p.y > maxR.y)))
                            return false;
                        if ((pos2 == pos1) && (p.x > minR.x + minR.width))
                            return false;
                        break;
                    default:
                        // For the remaining directions, the vertical tests are mirrored. At the
                        // end edge, points at or above the end character's top, or right of its
                        // box, miss. At the start edge, points below the start top, above the end
                        // top, or left of the first character miss.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y <= maxR.y))
                            return false;
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x > maxR.x + maxR.width))
                            return false;
                        if ((pos2 == pos1) && ((p.y > minR.y) || (p.y < maxR.y)))
                            return false;
                        if ((pos2 == pos1) && (p.x < minR.x))
                            return false;
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Created on first use by hasCachedEntry or cachedStyleIndex, and dropped by clearCaches.
     */
    public static WordSegmenter fontCache;

    /**
     * 计算指定offset处选区的矩形。
     * withZoom为true时按缩放比例换算；pointStash在计算期间临时缩放，之后恢复原值。
     */
    private static Bounds computeRangeRect(TextEditor target0, Bounds bounds, boolean withZoom, Point2D.Float pointStash, long offset) {
        // 获取缩放后的坐标
        float ratio = 0, x0 = pointStash.x, y0 = pointStash.y;
        // The caller's point is scaled in place only so the hit test below works in zoomed view
        // coordinates.
        if (withZoom) {
            ratio = target0.getZoomFactor();
            pointStash.x *= ratio;
            pointStash.y *= ratio;
        }
        // 文本框边框
        float borderX = 0;
        float borderY = 0;
        LayoutNode rootEditor = target0.getEditorUI().getRootNode();
        if (rootEditor != null) {
            LayoutNode lineInfo = rootEditor.getFirst();
            // 是不是文本框
            if (lineInfo != null && (lineInfo.getIndex() == 16 || lineInfo.getIndex() == 14)) {
                borderX = lineInfo.getX();
                borderY = lineInfo.getY();
            }
        }
        // 获取文本框事件处理器
        TextFlowEditor tfPad = BorderResolver.findHitTarget(target0, offset, false, pointStash);
        // The point is put back here, right after the hit test, so every later use sees the
        // caller's unscaled values, including the lookup at line 106.
        pointStash.x = x0;
        pointStash.y = y0;


        if (tfPad != null) {
            tfPad = (TextFlowEditor) BorderResolver.resolveTarget(tfPad, offset, false);
            if (tfPad != null) {
                PageStateExtended stateExtended = CursorFinder.findPageState(tfPad, offset, false);
                if (stateExtended != null) {
                    // A caller-supplied Bounds is reused and zeroed so that accumulation starts
                    // from the origin.
                    if (bounds == null) {
                        bounds = new Bounds();
                    } else {
                        bounds.setBounds(0, 0, 0, 0);
                    }
                    long flag = BitMaskUtil.getTypeBits(offset);

                    // Only these two flag values take the two-step path: accumulate to the break,
                    // then continue from the node under the unscaled point.
                    if (flag != 1152921504606846976L && flag != 2305843009213693952L) {
                        bounds = LayoutUtils.accumulateToEnd(stateExtended, bounds);
                    } else {
                        bounds = LayoutUtils.accumulateToBreak(stateExtended, bounds);
                        Anchor endCur = LayoutUtils.findNodeAtPoint(target0, pointStash.x, pointStash.y);
                        if (endCur != null) {
                            bounds = LayoutUtils.accumulateToEnd(endCur, bounds);
                        }
                    }

                    float toX = bounds.x;
                    float toY = bounds.y;
                    // The position becomes relative to the page state's origin, and width and
                    // height are replaced by the page state's margins 0 and 1.
                    bounds.setBounds(toX - stateExtended.getOriginX(), toY - stateExtended.getOriginY(), stateExtended.getMarginFor((byte) 0), stateExtended.getMarginFor((byte) 1));

                    // The text box border is taken off before zooming and added back after it, so
                    // only the part inside the box is scaled. For example, with border 10, x 50
                    // and ratio 2, the result is (50 - 10) * 2 + 10 = 90.
                    bounds.x -= borderX;
                    bounds.y -= borderY;

                    if (withZoom) {
                        bounds.x *= ratio;
                        bounds.y *= ratio;
                        bounds.width *= ratio;
                        bounds.height *= ratio;
                    }

                    //获取之前的坐标
                    bounds.x = bounds.x + borderX;
                    bounds.y = bounds.y + borderY;


                    return bounds;
                }
            }
        }
        // Null is returned when the hit target, the resolved target or the page state is missing.
        return null;
    }

    public static void applyCursorOffset(TextEditor target0, long position, boolean b) {
        DocumentModel model = target0.getDocument();
        // b chooses the start element or the end element at position. The caret moves to that
        // element's block offset.
        RowSpanElement rowSpanElement = (RowSpanElement) (b ? model.getStartElement(position) : model.getEndElement(position));
        long index = rowSpanElement.getBlockOffset(model);
        app.view.text.caret.CaretState current = target0.getCaret();
        current.setPosition(index);
    }

    public static void runWordAction(TextEditor target0, long l1, long l2, ActionListener actionListener) {
        // The link and the restored style form one update between beginUpdate and endUpdate.
        target0.beginUpdate();
        DocumentModel model = target0.getDocument();
        CellFormat cellFormat = model.getEditor();
        if (isGroupE(target0.getEditorType())) {
            StyleUtil.ensureLinkStyle85(model);
        }
        BorderState borderState = new BorderState();
        borderState.setDepth(3);
        borderState.setListener(actionListener);
        LinkController linkController = (LinkController) target0.getDocument().getHandler(4);
        // The value at l1 is read before linking and written back over the whole range [l1, l2],
        // so applying the link leaves this attribute the same across the range.
        float value = cellFormat.getAttr304(model.getSpanAt(l1).asCursor());
        boolean isWord = false;
        linkController.applyLink(borderState, target0, l1, l2, isWord);
        // 处理后把原有的格式值再写回区域
        AttributeSet2 attributeSet2 = new AttributeSet2();
        cellFormat.setFontSize(attributeSet2, value);
        model.applyAttributes(l1, l2, attributeSet2);
        target0.endUpdate();
    }

    public static final long resolveWordStart(TextEditor editor, long start) {
        DocumentModel docHost = editor.getDocument();
        long alignOffset = findWordStart(editor.getMainControl(), docHost, start);

        Anchor anchor = LayoutUtils.getFirstAt(editor, start);
        app.view.text.caret.CaretState caretExtended = editor.getCaret();
        boolean VisualMode = caretExtended.getCaretMode();

        RulerIndentMarker markerStart = PageLayout3.getInstance().findItemAtPosition(anchor, start, VisualMode);
        RulerIndentMarker markerEnd = PageLayout3.getInstance().findItemAtPosition(anchor, alignOffset, VisualMode);

        // The word start cannot fall before the start of the marker that contains start.
        if (markerStart != null) {
            long offsetTemp = markerStart.getStartOffset(docHost);
            alignOffset = alignOffset < offsetTemp ? offsetTemp : alignOffset;
        }
        // When only the word start falls inside a marker, the search is redone from that marker's
        // start.
        if (markerEnd != null && markerStart == null) {
            long offsetTemp = markerEnd.getStartOffset(docHost);
            alignOffset = findWordStart(editor.getMainControl(), docHost, offsetTemp);
        }

        if (docHost.hasHandler(5)) {
            FieldManager manager = (FieldManager) docHost.getHandler(5);
            CharInfo unit = manager.fieldNear(alignOffset, true);
            if (unit != null) {
                long startOffset = unit.getStart(docHost);
                long endOffset = unit.getEnd(docHost);
                // When the offset is on a field's last character and past its start, it resolves
                // to the field's start offset.
                if (alignOffset == endOffset - 1 && alignOffset > startOffset) {
                    long tailOffset = unit.getTailOffset(docHost);
                    alignOffset = alignOffset >= endOffset - 1 ? startOffset : tailOffset;
                }
            }
        }

        return alignOffset;
    }

    private static final long findWordStart(AppContext2 context, DocumentModel model, long start) {
        TextRun paragraph = model.getLeafElement(start);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }
        long paraStart = paragraph.getStartOffset(model);

        long paraEnd = paragraph.getEndOffset(model);
        long visualEnd = DocumentViewUtils.getEndPosition(model, start);
        // Text is read only up to the nearer of the paragraph end and the visual end.
        visualEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = model.getString(paraStart, visualEnd - paraStart);
        long retIndex = start;

        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);

            int posArgs = (int) (start - paraStart);
            // The position is clamped into the text so that charAt and following stay in range.
            // For example, with 5 characters and start = paraStart + 5, posArgs becomes 4.
            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // 蒙古文字符：向前跳过连续的蒙古文字符，直接返回位置
            char ch = context0.charAt(posArgs);
            if (FontLayoutUtil.isMongolianRange(ch) || FontLayoutUtil.isPrivateUseRange(ch)) {
                // This scans back over the run of Mongolian or private-use characters. If the run
                // reaches the paragraph start, posArgs ends at -1 and paraStart is returned.
                for (; posArgs >= 0; posArgs--) {
                    ch = context0.charAt(posArgs);
                    if (!(FontLayoutUtil.isMongolianRange(ch) || FontLayoutUtil.isPrivateUseRange(ch))) {
                        break;
                    }
                }
                retIndex = paraStart + posArgs + 1;
                return retIndex;
            }

            // following() gives the first boundary after posArgs and previous() steps back one, so
            // the result is the word boundary at or before posArgs.
            int boundary = iterator.following(posArgs);
            boundary = iterator.previous();
            retIndex = paraStart + boundary;

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (context.getOptions().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(context);
                    }
                    // The segmenter is created on first use with the first context it sees and is
                    // then shared by all callers. Only the word between the current and next
                    // boundaries is segmented.
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = segs.size() - 1; i >= 0; i--) {
                            final WordInfo winfo = segs.get(i);
                            int svalue = winfo.getWeight();
                            // The code treats getWeight as a segment's offset inside the word and
                            // getCategory as its length. Scanning from the last segment picks the
                            // one whose span contains start.
                            if ((paraStart + boundary + svalue <= start) && (paraStart + boundary + svalue + winfo.getCategory() >= start)) {
                                retIndex = paraStart + boundary + svalue;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return retIndex;
    }

    public static long findWordEnd(AppContext2 context, DocumentModel model, long origStart) {
        long start = origStart;
        TextRun paragraph = model.getLeafElement(start);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }
        long paraStart = paragraph.getStartOffset(model);
        long paraEnd = paragraph.getEndOffset(model);
        long visualEnd = DocumentViewUtils.getEndPosition(model, start);
        paraEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = model.getString(paraStart, paraEnd - paraStart);
        long retIndex = start;
        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);
            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // The next boundary becomes the word end. previous() then moves back to that word's
            // start for the Han check.
            int boundary = iterator.following(posArgs);
            retIndex = paraStart + boundary;
            boundary = iterator.previous();

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (context.getOptions().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(context);
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = 0; i < segs.size(); i++) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            // This takes the first segment that ends by the current end and starts
                            // after the word start of origStart.
                            if ((paraStart + boundary + weight + winfo.getCategory() <= retIndex) && (paraStart + boundary + weight > findWordStart(context, model, origStart))) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(model, origStart, retIndex);
            // When the found range is uniform, the search continues from retIndex.
            if (uniform) {
                retIndex = findWordEnd(context, model, retIndex);
            }
        }
        return retIndex;
    }

    public static long findNextWordBoundary(TextEditor target, long origStart) {
        DocumentModel doc = target.getDocument();
        long start = origStart, startTemp = start;

        TextRun paragraph = doc.getLeafElement(origStart);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }

        long paraStart = paragraph.getStartOffset(doc);
        long paraEnd = paragraph.getEndOffset(doc);
        long visualEnd = DocumentViewUtils.getEndPosition(doc, origStart);
        paraEnd = Math.min(paraEnd, visualEnd);

        String context0 = doc.getString(paraStart, paraEnd - paraStart);
        long retIndex = start;
        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);

            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // 蒙古文字符：向后跳过连续的蒙古文字符，直接返回位置
            char chs = context0.charAt(posArgs);
            if (FontLayoutUtil.isMongolianRange(chs) || FontLayoutUtil.isPrivateUseRange(chs)) {
                for (; posArgs < paraEnd; posArgs++) {
                    chs = context0.charAt(posArgs);
                    if (!(FontLayoutUtil.isMongolianRange(chs) || FontLayoutUtil.isPrivateUseRange(chs))) {
                        break;
                    }
                }
                retIndex = paraStart + posArgs;
                return retIndex;
            }

            // 起始位置处有特殊标记时，向前退一位
            if (DocumentModelUtil.containsMarker(doc, origStart, origStart + 1)) {
                posArgs -= 1;
                if (posArgs < 0) {
                    posArgs = 0;
                }
            }
            boolean jump = false;
            Object property = doc != null ? doc.getUserData("isCrossOffset") : null;
            if ((property != null) && property.equals(Boolean.valueOf(true))) {
                jump = true;
            }

            int boundary;
            if (jump) {
                // In cross-offset mode, a start that is already a boundary stays put. The iterator
                // is moved past it so that the previous() at line 399 returns posArgs again.
                iterator.following(posArgs);
                //判断起始位置是否为边界
                if (iterator.previous() == posArgs) {
                    boundary = posArgs;
                    iterator.following(posArgs);
                } else {
                    boundary = iterator.following(posArgs);
                }
            } else {
                boundary = iterator.following(posArgs);
            }
            boolean notCloseField = false;
            if (doc.hasHandler(5)) {
                CharInfo unit = ((FieldManager) doc.getHandler(5)).fieldNear(origStart, true);
                if (unit != null) {
                    long tailOffset = unit.getTailOffset(doc);
                    long endOffset = unit.getEnd(doc);
                    long selectionEnd = target.getSelectionEnd();
                    long startOffset = unit.getStart(doc);
                    // For an unclosed field whose tail lies past the selection end, the end jumps
                    // to the field end and the word boundary is ignored. In cross-offset mode this
                    // does not happen when the field starts exactly at the selection end.
                    if (!unit.isClosed() && tailOffset > selectionEnd && (!jump || startOffset != selectionEnd)) {
                        retIndex = endOffset;
                        notCloseField = true;
                    }
                }
            }
            if (!notCloseField) {
                retIndex = paraStart + boundary;
            }
            // This steps back to the start of the word just crossed, so the Han check looks at
            // that word.
            boundary = iterator.previous();
            //分割多字节字符
            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (target.getMainControl().getOptions().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(target.getMainControl());
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = 0; i < segs.size(); i++) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            if ((paraStart + boundary + weight + winfo.getCategory() <= retIndex) && (paraStart + boundary + weight > resolveWordStart(target, origStart))) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(doc, origStart, retIndex);
            if (uniform) {
                retIndex = findNextWordBoundary(target, retIndex);
            }
        }

        Anchor anchor = LayoutUtils.getFirstAt((LayoutHost) target, startTemp);
        app.view.text.caret.CaretState current = target.getCaret();
        boolean isVisualMode = current.getCaretMode();

        RulerIndentMarker markerStart = PageLayout3.getInstance().findItemAtPosition(anchor, startTemp, isVisualMode);
        RulerIndentMarker markerEnd = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, isVisualMode);
        List<RulerIndentMarker> items = PageLayout3.getInstance().collectItemsAt(anchor, retIndex, doc, true);

        // A start inside a marker cannot move past that marker's end.
        if (markerStart != null) {
            long offsetTemp = markerStart.getEndOffset(doc);
            retIndex = retIndex > offsetTemp ? offsetTemp : retIndex;
        }

        // When only the result falls inside a marker, the search restarts from that marker's end
        // so that the marker is skipped as a whole.
        if (markerEnd != null && markerStart == null) {
            long offsetTemp = markerEnd.getEndOffset(doc);
            retIndex = findNextWordBoundary(target, offsetTemp);
        }

        if (items != null && !items.isEmpty() && markerEnd == null && markerStart == null) {
            // This lookup always uses visual mode. Starting at the marker's start skips past it;
            // otherwise the result is extended to at least the marker's end.
            RulerIndentMarker marker3 = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, true);
            if (marker3 != null) {
                long offsetTemp = marker3.getEndOffset(doc);
                if (startTemp == marker3.getStartOffset(doc)) {
                    retIndex = findNextWordBoundary(target, marker3.getEndOffset(doc));
                } else {
                    retIndex = (retIndex < offsetTemp) ? offsetTemp : retIndex;
                }
            }
        }

        return retIndex;
    }

    public static long findPrevWordBoundary(TextEditor target, long origStart) {
        DocumentModel doc = target.getDocument();

        long start = origStart, startTemp = start;
        TextRun paragraph = doc.getLeafElement(origStart);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }

        long paraStart = paragraph.getStartOffset(doc);
        // At the paragraph start there is no earlier boundary, so the offset is returned
        // unchanged.
        if (paraStart == start) {
            return start;
        }

        long paraEnd = paragraph.getEndOffset(doc);
        long visualEnd = DocumentViewUtils.getEndPosition(doc, origStart);
        paraEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = doc.getString(paraStart, paraEnd - paraStart);
        long retIndex = start;

        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);

            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // preceding() gives the last boundary strictly before posArgs.
            int boundary = iterator.preceding(posArgs);

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (target.getMainControl().getOptions().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(target.getMainControl());
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = segs.size() - 1; i >= 0; i--) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            // This picks the last segment that starts before start and ends at or
                            // after it.
                            if ((paraStart + boundary + weight < start) && (paraStart + boundary + weight + winfo.getCategory() >= start)) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(doc, origStart, retIndex);
            if (uniform) {
                retIndex = findPrevWordBoundary(target, retIndex);
            }

        }

        Anchor anchor = LayoutUtils.getFirstAt((LayoutHost) target, startTemp);
        app.view.text.caret.CaretState current = target.getCaret();
        boolean isVisualMode = current.getCaretMode();

        RulerIndentMarker marker1 = PageLayout3.getInstance().findItemAtPosition(anchor, startTemp, isVisualMode);
        RulerIndentMarker marker2 = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, isVisualMode);

        if (marker1 != null) {
            long offsetTemp = marker1.getEndOffset(doc);
            retIndex = retIndex > offsetTemp ? offsetTemp : retIndex;
        }

        // When only the result falls inside a marker, the search continues forward from that
        // marker's end.
        if (marker2 != null && marker1 == null) {
            long nextOffset = marker2.getEndOffset(doc);
            retIndex = findNextWordBoundary(target, nextOffset);
        }

        return retIndex;
    }

    /**
     * @param model   文档模型
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordRange(AppContext2 context, DocumentModel model, long pointer) {
        // Start and end come from separate searches. They are narrowed only when the character at
        // startPos is Han.
        long startPos = findWordStart(context, model, pointer);
        long endPos = findWordEnd(context, model, pointer);
        return getWordBounds(context, model, startPos, endPos, pointer);
    }

    /**
     * @param model   文档模型
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordBounds(AppContext2 context, DocumentModel model, long startPos, long endPos, long pointer) {
        if (ChineseUtils.startsWithHan(String.valueOf(model.getCharAt(startPos)))) {
            String context0 = model.getString(startPos, endPos - startPos);
            // 获取分词数组
            if (fontCache == null) {
                fontCache = new WordSegmenter(context);
            }
            ArrayList<WordInfo> segs = fontCache.segment(context0);
            int num = segs.size();
            for (int i = 0; i < num; i++) {
                int svalue = segs.get(i).getWeight();
                int scategory = segs.get(i).getCategory();
                // The word is narrowed to the segment whose span [offset, offset + length)
                // contains pointer. For example, with startPos 100, segments (0, 2) and (2, 3),
                // and pointer 103, the result is [102, 105].
                if ((startPos + svalue <= pointer) && (pointer < startPos + svalue + scategory)) {
                    startPos = startPos + svalue;
                    endPos = startPos + scategory;
                    break;
                }
            }
        }
        return new long[]{startPos, endPos};
    }

    /**
     * 获取当前文字的分词边界
     *
     * @param model   文档模型
     * @param start   起始offset
     * @param end     结束offset
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordBoundsByRule(AppContext2 context, DocumentModel model, long start, long end, long pointer) {
        char ch = model.getCharAt(start);
        if (ChineseUtils.startsWithHan(String.valueOf(ch))) {
            String context0 = model.getString(start, end - start);
            // 获取分词数组
            if (fontCache == null) {
                fontCache = new WordSegmenter(context);
            }
            // This works like getWordBounds but uses segmentTokens. Start and end are unchanged
            // when no segment contains pointer or the first character is not Han.
            ArrayList<WordInfo> segs = fontCache.segmentTokens(context0, true);
            int num = segs.size();
            for (int i = 0; i < num; i++) {
                int svalue = segs.get(i).getWeight();
                int scategory = segs.get(i).getCategory();
                if ((start + svalue <= pointer) && (pointer < start + svalue + scategory)) {
                    start = start + svalue;
                    end = start + scategory;
                    break;
                }
            }
            return new long[]{start, end};
        }
        return new long[]{start, end};
    }

    /**
     * 设置所有文档面板的部件可见性。
     */
    public static void setPartsVisible(TextEditor obj, boolean value) {
        // A null editor is ignored.
        if (obj == null) {
            return;
        }
        DocumentPanel[] panels = toSegments(obj.getMainControl());
        if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
                panels[i].setPartVisible(value);
            }
        }
    }

    /**
     * 刷新所有文档面板的部件可见性，并重绘当前面板右上角区域。
     */
    public static void refreshPartsVisible(TextEditor obj, boolean value) {

        DocumentPanel[] panels = toSegments(obj.getMainControl());
        if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
                panels[i].refreshPartVisible(value);
            }
        }
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(obj);
        if (panel != null) {
            // Only the 20-by-6 strip at the panel's top-right corner is repainted.
            panel.repaint(panel.getWidth() - 20, 0, 20, 6);
        }
    }

    public static void updateShapeFrame(DocumentModel model, RowSpanElement context, final float leftBandControlPoint, final float topBandControlPoint, final float rightBandControlPoint, final float bottomBandControlPoint, float x1ControlPoint, float y1ControlPoint) {
        CellFormat format = model.getEditor();
        int line2Width = SprmUtil.kindDefault(-31, 13);
        int frameStyle = SprmUtil.kindDefault(-30, 13);
        int frameColor = SprmUtil.kindDefault(-29, 13);
        int line1Width = SprmUtil.kindDefault(-28, 13);
        int line1Color = SprmUtil.kindDefault(-27, 13);

        //先读取原有格式
        short[] borderOrigin = format.getOutlinePattern(context);
        float ltOrigin = format.getPageHeight(borderOrigin);
        float lbOrigin = format.getPageWidth(borderOrigin);

        short[] dashType = format.getDashPattern(context);

        float reOrigin = format.getTopMargin(dashType);
        float rbOrigin = format.getBottomMargin(dashType);
        float teOrigin = format.getLeftMargin(dashType);
        float beOrigin = format.getRightMargin(dashType);

        final float l = MathUtil.toWholeUnits(leftBandControlPoint);
        final float t = MathUtil.toWholeUnits(topBandControlPoint);

        final float r = rightBandControlPoint;
        final float rb = x1ControlPoint;
        final float b = bottomBandControlPoint;
        final float te = y1ControlPoint;
        // Values are compared after truncation to int, so changes below one unit write nothing.
        // Only left and top are rounded to whole units first.
        if (((int) ltOrigin != (int) t) || ((int) lbOrigin != (int) l) || ((int) reOrigin != (int) r) || ((int) rbOrigin != (int) rb) || ((int) teOrigin != (int) b) || ((int) beOrigin != (int) te)) {

            AttributeSet2 outAttrs = new AttributeSet2();
            // The dash pattern is rebuilt from the raw control points, and the outline is rebuilt
            // from the rounded left and top.
            short[] borders = format.buildLayout(rightBandControlPoint, x1ControlPoint, bottomBandControlPoint, y1ControlPoint,
                    SprmUtil.getColorValue(-43, 13, model), SprmUtil.kindDefault(-42, 13), SprmUtil.kindDefault(-41, 13),
                    SprmUtil.kindDefault(-40, 13), SprmUtil.getColorValue(-39, 13, model), SprmUtil.kindDefault(-38, 13), SprmUtil.kindDefault(-37, 13));
            format.setDashPattern(outAttrs, borders);

            short[] outline = format.createFrame(line2Width, l, t, line1Width, line1Color);
            format.setOutlinePattern(outAttrs, outline);
            // Both patterns are applied together, and only when some value differs.
            EditorHelper.getAttrService().applyAttrs(model, context, outAttrs, true);
        }
    }

    /**
     * 获取点所在文本对象的起始offset
     *
     * @param target0 编辑器
     * @param point   相对于编辑器的坐标
     * @return 起始offset，找不到时返回-1
     */
    public static long getObjectIdAtPoint(TextEditor target0, Point point) {
        DocumentModel model = target0.getDocument();
        ISolidObject shape = hitTest(target0, point);

        if (shape != null) {

            SolidContentInterface objectData = shape.getDataByPointer();
            if (objectData instanceof TextContent) {
                float ratio = target0.getZoomFactor();
                // The view point is divided by zoom to get layout coordinates.
                float pointX = (float) point.getX() / ratio;
                float pointY = (float) point.getY() / ratio;
                // A shape of layout type 4 counts as a text hit only when no line lies under the
                // point, or the point is at or left of the x of the line's first character.
                boolean hitText = shape.getLayoutType() != 4;
                if (!hitText) {

                    LayoutNode lineInfo = LayoutUtils.hitTest(target0, pointX, pointY, true, true, true, false);
                    if (lineInfo != null) {
                        Rectangle rect = target0.getEditorUI().getBoundsOf(lineInfo.getStartOffset(model), false);
                        if (rect != null && pointX <= rect.x) {
                            hitText = true;
                        }
                    } else {
                        hitText = true;
                    }
                }
                if (hitText) {
                    TextContent content = (TextContent) objectData;
                    // The layout reference offset is used when one exists. Otherwise the start
                    // position of the content's model is used.
                    if (content.getLayoutRef() != null) {
                        return content.getLayoutRef().getStartOffset(model);
                    } else {
                        return content.getOrCreateModel().getStartPosition(model);
                    }
                }
            }
        }
        // -1 means no text-bearing object is under the point.
        return -1;
    }

    public static boolean isTargetAtPoint(TextEditor target0, Point point) {
        boolean isGroup = EditorHelper.isGroupG(target0.getEditorType());
        // Only documents in group G that have a section are tested. Other documents always return
        // false.
        if (isGroup) {
            DocumentModel model = target0.getDocument();
            boolean hasSection = DocumentHelper2.hasSection(target0.getDocument());
            if (hasSection) {
                ShapeEditor shapeEditor = (ShapeEditor) target0.getShapeEditor();

                ISolidObject objectAtPoint = null;
                float ratio = target0.getZoomFactor();
                boolean noHitSelectHandles = false;
                boolean autoslect = false;
                ShapeCursor nullPointer = ShapeCursor.create(null, -1, null);
                Anchor anchor = LayoutUtils.findNodeAtPoint(target0, point.x / ratio, point.y / ratio);
                if (anchor == null) {
                    return false;
                }
                ShapeCursor objectAtPointEx = HitTester.hitTestObjects(shapeEditor, shapeEditor.getModel(), null, ratio, ratio, ShapeLayoutUtil.toViewPoint(target0, point), noHitSelectHandles, autoslect, false, nullPointer, point, ShapeLayoutUtil.toObjectArray(anchor, model));
                // A secondary object from the hit test takes precedence over the primary object.
                objectAtPoint = objectAtPointEx.getSecondaryObject();
                if (objectAtPoint == null) {
                    objectAtPoint = objectAtPointEx.getObject();
                }
                if (objectAtPoint != null && objectAtPoint.getObjectType() == 20000) {
                    return true;
                }
            }
        }
        return false;
    }

	private static boolean rotateMode = false;

	/** The bounds of the range last tested under the mouse, kept across calls. */
	private static Bounds scratchBox;

	// 获取鼠标点下的对象
	public static ISolidObject hitTest(TextEditor editor, Point point) {
		if (!isGroupG(editor.getMode())) {
			return null;
		}

		DocumentModel model = editor.getDocument();

		// 先看批注
		if (DocumentHelper2.hasComments(model)) {
			CommentSorter sorter = (CommentSorter) model.getHandler(3);
			if (sorter.contains(model.getAreaStart(0L), model.getAreaEnd(0L))) {
				ISolidObject hitd = sorter.findAt(editor, point.x, point.y);
				if (hitd != null) {
					ShapeEditor se = (ShapeEditor) editor.getShapeMediator();
					ShapeView view = se.getView();
					ISolidObject ee = view.getEditObject();
					// While a JalsaLio object is being edited, it wins over the comment hit. This
					// holds only if the point lies inside its box and its position falls within
					// the comment's text range. The box test includes the left and top edges and
					// excludes the right and bottom; the range test includes both ends.
					if (view.isEditing() && ee != null && ee.isJalsaLio()) {
						Point2D point2d = view.getViewLocation();
						if ((point.x >= point2d.getX() + ee.getX() && point.x < point2d.getX() + ee.getX() + ee.getWidth()) && (point.y >= point2d.getY() + ee.getY() && point.y < point2d.getY() + ee.getY() + ee.getHeight())) {
							long pos = ShapeLayoutUtil.getPositionOf(model, ee);
							TextContent textContent = (TextContent) hitd.getDataByPointer();
							if (textContent != null && (pos >= textContent.getStartOffset() && pos <= textContent.getEndOffset())) {
								return ee;
							}
						}
					}
					return hitd;
				}
			}
		}

		if (DocumentHelper2.supportsShapes(editor.getDocument())) {
			ShapeEditor shapeCtrl = (ShapeEditor) editor.getShapeMediator();
			ShapeView view = shapeCtrl.getView();

			float r = editor.getZoom();
			ISolidObject hitDrawObject = null;
			ShapeCursor tracker = ShapeCursor.create(null, -1, null);

			// Anchor lookup takes unzoomed coordinates. At zoom 2, the point (200,100) is looked
			// up as (100,50). With no anchor there, nothing can be hit.
			Anchor node = LayoutUtils.findNodeAtPoint(editor, point.x / r, point.y / r);
			if (node == null) {
				return null;
			}

			ISolidObject[] solidObjs = null;
			if (view.isEditing() && view.getEditObject().isJalsaLio()) {
				ISolidObject solidObject = view.getEditObject();
				Rectangle2D.Float bounds = solidObject.getRectBounds(true);
				Point2D p2d = view.getViewLocation();
				// Unlike the comment check above, this box test includes all four edges.
				if ((point.x >= bounds.x + p2d.getX() && point.x <= bounds.x + bounds.width + p2d.getX()) && (point.y >= bounds.y + p2d.getY() && point.y <= bounds.y + bounds.height + p2d.getY())) {
					// Inside the edited JalsaLio, it is the only candidate, so shapes under it are
					// not tested.
					solidObjs = new ISolidObject[] { solidObject };
				} else {
					solidObjs = ShapeLayoutUtil.getObjectsAt(node, model);
				}
			} else {
				solidObjs = ShapeLayoutUtil.getObjectsAt(node, model);
			}

			tracker = HitTester.hitTestObjects(shapeCtrl, shapeCtrl.getModel(), null, r, r, ShapeLayoutUtil.toViewPoint(editor, point), false, false, false, tracker, point, solidObjs);
			// The top object is preferred; the plain hit object is the fallback.
			hitDrawObject = tracker.getTopObject();
			if (hitDrawObject == null) {
				hitDrawObject = tracker.getHitObject();
			}

			// 正在编辑的对象优先
			if (shapeCtrl.isMouseInEditor() && view.isEditing()) {
				ISolidObject solidObject = view.getEditObject();
				Shape shape = ShapeLayoutUtil.getEditorShape(editor, solidObject, new Point(editor.getCaret().getOriginX(), editor.getCaret().getOriginY()));
				if (shape.contains(point)) {
					if (editor.getMode() != 0 || getStyleIndex(ShapeLayoutUtil.getPositionOf(model, solidObject)) != 0) {
						return solidObject;
					}
				}
			}

			// 组合对象中查找命中的文本子对象
			if (hitDrawObject != null && !ShapeObjectUtils.isTextObject(hitDrawObject) && hitDrawObject.isGroup()) {
				ISolidObject[] solidObjects = hitDrawObject.getObjects();
				// The point and the outlines both use scale 1.0, so they are compared in the same
				// space.
				Point2D dbPoint = ShapeUtils.toModelPoint(point, 1.0, 1.0, ShapeLayoutUtil.toViewPoint(editor, point));
				ISolidObject subObj = hitDrawObject;
				if (solidObjects != null && solidObjects.length > 0) {
					// The scan runs from the last child to the first, and each match overwrites
					// subObj. So the lowest-index text child containing the point wins, even over
					// a child that is being edited. An edited child is taken even when the point
					// is outside it.
					for (int i = solidObjects.length - 1; i >= 0; i--) {
						if (ShapeObjectUtils.isTextObject(solidObjects[i]) && solidObjects[i].hasContent()) {
							if (solidObjects[i].getDataByPointer().isEditing()) {
								subObj = solidObjects[i];
							}

							Shape shape = ShapeUtils.getOutline(solidObjects[i], 1.0, 1.0, null);
							if (shape != null && shape.contains(dbPoint)) {
								subObj = solidObjects[i];
							}
						}
					}
				}

				hitDrawObject = subObj;
			}

			if (hitDrawObject != null && hitDrawObject.getDataByPointer() instanceof TextContent) {
				return hitDrawObject;
			}

			return null;
		}

		return null;
	}

	// 判断选取对象
	public static boolean matchesOrOwns(ISolidObject a, ISolidObject b) {
		if (b == null) {
			return false;
		}

		if (b.equals(a)) {
			return true;
		}

		GroupShape2 gs = BarcodeUtils.getParentGroup(a);
		if (gs != null && gs.equals(b)) {
			return true;
		}

		return false;
	}

	// 是否是SmartArt
	public static boolean isJalsaLioLayer(int mainLayer, long pos) {
		if (EditorHelper.isGroupG(mainLayer)) {
			if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
				return true;
			}
		}

		return false;
	}

	// 是否能编辑
	public static boolean canEditAt(TextEditor editor, long pos) {
		return isEditable(editor.getDocument(), pos);
	}

	// 是否允许在当前对象插入文本
	public static boolean isAllowedAt(TextEditor editor, long pos) {
		DocumentModel model = editor.getDocument();

		boolean b = true;
		long layer = TextEditUtil.getTypeBits(pos);
		boolean flg = (layer == 1152921504606846976L || layer == 2305843009213693952L);
		TextRun d = model.getLeafElement(pos);
		if (d != null) {
			byte vt = -1;
			if (editor.getMode() == 8 || editor.getMode() == 1 || editor.getMode() == 2 || editor.getMode() == 11 || editor instanceof ZoomView) {
				return b;
			}

			boolean f = true;
			CellFormat at = model.getEditor();

			int tId = at.getTableLevel(d);
			boolean a = false;
			// The export vertical type is consulted only outside tables and only with page layout.
			// Otherwise vt stays -1.
			if (tId <= 0) {
				a = DocumentViewUtils.usesPageLayout(model);
			}

			if (a) {
				vt = ExportHost.getVerticalType(editor, pos);
			}

			// When vt is -1, the fallback is vertical alignment. For a layout node of type 66 it
			// comes from the attributes at pos, otherwise from the run. f marks the node-66 case.
			if (vt == -1) {
				f = false;
				LayoutNode node = LayoutUtils.findLeafAt2(editor, pos, false);
				if (node != null && node.getType() == 66) {
					f = true;
					vt = (byte) at.getVerticalAlignment(model.getAttributesAt(pos));
				} else {
					vt = (byte) at.getVerticalAlignment(d);
				}
			}
			// Allowed for vertical type 0 or 4. On the two special layers, when not in the node-66
			// case, text alignment 0 also allows it.
			b = vt == 0 || vt == 4;
			if (!b && flg && !f) {
				b = (byte) at.getTextAlignment(d) == 0;
			}
		}

		return b;
	}

	// 获取选区范围
	public static Rectangle getExpandedBounds(TextEditor editor, Point2D.Float point) {
		JalsaLioData data = editor.getContentHolder();
		if (data != null) {
			ISolidObject solidObject = data.getSolidObject();
			if (solidObject != null) {
				// The point's coordinates are put back after getExpandedShape, so the caller's
				// point keeps the values it was passed with.
				float x = point.x;
				float y = point.y;
				Rectangle rectangle = ShapeLayoutUtil.getExpandedShape(editor, solidObject, point).getBounds();
				// Extra DPI-scaled height of 8 below the shape. Returns null without JalsaLio data
				// or object.
				rectangle.height = rectangle.height + UIConstants.DPIAdjust(8);
				point.x = x;
				point.y = y;
				return rectangle;
			}
		}

		return null;
	}

	// 文本区域
	public static Rectangle getInsetBounds(TextEditor text, Point2D.Float point) {
		JalsaLioData data = text.getContentHolder();
		if (data != null) {
			ISolidObject solidObject = data.getSolidObject();
			if (solidObject != null) {
				Rectangle rectangle = ShapeLayoutUtil.getTextShape(text, solidObject, point).getBounds();
				float left = DlgUtility.toPixels(data.getLeftInset());
				float up = DlgUtility.toPixels(data.getTopInset());
				float right = DlgUtility.toPixels(data.getRightInset());
				float bottom = DlgUtility.toPixels(data.getBottomInset());
				// Insets shrink the text box, and int casts truncate. For x=10, width=100 and
				// insets left 2.7, right 3: x becomes 12 and width 94.
				rectangle.x = (int) (rectangle.x + left);
				rectangle.y = (int) (rectangle.y + up);
				rectangle.width = (int) (rectangle.width - (left + right));
				rectangle.height = (int) (rectangle.height - (up + bottom));
				return rectangle;
			}
		}

		return null;
	}

	// 判断坐标是否落在所在框内
	public static boolean containsPoint(Rectangle rect, long mainPos, boolean mainEnd, int x, int y, TextEditor editor) {
		// Any mode other than 0 counts as inside.
		if (editor.getMode() != 0) {
			return true;
		}

		if (rect == null) {
			rect = new Rectangle();
		}

		boolean isContainers = false;
		// On layer 0, the frame comes from the position range. Otherwise it comes from the
		// unzoomed point.
		if (TextEditUtil.getTypeBits(mainPos) == 0L) {
			isContainers = true;
		}

		float r = getBorderService().getZoom(editor);
		float sx = x / r;
		float sy = y / r;

		if (isContainers) {
			rect = LayoutUtils.getFrameBounds(mainPos, mainEnd, rect, editor);
		} else {
			rect = LayoutUtils.getFrameBoundsAt(sx, sy, rect, editor, 1f);
		}

		if (rect != null) {
			if (rect != null) {
				// Frame bounds come back unzoomed and are scaled by the zoom before the test. At
				// zoom 1.5, a frame at x=33 becomes x=49.
				rect.x = (int) (rect.x * r);
				rect.y = (int) (rect.y * r);
				rect.width = (int) (rect.width * r);
				rect.height = (int) (rect.height * r);
				if (rect.contains(x, y)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * 发送改变
	 */
	public static void notifyChanged(TextEditor editor) {
		if (editor == null) {
			return;
		}

		DocumentModel model = editor.getDocument();
		// The change covers the whole current range as offset and length. A range from 10 to 25
		// fires offset 10, length 15.
		long offs1 = model.getAreaStart(0L);
		long offs2 = model.getAreaEnd(0L) - offs1;

		ChangeEvent2 e = new ChangeEvent2(model, offs1, offs2, 4, 1 << 20);
		((WpDocument) model).fireChangedUpdate(e);
		// The batch is ended only after the change event has fired.
		editor.endEdit();
	}

	/**
	 * 更新当前选区
	 */
	public static void applyRange(TextEditor editor, long in) {
		// Negative positions are ignored. The length is the range end minus in.
		if (in < 0) {
			return;
		}
		clearRange(editor, in, editor.getDocument().getAreaEnd(in) - in);
	}

	/**
	 * 获取位置对应的索引
	 */
	public static int getPosition(TextEditor editor, long pos) {
		Point2D.Float cp = null;
		long id = pos;

		long type = TextEditUtil.getTypeBits(id);
		// On these two layers, the paragraph comes from the anchor under the mouse point, not from
		// pos. If no anchor is found, pos is kept.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			cp = ((CaretPainter) editor.getCaret()).getPointerLocation();
			float r = editor.getZoom();
			Anchor node = LayoutUtils.findNodeAtPoint(editor, cp.x / r, cp.y / r);
			if (node != null) {
				id = node.getStartOffset(editor.getDocument());
			}
		}

		return editor.getDocument().getParagraphIndex(id);
	}

	public static TextRun getObjectAt(TextEditor editor, long pos) {
		long id = pos;
		long type = TextEditUtil.getTypeBits(id);
		// On these two layers, the run is looked up at the unzoomed mouse point.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			Point2D.Float cp = null;
			cp = editor.getCaret().getPointerLocation();
			return getObjectAtPoint(editor, id, cp.x / editor.getZoom(), cp.y / editor.getZoom());
		} else {
			return editor.getDocument().getLeafElement(id);
		}
	}

	/**
	 * 获取当前位置Character
	 */
	public static TextRun getObjectAtPoint(TextEditor editor, long pos, float x, float y) {
		long id = pos;

		long type = TextEditUtil.getTypeBits(id);
		// An anchor is used only on these two layers. With no anchor, the lookup falls back to the
		// run at pos.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			Anchor node = LayoutUtils.findNodeAtPoint(editor, x, y);
			if (node != null) {
				return node.getTextRun();
			}
		}

		return editor.getDocument().getLeafElement(id);
	}

	/**
	 * 是否是空白文本
	 */
	public static boolean isBlankText(TextRun a) {
		boolean isblank = true;
		String text = a.getText();
		int len = text.length();
		for (int k = 0; k < len; k++) {
			if (!LayoutUtils.isWhitespace(text.charAt(k))) {
				if (text.charAt(k) != '\t') {
					isblank = false;
					break;
				}
			}
		}

		return isblank;
	}

	/**
	 * 选择的内容是否是空白
	 */
	public static boolean isBlankPrefix(TextRun a, int length) {
		boolean isblank = true;
		String text = a.getText();
		int len = Math.min(text.length(), length);

		for (int k = 0; k < len; k++) {
			if (!LayoutUtils.isWhitespace(text.charAt(k))) {
				if (text.charAt(k) != '　') {
					isblank = false;
					break;
				}
			}
		}

		return isblank;
	}

	/**
	 * Returns null when the context or the panel list is null. Each panel is cast to
	 * DocumentPanel.
	 */
	public static DocumentPanel[] toSegments(AppContext2 context) {
		if (context == null) {
			return null;
		}

		CallbackHandler[] oba = context.getPanelManager().getPanels(context, 1);
		if (oba == null) {
			return null;
		}

		DocumentPanel[] segments = new DocumentPanel[oba.length];
		for (int k = 0; k < oba.length; k++) {
			segments[k] = ((DocumentPanel) oba[k]);
		}

		return segments;
	}

	public static void updateSegments(AppContext2 context, int index) {
		DocumentPanel segments[] = toSegments(context);
		if (segments == null)
			return;

		for (int k = 0; k < segments.length; k++) {
			DocumentPanel holder = segments[k];
			// A split panel has two panes, and both get the index.
			if (holder.isSingleView()) {
				segments[k].getMainEditor().getView().getLayout().setIndex(index);
			} else {
				segments[k].getAuxEditor().getView().getLayout().setIndex(index);
				segments[k].getMainEditor().getView().getLayout().setIndex(index);
			}
		}

		TextEditor editor = getActiveEditor(context);
		// The toolbar is refreshed only for an active group-G editor.
		if (editor != null && isGroupG(editor.getMode())) {
			if (editor.getMainControl().getToolbar() != null) {
				editor.getMainControl().getCommands().refresh(editor.getMainControl().getState());
			}
		}
	}

	// 移动到相邻的域
	public static void navigateCursor(TextEditor editor, boolean isNext) {
		// Every exit that moves the caret ends the batch first.
		editor.beginEdit();

		DocumentModel model = editor.getDocument();

		long oldPosition = editor.getCaretPosition();

		long type = TextEditUtil.getTypeBits(oldPosition);
		FieldManager fieldManager = (FieldManager) model.getHandler(5);
		CharInfo field = null;
		if (isNext) {
			field = fieldManager.nextField(oldPosition);
		} else {
			field = fieldManager.previousField(oldPosition);
		}

		if (field == null) {
			editor.endEdit();
			return;
		}

		long start = field.getStart(model);
		long end = field.getEnd(model);

		long startType = TextEditUtil.getTypeBits(start);
		long endType = TextEditUtil.getTypeBits(end);

		// A field is taken if either end shares the caret's layer. It is also taken when the caret
		// is on the first special layer and the whole field lies on the second.
		if (startType != type && endType != type) {
			if (!(type == 1152921504606846976L && startType == 2305843009213693952L && endType == 2305843009213693952L)) {
				return;
			}
		}

		// Selection is cleared and the batch ended before the caret moves, and the field is
		// selected from start to end.
		editor.getSelectionLayer().clear();
		editor.endEdit();

		CaretPainter ifFE = (CaretPainter) editor.getCaret();
		ifFE.moveTo(start, false);
		ifFE.moveDot(end);
	}

	/**
	 * 选择附近的域
	 */
	public static void navigateSelection(TextEditor editor, boolean isNext) {
		editor.beginEdit();

		editor.dismissPopup();

		DocumentModel model = editor.getDocument();
		long oldPosition = editor.getFieldPosition();
		FieldManager fieldManager = (FieldManager) model.getHandler(5);
		CharInfo field = null;
		FieldHandler fieldHandler = (FieldHandler) model.getHandler(24);
		CharInfo updator = null;

		int type = getDocumentType(model);
		CellFormat cellFormat = model.getEditor();

		if (isNext) {
			// Forward takes the first visible, navigable field starting strictly after the field
			// position. Outside type 3 it must also be in main text. Backward allows a start equal
			// to the field position.
			for (CharInfo t = fieldManager.nextField(oldPosition); t != null; t = fieldManager.nextField(t.getStart(model))) {
				if (t.getStart(model) > oldPosition) {
					if (TableEditUtil.isFieldVisible(editor, t) && fieldHandler.isNavigable(t)) {
						if (type == 3 || TableEditUtil.isInMainText(model, t.getStart(model))) {
							field = t;
							break;
						}
					}
				}
			}
		} else {
			for (CharInfo t = fieldManager.previousField(oldPosition); t != null; t = fieldManager.previousField(t.getStart(model))) {
				if (t.getStart(model) <= oldPosition) {
					if (TableEditUtil.isFieldVisible(editor, t) && fieldHandler.isNavigable(t)) {
						if (type == 3 || TableEditUtil.isInMainText(model, t.getStart(model))) {
							field = t;
							break;
						}
					}
				}
			}
		}

		// 没有找到时从头查找
		if (field == null) {
			if (isNext) {
				// Wrap to the first field. The main-text filter does not apply here, but the start
				// position must be visible.
				for (CharInfo t = fieldManager.getFirstField(64); t != null; t = fieldManager.nextField(t.getStart(model))) {
					long p = t.getStart(model);
					if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && fieldHandler.isNavigable(t)) {
						field = t;
						break;
					}
				}

				// For type 4, a wrapped field before the caret in the same run selects nothing.
				// The caret moves instead to the next non-hidden paragraph, searching forward and
				// then from the top. With no field at all the same move happens.
				if (type == 4) {
					if (field != null) {
						TextRun that = model.getLeafElement(oldPosition);
						TextRun t1 = model.getLeafElement(field.getStart(model));
						if (that != null && t1 != null) {
							if (that == t1 && field.getStart(model) < oldPosition) {
								int pr = model.getParagraphIndex(oldPosition);
								editor.getCaret().setActive(false);
								int paraCount = model.getParagraphCount(0);
								for (int k = pr + 1; k < paraCount; k++) {
									TextRun a = model.getLeafElement(k);
									if (a != null) {
										if (!cellFormat.isHidden(a.getCellRef())) {
											editor.getSelectionLayer().clear();
											editor.endEdit();
											CaretPainter ifFE = (CaretPainter) editor.getCaret();
											ifFE.setAutoScroll(true);
											ifFE.moveTo(a.getStartOffset(model), false);
											return;
										}
									}
								}

								for (int k = 0; k < pr; k++) {
									TextRun a = model.getLeafElement(k);
									if (a != null) {
										if (!cellFormat.isHidden(a.getCellRef())) {
											editor.getSelectionLayer().clear();
											editor.endEdit();
											CaretPainter ifFE = (CaretPainter) editor.getCaret();
											ifFE.setAutoScroll(true);
											ifFE.moveTo(a.getStartOffset(model), false);
											return;
										}
									}
								}
							}
						}
					} else {
						TextRun that = model.getLeafElement(oldPosition);
						if (that == null) {
							return;
						}

						int pr = model.getParagraphIndex(oldPosition);

						editor.getCaret().setActive(false);
						int paraCount = model.getParagraphCount(0);
						for (int k = pr + 1; k < paraCount; k++) {
							TextRun a = model.getLeafElement(k);
							if (a != null) {
								if (!cellFormat.isHidden(a.getCellRef())) {
									editor.getSelectionLayer().clear();
									editor.endEdit();

									CaretPainter ifFE = (CaretPainter) editor.getCaret();
									ifFE.setAutoScroll(true);
									ifFE.moveTo(a.getStartOffset(model), false);
									return;
								}
							}
						}
						for (int k = 0; k < pr; k++) {
							TextRun a = model.getLeafElement(k);
							if (a != null) {
								if (!cellFormat.isHidden(a.getCellRef())) {
									editor.getSelectionLayer().clear();
									editor.endEdit();
									CaretPainter ifFE = (CaretPainter) editor.getCaret();
									ifFE.setAutoScroll(true);
									ifFE.moveTo(a.getStartOffset(model), false);
									return;
								}
							}
						}
					}
				}
			} else {
				field = null;
				CharInfo t = fieldManager.getFirstField(64);
				CharInfo candidate = t;
				// Backward wrap walks all fields and keeps the last navigable one. The candidate
				// advances only while the current field and its position are visible and the next
				// field starts later.
				if (type == 3) {
					while (t != null) {
						long p = t.getStart(model);
						CharInfo nextNode = fieldManager.nextField(p);
						// At the last field, type 3 also requires that field's position to be
						// visible. Type 4 does not.
						if (nextNode == null && fieldHandler.isNavigable(candidate) && TableEditUtil.isPositionVisible(editor, p)) {
							field = candidate;
							break;
						}

						if (nextNode != null) {
							if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && nextNode.getStart(model) > t.getStart(model)) {
								if (!fieldHandler.isNavigable(nextNode)) {
									t = nextNode;
									continue;
								} else {
									candidate = t = nextNode;
									continue;
								}
							}
						}
						t = nextNode;
					}
				} else if (type == 4) {
					while (t != null) {
						long p = t.getStart(model);
						CharInfo nextNode = fieldManager.nextField(p);
						if (nextNode == null && fieldHandler.isNavigable(candidate)) {
							field = candidate;
							break;
						}

						if (nextNode != null) {
							if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && nextNode.getStart(model) > t.getStart(model)) {
								if (!fieldHandler.isNavigable(nextNode)) {
									t = nextNode;
									continue;
								} else {
									candidate = t = nextNode;
									continue;
								}
							}
						}
						t = nextNode;
					}

					if (field != null) {
						// For type 4, a wrapped field after the caret is not selected. The caret
						// goes to the end of the nearest non-hidden paragraph at or before it,
						// then from the last paragraph down.
						if (field.getStart(model) > oldPosition) {
							TextRun that = model.getLeafElement(oldPosition);
							if (that == null) {
								return;
							}

							int pr = model.getParagraphIndex(oldPosition);
							for (int k = pr; k >= 0; k--) {
								TextRun a = model.getLeafElement(k);
								if (a != null) {
									if (!cellFormat.isHidden(a.getCellRef())) {
										long preEnd = a.getEndOffset(model);
										// The end is stepped back one without going below 0: 40
										// becomes 39, and 0 stays 0.
										preEnd = preEnd != 0 ? preEnd - 1 : 0;
										editor.getSelectionLayer().clear();
										editor.endEdit();
										CaretPainter ifFE = (CaretPainter) editor.getCaret();
										ifFE.setAutoScroll(true);
										ifFE.moveTo(preEnd, true);
										return;
									}
								}
							}

							for (int k = model.getParagraphCount(0) - 1; k > pr; k--) {
								TextRun a = model.getLeafElement(k);
								if (a != null) {
									if (!cellFormat.isHidden(a.getCellRef())) {
										long preEnd = a.getEndOffset(model);
										preEnd = preEnd != 0 ? preEnd - 1 : 0;
										editor.getSelectionLayer().clear();
										editor.endEdit();
										CaretPainter ifFE = (CaretPainter) editor.getCaret();
										ifFE.setAutoScroll(true);
										ifFE.moveTo(preEnd, true);
										return;
									}
								}
							}
						}
					}
				}
			}

			if (field == null) {
				editor.endEdit();
				return;
			}
		}

		// A type-131 field at the old position with state 1 and navigable is applied, and
		// refreshed if needed, before the selection moves.
		updator = fieldHandler.getFieldAt(model, oldPosition);
		if (updator != null && updator.getType() == 131) {
			if (fieldHandler.getState(updator) == 1) {
				if (fieldHandler.isNavigable(updator)) {
					TableEditUtil.applyField(editor, updator);
					if (fieldHandler.needsRefresh(updator)) {
						fieldHandler.refresh(editor);
					}
				}
			}
		}

		long start = field.getStart(model);
		long end = field.getEnd(model);

		// The tip is read before the batch ends and shown after.
		String tip = fieldHandler.getTip(field);

		editor.endEdit();

		if (tip != null) {
			editor.getMainControl().showTip(tip);
		}

		editor.getSelectionLayer().clear();

		CaretPainter ifFE = (CaretPainter) editor.getCaret();
		ifFE.moveTo(start, false);
		ifFE.moveDot(end);
		// Stored so the next call continues from this field.
		editor.setFieldPosition(start);

		// Type 133 opens the paste menu at the start; any other type closes the popup.
		if (field.getType() == 133) {
			PasteMenuUtil.showMenu(editor, start);
		} else {
			editor.dismissPopup();
		}
	}

	public static void setSuppressHitTest(boolean b) {
		// The flag is static, so every editor shares it.
		rotateMode = b;
	}

	public static boolean isSuppressHitTest() {
		return rotateMode;
	}

	public static void setSuppressSelection(boolean b) {
		pageNumberVisible = b;
	}

	public static boolean isSuppressSelection() {
		return pageNumberVisible;
	}

	/** When a scroll arrow or thumb was last pressed (ms); the auto-repeat timer measures from it. */
	private static long pressTime;

	public static void setPressTime(long time) {
		pressTime = time;
	}

	public static long getPressTime() {
		return pressTime;
	}

	/** Set while a page-wise caret move scrolls the view (DocumentViewUtils' page up/down). */
	private static boolean pageMoving;

	/** Set while the mouse wheel scrolls the view. */
	private static boolean scrolling;

	public static void setPageMoving(boolean moving) {
		pageMoving = moving;
	}

	public static boolean isPageMoving() {
		return pageMoving;
	}

	public static void setScrolling(boolean value) {
		scrolling = value;
	}

	public static boolean isScrolling() {
		return scrolling;
	}

	/** The id and index kept by setCachedId/setCachedIndex until the next call. */
	private static long cachedId;

	private static int cachedIndex;

	public static void setCachedId(long cached) {
		cachedId = cached;
	}

	public static long getCachedId() {
		return cachedId;
	}

	public static void setCachedIndex(int cached) {
		cachedIndex = cached;
	}

	public static long getCachedIndex() {
		return cachedIndex;
	}

    /**
         * 对齐编辑视图与锚点的y坐标。
    
         * 将文本滚动区的y坐标设置为锚点滚动区的y坐标。
    
         * @param view 编辑视图实例，可为 null（此时静默返回）。
         */
    public static void alignToAnchorY(final TextEditor view) {
		if (null == view) {
			return;
		}

		Container container = view.getParent();
		while (!(container instanceof DocumentPanel)) {
			if (null == container) {
				return;
			}
			container = container.getParent();
		}

		final DocumentPanel docPanel = (DocumentPanel) container;
		ScrollElementLayout eTxtScroll = docPanel.getTextScroll();
		ScrollElementLayout eAnchorScroll = docPanel.getAnchorScroll();

		if (null == eAnchorScroll || null == eTxtScroll) {
			return;
		}

		final Point txtPoint = eTxtScroll.getPosition();
		final Point anchorPoint = eAnchorScroll.getPosition();
		txtPoint.y = anchorPoint.y;
		eTxtScroll.setPosition(txtPoint);
	}

	/**
		 * 如果选定了图形对象或超链接,则对其进行编辑,否则进行插入操作
	
		 * @param au
		 *            应用上下文
		 *
		 * @param mode
		 *            模式  = 0，插入模式；否则为编辑模式
	
		 * @param ctrl
		 *            文档控制器
		 *
		 * @param aShapeMD
		 *            图形对象协调器
		 * @param view
		 *            编辑视图实例
		 */
	public static void insertOrEditHyperlink(final AppContext2 au,
			final TextEditor view, final int mode,
			final DocumentController ctrl, final IShapeMediator aShapeMD) {
				IShapeMediator targetMD = aShapeMD;
				if(aShapeMD.getView().isEditing())
				{
					TextEditor view_ = ShapeEditorLookup
							.findDocument(ShapeObjectUtils.getSelectedChildren(aShapeMD.getSelectedObjects()));
					if(null != view_){
						targetMD = view_.getShapeMediator();
					}
				}
        ISolidObject[] aTargets = ShapeObjectUtils.getSelectedChildren(targetMD.getSelectedObjects());

		if ((null != aTargets) && (aTargets.length == 1)&&
				(!aShapeMD.getView().isEditing() || BorderUtil.isTextShape(aTargets[0])||aTargets[0].isJalsaLio())) {
			// 有图形对象被选定
			final BarcodeEditCommand undo = new BarcodeEditCommand(aShapeMD,
					aTargets, aTargets
					,true);
			undo.addEdit(new ShapeSnapshot(targetMD, aTargets,
					2));
			undo.end();
			final BorderState hyperlink = 
					(BorderState)aTargets[0].getHyperLinkByPointer();
			HyperlinkDialog dlg=new HyperlinkDialog(au.getMainFrame(), true, 3,
					hyperlink, aTargets[0].getCellObjectSheet(),
							"<<在文档中选定的内容>>", false);
					if(dlg.isOK()){
			
					targetMD.fireUndoableEditUpdate(undo, (mode == 0 ? "插入超链接"
							: "编辑超链接"));}
			return;
		}

		view.finishComposition();
		long start = view.getSelectionStart();
		long end = view.getSelectionEnd();

		final DocumentModel tm = view.getDocument();
		// 选择区域结束于表格内部时不处理
		if(start!=end)
		{
			final ShapeNode parentNode = TableHelper.findTableContaining(tm,
				end - 1);
			if (parentNode != null && end < parentNode.getEnd()) {
				return;
			}
		}
		long originalStart = start;
		long originalEnd = end;

		final LinkController hsc = (LinkController) tm.getHandler(4);

		long cursor = hsc.findLink(start, end, true);
		if (cursor != -1) {
			TextRun orgRun = view.getDocument().getLeafElement(cursor);
			BorderState orgUrl = view.getDocument().getEditor().getImageStyle(orgRun.getCellRef());
			while (orgUrl == null && cursor != -1) {
				cursor = hsc.nextLink(cursor + 1, end);
				orgRun = view.getDocument().getLeafElement(cursor);
				orgUrl = view.getDocument().getEditor().getImageStyle(orgRun.getCellRef());
			}
		}

		boolean hasHandler = (cursor == -1 ? false : true);

		EditorHelper.prepareHyperlinkEdit(view);
		// 记录原来选择的超链接状态
		int lastHyperlinkStatus = ((DocumentPane) view).getLinkTracker() == null ? 0 : ((DocumentPane) view)
				.getLinkTracker().getStatus();
		if (!hasHandler) {
			String name = tm.getString(start, end - start);
			int nameLength = name.length();
			final BorderState url = 
					tm.getEditor().getImageStyle(
						tm.getLeafElement(start).getCellRef());
			final long lineStart = tm.getParagraphAt(start)
					.getStartOffset(tm);
			final long lineEnd = tm.getParagraphAt(start).getEndOffset(tm) - 1;
			
			final CommentSorter csm = (CommentSorter)tm
					.getHandler(3);
			ISolidObject shape = csm.findShape(view);
			final long shapeStart = (shape != null)? ((WpShape)shape.getDataByPointer()).getOffset():-1;
		
			TextRun run = OffsetLocator.findNode(tm, start);
			boolean isContainEnter = false;// 选择是否包含最后的回车符
			if (run != null && (nameLength == (run.getEndOffset(tm) - start + 1))
					&& (name.charAt(nameLength - 1) == '\n' || name
							.charAt(nameLength - 1) == '\r')) {
				isContainEnter = true;
				view.getCaret().setPosition(start);
			}

			Anchor anchor = LayoutUtils
					.getFirstAt((DocumentPane) view, start);
			RulerIndentMarker ruler_l = PageLayout3.getInstance().findRuler(anchor,
				start - 1, true);
			RulerIndentMarker ruler_r = PageLayout3.getInstance().findRuler(anchor,
				start + 1, true);
			boolean isFirPageRuler = false;
			if (start == end
					&& ((ruler_l != null && ruler_l.getStart(tm) == lineStart && ruler_l
							.getEnd(tm) == start) || (ruler_r != null
							&& ruler_r.getEnd(tm) == lineEnd && ruler_r.getStart(tm) == end))) {
				isFirPageRuler = true;
			}
			// 这里加上对光标前是对象的处理 将选择区域重新向后圈一格
			// 1. 当前光标前无选择                                           
			// 2. 当前光标不等于行首尾
			// 3. 当前光标不等于对象开始
			if ((nameLength == 0) && (url == null) && (start != lineStart)
					&& (start != lineEnd) && (start != shapeStart) 
					&& !isFirPageRuler) {
				if(tm!=null)
					tm.putUserData("isCrossOffset", true);
				long starttemp = crossStartOffset(view, start);
				long endtemp = crossEndOffset(view, end);
				if(tm!=null)
					tm.putUserData("isCrossOffset", null);
				long cursorTemp = hsc.nextLink(starttemp, starttemp);
				long startNew = hsc.linkStart(starttemp, starttemp, cursorTemp);
				if (cursorTemp != -1) {
					starttemp = startNew;
				}
				if (starttemp != endtemp) {
					view.getCaret().setPosition(starttemp);
					view.getCaret().moveDot(endtemp);
				}
			} else if (!isContainEnter && nameLength != 0
					&& (name.charAt(nameLength - 1) == '\n' || name
							.charAt(nameLength - 1) == '\r')) {
				// 当前选择最后一个为回车符，将选择区域缩进一个
				view.getCaret().setPosition(start);
				view.getCaret().moveDot(end - 1);
			}

			// 如果选定了图形对象，则编辑图形对象中的超链接
			aTargets = ShapeObjectUtils.getSelectedChildren(targetMD.getSelectedObjects());
			if ((null != aTargets) && (aTargets.length == 1)&&
					(!aShapeMD.getView().isEditing() || BorderUtil.isTextShape(aTargets[0]))) {
				// 有图形对象被选定
				final BarcodeEditCommand undo = new BarcodeEditCommand(aShapeMD,
						aTargets, aTargets
						,true);
				undo.addEdit(new ShapeSnapshot(targetMD, aTargets,
						2));
				undo.end();
				final BorderState hyperlink = 
						(BorderState)aTargets[0].getHyperLinkByPointer();
				HyperlinkDialog dlg=new HyperlinkDialog(au.getMainFrame(), true, 3,
						hyperlink, aTargets[0].getCellObjectSheet(),
								"<<在文档中选定的内容>>", false);
						if(dlg.isOK()){
				
						targetMD.fireUndoableEditUpdate(undo, (!hasHandler ? "插入超链接"
								: "编辑超链接"));}
				return;
			} else {
				String nameTemp = hsc.getDisplayName(view);
				nameTemp = nameTemp.replaceAll(String.valueOf('\f'), "");
				nameTemp = nameTemp.replaceAll(String.valueOf('\u000F'), "");
				boolean isSupport=true;
				if(nameTemp.equals("<<在文档中选定的内容>>"))
					isSupport=false;
				HyperlinkDialog hyperlinkDlg = new HyperlinkDialog(au.getMainFrame(), true,
						1, null, tm.getDocument(),
						nameTemp, isSupport,
								ctrl);
				if (hyperlinkDlg.isCancelled()) {
					// 取消超链接，那么恢复原来选中的内容
					view.getCaret().setPosition(originalStart);
					view.getCaret().moveDot(originalEnd);

					if (view.getLinkTracker() != null) {
						view.getLinkTracker().setStatus(
							lastHyperlinkStatus);
					}
				}
			}
		} else if (hasHandler) {
			// 有关联的超链接时
			String name = tm.getString(start, end - start);
			int nameLength = name.length();
			// 选择以回车符结束时，将选择区域缩进一个
			if (nameLength != 0 && name.charAt(nameLength - 1) == '\r') {
				view.getCaret().setPosition(start);
				view.getCaret().moveDot(end - 1);
			}
			TextRun orgRun = tm.getLeafElement(cursor);
			BorderState url = tm.getEditor().getImageStyle(orgRun.getCellRef());

			if (url != null) {			
				final TextRun run = OffsetLocator.findNode(tm, start);			
				if(run != null){
					run.activate(tm);
				}

				// 取得 显示名
				String nameStr = hsc.getDisplayName(view);
				if (nameStr.equals("<<在文档中选定的内容>>")) {

				} 
				else if (!nameStr.equals("")&&(nameStr.charAt(nameStr.length() - 1) == '\n')) {
					nameStr = "<<在文档中选定的内容>>";
				}
				
				boolean isSupport = true;
				if (nameStr.equals("<<在文档中选定的内容>>")) {
					isSupport = false;
				}				
				new HyperlinkDialog(au.getMainFrame(), true,
						1, url, tm.getDocument(),
						nameStr, isSupport, ctrl);
			}
		}
	}

	/**
		 * 重置输入状态。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void resetEditState(final TextEditor view) {
		if (view.getActionHandler() == null) {
			return;
		}

		view.getMarker().getMouseHandler().resetButton();
		view.getMarker().cancelDrag();
		view.getMarker().getMouseHandler().reset();
		view.setInputActive(false);
	}

	/**
		 * 获取当前输入目标。
	
		 * 在分割显示的情况下，返回父容器较高的那个编辑视图。
	
		 * @param view 编辑视图实例，不可为 null。
		 * @return TextEditor 当前处于输入状态的编辑视图。
		 */
    public static TextEditor resolveTargetView( TextEditor view) {
		final DocumentPanel dd = (DocumentPanel) EditorHelper
				.getNotePane(view);
		if (dd != null && !dd.isClosed() && dd.getAuxEditor() != null) {
			if (dd.isSplit()) {
				final Component com1 = dd.getAuxEditor().getParent();
				final Component com2 = dd.getMainEditor().getParent();
				if (com1.getHeight() > com2.getHeight()) {
					return dd.getAuxEditor();
				} else {
					return dd.getMainEditor();
				}
			} else {
				return view;
			}
		} else {
			return view;
		}
	}

	/**
		 * 去掉选择区域内各段落首尾的空白字符。
	
		 * @param view 编辑视图实例，可为 null（此时静默返回）。
		 */
	public static void trimSelectionWhitespace( TextEditor view) {
		if (view == null) {
			return;
		}
		if (EditorHelper.isBodyFrame(view.getFrameType())
				|| view.getFrameType() == 13) {
			boolean isChanged = false;
			int startKey = 0;
			int endKey = 0;

			WpDocument tm = (WpDocument) view.getDocument();

			long selStart = view.getSelectionStart();
			long selEnd = view.getSelectionEnd();

			boolean isGap = selStart != selEnd;

			startKey = tm.getLayoutCache().insert(selStart, false);
			endKey = tm.getLayoutCache().insert(selEnd, isGap);

			long[] highlights = view.getHighlights();
			long[] newHighlights = new long[(int) highlights[0] * 2];
			int[] highlightsKeys = new int[(int) highlights[0] * 2];
			for (int i = 1; i < highlights[0] + 1; i++) {
				newHighlights[2 * (i - 1)] = highlights[2 * i];
				newHighlights[2 * i - 1] = highlights[2 * i + 1];

				highlightsKeys[2 * (i - 1)] = tm.getLayoutCache().insert(
						newHighlights[2 * (i - 1)], false);
				highlightsKeys[2 * i - 1] = tm.getLayoutCache().insert(
						newHighlights[2 * i - 1], true);
			}

			TextRun run = null;
			for (int i = 0; i < newHighlights.length / 2; i++) {
				run = tm.getParagraphAt(newHighlights[2 * i]);
				while (run != null && run.getStartOffset(tm) <= newHighlights[2 * i + 1]) {
					long pos = run.getStartOffset(tm);
					long runStart = pos;
					long runEnd = run.getEndOffset(tm);
					// 记录段尾待删除区域的位置（不含段落结束符）
					long markStart = runEnd - 1;
					long markEnd = markStart;
					long realStart = pos;
					// 段首空白
					while (pos < runEnd) {
						char c = tm.getCharAt(pos);

						CellFormat fm = tm.getEditor();
						TextRun cr = tm.getLeafElement(pos);
						BorderState ur = cr != null ? fm.getImageStyle(cr.getCellRef())
								: null;

						if (c == '\b') {
							ISolidObject object = ShapeLayoutUtil.getObjectAt(tm, pos);
							if (object != null && object.getLayoutType() != 6) {
								if (pos != runStart) {
									tm.removeText(runStart, pos - runStart);
									isChanged = true;
									int len = newHighlights.length;
									for (int k = 0; k < len; k++) {
										newHighlights[k] = tm.getLayoutCache().getPosition(
												highlightsKeys[k]);
									}
									pos = run.getStartOffset(tm) + 1;
									runStart = pos;
									continue;
								}
								runStart += 1;
								pos += 1;
								continue;
							}
						} else if ((c == ' ' && ur == null)
								|| (c == '\u3000')
								|| (c == '\t')) {
							pos += 1;
							continue;
						}
						break;
					}
					if (pos != runStart) {
						try {
							tm.setInternalEdit(true);
							tm.removeText(runStart, pos - runStart);
							markStart = runEnd - (pos - runStart)
									- 1;
							markEnd = markStart;
						} finally {
							tm.setInternalEdit(false);
						}
						isChanged = true;

						int len = newHighlights.length;
						for (int k = 0; k < len; k++) {
							newHighlights[k] = tm.getLayoutCache().getPosition(
									highlightsKeys[k]);
						}
					}
					// 段尾空白
					while (realStart < markStart) {
						char c = tm.getCharAt(markStart - 1);
						if (c == '\b') {
							ISolidObject object = ShapeLayoutUtil.getObjectAt(tm, markStart - 1);
							if (object != null && object.getLayoutType() != 6) {
								if (markStart != markEnd) {
									tm.removeText(markStart, markEnd - markStart);
									isChanged = true;
									int len = newHighlights.length;
									for (int k = 0; k < len; k++) {
										newHighlights[k] = tm.getLayoutCache().getPosition(
												highlightsKeys[k]);
									}
									markStart -= 1;
									markEnd = markStart;
									continue;
								}
								markStart -= 1;
								markEnd -= 1;
								continue;
							}
						} else if ((c == ' ')
								|| (c == '\u3000')
								|| (c == '\t')) {
							markStart -= 1;
							continue;
						}
						break;
					}
					if (markStart != markEnd) {
						try {
							tm.setInternalEdit(true);
							tm.removeText(markStart, markEnd - markStart);
						} finally {
							tm.setInternalEdit(false);
						}
						isChanged = true;

						int len = newHighlights.length;
						for (int k = 0; k < len; k++) {
							newHighlights[k] = tm.getLayoutCache().getPosition(
									highlightsKeys[k]);
						}
					}
					if (run.getEndOffset(tm) == tm.getParagraphEnd(pos)) {
						break;
					}
					run = tm.getParagraphAt(run.getEndOffset(tm));
				}
			}

			if (isChanged) {
				
				view.fireAttributeChange(); // 激发属性变化事件

				if (newHighlights.length == 2
						&& newHighlights[0] == newHighlights[1]) {
					view.getCaret().setPosition(newHighlights[0]);
				} else {
					long[] copyHighlight = copyRangesWithOffset(view, newHighlights);
					view.getRangeSelection().setHighlights(copyHighlight);

					long start = tm.getLayoutCache().getPosition(startKey);
					long end = tm.getLayoutCache().getPosition(endKey);
					
					
					if (start == end) {
						view.getCaret().clearMark();
					}
					((CaretPainter) view.getCaret()).setRange(
							end, start, true);
				}
			}

			for (int i = 0, len = highlightsKeys.length; i < len; i++) {
				tm.getLayoutCache().removeMark(highlightsKeys[i]);
			}
			tm.getLayoutCache().removeMark(startKey);
			tm.getLayoutCache().removeMark(endKey);
		}
	}

	/**
		 * 复制当前高亮数组，并从第三个元素起写入给定的区域。
		 */
	public static long[] copyRangesWithOffset(TextEditor view,long[] ranges) {
		long[] highlight_tmp = view.getHighlights();
		long[] highlight_temp =new long[highlight_tmp.length];
		System.arraycopy(highlight_tmp, 0, highlight_temp, 0, highlight_temp.length);
		for (int i = 0,len = ranges.length; i < len; i++) {
			highlight_temp[i + 2] = ranges[i];
		}
		return highlight_temp;
	}

	/**
		 * 从输入处理器中注销当前编辑视图。
	
		 * @param view 编辑视图实例；可为 null（此时静默返回）。
		 */
    public static void unregisterView( TextEditor view) {
		if (null == view || (view instanceof ZoomView)) {
			return;
		}
		boolean NotHF = (!(view instanceof DocumentPane) || view
				.getFrameType() != 28);
		if (NotHF) {
			 ((DocumentPane) view).getInputHandler().unregister(view);
		}

	}

	/**
		 * 如果编辑视图不是特定类型，则取消所有图形对象选择。
	
		 * @param view 编辑视图实例；可为 null（此时静默返回）。
		 */
    public static void deselectUnlessExcluded( TextEditor view) {
		if (view == null) {
			return;
		}
		int type = view.getFrameType();
		if (isExcludedFrame(type)) {
			return;
		}
		
		if (!(view instanceof DocumentPane)
				|| view.getFrameType() != 28)
			view.getShapeMediator().deSelectAll();
	}

	/**
		 * 能力 288 可用且开启时，设置撤销支持的自动撤销模式。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void applyFeature288(final TextEditor view) {
		if (view.getActionHandler() == null) {
			return;
		}
		if (view.getActionHandler().getCapabilities().isSupported(288))
		{
			if(view.getActionHandler().getCapabilities().isEnabled(288))
			{
				if (view != null) {
					if(view.getUndoManager() != null)
					{
						view.getUndoManager()
						.setAutoUndoMode(0); 
					}
				}
			}
		}
	}

	/**
		 * 能力 321 可用且开启时，关闭撤销支持的异常标记。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void applyFeature321( TextEditor view) {
		if (view.getActionHandler() == null) {
			return;
		}
		if (view.getActionHandler().getCapabilities().isSupported(321))
		{
			if(view.getActionHandler().getCapabilities().isEnabled(321))
			{
				if (view != null) {
					if(view.getUndoManager()!= null)
					{
						view.getUndoManager()
						.setExceptionMarking(false); 
					}
				}
			}
		}
	}

 /**
       * 取消当前编辑视图的多选（范围选择）模式。
      
       @param view 编辑视图实例；可为 null（此时静默返回）。
      */
    public static void cancelSelectionMode(final TextEditor view) {
		if(null == view){
			return;
		}
		if (null != view.getRangeSelection()
				&& view.getRangeSelection().getMode() != -1) {
			view.setRangeMode(false);
			view.getRangeSelection().resetRange(false, null, -1);
			view.getRangeSelection().setRepaintAll(true);
			view.getCaret().setVisibleFlag(true);
			view.repaint();
		}
	}

	/**
		 * 判断当前光标位置（比较模式下）的布局节点处是否有标记。
	
		 * @param view 编辑视图实例，不可为 null。
		 * @return boolean 光标处于比较模式且该位置标记不为 0 时返回 true。
		 */
    public static boolean hasDropTargetAt( TextEditor view) {
		long typeFlag = TextEditUtil.getTypeBits(view.getCaret().getDot());
		if (typeFlag != 1152921504606846976L
				&& typeFlag != 2305843009213693952L)
			return false;
		CaretPainter fe = (CaretPainter) view.getCaret();

		float znum = EditorHelper.getBorderService().getZoom(view);
		Point2D.Float cpoint = fe.getCaretPoint();
		LayoutNode node = LayoutUtils.findNodeAtPoint(view,
				cpoint.x / znum, cpoint.y / znum);
		if (node != null) {
			DocumentModel tm = view.getDocument();
			if (tm.getMarkAt(node.getStart(tm)) != 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
		 * 根据移动后的目标点计算下一个光标位置。
	
		 * 光标位于元素边界外时移到边界内侧；否则按元素的方向比较目标点与
		 * 前后字符的位置，决定向前或向后移动一格。
	
		 * @param aViewEdit 编辑视图实例，不可为 null。
		 * @param newCursor 新的光标位置。
		 * @param afterPoint 移动后的目标点。
		 * @return long 计算得到的下一个光标位置，可能返回原始位置。
		 */
    public static long nextCaretPosition(final TextEditor aViewEdit,
			final long newCursor, final Point afterPoint) {

		DocumentModel dm = aViewEdit.getDocument();
		CellFormat hs = dm.getEditor();

		app.view.text.caret.CaretState cs = aViewEdit
				.getCaret();
		long cur = newCursor;
		long ff = newCursor;
		TextRun element = dm.getElementAt(cur);
		if (TextEditUtil.getTypeBits(cur) == 1152921504606846976L) {
			element = dm.getActiveElement(cur);
		}
		if (TextEditUtil.getTypeBits(cur) == 2305843009213693952L) {
			element = dm.getInactiveElement(cur);
		}
		int depth = hs.getWritingMode(element);
		long caretStart = DocumentViewUtils.getStartPosition(dm, cur);
		long caretEnd = DocumentViewUtils.getEndPosition(dm,
				cur > caretStart && cs.isLeadingBias() ? cur - 1 : cur);

		if (cur <= caretStart) {
			ff = caretStart + 1;
		} else if (cur >= caretEnd) {
			ff = caretEnd - 1;
		} else if ((cur > caretStart) && (cur < caretEnd)) {
			long left = cur - 1;
			long right = cur + 1;
			long docLeft = left;
			long docRight = right;

			Rectangle lRec = aViewEdit.getEditorUI().modelToView(left,
					cs.isLeadingBias(),
					cs.getCaretPoint());
			Rectangle cRec = aViewEdit.getEditorUI().modelToView(cur,
					cs.isLeadingBias(),
					cs.getCaretPoint());

			if (lRec == null || cRec == null) {
				return newCursor;
			}

			if (depth != 0
					&& depth != 4) {
				if ((afterPoint.y >= lRec.y) && (afterPoint.y <= cRec.y)) {
					ff = docLeft;
				} else {
					ff = docRight;
				}
			} else {
				if (afterPoint.x >= lRec.x && afterPoint.x <= cRec.x) {
					ff = docLeft;
				} else {
					ff = docRight;
				}
			}
		}

		return ff;
	}

    /**
     * 在空格输入时尝试执行自动格式化。
     *
     * 根据光标位置检测是否适用缩进格式化，如果满足条件则执行自动格式并触发更新操作。
     *
     * @param editor 文档编辑对象
     * @param preChar 输入的字符串
     *
     * @return 自动格式化是否成功
     */
    public static boolean tryAutoFormatOnSpace(TextEditor editor, String preChar) {
        DocumentModel doc = editor.getDocument();
        if (!EditorHelper.isGroupG(editor.getViewType())) {
            return false;
        }

        if (editor.getCaret().isReadOnly() || (doc.hasProtection()
                && doc.getProtectionType() == 2)) {
            return false;
        }

        if (!EntryIndex.isAutoFormatEnabled(editor.getEditorPane())) {
            return false;
        }

        if (preChar == null || preChar.length() != 1 || !preChar.equals(" ")) {
            return false;
        }
        if (!editor.getActionHandler().checkEditable(editor, 1023)) {
            return false;
        }

        ShapeEditor shapeEditor = (ShapeEditor)editor.getShapeEditor();

        ISolidObject[] objs = null;
        if (shapeEditor != null) {
            objs = shapeEditor.getSelectedObjects();
        }
        if (objs != null && shapeEditor.getView() != null
                && (!shapeEditor.getView().isEditing() || objs[0].isChartType())) {
            return false;
        }
        if (objs != null && objs.length == 1) {
            if (objs[0].isJalsaLio()) {
                return false;
            }
        }

        if (editor.getPendingEdit() == null) {
            long d = editor.getCaret().getDot();
            TextRun tr = doc.getLeafElement(d);
            CellFormat fmt = doc.getEditor();

            int k = fmt.getTableLevel(tr.getCellRef());
            if (k >= 0) {
                return false;
            }

            if (BorderResolver.hasBorderAt(editor, d)) {
                return false;
            }

            if (editor.getViewType() == 1) {
                return false;
            }

            if (EditorHelper.isBlockedAt(editor.getDocument(), d)) {
                return false;
            }
            if (!LockedTextHelper.isPositionEditable(doc, d)) {
                return false;
            }

            int mode = fmt.getOrientation(tr.getCellRef());
            if (mode != 0 && mode != 3) {
                return false;
            }

            long start = tr.getStart(doc);
            long end = tr.getEnd(doc);
            boolean isContainsText = false;

            for (long i = start; i < end - 1; i++) {
                char twoChar = doc.getCharAt(i);

                if (twoChar != ' ' && twoChar != '\u3000' && twoChar != '\t' && twoChar != 15) {
                    isContainsText = true;
                    break;
                }
            }

            // 当整段都是空白字符时，不处理
            if (!isContainsText) {
                return false;
            }

            boolean flag = false;

            // 不处理有特殊符号的行
            LayoutNode layout = LayoutUtils.findAt(editor, d, editor.getCaret().isBack());
            if (layout != null) {
                long lstart = layout.getStartOffset(doc);
                long lend = layout.getEndOffset(doc);

                // 该排版节点只有一个字符且是特殊换行符，不处理
                if (lstart + 1L == lend) {
                    String str = doc.getString(lstart, 1L);
                    if (str != null) {
                        char c = str.charAt(0);
                        if (c == '\n' || c == 11 || c == 15 || c == '\f' || c == 14 || c == '\r') {
                            flag = true;
                        }
                    }
                }

                // 只有两个字符，且第一个字符为\u0008，且第二个字符为特殊换行符，不处理
                if (lstart + 2L == lend) {
                    if (doc.getCharAt(lstart) == (char)8) {
                        ISolidObject obj = ShapeLayoutUtil.getObjectAt(doc, lstart);
                        if (obj != null && obj.getLayoutType() != 6) {
                            char c1 = doc.getCharAt(lstart + 1L);
                            if (c1 == '\n' || c1 == 11 || c1 == 15 ||
                            c1 == '\f' || c1 == 14 || c1 == '\r') {
                                flag = true;
                            }
                        }
                    }
                }

                // 光标在排版行首且后面还有两个以上排版节点时不处理
                if ((lstart == d) && (layout.getNext() != null))
                    if (layout.getNext().getNext() != null)
                        flag = true;

                int lineCount = fmt.getLineCount(doc.getParagraphElement(d).getCellRef());
                int lineIndex = countRowsAt(editor, d, true);

                // 多行段落中，光标位于第二行之后
                if ((lineCount > 1) && (lineIndex > 2))
                    if (layout.getNext().getNext() != null)
                        flag = true;
            }

            long off = DocumentViewUtils.getLineStart(editor, d);
            // 是否为超链接
            boolean isHyperlink = ((CommentSorter)doc.getHandler(3))
                           .isHyperlinkRange(off, d);

            AttributeSet2 attrs = new AttributeSet2();

            float charWidth = FlagUtil.getCharWidth(doc, d);
            float spaceWidth = LayoutUtils.getSpaceWidth(doc, d);
            float inputDelta = 0.5f;
            // 如果采用输入法操作，加大差值
            if (ENativeMethods.getInputMethodState() == 1) {
                inputDelta = 1.0f;
            }
            // 光标所在行从段落开头开始，且不在超链接中
            if (off == tr.getStart(doc) && !isHyperlink) {
                if (flag) {
                    // 跳过控制字符后若已到段落末尾，不处理
                    long tempRun = d;
                    while (true) {
                        char c = doc.getCharAt(tempRun);
                        if (c == (char)14 || c == (char)15 || c == (char)8) {
                            tempRun++;
                            continue;
                        }
                        if (tempRun + 1L == tr.getEnd(doc))
                            return false;
                        break;
                    }
                }

                // 沿后续段落查找可沿用的格式
                CellRef ref1 = tr.getCellRef();
                TextRun tr1 = tr;
                long offStart = tr1.getEnd(doc);
                TextRun tr2 = doc.getPrecedingRun(offStart - 1L);
                CharStyle style = new CharStyle();
                while ((tr2 != null) && (tr2.getText().equals("\n"))) {
                    if (fmt.matchFormat(tr2, tr1, style)) {
                        tr1 = doc.getLeafElement(offStart);
                        if (tr1 == null) break;
                        offStart = tr1.getEnd(doc);
                        tr2 = doc.getPrecedingRun(offStart - 1L);
                    } else {
                        break;
                    }
                }
                ref1 = ((tr1 != null) && (tr != tr1)) ? tr1.getCellRef() : ref1;

                int autoLabelMode = fmt.getSpecialIndentType(ref1);
                float form1 = fmt.getMeasure(ref1);
                float form2 = fmt.getSignedIndent(ref1);
                boolean bc1 = fmt.hasFlagBit(ref1);
                boolean bc2 = fmt.isIndentFlagged(ref1);
                boolean bc3 = editor.getEditorPane().getSettings().isCharUnitIndent(editor.getEditorPane());	// 是否采用字符为单位设置缩进

                // 按字符设置缩进时，将缩进值换算为字符单位
                form1 = (bc1 ? form1 : (bc3) ? form1 / spaceWidth : form1);
                form2 = (bc2 ? form2 : (bc3) ? form2 / charWidth : form2);
                bc1 = (bc1 || bc3);
                bc2 = (bc2 || bc3);

                // 最大行宽
                float maxLineHeight = getLineHeightFactor(editor, d);

                if (autoLabelMode == 0) {
                    fmt.setSpecialIndentType(attrs, 1);

                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                    } else {	// 单位为字符间距
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                    }
                } else if (autoLabelMode == 1) {
                    if (layout != null && (layout.getStartOffset(doc) != off))
                        return false;

                    fmt.setSpecialIndentType(attrs, 1);
                    if (bc2) {	// 单位都是char
                        if (bc1) {	// 单位为char
                            if (((form1 + inputDelta) * spaceWidth + form2 * charWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + form2 * charWidth + (inputDelta * spaceWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    } else {	// 首行缩进
                        if (bc1) {	// 单位为char
                            if ((form1 + inputDelta) * spaceWidth + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + (inputDelta * spaceWidth) + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    }
                } else {
                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setSpecialIndentType(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setSpecialIndentType(attrs, 2);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + inputDelta * charWidth);
                                }
                            }
                        } else {	// 首行缩进
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setSpecialIndentType(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setSpecialIndentType(attrs, 2);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + inputDelta * charWidth);
                                }
                            }
                        }
                    } else {	// 单位为char间距
                        // 保证悬挂缩进有值
                        if ((form1 - inputDelta * spaceWidth) <= 0) {
                            fmt.setLeftIndent(attrs, 0.0f);
                            fmt.setSpecialIndentType(attrs, 0);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (((form1 / spaceWidth)) * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + form1);
                            }
                        } else {
                            fmt.setSpecialIndentType(attrs, 2);
                            fmt.setLeftIndent(attrs, form1 - inputDelta * spaceWidth);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                            }
                        }
                    }
                }

                editor.beginEdit();
                SdtController controller = ContentControls.getFormStore(doc);
                boolean isTraceCc = DocumentViewUtils.isTrackingChanges(editor.getEditorPane());
                if (controller != null && !isTraceCc) {
                    ShapeElement ele = controller.findControlAt(d, true);
                    if (ele != null && ele.isLocked()) {
                        return false;
                    }
                }
                doc.applyAttributes(d, 1L, attrs);
                editor.endEdit("自动套用格式");
                editor.getUndoManager().notifyEdit(editor, 1);
                DocumentViewUtils.editLockFlag = true;
                return true;
            }

            // 含特殊符号的行不执行自动格式
            if (flag) {
                return false;
            }

            // 光标位于排版行首时，按当前段落的格式调整缩进
            LayoutNode ln = LayoutUtils.findAt(editor, d, editor.getCaret().isBack());
            if (ln != null && ln.getStartOffset(doc) == d) {
                CellRef ref1 = tr.getCellRef();
                /** 缩进方式 */
                int autoLabelMode = fmt.getSpecialIndentType(ref1);
                /** 行首缩进 */
                float form1 = fmt.getMeasure(ref1);
                /** 首行缩进 */
                float form2 = fmt.getSignedIndent(ref1);
                /** 是否采用字符为单位设置行首缩进 */
                boolean bc1 = fmt.hasFlagBit(ref1);
                /** 是否采用字符为单位设置首行缩进 */
                boolean bc2 = fmt.isIndentFlagged(ref1);
                boolean bc3 = editor.getEditorPane().getSettings().isCharUnitIndent(editor.getEditorPane());	// 是否采用字符为单位设置缩进

                // 按字符设置缩进时，将缩进值换算为字符单位
                form1 = (bc1 ? form1 : (bc3) ? form1 / spaceWidth : form1);
                form2 = (bc2 ? form2 : (bc3) ? form2 / charWidth : form2);
                bc1 = (bc1 || bc3);
                bc2 = (bc2 || bc3);

                // 最大行宽
                float maxLineHeight = getLineHeightFactor(editor, d);

                if (autoLabelMode == 0) {
                    fmt.setSpecialIndentType(attrs, 2);

                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                    } else {	// 单位为字符间距
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                    }
                } else if (autoLabelMode == 1) {
                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setSpecialIndentType(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setSpecialIndentType(attrs, 1);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                                }
                            }
                        } else {	// 首行缩进
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setSpecialIndentType(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setSpecialIndentType(attrs, 1);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                                }
                            }
                        }
                    } else {	// 单位为char间距
                        // 保证悬挂缩进有值
                        if ((form1 - inputDelta * spaceWidth) <= 0) {
                            fmt.setLeftIndent(attrs, 0.0f);
                            fmt.setSpecialIndentType(attrs, 0);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (((form1 / spaceWidth)) * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + form1);
                            }
                        } else {
                            fmt.setSpecialIndentType(attrs, 1);
                            fmt.setLeftIndent(attrs, form1 - inputDelta * spaceWidth);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                            }
                        }
                    }
                } else if (autoLabelMode == 2) {
                    fmt.setSpecialIndentType(attrs, 2);
                    if (bc2) {	// 单位都是char
                        if (bc1) {	// 单位为char
                            if (((form1 + inputDelta) * spaceWidth + form2 * charWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + form2 * charWidth + (inputDelta * spaceWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    } else {	// 首行缩进
                        if (bc1) {	// 单位为char
                            if ((form1 + inputDelta) * spaceWidth + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + (inputDelta * spaceWidth) + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    }
                }

                editor.beginEdit();
                doc.applyAttributes(d, 1L, attrs);
                editor.endEdit("自动套用格式");
                editor.getUndoManager().notifyEdit(editor, 1);
                DocumentViewUtils.editLockFlag = true;

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取指定位置所在行的最大缩进宽度。
     *
     * 根据该位置所在排版行的行距计算，结果再加1。
     *
     * @param editor 文档编辑对象
     * @param d 指定位置
     *
     * @return 最大缩进宽度
     */
    public static float getLineHeightFactor(TextEditor editor, long d) {
        float lineHeight = 0;
        float lineHeightFactor = 0;
        LayoutNode node = LayoutUtils.findAt(editor, d, false);
        if (node != null) {
            int lineHeightType = node.getSpacingInfo().getSpacingType();
            if (lineHeightType == 2 ||
                lineHeightType == 3) {
                lineHeight = node.getSpacingInfo().getFixedSpacing();
            } else {
                lineHeight = node.getSpacingInfo().getSpacing();
            }
            lineHeightFactor = MathUtil.toLayoutUnit(lineHeight);
        }
        return lineHeightFactor += 1.0f;
    }

    /**
     * 判断编辑器中的文档数据是否可编辑。
     *
     * @param editor 指定编排编辑器
     * @return 如果文档数据可编辑，返回true，否则返回false
     */
    public static boolean isTextEditable(TextEditor editor) {
        if (editor == null || !EditorHelper.isGroupG(editor.getViewType())) {
            return false;
        }
        return editor.getEditorPane().isEditable();
    }

    /**
     * 去除选区末尾的换行符范围。
     *
     * @param tEditor 指定编辑器
     * @param range 指定选区范围
     *              <br>0索引为开始值，1索引为结束值
     * @return 去除末尾换行符后的选区范围
     * <br>0索引为开始值，1索引为结束值
     */
    public static long[] trimSelectionTrailingNewline(TextEditor tEditor, long[] range) {
        if (!tEditor.localeTable()) {

            // 获取开始和结束值的差值
            int diff = (int) Math.abs(range[0] - range[1]);

            // 取选区内的文本
            String result = tEditor.getText(Math.min(range[0], range[1]), diff);

            if (range != null && result != null) {
                // 选区只有一个字符且为换行符时
                if (diff == 1) {
                    char c = result.charAt(0);
                    if (c == '\n' || c == '\r') {
                        TextRun tr = tEditor.getDocument().getLeafElement(range[0]);
                        CellFormat fmt = tEditor.getDocument().getEditor();
                        int cell = fmt.getBreakType(tr);
                        // 选区折叠到起点
                        if (cell != 1) {
                            range[1] = range[0];
                            tEditor.getCaret().setEnd(range[1]);
                        }
                    }
                } else if (diff > 1) {
                    if (tEditor.getViewType() == 7) {
                        char c = result.charAt(diff - 1);
                        if (c == '\n' || c == '\r') {
                            TextRun tr = tEditor.getDocument().getLeafElement(range[0]);
                            CellFormat fmt = tEditor.getDocument().getEditor();
                            int cell = fmt.getBreakType(tr);
                            // 选区末尾去掉换行符
                            if (cell != 1) {
                                range[1]--;
                                tEditor.getCaret().setEnd(range[1]);
                            }
                        }
                    }
                }
            }
        }

        return range;
    }

    /**
     * 取得当前的编辑位置。
     *
     * @param editor 指定编辑器
     *
     * @return 当前编辑的位置
     * <hr>
     */
    public static long getEditPosition(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        long curPos = editor.getCaret().getDot();
        ShapeView view = editor.getShapeEditor().getView();
        if (view.isEditing()) {
            ISolidObject obj = view.getEditObject();
            if(obj.getObjectType() == 23){
                curPos = doc.mapPosition(obj.getWpCommentEnd());
            }else{
                curPos = ShapeLayoutUtil.getPositionOf(doc, obj);
            }
        }
        return curPos;
    }

    /**
     * 判断当前选区起点处是否未被锁定。
     *
     * @param editor 指定编辑器
     *
     * @return 未锁定时返回true
     */
    public static boolean isNotLocked(TextEditor editor) {
        long mask = TextEditUtil.getTypeBits(resolveCommentPosition(editor, editor.getSelectionStart()));
        return (mask != 1152921504606846976L
                && mask != 2305843009213693952L
                && mask != 5764607523034234880L);
    }

    /**
     * 获取指定文本编辑器的指定位置，如果位置处为对象，则返回调整后的位置。
     *
     * @param editor 指定文本编辑器
     * @param d      指定位置
     * @return 调整后的编辑位置
     */
    public static long resolveCommentPosition(TextEditor editor, long d) {
        if (EditorHelper.isInTextBox(d)) {
            ISolidObject[] objs = new ISolidObject[]{BorderUtil.getObjectAt(editor, d)};

            if (objs != null && objs[0] != null) {
                if (canEditAt(editor, d)) {
                    CommentSorter commentCtl = (CommentSorter) editor.getDocument().getHandler(3);
                    // 找到比该对象大一层的元素
                    d = commentCtl.findEnclosingPosition(objs[0].getWpCommentStart(), d);
                } else {
                    d = getObjectPosition(editor.getDocument(), objs);
                }
            }
        }

        return d;
    }

    /**
     * 判断该功能当前是否可用。
     *
     * @param context 应用上下文
     * @return 可用时返回true
     */
    public static boolean isSpecialBlockAvailable(AppContext2 context) {
        if (context.getEditState().mode == 1) {
            return false;
        }
        return context.getActionManager().isEnabled3(687) && EditorHelper.getSpecialBlock(context) != null;
    }

    /***
     * 判断光标处是否符合清除格式
     * @param context
     * @return
     */
    public static boolean isEmptyFormatAtCursor(AppContext2 context) {
        TextEditor editor = EditorHelper.getActiveEditor(context);
        if (editor == null) return false;
        // 如果处于查找状态，不能清除格式
        if (BasePanel.isSearchStatus) return false;
        DocumentModel doc = editor.getDocument();
        long pos = editor.getSelectionStart();
        CellFormat cf = doc.getEditor();

        TextRun tr1 = doc.getPrecedingRun(pos);
        TextRun tr2 = doc.getLeafElement(pos);
        if (tr1 == null || tr2 == null) return false;
        CellRef cr1 = tr1.getCellRef();
        CellRef cr2 = tr2.getCellRef();

        int[] formats1 = cf.getFormatIds(cr1);
        int[] formats2 = cf.getFormatIds(cr2);
        if (formats1 == null && formats2 == null) return true;

        return false;
    }

    /**
     * 判断指定位置是否位于排版节点的起点。
     * <p>
     * 位置等于节点起点，或起点到该位置之间只有不超过3个字符码为5到8的控制字符时，判断为真。
     *
     * @param layout 当前位置所在的LayoutNode对象
     * @param doc 当前文档模型对象
     * @param d 当前操作的编辑位置
     * @return 判断结果
     */
    public static boolean isAtFormatBoundary(LayoutNode layout, DocumentModel doc, long d) {
        if (layout != null) {
            long layStart = layout.getStartOffset(doc);
            if (d < layout.getEndOffset(doc) && d >= layStart) {
                if (layStart == d) {
                    return true;
                }
                int beginOff = (int) (d - layStart);
                if (beginOff < 4) {
                    boolean allLetter = true;
                    for (int i = 0; i < beginOff; i++) {
                        char c = doc.getCharAt(d - i - 1);
                        if (c > 8 || c < 5) {
                            allLetter = false;
                            break;
                        }
                    }
                    return allLetter;
                }
            }
        }
        return false;
    }

    /**
     * 根据位置找到当前对应的选中的对象。
     *
     * @param editor 指定编辑器
     * @param pos 指定的位置
     * @return 指定位置包含的对象
     */
    public static ISolidObject findSelectedObjectAt(TextEditor editor, long pos) {

        if (editor == null) {
            return null;
        }

        ISolidObject[] objs = ((ShapeEditor) editor.getShapeEditor()).getSelectedObjects();

        int objLength = objs == null ? -1 : objs.length;
        if (objLength < 0 && objs == null) {
            return null;
        } else {
            SolidContentInterface solidContentInterface;

            for (int i = 0; i < objLength; i++) {
                solidContentInterface = objs[i].getDataByPointer();

                if (solidContentInterface instanceof TextContent) {
                    long startPos = ((TextContent) solidContentInterface).getStartOffset();
                    long endPos = ((TextContent) solidContentInterface).getEndOffset();

                    if (startPos <= pos && pos <= endPos) {
                        return objs[i];
                    }
                }
            }

            return null;
        }
    }

    /**
     * Tests pagePoint against the handles of each selected range: returns 1 near a range's start,
     * 2 near its end, and 0 when nothing is hit.
     */
    public static int hitTestObject(TextEditor editor, long selectStart, Point pagePoint, int styleType, boolean resetFlag, boolean newObjectFlag) {
        long selectIndex = selectStart;
        long[] ranges = editor.getSelectionRanges();
        // ranges[0] holds the range count n, and range i sits in slots 2i and 2i+1, so the array
        // must hold at least 2n+2 entries. For n = 2 that is 6 entries, with the last pair in
        // slots 4 and 5. A negative selectStart reports no hit.
        if (ranges != null && ranges.length >= ranges[0] * 2L + 2L && selectIndex >= 0L) {
            DocumentModel model = editor.getDocument();
            // -1 asks for the style to be resolved from the document. Cell alignment comes first,
            // then the format depth of the start or end run, or of the shape at selectStart. With
            // neither, the style is 0. View modes 1 and 2 always end up at 0.
            if (styleType == -1) {
                CellFormat format = model.getEditor();
                TextRun run = null;
                int styleIndex = getStyleIndex(selectStart);
                if (styleIndex == 1 || styleIndex == 2) {
                    if (styleIndex == 1) {
                        run = model.getLeafElement(selectStart);
                    } else {
                        run = model.getEndRun(selectStart);
                    }
                }
                TextRun attrs = DocumentViewUtils.findShapeAt(editor, selectStart, true);
                if (run != null) {
                    styleType = BorderResolver.getCellAlignment(editor, selectStart);
                    if (styleType == -1) {
                        styleType = format.getWritingMode(run);
                    }
                } else if (attrs != null) {
                    styleType = BorderResolver.getCellAlignment(editor, selectStart);
                    if (styleType == -1) {
                        styleType = format.getWritingMode(attrs);
                    }
                } else {
                    styleType = 0;
                }
                if (editor.getViewMode() == 1 || editor.getViewMode() == 2) {
                    styleType = 0;
                }
            }
            Point2D.Float pntCopy = new Point2D.Float();
            float scale = editor.getZoom();
            for (int i = 1; i <= (int) ranges[0]; i++) {
                long rangeStart = ranges[i * 2];
                long rangeEnd = ranges[i * 2 + 1];
                Bounds startBox = DrawObjectFactory.defaultInstance();
                Point2D.Float topLeftPoint = editor.getView().getOrigin();
                Point2D.Float fxPoint = new Point2D.Float(topLeftPoint.x, topLeftPoint.y);
                Bounds startBounds = editor.getViewRoot().getLayout().getCaretBounds(rangeStart, false, fxPoint, startBox);
                Rectangle left1 = new Rectangle((int) (startBounds.x * scale), (int) (startBounds.y * scale), (int) (startBounds.width * scale),
                        (int) (startBounds.height * scale));
                // left1 has already copied the start box, so the same Bounds is cleared and reused
                // as the target for the end caret. Do not read startBounds after this point.
                startBounds.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                Bounds endBounds = editor.getViewRoot().getLayout().getCaretBounds(rangeEnd, true, fxPoint, startBounds);
                Rectangle right1 = new Rectangle((int) (endBounds.x * scale), (int) (endBounds.y * scale), (int) (endBounds.width * scale),
                        (int) (endBounds.height * scale));
                // Both bounds are computed before this check; a null pagePoint ends the whole test
                // with 0.
                if (pagePoint == null || right1 == null || left1 == null) {
                    return 0;
                }
                // Selection type 25 reports the start handle for any non-null point, without
                // testing the boxes of this range or later ones.
                if (editor.getShapeMediator().getSelection().getType() == 25) {
                    return 1;
                }
                if (model instanceof WpDocument && DocumentViewUtils.hasListItems(model)) {
                    if (newObjectFlag) {
                        selectIndex -= 1L;
                    }
                    ShapeNode shape = TableHelper.getTableAt(selectIndex, model);
                    if (shape != null) {
                        app.layout.page.PageLayout layout = shape.getCellAtOffset(selectIndex, model);
                        if (layout != null) {
                            long layoutEnd = layout.getEnd();
                            // Only a range overlapping the layout's start..end span, both ends
                            // inclusive, is tested here. Otherwise the style-based tests below
                            // run.
                            if (rangeEnd >= layout.getStart() && rangeStart <= layoutEnd) {
                                // scratchBox is a shared static reused across calls.
                                // computeRangeRect's result replaces it, and a null result is
                                // recreated on the next pass.
                                if (scratchBox == null) {
                                    scratchBox = new Bounds();
                                } else {
                                    scratchBox.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                                }
                                pntCopy.setLocation(pagePoint.x, pagePoint.y);
                                scratchBox = computeRangeRect(editor, scratchBox, true, pntCopy, selectIndex);
                                if (scratchBox != null && scratchBox.containsPoint(pagePoint.x, pagePoint.y)) {
                                    // Handle boxes are 60 wide, centred on the rect's right edge
                                    // (end, 2) or left edge (start, 1), and reach 5 beyond its top
                                    // and bottom. For x 100 and width 50, the end box spans x 120
                                    // to 180.
                                    Rectangle hitBox = new Rectangle((int) (scratchBox.x + scratchBox.width) - 30, (int) scratchBox.y - 5,
                                            60, (int) scratchBox.height + 10);
                                    if (hitBox.contains(pagePoint)) {
                                        return 2;
                                    }
                                    hitBox.setBounds((int) scratchBox.x - 30, (int) scratchBox.y - 5, 60, (int) scratchBox.height + 10);
                                    if (hitBox.contains(pagePoint)) {
                                        return 1;
                                    }
                                }
                            }
                        }
                    }
                }
                // Types 0 and 4 grow the caret boxes vertically by the row padding; all other
                // types grow them horizontally.
                if (styleType != 0 && styleType != 4) {
                    if (styleType != 1 && styleType != 3) {
                        boolean mark = editor.getShapeMediator().getSelection().isExtended();
                        float pad = 0.0F;
                        float endPad = 0.0F;
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirst() == node) {
                                    pad = row.getStartGap();
                                }
                                if (row.getLast() == node) {
                                    endPad = row.getEndGap();
                                }
                            }
                        }
                        // Start padding applies only when the hit node is the row's first, end
                        // padding only when it is the last. Caret x 100, width 2 and pads 4 and 6
                        // give x 96 and width 12.
                        right1.x = (int) (right1.x - pad);
                        right1.width = (int) (right1.width + (pad + endPad));
                        left1.x = (int) (left1.x - pad);
                        left1.width = (int) (left1.width + (pad + endPad));
                        // The end box runs from 20 above the caret top to 10 below it.
                        Rectangle hitBox = new Rectangle(right1.x, right1.y - 20, right1.width, 30);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                        hitBox.setBounds(left1.x, left1.y - 20, left1.width, 30);
                        if (hitBox.contains(pagePoint)) {
                            return 1;
                        }
                    } else {
                        boolean mark = editor.getShapeMediator().getSelection().isExtended();
                        float pad = 0.0F;
                        float endPad = 0.0F;
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirst() == node) {
                                    pad = row.getStartGap();
                                }
                                if (row.getLast() == node) {
                                    endPad = row.getEndGap();
                                }
                            }
                        }
                        right1.x = (int) (right1.x - pad);
                        right1.width = (int) (right1.width + (pad + endPad));
                        left1.x = (int) (left1.x - pad);
                        left1.width = (int) (left1.width + (pad + endPad));
                        // For types 1 and 3 the boxes are 40 tall: the end one starts 20 above the
                        // caret top, the start one 10 above. Both report 2.
                        Rectangle hitBox = new Rectangle(right1.x, right1.y - 20, right1.width, 40);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                        hitBox.setBounds(left1.x, left1.y - 10, left1.width, 40);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                    }
                } else {
                    boolean mark = editor.getShapeMediator().getSelection().isExtended();
                    float pad = 0.0F;
                    float endPad = 0.0F;
                    // Padding is skipped for view modes accepted by isGroupB, leaving the caret
                    // boxes as measured.
                    if (!isGroupB(editor.getViewMode())) {
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirst() == node) {
                                    pad = row.getStartGap();
                                }
                                if (row.getLast() == node) {
                                    endPad = row.getEndGap();
                                }
                            }
                        }
                    }
                    right1.y = (int) (right1.y - pad);
                    right1.height = (int) (right1.height + (pad + endPad));
                    left1.y = (int) (left1.y - pad);
                    left1.height = (int) (left1.height + (pad + endPad));
                    // The boxes are 60 wide, centred on each caret's x, and reach 5 beyond its top
                    // and bottom.
                    Rectangle intersects2 = new Rectangle(right1.x - 30, right1.y - 5, 60,
                            right1.height + 10);
                    if (intersects2.contains(pagePoint)) {
                        return 2;
                    }
                    intersects2.setBounds(left1.x - 30, left1.y - 5, 60, left1.height + 10);
                    if (intersects2.contains(pagePoint)) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Acts only when a field is selected and the char info at the caret has type 132 and is
     * editable. It then passes it to the object handler, refreshes the view and applies a range at
     * the caret. Returns true only in that case.
     */
    public static boolean deleteObjectAtPoint(TextEditor editor) {
    DocumentModel model = editor.getDocument();
    if(TableEditUtil.isFieldSelected(editor)) {
        long dataLen = editor.getCaretPosition();
        FieldHandler handler = (FieldHandler)model.getHandler(24);
        CharInfo ci = handler.getCharInfo(model, dataLen);
        if(ci != null && ci.getType() == 132 && handler.isEditable(ci)) {
            editor.getShapeEditor().handleObject(editor, ci);
            editor.repaint();
            editor.refresh();
            applyRange(editor, dataLen);
            return true;
        }
    }

    return false;
}

    /**
     * isUbuntuSystem — when UIConstants.OS is 1, returns true if /etc/issue
     * contains the substring "ubuntu" (case-insensitive).
     */
    public static boolean isUbuntuSystem() {
        // Only OS value 1 is probed; otherwise false is returned without starting a process.
        if(UIConstants.OS != 1) {
            return false;
        }

        BufferedReader reader = null;
        String line = null;
        try {
            // The file is read through a cat child process. Failing to start it or to read its
            // output yields false through the IOException handler.
            Process process = Runtime.getRuntime().exec("cat /etc/issue");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String lineNullCheck = "ubuntu";

            while((line = reader.readLine()) != null) {
                // Lines are lowercased before the search, so ubuntu matches in any case.
                if(line.toLowerCase().indexOf(lineNullCheck) != -1) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = null;
            line = null;
        }

        return false;
    }

    /**
     * isSystemIssueContaining — when UIConstants.OS is 1, returns true if
     * /etc/issue contains the given text.
     *
     * @param text the text to search for in /etc/issue (case-insensitive)
     */
    public static boolean isSystemIssueContaining(String text) {
        if(UIConstants.OS != 1) {
            return false;
        }

        BufferedReader reader = null;
        String line = null;
        try {
            // text is lowercased here, so null text throws NullPointerException, which the
            // IOException handler does not catch.
            String needle = text.toLowerCase();
            Process process = Runtime.getRuntime().exec("cat /etc/issue");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            while((line = reader.readLine()) != null) {
                if(line.toLowerCase().indexOf(needle) != -1) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = null;
            line = null;
        }

        return false;
    }

    /**
     * The cachedKey fields become null, not their initial empty strings, so readers must handle
     * null. fontCache and scratchBox are rebuilt on next use by hasCachedEntry, cachedStyleIndex
     * and hitTestObject.
     */
    public static void clearCaches() {
        cachedKeyA = null;
        cachedKeyB = null;
        cachedKeyC = null;
        cachedKeyD = null;
        sharedBuffer = null;
        scratchBox = null;
        fontCache = null;
    }

    /**
     * Returns the index just past the char at which the graphemes-th code point from start is reached,
     * or the array length when it is shorter than graphemes or the count is never reached.
     */
    public static int findCharOffset(char[] text, int start, int end, int graphemes) {
        int strLen = text == null ? 0 : text.length;
        // This early exit compares the whole array length with graphemes, not end - start.
        if(strLen < graphemes) {
            return strLen;
        }
        int charPos = 0;
        boolean notReached = true;
        // For {a, high, low, b} with start 0, end 4 and graphemes 2, the count reaches 2 on the
        // low surrogate at index 2, and 3 is returned. A graphemes of 0 or less stops on the first
        // counted char.
        for(; start < end; start++) {
            // a high surrogate followed by its low surrogate is counted on the low one
            if((!Character.isHighSurrogate(text[start]) || start + 1 >= end || !Character.isLowSurrogate(text[start + 1]))
                    && ++charPos >= graphemes) {
                strLen = start;
                notReached = false;
                break;
            }
        }
        if(notReached) {
            return strLen;
        }
        return strLen + 1;
    }

    /**
     * Returns the one or two chars of the code point at zero-based cpIndex, or null when cpIndex
     * is negative or past the end. For {a, high, low, b}, index 1 gives the pair and index 2 gives
     * {b}. An unpaired surrogate counts as one code point.
     */
    public static char[] codePointCharsAt(char[] chars, int cpIndex) {
        if(chars == null) {
            return null;
        } else {
            int i = 0;
            int cpPos = 0;
            int maxCodePointCount = chars.length;

            while(i < maxCodePointCount) {
                char ch = chars[i];
                if(Character.isHighSurrogate(ch) && i + 1 < maxCodePointCount && Character.isLowSurrogate(chars[i + 1])) {
                    if(cpPos == cpIndex) {
                        return new char[]{chars[i], chars[i + 1]};
                    }

                    ++i;
                } else if(cpPos == cpIndex) {
                    return new char[]{ch};
                }

                ++cpPos;
                ++i;
            }

            return null;
        }
    }

    public static String substringByCodePoints(String str, int startGrapheme, int endGrapheme) {
    if(str == null) {
        return null;
    } else {
        char[] ch = str.toCharArray();
        int len = ch.length;
        int arrIndex = -1;
        int cpCount = 0;
        int start = 0;
        if(startGrapheme > 0) {
            start = startGrapheme;
        }

        // Both bounds count code points and the end is exclusive, but endGrapheme is clamped
        // against the char length. A negative startGrapheme counts as 0.
        int end = len - 1;
        if(endGrapheme < len) {
            end = endGrapheme - 1;
        }

        // The whole-string case returns str itself without scanning.
        if(start == 0 && end == len - 1) {
            return str;
        } else {
            int low = -1;

            // For {a, high, low, b} with bounds 1 and 2, the pair sets low to 1 and arrIndex to 2,
            // giving substring(1, 3), which is the pair alone.
            for(int i = 0; i < len; cpCount++) {
                char c = ch[i];
                if(Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(ch[i + 1])) {
                    if(cpCount == start) {
                        low = i;
                    }

                    if(cpCount == end) {
                        arrIndex = i + 1;
                        break;
                    }

                    ++i;
                } else {
                    if(cpCount == start) {
                        low = i;
                    }

                    if(cpCount == end) {
                        arrIndex = i;
                        break;
                    }
                }

                ++i;
            }

            // Null means neither bound's code point was reached.
            if(low < 0 && arrIndex < 0) {
                return null;
            } else {
                if(low < 0) {
                    low = 0;
                }

                if(arrIndex >= len) {
                    arrIndex = len - 1;
                }

                arrIndex++;
                if(arrIndex >= len) {
                    return str.substring(low);
                } else {
                    return str.substring(low, arrIndex);
                }
            }
        }
    }
}

    /**
     * A valid pair counts once, an unpaired surrogate counts once on its own, and null gives 0.
     */
    public static int codePointCount(String str) {
        if (str == null) {
            return 0;
        } else {
            int len = str.length();
            char[] ch = str.toCharArray();
            int count = 0;
            int i = 0;
            while (i < len) {
                char c = ch[i];
                // 完整判断：当前是高代理 + 下一个是低代理
                if (Character.isHighSurrogate(c) && i + 1 < len) {
                    char next = ch[i + 1];
                    if (Character.isLowSurrogate(next)) {
                        count++;
                        i += 2; // 跳过下一个低代理
                        continue;
                    }
                }
                // 普通字符
                count++;
                i++;
            }
            return count;
        }
    }

    /**
     * Measures with the composite metrics of fm's font rather than fm itself. Null text or metrics
     * give 0.
     */
    public static float stringWidth(String str, FontMetrics fm) {
        if(str != null && fm != null) {

            char[] ch = str.toCharArray();

            CompositeFontMetrics m = FontCache.getCompositeMetrics(fm.getFont());
            return LayoutUtils.measureWidth(ch, 0, ch.length, m, FillStyle.DEFAULT, false, 0, 0, true);
        }
        return 0.0F;
    }

    /**
     * A valid pair is measured as one code point by FontUtils.codePointWidth, which does not take
     * isLigatureLeader. Every other char, lone surrogates included, goes through glyphWidth.
     */
    public static float measureText(String str, CompositeFontMetrics m, FillStyle fs, boolean isLigatureLeader, int glyphGroup) {
        if(str != null && m != null) {
            float result = 0.0F;
            int len = str.length();
            char[] chars = str.toCharArray();

            for(int i = 0; i < len; ++i) {
                char ch = chars[i];
                if(i + 1 < len && isSurrogatePair(ch, chars[i + 1])) {
                    result += FontUtils.codePointWidth(m, Character.toCodePoint(ch, chars[i + 1]), fs, glyphGroup);
                    ++i;
                } else {
                    result += m.glyphWidth(ch, fs, isLigatureLeader, glyphGroup);
                }
            }
            return result;
        }
        return 0.0F;
    }

    public static float measureChars(char[] chars, int start, int length, CompositeFontMetrics m, FillStyle fs, boolean isLigatureLeader, int glyphGroup) {
    if(chars != null && m != null) {
        float result = 0.0F;
        int end = start + length;

        for(int i = start; i < end; ++i) {
            char ch = chars[i];
            // A pair is joined only when both halves lie inside [start, start + length), so a pair
            // cut by the end is measured as two chars. The caller keeps start + length within the
            // array.
            if(i + 1 < end && isSurrogatePair(ch, chars[i + 1])) {
                result += FontUtils.codePointWidth(m, Character.toCodePoint(ch, chars[i + 1]), fs, glyphGroup);
                ++i;
            } else {
                result += m.glyphWidth(ch, fs, isLigatureLeader, glyphGroup);
            }
        }

        return result;
    }
    return 0.0F;
}

    /**
     * Returns two arrays with one slot per code point: the first holds each single char or high
     * surrogate, the second the matching low surrogate (left 0 for single chars).
     */
    public static List splitSurrogatePairs(String str) {
    if(str == null) {
        return null;
    } else {
        int len = str.length();
        char[] ch = str.toCharArray();
        int cpCount = codePointCount(str);
        // For {a, high, low}, both arrays have length 2: highs is {a, high} and lows is {0, low}.
        // An empty string gives two empty arrays.
        char[] highs = new char[cpCount];
        char[] lows = new char[cpCount];
        int outIndex = 0;

        for(int i = 0; i < len; ++i) {
            Boolean isPair = false;
            if(Character.isHighSurrogate(ch[i]) && i + 1 < len && Character.isLowSurrogate(ch[i + 1])) {
                lows[outIndex] = ch[i + 1];
                highs[outIndex] = ch[i];
                isPair = true;
            } else {
                highs[outIndex] = ch[i];
            }

            if(isPair) {
                ++i;
            }

            if(outIndex < cpCount) {
                ++outIndex;
            }
        }

        List list = new ArrayList<>();
        list.add(highs);
        list.add(lows);
        return list;
    }
}

    /**
     * A composite font tries its asian font before its normal font. The SimSun-ExtB fallback is
     * fetched at the same style and size only when neither can display cp, or when a plain font
     * cannot. A null from getScaledFont leaves the original font in place.
     */
    public static Font fontForCodePoint(int cp, Font font) {
        if (font == null) return null;

        FamilyFont result = null;

        // ==========================
        // 组合字体处理
        // ==========================
        if (font instanceof CompositeFont) {
            CompositeFont cf = (CompositeFont) font;
            if (cf.asianFont.canDisplay(cp)) {
                result = cf.asianFont;
            } else if (cf.normalFont.canDisplay(cp)) {
                result = cf.normalFont;
            } else {
                result = FontCache.getFamilyFont("SimSun-ExtB",
                        cf.asianFont.getStyle(),
                        cf.asianFont.getSize());
            }
        }
        // ==========================
        // 普通字体处理
        // ==========================
        else {
            if (!font.canDisplay(cp)) {
                result = FontCache.getFamilyFont("SimSun-ExtB",
                        font.getStyle(),
                        font.getSize());
            }
        }

        // ==========================
        // 兜底返回
        // ==========================
        return (result != null) ? result : font;
    }

    /**
     * True only when suppL lies in [0, count) and a high surrogate at suppL is followed by a low
     * one at suppL + 1 < count. Arrays shorter than 2 always give false.
     */
    public static Boolean isSurrogatePairAt(char[] ca, int suppL, int count) {
		if (ca != null && ca.length >= 2) {
			if (suppL >= 0 && suppL < count && count > 0) {
				return Character.isHighSurrogate(ca[suppL]) && suppL
						+ 1 < count
						&& Character.isLowSurrogate(ca[suppL + 1]) ? true
						: false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Order matters: the high surrogate must come first.
	 */
	public static Boolean isSurrogatePair(char l, char r) {
		return Character.isHighSurrogate(l) && Character.isLowSurrogate(r) ? true
				: false;
	}

public static int truncateToWidth(String v, int limit, FontMetrics fm) {
    int end = 0;
    float width = 0.0F;
    int i = 0;
    char[] ch = v.toCharArray();
    // Three dot widths are reserved first, so the text plus an ellipsis must fit in limit. With
    // limit 30, a dot width of 3 and chars 10 wide, the total goes 19, 29, 39, and end is 2.
    width += fm.charWidth('.') * 3;
    CompositeFontMetrics cs = FontCache.getCompositeMetrics(fm.getFont());

    for(i = 0; i < ch.length; ++i) {
        float lengthC2 = 0.0F;
        float lengthC1 = 0.0F;
        boolean isPair = false;
        if(i + 1 < ch.length && Character.isHighSurrogate(ch[i]) && Character.isLowSurrogate(ch[i + 1])) {
            isPair = true;
            lengthC2 = LayoutUtils.measureWidth(ch, i, i + 2, cs, FillStyle.DEFAULT, false, 0, 0, true);
        } else {
            isPair = false;
            lengthC1 = LayoutUtils.measureWidth(ch, i, i + 1, cs, FillStyle.DEFAULT, false, 0, 0, true);
        }

        int next;
        if(isPair) {
            next = i + 1;
        } else {
            next = i;
        }

        i = next;
        width += lengthC1 + lengthC2;
        // On overflow, end is the index where the overflowing code point begins, stepping back
        // from a low surrogate to its high one. When every char fits, end is the last char's
        // index, and an empty string gives 0.
        if(width > (float)limit) {
            if(isPair) {
                next = i - 1;
            } else {
                next = i;
            }

            end = next;
            break;
        }

        end = i;
    }

    return end;
}

    /**
     * The shared segmenter is built with the context of the first call and kept. Later contexts
     * only reach getDictionary. A null primary map reports false.
     */
    public static boolean hasCachedEntry(String w, AppContext2 context) {
		if (fontCache == null) {
			fontCache = new WordSegmenter(context);
		}
		HashMap cache = fontCache.getDictionary(context).getPrimaryMap();
		if (cache == null) {
			return false;
		} else {
			return cache.containsKey(w);
		}
	}

	/**
	 * Returns the highest of attribute keys 2, 3 and 4 at p whose value is in the secondary map,
	 * or 0 if none is. If keys 2 and 4 both match, the result is 4.
	 */
	public static int cachedStyleIndex(DocumentModel model, long p,
			AppContext2 context) {
		int max = 0;
		if (fontCache == null) {
			fontCache = new WordSegmenter(context);
		}
		HashMap caches = fontCache.getDictionary(context).getSecondaryMap();
		if (caches == null) {
			return 0;
		} else {
			for (int i = 2; i < 5; i++) {
				if (caches.containsKey(model.getAttribute(p, i))) {
					max = i;
				}
			}
			return max;
		}
	}

    public static boolean isFileSizeAllowed(File f) {
		long length = f.length();
		// Files of 76,000,000 bytes or more are refused after the message is shown. File.length
		// gives 0 for a missing file, so a missing file passes.
		if (length >= 76000000L) {
			MessageBox.show(
					"w11405");
			return false;
		} else {
			return true;
		}
	}
}
