package emo.file.io.newbook;

/**
 * The small-icon view of the new-document dialog: the entries of the large-icon view, one a row,
 * each name beside its icon.
 */
public class SmallIconPanel extends NewBookMenu
{

	/**
	 * @param dialog 所属的新建对话框
	 * @param name 名称项
	 * @param items 候选项
	 */
	public SmallIconPanel(NewDialog dialog, String name, String[] items)
	{
		super(dialog, name, items, false);
	}
}
