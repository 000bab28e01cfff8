/*
 * An undoable edit that holds one saved setting of an AutoFilter and exchanges it with the
 * filter's current value on every successful undo or redo. The constructor records the value and
 * an int kind that selects which setting it belongs to. swap() writes the saved value into the
 * target and keeps the value it replaced, so alternating undo and redo toggles between the two
 * states. Kind 6 carries a map of several settings keyed 0 to 5 and exchanges each entry present.
 */
package app.sheet.subtotal;

import sheet.edit.Command;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;

import java.util.HashMap;
import java.util.Iterator;

public class SettingSwapAction extends Command{
	private static final long serialVersionUID = 1L;
	private AutoFilter target;
	private Object savedValue;
	/**
	 * Stays -1 only until the constructor runs; kinds outside 0 to 21 make swap() do nothing.
	 */
	private int kind = -1;

	/**
	 * key选择要交换的设置项
	 */
	public SettingSwapAction(AutoFilter target, Object value, int key) {
		this.target = target;
		// Kinds 0, 20 and 21 store a clone of the passed value, and 20 and 21 also accept null;
		// every other kind keeps the reference as given.
		if (key == 0)
			savedValue = ((CellRange)value).clone();
		else if (key == 20){
			if(value != null)
				savedValue = ((CellData[]) value).clone();
		}else if (key == 21){
			if(value != null)
				savedValue = ((int[])value).clone();
		}else{
			savedValue = value;
		}
		kind = key;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		// The swap runs only when the base command agrees to redo; a false result leaves the
		// target untouched.
		swap();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		// Undo uses the same exchange as redo, because swapping twice restores the starting state.
		swap();
		return true;
	}

    /**
     * 交换数据
     */
	private void swap() {
		// Each branch reads the current value first, applies the saved one, then saves the old
		// one; e.g. kind 2 with saved true and anchorTop false ends with anchorTop true and saved
		// false.
		if (kind == 0) {
			// 交换范围
			CellRange rg = (CellRange)target.getRange().clone();
			target.moveRange((CellRange)savedValue);
			savedValue = rg;
		} else if (kind == 1) {
			// 交换左锚
			boolean b = target.anchorLeft;
			target.anchorLeft = ((Boolean)savedValue).booleanValue();
			savedValue = b;
			// The same action-manager call follows the changes of kinds 11 and 12.
			target.sheet.getSheet().getAppContext().getActionManager().setProperty(150, -3, -1, null);
		} else if (kind == 2) {
			// 交换上锚
			boolean b = target.anchorTop;
			target.anchorTop = ((Boolean)savedValue).booleanValue();
			savedValue = b;
		} else if (kind == 3) {
			// 交换名称
			String name = target.getText();
			target.setName((String)savedValue);
			// renameCell needs the old name, so getText() must be read before setName() replaces
			// it.
			target.cache.renameCell(name, (String)savedValue);
			savedValue = name;
		} else if (kind == 4) {
			// 交换有效性
			boolean b = target.enabled;
			target.enabled = ((Boolean)savedValue).booleanValue();
			savedValue = b;
		} else if (kind == 5) {
			// 交换自动重算开关
			boolean b = target.hasListener();
			target.setAutoReset(((Boolean)savedValue).booleanValue());
			savedValue = b;
		} else if (kind == 6) {
			// 交换所有
			HashMap<Integer, Object> map = (HashMap<Integer, Object>)savedValue;
			Iterator<Integer> ite = map.keySet().iterator();
			boolean range = false, left = false,
					top = false, name = false,
					enabled = false, autoRec = false;
			while (ite.hasNext()) {
				switch (((Integer)ite.next()).intValue()) {
				case 0:
					range = true;
					break;
				case 1:
					left = true;
					break;
				case 2:
					top = true;
					break;
				case 3:
					name = true;
					break;
				case 4:
					enabled = true;
					break;
				case 5:
					autoRec = true;
					break;
				}
			}
			if (range) {
				// 交换范围
				CellRange rg = (CellRange)target.getRange().clone();
				target.moveRange((CellRange)map.get(0));
				map.put(0, rg);
			}
			if (left) {
				// 交换左锚
				boolean b = target.anchorLeft;
				target.anchorLeft = ((Boolean)map.get(1)).booleanValue();
				map.put(1, b);
			}
			if (top) {
				// 交换上锚
				boolean b = target.anchorTop;
				target.anchorTop = ((Boolean)map.get(2)).booleanValue();
				map.put(2, b);
			}
			if (name) {
				// 交换名称
				String n = target.getText();
				target.setName((String)map.get(3));
				target.cache.renameCell(n, (String)map.get(3));
				map.put(3, n);
			}
			if (enabled) {
				// 交换有效性
				boolean b = target.enabled;
				target.enabled = ((Boolean)map.get(4)).booleanValue();
				map.put(4, b);
			}
			if (autoRec) {
				// 交换自动重算开关
				boolean b = target.hasListener();
				target.setAutoReset(((Boolean)map.get(5)).booleanValue());
				map.put(5, b);
			}
		}else if (kind == 7) {
			// 交换听者
            TableStyle at = target.editor;
			// After the style swap the style gallery is refreshed, as for kinds 9 to 12.
			target.setListener((TableStyle) savedValue,null);
			savedValue = at;
			target.cache.updateStyleGallery();
		}else if (kind == 8) {
			// 交换过滤文本
            String[] filterText = target.getFilterTexts();
			target.setFilterTexts((String[])savedValue);
			savedValue = filterText;
		}else if (kind == 9) {
			// 交换右锚
			boolean b = target.anchorRight;
			target.anchorRight = ((Boolean)savedValue).booleanValue();
			savedValue = b;
			target.cache.updateStyleGallery();
		}else if (kind == 10) {
			// 交换下锚
			boolean b = target.anchorBottom;
			target.anchorBottom = ((Boolean)savedValue).booleanValue();
			savedValue = b;
			target.cache.updateStyleGallery();
		}else if (kind == 11) {
			// 交换标记项
			boolean isHead = target.wrapText;
			target.wrapText = ((Boolean)savedValue).booleanValue();
			savedValue = isHead;
			target.cache.updateStyleGallery();
			target.sheet.getSheet().getAppContext().getActionManager().setProperty(150, -3, -1, null);
		}else if (kind == 12) {
			// 交换列宽列高计算开关
			boolean b = target.autoFit;
			target.autoFit = ((Boolean)savedValue).booleanValue();
			savedValue = b;
			target.cache.updateStyleGallery();
			target.sheet.getSheet().getAppContext().getActionManager().setProperty(150, -3, -1, null);
		}else if (kind == 13) {
			// 交换自动排序数组
            int[] cs = target.getColumnSorts();
			target.setColumnSorts((int[])savedValue);
			savedValue = cs;
		}else if (kind == 14) {
			// 交换过滤结果的行数组
            int[] indexes = target.getRowIndexes();
			target.setRowIndexes((int[])savedValue);
			savedValue = indexes;
		}else if (kind == 15) {
			// 交换过滤数据的索引
            int[] ids = target.getFilterIds();
			target.setFilterIds((int[])savedValue);
			savedValue = ids;
		}else if (kind == 16){
			// 交换自动选中过滤项开关
            boolean me = target.autoSelect;
			target.autoSelect=((Boolean) savedValue).booleanValue();
			savedValue = me;
		}else if (kind == 17){
			// 交换过滤字符2
            String[] values2 = target.getCriteria2();
			target.setCriteria2((String[])savedValue);
			savedValue = values2;
		}else if (kind == 18){
			// 交换过滤字符1
            String[] values1 = target.getCriteria1();
			target.setCriteria1((String[])savedValue);
			savedValue = values1;
		}else if (kind == 19){
			// 交换选中项集合
            boolean enableFilter = target.isFilterEnabled();
            boolean[] ss = target.getCheckedStates();
            // Kind 19 expects an Object[] holding the checked states as boolean[] at index 0 and a
            // Boolean at index 1; that Boolean sets both the filter-enabled flag and autoFit2. The
            // saved pair is rebuilt from the values read before the change.
            Object[] obj = (Object[]) savedValue;
			target.setCheckedStates((boolean[])obj[0]);
			target.setFilterEnabled(((Boolean) obj[1]).booleanValue(), true);
			target.autoFit2 = ((Boolean) obj[1]).booleanValue();
			savedValue = new Object[] {ss, enableFilter};
		}else if (kind == 20){
			CellData[] styles = target.getStyles();
			// Kinds 20 and 21 give the target a clone of the saved array and keep a clone of the
			// target's previous array, so the command and the target hold separate arrays; null
			// passes through as null.
			if(savedValue == null)
				target.setCellDatas(null);
			else
				target.setCellDatas(((CellData[])savedValue).clone());
			savedValue = null;
			if(styles != null)
				savedValue = styles.clone();
		}else if (kind == 21){
			int[] sizes = target.getSizes();
			if(savedValue == null)
				target.setSizes(null);
			else
				target.setSizes(((int[])savedValue).clone());
			savedValue = null;
			if(sizes != null)
				savedValue = sizes.clone();
		}
	}

	@Override
	public void release() {
		// After release the target is null, so undo or redo reaching swap() would fail on it.
		target = null;
		savedValue = null;
	}
}
