/*
 * Draws file entries in a list or combo popup as indented rows with an icon. Twenty left-indent
 * borders are built once, at 8 pixels per level and capped at a maximum indent. The label text
 * depends on the entry's column code. On OS 0 the icon is a shell icon chosen by column; elsewhere
 * it is a stock icon chosen by type. Colours are worked out when a cell is prepared and applied in
 * paint, which draws a rounded highlight behind the text before the normal label painting.
 */
package app.filedialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class FileListCellRenderer extends ELabel implements ListCellRenderer {
	private Color textColor;
	private Color backColor;
	File [] iconFiles;
	public static final int INDENT_UNIT = 8; 				// 缩进单位宽度，单位：象素
	private Color defaultTextColor = Color.gray;			// 不可用项的字体颜色：灰色
	private int maxIndent;
	private Border[] indentBorders;

	public FileListCellRenderer(){
		// The default caps indentation at 150 pixels.
		initIndentBorders(150);
	}

	public FileListCellRenderer(int maxIndent){
		initIndentBorders(maxIndent);
	}
	
	/**
	 * @param maxIndent 缩进量的最大值
	 */
	private void initIndentBorders(int maxIndent) {
		this.maxIndent = maxIndent;
		indentBorders = new Border[20];
		int len = indentBorders.length;
		for(int i=0; i<len; i++){
			// Level i gets i × 8 pixels, clipped to the cap: with the default cap, level 19 would
			// be 152 and becomes 150.
			int indent = i * INDENT_UNIT;
			if(indent > maxIndent)
				indent = maxIndent;
			indentBorders[i] = new EmptyBorder(0, indent, 0, 0);
		}
		// Transparent, so the background that paint fills itself is what shows.
		setOpaque(false);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// A null value returns the renderer unchanged, keeping whatever text and icon it last had.
		if(value == null) return this;
		Object icon = null;
		String v=null;
		int column = ((FileEntry)value).getColumn();
		
		switch(column){
			case 2:v = ((FileEntry)value).getDisplayName();break;
			case 5: v = ((FileEntry)value).getPath();
				if(v.trim().equals("")) v = "整个网络";
				if(UIConstants.OS == 0) if(v.startsWith("\\\\")) v = v.substring(2);
				break;
			case 6: v = value.toString();break;
			case 7: v = "ftp://"+value.toString();break;
			case 11: v = afterLastSlash(value.toString());break;
			case 13: v = ((FileEntry)value).getDisplayName();break;
			case 4: {
				if(UIConstants.OS == 0) v = lastPathSegment(value.toString());
				else {
					String path = value.toString();
					if(path.startsWith("/")) path = path.substring(1);
					v = lastPathSegment(path);
				}
				break;
			}
			default: v = lastPathSegment(value.toString());break;
		}
		// A leading space pads the text; paint trims it off again when measuring.
		setText(" "+v);
				
		boolean isEnabled = true;
		if(value instanceof FileEntry){
			FileEntry fe = (FileEntry)value;  
			isEnabled = fe.isEnabled();
			if(UIConstants.OS == 0){
				// Home folder files are fetched once on first use and then reused. Columns 1, 2
				// and 3 use entries 0, 2 and 1 of that array.
				if(iconFiles == null) iconFiles = ShellFileIcons.refreshHomeFiles();
				if(column == 1) setIcon(ShellFileIcons.getFileIcon(iconFiles[0]));
				else if(column == 2) setIcon(ShellFileIcons.getFileIcon(iconFiles[2]));
				else if(column == 3) setIcon(ShellFileIcons.getFileIcon(iconFiles[1]));
				else if(column == 8) {
				    if(ShellFileIcons.homeDirectory == null) ShellFileIcons.homeDirectory = ShellFileIcons.fileSystemView.getHomeDirectory();
					setIcon(ShellFileIcons.getFileIcon(ShellFileIcons.homeDirectory));
				}else if(column == 13) setIcon(ShellFileIcons.getFileIcon((File)fe.getData()));
				else if(column == 4 || column == 11 || column == 15) {
					// Folder-like columns use a generic folder icon, except for one fixed label,
					// which keeps its stock icon.
					if(!v.equals("网络空间")) setIcon(ShellFileIcons.getIcon(4, "folder", false));
					else setIcon(ShellFileIcons.stockIcon(fe.getType()));
				}
				else setIcon(ShellFileIcons.stockIcon(fe.getType()));
			}
			else setIcon(ShellFileIcons.stockIcon(fe.getType()));
			
			int level = 0;
			// A negative index means the cell is drawn in the combo box's own display area rather
			// than the popup, so it gets no indent.
			if(index >= 0){
				level = fe.getLevel();	//缩进量
			}
			int indent = level * INDENT_UNIT;	// 缩进量转换为像素值
			if(indent > maxIndent) indent = maxIndent;
			// Levels beyond the prebuilt borders get a new border with the capped indent.
			setBorder(level < indentBorders.length ? indentBorders[level] : new EmptyBorder(0, indent, 0, 0));
		}
		else setIcon(null);
		
		// Selected items use the selected colour and disabled ones grey; these values are kept for
		// paint.
		textColor = isSelected?UIConstants.SELECTED_FONTCOLOR:(isEnabled?UIConstants.MESSAGEBOX_FONTCOLOR:defaultTextColor);
		backColor = isSelected?UIConstants.C2022_SELECTED:UIConstants.WINDOW_BACKCOLOR;	
		return this;
	}

	public void paint(Graphics g)
	{
		UI2019 ui = UI2019.get(g, true);
		Icon icon = getIcon();
		g.setColor(UIConstants.WINDOW_BACKCOLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(backColor);
			
			String text = getText().trim();
			int m_leftx = 0;
			// The highlight starts after the icon and its gap, or at 0 when there is no icon. It
			// spans the text width plus 10 scaled pixels.
			if(icon != null && text != null) m_leftx = getInsets().left +icon.getIconWidth()+getIconTextGap();
			if(text != null)
			ui.rect(m_leftx,UIConstants.DPIAdjust(1), EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0,0)+UIConstants.DPIAdjust(10), getHeight()-UIConstants.DPIAdjust(1),UIConstants.DPIAdjust(8),0,g.getColor(),0.0F);
		setForeground(textColor);
		setBackground(backColor);
		super.paint(g);
	}
	
	private String lastPathSegment(String path){
		int ind = path.lastIndexOf(File.separator);
		if(ind > 0 && ind + 1 < path.length()) return path.substring(ind + 1);
		return path;
	}
	
	private String afterLastSlash(String path){
		int ind = path.lastIndexOf("/");
		if(ind < 0) return path;
		return path.substring(ind + 1);
	}

}
