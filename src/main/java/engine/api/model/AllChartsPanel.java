package engine.api.model;

/**
 * One custom mailing label: its name, whether it is meant for a dot-matrix printer, the size of a
 * label and of the sheet it is printed on (page size code), the margins of the sheet, and how the
 * labels stand on it (how many across and down, and the pitch from one to the next), in points.
 */
public class AllChartsPanel {

    private final ControlState owner;

    private String name;

    private final boolean dotMatrix;

    private float height;

    private float width;

    private float horizontalPitch;

    private float verticalPitch;

    private int numberAcross;

    private int numberDown;

    private int pageSize;

    private float sideMargin;

    private float topMargin;

    AllChartsPanel(ControlState owner, String name, boolean dotMatrix) {
        this.owner = owner;
        this.name = name;
        this.dotMatrix = dotMatrix;
    }

    /** Takes the label out of its list. */
    public void delete() {
        owner.remove(this);
    }

    /** @return the place of the label in its list, from 0, or -1 once it is deleted */
    public int getIndex() {
        return owner.indexOf(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the label is meant for a dot-matrix printer. */
    public boolean isDotMatrix() {
        return dotMatrix;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHorizontalPitch() {
        return horizontalPitch;
    }

    public void setHorizontalPitch(float horizontalPitch) {
        this.horizontalPitch = horizontalPitch;
    }

    public float getVerticalPitch() {
        return verticalPitch;
    }

    public void setVerticalPitch(float verticalPitch) {
        this.verticalPitch = verticalPitch;
    }

    public int getNumberAcross() {
        return numberAcross;
    }

    public void setNumberAcross(int numberAcross) {
        this.numberAcross = numberAcross;
    }

    public int getNumberDown() {
        return numberDown;
    }

    public void setNumberDown(int numberDown) {
        this.numberDown = numberDown;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public float getSideMargin() {
        return sideMargin;
    }

    public void setSideMargin(float sideMargin) {
        this.sideMargin = sideMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }
}
