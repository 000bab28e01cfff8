/*
 * Value holding one difference block as two inclusive line ranges, one for removed and one for
 * added lines, with -1 marking an unset bound. DiffEngine creates it with one range partly open,
 * then grows either range with extendDel or extendAdd. equals compares all four bounds, and
 * toString prints both ranges.
 */
package app.text.diff;

/**
 * 差异文档判断标识
 */
public class Hunk
{
    /**
     * 无位置标识
     */
    public static final int NONE = -1;

    /**
     * 删除文本起止
     */
    private int delStart = -1;
    private int delEnd = -1;

    /**
     * 增加文本起止
     */
    private int addStart = -1;
    private int addEnd = -1;

    public Hunk(int ds, int de, int as, int ae) {
        delStart = ds;
        delEnd = de;
        addStart = as;
        addEnd = ae;
    }

    /**
     * 删除区域开始位置
     */
    public int getDelStart() {
        return delStart;
    }

    /**
     * 删除区域结尾位置
     */
    public int getDelEnd() {
        return delEnd;
    }

    /**
     * 增加区域开始位置
     */
    public int getAddStart() {
        return addStart;
    }

    /**
     * 增加区域结尾
     */
    public int getAddEnd() {
        return addEnd;
    }

    /**
     * 删除区域拓展，大于delEnd 扩大delEnd，小于delStart，缩小delStart
     * 
     * @param position 选区位置
     */
    public void extendDel(int position) {
        // min and max accept positions in any order, as the backward path walk supplies them
        // descending. A start of -1 is never raised by min, while an end of -1 is replaced by the
        // first position. For example, Hunk(5, -1, 3, 3).extendDel(7) gives del [5, 7].
        delStart = Math.min(position, delStart);
        delEnd = Math.max(position, delEnd);
    }

    /**
     * 增加区域拓展，大于addEnd 扩大addEnd，小于addStart，缩小addStart
     * 
     * @param i 选区位置
     */
    public void extendAdd(int i) {
        addStart = Math.min(i, addStart);
        addEnd = Math.max(i, addEnd);
    }

    /**
     * two hunks are equal
     * 
     * @param other Hunk
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Hunk) {
            Hunk oh = (Hunk) other;
            // Hunks are equal only when both ranges match exactly, unset -1 bounds included.
            return (delStart == oh.delStart
                    && delEnd == oh.delEnd
                    && addStart == oh.addStart
                    && addEnd == oh.addEnd);
        }

        return false;
    }

    /**
     * hunk toString
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("del: [" + delStart + ", " + delEnd + "]");
        sb.append(" ");
        sb.append("add: [" + addStart + ", " + addEnd + "]");

        return sb.toString();
    }

}
