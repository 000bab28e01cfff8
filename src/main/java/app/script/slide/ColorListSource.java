package app.script.slide;

import java.awt.Color;

/**
 * The colour schemes of a slide as the macro object model lists them: counted, read by index,
 * added from colours and applied by index.
 */
public interface ColorListSource {

    int getColorSchemeCount();

    ChartModel getColorSchemeAt(int index);

    void addColorScheme(Color[] colors);

    void applyColorScheme(int formatIdx);
}
