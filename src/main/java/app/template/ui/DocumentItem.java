/*
 * Makes one clickable button for each FileItem and opens the item when it is clicked. Linked items
 * are opened by path through the application's file opener. Level-1 items are turned into a
 * SimpleFileinfo and opened with command 8192, and level-2 items are handed to an ItemClickTask
 * thread. openEntry finds a cloud entry by name inside its parent folder: a folder is recorded in
 * CloudDocHomePanel.folderIds and opened in the owning FolderView, and a file is opened like a
 * level-1 click. Only the three-argument constructor sets the owner that folder navigation needs.
 */
package app.template.ui;

import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.docprops.ExportHost;
import g.a6.i.start.StartPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

public class DocumentItem extends EButton implements ActionListener {
   private FileItem item;
   private AppContext2 app;
   private FolderView owner;

   public DocumentItem(AppContext2 app, FileItem item) {
      super(item.getPath());
      this.item = item;
      this.app = app;
      this.setIcon(item.getIcon());
      this.setFont(Theme.fontRegular14);
      this.setUI(new DocumentItemUI(this, item));
      this.setCursor(EBeanUtilities.getHandCursor());
      this.addActionListener(this);
   }

   public DocumentItem(AppContext2 app, FileItem item, FolderView owner) {
      super(item.getPath());
      this.item = item;
      this.app = app;
      this.owner = owner;
      this.setIcon(item.getIcon());
      this.setFont(Theme.fontRegular14);
      this.setUI(new DocumentItemUI(this, item));
      this.setCursor(EBeanUtilities.getHandCursor());
      this.addActionListener(this);
   }

   public FileItem getItem() {
      return this.item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      SimpleFileinfo fileinfo = null;
      Object source = event.getSource();
      if (source instanceof DocumentItem) {
         FileItem clicked = ((DocumentItem)source).getItem();

         try {
            String name = clicked.toString();
            String path = clicked.getPath();
            if (clicked.isLinked()) {
               String basePath;
               // FTP paths are joined with "/" and all others with the platform separator before
               // the item name is appended.
               if (path.toLowerCase().startsWith("ftp://")) {
                  basePath = String.valueOf(path) + "/";
               } else {
                  basePath = String.valueOf(path) + File.separator;
               }

               // The shown panel is cleared before opening, by clearComponents for an ExportHost
               // and by releaseViews otherwise.
               if (this.app.getShownPanel() instanceof ExportHost) {
                  ((ExportHost)this.app.getShownPanel()).clearComponents();
               } else {
                  ((StartPanel)this.app.getShownPanel()).releaseViews();
               }

               this.app.prepareOpen(null, true);
               this.app.getFileOpener().open(String.valueOf(basePath) + name);
               return;
            }

            CloudFileSource fileSource = new CloudFileSource(CloudAccount.getUserProperties(), "/");
            // For level 1 the item's extra value becomes the file id and its owner name becomes
            // the folder id.
            if (clicked.getLevel() == 1) {
               fileinfo = new SimpleFileinfo();
               fileinfo.setCanDownload(true);
               fileinfo.setFileId(clicked.getExtra());
               fileinfo.setFileName(name);
               fileinfo.setRealPath(path);
               fileinfo.setFolderId(clicked.getOwnerName());
            } else if (clicked.getLevel() == 2) {
               Thread thread = new Thread(new ItemClickTask(this, clicked));
               thread.start();
               return;
            }

            if (this.app.getShownPanel() instanceof ExportHost) {
               ((ExportHost)this.app.getShownPanel()).clearComponents();
            } else {
               ((StartPanel)this.app.getShownPanel()).releaseViews();
            }

            // The listing cache is cleared before opening; the folder id is then stored as
            // webNetPathID and passed to the document view, so the opened file knows its cloud
            // folder.
            CloudAccount.lastListCache = null;
            this.app.prepareOpen(null, false);
            if (CloudAccount.getUserProperties() != null && fileinfo.getFolderId() != null) {
               CloudAccount.getUserProperties().setProperty("webNetPathID", fileinfo.getFolderId());
            }

            fileSource.updateMenuState(this.app, fileinfo);
            if (this.app != null && this.app.getMainPane() != null) {
               if (this.app.getMainPane().getDocumentView() != null) {
                  if (fileinfo.getFolderId() != null) {
                     this.app.getMainPane().getDocumentView().setCloudFolderId(fileinfo.getFolderId());
                  }
               }
            }

            this.app.executeCommand(8192, null);
         } catch (Exception e) {
         }
      }

   }

   public void openEntry(FileItem entry) {
      String name = entry.toString();
      String path = entry.getPath();
      if (entry.isLinked()) {
         if (path.toLowerCase().startsWith("ftp://")) {
            path = String.valueOf(path) + "/";
         } else {
            path = String.valueOf(path) + File.separator;
         }
      }

      CloudFileSource fileSource = new CloudFileSource(CloudAccount.getUserProperties(), "/");
      // Drops the last segment to get the parent folder (47 is '/'): "/docs/a.doc" becomes
      // "/docs", which is looked up and then gets a trailing slash, giving "/docs/" for
      // findChildFile.
      if (!path.equals("/") && path != null && path.length() > 1 && path.lastIndexOf(47) != -1) {
         path = path.substring(0, path.lastIndexOf(47));
      }

      // The folder id property follows the same rule as in CloudPanel: empty at the root,
      // otherwise the id of the first FolderRef whose path matches.
      if (path.equals("/")) {
         CloudAccount.getUserProperties().setProperty("panelFolderId", "");
      } else if (CloudDocHomePanel.folderIds != null) {
         for(int index = 0; index < CloudDocHomePanel.folderIds.size() && CloudDocHomePanel.folderIds != null; ++index) {
            FolderRef folderRef = (FolderRef)CloudDocHomePanel.folderIds.get(index);
            if (folderRef.getPath().equals(path) && CloudDocHomePanel.folderIds != null) {
               CloudAccount.getUserProperties().setProperty("panelFolderId", folderRef.getFolderId());
               break;
            }
         }
      }

      if (!path.equals("/")) {
         path = String.valueOf(path) + "/";
      }

      SimpleFileinfo fileinfo = fileSource.findChildFile(path, name, false, true);
      if (fileinfo == null) {
         // An entry that cannot be found only shows a message naming it.
         MessageBox.showMessage("w10729", name, "");
      } else {
         if (fileinfo.isFolder()) {
            Vector folders = CloudDocHomePanel.folderIds;
            // A folder is registered only if its full path, e.g. "/docs/" plus "sub", is not in
            // folderIds yet; an empty vector gets the entry directly.
            boolean isNew = true;
            if (CloudDocHomePanel.folderIds != null) {
               if (CloudDocHomePanel.folderIds == null || CloudDocHomePanel.folderIds.size() != 0) {
                  for(int index = 0; index < folders.size(); ++index) {
                     String knownPath = ((FolderRef)folders.get(index)).getPath();
                     if (knownPath.equals(String.valueOf(path) + name)) {
                        isNew = false;
                        break;
                     }
                  }

                  if (CloudDocHomePanel.folderIds != null && isNew) {
                     CloudDocHomePanel.folderIds.add(new FolderRef(this, String.valueOf(path) + name, fileinfo.getFileId()));
                  }
               } else {
                  CloudDocHomePanel.folderIds.add(new FolderRef(this, String.valueOf(path) + name, fileinfo.getFileId()));
               }
            }

            String folderPath;
            // Outside the root this gives "/docs//sub", which openPath collapses to "/docs/sub";
            // at the root it gives "/sub".
            if (path.equals("/")) {
               folderPath = String.valueOf(path) + name;
            } else {
               folderPath = String.valueOf(path) + "/" + name;
            }

            // The owner is navigated, reloaded and repainted in that order.
            this.owner.openPath(folderPath);
            this.owner.notifyChanged();
            this.owner.updateUI();
         } else {
            // The file branch repeats the level-1 open steps from actionPerformed, but checks that
            // a panel is shown before clearing it.
            if (this.app.getShownPanel() != null && this.app.getShownPanel() instanceof ExportHost) {
               ((ExportHost)this.app.getShownPanel()).clearComponents();
            } else if (this.app.getShownPanel() != null) {
               ((StartPanel)this.app.getShownPanel()).releaseViews();
            }

            CloudAccount.lastListCache = null;
            this.app.prepareOpen(null, false);
            if (CloudAccount.getUserProperties() != null && fileinfo.getFolderId() != null) {
               CloudAccount.getUserProperties().setProperty("webNetPathID", fileinfo.getFolderId());
            }

            fileSource.updateMenuState(this.app, fileinfo);
            if (this.app != null && this.app.getMainPane() != null) {
               if (this.app.getMainPane().getDocumentView() != null) {
                  if (fileinfo.getFolderId() != null) {
                     this.app.getMainPane().getDocumentView().setCloudFolderId(fileinfo.getFolderId());
                  }
               }
            }

            this.app.executeCommand(8192, null);
         }

      }
   }
}
