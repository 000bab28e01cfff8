/*
 * Builds an editor document from a Word XML file by reading it twice with a KXml pull parser. The
 * first pass hands only the fonts, lists and styles elements to the companion builder. The second
 * pass reads the properties, document settings, background and body. Body parsing recurses through
 * parseBody, parseChildren and parseElement, and addText queues each run with its attributes into
 * the pending paragraph buffer. storeParagraph then writes that buffer into the story chosen by
 * sectionType and advances a running character position. Fields, hyperlinks, ruby, tables,
 * bookmarks and revisions keep their own stacks and maps keyed by that position, while notes,
 * comments, headers, footers and shape texts are captured as subtrees and written after the body.
 */
package app.sydarex;

import game.commonkit.ai;
import game.commonkit.aw;
import emo.commonkit.font.b8;
import emo.doors.a5;
import emo.doors.a7;
import emo.doors.an;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.spreadsheet.Cell;
import emo.system.AppContext2;
import app.editor.input.a6;
import app.editor.input.ah;
import app.style2.a8;
import app.style2.b5;

import java.awt.Color;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * All parse state for one import lives in instance fields. The constructor only records the host
 * and the path, load does the work, and dispose clears everything at the end. Many fields pair a
 * current value with a Vector used as a stack, so that nested tables, fields and hyperlinks can
 * get the outer values back when they close.
 */
public class DocxImporter {
	/**
	 * Used for its colour lookup j(...) on background and border colours, and for the value f that
	 * load passes to doc.fv.
	 */
	public h host;
	protected AppContext2 docView;
	private String filePath;
	/**
	 * The object that load returns. It is taken from mainStory.q() and is also the owner of the
	 * table cache and of the document properties.
	 */
	protected emo.doors.z document;
	/**
	 * Receives body paragraphs, section blocks, headers, footers, footnote and endnote paragraphs,
	 * and top-level tables placed while useBasePos is true.
	 */
	protected a7 mainStory;
	/**
	 * Derived from mainStory.L(). Holds comment and shape-text paragraphs, plus the slots that aB
	 * and G fill with numeric keys: 30 for hyperlinks, 64 for field runs, 33 for ruby and phonetic
	 * nodes, 89 for table frames, 23 for ranges and 65 for comment objects.
	 */
	public a7 textStory;
	public b5 doc;
	/**
	 * All run and paragraph attribute queries and updates in this class go through this object,
	 * which load takes from doc.at().
	 */
	protected g.a9.h.c_2 styleAttrs;
	protected an docContext;
	/**
	 * Companion parser created with this importer. load passes it the font, list, style, docPr and
	 * sectPr elements, and several of its fields (v, w, H, I, K, S, x_2, D, C) carry state that
	 * this class reads back.
	 */
	protected f builder;
	//主文档Body区的顺序索引
	protected int bodyIndex = 111;
	//页眉、页脚的顺序索引
	protected int headerIndex = 111;
	//主文档Body区以外的文本ID起始号
	protected long bodyPos = 5764607523034234880L;
	//浮动对象的文本顺序索引
	protected int shapeIndex = 251;
	/**
	 * End of the next free slot in textStory. Comment paragraphs (sectionType 3), shape-text
	 * paragraphs (5) and top-level tables placed while useBasePos is false are written at this
	 * index, which then increments. writeComments and writeShapeTexts treat the span from
	 * shapeIndex up to this index as one object's paragraphs and then move shapeIndex up to it.
	 */
	protected int shapeIndexEnd = shapeIndex;
	// 当前正在处理的字符ID
	protected long curPos;
	/**
	 * Running position for the stories that startStory opens with useBasePos true (types 0, 1, 2,
	 * 4 and 7). writeParagraph returns the old value plus the paragraph's text length, and
	 * storeParagraph keeps that result here and in curPos.
	 */
	protected long basePos;
	//解析类型（主文本、页眉、页脚）
	protected int sectionType;
	/**
	 * Chooses whether table cell paragraphs and table blocks advance basePos (true) or bodyPos
	 * (false). startStory sets it to false only for the comment type 3 and the shape type 5.
	 */
	private boolean useBasePos;
	/**
	 * 文字属性缓冲
	 */
	protected g.l.e.c.g_2 pending = new g.l.e.c.g_2();
	/**
	 * 属性堆栈
	 */
	private Vector stateStack = new Vector<>();
	/**
	 * Character attributes applied to the text now being read. pushAttrs stacks this object and
	 * continues with curAttrs.y(); popAttrs puts the stacked one back, so changes made by rPr,
	 * symbol fonts or note marks inside an r element end with that element.
	 */
	protected g.a2.c.s curAttrs = new g.a2.c.s(g.g.m.c.a.a);

	/** 表格样式 */
	private g.l.g.b.d tableStyle;
	/**
	 * Saves the enclosing table's style while a nested table is parsed; parseTable pushes it on
	 * entry and pops it on exit.
	 */
	private Vector tableStyleStack = new Vector<>();
	/**
	 * Set from bit 0x20 of tblLook. parseRow uses it to treat rows whose cnfStyle chose
	 * tableStyle.d as first rows, and parseTableProps turns it into spec[1].
	 */
	private boolean tableFlagA;
	/**
	 * Stack of the enclosing tables' tableFlagA values, kept in step with tableStyleStack.
	 */
	private Vector tableStack = new Vector<>();
	/**
	 * Set from bit 0x40 of tblLook. It pairs with tableStyle.e in parseRow's first-row test and
	 * becomes spec[2] in parseTableProps.
	 */
	private boolean tableFlagB;
	/**样式标志堆栈*/
	private Vector tableFlagStack = new Vector<>();

	/** 公有数据缓存 */
	private emo.spreadsheet.CellEditor2 tableCache;
	/**
	 * Obtained once from tableCache.dp(). parseTableProps and parseCellProps pass the finished
	 * cellProps to its g(...) method and store the returned key on the table or on the cells.
	 */
	private emo.ss1.j_2 fontTable;

	/** 表格的深度 */
	private int tableDepth;

	/**
	 * Column counter for the row being parsed. It receives the gridBefore count, each cell's end
	 * column and, after the row, 0 through p(), and parseRow reads its o() value into rowWidths.
	 * parseTable calls f(0) on entry and q() on exit, so each table level has its own counter.
	 */
	private g.e.q rowColSpans = new g.e.q();
	/**
	 * Widest row seen in the current table. After each row, parseRow gives p() the larger of its
	 * own o() and rowColSpans.o(), and parseTable uses o() as the column count. It is bracketed
	 * per table with f(1) and q().
	 */
	private g.e.q rowWidths = new g.e.q();

	/**
	 * Table object being filled, created by tableCache.A(). An enclosing table's object waits on
	 * tableObjStack until the nested one finishes.
	 */
	private emo.ss1.m tableObj;
	/**
	 * Story of the current table (tableObj.L()). Table-level settings go in through aB(203, slot,
	 * value), and cell paragraphs are written into it at cellIndex.
	 */
	private a7 tableAttrs;
	//表格堆栈
	private Vector tableObjStack = new Vector<>();
	/** 表格内段落的顺序索引 */
	private int cellIndex = 251;
	/**
	 * parseTable stores the outer cellIndex here on entry. When a nested table closes, cellIndex
	 * is taken back with k(...) on the last entry, and the nested table's blocks are written at
	 * that index of the outer table's story.
	 */
	private g.e.q cellSpans = new g.e.q();
	//单元格合并状态
	private Vector mergeStackB = new Vector<>();
	/**
	 * Merge items (emo.doors.d) started in the current table. parseCellProps adds new ones and
	 * tableObj.fT receives the list when the table closes.
	 */
	private Vector mergeList;
	/**
	 * Stacks mergeSet for enclosing tables. mergeStackB does the same for mergeList.
	 */
	private Vector mergeStack = new Vector<>();
	/**
	 * Indexes into mergeList of merges opened with a restart value. Continuation cells search only
	 * these, newest first.
	 */
	private g.e.q mergeSet;
	//当前修改后的单元格属性
	private g.e.l cellProps;

	/**
	 * True while the current cell continues a vertical or horizontal merge. addText and
	 * endParagraph return at once while it is set, so that cell's text is dropped, and parseCell
	 * clears it when the cell ends.
	 */
	private boolean tableFlagC;

	/**
	 * Saves the outer table's tableFlagC so a nested table starts from false.
	 */
	private Vector flagStack = new Vector<>();

	/*表格外起始段落属性*/
	private g.l.e.a.f pendingParaProps;

	/**
	 * Raised when a top-level table opens and cleared once the first paragraph inside it ends.
	 * While it is set, a pPr copies its properties into pendingParaProps, which the table's
	 * closing block receives unless the table floats.
	 */
	private boolean inTableFlag;
	/**脚注存储**/
	private Vector footnoteRefs = new Vector<>();
	/**
	 * Captured endnote subtrees, in document order, replayed by writeEndnotes.
	 */
	private Vector endnoteRefs = new Vector<>();
	/**
	 * curPos at each footnote reference; writeFootnotes maps it through posMapper to anchor the
	 * note block.
	 */
	private Vector footnoteRefPos = new Vector<>();
	private Vector endnoteRefPos = new Vector<>();
	/**
	 * Incremented per footnote element; load only writes footnotes when it is above 0.
	 */
	private int footnoteCount;
	private int endnoteCount;

	/**批注存储**/
	private Hashtable commentMap = new Hashtable<>();
	/**
	 * Comment id to the curPos where the comment range starts; commentEndMap holds the end. Both
	 * are filled by annotation elements and read in writeComments.
	 */
	private Hashtable commentStartMap = new Hashtable<>();
	private Hashtable commentEndMap = new Hashtable<>();
	/**
	 * Comment ids in the order their Word.Comment elements appeared; writeComments numbers
	 * comments in this order.
	 */
	private Vector commentIds = new Vector<>();

	/**
	 * Set by writeComments while a comment body is parsed. storeParagraph consumes it on the first
	 * paragraph to prepend the label and the comment marker.
	 */
	private boolean inCommentFlag;
	/**
	 * Running number of comments that produced paragraphs. It supplies the label number (plus
	 * one), the object's column number and its slot index in textStory.
	 */
	private int commentIndex;
	//批注标识
	private String commentText;
	private int commentCount;

	/**
	 * Shared shape attribute set created in load. applyShapeAttrs copies its library ids onto
	 * comment objects.
	 */
	private g.l.i.m shapeAttrs;
	/**
	 * Shape objects queued by addShapeText, index-aligned with shapeBlocks (their captured text
	 * subtrees) and counted by shapeCount.
	 */
	public Vector shapeObjects = new Vector<>();
	private Vector shapeBlocks = new Vector<>();
	private int shapeCount;

	/**
	 * One int array per open revision annotation, from builder.v. applyRevisions copies the first
	 * four ints of each entry onto every run added while the entry is open.
	 */
	private Vector revisionStack = new Vector<>();

	// 书签
	private Vector bookmarkIds = new Vector<>();
	/**
	 * Bookmark names index-aligned with bookmarkIds. Permission ranges get generated names here as
	 * well.
	 */
	private Vector bookmarkNames = new Vector<>();
	/**
	 * Bookmark id to the curPos at its start. bookmarkEnds maps the id to its end, and both feed
	 * collectBookmarks, applyCrossRefs and markCrossRefs.
	 */
	private Hashtable bookmarkStarts = new Hashtable<>();
	private Hashtable bookmarkEnds = new Hashtable<>();

	/**
	 * Raw positions (curPos values in any story band) go in through a(position, flag), and the int
	 * results become the position ids stored on objects, field runs, bookmarks, comments and
	 * notes.
	 */
	protected g.l.k.h posMapper = new g.l.k.h();
	/**超链接**/
	private g.d.d.c_2 currentHyperlink;
	/**
	 * Stack of open hyperlink objects. hyperlinkPos holds their textStory slot pointers at the
	 * same indexes, and endHyperlink pops both together.
	 */
	private Vector hyperlinks = new Vector<>();
	private g.e.q hyperlinkPos = new g.e.q();
	/**
	 * Slot of the innermost open hyperlink. applyHyperlink stamps it onto every run's attributes
	 * while currentHyperlink is set.
	 */
	private int hyperlinkPtr;
	/**
	 * Raised by field type 86 and cleared when that field ends. While it is true, type-66 fields
	 * get result markers, and nested hlink elements become fields instead of new hyperlink
	 * objects.
	 */
	private boolean inHyperlink;

	/**域**/
	private int fieldDepth;
	private g.l.c.h currentField;
	/**
	 * Field run object at the top of runStack. markFieldRun creates one for each opening marker
	 * and sets its start, separator and end ids.
	 */
	private g.a2.b.c.a currentRun;
	/**
	 * Next free index in textStory slot 64, one per field run.
	 */
	private int runIndex;
	/**
	 * Open fields, innermost last; fieldDepth is its size. currentField normally mirrors the top
	 * entry.
	 */
	private Vector fieldStack = new Vector<>();

	private Vector runStack = new Vector<>();
	/**
	 * Field runs created while no other run was open; load passes them to g.l.k.m.p. Nested runs
	 * are linked under their parent instead.
	 */
	private Vector paraStack = new Vector<>();
	//存放块与域之间的映射
	private Hashtable runFieldMap = new Hashtable<>();
	//Ruby域状态变量
	private g.l.g.b.c_2 rubyState;
	/**
	 * Next index in textStory slot 33. Ruby and phonetic EQ nodes are stored there, and the base
	 * text's attributes record that index under key 32733.
	 */
	private int drawingCount;

	/**交叉引用**/
	private Vector refBookmarks = new Vector<>();
	/**
	 * Each LINK cross-reference contributes one entry at the same index to refBookmarks,
	 * refStarts, refEnds, refFlags and refFlags2.
	 */
	private Vector refStarts = new Vector<>();
	private Vector refEnds = new Vector<>();
	/**
	 * Bookmark name to the index given to markCrossRefs for the range that holds that bookmark;
	 * applyCrossRefs passes it on, or -1 if the name is absent.
	 */
	private Hashtable refFollowIds = new Hashtable<>();

	/**
	 * Per-reference value that starts at -1 and is replaced by markCrossRefs when the reference
	 * lies inside a marked range.
	 */
	private g.e.q refFlags = new g.e.q();

	/**
	 * Per-reference kind from the LINK switches: 1 for \r, 0 for \t or \h.
	 */
	private g.e.q refFlags2 = new g.e.q();

	/** OLE对象 */
	private g.l.g.d.g_2 objectReader;
	/**
	 * One flag per story type (footers fold into index 2). writeParagraph raises a flag on the
	 * first paragraph of that story whose attributes give ii(...) >= 0, and a shape-text paragraph
	 * also raises index 6. g.l.k.m.a1 receives the array at the end of load.
	 */
	private boolean[] boolFlags = new boolean[7];
	/**
	 * Bookmark ids created from permStart. collectBookmarks gives these type 7 and decides their
	 * end handling separately.
	 */
	private Vector refNames = new Vector<>();
	/**
	 * Sequence number appended to every generated permission bookmark name, so that no two names
	 * match.
	 */
	private int hyperlinkCount;

	/**
	 * Only stores the host and the file path; streams and stories are opened in load.
	 */
	public DocxImporter(h host, String file){
		this.host = host;
		this.filePath = file;
	}

	/**
	 * 解析文件并生成文档
	 *
	 * @return 生成的文档
	 */
	public emo.doors.z load(AppContext2 docView, int impType) {
		this.docView = docView;
		try {
			// impType 1 opens mainStory through a4(filePath); every other value uses a9(filePath).
			if( impType == 1 )
				this.mainStory = docView.J().a4(filePath);
			else
				this.mainStory = docView.J().a9(filePath);

			this.textStory = mainStory.L();
			mainStory.O(false);
			textStory.O(false);
			document = mainStory.q();
			docContext = document.aq();
			// doc is the b5 view of mainStory that every attribute and slot call below works
			// through.
			doc = (b5) g.a2.a.s.aT().D(mainStory, -1);
			g.a2.a.s.aT().I(doc, mainStory);
			doc.fo(true);
			doc.fv(host.f);
			styleAttrs = (g.a9.h.c_2) doc.at();
			// The builder must exist and be initialised before either parser pass, because both
			// passes call into it.
			builder = new f(this);
			builder.a();
			shapeAttrs = new g.l.i.m();
			shapeAttrs.r(docContext);
			// Starts the body in story type 0, with curPos and basePos at 0, so the first
			// paragraphs go to mainStory from bodyIndex 111.
			startStory(0);
			// First full scan: only fonts, lists and styles are handed over, so that the body pass
			// later finds them registered wherever they appear in the file.
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(filePath), "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("fonts")) {
						builder.X(parser);
					} else if (parser.equalsName("lists")) {
						builder.I(parser);
					} else if (parser.equalsName("styles")) {
						builder.P(parser);
					}
				}
			}
			parser.close();
			// After the first pass, g.a9.h.d.aI, builder.R and resetParaAttrs run before any body
			// text, so the pending paragraph attributes start from builder.G.
			g.a9.h.d.aI(doc, false);
			builder.R();
			resetParaAttrs();
			// Second scan of the same file; only the listed top-level elements are handled and
			// everything else is skipped by the outer loop.
			parser = new KXmlParser();
			parser.setInput(new FileInputStream(filePath), "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("DocumentProperties")) {
						parseDocumentProperties(parser);
					} else if (parser.equalsName("CustomDocumentProperties")) {
						parseCustomProperties(parser);
					} else if (parser.equalsName("docPr")) {
						builder.b(parser);
					} else if (parser.equalsName("body")) {
						parseBody(parser);
					} else if (parser.equalsName("bgPict")) {
						parseBackground(parser);
					}
				}
			}
			parser.close();
			// Flags the builder collected from docPr decide whether w(4), v(4) and ae(true) are
			// applied to builder.v before its attributes are turned into the document-wide value.
			if (builder.W && builder.X){
				builder.v.w(4);
				if (builder.V)
					builder.v.v(4);
			}
			if (builder.U){
				builder.v.ae(true);
			}
			// The global attribute index from builder.v.i() is stored both in mainStory slot 1 and
			// on doc.
			int globalAttr = styleAttrs.A(builder.v.i(), 268435467);
			mainStory.aB(1, 0, ai.p(globalAttr));
			doc.v(globalAttr);
			// bodyIndex still at 111 means no body paragraph or top-level table was written, so
			// one empty paragraph is added.
			if (bodyIndex == 111) {
				addEmptyParagraph();
			}
			// Closes the last section. Clearing x_2 right after keeps note and header paragraphs
			// from triggering further section closes in endParagraph.
			closeSection();
			builder.x_2 = false;
			updateChangedLayouts();
			// Headers and footers come first, then notes, comments and shapes. Each writer calls
			// startStory to switch bands; headers, footers and notes append to mainStory after the
			// body, while comments and shapes use textStory.
			writeHeaders();
			writeFooters();
			if (footnoteCount > 0) {
				writeFootnotes();
			}
			if (endnoteCount > 0) {
				writeEndnotes();
			}
			if (commentCount > 0) {
				writeComments();
			}
			if (shapeCount > 0) {
				writeShapeTexts();
			}
			builder.a0();
			builder.U();

			// Bookmarks are collected through posMapper before posMapper.c(textStory) runs, and
			// cross-references are applied last so that bookmark names and positions are complete.
			Vector links = collectBookmarks();
			posMapper.c(textStory);
			g.l.k.m.p(paraStack, doc);
			// 保存所有书签数据
			if (links != null && links.size() > 0) {
				g.l.k.m.q(links, doc,
						textStory);
			}
			applyCrossRefs();
			g.l.k.m.a1(textStory, doc, builder.R, boolFlags);
			g.l.i.p.d(textStory);
		} catch (Exception e) {
			// An exception stops the import part-way; it is passed to g.l.i.p.a and load still
			// returns the document built so far.
			g.l.i.p.a(e);
		} finally {
			// Runs on success and on failure. Afterwards host and filePath are null, so a later
			// load on the same instance cannot reach the file.
			dispose();
		}
		return document;
	}
	/**
	 * 解析body后的背景属性
	 *
	 * @param parser
	 * @throws Exception
	 */
	private void parseBackground(KXmlParser parser) throws Exception {
		// Only a background element with bgcolor and no background image sets the page colour. An
		// unrecognised colour from host.j falls back to white, and the value is stored in
		// builder.v under key 61.
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.equalsName("background")) {
					String bgcolor = parser.getAttributeValueINS("bgcolor");
					String bg = parser.getAttributeValueINS("background");
					if (bgcolor != null && bg == null) {
						Color color = host.j(bgcolor);
						if (color==null)color=Color.WHITE;
						builder.v.e(61, emo.commonkit.x.ac(docContext, 268435479,
								-1, false, -1, color,
								0));
					}
				}
			}
		}
	}

	// 体
	private void parseBody(KXmlParser parser)
			throws Exception {
		// Every parse loop in this class runs until the END_TAG whose name matches the element it
		// started on. Children handled by recursive calls consume their own end tags, so the loop
		// normally sees only its own end.
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Elements inside sect are handled without an attribute frame. Other direct
				// children of body are wrapped in pushAttrs and popAttrs so their attribute
				// changes do not outlive them.
				if (parser
						.equalsName("sect")) {
					parseChildren(parser);
				} else {
					pushAttrs();
					parseElement(parser);
					popAttrs();
				}
			}
		}
	}

	// 逐个处理子元素
	private void parseChildren(XmlPullParser parser)
			throws Exception {
		// Sends each child start tag to parseElement. Text events at this level are ignored; text
		// only enters through t, delText, instrText and similar elements.
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				parseElement(parser);
			}
		}
	}

	/**
	 * 遍历文件各个标签属性
	 *
	 * @param parser
	 * @throws Exception
	 */
	protected void parseElement(XmlPullParser parser)
			throws Exception {
		// A paragraph ends in endParagraph after all its children have queued runs. When it is the
		// first paragraph of a top-level table, inTableFlag drops here so that later pPr elements
		// no longer replace pendingParaProps.
		if (parser.equalsName("p")) {
			parseChildren(parser);
			if (inTableFlag && tableDepth > 0)
				inTableFlag = false;
			endParagraph();
		} else if (parser.equalsName("r")) {
			// A run gets its own attribute frame, so an rPr inside it changes only this run's
			// text.
			pushAttrs();
			parseChildren(parser);
			popAttrs();
		} else if (parser.equalsName("t")) {
			// Text inside t is read event by event instead of recursing. Line feeds become spaces,
			// and br or pict inside t are handled in place.
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName("t"))) {
				if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.equalsName("br")) {
					parseBreak(parser);
				} else if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.equalsName("pict")) {
					parseObject(parser);
				} else if (parser.getEventType() == XmlPullParser.TEXT || parser.getEventType() == XmlPullParser.CDSECT) {
					appendText(parser.getText().replaceAll("\n", " "));
				}
			}
		} else if (parser.equalsName("rt")){
			// rt sets rubyState.a to 1 and rubyBase sets it to 2. While a ruby element is open,
			// addText sends text to collectRubyText instead of the paragraph buffer.
			if(rubyState != null){
				rubyState.a = 1;
			}
			parseChildren(parser);
		} else if (parser.equalsName("br")) {
			parseBreak(parser);
		} else if (parser.equalsName("cr")) {
			appendText(String.valueOf('\n'));
		} else if (parser.equalsName("tbl")) {
			// The whole tbl subtree is captured into a g.l.m.b first. parseTable runs only if an
			// entry of b1.d() is named tr, so a table without rows leaves nothing behind.
			g.l.m.b b1 = new g.l.m.b(parser, "tbl");
			LinkedList rows = b1.d();
			boolean contained = false;
			for (int i = 0, cnt = rows.size(); i < cnt; i++){
				g.l.m.a r = (g.l.m.a) rows.get(i);
				if ("tr".equals(r.f())) {
					contained = true;
					break;
				}
			}
			if (contained){
				parseTable(b1);
			}
		} else if (parser.equalsName("pPr")) {
			// builder.i turns pPr into the properties kept in pending.j, which writeParagraph
			// applies.
			pending.j = builder.i(parser,
					pending.a_2, null, false);
			// builder.u is kept as pending.c, the attributes endParagraph gives the paragraph-end
			// text.
			pending.c = builder.u;
			// Inside a table, the first paragraph's properties are also kept in pendingParaProps
			// for the table's closing block.
			if(inTableFlag && tableDepth > 0){
				pendingParaProps = pending.j;
			}
		} else if (parser.equalsName("rPr")) {
			// rPr updates curAttrs; inside an r element this affects only that run's frame.
			builder.s(parser, curAttrs, false);
		} else if (parser.equalsName("tab")) {
			appendText("\t");
		} else if (parser.equalsName("sym")) {
			parseSymbol(parser);
		} else if (parser.equalsName("pict")) {
			parseObject(parser);
		} else if (parser.equalsName("ruby")) {
			// A ruby element collects its base and ruby text into a fresh rubyState; writeRuby
			// emits both, then rubyState is cleared so addText resumes normal queuing.
			rubyState = new g.l.g.b.c_2();
			parseChildren(parser);
			writeRuby();
			rubyState = null;
		} else if (parser.equalsName("hlink")){
			// parseHyperlink returns false when it has already written a nested link as a field,
			// including its children. Children and endHyperlink then run only for links it opened
			// as hyperlink objects.
			if ( parseHyperlink(parser) ) {
				parseChildren(parser);
				endHyperlink();
			}
		} else if (parser.equalsName("object")) {
			parseObject(parser);
		} else if (parser.equalsName("sectPr")) {
			// Section properties go to builder.d; a section break it signals is handled when the
			// paragraph ends.
			builder.d(parser);
		} else if (parser.equalsName("rubyPr")) {
			if(rubyState != null){
				parseRubyProps(parser);
			}
		} else if (parser.equalsName("fldChar")){
			parseFieldChar(parser);
		} else if (parser.equalsName("endnote")) {
			parseNote(parser, false);
		} else if (parser.equalsName("drawing")) {
			parseObject(parser);
		} else if (parser.equalsName("delText")) {
			appendText(parser.getText());
		} else if (parser.equalsName("permEnd")) {
			parsePermission(1,parser);
		} else if (parser.equalsName("rubyBase")) {
			if (rubyState != null){
				rubyState.a = 2;
			}
			parseChildren(parser);
		} else if (parser.equalsName("footnote")) {
			parseNote(parser, true);
		} else if (parser.equalsName("fldSimple")){
			pushAttrs();
			parseSimpleField(parser);
			popAttrs();
		} else if (parser.equalsName("instrText")){
			appendText(parser.getText());
		} else if (parser.equalsName("permStart")) {
			parsePermission(0,parser);
		} else if (parser.equalsName("annotation")) {
			parseAnnotation(parser);
		} else if (parser.equalsName("endnoteRef")) {
			parseNoteRef(false);
		} else if (parser.equalsName("softHyphen")) {
			appendText(String.valueOf((char) 31));
		} else if (parser.equalsName("footnoteRef")) {
			parseNoteRef(true);
		} else if (parser.equalsName("delInstrText")) {
			appendText(parser.getText());
		} else if (parser.equalsName("noBreakHyphen")) {
			appendText(String.valueOf((char) 30));
		} else {
			// Unknown elements are not dropped: their children are still visited, so wrappers such
			// as smart tags keep their text.
			parseChildren(parser);
		}
	}

	private void parseFieldChar(XmlPullParser parser){
		try{
			// A begin marker opens a field and reads an optional fldData text into currentField.o;
			// separate and end markers act on the innermost open field.
			String type = parser.getAttributeValueINS("fldCharType");
			if("begin".equals(type)){
				beginField(true);
				while ((parser.next() != XmlPullParser.END_TAG || !parser
						.equalsName("fldChar"))) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if(parser.equalsName("fldData") && parser.next() == XmlPullParser.TEXT){
							currentField.o = parser.getText();
						}
					}
				}
			} else if("separate".equals(type)){
				// Both calls may add more code text before separateField records curPos as the
				// separator position, so that text counts as part of the code.
				appendHyperlinkLevel();
				writeDateField();
				separateField();
			} else if("end".equals(type)){
				endField();
			}
		} catch (Exception ex){
			g.l.i.p.a(ex);
		}
	}

	private void parseObject(XmlPullParser parser) throws Exception{
		String fName = filePath;
		// The object reader is created on the first graphic and reused for the rest of the import.
		if(objectReader == null){
			objectReader = new g.l.g.d.g_2(fName, textStory, doc, this);
		}

		// curAttrs is replaced by its y() value and a second y() value is saved in bakAttrs, which
		// becomes curAttrs again when the object is done.
		curAttrs = curAttrs.y();
		g.a2.c.s bakAttrs = curAttrs.y();
		if(objectReader.f != null){
			objectReader.f.z = curAttrs;
			objectReader.f.A = styleAttrs;
		}
		// objectReader.a reads the graphic element. Only objects without a parent object are
		// anchored here.
		g.o.d.k co = objectReader.a(parser);

		if (co != null
				&& co.getParentObject() == null) {
			int type = co.getObjectType();
			// Outside the body, headers and footers (story types 0, 2, 7), objects of type 1 or 7,
			// or with a layout type other than 6, are not anchored and the method returns.
			if (sectionType != 0
					&& sectionType != 2
					&& sectionType != 7
					&& (type == 1
					|| type == 7
					|| co.getLayoutType() != 6)) {
				return;
			}

			// A column number of -1 leaves the object unanchored. Otherwise a '\b' character is
			// added as its anchor.
			int positionID = co.getColumnNumber();
			if (positionID > -1) {
				styleAttrs.fq(curAttrs, positionID);
				addText(curAttrs, String.valueOf('\b'));

				// curPos - 1 is the anchor character just added. For example, if curPos was 200
				// before addText, the anchor sits at 200 and that position is mapped to the
				// object's id.
				positionID = posMapper.a(curPos - 1, true);
				co.setPositionID(positionID);

				if (type == 22
						|| type == 21) {
					g.l.i.p.aL(co, positionID);
				}

				// Objects with layout type 6 inside an open hyperlink receive that hyperlink's
				// slot pointer.
				if (co.getLayoutType() == 6) {
					if (currentHyperlink != null)
						co.setHyperLinkPointer(hyperlinkPtr);
				}
			}
		}
		curAttrs = bakAttrs;
	}

	private void updateChangedLayouts() {
		if (objectReader != null) {
			// For each layout index queued by the object reader, the mapping from O() gives an
			// object id. Each object found has its column number passed to doc.aJ(2).aE, and both
			// queues are emptied afterwards.
			ArrayList layoutArray = objectReader.P();
			a5 changeObj = objectReader.O();
			if (layoutArray != null) {
				int id = layoutArray.size();
				if (id > 0) {
					for (int i = 0; i < id; i++) {
						Object id2 = changeObj.e((Integer) layoutArray.get(i));
						g.o.d.k co = null;
						if (id2 != null) {
							co = (g.o.d.k) objectReader.j.aS()
									.i((Integer) id2);
						}
						if (co != null) {
							((g.a9.e.ag.m) doc
									.aJ(2))
									.aE(co
											.getColumnNumber());
						}
					}
					layoutArray.clear();
					layoutArray = null;
					changeObj.i();
					changeObj = null;
				}
			}
		}
	}

	/**
	 * 新建一个域
	 *
	 * @param hasResult
	 */
	private void beginField(boolean hasResult) {
		// Every field, including nested ones, gets its own entry. b is set to 19, the value
		// appendText treats as the code part, until separateField or a result writer sets 20.
		fieldDepth++;
		currentField = new g.l.c.h(hasResult);
		currentField.b = 19;
		fieldStack.addElement(currentField);
	}

	/**
	 * 域分隔标记
	 */
	private void separateField() {
		// Works on the innermost field. From here on, appendText queues text as result, and d
		// records where the separator falls.
		if (fieldDepth > 0) {
			currentField = (g.l.c.h) fieldStack
					.elementAt(fieldDepth - 1);
			currentField.b = 20;
			currentField.d = curPos;
			// Typed fields that produce a result get the "|" marker and a separator id. A type-66
			// field outside a hyperlink instead has its code parsed into a hyperlink object, so
			// its result text is linked.
			if (currentField.i && fieldHasResult()) {
				markFieldRun(1);
			} else if (!inHyperlink
					&& currentField.h == 66) {
				parseHyperlinkField();
			}
		}
	}

	/**
	 * 结束当前域
	 */
	private void endField() {
		if (fieldDepth > 0) {
			// The field is popped by index after its handling. restoreCurrentField then points
			// currentField at the new innermost field or at null.
			int i = --fieldDepth;
			currentField = (g.l.c.h) fieldStack
					.elementAt(i);
			// Typed fields with a result still at 19 never met a separator: types 132 and 133 read
			// their form data and others get an empty result section first. All of them then get
			// the closing marker. Typed fields without a result, and untyped fields, fall to the
			// chain below, which handles hyperlink, LINK, EQ, MACROBUTTON and ignored codes.
			if (currentField.i && fieldHasResult()) {
				if (currentField.b == 19) {
					if (!g.l.k.m.f(currentField.h)) {
						if(currentField.h == 132){
							readCheckBoxData();
						} else if(currentField.h == 133){
							readDropDownData();
						} else{
							startFieldResult();
						}
					}
				}
				// e is curPos before the closing "}" is written; markFieldRun(2) uses e + 1 as the
				// run's end id.
				currentField.e = curPos;

				// Ending a type-86 field clears inHyperlink. Types 131 and 134 take their extra
				// form data before the closing marker is added.
				if (currentField.h == 86) {
					inHyperlink = false;
				} else if (currentField.h == 131) {
					readTextInputData();
				} else if (currentField.h == 134) {
					readFieldExtraData();
				}

				markFieldRun(2);
				popRun();
			} else if (!inHyperlink
					&& currentField.h == 66) {
				endHyperlink();
			} else if(currentField.h == 69){
				parseLinkField();
			} else if (currentField.h == 62){
				parseEqField();
			} else if(currentField.h == 107){
				parseMacroButton();
			} else if (isIgnoredField()) {
				writeIgnoredField();
			}
			fieldStack.removeElementAt(i);
		}
		restoreCurrentField();
	}

	/**
	 * 添加一个单纯域
	 *
	 * @param parser
	 */
	private void parseSimpleField(XmlPullParser parser) {
		try{
			// A missing or empty instr attribute adds nothing, not even field markers.
			String content = parser.getAttributeValueINS("instr");
			if (content == null || content.length() == 0){
				return;
			}

			g.a2.c.s oldAttrs = curAttrs.y();
			// beginField(false) opens the field and c records its start. detectFieldType may write
			// the opening marker at that position.
			beginField(false);
			currentField.c = curPos;

			// For a typed field with a result, the whole instr is written as code text, then the
			// separator. Otherwise the instr is kept only as the code string f for endField to
			// interpret.
			if (detectFieldType(content) && fieldHasResult()) {
				curAttrs = oldAttrs.y();
				// Date-type codes have their format switch normalised before being written; see
				// normalizeDateFormat.
				if (g.l.k.m.d(currentField.h))
					content = normalizeDateFormat(content);

				if (currentField.h == 86)
					inHyperlink = true;
				// markFieldAttrs changes curAttrs itself, so curAttrs is rebuilt from oldAttrs
				// after the code text and again after the separator.
				markFieldAttrs(curAttrs, 0);
				addText(curAttrs, content);

				currentField.b = 20;
				currentField.d = curPos;
				curAttrs = oldAttrs.y();
				markFieldRun(1);
			} else {
				currentField.f = content;
				currentField.b = 20;
				currentField.d = curPos;
			}
			// The element's children are the field result and take the attributes in force before
			// the field. endField closes the field with the original attribute object restored.
			curAttrs = oldAttrs.y();
			parseChildren(parser);
			curAttrs = oldAttrs;
			endField();
		} catch (Exception ex){
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 处理带"@"的域代码
	 *
	 * @param fieldText
	 * @return
	 */
	private String normalizeDateFormat(String fieldText) {
		try {
			// Example: DATE \@  "yyyy-MM-dd" \* MERGEFORMAT loses its 14-character MERGEFORMAT
			// switch, the format is unquoted and requoted after one space, and the result is DATE
			// \@ "yyyy-MM-dd".
			String content = fieldText.trim();
			if (content.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				content = content.substring(0,
						content.length() - 14).trim();
			}
			// With no '@', or '@' as the first character, the original text is returned,
			// MERGEFORMAT included.
			int index = content.indexOf('@');
			if (index <= 0)
				return fieldText;
			// 处理"@"后带有多个空格的域代码
			String result = content.substring(0, index + 1)
					.concat(" ");
			String format = content.substring(index + 1)
					.trim();

			if (format.startsWith("\"")) {
				format = format.substring(1);
			}
			if (format.endsWith("\"")) {
				format = format.substring(0,
						format.length() - 1);
			}
			// A format matching g.l.e.a.g_2.j[6], ignoring case, is replaced by the fixed pattern
			// "yyyy年M月d日".
			if (format.equalsIgnoreCase(g.l.e.a.g_2.j[6])) {
				format = "yyyy年M月d日";
			}

			result = new StringBuilder(String.valueOf(result)).append(
					"\"").append(format).append("\"")
					.toString();
			return result;
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}

		return fieldText;
	}

	/**
	 * 根据域代码判断域的类型
	 *
	 * @param buffer
	 * @return
	 */
	private boolean detectFieldType(String buffer) {
		try {
			if (buffer == null || buffer.length() < 1)
				return false;

			int types = -1;
			// Only the first word decides the type. For example, " HYPERLINK \l x" gives the key
			// "hyperlink", which is looked up with g.l.k.m.a.
			String key = buffer.toLowerCase().trim();
			int endPos = key.indexOf(" ");
			if (endPos > -1) {
				key = key.substring(0, endPos);
			}

			if (key.length() < 1)
				return false;

			// -1 from the lookup leaves the field untyped, and its text is only buffered. A known
			// type sets h and i, moves the start c to curPos and, for result-producing types,
			// writes the opening marker at once.
			types = g.l.k.m.a(key);
			if (types != -1) {
				currentField.h = types;
				currentField.i = true;
				currentField.c = curPos;

				if (fieldHasResult())
					markFieldRun(0);
			}
			// Returns i, so a field typed by an earlier call still reports true; an exception also
			// reports the current i.
			return currentField.i;
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
		return currentField.i;
	}

	private boolean isIgnoredField() {
		// A prefix test on the trimmed, upper-cased code, so any code beginning with these letters
		// counts as ignored.
		String fieldCode = currentField.f.trim().toUpperCase();
		if (fieldCode.startsWith("PRIVATE")
				|| fieldCode.startsWith("RD")
				|| fieldCode.startsWith("TA")
				|| fieldCode.startsWith("TC")
				|| fieldCode.startsWith("XE")) {
			return true;
		}

		return false;
	}

	/**
	 * 忽略指定的域
	 */
	private void writeIgnoredField() {
		// The buffered code fragments are written back as visible text between "{" and "}". Each
		// fragment keeps its own attributes after styleAttrs.ed(..., true), and the braces use y()
		// of the first fragment's attributes.
		int count = currentField.k.size();
		if (count > 0) {
			g.a2.c.s tempAttr = ((g.a2.c.s) currentField.l
					.elementAt(0)).y();
			styleAttrs.ed(tempAttr, true);
			addText(tempAttr, "{");
			for (int j = 0; j < count; j++) {
				tempAttr = (g.a2.c.s) currentField.l
						.elementAt(j);
				styleAttrs.ed(tempAttr, true);
				addText(tempAttr,
						(String) currentField.k.elementAt(j));
			}

			tempAttr = ((g.a2.c.s) currentField.l
					.elementAt(0)).y();
			styleAttrs.ed(tempAttr, true);
			addText(tempAttr, "}");
		}
	}

	// 处理域内部相关的块对象
	private void markFieldRun(int type) {
		try {
			// Type 0 opens a run: it writes "{", registers a new run in textStory slot 64 and maps
			// the run to the field so linkNestedRun can find the parent field.
			if (type == 0) {
				writeFieldMarker(type);

				currentRun = new g.a2.b.c.a();
				currentRun.ao(false);
				currentRun.aq(false);
				currentRun.ak(currentField.h);
				runStack.add(currentRun);
				runFieldMap.put(currentRun, currentField);

				currentRun.R(runIndex);
				// runIndex only grows, so each run has its own slot; a1 stores the run's start as
				// the id of the field's start position c.
				textStory.aB(64, runIndex++,
						currentRun);
				currentRun.a1(posMapper.a(
						currentField.c, true));
				// A run with no open parent becomes top-level in paraStack. Otherwise it is hung
				// under the run below it on runStack.
				if (runStack.size() == 1) {
					// 一个新的域块
					paraStack.addElement(currentRun);
				} else {
					linkNestedRun();
				}
			} else if (type == 1) {
				writeFieldMarker(type);

				// The separator id is d + 1. separateField stores d before the "|" is written, so
				// with d = 40 the "|" takes position 40 and a3 receives the id of 41.
				currentRun = topRun();
				if (currentRun != null)
					currentRun.a3(posMapper.a(
							currentField.d + 1,
							false));
			} else if (type == 2) {
				writeFieldMarker(type);

				// Same pattern for the end: e is set before the "}" is written, so a5 receives the
				// id of the position just after it.
				currentRun = topRun();
				if (currentRun != null)
					currentRun.a5(posMapper.a(
							currentField.e + 1l,
							false));
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 指定域不生成结果
	 *
	 * @return
	 */
	private boolean fieldHasResult() {
		// Types 62, 69 and 107 never produce a result and are converted in endField. Type 66
		// produces one only inside an open hyperlink field.
		switch (currentField.h) {
		case 62:
		case 69:
		case 107:
			return false;
		case 66:
			if (!inHyperlink)
				return false;
			break;
		default:
			break;
		}

		return true;
	}

	private void writeFieldMarker(int type) {
		String content = "{";
		if (type == 0)
			content = "{";
		else if (type == 1)
			content = "|";
		else
			content = "}";

		// The marker takes curAttrs marked as code. Callers reset curAttrs from a saved y() value
		// afterwards, because the marking stays on that object.
		markFieldAttrs(curAttrs, 0);
		addText(curAttrs, content);
	}

	/**
	 * 获取域结果
	 */
	private void startFieldResult() {
		// Used when a field ends without a separator: the separator is placed at the current
		// position, so the result section is empty.
		currentField.d = curPos;
		currentField.b = 20;
		markFieldRun(1);
	}

	private void markFieldAttrs(g.a2.c.s tempAttr, int flag) {
		// fh applies to every marker, code and result run. fj applies to code and markers (flag
		// 0), and to result text only when an outer field of type 131 or 60 is still in its code
		// state.
		styleAttrs.fh(tempAttr, true);
		if (flag == 0)
			styleAttrs.fj(tempAttr, true);
		else if(hasCodeAncestor())
			styleAttrs.fj(tempAttr,true);
	}

	/**
	 * 外层是否有仍处于代码部分的指定域
	 *
	 * @return
	 */
	private boolean hasCodeAncestor() {
		// Only outer fields are inspected, indexes 0 to fieldDepth - 2. The innermost field is
		// excluded.
		if (fieldDepth > 1) {
			int size = fieldDepth - 1;
			for (int i = 0; i < size; i++) {
				g.l.c.h fi = (g.l.c.h) fieldStack
						.elementAt(i);
				if (fi.b == 19
						&& (fi.h == 131 || fi.h == 60)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 嵌套域
	 */
	private void linkNestedRun() {
		try {
			// The parent is the second run from the top of runStack. It is linked only if its
			// field started earlier and its e is still -1.
			if (runStack.size() > 1) {
				g.a2.b.c.a stackRun = (g.a2.b.c.a) runStack
						.elementAt(runStack.size() - 2);
				g.l.c.h stackField = (g.l.c.h) runFieldMap
						.get(stackRun);
				if (stackRun != null
						&& stackField != null
						&& currentField.c > stackField.c
						&& stackField.e == -1) {
					// A parent that already has a first entry (K) gets the new run after the last
					// entry reached by following D. Otherwise the run is attached directly through
					// J and O.
					if (stackRun.K(doc) != null) {
						g.a2.b.c.a lastChild;
						for (lastChild = stackRun.K(doc); lastChild.D(doc) != null; lastChild = lastChild.D(doc))
							;
						lastChild.H(currentRun);
						currentRun.I(lastChild);
					} else {
						stackRun.J(currentRun);
						currentRun.O(stackRun);
					}
				}
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	private g.a2.b.c.a topRun() {
		// Returns null rather than throwing when no field run is open; popRun likewise ignores an
		// empty stack.
		int tempRun = runStack.size();
		if (tempRun > 0)
			return (g.a2.b.c.a) runStack
					.elementAt(tempRun - 1);
		else
			return null;
	}

	private void popRun() {
		int tempRun = runStack.size();
		if (tempRun > 0)
			runStack.removeElementAt(tempRun - 1);
	}

	private void restoreCurrentField() {
		// Keeps currentField in step with fieldStack after a pop, so appendText sees the enclosing
		// field or null.
		if (fieldDepth > 0)
			currentField = (g.l.c.h) fieldStack
					.elementAt(fieldDepth - 1);
		else
			currentField = null;
	}

	private void appendHyperlinkLevel() {
		try {
			if (fieldDepth <= 0)
				return;

			currentField = (g.l.c.h) fieldStack
					.elementAt(fieldDepth - 1);
			// Runs at the separator of a type-86 field only, adding a \l switch with a
			// paragraph-derived index to the code.
			if (currentField.h != 86){
				return;
			}

			String seq = "\\l \"";
			int index = 1;
			// Among the paragraph's entries, the one with the highest T value supplies the index
			// through V. Without paragraph attributes the index stays 1.
			short[] paraAttrs = styleAttrs
					.i6(pending.a_2);
			if (paraAttrs != null) {
				int count = g.a9.h.d.S(paraAttrs);
				float mostLevel = -1f;
				for (int i = 0; i < count; i++) {
					float level = g.a9.h.d.T(
							paraAttrs, i);
					if (level > mostLevel) {
						index = g.a9.h.d.V(
								paraAttrs, i);
						mostLevel = level;
					}
				}
			}

			// Index 0 adds nothing. For example, code "X" with index 3 gets " \l "3"" appended,
			// with the leading space added because the code does not end in one.
			if (index != 0) {
				if (!currentField.f.endsWith(" "))
					seq = " " + seq;
				String realSeq = new StringBuilder(String.valueOf(seq)).append(String.valueOf(index)).append('\"').toString();

				markFieldAttrs(curAttrs, 0);
				addText(curAttrs, realSeq);
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	private void writeDateField() {
		try {
			if (fieldDepth > 0) {
				g.a2.c.s tempAttr;

				currentField = (g.l.c.h) fieldStack
						.elementAt(fieldDepth - 1);
				// Only for date types, whose code fragments appendText buffered instead of
				// writing. They are written here at the separator, either unchanged (no '@' after
				// the start) or as one normalised string in the first fragment's attributes.
				if (g.l.k.m.d(currentField.h)) {
					String str;
					int size = currentField.l.size();
					String content = currentField.f.trim();
					if (content.toUpperCase().endsWith("\\* MERGEFORMAT"))
						content = content.substring(0,
								content.length() - 14).trim();
					int index = content.indexOf('@');
					if (index <= 0) {// 不容许后续操作
						for (int i = 0; i < size; i++) {
							tempAttr = (g.a2.c.s) currentField.l
									.elementAt(i);
							markFieldAttrs(tempAttr, 0);
							addText(tempAttr, (String) currentField.k
									.elementAt(i));
						}
						return;
					}
					tempAttr = null;

					// With no buffered fragment, fresh default attributes carry the normalised
					// code.
					if (size > 0) {
						tempAttr = (g.a2.c.s) currentField.l
								.elementAt(0);
					} else {
						tempAttr = new g.a2.c.s(g.g.m.c.a.a);
					}
					// Same rewriting as normalizeDateFormat: the text up to '@', one space, then
					// the unquoted format requoted, with the g.l.e.a.g_2.j[6] format replaced by
					// "yyyy年M月d日".
					str = content.substring(0, index + 1)
							.concat(" ");
					content = content.substring(index + 1)
							.trim();
					if (content.startsWith("\"")) {
						content = content.substring(1);
					}
					if (content.endsWith("\"")) {
						content = content.substring(0,
								content.length() - 1);
					}
					if (content.equalsIgnoreCase(g.l.e.a.g_2.j[6])) {
						content = "yyyy年M月d日";
					}
					markFieldAttrs(tempAttr, 0);

					content = new StringBuilder(String.valueOf(str)).append('\"').append(content)
							.append('\"').toString();
					addText(tempAttr, content);
				}
			}
		} catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	private void readFieldExtraData() {
		try{
			// Needs form data in currentField.n, the doc.aJ(5) object and an open run; otherwise
			// nothing is stored. n is cleared only after a successful store.
			g.a9.e.q.b FFData = (g.a9.e.q.b)doc.aJ(5);
			currentRun = topRun();
			if(currentField.n == null || FFData == null || currentRun == null){
				return;
			}
			String data = currentField.n.getText();
			if(!g.l.c.i_2.g(data))
				return;
			// g.l.k.g_2.p turns the text into bytes; null means the text could not be converted,
			// and the field keeps no extra data.
			byte[] value = g.l.k.g_2.p(data);
			if(value == null)
				return;
			FFData.bH(currentRun, new String(value, "utf-16le"));
			currentField.n = null;
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 提取文本框的数据赋值给当前run，和清空当前域的数据块引用
	 */
	private void readTextInputData() {
		try{
			g.a9.e.s.a FFData = (g.a9.e.s.a)doc.aJ(24);
			currentRun = topRun();
			if(currentField.n == null || FFData == null || currentRun == null){
				return;
			}
			String data = currentField.n.getText();
			if(!g.l.c.i_2.g(data))
				return;
			byte[] value = g.l.k.g_2.p(data);
			if(value == null) return;
			int pos = 0;
			// The byte layout needs at least 38 bytes and a first 4-byte value of 0xffffffff.
			// Short or differently tagged data is ignored.
			if(value.length < 38) return;
			if(g.l.k.g_2.A(value[pos++], value[pos++], value[pos++], value[pos++]) != 0xffffffff) return;
			// Bit 9 clear calls m(true), and bit 14 set calls o(true).
			short flag = g.l.k.g_2.B(value[pos++], value[pos++]);
			FFData.m(currentRun, ((flag >>> 9 & 1) != 1));
			FFData.o(currentRun, ((flag >>> 14 & 1) == 1));
			int type = 0;
			// The masks are tested from the widest down. For example, flag 0x2200 gives type 4,
			// while 0x0A00 fails the first three masks and 0x1000 and gives type 1.
			if((flag & 0x2A00) == 0x2A00)
				type = 5;
			else if((flag & 0x2200) == 0x2200)
				type = 4;
			else if((flag & 0x1A00) == 0x1A00)
				type = 3;
			else if((flag & 0x1000) == 0x1000)
				type = 2;
			else if((flag & 0x800) == 0x800)
				type = 1;
			FFData.c(currentRun, type);
			// A stored maximum of 0 becomes Integer.MAX_VALUE.
			int maxLength = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(maxLength == 0) maxLength = 0x7FFFFFFF;
			FFData.g(currentRun, maxLength);
			// Each text below is preceded by 2 skipped bytes and a count of UTF-16LE units, so a
			// count of 3 copies 6 bytes. If a count runs past the array, arraycopy throws and the
			// catch leaves the values stored so far.
			pos += 2;
			short length = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(length > 0){
				byte[] bytes = new byte[length * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String defaultText = new String(bytes, "utf-16le");
				FFData.k(currentRun,defaultText);
			}
			pos += 2;
			short entryMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(entryMacro > 0){
				byte[] bytes = new byte[entryMacro * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String entryMacroName = new String(bytes, "utf-16le");
				FFData.e(currentRun, entryMacroName);
			}
			pos += 2;
			short exitMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(exitMacro > 0){
				byte[] bytes = new byte[exitMacro * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String exitMacroName = new String(bytes, "utf-16le");
				FFData.i(currentRun, g.l.k.m.k(type, exitMacroName));
			} else
				FFData.i(currentRun, -1);
			pos += 2;
			// The help text is skipped, not stored; its length still moves pos.
			short helpText = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(helpText > 0){
				pos += 2 * helpText;
			}
			pos += 2;
			short statusText = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(statusText > 0){
				byte[] bytes = new byte[statusText * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String statusKey = new String(bytes, "utf-16le");
				FFData.q(currentRun, statusKey);
			}
			// Clearing n keeps the same data from being applied twice.
			currentField.n = null;
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 提取复选框的数据赋值给当前run，和清空当前域的数据块引用
	 */
	private void readCheckBoxData() {
		try{
			g.a9.e.s.a FFData = (g.a9.e.s.a)doc.aJ(24);
			currentRun = topRun();
			if(FFData == null || currentRun == null){
				return;
			}
			// Without form data the check box still gets a one-space result, so its field keeps a
			// separator and result.
			if(currentField.n == null){
				insertResultSpace(); //插入一个空格
				return;
			}
			String data = currentField.n.getText();
			if(!g.l.c.i_2.g(data))
				return;
			byte[] value = g.l.k.g_2.p(data);
			if(value == null) return;
			int pos = 0;
			// At least 36 bytes and the 0xffffffff tag are required.
			if(value.length < 36) return;
			if(g.l.k.g_2.A(value[pos++], value[pos++], value[pos++], value[pos++]) != 0xffffffff)
				return;
			short flag = g.l.k.g_2.B(value[pos++], value[pos++]);
			// Bit 10 clear calls s(true). A low byte of 5 already marks the box as checked before
			// the later value is read.
			FFData.s(currentRun, ((flag >>> 10 & 1) == 0));
			boolean check = false;
			if((flag & 0xff) == 5){
				check = true;
			}
			FFData.m(currentRun, ((flag >>> 9 & 1) != 1));
			FFData.o(currentRun, ((flag >>> 14 & 1) == 1));

			pos += 2;
			// The 16-bit value is halved before v receives it; for example 20 gives 10.
			int size = g.l.k.g_2.B(value[pos++], value[pos++]) / 2;
			FFData.v(currentRun, size);
			short desKey = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(desKey > 0){
				byte[] des = new byte[desKey * 2];
				System.arraycopy(value, pos, des, 0, des.length);
				pos += des.length;
				String desStr = new String(des, "utf-16le");
				FFData.k(currentRun,desStr);
			}
			pos += 2;
			// A 16-bit value of 1 here also marks the box as checked, so either source sets it.
			if(g.l.k.g_2.B(value[pos++], value[pos++]) == 1)
				check = true;
			FFData.x(currentRun, check);
			short entryMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(entryMacro > 0){
				pos += 2 * entryMacro;
			}
			pos += 2;
			short exitMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(exitMacro > 0){
				pos += 2 * exitMacro;
			}
			pos += 2;
			short statusText = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(statusText > 0){
				byte[] bytes = new byte[statusText * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String statusKey = new String(bytes, "utf-16le");
				FFData.q(currentRun, statusKey);
			}
			// The one-space result is written after the properties are stored on the run.
			insertResultSpace();

			currentField.n = null;
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 提取下拉框的数据赋值给当前run，如果没有数据则调用insertResultSpace插入一空格
	 */
	private void readDropDownData() {
		try{
			g.a9.e.s.a FFData = (g.a9.e.s.a)doc.aJ(24);
			currentRun = topRun();
			if(FFData == null || currentRun == null){
				return;
			}
			if(currentField.n == null){
				insertResultSpace(); //插入一个空格
				return;
			}
			String data = currentField.n.getText();
			if(!g.l.c.i_2.g(data))
				return;
			byte[] value = g.l.k.g_2.p(data);
			if(value == null)
				return;
			int pos = 0;
			// Needs 42 bytes and the 0xffffffff tag. Only the help text and the status text are
			// kept among the length-prefixed texts; the others are stepped over.
			if(value.length < 42) return;
			if(g.l.k.g_2.A(value[pos++], value[pos++], value[pos++], value[pos++]) != 0xffffffff) return;
			short flag = g.l.k.g_2.B(value[pos++], value[pos++]);
			FFData.m(currentRun, ((flag >>> 9 & 1) != 1));
			FFData.o(currentRun, ((flag >>> 14 & 1) == 1));
			short entryMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(entryMacro > 0){
				pos += 2 * entryMacro;
			}
			pos += 2;
			short helpText = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(helpText > 0){
				byte[] bytes = new byte[helpText * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String defaultText = new String(bytes, "utf-16le");
				FFData.k(currentRun,defaultText);
			}

			pos += 2;
			pos += 2;
			short exitMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(exitMacro > 0){
				pos += 2 * exitMacro;
			}
			pos += 2;
			short helpMacro = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(helpMacro > 0){
				pos += 2 * helpMacro;
			}
			pos += 2;
			short statusText = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(statusText > 0){
				byte[] bytes = new byte[statusText * 2];
				System.arraycopy(value, pos, bytes, 0, bytes.length);
				pos += bytes.length;
				String statusKey = new String(bytes, "utf-16le");
				FFData.q(currentRun, statusKey);
			}
			pos += 2;
			short type = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(type > 0){
				pos += 2 * type;
			}
			pos += 2;
			short dateFormat = g.l.k.g_2.B(value[pos++], value[pos++]);
			if(dateFormat > 0){
				pos += 2 * dateFormat;
			}
			pos += 2;
			pos += 2;
			// The entry count is rejected if negative or larger than half the remaining bytes, so
			// a bad count cannot size a huge array.
			int itemsCount = g.l.k.g_2.A(value[pos++], value[pos++], value[pos++], value[pos++]);
			if(itemsCount < 0 || itemsCount > (value.length - pos) / 2)
				return;
			String[] items = new String[itemsCount];
			int byteCount = value.length;
			// The loop stops early once fewer than three bytes remain. An entry whose length runs
			// past the data ends the method with nothing stored, and empty entries become a single
			// space.
			for(int i = 0; i < itemsCount && pos + 2 < byteCount; i++){
				short nameLength = g.l.k.g_2.B(value[pos++], value[pos++]);
				if(pos + 2 * nameLength > byteCount)
					return;
				if(nameLength > 0){
					byte[] nameInfo = new byte[nameLength * 2];
					System.arraycopy(value, pos, nameInfo, 0, nameInfo.length);
					pos += nameInfo.length;
					items[i] = new String(nameInfo, "utf-16le");
				} else
					items[i] = " ";
			}
			// The default entry comes from the flag's low byte. For example, 10 gives (10 - 2) / 4
			// = 2, the third entry, and 0x86 gives (0x86 - 0x82) / 4 = 1. Values not of the form
			// 4k + 2, and results out of range, fall back to 0.
			int type2 = flag & 0xff;
			int defaultIdx = -1;
			if((type2 - 2) % 4 != 0){
				defaultIdx = 0;
			} else if(type2 > 0x82){
				defaultIdx  = (type2 - 0x82) / 4;
			} else{
				defaultIdx  = (type2 - 2) / 4;
			}
			if(defaultIdx < 0 || defaultIdx >= itemsCount)
				defaultIdx = 0;
			// Entries and default index are stored on the run before the one-space result is
			// written.
			FFData.B(currentRun, items);
			FFData.H(currentRun, defaultIdx);

			insertResultSpace();
			currentField.n = null;
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 插入一空格，指定为域结果
	 */
	private void insertResultSpace() {
		// Places the separator at curPos and writes one space as the result. The result attributes
		// are marked with flag 1, and curAttrs is restored from a saved y() value at each step.
		g.a2.c.s result = curAttrs.y();
		currentField.b = 20;
		currentField.d = curPos;
		curAttrs = result.y();
		markFieldRun(1);

		g.a2.c.s space = result.y();
		markFieldAttrs(space, 1);

		addText(space, " ");
		curAttrs = result.y();
	}

	//书签
	private void parsePermission(int startOrEnd, XmlPullParser parser) {
		// permStart registers a bookmark under its id with a generated name. Adding the id to
		// refNames makes collectBookmarks give it type 7.
		if(startOrEnd == 0){
			String value = parser.getAttributeValueINS("id");
			if(g.l.c.i_2.g(value)) {
				bookmarkIds.add(value);
				// The generated name joins a fixed prefix, a6.Q(-1), ";" and hyperlinkCount, and
				// the counter increments, so every permission range gets its own name.
				bookmarkNames.add(new StringBuilder("每个人^").append(a6.Q(-1)).append(";").append(hyperlinkCount++).toString());
				bookmarkStarts.put(value, curPos);
				refNames.addElement(value);
			}
		} else{
			// permEnd only records where the range ends; ids without a matching start are dropped
			// later by collectBookmarks.
			String value = parser.getAttributeValueINS("id");
			if(g.l.c.i_2.g(value)) {
				bookmarkEnds.put(value, curPos);
			}
		}
	}
	private void parseAnnotation(XmlPullParser parser)throws Exception {
		String value = parser.getAttributeValueINS("id");
		if(g.l.c.i_2.g(value)) {
			String type = parser.getAttributeValueINS("type");
			// Bookmark starts need both an id and a name. Ends are matched by id alone in
			// collectBookmarks.
			if("Word.Bookmark.Start".equals(type)){
				String name = parser.getAttributeValueINS("name");
				if(g.l.c.i_2.g(name)){
					bookmarkIds.add(value);
					bookmarkNames.add(name);
					bookmarkStarts.put(value, curPos);
				}
			} else if("Word.Bookmark.End".equals(type)){
				bookmarkEnds.put(value, curPos);
			} else if("Word.Comment.Start".equals(type)){
				commentStartMap.put(value, curPos);
			} else if("Word.Comment.End".equals(type)){
				commentEndMap.put(value, curPos);
			} else if("Word.Comment".equals(type)){
				if(!commentStartMap.containsKey(value)){
					commentStartMap.put(value, curPos);
				}
				if(!commentEndMap.containsKey(value)){
					commentEndMap.put(value, curPos);
				}
				commentIds.addElement(value);
				commentMap.put(value, new g.l.m.b(parser, parser.getNameINS()));
				commentCount++;

				g.a2.c.s oldAttrs = curAttrs.y();
				styleAttrs.fl(curAttrs, true);
				appendText(g.g.m.c.b.p);
				curAttrs = oldAttrs;
			} else if("Word.Insertion".equals(type)){
				pushRevision(parser,1);
				parseChildren(parser);
				popRevision();
			} else if("Word.Deletion".equals(type)){
				pushRevision(parser,2);
				parseChildren(parser);
				popRevision();
			}
		}
	}

	private Vector collectBookmarks() {
		try {
			// Returns null when there are no bookmarks or when anything throws; load tests for
			// both.
			int count = bookmarkIds.size();
			if (count > 0) {
				Vector telements = new Vector<>(count);
				for (int i = 0; i < count; i++) {
					String id = (String) bookmarkIds
							.elementAt(i);
					String name = (String) bookmarkNames
							.elementAt(i);
					// Ids with a rejected name, or missing a start or an end, produce no entry.
					if(g.l.c.i_2.g(name)){
						if (bookmarkStarts.containsKey(id)
								&& bookmarkEnds.containsKey(id)) {
							long startPos = ((Long) bookmarkStarts.get(id))
									.longValue();
							long endPos = ((Long) bookmarkEnds.get(id))
									.longValue();
							// A range that runs backwards or crosses from one story band into
							// another is collapsed to its start.
							if (startPos > endPos
									|| !inSameStory(startPos, endPos)) {
								endPos = startPos;
							}
							g.a9.e.d.a telement = new g.a9.e.d.a();
							telement.o(name);
							boolean hasEnd = false;
							// Permission ranges are type 7 with an inclusive end, unless the range
							// is non-empty and its end equals O(doc) of the element at end - 1.
							// Other bookmarks take their type from the name through g.l.k.m.c.
							if (refNames.contains(id)) {
								telement.F(7);
								hasEnd = true;
								if(startPos < endPos && endPos == doc.ak(endPos - 1).O(doc)){
									hasEnd = false;
								}
							} else{
								int type = g.l.k.m.c(name);
								telement.F(type);
							}

							// Start and end are mapped to ids here, so the ids match the positions
							// recorded during parsing.
							telement.x(posMapper.a(startPos, false));
							telement.A(posMapper.a(endPos, hasEnd));
							telements.add(telement);
						}
					}
				}

				return telements;
			}
		} catch (Exception ex) {
			return null;
		}

		return null;
	}

	private boolean inSameStory(long startPos, long endPos) {
		// Each story type starts its positions at a fixed constant in startStory, so two positions
		// belong to the same story exactly when they fall between the same pair of constants. For
		// example, 5 and 1152921504606846980 lie in different bands, so the answer is false.
		if (startPos >= 0
				&& startPos < 1152921504606846976L
				&& endPos >= 0
				&& endPos < 1152921504606846976L) {
			return true;
		}
		if (startPos >= 1152921504606846976L
				&& startPos < 2305843009213693952L
				&& endPos >= 1152921504606846976L
				&& endPos < 2305843009213693952L) {
			return true;
		}
		if (startPos >= 2305843009213693952L
				&& startPos < 3458764513820540928L
				&& endPos >= 2305843009213693952L
				&& endPos < 3458764513820540928L) {
			return true;
		}
		if (startPos >= 3458764513820540928L
				&& startPos < 4611686018427387904L
				&& endPos >= 3458764513820540928L
				&& endPos < 4611686018427387904L) {
			return true;
		}
		if (startPos >= 4611686018427387904L
				&& startPos < 5764607523034234880L
				&& endPos >= 4611686018427387904L
				&& endPos < 5764607523034234880L) {
			return true;
		}
		// The comment and shape band has no upper limit; every position at or above the bodyPos
		// start counts as one story here.
		if (startPos >= 5764607523034234880L
				&& endPos >= 5764607523034234880L) {
			return true;
		}

		return false;
	}

	/**
	 * 处理超链接
	 *
	 * @param parser
	 */
	private boolean parseHyperlink(XmlPullParser parser) {
		try {
			boolean fieldExpected = true;
			String linkUrl = parser.getAttributeValueINS("dest");
			String bookmarkName = parser.getAttributeValueINS("bookmark");
			String toolTip = parser.getAttributeValueINS("screenTip");
			// Inside an open hyperlink field, a nested link becomes a field instead of a second
			// hyperlink object. A bookmark target wins over dest, and file:/ prefixes are stripped
			// the same way as below.
			if (inHyperlink) {// 超链接嵌套的情况
				String hlink = null;
				boolean isSpecial = false;
				if (g.l.c.i_2.g(bookmarkName)) {
					hlink = bookmarkName;
					isSpecial = true;
				} else if (g.l.c.i_2.g(linkUrl)) {
					hlink = linkUrl;
					isSpecial = true;
					if (hlink.indexOf("mailto:") < 0) {
						// 处理类似file://的超链接
						if (hlink.startsWith("file:///")) {
							hlink = hlink.substring(8);
						} else if (hlink.startsWith("file://")) {
							hlink = hlink.substring(7);
						} else if (hlink.startsWith("file:/")) {
							hlink = hlink.substring(6);
						}
						hlink = hlink.replaceAll("%20", " ");
						if (g.l.c.i_2.g(bookmarkName)) {
							hlink = new StringBuilder(String.valueOf(hlink)).append('#').append(bookmarkName).toString();
						}
					}
				}

				// The field code has the form Hyperlink \l "target", with \o "tip" added when a
				// screen tip is present; writeHyperlinkField writes it and parses the children
				// itself.
				if (isSpecial) {
					String fieldCode = new StringBuilder("Hyperlink").append(" \\l \"").append(hlink).append('\"').toString();
					if (g.l.c.i_2.g(toolTip)) {
						fieldCode = new StringBuilder(String.valueOf(fieldCode)).append(' ').append("\\o").append(' ').append('\"').append(toolTip).append('\"').toString();
					}

					writeHyperlinkField(fieldCode, parser);
					fieldExpected = false;
					return fieldExpected;
				}
			}

			// Outside a hyperlink field, dest creates an external link: type 3 for mailto,
			// otherwise type 0.
			if (g.l.c.i_2.g(linkUrl)) {
				int type = 0;
				if (linkUrl.indexOf("mailto:") >= 0)
					type = 3;
				else {
					if (linkUrl.startsWith("file:///")) {
						linkUrl = linkUrl.substring(8);
					} else if (linkUrl.startsWith("file://")) {
						linkUrl = linkUrl.substring(7);
					} else if (linkUrl.startsWith("file:/")) {
						linkUrl = linkUrl.substring(6);
					}
					linkUrl = linkUrl
						.replaceAll("%20", " ");
					if (g.l.c.i_2.g(bookmarkName)) {
						linkUrl = new StringBuilder(String
								.valueOf(linkUrl))
								.append('#')
								.append(bookmarkName)
								.toString();
					}
				}
				createHyperlink(type, linkUrl, toolTip);
			} else if (g.l.c.i_2.g(bookmarkName)) {
				createHyperlink(1,
						bookmarkName, toolTip);
			}
		} catch (Exception e) {
		}
		// Exceptions are swallowed, and the method reports true, so the caller still parses the
		// children and closes the hyperlink.
		return true;
	}

	private void writeHyperlinkField(String fieldCode, XmlPullParser parser) throws Exception{
		g.a2.c.s result = curAttrs.y();
		// Writes a complete field in one go: begin, opening marker, code text, separator, the
		// element's children as result, then endField. Type 66 is forced because the code text is
		// never typed through appendText.
		beginField(false);
		currentField.c = curPos;
		currentField.h = 66;
		currentField.i = true;
		markFieldRun(0);

		// Each step starts from a y() value of the saved attributes, because markFieldAttrs
		// changes the object it receives.
		curAttrs = result.y();
		markFieldAttrs(curAttrs, 0);
		addText(curAttrs, fieldCode);

		currentField.b = 20;
		currentField.d = curPos;
		curAttrs = result.y();
		markFieldRun(1);

		curAttrs = result.y();
		parseChildren(parser);

		curAttrs = result;
		endField();
	}

	/**
	 * 创建超链接
	 * @param refType
	 * @param linkUrl
	 * @param toolTip
	 */
	private void createHyperlink(int refType, String linkUrl, String toolTip){
		currentHyperlink = new g.d.d.c_2();
		currentHyperlink.P(mainStory);
		currentHyperlink.a7(mainStory.l());
		// For internal links, "_Top" is stored with 0 and its display text becomes "文档顶部". Other
		// names starting with "_" are stored with 1 and lose the underscore, and the rest with 2.
		if(refType == 1){
			if(linkUrl.equalsIgnoreCase("_Top")){
				currentHyperlink.ab(0);
				currentHyperlink.Z(0);
				currentHyperlink.ad(linkUrl);
				linkUrl = "文档顶部";
			} else if(linkUrl.startsWith("_")){
				currentHyperlink.ab(1);
				currentHyperlink.Z(1);
				currentHyperlink.ad(linkUrl);
				linkUrl = linkUrl.substring(1);
			} else{
				currentHyperlink.ab(2);
				currentHyperlink.Z(2);
				currentHyperlink.ad(linkUrl);
			}
			currentHyperlink.V(1);
		}
		// aj(true) is set only for links that are not bookmark links.
		currentHyperlink.S(currentHyperlink.x(), refType, linkUrl);
		if (toolTip != null && toolTip.length() > 0)
			currentHyperlink.af(toolTip);
		if (refType != 1)
			currentHyperlink.aj(true);
		currentHyperlink.al(true);

		// The hyperlink takes a new slot 30 index in textStory and becomes the innermost open
		// hyperlink, whose pointer applyHyperlink stamps on runs.
		hyperlinkPtr = textStory.s(30);
		textStory.aB(30, hyperlinkPtr, currentHyperlink);
		hyperlinks.add(currentHyperlink);
		hyperlinkPos.f(hyperlinkPtr);
	}

	/**
	 * 处理域代码中包含HYPERLINK标志域
	 */
	private void parseHyperlinkField() {
		try {
			String oldFieldCode = currentField.f.trim();
			// Parses the code of a type-66 field that has no result. Codes without "HYPERLINK "
			// are left alone.
			if (oldFieldCode.toUpperCase().indexOf("HYPERLINK ") < 0)
				return;

			// Assumes the keyword opens the code and cuts its first 10 characters. A trailing
			// MERGEFORMAT is removed only if more than 16 characters remain.
			oldFieldCode = oldFieldCode.substring(
					10).trim();
			if (oldFieldCode.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (oldFieldCode.length() <= 16)
					return;

				oldFieldCode = oldFieldCode.substring(
						0,
						oldFieldCode.length() - 14)
						.trim();
			}
			if (oldFieldCode.length() < 3)
				return;

			boolean isEmail = false;
			String bookmark = "";
			//处理\o引入的toolTip
			int toolTipPos = oldFieldCode.indexOf("\\o");
			// A \o switch preceded by a space supplies the tooltip text, which is passed on as
			// createHyperlink's third argument.
			if (toolTipPos > 0
					&& oldFieldCode.charAt(toolTipPos - 1) == ' ') {
				bookmark = oldFieldCode.substring(
						toolTipPos + 2,
						oldFieldCode.length()).trim();
				oldFieldCode = oldFieldCode.substring(
						0, toolTipPos).trim();
			}

			//扣除\t目标参数
			toolTipPos = oldFieldCode.indexOf("\\t");
			// Everything from \t, and then from "\s ", is cut off before the target is read.
			if (toolTipPos >= 0)
				oldFieldCode = oldFieldCode.substring(
						0, toolTipPos).trim();

			//扣除\s参数
			toolTipPos = oldFieldCode.indexOf("\\s ");
			if (toolTipPos >= 0)
				oldFieldCode = oldFieldCode.substring(
						0, toolTipPos).trim();

			// A \l switch makes the link internal (type 1). Its target is cut at the first quote
			// or space after the switch.
			if (oldFieldCode.startsWith("\\l")) {
				isEmail = true;
				oldFieldCode = oldFieldCode.substring(2).trim();
			}
			if (oldFieldCode.startsWith("\""))
				oldFieldCode = oldFieldCode.substring(1).trim();
			if (oldFieldCode.endsWith("\""))
				oldFieldCode = oldFieldCode.substring(
						0, oldFieldCode.length() - 1).trim();

			int type;
			if (isEmail) {// \l的整理
				type = 1;
				toolTipPos = oldFieldCode.indexOf("\"");
				if (toolTipPos > 0) {
					oldFieldCode = oldFieldCode.substring(
							0, toolTipPos).trim();
				}

				toolTipPos = oldFieldCode.indexOf(" ");
				if (toolTipPos > 0) {
					oldFieldCode = oldFieldCode.substring(
							0, toolTipPos).trim();
				}
			} else if (oldFieldCode.indexOf("mailto:") >= 0) {
				type = 3;
			} else {
				type = 0;
				String tmpStr;
				if (oldFieldCode.endsWith("\"")){
					oldFieldCode = oldFieldCode.substring(0,oldFieldCode.length()-1).trim();
				}
				tmpStr = oldFieldCode.toLowerCase();
				if(tmpStr.startsWith("file:/") || tmpStr.startsWith("file:\\")){
					oldFieldCode = oldFieldCode.substring(6);
				} else if(tmpStr.indexOf('\\') >= 0 && !tmpStr.startsWith("http://")){
					StringBuffer sb = new StringBuffer();
					char[] temp = oldFieldCode.toCharArray();
					int index = temp.length;
					for(int i = 0; i < index-1; i++){
						sb.append(temp[i]);
						if(temp[i] == '\\' && temp[i + 1] == '\\')
							i++;
						else if(i == index - 2)
							sb.append(temp[index-1]);
					}
					oldFieldCode = sb.toString();
				}
			}

			createHyperlink(type, oldFieldCode, bookmark);
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 将当前run的超链接关联对应超链接区间块
	 *
	 * @param run
	 */
	private void applyHyperlink(g.a2.c.s run) {
		if (currentHyperlink == null)
			return;

		// Runs added while a hyperlink is open get its slot pointer under key 32728. With no
		// hyperlink open, their attributes are left as they are.
		g.a9.h.d
				.F(run, 32728, hyperlinkPtr);
	}

	private void endHyperlink() {
		currentHyperlink = null;
		// Pops the innermost hyperlink. If another is still open, it becomes current again with
		// its own slot pointer, so text after a nested link is linked to the outer one.
		int tempSem = hyperlinks.size();
		if (tempSem > 0) {
			hyperlinks.removeElementAt(tempSem - 1);
			hyperlinkPos.g(tempSem - 1);
			if (tempSem - 1 > 0) {
				currentHyperlink = (g.d.d.c_2) hyperlinks
						.elementAt(tempSem - 2);
				hyperlinkPtr = hyperlinkPos.d(tempSem - 2);
			}
		}
	}

	/**
	 * 处理包含OLE_LINK书签的LINK域，用于生成交叉引用
	 */
	private void parseLinkField() {
		try {
			// Only LINK codes that contain "word.document" (case-insensitive) and a \a switch
			// become cross-references; everything after the last \a is read as switches.
			if (currentField.f.toLowerCase().indexOf("word.document") < 0)
				return;

			int end = currentField.f.lastIndexOf("\\a");
			if(end < 0)
				return;
			String fieldCode = currentField.f.substring(0, end).trim();
			String switches = currentField.f.substring(end).trim().toLowerCase();
			int type;
			// \r gives kind 1, and \t or \h gives kind 0. Other switch sets are ignored.
			if(switches.indexOf("\\r") >= 0){
				type = 1;
			} else if(switches.indexOf("\\t") >= 0 || switches.indexOf("\\h") >= 0){
				type = 0;
			} else {
				return;
			}

			// The bookmark name runs from the last OLE_LINK to the end of the code, minus one
			// trailing quote. For example, "OLE_LINK1" \a \r gives OLE_LINK1 and kind 1.
			int startPos = fieldCode.toUpperCase().lastIndexOf("OLE_LINK");
			if (startPos <= -1)
				return;
			fieldCode = fieldCode.substring(startPos);

			if (fieldCode.endsWith("\""))
				fieldCode = fieldCode.substring(0,
						fieldCode.length() - 1);

			// The reference covers the field from its start c to the current position; refFlags
			// starts at -1 until markCrossRefs changes it.
			refStarts.add(Long.valueOf(currentField.c));
			refEnds.add(Long.valueOf(curPos));
			refBookmarks.add(fieldCode);
			refFlags.f(-1);
			refFlags2.f(type);
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 将交叉引用加入到文档相应位置
	 */
	private void applyCrossRefs() {
		try {
			int count = refBookmarks.size();
			// Does nothing unless the parallel lists agree in size.
			if (count != refStarts.size()
					|| count != refEnds.size() ||
					count != refFlags2.b()){
				return;
			}

			long startPos = -1;
			long endPos = -1;
			int flag = -1;
			long startPos2 = -1;
			long endPos2 = -1;
			String refId = null;
			String linkStr = null;
			g.a9.i.a story = (g.a9.i.a) doc
					.aJ(1);
			for (int i = 0; i < count; i++) {
				linkStr = (String) refBookmarks
						.elementAt(i);
				// Bookmark names are compared without case, and the last matching entry gives the
				// id.
				for (int j = 0, cnt = bookmarkNames.size(); j < cnt; j++) {
					if (((String) bookmarkNames.elementAt(j))
							.equalsIgnoreCase(linkStr)) {
						refId = (String) bookmarkIds.elementAt(j);
					}
				}

				if (refId == null)
					continue;
				if (bookmarkStarts.get(refId) != null)
					startPos2 = ((Long) bookmarkStarts
							.get(refId)).longValue();
				if (bookmarkEnds.get(refId) != null)
					endPos2 = ((Long) bookmarkEnds
							.get(refId)).longValue();

				// A bookmark without a start, or whose start is not before its end, is skipped.
				if (startPos2 <= -1 || startPos2 >= endPos2) {
					startPos2 = -1;
					endPos2 = -1;
					continue;
				}
				startPos = ((Long) refStarts
						.elementAt(i)).longValue();
				endPos = ((Long) refEnds.elementAt(i))
						.longValue();
				flag = refFlags.d(i);
				int type = refFlags2.d(i);
				int followId = -1;
				// Only non-empty references with a non-negative start reach story.F. The follow
				// index is -1 unless markCrossRefs recorded one for the name.
				if(startPos < endPos && startPos >= 0){
					if(refFollowIds != null && refFollowIds.get(linkStr) != null)
						followId = (Integer) refFollowIds.get(linkStr);
					story.F(followId, startPos2, endPos2, flag, type, startPos, endPos);
				}
				startPos2 = -1;
				endPos2 = -1;
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 标记位于指定区间内的交叉引用
	 *
	 * @param i
	 * @param start
	 * @param end
	 */
	protected void markCrossRefs(int i,long start,long end) {
		try{
			int bookmarkRefCount = -1;
			if(refBookmarks != null)
				bookmarkRefCount = refBookmarks.size();
			int bookmarkCount = bookmarkNames.size();

			if(bookmarkRefCount > 0 && bookmarkCount > 0){
				for(int j = 0;j < bookmarkRefCount;j ++){
					String bookmarkName = (String)refBookmarks.elementAt(j);
					long startPos = ((Long) refStarts.elementAt(j)) .longValue();
					long endPos = ((Long) refEnds.elementAt(j)).longValue();
					// A reference is marked with i only when it is non-empty and lies within
					// [start, end); the end bound is exclusive.
					if(endPos > startPos && startPos >= start && endPos < end)
						refFlags .v(j,i);
					// Each bookmark name gets a follow index at most once, from the first range
					// that holds its whole bookmark span. Only the first bookmark with that name
					// is checked.
					if(refFollowIds.get(bookmarkName) == null){
						for(int k=0;k < bookmarkCount;k++){
							String bookmarkName2 = (String)bookmarkNames.elementAt(k);
							if(bookmarkName.equalsIgnoreCase(bookmarkName2)){
								long followStart = -1;
								long followEnd = -1;
								String followId = (String) bookmarkIds.elementAt(k);
								if(followId != null){
									if(bookmarkStarts.get(followId) !=null)
										followStart = (Long)bookmarkStarts.get(followId);
									if(bookmarkEnds.get(followId) != null)
										followEnd = (Long)bookmarkEnds.get(followId);
									if(followEnd >= followStart && followStart >-1 &&
											(followStart >= start && followEnd < end))
										 refFollowIds.put(bookmarkName,i);
								}
								break;
							}
						}
					}
				}
			}
		} catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	/**
	 * MACROBUTTON
	 */
	private void parseMacroButton() {
		try{
			int count = currentField.k.size();
			if(count <= 0)
				return;

			// The buffered code fragments are joined so that offsets can be measured across them.
			String tempInstr = "";
			for (int i = 0; i < count; i++) {
				tempInstr += (String) currentField.k.elementAt(i);
			}
			int pos = tempInstr.toUpperCase().indexOf("MACROBUTTON");
			if(pos < 0)
				return;

			//获取displayText信息
			tempInstr = tempInstr.substring(pos + "MACROBUTTON".length());
			// Counts the spaces after MACROBUTTON. codeEnd becomes the offset in the joined code
			// where the macro name ends.
			int spaceCount = 0, codeEnd = 0;
			if(tempInstr.length() > 0){
				do {
					char ch = tempInstr.charAt(spaceCount);
					if (ch != ' ')
						break;
					spaceCount++;
				} while (spaceCount < tempInstr.length());
			}
			int startPos = pos + "MACROBUTTON".length() + spaceCount;
			tempInstr = tempInstr.trim();
			codeEnd = tempInstr.indexOf(" ");
			if(codeEnd < 0)
				codeEnd = startPos + tempInstr.length();
			else
				codeEnd = startPos + codeEnd;

			int sectionNum = 0;
			boolean isFirst = true;
			g.a2.c.s parsedAttr = null;
			StringBuffer result = new StringBuffer();
			// Example: fragments "MACROBUTTON Go " and "Click here" give codeEnd 14. The first
			// fragment contributes only its blank tail, and the second gives "Click here" with its
			// own attributes.
			for (int i = 0; i < count; i++) {
				String instr = (String) currentField.k
						.elementAt(i);
				sectionNum += instr.length();
				// Only text past codeEnd counts, and a leading MERGEFORMAT in any piece is
				// dropped. The attributes of the last fragment that contributed become the display
				// text's attributes.
				if (sectionNum > codeEnd)
					if (isFirst) {
						isFirst = false;
						instr = instr.substring(instr.length()
								- (sectionNum - codeEnd));
						int skip = 0;
						while (instr.charAt(skip) == ' ') {
							skip++;
							if (skip >= sectionNum - codeEnd)
								break;
						}
						instr = instr.substring(skip).trim();
						if (instr.toUpperCase().startsWith(
								"\\* MERGEFORMAT"))
							instr = instr.substring(14)
									.trim();
						if (instr.length() > 0) {
							parsedAttr = (g.a2.c.s) currentField.l
									.elementAt(i);
							result.append(instr);
						}
					} else {
						if (instr.toUpperCase().startsWith(
								"\\* MERGEFORMAT"))
							instr = instr.substring(14)
									.trim();
						if (instr.length() > 0) {
							parsedAttr = (g.a2.c.s) currentField.l
									.elementAt(i);
							result.append(instr);
						}
					}
			}

			// 生成CUSTOM域
			if (result.length() > 0 && parsedAttr != null) {
				// The MACROBUTTON field is rewritten as a type-126 field. The display text becomes
				// both the quoted code argument and the visible result.
				g.a2.c.s start = curAttrs
						.y();
				currentField.b = 19;
				currentField.c = curPos;
				currentField.h = 126;
				markFieldRun(0);

				curAttrs = start.y();
				markFieldAttrs(curAttrs, 0);

				// For the example above the code becomes CUSTOM "Click here" \* MERGEFORMAT.
				tempInstr = "CUSTOM"
						+ " \"" + result.toString()
						+ "\"" + " \\* MERGEFORMAT";
				addText(curAttrs, tempInstr);
				currentField.b = 20;
				currentField.d = curPos;
				curAttrs = start.y();
				markFieldRun(1);

				// The result text keeps the fragment's own attributes, with flag 1 as for ordinary
				// field results.
				markFieldAttrs(parsedAttr, 1);
				addText(parsedAttr, result.toString());

				currentField.e = curPos;

				curAttrs = start.y();
				markFieldRun(2);

				// Pops the run that markFieldRun(0) pushed here, so runStack is back to its state
				// before the rewrite.
				popRun();
				curAttrs = start;
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}
	/**
	 * 处理EQ域代码
	 */
	private void parseEqField() {
		// A code starting with EQ \* is a phonetic layout; every other EQ code is handled as a
		// general expression.
		if(currentField.f.trim().toUpperCase().startsWith("EQ \\*")){
			parseEqPhonetic();
		}else{
			parseEqFormula();
		}
	}

	/**
	 * 处理一般的EQ域代码
	 */
	private void parseEqFormula(){
		try{
			String instr = currentField.f;
			String thirdSector = "";
			// These positions split the code into the part before the first comma and the rest up
			// to the last ')'.
			int flag1 = instr.indexOf("(");
			int flag2 = instr.indexOf(",");
			int flag3 = instr.lastIndexOf(")");
			// If they are not in order but a pair of parentheses exists, the text between them is
			// written with the first fragment's attributes, or default ones.
			if(flag1 <= 0 || flag2 <= flag1 || flag3 <= flag2){
				if(flag1 > 0 && flag3 > flag1){
					String content = instr.substring(flag1 + 1 , flag3);
					if(content.length() > 0){
						g.a2.c.s attr = new g.a2.c.s(g.g.m.c.a.a);
						if(currentField.l.size() > 0)
							attr = (g.a2.c.s)currentField.l.elementAt(0);
						addText(attr, content);
						return;
					}
				}
				return;
			}
			String firstSector = instr.substring(flag1 + 1 , flag2);
			String secondSector = instr.substring(flag2 + 1 , flag3);
			// With more than one comma, each comma-separated piece is written with the attributes
			// of the fragment that holds it. For example, EQ \o(a,b,c) writes "a" from offset 6,
			// "b" from 8 and "c" from 10.
			if(countChar(',',instr) != 1){
				writeEqPart(firstSector, flag1 + 1);
				int start = flag2 + 1;
				for (int sep = secondSector.indexOf(","); sep >= 0; sep = secondSector.indexOf(",")) {
					writeEqPart(secondSector.substring(0, sep), start);
					secondSector = secondSector.substring(sep + 1);
					start += sep + 1;
				}
				writeEqPart(secondSector, start);
				return;
			}
			if(instr.indexOf("\\up") > 0){//top from text
				float topFromText = 10.5f;
				int start = 0;
				g.a2.c.s attr = curAttrs;
				int first = firstSector.indexOf('(');
				int first2 = firstSector.indexOf(')');
				int second = secondSector.indexOf('(');
				int second2 = secondSector.indexOf(')');
				// start becomes the length of the first parenthesised part, so the settings
				// separate the first part from the second; with no such part, it is the whole
				// length.
				if(first > 0 && first2 > first){
					int pos = firstSector.indexOf("\\up");
					if(pos + 3 < first)
						topFromText = g.d.m.a3.c(firstSector.substring(pos + 3,first).trim(),10);
					thirdSector += firstSector.substring(first + 1 , first2);
					start = first2 - first - 1;
					int count = currentField.k.size();
					if(count > 0){
						int ofset = 0;
						int startPos = first + 1 + flag1 + 1;
						for (int i = 0; i < count; i++) {
							String content = (String) currentField.k.elementAt(i);
							if(startPos >= ofset && startPos < (ofset+content.length())){
								attr = (g.a2.c.s)currentField.l.elementAt(i);
								break;
							}
							ofset += content.length();
						}
					}
				}
				if(second > 0 && second2 > second)
					thirdSector += secondSector.substring(second + 1 , second2);
				else if(secondSector.length() > 0)
					thirdSector += secondSector;
				if(start == 0)
					start = thirdSector.length();
				if(attr != null){
					topFromText = styleAttrs.bh(attr,pending.a_2);
				}else{
					attr = curAttrs;
					styleAttrs.bj(attr,topFromText);
				}
				if(thirdSector.length() <= 0) return;
				addText(attr,thirdSector);
				styleAttrs.e3(attr, true);
				String fonts;
				// The east-asian branch is used when the attributes carry key -58 and dc is true,
				// or when the first character passes b8.c.
				if(g.a9.h.d.e(attr, (short) -58, doc) && styleAttrs.dc(attr) || b8.c(thirdSector.charAt(0), false))
					fonts = styleAttrs.cX(attr,pending.a_2);
				else
					fonts = styleAttrs.cV(attr,pending.a_2);
				styleAttrs.cs(attr,fonts);
				styleAttrs.cw(attr,fonts);
				styleAttrs.cz(attr,topFromText);
				styleAttrs.cO(attr,start);
				styleAttrs.cQ(attr,styleAttrs.ey(attr,pending.a_2));
				return;
			}
			// With \ac or \ad, g.l.k.m.o picks which piece is the accent. The base text is written
			// with its fragment's attributes and the accent's size and kind are recorded on them.
			if(instr.indexOf("\\ac") > 0 || instr.indexOf("\\ad") > 0){
				String accent;
				String text;
				int textOffset;
				int accentOffset;
				if(g.l.k.m.o(firstSector)){
					accent = firstSector;
					text = secondSector;
					textOffset = flag2 + 1;
					accentOffset = flag1 + 1;
				}else{
					accent = secondSector;
					text = firstSector;
					textOffset = flag1 + 1;
					accentOffset = flag2 + 1;
				}
				int accentType = 1;
				float fontSize = 10.5f;
				g.a2.c.s attr = curAttrs;
				// Two scans over the fragments: one finds the attributes at the text's offset, the
				// other reads accent kind and size from the attributes at the accent's offset.
				int count = currentField.k.size();
				if(count > 0){
					int ofset = 0;
					for (int i = 0; i < count; i++) {
						String content = (String) currentField.k.elementAt(i);
						if(textOffset >= ofset && textOffset < (ofset + content.length())){
							attr = (g.a2.c.s)currentField.l.elementAt(i);
							break;
						}
						ofset += content.length();
					}
					ofset = 0;
					for (int i = 0; i < count; i++) {
						String content = (String) currentField.k.elementAt(i);
						if(accentOffset >= ofset && accentOffset < (ofset + content.length())){
							g.a2.c.s accentAttr = (g.a2.c.s)currentField.l.elementAt(i);
							if(g.a9.h.d.e(accentAttr, (short) -292, doc) && styleAttrs.er(accentAttr) == 2){
								accentType = 2;
							}
							fontSize = styleAttrs.bh(accentAttr, pending.a_2);
							break;
						}
						ofset += content.length();
					}
				}
				styleAttrs.df(attr, true);
				if(text.length() <= 0) return;
				addText(attr, text);
				float textSize = styleAttrs.bh(attr, pending.a_2);
				if(accentType == 1)
					styleAttrs.bj(attr, fontSize);
				styleAttrs.eZ(attr, accentType);
				styleAttrs.f1(attr, accent);
				// cF receives accent size over text size; for example 10.5 over 21 gives 0.5.
				styleAttrs.cF(attr, fontSize / textSize);
				return;
			}
			// Other single-comma forms are flattened. A leading switch before '(' is dropped from
			// the first piece, and both pieces are written as plain text.
			g.a2.c.s result = new g.a2.c.s(g.g.m.c.a.a);
			if(currentField.l.size() > 0)
				result = (g.a2.c.s)currentField.l.elementAt(0);
			int first = firstSector.indexOf("\\");
			int second = firstSector.indexOf("(");
			if(first >= 0 && second > first)
				firstSector = firstSector.substring(second + 1);
			// Nothing is written when the first piece ends in ')' and the second looks like
			// another parenthesised switch expression.
			if(!firstSector.endsWith(")") || secondSector.indexOf("(") < 0 || secondSector.indexOf(")") <= 0
					|| secondSector.indexOf("\\") < 0)
				addText(result, firstSector + secondSector);
		}catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	private int countChar(char target,String target2)
	{
		// Null or empty text counts as 0; otherwise each occurrence of target counts once.
		if(target2 == null || target2.length() == 0) return 0;
		int dest = 0,length = target2.length();
		for(int i = 0; i < length; i++)
			if(target == target2.charAt(i))
				dest ++;
		return dest;
	}

	private void writeEqPart(String eqattrName,int start)
	{
		try{
			// Text up to the first '(' is dropped and start moves past it, so the offset still
			// points at the first written character. Text from the last ')' is cut.
			int flag = eqattrName.indexOf("(");
			if(flag >= 0){
				eqattrName = eqattrName.substring(flag + 1);
				start += (flag+1);
			}
			flag = eqattrName.lastIndexOf(")");
			if(flag > 0)
				eqattrName = eqattrName.substring(0,flag);
			if(eqattrName.length() < 1) return;
			g.a2.c.s result = new g.a2.c.s(g.g.m.c.a.a);
			int fOfset = 0;
			int count = currentField.k.size();
			// The fragment whose offsets contain start supplies the attributes; without one,
			// default attributes are used.
			for (int i = 0; i < count; i++) {
				String content = (String) currentField.k.elementAt(i);
				if(start >= fOfset && start < (fOfset + content.length())){
					result = (g.a2.c.s)currentField.l.elementAt(i);
					break;
				}
				fOfset += content.length();
			}
			addText(result, eqattrName);
		}catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}
	/**
	 * 处理以"EQ \*"开头的域代码（jc、Font:、hps、up等参数）
	 */
	private void parseEqPhonetic() {
		try{
			String instr = currentField.f;
			String eqattr1 = "";
			String eqattr2 = "";
			String eqattr3 = "";
			float eqattr6 = 10.0f;
			int eqattr4 = 1;
			float ffont = 1.0f;
			int eqattr5 = 0;
			// The jc value maps 3 to 1 and 4 to 2, and any other value to 0. Without jc the
			// alignment stays 1.
			int start = instr.indexOf("jc");
			if(start > 0){
				instr = instr.substring(start + 2);
				start = instr.indexOf(" ");
				if(start > 0){
					eqattr4 = g.d.m.a3.g(instr.substring(0,start).trim());
					instr = instr.substring(start + 1);
				}else{
					start = instr.indexOf("\\");
					if(start > 0){
						eqattr4 = g.d.m.a3.g(instr.substring(0, start).trim());
						instr = instr.substring(start + 1);
					}
				}
				if(eqattr4 == 3 || eqattr4 == 4)
					eqattr4 -= 2;
				else eqattr4 = 0;
			}
			// The font name runs from "Font:" to the next quote, or to the next backslash if there
			// is no quote.
			start = instr.indexOf("Font:");
			if(start > 0){
				instr = instr.substring(start + 5);
				start = instr.indexOf("\"");
				if(start > 0){
					eqattr3 = instr.substring(0,start);
					instr = instr.substring(start + 1);
				}else{
					start = instr.indexOf("\\");
					if(start > 0){
						eqattr3 = instr.substring(0, start).trim();
						instr = instr.substring(start + 1);
					}
				}
			}
			// The hps value is halved.
			start = instr.indexOf("hps");
			if(start > 0){
				instr = instr.substring(start + 3);
				start = instr.indexOf(" ");
				if(start > 0){
					eqattr6 = g.d.m.a3.f(instr.substring(0,start).trim()) / 2.0f;
					instr = instr.substring(start + 1);
				}else{
					start = instr.indexOf("\\");
					if(start > 0){
						eqattr6 = g.d.m.a3.f(instr.substring(0, start).trim()) / 2.0f;
						instr = instr.substring(start + 1);
					}
				}
			}
			// The value between "up" and the next '(' becomes ffont, used for the raise below.
			start = instr.indexOf("up");
			if(start > 0){
				instr = instr.substring(start + 2);
				start = instr.indexOf("(");
				if(start > 0){
					ffont = g.d.m.a3.f(instr.substring(0, start).trim());
				}
			}
			// The text in the last parentheses up to ')' is the ruby text eqattr2. The text after
			// the next ',' or ';' up to ')' is the base text eqattr1. For example, (ruby),base)
			// gives ruby text "ruby" and base text "base".
			start = instr.lastIndexOf("(");
			if(start > 0){
				instr = instr.substring(start + 1);
				start = instr.indexOf(")");
				if(start > 0)
					eqattr2 = instr.substring(0, start).trim();
			}
			start = instr.indexOf(",");
			if(start > 0){
				String rest = instr.substring(start + 1);
				start = rest.indexOf(")");
				if(start > 0)
					eqattr1 = rest.substring(0, start);
			}else{
				start = instr.indexOf(";");
				if(start > 0){
					String rest = instr.substring(start + 1);
					start = rest.indexOf(")");
					if(start > 0)
						eqattr1 = rest.substring(0, start);
				}
			}
			// Without base text nothing is written.
			if(eqattr1.length() < 1) return;
			// A final digit 0 to 4 in the ruby text sets eqattr5 directly, and other digits set 0.
			// Otherwise the last character found in g.l.e.a.g_2.n sets j % 4 + 1.
			int length = eqattr2.length();
			if(length > 0){
				char ch = eqattr2.charAt(length - 1);
				boolean getValidFontSize = false;
				if(Character.isDigit(ch)){
					getValidFontSize = true;
					eqattr5 = ch - '0';
					if(eqattr5 <0 || eqattr5 > 4) eqattr5 = 0;
				}
				if(!getValidFontSize){
					int ruleLength = g.l.e.a.g_2.n.length;
					for(int i = 0; i < length; i ++){
						for(int j = 0; j < ruleLength; j ++){
							if(eqattr2.charAt(i) == g.l.e.a.g_2.n[j])
								eqattr5 = j % 4 + 1;
						}
					}
				}
			}
			// The base text takes the attributes of the fragment holding its first occurrence in
			// the code. The ruby text's fragment supplies ccid, or Integer.MIN_VALUE when br finds
			// no value.
			g.a2.c.s result = curAttrs;
			int fOfset = currentField.f.indexOf(eqattr1);
			if(fOfset > 0){
				int count = currentField.k.size();
				if(count > 0){
					int ofset = 0;
					for (int i = 0; i < count; i++) {
						String content = (String) currentField.k.elementAt(i);
						if(fOfset >= ofset && fOfset < (ofset+content.length())){
							result = (g.a2.c.s)currentField.l.elementAt(i);
							break;
						}
						ofset += content.length();
					}
				}
			}
			int ccid = 0;
			fOfset = currentField.f.indexOf(eqattr2);
			if(fOfset > 0){
				int count = currentField.k.size();
				if(count > 0){
					int ofset = 0;
					for (int i = 0; i < count; i++) {
						String content = (String) currentField.k.elementAt(i);
						if(fOfset >= ofset && fOfset < (ofset+content.length())){
							ccid = styleAttrs.d0((g.r.k.c.d)currentField.l.elementAt(i));
							if(styleAttrs.br((g.r.k.c.d)currentField.l.elementAt(i)) == null){
								ccid = Integer.MIN_VALUE;
							}
							break;
						}
						ofset += content.length();
					}
				}
			}
			// The base text is written even when the ruby text is empty. The node below is only
			// built when there is ruby text.
			addText(result, eqattr1);
			if(eqattr2.length() < 1) return;
			// The raise is ffont minus the base size plus 1; for example ffont 12 with a base size
			// of 10.5 gives 2.5.
			float tempTopOfText = ffont - styleAttrs.bh(result,pending.a_2) + 1;

			g.a2.b.e.b fracNode = new g.a2.b.e.b();
			fracNode.s(eqattr4);
			fracNode.v(tempTopOfText);
			fracNode.e(eqattr2);
			fracNode.z(eqattr5);

			fracNode.a(doc, eqattr3,eqattr6, ccid);
			// The node is stored at the next slot 33 index, and the base text's attributes record
			// that index under key 32733.
			textStory.aB(33, drawingCount++, fracNode);
			//give the new string a field flag
			int soure = 32733;
			g.a9.h.d.F(result, soure, drawingCount - 1);
		}catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	private void writeRuby(){
		try{
			// Needs both ruby text f and base text h. Setting a to -1 first makes addText queue
			// the base text normally.
			if (rubyState != null && g.l.c.i_2.g(rubyState.f) && g.l.c.i_2.g(rubyState.h)){
				rubyState.a = -1;
				// Alignment left gives 1 and right gives 2; any other value keeps 0.
				int subFlag = 0;
				if(g.l.c.i_2.g(rubyState.b)){
					if("left".equalsIgnoreCase(rubyState.b))
						subFlag = 1;
					else if("right".equalsIgnoreCase(rubyState.b))
						subFlag = 2;
				}
				// Sizes come from the ruby and base attributes, unless hps or hpsBaseText give a
				// value, which is halved.
				float fontSize = styleAttrs.bh(rubyState.g, pending.a_2);
				if(g.l.c.i_2.g(rubyState.c)){
					fontSize = g.d.m.a3.f(rubyState.c) / 2.0f;
				}
				float baseFontSize = styleAttrs.bh(rubyState.i, pending.a_2);
				if(g.l.c.i_2.g(rubyState.e)){
					baseFontSize = g.d.m.a3.f(rubyState.e) / 2.0f;
				}
				float tempTopOfText = 0;
				// Example: an hpsRaise value of 18 with a base size of 10.5 gives 9 + 1 - 10 = 0;
				// the base size is truncated before subtracting.
				if(g.l.c.i_2.g(rubyState.d)){
					tempTopOfText = g.d.m.a3.f(rubyState.d) / 2.0f + 1 - (int)baseFontSize;
				}
				// accentid is Integer.MIN_VALUE when br finds nothing for the ruby attributes.
				int accentid =  styleAttrs.d0(rubyState.g);
				if(styleAttrs.br(rubyState.g) == null){
					accentid = Integer.MIN_VALUE;
				}
				String fonts;
				if(g.a9.h.d.e(rubyState.g, (short) -58, doc) && styleAttrs.dc(rubyState.g))
					fonts = styleAttrs.cW(rubyState.g);
				else
					fonts = styleAttrs.cU(rubyState.g);

				// The base text is queued in its own attributes. The ruby text only exists in the
				// node built below.
				addText(rubyState.i,rubyState.h);

				int cc = 0;
				boolean getValidFontSize = false;
				// Same rule as in parseEqPhonetic, except that the first match in the table ends
				// the inner search.
				char[] temp = rubyState.f.toCharArray();
				int length = temp.length;
				char ch = temp[length -1];
				if(Character.isDigit(ch)){
					getValidFontSize = true;
					cc = ch - '0';
					if(cc <0 || cc > 4) cc = 0;
				}
				if(!getValidFontSize){
					for(int i = 0; i < length; i ++){
						int ruleLength = g.l.e.a.g_2.n.length;
						for(int j = 0; j < ruleLength; j ++){
							if(temp[i] == g.l.e.a.g_2.n[j]){
								cc = j % 4 + 1;
								break;
							}
						}
					}
				}
				g.a2.b.e.b fracNode = new g.a2.b.e.b();
				fracNode.s(subFlag);
				fracNode.v(tempTopOfText);
				fracNode.e(rubyState.f);
				fracNode.z(cc);

				fracNode.a(doc, fonts, fontSize,accentid);
				// The node takes the next slot 33 index, and the base attributes record it under
				// key 32733.
				textStory.aB(33, drawingCount++, fracNode);
				//give the new string a field flag
				int soure = 32733;
				g.a9.h.d.F(rubyState.i, soure, drawingCount - 1);
			}
		}catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 将ruby域的符号信息存入rubyState
	 */
	private void parseRubyProps(XmlPullParser parser) {
		try{
			// Keeps the raw val strings; writeRuby interprets them.
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("rubyAlign")){
						String value = parser.getAttributeValueINS("val");
						if(g.l.c.i_2.g(value))
							rubyState.b = value;
					} else if (parser.equalsName("hps")){
						String value = parser.getAttributeValueINS("val");
						if(g.l.c.i_2.g(value))
							rubyState.c = value;
					} else if (parser.equalsName("hpsRaise")){
						String value = parser.getAttributeValueINS("val");
						if(g.l.c.i_2.g(value))
							rubyState.d = value;
					} else if (parser.equalsName("hpsBaseText")){
						String value = parser.getAttributeValueINS("val");
						if(g.l.c.i_2.g(value))
							rubyState.e = value;
					}
				}
			}
		} catch(Exception ex){
			g.l.i.p.a(ex);
		}
	}

	private void collectRubyText(g.a2.c.s attr, String ch)// 处理Ruby相关文字
	{
		// With a at 1, the text joins the ruby text and the first piece fixes its attributes g.
		// With a at 2, it joins the base text with attributes i. Other values drop the text.
		if(rubyState.a == 1){
			if(rubyState.f == null){
				rubyState.f = ch;
				rubyState.g = attr;
			}else{
				rubyState.f = rubyState.f.concat(ch);
			}
		} else if(rubyState.a == 2){
			if(rubyState.h == null){
				rubyState.h = ch;
				rubyState.i = attr;
			}else{
				rubyState.h = rubyState.h.concat(ch);
			}
		}
	}

	/**
	 * 插入换行符
	 */
	private void parseBreak(XmlPullParser parser) {
		// A page or column type selects its own break text; anything else, including no type, is
		// treated as a line break.
		String type = parser.getAttributeValueINS("type");
		if ("page".equalsIgnoreCase(type)) {
			appendText(g.g.m.c.b.k);
		} else if ("column".equalsIgnoreCase(type)) {
			appendText(g.g.m.c.b.l);
		} else {
			appendText(g.g.m.c.b.j);
		}
	}

	/**
	 * 生成当前分节的数据
	 */
	private void closeSection(){
		// Only acts when paragraphs were written since the last mark. Their range becomes a
		// section block in mainStory slot 101 at builder.H, which then increments, and builder.w
		// is reset for the next section.
		if (headerIndex < bodyIndex) {
			g.r.k.c.i_2 fixObj = a8.H(doc, builder.w,
					headerIndex, bodyIndex);
			mainStory.aB(101, builder.H++, fixObj);
			headerIndex = bodyIndex;
			builder.w.D(g.g.m.c.a.a);
		}
	}

	/**
	 * 处理文本内容，包括域代码和域结果
	 *
	 * @param instructions
	 */
	private void appendText(String instructions) {
		try {
			// Text rejected by i_2.g is dropped; otherwise the text is routed by the state of the
			// innermost field.
			if (!g.l.c.i_2.g(instructions))
				return;

			// In a field's code part (a true, b 19), the text joins the code string f, and the
			// field's type is looked for on every piece until one is found.
			if (currentField != null && currentField.a
					&& currentField.b == 19) {
				currentField.f = currentField.f.concat(instructions);
				if (!currentField.i)
					detectFieldType(currentField.f);

				if (currentField.i && fieldHasResult()) {
					// Date-type code is only buffered here; writeDateField writes it at the
					// separator.
					if (g.l.k.m.d(currentField.h)) {
						currentField.k.add(instructions);
						currentField.l.add(curAttrs);
					} else {
						// Fragments buffered before the type was known are written first as code
						// text, so the code keeps its original order.
						int count = currentField.k.size();
						if (count > 0) {
							for (int j = 0; j < count; j++) {
								g.a2.c.s tempAttr = (g.a2.c.s) currentField.l
										.elementAt(j);
								markFieldAttrs(tempAttr, 0);
								addText(tempAttr,
										(String) currentField.k
												.elementAt(j));
							}

							currentField.k.removeAllElements();
							currentField.l.removeAllElements();
						}
						if (currentField.h == 86)
							inHyperlink = true;
						else if(currentField.h == 126){
							// Example: the type-126 code QUOTE abc is written as CUSTOM abc.
							int pos = instructions.toUpperCase().indexOf("QUOTE");
							if(pos >= 0)
								instructions = new StringBuilder("CUSTOM").append(instructions.substring(pos+5)).toString();
						}
						markFieldAttrs(curAttrs, 0);
						addText(curAttrs, instructions);
					}
				} else {
					// Untyped and result-less codes stay buffered with their attributes for
					// endField to interpret.
					currentField.k.add(instructions);
					currentField.l.add(curAttrs);
				}
			} else if (currentField != null
					&& currentField.b == 20) {
				// Result text of typed fields with results gets the result marking.
				if (currentField.i && fieldHasResult()) {
					markFieldAttrs(curAttrs, 1);
					// Inside hyperlink field types 66, 71 and 73, a -307 colour whose a9 value is
					// 85 is removed, and c6 sets a colour when the source value passes the
					// g.a9.h.d.t check for key 106.
					if(inHyperlink && (currentField.h == 66 || currentField.h == 71 || currentField.h == 73)){
						if(g.a9.h.d.e(curAttrs, (short) -307, doc)){
							int colorIdx = styleAttrs.aG(curAttrs);
							short[] colorAttr = styleAttrs.ac(colorIdx);
							if(colorAttr != null && styleAttrs.a9(colorAttr) == 85){
								curAttrs.E((short) -307);
								//为恢复字体颜色时在源字体颜色属性非默认时将其设为该字符的默认颜色
								if(g.a9.h.d.t(colorAttr, 106) && !g.a9.h.d.f(curAttrs,(short)106))
									styleAttrs.c6(curAttrs,styleAttrs.c3(colorAttr));
							}
						}
					}
				}
				// Results of types 107, 62, 132 and 133 are not kept, because endField builds
				// their output itself.
				if (currentField.h != 107
						&& currentField.h != 62
						&& currentField.h != 132
						&& currentField.h != 133)
					addText(curAttrs, instructions);
			} else
				addText(curAttrs, instructions);
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	/**
	 * 给当前属性赋符号字体
	 *
	 * @param parser
	 */
	private void parseSymbol(XmlPullParser parser) {
		// Without a char attribute nothing is added. The font is set on curAttrs itself, so the
		// rest of the run keeps it unless a frame is popped.
		String charCode = parser.getAttributeValueINS("char");
		if (g.l.c.i_2.g(charCode)) {
			String font = parser.getAttributeValueINS("font");
			if (g.l.c.i_2.g(font)) {
				// When builder.C is set, each symbol font is recorded once in builder.D.
				styleAttrs.cj(curAttrs, font);
				if (builder.C
						&& !builder.D.contains(font)) {
					builder.D.addElement(font);
				}
			}
			// g.l.g.o.b reads the char attribute as a hex number, with 0x20 as its second
			// argument; the result becomes one character.
			appendText(String.valueOf((char) g.l.g.o
					.b("0x".concat(charCode), 0x20)));
		}
	}

	/**
	 * 处理一般段落段尾
	 */
	private void endParagraph(){
		// Paragraphs in a merged continuation cell are dropped entirely, mark and properties
		// included.
		if (tableFlagC)
			return;
		// builder.x_2 selects a different paragraph-end text. The section is then closed after
		// this paragraph is stored, so the paragraph belongs to the section it ends.
		if(builder.x_2){
			addText(pending.c, g.g.m.c.b.i);
		}else{
			addText(pending.c, g.g.m.c.b.g);
		}
		finishParagraph();
		if(builder.x_2){
			builder.x_2 = false;
			closeSection();
		}
	}

	/**
	 * 为一个属性组分配独立的空间
	 */
	private void resetParaAttrs() {
		// Empties the pending buffer and starts the next paragraph from builder.G.
		pending.a();
		styleAttrs.aI(pending.a_2,
		builder.G);
	}
	/** 生成只含段尾的段落 */
	protected g.l.e.c.g_2 newEmptyParagraph() {
		// Builds a one-entry paragraph holding only "\n" with default attributes; f counts that
		// entry.
		g.l.e.c.g_2 item = new g.l.e.c.g_2();
		styleAttrs.aI(item.a_2, 0);

		item.e.add(String.valueOf('\n'));
		item.d.add(new g.a2.c.s(
				g.g.m.c.a.a));
		item.f = 1;

		return item;
	}
	/**
	 * Same as newEmptyParagraph but with the given attributes. parseRow uses it for the row-end
	 * mark.
	 */
	protected g.l.e.c.g_2 newParagraph(g.a2.c.s attr) {
		g.l.e.c.g_2 item = new g.l.e.c.g_2();
		styleAttrs.aI(item.a_2, 0);

		item.e.add(String.valueOf('\n'));
		item.d.add(attr);
		item.f = 1;

		return item;
	}

	/**
	 * 处理一般段尾
	 */
	private void finishParagraph() {
		// Stamps the table depth on the pending paragraph before it is stored.
		pending.l = tableDepth;
		storeParagraph();
	}

	/**
	 * 存储段落属性及该段对应的段落字符
	 */
	protected void storeParagraph() {
		// Inside a table, every paragraph goes to the table story at cellIndex whatever the
		// sectionType. The position advanced depends on useBasePos.
		if (tableDepth > 0) {
			if (useBasePos) {
				basePos = writeParagraph(tableAttrs, cellIndex, basePos);
				curPos = basePos;
			} else {
				bodyPos = writeParagraph(tableAttrs, cellIndex, bodyPos);
				curPos = bodyPos;
			}
			cellIndex++;
			resetParaAttrs();
			return;
		}
		// Body (0), footnote (1), header (2), endnote (4) and footer (7) paragraphs all go to
		// mainStory at bodyIndex and advance basePos.
		switch (sectionType) {
		case 1:
		case 4:
		case 2:
		case 0:
			basePos = writeParagraph(mainStory, bodyIndex, basePos);
			curPos = basePos;
			bodyIndex++;
			break;
		case 7:
			basePos = writeParagraph(mainStory, bodyIndex, basePos);
			curPos = basePos;
			bodyIndex++;
			break;
		case 3:
			// The first paragraph of a comment gets two entries in front: the label text in
			// attributes from a1(106), then the comment marker in fl-marked attributes.
			// writeComments advanced curPos beforehand to account for them.
			if (inCommentFlag) {
				inCommentFlag = false;
				// 插入批注标识符
				pending.e.insertElementAt(g.g.m.c.b.p, 0);
				pending.f++;
				g.a2.c.s attr = new g.a2.c.s(
						g.g.m.c.a.a);
				styleAttrs.fl(attr,true);
				pending.d.insertElementAt(attr, 0);
				pending.e.insertElementAt(commentText, 0);
				pending.f++;
				attr = new g.a2.c.s(
						g.g.m.c.a.a);
				styleAttrs.aI(attr, styleAttrs.a1(106));
				pending.d.insertElementAt(attr, 0);
			}
			// Comment and shape paragraphs go to textStory at shapeIndexEnd and advance bodyPos.
			bodyPos = writeParagraph(textStory, shapeIndexEnd, bodyPos);
			curPos = bodyPos;
			shapeIndexEnd++;
			break;
		case 5:
			bodyPos = writeParagraph(textStory, shapeIndexEnd, bodyPos);
			curPos = bodyPos;
			shapeIndexEnd++;
			break;
		// Other sectionType values store nothing, but the pending buffer is still reset below.
		default:
			break;
		}

		resetParaAttrs();
	}

	private long writeParagraph(a7 story, int storyPos,
			long docPos) {
		// Paragraph properties from pPr are applied only when a pPr was seen.
		if(pending.j != null){
			styleAttrs.iR(pending.a_2, pending.j.c);
			styleAttrs.tT(pending.a_2, g.l.k.m.ak(pending.j));
		}
		// Footers share slot 2 of boolFlags with headers.
		int index = sectionType;
		if(sectionType == 7){
			index = 2;
		}
		if (!boolFlags[index] && styleAttrs.ii(pending.a_2) >= 0) {
			boolFlags[index] = true;
			if (sectionType == 5) {
				boolFlags[6] = true;
			}
		}

		// Adjacent runs are merged before the blocks are built, so f and the lists may shrink
		// here.
		mergeRuns();
		// items[0] is the paragraph block and items[1..f] are the run blocks in order.
		Object[] items = new Object[1 + pending.f];
		long inPos = docPos;
		String str;
		for (int i = 0; i < pending.f; i++) {
			str = (String) pending.e.elementAt(i);
			docPos += str.length();

			items[i + 1] = a8.aH(doc, (g.r.k.c.d) pending.d
					.elementAt(i), str.toCharArray());
		}
		// The paragraph block spans from the start position to the start plus all run lengths. For
		// example, runs "Hi" and "\n" from 100 give 100 to 103, and 103 is returned.
		items[0] = a8.aI(doc, pending.a_2,
				inPos, docPos);
		story.aD(storyPos, items);
		return docPos;
	}

	private void pushRevision(XmlPullParser parser,int type){
		// The revision data is taken with the attributes current when the annotation starts.
		revisionStack.add(builder.v(parser,type,curAttrs));
	}

	private void popRevision(){
		int tempSem = revisionStack.size();
		if (tempSem > 0) {
			revisionStack.remove(tempSem - 1);
		}
	}

	private void applyRevisions(g.a2.c.s attr){// 处理修改痕迹
		// Each stacked revision contributes its first 4 ints. Existing values from fb come first;
		// for example, 4 existing ints and two stacked revisions give 12 ints, with the old 4
		// first.
		int count = revisionStack.size();
		if(count > 0){
			int tempPos = 0;
			int[] prop = new int[count * 4];
			for (int i = 0; i < count; i++) {
				System.arraycopy(revisionStack.get(i), 0, prop,
						i * 4, 4);
			}
			int[] oldProp = styleAttrs.fb(attr);// 调整数组
			if(oldProp != null){
				int[] oldTempProp = (int[]) prop.clone();
				tempPos = oldTempProp.length;
				prop = new int[tempPos + oldProp.length];
				System.arraycopy(oldProp, 0, prop, 0, oldProp.length);
				System.arraycopy(oldTempProp, 0, prop, oldProp.length, oldTempProp.length);
			}

			styleAttrs.fd(attr,prop);
		}
	}

	// 合并属性相同的相邻文本
	private void mergeRuns() {
		// Needs at least two runs.
		if (pending.f > 1) {
			builder.S.q();
			boolean word;
			g.a2.c.s attr = (g.a2.c.s) pending.d
					.elementAt(0);
			word = false;
			for (int i = 1; i < pending.f; i++) {
				g.a2.c.s tmp = (g.a2.c.s) pending.d
						.elementAt(i);
				// Two neighbours merge only when both pass every check (no e2, non-positive eY, fu
				// and fo, negative fr, zero f6) and g.a9.h.d.n matches their L(doc) and M()
				// values.
				if (!styleAttrs.e2(attr) && styleAttrs.eY(attr) <= 0
						&& !styleAttrs.e2(tmp) && styleAttrs.eY(tmp) <= 0
						&& styleAttrs.fr(attr) < 0 && styleAttrs.fr(tmp) < 0
						&& styleAttrs.f6(attr) == 0 && styleAttrs.f6(tmp) == 0
						&& styleAttrs.fu(attr) <= 0 && styleAttrs.fu(tmp) <= 0
						&& styleAttrs.fo(attr) <= 0 && styleAttrs.fo(tmp) <= 0
						&& g.a9.h.d.n(attr.L(doc), tmp.L(doc))
						&& g.a9.h.d.n(attr.M(), tmp.M())) {
					// A merged run's text goes into builder.S and its entry is removed; i steps
					// back so the next run is compared with the same survivor.
					word = true;
					builder.S.b((String) pending.e
							.remove(i));
					pending.d.remove(i);
					pending.f--;
					i--;
				} else {
					// When a run breaks the chain, the collected text is joined onto the run
					// before it. For example, mergeable "a", "b", "c" end as the single run "abc".
					if (word) {
						word = false;
						pending.e.setElementAt(((String) pending.e
								.elementAt(i - 1)).concat(builder.S.toString()), i - 1);
						builder.S.q();
					}

					attr = tmp;
				}
			}

			// Flushes text still collected when the last run was merged.
			if (word) {
				pending.e.setElementAt(((String) pending.e
								.elementAt(pending.f - 1))
								.concat(builder.S.toString()), pending.f - 1);
			}
		}
	}

	protected void addText(g.a2.c.s attr, String buffer) {
		// Nothing is queued, and curPos does not move, while a merged continuation cell is being
		// read.
		if (tableFlagC)
			return;
		// Hyperlink and revision data are applied to the attributes before the ruby test, so ruby
		// text carries them too.
		applyHyperlink(attr);
		applyRevisions(attr);// 处理修改痕迹
		// While ruby text is being collected, text goes to rubyState and curPos does not advance;
		// writeRuby later queues the base text.
		if(rubyState != null && rubyState.a != -1){
			collectRubyText(attr,buffer);
			return;
		}
		// Attributes and text are appended at the same index, f counts the entries, and curPos
		// moves by the text length.
		pending.d.addElement(attr);
		pending.e.addElement(buffer);
		pending.f++;
		curPos += buffer.length();
	}

	/** 添加一个空段落 */
	protected void addEmptyParagraph() {
		// Resets the paragraph attributes and stores one paragraph-end character with a y() value
		// of curAttrs.
		styleAttrs.aI(pending.a_2, 0);

		g.a2.c.s title = curAttrs.y();
		addText(title, g.g.m.c.b.g);
		storeParagraph();
	}


	protected void startStory(int type) {
		// Each story type starts at a fixed constant: 0 for the body, and its own constant for
		// headers (2), footers (7), footnotes (1) and endnotes (4). inSameStory relies on these
		// bands.
		switch (type) {
		// Notes set headerIndex to bodyIndex, so the paragraphs written after this point form the
		// note blocks in writeFootnotes and writeEndnotes.
		case 1:
			useBasePos = true;
			sectionType = type;
			curPos = 3458764513820540928L;
			basePos = curPos;
			headerIndex = bodyIndex;
			break;
		case 2:
			useBasePos = true;
			sectionType = type;
			curPos = 1152921504606846976L;
			basePos = curPos;
			break;
		// Comments (3) and shape texts (5) continue from bodyPos. Their callers clear its low 32
		// bits first and add 0x100000000 after each object, so each object gets its own block of
		// positions.
		case 3:
			useBasePos = false;
			sectionType = type;
			curPos = bodyPos;
			basePos = curPos;
			break;
		case 4:
			useBasePos = true;
			sectionType = type;
			curPos = 4611686018427387904L;
			basePos = curPos;
			headerIndex = bodyIndex;
			break;
		case 5:
			useBasePos = false;
			sectionType = type;
			curPos = bodyPos;
			basePos = curPos;
			break;
		case 7:
			useBasePos = true;
			sectionType = type;
			curPos = 2305843009213693952L;
			basePos = curPos;
			break;
		case 0:
			useBasePos = true;
			sectionType = type;
			curPos = 0L;
			basePos = curPos;
			break;
		default:
			break;
		}
	}

	private void pushAttrs() {
		// The stacked object is the one popAttrs restores.
		stateStack.addElement(curAttrs);
		curAttrs = curAttrs.y();
	}

	private void popAttrs() {
		// Popping an empty stack leaves curAttrs unchanged.
		int tempSem = stateStack.size();
		if (tempSem > 0) {
			curAttrs = (g.a2.c.s) stateStack
					.remove(tempSem - 1);
		}
	}

	/**
	 * 处理表格
	 *
	 * @param parser
	 */
	private void parseTable(XmlPullParser parser) {
		try {
			// The table block starts at the position current before the first row; cell paragraphs
			// advance that same counter.
			long tablePos = useBasePos ? basePos : bodyPos;
			tableDepth++;
			// The table cache is fetched from the document, or created and registered once, then
			// reused for every table.
			if (tableCache == null) {
				tableCache = (emo.spreadsheet.CellEditor2) document
						.av();
				if (tableCache == null) {
					tableCache = new emo.spreadsheet.CellEditor2(document);
					document.aw(tableCache);
				}
			}

			// Saves the enclosing table's state. A nested table then starts clean and the outer
			// state comes back in reverse order below.
			tableObjStack.add(tableObj);
			cellSpans.f(cellIndex);
			mergeStackB.addElement(mergeList);
			mergeStack.addElement(mergeSet);
			flagStack.addElement(tableFlagC);
			tableFlagC = false;
			tableStyleStack.addElement(tableStyle);
			tableStyle = null;
			tableStack.addElement(tableFlagA);
			tableFlagA = false;
			tableFlagStack.addElement(tableFlagB);
			tableFlagB = false;
			if (tableDepth == 1)
				inTableFlag = true;
			// Each table starts with empty merge lists and its own table object, and its cell
			// paragraphs begin at index 251 of the new table story.
			mergeList = new Vector<>();
			mergeSet = new g.e.q();
			// 处理表格属性
			tableObj = (emo.ss1.m) tableCache.A();
			tableAttrs = tableObj.L();
			cellIndex = 251;
			tableObj.O(false);
			tableAttrs.O(false);
			if (fontTable == null)
				fontTable = (emo.ss1.j_2) tableCache
						.dp();

			int startRow = 0;
			// rowColSpans and rowWidths get f(0) and f(1) here and q() on exit, giving each
			// nesting level its own counters.
			rowColSpans.f(0);
			rowWidths.f(1);
			g.a2.c.s sectionAttr = new g.a2.c.s(
			g.g.m.c.a.a);
			g.a7.f.i_2 fObj = null;
			Vector positions = new Vector<>();
			String endName = parser.getNameINS();
			// tblPr, tblGrid and tr are handled here. p elements directly under tbl are skipped,
			// and any other element goes through parseElement.
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser
							.equalsName("tblPr")) {
						fObj = parseTableProps(parser, sectionAttr);
					} else if (parser
							.equalsName("tblGrid")) {
						parseTableGrid(parser);
					} else if (parser.equalsName("tr")) {
						parseRow(parser, startRow++, positions);
					} else if (!parser.equalsName("p")){
						parseElement(parser);
					}
				}
			}
			// The column count is the widest row recorded in rowWidths.
			int columns = rowWidths.o();
			tableObj.cc(startRow, columns, null);

			int currentTableId = tableObj.l();
			if (fObj == null)
				fObj = new g.a7.f.i_2();

			// Only a floating table (hd true on sectionAttr, set from tblpPr) gets a position id
			// for its anchor.
			boolean tableFloating = styleAttrs.hd(sectionAttr);
			if(tableFloating){
				fObj.setPositionID(posMapper.a(tablePos, true));
			}
			// The frame covers rows 0 to startRow - 1 and columns 0 to columns, and records the
			// table id and start position.
			fObj.R(tablePos);
			fObj.aw(currentTableId);
			fObj.an(0);
			fObj.ar(startRow -1);
			fObj.ap(0);
			fObj.at(columns);

			// The frame is stored in textStory slot 89, and the table's marker block records that
			// slot under key 16048.
			int resultID = textStory.G(89,
					fObj);
			g.r.k.c.i_2 tableAttr = a8.aH(doc, null,
					g.l.c.j_2.w);
			short[] newAttrs = g.a9.h.d.m(
					tableAttr.M(), 16048, resultID);
			tableAttr.Y(newAttrs);

			tableObj.fT(mergeList);

			// Restores the enclosing table's merge lists and flags in the order they were pushed.
			mergeList = (Vector) mergeStackB
					.remove(mergeStackB.size() - 1);
			mergeSet = (g.e.q) mergeStack
					.remove(mergeStack.size() - 1);
			tableFlagC = (Boolean) flagStack.remove(flagStack.size() - 1);
			tableStyle = (g.l.g.b.d) tableStyleStack.remove(tableStyleStack.size() - 1);
			tableFlagA = (Boolean) tableStack.remove(tableStack.size() - 1);
			tableFlagB = (Boolean) tableFlagStack.remove(tableFlagStack.size() - 1);
			g.a2.c.s title = new g.a2.c.s(
					newAttrs);
			// At the top level, the first paragraph's properties go onto the table's closing block
			// unless the table floats, and the top-level flags reset.
			if (tableDepth == 1) {
				if(!tableFloating && pendingParaProps != null){//浮动表格不转储其段落属性
						styleAttrs.tT(title, g.l.k.m.ak(pendingParaProps));
				}
				pendingParaProps = null;
				inTableFlag = false;
			}
			tableDepth--;

			if (!rowColSpans.c())
				rowColSpans.q();
			if (!rowWidths.c())
				rowWidths.q();

			// 保存数据块
			tableObj.O(true);
			tableAttrs.O(true);
			// Two blocks represent the table: one spans the table from its start to the current
			// position, and the other carries the frame slot.
			g.r.k.c.i_2[] fixObjs = new g.r.k.c.i_2[2];
			fixObjs[0] = a8.aN(doc, sectionAttr,
					tablePos, useBasePos ? basePos
							: bodyPos, title.M());
			fixObjs[1] = tableAttr;
			fObj.N(fixObjs[0]);
			// A top-level table goes to mainStory or textStory at the next index. A nested table
			// goes into the outer table's story at the cellIndex recorded in cellSpans, and
			// cellIndex moves past it.
			if (tableDepth == 0) {
				if (useBasePos) {
					mainStory.aD(bodyIndex, fixObjs);
					bodyIndex++;
				} else {
					textStory.aD(shapeIndexEnd,
							fixObjs);
					shapeIndexEnd++;
				}

				tableObjStack.clear();
				cellSpans.l();
			} else if (tableDepth > 0) {
				tableObj = (emo.ss1.m) tableObjStack
						.remove(tableObjStack.size() - 1);
				tableAttrs = tableObj.L();
				int totalSpans = cellSpans.b();
				cellIndex = cellSpans.k(totalSpans - 1);

				tableAttrs.aD(cellIndex, fixObjs);
				cellIndex++;
			}

			// The frame is registered with doc whether the table is nested or not.
			g.q.c.f.aM(doc, fObj);
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	private g.a7.f.i_2 parseTableProps(XmlPullParser parser,
			g.a2.c.s sectionAttr) {
		g.a7.f.i_2 fObj = null;
		// Before any child is read, the four cell borders and the two inside borders take style
		// -2, the value parseBorder uses for nil, so missing borders do not inherit earlier
		// values.
		g.a9.h.d.F(sectionAttr, -311,
				0);
		// cellProps is reused between tables, and M() is called on it before the defaults are set.
		if (cellProps == null){
			cellProps = new g.e.l(textStory);
		}
		else{
			cellProps.M();
		}

		cellProps.aJ = true;
		cellProps.aK = -2;

		cellProps.aN = true;
		cellProps.aO = -2;

		cellProps.n = true;
		cellProps.c = -2;

		cellProps.E = true;
		cellProps.a_2 = -2;

		tableAttrs.aB(203, 18, -2);
		tableAttrs.aB(203, 21, -2);

		try {
			boolean overLap = true;
			int index = -1;
			boolean f1 = false;
			boolean f2 = false;
			boolean f3 = false;
			boolean f4 = false;
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("tblStyle")) {
						String value = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)){
							// The style is looked up by the name's hashCode, so two names with the
							// same hash reach the same entry.
							int key = value.hashCode();
							index = builder.V(key);
							tableStyle = (g.l.g.b.d) builder.s.e(key);
							if(tableStyle != null){
								applyTableStyle(tableStyle.c,sectionAttr);
							}
						}
					} else if (parser.equalsName("tblLook")){
						String value = parser.getAttributeValueINS("val");
						if(g.l.c.i_2.g(value)) {
							index = 0;
							// Example: if g.l.g.o.b returns 0x4A0, then tableFlagA, f1 and f3 are
							// true (0x200 is clear) and tableFlagB, f2 and f4 are false. The spec
							// array at the end then holds [index, 2, 0, 2, 2, 0, 0].
							int style = g.l.g.o.b("0x".concat(value), 0);
							tableFlagA = (style & 0x20) != 0;
							tableFlagB = (style & 0x40) != 0;
							f1 = (style & 0x80) != 0;
							f2 = (style & 0x100) != 0;
							f3 = (style & 0x200) == 0 ? true : false;
							f4 = (style & 0x400) == 0 ? true : false;
						}
					} else if (parser.equalsName("tblW")) {
						String type = parser.getAttributeValueINS("type");
						if (g.l.c.i_2.g(type)) {
							// A dxa width is clamped to 0..31680 and multiplied by 50, so 40000
							// gives 1584000.
							if ("dxa".equals(type)) {
								String width = parser.getAttributeValueINS("w");
								if (g.l.c.i_2.g(width)) {
									int val = g.d.m.a3.c(width, 0);
									if (val > 31680)
										val = 31680;
									else if (val < 0)
										val = 0;
									tableAttrs.aB(203, 5, val * 50);
								}
							} else if ("pct".equals(type)) {
								// A pct width sets slot 8 to 1 and is clamped to 0..30000 and
								// multiplied by 20, so 5000 gives 100000.
								tableAttrs.aB(203, 8, 1);
								String width = parser.getAttributeValueINS("w");
								if (g.l.c.i_2.g(width)) {
									int val = g.d.m.a3.c(width, 0);
									if (val > 30000)
										val = 30000;
									else if (val < 0)
										val = 0;
									tableAttrs.aB(203, 5, val * 20);
								}
							}
						}

					} else if (parser.equalsName("jc")) {
						String align = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(align)) {
							if ("left".equals(align)) {
								tableAttrs.aB(203, 9, 0);
								styleAttrs.fR(sectionAttr, 0);
							} else if ("center".equals(align)) {
								tableAttrs.aB(203, 9, 1);
								styleAttrs.fR(sectionAttr, 1);
							} else if ("right".equals(align)) {
								tableAttrs.aB(203, 9, 2);
								styleAttrs.fR(sectionAttr, 2);
							}
						}
					} else if (parser.equalsName("tblInd")) {
						String type = parser.getAttributeValueINS("type");
						if (g.l.c.i_2.g(type)) {
							if ("dxa".equalsIgnoreCase(type)) {
								String width = parser.getAttributeValueINS("w");
								if (g.l.c.i_2.g(width)) {
									int val = g.d.m.a3.c(width, 0);
									// The indent passes through builder.a4 with limit 21600 before
									// being multiplied by 50.
									val = builder.a4(val, 21600);
									tableAttrs.aB(203, 10, val * 50);
								}
							}
						}
					} else if (parser
							.equalsName("tblBorders")) {
						parseBorders(parser, false);
					} else if (parser.equalsName("tblCellSpacing")) {
						String type = parser.getAttributeValueINS("type");
						if (g.l.c.i_2.g(type)) {
							if ("dxa".equalsIgnoreCase(type)) {
								String spacing = parser
										.getAttributeValueINS("w");
								if (g.l.c.i_2.g(spacing)) {
									int val = g.d.m.a3.c(
											spacing, 0);
									// Positive spacing is capped at 31680 and multiplied by 100,
									// zero is stored as -1, and negative values are ignored.
									if (val > 0) {
										if (val > 31680)
											val = 31680;
										tableAttrs.aB(203, 0, val * 100);
									} else if (val == 0) {
										tableAttrs.aB(
												203,
												0,
												-1);
									}
								}
							}
						}
					} else if (parser
							.equalsName("tblCellMar")) {
						parseTableMargins(parser);
					} else if (parser.equalsName("tblLayout")) {
						String type = parser.getAttributeValueINS("type");
						if (g.l.c.i_2.g(type)) {
							if ("fixed".equalsIgnoreCase(type)) {
								tableAttrs.aB(203, 6, 0);
							}
						}
					} else if (parser.equalsName("bidiVisual")){
						styleAttrs.fK(sectionAttr, 1);
					} else if (parser.equalsName("tblpPr")) {
						// tblpPr makes the table floating. The frame starts from fixed defaults
						// that the attributes below may override.
						fObj = new g.a7.f.i_2();
						tableAttrs.aB(203, 11, 1);
						styleAttrs
								.hf(sectionAttr,
										true);
						fObj
								.setLayoutType((byte) 0);
						fObj
								.setHorAlignTo((byte) 2);
						fObj.setMovedByText(
										false);
						fObj.setHorAlignType((byte) 0);
						fObj
								.setVerAlignTo((byte) 0);

						String value = parser.getAttributeValueINS("leftFromText");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							if (val > 31680)
								val = 31680;
							else if (val < 0)
								val = 0;
							fObj.setLevelLeft(val
										* g.l.e.a.g_2.g);
						}

						value = parser.getAttributeValueINS("rightFromText");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							if (val > 31680)
								val = 31680;
							else if (val < 0)
								val = 0;
							fObj.setLevelRight(val
										* g.l.e.a.g_2.g);
						}

						value = parser.getAttributeValueINS("topFromText");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							if (val > 31680)
								val = 31680;
							else if (val < 0)
								val = 0;
							fObj
									.setLevelUp(val
											* g.l.e.a.g_2.g);
						}

						value = parser.getAttributeValueINS("bottomFromText");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							if (val > 31680)
								val = 31680;
							else if (val < 0)
								val = 0;
							fObj
									.setLevelDown(val
											* g.l.e.a.g_2.g);
						}

						value = parser.getAttributeValueINS("horzAnchor");
						if (g.l.c.i_2.g(value)) {
							if ("margin".equals(value)) {
								fObj
										.setHorAlignTo((byte) 0);
							} else if ("page".equals(value)) {
								fObj
										.setHorAlignTo((byte) 1);
							}
						}

						// X and Y offsets pass through builder.a4 with limit 31680, minus 1, times
						// g.l.e.a.g_2.g. An explicit offset sets the alignment type to -1.
						value = parser.getAttributeValueINS("tblpX");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							val = (builder.a4(val, 31680) - 1)
									* g.l.e.a.g_2.g;
							fObj
									.az(val);
							fObj
									.setHorAlignType((byte) -1);
						}

						value = parser.getAttributeValueINS("tblpXSpec");
						if (g.l.c.i_2.g(value)) {
							if ("left".equals(value)) {
								fObj
										.setHorAlignType((byte) 0);
								tableAttrs.aB(203, 9, 0);
								styleAttrs.fR(sectionAttr, 0);
							} else if ("right".equals(value)) {
								fObj
										.setHorAlignType((byte) 2);
								tableAttrs.aB(203, 9, 2);
								styleAttrs.fR(sectionAttr, 2);
							} else if ("center".equals(value)) {
								fObj
										.setHorAlignType((byte) 1);
								tableAttrs.aB(203, 9, 1);
								styleAttrs.fR(sectionAttr, 1);
							} else if ("inside".equals(value)) {
								fObj
										.setHorAlignType((byte) 3);
							} else if ("outside".equals(value)) {
								fObj
										.setHorAlignType((byte) 4);
							}
						}

						value = parser.getAttributeValueINS("vertAnchor");
						if (g.l.c.i_2.g(value)) {
							if ("page".equals(value)) {
								fObj
										.setVerAlignTo((byte) 1);
							} else if ("text".equals(value)) {
								fObj
										.setVerAlignTo((byte) 2);
								fObj
										.setMovedByText(
												true);
							}
						}

						value = parser.getAttributeValueINS("tblpY");
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(value, 0);
							val = (builder.a4(val, 31680) - 1)
									* g.l.e.a.g_2.g;
							fObj
									.aB(val);
							fObj
									.setVerAlignType((byte) -1);
						}

						value = parser.getAttributeValueINS("tblpYSpec");
						if (g.l.c.i_2.g(value)) {
							if ("top".equals(value)) {
								fObj
										.setVerAlignType((byte) 0);
							} else if ("bottom".equals(value)) {
								fObj
										.setVerAlignType((byte) 2);
							} else if ("center".equals(value)) {
								fObj
										.setVerAlignType((byte) 1);
							} else if ("inside".equals(value)) {
								fObj
										.setVerAlignType((byte) 3);
							} else if ("outside".equals(value)) {
								fObj
										.setVerAlignType((byte) 4);
							}
						}
					} else if (parser.equalsName("tblOverlap")) {
						String value = parser
								.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)
								&& "never".equals(value)) {
							overLap = false;
						}
					}
				}
			}

			// The frame only exists for floating tables; tblOverlap "never" turns overlap off for
			// them.
			if (fObj != null)
				fObj.setAllowOverlap(overLap);

			// The spec array is stored only when tblStyle or tblLook set index. Unset entries stay
			// 0 and set flags become 2.
			if (index >= 0) {
				int[] spec = new int[7];
				spec[0] = index;
				if (tableFlagA)
					spec[1] = 2;
				if (tableFlagB)
					spec[2] = 2;
				if (f1)
					spec[4] = 2;
				if (f2)
					spec[5] = 2;
				if (f3)
					spec[3] = 2;
				if (f4)
					spec[6] = 2;

				tableAttrs.aB(203, 7, spec);
			}
			return fObj;
		} catch (Exception ex) {
			g.l.i.p.a(ex);
			return fObj;
		} finally {
			// Runs even after an exception, so the table always receives a key for the cellProps
			// in force here.
			int key = fontTable.g(cellProps);
			tableObj.fV(key);
		}
	}

	private void parseTableMargins(XmlPullParser parser)
			throws Exception {
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Margin slots do not follow element order: top goes to slot 1, left to 3, bottom
				// to 2 and right to 4.
				if (parser.equalsName("top")) {
					parseTableMargin(parser, 0);
				} else if (parser.equalsName("left")) {
					parseTableMargin(parser, 1);
				} else if (parser.equalsName("bottom")) {
					parseTableMargin(parser, 2);
				} else if (parser.equalsName("right")) {
					parseTableMargin(parser, 3);
				}
			}
		}
	}

	private void parseTableMargin(XmlPullParser parser,
			int type) {
		String width1 = parser.getAttributeValueINS("type");
		if (g.l.c.i_2.g(width1)) {
			if ("dxa".equalsIgnoreCase(width1)) {
				String width = parser.getAttributeValueINS("w");
				if (g.l.c.i_2.g(width)) {
					int val = g.d.m.a3.c(width, 0);
					if (val > 31680)
						val = 31680;
					else if (val < 0)
						val = 0;
					// dxa values are clamped to 0..31680 and multiplied by 50; other types are
					// ignored.
					val = val * 50;
					if (type == 0)
						tableAttrs.aB(203, 1, val);
					else if (type == 1)
						tableAttrs.aB(203, 3, val);
					else if (type == 2)
						tableAttrs.aB(203, 2, val);
					else if (type == 3)
						tableAttrs.aB(203, 4, val);
				}
			}
		}
	}

	private void parseTableGrid(XmlPullParser parser) {
		try {
			int itemCount = 0;
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				// Only gridCol entries with a w value count. An entry without one does not advance
				// itemCount, so later widths move to a lower column.
				if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.equalsName("gridCol")) {
					String width = parser.getAttributeValueINS("w");
					if (g.l.c.i_2.g(width)) {
						int val = g.d.m.a3.c(width, 0);
						if (val > 31680)
							val = 31680;
						else if (val < 0)
							val = 0;
						// A width of 2000 is stored as 100000.
						tableObj
								.fa(
										itemCount++,
										16263, val * 50);
					}
				}
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	private void parseRow(XmlPullParser parser, int rowIndex,
			Vector rowPosList) {
		try {
			Vector posList = new Vector<>();
			// Each row starts from fixed defaults for keys 16260, 16269 and 16261. The table
			// style's base row settings are then applied, and trPr may override both.
			tableObj.fe(rowIndex, 16260, 0);
			tableObj.fe(rowIndex, 16269, 0);
			tableObj.fe(rowIndex, 16261, 1);
			if(tableStyle != null){
				applyRowStyle(tableStyle.c,rowIndex);
			}
			g.l.g.b.e_2 rowStyle = null;
			boolean inFirst = false;
			g.a2.c.s sectionAttr = new g.a2.c.s(
					g.g.m.c.a.a);
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("trPr")) {
						rowStyle = parseRowProps(parser, rowIndex,sectionAttr);
						if(rowStyle != null){
							// A row is treated as a first row when tblLook enables the style part
							// that its cnfStyle selected. Such rows skip the banding overlays in
							// parseCellProps.
							inFirst =
								(tableFlagA && rowStyle.equals(tableStyle.d)) ||
								(tableFlagB && rowStyle.equals(tableStyle.e)) ;
						}
					} else if (parser
							.equalsName("tc")) {
						// The position at the start of each cell is recorded, followed after the
						// row by the end position and the one after it.
						posList.addElement(useBasePos ? basePos
								: bodyPos);
						parseCell(parser, rowIndex, rowStyle,inFirst);
					} else if (parser.equalsName("annotation"))
						parseAnnotation(parser);
				}
			}

			long rangePos = useBasePos ? basePos : bodyPos;
			posList.addElement(rangePos);
			posList.addElement(rangePos + 1);
			rowPosList.addElement(posList);
			// The row ends with its own one-entry paragraph carrying the row attributes. Its "\n"
			// did not pass through addText, so curPos is advanced for it here before it is stored.
			pending = newParagraph(sectionAttr);
			pending.l = tableDepth;
			curPos += 1;
			finishParagraph();
			int columns = rowColSpans.o();
			int attr = styleAttrs.B(-1,
					268435468);
			// The range covers only the row-end paragraph just stored, at cellIndex - 1, and is
			// attached after the last column.
			g.a2.c.g_2 ranges = new g.a2.c.g_2(tableAttrs,
					cellIndex - 1, cellIndex, attr, (short) 10000);
			g.q.c.f.aP(tableObj, rowIndex, columns, ranges);

			// rowWidths keeps the widest row seen so far, and rowColSpans restarts at 0 for the
			// next row.
			int tempSem = rowWidths.o();
			int maxSpans = rowColSpans.o();
			rowWidths.p(Math.max(tempSem, maxSpans));
			rowColSpans.p(0);
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}

	private g.l.g.b.e_2 parseRowProps(XmlPullParser parser, int rowIndex,
			g.a2.c.s sectionAttr) {
		try {
			g.l.g.b.e_2 defaultStyle = null;
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// cnfStyle matters only when the table has a style, and only these exact four
					// values choose a row style (d, e, j, k). That style is applied and returned
					// to parseRow.
					if (tableStyle != null && parser.equalsName("cnfStyle")) {
						String value = parser
								.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value))
							try {
								long val = Long.parseLong(value);
								if (val == 100000000000L) {
									if(tableStyle.d != null){
										applyRowStyle(tableStyle.d,rowIndex);
										defaultStyle = tableStyle.d;
									}
								} else if (val == 10000000000L) {
									if(tableStyle.e != null){
										applyRowStyle(tableStyle.e,rowIndex);
										defaultStyle = tableStyle.e;
									}
								} else if (val == 100000L) {
									if(tableStyle.j != null){
										applyRowStyle(tableStyle.j,rowIndex);
										defaultStyle = tableStyle.j;
									}
								} else if (val == 10000L) {
									if(tableStyle.k != null){
										applyRowStyle(tableStyle.k,rowIndex);
										defaultStyle = tableStyle.k;
									}
								}

							} catch (Exception ex) {
							}

					} else if (parser
							.equalsName("trHeight")) {
						int flag = 0;
						// The height rule "exact" sets flag 1. If builder.a4 returns a negative
						// height, the flag flips and the sign is dropped; for example -300 without
						// a rule gives flag 1 and a height of 15000.
						String rule = parser.getAttributeValueINS("h-rule");
						if (g.l.c.i_2.g(rule)) {
							if ("exact".equals(rule))
								flag = 1;
						}
						String height = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(height)) {
							int val = g.d.m.a3.c(height, 0);
							val = builder.a4(val, 31680);
							if (val < 0) {
								flag = flag != 0 ? 0 : 1;
								val = -val;
							}

							if (flag != 0)
								tableObj.fe(rowIndex, 16269, 1);
							tableObj.fe(rowIndex, 16260, val * 50);
						}

					} else if (parser.equalsName("tblHeader")) {
						tableObj
								.fe(rowIndex,
										16262, 1);
					} else if (parser.equalsName("cantSplit")) {
						tableObj
								.fe(rowIndex,
										16261, 0);
					} else if (parser.equalsName("gridBefore")) {
						String value = parser
								.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)) {
							int count = g.d.m.a3.c(value, 0);
							if (count > 0) {
								// gridBefore moves the row's column counter past the skipped grid
								// columns, so the first cell starts after them.
								rowColSpans.p(count);
							}
						}
					} else if (parser.equalsName("hidden")) {
						styleAttrs.ed(sectionAttr,true);
					}
				}
			}
			// Null means no cnfStyle matched, or parsing failed.
			return defaultStyle;
		} catch (Exception ex) {
			g.l.i.p.a(ex);
			return null;
		}
	}

	private void parseCell(XmlPullParser parser, int rowIndex,
			g.l.g.b.e_2 rowStyle,boolean isFirstRow) {
		int currentColumnIndex, startSpans;
		try {
			// currentColumnIndex here records the first paragraph index of the cell in the table
			// story, not a column.
			currentColumnIndex = cellIndex;
			// The cell starts at the column the row counter has reached.
			startSpans = rowColSpans.o();
			if (cellProps == null){
				cellProps = new g.e.l(textStory);
			}
			else{
				cellProps.M();
			}
			cellProps.ac = true;
			cellProps.ab = true;//设定默认换行属性
			// With a table style, cellProps is replaced by the style's cell settings, merged with
			// the row style's when there is one, so the wrap defaults set just before do not
			// apply.
			if(tableStyle != null){
				if(rowStyle != null){
					cellProps = g.l.g.o.a(tableStyle.c.l, rowStyle.l);
				}else{
					cellProps = (g.e.l)tableStyle.c.l.clone();
				}
			}
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("tcPr")) {
						// parseCellProps returns the column to attach the cell at. A merge
						// continuation may move it to the merge's first column.
						startSpans = parseCellProps(parser, rowIndex,
								startSpans,isFirstRow);
					} else
						parseElement(parser);
				}
			}

			// 添加单元格修饰信息
			if (currentColumnIndex < cellIndex) {
				// Only cells that stored paragraphs get a range, from their first paragraph index
				// up to cellIndex.
				int flag = styleAttrs.B(-1,
						268435468);
				g.a2.c.g_2 ranges = new g.a2.c.g_2(tableAttrs,
						currentColumnIndex, cellIndex, flag, (short) 10000);
				g.q.c.f.aP(tableObj, rowIndex, startSpans, ranges);
			}

			// Clears the merge flag so the next cell's text is kept.
			tableFlagC = false;
		} catch (Exception ex) {
			g.l.i.p.a(ex);
		}
	}


	private int parseCellProps(XmlPullParser parser, int rowIndex,
			int columnIndex, boolean isFirstRow) {

		int startSpans, currentColumnIndex;
		// startSpans is reused here as the row after this one, and currentColumnIndex as the
		// column after this cell; both are exclusive ends for the merge item.
		startSpans = rowIndex + 1;
		currentColumnIndex = columnIndex + 1;
		emo.doors.d mergeItem = null;
		boolean inMerge = false;
		try {
			String endName = parser.getNameINS();
			while ((parser.next() != XmlPullParser.END_TAG || !parser
					.equalsName(endName))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (tableStyle != null && parser.equalsName("cnfStyle")) {
						String value = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)){
							try {
								long val = Long.parseLong(value);
								// Banding overlays apply only to rows that are not first rows. The
								// test looks at the digit left after dividing by 10^9, 10^8, 10^7
								// or 10^6; for example 1000000000 merges tableStyle.f into
								// cellProps.
								if (!isFirstRow) {
									if (val / 1000000000 == 1){
										if(tableStyle.f != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.f.l);
									} else if (val/100000000 == 1){
										if(tableStyle.g != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.g.l);
									} else if (val/10000000 == 1){
										if(tableStyle.h != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.h.l);
									} else if (val/1000000 == 1){
										if(tableStyle.i != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.i.l);
									}
								}
								// The last four digits then choose one more overlay when they are
								// exactly 1000, 100, 10 or 1; for example 1000001000 applies f and
								// then l.
								val = val%10000;
								if (val > 0) {
									if (val == 1000){
										if(tableStyle.l != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.l.l);
									} else if (val == 100){
										if(tableStyle.m != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.m.l);
									} else if (val == 10){
										if(tableStyle.n != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.n.l);
									} else if (val == 1){
										if(tableStyle.o != null)
											cellProps = g.l.g.o.a(cellProps, tableStyle.o.l);
									}
								}
							} catch (Exception ex) {
							}
						}
					} else if (parser.equalsName("tcW")) {
						String type = parser.getAttributeValueINS("type");
						if (g.l.c.i_2.g(type)) {
							if ("dxa".equals(type)) {
								String width = parser.getAttributeValueINS("w");
								if (g.l.c.i_2.g(width)) {
									int val = g.d.m.a3.c(width, 0);
									if (val > 31680)
										val = 31680;
									else if (val < 0)
										val = 0;
									tableObj
											.cy(
													rowIndex,
													columnIndex,
													16265,
													val * 50);
								}
							} else if ("pct".equals(type)) {
								// A pct cell width also sets table slot 12 once and marks the cell
								// with 16266.
								if (tableAttrs.aA(203, 12) == null)
									tableAttrs
											.aB(
													203,
													12,
													1);

								tableObj
										.cy(
												rowIndex,
												columnIndex,
												16266,
												1);
								String width = parser.getAttributeValueINS("w");
								if (g.l.c.i_2.g(width)) {
									int val = g.d.m.a3.c(width, 0);
									if (val > 30000)
										val = 30000;
									else if (val < 0)
										val = 0;
									tableObj
											.cy(
													rowIndex,
													columnIndex,
													16265,
													val * 20);
								}
							}
						}
					} else if (parser.equalsName("vAlign")) {
						String value = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)) {
							if ("top".equals(value)) {
								cellProps.T = true;
								cellProps.U = 0;
							} else if ("center".equals(value)) {
								cellProps.T = true;
								cellProps.U = 1;
							} else if ("bottom".equals(value)) {
								cellProps.T = true;
								cellProps.U = 2;
							}
						}
					} else if (parser.equalsName("gridSpan")) {
						String value = parser.getAttributeValueINS("val");
						if (g.l.c.i_2.g(value)) {
							int gspan = g.d.m.a3.c(value, 1);
							// gridSpan above 1 opens or widens a horizontal merge from this column
							// over gspan columns. For example, 3 at column 2 covers columns 2 to
							// 4, and the next cell starts at 5.
							if (gspan > 1) {
								if (mergeItem == null) {
									mergeItem = new emo.doors.d();
									mergeItem.b(rowIndex);
									mergeItem
											.m(startSpans - 1);
								}

								mergeItem.e(columnIndex);
								currentColumnIndex = columnIndex + gspan;
								mergeItem
										.n(currentColumnIndex - 1);
								rowColSpans
										.p(currentColumnIndex);
							}
						}
					} else if (parser
							.equalsName("vmerge")) {
						String vmode = parser
								.getAttributeValueINS("val");
						// A restart opens a vertical merge from this row and column. inMerge makes
						// the item searchable through mergeSet.
						if (g.l.c.i_2.g(vmode)
								&& "restart".equals(vmode)) {
							inMerge = true;
							if (mergeItem == null) {
								mergeItem = new emo.doors.d();
								mergeItem.e(columnIndex);
								mergeItem
										.n(currentColumnIndex - 1);
							}

							mergeItem.b(rowIndex);
							mergeItem
									.m(startSpans - 1);
						} else {
							// 直接按顺序扫描
							for (int q = mergeSet.b() - 1; q >= 0; q--) {
								// A continuation first looks, newest first, for an item whose r()
								// is the previous row and whose q() is this column. On a match it
								// extends the item to this row and sets tableFlagC, so this cell's
								// text is dropped.
								int srow = mergeSet.e(q);
								mergeItem = (emo.doors.d) mergeList
										.get(srow);
								if (mergeItem.r() == rowIndex - 1
										&& columnIndex == mergeItem.q()) {
									currentColumnIndex = mergeItem.s() + 1;
									tableFlagC = true;
									mergeItem.m(rowIndex);
									break;
								}
							}

							// If no item starts at this column, one whose column range overlaps
							// this cell is taken instead, and the cell snaps to that item's
							// columns.
							if (!tableFlagC) {
								int mergeSize = mergeSet.b();
								for (int q = 0; q < mergeSize; q++) {
									int srow = mergeSet.e(q);
									mergeItem = (emo.doors.d) mergeList
											.get(srow);
									if (mergeItem.r() == rowIndex - 1
											&& (((columnIndex > mergeItem
													.q()) && (columnIndex <= mergeItem
													.s())) || ((currentColumnIndex > mergeItem
													.q()) && (currentColumnIndex <= mergeItem
													.s())))) {
										columnIndex = mergeItem.q();
										currentColumnIndex = mergeItem.s() + 1;
										tableFlagC = true;
										mergeItem
												.m(rowIndex);
										break;
									}
								}
							}
						}
					} else if (parser
							.equalsName("hMerge")) {
						String hmode = parser
								.getAttributeValueINS("val");
						if (g.l.c.i_2.g(hmode)
								&& "restart".equalsIgnoreCase(hmode)) {
							inMerge = true;
							if (mergeItem == null) {
								mergeItem = new emo.doors.d();
								mergeItem.b(rowIndex);
								mergeItem
										.m(startSpans - 1);
							}

							mergeItem.e(columnIndex);
							mergeItem
									.n(currentColumnIndex - 1);
						} else {
							// 直接按顺序扫描
							for (int q = mergeSet.b() - 1; q >= 0; q--) {
								// A horizontal continuation extends an item that ends just before
								// this column on this row; its content is dropped the same way.
								int srow = mergeSet.e(q);
								mergeItem = (emo.doors.d) mergeList
										.get(srow);
								if (mergeItem.s() == columnIndex - 1
										&& rowIndex == mergeItem.p()) {
									tableFlagC = true;
									mergeItem
											.n(currentColumnIndex - 1);
									break;
								}
							}
						}
					} else if (parser.equalsName("tcBorders")) {
						parseBorders(parser, true);
					} else if (parser.equalsName("shd")) {
						// A shading index from builder.D above -1 marks shading as set.
						cellProps.i = builder.D(parser);
						if(cellProps.i >- 1)
							cellProps.x_2 = true;
					} else if (parser.equalsName("tcMar")) {
						// Key 16267 is 1 when every margin given for the cell matches the table
						// default, otherwise 0.
						boolean pad = parseCellMargins(parser);
						tableObj
								.cy(rowIndex,
										columnIndex, 16267, pad ? 1 : 0);
					} else if (parser.equalsName("nowrap")) {
						cellProps.ac = false;
						cellProps.ab = false;
					} else if (parser.equalsName("tcFitText")) {
						cellProps.ae = true;
						cellProps.ad_2 = true;
					} else if (parser.equalsName("textFlow")) {
						String direction = parser
								.getAttributeValueINS("val");
						if (g.l.c.i_2.g(direction)) {
							if ("bt-lr".equals(direction)) {
								cellProps.a5 = true;
								cellProps.a6 = 2;
							} else if ("tb-rl-v".equals(direction)) {
								cellProps.a5 = true;
								cellProps.a6 = 1;
							} else if ("tb-rl".equals(direction)) {
								cellProps.a5 = true;
								cellProps.a6 = 3;
							} else if ("lr-tb-v".equals(direction)) {
								cellProps.a5 = true;
								cellProps.a6 = 4;
							} else if ("tb-lr-v".equals(direction)) {
								cellProps.a5 = true;
								cellProps.a6 = 7;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			g.l.i.p.a(ex);
			return columnIndex;
		} finally {
			// A new merge item is kept in mergeList (and in mergeSet when it was a restart).
			// Continuations only extend an existing item. Both mark the cell's props with af and
			// ag.
			if (mergeItem != null) {
				cellProps.af = true;
				cellProps.ag = true;
				if (!tableFlagC) {
					if (inMerge) {
						mergeSet.i(mergeList.size());
					}
					mergeList.add(mergeItem);
				}
			}

			// Every grid column the cell covers receives the same cellProps key, so spanned
			// columns share the cell's look.
			int tempCellIndex = fontTable.g(cellProps);
			for (int i = columnIndex; i < currentColumnIndex; i++) {
				Cell currentCell = (Cell) tableObj
						.ce(rowIndex, i);
				if (currentCell == null)
					currentCell = new Cell();
				tableObj
						.cc(
								rowIndex,
								i,
								currentCell.n(tempCellIndex));
			}

			// Moves the row's column counter to the end of this cell.
			rowColSpans
					.p(currentColumnIndex);
		}
		return columnIndex;
	}

	private void applyTableStyle(g.l.g.b.e_2 cellStyle,g.a2.c.s sectionAttr) {
		// Alignment and indent come from the style; the indent is multiplied by 50 like tblInd.
		tableAttrs.aB(203, 9, cellStyle.a);
		styleAttrs.fR(sectionAttr, cellStyle.a);
		tableAttrs.aB(203, 10, cellStyle.b * 50);
		cellProps.aJ = cellStyle.c.aJ;
		cellProps.aK = cellStyle.c.aK;
		cellProps.aL = cellStyle.c.aL;
		cellProps.aM = cellStyle.c.aM;

		cellProps.aN = cellStyle.c.aN;
		cellProps.aO = cellStyle.c.aO;
		cellProps.aP = cellStyle.c.aP;
		cellProps.aQ = cellStyle.c.aQ;

		cellProps.n = cellStyle.c.n;
		cellProps.c = cellStyle.c.c;
		cellProps.o = cellStyle.c.o;
		cellProps.d_2 = cellStyle.c.d_2;

		cellProps.E = cellStyle.c.E;
		cellProps.a_2 = cellStyle.c.a_2;
		cellProps.F = cellStyle.c.F;
		cellProps.b = cellStyle.c.b;

		// Table slots 18 to 20 and 21 to 23 are filled from the style's c settings only when its p
		// or q flag is set.
		if (cellStyle.c.p) {
			tableAttrs.aB(203, 18, cellStyle.c.e);
			tableAttrs.aB(203, 20, cellStyle.c.B);
			if (cellStyle.c.m_2 != null)
				tableAttrs.aB(
						203,
						19,
						cellStyle.c.m_2
								.getRGB());
		}

		if (cellStyle.c.q) {
			tableAttrs.aB(203, 21, cellStyle.c.s);
			tableAttrs.aB(203, 23, cellStyle.c.u);
			if (cellStyle.c.f != null)
				tableAttrs.aB(
						203,
						22,
						cellStyle.c.f
								.getRGB());
		}

		cellProps.i = cellStyle.c.i;
		cellProps.x_2 = cellStyle.c.x_2;
		// Style spacing follows the same rule as tblCellSpacing: positive times 100, zero as -1,
		// negative ignored.
		if (cellStyle.d > 0) {
			tableAttrs.aB(203, 0, cellStyle.d * 100);
		} else if (cellStyle.d == 0) {
			tableAttrs.aB(203, 0, -1);
		}

		tableAttrs.aB(203, 1, cellStyle.e);
		tableAttrs.aB(203, 3, cellStyle.f);

		tableAttrs.aB(203, 2, cellStyle.g);
		tableAttrs.aB(203, 4, cellStyle.h);

		tableAttrs.aB(203, 6, cellStyle.i?1:0);
	}

	private void applyRowStyle(g.l.g.b.e_2 style,int rowIndex) {
		// j and k of the row style become the 16262 and 16261 row values, 1 for true and 0 for
		// false.
		tableObj
				.fe(rowIndex, 16262,
						style.j ? 1 : 0);
		tableObj
				.fe(rowIndex, 16261,
						style.k ? 1 : 0);
	}

	private void parseBorders(XmlPullParser parser, boolean dict)
			throws Exception {
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Indexes 0 to 3 are the four sides, 4 and 5 the inside borders and 6 and 7 the
				// diagonals; the same mapping is used in parseBorder.
				if (parser.equalsName("top")) {
					parseBorder(parser, 0, dict);
				} else if (parser.equalsName("left")) {
					parseBorder(parser, 1, dict);
				} else if (parser.equalsName("bottom")) {
					parseBorder(parser, 2, dict);
				} else if (parser.equalsName("right")) {
					parseBorder(parser, 3, dict);
				} else if (parser.equalsName("insideH")) {
					parseBorder(parser, 4, dict);
				} else if (parser.equalsName("insideV")) {
					parseBorder(parser, 5, dict);
				} else if (parser.equalsName("tl2br")) {
					parseBorder(parser, 6, dict);
				} else if (parser.equalsName("tr2bl")) {
					parseBorder(parser, 7, dict);
				}
			}
		}
	}

	private void parseBorder(XmlPullParser parser, int index,
			boolean flag) {
		int style = 0;
		int width = 2;
		Color tempColor = null;
		String value = parser.getAttributeValueINS("val");
		// "none" gives -1 for cell borders, which leaves them untouched, and -2 for table borders,
		// the same as "nil". Other values are looked up by name in g_2.m.
		if (g.l.c.i_2.g(value)) {
			if ("none".equalsIgnoreCase(value))
				style = flag ? -1
						: -2;
			else if ("nil".equalsIgnoreCase(value))
				style = -2;
			else
				style = emo.fc.uof.k.o(g_2.m, value);
		}

		// The size is in eighths; values outside 1..48 fall back to 2. For example, sz 12 gives a
		// width of 1.5 and an invalid size gives 0.25.
		value = parser.getAttributeValueINS("sz");// 8为单位
		if (g.l.c.i_2.g(value)) {
			width = g.d.m.a3
					.c(value, 0);
			if (width < 1 || width > 48)
				width = 2;
		}

		value = parser
				.getAttributeValueINS("color");
		if (g.l.c.i_2.g(value))
			tempColor = host.j(value);

		// A cell "none" border returns before anything is stored, so an inherited or style border
		// stays.
		if (style == -1)
			return;

		if (index == 0) {
			// 0-top, 1-left, 2-bottom, 3-right
			cellProps.aJ = true;
			cellProps.aK = style;
			// Sides and diagonals go into cellProps, and inside borders go straight into table
			// slots 18 to 23.
			cellProps.aL = width / 8f;
			cellProps.aM = tempColor;
		} else if (index == 1) {
			cellProps.aN = true;
			cellProps.aO = style;
			cellProps.aP = width / 8f;
			cellProps.aQ = tempColor;
		} else if (index == 2) {
			cellProps.n = true;
			cellProps.c = style;
			cellProps.o = width / 8f;
			cellProps.d_2 = tempColor;
		} else if (index == 3) {
			cellProps.E = true;
			cellProps.a_2 = style;
			cellProps.F = width / 8f;
			cellProps.b = tempColor;
		} else if (index == 4) {
			tableAttrs.aB(203, 18, style);
			tableAttrs.aB(203, 20, width / 8f);
			if (tempColor != null)
				tableAttrs.aB(203, 19,
						tempColor.getRGB());
		} else if (index == 5) {
			tableAttrs.aB(203, 21, style);
			tableAttrs.aB(203, 23, width / 8f);
			if (tempColor != null)
				tableAttrs.aB(203, 22,
						tempColor.getRGB());
		} else if (index == 6) { // tl2br
			cellProps.p = true;
			cellProps.e = style;
			cellProps.B = width / 8f;
			cellProps.m_2 = tempColor;
		} else if (index == 7) { // tr2bl
			cellProps.q = true;
			cellProps.s = style;
			cellProps.u = width / 8f;
			cellProps.f = tempColor;
		}
	}

	private boolean parseCellMargins(XmlPullParser parser)
			throws Exception {
		// Starts true and stays true only while every given side equals the table's default for
		// that side.
		boolean dict = true;

		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.equalsName("top")) {
					dict = parseCellMargin(parser, 0, dict);
				} else if (parser.equalsName("left")) {
					dict = parseCellMargin(parser, 1, dict);
				} else if (parser.equalsName("bottom")) {
					dict = parseCellMargin(parser, 2, dict);
				} else if (parser.equalsName("right")) {
					dict = parseCellMargin(parser, 3, dict);
				}
			}
		}

		return dict;
	}

	private boolean parseCellMargin(XmlPullParser parser,
			int index, boolean dict) {
		String value = parser.getAttributeValueINS("type");
		if (g.l.c.i_2.g(value)) {
			if ("dxa".equalsIgnoreCase(value)) {
				value = parser.getAttributeValueINS("w");
				if (g.l.c.i_2.g(value)) {
					int val = g.d.m.a3
							.c(value, 0);
					if (val > 31680)
						val = 31680;
					else if (val < 0)
						val = 0;
					// Clamped to 0..31680 and multiplied by 50, the same scale as the table
					// margins, so the two compare directly.
					val = val * 50;

					if (index == 0) {
						cellProps.Z = true;
						cellProps.a0 = val;
						if (dict) {
							// The comparison is made on the value from ai.p; one side that differs
							// makes the result false.
							if (!ai.p(val)
									.equals(tableAttrs
											.aA(203, 1)))
								dict = false;
						}
					} else if (index == 1) {
						cellProps.V = true;
						cellProps.W = val;
						if (dict) {
							if (!ai.p(val)
									.equals(tableAttrs
											.aA(203, 3)))
								dict = false;
						}
					} else if (index == 2) {
						cellProps.a1 = true;
						cellProps.a2 = val;
						if (dict) {
							if (!ai.p(val)
									.equals(tableAttrs
											.aA(203, 2)))
								dict = false;
						}
					} else if (index == 3) {
						cellProps.X = true;
						cellProps.Y = val;
						if (dict) {
							if (!ai.p(val)
									.equals(tableAttrs
											.aA(203, 4)))
								dict = false;
						}
					}
				}
			}
		}
		return dict;
	}

	private void parseNote(XmlPullParser parser, boolean footNote)
			throws Exception {
		// The note subtree is captured with the current position, and curAttrs gets f8 (2 for
		// footnotes, 1 for endnotes). Being inside a run frame, that marking ends with the run.
		if (footNote) {
			styleAttrs.f8(curAttrs, 2);
			footnoteRefPos.addElement(curPos);
			footnoteRefs.addElement(new g.l.m.b(parser, parser.getNameINS()));
			footnoteCount++;
		} else {
			styleAttrs.f8(curAttrs, 1);
			endnoteRefPos.addElement(curPos);
			endnoteRefs.addElement(new g.l.m.b(parser, parser.getNameINS()));
			endnoteCount++;
		}

		// suppressRef "on" writes no reference character; otherwise the reference mark text is
		// added at the current position.
		String value = parser.getAttributeValueINS("suppressRef");
		if("on".equals(value)){
			styleAttrs.fa(curAttrs, 2);
		}else{
			styleAttrs.fa(curAttrs, 1);
			appendText(g.g.m.c.b.m);
		}
	}

	private void parseNoteRef(boolean footNote){
		// Inside a note's text, the reference mark gets the same marking as the body reference,
		// with fa 1.
		styleAttrs.f8(curAttrs, footNote ? 2 : 1);
		styleAttrs.fa(curAttrs, 1);
		appendText(g.g.m.c.b.m);
	}

	private void writeFootnotes() throws Exception {
		// Footnote paragraphs follow the body in mainStory. The span from headerIndex to bodyIndex
		// after each note becomes that note's block.
		startStory(1);
		int total = footnoteCount;
		for (int i = 0; i < total; i++) {
			XmlPullParser parser = (XmlPullParser) footnoteRefs.get(i);
			// The captured subtree is read like body content, so fields, tables and runs inside
			// notes work the same way.
			parseChildren(parser);
			// A note that wrote no paragraph gets no block. Its index i is then missing from slot
			// 104.
			if (headerIndex < bodyIndex) {
				int pos = posMapper
						.a((Long) footnoteRefPos
								.get(i), true);
				g.r.k.c.i_2 fObj = a8.aQ(doc, headerIndex,
						bodyIndex, pos);
				mainStory.aB(104,
						i, fObj);
				headerIndex = bodyIndex;
			}
		}
	}

	private void writeEndnotes() throws Exception {
		// Same flow as writeFootnotes, in the endnote band, with blocks in slot 105.
		startStory(4);
		int total = endnoteCount;
		for (int i = 0; i < total; i++) {
			XmlPullParser parser = (XmlPullParser) endnoteRefs.get(i);
			parseChildren(parser);
			if (headerIndex < bodyIndex) {
				int pos = posMapper
						.a((Long) endnoteRefPos
								.get(i), true);
				g.r.k.c.i_2 fObj = a8.aR(doc, headerIndex,
						bodyIndex, pos);
				mainStory.aB(105,
						i, fObj);
				headerIndex = bodyIndex;
			}
		}
	}

	private void writeHeaders() throws Exception {
		// Header paragraphs go to mainStory in the header band; every header, empty or not, uses
		// mergeAttr from a1(31) only for its empty placeholder.
		startStory(2);
		g.a2.c.s mergeAttr = new g.a2.c.s(
				g.g.m.c.a.a);
		styleAttrs.aI(mergeAttr, styleAttrs.a1(31));
		// Without header data, the first section gets three empty headers of types 0, 1 and 2.
		if (builder.I == null) {
			writeEmptyHeader(0, mergeAttr);
			writeEmptyHeader(1, mergeAttr);
			writeEmptyHeader(2, mergeAttr);
		} else {
			int total = builder.I.size();
			// At most builder.H sections are written, the number closeSection created, so headers
			// for sections that were never closed are ignored.
			if (total > builder.H)
				total = builder.H;
			for (int i = 0; i < total; i++) {
				g.l.m.b[] headerFooterInfo = (g.l.m.b[]) builder.I
						.get(i);
				if (headerFooterInfo != null) {
					// Each section has three header kinds. The slot index is type + section * 3;
					// for example section 1, type 2 uses slot 5.
					writeHeader(headerFooterInfo[0], 0,
							i, mergeAttr);
					writeHeader(headerFooterInfo[1], 1,
							i, mergeAttr);
					writeHeader(headerFooterInfo[2], 2,
							i, mergeAttr);
				} else if (i == 0) {
					writeEmptyHeader(0, mergeAttr);
					writeEmptyHeader(1, mergeAttr);
					writeEmptyHeader(2, mergeAttr);
				}
			}
		}
	}
	private void writeFooters() throws Exception {
		// Same flow as writeHeaders for footers, in the footer band, with a1(32) and slot 103.
		startStory(7);
		g.a2.c.s mergeAttr = new g.a2.c.s(
				g.g.m.c.a.a);
		styleAttrs.aI(mergeAttr, styleAttrs.a1(32));
		if (builder.K == null) {
			writeEmptyFooter(0, mergeAttr);
			writeEmptyFooter(1, mergeAttr);
			writeEmptyFooter(2, mergeAttr);
		} else {
			int total = builder.K.size();
			if (total > builder.H)
				total = builder.H;
			for (int i = 0; i < total; i++) {
				g.l.m.b[] headerFooterInfo = (g.l.m.b[]) builder.K
						.get(i);
				if (headerFooterInfo != null) {
					writeFooter(headerFooterInfo[0], 0,
							i, mergeAttr);
					writeFooter(headerFooterInfo[1], 1,
							i, mergeAttr);
					writeFooter(headerFooterInfo[2], 2,
							i, mergeAttr);
				} else if (i == 0) {
					writeEmptyFooter(0, mergeAttr);
					writeEmptyFooter(1, mergeAttr);
					writeEmptyFooter(2, mergeAttr);
				}
			}
		}
	}

	private void writeEmptyHeader(int type, g.a2.c.s mergeAttr) {
		Object[] items = new Object[2];
		// An empty header is one paragraph of one character: basePos advances by 1, and the
		// paragraph holds the g.g.m.c.a.f text.
		items[0] = a8.aI(doc, mergeAttr,
				basePos, ++basePos);
		curPos = basePos;
		items[1] = a8.aH(doc, null, g.g.m.c.a.f);
		mainStory.aD(bodyIndex, items);
		bodyIndex++;
		// The header block covers exactly that paragraph and is stored at slot 102 with the bare
		// type, so placeholders always belong to the first section.
		g.r.k.c.i_2 fObj = a8.aO(doc, headerIndex, bodyIndex);
		mainStory.aB(102, type, fObj);
		headerIndex = bodyIndex;
	}

	private void writeEmptyFooter(int type, g.a2.c.s mergeAttr) {
		Object[] items = new Object[2];
		items[0] = a8.aI(doc, mergeAttr,
				basePos, ++basePos);
		curPos = basePos;
		items[1] = a8.aH(doc, null, g.g.m.c.a.f);
		mainStory.aD(bodyIndex, items);
		bodyIndex++;
		g.r.k.c.i_2 fObj = a8.aP(doc, headerIndex,
				bodyIndex);
		mainStory.aB(103, type, fObj);
		headerIndex = bodyIndex;
	}

	private void writeHeader(g.l.m.b sectionNode, int type,
			int offset, g.a2.c.s mergeAttr) throws Exception {
		// A missing header writes a placeholder only for the first section; later sections simply
		// have none.
		if (sectionNode != null) {
			XmlPullParser parser = sectionNode;
			parseChildren(parser);
			if (headerIndex < bodyIndex) {
				g.r.k.c.i_2 fObj = a8.aO(doc, headerIndex,
						bodyIndex);

				// Nothing is stored if the header subtree produced no paragraph.
				mainStory.aB(102, type
						+ (offset * 3), fObj);
				headerIndex = bodyIndex;
			}
		} else if (offset == 0) {
			// Only reached for the first section.
			writeEmptyHeader(type, mergeAttr);
		}
	}

	private void writeFooter(g.l.m.b sectionNode, int type,
			int offset, g.a2.c.s mergeAttr) throws Exception {
		if (sectionNode != null) {
			XmlPullParser parser = sectionNode;
			parseChildren(parser);
			if (headerIndex < bodyIndex) {
				g.r.k.c.i_2 fObj = a8.aP(doc, headerIndex,
						bodyIndex);

				mainStory.aB(103, type
						+ (offset * 3), fObj);
				headerIndex = bodyIndex;
			}
		} else if (offset == 0) {
			writeEmptyFooter(type, mergeAttr);
		}
	}

	private void writeComments() throws Exception {
		int total = commentCount;
		// Comments are processed in the order their elements appeared. Ids whose subtree is
		// missing are skipped.
		for (int i = 0; i < total; i++) {
			String tmpId = (String) commentIds.get(i);
			g.l.m.b commentNode = (g.l.m.b) commentMap
					.get(tmpId);
			if (commentNode == null)
				continue;

			// The comment time comes from createdate via g.l.k.m.J; without one the current time
			// is used.
			long now = System.currentTimeMillis();
			String tmpStr = commentNode
					.getAttributeValueINS("createdate");
			if (g.l.c.i_2.g(tmpStr))
				now = g.l.k.m.J(tmpStr);

			String author = "Unknown";
			tmpStr = commentNode
					.getAttributeValueINS("author");
			if (g.l.c.i_2.g(tmpStr))
				author = tmpStr;

			String authorAbb = "";
			tmpStr = commentNode
					.getAttributeValueINS("initials");
			if (g.l.c.i_2.g(tmpStr))
				authorAbb = tmpStr;

			// 获取内容段落及属性
			bodyPos &= 0xffffffff00000000L;
			// Each comment starts at the beginning of a fresh block of bodyPos.
			startStory(3);
			// Example: the first written comment by initials AB gets the label "批注[AB1]" followed
			// by g.g.v.h.cs. The number is commentIndex + 1, so comments without paragraphs do not
			// use up numbers.
			commentText = new StringBuilder("批注[").append(authorAbb)
					.append(Integer.toString(commentIndex + 1)).append("]")
					.append(g.g.v.h.cs).toString();
			// storeParagraph prepends the label and a marker to the first paragraph without going
			// through addText, so curPos is moved past them here.
			curPos += commentText.length() + 1;

			// Only content children are parsed; other children of the comment element are skipped.
			inCommentFlag = true;
			String endName = commentNode.getNameINS();
			while ((commentNode.next() != XmlPullParser.END_TAG || !commentNode
					.equalsName(endName))) {
				if (commentNode.getEventType() == XmlPullParser.START_TAG) {
					if (commentNode.equalsName("content")){
						parseChildren(commentNode);
					}
				}
			}
			inCommentFlag = false;

			// 有效批注
			if (shapeIndex < shapeIndexEnd) {
				// The comment's paragraphs, from shapeIndex to shapeIndexEnd, become a range in
				// textStory slot 23, which the comment object's data then uses.
				g.a2.c.g_2 ranges = new g.a2.c.g_2(
						textStory, shapeIndex,
						shapeIndexEnd, 0,
						(short) 350);
				textStory.G(
						23,
						ranges);

				// 生成批注对象
				ISolidObject object = new g.o.d.k(textStory, 23, 1,
						null, null);

				// Existing ah content is reused and re-pointed at the new range; otherwise a new
				// ah is created with kind 13.
				object.setFCReadFlag(true);
				object.setFirstPaint(true);
				object.setFcNeedBool(true);

				ah tempData =null;
				SolidContentInterface tempContentItem = object.getDataByPointer();
				if (tempContentItem != null
						&& tempContentItem instanceof ah) {
					tempData = (ah) tempContentItem;
					tempData
							.V(13);
					tempData
							.a9(
									ranges,
									null);
				} else {
					// 创建一个客户对象数据
					tempData = new ah(ranges,
							null, docContext, textStory,
							13);
					object.setDataByPointer(tempData);
				}
				//记录批注开始和结束的位置
				long tempStartPos = (Long)commentStartMap.get(tmpId);
				// Both maps hold every written comment's id, because the Word.Comment element
				// fills in any missing start or end.
				long tempEndPos = (Long)commentEndMap.get(tmpId);
				object.setWpCommentStart(posMapper.a(tempStartPos,false));
				object.setWpCommentEnd(posMapper.a(tempEndPos,false));
				object.setApplicationType(1);
				applyShapeAttrs(object);
				object.setWpCommentTimeByPointer(now);
				// Authors are mapped through doc.dU().al to an index stored on the object;
				// initials are stored as text.
				int strColorIndex = doc.dU()
						.al(author);
				object.setWpCommentResvionType(-1);
				object.setWpCommentAuthor(strColorIndex);
				object.setWpCommentAuthorAbb(authorAbb);
				object.setSize(10f, 10f);
				int font = object.getTextAttLib();
				int alg1 = object.getTextAttRow();
				// The text attribute library is rebuilt from the object's current one through aw.k
				// and aw.m.
				int tempByteSize = aw.k(docContext, alg1, font, true);
				object.setTextAttLib(aw.m(docContext, alg1, tempByteSize, true));
				object.setColumnNumber(commentIndex);
				object.setRecalcText(true);
				// The FC read flag is turned off only around resetContentSize, so the content is
				// sized with the flag off.
				object.setFCReadFlag(false);
				object.resetContentSize(null);
				object.setFCReadFlag(true);

	            // Stored at slot 65 under the running commentIndex; shapeIndex and bodyPos then
	            // move on so the next comment starts fresh.
	            textStory.aB(65, commentIndex++, object);

				shapeIndex = shapeIndexEnd;
				bodyPos += 0x100000000L;
			}
		}
	}

	public void applyShapeAttrs(ISolidObject object) {
		// Nothing is copied unless the shared set has a positive id; otherwise the object keeps
		// its own attribute libraries.
		int shareLibId = shapeAttrs.u();
		if(shareLibId > 0){
			object.setFillAttLib(shareLibId);
			object.setLineAttLib(shapeAttrs.v());
			object.setLineOtherLib(shapeAttrs.w());
			object.setShadowAttLib(shapeAttrs.x());
			object.setThreeDAttLib(shapeAttrs.y());
			object.setTextAttLib(shapeAttrs.z());
			object.setShareAttLib(shapeAttrs.A());
		}
	}

	public void addShapeText(g.o.d.k object,g.l.m.b parser){
			// Keeps object and subtree at the same index; writeShapeTexts pairs them back by
			// position.
			shapeObjects.addElement(object);
			shapeBlocks.addElement(parser);
			shapeCount++;
	}

	private void writeShapeTexts() throws Exception {
		int total = shapeCount;
		// Shape texts are written after comments, in the order their shapes were queued; pairs
		// with a null side are skipped.
		for (int i = 0; i < total; i++) {
			g.l.m.b parser = (g.l.m.b) shapeBlocks.get(i);
			ISolidObject object = (ISolidObject) shapeObjects.get(i);

			if (parser == null || object == null)
				continue;

			// 获取内容段落及属性
			bodyPos &= 0xffffffff00000000L;
			// Each shape text starts at the beginning of a fresh block of bodyPos in story type 5.
			startStory(5);
			parseChildren(parser);

			// Shapes whose text wrote no paragraph keep their content as it is.
			if (shapeIndex < shapeIndexEnd) {
				g.a2.c.g_2 ranges = new g.a2.c.g_2(
						textStory, shapeIndex,
						shapeIndexEnd, 0,
						(short) 350);
				textStory.G(
						23,
						ranges);

				SolidContentInterface tempContentItem = object.getDataByPointer();
				ah tempData = null;
				if (tempContentItem != null
						&& tempContentItem instanceof ah) {
					tempData = (ah) tempContentItem;
					tempData
							.V(13);
					tempData
							.a9(
									ranges,
									null);
				} else {
					// 创建一个客户对象数据
					tempData = new ah(ranges,
							null, docContext, textStory,
							13);
					object.setDataByPointer(tempData);
				}

				object.setRecalcText(true);

				shapeIndex = shapeIndexEnd;
				bodyPos += 0x100000000L;
			}
		}
	}


	private void parseDocumentProperties(KXmlParser parser)
			throws Exception {
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Each known property takes only the first text event right after its start tag;
				// empty values are not stored.
				if (parser.equalsName("title")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.q(document,
									value);
					}
				} else if (parser.equalsName("subject")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.s(document,
									value);
					}
				} else if (parser.equalsName("author")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.u(document,
									value);
					}
				} else if (parser.equalsName("keywords")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.B(document,
									value);
					}
				} else if (parser.equalsName("description")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.D(document,
									value);
					}
				} else if (parser.equalsName("LastAuthor")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.E(document,
									value);
					}
				} else if (parser.equalsName("revision")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value)) {
							int val = g.d.m.a3.c(
									value, 0);
							// Revision numbers below 1 are ignored.
							if (val > 0)
								g.j.d.b.G(document,
										val);
						}
					}
				} else if (parser.equalsName("TotalTime")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value)) {
							// Positive total-time values are multiplied by 60 before storing.
							long val = g.d.m.a3.c(value, 0);
							if (val > 0)
								g.j.d.b.d(document,
										val * 60);
						}
					}
				} else if (parser.equalsName("lastPrinted")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value)) {
							long val = g.l.c.i_2.b(value);
							// Dates accepted by g.l.c.i_2.b get the fixed offset 28800000L added;
							// non-positive results are ignored.
							if (val > 0)
								document
								.aK(600001, 1,
										7,
										val + 28800000L);
						}
					}
				} else if (parser.equalsName("created")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value)) {
							long val = g.l.c.i_2.b(value);
							if (val > 0)
								g.j.d.b.c(document,
										val + 28800000L);
						}
					}
				} else if (parser.equalsName("LastSaved")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value)) {
							long val = g.l.c.i_2.b(value);
							if (val > 0)
								g.j.d.b.k(document,
										val + 28800000L);
						}
					}
				} else if (parser.equalsName("category")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.z(document,
									value);
					}
				} else if (parser.equalsName("Manager")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.H(document,
									value);
					}
				} else if (parser.equalsName("Company")){
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (g.l.c.i_2.g(value))
							g.j.d.b.x(document,
									value);
					}
				}
			}
		}
	}

	//存储用户自定义属性，名称是动态的
	private void parseCustomProperties(KXmlParser parser)
			throws Exception {
		String endName = parser.getNameINS();
		while ((parser.next() != XmlPullParser.END_TAG || !parser
				.equalsName(endName))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Every child element is one custom property named after the element, with its dt
				// attribute giving the value type.
				String attrName = parser.getNameINS();
				if (g.l.c.i_2.g(attrName)) {
					String tempStr = parser
							.getAttributeValueINS("dt");
					int valueType = g.l.c.i_2.D(tempStr);
					tempStr = parser
							.getAttributeValueINS("link");
					String linkStr = tempStr;
					if (parser.next() == XmlPullParser.TEXT && g.l.c.i_2.g(parser.getText())) {
						String value = parser.getText();
						// Date values are reformatted as yyyy-MM-dd after the same offset. A date
						// that does not convert turns the property into the plain type 0.
						if (valueType == 1) {
							long val = g.l.c.i_2.b(value);
							if (val > 0)
								value = new SimpleDateFormat(
										"yyyy-MM-dd").format(new Date(val + 28800000L));//形如2007-09-07的格式
							else
								valueType = 0;
						} else if (valueType == 2) {
							// A number that Float.parseFloat rejects is kept as plain type 0 text.
							try {
								Float
										.parseFloat(value);
							} catch (NumberFormatException ex) {
								valueType = 0;
							}
						}else if (valueType == 3) {
							// Type 3 values are replaced by one of two fixed strings from
							// g.a1.b.d.d.d, chosen by emo.fc.uof.k.r.
							if(emo.fc.uof.k.r(value))  value = g.a1.b.d.d.d[0];
							else	value = g.a1.b.d.d.d[1];
						}

						g.j.d.b.N(document, attrName,
								null, g.a1.b.d.d.b[valueType],
								value);
						// A link attribute is stored under the property name plus ".link"; for
						// example Project with link Bm1 is stored as Project.link = Bm1.
						if(g.l.c.i_2.g(linkStr)){
							((emo.doors.g_2)document).bV(attrName.concat(".link"), linkStr);
						}
					}
				}
			}
		}
	}

	public g.l.i.m getShapeAttrs() {
		// Creates the shared shape attributes on demand, so callers get an object even after
		// dispose cleared the field.
		if (shapeAttrs == null)
			shapeAttrs = new g.l.i.m();
		return shapeAttrs;
	}

	public void dispose() {
		// Table state goes first, then every stack, map and reference. load calls this in its
		// finally block.
		disposeTables();

		host = null;
		docView = null;
		filePath = null;
		mainStory = null;
		textStory = null;
		doc = null;
		styleAttrs = null;
		docContext = null;
		curAttrs = null;
		commentText = null;
		pendingParaProps = null;
		// pending.b() and builder.a6() run before the references are dropped.
		if (pending != null) {
			pending.b();
			pending = null;
		}

		if (stateStack != null) {
			stateStack.clear();
			stateStack = null;
		}
		if (builder != null) {
			builder.a6();
			builder = null;
		}
		if (footnoteRefPos != null) {
			footnoteRefPos.clear();
			footnoteRefPos = null;
		}
		if (endnoteRefPos != null) {
			endnoteRefPos.clear();
			endnoteRefPos = null;
		}
		if (footnoteRefs != null) {
			footnoteRefs.clear();
			footnoteRefs = null;
		}
		if (endnoteRefs != null) {
			endnoteRefs.clear();
			endnoteRefs = null;
		}
		if (bookmarkIds != null) {
			bookmarkIds.clear();
			bookmarkIds = null;
		}
		if (bookmarkNames != null) {
			bookmarkNames.clear();
			bookmarkNames = null;
		}
		if (bookmarkStarts != null) {
			bookmarkStarts.clear();
			bookmarkStarts = null;
		}
		if (bookmarkEnds != null) {
			bookmarkEnds.clear();
			bookmarkEnds = null;
		}
		if (posMapper != null) {
			posMapper.d();
			posMapper = null;
		}
		currentHyperlink = null;
		if (hyperlinks != null) {
			hyperlinks.clear();
			hyperlinks = null;
		}
		if (hyperlinkPos != null) {
			hyperlinkPos.l();
			hyperlinkPos = null;
		}
		currentField = null;
		currentRun = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (runStack != null) {
			runStack.clear();
			runStack = null;
		}
		if (paraStack != null) {
			paraStack.clear();
			paraStack = null;
		}
		if (runFieldMap != null) {
			runFieldMap.clear();
			runFieldMap = null;
		}
		rubyState = null;
		if (refBookmarks != null) {
			refBookmarks.clear();
			refBookmarks = null;
		}
		if (refStarts != null) {
			refStarts.clear();
			refStarts = null;
		}
		if (refEnds != null) {
			refEnds.clear();
			refEnds = null;
		}
		if (refFollowIds != null) {
			refFollowIds.clear();
			refFollowIds = null;
		}
		if (refFlags != null) {
			refFlags.l();
			refFlags = null;
		}
		if (refFlags2 != null) {
			refFlags2.l();
			refFlags2 = null;
		}
		if (commentMap != null) {
			commentMap.clear();
			commentMap = null;
		}
		if (commentStartMap != null) {
			commentStartMap.clear();
			commentStartMap = null;
		}
		if (commentEndMap != null) {
			commentEndMap.clear();
			commentEndMap = null;
		}
		if (commentIds != null) {
			commentIds.clear();
			commentIds = null;
		}
		if (shapeAttrs != null) {
			shapeAttrs.R();
			shapeAttrs = null;
		}
		if (shapeObjects != null) {
			shapeObjects.clear();
			shapeObjects = null;
		}
		if (shapeBlocks != null) {
			shapeBlocks.clear();
			shapeBlocks = null;
		}

		if (revisionStack != null) {
			revisionStack.clear();
			revisionStack = null;
		}

		if (refNames != null) {
			refNames.clear();
			refNames = null;
		}
	}

	private void disposeTables() {
		// Drops table-related state, and calls W() on the object reader and b() on the current
		// table style before releasing them.
		tableCache = null;
		fontTable = null;
		cellProps = null;
		tableObj = null;
		tableAttrs = null;
		if (objectReader != null) {
			objectReader.W();
			objectReader = null;
		}
		if (rowColSpans != null) {
			rowColSpans.l();
			rowColSpans = null;
		}
		if (rowWidths != null) {
			rowWidths.l();
			rowWidths = null;
		}
		if (tableObjStack != null) {
			tableObjStack.clear();
			tableObjStack = null;
		}
		if (cellSpans != null) {
			cellSpans.l();
			cellSpans = null;
		}
		if (mergeStackB != null) {
			mergeStackB.clear();
			mergeStackB = null;
		}
		if (mergeList != null) {
			mergeList.clear();
			mergeList = null;
		}
		if (mergeSet != null) {
			mergeSet.l();
			mergeSet = null;
		}
		if (mergeStack != null) {
			mergeStack.clear();
			mergeStack = null;
		}
		if (flagStack != null) {
			flagStack.clear();
			flagStack = null;
		}

		if (tableStyleStack != null) {
			tableStyleStack.clear();
			tableStyleStack = null;
		}

		if (tableStyle != null) {
			tableStyle.b();
			tableStyle = null;
		}

		if (tableStack != null) {
			tableStack.clear();
			tableStack = null;
		}
		if (tableFlagStack != null) {
			tableFlagStack.clear();
			tableFlagStack = null;
		}

		// boolFlags was already passed to g.l.k.m.a1 in load, so it is released here.
		boolFlags = null;
	}
}
