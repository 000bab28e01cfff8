/*
 * Wraps one revision author as a script-visible object over the SelectionEditor handed in by its
 * creator. Each public member calls invoke with the name of its Impl counterpart, and that Impl
 * logs the call and then works on the editor. Range results are new Range objects that share this
 * object's application and parent.
 */
package vba.word;

import tools.script.model.SelectionEditor;
import tools.word.model.Host;

import vba.office.OfficeBaseImpl;

/**
 * 这个对象表示单词文档主体域中的一个修订作者。
 */
public class Editor extends OfficeBaseImpl {

	/**
	 * 对象的类型。
	 */
	private static final short clsid = 57;

	/**
	 * Author handle set at construction; it may be null, and the name and range getters then
	 * return null instead of failing.
	 */
	private SelectionEditor mEditor;
	private Host mTextRange;

	/**
	 * 默认构造函数。
	 * @param parent
	 */
	public Editor(Application application, Object parent, SelectionEditor editor) {
		super(application, parent);
		this.mEditor = editor;
	}

	/**
	 * 删除指定作者在文档中所作的所有修订。
	 */
	public void delete() {
		// The string must match the public Impl method name exactly; null parameter types and
		// arguments mean a no-argument call.
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("Editor::delete");
		// This author's revisions are removed by applying the editor's pending changes.
		mEditor.applyChanges();
	}

	/**
	 * 删除文档中的所有修订。
	 */
	public void deleteAll() {
		invoke(this, "deleteAllImpl", null, null);
	}

	public void deleteAllImpl() {
		writeLog("Editor::deleteAll");
		mEditor.undo();
	}

	/**
	 * 获取当前Editor对象的标识符。
	 */
	public String getID() {
		return (String)invoke(this, "getIDImpl", null, null);
	}

	public String getIDImpl() {
		writeLog("Editor::getID");
		return "";
	}

	/**
	 * 获取当前作者的名称。
	 */
	public String getName() {
		return (String)invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("Editor::getName");
		if (mEditor == null)
			return null;
		return mEditor.getName();
	}

	/**
	 * 返回指定文档中的下一个修订者部分的范围，它位于文档第一个修订者部分之后。
	 */
	public Range getNextRange() {
		return (Range)invoke(this, "getNextRangeImpl", null, null);
	}

	public Range getNextRangeImpl() {
		writeLog("Editor::getNextRange");
		if (mEditor == null)
			return null;

		return new Range(getApplication(), getParent(), mEditor.getRange());
	}

	/**
	 * 获取所有者的范围。
	 */
	public Range getRange() {
		return (Range)invoke(this, "getRangeImpl", null, null);
	}

	public Range getRangeImpl() {
		writeLog("Editor::getRange");
		if (mEditor == null)
			return null;

		// Kept in mTextRange, so the last full range fetched stays on the object; a null full
		// range gives a null Range, not an empty wrapper.
		mTextRange = mEditor.getFullRange();
		if (mTextRange == null)
			return null;

		return new Range(getApplication(), getParent(), mTextRange);
	}

	/**
	 * 选择作者的修订区域。
	 */
	public void selectAll() {
		invoke(this, "selectAllImpl", null, null);
	}

	public void selectAllImpl() {
		writeLog("Editor::selectAll");
	}
}
