/*
 * Renders a file entry, taken from either a FileData record or a FileItem, as a clickable
 * task-pane row, and opens that file when the row is clicked. Each constructor stores one of the
 * two sources and leaves the other null, then installs the inner UI delegate, which captures the
 * name, icon and a date label from getDate when it is created. Painting draws a highlight on
 * selection or rollover, then the icon, the name on the left and the date label right-aligned,
 * shortening both with ellipses when the row is too narrow. The button listens to itself, so a
 * click reaches actionPerformed, which loads native FileData entries directly or prepares a cloud
 * file action for unlinked items.
 */
package emo.ebeans.taskpane;

import static emo.ebeans.UIConstants.DPIAdjust;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;

import app.template.ui.FileItem;
import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.editor.input.SelectionUtil;
import app.recent.FileData;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Exactly one of data and listDate is set, depending on the constructor used; getDate and
 * actionPerformed test data for null to tell which source is present.
 */
public class ETPPathButton extends EButton implements ActionListener {
    private FileData data;
    private FileItem listDate;

    private AppContext2 mainControl;

    /**
     * Only stored and returned here through setLimit and isLimit; nothing in this class reads it
     * for painting or clicks.
     */
    private boolean isLimit = false;

    private boolean isNative;

    public ETPPathButton(AppContext2 mainControl, FileData data) {
        super(data.getPath());
        this.data = data;
        this.mainControl = mainControl;
        isNative = data.isNative();
        setIcon(data.getIcon());
        setFont(UIConstants.FONT);
        // data must already be assigned here, because the delegate's constructor calls getDate,
        // which reads this button's data field.
        setUI(new TPButtonUI(data));
        setCursor(EBeanUtilities.getHandCursor());
        addActionListener(this);
    }

    public ETPPathButton(AppContext2 mainControl, FileItem listDate) {
        super(listDate.getPath());
        this.listDate = listDate;
        this.mainControl = mainControl;
        // For cloud items the native flag comes from isLinked, so a linked item counts as native.
        isNative = listDate.isLinked();
        setIcon(listDate.getIcon());
        setFont(UIConstants.FONT);
        setUI(new TPButtonUI(listDate));
        setCursor(EBeanUtilities.getHandCursor());
        addActionListener(this);
    }
    public boolean isNative() {
        return isNative;
    }

    public FileItem getFileListData() {
        return listDate;
    }

    public FileData getFileData() {
        return data;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean b) {
        isLimit = b;
    }

    /**
     * Picks a date pattern from the default locale, then turns the modified value into a fixed
     * label when its day-of-year equals today's, a second label when it is one less, and a
     * formatted date otherwise. Accepts either a Date or a nonzero Long of epoch milliseconds;
     * null, zero or any other type gives an empty string.
     */
    public String getDate() {
        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = null;
        String fileDate = null;
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
            dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        else
            dateFormat = new SimpleDateFormat("MM/dd/yy");
        // FileData supplies getModifiedTime and FileItem supplies getModified, so the source that
        // was set decides the call.
        Object date = data == null ? listDate.getModified() : data.getModifiedTime();
        if (date != null) {
            Calendar cal = Calendar.getInstance();

            int nowYear = cal.get(Calendar.DAY_OF_YEAR);
            if (date instanceof java.util.Date) {
                cal.setTime((java.util.Date) date);

                int day = cal.get(Calendar.DAY_OF_YEAR);
                if (day == nowYear)
                    fileDate = "\u4eca\u5929";
                else if (day == (nowYear - 1))
                    fileDate = "\u6628\u5929";
                else
                    fileDate = dateFormat.format(date);
            } else if (date instanceof Long && ((Long) date) != 0) {
                java.util.Date theDate = new java.util.Date(((Long) date)
                        .longValue());
                cal.setTime(theDate);
                int day = cal.get(Calendar.DAY_OF_YEAR);
                if (day == nowYear)
                    fileDate = "\u4eca\u5929";

                else if (day == (nowYear - 1))
                    fileDate = "\u6628\u5929";
                else
                    fileDate = dateFormat.format(theDate);
            } else
                fileDate = "";
        } else
            fileDate = "";
        return fileDate;
    }

    /**
     * Caches display values when it is created; width and height read here are refreshed on every
     * paint, because the button may not be sized yet.
     */
    class TPButtonUI extends BasicButtonUI {
        private FileData data;
        private FileItem listData;
        private int width, height;
        private String str = "";
        private String path;  	//文件存放路径
        private boolean isNative;
        private Object date;
        String fileDate;
        Color color;	//按钮背景色

        Color borderColor;			//按钮边框颜色
        private Color textColor;	//文字颜色
        private SimpleDateFormat formatter; 	//日期格式化工具
        Icon icon;
        private boolean isWeb;

        public TPButtonUI(FileData data){
            this.width = ETPPathButton.this.getWidth();
            this.height = ETPPathButton.this.getHeight();
            this.isWeb = isWeb;
            this.str = "";
            this.str = data.toString();
            this.isNative = data.isNative();
            this.path = data.getPath();
            date = data.getModifiedTime();
            // Calls the enclosing button's getDate, so the label reflects whichever source the
            // button holds, not the argument passed to this constructor.
            this.fileDate = getDate();
            this.color = ColorUtil.getColor(0xe1, 0xe1, 0xe1);
            this.borderColor = ColorUtil.getColor(0xc0, 0xc0, 0xc0);
            this.icon = data.getIcon();
        }

        private String fileid;
        public TPButtonUI(FileItem listData){
            this.width = ETPPathButton.this.getWidth();
            this.height = ETPPathButton.this.getHeight();
            this.isWeb = isWeb;
            this.str = "";
            this.str = listData.toString();
            this.isNative = listData.isLinked();
            this.path = listData.getPath();
            date = listData.getModified();
            this.fileDate = getDate();
            this.color = ColorUtil.getColor(0xe1, 0xe1, 0xe1);
            this.borderColor = ColorUtil.getColor(0xc0, 0xc0, 0xc0);
            this.icon = listData.getIcon();
            fileid = listData.getFileId();
        }

        /**
         * Selection, when a background colour exists, and rollover draw the same highlight: a fill
         * from a 10-unit left inset to the right edge and a border pulled in by 1 so it stays
         * inside the bounds.
         */
        public void paint(Graphics gh, JComponent c) {
            Graphics g1 = gh;
            ETPPathButton b = (ETPPathButton) c;
            ButtonModel model = b.getModel();
            width = b.getWidth();
            height = b.getHeight();
            if(model.isSelected() && color != null) {
                g1.setColor(color);
                g1.fillRect(DPIAdjust(10), 0, width - DPIAdjust(10), height);
                g1.setColor(borderColor);
                g1.drawRect(DPIAdjust(10), 0, width - DPIAdjust(10) - DPIAdjust(1), height - DPIAdjust(1));
            }
            else if(model.isRollover()) {
                g1.setColor(color);
                g1.fillRect(DPIAdjust(10), 0, width - DPIAdjust(10), height);
                g1.setColor(borderColor);
                g1.drawRect(DPIAdjust(10), 0, width - DPIAdjust(10) - DPIAdjust(1), height - DPIAdjust(1));
            }
            Font font = b.getFont();
            g1.setFont(font);
            g1.setColor(textColor);
            FontMetrics fm = b.getFontMetrics(font);
            if (icon != null) {
                paintIcon(g1, (JComponent)b,
                        new Rectangle(DPIAdjust(16), LayoutMetrics.TEXT_Y, icon.getIconWidth(), icon.getIconHeight()));
            }
            g1.setColor(ColorUtil.getColor(0x666666));
            String displayStr = str;
            String displayDateStr = fileDate;
            // Space left after a 16-unit margin on each side and one padding; when nothing
            // remains, no text is drawn.
            int totalLen = width - DPIAdjust(16)* 2-LayoutMetrics.PADDING;
            if (totalLen <= 0) {
                return;
            }
            float strWidth = SelectionUtil.stringWidth(str, fm);
            int fullStrLen = icon.getIconWidth() + (int) strWidth + fm.stringWidth(fileDate) + LayoutMetrics.PADDING * 2;
            // When the row overflows, the name is limited to two thirds of this width and the date
            // to one third. For example, with strLen 240 the name is cut to fit 160 and the date
            // to 80.
            int strLen = width - DPIAdjust(16) - icon.getIconWidth() - LayoutMetrics.PADDING * 2;
            if (fullStrLen > totalLen) {
                if (str != null && str.length() > 1) {
                    int length = (strLen * 2) / 3;
                    int charIndex = SelectionUtil.truncateToWidth(str, length, fm);
                    displayStr = str.substring(0, charIndex)+ "...";
                }
                if (displayStr != null && fileDate != null && fileDate.length() > 1) {
                    int wid = strLen / 3;
                    int s = fm.stringWidth(fileDate);
                    if (wid > 0 && s > wid) {
                        displayDateStr = getSubString(fm, displayDateStr, wid, s);
                    }
                    // getSubString returns null when too few characters remain, so this falls back
                    // to the first character plus an ellipsis, used only if that still fits in
                    // wid; otherwise the date is skipped.
                    if (displayDateStr == null) {
                        int minLength = fm.stringWidth(fileDate.substring(0, 1) + "...");
                        if (wid >= minLength) {
                            displayDateStr = fileDate.substring(0, 1) + "...";
                        }
                    }
                }
            }

            EBeanUtilities.paintText(g1, displayStr,
                    DPIAdjust(16) + icon.getIconWidth() + LayoutMetrics.PADDING, LayoutMetrics.TEXT_Y, font, 4);
            if (displayStr != null && displayDateStr != null) {
                // The date is right-aligned, ending one padding before the right edge.
                EBeanUtilities.paintText(g1, displayDateStr,
                        width - fm.stringWidth(displayDateStr) - LayoutMetrics.PADDING, LayoutMetrics.TEXT_Y, font, 4);
            }

        }

        /**
         * Starts from the full date width plus three dots and removes characters from the end
         * until the total fits wid, then keeps the text before that index, less two more
         * characters, and appends an ellipsis. For example, with 6-pixel characters, 3-pixel dots,
         * "12/31/24" (s 48) and wid 40: 57, 51, 45, then 39 at index 5, giving "12/...". Returns
         * null when the stop index is 2 or less, or when nothing fits.
         */
        private String getSubString(FontMetrics fm, String fileDate, int wid, int s) {
            int strLen = fileDate.length();
            String displayDateStr = null;
            int length = s + fm.charWidth('.') * 3;
            int charIndex = 0;

            for (int i = strLen - 1; i >= 0; i--) {
                char c = fileDate.charAt(i);
                length -= fm.charWidth(c);

                if (length <= wid) {
                    charIndex = i;
                    break;
                }
            }

            if (charIndex > 2) {
                displayDateStr = fileDate.substring(0, charIndex-2)+ "...";
            }
            return displayDateStr;
        }

    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof ETPPathButton) {
            ETPPathButton btn = (ETPPathButton) obj;
            FileData data = btn.getFileData();
            try {
                // FileData entries are handled first; a cloud FileItem is considered only when
                // data is null and a cloud account is active.
                if (data != null) {
                    String name = data.toString();
                    String realPath = data.getPath();
                    // Non-native FileData entries are ignored. The name is joined to its folder
                    // with "/" for ftp URLs and with the platform separator otherwise.
                    if (data.isNative()) {
                        if (realPath.toLowerCase().startsWith("ftp://"))
                            realPath += "/";
                        else
                            realPath += File.separator;
                        String path = realPath + name;
                        mainControl.getDocumentLoader().loadText(path, 1, 1, "");
                    }
                }
                else if (CloudAccount.getCurrent() != null) {
                    FileItem itemData = btn.getFileListData();
                    if (itemData != null) {
                        String name = itemData.toString();
                        String realPath = itemData.getName();
                        // Only unlinked items are sent to the cloud path: a file-info object
                        // marked downloadable, carrying the item's id, name and real path, updates
                        // the menu state through a source rooted at "/" before the command runs.
                        if (!itemData.isLinked()) {
                            CloudFileSource source = new CloudFileSource(CloudAccount.getUserProperties(), "/");
                            SimpleFileinfo fileInfo = new SimpleFileinfo();
                            fileInfo.setCanDownload(true);
                            fileInfo.setFileId(itemData.getFileId());
                            fileInfo.setFileName(name);
                            fileInfo.setRealPath(realPath);
                            source.updateMenuState(mainControl, fileInfo);
                            mainControl.executeCommand(8192, null);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while opening is printed and swallowed, so the click leaves the pane
                // unchanged.
                ex.printStackTrace();
            }
        }
    }


}
