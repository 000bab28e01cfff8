/*
 * Modal dialog for choosing an encryption provider and a key length, opened from another dialog.
 * The constructor reads the current pair (provider index, key length) from the owner, or from the
 * settings options if the owner gives none. It builds a list and a spinner from that pair and
 * keeps the spinner's limits in step with the list selection. When getFileFormat() returns 2, the
 * list omits the first two rows of the long list, so indices are shifted down on load and back up
 * on save. Pressing OK validates the key length, writes a changed pair back to the owner and
 * closes.
 */
package app.backup.settings;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import g.i.security.PasswordDialog;
import g.i.security.SecurityControlDialog;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EncryptionDialog extends EDialog implements ActionListener, ListSelectionListener {
    private int initialState;
    AppContext2 settings;
    EList algorithmList;
    EDialog owner;
    ESpinner keyLengthSpinner;
    /**
     * Selected row in list space, already shifted by clampAlgorithmIndex; applySelection compares
     * the final row against it to detect a change.
     */
    int algorithmIndex;
    /**
     * Key length as loaded; applySelection compares the spinner value against it.
     */
    int keyLength;

    public EncryptionDialog(EDialog dialog, AppContext2 secureSettings) {
        super(dialog, true);
        this.owner = dialog;
        this.settings = secureSettings;
        // The owner must be stored before loadSelection, which tests its type, and loadSelection
        // must run before buildUi, which preselects the row and seeds the spinner from
        // algorithmIndex and keyLength.
        loadSelection();
        buildUi();
        this.initialState = init(this.initialState, DialogMetrics2.dialogWidth, DialogMetrics2.dialogHeight);
    }

    private void buildUi() {
        setTitle("加密类型");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed-size dialog on the screen; for a 1280-wide screen and a 400-wide
        // dialog, x = (1280 - 400) / 2 = 440.
        setBounds((screenSize.width - DialogMetrics2.dialogWidth) / 2, (screenSize.height - DialogMetrics2.dialogHeight) / 2, DialogMetrics2.dialogWidth, DialogMetrics2.dialogHeight);
        setResizable(false);
        this.panel.setOpaque(false);
        FontMetrics textFontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        int listY = DialogMetrics2.topMargin;
        // Right edge of the content area; both buttons are right-aligned against it.
        int contentRight = DialogMetrics2.dialogWidth - (DialogMetrics2.sideMargin * 2);
        ELabel typeLabel = new ELabel("选择加密类型(C):", 'C');
        String[] items;
        // File format 2 uses the eight-row list without the XOR and Office 97/2000 rows, so its
        // row 0 corresponds to stored index 2.
        boolean mso2010 = this.settings.getFileFormat() == 2;
        if (!mso2010) {
            items = new String[]{"不可靠的加密 (XOR)", "Office 97/2000 兼容", "RC4, Microsoft Base Cryptographic Provider v1.0", "RC4, Microsoft Base DSS and Diffie-Hellman Cryptographic Provider", "RC4, Microsoft DH SChannel Cryptographic Provider", "RC4, Microsoft Enhanced Cryptographic Provider v1.0", "RC4, Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider", "RC4, Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)", "RC4, Microsoft RSA SChannel Cryptographic Provider", "RC4, Microsoft Strong Cryptographic Provider"};
        } else {
            items = new String[]{"RC4, Microsoft Base Cryptographic Provider v1.0", "RC4, Microsoft Base DSS and Diffie-Hellman Cryptographic Provider", "RC4, Microsoft DH SChannel Cryptographic Provider", "RC4, Microsoft Enhanced Cryptographic Provider v1.0", "RC4, Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider", "RC4, Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)", "RC4, Microsoft RSA SChannel Cryptographic Provider", "RC4, Microsoft Strong Cryptographic Provider"};
        }
        this.algorithmList = new EList(items, DialogMetrics2.dialogWidth - (DialogMetrics2.sideMargin * 2), DialogMetrics2.listHeight, true);
        this.algorithmList.setSelectedIndex(this.algorithmIndex);
        // Rows from 8 onward are scrolled into view so the preselected provider is visible when
        // the dialog opens.
        if (this.algorithmIndex >= 8) {
            this.algorithmList.scrollRectToVisible(this.algorithmList.getCellBounds(this.algorithmIndex, this.algorithmIndex));
        }
        this.algorithmList.setSelectionMode(0);
        this.algorithmList.added(this.panel, DialogMetrics2.sideMargin, listY, typeLabel, -1, this);
        // The spinner row sits one rowGap above the button row, both measured up from the bottom
        // margin.
        int spinnerY = DialogMetrics2.dialogHeight - DialogMetrics2.topMargin - LayoutMetrics.rowGap - LayoutMetrics.buttonHeight;
        this.keyLengthSpinner = new ESpinner(this.keyLength, 8, DialogMetrics2.spinnerWidth);
        // Initial limits follow the same rules as valueChanged, but the loaded keyLength is kept
        // rather than reset to a default. Long-list rows 0 and 1 take no key length, so the
        // spinner starts disabled for them.
        if (!mso2010 && (this.algorithmIndex == 2 || this.algorithmIndex == 3)) {
            this.keyLengthSpinner.setLimit(40.0d, 56.0d, true, false, 40.0d);
        } else if (!mso2010 && this.algorithmIndex < 2) {
            this.keyLengthSpinner.setEnabled(false);
        } else if (mso2010 && this.algorithmIndex < 2) {
            this.keyLengthSpinner.setLimit(40.0d, 56.0d, true, false, 40.0d);
        } else {
            this.keyLengthSpinner.setLimit(40.0d, 128.0d, true, false, 40.0d);
        }
        // The label width is the measured label text plus one side margin, so the spinner starts
        // just after its label.
        this.keyLengthSpinner.added(this.panel, DialogMetrics2.sideMargin, spinnerY, new ELabel("选择密钥长度(K):", 'K'), textFontMetrics.stringWidth("选择密钥长度(K):") + DialogMetrics2.sideMargin, this);
        this.ok = new EButton("确定");
        this.cancel = new EButton("取消");
        this.cancel.added(this.panel, contentRight - LayoutMetrics.buttonWidth, (DialogMetrics2.dialogHeight - DialogMetrics2.topMargin) - LayoutMetrics.buttonHeight, this);
        // OK sits left of Cancel with a gap of LayoutMetrics.margin: its x is contentRight minus
        // two button widths minus that margin.
        this.ok.added(this.panel, (contentRight - (LayoutMetrics.buttonWidth * 2)) - LayoutMetrics.margin, (DialogMetrics2.dialogHeight - DialogMetrics2.topMargin) - LayoutMetrics.buttonHeight, this);
        setButton(this.ok, this.cancel);
        this.ok.addActionListener(this);
        this.algorithmList.addListSelectionListener(this);
        this.ok.requestFocus();
    }

    /**
     * Fetches the pair through whichever getter the owner's type offers; element 0 is the provider
     * index in full-list space and element 1 the key length.
     */
    private void loadSelection() {
        int[] securitySettings = null;
        if (this.owner instanceof ConfirmableDialog) {
            securitySettings = ((ConfirmableDialog) this.owner).getSecurityData();
        } else if (this.owner instanceof OptionsDialog) {
            securitySettings = ((OptionsDialog) this.owner).getSelectedValues();
        } else if (this.owner instanceof app.options.proofing.OptionDialog) {
            securitySettings = ((app.options.proofing.OptionDialog) this.owner).getAdvancedValues();
        } else if (this.owner instanceof PasswordDialog) {
            securitySettings = ((PasswordDialog) this.owner).getSettings();
        }
        // A null array or one with fewer than two elements falls back to the values stored in the
        // settings options, so owners of other types still get a starting pair.
        if (securitySettings == null || securitySettings.length < 2) {
            this.algorithmIndex = this.settings.getOptions().getOrientation(this.settings, null);
            this.keyLength = this.settings.getOptions().getLineLimit(this.settings, null);
        } else {
            this.algorithmIndex = securitySettings[0];
            this.keyLength = securitySettings[1];
        }
        // Runs on both paths, so owner data and stored options alike are converted to list rows.
        clampAlgorithmIndex();
    }

    /**
     * Writes the pair only if the row or the key length differs from what was loaded; if the user
     * changes nothing, the owner is left untouched.
     */
    private void applySelection() {
        int selectedIndex = this.algorithmList.getSelectedIndex();
        // Read before the shift below, so the comparison uses list space on both sides.
        int length = (int) this.keyLengthSpinner.getValue();
        if (selectedIndex != this.algorithmIndex || length != this.keyLength) {
            if (this.settings.getFileFormat() == 2) {
                // Inverse of clampAlgorithmIndex: list row 3 is stored as 5. A stored 0 or 1 that
                // was clamped to row 0 is written back as 2 if anything changed.
                selectedIndex += 2;
            }
            // Owners are tested in this order; the first type that matches receives the new array.
            if (this.owner instanceof app.options.proofing.OptionDialog) {
                ((app.options.proofing.OptionDialog) this.owner).setAdvancedValues(new int[]{selectedIndex, length});
            } else if (this.owner instanceof ConfirmableDialog) {
                ((ConfirmableDialog) this.owner).setSecurityData(new int[]{selectedIndex, length});
            } else if (this.owner instanceof OptionsDialog) {
                ((OptionsDialog) this.owner).setSelectedValues(new int[]{selectedIndex, length});
            } else if (this.owner instanceof SecurityControlDialog) {
                ((SecurityControlDialog) this.owner).setSettings(new int[]{selectedIndex, length});
            } else if (this.owner instanceof PasswordDialog) {
                ((PasswordDialog) this.owner).setSettings(new int[]{selectedIndex, length});
            }
        }
    }

    // the short list lacks the first two entries, so stored indices are shifted
    private void clampAlgorithmIndex() {
        // Example with file format 2: stored 5 becomes row 3, while stored 0 and 1 both become row
        // 0, the first RC4 row.
        if (this.settings.getFileFormat() == 2) {
            if (this.algorithmIndex < 2) {
                this.algorithmIndex = 0;
            } else {
                this.algorithmIndex -= 2;
            }
        }
    }

    /**
     * Returns true without checks when the spinner is disabled, as for the XOR and Office 97/2000
     * rows. Otherwise the editor text must parse as an integer within the spinner limits and be a
     * multiple of 8. With limits 40 to 56, 48 passes while 44 and 64 fail. Each failure shows
     * message w11827 with the minimum and maximum as its arguments.
     */
    private boolean validateKeyLength() {
        if (!this.keyLengthSpinner.isEnabled()) {
            return true;
        }
        String text = this.keyLengthSpinner.getEditor().getText();
        int minValue = (int) this.keyLengthSpinner.getMinValue();
        int maxValue = (int) this.keyLengthSpinner.getMaxValue();
        int value;
        try {
            value = Integer.valueOf(text).intValue();
        } catch (Exception e) {
            MessageBox.showPathMessage(null, "w11827", new StringBuilder().append(minValue).toString(), new StringBuilder().append(maxValue).toString(), true);
            return false;
        }
        if (value >= minValue && value <= maxValue && value % 8 == 0) {
            return true;
        }
        // Selects the rejected text and refocuses the spinner so the user can retype the value at
        // once.
        this.keyLengthSpinner.getEditor().selectAll();
        MessageBox.showPathMessage(null, "w11827", new StringBuilder().append(minValue).toString(), new StringBuilder().append(maxValue).toString(), true);
        this.keyLengthSpinner.requestFocus();
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Only the OK button is handled here, and a failed validation keeps the dialog open.
        // applySelection must run before close, because close clears the list and spinner.
        if (actionEvent.getSource() == this.ok && validateKeyLength()) {
            applySelection();
            close();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Once shifted by two, the rows of both lists name the same providers, so short-list rows
        // 0 and 1 get the same 40 to 56 range as long-list rows 2 and 3.
        int selectedIndex = this.algorithmList.getSelectedIndex();
        boolean mso2010 = this.settings.getFileFormat() == 2;
        if (!mso2010 && (selectedIndex == 2 || selectedIndex == 3)) {
            this.keyLengthSpinner.setEnabled(true);
            this.keyLengthSpinner.setLimit(40.0d, 56.0d, true, false, 40.0d);
        } else if (!mso2010 && selectedIndex < 2) {
            this.keyLengthSpinner.setEnabled(false);
        } else if (mso2010 && selectedIndex < 2) {
            this.keyLengthSpinner.setEnabled(true);
            this.keyLengthSpinner.setLimit(40.0d, 56.0d, true, false, 40.0d);
        } else {
            this.keyLengthSpinner.setEnabled(true);
            this.keyLengthSpinner.setLimit(40.0d, 128.0d, true, false, 40.0d);
        }
        // A newly picked row resets the key length: 40 for long-list rows up to 4 and short-list
        // rows up to 2, and 128 for later rows. For example, long-list row 5 gets limits 40 to 128
        // and value 128, while row 4 gets the same limits but value 40.
        if (this.keyLengthSpinner.isEnabled()) {
            if ((!mso2010 || selectedIndex <= 2) && (mso2010 || selectedIndex <= 4)) {
                this.keyLengthSpinner.setValue(40.0d);
            } else {
                this.keyLengthSpinner.setValue(128.0d);
            }
        }
    }

    @Override
    public void close() {
        // References are dropped after the base close so the closed dialog no longer holds the
        // owner, settings or components.
        super.close();
        this.settings = null;
        this.algorithmList = null;
        this.owner = null;
        this.keyLengthSpinner = null;
    }
}
