/*
 * Shows header or footer editors, one for each page kind the checkboxes call for: index 0 for the
 * first page, 1 for odd pages, 2 for even pages. The odd-page editor always exists, so it sets the
 * size and is always committed. With neither option it sits directly on the panel without tabs. OK
 * commits every editor present and closes unless the odd-page editor reports being over its limit.
 */
package app.headerfooter;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageSettingsDialog extends EDialog implements ChangeListener, ActionListener {
	/**
	 * Shared by all instances: passed to init and replaced by its result, so later dialogs start
	 * from it.
	 */
	private static int savedBounds;
	private HeaderFooterEditor firstPageTab;
	private HeaderFooterEditor oddPageTab;
	private HeaderFooterEditor evenPageTab;

	public PageSettingsDialog(PageNumberPanel owner, String title, boolean oddEven, boolean firstPage) {
		super(owner.owner, true);
		this.setTitle(title);
		// Only the exact title "页眉" selects header tab names and header editors; any other title
		// gives footer ones.
		boolean isHeader = title.equals("页眉");
		String firstPageTitle;
		String oddPageTitle;
		String evenPageTitle;
		if (isHeader) {
			firstPageTitle = "首页页眉";
			oddPageTitle = "奇数页页眉";
			evenPageTitle = "偶数页页眉";
		} else {
			firstPageTitle = "首页页脚";
			oddPageTitle = "奇数页页脚";
			evenPageTitle = "偶数页页脚";
		}

		if (firstPage && oddEven) {
			this.evenPageTab = new HeaderFooterEditor(this, owner, 2, isHeader);
			this.oddPageTab = new HeaderFooterEditor(this, owner, 1, isHeader);
			this.firstPageTab = new HeaderFooterEditor(this, owner, 0, isHeader);
		} else if (firstPage) {
			this.firstPageTab = new HeaderFooterEditor(this, owner, 0, isHeader);
			this.oddPageTab = new HeaderFooterEditor(this, owner, 1, isHeader);
		} else if (oddEven) {
			this.evenPageTab = new HeaderFooterEditor(this, owner, 2, isHeader);
			this.oddPageTab = new HeaderFooterEditor(this, owner, 1, isHeader);
		} else {
			this.oddPageTab = new HeaderFooterEditor(this, owner, 1, isHeader);
		}

		int tabme = this.oddPageTab.getHeight() + LayoutMetrics.dialogGap + LayoutMetrics.bottomMargin;
		ETabbedPane tabbedPane = new ETabbedPane();
		tabbedPane.setBounds(0, 0, this.oddPageTab.getWidth(), tabme);
		if (firstPage && oddEven) {
			tabbedPane.addTab(firstPageTitle, this.firstPageTab);
			tabbedPane.addTab(oddPageTitle, this.oddPageTab);
			tabbedPane.addTab(evenPageTitle, this.evenPageTab);
			this.panel.add(tabbedPane);
		} else if (firstPage) {
			tabbedPane.addTab(title, this.oddPageTab);
			tabbedPane.addTab(firstPageTitle, this.firstPageTab);
			this.panel.add(tabbedPane);
		} else if (oddEven) {
			tabbedPane.addTab(oddPageTitle, this.oddPageTab);
			tabbedPane.addTab(evenPageTitle, this.evenPageTab);
			this.panel.add(tabbedPane);
		} else {
			// No tabs here: the tabbed pane is never added and only supplies the width and height
			// used below.
			int dx = LayoutMetrics.rowHeight;
			this.oddPageTab.setBounds(0, dx, this.oddPageTab.getWidth(), tabme);
			this.panel.add(this.oddPageTab);
		}

		tabbedPane.addChangeListener(this);
		int dialogWidth = tabbedPane.getWidth();
		this.ok = new EButton("确定", this.panel, dialogWidth - LayoutMetrics.buttonOffset * 2 - LayoutMetrics.buttonGap, tabme + LayoutMetrics.dialogGap, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, dialogWidth - LayoutMetrics.buttonOffset, tabme + LayoutMetrics.dialogGap, this);
		int tabHeight = tabbedPane.getHeight() + LayoutMetrics.dialogGap + LayoutMetrics.bottomMargin + 3;
		savedBounds = this.init(savedBounds, dialogWidth, tabHeight);
	}

	public void handleFocus(FocusEvent e) {
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == this.ok) {
			if (this.firstPageTab != null) {
				this.firstPageTab.commit();
			}
			this.oddPageTab.commit();
			if (this.evenPageTab != null) {
				this.evenPageTab.commit();
			}
			if (!this.oddPageTab.isOverLimit()) {
				this.close();
			}
		}
	}
}
