/*
 * Wraps one engine comment model and forwards author, initial, date, ink, delete and edit calls to
 * it, logging each call. Neither the index nor the content range is stored; both are recovered
 * from the comment's own text document. getIndex parses the number that follows the initial and
 * precedes the next ']'. getRange finds the marker built from the initial, the index and ']' to
 * locate where the content starts. Only delete and edit go through invoke.
 */
package vba.word;

import tools.word.model.Host;
import tools.engine.doc.CommentModel;
import tools.engine.doc.DrawSurface;

import java.util.Date;

import vba.office.OfficeBaseImpl;

/**
 * Word.Comment 对象
 *
 */
public class Comment extends OfficeBaseImpl {

	private static final short clsid = 33;

	private CommentModel mComment;

	public Comment(Application app, Object parent, Comments comments, CommentModel comment) {
		super(app, parent);
		this.mComment = comment;
	}

	/**
	 * 设置批注作者的名称。 只写。
	 * 
	 * @param value
	 */
	public void setAuthor(String value) {
		writeLog("Comment::setAuthor(" + value + ")");
		mComment.setAuthor(value);
	}

	/**
	 * 获取批注作者的名称。 只读。
	 */
	public String getAuthor() {
		writeLog("Comment::getAuthor");
		return mComment.getAuthor();
	}

	/**
	 * 以日期(Date)格式返回建立批注的日期和时间。
	 */
	public Date getDate() {
		return getDateImpl();
	}

	public Double getCommentDate() {
		writeLog("Comment::getDate");
		return Double.valueOf(mComment.getDate().toString());
	}

	public Date getDateImpl() {
		writeLog("Comment::getDate");
		return mComment.getDate();
	}

	/**
	 * 删除相应批注。
	 */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("Comment::delete");
		mComment.delete();
	}

	/**
	 * 打开相应批注编辑窗口
	 */
	public void edit() {
		invoke(this, "editImpl", null, null);
	}

	public void editImpl() {
		writeLog("Comment::edit");
		mComment.edit();
	}

	/**
	 * 获取单个批注的索引编号 只读。
	 */
	public int getIndex() {
		writeLog("Comment::getIndex");
		// Splits the full text on the initial, which split treats as a regular expression. It
		// takes the second piece and parses the part before the first ']'. For example, initial
		// "AB" and text "[AB3] note" give "3] note", then 3.
		String text = mComment.getTextDocument().getTextRange(0L, (int) mComment.getTextDocument().getLength()).getText();
		return Integer.valueOf(text.split(getInitial())[1].split("]")[0]);
	}

	/**
	 * 设置批注的缩写标识(Initial)。 只写。
	 * 
	 * @param value
	 */
	public void setInitial(String value) {
		writeLog("Comment::setInitial(" + value + ")");
		mComment.setInitial(value);
	}

	/**
	 * 返回批注的缩写标识(Initial)。只读。
	 */
	public String getInitial() {
		writeLog("Comment::getInitial");
		return mComment.getInitial();
	}

	/**
	 * 如果该批注为墨迹批注，则该值为 **TRUE**，如果该批注为文字批注，则该值为 **FALSE**。只读。
	 */
	public boolean isInk() {
		writeLog("Comment::isInk");
		return mComment.isInk();
	}

	/**
	 * 返回批注内容所在的区域。只读。
	 */
	public Range getRange() {
		writeLog("Comment::getRange");
		DrawSurface doc = mComment.getTextDocument();
		Host h = doc.getTextRange(0L, (int) mComment.getTextDocument().getLength());

		if (h != null) {
			// The marker is the initial, the index and ']', for example "AB3]". The returned range
			// runs from past it to the end of the comment document.
			String commentIndex = getInitial() + getIndex() + "]";
			// 跳过批注标记及其后的两个字符
			int commentStart = h.getText().indexOf(commentIndex) + commentIndex.length() + 2;
			return new Range(getApplication(), getParent(), doc.getTextRange(commentStart, (int) mComment.getTextDocument().getLength()));
		}
		return null;
	}

	/**
	 * 批注对应的文档正文范围，没有对应关系为null 只读。
	 */
	public Range getReference() {
		writeLog("Comment::getReference");
		Host h = mComment.getReference();
		if (h == null) {
			return null;
		}
		// Unlike getRange, this wraps the host with the comment itself as parent rather than the
		// comment's parent; the same holds in getScope.
		return new Range(getApplication(), this, h);
	}

	/**
	 * 批注范围对象(Range)，代表批注所反映的文本区域，没有时为null。只读。
	 */
	public Range getScope() {
		writeLog("Comment::getScope");
		Host h = mComment.getScope();
		if (h == null) {
			return null;
		}
		return new Range(getApplication(), this, h);
	}

	/**
	 * 设置是否显示批注提示（目前仅记录日志）。
	 * 
	 * @param value
	 */
	public void setShowTip(boolean value) {
		writeLog("Comment::setShowTip(" + value + ")");
	}

	/**
	 * 返回是否显示批注提示，始终为 false。
	 */
	public boolean isShowTip() {
		writeLog("Comment::isShowTip");
		return false;
	}

}
