/*
 * Renders each row of a file list as a single reused label. getListCellRendererComponent copies
 * the FileItem's name, icon, path, size and date into fields and builds the size and date text.
 * paint then draws the selection box, the icon, a possibly shortened name and the date from those
 * fields. The two calls must run in that order for each row, because paint reads only what the
 * last setup left behind. The layout depends on the list width measured against two DPI-scaled
 * thresholds.
 */
package app.template.ui;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import app.filedialog.ShellFileIcons;
import app.filebrowser.AppStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FileCellRenderer extends ELabel implements ListCellRenderer {
	private Color background;
	private Color textColor;
	private Icon icon;
	private String name;
	private Object modified;
	private long size;
	private String path;
	private String dateText;
	private String sizeText;
	private boolean showDate;
	private boolean selected = false;
	/**
	 * Name column width. In mid-width rows the name is fitted into it and the date is drawn
	 * starting at this x.
	 */
	private int nameColumnWidth = UIConstants.DPIAdjust(152);
	/**
	 * Rows wider than this use the wide layout, where the name may extend to 120dp from the right
	 * edge and the date starts there.
	 */
	private int wideThreshold = UIConstants.DPIAdjust(272);
	private int rowHeight;
	private boolean special;
	/**
	 * X offset of the name text: the icon height plus 20dp. It is not reset, so a row without an
	 * icon keeps the previous row's value.
	 */
	private int iconSpace;
	private Color borderColor;
	private int width;
	private EBorder border;
	private SimpleDateFormat dateFormat;

	public FileCellRenderer(boolean showDate) {
		super();
		this.showDate = showDate;
		// The pattern is chosen once per renderer from the default locale: year first with 24-hour
		// time for simplified Chinese and Japanese, and month/day/year with AM/PM otherwise.
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
			this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		} else {
			this.dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
		}
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Row height and width are cached here because paint only sees these fields, not the list.
		rowHeight = list.getFixedCellHeight();
		width = list.getWidth();
		selected = isSelected;

		name = "";
		textColor = AppStyles.textColor;

		// 云文档界面节点图标、大小、修改日期
		if (value instanceof FileItem) {
			FileItem cloudDoc = (FileItem) value;
			name = cloudDoc.getName();
			modified = cloudDoc.getModified();
			icon = cloudDoc.getIcon();
			special = cloudDoc.isLinked();
			path = cloudDoc.getPath();
			// Linked items keep their raw path. Other items get the cloud root label, so "/"
			// becomes the label alone and "/a" becomes the label followed by "/a".
			path = special ? path : "/".equals(path) ? "云文档" : ("云文档" + path);
			size = cloudDoc.getSize();
			// These colors are set only for FileItem values. paint draws the selection box only
			// once background is non-null.
			background = ColorUtil.getColor(249, 249, 249);
			borderColor = ColorUtil.getColor(225, 225, 225);
		}

		if (icon != null) {
			iconSpace = icon.getIconHeight() + UIConstants.DPIAdjust(20);// icon后面字符左移位数
		}

		// A non-zero size goes through bytesToKilobytes and is shown with a " KB" suffix. A zero
		// size shows "--", or blank for linked items.
		if (size != 0) {
			size = ShellFileIcons.bytesToKilobytes(size);
			if (size - (int) size == 0) {
				sizeText = String.valueOf((int) size).concat(" KB");
			} else {
				sizeText = String.valueOf((int) size + 1).concat(" KB");
			}
		} else {
			sizeText = special ? "" : "--";
		}
		// The modified time may arrive as a Date or as epoch milliseconds in a Long. A zero Long,
		// null or any other type gives empty date text.
		if (modified != null) {
			if (modified instanceof Date) {
				dateText = dateFormat.format(modified);
			} else if (modified instanceof Long && ((Long) modified).longValue() != 0L) {
				Long m = (Long) modified;
				Date date = new Date(m.longValue());
				dateText = dateFormat.format(date);
			} else {
				dateText = "";
			}
		} else {
			dateText = "";
		}

		// One border instance is created on first use and shared by every row.
		if (border == null) {
			border = new EBorder(252);
		}
		setBorder(border);
		return this;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// 画选择区
		if (selected) {
			if (background != null) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width - 1, rowHeight - 1);

				g.setColor(borderColor);
				g.drawRect(0, 0, width - 1, rowHeight - 1);
			}
		}

		g.setFont(UIConstants.FONT);
		g.setColor(textColor);
		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		int lineHeight = fontMetrics.getHeight();

		// 画图标
		if (icon != null) {
			// The icon sits 10dp from the left and is centred vertically: a 50px row with a 16px
			// icon puts it at y 17.
			icon.paintIcon(this, g, UIConstants.DPIAdjust(10), (rowHeight - icon.getIconHeight()) / 2);
		}

		// 画文件名
		g.setColor(Theme.titleColor);
		Font font = Theme.titleFont;
		g.setFont(font);
		int rowNum = 1;
		// With a 50px row, a 16px line and 2dp of adjustment, y is (50 - 16 - 2) / 2 = 16.
		int y = (rowHeight - rowNum * lineHeight - UIConstants.DPIAdjust(2)) / 2;
		getFontMetrics(font);
		int nameWidth = EBeanUtilities.getTextWidth(name, font, 0, 0);
		// All three width bands shorten a name that is too wide. The bound is width minus 120dp
		// when wide, nameColumnWidth when mid-width, and width minus iconSpace when narrow. A
		// width of zero or less skips shortening.
		if (width > wideThreshold) { // 列表视图
			int maxNameWidth = width - UIConstants.DPIAdjust(120);// 文件名显示区域右边
			if (nameWidth + iconSpace > maxNameWidth) {// 文件名过长，缩写
				String newName = name;
				int dotWidth = fontMetrics.charWidth('.') * 3;
				int i = 0;
				// Each step leaves newName with i - 1 characters until it fits with the three-dot
				// width. For a 10-character name, a fit at i = 9 leaves 8 characters; then one
				// more is dropped and "..." appended, giving 7 characters plus the dots.
				for (i = name.length() - 1; i >= 1; i--) {
					newName = newName.substring(0, i - 1);
					if (EBeanUtilities.getTextWidth(newName, font, 0, 0) + iconSpace + dotWidth <= maxNameWidth) {
						break;
					}
				}
				// If the loop runs out (i ends at 0) or stops at i of 1 or 2, the name is painted
				// whole.
				if (i > 2) {
					newName = newName.substring(0, i - 2);
					name = newName + "...";
				}
			}
		} else if (width <= wideThreshold && width > nameColumnWidth) {// 列表视图
			int maxNameWidth = nameColumnWidth;
			if (nameWidth + iconSpace > maxNameWidth) {// 文件名过长，缩写
				String newName = name;
				int dotWidth = fontMetrics.charWidth('.') * 3;
				int i = 0;
				for (i = name.length() - 1; i >= 1; i--) {
					newName = newName.substring(0, i - 1);
					if (EBeanUtilities.getTextWidth(newName, font, 0, 0) + iconSpace + dotWidth <= maxNameWidth) {
						break;
					}
				}
				if (i > 2) {
					newName = newName.substring(0, i - 2);
					name = newName + "...";
				}
			}
		} else if (width > 0 && width <= nameColumnWidth) {// 文件名过长，缩写
			// In narrow rows the ellipsis is measured against the width left after the icon
			// offset.
			int maxNameWidth = width - iconSpace;
			if (nameWidth + iconSpace > width) {
				String newName = name;
				int dotWidth = fontMetrics.charWidth('.') * 3;
				int i = 0;
				for (i = name.length() - 1; i >= 1; i--) {
					newName = newName.substring(0, i - 1);
					if (EBeanUtilities.getTextWidth(newName, font, 0, 0) + dotWidth <= maxNameWidth) {
						break;
					}
				}
				if (i > 2) {
					newName = newName.substring(0, i - 2);
					name = newName + "...";
				}
			}
		}
		EBeanUtilities.paintText(g, name, iconSpace, y, font, 4);

		// 画修改时间
		font = UIConstants.FONT;
		g.setFont(font);
		rowNum = 1;
		lineHeight = getFontMetrics(font).getHeight();
		y = (rowHeight - rowNum * lineHeight - UIConstants.DPIAdjust(2)) / 2;
		int maxDateWidth = width - UIConstants.DPIAdjust(120);
		// Taking DPIAdjust as identity: a width of 300 puts the date at x 180, and a width of 200
		// puts it at x 152. A width of 100 gives a negative maxDateWidth, so no date is drawn.
		if (maxDateWidth > nameColumnWidth && width > wideThreshold) {
			EBeanUtilities.paintText(g, dateText, width - UIConstants.DPIAdjust(120), y, font, 4);
		} else if (maxDateWidth > 0 && maxDateWidth <= nameColumnWidth && width <= wideThreshold) {
			EBeanUtilities.paintText(g, dateText, nameColumnWidth, y, font, 4);
		}

	}

}
