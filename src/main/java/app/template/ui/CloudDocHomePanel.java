/*
 * Builds a home screen with a title, an online-templates link, a row of local template thumbnails
 * and a two-tab area that shows either a recent-files panel or a cloud folder listing. The
 * constructor builds the components through initTopView and then calls refresh, which starts a
 * HostRefreshTask thread for this panel. notifyChanged lists the folder in currentPath, rebuilds
 * fileItems with folders before files, and checks cancelLoad between steps so that a load replaced
 * by a newer refresh stops early. Every doLayout pass rebuilds the thumbnail grid and swaps the
 * tab content according to tabIndex and whether user properties exist. Template discovery runs
 * from collectFiles through scanDirectory, which fills pendingFiles and templateTypes;
 * buildTemplateArray then reads both.
 */
package app.template.ui;

import app.cloud.account.CloudAccount;
import app.cloud.account.LoginDialog;
import app.browser.event.Notifier;
import app.filebrowser.AppStyles;
import app.docprops.TemplateInfo;
import app.docprops.TemplateThumbnail;
import game.commonkit.WebOfficeHelper;
import emo.commonkit.font.FontUtilities;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Serves as the listener for several sources. ActionListener handles the up button, the create
 * button and every DocumentItem. EButtonGroupListener handles the tab group, MouseListener handles
 * the online panel, and Notifier handles onNotify.
 */
public class CloudDocHomePanel extends EPanel implements ActionListener, EButtonGroupListener, FolderView, MouseListener, Notifier{
	
	/**
	 * Supplies the app type, the frame, and listener registration and removal for this panel.
	 */
	private AppContext2 context;
	private CaptionButtonPanel owner;
	private EToggleButton recentButton;
	private EToggleButton cloudButton;
	private EPanel gridPanel;
	/**
	 * Holds the app type read at construction. The values -1, 0, 1 and 2 choose the accent colour
	 * and icon of the online link, and they are the fallback type when a thumbnail's template has
	 * type -1.
	 */
	private int templateType;
	/**
	 * Sets how many files scanDirectory gathers for one directory group: 2 for app type -1,
	 * otherwise 7. loadTemplates sets it before any scan runs.
	 */
	private int maxFileCount;
    /**
     * Holds the templates drawn by layoutTemplates on each doLayout pass. It can be null when
     * getTemplates finds nothing for an unknown type.
     */
    private TemplateInfo[] templates;
	private ELabel startLabel;
	
	/**
	 * Holds 0 when the recent tab is shown and any other value when the cloud view is shown.
	 * doLayout reads it, and selected updates it.
	 */
	private int tabIndex;
	
	private RecentPanel recentPanel;
	/**
	 * Holds the rows of the current cloud folder, folders first and then files, each group sorted
	 * by sorter. It is null when the folder is empty, and layoutCloudView positions these rows in
	 * pairs or one per line.
	 */
	private DocumentItem[] fileItems;
	private JScrollPane fileScroll;
	private EPanel contentPanel;

	/**
	 * Holds the width that layoutTemplates and layoutCloudView work from. doLayout sets it to the
	 * full panel width just before laying out templates, and layoutCloudView later replaces it
	 * with the content width.
	 */
	private int panelWidth;
	private EButtonGroup tabGroup;

	/**
	 * Holds the cloud folder being browsed. "/" is the root, and deeper paths look like "/a/b".
	 */
	private String currentPath = "/";
	/**
	 * Measures template names in the small font so that their labels can be sized in
	 * layoutTemplates.
	 */
	private FontMetrics fontMetrics;
	private EMenuItem upMenuItem;
	private ELabel pathLabel;
	private EPanel cloudPanel;
	private EPanel fileListPanel;
	private JSeparator separator;
	/**
	 * Created on the first notifyChanged and reused afterwards, with its sort mode set again on
	 * every load.
	 */
	private FileComparator sorter;
	/**
	 * 上次路径
	 */
	private String lastPath = "/";
	
	/**
	 * Collects the files found by scanDirectory. collectFiles clears it before each directory
	 * group, so maxFileCount applies to each group separately.
	 */
	private ArrayList pendingFiles = new ArrayList();
	// file path -> template type it was found under
	private HashMap templateTypes = new HashMap();
	private ArrayList tempFiles = new  ArrayList();
	
	private EButton createButton;
	private EPanel onlinePanel;
	private ELabel onlineLabel;
	private ELabel onlineIcon;
	private EPanel emptyPanel;
	private JScrollPane emptyScroll;
	/**
	 * Static, so every instance shares it. It holds FolderRef entries that notifyChanged searches
	 * for the id of currentPath. initCloudView creates it when it is null, and resetState(true)
	 * and dispose empty it and set it to null.
	 */
	public static Vector folderIds;

	/**
	 * Holds the most recent thread started by refresh. refresh uses it to tell whether an earlier
	 * load is still running.
	 */
	private Thread loadThread;
	
	/**
	 * Set by refresh when an earlier load is still alive. notifyChanged checks it at several
	 * points, and on each early return it clears the flag, so one request stops one load.
	 */
	boolean cancelLoad = false;
	
	/**
	 * Registers this panel as a menu listener and reads the app type before building anything.
	 * initTopView, loadTemplates and the blank-template choice all depend on that type.
	 */
	public CloudDocHomePanel(AppContext2 context, CaptionButtonPanel parent) {
		this.fontMetrics=this.getFontMetrics(AppStyles.SMALL_FONT);
		this.context = context;
		context.addMenuListener(this);
		
		this.owner = parent;
		this.setOpaque(true);
		this.setBackground(HomeStyle.BACKGROUND);

	    this.templateType = this.context.getAppType();
	    
	    // When user properties exist, the "folderId" property is blanked so that browsing starts
	    // without a previously chosen folder.
	    if (CloudAccount.getUserProperties() != null) {
	    	CloudAccount.getUserProperties().setProperty("folderId", "");
	    }
	    initTopView();
		
		// Runs last, because notifyChanged uses upMenuItem and pathLabel, which initCloudView has
		// created by this point.
		this.refresh();
	}
	
	/**
	 * Creates each component only when its field is null and adds it to this panel every time, so
	 * a second call adds the same instances again rather than building new ones.
	 */
	public void initTopView() {
		// Starts on the recent tab, matching the setSelectIndex(0) call on the tab group further
		// down.
		this.tabIndex = 0;
	    
	    if (this.startLabel == null) {
	    	this.startLabel = new ELabel("开始工作");
	    	if (UIConstants.OS == 1) {
	    		this.startLabel.setFont(FileTypes.scaledFont(24, 0));
	    	} else {
	    		this.startLabel.setFont(AppStyles.TITLE_FONT);
	    	}
	    }
	    this.add(this.startLabel);
	    
	    // The online panel reports clicks to mouseClicked, which opens the browser view for
	    // templateType.
	    if (this.onlinePanel == null) {
	    	this.onlinePanel = new EPanel();
	    	this.onlinePanel.addMouseListener(this);
	    	// The four branches differ only in the label colour and the icon. Only these branches
	    	// create onlineLabel and onlineIcon, which both this method and doLayout use.
	    	if (this.templateType == -1) {
	    		if (this.onlineLabel == null) {
	    			this.onlineLabel = new ELabel("在线模板");
	    			if (UIConstants.OS == 1) {
	    				this.onlineLabel.setFont(UIConstants.FONT);
	    			} else {
	    				this.onlineLabel.setFont(AppStyles.LABEL_FONT);
	    			}
	    			this.onlineLabel.setForeground(AppStyles.ACCENT_ALL);
	    		}
	    		if (this.onlineIcon == null) {
	    			ImageIcon icon = ImageLoader.getIcon(8198);
	    			this.onlineIcon = new ELabel(icon);
	    		}
	    	} else if (this.templateType == 0) {
	    		if (this.onlineLabel == null) {
	    			this.onlineLabel = new ELabel("在线模板");
	    			if (UIConstants.OS == 1)  {
	    				this.onlineLabel.setFont(UIConstants.FONT);
	    			} else {
	    				 this.onlineLabel.setFont(AppStyles.LABEL_FONT);
	    			} 
	    				this.onlineLabel.setForeground(AppStyles.ACCENT_TYPE_0);
	    		} 
	    		if (this.onlineIcon == null) {
	    			ImageIcon icon = ImageLoader.getIcon(8199);
	    			this.onlineIcon = new ELabel(icon);
	    		}
	    	} else if (this.templateType == 1) {
	    		if (this.onlineLabel == null) {
	    			this.onlineLabel = new ELabel("在线模板");
	    			if (UIConstants.OS == 1)  {
	    				this.onlineLabel.setFont(UIConstants.FONT);
	    			} else {
	    				 this.onlineLabel.setFont(AppStyles.LABEL_FONT);
	    			} 
	    				this.onlineLabel.setForeground(AppStyles.ACCENT_TYPE_1);
	    		} 
	    		if (this.onlineIcon == null) {
	    			ImageIcon icon = ImageLoader.getIcon(8200);
	    			this.onlineIcon = new ELabel(icon);
	    		}
	    	} else  if (this.templateType == 2) {
	    		if (this.onlineLabel == null) {
	    			this.onlineLabel = new ELabel("在线模板");
	    			if (UIConstants.OS == 1)  {
	    				this.onlineLabel.setFont(UIConstants.FONT);
	    			} else {
	    				 this.onlineLabel.setFont(AppStyles.LABEL_FONT);
	    			} 
	    				this.onlineLabel.setForeground(AppStyles.ACCENT_TYPE_2);
	    		} 
	    		if (this.onlineIcon == null) {
	    			ImageIcon icon = ImageLoader.getIcon(8201);
	    			this.onlineIcon = new ELabel(icon);
	    		}
	    	}
	    	this.onlinePanel.add(this.onlineLabel);
	    	this.onlinePanel.add(this.onlineIcon);
	    	this.onlinePanel.setVisible(true);
	    }
	    this.add(this.onlinePanel); 
	    
	    // Loads the template list first; the grid panel created here stays empty until doLayout
	    // calls layoutTemplates.
	    initTemplateArea();
	    
	    if (this.contentPanel == null) {
	    	this.contentPanel = new EPanel();
	    }
	    this.add(this.contentPanel);

	    if (this.recentButton == null) {
	    	this.recentButton = new RibbonToggleButton(this, "最近打开", null, false, null, this.context);
	    	if (UIConstants.OS == 1) {
	    		this.recentButton.setFont(FileTypes.scaledFont(16, 0));
	    	} else {
	    		this.recentButton.setFont(AppStyles.LABEL_FONT);
	    	}
	    	this.recentButton.setForeground(Color.WHITE);
	    }
	    this.add(this.recentButton);
	   
	    if (this.cloudButton == null) {
	    	this.cloudButton = new RibbonToggleButton(this, "云文档", null, false, null, this.context);
	    	if (UIConstants.OS == 1) {
	    		this.cloudButton.setFont(FileTypes.scaledFont(16, 0));
	    	} else {
	    		this.cloudButton.setFont(AppStyles.LABEL_FONT);
	    	}
	    	this.cloudButton.setForeground(Color.WHITE);
	    }
	    this.add(this.cloudButton);
	    
	    // Built once with both toggle buttons. Its selection changes reach selected, which
	    // switches tabIndex.
	    if (this.tabGroup == null) {
	    	this.tabGroup = new EButtonGroup();
	    	this.tabGroup.addEButtonGroupListener(this);
	    	this.tabGroup.setMode(3);
	    	this.tabGroup.add(this.recentButton);
	    	this.tabGroup.add(this.cloudButton);
	    }
	    this.tabGroup.setSelectIndex(0);
	    
	    // Builds the cloud components up front, even though the recent tab is shown first, so that
	    // notifyChanged can update the up button and path label.
	    initCloudView();
	 
	}
	
	/**
	 * loadTemplates runs before the grid panel exists because it only fills the templates field;
	 * drawing happens later.
	 */
	private void initTemplateArea() {
		loadTemplates();

		    if (this.gridPanel == null) {
		      this.gridPanel = new EPanel();
		      this.gridPanel.setOpaque(false);
		    }
		    this.add(this.gridPanel);
	
	}
	
	/**
	 * Creates the recent panel once and reuses it on every layout pass.
	 */
	private void initRecentPanel() {
		 if (this.recentPanel == null) {
		      this.recentPanel = new RecentPanel(this.context, 0);
	    }
	    this.contentPanel.add(this.recentPanel);
	}
	
	@Override
	public void doLayout() {
		
		// Places every component by absolute bounds from top to bottom: title, online link at the
		// top right, template grid, tab buttons, then the tab content below them.
		try {
			
			this.startLabel.setBounds(HomeStyle.LEFT_MARGIN,UIConstants.DPIAdjust(10), getWidth(), UIConstants.DPIAdjust(30));
			// Picks the same font that initTopView gave onlineLabel, so the measured width matches
			// what is drawn.
			FontMetrics fm = FontUtilities.getFontMetrics(UIConstants.OS == 1 ? UIConstants.FONT : AppStyles.LABEL_FONT);
			int width = fm.stringWidth(this.onlineLabel.getText());
			this.onlineLabel.setBounds(0, 0, width, AppStyles.LABEL_HEIGHT);
			Icon icon = this.onlineIcon.getIcon();
			int iconWidth = icon != null ? icon.getIconWidth() : 0;
			int space = UIConstants.DPIAdjust(4);
			this.onlineIcon.setBounds(width + space, 0, iconWidth, AppStyles.LABEL_HEIGHT);
			// The online link is anchored 100 DPI-adjusted pixels from the right edge, and its
			// width is the label plus the gap plus the icon.
			this.onlinePanel.setBounds(getWidth() - UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(25), width + iconWidth + space, AppStyles.LABEL_HEIGHT);
			// Must be set before layoutTemplates, which derives its column count from this width.
			this.panelWidth = getWidth();
			this.gridPanel.setBounds(HomeStyle.LEFT_MARGIN, UIConstants.DPIAdjust(50), getWidth()- HomeStyle.LEFT_MARGIN, UIConstants.DPIAdjust(280));
		
			// Removes and recreates every thumbnail and label on each layout pass.
			layoutTemplates(this.templates,false, this.templateType, 0, true);

		    // The tab row sits at y 350, just below the grid, which starts at 50 and is 280 high
		    // and so ends at 330.
		    int temY = UIConstants.DPIAdjust(350);
		    fm = getFontMetrics(this.recentButton.getFont());
		    int recentW = fm.stringWidth(this.recentButton.getText() );
		    // Each tab button is its text width plus 5 DPI-adjusted pixels wide, and the cloud
		    // button follows 10 pixels to the right of the recent button.
		    this.recentButton.setBounds(HomeStyle.LEFT_MARGIN, temY, recentW + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(22));
		    int cloudW = fm.stringWidth(this.cloudButton.getText() );
		    this.cloudButton.setBounds(this.recentButton.getX() + this.recentButton.getWidth() + UIConstants.DPIAdjust(10),
		      temY, cloudW + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(22));
		    int contentY = temY + UIConstants.DPIAdjust(30);
		    int contentWidth = getWidth();
		    int height = getHeight() - contentY;
		    
		    // Clears the content panel so that only the panel for the current tab is added back.
		    this.contentPanel.removeAll();
		    this.contentPanel.setBounds(0, contentY, contentWidth - AppStyles.RIGHT_INSET - 1, height - 1);
		    if (this.tabIndex == 0) {
		      initRecentPanel();
		      this.contentPanel.add(this.recentPanel);
		      layoutRecentPanel();
		} else {
		      // When user properties exist, the cloud listing is shown. Otherwise initEmptyView
		      // fills the same cloudPanel with a single create button, which is why cloudPanel is
		      // added in both branches.
		      if (CloudAccount.getUserProperties() != null) {
		        initCloudView();
		        this.contentPanel.add(this.cloudPanel);
		        layoutCloudView();
		      }
		      else {
		        initEmptyView();
		        this.contentPanel.add(this.cloudPanel);
		        layoutEmptyView();
		      }
		    }
		    // Refreshes the look of the content panel after its child was replaced.
		    this.contentPanel.updateUI();
		  }
		catch (Exception e)
		{
		}
		}
	
	  /**
	   * Makes the recent panel fill the content panel except for the right inset and lays out its
	   * items straight away.
	   */
	  private void layoutRecentPanel()
	  {
	    this.recentPanel.setBounds(0, 0, this.contentPanel.getWidth() - AppStyles.RIGHT_INSET - 1, this.contentPanel.getHeight() - 1);
	    this.recentPanel.doLayout();
	  }

	/**
	 * Always tells the recent panel about the state change. Only a true flag also returns browsing
	 * to the root and drops the shared folderIds, which initCloudView recreates empty.
	 */
	public void resetState(boolean reset)
	  {
	    boolean clear = reset;
	    if (this.recentPanel != null) {
	      this.recentPanel.onStateChanged(clear);
	    }
	    if (clear) {
	      this.currentPath = "/";
	      if (folderIds != null)
	      {
	        folderIds.removeAllElements();
	        folderIds = null;
	      }
	    }
	  }

	/**
	 * Collapses doubled slashes, so "/a//b" becomes "/a/b", and stores the result without starting
	 * a load. A null path is stored unchanged.
	 */
	@Override
	public void openPath(String path)
	  {
	    if (path != null) {
	      path = path.replaceAll("//", "/");
	    }
	    this.currentPath = path;
	  }

	/**
	 * Empties the visible list straight away, then starts a new load thread. An older thread that
	 * is still alive is not stopped; it only sees cancelLoad at its next check.
	 */
	@Override
	public void refresh()
	  {
	    if (this.fileListPanel != null) {
	      this.fileListPanel.removeAll();
	    }
	    if ((this.loadThread != null) && (this.loadThread.isAlive()))
	    {
	      this.cancelLoad = true;
	    }
	    this.loadThread = new Thread(new HostRefreshTask(this));
	    this.loadThread.start();
	  }

	/**
	 * Fills the list for currentPath. In order, it updates the header, stores the folder id
	 * property, lists the folder, sorts folders and files separately, builds the DocumentItems,
	 * and then calls updateUI.
	 */
	@Override
	public void notifyChanged()
	  {
	    // Folders and files are kept in separate lists so that every folder is placed ahead of
	    // every file in fileItems.
	    CopyOnWriteArrayList files = new CopyOnWriteArrayList();
	    CopyOnWriteArrayList folders = new CopyOnWriteArrayList();
	    if (this.cancelLoad)
	    {
	      this.cancelLoad = false;
	      return;
	    }
	    // Builds the header from the path, so "/a/b" is shown as the cloud caption followed by " >
	    // a > b"; at the root the up button is disabled.
	    if (this.currentPath.equals("/"))
	    {
	      this.upMenuItem.setEnabled(false);
	      this.pathLabel.setText("云文档");
	    } else{
	      this.upMenuItem.setEnabled(true);
	      this.pathLabel.setText("云文档" + this.currentPath.replaceAll("/", " > "));
	    }
	
	    if (CloudAccount.getUserProperties() != null)
	    {
	      // The root clears "panelFolderId". Otherwise the id from the first FolderRef whose path
	      // equals currentPath is stored; when none matches, the property keeps its earlier value.
	      if (this.currentPath.equals("/"))
	      {
	        CloudAccount.getUserProperties().setProperty("panelFolderId", "");
	      }
	      else
	      {
	        Vector refs = folderIds;
	        if ((refs != null) && (refs.size() != 0)) {
	          for (int i = 0; i < refs.size(); i++)
	          {
	            FolderRef ref = (FolderRef)refs.get(i);
	            if (ref.getPath().equals(this.currentPath) && (folderIds != null)) {
	              CloudAccount.getUserProperties().setProperty("panelFolderId", ref.getFolderId());
	              break;
	            }
	          }
	        }
	      }
	      // cancelLoad is checked on both sides of the listing call, so a load replaced while the
	      // call runs throws its result away.
	      if ((this.cancelLoad) || (this.cloudPanel == null))
	      {
	        this.cancelLoad = false;
	        return;
	      }
	
	      List infos = WebOfficeHelper.listFiles(CloudAccount.getUserProperties(), this.currentPath,
	                  false, true);
	
	      if ((this.cancelLoad) || (this.cloudPanel == null))
	      {
	        this.cancelLoad = false;
	        return;
	      }
	      // lastPath is recorded only after a listing that was not cancelled.
	      this.lastPath = this.currentPath;
	      if (infos != null) {
	        for (int i = 0; i < infos.size(); i++) {
	          SimpleFileinfo info = (SimpleFileinfo)infos.get(i);
	          Icon icon;
	          // Folders get a fixed icon, and files get an icon chosen from their name at size 32.
	          if (info.isFolder) {
	            icon = ImageLoader.getIcon(7929);
	          }
	          else {
	            icon = FileTypes.getFileIcon(this.context, info.getFileName(), 32);
	          }
	
	          FileItem fileItem = new FileItem(info.getFileName(), icon,
	            info.showPath, info.getFileName(), info.size, info.modifiedTime,
	            info.isFolder, false, info.getFileId(), 2, info.getFolderId());

	          // Items already present according to FileItem.equals are not added a second time.
	          if (info.isFolder && !folders.contains(fileItem)) {
	            folders.add(fileItem);
	          } else if (!files.contains(fileItem)) {
	            files.add(fileItem);
	          }
	        }
	      }
	    }
	
	    if (this.cancelLoad)
	    {
	      this.cancelLoad = false;
	      return;
	    }
	    // The sort mode is set again on every load, so the ordering does not depend on earlier
	    // calls.
	    if (this.sorter == null) {
	      this.sorter = new FileComparator(3);
	    } else {
	      this.sorter.setSortMode(3);
	    }
	    if ((this.fileListPanel != null) && (!this.cancelLoad)) {
	      this.fileListPanel.removeAll();
	      this.fileItems = null;
	      int folderCount = folders != null ? folders.size() : 0;
	      if (folderCount > 0) {
	        Collections.sort(folders, this.sorter);
	      }
	      int fileCount = files != null ? files.size() : 0;
	      if (fileCount > 0) {
	        Collections.sort(files, this.sorter);
	      }
	      // The three branches all give the same order. For example, 2 folders and 3 files produce
	      // items 0 and 1 for the folders and items 2 to 4 for the files. Every item reports
	      // actions to this panel, and actionPerformed ignores sources it does not handle.
	      if (folderCount + fileCount > 0)
	      {
	        if ((folderCount > 0) && (fileCount > 0))
	        {
	          DocumentItem[] items = new DocumentItem[fileCount + folderCount];
	          for (int i = 0; i < folderCount; i++)
	          {
	            items[i] = new DocumentItem(this.context, (FileItem)folders.get(i), this);
	            items[i].addActionListener(this);
	            this.fileListPanel.add(items[i]);
	          }
	          for (int i = 0; i < fileCount; i++)
	          {
	            items[folderCount + i] = new DocumentItem(this.context, (FileItem)files.get(i), this);
	            items[folderCount + i].addActionListener(this);
	            this.fileListPanel.add(items[folderCount + i]);
	          }
	          this.fileItems = items;
	        }
	        else if ((folderCount > 0) && (fileCount == 0))
	        {
	          DocumentItem[] items = new DocumentItem[folderCount];
	          for (int i = 0; i < folderCount; i++)
	          {
	            items[i] = new DocumentItem(this.context, (FileItem)folders.get(i), this);
	            items[i].addActionListener(this);
	            this.fileListPanel.add(items[i]);
	          }
	          this.fileItems = items;
	        }
	        else if ((folderCount == 0) && (fileCount > 0))
	        {
	          DocumentItem[] items = new DocumentItem[fileCount];
	          for (int i = 0; i < fileCount; i++)
	          {
	            items[i] = new DocumentItem(this.context, (FileItem)files.get(i), this);
	            items[i].addActionListener(this);
	            this.fileListPanel.add(items[i]);
	          }
	          this.fileItems = items;
	        }
	      }
	      // A final cancel check keeps a replaced load from repainting over a newer one. Row
	      // positions are set later by layoutCloudView.
	      if (this.cancelLoad)
	      {
	        this.cancelLoad = false;
	        return;
	      }
	      updateUI();
	      return;
	    }
	    // Reached only when fileListPanel is null; the flag is cleared so that the next load is
	    // not cancelled by mistake.
	    this.cancelLoad = false; 
	    
	}  
		
	/**
	 * Lays out the up button and path label at y 10, the separator at 36 and the scroll pane from
	 * 46 down. It then places fileItems in two columns when the width allows, otherwise in one
	 * column.
	 */
	private void layoutCloudView()
	{
	    this.panelWidth = (this.contentPanel.getWidth() - AppStyles.RIGHT_INSET - 1);
	    int y = 0;
	    this.cloudPanel.setBounds(0, y, this.contentPanel.getWidth() - AppStyles.RIGHT_INSET - 1, this.contentPanel.getHeight() - 1);
	    int x = HomeStyle.LEFT_MARGIN;
	    y += UIConstants.DPIAdjust(10);
	    this.upMenuItem.setBounds(x, y, UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(25));
	    this.pathLabel.setBounds(x + UIConstants.DPIAdjust(50), y, this.panelWidth - UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(26));
	
	    y += UIConstants.DPIAdjust(26);
	    this.separator.setBounds(x, y, this.panelWidth - x, 1);
	    y += UIConstants.DPIAdjust(10);
	    this.fileScroll.setBounds(x, y, this.panelWidth - UIConstants.DPIAdjust(70), this.cloudPanel.getHeight() - y - UIConstants.DPIAdjust(20));
	    int minWidth = HomeStyle.ITEM_MIN_WIDTH;
	    int gap = HomeStyle.ITEM_GAP;
	    int rowY = 0;
	    int rowX = 0;
	    int count = this.fileItems != null ? this.fileItems.length : 0;
	    if (count > 0)
	    {
	      // Uses two columns only when the panel is wider than two minimum items with gaps plus 20
	      // pixels.
	      boolean twoColumns = getWidth() > 2 * (minWidth + gap) + UIConstants.DPIAdjust(20);
	      int columns = twoColumns ? 2 : 1;
	      // Rounds the row count up. For example, 5 items in 2 columns give 3 rows, and the last
	      // row holds only item 4, because the right-hand slot needs count > 5.
	      int rows = count % columns == 0 ? count / columns : count / columns + 1;
	      // Splits the width minus the gaps and a 20-pixel margin evenly between the columns.
	      int itemWidth = (getWidth() - columns * gap - UIConstants.DPIAdjust(20)) / columns;
	      for (int row = 0; row < rows; row++)
	      {
	        if (twoColumns) {
	          this.fileItems[(2 * row)].setBounds(rowX, rowY, itemWidth, HomeStyle.ITEM_HEIGHT);
	          if (count > 2 * row + 1) {
					this.fileItems[(2 * row + 1)].setBounds(rowX + itemWidth + gap, rowY, itemWidth, HomeStyle.ITEM_HEIGHT);
	          }
	        } else {
	          this.fileItems[row].setBounds(rowX, rowY, itemWidth, HomeStyle.ITEM_HEIGHT);
	        }
	        // Each row advances by the item height plus 2 DPI-adjusted pixels.
	        rowY += HomeStyle.ITEM_HEIGHT + UIConstants.DPIAdjust(2);
	      }
	    }
	    // The list is at least as tall as the viewport so that it fills the scroll pane; a taller
	    // list scrolls.
	    this.fileListPanel.setPreferredSize(new Dimension(this.panelWidth, rowY < this.fileScroll.getHeight() ? this.fileScroll.getHeight() : rowY));
	}
	/**
	 * maxFileCount has to be set before getTemplates, because scanDirectory stops gathering files
	 * at that count.
	 */
	private void loadTemplates() {
		    int type = this.context.getAppType();
		
		    if (type == -1) {
		    	this.maxFileCount = 2;
		    } else {
		      this.maxFileCount = 7;
			}
	
		    this.templates = getTemplates(type, true);
	    
	}
	
	/**
	 * Every branch does the same work: it gathers files for the type and turns them into template
	 * entries with an optional blank entry in front.
	 */
	private TemplateInfo[] getTemplates(int type, boolean addBlank) {
		if (type == -1)
		{
			File[] files = collectFiles(type);
			return buildTemplateArray(files, addBlank, type);
		} 
		if (type == 0)
	    {
			File[] files = collectFiles(type);

			return buildTemplateArray(files, addBlank, type);
	    } 
		if (type == 1)
	    {
			File[] files = collectFiles(type);
			return buildTemplateArray(files, addBlank, type);
	    }
		if (type == 2)
	    {
			File[] files = collectFiles(type);
			return buildTemplateArray(files, addBlank, type);
	    }
		else
	    {
			File[] files = collectFiles(type);
			return buildTemplateArray(files, addBlank, type);
	    }
	}
	
	/**
	 * Puts the blank template for the type first, then one entry per non-directory file, and shows
	 * a wait cursor while doing so.
	 */
	private TemplateInfo[] buildTemplateArray(File[] files, boolean addBlank, int type)
	{
	    if ((files != null) && (files.length >= 1))
	    {
	      setCursor(Cursor.getPredefinedCursor(3));

	      int count = ((files != null) && (files.length > 0)) ? files.length : 0;

	      ArrayList list = new ArrayList();

	      // The blank index is 0 for type -1, 2 for type 0, 3 for type 2, and 1 for type 1 or any
	      // other type.
	      if (addBlank)
	        if (type == -1)
	        {
	          list.add(TemplatePanel.blankTemplates[0]);
	        }
	        else
	        {
	          int blankIndex = 1;

	          if (type == 0)
	          {
	            blankIndex = 2;
	          }
	          else if (type == 2)
	          {
	            blankIndex = 3;
	          }
	          list.add(TemplatePanel.blankTemplates[blankIndex]);
	        }
	      for (int j = 0; j < count; j++)
	      {
	        if (!files[j].isDirectory())
	        {
	          String fileName = files[j].getName();
	          // The title is the file name before its last dot, so "Report.dot" becomes "Report";
	          // this assumes the name contains a dot.
	          String title = fileName.substring(0, fileName.lastIndexOf('.'));

	          String path = files[j].getPath();
	          // Unboxes the type that scanDirectory recorded for this path. Every file that
	          // collectFiles returns was recorded there when scanDirectory added it.
	          int fileType = ((Integer)this.templateTypes.get(path)).intValue();
	          list.add(new TemplateInfo(title, "", path, "", "", "", true, fileType, false));
	        }
	      }
	      setCursor(Cursor.getPredefinedCursor(0));
	      if (list.size() > 0)
	      {
	        TemplateInfo[] result = new TemplateInfo[list.size()];
	        list.toArray(result);
	        return result;
	      }
	      // Only possible when addBlank is false and every file was a directory.
	      return null;
	    }

	    // With no files, only the blank entry for the type is returned, and an unknown type gets
	    // null here instead of blank index 1.
	    ArrayList list = new ArrayList();
	    if (type == -1)
	    {
	      list.add(TemplatePanel.blankTemplates[0]);
	    }
	    else if (type == 0)
	    {
	      list.add(TemplatePanel.blankTemplates[2]);
	    }
	    else if (type == 1)
	    {
	      list.add(TemplatePanel.blankTemplates[1]);
	    }
	    else if (type == 2)
	    {
	      list.add(TemplatePanel.blankTemplates[3]);
	    }
	    if (list.size() > 0)
	      return (TemplateInfo[])list.toArray(new TemplateInfo[0]);
	    return null;
	}
	  /**
	   * Returns the template files for one type. Type -1 joins the results of three per-type
	   * scans, and an unknown type gets null.
	   */
	  private File[] collectFiles(int type)
	  {
	    int scanShared = 0;
		  this.tempFiles.clear();

	    if (type == -1)
	    {
	      File[] result = new File[0];
	      int offset = 0;
	      // The loop goes from 1 to 0, then to 2, then to 3, which ends it, so type 1 templates
	      // come first.
	      int current = 1;
	      // visits the types in the order 1, 0, 2
	      while ((current >= 0) && (current < 3)) {

	        if (this.pendingFiles == null)
	        {
	          this.pendingFiles = new ArrayList();
	        }
	        else
	        {
	          this.pendingFiles.clear();
	        }
	        if (scanShared != 0)
	        {
	          scanDirectory(FileTypes.getSharedTemplateDir(), current, false);
	        }
	        scanDirectory(FileTypes.getTemplateDir(this.context, current), current, false);

	        File[] found = new File[this.pendingFiles.size()];
	        this.pendingFiles.toArray(found);

	        // Grows the result array and appends this group. For example, groups of 2, 1 and 2
	        // files give offsets 0, 2 and 3 and a total length of 5.
	        result = Arrays.copyOf(result, result.length + this.pendingFiles.size());
	        System.arraycopy(found, 0, result, offset, found.length);

	        offset += found.length;

	        if (current == 1)
	          current = 0;
	        else if (current == 0)
	          current = 2;
	        else {
	          current++;
	        }
	      }
	      return result;
	    }if (type == 0)
	    {
	      if (this.pendingFiles == null)
	      {
	        this.pendingFiles = new ArrayList();
	      }
	      else
	      {
	        this.pendingFiles.clear();
	      }
	      if (scanShared != 0)
	        scanDirectory(FileTypes.getSharedTemplateDir(), 0, false);
	      scanDirectory(FileTypes.getTemplateDir(this.context, type), 0, false);
	      File[] result = new File[this.pendingFiles.size()];
	      this.pendingFiles.toArray(result);
	      return result;
	    }if (type == 1)
	    {
	      if (this.pendingFiles == null)
	      {
	        this.pendingFiles = new ArrayList();
	      }
	      else
	      {
	        this.pendingFiles.clear();
	      }
	      if (scanShared != 0)
	        scanDirectory(FileTypes.getSharedTemplateDir(), 1, false);
	      scanDirectory(FileTypes.getTemplateDir(this.context, type), 1, false);
	      File[] result = new File[this.pendingFiles.size()];
	      this.pendingFiles.toArray(result);
	      return result;
	    }if (type == 2)
	    {
	      if (this.pendingFiles == null) {
	        this.pendingFiles = new ArrayList();
	      } else {
	        this.pendingFiles.clear();
	      }
	      if (scanShared != 0)
	        scanDirectory(FileTypes.getSharedTemplateDir(), 2, false);
	      scanDirectory(FileTypes.getTemplateDir(this.context, type), 2, false);

	      File[] result = new File[this.pendingFiles.size()];

	      // Copies by hand, which has the same result as the toArray calls used for the other
	      // types.
	      for (int j = 0; j < this.pendingFiles.size(); j++)
	      {
	        result[j] = ((File)this.pendingFiles.get(j));
	      }
	      return result;
	    }
	    return null;
	  }
	
	/**
	 * Walks the directory depth-first, adding template files to pendingFiles and recording each
	 * file's type in templateTypes. A missing or unreadable directory adds nothing.
	 */
	public void scanDirectory(String path, int templateType, boolean filesOnly) {
		File dir = new File(path);
		if (!dir.exists())
			return;
		File[] children = dir.listFiles();
		if (children == null)
			return;
		if ((children.length == 0) && (dir != null)) {
			dir.isDirectory();
			return;
		}
		for (File child : children) {
			if ((child != null) && (child.isDirectory())) {
				// The count is compared with maxFileCount before entering a subdirectory and after
				// each file is added. A return ends only the current level of recursion.
				if (this.pendingFiles.size() >= this.maxFileCount)
					return;
				scanDirectory(child.getAbsolutePath(), templateType, filesOnly);
			} else if ((child != null) && (FileTypes.isTemplateFile(child.getName()))) {
				this.pendingFiles.add(child);
				this.templateTypes.put(child.getPath(), templateType);
				if (this.pendingFiles.size() >= this.maxFileCount)
					return;
			}
		}
	}
	  /**
	   * Clears the grid and draws thumbnails with centred name labels in one row. The number of
	   * columns is the width, less 50 DPI-adjusted pixels on each side, divided by the cell width,
	   * and never less than 1. Templates beyond that count are not placed.
	   */
	  public void layoutTemplates(TemplateInfo[] templates, boolean compact, int type, int startIndex, boolean refresh)
	  {
	    this.gridPanel.removeAll();
	    this.gridPanel.clearReference();
	    this.gridPanel.repaint();

	    TemplateInfo[] shown = templates;
	
	    int total = templates != null ? templates.length : 0;
	
	    int thumbWidth = TemplateThumbnail.panelWidth;
	    int thumbHeight = TemplateThumbnail.panelHeight;
	
	    int hGap = UIConstants.DPIAdjust(20);
	    int vGap = UIConstants.DPIAdjust(20);
	
	    int count = shown != null ? shown.length : 0;
	    int available = count;
	
	    if (count > total) {
	      count = total;
	    }
	
	    int areaWidth = this.panelWidth - 2 * UIConstants.DPIAdjust(50);
	    int cellWidth = thumbWidth + hGap;
	    float cellHeight = thumbHeight + vGap;
	    // Example: a panelWidth of 1000, a thumbnail width of 150 and no DPI scaling give an area
	    // of 900, a cell width of 170 and 5 columns.
	    int columns = areaWidth / cellWidth > 0 ? areaWidth / cellWidth : 1;
	
	    int cellHeightPx = (int)cellHeight;

	    int rows = 1;
	
	    int y = UIConstants.DPIAdjust(5);

	    if (count > 0) {
	      int index = 0;

	      TemplateThumbnail[][] thumbnails = new TemplateThumbnail[rows][columns];
	
	      ELabel[][] labels = new ELabel[rows][columns];
	
	      // Spreads the leftover width between the columns. Continuing the example, the step is
	      // 170 + (900 - 850 - 20) / 6 = 175, so thumbnails start at x 0, 175, 350 and so on.
	      int step = cellWidth + (areaWidth - columns * cellWidth - UIConstants.DPIAdjust(20)) / (columns + 1);

	      int rowHeight = cellHeightPx + hGap;

	      int labelOffset = 0;

	      for (int row = 0; row < rows; row++)
	      {
	        int col = 0;

	        while ((col < columns) && (index < count)) {
	          // Uses the template's own type unless it is -1. In that case it uses the panel's
	          // templateType, and 0 when that is also -1.
	          int thumbType = shown[index].getType() != -1 ? shown[index].getType() : this.templateType != -1 ? this.templateType : 0;

	
	          thumbnails[row][col] = new TemplateThumbnail(this.context, this, shown[index], thumbType);
	

	          EBeanUtilities.added(thumbnails[row][col], this.gridPanel, col * step, y, thumbnails[row][col].getPanelWidth(shown[index].getType()), thumbnails[row][col].getPanelHeight(shown[index].getType()));

	
	          labels[row][col] = new ELabel(shown[index].getName());

	
	          if (UIConstants.OS == 1) {
	            labels[row][col].setFont(UIConstants.FONT);
	          } else {
	            labels[row][col].setFont(AppStyles.SMALL_FONT);
	          }
	          labels[row][col].setOpaque(false);
	          labels[row][col].setForeground(AppStyles.TEXT_COLOR);

	          // The label is the text width plus 10, at least 20, and no wider than the thumbnail.
	          // It is then centred under the thumbnail.
	          int labelWidth = Math.max(this.fontMetrics.stringWidth(shown[index].getName()) + UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(20));
	
	          // For app type -1 the label sits 10 pixels below the full thumbnail height.
	          if (this.templateType == -1) {
	            if (labelWidth > thumbnails[row][col].getPreferredSize().width)
	            {
	              labelWidth = thumbnails[row][col].getPreferredSize().width;
				}
	        	EBeanUtilities.added(labels[row][col], this.gridPanel, col * step + (thumbnails[row][col].getPreferredSize().width - labelWidth) / 2, y + thumbnails[row][col].getPanelHeight(shown[index].getType()) + UIConstants.DPIAdjust(10), labelWidth, UIConstants.DPIAdjust(20));

	
	          }
	          else {
	            if (thumbnails[row][col] != null) {
	              int kind = thumbnails[row][col].template.getType();
	

	              // For the other app types, the label offset depends on the template's kind.
	              // Kinds 0 and 2 centre a small or large image inside the panel height and put
	              // the label below it; any other kind uses blankHeight.
	              if (kind == 0)
	                labelOffset = TemplateThumbnail.smallHeight + (thumbnails[row][col].getPanelHeight(shown[index].getType()) - TemplateThumbnail.smallHeight) / 2;

	              else if (kind == 2)
	                labelOffset = TemplateThumbnail.largeHeight + (thumbnails[row][col].getPanelHeight(shown[index].getType()) - TemplateThumbnail.largeHeight) / 2;

	              else {
	                labelOffset = TemplateThumbnail.blankHeight;
	              }
	            }
	            if (labelWidth > thumbnails[row][col].getPreferredSize().width)
	            {
	              labelWidth = thumbnails[row][col].getPreferredSize().width;
	            }
	        
	        EBeanUtilities.added(labels[row][col], this.gridPanel, col * step + (thumbnails[row][col].getPreferredSize().width - labelWidth) / 2, y + labelOffset + UIConstants.DPIAdjust(10), labelWidth, UIConstants.DPIAdjust(20));

	          }
	
	          index++;
	          col++;
	        }
	
	        y += rowHeight + UIConstants.DPIAdjust(20);
	      }
	
	      // Icon loading starts only when the first template is enabled.
	      if ((shown != null) && (shown[0].isEnabled()))
	      {
	        FileTypes.startIconLoading(thumbnails, this.context);
	      }
	
	      if (rows > 0)
	      {
	        int more = available > count ? 1 : 0;
	        // The grid width is the area width unless there are more than two rows. The height is
	        // the y reached, plus a bottom padding that compact mode sets to zero.
	        this.gridPanel.setPreferredSize(new Dimension((rows > 2) ? this.panelWidth - UIConstants.DPIAdjust(20) : areaWidth, y + UIConstants.DPIAdjust(!compact ? (more != 0 ? 30 : 10) : 0)));
	      }
	    }
	  }

	/**
	 * The up button removes the last path segment: "/a/b" becomes "/a", "/a" becomes "/", and "/"
	 * stays "/". A path with no slash is left alone and nothing reloads.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		    Object source = e.getSource();
		
		    if (source == this.upMenuItem) {
		    	int i = this.currentPath.lastIndexOf("/");
		    	if  (i == 0) {
		    		this.currentPath = "/";
		    	}
		    	else if (i > 0) {
		    		this.currentPath = this.currentPath.substring(0, i);
		    	} else {
					return;
				}
		      refresh();

		      // The reload starts before the relayout, and the new rows are positioned once the
		      // load has filled fileItems and a later layout pass runs.
		      doLayout();
		    } else if (source == this.createButton)
		      if (CloudAccount.isServerReachable()) {
		        new LoginDialog(this.context, this.context.getFrame(), true);
		      }
		      else
		        MessageBox.show("w10308");
		  }
		
		/**
		 * Relays out only when the selected tab differs from tabIndex, so selecting the current
		 * tab again does nothing.
		 */
		@Override
		public void selected(EButtonGroup group, int index)
		  {
		    if (group.equals(this.tabGroup)) {
		      int i = group.getSelectIndex();

		      if (this.tabIndex != i) {
		        this.tabIndex = i;

		        doLayout();
		      }
		    }
		  }
		  
		  /**
		   * Clears cloudPanel and adds back the up button, separator, path label and scroll pane.
		   * Because of this, doLayout can call it on every pass without duplicating anything, and
		   * it also undoes initEmptyView.
		   */
		  private void initCloudView() {
			    if (folderIds == null) {
			      folderIds = new Vector();
			    }
			    if (this.cloudPanel == null) {
			      this.cloudPanel = new EPanel();
			      this.cloudPanel.setBackground(HomeStyle.BACKGROUND);
			      this.cloudPanel.setOpaque(true);
			    }
			
			    else {
			      this.cloudPanel.removeAll();
			    }
			
			
			    if (this.upMenuItem == null) {
			      this.upMenuItem = EMenuItem.create(null, ImageLoader.getIcon(7928), "向上一级", 0, 32768, 1073758208);
			
			      this.upMenuItem.addActionListener(this);
			    }
			    this.cloudPanel.add(this.upMenuItem);
			
			    if (this.separator == null) {
			      this.separator = new JSeparator();
			      this.separator.setBackground(HomeStyle.BACKGROUND);
			      this.separator.setForeground(HomeStyle.SEPARATOR_COLOR);
			    }
			    this.cloudPanel.add(this.separator);

			    if (this.pathLabel == null) {
			      this.pathLabel = new ELabel("云文档");
			    }
			    this.cloudPanel.add(this.pathLabel);
			
		
			    if (this.fileListPanel == null) {
			      this.fileListPanel = new EPanel();
			      this.fileListPanel.setOpaque(true);
			      this.fileListPanel.setBackground(HomeStyle.BACKGROUND);
			    }

			    if (this.fileScroll == null) {
			      this.fileScroll = new JScrollPane(this.recentPanel);
			      this.fileScroll.setViewportView(this.fileListPanel);
			      // Horizontal scrolling is never shown, the vertical bar appears as needed, and
			      // one wheel step moves one item height.
			      this.fileScroll.setHorizontalScrollBarPolicy(31);
			      this.fileScroll.setVerticalScrollBarPolicy(20);
			      this.fileScroll.setWheelScrollingEnabled(true);
			      this.fileScroll.getVerticalScrollBar().setUnitIncrement(HomeStyle.ITEM_HEIGHT);
			      this.fileScroll.getHorizontalScrollBar().setUnitIncrement(HomeStyle.ITEM_HEIGHT);
			      this.fileScroll.setBorder(null);
			      this.fileScroll.getViewport().setBorder(null);
			    }
			    this.cloudPanel.add(this.fileScroll);
			
			}
	/**
	 * Shares cloudPanel with the cloud view. Clearing it here removes the cloud components until
	 * initCloudView adds them back.
	 */
	private void initEmptyView() {
		    if (this.cloudPanel == null) {
		      this.cloudPanel = new EPanel();
		    }
		    else {
		      this.cloudPanel.removeAll();
		    }
		
		    if (this.emptyPanel == null) {
		      this.emptyPanel = new EPanel();
		      this.emptyPanel.setOpaque(true);
		      this.emptyPanel.setBackground(HomeStyle.BACKGROUND);
		    }
		
	
		    if (this.createButton == null) {
		      this.createButton = new EButton("", ImageLoader.getIcon(8224));
		      this.createButton.setForeground(HomeStyle.LINK_COLOR);
		      this.createButton.setUI(new IconTextButtonUI(this));
		      this.createButton.addActionListener(this);
		      this.createButton.setCursor(EBeanUtilities.getHandCursor());
		    }
		    this.emptyPanel.add(this.createButton);
		
		    if (this.emptyScroll == null) {
		      this.emptyScroll = new JScrollPane(this.emptyPanel);
		      this.emptyScroll.setViewportView(this.emptyPanel);
		      this.emptyScroll.setHorizontalScrollBarPolicy(31);
		      this.emptyScroll.setVerticalScrollBarPolicy(20);
		      this.emptyScroll.setWheelScrollingEnabled(true);
		      this.emptyScroll.getVerticalScrollBar().setUnitIncrement(70);
		      this.emptyScroll.getHorizontalScrollBar().setUnitIncrement(70);
		      this.emptyScroll.setBorder(null);
		      this.emptyScroll.getViewport().setBorder(null);
		    }
		    this.cloudPanel.add(this.emptyScroll);
		}
	
	  /**
	   * Sizes the create button to its icon and centres it horizontally at the top of the content
	   * area, so the button must have an icon.
	   */
	  private void layoutEmptyView()
	  {
	    int iconWidth = this.createButton.getIcon().getIconWidth();
	    int iconHeight = this.createButton.getIcon().getIconHeight();
	
	    this.cloudPanel.setBounds(0, 0, this.contentPanel.getWidth() - AppStyles.RIGHT_INSET - 1, this.contentPanel.getHeight() - 1);
	
	    this.emptyScroll.setBounds(0, 0, this.contentPanel.getWidth() - AppStyles.RIGHT_INSET - 1, this.contentPanel.getHeight() - 1);
	
	    this.emptyPanel.setPreferredSize(new Dimension(iconWidth, iconHeight));
	    this.createButton.setBounds((this.contentPanel.getWidth() - iconWidth) / 2, 0, iconWidth, iconHeight);
	    this.cloudPanel.updateUI();
	  }

	  /**
	   * Unregisters from the context and releases the panels and template data. Emptying the
	   * static folderIds also affects any other instance that shares it.
	   */
	  public void dispose() {
		    this.context.removeListener(this);
		
		    if (this.recentPanel != null) {
		      this.recentPanel.clearComponents();
		      this.recentPanel = null;
		    }
		
		
		    if (this.cloudPanel != null) {
		      this.cloudPanel = null;
		    }
		
		    if (this.tabGroup != null) {
		      this.tabGroup.removeEButtonGroupListener(this);
		      this.tabGroup = null;
		    }
		    this.gridPanel = null;
		    this.cloudButton = null;
		    this.recentButton = null;
		    
		    this.templates = null;
		
		    this.tempFiles = null;
		    if (folderIds != null) {
		      folderIds.removeAllElements();
		      folderIds = null;
		    }
		}

	  /**
	   * Reloads both tabs: the recent items directly, and the cloud listing through a new load
	   * thread.
	   */
	  public void reload() {
		    if (this.recentPanel != null) {
		      this.recentPanel.refreshAll();
		    }
		    refresh(); 
		}
	
	  /**
	   * Forwards only notifications of type 8192 that carry a Boolean, and only once the recent
	   * panel exists.
	   */
	  @Override
	  public void onNotify(int type, Object value) {
		    if ((type == 8192) && (value != null) && ((value instanceof Boolean)) && (this.recentPanel != null))
		    {
		      this.recentPanel.reloadItems(((Boolean)value).booleanValue());
		    }
		}
	
	  /**
	   * A left click on the online link opens the browser view for this panel's template type,
	   * with the owner passed along.
	   */
	  @Override
	  public void mouseClicked(MouseEvent e) {
		    if ((e.getSource() == this.onlinePanel) && (SwingUtilities.isLeftMouseButton(e))) {
		      FileTypes.openBrowserView(this.context, this.templateType, this.owner);
		      return;
			    }
	  }

	  /**
	   * The remaining mouse events take no action; only clicks on the online link matter.
	   */
	  @Override
	  public void mouseEntered(MouseEvent e) {
	  }
	
	  @Override
	  public void mouseExited(MouseEvent e) {
	  }
	
	  @Override
	  public void mousePressed(MouseEvent e) {
	  }
	
	  @Override
	  public void mouseReleased(MouseEvent e) {
	  }

	@Override
	public String getCurrentPath() {
		return null;
	}

}
