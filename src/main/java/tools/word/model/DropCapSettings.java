package tools.word.model;

/**
 * The drop cap of a paragraph: where its first letter drops (0 none, 1 into the text, 2 into the
 * margin), how many lines it spans, its font and its distance from the text that follows, in
 * pixels. The paragraph takes a changed set back through its setElriNor.
 */
public class DropCapSettings {

    private int position;

    private int lines;

    private String fontName;

    private float distance;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
