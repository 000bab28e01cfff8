/*
 * Slide navigation dialog that lists slide titles. Locate takes the list selection and Cancel
 * restores the starting index. After the dialog closes, the caller reads getSelectedSlide and
 * isLocateChosen. The owner is the parent if it is a SlideShowFrame, or the MainFrame's view; its
 * controller is told when the dialog is disposed. The static cancelled flag is set on Escape and
 * in extraAction. resetSlides reuses the dialog for a new list.
 */
package app.capture.export;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import app.transition.SlideShowFrame;

import app.player.ui.MainFrame;

import ui.LayoutMetrics;
import ui.UiMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * Title: SlideListDialog
 * </p>
 * <p>
 * Description: 此类实现幻灯片漫游的列表窗口
 * </p>
 */
public class SlideListDialog extends EDialog implements ActionListener,
		KeyListener, ListSelectionListener {

	/**
	 * 初始焦点所在的幻灯片序列
	 */
    private int selectedIndex = -1;
    /**
     * 用保存初始时的幻灯片序列
     */
    private int originalIndex = -1;
    /**
     * 幻灯片列表
     */
    protected EList slideList;

    /**
	 * 定位按钮
	 */
	private EButton locateButton;
	/**
	 * 取消按钮
	 */
	private EButton cancelButton;

	/**
	 * 幻灯片标题，供显示使用
	 */
	protected String[] slideTitles;

	/**
	 * 用于保存对话框维数
	 */
	protected static int dialogId = 0;

	/**
	 * 用于设置是否按ESC
	 */
	public static boolean cancelled = false;

	/**
	 * slideShow wander时关联的SlideShowFrame
	 */
	private SlideShowFrame owner;

	/**
	 * 构造方法
	 *
	 * @param prarent
	 *            父窗口
	 * @param modal
	 *            是否有模式
	 * @param selectedIndex
	 *            当前选择的幻灯片的序列
	 * @param slideTitles
	 *            幻灯片的标题的列表
	 */
	public SlideListDialog(Frame prarent, boolean modal, int selectedIndex,
			String[] slideTitles) {
		// For any other parent type the owner stays null, and dispose then skips the notification.
		super(prarent, modal);// 设置父窗口

		if(prarent instanceof SlideShowFrame)
			owner = (SlideShowFrame) prarent;
		else if(prarent instanceof MainFrame)
			owner = ((MainFrame) prarent).getView();

		this.slideTitles = slideTitles;

		this.selectedIndex = selectedIndex;
		// Kept so Cancel can put the selection back.
		this.originalIndex = this.selectedIndex;
		// 初始化控件
		initControls();

		this.show();
	}

	/**
	 * 初始化控件，包括幻灯片的缩略说明列表，两个按钮
	 */
	protected void initControls() {
		// The button column is at least buttonWidth wide and widens to fit the locate label plus
		// two button gaps.
		int hMax2 = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT))
				.stringWidth("定位至(G)") + 2 * LayoutMetrics.buttonGap;

		int hMax = Math.max(hMax2, LayoutMetrics.buttonWidth);

		setTitle("幻灯片漫游");

		// The list takes the dialog width minus the button column and gap, and the height minus
		// the label and gap.
		slideList = new EList(slideTitles, UiMetrics.SlideListSize.width - LayoutMetrics.hGap
				- hMax, UiMetrics.SlideListSize.height - LayoutMetrics.vGap - LayoutMetrics.labelHeight, true);

		// An index is selected only when there is at least one title.
		if (slideList.getModel().getSize() > 0) {
			slideList.setSelectedIndex(selectedIndex);
		}
		slideList.added(panel, 0, 0, new ELabel("幻灯片标题(L):", 'L'), -1, this);

		locateButton = new EButton("定位至(G)", 'G');
		locateButton.addActionListener(this);
		cancelButton = new EButton("取消");
		cancelButton.addActionListener(this);

		// Buttons are stacked in the right column: locate half a label height down, cancel one gap
		// below it.
		locateButton.added(
				panel,
				UiMetrics.SlideListSize.width - hMax,
				(int) (LayoutMetrics.labelHeight / 2.0),
				hMax, this);
		cancelButton.added(
				panel,
				UiMetrics.SlideListSize.width - hMax,
				(int) (locateButton.getBounds().getMaxY() + LayoutMetrics.buttonGap),
				hMax,
				this);
		setButton(locateButton, null);

		// Enabled only when the list has titles and selectedIndex is below their count. For
		// example, index 5 with 5 titles is disabled.
		locateButton
				.setEnabled((slideList.getModel().getSize() > 0 && selectedIndex < slideList
						.getModel().getSize()));

		slideList.addListSelectionListener(this);
		slideList.addKeyListener(this);
		setDefaultFocus(slideList);
		dialogId = init(0, UiMetrics.SlideListSize.width, UiMetrics.SlideListSize.height);

	}

	/**
	 * 点击按钮时触发
	 *
	 * @param e
	 *            事件e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reset on every button press, so only the locate button leaves this true.
		locateBtnPushed = false;
		if (e.getSource() == locateButton) {
			locateBtnPushed = true;
			// Takes the current list selection, which is -1 when nothing is selected.
			this.selectedIndex = slideList.getSelectedIndex();
		} else if (e.getSource() == cancelButton) {
			this.selectedIndex = originalIndex;
		}

		this.close();
	}

	private boolean locateBtnPushed = false;

	/**
	 * 用户点击了定位按钮
	 *
	 * @return boolean
	 */
	public boolean isLocateChosen() {
		return locateBtnPushed;
	}

	/**
	 * 当执行dispose方法时通知放映控制器
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (owner != null && owner.getController() != null) {
			owner.getController().onDialogClosed();
		}

	}

	/**
	 * 重置幻灯片列表
	 *
	 * @param si
	 *            选择的幻灯片序列号
	 * @param titles
	 *            幻灯片的标题列表
	 */
	public void resetSlides(int si, String[] titles) {
		// The starting index is reset too, so a later Cancel returns to this new index.
		this.selectedIndex = si;
		this.originalIndex = this.selectedIndex;
		this.slideTitles = titles;
		setDefaultFocus(slideList);
			slideList.setListData(titles);
			if (slideList.getModel().getSize() > 0) {
				slideList.setSelectedIndex(this.selectedIndex);
			}
			// The same enabling rule as in initControls.
			locateButton.setEnabled(slideList.getModel().getSize() > 0
					&& this.selectedIndex < slideList.getModel().getSize());

	}

	/**
	 * 返回选中的幻灯片的序列
	 *
	 * @return int
	 */
	public int getSelectedSlide() {
		return selectedIndex;
	}


	/**
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Escape sets the shared static flag and clears the locate choice; selectedIndex is left
		// unchanged.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancelled = true;
			locateBtnPushed = false;
		}
	}

	/**
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * valueChanged：何用户选择变化的时候调用
	 *
	 * @param e1
	 *            ListSelectionEvent
	 */
	@Override
	public void valueChanged(ListSelectionEvent e1) {
		// Any selection change enables the button while the list has titles, whatever the index.
		locateButton.setEnabled(slideList.getModel().getSize() > 0);

	}

	@Override
	protected void extraAction() {
		// Sets the static flag here too, not only on Escape.
		cancelled = true;

	}
}
