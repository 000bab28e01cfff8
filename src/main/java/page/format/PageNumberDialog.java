/*
 * Shows the page-number options dialog, where the user picks a position and alignment, chooses
 * whether the first page shows its number, can open a nested format dialog, and sees the choice on
 * one or two page previews. All input and output go through the shared params list. buildUi
 * creates the controls, loadSettings fills them from fixed slots of that list, and each combo
 * change writes its index back and re-lays the previews. On OK the chosen values go into slots 0
 * to 3 and are passed to control.execute with command 13.
 */
package page.format;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.TextEditUtil;
import app.chart.style2.NumberingStyle;
import app.field.dialog.FieldTables;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * 作用：页码选项对话框
 */
public class PageNumberDialog extends EDialog implements ActionListener {

	private List params;
	private DocumentController control;

    /**
     * These are instance fields, so they are set before the constructor body calls buildUi, which
     * positions every control from them.
     */
    public final int dialogWidth = UIConstants.DPIAdjust(350)+0+0;
    public final int dialogHeight = 2*LayoutMetrics.LINE_HEIGHT+2*LayoutMetrics.VERTICAL_GAP+LayoutMetrics.BOX_HEIGHT+LayoutMetrics.BUTTON_AREA_HEIGHT+LayoutMetrics.TOP_MARGIN+LayoutMetrics.BUTTON_GAP;
    
	private EComboBox positionCombo,alignCombo;
	/**
	 * Static, so the value returned by init is carried from one dialog instance to the next.
	 */
	private static int lastState;
	private EButton formatButton;
	private ECheckBox firstPageCheck;
	private PagePreview leftPreview,rightPreview;
	private int layoutMode, spacing;
	private float scale;
	private int pageType;
	private NumberingStyle pageSettings;
	private boolean confirmed, readOnly, modified;
	/**
	 * True while buildUi and loadSettings fill the controls, so combo events raised then do not
	 * mark the dialog modified.
	 */
	private boolean initializing = true;
	/**
	 * First-page setting as loaded, compared on OK to tell whether the user changed it.
	 */
	private boolean originalFirstPage;

	public PageNumberDialog(Frame owner, boolean modal, List params, DocumentController control) {
		this(owner, modal, params, control, true);
	}

	public PageNumberDialog(Frame owner, boolean modal, List params, DocumentController control, boolean show) {
		super(owner, modal);
		this.params = params;
		this.control = control;
		buildUi();
		setTitle("\u9875\u7801");
		lastState = init(lastState, dialogWidth, dialogHeight);
		if (show)
			show();
	}
	


	private void buildUi() {
		// 基准
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// 取消
        cancel = new EButton("\u53d6\u6d88");
        // OK and Cancel sit in the bottom-right corner, Cancel at the far right and OK one button
        // width plus a gap to its left.
        cancel.added(panel, dialogWidth-LayoutMetrics.BUTTON_WIDTH, dialogHeight-LayoutMetrics.BUTTON_AREA_HEIGHT);
        // 确定
        ok = new EButton("\u786e\u5b9a");
        ok.added(panel, dialogWidth-2*LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP, dialogHeight-LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        ok.addActionListener(this);
        int x = 0, y = 0;// x、y表示向左、向下偏移量;
        int comboWidth = UIConstants.DPIAdjust(150);
        // 预览
        ELabel elabel = new ELabel("\u9884\u89c8");
        elabel.setHorizontalAlignment(SwingConstants.CENTER);
        elabel.added(panel, dialogWidth-LayoutMetrics.BUTTON_WIDTH-elabel.getPreferredSize().width/2-LayoutMetrics.BUTTON_GAP, y);
        // 格式
        int w = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.BUTTON_GAP + fm.stringWidth("\u683c\u5f0f(F)..."));
        formatButton = new EButton("\u683c\u5f0f(F)...", 'f', panel, x, dialogHeight-LayoutMetrics.BUTTON_AREA_HEIGHT, w, this);
        formatButton.addActionListener(this);
        // 位置
        ELabel elabel0 = new ELabel("\u4f4d\u7f6e(P):",'p');
		positionCombo = new EComboBox(FieldTables.POSITIONS, comboWidth);
		positionCombo.added(panel, x, y, elabel0, -1, this);
		positionCombo.addActionListener(this);
		// 左右两个预览窗口
		int paperType = (Integer) params.get(0);
		pageType = paperType;
		if (paperType == 0) {
			leftPreview = new PagePreview(UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80), false);
			leftPreview.setHighlighted(false);
			EBeanUtilities.added(leftPreview, panel, UIConstants.DPIAdjust(240), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80));
			rightPreview = new PagePreview(UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80), true);
			rightPreview.setHighlighted(false);
			EBeanUtilities.added(rightPreview, panel, dialogWidth-LayoutMetrics.BUTTON_WIDTH, UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80));
			rightPreview.setVisible(false);
			
		} else {
			leftPreview = new PagePreview(UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59), false);
			leftPreview.setHighlighted(false);
			EBeanUtilities.added(leftPreview, panel, UIConstants.DPIAdjust(225), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59));
			rightPreview=new PagePreview(UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59), true);
			rightPreview.setHighlighted(false);
			EBeanUtilities.added(rightPreview, panel, dialogWidth-LayoutMetrics.BUTTON_WIDTH-UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59));
			rightPreview.setVisible(false);
			
		}
		// 对齐方式
		y += 2*LayoutMetrics.LINE_HEIGHT+LayoutMetrics.ROW_GAP;
        ELabel elabel1 = new ELabel("\u5bf9\u9f50\u65b9\u5f0f(A):",'a');
		alignCombo = new EComboBox(FieldTables.ALIGNMENTS, comboWidth);
		alignCombo.added(panel, x, y, elabel1, -1, this);
		alignCombo.addActionListener(this);
		// 首页显示页号
		y += 2*LayoutMetrics.LINE_HEIGHT+LayoutMetrics.ROW_GAP;
        firstPageCheck = new ECheckBox(" \u9996\u9875\u663e\u793a\u9875\u53f7(S)", false, 's',this, this);
        firstPageCheck.added(panel, x, y);
		// Settings load only after every control exists, and layoutPreviews needs the loaded
		// layout values, so this order is required; clearing initializing last lets later changes
		// count as edits.
		loadSettings();
		layoutPreviews();
		initializing = false;
	}

	private void loadSettings() {
		Object value = params.get(2);
		if (value != null)
			pageSettings = (NumberingStyle) ((NumberingStyle) value).clone();
		if (pageSettings == null)
			pageSettings = new NumberingStyle();
		params.set(2, pageSettings);
		originalFirstPage = pageSettings.isFirstPageShown();
		firstPageCheck.setSelected(originalFirstPage);
		// Slot 1 encodes the position as a signed number: its absolute value halved gives the
		// combo index and a negative sign leaves the combo enabled, e.g. -5 selects index 2 and
		// stays editable while 4 selects index 2 and is disabled.
		value = params.get(1);
		if (value != null) {
			int index = (Integer) value;
			positionCombo.setSelectedIndex(Math.abs(index) / 2);
			selectPageNumberPosition(index);
			positionCombo.setEnabled(index < 0);
		}
		alignCombo.setSelectedIndex((Integer) params.get(7));
		// 以下两项初始化不可用
		if ((Boolean) params.get(4) == false) {
			positionCombo.setEnabled(false);
			alignCombo.setEnabled(false);
		}
		// 预览窗口参数
		int nofChars = (Integer) params.get(8);
		// Slot 8 values 0 and 4 map to preview layout mode 0, all others to 1; slots 15 to 17 give
		// spacing, scale and the read-only flag.
		layoutMode = (nofChars == 0 || nofChars == 4) ? 0 : 1;
		spacing = (Integer) params.get(15);
		scale = (Float) params.get(16);
		readOnly = (Boolean) params.get(17);
	}

	/**
	 * Acts only for an encoded position of absolute value 2 (combo index 1): for i 0 and 1 it
	 * takes the run holding the header/footer offset of the caret's page and walks its leaf
	 * elements, stopping at the first cell attribute whose decoded status is 3 to 5.
	 */
	private void selectPageNumberPosition(int index) {
		TextEditor textEditor = EditorHelper.getActiveEditor(control.getIMainControl());
		DocumentModel model = textEditor.getModel();
		long caret = textEditor.getCaret().getDot();
		AttrStyleManager list = (AttrStyleManager) model.getEditor();
		int pageNo = model.getPageIndex(caret);
		if (Math.abs(index) == 2) {
			TextRun curr = null;
			long pos, end;
			for (int i = 0; i <= 1; i++) {
				pos = TextEditUtil.getHeaderFooterOffset(model, pageNo, i, 103);
				curr = model.getContainingRun(pos);
				pos = curr.getStart(model);
				end = curr.getEnd(model);
				while (pos < end) {
					curr = model.getLeafElement(pos);
					if (curr == null)
						break;// 取不到文本段时结束, 防止越界
					CellAttr attr = list.getCellAttr(curr);
					if (attr != null) {
						// The status is stored as Integer.MAX_VALUE minus the type; status 3, 4 or
						// 5 selects combo index 2, 3 or 4, e.g. type MAX_VALUE - 4 gives status 4
						// and index 3.
						int status = Integer.MAX_VALUE - attr.getType();
						if (status >= 3 && status <= 5) {
							positionCombo.setSelectedIndex(status - 1);
							// The break only ends the scan of this run; the loop over i goes on,
							// so a match found for i 1 replaces one found for i 0.
							break;
						}
					}
					// Advancing by each leaf's length moves to the next leaf within the run.
					pos += curr.getLength(model);
				}
			}
		}
	}

	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		if (source == ok) {
			confirmed = true;
			// Nothing is executed when control is null or when the dialog is read-only and
			// unchanged, but the dialog still closes.
			if (control != null && (modified || !readOnly)) {
				// -1 means the first-page choice is unchanged, 0 that it was shown and is now
				// hidden, 1 that it was hidden and is now shown.
				int pageNoAction = (originalFirstPage == firstPageCheck
						.isSelected()) ? -1 : (originalFirstPage ? 0 : 1);
				pageSettings.setFirstPageShown(firstPageCheck.isSelected());
				// Slots 0 to 3 are reused as output: position index, alignment index, style and
				// first-page action, replacing the values stored there.
				params.set(0, positionCombo.getSelectedIndex());
				params.set(1, alignCombo.getSelectedIndex());
				params.set(2, pageSettings);
				params.set(3, pageNoAction);
				control.execute(params, 13, 0);
				setDialogResult(-1);
			}
			close();
		} else if (source == formatButton) {
			// The nested dialog gets the current style in slot 2, with slot 3 cleared. When it
			// reports confirmation the dialog counts as modified and the cancel button gets a new
			// label, which processWindowEvent checks on close.
			params.set(2, pageSettings);
			params.set(3, null);
			PageFormatDialog dlg = new PageFormatDialog(this, true, params,
					control);
			if (dlg.isConfirmed()) {
				modified = true;
				cancel.setText("\u5173\u95ed");
			}
		} else if (source == positionCombo) {
			// Each combo change writes its index to its output slot, updates both previews and
			// redoes their layout.
			int selectedIndex = positionCombo.getSelectedIndex();
			params.set(0, selectedIndex);
			leftPreview.setPosition(selectedIndex);
			rightPreview.setPosition(selectedIndex);
			layoutPreviews();
			if (!initializing)
				modified = true;
		} else if (source == alignCombo) {
			int selectedIndex = alignCombo.getSelectedIndex();
			params.set(1, selectedIndex);
			leftPreview.setAlignment(selectedIndex);
			rightPreview.setAlignment(selectedIndex);
			layoutPreviews();
			if (!initializing)
				modified = true;
		}else if (source == firstPageCheck) {
			pageSettings.setFirstPageShown(firstPageCheck.isSelected());
			modified = true;
		}
	}

	/**
	 * Copies the loaded layout values to both previews, then picks one or two previews. When
	 * position and alignment indices are both below 3, only the left preview shows, highlighted,
	 * at its starting place; otherwise it moves left, loses the highlight and the right preview
	 * appears beside it.
	 */
	private void layoutPreviews() {
		rightPreview.setLayoutMode(layoutMode);
		rightPreview.setSpacing(spacing);
		rightPreview.setScale(scale);
		leftPreview.setLayoutMode(layoutMode);
		leftPreview.setSpacing(spacing);
		leftPreview.setScale(scale);
		if (pageType == 0) {
			if (positionCombo.getSelectedIndex() < 3
					&& alignCombo.getSelectedIndex() < 3) {
				EBeanUtilities.added(leftPreview, panel, UIConstants.DPIAdjust(240), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80));
				leftPreview.setHighlighted(true);
				rightPreview.setVisible(false);
			} else {
				EBeanUtilities.added(leftPreview, panel, dialogWidth-2*LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP, UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(59), UIConstants.DPIAdjust(80));
				leftPreview.setHighlighted(false);
				rightPreview.setVisible(true);
			}
		} else {
			if (positionCombo.getSelectedIndex() < 3
					&& alignCombo.getSelectedIndex() < 3) {
				EBeanUtilities.added(leftPreview, panel, UIConstants.DPIAdjust(225), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59));
				leftPreview.setHighlighted(true);
				rightPreview.setVisible(false);
			} else {
				EBeanUtilities.added(leftPreview, panel, UIConstants.DPIAdjust(160), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(59));
				leftPreview.setHighlighted(false);
				rightPreview.setVisible(true);
			}
		}
	}

	protected void processWindowEvent(WindowEvent e) {
		// Closing the window without OK after a confirmed format change still runs command 13,
		// with third argument 1 and the current style in slot 2, before normal window handling.
		if (confirmed == false && e.getID() == WindowEvent.WINDOW_CLOSING
				&& cancel != null && cancel.getText() == "\u5173\u95ed") {
			params.set(2, pageSettings);
			control.execute(params, 13, 1);
		}
		super.processWindowEvent(e);
	}

	/**
	 * Detaches this dialog from its controls and drops its references to the controls and the
	 * style, so nothing here may use those fields afterwards.
	 */
	protected void extraAction() {
		ok.removeActionListener(this);
		formatButton.removeActionListener(this);
		positionCombo.removeActionListener(this);
		alignCombo.removeActionListener(this);
		pageSettings=null;
		formatButton=null;
		positionCombo=null;
		alignCombo=null;
		firstPageCheck=null;
		leftPreview=null;
		rightPreview=null;
	}

}
