/*
 * Runs a dialog for filling in the arguments of one spreadsheet function, with one editor row per
 * argument, a live value beside each argument and a live result for the whole formula. Each
 * constructor first finds the target sheet and cell, either from the CalcContext singleton in
 * calc-server mode or from the active SheetView. It then loads argument metadata from helperState,
 * or from the document's custom functions when no built-in comment exists, and builds and sizes
 * the rows. Every insert or removal in an editor goes through onArgChanged, which evaluates that
 * argument, sends the rebuilt formula to sheetHost.updateFormula and refreshes both previews. OK
 * writes the quoted formula back, or in calc-server mode parses it and stores the result. Closing
 * without OK lets extraAction cancel the edit, and extraAction always ends the function dialog on
 * the host. argInfo, argCount, declaredCount and activeIndex are shared by nearly every method.
 */
package app.formula.dialog;

import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetUtils;
import emo.doors.DoorsConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.EditorView;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.data.ChartObject;
import app.view.control.ControlEditor;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.desktop.macro.CustomFunctions;
import app.doc.util.TextEditor;
import app.numfmt.ArgSeparator;
import app.numfmt.FormatHelper;
import app.numfmt.NumberFormatter;
import app.search2.HelpWindow;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.props.ErrorValue;
import app.macro.support.ActionTarget;
import app.border2.CalcContext;
import formula.eval.CellEvaluator;
import app.sheet.formula.text.BorderWidths;
import sheet.formula.text.FormulaUtil;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.SheetUtil;
import app.search.RangeHelper;
import app.sheet.view.SheetView;

import ui.LayoutMetrics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FunctionArgsDialog extends EDialog implements FocusListener, TextEventListener, MouseListener,
		ActionListener, AdjustmentListener {

	/**
	 * Passed unchanged to every sheetHost.updateFormula call; set only through setSourceInfo.
	 */
	private int[] sourceIndexes;
	private String sourceKey;
	private EPanel contentPanel;
	private EPanel argsPanel;
	private JScrollPane scrollPane;
	/**
	 * One editor per argument, length argCount, indexed by argument position; the row, name-label
	 * and value-label arrays use the same index.
	 */
	public ERange[] argEditors;
	private ELabel[] argNameLabels;
	/**
	 * Shows either the evaluated value of the matching editor (black, or red for errors) or the
	 * grey type hint while the editor is empty.
	 */
	public ELabel[] argValueLabels;
	/**
	 * Rows past the initially shown ones start hidden and are revealed one at a time by
	 * focusGained.
	 */
	private EPanel[] rowPanels;
	private ETextArea commentArea;
	private ETextArea descriptionArea;
	private ELabel selectedNameLabel;
	private ELabel helpLink;
	private ECheckBox helpBox;
	private ELabel resultLabel;
	/**
	 * Index of the last row currently shown when rows are revealed progressively; focusGained sets
	 * it to -1 once every row has been revealed.
	 */
	int visibleRows;
	private ArgStateHolder helperState = new ArgStateHolder();
	private String funcName;
	/**
	 * Each row is {name, type hint, description}. When the last row's first two entries are equal,
	 * its third entry is read as the maximum number of arguments. For example, three rows whose
	 * last one ends in "255" give declaredCount 3 and argCount 255.
	 */
	private String[][] argInfo;
	/**
	 * Two entries are expected: entry 0 is the signature and entry 1 is the text shown in
	 * commentArea.
	 */
	private String[] commentLines;
	/**
	 * Number of editors built. It is larger than declaredCount when the metadata ends with a
	 * maximum-count row.
	 */
	private int argCount;
	private int declaredCount;
	/**
	 * Set by focusGained; buildFormulaBefore, buildFormulaAfter, buildQuotedFormula and
	 * quoteCurrentArg all work relative to it.
	 */
	private int activeIndex;
	private SheetCommands sheetHost;
	/**
	 * Number of prefilled arguments, args.length - 1, because args[0] is skipped when the editors
	 * are filled; it stays 0 when args is null.
	 */
	private int requestedArgs;
	private ELabel equalLabel;
	/**
	 * Static, so the height returned by init is passed back into the next dialog's init.
	 */
	private static int dialogHeight;
	/**
	 * While true, onArgChanged still updates the labels but does not push the formula to the sheet
	 * or open an edit session.
	 */
	private boolean loading;
	Object previewValue;
	Object evalValue;
	String previewText;
	/**
	 * True when the metadata came from loadHelpInfo. In that case the function is not announced
	 * with startFunction and no help link is built.
	 */
	private boolean localFunction;
	private Object resultRef;
	private SheetModel2 sheet;
	private int sheetRow;
	private int sheetCol;
	/**
	 * Read by extraAction to tell an OK close from any other close.
	 */
	private boolean okPressed;
	AppContext2 owner;
	private int lastFocusIndex = -1;
	/**
	 * True once onArgChanged has called beginEdit on the editor component, so that OK knows it
	 * must call endEdit.
	 */
	private boolean pendingInput;

	/**
	 * Modal when pack.modalFlag is non-zero; the other constructor always builds a non-modal
	 * dialog.
	 */
	public FunctionArgsDialog(AppContext2 pack, Frame frame, String functionName, String[] args) {
		super(frame, pack.modalFlag != 0);
		this.owner = pack;

		setTitle("函数参数");
		// Calc-server mode takes the sheet and cell from CalcContext; otherwise the active view
		// must be a SheetView, or the cast fails.
		if (pack.calcServer) {
			CalcContext ctx = CalcContext.getInstance();
			sheet = ctx.getSheet();
			sheetRow = ctx.getRow();
			sheetCol = ctx.getColumn();
		} else {
			sheet = ((SheetView)pack.getActiveView()).getEditTarget();
			sheetRow = sheet.getActiveRow();
			sheetCol = sheet.getActiveColumn();
		}

		this.sheetHost = pack.sheetCommands;
		contentPanel = new EPanel();

		this.funcName = functionName.toUpperCase();
		// With args {"SUM","A1:A3","B1"} both counts become 2. With null args they keep their
		// current values, which are 0 at this point.
		this.requestedArgs = (args != null) ? args.length - 1 : this.requestedArgs;
		this.declaredCount = (args != null) ? args.length - 1 : this.declaredCount;

		// A null comment means the name is not a built-in function, so the metadata is built from
		// the custom function library instead.
		this.commentLines = helperState.loadComment(pack, this.funcName + "_Comment");

		if (commentLines == null) {
			Object[] tmp = loadHelpInfo(this.funcName);
			commentLines = (String[])tmp[0];
			argInfo = (String[][])tmp[1];
			this.funcName = functionName;
			localFunction = true;
		} else {
			argInfo = helperState.loadArgTypes(pack, this.funcName + "_Type");
			localFunction = false;
		}

		// Rows are built only for three-column metadata. A custom function without parameters
		// yields a single two-column row, so argEditors stays null and the preview evaluates
		// NAME() instead.
		if (argInfo != null && argInfo[0].length == 3) {
			argCount = argInfo.length;
			this.declaredCount = argCount;

			// A last row whose name equals its hint marks a repeating argument list; its third
			// column holds the maximum count. If parsing fails, argCount stays equal to
			// declaredCount.
			if (argInfo[(argCount - 1)][0].toString().equals(argInfo[(argCount - 1)][1].toString())) {
				try {
					argCount = Integer.parseInt(argInfo[(argCount - 1)][2].toString());
					visibleRows = (args == null) ? (this.declaredCount - 1) : (argCount - 1);
				} catch (Exception e) {
				}
			}

			buildArgRows();
		}

		// count becomes the larger of declaredCount and requestedArgs, after requestedArgs is
		// capped at argCount. Since count is then at least requestedArgs, visibleRows ends as
		// count - 1. For example, declared 3 with 4 prefilled arguments gives count 4 and
		// visibleRows 3.
		int count = this.declaredCount;
		if (args != null) {
			this.requestedArgs = (this.requestedArgs > this.argCount) ? this.argCount : this.requestedArgs;
			count = (this.requestedArgs != 0 && this.requestedArgs > count) ? this.requestedArgs : count;
			this.visibleRows = ((this.requestedArgs != 0) && (this.requestedArgs > count)) ? (this.requestedArgs - 1)
					: (count - 1);
		}

		// The dialog is sized for at most five rows; any further rows are reached by scrolling.
		int rows = (count > 5) ? 5 : count;
		contentPanel.setLayout(new FlowLayout(1, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8)));
		contentPanel.setOpaque(false);

		contentPanel.add(buildArgsPanel(this.funcName), "North");
		contentPanel.add(buildPreviewPanel(), "Center");

		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(contentPanel, "Center");

		// Prefilling fires text events, and loading keeps those events from writing to the sheet.
		this.loading = true;
		for (int i = 0; i < this.argCount; ++i) {
			if ((args != null) && (i + 1 < args.length)) {
				argEditors[i].setText(args[(i + 1)]);
			}
		}
		this.loading = false;
		// Width 493 and height 200 plus 24 per shown row, both DPI-adjusted; the returned height
		// is kept for later dialogs.
		dialogHeight = init(dialogHeight, UIConstants.DPIAdjust(493),
				UIConstants.DPIAdjust(200) + UIConstants.DPIAdjust(24) * rows, false);
		if (!(localFunction))
			sheetHost.startFunction(this.funcName);
	}

	/**
	 * Same build as the first constructor, but non-modal and with an optional insertion position
	 * and source key for updateFormula.
	 */
	public FunctionArgsDialog(AppContext2 pack, Frame frame, String functionName, String[] args, int[] insertAfter,
			String sourceKey) {
		super(frame, false);

		// Source info is stored only when at least one part is present; otherwise both fields stay
		// null.
		if ((insertAfter != null) || ((sourceKey != null) && (sourceKey.length() > 0))) {
			setSourceInfo(insertAfter, sourceKey);
		}

		this.owner = pack;

		setTitle("函数参数");

		if (pack.calcServer) {
			CalcContext ctx = CalcContext.getInstance();
			sheet = ctx.getSheet();
			sheetRow = ctx.getRow();
			sheetCol = ctx.getColumn();
		} else {
			sheet = ((SheetView)pack.getActiveView()).getEditTarget();
			sheetRow = sheet.getActiveRow();
			sheetCol = sheet.getActiveColumn();
		}

		this.sheetHost = pack.sheetCommands;
		contentPanel = new EPanel();

		this.funcName = functionName.toUpperCase();
		this.requestedArgs = (args != null) ? args.length - 1 : this.requestedArgs;
		this.declaredCount = (args != null) ? args.length - 1 : this.declaredCount;

		this.commentLines = helperState.loadComment(pack, this.funcName + "_Comment");

		if (this.commentLines == null) {
			Object[] tmp = loadHelpInfo(this.funcName);

			this.commentLines = ((String[])tmp[0]);
			this.argInfo = ((String[][])tmp[1]);
			this.funcName = functionName;
			localFunction = true;
		} else {
			this.argInfo = helperState.loadArgTypes(pack, this.funcName + "_Type");
			localFunction = false;
		}

		if ((this.argInfo != null) && (this.argInfo[0].length == 3)) {
			this.argCount = this.argInfo.length;
			this.declaredCount = this.argCount;

			if (this.argInfo[(this.argCount - 1)][0].toString().equals(
					this.argInfo[(this.argCount - 1)][1].toString())) {
				try {
					this.argCount = Integer.parseInt(this.argInfo[(this.argCount - 1)][2].toString());
					this.visibleRows = ((args == null) ? this.declaredCount - 1 : this.argCount - 1);
				} catch (Exception e) {
				}
			}

			buildArgRows();
		}

		int count = this.declaredCount;
		if (args != null) {
			this.requestedArgs = (this.requestedArgs > this.argCount) ? this.argCount : this.requestedArgs;
			count = ((this.requestedArgs != 0) && (this.requestedArgs > count)) ? this.requestedArgs : count;
			this.visibleRows = ((this.requestedArgs != 0) && (this.requestedArgs > count)) ? (this.requestedArgs - 1)
					: (count - 1);
		}

		int rows = (count > 5) ? 5 : count;

		this.contentPanel.setLayout(new FlowLayout(1, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8)));
		this.contentPanel.setOpaque(false);

		this.contentPanel.add(buildArgsPanel(this.funcName), "North");
		this.contentPanel.add(buildPreviewPanel(), "Center");

		this.panel.setOpaque(false);
		this.panel.setLayout(new BorderLayout());
		this.panel.add(this.contentPanel, "Center");

		this.loading = true;
		for (int i = 0; i < this.argCount; ++i) {
			if ((args != null) && (i + 1 < args.length)) {
				// loading is cleared before each setText, so every prefilled argument runs the
				// full onArgChanged path, including updateFormula and beginEdit.
				this.loading = false;
				this.argEditors[i].setText(args[(i + 1)]);
			}
		}
		this.loading = false;
		dialogHeight = init(dialogHeight, UIConstants.DPIAdjust(493),
				UIConstants.DPIAdjust(200) + UIConstants.DPIAdjust(24) * rows, false);
		if (!(this.localFunction))
			this.sheetHost.startFunction(this.funcName);
	}

	/**
	 * Requires three-column argInfo and argCount of at least 1. Builds the editors, the name
	 * labels and the grey hint labels, all with argCount entries.
	 */
	public void buildArgRows() {
		boolean isStat = isStatFunction(this.funcName);

		String[] refStrs = new String[2];

		this.argEditors = new ERange[this.argCount];
		int idx;

		// Outside calc-server mode, the first editor of a statistical function is prefilled with
		// the host's auto-sum range, and refStrs[1] later goes into the first value label.
		if (owner.calcServer)
			this.argEditors[0] = new ERange("", 0, 5170);
		else if (isStat) {
			refStrs = this.sheetHost.getAutoSumRange();
			this.argEditors[0] = new ERange(refStrs[0], 0, 4146);
		} else {
			this.argEditors[0] = new ERange("", 0, 4146);
		}

		this.argEditors[0].editor.setMode(-3);
		this.argEditors[0].added(this.panel, 0, 0, new ELabel(String.valueOf(0)), 0, this);
		this.argEditors[0].setName("textField" + String.valueOf(0));
		this.argEditors[0].editor.addFocusListener(this);
		this.argEditors[0].editor.getModel().addTextEventListener(this);

		// Each editor reports focus changes and model text events to this dialog, which is how
		// focusGained and onArgChanged find out which argument changed.
		for (idx = 1; idx < this.argCount; ++idx) {
			if (owner.calcServer)
				this.argEditors[idx] = new ERange("", 0, 5170);
			else {
				this.argEditors[idx] = new ERange("", 0, 4146);
			}

			this.argEditors[idx].editor.setMode(-3);
			this.argEditors[idx].added(this.panel, 0, 0, new ELabel(String.valueOf(idx)), 0, this);
			this.argEditors[idx].setName("textField" + String.valueOf(idx));
			this.argEditors[idx].editor.addFocusListener(this);
			this.argEditors[idx].editor.getModel().addTextEventListener(this);
		}

		this.argNameLabels = new ELabel[this.argCount];
		int count = 0;

		// Labels in the repeating tail get a running number. With declaredCount 2 and a
		// maximum-count row, index 0 is labelled row 0's name plus "1" and index 1 gets row 0's
		// name plus "2". The count variable is incremented after every label.
		for (idx = 0; idx < this.argCount; ++idx) {
			this.argNameLabels[idx] = new ELabel();

			if (this.declaredCount <= idx + 1) {
				if (this.argCount > this.declaredCount) {
					count = (idx == 0) ? count + 1 : count;
					// For these functions the tail repeats in pairs: even indices use row
					// declaredCount-2 and odd indices use row declaredCount-3. With MAXIFS and
					// declaredCount 4, indices 1..5 get numbers 1,1,2,2,3, so each pair shares a
					// number.
					if ((this.funcName.equals("AVERAGEIFS")) || (this.funcName.equals("MAXIFS"))
							|| (this.funcName.equals("MINIFS")) || (this.funcName.equals("SORTBY"))) {
						if (idx % 2 == 0) {
							--count;
							this.argNameLabels[idx].setText(this.argInfo[(this.declaredCount - 2)][0]
									+ String.valueOf(count) + " ");
						} else {
							this.argNameLabels[idx].setText(this.argInfo[(this.declaredCount - 3)][0]
									+ String.valueOf(count) + " ");
						}
					} else {
						this.argNameLabels[idx].setText(this.argInfo[(this.declaredCount - 2)][0]
								+ String.valueOf(count) + " ");
					}
				} else {
					this.argNameLabels[idx].setText(this.argInfo[idx][0] + " ");
				}
			} else {
				if (((this.funcName.equals("AVERAGEIFS")) || (this.funcName.equals("MAXIFS"))
						|| (this.funcName.equals("MINIFS")) || (this.funcName.equals("SORTBY"))) && (idx == 1)) {
					this.argNameLabels[idx].setText(this.argInfo[idx][0] + String.valueOf(count) + " ");
				} else if ((this.declaredCount == idx + 2) && (this.argCount > this.declaredCount)) {
					count = (idx == 0) ? count + 1 : count;
					if ((this.funcName.equals("TEXTJOIN")) || (this.funcName.equals("AVERAGEIFS")
							|| (this.funcName.equals("MAXIFS"))
							|| (this.funcName.equals("MINIFS"))
							|| (this.funcName.equals("RTD"))
							|| (this.funcName.equals("SORTBY")))) {
						--count;
					}

					this.argNameLabels[idx].setText(this.argInfo[idx][0] + String.valueOf(count) + " ");
				} else {
					this.argNameLabels[idx].setText(this.argInfo[idx][0] + " ");
				}
			}
			++count;

			this.argNameLabels[idx].setPreferredSize(new Dimension(UIConstants.DPIAdjust(110),
					UIConstants.DPIAdjust(20)));
			this.argNameLabels[idx].setHorizontalAlignment(4);
		}

		this.argValueLabels = new ELabel[this.argCount];

		this.argValueLabels[0] = new ELabel();

		// The first hint is grey unless this is a statistical function with a non-empty auto-sum
		// value outside calc-server mode. In that case the auto-sum text is shown instead.
		if ((!(isStat)) || ("".equals(refStrs[1])) || (owner.calcServer)) {
			this.argValueLabels[0].setForeground(Color.GRAY);

			if (this.declaredCount <= 1) {
				this.argValueLabels[0].setText((this.argCount > this.declaredCount) ? this.argInfo[(this.declaredCount - 2)][1]
						: (this.argInfo[0][1] + " "));
			} else
				this.argValueLabels[0].setText(this.argInfo[0][1] + " ");
		} else {
			this.argValueLabels[0].setText(refStrs[1]);
		}

		this.argValueLabels[0].setPreferredSize(new Dimension(UIConstants.DPIAdjust(120),
				this.argValueLabels[0].getHeight()));

		for (idx = 1; idx < this.argCount; ++idx) {
			this.argValueLabels[idx] = new ELabel();

			this.argValueLabels[idx].setForeground(Color.GRAY);

			// Hints in the repeating tail use the same row selection as the name labels, including
			// the even/odd pairing for the IFS-style functions.
			if (this.declaredCount <= idx + 1) {
				if (this.argCount > this.declaredCount) {
					if ((this.funcName.equals("AVERAGEIFS")) || (this.funcName.equals("MAXIFS"))
							|| (this.funcName.equals("MINIFS")) || (this.funcName.equals("SORTBY"))) {
						if (idx % 2 == 0) {
							this.argValueLabels[idx].setText(this.argInfo[(this.declaredCount - 2)][1]);
						} else
							this.argValueLabels[idx].setText(this.argInfo[(this.declaredCount - 3)][1]);
					} else {
						this.argValueLabels[idx].setText(this.argInfo[(this.declaredCount - 2)][1]);
					}
				} else
					this.argValueLabels[idx].setText(this.argInfo[idx][1] + " ");
			} else {
				this.argValueLabels[idx].setText(this.argInfo[idx][1] + " ");
			}
			this.argValueLabels[idx].setPreferredSize(new Dimension(UIConstants.DPIAdjust(120),
					this.argValueLabels[idx].getHeight()));
		}
	}

	/**
	 * Exact, case-sensitive match against a fixed list. The name is already upper-cased for
	 * built-in functions.
	 */
	private boolean isStatFunction(String functionName) {
		boolean isStat = false;
		String[] args = { "AVERAGE", "AVEDEV", "COUNT", "COUNTA", "COUNTBLANK", "DEVSQ", "GEOMEAN", "HARMEAN", "MAX",
				"MDETERM", "MEDIAN", "MIN", "MODE", "PRODUCT", "SKEW", "STDEV", "STDEVP", "SUM", "SUMSQ", "VAR",
				"VARP" };

		for (int i = 0; i < args.length; ++i) {
			isStat = functionName.equals(args[i]);

			if (isStat) {
				break;
			}
		}
		return isStat;
	}

	/**
	 * Each row puts the name on the left, the editor in the centre, " = value" on the right and a
	 * thin spacer underneath, all at a fixed 460x24 size. The scroll unit of 24 matches the row
	 * height before DPI scaling.
	 */
	private EPanel buildArgsPanel(String argsLabel) {
		EPanel outer = new EPanel();
		outer.setOpaque(false);
		scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
		scrollPane.getVerticalScrollBar().setBlockIncrement(120);
		scrollPane.getVerticalScrollBar().setUnitIncrement(24);
		outer.setLayout(new BoxLayout(outer, 1));
		scrollPane.setAutoscrolls(true);

		this.rowPanels = new EPanel[this.argCount];

		for (int i = 0; i < this.argCount; ++i) {
			this.rowPanels[i] = new EPanel();
			this.rowPanels[i].setOpaque(false);
			this.rowPanels[i].setLayout(new BorderLayout());

			EPanel right = new EPanel();
			right.setOpaque(false);

			ELabel spacer1 = new ELabel();
			ELabel spacer2 = new ELabel();

			spacer2.setPreferredSize(new Dimension(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(24)));

			ELabel eqLabel = new ELabel(" = ");

			this.rowPanels[i].setLayout(new BorderLayout());
			this.rowPanels[i].add(this.argNameLabels[i], "West");
			this.rowPanels[i].add(this.argEditors[i], "Center");

			right.setLayout(new BoxLayout(right, 0));
			right.add(eqLabel);
			right.add(this.argValueLabels[i]);
			right.add(spacer2, "East");

			this.rowPanels[i].add(right, "East");

			spacer1.setPreferredSize(new Dimension(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(4)));
			this.rowPanels[i].add(spacer1, "South");
			this.rowPanels[i].setPreferredSize(new Dimension(UIConstants.DPIAdjust(460), UIConstants.DPIAdjust(24)));

			// With more than five arguments, the extra rows start hidden. For example, with
			// declared 2, argCount 255 and no prefill, rows 2..254 are hidden. With 3 or 4
			// prefilled arguments past the declared ones, only the prefilled rows show.
			if (this.argCount > 5) {
				if ((this.requestedArgs <= this.declaredCount) && (i > this.declaredCount - 1)) {
					this.rowPanels[i].setVisible(false);
				} else if ((this.requestedArgs >= this.declaredCount) && (this.requestedArgs < 5)
						&& (i > this.requestedArgs - 1)) {
					this.rowPanels[i].setVisible(false);
				}
			}

			// When the first metadata name starts with a space, no row is added, and the scroll
			// pane stays empty.
			if (!(this.argInfo[0][0].startsWith(" "))) {
				outer.add(this.rowPanels[i]);
			}
		}
		this.scrollPane.setOpaque(false);

		this.scrollPane.setBorder(null);
		// 31 is JScrollPane.HORIZONTAL_SCROLLBAR_NEVER.
		this.scrollPane.setHorizontalScrollBarPolicy(31);
		this.scrollPane.setViewportView(outer);
		this.scrollPane.getViewport().setOpaque(false);

		int count = this.declaredCount;
		if ((this.requestedArgs != 0) && (this.requestedArgs > count)) {
			count = this.requestedArgs;
		}

		// The viewport height covers the same row count the constructor used: the larger of
		// declaredCount and requestedArgs, capped at five.
		int rows = (count > 5) ? 5 : count;
		this.scrollPane.setPreferredSize(new Dimension(UIConstants.DPIAdjust(460), UIConstants.DPIAdjust(24) * rows));

		this.argsPanel = new EPanel();
		this.argsPanel.setOpaque(false);
		this.argsPanel.setLayout(new BorderLayout());
		// Left-justified title at the top holding the function name.
		this.argsPanel.setBorder(new TitledBorder(EBorder.TEXT_BORDER, argsLabel, 1, 2, UIConstants.FONT));
		this.argsPanel.add(this.scrollPane, "Center");
		return this.argsPanel;
	}

	/**
	 * Builds the same comment and argInfo shapes as helperState from the document's custom
	 * functions. Returns null when the library is empty or has no case-insensitive name match.
	 */
	private Object[] loadHelpInfo(String functionName) {
		Object o = null;
		ActionTarget[] sls = CustomFunctions.getFunctions(this.owner.getDocument().getFunctionLibrary());
		if ((sls != null) && (sls.length > 0)) {
			int i = sls.length;
			// search the custom functions from the end; no match means no help info
			do {
				if (i-- <= 0)
					return null;
			} while (!functionName.equalsIgnoreCase(sls[i].getName()));
			// Each parameter becomes a row {name, "", ""}. The signature joins the parameters with
			// the locale's separator; for example, F with parameters a and b and a comma gives
			// F(a,b).
			String[] relationString = sls[i].getParameters();
			if ((relationString != null) && (relationString.length > 0)) {
				int relationSum = relationString.length;
				int dimensions = 3;
				String[][] xRelation = new String[relationSum][dimensions];
				String tempFunctionName = functionName;
				tempFunctionName = tempFunctionName.concat("(");
				for (int j = 0; j < relationSum - 1; ++j) {
					xRelation[j][0] = relationString[j];
					xRelation[j][1] = "";
					xRelation[j][2] = "";
					tempFunctionName = tempFunctionName.concat(relationString[j] + ArgSeparator.getChar());
				}
				xRelation[(relationSum - 1)][0] = relationString[(relationSum - 1)];
				xRelation[(relationSum - 1)][1] = "";
				xRelation[(relationSum - 1)][2] = "";
				String[] comment = { tempFunctionName.concat(relationString[(relationSum - 1)]).concat(")"),
						"没有帮助信息" };
				o = new Object[2];
				((Object[])(Object[])o)[0] = comment;
				((Object[])(Object[])o)[1] = xRelation;
			} else {
				// A function without parameters gets a single two-column row, and that row shape
				// keeps the constructor from building any editors.
				String tempFunctionName = functionName;
				tempFunctionName = tempFunctionName.concat("()");
				String[] comment = { tempFunctionName, "没有帮助信息" };
				String[][] xRelation = { { "", "该函数没有参数" } };
				o = new Object[2];
				((Object[])(Object[])o)[0] = comment;
				((Object[])(Object[])o)[1] = xRelation;
			}
		}
		return (Object[])o;
	}

	/**
	 * Lays out the preview area in this order: the "= value" line, the function comment, the
	 * selected argument's description with the result line, and the buttons. It also computes the
	 * first previews.
	 */
	private EPanel buildPreviewPanel() {
		EPanel outer = new EPanel();
		outer.setLayout(null);
		outer.setOpaque(false);

		EPanel commentPanel = new EPanel();
		commentPanel.setLayout(new BorderLayout());
		commentPanel.setOpaque(false);

		EPanel descPanel = new EPanel();
		descPanel.setLayout(new BorderLayout());
		descPanel.setOpaque(false);

		EPanel wrapPanel = new EPanel();
		wrapPanel.setLayout(new BoxLayout(wrapPanel, 1));
		wrapPanel.setOpaque(false);

		this.selectedNameLabel = new ELabel("");

		this.commentArea = new ETextArea(null, null, 0, 0, 0, 0);
		this.descriptionArea = new ETextArea(null, null, 0, 0, 0, 0);

		this.equalLabel = new ELabel("=");

		this.resultLabel = new ELabel("           计算结果 = ");
		try {
			// A single metadata row means there are no editors, so the function is evaluated with
			// empty parentheses instead of through buildFormula.
			if (this.argInfo.length == 1) {
				this.previewValue = CellEvaluator.getDisplayString(
						new StringBuilder().append("=").append(this.funcName)
								.append("()").toString(), this.sheet, this.sheetRow,
						this.sheetCol, this.funcName, 0);
			} else {
				this.previewValue = CellEvaluator.getDisplayString(
						new StringBuilder().append("=").append(buildFormula()).toString(),
						this.sheet, this.sheetRow, this.sheetCol, this.funcName, 0);
			}

			// Booleans are shown as TRUE/FALSE. Any evaluation exception is swallowed and leaves
			// previewValue null, which gives an empty preview.
			if ((this.previewValue instanceof Boolean)) {
				this.previewValue = (((Boolean)this.previewValue).booleanValue()) ? "TRUE" : "FALSE";
			}
		} catch (Exception e) {
		}

		if (this.previewValue != null) {
			if ((this.previewValue instanceof Number)) {
				this.previewText = NumberFormatter.formatWithFill(0, new Double(((Number)this.previewValue)
						.doubleValue()), 0, "General", NumberFormatter.getDefaultFont(), SheetUtils.getLocale(),
						UIConstants.DPIAdjust(200), false).getText();
			} else if ((this.previewValue instanceof String)) {
				this.previewText = ((String)this.previewValue);
			} else if ((this.previewValue instanceof ErrorValue)) {
				this.previewText = ((ErrorValue)this.previewValue).getText();
			} else
				this.previewText = "";
		} else {
			this.previewText = "";
		}
		this.equalLabel.setText("=" + " " + this.previewText);
		// For numbers, the result line uses the target cell's own number format when the cell has
		// an object and a style with a format; otherwise it uses General. Error values show
		// nothing here, although the "=" line shows their text.
		if (this.previewValue != null) {
			if ((this.previewValue instanceof Number)) {
				CellStyle2 cs = null;
				if ((sheet.getCellObject(this.sheetRow, this.sheetCol) != null) && (owner.getActiveView() != null))
					cs = sheet.getCellStyle(this.sheetRow, this.sheetCol);
				if ((cs != null) && (cs.hasFormat)) {
					this.previewText = NumberFormatter.formatWithFill(0, ColorUtil.toNumber(this.previewText),
							cs.formatType, cs.formatCode, FormatHelper.getFormat(this.sheet, cs),
							FormatHelper.getLocale(cs), 200, false).getText();
				} else {
					this.previewText = NumberFormatter.formatWithFill(0,
							new Double(((Number)this.previewValue).doubleValue()), 0, "General",
							NumberFormatter.getDefaultFont(), SheetUtils.getLocale(), UIConstants.DPIAdjust(200),
							false).getText();
				}
			} else if ((this.previewValue instanceof String)) {
				this.previewText = ((String)this.previewValue);
			} else
				this.previewText = "";
		} else {
			this.previewText = " ";
		}

		this.resultLabel.setText("           计算结果 = " + this.previewText);

		outer.setPreferredSize(new Dimension(UIConstants.DPIAdjust(490), UIConstants.DPIAdjust(20)));
		// The panel has no layout manager, so the "=" value is placed at an absolute position: x
		// 345, width 140.
		EBeanUtilities.added(this.equalLabel, outer, UIConstants.DPIAdjust(345), 0, UIConstants.DPIAdjust(140),
				UIConstants.DPIAdjust(20));

		this.commentArea.setBackground(null);
		this.commentArea.setPreferredSize(new Dimension(UIConstants.DPIAdjust(490), UIConstants.DPIAdjust(36)));
		if ((this.commentLines != null) && (this.commentLines.length == 2)) {
			this.commentArea.setText(this.commentLines[1]);
		}
		commentPanel.add(new ELabel("  "), "West");
		commentPanel.add(this.commentArea, "Center");

		this.selectedNameLabel.setVerticalAlignment(1);
		this.selectedNameLabel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(130), UIConstants.DPIAdjust(30)));

		this.descriptionArea.setBackground(null);
		// The description starts out as that of argument 0, before any editor has gained focus.
		if ((this.argInfo != null) && (this.argInfo[0].length == 3)) {
			this.descriptionArea.setText(this.argInfo[0][2]);
		}
		this.selectedNameLabel.setHorizontalAlignment(4);
		this.descriptionArea.setPreferredSize(new Dimension(UIConstants.DPIAdjust(350), UIConstants.DPIAdjust(50)));
		descPanel.add(this.selectedNameLabel, "West");
		descPanel.add(this.descriptionArea, "Center");
		descPanel.add(new ELabel("   "), "East");

		wrapPanel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(493), UIConstants.DPIAdjust(150)));
		this.resultLabel.setPreferredSize(new Dimension(getWidth(), (UIConstants.DPIAdjust(18))));
		this.resultLabel.setMaximumSize(new Dimension(getWidth(), (UIConstants.DPIAdjust(18))));
		descPanel.add(this.resultLabel, "South");
		wrapPanel.add(outer);
		wrapPanel.add(commentPanel);
		wrapPanel.add(descPanel);
		wrapPanel.add(buildButtonPanel());
		return wrapPanel;
	}

	private EPanel buildButtonPanel() {
		EPanel buttonPanel = new EPanel();
		buttonPanel.setLayout(null);
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(getWidth(), UIConstants.DPIAdjust(30)));

		// OK and Cancel are right-aligned against x 490. OK sits two button widths and two gaps in
		// from that edge, and Cancel one width and one gap in.
		ok = new EButton("确定", buttonPanel, UIConstants.DPIAdjust(490) - LayoutMetrics.BUTTON_WIDTH * 2
				- LayoutMetrics.BUTTON_GAP * 2, UIConstants.DPIAdjust(3), this);
		ok.addActionListener(this);
		cancel = new EButton("取消", buttonPanel, UIConstants.DPIAdjust(490) - LayoutMetrics.BUTTON_WIDTH
				- LayoutMetrics.BUTTON_GAP, UIConstants.DPIAdjust(3), this);

		setButton(ok, cancel);
		cancel.addActionListener(this);
		// Cancel's focus listener lets focusLost send focus back to the first editor.
		cancel.addFocusListener(this);

		if (!(this.localFunction)) {
			// The checkbox has zero size and cannot take focus, so it takes no space. Its action
			// event runs the same help lookup as clicking the link.
			this.helpBox = new ECheckBox("", true, 'H', this);
			this.helpBox.setFocusable(false);
			this.helpBox.setPreferredSize(new Dimension(0, 0));
			this.helpBox.setMaximumSize(new Dimension(0, 0));

			this.helpLink = new ELabel(" 该函数的帮助(H)");
			this.helpLink.setFocusable(false);
			this.helpLink.setUI(new HelpLabelUi());

			this.helpLink.setForeground(Color.blue);
			this.helpLink.setCursor(SheetUtil.handCursor);
			this.helpLink.addMouseListener(this);

			this.helpBox.addActionListener(this);

			buttonPanel.add(this.helpBox);
			buttonPanel.add(this.helpLink);
			EBeanUtilities.setBounds(this.helpLink, buttonPanel, LayoutMetrics.LEFT_MARGIN, UIConstants.DPIAdjust(4),
					this.helpLink.getPreferredSize().width, LayoutMetrics.BUTTON_HEIGHT);
		}
		return buttonPanel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Button focus is ignored. If no editor matches the source, activeIndex keeps its previous
		// value.
		Object sources = e.getSource();

		if ((sources instanceof EButton)) {
			return;
		}
		for (int i = 0; i < this.argCount; ++i) {
			if (sources != this.argEditors[i].editor)
				continue;
			this.activeIndex = i;
			break;
		}

		if ((this.lastFocusIndex != -1) && (this.lastFocusIndex != this.activeIndex)) {
			this.argEditors[this.lastFocusIndex].editor.setSelection(this.argEditors[this.lastFocusIndex].editor
					.getCaret().getPosition(), this.argEditors[this.lastFocusIndex].editor.getCaret().getPosition());
		}

		this.selectedNameLabel.setText(this.argNameLabels[this.activeIndex].getText() + ": ");

		// The description comes from the same metadata row that named the focused argument,
		// including the even/odd pairing in the repeating tail.
		if ((this.argInfo != null) && (this.argInfo[0].length == 3)) {
			if ((this.declaredCount <= this.activeIndex + 1) && (this.argCount > this.declaredCount)) {
				if (this.argCount > this.declaredCount) {
					if ((this.funcName.equals("AVERAGEIFS")) || (this.funcName.equals("MAXIFS"))
							|| (this.funcName.equals("MINIFS")) || (this.funcName.equals("SORTBY"))) {
						if (this.activeIndex % 2 == 0)
							this.descriptionArea.setText(this.argInfo[(this.declaredCount - 2)][2]);
						else
							this.descriptionArea.setText(this.argInfo[(this.declaredCount - 3)][2]);
					} else {
						this.descriptionArea.setText(this.argInfo[(this.declaredCount - 2)][2]);
					}
				}
			} else {
				this.descriptionArea.setText(this.argInfo[this.activeIndex][2]);
			}
		}

		// Keeps the focused row inside a five-row window. At scale 1, focusing row 7 with the view
		// at y 0 gives 168 ≥ 120, so the view moves to y 72, which makes row 7 the bottom row.
		if (this.argCount > 5) {
			Point p = this.scrollPane.getViewport().getViewPosition();

			int scrollHeight = this.activeIndex * UIConstants.DPIAdjust(24);

			if (scrollHeight - p.y >= 5 * UIConstants.DPIAdjust(24))
				this.scrollPane.getViewport().setViewPosition(
						new Point(0, (this.activeIndex - 4) * UIConstants.DPIAdjust(24)));
			else if (scrollHeight < p.y) {
				this.scrollPane.getViewport().setViewPosition(new Point(0, UIConstants.DPIAdjust(scrollHeight)));
			}

			// Rows are revealed progressively. Focusing the last shown row shows the next one and
			// grows the dialog by one row. At row 3 all remaining rows are shown and visibleRows
			// becomes -1 to stop further growth. With declared 2, focusing rows 1, 2 and 3 grows
			// the dialog to five rows.
			if (this.declaredCount <= 5) {
				if ((this.activeIndex == 3) && (this.visibleRows == 3)) {
					for (int k = this.activeIndex; k < this.argCount; ++k) {
						this.rowPanels[k].setVisible(true);
					}
					this.visibleRows = -1;
					this.scrollPane.setPreferredSize(new Dimension(this.scrollPane.getWidth(),
							this.scrollPane.getHeight()
									+ this.rowPanels[this.activeIndex].getHeight()));
					setSize(getWidth(), getHeight() + this.rowPanels[this.activeIndex].getHeight());
					validate();
				} else if (this.activeIndex < 4) {
					if (this.visibleRows == this.activeIndex) {
						this.rowPanels[(++this.visibleRows)].setVisible(true);
						this.scrollPane.setPreferredSize(new Dimension(this.scrollPane.getWidth(),
								this.scrollPane.getHeight()
										+ this.rowPanels[this.activeIndex].getHeight()));
						setSize(getWidth(), getHeight() + this.rowPanels[this.activeIndex].getHeight());
					}

					validate();
				}
			}

			// Uses the view position read before any scrolling above: Tab from the bottom visible
			// row goes to OK, and Tab from Cancel goes to the second visible row.
			this.argEditors[(p.y / UIConstants.DPIAdjust(24) + 4)].setNextFocusableComponent(this.ok);
			this.cancel.setNextFocusableComponent(this.argEditors[(p.y / UIConstants.DPIAdjust(24) + 1)]);
		}
	}

	/**
	 * Type hint for an argument index. Indices past the metadata use the last row, and when that
	 * row's hint evaluates to a number, the row before it is used instead. For example, index 10
	 * with three rows gives row 2's hint, or row 1's.
	 */
	private String getArgHint(int idx) {
		int n = argInfo.length;
		String result = null;
		if (idx < this.argInfo.length) {
			result = this.argInfo[idx][1];
			if ((idx == n - 1) && (n >= 2)
					&& (!Double.isNaN(FormulaUtil.evaluateNumber(result)))) {
				result = this.argInfo[(n - 2)][1];
			}
		} else {
			result = this.argInfo[(n - 1)][1];
			if ((n >= 2) && (!Double.isNaN(FormulaUtil.evaluateNumber(result)))) {
				result = this.argInfo[(n - 2)][1];
			}
		}
		return result;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Leaving Cancel sends focus back to the first editor, so focus stays within the argument
		// rows.
		if ((e.getSource() == this.cancel) && (this.argEditors != null))
			this.argEditors[0].editor.grabFocus();
		Container c;
		String hint;
		if ((this.argEditors != null) && ((e.getSource() instanceof ETextField))
				&& ((c = ((ETextField)e.getSource()).getParent()) instanceof ERange)) {
			int index = -1;
			String valueText;
			for (int i = 0; i < this.argEditors.length; ++i) {
				if (c == this.argEditors[i]) {
					index = i;
					break;
				}
			}
			// A non-empty, unquoted value for a text or any-type argument whose label reads #NAME?
			// or the invalid marker gets wrapped in quotes. Typing hello therefore becomes
			// "hello".
			if (index != -1) {
				hint = getArgHint(index);
				valueText = this.argEditors[index].getText();
				if ((valueText != null) && (valueText.length() > 0) && (isTextOrAny(hint))
						&& ((this.argValueLabels[index].getText().trim().equalsIgnoreCase("#NAME?"))
								|| (this.argValueLabels[index].getText().trim().equalsIgnoreCase("无效的")))
						&& ((!valueText.startsWith("\"")) && (!valueText.endsWith("\"")))) {
					this.argEditors[index].setText("\"" + valueText + "\"");
					this.argValueLabels[index].setText("\"" + valueText + "\"");
				}
			}
		}
	}

	/**
	 * The hint must not be null, since trim is called on it.
	 */
	private boolean isTextOrAny(String hint) {
		if (("文本".equals(hint.trim())) || ("任意".equals(hint.trim()))) {
			return true;
		}
		return false;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Snaps the scroll position down to a multiple of 24, the unscaled row height; 50 becomes
		// 48. Setting the value fires this listener again, but 48 is already aligned.
		this.scrollPane.getVerticalScrollBar().setValue(e.getValue() - e.getValue() % 24);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if ((e.getSource() == this.helpLink) && (SwingUtilities.isLeftMouseButton(e))) {
			String path = buildHelpPath();
			// Opens a HelpWindow through a different constructor depending on whether the help
			// resource exists.
			if (!(DoorsConfig.hasResource(0, 0, path)))
				new HelpWindow(this, this.funcName);
			else
				new HelpWindow(this.owner, this, this.funcName);
		}
	}

	/**
	 * Builds the help archive path. The variant prefix "R" is used when helpVariant is set,
	 * followed by the application name, and every "(?)" found after position 0 is replaced with
	 * them. For example, a(?)b with both set and an application name X becomes aRXb.
	 */
	private String buildHelpPath() {
		String helpPath = "HelpFiles/HelpFiles.jar";

		String addPath = (this.owner.helpVariant) ? "R" : "";

		String appName = this.owner.getAppName();
		if (appName != null) {
			addPath = addPath + appName;
		}
		int argIdx;
		int len;
		// replace every "(?)" placeholder with the variant prefix and application name
		while ((argIdx = helpPath.indexOf("(?)")) > 0) {
			len = 3;
			String tail = helpPath.substring(0, argIdx);
			String newPath = tail + addPath;

			helpPath = newPath + helpPath.substring(argIdx + len);
		}

		return helpPath;
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Runs on every insert or removal in an argument editor. It evaluates that argument alone for
	 * its label, pushes the whole formula to the sheet unless loading, then evaluates the whole
	 * formula for the "=" line and the formula field text for the result line.
	 */
	private void onArgChanged(TextEvent event) {
		int idx = -1;
		for (int i = 0; i < argEditors.length; ++i) {
			if (event.getDocument().equals(argEditors[i].editor.getModel())) {
				idx = i;

				break;
			}
		}
		String resultText = "";
		String hint = null;

		// For HYPERLINK, this red invalid marker is kept only if nothing below reassigns
		// resultText, for example when the evaluation throws.
		if ((this.funcName.equalsIgnoreCase("HYPERLINK"))
				&& ((!this.argEditors[1].editor.getText().startsWith("\"")) || (!this.argEditors[1].editor.getText()
						.endsWith("\"")))) {
			this.argValueLabels[idx].setForeground(Color.red);
			resultText = "无效的";
		}

		try {
			// The argument is evaluated as a formula on its own, with the function name and
			// argument index passed along, against the same target cell.
			this.evalValue = CellEvaluator.getDisplayString(
					new StringBuilder().append("=").append(this.argEditors[idx].editor.getText()).toString(),
					this.sheet, this.sheetRow, this.sheetCol, this.funcName, idx);
			if (idx != -1)
				hint = getArgHint(idx);

			if ((this.evalValue instanceof Boolean))
				this.evalValue = (((Boolean)this.evalValue).booleanValue()) ? "TRUE" : "FALSE";
			if (this.evalValue != null) {
				// A quoted literal is shown exactly as typed. Series, charts and controls show
				// nothing, and pictures are shown as a DISPIMG call text.
				if ((this.argEditors[idx].editor.getText().trim().startsWith("\""))
						&& (this.argEditors[idx].editor.getText().trim()
								.endsWith("\""))) {
					resultText = this.argEditors[idx].editor.getText();
					this.argValueLabels[idx].setForeground(Color.black);
				} else {
					resultText = this.evalValue.toString();
				}
				if (((this.evalValue instanceof DataSeries)) || ((this.evalValue instanceof ChartObject))
						|| ((this.evalValue instanceof ControlEditor)))
					resultText = "";
				if ((this.evalValue instanceof PictureObject)) {
					PictureObject ipo = (PictureObject)this.evalValue;

					resultText = "\"=DISPIMG(\"" + ipo.getImageId(this.sheet.getBinder()) + "\","
							+ ipo.getDisplayMode() + ")" + "\"";
				}

				this.argValueLabels[idx].setForeground(Color.black);

				// Numbers whose text is longer than 11 characters are shown in scientific form.
				// For example, 123456789012.5 prints as 1.234567890125E11, becomes 1.234567890E11
				// through DecimalFormat, and is then reformatted with 0.00000E00.
				if ((this.evalValue instanceof Number)) {
					if (resultText.length() > 11) {
						DecimalFormat dFormat = new DecimalFormat();
						dFormat.applyPattern("0.000000000E00");
						resultText = dFormat.format(Double.valueOf(resultText));
						resultText = NumberFormatter.formatWithFill(0,
								ColorUtil.toNumber(resultText), 8, "0.00000E00", NumberFormatter.getDefaultFont(),
								SheetUtils.getLocale(), UIConstants.DPIAdjust(200), false).getText();
					}
					if (hint.equalsIgnoreCase("文本")) {
						resultText = "\"" + resultText + "\"";
					}
				} else if ((this.evalValue instanceof ErrorValue)) {
					this.argValueLabels[idx].setForeground(Color.red);
				}
			} else if (this.argEditors[idx].getText().length() > 0) {
				resultText = "无效的 ";
				this.argValueLabels[idx].setForeground(Color.red);
			} else if (this.declaredCount <= idx + 1) {
				resultText = (this.argCount > this.declaredCount) ? this.argInfo[(this.declaredCount - 2)][1] + " "
						: this.argInfo[idx][1] + " ";
				this.argValueLabels[idx].setForeground(Color.GRAY);
			} else {
				resultText = this.argInfo[idx][1] + " ";
				this.argValueLabels[idx].setForeground(Color.GRAY);
			}
		} catch (Exception ex) {
		}

		this.argValueLabels[idx].setText(resultText + " ");

		// The first change after loading opens an edit session on the editor component, and
		// pendingInput keeps it from being opened twice. Each change then writes the unquoted
		// formula with false; OK writes with true.
		if (!(this.loading)) {
			if (!(this.pendingInput)) {
				EditorView view = owner.getEditorView();
				if (view == null) {
					// create the editor view by class name when none is open yet
					view = (EditorView)ReflectUtil.newInstanceWithArgs("g.a4.j.f", owner);
				}

				Component com = view.getEditorComponent();
				if ((com instanceof TextEditor)) {
					((TextEditor)com).beginEdit();
					this.pendingInput = true;
				}
			}
			this.sheetHost.updateFormula(this.sourceIndexes, buildFormula(), this.sourceKey, false);
		}

		try {
			if (this.argEditors[idx].editor.getText().length() <= 0) {
				this.argEditors[idx].editor.setText("");
			}

			this.previewValue = CellEvaluator.getDisplayString(
					new StringBuilder().append("=").append(buildFormula()).toString(),
					this.sheet, this.sheetRow, this.sheetCol, this.funcName, 0);
			if ((this.previewValue instanceof Boolean))
				this.previewValue = (((Boolean)this.previewValue).booleanValue()) ? "TRUE" : "FALSE";
		} catch (Exception ex) {
		}
		if (this.previewValue != null) {
			if ((this.previewValue instanceof Number)) {
				this.previewText = NumberFormatter.formatWithFill(0, new Double(((Number)this.previewValue)
						.doubleValue()), 0, "General", NumberFormatter.getDefaultFont(), SheetUtils.getLocale(),
						UIConstants.DPIAdjust(200), false).getText();
			} else if ((this.previewValue instanceof ErrorValue)) {
				this.previewText = "";
			} else
				this.previewText = this.previewValue.toString();
		} else {
			this.previewText = "";
		}

		this.equalLabel.setText("= " + this.previewText);
		// The result line evaluates the full text in the host's formula field. A result of two
		// quote characters is blanked for function ids 660 to 709.
		try {
			this.previewValue = CellEvaluator.getDisplayString(this.sheetHost.getFormulaField().getText(),
					this.sheet, this.sheetRow, this.sheetCol, this.funcName, 0);
			if ((this.previewValue instanceof Boolean))
				this.previewValue = (((Boolean)this.previewValue).booleanValue()) ? "TRUE" : "FALSE";
			if (this.previewValue != null) {
				if ((this.previewValue instanceof ErrorValue)) {
					this.previewText = "";
				} else {
					this.previewText = this.previewValue.toString();
				}

				if (this.previewText.equals("\"\"")) {
					int funcId = BorderWidths.getFunctionId(this.funcName);
					if ((funcId >= 660) && (funcId < 710)) {
						this.previewText = "";
					}

				}

			}

			if ((this.previewValue instanceof Number)) {
				CellStyle2 cs = null;
				if ((this.sheet.getCellObject(this.sheetRow, this.sheetCol) != null)
						&& (this.owner.getActiveView() != null)) {
					cs = this.sheet.getCellStyle(this.sheetRow, this.sheetCol);
				}
				// The region option for the sheet is passed to the formatter, and the cell's own
				// format is used when it has one, as in buildPreviewPanel.
				boolean isUseRegion = this.owner.getOptions().isUseRegion(
						this.sheet.getSheet());
				if ((cs != null) && (cs.hasFormat)) {
					this.previewText = NumberFormatter.formatWithFill(
							0,
							ColorUtil.toNumber(this.previewText), cs.formatType,
							cs.formatCode, FormatHelper.getFormat(this.sheet, cs),
							FormatHelper.getLocale(cs), UIConstants.DPIAdjust(200),
							isUseRegion).getText();
				} else {
					this.previewText = NumberFormatter
							.formatWithFill(0,
									new Double(((Number) this.previewValue)
											.doubleValue()), 0, "General",
									NumberFormatter.getDefaultFont(),
									SheetUtils.getLocale(), UIConstants.DPIAdjust(200),
									isUseRegion).getText();
				}
			}
		} catch (Exception exp) {
		}

		this.resultLabel.setText("           计算结果 = " + this.previewText);
		// A HYPERLINK whose second argument is not fully quoted gets an empty result line,
		// whatever the evaluation gave.
		if ((this.funcName.equalsIgnoreCase("HYPERLINK"))
				&& ((!this.argEditors[1].editor.getText().startsWith("\"")) || (!this.argEditors[1].editor.getText()
						.endsWith("\"")))) {
			this.resultLabel.setText("           计算结果 = ");
		}
	}

	/**
	 * Joins every editor's text, each followed by the separator (empty editors leave empty slots),
	 * then strips trailing separators. With a comma, "A1","","B2","","" gives A1,,B2,,, and then
	 * SUM(A1,,B2).
	 */
	public String buildFormula() {
		String formula = "";
		for (int i = 0; i < this.argCount; ++i) {
			formula = (this.argEditors[i].editor.getText().length() > 0) ? formula + this.argEditors[i].editor.getText()
					+ ArgSeparator.getChar() : formula + ArgSeparator.getChar();
		}

		int i1 = 0;
		int m;
		for (m = formula.length() - 1; (m >= 0) && (formula.charAt(m) == ArgSeparator.getChar()); --m);
		formula = formula.substring(i1, m + 1);
		return this.funcName.concat("(").concat(formula).concat(")");
	}

	/**
	 * Arguments before the active one, each followed by the separator with no stripping. With
	 * activeIndex 2 and A1, B1 this gives SUM(A1,B1, .
	 */
	public String buildFormulaBefore() {
		String formula = "";
		for (int i = 0; i < this.activeIndex; ++i) {
			formula = (this.argEditors[i].editor.getText().length() > 0) ? formula + this.argEditors[i].editor.getText()
					+ ArgSeparator.getChar() : formula + ArgSeparator.getChar();
		}
		return this.funcName.concat("(").concat(formula);
	}

	/**
	 * Arguments after the active one with trailing separators stripped, then the closing
	 * parenthesis. With activeIndex 0 and B1, "" this gives B1).
	 */
	public String buildFormulaAfter() {
		String formula = "";
		for (int i = this.activeIndex + 1; i < this.argCount; ++i) {
			formula = (this.argEditors[i].editor.getText().length() > 0) ? formula + this.argEditors[i].editor.getText()
					+ ArgSeparator.getChar() : formula + ArgSeparator.getChar();
		}
		int i1 = 0;
		int m;
		for (m = formula.length() - 1; (m >= 0) && (formula.charAt(m) == ArgSeparator.getChar()); --m);
		formula = formula.substring(i1, m + 1);
		return formula.concat(")");
	}

	/**
	 * Builds the formula OK writes back. Every non-empty HYPERLINK argument is completed to a
	 * fully quoted string: abc and "abc both become "abc". For other functions, only the active
	 * argument goes through quoteCurrentArg, which can also change its editor text.
	 */
	public String buildQuotedFormula() {
		String formula = "";
		for (int i = 0; i < this.argCount; ++i) {
			if (this.funcName.equals("HYPERLINK")) {
				int m = -1;
				if ((!this.argEditors[i].editor.getText().startsWith("\""))
						&& (!this.argEditors[i].editor.getText().endsWith("\""))) {
					m = 0;
				} else if ((this.argEditors[i].editor.getText().startsWith("\""))
						&& (!this.argEditors[i].editor.getText().endsWith("\""))) {
					m = 1;
				} else if ((!this.argEditors[i].editor.getText().startsWith("\""))
						&& (this.argEditors[i].editor.getText().endsWith("\""))) {
					m = 2;
				} else if ((this.argEditors[i].editor.getText().startsWith("\""))
						&& (this.argEditors[i].editor.getText().endsWith("\""))) {
					m = 3;
				}
				switch (m) {
				case 0:
					formula = (this.argEditors[i].editor.getText().length() > 0) ? formula
							.concat("\"")
							.concat(this.argEditors[i].editor.getText())
							.concat("\"" + ArgSeparator.getChar()) : formula + ArgSeparator.getChar();
					break;

				case 1:
					formula = (this.argEditors[i].editor.getText().length() > 0) ? formula
							.concat(
									this.argEditors[i].editor.getText()).concat(
									"\"" + ArgSeparator.getChar()) : formula + ArgSeparator.getChar();
					break;

				case 2:
					formula = (this.argEditors[i].editor.getText().length() > 0) ? formula
							.concat("\"").concat(
									this.argEditors[i].editor.getText() + ArgSeparator.getChar())
							: formula + ArgSeparator.getChar();
					break;

				case 3:
					formula = (this.argEditors[i].editor.getText().length() > 0) ? formula
							.concat(this.argEditors[i].editor.getText() + ArgSeparator.getChar())
							: formula + ArgSeparator.getChar();
					break;

				default:
					formula = (this.argEditors[i].editor.getText().length() > 0) ? formula
							.concat(this.argEditors[i].editor.getText() + ArgSeparator.getChar())
							: formula + ArgSeparator.getChar();
				}
			} else {
				if (i == this.activeIndex) {
					quoteCurrentArg();
				}

				formula = (this.argEditors[i].editor.getText().length() > 0) ? formula + this.argEditors[i].editor.getText()
						+ ArgSeparator.getChar() : formula + ArgSeparator.getChar();
			}
		}

		int i1 = 0;
		int m;
		for (m = formula.length() - 1; (m >= 0) && (formula.charAt(m) == ArgSeparator.getChar()); --m);
		formula = formula.substring(i1, m + 1);
		return this.funcName.concat("(").concat(formula).concat(")");
	}

	/**
	 * Applies focusLost's quoting rule to the active editor, using the same hint lookup as
	 * getArgHint, so a value typed without leaving the field is still quoted on OK.
	 */
	private final void quoteCurrentArg() {
		String tmp = this.argEditors[this.activeIndex].getText();

		int n = this.argInfo.length;
		String hint = null;

		if (this.activeIndex < this.argInfo.length) {
			hint = this.argInfo[this.activeIndex][1];
			if ((this.activeIndex == n - 1) && (n >= 2)
					&& (!Double.isNaN(FormulaUtil.evaluateNumber(hint)))) {
				hint = this.argInfo[(n - 2)][1];
			}
		} else {
			hint = this.argInfo[(n - 1)][1];
			if ((n >= 2) && (!Double.isNaN(FormulaUtil.evaluateNumber(hint)))) {
				hint = this.argInfo[(n - 2)][1];
			}
		}

		if ((tmp != null) && (tmp.length() > 0) && (isTextOrAny(hint))
				&& ((this.argValueLabels[this.activeIndex].getText().trim().equalsIgnoreCase("#NAME?"))
						|| (this.argValueLabels[this.activeIndex].getText().trim().equalsIgnoreCase("无效的")))
				&& ((!tmp.startsWith("\"")) && (!tmp.endsWith("\"")))) {
			this.argEditors[this.activeIndex].setText("\"" + tmp + "\"");
			this.argValueLabels[this.activeIndex].setText("\"" + tmp + "\"");
		}
	}

	public void setSourceInfo(int[] insertAfter, String sourceKey) {
		this.sourceIndexes = insertAfter;
		this.sourceKey = sourceKey;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Cleared on every action so that only a completed OK leaves it true for extraAction.
		this.okPressed = false;

		if (e.getSource() == this.ok) {
			// Holding both Shift (0x1) and Control (0x2) sets the active view's enter mode to 2.
			boolean isAlt = (((e.getModifiers() & 0x1) != 0) && ((e.getModifiers() & 0x2) != 0));
			if (isAlt) {
				SheetView tmpView = (SheetView)this.owner.getActiveView();
				tmpView.setEnterMode(2);
			}

			if (this.owner.getInputState().closeListener != null) {
				this.owner.getInputState().closeListener
						.actionPerformed(new ActionEvent(this, 100, null));
			}

			// The formula is built before close(), because quoteCurrentArg reads and may change
			// the active editor. okPressed is set before close() so that extraAction does not
			// treat this close as a cancel.
			String formulaText = buildQuotedFormula();
			this.okPressed = true;

			close();
			this.owner.getInputState().flags &= ~0x80;

			// In calc-server mode, all-empty arguments show a message and stop, unless the first
			// metadata name starts with a space. Otherwise the unquoted formula is parsed and any
			// SheetStorage result is inserted and handed to CalcContext. The finally block
			// releases CalcContext even on the early return.
			if (this.owner.calcServer) {
				try {
					// true only when every argument editor is empty
					boolean allEmpty = false;
					if (this.argEditors != null) {
						for (int i = 0; i < this.argEditors.length
								&& this.argEditors[i].editor.getText().length() == 0; ++i) {
							if ((i == this.argEditors.length - 1)
									&& (this.argEditors[(this.argEditors.length - 1)].editor
											.getText().length() == 0)) {
								allEmpty = true;
							}
						}
					}
					if ((allEmpty) && (!(this.argInfo[0][0].startsWith(" ")))) {
						MessageBox.show("w11075");
						return;
					}
					this.resultRef = FormulaUtil.parse(
							new StringBuilder().append("=").append(buildFormula()).toString(),
							this.sheet);
					if ((this.resultRef instanceof SheetStorage)) {
						CellEvaluator.insertResult((SheetStorage)this.resultRef, this.sheet, this.sheetRow,
								this.sheetCol);
					}
					CalcContext ctx = CalcContext.getInstance();
					if ((getResultObject() != null) && (ctx != null))
						ctx.setResult(getResultObject());
				} catch (Exception err) {
				} finally {
					CalcContext.release(this.owner);
				}
			} else {
				// The quoted formula is written with true, and an edit session opened by
				// onArgChanged is closed with endEdit.
				this.sheetHost.updateFormula(this.sourceIndexes, formulaText, this.sourceKey, true);

				if (this.pendingInput) {
					Component com = this.owner.getEditorView().getEditorComponent();
					if ((com instanceof TextEditor))
						((TextEditor)com).endEdit("键入");
				}
			}
			this.pendingInput = false;
			if (this.sheetHost.isFormulaMode()) {
				this.sheetHost.setFormulaMode(false);
			}
			// Afterwards one cell is selected, with getColumnStart and getColumnCount of the edit
			// state used as both corners.
			SheetView sview = this.sheetHost.getEditState();
			if (sview == null)
				return;
			int row = sview.getColumnStart();
			int col = sview.getColumnCount();

			RangeHelper.selectRange(sview, row, col, row, col);
		} else if (e.getSource() == this.cancel) {
			this.pendingInput = false;
			close();
		} else if (e.getSource() == this.helpBox) {
			String path = buildHelpPath();
			if (!(DoorsConfig.hasResource(0, 0, path)))
				new HelpWindow(this, this.funcName);
			else
				new HelpWindow(this.owner, this, this.funcName);
		}
	}

	@Override
	protected void extraAction() {
		// On any close other than OK, this notifies the close listener, clears bit 0x80, cancels
		// the host edit, releases CalcContext and leaves formula mode. endFunctionDialog runs on
		// every close.
		if (!(this.okPressed)) {
			if (this.owner.getInputState().closeListener != null) {
				this.owner.getInputState().closeListener.actionPerformed(new ActionEvent(this, 100, null));
			}
			this.owner.getInputState().flags &= ~0x80;

			this.sheetHost.cancelEdit();
			CalcContext.release(this.owner);
			if (this.sheetHost.isFormulaMode())
				this.sheetHost.setFormulaMode(false);
		}
		this.sheetHost.endFunctionDialog();
	}

	public String getFuncName() {
		return this.funcName;
	}

	/**
	 * Null until a calc-server OK has parsed the formula into a SheetStorage.
	 */
	public SheetStorage getResultObject() {
		if ((this.resultRef instanceof SheetStorage)) {
			return (SheetStorage)this.resultRef;
		}
		return null;
	}

	public SheetModel2 getSheet() {
		return this.sheet;
	}

	@Override
	public void onTextChanged(TextEvent event) {
	}

	/**
	 * Both inserts and removals refresh the previews, so typing and deleting behave the same.
	 */
	@Override
	public void onTextInserted(TextEvent event) {
		onArgChanged(event);
	}

	@Override
	public void onTextRemoved(TextEvent event) {
		onArgChanged(event);
	}

	@Override
	public void onTextUpdated(TextEvent event) {
	}
}
