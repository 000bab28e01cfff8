/*
 * Endnote specialization of Note that logs its getters. It deletes an endnote by clearing its
 * reference range, and it first widens a collapsed reference by one character.
 */
package vba.word;

import tools.word.model.NoteRecord;

public class Endnote extends Note {

	private static final short clsid = 65;
	
	/**
	 * 默认构造函数。
	 * @param parent
	 */
	public Endnote(Application application, Object parent, NoteRecord note) {
		super(application, parent, note);
	}

	/**
	 * 返回集合中某个尾注的索引号。
	 */
	@Override
	public int getIndex() {
		writeLog("Endnote::getIndex");

		return super.getIndex();
	}

	/**
	 * 删除文档中的尾注。
	 */
	@Override
	public void delete() {
		invoke(this, "deleteImpl", null, null);		
	}

	@Override
	public void deleteImpl() {
		writeLog("Endnote::delete");
		Range noteRange = getReference();

		// 若引用范围为空，则向右扩展一个字符以找到尾注
		long start = noteRange.getStart();
		long end = noteRange.getEnd();
		// For example, a reference with start 40 and end 40 becomes 40 to 41, so clearRange covers
		// the mark instead of an empty span.
		if (start == end)
			noteRange.setEnd(end + 1);

		// 找到尾注，并删除
		noteRange.getMRange().clearRange();
	}

	/**
	 * 获取与Endnote对象对应的Range对象。
	 */
	@Override
	public Range getRange() {
		writeLog("Endnote::getRange");

		return super.getRange();
	}


	/**
	 * 获取尾注引用标记对应的Range对象。
	 */
	@Override
	public Range getReference() {
		writeLog("Endnote::getReference");

		return super.getReference();
	}

}
