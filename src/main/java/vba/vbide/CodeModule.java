/*
 * Exposes a macro module's source text to VBA extensibility code. Each public method passes its
 * Impl counterpart's name, parameter types and boxed arguments to the inherited invoke, and the
 * Impl method does the work on the shared MacroDocument. Deleting clears the code both in the VBA
 * project manager and in the module's text document. Inserting and adding reload the text from
 * offset 0 and then call isCompiledOk.
 */
package vba.vbide;

import emo.doors.Document2;
import emo.macro.model.MacroDocument;

import java.security.AccessController;

import javax.swing.text.Document;

import sun.security.action.GetPropertyAction;

/**
 * Microsoft Visual Basic for Applications 扩展性 (VBIDE support) 对象
 *
 */
public class CodeModule extends IDEBaseImpl {

	private MacroDocument clazz;
	/**
	 * Platform line separator, read once in the constructor inside a privileged block and appended
	 * by insertLinesImpl.
	 */
	private String lineSeparator;

	public CodeModule(Object application, Object parent, Document2 binder, MacroDocument clazz) {
		super(application, parent, binder);
		this.clazz = clazz;
		this.lineSeparator =  (String)AccessController.doPrivileged(new GetPropertyAction("line.separator"));
	}

	/**
	 * 行数量
	 */
	public int getCountOfLines() {
		return (Integer)invoke(this, "getCountOfLinesImpl", null, null);
	}

	public int getCountOfLinesImpl() {
		writeLog("CodeModule::getCountOfLines");
		return 0;
	}

	/**
	 * 删去模块中的全部代码。
	 * @param startLine 未使用。
	 * @param count 未使用。
	 */
	public void deleteLines(int startLine, int count) {
		invoke(this, "deleteLinesImpl", new Class[] {Integer.TYPE, Integer.TYPE}, new Object[] {new Integer(startLine), new Integer(count)});
	}
	
	public void deleteLinesImpl(int startLine, int count) {
		writeLog("CodeModule::deleteLines(" + startLine + "," + count + ")");
		// Kept in its own try so that a failure to clear the project manager's copy is logged and
		// the text document is still emptied below.
		try {
			getBinder().getApp().getApp().getVbaProjectManager().setModuleCode(getBinder(), clazz.getName(), "");
		} catch (Exception e) {
			writeLog(e);
		}
		try {
			Document doc = clazz.getDocument();
			doc.remove(0, doc.getLength());
		} catch (Exception e) {
			writeLog(e);
		}
	}

	/**
	 * 在模块开头插入文本，并在末尾追加换行符。
	 * @param line 未使用。
	 * @param text 将插入的文本字符串。
	 */
	public void insertLines(int line, String text) {
		invoke(this, "insertLinesImpl", new Class[] {Integer.TYPE, String.class}, new Object[] {new Integer(line), text});
	}
	
	public void insertLinesImpl(int line, String text) {
		writeLog("CodeModule::insertLines(" + line + "," + text + ")");
		try {
			// Null text is skipped; unlike addFromStringImpl, this path appends the separator
			// before reloading.
			if(text != null) {
				text = text.concat(lineSeparator);
				clazz.reloadText(0, text);
				clazz.isCompiledOk();
			}
		} catch (Exception e) {
			writeLog(e);
		}
	}

	/**
	 * 添加文本到Vbe2环境。
	 * @param text 将添加的文本字符串。
	 */
	public void addFromString(String text) {
		invoke(this, "addFromStringImpl", new Class[] {String.class}, new Object[] {text});
	}

	public void addFromStringImpl(String text) {
		writeLog("CodeModule::addFromString(" + text + ")");
		try {
			clazz.reloadText(0, text);
			clazz.isCompiledOk();
		} catch (Exception e) {
			writeLog(e);
		}
	}
	
}
