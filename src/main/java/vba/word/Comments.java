/*
 * Wraps the engine's comment collection and builds Comment wrappers over its models on demand, so
 * each item call returns a new wrapper. Bulk deletion walks the array from getComments and deletes
 * each model, or only those whose isShown is true. add turns a Range's start and end into a start
 * and a length. It writes Initial's string form as the comment text when Initial is given, then
 * opens the new comment for editing before returning it.
 */
package vba.word;

import tools.engine.core.CommentCollection;
import tools.word.model.Host;
import tools.engine.doc.CommentModel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Word.Comments 对象
 *
 */
public class Comments extends OfficeBaseImpl {
	private static final short clsid = 34;

	private CommentCollection mComments;

	public Comments(Application application, Object parent, CommentCollection comments) {
		super(application, parent);
		this.mComments = comments;
	}

	/**
	 * 从文档中删除所有的批注。
	 */
	public void deleteAllComments() {
		invoke(this, "deleteAllCommentsImpl", null, null);
	}

	public void deleteAllCommentsImpl() {
		writeLog("Comments::deleteAllComments");
		// The array is fetched once, and each model in it is deleted through the model itself.
		CommentModel[] cms = mComments.getComments();

		for (CommentModel cm : cms) {
			cm.delete();
		}
	}

	/**
	 * 从文档中删除所有显示的批注。
	 */
	public void deleteAllCommentsShown() {
		invoke(this, "deleteAllCommentsShownImpl", null, null);
	}

	public void deleteAllCommentsShownImpl() {
		writeLog("Comments::deleteAllCommentsShown");
		CommentModel[] cms = mComments.getComments();

		for (CommentModel cm : cms) {
			if (cm.isShown()) {
				cm.delete();
			}
		}
	}

	/**
	 * 在给定范围内添加一批注。
	 * 
	 * @param xRange
	 *            必选。要添加批注的文本区域。
	 * @param Initial
	 *            可选。非 null 时以其字符串形式写入新批注。
	 */
	public Comment add(Range xRange, Object Initial) {
		return (Comment) invoke(this, "addImpl", new Class[] { Range.class, Object.class },
				new Object[] { xRange, Initial });
	}

	public Comment addImpl(Range xRange, Object Initial) {
		writeLog("Comments::add(" + xRange + "," + Initial + ")");

		// A null range fails before the engine is touched; Initial may be null.
		if (xRange == null) {
			throw new MacroRunException("参数不能为空: Range");
		}

		Host range = xRange.getMRange();
		// The engine takes a start and a length, so a range from 10 to 25 becomes addComment(10,
		// 15).
		CommentModel comment = mComments.addComment(range.getStart(), range.getEnd() - range.getStart());

		if (comment != null) {
			if (Initial != null) {
				comment.setText(Initial.toString());
			}
			Comment c = new Comment((Application) getApplication(), getParent(), this, comment);
			// Opens the editor right after creation, through Comment's invoke path.
			c.edit();
			return c;
		}
		return null;
	}

	/**
	 * 返回“批注集合”中的批注数，即批注个数。只读。
	 */
	public int getCount() {
		writeLog("Comments::getCount");
		return mComments.getCount();
	}

	/**
	 * 返回“批注集合”中单个的“批注”。
	 * 
	 * @param i
	 *            从 1 开始的序号，超出范围时返回 null。
	 */
	public Comment item(int i) {
		writeLog("Comments::item(" + i + ")");

		CommentModel[] cms = mComments.getComments();

		// Bounds are checked against the array length. For example, with 3 models, i = 3 maps to
		// cms[2] and i = 4 returns null.
		if (i < 1 || i > cms.length) {
			return null;
		}

		CommentModel cm = cms[i - 1];
		Comment comment = null;
		// A null entry in the array also yields null.
		if (cm != null) {
			comment = new Comment((Application) getApplication(), getParent(), this, cm);
		}
		return comment;
	}

	/**
	 * 设置批注的显示筛选条件(ShowBy)。为空时不处理。
	 * 
	 * @param value
	 */
	public void setShowBy(String value) {
		invoke(this, "setShowByImpl", new Class[] { String.class }, new Object[] { value });
	}

	public void setShowByImpl(String value) {
		writeLog("Comments::setShowBy(" + value + ")");

		// Null, empty or whitespace-only values leave the current filter unchanged.
		if (value == null || value.trim().equals("")) {
			// 不生效
			return;
		}

		mComments.setShowBy(value);
	}

	/**
	 * 返回批注的显示筛选条件(ShowBy)。
	 */
	public String getShowBy() {
		writeLog("Comments::getShowBy");
		return mComments.getShowBy();
	}

}
