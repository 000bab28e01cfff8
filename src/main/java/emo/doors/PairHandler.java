/*
 * One callback given two SpreadsheetView objects and a row and column.
 */
package emo.doors;

import emo.interfaces.spreadsheet.SpreadsheetView;

public interface PairHandler {

    void accept(SpreadsheetView left, SpreadsheetView right, int row, int col);
}
