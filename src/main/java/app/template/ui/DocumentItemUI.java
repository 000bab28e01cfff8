/*
 * Draws one row of a file list: an icon on the left, a title band on top, and a detail band below
 * with the path on the left and the date and size on the right. The constructor copies everything
 * it needs from the FileItem once, pre-formats the size and date text, and works out where the
 * text column starts. paint then re-reads the component size, shortens the path and title to fit,
 * draws the selection or rollover box, and places the text at fixed band offsets. Two flags taken
 * from the file choose the layout: isFolder (from isLinked) picks the paint branch and skips the
 * path label, and compact (from isFolder) reduces the other branch to a title and a date.
 */
package app.template.ui;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import app.editor.input.SelectionUtil;
import app.filedialog.ShellFileIcons;
import app.filebrowser.AppStyles;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class DocumentItemUI extends BasicButtonUI
{

    private FileItem document;

    private Color accentColor;

    /**
     * Starts from the item's current size; paint refreshes both values on every call.
     */
    private int cachedWidth; // 最新的尺寸

    private int cachedHeight;

    private String title; // 主要信息，对于文件来说，为文件名称

    private String path; // 文件路径

    /**
     * Left edge of the title and path column; the icon is centred in the space to its left.
     */
    private int textX; // 显示标题的起始x坐标

    private boolean isFolder;

    /**
     * Raw byte count from the file, replaced in the constructor by the kilobyte figure.
     */
    private long size;// 文件大小

    /**
     * Either a Date or epoch milliseconds as a Long; any other type yields an empty date text.
     */
    private Object modified;// 修改日期

    Color fillColor;

    Color borderColor;

    Icon icon;

    /**
     * Right-aligned on the detail band; "--" for a zero-size item whose isFolder flag is false,
     * and empty when the flag is true.
     */
    String sizeText;

    /**
     * Chosen from the default locale at construction, so a later locale change does not reach rows
     * that already exist.
     */
    private SimpleDateFormat dateFormat;

    private boolean compact;

    String dateText;

    public DocumentItemUI(DocumentItem item, FileItem file)
    {
        cachedWidth = item.getWidth();
        cachedHeight = item.getHeight();

        // date format
        final Locale defaultLocale = Locale.getDefault();
        // Simplified Chinese gets a 24-hour year-month-day pattern and Japan or Japanese the same
        // with slashes. Every other locale gets month/day with a two-digit year on a 12-hour clock
        // with an AM/PM marker.
        if (defaultLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (defaultLocale.equals(Locale.JAPAN) || defaultLocale.equals(Locale.JAPANESE)) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
        }

        title = "";

        accentColor = AppStyles.ACCENT_COLOR;

        // The title is whatever toString returns for the file, so the empty string set above is
        // replaced here.
        title = file.toString();

        isFolder = file.isLinked();

        compact = file.isFolder();

        path = file.getPath();

        // When isFolder is false the path is shown under a fixed label: the root "/" becomes the
        // label alone, and any other path becomes the label, a colon, then the path.
        path = isFolder ? path : "/".equals(path) ? "云文档" : "云文档 : " + path;

        size = file.getSize();

        modified = file.getModified();

        // Light grey fill and slightly darker border, shared by the selected and rollover states.
        fillColor = ColorUtil.getColor(249, 249, 249);
        borderColor = ColorUtil.getColor(225, 225, 225);

        icon = file.getIcon();

        // Example, if DPIAdjust returns its argument unchanged: a 16-pixel icon gives 20 + 16 + 10
        // = 46, and with no icon the text starts at 20.
        textX = UIConstants.DPIAdjust(20);

        // 图标不为空，标题起始坐标增加 (icon高度 + 10)
        if (icon != null) {
            textX += icon.getIconHeight() + UIConstants.DPIAdjust(10);
        }

        // format size text
        if (size != 0) {
            size = ShellFileIcons.bytesToKilobytes(size);
            if (size - (int) size == 0L) {
                sizeText = String.valueOf((int) size) + " KB";
            } else {
                sizeText = String.valueOf((int) size + 1) + " KB";
            }

        } else {
            sizeText = isFolder ? "" : "--";
        }

        // A Long of 0 counts as no date, the same as null.
        if (modified != null) {
            if (modified instanceof Date) {
                dateText = dateFormat.format(modified);
            } else if (modified instanceof Long) {
                if ((Long) modified != 0L) {
                    Date date = new Date((Long) modified);
                    dateText = dateFormat.format(date);
                } else {
                    dateText = "";
                }
            } else {
                dateText = "";
            }
        } else {
            dateText = "";
        }

    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        // The cast requires this UI to be installed only on DocumentItem components.
        DocumentItem item = (DocumentItem) c;

        ButtonModel model = item.getModel();

        // Size is re-read on every paint so that truncation and right alignment follow resizes.
        cachedWidth = item.getWidth();

        cachedHeight = item.getHeight();

        // The path may use the width minus 100 scaled pixels. When it is wider, it is cut to what
        // fits less two characters and an ellipsis is added. The result is stored back in the
        // field, so later paints start from the shortened text. Strings of one character are left
        // alone.
        if (this.path != null && this.path.length() > 1) {
            float len = 0;
            String t = this.path;

            len = SelectionUtil.stringWidth(t,
                    item.getFontMetrics(item.getFont()));

            int width = cachedWidth - UIConstants.DPIAdjust(100);

            if (width > 0 && len > width) {
                int fitLen = SelectionUtil.truncateToWidth(t,
                        width,
                        item.getFontMetrics(item.getFont()));
                this.path = t.substring(0, fitLen - 2) + "...";
            }
        }

        if (this.title != null && this.title.length() > 1) {
            float len = 0;

            String t = this.title;

            len = SelectionUtil.stringWidth(t,
                    item.getFontMetrics(item.getFont()));

            // The title gets the width minus 200 scaled pixels and keeps every character that fits
            // before the ellipsis; a width budget of zero or less turns shortening off.
            int width = cachedWidth - UIConstants.DPIAdjust(200);

            if (width > 0 && len > width) {
                int fitLen = SelectionUtil.truncateToWidth(t,
                        width,
                        item.getFontMetrics(item.getFont()));
                this.title = t.substring(0, fitLen) + "...";
            }
        }

        // Selected and rollover draw the same box; the border is drawn one pixel in so its right
        // and bottom edges fall inside the component.
        if (model.isSelected() && fillColor != null) {

            g.setColor(fillColor);
            g.fillRect(0, 0, cachedWidth, cachedHeight);

            g.setColor(borderColor);
            g.drawRect(0, 0, cachedWidth - UIConstants.DPIAdjust(1), cachedHeight - UIConstants.DPIAdjust(1));

        } else if (model.isRollover()) {

            g.setColor(fillColor);
            g.fillRect(0, 0, cachedWidth, cachedHeight);

            g.setColor(borderColor);
            g.drawRect(0, 0, cachedWidth - UIConstants.DPIAdjust(1), cachedHeight - UIConstants.DPIAdjust(1));
        }

        // 图标
        if (icon != null) {
            // Icon x is half the gap left of the text column after removing the 10-pixel spacer;
            // with textX 46 and a 16-pixel icon it is (46 - 10 - 16) / 2 = 10.
            paintIcon(g, item, new Rectangle((textX - UIConstants.DPIAdjust(10) - icon.getIconWidth()) / 2, (cachedHeight - icon.getIconHeight()) / 2, icon.getIconWidth(),
                    icon.getIconHeight()));
        }

        {
            if (!isFolder) {
                g.setColor(Theme.titleColor);

                Font font = Theme.titleFont;
                g.setFont(font);

                FontMetrics fm = item.getFontMetrics(font);
                int fontHeight = fm.getHeight();

                int h = 1; // 行数
                // Used only by the compact layout, where it is recomputed with the detail font.
                int startY = (cachedHeight - (h * fontHeight) - UIConstants.DPIAdjust(2)) / 2;

                // Title band: a 20-pixel slot starting 10 pixels down, with the text centred in
                // it; a 16-pixel font gives 10 + 10 - 8 = 12.
                int textY = UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;
                EBeanUtilities.paintText(g, this.title, textX,
                        textY,
                        font, 4);

                // 文件路径
                g.setColor(Theme.detailColor);

                font = UIConstants.FONT;
                fm = item.getFontMetrics(font);
                fontHeight = fm.getHeight();

                // Measured for the date and used to right-align it with a margin of two scaled
                // 10-pixel units.
                int fixedWidth = fm.stringWidth(this.dateText);
                // Compact rows show only the date, centred vertically in the whole row; path and
                // size are not drawn.
                if (compact) {
                    startY = (cachedHeight - (h * fontHeight) - UIConstants.DPIAdjust(2)) / 2;
                    EBeanUtilities.paintText(g, this.dateText, cachedWidth - fixedWidth - 2 * UIConstants.DPIAdjust(10),
                            startY,
                            font, 4);
                } else {
                    // The second band starts at 30, directly below the title band, and holds the
                    // path on the left and the size on the right.
                    textY = UIConstants.DPIAdjust(30) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                    EBeanUtilities.paintText(g, this.path, textX,
                            textY,
                            font, 4);

                    // 文件时间
                    textY = UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                    // The date shares the title band, right-aligned.
                    EBeanUtilities.paintText(g, this.dateText, cachedWidth - fixedWidth - 2 * UIConstants.DPIAdjust(10),
                            textY,
                            font, 4);

                    // 文件大小
                    fixedWidth = fm.stringWidth(this.sizeText);
                    textY = UIConstants.DPIAdjust(30) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                    EBeanUtilities.paintText(g, this.sizeText, cachedWidth - fixedWidth - 2 * UIConstants.DPIAdjust(10),
                            textY,
                            font, 4);
                }

            } else {
                // 文件夹类型

                // 文件名称
                g.setColor(Theme.titleColor);

                Font font = Theme.titleFont;
                g.setFont(font);

                FontMetrics fm = item.getFontMetrics(font);
                int fontHeight = fm.getHeight();

                // 文件名称
                int textY = UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;
                EBeanUtilities.paintText(g, this.title, textX,
                        textY,
                        font, 4);

                // 文件路径
                g.setColor(Theme.detailColor);

                font = UIConstants.FONT;
                g.setFont(font);

                fm = item.getFontMetrics(font);
                fontHeight = fm.getHeight();

                // Same two-band layout as the non-compact branch above, with no compact variant.
                textY = UIConstants.DPIAdjust(30) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                EBeanUtilities.paintText(g, this.path, textX,
                        textY,
                        font, 4);

                // 修改日期
                int fixedWidth = fm.stringWidth(this.dateText);
                textY = UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                EBeanUtilities.paintText(g, this.dateText, cachedWidth - fixedWidth - 2 * UIConstants.DPIAdjust(10),
                        textY,
                        font, 4);

                // 文件大小
                fixedWidth = fm.stringWidth(this.sizeText);
                textY = UIConstants.DPIAdjust(30) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2;

                EBeanUtilities.paintText(g, this.sizeText, cachedWidth - fixedWidth - 2 * UIConstants.DPIAdjust(10),
                        textY,
                        font, 4);
            }
        }

    }

}
