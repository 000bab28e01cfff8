package vba.word.dialog;

import app.api.dialog.DialogController;
import app.edit.input.FindReplaceDialog2;

import vba.word.Dialog;

/**
 * 用于查找替换的对话框类
 */
public class FindReplaceDialog extends Dialog {

	/**
	 * 创建 <code>FindReplaceDialog</code> 实例
	 * 
	 * @param superClass
	 * @param parent
	 * @param mdialog
	 * @param id
	 */
	public FindReplaceDialog(Object superClass, Object parent, DialogController mdialog, int id) {
		// All four arguments are passed straight to Dialog, which keeps mdialog for the Impl
		// methods.
		super(superClass, parent, mdialog, id);
	}

	/**
	 * 用来设置查找内容
	 * @param findThis
	 */
	public void setFind(String findThis) {
		// The call goes through invoke by method name and parameter types, so renaming setFindImpl
		// or changing its signature breaks this call without a compile error.
		this.invoke(this, "setFindImpl", new Class[]{String.class}, new Object[]{findThis});
	}

	/**
	 * 用来设置查找内容
	 * @param findThis
	 */
	public void setFindImpl(String findThis) {
		// A null dialog means the text is silently dropped; the cast below assumes the dialog is a
		// FindReplaceDialog2 and throws ClassCastException otherwise.
		java.awt.Dialog dialog = mdialog.getDialog();
		if (dialog != null) {
			((FindReplaceDialog2) dialog).setFindContent(findThis);
		}
	}

	/**
	 * 用来设置替换文字
	 * @param replaceWith
	 */
	public void setReplace(String replaceWith){
		// Like setFind, this relies on the reflective name "setReplaceImpl" and its single String
		// parameter.
		this.invoke(this, "setReplaceImpl", new Class[]{String.class}, new Object[]{replaceWith});
	}

	/**
	 * 用来设置替换文字
	 * @param replaceWith
	 */
	public void setReplaceImpl(String replaceWith) {
		java.awt.Dialog dialog = mdialog.getDialog();
		if (dialog != null) {
			((FindReplaceDialog2) dialog).setReplaceContent(replaceWith);
		}
	}


}
