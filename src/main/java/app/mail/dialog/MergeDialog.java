/*
 * Collects the options for a mail-merge run in a dialog and passes them to a DocumentController as
 * an argument list with a command code. Modes 0, 1 and 2 pick the layout and payload: mode 0 sends
 * the record range and merge style with code 120, mode 1 adds the PrintSettings with code 121, and
 * mode 2 sends the recipient field and attachment format with code 122. The constructor builds the
 * print controller, lays out the components and shows the dialog. actionPerformed then checks the
 * input and dispatches. Static fields carry the range choice, the typed bounds and the dialog
 * state over to the next instance.
 */
package app.mail.dialog;

import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;
import emo.file.print.DocumentHandle;
import app.doc.model.DocumentModel;
import app.data.mail.MailFieldNames;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.mail.MailMergeController;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.PpdOptionsDialog;
import emo.file.print.Precision;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.file.print.PrinterPropertiesRequest;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own listener for buttons, the combo, radio changes, group selection and key
 * typing, so every event goes through the handlers below.
 */
public class MergeDialog extends EDialog implements ActionListener,
		ChangeListener, CellEditorInterface, EButtonGroupListener,
		KeyListener {

	private ERadioButton continuousButton;
	private ERadioButton splitButton;
	private EButtonGroup mergeModeGroup;
	private ELabel printerLabel;
	/**
	 * Filled from PrintController.loadPrinterList and shown in printerCombo, in mode 1 only.
	 */
	private String[] printerNames;
	private EComboBox printerCombo;
	private EButton propertiesButton;
	private PrintController printJob;
	private PrintSettings printSettings;
	/**
	 * Maps a printer name to its raw properties bytes. It is handed to printSettings after each
	 * change so the settings share the same table.
	 */
	private Hashtable propertiesCache;
	private ArrayList printArgs;
	private String selectedPrinter;
	/**
	 * Returned by init at the end of layout and passed back on the next layout, so the state
	 * persists across dialog instances.
	 */
	private static int savedDialogState;

	private AppContext2 app;
	private DocumentController callback;
	private int mode;
	private int dialogWidth;
	private ERadioButton allPagesButton;
	private ERadioButton currentPageButton;
	private ERadioButton fromPageButton;
	private EButtonGroup rangeGroup;
	private ETextField fromField;
	private ETextField toField;
	private EComboBox recipientCombo;
	private EComboBox formatCombo;
	private ELabel recipientLabel;
	private ELabel formatLabel;
	/**
	 * Element 0 is -1 for all records, -2 for the current record, or the start of a typed range;
	 * element 1 is the end of that range and is set only in the typed case.
	 */
	private int[] pageRange = new int[2];
	/**
	 * Kept static so the next dialog pre-fills the range fields; a value of 0 means the field was
	 * empty or has been cleared.
	 */
	private static int savedFrom;
	private static int savedTo;
	private int from;
	private int to;
	/**
	 * Bounds for the typed range, checked in actionPerformed and formatted into the warning text.
	 */
	private int minPage = 1;
	private int maxPage = 2147483647;
	/**
	 * Mode 2 payload: the nested range and merge-style list, then the recipient index, then the
	 * format index.
	 */
	private ArrayList outputList;
	private ArrayList printArgList;
	private byte[] propertiesData;
	/**
	 * Index of the range radio chosen last time; it is saved on every action event, even one that
	 * fails validation.
	 */
	private static int savedRangeIndex;

	public MergeDialog(AppContext2 ctx, Frame frame, boolean modal, int mergeMode,
			DocumentController callback) {
		super(frame, modal);
		this.printArgs = new ArrayList(3);
		this.outputList = new ArrayList(3);
		this.printArgList = new ArrayList(2);
		this.app = ctx;
		this.mode = mergeMode;
		this.callback = callback;
		// Created before layout because mode 1 reads printSettings when the printer combo or
		// Properties button fires.
		this.printJob = new PrintController(ctx, 1);
		this.printSettings = this.printJob.getSettingsFor(1);
		this.printJob.getContext();
		if (mergeMode == 0) {
			this.setTitle("合并到新文档");
		} else if (this.mode == 1) {
			this.setTitle("合并到打印机");
		} else if (this.mode == 2) {
			this.setTitle("合并到电子邮件");
		}

		// Layout and display happen inside the constructor, so every field the handlers need must
		// be set before this call.
		this.showDialog();
	}

	private void showDialog() {
		this.layoutComponents();
		this.show();
	}

	/**
	 * Places components top to bottom, with y holding the next row's top. dialogWidth is measured
	 * from label text so separators and the OK/Cancel buttons can be right-aligned against it.
	 */
	private void layoutComponents() {
		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int fieldWidth = UIConstants.DPIAdjust(60);
		int y = 0;
		// Base width fits the range row: two radios, their labels and two number fields.
		this.dialogWidth = 4 * LayoutMetrics.GAP + 2 * LayoutMetrics.RADIO_SIZE + fm.stringWidth("合并范围")
				+ fm.stringWidth("当前记录(E)") + 2 * fieldWidth;
		if (this.mode == 0) {
			(new ELabel("合并范围")).added(this.panel, 0, y);
			int sepX1 = fm.stringWidth("合并范围") + LayoutMetrics.GAP;
			JSeparator sep = new JSeparator();
			sep.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			EBeanUtilities.added(sep, this.panel, sepX1, y + LayoutMetrics.SEPARATOR_OFFSET, this.dialogWidth - sepX1,
					LayoutMetrics.ROW_HEIGHT);
		} else if (this.mode == 1) {
			int namePartWidth = LayoutMetrics.GAP + fm.stringWidth("名称(N)");
			// Mode 1 widens the dialog if needed so the printer row fits: its label, a combo 200
			// DPI-adjusted pixels wide, and the Properties button.
			this.dialogWidth = Math.max(this.dialogWidth,
					namePartWidth + LayoutMetrics.GAP + UIConstants.DPIAdjust(200) + 2 * LayoutMetrics.SMALL_GAP
							+ LayoutMetrics.GAP + LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_EXTRA);
			(new ELabel("合并范围")).added(this.panel, 0, y);
			int sepX2 = fm.stringWidth("打印记录") + LayoutMetrics.GAP;
			JSeparator sep = new JSeparator();
			sep.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			EBeanUtilities.added(sep, this.panel, sepX2, y + LayoutMetrics.SEPARATOR_OFFSET, this.dialogWidth - sepX2,
					LayoutMetrics.ROW_HEIGHT);
		} else {
			int labelMaxWidth = Math.max(fm.stringWidth("收件人(O):"), fm.stringWidth("附件格式(M):"));
			// Mode 2 width fits the longest attachment-format entry next to the wider of the two
			// labels.
			int comboW = Math.max(this.dialogWidth,
					labelMaxWidth + fm.stringWidth("Acme Suite格式和 Microsoft Office格式") + 3 * LayoutMetrics.GAP);
			this.dialogWidth = comboW;
			(new ELabel("邮件选项")).added(this.panel, 0, y);
			int sepX3 = fm.stringWidth("邮件选项") + LayoutMetrics.GAP;
			JSeparator sep = new JSeparator();
			sep.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			EBeanUtilities.added(sep, this.panel, sepX3, y + LayoutMetrics.SEPARATOR_OFFSET, comboW - sepX3,
					LayoutMetrics.ROW_HEIGHT);
			y += LayoutMetrics.ROW_HEIGHT;
			TextEditor te = EditorHelper.getActiveEditor(this.app);
			// With no active editor or no field list, the method returns here, so none of the
			// later rows are added.
			if (te == null) {
				return;
			}

			MailMergeController ctrl = (MailMergeController) te.getModel().getHandler(8);
			ArrayList list = ctrl.getFieldNames();
			if (list == null) {
				return;
			}

			String[] items = (String[]) list.toArray(new String[list.size()]);
			this.recipientLabel = new ELabel("收件人(O):", 'O');
			// The recipient combo fills the width left after the label column, and the format
			// combo copies that width so the two line up.
			this.recipientCombo = new EComboBox(items, comboW - labelMaxWidth - 2 * LayoutMetrics.GAP);
			this.recipientCombo.added(this.panel, LayoutMetrics.GAP, y, this.recipientLabel, labelMaxWidth, this);
			y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;
			String[] formatItems = new String[] { "Acme Suite格式(*.eio)", "Microsoft Office格式",
					"Acme Suite格式和 Microsoft Office格式", "Adobe PDF 格式(*.pdf)" };
			this.formatLabel = new ELabel("附件格式(M):", 'M');
			this.formatCombo = new EComboBox(formatItems, this.recipientCombo.getWidth());
			this.formatCombo.added(this.panel, LayoutMetrics.GAP, y, this.formatLabel, labelMaxWidth, this);
			y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
			(new ELabel("发送记录")).added(this.panel, 0, y);
			int sepX4 = fm.stringWidth("发送记录") + LayoutMetrics.GAP;
			JSeparator sep1 = new JSeparator();
			sep1.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			EBeanUtilities.added(sep1, this.panel, sepX4, y + LayoutMetrics.SEPARATOR_OFFSET, comboW - sepX4,
					LayoutMetrics.ROW_HEIGHT);
		}

		y += LayoutMetrics.ROW_HEIGHT;
		this.allPagesButton = new ERadioButton("全部(A)", true, 'A');
		this.allPagesButton.added(this.panel, LayoutMetrics.GAP, y);
		this.currentPageButton = new ERadioButton("当前记录(E)", false, 'E');
		this.currentPageButton.added(this.panel, LayoutMetrics.GAP + 2 * LayoutMetrics.RADIO_SIZE
				+ fm.stringWidth("全部(A)") + 4 * LayoutMetrics.GAP, y);
		y += LayoutMetrics.RADIO_SIZE;
		this.fromPageButton = new ERadioButton("从(F):", false, 'F');
		this.fromPageButton.added(this.panel, LayoutMetrics.GAP, y);
		this.rangeGroup = new EButtonGroup(
				new ERadioButton[] { this.allPagesButton, this.currentPageButton, this.fromPageButton }, this,
				this);
		// Restores the last range choice; savedFrom below overrides it with the third option when
		// a saved start exists.
		if (savedRangeIndex == 0 || savedRangeIndex == 1) {
			this.rangeGroup.setSelectIndex(savedRangeIndex);
		}

		if (savedFrom > 0) {
			this.rangeGroup.setSelectIndex(2);
			this.fromField = new ETextField(String.valueOf(savedFrom), fieldWidth);
		} else {
			this.fromField = new ETextField("", fieldWidth);
		}

		// Ten characters allow values above the int range; actionPerformed parses them as long to
		// catch that.
		this.fromField.setLimit(10);
		this.fromField.added(this.panel, 2 * LayoutMetrics.GAP + LayoutMetrics.RADIO_SIZE + fm.stringWidth("从(F):"),
				y);
		if (savedTo > 0) {
			this.toField = new ETextField(String.valueOf(savedTo), fieldWidth);
		} else {
			this.toField = new ETextField("", fieldWidth);
		}

		this.toField.setLimit(10);
		this.toField.added(this.panel, this.fromField.getX() + fieldWidth + LayoutMetrics.GAP, y,
				new ELabel("到(T):", 'T'), fm.stringWidth("到(T):") + LayoutMetrics.GAP, this);
		y += LayoutMetrics.RADIO_SIZE + LayoutMetrics.ROW_GAP;
		(new ELabel("合并方式")).added(this.panel, 0, y);
		int sepX5 = fm.stringWidth("合并方式") + LayoutMetrics.GAP;
		JSeparator sep1 = new JSeparator();
		sep1.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
		EBeanUtilities.added(sep1, this.panel, sepX5, y + LayoutMetrics.SEPARATOR_OFFSET, this.dialogWidth - sepX5,
				LayoutMetrics.ROW_HEIGHT);
		y += LayoutMetrics.RADIO_SIZE + LayoutMetrics.ROW_GAP;
		this.continuousButton = new ERadioButton("连续合并", true, ' ');
		this.continuousButton.added(this.panel, LayoutMetrics.GAP, y);
		this.splitButton = new ERadioButton("分页合并", false, ' ');
		this.splitButton.added(this.panel, LayoutMetrics.GAP + 2 * LayoutMetrics.RADIO_SIZE
				+ fm.stringWidth("连续合并") + 2 * LayoutMetrics.GAP, y);
		this.mergeModeGroup = new EButtonGroup(new ERadioButton[] { this.continuousButton, this.splitButton }, this,
				this);
		y += LayoutMetrics.RADIO_SIZE + 2 * LayoutMetrics.ROW_GAP;
		if (this.mode == 1) {
			(new ELabel("选择打印机")).added(this.panel, 0, y);
			int sepX6 = fm.stringWidth("选择打印机") + LayoutMetrics.GAP;
			sep1 = new JSeparator();
			sep1.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			EBeanUtilities.added(sep1, this.panel, sepX6, y + LayoutMetrics.SEPARATOR_OFFSET,
					this.dialogWidth - sepX6, LayoutMetrics.ROW_HEIGHT);
			y += LayoutMetrics.ROW_HEIGHT;
			// Selects the default printer only when one is found; otherwise the combo keeps its
			// initial item.
			this.printerNames = PrintController.loadPrinterList(false);
			String selectPrinter = PrintController.findDefaultPrinter(false);
			this.printerLabel = new ELabel("名称(N)", 'N');
			this.printerLabel.added(this.panel, LayoutMetrics.GAP, y);
			int pos = LayoutMetrics.GAP + fm.stringWidth("名称(N)");
			this.printerCombo = new EComboBox(this.printerNames,
					UIConstants.DPIAdjust(200) + 2 * LayoutMetrics.SMALL_GAP);
			this.printerCombo.added(this.panel, pos + LayoutMetrics.GAP, y);
			this.printerCombo.addActionListener(this);
			if (selectPrinter != null) {
				this.printerCombo.setSelectedItem(selectPrinter);
			}

			this.propertiesButton = new EButton("属性(P)...", 'P');
			this.propertiesButton.added(this.panel, pos + LayoutMetrics.GAP + UIConstants.DPIAdjust(200)
					+ 2 * LayoutMetrics.SMALL_GAP + LayoutMetrics.GAP, y);
			this.propertiesButton.addActionListener(this);
			y += LayoutMetrics.BUTTON_HEIGHT + 2 * LayoutMetrics.ROW_GAP;
		}

		// OK and Cancel are right-aligned: Cancel ends at dialogWidth and OK sits one button width
		// plus a gap to its left.
		this.ok = new EButton("确定", this.panel,
				this.dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP - 0, y, this);
		this.cancel = new EButton("取消", this.panel, this.dialogWidth - LayoutMetrics.BUTTON_WIDTH, y, this);
		// These listeners are removed again in extraAction.
		this.fromField.addKeyListener(this);
		this.toField.addKeyListener(this);
		this.allPagesButton.addChangeListener(this);
		this.ok.addActionListener(this);
		y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SMALL_GAP;
		// init receives the previous state and returns the new one, which is stored for the next
		// dialog.
		savedDialogState = this.init(savedDialogState, this.dialogWidth, y);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The model and controller are fetched before the source is checked, so every action needs
		// a current editor.
		DocumentModel model = ((DocumentPanel) this.app.getView()).getCurrentEditor().getModel();
		savedRangeIndex = this.rangeGroup.getSelectIndex();
		// Fresh lists on each event keep a rejected OK from leaving stale entries for the next
		// attempt.
		this.printArgList = new ArrayList(2);
		this.outputList = new ArrayList(3);
		MailMergeController ctrl = (MailMergeController) model.getHandler(8);
		if (source == this.ok) {
			// -1：全部记录，-2：当前记录
			if (this.rangeGroup.getSelectIndex() == 0) {
				this.pageRange[0] = -1;
			} else if (this.rangeGroup.getSelectIndex() == 1) {
				this.pageRange[0] = -2;
			} else {
				// Used below to reject a range lying wholly past the last record.
				int rowCount = ctrl.getRowCount();
				String fromStr = this.fromField.getText().trim();
				String toStr = this.toField.getText().trim();
				String range = DlgUtility.formatRange(this.minPage, this.maxPage);
				if (fromStr.length() < 1) {
					MessageBox.showMessage("w10275", range, "");
					this.fromField.requestFocus();
					return;
				}

				// Non-numeric text such as "abc" or "1.5" makes parseLong throw, which shows
				// w10996 and puts focus back on the field.
				long fromValue;
				try {
					fromValue = Long.parseLong(fromStr);
				} catch (Exception ex) {
					MessageBox.show("w10996");
					this.fromField.requestFocus();
					return;
				}

				// For example "9999999999" fits in the ten-character field but exceeds int, so it
				// is rejected before the cast; "-5" passes this check but fails the minPage test
				// below.
				if (fromValue > 2147483647L) {
					MessageBox.showMessage("w10275", range, "");
					this.fromField.requestFocus();
					return;
				}

				this.from = (int) fromValue;
				if (this.from < this.minPage || this.from > this.maxPage) {
					MessageBox.showMessage("w10275", range, "");
					this.fromField.requestFocus();
					return;
				}

				if (toStr.length() < 1) {
					MessageBox.showMessage("w10275", range, "");
					this.toField.requestFocus();
					return;
				}

				long toValue;
				try {
					toValue = Long.parseLong(toStr);
				} catch (Exception ex) {
					MessageBox.show("w10996");
					this.toField.requestFocus();
					return;
				}

				if (toValue > 2147483647L) {
					MessageBox.showMessage("w10275", range, "");
					this.toField.requestFocus();
					return;
				}

				this.to = (int) toValue;
				if (this.to < this.minPage || this.to > this.maxPage) {
					MessageBox.showMessage("w10275", range, "");
					this.toField.requestFocus();
					return;
				}

				// With 10 rows, from 12 to 15 is rejected outright; from 12 to 4 is kept and
				// handled below.
				if (this.from > rowCount && this.to > rowCount) {
					MessageBox.show("w11587");
					return;
				}

				// Stored before the swap and read back, so the next dialog shows the ordered
				// range.
				savedFrom = this.from;
				savedTo = this.to;
				// Puts the bounds in ascending order. With 10 rows, from 5 to 3 becomes 3 to 5,
				// and from 12 to 4 becomes 4 to 12.
				if (savedFrom > rowCount && savedTo < rowCount || savedFrom > savedTo) {
					int swap = savedFrom;
					savedFrom = savedTo;
					savedTo = swap;
				}

				this.pageRange[0] = savedFrom;
				this.pageRange[1] = savedTo;
			}

			// The range and merge-style pair is nested as the first element of outputList, ahead
			// of the two combo indices.
			if (this.mode == 2) {
				this.printArgList.add(this.pageRange);
				this.printArgList.add(Integer.valueOf(this.mergeModeGroup.getSelectIndex()));
				this.outputList.add(this.printArgList);
				this.outputList.add(Integer.valueOf(this.recipientCombo.getSelectedIndex()));
				this.outputList.add(Integer.valueOf(this.formatCombo.getSelectedIndex()));
			}

			if (this.callback != null) {
				// A null selection array passes; only an empty one stops the merge, and the dialog
				// closes in that case.
				if (ctrl.getSelectedIndices() != null && ctrl.getSelectedIndices().length < 1) {
					MessageBox.show("w11587");
					this.close();
					return;
				}

				if (this.mode == 0) {
					this.printArgList.add(this.pageRange);
					this.printArgList.add(Integer.valueOf(this.mergeModeGroup.getSelectIndex()));
					this.callback.execute(this.printArgList, 120, 0);
				} else if (this.mode == 1) {
					// The cache is created if absent so printSettings always carries one when it
					// is sent with code 121.
					if (this.propertiesCache == null) {
						this.propertiesCache = new Hashtable();
					}

					this.printSettings.setSettingsCache(this.propertiesCache);
					this.printArgs.add(this.pageRange);
					this.printArgs.add(Integer.valueOf(this.mergeModeGroup.getSelectIndex()));
					this.printArgs.add(this.printSettings);
					this.callback.execute(this.printArgs, 121, 0);
				} else if (this.mode == 2) {
					TextEditor te = EditorHelper.getActiveEditor(this.app);
					if (te == null) {
						return;
					}

					ArrayList list = ((MailMergeController) te.getModel().getHandler(8)).getFieldNames();
					// fieldIndex stays -1 unless a field name, lower-cased, equals one of the
					// first six preset names; the loop keeps the first preset that matches.
					int fieldIndex = -1;
					ArrayList lowerNames = new ArrayList();
					for (String s : (ArrayList<String>) list) {
						if (s != null) {
							lowerNames.add(s.toLowerCase());
						}
					}

					// 收件人必须是第一个匹配预设名称的字段
					for (int i = 0; i < 6 && fieldIndex < 0; ++i) {
						fieldIndex = lowerNames.indexOf(MailFieldNames.NAMES[i]);
					}

					// The chosen recipient must be that matching field. With no match, fieldIndex
					// is -1 and every choice is refused while the dialog stays open.
					if (this.recipientCombo.getSelectedIndex() != fieldIndex) {
						MessageBox.show("w10996");
						return;
					}

					this.callback.execute(this.outputList, 122, 0);
				}
			}

			// Reached after dispatch, and also when there is no callback, so OK always closes the
			// dialog once validation passes.
			this.close();
		} else if (source.equals(this.propertiesButton)) {
			// OS value 0 edits the raw properties buffer and opens a native properties request; OS
			// value 1 writes the collate setting and opens the PPD options dialog.
			if (UIConstants.OS == 0) {
				byte[] properties = this.loadPrintProperties();
				// Null here means neither the cache nor the native default held data for the
				// selected printer.
				if (properties == null) {
					MessageBox.showMessage(this, "w10986");
					return;
				}

				byte[] printData = this.buildPrintData(properties);
				if (printData == null) {
					return;
				}

				ENativeMethods.setOrientationToData(printData, this.rangeGroup.getSelectIndex());
				PrinterPropertiesRequest request = new PrinterPropertiesRequest(this.printJob.getContext().owner);
				request.setComponent(this);
				// The main frame becomes the request's parent only when one exists and the
				// application is not nested as a child.
				if (this.app.hasMainFrame && this.app.childLevel <= 0) {
					request.setFrame(this.app.mainFrame);
				}

				request.setPrinterName(this.printerCombo.getSelectedText());
				request.setProperties(printData);
				request.start2();
			} else if (UIConstants.OS == 1) {
				this.printSettings.getDuplex();
				String printerName = this.printSettings.getPrinterName().trim();
				String str = this.printerCombo.getSelectedText().trim();
				// The collate value is written only when getCollateSetting for the combo's printer
				// returns nonzero.
				if (ENativeMethods.getCollateSetting(str, this.app) != 0) {
					if (this.printSettings.isCollate()) {
						ENativeMethods.WriteCollateSetting(printerName, "True", this.app);
					} else {
						ENativeMethods.WriteCollateSetting(printerName, "False", this.app);
					}
				}

				String[] ppdOptions = ENativeMethods.getPPDOptions(printerName);
				if (ppdOptions == null) {
					MessageBox.showMessage(this.app.mainFrame, "w10986");
					return;
				}

				new PpdOptionsDialog(this, true, printerName, 1, ppdOptions, this.app);
			}
		} else if (source.equals(this.printerCombo)) {
			// A new printer is pushed into the print job, the application and the settings, and
			// the changed flag is set so the settings know the printer differs.
			this.selectedPrinter = this.printerCombo.getSelectedText();
			this.printJob.setPrinter(this.selectedPrinter);
			this.app.setCurrentPrinter(this.selectedPrinter);
			this.printSettings.setPrinterChanged(true);
			this.printSettings.setPrinterName(this.selectedPrinter);
			if (UIConstants.OS == 0) {
				// Properties are read and cached for the new printer, then read again to get its
				// duplex value; duplex stays 1 when no data exists.
				byte[] properties = this.loadPrintProperties();
				if (properties != null) {
					this.savePrintProperties(properties);
				}

				properties = this.loadPrintProperties();
				int duplex = 1;
				if (properties != null) {
					duplex = ENativeMethods.getDuplexFromData(properties);
				}

				this.printSettings.setDuplex(duplex);
			}
		}

	}

	/**
	 * Writes copies, paper size and scale into the given buffer in place and returns that same
	 * array. On other OS values it is returned unchanged.
	 */
	private byte[] buildPrintData(byte[] dataBuffer) {
		byte[] inBuffer = dataBuffer;
		Document2 doc = this.app.getWorkspace().getDocument();
		if (UIConstants.OS == 0) {
			((DocumentHandle) this.app.getView()).getCurrentEditor().getModel();
			byte copyMode = 1;
			ENativeMethods.setCopiesToData(dataBuffer, copyMode);
			PageSetup pset = PageSetup.create(doc, (DoorData) this.app.getView().getProperty(15, null), 2);
			// Page size in hundredths of an inch, truncated; for example 8.27 inches becomes 827.
			int paperWidth = (int) (Precision.toInch(pset.getWidth()) * 100.0);
			int paperHeight = (int) (Precision.toInch(pset.getHeight()) * 100.0);
			ENativeMethods.setPaperSizeToData(dataBuffer,
					PageSetup.findPaperId(pset.getPaperId(), paperWidth, paperHeight), paperWidth, paperHeight);
			int scale = this.printSettings.getScalePercent();
			// A zero or negative scale leaves the buffer's scale untouched.
			if (scale > 0) {
				ENativeMethods.setScaleToData(dataBuffer, scale);
			}
		}

		return inBuffer;
	}

	/**
	 * Tries the settings cache under the selected printer name first, then the native default. Any
	 * hit is stored back and pushed to printSettings so later calls find it in the cache. It
	 * returns null, with the cache unchanged, when neither source has data.
	 */
	private byte[] loadPrintProperties() {
		this.propertiesCache = this.printSettings.getSettingsCache();
		byte[] propertiesData = null;
		if (this.propertiesCache != null && !this.propertiesCache.isEmpty()) {
			propertiesData = (byte[]) this.propertiesCache.get(this.printerCombo.getSelectedText());
		}

		if (propertiesData == null) {
			propertiesData = ENativeMethods.getDefaultPropertiesData(this.printerCombo.getSelectedText());
		}

		if (propertiesData != null) {
			if (this.propertiesCache == null) {
				this.propertiesCache = new Hashtable();
			}

			this.propertiesCache.put(this.printerCombo.getSelectedText(), propertiesData);
			this.printSettings.setSettingsCache(this.propertiesCache);
		}

		return propertiesData;
	}

	/**
	 * Returns the live array, which is null after extraAction has run.
	 */
	public int[] getPageRange() {
		return this.pageRange;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Registered only on allPagesButton. Its change events move focus to the start field when
		// the third option becomes selected.
		if (this.rangeGroup.getSelectIndex() == 2) {
			this.fromField.requestFocus();
		}

	}

	@Override
	public void caretUpdate(EditEvent e) {
	}

	@Override
	public void selected(EButtonGroup bg, int index) {
		// The test reads rangeGroup rather than bg. Any selection leaving the range on option 0 or
		// 1 clears both fields and the saved bounds, so they are not pre-filled next time.
		if (this.rangeGroup.getSelectIndex() != 2) {
			this.toField.setText("");
			this.fromField.setText("");
			savedFrom = 0;
			savedTo = 0;
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Typing in either range field selects the third option, and selected then keeps what was
		// typed.
		this.rangeGroup.setSelectIndex(2);
	}

	/**
	 * Removes the listeners added during layout and drops the range references, so getPageRange
	 * and the fields are null afterwards.
	 */
	@Override
	protected void extraAction() {
		this.ok.removeActionListener(this);
		this.allPagesButton.removeChangeListener(this);
		this.fromField.removeKeyListener(this);
		this.toField.removeKeyListener(this);
		this.pageRange = null;
		this.fromField = null;
		this.toField = null;
	}

	/**
	 * Replaces the cached bytes for the printer now selected in the combo, creating the table if
	 * needed, and shares it with printSettings.
	 */
	public void savePrintProperties(byte[] properties) {
		if (this.propertiesCache == null) {
			this.propertiesCache = new Hashtable();
		}

		this.propertiesCache.put(this.printerCombo.getSelectedText(), properties);
		this.printSettings.setSettingsCache(this.propertiesCache);
	}

	public void setEnabledState(boolean enabled) {
	}
}
