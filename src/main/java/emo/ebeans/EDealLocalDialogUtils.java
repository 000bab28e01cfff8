/*
 * Brackets a simulated file dialog. Opening resets the editor when editStatus is 1, disposes
 * delayed menus, un-minimises the parent frame and clears the shortcut flag. Closing clears
 * dialogState bit 8 and passes code 56 to EShortcut.checkObject for the enclosing Frame.
 */
package emo.ebeans;

import emo.system.AppContext2;

import app.doc.util.EditorHelper;

import java.awt.Component;
import java.awt.Frame;

public class EDealLocalDialogUtils {
	
	/***
	 * 模拟文件对话框打开时的状态处理：重置编辑状态、释放延迟菜单、恢复最小化的窗口并清除快捷键标志
	 * **/
	public static void dealDialogOpenStatue(AppContext2 context, Component parent) {
		if(context.editStatus == 1) {
			EditorHelper.resetEditorStatue(context);
		}
		EMenuSelectionManager.disposeDelay();
		if(parent instanceof Frame) {
			int s = ((Frame)parent).getExtendedState();
			if((s & Frame.ICONIFIED) != 0) {
				((Frame)parent).setExtendedState(s & ~Frame.ICONIFIED);
			}
		}
		EShortcut.setFlag(0);
	}
	
	
	/***
	 * 跟调用dealDialogOpenStatue方法对应，用于恢复当前组件的状态，返回到未模拟文件对话框之前的状态
	 * **/
	public static void dealDialogCloseStatue(Component parent) {
		EShortcut.dialogState &= ~8;
		while(parent != null) {
			if(parent instanceof Frame) {
				break;
			}
			parent = parent.getParent();
		}
		call(parent, 56, null);
	}
	
	protected static Object call(Component parent, int m, Object p) {
		while(parent != null) {
			if(parent instanceof Frame) {
				break;
			}
			parent = parent.getParent();
		}
		// With no Frame ancestor the walk ends at null, and checkObject is called with null.
		return EShortcut.checkObject(parent, m, p);
	}
	
}
