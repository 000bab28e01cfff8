/*
 * Builds a modal dialog with four spinners for the top, bottom, left and right gap between a
 * border and the text, plus a live preview. The constructor runs build, which sizes the dialog
 * from label text widths, places the spinners, loads stored gaps from the ChartStyle options into
 * the gap fields and spinners, then adds the preview and the OK and Cancel buttons. Each spinner
 * change converts its value to the unit key and pushes all four gaps into the preview insets. On
 * OK every spinner is validated against 0 to 31, and only gaps that differ from the options are
 * written back with their changed markers; extraAction drops references afterwards.
 */
package app.border.ui;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.chart.style2.ChartStyle;
import app.chart.style2.ShapeStyle;
import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;

import static ui.LayoutMetrics.BUTTON_BOTTOM;
import static ui.LayoutMetrics.BUTTON_MARGIN;
import static ui.LayoutMetrics.FIELD_GAP;
import static ui.LayoutMetrics.MARGIN;
import static ui.LayoutMetrics.PANEL_GAP;
import static ui.LayoutMetrics.ROW_HEIGHT;
import static ui.LayoutMetrics.SECTION_GAP;
import static ui.LayoutMetrics.SPACING;
import static ui.LayoutMetrics.SPACING_LARGE;
import static ui.LayoutMetrics.SPACING_MEDIUM;
import static ui.LayoutMetrics.SPACING_SMALL;
import static layout.dialog.BorderOptionsMetrics.ESPIN_WIDTH;
import static layout.dialog.BorderOptionsMetrics.LABEL_WIDTH;
import static layout.dialog.BorderOptionsMetrics.PREVIEW_HEIGHT;
import static layout.dialog.BorderOptionsMetrics.PREVIEW_WIDTH;

/**
 * 边框选项对话框：设置边框距正文的距离。
 */
public class BorderOptionsDialog extends EDialog implements ActionListener, ChangeListener {

    /** 用于设置上、下、左、右边框距正文的距离 */
    private ESpinner topSpinner, bottomSpinner, leftSpinner, rightSpinner;

    /** 边距预览 */
    private TableBorderPainter preview;

    /**
     * Shared by all instances: init receives the previous value and returns the new one, so this
     * state carries from one opening of the dialog to the next.
     */
    private static int savedDialogState;
    
    private int dialogWidth;
    
	public BorderDialog2 owner;
	
	private ChartStyle options;

	private ShapeStyle lineStyle;

	private BorderPanel3 host;
	
	/**
	 * Fixed panel height summed from layout constants; createButtons places both buttons
	 * BUTTON_BOTTOM above it, and build passes it to init as the dialog height.
	 */
	private final int buttonAreaHeight = SPACING * 5 + SPACING_SMALL * 2 + SPACING_MEDIUM + SPACING_LARGE * 2
			+ PREVIEW_HEIGHT + FIELD_GAP + ROW_HEIGHT * 6;
	
	/**
	 * -1 marks a gap with no stored value; loadValues swaps it for a default before the spinners
	 * are filled, and the preview reads these four fields.
	 */
	private int topGap = -1;// 记录上边框距正文的距离,用于预览
	private int leftGap = -1;
	private int rightGap = -1;
	private int bottomGap = -1;

	private UnitSpinnerPanel leftField;
	private UnitSpinnerPanel topField;
	private UnitSpinnerPanel bottomField;
	private UnitSpinnerPanel rightField;

	/**
	 * Unit key passed to setLimits and convertUnitValue, so every gap is bounded, read and stored
	 * in this one unit.
	 */
	final String unitKey = "磅";

	public BorderOptionsDialog(BorderDialog2 owner, BorderPanel3 host, ChartStyle options,
			ShapeStyle lineStyle) {
		super(owner, true);
		this.owner = owner;
		this.host = host;
		this.options = options;
		this.lineStyle = lineStyle;
		build();
	}

	private void build() {
		setTitle("边框选项");
		layoutControls();
		// Runs after layoutControls so dialogWidth already includes any widening done in
		// addSpinners; its result replaces the shared saved state.
		savedDialogState = init(savedDialogState, dialogWidth, buttonAreaHeight);
		pack();
		setResizable(false);
		show();
	}

	/**
	 * 计算尺寸大小。
	 */
	private void layoutControls() {
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int bw1 = fm.stringWidth("总在前面显示(L)");
		int bw2 = fm.stringWidth("段落边框和表格边界与页面边框对齐(A)");
		int bw3 = fm.stringWidth("环绕页眉(H)");
		int bw4 = fm.stringWidth("环绕页脚(F)");
		// Width is the larger of the longest label plus two margins and the three shorter labels
		// side by side with their spacing; addSpinners may widen it further.
		dialogWidth = Math.max(bw2 + MARGIN * 2, bw3 + bw1 + bw4 + SPACING_LARGE * 3 + MARGIN * 6);
		addSpinners();
		createButtons();
	}

	private void addSpinners() {

		// 加入“距正文”区域标题
		new ETitle("距正文", dialogWidth).added(panel, 0, 0);

		// “上”微调按钮
		topSpinner = new ESpinner(1.0, 1.0, ESPIN_WIDTH, 2, DlgUtility.getNumberFormat(), null);
		topField = new UnitSpinnerPanel(topSpinner, -1, UnitLabels.basicUnitNames);
		// Passes 0 and 31 as the bounds, the same range actionPerformed checks on OK.
		topField.setLimits(0, 31 * 1., true, false, 0, unitKey);
		topField.addWithLabel(panel, MARGIN, SPACING, new ELabel("上(O):", 'o'), LABEL_WIDTH, this);
		// Takes the wider of the whole field panel or the label width plus the span from the
		// spinner's x to the panel's right end; two such columns plus margins and PANEL_GAP may
		// widen dialogWidth before the right column is placed at its half.
		double maxWidth = Math.max(topField.getPreferredSize().getWidth(),
				LABEL_WIDTH + (topField.getPreferredSize().getWidth() - topField.getSpinner().getX()));
		dialogWidth = (int) Math.max(dialogWidth, MARGIN * 2 + 2.0 * maxWidth + MARGIN * 2 + PANEL_GAP);
		topSpinner.addChangeListener(this);

		/// 添加左边框的微调设置框。
		leftSpinner = new ESpinner(1.0, 1.0, ESPIN_WIDTH, 2, DlgUtility.getNumberFormat(), null);
		leftField = new UnitSpinnerPanel(leftSpinner, -1, UnitLabels.basicUnitNames);
		// Right column starts at half the final dialog width, on the same row as the top field.
		leftField.addWithLabel(panel, dialogWidth / 2 + MARGIN, topField.getY(), new ELabel("左(E):", 'e'), LABEL_WIDTH,
				this);
		leftField.setLimits(0, 31 * 1., true, false, 0, unitKey);
		leftSpinner.addChangeListener(this);

		/// 添加下边框的微调设置框。
		int y = SPACING + SECTION_GAP + ROW_HEIGHT;
		// The bottom and right fields form a second row one section gap and one row height below
		// the first.
		bottomSpinner = new ESpinner(1.0, 1.0, ESPIN_WIDTH, 2, DlgUtility.getNumberFormat(), null);
		bottomField = new UnitSpinnerPanel(bottomSpinner, -1, UnitLabels.basicUnitNames);
		bottomField.addWithLabel(panel, MARGIN, y, new ELabel("下(M):", 'm'), LABEL_WIDTH, this);
		bottomField.setLimits(0, 31 * 1., true, false, 0, unitKey);
		bottomSpinner.addChangeListener(this);

		rightSpinner = new ESpinner(1.0, 1.0, ESPIN_WIDTH, 2, DlgUtility.getNumberFormat(), null);
		rightField = new UnitSpinnerPanel(rightSpinner, -1, UnitLabels.basicUnitNames);
		rightField.addWithLabel(panel, dialogWidth / 2 + MARGIN, y, new ELabel("右(G):", 'g'), LABEL_WIDTH, this);
		rightField.setLimits(0, 31 * 1., true, false, 0, unitKey);
		rightSpinner.addChangeListener(this);

		// Advances y past the second row and the following spacing to reach the start of the
		// preview section.
		y += (SECTION_GAP + ROW_HEIGHT) + (SPACING + SPACING_MEDIUM) + SPACING + (SPACING + ROW_HEIGHT);

		// Stored gaps are loaded before the preview exists, so its first insets already use them.
		if (options != null) {
			loadValues();
		}

		int py = y + SPACING_LARGE;

		new ETitle("预览", dialogWidth).added(panel, 0, py);

		py += SPACING + ROW_HEIGHT;
		// The preview draws from the owner's model and the host panel's settings and is as wide as
		// PREVIEW_WIDTH plus two margins.
		preview = new TableBorderPainter(owner, owner.getModel(), PREVIEW_WIDTH + MARGIN * 2, PREVIEW_HEIGHT, host.getSettings());
		EBeanUtilities.added(preview, panel, 2 * MARGIN, py, PREVIEW_WIDTH + 2 * MARGIN, PREVIEW_HEIGHT);
		
		// When the options' mode equals the line style's index, the preview paint is resolved from
		// the line style's attributes and the owner's palette index, and the layout is refreshed.
		if (options.getMode() == lineStyle.getStyleIndex()) {
			preview.setPaint(CellAttributes3.resolvePaint(lineStyle.getAttributeSet(),
					268435479, owner.paletteIndex));
			preview.updateLayout();
		}
		preview.setInsets(topGap, leftGap, rightGap, bottomGap);
	}
	
	private void loadValues() {
		// Stored fields map to sides this way: ZOrder is top, LineType left, Counted right,
		// Running bottom; saveValues writes them back in the same pairing.
		topGap = options.getZOrder();
		leftGap = options.getLineType();
		rightGap = options.getCounted();
		bottomGap = options.getRunning();
		// Any of these four option flags, or owner type 3, turns an unset gap into 0; otherwise
		// unset gaps default to 1 for top and bottom and 4 for left and right. Example: Running -1
		// with no flag set and type 1 gives bottomGap 1.
		if ((options.isMarked()||options.isSelected()||options.isPaused()||options.isActive2())
				||owner.getType_() == 3) {
			topGap = topGap == -1 ? 0 : topGap;
			leftGap = leftGap == -1 ? 0 : leftGap;
			rightGap = rightGap == -1 ? 0 : rightGap;
			bottomGap = bottomGap == -1 ? 0 : bottomGap;
		} else {
			topGap = topGap == -1 ? 1 : topGap;
			leftGap = leftGap == -1 ? 4 : leftGap;
			rightGap = rightGap == -1 ? 4 : rightGap;
			bottomGap = bottomGap == -1 ? 1 : bottomGap;
		}
		leftSpinner.setValue(leftGap);
		rightSpinner.setValue(rightGap);
		topSpinner.setValue(topGap);
		bottomSpinner.setValue(bottomGap);
		// Event flags are set only after all four setValue calls.
		leftSpinner.setEventFlag(true);
		rightSpinner.setEventFlag(true);
		topSpinner.setEventFlag(true);
		bottomSpinner.setEventFlag(true);
	}

	// 创建按钮
	private void createButtons() {
		// OK sits 2*BUTTON_MARGIN+MARGIN to the left of the right edge and Cancel BUTTON_MARGIN to
		// the left of it, both BUTTON_BOTTOM above buttonAreaHeight.
		ok = new EButton("确定", panel, dialogWidth - 2 * BUTTON_MARGIN - MARGIN, buttonAreaHeight - BUTTON_BOTTOM,
				this);
		cancel = new EButton("取消", panel, dialogWidth - BUTTON_MARGIN, buttonAreaHeight - BUTTON_BOTTOM, this);
		ok.addActionListener(this);
	}

	/**
	 * 处理键盘事件。
	 */
	protected void processKeyEvent(KeyEvent e) {
		// Acts only when none of the bits in mask 10 are set among the modifiers; an Escape press
		// then writes changed gaps into options before the base class handles the key.
		if ((e.getModifiers() & 10) == 0) {
			int id = e.getID();
			int keyCode = e.getKeyCode();
			if (id == KeyEvent.KEY_PRESSED && (keyCode == KeyEvent.VK_ESCAPE))

				saveValues();
		}
		// Runs for every key event, so default key handling is kept.
		super.processKeyEvent(e);
	}

	/**
	 * Saves the changed values.
	 */
	private void saveValues() {
		// With null options nothing is written; otherwise each side sets its changed marker and
		// value only when changedGap reports a real change. The right gap is compared with
		// getCounted and stored through setCounter and markCounterChanged.
		if(options!=null){
			int v;
			if((v=changedGap(options.getZOrder(),topSpinner))!=Integer.MAX_VALUE){
				options.markZOrderChanged(true);
				options.setZOrder(v);
			}
			if((v=changedGap(options.getRunning(),bottomSpinner))!=Integer.MAX_VALUE){
				options.markRunningChanged(true);
				options.setRunning(v);
			}
			if((v=changedGap(options.getLineType(),leftSpinner))!=Integer.MAX_VALUE){
				options.markLineTypeChanged(true);
				options.setLineType(v);
			}
			if((v=changedGap(options.getCounted(),rightSpinner))!=Integer.MAX_VALUE){
				options.markCounterChanged(true);
				options.setCounter(v);
			}
		}
	}
	
	/**
	 * Returns the new gap, or Integer.MAX_VALUE as a no-change marker. Inside a UnitSpinnerPanel
	 * the value is converted to the unit key and truncated to int; otherwise the raw spinner value
	 * is cast. Example: stored 4 with a converted 6.5 gives 6, which differs, so 6 is returned.
	 */
	int changedGap(int gap,ESpinner source){
		int v;
		if(source.getParent() instanceof UnitSpinnerPanel){
			v = (int)((UnitSpinnerPanel)source.getParent()).convertUnitValue(unitKey);
		}
		else
			v = ((int)source.getValue());
		if (gap != v)
			return v;
		else
			return Integer.MAX_VALUE;
	}

	/**
	 * 执行所有用于响应动作的操作与动作事件。
	 */
	public void actionPerformed(ActionEvent e) {
		// Only OK is handled here; the spinners are checked top, bottom, left, right, and the
		// first one hasInvalidValue reports returns early, so nothing is saved and the dialog
		// stays open.
		if (e.getSource().equals(ok)) {
			int maxParagraphBorderGap = 31;
			int minParagraphBorderGap = 0;
			/// 校验上方设置框是否有效。
			if (DlgUtility.hasInvalidValue(this, maxParagraphBorderGap, minParagraphBorderGap, topSpinner,
					DlgUtility.getNumberFormat(), true)) {
				return;
			}
			//// 校验下方设置框是否有效。
			if (DlgUtility.hasInvalidValue(this, maxParagraphBorderGap, minParagraphBorderGap, bottomSpinner,
					DlgUtility.getNumberFormat(), true)) {
				return;
			}
			//// 校验左边框设置框是否有效。
			if (DlgUtility.hasInvalidValue(this, maxParagraphBorderGap, minParagraphBorderGap, leftSpinner,
					DlgUtility.getNumberFormat(), true)) {
				return;
			}
			//// 校验右边框设置框是否有效。
			if (DlgUtility.hasInvalidValue(this, maxParagraphBorderGap, minParagraphBorderGap, rightSpinner,
					DlgUtility.getNumberFormat(), true)) {
				return;
			}
			saveValues();
			close();
		}
	}

	/**
	 * 处理微调框的值改变。
	 */
	public void stateChanged(ChangeEvent event) {
		int maxParagraphBorderGap = 31;
		Object object = event.getSource();
		if (object == topSpinner) {
			// Only when showDialog(true) returns false does the converted value replace the stored
			// gap; otherwise the previous gap stays.
			if (!topField.showDialog(true)) {
				topGap = (int) topField.convertUnitValue(unitKey);
			}
		} else if (object == leftSpinner) {
			if (!leftField.showDialog(true)) {
				leftGap = (int) leftField.convertUnitValue(unitKey);
			}
		} else if (object == rightSpinner) {
			if (!rightField.showDialog(true)) {
				rightGap = (int) rightField.convertUnitValue(unitKey);
			}
		} else if (object == bottomSpinner) {
			if (!bottomField.showDialog(true)) {
				bottomGap = (int) bottomField.convertUnitValue(unitKey);
			}
		}
		// Insets are reset from all four gap fields and repainted whichever spinner fired,
		// including sources that matched no branch.
		preview.setInsets(topGap, leftGap, rightGap, bottomGap);
		preview.repaint();
	}

	/**
	 * Releases the references held by this dialog.
	 */
	protected void extraAction() {
		// Resets the preview before dropping it, then clears every reference so the closed dialog
		// holds none of the owner, options, line style or host.
		if (preview != null) {
			preview.reset();
			preview = null;
		}
		rightSpinner = null;
		leftSpinner = null;
		bottomSpinner = null;
		topSpinner = null;
		owner = null;
		options = null;
		lineStyle = null;
		host = null;
	}
}
