package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * 边框：边框集合中的一条边（type 为 WdBorderType：-1 上，-2 左，-3 下，-4 右，-5 内部横线，
 * -6 内部竖线，-7、-8 对角线）。<p>
 * Line widths go as the WdLineWidth constants, in eighths of a point.
 */
public class Border extends OfficeBaseImpl {

    /** The WdLineWidth constants, in eighths of a point. */
    private static final int[] WIDTHS = {2, 4, 6, 8, 12, 18, 24, 36, 48};

    protected final Borders borders;

    protected final int type;

    public Border(Application application, Object parent, Borders borders, int type) {
        super(application, parent);
        this.borders = borders;
        this.type = type;
    }

    /**
     * @return whether the border is one of the inside lines of a table or of paragraphs
     */
    public boolean isInside() {
        writeLog("Border::isInside");
        return type == -5 || type == -6;
    }

    /**
     * @return the width in points of the WdLineWidth constant lineWidth
     */
    protected float getWidth(int lineWidth) {
        return lineWidth / 8f;
    }

    /**
     * @return the WdLineWidth constant nearest to width points
     */
    protected int getWidthConstants(float width) {
        float eighths = width * 8f;
        int best = WIDTHS[0];
        for (int i = 1; i < WIDTHS.length; i++) {
            if (Math.abs(WIDTHS[i] - eighths) < Math.abs(best - eighths)) {
                best = WIDTHS[i];
            }
        }
        return best;
    }
}
