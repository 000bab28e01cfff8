/*
 * Shows a task panel whose single thumbnail list holds three groups: group 0 has one thumbnail per
 * slide of the current document, group 1 has theme images named from PlaySettings, and group 2 has
 * template files found by RibbonController.collectImageFiles. A list index packs the group into
 * the bits above the low 16 and the item into the low 16, and the tooltip, popup and action code
 * all split it the same way. The pane listens to the document model, and slide events or view
 * changes call refreshAll, which rebuilds group 0 when needed and then syncs selection and enabled
 * state. willBeRemoved unhooks every listener and releases images; the static dialog methods take
 * their extra menu entries from buildMenuData.
 */
package emo.page.taskpane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPLabel;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.commonkit.image.ImageUtils;

import app.animation.effect.names.ActionCommands;
import app.res.text.slide.FilterTexts;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.dalsavia.AppState;
import app.shape.menu.FileDialogs;
import app.chart.style.PlaySettings;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.page.binder.BinderImpl;
import app.slide.layout.GridKey;
import app.slide.layout.SlideLayout;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import app.view.layout.event.AnimationPaneListener;
import ui.PanelMetrics;
import ui.size.ThumbnailSizes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class DesignTemplatePane extends JPanel implements ActionListener, ICellRenderer, ITaskPanel, AnimationPaneListener{
	
	/**
	 * The current slide editor view, or null when the current view is none, in which case the
	 * controls stay disabled.
	 */
	private SlideEditorPanel documentView;
	
    private DocumentModel model;					//当前文档模型

	private ELabel hintLabel;
	private ETPLabel templateLabel;					//浏览主题链接
	private ETPList thumbList;
	private JScrollPane scrollPane;
	private int selectedType;
    private boolean largeThumbs;		//是否使用大图片显示缩略图
    /**
     * Display names of the template files, parallel to files and templateNames; getCellToolTip
     * indexes it by the low 16 bits of a group 2 index.
     */
    private String[] fileNames;
	
    private SlideThumbnail[] slideThumbs;			//页的缩略图
    /**
     * Group 1 cells, one per theme image path from buildThumbnailNames.
     */
    private ThumbnailCell[] masterThumbs;
	private ThumbnailCell[] templateThumbs;
	/**
	 * Length of slideThumbs and slideNames as last built by reloadSlides; the size toggle and name
	 * refresh loop up to this count.
	 */
	private int slideCount;
	/**
	 * Protection or read-only flag worked out in refreshSelection; while true, some popup items
	 * are greyed and the list selection is cleared.
	 */
	private boolean disabled;
	/**
	 * Keeps the packed index passed to getPopupMenus, so the menu command branches of
	 * actionPerformed act on the item the menu was opened for.
	 */
	private int lastIndex;			//快捷菜单所依附列表项索引
	
	/**
	 * Shared by every group 1 and group 2 cell; willBeRemoved clears it and then drops it.
	 */
	private ThumbnailCache thumbCache = new ThumbnailCache();

	/**
	 * Template files of group 2; the low 16 bits of a group 2 index select the file to apply.
	 */
	private File[] files;
	private String[] slideNames;

	/**
	 * Set by checkInfo messages 1, 18 and 19 and cleared by message 0 and hasBeenAdded; while set,
	 * disabling the controls with a view present also empties group 0.
	 */
	private boolean pendingRefresh;
	/**
	 * Static, so every instance shares it; it holds the directory string returned by
	 * collectImageFiles and is the prefix in buildThumbnailNames.
	 */
	private static String templateDir;			//图像目录
	private String[] templateNames;				//缩略图文件名
	private AppContext2 context;
	/**
	 * Passed to each SlideThumbnail to draw slide previews; it is disposed last in willBeRemoved.
	 */
	private BinderImpl previewRenderer;
	/**
	 * reloadSlides clears it, and refreshAll rebuilds group 0 whenever it is set.
	 */
	private boolean dirty;			//为true时需重建页缩略图
	/**
	 * Groups are added in the fixed order 0, 1, 2, and an empty untitled group stands in for any
	 * empty source, so the group numbers that actionPerformed relies on never shift.
	 */
	public DesignTemplatePane(AppContext2 appContext) {
		// A null layout manager; layoutChildren places every child by hand.
		super(null);
		this.context = appContext;
		// The cast throws if the current view is some other component type; a null view passes
		// through and leaves the pane disabled.
		this.documentView = (SlideEditorPanel) appContext.getCurrentView();
		
        largeThumbs = true;                  //是否使用大图片显示缩略图
        
		hintLabel = new ELabel("\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f:");
		add(hintLabel);
		templateLabel = new ETPLabel("\u6d4f\u89c8\u4e3b\u9898...", null, ImageLoader.getIcon(1920));
		add(templateLabel);
		templateLabel.addActionListener(this);
		thumbList = new ETPList(3, this, ThumbnailSizes.SMALL_WIDTH, ThumbnailSizes.SMALL_HEIGHT, ThumbnailSizes.MARGIN * 2, 3);
		scrollPane = thumbList.getScrollPane();
		add(scrollPane);
		thumbList.addActionListener(this);
		thumbList.setTitleMid(true);
        previewRenderer = new BinderImpl();
        
        // The list starts with small cell sizes and switches to the large cell size here when
        // large thumbnails are on.
        if (largeThumbs) {
        	thumbList.setLargeCell(ThumbnailSizes.LARGE_WIDTH, ThumbnailSizes.LARGE_HEIGHT);
        }
		
		// An empty group 0 keeps the theme and template groups at indices 1 and 2.
		if (documentView == null) {		//没有文档视图时添加空组
			thumbList.addGroup(null, 0, null, null);
		}
		else {
			// Must run before addGroup, because it fills slideCount, slideThumbs and slideNames
			// and also registers the model listener.
			reloadSlides();
	    	thumbList.addGroup(ActionCommands.designGroupTitles[0], slideCount, slideThumbs, slideNames);
		}
		
        //第1组项目：主题缩略图
	    int thumbCount = 0;
        String[] thumbNames = buildThumbnailNames();
	    // A null name array from PlaySettings leaves thumbCount at 0, and an empty group 1 is
	    // added.
	    if (thumbNames != null) {
	    	thumbCount = thumbNames.length;
	    }
	    if (thumbCount != 0) {
	    	//创建缩略图单元
		    masterThumbs = new ThumbnailCell[thumbCount];
			for (int i = 0; i < thumbCount; i++) {
				masterThumbs[i] = new ThumbnailCell(thumbList, largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH, largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT, thumbNames[i]);
				masterThumbs[i].setCache(thumbCache);
			}
	    	thumbList.addGroup(ActionCommands.designGroupTitles[1], thumbCount, masterThumbs, null);
	    }
	    else {
	    	thumbList.addGroup(null, 0, null, null);
	    }
	    
        //第2组项目：模板文件，以其文件名命名
	    int fileCount = 0;
		ArrayList templatesPath = new ArrayList();
		ArrayList files = new ArrayList();
		ArrayList fnames = new ArrayList();
		// Fills three parallel lists (File objects, display names, thumbnail names); the loop
		// below reads all three by the index of templatesPath, so they must be at least that long.
		templateDir = RibbonController.collectImageFiles(appContext, templatesPath, files, fnames);					//列出主题目录
		
		fileCount = templatesPath.size();
		this.files = new File[fileCount];
		fileNames = new String[fileCount];
		templateNames = new String[fileCount];
		
		for (int i = 0; i < fileCount; i++) {
			this.files[i] = (File) templatesPath.get(i);
			fileNames[i] = (String) files.get(i);		//主题名称
			templateNames[i] = (String) fnames.get(i);		//主题缩略图名称
		}
		
		if (fileCount != 0) {
			//创建缩略图单元
		    templateThumbs = new ThumbnailCell[fileCount];
			for (int i = 0; i < fileCount; i++) {
				templateThumbs[i] = new ThumbnailCell(thumbList, largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH, largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT, templateNames[i]);
				templateThumbs[i].setCache(thumbCache);
			}
	    	thumbList.addGroup(ActionCommands.designGroupTitles[2], fileCount, templateThumbs, null);
		}
		else {
	    	thumbList.addGroup(null, 0, null, null);
		}
		
		if (documentView != null) {
			// reloadSlides may already have fetched the model and registered the listener, so this
			// check keeps the pane from being added to the model twice.
			if (model == null) {
				model = documentView.getDocument();
				model.addShapeEvent(this);
			}
		}
		else {
			setControlsEnabled(false);
		}
	}
	
	/** 重建页缩略图 */
	private void reloadSlides() {
		// Fetches the model on first use, since the constructor reaches here before any model is
		// set; with neither a view nor a model, the getSlideCount call below fails, so callers
		// reach here only with a view.
		if (documentView != null && model == null) {
			model = documentView.getDocument();
			model.addShapeEvent(this);
		}
		// Releases the old cells before the arrays are replaced, so their images are not leaked.
		releaseThumbs();				//资源无效，准备重建
		dirty = false;			
		slideCount = model.getSlideCount();
		slideThumbs = new SlideThumbnail[slideCount];
		slideNames = new String[slideCount];
		for (int i = 0; i < slideCount; i++) {
			GridKey grid = (GridKey) model.getSlide(i);
			// The layout item of kind 101 is preferred as the thumbnail source, and the slide
			// itself is used when there is none.
			SlideLayout indexerItem = model.getLayoutItem(grid, 101);
			slideNames[i] = SlideUtils.getDisplayName(grid, true, true);
			slideThumbs[i] = new SlideThumbnail(
				thumbList, 
				previewRenderer, 
				indexerItem != null ? indexerItem : grid,
				model,
				largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH,			// 缩略图大小
				largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT);
		};
	}
		
	@Override
	public void doLayout() {
		layoutChildren(getWidth(), true);
	}
	
	/**
	 * doLyt is false only from getMinHeight, which places the two labels without resizing the
	 * scroll pane. With a height of 400, BOTTOM_HEIGHT 20 and LABEL_HEIGHT 20, idxHeight is 380,
	 * the template label sits at y 360, and the scroll pane runs from y 20 with height 340.
	 */
	private void layoutChildren(int w, boolean doLyt) {
		int idxHeight = getHeight() - PanelMetrics.BOTTOM_HEIGHT;
		EBeanUtilities.setBounds(hintLabel, this, ThumbnailSizes.MARGIN, 0, 0, 0);
		EBeanUtilities.setBounds(templateLabel, this, ThumbnailSizes.MARGIN, idxHeight - PanelMetrics.LABEL_HEIGHT, 0, 0);
		if (doLyt) {
			EBeanUtilities.setBounds(scrollPane, this, ThumbnailSizes.MARGIN, PanelMetrics.LABEL_HEIGHT, w - ThumbnailSizes.MARGIN * 2, idxHeight - PanelMetrics.LABEL_HEIGHT * 2);
		}
	}
	
	/**
	 * 实现ICellRenderer
	 */
	@Override
	public Component getCellRenderer(Component component, Object sourceObject, int ranges, boolean isSelected, boolean at) {
		// The list items are already the thumbnail components, so each one draws itself.
		return (Component) sourceObject;
	}
	
	/** 实现ICellRenderer */
	@Override
	public Object getCellToolTip(Component component, Object sourceObject, int num) {
		String name = null;
		// Only template files (group 2) get a tooltip; for num 0x20003 the group is 2 and the
		// short cast gives item 3, so fileNames[3] is shown.
		if ((num >> 16) == 2) {
			name = fileNames[(short) num];

		}
		return name;
	}
	
	/** 实现ICellRenderer */
	@Override
	public boolean hasPopupMenu(Component component, Object sourceObject, int num) {
		return true;
	}
	
	/** 实现ICellRenderer */
	@Override
	public Component[] getPopupMenus(Component component, Object position, int selectType) {
		// Saved so the chosen menu command later acts on this item, and not on whatever the list
		// has selected then.
		lastIndex = selectType;
		EMenuItem menuItems1 = null;
		int curLayoutId = model.getViewMode();
		selectedType = curLayoutId;

		int groupIndex = selectType >> 16;			//列表项目组索引
		EMenuItem popupItem = EMenuItem.create(ActionCommands.menuCommands[0], 'A', 1, this);
		EMenuItem selectItem = EMenuItem.create("\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)", 'S', 2, this);
		//是否有多张幻灯片
		boolean enabled = model.getSlideCount() > 1;
		
		// The extra master item is offered only when the document has more than one slide; both
		// groupIndex branches return the same arrays.
		switch (curLayoutId) {
		// View modes 0 to 3 grey the master and selection items while disabled is set.
		case 0:
		case 1:
		case 2:
		case 3:
			if (enabled) {
				menuItems1 = EMenuItem.create("\u5e94\u7528\u4e8e\u6bcd\u7248(M)", 'M', 0, this);
				menuItems1.setEnabled(!disabled);
			}
			selectItem.setEnabled(!disabled);
			if (groupIndex == 2) {
				return enabled ? new Component[]{menuItems1, popupItem, selectItem} : new Component[]{popupItem, selectItem};
			}
			else {
				return enabled ? new Component[]{menuItems1, popupItem, selectItem} : new Component[]{popupItem, selectItem};
			}
		// View mode 5 offers its own three-command set, with the middle replace item only when
		// there is more than one slide.
		case 5:
			EMenuItem menuItem1 = EMenuItem.create(ActionCommands.animationCommands[0], 'A', 0, this);
			EMenuItem menuItem2 = EMenuItem.create(ActionCommands.animationCommands[1], 'D', 2, this);
			if (enabled) {
				menuItems1 = EMenuItem.create("\u66ff\u6362\u6240\u9009\u8bbe\u8ba1(S)", 'S', 1, this);
				menuItems1.setEnabled(!disabled);
			}
			if (groupIndex == 2) {
				return enabled ? new Component[]{menuItem1, menuItems1, menuItem2} : new Component[]{menuItem1, menuItem2};
			}
			else {
				return enabled ? new Component[]{menuItem1, menuItems1, menuItem2} : new Component[]{menuItem1, menuItem2};
			}
		// Mode 9 builds the same menu as modes 0 to 3, but never changes the enabled state of its
		// items.
		case 9:
			if (enabled) {
				menuItems1 = EMenuItem.create("\u5e94\u7528\u4e8e\u6bcd\u7248(M)", 'M', 0, this);
			}
			if (groupIndex == 2) {
				return enabled ? new Component[]{menuItems1, popupItem, selectItem} : new Component[]{popupItem, selectItem};
			}
			else {
				return enabled ? new Component[]{menuItems1, popupItem, selectItem} : new Component[]{popupItem, selectItem};
			}
		// Any other mode falls through to the two basic items.
		default:
			break;
		}
		
		return new Component[]{popupItem, selectItem};
	}
	
	/** @see ITaskPanel*/
	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/** @see ITaskPanel */
	@Override
	public int getMinHeight(int width) {
		// Places the labels only; the height is two label rows, three group titles, the bottom
		// strip, one cell row at the current size and two margins.
		layoutChildren(width, false);
		return largeThumbs ?
			PanelMetrics.LABEL_HEIGHT * 2 + ThumbnailSizes.GROUP_TITLE_HEIGHT * 3 + PanelMetrics.BOTTOM_HEIGHT + ThumbnailSizes.LARGE_HEIGHT + ThumbnailSizes.MARGIN * 2 :
			PanelMetrics.LABEL_HEIGHT * 2 + ThumbnailSizes.GROUP_TITLE_HEIGHT * 3 + PanelMetrics.BOTTOM_HEIGHT + ThumbnailSizes.SMALL_HEIGHT + ThumbnailSizes.MARGIN * 2;
	}
	
	/** @see ITaskPanel */
	@Override
	public void willBeRemoved() {
		// After this method most fields are null, so every listener is removed below; otherwise a
		// later action or slide event would run against the nulled list and model.
		if (thumbCache != null) {
			thumbCache.clear();
			thumbCache = null;
		}
		int length;
		
		//释放缩略图单元
		if (templateThumbs != null) {
			length = templateThumbs.length;
			for (int i = 0; i < length; i++) {
				templateThumbs[i].releaseImage();
			}
		}
		if (masterThumbs != null) {
			length = masterThumbs.length;
			for (int i = 0; i < length; i++) {
				masterThumbs[i].releaseImage();
			}
		}
		
		hintLabel = null;
		if (templateLabel != null) {
			templateLabel.removeActionListener(this);
		}
		templateLabel = null;

		// Runs while thumbList still exists, so the slide cells are released before the list drops
		// them.
		releaseThumbs();			//释放页缩略图资源

		if (thumbList != null) {
			thumbList.removeActionListener(this);
			thumbList.removeAll();
		}
		thumbList = null;
		scrollPane = null;
		
		int dd = 0;
		if (fileNames != null) {
			length = fileNames.length;
			for (int i = 0; i < length; i++) {
				fileNames[i] = null;
			}
		}
		
		EBeanUtilities.clearComponent(this);
		//移除对文档模型的监听
		if (model != null) {
			model.removeShapeEvent(this);
			model = null;
		}
		documentView = null;
		
		// The renderer is disposed only after the slide cells that used it have been released.
		if (previewRenderer != null) {
			previewRenderer.dispose();
			previewRenderer = null;
		}
	}
	
	/** 释放页缩略图资源 */
	public void releaseThumbs() {
		int length;
		
		if (slideThumbs != null) {
			length = slideThumbs.length;
			for (int i = 0; i < length; i++) {
				if (slideThumbs[i] != null) {
					slideThumbs[i].releaseThumbnail();
				}
				slideThumbs[i] = null;
			}
		}
		if (slideNames != null) {
			length = slideNames.length;
			for (int i = 0; i < length; i++) {
				slideNames[i] = null;
			}
		}
	}
	
	/** @see ITaskPanel */
	@Override
	public void hasBeenAdded() {
		// Three cases: an existing view is refreshed, a newly current slide editor is adopted and
		// listened to, and anything else disables the pane.
		pendingRefresh = false;
		if (documentView != null && model != null) {
			refreshAll();
		}
		else if (context.getCurrentView() instanceof SlideEditorPanel) {
			documentView = (SlideEditorPanel) context.getCurrentView();
			model = documentView.getDocument();
			model.addShapeEvent(this);
			refreshAll();
		}
		else {
			setControlsEnabled(false);
		}
	}
	
	/** @see ITaskPanel */
	@Override
	public Object checkInfo(int message, Object object) {
		// Always returns null; message codes not listed here are ignored.
		switch (message) {
		// Message 0 switches to the current view if it changed, moving the model listener and
		// forcing group 0 to be rebuilt.
		case 0:
			pendingRefresh = false;
			SlideEditorPanel currentFrame = (SlideEditorPanel) context.getCurrentView();
			if (documentView != currentFrame) {				//文档视图已变化
				if (model != null) {
					model.removeShapeEvent(this);
				}
				documentView = currentFrame;
				model = documentView.getDocument();
				model.addShapeEvent(this);
				dirty = true;
				refreshAll();
			}
			break;
		// The order matters: setControlsEnabled runs while documentView is still set and
		// pendingRefresh is true, so it empties group 0 of the cells just released, and only then
		// is the view dropped.
		case 1:
			pendingRefresh = true;
			dirty = true;
			releaseThumbs();
			setControlsEnabled(false);
			documentView = null;
			if (model != null) {
				model.removeShapeEvent(this);
				model = null;
			}
			break;
		case 4:
			hasBeenAdded();
			break;
		// Messages 18 and 19 only disable the pane and mark it as needing a refresh.
		case 18:
		case 19:
			pendingRefresh = true;
			setControlsEnabled(false);
			break;
		default:
			break;
		}
		return null;
	}

	private void refreshSelection() {
		// With no selection (state 0), only view mode 5 stays enabled. With a selection, modes 7
		// and 8 are disabled; other modes pick the list index, then work out disabled from the
		// text model (modes 0 to 2), the animation model (5) or the current kit's read-only flag
		// (3), and keep the previous value in other modes.
		int actionType = model.getViewMode();
		if (model.getSelectionState() == 0) {
			if (actionType == 5) {
				disabled = documentView.getAnimationKit().getAnimationModel().isProtected();
				setControlsEnabled(true);
			}
			else {
				setControlsEnabled(false);
			}
		}
		else {
			if (actionType == 7 || actionType == 8) {
				setControlsEnabled(false);
				thumbList.repaint();
			}
			else {
				// This sets the list index from getSelectedIndex; the mode-specific lines that
				// follow replace it.
				setControlsEnabled(true);
				if (actionType == 5) {
					thumbList.setCurrentIndex(model.indexOf(model.id()));
				}
				else {
					thumbList.setCurrentIndex(SlideUtils.getSelectedIndex(model));
				}
				thumbList.repaint();
				if (actionType >= 0 && actionType < 3) {
					if (documentView.getTextKit() != null) {		
						disabled = documentView.getTextKit().getTextModel().isProtected();
					}
					templateLabel.setEnabled(!disabled);
				}
				else {
					if (actionType == 5) {
						disabled = documentView.getAnimationKit().getAnimationModel().isProtected();
					}
					else if (actionType == 3) {
						disabled = documentView.getCurrentKit() != null && documentView.getCurrentKit().isReadOnly();
		    			templateLabel.setEnabled(!disabled);
					}
					else if (actionType == 9) {
						disabled = false;
					}
				}
				if (!disabled) {
					//同步选择缩略图
					if (actionType == 5) {
						thumbList.setCurrentIndex(model.indexOf(model.id()));
					}
					else {
						thumbList.setCurrentIndex(SlideUtils.getSelectedIndex(model));
					}
					thumbList.repaint();
				}
				else {
					// A protected or read-only view shows no selected thumbnail.
					thumbList.setCurrentIndex(-1);
				}
			}
		}
	}
	
	/** 使控件启用/禁用 */
	private void setControlsEnabled(boolean enabled) {
		// Enabling reads the model's selected index, so it needs a non-null model. Disabling
		// clears the selection and, while a refresh is pending with a view present, empties group
		// 0.
		hintLabel.setEnabled(enabled);
		if (enabled) {
			thumbList.setCurrentIndex(model.getSelectedIndex());

			thumbList.repaint();
		}
		else {
			thumbList.setCurrentIndex(-1);
			if (documentView != null && pendingRefresh) {
				thumbList.modifyGroup(0, null, 0, null, null);
			}
		}
		thumbList.setEnabled(enabled);
		
		//缩略图
		int length;
		// Toggles the template (group 2) and slide (group 0) cells; a slide cell may be null after
		// releaseThumbs, hence the check.
		if (templateThumbs != null) {
			length = templateThumbs.length;
			for (int i = 0; i < length; i++) {
				templateThumbs[i].setEnabled(enabled);
			}
		}
		templateLabel.setEnabled(enabled);
		if (slideThumbs != null) {
			length = slideThumbs.length;
			for (int j = 0; j < length; j++) {
				if (slideThumbs[j] != null) {
					slideThumbs[j].setEnabled(enabled);
				}
			}
		}
	}
	
	/** 当前文档是否有多张幻灯 */
	private static boolean hasMultipleSlides(DocumentModel model) {
		return model.getSlideCount() > 1;
	}
	
	/** 根据文档模型获取快捷菜单项的名称与助记符 */
	private static Object[] buildMenuData(DocumentModel model) {
		String[] keys;
	    char[] mnemonics;
		if (model.getViewMode() == 5) {
			if (hasMultipleSlides(model)) {
				keys = new String[]{ActionCommands.animationCommands[0], "\u66ff\u6362\u6240\u9009\u8bbe\u8ba1(S)", ActionCommands.animationCommands[1]};
				mnemonics = new char[]{'A', 'S', 'D'};
			}
			else {
				keys = new String[]{ActionCommands.animationCommands[0], ActionCommands.animationCommands[1]};
				mnemonics = new char[]{'A', 'D'};
			}
		}
		else {
			if (hasMultipleSlides(model)) {
				keys = new String[]{"\u5e94\u7528\u4e8e\u6bcd\u7248(M)", ActionCommands.menuCommands[0], "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)"};
				mnemonics = new char[]{'M', 'A', 'S'};
			}
			else {
				keys = new String[]{ActionCommands.menuCommands[0], "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)"};
				mnemonics = new char[]{'A', 'S'};
			}
		}
		return new Object[]{keys, mnemonics};
	}
	
	/**
	 * Puts a fixed first entry ahead of the same choices as buildMenuData, without mnemonics.
	 */
	private static String[] buildMenuNames(DocumentModel model) {
		String[] names;
		if (model.getViewMode() == 5) {
			if (hasMultipleSlides(model)) {
				names = new String[]{"\u5e94\u7528", ActionCommands.animationNames[0], "\u66ff\u6362\u6240\u9009\u8bbe\u8ba1", ActionCommands.animationNames[1]};
			}
			else {
				names = new String[]{"\u5e94\u7528", ActionCommands.animationNames[0], ActionCommands.animationNames[1]};
			}
		}
		else {
			if (hasMultipleSlides(model)) {
				names = new String[]{"\u5e94\u7528", "\u5e94\u7528\u4e8e\u6bcd\u7248", ActionCommands.designNames[0], "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247"};
			}
			else {
				names = new String[]{"\u5e94\u7528", ActionCommands.designNames[0], "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247"};
			}
		}
		return names;
	}
	/**
	 * Joins with "|" between entries and none after the last, so {"a", "b"} gives "a|b" and an
	 * empty array gives "".
	 */
	private static String joinNames(String[] names) {
		String result = "";
		// 数组长度
		int length = names.length;
		for (int i = 0; i < length; i++) {
			if (i == length - 1) {
				result = result + names[i];
			}
			else {
				result = result + names[i] + "|";
			}
		}
		return result;
	}
	
	/** 实现ActionListener */
	@Override
	public void actionPerformed(ActionEvent event) {
		// First acts on the event source, then on the action command; commands are compared with
		// ==, so only the very String instances used as menu labels (shared constants or interned
		// literals) match. The view refresh at the end runs for every event.
		Object sourceObject = event.getSource();
		String command = event.getActionCommand();
		if (sourceObject == templateLabel) {
			applyTemplateFile(documentView);
		}
		else if (sourceObject == thumbList) {
			int index = thumbList.getCurrentIndex();
			// Splits the packed index: 0x20001 gives group 2, item 1, which is files[1]; a click
			// in group 1 applies nothing here.
			int groupIndex = index >> 16;
			short itemIndex = (short) index;

			if(groupIndex == 0)				//页列表
			{
				if (model.getViewMode() == 5) {
					if (documentView.hasSelection()) {
						documentView.getInputHandler().replaceSelectedDesigns(itemIndex);
					}
					else {
						documentView.getInputHandler().replaceDesignAt(itemIndex);
					}
				}
				else {
					// With more than one slide selected, the design goes to the selection;
					// otherwise it goes to the master.
					if (model.getSelectedSlideCount() > 1) {
						documentView.getInputHandler().applyTemplateAt(itemIndex, ApplyScope.Select);
					}
					else {
						documentView.getInputHandler().applyTemplateAt(itemIndex, ApplyScope.Master);
					}
				}
			}
			else if(groupIndex == 2)		//文件列表
			{
				if (model.getViewMode() == 5) {
					File file = files[itemIndex];
					if (documentView.hasSelection()) {
						documentView.getInputHandler().replaceSelectedDesignsFromFile(file);
					}
					else {
						documentView.getInputHandler().replaceDesignFromFile(file);
					}
				}
				else {
					File file = files[itemIndex];
					if (model.getSelectedSlideCount() > 1) {
						documentView.getInputHandler().applyTemplate(file, ApplyScope.Select, false);
					}
					else {
						documentView.getInputHandler().applyTemplate(file, ApplyScope.Master, false);
					}
				}
				// After a template file is applied, the clicked cell is selected again and two
				// view updates are posted.
				context.getActionManager().setProperty(296, -3, -1, null);
				thumbList.setCurrentIndex(index);
				context.getEventManager().updateView(772, false);
				context.getEventManager().updateView(263, false);
			}
		}
		
		// Toggles the cell size: a large width of 0 turns large cells off in the list, every cell
		// is resized to the new size, and the choice is stored through PlaySettings.
		if(command == ActionCommands.menuCommands[2]) {
			largeThumbs = !largeThumbs;
            
            thumbList.setLargeCell(
                    largeThumbs ? ThumbnailSizes.LARGE_WIDTH : 0, ThumbnailSizes.LARGE_HEIGHT);
			int i = 0;
			// Loops up to slideCount over slideThumbs, relying on the count matching the built
			// array.
			for (i = 0; i < slideCount; i++) {
				slideThumbs[i].setSize(
					largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH, largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT);
			}
			i = 0;
			int length;
			if (masterThumbs != null) {
				length = masterThumbs.length;
				for (i = 0 ; i < length; i++) {
					masterThumbs[i].setSize(largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH, largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT);
				}
			}
			if (templateThumbs != null) {
				length = templateThumbs.length;
				for (i = 0 ; i < length; i++) {
					templateThumbs[i].setSize(largeThumbs ? ThumbnailSizes.LARGE_WIDTH : ThumbnailSizes.SMALL_WIDTH, largeThumbs ? ThumbnailSizes.LARGE_HEIGHT : ThumbnailSizes.SMALL_HEIGHT);
				}
			}

			PlaySettings.setLargeThumbnails(largeThumbs);
		}
		else if (command == ActionCommands.menuCommands[0])
		{
			// 菜单项：应用于所有幻灯片
			int indexGroup = lastIndex >> 16;
			short indexItem = (short) lastIndex;
			
			if (indexGroup == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().applyTemplateAt(indexItem, ApplyScope.All);
			}
			else if (indexGroup == 2) {
				// 对文件
				File file = files[indexItem];
				documentView.getInputHandler().applyTemplate(file, ApplyScope.All, false);
			}
			thumbList.setCurrentIndex(lastIndex);
		}
		else if (command == "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)")
		{
			// 菜单项：应用于选定幻灯片
			int indexGroup = lastIndex >> 16;
			short indexItem = (short) lastIndex;
			
			if (indexGroup == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().applyTemplateAt(indexItem, ApplyScope.Select);
			}
			else if (indexGroup == 2) {
				// 对文件
				File file = files[indexItem];
				documentView.getInputHandler().applyTemplate(file, ApplyScope.Select, false);
			}
			thumbList.setCurrentIndex(lastIndex);
		}
		else if (command == "\u7528\u4e8e\u6240\u6709\u65b0\u7b80\u62a5(N)")
		{
			// 菜单项：用于所有新简报
			documentView.getInputHandler().applyToNewPresentations();
		}
		else if (command == ActionCommands.animationCommands[0]) {
			// 菜单项：应用---动态
			int indexGroup = lastIndex >> 16;
			short indexItem = (short) lastIndex;
			
			if (indexGroup == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().replaceAllDesignsWithSelected(indexItem);
			}
			else if (indexGroup == 2) {
				// 对文件
				documentView.getInputHandler().replaceAllDesignsFromFile(files[indexItem]);
			}
			thumbList.setCurrentIndex(lastIndex);
		}
		else if (command == ActionCommands.animationCommands[1]) {
			// 菜单项：替换---动态
			int indexGroup = lastIndex >> 16;
			short indexItem = (short) lastIndex;
			
			if (indexGroup == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().replaceSelectedDesigns(indexItem);
			}
			else if (indexGroup == 1) {
				// 第1组不处理
			}
			else if (indexGroup == 2) {
				// 对文件
				documentView.getInputHandler().replaceSelectedDesignsFromFile(files[indexItem]);
			}
		}
		else if (command == "\u5e94\u7528\u4e8e\u6bcd\u7248(M)")
		{
			// 菜单项：应用于母版
			int indexGroup = lastIndex >> 16;
			short indexItem = (short) lastIndex;
			
			if (indexGroup == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().applyTemplateAt(indexItem, ApplyScope.Master);
			}
			else if (indexGroup == 2) {
				// 对文件
				documentView.getInputHandler().applyTemplate(files[indexItem], ApplyScope.Master, false);
			}
		}
		else if (command == "\u66ff\u6362\u6240\u9009\u8bbe\u8ba1(S)")
		{
			// 菜单项：替换所选设计
			int index = thumbList.getCurrentIndex();
			int groupIndex = index >> 16;
			short itemIndex = (short) index;
			
			if (groupIndex == 0) {
				// 文档已存在的幻灯片
				documentView.getInputHandler().replaceDesignAt(itemIndex);
			}
			else if (groupIndex == 2) {
				// 对文件
				File file = files[itemIndex];
				documentView.getInputHandler().replaceDesignFromFile(file);
			}
		}
		
		// Runs after every event: it posts property 296, resets the view to itself and refreshes
		// the current kit.
		documentView.getApp().getActionManager().setProperty(296, -3, -1, null);
		documentView.setView(documentView.getView(), true);
		if (documentView.getCurrentKit() != null) {
			documentView.getCurrentKit().refresh();
		}
	}
	
	/** 浏览设计模板文件 */
	public static File chooseTemplateFile(SlideEditorPanel docview) {
		// Returns the chosen file, or null if none was chosen. On OS 1 the platform chooser gets
		// pattern and description pairs and the first file is taken; elsewhere OpenFileDialog is
		// used, with the template filter and menu entries from buildMenuData, and is released
		// afterwards.
		Object[] objs;
		int firstreport = UIConstants.OS;
		objs = DesignTemplatePane.buildMenuData(docview.getDocument());
		String[] ittemtname = (String[]) objs[0];
		
		OpenFileDialog fileDialog = null;
		File file = null;
		if (UIConstants.OS == 1) {
			File[] files = FileDialogs.chooseFiles(docview.getApp(), true, false, "\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f", new String[]{"*.eio;*.eit", FilterTexts.descriptions[0], "*.*", "\u6240\u6709\u6587\u4ef6"});
			if (files != null && files.length > 0 && files[0] != null) {
				file = files[0];
			}
		}
		else {
			// 文件对话框
			fileDialog = new OpenFileDialog(docview.getApp(), docview.getApp().getFrame(), 5);
			fileDialog.setFilterEnabled(false);
			fileDialog.setTitle("\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f");
			FileFilter fileFilter = new FileFilter(FilterTexts.templateExtensions, FilterTexts.descriptions[0]);
			fileDialog.addFilter(fileFilter);
			fileDialog.selectFilter(fileFilter);
			fileDialog.setPathText(docview.getApp().getOptions().getLastPath());
			fileDialog.setDialogMode(2, 0);
			fileDialog.setOkTextAndMnemonic("\u5e94\u7528(A)", 'A');
			fileDialog.setSimpleMenu(true);

			fileDialog.setMenuItems(ittemtname, (char[]) objs[1]);
			fileDialog.setConfirmed(true);
			fileDialog.show();
			fileDialog.setSimpleMenu(false);
			file = fileDialog.getSelectedFile();
			
			if(fileDialog != null) {
				fileDialog.releaseResources();
			}
		}
		return file;
	}
	
	/** 浏览并应用模板 */
	public static void applyTemplateFile(SlideEditorPanel docview) {
		Object[] objs;
		int firstreport = UIConstants.OS;
		DocumentModel documentModel = docview.getDocument();
		// The labels are kept because a dialog menu order of 1 or more is turned back into a label
		// below.
		objs = buildMenuData(documentModel);
		String[] ittemtname = (String[]) objs[0];
		
		OpenFileDialog fileDialog = null;
		File file = null;
		if (UIConstants.OS == 1) {
			File[] files = FileDialogs.chooseFiles(docview.getApp(), true, false, "\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f", new String[]{"*.eio;*.eit", FilterTexts.descriptions[0], "*.*", "\u6240\u6709\u6587\u4ef6"});
			if (files != null && files.length > 0 && files[0] != null) {
				file = files[0];
			}
		}
		else {
			// 文件对话框
    		fileDialog = new OpenFileDialog(docview.getApp(), docview.getApp().getFrame(), 5);
			fileDialog.setFilterEnabled(false);
			fileDialog.setTitle("\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f");
			FileFilter fileFilter = new FileFilter(FilterTexts.themeExtensions, FilterTexts.descriptions[2]);
			fileDialog.addFilter(fileFilter);
			fileDialog.selectFilter(fileFilter);
			// Removes the dialog's first filter, leaving the theme filter added above.
			fileDialog.removeFilterAt(0);
			fileDialog.setPathText(docview.getApp().getOptions().getLastPath());
			fileDialog.setDialogMode(2, 0);
			fileDialog.setOkTextAndMnemonic("\u5e94\u7528(A)", 'A');
			fileDialog.setSimpleMenu(true);
			fileDialog.setMenuItems(ittemtname, (char[]) objs[1]);
			fileDialog.setConfirmed(true);
			fileDialog.show();
			fileDialog.setSimpleMenu(false);
    		file = fileDialog.getSelectedFile();
    	}
		
		int actionType = documentModel.getViewMode();

		// Only an existing regular file is used, and it must be classed by AppState as an
		// animation or a note file; any other file shows warning w10612.
		if (file != null && file.isFile()) {
			boolean isAnimation = AppState.isAnimationFile(file);
			boolean isNote = AppState.isNoteFile(file);
			boolean multiple = !isAnimation && !isNote;
			
			// Since && binds tighter than ||, each order test below holds if either the dialog's
			// own menu order or the static last selected order matches.
			if (multiple) {
				// 文件类型不符，提示警告
				MessageBox.show("w10612");
			}
			else if (fileDialog != null && fileDialog.getSelectedMenuOrder() == 0 || OpenFileDialog.getLastSelectedOrder() == 0) {
				// Order 0 is the default action: in mode 5 it replaces the selected design, the
				// current design or, with a single slide, every design; in other modes it uses the
				// master scope for one selected slide and the selection scope for several, and
				// applies nothing when no slide is selected.
				if (actionType == 5) {
					if (hasMultipleSlides(documentModel)) {
						if (docview.hasSelection()) {
				    		docview.getInputHandler().replaceSelectedDesignsFromFile(file);
				    	}
						else {
				    		docview.getInputHandler().replaceDesignFromFile(file);
				    	}
					}
					else {
			    		docview.getInputHandler().replaceAllDesignsFromFile(file);
					}
				}
				else {
					if (documentModel.getSelectedSlideCount() == 1) {
						docview.getInputHandler().applyTemplate(file, ApplyScope.Master, false);
					}
					else if (documentModel.getSelectedSlideCount() > 1) {
						docview.getInputHandler().applyTemplate(file, ApplyScope.Select, false);
					}
					docview.getApp().getActionManager().setProperty(296, -3, -1, null);
				}
			}
			else if (fileDialog != null && fileDialog.getSelectedMenuOrder() >= 1 || OpenFileDialog.getLastSelectedOrder() >= 1) {
				String label = null;
				// Order n picks the label buildMenuData put at n - 1; in a mode other than 5 with
				// several slides, order 2 gives menuCommands[0] and so the All scope.
				label = ittemtname[fileDialog.getSelectedMenuOrder() - 1];
				
				if ("\u5e94\u7528\u4e8e\u6bcd\u7248(M)".equals(label)) {
					// 菜单项：应用于母版
					docview.getInputHandler().applyTemplate(file, ApplyScope.Master, false);
				}
				else if (ActionCommands.menuCommands[0].equals(label)) {
					// 菜单项：应用于所有幻灯片
					docview.getInputHandler().applyTemplate(file, ApplyScope.All, false);
				}
				else if ("\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)".equals(label)) {
					// 菜单项：应用于选定幻灯片
					docview.getInputHandler().applyTemplate(file, ApplyScope.Select, false);
				}
				else if (ActionCommands.animationCommands[0].equals(label)) {
					// 菜单项：应用
					docview.getInputHandler().replaceAllDesignsFromFile(file);
				}
				else if (ActionCommands.animationCommands[1].equals(label)) {
					// 菜单项：替换
					docview.getInputHandler().replaceSelectedDesignsFromFile(file);
				}
				else if ("\u66ff\u6362\u6240\u9009\u8bbe\u8ba1(S)".equals(label)) {
					// 菜单项：替换所选设计
					docview.getInputHandler().replaceDesignFromFile(file);
				}
				
				docview.getApp().getActionManager().setProperty(296, -3, -1, null);
			}
		}
		// Releases the dialog whether or not a file was applied.
		if(fileDialog != null) {
			fileDialog.releaseResources();
		}
	}

	/** @see AnimationPaneListener */
	@Override
	public void onSlideEvent(SlideEvent event) {
		// Event types are grouped: 108, 126, 109 and 127 rebuild and select the model's selected
		// index; 101 and 122 rebuild and restore the selection; 100 renames only; 110 and 128
		// resync the selection; 114 and 107 rebuild.
		int type = event.getType();
		if(type == 108 || type == 126 || type == 109 || type == 127) {
			dirty = true;
			refreshAll();
			thumbList.setCurrentIndex(model.getSelectedIndex());
			thumbList.repaint();
		}
		else if(type == 101 || type == 122) {
			dirty = true;
			refreshAll(); 

			//恢复选择状态
			int index = -1;
			// Outside mode 5, the selection is restored from the index of the selection's layout;
			// in mode 5, the model's selected index is used.
			if (model.getViewMode() != 5) {
				SlideLayout selIndIteme = model.getSelection().getLayout();
				index = model.indexOf(selIndIteme);
			}
			else {
				index = model.getSelectedIndex();
			}
			thumbList.setCurrentIndex(index);
			thumbList.repaint();
		}
		else if(type == 100) {
			// Only the names are rebuilt, with getName instead of getDisplayName, and the existing
			// cells are reused at the current slideCount.
			slideNames = new String[slideCount];
			for (int i = 0; i < slideCount; i++) {
				slideNames[i] = SlideUtils.getName(model.getSlide(i), true);
			}
			thumbList.modifyGroup(0, ActionCommands.designGroupTitles[0], slideCount, slideThumbs, slideNames);
			thumbList.repaint();
		}
		else if(type == 110 || type == 128) {
			// A disabled pane keeps no thumbnail selected.
			if(!disabled) {
				thumbList.setCurrentIndex(model.indexOf(model.id()));
				thumbList.repaint();
			}
			else {
				thumbList.setCurrentIndex(-1);
			}
		}
		else if(type == 114 || type == 107) {
			dirty = true;
			refreshAll();
			thumbList.repaint();
		}
	}
	
	/** 构建主题缩略图的完整路径 */
	private String[] buildThumbnailNames() {
        // Each path is templateDir, then the converted file name, then ".png", joined directly, so
        // templateDir has to carry its own trailing separator.
        String[] globalNames = PlaySettings.getThemeNames();
        String[] fullPaths = null;
	    
	    if(globalNames != null) {
	    	int length = globalNames.length;
            fullPaths = new String[length];
            for (int i = 0; i < length; i++) {
                String fileName = ImageUtils.toFileName(globalNames[i]);
                fullPaths[i] = templateDir + fileName + (".png");		//缩略图名称（全路径）
            }
	    }
        return fullPaths;
	}
	
	/** 需要时重建页缩略图，然后同步选择 */
	private void refreshAll() {
		// Rebuilds group 0 when it is marked dirty or when the slide count no longer matches the
		// cell count, for example 5 cells against a document that now has 6 slides; the selection
		// sync always runs and needs a model.
		if (dirty || model != null && slideThumbs != null && model.getSlideCount() != slideThumbs.length) {
			reloadSlides();
			thumbList.modifyGroup(0, ActionCommands.designGroupTitles[0], slideCount, slideThumbs, slideNames);
		}
		refreshSelection();
	}
}
