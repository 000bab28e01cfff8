/*
 * A non-opaque toggle button whose look comes from a TabButtonUI given a state value. The value is
 * 2 for the text-only constructor and the caller's number in the second constructor. In the third
 * constructor it is 1 when no icon is set and 0 otherwise.
 */
package app.filebrowser;

import emo.ebeans.EToggleButton;

import javax.swing.Icon;

class TabButton extends EToggleButton {
    private static final long serialVersionUID = 1L;

    final RecentPanel owner;

    int state = 0;

    public TabButton(RecentPanel panel, String text) {
        super(text, null, false);
        owner = panel;
        setFocusFlag(true);
        setFocusPainted(false);
        state = 2;
        setOpaque(false);
        setUI(new TabButtonUI(panel, state));
        setForeground(AppStyles.buttonForeground);
    }

    public TabButton(RecentPanel panel, String text, int st) {
        super(text, null, false);
        owner = panel;
        setFocusFlag(true);
        setFocusPainted(false);
        setOpaque(false);
        setUI(new TabButtonUI(panel, st));
        setForeground(AppStyles.buttonForeground);
    }

    public TabButton(RecentPanel panel, String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        owner = panel;
        state = (getIcon() == null) ? 1 : 0;
        setFocusFlag(true);
        setFocusPainted(false);
        setOpaque(false);
        setUI(new TabButtonUI(panel, state));
        setForeground(AppStyles.buttonForeground);
    }

    /**
     * JComponent.paintBorder reads getBorder, so returning null means no border is drawn, whatever
     * setBorder was given.
     */
    @Override
    public javax.swing.border.Border getBorder() {
        return null;
    }
}
