package app.layout4;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.style2.WpDocument;
import app.align.StyleAttributes;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.quaverio.FormatUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.data.JalsaLioData;

import java.awt.Color;

public class LayoutRules {

    /**
     * Flags in i: 4 clears and restores per-paragraph values, 2 or 16 reset color and line style,
     * 1 unmarks runs and forces format ids, and 64 runs markChangeText. i3, i4 and i5 feed both
     * the color and the format id, while i2 reaches only the format id. Nothing happens when the
     * shape has no data.
     */
    protected static void applyObjectStyle(ActionTarget actionTarget, int i, ISolidObject iSolidObject, int i2, int i3, int i4, int i5) {
        // Any other object type fails this cast.
        ShapeObject shapeObject = (ShapeObject) iSolidObject;
        JalsaLioData dataByPointer = (JalsaLioData) shapeObject.getDataByPointer();
        if (dataByPointer != null) {
            DocumentModel document = dataByPointer.getOwner().getDocument();
            long start = dataByPointer.getStartOffset();
            long end = dataByPointer.getEndOffset();
            CellFormat at = document.getCellFormat();
            // The dirty flag is forced on for every write below and restored in finally, so an
            // exception still leaves it as it was.
            boolean isDirty = at.isDirty();
            at.setDirty(true);
            try {
                int paragraphCount = document.getParagraphCount(start);
                // Bit 4: clear the attributes and put back the per-paragraph values
                if ((i & 4) != 0) {
                    short[] sArr = new short[3];
                    sArr[0] = -9;
                    ((WpDocument) document).clearRangeAttributes(start, end - start, new AttributeSet2(sArr));
                    TextRun ak = document.getRunAt(start);
                    // Each paragraph's values are read before its paragraph attributes are
                    // cleared, because the clear would drop them. They are then written back as
                    // character attributes on the paragraph's first position.
                    for (int i6 = 0; i6 < paragraphCount; i6++) {
                        long runStart = ak.getStart(document);
                        long runEnd = ak.getEnd(document);
                        int levelF = at.getLevelF(ak);
                        int rank = at.getRank(ak);
                        byte fillCode = at.getFillCode(ak);
                        int levelE = at.getLevelE(ak);
                        boolean isFlagE = at.isFlagE(ak);
                        boolean hasAttribute = StyleUtil.hasAttribute(ak, -312, document);
                        boolean expanded = false;
                        boolean dataExpanded = false;
                        int attr307Index = at.getAttr307Index(ak);
                        if (hasAttribute) {
                            expanded = at.isExpanded(ak);
                            dataExpanded = at.isDataExpanded(at.getData(attr307Index));
                        }
                        short[] sArr1 = new short[3];
                        sArr1[0] = -9;
                        ((WpDocument) document).clearParagraphAttributes(runStart, 1L, new AttributeSet2(sArr1));
                        AttributeSet2 hiVar2 = new AttributeSet2();
                        if (rank >= 0) {
                            at.setLength(hiVar2, rank);
                        } else if ((i & 4) != 0) {
                            at.setLength(hiVar2, -1);
                        }
                        if (fillCode >= 0) {
                            at.setFillType(hiVar2, fillCode);
                        }
                        // -1 is kept as a value for levelF; only values below -1 are dropped.
                        if (levelF >= -1) {
                            at.setLevelF(hiVar2, levelF);
                        }
                        if (levelE >= 0) {
                            at.setLevelE(hiVar2, levelE);
                        }
                        if (isFlagE) {
                            at.setFlagE(hiVar2, isFlagE);
                        }
                        // Expanded is written back only when it differs from the value held in the
                        // data entry, so runs that match it stay unset.
                        if (hasAttribute && dataExpanded != expanded) {
                            at.setExpanded(hiVar2, expanded);
                        }
                        document.setCharAttributes(runStart, 1L, hiVar2);
                        // Advances to the run starting at the previous run's end. The count is
                        // paragraphCount, taken before any change.
                        ak = document.getRunAt(runEnd);
                    }
                }
                // This is read after the restoration above, so it sees the restored levelE. If the
                // first run has levelE 1, the color and style reset is skipped even when bit 2 or
                // 16 is set.
                boolean singleLevel = at.getLevelE(document.getRunAt(start)) == 1;
                if (((i & 2) != 0 || (i & 16) != 0) && !singleLevel) {
                    AttributeSet2 hiVar3 = new AttributeSet2();
                    at.setColorValue(hiVar3, null);
                    at.setColorAndLineStyle(hiVar3, -1, null);
                    StyleAttributes b7 = FormatUtil.getStyleAttributes(document.getEditor().getController().getContext());
                    if (b7 != null) {
                        b7.setEnabled(true);
                        b7.setKind(1);
                        b7.setFillColor(null);
                        b7.setLevelAndFont(-1, null);
                        b7.setShadowType(0);
                        b7.setGamma(-2.0F);
                        b7.setOutline(0);
                        b7.setEmboss(0);
                        b7.setEngrave(0);
                        b7.setLevelAndFont(-1, null);
                        b7.setHighlight(-1, null);
                        FormatUtil.applyStyleAttributes(at, hiVar3, b7);
                    }
                    document.setParagraphAttributes(start, end - start, hiVar3);
                }
                TextRun ak2 = document.getRunAt(start);
                long firstEnd = ak2.getEnd(document);
                Color d = actionTarget.getColor(iSolidObject, i3, i4, i5);
                AttributeSet2 hiVar4 = new AttributeSet2();
                at.setColor(hiVar4, d);
                at.setColorAndLineStyle(hiVar4, -1, null);
                at.setLocked(hiVar4, false);
                // When the range ends where the first run ends, only one position is written;
                // otherwise the whole range is written. With start 10, end 25 and the first run
                // ending at 25, the length is 1; with end 40 it is 30.
                document.setCharAttributes(start, end == firstEnd ? 1L : end - start, hiVar4);
                for (int i8 = 0; i8 < paragraphCount; i8++) {
                    long runStart = ak2.getStart(document);
                    long runEnd = ak2.getEnd(document);
                    boolean isMarked = at.isMarked(ak2);
                    AttributeSet2 hiVar5 = new AttributeSet2();
                    boolean changed = false;
                    if ((i & 1) != 0) {
                        at.setMarked(hiVar5, false);
                        changed = true;
                    }
                    int formatId = actionTarget.getFormatId(i3, i2, i4, i5, shapeObject, actionTarget.getLayoutContext().isLayoutFromLeftToRight());
                    // A marked run keeps its format id unless bit 1 is set, and bit 1 also unmarks
                    // it.
                    if (!isMarked || (i & 1) != 0) {
                        at.setFormatId(hiVar5, formatId);
                        changed = true;
                    }
                    // Nothing is written for a paragraph that needs no change.
                    if (changed) {
                        document.setCharAttributes(runStart, 1L, hiVar5);
                    }
                    ak2 = document.getRunAt(runEnd);
                }
                // This runs after all writes, so markChangeText sees the final levelE values.
                if ((i & 64) != 0) {
                    markChangeText(iSolidObject);
                }
            } finally {
                at.setDirty(isDirty);
            }
            // This runs outside the try, so if a write throws, the range is not reset. Only a
            // non-null context in mode 0 resets the range to -1, -1.
            AppContext2 context = document.getEditor().getController().getContext();
            if (context != null && context.getMode() == 0) {
                dataByPointer.setRange(-1, -1);
            }
        }
    }

    /**
     * Sets the change-text flag when any paragraph, counted from the data's start offset, has
     * levelE 0 or less. With no data or no paragraphs nothing changes, and the flag is never
     * cleared here.
     */
    protected static void markChangeText(ISolidObject iSolidObject) {
        JalsaLioData dataByPointer = (JalsaLioData) iSolidObject.getDataByPointer();
        if (dataByPointer == null) {
            return;
        }
        DocumentModel X = dataByPointer.getOwner().getDocument();
        long start = dataByPointer.getStartOffset();
        int a8 = X.getParagraphCount(start);
        TextRun ak = X.getRunAt(start);
        CellFormat at = X.getCellFormat();
        int i = 0;
        boolean z = false;
        while (true) {
            if (i >= a8) {
                break;
            } else if (at.getLevelE(ak) <= 0) {
                z = true;
                break;
            } else {
                ak = X.getRunAt(ak.getEnd(X));
                i++;
            }
        }
        if (z) {
            iSolidObject.setJalsaLioChangeText(true);
        }
    }

    /**
     * Every call passes only flag 64, so objects get a color, format ids and markChangeText, but
     * no clear, reset or unmark. The arguments after the object are the top-level count, the
     * top-level index, the depth (1 for top, 2 for children, 3 for grandchildren) and a position
     * within the parent. A null shape, no children or an unlisted type does nothing.
     */
    protected static void applyTypeStyles(JalsaLioShape jalsaLioShape, ActionTarget actionTarget) {
        int i;
        ISolidObject[] employeeObjects = jalsaLioShape == null ? null : jalsaLioShape.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        if (length < 1) {
            return;
        }
        int jalsaLioType = jalsaLioShape.getJalsaLio_Type();
        switch (jalsaLioType) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 31:
            case 32:
            case 38:
            case 43:
            case 48:
            case 50:
            case 60:
            case 63:
            case 64:
            case 68:
            case 70:
            case 71:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 80:
            case 81:
            case 102:
            case 103:
            case 104:
            case 105:
            case 109:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 118:
            case 119:
            case 121:
            case 123:
            case 124:
            case 125:
            case 126:
            case 128:
            case 129:
            case 130:
            case 132:
            case 133:
            case 134:
                for (int i2 = 0; i2 < length; i2++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i2], length, i2, 1, 0);
                }
                return;
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 40:
            case 69:
            case 101:
            case 110:
                for (int i3 = 0; i3 < length; i3++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i3], length, i3, 1, 0);
                    ISolidObject[] employeeObjects2 = employeeObjects[i3].getEmployeeObjects();
                    int length2 = employeeObjects2 == null ? 0 : employeeObjects2.length;
                    for (int i4 = 0; i4 < length2; i4++) {
                        // Children of node type 4 get their own index as position; all other
                        // children share position 1.
                        if (employeeObjects2[i4].getJalsaLio_NodeType() == 4) {
                            applyObjectStyle(actionTarget, 64, employeeObjects2[i4], length, i3, 2, i4);
                        } else {
                            applyObjectStyle(actionTarget, 64, employeeObjects2[i4], length, i3, 2, 1);
                        }
                    }
                }
                return;
            case 4:
            case 35:
            case 36:
            case 47:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                for (int i5 = 0; i5 < length; i5++) {
                    applyNodeTree(employeeObjects[i5], 64, actionTarget, length, i5, 1, 0);
                }
                return;
            case 8:
            case 11:
            case 12:
            case 13:
            case 15:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 37:
            case 39:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 61:
            case 62:
            case 65:
            case 66:
            case 67:
            case 74:
            case 75:
            case 79:
            case 83:
            case 85:
            case 86:
            case 98:
            case 99:
            case 100:
            case 106:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131:
                for (int i6 = 0; i6 < length; i6++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i6], length, i6, 1, 0);
                    ISolidObject[] employeeObjects3 = employeeObjects[i6].getEmployeeObjects();
                    int length3 = employeeObjects3 == null ? 0 : employeeObjects3.length;
                    for (int i7 = 0; i7 < length3; i7++) {
                        applyObjectStyle(actionTarget, 64, employeeObjects3[i7], length, i6, 2, i7);
                    }
                }
                return;
            case 82:
            case 84:
            case 107:
                // For type 82, grandchildren take their parent's position; otherwise they take
                // their own. Both count from 1. Under the third child of a type-82 node every
                // grandchild gets 3; for types 84 and 107 they get 1, 2, 3 in order.
                if (jalsaLioType == 82) {
                    i = 1;
                } else {
                    i = 0;
                }
                for (int i8 = 0; i8 < length; i8++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i8], length, i8, 1, 0);
                    ISolidObject[] employeeObjects4 = employeeObjects[i8].getEmployeeObjects();
                    int length4 = employeeObjects4 == null ? 0 : employeeObjects4.length;
                    for (int i9 = 0; i9 < length4; i9++) {
                        applyObjectStyle(actionTarget, 64, employeeObjects4[i9], length, i8, 2, i9 + 1);
                        ISolidObject[] employeeObjects5 = employeeObjects4[i9].getEmployeeObjects();
                        int length5 = employeeObjects5 == null ? 0 : employeeObjects5.length;
                        for (int i10 = 0; i10 < length5; i10++) {
                            applyObjectStyle(actionTarget, 64, employeeObjects5[i10], length, i8, 3, (i != 0 ? i9 : i10) + 1);
                        }
                    }
                }
                return;
            // The first node is styled as a whole tree, and the rest as single objects.
            case 93:
            case 97:
                if (length > 0) {
                    applyNodeTree(employeeObjects[0], 64, actionTarget, length, 0, 1, 0);
                }
                for (int i11 = 1; i11 < length; i11++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i11], length, i11, 1, 0);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Every node in the tree receives -1 as the count instead of i2. Only children of node type 4
     * are followed, each one level deeper, with its own index as position.
     */
    private static void applyNodeTree(ISolidObject iSolidObject, int i, ActionTarget actionTarget, int i2, int i3, int i4, int i5) {
        applyObjectStyle(actionTarget, i, iSolidObject, -1, i3, i4, i5);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i6 = 0; i6 < length; i6++) {
            if (employeeObjects[i6].getJalsaLio_NodeType() == 4) {
                applyNodeTree(employeeObjects[i6], i, actionTarget, i2, i3, i4 + 1, i6);
            }
        }
    }

    /**
     * i is passed unchanged to every connector. A null shape, no children or an unlisted type does
     * nothing.
     */
    protected static void applyTypeConnectors(JalsaLioShape jalsaLioShape, ActionTarget actionTarget, int i) {
        int i2;
        boolean z;
        ISolidObject[] employeeObjects = jalsaLioShape == null ? null : jalsaLioShape.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        if (length < 1) {
            return;
        }
        int jalsaLioType = jalsaLioShape.getJalsaLio_Type();
        switch (jalsaLioType) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 31:
            case 32:
            case 37:
            case 38:
            case 43:
            case 48:
            case 50:
            case 55:
            case 56:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 100:
            case 102:
            case 103:
            case 104:
            case 105:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 115:
            case 118:
            case 121:
            case 123:
            case 124:
            case 125:
            case 126:
            case 128:
            case 129:
            case 130:
            case 132:
            case 133:
            case 134:
                for (int i3 = 0; i3 < length; i3++) {
                    applyConnector(i, employeeObjects[i3], 1, 0, 0, true);
                }
                return;
            case 2:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 25:
            case 29:
            case 30:
            case 34:
            case 44:
            case 45:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 62:
            case 69:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 101:
            case 106:
            case 107:
            case 114:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131:
                for (int i4 = 0; i4 < length; i4++) {
                    applyConnector(i, employeeObjects[i4], 1, 0, 0, false);
                    ISolidObject[] employeeObjects2 = employeeObjects[i4].getEmployeeObjects();
                    int length2 = employeeObjects2 == null ? 0 : employeeObjects2.length;
                    for (int i5 = 0; i5 < length2; i5++) {
                        if (employeeObjects2[i5].getJalsaLio_NodeType() == 4) {
                            applyConnector(i, employeeObjects2[i5], 1, 1, 0, true);
                        }
                    }
                }
                return;
            case 4:
            case 35:
            case 47:
            case 87:
            case 99:
                // Only the level equal to i2 gets the flag: level 3 for type 4, level 2 for the
                // other types.
                if (jalsaLioType == 4) {
                    i2 = 3;
                } else {
                    i2 = 2;
                }
                for (int i6 = 0; i6 < length; i6++) {
                    applyFlaggedConnectors(employeeObjects[i6], i, 0, i2);
                }
                return;
            case 5:
            case 7:
            case 9:
            case 23:
            case 24:
            case 26:
            case 28:
            case 33:
            case 39:
            case 40:
            case 42:
            case 46:
            case 86:
            case 108:
                // Type 28 passes 0. Types 5, 39, 40 and 86 pass 1, set the flag and use 1 as the
                // leading value. All other types pass 2, use leading value 2 and leave the flag
                // unset.
                if (jalsaLioType == 28) {
                    i2 = 0;
                } else if (jalsaLioType == 5 || jalsaLioType == 39 || jalsaLioType == 40 || jalsaLioType == 86) {
                    i2 = 1;
                } else {
                    i2 = 2;
                }
                if (i2 == 1) {
                    z = true;
                } else {
                    z = false;
                }
                for (int i7 = 0; i7 < length; i7++) {
                    applyConnector(i, employeeObjects[i7], 1, 0, 0, false);
                    ISolidObject[] employeeObjects3 = employeeObjects[i7].getEmployeeObjects();
                    int length3 = employeeObjects3 == null ? 0 : employeeObjects3.length;
                    for (int i8 = 0; i8 < length3; i8++) {
                        if (employeeObjects3[i8].getJalsaLio_NodeType() == 4) {
                            applyConnector(i, employeeObjects3[i8], z ? 1 : 2, 1, i2, true);
                        }
                    }
                }
                return;
            case 19:
            case 27:
            case 41:
                for (int i9 = 0; i9 < length; i9++) {
                    applyConnector(i, employeeObjects[i9], 3, 0, 2, true);
                }
                return;
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                for (int i10 = 0; i10 < length; i10++) {
                    applyChildConnectors(employeeObjects[i10], i, 0);
                }
                return;
            case 93:
            case 97:
                if (length > 0) {
                    applyChildConnectors(employeeObjects[0], i, 0);
                }
                for (int i11 = 1; i11 < length; i11++) {
                    applyConnector(i, employeeObjects[i11], 1, 0, 0, false);
                }
                return;
            case 119:
                // The first node goes straight to applyParagraphFormat with a last argument of 0,
                // while every other connector path passes 1.
                applyParagraphFormat(employeeObjects[0], 1, 0, 0, true, i, 0);
                for (int i12 = 1; i12 < length; i12++) {
                    applyConnector(i, employeeObjects[i12], 1, 0, 0, true);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Walks the node and its type-4 descendants without setting the flag, with the depth rising by
     * one per level.
     */
    protected static void applyChildConnectors(ISolidObject iSolidObject, int i, int i2) {
        applyConnector(i, iSolidObject, 1, i2, 0, false);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i3 = 0; i3 < length; i3++) {
            if (employeeObjects[i3].getJalsaLio_NodeType() == 4) {
                applyChildConnectors(employeeObjects[i3], i, i2 + 1);
            }
        }
    }

    /**
     * A negative i3 means no level gets the flag; otherwise only depth i3 does. Depth starts at
     * the caller's i2 and grows by one per level of node type 4.
     */
    private static void applyFlaggedConnectors(ISolidObject iSolidObject, int i, int i2, int i3) {
        boolean z;
        if (i3 < 0) {
            z = false;
        } else {
            z = i2 == i3;
        }
        applyConnector(i, iSolidObject, 1, i2, 0, z);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i4 = 0; i4 < length; i4++) {
            if (employeeObjects[i4].getJalsaLio_NodeType() == 4) {
                applyFlaggedConnectors(employeeObjects[i4], i, i2 + 1, i3);
            }
        }
    }

    /**
     * The argument order changes here: i moves to the end when passed on.
     */
    protected static void applyConnector(int i, ISolidObject iSolidObject, int i2, int i3, int i4, boolean z) {
        applyConnectorStyle(iSolidObject, i2, i3, i4, z, i);
    }

    protected static void applyConnectorStyle(ISolidObject iSolidObject, int i, int i2, int i3, boolean z, int i4) {
        applyParagraphFormat(iSolidObject, i, i2, i3, z, i4, 1);
    }

}
