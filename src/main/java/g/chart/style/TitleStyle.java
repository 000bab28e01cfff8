package g.chart.style;

import g.api.chart.LabelStyle;

/**
 * The text style of a chart title: ChartTitle.getTextStyle fills it from the title's record and
 * hands it out; the values are read back as set.
 */
public class TitleStyle implements LabelStyle {

    private boolean flagSet;
    private int rotation;
    private int wrapMode;
    private int hAlign;
    private int vAlign;

    public TitleStyle() {
    }

    @Override
    public boolean isFlagSet() {
        return flagSet;
    }

    public void setFlagSet(boolean flagSet) {
        this.flagSet = flagSet;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    /** The rotation of the text, in degrees. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int getWrapMode() {
        return wrapMode;
    }

    public void setWrapMode(int wrapMode) {
        this.wrapMode = wrapMode;
    }

    @Override
    public int getHAlign() {
        return hAlign;
    }

    public void setHAlign(int hAlign) {
        this.hAlign = hAlign;
    }

    @Override
    public int getVAlign() {
        return vAlign;
    }

    public void setVAlign(int vAlign) {
        this.vAlign = vAlign;
    }
}
