/*
 * Builds and runs a settings panel for revision marks, comment balloons and balloon printing,
 * reading its values from a document's revision tracker and writing them back. buildControls lays
 * out the controls in one top-to-bottom pass, then calls loadSettings, which fills them from the
 * tracker's integer settings array and from page metrics at the caret. actionPerformed and
 * stateChanged keep the preview, the enabled state and the balloon width in step while the user
 * edits; the width is held both as a percentage and as an absolute value. saveSettings writes the
 * controls back into a copy of the array, and clearReference drops listeners and references.
 * buildControls must run before the other methods, since they use the controls it creates.
 */
package app.backup.settings;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format.presets.FontOptions;
import app.shape.draw.SelectionUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.style2.WpDocument;

import ui.LayoutMetrics;
import layout.dialog.DialogMetrics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditOptionsPanel extends EPanel implements ActionListener,
		ChangeListener {

	/**
	 * Mark styles for deleted text. Index 0 "(无)" means no mark and is stored as -1, so combo
	 * index i maps to stored value i - 1 (index 5 is stored as 4). The other option lists reuse
	 * these entries, so equal indices mean the same style.
	 */
	final String[] deleteOptions = { "(无)", "仅颜色",
			FontOptions.fontStyleNames[1], FontOptions.fontStyleNames[2],
			FontOptions.underlineStyles[2], FontOptions.underlineStyles[3],
			"删除线", "隐藏" };

	/**
	 * The first seven delete styles, without the last "隐藏" entry.
	 */
	final String[] insertOptions = { deleteOptions[0], deleteOptions[1],
			deleteOptions[2], deleteOptions[3], deleteOptions[4],
			deleteOptions[5], deleteOptions[6] };

	/**
	 * The first six delete styles, without "删除线" and "隐藏".
	 */
	final String[] formatOptions = { deleteOptions[0], deleteOptions[1],
			deleteOptions[2], deleteOptions[3], deleteOptions[4],
			deleteOptions[5] };

	/**
	 * Choices for the changed-line marker; the selected index is stored unchanged and is also
	 * passed to the preview as its mode.
	 */
	final String[] borderOptions = { deleteOptions[0], "左侧框线", "右侧框线",
			"外侧框线" };

	/**
	 * Balloon modes. Index 1 ("从不") disables the balloon width, unit, margin, connecting-line and
	 * orientation controls, and on save it triggers a markup update.
	 */
	static final String[] commentModeOptions = { "总是", "从不", "仅用于批注/格式" };

	/**
	 * Which margin the width calculations use: index 0 selects leftMargin, any other index
	 * rightMargin.
	 */
	static final String[] pageAlignOptions = { "靠左", "靠右" };

	static final String[] paperOrientationOptions = { "自动", "保留", "强制横向" };

	/**
	 * The shared color list with an extra "按作者" entry at index 0, so its indices are one higher
	 * than those of DialogResources.colorNames; editColorCombo uses the unshifted list.
	 */
	String[] colorNames;

	/**
	 * Set at the end of buildControls; clearReference removes listeners only when it is true,
	 * because the controls exist only after building.
	 */
	boolean initialized;

	private AppContext2 application;

	/**
	 * Set to true when the width spinner changes or the unit combo fires an action.
	 */
	protected boolean modified;

	private EDialog owner;

	/**
	 * Mode 1 reads and writes the active editor's document; mode 2 finds the document from the
	 * view and disables the balloon and print controls.
	 */
	private int mode;

	ETitle markTitle;

	ETitle commentTitle;

	ETitle printTitle;

	private EComboBox insertTypeCombo;

	private EComboBox insertColorCombo;

	private EComboBox deleteTypeCombo;

	private EComboBox deleteColorCombo;

	private EComboBox formatCombo;

	private EComboBox formatColorCombo;

	private EComboBox editLineCombo;

	private EComboBox editColorCombo;

	private EComboBox commentColorCombo;

	private EComboBox commentModeCombo;

	private ESpinner widthSpinner;

	private EComboBox unitCombo;

	private EComboBox marginCombo;

	private ECheckBox showLinesCheck;

	private EComboBox orientationCombo;

	/**
	 * Shows the changed-line marker; its mode and color follow editLineCombo and editColorCombo.
	 */
	private MarkerPanel preview;

	/**
	 * Page width and the two margins of the section at the caret, filled by loadPageMetrics and
	 * used in every width conversion and range limit.
	 */
	private float paperWidth;

	/**
	 * Balloon width in the unit that DlgUtility.fromUnit produces, not in the display unit shown
	 * in the spinner.
	 */
	private float widthValue;

	/**
	 * Balloon width as a percentage from 0 to 100.
	 */
	private float percentValue;

	private float leftMargin;

	private float rightMargin;

	/**
	 * The application's measurement unit, used to index DlgUtility.unitNames and to convert widths
	 * for display.
	 */
	private int unitIndex;

	/**
	 * Spinner step for absolute widths: 0.1 for unit indices 0 and 1, otherwise 1.0.
	 */
	private float stepSize;

	private static final long serialVersionUID = 1L;

	/**
	 * Only stores its arguments; no controls exist until buildControls runs.
	 */
	public EditOptionsPanel(AppContext2 application, EDialog parent, int mode) {
		this.application = application;
		owner = parent;
		this.mode = mode;
	}

	/**
	 * Places each control at a fixed position. After each row currentY grows by one row height
	 * plus ROW_GAP, and after each title by TITLE_HEIGHT.
	 */
	protected void buildControls() {
		unitIndex = application.getOptions().getMeasureUnit();
		stepSize = (unitIndex == 0 || unitIndex == 1) ? 0.1f
				: 1.0f;
		// Prepends the "按作者" entry to a copy of the shared color names.
		final int length = DialogResources.colorNames.length;
		colorNames = new String[length + 1];
		colorNames[0] = "按作者";
		System.arraycopy(DialogResources.colorNames, 0, colorNames, 1, length);
		final FontMetrics fm = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);
		int labelStartX = 0;
		int totalWidth = ConfirmableDialog.baseWidth - LayoutMetrics.GAP;
		int groupX = LayoutMetrics.GAP * 2;
		// The left label column is as wide as the widest of the eight labels plus one gap, so
		// every left-hand control starts at the same x.
		int groupOffsetX = Math.max(
				Math.max(
						Math.max(fm.stringWidth("插入内容(I):"),
								fm.stringWidth("删除内容(D):")),
						Math.max(fm.stringWidth("格式(F):"),
								fm.stringWidth("修订行(A):"))),
				Math.max(
						Math.max(fm.stringWidth("批注颜色(N):"),
								fm.stringWidth("指定宽度(W):")),
						Math.max(fm.stringWidth("边距(M):"),
								fm.stringWidth("纸张方向(P):")))) + LayoutMetrics.GAP;
		// Right-hand color combos start at half the dialog width, or further right if the left
		// label and combo would otherwise reach them.
		int controlOffsetX = Math.max(ConfirmableDialog.baseWidth / 2, groupX
				+ groupOffsetX + LayoutMetrics.COMBO_WIDTH + LayoutMetrics.GAP * 2);
		int currentY = labelStartX;
		this.markTitle = new ETitle("标记",
				totalWidth);
		this.markTitle.added(this, LayoutMetrics.GAP, currentY);
		currentY += LayoutMetrics.TITLE_HEIGHT;
		this.insertTypeCombo = new EComboBox(this.insertOptions,
				LayoutMetrics.COMBO_WIDTH);
		// These initial selections stay in effect when no document is found and loadSettings
		// returns early.
		this.insertTypeCombo.setSelectedIndex(1);
		this.insertTypeCombo.added(this, groupX, currentY, new ELabel(
				"插入内容(I):", 'I'),
				groupOffsetX, owner);
		this.insertColorCombo = new EComboBox(this.colorNames,
				LayoutMetrics.COMBO_WIDTH);
		this.insertColorCombo.setRenderer(new ColorRenderer());
		this.insertColorCombo.setMaximumRowCount(6);
		this.insertColorCombo.added(this, controlOffsetX, currentY,
				new ELabel("颜色(C):", 'C'),
				(UIConstants.OS == 1) ? DialogMetrics.COLOR_LABEL_WIDTH
						+ UIConstants.DPIAdjust(10) : DialogMetrics.COLOR_LABEL_WIDTH,
				owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.deleteTypeCombo = new EComboBox(this.deleteOptions,
				LayoutMetrics.COMBO_WIDTH);
		this.deleteTypeCombo.setSelectedIndex(5);
		this.deleteTypeCombo.added(this, groupX, currentY, new ELabel(
				"删除内容(D):", 'D'),
				groupOffsetX, owner);
		this.deleteColorCombo = new EComboBox(this.colorNames,
				LayoutMetrics.COMBO_WIDTH);
		this.deleteColorCombo.setRenderer(new ColorRenderer());
		this.deleteColorCombo.setMaximumRowCount(6);
		this.deleteColorCombo.added(this, controlOffsetX, currentY,
				new ELabel("颜色(O):", 'O'),
				(UIConstants.OS == 1) ? DialogMetrics.COLOR_LABEL_WIDTH
						+ UIConstants.DPIAdjust(10) : DialogMetrics.COLOR_LABEL_WIDTH,
				owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.formatCombo = new EComboBox(this.formatOptions,
				LayoutMetrics.COMBO_WIDTH);
		this.formatCombo.setSelectedIndex(4);
		this.formatCombo.added(this, groupX, currentY, new ELabel(
				"格式(F):", 'F'),
				groupOffsetX, owner);
		this.formatColorCombo = new EComboBox(this.colorNames,
				LayoutMetrics.COMBO_WIDTH);
		this.formatColorCombo.setRenderer(new ColorRenderer());
		this.formatColorCombo.setMaximumRowCount(6);
		this.formatColorCombo.added(this, controlOffsetX, currentY,
				new ELabel("颜色(L):", 'L'),
				(UIConstants.OS == 1) ? DialogMetrics.COLOR_LABEL_WIDTH
						+ UIConstants.DPIAdjust(10) : DialogMetrics.COLOR_LABEL_WIDTH,
				owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.editLineCombo = new EComboBox(this.borderOptions,
				LayoutMetrics.COMBO_WIDTH);
		this.editLineCombo.setSelectedIndex(1);
		this.editLineCombo.added(this, groupX, currentY, new ELabel(
				"修订行(A):", 'A'),
				groupOffsetX, owner);
		// This combo uses the color names without the "按作者" entry, so its stored index is not
		// offset like those of the other color combos.
		this.editColorCombo = new EComboBox(
				DialogResources.colorNames, LayoutMetrics.COMBO_WIDTH);
		this.editColorCombo.setRenderer(new ColorRenderer());
		this.editColorCombo.setMaximumRowCount(6);
		this.editColorCombo.added(this, controlOffsetX, currentY,
				new ELabel("颜色(R):", 'R'),
				(UIConstants.OS == 1) ? DialogMetrics.COLOR_LABEL_WIDTH
						+ UIConstants.DPIAdjust(10) : DialogMetrics.COLOR_LABEL_WIDTH,
				owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.preview = new MarkerPanel(DialogMetrics.PREVIEW_CONTENT_WIDTH,
				DialogMetrics.PREVIEW_HEIGHT);
		// Mode 1 matches the initial editLineCombo selection.
		this.preview.setMode(1);
		this.preview.setBorder(new LineBorder(Color.black));
		this.preview.setSize(DialogMetrics.PREVIEW_WIDTH,
				DialogMetrics.PREVIEW_HEIGHT);
		this.preview.added(this, groupX + groupOffsetX, currentY);
		currentY += DialogMetrics.PREVIEW_HEIGHT + LayoutMetrics.ROW_GAP;
		this.commentColorCombo = new EComboBox(
				this.colorNames, LayoutMetrics.COMBO_WIDTH);
		this.commentColorCombo.setRenderer(new ColorRenderer());
		this.commentColorCombo.setMaximumRowCount(6);
		this.commentColorCombo.added(
				this,
				groupX,
				currentY,
				new ELabel("批注颜色(N):", 'N'), groupOffsetX,
				owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.commentTitle = new ETitle("批注框",
				totalWidth);
		this.commentTitle.added(this, LayoutMetrics.GAP, currentY);
		currentY += LayoutMetrics.TITLE_HEIGHT;
		// Wide enough for the longest mode text plus two control heights, but never narrower than
		// a standard combo.
		int comboWidth = Math
				.max(fm.stringWidth("仅用于批注/格式") + 2 * LayoutMetrics.CONTROL_HEIGHT,
						LayoutMetrics.COMBO_WIDTH);
		this.commentModeCombo = new EComboBox(commentModeOptions, comboWidth);
		final String message = "使用“批注框”(打印视图)(B):";
		// 66 is the character code of 'B', so the mnemonic underline lands on the B inside "(B)".
		final int n = message.indexOf(66);
		final ELabel label = new ELabel(message, 'B');
		label.setDisplayedMnemonicIndex(n);
		this.commentModeCombo.added(this, groupX, currentY, label,
				LayoutMetrics.GAP + fm.stringWidth(message), owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		// Fits the unit name, five 'w' widths and the text margins, with
		// LayoutMetrics.spinnerWidth as a minimum; the margin and orientation combos reuse this
		// width.
		int spinnerWidth = Math.max(
				fm.stringWidth(DlgUtility.unitNames[this.unitIndex])
						+ fm.charWidth('w') * 5 + LayoutMetrics.TEXT_MARGIN * 2,
				LayoutMetrics.spinnerWidth);
		this.widthSpinner = new ESpinner(21.0, 1.0, spinnerWidth, 2,
				"%", this);
		this.widthSpinner.enableCheck();
		this.widthSpinner.enableBlank();
		this.widthSpinner.added(this, groupX, currentY, new ELabel(
				"指定宽度(W):", 'W'),
				groupOffsetX, owner);
		// Index 0 means the width is a percentage; index 1 means it is in the application's
		// measurement unit.
		this.unitCombo = new EComboBox(new String[] {
				"百分比",
				DlgUtility.unitNames[this.unitIndex] }, LayoutMetrics.COMBO_WIDTH);
		this.unitCombo
				.added(this,
						groupX + groupOffsetX + this.widthSpinner.getWidth()
								+ 2 * LayoutMetrics.GAP, currentY, new ELabel(
								"度量单位(E):", 'E'),
								fm.stringWidth("度量单位(E):")
										+ LayoutMetrics.GAP, owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.marginCombo = new EComboBox(pageAlignOptions, spinnerWidth);
		this.marginCombo.added(this, groupX, currentY, new ELabel(
				"边距(M):", 'M'),
				groupOffsetX, owner);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.showLinesCheck = new ECheckBox("显示与文字的连线(S)", false, 'S', owner);
		this.showLinesCheck.added(this, groupX, currentY);
		currentY += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.ROW_GAP;
		this.printTitle = new ETitle("打印(包括批注框)",
				totalWidth);
		this.printTitle.added(this, LayoutMetrics.GAP, currentY);
		currentY += LayoutMetrics.TITLE_HEIGHT;
		this.orientationCombo = new EComboBox(paperOrientationOptions,
				spinnerWidth);
		this.orientationCombo.added(this, groupX, currentY, new ELabel(
				"纸张方向(P):", 'P'), groupOffsetX,
				owner);
		// In mode 2 the balloon and print settings start out disabled.
		if (mode == 2) {
			this.commentTitle.setEnabled(false);
			this.commentModeCombo.setEnabled(false);
			this.widthSpinner.setEnabled(false);
			this.unitCombo.setEnabled(false);
			this.marginCombo.setEnabled(false);
			this.showLinesCheck.setEnabled(false);
			this.printTitle.setEnabled(false);
			this.orientationCombo.setEnabled(false);
		}
		this.initialized = true;
		// These listeners are added before loadSettings so the selections it restores can update
		// the preview and enabled state through actionPerformed.
		this.commentModeCombo.addActionListener(this);
		this.editLineCombo.addActionListener(this);
		this.editColorCombo.addActionListener(this);
		this.loadSettings();
		// The unit listener is added only after loading, so restoring the stored unit does not set
		// modified or reformat the spinner before loadSettings does so itself.
		this.unitCombo.addActionListener(this);
	}

	/**
	 * Returns without change if no editor is found. Otherwise it copies the tracker's settings
	 * array into the controls, reads page metrics, then fills the width spinner.
	 */
	private void loadSettings() {
		TextEditor textEditor = null;
		if (this.mode == 1) {
			textEditor = EditorHelper.getActiveEditor(application);
		} else if (this.mode == 2) {
			textEditor = SelectionUtil.findDocumentFromView(application);
		}
		if (textEditor == null) {
			return;
		}
		final DocumentModel wpDocument = textEditor.getDocument();
		final int[] settings = ((WpDocument) wpDocument).getRevisionTracker().getRevisionSettings();
		// Stored styles are one lower than combo indices, with -1 for none: stored -1 selects
		// index 0 and stored 3 selects index 4.
		this.insertTypeCombo.setSelectedIndex(settings[0] + 1);
		this.insertColorCombo.setSelectedIndex(settings[1]);
		this.deleteTypeCombo
				.setSelectedIndex((settings[2] == -1) ? 0
						: (settings[2] + 1));
		this.deleteColorCombo.setSelectedIndex(settings[3]);
		this.formatCombo
				.setSelectedIndex((settings[4] == -1) ? 0
						: (settings[4] + 1));
		this.formatColorCombo.setSelectedIndex(settings[5]);
		this.editLineCombo.setSelectedIndex(settings[6]);
		this.editColorCombo.setSelectedIndex(settings[7]);
		this.commentColorCombo.setSelectedIndex(settings[8]);
		// The balloon mode comes from the tracker's color type rather than from settings[9], which
		// saveSettings writes.
		this.commentModeCombo.setSelectedIndex(((WpDocument) wpDocument).getRevisionTracker()
				.getColorType());
		this.unitCombo.setSelectedIndex(settings[11]);
		this.marginCombo.setSelectedIndex(settings[12]);
		this.showLinesCheck
				.setSelected(settings[13] == 1);
		this.orientationCombo
				.setSelectedIndex(settings[14]);
		// Page metrics must be read before the width is converted, since both conversions depend
		// on paperWidth and the margins.
		this.loadPageMetrics();
		// settings[10] holds the width times 100, so 2150 becomes 21.5. It fills the percentage or
		// the absolute width according to the restored unit.
		if (this.unitCombo.getSelectedIndex() == 0) {
			this.percentValue = settings[10] / 100.0f;
		} else {
			this.widthValue = settings[10] / 100.0f;
		}
		// Shows the loaded value, then derives the other representation from the spinner so both
		// fields are set.
		this.updateWidthSpinner();
		this.convertWidthValue(this.unitCombo.getSelectedIndex());
	}

	/**
	 * Like loadSettings, it finds the editor by mode and returns quietly if there is none. It
	 * works on a copy of the current settings, so array entries this panel does not edit keep
	 * their values.
	 */
	protected void saveSettings() {
		TextEditor textEditor = null;
		if (this.mode == 1) {
			textEditor = EditorHelper.getActiveEditor(application);
		} else if (this.mode == 2) {
			textEditor = SelectionUtil.findDocumentFromView(application);
		}
		if (textEditor == null) {
			return;
		}
		final DocumentModel wpDocument = textEditor.getDocument();
		final int[] current = ((WpDocument) wpDocument).getRevisionTracker().getRevisionSettings();
		final int[] array = new int[current.length];
		System.arraycopy(current, 0, array, 0, current.length);
		// The inverse of the mapping in loadSettings: index 0 becomes -1 and index i becomes i -
		// 1.
		array[0] = this.insertTypeCombo
				.getSelectedIndex() - 1;
		array[1] = this.insertColorCombo
				.getSelectedIndex();
		int n;
		// A selected index of 0, or -1 when nothing is selected, is stored as -1.
		if ((n = this.deleteTypeCombo.getSelectedIndex()) > 0) {
			--n;
		} else {
			n = -1;
		}
		array[2] = n;
		array[3] = this.deleteColorCombo
				.getSelectedIndex();
		if ((n = this.formatCombo.getSelectedIndex()) > 0) {
			--n;
		} else {
			n = -1;
		}
		array[4] = n;
		array[5] = this.formatColorCombo
				.getSelectedIndex();
		array[6] = this.editLineCombo
				.getSelectedIndex();
		array[7] = this.editColorCombo
				.getSelectedIndex();
		array[8] = this.commentColorCombo
				.getSelectedIndex();
		array[9] = this.commentModeCombo
				.getSelectedIndex();
		// Selecting "从不" makes the text service update the editor's markup with argument 1.
		if (this.commentModeCombo.getSelectedIndex() == 1) {
			EditorHelper.getTextService().updateMarkup(
					textEditor, 1);
		}
		// The balloon mode is also stored in the document manager under key 407 and, below, in the
		// application's track options at index 9.
		application.getDocumentManager().putInt(407,
				this.commentModeCombo.getSelectedIndex());
		// The width is saved times 100 and truncated to an int, so 21.5% is stored as 2150. An
		// absolute width is first converted from the display unit.
		if (this.unitCombo.getSelectedIndex() == 1) {
			array[10] = (int) (DlgUtility
					.fromUnit((float) this.widthSpinner.getValue(true),
							this.unitIndex) * 100.0f);
		} else {
			array[10] = (int) (this.widthSpinner
					.getValue() * 100.0);
		}
		array[11] = this.unitCombo.getSelectedIndex();
		array[12] = this.marginCombo
				.getSelectedIndex();
		array[13] = this.showLinesCheck.isSelected() ? 1
				: 0;
		array[14] = this.orientationCombo
				.getSelectedIndex();
		((WpDocument) wpDocument).getRevisionTracker().setRevisionSettings(array);
		final int[] trackOptions = application.getOptions().getTrackOptions();
		trackOptions[9] = array[9];
		application.getOptions().setTrackOptions(trackOptions);
		// The document is laid out again over area 0 only when CellHelper counts more than zero
		// values of kind 65 in its content; in mode 1 the text service resets the layout first.
		if (CellHelper.getValueCount(wpDocument.getContent(),
				65) > 0) {
			final long start = wpDocument.getAreaStart(0L);
			final long end = wpDocument.getAreaEnd(0L);
			if (this.mode == 1) {
				EditorHelper.getTextService().resetLayout(
						wpDocument, null);
			}
			wpDocument.relayout(start, end - start);
		}
	}

	/**
	 * Shows a range error and returns true when the spinner value is outside the allowed range for
	 * the current unit; otherwise returns false.
	 */
	protected boolean validateWidth() {
		int check = -1;
		// Percentages must lie between 0 and 100.
		if (this.unitCombo.getSelectedIndex() == 0) {
			check = DlgUtility.checkRange(100.0f, 0.0f,
					this.widthSpinner, true);
			if (check > 0) {
				DlgUtility.showRangeError(this.owner, 100.0f, 0.0f,
						this.widthSpinner, null, check, true);
				return true;
			}
			return false;
		} else {
			// For absolute widths the upper bound is twice paperWidth minus the margin chosen in
			// marginCombo; the error shows that bound in the display unit with its unit name.
			check = DlgUtility.checkRange(this.paperWidth
					+ this.paperWidth
					- ((this.marginCombo.getSelectedIndex() == 0) ? this.leftMargin
							: this.rightMargin), 0.0f, this.widthSpinner,
					true);
			if (check > 0) {
				DlgUtility
						.showRangeError(this.owner,
								DlgUtility.toDisplayUnit(
										this.paperWidth
												+ this.paperWidth
												- ((this.marginCombo
														.getSelectedIndex() == 0) ? this.leftMargin
														: this.rightMargin),
										this.unitIndex),
								0.0f, this.widthSpinner, DlgUtility.getUnitName(this.unitIndex),
								check, true);
				return true;
			}
			return false;
		}
	}

	/**
	 * Reacts to the combos that have this panel as listener, matching the event source by
	 * identity.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		if (source == this.editLineCombo) {
			this.preview.setMode(this.editLineCombo.getSelectedIndex());
			this.preview.repaint();
		} else if (source == this.editColorCombo) {
			// Skips the update when nothing is selected; otherwise it parses the color from the
			// item's text.
			if (this.editColorCombo.getSelectedIndex() != -1) {
				this.preview.setColor(DialogResources
						.parseColor(this.editColorCombo.getSelectedItem()
								.toString()));
				this.preview.repaint();
			}
		} else if (source == this.commentModeCombo) {
			// Balloon mode index 1 disables the controls that only apply when balloons are used,
			// and any other index enables them.
			if (this.commentModeCombo.getSelectedIndex() == 1) {
				this.widthSpinner.setEnabled(false);
				this.unitCombo.setEnabled(false);
				this.marginCombo.setEnabled(false);
				this.showLinesCheck.setEnabled(false);
				this.orientationCombo.setEnabled(false);
			} else {
				this.widthSpinner.setEnabled(true);
				this.unitCombo.setEnabled(true);
				this.marginCombo.setEnabled(true);
				this.showLinesCheck.setEnabled(true);
				this.orientationCombo.setEnabled(true);
			}
		} else if (source == this.unitCombo) {
			// Switching units counts as a change and reformats the spinner for the new unit.
			this.modified = true;
			this.updateWidthSpinner();
		}
	}

	/**
	 * Reformats the spinner for the selected unit from percentValue or widthValue. It leaves the
	 * spinner unchanged when validateWidth reports an out-of-range value.
	 */
	private void updateWidthSpinner() {
		if (this.validateWidth()) {
			return;
		}
		if (this.unitCombo.getSelectedIndex() == 0) {
			this.widthSpinner
					.setUnitString("%");
			this.widthSpinner.setValue(this.percentValue);
			this.widthSpinner.setLimit(0.0, 100.0, false, false, 0.0);
			this.widthSpinner.setIncrement(1.0);
		} else {
			this.widthSpinner.setIncrement(this.stepSize);
			this.widthSpinner.setUnitString(DlgUtility.unitNames[this.unitIndex]);
			this.widthSpinner.setValue(DlgUtility.toDisplayUnit(this.widthValue,
					this.unitIndex));
			// The upper limit is 1584.05 minus paperWidth and the chosen margin, converted to the
			// display unit and rounded to two decimals; for example 12.345 becomes round(1234.5) /
			// 100 = 12.35.
			this.widthSpinner
					.setLimit(
							0.0,
							Math.round(
									100.0f
											* DlgUtility.toDisplayUnit(
													1584.05f
															- this.paperWidth
															- ((this.marginCombo
																	.getSelectedIndex() == 0) ? this.leftMargin
																	: this.rightMargin),
													this.unitIndex))
									/ 100.0f, false, false, 0.0);
		}
	}

	/**
	 * Reads the page width and margins for the cell holding the caret in the active editor,
	 * whatever the mode, so it needs an active editor.
	 */
	private void loadPageMetrics() {
		final TextEditor activeEditor = EditorHelper.getActiveEditor(application);
		final DocumentModel wpDocument = activeEditor.getDocument();
		final CellFormat format = wpDocument.getEditor();
		long start = activeEditor.getCaret().getStart();
		long end = activeEditor.getCaret().getEnd();
		// When the caret range is reversed, the lower end is used.
		if (start > end) {
			start = end;
			activeEditor.getCaret().getStart();
		}
		// The caret position is converted to a document offset before the element and its cell are
		// looked up.
		final CellRef cell = wpDocument.getElementAt(EditorHelper.getTextService().toDocumentOffset(
				activeEditor, start)).getCellRef();
		final short[] pageAttributes = format.getPageAttributes(cell);
		final short[] marginAttributes = format.getMarginAttributes(cell);
		this.paperWidth = format.getPageWidth(pageAttributes);
		this.leftMargin = format.getLeftMargin(marginAttributes);
		this.rightMargin = format.getRightMargin(marginAttributes);
	}

	/**
	 * Detaches listeners and nulls the controls, so the panel no longer keeps the dialog, the
	 * application or its controls reachable.
	 */
	@Override
	public void clearReference() {
		// Without this check the listener calls would hit controls that were never built.
		if (this.initialized) {
			this.commentModeCombo.removeActionListener(this);
			this.editLineCombo.removeActionListener(this);
			this.unitCombo.removeActionListener(this);
			this.preview.clearReference();
		}
		this.owner = null;
		this.insertTypeCombo = null;
		this.insertColorCombo = null;
		this.deleteTypeCombo = null;
		this.deleteColorCombo = null;
		this.formatCombo = null;
		this.formatColorCombo = null;
		this.editLineCombo = null;
		this.editColorCombo = null;
		this.commentColorCombo = null;
		this.commentModeCombo = null;
		this.unitCombo = null;
		this.marginCombo = null;
		this.orientationCombo = null;
		this.showLinesCheck = null;
		this.widthSpinner = null;
		this.preview = null;
		this.markTitle = null;
		this.commentTitle = null;
		this.printTitle = null;
		this.showLinesCheck = null;
		application = null;
	}

	/**
	 * Only changes of the width spinner matter. Each one recomputes the other width representation
	 * for the current unit and marks the panel modified.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == this.widthSpinner) {
			this.convertWidthValue(this.unitCombo.getSelectedIndex());
			this.modified = true;
		}
	}

	// Keeps the percentage and the absolute balloon width in step with the spinner value.
	private void convertWidthValue(final int n) {
		// The margin is chosen by marginCombo: index 0 uses leftMargin, any other index
		// rightMargin.
		final float n2 = (this.marginCombo.getSelectedIndex() == 0) ? this.leftMargin
				: this.rightMargin;
		// n is the unit index; 0 means the spinner shows a percentage.
		if (n == 0) {
			this.percentValue = (float) this.widthSpinner.getValue();
			// With q = percent / 100, width = (paperWidth + paperWidth * q - margin) * q. For
			// paperWidth 600, margin 100 and 20 percent this is (600 + 120 - 100) * 0.2 = 124.
			final float n3 = (this.paperWidth + this.paperWidth
					* this.percentValue / 100.0f - n2)
					* this.percentValue
					/ 100.0f;
			// A result below the margin gets 3 added, and the width never exceeds 1494.1 minus
			// paperWidth. In the example, 124 is not below 100 and stays 124.
			this.widthValue = Math.min(n3 + ((n3 < n2) ? 3 : 0),
					1494.1f
							- this.paperWidth);
		} else {
			this.widthValue = DlgUtility.fromUnit((float) this.widthSpinner.getValue(),
					this.unitIndex);
			// Solves paperWidth * q² + (paperWidth - margin) * q - width = 0 for q, the inverse of
			// the formula above. For width 124 this gives (sqrt(500² + 4 * 600 * 124) + 100 - 600)
			// / 1200 = (740 - 500) / 1200 = 0.2, which is 20 percent.
			this.percentValue = (float) (Math.sqrt((this.paperWidth - n2)
					* (this.paperWidth - n2) + 4.0f * this.paperWidth
					* this.widthValue)
					+ n2 - this.paperWidth) / (2.0f * this.paperWidth)
					* 100.0f;
		}
	}

}
