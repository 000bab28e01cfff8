/*
 * Represents one bookmark for macro code in one of two modes: a model bookmark backed by a
 * BookmarkItem whose offsets live in the document model, or a special bookmark backed only by a
 * Range and a name. Every accessor checks the mode first; special bookmarks ignore moves and
 * deletes, and report positions from their Range, or 0 when it is null. Model offsets are read
 * through the document body's model, and edits that move them repaint the editor.
 */
package vba.word;

import app.editor.input.SelectionUtil;
import tools.word.model.BookmarkItem;
import tools.word.model.DocumentBody;
import tools.word.model.Host;
import tools.word.model.PageSetupModel;

import vba.office.OfficeBaseImpl;

/**
 * Bookmark实现类
 */
public class Bookmark extends OfficeBaseImpl {

	// ////////////////////////OBJID
	private static final short clsid = 14;

	// ////////////////////////Members
	private BookmarkItem mbookmark;

	private Document document;
	private DocumentBody docModel;

	private Bookmarks bookmarks;

	// 0:模型书签
	// -1:特殊书签
	private int type = 0;

	private String specialName;
	private Range range;

	/**
	 * Constructor
	 */
	public Bookmark(Object application, Object parent, Bookmarks theBookmarks,
			BookmarkItem mbm) {
		super(application, parent);
		this.mbookmark = mbm;
		this.document = WPUtil.getDocument(parent);
		this.docModel = document.getMDocument();
		this.bookmarks = theBookmarks;
		type = 0;
		
		
	}

	public Bookmark(Object application, Object parent, Bookmarks theBookmarks,
			Range sRange, String name) {
		super(application, parent);

		this.document = WPUtil.getDocument(parent);
		this.docModel = document.getMDocument();
		this.bookmarks = theBookmarks;
		this.range = sRange;
		this.type = -1;
		this.specialName = name;
		
		if (this.range != null) {
			this.range.setEmptyObject(true);
		}
	}

	public BookmarkItem getMBookmark() {
		// Goes through the base class invoke by method name rather than calling getMBookmarkImpl
		// directly; Bookmarks uses this result to match cached wrappers, and it is null for
		// special bookmarks.
		return (BookmarkItem) invoke(this, "getMBookmarkImpl", null, null);
	}

	public BookmarkItem getMBookmarkImpl() {
		writeLog("Bookmark::getMBookmark");

		if (type == -1)
			return null;

		return mbookmark;
	}

	public boolean isColumn() {
		writeLog("Bookmark::isColumn");
		if (type == -1)
			return false;
		return mbookmark.isColumn(docModel);
	}

	public Bookmark copy(String newName) {
		writeLog("Bookmark.copy(" + newName + ")");

		if (newName == null) {
			return null;
		}

		// If a bookmark with the new name already exists in scope, it is moved to this bookmark's
		// start and end and returned instead of creating a duplicate; otherwise a new one is added
		// over this bookmark's range. A null name returns null.
		Bookmark[] allMarks = bookmarks.getAllBookmarks();
		if (allMarks != null && allMarks.length > 0) {
			for (int i = 0; i < allMarks.length; i++) {
				if (allMarks[i].getName().equals(newName)) {
					allMarks[i].setStart(getStart());
					allMarks[i].setEnd(getEnd());
					return allMarks[i];
				}
			}
		}

		return bookmarks.add(newName, this.getRange());
	}

	public void delete() {
		deleteImpl();
	}

	public void deleteImpl() {
		writeLog("Bookmark::delete");
		if (type == -1)
			return;

		long start = mbookmark.getStartOffset(docModel.getModel());
		long end = mbookmark.getEndOffset(docModel.getModel());
		// Deleting is refused with a MacroRunException when WPUtil reports the bookmark's span as
		// protected.
		if (WPUtil.isProtected(document, start, end)) {
			throw new vba.office.MacroRunException("该文档处于保护状态，请先取消文档保护");
		}
		bookmarks.remove(this.getName());
	}

	public boolean isEmpty() {
		writeLog("Bookmark::isEmpty");
		if (type == -1)
			return false;

		if (this.getStart() == this.getEnd()) {
			return true;
		}
		return false;
	}

	public void setEnd(long end) {
		setEndImpl(end);
	}

	public void setEnd(int end) {
		setEndImpl(end);
	}

	public void setEndImpl(long end) {
		writeLog("Bookmark::setEnd(" + end + ")");
		if (type == -1)
			return;

		// The argument is relative: it is added to SelectionUtil.getRangeStart for the current
		// start offset. If that base is 40 and end is 5, the new end is 45; were the start at 50,
		// it is pulled back to 45 first so start never passes end.
		long pos = mbookmark.getStartOffset(docModel.getModel());
		pos = SelectionUtil.getRangeStart(docModel.getEditor(), pos) + end;
		if (pos < mbookmark.getStartOffset(docModel.getModel())) {
			mbookmark.setStartOffset(pos, docModel.getModel());
		}
		mbookmark.setEndOffset(pos, docModel.getModel());

		docModel.getEditor().repaint();
	}

	public int getEnd() {
		writeLog("Bookmark::getEnd");
		if (type == -1) {
			if (this.range == null) {
				return 0;
			} else {
				return this.range.getEnd();
			}
		}
		return (int) mbookmark.getEndOffset(docModel.getModel());
	}

	public String getName() {
		writeLog("Bookmark::getName");
		if (type == -1)
			return specialName;
		return mbookmark.getName();
	}

	public Range getRange() {
		return getRangeImpl();
	}

	public Range getRangeImpl() {
		writeLog("Bookmark::getRange");
		if (type == -1)
			return range;

		long start = mbookmark.getStartOffset(docModel.getModel());
		long end = mbookmark.getEndOffset(docModel.getModel());
		// A fresh host range is created over the current offsets on each call, so the returned
		// Range reflects later moves.
		Host range = docModel.getEditor().createRange(start, end);

		return new Range(getApplication(), this.getParent(), range, this);
	}

	public void select() {
		selectImpl();
	}

	public void selectImpl() {
		writeLog("Bookmark::select");

		if (type == -1) {
			if (this.range == null) {
				return;
			} else {
				this.range.select();
				return;
			}
		}

		long start = mbookmark.getStartOffset(docModel.getModel());
		long end = mbookmark.getEndOffset(docModel.getModel());
		docModel.getEditor().select(start, end - start, true);
	}

	public void setStart(int start) {
		setStartImpl(start);
	}

	public void setStart(long start) {
		setStartImpl(start);
	}

	public void setStartImpl(long start) {
		writeLog("Bookmark::setStart(" + start + ")");
		if (type == -1)
			return;

		// Mirrors setEndImpl with the end offset as base: if the base is 40 and start is 10, the
		// new start is 50, and an end below 50 is pushed up to 50.
		long pos = mbookmark.getEndOffset(docModel.getModel());
		pos = SelectionUtil.getRangeStart(docModel.getEditor(), pos) + start;
		if (mbookmark.getEndOffset(docModel.getModel()) < pos) {
			mbookmark.setEndOffset(pos, docModel.getModel());
		}
		mbookmark.setStartOffset(pos, docModel.getModel());

		docModel.getEditor().repaint();
	}

	public int getStart() {
		writeLog("Bookmark::getStart");
		if (type == -1) {
			if (this.range == null) {
				return 0;
			} else {
				return this.range.getStart();
			}
		}
		return (int) mbookmark.getStartOffset(docModel.getModel());
	}

	public int getStoryType() {
		writeLog("Bookmark::getStoryType");

		Host range = null;

		if (type == 0) {
			long start = mbookmark.getStartOffset(docModel.getModel());
			long end = mbookmark.getEndOffset(docModel.getModel());

			range = docModel.getEditor().createRange(start, end);
			
		} else {
			if (this.range == null) {
				return 1;
			}
			
			range = this.range.getMRange();
		}

		// This local type is the host kind of the range and hides the bookmark-mode field; text
		// frames (5) return 5 directly.
		int type = range.getHostType();

		// 文本框
		if (type == 5) {
			return 5;
		}

		// Header and footer stories are picked from the editor's current page, not from the
		// bookmark's position. For a header with different odd and even pages, page 4 gives 6 and
		// page 3 gives 7; with a different first page, page 1 gives 10 before the odd/even test.
		int pageNo = docModel.getEditor().getCurrentPage();
		PageSetupModel pageModel = range.getPageSetupModel();

		switch (type) {
		// 页眉
		case 1:

			if (pageModel.isDifferentFirstPage() && pageNo == 1)
				return 10;

			if (pageModel.isDifferentOddEven() && (pageNo % 2 == 0))
				return 6;

			return 7;

		// 页脚
		case 2:

			if (pageModel.isDifferentFirstPage() && pageNo == 1)
				return 11;

			if (pageModel.isDifferentOddEven() && (pageNo % 2 == 0))
				return 8;

			return 9;

		// 脚注
		case 3:
			// Footnotes map to 2 and endnotes to 3; any other host type falls through to the main
			// text story, 1.
			return 2;

		// 尾注
		case 4:
			return 3;
		}

		// 主文档
		return 1;
	}
}
