package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

/**
 * One record of the book's change history ("修订"): who changed what, where and when. The records
 * stand in the book's table 20 under their index; slot 0 holds the summary line.
 */
public interface RevisionInfo {

    /**
     * 记录的序号 (the slot it is stored under in table 20)
     */
    int getId();

    void setIndex(int index);

    /**
     * 修订的种类, such as "修订单元格" for an edited cell
     */
    String getType();

    /**
     * 修订的操作名称, shown in the accept/reject dialog
     */
    String getActionType();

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
    void setHeader(String header);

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
     * The range of the record as it stands after rows or columns were inserted or removed.
     */
    CellRange getRange();

    void setRange(CellRange range);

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
     * Whether the change has been accepted or rejected.
     */
    boolean isResolved();

    void setResolved(boolean resolved);

    boolean isAccepted();

    void setAccepted(boolean accepted);

    boolean isRejected();

    /**
     * Whether the change has been shown to the reviewer.
     */
    boolean isReviewed();

    /**
     * Whether the reviewer kept the change as it is.
     */
    boolean isKept();

    void setProtected(boolean locked);

    void setHandled(boolean handled);

    void setClosed(boolean closed);
}
