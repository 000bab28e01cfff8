/*
 * Start-page window shell built on CaptionButtonPanel. The constructor sets caption metrics, frame
 * buttons and the title, and attaches a NewDocPanel. buildComponents, run from onHide, creates
 * each child once and re-adds it on later runs. doLayout computes the navigation and content
 * widths, then positions caption buttons, title, side panel with menu button and toolbar, and the
 * scroll pane wrapping ContentPanel. releaseViews drops the toolbar and content panel, so they are
 * rebuilt on the next build; caption button actions call it.
 */
package g.a6.i.start;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.net.StatisticsClient;
import emo.system.AppContext2;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoScriptObject;

import app.codes.LayoutSizes;
import app.filebrowser.ContentScrollPane;
import app.template.ui.NewDocPanel;
import app.template.ui.SidePanel;
import app.template.ui.Theme;
import app.template.ui.TemplateButtonUI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class StartPanel extends CaptionButtonPanel {

    private EPanel captionButtons; // 登录及窗口按钮面板
    private EPanel sidePanel; // 左侧面板

    private ToolbarPanel toolbar;// 导航列表
    private ContentPanel contentPanel3; // 内容展示面板
    private int leftWidth; // 渐变与导航显示宽度
    private int contentRight; // 内容显示宽度
    private int titleWidth; // 导航按钮宽度
    private int contentWidth; // 内容显示宽度
    private int totalHeight; // 面板高度
    private AppContext2 frame2;// 界面
    private EButton menuButton;// 导航
    private JScrollPane scrollPane; // 滚动面板
    public static YozoBrowser browser = null;// 浏览器对象
    public static YozoScriptObject scriptObject;// js对象

    private ELabel titleLabel; // 文档名
    private String title;
    private int titleTextWidth = -1;

    private String displayTitle;

    public StartPanel(AppContext2 frame) {
        super(frame, null);
        this.frame2 = frame;
        // Caption height is the theme header padding plus 24 DPI pixels.
        this.captionHeight = Theme.headerPadding + UIConstants.DPIAdjust(24);
        createFrameButtons(67, 65, 53, 80, UIConstants.DPIAdjust(20));
        initContent(true, false);
        this.anchorX = Theme.width750;
        this.anchorY = Theme.width500;
        // Read once here; titleTextWidth caches its measured width, so later title changes on the
        // frame are not reflected.
        this.title = frame.getMainFrame().getTitle();
        setBackground(Theme.background);
        NewDocPanel newPanel = new NewDocPanel(frame);
        attachChild(newPanel, false);
    }

    private void buildComponents() {
        // Levels 0 to 2 pick their own border color; any other level uses the default.
        int docLevel = frame2.getDocLevel(); // 文档类型 0：表格 1：文字 2：简报 其他：集成文档
        // 设置边框
        setBorder(new LineBorder(docLevel >= 0 && docLevel <= 2 ? Theme.borderColors[docLevel] : Theme.defaultBorderColor));

        // 添加显示文档标题面板
        if (titleLabel == null) {
            titleLabel = new ELabel(""); // 文档名称
        }
        this.add(titleLabel);
        // 添加登录面板
        if (captionButtons == null) {
            captionButtons = new EPanel();
            captionButtons.setLayout(new BoxLayout(captionButtons, BoxLayout.X_AXIS));
            captionButtons.setOpaque(false);
        }
        this.add(captionButtons);
        // The inherited contentPanel is shown only when the install property "showhidelogin" is
        // missing or "0"; doLayout applies the same test to reserve its width.
        if ((StatisticsClient.readInstallProperty("showhidelogin") == null || StatisticsClient.readInstallProperty("showhidelogin").equals("0"))) {
            captionButtons.add(contentPanel);
        }

        captionButtons.add(minimizeItem);
        captionButtons.add(maximizeItem);
        captionButtons.add(closeItem);


        // 添加左侧面板
        if (sidePanel == null) {
            // The side panel is created once with the docLevel current at that time.
            sidePanel = new SidePanel(docLevel, ImageLoader.getIcon(8216));
        }
        this.add(sidePanel);
        // 添加导航菜单
        if (menuButton == null) {
            menuButton = new EButton("");
            menuButton.setForeground(Color.WHITE);
            int iconCode = 0;
            String text = "";
            switch (docLevel) {
                case 0:
                    iconCode = 8209;
                    text = "星河表格";
                    break;
                case 1:
                    iconCode = 8210;
                    text = "星河文字";
                    break;
                case 2:
                    iconCode = 8211;
                    text = "星河简报";
                    break;
                default:
                    iconCode = 8212;
                    text = "集成文档";
                    break;
            }
            // titleWidth uses the widest of the four labels in TITLE_FONT plus this icon's width
            // and 45 DPI, so the column width does not depend on which label is shown. It is set
            // only here, so until the first build it stays 0.
            titleWidth = Math.max(
                    Math.max(
                            Math.max(
                                    EBeanUtilities.getTextWidth("星河表格", UIConstants.TITLE_FONT, 0, 0),
                                    EBeanUtilities.getTextWidth("星河文字", UIConstants.TITLE_FONT, 0, 0)
                            ),
                            EBeanUtilities.getTextWidth("星河简报", UIConstants.TITLE_FONT, 0, 0)
                    ),
                    EBeanUtilities.getTextWidth("集成文档", UIConstants.TITLE_FONT, 0, 0)) + ImageLoader.getIcon(iconCode).getIconWidth() + UIConstants.DPIAdjust(45);
            menuButton.setIcon(ImageLoader.getIcon(iconCode));
            menuButton.setText(text);
            menuButton.setUI(new TemplateButtonUI());
        }
        sidePanel.add(menuButton);

        if (null == toolbar) { // 创建工具栏面板
            toolbar = new ToolbarPanel(frame2, this);
        }
        sidePanel.add(toolbar);
        // 添加内容面板，用来现实工具栏切换后的内容
        if (null == contentPanel3) {
            contentPanel3 = new ContentPanel(frame2, this);
        }

        // 创建滚动面板
        if (null == scrollPane) {
            scrollPane = new ContentScrollPane(contentPanel3);
            scrollPane.setViewportView(contentPanel3);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setWheelScrollingEnabled(true);
            scrollPane.getVerticalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(50));
            // Vertical scrolling steps 50 DPI-scaled pixels; the horizontal step is a raw 50.
            scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
            scrollPane.setBorder(null);
            scrollPane.getViewport().setBorder(null);
        }
        this.add(scrollPane);
    }


    @Override
    public void doLayout() {
        // leftWidth is the larger of Theme.navigationWidth and titleWidth, e.g. 200 and 180 give
        // 200; the content area takes the rest of the width.
        leftWidth = Theme.navigationWidth > titleWidth ?   Theme.navigationWidth : titleWidth;
        int parentW = getWidth();
        int h = getHeight();
        contentWidth = parentW - leftWidth;
        contentRight = contentWidth;

        totalHeight = h;
        // 判断是否为null
        if (null != captionButtons && null != titleLabel && null != sidePanel && null != menuButton && null != toolbar && null != scrollPane && null != contentPanel3) {
            int contentPrefWidth = 0;
            if (StatisticsClient.readInstallProperty("showhidelogin") != null && !StatisticsClient.readInstallProperty("showhidelogin").equals("0")) {
            } else if (contentPanel != null) {
                contentPrefWidth = contentPanel.getPreferredSize().width;
            }

            // Caption buttons are right-aligned: width is the login panel width plus 65 DPI. For
            // example width 1000, no login panel and scale 1 put them at x 935, 65 wide.
            captionButtons.setBounds(parentW - contentPrefWidth - UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(2), contentPrefWidth + UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(20));

            // 显示文档名称
            int docNameW = this.titleTextWidth;
            // A negative cache value means the title has not been measured yet.
            if (docNameW < 0) {
                docNameW = this.titleTextWidth = EBeanUtilities.getTextWidth(this.title, UIConstants.FONT_9_PTS, 0, 0);
            }
            this.displayTitle = this.title;
            // w3 is the space left for the title between the navigation column and the caption
            // buttons, minus a 10 DPI gap.
            int w3 = this.contentRight - captionButtons.getWidth() - UIConstants.DPIAdjust(10);
            int decorated = 0;
            if (docNameW > 0 && docNameW > w3) {
                int w4 = w3;
                w3 = 0;
                if (w3 <= LayoutSizes.minWidth || w3 <= w4) {
                    w3 = 0;
                    if (w4 < LayoutSizes.minWidth) {
                        int minWidth = LayoutSizes.minWidth;
                    }
                } else {
                    w4 = w3;
                }

                // If the space is below 24 pixels the title is hidden. Otherwise getTextWidth with
                // a limit may replace the array's string with a shortened one, and docNameW
                // becomes the returned width.
                if (w4 < 24) {
                    this.displayTitle = null;
                } else if (w4 < docNameW) {
                    // 标题过长时截断显示
                    Object[] objArr = new Object[]{this.title};
                    docNameW = (short)EBeanUtilities.getTextWidth(objArr, UIConstants.FONT_9_PTS, w4, 1024);
                    if (objArr[0] instanceof String) {
                        this.displayTitle = (String)objArr[0];
                    }
                }

                if (w3 > 0) {
                    decorated = (w3 - docNameW) / 2;
                }
            } else {
                // The title is centered when it fits with 2 pixels to spare, e.g. w3 300 and width
                // 100 give offset 100; otherwise it stays at offset 0.
                int x = (w3 - docNameW) / 2;
                if (x + docNameW + 2 <= w3) {
                    decorated = x;
                }
            }
            titleLabel.setText(this.displayTitle);
            // The offset is measured from the navigation column's right edge.
            titleLabel.setBounds(decorated + leftWidth, UIConstants.DPIAdjust(2), docNameW, UIConstants.DPIAdjust(20)); // 显示标题

            sidePanel.setBounds(0, 0, leftWidth, totalHeight);
            // The menu button spans headerPadding plus the icon height. The toolbar and scroll
            // pane read menuButton.getHeight() right after this call, so this line must come
            // first.
            menuButton.setBounds(UIConstants.DPIAdjust(20), Theme.headerPadding,
                    leftWidth - UIConstants.DPIAdjust(20),
                    Theme.headerPadding + menuButton.getIcon().getIconHeight()); // 导航按钮
            toolbar.setBounds(UIConstants.DPIAdjust(1), menuButton.getHeight(),
                    leftWidth - UIConstants.DPIAdjust(1),
                    totalHeight - menuButton.getHeight()); // 导航列表
            toolbar.updateUI();
            // 滚动面板显示区域
            scrollPane.setBounds(leftWidth, menuButton.getHeight(), contentWidth - UIConstants.DPIAdjust(1),
                    h - menuButton.getHeight() - UIConstants.DPIAdjust(2));
            int bottom = totalHeight - menuButton.getHeight();
            boolean r = false;
            boolean b = false;
            if ((contentWidth - contentRight) > UIConstants.DPIAdjust(10)) {
                r = true;
            }
            if ((totalHeight - h) > UIConstants.DPIAdjust(10)) {
                b = true;
            }
            // 内容显示面板范围
            contentPanel3.setPreferredSize(
                    new Dimension(
                            contentWidth - leftWidth - (b ? UIConstants.DPIAdjust(20) : 0),
                            bottom - (r ? UIConstants.DPIAdjust(20) : UIConstants.DPIAdjust(10))
                    )
            );
            // Calling doLayout directly makes ContentPanel re-show its current view at the new
            // preferred size.
            contentPanel3.doLayout();
        }
    }

    /**
     * 获得contentPanel3
     *
     * @return ContentPanel
     */
    public ContentPanel getContentPanel() {
        return contentPanel3;
    }

    /**
     * 释放导航列表和内容面板，并将其置为null
     */
    public void releaseViews() {
        // The references are nulled, so the next buildComponents creates a new toolbar and content
        // panel, and doLayout skips positioning until it does.
        if (this.toolbar != null) {
            this.toolbar.clearButtons();
            this.toolbar = null;
        }
        if (this.contentPanel3 != null) {
            this.contentPanel3.releaseViews();
            this.contentPanel3 = null;
        }
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void onHide() {
        // Children are built or re-added here; onShow and onLayout do nothing.
        buildComponents();
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onRefresh() {
        // After the base refresh, existing views are reactivated.
        super.onRefresh();

        if (contentPanel3 != null) {
            contentPanel3.activateViews();
        }
    }

    @Override
    protected void onButtonAction(int buttonIndex) {
        // Button index above 1 only releases the views. Index 0 first opens a new document and
        // then releases them. Index 1 hides the frame and releases them unless UIConstants.OS is
        // 1.
        if (buttonIndex > 1) {
            this.releaseViews();
        } else if (buttonIndex == 0) {
            frame2.openDocument(null, false);
            this.releaseViews();
        } else {
            frame2.hideFrame();
            if (UIConstants.OS != 1) {
                this.releaseViews();
            }
        }
    }

    /**
     * 刷新内容面板中已创建的视图
     */
    public void deactivateViews() {
        if (this.contentPanel3 != null) {
            this.contentPanel3.deactivateViews();
        }
    }
}
