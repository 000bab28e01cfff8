/*
 * Swaps a shape's fill attributes, or its line-other attributes, between two stored sets so undo
 * and redo toggle them. For objects flagged as having content, the attributes live in row
 * 268435479 at an index held by the content model, chosen by attrKind 0, 1 or 2. Otherwise they
 * sit in the object's fill row at its fill lib or line-other lib. Master holders whose parent has
 * 0, 1 or 6 children take a separate path. Each applyAttr call reads the current set into
 * newAttrs, writes attrs back, and then keeps newAttrs for the next call.
 */
package app.shape.edit;

import emo.doors.AttrTable;
import emo.doors.DoorObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import app.view.layout.DrawObject;
import app.view2.ContentView;
import app.view2.PageView;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import sheet.edit.Command;

public class FillAttributeAction extends Command {

    private ShapeView view;
    private AttrTable attrTable;
    private ISolidObject object;
    /**
     * 0 selects fill attributes and 1 line-other attributes, while 2 is handled only for
     * content-flagged objects; any other value leaves attrs null.
     */
    int attrKind;
    short[] attrs, newAttrs;
    /**
     * fillRow and fillLib record where the attributes were read; prevLib holds the lib replaced in
     * the master-holder path.
     */
    int fillRow, fillLib, prevLib;

    public FillAttributeAction(AttrTable attrTable, ISolidObject object, int attrKind) {
        this(null, attrTable, object, attrKind);
    }

    public FillAttributeAction(ShapeView view, AttrTable attrTable, ISolidObject object, int attrKind) {
        this.view = view;
        this.attrTable = attrTable;
        this.object = object;
        this.attrKind = attrKind;
        if (ObjectRenderUtil.hasContentFlag(object)) {
            if (attrKind == 0) {
                attrs = attrTable.getAttrs(268435479, ((ContentView) object.getDataByPointer()).getContentModel().getPageRows());
            } else if (attrKind == 1) {
                attrs = attrTable.getAttrs(268435479, ((ContentView) object.getDataByPointer()).getContentModel().getPageCount());
            } else if (attrKind == 2) {
                attrs = attrTable.getAttrs(268435479, ((ContentView) object.getDataByPointer()).getContentModel().getPageNumber());
            }
        } else {
            if (attrKind == 0) {
                attrs = attrTable.getAttrs(object.getFillAttRow(), object.getFillAttLib());
                fillRow = object.getFillAttRow();
                fillLib = object.getFillAttLib();
            } else if (attrKind == 1) {
                attrs = attrTable.getAttrs(object.getFillAttRow(), object.getLineOtherLib());
                fillRow = object.getFillAttRow();
                fillLib = object.getLineOtherLib();
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyAttr();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyAttr();
        return true;
    }

    /**
     * Copies the master attributes, taking the object's current lib at the given index.
     */
    private void setMasterLib(ISolidObject object, int lib) {
        // Example: a master map {3, 5, 7} with lib 0 and a current fill lib of 9 gives {9, 5, 7};
        // every other slot is copied unchanged.
        int[] map = object.getMasterAtt();
        int[] nvalue = new int[map.length];
        for (int i = 0; i < map.length; i++) {
            if (i == lib) {
                switch (i) {
                    case 0:
                        nvalue[i] = object.getFillAttLib();
                        break;
                    case 1:
                        nvalue[i] = object.getLineAttLib();
                        break;
                    case 2:
                        nvalue[i] = object.getShadowAttLib();
                        break;
                    case 3:
                        nvalue[i] = object.getThreeDAttLib();
                        break;
                    case 4:
                        // Slot 4 needs the object to be a DoorObject or the cast fails.
                        nvalue[i] = ((DoorObject) object).getLevel();
                        break;
                    case 5:
                        nvalue[i] = object.getTextAttLib();
                        break;
                    case 6:
                        nvalue[i] = object.getLineOtherLib();
                        break;
                    default:
                        break;
                }
            } else {
                nvalue[i] = map[i];
            }
        }
        object.setMasterAtt(nvalue);
    }

    private void applyAttr() {
        // appType holds the parent's child count, or -1 with no parent; it selects the
        // master-holder path below.
        int appType = -1;
        DrawObject parent = object.getParent();
        if (parent != null) {
            appType = parent.getChildCount();
        }
        // Fill visibility is sampled before the change so a flip can be detected afterwards.
        boolean before = CellAttributes3.isFillVisible(attrTable, object.getFillAttRow(), object.getFillAttLib());
        if (ObjectRenderUtil.hasContentFlag(object)) {
            PageView content = ((ContentView) object.getDataByPointer()).getContentModel();
            if (attrKind == 0) {
                newAttrs = attrTable.getAttrs(268435479, content.getPageRows());
                // Each kind reads the current set into newAttrs first, then stores attrs with
                // addAttrs and hands the returned index to the content model.
                content.setPageColumns(attrTable.addAttrs(attrs, 268435479));
            } else if (attrKind == 1) {
                newAttrs = attrTable.getAttrs(268435479, content.getPageCount());
                content.setPageRows(attrTable.addAttrs(attrs, 268435479));
            } else if (attrKind == 2) {
                newAttrs = attrTable.getAttrs(268435479, content.getPageNumber());
                content.setPageIndexValue(attrTable.addAttrs(attrs, 268435479));
            }
        } else {
            if ((appType == 0
                    || appType == 1
                    || appType == 6)
                    && object.isMasterHolder()) {
                if (attrKind == 0) {
                    // The master path keeps the displaced lib and points the object at the
                    // recorded fillLib. It then links a new copy of attrs to that lib through
                    // setAttr, refreshes master slot 0 and syncs with values {0}.
                    prevLib = object.getFillAttLib();
                    newAttrs = attrTable.getAttrs(object.getFillAttRow(), object.getFillAttLib());
                    object.setFillAttLib(fillLib);
                    int tmpLib = attrTable.addAttrs(attrs, 268435479);
                    attrTable.setAttr(268435479, tmpLib, 201326602, fillLib, true);
                    setMasterLib(object, 0);
                    int[] values = new int[1];
                    AttLibUtil.syncMasterAttLibs(object, values);
                } else if (attrKind == 1) {
                    prevLib = object.getLineOtherLib();
                    newAttrs = attrTable.getAttrs(object.getFillAttRow(), object.getLineOtherLib());
                    object.setLineOtherLib(fillLib);
                    int tmpLib = attrTable.addAttrs(attrs, 268435479);
                    attrTable.setAttr(268435479, tmpLib, 201326602, fillLib, true);
                    // Same sequence for line-other attributes, using master slot 6 and values {6}.
                    setMasterLib(object, 6);
                    int[] values = new int[]{6};
                    AttLibUtil.syncMasterAttLibs(object, values);
                }
            } else {
                if (attrKind == 0) {
                    newAttrs = attrTable.getAttrs(object.getFillAttRow(), object.getFillAttLib());
                    // Outside the master path, attrs are added to the object's own fill row and
                    // the object takes the returned lib.
                    object.setFillAttLib(attrTable.addAttrs(attrs, object.getFillAttRow()));
                } else if (attrKind == 1) {
                    newAttrs = attrTable.getAttrs(object.getFillAttRow(), object.getLineOtherLib());
                    object.setLineOtherLib(attrTable.addAttrs(attrs, object.getFillAttRow()));
                }
            }
        }
        // After the swap, attrs holds the set that was live and fillLib takes prevLib, so the next
        // call reapplies the previous lib.
        attrs = newAttrs;
        fillLib = this.prevLib;


        // The shape is marked changed only when fill visibility flipped and the object is
        // filterable with isArrowOK true.
        if (CellAttributes3.isFillVisible(attrTable, object.getFillAttRow(), object.getFillAttLib()) != before) {
            if (ObjectFilters.isFilterable(object)
                    && object.getShapeByPointer().isArrowOK()) {
                object.setShapeChanged(1);
            }
        }

        // The view is non-null only when the four-argument constructor received one.
        if (view != null) {
            view.changeEditorBackground();
        }
    }

    @Override
    public void release() {
        view = null;
        attrTable = null;
        object = null;
        attrs = newAttrs = null;
    }
}
