/*
 * Declares, as one contract, the commands a text editor exposes for editing, formatting, find and
 * replace, fields, bookmarks, tables, shapes, comments, revisions, outline, views, pages and
 * files. The interface has no fields and no bodies, so it sets no call order and holds no shared
 * state; each implementation decides both. Most methods take the TextEditor they act on as the
 * first argument. Document positions are mostly long offsets, and many range commands take long
 * arrays. A few commands return results, such as TextRun, CharInfo, String, boolean,
 * FontUtilsHolder or LayoutInfo, while the rest return nothing.
 */
package app.text.core.edit;

import app.attrs.AttributeSet2;
import app.chart.style2.BookmarkEntry;
import app.comment.LayoutTree;
import app.common.data.LayoutInfo;
import app.core.page.layout.BorderGroup;
import app.data.record.DataRecord;
import app.datetime.format.FormatSettings;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.fields.CharInfo;
import app.format2.TableSpec;
import app.graphics.edit.FontUtilsHolder;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.props.ColorScheme;
import emo.ebeans.EComboItem;
import emo.file.print.PrintController;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.link.ClipItem;
import g.a2.b.text.TextStyleData;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The commands of a text editor that menus, toolbars and keys run: editing, formatting, tables,
 * fields, comments, revisions, views and files. TextEditor holds one (getActionHandler);
 * app.doc.util.EditCommandHandler implements it.
 */
public interface ActionHandler {
    boolean checkEditable(TextEditor te, int modCode);

    void updateView(TextEditor te, int hint);

    void applyAttributes(TextEditor te, Object object);

    void applyAttributesToRanges(TextEditor te, Object attr, long[] sels);

    void setFormatMode(TextEditor te, boolean format);

    void undo(TextEditor te);

    void undoSteps(TextEditor te, int count);

    void redo(TextEditor te);

    void redoSteps(TextEditor te, int count);

    void repeatLast(TextEditor te);

    void cut(TextEditor te);

    void cutRanges(TextEditor te, long[] sels);

    void copyRanges(TextEditor te, long[] sels);

    void copy(TextEditor te);

    void copySpecial(TextEditor te);

    void pasteSpecialText(TextEditor te);

    void pasteClip(TextEditor te, int clipIndex);

    void pasteItemIntoRanges(TextEditor te, ClipItem clipItem, long[] sels);

    void pasteGraphic(TextEditor te, IShapeMediator me, Object data);

    void pasteLink(TextEditor te);

    void pasteData(TextEditor te, Object data);

    void clearParagraph(TextEditor te);

    void clearFormat(TextEditor te);

    void delete(TextEditor te);

    void deleteRanges(TextEditor te, long[] sels);

    void deleteWord(TextEditor te);

    void insertBreak(TextEditor te, Object data);

    void insertPageNumber(TextEditor te, Object data);

    void insertDate(TextEditor te, Object data);

    void insertTime(TextEditor te, Object data);

    void insertComment(TextEditor te, Object data);

    void insertHyperlink(TextEditor te, Object data);

    void selectParagraph(TextEditor te);

    void insertSpecialChar(TextEditor te, int charNo);

    void selectWord(TextEditor te);

    void selectLine(TextEditor te);

    void selectSentence(TextEditor te);

    void switchGroup(TextEditor te, int groupType);

    void insertEquation(TextEditor te, boolean math);

    void editEquation(TextEditor te, boolean math);

    void insertObject(TextEditor te, boolean presentation, int taskType);

    void insertFormula(TextEditor te, boolean math);

    void insertSheet(TextEditor te, boolean sheet);

    void runTask(TextEditor te, int taskType);

    void wrapEditor(TextEditor te, TextEditor wrap, boolean isInsert);

    void insertPicture(TextEditor te);

    void insertTable(TextEditor te, Object data);

    void selectFont(TextEditor te, String fontName, EComboItem item);

    void applyFilter(TextEditor te, int fiter);

    void showMarks(TextEditor te, boolean show);

    void setLocked(TextEditor te, boolean locked);

    void insertSymbolData(TextEditor te, Object data);

    void insertBookmark(TextEditor te, Object data);

    void insertCrossReference(TextEditor te, Object data);

    void insertFootnote(TextEditor te, Object data);

    /**
     * findNext and findText return a TextRun rather than a CharInfo, unlike the other find
     * commands below, so their callers work with a different result type.
     */
    TextRun findNext(TextEditor te, Object data, long cp, long limit);

    TextRun findText(TextEditor te, Object data, long cp, long limit, boolean match, String str, AttributeSet2 attr);

    void replaceText(TextEditor te, Object data);

    void replaceRange(TextEditor te, Object data, long sCp, long eCp);

    void replaceAll(TextEditor te, Object listObj);

    String searchForward(TextEditor te, long cp, String search, boolean isCase, boolean isregex, CellRef ref);

    String searchBackward(TextEditor te, long cp, String search, boolean isCase, boolean isregex, CellRef ref);

    void markAll(TextEditor te, Object data);

    void updateField(TextEditor te, String fieldName, boolean check);

    void insertMergeField(TextEditor te, long record, long position, String fieldName, CellRef ref);

    void highlightAll(TextEditor te, Object data);

    void defineName(TextEditor te, long record, long position, String range, boolean isTable, String name);

    /**
     * findWithFormat, replaceNext, findNextMatch, insertAtStage, gotoRange and findStyled all
     * return a CharInfo, which is the parameter type that applyReplace and selectMatch take. A
     * find result can therefore be passed straight on to those two commands.
     */
    CharInfo findWithFormat(TextEditor te, long maxRun, long maxChar, String key, String text, AttributeSet2 ref);

    CharInfo replaceNext(TextEditor te, long pasteChar, long loopStart, int option, String replaceText, boolean foReplaceAll);

    CharInfo findNextMatch(TextEditor te, long pasteChar, long end, int maxFind, String findText, Object findData, boolean foFindAll);

    void applyReplace(TextEditor te, CharInfo charInfo, int option);

    void selectMatch(TextEditor te, CharInfo charInfo);

    void setFindFocus(TextEditor te, boolean hasFocus);

    void endFind(TextEditor te);

    CharInfo insertAtStage(TextEditor te, int insertStage, long aEnd, String pasteText);

    CharInfo gotoRange(TextEditor te, String range);

    void gotoName(TextEditor te, String name);

    void addBookmark(TextEditor te, BookmarkEntry range);

    void removeBookmark(TextEditor te, BookmarkEntry range);

    void gotoBookmark(TextEditor te, BookmarkEntry range);

    void renameBookmark(TextEditor te, BookmarkEntry range);

    void applyNumberFormat(TextEditor te, FormatSettings setting);

    void applyDateFormat(TextEditor te, FormatSettings setting, boolean isdate);

    void previewFormat(TextEditor te, FormatSettings setting);

    void insertCaption(TextEditor te, Object data);

    void insertIndex(TextEditor te, Object o);

    void insertTableOfContents(TextEditor te, Object data);

    void insertSymbol(TextEditor te, Object data);

    void showSymbols(TextEditor te);

    void insertLineBreak(TextEditor te);

    void insertColumnBreak(TextEditor te);

    void setLanguage(TextEditor te, Object obj);

    void setWordSpacing(TextEditor te, Object data);

    void setCharacterScale(TextEditor editor, Object data);

    void setCharacterPosition(TextEditor editor, Object data);

    void setKerning(TextEditor editor, Object data);

    void setTextEffect(TextEditor editor, Object data);

    void setHighlight(TextEditor editor, Object data);

    String getSingleSelectionText(TextEditor te);

    void addToDictionary(TextEditor te, Object dicName);

    void replaceWord(TextEditor te, long sCp, long eCp, String str);

    void convertToTable(TextEditor te, long rectCp, long offset, String table);

    void convertToText(TextEditor editor);

    SheetComponent createSheet(TextEditor te, Object objs);

    void insertImages(TextEditor editor, Object imageNodes);

    void insertFiles(TextEditor editor, String[] infos, int mode);

    void openDocument(TextEditor editor, String docId);

    void closeDocument(TextEditor editor, String docId);

    void saveDocument(TextEditor editor, String docId);

    void attachView(TextEditor editor, Object view);

    void setRangeAttributes(TextEditor te, long anchor, long limit, Object attr);

    void beginBatch(TextEditor te);

    void insertRecord(TextEditor te, DataRecord record, long cp);

    void markRange(TextEditor te, long sCp, long eCp);

    void endBatch(TextEditor te);

    void unmarkRange(TextEditor te, long sCp, long eCp);

    void changeFontColor(TextEditor te, Color color);

    void setFont(TextEditor te, Object data);

    void applyFont(TextEditor te, Object data, boolean notify);

    void setFontSizeFromBox(TextEditor te, EComboItem item);

    void setFontSizeText(TextEditor te, String text);

    void toggleBold(TextEditor te, boolean bold);

    void toggleItalic(TextEditor te, boolean italic);

    void setUnderline(TextEditor te, int type, Color color, int themeIndex, ColorScheme scheme, int mode);

    void setUnderlineStyle(TextEditor te, int type, Color color, int themeIndex, ColorScheme scheme, boolean colorOnly);

    void stepFontSize(TextEditor te, boolean increase);

    void growFont(TextEditor te, boolean grow);

    void applyFontDialog(TextEditor te, IShapeMediator me, Object data);

    void applyParagraphDialog(TextEditor te, IShapeMediator me, Object data);

    void setParagraphFormat(TextEditor te, Object data);

    void increaseIndent(TextEditor editor);

    void decreaseIndent(TextEditor editor);

    void setTabs(TextEditor te, Object data);

    void insertIndexEntry(TextEditor editor, Object indexCls, long[] cp, long offset);

    void setBorders(TextEditor te, Object node);

    void removeBorders(TextEditor editor);

    void setShading(TextEditor te, Object objs);

    /**
     * getShading and getSelectedShapes both return a FontUtilsHolder; getShading also takes a long
     * position, while getSelectedShapes takes an int one.
     */
    FontUtilsHolder getShading(TextEditor te, Object objs, long cp);

    void clearShading(TextEditor editor);

    void setListStyle(TextEditor editor, Object listStyle);

    void setNumbering(TextEditor te, Object data);

    LayoutInfo getLayoutInfo(TextEditor te, Object node);

    void setTextMode(TextEditor editor, Object textMode);

    void setColumns(TextEditor te, Object data);

    void setStyle(TextEditor te, Object data, boolean batch);

    int getStyleIndex(TextEditor te, Object data);

    void clearStyle(TextEditor te);

    boolean canApplyStyle(TextEditor te, Object data);

    boolean applyStyleTask(TextEditor te, Object data, int taskType);

    void lockItem(TextEditor te, int id, boolean lock);

    void setElriNor(TextEditor te, Object data);

    void setPageSetup(TextEditor te, Object data);

    void setSectionFormat(TextEditor te, Object data, long[] sels);

    /**
     * Here the command id comes first and the editor second, the reverse of the usual order.
     * Implementations and callers must keep to this argument order.
     */
    void runShapeCommand(int cmdId, TextEditor textEdit, IShapeMediator shpMediator);

    void runRangeCommand(int cmdId, TextEditor textEdit, long[] sels);

    /**
     * The start position is an int, while most positions in this interface are long. A caller
     * holding a long offset must cast it to int, and any offset above Integer.MAX_VALUE does not
     * fit.
     */
    FontUtilsHolder getSelectedShapes(TextEditor textEdit, int cpStart, ISolidObject[] takedObjs, boolean isHtml);

    void editShape(TextEditor textEdit, int cp, ISolidObject editObject);

    void selectShape(TextEditor te, int cp, ISolidObject node, boolean sel);

    void insertShape(TextEditor te, Object data);

    void insertShapeInRanges(TextEditor te, Object data, long[] range);

    void setTextFrame(TextEditor te, Object range);

    void insertRecordData(TextEditor te, Object record);

    void setDictionary(TextEditor editor, Object dicName);

    void setProofing(TextEditor te, Object data);

    void checkSpelling(TextEditor editor);

    void countWords(TextEditor te, int counts);

    /**
     * sCp is an int while the range array holds longs, so a caller mixes the two widths in one
     * call.
     */
    boolean validateRange(TextEditor te, int sCp, long[] range);

    void setCharSpacing(TextEditor te, Object char_spacing);

    /**
     * reset takes no editor argument, unlike most commands, so it cannot act on one editor passed
     * in.
     */
    void reset();

    void applyTextStyle(TextEditor editor, long sCP, long eCP, TextStyleData textStyleData);

    void startNumbering(TextEditor te, Object start);

    void continueNumbering(TextEditor te, Object data);

    void saveStyle(TextEditor te, Object save);

    void insertCodes(TextEditor editor, Object codes);

    void insertNote(TextEditor te, Object data);

    void openPath(TextEditor te, String path, DocumentController controller, boolean show);

    void insertAutoText(TextEditor te, Object data);

    boolean canClose(TextEditor te);

    void acceptRevision(TextEditor te);

    void rejectRevision(TextEditor te);

    void nextRevision(TextEditor te);

    void setRevisionState(TextEditor editor, Object bookState);

    void previousRevision(TextEditor te);

    void addFavorite(TextEditor te, Object view, int favIndex);

    void zoomIn(TextEditor editor);

    void zoomRanges(TextEditor editor, long[] sels);

    void zoomOut(TextEditor editor);

    void zoomReset(TextEditor editor);

    void setFontState(TextEditor editor, int fontSizeType, int fontStatusType);

    void setColorState(TextEditor editor, int colorType, int repeat);

    void setRepeatState(TextEditor editor, int repeat, int state);

    void setRepeatCount(TextEditor editor, int repeat);

    void showRuler(TextEditor editor);

    void hideRuler(TextEditor editor);

    void setHighlightColor(TextEditor editor, Color color, boolean saveGview);

    void setRangeHighlightColor(TextEditor editor, Color color, long[] sels, boolean saveGview);

    void setShapeFillColor(TextEditor editor, IShapeMediator m, Color color, boolean saveGview);

    void setRangeFillColor(TextEditor editor, long[] sels, Color color, boolean saveGview);

    void setShapeLineColor(TextEditor editor, IShapeMediator m, Color color, boolean saveGview);

    void setRangeLineColor(TextEditor editor, long[] sels, Color color, boolean saveGview);

    void insertSymbolText(TextEditor editor, String symbol);

    void setStyleName(TextEditor te, String name);

    void setMixedScript(TextEditor editor, boolean mixed);

    void setMixedFont(TextEditor editor, boolean mixed);

    void alignLeft(TextEditor editor);

    void alignCenter(TextEditor editor);

    void alignRight(TextEditor editor);

    void justify(TextEditor editor);

    /**
     * The position passed to setAlignment is an int, not a long offset.
     */
    void setAlignment(TextEditor editor, int cp);

    void setTabStops(TextEditor editor, Object colorsOrTab);

    void distribute(TextEditor editor);

    void setLineSpacing(TextEditor editor, Object nodes);

    void setSpacing(TextEditor te, Object nodes);

    void exportPrint(TextEditor te, PrintController pc);

    void setSlideOption(TextEditor te, Object arg0);

    void setNodes(TextEditor te, Object nodes);

    void insertRowAbove(TextEditor editor);

    void insertRowBelow(TextEditor editor);

    void insertColumnLeft(TextEditor editor);

    void insertColumnRight(TextEditor editor);

    void deleteRows(TextEditor editor);

    void alignCellBottom(TextEditor editor, boolean heightBottom);

    void setFullWidth(TextEditor editor, boolean isFull);

    void setState(TextEditor editor, int state);

    void openFile(TextEditor editor, int fileId);

    void refreshFields(TextEditor te);

    void updateFields(TextEditor te, boolean force);

    void deleteFields(TextEditor te, boolean isbkSpace, long[] range);

    void attachController(TextEditor editor, DocumentController documentController);

    void setPage(TextEditor editor, int p);

    void scrollTo(TextEditor te, int h, boolean c);

    void deleteColumns(TextEditor editor);

    void setRemoveMode(TextEditor te, boolean isRemove);

    void setEasyMode(TextEditor editor, boolean easyToOp);

    void insertTextBox(TextEditor te, int type, ISolidObject textBoxNode, boolean isDoc);

    void editTextBox(TextEditor te, int type, ISolidObject textBoxNode);

    void mergeCells(TextEditor te);

    void splitCells(TextEditor te);

    void splitTable(TextEditor te);

    void deleteTable(TextEditor te);

    void setTableStyle(TextEditor te, int style);

    void setCrossOver(TextEditor te, boolean crossOver);

    void selectTable(TextEditor te);

    /**
     * moveRows gives both the position and the length as int values.
     */
    void moveRows(TextEditor editor, int cp, int len, boolean isUp);

    void resizeTable(TextEditor te, boolean increase);

    void selectCell(TextEditor te);

    void addTable(TextEditor editor, TableSpec tableSpec, boolean toLeft);

    void lockTable(TextEditor editor, TableSpec spec, boolean locked, boolean tableCell);

    void alignTable(TextEditor editor, boolean align);

    void setVerticalText(TextEditor editor, boolean isVertical);

    void setAutoResize(TextEditor editor, boolean autoResize);

    void distributeRows(TextEditor editor);

    void distributeColumns(TextEditor editor);

    void insertRow(TextEditor editor);

    void insertColumn(TextEditor editor);

    void setGridVisible(TextEditor editor, boolean visible);

    void markCells(TextEditor editor, int toRed);

    void deleteCells(TextEditor editor);

    void insertCells(TextEditor editor, int row, int col, boolean isLeft);

    void equalizeHeights(TextEditor editor, boolean heightEqual);

    void setCellType(TextEditor editor, int type);

    void clearCells(TextEditor editor);

    void setCellInfo(TextEditor editor, Object info);

    void setCellView(TextEditor editor, Object view);

    void setCellNode(TextEditor editor, Object node);

    void setCellData(TextEditor editor, Object info);

    void setClosePosition(TextEditor editor, boolean closePosition);

    void setManager(TextEditor editor, Object mgr);

    void resetManager(TextEditor editor);

    void setCellText(TextEditor editor, Object text);

    void setBorderWidth(TextEditor editor, BorderGroup group, float width);

    void movePage(TextEditor editor, PageLayout page, float dis, boolean moveUp, boolean doKey, boolean attr);

    void moveNodes(TextEditor editor, ShapeNode obj, PageLayout[] pos, float dis, boolean moveUp, boolean attr);

    void setMargins(TextEditor editor, float left, float top, float[] lefts, float[] tops, ShapeNode node);

    void setLineStyle(TextEditor editor, ShapeNode data, byte tip, byte style, int lineWidth);

    void clearLine(TextEditor editor);

    void resetLine(TextEditor editor);

    /**
     * setLineWidth takes its value as an int.
     */
    void setLineWidth(TextEditor editor, int cp);

    String getPageText(TextEditor te, Object page);

    void addComment(TextEditor editor);

    void addComments(TextEditor editor, long[] sels);

    void deleteComment(TextEditor editor);

    void deleteComments(TextEditor editor, long[] sels);

    void showComment(TextEditor editor);

    void showComments(TextEditor editor, long[] sels);

    void hideComment(TextEditor editor);

    void hideComments(TextEditor editor, long[] sels);

    void nextComment(TextEditor editor);

    void previousComment(TextEditor editor);

    void replyComment(TextEditor editor, long sCp, long eCp);

    void resolveComment(TextEditor editor, long cp, long eCp);

    void trackChanges(TextEditor editor);

    void acceptAll(TextEditor editor);

    void rejectAll(TextEditor editor);

    void showChanges(TextEditor editor);

    void changeIndent(TextEditor editor, long[] sels, boolean incDec);

    void resetIndent(TextEditor editor);

    void setWrittenFont(TextEditor editor, boolean isWrittenFont);

    void setWritingMode(TextEditor editor, int ids);

    void setRangeState(TextEditor editor, long[] sels, int state);

    void startWriting(TextEditor editor);

    void endWriting(TextEditor editor);

    void setScale(TextEditor editor, int percent);

    void resetScale(TextEditor editor);

    void setWrittenDelete(TextEditor editor, boolean isWrittenDelete);

    void showHandwriting(TextEditor editor);

    void hideHandwriting(TextEditor editor);

    void changeCase(TextEditor editor, int value);

    void setFontEffect(TextEditor te, int attr, boolean type);

    void setRating(TextEditor editor, int rating);

    void setTrackingOff(TextEditor editor, boolean off);

    boolean hasComments(TextEditor editor);

    boolean isRangeLocked(TextEditor editor, long sCp, long len);

    boolean containsPosition(TextEditor editor, long staCP, long endCP, long selCP);

    void lockDocument(TextEditor da);

    void unlockDocument(TextEditor da);

    void protectDocument(TextEditor da);

    void unprotectDocument(TextEditor da);

    void compareDocument(TextEditor docController);

    void sortText(TextEditor te, Object sort);

    void sortAscending(TextEditor te);

    void sortDescending(TextEditor te);

    void removeDuplicates(TextEditor te);

    void setSubValue(TextEditor te, int subValue);

    void setReplaceMode(TextEditor te, boolean replace);

    void setLineMode(TextEditor te, boolean line);

    void setAbovePara(TextEditor te, boolean abovePara);

    void setUnderMode(TextEditor te, boolean under);

    void setRect(TextEditor te, String rect);

    void insertSource(TextEditor te, String sourecePath, boolean isPicture);

    void setGroup(TextEditor te, int group);

    void setDate(TextEditor te, Object date);

    void showOutline(TextEditor te);

    void hideOutline(TextEditor te);

    void promote(TextEditor te);

    void demote(TextEditor te);

    void expandAll(TextEditor te);

    void collapseAll(TextEditor editor);

    void toggleOutline(TextEditor editor);

    void hideRange(TextEditor te, long sCp, long endCP);

    void showRange(TextEditor te, long sCp, long eCp);

    void lockRange(TextEditor te, long sCp, long eCp);

    void setAnchor(TextEditor te, long sCp);

    void gotoPosition(TextEditor te, long cp);

    void selectToStart(TextEditor te);

    void selectToEnd(TextEditor te);

    CharInfo findStyled(TextEditor te, long start, long end, int toFind, String findstr, AttributeSet2 ref);

    boolean isParagraphStart(TextEditor te, long paraCp, long cp);

    void extendSelection(TextEditor te, long sels, long eels);

    void extendSelectionTo(TextEditor te, long sels, long eels, boolean returnValue);

    void deleteSelections(TextEditor te, long[] sels);

    void deleteWithBackspace(TextEditor te, long[] sels, boolean isbkSpace);

    void deleteOrCut(TextEditor te, long[] sels, boolean isbkSpace, boolean isCut);

    void deleteWords(TextEditor te, long[] sels);

    void deletePoints(TextEditor te, long[] points);

    void selectParagraphAt(TextEditor te, long cp);

    void backspaceRanges(TextEditor te, long[] sels1, boolean isbkSpace);

    void backspaceRangesCut(TextEditor te, long[] sels, boolean isbkSpace, boolean returnValue);

    void dragRanges(TextEditor te, long[] points, boolean isDragMode);

    void dropRanges(TextEditor te, long[] points, boolean isDragMode, boolean returnValue);

    void execute(TextEditor te, int type, Object data);

    void setNode(TextEditor editor, Object node);

    void setHiddenSheet(TextEditor te, boolean foHidenSheet, float diestance);

    void setNotebook(TextEditor te, boolean foNoteBook);

    void setColumnSelect(TextEditor te, boolean columnSelect);

    void setHidden(TextEditor te, boolean hide);

    void showHidden(TextEditor te);

    void setViewName(TextEditor te, String name, int viewType);

    void setName(TextEditor te, String name);

    void nextView(TextEditor te);

    void previousView(TextEditor te);

    void closeView(TextEditor editor);

    void formatRange(TextEditor te, long start, long limit, boolean format);

    void setRowHeight(TextEditor te, int rowFromTopIndexs, float newHeights);

    void setColumnWidth(TextEditor te, int colstart, float width);

    void autoFit(TextEditor editor);

    void setFixedHeight(TextEditor te, boolean isFixedHeight);

    void setAutoFit(TextEditor te, boolean autoFit);

    void setShowProtect(TextEditor editor, boolean showProtect);

    /**
     * resizeFrom takes an int start with a long size; resizeRange and resizeAsian below take int
     * for both start and size, plus a long paraCp.
     */
    void resizeFrom(TextEditor editor, int sCp, long size);

    void resizeRange(TextEditor te, int sCp, int size, long paraCp);

    void resizeAsian(TextEditor te, int sCp, int size, long paraCp, boolean asian);

    void insertDateValue(TextEditor te, Object date, boolean xlsDate);

    void insertDocument(TextEditor te, Object doc, long cp);

    void clearDocument(TextEditor editor);

    void setThemeColor(TextEditor editor, int type, ColorScheme cs, Color color, boolean indUnder);

    void showGrid(TextEditor editor);

    void hideGrid(TextEditor editor);

    boolean canRun(TextEditor editor, int paramInt);

    void firstPage(TextEditor editor);

    void lastPage(TextEditor editor);

    void nextPage(TextEditor editor);

    void previousPage(TextEditor editor);

    void setIgnoreFormat(TextEditor editor, boolean ignoreFormat);

    void gotoPage(TextEditor editor, long cp);

    void setGraphics(TextEditor editor, Object g);

    void setView(TextEditor editor, Object view);

    void runCommand(TextEditor editor, int type, Object data);

    void setMode(TextEditor editor, int paramInt);

    boolean accepts(TextEditor editor, Object paramObject);

    void setOption(TextEditor editor, Object paramObject);

    void applyOptions(TextEditor editor);

    void resetOptions(TextEditor te);

    /**
     * The key b is a short, so a caller passing an int literal or variable must cast it.
     */
    Object query(TextEditor te, short b, Object data);

    /**
     * The list is a raw ArrayList, so the compiler checks neither what implementations add to it
     * nor what callers read from it.
     */
    void collectObjects(TextEditor editor, int type, Object object, ArrayList oles);

    void configure(TextEditor te, int configure);

    void stop(TextEditor te);

    void attachMediator(TextEditor te, IShapeMediator me);

    void setProperty(TextEditor editor, Object paramObject);

    void setOneLook(TextEditor editor, boolean oneLook);

    void setPageMargins(TextEditor editor, Object mg);

    /**
     * removeNode takes only the node, with no editor, unlike most commands.
     */
    void removeNode(ISolidObject tmpNode);

    void setTransform(TextEditor te, Object matrix);

    void setFindData(TextEditor editor, Object findData);

    void setReplaceData(TextEditor editor, Object replaceData);

    IShapeMediator getMediator(TextEditor te);

    /**
     * ashs is a raw ArrayList, so its element type is not checked at compile time.
     */
    Object createShapes(TextEditor te, int id, ArrayList ashs);

    void setAppCode(TextEditor te, int appId, int code);

    void setTitle(TextEditor editor, String paramString);

    void setBackground(TextEditor editor, Object paramObject);

    void hideCells(TextEditor te, long cp, int hiddenCellsLen);

    void showCells(TextEditor editor);

    void setDrawingMode(TextEditor te, boolean xddf);

    void refreshDrawing(TextEditor editor);

    void selectAt(TextEditor te, long cp);

    void renameItem(TextEditor te, String name, int id);

    void setTheme(TextEditor editor, Object paramObject);

    void setWatermark(TextEditor editor, Object paramObject);

    void setPicture(TextEditor editor, Object picture);

    void applyParagraphAttributes(TextEditor te, long[] sels, CellRef cellRef);

    Object getStageData(TextEditor editor, int stage, Object paramObject);

    void setGraphicsData(TextEditor editor, Object g);

    void applyCharacterAttributes(TextEditor te, long[] sels, CellRef ref, boolean isVisbool, boolean forRender);

    void applySectionAttributes(TextEditor te, long[] sels, CellRef ref);

    void applyTableAttributes(TextEditor te, long[] sels, CellRef ref);

    /**
     * Takes a Component in place of a TextEditor, so it can be called without an editor.
     */
    void applyShapeAttributes(Component v, ISolidObject[] obj, CellRef ref, int id);

    void setActive(TextEditor te, boolean active);

    /**
     * dispose takes no arguments, like reset.
     */
    void dispose();

    void insertImageData(TextEditor editor, byte[] data, String newname);

    void setScrollMode(TextEditor editor, boolean scroll);

    void setFocusMode(TextEditor editor, boolean focus);

    void setZoom(TextEditor editor, float percent);

    void setOffset(TextEditor editor, float offset);

    void setModal(TextEditor editor, boolean modal);

    void setRangeFlag(TextEditor editor, long[] fl, byte b);

    void clearFlags(TextEditor editor);

    void setTableZone(TextEditor editor, boolean zoneOfTable);

    void moveTo(TextEditor editor, int x, int y);

    void relayout(TextEditor te, LayoutTree tree, long cp);

    void repaintTree(TextEditor editor, LayoutTree tree, long cp);

    void setExtension(TextEditor te, String ext);

    void appendText(TextEditor te, String str);

    boolean isHidden(TextEditor editor, long cp);

    boolean isProtected(TextEditor editor, long paramLong);

    void setFileValue(TextEditor editor, String fileName, String value);

    void restoreRanges(TextEditor editor, long[] cps, boolean original);

    /**
     * The map is a raw HashMap, as are those of applyCharMap, applyParaMap and applyTableMap
     * below. Their key and value types are left to the implementation and are not checked at
     * compile time.
     */
    void applyMap(TextEditor editor, HashMap map, int type);

    void applyCharMap(TextEditor editor, HashMap map);

    void applyParaMap(TextEditor editor, HashMap map);

    void applyTableMap(TextEditor editor, HashMap map);

    void setAlignMode(TextEditor editor, boolean align);

    /**
     * flag is a Boolean wrapper rather than a boolean, so a caller may pass null, which a
     * primitive parameter would not allow.
     */
    void setFlag(TextEditor editor, Boolean flag);

    void clearFlag(TextEditor editor);

    void finish(TextEditor editor);
}
