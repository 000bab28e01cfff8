/*
 * Draws each row of a JList of files by hand. getListCellRendererComponent copies a FileItem's
 * title, icon, location, size and modification time into fields, and paint then draws from those
 * fields. One instance serves every cell, so paint depends on the fields set by the latest render
 * call and must follow it. The static RecentPanel.viewMode picks the layout: mode 0 is a single
 * line of columns, and mode 2 is a stacked tile with title, date and size on top, then location
 * and source below. Columns that would cross a right margin 52 scaled pixels from the edge are
 * truncated with "..." or dropped.
 */
package app.filebrowser;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import app.editor.input.SelectionUtil;
import app.template.ui.FileItem;
import app.filedialog.ShellFileIcons;
import game.commonkit.ColorUtil;
import emo.system.ImageLoader;

class FileListRenderer extends ELabel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first render call and reused for every later cell.
	 */
	private emo.ebeans.EBorder cellBorder;
	private boolean selected;

	final RecentPanel owner;

	/**
	 * Starts as the item's raw byte count and is then replaced by the value returned from
	 * ShellFileIcons.bytesToKilobytes.
	 */
	private long sizeBytes;
	private String sizeText;
	/**
	 * Either a Date or a Long millisecond value; any other type, null or a Long of 0 gives an
	 * empty date text.
	 */
	private Object dateValue;
	private Icon icon;
	private SimpleDateFormat fullDateFormat;
	private SimpleDateFormat timeFormat;
	private boolean isGraphicMode;

    private boolean isLocal;

	/**
	 * Left offset for the title and the first column: icon height plus 20 scaled pixels,
	 * recomputed only when an icon is present.
	 */
	private int iconAreaWidth;

	private int width;

	private int height;

	private Color bgColor;


	private String dateText;

	private String fileTitle;

	private String locationText;

	private Color clrBorder;

	private Color textColor;

	/**
	 * Both date patterns are chosen once from the default locale. Chinese and Japanese locales use
	 * 24-hour times, and every other locale falls into the last branch with 12-hour times and an
	 * AM/PM marker.
	 */
	public FileListRenderer(RecentPanel panel, boolean graphicMode) {
		owner = panel;

		this.selected = false;
		this.isGraphicMode = graphicMode;

        // 初始化日期格式化器
        java.util.Locale locale = java.util.Locale.getDefault();
        if (locale.equals(java.util.Locale.SIMPLIFIED_CHINESE)) {
            fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else if(locale.equals(java.util.Locale.JAPAN)||locale.equals(java.util.Locale.JAPANESE)){ 
						fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}else {
            fullDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
        }
        

        if (locale.equals(java.util.Locale.SIMPLIFIED_CHINESE)) {
            timeFormat = new SimpleDateFormat("HH:mm");
		} else if(locale.equals(java.util.Locale.JAPAN)||locale.equals(java.util.Locale.JAPANESE)){ 
						timeFormat = new SimpleDateFormat("HH:mm");
		}else {
            timeFormat = new SimpleDateFormat("hh:mm a");
        }
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Height comes from the list's fixed cell height and width from the whole list, so each
		// row is painted across the list's full width.
		height = list.getFixedCellHeight();
			width = list.getWidth();
		selected = isSelected;
		fileTitle = "";
		textColor = AppStyles.textColor;

		if (value instanceof FileItem) {
			FileItem fileItem = (FileItem) value;
			fileTitle = fileItem.toString();
			icon = fileItem.getIcon();
			isLocal = fileItem.isLinked();

			// 非本地文件显示为云文档下的路径
			String path = fileItem.getPath();
			// A root path "/" becomes the bare cloud label, and not the label followed by a slash.
			path = isLocal ? path : "/".equals(path) ? "云文档" : "云文档" + path;
			locationText = path;

			sizeBytes = fileItem.getSize();
			dateValue = fileItem.getModified();
            // Selection colours are assigned only for FileItem values; paint uses white while
            // bgColor is still null.
            this.bgColor = ColorUtil.getColor(0xf9, 0xf9, 0xf9);
            this.clrBorder = ColorUtil.getColor(0xE1, 0xE1, 0xE1);
		}

		if (icon != null) {
			iconAreaWidth = icon.getIconHeight() + UIConstants.DPIAdjust(20);
		}
		// A zero size gives no text for local items and "--" for the others.
		if (sizeBytes != 0) {
			sizeBytes = ShellFileIcons.bytesToKilobytes(sizeBytes);
			if (sizeBytes - (int) sizeBytes == 0) {
				sizeText = String.valueOf((int) sizeBytes).concat(" KB");
			} else {
				sizeText = String.valueOf((int) sizeBytes + 1).concat(" KB");
			}
		} else {
			sizeText = isLocal ? "" : "--";
		}
		// The today and yesterday prefixes come from comparing only the day of year of the
		// timestamp with that of the current time; other days use the full pattern.
		if(dateValue!=null) {
			Calendar cal = Calendar.getInstance();
			int today = cal.get(Calendar.DAY_OF_YEAR);
	
			if (dateValue instanceof java.util.Date) {
				cal.setTime((java.util.Date) dateValue);
				int fileDay = cal.get(Calendar.DAY_OF_YEAR);
				if (fileDay == today) {
					this.dateText = "今天 " + timeFormat.format(dateValue);
				}else if(fileDay == today-1) {
					this.dateText = "昨天 " + timeFormat.format(dateValue);
				}else {
					this.dateText = fullDateFormat.format(dateValue);
				}
			} else if (dateValue instanceof Long && (Long) dateValue != 0) {
				Date date = new Date((Long) dateValue);
				cal.setTime(date);
				int fileDay = cal.get(Calendar.DAY_OF_YEAR);
				if(fileDay == today) {
					// SimpleDateFormat.format accepts a Long directly as milliseconds, so this
					// gives the same text as formatting the Date built above.
					this.dateText = "今天 " + timeFormat.format(dateValue);
				}else if(fileDay == today-1) {
					this.dateText = "昨天 " + timeFormat.format(dateValue);
				}else {
					this.dateText = fullDateFormat.format(date);
				}
			} else {
				dateText = "";
			}
		}else {
			dateText = "";
		}	

		if (cellBorder == null) {
			cellBorder = new emo.ebeans.EBorder(252);
		}
		setBorder(cellBorder);
		return this;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Selected rows get a light grey fill and a frame inset by one scaled pixel, which keeps
		// its right and bottom edges inside the cell.
		if (selected && bgColor != null) {
			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);
			g.setColor(clrBorder);
			g.drawRect(0, 0, width - UIConstants.DPIAdjust(1), height - UIConstants.DPIAdjust(1));
		} else {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		}

		g.setFont(UIConstants.FONT);
		g.setColor(textColor);
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int fontHeight = fm.getHeight();

		// 绘制图标
		if (icon != null) {
			// The icon is centred vertically and inset 10 scaled pixels from the left.
			icon.paintIcon(this, g,UIConstants.DPIAdjust(10), (height - icon.getIconHeight()) / 2);
		}
		if (RecentPanel.viewMode == 0) {
			// lastX is the boundary that optional columns must not cross.
			int lastX = width - UIConstants.DPIAdjust(52);
			int x = iconAreaWidth;
			// Source types 0 and 1 add a source icon 300 scaled pixels past the icon area, then
			// the local or network label 20 further on, then advance another 130 before the
			// location column.
			if (RecentPanel.sourceType == 0 || RecentPanel.sourceType == 1) {
				x = x + UIConstants.DPIAdjust(300);
				if ((x + UIConstants.DPIAdjust(20)) < lastX) {
					Icon fileSourceIcon = ImageLoader.getIcon(isLocal ? 8311 : 8312);
					fileSourceIcon.paintIcon(this, g, x, height / 2 - fileSourceIcon.getIconHeight() / 2);
				}
				x = x + UIConstants.DPIAdjust(20);

				if ((x + fm.stringWidth(isLocal ? "本地文件" : "网络文件")) < lastX) {
					EBeanUtilities.paintText(
							g, 
							isLocal ? "本地文件" : "网络文件", 
							x, 
							height / 2 - fontHeight / 2, 
							UIConstants.FONT, 
							4
					);
				}
				x = x + UIConstants.DPIAdjust(130);
			}
			int sizeWidth = fm.stringWidth(sizeText);
			int widthAdj = 0;
			// An empty size text requires 30 more scaled pixels before the wide layout is chosen.
			if (sizeText != null && sizeText.length() == 0) {
				widthAdj = UIConstants.DPIAdjust(30);
			}
			// Wide layout. Example at scale 1 with a 16-pixel icon (iconAreaWidth 36) and source
			// columns on: x is 486, so a width of 1000 gives lastX 948, which is more than 846,
			// and the location may use 1000 - 196 - 486 = 318 pixels.
			if (lastX > (x + UIConstants.DPIAdjust(360) + widthAdj)) {
				float maxWidth = 0.0F;
				String text = this.locationText;
				float textWidth = SelectionUtil.stringWidth(text, fm);
				if (textWidth < width - UIConstants.DPIAdjust(196) - x) {
					EBeanUtilities.paintText(g, locationText, x, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				} else {
					int maxlen = width - UIConstants.DPIAdjust(196) - x;
					if (maxlen > 0 && textWidth > maxlen) {
						int nlen = SelectionUtil.truncateToWidth(text, maxlen, fm);
						// Keeps two fewer characters than truncateToWidth reports as fitting,
						// which makes room for the dots. The overwritten locationText is reset on
						// the next render call.
						locationText = text.substring(0, nlen - 2) + "...";
					}
					EBeanUtilities.paintText(g, locationText, x, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
				// Size starts 65 scaled pixels from the right edge, and the date is right-aligned
				// to end 95 from it.
				EBeanUtilities.paintText(g, sizeText, width - UIConstants.DPIAdjust(65), height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				EBeanUtilities.paintText(g, dateText, width - UIConstants.DPIAdjust(95) - fm.stringWidth(dateText), height / 2 - fontHeight / 2, UIConstants.FONT, 4);
			} else {
				// Narrow layout: the location is capped at 240 scaled pixels, the date is
				// right-aligned in the 120 pixels after it, and the size comes 140 further on.
				// Each of these is skipped if it would pass lastX.
				float maxWidth = 0.0F;
				String text = this.locationText;
				float textWidth = SelectionUtil.stringWidth(text, fm);
				if (textWidth < UIConstants.DPIAdjust(240)) {
					EBeanUtilities.paintText(g, locationText, x, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				} else {
					int maxlen = UIConstants.DPIAdjust(240);
					if (maxlen > 0 && textWidth > maxlen) {
						int nlen = SelectionUtil.truncateToWidth(text, maxlen, fm);
						locationText = text.substring(0, nlen - 2) + "...";
					}
					EBeanUtilities.paintText(g, locationText, x, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
				x = x + UIConstants.DPIAdjust(240);
				if ((x + fm.stringWidth(dateText)) < lastX) {
					EBeanUtilities.paintText(g, dateText, x + UIConstants.DPIAdjust(120) - fm.stringWidth(dateText), height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
				x = x + UIConstants.DPIAdjust(140);
				if ((x + fm.stringWidth(sizeText)) < lastX) {
					EBeanUtilities.paintText(g, sizeText, x, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
			}
			g.setColor(ColorUtil.getColor(100, 100, 100));
			int txtWidth = 320 * (isGraphicMode ? 290 :300) / 1980;
			// The title is drawn only when it is non-empty and the cell is wider than 26 scaled
			// pixels. Inside this branch viewMode is 0, so the limit becomes 300 scaled pixels.
			if (fileTitle != null && fileTitle.length() > 0 && width > UIConstants.DPIAdjust(26)) {
				txtWidth = width - iconAreaWidth - txtWidth;
				if (RecentPanel.viewMode == 0) {
					txtWidth = UIConstants.DPIAdjust(300);
				} else if (RecentPanel.viewMode == 2) {
					txtWidth = UIConstants.DPIAdjust(240);
					if (width - UIConstants.DPIAdjust(52) > iconAreaWidth + UIConstants.DPIAdjust(360) + fm.stringWidth(sizeText)) {
						txtWidth = width - UIConstants.DPIAdjust(196) - iconAreaWidth;
					}					
				}
				float maxWidth = 0.0F;
				String text = this.fileTitle;
				float textWidth = SelectionUtil.stringWidth(text, fm);
				// Unlike the location, the title keeps every character that fits before "..." is
				// added; a limit of zero or less blanks it.
				if (txtWidth > 0 && textWidth > txtWidth) {
					int nlen = SelectionUtil.truncateToWidth(text, txtWidth, fm);
					fileTitle = text.substring(0, nlen) + "...";
				} else if(txtWidth <=0) {
					fileTitle = "";
				}
			}else {
				fileTitle = "";
			}
			EBeanUtilities.paintText(g, fileTitle, iconAreaWidth, height / 2 - fontHeight / 2, UIConstants.FONT, 4);
		} else if (RecentPanel.viewMode == 2) {
			// Tile layout: rows are centred in 20-pixel bands starting 10, 30 and 50 scaled pixels
			// from the top, and an arrow icon sits at lastX, 37 scaled pixels above the bottom.
			int lastX = width - UIConstants.DPIAdjust(52);
			Icon nextIcon = ImageLoader.getIcon(8298);
			if (width > UIConstants.DPIAdjust(37)) {
				nextIcon.paintIcon(this, g, lastX, height - UIConstants.DPIAdjust(37));
			}
			int x = iconAreaWidth;
			// The location and source rows appear only for source type 0.
			if (RecentPanel.sourceType == 0) {
				EBeanUtilities.paintText(g, locationText, x, UIConstants.DPIAdjust(30) + UIConstants.DPIAdjust(20) / 2 - UIConstants.DPIAdjust(fontHeight) / 2, UIConstants.FONT,
						4);
	
				Icon fileSourceIcon = ImageLoader.getIcon(isLocal ? 8311 : 8312);
				if ((x + UIConstants.DPIAdjust(20)) < lastX) {
					fileSourceIcon.paintIcon(this, g, iconAreaWidth, UIConstants.DPIAdjust(50) + UIConstants.DPIAdjust(20) / 2
							- fileSourceIcon.getIconHeight() / 2);
				}
	
				if ((x + fm.stringWidth(isLocal ? "本地文件" : "网络文件")) < lastX) {
					EBeanUtilities.paintText(
						g, 
						isLocal ? "本地文件" : "网络文件", 
						iconAreaWidth + UIConstants.DPIAdjust(20), 
						UIConstants.DPIAdjust(50) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, 
						UIConstants.FONT, 
						4
					);
				}
			}
			// Same wide or narrow choice as list mode, but the threshold includes the size text
			// width. Wide puts the date 196 and the size 65 scaled pixels from the right edge.
			if (lastX > (x + UIConstants.DPIAdjust(360) + fm.stringWidth(sizeText))) {
				EBeanUtilities.paintText(g, sizeText, width - UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, UIConstants.FONT, 4);
				EBeanUtilities.paintText(g, dateText, width - UIConstants.DPIAdjust(196), UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, UIConstants.FONT, 4);
			} else {
				x = x + UIConstants.DPIAdjust(240);
				if ((x + fm.stringWidth(dateText)) < lastX) {
					EBeanUtilities.paintText(g, dateText, x, UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
	
				x = x + UIConstants.DPIAdjust(140);
				if ((x + fm.stringWidth(sizeText)) < lastX) {
					EBeanUtilities.paintText(g, sizeText, x, UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, UIConstants.FONT, 4);
				}
			}
			// The title goes on the top row in black.
			g.setColor(Color.BLACK);
			EBeanUtilities.paintText(
					g, 
					fileTitle, 
					iconAreaWidth, 
					UIConstants.DPIAdjust(10) + UIConstants.DPIAdjust(20) / 2 - fontHeight / 2, 
					UIConstants.FONT, 
					4
			);
		}
	}
}
