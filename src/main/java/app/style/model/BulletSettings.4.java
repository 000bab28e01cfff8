package app.style.model;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.uof.handlers.NameUtils;

import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.style2.WpDocument;
import app.list.format.ListNumbering;
import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import app.format2.IntList;
import app.word.attr.ColumnLayout;
import app.document.format.MathFont;
import doc.parse.rtf.StyleEntry;
import app.office.ooxml.DrawingContext;
import app.word.util.ColorParser;
import app.xml.nodes.NodeListParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * Per-paragraph reading state. paraFormat gathers one paragraph's settings and is reset after each
 * paragraph is written out, while the tables map style numbers and style id hashes to the entries
 * and frames read for the styles.
 */
public class BulletSettings {

	private FrameEdge context;

	/** Current paragraph format accumulator */
	protected ColumnLayout paraFormat;

	private DoorData context2;

	private DoorData document;

	protected CellFormat layoutEngine;

	protected AttrTable document2;

	private WpDocument charset;
	private DrawingContext colorParser;

	protected boolean dirty;
	protected boolean compatFlag;

	protected Vector activeFonts;

	/** Numbering id string → list index */
	protected Hashtable numIdMap;

	/** Marks the lists used by the paragraphs */
	protected boolean[] flags;

	/** Div id → StyleNode */
	protected HashMap divIdMap;

	protected ColumnLayout fontData = new ColumnLayout();
	protected boolean changed;

	private byte columnGapCode = 0;

	/** Style numbers applied to paragraphs */
	protected IntList appliedStyles = new IntList();

	protected IntObjectTable headerList = new IntObjectTable(12);

	private IntList mapping = new IntList();

	private int maxLevel = 15;

	private boolean hasDocDefaults;
	private short[] currentStyleKey;

	protected IntObjectTable kerningTable = new IntObjectTable(12);

	/** Style id hash code → frame properties of that style */
	protected IntObjectTable advanceTable = new IntObjectTable(12);

	/** Number of registered styles */
	protected int styleCount;

	/** Style number → StyleEntry */
	protected IntObjectTable bitmapTable = new IntObjectTable(12);

	private Hashtable attrMap = new Hashtable();

	private int nextListId;

	/** Default bullet list index, -1 until it is created */
	private int cachedIndex = -1;

	protected String currentStyleId;

	/** Section property nodes met inside paragraph properties */
	protected Vector pageRanges = new Vector();

	/** Receives the smart-change notifications */
	protected ShapeObject layoutContext;

	private Hashtable abstractNums2;

	private Vector numIds;

	private int compatibilityLevel;


	/**
	 * Reads paragraph properties from the parser and builds the paragraph format.
	 * Handles alignment, indentation, spacing, numbering, borders, tabs, shading,
	 * and frame properties.
	 *
	 * @param parser    the XML pull parser
	 * @param attrs  attribute set to receive formatting
	 * @param frame     frame properties read so far
	 * @param inStyle   whether this is for style definition context
	 * @return the frame properties, or null if there are none
	 */
	protected MathFont readParagraphProps(XmlPullParser parser, AttributeSet2 attrs,
			MathFont frame, boolean inStyle, boolean clearStyleFlag) throws Exception {

		// Style definitions skip this block. Only paragraphs start from style 0 and the Normal
		// style's frame.
		if (!inStyle) {
			// Build default style
			paraFormat.setStyleIndex(0);

			// Frame properties of the Normal style
			frame = (MathFont) advanceTable.get("Normal".hashCode());
			// The copy keeps changes made while reading framePr out of the Normal style's stored
			// frame.
			if (frame != null)
				frame = MathFont.copy(frame);

			// Outline level attribute (lvl="x")
			int lvl = NumberParser.parseInt(parser.getAttributeValue("lvl"), -2);
			if (lvl != -2) {
				layoutEngine.setLevelF(attrs, lvl);
			}
		}

		ColumnLayout pBorders = null;
		boolean hasSectPr = false;
		NodeListParser rPrNode = null;
		NodeListParser pPrChangeNode = null;

		// Numbering-related state
		boolean hasNumbering = false;
		Integer numId = null;
		byte ilvl = -1;

		// Indentation values (in twips unless comment says otherwise)
		int rightIndent = 0;
		boolean hasRight = false;
		boolean hasRightChars = false;
		boolean hasStartRight = false;
		int leftIndent = 0;
		boolean hasLeft = false;
		boolean hasLeftChars = false;
		boolean hasStartLeft = false;
		int firstLineIndent = 0;
		boolean hasFirstLine = false;
		boolean hasJustify = false;
		boolean hasHangingChars = false;
		boolean hasFirstLineChars = false;

		// Captured before the loop because the parser's current name changes as it advances. The
		// loop ends at the end tag of this same name.
		String targetTag = parser.getNameINS();
		// 3 is the end tag event, 2 the start tag event
		while (parser.next() != 3 || !parser.equalsName(targetTag)) {
			if (parser.getEventType() != 2) {
				continue;
			}

			if (parser.equalsName("jc")) {
				// Paragraph alignment
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					hasJustify = true;
					if ("left".equals(value) || "start".equals(value)) {
						// A jc read after bidi lands here, where direction 1 mirrors "left" to 2.
						// A jc read before bidi is mirrored by the swap under bidi instead.
						if (paraFormat.getDirection() == 1) {
							paraFormat.setAlignment(2);
						} else {
							paraFormat.setAlignment(0);
						}
					} else if ("center".equals(value)) {
						paraFormat.setAlignment(1);
					} else if ("right".equals(value) || "end".equals(value)) {
						if (paraFormat.getDirection() == 1) {
							paraFormat.setAlignment(0);
						} else {
							paraFormat.setAlignment(2);
						}
					} else if ("both".equals(value)) {
						paraFormat.setAlignment(3);
					} else if ("distribute".equals(value)) {
						paraFormat.setAlignment(4);
					}
				}

			} else if (parser.equalsName("textAlignment")) {
				// Vertical text alignment within line
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					if ("auto".equals(value)) {
						paraFormat.setTextAlignment(4);
					} else if ("top".equals(value)) {
						paraFormat.setTextAlignment(0);
					} else if ("center".equals(value)) {
						paraFormat.setTextAlignment(1);
					} else if ("baseline".equals(value)) {
						// A drop cap on the layout context turns baseline alignment into center.
						if (layoutContext != null && layoutContext.getElrinorType() > 0) {
							paraFormat.setTextAlignment(1);
						} else {
							paraFormat.setTextAlignment(2);
						}
					} else if ("bottom".equals(value)) {
						paraFormat.setTextAlignment(3);
					}
				}

			} else if (parser.equalsName("ind")) {
				// Indentation settings

				// Left indent (twips)
				String value = parser.getAttributeValueINS("left");
				if (ColorParser.hasText(value)) {
					hasLeft = true;
					leftIndent = clampOffset(NumberParser.parseInt(value, 0), 31680);
				}

				// Left chars (character-based)
				value = parser.getAttributeValueINS("leftChars");
				if (ColorParser.hasText(value)) {
					hasLeftChars = true;
					int chars = NumberParser.parseInt(value, 0);
					if (chars != 0) {
						hasStartLeft = true;
						chars = clampOffset(chars, 31680);
						// Character indents are given in hundredths: leftChars 150 becomes 1.5. A
						// zero count is still recorded as present but sets nothing, and the
						// post-processing below relies on that difference.
						paraFormat.setLeftIndentChars(chars / 100f);
					}
				}

				// Right indent (twips)
				value = parser.getAttributeValueINS("right");
				if (ColorParser.hasText(value)) {
					hasRight = true;
					rightIndent = clampOffset(NumberParser.parseInt(value, 0), 31680);
				}

				// Right chars
				value = parser.getAttributeValueINS("rightChars");
				if (ColorParser.hasText(value)) {
					hasRightChars = true;
					int chars = NumberParser.parseInt(value, 0);
					if (chars != 0) {
						hasStartRight = true;
						chars = clampOffset(chars, 31680);
						paraFormat.setRightIndentChars(chars / 100f);
					}
				}

				// start/end forms of the left/right indents
				if (colorParser.strictNamespace) {
					value = parser.getAttributeValueINS("start");
					if (ColorParser.hasText(value)) {
						hasLeft = true;
						leftIndent = clampOffset((int) (ColorParser.parseFloat(value, 0.0f) * 20f),
								31680);
					}

					// Start chars
					value = parser.getAttributeValueINS("startChars");
					if (ColorParser.hasText(value)) {
						hasLeftChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasStartLeft = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setLeftIndentChars(chars / 100f);
						}
					}

					value = parser.getAttributeValueINS("end");
					if (ColorParser.hasText(value)) {
						hasRight = true;
						rightIndent = clampOffset((int) (ColorParser.parseFloat(value, 0.0f) * 20f),
								31680);
					}

					// End chars
					value = parser.getAttributeValueINS("endChars");
					if (ColorParser.hasText(value)) {
						hasRightChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasStartRight = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setRightIndentChars(chars / 100f);
						}
					}
				}

				// Hanging indent (first line) — twips
				value = parser.getAttributeValueINS("hanging");
				if (ColorParser.hasText(value)) {
					hasFirstLine = true;
					int hangingTwips;
					if (colorParser.strictNamespace) {
						hangingTwips = -(int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						// A transitional hanging value is parsed as a float and truncated, so
						// "360.7" gives -360. When both hanging and firstLine are present, hanging
						// wins.
						hangingTwips = -(int) NumberParser.parseFloat(value, 0.0f);
					}
					firstLineIndent = clampOffset(hangingTwips, 31680);
				} else {
					// First line indent (twips) — only if no hanging
					value = parser.getAttributeValueINS("firstLine");
					if (ColorParser.hasText(value)) {
						hasFirstLine = true;
						int indentTwips;
						if (colorParser.strictNamespace) {
							indentTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
						} else {
							indentTwips = (int) NumberParser.parseFloat(value, 0.0f);
						}
						firstLineIndent = clampOffset(indentTwips, 31680);
					}
				}

				// Hanging chars
				value = parser.getAttributeValueINS("hangingChars");
				if (ColorParser.hasText(value)) {
					hasHangingChars = true;
					int chars = NumberParser.parseInt(value, 0);
					if (chars != 0) {
						hasFirstLineChars = true;
						chars = clampOffset(chars, 31680);
						// Stores the character count shifted left one bit with the low bit set,
						// negated for hanging, so hangingChars 150 is stored as -299. The twips
						// form written after the loop keeps the low bit clear, which is what tells
						// the two forms apart.
						paraFormat.setAttribute(-325, -chars << 1 | 0x1);
					}
				} else {
					// First line chars
					value = parser.getAttributeValueINS("firstLineChars");
					if (ColorParser.hasText(value)) {
						hasHangingChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasFirstLineChars = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setAttribute(-325, chars << 1 | 0x1);
						}
					}
				}

			} else if (parser.equalsName("outlineLvl")) {
				// Outline level (0-8, anything else clears it)
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					int v = NumberParser.parseInt(value, 9);
					// The level is stored one higher so that 0 can mean none: "2" gives 3. An
					// unparsable value defaults to 9 and clears the level.
					if (v >= 0 && v <= 8) {
						paraFormat.setOutlineLevel(v + 1);
					} else {
						paraFormat.setOutlineLevel(0);
					}
				}

			} else if (parser.equalsName("adjustRightInd")) {
				// Adjust right indent
				String value = parser.getAttributeValueINS("val");
				// Only a val that is present and false turns the flag off. A missing val turns it
				// on, the same as for the other on/off elements below.
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAdjustRightIndent(false);
				} else {
					paraFormat.setAdjustRightIndent(true);
				}

			} else if (parser.equalsName("spacing")) {
				// Paragraph spacing

				// Space before (twips)
				String value = parser.getAttributeValueINS("before");
				if (ColorParser.hasText(value)) {
					int beforeTwips;
					if (colorParser.strictNamespace) {
						beforeTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						beforeTwips = NumberParser.parseInt(value, 0);
					}
					// Spacing is kept within 0..31680 and stored divided by 20, so 240 gives 12.
					if (beforeTwips < 0) {
						beforeTwips = 0;
					} else if (beforeTwips > 31680) {
						beforeTwips = 31680;
					}
					paraFormat.setSpaceBefore(beforeTwips / 20f);
				}

				// Space after (twips)
				value = parser.getAttributeValueINS("after");
				if (ColorParser.hasText(value)) {
					int afterTwips;
					if (colorParser.strictNamespace) {
						afterTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						afterTwips = NumberParser.parseInt(value, 0);
					}
					if (afterTwips < 0) {
						afterTwips = 0;
					} else if (afterTwips > 31680) {
						afterTwips = 31680;
					}
					paraFormat.setSpaceAfter(afterTwips / 20f);
					if (layoutContext != null) {
						layoutContext.setSmartChangeParaAfter();
					}
				}

				// Space before lines (in hundredths of line)
				value = parser.getAttributeValueINS("beforeLines");
				if (ColorParser.hasText(value)) {
					int linesHundredths = NumberParser.parseInt(value, 0);
					if (linesHundredths < 0) {
						linesHundredths = 0;
					} else if (linesHundredths > 31680) {
						linesHundredths = 31680;
					}
					// A zero line count stores nothing in line form. When the format is already
					// line-based and attribute -324 is absent, the stored line value times 5 moves
					// into the plain spacing.
					if (linesHundredths != 0) {
						paraFormat.setSpaceBeforeLines(linesHundredths / 100f);
					} else if (!paraFormat.hasAttribute(-324) && paraFormat.isSpaceBeforeInLines()) {
						paraFormat.setSpaceBefore(paraFormat.getSpaceBeforeLines() * 5.0f);
					}
				}

				// Space after lines (in hundredths of line)
				value = parser.getAttributeValueINS("afterLines");
				if (ColorParser.hasText(value)) {
					int linesHundredths = NumberParser.parseInt(value, 0);
					if (linesHundredths < 0) {
						linesHundredths = 0;
					} else if (linesHundredths > 31680) {
						linesHundredths = 31680;
					}
					if (linesHundredths != 0) {
						paraFormat.setSpaceAfterLines(linesHundredths / 100f);
					} else if (!paraFormat.hasAttribute(-323) && paraFormat.isSpaceAfterInLines()) {
						paraFormat.setSpaceAfter(paraFormat.getSpaceAfterLines() * 5.0f);
					}
				}

				// Automatic spacing before/after
				value = parser.getAttributeValueINS("beforeAutospacing");
				if (ColorParser.hasText(value)) {
					if (!NameUtils.parseBoolean(value)) {
						paraFormat.setBeforeAutoSpacing(false);
					} else {
						paraFormat.setBeforeAutoSpacing(true);
					}
				}

				value = parser.getAttributeValueINS("afterAutospacing");
				if (ColorParser.hasText(value)) {
					if (!NameUtils.parseBoolean(value)) {
						paraFormat.setAfterAutoSpacing(false);
					} else {
						paraFormat.setAfterAutoSpacing(true);
					}
				}

				// Line spacing & line rule — needed together
				byte lineRule = 5; // default: auto

				// Line rule
				value = parser.getAttributeValueINS("lineRule");
				if (ColorParser.hasText(value)) {
					if ("auto".equals(value)) {
						lineRule = 5;
					} else if ("exact".equals(value)) {
						lineRule = 4;
					} else if ("atLeast".equals(value)) {
						lineRule = 3;
					}
				}

				// Line spacing value
				value = parser.getAttributeValueINS("line");
				if (ColorParser.hasText(value)) {
					int lineValue;
					if (colorParser.strictNamespace) {
						lineValue = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						lineValue = (int) NumberParser.parseFloat(value, 0.0f);
					}
					lineValue = clampOffset(lineValue, 31680);

					// A negative value keeps only its magnitude: -300 gives spacing 15 with rule
					// 4, or rule 3 when the rule read was exact.
					if (lineValue < 0) {
						if (lineRule == 4) {
							paraFormat.setLineSpacingRule(3);
						} else {
							paraFormat.setLineSpacingRule(4);
						}
						if (lineValue < -31680) {
							lineValue = -31680;
						}
						paraFormat.setLineSpacing(-lineValue / 20f);
					} else if (lineValue == 0) {
						// Zero spacing is never left exact; rule 4 drops to 3.
						if (lineRule == 4) {
							lineRule = 3;
						}
						paraFormat.setLineSpacingRule(lineRule);
						paraFormat.setLineSpacing(0);
					} else {
						if (lineValue > 31680) {
							lineValue = 31680;
						}

						if (lineRule == 4 || lineRule == 3) {
							// Explicit minimum or exact
							paraFormat.setLineSpacingRule(lineRule);
							paraFormat.setLineSpacing(lineValue / 20f);
						} else if (lineValue == 240) {
							paraFormat.setLineSpacingRule(0); // single
						} else if (lineValue == 360) {
							paraFormat.setLineSpacingRule(1); // one and a half
						} else if (lineValue == 480) {
							paraFormat.setLineSpacingRule(2); // double
						} else {
							// Multiple of a line, given in 240ths
							paraFormat.setLineSpacingRule(5);
							// For example, 276 gives a multiple of 1.15.
							paraFormat.setLineSpacing(lineValue / 240f);
						}
					}
					if (layoutContext != null) {
						layoutContext.setSmartChangeLineSpacing();
					}
				}
			} else if (parser.equalsName("contextualSpacing")) {
				// Don't add spacing between paragraphs of this style
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setContextualSpacing(false);
				} else {
					paraFormat.setContextualSpacing(true);
				}

			} else if (parser.equalsName("snapToGrid")) {
				// Snapping to document grid
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSnapToGrid(false);
				} else {
					paraFormat.setSnapToGrid(true);
				}

			} else if (parser.equalsName("widowControl")) {
				// Widow/orphan control
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setWidowControl(false);
				} else {
					paraFormat.setWidowControl(true);
				}

			} else if (parser.equalsName("keepNext")) {
				// Keep paragraph on same page as the following one
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKeepNext(false);
				} else {
					paraFormat.setKeepNext(true);
				}

			} else if (parser.equalsName("keepLines")) {
				// Keep lines together
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKeepLines(false);
				} else {
					paraFormat.setKeepLines(true);
				}

			} else if (parser.equalsName("pageBreakBefore")) {
				// Page break before paragraph
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setPageBreakBefore(false);
				} else {
					paraFormat.setPageBreakBefore(true);
				}

			} else if (parser.equalsName("suppressLineNumbers")) {
				// Suppress line numbers for this paragraph.
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSuppressLineNumbers(false);
				} else {
					paraFormat.setSuppressLineNumbers(true);
				}

			} else if (parser.equalsName("suppressAutoHyphens")) {
				// Suppress hyphenation for this paragraph
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSuppressAutoHyphens(false);
				} else {
					paraFormat.setSuppressAutoHyphens(true);
				}

			} else if (parser.equalsName("kinsoku")) {
				// East Asian line breaking rules
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKinsoku(false);
				} else {
					paraFormat.setKinsoku(true);
				}

			} else if (parser.equalsName("wordWrap")) {
				// Word wrap switched off means words may break anywhere
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setNoWordWrap(true);
				} else {
					paraFormat.setNoWordWrap(false);
				}

			} else if (parser.equalsName("overflowPunct")) {
				// Overflow punctuation
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setOverflowPunctuation(false);
				} else {
					paraFormat.setOverflowPunctuation(true);
				}

			} else if (parser.equalsName("topLinePunct")) {
				// Compress punctuation at the start of a line
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setTopLinePunctuation(false);
				} else {
					paraFormat.setTopLinePunctuation(true);
				}

			} else if (parser.equalsName("autoSpaceDE")) {
				// Automatic spacing between East Asian and Latin text
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAutoSpaceDE(false);
				} else {
					paraFormat.setAutoSpaceDE(true);
				}

			} else if (parser.equalsName("autoSpaceDN")) {
				// Automatic spacing between East Asian text and numbers
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAutoSpaceDN(false);
				} else {
					paraFormat.setAutoSpaceDN(true);
				}

			} else if (parser.equalsName("bidi")) {
				// Right-to-left paragraph layout
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setDirection(0);
				} else {
					paraFormat.setDirection(1);
					// Swap left/right alignment for RTL
					int alignDir = paraFormat.getAlignment();
					if (alignDir == 0) {
						paraFormat.setAlignment(2);
					} else if (alignDir == 2) {
						paraFormat.setAlignment(0);
					}
				}

			} else if (parser.equalsName("tabs")) {
				readTabs(parser, paraFormat);

			} else if (parser.equalsName("numPr")) {
				// Numbering properties
				boolean numIdFound = false;
				boolean isJalsaLio = false;
				boolean isNewDefault = false;

				while (parser.next() != 3 || !parser.equalsName("numPr")) {
					if (parser.getEventType() != 2) {
						continue;
					}

					if (parser.equalsName("numId")) {
						hasNumbering = true;
						String numIdVal = parser.getAttributeValueINS("val");
						if (numIdMap != null && ColorParser.hasText(numIdVal)) {
							numIdFound = true;
							numId = (Integer) numIdMap.get(numIdVal);
						}

						// Handle JalsaLio numbering
						String isJalsaLioVal = parser.getAttributeValueINS("isJalsaLio");
						if (ColorParser.hasText(isJalsaLioVal) && "1".equals(isJalsaLioVal)) {
							numIdFound = true;
							isJalsaLio = true;

							// Create a new default list on first JalsaLio use
							if (cachedIndex < 0) {
								isNewDefault = true;
								initDefaults();
							}
							numId = cachedIndex;

							// Hide the list number?
							String hideVal = parser.getAttributeValueINS("hide");
							if (ColorParser.hasText(hideVal) && "1".equals(hideVal)) {
								paraFormat.setNumberingHidden(true);
							}
						}

					} else if (parser.equalsName("ilvl")) {
						hasNumbering = true;
						ilvl = (byte) NumberParser.parseInt(parser.getAttributeValueINS("val"), 0);
					}
				}

				// A level given without a numId takes the numbering id already in the format,
				// usually one set by the style. A numId whose value is not in numIdMap yields
				// null, which clears the numbering below.
				if (numIdFound == false && ilvl >= 0 && ilvl <= 8) {
					// Inherit numId from style if not specified explicitly
					numId = paraFormat.getNumberingId();
				}

				if (numId != null && numId.intValue() >= 0) {
					// Apply numbering
					paraFormat.setNumberingId(numId);

					// Default level is 0
					if (ilvl < 0 || ilvl > 8) {
						// Try to inherit from style
						ilvl = paraFormat.getNumberingLevel();
						if (ilvl < 0 || ilvl > 8) {
							ilvl = 0;
						}
					}

					// Fall back to level 0 when the list has no such level
					Paragraph levelStyle = ListNumbering.getLevelStyle(charset, numId, ilvl);
					if (levelStyle == null) {
						ilvl = 0;
					}

					// Apply level
					paraFormat.setNumberingLevel(isJalsaLio ? (byte) 0 : ilvl);

					// Mark this numbering as used
					if (isNewDefault) {
						// Extend the flags array if needed
						if (flags == null) {
							flags = new boolean[cachedIndex + 1];
							flags[cachedIndex] = true;
						} else {
							int oldLength = flags.length;
							boolean[] oldFlags = flags;
							flags = new boolean[cachedIndex + 1];
							System.arraycopy(oldFlags, 0, flags, 0, oldLength);
							flags[cachedIndex] = true;
						}
					} else if (isJalsaLio == false) {
						// Track which abstract numbering is used
						ParagraphStub num = (ParagraphStub) document.getAt(52, numId);
						int abstractIdx = num.getAbstractIndex();
						if (abstractIdx > -1) {
							flags[abstractIdx] = true;
						}
						flags[numId.intValue()] = true;
					}
				} else {
					// Numbering removed
					if (hasNumbering) {
						numId = -1;
						paraFormat.setNumberingId(-1);
					}
				}

			} else if (parser.equalsName("pBdr")) {
				// Paragraph borders
				if (pBorders == null) {
					// Borders from every pBdr gather in this one layout and reach the format only
					// after the loop.
					pBorders = new ColumnLayout(15);
				}
				readBorders(parser, paraFormat, pBorders, 0, "pBdr");

			} else if (parser.equalsName("shd")) {
				// Paragraph shading
				readShading(parser, paraFormat, 1);
			} else if (parser.equalsName("divId")) {
				String divId = parser.getAttributeValueINS("val");
				if (divId != null) {
					StyleNode divNode = (StyleNode) divIdMap.get(divId);
					// Walk up the div chain until one carries settings
					boolean found = false;
					// The walk stops at the first ancestor that carries margins. That node's
					// borders are added as well, and nodes above it are not read.
					while (found == false && divNode != null) {
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivLeftMargin(divNode.leftMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivRightMargin(divNode.rightMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivTopMargin(divNode.topMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivBottomMargin(divNode.bottomMargin);
						}
						if (found) {
							paraFormat.addAttributes(divNode.borders);
						}
						divNode = divNode.getParent();
					}
				}
				// Paragraph frame/drop cap properties
			} else if (parser.equalsName("framePr")) {
				if (frame == null) {
					frame = new MathFont();
				}
				String attrVal;

				// Drop cap mode
				attrVal = parser.getAttributeValueINS("elriNor");
				if (ColorParser.hasText(attrVal)) {
					if ("drop".equals(attrVal)) {
						frame.elriNor = 1;
					} else if ("margin".equals(attrVal)) {
						frame.elriNor = 2;
					}
				}

				// Number of lines to drop (1-10)
				attrVal = parser.getAttributeValueINS("lines");
				if (ColorParser.hasText(attrVal)) {
					int lines = NumberParser.parseInt(attrVal, 0);
					// Kept within 1..10, so 0 or an unparsable value gives 1.
					if (lines < 1) {
						lines = 1;
					} else if (lines > 10) {
						lines = 10;
					}
					frame.lines = (byte) lines;
				}

				// Frame width, 0 means automatic
				attrVal = parser.getAttributeValueINS("w");
				if (ColorParser.hasText(attrVal)) {
					int width;
					if (colorParser.strictNamespace) {
						width = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						width = NumberParser.parseInt(attrVal, 0);
					}
					// Width 0 means automatic. Other values are kept within 1..31680, so a
					// negative width becomes 1.
					if (width == 0) {
						frame.autoWidth = true;
					} else {
						if (width < 1) {
							width = 1;
						} else if (width > 31680) {
							width = 31680;
						}
						frame.autoWidth = false;
						frame.width = width;
					}
				}

				boolean isHeightExact = false;

				// Height rule
				attrVal = parser.getAttributeValueINS("hRule");
				if (ColorParser.hasText(attrVal)) {
					if ("exact".equals(attrVal)) {
						isHeightExact = true;
					} else if ("auto".equals(attrVal)) {
						frame.autoHeight = true;
						frame.height = 0;
					}
				}

				// Frame height
				attrVal = parser.getAttributeValueINS("h");
				if (ColorParser.hasText(attrVal)) {
					int height;
					if (colorParser.strictNamespace) {
						height = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						height = NumberParser.parseInt(attrVal, 0);
					}

					// Java's % keeps the sign, and remainders above 31680 are wrapped down by
					// 32768, so the result lies in about -32767..31680. For example, 32000 becomes
					// -768 and -500 stays -500, and both count as automatic height below.
					int heightRemainder = height % 32768;
					if (heightRemainder > 31680) {
						heightRemainder -= 32768;
					}

					// Heights near zero or slightly negative mean automatic height
					if (heightRemainder > -1088 && heightRemainder <= 0) {
						frame.autoHeight = true;
						frame.height = 0;
					} else {
						if (heightRemainder < 0) {
							// A negative remainder outside the automatic range is folded back up
							// by 32768, so -2000 becomes 30768. The stored sign then carries the
							// rule: positive for an exact height, negated otherwise.
							heightRemainder += 32768;
						}
						frame.autoHeight = false;
						frame.height = isHeightExact ? heightRemainder : -heightRemainder;
					}
				}

				// Horizontal anchor (0=text, 1=margin, 2=page)
				attrVal = parser.getAttributeValueINS("hAnchor");
				if (ColorParser.hasText(attrVal)) {
					if ("margin".equals(attrVal)) {
						frame.horizontalAnchor = 1;
					} else if ("page".equals(attrVal)) {
						frame.horizontalAnchor = 2;
					} else {
						frame.horizontalAnchor = 0;
					}
				}

				// Vertical anchor (1=page, 2=text, 0 otherwise)
				attrVal = parser.getAttributeValueINS("vAnchor");
				if (ColorParser.hasText(attrVal)) {
					frame.hasVerticalAnchor = true;
					if ("page".equals(attrVal)) {
						frame.verticalAnchor = 1;
					} else if ("text".equals(attrVal)) {
						frame.verticalAnchor = 2;
					} else {
						frame.verticalAnchor = 0;
					}
				}

				// Explicit horizontal X coordinate
				attrVal = parser.getAttributeValueINS("x");
				if (ColorParser.hasText(attrVal)) {
					int x;
					if (colorParser.strictNamespace) {
						x = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						x = NumberParser.parseInt(attrVal, 0);
					}
					x = clampOffset(x, 31680);
					frame.x = (short) x;
				}

				// Explicit vertical Y coordinate
				attrVal = parser.getAttributeValueINS("y");
				if (ColorParser.hasText(attrVal)) {
					frame.hasVerticalPosition = true;
					frame.absoluteY = true;
					int y;
					if (colorParser.strictNamespace) {
						y = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						y = NumberParser.parseInt(attrVal, 0);
					}
					y = clampOffset(y, 31680);
					frame.y = (short) y;
				}

				// Horizontal X alignment (negative = alignment constant)
				attrVal = parser.getAttributeValueINS("xAlign");
				if (ColorParser.hasText(attrVal)) {
					if ("right".equals(attrVal)) {
						frame.x = -8;
					} else if ("center".equals(attrVal)) {
						frame.x = -4;
					} else if ("inside".equals(attrVal)) {
						frame.x = -12;
					} else if ("outside".equals(attrVal)) {
						frame.x = -16;
					} else {
						frame.x = 0;
					}
				}

				// Vertical Y alignment (negative = alignment constant)
				attrVal = parser.getAttributeValueINS("yAlign");
				if (ColorParser.hasText(attrVal)) {
					frame.hasVerticalPosition = true;
					frame.absoluteY = false;
					if ("top".equals(attrVal)) {
						frame.y = -4;
					} else if ("bottom".equals(attrVal)) {
						frame.y = -12;
					} else if ("center".equals(attrVal)) {
						frame.y = -8;
					} else if ("inside".equals(attrVal)) {
						frame.y = -16;
					} else if ("outside".equals(attrVal)) {
						frame.y = -20;
					} else {
						frame.y = 1;
					}
				}

				// Horizontal distance from text
				attrVal = parser.getAttributeValueINS("hSpace");
				if (ColorParser.hasText(attrVal)) {
					int hSpace;
					if (colorParser.strictNamespace) {
						hSpace = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						hSpace = NumberParser.parseInt(attrVal, 0);
					}
					// Clamped to 0..31680 before the cast, a range a short can hold.
					if (hSpace < 0) {
						hSpace = 0;
					} else if (hSpace > 31680) {
						hSpace = 31680;
					}
					frame.horizontalSpace = (short) hSpace;
				}

				// Vertical distance from text
				attrVal = parser.getAttributeValueINS("vSpace");
				if (ColorParser.hasText(attrVal)) {
					int vSpace;
					if (colorParser.strictNamespace) {
						vSpace = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						vSpace = NumberParser.parseInt(attrVal, 0);
					}
					if (vSpace < 0) {
						vSpace = 0;
					} else if (vSpace > 31680) {
						vSpace = 31680;
					}
					frame.verticalSpace = (short) vSpace;
				}

				// Text wrap mode (0=auto, 1=notBeside, 2=around)
				attrVal = parser.getAttributeValueINS("wrap");
				if (ColorParser.hasText(attrVal)) {
					if ("notBeside".equals(attrVal)) {
						frame.wrap = 1;
					} else if ("around".equals(attrVal)) {
						frame.wrap = 2;
					} else if ("auto".equals(attrVal)) {
						frame.wrap = 0;
					}
				}

				// Anchor lock
				attrVal = parser.getAttributeValueINS("anchorLock");
				if (ColorParser.hasText(attrVal)) {
					frame.anchorLock = NameUtils.parseBoolean(attrVal);
				}

				// If all frame properties are default, treat as no frame
				if (frame.autoWidth && frame.autoHeight && frame.wrap == 0 && frame.horizontalAnchor == 0
						&& frame.verticalAnchor == 0 && frame.x == 0 && !frame.absoluteY
						&& frame.y == 1) {
					frame = null;
					// Dropping the frame also skips the compatibility adjustment below. A later
					// framePr starts again from a new frame.
					continue;
				}

				// Below compatibility level 15 such a frame anchors to the text
				if (compatibilityLevel < 15 && frame.hasVerticalPosition && !frame.absoluteY && frame.y == 1) {
					frame.verticalAnchor = 2;
				}

			} else if (parser.equalsName("pPrChange")) {
				// Keep the tracked paragraph property change for later
				if (parser instanceof KXmlParser) {
					pPrChangeNode = new NodeListParser((KXmlParser) parser, "pPrChange");
				} else if (parser instanceof NodeListParser) {
					pPrChangeNode = new NodeListParser((NodeListParser) parser, "pPrChange");
				}
			} else if (!inStyle) {
				// Skip the style setting in style
				if (parser.equalsName("pStyle")) {
					// Paragraph style reference
					String styleId = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(styleId)) {
						int styleNum = lookupStyleId(styleId);
						if (styleNum > -1) {
							StyleEntry bitmapEntry = (StyleEntry) bitmapTable.get(styleNum);
							// Entries marked isFirst are never applied as paragraph styles. Each
							// applied style is recorded once in appliedStyles.
							if (bitmapEntry != null && !bitmapEntry.isFirst) {
								paraFormat.setStyleIndex(styleNum);
								if (!appliedStyles.contains(styleNum)) {
									appliedStyles.add(styleNum);
								}

								// Try to read frame info from style
								frame = (MathFont) advanceTable.get(styleId.hashCode());

								// Work on a copy so the style's frame stays untouched
								if (frame != null)
									frame = MathFont.copy(frame);
							}
						}
					}

				} else if (parser.equalsName("sectPr")) {
					hasSectPr = true;

					// Stored now and read only after the paragraph attributes have been applied.
					if (parser instanceof KXmlParser) {
						pageRanges.addElement(new NodeListParser((KXmlParser) parser, "sectPr"));
					} else if (parser instanceof NodeListParser) {
						pageRanges.addElement(new NodeListParser((NodeListParser) parser, "sectPr"));
					}
				} else if (parser.equalsName("rPr")) {
					// Properties for paragraph mark (text formatting)
					if (parser instanceof KXmlParser) {
						rPrNode = new NodeListParser((KXmlParser) parser, "rPr");
					} else if (parser instanceof NodeListParser) {
						rPrNode = new NodeListParser((NodeListParser) parser, "rPr");
					}

				} else if (frame != null && parser.equalsName("textDirection")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						if ("btLr".equals(val) || "lr".equals(val)) {
							frame.textDirection = 2;
						} else if ("tbRlV".equals(val) || "rlv".equals(val)) {
							frame.textDirection = 1;
						} else if ("tbRl".equals(val) || "rl".equals(val)) {
							frame.textDirection = 3;
						} else if ("lrTbV".equals(val) || "tbV".equals(val)) {
							frame.textDirection = 4;
						} else if ("tbLrV".equals(val)) {
							frame.textDirection = 7;
						}
					}
				}
			}
		}

		// Write back cached paragraph border values
		if (pBorders != null) {
			paraFormat.addAttributes(pBorders.getAttributes());
		}

		// === Post-process: right indentation chars vs twips ===
		if (!hasStartRight) {
			// A nonzero char value wins. Twips apply when they are given and either a char
			// attribute was also present or the format is not in char mode. A char attribute of 0
			// alone, with the format in char mode, rescales the stored value by 5.
			if ((hasRight && (hasRightChars || !paraFormat.isRightIndentInChars()))) {
				paraFormat.setRightIndent(rightIndent / 20f);
			} else if (!hasRight && hasRightChars && paraFormat.isRightIndentInChars()) {
				paraFormat.setRightIndent(paraFormat.getRightIndent() * 5.0f);
			}
		}

		// === Post-process: first line indentation chars vs twips ===
		boolean isFirstLineIndentationSet = false;
		if (hasFirstLine && !hasFirstLineChars && (hasHangingChars || !paraFormat.isFirstLineInChars())) {
			isFirstLineIndentationSet = true;
			// This is the twips form: times 5, shifted left, low bit clear. A hanging of 360
			// arrives as -360 and is stored as -3600. It runs only when no nonzero char count was
			// read, so it never overwrites the value set from hangingChars or firstLineChars.
			paraFormat.setAttribute(-325, firstLineIndent * 5 << 1);

			if (layoutContext != null) {
				layoutContext.setSmartChangeParaIndent();
			}
		} else if (!hasFirstLine && !hasFirstLineChars && hasHangingChars && hasNumbering == false
				&& paraFormat.isFirstLineInChars()) {
			isFirstLineIndentationSet = true;
			paraFormat.setFirstLineIndent(paraFormat.getFirstLineIndent()
					* computeLineHeight(paraFormat));
		}

		// === Post-process: left indentation chars vs twips ===
		if (hasLeft && !hasStartLeft && (hasLeftChars || !paraFormat.isLeftIndentInChars())) {
			// For indent type 2, the first-line value is subtracted: a left of 720 twips is 36,
			// and with a first-line value of 18 that gives 18.
			if (paraFormat.getIndentType() == 2) {
				float positiveValue = paraFormat.getFirstLineIndent();
				if (!paraFormat.isFirstLineInChars()) {
					paraFormat.setLeftIndent(
							leftIndent / 20f - positiveValue);
				} else if (Math.abs(leftIndent) > 0) {
					paraFormat.setLeftIndent(0);
				}
			} else {
				paraFormat.setLeftIndent(leftIndent / 20f);
			}
			if (layoutContext != null)
				layoutContext.setSmartChangeParaIndent();
		} else if (!hasStartLeft && (isFirstLineIndentationSet || hasFirstLineChars)
				&& !paraFormat.isLeftIndentInChars()) {
			int hangingType = paraFormat.getIndentType();
			if (hasNumbering) {
				// Get left/hanging from numbering at this level
				float left = 0;
				float hanging = 0;
				// With no explicit left indent, a numbered paragraph takes its left from the
				// level's number position. Hanging is the text position minus the number position.
				Paragraph levelStyle = ListNumbering.getLevelStyle(charset, numId, ilvl);
				if (levelStyle != null) {
					left = levelStyle.getNumberPosition();
					hanging = levelStyle.getTextPosition() - levelStyle.getNumberPosition();
				}

				if (hangingType == 2) {
					if (isFirstLineIndentationSet) {
						left += firstLineIndent / 20f;
					} else {
						// Only a negative hanging moves the left indent.
						if (hanging < 0) {
							left += hanging;
						}
					}
					paraFormat.setLeftIndent(left);
				} else {
					paraFormat.setLeftIndent(left);
				}
			} else if (!hasFirstLineChars) {
				// Find left indent from paragraph style
				boolean hasStyleIndentChars = false;
				float leftFromStyle = paraFormat.getLeftIndent();

				int styleNum = paraFormat.getStyleIndex();
				// The style index must lie within styleCount before the entry lookup.
				if (styleNum >= 0 && styleNum < styleCount) {
					StyleEntry bitmapEntry = (StyleEntry) bitmapTable.get(styleNum);
					if (bitmapEntry != null && layoutEngine.getIndentMode(bitmapEntry.state) == 2) {
						hasStyleIndentChars = true;
						paraFormat.setLeftIndent(leftFromStyle + layoutEngine.getFirstLineIndent(bitmapEntry.state)
								+ firstLineIndent / 20f);
					}
				}

				if (hasStyleIndentChars == false && hangingType == 2) {
					paraFormat.setLeftIndent(leftFromStyle + firstLineIndent / 20f);
				}
			}
		} else if (!hasNumbering && hasLeftChars && !hasStartLeft && paraFormat.isLeftIndentInChars()) {
			paraFormat.setLeftIndent(paraFormat.getLeftIndent() * computeLineHeight(paraFormat));
		}

		// === Apply everything to the output attribute set ===
		if (!inStyle) {
			attrs.setAttributes(paraFormat.getAttributes());
			// paraFormat is a shared accumulator, so it is reset right after its attributes are
			// copied. Without that, the next paragraph would start with these settings.
			paraFormat.reset();
			if (hasJustify) {
				layoutEngine.setMarked(attrs, true);
			}
			if (hasSectPr) {
				readSectionProperties();
			}

			if (rPrNode != null) {

				// The paragraph mark's run properties are parsed first. The node is then rewound
				// to 0 so that apply reads it again from the start.
				parseRunProperties(rPrNode, context.styles.runFormat, false, false);
				rPrNode.setPosition(0);

				colorParser.getSecurityContext().apply(rPrNode, attrs, layoutEngine);
			}
			if (pPrChangeNode != null) {
				// The tracked change is parsed last, against the attributes already written.
				parseParagraphProperties(pPrChangeNode, attrs);
			}
		}
		return frame;
	}

}
