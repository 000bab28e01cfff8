package app.api.show;

import java.awt.Color;

/**
 * The display style settings of a presentation as the object model reads and sets them: text
 * mode, colour and size, fill colour and mode, line style and mode, shadow, enabled, hidden and
 * filled flags, the callback id, and the named styles.
 */
public interface ActionTarget2 {

    int getTextMode();

    Color getTextColor();

    int getTextSize();

    Color getFillColor();

    int getFillMode();

    int getLineStyle();

    int getLineMode();

    int getCallbackId();

    boolean isShadow();

    boolean isEnabled();

    boolean isHidden();

    boolean isFilled();

    void setTextSize(int i);

    void setEnabled(boolean is);

    void setTextColor(Color color);

    void setTextMode(int i);

    void setFillColor(Color color);

    void setFillMode(int i);

    void setLineStyle(int i);

    void setFilled(boolean is);

    void setLineMode(int i);

    void setCallbackId(int i);

    void setShadow(boolean is);

    void setHidden(boolean is);

    String getSelectedName();

    boolean selectByName(String s);

    boolean hasNamedStyle(CellStyle target, String name);
}
