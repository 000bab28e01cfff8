package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

/**
 * One record of the book's change history ("修订"): who changed what, where and when. The records
 * stand in the book's table 20 under their index; slot 0 holds the summary line.
 */
public interface RevisionInfo {

    /**
     * 记录的序号: the slot it is stored under in table 20, which cells of its range carry as
     * attribute 16249.
     */
    int getIndex();

    void setIndex(int index);

    /**
     * 修订的种类, such as "修订单元格" for an edited cell
     */
    String getType();

    /**
     * 修订者
     */
    String getAuthor();

    /**
     * 修订日期
     */
    String getDate();

    /**
     * 修订时间 (hours and minutes)
     */
    String getTime();

    /**
     * The line that heads the record in the history list (author, date and time).
     */
    String getTitle();

    void setTitle(String title);

    /**
     * The id of the sheet the change was made on.
     */
    int getSheetIndex();

    void setSheetIndex(int sheetIndex);

    /**
     * The id of the sheet a move or copy went to, -1 when the change stays on one sheet.
     */
    int getTargetSheetIndex();

    /**
     * The changed cells, or the cells a move started from.
     */
    CellRange getSourceRange();

    void setSourceRange(CellRange range);

    /**
     * The cells a move or copy went to.
     */
    CellRange getTargetRange();

    /**
     * The address of the range as the history shows it.
     */
    String formatRange(CellRange range);

    /**
     * The address of the changed cells as the history shows it.
     */
    String getRangeText();

    /**
     * The value before the change.
     */
    Object getOldValue();

    /**
     * The value after the change.
     */
    Object getNewValue();

    /**
     * The value before the change as the history shows it.
     */
    String getOldText();

    /**
     * The value after the change as the history shows it.
     */
    String getNewText();

    /**
     * "1" or "2" when the record belongs to a move (its start or its end), else empty.
     */
    String getMoveState();

    void setMoveState(String state);

    /**
     * Whether the change has been handled: accepted or rejected.
     */
    boolean isLocked();

    void setLocked(boolean handled);

    /**
     * Whether the change was accepted and stays.
     */
    boolean isVisible();

    void setVisible(boolean accepted);

    /**
     * Whether the change was rejected and undone.
     */
    boolean isHidden();

    void setHidden(boolean rejected);
}
