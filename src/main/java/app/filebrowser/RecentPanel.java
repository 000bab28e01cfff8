package app.filebrowser;

import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.template.ui.FileItem;
import app.template.ui.FileTypes;
import emo.ebeans.EPanel;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.PageView;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoScriptObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The start page's file browser: the recent local files (source type 0) or the files of the cloud
 * account (source type 1), filtered by document type, shown as list rows or tiles; its second page
 * (state 1) is the new-document page of the home tab, for one document type.
 */
public class RecentPanel extends PageView {

    /** The application the panel opens files in. */
    public static AppContext2 app;

    /** The embedded browsers of the home pages, by slot, and the script objects registered in them. */
    public static YozoBrowser[] browsers = new YozoBrowser[2];
    public static YozoScriptObject[] scriptObjects = new YozoScriptObject[2];

    /** The browser of the panel's own web page, disposed with the others. */
    public static YozoBrowser browser;

    /** How the files are shown: 0 list, 1 list rows, 2 list with pictures, 3 tiles. */
    public static int viewMode = 1;

    /** Where the files come from: 0 the recent local files, 1 the cloud account. */
    public static int sourceType;

    /** The document types shown: 1 integrated, 0x10 text, 0x100 presentation, 0x1000 sheet, 0x10000 PDF. */
    public int sortFlags = 0x11111;

    /** The cloud folder shown, "/" the account's root. */
    public String currentPath = "/";

    /** The context menu of a file, while shown, and the file it was opened on. */
    public JPopupMenu contextMenu;
    public FileItemButton selectedCell;

    private final List<FileItem> allItems = new ArrayList<FileItem>();
    private final List<FileItem> shownItems = new ArrayList<FileItem>();
    private final EPanel itemsPanel = new EPanel();
    private final JScrollPane scrollPane = new JScrollPane(itemsPanel);
    private HomeTabPanel newPage;
    private int state = -1;

    public RecentPanel(AppContext2 context) {
        super(new BorderLayout());
        app = context;
        setOpaque(false);
        scrollPane.setBorder(null);
        setState(0, -1);
    }

    /**
     * Shows page 0, the file list (reloaded), or page 1, the new-document page for the document
     * type (-1 integrated, 1 text, 2 presentation, 0 sheet).
     */
    public void setState(int page, int docType) {
        removeAll();
        state = page;
        if (page == 1) {
            newPage = new HomeTabPanel(app, this, 0, docType, true, null);
            add(newPage, BorderLayout.CENTER);
        } else {
            reload(true);
            add(scrollPane, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /** Reads the files again and shows them; without force, only while the file list is shown. */
    public void reload(boolean force) {
        if (!force && state != 0) {
            return;
        }
        loadFiles(sortFlags, sourceType == 0);
        updateView();
    }

    /**
     * Reads the files of the source, the recent local files or the cloud folder, keeping those of
     * the types in flags.
     */
    public void loadFiles(int flags, boolean local) {
        sortFlags = flags;
        allItems.clear();
        if (local) {
            String[] paths = app == null || app.getRecentFileList() == null
                    ? null : app.getRecentFileList().getRecentFiles();
            for (int i = 0; paths != null && i < paths.length; i++) {
                File file = new File(paths[i]);
                String folder = file.getParent() == null ? "" : file.getParent();
                allItems.add(new FileItem(file, FileTypes.getFileIcon(app, file.getName(), 32), folder, file.getName(),
                        file.length(), file.exists() ? new Date(file.lastModified()) : null, false, true, null, 0, null));
            }
        } else if (CloudAccount.getUserProperties() != null) {
            List files = new CloudFileSource(CloudAccount.getUserProperties(), currentPath).listFiles(currentPath);
            for (int i = 0; files != null && i < files.size(); i++) {
                SimpleFileinfo info = (SimpleFileinfo) files.get(i);
                allItems.add(new FileItem(info, FileTypes.getFileIcon(app, info.getFileName(), 32), currentPath,
                        info.getFileName(), (long) info.getSize(), info.getModifiedTime(), info.isFolder(), false,
                        null, 0, null));
            }
        }
        reloadList();
    }

    /** Keeps, of the files read, the folders and those whose type is in sortFlags. */
    public void reloadList() {
        shownItems.clear();
        for (FileItem item : allItems) {
            if (item.isFolder() || (typeFlag(item.toString()) & sortFlags) != 0) {
                shownItems.add(item);
            }
        }
    }

    /** Makes a button for each file shown, laid out as rows (view modes 0 to 2) or tiles (3). */
    public void rebuildItems() {
        itemsPanel.removeAll();
        if (viewMode == 3) {
            itemsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        } else {
            itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        }
        for (FileItem item : shownItems) {
            itemsPanel.add(new FileItemButton(this, item));
        }
    }

    /** The start page never holds its tab open. */
    public boolean canExit(Object cookie) {
        return true;
    }

    /** Brings the file list up to date when its tab comes to the front. */
    public void applyCategory(Object cookie) {
        reload(false);
    }

    public boolean canApply(Object cookie) {
        return true;
    }

    /** Shows the files kept by the last reload. */
    public void updateView() {
        rebuildItems();
        itemsPanel.revalidate();
        itemsPanel.repaint();
    }

    /** Opens the context menu of the selected file where the mouse was pressed. */
    public void showContextMenu(MouseEvent e) {
        if (selectedCell == null) {
            return;
        }
        final FileItem item = selectedCell.getEntry();
        contextMenu = new JPopupMenu();
        JMenuItem open = new JMenuItem("Open");
        open.addActionListener(ev -> {
            if (item.isLinked()) {
                app.getDocumentLoader().loadText(item.getPath() + File.separator + item, 1, 1, "");
            }
        });
        open.setEnabled(item.isLinked());
        contextMenu.add(open);
        JMenuItem refresh = new JMenuItem("Refresh");
        refresh.addActionListener(ev -> reload(true));
        contextMenu.add(refresh);
        contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /** The type bit of sortFlags that a file of this name falls under, 0 for other files. */
    private static int typeFlag(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        switch (ext) {
            case "eio":
            case "eit":
                return 1;
            case "doc": case "docx": case "dot": case "dotx": case "wps": case "wpt": case "rtf": case "txt":
            case "uof": case "uot": case "odt": case "jdw": case "jdwt":
                return 0x10;
            case "ppt": case "pptx": case "pot": case "potx": case "dps": case "dpt": case "uop": case "odp":
            case "jdp": case "jdpt":
                return 0x100;
            case "xls": case "xlsx": case "xlt": case "xltx": case "et": case "ett": case "csv": case "uos":
            case "ods": case "jdx": case "jdxt":
                return 0x1000;
            case "pdf": case "ofd":
                return 0x10000;
            default:
                return 0;
        }
    }
}
