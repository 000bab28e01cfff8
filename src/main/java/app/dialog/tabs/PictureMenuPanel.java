package app.dialog.tabs;

import emo.ebeans.EDialog;

import emo.commonkit.image.CachedImageLoader;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.shape.menu.FileDialogs;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * 图片选择控件，目前使用的页面在{@link QrCodeDialog}中。
 */
public class PictureMenuPanel extends EPanel implements ActionListener, KeyListener, Runnable {
    /**
     * 父控件
     */
    private EDialog parent;

    /**
     * 主要的参数列表
     */
    private Vector params;

    /**
     * 文档控制接口
     */
    private AppContext2 docControl;

    /**
     * 框架接口
     */
    private Frame frame;

    /**
     * 当前的选择项
     */
    private int currentIndex = 0;

    /**
     * 预定义的图标
     */
    private ImageIcon icons[] = {
            ImageLoader.getIcon(8379),
            ImageLoader.getIcon(8346),
            ImageLoader.getIcon(8343),
            ImageLoader.getIcon(8348),
            ImageLoader.getIcon(8341),
            ImageLoader.getIcon(8340),
            ImageLoader.getIcon(8337),
            ImageLoader.getIcon(8338),
            ImageLoader.getIcon(8339),
            ImageLoader.getIcon(8342),
            ImageLoader.getIcon(8344),
            ImageLoader.getIcon(8345),
            ImageLoader.getIcon(8347),
            ImageLoader.getIcon(8380)};

    /**
     * 用于和参数比较切换的字符串
     */
    String iconPaths[] = {"/emo/rs/img/8379.png",
            "/emo/rs/img/8346.png",
            "/emo/rs/img/8343.png",
            "/emo/rs/img/8348.png",
            "/emo/rs/img/8341.png",
            "/emo/rs/img/8340.png",
            "/emo/rs/img/8337.png",
            "/emo/rs/img/8338.png",
            "/emo/rs/img/8339.png",
            "/emo/rs/img/8342.png",
            "/emo/rs/img/8344.png",
            "/emo/rs/img/8345.png",
            "/emo/rs/img/8347.png",
            "/emo/rs/img/8380.png"};

    /**
     * 菜单容器
     */
    private EPanel menuPanel;

    /**
     * 默认的菜单按钮个数
     */
    private static int iconCount = 14;

    /**
     * 按钮组
     */
    private EButtonGroup buttonGroup;

    /**
     * 动作属性集合
     */
    private EAction action;

    /**
     * 菜单数据
     */
    private Object menuData[];

    /**
     * 图片的扩展名
     */
    public static final String[] imageExtensions = {"jpg", "jpeg", "bmp", "png", "gif", "tif", "tiff", "dib", "fpx", "pgm", "ppm"};

    /**
     * 菜单宽度
     */
    private int menuWidth = UIConstants.DPIAdjust(280);

    /**
     * 构造函数
     */
    public PictureMenuPanel(EDialog parent, Vector vParams, AppContext2 docControl, Frame frame) {
        this.parent = parent;
        this.params = vParams;
        this.docControl = docControl;
        this.frame = frame;
        initMenu();
        addKeyListeners();
    }

    /**
     * 添加键盘事件监听，用于方向键上下左右快速选中图片
     */
    private void addKeyListeners() {
        for (int i = 0; i < 14; i++) {
            menuPanel.getComponent(i).addKeyListener(this);
        }
    }

    /**
     * 创建图标
     */
    public ImageIcon[] createIcons() {
        ImageIcon[] icons = new ImageIcon[14];
        for (int i = 0; i < 14; i++) {
            Image image = this.icons[i].getImage().getScaledInstance(LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE, Image.SCALE_SMOOTH);
            icons[i] = new ImageIcon(image);
        }
        return icons;
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        int x = LayoutMetrics.INSET;
        int y = LayoutMetrics.INSET;

        ImageIcon icons[] = createIcons();

        menuData = new Object[iconCount + 2];
        menuData[1] = Integer.valueOf(5);

        for (int i = 2; i < menuData.length; i++) {
            menuData[i] = new Object[]{icons[i - 2], ""};
        }

        MenuData data = MenuData.create(-1, -1, 32768, null, 0, 0, menuData);
        data.modify(0, Integer.valueOf(30), '\u0001');
        action = new EAction();
        data.modify(1, action, '\0');

        menuPanel = new MenuGroup(null, data, this);

        EBeanUtilities.added(menuPanel, this, x, y, menuWidth - LayoutMetrics.INSET, menuWidth - LayoutMetrics.INSET);
        scheduleUpdate();
        menuPanel.addKeyListener(this);
    }

    /**
     * {@link Runnable}接口实现
     */
    @Override
    public void run() {
        selectCurrentIcon();
    }

    /**
     * 在UI线程中选中当前的图标
     */
    public void scheduleUpdate() {
        SwingUtilities.invokeLater(this);
    }

    /**
     * 选中当前的图标
     * 这里注意选择自定义图标的情况
     */
    public void selectCurrentIcon() {
        String curPicturePath = (String) params.get(12);
        boolean isSelected = (Boolean) params.get(11);

        if (isSelected && curPicturePath != null) {
            for (int i = 0; i < 14; i++) {
                if (iconPaths[i].equals(curPicturePath)) {
                    action.setSelectedIndex(i);
                    currentIndex = i;
                    return;
                }
            }
        } else {
            action.setSelectedIndex(0);
            currentIndex = 0;
        }
    }

    /**
     * 弹出选择框选择自定义图片，取消或图片无法读取时返回null
     */
    private String chooseImageFile() {
        File result = null;
        OpenFileDialog dialog = null;
        String filePath = null;
        setVisible(false);
        if (UIConstants.OS == 1) {
            String[] filter = new String[]{
                    "*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.dib;*.fpx;*.pgm;*.ppm",
                    "所有图片",
                    "*.jpg;*.jpeg",
                    "JPEG 文件交换格式", //JPEG File Interchange Format (*.jpg *.jpeg)
                    "*.png",
                    "可移植网络图形", //Portable Network Graphics
                    "*.bmp;*.dib",
                    "Windows 位图", // Windows bitmap
                    "*.gif",
                    "图形交换格式", // Graphics Interchange Format (*.gif)
                    "*.tif;*.tiff",
                    "标记图像文件格式" // Tagged Image File Format (*.tif;*.tiff)
            };
            File[] files = FileDialogs.showOpenDialog(this, docControl, true, false, "插入图片", filter, docControl.getOptions().getLastPath());
            if (files == null || files.length <= 0) {
                setVisible(true);
                return null;
            }
            result = files[0];
        } else {
            dialog = new OpenFileDialog(docControl, frame, 2);
            dialog.clearFilters();
            FileFilter imageFileFilter = new FileFilter(imageExtensions, "所有图片");
            dialog.addFilter(imageFileFilter);
            dialog.selectFilter(imageFileFilter);
            dialog.addFilter(new FileFilter(new String[]{"jpg", "jpeg"}, "JPEG 文件交换格式"));
            dialog.addFilter(new FileFilter("png", "可移植网络图形"));
            dialog.addFilter(new FileFilter(new String[]{"bmp", "dib"}, "Windows 位图"));
            dialog.addFilter(new FileFilter("gif", "图形交换格式"));
            dialog.addFilter(new FileFilter(new String[]{"tif", "tiff"}, "标记图像文件格式"));
            dialog.setOkButtonText("插入(S)");
            dialog.setOkTextAndMnemonic("插入(S)", 'S');
            dialog.setShowingPreview(true);
            dialog.setTitle("插入图片");
            dialog.show();

            result = dialog.chooseFile();
            if (result == null) {
                setVisible(true);
                dialog.releaseResources();
                return null;
            }
        }
        filePath = result.getPath();
        if (CachedImageLoader.getService().loadImage(result.getPath()) == null) {
            MessageBox.showMessage(parent, "w11240");
            setVisible(true);
            if (dialog != null) {
                dialog.releaseResources();
            }
            return null;
        }
        setVisible(true);
        if (dialog != null) {
            dialog.releaseResources();
        }
        return filePath;
    }

    /**
     * 菜单动作监听，主要是点击菜单时更新图标
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object toActionObj = e.getSource();
        if (toActionObj instanceof EMenuItem) {
            int actionNum = ((EMenuItem) toActionObj).order;
            action.setSelectedIndex(actionNum);

            menuPanel.getComponent(actionNum).requestFocus();
            action.setProperty(2, actionNum, true);
            ((EMenuItem) toActionObj).setSelected(true);

            if (actionNum == 0) {
                params.set(11, false);
                params.set(12, null);
                currentIndex = 0;
            } else if (actionNum == 13) {
                /*菜单当前显示最后一张是特殊的，点它的时候需要弹出选择框*/
                String filePath = chooseImageFile();
                /*如果没有选定文件，要恢复到原来选择的图片*/
                if (filePath == null) {
                    action.setSelectedIndex(currentIndex);
                    return;
                }
                params.set(11, true);
                params.set(12, filePath);
            } else {
                /*选了不是最后一张要更新当前选中下标*/
                params.set(11, true);
                params.set(12, iconPaths[actionNum]);
                currentIndex = actionNum;
            }
            ((QrCodeDialog) parent).renderPreview(params, true, false);
        }
    }

    /**
     * 选中指定的选项
     */
    public void moveSelection(int event) {
        int actionNum = action.getSelectedIndex();
        Component comp = menuPanel.getComponent(actionNum);
        Component target = EMenuSelectionManager.searchItem(menuPanel, comp, event, 0);
        if (actionNum == 0 && event == -2) {
            return;
        }
        for (int i = 0; i < menuPanel.getComponentCount(); i++) {
            if (menuPanel.getComponent(i) == target) {
                int num = i;
                action.setSelectedIndex(num);
                action.setProperty(2, num, true);
                if (num == 0) {
                    params.set(11, false);
                    params.set(12, null);
                    currentIndex = 0;
                } else if (num == 13) {
                    /*菜单当前显示最后一张是特殊的，点它的时候需要弹出选择框*/
                    String filePath = chooseImageFile();
                    /*如果没有选定文件，要恢复到原来选择的图片*/
                    if (filePath == null) {
                        action.setSelectedIndex(currentIndex);
                        return;
                    }
                    params.set(11, true);
                    params.set(12, filePath);
                } else {
                    /*选了不是最后一张要更新当前选中下标*/
                    params.set(11, true);
                    params.set(12, iconPaths[num]);
                    currentIndex = num;
                }
                ((QrCodeDialog) parent).renderPreview(params, true, false);
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * 此处实现了键盘的上下左右控制，减少鼠标的过多拖动
     */
    @Override
    public void keyPressed(KeyEvent event) {
        event.getComponent();
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            int code = event.getKeyCode();
            System.out.println(code);
            int toMove = 0;
            switch (code) {
                case KeyEvent.VK_LEFT: {
                    toMove = -2;
                    break;
                }
                case KeyEvent.VK_RIGHT: {
                    toMove = 2;
                    break;
                }
                case KeyEvent.VK_UP: {
                    toMove = -3;
                    break;
                }
                case KeyEvent.VK_DOWN: {
                    toMove = 3;
                    break;
                }
                default:
                    break;
            }
            if (toMove != 0) {
                moveSelection(toMove);
                return;
            }
        }
        super.processKeyEvent(event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }
}
