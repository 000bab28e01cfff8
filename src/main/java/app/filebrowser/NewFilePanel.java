/*
 * A side panel that stacks a logo, an open button, four new-document buttons, a title image and a
 * ShortcutPanel list on one transparent inner panel. The constructor builds the components.
 * doLayout places everything from this panel's width, the RecentPanel's height and AppStyles
 * metrics. actionPerformed turns a click into the open dialog, a state change on the RecentPanel,
 * or a direct new-file call. releaseListeners detaches this panel and nulls the buttons, so call
 * it only once the panel is being discarded.
 */
package app.filebrowser;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.browser.BrowserUtil;
import emo.system.browser.YozoBrowserFactory;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import app.cloud.account.CloudAccount;
import app.filedialog.OpenFileDialog;
import app.template.ui.ThemeToggleButton;

public class NewFilePanel extends EPanel implements ActionListener {
	private AppContext2 context;
	private EPanel topPanel;
	private ShortcutPanel fileList;
	private EPanel buttonPanel;
	private ELabel iconLabel;
	private ELabel titleLabel;
	private ThemeToggleButton openButton;
	private ThemeToggleButton newComboButton;
	private ThemeToggleButton newReportButton;
	private ThemeToggleButton newTextButton;
	private ThemeToggleButton newTableButton;
	private ImageIcon icon;
	private RecentPanel browser;
	/**
	 * Public and static. Every action clears it, and only the combined-document button sets it
	 * again.
	 */
	public static boolean pendingNew = false;

	public NewFilePanel(AppContext2 paramAppContext2, RecentPanel paramRecentPanel) {

		context = paramAppContext2;
		browser = paramRecentPanel;
		// Mask 48 is MOUSE_EVENT_MASK (16) plus MOUSE_MOTION_EVENT_MASK (32), so mouse events are
		// delivered to this panel even with no listeners attached.
		enableEvents(48L);
		buildButtons();
	}

	/**
	 * The null checks keep existing labels and buttons if this runs again, but buttonPanel and the
	 * ShortcutPanel are new on every call. The order of add calls does not set screen order;
	 * doLayout does.
	 */
	private void buildButtons() {
		buttonPanel = new EPanel();

		buttonPanel.setOpaque(false);
		add(buttonPanel);
		if (iconLabel == null) {
			iconLabel = new ELabel(ImageLoader.getIcon(8274));
		}
		buttonPanel.add(iconLabel);
		fileList = new ShortcutPanel(context, browser);
		buttonPanel.add(fileList);
		if (titleLabel == null)
		{
			titleLabel = new ELabel(ImageLoader.getIcon(8271));
		}
		if (openButton == null) {
			// Each button registers this panel as its listener only when it is created, so no
			// listener is added twice.
			openButton = new ThemeToggleButton("打开", ImageLoader.getIcon(8275), false, 4, context);
			openButton.addActionListener(this);
		}
		if (newComboButton == null) {
			newComboButton = new ThemeToggleButton("新建集成", ImageLoader.getIcon(8276), false, 4, context);

			newComboButton.addActionListener(this);
		}
		if (newReportButton == null) {
			newReportButton = new ThemeToggleButton("新建简报", ImageLoader.getIcon(8277), false, 4, context);

			newReportButton.addActionListener(this);
		}
		if (newTextButton == null) {
			newTextButton = new ThemeToggleButton("新建文字", ImageLoader.getIcon(8278), false, 4, context);

			newTextButton.addActionListener(this);
		}
		if (newTableButton == null) {
			newTableButton = new ThemeToggleButton("新建表格", ImageLoader.getIcon(8279), false, 4, context);

			newTableButton.addActionListener(this);
		}
		buttonPanel.add(openButton);
		buttonPanel.add(newComboButton);
		buttonPanel.add(newTextButton);
		buttonPanel.add(newReportButton);
		buttonPanel.add(newTableButton);
		buttonPanel.add(titleLabel);
	}

	public void doLayout() {
		super.doLayout();
		int i = getWidth();
		// The height comes from the RecentPanel, not from this panel, so the inner panel and the
		// list fill the browser's full height.
		int j = browser.getHeight();

		buttonPanel.setBounds(0, 0, i, j);
		// k is the running y position as controls are stacked downward.
		int k = AppStyles.topInset + AppStyles.logoOffset;

		iconLabel.setBounds(UIConstants.DPIAdjust(15), k, AppStyles.logoWidth, AppStyles.logoHeight);

		k = k + (AppStyles.logoHeight + AppStyles.logoGap);

		// all buttons share the width of the widest label
		FontMetrics localFontMetrics = openButton.getFontMetrics(openButton.getFont());
		// m starts at buttonBaseWidth plus 20 and grows to the widest label. If the base is 100
		// and every label is under 120 pixels wide, all buttons are 120 wide and centred at (i -
		// 120) / 2.
		int m = Math.max(localFontMetrics.stringWidth(openButton.getText()),
				AppStyles.buttonBaseWidth + UIConstants.DPIAdjust(20));

		m = Math.max(localFontMetrics.stringWidth(newTextButton.getText()), m);

		m = Math.max(localFontMetrics.stringWidth(newTableButton.getText()), m);

		m = Math.max(localFontMetrics.stringWidth(newReportButton.getText()), m);

		m = Math.max(localFontMetrics.stringWidth(newComboButton.getText()), m);

		// Screen order is open, text, table, report, combined. Each step moves down one button
		// height plus buttonGap.
		openButton.setBounds((i - m) / 2, k, m, AppStyles.buttonHeight);

		k += AppStyles.buttonHeight + AppStyles.buttonGap;

		newTextButton.setBounds((i - m) / 2, k, m, AppStyles.buttonHeight);

		k += AppStyles.buttonHeight + AppStyles.buttonGap;

		newTableButton.setBounds((i - m) / 2, k, m, AppStyles.buttonHeight);

		k += AppStyles.buttonHeight + AppStyles.buttonGap;

		newReportButton.setBounds((i - m) / 2, k, m, AppStyles.buttonHeight);

		k += AppStyles.buttonHeight + AppStyles.buttonGap;

		newComboButton.setBounds((i - m) / 2, k, m, AppStyles.buttonHeight);

		// titleGap is added both before and after the title image.
		k += AppStyles.buttonHeight + AppStyles.buttonGap + AppStyles.titleGap;

		titleLabel.setBounds(0, k, i, AppStyles.titleHeight);

		k = k + (AppStyles.titleHeight + AppStyles.titleGap);

		// The shortcut list takes whatever height remains below the title.
		fileList.setBounds(0, k, i, j - k);

		fileList.updateUI();
	}

	public void actionPerformed(ActionEvent e) {
		pendingNew = false;

		Object source = e.getSource();
		// There is no return after showing the dialog, so the open button also runs the checks
		// below; none of them match it.
		if (source == openButton) {
			OpenFileDialog.dialogOpen = true;
			context.dialogs.showOpenDialog();
		}
		// The online check runs only when the browser is supported. Both must hold for the request
		// to go to browser.setState(1, type); otherwise createNewFileForPE is called directly.
		boolean bool1 = YozoBrowserFactory.isSupportYozoBrowser();
		boolean bool2 = bool1 ? CloudAccount.isOnline() : false;

		// Codes stored in context.newDocType: combined -1, text 1, report 2, table 0. The same
		// codes are passed to setState.
		if (source == newComboButton) {
			context.newDocType = -1;
			pendingNew = true;
			if ((bool1) && (bool2)) {
				browser.setState(1, -1);
			} else {
				BrowserUtil.createNewFileForPE(context, "", 1);
			}
		} else if (source == newTextButton) {
			context.newDocType = 1;
			if ((bool1) && (bool2)) {
				browser.setState(1, 1);
			} else {
				BrowserUtil.createNewFileForPE(context, "", 1);
			}
		} else if (source == newReportButton) {
			context.newDocType = 2;
			if ((bool1) && (bool2)) {
				browser.setState(1, 2);
			} else {
				BrowserUtil.createNewFileForPE(context, "", 2);
			}
		} else if (source == newTableButton) {
			context.newDocType = 0;
			if ((bool1) && (bool2)) {
				browser.setState(1, 0);
			} else
				BrowserUtil.createNewFileForPE(context, "", 0);
		}
	}

	/**
	 * Removing the listeners and nulling the fields releases the buttons. The panel must not be
	 * laid out or clicked afterwards.
	 */
	public void releaseListeners() {
		if (openButton != null) {
			openButton.removeActionListener(this);
			openButton = null;
		}
		if (newComboButton != null) {
			newComboButton.removeActionListener(this);
			newComboButton = null;
		}
		if (newReportButton != null) {
			newReportButton.removeActionListener(this);
			newReportButton = null;
		}
		if (newTextButton != null) {
			newTextButton.removeActionListener(this);
			newTextButton = null;
		}
		if (newTableButton != null) {
			newTableButton.removeActionListener(this);
			newTableButton = null;
		}
		iconLabel = null;
		titleLabel = null;
	}
}
