/*
 * Fills a new-document picker panel with icon entries. The constructors size the panel from
 * PanelMetrics and pick either large icons or rows. Then populate appends fixed blank-document
 * entries, followed by one entry per supplied item, in the order addItem is called. The fixed
 * entries are chosen from static NewDialog state and from the owning dialog's type, tab, letter
 * flag and application type.
 */
package emo.file.io.newbook;

import emo.file.io.newbook.PanelMetrics;
import emo.system.ImageLoader;

/**
 * 新建弹出的菜单
 */
public class NewBookMenu extends IconPanel
{
	
	/**
	 * 候选项列表
	 */
	private String[] items;
	
	private NewDialog dialog;
	
	/**
	 * @param dialog 所属的新建对话框
	 * @param name 名称项
	 * @param items 候选项
	 */
	public NewBookMenu(NewDialog dialog, String name, String[] items)
	{
		// Defaults to the large-icon grid.
		this(dialog, name, items, true);
	}

	/**
	 * @param largeIcons true for the grid of large icons, false for one item a row
	 */
	protected NewBookMenu(NewDialog dialog, String name, String[] items, boolean largeIcons)
	{
		super(PanelMetrics.LIST_WIDTH, PanelMetrics.LIST_HEIGHT, largeIcons, dialog);
		// Both fields must be set before populate runs, because populate reads dialog and items.
		this.dialog = dialog;
		this.items = items;
		populate(name);
	}

	/**
	 * 填充值
	 * @param name 名称项
	 */
	private void populate(String name)
	{
        // With sortIndex 1, fixed entries are added only on tab 0, and only for dialog types -1 to
        // 3. Type 0 calls equals on NewDialog.title itself, so title must not be null there.
        if(NewDialog.sortIndex == 1) {
            if(dialog.type == -1 && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(1070), "空白文字处理文档");
                addItem(ImageLoader.getIcon(1068), "空白电子表格文档");
                addItem(ImageLoader.getIcon(1066), "空白简报制作文档");
            } else if(dialog.type == 0 && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(1068), "工作表");
                if(NewDialog.title.equals("插入工作表"))
                    addItem(ImageLoader.getIcon(1073), "图表");
            } else if(dialog.type == 1 && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(1070), "空白文字处理文档");
            } else if(dialog.type == 2 && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(1066), "空白简报制作文档");
            } else if(dialog.type == 3 && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(2349), "空白表单处理文档");
            }
        } else {
            if("插入工作表".equals(NewDialog.title) && dialog.tabIndex == 0) {
                addItem(ImageLoader.getIcon(1068), "工作表");
                addItem(ImageLoader.getIcon(1073), "图表");
            } else if(dialog.tabIndex == 0 && !dialog.isLetter && dialog.mainControl.getAppType() < 0) {
                addItem(ImageLoader.getIcon(1110), name);
            }
        }
        // This check runs after the branch above. With sortIndex 0, tab 0, a non-letter dialog and
        // application type -1, the name entry comes first and all three blank documents follow,
        // giving four entries before any items. Application types above 2 add nothing here.
        if(dialog.tabIndex == 0 && NewDialog.sortIndex == 0) {
            int index = dialog.mainControl.getAppType();
            if(index < 0) {
                addItem(ImageLoader.getIcon(1070), "空白文字处理文档");
                addItem(ImageLoader.getIcon(1068), "空白电子表格文档");
                addItem(ImageLoader.getIcon(1066), "空白简报制作文档");
            } else if(index == 0) {
                addItem(ImageLoader.getIcon(1068), "空白电子表格文档");
            } else if(index == 1) {
                addItem(ImageLoader.getIcon(1070), "空白文字处理文档");
            } else if(index == 2) {
                addItem(ImageLoader.getIcon(1066), "空白简报制作文档");
            }
        }
        if(items != null) {
            int length = items.length;
            for (int i = 0; i < length; i++) {
                // A null items array adds nothing. Only a non-letter directory dialog gets the
                // other icon.
                if(dialog.isLetter) {
					 addItem(ImageLoader.getIcon(1126),items[i]);
				} else if(!dialog.isLetter && dialog.isDirectory) {
				     addItem(ImageLoader.getIcon(1093),items[i]);
				} else {
				     addItem(ImageLoader.getIcon(1126),items[i]);
				}
            }
        }
	}
	
}
