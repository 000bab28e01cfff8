package engine.text.model;

/**
 * A tab stop made by the macro object model (vba.word.TabStops.add) before it is set on the
 * paragraphs: its position, alignment and leader codes and whether it is a custom tab stop. Every
 * value starts at 0 (false) until set. Not app.chart.style2.PageSettings, the margin settings of a
 * dialog, which shares the name.
 */
public class PageSettings implements Vertex {

    private float position;

    private int alignment;

    private int leader;

    private boolean custom;

    @Override
    public boolean isCustom() {
        return custom;
    }

    @Override
    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLeader() {
        return leader;
    }

    @Override
    public void setLeader(int leader) {
        this.leader = leader;
    }

    @Override
    public float getPosition() {
        return position;
    }

    @Override
    public void setPosition(float position) {
        this.position = position;
    }
}
