/*
 * Modal dialog for customising a bullet list. It shows six recent bullets in a one-row grid, with
 * the base symbol first, and lets the user replace the selected bullet's character, font or
 * picture, set the symbol indent, text indent, suffix and tab position, and watch a live preview.
 * The constructors run loadState, then buildUi, then show. After that, actionPerformed,
 * stateChanged and the key and mouse handlers edit the parallel symbols and textStyles arrays at
 * currentIndex. applyChanges stores all six slots as recent bullets, applies the chosen one and
 * passes a clone to the owner; extraAction detaches every listener and drops references.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.dialog.clipart.InsertClipArt;
import emo.doors.DoorsConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.symbol.SymbolDialog;

import app.panel.geometry.LineChain;

import ui.LayoutMetrics;

import doc.paragraph.Paragraph;
import app.chart.style2.CharacterStyle;
import app.chart.style2.JalsaLioDefaults;
import doc.measure.units.UnitLabels;
import app.ui.combo.UnitSpinnerPanel;
import app.font.dialog.FontDialog;
import app.shape.draw.ShapeUtil;
import app.doc.api.control.DocumentController;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CustomBulletDialog extends EDialog
        implements ActionListener, ChangeListener, MouseListener, KeyListener, DocumentController, InputMethodListener {
    /**
     * Parent bullet/number dialog. It supplies the main control, the document info, the size
     * spinner and the final applyFormat call, and is shown again by extraAction when nothing was
     * applied.
     */
    private BulletNumberDialog owner;
    private CellFormat symbolSet;
    /**
     * Passed through to AlignParams.applyBullet and written into the options in applyChanges.
     */
    private int kind = 1;
    private boolean replaceMode;
    private Paragraph baseSymbol;
    /**
     * Modes 1, 3 and 4 make editable false; any other value makes it true.
     */
    private int dialogMode;
    /**
     * When true, buildUi disables every position control and the suffix combo, and applyChanges
     * uses category 37 and option value 4 instead of 53 and 1.
     */
    private boolean editable;
    /**
     * Six slots, filled by loadState from the recent-bullet store with the base symbol forced into
     * slot 0; each slot matches textStyles at the same index.
     */
    private Paragraph[] symbols;
    private CharacterStyle[] textStyles = new CharacterStyle[6];
    private int symbolSize;
    private boolean fromDialog;
    /**
     * Static, so it is shared by every instance; init takes the last stored position and returns
     * the one kept for the next dialog.
     */
    private static int dialogPosition = 0;
    private SingleLineCell previewPanel;
    private GridPanel symbolGrid;
    /**
     * Index of the grid cell being edited. The character, font and picture handlers and execute
     * all write to this slot.
     */
    private int currentIndex;
    private EButton fontButton;
    private EButton charButton;
    private EButton pictureButton;
    private ESpinner symbolIndentSpinner;
    private ESpinner tabPosSpinner;
    private ESpinner textIndentSpinner;
    private UnitSpinnerPanel symbolIndentField;
    private UnitSpinnerPanel tabPosField;
    private UnitSpinnerPanel textIndentField;
    private EComboBox suffixCombo;
    private ECheckBox tabPosCheckBox;
    private ELabel charLabel;
    private SymbolDialog charDialog;
    private InsertClipArt clipArtDialog;
    /**
     * Set only by applyChanges, so that extraAction does not show the owner again after a
     * successful apply.
     */
    private boolean applied;
    private int dialogWidth;
    private int unitType;
    private String unitLabel;
    private boolean metricUnits;
    /**
     * Symbol indent, text indent and tab position are kept in the units of the paragraph values
     * read in loadState; stateChanged converts spinner text into these units.
     */
    private float symbolIndent;
    private boolean symbolIndentFixed;
    private boolean tabPosFixed;
    private float textIndent;
    private float tabPosition;
    /**
     * Set by any key or input-method event in a spinner editor. It stops stateChanged from pulling
     * a typed tab position up to the symbol indent.
     */
    private boolean inputChanged;
    private byte suffixIndex;

    @Override
    public AppContext2 getIMainControl() {
        if (owner.host != null) {
            return owner.host.getIMainControl();
        }
        if (owner.dialogHost != null) {
            return owner.dialogHost.getMainControl();
        }
        return null;
    }

    /**
     * Opens the dialog over a frame. The call to show comes last, after loadState and buildUi have
     * filled every field the event handlers use.
     */
    public CustomBulletDialog(Frame frame, int kind, Paragraph baseSymbol, boolean replaceMode, BulletNumberDialog owner, int mode) {
        super(frame, true);
        this.setTitle("自定义项目符号列表");
        this.kind = kind;
        this.baseSymbol = baseSymbol;
        this.replaceMode = replaceMode;
        this.owner = owner;
        this.dialogMode = mode;
        this.editable = this.dialogMode != 1 && this.dialogMode != 4 && this.dialogMode != 3;
        this.loadState();
        this.buildUi();
        this.show();
    }

    /**
     * Same as the frame constructor, but parented to another dialog. It also sets fromDialog,
     * which makes applyChanges stamp the owner's source name on the chosen bullet.
     */
    public CustomBulletDialog(EDialog dialog, int kind, Paragraph baseSymbol, boolean replaceMode, BulletNumberDialog owner, int mode) {
        super(dialog, true);
        this.setTitle("自定义项目符号列表");
        this.kind = kind;
        this.baseSymbol = baseSymbol;
        this.replaceMode = replaceMode;
        this.owner = owner;
        this.dialogMode = mode;
        this.editable = this.dialogMode != 1 && this.dialogMode != 4 && this.dialogMode != 3;
        this.fromDialog = true;
        this.loadState();
        this.buildUi();
        this.show();
    }

    private void loadState() {
        // Reads size, document info and measure unit from the owner before any layout happens;
        // buildUi sizes the grid and preview from these values.
        this.symbolSize = this.owner.getStyleKind();
        this.symbolSet = this.owner.getDocInfo();
        this.unitType = this.getIMainControl().getOptions().getMeasureUnit();
        // metricUnits is read only in non-editable mode; otherwise it stays false and the unit
        // name comes from unitType.
        if (!this.editable) {
            this.metricUnits = this.getIMainControl().getOptions().isMetricUnits();
        }
        this.unitLabel = this.metricUnits ? DlgUtility.getMetricUnitLabel() : DlgUtility.getUnitName(this.unitType);
        this.symbolIndent = this.baseSymbol.getAlignPositionValue();
        this.textIndent = this.baseSymbol.getIndentValue();
        this.tabPosition = this.baseSymbol.getTabOffsetValue();
        this.suffixIndex = this.baseSymbol.getLowBits();
        // Loads six recent bullets; the loops below index exactly six entries.
        this.symbols = AlignParams.loadRecentBullets(this.owner.mainControl, this.symbolSet, this.editable);
        int matchIndex = -1;
        // Finds the first slot equal to the base symbol, comparing with the false flag of
        // equalsWith.
        for (int i = 0; i < 6; ++i) {
            if (!this.baseSymbol.equalsWith(this.symbols[i], false)) continue;
            matchIndex = i;
            break;
        }
        // the base symbol always takes the first slot
        if (matchIndex == -1) {
            // No match: slots shift right by one and the last bullet is dropped. For example,
            // [A,B,C,D,E,F] becomes [base,A,B,C,D,E].
            for (int i = 5; i > 0; --i) {
                this.symbols[i] = this.symbols[i - 1];
            }
            this.symbols[0] = this.baseSymbol;
        } else {
            // Match at slot k: the old slot 0 moves into slot k, so no bullet appears twice. For
            // example, a match at 2 in [A,B,C,D,E,F] gives [base,B,A,D,E,F].
            if (matchIndex > 0) {
                this.symbols[matchIndex] = this.symbols[0];
            }
            this.symbols[0] = this.baseSymbol;
        }
        // Builds the character style for each slot after the reordering, so textStyles[i] always
        // belongs to symbols[i].
        for (int i = 0; i < 6; ++i) {
            this.textStyles[i] = AlignParams.getCharacterStyle(this.symbolSet, this.symbols[i]);
        }
    }

    private void buildUi() {
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int panelX = LayoutMetrics.margin;
        // Label width is measured on the widest label text, the tab-position checkbox caption, so
        // every position row fits.
        int labelWidth = fm.stringWidth("\u5236\u8868\u4f4d\u6dfb\u52a0\u4f4d\u7f6e(B):");
        int suffixWidth = LayoutMetrics.margin + LayoutMetrics.checkWidth + fm.stringWidth("\u4e0d\u7279\u522b\u6807\u6ce8");
        int spinnerWidth = Math.max(LayoutMetrics.buttonWidth, suffixWidth) + 5 * LayoutMetrics.margin;
        // Width of the position rows is margins plus checkbox plus label plus spinner. innerWidth
        // then takes the larger of that and six grid cells with five gaps, so the grid always
        // fits.
        this.dialogWidth = 3 * LayoutMetrics.margin + LayoutMetrics.checkWidth + labelWidth + spinnerWidth;
        int innerWidth = Math.max(this.dialogWidth, 6 * LineChain.cellWidth + 5 * LayoutMetrics.buttonGap);
        this.dialogWidth = panelX + innerWidth;
        this.charLabel = new ELabel("\u9879\u76ee\u7b26\u53f7\u5b57\u7b26(U)", 'U');
        this.charLabel.added(this.panel, 0, 0);
        int titleX = LayoutMetrics.margin + fm.stringWidth("\u9879\u76ee\u7b26\u53f7\u5b57\u7b26(U)");
        ETitle title = new ETitle("", this.dialogWidth - titleX);
        title.added(this.panel, titleX, 0);
        // The horizontal gap passed to the grid spreads the width left after six cells evenly over
        // the five gaps between them.
        this.symbolGrid = new GridPanel(1, 6, 4, 0, (innerWidth - 6 * LineChain.cellWidth) / 5, 4, this.symbolSet, this.dialogMode, this.symbolSize, this);
        EBeanUtilities.added(this.symbolGrid, this.panel, panelX, LayoutMetrics.rowHeight, innerWidth, LineChain.gridHeight);
        this.symbolGrid.layoutCells();
        this.symbolGrid.setValues(this.symbols);
        this.symbolGrid.setHelpMessage("WP/dialog/\u81ea\u5b9a\u4e49\u9879\u76ee\u7b26\u53f7\u5217\u8868", "\u9879\u76ee\u7b26\u53f7\u5b57\u7b26(U)");
        this.charLabel.setLabelFor(this.symbolGrid);
        int yPos = LayoutMetrics.rowHeight + LineChain.gridHeight + LayoutMetrics.gridGap;
        // The three buttons are laid out right to left from the dialog's right edge: picture,
        // character, then font. Each is at least buttonWidth wide and separated by buttonGap.
        int width = 2 * LayoutMetrics.margin + fm.stringWidth("\u56fe\u7247(P)...");
        if (width < LayoutMetrics.buttonWidth) {
            width = LayoutMetrics.buttonWidth;
        }
        int xPos = this.dialogWidth - width;
        this.pictureButton = new EButton("\u56fe\u7247(P)...", 'P', this.panel, xPos, yPos, width, this);
        width = 2 * LayoutMetrics.margin + fm.stringWidth("\u5b57\u7b26(C)...");
        if (width < LayoutMetrics.buttonWidth) {
            width = LayoutMetrics.buttonWidth;
        }
        xPos -= width + LayoutMetrics.buttonGap;
        this.charButton = new EButton("\u5b57\u7b26(C)...", 'C', this.panel, xPos, yPos, width, this);
        width = 2 * LayoutMetrics.margin + fm.stringWidth("\u5b57\u4f53(F)...");
        if (width < LayoutMetrics.buttonWidth) {
            width = LayoutMetrics.buttonWidth;
        }
        xPos -= LayoutMetrics.buttonGap + width;
        this.fontButton = new EButton("\u5b57\u4f53(F)...", 'F', this.panel, xPos, yPos, width, this);
        yPos += LayoutMetrics.buttonHeight;
        new ETitle("\u4f4d\u7f6e", this.dialogWidth).added(this.panel, 0, yPos);
        // Metric mode rounds each scaled value to a whole number with a step of 1. For example, a
        // scaled value of 12.6 becomes 13 through the +0.5 before the int cast.
        if (this.metricUnits) {
            float val;
            val = (int) (this.symbolIndent * DlgUtility.metricScale + 0.5);
            this.symbolIndentSpinner = new ESpinner(val, 1.0, spinnerWidth, 2, this.unitLabel, this);
            val = (int) (this.tabPosition * DlgUtility.metricScale + 0.5);
            this.tabPosSpinner = new ESpinner(val, 1.0, spinnerWidth, 2, this.unitLabel, this);
            val = (int) (this.textIndent * DlgUtility.metricScale + 0.5);
            this.textIndentSpinner = new ESpinner(val, 1.0, spinnerWidth, 2, this.unitLabel, this);
        } else {
            float val;
            // Unit type 2 shows one decimal and other units show two; the step size comes from
            // unitSteps indexed by unit type.
            int digits = this.unitType == 2 ? 1 : 2;
            val = DlgUtility.toUnit(this.symbolIndent, this.unitType);
            this.symbolIndentSpinner = new ESpinner(val, JalsaLioDefaults.unitSteps[this.unitType], spinnerWidth, digits, this.unitLabel, this);
            val = DlgUtility.toUnit(this.tabPosition, this.unitType);
            this.tabPosSpinner = new ESpinner(val, JalsaLioDefaults.unitSteps[this.unitType], spinnerWidth, digits, this.unitLabel, this);
            val = DlgUtility.toUnit(this.textIndent, this.unitType);
            this.textIndentSpinner = new ESpinner(val, JalsaLioDefaults.unitSteps[this.unitType], spinnerWidth, digits, this.unitLabel, this);
        }
        this.symbolIndentField = new UnitSpinnerPanel(this.symbolIndentSpinner, -1.0f, UnitLabels.basicUnitNames);
        this.tabPosField = new UnitSpinnerPanel(this.tabPosSpinner, -1.0f, UnitLabels.basicUnitNames);
        this.textIndentField = new UnitSpinnerPanel(this.textIndentSpinner, -1.0f, UnitLabels.basicUnitNames);
        // All three fields accept the same range, -1584 to 1584, in the unit label also used by
        // stateChanged's conversions; stateChanged repeats the 1584 upper bound on its side.
        this.symbolIndentField.setLimits(-1584.0, 1584.0, true, false, 0.0, "\u78c5");
        this.tabPosField.setLimits(-1584.0, 1584.0, true, false, 0.0, "\u78c5");
        this.textIndentField.setLimits(-1584.0, 1584.0, true, false, 0.0, "\u78c5");
        // Fields are right-aligned: the label width is whatever is left to the left of the
        // spinners.
        xPos = this.dialogWidth - 2 * LayoutMetrics.margin - spinnerWidth;
        int fieldLabelWidth = xPos - LayoutMetrics.margin;
        this.symbolIndentSpinner.addDocumentListener();
        this.tabPosSpinner.addDocumentListener();
        this.textIndentSpinner.addDocumentListener();
        yPos += LayoutMetrics.rowHeight;
        this.symbolIndentField.addWithLabel(this.panel, LayoutMetrics.margin, yPos, new ELabel("\u7b26\u53f7\u7f29\u8fdb(A):", 'A'), fieldLabelWidth, this);
        this.textIndentField.addWithLabel(this.panel, LayoutMetrics.margin, yPos += LayoutMetrics.rowHeight, new ELabel("\u6587\u672c\u7f29\u8fdb(I):", 'I'), fieldLabelWidth, this);
        this.suffixCombo = new EComboBox(JalsaLioDefaults.FOLLOW_NAMES, spinnerWidth);
        this.suffixCombo.added(this.panel, LayoutMetrics.margin, yPos += LayoutMetrics.rowHeight, new ELabel("\u7b26\u53f7\u4e4b\u540e(W):", 'W'), fieldLabelWidth, this);
        this.tabPosCheckBox = new ECheckBox("\u5236\u8868\u4f4d\u6dfb\u52a0\u4f4d\u7f6e(B):", false, 'B', this);
        this.tabPosCheckBox.added(this.panel, LayoutMetrics.margin, yPos += LayoutMetrics.checkRowHeight);
        this.tabPosField.addWithLabel(this.panel, xPos, yPos, null, 0, this);
        yPos += LayoutMetrics.rowHeight;
        new ETitle("\u9884\u89c8", this.dialogWidth).added(this.panel, 0, yPos);
        yPos += LayoutMetrics.rowHeight;
        // Selects slot 0 as current while building the preview, so the preview, grid selection and
        // font button all start on the base symbol.
        this.previewPanel = new SingleLineCell(this.symbols[this.currentIndex = 0], LineChain.previewWidth, LineChain.previewHeight, 1, this.symbolSet, this.symbolSize, this.editable);
        EBeanUtilities.added(this.previewPanel, this.panel, (this.dialogWidth - LineChain.previewWidth) / 2, yPos, LineChain.previewWidth, LineChain.previewHeight);
        this.symbolGrid.setSelectedIndex(0, false);
        this.symbolGrid.addMouseListener(this);
        this.symbolGrid.addKeyListener(this);
        this.fontButton.addActionListener(this);
        this.charButton.addActionListener(this);
        this.pictureButton.addActionListener(this);
        Object character = null;
        // The font button is disabled for a picture bullet, since picture bullets take a fixed
        // picture font.
        this.fontButton.setEnabled(!this.symbols[this.currentIndex].isWrapped());
        yPos += LineChain.previewHeight + LayoutMetrics.buttonHeight + LayoutMetrics.bottomMargin;
        this.ok = new EButton("\u786e\u5b9a", this.panel, this.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, yPos - LayoutMetrics.buttonHeight, this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, this.dialogWidth - LayoutMetrics.buttonWidth, yPos - LayoutMetrics.buttonHeight, this);
        // Called only after the OK and Cancel buttons exist and the final height yPos is known;
        // the returned position is kept for the next instance.
        CustomBulletDialog.dialogPosition = this.init(CustomBulletDialog.dialogPosition, this.dialogWidth, yPos);
        this.ok.addActionListener(this);
        // The checkbox is ticked when flag bit 2 is clear. The checkbox handler keeps the flag on
        // baseSymbol in step with the tick.
        this.tabPosCheckBox.setSelected(!this.baseSymbol.isFlagBit2());
        this.tabPosField.setEnabled(this.tabPosCheckBox.isSelected());
        this.tabPosCheckBox.addActionListener(this);
        // In editable mode all position controls are disabled and no key, input-method or suffix
        // listeners are added; extraAction removes those listeners only in the non-editable case,
        // matching this branch.
        if (this.editable) {
            this.symbolIndentField.setEnabled(false);
            this.textIndentField.setEnabled(false);
            this.tabPosField.setEnabled(false);
            this.tabPosCheckBox.setEnabled(false);
            this.suffixCombo.setEditable(false);
        } else {
            this.suffixCombo.setSelectedIndex(this.baseSymbol.getLowBits());
            this.symbolIndentSpinner.getEditor().addKeyListener(this);
            this.textIndentSpinner.getEditor().addKeyListener(this);
            this.tabPosSpinner.getEditor().addKeyListener(this);
            this.tabPosSpinner.getEditor().addInputMethodListener(this);
            this.suffixCombo.addActionListener(this);
        }
        this.ok.requestFocus();
    }

    private void applyChanges() {
        // Set before close so extraAction does not bring the owner back.
        this.applied = true;
        int category = this.editable ? 37 : 53;
        if (this.fromDialog) {
            // Stamps the owner's source name only on the chosen bullet and only when the dialog
            // was opened from another dialog.
            this.symbols[this.currentIndex].setExtraText4(this.owner.getSourceName());
        }
        // Every slot is saved, not just the chosen one, so that edits to other cells persist. Slot
        // keys run 41, 46, ... 66 (1 + i*5 + 40) under category 37 or 53.
        for (int i = 0; i < 6; ++i) {
            AlignParams.attachCharStyle(this.symbolSet, this.symbols[i], this.textStyles[i]);
            AlignParams.saveRecentBullet(this.owner.mainControl, 0, category, 1 + i * 5 + 40, this.symbols[i]);
        }
        // Works on a clone so that the saved recent bullet keeps its own kind and position values.
        Paragraph src = (Paragraph)this.symbols[this.currentIndex].clone();
        src.setKind((byte)23);
        src.setAlignPositionValue(this.symbolIndent);
        // With flag bit 2 set (checkbox unticked) the tab offset follows the text indent;
        // otherwise it uses the tab position. The flag is read from the chosen bullet, while the
        // checkbox writes it on baseSymbol, which is slot 0.
        src.setTabOffsetValue(src.isFlagBit2() ? this.textIndent : this.tabPosition);
        src.setIndentValue(this.textIndent);
        src.setLowBits(this.suffixIndex);
        AlignParams.applyBullet(this.owner.mainControl, this.symbolSet, true, this.editable, this.kind, src);
        this.owner.mainControl.getOptions().setValue(0, 34, this.editable ? 4 : 1, this.kind);
        FontProvider.resultCode = 0;
        this.close();
        // The owner receives a separate clone from the one passed to applyBullet.
        src = (Paragraph)src.clone();
        this.owner.applyFormat(0, this.replaceMode, src, false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.ok) {
            this.applyChanges();
        } else if (source == this.tabPosCheckBox) {
            boolean checked = this.tabPosCheckBox.isSelected();
            this.baseSymbol.setFlagBit2(!checked);
            this.tabPosField.setEnabled(checked);
        } else if (source == this.charButton) {
            // Returns without opening the symbol dialog when the chosen bullet has no text.
            char[] chars = this.symbols[this.currentIndex].getText();
            if (chars == null) {
                return;
            }
            String string = null;
            if (this.textStyles[this.currentIndex] != null) {
                // Picks the Asian font name if the first character is CJK and the Latin one
                // otherwise, so the symbol dialog opens on the font currently used for that
                // character.
                string = FontUtils.isCjkChar(chars[0], false) ? (this.textStyles[this.currentIndex].getAsiaFontName() != null ? this.textStyles[this.currentIndex].getAsiaFontName() : null) : (this.textStyles[this.currentIndex].getLatinFontName() != null ? this.textStyles[this.currentIndex].getLatinFontName() : null);
            }
            this.charDialog = new SymbolDialog(this, true, String.valueOf(chars), string);
            boolean confirmed = this.charDialog.showDialog();
            // toChars can return two chars for a supplementary code point; the whole array becomes
            // the bullet text.
            chars = Character.toChars(this.charDialog.chosenCode());
            string = String.valueOf(chars);
            if (confirmed && string != null && string.length() > 0) {
                char ch = chars[0];
                string = this.charDialog.chosenFont();
                // symbol fonts take their characters from the 0xF000 range
                if (string != null && FontUtils.isSymbolFont(string) && (ch & 61440) == 0) {
                    ch = (char)(ch + 61440);
                }
                // A bullet with no style gets a new CharacterStyle before fonts are set, so the
                // setters below never run on null.
                if (this.textStyles[this.currentIndex] == null) {
                    this.textStyles[this.currentIndex] = new CharacterStyle(true);
                }
                // The Latin font is always set to the chosen font; the Asian font is set as well
                // only when the adjusted character is CJK.
                if (FontUtils.isCjkChar(ch, false)) {
                    this.textStyles[this.currentIndex].setAsiaFontName(string);
                }
                this.textStyles[this.currentIndex].setLatinFontName(string);
                // Clears any picture state so that a former picture bullet becomes a text bullet;
                // the font button is then enabled again.
                this.symbols[this.currentIndex].setWrapped(false);
                this.symbols[this.currentIndex].setAutoPicture(false);
                this.symbols[this.currentIndex].setPicturePath(null);
                this.symbols[this.currentIndex].setText(chars);
                this.fontButton.setEnabled(true);
                this.symbolGrid.setCellValue(this.symbols[this.currentIndex], this.currentIndex);
                this.symbolGrid.setCellImage(this.textStyles[this.currentIndex], this.currentIndex);
                this.symbolGrid.repaint();
                this.previewPanel.setItem(this.symbols[this.currentIndex]);
                this.previewPanel.applyStyle(this.textStyles[this.currentIndex]);
                this.previewPanel.repaint();
            }
            // The symbol dialog is dropped whether or not the user confirmed, and focus returns to
            // the grid.
            this.charDialog = null;
            this.symbolGrid.requestFocus();
        } else if (source == this.fontButton) {
            // Edits a clone of the current style, so that cancelling the font dialog leaves
            // textStyles unchanged. Results come back through execute, because this dialog is
            // passed as the controller.
            CharacterStyle attrs = this.textStyles[this.currentIndex] != null ? (CharacterStyle) this.textStyles[this.currentIndex].clone() : new CharacterStyle(true);
            attrs.setStyleName(String.valueOf(this.symbols[this.currentIndex].getText()));
            if (this.editable) {
                // Editable mode also passes the font source and the current selection indexes to
                // the font dialog.
                new FontDialog(this, true, attrs, 4, this, FontProvider.fontSource, ShapeUtil.getSelectionIndexes(this.getIMainControl()));
            } else {
                new FontDialog(this, true, attrs, 4, this);
            }
        } else if (source == this.pictureButton) {
            // Shows an OS-specific message and stops when no clip-art file of the required type
            // exists.
            if (!DoorsConfig.fileExistsForType(1, 0, null)) {
                if (UIConstants.OS == 1) {
                    MessageBox.show("w11546");
                } else {
                    MessageBox.show("w10602");
                }
                return;
            }
            // An existing picture bullet passes its external flag and path so the clip-art dialog
            // can start from them; a text bullet passes false and an empty path.
            boolean isPicture = this.symbols[this.currentIndex].isWrapped();
            boolean external = isPicture ? this.symbols[this.currentIndex].isAutoPicture() : false;
            String path = isPicture ? this.symbols[this.currentIndex].getPicturePath() : "";
            this.clipArtDialog = new InsertClipArt(this, this.owner.mainControl.getMainFrame(), this.owner.mainControl.getDocument().getFilePath(), true, 1, external, path);
            this.clipArtDialog.show();
            path = this.clipArtDialog.getInsertBulletFilePath();
            // A null path means no picture was chosen, and the bullet is left untouched.
            if (path == null) {
                return;
            }
            if (this.textStyles[this.currentIndex] == null) {
                this.textStyles[this.currentIndex] = new CharacterStyle(true);
            }
            external = this.clipArtDialog.isBulletFileExternal();
            this.symbols[this.currentIndex].setWrapped(true);
            this.symbols[this.currentIndex].setAutoPicture(external);
            this.symbols[this.currentIndex].setPicturePath(path);
            // A picture bullet keeps a single placeholder character as its text, which the picture
            // font set below renders.
            this.symbols[this.currentIndex].setText(new char[]{AlignParams.getPictureChar()});
            if (this.editable) {
                int size;
                // In editable mode the picture size is taken from the owner's size spinner. Values
                // below 1 fall back to 100.
                size = (int)this.owner.sizeSpinner.getValue(true);
                if (size < 1) {
                    size = 100;
                }
                this.symbols[this.currentIndex].setExtraInt(size);
            }
            // Resets colour and font style to automatic or none, so that a picture bullet does not
            // inherit the previous character's formatting.
            this.textStyles[this.currentIndex].setLatinFontName(JalsaLioDefaults.PICTURE_FONT_NAME);
            this.textStyles[this.currentIndex].setForeground(null);
            this.textStyles[this.currentIndex].setForegroundAuto(true);
            this.textStyles[this.currentIndex].setFontStyle((byte)-1);
            this.textStyles[this.currentIndex].setComplexFontStyle((byte)-1);
            this.fontButton.setEnabled(false);
            this.previewPanel.setItem(this.symbols[this.currentIndex]);
            this.previewPanel.applyStyle(this.textStyles[this.currentIndex]);
            this.previewPanel.repaint();
            this.symbolGrid.setCellValue(this.symbols[this.currentIndex], this.currentIndex);
            this.symbolGrid.setCellImage(this.textStyles[this.currentIndex], this.currentIndex);
            this.symbolGrid.repaint();
        } else if (source == this.suffixCombo) {
            // A tab position only makes sense after suffix 0. Other suffixes disable both the
            // checkbox and the field, and the field needs suffix 0 and a ticked checkbox.
            this.suffixIndex = (byte) this.suffixCombo.getSelectedIndex();
            this.tabPosCheckBox.setEnabled(this.suffixIndex == 0);
            this.tabPosField.setEnabled(this.suffixIndex == 0 && this.tabPosCheckBox.isSelected());
            this.previewPanel.setWidthMode(this.suffixIndex);
            this.previewPanel.repaint();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        // Arrow keys in the grid move the selection, so the current index and preview are
        // refreshed from the grid.
        if (source == this.symbolGrid) {
            this.currentIndex = this.symbolGrid.getSelectedIndex();
            this.refreshPreview(this.currentIndex);
        } else if (source == this.symbolIndentSpinner.getEditor() || source == this.textIndentSpinner.getEditor() || source == this.tabPosSpinner.getEditor()) {
            this.inputChanged = true;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        Object source = e.getSource();
        if (source == this.symbolIndentSpinner.getEditor() || source == this.textIndentSpinner.getEditor() || source == this.tabPosSpinner.getEditor()) {
            this.inputChanged = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        Object source = e.getSource();
        if (source == this.symbolIndentSpinner.getEditor() || source == this.textIndentSpinner.getEditor() || source == this.tabPosSpinner.getEditor()) {
            this.inputChanged = true;
        }
    }

    @Override
    public void inputMethodTextChanged(InputMethodEvent e) {
        // Input-method composition is registered only on the tab spinner's editor, and counts as
        // typed input there.
        this.inputChanged = true;
    }

    @Override
    public void caretPositionChanged(InputMethodEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only left presses change the selection; a double click then applies the clicked bullet
        // at once.
        if (SwingUtilities.isLeftMouseButton(e)) {
            this.currentIndex = this.symbolGrid.getSelectedIndex();
            this.refreshPreview(this.currentIndex);
            if (e.getClickCount() == 2) {
                this.applyChanges();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Reads the selection from the grid rather than from the index argument, then optionally
     * applies it.
     */
    public void selectAndApply(int index, boolean apply) {
        this.currentIndex = this.symbolGrid.getSelectedIndex();
        this.refreshPreview(this.currentIndex);
        if (apply) {
            this.applyChanges();
        }
    }

    private void refreshPreview(int index) {
        // Applies the style before the item, then disables the font button for picture bullets.
        this.previewPanel.applyStyle(this.textStyles[index]);
        this.previewPanel.setItem(this.symbols[index]);
        this.previewPanel.repaint();
        this.fontButton.setEnabled(!this.symbols[index].isWrapped());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source == this.symbolIndentSpinner) {
            // Empty text, or a converted value above 1584, leaves the stored symbol indent as it
            // was.
            String trimmed = this.symbolIndentSpinner.getEditor().getText().trim();
            float v = 0.0f;
            if (trimmed.length() > 0 && (v = (float)this.symbolIndentField.convertUnitValue("\u78c5")) <= 1584.0f) {
                this.symbolIndent = v;
            }
            // When the symbol indent passes the tab position, the tab either follows it
            // (symbolIndentFixed false) or, with both fixed flags set, resets to 0. For example,
            // an indent of 36 over a tab of 18 gives a tab of 36.
            if (this.symbolIndent > this.tabPosition) {
                if (!this.symbolIndentFixed) {
                    this.tabPosition = this.symbolIndent;
                    this.tabPosField.convertAndSetValue(this.tabPosition, "\u78c5");
                } else if (this.tabPosFixed) {
                    this.tabPosition = 0.0f;
                    this.tabPosSpinner.setValue(0.0);
                }
                this.previewPanel.setMinWidth(this.tabPosition);
            }
            this.previewPanel.setSpacing(this.symbolIndent);
            this.previewPanel.repaint();
        } else if (source == this.textIndentSpinner) {
            String trimmed = this.textIndentSpinner.getEditor().getText().trim();
            float v = 0.0f;
            if (trimmed.length() > 0 && (v = (float)this.textIndentField.convertUnitValue("\u78c5")) <= 1584.0f) {
                this.textIndent = v;
            }
            this.previewPanel.setSecondOffset(this.textIndent);
            this.previewPanel.repaint();
        } else if (source == this.tabPosSpinner) {
            // Tab position accepts the same empty and upper-bound rules as the symbol indent.
            String trimmed = this.tabPosSpinner.getEditor().getText().trim();
            float v = 0.0f;
            if (trimmed.length() > 0 && (v = (float)this.tabPosField.convertUnitValue("\u78c5")) <= 1584.0f) {
                this.tabPosition = v;
            }
            // A tab position set by the spinner arrows (no typed input) that falls below the
            // symbol indent is raised to it, unless only symbolIndentFixed is set. For example,
            // indent 36 and arrow value 30 give 36, shown as 0 when tabPosFixed is set.
            if (!(this.inputChanged || this.tabPosition >= this.symbolIndent || this.symbolIndentFixed && !this.tabPosFixed)) {
                this.tabPosition = this.symbolIndent;
                this.tabPosField.convertAndSetValue(this.tabPosFixed ? 0.0f : this.tabPosition, "\u78c5");
            }
            this.previewPanel.setMinWidth(this.tabPosition);
            this.previewPanel.repaint();
        }
    }

    @Override
    protected void extraAction() {
        // A dialog closed without applying shows the owner again, unless the owner is an auto
        // template.
        if (!this.applied && !this.owner.isAutoTemplate) {
            this.owner.setVisible(true);
        }
        // Removes exactly the listeners buildUi added, with the key, input-method, document and
        // combo listeners only in non-editable mode, so that the dialog can be released.
        this.ok.removeActionListener(this);
        this.setButton(null, null);
        this.fontButton.removeActionListener(this);
        this.charButton.removeActionListener(this);
        this.pictureButton.removeActionListener(this);
        this.symbolIndentSpinner.removeChangeListener(this);
        this.tabPosSpinner.removeChangeListener(this);
        this.textIndentSpinner.removeChangeListener(this);
        this.tabPosCheckBox.removeActionListener(this);
        if (!this.editable) {
            this.symbolIndentSpinner.getEditor().removeKeyListener(this);
            this.textIndentSpinner.getEditor().removeKeyListener(this);
            this.tabPosSpinner.getEditor().removeKeyListener(this);
            this.tabPosSpinner.getEditor().removeInputMethodListener(this);
            this.symbolIndentSpinner.removeDocumentListener();
            this.tabPosSpinner.removeDocumentListener();
            this.textIndentSpinner.removeDocumentListener();
            this.suffixCombo.removeActionListener(this);
        }
        this.previewPanel = null;
        if (this.symbolGrid != null) {
            this.symbolGrid.removeMouseListener(this);
            this.symbolGrid.removeKeyListener(this);
            this.symbolGrid = null;
        }
        this.owner = null;
        this.symbolSet = null;
        this.charLabel = null;
        this.charDialog = null;
        this.fontButton = null;
        this.charButton = null;
        this.pictureButton = null;
        this.symbolIndentField = null;
        this.tabPosField = null;
        this.textIndentField = null;
        this.symbolIndentSpinner = null;
        this.tabPosSpinner = null;
        this.textIndentSpinner = null;
        this.tabPosCheckBox = null;
        this.suffixCombo = null;
        this.clipArtDialog = null;
        // Clears each slot before dropping the array.
        if (this.symbols != null) {
            for (int i = 0; i < this.symbols.length; ++i) {
                this.symbols[i] = null;
            }
            this.symbols = null;
        }
        if (this.baseSymbol != null) {
            this.baseSymbol = null;
        }
        this.textStyles = null;
    }

    @Override
    public Object execute(Object attrs, int start, int end) {
        // A null result from the font dialog leaves the current style unchanged.
        if (attrs == null) {
            return null;
        }
        // Replaces the current slot's style with the font dialog's result and updates the preview
        // and grid cell. The same style is returned to the caller.
        this.textStyles[this.currentIndex] = (CharacterStyle)attrs;
        this.previewPanel.applyStyle(this.textStyles[this.currentIndex]);
        this.previewPanel.repaint();
        this.symbolGrid.setCellImage(this.textStyles[this.currentIndex], this.currentIndex);
        this.symbolGrid.repaint();
        return this.textStyles[this.currentIndex];
    }
}
