/*
 * Hosts one of four start-page views (start, new, open, new official document) and swaps them on
 * showView. Each view is created lazily and cached until releaseViews drops it. doLayout re-shows
 * the current view at the new size, defaulting to 0. activateViews and deactivateViews forward to
 * whichever views exist.
 */
package g.a6.i.start;

import emo.ebeans.EPanel;
import emo.system.AppContext2;

import app.template.ui.CloudDocHomePanel;
import app.template.ui.FileOpenPanel;
import app.template.ui.TemplateChooserPanel;
import app.template.ui.TemplatePanel;
import app.template.ui.TemplateStyle;

public class ContentPanel extends EPanel {

	private AppContext2 frame;
	private StartPanel startPanel;// 父面板
	private CloudDocHomePanel docView;	// 开始面板
	private FileOpenPanel  defaultView; // 打开文件面板
	private TemplatePanel listView;		// 新建列表面板
	private TemplateChooserPanel templateView; // 新建公文面板
	private boolean changed;
	private int currentIndex = -1;

	
	public ContentPanel(AppContext2 frame, StartPanel startPanels) {
		this.frame = frame;
		this.setOpaque(true);
		this.startPanel = startPanels;
		this.setBackground(TemplateStyle.panelBackground);
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Every layout pass goes through showView, so view bounds always track this panel's size;
		// before any view is chosen, index 0 is shown.
		showView(currentIndex == -1 ? 0 : currentIndex);
	}

	/**
	 * 展示面板
	 * @param index 展示面板索引
	 * 0 - 开始面板
	 * 1 - 新建面板
	 * 2 - 打开面板
	 * 3 - 新建公文面板
	 */
	public void showView(int index) {
		// changed is computed before currentIndex is updated. Only a real switch clears the start
		// panel's content panel (the instance StartPanel builds is this one) and re-adds a view.
		// Repeating the same index, e.g. doLayout while on 2, only resizes and refreshes
		// defaultView.
		changed = currentIndex != index;
		if (changed) {
			this.startPanel.getContentPanel().removeAll();
			this.startPanel.getContentPanel().clearReference();
		}

		int w = getWidth();
		int h = getHeight();

		switch (index) {
			case 0:// 开始
				if (changed) {
					if(docView == null) {
						docView = new CloudDocHomePanel(frame, startPanel);
					}
					docView.initTopView();
					add(docView);
				}
				docView.setBounds(0, 0, w, h);
				docView.updateUI();
				// The static TemplatePanel.initialized flag is cleared by the start view and set
				// by the new-list view; indexes 2 and 3 leave it alone.
				TemplatePanel.initialized = false;
				break;
			case 1:// 新建
				if (changed) {
					if(listView == null) {
						listView = new TemplatePanel(frame, startPanel);
					}
					add(listView);
				}
				listView.setBounds(0, 0, w, h);
				listView.updateUI();
				TemplatePanel.initialized = true;
				break;
			case 2:// 打开
				if (changed) {
					if(defaultView == null) {
						defaultView = new FileOpenPanel(frame, true);
					}
					defaultView.setup();
					add(defaultView);
				}
				defaultView.setBounds(0, 0, w, h);
				defaultView.updateUI();
				break;
			case 3:// 新建公文
				// Index 3 shows the template chooser only when docLevel is 1; otherwise it shows
				// the file-open view, yet currentIndex still records 3.
				if (frame.getDocLevel() == 1) { // 文字组件才有新建公文界面
					if (changed) {
						if (null == templateView) {
							templateView = new TemplateChooserPanel(frame, startPanel);
						}
						add(templateView);
					}
					templateView.setBounds(0, 0, w, h);
					templateView.updateUI();
				} else {
					if (changed) {
						if(defaultView == null) {
							defaultView = new FileOpenPanel(frame, true);
						}
						defaultView.setup();
						add(defaultView);
					}
					defaultView.setBounds(0, 0, w, h);
					defaultView.updateUI();
				}
				break;
		}
		// Recorded for every index, including ones outside 0 to 3, where children may be cleared
		// and nothing is added.
		this.currentIndex = index;
		updateUI();
	}

	/**
	 * 重新激活界面
	 */
	public void activateViews() {
		// Only views that have already been created are touched.
		if (docView != null) {
			docView.resetState(true);
		}
		if (defaultView != null) {
			defaultView.setTreeEnabled(true);
		}
	}
	
	/**
	 * 释放掉已开启的面板资源
	 */
	public void releaseViews() {
		// Each view is released and nulled, so a later showView that counts as changed builds a
		// fresh instance.
		if (docView != null) {
			docView.dispose();
			docView = null;
		}
		if (listView != null) {
			listView.clearState();
			listView = null;
		}
		if (defaultView != null) {
			defaultView.release();
			defaultView = null;
		}
		if(templateView != null) {
			templateView.release();
			templateView = null;
		}
	}
	
	/**
	 * 刷新已创建的视图
	 */
	public void deactivateViews() {
		if (docView != null) {
			docView.reload();
		}
		if (defaultView != null) {
			defaultView.refreshTree();
		}
	}
}
