/*
 * Keeps one static snapshot of format settings and moves it between a format panel (ViewFacade)
 * and the selected shape objects. The snapshot is stored as attribute-table rows and libs.
 * applyFormat reads the selection's common attributes into the static fields and shows them on the
 * panel. readFromPanel passes panel values through setters that store a value and raise its
 * pending flag only when the value differs from the one last read, and it converts the toolbar's
 * fill, line, shadow and glow arrays. applyObjectFormat writes each pending change into the
 * attribute table, gathers undo edits into one compound edit, fires it and clears most flags.
 * Every method reads the static appContext, so the constructor must run before any of them.
 */
package app.shape.fill;

import app.chart.mouse.ChartMediator;
import app.jalsalio.JalsaLioData;
import app.chart.style.ColorPalette;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.drawing.reader.PictureWriter;
import app.layout.align.BorderApplier;
import app.imagecache.DocumentModel;
import app.clipboard.SelectionEvent;
import app.shape.edit.AttLibUtil;
import app.shape.edit.AttributeChangeCommand;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ElementAttrObject;
import app.shape.edit.FillAttributeAction;
import app.shape.edit.ShadowActions;
import app.shape.edit.ShapeAttrs;
import app.shape.edit.ShapeHelper;
import app.shape.edit.ShapeToolbarState;
import app.shape.edit.ShapeUtils;
import app.layout4.CommandRunner;
import sheet.edit.CompoundEdit;
import app.sheet.edit.EffectAction;
import app.view2.ContentView;
import app.view2.PageView;
import doc.edit.ShapeEditor;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.ebeans.ESpinner;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Color;
import java.io.File;

/**
 * All state is static, so every instance and every caller shares one snapshot, and the most
 * recently constructed instance decides which AppContext2 is used.
 */
public class Binder {
    /**
     * Read by nearly every static method to reach the shape mediator; while no Binder has been
     * constructed it is null and those methods throw NullPointerException.
     */
    private static AppContext2 appContext;
    private static ISolidObject[] selectedObjects;
    private static int count;
    /**
     * Same value as the literal 268435479 that several calls pass directly. Reassigning this
     * non-final field changes only the calls that use the name, not those that use the literal.
     */
    protected static int FILL_FLAG = 268435479;
    /**
     * Cached attribute table of the active cell sheet. Many read methods reassign it, but
     * readFillRow, readFontLib, readLineWidth, readSpacingIndex and readSpacingRow use whatever
     * table an earlier call left here.
     */
    private static AttrTable cellSheet;
    private static ShapeView shapeView;
    /**
     * Bit set maintained by setChangeFlag and queried by isChangeFlag; bit n stands for index n.
     */
    private static int changeFlags = 0;
    /**
     * Set by readFromPanel when the panel's fill mode is 3. In applyObjectFormat it selects the
     * path that merges the object's existing fill entry with the chosen row, rather than writing
     * the row directly.
     */
    private static boolean reverseFill = false;

    //fillRow 填充属性层号
    private static int fillRow = -1;
    /**
     * Raised by setFillRow when a new row is accepted; applyObjectFormat consumes it and clears it
     * at the end.
     */
    private static boolean fillChanged;

    //fillIndex 填充属性
    private static int fillLib;
    /**
     * Raised by setFillLib when a new lib index is accepted. applyObjectFormat checks it before
     * fillChanged, so a lib change takes the first branch even when the row also changed.
     */
    private static boolean fillLibChanged;

    /**
     * Captured by readFillRow from the row the selection shows. setFillRow queues pendingFillStyle
     * only while this is still -1.
     */
    private static int savedFillFlag = -1; // 填充样式
    /**
     * When set, applyObjectFormat writes attribute -213 on the fill-changed-only path. It is not
     * cleared there.
     */
    private static boolean pendingFillStyle;
    /**
     * Companion to savedFillFlag for the tile-mode value. setFillRow queues pendingFontSize only
     * while this is -1, and only for fill type 3.
     */
    private static int savedFontSize = -1; // 字号
    private static boolean pendingFontSize;

    //lineIndex 线条属性
    private static int lineRow = -1;
    private static int lineLib;
    /**
     * Each value field below follows the same pattern: a read method stores what the selection
     * shows, and a setter raises the paired pending flag only when a panel value differs from it.
     */
    private static boolean pendingLine;

    private static float lineWidth = -1.0F;
    private static boolean pendingLineWidth;

    //fontIndex 字体属性
    private static int fontLib = -1;
    /**
     * Raised by setFontLib; it makes applyObjectFormat call applyFontLib and record an
     * AttributeChangeCommand on key -202.
     */
    private static boolean pendingFont;

    private static int fontRow = -1;
    /**
     * Raised by setFontRow, not by a fill setter; it makes applyObjectFormat call applyFontRow
     * with fontRow.
     */
    private static boolean pendingFill;

    //shadow 阴影
    private static int shadowRow = -1;
    private static boolean pendingShadow;

    //glow 发光
    private static int glowRow = -1;
    /**
     * Glow, reflection, soft-edge and align flags are applied in applyObjectFormat outside the
     * block that fills in default lines, and the final reset does not clear them.
     */
    private static boolean pendingGlow;

    //reflection 映像
    private static int reflectionRow = -1;
    private static boolean pendingReflection;

    //soft 柔化边缘
    private static int softEdgeRow = -1;
    private static boolean pendingSoftEdge;

    private static int alignRow = -1;
    private static boolean pendingAlign;

    private static int spacingIndex;
    private static boolean pendingSpacingIndex;

    private static int spacingRow;
    private static boolean pendingSpacingRow;

    /**
     * Read only through isFlagNoFill. When true, applyFormat disables the panel's font-lib
     * control.
     */
    private static boolean noFillFlag;
    /**
     * Set by applyObjectFormat to whether the flattened selection counts as a single type-3
     * object. Protected so subclasses in the package can read it.
     */
    protected static boolean layoutFlag;
    // 面板刷新期间为false
    static boolean listenerEnabled = true;
    /**
     * Converted toolbar states. null means no effect action is built for that part. readFromPanel
     * fills them, applyObjectFormat turns them into EffectActions, and applyFormatData overwrites
     * them with its arguments.
     */
    private static Object[] fillState;
    private static Object[] lineState;
    private static float[] shadowState;
    private static float[] glowState;

    /**
     * Fill type that convertFillArray keeps unchanged and fills with fixed gradient defaults
     * instead of NaN.
     */
    public static final int SPECIAL_CODE = 1000;

    /**
     * The instance is used only to install the shared context; all behaviour lives in static
     * methods.
     */
    public Binder(AppContext2 appContext) {
        Binder.appContext = appContext;
    }

    /**
     * 将选中对象的属性显示到面板上
     */
    public static void applyFormat(ViewFacade panelObj, ISolidObject[] objects, ColorPalette colorPalette, int[] _themeColorTypes) {

        // The mediator and view are looked up again on every call, and shapeView is stored
        // statically for later methods. If either is missing, the guard below returns before the
        // panel is touched.
        IShapeMediator docoment = appContext.getShapeMediator();
        shapeView = docoment != null ? docoment.getView() : null;

        // The selection must have at least one element: a zero-length array passes the null checks
        // and then fails at objects[0] with ArrayIndexOutOfBoundsException.
        if (objects == null || objects[0] == null || docoment == null || shapeView == null) {
            return;
        }
        ISolidObject[] objects0s;
        // A type-22 head is replaced by its selected children. If the head is still type 22 after
        // that, the array is flattened, so the later filters see individual objects.
        if (objects[0].getObjectType() == 22) {
            objects0s = ShapeObjectUtils.getSelectedChildren(objects);
        } else {
            objects0s = objects;
        }
        if (objects0s != null && objects0s[0].getObjectType() == 22) {
            objects0s = ShapeObjectUtils.flattenGroupArray(objects0s);
        }
        //是否是单个自由表格内容
        boolean isSingleFreeTable = AttLibUtil.isSingleFreeTableWithContent(objects0s);
        // Free-table content survives only when the selection is exactly one free table with
        // content. Type-3 objects survive only when they are the single type in the selection.
        // Either filter may return null, which the next check catches.
        if (!isSingleFreeTable) {
            objects0s = ShapeObjectUtils.removeFreeTableContent(objects0s);
        }

        if (!AttLibUtil.isSingleType3(objects0s)) {
            objects0s = ShapeObjectUtils.removeType3Objects(objects0s);
        }
        if (objects0s == null) {
            return;
        }
        // Two derived views of the selection are built. objCopy holds the selectable objects that
        // drive the fill (canvas) controls, and nodeks holds the content objects that drive the
        // line controls.
        ISolidObject[] objCopy = AttLibUtil.filterSelectable(objects0s);

        //获得内容选中的对象
        ISolidObject[] nodeks = AttLibUtil.getContentObjects(objects0s);

        // Refreshed here before any panel call, because later read calls in this method use this
        // cached table.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();

        panelObj.applyDocument(cellSheet);
        panelObj.applyObjects(objects0s);
        panelObj.setOption(count);
        boolean canvasFlag = AttLibUtil.anySelectable(objects0s);
        panelObj.setCanvasFlag(canvasFlag);

        // Java evaluates readFillRow before the line below runs, so the free-table branch of
        // canvas_mode reads the static fillRow that readFillRow just stored. readFillRow also
        // marks that row non-recyclable and saves savedFillFlag.
        if (canvasFlag && objCopy != null) {
            panelObj.setCanvasState(readFillRow(objCopy), allNonDataObjects(objCopy));
            panelObj.setCanvasLocked(isSingleFreeTable ? true : hasFillAttribute(objCopy));
            int canvas_mode = isSingleFreeTable ? AttLibUtil.getFillPatternType(cellSheet, 268435479, fillRow) : AttLibUtil.getCommonFillPattern(objCopy);
            if (isSingleFreeTable) {
                // A single free table takes its colour index from the table's own fill row through
                // the palette-aware lookup. Other selections use readFillIndex, which also
                // overwrites the static fillLib.
                int index = BorderApplier.getTableFillRow(objCopy);
                int _lineIndex = CellAttributes3.getAlignmentWithPalette(cellSheet, 268435479, index, colorPalette, _themeColorTypes);
                panelObj.applyCanvasOption(_lineIndex, canvas_mode);
            } else {
                panelObj.applyCanvasOption(readFillIndex(objCopy), canvas_mode);
            }
        } else {
            panelObj.setCanvasLocked(false);
        }
        if (AttLibUtil.anyFillEditable(objects0s)) {
            panelObj.setViewOption(readLineIndex(objects0s));
        }
        // The operation flag needs at least one fill-editable object and no single free table. A
        // type-15 head that is being edited turns it off again.
        boolean noOpFlag = AttLibUtil.anyFillEditable(objects0s) && true && !isSingleFreeTable;
        //正在编辑的文本对象不可用
        if (objects0s[0] != null && objects0s[0].getObjectType() == 15 && objects0s[0].isEditing()) {
            noOpFlag = false;
        }
        panelObj.setNoOpFlag(noOpFlag);
        // Like noOpFlag, each of these enable flags is forced false for a single free table.
        boolean isSetHyperTip = AttLibUtil.hasFillableNotLocked(objects0s) && true && !isSingleFreeTable;
        boolean showLocked = AttLibUtil.hasEditableShape(objects0s) && true && !isSingleFreeTable;
        boolean canLock = AttLibUtil.anyFillLocked(objects0s) && true && !isSingleFreeTable;

        boolean isSetCurrentLink = hasSmartShape(objects0s) && true && !isSingleFreeTable;
        boolean isHyper = AttLibUtil.hasArrowShape(objects0s) && true && !isSingleFreeTable;
        panelObj.setViewEnabled(isHyper);

        boolean lineEditable = true;
        // objects0s is replaced by the content objects here. Every later read in this method
        // (font, width, shadow, glow, reflection, soft edge, align, spacing) then sees only
        // content objects, and it sees the full filtered selection only when this branch is
        // skipped.
        if (noOpFlag && nodeks != null) {
            objects0s = nodeks;
            panelObj.setViewOption(readLineIndex(objects0s));
            int lineIndex = readLineRow(objects0s);
            int lineKind = AttLibUtil.getLineKind(cellSheet, objects0s);
            // For a group head, the line kind comes from the group's direct children instead of
            // the content list.
            if (objects0s[0].getObjectType() == 22) {
                ISolidObject[] children = objects0s[0].getObjects();
                lineKind = AttLibUtil.getLineKind(cellSheet, children);
            }
            boolean noLine = lineKind == 0;
            boolean hasLineStyle = CellAttributes3.getLineStyle(cellSheet, 268435479, lineIndex) >= 0;
            boolean defaultLine = lineKind == 1 && !hasLineStyle;
            boolean lineShape = ShapeUtils.containsLineShape(objects0s) || ShapeUtils.containsConnector(objects0s);
            panelObj.getLineOptions().styleEnabled = true;
            panelObj.getLineOptions().widthEnabled = true;
            panelObj.getLineOptions().extraEnabled = !lineShape;
            // The kind shown on the panel is worked out from lineKind and the line style. lineKind
            // 0 gives 0. lineKind 1 with no style (style < 0) gives 1. Any lineKind with a style
            // >= 0 gives 2. lineKind 5 with no style gives -1. lineEditable below is false for the
            // kinds 0 and -1.
            panelObj.getLineOptions().kind = noLine ? 0 : defaultLine ? 1 : hasLineStyle ? 2 : -1;
            panelObj.setLineRow(lineIndex, !AttLibUtil.isLineFixed(objects0s));
            lineEditable = !noLine && (hasLineStyle || defaultLine);
        } else {
            panelObj.getLineOptions().styleEnabled = false;
            panelObj.getLineOptions().widthEnabled = false;
            panelObj.getLineOptions().extraEnabled = false;
        }
        // Kept false while values are pushed into the panel, and set back to true at the end of
        // this method.
        listenerEnabled = false;
        panelObj.prepareFontRow();
        panelObj.setFontRowEnabled(isSetHyperTip);
        // Each read call also stores its result in the matching static field. When readFromPanel
        // later passes these same values to the setters, no pending flag is raised; only values
        // the user changed are written.
        panelObj.setFontRow(readFontRow(objects0s));
        panelObj.prepareFontLib();
        panelObj.setFontLibEnabled(showLocked && !isFlagNoFill());
        panelObj.setFontLib(readFontLib(objects0s));
        panelObj.setLineWidthEnabled(canLock);
        panelObj.setLineWidth(readLineWidth(objects0s));
        panelObj.setShadowEnabled(isSetCurrentLink && lineEditable);
        if (isSetCurrentLink) {
            panelObj.setShadowRow(readShadowRow(objects0s));
        }
        // The effect controls form a chain. A glow row of 0 disables reflection, and a soft-edge
        // row of 0 disables align. For example, glow 0 with soft edge 2 leaves reflection off and
        // align on, if the selection has an arrow shape and lines are editable.
        boolean glowEnabled = isHyper;
        panelObj.setGlowEnabled(isHyper && lineEditable);
        if (isHyper) {
            int glow = readGlowRow(objects0s);
            panelObj.setGlowRow(glow);
            if (glow == 0) {
                glowEnabled = false;
            }
        }
        panelObj.setReflectionEnabled(glowEnabled && lineEditable);
        if (glowEnabled) {
            panelObj.setReflectionRow(readReflectionRow(objects0s));
        }
        panelObj.setSoftEdgeEnabled(isHyper && lineEditable);
        boolean softEdgeEnabled = isHyper;
        if (isHyper) {
            int softEdge = readSoftEdgeRow(objects0s);
            panelObj.setSoftEdgeRow(softEdge);
            if (softEdge == 0) {
                softEdgeEnabled = false;
            }
        }
        panelObj.setAlignEnabled(softEdgeEnabled && lineEditable);
        if (softEdgeEnabled) {
            panelObj.setAlignRow(readAlignRow(objects0s));
        }
        panelObj.setSpacingIndex(readSpacingIndex(objects0s));
        panelObj.setSpacingRow(readSpacingRow(objects0s));
        panelObj.setLineWidth(readLineWidth(objects0s));
        listenerEnabled = true;
    }

    /**
     * 读取面板中的设置
     */
    public static void readFromPanel(ViewFacade panelObj) {
        // Mediator and view are checked first. If either is missing, no setter runs and the
        // converted toolbar states keep their previous values.
        IShapeMediator mediator = appContext.getShapeMediator();
        shapeView = mediator != null ? mediator.getView() : null;
        if (mediator == null || shapeView == null) {
            return;
        }
        // Row and lib are accepted only when the panel offers them. The setters themselves also
        // ignore -1 and unchanged values, so calling this twice with the same panel raises no
        // flags the second time.
        if (panelObj.hasFillRow()) {
            setFillRow(panelObj.getFillRow());
        }
        if (!panelObj.isFillLibLocked()) {
            setFillLib(panelObj.getFillLib());
        }
        // Only fill mode 3 selects the merge path in applyObjectFormat; any other mode writes the
        // chosen row directly.
        if (panelObj.getFillMode() == 3) {
            reverseFill = true;
        } else {
            reverseFill = false;
        }
        if (panelObj.hasLineStyle()) {
            setLineStyle(panelObj.getLineRow(), panelObj.getLineLib());
        }
        setFontRow(panelObj.getFontRow());
        setFontLib(panelObj.getFontLib());
        if (!panelObj.isLineWidthLocked()) {
            setLineWidth(panelObj.getLineWidth());
        }
        setGlowRow(panelObj.getGlowRow());
        setReflectionRow(panelObj.getReflectionRow());
        setSoftEdgeRow(panelObj.getSoftEdgeRow());
        setAlignRow(panelObj.getAlignRow());
        setSpacingIndex(panelObj.getSpacingIndex());
        setSpacingRow(panelObj.getSpacingRow());
        // The toolbar info must be a ShapeToolbarState, otherwise the casts throw
        // ClassCastException. The line state's second element must be a float array.
        IToolbarInfo objectInfo = appContext.getSelectionState().objectInfo;
        Object[] fillItem = ((ShapeToolbarState) objectInfo).getFillState();
        Object[] lineItem = ((ShapeToolbarState) objectInfo).getLineState();
        float[] lineStats = (float[]) lineItem[1];
        float[] shadowItem = ((ShapeToolbarState) objectInfo).getShadowState();
        float[] glowItem = ((ShapeToolbarState) objectInfo).getGlowState();
        // The fill state is dropped when its type is outside 1..23 and item[1] is null. Type 0
        // with a null item[1] gives null, and type 5 is converted. Type 1000 (SPECIAL_CODE) with a
        // null item[1] is also dropped, so its gradient defaults apply only when item[1] is set.
        if (fillItem != null && fillItem[0] != null
                && (((Integer) fillItem[0]).intValue() <= 0 || ((Integer) fillItem[0]).intValue() > 23)
                && fillItem[1] == null) {
            fillState = null;
        } else {
            fillState = convertFillArray(fillItem);
        }
        // The line state is dropped only when all four values match this pattern: type outside
        // 1..24, alpha <= 0, scale exactly 100 and width < 0. For example {0, 0, 100, -1} gives
        // null, while {0, 0, 100, 2} is converted.
        if (lineItem != null && lineStats != null && ((int) lineStats[0] <= 0 || (int) lineStats[0] > 24)
                && lineStats[1] <= 0.0F && lineStats[2] == 100.0F && lineStats[3] < 0.0F) {
            lineState = null;
        } else {
            lineState = convertLineArray(lineItem);
        }
        // The shadow state is dropped when its type is outside 1..9, element 2 equals 100, and
        // elements 3 and 4 are <= 0. Element 1 is not checked.
        if (shadowItem != null && (shadowItem[0] <= 0.0F || shadowItem[0] > 9.0F) && shadowItem[2] == 100.0F
                && shadowItem[3] <= 0.0F && shadowItem[4] <= 0.0F) {
            shadowState = null;
        } else {
            shadowState = convertShadowArray(shadowItem);
        }
        // The glow state is dropped when its type is <= 0 or > 6 and its alpha equals 100. For
        // example {0, 100} gives null, while {0, 50} is passed to convertGlowArray.
        if (glowItem != null && (glowItem[0] <= 0.0F || glowItem[0] > 6.0F) && glowItem[1] == 100.0F) {
            glowState = null;
        } else {
            glowState = convertGlowArray(glowItem);
        }
    }

    /**
     * 将面板中修改过的属性写入选中对象
     */
    public static void applyObjectFormat(ISolidObject[] objects) {
        // Writes the pending changes into the attribute table, then fires one undo record for
        // them. Whether or not anything was written, most pending flags are cleared at the end.
        IShapeMediator docoment = appContext.getShapeMediator();
        shapeView = docoment != null ? docoment.getView() : null;

        if (objects == null || objects[0] == null || docoment == null || shapeView == null) {
            return;
        }
        // Unlike applyFormat, the selection is always flattened here, and the free-table and
        // type-3 filters act on the flattened copy.
        ISolidObject[] objects0s = objects[0].getObjectType() == 22 ? ShapeObjectUtils.getSelectedChildren(objects) : objects;
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objects0s);
        boolean isSingleFreeTable = AttLibUtil.isSingleFreeTableWithContent(objCopy);
        if (!isSingleFreeTable) {
            objCopy = ShapeObjectUtils.removeFreeTableContent(objCopy);
        }
        layoutFlag = AttLibUtil.isSingleType3(objCopy);
        if (!layoutFlag) {
            objCopy = ShapeObjectUtils.removeType3Objects(objCopy);
        }
        ISolidObject[] editableObjects = SelectionUtil.getEditableObjects(appContext, objCopy);
        // The loops below index objCopy up to objCount, so objCount is objCopy's length whenever
        // the filters produced a different array, and objects0s's length only when objCopy is the
        // same array. For example, a group of three shapes flattened into a new array gives
        // objCount 3.
        int selectedCount;
        if (objects0s[0].getObjectType() == 22) {
            selectedCount = objCopy != null ? objCopy.length : 0;
        } else {
            selectedCount = objects0s != null ? objects0s.length : 0;
        }
        int objCount = selectedCount;
        if (objCopy != objects0s) {
            objCount = objCopy != null ? objCopy.length : 0;
        }

        // Built from the editable objects before any attribute is written, and added to the final
        // compound edit.
        ElementAttrObject elementObject = new ElementAttrObject(docoment, editableObjects, 10, false, false, true);
        cellSheet = docoment.getActiveCellSheet().getBinder().getAttrTable();

        //内容对象的填充属性撤销记录
        CompoundEdit attributeCompoundEdit = null;
        //单个自由表格的文本格式撤销记录
        CompoundEdit formatTextCompound = null;

        // The lib-changed path. For each object in app type 2, layout attributes are applied
        // first. After that, a combined row change merges or replaces the fill entry, and a
        // lib-only change applies the lib alone.
        if (fillLibChanged) {
            for (int j = 0; j < objCount; j++) {
                if (shapeView.getAppType() == 2) {
                    ShapeUtil.applyLayoutAtt(objCopy[j], new int[1]);
                }
                if (fillChanged) {
                    int attRow = objCopy[j].getFillAttRow();
                    int attLib = objCopy[j].getFillAttLib();
                    int newLib;
                    // The object's current entry is held non-recyclable only while it is merged
                    // with the chosen row. The merge result is converted when the object's row
                    // differs from FILL_FLAG. Key -232 then gets fillLib, or the object's own
                    // transparency when fillLib is -1.
                    if (reverseFill) {
                        cellSheet.setRecyclable(attRow, attLib, false);
                        int merged = cellSheet.mergeAttributes(attRow, attLib, FILL_FLAG, fillRow);
                        cellSheet.setRecyclable(attRow, attLib, true);
                        if (attRow != FILL_FLAG) {
                            merged = cellSheet.convertAttributes(attRow, merged, FILL_FLAG, -1, false);
                        }
                        if (fillLib != -1) {
                            newLib = cellSheet.setAttribute(FILL_FLAG, merged, -232, fillLib);
                        } else {
                            newLib = cellSheet.setAttribute(FILL_FLAG, merged, -232, CellAttributes3.getTransparency(cellSheet, attRow, attLib));
                        }
                        int levelType = CellAttributes3.getFillType(cellSheet, attRow, attLib);
                        int targetLevel = CellAttributes3.getFillType(cellSheet, FILL_FLAG, fillRow);
                        // Target fill type 1 with a variant in 0..23 drops keys 168 and 169.
                        // Otherwise, when 169 is unset or negative, a type-3 source copies its 168
                        // value into 169. A type-1 source with variant 800 exports resource 1170
                        // plus its own variant (5 gives 1175) as a PNG and stores it in 169. After
                        // either case, 168 is removed.
                        if (targetLevel == 1) {
                            //数字项目符号
                            int hangIndex = CellAttributes3.getGradientVariant(cellSheet, FILL_FLAG, fillRow);
                            if (hangIndex >= 0 && hangIndex <= 23) {
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 168);
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 169);
                            } else if (!DoorsUtil.isValid(cellSheet.getInt(FILL_FLAG, newLib, 169)) || cellSheet.getInt(FILL_FLAG, newLib, 169) < 0) {
                                if (levelType == 3) {
                                    newLib = cellSheet.setAttribute(FILL_FLAG, newLib, 169, cellSheet.getInt(attRow, attLib, 168));
                                } else if (levelType == 1 && CellAttributes3.getGradientVariant(cellSheet, FILL_FLAG, fillRow) == 800) {
                                    int hangingIndent = CellAttributes3.getGradientVariant(cellSheet, attRow, attLib);
                                    if (hangingIndent >= 0 && hangingIndent <= 23) {
                                        // The file goes into application path 6 and is named by
                                        // the current time in milliseconds. If the export fails,
                                        // newLib is left without key 169.
                                        String filename = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
                                        if (PictureWriter.exportResource(1170 + hangingIndent, filename)) {
                                            newLib = cellSheet.setObjectAttribute(FILL_FLAG, newLib, 169, new ImageObject2(filename), 536870979);
                                        }
                                    }
                                }
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 168);
                            }
                        } else if (targetLevel == 3) {
                            //图片项目符号
                            if ((!DoorsUtil.isValid(cellSheet.getInt(FILL_FLAG, newLib, 168)) || cellSheet.getInt(FILL_FLAG, newLib, 168) < 0) && levelType == 1) {
                                int hangingIndent = CellAttributes3.getGradientVariant(cellSheet, attRow, attLib);
                                if (hangingIndent >= 0 && hangingIndent <= 23) {
                                    String filename = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
                                    if (PictureWriter.exportResource(1170 + hangingIndent, filename)) {
                                        newLib = cellSheet.setObjectAttribute(FILL_FLAG, newLib, 168, new ImageObject2(filename), 536870979);
                                    }
                                } else {
                                    newLib = cellSheet.setAttribute(FILL_FLAG, newLib, 168, cellSheet.getInt(attRow, attLib, 169));
                                }
                            }
                            newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 169);
                        }
                    } else {
                        // Without reverse fill, the chosen row gets -232 set to fillLib directly.
                        // Unlike the merge path, fillLib -1 is not replaced by the object's
                        // transparency here.
                        newLib = cellSheet.setAttribute(FILL_FLAG, fillRow, -232, fillLib);
                    }

                    // Content objects get a FillAttributeAction of kind 0 recorded before the new
                    // entry is applied. A single free table applies through the variant that
                    // returns its text-format edit.
                    if (ShapeUtil.isContentObject(objCopy[j])) {
                        if (attributeCompoundEdit == null)
                            attributeCompoundEdit = new CompoundEdit();
                        attributeCompoundEdit.addEdit(new FillAttributeAction(cellSheet, objCopy[j], 0));
                    }
                    if (isSingleFreeTable) {
                        formatTextCompound = AttLibUtil.applyFillAttrWithEdit(appContext, cellSheet, objCopy[j], newLib);
                    } else {
                        AttLibUtil.applyFillAttr(appContext, cellSheet, objCopy[j], newLib);
                    }
                } else {
                    if (ShapeUtil.isContentObject(objCopy[j])) {
                        if (attributeCompoundEdit == null)
                            attributeCompoundEdit = new CompoundEdit();
                        attributeCompoundEdit.addEdit(new FillAttributeAction(cellSheet, objCopy[j], 0));
                    }
                    if (isSingleFreeTable) {
                        formatTextCompound = AttLibUtil.applyFillLibWithEdit(appContext, cellSheet, objCopy[j], fillLib);
                    } else {
                        AttLibUtil.applyFillLib(appContext, cellSheet, objCopy[j], fillLib);
                    }
                }
            }
        } else if (fillChanged) {
            // The row-changed-only path. pageView is declared outside the loop, so once a content
            // object sets it, it stays set for the later objects of the same pass, and the style
            // and size steps then use it.
            PageView pageView = null;
            for (int j = 0; j < objCount; j++) {
                int attRow = objCopy[j].getFillAttRow();
                int attLib = objCopy[j].getFillAttLib();
                int newLib;

                if (ShapeUtil.isContentObject(objCopy[j])) {
                    if (attributeCompoundEdit == null)
                        attributeCompoundEdit = new CompoundEdit();
                    attributeCompoundEdit.addEdit(new FillAttributeAction(cellSheet, objCopy[j], 0));
                    pageView = ((ContentView) objCopy[j].getDataByPointer()).getContentModel();
                    // A content object takes its transparency from the FILL_FLAG entry at its
                    // page's row count, not from its own fill lib.
                    newLib = cellSheet.setAttribute(FILL_FLAG, fillRow, -232, CellAttributes3.getTransparency(cellSheet, 268435479, pageView.getPageRows()));
                } else {
                    if (reverseFill) {
                        cellSheet.setRecyclable(attRow, attLib, false);
                        newLib = cellSheet.mergeAttributes(attRow, attLib, FILL_FLAG, fillRow);
                        cellSheet.setRecyclable(attRow, attLib, true);
                        // On this path, conversion and the -232 value are applied only when the
                        // target row's fill type is nonzero. For type 0, newLib stays the raw
                        // merge result.
                        if (CellAttributes3.getFillType(cellSheet, FILL_FLAG, fillRow) != 0) {
                            if (attRow != FILL_FLAG) {
                                newLib = cellSheet.convertAttributes(attRow, newLib, FILL_FLAG, -1, false);
                            }
                            if (fillLib != -1) {
                                newLib = cellSheet.setAttribute(FILL_FLAG, newLib, -232, fillLib);
                            } else {
                                newLib = cellSheet.setAttribute(FILL_FLAG, newLib, -232, CellAttributes3.getTransparency(cellSheet, attRow, attLib));
                            }
                        }

                        int levelType = CellAttributes3.getFillType(cellSheet, attRow, attLib);
                        int targetLevel = CellAttributes3.getFillType(cellSheet, FILL_FLAG, fillRow);
                        if (targetLevel == 1) {
                            //数字项目符号
                            int hangIndex = CellAttributes3.getGradientVariant(cellSheet, FILL_FLAG, fillRow);
                            if (hangIndex >= 0 && hangIndex <= 23) {
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 168);
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 169);
                            } else if (!DoorsUtil.isValid(cellSheet.getInt(FILL_FLAG, newLib, 169)) || cellSheet.getInt(FILL_FLAG, newLib, 169) < 0) {
                                if (levelType == 3) {
                                    newLib = cellSheet.setAttribute(FILL_FLAG, newLib, 169, cellSheet.getInt(attRow, attLib, 168));
                                } else if (levelType == 1 && hangIndex == 800) {
                                    int hangingIndent = CellAttributes3.getGradientVariant(cellSheet, attRow, attLib);
                                    if (hangingIndent >= 0 && hangingIndent <= 23) {
                                        String filename = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
                                        if (PictureWriter.exportResource(1170 + hangingIndent, filename)) {
                                            newLib = cellSheet.setObjectAttribute(FILL_FLAG, newLib, 169, new ImageObject2(filename), 536870979);
                                        }
                                    }
                                }
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 168);
                            }
                        } else if (targetLevel == 3) {
                            //图片项目符号
                            if ((!DoorsUtil.isValid(cellSheet.getInt(FILL_FLAG, newLib, 168)) || cellSheet.getInt(FILL_FLAG, newLib, 168) < 0) && levelType == 1) {
                                int hangingIndent = CellAttributes3.getGradientVariant(cellSheet, attRow, attLib);
                                if (hangingIndent >= 0 && hangingIndent <= 23) {
                                    String filename = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
                                    if (PictureWriter.exportResource(1170 + hangingIndent, filename)) {
                                        newLib = cellSheet.setObjectAttribute(FILL_FLAG, newLib, 168, new ImageObject2(filename), 536870979);
                                    }
                                } else {
                                    newLib = cellSheet.setAttribute(FILL_FLAG, newLib, 168, cellSheet.getInt(attRow, attLib, 169));
                                }
                                newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 169);
                            }
                            newLib = cellSheet.removeAttr(FILL_FLAG, newLib, 169);
                        }
                    } else if (CellAttributes3.getFillType(cellSheet, FILL_FLAG, fillRow) != 0) {
                        newLib = cellSheet.setAttribute(FILL_FLAG, fillRow, -232, CellAttributes3.getTransparency(cellSheet, objCopy[j].getFillAttRow(), objCopy[j].getFillAttLib()));
                    } else {
                        newLib = fillRow;
                    }

                    // Type-10 objects additionally get their text flag set to 0 on the new entry.
                    if (objCopy[j].getObjectType() == 10) {
                        newLib = CellAttributes3.setTextFlag(cellSheet, FILL_FLAG, newLib, 0);
                    }
                }

                //填充样式
                if (pendingFillStyle) {
                    // With a pageView, the style value is read at the page's row count and written
                    // onto fillRow, which replaces the newLib built above. Otherwise it is copied
                    // from the object's own entry onto newLib. The font-size step below follows
                    // the same rule with key -214.
                    if (pageView != null) {
                        newLib = cellSheet.setAttribute(FILL_FLAG, fillRow, -213, CellAttributes3.getRotateWithShape(cellSheet, 268435479, pageView.getPageRows()));
                    } else {
                        newLib = cellSheet.setAttribute(FILL_FLAG, newLib, -213, CellAttributes3.getRotateWithShape(cellSheet, attRow, attLib));
                    }
                }

                //设置字号
                if (pendingFontSize) {
                    if (pageView != null) {
                        newLib = cellSheet.setAttribute(FILL_FLAG, fillRow, -214, CellAttributes3.getTileMode(cellSheet, 268435479, pageView.getPageRows()));
                    } else {
                        newLib = cellSheet.setAttribute(FILL_FLAG, newLib, -214, CellAttributes3.getTileMode(cellSheet, attRow, attLib));
                    }
                }

                if (isSingleFreeTable) {
                    formatTextCompound = AttLibUtil.applyFillAttrWithEdit(appContext, cellSheet, objCopy[j], newLib);
                } else {
                    AttLibUtil.applyFillAttr(appContext, cellSheet, objCopy[j], newLib);
                }
            }

            // One JalsaLio node of type 5 is enough to fire event 12; the loop stops there.
            if (objects0s != null) {
                for (ISolidObject object : objects0s) {
                    if (object.isJalsaLio() && object.getJalsaLio_NodeType() == 5) {
                        CommandRunner.fireEvent(appContext, 12, true);
                        break;
                    }
                }
            }
        }
        // Closes the content-object fill edits. Then the fill row that readFillRow or setFillRow
        // held non-recyclable is released.
        if (attributeCompoundEdit != null)
            attributeCompoundEdit.end();
        cellSheet.setRecyclable(268435479, fillRow, true);

        CompoundEdit compoundEdit = null;

        // Line changes are applied only to content objects of the filtered selection. lineRow is
        // held non-recyclable while they are applied, and each content object records a
        // FillAttributeAction of kind 1.
        if (pendingLine) {
            compoundEdit = new CompoundEdit();
            cellSheet.setRecyclable(268435479, lineRow, false);

            ISolidObject[] objsc = AttLibUtil.getContentObjects(objCopy);
            if (objsc != null) {
                for (int j = 0; j < objsc.length; j++) {
                    if (ShapeUtil.isContentObject(objsc[j])) {
                        compoundEdit.addEdit(new FillAttributeAction(cellSheet, objsc[j], 1));
                    }
                    AttLibUtil.applyLineAttr(appContext, cellSheet, objsc[j], lineRow);
                }
            }
            cellSheet.setRecyclable(268435479, lineRow, true);
            compoundEdit.end();
        }

        AttributeChangeCommand fr = null;
        AttributeChangeCommand forec = null;
        AttributeChangeCommand fillIt = null;
        EffectAction shadowParameters = null;
        EffectAction glowDatas = null;

        // Before font, width, spacing or shadow changes, each non-content object without a line
        // entry gets a black default line applied, so those changes have a line entry to build on.
        if (pendingFill || pendingFont || pendingLineWidth || pendingShadow || pendingSpacingIndex || pendingSpacingRow) {

            //没有线条属性的对象先补上默认线条
            for (int j = 0; j < objCount; j++) {
                if (!ShapeUtil.isContentObject(objCopy[j])) {
                    int lineOtherLib = objCopy[j].getLineOtherLib();
                    if (!CellAttributes3.isSet(cellSheet, objCopy[j].getFillAttRow(), lineOtherLib)) {
                        int lineIndex = objCopy[j].getFillInfo().setBackground(cellSheet, objCopy[j].getFillAttRow(), lineOtherLib, Color.black);
                        AttLibUtil.applyLineAttr(appContext, cellSheet, objCopy[j], lineIndex);
                    }
                }
            }

            // Each AttributeChangeCommand is constructed before its apply call, on key -202 for
            // font row and font lib and on -200 for line width, and each is later added to the
            // compound edit.
            if (pendingFill) {
                fr = new AttributeChangeCommand(cellSheet, AttLibUtil.filterByContentFlag(objCopy), -202);
                AttLibUtil.applyFontRow(appContext, objCopy, fontRow);
            }

            if (pendingFont) {
                forec = new AttributeChangeCommand(cellSheet, AttLibUtil.filterByContentFlag(objCopy), -202);
                AttLibUtil.applyFontLib(appContext, objCopy, fontLib);
            }
            if (pendingLineWidth) {
                fillIt = new AttributeChangeCommand(cellSheet, AttLibUtil.filterByContentFlag(objCopy), -200);
                AttLibUtil.applyLineWidth(appContext, objCopy, lineWidth);
            }
            if (pendingSpacingIndex) {
                AttLibUtil.applySpacingIndex(appContext, objCopy, spacingIndex);
            }
            if (pendingSpacingRow) {
                AttLibUtil.applySpacingRow(appContext, objCopy, spacingRow);
            }
            if (pendingShadow) {
                AttLibUtil.applyShadow(appContext, objCopy, shadowRow);
            }
        }
        // These four effects depend only on their own pending flags, not on the block above.
        if (pendingGlow) {
            //发光
            AttLibUtil.applyGlow(appContext, objCopy, glowRow);
        }

        if (pendingReflection) {
            //映像
            AttLibUtil.applyReflection(appContext, objCopy, reflectionRow);
        }

        if (pendingSoftEdge) {
            //柔化边缘
            AttLibUtil.applySoftEdge(appContext, objCopy, softEdgeRow);
        }

        if (pendingAlign) {
            AttLibUtil.applyAlign(appContext, objCopy, alignRow);
        }

        // The variable names are crossed: glowAction holds the action built from lineState, and
        // softEdgeAction holds the one built from glowState.
        EffectAction defAlphaAction = null;
        if (fillState != null) {
            defAlphaAction = ShadowActions.createFillAction(docoment, fillState, false);
        }

        EffectAction shadowAction = null;
        if (shadowState != null) {
            shadowAction = ShadowActions.createShadowAction(docoment, shadowState, false);
        }

        EffectAction glowAction = null;
        if (lineState != null) {
            glowAction = ShadowActions.createLineAction(docoment, lineState, false);
        }

        EffectAction softEdgeAction = null;
        if (glowState != null) {
            softEdgeAction = ShadowActions.createGlowAction(docoment, glowState, false);
        }

        // The compound edit is built and fired only when one of these flags is set. Effect actions
        // from the converted toolbar states alone therefore never reach the undo stack.
        if (pendingLine || pendingFill || pendingFont || pendingLineWidth || pendingShadow || pendingSpacingIndex || pendingSpacingRow || fillChanged || fillLibChanged) {

            CompoundEdit ce;
            // In app type 2, a single free table whose data is JalsaLioData with a text editor
            // records through the document's text edit. Everything else uses BarcodeEditCommand.
            if (appContext.appType == 2 && isSingleFreeTable) {
                // Only here does the undo record come from the document model: app type 2, a
                // single free table, and data that is JalsaLioData with an active editor.
                SolidContentInterface jalsaLioData = objects0s[0].getDataByPointer();
                TextEditor textDocument = null;
                if (jalsaLioData != null && jalsaLioData instanceof JalsaLioData) {
                    textDocument = ((JalsaLioData) jalsaLioData).activeEditor();
                }
                if (textDocument != null) {
                    ce = ((DocumentModel) docoment.getModel()).getCompoundEdit(textDocument);
                } else {
                    ce = new BarcodeEditCommand(docoment, objects0s, objects0s, true);
                }
            } else {
                ce = new BarcodeEditCommand(docoment, objects0s, objects0s, true);
            }

            // The refresh action is created from the first selected object's effect key and added
            // to the edit first.
            EffectAction action = BarcodeUtils.createRefreshAction(docoment, BarcodeUtils.getEffectKey(objects0s[0]), objects0s);

            if (action != null || elementObject != null || formatTextCompound != null || compoundEdit != null || fr != null || forec != null || fillIt != null || shadowParameters != null || glowDatas != null || attributeCompoundEdit != null || defAlphaAction != null || shadowAction != null || glowAction != null || softEdgeAction != null) {
                // The order of addEdit calls sets the order of the parts in the compound edit:
                // refresh action, element snapshot, text format, line edits, attribute commands,
                // fill edits, then effect actions.
                ce.addEdit(action);

                ce.addEdit(elementObject);
                ce.addEdit(formatTextCompound);
                ce.addEdit(compoundEdit);

                ce.addEdit(fr);
                ce.addEdit(forec);
                ce.addEdit(fillIt);

                ce.addEdit(shadowParameters);
                ce.addEdit(glowDatas);

                ce.addEdit(attributeCompoundEdit);

                ce.addEdit(defAlphaAction);
                ce.addEdit(shadowAction);
                ce.addEdit(glowAction);
                ce.addEdit(softEdgeAction);
            }

            ce.end();
            // The finished edit is published to the model's undo listeners under the label "对象格式".
            docoment.getModel().fireUndoableEditUpdate(ce, "对象格式");
        }
        // pendingGlow, pendingReflection, pendingSoftEdge, pendingAlign, pendingFillStyle and
        // pendingFontSize are not cleared here, so they are still raised on the next call.
        fillLibChanged = false;
        fillChanged = false;
        pendingLine = false;
        pendingFill = false;
        pendingFont = false;
        pendingLineWidth = false;
        pendingShadow = false;
        pendingSpacingIndex = false;
        pendingSpacingRow = false;
    }

    /**
     * Applies already converted fill, shadow, line and glow states without going through the
     * panel. The states are also stored in the static fields that applyObjectFormat reads.
     */
    public static void applyFormatData(AppContext2 appContext, ISolidObject[] objects, Object[] fillState, float[] shadowState, Object[] lineState, float[] softEdgeState) {

        IShapeMediator docoment = appContext.getShapeMediator();
        ShapeEditor sd = ChartUtils.getShapeEditor(appContext);
        // A ChartMediator is replaced by its target mediator unless the shape editor's select mode
        // is -2.
        if (docoment instanceof ChartMediator && sd != null) {
            int SelectMode = sd.getSelectMode();
            if (SelectMode != -2) {
                docoment = ((ChartMediator) docoment).getTargetMediator();
            }
        }

        shapeView = docoment != null ? docoment.getView() : null;

        if (objects == null || docoment == null || shapeView == null) {
            return;
        }

        int count = objects.length;

        // Only the flattened editable objects go into the element snapshot, while the refresh
        // action and the compound edit use the original array.
        ISolidObject[] objCopy = SelectionUtil.getEditableObjects(appContext, ShapeObjectUtils.flattenGroupArray(objects));

        CompoundEdit ce = new BarcodeEditCommand(docoment, objects, objects, true);
        ElementAttrObject elementObject = new ElementAttrObject(docoment, objCopy, 10, true);
        ce.addEdit(elementObject);

        EffectAction defAlphaAction = null;
        if (fillState != null) {
            Binder.fillState = fillState;
            defAlphaAction = ShadowActions.createFillAction(docoment, fillState, false);
        }

        EffectAction shadowAction = null;
        if (shadowState != null) {
            Binder.shadowState = shadowState;
            shadowAction = ShadowActions.createShadowAction(docoment, shadowState, false);
        }

        EffectAction glowAction = null;
        if (lineState != null) {
            Binder.lineState = lineState;
            glowAction = ShadowActions.createLineAction(docoment, lineState, false);
        }

        EffectAction softEdgeAction = null;
        if (softEdgeState != null) {
            Binder.glowState = softEdgeState;
            softEdgeAction = ShadowActions.createGlowAction(docoment, softEdgeState, false);
        }

        // The refresh action always goes in before the effect actions. The edit is closed only
        // when at least one effect action exists, but it is fired either way.
        ce.addEdit(BarcodeUtils.createRefreshAction(docoment, BarcodeUtils.getEffectKey(objects[0]), objects));

        if (defAlphaAction != null || shadowAction != null || glowAction != null || softEdgeAction != null) {
            ce.addEdit(defAlphaAction);

            ce.addEdit(shadowAction);
            ce.addEdit(glowAction);
            ce.addEdit(softEdgeAction);
            ce.end();
        }
        docoment.getModel().fireUndoableEditUpdate(ce, "对象格式");
        // In app type 2 with a view, a state-change event built from the static selectedObjects
        // follows the undo event.
        if (docoment.getAppType() == 2 && docoment.getView() != null) {
            //更新状态。
            docoment.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(docoment.getView(), selectedObjects, true));
        }
    }

    /**
     * Sets or clears bit index. For index 3, setting ORs in 8; clearing XORs with (changeFlags &
     * 8), which turns only bit 3 off and does nothing when it is already off. Java masks int shift
     * counts to five bits, so index 33 addresses bit 1.
     */
    public static void setChangeFlag(int index, boolean flag) {
        if (flag) {
            changeFlags = changeFlags | (1 << index);
        } else {
            changeFlags = changeFlags ^ (changeFlags & (1 << index));
        }
    }

    /**
     * Tests the same bit that setChangeFlag addresses, with the same five-bit wrap of index.
     */
    public static boolean isChangeFlag(int index) {
        if ((changeFlags & (1 << index)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param fillIndex 设置填充属性库索引
     */
    public static void setFillLib(int fillIndex) {
        // -1 and the current lib are ignored. For example, after readFillIndex stored 4, passing 4
        // leaves fillLibChanged false.
        if (fillIndex != -1 && fillIndex != fillLib) {
            fillLib = fillIndex;
            fillLibChanged = true;
        }
    }

    /**
     * @param fillRow 属性库层号
     */
    protected static void setFillRow(int fillRow) {
        // The previously held row is released before the check. A rejected value (-1 or the same
        // row) therefore leaves Binder.fillRow unchanged but recyclable. An accepted row is held
        // non-recyclable and may queue pendingFillStyle, and for fill type 3 also pendingFontSize.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        cellSheet.setRecyclable(268435479, Binder.fillRow, true);
        if (fillRow != -1 && fillRow != Binder.fillRow) {
            Binder.fillRow = fillRow;
            fillChanged = true;
            cellSheet.setRecyclable(268435479, Binder.fillRow, false);

            int level = CellAttributes3.getFillType(cellSheet, 268435479, fillRow);
            if (DoorsUtil.isValid(level) && level != -1) {
                int fillStyle = CellAttributes3.getRotateWithShape(cellSheet, 268435479, fillRow);
                if (fillStyle == -1 && savedFillFlag == -1) {
                    pendingFillStyle = true;
                }
                if (level == 3) {
                    int fontSize = CellAttributes3.getTileMode(cellSheet, 268435479, fillRow);
                    if (fontSize == -1 && savedFontSize == -1) {
                        pendingFontSize = true;
                    }
                }
            }
        }
    }

    /**
     * The current lineRow is released first. The pair is accepted when either value is new and not
     * -1, and both are then assigned. For example, (-1, 4) with lineLib 2 sets lineRow to -1.
     */
    public static void setLineStyle(int lineIndex, int lineFlag) {
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        cellSheet.setRecyclable(268435479, lineRow, true);

        if ((lineIndex != -1 && lineIndex != lineRow) || (lineFlag != -1 && lineFlag != lineLib)) {
            lineRow = lineIndex;
            lineLib = lineFlag;
            pendingLine = true;
        }
    }

    /**
     * 获取当前选择对象的填充属性索引
     */
    public static int readFillIndex(ISolidObject[] gobjs) {
        // Stores the common fill lib of the selectable flattened objects in fillLib, so a matching
        // panel value later raises no change.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(gobjs);
        objCopy = AttLibUtil.filterSelectable(objCopy);

        fillLib = ShapeAttrs.getCommonFillAttLib(cellSheet, objCopy);
        return fillLib;
    }

    /**
     * 填充属性转换
     */
    public static Object[] convertFillArray(Object[] item) {
        // Maps the raw type to a class: 0 stays 0, 1..9 and 19..23 become 1, 10..18 become 2, 1000
        // stays 1000, and anything else becomes -1. item[2] must be a float array of at least six
        // values, and item must have four elements.
        int type = (Integer) item[0];
        if (type == 0) {
            type = 0;
        } else if (type >= 1 && type <= 9) {
            type = 1;
        } else if (type >= 10 && type <= 18) {
            type = 2;
        } else if (type >= 19 && type <= 23) {
            type = 1;
        } else if (type == SPECIAL_CODE) {
            type = SPECIAL_CODE;
        } else {
            type = -1;
        }

        // The ten-value argument array takes colour, transparency (stats[1]=50 becomes 0.5),
        // scales and offsets from stats. The gradient slots are NaN, except for type 1000, which
        // gets 4, 1, 0 and 0.
        float[] args = new float[10];
        float[] stats = (float[]) item[2];
        args[0] = type == SPECIAL_CODE ? 4 : Float.NaN;//渐变类型
        args[1] = stats[0];//颜色索引
        args[2] = stats[1] / 100f;//透明度
        args[3] = type == SPECIAL_CODE ? 1 : Float.NaN;//渐变度
        args[4] = type == SPECIAL_CODE ? 0 : Float.NaN;//渐变角度
        args[5] = type == SPECIAL_CODE ? 0 : Float.NaN;//中点
        args[6] = stats[2];//水平缩放
        args[7] = stats[3];//垂直缩放
        args[8] = stats[4];//偏移x
        args[9] = stats[5];//偏移y

        Object[] result = new Object[]{type, item[1], args, item[3]};
        return result;
    }

    /**
     * 线条属性转换
     */
    public static Object[] convertLineArray(Object[] item) {
        // Type 0 stays 0, 1..24 become 1, and anything else becomes -1. Zero alpha or scale
        // becomes NaN, while width is copied as is, so {3, 0, 100, 2} becomes {1, NaN, 100, 2}.
        float[] state = (float[]) item[1];
        int type = (int) state[0];
        if (type == 0) {
            type = 0;
        } else if (type >= 1 && type <= 24) {
            type = 1;
        } else {
            type = -1;
        }
        float alpha = state[1] == 0 ? Float.NaN : state[1];//透明度
        float scale = state[2] == 0 ? Float.NaN : state[2];//缩放
        float width = state[3];//线宽
        float[] result = new float[]{type, alpha, scale, width};

        return new Object[]{item[0], result, item[2]};
    }

    /**
     * 阴影属性转换
     */
    public static float[] convertShadowArray(float[] state) {
        // Type 0 stays 0, 1..9 become 1, and negative or larger types become -1. Each of the other
        // four values becomes NaN when it is zero. The input needs at least five elements.
        float[] result = new float[5];
        int type = (int) state[0];
        if (type == 0) {
            type = 0;
        } else if (type >= 0 && type <= 9) {
            type = 1;
        } else {
            type = -1;
        }
        result[0] = type;//类型
        result[1] = state[1] == 0 ? Float.NaN : state[1];//颜色索引
        result[2] = state[2] == 0 ? Float.NaN : state[2];//透明度
        result[3] = state[3] == 0 ? Float.NaN : state[3];//模糊值
        result[4] = state[4] == 0 ? Float.NaN : state[4];//角度

        return result;
    }

    /**
     * 发光属性转换
     */
    public static float[] convertGlowArray(float[] state) {
        // Uses the 100-based type range: 100 becomes 0, 101..106 become 1, and anything else
        // becomes -1. Alpha 0 becomes NaN.
        int type = (int) state[0];
        if (type == 100) {
            type = 0;
        } else if (type >= 101 && type <= 106) {
            type = 1;
        } else {
            type = -1;
        }
        float alpha = state[1] == 0 ? Float.NaN : state[1];
        float[] result = new float[]{type, alpha};
        return result;
    }

    /**
     * 判断对象是否有填充效果
     *
     * @param objs 选择对象
     * @return true or false
     */
    protected static boolean hasFillAttribute(ISolidObject[] objs) {
        // Returns true at the first selectable object whose fill entry is set and not automatic.
        // Content objects are checked with their page's row count as lib. Non-selectable objects
        // are skipped, and null or all-skipped input gives false.
        ISolidObject[] objs1 = ShapeObjectUtils.flattenGroupArray(objs);
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        if (objs1 == null) return false;
        int flag = 0;
        int len = objs1.length;
        int[] fillRowArr = new int[len];
        int[] fillLibArr = new int[len];
        for (int i = 0; i < len; i++) {
            if (!AttLibUtil.isSelectableObject(objs1[i]))
                continue;
            fillRowArr[i] = objs1[i].getFillAttRow();
            if (ShapeUtil.isContentObject(objs1[i]))
                fillLibArr[i] = ((ContentView) objs1[i].getDataByPointer()).getContentModel().getPageRows();
            else
                fillLibArr[i] = objs1[i].getFillAttLib();
            if (CellAttributes3.isSet(cellSheet, objs1[i].getFillAttRow(), fillLibArr[i]) &&
                    !CellAttributes3.isAutoFill(cellSheet, objs1[i].getFillAttRow(), fillLibArr[i])) {
                flag++;
            }
            if (flag != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果选择对象全部为内容对象或无数据对象，返回true
     *
     * @param objs22 选择对象
     * @return true or false
     */
    protected static boolean allNonDataObjects(ISolidObject[] objs22) {
        // Returns false at the first object that is neither a content object nor a no-data object.
        // Because every other object is counted, the final comparison holds, so a zero-length
        // flattened array also returns true.
        ISolidObject[] objs2 = ShapeObjectUtils.flattenGroupArray(objs22);
        if (objs2 == null)
            return false;
        int len = objs2.length;
        int objectContentIndex = 0;
        for (int i = 0; i < len; i++) {
            if (!ShapeUtil.isContentObject(objs2[i]) && !ShapeUtils.isNoDataObject(objs2[i]))
                return false;
            objectContentIndex++;
        }
        if (objectContentIndex == len)
            return true;
        return false;
    }

    /**
     * 获得选中对象填充属性的层号
     */
    public static int readFillRow(ISolidObject[] objs) {
        // Uses the cached cellSheet without refreshing it. The resulting row is held
        // non-recyclable until applyObjectFormat or setFillRow releases it, and its rotate value
        // is saved for setFillRow's check.
        if (AttLibUtil.isSingleFreeTableWithContent(objs)) {
            fillRow = BorderApplier.getTableFillRow(objs);
        } else {
            fillRow = AttLibUtil.getCommonFillRow(cellSheet, objs);
        }
        cellSheet.setRecyclable(268435479, fillRow, false);
        savedFillFlag = CellAttributes3.getRotateWithShape(cellSheet, FILL_FLAG, fillRow);
        return fillRow;
    }

    /**
     * 获得选中对象的线条属性层号
     */
    public static int readLineRow(ISolidObject[] objs) {
        // The common line row is stored and held non-recyclable. setLineStyle and the line step of
        // applyObjectFormat release it.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        lineRow = AttLibUtil.getCommonLineRow(cellSheet, objs);
        cellSheet.setRecyclable(268435479, lineRow, false);
        return lineRow;
    }

    /**
     * 获取选中对象的线条属性索引
     */
    public static int readLineIndex(ISolidObject[] objs) {
        // The line lib is computed from the content objects of the flattened selection, not from
        // all objects, and no static field is updated.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] objC = AttLibUtil.getContentObjects(ShapeObjectUtils.flattenGroupArray(objs));
        return ShapeAttrs.getCommonLineAttLib(cellSheet, objC);
    }

    /**
     * Accepts any non-negative new row. It raises pendingFill, which applyObjectFormat turns into
     * an applyFontRow call.
     */
    public static void setFontRow(int fillRow) {
        if (fillRow >= 0 && fillRow != Binder.fontRow) {
            Binder.fontRow = fillRow;
            pendingFill = true;
        }
    }

    /**
     * @param objs 获取选中对象的文本属性索引
     */
    public static int readFontRow(ISolidObject[] objs) {
        // Stores the common font row so that setFontRow ignores the same value coming back from
        // the panel.
        cellSheet = appContext.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable();
        fontRow = AttLibUtil.getCommonFontRow(cellSheet, objs);
        return fontRow;
    }

    /**
     * @param shapeType 设置选中对象的字体索引
     */
    public static void setFontLib(int shapeType) {
        // -1 and the current value are ignored.
        if (shapeType == -1 || shapeType == Binder.fontLib)
            return;
        Binder.fontLib = shapeType;
        pendingFont = true;
    }

    /**
     * Uses the cached cellSheet, which applyFormat refreshes before calling this.
     */
    public static int readFontLib(ISolidObject[] objs) {
        fontLib = AttLibUtil.getCommonFontLib(cellSheet, objs);
        return fontLib;
    }

    /**
     * Widths within 0.01 of the stored one count as unchanged. For example 1.004 against 1.0 is
     * ignored, while 1.02 raises pendingLineWidth. The value -1 is always ignored.
     */
    public static void setLineWidth(float width) {
        if (width != -1.0F && Math.abs(width - Binder.lineWidth) >= 0.01F) {
            Binder.lineWidth = width;
            pendingLineWidth = true;
        }
    }

    public static float readLineWidth(ISolidObject[] objs) {
        lineWidth = AttLibUtil.getCommonFloatAttr(cellSheet, objs);
        return lineWidth;
    }

    /**
     * readFromPanel does not call this; the shadow row reaches applyObjectFormat only through
     * direct calls.
     */
    public static void setShadowRow(int i) {
        if (i == -1 || i == Binder.shadowRow)
            return;
        Binder.shadowRow = i;
        pendingShadow = true;
    }

    /**
     * Reads the shadow row of the flattened selection. The glow, reflection, soft-edge and align
     * readers below work the same way.
     */
    public static int readShadowRow(ISolidObject[] objs) {
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objs);
        shadowRow = ShapeHelper.getShadowRow(objCopy);
        return shadowRow;
    }

    /**
     * Negative values and the current row are ignored, so 0 is accepted. The reflection,
     * soft-edge, align and spacing setters below use the same rule.
     */
    public static void setGlowRow(int i) {
        if (i < 0 || i == Binder.glowRow)
            return;
        glowRow = i;
        pendingGlow = true;
    }

    public static int readGlowRow(ISolidObject[] objs) {
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objs);
        glowRow = ShapeHelper.getGlowRow(objCopy);
        return glowRow;
    }

    public static void setReflectionRow(int i) {
        if (i < 0 || i == Binder.reflectionRow)
            return;
        reflectionRow = i;
        pendingReflection = true;
    }

    public static int readReflectionRow(ISolidObject[] objs) {
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objs);
        reflectionRow = ShapeHelper.getReflectionRow(objCopy);
        return reflectionRow;
    }

    public static void setSoftEdgeRow(int i) {
        if (i < 0 || i == Binder.softEdgeRow)
            return;
        softEdgeRow = i;
        pendingSoftEdge = true;
    }

    public static int readSoftEdgeRow(ISolidObject[] objs) {
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objs);
        softEdgeRow = ShapeHelper.getSoftEdgeRow(objCopy);
        return softEdgeRow;
    }

    public static void setAlignRow(int i) {
        if (i < 0 || i == Binder.alignRow)
            return;
        alignRow = i;
        pendingAlign = true;
    }

    public static int readAlignRow(ISolidObject[] objs) {
        ISolidObject[] objCopy = ShapeObjectUtils.flattenGroupArray(objs);
        alignRow = ShapeHelper.getAlignRow(objCopy);
        return alignRow;
    }

    /**
     * Uses the cached cellSheet, as readSpacingRow does.
     */
    public static int readSpacingIndex(ISolidObject[] objs) {
        spacingIndex = AttLibUtil.getCommonSpacingIndex(cellSheet, objs);
        return spacingIndex;
    }

    public static void setSpacingIndex(int i) {
        if (i < 0 || Binder.spacingIndex == i)
            return;
        spacingIndex = i;
        pendingSpacingIndex = true;
    }

    public static int readSpacingRow(ISolidObject[] objs) {
        spacingRow = AttLibUtil.getCommonSpacingRow(cellSheet, objs);
        return spacingRow;
    }

    public static void setSpacingRow(int i) {
        if (i < 0 || Binder.spacingRow == i)
            return;
        spacingRow = i;
        pendingSpacingRow = true;
    }

    /**
     * 判断是否是图形对象
     *
     * @param mObjs 选中对象
     */
    protected static boolean hasSmartShape(ISolidObject[] mObjs) {
        // True as soon as any flattened object's shape type counts as a smart shape; null input
        // gives false.
        ISolidObject[] objs = ShapeObjectUtils.flattenGroupArray(mObjs);
        if (objs == null)
            return false;
        int shapeInfo = 0;
        for (ISolidObject object : objs) {
            if (ObjectRenderUtil.isSmartShapeType(object.getShapeType(), false))
                shapeInfo++;
        }
        if (shapeInfo != 0)
            return true;
        return false;
    }

    protected static boolean isFlagNoFill() {
        return noFillFlag;
    }

    /**
     * Appends "%" for type 1, "°" for type 2 or " 磅" for type 3 unless the text already ends with
     * it, then puts the caret after the number. For example, 12 with type 3 gives "12 磅", and the
     * caret at 5 - 2 = 3 sits just after "12".
     */
    public static void appendUnitSuffix(ESpinner jSpinner, int dataType) {
        int value = (int) jSpinner.getValue();
        if (dataType == 1 && !jSpinner.getEditor().getText().endsWith("%")) {
            String s = String.valueOf(value) + "%";
            jSpinner.getEditor().setText(s);
            jSpinner.getEditor().setCaretPosition(s.length() - 1);
        } else if (dataType == 2 && !jSpinner.getEditor().getText().endsWith("°")) {
            String s = String.valueOf(value) + "°";
            jSpinner.getEditor().setText(s);
            jSpinner.getEditor().setCaretPosition(s.length() - 1);
        } else if (dataType == 3 && !jSpinner.getEditor().getText().endsWith("磅")) {
            String s = String.valueOf(value) + " " + "磅";
            jSpinner.getEditor().setText(s);
            jSpinner.getEditor().setCaretPosition(s.length() - 2);
        }
    }

    /**
     * Clears the selection, the change bits, the fill, line, font, width and effect values (to -1)
     * and most pending flags. Spacing values, their flags and lineLib keep their current values.
     */
    private void resetState() {
        Binder.selectedObjects = null;
        changeFlags = 0;

        fillRow = -1;
        fillChanged = false;

        lineRow = -1;
        pendingLine = false;

        fillLib = -1;
        savedFillFlag = -1;
        savedFontSize = -1;
        fontRow = -1;
        fontLib = -1;
        lineWidth = -1;
        shadowRow = -1;
        glowRow = -1;
        reflectionRow = -1;
        softEdgeRow = -1;
        alignRow = -1;

        fillLibChanged = false;
        pendingFillStyle = false;
        pendingFontSize = false;

        pendingFill = false;
        pendingFont = false;
        pendingLineWidth = false;
        pendingShadow = false;
        pendingGlow = false;
        pendingReflection = false;
        pendingSoftEdge = false;
        pendingAlign = false;
    }

    private static AppContext2 createDefaultContext() {
        return AppContext2.findContext(null);
    }
}
