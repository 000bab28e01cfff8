package app.layout4;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.content.IParagraphContent;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import shape.undo.ShapePropertyAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

// Applies paragraph formats and cell masks to the nodes of a JalsaLio shape and its employee and assistant objects.
public class LayoutRules {

    /**
     * Applies outline level, list level, node flag and bullet attributes to each paragraph
     * of the shape's text content.
     */
    protected static void applyParagraphFormat(ISolidObject shape, int numDescShapes, int levelOffset, int maxLevel, boolean b, int fromTop, int descendantLevel) {
        CellRef cellRef;

        // Content that is not paragraph text is left as it is.
        SolidContentInterface sci = shape.getDataByPointer();
        if (sci instanceof IParagraphContent) {
            IParagraphContent pc = (IParagraphContent) sci;
            DocumentModel p = pc.getEditor().getDocument();
            long j = pc.getStartOffset();
            Object obj = null;
            // Inserting numDescShapes - 1 newlines at the start offset, styled like the first
            // leaf, leaves one paragraph per descendant shape. With 0 or 1, nothing is inserted.
            if (fromTop == 1) {
                cellRef = p.getLeafElement(j).getAttributes();
                for (int i = 1; i < numDescShapes; i++) {
                    p.insertString(j, String.valueOf('\n'), cellRef);
                }
            }
            TextRun pTextRun = p.getParagraphElement(j);
            CellFormat ca = p.getCellFormat();
            // Only node types 3 and 4 get the node flag, and it is never cleared here for other
            // types.
            boolean isNodeFlag = shape.getNodeType() == 3 || shape.getNodeType() == 4;
            // This count is taken after the insertion above, so the new paragraphs are included.
            int paragraphCount = p.getParagraphCount(j);
            for (int i = 0; i < paragraphCount; ++i) {
                long textRunPos = pTextRun.getStartOffset(p);
                // A paragraph's own outline level replaces levelOffset and stays in force for the
                // following paragraphs until another paragraph sets one. Integer.MIN_VALUE means
                // the paragraph has no outline level.
                int flag = ca.getOutlineLevel(pTextRun);
                if (flag != Integer.MIN_VALUE) {
                    levelOffset = flag;
                }
                AttributeSet2 attrs = new AttributeSet2();
                // The list level is filled in only for paragraphs that have none, so explicit list
                // levels are kept.
                if (fromTop == 1 && ca.getListLevel(pTextRun) == Integer.MIN_VALUE) {
                    ca.setListLevel(attrs, descendantLevel);
                }
                // A level of -1 leaves outline level and bullet visibility untouched.
                if (levelOffset != -1) {
                    boolean bIndent = true;
                    if (fromTop == 2) {
                        flag = ca.getOutlineLevel(pTextRun);
                        if (hasEnoughChildren(shape.getJalsaLio_Type(), flag)) {
                            ca.setBulletHidden(attrs, false);
                        }
                        if (flag == -1) {
                            ca.setBulletHidden(attrs, true);
                        }
                        // In mode 2 only paragraphs at outline level zero, or with no level, are
                        // re-indented. Others keep their level and bullet settings.
                        bIndent = flag <= 0 && flag != -1;
                    }
                    if (bIndent) {
                        int rootFlag = levelOffset;
                        // With b set, paragraphs after the first that sit at level zero drop one
                        // level once their index reaches maxLevel - 1. For maxLevel 2 that is
                        // every paragraph from index 1 on.
                        if (levelOffset == 0 && b && i > 0 && i >= maxLevel - 1) {
                            ++rootFlag;
                        }
                        // Indented paragraphs always show their bullet, overriding any hidden flag
                        // set just above.
                        ca.setBulletHidden(attrs, false);
                        ca.setOutlineLevel(attrs, rootFlag);
                        if (rootFlag != levelOffset) {
                            // The undo edit is recorded before setFlipped so that it keeps the
                            // previous flip state.
                            p.addUndoableEdit(new ShapePropertyAction(shape, 10, ((ShapeObject) shape).isFlipped(), null));
                            ((ShapeObject) shape).setFlipped(true);
                        }
                    }
                }
                if (isNodeFlag) {
                    ca.setNodeFlag(attrs, isNodeFlag);
                }
                if (fromTop == 0 || fromTop == 1) {
                    // Bullets go to the last maxLevel positions counted against numDescShapes, not
                    // paragraphCount. With numDescShapes 5 and maxLevel 2, indices 3 and 4 get the
                    // default bullet, and earlier bulleted paragraphs have their bullet cleared.
                    if (maxLevel > 0 && i >= numDescShapes - maxLevel) {
                        ca.setBulletIndex(attrs, DialogConfig.getDefaultBulletIndex(p));
                        ca.setBulletKind(attrs, (byte) 0);
                    } else if (ca.getBulletIndex(pTextRun) >= 0) {
                        ca.setBulletIndex(attrs, -1);
                        ca.setBulletKind(attrs, (byte) -1);
                    }
                }
                // A length of one at the paragraph start applies the attributes to that paragraph
                // only.
                p.setParagraphAttributes(textRunPos, 1L, attrs);
                // The next paragraph is looked up from the end offset of the current one.
                pTextRun = p.getParagraphElement(pTextRun.getEndOffset(p));
            }
        }
    }

    /**
     * Assigns cell masks to all shapes in the JalsaLio graphic.
     * Each shape's cellMask array is computed from its position in the hierarchy
     * (level, index within the level, assistant or employee).
     *
     * @param jalsaLio the JalsaLio shape to process
     */
    public static void assignCellMasks(JalsaLioShape jalsaLio) {
        // Wrap jalsaLio for cell-mask computation
        ActionTarget at = new ActionTarget(jalsaLio);

        // Extract top-level employee shapes (child nodes of the root)
        ISolidObject[] employees = (jalsaLio == null) ? null : jalsaLio.getEmployeeObjects();
        int n = (employees == null) ? 0 : employees.length;
        int type = jalsaLio.getJalsaLio_Type();
        boolean isAssistLay = LeaderResolver.usesAssistants(type);
        // There is nothing to do when there are no top-level employees, unless the layout uses
        // assistants.
        if (n < 1 && !isAssistLay) return;

        // The layout type picks how deep the tree is walked and how child indices are numbered.
        // Types not listed leave every cellMask unchanged.
        switch (type) {
            case 1:
            case 27:
            case 32:
            case 43:
            case 50:
            case 68:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 102:
            case 105:
            case 111:
            case 112:
            case 113:
            case 115:
                //also use assistObjects
                ISolidObject[] leaders=jalsaLio.getAssistObjects();
                // Assistants are handled only when the array exists and its first slot is filled.
                // They are masked at level 0 with their own index.
                if (leaders!=null && leaders[0]!=null) {
                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int i = 0; i < nl; i++) {
                        boolean[] ia = at.computeCellMask(0, 0, i, n, leaders[i]);
                        ((app.shape.ShapeObject) leaders[i]).cellMask = ia;
                    }
                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;
                }

                break;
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
                // In this group only type 101 adds assistants, and it does so without the
                // first-slot check used above.
                boolean listusingleaders=type == 101;
                if (listusingleaders){
                    leaders=jalsaLio.getAssistObjects();

                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int i = 0; i < nl; i++) {
                        boolean[] ia = at.computeCellMask(0, 0, i, n, leaders[i]);
                        ((app.shape.ShapeObject) leaders[i]).cellMask = ia;
                    }

                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        // Children of node type 4 keep their position as index, while all other
                        // children share index 1.
                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        } else {
                            boolean[] iia = at.computeCellMask(i, 2, 1, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        }

                    }
                }

                break;
            case 3:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 30:
            case 31:
            case 33:
            case 37:
            case 38:
            case 39:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 48:
            case 49:
            case 51:
            case 52:
            case 53:
            case 55:
            case 56:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 71:
            case 74:
            case 75:
            case 76:
            case 77:
            case 79:
            case 80:
            case 86:
            case 98:
            case 100:
            case 103:
            case 104:
            case 106:
            case 108:
            case 109:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                //also use assistObjects
                boolean useleaders = type == 64 || type == 17 || type == 86
                        || type == 31 || type == 45 || type == 48 || type == 108 || type == 98
                        || type == 104 || type == 121 || type == 62 || type == 63 || type == 16;
                // The listed types also mask assistants at level 0, together with the employees
                // beneath each assistant.
                if (useleaders) {
                    leaders=jalsaLio.getAssistObjects();

                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int ii = 0; ii < nl; ii++) {
                        boolean[] ia = at.computeCellMask(0, 0, ii, n, leaders[ii]);
                        ((app.shape.ShapeObject) leaders[ii]).cellMask = ia;
                        ISolidObject[] employees2 = leaders[ii].getEmployeeObjects();
                        int n2 = (employees2 == null) ? 0 : employees2.length;
                        for (int iii = 0; iii < n2; iii++) {
                            // Employees under an assistant take the assistant's index as their
                            // branch index at level 2.
                            boolean[] iia = at.computeCellMask(ii, 2, iii, n, employees2[iii]);
                            ((app.shape.ShapeObject) employees2[iii]).cellMask = iia;
                        }
                    }

                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        // Assistants under a top-level employee get the indices -3, -4 and so on,
                        // which keeps them apart from employee indices starting at 0.
                        boolean[] ia2 = at.computeCellMask(i, 2, -3 - ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }
                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {

                        boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iiii = 0; iiii < n3; iiii++) {
                            boolean[] ia3 = at.computeCellMask(i, 3, iiii, n, employees3[iiii]);
                            ((app.shape.ShapeObject) employees3[iiii]).cellMask = ia3;
                        }
                    }
                }
                break;
            case 4:
            case 8:
            case 35:
            case 47:
                for (int i = 0; i < n; i++) {
                    // For these types, masks are built recursively through assignLevelFlags for
                    // each top-level employee.
                    assignLevelFlags(employees[i],i, 1, 0, n, at);
                }
                break;
            case 29:
            case 57:
            case 82:
            case 85:
            case 114:
                if (type==29) {
                    ISolidObject[] leader = jalsaLio.getAssistObjects();

                    if (leader !=null && leader[0]!=null) {
                        boolean[] ia = at.computeCellMask(0, 0, 0, n, leader[0]);
                        ((app.shape.ShapeObject) leader[0]).cellMask = ia;
                    }
                }

                boolean include1 = type==82;
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {

                        // Second-level indices start at 1 here rather than 0.
                        boolean[] iia = at.computeCellMask(i, 2, ii + 1, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iiii = 0; iiii < n3; iiii++) {
                            // Type 82 gives every grandchild its parent's number, and other types
                            // give each grandchild its own position. Both are shifted by one, so
                            // for type 82 all children of the third second-level node get 3.
                            boolean[] ia3 = at.computeCellMask(i, 3, (include1?ii:iiii) + 1, n, employees3[iiii]);
                            ((app.shape.ShapeObject) employees3[iiii]).cellMask = ia3;
                        }
                    }
                }

                break;
            case 34:
            case 83:
            case 84:
            case 87:
            case 107:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        // A cousin found for a child is masked with index -1 before the child
                        // itself is masked.
                        ISolidObject cousinObj = LeaderResolver.findCousin(jalsaLio, employees2[ii], false, false);
                        if (cousinObj != null) {
                            boolean[] ia2 = at.computeCellMask(i, 2, -1, n, cousinObj);
                            ((app.shape.ShapeObject) cousinObj).cellMask = ia2;
                        }

                        boolean[] iia = at.computeCellMask(i, 2, ii + 1, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;

                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iii = 0; iii < n3; iii++) {
                            ISolidObject cousinObj3 = LeaderResolver.findCousin(jalsaLio, employees3[iii], false, false);
                            if (cousinObj3 != null) {
                                boolean[] ia3 = at.computeCellMask(i, 3, -1, n, cousinObj3);
                                ((app.shape.ShapeObject) cousinObj3).cellMask = ia3;
                            }
                            boolean[] ia3 = at.computeCellMask(i, 3, iii + 1, n, employees3[iii]);
                            ((app.shape.ShapeObject) employees3[iii]).cellMask = ia3;
                        }
                    }
                }

                break;
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                boolean includeFirst = type == 89;
                int outcomeflag = 0;
                if (type == 90 || type == 91 || type == 92) outcomeflag = 1;
                // outcomeflag ends up 2 for type 90, 1 for types 91 and 92, and 0 otherwise. The
                // last flag is set only for types 90 and 91.
                if (type == 90) outcomeflag = 2;

                boolean flag = type == 91 || type == 90;
                for (int i = 0; i < n; i++) {
                    assignNodeFlags(employees[i], i, 1, 0, n, jalsaLio, at, includeFirst, outcomeflag, flag);
                }

                break;
            case 54:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        } else {
                            boolean[] iia = at.computeCellMask(i, 2, 1, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        }
                    }

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        // Assistants under each employee are numbered from 2 upward.
                        boolean[] ia2 = at.computeCellMask(i, 2, 2 + ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }
                }
                break;
            case 93:
            case 97:
                // Only the first employee is walked recursively with node flags, and the rest get
                // a level-1 mask only.
                if (n > 0)
                    assignNodeFlags(employees[0], 0, 1, 0, n, jalsaLio, at, false,0, false);
                for (int i = 1; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;
                }
                break;
            case 99:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        // Assistants directly under a top-level employee get -1, -2 and so on.
                        boolean[] ia2 = at.computeCellMask(i, 2, -1 - ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    int ni = 1;
                    for (int ii = 0; ii < n2; ii++) {
                        boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;

                        ISolidObject[] leaders3 = employees2[ii].getAssistObjects();
                        int nl3 = (leaders3 == null) ? 0 : leaders3.length;
                        for (int jj = 0; jj < nl3; jj++) {
                            // ni runs across all second-level nodes of one branch, so their
                            // assistants get distinct negative indices. If the first child has two
                            // assistants, they get -1 and -2, ni becomes 3, and the next child's
                            // assistants start at -3.
                            boolean[] ia3 = at.computeCellMask(i, 3, -ni - jj, n, leaders3[jj]);
                            ((app.shape.ShapeObject) leaders3[jj]).cellMask = ia3;
                        }
                        ni += nl3;

                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                            int n3 = (employees3 == null) ? 0 : employees3.length;
                            for (int iii = 0; iii < n3; iii++) {

                                boolean[] iia2 = at.computeCellMask(i, 3, iii, n, employees3[iii]);
                                ((app.shape.ShapeObject) employees3[iii]).cellMask = iia2;
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }
}
