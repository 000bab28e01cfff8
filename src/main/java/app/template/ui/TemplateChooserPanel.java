/*
 * Provides a template picker with a title, a search field with a back button, a row of category
 * toggle buttons, and a scrolling grid of TemplateThumbnail tiles with name labels. Files are
 * found by collectFiles, which fills the shared foundFiles list, pageCounts map and subFolders
 * list. buildTemplates then turns those files into TemplateInfo objects, which showTemplates lays
 * out. The constructor must scan before building the header, because the category buttons come
 * from subFolders. Picking a category rescans its folder. Search runs on its own thread through
 * SearchTask, and the back button returns to browsing.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;

import app.docprops.TemplateInfo;
import app.docprops.TemplateThumbnail;
import app.template.filebrowser.FontNameChecker;

import emo.system.AppContext2;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;

import emo.commonkit.font.FontCache;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 模板选择面板
 */

public class TemplateChooserPanel extends EPanel implements ActionListener , MouseListener, KeyListener, EButtonGroupListener{
    /** 框架中 提供应用程序上下文环境对象 */
	private AppContext2 context;

	/** 当前对话框 标题按钮面板 */
	private CaptionButtonPanel settings;

	/** 当前对话框模式 */
	int mode;

	/** 对话框内容面板 */
	private EPanel contentPanel;

	/** 标题文本标签 */
	private ELabel titleLabel;

	/** 搜索框 */
	private SearchField searchField;

	/** 从搜索结果返回的按钮 */
	private EToggleButton backButton;

	/** 分类列表面板 */
	private EPanel listPanel;

	/** 结果统计文本标签*/
	private ELabel countLabel;

	/** 网格布局面板 */
	private EPanel gridPanel;

	/** 带滚动条的网格布局面板 */
	private JScrollPane scrollPane;

	/** 垂直滚动条*/
	JScrollBar scrollBar;
	
	/** Template对象数组,用来保存第一步加载模板文件的结果集合 */
	TemplateInfo templates[];

	/** 当前页面宽度 */
	private int width;

	/** 当前页面高度 */
	private int height;

	/** 当前面板高度 */
	private int panelHeight;

	/** 当前是否为搜索模式 */
	boolean searchMode;
	
	/** 分类列表面板宽度 */
	private int listWidth;

	/** 保存通过collectFiles方法过滤后的结果集合 */
	private ArrayList foundFiles;

	/** 空白模板对象 */
	public static TemplateInfo blankTemplate = new TemplateInfo("空白公文", "","空白公文","","","",true, 1,true);
	
	/** 模板中页面数量缓存 */
	HashMap  pageCounts = new HashMap();
	
	/** 提供字符图形信息的FontMetrics类 */
	private FontMetrics metrics = getFontMetrics(FontNameChecker.labelFont);

	/** 缓存对象，释放时清空 */
	static HashMap cache;
	
	/** 搜索结果的个数统计 */
	private int resultCount = 0;
	
	/** 所有的一级目录下的二级目录 */
	ArrayList subFolders = new ArrayList();

	/** 是否记录子文件夹名称 */
	private boolean includeAll;
	
	/** 标记是否从搜索模式返回 */
	private boolean returnedFromSearch;

	/** 模板分类按钮 */
	private EToggleButton categoryButtons[];

	/** 模板分类按钮组 */
	private EButtonGroup buttonGroup;
	
	/** 当前选择的分类信息 */
	public static int selectedCategory = 0;

	/**
	 * 构造方法
	 * @param context 框架应用程序上下文环境对象
	 * @param settings 当前窗口的标题面板对象
	 */
	public TemplateChooserPanel(AppContext2 context, CaptionButtonPanel settings){
		this.context = context;
		this.settings = settings;
		this.mode = context.getDialogMode();
		// selectedCategory is static, so without this reset a value left by an earlier instance
		// would carry into this one.
		selectedCategory = 0;
		
		// With returnedFromSearch still false, this scan runs with includeAll true and fills
		// subFolders. buildListPanel needs that list to size the category buttons.
		refreshTemplates();//加载模板文件结果列表
		buildHeader();//控制搭建面板框架
	}

	/**
	 * 搭建面板头部框架
	 */
	private void buildHeader(){
		// The header is built only on the first call; after that, only buildListPanel runs.
		if(contentPanel == null){
			contentPanel = new EPanel();
			contentPanel.setOpaque(true);
			contentPanel.setBackground(Theme.background);
			add(contentPanel);
			if(titleLabel == null){
				titleLabel = new ELabel();
				titleLabel.setText("新建公文");
				titleLabel.setFont(FontNameChecker.titleFont);
				titleLabel.setForeground(FontNameChecker.titleColor);
			}
			contentPanel.add(titleLabel);

			if(searchField == null){
				if(mode == 1){//如果是新建模式下
					ImageIcon searchButtonIcon = ImageLoader.getIcon(8192);
					searchField = new SearchField(this, "搜索更多模板", FontNameChecker.searchFieldStyle, searchButtonIcon);
				}
				searchField.addKeyListener(this);
			}
			contentPanel.add(searchField);

			if(backButton == null){

				if(mode == 1){//如果是新建模式下
					ImageIcon backIcon = ImageLoader.getIcon(8196);
					backButton = new CategoryButton(this, "返回", backIcon, true);
				}
				backButton.setBorderPainted(false);
				backButton.setVisible(false);
				backButton.addMouseListener(this);
			}
			contentPanel.add(backButton);
		}
		buildListPanel();
	}

	/**
	 * 搭建模板面板分类信息面板
	 */
	private void buildListPanel(){
		if(listPanel == null){
			listPanel = new EPanel();
			listPanel.setOpaque(true);
			listPanel.setBackground(Theme.background);
			
			if(categoryButtons == null){
				buttonGroup = new EButtonGroup();
				buttonGroup.addEButtonGroupListener(this);
				buttonGroup.setSelectIndex(selectedCategory);

				// Holds one button more than there are subfolder names. Index 0 is the fixed
				// "红头公文" button and index i+1 mirrors subFolders entry i; two names give three
				// buttons. subFolders holds directory names from every nesting depth, because
				// collectFiles recurses with includeSub unchanged.
				categoryButtons = new CategoryButton[subFolders.size() + 1];
				categoryButtons[0] = new CategoryButton(this, "红头公文", 3);
				//加载一级目录下的二级目录到按钮
				for(int i = 0; i < subFolders.size(); i++){
					categoryButtons[i + 1] = new CategoryButton(this, (String)subFolders.get(i), 3);
				}
				
				//将二级目录作为按钮，加入到按钮组
				for(int i = 0; i < subFolders.size() + 1; i++){
					buttonGroup.add(categoryButtons[i]);
					categoryButtons[i].setVisible(true);
				}

			}
			
			//初始化左侧列表过程
			for(int i = 0; i < subFolders.size() + 1; i++){
				listPanel.add(categoryButtons[i]);
			}

			if(subFolders.size() + 1 > 0){
				buttonGroup.setSelectIndex(0);
			}

			if(countLabel == null){
				countLabel = new ELabel();
				// The label starts hidden. resultSummary gives null here unless mode is 1.
				countLabel.setText(resultSummary());
				countLabel.setVisible(false);
			}
			listPanel.add(countLabel);
			
			
			//初始化右侧包含网格布局的面板过程
            if(gridPanel == null){
				gridPanel = new EPanel();
				gridPanel.setOpaque(true);
				gridPanel.setBackground(Theme.background);
			}
			
			//加载带滚动条的布局
			if(scrollPane == null){
				// Only a vertical bar may appear, and each unit step scrolls 50 pixels. The bar is
				// kept in scrollBar so a category change or the back button can jump to the top.
				scrollPane = new JScrollPane(gridPanel);
				scrollPane.setViewportView(gridPanel);
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.getVerticalScrollBar().setUnitIncrement(50);
				scrollBar = scrollPane.getVerticalScrollBar();
				scrollPane.setBorder(null);
				scrollPane.setOpaque(false);
			}
			listPanel.add(scrollPane);
		}

		contentPanel.add(listPanel);
	}

	/**
	 * Text for the search count label, built from resultCount, which search sets. Any mode other
	 * than 1 yields null.
	 */
	private String resultSummary(){
		String searchLabelText = null;
        if(mode == 1) {
        	searchLabelText = "共搜索到：公文模板" + resultCount+ "个";
        }
		return searchLabelText;
	}
	
	public void doLayout(){
		super.doLayout();

		// The size comes from the parent only when the parent has a positive width. Otherwise the
		// last known width and height stay, which are zero before the first such pass.
		if(this.getParent() != null && this.getParent().getWidth() > 0){
		    width = this.getParent().getWidth();
		    height = this.getParent().getHeight();
	    }
		
		panelHeight = height;

		contentPanel.setBounds(0, 0, width, height);

		if(titleLabel != null){
			titleLabel.setBounds(FontNameChecker.leftMargin,  FontNameChecker.titleTop, FontNameChecker.titleWidthUnit * 3, UIConstants.DPIAdjust(30));
		}
		
		listPanel.setBounds(FontNameChecker.leftMargin, FontNameChecker.listTop, width - 3 * FontNameChecker.rowHeight, panelHeight - FontNameChecker.listTop);
		
		// rightWidth is the wrap limit for the row of category buttons.
		int rightWidth = width - 4 * FontNameChecker.leftMargin;
		FontMetrics m = FontCache.getFontMetrics(FontNameChecker.categoryFont);

		if(! searchMode){
			backButton.setVisible(false);
			if(searchField != null){
				searchField.setBounds(FontNameChecker.leftMargin - UIConstants.DPIAdjust(5), FontNameChecker.searchTop, FontNameChecker.searchWidth, FontNameChecker.searchHeight);
			}

			int length = categoryButtons.length;
			for(int i = 0; i < length; i++){
				categoryButtons[i].setVisible(true);
			}

			countLabel.setVisible(false);

			int current_x = 0;
			int current_y = 0;
			boolean newRow = false;
			// Buttons flow left to right, each as wide as its text plus 30 DPI units. Wrapping
			// tests only the text width, so a button may reach 30 units past rightWidth. Example
			// with rightWidth 400 and texts 100, 150, 120: x goes 0, then 130, then 310. At
			// 310+120=430, which exceeds 400, the third button moves to a new row at x 0.
			for(int i = 0; i < length; ++i){
				int categoryWidth = m.stringWidth(categoryButtons[i].getText());
				int gaps = UIConstants.DPIAdjust(30);
				if((current_x + categoryWidth) > rightWidth){
					current_y += FontNameChecker.rowHeight + UIConstants.DPIAdjust(5);
					current_x = 0;
					newRow = true;
				}
				categoryButtons[i].setBounds(0 + current_x, current_y, (categoryWidth + gaps), FontNameChecker.rowHeight);
				current_x += categoryWidth + gaps;
			}
			// If any wrap happened, the scroll pane moves down and shrinks by the last button's
			// height. That height is counted once, however many rows wrapped.
			if(newRow){
				scrollPane.setBounds(0,(int)(1.5f * FontNameChecker.rowHeight) + categoryButtons[length - 1].getHeight(),
						width - 3 * FontNameChecker.rowHeight, height -  FontNameChecker.listTop - 2 * FontNameChecker.rowHeight - categoryButtons[length - 1].getHeight());
			}else{
				scrollPane.setBounds(0,(int)(1.5f * FontNameChecker.rowHeight),
						width - 3 * FontNameChecker.rowHeight, height - FontNameChecker.listTop - 2 * FontNameChecker.rowHeight);
			}
		}else{
			// In search mode the back button takes the left slot and the search field shifts
			// right. The category buttons hide, and the count label shows the current resultCount.
			backButton.setVisible(true);
			backButton.setBounds(FontNameChecker.leftMargin, FontNameChecker.searchTop, FontNameChecker.leftMargin, FontNameChecker.searchHeight);
			if(searchField != null){
				searchField.setBounds(2 * FontNameChecker.leftMargin, FontNameChecker.searchTop, FontNameChecker.searchWidth, FontNameChecker.searchHeight);
			}
			
			if(categoryButtons.length > 0){
				int length = categoryButtons.length;
				for(int i = 0; i < length; i++){
					categoryButtons[i].setVisible(false);
				}
			}

			countLabel.setVisible(true);
			countLabel.setText(null);
			countLabel.setText(resultSummary());
			countLabel.setFont(FontNameChecker.categoryFont);
			countLabel.setForeground(FontNameChecker.modeColors[mode]);
		}
		countLabel.setBounds(0, 0, FontNameChecker.countLabelWidth, FontNameChecker.rowHeight);

		// listWidth sets how many columns showTemplates fits into the grid.
		listWidth = listPanel.getWidth();

		//展示选中分类的模板
		if(! searchMode){
			loadSelectedFolder();
		}
	}
	
	/**
	 * 网格布局加载选中的文件夹中所有的模板文件
	 */
	private void loadSelectedFolder(){
		// The path joins getPath(1) with the selected button's text for any index. collectFiles
		// runs with includeSub false here, so subFolders does not grow.
		int selectIndex = buttonGroup.getSelectIndex();
		String fileName = context.getPathProvider().getPath(1)+ File.separator + categoryButtons[selectIndex].getText();
		
		foundFiles = new ArrayList();
		collectFiles(fileName, mode, false);

		File[] files = new File[foundFiles.size()];
		for(int i = 0; i < foundFiles.size(); ++i){
			files[i] = ((File)foundFiles.get(i));
		}

		TemplateInfo[] templateFiles = buildTemplates(files, mode);
		showTemplates(templateFiles, mode, false);
	}
	
	/**
	 * Reuses foundFiles and scans the whole "红头公文" tree. includeAll is passed as includeSub, so
	 * true appends every directory name met to subFolders. The returned array keeps scan order.
	 */
	private File[] scanFiles(int mode, boolean includeAll){
		if(foundFiles != null){
			foundFiles.clear();
		}else{
			foundFiles = new ArrayList();
		}

		collectFiles(redHeadRootPath(), mode, includeAll);
		int size = (foundFiles != null ? foundFiles.size() : 0);
		File[] files = new File[size];
		for(int i = 0; i < size; ++i){
			files[i] = (File)foundFiles.get(i);
		}
		return files;
	}
	
	/* 加载模板文件 */
	private void refreshTemplates(){
		// After the back button, includeAll is false, so the rescan does not append the same
		// folder names to subFolders a second time.
		if(returnedFromSearch){
			includeAll = false;
		}else{
			includeAll = true;
		}
		templates = loadTemplates(mode, includeAll);
	}

	/**
	 * 获取所有模板文件通过序列集合的方式返回
	 * @return TemplateInfo【】 文件类型
	 */
	private TemplateInfo[] loadTemplates(int mode, boolean includeSub){
		File[] files = scanFiles(mode, includeSub);//遍历所有的模板文件
		TemplateInfo[] templates = buildTemplates(files, mode);//将文件封装到Template中存储
		
		return templates;
	}

	
	/**
	 * @param files    模板文件
	 * @param mode     当前模式
	 * @return         Template对象数组
	 */
	private TemplateInfo[] buildTemplates(File[] files, int mode){
		//空文件的情况处理
		if(files == null || files.length < 1){
			ArrayList result = new ArrayList();
			if(mode == 1){
				result.add(blankTemplate);
			}
			if(result.size() > 0){
				TemplateInfo[] templates = new TemplateInfo[result.size()];
				return (TemplateInfo[])result.toArray(new TemplateInfo[0]);
			}else{
				return null;
			}
		}
		
		// The wait cursor stays up while files become TemplateInfo objects and is reset before
		// returning.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//设置等待进度状态
		
		int size = files != null && files.length > 0 ? files.length : 0;
		ArrayList result = new ArrayList();
		if(selectedCategory == 0){
			result.add(blankTemplate);
		}
		for(int i = 0; i < size; ++i){//将文件构建为模板对象
			if(! files[i].isDirectory()){
				String name = files[i].getName();
				// The display name is the file name without its last extension.
				String category = name.substring(0, name.lastIndexOf('.'));
				String file = files[i].getPath();
				// The page count is read from pageCounts by path, so the file must have gone
				// through collectFiles on this panel first.
				int pages = (Integer)pageCounts.get(file);
				result.add(new TemplateInfo(category, "", file,"", "", "",true, pages, true));
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		if(result.size() > 0){
			TemplateInfo[] templates = new TemplateInfo[result.size()];
			return (TemplateInfo[])result.toArray(new TemplateInfo[0]);
		}else{
			return null;
		}
	}
	 
	/**
	 * 过滤目录下的文件，根据参数为单位封装为一个File对象集合
	 * @param path          文件中二级目录的绝对路径
	 * @param mode          当前模式
	 * @param includeSub    是否记录子目录名称
	 */
	public void collectFiles(String path, int mode,boolean includeSub)
	{
		// Walks the tree depth-first and appends matches to foundFiles, which the caller must set
		// up first. A missing path or an empty directory adds nothing. Mode -1 records a page
		// count of 1 for single-page templates and uses RangeOperations.getPageCount for
		// multi-page ones. Mode 1 takes both kinds but records 1 for each. Any other mode only
		// recurses and may record folder names.
		File root = new File(path);
		if(root.exists()){
			File[] files = root.listFiles();
			if(files.length == 0){
				if(root != null){
					if(root.isDirectory()){
						return;
					}
				}
				return;
			}

			for(File f : files){
				//子目录递归处理
				if(f != null && f.isDirectory()){
					if(includeSub){
						String dir = f.getName();
						subFolders.add(dir);
					}
					
					collectFiles(f.getAbsolutePath(), mode, includeSub);//递归查找文件 利用二级目录 先找到最底层部分
				}else{
					if(mode == -1){
						if(f != null && RangeOperations.isSinglePageTemplate(f.getName())){
							foundFiles.add(f);
							pageCounts.put(f.getPath(), 1);
						}else{
							
							if(f != null && RangeOperations.isMultiPageTemplate(mode, f.getName())){
								int pages =RangeOperations.getPageCount(f.getName());
								foundFiles.add(f);
								pageCounts.put(f.getPath(), pages);
							}
						}
					}else if(mode == 1){
						if(f != null && (RangeOperations.isSinglePageTemplate(f.getName()) || RangeOperations.isMultiPageTemplate(mode, f.getName()))){
							foundFiles.add(f);
							pageCounts.put(f.getPath(), 1);
						}
					}
				}
			}
		}
	}

	public void showTemplates(TemplateInfo[] templates, int mode, boolean searchMode){
		// The grid is emptied first, so each call fully replaces the tiles from the previous one.
		gridPanel.removeAll();
		gridPanel.clearReference();
		gridPanel.repaint();
		
		TemplateInfo[] tp = templates;

		int size = (templates != null ? templates.length : 0);

        // A search with a null array shows a centred apology line naming the query. listWidth and
        // the grid are widened when the line is wider than the list.
        if(searchMode && templates == null){
			Icon searchIcon = ImageLoader.getIcon(7474);
			ELabel searchLabel = new ELabel("报歉~没有找到与\"" + searchField.getQuery() + "\"" + "相关的素材哦。");
			searchLabel.setForeground(FontNameChecker.hintColor);
			searchLabel.setOpaque(false);
			searchLabel.setIcon(searchIcon);
			searchLabel.setFont(FontNameChecker.hintFont);
			int preferredWidth = getFontMetrics(FontNameChecker.hintFont).stringWidth(searchLabel.getText()) + UIConstants.DPIAdjust(20) + searchIcon.getIconWidth();
			if(listWidth < preferredWidth){
				listWidth = preferredWidth;
			}
			EBeanUtilities.added(searchLabel, gridPanel, (listWidth - preferredWidth)/2, FontNameChecker.leftMargin, preferredWidth, FontNameChecker.hintHeight);
			
			if(gridPanel.getWidth() < listWidth){
				gridPanel.setBounds(0, 0, listWidth, FontNameChecker.hintHeight);
			}
		}else{
			//面板宽度和高度加上行与列之间的空隙
			int totalWidth = TemplateThumbnail.panelWidth + UIConstants.DPIAdjust(20);
			float rowHeight = TemplateThumbnail.panelHeight + UIConstants.DPIAdjust(20);
			int shown = (tp != null ? tp.length : 0);
			if(shown > size){
				shown = size;
			}

			// At least one column, and enough rows to hold every template. Example: listWidth 700
			// and tile width plus gap 220 give 3 columns, and 7 templates then need 3 rows.
			int columns = listWidth / totalWidth > 0 ? listWidth / totalWidth : 1;
			int totalHeight = (int)rowHeight;
			int rows = shown % columns == 0 ? shown / columns : shown / columns + 1;

			int offsety = UIConstants.DPIAdjust(5);

			if(shown > 0){
				int count = 0;
				TemplateThumbnail[][] thumbnails = new TemplateThumbnail[rows][columns];
				ELabel[][] labels = new ELabel[rows][columns];

				// The width left after the columns and a 20-unit margin is spread over columns+1
				// gaps. Example with DPIAdjust(20) as 20: 700-660-20=20, and 20/4=5, so columns
				// start 225 apart with the first at x 0.
				int diff = (int)(listWidth - columns * totalWidth - UIConstants.DPIAdjust(20));
				int horizontalGap = totalWidth + diff/(columns + 1);
				int verticalGap = totalHeight + UIConstants.DPIAdjust(20);
				int labelOffset = 0;

				for(int i = 0; i < rows; i++){
					for(int j = 0;j < columns && count < shown; count++, j++){
						// The tile type is the template's own type, unless that is -1. Then the
						// panel mode is used unless it is also -1, and otherwise 0.
						int caltype = templates[count].getType() != -1 ? templates[count].getType() : this.mode != -1 ? this.mode : 0;
						thumbnails[i][j] = new TemplateThumbnail(context, this, templates[count], caltype);
						
						EBeanUtilities.added(thumbnails[i][j], gridPanel, j * horizontalGap, offsety, thumbnails[i][j].getPanelWidth(templates[count].getType()), thumbnails[i][j].getPanelHeight(templates[count].getType()));
													
						labels[i][j] = new ELabel(templates[count].getName());
						labels[i][j].setFont(FontNameChecker.labelFont);
						labels[i][j].setOpaque(false);
						labels[i][j].setForeground(FontNameChecker.labelColor);
						int labelWidth = Math.max(metrics.stringWidth(templates[count].getName()) + UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(20));

						// For mode -1 the label sits 10 units under the tile's panel height. Other
						// modes place it by template type: small height for 0, large height for 2,
						// blank height otherwise. For 0 and 2, half of the remaining panel height
						// is added unless the panel mode equals that type. Labels are clipped to
						// the tile's preferred width and centred under it.
						if(mode == -1){
							if(labelWidth > thumbnails[i][j].getPreferredSize().width){
								labelWidth = thumbnails[i][j].getPreferredSize().width;
							}
							EBeanUtilities.added(labels[i][j], gridPanel, j * horizontalGap + (thumbnails[i][j].getPreferredSize().width - labelWidth)/2, offsety + thumbnails[i][j].getPanelHeight(templates[count].getType()) + UIConstants.DPIAdjust(10), labelWidth, UIConstants.DPIAdjust(20));
						}else{
							if(thumbnails[i][j] != null){
								int type = thumbnails[i][j].template.getType();
								if(type == 0){
									if(this.mode==0){
									    labelOffset = TemplateThumbnail.smallHeight;
									}else{
									    labelOffset = TemplateThumbnail.smallHeight + (thumbnails[i][j].getPanelHeight(templates[count].getType()) - TemplateThumbnail.smallHeight)/2;
									}
								}else if(type == 2){
									if(this.mode == 2){
									    labelOffset = TemplateThumbnail.largeHeight;
									}else{
									    labelOffset = TemplateThumbnail.largeHeight + (thumbnails[i][j].getPanelHeight(templates[count].getType()) - TemplateThumbnail.largeHeight)/2;
									}
								}else{
									labelOffset = TemplateThumbnail.blankHeight;
								}
							}
							if(labelWidth > thumbnails[i][j].getPreferredSize().width){
								labelWidth = thumbnails[i][j].getPreferredSize().width;
							}
							EBeanUtilities.added(labels[i][j], gridPanel, j * horizontalGap + (thumbnails[i][j].getPreferredSize().width - labelWidth)/2, offsety + labelOffset + UIConstants.DPIAdjust(10), labelWidth, UIConstants.DPIAdjust(20));
						}
					}
					// Each row moves down by the tile height plus three 20-unit gaps.
					offsety += verticalGap + UIConstants.DPIAdjust(20);
				}
				// Thumbnail loading starts only when the first template reports isEnabled; the rest
				// of the grid depends on that single check.
				if(templates != null && templates[0].isEnabled()){
					startThumbnailLoad(thumbnails, context);
				}
			}
			Dimension preferredSize = null;
			// With more than two rows, the preferred width drops by 20 units. The preferred height
			// is the final offsety, so the scroll range covers every row.
			if(rows > 2){
			    preferredSize = new Dimension(listWidth - UIConstants.DPIAdjust(20), offsety);
		    }else{
			    preferredSize = new Dimension(listWidth, offsety);
		    }
			gridPanel.setPreferredSize(preferredSize);
			updateUI();
		}
	}
	
	/**
	 * Each call starts a new ThumbnailLoader thread; the lock covers only starting it.
	 */
	public synchronized void startThumbnailLoad(TemplateThumbnail[][] thumbnails, AppContext2 context){
		new Thread(new ThumbnailLoader(this, thumbnails, context)).start();
	}
	
	final void startSearch(){
		// The query is trimmed, so a query of only spaces starts no search.
		String keyword = searchField.getQuery() != null ? searchField.getQuery().trim() : "";

		if(keyword != null && keyword.length() > 0){
			new Thread(new SearchTask(this, keyword)).start();
		}
	}
	
	/**
	 * Rescans the whole "红头公文" tree without touching subFolders. It keeps templates whose names
	 * contain the word as a case-sensitive substring. When selectedCategory is 0, blankTemplate
	 * ("空白公文") is among them, so a search for "公文" matches it. The result is never null for a
	 * non-empty word, and resultCount is updated for resultSummary.
	 */
	public ArrayList search(String word){
		if(word == null || word.length() == 0){
			return null;
		}

		ArrayList templateSet = new ArrayList();
		
		File[] files = scanFiles(mode, false);
		TemplateInfo[] templates = buildTemplates(files, mode);

		if(templates != null){
			for(int i = 0; i < templates.length; i++){
				if(templates[i].getName().contains(word)){
					templateSet.add(templates[i]);
				}
			}
			resultCount = templateSet.size();
			return templateSet;
		}else{
			resultCount = 0;
			return templateSet;
		}
	    
	}
	
	private String redHeadRootPath(){
		return context.getPathProvider().getPath(1) + File.separator + "红头公文";
	}
	
	public void keyPressed(KeyEvent event){
		// Only Enter in the search field with a non-empty query starts a search.
		if(event.getSource() == searchField && event.getKeyCode() == KeyEvent.VK_ENTER){
			if(searchField.getQuery() == null || searchField.getQuery().length() < 1){
				return;
			}
			startSearch();//开始搜索模板文件
		}
	}

	public void keyReleased(KeyEvent e){}

	public void keyTyped(KeyEvent e){}

	public void mouseClicked(MouseEvent event){
		if(event.getSource() == backButton){
			if(SwingUtilities.isLeftMouseButton(event)){
				// Leaves search mode and rescans without adding folder names. It then scrolls to
				// the top and lays out again, and doLayout reloads the selected category now that
				// searchMode is false.
				searchMode = false;
				returnedFromSearch = true;
				refreshTemplates();
				countLabel.setVisible(false);
				scrollBar.setValue(scrollBar.getMinimum());
				doLayout();
			}
		}
	}

	public void mouseEntered(MouseEvent e){

	}

	public void mouseExited(MouseEvent e){

	}

	public void mousePressed(MouseEvent e){

	}

	public void mouseReleased(MouseEvent e){

	}

	public void actionPerformed(ActionEvent e){

	}
	
	public void selected(EButtonGroup buttonGroup, int index){
		if(buttonGroup.equals(this.buttonGroup)){
			selectedCategory = this.buttonGroup.getSelectIndex();

			File[] files = null;
			String fileName = null;
			// Category 0 maps to the "红头公文" folder itself; every other index maps to the subfolder
			// of that name inside it.
			if(selectedCategory == 0){
				fileName = context.getPathProvider().getPath(1)+ File.separator + categoryButtons[this.selectedCategory].getText();
			}else{
				fileName = context.getPathProvider().getPath(1) + File.separator + "红头公文" + File.separator + categoryButtons[this.selectedCategory].getText();
			}

			// The scroll position is reset before the grid is rebuilt, so the new category shows
			// from its first row.
			scrollBar.setValue(scrollBar.getMinimum());

			foundFiles = new ArrayList();
			collectFiles(fileName, mode, false);

			files = new File[foundFiles.size()];
			for(int i = 0; i < foundFiles.size(); ++i){
				files[i] = ((File)foundFiles.get(i));
			}

			TemplateInfo[] templateFiles = buildTemplates(files, mode);
			showTemplates(templateFiles, mode, false);
		}
	}

	public void release(){
		if(contentPanel != null){
			contentPanel = null;
		}

		if(backButton != null){
			backButton.removeMouseListener(this);
			backButton = null;
		}

		if(searchField != null){
			searchField.removeKeyListener(this);
			searchField.removeMouseListener(this);
			searchField = null;
		}

		if(listPanel != null){
			listPanel = null;
		}

		if(gridPanel != null){
			gridPanel = null;
		}

		if(scrollPane != null){
			scrollPane = null;
		}

		if(templates != null){
			templates = null;
		}

		// cache is static, so clearing it here also empties it for every other instance.
		if(cache != null){
			cache.clear();
			cache = null;
		}

		if(categoryButtons != null){
			categoryButtons = null;
		}

		// Only the listener is detached; buttonGroup keeps its buttons and stays referenced.
		if(buttonGroup != null){
			buttonGroup.removeEButtonGroupListener(this);
		}
	}
}
