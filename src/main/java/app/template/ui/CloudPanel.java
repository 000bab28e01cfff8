/*
 * Shows the signed-in user's cloud folder as a sortable list of folders and files, or a tip and a
 * login button when CloudAccount has no user properties. Navigation, header clicks and reloads all
 * go through notifyChanged, which empties the model and starts a RefreshTask2 thread, or calls
 * populateList directly in offline mode. populateList looks up the folder id for currentPath in
 * the static cachedFolders, fetches the listing and swaps a freshly sorted model into the list.
 * The cancelLoad flag is shared with that thread, and doLayout rebuilds the children on every pass
 * from loggedIn and hasItems.
 */
package app.template.ui;

import app.cloud.account.CloudAccount;
import app.cloud.account.LoginDialog;
import app.filebrowser.AppStyles;
import game.commonkit.ColorUtil;
import game.commonkit.WebOfficeHelper;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class CloudPanel extends EPanel implements ActionListener, FolderView {
   private AppContext2 app;
   private EPanel contentPanel;
   /**
    * Emptied by loadFiles before each load; populateList shows a newly built model instead of
    * filling this one.
    */
   DefaultListModel fileModel;
   private JScrollPane listScroll;
   private FileList fileList;
   EMenuItem upButton;
   ELabel pathLabel;
   JSeparator topSeparator;
   JSeparator bottomSeparator;
   ELabel nameLabel;
   ELabel sizeLabel;
   ELabel timeLabel;
   /**
    * Slash-separated path of the shown folder, "/" for the root; the up button drops its last
    * segment.
    */
   private String currentPath = "/";
   private int panelHeight;
   private int panelWidth;
   private ETextArea tipArea;
   private EButton loginButton;
   /**
    * Passed to FileComparator: the name header toggles it between 2 and 0, the time header between
    * 1 and 3, and 3 is the starting value that setForceReload restores.
    */
   private int sortMode;
   private FileComparator sortComparator;
   private EMenuItem nameSortItem;
   private EMenuItem timeSortItem;
   private ELabel emptyLabel;
   /**
    * Set by populateList from the size of the new model; doLayout and layoutFileView read it to
    * choose the sort headers or the empty-list label.
    */
   private boolean hasItems;
   private boolean forceReload;
   private String loadedPath;
   /**
    * Static, so every panel shares the last fetched listing; null means nothing has been fetched
    * since the last reset.
    */
   public static List cachedFiles;
   private boolean loggedIn;
   /**
    * Static list of FolderRef entries pairing a path with a folder id, searched by populateList to
    * find the id for currentPath.
    */
   public static Vector cachedFolders;
   private Thread loadThread;
   /**
    * Written by both the UI thread and the load thread: loadFiles sets it to stop an older load,
    * and populateList clears it at the checkpoint where it returns.
    */
   public boolean cancelLoad;
   /**
    * When true, loads run synchronously on the calling thread instead of on a RefreshTask2 thread.
    */
   public static boolean offlineMode;

   public CloudPanel(AppContext2 app) {
      this.panelWidth = UIConstants.DPIAdjust(800);
      this.sortMode = 3;
      this.forceReload = false;
      this.loadedPath = "/";
      this.loggedIn = false;
      this.cancelLoad = false;
      this.app = app;
      // Runs before buildView, but buildView reads the login state again itself.
      this.refreshLoginState();
      this.buildView();
      this.add(this.contentPanel);
   }

   public void buildView() {
      // Login is judged only by whether CloudAccount holds user properties.
      this.loggedIn = CloudAccount.getUserProperties() != null;
      this.initLoginView();
      this.initFileView();
      if (!this.loggedIn) {
         this.contentPanel.add(this.tipArea);
         this.contentPanel.add(this.loginButton);
      } else {
         // Created here so populateList has a vector to search even before any folder is
         // registered.
         if (cachedFolders == null) {
            cachedFolders = new Vector();
         }

         this.contentPanel.add(this.upButton);
         this.contentPanel.add(this.topSeparator);
         this.contentPanel.add(this.bottomSeparator);
         this.contentPanel.add(this.pathLabel);
         this.contentPanel.add(this.nameLabel);
         this.contentPanel.add(this.sizeLabel);
         this.contentPanel.add(this.timeLabel);
         this.contentPanel.add(this.nameSortItem);
         this.contentPanel.add(this.timeSortItem);
         this.contentPanel.add(this.listScroll);
         this.contentPanel.add(this.emptyLabel);
         // Starts the first listing load as soon as the file view is assembled.
         this.notifyChanged();
      }

   }

   /**
    * Safe to call more than once: components are created on the first call and reused after that,
    * and only the tip text is set again.
    */
   private void initLoginView() {
      if (this.contentPanel == null) {
         this.contentPanel = new EPanel();
         this.contentPanel.setBackground(Theme.colorCream);
         this.contentPanel.setOpaque(true);
      }

      if (this.tipArea == null) {
         this.tipArea = new ETextArea(0, 0, false);
         this.tipArea.setText("使用示例网盘，可以从任何位置访问你的文件并与任何人共享。");
         this.tipArea.setForeground(Theme.colorSlate);
      } else {
         this.tipArea.setText("使用示例网盘，可以从任何位置访问你的文件并与任何人共享。");
      }

      this.tipArea.setEditable(false);
      if (this.loginButton == null) {
         this.loginButton = new EButton("登录", ImageLoader.getIcon(8221));
         this.loginButton.setForeground(Theme.colorSlate);
         // LoginButtonUI draws the icon above the centred text instead of the default button
         // layout.
         this.loginButton.setUI(new LoginButtonUI(this));
         this.loginButton.addActionListener(this);
         this.loginButton.setCursor(EBeanUtilities.getHandCursor());
      }

   }

   /**
    * Like initLoginView it reuses existing components, except that the size and time labels are
    * replaced with new ones on every call.
    */
   public void initFileView() {
      if (this.contentPanel == null) {
         this.contentPanel = new EPanel();
         this.contentPanel.setBackground(Theme.colorCream);
         this.contentPanel.setOpaque(true);
      }

      if (this.upButton == null) {
         this.upButton = EMenuItem.create(null, ImageLoader.getIcon(7928), "向上一级", 0, 32768, 1073758208);

         this.upButton.addActionListener(this);
      }

      if (this.topSeparator == null) {
         this.topSeparator = new JSeparator();
         this.topSeparator.setBackground(Theme.colorCream);
         this.topSeparator.setForeground(Theme.colorSand);
      }

      if (this.bottomSeparator == null) {
         this.bottomSeparator = new JSeparator();
         this.bottomSeparator.setBackground(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
         this.bottomSeparator.setForeground(ColorUtil.getColor(225, 225, 225));
      }

      if (this.pathLabel == null) {
         this.pathLabel = new ELabel("云文档");
      }

      if (this.nameLabel == null) {
         this.nameLabel = new ELabel("文件名");
      }

      this.sizeLabel = new ELabel("大小");
      this.timeLabel = new ELabel("修改时间");
      if (this.nameSortItem == null) {
         this.nameSortItem = EMenuItem.create("名称", null, "本台电脑", 0, 32768, 1073758208);

         this.nameSortItem.addActionListener(this);
         this.nameSortItem.setForeground(Theme.colorSlate);
      }

      if (this.timeSortItem == null) {
         this.timeSortItem = EMenuItem.create("时间", null, "本台电脑", 0, 32768, 1073758208);

         this.timeSortItem.setForeground(Theme.colorSlate);
         this.timeSortItem.addActionListener(this);
      }

      if (this.fileModel == null) {
         this.fileModel = new DefaultListModel();
      }

      if (this.fileList == null) {
         this.fileList = new FileList(this.app, this, this.fileModel, true);
      } else {
         this.fileList.setModel(this.fileModel);
      }

      if (this.listScroll == null) {
         this.listScroll = new JScrollPane();
         // 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED; each scroll unit moves 30
         // pixels.
         this.listScroll.setVerticalScrollBarPolicy(20);
         this.listScroll.getVerticalScrollBar().setUnitIncrement(30);
         this.listScroll.setBorder(null);
         this.listScroll.setViewportView(this.fileList);
         this.listScroll.getViewport().setOpaque(false);
         this.listScroll.setOpaque(false);
      }

      this.fileList.setSelectedIndex(0);
      // The list container is added to this panel here as well as in the constructor.
      this.add(this.contentPanel);
      if (this.emptyLabel == null) {
         this.emptyLabel = new ELabel("找不到要在此处显示的任何内容");
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      LoginDialog loginDialog;

      // Going up drops the last segment: "/docs/a" has its last slash at 5 and becomes "/docs";
      // "/docs" has it at 0 and becomes "/"; a path with no slash is left as it is and nothing
      // reloads.
      if (source == this.upButton) {
         int lastSlash = this.currentPath.lastIndexOf("/");
         if (lastSlash == 0) {
            this.currentPath = "/";
         } else {
            if (lastSlash <= 0) {
               return;
            }

            this.currentPath = this.currentPath.substring(0, lastSlash);
         }

         this.notifyChanged();
      } else if (source == this.nameSortItem) {
         // Each header switches between its plain label and its arrow label, and clicking one
         // always resets the other header to its plain label, so at most one header shows an
         // arrow.
         if (this.nameSortItem.getText() == "名称") {
            this.nameSortItem.setText("名称 ↑");
            this.timeSortItem.setText("时间");
            this.sortMode = 2;
            this.notifyChanged();
         } else {
            this.nameSortItem.setText("名称");
            this.timeSortItem.setText("时间");
            this.sortMode = 0;
            this.notifyChanged();
         }
      } else if (source == this.timeSortItem) {
         if (this.timeSortItem.getText() == "时间") {
            this.timeSortItem.setText("时间 ↑");
            this.nameSortItem.setText("名称");
            this.sortMode = 1;
            this.notifyChanged();
         } else {
            this.nameSortItem.setText("名称");
            this.timeSortItem.setText("时间");
            this.sortMode = 3;
            this.notifyChanged();
         }
      } else if (source == this.loginButton) {
         // Reachability is checked before the login dialog is built, so an unreachable server only
         // shows a message.
         if (!CloudAccount.isServerReachable()) {
            MessageBox.show("w10308");
            return;
         }

         loginDialog = new LoginDialog(this.app, this.app.getFrame(), true);
         if (CloudAccount.getUserProperties() != null) {
            loginDialog.setVisibleFlag(false);
         }
      }

   }

   @Override
   public void refresh() {
      this.populateList(this.fileModel);
   }

   /**
    * The listing always comes from currentPath; the model argument does not affect the result.
    */
   public void populateList(DefaultListModel model) {
      DefaultListModel newModel = new DefaultListModel();
      CopyOnWriteArrayList folders = new CopyOnWriteArrayList();
      CopyOnWriteArrayList files = new CopyOnWriteArrayList();
      // The path label shows the root title followed by the segments, so "/a/b" becomes the title
      // plus " > a > b"; the up button is disabled at the root.
      if (this.currentPath.equals("/")) {
         this.upButton.setEnabled(false);
         this.pathLabel.setText("云文档");
      } else {
         this.upButton.setEnabled(true);
         this.pathLabel.setText("云文档" + this.currentPath.replaceAll("/", " > "));
      }

      // A cancel that is already pending skips the whole load and leaves the list as it was,
      // clearing the flag for the next load.
      if (this.cancelLoad) {
         this.cancelLoad = false;
      } else {
         if (CloudAccount.getUserProperties() != null) {
            Properties properties = CloudAccount.getUserProperties();
            String folderPath = null;
            // At the root the folder id property is set to empty; elsewhere the first FolderRef
            // whose path matches supplies it, and if none matches the property keeps its earlier
            // value.
            if (this.currentPath.equals("/")) {
               properties.setProperty("panelFolderId", "");
            } else {
               Vector knownFolders = cachedFolders;
               if (knownFolders != null && knownFolders.size() != 0) {
                  for(int index = 0; index < knownFolders.size(); ++index) {
                     FolderRef binder = (FolderRef)knownFolders.get(index);
                     folderPath = binder.getPath();
                     if (folderPath.equals(this.currentPath) && cachedFolders != null) {
                        CloudAccount.getUserProperties().setProperty("panelFolderId", binder.getFolderId());
                        break;
                     }
                  }
               }
            }

            // Cancel checkpoints come before and after the network fetch, so a superseded load
            // returns without touching the static cache or the list.
            if (this.cancelLoad) {
               this.cancelLoad = false;
               return;
            }

            List fileInfos = WebOfficeHelper.fetchFileList(properties, this.currentPath, true, true);
            if (this.cancelLoad) {
               this.cancelLoad = false;
               return;
            }

            // The fetched list replaces the shared cache even when it is null.
            cachedFiles = fileInfos;
            this.loadedPath = this.currentPath;
            if (this.forceReload) {
               this.forceReload = false;
            }

            if (cachedFiles != null) {
               for(int index = 0; index < cachedFiles.size(); ++index) {
                  SimpleFileinfo fileinfo = (SimpleFileinfo)cachedFiles.get(index);
                  Object icon;
                  if (fileinfo.isFolder) {
                     icon = ImageLoader.getIcon(7929);
                  } else {
                     icon = FileTypes.getFileIcon(this.app, fileinfo.getFileName(), 32);
                  }

                  // Folder entries get a fixed folder icon and file entries an icon chosen from
                  // the file name; the two kinds are collected separately so folders can be listed
                  // first.
                  FileItem fileItem = new FileItem(fileinfo.getFileName(), (Icon)icon, fileinfo.showPath, fileinfo.getFileName(), (long)fileinfo.size, fileinfo.modifiedTime, fileinfo.isFolder, false, fileinfo.fileId, 2, fileinfo.getFolderId());
                  if (fileinfo.isFolder) {
                     folders.add(fileItem);
                  } else {
                     files.add(fileItem);
                  }
               }
            }
         }

         // A single comparator is kept and given the current mode before each sort.
         if (this.sortComparator == null) {
            this.sortComparator = new FileComparator(this.sortMode);
         } else {
            this.sortComparator.setSortMode(this.sortMode);
         }

         int folderCount = folders != null ? folders.size() : 0;
         int index;
         if (folderCount > 0) {
            Collections.sort(folders, this.sortComparator);

            for(index = 0; index < folderCount; ++index) {
               // contains skips any item already added, so entries that compare equal appear only
               // once.
               if (!newModel.contains(folders.get(index))) {
                  newModel.addElement(folders.get(index));
               }
            }
         }

         int fileCount = files != null ? files.size() : 0;
         if (fileCount > 0) {
            Collections.sort(files, this.sortComparator);

            for(int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
               if (!newModel.contains(files.get(fileIndex))) {
                  newModel.addElement(files.get(fileIndex));
               }
            }
         }

         // Set before the last cancel check, so it reflects this load even when the model is not
         // swapped in.
         this.hasItems = newModel.size() > 0;
         if (this.cancelLoad) {
            this.cancelLoad = false;
         } else {
            DefaultListModel listModel = newModel;
            if (this.fileList == null) {
               this.fileList = new FileList(this.app, this, listModel, true);
            } else {
               // The new model replaces the list's model as a whole rather than being merged into
               // the old one.
               this.fileList.setModel(listModel);
            }

            this.updateUI();
         }
      }
   }

   public void refreshLoginState() {
      // The condition reduces to forceReload or no cached listing; once a listing is cached and no
      // reload is forced, loggedIn keeps its value.
      if (this.forceReload || !this.forceReload && cachedFiles == null) {
         this.loggedIn = CloudAccount.getUserProperties() != null;
      }

   }

   /**
    * Passing true clears both static caches, returns to the root and restores sort mode 3; passing
    * false only stores the flag.
    */
   public void setForceReload(boolean forceReload) {
      this.forceReload = forceReload;
      if (this.forceReload) {
         if (cachedFiles != null) {
            cachedFiles = null;
         }

         this.currentPath = "/";
         if (cachedFolders != null) {
            cachedFolders.removeAllElements();
            cachedFolders = null;
         }

         this.sortMode = 3;
      }

   }

   /**
    * Every pass removes all children and adds back those for the current state, so the shown set
    * always follows loggedIn and hasItems.
    */
   @Override
   public void doLayout() {
      try {
         super.doLayout();
         if (this.contentPanel == null) {
            return;
         }

         this.contentPanel.removeAll();
         this.panelWidth = 0;
         // With no parent the container is left empty, and panelWidth stays 0 until the parent has
         // a positive width.
         if (this.getParent() == null) {
            return;
         }

         if (this.getParent().getWidth() > 0) {
            this.panelWidth = this.getParent().getWidth();
            this.panelHeight = this.getParent().getHeight();
            this.refreshLoginState();
            if (this.loggedIn && this.contentPanel != null) {
               if (cachedFolders == null) {
                  cachedFolders = new Vector();
               }

               this.contentPanel.add(this.upButton);
               this.contentPanel.add(this.topSeparator);
               this.contentPanel.add(this.bottomSeparator);
               this.contentPanel.add(this.pathLabel);
               this.contentPanel.add(this.nameLabel);
               this.contentPanel.add(this.sizeLabel);
               this.contentPanel.add(this.timeLabel);
               if (!this.hasItems) {
                  this.contentPanel.remove(this.nameSortItem);
                  this.contentPanel.remove(this.timeSortItem);
               } else {
                  this.contentPanel.add(this.nameSortItem);
                  this.contentPanel.add(this.timeSortItem);
               }

               this.contentPanel.add(this.listScroll);
               // The empty-list label is always removed first and added back only for an empty
               // listing, so it is never added twice.
               this.contentPanel.remove(this.emptyLabel);
               if (!this.hasItems) {
                  this.contentPanel.add(this.emptyLabel);
               }

               this.layoutFileView();
            } else {
               this.contentPanel.add(this.tipArea);
               this.contentPanel.add(this.loginButton);
               this.layoutLoginView();
            }

            this.updateUI();
         }
      } catch (Exception e) {
      }

   }

   private void layoutLoginView() {
      int width = this.panelWidth;
      this.panelHeight = this.getHeight();
      // The content area starts at the shared left inset and takes the rest of the width.
      this.contentPanel.setBounds(AppStyles.leftInset, 0, width - AppStyles.leftInset, this.panelHeight);
      int y = 0;
      int x = 0;
      if (UIConstants.OS == 1) {
         this.tipArea.setFont(UIConstants.FONT);
      }

      int tipWidth = this.contentPanel.getWidth() - UIConstants.DPIAdjust(52);
      this.tipArea.setBounds(x, y, tipWidth, UIConstants.DPIAdjust(60));
      // The button starts 40 scaled units down and is a 90 by 90 square.
      y = y + UIConstants.DPIAdjust(40);
      this.loginButton.setBounds(x, y, UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(90));
      // While logged out the path and cached listing are reset, so the next login starts at the
      // root with a fresh fetch.
      if (!this.loggedIn) {
         this.currentPath = "/";
         cachedFiles = null;
      }

   }

   /**
    * Stacks the rows from the top: 25 units for the up button and path, 10 for the separator, then
    * 20 for the sort headers or 22 for the empty label, a 10-unit gap, and the list, which fills
    * the rest minus 70.
    */
   private void layoutFileView() {
      int width = this.getWidth() - UIConstants.DPIAdjust(10);
      this.panelHeight = this.getHeight();
      this.contentPanel.setBounds(AppStyles.leftInset, 0, width - AppStyles.leftInset, this.panelHeight);
      int y = 0;
      int x = 0;
      this.upButton.setBounds(x, y, UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(25));
      this.pathLabel.setBounds(x + UIConstants.DPIAdjust(30), y, width - x - UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(25));
      int step = UIConstants.DPIAdjust(25);
      y = y + step;
      step = UIConstants.DPIAdjust(10);
      this.topSeparator.setBounds(x, y, width, step);
      y = y + step;
      int extent;
      if (this.hasItems) {
         extent = UIConstants.DPIAdjust(100);
         step = UIConstants.DPIAdjust(20);
         this.nameSortItem.setBounds(x + UIConstants.DPIAdjust(20), y, extent, step);
         this.timeSortItem.setBounds(width - UIConstants.DPIAdjust(120), y, extent, step);
         y += step;
      } else {
         step = UIConstants.DPIAdjust(22);
         this.emptyLabel.setBounds(x, y, width - x - UIConstants.DPIAdjust(20), step);
         y += UIConstants.DPIAdjust(20);
      }

      step = UIConstants.DPIAdjust(10);
      y = y + step;
      this.listScroll.setBounds(x, y, width - x - UIConstants.DPIAdjust(20), this.panelHeight - y - UIConstants.DPIAdjust(70));
      boolean narrow = false;
      // Below a minimum of Theme.height500 plus 20 units, the width is raised to that minimum and
      // the time header is moved to match; the separator keeps the width set above.
      if (width - x < Theme.height500 + UIConstants.DPIAdjust(20)) {
         narrow = true;
         width = x + Theme.height500 + UIConstants.DPIAdjust(20);
         this.timeSortItem.setBounds(width - UIConstants.DPIAdjust(120), this.nameSortItem.getY(), UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(20));
      }

      extent = 0;
      if (this.fileList != null && this.fileList.getModel() != null) {
         extent = this.fileList.getModel().getSize();
      }

      // The preferred height is the row count times the fixed row height, e.g. 12 items at 40
      // pixels give 480, so the scroll pane can size its vertical range.
      extent = extent * this.fileList.getFixedCellHeight();

      // When narrow, the preferred width comes from the raised minimum, which can be wider than
      // the viewport.
      this.fileList.setPreferredSize(new Dimension(narrow ? width - UIConstants.DPIAdjust(40) : this.listScroll.getWidth() - UIConstants.DPIAdjust(20), extent));
      this.contentPanel.updateUI();
   }

   @Override
   public void openPath(String path) {
      if (path != null) {
         // Collapses doubled slashes, e.g. "/docs//sub" becomes "/docs/sub"; it only stores the
         // path, and callers call notifyChanged to load it.
         path = path.replaceAll("//", "/");
      }

      this.currentPath = path;
   }

   @Override
   public String getCurrentPath() {
      return this.currentPath;
   }

   /**
    * Clears the same shared caches as setForceReload but keeps the current path and sort mode.
    */
   public void clearCache() {
      cachedFiles = null;
      if (cachedFolders != null) {
         cachedFolders.removeAllElements();
         cachedFolders = null;
      }

   }

   @Override
   public void notifyChanged() {
      this.loadFiles();
   }

   public void loadFiles() {
      if (this.fileModel == null) {
         this.fileModel = new DefaultListModel();
      } else {
         // The visible list is already emptied before the new listing arrives.
         this.fileModel.removeAllElements();
      }

      if (!offlineMode) {
         // An older load that is still running is told to stop; the new RefreshTask2 waits for
         // that flag to clear before it loads.
         if (this.loadThread != null && this.loadThread.isAlive()) {
            this.cancelLoad = true;
         }

         this.loadThread = new Thread(new RefreshTask2(this));
         this.loadThread.start();
      } else {
         // In offline mode the login state is refreshed and the list is built on the caller's
         // thread.
         this.loggedIn = CloudAccount.getUserProperties() != null;
         this.populateList(this.fileModel);
      }

   }

   public void reload() {
      this.loadFiles();
   }
}
