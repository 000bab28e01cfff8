/*
 * Contract for each options page: read stored values, build its controls, report its size, say
 * whether it applies, write back changes and re-sync controls; it also supplies shared colours and
 * a gray border.
 */
package app.options.proofing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/*选项对话框内各个选项页按钮的定义*/
public interface OptionPanel {
    Border lineBorder = BorderFactory.createLineBorder(Color.GRAY);
    Color backgroundColor = new Color(231, 231, 231);
    Color darkGrayColor = Color.DARK_GRAY;

    void loadSettings();

    void layoutControls();

    Dimension getSize();

    boolean isApplicable();

    void applySettings();

    void refreshControls();
}
