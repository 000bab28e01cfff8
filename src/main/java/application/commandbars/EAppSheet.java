package application.commandbars;

import emo.doors.DoorData;

/*

与工作表有关的接口，提供如get cell value。

*/
public class EAppSheet {
    
    private DoorData sheet;
    
    /**
     * 构造一个EAppSheet构造函数
     * @param sheet 工作表对象
     */
    public EAppSheet(Object sheet) {
        // The cast happens here, so an argument that is not a DoorData fails at construction
        // rather than in getCell.
        this.sheet = (DoorData) sheet;
    }
    
    /**
     * 获得工作表单元格值
     * @param row 行
     * @param col 列
     */
    public final Object getCell(int row, int col) {
        return sheet.getValue(row, col);
    }
    
    
    
}
