package app.api.chart;

import app.ui.chart.ChartEntry;

import java.util.Vector;

/**
 * The charts of a workbook, as the macro objects reach them: finding a chart (the selected one,
 * by name, at a cell, the chart of a chart sheet), inserting one, and moving, sizing, renaming and
 * anchoring it.
 */
public interface ChartContainer {

    /** The chart selected in the active sheet, or null. */
    ChartEntry getSelectedPicture();

    ChartEntry getPictureByName(String name);

    ChartEntry getPictureAtCell(String sheetName, int row, int col);

    /** The chart of the named chart sheet. */
    ChartEntry getSheetPicture(String sheetName);

    ChartEntry getPictureInSheet(String sheetName, String name);

    String getSelectedName();

    void renamePicture(String oldName, String newName);

    ChartEntry insertPicture(int type, int pos, String file);

    ChartEntry addPictureToSheet(int type, int pos, String file);

    ChartEntry insertPictureAtCell(int type, int pos, String file, int row, int col);

    void moveSelectedPicture(int row, int col);

    void movePictureInSheet(String sheetName, int row, int col);

    int getCellPosition();

    int getCellPositionByName(String name);

    void setCellPosition(int pos);

    void setCellPositionByName(String name, int pos);

    void setPlaceholder(int row);

    void setSelectedBounds(int x, int y, int width, int height);

    void setBoundsByName(String name, int x, int y, int width, int height);

    void setSelectedSize(int width, int height);

    void setSizeByName(String name, int width, int height);

    /** The charts of the named sheet. */
    Vector getSheetPictures(String sheetName);
}
