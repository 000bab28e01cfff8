/*
 * Shows a modal zoom dialog for the active view, letting the user pick a preset radio button or
 * type a percentage. Each constructor reads the current zoom and source-specific presets from the
 * FrameEdge, then builds the option panel, the OK/Cancel buttons and the preview, and syncs the
 * selection before showing. Radio-button events go to selected, spinner edits go to stateChanged,
 * and both funnel into applySpinnerValue, which re-matches the selection and redraws the preview
 * through updatePreview and layoutPages. OK commits the chosen zoom back to the source.
 * zoomPercent, selectedIndex, cols and rows are shared state that these handlers keep consistent.
 */
package app.gridmenu;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import game.commonkit.Binder;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.drawing.style.ShapeStyle;
import app.editor.input.DocumentPane;
import app.editor.embed.view.EmbeddedTextEditor;
import app.geom.render.LayoutNode;
import app.doc.api.control.DocumentController;
import app.ui.layout.DialogLayout;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 视图缩放对话框
 */
public class ZoomDialog extends EDialog implements ActionListener, EButtonGroupListener, ChangeListener {
	/**
	 * Application context used for the menu manager's appType, the active editor, the active frame
	 * and for firing events around a committed change.
	 */
	private AppContext2 mainControl;
	/**
	 * 预览面板
	 */
	protected EPanel previewPanel;
	/**
	 * Sample text in the preview label; updatePreview and actionPerformed resize its font to track
	 * the chosen zoom.
	 */
	private String previewText = "AaBbCcDdEeXxYyZz";

	/**
	 * 预览标签
	 */
	protected ELabel previewLabel;

	/**
	 * ERadioButton 按钮组
	 */
	protected EButtonGroup zoomGroup;

	/**
	 * Percentage spinner; its value is what OK commits, and applySpinnerValue reads both its
	 * editor text and its value.
	 */
	protected ESpinner zoomSpinner;

	/**
	 * Created only for type 1 sources, beside the spinner's label, and placed in the focus chain
	 * between the multi-page button and the spinner.
	 */
	protected ChartModel hintPanel;
	/**
	 * 多页排列单选按钮
	 */
	ERadioButton multiPageButton;
	/**
	 * Titled panel holding the eight radio buttons and the spinner.
	 */
	private EPanel zoomPanel;

	/**
	 * 上次操作的缩放选项
	 */
	protected int lastSelected = -1;

	/**
	 * 上次操作的行数和列数，用于判断文档的预览界面是否变换了多页排列
	 */
	protected int[] pageLayout;
	/**
	 * 按下"确定"时，判断缩放值是否改变
	 */
	private int originalZoom = 100;
	/**
	 * Starts at 7 and is reset to 1 whenever a radio button is chosen; passed as the count
	 * argument to updatePreview.
	 */
	protected int pageCount = 7;
	/**
	 * Source of the current zoom and target of setZoomIndex/setZoom; its getType() value (0, 1 or
	 * 2) chooses every branch in this class, and the casts require SheetValueController for type 0
	 * and DocumentValueController for type 1.
	 */
	protected FrameEdge zoomSource;
	/**
	 * Used to execute a command after a type 1 zoom is applied; only the DocumentController
	 * constructor sets it.
	 */
	private DocumentController controller;

	/**
	 * 列数和行
	 */
	protected int cols;
	/**
	 * cols and rows hold the page grid; -1 marks a zoom not tied to a fixed grid, 1 a single page.
	 */
	protected int rows;
	/**
	 * Zoom value in percentage.
	 */
	protected int zoomPercent = 100;

	/**
	 * Custom zoom value
	 */
	protected int customZoom;

	/**
	 * Set once the spinner itself has changed; until then a type 1 source does not re-match the
	 * 200/100/75 buttons in applySpinnerValue.
	 */
	private boolean userChanged;

	/**
	 * Static, so the value returned by init is shared by every instance and fed back in the next
	 * time the dialog opens.
	 */
	protected static int sessionZoom;

	/**
	 * Group index behind the current zoom, -1 when it came from the spinner; layoutPages uses it
	 * to pick the page arrangement mode.
	 */
	protected int selectedIndex;

	/**
	 * Zoom percentages for buttons 4 to 6; type 1 sources replace the defaults with values read
	 * from DocumentValueController.
	 */
	protected short[] presetZooms = new short[] { 114, 156, 56 };// 114 156 56

	/**
	 * Type 2 sources replace these with their own factors; the first three label and drive buttons
	 * 0 to 2, and a fourth entry enables button 3.
	 */
	protected float[] scaleFactors = new float[] { 1.14f, 1.56f, 0.56f };

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父对象
	 * @param modal
	 *            模式
	 * @param node
	 *            调用结点
	 * @param controller
	 *            文档控制器
	 */
	public ZoomDialog(Frame parent, boolean modal, FrameEdge node, DocumentController controller) {
		// Source fields must be filled before buildLayout, because building the buttons reads
		// scaleFactors and syncSelection reads the zoom and presets.
		super(parent, modal);
		zoomSource = node;
		this.controller = controller;
		mainControl = controller.getIMainControl();
		// The source zoom is a fraction; e.g. 0.75 becomes 75, and originalZoom keeps it so OK can
		// tell whether it changed.
		originalZoom = zoomPercent = Math.round(zoomSource.getZoom() * 100);
		if (zoomSource.getType() == 1) {// 文档
			presetZooms = DocumentValueController.getPaletteColor(mainControl);
			pageLayout = DocumentValueController.getCellSize(mainControl);
			cols = pageLayout[0];
			rows = pageLayout[1];
		} else if (zoomSource.getType() == 2) {
			scaleFactors = zoomSource.getScaleFactors();
		} else {
			// Reads a float array from the sheet and takes its first entry as a percentage;
			// selected and syncSelection compare against the same value for button 3.
			customZoom = Math.round(
					((float[]) ((SheetValueController) zoomSource).getSheet().invoke(48, null))[0] * 100);
		}
		buildLayout();
		// Must follow buildLayout, since buildButtons places the buttons using the same footer and
		// total spans.
		sessionZoom = init(sessionZoom, DialogLayout.dialogFooterSpan, DialogLayout.dialogTotalSpan);
		show();
	}

	/**
	 * Same setup as the DocumentController constructor, but controller stays unset; mainControl
	 * comes straight from the caller.
	 */
	public ZoomDialog(Frame parent, boolean modal, FrameEdge node, AppContext2 control) {
		super(parent, modal);
		zoomSource = node;
		mainControl = control;
		originalZoom = zoomPercent = Math.round(zoomSource.getZoom() * 100);
		if (zoomSource.getType() == 1) {// 文档
			presetZooms = DocumentValueController.getPaletteColor(control);
			pageLayout = DocumentValueController.getCellSize(control);
			cols = pageLayout[0];
			rows = pageLayout[1];
		} else if (zoomSource.getType() == 2) {
			scaleFactors = zoomSource.getScaleFactors();
		} else {
			customZoom = Math.round(
					((float[]) ((SheetValueController) node).getSheet().invoke(48, null))[0] * 100);
		}
		buildLayout();
		sessionZoom = init(sessionZoom, DialogLayout.dialogFooterSpan, DialogLayout.dialogTotalSpan);
		show();
	}

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父对象
	 * @param modal
	 *            模式
	 * @param node
	 *            调用结点
	 */
	public ZoomDialog(Frame parent, boolean modal, FrameEdge node) {
		// Delegates with the context returned by AppContext2.findContext(null).
		this(parent, modal, node, AppContext2.findContext(null));
	}

	/**
	 * Order matters: the options panel creates zoomGroup and zoomSpinner, which syncSelection
	 * needs, and the preview creates previewPanel and previewLabel, which syncSelection draws into
	 * via applySpinnerValue.
	 */
	private void buildLayout() {
		setTitle("\u89c6\u56fe\u7f29\u653e");
		buildZoomOptions();
		buildButtons(panel);
		buildPreview();
		syncSelection();
	}

	/**
	 * 提供预览区的信息，该区域包括预览框和预览文本
	 */
	private void buildPreview() {
		// Builds nested panels: previewPanel is the area updatePreview clears and refills with
		// page rectangles, and a separate label panel shows the sample text between two
		// separators.
		EPanel previewFrame = new EPanel("\u9884\u89c8", DialogLayout.dialogHeight,
				DialogLayout.dialogContentSpan, null);
		previewFrame.setOpaque(false);

		previewPanel = new EPanel();
		previewPanel.setLayout(null);
		previewPanel.setOpaque(true);
		previewPanel.setBorder(new LineBorder(Color.BLACK, 1));
		previewPanel.setBackground(UIConstants.APP_BACKCOLOR);

		EPanel whitePanel = new EPanel();
		whitePanel.setLayout(null);
		whitePanel.setOpaque(false);
		whitePanel.setBorder(new LineBorder(Color.black));
		EBeanUtilities.added(previewPanel, whitePanel, DialogLayout.dialogSideMargin, DialogLayout.dialogHairline,
				DialogLayout.dialogPanelWidth, DialogLayout.dialogCenterX);

		EPanel graidEdge = new EPanel();
		graidEdge.setLayout(null);
		graidEdge.setOpaque(false);
		graidEdge.setBorder(new BevelBorder(BevelBorder.RAISED));
		EBeanUtilities.added(whitePanel, graidEdge, DialogLayout.dialogInnerGap, DialogLayout.dialogSmallGap,
				DialogLayout.dialogPanelWidthWithMargins, DialogLayout.dialogTotalHeight);

		EBeanUtilities.added(graidEdge, previewFrame, DialogLayout.dialogMarginTop, DialogLayout.dialogHeaderHeight,
				DialogLayout.dialogOuterWidth, DialogLayout.dialogOuterHeight);

		ELabel imgEx = new ELabel();
		imgEx.setIcon(ImageLoader.getIcon(1684));
		EBeanUtilities.added(imgEx, previewFrame, DialogLayout.dialogFieldHeight, DialogLayout.dialogInputWidth,
				DialogLayout.dialogLabelWidth, DialogLayout.dialogIconSize);

		EPanel labelPanel = new EPanel();
		labelPanel.setLayout(null);
		labelPanel.setOpaque(false);
		EBeanUtilities.added(labelPanel, previewFrame, DialogLayout.dialogBorder, DialogLayout.dialogFooterY,
				DialogLayout.dialogWidth,
				DialogLayout.dialogContentSpan - DialogLayout.dialogFooterY - DialogLayout.dialogBaseline / 2);

		previewLabel = new ELabel();
		previewLabel.setText(previewText);
		previewLabel.setForeground(UIConstants.WINDOW_FONTCOLOR);
		previewLabel.setFont(new Font("Times New Roman", Font.PLAIN, UIConstants.DPIAdjust(18)));
		// Centres the sample text horizontally; e.g. a text width of 120 in a width of 200 gives
		// an offset of 40, and a wider text is clamped to 0 instead of going negative.
		int showOnDocOffset = (DialogLayout.dialogHeight - EBeanUtilities.getTextWidth(previewText,
				previewLabel.getFont(), 0, 0)) / 2;
		EBeanUtilities.added(previewLabel, labelPanel, showOnDocOffset > 0 ? showOnDocOffset : 0,
				(DialogLayout.dialogContentSpan - DialogLayout.dialogFooterY + DialogLayout.dialogPadding
						- DialogLayout.dialogButtonWidth) / 2, DialogLayout.dialogContentHeight,
				DialogLayout.dialogButtonWidth);

		JSeparator topSep = new JSeparator();
		topSep.setForeground(Color.gray);
		EBeanUtilities.added(topSep, labelPanel, 0, DialogLayout.dialogSmallPadding, DialogLayout.dialogTinyGap,
				DialogLayout.dialogPadding);
		ELabel labExpl = new ELabel();
		labExpl.setText("\u6587\u5b57\u5927\u5c0f\u5b9e\u4f8b");
		labExpl.setFont(UIConstants.FONT);
		// The caption's pixel width sets where the caption ends and where the right-hand separator
		// begins.
		int showTitleOffset = labExpl.getFontMetrics(labExpl.getFont())
				.stringWidth("\u6587\u5b57\u5927\u5c0f\u5b9e\u4f8b");
		labExpl.setForeground(UIConstants.WINDOW_FONTCOLOR);
		EBeanUtilities.added(labExpl, labelPanel, DialogLayout.dialogTinyGap, 0,
				showTitleOffset + LayoutMetrics.labelGap, DialogLayout.dialogPadding);
		JSeparator bottomSep = new JSeparator();
		bottomSep.setForeground(Color.gray);
		// Starts after the caption plus its gap and fills the remaining width, so the two
		// separators flank the caption.
		EBeanUtilities.added(bottomSep, labelPanel,
				showTitleOffset + LayoutMetrics.labelGap + DialogLayout.dialogTinyGap,
				DialogLayout.dialogSmallPadding,
				DialogLayout.dialogHeight - showTitleOffset - DialogLayout.dialogTinyGap - LayoutMetrics.labelGap,
				DialogLayout.dialogPadding);
		EBeanUtilities.added(previewFrame, panel, DialogLayout.dialogCheckSize + DialogLayout.dialogFullWidth, 0,
				DialogLayout.dialogHeight, DialogLayout.dialogContentSpan);

	}

	/**
	 * Builds the eight radio buttons whose order fixes the indices used everywhere else: 0 to 2
	 * are the three preset percentages, 3 the best-fit option, 4 to 6 the page options, 7
	 * multi-page. It also sets the spinner limits and disables options the source type does not
	 * support.
	 */
	private void buildZoomOptions() {
		zoomPanel = new EPanel("\u7f29\u653e\u81f3", DialogLayout.dialogFullWidth,
				DialogLayout.dialogContentSpan, null);
		zoomPanel.setOpaque(false);
		EBeanUtilities.added(zoomPanel, panel, DialogLayout.dialogCheckSize, 0, DialogLayout.dialogFullWidth,
				DialogLayout.dialogContentSpan);

		String show200String = " 200%";
		String show100String = " 100%";
		String show75String = " 75%";

		char m200 = '2';
		char m100 = '1';
		char m75 = '7';
		// For type 2 the first three labels come from scaleFactors, truncated to whole percent;
		// e.g. 1.5 gives " 150%" with mnemonic '1', its first digit.
		if (zoomSource.getType() == 2) {
			String show200 = Integer.toString((int) (scaleFactors[0] * 100));
			m200 = show200.charAt(0);
			show200String = " ".concat(show200).concat("%");
			String show100 = Integer.toString((int) (scaleFactors[1] * 100));
			m100 = show100.charAt(0);
			show100String = " ".concat(show100).concat("%");
			String show75 = Integer.toString((int) (scaleFactors[2] * 100));
			m75 = show75.charAt(0);
			show75String = " ".concat(show75).concat("%");
		}

		ERadioButton btn75 = new ERadioButton();
		btn75.setText(show75String);
		btn75.setSelected(false);
		ERadioButton btn200 = new ERadioButton(show200String, false, m200);
		ERadioButton btn100 = new ERadioButton(show100String, false, m100);
		// btn75 takes its mnemonic as the position of that character in its label rather than
		// through the constructor used for the others.
		int index = show75String.indexOf(m75);
		btn75.setMnemonic(index);
		btn75.setDisplayedMnemonicIndex(index);

		ERadioButton btnBest;
		if (zoomSource.getType() == 2) {
			btnBest = new ERadioButton(" \u6700\u4f73\u5927\u5c0f(F)", false, 'F');
		} else {
			btnBest = new ERadioButton(" \u9002\u5e94\u9009\u5b9a\u8303\u56f4(S)", false, 'S');
		}
		ERadioButton btnWidth = new ERadioButton(" \u9875\u9762\u5bbd\u5ea6(P)", false, 'P');

		ERadioButton btnText = new ERadioButton(" \u6587\u672c\u5bbd\u5ea6(T)", false, 'T');
		ERadioButton btnAll = new ERadioButton(" \u6574\u4e2a\u9875\u9762(W)", false, 'W');
		multiPageButton = new ERadioButton(" \u591a\u9875\u6392\u5217(M):", false, 'M');
		// The dialog is both the selection listener (selected) and the action listener passed to
		// the group.
		zoomGroup = new EButtonGroup(new ERadioButton[] { btn200, btn100, btn75, btnBest, btnWidth, btnText, btnAll,
				multiPageButton }, this, this);
		if (mainControl.getMenuManager().appType == 1) {// 文档
			zoomGroup.setMode(2);
		}

		btn200.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY);
		btn100.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + LayoutMetrics.rowSpacing);
		btn75.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + 2 * LayoutMetrics.rowSpacing);
		btnBest.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + 3 * LayoutMetrics.rowSpacing);
		btnWidth.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + 4 * LayoutMetrics.rowSpacing);
		btnText.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + 5 * LayoutMetrics.rowSpacing);
		btnAll.added(zoomPanel, DialogLayout.dialogGap, LayoutMetrics.firstRowY + 6 * LayoutMetrics.rowSpacing);
		multiPageButton.added(zoomPanel, DialogLayout.dialogGap,
				LayoutMetrics.firstRowY + 7 * LayoutMetrics.rowSpacing);
		// Spinner limits depend on the source: type 2 uses the range it reports, type 0 allows 10
		// to 400, every other type 10 to 500.
		zoomSpinner = new ESpinner(100.00d, 1.00d, DialogLayout.dialogButtonHeight, 2, "%", null);
		zoomSpinner.setMode(5);
		if (zoomSource.getType() == 2) {
			int[] range = zoomSource.getZoomRange();
			zoomSpinner.setLimit(range[0], range[1], true, false, 100);
		} else if (zoomSource.getType() == 0) {
			zoomSpinner.setLimit(10d, 400d, true, false, UIConstants.DPIAdjust(100));
		} else {
			zoomSpinner.setLimit(10d, 500d, true, false, UIConstants.DPIAdjust(100));
		}
		zoomSpinner.setEventFlag(false);
		zoomSpinner.addChangeListener(this);
		zoomSpinner.added(zoomPanel, DialogLayout.dialogGap,
				8 * LayoutMetrics.rowSpacing + DialogLayout.dialogRowHeight,
				new ELabel("\u767e\u5206\u6bd4(E):", 'E'), -1, this);
		// Types 0 and 2 disable buttons 4 to 7; type 2 also disables button 3 unless it was given
		// a fourth scale factor.
		if (zoomSource.getType() == 0) {
			btnWidth.setEnabled(false);
			btnText.setEnabled(false);
			btnAll.setEnabled(false);
			multiPageButton.setEnabled(false);
		} else if (zoomSource.getType() == 2) {
			btnWidth.setEnabled(false);
			btnText.setEnabled(false);
			btnAll.setEnabled(false);
			multiPageButton.setEnabled(false);
			if (scaleFactors.length < 4) {
				btnBest.setEnabled(false);
			}
		} else if (zoomSource.getType() == 1) {// 文档
			hintPanel = new ChartModel(mainControl, 0, this, 1685, null);
			FontMetrics fm = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT));
			// Places the hint panel just right of the spinner label: gap plus label gap plus the
			// larger of the button height and the label text width.
			int start = DialogLayout.dialogGap + LayoutMetrics.labelGap
					+ Math.max(DialogLayout.dialogButtonHeight, fm.stringWidth("\u767e\u5206\u6bd4(E):"));// 和上一个组件中间有间距

			EBeanUtilities.added(hintPanel, zoomPanel, start, LayoutMetrics.firstRowY + 8 * LayoutMetrics.rowSpacing,
					DialogLayout.dialogHintWidth, DialogLayout.dialogRowHeight);
			multiPageButton.setNextFocusableComponent(hintPanel);
			hintPanel.setNextFocusableComponent(zoomSpinner);
			TextEditor tx = ((DocumentValueController) zoomSource).getDocument();
			// Embedded editors and outer editors of type 1 or 2 get no page options, so buttons 4
			// to 7 and the hint panel are disabled.
			if (tx != null && (tx instanceof EmbeddedTextEditor || EditorHelper.findOuterEditor(tx).getEditorType() == 1
					|| EditorHelper.findOuterEditor(tx).getEditorType() == 2)) {
				btnWidth.setEnabled(false);
				btnText.setEnabled(false);
				btnAll.setEnabled(false);
				multiPageButton.setEnabled(false);
				hintPanel.setEnabled(false);
			}

			// Button 3 is always disabled for type 1 sources.
			btnBest.setEnabled(false);
		}

	}

	/**
	 * 释放资源
	 */
	@Override
	protected void close() {
		super.close();
	}

	/**
	 * 微调按钮事件
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// A typed value matches no preset, so the group index and grid are cleared before
		// applySpinnerValue re-matches them.
		selectedIndex = -1;// 微调按钮事件不是右侧给的默认选项
		cols = rows = -1;// 微调按钮事件不是右侧给的默认选项
		userChanged = true;
		this.applySpinnerValue();
	}

	/**
	 * Maps the chosen button index to a percentage and tells the source its index. For type 2,
	 * buttons 0 to 2 (and 3 when four factors exist) use scaleFactors, with the fourth clamped to
	 * at least 0.1, giving 10%; other indices leave zoom at 100. For other types 0 to 2 are 200,
	 * 100 and 75, 3 reads the source's best-fit value, 4 to 6 use presetZooms and 7 is 10.
	 */
	@Override
	public void selected(EButtonGroup group, int index) {
		int zoom = 100;
		selectedIndex = index;
		if (zoomSource.getType() == 2) {
			if (0 == index) {
				zoom = (int) (scaleFactors[0] * 100);
				zoomSource.setZoomIndex(0);
			} else if (1 == index) {
				zoom = (int) (scaleFactors[1] * 100);
				zoomSource.setZoomIndex(1);
			} else if (2 == index) {
				zoom = (int) (scaleFactors[2] * 100);
				zoomSource.setZoomIndex(2);
			} else if (scaleFactors.length == 4 && 3 == index) {
				zoom = (int) ((scaleFactors[3] <= 0.1f ? 0.1f : scaleFactors[3]) * 100);
				zoomSource.setZoomIndex(3);
			}
		} else {
			switch (index) {
			case 0: {
				zoom = 200;
				zoomSource.setZoomIndex(0);
				break;
			}
			case 1: {
				zoom = 100;
				zoomSource.setZoomIndex(1);
				break;
			}
			case 2: {
				zoom = 75;
				zoomSource.setZoomIndex(2);
				break;
			}
			case 3: {
				if (zoomSource.getType() == 1) {
					zoom = customZoom;
					zoomSource.setZoomIndex(3);
				} else {
					if (zoomSource instanceof SheetValueController) {
						zoom = Math.round(((float[]) ((SheetValueController) zoomSource).getSheet().invoke(48,
								null))[0] * 100);
					}
					zoomSource.setZoomIndex(3);
				}
				break;
			}
			case 4: {
				zoom = presetZooms[0];
				zoomSource.setZoomIndex(4);
				break;
			}
			case 5: {
				zoom = presetZooms[1];
				zoomSource.setZoomIndex(5);
				break;
			}
			case 6: {
				zoom = presetZooms[2];
				zoomSource.setZoomIndex(6);
				break;
			}
			case 7: {
				zoom = 10;
				zoomSource.setZoomIndex(7);
				break;
			}
			}
		}
		// 用户选择某些特定选项的时候，重置微调按钮上zoom值
		zoomPercent = zoom;
		// 选项按钮的事件全部是重置行数为1
		pageCount = 1;
		// Multi-page (7) and every choice while appType is 1 leave the grid unset (-1); other
		// choices fix it to a single 1 x 1 page.
		if (index == 7 || mainControl.getMenuManager().appType == 1) {// 自定义排列
			cols = rows = -1;
		} else {
			cols = rows = 1;
		}
		// zoomPercent already equals zoom, so applySpinnerValue takes its equal-value branch and
		// only redraws the preview without clearing the selection just made.
		zoomSpinner.setValue(zoom);
		applySpinnerValue();

		if (zoomSource.getType() == 2) {
			if (index == 7) {
				group.setSelectIndex(7);
				zoomSource.setZoomIndex(7);
			}
		}
		if (mainControl.getMenuManager().appType == 1) {// 文档
			// Records the chosen index with the border service, which syncSelection reads back for
			// buttons 4 to 6 when the dialog reopens.
			EditorHelper.getBorderService().setSelectedIndex(index);
		}
	}

	/**
	 * Picks the radio button matching the zoom the dialog opened with, or none. Type 0 matches
	 * 200, 100, 75 and the sheet's best-fit value; type 2 prefers button 3 when the source reports
	 * fit, otherwise matches the three factors. Type 1 first uses the source's selection index,
	 * mapping 1 to 4 onto buttons 4 to 7.
	 */
	private void syncSelection() {
		zoomSpinner.setValue(zoomPercent);
		if (zoomSource.getType() == 0) {
			if (zoomPercent == 200) {
				zoomGroup.setSelectIndex(0);
			} else if (zoomPercent == 100) {
				zoomGroup.setSelectIndex(1);
			} else if (zoomPercent == 75) {
				zoomGroup.setSelectIndex(2);
			} else if (zoomPercent == Math.round(
					((float[]) ((SheetValueController) zoomSource).getSheet().invoke(48, null))[0] * 100)) {
				zoomGroup.setSelectIndex(3);
			} else {
				zoomGroup.setSelectIndex(-1);
			}
		} else if (zoomSource.getType() == 2) {

			// For type 2, selection -1 also moves the default focus into the spinner editor so the
			// custom value can be edited at once.
			if (scaleFactors.length == 4 && zoomSource.isFitSelected()) {
				zoomGroup.setSelectIndex(3);
			} else {
				if (zoomPercent == (int) (scaleFactors[0] * 100)) {
					zoomGroup.setSelectIndex(0);
				} else if (zoomPercent == (int) (scaleFactors[1] * 100)) {
					zoomGroup.setSelectIndex(1);
				} else if (zoomPercent == (int) (scaleFactors[2] * 100)) {
					zoomGroup.setSelectIndex(2);
				} else {
					zoomGroup.setSelectIndex(-1);
					setDefaultFocus(zoomSpinner.getEditor());
				}
			}
		} else if (zoomSource.getType() == 1) {// 文档
			int value = ((DocumentValueController) zoomSource).getSelectionIndex();
			int borderStyle = -1;
			if (mainControl.getMenuManager().appType == 1) {
				borderStyle = EditorHelper.getBorderService().getSelectedIndex();
			}
			if (value <= 0) {
				if (zoomPercent == 200) {
					zoomGroup.setSelectIndex(0);
				} else if (zoomPercent == 100) {
					zoomGroup.setSelectIndex(1);
				} else if (zoomPercent == 75) {
					zoomGroup.setSelectIndex(2);
				} else if (zoomPercent == presetZooms[0]) {
					zoomGroup.setSelectIndex(4);
				} else if (zoomPercent == presetZooms[1]) {
					zoomGroup.setSelectIndex(5);
				} else if (zoomPercent == presetZooms[2]) {
					zoomGroup.setSelectIndex(6);
				} else {
					// When no percentage matches, a stored border-service index of 4, 5 or 6 is
					// reused before falling back to 7 for 10% or to no selection.
					if (borderStyle > 3 && borderStyle < 7) {
						zoomGroup.setSelectIndex(borderStyle);
					} else {
						if (zoomPercent == 10) {
							zoomGroup.setSelectIndex(7);
						} else {
							zoomGroup.setSelectIndex(-1);
						}
					}
				}
			} else {
				if (value == 1) {
					zoomGroup.setSelectIndex(4);
				} else if (value == 2) {
					zoomGroup.setSelectIndex(5);
				} else if (value == 3) {
					zoomGroup.setSelectIndex(6);
				} else if (value == 4) {
					zoomGroup.setSelectIndex(7);
				} else {
					zoomGroup.setSelectIndex(-1);
				}
			}
		}
		// lastSelected keeps the opening selection so OK can detect whether the user switched
		// options.
		selectedIndex = zoomGroup.getSelectIndex();
		this.applySpinnerValue();
		lastSelected = selectedIndex;

	}

	/**
	 * 构建按钮
	 * 
	 * @param pnlButtons
	 *            置放按钮的面板
	 */
	private void buildButtons(Container pnlButtons) {

		// ok and cancel are dialog fields set here; ok is positioned two button steps plus a gap
		// left of the footer edge, cancel one step left, both the same distance above the bottom.
		ok = new EButton("\u786e\u5b9a", pnlButtons,
				DialogLayout.dialogFooterSpan - 2 * LayoutMetrics.buttonStep - LayoutMetrics.buttonGap,
				DialogLayout.dialogTotalSpan - LayoutMetrics.buttonBottom, this);
		
		ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88", pnlButtons,
				DialogLayout.dialogFooterSpan - LayoutMetrics.buttonStep,
				DialogLayout.dialogTotalSpan - LayoutMetrics.buttonBottom, this);
	}

	/**
	 * 生效微调按钮
	 */
	private void applySpinnerValue() {
		// An empty spinner editor means nothing to apply, so the selection and preview are left
		// untouched.
		String comparedValue = zoomSpinner.getEditor().getText();
		if (comparedValue == null || comparedValue.length() < 1) {
			return;
		}
		int newZoom = (int) zoomSpinner.getValue(true);
		// Any new value first clears the group; the branches below re-select a button only when
		// the value matches one of the preset percentages.
		if (newZoom != zoomPercent) {
			zoomGroup.setSelectIndex(-1);
		}
		// Values below 10 are neither applied nor previewed; since this test already requires at
		// least 10, the inner branch is reached only for values above 500, which are previewed
		// without being stored in zoomPercent.
		if (newZoom >= 10 && newZoom != zoomPercent) {
			if (newZoom < 10 || newZoom > 500) {
				zoomGroup.setSelectIndex(-1);
				updatePreview(pageCount, cols, rows, newZoom);
			} else {
				// Re-matches the typed value and pushes the matching index to the source
				// immediately, e.g. typing 100 for a type 0 source selects button 1 and calls
				// setZoomIndex(1); no match sets both to -1.
				if (zoomSource.getType() == 0) {
					if (newZoom == 200) {
						zoomGroup.setSelectIndex(0);
						zoomSource.setZoomIndex(0);
					} else if (newZoom == 100) {
						zoomGroup.setSelectIndex(1);
						zoomSource.setZoomIndex(1);
					} else if (newZoom == 75) {
						zoomGroup.setSelectIndex(2);
						zoomSource.setZoomIndex(2);
					} else if (newZoom == (int) (((float[]) ((SheetValueController) zoomSource).getSheet()
							.invoke(48, null))[0] * 100)) {
						zoomGroup.setSelectIndex(3);
						zoomSource.setZoomIndex(3);
					} else {
						zoomGroup.setSelectIndex(-1);
						zoomSource.setZoomIndex(-1);
					}
				} else if (zoomSource.getType() == 2) {
					if (newZoom == (int) (scaleFactors[0] * 100)) {
						zoomGroup.setSelectIndex(0);
						zoomSource.setZoomIndex(0);
					} else if (newZoom == (int) (scaleFactors[1] * 100)) {
						zoomGroup.setSelectIndex(1);
						zoomSource.setZoomIndex(1);
					} else if (newZoom == (int) (scaleFactors[2] * 100)) {
						zoomGroup.setSelectIndex(2);
						zoomSource.setZoomIndex(2);
					} else if (scaleFactors.length == 4 && newZoom == (int) (scaleFactors[3] * 100)) {
						zoomGroup.setSelectIndex(3);
						zoomSource.setZoomIndex(3);
					} else {
						zoomGroup.setSelectIndex(-1);
						zoomSource.setZoomIndex(-1);
					}
				} else if (zoomSource.getType() == 1 && userChanged) {// 文档
					if (newZoom == 200) {
						zoomGroup.setSelectIndex(0);
					} else if (newZoom == 100) {
						zoomGroup.setSelectIndex(1);
					} else if (newZoom == 75) {
						zoomGroup.setSelectIndex(2);
					} else {
						zoomGroup.setSelectIndex(-1);
					}
				}
				zoomPercent = newZoom;
				updatePreview(pageCount, cols, rows, zoomPercent);
			}
			selectedIndex = zoomGroup.getSelectIndex();
		}else if(newZoom == zoomPercent){
			updatePreview(pageCount, cols, rows, zoomPercent);
		}
	}

	/**
	 * 书页样式排版
	 * @param imgs 页数
	 * @param row 行
	 * @param col 列
	 * @return 是否采用
	 */
	private boolean layoutPages(int imgs, int row, int col) {
		if (zoomSource instanceof DocumentValueController && mainControl != null) {
			TextEditor pane = EditorHelper.getActiveEditor(mainControl);
			// Ratio of the editor's view width to the preview width, in percent; e.g. an 800-pixel
			// view and a 200-pixel preview give 400.
			float percentToZoom = pane.getViewSize().width * 100 / (DialogLayout.dialogPanelWidth*1.0f);
			int sum = DocumentValueController.getSheetIndex(mainControl);
			if (EditorHelper.findOuterEditor(pane).getEditorType() == 1
					|| EditorHelper.findOuterEditor(pane).getEditorType() == 2) {
				return false;
			}
			// Multi-page layout is used only below 130 or the first preset plus twice the preview
			// margin, whichever is larger.
			if (zoomPercent < Math.max(130, presetZooms[0] + 2 * LayoutMetrics.previewMargin)) {
				EPanel[] jPanels = this.createPagePanels(sum);
				// 计算页数和行列数
				ShapeStyle style = (EditorHelper.getBorderService()
						.getStyle(EditorHelper.findOuterEditor(pane))).clone();
				style.setMode((byte) (selectedIndex >= 4 ? selectedIndex - 3 : 0));
				if (selectedIndex == 7) {
					style.setIndexAndExtra((byte) row, (byte) col);
					EditorHelper.getBorderService().setStyle(EditorHelper.findOuterEditor(pane), style);
				} else if (selectedIndex == 6 || selectedIndex == 5 || selectedIndex == 4) {// 其他几个样式必须按照指定样式行列数排列
					style.setIndexAndExtra((byte) row, (byte) col);
					style.applyScale((short)zoomPercent, pane);
				} else {
					style.applyScale((short)zoomPercent, pane);
				}
				
				// Assumes the returned array has at least one row per page counted in sum; each
				// row is x, y, width and height.
				int[][] sizes = DocumentValueController.getCellBorders(
						(LayoutNode) pane.getViewObject(10), style);
				if (sizes == null) {
					return false;
				}
				int h = 0;
				for (int i = 0; i < sum; i++) {
					// Scales each rectangle into preview pixels; e.g. x = 400 with zoom 100 and
					// ratio 400 gives 400 * 100 / 400 + 0.5 = 100.5, truncated to 100.
					sizes[i][0] = (int) (sizes[i][0] * zoomPercent / percentToZoom + 0.5);
					sizes[i][1] = (int) (sizes[i][1] * zoomPercent / percentToZoom + 0.5);
					sizes[i][2] = (int) (sizes[i][2] * zoomPercent / percentToZoom);
					sizes[i][3] = (int) (sizes[i][3] * zoomPercent / percentToZoom);
					h = Math.max(h, sizes[i][1] + sizes[i][3]);
				}
				// 纵向居中
				int offset = h<DialogLayout.dialogCenterX?(DialogLayout.dialogCenterX-h)/2:0;
				// 排版
				for (int i = 0; i < sum; i++) {
					// Rows with x = -1 are skipped, and so are pages starting beyond the preview's
					// width or height.
					if (sizes[i][0] != -1) {
						sizes[i][1] = sizes[i][1]+offset;
						if (sizes[i][0] > DialogLayout.dialogPanelWidth || sizes[i][1] > DialogLayout.dialogCenterX) {
							continue;
						}
						jPanels[i].setBounds(sizes[i][0], sizes[i][1], sizes[i][2], sizes[i][3]);
						previewPanel.add(jPanels[i]);
					}
				}
				return true;
			}
		}
		return false;

	}

	/**
	 * 更新预览界面
	 * 
	 * @param zoom
	 *            缩放比例
	 */
	private void updatePreview(int count, int col, int row, int zoom) {
		// Clears previewPanel and redraws the zoom preview: either the page layout from
		// layoutPages or a single white page, then resizes the sample text.
		int off = 0;
		int UPAREN = UIConstants.DPIAdjust(4);
		double k = 1.3;
		int UPREVW = UIConstants.DPIAdjust(18);
		previewPanel.removeAll();
		if (!layoutPages(count, col, row)) {
			// Single-page fallback: width scales with zoom, height is 1.3 times width, centred
			// horizontally; e.g. zoom 50 with a 200-pixel panel gives a 100 x 130 page at x = 50,
			// and over 100% the page is wider than the panel and x goes negative.
			int w = (int) Math.round(zoom * DialogLayout.dialogPanelWidth / 100);
			int h = (int) Math.round(w * k);
			int x = Math.round(off + (DialogLayout.dialogPanelWidth - w) / 2);
			int y = UPAREN;
			EPanel viewPanel = new EPanel();
			viewPanel.setOpaque(true);
			viewPanel.setBorder(new LineBorder(Color.black));
			viewPanel.setBackground(Color.white);
			viewPanel.setBounds(x, y, w, h);
			previewPanel.add(viewPanel);
		}
		// Font size follows the zoom, capped at 500%; if DPIAdjust(18) returns 18, zoom 150 gives
		// 27 and zoom 600 gives 90.
		int fntsize = (int) Math.round(UPREVW * (zoom > 500 ? 500 : zoom) / 100);
		Font font = new Font("Times New Roman", Font.PLAIN, fntsize);
		// Type 2 sources keep the last sample font once the zoom goes above 200.
		if (zoomSource.getType() != 2 || (zoomSource.getType() == 2 && zoom <= 200)) {
			previewLabel.setFont(font);
			previewLabel.setText(previewText);
		}
		previewPanel.repaint();
	}

	/**
	 * @param e
	 *            the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == ok) {
			// Commits whatever is typed in the spinner before reading its value.
			applySpinnerValue();
			int value = (int) Math.round(zoomSpinner.getValue());
			this.close();
			// Returns without firing any event only for a type 0 source whose zoom is unchanged
			// and whose button 3 is not selected.
			if (originalZoom == value && zoomSource.getType() != 1 && zoomSource.getType() == 0
					&& zoomGroup.getSelectIndex() != 3) {
				return;
			}
			// Fires one event before the change is applied and another after it, both with the
			// active frame's active object.
			mainControl.fireEvent(3861, mainControl.getActiveFrame().getActiveObject(), null);
			// Unlike updatePreview, uses a plain 18 without DPI adjustment; e.g. 75 gives 13 after
			// integer division.
			int fntsize = 18 * (value > 500 ? 500 : value) / 100;
			Font font = new Font("Times New Roman", Font.PLAIN, fntsize);
			previewLabel.setFont(font);
			previewLabel.setText(previewText);
			float zoom = (float) Binder.round(value, 2.0) / 100;
			if (zoomSource.getType() == 0) {
				if (zoomGroup.getSelectIndex() == 3) {
					zoomSource.setZoomIndex(zoomGroup.getSelectIndex());
					zoomSource.setZoom((float) zoom);
				} else {
					zoomSource.setZoom((float) zoom);
				}
			} else if (zoomSource.getType() == 2) {
				if (zoomGroup.getSelectIndex() == 3 && scaleFactors.length == 4) {
					zoomSource.setZoomIndex(zoomGroup.getSelectIndex());
					zoomSource.setZoom((float) zoom);
				} else {
					zoomSource.setZoom((float) zoom);
				}
			} else if (zoomSource.getType() == 1 && mainControl != null) {// 文档缩放
				TextEditor textEditor = EditorHelper.getActiveEditor(mainControl);
				DocumentPane pane = (DocumentPane) textEditor;

				// Button 4 selects arrange mode 1, button 5 mode 2, everything else mode 0; this
				// is set even when the zoom is not reapplied below.
				if (zoomGroup.getSelectIndex() == 4) {
					pane.setArrangeMode((byte) 1);
				} else if (zoomGroup.getSelectIndex() == 5) {
					pane.setArrangeMode((byte) 2);
				} else {
					pane.setArrangeMode((byte) 0);
				}

				// Reapplies only if the option changed, the zoom changed, or multi-page is chosen
				// with a grid different from the one read at construction.
				if (lastSelected != zoomGroup.getSelectIndex() || zoom != zoomSource.getZoom()
						|| (zoomGroup.getSelectIndex() == 7 && (cols != pageLayout[0] || rows != pageLayout[1]))) {

					if (zoomGroup.getSelectIndex() == 5) {
						pane.setPageGrid(cols, rows);
					}

					zoomSource.setZoomIndex(zoomGroup.getSelectIndex());
					((DocumentValueController) zoomSource).setOrigin(cols, rows);
					((DocumentValueController) zoomSource).applyZoomAt(zoom, textEditor);
					controller.execute(null, 59, 0);
				}
			}
			zoomPercent = value;
			mainControl.fireEvent(3862, mainControl.getActiveFrame().getActiveObject(), null);
			return;
		}
	}

	@Override
	protected void extraAction() {
		// Drops the widget references; any later call that touches them would throw
		// NullPointerException.
		previewPanel = null;
		previewLabel = null;
		zoomGroup = null;
		zoomSpinner = null;
		hintPanel = null;
		multiPageButton = null;
		zoomPanel = null;
	}

	/**
	 * Creates count white bordered panels and adds each to previewPanel; layoutPages sets their
	 * bounds afterwards.
	 */
	private EPanel[] createPagePanels(int count) {
		EPanel[] jPanels = new EPanel[count];
		for (int i = 0; i < count; i++) {
			jPanels[i] = new EPanel();
			jPanels[i].setOpaque(true);
			jPanels[i].setBorder(new LineBorder(Color.black));
			jPanels[i].setBackground(Color.white);
			previewPanel.add(jPanels[i]);
		}
		return jPanels;
	}

	/**
	 * Applies a rows x cols multi-page grid with the given zoom. applySpinnerValue can clear the
	 * group when the value differs from zoomPercent, so button 7 is selected and sent to the
	 * source again afterwards, and focus is moved onto the multi-page button.
	 */
	public void selectZoom(int row, int col, float value) {
		rows = row;
		cols = col;
		zoomSpinner.setValue((int) value);
		selectedIndex = 7;
		applySpinnerValue();
		zoomGroup.setSelectIndex(7);
		zoomSource.setZoomIndex(7);
		multiPageButton.requestFocus();//定位焦点在多页排列按钮上
	}
}
