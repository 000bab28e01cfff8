package app.api.model;

import app.api.format.BulletFormat;
import app.api.format.ColorFormat;
import app.api.format.ParagraphAttributes;
import app.text.attrs.FontAttributes;
import engine.text.model.Vertex;

/**
 * A style of a text document as the style list keeps it: its name, title, description, comment
 * and level, its font, paragraph, bullet and colour parts, and the items it holds.
 */
public interface StyleModel {

    String getName();

    void setName(String name);

    void setLevel(int level);

    int getLevel();

    boolean isFlag();

    void setFlag(boolean flag);

    String getDescription();

    void setDescription(String description);

    FontAttributes getFormatter();

    void setFormatter(FontAttributes formatter);

    ParagraphAttributes getLayout();

    void setLayout(ParagraphAttributes layout);

    BulletFormat getShading();

    void setShading(BulletFormat shading);

    ColorFormat getStyle();

    void setStyle(ColorFormat style);

    void addItem(Vertex item);

    void clearItems();

    void removeItem(int position);

    Vertex getItem(int position);

    Vertex[] getItems();

    void setLocked(boolean locked);

    boolean isLocked();

    String getTitle();

    void setTitle(String title);

    String getComment();

    void setComment(String comment);
}
