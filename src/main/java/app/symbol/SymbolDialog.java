/*
 * Lets the user pick one symbol from a SymbolPanel that holds a character grid (charTable) and a
 * table of recently used symbols (recentTable). Each constructor sets the default result, builds
 * the panel and OK/Cancel buttons, then sizes the dialog through init. showDialog shows the dialog
 * and returns the confirmed flag, which actionPerformed sets on OK. chosenCode and chosenFont read
 * whichever table has a selected cell, checking charTable first. On OK, a grid pick is saved to
 * PlaySettings and added to the recent list.
 */
package app.symbol;

import app.chart.style.PlaySettings;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import ui.LayoutMetrics;
import layout.sizes.DialogMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

public class SymbolDialog extends EDialog implements ActionListener {
    /**
     * The width is the grid plus the list, with two edge margins, two column gaps and six
     * spacings; the OK and Cancel buttons are placed from these totals.
     */
    final int dialogWidth = DialogMetrics.TABLE_WIDTH + LayoutMetrics.EDGE_MARGIN * 2 + 2 * DialogMetrics.COLUMN_GAP + DialogMetrics.LIST_WIDTH + 6 * LayoutMetrics.SPACING;
    final int dialogHeight = 4 * LayoutMetrics.SPACING + LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.BUTTON_AREA_HEIGHT + DialogMetrics.TABLE_HEIGHT + DialogMetrics.PREVIEW_HEIGHT + 0
            + LayoutMetrics.SPACING + LayoutMetrics.FIELD_HEIGHT;
    private int dialogState;
    private SymbolPanel symbolPanel;

    private boolean confirmed;
    private int selectedCode;
    private String selectedFont;

    public SymbolDialog(Frame parent, boolean modal) {
        this(parent, modal, null, null);

    }

    public SymbolDialog(Frame parent, boolean modal, String initialChar, String font) {
        super(parent,  modal);
        // A space (32) in the "Dialog" font is the result until OK records a real choice.
        selectedCode = 32;
        selectedFont = "Dialog";
        setTitle("\u7b26\u53f7");
        initComponents(initialChar, font);
        dialogState =init(dialogState, dialogWidth, dialogHeight);
    }

    public SymbolDialog(Dialog parent, boolean modal) {
        this(parent, modal, null, null);
    }

    public SymbolDialog(Dialog parent, boolean modal, String initialChar, String initialFontName) {
        super(parent,  modal);
        selectedCode = 32;
        selectedFont = "Dialog";
        setTitle("\u7b26\u53f7");
        initComponents(initialChar, initialFontName);
        dialogState = init(dialogState, dialogWidth, dialogHeight);
    }

    private void initComponents(String initialChar, String initialFontName) {
        if (initialFontName != null) {
            // The font name is reduced to its family before the panel sees it, so the panel works
            // with family names.
            initialFontName = FontFileParseKit.getRealFamily(initialFontName);
        }
        symbolPanel = new SymbolPanel(this, initialChar, initialFontName);
        panel.add(symbolPanel);

        symbolPanel.setBounds(0, 0, dialogWidth, dialogHeight);
        ok = new EButton("\u786e\u5b9a", symbolPanel, dialogWidth - 2* LayoutMetrics.BUTTON_STEP - LayoutMetrics.BUTTON_GAP, dialogHeight - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        cancel = new EButton("\u53d6\u6d88", symbolPanel, dialogWidth - LayoutMetrics.BUTTON_STEP, dialogHeight - LayoutMetrics.BUTTON_AREA_HEIGHT, this);

        ok.addActionListener(this);
        cancel.addActionListener(this);
        // The grid listens for the dialog's focus and is the default focus target, so keyboard
        // input goes to the grid when the dialog opens.
        addFocusListener(symbolPanel.charTable);
        setDefaultFocus(symbolPanel.charTable);
    }

    /**
     * Shows the dialog and returns whether it was confirmed.
     */
    public boolean showDialog() {
        show();
        return confirmed;
    }

    /**
     * Returns the code point of the selected symbol, 32 if none is usable.
     */
    public int chosenCode() {
        int code = 32;
        if (symbolPanel != null) {
            // A selected cell in the grid wins over any selection in the recent table.
            if (symbolPanel.charTable.getSelectedRow() >= 0 && symbolPanel.charTable.getSelectedColumn() >= 0) {
                int r = symbolPanel.charTable.getSelectedRow();
                int c = symbolPanel.charTable.getSelectedColumn();
                if (r == -1 || c == -1) {
                    return 32;
                }
                String font = chosenFont();
                if (font == null || font.equals("")) {
                    return 32;
                }
                code = ((Integer) symbolPanel.charTable.getValueAt(r, c)).intValue();
                // For symbol fonts the grid stores values offset by 0xff, so a cell value of 0x120
                // gives code 0x21.
                if (FontUtils.isSymbolFont(chosenFont())) {
                    return code - 0xff;
                } else {
                    return code;
                }
            } else if (symbolPanel.recentTable.getSelectedColumn() >= 0 && symbolPanel.recentTable.getSelectedRow() >= 0) {
                // A recent entry holds the symbol text at index 0 and its font name at index 1.
                String[] entry = symbolPanel.getRecentSelection();
                if (entry == null) {
                    return 32;
                }
                return entry[0].codePointAt(0);
            }
        }
        // With no selection in either table, the code of the last symbol stored in PlaySettings is
        // returned.
        return String.valueOf(PlaySettings.getSymbolChar()).codePointAt(0);
    }

    /**
     * Returns the font of the selected symbol, or an empty string.
     */
    public String chosenFont() {
        if (symbolPanel.charTable.getSelectedColumn() >= 0 && symbolPanel.charTable.getSelectedRow() >= 0) {
            return symbolPanel.getSelectedFontName();
        } else if (symbolPanel.recentTable.getSelectedColumn() >= 0 && symbolPanel.recentTable.getSelectedRow() >= 0) {
            String[] entry = symbolPanel.getRecentSelection();
            if (entry == null) {
                return "";
            }
            return entry[1];
        }
        return "";
    }

    @Override
    protected String getPrefix(Object c) {

        return this.getTitle();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == ok) {
            selectedCode = chosenCode();
            selectedFont = chosenFont();

            // The choice is saved only when the active table is 1 and the code is not the space
            // default. It goes to the recent list only if it came from the grid.
            if (symbolPanel.getActiveTable() == 1) {
                if (selectedCode != 32 && selectedFont != null && "" != selectedFont) {
                    PlaySettings.setSymbolFont(selectedFont);
                    String code = String.valueOf(Character.toChars(selectedCode));
                    PlaySettings.setSymbolChar(code.toCharArray()[0]);
                    if (symbolPanel.charTable.getSelectedColumn() >= 0 && symbolPanel.charTable.getSelectedRow() >= 0) {
                        symbolPanel.addRecentSymbol(code, selectedFont);
                    }
                }
            } else {
                // For the other table, OK confirms and closes only if a recent entry is selected;
                // otherwise the dialog stays open with confirmed unchanged.
                String[] entry = symbolPanel.getRecentSelection();
                if (entry == null || entry[0] == null) {
                    return;
                }
            }
            confirmed = true;
            close();
        } else if (src == cancel) {
            // Cancel only clears the flag here; this method does not call close for it.
            confirmed = false;
        }
    }


    @Override
    protected void extraAction() {
        // The panel is released and dropped here, so read chosenCode and chosenFont before this
        // runs; after it, chosenCode returns the PlaySettings fallback.
        setButton(null, null);
        symbolPanel.releaseResources();
        symbolPanel = null;
    }
}
