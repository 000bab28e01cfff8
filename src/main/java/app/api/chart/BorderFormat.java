package app.api.chart;

/**
 * The borders of a chart element as they are read and set: which of its edges and diagonals are
 * drawn, the colour of its middle lines, and whether it takes the colour of its block.
 */
public interface BorderFormat {

    boolean isLeft();

    boolean isTop();

    boolean isRight();

    boolean isBottom();

    boolean isDiagonalDown();

    boolean isDiagonalUp();

    /** The colour index of the middle lines. */
    int getMiddleColor();

    boolean isUseBlockColor();
}
