/*
 * Builds and runs the About dialog. buildLayout measures the product, version, serial and
 * license-user texts with the dialog font to size a text column beside a fixed icon area. It then
 * places buttons, labels, a scrolling notice with a clickable file name, a title bar and a warning
 * text on the panel at absolute positions. actionPerformed routes clicks: the upgrade button leads
 * either to online activation, which on success calls applyFullVersion to rewrite the product
 * configuration through formatConfigEntry's cached rules, or to an upgrade or license dialog,
 * while other sources open external pages. readInstallInfo and extractStartImages read
 * installation files.
 */
package app.about;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.product.install.InstallKit;
import emo.product.install.UpgradeDialog;
import emo.system.ActivationManager;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.hyperlink.dialog.ExternalLinks;
import app.install.dialog.LicenseActivationDialog;
import app.settings.DocumentSettings;
import license.config.LicenseManager;

import ui.LayoutMetrics;
import ui.metrics.SpacingMetrics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.swing.JScrollPane;

/**
 * The dialog is its own action listener for the support and upgrade buttons and is also passed to
 * the notice area's addLink.
 */
public class AboutDialog extends EDialog implements ActionListener{

    /**
     * Application context; it must be assigned before buildLayout runs, which reads the license
     * attribute from it, and it later supplies options, menus, the action manager and the main
     * frame.
     */
    private AppContext2 owner;
    /**
     * Static, so the value returned by init at the end of buildLayout is shared by all instances
     * and passed back into the next dialog's init call.
     */
    private static int windowHeight;
    /**
     * Created only when the upgrade button is shown; while it is null, actionPerformed's
     * comparison never matches and every event takes the other branch.
     */
    private EButton upgradeButton;

    /**
     * Package-visible switch choosing which notice text is built and linked; the true variant adds
     * one opening line before the patent notice.
     */
    static boolean isCommercial = false;

    /**
     * Filled on the first formatConfigEntry call with the ';'-separated rules from config entry 33
     * and cast to String[] on use; once set it is never re-read.
     */
    private Object configEntries;

    private static final char EXTENSION_SEPARATOR = '.';

    /**
     * Two-argument form that builds the dialog and shows it at once.
     */
    public AboutDialog(AppContext2 owner, Frame parent) {
        this(owner, parent, true);
    }

    public AboutDialog(AppContext2 owner, Frame parent, boolean isModal) {
        // The superclass always receives true for modality; isModal only decides whether show() is
        // called here, so a caller passing false must show the dialog itself.
        super(parent, true);
        this.owner = owner;

        //设置窗口标题
        setTitle("关于青岚办公");

        //生成页面布局
        buildLayout();

        //如果需要则直接显示对话框
        if (isModal) {
            show();
        }
    }

    /**
     * Lays out every component with absolute coordinates: an icon in the top-left ml by mt area, a
     * text column starting at x = ml, then a title bar at y = mt, the warning text below it and
     * the buttons along the bottom edge.
     */
    private void buildLayout()
    {
        // ml is the icon column width and text origin, mt the height of the upper area, mcv the
        // title bar height and rh the height of the bottom area shared by the warning and the
        // buttons.
        int ml = SpacingMetrics.leftWidth;
        int mt = SpacingMetrics.topHeight;
        int btnw = LayoutMetrics.buttonWidth;
        int btnh = LayoutMetrics.buttonHeight;
        int rh = SpacingMetrics.bottomHeight;
        int mcv = LayoutMetrics.titleHeight;

        Font f = UIConstants.FONT;
        Font specFont = new Font("Lucida Sans", Font.PLAIN, UIConstants.DPIAdjust(12));

        FontMetrics fm = getFontMetrics(f);
        int fh = fm.getHeight();

        Object isLicensed = owner.getAttribute("isLicensed");
        boolean isLicesed = true;
        // The right-hand test reduces to !(Boolean) isLicensed, so only an attribute equal to
        // Boolean.TRUE leaves the flag true; a missing attribute counts as unlicensed.
        if (isLicensed == null || isLicensed != null && !(Boolean) isLicensed) {
            isLicesed = false;
        }
        String special = "©";
        if (!specFont.canDisplay('©')){
            specFont =  new Font("dialog", Font.PLAIN, UIConstants.DPIAdjust(12));
        }
        String allRight = "版权所有 ";
        String softType = AppConfig.get(9);
        String versionInfo = "(" + AppConfig.get(7) + ")";

        int text11 = fm.stringWidth(softType) + fm.stringWidth(versionInfo);
        int text12 = fm.stringWidth(allRight) + fm.stringWidth(special) + fm.stringWidth("  2010-2023 青岚数码集团。");
        int text1 = text11 > text12 ? text11 : text12;
        int text2 = 0;
        // getSerialText returns a caption with a leading space even when no serial exists;
        // trimming here keeps that space out of the measured width.
        String serialNumber = getSerialText(isLicesed);
        serialNumber = serialNumber.trim();
        if (serialNumber != null) {
            text2 = fm.stringWidth(serialNumber);
        }
        // Null when the install file or the key is missing, which removes the user row from both
        // the width calculation and the layout.
        String userInfo = readInstallInfo("user_info");

        int text3 = 0;
        if (userInfo != null) {
            text3 = fm.stringWidth("产品使用授权：") + fm.stringWidth(userInfo);
        }
        // The column width is the widest of the three rows plus padding, raised to minWidth; e.g.
        // widths 220, 260 and 0 with padding 40 give 300, lifted to 350 if minWidth is 350.
        int text = text1 > text2 ? text1 : text2;
        text = text > text3 ? text : text3;
        int w = text + LayoutMetrics.padding;
        if (w < LayoutMetrics.minWidth) {
            w = LayoutMetrics.minWidth;
        }
        // 文字区域宽度（不含左侧图标区）
        int textWidth = w;
        // From here w is the whole dialog width including the icon column, while textWidth keeps
        // the column width alone.
        w = ml + w;
        // Both bottom buttons share one width: the largest of the standard button width and the
        // padded widths of the two captions.
        int begin1 = LayoutMetrics.buttonWidth;
        int l = fm.stringWidth("  确定  ");
        int w1 = 0;
        int l1 = fm.stringWidth("  技术支持(T)...  "); w1 += l1;
        begin1 = begin1 < l ? l : begin1;  // 确定
        begin1 = begin1 < l1 ? l1 : begin1;  // 技术支持
        int begin2 = begin1;
        // cancel is not declared in this class, so it is a superclass field; it is the
        // default-focus button.
        cancel = new EButton("确定");
        setDefaultFocus(cancel);
        cancel.setFont(f);
        cancel.setDialog(this);

        // Placed flush right at x = w - begin2, with y = mt + mcv + rh - buttonHeight so its
        // bottom edge meets the bottom of the content.
        EBeanUtilities.added(cancel, panel, w - begin2, mt + mcv + rh - LayoutMetrics.buttonHeight, begin2, LayoutMetrics.buttonHeight);

        boolean isTechAdded = false;
        // The support button is always created and listened to, but added to the panel only when
        // edition is 0; its clicks fall into actionPerformed's else branch.
        EButton tech = new EButton("技术支持(T)...", 'T');
        tech.setFont(f);
        tech.setDialog(this);
        tech.addActionListener(this);
        if (AppContext2.edition == 0) {
            //仅在该版本下显示"技术支持"按钮
            EBeanUtilities.added(tech, panel, 0, mt + mcv + rh - LayoutMetrics.buttonHeight, begin1, LayoutMetrics.buttonHeight);
            isTechAdded = true;
        }
        // 显示 升级为正式版 按钮
        int features = Integer.valueOf(AppConfig.get(17)).intValue();
        // Config entry 17 is parsed as an integer, so a non-numeric value throws
        // NumberFormatException here; bit 4 together with an unlicensed state shows the upgrade
        // button, e.g. 5 & 4 = 4 shows it while 3 & 4 = 0 hides it.
        int chrHas = features & 4;
        boolean hasChr = false;
        if (chrHas != 0 && !isLicesed) {
            hasChr = true;
        }
        if (hasChr) {
            upgradeButton = new EButton("升级为正式版(U)...", 'U');
            upgradeButton.setFont(f);
            upgradeButton.addActionListener(this);
            int upgradeIX = mt + mcv + rh - LayoutMetrics.buttonHeight;
            int w2 = fm.stringWidth("  升级为正式版(U)...  ");
            // When the support button is present, the upgrade button starts 20 DPI-adjusted pixels
            // to its right; otherwise it takes the left edge.
            if(isTechAdded){
                EBeanUtilities.added(upgradeButton, panel, begin1 + UIConstants.DPIAdjust(20), upgradeIX, w2, LayoutMetrics.buttonHeight);
            }else{
                EBeanUtilities.added(upgradeButton, panel, 0, upgradeIX, w2, LayoutMetrics.buttonHeight);
            }
        }

        // 默认图标
        ELabel imgLabel = new ELabel();
        // The icon fills the whole ml by mt area, and text rows start right of it at ix = ml, iy =
        // 0.
        imgLabel.setIcon(ImageLoader.getIcon(1575));
        EBeanUtilities.added(imgLabel, panel, 0, 0, ml - 0, mt);
        int ix = ml;
        int iy = 0;

        /******************************************************************/
        ELabel softLabel = new ELabel(softType);
        ELabel versionLabel = new ELabel(versionInfo);
        softLabel.setFont(f);
        versionLabel.setFont(f);

        // The version label starts 5 DPI-adjusted pixels after the product label's preferred width
        // and takes the rest of the column, textWidth - labelWidth.
        int labelWidth = softLabel.getPreferredSize().width;
        EBeanUtilities.added(softLabel, panel, ix, iy, labelWidth, 1 * fh);
        EBeanUtilities.added(versionLabel, panel, ix + labelWidth + UIConstants.DPIAdjust(5), iy, textWidth - labelWidth, 1 * fh);
        // Each row advances iy by its height plus verticalGap.
        iy += 1 * fh + LayoutMetrics.verticalGap;

        if (userInfo != null) {
            try {

                // The value is encoded and decoded with the same charset, UTF-8 when OS is 1 and
                // GBK otherwise; if that charset is unsupported the original string is kept.
                byte[] inputText = userInfo.getBytes(UIConstants.OS == 1 ? "UTF-8" : "GBK");

                userInfo = new String(inputText, UIConstants.OS == 1 ? "UTF-8" : "GBK");
            } catch (UnsupportedEncodingException e) {
            }
            //label 显示产品使用授权文件
            ELabel userInfoLabel = new ELabel("产品使用授权：");
            userInfoLabel.setFont(f);
            ELabel userInfotValueLabel = new ELabel(userInfo);
            userInfotValueLabel.setFont(f);
            // The value label starts right after the measured caption; its width w - ix - w4
            // equals textWidth - w4, because w = ml + textWidth and ix = ml.
            int w4 = getFontMetrics(f).stringWidth(userInfoLabel.getText());
            EBeanUtilities.added(userInfoLabel, panel, ix, iy, w4, LayoutMetrics.labelHeight);
            EBeanUtilities.added(userInfotValueLabel, panel, ix + w4, iy, w - ix - w4, LayoutMetrics.labelHeight);
            iy += LayoutMetrics.labelHeight + LayoutMetrics.verticalGap;
        }

        ELabel serialNoLabel = new ELabel(serialNumber);
        serialNoLabel.setFont(f);
        // The serial row spans the text column less two horizontal gaps.
        EBeanUtilities.added(serialNoLabel, panel, ix, iy, w - ml - 2 * LayoutMetrics.horizontalGap, LayoutMetrics.labelHeight);
        iy += LayoutMetrics.labelHeight + LayoutMetrics.verticalGap;

        ELabel alll = new ELabel(allRight);
        ELabel jhh = new ELabel(special);
        jhh.setFont(specFont);
        ELabel yz = new ELabel("  2010-2023 青岚数码集团。");
        EBeanUtilities.added(alll, panel, ix, iy, 0, 1 * fh);
        EBeanUtilities.added(jhh, panel, ix + alll.getWidth(), iy, 0, 1 * fh);
        EBeanUtilities.added(yz, panel, ix + alll.getWidth() + jhh.getWidth(), iy, 0, 1 * fh);

        if ("".length() > 0) {
            iy += fh;
            EBeanUtilities.added(new ELabel(""), panel, ix, iy, 0, 2 * fh);
            if ("".length() > 0) {
                iy += fh;
                EBeanUtilities.added(new ELabel(""), panel, ix, iy, 0, 2 * fh);
            }
        }
        iy += 1 * fh + LayoutMetrics.verticalGap;
        //许可使用协议部分
        int rx = ml;
        int ry = iy;
        int rw  = textWidth;
        // The notice fills whatever height of the upper area remains, so an extra user row
        // shortens it; e.g. mt = 300 and ry = 120 leave 180 pixels.
        int rhh = mt - ry;

        // First built with the shorter notice; when OS is 1 it is replaced below before any
        // further setup.
        ETextArea noticeText = new ETextArea(
                isCommercial?
                        "本产品由青岚数码集团和远山信息集团联合开发。\n" +
                                "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"
                        :
                        "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"
                , rw, rhh, true);

        // On OS 1 the non-commercial notice gains two further third-party lines; both variants end
        // with the same sentence naming the readme file.
        if(UIConstants.OS == 1 ){
            noticeText = new ETextArea(
                    isCommercial?
                            "本产品由青岚数码集团和远山信息集团联合开发。\n" +
                                    "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                    "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                    "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                    "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                    "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                    "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                    "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"
                            :
                            "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                    "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                    "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                    "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                    "本产品内置了方正字库，其版权归北京北大方正电子有限公司所有，您在使用该字库时需遵守方正公司于 https://www.foundertype.com/index.php/About/bookAuth/key/my_sysq.html 发布的商业授权政策说明。\n" +
                                    "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                    "本产品包含 libpng 库，其版权归 Alex Sample 和 Robin Example(1995-2004) 所有。\n" +
                                    "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                    "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"
                    , rw, rhh, true);
        }

        // Read-only and outside focus traversal, with a 20 DPI-adjusted right margin that keeps
        // text clear of the scroll bar.
        noticeText.setEditable(false);
        noticeText.setFocusable(false);
        noticeText.setMargin(new Insets(1, UIConstants.DPIAdjust(2), 0, UIConstants.DPIAdjust(20)));

        // The link starts at text length minus the 27-character file name minus the 4-character
        // trailing " 文件。", so it covers just the file name; e.g. a 500-character text gives start
        // 469 and length 27.
        String thirdpartytxt = "thirdpartylicensereadme.txt";
        int index = thirdpartytxt.length();
        String tmp = " 文件。";
        // 将末尾的 thirdpartylicensereadme.txt 设为链接
        noticeText.addLink(
                (isCommercial?
                        "本产品由青岚数码集团和远山信息集团联合开发。\n" +
                                "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"
                        :
                        "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
                                "青岚™、ACME®、ACMEWARE®、NovaLab® 是青岚数码集团在中国和其他国家的商标或注册商标。\n" +
                                "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
                                "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
                                "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
                                "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
                                "有关第三方代码/工具的版权声明和/或协议，具体请参见青岚办公 安装路径下的 thirdpartylicensereadme.txt 文件。"

                ).length()- index - tmp.length(), index, this);

        // The notice scrolls vertically only when its text exceeds the rhh height computed above.
        JScrollPane scrolp = EBeanUtilities.getPane(noticeText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrolp.getVerticalScrollBar().setFocusable(false);
        EBeanUtilities.added(scrolp, panel, rx, ry, rw, rhh);

        //按钮面板部分
        int by = ry + (mt - ry + LayoutMetrics.spacing);
        // The title bar spans the full dialog width and is placed at y = mt, between the upper
        // area and the warning.
        ETitle tt = new ETitle("", w);

        tt.added(panel, 0, mt);

        //警告面板部分
        ETextArea alarmText = new ETextArea(
                "警告: 本计算机程序受著作权法和国际公约保护。禁止反向工程、反向编译或反汇编。"
                        + "任何未经授权而对本程序进行全部或部分复制或传播的行为，都可能受到严厉的民事及刑事制裁，"
                        + "并将在法律允许的最大范围内追究相关责任。",
                0, 0, false);

        // The warning never shows a vertical scroll bar; its pane starts under the title bar and
        // its height, rh less one button height and two border gaps, ends above the buttons.
        alarmText.setEditable(false);
        alarmText.setFocusable(false);
        alarmText.setMargin(new Insets(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), 0, 0));

        JScrollPane scrolp1 = EBeanUtilities.getPane(alarmText, JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrolp1.getViewport().setViewSize(new Dimension(w,rh));
        scrolp1.getVerticalScrollBar().setFocusable(false);
        EBeanUtilities.added(scrolp1, panel, 0, mt + mcv, w,rh - LayoutMetrics.buttonHeight - 2 * LayoutMetrics.borderGap );

        // init receives the previous shared height, the total width w and the height mt + rh +
        // mcv; its result is kept for the next dialog.
        windowHeight = init(windowHeight, w, mt + rh + mcv);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the upgrade button takes this branch; the support button and null events take the
        // else branch.
        if (e.getSource() == upgradeButton) {
            // An invalid configuration stops the upgrade with a message before any setting is
            // changed.
            if(!AppConfig.isConfigValid()){
                MessageBox.show("w11549");
                return;
            }
            // Config entry 46 selects the mode: missing gives 0 and only 1 turns online mode on; a
            // non-numeric value throws.
            int s = 0;
            if (AppConfig.get(46) != null) {
                s = Integer.parseInt(AppConfig.get(46));
            }
            DocumentSettings ds = owner.getOptions();
            // The flag is stored in the owner's shared document settings, so it persists beyond
            // this dialog.
            if (s == 1) {
                ds.setOnlineMode(true);
            } else {
                ds.setOnlineMode(false);
            }
            if (ds.isOnlineMode()) {
                // Online upgrade does nothing when the activation info file under UserConfig
                // already exists or feature bit 4 of entry 17 is clear.
                String userDir = AppPaths.getPath(4);
                File infoFile = new File(userDir.concat(File.separator).concat("UserConfig").concat(File.separator).
                        concat("activationInfo.info"));

                int features = Integer.valueOf(AppConfig.get(17)).intValue();
                int chrHas = features & 4;
                boolean hasChr = false;
                if (chrHas != 0) {
                    hasChr = true;
                }

                if (infoFile.exists() || !hasChr) {
                    return;
                }

                // A failed activation check opens the activation UI with true; a passing check
                // opens it with false and switches the product to the full version.
                if (!ActivationManager.checkActivation()) {
                    owner.showActivation(true);

                } else{
                    owner.showActivation(false);
                    applyFullVersion();
                }
            }
            else
            {
                // Offline, config entry 45 equal to 0 opens the upgrade dialog; any other number
                // opens the license activation dialog.
                if(Integer.parseInt(AppConfig.get(45)) == 0)
                {
                    new UpgradeDialog(owner.getMainFrame(),owner,true,0,true).show();
                }
                else {
                    new LicenseActivationDialog(owner.getMainFrame(), true, owner, 1);
                }
            }

        }else{
            // A null event opens the third-party notice page; any other event opens the address in
            // config entry 2 and sets the dialog result to -1.
            if (e == null) {
                ExternalLinks.openLink("http://www.vendor.example/webch/thirdpartylicensereadme.txt");
            } else {
                ExternalLinks.openLink(AppConfig.get(2));
                super.setDialogResult(-1);
            }
        }
    }

    /**
     * Replaces each "(?)" found after position 0 with "R" for release builds followed by the
     * edition suffix; e.g. "Help(?).jar" with suffix "P" becomes "HelpRP.jar", while the path
     * written here holds no marker and is returned as it stands.
     */
    private String buildHelpPath(){
        String helpPath = "HelpFiles/HelpFiles.jar";
        String rdj = owner.releaseBuild ? "R" : "";
        String ver = owner.getEditionSuffix();
        if (ver != null) {
            rdj = rdj + ver;
        }
        int s;
        while ((s = helpPath.indexOf("(?)")) > 0) {
            String prefix = helpPath.substring(0, s);
            prefix = prefix + rdj;
            helpPath = prefix + helpPath.substring(s + 3);
        }
        return helpPath;
    }
    /**
     * Licensed products show a fixed text, others the serial from LicenseManager if set, and
     * otherwise only the caption; the leading space is trimmed by the caller.
     */
    private String getSerialText(boolean isLicensed){
        StringBuffer text = new StringBuffer(" ");
        text.append("产品序列号:    ");
        if (isLicensed) {
            text.append("SHOUQUANWENJIAN-MONGO");
        } else if (LicenseManager.serialNumber != null) {
            text.append(LicenseManager.serialNumber);
        }
        return text.toString();
    }

    /**
     * Every show or hide resets the dialog result to -1 once the superclass call returns.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        super.setDialogResult(-1);
    }


    /**
     * Reads Config/InstallInfo.ini under path 7 as a Properties file; a missing file, a missing
     * key or an IOException all return null, and the stream is closed in finally.
     */
    public String readInstallInfo(String typeStr) {
        FileInputStream in = null;
        try {
            File installInfoFile = new File(
                    AppPaths.getPath(7) +
                            File.separator + "Config" + File.separator + "InstallInfo.ini");

            if (!installInfoFile.exists()) {
                return null;
            }

            in = new FileInputStream(installInfoFile);
            Properties prop = new Properties();
            prop.load(in);
            return prop.getProperty(typeStr);

        } catch (IOException e1) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Converts the configuration to the full version: new feature flags, trial wording removed
     * from the names, shortened version, then the interface is refreshed.
     */
    public void applyFullVersion() {

        int flag = Integer.valueOf(AppConfig.get(17)).intValue();
        // Clears bit 4 and sets bit 1; e.g. flags 6 become 2, then 3.
        flag &= ~4;

        flag |= 1;

        String productName = AppConfig.get(6);

        // The name first passes through the position-6 rewrite rules, then the first "体验版" is
        // removed and the result trimmed.
        productName = formatConfigEntry(6, productName);
        productName = productName.replaceFirst("体验版", "").trim();

        owner.getMenuManager().setProductName(productName);

        String softType = AppConfig.get(9);
        // The regex drops the last dot and everything after it, e.g. "11.0.1234" becomes "11.0"; a
        // value with no dot is unchanged.
        String softVersion = AppConfig.get(7).replaceFirst("[.][^.]*$", "");
        softType = formatConfigEntry(9, softType);
        // Config entry 37 is used as a regular expression here, so regex characters in it act as
        // patterns; the entry is cleared in the update below.
        softType = softType.replaceFirst(AppConfig.get(37),"").trim();

        softVersion = formatConfigEntry(7, softVersion);

        // The license state is refreshed only when config entry 23 is 2 and the owner holds one.
        if ( Integer.valueOf(AppConfig.get(23)).intValue() == 2 && owner.licenseState!=null){
            owner.licenseState.refresh();
        }

        // 升级后，更新相关的配置信息
        AppConfig.setValues(new int[] {17,
                6, 9,
                5, 4,
                7, 37 },

                new String[] {Integer.toString(flag), productName, softType, "-1", "-1", softVersion, ""});

        // 切换后更新界面
        AppContext2 app = owner;
        // Runs after AppConfig.setValues, which pairs keys and values by position: 17 gets the new
        // flags, 6 and 9 the names, 5 and 4 get "-1", 7 the shortened version and 37 an empty
        // string.
        app.getActionManager().setProperty(657, 10,
                -1, Boolean.TRUE);
        app.getActionManager().setProperty(281, 10, -1, null);
    }

    /**
     * 按配置中与 position 对应的替换规则改写字符串
     * position : 配置项索引
     * newString : 要改写的字符串
     * @return 改写后的字符串，没有对应规则时返回原字符串
     */
    public String formatConfigEntry(int position, String newString )
    {
        // 首次调用时读取并缓存替换规则
        if( null == configEntries )
        {
            // Rules are ';'-separated, each of the form position,start,value,end with further
            // start,value,end triplets; a null config entry would throw here.
            String configInfo = AppConfig.get(33);
            // 通过';'分割
            configEntries = configInfo.split(";");
        }

        // When no rule's position matches, the input string is returned unchanged.
        String returnTemp = newString;
        for(String temp : (String[])configEntries)
        {
            if (temp != null ||temp != "")
            {
                // 通过','分割
                String []descriptn = temp.split(",");

                // 首项为配置项索引，非空时才比较
                if (descriptn[0].trim().length()>0 && Integer.parseInt(descriptn[0].trim()) == position ) {

                    // 如果没有变动的内容,直接返回
                    if ( descriptn.length < 4 )
                    {
                        // A matching rule with fewer than four fields has no triplet, so the input
                        // is returned; only the first rule for a position is ever used.
                        returnTemp = newString;
                        break;
                    }

                    // 将结果拼成String
                    StringBuffer result = new StringBuffer();

                    // Each triplet copies input from lastAlteration to start, then the new value;
                    // the last triplet appends input from end + 1, while earlier ones resume at
                    // end itself, e.g. "6,0,X,1,3,Y,4" turns "ABCDEF" into "XBCYF".
                    int percent = 0;
                    // 上一个变动处的结束位置
                    int lastAlteration = 0;
                    // 每三项为一组：起始位置、替换内容、结束位置
                    for(int i = 1; ( i + 3 ) <= descriptn.length; i=i+3){
                        // 构成变动格式的起始位置
                        int start = Integer.parseInt(descriptn[i].trim());
                        // 变动后的字符串
                        String newValue = descriptn[i+1];
                        // 构成变动格式的结束位置
                        int end = Integer.parseInt(descriptn[i+2].trim());

                        // Positions index the original string, so they must be ascending and
                        // within its length, or substring throws.
                        percent = start;
                        // 添加变动位置前的字符串
                        result.append(newString.substring(lastAlteration, percent));
                        // 添加变动
                        result.append(newValue);
                        // 如果是最后一个变动位置则截取剩余部分
                        if ( (i+6) > descriptn.length ) {
                            // 截取最后
                            result.append(newString.substring(end + 1));
                        } else {
                            // 不是最后一个位置
                            // 将结束位置作为下一个start
                            lastAlteration = end;
                        }
                    }
                    // The first matching rule ends the search.
                    returnTemp = result.toString();
                    break;
                }
            }
        }

        return returnTemp;
    }


    /**
     * 展开启动屏
     */
    public void extractStartImages() {
        // Images sit in the jar under this folder, named by numeric id and extension; each id pair
        // depends on whether OS is 0.
        final String IMAGE_PATH = "emo/rs/img/";
        int startPageImage = UIConstants.OS == 0 ? 2377 : 2378;
        int emptyStartPageImage = UIConstants.OS == 0 ? 2556 : 2557;
        int startDocumentImage = UIConstants.OS == 0 ? 2554 : 2555;
        int startSpreadsheetImage = UIConstants.OS == 0 ? 2550 : 2551;
        int startPresentationImage = UIConstants.OS == 0 ? 2552 : 2553;

        final String[] EXTENSIONS = { "bmp", "gif", "jpg" };
        final int BUFFER_SIZE = 4096;

        // One bit per target image, 31 in all; each copied entry clears its bit, and reaching 0
        // ends the jar scan early.
        int tag = 1 << 0 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4;

        // A missing jar is raised as an exception and handled by the catch below like any other
        // failure.
        File jar = new File(InstallKit.getInstallPath() + "Yozo_Office.jar");
        JarInputStream is = null;
        RandomAccessFile ras = null;
        try {
            if (!jar.exists()) {
                throw new NullPointerException("Yozo_Office.jar is missing !");
            }
            JarFile jf = new JarFile(jar);
            // Extensions are tried in order; for each whose start-page image exists, the other
            // four images with the same extension are expected too, since a null lookup makes
            // getName throw during the scan and lands in the catch.
            for (int j = 0; j < EXTENSIONS.length; j++) {
                ZipEntry entry = jf.getEntry(IMAGE_PATH + startPageImage + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                if (entry != null) {
                    ZipEntry entryss = jf.getEntry(IMAGE_PATH + startSpreadsheetImage + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    ZipEntry entrywp = jf.getEntry(IMAGE_PATH + startDocumentImage + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    ZipEntry entrypp = jf.getEntry(IMAGE_PATH + startPresentationImage + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    ZipEntry entrypdf = jf.getEntry(IMAGE_PATH + emptyStartPageImage + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    File file = new File(InstallKit.getInstallPath() + "System/start" + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    File fileSS = new File(InstallKit.getInstallPath() + "System/startss" + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    File fileWP = new File(InstallKit.getInstallPath() + "System/startwp" + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    File filePP = new File(InstallKit.getInstallPath() + "System/startpg" + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    File filePDF = new File(InstallKit.getInstallPath() + "System/startpdf" + EXTENSION_SEPARATOR + EXTENSIONS[j]);
                    // Target files under System are created empty first so RandomAccessFile can
                    // open each one in "rw" mode.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    if(!fileSS.exists()){
                        fileSS.createNewFile();
                    }
                    if(!fileWP.exists()){
                        fileWP.createNewFile();
                    }
                    if(!filePP.exists()){
                        filePP.createNewFile();
                    }
                    if(!filePDF.exists()){
                        filePDF.createNewFile();
                    }
                    is = new JarInputStream(new BufferedInputStream(new FileInputStream(jar)));
                    ZipEntry current = null;
                    int count = 0;
                    int offset = 0;
                    byte[] content;
                    boolean foundIt;
                    while (((current = is.getNextEntry()) != null)) {
                        foundIt = false;
                        // Directory entries are skipped; each file entry is matched by name
                        // against the five looked-up entries.
                        if (!current.isDirectory() && current.getName().equals(entry.getName())) {
                            ras = new RandomAccessFile(file, "rw");
                            foundIt = true;
                            tag &= ~(1 << 0);
                        } else if (!current.isDirectory() && current.getName().equals(entryss.getName())) {
                            ras = new RandomAccessFile(fileSS, "rw");
                            foundIt = true;
                            tag &= ~(1 << 1);
                        } else if(!current.isDirectory() && current.getName().equals(entrywp.getName())){
                            ras = new RandomAccessFile(fileWP, "rw");
                            foundIt = true;
                            tag &= ~(1 << 2);
                        } else if(!current.isDirectory() && current.getName().equals(entrypp.getName())){
                            ras = new RandomAccessFile(filePP, "rw");
                            foundIt = true;
                            tag &= ~(1 << 3);
                        } else if (!current.isDirectory() && current.getName().equals(entrypdf.getName())){
                            ras = new RandomAccessFile(filePDF, "rw");
                            foundIt = true;
                            tag &= ~(1 << 4);
                        }
                        if (foundIt) {
                            offset = 0;
                            content = new byte[BUFFER_SIZE];
                            // read returns bytes of the current entry until its end, so each image
                            // is copied in 4096-byte chunks.
                            while ((count = is.read(content, 0, BUFFER_SIZE)) > 0) {
                                offset += count;
                                ras.write(content, 0, count);
                            }
                            ras.close();
                            // Once all five bits are cleared, the remaining entries are not
                            // scanned.
                            if (tag == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the missing jar, shows message w10642 and closes this dialog.
            MessageBox.show( "w10642");
            close();
        } finally {
            // Closes the stream and the last opened file; errors while closing are logged, not
            // rethrown.
            try {
                if (is != null) {
                    is.close();
                }
                if (ras != null) {
                    ras.close();
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }

    }
}
