/*
 * Receives dispatched AWT events for a help window and passes each one to the owner's onAwtEvent
 * first. Mouse presses then clear the menu selection path, and focus and window-focus events go on
 * to the base class. checkObject handles message-box request code 25.
 */
package help.viewer;

import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
 * 帮助窗口的快捷键事件处理类
 */
public class HelpShortcutHandler extends EShortcut {
	private CellStyle owner;

	/**
	 * 构造菜单快键事件
	 * @param owner	处理回应本事件的帮助
	 */
	public HelpShortcutHandler(CellStyle owner) {
		// The owner frame is registered after UI constants are initialized.
		super(null);
		this.owner = owner;
		UIConstants.initialize(-1);
		registerFrame(owner);
	}

	/** 转发AWT事件并处理焦点和鼠标按下事件 */
	@Override
	public void eventDispatched(AWTEvent event) {
		owner.onAwtEvent(event);
		switch (event.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			EMenuSelectionManager.clearPath(
					(Component) event.getSource(), 0);
			break;
		case FocusEvent.FOCUS_LOST:
		case FocusEvent.FOCUS_GAINED:
			super.eventDispatched(event);
			break;
		case WindowEvent.WINDOW_GAINED_FOCUS:
		case WindowEvent.WINDOW_LOST_FOCUS:
			super.eventDispatched(event);
			break;
		}
		return;
	}

	/** 处理弹出消息框的请求 */
	@Override
	public Object checkObject(int code, Object object) {
		// Code 25 carries an Object array whose first element is a Dialog, followed by one message
		// string when the length is 2, otherwise by three strings. Other codes and non-Dialog
		// first elements do nothing, and the method always returns null.
		if (code == 25) {
			Object[] arguments = (Object[]) object;
			if (arguments[0] instanceof Dialog) {
				if (arguments.length == 2) {
					MessageBox.showMessage((Dialog)arguments[0], (String)arguments[1]);
				} else {
					MessageBox.showMessage((Dialog)arguments[0], (String)arguments[1], (String)arguments[2], (String)arguments[3]);
				}
			}
		}
		return null;
	}

}
