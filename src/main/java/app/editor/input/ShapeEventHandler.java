/*
 * Abstract base for shape text editing events that gives most ActionHandler callbacks an empty
 * body or a fixed return value, so a subclass overrides only the events it handles. The style
 * methods do real work and share one pattern: they bracket edits between the editor's beginUpdate
 * and endUpdate. applyRangeStyle, applyRangeStyleQuiet, clearRangeStyle and applyObjectStyles also
 * inspect the view's active mediator canvas, may switch the model's batch mode off, and restore
 * the saved batch mode in a finally block. Ranges arrive as a long array with the pair count in
 * element 0 and start/end pairs from element 2, so pair n sits at 2n and 2n+1. Every range loop
 * walks the pairs from the highest index down to 1.
 */
package app.editor.input;

import emo.ebeans.EComboItem;
import emo.file.print.PrintController;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.format2.TableSpec;
import app.chart.style2.BookmarkEntry;
import app.chart.style2.ShapeProperties;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.doc.attrs.TextFormat;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import g.a2.b.text.TextStyleData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.props.ColorScheme;
import sheet.edit.ActionList;
import app.datetime.format.FormatSettings;
import app.hyperlink.dialog.BorderState;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.editor.format.WordFormat;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.api.model.action.ActionHandler;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

/**
 * 图形文本编辑事件处理器基类
 * 实现 ActionHandler 接口，对大多数事件方法提供空操作默认实现。
 * 使用者按需覆写关心的方法，无需实现全部事件。
 *
 */
public abstract class ShapeEventHandler implements ActionHandler {

    /**
     * Context read by applyRangeStyle, applyRangeStyleQuiet, clearRangeStyle and applyObjectStyles
     * for the active mediator, the options, editMode and the INSTANT_PREVIEW attribute. Those
     * methods dereference it without a null check, so it must be assigned before any of them runs.
     */
    public AppContext2 view;

    // === 瞬态/校验 ===

    @Override public boolean allowEdit(TextEditor editor, int runIndex) { return true; }
    /**
     * Runs before a change to the given run index. The default is empty, so a subclass that must
     * record state before a change has to override it.
     */
    @Override public void beforeChange(TextEditor editor, int runIndex) {}
    /**
     * Receives the new value after a change and ignores it by default.
     */
    @Override public void onValueChanged(TextEditor editor, Object value) {}

    // === 状态通知 ===

    @Override public void onFlagChanged(TextEditor editor, boolean enabled) {}
    /**
     * Lifecycle notifications from here down to onOpen are all empty. A subclass that must react
     * to start, refresh, mode changes or close has to override the one it needs.
     */
    @Override public void onStart(TextEditor editor) {}
    @Override public void onLevelChanged(TextEditor editor, int level) {}
    @Override public void onRefresh(TextEditor editor) {}
    @Override public void onModeChanged(TextEditor editor, int mode) {}
    @Override public void onClose(TextEditor editor) {}
    @Override public void onOpen(TextEditor editor) {}

    // === 范围事件 ===

    @Override public void onRangesChanged(TextEditor editor, long[] ranges) {}
    @Override public void onBeginEdit(TextEditor editor) {}
    @Override public void onRangesRemoved(TextEditor editor, long[] ranges) {}
    @Override public void onEnd(TextEditor editor) {}
    /**
     * Empty default. It takes only the editor and no range data.
     */
    public void onSelectionReset(TextEditor editor) {}
    /**
     * The paste callback gets the clipboard item and the target ranges. The default drops both, so
     * nothing is inserted unless a subclass overrides it.
     */
    @Override public void onPaste(TextEditor editor, ClipItem clip, long[] ranges) {}

    // === 定位/选区 ===

    @Override public void onMediatorChanged(TextEditor editor, IShapeMediator mediator) {}
    @Override public void onSelectionChanged(TextEditor editor) {}
    @Override public void onObjectChanged(TextEditor editor, IShapeMediator source, Object obj) {}
    @Override public void onAttributeChanged(TextEditor editor, Object attrs) {}
    @Override public void onDocumentChanged(TextEditor editor) {}
    @Override public void onCaretMoved(TextEditor editor) {}
    @Override public void onFocusGained(TextEditor editor) {}
    @Override public void onRangeSelected(TextEditor editor, long[] ranges) {}
    @Override public void onFocusLost(TextEditor editor) {}
    @Override public void onEditStart(TextEditor editor) {}

    // === 格式属性 ===

    @Override public void onStyleChanged(TextEditor editor, int style) {}
    @Override public void onSizeChanged(TextEditor editor, int size) {}

    // === 输入控制 ===

    @Override public void onCommit(TextEditor editor) {}
    @Override public void onCancel(TextEditor editor) {}
    @Override public void onUndo(TextEditor editor) {}
    @Override public void onRedo(TextEditor editor, int index) {}
    @Override public void onInsertToggle(TextEditor editor, boolean enabled) {}
    @Override public void onOverwriteToggle(TextEditor editor, boolean enabled) {}

    // === UI 布局 ===

    @Override public void onWrapChanged(TextEditor editor, boolean wrap, int mode) {}
    @Override public void onVisibleChanged(TextEditor editor, boolean visible) {}
    @Override public void onEnabledChanged(TextEditor editor, boolean enabled) {}
    @Override public void onAlignChanged(TextEditor editor, int align) {}

    // === 编辑器切换 ===

    @Override public void onEditorSwitched(TextEditor editor, TextEditor editor2, boolean flag) {}
    @Override public void onPrepare(TextEditor editor) {}
    @Override public void onDataChanged(TextEditor editor, Object data) {}
    @Override public void onComboSelected(TextEditor editor, String text, EComboItem item) {}
    @Override public void onIndexSelected(TextEditor editor, int index) {}

    /**
     * From here to onNamedChanged, the void callbacks are empty and the factory-style methods
     * return null.
     */
    @Override public void onLockChanged(TextEditor editor, boolean locked) {}
    @Override public void onHighlightChanged(TextEditor editor, boolean flag) {}
    @Override public void onFontChanged(TextEditor editor, Object font) {}
    @Override public void onColorChanged(TextEditor editor, Object color) {}
    @Override public void onBorderChanged(TextEditor editor, Object border) {}
    @Override public void onPaddingChanged(TextEditor editor, Object padding) {}
    /**
     * Returns null by default. A subclass that must build a TextRun for the given value, flag and
     * position has to override it.
     */
    @Override public TextRun createRun(TextEditor editor, Object value, long flag, long pos) { return null; }
    @Override public void onSpacingChanged(TextEditor editor, Object spacing) {}
    @Override public void onRangeStyled(TextEditor editor, Object style, long start, long end) {}
    @Override public void onLineChanged(TextEditor editor, Object line) {}
    /**
     * Both text and name resolvers return null by default for any position, prefix or CellRef they
     * are given.
     */
    @Override public String resolveText(TextEditor editor, long pos, String prefix, boolean suffix, boolean full, CellRef ref2) { return null; }
    @Override public String resolveName(TextEditor editor, long pos, String name, boolean from, boolean to, CellRef ref2) { return null; }
    @Override public void onTabChanged(TextEditor editor, Object tabStyle) {}
    public void onTextChanged(TextEditor editor, String text) {}
    @Override public void onMarginChanged(TextEditor editor, Object margin) {}
    /**
     * The indent and bookmark callbacks receive a BookmarkEntry and leave it unread by default.
     */
    @Override public void onIndentChanged(TextEditor editor, BookmarkEntry layout) {}
    @Override public void onBookmarkAdded(TextEditor editor, BookmarkEntry bookmark) {}
    @Override public void onBookmarkRemoved(TextEditor editor, BookmarkEntry bookmark) {}
    @Override public void onBookmarkChanged(TextEditor editor, BookmarkEntry layout) {}
    @Override public void onHyperlinkChanged(TextEditor editor, long pos, long offset, String fontName, boolean beforeState, String afterState) {}
    /**
     * The CharInfo factories here and at 141, 142, 147 and 148 return null by default, whatever
     * positions, fonts or attributes they receive.
     */
    @Override public CharInfo createCharInfo(TextEditor editor, long pos, long pos2, String url, String tooltip, AttributeSet2 attrSet) { return null; }
    @Override public CharInfo createSpanInfo(TextEditor editor, long pos, long pos2, int textMode, String fontName, boolean from) { return null; }
    @Override public CharInfo createFieldInfo(TextEditor editor, long pos, long pos2, int type, String fontName, Object color, boolean dir) { return null; }
    /**
     * Apply and remove notifications for a CharInfo are empty, so the default keeps no record of
     * applied infos.
     */
    @Override public void onCharInfoApplied(TextEditor editor, CharInfo ci, int direction) {}
    @Override public void onCharInfoRemoved(TextEditor editor, CharInfo ci) {}
    @Override public void onSelectionLocked(TextEditor editor, boolean locked) {}
    @Override public void onUpdateDone(TextEditor editor) {}
    @Override public CharInfo createEntryInfo(TextEditor editor, int textMode, long flag, String pos) { return null; }
    @Override public CharInfo createNamedInfo(TextEditor editor, String from) { return null; }
    @Override public void onNamedChanged(TextEditor editor, String fontName) {}

    /**
     * The table and cell callbacks from here to onCellProtect receive untyped objects and ignore
     * them by default.
     */
    @Override public void onTableChanged(TextEditor editor, Object table) {}
    @Override public void onTableResized(TextEditor editor, Object size) {}
    @Override public void onTableCleared(TextEditor editor) {}
    @Override public void onTableClosed(TextEditor editor) {}
    @Override public void onTableOpened(TextEditor editor) {}
    @Override public void onCellChanged(TextEditor editor, Object cell) {}
    @Override public void onCellStyled(TextEditor editor, Object style) {}
    @Override public void onCellBorder(TextEditor editor, Object border) {}
    /**
     * Takes no editor and does nothing by default.
     */
    public void onReset() {}
    @Override public void onCellFill(TextEditor editor, Object fill) {}
    @Override public void onCellFont(TextEditor editor, Object font) {}
    @Override public void onCellNumber(TextEditor editor, Object format) {}
    @Override public void onCellAlign(TextEditor editor, Object align) {}
    @Override public void onCellVAlign(TextEditor editor, Object valign) {}
    @Override public void onCellWrap(TextEditor editor, Object wrap) {}
    @Override public void onCellIndent(TextEditor editor, Object indent) {}
    @Override public void onCellShade(TextEditor editor, Object shade) {}
    @Override public void onCellFormat(TextEditor editor, Object format) {}
    @Override public void onCellProtect(TextEditor editor, Object protect) {}

    /**
     * Returns null as the default editor label.
     */
    @Override public String getEditorLabel(TextEditor editor) { return null; }
    @Override public void onLabelChanged(TextEditor editor, Object label) {}
    @Override public void onRangeLabel(TextEditor editor, long pos, long offset, String data) {}
    @Override public void onRangeFormat(TextEditor editor, long pos, long offset, String data) {}
    @Override public void onFormatCleared(TextEditor editor) {}
    /**
     * Returns null by default, so no SheetComponent is supplied for the wrapper.
     */
    @Override public SheetComponent getSheetComponent(TextEditor editor, Object wrapper) { return null; }
    @Override public void onSheetChanged(TextEditor editor, Object sheet) {}
    @Override public void onSheetNames(TextEditor editor, String[] names, int index) {}
    @Override public void onSheetRenamed(TextEditor editor, String newName) {}
    @Override public void onSheetRemoved(TextEditor editor, String sheetName) {}
    @Override public void onSheetAdded(TextEditor editor, String sheetName) {}
    @Override public void onSheetMoved(TextEditor editor, Object source) {}

    /**
     * The attach and detach callbacks receive the mediator and sheet together and do nothing with
     * them by default.
     */
    @Override public void onMediatorAttached(TextEditor editor, IShapeMediator mediator, Object sheet) {}
    @Override public void onMediatorDetached(TextEditor editor, IShapeMediator mediator, Object sheet) {}
    @Override public void onRelease(TextEditor editor, Object wrapper) {}
    @Override public void onShown(TextEditor editor) {}
    @Override public void onHidden(TextEditor editor) {}
    @Override public void onStatusChanged(TextEditor editor, Object status) {}
    @Override public void onPageChanged(TextEditor editor, Object pageNum) {}
    @Override public void onZoomChanged(TextEditor editor, Object zoom) {}
    /**
     * The print start and end callbacks are empty, so the default does nothing between them.
     */
    @Override public void onPrintStart(TextEditor editor) {}
    @Override public void onPrintEnd(TextEditor editor) {}
    @Override public void onPreviewChanged(TextEditor editor, Object view) {}
    @Override public void onPreviewClosed(TextEditor editor, Object view) {}

    /**
     * Returns null by default, so no ShapeProperties are provided for any shape.
     */
    @Override public ShapeProperties getShapeProperties(TextEditor editor, Object shape) { return null; }
    @Override public void onShapeChanged(TextEditor editor, Object sheet) {}
    @Override public void onShapeSelected(TextEditor editor, Object shape) {}
    @Override public void onShapeCleared(TextEditor editor) {}
    @Override public void onShapeFlagged(TextEditor editor, int type, boolean flag) {}
    @Override public void onShapeAdded(TextEditor editor, Object from) {}
    @Override public void onShapeRemoved(TextEditor editor, Object pos) {}
    @Override public void onShapeRanges(TextEditor editor, Object source, long[] ranges) {}
    /**
     * In these two layer callbacks the int type comes before the editor, unlike most callbacks
     * here. Both are empty by default.
     */
    @Override public void onLayerChanged(int type, TextEditor editor, IShapeMediator mediator) {}
    @Override public void onLayerRanges(int type, TextEditor editor, long[] ranges) {}
    /**
     * Returns null by default, so no ActionList is produced for the given objects or mouse-release
     * flag.
     */
    @Override public ActionList getActionList(TextEditor editor, int from, ISolidObject[] pos, boolean releaseMouse) { return null; }
    @Override public void onObjectAdded(TextEditor editor, int mediator, ISolidObject row) {}
    @Override public void onAnchorChanged(TextEditor editor, Object anchor) {}
    @Override public void onGroupChanged(TextEditor editor, Object group) {}
    @Override public void onGroupCleared(TextEditor editor, Object group) {}
    @Override public void onItemChanged(TextEditor editor, Object item, boolean isRow) {}
    @Override public void onItemsCleared(TextEditor editor) {}
    @Override public void onItemRemoved(TextEditor editor, int source) {}
    /**
     * Returns false by default, so item removal is refused for every index and range until a
     * subclass overrides it.
     */
    @Override public boolean canRemoveItem(TextEditor editor, int index, long[] from) { return false; }
    @Override public void onItemAdded(TextEditor editor, Object amount) {}
    /**
     * Takes no arguments and does nothing by default.
     */
    @Override public void onGlobalChange() {}
    @Override public void onLinkChanged(TextEditor editor, Object link) {}
    @Override public void onLinkRemoved(TextEditor editor, Object link) {}
    @Override public void onLinkAdded(TextEditor editor, Object link) {}
    @Override public void onLinkUpdated(TextEditor editor, Object link) {}
    @Override public void onLinkSelected(TextEditor editor, Object link) {}
    @Override public void onNamedStyle(TextEditor editor, String name, DocumentController pos, boolean flag) {}
    @Override public void onDocumentFlag(TextEditor editor, Object flag) {}
    /**
     * Returns false by default, so a document is never reported locked unless a subclass overrides
     * it.
     */
    @Override public boolean isDocumentLocked(TextEditor editor) { return false; }
    @Override public void onLockStateChanged(TextEditor editor) {}
    @Override public void onPaintRequested(TextEditor editor) {}
    @Override public void onPaintDone(TextEditor editor) {}
    @Override public void onAttachmentChanged(TextEditor editor, Object mediator) {}
    @Override public void onLayoutDirty(TextEditor editor) {}
    /**
     * The text style, table spec and character flag callbacks from here to onColorCleared are all
     * empty.
     */
    @Override public void onTextStyleChanged(TextEditor editor, Object style, int id) {}
    @Override public void onTableSpecChanged(TextEditor editor, TableSpec spec, boolean flag) {}
    @Override public void onSpacingFlag(TextEditor editor, boolean flag) {}
    @Override public void onKerningFlag(TextEditor editor, boolean flag) {}
    @Override public void onBoldFlag(TextEditor editor, boolean flag) {}
    @Override public void onItalicChanged(TextEditor editor) {}
    @Override public void onUnderlineChanged(TextEditor editor) {}
    @Override public void onStrikeChanged(TextEditor editor) {}
    @Override public void onCapsChanged(TextEditor editor, boolean allCaps) {}
    @Override public void onSizeIndex(TextEditor editor, int index) {}
    @Override public void onColorCleared(TextEditor editor) {}
    @Override public void onRangeFlag(TextEditor editor, int mediator, int from, boolean flag) {}
    public void onLayoutRefresh(TextEditor editor) {}
    @Override public void onFrameChanged(TextEditor editor) {}
    @Override public void onFrameIndex(TextEditor editor, int index) {}
    @Override public void onFrameCleared(TextEditor editor) {}
    @Override public void onFrameSelected(TextEditor editor) {}
    @Override public void onFrameValue(TextEditor editor, Object frame) {}
    @Override public void onFrameMoved(TextEditor editor, Object source) {}
    @Override public void onFrameResized(TextEditor editor, Object size) {}
    @Override public void onFrameRotated(TextEditor editor, Object angle) {}
    @Override public void onFrameLocked(TextEditor editor, boolean flag) {}
    @Override public void onFrameNamed(TextEditor editor, Object value) {}
    @Override public void onFrameHidden(TextEditor editor) {}
    @Override public void onFrameTitled(TextEditor editor, Object title) {}
    /**
     * Receives the node with byte position and span values plus a size. The default ignores all of
     * them.
     */
    @Override public void onShapeNode(TextEditor editor, ShapeNode node, byte position, byte span, int size) {}
    @Override public void onNodeCleared(TextEditor editor) {}
    @Override public void onNodeSelected(TextEditor editor) {}
    @Override public void onNodeIndex(TextEditor editor, int index) {}
    @Override public void onNodeRange(TextEditor editor, int mediator, int from) {}
    @Override public void onNodeSpan(TextEditor editor, int mediator, int from) {}
    @Override public void onNodeSize(TextEditor editor, int mediator, int from) {}
    @Override public void onNodeLevel(TextEditor editor, int span) {}
    @Override public void onNodeFlag(TextEditor editor, boolean complete) {}
    @Override public void onNodeValue(TextEditor editor, Object value) {}
    @Override public void onNodeText(TextEditor editor, Object text) {}
    @Override public void onNodeItem(TextEditor editor, EComboItem item) {}
    @Override public void onNodeName(TextEditor editor, String name) {}
    @Override public void onNodeEnabled(TextEditor editor, boolean enabled) {}
    @Override public void onNodeVisible(TextEditor editor, boolean visible) {}
    /**
     * The two scheme color callbacks take color, scheme and index arguments in different orders.
     * Neither default reads them, so an override must follow each signature exactly.
     */
    @Override public void onSchemeColor(TextEditor editor, int index, Color color, int r, ColorScheme scheme, int pos) {}
    @Override public void onSchemeColorFlag(TextEditor editor, int pos, Color color, int g, ColorScheme scheme, boolean flag) {}
    /**
     * The controller callbacks from here to onControllerPaused are empty by default.
     */
    @Override public void onControllerChanged(TextEditor editor, DocumentController controller) {}
    @Override public void onControllerIndex(TextEditor editor, int index) {}
    @Override public void onControllerFlag(TextEditor editor, int pos, boolean flag) {}
    @Override public void onControllerCleared(TextEditor editor) {}
    @Override public void onControllerStarted(TextEditor editor) {}
    @Override public void onControllerStopped(TextEditor editor) {}
    @Override public void onControllerReset(TextEditor editor) {}
    @Override public void onControllerTick(TextEditor editor) {}
    @Override public void onControllerActive(TextEditor editor, boolean active) {}
    @Override public void onControllerPaused(TextEditor editor, boolean paused) {}
    /**
     * The color callbacks from here to onColorScheme2 accept ranges, mediators or schemes, and
     * none of the defaults applies a color.
     */
    @Override public void onColorSet(TextEditor editor, Color color, boolean flag) {}
    @Override public void onColorRanges(TextEditor editor, Color color, long[] source, boolean flag) {}
    @Override public void onColorMediator(TextEditor editor, IShapeMediator source, Color color, boolean flag) {}
    @Override public void onColorRangesOnly(TextEditor editor, long[] ranges, Color color, boolean flag) {}
    @Override public void onColorMediatorSet(TextEditor editor, IShapeMediator source, Color color, boolean flag) {}
    @Override public void onColorRangeSet(TextEditor editor, long[] ranges, Color color, boolean flag) {}
    @Override public void onColorDefault(TextEditor editor, Color color) {}
    @Override public void onColorScheme2(TextEditor editor, int color, ColorScheme scheme, Color pos, boolean flag) {}
    @Override public void onHighlightFlag(TextEditor editor, boolean flag) {}
    @Override public void onSelectFlag(TextEditor editor, boolean flag) {}
    /**
     * The selection callbacks from here to onSelectionRefresh do nothing, so selection state lives
     * only in the editor.
     */
    @Override public void onSelectAll(TextEditor editor) {}
    @Override public void onDeselect(TextEditor editor) {}
    @Override public void onSelectNone(TextEditor editor) {}
    @Override public void onSelectionEnd(TextEditor editor) {}
    @Override public void onSelectionIndex(TextEditor editor, int index) {}
    @Override public void onSelectionFlag(TextEditor editor, boolean flag) {}
    @Override public void onSelectionCleared(TextEditor editor) {}
    @Override public void onSelectionMode(TextEditor editor, boolean flag) {}
    @Override public void onSelectionRefresh(TextEditor editor) {}
    /**
     * The object callbacks from here to onObjectUpdated ignore the ISolidObject and index
     * arguments they receive.
     */
    @Override public void onObjectSelected(TextEditor editor, int flag, ISolidObject pos) {}
    @Override public void onObjectSelectedFlag(TextEditor editor, int pos, ISolidObject mediator, boolean flag) {}
    @Override public void onObjectIndex(TextEditor editor, int index) {}
    @Override public void onObjectIndexAlt(TextEditor editor, int index) {}
    @Override public void onObjectName(TextEditor editor, String name) {}
    @Override public void onObjectFlag(TextEditor editor, boolean enabled) {}
    @Override public void onObjectEnabled(TextEditor editor, boolean enabled) {}
    @Override public void onObjectCleared(TextEditor editor) {}
    @Override public void onObjectStarted(TextEditor editor) {}
    @Override public void onObjectEnded(TextEditor editor) {}
    @Override public void onObjectFlush(TextEditor editor) {}
    @Override public void onObjectCount(TextEditor editor, int count) {}
    @Override public void onObjectValue(TextEditor editor, Object cell) {}
    @Override public void onObjectReset(TextEditor editor) {}
    @Override public void onObjectRemoved(TextEditor editor, Object source) {}
    @Override public void onObjectInserted(TextEditor editor, Object source) {}
    /**
     * Receives the PrintController and leaves it untouched by default.
     */
    @Override public void onPrintSettings(TextEditor editor, PrintController settings) {}
    @Override public void onObjectUpdated(TextEditor editor, Object source) {}
    @Override public void onDisplayMode(TextEditor editor, int mode) {}
    @Override public void onRelayoutFlag(TextEditor editor, boolean flag) {}
    @Override public void onRedrawFlag(TextEditor editor, boolean flag) {}
    @Override public void onLockFlag(TextEditor editor, boolean flag) {}
    @Override public void onUnlockFlag(TextEditor editor, boolean flag) {}
    /**
     * The text notifications from here to onTextPlain are empty. The range variants receive the
     * same pair-encoded arrays as the style methods.
     */
    @Override public void onTextUpdated(TextEditor editor, String text) {}
    @Override public void onTextFlagged(TextEditor editor, String text, boolean obj) {}
    @Override public void onTextIndex(TextEditor editor, int index) {}
    @Override public void onTextValue(TextEditor editor, Object text) {}
    @Override public void onTextCleared(TextEditor editor) {}
    @Override public void onTextStarted(TextEditor editor) {}
    @Override public void onTextEnded(TextEditor editor) {}
    @Override public void onTextFlush(TextEditor editor) {}
    @Override public void onTextReset(TextEditor editor) {}
    @Override public void onTextRefresh(TextEditor editor) {}
    @Override public void onTextSelected(TextEditor editor) {}
    @Override public void onTextDeselected(TextEditor editor) {}
    @Override public void onTextSwap(TextEditor editor) {}
    @Override public void onTextFocus(TextEditor editor) {}
    @Override public void onTextBlur(TextEditor editor) {}
    @Override public void onTextRanges(TextEditor editor, long[] ranges) {}
    @Override public void onTextEdited(TextEditor editor) {}
    @Override public void onTextFlag(TextEditor editor, boolean flag) {}
    @Override public void onTextRangeFlag(TextEditor editor, boolean fp, long[] mediator) {}
    @Override public void onTextLocked(TextEditor editor) {}
    @Override public void onTextUnlocked(TextEditor editor) {}
    @Override public void onTextStyled(TextEditor editor, String name) {}
    @Override public void onTextInserted(TextEditor editor) {}
    @Override public void onTextInsertedRanges(TextEditor editor, long[] ranges) {}
    @Override public void onTextRemoved(TextEditor editor) {}
    @Override public void onTextSaved(TextEditor editor) {}
    @Override public void onTextLoaded(TextEditor editor) {}
    @Override public void onTextClosed(TextEditor editor) {}
    @Override public void onTextRangeChanged(TextEditor editor, long pos, long offset) {}
    @Override public void onTextScrolled(TextEditor editor) {}
    @Override public void onTextRangeScrolled(TextEditor editor, long pos, long offset) {}
    @Override public void onTextScaled(TextEditor editor) {}
    @Override public void onTextCaretMoved(TextEditor editor) {}
    @Override public void onTextSentence(TextEditor editor) {}
    @Override public void onTextSkipped(TextEditor editor) {}
    @Override public void onTextBoundary(TextEditor editor) {}
    @Override public void onTextMark(TextEditor editor, int pos) {}
    @Override public void onTextMarked(TextEditor editor) {}
    @Override public void onTextMarkCleared(TextEditor editor) {}
    @Override public void onTextMarkIndex(TextEditor editor, int pos) {}
    @Override public void onTextMarkRemoved(TextEditor editor) {}
    @Override public void onTextRangesCleared(TextEditor editor, long[] ranges) {}
    @Override public void onTextRangesAdded(TextEditor editor, long[] ranges) {}
    @Override public void onTextRangesSet(TextEditor editor, long[] ranges) {}
    @Override public void onTextRangesFlag(TextEditor editor, long[] ranges, boolean flag) {}
    @Override public void onTextMarkFlag(TextEditor editor, boolean flag) {}
    @Override public void onTextRangesIndex(TextEditor editor, long[] ranges, int index) {}
    @Override public void onTextBold(TextEditor editor, boolean flag) {}
    @Override public void onTextNormal(TextEditor editor) {}
    @Override public void onTextPlain(TextEditor editor) {}
    /**
     * Returns null as the default text label for any mode.
     */
    @Override public String getTextLabel(TextEditor editor, Object mode) { return null; }
    @Override public void onTextSized(TextEditor editor, int pos, boolean flag) {}
    /**
     * Both edit permission checks return true by default, allowing every text mode and range.
     */
    @Override public boolean canEditText(TextEditor editor, Object textMode) { return true; }
    @Override public boolean canEditRange(TextEditor editor, Object textMode, int range) { return true; }
    @Override public void onTextIndexed(TextEditor editor, int index) {}
    @Override public void onTextWrapped(TextEditor editor, boolean flag) {}
    /**
     * Both busy checks return false by default for every position pair.
     */
    @Override public boolean isTextBusy(TextEditor editor) { return false; }
    @Override public boolean isTextRangeBusy(TextEditor editor, long ran, long fp) { return false; }
    @Override public void onTextDirty(TextEditor editor) {}
    @Override public void onTextModified(TextEditor editor) {}
    @Override public void onTextAutoSaved(TextEditor editor) {}
    @Override public void onTextAutoFormatted(TextEditor editor) {}
    @Override public void onTextAutoCorrected(TextEditor editor) {}
    @Override public void onTextSpellChecked(TextEditor editor) {}
    @Override public void onTextGrammarChecked(TextEditor editor) {}
    @Override public void onTextHyphenated(TextEditor editor) {}
    @Override public void onTextJustified(TextEditor editor) {}
    @Override public void onTextAligned(TextEditor editor) {}
    /**
     * Receives a BorderState with a long value and ignores both by default.
     */
    @Override public void onTextBorderState(TextEditor editor, BorderState layout, long mediator) {}
    @Override public void onTextIndent(TextEditor editor) {}
    /**
     * The block callbacks from here to onTextBlockDualReset take start/end positions or pair
     * arrays and ignore them by default, except for the factory and busy check below.
     */
    @Override public void onTextBlockStart(TextEditor editor, long mediator, long from) {}
    @Override public void onTextBlockEnd(TextEditor editor, long source, long pos) {}
    @Override public void onTextBlockMoved(TextEditor editor, long from, long pos) {}
    @Override public void onTextBlockSplit(TextEditor editor, long mediator) {}
    @Override public void onTextBlockMerged(TextEditor editor, long pos) {}
    /**
     * Returns null by default, so no block CharInfo is built.
     */
    @Override public CharInfo createBlockInfo(TextEditor editor, long from, long source, int pos, String textMode, AttributeSet2 range) { return null; }
    @Override public void onTextBlockValue(TextEditor editor, Object cell, long[] ran, long offset) {}
    /**
     * Returns false by default, so no block range is reported busy.
     */
    @Override public boolean isTextBlockBusy(TextEditor editor, long ran, long fp) { return false; }
    @Override public void onTextBlockClear(TextEditor editor, long ran, long fp) {}
    @Override public void onTextBlockFlag(TextEditor editor, long ran, long fp, boolean flag) {}
    @Override public void onTextBlockRanges(TextEditor editor, long[] ranges) {}
    @Override public void onTextBlockRangesAdded(TextEditor editor, long[] ranges) {}
    @Override public void onTextBlockRangesSet(TextEditor editor, long[] ranges) {}
    @Override public void onTextBlockOffset(TextEditor editor, long offset) {}
    @Override public void onTextBlockFlagged(TextEditor editor, long[] ranges, boolean flag) {}
    @Override public void onTextBlockDual(TextEditor editor, long[] ranges, boolean flag1, boolean flag2) {}
    @Override public void onTextBlockReset(TextEditor editor, long[] ranges, boolean flag) {}
    @Override public void onTextBlockDualReset(TextEditor editor, long[] ranges, boolean flag1, boolean flag2) {}
    /**
     * 应用范围样式
     */
    @Override
    public void applyRangeStyle(TextEditor editor, long[] ranges, CellRef attrs, boolean insertFirst, boolean createUndo) {
        // When createUndo is true the whole change sits inside one beginUpdate/endUpdate pair. The
        // single-point branch calls endUpdate itself before returning, because that return skips
        // the call at the end of the method.
        if (createUndo) editor.beginUpdate();
        DocumentModel model = editor.getModel();
        // The mediator may be null, and then currentObj is null too, so isJalsalio2 falls to false
        // without touching the options.
        IShapeMediator mediator = view.getActiveMediator();
        ISolidObject currentObj = mediator != null ? mediator.getCurrentCanvas() : null;
        // True only when a current canvas exists, that canvas is JalsaLio, and the options report
        // JalsaLio support as disabled.
        boolean isJalsalio2 = currentObj != null && currentObj.isJalsaLio() && !view.getOptions().isJalsaLioEnabled();
        // The batch mode saved here is written back in the finally block. Every exit, including
        // the early single-point return, therefore leaves the model's batch mode as it found it.
        boolean highlight2 = model.isBatchMode();
        try {
            // Batch mode is switched off only for a JalsaLio canvas while the view is in edit mode
            // 1 and JalsaLio support is disabled in the settings. In every other case the model
            // keeps its current batch mode.
            if (isJalsalio2 && view.editMode == 1)
                model.setBatchMode(false);
            // The model's TextFormat supplies visible rank, text index, attribute values and
            // attribute merging for every branch below.
            TextFormat format3 = model.getEditor();
            // A non-null array must hold at least one element, because ranges[0] is read before
            // the length check. For example {2, 0, 5, 9, 12, 15} has length 6, which meets 2*2+2,
            // so it takes the range path. A declared count of 3 in the same array would need
            // length 8, so it would fall to this caret path.
            if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
                // 无范围：取字符锚点位置
                long fp = editor.getCaretPosition();
                // When the attribute is absent or false the caret style is set at the caret
                // position. When it is true, that step is skipped and only the run check below
                // runs.
                Object quiet = view.getAttribute("INSTANT_PREVIEW");
                if (quiet == null || !(Boolean) quiet) {
                    editor.getSelectionStyler().setRange(fp, (AttributeSet2) attrs);
                }
                {
                    // Inspects the leaf run holding the caret, from its start to its end.
                    TextRun run = model.getLeafElement(fp);
                    long fpos = run.getRunStart(model);
                    long fend = run.getRunEnd(model);
                    // A negative visible rank for this run is one of the two triggers for the
                    // refresh below.
                    int lv = format3.getVisibleRank(run);
                    CellCursor fc = model.createCursor(fpos);
                    // skip counts how many leading cells of the run resolve to an object whose
                    // layout type is not 6. The walk stops at the first cell whose object is
                    // missing or has layout type 6, or at the run end.
                    int skip = 0;
                    while (fc != null && fpos < fend) {
                        // A fresh cursor is created at each offset. The one made before the loop
                        // is only used for the first null test.
                        fc = model.createCursor(fpos);
                        int flags3 = fc.getCell().getIndexValue();
                        int idx = format3.getTextIndex(flags3);
                        ISolidObject obj = BorderUtil.getObject(model, idx);
                        if (obj == null || obj.getLayoutType() == 6) {
                            fc.getEnd();
                            break;
                        }
                        skip++;
                        // Advances by the cursor's next offset, not by one, so a cell longer than
                        // one position is counted once.
                        fpos = fc.getNextOffset();
                    }
                    CellCursor.release(fc);
                    // A run with negative visible rank, or a JalsaLio canvas, only needs a
                    // one-character refresh. This applies when the caret plus the skipped object
                    // cells sits just before the run end and the selection is not collapsed.
                    if (lv < 0 || isJalsalio2) {
                        // Example: the run ends at 10, the caret is at 7 and skip is 2. Then 7+1+2
                        // equals 10, so one character at 7 is refreshed, but only when the
                        // selection is not collapsed.
                        if (run.getRunEnd(model) == fp + 1 + skip && !editor.getCaret().isCollapsed()) {
                            ActionTarget.refreshRange(editor, fp, 1, attrs);
                        }
                    }
                }
            } else if (ranges[0] == 1 && ranges[2] == ranges[3]) {
                // 单点锚点
                long fp = ranges[2];
                // Single-point case, for example {1, x, 8, 8}: the style is set at 8, and one
                // character is refreshed when the leaf run there ends at 9.
                editor.getSelectionStyler().setRange(fp, (AttributeSet2) attrs);
                if (model.getLeafElement(fp).getRunEnd(model) == fp + 1)
                    ActionTarget.refreshRange(editor, fp, 1, attrs);
                // Ends the update here because the return skips the endUpdate after the finally
                // block. The finally block still restores batch mode.
                if (createUndo) editor.endUpdate();
                return;
            } else {
                // 循环范围：为每个范围应用统一样式
                long[][] preSplit = DocumentViewUtils.splitRanges(editor, attrs, ranges);
                // When splitRanges returns a non-empty first array, that array replaces the ranges
                // in the same pair layout. Its second array then holds one erase flag per pair,
                // read at index n-1 for pair n.
                ranges = (preSplit != null && preSplit[0].length > 0) ? preSplit[0] : ranges;
                long[] eraseFlags2 = (preSplit != null && preSplit[0].length > 0) ? preSplit[1] : null;
                // Two variants of the attributes: the erase-empty set loses attribute 107. The
                // copy for the erase-all set is taken before that removal, so it keeps 107 and
                // loses 106 and -58 instead.
                AttributeSet2 eraseEmptyStyle2 = ActionTarget.createAttributes(model, attrs);
                AttributeSet2 eraseAllStyle2 = eraseEmptyStyle2.copy();
                eraseEmptyStyle2.removeAttribute(107);
                eraseAllStyle2.removeAttribute(106);
                eraseAllStyle2.removeAttribute(-58);
                // Holds the start of the first pair and the end of the final pair after any split.
                long lastRangeStart2 = ranges[2];
                long lastRangeEnd2 = ranges[(int) ranges[0] * 2 + 1];
                // Composing state and the attribute -294 value are both read once here and then
                // gate the run-end extension for every pair.
                boolean fontSized2 = editor.isComposing();
                int flags2 = format3.getAttrValueOf(attrs, -294);
                for (int n = (int) ranges[0]; n > 0; n--) {
                    long rs = ranges[n * 2], re = ranges[n * 2 + 1];
                    // The end is extended by one only when insertFirst is false, attribute -294 is
                    // zero, the editor is not composing or the model mode is 7, and re lies before
                    // the end position that DocumentViewUtils reports for rs.
                    if (!insertFirst && flags2 == 0 && (!fontSized2 || model.getMode() == 7)
                            && re < DocumentViewUtils.getEndPosition(model, rs)) {
                        TextRun lastRun = model.getLeafElement(re - 1);
                        // Example: the last run spans 20 to 31, and the pair is rs=20, re=30. Then
                        // re equals 31-1 and rs equals the run start, so re becomes 31 and the
                        // final position of the run is styled as well.
                        if (re == lastRun.getRunEnd(model) - 1) {
                            long par = lastRun.getRunStart(model);
                            if (rs == par) {
                                re += 1;
                            } else if (rs > par) {
                                // When the range starts inside the run, the cells from the run
                                // start are walked while they end before re. par moves to the end
                                // of the first cell whose object is missing or has layout type 6.
                                // If no such cell is found, par stays at the run start and rs >
                                // par blocks the extension.
                                CellCursor nc = model.createCursor(par);
                                CellCursor fc = nc;
                                while (nc != null && nc.getEnd() < re) {
                                    int flag6 = nc.getCell().getIndexValue();
                                    ISolidObject pos2 = BorderUtil.getObject(model, format3.getTextIndex(flag6));
                                    if (pos2 == null || pos2.getLayoutType() == 6) {
                                        par = nc.getEnd();
                                        break;
                                    }
                                    nc = nc.next();
                                    // fc keeps the last non-null cursor, so the release below
                                    // receives a live cursor even after next() returns null.
                                    if (nc != null) fc = nc;
                                }
                                CellCursor.release(fc);
                                // Example: the run starts at 20, the cells 20-21 and 21-22 hold
                                // objects of a type other than 6, and the cell 22-23 has layout
                                // type 6. Then par becomes 23, and rs=22 passes the test, so re
                                // grows by one.
                                if (rs <= par) re += 1;
                            }
                        }
                    }
                    // Flag 1 applies the erase-empty set and flag 2 applies the erase-all set. Any
                    // other non-zero flag applies nothing to that pair. A zero flag, or no flags
                    // at all, applies the full attributes.
                    if (eraseFlags2 != null && eraseFlags2[n - 1] != 0) {
                        if (eraseFlags2[n - 1] == 1L)
                            model.applyAttributes(rs, re - rs, eraseEmptyStyle2);
                        else if (eraseFlags2[n - 1] == 2L)
                            model.applyAttributes(rs, re - rs, eraseAllStyle2);
                    } else {
                        model.applyAttributes(rs, re - rs, attrs);
                        // textbox TextStyle sync
                        if (EditorHelper.getStyleIndex(rs) == 5 && EditorHelper.getStyleIndex(re) == 5) {
                            AttributeSet2 emoAttrs3 = (AttributeSet2) editor.getInputAttributes();
                            // With no input attributes the sync is skipped, and only the model
                            // change above remains for this pair.
                            if (emoAttrs3 != null) {
                                short[] attrsById3 = emoAttrs3.getRawAttributes(model);
                                attrsById3 = format3.mergeAttributes(attrsById3, attrs);
                                emoAttrs3 = new AttributeSet2(attrsById3);
                                emoAttrs3.removeAttribute(16739);
                                emoAttrs3.removeAttribute(16744);
                                editor.applySelectionStyle(emoAttrs3);
                            }
                        }
                    }
                }
                // paragraphEnd is one before the paragraph end reported for the first pair's
                // start. It moves up by one when the final pair ends exactly there.
                long paragraphEnd = model.getParagraphEnd(lastRangeStart2) - 1;
                if (lastRangeEnd2 == paragraphEnd) paragraphEnd += 1;
            }
        } finally {
            // Restores the batch mode saved before the try, whether or not it was switched off.
            model.setBatchMode(highlight2);
        }
        // Balances the beginUpdate at the top of the method when createUndo is true.
        if (createUndo) editor.endUpdate();
    }
    /**
     * 应用样式到范围
     */
    public void applyStyleToRanges(TextEditor editor, long[] ranges, CellRef createUndo) {
        // Always brackets its work in an update. It never reads view and never touches batch mode.
        // The parameter createUndo holds the attributes to apply, cast to AttributeSet2 where a
        // set is required.
        editor.beginUpdate();
        DocumentModel model2 = editor.getModel();

        // Same empty-or-short test as above, so a non-null array needs at least one element. The
        // caret path styles through applySelectionStyle and refreshes one character only when the
        // run has a negative visible rank and ends just after the caret. There is no object-cell
        // skip and no INSTANT_PREVIEW check here.
        if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
            long fp = editor.getCaretPosition();
            editor.applySelectionStyle((AttributeSet2) createUndo);
            TextRun run = model2.getLeafElement(fp);
            TextFormat ef = model2.getEditor();
            if (ef.getVisibleRank(run) < 0 && run.getRunEnd(model2) == fp + 1) {
                ActionTarget.refreshRange(editor, fp, 1, createUndo);
            }
            // Each early return ends the update itself, keeping beginUpdate and endUpdate paired
            // on every path.
            editor.endUpdate();
            return;
        }

        // 快捷路径：单点锚点
        if (ranges[0] == 1 && ranges[2] == ranges[3]) {
            // Same single-point shortcut as applyRangeStyle, for example {1, x, 4, 4}, which
            // refreshes position 4 when its run ends at 5.
            long fp = ranges[2];
            editor.getSelectionStyler().setRange(fp, (AttributeSet2) createUndo);
            if (model2.getLeafElement(fp).getRunEnd(model2) == fp + 1)
                ActionTarget.refreshRange(editor, fp, 1, createUndo);
            editor.endUpdate();
            return;
        }

        // 循环范围：为每个范围应用统一样式
        long[][] preSplit2 = DocumentViewUtils.splitRanges(editor, createUndo, ranges);
        // Same split handling as applyRangeStyle: the replacement pairs are used only when
        // non-empty, with their flags indexed n-1.
        ranges = (preSplit2 != null && preSplit2[0].length > 0) ? preSplit2[0] : ranges;
        long[] eraseFlags3 = (preSplit2 != null && preSplit2[0].length > 0) ? preSplit2[1] : null;
        AttributeSet2 eraseEmptyStyle3 = ActionTarget.createAttributes(model2, createUndo);
        // The copy is taken before 107 is removed, so only the erase-empty set loses 107.
        AttributeSet2 eraseAllStyle3 = eraseEmptyStyle3.copy();
        eraseEmptyStyle3.removeAttribute(107);
        eraseAllStyle3.removeAttribute(106);
        eraseAllStyle3.removeAttribute(-58);
        long lastRangeStart3 = ranges[2];
        long lastRangeEnd3 = ranges[(int) ranges[0] * 2 + 1];
        // Unlike applyRangeStyle, no run-end extension is applied here. Each pair is styled
        // exactly from rs up to re.
        for (int n = (int) ranges[0]; n > 0; n--) {
            long rs = ranges[n * 2], re = ranges[n * 2 + 1];
            if (eraseFlags3 != null && eraseFlags3[n - 1] != 0) {
                if (eraseFlags3[n - 1] == 1L)
                    model2.applyAttributes(rs, re - rs, eraseEmptyStyle3);
                else if (eraseFlags3[n - 1] == 2L)
                    model2.applyAttributes(rs, re - rs, eraseAllStyle3);
            } else {
                model2.applyAttributes(rs, re - rs, createUndo);
                // textbox TextStyle sync
                if (EditorHelper.getStyleIndex(rs) == 5 && EditorHelper.getStyleIndex(re) == 5) {
                    // This cast requires the model's editor to be a WordFormat on this path.
                    // applyRangeStyle uses it only as a TextFormat.
                    WordFormat ef = (WordFormat) model2.getEditor();
                    AttributeSet2 emoAttrs3 = (AttributeSet2) editor.getInputAttributes();
                    if (emoAttrs3 != null) {
                        short[] attrsById3 = emoAttrs3.getRawAttributes(model2);
                        attrsById3 = ef.mergeAttributes(attrsById3, createUndo);
                        // Here the merged set is applied without removing 16739 and 16744, unlike
                        // in applyRangeStyle.
                        emoAttrs3 = new AttributeSet2(attrsById3);
                        editor.applySelectionStyle(emoAttrs3);
                    }
                }
            }
        }
        // Same paragraphEnd computation as in applyRangeStyle: one before the first start's
        // paragraph end, moved up by one when the final end equals it.
        long paragraphEnd = model2.getParagraphEnd(lastRangeStart3) - 1;
        if (lastRangeEnd3 == paragraphEnd) paragraphEnd += 1;
        // Ends the update opened at the top of the method for the multi-range path.
        editor.endUpdate();
    }

    /**
     * 通过间距服务应用范围样式
     */
    @Override
    public void applyRangeStyleQuiet(TextEditor editor, long[] ranges, CellRef attrs) {
        // Opens the update unconditionally. Both exits call endUpdate.
        editor.beginUpdate();
        DocumentModel model = editor.getModel();
        IShapeMediator mediator = view.getActiveMediator();
        ISolidObject currentObj = mediator != null ? mediator.getCurrentCanvas() : null;
        // Same JalsaLio test as applyRangeStyle. It decides whether batch mode is switched off for
        // edit mode 1.
        boolean isJalsalio = currentObj != null && currentObj.isJalsaLio() && !view.getOptions().isJalsaLioEnabled();
        // Saved so the finally block can write it back on every exit.
        boolean highlight = model.isBatchMode();
        try {
            if (isJalsalio && view.editMode == 1)
                model.setBatchMode(false);

            // The handler stored under key 21 must be a TextSpacingAdjuster, because the cast
            // fails otherwise. It performs every per-pair change in this method.
            TextSpacingAdjuster sa = (TextSpacingAdjuster) model.getHandler(21);

            // The caret path styles through applySelectionStyle and refreshes one character when
            // the caret's run ends at fp+1, with no visible-rank test.
            if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
                long fp = editor.getCaretPosition();
                editor.applySelectionStyle((AttributeSet2) attrs);
                if (model.getLeafElement(fp).getRunEnd(model) == fp + 1)
                    ActionTarget.refreshRange(editor, fp, 1, attrs);
            } else if (ranges[0] == 1 && ranges[2] == ranges[3]) {
                long fp = ranges[2];
                // The single-point case also uses applySelectionStyle, which takes no position, so
                // fp only feeds the refresh test.
                editor.applySelectionStyle((AttributeSet2) attrs);
                if (model.getLeafElement(fp).getRunEnd(model) == fp + 1)
                    ActionTarget.refreshRange(editor, fp, 1, attrs);
                // On this early return endUpdate runs before the finally block restores batch
                // mode. On the normal path, batch mode is restored first and endUpdate follows.
                editor.endUpdate();
                return;
            } else {
                long[][] preSplit = DocumentViewUtils.splitRanges(editor, attrs, ranges);
                // Same split handling as the other range methods: the replacement pairs are used
                // only when non-empty.
                ranges = (preSplit != null && preSplit[0].length > 0) ? preSplit[0] : ranges;
                long[] eraseFlags = (preSplit != null && preSplit[0].length > 0) ? preSplit[1] : null;
                AttributeSet2 eraseEmptyStyle = ActionTarget.createAttributes(model, attrs);
                AttributeSet2 eraseAllStyle = eraseEmptyStyle.copy();
                // The erase-empty and erase-all sets are built the same way as in applyRangeStyle,
                // with the copy taken before 107 is removed.
                eraseEmptyStyle.removeAttribute(107);
                eraseAllStyle.removeAttribute(106);
                eraseAllStyle.removeAttribute(-58);
                long lastRangeStart = ranges[2];
                long lastRangeEnd = ranges[(int) ranges[0] * 2 + 1];
                for (int n = (int) ranges[0]; n > 0; n--) {
                    long rs = ranges[n * 2], re = ranges[n * 2 + 1];
                    DocumentViewUtils.getEndPosition(model, rs);
                    // Flags 1 and 2 select the erase sets as elsewhere. Every call passes mode
                    // argument 2 to applyObjectSpacing.
                    if (eraseFlags != null && eraseFlags[n - 1] != 0) {
                        if (eraseFlags[n - 1] == 1L)
                            sa.applyObjectSpacing(editor, eraseEmptyStyle, rs, re, 2);
                        else if (eraseFlags[n - 1] == 2L)
                            sa.applyObjectSpacing(editor, eraseAllStyle, rs, re, 2);
                    } else {
                        // With no erase flag, the unmodified attrs go through the spacing service
                        // for the pair rs to re.
                        sa.applyObjectSpacing(editor, attrs, rs, re, 2);
                    }
                }
                // Same paragraphEnd computation as the other range methods.
                long paragraphEnd = model.getParagraphEnd(lastRangeStart) - 1;
                if (lastRangeEnd == paragraphEnd) paragraphEnd += 1;
            }
        } finally {
            // Restores batch mode before the update ends at the next line.
            model.setBatchMode(highlight);
        }
        editor.endUpdate();
    }

    /**
     * 清除范围样式
     */
    @Override
    public void clearRangeStyle(TextEditor editor, long[] ranges, CellRef styles) {
        // Every path, including the caret path, is wrapped in one update.
        editor.beginUpdate();
        DocumentModel model = editor.getModel();
        IShapeMediator mediator = view.getActiveMediator();
        ISolidObject currentObj = mediator != null ? mediator.getCurrentCanvas() : null;
        // Same JalsaLio check as the other style methods. It only controls the batch mode switch.
        boolean isJalsalio = currentObj != null && currentObj.isJalsaLio() && !view.getOptions().isJalsaLioEnabled();
        boolean highlight = model.isBatchMode();
        try {
            if (isJalsalio && view.editMode == 1)
                model.setBatchMode(false);
            // The caret path reads the dot from the caret rather than getCaretPosition, and clears
            // a width of 1 there.
            if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
                long caret = editor.getCaret().getDot();
                model.clearStyle(caret, 1, styles);
            } else {
                for (int n = (int) ranges[0]; n > 0; n--) {
                    long rs = ranges[n * 2];
                    // A collapsed or reversed pair still clears one character. For example (14,14)
                    // and (14,10) both give width 1 at 14, while (14,20) gives width 6.
                    long width = Math.max(1, ranges[n * 2 + 1] - rs);
                    model.clearStyle(rs, width, styles);
                }
            }
        } finally {
            // The saved batch mode is restored even if clearStyle throws.
            model.setBatchMode(highlight);
        }
        editor.endUpdate();
    }

    /**
     * 重置范围样式
     */
    @Override
    public void resetRangeStyle(TextEditor editor, long[] ranges, CellRef styles) {
        // Same structure as clearRangeStyle, but without reading view or changing batch mode.
        // resetStyle is used in place of clearStyle.
        editor.beginUpdate();
        DocumentModel model = editor.getModel();
        // An empty but non-null array still fails at ranges[0], so callers pass null to mean "use
        // the caret".
        if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
            long caret = editor.getCaretPosition();
            model.resetStyle(caret, 1, styles);
        } else {
            for (int n = (int) ranges[0]; n > 0; n--) {
                long rs = ranges[n * 2];
                // Width is at least 1, as in clearRangeStyle. A collapsed pair such as (7,7)
                // resets one character at 7.
                long width = Math.max(1, ranges[n * 2 + 1] - rs);
                model.resetStyle(rs, width, styles);
            }
        }
        editor.endUpdate();
    }

    /**
     * 批量应用样式到对象集合
     */
    @Override
    public void applyObjectStyles(Component mc, ISolidObject[] objects, CellRef attrs, int mode) {
        // The model is set only on the JalsaLio edit-mode path. The finally block restores batch
        // mode only when it was actually changed.
        DocumentModel model = null;
        // The JalsaLio test matches the other style methods. Here it also decides whether any
        // model is touched for batch mode.
        IShapeMediator mediator = view.getActiveMediator();
        ISolidObject currentObj = mediator != null ? mediator.getCurrentCanvas() : null;
        boolean isJalsalio = currentObj != null && currentObj.isJalsaLio() && !view.getOptions().isJalsaLioEnabled();
        boolean highlight = false;
        try {
            if (isJalsalio && view.editMode == 1) {
                // On the JalsaLio edit path the batch mode belongs to the active editor's model,
                // not to the models of the objects below.
                TextEditor ae = EditorHelper.getActiveEditor(view).getEditor();
                model = ae.getModel();
                highlight = model.isBatchMode();
                model.setBatchMode(false);
            }
            // objects must be non-null and each element non-null, since every element is
            // dereferenced. Entries of txtArr stay null for objects whose data is not TextContent.
            TextContent[] txtArr = new TextContent[objects.length];
            long fp = -1, end = -1;
            for (int i = 0; i < objects.length; i++) {
                SolidContentInterface co = objects[i].getDataByPointer();
                if (co instanceof TextContent) {
                    txtArr[i] = (TextContent) co;
                    TextEditor my = txtArr[i].getEditor();
                    // Each text object is updated through its own editor and model, so one call
                    // may open several independent updates.
                    my.beginUpdate();
                    DocumentModel m = my.getModel();
                    // fp and end are reloaded for every object. A value of -1 in either skips the
                    // style change for that object.
                    fp = txtArr[i].getStartOffset();
                    end = txtArr[i].getEndOffset();
                    if (fp != -1 && end != -1) {
                        // Mode 0 applies attrs and mode 1 clears them. Modes 2 and 3 set a style
                        // range or range flags using the style index of attrs. Any other mode
                        // changes nothing.
                        if (mode == 0) {
                            m.applyAttributes(fp, end - fp, attrs);
                        } else if (mode == 1) {
                            m.clearStyle(fp, end - fp, attrs);
                        } else if (mode == 2) {
                            m.setStyleRange(fp, end - fp, m.getEditor().getStyleIndex(attrs));
                        } else if (mode == 3) {
                            m.setRangeFlags(fp, end - fp, m.getEditor().getStyleIndex(attrs));
                        }
                        my.endUpdate();
                    }
                }
            }
        } finally {
            // Restores batch mode only when the JalsaLio path assigned a model. Otherwise nothing
            // was switched off.
            if (model != null) model.setBatchMode(highlight);
        }
        // Repaints the component once, after all objects are processed and batch mode is restored.
        mc.repaint();
    }

    /**
     * 获取编辑器的 Mediator
     */
    @Override
    public IShapeMediator getMediator(TextEditor editor) { return editor.getShapeMediator(); }

    /**
     * The remaining text callbacks are empty by default, apart from the value-returning methods
     * noted below.
     */
    @Override public void onTextStyleData(TextEditor editor, long begin, long sectionLabel, TextStyleData style) {}
    @Override public void onTextEnabled(TextEditor editor, boolean enabled) {}
    /**
     * Returns null, so no ActionList is produced for the item and end offset.
     */
    @Override public ActionList getActionListFor(TextEditor editor, Object item, long objEnd) { return null; }
    @Override public void onTextSwapped(TextEditor editor, Object item) {}
    @Override public void onDetach() {}
    @Override public void onTextReady(TextEditor editor) {}
    @Override public void onTextRangeValue(TextEditor editor, long begin, long sectionLabel, Object value) {}
    @Override public void onTextRangeSelect(TextEditor editor, long begin, long from) {}
    @Override public void onTextRangeDeselect(TextEditor editor, long begin, long to) {}
    @Override public void onTextRangeNamed(TextEditor editor, long begin, long nodeObj, String name, CellRef ref) {}
    @Override public void onTextFocusIndex(TextEditor editor, int items) {}
    /**
     * Takes only the ISolidObject and ignores it by default.
     */
    @Override public void onObjectOnly(ISolidObject temp) {}
    @Override public void onTextFocusValue(TextEditor editor, Object oldVal) {}
    @Override public void onTextRangesChecked(TextEditor editor, long[] ranges, boolean flag) {}
    @Override public void onTextRangesCheckedDual(TextEditor editor, long[] ranges, boolean flag, boolean flag2) {}
    @Override public void onTextScale(TextEditor editor, boolean flag, float v) {}
    @Override public void onTextPreview(TextEditor editor, boolean flag) {}
    /**
     * Returns 0 as the text type for any data.
     */
    @Override public int getTextType(TextEditor editor, Object data) { return 0; }
    @Override public void onTextLayout(TextEditor editor, boolean flag) {}
    @Override public void onTextRedraw(TextEditor editor, boolean flag) {}
    @Override public void onTextRebuild(TextEditor editor) {}
    @Override public void onTextNamed(TextEditor editor, String nodeObj, int value) {}
    @Override public void onTextTitled(TextEditor editor, String text) {}
    @Override public void onTextFlushed(TextEditor editor) {}
    @Override public void onTextAnchored(TextEditor editor) {}
    @Override public void onTextUnanchored(TextEditor editor) {}
    @Override public void onTextRangeFlagged(TextEditor editor, long begin, long cell, boolean from) {}

    /**
     * Receives the paragraph layout, cell width and fit flags, and applies nothing by default.
     */
    public void applyParagraphStyle(TextEditor ie, PageLayout st, float cellWidth, boolean autoFit, boolean quiet) {}

    /**
     * The page layout, container scale and page geometry callbacks accept layout nodes and
     * coordinates but do not read them by default.
     */
    @Override public void onPageLayouts(TextEditor editor, ShapeNode text, PageLayout[] content, float angle, boolean flag, boolean flag2) {}
    @Override public void onContainerScale(TextEditor editor, ContainerNode oldVal, float newVal) {}
    @Override public void onPageGeometry(TextEditor editor, float x1, float x2, float[] y1, float[] y2, ShapeNode text) {}
    @Override public void onPageValue(TextEditor editor, Object pageData) {}
    @Override public void onPageSwapped(TextEditor editor, Object pageData) {}
    /**
     * Returns null for any page property id.
     */
    @Override public Object getPageProperty(TextEditor editor, short id, Object pageData) { return null; }
    @Override public void onPageFlag(TextEditor editor, boolean flag) {}
    /**
     * Returns false, so no page data is reported busy.
     */
    @Override public boolean isPageBusy(TextEditor editor, Object pageData) { return false; }
    @Override public void onPageOffset(TextEditor editor, Object pageData, long offset) {}
    @Override public void onPageSeek(TextEditor editor, long offset) {}
    @Override public void onPageResolved(TextEditor editor, Object pageData) {}
    @Override public void onPageIndex(TextEditor editor, long page, int columns) {}
    @Override public void onPageRun(TextEditor editor, int runCount, long ownerId) {}
    @Override public void onPageRange(TextEditor editor, int start, int end, long offset) {}
    @Override public void onPageRangeFlag(TextEditor editor, int start, int end, long offset, boolean clearMarks) {}
    /**
     * Returns null, so the page break list is never read by default.
     */
    @Override public Object getPageData(TextEditor editor, int type, ArrayList pageBrk) { return null; }
    /**
     * Returns true for every type, so paging is allowed by default.
     */
    @Override public boolean canPage(TextEditor editor, int type) { return true; }
    @Override public void onPageStarted(TextEditor editor) {}
    @Override public void onPageEnded(TextEditor editor) {}
    @Override public void onPageFlush(TextEditor editor) {}
    @Override public void onPageReset(TextEditor editor) {}
    @Override public void onPageRefresh(TextEditor editor) {}
    @Override public void onPageSelected(TextEditor editor) {}
    @Override public void onPageDirty(TextEditor editor, boolean flag) {}
    @Override public void onPageSkip(TextEditor editor, long offset) {}
    @Override public void onPageIndexValue(TextEditor editor, int index, Object pageData) {}
    @Override public void onPageSpan(TextEditor editor, int span, int pageIndex) {}
    @Override public void onPageClosed(TextEditor editor) {}
    @Override public void onPageListValue(TextEditor editor, int start, Object end, ArrayList runCount) {}
    @Override public void onPageMarked(TextEditor editor, Object pageData) {}
    @Override public void onPageUnmarked(TextEditor editor, Object pageData) {}
    @Override public void onPageNamedValue(TextEditor editor, Object pageData) {}
    @Override public void onPageStyled(TextEditor editor, Object pageData) {}
    /**
     * Returns null as the page value for any flag and page data.
     */
    @Override public Object getPageValue(TextEditor editor, int enabled, Object pageData) { return null; }
    @Override public void onPageLocked(TextEditor editor, boolean flag) {}
    @Override public void onPageUnlocked(TextEditor editor) {}
    @Override public void onPageNumber(TextEditor editor, int pageLayout) {}
    @Override public void onPageTitled(TextEditor editor, Object pageNumber) {}
    @Override public void onPageCaption(TextEditor editor, Object pageData) {}
    @Override public void onPageHeader(TextEditor editor, Object ob) {}
    @Override public void onPageFooter(TextEditor editor, Object visible, boolean flag) {}
    @Override public void onPageBody(TextEditor editor, Object visible) {}
    @Override public void onPageBreak(TextEditor editor) {}
    @Override public void onPageColor(TextEditor editor, Object pageData) {}
    @Override public void onPageBorder(TextEditor editor, Object pageData) {}
    @Override public void onPageMargin(TextEditor editor, Object pageData) {}
    @Override public void onPageSize(TextEditor editor, String pageData) {}
    @Override public void onPageOrientation(TextEditor editor, boolean flag) {}
    /**
     * The page margin callbacks take a start or side index plus a width and ignore them by
     * default.
     */
    @Override public void onPageMarginSize(TextEditor editor, int start, float width) {}
    @Override public void onPageMarginSide(TextEditor editor, int side, float width) {}
    @Override public void onPageNumbering(TextEditor editor) {}
    @Override public void onPageStyle(TextEditor editor, Object pageData) {}
    @Override public void onPageVisible(TextEditor editor, boolean flag) {}
    @Override public void onPagePrintable(TextEditor editor, boolean flag) {}
    @Override public void onPageSelectable(TextEditor editor, boolean flag) {}
    @Override public void onPageValueIndexed(TextEditor editor, int type, Object m) {}
    @Override public void onPageNamedIndexed(TextEditor editor, String nodeObj, int value) {}
    /**
     * The format callbacks receive FormatSettings or untyped values and leave them untouched.
     */
    @Override public void onFormatChanged(TextEditor editor, FormatSettings formatCount, boolean flag) {}
    @Override public void onFormatApplied(TextEditor editor, FormatSettings formatCount) {}
    @Override public void onFormatSelected(TextEditor editor, FormatSettings formatCount) {}
    @Override public void onFormatValue(TextEditor editor, Object formatCount) {}
    @Override public void onFormatReset(TextEditor editor, Object formatCount) {}
    /**
     * Receives raw bytes with accompanying text. The default neither stores nor reads them.
     */
    @Override public void onBinaryData(TextEditor editor, byte[] data, String text) {}
    @Override public void onCompleted(TextEditor editor, boolean flag) {}
    @Override public void onCancelled(TextEditor editor, boolean flag) {}
    /**
     * Progress and zoom values arrive as floats and are ignored by default.
     */
    @Override public void onProgress(TextEditor editor, float value) {}
    @Override public void onZoomValue(TextEditor editor, float fValue) {}
    @Override public void onHiddenFlag(TextEditor editor, boolean flag) {}
    /**
     * Signals the end of editing. The default does nothing, so no state is cleared here.
     */
    @Override public void onEndEdit(TextEditor editor) {}
}
