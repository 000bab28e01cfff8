/*
 * Embeds a text field in a combo item, to the right of the item's icon and label, and keeps the
 * item's drop-down list in step with typing. fireUpdate records in matchType whether the text
 * really changed, narrows the list through the item, and can queue run() to auto-complete the
 * typed prefix. The constructor also queues run() while evtType is still zero, and that call only
 * requests focus. Key presses are first offered to the item's checkListKey.
 */
package emo.ebeans;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * 实现一个输入操作
 */
class EComboItem$Editor extends ETextField implements Runnable {
	/**
	 * 组合框选择对象
	 */
	protected EComboItem item;
	/**
	 * 事件类型信息
	 */
	private int evtType;
	/**
	 * 上一次文本
	 */
	private String lastText;
	/**
	 * 匹配类型
	 */
	protected int matchType;
	
	/**
	 * 初始化输入框对象
	 * @param item 所属组合框
	 * @param text  初始文本
	 * @param width 宽度
	 * @param height 高度
	 * @param flag 相关标志位
	 */
	EComboItem$Editor(EComboItem item, String text, int width, int height, int flag) {
		super(0x884 | flag);
		setText(text);
		lastText = null;
		//编辑框适应单元格
		int left = item.iconWidth + item.textWidth;
		// The field starts 2 pixels past the icon and label; e.g. iconWidth 16 and textWidth 40
		// give left 56, so x is 58 and the width loses 56.
		setBounds(left + 2, 2, width - left, height);
		this.item = item;
		item.add(this, "");
		// With traversal keys off, Tab reaches processKeyEvent instead of moving focus.
		setFocusTraversalKeysEnabled(false);
		matchType = 2;
		//延迟请求焦点
		SwingUtilities.invokeLater(this);
	}
	
	/**
	 * 触发文档更新的事件
	 * @param type
	 */
	@Override
	protected void fireUpdate(int type) {
		String text = getText();
		if (text == null) {
			text = "";
		}
		String changeStr = lastText;
		lastText = text;
		// The first update only stores lastText; later ones mark a change only when the text
		// differs ignoring case, so "abc" to "ABC" does not count.
		if (changeStr == null || changeStr.equalsIgnoreCase(text)) {
			//等于，不更改
		} else {
			matchType |= 0x04;
		}
		EComboItem item = this.item;
		if (item == null || (matchType & 1) != 0) {
			return;//从列表选择时不做处理
		}
		EList list = item.list;
		if (list != null && list.isVisible() && (matchType & 6) != 0) {
			if ((matchType & 04) == 0 && item.action != null && item.action.getValue("recentList") != null) {
				matchType |= 8;
				return;
			} else {
				// 10 is 8|2, so this clears the deferred and initial bits but keeps the change bit
				// 4.
				matchType &= (~10);
				// The high 16 bits and the low short are two separate arguments, e.g. 0x00030005
				// becomes setList(3, 5).
				int intVal = item.getMaybe(text);
				item.setList(intVal >> 16, (short)intVal);
			}
		}
		if ((item.masks & 0x4000) != 0) {
			// Auto-fill is deferred to run(); it is skipped while the editor is read-only or the
			// program is setting the text.
			if (ff() || isProcessing()) {
				return;
			}
			evtType = type;
			SwingUtilities.invokeLater(this);
		}
	}
	
	/**
	 * 自动填充
	 */
	private void smartInput(String text) {
		//仅在事件类型含标志1时执行
		if ((evtType & 1) == 0 || item == null) {
			return;
		}
		Object[] values = item.getData(0);
		int length = values.length;
		text = text.toLowerCase();
		for (int i = 0; i < length; i++) {
			if (!(values[i] instanceof String)) {
				break;
			}
			String value = ((String)values[i]).toLowerCase();
			if (value.indexOf(text) == 0) {
				if (!value.equalsIgnoreCase(text)) {
					setText((String)values[i]);
					// E.g. typed "ab" against "Abcd" sets "Abcd" and selects from index 2, so the
					// next keystroke replaces the completed tail.
					setSelectionStart(text.length());
				}
				break;
			}
		}
	}
	
	/**
	 * 线程处理方法
	 */
	@Override
	public void run() {
		if (evtType == 0) {
			if (item != null) {
				requestFocus();
			}
			return;//初始化时
		}
		smartInput(getText());//文本内容可变
	}
	
	@Override
	public void processKeyEvent(KeyEvent e) {
		int key = e.getKeyCode();
		EComboItem item = this.item;
		if (key == KeyEvent.VK_TAB || e.getKeyChar() == '\t') {
			//带编辑框组合框的Tab事件处理
			e.consume();
			// Tab is consumed for every event ID but acted on only once, on KEY_PRESSED.
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				item.exitAndMove(e);
			}
			return;
		}
		if (item == null || e.getID() != KeyEvent.KEY_PRESSED || !isEnabled()) {
			super.processKeyEvent(e);
			return;
		}
		//若项目扩展了其他键盘事件，则需要触发相关处理
		int realKey = item.checkListKey(key, matchType, getText());
		if (realKey == -2) {
			super.processKeyEvent(e);//继续处理文本输入事件
			return;
		}
		if (item.isMenu) {//菜单状态交由组合框处理
			item.processKeyEvent(e);
			return;
		}
		e.consume();//相关事件已处理，避免多次触发
		if (realKey >= 0 && realKey < item.data.length) {
			// Bit 1 is raised only around setText so fireUpdate returns before touching the list.
			matchType |= 1;
			setText(String.valueOf(item.data[realKey]));
			selectAll();
			matchType &= (~1);
			if ((item.flag & 0x40000000) != 0 && (item.masks & 0x400) == 0
					&& item.isPopupMenuVisible() == false) {
				item.setPath(1);
			}
		}
	}
}
