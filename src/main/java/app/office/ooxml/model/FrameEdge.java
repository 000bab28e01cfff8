/*
 * Converts parts of a WordprocessingML package into the document model: ruby text from field codes
 * or ruby elements, header and footer parts, footnote and endnote parts, and comment anchors. Note
 * and comment parts are first parsed into cached subtrees keyed by w:id. Body references then
 * record the current text position, and the emit methods later replay each cached subtree through
 * readElement. Each emitter keeps the same bookkeeping: content appended to defaultStyle advances
 * defaultAttr, and when defaultAttr has moved past flushedCount a typed run covering that span is
 * stored and flushedCount catches up. Failures inside the try blocks are logged and skipped rather
 * than thrown.
 */
package app.office.ooxml.model;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.spreadsheet.SheetData;

import app.attrs.AttributeSet2;
import g.a2.b.text.TextElement;
import app.core.model.constants.DefaultStrings;
import app.core.model.constants.DefaultValues;
import app.numfmt.NumberParser;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.format2.IntList;
import app.export.html.FieldState;
import app.office.common.ParseUtil;
import doc.parse.rtf.ShapeNode;
import app.office.convert.table.CharTables;
import app.drawing.reader.ObjectLayouter;
import app.office.index.IdAllocator;
import app.xml.nodes.NodeListParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;

import java.awt.Color;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class FrameEdge {

	public DrawingContext context;
	protected DoorData defaultStyle;
	protected DoorData docModel;
	protected WpDocument context2;
	protected AttrStyleManager tableModel;
	protected AttrTable attrTable;
	protected Relationships currentContainer;
	private Relationships fontRels;
	private Relationships columnScroller;
	private Relationships commentSource;
	/**
	 * Next free entry index in defaultStyle; it starts equal to flushedCount, so nothing is
	 * pending until content is added.
	 */
	protected int defaultAttr = 111;
	/**
	 * First defaultStyle entry not yet covered by a header, footer or note run; the span from
	 * flushedCount to defaultAttr is what the next run covers.
	 */
	protected int flushedCount = 111;
	/**
	 * Text position recorded for note references and comment anchors; blank header and footer
	 * placeholders move it to endOffset.
	 */
	protected long position;
	/**
	 * End of the inserted text; each blank placeholder grows it by one.
	 */
	protected long endOffset;
	protected ShapeNode textState = new ShapeNode();
	protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.baseSurface);
	private SheetData sheetData;
	// 脚注 id -> 缓存的子树
	private Hashtable attrMap2 = new Hashtable();
	// 尾注 id -> 缓存的子树
	private Hashtable endnotes = new Hashtable();
	/**
	 * Cached footnote subtrees in reference order, paired by index with the positions in cellList.
	 */
	private Vector footnoteParsers = new Vector();
	/**
	 * Cached endnote subtrees in reference order, paired by index with endnotePositions.
	 */
	private Vector borderList = new Vector();
	/**
	 * Text positions of footnote references, one per entry in footnoteParsers.
	 */
	private Vector cellList = new Vector();
	private Vector endnotePositions = new Vector();
	private int footnoteCount;
	private int endnoteCount;
	// 批注 id -> 缓存的子树
	private Hashtable boxPrBuilders = new Hashtable();
	private Hashtable commentStarts = new Hashtable();
	private Hashtable commentEnds = new Hashtable();
	/**
	 * Comment ids in anchor order; markCommentRange may move an id to the end when it is
	 * re-anchored.
	 */
	private Vector commentIds = new Vector();
	/**
	 * Counts ids added by the non-empty branch of markCommentRange; once above 1, re-anchored ids
	 * are moved to the end of commentIds.
	 */
	private int columnIndex;
	protected IdAllocator idAllocator = new IdAllocator();
	protected CustomBarActionListener styleResolver;
	private FieldState currentField;
	private int auxIndex;
	private int auxState;
	/**
	 * Ruby being assembled from a ruby element: appendRubyText fills its texts and runs,
	 * readRubyProperties its options, and flushRuby consumes it.
	 */
	private AttributeRecord rubyState;
	/**
	 * Next free slot in docModel table 33, where each ruby element is stored.
	 */
	private int rubyCount;
	private int blockIndex;
	private Hashtable styleMap = new Hashtable();
	private Color[] borderColors;
	private int[] borderStyleCodes;
	private float[] borderSpacings;
	private Color[] cellColors;
	private Vector borderLines = new Vector();
	private Vector borderPositions = new Vector();
	private Vector borderIndexes = new Vector();
	private boolean parsingFlag;
	private boolean layoutFlag;
	private boolean styleFlag;
	private boolean sectionFlag;
	private boolean pageFlag;
	private NodeListParser listParser;
	private Vector contentStack = new Vector();
	private Vector contentQueue = new Vector();
	private Vector contentCache = new Vector();
	private IntList commentMarks = new IntList();
	private int next;
	public boolean debugFlag = false;
	private NodeListParser backgroundParser = null;

	// 解析当前域代码, 生成注音
	private void parseRubyField() {
		// The field code is consumed left to right: each switch found cuts code after it, so later
		// searches only see the remainder. A switch at index 0 is ignored because every test needs
		// a position above zero.
		try {
			String code = currentField.text;
			String baseText = "";
			String rubyText = "";
			String fontName = "";
			float fontSize = 10.0F;
			int align = 1;
			float raise = 1.0F;
			int rubyKind = 0;
			int jcPos = code.indexOf("jc");
			if(jcPos > 0) {
				code = code.substring(jcPos + 2);
				int spacePos = code.indexOf(" ");
				if(spacePos > 0) {
					align = NumberParser.parseInt(code.substring(0, spacePos).trim());
					code = code.substring(spacePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						align = NumberParser.parseInt(code.substring(0, slashPos).trim());
						code = code.substring(slashPos + 1);
					}
				}

				// jc 3 maps to 1 and jc 4 to 2; any other value becomes 0. Without a jc switch
				// align keeps its default of 1.
				if(align != 3 && align != 4) {
					align = 0;
				} else {
					align -= 2;
				}
			}

			// The font name ends at the next quote or, failing that, at the next backslash.
			int fontPos = code.indexOf("Font:");
			if(fontPos > 0) {
				code = code.substring(fontPos + 5);
				int quotePos = code.indexOf("\"");
				if(quotePos > 0) {
					fontName = code.substring(0, quotePos);
					code = code.substring(quotePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						fontName = code.substring(0, slashPos).trim();
						code = code.substring(slashPos + 1);
					}
				}
			}

			int sizePos = code.indexOf("hps");
			if(sizePos > 0) {
				code = code.substring(sizePos + 3);
				int spacePos = code.indexOf(" ");
				if(spacePos > 0) {
					// hps is in half points, so hps20 gives a 10.0 point ruby font.
					fontSize = NumberParser.parseFloat(code.substring(0, spacePos).trim()) / 2.0F;
					code = code.substring(spacePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						fontSize = NumberParser.parseFloat(code.substring(0, slashPos).trim()) / 2.0F;
						code = code.substring(slashPos + 1);
					}
				}
			}

			int upPos = code.indexOf("up");
			if(upPos > 0) {
				code = code.substring(upPos + 2);
				int openPos = code.indexOf("(");
				if(openPos > 0) {
					// The up value is read only when a ( follows it, as in up 9( which gives 9.0.
					raise = NumberParser.parseFloat(code.substring(0, openPos).trim());
				}
			}

			// Example: a remainder ending in (ka),base) is cut after the last ( to ka),base),
			// giving ruby text ka; the comma search below then yields base text base.
			int lastOpen = code.lastIndexOf("(");
			if(lastOpen > 0) {
				code = code.substring(lastOpen + 1);
				int closePos = code.indexOf(")");
				if(closePos > 0) {
					rubyText = code.substring(0, closePos).trim();
				}
			}

			int commaPos = code.indexOf(",");
			if(commaPos > 0) {
				String rest = code.substring(commaPos + 1);
				int closePos = rest.indexOf(")");
				if(closePos > 0) {
					baseText = rest.substring(0, closePos);
				}
			} else {
				// A semicolon is accepted as the separator when no comma is present.
				int semicolonPos = code.indexOf(";");
				if(semicolonPos > 0) {
					String rest = code.substring(semicolonPos + 1);
					int closePos = rest.indexOf(")");
					if(closePos > 0) {
						baseText = rest.substring(0, closePos);
					}
				}
			}

			// Without base text nothing is emitted, not even the ruby.
			if(baseText.length() < 1) {
				return;
			}

			int length = rubyText.length();
			if(length > 0) {
				boolean digitFound = false;
				char last = rubyText.charAt(length - 1);
				// A trailing digit 0 to 4 selects the kind directly; 5 to 9 fall back to 0 and
				// also skip the mark scan.
				if(Character.isDigit(last)) {
					digitFound = true;
					rubyKind = last - 48;
					if(rubyKind < 0 || rubyKind > 4) {
						rubyKind = 0;
					}
				}

				if(!digitFound) {
					// Otherwise each character is matched against CharTables.markChars; a match at
					// table position k gives kind k % 4 + 1, so 1 to 4, and later matches
					// overwrite earlier ones.
					int count = CharTables.markChars.length;
					for(int i = 0; i < length; i++) {
						for(int k = 0; k < count; k++) {
							if(rubyText.charAt(i) == CharTables.markChars[k]) {
								rubyKind = k % 4 + 1;
							}
						}
					}
				}
			}

			AttributeSet2 runAttr = this.currentRun;
			// Locates the base text in the field text and walks the parts, summing their lengths,
			// to find the covering run; parts of lengths 5 and 7 cover positions 0-4 and 5-11, so
			// position 6 selects the second run.
			int basePos = currentField.text.indexOf(baseText);
			int baseIndex = 0;
			if(basePos > 0) {
				int size = currentField.parts.size();
				if(size > 0) {
					int start = 0;
					for(int i = 0; i < size; i++) {
						String part = (String) currentField.parts.elementAt(i);
						if(basePos >= start && basePos < start + part.length()) {
							runAttr = (AttributeSet2) currentField.runs.elementAt(i);
							baseIndex = tableModel.getAttrIndex((CellRef) currentField.runs.elementAt(i));
							break;
						}

						start += part.length();
					}
				}
			}

			// rubyIndex stays 0 unless a covering part is found; it becomes Integer.MIN_VALUE when
			// that run has no attribute value or shares the base run's index.
			int rubyIndex = 0;
			int rubyPos = currentField.text.indexOf(rubyText);
			if(rubyPos > 0) {
				int size = currentField.parts.size();
				if(size > 0) {
					int start = 0;
					for(int i = 0; i < size; i++) {
						String part = (String) currentField.parts.elementAt(i);
						if(rubyPos >= start && rubyPos < start + part.length()) {
							rubyIndex = tableModel.getAttrIndex((CellRef) currentField.runs.elementAt(i));
							if(tableModel.getAttrValue((CellRef) currentField.runs.elementAt(i)) != null && rubyIndex != baseIndex) {
								break;
							}
							rubyIndex = Integer.MIN_VALUE;
							break;
						}

						start += part.length();
					}
				}
			}

			// With base text but no ruby text, the base text is added plainly.
			if(rubyText.length() < 1) {
				addText(runAttr, baseText);
				return;
			}

			// The offset is the raise minus the base run's measured size plus one; raise 9 with a
			// measured 10 gives 0.
			float offset = raise - tableModel.measure(runAttr, textState.scale) + 1.0F;
			TextElement ruby = new TextElement();
			ruby.setFlags(align);
			ruby.setFontSize(offset);
			ruby.setText(rubyText);
			ruby.setIndex(rubyKind);
			ruby.setFontAttributes(context2, fontName, fontSize, rubyIndex);
			// Property 32733 on the base run holds the slot just used (rubyCount - 1 after the
			// increment), linking the base text to its ruby. When no part matched, runAttr is
			// currentRun itself, so the live current run is changed.
			this.docModel.setAt(33, rubyCount++, ruby);
			SprmUtil.setProperty(runAttr, 32733, this.rubyCount - 1);
			this.addText(runAttr, baseText);
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void flushRuby() {
		try {
			// Runs only when both ruby text (alias) and base text (tag) were collected; otherwise
			// rubyState is left untouched.
			if(rubyState != null && ParseUtil.hasText(rubyState.alias) && ParseUtil.hasText(rubyState.tag)) {
				// kind -1 stops appendRubyText from adding more text to this ruby.
				this.rubyState.kind = -1;
				int align = 0;
				// rubyAlign left gives 1, right gives 2, anything else 0.
				if(ParseUtil.hasText(this.rubyState.label)) {
					if("left".equals(this.rubyState.label)) {
						align = 1;
					} else if("right".equals(this.rubyState.label)) {
						align = 2;
					}
				}

				// Sizes default to each run's measured size and are replaced by the hps or
				// hpsBaseText half-point values, so hps 20 gives 10.
				float rubySize = tableModel.measure(this.rubyState.paint, textState.scale);
				if(ParseUtil.hasText(this.rubyState.text)) {
					rubySize = NumberParser.parseFloat(rubyState.text) / 2.0F;
				}

				int baseIndex = tableModel.getAttrIndex(this.rubyState.hint);
				float baseSize = tableModel.measure(this.rubyState.hint, textState.scale);
				if(ParseUtil.hasText(this.rubyState.note)) {
					baseSize = NumberParser.parseFloat(rubyState.note) / 2.0F;
				}

				float raise = 0.0F;
				if(ParseUtil.hasText(this.rubyState.description)) {
					// hpsRaise 18 with a base size of 10.5 gives 9 + 1 - 10 = 0, since the base
					// size is truncated to an int.
					raise = NumberParser.parseFloat(rubyState.description) / 2.0F + 1.0F - (int) baseSize;
				}

				int rubyIndex = tableModel.getAttrIndex(this.rubyState.paint);
				// As in parseRubyField, a ruby run without its own value or sharing the base index
				// gets Integer.MIN_VALUE.
				if(tableModel.getAttrValue(this.rubyState.paint) == null || rubyIndex == baseIndex) {
					rubyIndex = Integer.MIN_VALUE;
				}

				String fontName;
				// The ruby run's own string attribute is used only when sprm -58 is set on it;
				// otherwise the default string for that run is taken.
				if(SprmUtil.hasSprm(this.rubyState.paint, -58, context2) && tableModel.hasStringAttr(this.rubyState.paint)) {
					fontName = tableModel.getStringAttr(this.rubyState.paint);
				} else {
					fontName = tableModel.getDefaultString(this.rubyState.paint);
				}

				int rubyKind = 0;
				char[] chars = this.rubyState.alias.toCharArray();
				int length = chars.length;
				boolean digitFound = false;
				// Same kind rule as parseRubyField, except the inner loop stops at the first
				// matching table position for each character.
				if(Character.isDigit(chars[length - 1])) {
					digitFound = true;
					rubyKind = chars[length - 1] - 48;
					if(rubyKind < 0 || rubyKind > 4) {
						rubyKind = 0;
					}
				}

				if(!digitFound) {
					for(int i = 0; i < length; i++) {
						int count = CharTables.markChars.length;
						for(int k = 0; k < count; k++) {
							if(chars[i] == CharTables.markChars[k]) {
								rubyKind = k % 4 + 1;
								break;
							}
						}
					}
				}

				TextElement ruby = new TextElement();
				ruby.setFlags(align);
				ruby.setFontSize(raise);
				ruby.setText(this.rubyState.alias);
				ruby.setIndex(rubyKind);
				ruby.setFontAttributes(context2, fontName, rubySize, rubyIndex);
				// The ruby goes into table 33 and the base run's property 32733 points at that
				// slot before the base text is added.
				this.docModel.setAt(33, rubyCount++, ruby);
				SprmUtil.setProperty(this.rubyState.hint, 32733, this.rubyCount - 1);
				this.addText(this.rubyState.hint, this.rubyState.tag);
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void readRubyProperties(XmlPullParser parser) {
		try {
			// 读到 rubyPr 结束标签为止
			while(parser.next() != 3 || !parser.equalsName("rubyPr")) {
				// Event 2 is a start tag; each recognized child copies its w:val only when it has
				// text, so empty values keep earlier ones. rubyState must be set before this is
				// called.
				if(parser.getEventType() == 2) {
					String value;
					if(parser.equalsName("rubyAlign")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.label = value;
						}
					} else if(parser.equalsName("hps")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.text = value;
						}
					} else if(parser.equalsName("hpsRaise")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.description = value;
						}
					} else if(parser.equalsName("hpsBaseText")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.note = value;
						}
					}
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void appendRubyText(AttributeSet2 attr, String text) {
		// kind 1 collects ruby text and kind 2 base text; the first fragment fixes the run used
		// later, further fragments only extend the text. Any other kind, such as -1 after
		// flushRuby, drops the text.
		if(this.rubyState.kind == 1) {
			if(this.rubyState.alias == null) {
				this.rubyState.alias = text;
				this.rubyState.paint = attr;
			} else {
				this.rubyState.alias = this.rubyState.alias.concat(text);
			}
		} else if(this.rubyState.kind == 2) {
			if(this.rubyState.tag == null) {
				this.rubyState.tag = text;
				this.rubyState.hint = attr;
			} else {
				this.rubyState.tag = this.rubyState.tag.concat(text);
			}
		}

	}

	private void emitHeaders() throws Exception {
		// Mode 2 is set before any header content is read.
		this.setMode(2);
		// Without header rows, the three slots 0, 1 and 2 each get a blank placeholder.
		if(styleResolver.rowsA == null) {
			this.emitBlankHeader(0);
			this.emitBlankHeader(1);
			this.emitBlankHeader(2);
		} else {
			int size = styleResolver.rowsA.size();
			// Rows beyond maxCount are ignored.
			if(size > styleResolver.maxCount) {
				size = styleResolver.maxCount;
			}

			for(int i = 0; i < size; i++) {
				String[] paths = (String[]) styleResolver.rowsA.get(i);
				if(paths != null) {
					// currentFloat is set per row before its three paths are parsed, so floatList
					// needs an entry for each emitted row.
					styleResolver.currentFloat = (Float) styleResolver.floatList.get(i);
					this.emitHeaderFile(paths[0], 0, i);
					this.emitHeaderFile(paths[1], 1, i);
					this.emitHeaderFile(paths[2], 2, i);
				} else if(i == 0) {
					this.emitBlankHeader(0);
					this.emitBlankHeader(1);
					this.emitBlankHeader(2);
				}
			}
		}

	}

	/**
	 * Mirrors emitHeaders with mode 7, rowsB and footer placeholders.
	 */
	private void emitFooters() throws Exception {
		this.setMode(7);
		if(styleResolver.rowsB == null) {
			this.emitBlankFooter(0);
			this.emitBlankFooter(1);
			this.emitBlankFooter(2);
		} else {
			int size = styleResolver.rowsB.size();
			if(size > styleResolver.maxCount) {
				size = styleResolver.maxCount;
			}

			for(int i = 0; i < size; i++) {
				String[] paths = (String[]) styleResolver.rowsB.get(i);
				if(paths != null) {
					styleResolver.currentFloat = (Float) styleResolver.floatList.get(i);
					this.emitFooterFile(paths[0], 0, i);
					this.emitFooterFile(paths[1], 1, i);
					this.emitFooterFile(paths[2], 2, i);
				} else if(i == 0) {
					this.emitBlankFooter(0);
					this.emitBlankFooter(1);
					this.emitBlankFooter(2);
				}
			}
		}

	}

	private void emitBlankHeader(int post) {
		AttributeSet2 attr2 = new AttributeSet2(DefaultValues.baseSurface);
		// Attribute id 31 is applied to a fresh attribute set for the placeholder.
		this.tableModel.setAttr(attr2, this.tableModel.getAttrId(31));
		Object[] attrSet = new Object[2];
		// Arguments are evaluated left to right, so the range spans the old and the incremented
		// endOffset: from 40 it covers 40 to 41 and leaves endOffset at 41.
		attrSet[0] = TextEditUtil.insertStyledRange(this.context2, attr2, this.endOffset, this.endOffset += 1L);
		this.position = this.endOffset;
		attrSet[1] = TextEditUtil.createTextRun(this.context2, null, DefaultValues.emptyFrame);
		// The range and an empty text run fill entry defaultAttr, after which defaultAttr
		// advances.
		this.defaultStyle.setAllFromArray(this.defaultAttr, attrSet);
		++this.defaultAttr;
		// The type 102 run spans flushedCount to the new defaultAttr and is stored at slot post;
		// flushedCount then catches up so the next run starts after this entry.
		TextRun newRunAttr = TextEditUtil.newRunType102(this.context2, this.flushedCount, this.defaultAttr);
		this.defaultStyle.setAt(102, post, newRunAttr);
		flushedCount = this.defaultAttr;

	}

	/**
	 * Same as emitBlankHeader but with attribute id 32 and a type 103 run stored in table 103.
	 */
	private void emitBlankFooter(int post) {
		AttributeSet2 attr2 = new AttributeSet2(DefaultValues.baseSurface);
		this.tableModel.setAttr(attr2, this.tableModel.getAttrId(32));
		Object[] attrSet = new Object[2];
		attrSet[0] = TextEditUtil.insertStyledRange(this.context2, attr2, this.endOffset, this.endOffset += 1L);
		this.position = this.endOffset;
		attrSet[1] = TextEditUtil.createTextRun(this.context2, null, DefaultValues.emptyFrame);
		this.defaultStyle.setAllFromArray(this.defaultAttr, attrSet);
		++this.defaultAttr;
		TextRun newRunAttr = TextEditUtil.newRunType103(this.context2, this.flushedCount, this.defaultAttr);
		this.defaultStyle.setAt(103, post, newRunAttr);
		flushedCount = this.defaultAttr;

	}

	private void emitHeaderFile(String path, int post, int row) throws Exception {
		boolean missing = true;
		if(ParseUtil.hasText(path)) {
			missing = false;
			// currentContainer is switched to this part's relationships before any of its elements
			// are read.
			this.currentContainer = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			// Event 1 is end of document and event 2 a start tag; readElement is called for each
			// start tag the loop sees.
			while(parser.next() != 1) {
				if(parser.getEventType() == 2) {
					readElement(parser);
				}
			}

			parser.close();
			// Slots are laid out three per row: row 1, post 2 gives index 5.
			int index = row * 3 + post;
			// If the part added entries, one type 102 run covers them; a part that added nothing
			// gets a blank placeholder at the same index.
			if(this.flushedCount < this.defaultAttr) {
				TextRun newRunAttr = TextEditUtil.newRunType102(this.context2, this.flushedCount, this.defaultAttr);
				this.defaultStyle.setAt(102, index, newRunAttr);
				this.flushedCount = this.defaultAttr;
			} else {
				this.emitBlankHeader(index);
			}
		}

		// An empty path gets a placeholder only in row 0, at slot post, which equals row * 3 +
		// post for that row.
		if(missing && row == 0) {
			this.emitBlankHeader(post);
		}

	}

	/**
	 * Mirrors emitHeaderFile with footer runs of type 103 and footer placeholders.
	 */
	private void emitFooterFile(String path, int post, int row) throws Exception {
		boolean missing = true;

		if(ParseUtil.hasText(path)) {
			missing = false;
			currentContainer = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					readElement(parser);
				}
			}

			parser.close();

			int index = row * 3 + post;
			if (this.flushedCount < this.defaultAttr) {
				TextRun newRunAttr = TextEditUtil.newRunType103(this.context2, this.flushedCount, this.defaultAttr);
				defaultStyle.setAt(103, index, newRunAttr);
				this.flushedCount = this.defaultAttr;
			} else {
				this.emitBlankFooter(index);
			}
		}

		if (missing && row == 0) {
			this.emitBlankFooter(post);
		}

	}

	private void loadFootnotes(String path) {
		try {
			// The footnote part's relationships are kept in fontRels for emitFootnotes.
			this.fontRels = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while(parser.next() != 1) {
				// Each footnote subtree is cached by w:id; a repeated id replaces the earlier
				// subtree.
				if(parser.getEventType() == 2 && parser.equalsName("footnote")) {
					String id = parser.getAttributeValue("w:id");
					if(ParseUtil.hasText(id)) {
						attrMap2.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void loadEndnotes(String path) {
		try {
			// Mirrors loadFootnotes, keeping relationships in columnScroller and subtrees in
			// endnotes.
			this.columnScroller = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while(parser.next() != 1) {
				if(parser.getEventType() == 2 && parser.equalsName("endnote")) {
					String id = parser.getAttributeValue("w:id");
					if(ParseUtil.hasText(id)) {
						endnotes.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void readNoteReference(XmlPullParser parser, boolean footnote) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id)) {
			if(footnote) {
				// Only ids cached by loadFootnotes are registered; position and subtree go into
				// parallel vectors so index i of each refers to the same reference.
				KXmlParser noteParser = (KXmlParser) this.attrMap2.get(id);
				if(noteParser != null) {
					this.tableModel.setMarkType(this.currentRun, 2);
					this.cellList.addElement(position);
					this.footnoteParsers.addElement(noteParser);
					++this.footnoteCount;
				}
			} else {
				KXmlParser noteParser = (KXmlParser) this.endnotes.get(id);
				if(noteParser != null) {
					// Endnote references use mark type 1 and their own parallel vectors.
					this.tableModel.setMarkType(this.currentRun, 1);
					this.endnotePositions.addElement(position);
					this.borderList.addElement(noteParser);
					++this.endnoteCount;
				}
			}
		}

		// customMarkFollows of 1 sets mark mode 2 and appends nothing; otherwise mode 1 is set and
		// the default mark text appended. This runs even when the id was not found.
		if("1".equals(parser.getAttributeValue("w:customMarkFollows"))) {
			this.tableModel.setMarkMode(this.currentRun, 2);
		} else {
			this.tableModel.setMarkMode(this.currentRun, 1);
			this.appendText(DefaultStrings.defaultEncoding, false);
		}

	}

	/**
	 * Inserts an automatic note mark without registering any note content.
	 */
	private void insertNoteMark(boolean footnote) {
		this.tableModel.setMarkType(this.currentRun, footnote ? 2 : 1);
		this.tableModel.setMarkMode(this.currentRun, 1);
		this.appendText(DefaultStrings.defaultEncoding, false);
	}

	private void emitFootnotes() throws Exception {
		setMode(1);
		// Footnote relationships replace currentContainer for the replay.
		this.currentContainer = fontRels;

		// Replays each registered reference in order; a subtree that adds no entries leaves slot i
		// empty.
		for(int i = 0; i < footnoteCount; ++i) {
			readElement((XmlPullParser) footnoteParsers.get(i));
			if(this.flushedCount < this.defaultAttr) {
				// The note id is allocated from the position recorded when the reference was read.
				int noteId = this.idAllocator.allocate((Long) cellList.get(i), true);
				TextRun newRunAttr = TextEditUtil.newRunType104(this.context2, this.flushedCount, this.defaultAttr, noteId);
				this.defaultStyle.setAt(104, i, newRunAttr);
				this.flushedCount = this.defaultAttr;
			}
		}

	}

	/**
	 * Mirrors emitFootnotes with mode 4, columnScroller, endnotePositions and type 105 runs.
	 */
	private void emitEndnotes() throws Exception {
		setMode(4);
		currentContainer = columnScroller;
		for (int i = 0; i < endnoteCount; ++i) {
			readElement((XmlPullParser) this.borderList.get(i));
			if(this.flushedCount < this.defaultAttr) {
				int noteId = this.idAllocator.allocate((Long) endnotePositions.get(i), true);
				TextRun newRunAttr = TextEditUtil.newRunType105(this.context2, this.flushedCount, this.defaultAttr, noteId);
				this.defaultStyle.setAt(105, i, newRunAttr);
				this.flushedCount = this.defaultAttr;
			}
		}

	}

	private void loadComments(String path) {
		try {
			this.commentSource = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while (parser.next() != 1) {
				if (parser.getEventType() == 2 && parser.equalsName("comment")) {
					String id = parser.getAttributeValue("w:id");
					// Unlike footnotes, the first comment with an id is kept and later duplicates
					// are ignored.
					if (ParseUtil.hasText(id) && !boxPrBuilders.containsKey(id)) {
						boxPrBuilders.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	/**
	 * Only the first start per id is stored, at the current position.
	 */
	private void recordCommentStart(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id) && !this.commentStarts.containsKey(id)) {
			this.commentStarts.put(id, this.position);
		}

	}

	private void recordCommentEnd(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id) && !this.commentEnds.containsKey(id)) {
			// The end is one past the current position: at 120 the stored end is 121.
			this.commentEnds.put(id, this.position + 1L);
		}

	}

	private void markCommentRange(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id)) {
			// 已记录且范围为空的批注移到当前位置
			if(this.commentIds.contains(id) && ((Long) this.commentEnds.get(id)).longValue() == ((Long) this.commentStarts.get(id)).longValue() + 1L) {
				this.commentStarts.put(id, this.position);
				this.commentEnds.put(id, this.position + 1L);
				// Once more than one id has been listed, a re-anchored id is moved to the end of
				// commentIds.
				if(this.columnIndex > 1) {
					this.commentIds.remove(id);
					this.commentIds.addElement(id);
				}
			} else {
				// Missing boundaries default to the mark's own position, giving a one-character
				// range.
				if(!this.commentStarts.containsKey(id)) {
					this.commentStarts.put(id, this.position);
				}

				if(!this.commentEnds.containsKey(id)) {
					this.commentEnds.put(id, this.position + 1L);
				}

				this.commentIds.addElement(id);
				++this.columnIndex;
			}

			// The marker text is appended with a preserved copy of the run, and the saved run is
			// restored so the preserved flag does not carry into later text.
			AttributeSet2 savedRun = this.currentRun;
			this.currentRun = this.currentRun.copy();
			this.tableModel.setPreserved(this.currentRun, true);
			this.appendText(DefaultStrings.fallbackEncoding, false);
			this.currentRun = savedRun;
		}

	}

}
