/*
 * A Swing list that draws file entries with a DrawSurface renderer and turns mouse gestures into
 * file actions for its FileBrowser owner. Hovering moves the single selection to the row under the
 * pointer while no context menu is showing, and a later left double-click acts on that selected
 * row. For RecentPanel.sourceType 0 the row is opened as a local linked file or handed to a
 * CloudFileSource. For sourceType 1 a file is handed to a CloudFileSource and a folder is entered
 * by updating the owner's pathStack and currentPath and reloading. Owner fields such as pressed,
 * contextMenu, cellHeight, pathStack, currentPath and the panels are read and written directly.
 */
package app.filebrowser;

import app.template.ui.FileItem;

import emo.net.SimpleFileinfo;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ShellMethods;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Registers itself as its own mouse and motion listener, so the empty handlers below exist only to
 * satisfy those interfaces.
 */
class FileList extends JList implements MouseListener, MouseMotionListener {

    /**
     * Used only to build the DrawSurface renderer in setUp.
     */
    private boolean folderMode;

    final FileBrowser owner;

    public FileList(FileBrowser owner, ListModel dataModel,
                    boolean folderMode) {
        super(dataModel);
        this.owner = owner;
        this.folderMode = folderMode;
        // Runs after owner and folderMode are assigned, because the renderer is built from both.
        this.setUp();
    }

    private void setUp() {
        this.setCellRenderer(new DrawSurface(owner, folderMode));
        ShellMethods.enableInputMethods(this, false);
        // Single selection lets mouseReleased treat getSelectedIndex as the one row being acted
        // on.
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setBorder(null);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The owner's pressed flag is cleared on every release, before the hit test, so it is
        // reset even for clicks outside the rows.
        owner.pressed = false;
        if (owner.contextMenu != null && owner.contextMenu.isShowing()) {
            owner.contextMenu.setVisible(false);
        }

        int x = e.getPoint().x;
        int y = e.getPoint().y;

        // Rows are taken to be owner.cellHeight tall; with cellHeight 20 and 5 entries, y from 0
        // to 100 inclusive counts as a hit. An empty or missing model accepts only y equal to 0.
        int models = getModel() != null ? getModel().getSize() : 0;
        boolean hit = (y >= 0
                && y <= owner.cellHeight * models
                && x >= 0 && x < getWidth());

        if (!hit) {
            return;
        }

        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2) {
            // The double-click acts on the selected row, which mouseMoved keeps in step with the
            // pointer, not on a fresh lookup of the click point.
            int idx = getSelectedIndex();
            if (idx < 0) {
                return;
            }

            int xplus = e.getPoint().x;
            int yplus = e.getPoint().y - idx * owner.cellHeight;
            int showTipHandler = 0;
            if (RecentPanel.sourceType == 0) {
                try {
                    String filename= ((FileItem)getModel().getElementAt(idx)).toString();
                    String filepath=((FileItem)getModel().getElementAt(idx)).getPath();
                        if(((FileItem)getModel().getElementAt(idx)).isLinked())
                        {
                            // For linked entries, path and name are joined with "/" for ftp URLs
                            // and with the platform separator otherwise, e.g. "C:\docs" and
                            // "a.txt" give "C:\docs\a.txt". If java.io.File reports that path
                            // missing, message w10729 is shown with the name.
                            if(filepath.toLowerCase().startsWith("ftp://"))
                                filepath=filepath+"/";
                            else   filepath=filepath+ File.separator;
                            if(new File(filepath+filename).exists())
                            {
                                RecentPanel.app.getMainControl().openFile(filepath+filename);
                            }else {
                               MessageBox.showMessage("w10729", filename, "");
                            }
                        }
                     else {
                            // Other entries are treated as cloud files: the item's extra value is
                            // the file id and its owner name is the folder id, written into the
                            // user properties before the source is built.
                            Properties prop= app.cloud.account.CloudAccount.getUserProperties();
                            prop.setProperty("webFileID", ((FileItem)getModel().getElementAt(idx)).getExtra());
                            prop.setProperty("webNetPathID",((FileItem)getModel().getElementAt(idx)).getOwnerName());
                            prop.setProperty("folderId",((FileItem)getModel().getElementAt(idx)).getOwnerName());
                            app.cloud.account.CloudFileSource source = new app.cloud.account.CloudFileSource(prop,"/");
                            SimpleFileinfo simpleFileinfo=new SimpleFileinfo();
                            simpleFileinfo.setCanDownload(true);
                            simpleFileinfo.setFileId(((FileItem)getModel().getElementAt(idx)).getExtra());
                            simpleFileinfo.setFileName(filename);
                            simpleFileinfo.setRealPath(((FileItem)getModel().getElementAt(idx)).getPath());
                            simpleFileinfo.setFolderId(((FileItem)getModel().getElementAt(idx)).getOwnerName());
                            source.updateMenuState(RecentPanel.app,simpleFileinfo);
                        }
                } catch (Exception ex) {
                    // Failures in this branch are logged; the list stays as it was.
                    ErrorLog.log(ex);
                }

                } else if (RecentPanel.sourceType == 1) {
                try {
                    String s2_=  ((FileItem)getModel().getElementAt(idx)).toString();
                    String s1=((FileItem)getModel().getElementAt(idx)).getPath();
                    Properties prop= app.cloud.account.CloudAccount.getUserProperties();
                    app.cloud.account.CloudFileSource source = new app.cloud.account.CloudFileSource(prop,"/");
                    // Cuts the path back to its parent, e.g. "/docs/report" becomes "/docs".
                    if(!s1.equals("/")&&s1!=null&&s1.length()>1&&s1.lastIndexOf('/')!=-1)
                        s1=s1.substring(0,s1.lastIndexOf('/'));
                    //面包屑导航
                    if(s1.equals("/")){
                        app.cloud.account.CloudAccount.getUserProperties().setProperty("panelFolderId","");
                    }else if(owner.pathStack != null) {

                        for (int i = 0; i < owner.pathStack.size(); i++) {
                            Binder binder = (Binder) owner.pathStack.get(i);
                            if (binder.getPath().equals(s1)) {
                                app.cloud.account.CloudAccount.getUserProperties().setProperty("panelFolderId", binder.getFolderId());
                                break;

                            }
                        }
                    }


                    // The lookup expects a folder path ending in "/", except for the root, which
                    // already is "/".
                    if(!s1.equals("/"))s1=s1+"/";
                    SimpleFileinfo simpleFileinfo=source.findChildFile(s1,s2_,false,true);
                    if(simpleFileinfo==null){
                        MessageBox.showMessage("w10729", s2_, "");//文件未找到
                    }else if(!simpleFileinfo.isFolder()){
                        // Clearing lastListCache before updateMenuState keeps a stale cloud
                        // listing from being reused.
                        app.cloud.account.CloudAccount.lastListCache = null;
                        source.updateMenuState(RecentPanel.app,simpleFileinfo);
                    }else {

                        // Entering a folder pushes a Binder for it unless one with the same path
                        // already exists, e.g. "/docs/" plus "work" gives "/docs/work".
                        if(owner.pathStack != null ){
                            if(owner.pathStack.size()==0){
                                owner.pathStack.add(new Binder(owner,s1+s2_,simpleFileinfo.getFileId()));
                            }else{
                                boolean add=true;
                                for(int j=0;j<owner.pathStack.size();j++){
                                    Binder binder=(Binder) owner.pathStack.get(j);
                                    if(binder.getPath().equals(s1+s2_)){
                                        add=false;
                                        break;
                                    }
                                }
                                if(add) {
                                    owner.pathStack.add(new Binder(owner, s1 + s2_, simpleFileinfo.getFileId()));
                                }
                            }
                        }
                        // "/" plus "work" gives "/work" and "/docs" gives "/docs/work"; any
                        // doubled slash is then collapsed.
                        owner.currentPath=owner.currentPath.equals("/")?owner.currentPath+s2_:owner.currentPath+"/"+s2_;
                        if(owner.currentPath!=null){
                            owner.currentPath=owner.currentPath.replaceAll("//","/");
                        }
                        // After the reload the list panel is re-added and the toolbar relaid so
                        // the new folder's contents show.
                        owner.reloadList();
                        owner.contentPanel.add(owner.listPanel);
                        owner.layoutToolbar();
                        owner.listPanel.updateUI();
                        owner.contentPanel.repaint();
                    }

                } catch (Exception ex) {
                    // errors while opening a cloud entry are ignored
                }

            }

        } else if (SwingUtilities.isRightMouseButton(e)) {
            // A right-click first selects the row under the pointer so the context menu acts on
            // it.
            setSelectedIndex(locationToIndex(e.getPoint()));
            owner.showContextMenu(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // While the context menu is open, hovering leaves the selection alone so the menu keeps
        // its target row.
        if (owner.contextMenu == null || !owner.contextMenu.isShowing()) {
            setSelectedIndex(locationToIndex(e.getPoint()));
        }
    }
}
