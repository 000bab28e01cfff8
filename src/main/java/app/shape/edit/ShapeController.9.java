package app.shape.edit;


import app.doc.kit.jalsalio.JalsaLioData;
import app.format.FormatUtil;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextAutoFitter;
import app.format2.PictureObject;
import app.macro.support.control.ControlFocusUtil;
import app.clipboard.ClipSession;
import app.clipboard.SelectionEvent;
import app.shape.draw.ShapeUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageStyleEdit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.file.ole.OleDisplay;
import emo.graphics.wordart.WordArtAttributes;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 对象管理器
 */
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {

    protected ShapeModel model;
    protected ShapeView view;

    protected AppContext2 application;
    /**
     * Stays -1 until a copy whose first shape has a shape pointer. It is not reset when a later
     * copy lacks one.
     */
    private int copiedSheetId = -1;

    /**
     * 将源数据索引号和源单元表记录下来，为粘贴到目标应用之处作准备（格式刷状态下有效）
     */
    @Override
    public void copyFormatInfo(ISolidObject[] targetShapes) {
        // When setting 288 is off nothing is recorded, so a later paste uses whatever the clip
        // session held before.
        if (!application.getSettings().isOptionOn(288)) {
            return;
        }
        // A null argument means the current selection, reduced to selected children with groups
        // flattened, so the indexes refer to leaf shapes.
        if (targetShapes == null) {
            ISolidObject[] sos = getSelectedObjects();
            sos = ShapeObjectUtils.getSelectedChildren(sos);
            targetShapes = ShapeObjectUtils.flattenGroupArray(sos);
        }
        // Only null is checked, and element 0 is read below, so a non-null array must be
        // non-empty.
        if (targetShapes == null) {
            return;
        }
        // When the first shape has object type 30 the copy stops, and the clip session keeps its
        // earlier contents.
        if (targetShapes[0].getObjectType() == 30) {
            return;
        }
        ControlFocusUtil.markCopy(application);
        if (targetShapes[0].getShapeByPointer() != null) {
            copiedSheetId = Integer.valueOf(targetShapes[0].getShapeByPointer().getSheetID()).intValue();
        }
        // The hook runs before the active sheet check, so it is called even when the copy stops at
        // 83.
        onFormatCopied(targetShapes[0]);
        ClipItem clipItem = application.getClipboard().createClipItem(application);
        Document2 document = clipItem.getDataBinder();
        DoorData sourceSheet = application.getDocumentManager().getActiveCellSheet();
        if (sourceSheet == null) {
            return;
        }
        // The clip sheet is keyed by the source sheet's size, and the same value is stored as the
        // source sheet ID at 92. applyFormat looks the sheet up again by one of these keys.
        DoorData targetSheet = document.bindSheet(sourceSheet.size());
        int[] sourceCells = new int[targetShapes.length];
        // Each entry copies the cell at getColumnNumber() into table 49 of the clip sheet using
        // flag 0x10000000. sourceCells stays parallel to targetShapes, so entry i belongs to shape
        // i.
        for (int i = 0; i < targetShapes.length; ++i) {
            int orignalRow = targetShapes[i].getColumnNumber();
            sourceCells[i] = DoorsUtil.copyCellIndex(sourceSheet, 49, orignalRow,
                    targetSheet, 49, -1, 0x10000000);
        }
        clipItem.setSourceSheetID(sourceSheet.size());
        ClipSession.setClipItem(clipItem);
        ClipSession.setSourceIndexes(sourceCells);
        // Records whether the first copied shape holds picture data.
        ClipSession.setPasting(targetShapes[0].getDataByPointer() instanceof PictureObject);
    }

    protected void onFormatCopied(ISolidObject sourceShape) {
    }

    /**
     * Subclasses return the edit for a colour change. Null is passed straight to
     * CompoundEdit.addEdit.
     */
    protected ActionList createColorEdit(ISolidObject[] shapes, Color color) {
        return null;
    }

    @Override
    public void pasteFormatInfo() {
        // Null makes the paste use the current selection.
        this.pasteFormatInfo(null);
    }

    /* 格式刷状态下粘贴格式 */
    @Override
    public void pasteFormatInfo(ISolidObject[] sos) {
        // Paste is marked before the selection is resolved, even when nothing is selected and
        // applyFormat returns at once.
        ControlFocusUtil.markPaste(application);
        if (sos == null) {
            sos = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        }
        applyFormat(sos);
    }

    @Override
    public int getFormatPainterMode() {
        return ClipSession.getState();
    }

    @Override
    public void setFormatPainterMode(int mode) {
        ClipSession.setState(mode);
        // Only mode 0 restores the cursor; other modes keep the painter cursor.
        if (mode == 0) {
            resetCursor();
        }
    }

    @Override
    public void applyFormat(ISolidObject target) {
        // The array overload does not mark the paste itself, so only callers of this method or
        // pasteFormatInfo have it marked.
        ControlFocusUtil.markPaste(application);
        applyFormat(new ISolidObject[] {target});
    }

    @Override
    public void applyFormat(ISolidObject[] targetShapes) {
        if (targetShapes == null) {
            return;
        } else if ((targetShapes.length == 1) && (targetShapes[0].isJalsaLio())
                && (targetShapes[0].getJalsaLio_NodeType() != 5)) {
            return;
        }
        // The edit is created before filtering. A return before 547 leaves it unfinished, and no
        // undo update or state event is fired.
        CompoundEdit edit = new BarcodeEditCommand(this, targetShapes, targetShapes);
        ISolidObject[] shapes = ShapeUtils.filterEditable(ShapeObjectUtils
                .flattenGroupArray(targetShapes));
        if (shapes == null) {
            return;
        }
        // When the first shape has object type 30, an empty edit is still finished and fired along
        // with the state events.
        if (shapes[0].getObjectType() != 30) {
            for (int index = 0, cnt = shapes.length; index < cnt; ++index) {
                // Every shape linked through a connector records its state first, so undo can
                // restore the connectors too.
                for (Enumeration enumeration = shapes[index].getConnector(); enumeration.hasMoreElements();) {
                    ISolidObject connectedShape = (ISolidObject) enumeration.nextElement();
                    edit.addEdit(new ConnectorStateAction(new ISolidObject[] {connectedShape}));
                }
            }
            // The snapshot is taken before any attribute changes, and it includes placeholder
            // objects added for the selection.
            edit.addEdit(new ShapeSnapshot(this, SelectionUtil.addPlaceholderObjects(
                    application, shapes), 10, true));
            DoorData currentSheet = application.getDocumentManager().getActiveCellSheet();
            // A paste needs an earlier copy that stored both a clip item and source indexes, as
            // well as an active cell sheet.
            if ((ClipSession.getClipItem() == null) || (ClipSession.getSourceIndexes() == null)
                    || (currentSheet == null)) {
                return;
            }
            int[] sourceIndexes = ClipSession.getSourceIndexes();
            ClipItem clipItem = ClipSession.getClipItem();
            ISolidObject[] sourceObjects = new ISolidObject[sourceIndexes.length];
            // Cells copied into the current sheet on an earlier paste are reused while that same
            // sheet object is current. Repeated pastes to one sheet therefore do not copy the
            // source cells again.
            if ((ClipSession.getTargetIndexes() != null)
                    && (currentSheet == ClipSession.getPasteData())) {
                int[] targetIndexes = ClipSession.getTargetIndexes();
                for (int i = 0; i < targetIndexes.length; ++i) {
                    sourceObjects[i] = (ISolidObject) currentSheet.getAt(49, targetIndexes[i]);
                }
            } else {
                Document2 document = clipItem.getDataBinder();
                DoorData sourceSheet = null;
                // With paste mode 0 the clip sheet is found by the ID recorded at copy time.
                // Otherwise it is found by the current sheet's size, which matches only when that
                // size equals the one used at copy.
                if (application.pasteMode == 0) {
                    sourceSheet = document.getSheetOf(clipItem.getSourceSheetID());
                } else {
                    sourceSheet = document.getSheetOf(currentSheet.size());
                }
                int[] targetIndexes = new int[sourceIndexes.length];
                for (int i = 0; i < sourceIndexes.length; ++i) {
                    // Paste copies back into table 49 of the current sheet using flag 0x20000000,
                    // where copy used 0x10000000. sourceObjects[i] is the object now at the copied
                    // index.
                    targetIndexes[i] = DoorsUtil.copyCellIndex(sourceSheet, 49, sourceIndexes[i],
                            currentSheet, 49, -1, 0x20000000);
                    sourceObjects[i] = (ISolidObject) currentSheet.getAt(49, targetIndexes[i]);
                    ClipSession.setTargetIndexes(targetIndexes);
                    ClipSession.setPasteData(currentSheet);
                }
            }
            // Rows of style sheet 600001 at row 4 form a scratch record, and
            // ShapeUtil.applyShapeAttributes reads it back with the same room and titleCol. The
            // columns are titleCol+0..8 for the solid, fill, line, other, shadow, 3D, text,
            // picture and word-art indexes. Then +9..12 hold the begin/end arrow size and style,
            // +13 the cell position, +14 the JalsaLio index, +15 reflect, +16 shine, +17 the shape
            // type, +20 the master-holder flag and +21 the packed style.
            AttrTable attrTable = getActiveCellSheet().getData().getLibrary();
            DoorData ruler = getActiveCellSheet().getData().getStyleSheet(600001);
            int titleCol = 100;
            int room = 4;
            ArrayList lst = new ArrayList();
            for (int i = 0; i < shapes.length; i++) {
                if (sourceObjects[0].getDataByPointer() instanceof PictureObject
                        && !(shapes[i].getDataByPointer() instanceof PictureObject)) {
                    short[] solidAttrRow = attrTable.readAttrRow(268435475, attrTable
                            .resolveAttrIndex(268435475, ((PictureObject) sourceObjects[0].getDataByPointer())
                                    .getAttrIndex(), false));
                    int ivalue = DoorsUtil.findAttrInt(solidAttrRow, -608);
                    int sa = DoorsUtil.findAttrInt(solidAttrRow, -607);
                    int bc = DoorsUtil.findAttrInt(solidAttrRow, -438);
                    if ((bc != 0 || (sa != -1 || ivalue != -1) && DoorsUtil.isValidAttrValue(ivalue)
                            && DoorsUtil.isValidAttrValue(sa)) && DoorsUtil.isValidAttrValue(bc)
                            || sa != -1 && ivalue != -1 && DoorsUtil.isValidAttrValue(ivalue)
                                    && DoorsUtil.isValidAttrValue(sa)) {
                        // This break leaves the whole loop, not just this shape. The current shape
                        // and every later one are left out of the list to format.
                        break;
                    }
                    if (shapes[i].getObjectType() != 23) {
                        lst.add(shapes[i]);
                    }
                } else if (shapes[i].getObjectType() != 23) {
                    lst.add(shapes[i]);
                }
            }
            // The list is never null. An empty list means nothing is left to format and returns
            // without firing.
            if (lst == null || lst.size() == 0)
                return;
            shapes = (ISolidObject[]) lst.toArray(new ISolidObject[lst.size()]);
            // Column +20 is 1 when the source is a master holder and 0 otherwise.
            ruler.putInt(room, titleCol + 20, (sourceObjects[0].isMasterHolder()) ? 1 : 0);
            int styleType = sourceObjects[0].getShapeStyleType();
            boolean isUufoStyle = (styleType == 1) ? true : false;
            int styleIndex = sourceObjects[0].getShapeStyleIndex();
            boolean formatStyle = styleIndex >= 0 ? true : false;
            if (formatStyle) {
                // The style type goes in the high 16 bits and the index in the low 16. For
                // example, type 1 with index 3 gives 0x10003 = 65539. The read at 512 casts to
                // short, so only the low half decides whether a colour is resolved.
                ruler.putInt(room, titleCol + 21,
                        sourceObjects[0].getShapeStyleType() << 0x10 | styleIndex);
            } else {
                ruler.putObject(room, titleCol + 21, null);
            }
            boolean emptyTextRecorder = false;
            int oldObjectType = sourceObjects[0].getObjectTypeDirect();
            int shapeType = sourceObjects[0].getShapeType();
            int connectType = -1;
            // With several sources, each attribute category takes the first source's value when
            // all sources agree. Otherwise the ShapeAttrs resolver supplies it, and the value is
            // then resolved in the current library.
            if (sourceObjects.length != 1) {
                int[] ia = new int[11];
                boolean[] flag = ShapeAttrs.sameAttributes(sourceObjects);
                if (flag[0]) {
                    ia[0] = ((DoorsObject) sourceObjects[0]).getLevel();
                } else {
                    ia[0] = ShapeAttrs.resolveTransformAttr(attrTable, sourceObjects);
                }
                ia[0] = attrTable.resolveAttrIndex(sourceObjects[0].getSolidAttRow(), ia[0], false);
                if (flag[1]) {
                    ia[1] = sourceObjects[0].getFillAttLib();
                } else {
                    ia[1] = ShapeAttrs.resolveFillAttr(attrTable, sourceObjects);
                }
                ia[1] = attrTable.resolveAttrIndex(sourceObjects[1].getFillAttRow(), ia[1], false);
                if (flag[2]) {
                    ia[2] = sourceObjects[0].getLineAttLib();
                } else {
                    ia[2] = ShapeAttrs.resolveLineAttr(attrTable, sourceObjects);
                }
                ia[2] = attrTable.resolveAttrIndex(sourceObjects[0].getLineAttRow(), ia[2], false);
                if (flag[3]) {
                    ia[3] = sourceObjects[0].getLineOtherLib();
                } else {
                    ia[3] = ShapeAttrs.resolveOtherAttr(attrTable, sourceObjects);
                }
                ia[3] = attrTable.resolveAttrIndex(sourceObjects[0].getFillAttRow(), ia[3], false);
                if (flag[4]) {
                    ia[4] = sourceObjects[0].getShadowAttLib();
                } else {
                    ia[4] = ShapeAttrs.resolveShadowAttr(attrTable, sourceObjects);
                }
                ia[4] = attrTable.resolveAttrIndex(sourceObjects[0].getShadowAttRow(), ia[4], false);
                if (flag[5]) {
                    ia[5] = sourceObjects[0].getThreeDAttLib();
                } else {
                    ia[5] = ShapeAttrs.resolveThreeDAttr(attrTable, sourceObjects);
                }
                ia[5] = attrTable.resolveAttrIndex(sourceObjects[0].getThreeDAttRow(), ia[5], false);
                if (flag[6]) {
                    ia[6] = isUufoStyle ? -1 : sourceObjects[0].getTextAttLib();
                } else {
                    ia[6] = ShapeAttrs.resolveTextAttr(attrTable, sourceObjects);
                }
                // A text index of -1, which is set for a type-1 style, stays -1 without resolving.
                // It is then written as null at 297.
                ia[6] = (ia[6] >= 0) ? attrTable.resolveAttrIndex(sourceObjects[0]
                        .getTextAttRow(), ia[6], false) : -1;
                if (flag[7]) {
                    ia[7] = ((PictureObject) sourceObjects[0].getDataByPointer()).getAttrIndex();
                } else {
                    ia[7] = ShapeAttrs.resolveDataAttr(attrTable, sourceObjects);
                }
                ia[7] = attrTable.resolveAttrIndex(268435475, ia[7], false);
                if (flag[8]) {
                    ia[8] = ((WordArtAttributes) sourceObjects[0].getShapeByPointer()).getAttrIndex();
                } else {
                    ia[8] = ShapeAttrs.resolveWordArtAttr(attrTable, sourceObjects);
                }
                ia[8] = attrTable.resolveAttrIndex(268435476, ia[8], false);
                // Only columns +0..8 are written here; a negative index becomes null. Columns +14
                // and +17 are written only in the single-source branch.
                for (int i = 0; i < 9; i++) {
                    ruler.putObject(room, titleCol + i, (ia[i] >= 0) ? Integer.valueOf(ia[i]) : null);
                }
                // Picture attributes are kept only when the first source's direct object type is
                // 13, 0, 14 or 6.
                if (oldObjectType != 13 && oldObjectType != 0
                        && oldObjectType != 14 && oldObjectType != 6) {
                    ruler.putObject(room, titleCol + 7, null);
                }
                if (!ShapeAttrs.allArrowOK(sourceObjects)) {
                    ruler.putObject(room, titleCol + 9, null);
                    ruler.putObject(room, titleCol + 10, null);
                    ruler.putObject(room, titleCol + 11, null);
                    ruler.putObject(room, titleCol + 12, null);
                } else {
                    if (ShapeAttrs.sameBeginArrowSize(sourceObjects)) {
                        ruler.putInt(room, titleCol + 9, sourceObjects[0]
                                .getShapeByPointer().getBeginArrowSize());
                    } else {
                        ruler.putObject(room, titleCol + 9, null);
                    }
                    if (ShapeAttrs.sameBeginArrowStyle(sourceObjects)) {
                        ruler.putInt(room, titleCol + 10, sourceObjects[0]
                                .getShapeByPointer().getBeginArrowStyle());
                    } else {
                        ruler.putObject(room, titleCol + 10, null);
                    }
                    if (ShapeAttrs.sameEndArrowSize(sourceObjects)) {
                        ruler.putInt(room, titleCol + 11, sourceObjects[0]
                                .getShapeByPointer().getEndArrowSize());
                    } else {
                        ruler.putObject(room, titleCol + 11, null);
                    }
                    if (ShapeAttrs.sameEndArrowStyle(sourceObjects)) {
                        ruler.putInt(room, titleCol + 12, sourceObjects[0]
                                .getShapeByPointer().getEndArrowStyle());
                    } else {
                        ruler.putObject(room, titleCol + 12, null);
                    }
                }
                if (ShapeAttrs.sameCellPosition(sourceObjects)) {
                    ruler.putInt(room, titleCol + 13, sourceObjects[0].getCellPosition());
                } else {
                    ruler.putObject(room, titleCol + 13, null);
                }
                if (flag[9]) {
                    ia[9] = sourceObjects[0].getReflectAttLib();
                    ia[9] = attrTable.resolveAttrIndex(sourceObjects[0].getReflectAttRow(),
                            ia[9], false);
                    ruler.putInt(room, titleCol + 15, ia[9]);
                } else {
                    ruler.putObject(room, titleCol + 15, null);
                }
                if (flag[10]) {
                    ia[10] = sourceObjects[0].getShineAttLib();
                    ia[10] = attrTable.resolveAttrIndex(
                            sourceObjects[0].getShineAttRow(), ia[10], false);
                    ruler.putInt(room, titleCol + 16, ia[10]);
                } else {
                    ruler.putObject(room, titleCol + 16, null);
                }
            } else {
                // Each single-source lookup is bracketed by an unlock and a relock of the same row
                // and library index. The offset is read while the entry is unlocked. Negative
                // results are stored as 0 here, whereas the multi-source branch stores null.
                attrTable.setAttrLocked(sourceObjects[0].getSolidAttRow(),
                        ((DoorsObject) sourceObjects[0]).getLevel(), false);
                int solidIndex = (formatStyle) ? attrTable.getAttrOffset(sourceObjects[0]
                        .getSolidAttRow(), ((DoorsObject) sourceObjects[0]).getLevel(), 195)
                        : ((DoorsObject) sourceObjects[0]).getLevel();
                ruler.putInt(room, titleCol, (solidIndex < 0) ? 0 : solidIndex);
                attrTable.setAttrLocked(sourceObjects[0].getSolidAttRow(),
                        ((DoorsObject) sourceObjects[0]).getLevel(), true);
                attrTable.setAttrLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getFillAttLib(), false);
                int fillIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getFillAttRow(), sourceObjects[0].getFillAttLib(), 195)
                        : sourceObjects[0].getFillAttLib();
                ruler.putInt(room, titleCol + 1, (fillIndex < 0) ? 0 : fillIndex);
                attrTable.setAttrLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getFillAttLib(), true);
                attrTable.setAttrLocked(sourceObjects[0].getLineAttRow(),
                        sourceObjects[0].getLineAttLib(), false);
                int lineIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getLineAttRow(), sourceObjects[0].getLineAttLib(), 195)
                        : sourceObjects[0].getLineAttLib();
                ruler.putInt(room, titleCol + 2, (lineIndex < 0) ? 0 : lineIndex);
                attrTable.setAttrLocked(sourceObjects[0].getLineAttRow(),
                        sourceObjects[0].getLineAttLib(), true);
                attrTable.setAttrLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getLineOtherLib(), false);
                int extraIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getFillAttRow(), sourceObjects[0].getLineOtherLib(), 195) : sourceObjects[0]
                        .getLineOtherLib();
                ruler.putInt(room, titleCol + 3, (extraIndex < 0) ? 0 : extraIndex);
                attrTable.setAttrLocked(sourceObjects[0].getFillAttRow(), sourceObjects[0]
                        .getLineOtherLib(), true);
                attrTable.setAttrLocked(sourceObjects[0].getShadowAttRow(),
                        sourceObjects[0].getShadowAttLib(), false);
                int shadowIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getShadowAttRow(), sourceObjects[0].getShadowAttLib(), 195)
                        : sourceObjects[0].getShadowAttLib();
                ruler.putInt(room, titleCol + 4, (shadowIndex < 0) ? 0 : shadowIndex);
                attrTable.setAttrLocked(sourceObjects[0].getShadowAttRow(),
                        sourceObjects[0].getShadowAttLib(), true);
                attrTable.setAttrLocked(sourceObjects[0].getThreeDAttRow(),
                        sourceObjects[0].getThreeDAttLib(), false);
                int threeD = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getThreeDAttRow(), sourceObjects[0].getThreeDAttLib(), 195)
                        : sourceObjects[0].getThreeDAttLib();
                ruler.putInt(room, titleCol + 5, (threeD < 0) ? 0 : threeD);
                attrTable.setAttrLocked(sourceObjects[0].getThreeDAttRow(), sourceObjects[0]
                        .getThreeDAttLib(), true);
                // Text attributes are copied only when the style type is not 1 and the source type
                // is not 13, 0, 14 or 6. The shape type must also not be 20, 500, 501 or a
                // connector; otherwise column +6 is cleared.
                if (!isUufoStyle && (oldObjectType != 13 && oldObjectType != 0
                        && oldObjectType != 14 && oldObjectType != 6)
                        && (shapeType != 20 && !ObjectRenderUtil.isConnectorType(shapeType, false))
                        && (shapeType != 500 && shapeType != 501)) {
                    attrTable.setAttrLocked(sourceObjects[0].getTextAttRow(),
                            sourceObjects[0].getTextAttLib(), false);
                    int textAttrIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                            .getTextAttRow(), sourceObjects[0].getTextAttLib(), 195)
                            : sourceObjects[0].getTextAttLib();
                    // A type-0 style with no text data marks the source as empty text. The flag is
                    // passed to applyShapeAttributes.
                    if (styleType == 0
                            && sourceObjects[0].getDataByPointer() == null) { // 是否为空文本
                        emptyTextRecorder = true;
                    }
                    ruler.putInt(room, titleCol + 6, (textAttrIndex < 0) ? 0 : textAttrIndex);
                    attrTable.setAttrLocked(sourceObjects[0].getTextAttRow(),
                            sourceObjects[0].getTextAttLib(), true);
                } else {
                    ruler.putObject(room, titleCol + 6, null);
                }
                if (sourceObjects[0].getDataByPointer() instanceof PictureObject) {
                    int oldPicIndex = ((PictureObject) sourceObjects[0].getDataByPointer())
                            .getAttrIndex();
                    int newPicIndex = attrTable.resolveAttrIndex(268435475, oldPicIndex, false);
                    ruler.putInt(room, titleCol + 7, newPicIndex);
                } else {
                    ruler.putObject(room, titleCol + 7, null);
                }
                IBaseShape object = sourceObjects[0].getShapeByPointer();
                if (object instanceof WordArtAttributes) {
                    ruler.putInt(room, titleCol + 8, attrTable.resolveAttrIndex(
                            268435476, ((WordArtAttributes) object).getAttrIndex(),
                            false));
                } else {
                    ruler.putObject(room, titleCol + 8, null);
                }
                // The shape pointer is dereferenced here without a null check, so a single source
                // must have one.
                if (object.isArrowOK()) {
                    ruler.putInt(room, titleCol + 9, object.getBeginArrowSize());
                    ruler.putInt(room, titleCol + 10, object.getBeginArrowStyle());
                    ruler.putInt(room, titleCol + 11, object.getEndArrowSize());
                    ruler.putInt(room, titleCol + 12, object.getEndArrowStyle());
                } else {
                    ruler.putObject(room, titleCol + 9, null);
                    ruler.putObject(room, titleCol + 10, null);
                    ruler.putObject(room, titleCol + 11, null);
                    ruler.putObject(room, titleCol + 12, null);
                }
                ruler.putInt(room, titleCol + 13, sourceObjects[0].getCellPosition());
                if (sourceObjects[0].getDataByPointer() instanceof JalsaLioData) {
                    ruler.putInt(room, titleCol + 14,
                            ((JalsaLioData) sourceObjects[0].getDataByPointer()).getJalsaLioIndex());
                } else {
                    ruler.putObject(room, titleCol + 14, null);
                }
                attrTable.setAttrLocked(sourceObjects[0].getReflectAttRow(),
                        sourceObjects[0].getReflectAttLib(), false);
                int reflectIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getReflectAttRow(), sourceObjects[0].getReflectAttLib(), 195)
                        : sourceObjects[0].getReflectAttLib();
                ruler.putInt(room, titleCol + 15, (reflectIndex < 0) ? 0 : reflectIndex);
                attrTable.setAttrLocked(sourceObjects[0].getReflectAttRow(),
                        sourceObjects[0].getReflectAttLib(), true);
                attrTable.setAttrLocked(sourceObjects[0].getShineAttRow(),
                        sourceObjects[0].getShineAttLib(), false);
                int shineIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getShineAttRow(), sourceObjects[0].getShineAttLib(), 195)
                        : sourceObjects[0].getShineAttLib();
                ruler.putInt(room, titleCol + 16, (shineIndex < 0) ? 0 : shineIndex);
                attrTable.setAttrLocked(sourceObjects[0].getShineAttRow(),
                        sourceObjects[0].getShineAttLib(), true);
                // The shape type in column +17 is written only for object type 0 sources.
                if (sourceObjects[0].getObjectType() == 0) {
                    ruler.putInt(room, titleCol + 17, object.getType());
                }
            }
            SolidContentInterface sdo = null;
            int attr = 0;
            Hashtable objs = null;
            Vector indexs = null;
            Vector attrRows = null;
            Vector attrIndexs = null;
            AttrTable sources = null;
            // Picture targets have their attribute index and row recorded before formatting, so
            // the ImageStyleEdit at 537 can hold both the old and the new state. Every entry is
            // read from the library of the first picture found, and the keys are positions in
            // shapes.
            for (int i = 0, cnt = shapes.length; i < cnt; ++i) {
                sdo = shapes[i].getDataByPointer();
                attr = shapes[i].getObjectType();
                if ((attr == 0) || (attr == 17)
                        || ((attr == 14) && (sdo instanceof PictureObject))) {
                    PictureObject pd = (PictureObject) sdo;
                    if (pd != null) {
                        if (objs == null) {
                            objs = new Hashtable();
                            indexs = new Vector();
                            attrRows = new Vector();
                            attrIndexs = new Vector();
                            sources = pd.getSheet().getData().getLibrary();
                        }
                        if (sources != null) {
                            objs.put(i, shapes[i]);
                            indexs.add(i);
                            attrIndexs.add(pd.getAttrIndex());
                            short[] solidAttrRow = sources.readAttrRow(268435475, pd.getAttrIndex());
                            attrRows.add(solidAttrRow);
                        }
                    }
                }
            }
            // A colour is resolved only when column +21 holds a style whose low 16 bits, read as a
            // signed short, are not negative.
            Color color = null;
            DoorData sheet = getActiveCellSheet().getData().getStyleSheet(600001);
            if (sheet.getValue(room, titleCol + 21) != null) {
                int styleValue = (Integer) sheet.getValue(room, titleCol + 21);
                if ((short) styleValue >= 0) {
                    color = AttrStyleApplier.resolveColor(application.getPalette(getActiveCellSheet()),
                            FormatUtil.getSelectionIndexes(application), styleValue);
                }
            }
            // The default createColorEdit returns null, so addEdit receives null unless a subclass
            // supplies a colour edit.
            edit.addEdit(createColorEdit(shapes, color));
            ShapeUtil.applyShapeAttributes(this, shapes, getActiveCellSheet().getData()
                    .getStyleSheet(600001), room, titleCol, emptyTextRecorder);
            // A single type-9 target showing a read-only SheetViewport has its shadow, reflect,
            // shine and 3D attributes cleared after the format is applied.
            if (shapes != null && shapes.length == 1) {
                SolidContentInterface obj = shapes[0].getDataByPointer();
                if (obj != null && shapes[0].getObjectType() == 9) {
                    if ((obj instanceof SheetViewport)
                            && ((SheetViewport) obj).isReadOnly()) {
                        shapes[0].setShadowAttLib(-1);
                        shapes[0].setReflectAttLib(-1);
                        shapes[0].setShineAttLib(-1);
                        shapes[0].setThreeDAttLib(-1);
                    }
                }
            }

            // This runs after applyShapeAttributes, so readAttrRow here returns the new row. It
            // pairs with the old row saved earlier.
            if (objs != null && sources != null) {
                for (int i = 0, cnt = indexs.size(); i < cnt; ++i) {
                    ISolidObject pd = (ISolidObject) objs.get(indexs.get(i));
                    PictureObject pdto = (PictureObject) pd.getDataByPointer();
                    edit.addEdit(new ImageStyleEdit(pd, 0xffffff9c, ((Integer) attrIndexs
                            .get(i)).intValue(), pdto.getAttrIndex(), (short[]) attrRows.get(i),
                            sources.readAttrRow(268435475, pdto.getAttrIndex())));
                }
            }

            // Text auto-fit is reset after the attributes change, because fill, line and text
            // settings may alter layout.
            int length = shapes.length;
            for (int i = 0; i < length; i++)
                TextAutoFitter.resetTextObject(shapes[i], null);

            edit.finish();
        } else {
            edit.finish();
        }

        // Events use shapes as filtered above, not the array the caller passed.
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, shapes, false));
        model.fireUndoableEditUpdate(edit, "\u5e94\u7528\u5bf9\u8c61\u683c\u5f0f");
        synchronizeState(shapes);
    }

    @Override
    public void changeConnector(int linetype) {
        changeConnector(getSelectedObjects(), linetype);
    }

    @Override
    public void changeConnector(ISolidObject[] targetShapes, int linetype) {
        changeConnector(targetShapes, linetype, false);
    }

    @Override
    public void changeConnector(ISolidObject[] targetShapes, int linetype, boolean notChooseChildren) {
        // When notChooseChildren is true the array is used as given, without descending into
        // selected children.
        ISolidObject[] shapes = notChooseChildren ? targetShapes
                : ShapeObjectUtils.getSelectedChildren(targetShapes);
        if (shapes == null) {
            return;
        }
        CompoundEdit edit = new BarcodeEditCommand(this, shapes, shapes);
        int type;
        // For example, linetype 0 maps to 0x20 and 1 maps to 0x21; any other value maps to 0x25.
        switch (linetype) {
            case 0:
                type = 0x20;
                break;
            case 1:
                type = 0x21;
                break;
            default:
                type = 0x25;
                break;
        }
        edit.addEdit(getUndoEditKit().changeObjectType(shapes, type, false));
        edit.finish();
        fireUndoableEditUpdate(edit, "\u8bbe\u7f6e\u8fde\u63a5\u7ebf\u683c\u5f0f");
        // The event carries the caller's array, not the children that were changed.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, targetShapes));
        // Receives the mapped object type, not the linetype argument.
        ControlFocusUtil.markConnector(application, type);
    }

}
