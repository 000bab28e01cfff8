package app.jalsalio.style;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import game.commonkit.TextAttributeUtil;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

public class ConnectorPainter {
    public static final int MODE_NONE = 0x00;
    public static final int KIND_4 = 4;

    /**
     * Returns four text margins for the child, chosen from the JalsaLio type, the child's role and
     * the layout direction.
     */
    public static float[] computeNodeMargins(JalsaLioShape jalsaLio, ISolidObject child, float scale) {
        int dimension = jalsaLio.getColumnNumber();
        int producerFlag = child.getLeader();
        // A child counts as emphasized when getLeader() is -1 or equals the column number. Many
        // cases below choose their margins by this flag.
        boolean emphasized = producerFlag == -1 || dimension == producerFlag;
        // left and right are swapped for right-to-left layouts unless the layout type opts out
        boolean resolveNode = true;

        // This 1.5 default on every side applies to any type the switch leaves untouched. A value
        // of -1 marks a side as not set, and scaleMargins passes it through unchanged.
        float left = 1.5f;
        float right = 1.5f;
        float top = 1.5f;
        float bottom = 1.5f;

        int styleCode = child.getApplicationType();

        // This divisor normalizes every side. Some cases lower it to 4, which makes the scaled
        // margins larger for the same input.
        float paddingNorm = 5f;
        float shapeWidth = jalsaLio.getWidth();
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        switch (jalsaLioType) {
            case 3:
                left = 2.8f;
                right = 2.8f;
                bottom = 2.8f;
                top = -1f;
                break;

            case 5:
                if (!emphasized) {
                    // Arguments go in as bottom, top, right, left, so this passes bottom 0.5, top
                    // 0.5, right 1.5 and left 2.8, normalized by 4. The right entry (index 2) is
                    // then replaced by an unscaled width fraction. A 420-wide shape gives 10.
                    float[] margins = scaleMargins(0.5f, 0.5f, right, 2.8f, 4f, scale);
                    margins[2] = shapeWidth / 42f;
                    return margins;
                }
                break;

            case 6: {
                if (emphasized) {
                    // Index 2 (right) and index 3 (left) are overwritten with shapeWidth / 50, so
                    // only top and bottom stay scaled. A 500-wide shape gives 10 on each side.
                    // Both branches return before the right-to-left swap.
                    float[] margins = scaleMargins(0f, 0f, right, left, paddingNorm, scale);
                    margins[2] = margins[3] = shapeWidth / 50f;
                    return margins;
                }
                float[] margins = scaleMargins(7.76f, 2.64f, right, left, paddingNorm, scale);
                margins[2] = margins[3] = shapeWidth / 20f;
                return margins;
            }

            case 7:
                resolveNode = false;
                if (emphasized) {
                    top = bottom = 1.6f;
                    left = right = 2.8f;
                    break;
                }
                // For the non-emphasized child in this type, right and bottom get 2.1 and top gets
                // 3.15. These values keep their sides even in right-to-left layouts, since this
                // case clears resolveNode.
                right = bottom = 2.1f;
                top = 3.15f;
                left = 2.8f;
                break;

            case 8:
            case 22:
                if (emphasized) {
                    left = 0.75f;
                    right = 0.75f;
                    top = bottom = 0.5f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 9:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                bottom = -1f;
                paddingNorm = 4f;
                top = 2.8f;
                left = 2.8f;
                right = 2.8f;
                break;

            case 10:
                if (emphasized) {
                    top = bottom = -1f;
                    left = 0.5f;
                    break;
                }
                top = 0.5f;
                left = 0.5f;
                right = 0.5f;
                break;

            case 11:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                left = 2.8f;
                top = 2.8f;
                bottom = 2.8f;
                right = -1f;
                break;

            case 12:
            case 87:
            case 124:
            case 131:
                left = right = top = bottom = 1f;
                break;

            case 13:
            case 50:
            case 110:
            case 130:
                left = right = top = bottom = -1f;
                break;

            case 14:
                if (emphasized) {
                    bottom = 1.35f;
                    left = 1.75f;
                    right = -1f;
                    top = -1f;
                } else {
                    bottom = 1.35f;
                    top = -1f;
                    left = -1f;
                    right = -1f;
                }
                break;

            case 15:
                if (!emphasized) {
                    top = bottom = 0.75f;
                    left = right = 1f;
                }
                break;

            case 16:
            case 17:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                }
                break;

            case 18:
                right = -1f;
                break;

            case 21:
                right = -1f;
                left = 2.8f;
                break;

            case 23:
                bottom = top = 0.75f;
                // The fixed array is returned only for style code 2, a non-emphasized child and a
                // changed font size.
                if (styleCode == 2 && !emphasized && child.hasChangeFontSize()) {
                    // These are fixed values, returned without scaling or the right-to-left swap,
                    // in the order bottom, top, right, left.
                    return new float[] {9.5f, 9.5f, 19.69f, 19.69f};
                }
                break;

            case 24:
                left = 0.25f;
                top = bottom = 0.25f;
                right = emphasized ? 0.25f : 2.8f;
                break;

            case 25:
                if (!emphasized) {
                    left = right = top = bottom = 1f;
                }
                break;

            case 26:
                if (emphasized) {
                    top = bottom = 0.75f;
                    break;
                }
                left = right = top = bottom = 0.25f;
                break;

            case 27:
                right = 2.5f;
                left = 2.55f;
                top = bottom = -1f;
                break;

            case 28:
                if (emphasized) {
                    bottom = -1f;
                    top = 0.5f;
                    left = 2.25f;
                }
                break;

            case 30:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                    break;
                }
                left = 2.8f;
                right = 2.8f;
                top = bottom = 0.5f;
                break;

            case 31:
                right = -1f;
                left = 1f;
                break;

            case 34:
                left = 0.75f;
                right = 0.75f;
                top = bottom = 0.5f;
                break;

            case 35: {
                ISolidObject leaderObject = child.getLeaderObject();
                ISolidObject rootObject = leaderObject == null ? null : leaderObject.getLeaderObject();

                // The margins here apply only when the child's grand-leader is something other
                // than the JalsaLio itself. If either leader is null, the emphasized branch below
                // is used instead.
                if (rootObject != null && rootObject != jalsaLio) {
                    right = 6.45f;
                    left = 0;
                    top = bottom = 0.55f;
                    break;
                }
                if (emphasized) {
                    top = bottom = 0.5f;
                } else {
                    paddingNorm = 4f;
                    top = bottom = 0.4f;
                }
                left = right = -1f;
                break;
            }

            case 40:
                if (emphasized) {
                    left = 2.8f;
                    right = 2.8f;
                    bottom = 2.8f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 42:
                if (emphasized) {
                    left = 0.75f;
                    right = 0.75f;
                    top = bottom = 0.5f;
                    break;
                }
                left = right = top = bottom = 0.75f;
                break;

            case 44:
                if (emphasized) {
                    top = -1f;
                }
                break;

            case 45:
                if (emphasized) {
                    top = bottom = 4f;
                } else {
                    top = bottom = -1f;
                }
                left = right = -1f;
                break;

            case 46:
                if (emphasized) {
                    left = right = top = bottom = 0.25f;
                    break;
                }
                right = -1f;
                top = bottom = 0.25f;
                left = 0.5f;
                break;

            case 47:
                if (emphasized) {
                    right = 1f;
                    left = -1f;
                } else {
                    left = 1f;
                    right = -1f;
                }
                top = bottom = -1f;
                break;

            case 48:
            case 60:
            case 72:
            case 73:
            case 104:
            case 112:
                left = right = top = bottom = 2.8f;
                break;

            case 49:
                if (emphasized) {
                    right = 1.58f;
                    top = bottom = 0.53f;
                    left = 0.53f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 51:
                right = 0.5f;
                top = bottom = 0.25f;
                left = -1f;
                break;

            case 52:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 54:
                left = right = top = bottom = 0.5f;
                if (!emphasized) {
                    paddingNorm = 4f;
                }
                break;

            case 57:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
            case 74:
            case 75:
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
                left = right = top = bottom = 0.5f;
                break;

            case 58:
                left = right = top = bottom = 0.25f;
                if (!emphasized) {
                    paddingNorm = 4f;
                }
                break;

            case 62:
                if (!emphasized) {
                    right = 2.8f;
                    top = bottom = 1f;
                    left = 1f;
                    break;
                }
                right = 5.2f;
                top = bottom = 1f;
                left = 1f;
                break;

            case 63:
                left = -1f;
                top = bottom = -1f;
                break;

            case 68: {
                float margin = 0.5f;
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                // Only the last entry of the employee array gets the wider 2.8. A null or empty
                // array leaves every side at 0.5.
                if (children != null && children.length - 1 >= 0 && child == children[children.length - 1]) {
                    margin = 2.8f;
                }
                top = bottom = left = right = margin;
                break;
            }

            case 70:
                bottom = 1.4f;
                top = 1.5f;
                left = right = -1f;
                break;

            case 71:
                top = 2.8f;
                left = 2.8f;
                right = 2.8f;
                bottom = -1f;
                break;

            case 83:
            case 88:
            case 90:
            case 94:
            case 95:
            case 96:
            case 129:
                left = right = top = bottom = 0.25f;
                break;

            case 86:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                    break;
                }
                left = right = top = bottom = 2.58f;
                break;

            case 89:
                if (child.getJalsaLio_NodeType() == 4) {
                    left = 0.25f;
                    right = 0.25f;
                    bottom = 0.25f;
                    top = -1f;
                    break;
                }
                left = right = 1f;
                top = bottom = 0.25f;
                break;

            case 93: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                if (children != null) {
                    int count = children.length;
                    // This starts at index 1, so the first employee keeps the 1.5 defaults. Every
                    // later employee that matches gets 2.8.
                    for (int i = 1; i < count; i++) {
                        if (children[i] == child) {
                            left = right = top = bottom = 2.8f;
                        }
                    }
                }
                break;
            }

            case 97: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                if (children != null && children.length > 0) {
                    ISolidObject firstChild = children[0];
                    ISolidObject node = child;
                    // walk up the leader chain looking for the first child
                    boolean underFirst = node == firstChild;
                    // This follows getLeaderObject upward until the chain reaches the first
                    // employee or ends in null. Nodes outside the first employee's subtree get
                    // 2.85; those inside it, or all nodes when there are no employees, get 0.25.
                    while (!underFirst && node != null) {
                        node = node.getLeaderObject();
                        underFirst = node == firstChild;
                    }
                    if (!underFirst) {
                        left = right = top = bottom = 2.85f;
                        break;
                    }
                }
                left = right = top = bottom = 0.25f;
                break;
            }

            case 100:
                top = bottom = 0.5f;
                left = right = -1f;
                break;

            case 102:
            case 123:
                left = right = top = bottom = 0.75f;
                break;

            case 103:
                right = 1.5f;
                left = 2.25f;
                top = bottom = 2.5f;
                break;

            case 107: {
                float margin = emphasized ? 0.25f : 0.75f;
                top = bottom = left = right = margin;
                break;
            }

            case 108:
                if (emphasized) {
                    left = right = top = bottom = 0.25f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 109:
                right = 2.8f;
                top = bottom = 0.5f;
                left = 0.5f;
                break;

            case 111:
                top = bottom = 0.5f;
                break;

            case 114:
                if (!emphasized) {
                    left = right = top = bottom = 2.8f;
                }
                break;

            case 116:
            case 117:
                if (emphasized) {
                    left = right = top = bottom = 0.5f;
                }
                break;

            case 118: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                boolean isFistChild = children != null && children.length > 0 && child == children[0];
                if (isFistChild) {
                    top = bottom = left = right = 1;
                } else {
                    top = bottom = 0.5f;
                    left = 1;
                    right = 1;
                }
                break;
            }

            case 119: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                boolean isFistChild = children != null && children.length > 0 && child == children[0];
                if (isFistChild) {
                    // For the first employee all sides are 0. Any other child keeps left and right
                    // at the 1.5 default.
                    top = bottom = 0;
                    left = right = 0;
                } else {
                    top = bottom = 0;
                }
                break;
            }

            case 120:
                if (emphasized) {
                    left = right = 4f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 121:
                left = 2.8f;
                right = 2.8f;
                bottom = 1f;
                top = -1f;
                break;

            case 128:
                right = -1f;
                top = -1f;
                break;

            case 134:
                left = 0.5f;
                right = 0.5f;
                bottom = 0.5f;
                top = 0.05f;
                break;

            default:
                break;
        }

        // For right-to-left layouts the left and right values swap here, after the switch. Only
        // case 7 clears resolveNode to skip the swap. Cases that return early skip it too.
        if (!jalsaLio.isLayoutFromLeftToRight() && resolveNode) {
            float temp = right;
            right = left;
            left = temp;
        }

        // Returns {bottom, top, right, left} in that order, not left-to-right. Each side not
        // negative becomes scale * side / paddingNorm. With scale 10 and the default paddingNorm
        // 5, a side of 1.5 becomes 3.
        return scaleMargins(bottom, top, right, left, paddingNorm, scale);
    }

    public static void applyTextMargins(ISolidObject child, float left, float top, float right, float bottom) {

        AttrTable attrTable = child.getShareAttLib();
        int textAttrIndex = child.getTextAttRow();
        int textAttrGroup = child.getTextAttLib();

        boolean[] explicitFlags = TextAttributeUtil.getExplicitInsetFlags(attrTable, textAttrIndex, textAttrGroup);
        // A side already set explicitly in the text attributes is passed as -1, so setTextInsets
        // receives no computed value for it. The index order here is left, top, right, bottom.
        if (explicitFlags[0]) left = -1f;
        if (explicitFlags[1]) top = -1f;
        if (explicitFlags[2]) right = -1f;
        if (explicitFlags[3]) bottom = -1f;

        // The layout-changed flag is forced true only while the insets are written. The finally
        // block restores the previous value even if setTextInsets throws. The cast requires the
        // child to be a ShapeObject.
        boolean oldFlag = ((ShapeObject)child).isJalsaLioLayoutChanged();
        try {
            ((ShapeObject)child).setJalsaLioLayoutChanged(true);
            // setTextInsets returns the attribute-group index, which is stored back on the child.
            child.setTextAttLib(TextAttributeUtil.setTextInsets(attrTable, textAttrIndex, textAttrGroup, left, top, right, bottom, false));
        } finally {
            ((ShapeObject)child).setJalsaLioLayoutChanged(oldFlag);
        }
    }

    // a negative margin stays -1; others are scaled by scale / paddingNorm
    private static float[] scaleMargins(float bottom, float top, float right, float left, float paddingNorm, float scale) {
        float bottomNorm = bottom < 0f ? -1f: scale * bottom / paddingNorm;
        float topNorm = top < 0f ? -1f: scale * top / paddingNorm;
        float rightNorm = right < 0f ? -1f: scale * right / paddingNorm;
        float leftNorm = left < 0f ? -1f: scale * left / paddingNorm;
        return new float[] {bottomNorm, topNorm, rightNorm, leftNorm};
    }

    public boolean allowsResize(int nodeType, int group, int layoutId) {
        return true;
    }

    public boolean allowsPlacement(int nodeType, int group, int layoutId) {
        return true;
    }

    /**
     * nodeInfo must hold at least four entries. The result is simply what hasAttributeMismatch
     * returns.
     */
    public boolean isNodeVisible(int[] nodeInfo, int styleFlags, ISolidObject child) {
        return hasAttributeMismatch(nodeInfo[0], nodeInfo[1], nodeInfo[2], nodeInfo[3], styleFlags, child);
    }

}
