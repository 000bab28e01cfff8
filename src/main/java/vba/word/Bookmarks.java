/*
 * Exposes a document's bookmarks to macro code, limited to those overlapping a scope Range:
 * counting, listing, indexing and existence checks all filter model bookmarks through the same
 * overlap test. Model BookmarkItems are wrapped in Bookmark objects that are cached, so repeated
 * lookups of one item yield the same wrapper. Names from a fixed reserved list, or starting with
 * po_, are treated as special bookmarks and get a Range-backed Bookmark instead of a model one.
 * Adding and removing run inside a compound edit on the scope's document and repaint the editor
 * afterwards.
 */
package vba.word;

import app.api.bookmark.BookmarkCollection;
import tools.word.model.BookmarkItem;
import tools.word.model.Host;

import java.util.Vector;

import app.chart.style2.BookmarkEntry;
import app.ui.shape.ShapeElement;
import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

/**
 * Bookmarks实现类
 */
public class Bookmarks extends OfficeBaseImpl {

	// ////////////////////////OBJID
	private static final short clsid = 15;

	// ////////////////////////Members
	private BookmarkCollection mBookmarks;
	/**
	 * Cache of Bookmark wrappers created by createBookmark, searched by identity of their
	 * BookmarkItem.
	 */
	private Vector bookmarksVec;
	private Range range;
	/**
	 * Reserved special names, stored lower-case so existSpecialBK can match case-insensitively.
	 */
	private Vector specialBK = new Vector();

	/**
	 * Constructor
	 */
	public Bookmarks(Object application, Object parent, Range sRange,
			BookmarkCollection mBookmarks) {
		super(application, parent);
		initSpecial();
		this.range = sRange;
		this.mBookmarks = mBookmarks;
		bookmarksVec = new Vector();
	}

	protected BookmarkCollection getMBookmarks() {
		return this.mBookmarks;
	}

	private void initSpecial() {
		specialBK.add("\\sel");
		specialBK.add("\\prevsel1");
		specialBK.add("\\prevsel2");
		specialBK.add("\\startofsel");
		specialBK.add("\\endofsel");
		specialBK.add("\\line");
		specialBK.add("\\char");
		specialBK.add("\\para");
		specialBK.add("\\section");
		specialBK.add("\\doc");
		specialBK.add("\\page");
		specialBK.add("\\startofdoc");
		specialBK.add("\\endofdoc");
		specialBK.add("\\cell");
		specialBK.add("\\table");
		specialBK.add("\\headinglevel");
		specialBK.add("PO_Copies".toLowerCase());
		specialBK.add("PO_DocNum".toLowerCase());
		specialBK.add("PO_IssueDate".toLowerCase());
		specialBK.add("PO_IssueDept".toLowerCase());
		specialBK.add("PO_STextS".toLowerCase());
		specialBK.add("PO_sTitle".toLowerCase());
		specialBK.add("PO_TopicWords".toLowerCase());
		specialBK.add("PO_BT".toLowerCase());
		specialBK.add("PO_CS".toLowerCase());
		specialBK.add("PO_JJCD".toLowerCase());
		specialBK.add("PO_WH".toLowerCase());
		specialBK.add("PO_WORDZW".toLowerCase());
		specialBK.add("PO_YFRQ".toLowerCase());
		specialBK.add("PO_ZS".toLowerCase());
		specialBK.add("PO_NGRQ".toLowerCase());
	}

	/**
	 * Implements the add method for the Bookmarks collection.
	 * 
	 * @param name
	 *            - bookmark name.
	 * @param rang
	 *            - location of the bookmark.
	 * @return a Bookmark object
	 */
	public Bookmark add(String name, Object rang) {
		return addImpl(name, rang);
	}

	public Bookmark addImpl(String name, Object rang) {
		writeLog("Bookmarks::add(" + name + "," + this.range + ")");
		// check name

		if (name == null || name.equals("") || name.trim().length() == 0) {
			throw new vba.office.MacroRunException("书签名字不能为空或空格");
		}

		// Starts a compound edit on the scope's document; fireUndoableEditUpdate below reports it
		// once the new mark exists.
		range.getDocument().initActiveCompoundEdit();

		Range rangefrom = null;
		if (rang instanceof Range) {
			rangefrom = (Range) rang;
		} else if (rang instanceof Selection) {
			rangefrom = ((Selection) rang).getRange();
		}

		// Name rules: the first character may not be a digit or underscore, and no space or listed
		// punctuation may appear. For example "Intro2" passes, while "2Intro", "_x" and "a-b" are
		// rejected.
		String val = name;
		int len = val.length();
		char firstch = 0x39;
		if (len > 0) {
			firstch = val.charAt(0);
		}
		if (len == 0
				|| (len > 0 && ((firstch >= 0x30 && firstch <= 0x39) || firstch == '_'))) {
			throw new vba.office.MacroRunException(
					"书签名字开头第一个字母不能为数字 ''0-9'' 或 ''_''");
		}

		for (int i = 0; i < len; i++) {
			char ch = val.charAt(i);
			if (ch == '-' || ch == '=' || ch == '!' || ch == '@' || ch == '#'
					|| ch == '$' || ch == '%' || ch == '^' || ch == '&'
					|| ch == '*' || ch == '(' || ch == ')' || ch == ' '
					|| ch == '+' || ch == '|' || ch == '\\' || ch == '~'
					|| ch == '`' || ch == '{' || ch == '}' || ch == '['
					|| ch == ']' || ch == ';' || ch == ':' || ch == '\''
					|| ch == '"' || ch == ',' || ch == '<' || ch == '>'
					|| ch == '.' || ch == '/' || ch == '?') {
				throw new vba.office.MacroRunException("书签名字中含有非法字符");
			}
		}

		// With no usable Range or Selection argument, the bookmark covers the current selection,
		// reached through the parent Document, Range or Selection.
		if (rangefrom == null) {
			Object parent = getParent();
			if (parent instanceof Document) {
				rangefrom = ((Document) parent).getSelection().getRange();
			} else if (parent instanceof Range) {
				rangefrom = ((Range) parent).getDocument().getSelection()
						.getRange();
			} else if (parent instanceof Selection) {
				rangefrom = ((Selection) parent).getRange();
			}
		}

		rangefrom.isProtect();

		long startPos = rangefrom.getMRange().getStart();
		long endPos = rangefrom.getMRange().getEnd();

		// Any existing mark with the same name is removed first, so adding a used name replaces it
		// at the new span instead of creating a second one.
		if (name != null) {
			mBookmarks.removeMark(name);
		}

		BookmarkItem mBookmark = mBookmarks.createMark(startPos, endPos, name, 0);

		range.getDocument().fireUndoableEditUpdate("编辑书签");

		// 重新绘制
		Document doc = range.getDocument();
		doc.getMDocument().getEditor().repaint();

		return this.createBookmark(mBookmark);
	}

	public void remove(String name) {
		writeLog("Bookmarks::remove(" + name + ")");
		// A null or unknown name, or a bookmark outside the scope range, is ignored without error.
		if (name == null)
			return;

		BookmarkItem mBookmark = mBookmarks.findShape(name);
		if (mBookmark == null)
			return;

		range.isProtect();

		Bookmark bk = createBookmark(mBookmark);
		if (!inRange(bk, range))
			return;

		range.getDocument().initActiveCompoundEdit();

		mBookmarks.removeMark(name);
		// The cached wrapper is dropped along with the model mark.
		bookmarksVec.remove(bk);

		range.getDocument().fireUndoableEditUpdate("编辑书签");

		((Document) this.getParent()).getMDocument().getEditor().repaint();
	}

	public int getCount() {
		writeLog("Bookmarks::getCount");

		// A state flag of -1 means the scope covers everything, so the collection's own count is
		// used; otherwise each mark from getEditMarks(true) is tested for overlap, and marks of
		// type 7 are left out.
		if (range.getMRange().getStateFlag() == -1)
			return mBookmarks.countEditMarks();

		BookmarkItem[] arr = mBookmarks.getEditMarks(true);
		if (arr == null) {
			return 0;
		}

		int result = 0;
		for (int i = 0; i < arr.length; i++) {
			if (inRange(createBookmark(arr[i]), range)) {
				// 不包括类型为7的书签
				if (arr[i].getType() != 7)
					result++;
			}
		}
		return result;
	}

	public int getDefaultSorting() {
		writeLog("Bookmarks::getDefaultSorting");
		return BookmarkEntry.loadSortMode();
	}

	public void setDefaultSorting(int sorting) {
		writeLog("Bookmarks::setDefaultSorting(" + sorting + ")");

		// Only sorting modes 0 and 1 are accepted; other values raise MacroRunException before
		// anything is saved.
		if (sorting > 1 || sorting < 0) {
			throw new vba.office.MacroRunException("参数越界: " + sorting);
		}
		BookmarkEntry.saveSortMode(sorting);
	}

	public boolean exists(String name) {
		writeLog("Bookmarks::exists(" + name + ")");

		if (name == null)
			return false;

		// Special names are recognised only outside NPAPI mode; in that mode, only model bookmarks
		// overlapping the scope count.
		if (!((AbstractApplication) getApplication()).isNPAPIMode()) {
			// 查找特殊书签\prevsel1等
			boolean existSpecial = existSpecialBK(name);
			if (existSpecial) {
				return true;
			}
		}

		BookmarkItem mBookmark = mBookmarks.findShape(name);
		if (mBookmark == null)
			return false;

		if (!inRange(createBookmark(mBookmark), range))
			return false;

		return true;

	}

	public Bookmark item(Object idx) {
		writeLog("Bookmarks::item(" + idx + ")");

		if (idx == null)
			return null;

		// A number is a 1-based position among bookmarks in scope; a string is a name, tried first
		// as a model bookmark and then as a special name. Other types and null give null.
		if (idx instanceof Number) {
			int index = ((Number) idx).intValue();
			return getBookmarks(index);
		} else if (idx instanceof String) {
			String name = (String) idx;

			BookmarkItem mbk = mBookmarks.findShape(name);
			if (mbk != null) {
				return createBookmark(mbk);
			}

			if (mbk == null) {
				// 查找特殊书签\sel等
				boolean existSpecial = existSpecialBK(name);
				if (existSpecial)
					return createBookmark2((String) idx);
			}
		}
		return null;
	}

	private Bookmark getBookmarks(int index) {
		// Converts the 1-based index to 0-based; 0 or a negative index returns null.
		if (--index < 0)
			return null;

		BookmarkItem mBookmark = null;
		// With a scope range, only type-0 marks overlapping it are counted, so index 1 is the
		// first such mark in the order getMarksOfType returns; an index past the end gives null.
		if (range != null) {
			// 在选定范围内找获得
			ShapeElement[] arr = mBookmarks.getMarksOfType(0);
			if (arr == null) {
				return null;
			}

			Vector vec = new Vector();
			for (int i = 0; i < arr.length; i++) {
				Bookmark bk = createBookmark(arr[i]);
				if (inRange(bk, range)) {
					vec.add(bk);
				}
			}

			if (index >= vec.size())
				return null;
			else
				return (Bookmark) vec.get(index);

		} else {
			// Reached only when range is null; the collection then indexes edit marks directly,
			// honouring the show-hidden setting.
			mBookmark = mBookmarks.getEditMark(index, BookmarkEntry.loadHidden());
		}

		return createBookmark(mBookmark);
	}

	public Bookmark[] getAllBookmarks() {
		writeLog("Bookmarks::getAllBookmarks");
		// Marks are fetched according to the show-hidden setting and kept only if they overlap the
		// scope; when there are none the result is an empty array, not null.
		BookmarkItem[] arr = mBookmarks.getEditMarks(BookmarkEntry.loadHidden());
		if (arr == null) {
			return new Bookmark[0];
		}

		Vector vec = new Vector();
		for (int i = 0; i < arr.length; i++) {
			Bookmark bk = createBookmark(arr[i]);
			if (inRange(bk, range)) {
				vec.add(bk);
			}
		}

		Bookmark[] result = new Bookmark[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
			result[i] = (Bookmark) vec.get(i);
		}
		return result;
	}

	private Bookmark createBookmark(BookmarkItem mbk) {

		// Linear search by object identity, so each BookmarkItem maps to one Bookmark for the life
		// of this collection unless remove drops it.
		for (int j = 0; j < bookmarksVec.size(); j++) {
			Bookmark bookmark = ((Bookmark) bookmarksVec.get(j));
			BookmarkItem iteb = bookmark.getMBookmark();
			if (iteb != null && iteb == mbk) {
				return bookmark;
			}
		}

		Bookmark bk = new Bookmark((Application) getApplication(),
				getParent(), this, mbk);
		bookmarksVec.add(bk);

		return bk;
	}

	private Bookmark createBookmark2(String name) {
		Document document = range.getDocument();
		Range m_range = null;

		// Only \para and \headinglevel get a range of their own: the first paragraph of the
		// selection, or the whole document content with its last character cut off (content 0 to
		// 120 becomes 0 to 119). Every other special name, including po_ names, falls back to the
		// current selection.
		if ("\\sel".equalsIgnoreCase(name)) {
		} else if ("\\prevsel1".equalsIgnoreCase(name)) {
		} else if ("\\prevsel2".equalsIgnoreCase(name)) {
		} else if ("\\startofsel".equalsIgnoreCase(name)) {
		} else if ("\\endofsel".equalsIgnoreCase(name)) {
		} else if ("\\line".equalsIgnoreCase(name)) {
		} else if ("\\char".equalsIgnoreCase(name)) {
		} else if ("\\para".equalsIgnoreCase(name)) {
			Paragraphs paragraphs = document.getSelection().getParagraphs();
			m_range = paragraphs.item(1).getRange();
		} else if ("\\section".equalsIgnoreCase(name)) {
		} else if ("\\doc".equalsIgnoreCase(name)) {
		} else if ("\\page".equalsIgnoreCase(name)) {
		} else if ("\\startofdoc".equalsIgnoreCase(name)) {
		} else if ("\\endofdoc".equalsIgnoreCase(name)) {
		} else if ("\\cell".equalsIgnoreCase(name)) {
		} else if ("\\table".equalsIgnoreCase(name)) {
		} else if ("\\headinglevel".equalsIgnoreCase(name)) {
			m_range = document.getContent();
			m_range.setEnd(m_range.getEnd() - 1);
		}

		if (m_range == null) {
			m_range = document.getSelection().getRange();
		}
		return new Bookmark(getApplication(), getParent(), this, m_range, name);
	}

	private Bookmark createBookmark3(String name) {
		// 特殊书签
		Document document = range.getDocument();
		// Builds a special bookmark with no range, which Bookmark reports as start and end 0 and
		// as the main text story.
		Range r = null;

		return new Bookmark(this.getApplication(), this.getParent(), this, r,
				name);
	}

	public void setShowHidden(boolean showHide) {
		writeLog("Bookmarks::setShowHidden(" + showHide + ")");
		// The show-hidden flag is saved through BookmarkEntry, and getAllBookmarks and unscoped
		// index lookup read it back.
		BookmarkEntry.saveHidden(showHide);
	}

	public boolean isShowHidden() {
		writeLog("Bookmarks::isShowHidden");
		return BookmarkEntry.loadHidden();
	}

	private boolean inRange(Bookmark bk, Range range) {
		// Overlap test on closed intervals, so touching ends count: with scope 10 to 20, a
		// bookmark at 20 to 25 is in range, one at 21 to 25 is not. A state flag of -1 accepts
		// every bookmark.
		if (range.getMRange().getStateFlag() == -1) {
			return true;
		}
		long x1 = range.getMRange().getStart();
		long x2 = range.getMRange().getEnd();

		Host bkRange = bk.getRange().getMRange();

		long y1 = bkRange.getStart();
		long y2 = bkRange.getEnd();

		if (y1 >= x1 && y1 <= x2) {
			return true;
		} else if (y2 >= x1 && y2 <= x2) {
			return true;
		} else if (x1 >= y1 && x1 <= y2) {
			return true;
		} else if (x2 >= y1 && x2 <= y2) {
			return true;
		}
		return false;
	}

	private boolean existSpecialBK(String name) {
		boolean existSpecial = false;
		if (name == null)
			return false;

		String lwName = name.toLowerCase();

		if (specialBK.contains(lwName)) {
			existSpecial = true;
		} else if (lwName.startsWith("po_".toLowerCase())) {
			existSpecial = true;
		}

		return existSpecial;
	}
}
