package app.editor.input;

import app.doc.Edits;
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
import app.ui.scroll2.DocumentPanel;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;
import app.datetime.format.FormatPopup;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.model.text.state.SmartArtData;
import app.model.text.state.StateHolder;
import app.shape.JalsaLioShape;
import app.shape.util.ShapeConverter;
import app.table.draw.TableDrawHelper;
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
import emo.system.AppContext;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import javax.swing.JComponent;

/**
 * Static helpers for page stepping, run range lookup, finding the enclosing DocumentPanel and
 * filling the status bar.
 */
public final class SelectionUtil extends EditorHelper {
    private static boolean stage;
    private static boolean pending;
    public static int hintMode;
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
        if (editor.getEditMode() == 23) {
            return true;
        }
        return false;
    }

    public static boolean isLayoutModeDefault(TextEditor editor) {
        if (editor == null) {
            return true;
        }
        if (editor.getEditMode() == 25 && !editor.isAlternateView()) {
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
        if (editor.getEditMode() == 25 && editor.isAlternateView()) {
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
            refreshStatus(editor);
            return false;
        }
        editor.getCaret().setBoundaryReached(true);
        return true;
    }

    public static void goToPage(TextEditor editor, int page, boolean forward) {
        Point point = new Point();
        Rectangle rectangle = LayoutUtils.getPageBounds(page, new Rectangle(), editor);
        point.x = (int) rectangle.getX();
        point.y = (int) rectangle.getY();
        // The flag covers both the scroll and the selection reset, so both count as one
        // programmatic move. It must be cleared at the end or later user scrolls would also read
        // as programmatic.
        ScrollViewport.programmaticScroll = true;
        editor.scrollViewTo(point.x, point.y);
        // The caret is collapsed at the model offset under the target page's top-left corner.
        long offset = editor.viewToModel(0L, point.x, point.y);
        editor.getCaret().resetSelection();
        setSelection(editor, offset, offset, false);
        ScrollViewport.programmaticScroll = false;
    }

    public static Point getCaretPoint(TextEditor editor) {
        return editor.getCaretPoint();
    }

    public static final int getDocumentType(TextEditor editor) {
        return editor.getDocumentModel().getDocumentType();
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
        DocumentModel documentModel = editor.getDocumentModel();
        long runKind = PositionUtil.getRunKind(offset);
        long start = DocumentViewUtils.getStartOffset(documentModel, offset);
        // Each special run kind replaces the default start with its own run's range start. If the
        // lookup finds nothing, the default from getStartOffset stays.
        if (runKind == 1152921504606846976L) {
            TextRun run = documentModel.getNoteRun(offset);
            if (run != null) {
                start = run.getRangeStart(documentModel);
            }
        } else if (runKind == 2305843009213693952L) {
            TextRun run = documentModel.getEndnoteRun(offset);
            if (run != null) {
                start = run.getRangeStart(documentModel);
            }
        } else if (runKind == 5764607523034234880L) {
            // This kind takes its start from the editor's JalsaLio data, while getRangeEnd
            // resolves the same kind through getRunForKey. The two ends come from different
            // sources.
            SmartArtData jalsaLioData = editor.getJalsaLioData();
            if (jalsaLioData != null) {
                start = jalsaLioData.getLongValue();
            }
        } else if (runKind == 3458764513820540928L) {
            TextRun run = documentModel.getRunAfter(offset);
            if (run != null) {
                start = run.getRangeStart(documentModel);
            }
        } else if (runKind == 4611686018427387904L) {
            TextRun run = documentModel.getRunBefore(offset);
            if (run != null) {
                start = run.getRangeStart(documentModel);
            }
        }
        return start;
    }

    public static long getRangeEnd(TextEditor editor, long offset) {
        DocumentModel documentModel = editor.getDocumentModel();
        long runKind = PositionUtil.getRunKind(offset);
        long end = DocumentViewUtils.getEndOffset(documentModel, offset);
        // Same kinds as getRangeStart. Any kind that is not listed, or a run that is not found,
        // keeps the getEndOffset result.
        if (runKind == 1152921504606846976L) {
            TextRun run = documentModel.getNoteRun(offset);
            if (run != null) {
                end = run.getRangeEnd(documentModel);
            }
        } else if (runKind == 2305843009213693952L) {
            TextRun run = documentModel.getEndnoteRun(offset);
            if (run != null) {
                end = run.getRangeEnd(documentModel);
            }
        } else if (runKind == 5764607523034234880L) {
            TextRun run = PositionUtil.getRunForKey(documentModel, offset);
            if (run != null) {
                end = run.getRangeEnd(documentModel);
            }
        } else if (runKind == 3458764513820540928L) {
            TextRun run = documentModel.getRunAfter(offset);
            if (run != null) {
                end = run.getRangeEnd(documentModel);
            }
        } else if (runKind == 4611686018427387904L) {
            TextRun run = documentModel.getRunBefore(offset);
            if (run != null) {
                end = run.getRangeEnd(documentModel);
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
     * setting its own mode, so only one hint shows. Without an AppContext nothing is updated.
     */
    public static void showHint(EditorEvent event, boolean rowInfo) {
        TextEditor editor = event.getEditor();
        FormatPopup.refresh((DocumentPane) editor);
        boolean needInsertLink = false;
        if (editor != null && editor.getObjectManager() != null && editor.getObjectManager().getView() != null) {
            needInsertLink = editor.getObjectManager().getView().isNeedInsertLink();
        }
        AppContext appContext = editor.getAppContext();
        if (appContext == null) {
            return;
        }
        if (isSelectable(appContext) && !needInsertLink) {
            ComponentState status = editor.getStatusHolder().getComponentState();
            // The word update timer starts only for the first view mode, editable edit modes, and
            // when no row info is asked for.
            if (!rowInfo && appContext.getViewMode() == 1 && EditorHelper.isEditableMode(editor.getEditMode())) {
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
                    float zoom = EditorHelper.getBorderService().getZoomFor(activeEditor);
                    Rectangle visibleRect = activeEditor.getVisibleRect();
                    Anchor anchor = LayoutUtils.findNodeAtPoint(activeEditor, visibleRect.x,
                            (int) ((visibleRect.y + editor.getPaddingMargin()) / zoom));
                    Anchor caretAnchor = LayoutUtils.getFirstAt(activeEditor, activeEditor.getCaret().getOffset());
                    if (anchor != null && caretAnchor != null) {
                        // prefer the caret's page while it is still in view
                        if (!(visibleRect.y + activeEditor.getPaddingMargin() > (caretAnchor.getTop() + caretAnchor.getHeight()) * zoom)
                                && !(visibleRect.y + visibleRect.height - activeEditor.getPaddingMargin() < caretAnchor.getTop() * zoom)) {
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
                SheetModel sheetModel = editor.getDocumentModel().getSheetModel();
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
                    printPanel = (PrintPreviewPanel) appContext.findPart(PrintPreviewPanel.class);
                }
                if (printPanel != null) {
                    // A first page of 0 or less never updates the fields. It only activates the
                    // preview, as on the first call.
                    if (firstPage > 0 && printPanel.isPreviewActive()) {
                        if (sheetModel != null) {
                            printPanel.setTotalPages(sheetModel.getPageCount());
                        }
                        printPanel.setPageField(firstPage);
                    } else {
                        printPanel.setPreviewActive(true);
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
                    if (page > 0 && PrintSettingsPanel2.previewAllowed) {
                        PrintSettingsPanel2.setPageIndexStatic(page);
                    } else {
                        PrintSettingsPanel2.previewAllowed = true;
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
            if (editor.getEditMode() == 23) {
                status.setMode(4);
                status.setMainText(pageSuffixFor(appContext, describePosition(editor, true, false)));
                int imageCount = Edits.countImages(editor);
                status.setPageText(concatIntWrapped(1, "/", imageCount));
                status.setPageCount(imageCount);
                return;
            }
            DocumentModel documentModel = editor.getDocumentModel();
            if (getScale() < ratioSmall) {
                if (DocumentViewUtils.hasDocumentFlag(editor)) {
                    int tableRun = 0;
                    long[] selectionRange = editor.getSelectionRange();
                    // A table run needs the selection's first element to be 1 and exactly one unit
                    // selected between elements 2 and 3. Only a run whose attribute kind is -48
                    // then counts.
                    if (selectionRange != null && selectionRange[0] == 1L && selectionRange[3] - selectionRange[2] == 1L) {
                        TextRun run = documentModel.getRunAt(selectionRange[2]);
                        if (run != null && documentModel.getFormatter().getAttributeKind(run.getAttributeIndex()) == -48) {
                            tableRun = 1;
                        }
                    }
                    if (tableRun != 0) {
                        int cellAlignment = EditorHelper.getCellAlignment(documentModel);
                        // The kind test reduces to kind 0 or auto spacing off. Alignments 0 and 1
                        // always show the hint. 2 shows it only where the caret is editable, and 4
                        // only where the caret is locked.
                        if ((cellAlignment == 0 || cellAlignment == 1) && (appContext.getInfo().kind == 0
                                || appContext.getInfo().kind != 0 && !EditorHelper.isAutoSpacing(editor.getAppContext()))) {
                            status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                            status.setMode(1);
                            return;
                        }
                        if ((cellAlignment == 2 || cellAlignment == 4) && (appContext.getInfo().kind == 0
                                || appContext.getInfo().kind != 0 && !EditorHelper.isAutoSpacing(editor.getAppContext()))) {
                            if (cellAlignment == 2) {
                                if (canEditAt(editor, editor.getCaret().getOffset())) {
                                    status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                                    status.setMode(1);
                                    return;
                                }
                            } else if (cellAlignment == 4 && LockedTextHelper.isLockedAt(editor, editor.getCaret().getOffset())) {
                                status.setHint("\u53cc\u51fb\u53ef\u7f16\u8f91\u5de5\u4f5c\u8868\u8868\u683c\u3002");
                                status.setMode(1);
                                return;
                            }
                        }
                    }
                }
                int drawMode = TableDrawHelper.getDrawMode(editor.getAppContext());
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
            if (!(getScale() >= ratioSmall) && editor.getObjectManager() != null
                    && (editor.getObjectManager() == null || editor.getObjectManager().getSelectedObjectsAndComment(0) != null)) {
                if (editor.getObjectManager() != null && editor.getObjectManager().getSelectedObjectsAndComment(0) != null) {
                    ISolidObject[] selectedObjectsAndComment = editor.getObjectManager().getSelectedObjectsAndComment(0);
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
                            long position = editor.getDocumentModel().findPositionOffset(selectedObjectsAndComment[0].getPositionID());
                            status.setLineOffset(getLineOffset(editor, position, true));
                            status.setColumnText(formatColumnCountText(countCharsBefore(editor, position, true)));
                            // Any non-zero run kind hides the line count and passes -1 in its
                            // place.
                            if (PositionUtil.getRunKind(position) != 0L) {
                                status.setShowCount(false);
                                status.setLineCountText(formatLineCountText(-1));
                            } else {
                                int cellIndex = getCellIndex(editor, editor.getCaret().getOffset());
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
                            long caretOffset = editor.getCaret().getOffset();
                            status.setLineCountText(formatLineCountText(-1));
                            status.setShowCount(false);
                            long position = ShapeLayoutUtil.getPositionOf(editor.getDocumentModel(), selectedObjectsAndComment[0]);
                            String pageLabel = pageLabelAt(editor, position);
                            int cellIndex = getCellIndex(editor, position);
                            int childCount = LayoutUtils.getChildCountCurrent(editor);
                            status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                            status.setPageCount(childCount);
                            status.setMainText(pageSuffixFor(appContext, pageLabel));
                            status.setSubText(sectionSuffixFor(appContext, String.valueOf(editor.getDocumentModel().getRowOf(position) + 1)));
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
                                long position = editor.getDocumentModel().findPositionOffset(jalsaLio.getPositionID());
                                status.setLineOffset(getLineOffset(editor, position, true));
                                status.setColumnText(formatColumnCountText(countCharsBefore(editor, position, true)));
                                status.setShowCount(true);
                                status.setLineCountText(formatLineCountText(countRowsAt(editor, position, true)));
                            } else {
                                long position = editor.getDocumentModel().findPositionOffset(selectedObjectsAndComment[0].getPositionID());
                                status.setMainText(pageSuffixFor(appContext, pageLabelAt(editor, position)));
                                int cellIndex = getCellIndex(editor, position);
                                int childCount = LayoutUtils.getChildCountCurrent(editor);
                                status.setPageText(concatIntWrapped(cellIndex, "/", childCount));
                                status.setPageCount(childCount);
                                status.setLineOffset(getSelectedPageNumber(editor));
                                status.setLineCountText(formatLineCountText(countRowsAt(editor,
                                        editor.getDocumentModel().findPositionOffset(selectedObjectsAndComment[0].getPositionID()), true)));
                                status.setShowCount(true);
                                status.setColumnText(formatColumnCountText(1));
                            }
                        }
                    }
                    status.setMode(0);
                }
            } else {
                long offset = editor.getCaret().getOffset();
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
                    long runKind = PositionUtil.getRunKind(offset);
                    String pageLabel = pageLabelAt(editor, offset);
                    // Line indexes are zero-based, so 1 is added for display.
                    int line = getLineIndex(editor, offset) + 1;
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

    public static void syncScroll(AppContext appContext, TextEditor editor, int dx, int dy) {
        ScrollViewport viewport = findPageContainer(editor).getViewport();
        if (dx != 0 || dy != 0) {
            TextEditor peerEditor = EditorHelper.getPeerEditor(appContext);
            Point viewPosition = findPageContainer(peerEditor).getViewport().getViewPosition();
            // When neither delta is positive, the peer takes this viewport's position outright.
            // Otherwise the peer moves by the deltas: dx 5 and dy -3 move it right 5 and up 3.
            // Both deltas zero does nothing at all.
            if (dx <= 0 && dy <= 0) {
                viewPosition.setLocation(viewport.getViewPosition());
            } else {
                viewPosition.setLocation(viewPosition.x + dx, viewPosition.y + dy);
            }
            peerEditor.scrollViewTo(viewPosition.x, viewPosition.y);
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
        if (!editor.isActiveEditor()) {
            return;
        }
        if (editor.getStatusHolder() != null) {
            if (editor.getAppContext() == null) {
                return;
            }
            StateHolder stateHolder = editor.getStatusHolder().getStateHolder();
            if (stateHolder != null) {
                ComponentState status = editor.getStatusHolder().getComponentState();
                if (editor.getAppContext().getInfo().kind == -1) {
                    status.setPrintPreviewText(formatPrintPreviewText(getPageNumber2(editor), LayoutUtils.getCountCurrent(editor)));
                    status.setMode(2);
                } else if (editor.getAppContext().getInfo().kind == 2) {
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
    private static boolean isSelectable(AppContext appContext) {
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
        long runKind = PositionUtil.getRunKind(offset);
        int printLayout = 0;
        if (editor.getAppContext().getInfo().kind == 1) {
            printLayout = 1;
        }
        Container2 container = EditorHelper.getNavigationService().getContainer(editor.getDocumentModel(), 10);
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
}
