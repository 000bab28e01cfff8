/*
 * Drop-down box that paints one line of text and fills its popup with check-style menu items in
 * one of three layouts: a single-choice list, independent bold/italic/underline toggles, or two
 * radio groups split by a separator. Call setItems first, because it sizes the per-item arrays,
 * then setSplitIndex or setTextStyle to choose a layout. Menu clicks come back through
 * actionPerformed, which updates the selection and the shown text. In the split layout, updateText
 * formats a scale percentage or an angle and passes it to the owning OptionDialog, and item 4
 * opens a dialog for a custom value.
 */
package emo.page.taskpane;

import app.editor.input.SelectionUtil;
import emo.ebeans.ColorBox;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.math.BigDecimal;
import java.text.AttributedString;

import javax.swing.ImageIcon;

public final class ScaleBox extends ColorBox {

    /**
     * Parallel per-item arrays, all indexed by menu position: itemNames labels the menu entries,
     * while itemLabels supplies the text painted in the box.
     */
    private String[] itemNames;
    private String[] itemLabels;
    private char[] mnemonics;
    private ImageIcon[] icons;
    private String displayText;

    /**
     * Stays -1 for the unsplit layouts; otherwise, items up to and including this index form the
     * first radio group.
     */
    private int splitIndex = -1;
    /**
     * Checked flags for the single-choice layout, sized by setItems.
     */
    private boolean[] checked;
    private EMenuItem[] menuItems;
    private int itemCount;
    private int selectedIndex = -1;
    private boolean[] radioStates;
    /**
     * Two entries: selection[0] holds the chosen index in the first group and selection[1] the
     * chosen index in the second. The array exists only after setSplitIndex.
     */
    private int[] selection;
    private boolean checkMode;

    /**
     * Bold, italic and underline flags, in that order. They exist only after setTextStyle enables
     * check mode with attrs other than -1.
     */
    protected boolean[] checkStates;
    private Font font;
    private AttributedString attributedText;

    /**
     * typeCode 1 with subType 0 selects scale mode, and typeCode 1 with subType 8 selects angle
     * mode.
     */
    private int typeCode;
    private int subType;

    private EDialog dialog;

    private float customScale;
    private float customAngle;

    public ScaleBox(int aStyle) {
        super(aStyle, 0);
    }

    /**
     * In the split layout, updateText casts paneDialog to OptionDialog, so a box used that way
     * needs an OptionDialog here.
     */
    public ScaleBox(int aStyle, int type, int subType, EDialog paneDialog) {
        super(aStyle, 0);
        this.typeCode = type;
        this.subType = subType;
        this.dialog = paneDialog;
    }

    /**
     * If names is null, the item count and the arrays from an earlier call are kept.
     */
    public void setItems(String[] names, String[] labels, char[] mnemonics, ImageIcon[] icons) {
        itemNames = names;
        itemLabels = labels;
        this.mnemonics = mnemonics;
        this.icons = icons;
        if (names != null) {
            itemCount = names.length;
            checked = new boolean[itemCount];
            menuItems = new EMenuItem[itemCount];
        }
    }

    /**
     * Must follow setItems, because radioStates is sized from itemCount. Passing -1 leaves the box
     * unsplit.
     */
    public void setSplitIndex(int index) {
        if (index != -1) {
            splitIndex = index;
            radioStates = new boolean[itemCount];
            selection = new int[2];
        }
    }

    /**
     * Used by the single-choice layout. It sets the flag for this item but does not clear flags
     * set by earlier calls.
     */
    public void selectItem(int index) {
        if (index != -1) {
            checked[index] = true;
            selectedIndex = index;
            displayText = itemLabels[index];
            this.repaint();
        }
    }

    /**
     * Needs setSplitIndex to have run first, because that call allocates selection. It then
     * rebuilds the text from both indices.
     */
    public void setSelection(int idx1, int idx2) {
        selection[0] = idx1;
        selection[1] = idx2;
        updateText();
        this.repaint();
    }

    public boolean isBold() {
        return checkStates[0];
    }

    public boolean isItalic() {
        return checkStates[1];
    }

    public boolean isUnderline() {
        return checkStates[2];
    }

    /**
     * attrs is a bit mask: 1 = bold, 2 = italic, 4 = underline. For example, attrs 5 turns on bold
     * and underline. The box always shows the first label, and the font style shows the state.
     */
    public void setTextStyle(boolean bCheck, int attrs) {
        checkMode = bCheck;
        if (checkMode && attrs != -1) {
            font = new Font(UIConstants.FONT_NAME, Font.PLAIN, 12);
            checkStates = new boolean[3];
            checkStates[0] = (attrs & 1) != 0;
            checkStates[1] = (attrs & 2) != 0;
            checkStates[2] = (attrs & 4) != 0;
            displayText = itemLabels[0];
            attributedText = new AttributedString(displayText);
            this.repaint();
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private void updateText() {
        if (isScaleMode()) {
            if (selection[0] > -1 && selection[0] < 4) {
                if (selection[1] > 4 && selection[1] < 7) {
                    displayText = itemLabels[selection[0]].concat(" ").concat(itemLabels[selection[1]]);
                } else if (selection[1] == 7) {
                    displayText = itemLabels[selection[0]];
                }
                // Strips the last character of the preset label and divides by 100. A label "150%"
                // would store 1.5 as customScale.
                setCustomScale((Float.parseFloat(itemLabels[selection[0]].substring(0, itemLabels[selection[0]].length() - 1)) / 100));
            } else {
                // Index 4 (custom) or -1: the text comes from customScale instead of a preset
                // label. For example, 0.5 becomes 50 and shows "50%", followed by the second-group
                // label when one in 5..6 is chosen.
                float sc = getCustomScale();
                int index = (int) (sc * 1000 * 100 / 1000);
                if (index == (int) (sc * 1000 * 100 / 1000)) {
                    if (selection[1] > 4 && selection[1] < 7) {
                        displayText = new StringBuilder(String.valueOf(index)).append("%").toString().concat(" ").concat(itemLabels[selection[1]]);
                    } else if (selection[1] == 7) {
                        displayText = new StringBuilder(String.valueOf(index)).append("%").toString();
                    }
                } else {
                    if (selection[1] > 4 && selection[1] < 7) {
                        displayText = new StringBuilder(String.valueOf(sc * 100)).append("%").toString().concat(" ").concat(itemLabels[selection[1]]);
                    } else if (selection[1] == 7) {
                        displayText = new StringBuilder(String.valueOf(sc * 100)).append("%").toString();
                    }
                }
                ((OptionDialog) dialog).setRatio(sc);
            }
        } else {
            // Not scale mode: a first-group preset shows its label, plus the second-group label
            // when that index is 5 or 6.
            if (selection[0] > -1 && selection[0] < 4) {
                if (selection[1] > 4 && selection[1] < 7 && selection[0] > -1) {
                    displayText = itemLabels[selection[0]].concat(" ").concat(itemLabels[selection[1]]);
                } else if (selection[1] == 7 && selection[0] > -1) {
                    displayText = itemLabels[selection[0]];
                } else if (selection[0] > -1 && selection[1] <= 4) {
                    displayText = itemLabels[selection[0]];
                }
            } else {
                float angle = getCustomAngle();
                int a = (int) getCustomAngle();
                // The angle is rounded to two decimals, half up. A whole value prints without
                // decimals: 45.0 gives "45°" plus the second label, while 12.5 gives "12.5°" plus
                // that label.
                BigDecimal bd = new BigDecimal(customAngle).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (selection[1] != -1) {
                    if (a == bd.floatValue()) {
                        displayText = String.valueOf(a).concat("°").concat(itemLabels[selection[1]]);
                    } else {
                        displayText = String.valueOf(bd.floatValue()).concat("°").concat(itemLabels[selection[1]]);
                    }
                } else {
                    // If no second-group item is chosen, the box shows no text.
                    displayText = "";
                }
                ((OptionDialog) dialog).setRatio(angle);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getFirstSelection() {
        return selection[0];
    }

    public int getSecondSelection() {
        return selection[1];
    }

    protected void paintTexture(Graphics g, Rectangle box) {
        g.setColor(UIConstants.WINDOW_FONTCOLOR);
        if (SelectionUtil.isSystemIssueContaining("centos")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        if (!checkMode) {
            if (displayText != null)
                g.drawString(displayText, box.x, box.y + UIConstants.DPIAdjust(10));
        } else {
            if (displayText != null) {
                // Packs the flags into a mask: 1 = bold, 2 = italic, 4 = underline. The low two
                // bits pick the font style, and bit 4 picks underlining. For example, bold plus
                // underline gives 5, so the text is drawn in a bold font with underline.
                int a = 0;
                a = (a & -2) | (checkStates[0] ? 1 : 0);
                a = (a & -3) | (checkStates[1] ? 2 : 0);
                a = (a & -5) | (checkStates[2] ? 4 : 0);
                switch (a) {
                    case 0:
                    case 4:
                        // The font is derived only when its style differs, so repeated paints
                        // reuse the same Font object.
                        font = (font.getStyle() == Font.PLAIN) ? font : font.deriveFont(Font.PLAIN);
                        break;
                    case 1:
                    case 5:
                        font = (font.getStyle() == Font.BOLD) ? font : font.deriveFont(Font.BOLD);
                        break;
                    case 2:
                    case 6:
                        font = (font.getStyle() == Font.ITALIC) ? font : font.deriveFont(Font.ITALIC);
                        break;
                    case 3:
                    case 7:
                        font = (font.getStyle() == (Font.ITALIC + Font.BOLD)) ? font : font.deriveFont(Font.ITALIC | Font.BOLD);
                        break;
                }

                setFont(font);
                if (a >= 0 && a < 4) {
                    g.drawString(displayText, box.x, box.y + UIConstants.DPIAdjust(10));
                } else if (a >= 4 && a < 8) {
                    // Underline needs an AttributedString, so the current font is applied to the
                    // whole string and underline is added across its full length.
                    attributedText.addAttribute(TextAttribute.FONT, getFont());
                    attributedText.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, displayText.length());
                    g.drawString(attributedText.getIterator(), box.x, box.y + UIConstants.DPIAdjust(10));
                }
            }
        }
    }

    public float getCustomScale() {
        return customScale;
    }

    public void setCustomScale(float customScale) {
        this.customScale = customScale;
    }

    public float getCustomAngle() {
        return customAngle;
    }

    public void setCustomAngle(float customAngle) {
        this.customAngle = customAngle;
    }

    /**
     * Only the combination typeCode 1 and subType 0 counts. Every other combination takes the
     * angle/label branch in updateText.
     */
    private boolean isScaleMode() {
        if (typeCode == 1 && subType == 0) {
            return true;
        }
        return false;
    }

    private boolean isAngleMode() {
        if (typeCode == 1 && subType == 8) {
            return true;
        }
        return false;
    }


    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Source other than this means a menu item was clicked. Source this is a request to
        // recycle the popup (event id 0) or to build it.
        if (obj != this) {

            if (splitIndex == -1) {
                if (!checkMode) {
                    for (int i = 0; i < itemCount; i++) {
                        if (obj == menuItems[i]) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    if (selectedIndex != -1) {
                        for (int i = 0; i < itemCount; i++) {
                            checked[i] = (selectedIndex == i);
                        }
                        displayText = itemLabels[selectedIndex];
                    }
                } else {
                    for (int i = 0; i < itemCount; i++) {
                        if (obj == menuItems[i]) {
                            // Each toggle flips its flag independently, and paintTexture reads the
                            // flags later to style the text.
                            checkStates[i] = !checkStates[i];
                        }
                    }
                    displayText = itemLabels[0];
                }
            } else {
                for (int i = 0; i < itemCount; i++) {
                    if (obj == menuItems[i]) {
                        selectedIndex = i;
                        // Item 4 is the custom entry. The dialog's OK and Cancel handlers write
                        // customScale or customAngle and selectedIndex back onto this box.
                        if (isScaleMode() && i == 4) {
                            //自定义缩放
                            new ScaleDialog(dialog, this, customScale);
                        } else if (isAngleMode() && i == 4) {
                            //自定义角度
                            new CustomAngleDialog(dialog, this, customAngle);
                        }
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    if (isScaleMode()) {
                        // Indices up to 4 belong to the first group and higher indices to the
                        // second. updateText then turns the pair into the shown text.
                        if (selectedIndex <= 4) {
                            selection[0] = selectedIndex;
                            updateText();
                        } else {
                            selection[1] = selectedIndex;
                            updateText();
                        }
                    } else {
                        if (selectedIndex <= 4) {
                            selection[0] = selectedIndex;
                            updateText();
                        } else {
                            selection[1] = selectedIndex;
                            updateText();
                        }
                    }
                }
            }
        }
        else if (e.getID() == 0) {
            // Event id 0 hands this box to checkRecycle.
            checkRecycle(this);
        } else if (splitIndex == -1) {
            if (checkMode) {
                for (int i = 0; i < itemCount; i++) {
                    // Items are created fresh on each build, and each one's check state comes from
                    // the matching toggle flag.
                    menuItems[i] = EMenuItem.createCheck(itemNames[i], (icons != null) ? icons[i] : null, mnemonics[i], checkStates[i]);
                    menuItems[i].addActionListener(this);
                    add(menuItems[i]);
                }
            }
            else if (itemNames != null){
                for (int i = 0; i < itemCount; i++) {
                    menuItems[i] = EMenuItem.createCheck(itemNames[i], (icons != null) ? icons[i] : null, mnemonics[i], checked[i]);
                    menuItems[i].addActionListener(this);
                    add(menuItems[i]);
                }
            }
        } else if (itemNames != null) {
            for (int i = 0; i < itemCount; i++) {
                if (i <= splitIndex) {
                    // Each group shows only its own chosen index as checked, and the separator is
                    // added right after the splitIndex item.
                    radioStates[i] = (i == selection[0]);
                } else {
                    radioStates[i] = (i == selection[1]);
                }
                menuItems[i] = EMenuItem.createCheck(itemNames[i], (icons != null) ? icons[i] : null, mnemonics[i], radioStates[i]);
                menuItems[i].addActionListener(this);
                add(menuItems[i]);
                if (i == splitIndex) {
                    addSeparator();
                }
            }
        }
    }

    public int getEffectLib() {
        return 0;
    }
}
