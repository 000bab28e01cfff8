/*
 * Orders cell ranges by row, then by column, both ascending. For example, (2,5) comes before
 * (3,0), (2,1) before (2,5), and equal row and column compare as 0.
 */
package emo.chart.dialog.wizard;

import emo.doors.CellRange;

import java.util.Comparator;

class PositionComparator implements Comparator {

    public int compare(Object o1,Object o2){
        CellRange number1 = (CellRange)o1;
        CellRange number2 = (CellRange)o2;
        int row = number1.getRow() - number2.getRow();
        int col = number1.getColumn() - number2.getColumn();
        if (row < 0 || row == 0 && col < 0){
            return -1;
        }
        else if (row == 0 && col == 0){
            return 0;
        }
        return 1;
    }

}
