/*
 * Shows a task-pane list of recent files. rebuild adds a title, a manage label and one path button
 * per entry of the owner's recent-file list, taking each time from a matching entry in the Recent
 * folder or from the file itself. When a cloud account is signed in, refreshRecentFiles fetches or
 * reuses the cloud root list, merges it with the local buttons, sorts newest first, keeps the
 * configured number and re-adds all children. Notice 8192 clears and rebuilds the panel, and
 * doLayout stacks the buttons one row below the title.
 */
package emo.system;

import game.commonkit.WebOfficeHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPLabel;
import emo.ebeans.taskpane.ETPPathButton;
import emo.ebeans.taskpane.ITaskPanel;
import emo.net.SimpleFileinfo;

import app.browser.event.Notifier;
import app.template.ui.FileItem;
import app.cloud.account.CloudAccount;
import app.filedialog.ShellFileIcons;
import app.recent.FileData;
import app.recent.RecentFileDialog;
import ui.LayoutMetrics;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 最近文件面板.
 */
public class RecentFilesPanel2 extends JPanel implements ITaskPanel, ActionListener, Notifier {
    private Image backgroundImage = ImageLoader.getImage3(8164); //背景图片
    private ETitle titleLabel; //标题
    private ETPLabel manageLabel;  //管理按钮
    private ETPPathButton[] fileButtons; //文件
    /**
     * Supplies the recent list, options and notifier registration; it is set to null once the
     * panel is removed.
     */
    AppContext2 owner;
    /**
     * Cached cloud root list, reused by refreshRecentFiles when no reload is asked.
     */
    private List recentFiles;

    public RecentFilesPanel2(AppContext2 owner) {
        super(null);
        this.owner = owner;
        initLayout();
    }

    private void initLayout() {
        rebuild(true);
    }

    /**
     * Adds the title, the manage label and one button per local recent entry, then passes a copy
     * of those buttons on for the cloud merge; callers clear old children first.
     */
    private void rebuild(boolean loadRecent) {


        titleLabel = new ETitle("打开"); //标题
        titleLabel.setFont(UIConstants.FONT);

        add(titleLabel);
        // When the owner hides recent files the list is null, which means no file buttons.
        String[] s = owner.hideRecent ? null : owner.getRecentFileList().getRecentFiles();

        manageLabel = new ETPLabel("管理记录...", //文件管理
                "管理记录...", null);

        manageLabel.setFont(UIConstants.FONT);
        manageLabel.addActionListener(this); //加入点击事件
        add(manageLabel);


        // Signed out, the manage label is enabled only when there is at least one local entry;
        // signed in, it is left as created here.
        if (CloudAccount.getUserProperties() == null) { //如果未登录
            manageLabel.setEnabled(s != null ? s.length > 0 : false); //如果为空,则设置为灰色
        }
        owner.actionManager.getAction(1);
        int len = s == null ? 0 : s.length;
        fileButtons = len > 0 ? new ETPPathButton[len] : null;
        ETPPathButton btn;
        ETPPathButton[] localButtons;
        {
            int divIndex;
            java.io.File file;
            String fullName;
            int dotIndex; // 用于lnk文件处理
            int k;
            int kk1;
            String fileName;
            int idx1;
            Icon icon;
            boolean isExist;
            String filePath;
            long lastModified = 0L;
            if (len > 0) {
                int i1 = 0;
                while (i1 < len) {
                    fullName = s[i1];
                    file = new java.io.File(fullName);

                    // 取文件所在目录, ftp://路径做特殊处理
                    if (fullName.toLowerCase().startsWith("ftp://")) {
                        divIndex = fullName.lastIndexOf("/");
                    } else {
                        if (fullName.toLowerCase().startsWith("user_")) {
                            fullName = fullName.replaceAll("/", "\\\\");
                        }

                        divIndex = fullName.lastIndexOf(java.io.File.separator);
                    }
                    if (divIndex > 0) {
                        fullName = fullName.substring(0, divIndex);
                    }

                    //文件名
                    String dir = s[i1];
                    int idx2 = dir.lastIndexOf('\\');
                    int idx3 = dir.lastIndexOf('/');
                    if (idx2 < idx3) {
                        idx2 = idx3;
                    }
                    if (idx2 >= 0) {
                        dir = dir.substring(idx2 + 1);
                    }

                    icon = ShellFileIcons.getIcon(5, dir, true);

                    isExist = false;


                    // Each recent entry scans the Recent folder under AppPaths.getPath(4) for a
                    // name that, minus any .lnk suffix, equals the display name; listFiles returns
                    // null for a missing folder, which skips the scan.
                    filePath = AppPaths.getPath(4).concat(java.io.File.separator).concat("Recent");

                    File[] links = new File(filePath).listFiles();

                    if (links != null) { //如果不为空
                        kk1 = links.length;
                        for (k = 0; k < kk1; k++) {

                            fileName = links[k].getName();
                            //去掉路径部分
                            idx1 = fileName.lastIndexOf('\\');
                            dotIndex = fileName.lastIndexOf('/');
                            if (idx1 < dotIndex) {
                                idx1 = dotIndex;
                            }

                            if (fileName != null && fileName.endsWith(".lnk")) {
                                dotIndex = fileName.lastIndexOf(".");
                                fileName = fileName.substring(0, dotIndex); //lnk文件去掉
                            }
                            if (idx1 >= 0) {
                                fileName = fileName.substring(idx1 + 1);
                            }

                            if (fileName.equals(dir)) {
                                // On OS value 1 the entry's own modification time is read without
                                // following symbolic links; if that read throws, the scan stops
                                // and the file's own time is used.
                                if (UIConstants.OS == 1) {
                                    try {
                                        lastModified = (Files.getFileAttributeView(links[k].toPath(),
                                                BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS))
                                                .readAttributes().lastModifiedTime().toMillis();
                                    } catch (Exception e) {
                                        isExist = false;

                                        break;
                                    }
                                } else {
                                    lastModified = links[k].lastModified();  //找到为该项的lnk文件

                                }

                                isExist = true;
                                break;
                            }
                        }
                    }

                    //如果未找到快捷方式,则按文件获取时间
                    if (!isExist) {
                        lastModified = file.lastModified();


                    }
                    btn = new ETPPathButton(owner, new FileData(dir, icon, fullName, lastModified, true));
                    btn.addActionListener(this);
                    fileButtons[i1] = btn;
                    add(btn);
                    i1++;
                }
            }
        }
        // A clone is passed because refreshRecentFiles replaces fileButtons, so the merge works
        // from the local buttons of this build.
        localButtons = fileButtons != null ? (ETPPathButton[]) fileButtons.clone() : null;
        // A cached cloud list with no reload asked is merged at once on this thread; otherwise a
        // RefreshTask gets the same clone and flag on a new thread.
        if (recentFiles != null && !loadRecent) {
            refreshRecentFiles(localButtons, loadRecent);
        } else {
            new Thread(new RefreshTask(this, localButtons, loadRecent)).start();
        }

    }

    /**
     * Does nothing when signed out or when the cloud list is null or empty, and any exception only
     * sets the current thread's interrupt flag. Otherwise it removes all children, re-adds the
     * kept buttons, a new title and a new manage label, then revalidates and repaints.
     */
    final void refreshRecentFiles(ETPPathButton[] localButtons, boolean loadRecent) {
        if (CloudAccount.getUserProperties() == null) {
            return;
        }
        try {

            {
                List fileList = null;
                ETPPathButton[] allPathButtons;
                Icon icon = null;
                int len = 0;

                String[] s = this.owner.hideRecent ? null : owner.getRecentFileList().getRecentFiles();
                boolean bo = s != null ? s.length > 0 : false;

                // Only a fresh fetch replaces the cache, even when it returns null.
                if (recentFiles == null || loadRecent) {

                    fileList = WebOfficeHelper.fetchRootFileList(CloudAccount.getUserProperties());

                    this.recentFiles = fileList;

                } else {
                    fileList = recentFiles;
                }
                boolean b = fileList != null ? fileList.size() > 0 : false;

                if (fileList == null) { //如果列表为空
                    return;
                }
                len = fileList.size();
                if (len > 0) {
                    allPathButtons = new ETPPathButton[len];
                    for (int i = 0; i < len; i++) {
                        SimpleFileinfo f = (SimpleFileinfo) fileList.get(i);
                        String path = f.getShowPath(); //用于提示文件所在目录
                        String fileName = f.fileName;
                        icon = ShellFileIcons.getIcon(5, fileName, true); //获取文件显示图标
                        // Cloud buttons get no listener from this panel, unlike the local ones.
                        FileItem fileItem = new FileItem(fileName, icon, fileName,
                                path, (long) f.size, f.getModifiedTime(), f.isFolder, false,
                                f.getFileId(), 1, f.getFolderId());
                        allPathButtons[i] = new ETPPathButton(owner, fileItem);
                    }

                    int remoteCount = allPathButtons == null ? 0 : allPathButtons.length; //云端数量

                    ETPPathButton[] a;
                    // Local buttons come first only when the recent list, read again here, is
                    // non-empty; 3 local and 4 cloud give an array of 7.
                    if (bo) {
                        a = new ETPPathButton[localButtons.length + remoteCount]; //本地数量+云端数量

                        System.arraycopy(localButtons, 0, a, 0, localButtons.length);
                        System.arraycopy(allPathButtons, 0, a, localButtons.length, remoteCount);
                    } else {
                        a = new ETPPathButton[remoteCount];
                        System.arraycopy(allPathButtons, 0, a, 0, remoteCount);
                    }

                    if (a != null) {
                        ETPPathButton tempA;
                        int len3 = a.length;

                        //排序,最新的排在最前面
                        for (int lenn = 1; lenn < len3; lenn++) {
                            for (int j = lenn; j > 0; j--) {

                                ETPPathButton prev = a[j - 1];
                                ETPPathButton next = a[j];

                                // Buttons where isNative() holds carry their time as a Long in
                                // their FileData; the others give a Date from their file list
                                // data.
                                java.util.Date d1 = prev.isNative() ? new java.util.Date(((Long) prev.getFileData().getModifiedTime()).longValue()) : prev.getFileListData().getModified();
                                java.util.Date d2 = next.isNative() ? new java.util.Date(((Long) next.getFileData().getModifiedTime()).longValue()) : next.getFileListData().getModified();

                                if (d1.before(d2)) {
                                    tempA = prev;

                                    a[j - 1] = next;
                                    a[j] = tempA;
                                }
                            }
                        }

                        // Only the newest count buttons are kept: with 9 merged and a limit of 6,
                        // entries 0 to 5 stay.
                        int count = this.owner.getOptions().getRecentFileLimit(); //通过设置返回需要展示的数量
                        this.fileButtons = null;
                        // removeAll drops the title and manage label too, so both are created
                        // again below.
                        removeAll();

                        if (a.length > count) {
                            this.fileButtons = new ETPPathButton[count];
                            System.arraycopy(a, 0, this.fileButtons, 0, count);
                        } else {
                            this.fileButtons = new ETPPathButton[a.length];
                            System.arraycopy(a, 0, this.fileButtons, 0, a.length);
                        }

                        if (this.fileButtons != null && this.fileButtons.length > 0) {
                            for (int i = 0, len2 = this.fileButtons.length; i < len2; i++) {
                                this.add(fileButtons[i]);
                            }
                        }
                    }

                    //加入标题,查看按钮
                    titleLabel = new ETitle("打开");
                    add(titleLabel);
                    manageLabel = new ETPLabel("管理记录...",
                            "管理记录...", null);
                    manageLabel.addActionListener(new ManageAction(this)); //加入点击事件
                    add(manageLabel);

                    if (!bo && !b) {
                        manageLabel.setEnabled(false);
                    } else {
                        manageLabel.setEnabled(true);
                    }

                    this.revalidate();
                    this.repaint();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    public JComponent getComponent() {
        return this;
    }


    /**
     * One row of rowHeight plus rowGap per file button, plus a DPI-scaled 30 for the title row; 3
     * buttons with rowHeight 20 and rowGap 4 give 72 + DPIAdjust(30).
     */
    public int getMinHeight(int width) {
        int btn = this.fileButtons != null ? this.fileButtons.length : 0;
        return btn * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap) + UIConstants.DPIAdjust(30); //各项高度之和加上标题部分
    }

    /**
     * Unregisters before dropping the owner, since removeNotifier needs that reference.
     */
    public void willBeRemoved() { //替换时删掉,去掉引用
        fileButtons = null;
        owner.removeNotifier(this);
        owner = null;
        EBeanUtilities.clearComponent(this);
    }

    public void hasBeenAdded() {
        owner.addNotifier(this);
    }

    public Object checkInfo(int infoId, Object arg1) {
        return null;
    }

    /*
     * 收到通知后重建面板
     */
    @Override
    public void onNotify(int id, Object obj) {
        // Only notice 8192 rebuilds; a Boolean argument chooses whether the cloud list is fetched
        // again, and null or any other object means reload.
        if (id == 8192) {
            removeAll();
            boolean load = true;
            if (obj != null) {
                if (obj instanceof Boolean) {
                    load = ((Boolean) obj).booleanValue();
                }
            }
            rebuild(load);
            revalidate();
            repaint();
        }
    }

    public void doLayout() {

        int globalLeftMargin = 5;
        int globalWidthOffset = 10;
        // The title spans the full width less 5 pixels on each side, in the top row.
        if (titleLabel != null) {
            EBeanUtilities.setBounds(titleLabel, this, globalLeftMargin, 0,
                    getWidth() - globalWidthOffset, LayoutMetrics.rowHeight);
        }

        int manageLabelWidth = manageLabel.getPreferredSize().width;
        int sheetTextWidth = ((TextFontMetrics) FontCache
                .getFontMetrics(UIConstants.FONT))
                .stringWidth("打开");
        // The manage label sits flush right, 5 pixels from the edge, when it fits beside the title
        // text with room to spare; otherwise it starts 5 pixels after the title text width.
        if (manageLabel != null) {
            if (sheetTextWidth + globalWidthOffset
                    + manageLabelWidth + globalLeftMargin < getWidth()) {
                EBeanUtilities.setBounds(manageLabel, this, getWidth()
                        - manageLabelWidth - globalLeftMargin, 0,
                        (int) manageLabelWidth, LayoutMetrics.rowHeight);
            } else {
                EBeanUtilities.setBounds(manageLabel, this, sheetTextWidth
                        + globalLeftMargin, 0, (int) manageLabelWidth,
                        LayoutMetrics.rowHeight);
            }
        }

        // Button n sits in row n + 1 below the title, indented 16 pixels and one row plus gap
        // tall; with rowHeight 20 and rowGap 4, button 0 is at y 24.
        int n = fileButtons != null ? fileButtons.length : 0;
        ETPPathButton b = null;
        for (; n-- > 0;) {
            if ((b = fileButtons[n]) != null) {
                EBeanUtilities.setBounds(b, this, 16, (n + 1)
                        * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap),
                        getWidth() - 16 - LayoutMetrics.rightInset, LayoutMetrics.rowHeight
                                + LayoutMetrics.rowGap);
            }
        }
    }

    /**
     * 如果非按钮动作,则显示文件管理
     */
    public void actionPerformed(ActionEvent e) {
        // Local file buttons also send events here but are ignored; any other source, such as the
        // manage label from rebuild, opens the recent-file dialog.
        if(!(e.getSource() instanceof ETPPathButton)){ //管理记录按钮
            new RecentFileDialog(owner.getMainFrame(), true, owner);
        }
      
    }

    public void paint(Graphics g) {
        //如果没有最近文件,显示背景
        int len = fileButtons == null ? 0 : fileButtons.length;
        // With no file buttons the background image is drawn centred before the children; a
        // 200-pixel-wide panel and an 80-pixel image give x 60.
        if (len < 1) {
            int width = backgroundImage.getWidth(null);
            int height = backgroundImage.getHeight(null);

            int width1 = (getWidth() - width) / 2;
            int height1 = (getHeight() - height) / 2;
            g.drawImage(backgroundImage, width1, height1, width, height, null);
        }
        super.paint(g);

    }

    /**
     * 子图表编辑器存在的时候,不响应
     */
    @Override
    public boolean contains(int x, int y) {
        // While the owner holds a subChartEditor attribute, no point counts as inside, which keeps
        // Swing from routing mouse events to this panel.
        if (owner.getAttribute("subChartEditor") != null) {
            return false;
        }
        return super.contains(x, y);
    }
}
