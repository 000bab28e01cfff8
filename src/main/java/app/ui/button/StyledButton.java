/*
 * A button whose updateUI installs a single ButtonPainterUI, created on first use and shared by
 * every StyledButton, in place of the look-and-feel default.
 */
package app.ui.button;

import emo.ebeans.EButton;

import javax.swing.Icon;

public class StyledButton extends EButton
{
    private static ButtonPainterUI sharedUI;

    public StyledButton(String t, Icon i)
    {
        super(null, i);
    }

    public void updateUI()
    {
        if (sharedUI == null) {
            sharedUI = new ButtonPainterUI();
        }

        setUI(sharedUI);
    }

}
