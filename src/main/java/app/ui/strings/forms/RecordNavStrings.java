/*
 * Provides Chinese labels for a record form dialog that steps through records, creates, restores
 * and updates them, and offers matching search and data box options.
 */
package app.ui.strings.forms;

/** Labels for the record form dialog. */
public interface RecordNavStrings {
    // Record navigation
    String create = "创建(W)";
    String restore = "恢复(R)";
    String previousRecord = "前条记录(P)";
    String nextRecord = "后条记录(N)";
    String update = "更新(U)";
    String close = "关闭(C)";
    /**
     * slash and oneSlash are bare text fragments rather than button labels.
     */
    String slash = "/";
    String updateShort = "更新";
    String clear = "清除(L)";
    String oneSlash = "1/";

    String autoForm = "自动表单";

    // Matching search
    String matchFind = "匹配查找(A)";
    String createRecord = "创建记录";
    String matchFindShort = "匹配查找";

    // Data box
    String dataBox = "数据框";
    String columnLabel = "列标签";
    String deleteLabel = "删除(D)";
}
