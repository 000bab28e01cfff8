/*
 * Records and replays group-membership changes for one or more groups, each paired with its row of
 * member objects. The constructor captures each member's cell position only when the first
 * member's application type is 3 or 0; otherwise no positions are kept. Undo refreshes each
 * group's connectors, and redo rebuilds group contents from the stored rows. Both then swap the
 * stored cell positions with the current ones.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import app.shape.GroupShape;
import sheet.edit.Command;

public class CellPositionAction extends Command {

    /**
     * Parallel to objects: groups[i] owns the member row objects[i].
     */
    private GroupShape[] groups;
    private ISolidObject[][] objects;
    /**
     * Same shape as objects, or null when no positions were captured; each swap exchanges these
     * with the live values.
     */
    private int[][] cellPositions;

    public CellPositionAction(GroupShape group, ISolidObject[] members) {
        this(new GroupShape[]{group}, new ISolidObject[][]{members});
    }

    public CellPositionAction(GroupShape[] groups, ISolidObject[][] objects) {
        this.groups = groups;
        this.objects = objects;
        // Operator precedence makes this objects == null || (type != 3 && type != 0). A non-null
        // array must have a non-empty first row, because objects[0][0] is read.
        if (objects == null
                || objects[0][0].getApplicationType() != 3
                && objects[0][0].getApplicationType() != 0) {
            return;
        }
        int len = objects.length;
        cellPositions = new int[len][];
        for (int i = 0; i < len; i++) {
            int len1 = objects[i].length;
            cellPositions[i] = new int[len1];
            for (int j = 0; j < len1; j++) {
                cellPositions[i][j] = objects[i][j].getCellPosition();
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyChange(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyChange(false);
        return true;
    }

    private void applyChange(boolean originAction) {
        if (originAction) {
            for (int i = groups.length - 1; i >= 0; i--) {
                groups[i].onConnectorsChanged();
            }
        } else {
            for (int i = groups.length - 1; i >= 0; i--) {
                boolean isGroup = groups[i].isGroup();
                int len = objects[i].length;
                // A real group has its content pointer cleared and is rebuilt from its full member
                // row. Otherwise members from index 1 onward are added as children, so a row of
                // one member adds nothing.
                if (isGroup) {
                    groups[i].setSubByPointer(null, true);
                    groups[i].onObjectsChanged(objects[i]);
                } else {
                    if (len - 1 > 0) {
                        for (int j = 1, np = objects[i].length; j < np; j++) {
                            groups[i].addChild(objects[i][j], false);
                        }
                    }
                }
            }
        }
        if (cellPositions != null) {
            // swap stored and current cell positions
            for (int i = 0, len = cellPositions.length; i < len; i++) {
                for (int j = 0, jp = cellPositions[i].length; j < jp; j++) {
                    // Example: a stored 5 and a current 8 set the object to 5 and keep 8, so the
                    // next undo or redo restores 8.
                    int cellPosition = objects[i][j].getCellPosition();
                    objects[i][j].setCellPosition(cellPositions[i][j]);
                    cellPositions[i][j] = cellPosition;
                }
            }
        }

    }

    @Override
    public void release() {
        if (groups != null) {
            for (int i = groups.length - 1; i >= 0; i--) {
                groups[i] = null;
                for (int j = objects[i].length - 1; j >= 0; j--) {
                    objects[i][j] = null;
                }
                objects[i] = null;
            }
            groups = null;
            objects = null;
        }
        cellPositions = null;
    }
}
