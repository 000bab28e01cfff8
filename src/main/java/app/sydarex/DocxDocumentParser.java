/*
 * Translates WordprocessingML markup, read through a pull parser, into the editor's document
 * model: document settings, section layout, paragraph and run formatting, table styles, numbering
 * lists, style definitions and font records. Most readers write values into the shared layoutProps
 * holder. Its toArray result is handed to an AttributeSet2, a style entry or sectionFormat, and
 * the holder is then reset, which is why nested readers are deferred until that hand-off. The
 * style and list readers first collect raw nodes and then resolve them, so base styles, linked
 * styles and list definitions exist before anything refers to them. Results go to indexed slots of
 * docData and docView, to documentSettings and sectionFormat, and to lookup tables that
 * styleIndexOf and getTableStyleIndex query later; dispose releases all of it.
 */
package app.sydarex;

import app.chart.style2.ChartStyle;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.file.print.PageSetup;
import emo.system.AppContext2;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.chart.style2.NumberingStyle;
import app.numfmt.NumberParser;
import tools.core.model.values.DefaultValues;
import app.settings.DocumentPropertyUtils;
import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.drawing.style.ShapeStyle;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.style.model.StyleSet;
import app.document.format.DocumentConstants;
import app.document.format.MathFont;
import doc.parse.rtf.ResourceMap;
import app.wordml.model.style.StyleEntry;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.office.common.ParseUtil;
import app.wordml.util.ColumnLayout;
import app.wordml.util.DocUtil;
import app.xml.nodes.NodeListParser;
import app.xml.nodes.XmlNode;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.list.format.ListNumbering;

import java.awt.Color;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * Reads WordprocessingML document settings, section, paragraph and run
 * properties, style definitions, list definitions and font information.
 */
public class DocxDocumentParser {
	/**
	 * Used to read the shared model objects at construction and to hand a captured run back
	 * through readContent.
	 */
	private DocxImporter context;
	private AppContext2 host;
	/**
	 * Scratch holder shared by the section, paragraph, run and style readers. Each reader fills
	 * it, converts it with toArray and then calls reset, so a reader that started while another
	 * still held values would mix the two sets of attributes.
	 */
	private ColumnLayout layoutProps; // paragraph/character attribute holder
	private DoorData docView;
	private DoorData docData;
	private Document2 fontTable; // font table
	private AttrStyleManager styleHelper; // style attribute management
	private AttrTable shapeHelper;
	private WpDocument docBuilder; // document content builder
	/**
	 * Resolves color strings through getColor and supplies tempDir for picture bullet files.
	 */
	private ActionTarget themeColors; // color lookup and temporary folder
	/**
	 * Filled by pStyle and rStyle references; flushStyleUsage adds slot 0 and stores the list.
	 */
	private IntList usedStyleIds = new IntList(); // style IDs used in document
	/**
	 * Keys are String.hashCode of a w:styleId and values are Integer style slots; a linked
	 * character style maps to the same slot as its paragraph style.
	 */
	private IntObjectTable styleIdMap = new IntObjectTable(12); // styleId hash -> style index
	/**
	 * Every slot that readStyle has filled; a later style that resolves to a slot already listed
	 * here is only mapped, not defined again.
	 */
	private IntList lockedStyleIds = new IntList(); // defined style indices
	/**
	 * Unprocessed style nodes keyed by ID hash; readStyle removes each one once handled, which
	 * stops recursion through basedOn or link from reading a style twice.
	 */
	private IntObjectTable styleDefs; // raw style definitions from styles.xml
	/**
	 * readStyle gives built-in styles slots 0 to 10, so custom styles and other built-ins are
	 * numbered from 15 upward.
	 */
	private int nextStyleSlot = 15; // next free style slot index
	/**
	 * Keyed by style ID hash, with "Normal".hashCode() serving as the paragraph default; readers
	 * pass these frames through MathFont.copy before changing them.
	 */
	private IntObjectTable paraStyles = new IntObjectTable(12); // frame properties per style
	/**
	 * Bounds the styleNames array in flushStyles and the slot check in the left-indent fallback of
	 * readParagraphProperties.
	 */
	private int styleCount; // one past the highest style index
	private IntObjectTable tableStyles = new IntObjectTable(12); // style entries by style index
	/**
	 * Filled by readTableStyle, keyed by the table style's ID hash.
	 */
	protected IntObjectTable styleCache = new IntObjectTable(12); // table style sets
	/**
	 * Maps a table style ID hash to the built-in index from themeFontIndex; read by
	 * getTableStyleIndex.
	 */
	private IntObjectTable tableStyleIds = new IntObjectTable(12); // table style ID mapping
	/**
	 * Receives the paragraph-mark run properties that readParagraphProperties captures.
	 */
	protected AttributeSet2 defaultFormat;
	protected ColumnLayout documentSettings = new ColumnLayout(); // document-level settings
	/**
	 * Receives the layoutProps contents at the end of each readSectionProperties call.
	 */
	protected AttributeSet2 sectionFormat = new AttributeSet2(DefaultValues.DEFAULT); // current section format
	protected boolean sectionSeen; // whether a sectPr was encountered
	/**
	 * Set to 1 by w:gutterAtTop and passed to SprmUtil.equalColumnWidth for equal-width columns in
	 * every later section.
	 */
	private byte gutterPosition; // gutter position code
	/**
	 * Used to turn docGrid char-space into a character pitch; readStyle replaces it with a value
	 * taken from the style in slot 0.
	 */
	private float charSpacingBase = 10.5F; // base character spacing value
	/**
	 * Reused for every single border and every shading; each reader resets it first, so a toArray
	 * result must be taken before the next border is read.
	 */
	private ColumnLayout borderProps = new ColumnLayout(9); // border properties builder
	/**
	 * Collects the gaps and shadow flag that readBorder writes for all sides of one pgBorders or
	 * pBdr element; it is read out once, after the side loop.
	 */
	private ColumnLayout pageBorderProps = new ColumnLayout(27); // border effects builder
	// font tracking
	protected boolean trackFontNames; // enable font name collection
	protected Vector fontNames = new Vector(); // collected font names
	private Hashtable fontDescriptors = new Hashtable(); // full font info records
	/**
	 * Set from the book-fold settings elements to 1 to 4; readSectionProperties doubles page
	 * dimensions for 2, 3 and 4.
	 */
	private int pageFlowType; // page flow type
	protected int defaultStyleId; // default style index
	/**
	 * Index in headerGroups and footerGroups where the next sectPr stores its parts; this class
	 * never advances it.
	 */
	protected int sectionIndex; // current section index
	// header/footer support
	protected Vector headerGroups; // header parse nodes per section
	/**
	 * Replaced by a fresh array on each sectPr; slot 1 takes any header type other than even or
	 * first.
	 */
	private NodeListParser[] headerParts; // header parse nodes [even, default, first]
	protected Vector footerGroups; // footer parse nodes per section
	private NodeListParser[] footerParts; // footer parse nodes [even, default, first]
	// list / numbering data structures
	private int listDefCount; // number of list definitions
	/**
	 * Filled by readListDefinition; readListInstance needs it to resolve ilst.
	 */
	private Hashtable listDefIds; // listDefId -> list index
	/**
	 * Read by paragraph listPr; until readNumbering fills it, listPr elements are skipped.
	 */
	private Hashtable listInstanceIds; // ilfo -> list index
	/**
	 * Keys are ID hashes of styles named by a level pStyle; readStyle uses them to attach the
	 * style slot to that list level.
	 */
	private IntObjectTable levelPStyles; // style hash -> {list index, level}
	/**
	 * Shared by readListInstance and readListLevel while one lvlOverride is read; -1 means no
	 * override.
	 */
	private int startOverride; // start value override
	/**
	 * Sized to listDefCount at the end of readNumbering; paragraph listPr indexes it by list slot.
	 */
	protected boolean[] usedListFlags; // which lists are actually used
	/**
	 * Reused by setLevelText, which clears it on each call.
	 */
	protected ResourceMap textBuffer = new ResourceMap(); // temporary text buffer
	/**
	 * pict nodes keyed by listPicBulletId, collected before any list definition is resolved.
	 */
	private Hashtable pictureBullets; // pict-based bullet mapping
	// revision and protection flags
	protected boolean revisionsTracked; // whether revisions are being tracked
	protected boolean protectionEnforced; // document protection is enforced
	protected boolean formsOnly; // document edit mode is "fill-in forms"
	protected boolean formProtDisabled; // form protection switched off for a section
	/**
	 * Locked style slots, from w:locked and from resolved latent styles; applyLockedLatentStyles
	 * stores them in documentSettings.
	 */
	private IntList linkedStyleIds = new IntList(); // locked style indices
	/**
	 * Built-in style constants, not style slots; applyLockedLatentStyles resolves them later
	 * through resolveBuiltInStyle.
	 */
	private IntList latentLocked = new IntList(); // locked latent style constants

	/**
	 * Both attribute holders are initialised against the importer's document and the main story's
	 * id; the other fields alias the importer's shared model objects, so writes through them land
	 * in the importer's document.
	 */
	public DocxDocumentParser(DocxImporter context) {
		this.layoutProps = new ColumnLayout();
		this.layoutProps.init(context.doc, context.docContext,
				context.mainStory.getId(), 0);
		this.documentSettings.init(context.doc, context.docContext,
				context.mainStory.getId(), 0);
		this.context = context;
		this.host = context.docView;
		this.docView = context.mainStory;
		this.docData = context.textStory;
		this.fontTable = context.document;
		this.styleHelper = context.styleAttrs;
		this.shapeHelper = context.docContext;
		this.docBuilder = context.doc;
		this.themeColors = context.host;
		this.defaultFormat = context.pending.attributes;
	}

	// Sets default document-level settings

	protected void applyDefaultSettings() {
		// A baseline only: readSettings and readCompatibility change a flag only when the matching
		// element appears, so calling this after them would overwrite what they parsed.
		this.documentSettings.setCompressPunctuation(false);
		this.documentSettings.setDisplayBackgroundShape(false);
		this.documentSettings.setAdjustLineHeightInTable(false);
		this.documentSettings.setDoNotExpandShiftReturn(false);
		this.documentSettings.setBalanceSingleByteDoubleByteWidth(false);
		this.documentSettings.setUlTrailSpace(false);
		this.documentSettings.setAlignTablesRowByRow(false);
		this.documentSettings.setDoNotUseHtmlParagraphAutoSpacing(false);
		this.documentSettings.setDoNotBreakWrappedTables(false);
		this.documentSettings.setLegacyLineBreaks(true);
		this.documentSettings.setLegacyPunctuation(true);
		this.documentSettings.setGrowAutofit(true);
		this.documentSettings.setLegacyTextFlow(true);
		this.documentSettings.setLegacyFontAlign(true);
	}

	// Reads the settings

	protected void readSettings(KXmlParser parser) throws Exception {
		// Zoom and view choices are gathered across the whole element and passed to
		// documentSettings only after the loop, so a w:view read after w:zoom still updates the
		// same record.
		ShapeStyle zoomStyle = new ShapeStyle(); // view and zoom settings
		String endName = parser.getNameINS();

		// Reads events until the end tag whose name matches the start element. In XmlPullParser
		// numbering event 2 is a start tag and 3 an end tag, so child elements are matched by name
		// anywhere in the subtree.
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:zoom>
				if (parser.equalsName("zoom")) {
					// A missing or blank percent leaves the scale untouched; text that does not
					// parse falls back to 100.
					String percent = parser.getAttributeValueINS("percent");
					if (ColorParser.hasText(percent)) {
						zoomStyle
								.setScale((short) NumberParser.parseInt(percent, 100));
					}

					String fitVal = parser.getAttributeValueINS("val");
					// 0 means no fit mode and leaves the mode unset; only full-page also sets
					// index and extra to 1.
					int fitMode = 0;
					if (ColorParser.hasText(fitVal)) {
						if ("best-fit".equals(fitVal)) {
							fitMode = 1;
						} else if ("text-fit".equals(fitVal)) {
							fitMode = 2;
						} else if ("full-page".equals(fitVal)) {
							fitMode = 3;
							zoomStyle.setIndexAndExtra((byte) 1, (byte) 1);
						}
					}
					if (fitMode != 0) {
						zoomStyle.setMode((byte) fitMode);
					}
				}// <w:view>
				else if (parser.equalsName("view")) {
					// Missing or unlisted values give 0; the same code goes to both
					// documentSettings and the zoom record.
					int viewType = 0;
					String val = parser.getAttributeValueINS("val");
					if ("web".equals(val)) {
						viewType = 2;
					} else if ("outline".equals(val)) {
						viewType = 1;
					} else if ("normal".equals(val)) {
						viewType = 2;
					}

					this.documentSettings.setViewType(viewType);
					zoomStyle.setViewType(viewType);
				}// <w:gutterAtTop/>
				else if (parser.equalsName("gutterAtTop")) {
					// Kept in the field as well, because readColumns passes it to equalColumnWidth
					// for later sections.
					this.gutterPosition = 1;
					this.documentSettings
							.setGutterPosition(this.gutterPosition);
				}// <w:evenAndOddHeaders/>
				else if (parser.equalsName("evenAndOddHeaders")) {
					this.documentSettings.setEvenAndOddHeaders(true);
				}// <w:drawingGridHorizontalSpacing>
				else if (parser.equalsName("drawingGridHorizontalSpacing")) {
					// Twips to points: the default of 180 twips becomes 9 points, and the vertical
					// default of 156 becomes 7.8.
					this.documentSettings.setGridHorizontalSpacing(
							NumberParser
									.parseInt(parser.getAttributeValueINS("val"),
											180)
									/ 20.0F);
				}// <w:drawingGridVerticalSpacing>
				else if (parser.equalsName("drawingGridVerticalSpacing")) {
					this.documentSettings.setGridVerticalSpacing(
							NumberParser
									.parseInt(parser.getAttributeValueINS("val"),
											156)
									/ 20.0F);
				}// <w:doNotUseMarginsForDrawingGridOrigin/>
				else if (parser.equalsName("doNotUseMarginsForDrawingGridOrigin")) {
					this.documentSettings.setUseMarginsForGridOrigin(false);
				}// <w:drawingGridHorizontalOrigin>
				else if (parser.equalsName("drawingGridHorizontalOrigin")) {
					// The origins default to 1800 and 1440 twips, which are 90 and 72 points.
					this.documentSettings.setGridHorizontalOrigin(
							NumberParser
									.parseInt(parser.getAttributeValueINS("val"),
											1800)
									/ 20.0F);
				} // <w:drawingGridVerticalOrigin>
				else if (parser.equalsName("drawingGridVerticalOrigin")) {
					this.documentSettings.setGridVerticalOrigin(
							NumberParser
									.parseInt(parser.getAttributeValueINS("val"),
											1440)
									/ 20.0F);
				}// <w:displayHorizontalDrawingGridEvery>
				else if (parser
						.equalsName("displayHorizontalDrawingGridEvery")) {
					// The presence of the horizontal element sets grid display to 0; the vertical
					// count falls back to 2 when unparseable.
					this.documentSettings.setGridDisplay(0);
					this.documentSettings.setGridHorizontalEvery(NumberParser.parseInt(parser
							.getAttributeValueINS("val"), 0));
				}// <w:displayVerticalDrawingGridEvery>
				else if (parser.equalsName("displayVerticalDrawingGridEvery")) {
					this.documentSettings.setGridVerticalEvery(NumberParser.parseInt(parser
							.getAttributeValueINS("val"), 2));
				}// <w:endnotePr><w:pos w:val="sect-end"/>
				else if (parser.equalsName("endnotePr")) {
					// Walks the endnotePr children up to its own end tag so they are consumed
					// here; only a pos of sect-end changes anything.
					while (parser.next() != 3 || !parser.equalsName("endnotePr")) {
						if (parser.getEventType() == 2
								&& parser.equalsName("pos")) {
							if ("sect-end".equals(parser
									.getAttributeValueINS("val"))) {
								this.documentSettings.setEndnotePosition(0);
							}
						}
					}
				}// <w:trackRevisions/>
				else if (parser.equalsName("trackRevisions")) {
					this.documentSettings.setTrackRevisions(true);
				}// <w:documentProtection>
				else if (parser.equalsName("documentProtection")) {
					// Enforcement counts as on unless the attribute is exactly off, including when
					// the attribute is missing.
					this.protectionEnforced = !"off".equals(parser
							.getAttributeValueINS("enforcement"));
					String edit = parser.getAttributeValueINS("edit");
					// Stays 0 when edit is missing or unknown; only tracked-changes and forms also
					// set extra flags.
					int protectionType = 0;
					if ("tracked-changes".equals(edit)) {
						protectionType = 1;
						this.documentSettings.setProtectTrackedChanges(true);
					} else if ("read-only".equals(edit)) {
						protectionType = 6;
					} else if ("comments".equals(edit)) {
						protectionType = 2;
					} else if ("forms".equals(edit)) {
						protectionType = 3;
						this.formsOnly = true;
					}

					// Formatting protection is recorded either way, but marked enforced only while
					// enforcement is on.
					if ("on".equals(parser
							.getAttributeValueINS("formatting"))) {
						this.documentSettings.setFormattingProtected(true);
						if (this.protectionEnforced) {
							this.documentSettings.setFormattingEnforced(true);
						}
					}
					this.documentSettings.setProtectionType(protectionType);

					// The password hash is read only under enforcement; it is parsed as
					// hexadecimal by prefixing 0x, and -1 from the parser means the text was
					// rejected.
					if (this.protectionEnforced) {
						this.documentSettings.setActiveProtection(protectionType);
						String unprotectPassword = parser
								.getAttributeValueINS("unprotectPassword");
						if (ColorParser.hasText(unprotectPassword)) {
							int password = NumberParser.parseInt(
									"0x" + unprotectPassword, -1);
							if (password != -1) {
								this.documentSettings.setPasswordHash(password);
							}
						}
					}
				}// <w:compat>
				else if (parser.equalsName("compat")) {
					readCompatibility(parser);
				}// <w:defaultTabStop>
				else if (parser.equalsName("defaultTabStop")) {
					// Twips to points, so 720 becomes 36; negative or unparseable values, which
					// give -1 or less, are ignored.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						int tabStop = NumberParser.parseInt(val, -1);
						if (tabStop > -1) {
							this.documentSettings.setDefaultTabStop(tabStop / 20.0F);
						}
					}
				}// <w:noPunctuationKerning>
				else if (parser.equalsName("noPunctuationKerning")) {
					// The sense is inverted: an explicit 0 turns punctuation kerning on, and any
					// other value or none turns it off.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val) && "0".equals(val)) {
						this.documentSettings.setPunctuationKerning(true);
					} else {
						this.documentSettings.setPunctuationKerning(false);
					}
				}// <w:characterSpacingControl>
				else if (parser.equalsName("characterSpacingControl")) {
					// Any value but compressPunctuation, including a missing one, resets
					// compression to false.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)
							&& "compressPunctuation".equals(val)) {
						this.documentSettings.setCompressPunctuation(true);
					} else {
						this.documentSettings.setCompressPunctuation(false);
					}
				}// <w:noLineBreaksAfter>
				else if (parser.equalsName("noLineBreaksAfter")) {
					String val = parser.getAttributeValueINS("val");
					// Only null is rejected, so an empty string still counts; either element
					// switches custom line breaks on.
					if (val != null) {
						this.documentSettings.setCustomLineBreaks(true);
						this.documentSettings.setNoLineBreaksAfter(val);
					}
				}// <w:noLineBreaksBefore>
				else if (parser.equalsName("noLineBreaksBefore")) {
					String val = parser.getAttributeValueINS("val");
					if (val != null) {
						this.documentSettings.setCustomLineBreaks(true);
						this.documentSettings.setNoLineBreaksBefore(val);
					}
				}// <w:savePreviewPicture/>
				else if (parser.equalsName("savePreviewPicture")) {
					DocumentPropertyUtils.setSavePreviewPicture(this.docData.getBinder(), true);
				}// <w:alignBordersAndEdges/>
				else if (parser.equalsName("alignBordersAndEdges")) {
					this.documentSettings.setAlignBordersAndEdges(true);
				}// <w:bordersDoNotSurroundHeader/>
				else if (parser.equalsName("bordersDoNotSurroundHeader")) {
					// Only an explicit 0 sets the surround flag; any other value leaves the
					// setting as it was.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val) && "0".equals(val)) {
						this.documentSettings.setBordersSurroundHeader(true);
					}
				}// <w:bordersDoNotSurroundFooter/>
				else if (parser.equalsName("bordersDoNotSurroundFooter")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val) && "0".equals(val)) {
						this.documentSettings.setBordersSurroundFooter(true);
					}
				}
				else if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[1])) {
					// The four book-fold element names map in order to page flows 1 to 4, which
					// readSectionProperties uses to double the page size.
					this.pageFlowType = 1;
					this.documentSettings.setPageFlow(this.pageFlowType);
				}
				else if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[2])) {
					this.pageFlowType = 2;
					this.documentSettings.setPageFlow(this.pageFlowType);
				}
				else if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[3])) {
					this.pageFlowType = 3;
					this.documentSettings.setPageFlow(this.pageFlowType);
				}
				else if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[4])) {
					this.pageFlowType = 4;
					this.documentSettings.setPageFlow(this.pageFlowType);
				}// <w:bookFoldPrintingSheets>
				else if (parser.equalsName("bookFoldPrintingSheets")) {
					// The raw count is converted through DocUtil.bookFoldSheets; unparseable text
					// passes 0.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						this.documentSettings.setBookFoldSheets(
								DocUtil.bookFoldSheets(NumberParser.parseInt(val, 0)));
					}
				}// <w:displayBackgroundShape/>
				else if (parser.equalsName("displayBackgroundShape")) {
					this.documentSettings.setDisplayBackgroundShape(true);
				}// <w:doNotShadeFormData/>
				else if (parser.equalsName("doNotShadeFormData")) {
					// Changes the host's options rather than documentSettings.
					this.host.getOptions()
							.setFormShading(this.host, false);
				}
			}
		}

		// update view settings
		this.documentSettings.setViewSettings(zoomStyle);
	}

	/**
	 * Parses the compatibility settings
	 * 
	 * @param parser the XmlPullParser
	 * @throws Exception
	 */

	private void readCompatibility(KXmlParser parser) throws Exception {
		// Each recognised empty element switches one compatibility flag. dontGrowAutofit is the
		// only one that turns a flag off, reversing the true baseline set by applyDefaultSettings;
		// unknown elements are passed over.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:spaceForUL/>
				if (parser.equalsName("spaceForUL")) {
					this.documentSettings.setSpaceForUnderline(true);
				}// <w:adjustLineHeightInTable/>
				else if (parser.equalsName("adjustLineHeightInTable")) {
					this.documentSettings.setAdjustLineHeightInTable(true);
				}// <w:alignTablesRowByRow/>
				else if (parser.equalsName("alignTablesRowByRow")) {
					this.documentSettings.setAlignTablesRowByRow(true);
				}// <w:balanceSingleByteDoubleByteWidth/>
				else if (parser.equalsName("balanceSingleByteDoubleByteWidth")) {
					this.documentSettings.setBalanceSingleByteDoubleByteWidth(true);
				}// <w:noTabHangInd/>
				else if (parser.equalsName("noTabHangInd")) {
					this.documentSettings.setNoTabHangIndent(true);
				}// <w:doNotBreakWrappedTables/>
				else if (parser.equalsName("doNotBreakWrappedTables")) {
					this.documentSettings.setDoNotBreakWrappedTables(true);
				}// <w:doNotExpandShiftReturn/>
				else if (parser.equalsName("doNotExpandShiftReturn")) {
					this.documentSettings.setDoNotExpandShiftReturn(true);
				}// <w:doNotUseHTMLParagraphAutoSpacing/>
				else if (parser.equalsName("doNotUseHTMLParagraphAutoSpacing")) {
					this.documentSettings.setDoNotUseHtmlParagraphAutoSpacing(true);
				}// <w:ulTrailSpace/>
				else if (parser.equalsName("ulTrailSpace")) {
					this.documentSettings.setUlTrailSpace(true);
				}// <w:useAltKinsokuLineBreakRules/>
				else if (parser.equalsName("useAltKinsokuLineBreakRules")) {
					this.documentSettings.setAltKinsokuRules(true);
				} // <w:shapeLayoutLikeWW8/>
				else if (parser.equalsName("shapeLayoutLikeWW8")) {
					this.documentSettings.setShapeLayoutLikeWW8(true);
				}// <w:dontGrowAutofit/>
				else if (parser.equalsName("dontGrowAutofit")) {
					this.documentSettings.setGrowAutofit(false);
				}// <w:useWord97LineBreakingRules/>
				else if (parser.equalsName("useWord97LineBreakingRules")) {
					this.documentSettings.setWord97LineBreaking(true);
				}// <w:wrapTrailSpaces/>
				else if (parser.equalsName("wrapTrailSpaces")) {
					this.documentSettings.setWrapTrailSpaces(true);
				}
			}
		}
	}

	// Reads section format properties from the document

	protected void readSectionProperties(XmlPullParser parser) throws Exception {
		// All values below accumulate in layoutProps and three local builders and are flushed into
		// sectionFormat at the end.
		this.sectionSeen = true;

		// Grid type 0 and portrait orientation stay in effect when docGrid or pgSz is absent.
		ColumnLayout docGrid = new ColumnLayout(9); // document grid
		docGrid.setGridType(0); // grid none

		ColumnLayout PMP = new ColumnLayout(24); // page margins
		PMP.setOrientation(1); // portrait

		ColumnLayout PS = new ColumnLayout(9); // page size

		// document section parameters
		float pageWidth = 595.35F;
		// These defaults reach readColumns when pgSz or pgMar is missing: 595.35 points is 11907
		// twips, and 90 points is 1800 twips.
		float leftMargin = 90.0F;
		float rightMargin = 90.0F;
		float gutter = 0;

		NodeListParser cols = null;
		int titlePage = 0; // if 1, first page header/footer is separate
		NumberingStyle pageNumbering = null;

		int sectionType; // new section type code
		String val; // generic attribute value
		float f1, f2; // temporary measurement values
		int i1; // temporary integer value

		// Fresh arrays for each section, so earlier sections keep the header and footer nodes
		// already stored for them.
		this.headerParts = new NodeListParser[3];
		this.footerParts = new NodeListParser[3];

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:type>
				if (parser.equalsName("type")) {
					// A missing or unknown type value gives 0.
					sectionType = 0;
					val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						if ("continuous".equalsIgnoreCase(val)) {
							sectionType = 1;
						} else if ("next-column".equalsIgnoreCase(val)) {
							sectionType = 4;
						} else if ("even-page".equalsIgnoreCase(val)) {
							sectionType = 2;
						} else if ("odd-page".equalsIgnoreCase(val)) {
							sectionType = 3;
						}
					}
					this.layoutProps.setSectionType(sectionType);
				}// <w:pgSz>
				else if (parser.equalsName("pgSz")) {
					// Twips to points, with defaults of 11907 by 16839 twips, that is 595.35 by
					// 841.95 points.
					pageWidth = NumberParser
							.parseInt(parser.getAttributeValueINS("w"), 11907)
							/ 20.0F;
					f2 = NumberParser.parseInt(parser.getAttributeValueINS("h"),
							16839)
							/ 20.0F;
					val = parser.getAttributeValueINS("orient");
					i1 = 0;
					if (ColorParser.hasText(val)
							&& "landscape".equalsIgnoreCase(val)) {
						i1 = 1;
						PMP.setOrientation(0); // landscape
					}

					// Book-fold flow 2 doubles the long side, the width in landscape and the
					// height in portrait; flows 3 and 4 always double the width. For example,
					// portrait 595.35 by 841.95 under flow 2 becomes 595.35 by 1683.9.
					if (this.pageFlowType == 2) {
						if (i1 != 0) {
							pageWidth *= 2;
						} else {
							f2 *= 2;
						}
					}
					else if (this.pageFlowType == 3 || this.pageFlowType == 4) {
						pageWidth *= 2;
					}

					PS.setPageWidth(pageWidth);
					PS.setPageHeight(f2);
					// find the equivalent page size code
					PS.setPaperSize(PageSetup.paperSizeCode(pageWidth, f2));
				}// <w:pgMar>
				else if (parser.equalsName("pgMar")) {
					// Margins are converted to points and made non-negative with Math.abs, and
					// missing attributes give 0, so right=1800 becomes 90. Left, right and gutter
					// are also kept in locals for readColumns.
					PMP.setTopMargin(Math.abs(
							NumberParser.parseInt(parser.getAttributeValueINS("top"),
									0)
									/ 20.0F));
					rightMargin = Math.abs(
							NumberParser.parseInt(parser.getAttributeValueINS("right"),
									0)
									/ 20.0F);
					PMP.setRightMargin(rightMargin);
					PMP.setBottomMargin(Math.abs(
							NumberParser
									.parseInt(parser.getAttributeValueINS("bottom"),
											0)
									/ 20.0F));
					leftMargin = Math.abs(
							NumberParser.parseInt(parser.getAttributeValueINS("left"),
									0)
									/ 20.0F);
					PMP.setLeftMargin(leftMargin);
					PMP.setHeaderDistance(Math.abs(
							NumberParser
									.parseInt(parser.getAttributeValueINS("header"),
											0)
									/ 20.0F));
					PMP.setFooterDistance(Math.abs(
							NumberParser
									.parseInt(parser.getAttributeValueINS("footer"),
											0)
									/ 20.0F));
					gutter = Math.abs(
							NumberParser.parseInt(parser.getAttributeValueINS("gutter"),
									0)
									/ 20.0F);
					PMP.setGutter(gutter);
				}// <w:cols>
				else if (parser.equalsName("cols")) {
					// Captured as a node and processed after the loop, once page width, margins
					// and gutter are final, whatever order the children appear in.
					cols = new NodeListParser(parser, "cols");
				}// <w:docGrid>
				else if (parser.equalsName("docGrid")) {
					// A missing or unknown type leaves grid type 0.
					i1 = 0;
					val = parser.getAttributeValueINS("type");
					if (ColorParser.hasText(val)) {
						if ("lines".equalsIgnoreCase(val)) {
							i1 = 1;
						} else if ("lines-and-chars".equalsIgnoreCase(val)) {
							i1 = 2;
						} else if ("snap-to-chars".equalsIgnoreCase(val)) {
							i1 = 3;
						}
					}
					docGrid.setGridType(i1);

					// The line pitch defaults to 312 twips, which is 15.6 points.
					i1 = 312; // default value
					val = parser.getAttributeValueINS("line-pitch");
					if (ColorParser.hasText(val)) {
						i1 = NumberParser.parseInt(val, 312);
					}
					f1 = i1 / 20.0F;
					docGrid.setGridLinePitch(Math.abs(f1));

					i1 = 0; // default value
					val = parser.getAttributeValueINS("char-space");
					if (ColorParser.hasText(val)) {
						i1 = NumberParser.parseInt(val, 0);
					}
					// The pitch adds char-space, in 4096ths of a point, to charSpacingBase:
					// char-space 4096 with base 10.5 gives 11.5. The base reflects the slot-0
					// style only if the styles were read before this section.
					f1 = i1 / 4096F + this.charSpacingBase;
					docGrid.setGridCharPitch(Math.abs(f1));
				}// <w:lnNumType>
				else if (parser.equalsName("lnNumType")) {
					this.layoutProps.setLineNumbering(true);
					i1 = NumberParser.parseInt(parser
							.getAttributeValueINS("count-by"), 1);
					// A count-by outside 1 to 100, including unparseable text, falls back to 1.
					if (i1 < 1 || i1 > 100) {
						i1 = 1; // default
					}

					this.layoutProps.setLineNumberCountBy(i1);

					i1 = NumberParser.parseInt(parser
							.getAttributeValueINS("start"), 0);
					// The start is stored plus one, so 0 or a missing value becomes 1.
					this.layoutProps.setLineNumberStart(i1 + 1);

					val = parser.getAttributeValueINS("distance");
					this.layoutProps.setLineNumberDistance(NumberParser.parseInt(val, 0)
							/ 20.0F);

					// The restart mode is 0 when the attribute is missing or unknown.
					i1 = 0;
					val = parser.getAttributeValueINS("restart");
					if (ColorParser.hasText(val)) {
						if ("new-section".equals(val)) {
							i1 = 1;
						} else if ("continuous".equals(val)) {
							i1 = 2;
						}
					}
					this.layoutProps.setLineNumberRestart(i1);
				}// <w:textFlow>
				else if (parser.equalsName("textFlow")) {
					val = parser.getAttributeValueINS("val");
					// Text flow changes only when val is present; an unrecognised value gives 0.
					if (ColorParser.hasText(val)) {
						if ("tb-rl".equals(val)) {
							i1 = 1;
						} else if ("bt-lr".equals(val)) {
							i1 = 3;
						} else if ("lr-tb-v".equals(val)) {
							i1 = 4;
						} else if ("tb-rl-v".equals(val)) {
							i1 = 7;
						} else if ("tb-lr-v".equals(val)) {
							i1 = 2;
						} else {
							i1 = 0;
						}
						this.layoutProps.setTextFlow(i1);
					}
				}// <w:vAlign>
				else if (parser.equalsName("vAlign")) {
					val = parser.getAttributeValueINS("val");
					// A missing or unknown vAlign gives 0.
					i1 = 0;
					if (ColorParser.hasText(val)) {
						if ("center".equals(val)) {
							i1 = 1;
						} else if ("both".equals(val)) {
							i1 = 3;
						} else if ("bottom".equals(val)) {
							i1 = 2;
						}
					}
					this.layoutProps.setVerticalAlignment(i1);
				}// <w:titlePg/>
				else if (parser.equalsName("titlePg")) {
					// Kept in a local because the page numbering set after the loop depends on it.
					titlePage = 1;
					this.layoutProps.setTitlePage(true);
				}// <w:footnotePr>
				else if (parser.equalsName("footnotePr")) {
					readFootnoteProperties(parser);
				}// <w:endnotePr>
				else if (parser.equalsName("endnotePr")) {
					readEndnoteProperties(parser);
				}// <w:noEndnote/>
				else if (parser.equalsName("noEndnote")) {
					this.layoutProps.setNoEndnote(true);
				}// <w:formProt w:val="off"/>
				else if (parser.equalsName("formProt")) {
					// Only val off has an effect; the field then stays set for the rest of the
					// import.
					if ("off".equals(parser.getAttributeValueINS("val"))) {
						this.formProtDisabled = true;
						this.layoutProps.setFormProtection(false);
					}
				}// <w:hdr>
				else if (parser.equalsName("hdr")) {
					// A header reference without a type is ignored; any type other than even or
					// first goes to slot 1.
					val = parser.getAttributeValueINS("type");
					if (ColorParser.hasText(val)) {
						if ("even".equals(val)) {
							this.headerParts[0] = new NodeListParser(parser,
									"hdr");
						} else if ("first".equals(val)) {
							this.headerParts[2] = new NodeListParser(parser,
									"hdr");
						} else {
							this.headerParts[1] = new NodeListParser(parser,
									"hdr");
						}
					}
				}// <w:ftr>
				else if (parser.equalsName("ftr")) {
					val = parser.getAttributeValueINS("type");
					if (ColorParser.hasText(val)) {
						if ("even".equals(val)) {
							this.footerParts[0] = new NodeListParser(parser,
									"ftr");
						} else if ("first".equals(val)) {
							this.footerParts[2] = new NodeListParser(parser,
									"ftr");
						} else {
							this.footerParts[1] = new NodeListParser(parser,
									"ftr");
						}
					}
				}// <w:pgBorders>
				else if (parser.equalsName("pgBorders")) {
					readPageBorders(parser);
				}// <w:pgNumType>
				else if (parser.equalsName("pgNumType")) {
					// The format text comes from pageNumberFormat, which falls back to the first
					// code for unknown values.
					pageNumbering = new NumberingStyle(); // new page numbering
															// format record
					pageNumbering.setFormatSwitch(pageNumberFormat(parser
							.getAttributeValueINS("fmt"))); // get page number
															// format

					// get start value
					val = parser.getAttributeValueINS("start");
					// A start that is present is clamped to at least 0 and turns continuous
					// numbering off, so -3 becomes 0.
					if (ColorParser.hasText(val)) {
						i1 = NumberParser.parseInt(val, 0);
						if (i1 < 0) {
							i1 = 0; // default value
						}

						pageNumbering.setStart(i1);
						pageNumbering.setContinuous(false);
					} else // no start value
					{
						pageNumbering.setContinuous(true); // continue numbering
					}
					// get chapter numbering style
					val = parser.getAttributeValueINS("chap-style");
					if (ColorParser.hasText(val)) {
						// Chapter styles 1 to 9 map to outline levels 0 to 8; any other value maps
						// to 0.
						i1 = NumberParser.parseInt(val, 1);
						// outline level
						pageNumbering.setChapterLevel(i1 > 0 && i1 < 10 ? i1 - 1 : 0);
						pageNumbering.setIncludeChapter(true);
					}
					// get chapter separator
					val = parser.getAttributeValueINS("chap-sep");
					if (ColorParser.hasText(val)) {
						// The separator is the table index plus one, so a name missing from the
						// table yields 0.
						i1 = NameUtils.indexOf(
								ColorNames.CHAPTER_SEPARATORS, val);
						i1++;
						pageNumbering.setChapterSeparator(i1);
					}
				}// <w:paperSrc>
				else if (parser.equalsName("paperSrc")) {
					// Paper sources are stored only when given; unparseable text stores 0.
					val = parser.getAttributeValueINS("first");
					if (ColorParser.hasText(val)) {
						this.layoutProps.setFirstPaperSource(NumberParser.parseInt(val, 0));
					}

					val = parser.getAttributeValueINS("other");
					if (ColorParser.hasText(val)) {
						this.layoutProps.setOtherPaperSource(NumberParser.parseInt(val, 0));
					}
				}// <w:rtlGutter/>
				else if (parser.equalsName("rtlGutter")) {
					this.layoutProps.setGutterPosition(2);
				}// <w:bidi/>
				else if (parser.equalsName("bidi")) {
					val = parser.getAttributeValueINS("val");
					// A bare bidi element, with no val, counts as on.
					if (val == null || NameUtils.parseBoolean(val)) {
						this.layoutProps.setBidi(1);
					}
				}
			}// end of if statement
		}

		// Stores this section's header array at sectionIndex and grows the vector with null
		// entries as needed: with sectionIndex 2 on an empty vector the size becomes 3 and slots 0
		// and 1 stay null.
		if (this.headerGroups == null) {
			this.headerGroups = new Vector(this.sectionIndex); // estimated default size
		}
		if (this.headerGroups.size() <= this.sectionIndex) {
			this.headerGroups.setSize(this.sectionIndex + 1); // make sure array is big enough
		}
		this.headerGroups.set(this.sectionIndex, this.headerParts);

		if (this.footerGroups == null) {
			this.footerGroups = new Vector(this.sectionIndex); // estimated default size
		}
		if (this.footerGroups.size() <= this.sectionIndex) {
			this.footerGroups.setSize(this.sectionIndex + 1); // make sure array is big enough
		}
		this.footerGroups.set(this.sectionIndex, this.footerParts);

		// finalize column details
		if (cols != null) {
			// Runs after the loop, so the width and margins from pgSz and pgMar apply even when
			// cols came before them.
			readColumns(cols, pageWidth, leftMargin, rightMargin,
					gutter);
		}
		// The first page is numbered only when titlePg was absent.
		if (pageNumbering != null) {
			pageNumbering.setNumberFirstPage(titlePage == 0);
			this.layoutProps.setPageNumbering(pageNumbering);
		}

		// update grid
		this.layoutProps.setDocGrid(docGrid.toArray());

		// update margins and page size
		this.layoutProps.setPageMargins(PMP.toArray());

		this.layoutProps.setPageSize(PS.toArray());

		// update section format
		this.sectionFormat.setAttrs(this.layoutProps.toArray());
		// Cleared so the next paragraph or section reader starts from an empty holder.
		this.layoutProps.reset();
	}

	// Reads footnote properties

	private void readFootnoteProperties(XmlPullParser parser) throws Exception {
		int i1; // temporary integer value

		// Writes into layoutProps as part of the enclosing section. numFmt values missing from
		// NUMBER_FORMATS are ignored, numStart falls back to 1 when unparseable, and numRestart
		// recognises each-sect as 1 and each-page as 2, compared exactly.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:numFmt>
				if (parser.equalsName("numFmt")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						i1 = NameUtils.indexOf(ColorNames.NUMBER_FORMATS, val);
						if (i1 >= 0) {
							this.layoutProps.setFootnoteFormat(i1);
						}
					}
				}// <w:numStart>
				else if (parser.equalsName("numStart")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						this.layoutProps.setFootnoteStart(NumberParser.parseInt(val, 1));
					}

				}// <w:numRestart>
				else if (parser.equalsName("numRestart")) {
					String val = parser.getAttributeValueINS("val");
					if ("each-sect".equals(val)) {
						this.layoutProps.setFootnoteRestart(1);
					} else if ("each-page".equals(val)) {
						this.layoutProps.setFootnoteRestart(2);
					}
				}// <w:pos w:val="beneath-text"/>
				else if (parser.equalsName("pos")) {
					if ("beneath-text".equalsIgnoreCase(parser
							.getAttributeValueINS("val"))) {
						this.layoutProps.setFootnotePosition(1);
					}
				}
			}
		}
	}

	// Reads endnote properties

	private void readEndnoteProperties(XmlPullParser parser) throws Exception {
		int i1; // temporary integer value

		// Works like the footnote reader, but numRestart recognises only each-sect, compared
		// ignoring case, and no position element is read.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:numFmt>
				if (parser.equalsName("numFmt")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						i1 = NameUtils.indexOf(ColorNames.NUMBER_FORMATS, val);
						if (i1 >= 0) {
							this.layoutProps.setEndnoteFormat(i1);
						}
					}
				}// <w:numStart>
				else if (parser.equalsName("numStart")) {
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						this.layoutProps.setEndnoteStart(NumberParser.parseInt(val, 1));
					}
				}// <w:numRestart w:val="each-sect"/>
				else if (parser.equalsName("numRestart")) {
					if ("each-sect".equalsIgnoreCase(parser
							.getAttributeValueINS("val"))) {
						this.layoutProps.setEndnoteRestart(1);
					}
				}
			}
		}
	}

	// Converts page number format strings

	private String pageNumberFormat(String value) {
		// Looks the value up in BinderImpl.pageNumberFormats and returns the code at the same
		// index in pageNumberCodes, prefixed with a space; an unknown or missing value uses index
		// 0.
		int i1 = NameUtils.indexOf(BinderImpl.pageNumberFormats, value);
		if (i1 == -1) {
			i1 = 0;
		}

		return new StringBuilder(" ").append(
				DocumentConstants.pageNumberCodes[i1])
				.toString();
	}

	// Reads column count and widths from w:cols

	private void readColumns(NodeListParser colsNode, float pageWidth,
			float leftMargin, float rightMargin, float gutter)
			throws Exception {
		// Columns are written only for a count above 1; a missing count or a single column leaves
		// the section's column settings untouched.
		int i1 = NumberParser.parseInt(
				colsNode.getAttributeValueINS("num"), 1); // column count
		if (i1 > 1) {
			float[] colWidths = new float[i1]; // column width array
			float[] colSpaces = new float[i1]; // column space array

			// The gap defaults to 36 twips, 1.8 points, and seeds the first gap slot for the
			// equal-width case.
			float colSpace = Math
					.abs(NumberParser.parseInt(
							colsNode.getAttributeValueINS("space"), 36)
							/ 20.0F);
			colSpaces[0] = colSpace;

			// equal column widths
			boolean equalWidth = !"off".equals(colsNode
					.getAttributeValueINS("equalWidth"));
			// show line separators between columns
			boolean separator = "on".equals(colsNode
					.getAttributeValueINS("sep"));

			float width = 0;

			// Unequal columns: each w:col gives a width and the gap after it. The last column
			// always gets a gap of 0, and reading stops once the count is reached, so extra w:col
			// elements are ignored.
			if (equalWidth == false) {
				int i2 = 0; // number of defined column widths

				String endName = colsNode.getNameINS();
				while (colsNode.next() != 3 || !colsNode.equalsName(endName)) {
					if (colsNode.getEventType() == 2) {
						// <w:col>
						if (colsNode.equalsName("col")) {
							width = Math.abs(NumberParser.parseInt(colsNode
									.getAttributeValueINS("w"), 0) / 20F);
							colWidths[i2] = width;

							if (i2 + 1 == i1) {
								colSpaces[i2++] = 0;
								break;
							}

							String val = colsNode
									.getAttributeValueINS("space");
							colSpace = Math.abs(NumberParser.parseInt(val, 36) / 20F);
							colSpaces[i2++] = colSpace;
						}
					}
				}

				// fill the undefined widths
				while (i2 < i1) {
					// Columns that were not listed copy the previous width and gap, and the last
					// one keeps 0. With num 3 and one w:col of w 2000 and space 400 twips, the
					// widths are 100 points each and the gaps 20, 20 and 0.
					colWidths[i2] = colWidths[i2 - 1];
					if (i2 == i1 - 1) {
						colSpaces[i2] = 0;
					} else {
						colSpaces[i2] = colSpaces[i2 - 1];
					}

					i2++;
				}
			}// equalWidth: true
			else {
				// Equal columns: only the first width is stored; SprmUtil.equalColumnWidth
				// receives the page geometry, the gutter position and the gap array.
				width = SprmUtil.equalColumnWidth(i1, pageWidth, leftMargin,
						rightMargin, gutter, this.gutterPosition, colSpaces);
				colWidths[0] = width;
			}

			// update section columns
			DocUtil.setColumns(this.layoutProps, i1, colWidths, colSpaces,
					equalWidth, separator);
		}
	}

	/**
	 * Reads paragraph properties
	 * 
	 * @param parser the XmlPullParser
	 * @param attrs the AttributeSet
	 * @param frame the frame properties
	 * @param inStyle true if inside a style definition
	 * @return the frame properties, or null if they carry no frame data
	 */

	protected MathFont readParagraphProperties(
			XmlPullParser parser, AttributeSet2 attrs,
			MathFont frame, boolean inStyle) {
		try {
			// Outside a style the paragraph starts from slot 0 and the Normal style's frame; a
			// pStyle later in the element replaces both.
			if (!inStyle) {
				// default style
				this.layoutProps.setStyleIndex(0);
				// frame properties of the "Normal" style
				frame = (MathFont) this.paraStyles
						.get("Normal".hashCode());
				if (frame != null) {
					frame = MathFont.copy(frame);
				}
			}

			// deferred paragraph properties
			NodeListParser sectNode = null;
			// These children are captured and handled only after layoutProps has been flushed into
			// attrs, because their readers fill and reset the same holder.
			NodeListParser rPrNode = null;
			NodeListParser annotationNode = null;

			NodeListParser runNode = null;
			// The list found in listPr feeds the indent resolution after the loop.
			boolean hasList = false; // the paragraph has list properties
			Integer listId = null; // current list
			byte listLevel = -1; // the paragraph list level (0 to 8)

			// left and right indent support
			int rightTwips = 0;
			// For each indent the code keeps the twips value, whether the twips attribute
			// appeared, and whether a character-unit attribute appeared and was nonzero. After the
			// loop these decide whether twips, characters or the inherited value wins.
			boolean hasRight = false; // right indent present in paragraph
			boolean rightCharsNonZero = false; // right character indent exists
												// and is nonzero
			boolean hasRightChars = false; // right character indent present in
											// paragraph
			int leftTwips = 0;
			boolean hasLeft = false; // left indent present in paragraph
			boolean leftCharsNonZero = false; // left character indent exists and
												// is nonzero
			boolean hasLeftChars = false; // left character indent present in
											// paragraph
			int hangingTwips = 0;
			boolean hasHanging = false; // hanging indent present in paragraph
			boolean isFirstLine = false; // indent given as first-line
			boolean hangingCharsNonZero = false; // hanging character indent
													// exists and is nonzero
			boolean hasHangingChars = false; // hanging character indent present
												// in paragraph

			String val; // generic attribute value
			int i1; // temporary integer value
			float f1; // temporary measurement value

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				// XmlPullParser.START_TAG
				if (parser.getEventType() == 2) {
					// <w:jc>
					if (parser.equalsName("jc")) {
						// An unknown jc value leaves the alignment inherited from the style.
						val = parser.getAttributeValueINS("val");

						if (ColorParser.hasText(val)) {
							if ("left".equals(val)) {
								this.layoutProps.setAlignment(0);
							} else if ("center".equals(val)) {
								this.layoutProps.setAlignment(1);
							} else if ("right".equals(val)) {
								this.layoutProps.setAlignment(2);
							} else if ("both".equals(val)) {
								this.layoutProps.setAlignment(3);
							} else if ("distribute".equals(val)) {
								this.layoutProps.setAlignment(4);
							}
						}
					}// <w:textAlignment>
					else if (parser.equalsName("textAlignment")) {
						val = parser.getAttributeValueINS("val");

						if (ColorParser.hasText(val)) {
							if ("auto".equals(val)) {
								this.layoutProps.setTextAlignment(4);
							} else if ("top".equals(val)) {
								this.layoutProps.setTextAlignment(0);
							} else if ("center".equals(val)) {
								this.layoutProps.setTextAlignment(1);
							} else if ("baseline".equals(val)) {
								this.layoutProps.setTextAlignment(2);
							} else if ("bottom".equals(val)) {
								this.layoutProps.setTextAlignment(3);
							}
						}
					}// <w:ind .../>
					else if (parser.equalsName("ind")) {
						// left indent
						val = parser.getAttributeValueINS("left");
						if (ColorParser.hasText(val)) {
							hasLeft = true;
							// Twips indents are wrapped into plus or minus 31680 by wrapMeasure
							// and converted to points only after the loop.
							leftTwips = wrapMeasure(
									NumberParser.parseInt(val, 0), 31680);
						}
						// left character indent
						val = parser.getAttributeValueINS("left-chars");
						if (ColorParser.hasText(val)) {
							int leftChar = NumberParser
									.parseInt(val, 0);
							hasLeftChars = true;
							// A zero character indent counts as present but not nonzero, which
							// later lets the twips value through. Nonzero values are stored in
							// hundredths, so 150 becomes 1.5 characters.
							if (leftChar != 0) {
								leftCharsNonZero = true;

								leftChar = wrapMeasure(leftChar, 31680);
								f1 = leftChar / 100F;
								this.layoutProps.setLeftIndentChars(f1);
							}
						}
						// right indent
						val = parser.getAttributeValueINS("right");
						if (ColorParser.hasText(val)) {
							hasRight = true;
							rightTwips = wrapMeasure(
									NumberParser.parseInt(val, 0), 31680);
						}
						// right character indent
						val = parser.getAttributeValueINS("right-chars");
						if (ColorParser.hasText(val)) {
							int rightChar = NumberParser
									.parseInt(val, 0);
							hasRightChars = true;
							if (rightChar != 0) {
								rightCharsNonZero = true;
								rightChar = wrapMeasure(rightChar, 31680);
								f1 = rightChar / 100F;
								this.layoutProps.setRightIndentChars(f1);
							}
						}
						// hanging indent
						val = parser.getAttributeValueINS("hanging");
						if (ColorParser.hasText(val)) {
							hasHanging = true;
							// hanging is stored negated and first-line as given, so both share
							// hangingTwips; when both are present, hanging wins.
							hangingTwips = wrapMeasure(-NumberParser
									.parseInt(val, 0), 31680);
						} else {
							val = parser.getAttributeValueINS("first-line");
							if (ColorParser.hasText(val)) {
								hasHanging = true;
								isFirstLine = true;
								hangingTwips = wrapMeasure(NumberParser
										.parseInt(val, 0), 31680);
							}
						}

						// hanging character indent
						val = parser.getAttributeValueINS("hanging-chars");
						if (ColorParser.hasText(val)) {
							int hangingChar = NumberParser
									.parseInt(val, 0);
							hasHangingChars = true;
							if (hangingChar != 0) {
								hangingCharsNonZero = true;

								hangingChar = wrapMeasure(hangingChar, 31680);
								// A character hanging is packed as the value shifted left one with
								// the low bit set: hanging-chars 200 gives 1 | (-200 << 1) = -399.
								// The twips path after the loop writes the same key with the low
								// bit clear.
								this.layoutProps.setAttribute(-325, 1 | (-hangingChar << 1));
							}
						} else {
							val = parser.getAttributeValueINS("first-line-chars");
							if (ColorParser.hasText(val)) {
								int firstLineChar = NumberParser
										.parseInt(val, 0);
								hasHangingChars = true;
								if (firstLineChar != 0) {
									hangingCharsNonZero = true;
									firstLineChar = wrapMeasure(firstLineChar,
											31680);
									this.layoutProps
											.setAttribute(-325, 1 | (firstLineChar << 1));
								}
							}
						}
					}// <w:outlineLvl>
					else if (parser.equalsName("outlineLvl")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// A present value outside 0 to 8, or unparseable text (default 9),
							// marks body text; levels are stored plus one, so 0 becomes 1.
							i1 = NumberParser.parseInt(val, 9);
							if (i1 < 0 || i1 > 8) {
								this.layoutProps.setOutlineLevel(0); // body text
							} else // heading level
							{
								this.layoutProps.setOutlineLevel(i1 + 1);
							}
						}
					}// <w:adjustRightInd>
					else if (parser.equalsName("adjustRightInd")) {
						val = parser.getAttributeValueINS("val");
						// Toggle pattern used by the elements below: the flag is on unless val is
						// exactly off, so a bare element switches it on.
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setAdjustRightIndent(true);
						} else {
							this.layoutProps.setAdjustRightIndent(false);
						}
					}// <w:spacing>
					else if (parser.equalsName("spacing")) {
						// space before
						val = parser.getAttributeValueINS("before");
						if (ColorParser.hasText(val)) {
							// Spacing in twips is clamped to 0 through 31680 and converted to
							// points, so 240 becomes 12.
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							f1 = i1 / 20F; // convert value to points
							this.layoutProps.setSpaceBefore(f1);
						}
						// space after
						val = parser.getAttributeValueINS("after");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							f1 = i1 / 20F; // convert value to points
							this.layoutProps.setSpaceAfter(f1);
						}
						// spacing before, lines
						val = parser.getAttributeValueINS("before-lines");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							// Line-based spacing is given in hundredths of a line, so 100 becomes
							// 1.0.
							f1 = i1 / 100F;
							this.layoutProps.setSpaceBeforeLines(f1);
						}
						// spacing after, lines
						val = parser.getAttributeValueINS("after-lines");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							f1 = i1 / 100F;
							this.layoutProps.setSpaceAfterLines(f1);
						}
						// space before - auto adjust
						val = parser.getAttributeValueINS("before-autospacing");
						if (ColorParser.hasText(val)) {
							if ("off".equals(val)) {
								this.layoutProps.setAutoSpaceBefore(false);
							} else {
								this.layoutProps.setAutoSpaceBefore(true);
							}
						}
						// space after - auto adjust
						val = parser.getAttributeValueINS("after-autospacing");
						if (ColorParser.hasText(val)) {
							if ("off".equals(val)) {
								this.layoutProps.setAutoSpaceAfter(false);
							} else {
								this.layoutProps.setAutoSpaceAfter(true);
							}
						}

						// line spacing rule, defaults to exact
						int lineRule = 4;
						// A missing or unknown line-rule is treated as exact (4); auto is 5 and
						// at-least is 3.
						val = parser.getAttributeValueINS("line-rule");
						if (ColorParser.hasText(val)) {
							if ("auto".equalsIgnoreCase(val)) {
								lineRule = 5;
							} else if ("exact".equalsIgnoreCase(val)) {
								lineRule = 4;
							} else if ("at-least".equalsIgnoreCase(val)) {
								lineRule = 3;
							}
						}
						// line spacing value
						val = parser.getAttributeValueINS("line");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							// A negative line value stores its magnitude in points and switches
							// the rule, exact to 3 and anything else to 4; -360 gives 18 points.
							// Values below -31680 are clamped.
							if (i1 < 0) {
								if (lineRule == 4) {
									this.layoutProps.setLineSpacingRule(3);
								} else {
									this.layoutProps.setLineSpacingRule(4);
								}

								if (i1 < -31680) {
									i1 = -31680;
								}

								f1 = -i1 / 20F;
								this.layoutProps.setLineSpacing(f1);
							} else {
								if (i1 > 31680) {
									i1 = 31680;
								}

								// Under auto, 240, 360 and 480 map to fixed rules 0, 1 and 2, and
								// other values become rule 5 with a multiple, so 300 gives 1.25
								// lines. Exact and at-least store points, so 360 gives 18.
								if (lineRule != 4 && lineRule != 3) {
									if (i1 == 240) // single line
									{
										this.layoutProps.setLineSpacingRule(0);
									} else if (i1 == 360) // 1.5 lines
									{
										this.layoutProps.setLineSpacingRule(1);
									} else if (i1 == 480) // 2 lines
									{
										this.layoutProps.setLineSpacingRule(2);
									} else // multiple (240ths of a line)
									{
										this.layoutProps.setLineSpacingRule(5);
										f1 = i1 / 240F;
										this.layoutProps.setLineSpacing(f1);
									}
								} else {
									this.layoutProps.setLineSpacingRule(lineRule);
									f1 = i1 / 20F;
									this.layoutProps.setLineSpacing(f1);
								}
							}
						}
					}// <w:contextualSpacing>
					else if (parser.equalsName("contextualSpacing")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setContextualSpacing(true);
						} else {
							this.layoutProps.setContextualSpacing(false);
						}
					}// <w:snapToGrid>
					else if (parser.equalsName("snapToGrid")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setSnapToGrid(true);
						} else {
							this.layoutProps.setSnapToGrid(false);
						}
					}// <w:widowControl>
					else if (parser.equalsName("widowControl")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setWidowControl(true);
						} else {
							this.layoutProps.setWidowControl(false);
						}
					}// <w:keepNext>
					else if (parser.equalsName("keepNext")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setKeepNext(true);
						} else {
							this.layoutProps.setKeepNext(false);
						}
					}// <w:keepLines>
					else if (parser.equalsName("keepLines")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setKeepLines(true);
						} else {
							this.layoutProps.setKeepLines(false);
						}
					}// <w:pageBreakBefore>
					else if (parser.equalsName("pageBreakBefore")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setPageBreakBefore(true);
						} else {
							this.layoutProps.setPageBreakBefore(false);
						}
					}// <w:suppressLineNumbers>
					else if (parser.equalsName("suppressLineNumbers")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setSuppressLineNumbers(true);
						} else {
							this.layoutProps.setSuppressLineNumbers(false);
						}
					}// <w:suppressAutoHyphens/>
					else if (parser.equalsName("suppressAutoHyphens")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setSuppressAutoHyphens(true);
						} else {
							this.layoutProps.setSuppressAutoHyphens(false);
						}
					}// <w:kinsoku>
					else if (parser.equalsName("kinsoku")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setKinsoku(true);
						} else {
							this.layoutProps.setKinsoku(false);
						}
					}// <w:wordWrap>
					else if (parser.equalsName("wordWrap")) {
						val = parser.getAttributeValueINS("val");
						// The sense is reversed here: only wordWrap off turns word break on.
						if ((ColorParser.hasText(val) && "off".equals(val)) == true) {
							this.layoutProps.setWordBreak(true);
						} else {
							this.layoutProps.setWordBreak(false);
						}
					}// <w:overflowPunct>
					else if (parser.equalsName("overflowPunct")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setOverflowPunctuation(true);
						} else {
							this.layoutProps.setOverflowPunctuation(false);
						}

					}// <w:topLinePunct>
					else if (parser.equalsName("topLinePunct")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setTopLinePunctuation(true);
						} else {
							this.layoutProps.setTopLinePunctuation(false);
						}
					}// <w:autoSpaceDE>
					else if (parser.equalsName("autoSpaceDE")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setAutoSpaceDE(true);
						} else {
							this.layoutProps.setAutoSpaceDE(false);
						}
					}// <w:autoSpaceDN>
					else if (parser.equalsName("autoSpaceDN")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setAutoSpaceDN(true);
						} else {
							this.layoutProps.setAutoSpaceDN(false);
						}
					}// <w:bidi>
					else if (parser.equalsName("bidi")) {
						val = parser.getAttributeValueINS("val");
						// Only bidi off gives left-to-right; a bare element gives right-to-left.
						if ((ColorParser.hasText(val) && "off".equals(val)) == true) {
							this.layoutProps.setBidi(0); // left-to-right
						} else {
							this.layoutProps.setBidi(1); // right-to-left
						}
					}// <w:tabs><w:tab .../> ... </w:tabs>
					else if (parser.equalsName("tabs")) {
						readTabs(parser);
					}// <w:listPr><w:ilfo w:val="1"/><w:ilvl w:val="0"/></w:listPr>
					else if (parser.equalsName("listPr")) {
						boolean hasLevel = false;

						// Without list instances from readNumbering the element is skipped, and
						// its children are then passed over by the outer loop, where none of them
						// match.
						if (this.listInstanceIds == null) {
							continue; // no lists defined
						}
						// get list ID, level
						while (parser.next() != 3 || !parser.equalsName("listPr")) {
							if (parser.getEventType() == 2) {
								if (parser.equalsName("ilfo")) {
									hasLevel = true;
									hasList = true;
									val = parser.getAttributeValueINS("val");
									if (ColorParser.hasText(val)) {
										// ilfo is looked up as a string key. An unknown ilfo
										// leaves listId null, so the ilfo or ilvl that was seen
										// only clears the list below.
										listId = (Integer) this.listInstanceIds
												.get(val);
									}
								} else if (parser.equalsName("ilvl")) {
									hasLevel = true;
									listLevel = (byte) NumberParser.parseInt(parser
											.getAttributeValueINS("val"), 0);
								}
							}
						}

						// list ID, level found
						if (listId != null && hasLevel) {
							this.layoutProps.setListId(listId);

							// A level outside 0 to 8, including the -1 start value when no ilvl
							// appeared, falls back to the level already in layoutProps, then to 0.
							if (listLevel < 0 || listLevel > 8) {
								listLevel = this.layoutProps.getListLevel(); // inherit
																				// level
								if (listLevel < 0 || listLevel > 8) {
									listLevel = 0; // topmost level
								}
							}

							this.layoutProps.setListLevel(listLevel);

							// Table 52 holds list records by slot; when the record has a base
							// list, as cloned instances do, that base slot is marked used as well.
							ParagraphStub listStub = (ParagraphStub) this.docData.getAt(52, listId);
							i1 = listStub.getBaseList();
							// mark base list as in use
							if (i1 > -1) {
								this.usedListFlags[i1] = true;
							}
							// mark current list as in use
							this.usedListFlags[listId] = true;
						} else if (hasLevel) {
							// -1 tells the indent resolution below that there is no list.
							listId = -1;
							// no list
							this.layoutProps.setListId(-1);
						}// end of if statement
					}// <w:pBdr>
					else if (parser.equalsName("pBdr")) {
						readParagraphBorders(parser);
					}// <w:shd>
					else if (parser.equalsName("shd")) {
						this.layoutProps.setParagraphShading(readShading(parser));
					}// <w:framePr>
					else if (parser.equalsName("framePr")) {
						if (frame == null) {
							// frame may already hold the style's copy; the attributes below
							// overwrite only what they name.
							frame = new MathFont(); // new empty frame
						}

						// drop cap style
						val = parser.getAttributeValueINS("drop-cap");
						if (ColorParser.hasText(val)) {
							if ("drop".equalsIgnoreCase(val)) {
								frame.elriNor = 1;
							} else if ("margin".equalsIgnoreCase(val)) {
								frame.elriNor = 2; // in-margin drop cap
							}
						}

						// drop cap height in lines
						val = parser.getAttributeValueINS("lines");
						if (ColorParser.hasText(val)) {
							// The drop-cap line count is clamped to 1 through 10.
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 1) {
								i1 = 1;
							} else if (i1 > 10) {
								i1 = 10;
							}
							frame.lines = (byte) i1;
						}

						// frame width
						val = parser.getAttributeValueINS("w");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							// A width of 0 means automatic; other widths are clamped to 1 through
							// 31680 twips.
							if (i1 == 0) // auto
							{
								frame.autoWidth = true;
							} else {
								if (i1 < 1) {
									i1 = 1;
								} else if (i1 > 31680) {
									i1 = 31680;
								}

								frame.autoWidth = false;
								frame.width = i1;
							}
						}

						// frame height; positive only for an exact height
						boolean usePositive = false;
						val = parser.getAttributeValueINS("h-rule");
						if (ColorParser.hasText(val)) {
							if ("exact".equalsIgnoreCase(val)) {
								usePositive = true;
							} else if ("auto".equalsIgnoreCase(val)) {
								frame.autoHeight = true;
								frame.height = 0;
							}
						}

						val = parser.getAttributeValueINS("h");
						if (ColorParser.hasText(val)) {
							// The height is folded into 16 bits: reduced mod 32768, with values
							// above 31680 shifted negative. Results in (-1088, 0] mean automatic;
							// other negatives get 32768 added, and the sign then records whether
							// h-rule was exact. For example, 1440 gives 1440 with exact and -1440
							// without it.
							i1 = NumberParser.parseInt(val, 0);
							i1 %= 32768;
							if (i1 > 31680) {
								i1 -= 32768;
							}

							if (i1 > -1088 && i1 <= 0) {
								frame.autoHeight = true;
								frame.height = 0;
							} else {
								if (i1 < 0) {
									i1 += 32768;
								}

								frame.autoHeight = false;
								// set positive or negative value
								frame.height = usePositive ? i1 : -i1;
							}
						}

						// horizontal anchor
						val = parser.getAttributeValueINS("hanchor");
						if (ColorParser.hasText(val)) {
							if ("margin".equalsIgnoreCase(val)) {
								frame.horizontalAnchor = 1;
							} else if ("page".equalsIgnoreCase(val)) {
								frame.horizontalAnchor = 2;
							} else {
								frame.horizontalAnchor = 0;
							}
						}

						// vertical anchor
						val = parser.getAttributeValueINS("vanchor");
						if (ColorParser.hasText(val)) {
							frame.hasVerticalAnchor = true;
							if ("page".equalsIgnoreCase(val)) {
								frame.verticalAnchor = 1;
							} else if ("text".equalsIgnoreCase(val)) {
								frame.verticalAnchor = 2;
							} else
							{
								frame.verticalAnchor = 0;
							}
						}

						// frame X position
						val = parser.getAttributeValueINS("x");
						if (ColorParser.hasText(val)) {
							// x and y are wrapped to plus or minus 31680 twips and narrowed to
							// short; a y position also marks the position as absolute.
							frame.x = (short) wrapMeasure(
									NumberParser.parseInt(val, 0), 31680);
						}
						// frame Y position
						val = parser.getAttributeValueINS("y");
						if (ColorParser.hasText(val)) {
							frame.hasVerticalPosition = true;
							frame.absoluteY = true;

							frame.y = (short) wrapMeasure(NumberParser
									.parseInt(val, 0), 31680);
						}
						// frame X alignment
						val = parser.getAttributeValueINS("x-align");
						if (ColorParser.hasText(val)) {
							// Named alignments replace x with negative codes, overriding a numeric
							// x given in the same element.
							if ("right".equalsIgnoreCase(val)) {
								frame.x = -8;
							} else if ("center".equalsIgnoreCase(val)) {
								frame.x = -4;
							} else if ("inside".equalsIgnoreCase(val)) {
								frame.x = -12;
							} else if ("outside".equalsIgnoreCase(val)) {
								frame.x = -16;
							} else {
								frame.x = 0;
							}
						}

						// frame Y alignment
						val = parser.getAttributeValueINS("y-align");
						// A named y alignment makes the position relative with negative codes; an
						// unknown name gives 1, the same value the default check below treats as
						// unset.
						if (ColorParser.hasText(val)) {
							frame.hasVerticalPosition = true;
							frame.absoluteY = false;

							if ("top".equalsIgnoreCase(val)) {
								frame.y = -4;
							} else if ("bottom".equalsIgnoreCase(val)) {
								frame.y = -12;
							} else if ("center".equalsIgnoreCase(val)) {
								frame.y = -8;
							} else if ("inside".equalsIgnoreCase(val)) {
								frame.y = -16;
							} else if ("outside".equalsIgnoreCase(val)) {
								frame.y = -20;
							} else
							{
								frame.y = 1;
							}
						}

						// horizontal distance from text
						val = parser.getAttributeValueINS("hspace");
						// Distances from the text are clamped to 0 through 31680 twips.
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							frame.horizontalSpace = (short) i1;
						}
						// vertical distance from text
						val = parser.getAttributeValueINS("vspace");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							if (i1 < 0) {
								i1 = 0;
							} else if (i1 > 31680) {
								i1 = 31680;
							}

							frame.verticalSpace = (short) i1;
						}
						// wrap mode
						val = parser.getAttributeValueINS("wrap");
						if (ColorParser.hasText(val)) {
							if ("not-beside".equalsIgnoreCase(val)) {
								frame.wrap = 1;
							} else if ("around".equalsIgnoreCase(val)) {
								frame.wrap = 2;
							} else if ("auto".equalsIgnoreCase(val)) {
								frame.wrap = 0;
							}
						}

						// anchor lock
						val = parser.getAttributeValueINS("anchor-lock");
						if (ColorParser.hasText(val)) {
							frame.anchorLock = !"off".equals(val);
						}

						// frame properties that only hold defaults are dropped
						if (frame.autoWidth == true && frame.autoHeight == true
								&& frame.wrap == 0 && frame.horizontalAnchor == 0
								&& frame.verticalAnchor == 0 && frame.x == 0
								&& frame.absoluteY == false && frame.y == 1) {
							// Dropping the frame makes the method return null, so callers store no
							// frame for this paragraph or style.
							frame = null;
						}

					}// <w:annotation w:type="Word.Formatting">
					else if (parser.equalsName("annotation")) {
						// Only formatting revisions that carry an id are captured; they are
						// replayed after the flush so the old properties can be compared with the
						// new ones.
						if (ColorParser.hasText(parser
								.getAttributeValueINS("id"))) {
							if ("Word.Formatting"
									.equalsIgnoreCase(parser
											.getAttributeValueINS("type"))) { // paragraph
												// formatting
												// revision
								annotationNode = new NodeListParser(parser,
										"annotation");
							}
						}
					} else if (!inStyle) {
						// <w:pStyle>
						if (parser.equalsName("pStyle")) {
							// An unknown style ID leaves slot 0 and the Normal frame in place; a
							// known one replaces the frame with the style's own copy, or with null
							// when the style has none.
							val = parser.getAttributeValueINS("val");
							if (ColorParser.hasText(val)) {
								// retrieve style index
								i1 = styleIndexOf(val);
								if (i1 > -1) {
									// save style index as paragraph attribute
									this.layoutProps.setStyleIndex(i1);
									// mark style as in use
									if (this.usedStyleIds.contains(i1) == false) {
										this.usedStyleIds.add(i1);
									}
									// frame properties of the style
									frame = (MathFont) paraStyles.get(val
											.hashCode());
									if (frame != null) {
										frame = MathFont.copy(frame);
									}
								}
							}
						}// <w:sectPr>
						else if (parser.equalsName("sectPr")) {
							sectNode = new NodeListParser(parser, "sectPr");
						}// <w:rPr>
						else if (parser.equalsName("rPr")) {
							// paragraph mark run properties
							rPrNode = new NodeListParser(parser, "rPr");
						}// <w:textDirection/>
						else if (parser.equalsName("textDirection")) {
							// Text direction is kept only on an existing frame; without a frame
							// from the style or from an earlier framePr it is ignored.
							if (frame != null) {
								val = parser.getAttributeValueINS("val");
								if (ColorParser.hasText(val)) {
									if ("bt-lr".equals(val)) {
										frame.textDirection = 2;
									} else if ("tb-rl-v".equals(val)) {
										frame.textDirection = 1;
									} else if ("tb-rl".equals(val)) {
										frame.textDirection = 3;
									} else if ("lr-tb-v".equals(val)) {
										frame.textDirection = 4;
									} else if ("tb-lr-v".equals(val)) {
										frame.textDirection = 7;
									}
								}
							}
						} else if (parser.equalsName("r")) {
							// A run nested in the properties is passed to the importer's
							// readContent after the flush.
							runNode = new NodeListParser(parser, "r");
						}
					}
				}
			}

			// right indent
			if (rightCharsNonZero == false) {
				// The right indent in twips wins when no nonzero right-chars exists and either the
				// paragraph gave a zero right-chars or the style has none, so right=720 gives 36
				// points. If only a zero right-chars was given over inherited characters, the
				// indent becomes the inherited character value times 5.
				if (hasRight
						&& (hasRightChars || this.layoutProps.hasRightIndentChars() == false)) {
					f1 = rightTwips / 20F;
					this.layoutProps.setRightIndent(f1);
				} else if (hasRight == false && hasRightChars
						&& this.layoutProps.hasRightIndentChars()) {
					f1 = this.layoutProps.getRightIndentChars() * 5;
					this.layoutProps.setRightIndent(f1);
				}
			}

			// set when the first-line indent has been updated here
			boolean hasHangChar = false;

			// update first-line indent from twips
			if (hasHanging && hangingCharsNonZero == false
					&& (hasHangingChars || this.layoutProps.hasFirstLineChars() == false)) {
				// A twips hanging is stored as twips times 5, shifted left one with the low bit
				// clear: hanging 420 gives -420 * 5 << 1 = -4200.
				hasHangChar = true;
				i1 = hangingTwips * 5;
				this.layoutProps.setAttribute(-325, i1 << 1);
			} else if (hasHanging == false && hangingCharsNonZero == false
					&& hasHangingChars && !hasList
					&& this.layoutProps.hasFirstLineChars()) {
				// update first-line indent from characters
				hasHangChar = true;
				// With no twips hanging, a zero first-line-chars over inherited characters and no
				// list, the inherited character count is converted to points with baseCharWidth.
				f1 = this.layoutProps.getFirstLineChars();
				f1 *= baseCharWidth(this.layoutProps);
				this.layoutProps.setFirstLineIndent(f1);
			}

			// left indent update
			if (hasLeft && leftCharsNonZero == false
					&& (hasLeftChars || this.layoutProps.hasLeftIndentChars() == false)) {
				// hanging indent mode
				if (this.layoutProps.getSpecialIndent() == 2) {
					// Hanging mode (special indent 2). Without inherited first-line characters,
					// the character value is subtracted from the points. Otherwise the left and
					// hanging twips are summed, with first-line flipped back in sign: left 720
					// with hanging 360 gives (720 - 360) / 20 = 18 points, and a left of 0 changes
					// nothing.
					float charIndent = this.layoutProps.getFirstLineChars();
					if (this.layoutProps.hasFirstLineChars() == false) {
						f1 = leftTwips / 20F - charIndent;
						this.layoutProps.setLeftIndent(f1);
					}
					else if (leftTwips != 0) {
						if (isFirstLine) {
							hangingTwips = -hangingTwips;
						}
						f1 = (leftTwips + hangingTwips) / 20F;
						this.layoutProps.setLeftIndent(f1);
					}
				}
				else {
					f1 = leftTwips / 20F;
					this.layoutProps.setLeftIndent(f1);
				}
			}
			// left indent derived from the hanging indent
			else if (leftCharsNonZero == false
					&& (hasHangChar || hangingCharsNonZero)
					&& this.layoutProps.hasLeftIndentChars() == false) {
				// No usable left value, but a hanging was set: the left indent is rebuilt from the
				// list level's indent, or in hanging mode from the current or style left indent.
				int documentMode = this.layoutProps.getSpecialIndent();
				if (hasList) {
					f1 = 0; // left indent
					// The level record for this list and level supplies the base indent; a missing
					// record gives 0.
					Paragraph listNumbering = ListNumbering
							.getLevel(this.docBuilder,
									listId,
									listLevel);
					if (listNumbering != null) {
						f1 = listNumbering.getIndent();
					}

					if (documentMode == 2) {
						// hanging indent mode
						if (hasHangChar) {
							this.layoutProps.setLeftIndent(f1 + hangingTwips / 20F);
						} else {
							this.layoutProps.setLeftIndent(f1 - this.layoutProps.getFirstLineChars()
									* baseCharWidth(this.layoutProps));
						}
					} else {
						this.layoutProps.setLeftIndent(f1);
					}
				} else if (hangingCharsNonZero == false && documentMode == 2) {
					boolean usedStyleIndent = false;
					f1 = this.layoutProps.getLeftIndent();
					// style of the paragraph
					i1 = this.layoutProps.getStyleIndex();

					// A style that is itself in hanging mode contributes its own left indent too,
					// and the hanging is added once on top.
					if (i1 >= 0 && i1 < this.styleCount) {
						StyleEntry styleEntry = (StyleEntry) this.tableStyles
								.get(i1);
						if (styleEntry != null
								&& this.styleHelper.getSpecialIndentType(styleEntry.state) == 2) {
							usedStyleIndent = true;
							// include the style's indent
							this.layoutProps.setLeftIndent(f1
									+ this.styleHelper.getLeftIndent(styleEntry.state)
									+ hangingTwips / 20F);
						}
					}
					if (!usedStyleIndent) {
						this.layoutProps.setLeftIndent(f1 + hangingTwips / 20F);
					}
				}
			}
			else if (hasList == false && hasLeftChars && leftCharsNonZero == false
					&& this.layoutProps.hasLeftIndentChars()) {
				// A zero left-chars over inherited characters, with no list, resets the left
				// indent to 0.
				this.layoutProps.setLeftIndent(0.0F);
			}

			// update paragraph properties
			if (inStyle == false) {
				// Flushing here frees layoutProps for the deferred readers below, each of which
				// fills and resets it in turn.
				attrs.setAttrs(this.layoutProps.toArray());
				this.layoutProps.reset();

				if (sectNode != null) {
					// Section properties go to sectionFormat, not to attrs.
					readSectionProperties(sectNode);
				}

				if (rPrNode != null) {
					// paragraph mark formatting
					readRunProperties(rPrNode, defaultFormat, false);
				}

				if (annotationNode != null) {
					// paragraph formatting revision
					readParagraphRevision(annotationNode, attrs);
				}

				if (runNode != null) {
					context.readContent(runNode);
					return frame;
				}
			}
		}
		catch (Exception e) {
			// Any exception is logged, and the frame built so far is returned.
			ObjectLayouter.logException(e);
		}

		return frame;
	}

	// Reads page border properties from w:pgBorders

	private void readPageBorders(XmlPullParser parser) throws Exception {
		// pageBorderProps gathers display, offset, z-order and the per-side gaps and shadow that
		// readBorder writes; each side's line style goes to layoutProps.
		this.pageBorderProps.reset();

		// display mode
		String val = parser.getAttributeValueINS("display");

		// A missing display sets neither flag, leaving the border on all pages.
		if ("first-page".equals(val)) {
			this.pageBorderProps.setFirstPageOnly(true);
		} // first page only
		else if ("not-first-page".equals(val)) {
			this.pageBorderProps.setExceptFirstPage(true);
		} // all pages but first

		// offset reference
		val = parser.getAttributeValueINS("offset-from");

		// Any value but page, including a missing one, measures from the text.
		if ("page".equals(val)) {
			this.pageBorderProps.setOffsetFrom(1);
		}// distance from page edge
		else // "text"
		{
			this.pageBorderProps.setOffsetFrom(0);
		}// distance from text

		// border position over text
		val = parser.getAttributeValueINS("z-order");

		// Any value but back puts the border in front.
		if ("back".equals(val)) {
			this.pageBorderProps.setInFront(false);
		} else // "front"
		{
			this.pageBorderProps.setInFront(true);
		}

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:top>
				if (parser.equalsName("top")) {
					// Side codes 0 to 3 select the gap default and the gap slot in readBorder.
					this.layoutProps
							.setPageBorderTop(readBorder(
									parser, 0, true));
				}// <w:left>
				else if (parser.equalsName("left")) {
					this.layoutProps
							.setPageBorderLeft(readBorder(
									parser, 1, true));
				}// <w:bottom>
				else if (parser.equalsName("bottom")) {
					this.layoutProps
							.setPageBorderBottom(readBorder(
									parser, 2, true));
				}// <w:right>
				else if (parser.equalsName("right")) {
					this.layoutProps
							.setPageBorderRight(readBorder(
									parser, 3, true));
				}
			}
		}

		// update border effects
		this.layoutProps.setBorderEffects(this.pageBorderProps.toArray());
	}

	// Reads paragraph border properties

	private void readParagraphBorders(XmlPullParser parser) throws Exception {
		// Same pattern without the page-only attributes; Between is matched with that exact
		// capitalisation and uses side 4, for which readBorder records no gap.
		this.pageBorderProps.reset();

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:top>
				if (parser.equalsName("top")) {
					this.layoutProps.setBorderTop(readBorder(
							parser, 0, false));
				}// <w:left>
				else if (parser.equalsName("left")) {
					this.layoutProps.setBorderLeft(readBorder(
							parser, 1, false));
				}// <w:bottom>
				else if (parser.equalsName("bottom")) {
					this.layoutProps.setBorderBottom(readBorder(
							parser, 2, false));
				}// <w:right>
				else if (parser.equalsName("right")) {
					this.layoutProps.setBorderRight(readBorder(
							parser, 3, false));
				}// <w:Between>
				else if (parser.equalsName("Between")) {
					this.layoutProps.setBorderBetween(readBorder(
							parser, 4, false));
				}
			}
		}

		// update border effects
		this.layoutProps.setBorderEffects(this.pageBorderProps.toArray());
	}

	// Reads a single border description from w:top, w:left, etc.

	private short[] readBorder(XmlPullParser parser, int side,
			boolean isPageBorder) {
		// Returns NO_BORDER for none, nil, an unknown style or a non-positive size. Otherwise it
		// fills borderProps and returns its array, while gaps and shadow go to pageBorderProps for
		// the caller to flush.
		this.borderProps.reset();

		String val = parser.getAttributeValueINS("val"); // border style
		if ("none".equalsIgnoreCase(val) || "nil".equalsIgnoreCase(val)) {
			return DefaultValues.NO_BORDER;
		}

		int borderStyle = NameUtils.indexOf(
				ColorNames.BORDER_STYLES, val);

		// check art border table
		boolean isClipArt = false;
		// Only page borders may use art borders: their table index 0 to 163 is shifted up by 64,
		// and their size is kept as given rather than divided by 8.
		if (isPageBorder && borderStyle == -1) {
			borderStyle = NameUtils.indexOf(ColorNames.artBorderNames,
					val);
			if (borderStyle >= 0 && borderStyle < 164) {
				isClipArt = true;
				borderStyle += 64;
			}
		}

		if (borderStyle == -1) {
			return DefaultValues.NO_BORDER;
		}

		float f1 = NumberParser.parseInt(parser.getAttributeValueINS("sz"), 0); // border
																// width
		if (f1 <= 0) {
			return DefaultValues.NO_BORDER;
		}

		// line borders are given in eighths of a point
		if (isClipArt == false) {
			// For example, sz 12 becomes 1.5 points.
			f1 /= 8F;
		}

		this.borderProps.setBorderWidth(f1);

		// gap between border and text
		float gap;
		String val2 = parser.getAttributeValueINS("space");
		// When space is missing or unparseable the gap defaults to 1 for top and bottom and to 4
		// for left and right; side 4 stores no gap.
		if (side == 0) {
			gap = NumberParser.parseInt(val2, 1);
			this.pageBorderProps.setTopGap(gap);
		}
		else if (side == 1) {
			gap = NumberParser.parseInt(val2, 4);
			this.pageBorderProps.setLeftGap(gap);
		}
		else if (side == 2) {
			gap = NumberParser.parseInt(val2, 1);
			this.pageBorderProps.setBottomGap(gap);
		}
		else if (side == 3) {
			gap = NumberParser.parseInt(val2, 4);
			this.pageBorderProps.setRightGap(gap);
		}

		// border color
		String val3 = parser.getAttributeValueINS("color");
		Color borderColor;
		if (ColorParser.hasText(val3)) {
			borderColor = themeColors.getColor(val3);
			this.borderProps.setBorderColor(borderColor);
		}

		// border shadow flag
		if ("on".equals(parser.getAttributeValueINS("shadow"))) {
			// With a shadow, bottom and right pass their style through ChartStyle.mirrorType while
			// top and left keep it. The shadow flag is shared, so the last side read decides it.
			this.pageBorderProps.setBorderShadow(true);

			// shadowed style for bottom and right borders
			if (side == 2 || side == 3) {
				borderStyle = ChartStyle.mirrorType(1, borderStyle);
			}
		} else {
			this.pageBorderProps.setBorderShadow(false);
		}

		this.borderProps.setBorderStyle(borderStyle);

		return this.borderProps.toArray();
	} // end of method

	// Reads a run border

	private void readRunBorder(XmlPullParser parser) {
		// Writes the run border and a second frame border into layoutProps; every rejected value
		// sets both of them to null.
		this.borderProps.reset();
		this.pageBorderProps.reset();

		String val = parser.getAttributeValueINS("val"); // border style
		if ("none".equalsIgnoreCase(val) || "nil".equalsIgnoreCase(val)) {
			this.layoutProps.setRunBorder(null);
			this.layoutProps.setRunFrameBorder(null);
			return;
		}

		int borderStyle = NameUtils.indexOf(
				ColorNames.BORDER_STYLES, val);

		if (borderStyle == -1) {
			this.layoutProps.setRunBorder(null);
			this.layoutProps.setRunFrameBorder(null);
			return;
		}

		float f1 = NumberParser.parseInt(parser.getAttributeValueINS("sz"), 0); // border
																// width
		if (f1 <= 0) {
			this.layoutProps.setRunBorder(null);
			this.layoutProps.setRunFrameBorder(null);
			return;
		}
		// Uses the same eighths of a point as paragraph borders, so sz 4 gives 0.5 points.
		this.borderProps.setBorderWidth(f1 / 8F); // eighths of a point

		String val3 = parser.getAttributeValueINS("color"); // border color
		Color borderColor;
		if (ColorParser.hasText(val3)) {
			borderColor = themeColors.getColor(val3);
			this.borderProps.setBorderColor(borderColor);
		}

		// border shadow flag
		boolean borderShadow = false;
		if ("on".equals(parser.getAttributeValueINS("shadow"))) {
			borderShadow = true;
		}

		this.pageBorderProps.setBorderShadow(borderShadow);

		// framed or shadowed borders get the shadowed style variant
		if ("on".equals(parser.getAttributeValueINS("frame"))
				|| borderShadow) {
			int leftStyle = MathUtil
					.shadowBorderStyle(borderStyle);

			// borderProps is converted once with the shadowed style for the frame border and again
			// with the plain style for the run border, so the order of setBorderStyle and toArray
			// matters.
			this.borderProps.setBorderStyle(leftStyle);

			this.layoutProps.setRunFrameBorder(this.borderProps.toArray());
		} else {
			this.layoutProps.setRunFrameBorder(null);
		}

		this.borderProps.setBorderStyle(borderStyle);

		this.layoutProps.setRunBorder(this.borderProps.toArray());

		// Here pageBorderProps carries only the shadow flag, and it is written as the run's border
		// effects.
		this.layoutProps.setBorderEffects(this.pageBorderProps.toArray());
	} // end of method

	// Reads shading properties

	private short[] readShading(XmlPullParser parser) {
		// The pattern comes from parseShadingPattern; the pattern color and the fill go through
		// the color lookup.
		this.borderProps.reset();

		// shading pattern
		int shadeStyle = parseShadingPattern(parser
				.getAttributeValueINS("val"));
		this.borderProps.setShadingPattern(shadeStyle);
		// pattern color
		String color = parser.getAttributeValueINS("color");
		Color backColor = themeColors.getColor(color);
		this.borderProps.setShadingColor(backColor);
		// background color
		String fill = parser.getAttributeValueINS("fill");
		backColor = themeColors.getColor(fill);
		this.borderProps.setShadingFill(backColor);

		return this.borderProps.toArray();
	}

	// Reads shading pattern
	protected int parseShadingPattern(String shadeType) {
		// Names shorter than 5 or longer than 24 characters, and unknown names, give 0.
		int shadeCode = 0;

		int i1 = shadeType.length();
		if (i1 >= 5 && i1 <= 24) {

			// clear, solid and the pct- prefix are compared ignoring case, and the stripe and
			// cross names exactly. Percents 1 to 95 map through (4 + p) / 5 + (35 + p) / 25:
			// pct-10 gives 2 + 1 = 3, pct-50 gives 10 + 3 = 13, and pct-95 gives 19 + 5 = 24.
			if ("clear".equalsIgnoreCase(shadeType)) {
				shadeCode = 0;
			} else if ("solid".equalsIgnoreCase(shadeType)) {
				shadeCode = 1;
			} else if (shadeType.regionMatches(true, 0, "pct-", 0, 4)) {
				int percent = NumberParser.parseInt(
						shadeType.substring(4), -1);

				if (percent >= 1 && percent <= 95) {
					shadeCode = (4 + percent) / 5 + (35 + percent) / 25;
				}
			} else if ("horz-cross".equals(shadeType))
			{
				shadeCode = 57;
			} else if ("diag-cross".equals(shadeType))
			{
				shadeCode = 53;
			} else if ("horz-stripe".equals(shadeType))
			{
				shadeCode = 36;
			} else if ("vert-stripe".equals(shadeType))
			{
				shadeCode = 35;
			} else if ("diag-stripe".equals(shadeType))
			{
				shadeCode = 28;
			} else if ("reverse-diag-stripe".equals(shadeType))
			{
				shadeCode = 27;
			} else if ("thin-horz-stripe".equals(shadeType))
			{
				shadeCode = 32;
			} else if ("thin-vert-stripe".equals(shadeType))
			{
				shadeCode = 31;
			} else if ("thin-reverse-diag-stripe".equals(shadeType)) {
				shadeCode = 25;
			} else if ("thin-diag-stripe".equals(shadeType)) {
				shadeCode = 26;
			} else if ("thin-horz-cross".equals(shadeType))
			{
				shadeCode = 55;
			} else if ("thin-diag-cross".equals(shadeType))
			{
				shadeCode = 59;
			}
		}

		return shadeCode;
	}

	// Reads paragraph tab stops

	private void readTabs(XmlPullParser parser) throws Exception {
		int i1; // temporary integer value

		// Cleared positions are kept sorted as single ints, and regular stops as sorted triples of
		// position, alignment and leader; a repeated position is dropped in both lists.
		IntList floatTabs = null; // cleared tab positions
		IntList leaderTabs = null; // position, alignment, leader triples

		int floatItems = 0;
		int leaderItems = 0;

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("tab")) {
					// get tab position
					int tabPos = NumberParser.parseInt(
							parser.getAttributeValueINS("pos"),
							Integer.MIN_VALUE);
					// Positions outside plus or minus 31680 twips are skipped, including a missing
					// pos, which parses to Integer.MIN_VALUE.
					if (tabPos > 31680 || tabPos < -31680) {
						continue; // discard tab stop
					}

					// tab stop alignment
					i1 = parseTabAlignment(parser.getAttributeValueINS("val"));

					// cleared stop
					if (i1 == -1) {
						// Appends when the list is empty or the position lies beyond the last
						// entry; otherwise inserts before the first larger entry, or stops on an
						// equal one.
						if (floatTabs != null
								&& tabPos <= floatTabs.get(floatItems - 1)) {
							for (int i2 = 0; i2 < floatItems; i2++) {
								int definedTabPos = floatTabs.get(i2);
								// insert value in the middle
								if (definedTabPos > tabPos) {
									floatTabs.insert(tabPos, i2);
									floatItems++;
									break;
								}// do not add duplicate item
								else if (definedTabPos == tabPos) {
									break;
								}
							}
						}// add value at end of collection
						else {
							if (floatTabs == null) {
								floatTabs = new IntList();
							}
							floatTabs.add(tabPos);
							floatItems++;
						}
					}// regular stop
					else {
						// tab stop leader
						int leader = parseTabLeader(parser
								.getAttributeValueINS("leader"));

						if (leaderTabs != null
								&& tabPos <= leaderTabs.get(leaderItems - 3)) {
							for (int i2 = 0; i2 < leaderItems; i2 += 3) {
								int definedTabPos = leaderTabs.get(i2);
								// insert value in the middle
								if (definedTabPos > tabPos) {
									// Three inserts at the same index, in reverse order, leave
									// position, alignment and leader in order: inserting 720
									// before a stop at 1440 yields 720, alignment, leader, 1440
									// and so on.
									leaderTabs.insert(leader, i2);
									leaderTabs.insert(i1, i2);
									leaderTabs.insert(tabPos, i2);

									leaderItems += 3;
									break;
								} // do not add duplicate item
								else if (definedTabPos == tabPos) {
									break;
								}
							}
						}// add value at end of collection
						else {
							if (leaderTabs == null) {
								leaderTabs = new IntList();
							}
							// add tab position
							leaderTabs.add(tabPos);
							// add alignment type
							leaderTabs.add(i1);
							// add leader type
							leaderTabs.add(leader);

							leaderItems += 3;
						}
					}// end of if statement
				}
			}
		}

		// existing tab stops
		short[] attrArray = this.layoutProps.getTabs();
		float[] floatTabArray = null;
		short[] leaderTabArray = null;
		if (floatTabs != null) {
			// Cleared positions become points, so 1440 becomes 72.
			floatTabArray = new float[floatItems];
			for (i1 = 0; i1 < floatItems; i1++) {
				// twips -> points
				floatTabArray[i1] = floatTabs.get(i1) / 20F;
			}

			this.layoutProps.setClearedTabs(floatTabArray);
		}

		if (leaderTabs != null) {
			leaderTabArray = new short[leaderItems];

			i1 = 0;
			while (i1 < leaderItems) {
				// Each triple keeps its layout: the position, in hundredths of a point, is written
				// starting at slot i1, so 720 twips becomes 3600. Slot i1 + 2 packs the alignment
				// low and the leader high, so right with a dot leader gives 2 + (1 << 8) = 258.
				SprmUtil.putValue(leaderTabArray, i1, (int) (leaderTabs.get(i1) * 100
						/ 20.0F));
				// alignment in the low byte, leader in the high byte
				leaderTabArray[i1 + 2] = (short) (leaderTabs.get(i1 + 1) + (leaderTabs
						.get(i1 + 2) << 8));
				i1 += 3;
			}
		}

		// merge with existing stops
		if (attrArray != null && (floatTabArray != null || leaderTabArray != null)) {
			// Tabs already in layoutProps are merged with the new stops and clears by
			// ColorMapReader.mergeBreakpoints; with no existing tabs only the new stops are
			// stored, and clears reach only setClearedTabs.
			leaderTabArray = ColorMapReader.mergeBreakpoints(leaderTabArray, floatTabArray,
					attrArray);
		}

		// apply merged array
		if (leaderTabArray != null) {
			this.layoutProps.setTabs(leaderTabArray);
		}
	} // end of method

	// Maps tab leader

	protected int parseTabLeader(String leaderType) {
		// A missing or unknown leader gives 0.
		int leaderCode = 0;

		if (!ColorParser.hasText(leaderType)) {
			return leaderCode;
		}

		if (leaderType.equals("dot")) {
			leaderCode = 1; // dotted leader
		} else if (leaderType.equals("hyphen")) {
			leaderCode = 2; // dashed leader
		} else if (leaderType.equals("underscore")) {
			leaderCode = 3; // underscored leader
		} else if (leaderType.equals("middle-dot")) {
			leaderCode = 4; // mid-dotted leader
		}

		return leaderCode;
	}

	// Maps tab stop alignment code

	protected int parseTabAlignment(String alignCode) {
		// A missing or unknown value gives 0; clear gives -1, which readTabs treats as a removal.
		// Decimal and Bar are compared with that capitalisation.
		int tabAlignCode = 0;

		if (ColorParser.hasText(alignCode) == false) {
			return tabAlignCode;
		}

		// stop should be removed
		if ("clear".equals(alignCode)) {
			tabAlignCode = -1;
		} else if ("center".equals(alignCode)) {
			tabAlignCode = 1; // center-aligned tab
		} else if ("right".equals(alignCode)) {
			tabAlignCode = 2; // right-aligned tab
		} else if ("Decimal".equals(alignCode)) {
			tabAlignCode = 3; // decimal tab
		} else if ("Bar".equals(alignCode)) {
			tabAlignCode = 4; // bar tab
		}

		return tabAlignCode;
	}

	// Reads character properties

	protected void readRunProperties(XmlPullParser parser,
			AttributeSet2 attrs, boolean inStyle) {
		try {
			// Outside styles, layoutProps is flushed into attrs at the end and reset; inside
			// styles the values stay in layoutProps for readStyle to collect. A formatting
			// revision is captured here and replayed after the flush.
			NodeListParser annotationNode = null;
			String hint; // value of the "hint" attribute
			String val; // generic attribute value
			int i1; // temporary integer value

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:rFonts>
					if (parser.equalsName("rFonts")) {
						val = parser.getAttributeValueINS("ascii");
						if (ColorParser.hasText(val)) {
							// Each script font is also added to fontNames once, but only after
							// readFont has switched tracking on.
							this.layoutProps.setAsciiFont(val);
							// collect current font name
							if (this.trackFontNames
									&& this.fontNames.contains(val) == false) {
								this.fontNames.addElement(val);
							}
						}

						val = parser.getAttributeValueINS("fareast");
						if (ColorParser.hasText(val)) {
							this.layoutProps.setEastAsiaFont(val);
							// collect current font name
							if (this.trackFontNames
									&& this.fontNames.contains(val) == false) {
								this.fontNames.addElement(val);
							}
						}

						val = parser.getAttributeValueINS("cs");
						if (ColorParser.hasText(val)) {
							this.layoutProps.setComplexFont(val);
							// collect current font name
							if (this.trackFontNames
									&& this.fontNames.contains(val) == false) {
								this.fontNames.addElement(val);
							}
						}

						// The east Asian hint is a run-level flag, so styles ignore it.
						if (!inStyle) {
							hint = parser.getAttributeValueINS("hint");
							if (ColorParser.hasText(hint)) {
								if ("fareast".equalsIgnoreCase(hint)) {
									this.layoutProps.setEastAsiaHint(true);
								} else {
									this.layoutProps.setEastAsiaHint(false);
								}
							}
						}
					}// <w:b>
					else if (parser.equalsName("b")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setBold(true);
						} else {
							this.layoutProps.setBold(false);
						}
					}// <w:b-cs>
					else if (parser.equalsName("b-cs")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setBoldComplex(true);
						} else {
							this.layoutProps.setBoldComplex(false);
						}
					}// <w:i>
					else if (parser.equalsName("i")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setItalic(true);
						} else {
							this.layoutProps.setItalic(false);
						}
					}// <w:i-cs>
					else if (parser.equalsName("i-cs")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setItalicComplex(true);
						} else {
							this.layoutProps.setItalicComplex(false);
						}
					}// <w:color>
					else if (parser.equalsName("color")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							Color textColor = themeColors.getColor(val);
							this.layoutProps.setTextColor(textColor);
						}
					}// <w:sz>
					else if (parser.equalsName("sz")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// The size is in half points, parsed as a float and truncated, so 21
							// gives 10.5 points. Values above 3276 or negative become 3276, and 0
							// or 1 become 2.
							i1 = (int) NumberParser.parseFloat(val, 24F);
							if (i1 < 0 || i1 > 3276) {
								i1 = 3276;
							} else if (i1 < 2) {
								i1 = 2; // minimum value
							}

							// set font size (half points)
							this.layoutProps.setFontSize(i1 / 2F);
						}
					}// <w:sz-cs>
					else if (parser.equalsName("sz-cs")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							i1 = (int) NumberParser.parseFloat(val, 24F);
							if (i1 < 0 || i1 > 3276) {
								i1 = 3276;
							} else if (i1 < 2) {
								i1 = 2; // minimum value
							}

							// set font size (half points)
							this.layoutProps.setFontSizeComplex(i1 / 2F);
						}
					}// <w:u>
					else if (parser.equalsName("u")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							i1 = NameUtils.indexOf(
									OfficeConstants.underlineStyles, val);
							if (i1 >= 0) {
								this.layoutProps.setUnderline(i1);
							}
						}
						// underline color
						val = parser.getAttributeValueINS("color");
						if (ColorParser.hasText(val)) {
							Color underlineColor = themeColors
									.getColor(val);
							this.layoutProps.setUnderlineColor(underlineColor);
						}
					}// <w:em>
					else if (parser.equalsName("em")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// emphasis marks
							if ("dot".equals(val)) {
								// Both dot and comma store emphasis 1; other values are ignored.
								this.layoutProps.setEmphasis(1);
							}
							else if ("comma".equals(val)) {
								this.layoutProps.setEmphasis(1);
							} else if ("none".equals(val)) {
								this.layoutProps.setEmphasis(0);
							}
						}
					}// <w:vertAlign>
					else if (parser.equalsName("vertAlign")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							if ("superscript".equals(val)) {
								this.layoutProps.setVerticalPosition(1);
							} else if ("subscript".equals(val)) {
								this.layoutProps.setVerticalPosition(2);
							} else if ("baseline".equals(val)) {
								this.layoutProps.setVerticalPosition(0);
							}
						}
					}// <w:strike>
					else if (parser.equalsName("strike")) {
						// Strike and double strike share one value: 1 for single and 2 for double.
						val = parser.getAttributeValueINS("val");
						// switching off keeps a double strike
						if (ColorParser.hasText(val) && "off".equals(val)) {
							if (this.layoutProps.getStrike() != 2) {
								this.layoutProps.setStrike(0);
							}
						} else {
							this.layoutProps.setStrike(1);
						}
					}// <w:dstrike>
					else if (parser.equalsName("dstrike")) {
						val = parser.getAttributeValueINS("val");
						// switching off keeps a single strike
						if (ColorParser.hasText(val) && "off".equals(val)) {
							if (this.layoutProps.getStrike() != 1) {
								this.layoutProps.setStrike(0);
							}
						} else {
							this.layoutProps.setStrike(2);
						}
					}// <w:shadow>
					else if (parser.equalsName("shadow")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setTextShadow(true);
						} else {
							this.layoutProps.setTextShadow(false);
						}
					}// <w:outline>
					else if (parser.equalsName("outline")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setOutline(true);
						} else {
							this.layoutProps.setOutline(false);
						}
					}// <w:emboss>
					else if (parser.equalsName("emboss")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setEmboss(true);
						} else {
							this.layoutProps.setEmboss(false);
						}
					}// <w:imprint>
					else if (parser.equalsName("imprint")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setImprint(true);
						} else {
							this.layoutProps.setImprint(false);
						}
					}// <w:smallCaps>
					else if (parser.equalsName("smallCaps")) {
						// Small caps and all caps share one value: 1 for small caps and 2 for all
						// caps.
						val = parser.getAttributeValueINS("val");
						// switching off keeps all caps
						if (ColorParser.hasText(val) && "off".equals(val)) {
							if (this.layoutProps.getCaps() != 2) {
								this.layoutProps.setCaps(0);
							}
						} else {
							this.layoutProps.setCaps(1);
						}
					}// <w:caps>
					else if (parser.equalsName("caps")) {
						val = parser.getAttributeValueINS("val");
						// switching off keeps small caps
						if (ColorParser.hasText(val) && "off".equals(val)) {
							if (this.layoutProps.getCaps() != 1) {
								this.layoutProps.setCaps(0);
							}
						} else {
							this.layoutProps.setCaps(2);
						}
					}// <w:vanish>
					else if (parser.equalsName("vanish")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == false) {
							this.layoutProps.setHidden(true);
						} else {
							this.layoutProps.setHidden(false);
						}
					}// <w:snapToGrid>
					else if (parser.equalsName("snapToGrid")) {
						val = parser.getAttributeValueINS("val");
						if ((ColorParser.hasText(val) && "off".equals(val)) == true) {
							this.layoutProps.setCharSnapToGrid(false);
						} else {
							this.layoutProps.setCharSnapToGrid(true);
						}
					}// <w:w>
					else if (parser.equalsName("w")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// The scale is a percentage clamped to 1 through 600 and stored as a
							// fraction, so 150 gives 1.5.
							i1 = NumberParser.parseInt(val, 100);
							if (i1 < 1) {
								i1 = 1;
							} else if (i1 > 600) {
								i1 = 600;
							}

							// horizontal scaling
							this.layoutProps.setCharScale(i1 / 100F);
						}
					}// <w:spacing>
					else if (parser.equalsName("spacing")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							// Character spacing in twips is wrapped to plus or minus 31680 and
							// stored times 5, so 20 twips gives 100.
							i1 = wrapMeasure(i1, 31680);
							this.layoutProps.setAttribute(-293, i1 * 5);
						}
					}// <w:position>
					else if (parser.equalsName("position")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							// The position in half points is wrapped to plus or minus 3168 and
							// stored times 50, so 6 gives 300.
							i1 = wrapMeasure(i1, 3168);
							// vertical offset
							this.layoutProps.setAttribute(-292, i1 * 50);
						}
					}// <w:kern>
					else if (parser.equalsName("kern")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							i1 = NumberParser.parseInt(val, 0);
							// In half points: 1 or a negative value becomes 2, 0 stays 0, and
							// anything above 3276 becomes 3276; 28 gives 14 points.
							if (i1 < 2 && i1 != 0) {
								i1 = 2;
							} else if (i1 > 3276) {
								i1 = 3276;
							}

							this.layoutProps.setKerning(i1 / 2F);
						}
					}// <w:lang>
					else if (parser.equalsName("lang")) {
						val = parser.getAttributeValueINS("val");

						if (ColorParser.hasText(val)) {
							// Language tags with no known id, for which toLanguageId returns a
							// negative, are ignored.
							i1 = BitFlags.toLanguageId(val);
							if (i1 > -1) {
								this.layoutProps.setLanguage(i1);
							}
						}

						val = parser.getAttributeValueINS("fareast");
						if (ColorParser.hasText(val)) {
							i1 = BitFlags.toLanguageId(val);
							if (i1 > -1) {
								this.layoutProps.setEastAsiaLanguage(i1);
							}
						}

						val = parser.getAttributeValueINS("bidi");
						if (ColorParser.hasText(val)) {
							i1 = BitFlags.toLanguageId(val);
							if (i1 > -1) {
								this.layoutProps.setBidiLanguage(i1);
							}
						}
					}// <w:bdr>
					else if (parser.equalsName("bdr")) {
						readRunBorder(parser);
					}// <w:shd>
					else if (parser.equalsName("shd")) {
						this.layoutProps.setRunShading(readShading(parser));
					}// <w:annotation>
					else if (parser.equalsName("annotation")) {
						if (ColorParser.hasText(parser
								.getAttributeValueINS("id"))) {
							// examine annotation type
							val = parser.getAttributeValueINS("type");

							// formatting revision
							if ("Word.Formatting".equals(val)) {
								annotationNode = new NodeListParser(parser,
										"annotation");
							}// inserted text
							else if (!inStyle && "Word.Insertion".equals(val)) {
								// Insertions and deletions become a revision record on the run
								// itself; styles skip them.
								this.layoutProps.setRevision(
										createRevisionInfo(parser,
												1, attrs));
							} // deleted text
							else if (!inStyle && "Word.Deletion".equals(val)) {
								this.layoutProps.setRevision(
										createRevisionInfo(parser,
												2, attrs));
							}
						}
					} else if (!inStyle) {
						// character style
						if (parser.equalsName("rStyle")) {
							val = parser.getAttributeValueINS("val");
							if (ColorParser.hasText(val)) {
								i1 = styleIndexOf(val);
								if (i1 > -1) {
									// save style index as run attribute
									this.layoutProps.setStyleIndex(i1);
									// mark style as in use
									if (this.usedStyleIds.contains(i1) == false) {
										this.usedStyleIds.add(i1);
									}
								}
							}
						}// <w:highlight>
						else if (parser.equalsName("highlight")) {
							val = parser.getAttributeValueINS("val");
							if (ColorParser.hasText(val)) {
								Color highlightColor = themeColors
										.getColor(val);
								this.layoutProps.setHighlight(highlightColor);
							}
						}// Asian two-line text
							// <w:asianLayout w:combine="lines">
						else if (parser.equalsName("asianLayout")) {
							// Two-line text needs combine set to lines and a nonzero id; the
							// brackets are optional.
							val = parser.getAttributeValueINS("combine");

							if (ColorParser.hasText(val)
									&& "lines".equals(val)) {
								val = parser.getAttributeValueINS("id");

								if (ColorParser.hasText(val)) {
									i1 = NumberParser.parseInt(val, 0);
									if (i1 != 0) {
										// mark two-line text
										this.layoutProps.setTwoLinesMode(2);
										this.layoutProps.setTwoLinesId(i1);

										val = parser
												.getAttributeValueINS("combine-brackets");

										if (ColorParser.hasText(val)) {
											i1 = DocUtil.bracketType(val);
											this.layoutProps.setTwoLinesBrackets(i1);
										}
									}
								}
							}
						}// <w:fitText>
						else if (parser.equalsName("fitText")) {
							val = parser.getAttributeValueINS("val");
							if (ColorParser.hasText(val)) {
								i1 = NumberParser.parseInt(val, 0);
								// The fit width must be positive, and its id is stored only when
								// nonzero.
								if (i1 > 0) {
									this.layoutProps.setFitTextWidth(i1);

									val = parser.getAttributeValueINS("id");
									if (ColorParser.hasText(val)) {
										i1 = NumberParser.parseInt(val, 0);
										if (i1 != 0) {
											this.layoutProps.setFitTextId(i1);
										}
									}
								}
							}
						}// <w:rtl/>
						else if (parser.equalsName("rtl")) {
							this.layoutProps.setRtl(1); // rtl text
						}// <w:cs/>
						else if (parser.equalsName("cs")) {
							val = parser.getAttributeValueINS("val");
							// A val that parses to false skips the element; a bare element or a
							// true val sets complex script to 2.
							if (ColorParser.hasText(val) && NameUtils.parseBoolean(val) == false) {
								continue;
							}

							this.layoutProps.setComplexScript(2);
						}
					}
				}
			}

			// update character properties
			if (!inStyle) {
				attrs.setAttrs(this.layoutProps.toArray());
				this.layoutProps.reset();

				if (annotationNode != null) {
					// character formatting revision
					readRunRevision(annotationNode, attrs);
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	} // end of method

	/**
	 * Reads a paragraph formatting revision from w:annotation
	 * 
	 * @param annotationNode the XmlPullParser
	 * @param attrs the AttributeSet
	 * @throws Exception
	 */

	private void readParagraphRevision(XmlPullParser annotationNode,
			AttributeSet2 attrs) throws Exception {
		String endName;

		// Revision type 17 marks a paragraph formatting change; the author and date come from the
		// annotation element.
		int[] revisionInfo = createRevisionInfo(annotationNode,
				17, attrs);

		endName = annotationNode.getNameINS();
		while (annotationNode.next() != 3 || !annotationNode.equalsName(endName)) {
			if (annotationNode.getEventType() == 2) {
				if (annotationNode.equalsName("pPr")) {
					// previous paragraph formatting
					AttributeSet2 oldProps = new AttributeSet2(DefaultValues.DEFAULT);
					// The old properties are read as a full paragraph, which flushes layoutProps
					// into oldProps; when oldProps lacks attribute -307 it is given paragraph
					// style 0.
					readParagraphProperties(annotationNode, oldProps, null, false);
					if (!SprmUtil.hasSprm(oldProps, -307, this.docBuilder)) {
						this.styleHelper.setParagraphStyle(oldProps, 0);
					}

					short[] newArray = attrs.getRawAttributes(this.docBuilder);
					short[] changeArray = oldProps.getRawAttributes(this.docBuilder);
					// Only a real difference is recorded: the old array is stored through
					// shapeHelper.addAttrs, its handle is put in attrs under attribute 16362, and
					// the revision info is attached.
					if (SprmUtil.diff(newArray, changeArray, this.docBuilder).size() != 0) {
						int formatSprms = shapeHelper.addAttrs(changeArray, 268435469);
						SprmUtil.setAttribute(attrs, 16362, formatSprms);
						this.styleHelper.setIntArray(attrs, revisionInfo);
					}
				}
			}
		}
	}

	/**
	 * Reads a character formatting revision from w:annotation
	 * 
	 * @param annotationNode the XmlPullParser
	 * @param attrs the AttributeSet
	 * @throws Exception
	 */

	private void readRunRevision(XmlPullParser annotationNode,
			AttributeSet2 attrs) throws Exception {
		String endName;

		// Same as the paragraph version, with revision type 12 and the old run properties.
		int[] revisionDescriptor = createRevisionInfo(annotationNode,
				12, attrs);

		endName = annotationNode.getNameINS();
		while (annotationNode.next() != 3 || !annotationNode.equalsName(endName)) {
			// XmlPullParser.START_TAG
			if (annotationNode.getEventType() == 2) {
				if (annotationNode.equalsName("rPr")) {
					// previous character formatting
					AttributeSet2 oldProps = new AttributeSet2(DefaultValues.DEFAULT);
					readRunProperties(annotationNode, oldProps, false);

					short[] newArray = attrs.getRawAttributes(this.docBuilder);
					short[] changeArray = oldProps.getRawAttributes(this.docBuilder);
					if (SprmUtil.diff(newArray, changeArray, this.docBuilder).size() != 0) {
						int formatSprms = shapeHelper.addAttrs(changeArray, 268435470);
						SprmUtil.setAttribute(attrs, 16362, formatSprms);
						this.styleHelper.setIntArray(attrs, revisionDescriptor);
					}
				}
			}
		}
	}

	// Creates revision object from w:annotation node, type and author

	protected int[] createRevisionInfo(XmlPullParser parser,
			int revisionType, AttributeSet2 attrs) {
		// set document change tracking flag
		this.revisionsTracked = true;

		// default date: current date and time
		long date = System.currentTimeMillis();
		String val = parser.getAttributeValueINS("createdate");
		if (ColorParser.hasText(val)) {
			date = ParseUtil.parseDate(val);
		}
		// default author
		String author = "Unknown";
		val = parser.getAttributeValueINS("author");
		if (ColorParser.hasText(val)) {
			author = val;
		}

		// The revision index comes from the attributes already in attrs; the returned array is the
		// record built by the document's revision tracker.
		return this.docBuilder.getRevisionTracker().createRevision(false,
				this.styleHelper.getRevisionIndex(attrs), author,
				revisionType, date);
	}

	// Reads a table style

	private void readTableStyle(XmlPullParser parser, int styleId)
			throws Exception {
		// Collects one table style into a StyleSet: table-level properties, plus row and cell
		// defaults in baseStyle, and up to twelve conditional parts, each in its own extraStyle
		// field. The set is cached under the style ID hash.
		StyleSet tableStyle = new StyleSet(this.host);

		String val; // generic attribute value

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:name>
				if (parser.equalsName("name")) {
					val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						// The name is mapped by its hash through themeFontIndex; unknown names map
						// to built-in table style 0.
						this.tableStyleIds.put(styleId, themeFontIndex(val.hashCode()));
					}
				}// <w:tblPr>
				else if (parser.equalsName("tblPr")) {
					readTableProperties(parser, tableStyle);
				}// <w:trPr>
				else if (parser.equalsName("trPr")) {
					readRowProperties(parser,
							tableStyle.baseStyle);
				}// <w:tcPr>
				else if (parser.equalsName("tcPr")) {
					readCellProperties(parser,
							tableStyle.baseStyle.fontStyle);
				}// <w:tblStylePr w:type="...">
				else if (parser.equalsName("tblStylePr")) {
					val = parser.getAttributeValueINS("type");
					if (ColorParser.hasText(val)) {
						if ("firstRow".equalsIgnoreCase(val)) {
							// A repeated tblStylePr type replaces the part read earlier.
							tableStyle.extraStyle1 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle1);
						}
						else if ("lastRow".equalsIgnoreCase(val)) {
							tableStyle.extraStyle2 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle2);
						}
						else if ("firstCol".equalsIgnoreCase(val)) {
							tableStyle.extraStyle3 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle3);
						}
						else if ("lastCol".equalsIgnoreCase(val)) {
							tableStyle.extraStyle4 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle4);
						}
						else if ("band1Vert".equalsIgnoreCase(val)) {
							tableStyle.extraStyle5 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle5);
						}
						else if ("band2Vert".equalsIgnoreCase(val)) {
							tableStyle.extraStyle6 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle6);
						}
						else if ("band1Horz".equalsIgnoreCase(val)) {
							tableStyle.extraStyle7 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle7);
						}
						else if ("band2Horz".equalsIgnoreCase(val)) {
							tableStyle.extraStyle8 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle8);
						}
						else if ("neCell".equalsIgnoreCase(val)) {
							tableStyle.extraStyle9 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle9);
						}
						else if ("nwCell".equalsIgnoreCase(val)) {
							tableStyle.extraStyle10 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle10);
						}
						else if ("seCell".equalsIgnoreCase(val)) {
							tableStyle.extraStyle11 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle11);
						}
						else if ("swCell".equalsIgnoreCase(val)) {
							tableStyle.extraStyle12 = new app.style.model.StyleEntry(
									this.host);
							readConditionalFormat(parser,
									tableStyle.extraStyle12);
						}
					}
				}
			}
		}

		// cache style set instance
		this.styleCache.put(styleId, tableStyle);
	}

	// Reads a conditional table style part

	private void readConditionalFormat(XmlPullParser parser,
			app.style.model.StyleEntry extraStyle) throws Exception {
		// A conditional part reads only row and cell properties; its other children are passed
		// over.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:trPr>
				if (parser.equalsName("trPr")) {
					readRowProperties(parser,
							extraStyle);
				}// <w:tcPr>
				else if (parser.equalsName("tcPr")) {
					readCellProperties(parser,
							extraStyle.fontStyle);
				}
			}
		}
	}

	// Reads the table attributes

	private void readTableProperties(XmlPullParser parser,
			StyleSet tableStyle) {
		try {
			String val; // generic attribute value

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:jc>
					if (parser.equalsName("jc")) {
						// The table alignment goes to startRow: left 0, center 1, right 2; other
						// values leave it.
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							if ("left".equals(val)) {
								tableStyle.baseStyle.startRow = 0;
							} else if ("center".equals(val)) {
								tableStyle.baseStyle.startRow = 1;
							} else if ("right".equals(val)) {
								tableStyle.baseStyle.startRow = 2;
							}
						}
					}// <w:tblInd w:type="dxa">
					else if (parser.equalsName("tblInd")) {
						val = parser.getAttributeValueINS("type");
						// specified in twips
						if (ColorParser.hasText(val) && "dxa".equalsIgnoreCase(val)) {
							val = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(val)) {
								// Only dxa indents, in twips, are read, wrapped to plus or minus
								// 21600.
								tableStyle.baseStyle.startLib = NumberParser.parseInt(val, 0);
								tableStyle.baseStyle.startLib = wrapMeasure(
										tableStyle.baseStyle.startLib, 21600);
							}
						}
					}// <w:tblBorders>
					else if (parser.equalsName("tblBorders")) {
						readCellBorders(parser,
								tableStyle.baseStyle.textStyle,
								true);
					}// <w:tblCellSpacing w:type="dxa">
					else if (parser.equalsName("tblCellSpacing")) {
						val = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(val) && "dxa".equalsIgnoreCase(val)) {
							val = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(val)) {
								// Cell spacing in twips is capped at 31680, with no lower bound
								// applied.
								tableStyle.baseStyle.index = NumberParser.parseInt(val, 0);
								if (tableStyle.baseStyle.index > 31680) {
									tableStyle.baseStyle.index = 31680;
								}
							}
						}
					}// <w:tblCellMar>
					else if (parser.equalsName("tblCellMar")) {
						readCellMargins(parser,
								tableStyle.baseStyle);
					}// <w:tblLayout w:type="fixed"/>
					else if (parser.equalsName("tblLayout")) {
						val = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(val) && "fixed".equalsIgnoreCase(val)) {
							// A fixed layout sets visible to false; other types leave it.
							tableStyle.baseStyle.visible = false;
						}
					}// <w:tblStyleRowBandSize>
					else if (parser.equalsName("tblStyleRowBandSize")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// Band sizes become 0 when the text does not parse.
							tableStyle.attRow = NumberParser
									.parseInt(val, 0);
						}
					}// <w:tblStyleColBandSize>
					else if (parser.equalsName("tblStyleColBandSize")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							tableStyle.attLib = NumberParser.parseInt(
									val, 0);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged, and what was read before them is kept.
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads the row attributes for repetition and splitting

	private void readRowProperties(XmlPullParser parser,
			app.style.model.StyleEntry rowStyle) {
		try {
			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:tblHeader/>
					if (parser.equalsName("tblHeader")) {
						// A header row is marked through bold, and a row that must not split
						// through enabled = false.
						rowStyle.bold = true;
					}// <w:cantSplit/>
					else if (parser.equalsName("cantSplit")) {
						rowStyle.enabled = false;
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads the cell attributes

	private void readCellProperties(XmlPullParser parser,
			CellStyle2 cellStyle) {
		try {
			String val; // generic attribute value

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:vAlign>
					if (parser.equalsName("vAlign")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// Only recognised values mark vAlignSet, so an unknown one leaves the
							// inherited alignment.
							if ("top".equals(val)) {
								cellStyle.vAlignSet = true;
								cellStyle.vAlign = 0;
							} else if ("center".equals(val)) {
								cellStyle.vAlignSet = true;
								cellStyle.vAlign = 1;
							} else if ("bottom".equals(val)) {
								cellStyle.vAlignSet = true;
								cellStyle.vAlign = 2;
							}

						}
					}// <w:tcBorders>
					else if (parser.equalsName("tcBorders")) {
						readCellBorders(parser, cellStyle, false);
					}// <w:shd>
					else if (parser.equalsName("shd")) {
						// Shading is marked set only for a non-negative encoded value.
						cellStyle.shading = readCellShading(parser);
						if (cellStyle.shading > -1) {
							cellStyle.shadingSet = true;
						}
					}// <w:tcMar>
					else if (parser.equalsName("tcMar")) {
						readCellPaddings(parser, cellStyle);
					}// <w:nowrap/>
					else if (parser.equalsName("nowrap")) {
						// nowrap clears both wrap flags.
						cellStyle.wordWrap = false;
						cellStyle.lineWrap = false;
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads the table or cell borders

	private void readCellBorders(XmlPullParser parser,
			CellStyle2 cellStyle, boolean isTable)
			throws Exception {
		// Table borders accept insideH and insideV, while cell borders accept the two diagonals,
		// which readCellBorder stores in the inside slots.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:top>
				if (parser.equalsName("top")) {
					readCellBorder(parser, 0, cellStyle);
				}// <w:left>
				else if (parser.equalsName("left")) {
					readCellBorder(parser, 1, cellStyle);
				}// <w:bottom>
				else if (parser.equalsName("bottom")) {
					readCellBorder(parser, 2, cellStyle);
				}// <w:right>
				else if (parser.equalsName("right")) {
					readCellBorder(parser, 3, cellStyle);
				}// <w:insideH>
				else if (isTable && parser.equalsName("insideH")) {
					readCellBorder(parser, 4, cellStyle);
				}// <w:insideV>
				else if (isTable && parser.equalsName("insideV")) {
					readCellBorder(parser, 5, cellStyle);
				}// <w:tl2br>
				else if (!isTable && parser.equalsName("tl2br")) {
					readCellBorder(parser, 6, cellStyle);
				}// <w:tr2bl>
				else if (!isTable && parser.equalsName("tr2bl")) {
					readCellBorder(parser, 7, cellStyle);
				}
			}
		}
	}

	// Reads a single cell border

	private void readCellBorder(XmlPullParser parser, int side,
			CellStyle2 cellStyle) {
		String val;
		// Defaults when attributes are missing: style 0 and a width of 2 eighths, that is 0.25
		// points.
		int borderStyle = 0; // border style code
		int i1 = 2; // border width in eighths of a point
		Color borderColor = null; // border color

		val = parser.getAttributeValueINS("val"); // border style
		if (ColorParser.hasText(val)) {
			if ("none".equalsIgnoreCase(val) || "nil".equalsIgnoreCase(val)) {
				// none and nil give -2, stored as an explicit empty border; unknown names give -1
				// and are dropped below.
				borderStyle = -2;
			} // no border
			else {
				borderStyle = NameUtils.indexOf(
						ColorNames.BORDER_STYLES, val);
			}
		}

		val = parser.getAttributeValueINS("sz"); // border width
		if (ColorParser.hasText(val)) {
			i1 = NumberParser.parseInt(val, 0);
			// Widths outside 1 to 48 eighths fall back to 2; 12 gives 1.5 points.
			if (i1 < 1 || i1 > 48) {
				i1 = 2;
			}
		}

		val = parser.getAttributeValueINS("color"); // border color
		if (ColorParser.hasText(val)) {

			borderColor = themeColors.getColor(val);
		}

		// exclude unknown border style
		if (borderStyle == -1) {
			return;
		}

		// top border
		if (side == 0) {
			cellStyle.topBorderSet = true;
			cellStyle.topBorder = borderStyle;
			cellStyle.topBorderWidth = i1 / 8F;
			cellStyle.topBorderColor = borderColor;
		}
		// left border
		else if (side == 1) {
			cellStyle.leftBorderSet = true;
			cellStyle.leftBorder = borderStyle;
			cellStyle.leftBorderWidth = i1 / 8F;
			cellStyle.leftBorderColor = borderColor;
		}
		// bottom border
		else if (side == 2) {
			cellStyle.bottomBorderSet = true;
			cellStyle.bottomBorder = borderStyle;
			cellStyle.bottomBorderWidth = i1 / 8F;
			cellStyle.bottomBorderColor = borderColor;
		}
		// right border
		else if (side == 3) {
			cellStyle.rightBorderSet = true;
			cellStyle.rightBorder = borderStyle;
			cellStyle.rightBorderWidth = i1 / 8F;
			cellStyle.rightBorderColor = borderColor;
		}
		// inside horizontal or top-left to bottom-right border
		else if (side == 4 || side == 6) {
			// Side 6 shares the inside horizontal slot, and side 7 the inside vertical one.
			cellStyle.insideHSet = true;
			cellStyle.insideH = borderStyle;
			cellStyle.insideHWidth = i1 / 8F;
			cellStyle.insideHColor = borderColor;
		}
		// inside vertical or top-right to bottom-left border
		else if (side == 5 || side == 7) {
			cellStyle.insideVSet = true;
			cellStyle.insideV = borderStyle;
			cellStyle.insideVWidth = i1 / 8F;
			cellStyle.insideVColor = borderColor;
		}
	} // end of method

	// Reads cell shading properties

	protected int readCellShading(XmlPullParser parser) {
		// shading pattern
		int shadeMode = 0;
		// pattern color
		Color foreColor = null;
		// background color
		Color backColor = null;

		// A missing pattern stays 0 and missing colors stay null; encodeEffectSimple packs the
		// values into one int through shapeHelper.
		String val = parser.getAttributeValueINS("val");
		if (ColorParser.hasText(val)) {
			shadeMode = parseShadingPattern(val);
		}

		String val2 = parser.getAttributeValueINS("color");
		if (ColorParser.hasText(val2)) {
			foreColor = themeColors.getColor(val2);
		}

		String val3 = parser.getAttributeValueINS("fill");
		if (ColorParser.hasText(val3)) {
			backColor = themeColors.getColor(val3);
		}
		// encode attribute to integer
		return CellAttributes3.encodeEffectSimple(shapeHelper, 268435479, -1, shadeMode, -1,
				foreColor, -1, backColor, 0);
	}

	// Reads the default cell margins of a table
	private void readCellMargins(XmlPullParser parser,
			app.style.model.StyleEntry rowStyle) throws Exception {
		// Margins go into fields of the row style: top to weight, left to size, bottom to spacing
		// and right to offset.
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:top>
				if (parser.equalsName("top")) {
					readCellMargin(parser, 0, rowStyle);
				}// <w:left>
				else if (parser.equalsName("left")) {
					readCellMargin(parser, 1, rowStyle);
				}// <w:bottom>
				else if (parser.equalsName("bottom")) {
					readCellMargin(parser, 2, rowStyle);
				}// <w:right>
				else if (parser.equalsName("right")) {
					readCellMargin(parser, 3, rowStyle);
				}
			}
		}
	}

	// Reads a single margin value
	private void readCellMargin(XmlPullParser parser, int side,
			app.style.model.StyleEntry rowStyle) {
		String val;

		String val2;

		int i1;

		// only dxa values are supported
		val = parser.getAttributeValueINS("type");

		// Only dxa widths are read; they are clamped to 0 through 31680 twips and multiplied by
		// 50, so 108 gives 5400.
		if (ColorParser.hasText(val) && "dxa".equalsIgnoreCase(val)) {
			val2 = parser.getAttributeValueINS("w");
			if (ColorParser.hasText(val2)) {
				i1 = NumberParser.parseInt(val2, 0);
				if (i1 > 31680) {
					i1 = 31680;
				} else if (i1 < 0) {
					i1 = 0;
				}

				i1 *= 50;

				// top margin
				if (side == 0) {
					rowStyle.weight = i1;
				}// left margin
				else if (side == 1) {
					rowStyle.size = i1;
				}// bottom margin
				else if (side == 2) {
					rowStyle.spacing = i1;
				}// right margin
				else if (side == 3) {
					rowStyle.offset = i1;
				}
			}
		}
	}

	// Reads the cell padding
	private void readCellPaddings(XmlPullParser parser, CellStyle2 cellStyle)
			throws Exception {
		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:top>
				if (parser.equalsName("top")) {
					readCellPadding(parser, 0, cellStyle);
				}// <w:left>
				else if (parser.equalsName("left")) {
					readCellPadding(parser, 1, cellStyle);
				}// <w:bottom>
				else if (parser.equalsName("bottom")) {
					readCellPadding(parser, 2, cellStyle);
				}// <w:right>
				else if (parser.equalsName("right")) {
					readCellPadding(parser, 3, cellStyle);
				}
			}
		}
	}

	// Reads a single padding value
	private void readCellPadding(XmlPullParser parser, int side,
			CellStyle2 cellStyle) {
		String val;
		String val2;
		int i1;

		// only dxa values are supported
		val = parser.getAttributeValueINS("type");

		// Same clamping and scale as the table margins, but each value also marks its side as set.
		if (ColorParser.hasText(val) && "dxa".equalsIgnoreCase(val)) {
			val2 = parser.getAttributeValueINS("w");
			if (ColorParser.hasText(val2)) {
				i1 = NumberParser.parseInt(val2, 0);
				if (i1 > 31680) {
					i1 = 31680;
				} else if (i1 < 0) {
					i1 = 0;
				}

				i1 *= 50;

				// top padding
				if (side == 0) {
					cellStyle.topPaddingSet = true;
					cellStyle.topPadding = i1;
				} // left padding
				else if (side == 1) {
					cellStyle.leftPaddingSet = true;
					cellStyle.leftPadding = i1;
				}// bottom padding
				else if (side == 2) {
					cellStyle.bottomPaddingSet = true;
					cellStyle.bottomPadding = i1;
				}// right padding
				else if (side == 3) {
					cellStyle.rightPaddingSet = true;
					cellStyle.rightPadding = i1;
				}
			}
		} // end of IF statement
	} // end of method

	// Parses numbering records
	protected void readNumbering(KXmlParser parser) {
		try {
			// Definitions and instances are first collected as nodes and processed after the whole
			// element. That way picture bullets are known before any definition reads
			// lvlPicBulletId, and every definition has its slot before an instance looks it up.
			Vector listDefNodes = new Vector(); // list definitions
			Vector listInstNodes = new Vector(); // list instances
			NodeListParser listNode;

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:listDef/>
					if (parser.equalsName("listDef")) {
						listNode = new NodeListParser(parser, "listDef");
						listDefNodes.addElement(listNode);
					}// <w:list/>
					else if (parser.equalsName("list")) {
						listNode = new NodeListParser(parser, "list");
						listInstNodes.addElement(listNode);
					}// <w:listPicBullet>
					else if (parser.equalsName("listPicBullet")) {
						// Each bullet keeps the pict node inside it under its id; a later pict for
						// the same id replaces the earlier one.
						String val = parser.getAttributeValueINS("listPicBulletId");
						if (ColorParser.hasText(val)) {
							while (parser.next() != 3
									|| !parser.equalsName("listPicBullet")) {
								if (parser.getEventType() == 2
										&& parser.equalsName("pict")) {
									if (this.pictureBullets == null) {
										this.pictureBullets = new Hashtable();
									}
									this.pictureBullets.put(val,
											new NodeListParser(parser, "pict"));
								}
							}
						}
					}

				}
			}

			int i1 = 0;
			int i2 = listDefNodes.size();

			// create list definitions
			while (i1 < i2) {
				listNode = (NodeListParser) listDefNodes.get(i1);

				readListDefinition(listNode);

				i1++;
			}

			i1 = 0;
			i2 = listInstNodes.size();

			// create list instances
			while (i1 < i2) {
				listNode = (NodeListParser) listInstNodes.get(i1);
				readListInstance(listNode);

				i1++;
			}

			// The flags cover every slot, cloned instances included; with no lists the array stays
			// null.
			if (this.listDefCount > 0) {
				this.usedListFlags = new boolean[this.listDefCount];
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads list instance records

	private void readListInstance(NodeListParser listNode)
			throws Exception {
		int i1;

		// Instances without an ilfo are ignored.
		String val = listNode.getAttributeValueINS("ilfo");
		if (ColorParser.hasText(val)) {
			String listName = null;
			Vector overrideNodes = new Vector();

			int overrideCount = 0;
			NodeListParser node;
			ParagraphStub listNumbering;

			String endName = listNode.getNameINS();
			while (listNode.next() != 3 || !listNode.equalsName(endName)) {
				if (listNode.getEventType() == 2) {
					if (listNode.equalsName("ilst")) {
						listName = listNode.getAttributeValueINS("val");
					} else if (listNode.equalsName("lvlOverride")) {
						overrideNodes.addElement(new NodeListParser(listNode,
								"lvlOverride"));
						overrideCount++;
					}
				}
			}

			// both the list and the definition should exist
			if (ColorParser.hasText(listName) == false || this.listDefIds == null) {
				return;
			}

			// ilst names a definition by its listDefId; an unknown name leaves this ilfo unmapped,
			// so paragraphs that use it get no list.
			Integer defIndex = (Integer) this.listDefIds.get(listName);

			if (defIndex == null) {
				return; // list definition not found
			}

			i1 = defIndex.intValue();
			if (i1 < 0) {
				return;
			}

			if (this.listInstanceIds == null) {
				this.listInstanceIds = new Hashtable();
			}

			// Without overrides the ilfo shares the definition's slot.
			if (overrideCount == 0) {
				// instance refers to the definition itself
				this.listInstanceIds.put(val, i1);
				return;
			}

			// instance with overrides gets its own copy of the definition
			listNumbering = (ParagraphStub) ((ParagraphStub) this.docData
					.getAt(52, i1)).clone();
			// Cloned records point back to their definition, so listPr marks both slots as used.
			listNumbering.setBaseList(i1);

			int listLevel;

			// apply level overrides
			for (int i2 = 0; i2 < overrideCount; i2++) {
				node = (NodeListParser) overrideNodes.get(i2);

				// level index
				listLevel = NumberParser.parseInt(node.getAttributeValueINS("ilvl"), -1);
				// Overrides for levels outside 0 to 8, or without an ilvl, are skipped.
				if (listLevel < 0 || listLevel > 8) {
					continue;
				}

				// no override
				this.startOverride = -1;

				// A lvl inside the override is read into slot listDefCount, the slot this clone
				// takes below, before the count advances.
				String endName1 = node.getNameINS();
				while (node.next() != 3 || !node.equalsName(endName1)) {
					if (node.getEventType() == 2) {
						if (node.equalsName("startOverride")) {
							this.startOverride = NumberParser.parseInt(
									node.getAttributeValueINS("val"), -1);
						} else if (node.equalsName("lvl")) {
							readListLevel(node, listLevel, true);
						}
					}
				}

				// The start value itself is applied inside readListLevel; here the record only
				// notes that an override exists.
				if (this.startOverride > -1) {
					listNumbering.setStartOverridden(true);
				}
			}

			// register in list instance table
			this.listInstanceIds.put(val, this.listDefCount);
			// The clone takes the next free slot in table 52 and the ilfo maps to it, so the
			// levels readListLevel wrote at that slot belong to this instance.
			this.docData.setAt(52, this.listDefCount++, listNumbering);
		} // end of IF statement
	}

	// Reads a list definition

	private void readListDefinition(NodeListParser listDef)
			throws Exception {
		ParagraphStub listStub;

		int i1; // temporary integer value
		String val; // attribute value

		// Definitions without a listDefId are skipped and take no slot.
		String listDefId = listDef.getAttributeValueINS("listDefId");
		if (ColorParser.hasText(listDefId) == false) {
			return;
		}

		listStub = new ParagraphStub();

		String endName = listDef.getNameINS();
		while (listDef.next() != 3 || !listDef.equalsName(endName)) {
			if (listDef.getEventType() == 2) {
				if (listDef.equalsName("lvl")) {
					// list level value
					i1 = NumberParser.parseInt(listDef
							.getAttributeValueINS("ilvl"), -1);
					// Levels are written straight into table 53 plus the level, at the current
					// listDefCount, which becomes this definition's slot once the loop ends.
					if (i1 >= 0 && i1 <= 8) {
						readListLevel(listDef, i1, false);
					}
				} else if (listDef.equalsName("plt")) {
					val = listDef.getAttributeValueINS("val");
					// multilevel gives type 0; singleLevel and any other value give type 4, with
					// flag bit 6 set only for singleLevel.
					if ("multilevel"
							.equalsIgnoreCase(val)) {
						listStub.setListType((byte) 0);
					} else if ("singleLevel"
							.equalsIgnoreCase(val)) {
						listStub.setListType((byte) 4);
						listStub.setFlagBit6(true);
					} else {
						listStub.setListType((byte) 4);
						listStub.setFlagBit6(false);
					}
				} else if (listDef.equalsName("lsid")) {
					val = listDef.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						// lsid and tmpl are hexadecimal; an lsid of 0, or text that does not
						// parse, is not stored.
						i1 = NumberParser.parseInt(
								"0x" + val, 0);
						if ((i1 &= 0xFFFFFFFF) != 0) {
							listStub.setListId(i1);
						}
					}
				}// <w:tmpl>
				else if (listDef.equalsName("tmpl")) {
					val = listDef.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						i1 = NumberParser.parseInt(
								"0x" + val, 0);
						i1 &= 0xFFFFFFFF;
						listStub.setTemplate(i1);
					}
				}
			}
		}

		if (this.listDefIds == null) {
			this.listDefIds = new Hashtable();
		}
		// The definition is registered under its listDefId string and stored at the current slot
		// before the count advances.
		this.listDefIds.put(listDefId, this.listDefCount);

		this.docData.setAt(52, this.listDefCount++, listStub);

	} // end of method

	// Reads an individual list level

	private void readListLevel(NodeListParser listLevel, int listLevelId,
			boolean isOverride) throws Exception {
		String val; // level attribute value

		Paragraph listNumbering;
		// Each level starts as a fresh record with an empty nine-byte position table, empty text
		// and kind 0. Levels above 0 get their own index as restart level unless lvlRestart says
		// otherwise.
		listNumbering = new Paragraph(0);
		listNumbering.setRawBytes(new byte[9]);
		listNumbering.setText(new char[0]);

		listNumbering.setKind((byte) 0);
		listNumbering.setDefaultIndent(true);
		if (listLevelId > 0) {
			listNumbering.setRestartLevel((byte) (listLevelId));
			listNumbering.setRestart(true);
		}
		String endName = listLevel.getNameINS();
		while (listLevel.next() != 3 || !listLevel.equalsName(endName)) {
			if (listLevel.getEventType() == 2) {
				// <w:start>
				if (listLevel.equalsName("start")) {
					// list start value
					val = listLevel.getAttributeValueINS("val");
					// An unparseable start or nfc gives 0.
					listNumbering.setStartNumber(NumberParser.parseInt(val, 0));
				}// <w:nfc>
				else if (listLevel.equalsName("nfc")) {
					// numbering style
					val = listLevel.getAttributeValueINS("val");
					listNumbering.setKind((byte) NumberParser.parseInt(val, 0));
				}// <w:lvlRestart>
				else if (listLevel.equalsName("lvlRestart")) {
					val = listLevel.getAttributeValueINS("val");
					int restartLevel = NumberParser.parseInt(val, 0);

					// lvlRestart values 1 to 8 set that restart level; anything else turns
					// restarting off.
					if (restartLevel > 0 && restartLevel < 9) {
						listNumbering.setRestartLevel((byte) restartLevel);
						listNumbering.setRestart(true);
					}
					else {
						listNumbering.setRestartLevel((byte) 0);
						listNumbering.setRestart(false);
					}
				} // <w:pStyle>
				else if (listLevel.equalsName("pStyle")) {
					val = listLevel.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						if (this.levelPStyles == null) {
							this.levelPStyles = new IntObjectTable(12);
						}

						// Records the definition slot and level that a paragraph style belongs to,
						// so readStyle can link the style slot into the level record; a second
						// level naming the same style replaces the entry.
						this.levelPStyles.put(val.hashCode(),
								new int[] { this.listDefCount, listLevelId });
					}
				}// <w:isLgl/>
				else if (listLevel.equalsName("isLgl")) {
					listNumbering.setLegal(true);
				}// <w:suff>
				else if (listLevel.equalsName("suff")) {
					// number separator
					val = listLevel.getAttributeValueINS("val");
					if ("space".equalsIgnoreCase(val)) {
						listNumbering.setLowBits((byte) 1);
					} else if ("nothing".equalsIgnoreCase(val)) {
						listNumbering.setLowBits((byte) 2);
					}
				}// <w:lvlText>
				else if (listLevel.equalsName("lvlText")) {
					// list label
					val = listLevel.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						setLevelText(listNumbering, val);
					}
				}// <w:lvlPicBulletId>
				else if (listLevel
						.equalsName("lvlPicBulletId")) {
					val = listLevel.getAttributeValueINS("val");
					// A picture bullet is written to a temporary file; if that yields no path, the
					// level keeps its numeric kind.
					if (this.pictureBullets != null
							&& ColorParser.hasText(val)) {
						NodeListParser pictNode = (NodeListParser) this.pictureBullets
								.get(val);
						if (pictNode == null) {
							continue; // unknown picture bullet
						}

						// extract picture bullet
						val = extractPictureBullet(pictNode);
						if (ColorParser.hasText(val)) {
							listNumbering.setKind((byte) 23);
							listNumbering.setWrapped(true);
							// store file path of the bullet image
							listNumbering.setPicturePath(val);
							listNumbering.setAutoPicture(true);
						}
					}
				}// <w:legacy>
				else if (listLevel.equalsName("legacy")) {
					// Reads an attribute named legacy on the legacy element; any value but on
					// clears the flag.
					val = listLevel.getAttributeValueINS("legacy");
					if (ColorParser.hasText(val) && "on".equals(val)) {
						listNumbering.setLegacy(true);
					} else {
						listNumbering.setLegacy(false);
					}
				}// <w:lvlJc>
				else if (listLevel.equalsName("lvlJc")) {
					val = listLevel.getAttributeValueINS("val");
					// Left and unknown values leave alignment 0.
					if ("center".equalsIgnoreCase(val)) {
						listNumbering.setAlignment((byte) 1);
					} else if ("right".equalsIgnoreCase(val)) {
						listNumbering.setAlignment((byte) 2);
					}
				}// <w:pPr>
				else if (listLevel.equalsName("pPr")) {
					readListLevelParagraph(listNumbering, listLevel);
				}// <w:rPr>
				else if (listLevel.equalsName("rPr")) {
					// The level's run properties are flushed into a fresh set and stored on the
					// level as raw attributes.
					AttributeSet2 levelAttrs = new AttributeSet2(
							DefaultValues.DEFAULT);
					readRunProperties(listLevel, levelAttrs, false);
					listNumbering.setRunAttributes(levelAttrs.getRawAttributes(this.docBuilder));
				} // end of if statement
			} // end of if statement
		} // end of inner loop

		// apply start override if any
		if (isOverride && this.startOverride > -1) {
			// Only override levels take the start value from the enclosing lvlOverride, and it
			// replaces any start read from the lvl itself.
			listNumbering.setStartNumber(this.startOverride);
		}

		// Tables 53 to 61 hold levels 0 to 8, indexed by list slot.
		this.docData.setAt(53 + listLevelId, this.listDefCount,
				listNumbering);
	}

	// Reads paragraph attributes from a list level

	private void readListLevelParagraph(Paragraph listNumbering, NodeListParser listLevel)
			throws Exception {
		String val;

		String endName = listLevel.getNameINS();
		while (listLevel.next() != 3 || !listLevel.equalsName(endName)) {
			if (listLevel.getEventType() == 2) {
				// <w:tabs><w:tab w:val="list" w:pos="..."/></w:tabs>
				if (listLevel.equalsName("tabs")) {
					// Only a tab of type list sets the tab position, in twips, and turns legacy
					// off.
					while (listLevel.next() != 3
							|| !listLevel.equalsName("tabs")) {
						if (listLevel.getEventType() == 2
								&& listLevel.equalsName("tab")
								&& "list".equalsIgnoreCase(listLevel
										.getAttributeValueINS("val"))) {
							val = listLevel
									.getAttributeValueINS("pos");

							if (ColorParser.hasText(val)) {
								listNumbering.setLegacy(false);
								listNumbering.setTabPosition(NumberParser.parseInt(val, 0));
							}
						}
					}
				}
				else if (listLevel.equalsName("ind")) {
					// left becomes the text indent, and the number indent is left minus hanging or
					// left plus first-line, so left 720 with hanging 360 gives 360; without left
					// the base is 0.
					int level = 0;
					val = listLevel
							.getAttributeValueINS("left");
					if (ColorParser.hasText(val)) {
						level = NumberParser.parseInt(val, 0);
						listNumbering.setTextIndent(level);
					}
					val = listLevel.getAttributeValueINS(
							"hanging");
					if (ColorParser.hasText(val)) {
						listNumbering.setNumberIndent(level
								- NumberParser.parseInt(val, 0));
						listNumbering.setDefaultIndent(false);
					} else {
						val = listLevel
								.getAttributeValueINS("first-line");
						if (ColorParser.hasText(val)) {
							listNumbering.setNumberIndent(level + NumberParser.parseInt(val, 0));
							listNumbering.setDefaultIndent(false);
						}
					}
				}
			}
		}
	}

	// Converts the level text, replacing "%n" markers with level indices

	private void setLevelText(Paragraph listNumbering,
			String label) {
		// Walks the label in textBuffer, replacing each %1 to %9 with one character that holds the
		// level index 0 to 8, and records that character's 1-based position. For example, %1.%2.
		// becomes four characters, code 0, '.', code 1, '.', with positions 1 and 3.
		this.textBuffer.clear();
		this.textBuffer.append(label);

		int i2 = 0; // number of recorded placeholders
		byte[] positions = new byte[9]; // placeholder positions
		char idx;

		int tempKey = 0; // current position

		int len = label.length();
		while (tempKey < len) {
			// A '%' at the end or not followed by 1 to 9 stays as text, so %0 is not a
			// placeholder.
			if ('%' == this.textBuffer.charAt(tempKey) && tempKey < len - 1) {
				idx = this.textBuffer.charAt(tempKey + 1);
				if (idx > '0' && idx <= '9') {
					// remove the '%' and store the level index (0 to 8)
					this.textBuffer.delete(tempKey, tempKey + 1);
					len--;

					// After the '%' is deleted, tempKey already points at the digit; once
					// replaced, that character no longer equals '%', so the next pass steps past
					// it.
					this.textBuffer.setCharAt(tempKey, (char) (idx - '1'));

					// At most nine positions are kept; further placeholders are still converted
					// but not recorded.
					if (i2 > -1 && i2 < 9) {
						positions[i2] = (byte) (tempKey + 1);
						i2++;
					}
				} else {
					tempKey++;
				}
			} else {
				tempKey++;
			}
		}

		listNumbering.setText(this.textBuffer.toCharArray());

		// Replaces the empty nine-byte table set by readListLevel; unused entries stay 0.
		listNumbering.setRawBytes(positions);
	}

	// Writes the picture bullet to an image file

	private String extractPictureBullet(NodeListParser pict)
			throws Exception {
		// Returns the path of the last binData that had an extension and non-empty text, or null.
		String filePath = null;

		String binDataName; // file name, including extension
		String val; // generic attribute value
		int i1;

		String endName = pict.getNameINS();
		while (pict.next() != 3 || !pict.equalsName(endName)) {
			if (pict.getEventType() == 2 && pict.equalsName("binData")) {
				// <w:binData w:name="...">
				binDataName = pict.getAttributeValueINS("name");
				if (ColorParser.hasText(binDataName)) {
					String fileExt = null;
					i1 = binDataName.lastIndexOf(".");
					if (i1 != -1) {
						fileExt = binDataName.substring(i1 + 1, binDataName
								.length());
					}

					// Names without an extension are skipped.
					if (ColorParser.hasText(fileExt) == false) {
						continue;
					}

					val = pict.getText();
					if (ObjectLayouter.isNonEmptyFile(val)) {
						// The file name is the part after the last '/', or the whole name if there
						// is none; it is appended directly to tempDir, and BitFlags.writeDecoded
						// writes the element text to it.
						i1 = binDataName.lastIndexOf("/");
						filePath = new StringBuilder(String.valueOf(this.themeColors.tempDir)).append(
								binDataName.substring(i1 + 1)).toString();
						BitFlags.writeDecoded(val, filePath);
					}
				}
			}
		}

		return filePath;
	}

	// Reads the style definitions

	protected void readStyles(KXmlParser parser) {
		try {
			// Two passes: all style nodes are stored by ID hash first, then readStyle resolves
			// them in document order and may recurse into base or linked styles; flushStyles then
			// writes names and attributes.
			IntList styleKeys = new IntList(); // style ID hashes
			NodeListParser styleNode;
			int i1;
			String val;

			this.styleDefs = new IntObjectTable();

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:style/>
					if (parser.equalsName("style")) {
						val = parser.getAttributeValueINS("styleId");

						// Styles without a styleId are ignored; a repeated ID keeps only the later
						// node in styleDefs but appears twice in styleKeys.
						if (ColorParser.hasText(val)) {
							i1 = val.hashCode();
							styleKeys.add(i1);
							// save style node for later processing
							styleNode = new NodeListParser(parser, "style");
							this.styleDefs.put(i1, styleNode);
						}
					}// <w:latentStyles>
					else if (parser.equalsName("latentStyles")) {
						readLatentStyles(parser);
					}
				}
			}

			// The bound is the number of stored nodes, taken before readStyle removes any.
			int i2 = this.styleDefs.size();
			for (i1 = 0; i1 < i2; i1++) {
				readStyle(i1, i2, styleKeys);
			}

			flushStyles();
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads latent style exceptions

	private void readLatentStyles(KXmlParser parser) throws Exception {
		int expected;

		// all latent styles locked by default
		if ("on".equals(parser.getAttributeValueINS("defLockedState"))) {
			// defLockedState on locks built-in constants 0 through latentStyleCount - 1; each
			// lsdException then adds or removes one.
			expected = NumberParser.parseInt(parser
					.getAttributeValueINS("latentStyleCount"), 0);

			for (int i1 = 0; i1 < expected; i1++) {
				this.latentLocked.add(i1);
			}
		}

		String endName = parser.getNameINS();
		while (parser.next() != 3 || !parser.equalsName(endName)) {
			if (parser.getEventType() == 2) {
				// <w:lsdException>
				if (parser.equalsName("lsdException")) {
					String styleName = parser.getAttributeValueINS("name");
					String locked = parser.getAttributeValueINS("locked");
					if (ColorParser.hasText(styleName)
							&& ColorParser.hasText(locked)) {
						// The name hash is looked up with the flag true, and again with false if
						// that returns 4094; only results from 0 to 4093 are used.
						int styleIndex = NameUtils.builtInStyleIndex(styleName.hashCode(),
								true);
						if (styleIndex == 4094) {
							styleIndex = NameUtils.builtInStyleIndex(styleName
									.hashCode(), false);
						}

						if (styleIndex >= 0 && styleIndex < 4094) {
							if ("on".equals(locked)) {
								if (this.latentLocked.contains(styleIndex) == false) {
									this.latentLocked.add(styleIndex);
								}
							} else {
								// remove exception
								this.latentLocked.removeValue(styleIndex);
							}
						}
					}
				}
			}
		}
	}

	// Assigns locked latent style indices

	protected void applyLockedLatentStyles() {
		// Turns the locked built-in constants into style slots and adds them, without duplicates,
		// to the slots from w:locked; both sources are filled during readStyles, so this belongs
		// after it.
		int count = this.latentLocked.size();

		for (int i1 = 0; i1 < count; i1++) {
			int styleIndex = this.styleHelper
					.resolveBuiltInStyle(this.latentLocked
							.get(i1));
			if (styleIndex >= 0) {
				if (this.linkedStyleIds.contains(styleIndex) == false) {
					this.linkedStyleIds.add(styleIndex);
				}
			}
		}

		if (this.linkedStyleIds.size() > 0) {
			this.documentSettings
					.setLockedStyles(this.linkedStyleIds.toArray());
		}
	}

	// Reads one style, processing linked and base styles first

	private void readStyle(int index, int styleCount,
			IntList styleKeys) {
		try {
			// Guards the recursion: out-of-range indices, and styles already removed from
			// styleDefs, return at once.
			if (index < 0 || index >= styleCount) {
				return;
			}

			int styleKey = styleKeys.get(index); // style ID hash

			NodeListParser styleDef = (NodeListParser) this.styleDefs
					.get(styleKey);
			if (styleDef == null) {
				return;
			}

			// getNodes gives the raw child nodes, which are scanned for link and basedOn before
			// the main loop.
			LinkedList attrs = styleDef.getNodes();

			StyleEntry styleEntry = new StyleEntry();

			String val;

			val = styleDef.getAttributeValueINS("type");
			if (ColorParser.hasText(val)) {
				if ("character"
						.equals(val)) {
					// Character styles set isFirst; table styles go to readTableStyle and take no
					// slot; list styles are skipped entirely.
					styleEntry.isFirst = true;
				} else if ("table".equals(val)) {
					readTableStyle(styleDef, styleKey);
					return;
				} else if ("list".equals(val)) {
					return;
				}
			}

			boolean isDefault = false;
			val = styleDef.getAttributeValueINS("default");
			if (ColorParser.hasText(val) && "on".equals(val)) {
				isDefault = true;
			}

			// A provisional slot, replaced once the name is read.
			int styleIndex = this.nextStyleSlot;
			short[] sprms = null;

			if (styleEntry.isFirst) {
				int nodeCount = attrs.size();
				for (int i1 = 0; i1 < nodeCount; i1++) {
					XmlNode node = (XmlNode) attrs
							.get(i1);

					// For a link element, the val read through styleDef is hashed; if it names
					// another stored style, that style is read first and this character style is
					// mapped to the same slot and dropped.
					if (node.getType() == 2 && node.getLocalName().equals("link")) {
						val = styleDef
								.getAttributeValueINS("val");
						if (!ColorParser.hasText(val)) {
							continue;
						}

						int i2 = val.hashCode();
						if (i2 != styleKey) {
							int linkIndex = styleKeys.indexOf(i2);
							if (linkIndex >= 0) {
								// a linked character style shares the index
								// of its paragraph style
								readStyle(linkIndex, styleCount, styleKeys);

								this.styleIdMap.put(styleKey,
										this.styleIdMap.get(i2));
								this.styleDefs.remove(styleKey);
								return;
							}
						}
					}
				}
			}

			MathFont frame = null;
			boolean isExisting = false; // style carries formatting

			int nodeParent; // parent style

			int nodeCount = attrs.size();

			for (int i1 = 0; i1 < nodeCount; i1++) {
				XmlNode node = (XmlNode) attrs.get(i1);

				// Only the first basedOn node is considered, because of the break below.
				if (node.getType() != 2 || !node.getLocalName().equals("basedOn")) {
					continue;
				}

				val = styleDef.getAttributeValueINS("val");
				if (ColorParser.hasText(val)) {
					nodeParent = val.hashCode();
					// ignore a style based on itself
					if (nodeParent != styleKey) {
						int parentIndex = styleKeys.indexOf(nodeParent);

						// process the base style first
						if (parentIndex >= 0) {
							// The base style is read first so that its slot exists; layoutProps
							// then starts from that slot and from a copy of the base frame, and
							// this style's own pPr and rPr add to it.
							readStyle(parentIndex, styleCount, styleKeys);
							isExisting = true;

							layoutProps
									.setStyleIndex((Integer) this.styleIdMap.get(nodeParent));
							// inherit frame properties
							frame = (MathFont) this.paraStyles
									.get(nodeParent);

							if (frame != null) {
								frame = MathFont.copy(frame);
							}
						}
					}
				}
				break;
			}

			boolean hasName = false;
			boolean isAliases = false;
			String aliases = null;
			boolean isLocked = false;

			String endName = styleDef.getNameINS();
			while (styleDef.next() != 3 || !styleDef.equalsName(endName)) {
				if (styleDef.getEventType() == 2) {
					if (styleDef.equalsName("name")) {
						// style name
						val = styleDef.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							hasName = true;

							styleEntry.text = val;

							// Built-in names map 65 to slot 10 and 0 to 9 to the same slot; other
							// built-ins and all custom names take the next slot from 15 upward. A
							// built-in whose slot is already defined is only mapped, not read
							// again.
							int nodeIndex = NameUtils.builtInStyleIndex(val
									.hashCode(), !styleEntry.isFirst);

							if (nodeIndex >= 0 && nodeIndex < 4094) {
								isExisting = true;
								layoutProps.setAttribute(-271, nodeIndex);
								if (nodeIndex == 65) {
									styleIndex = 10;
								} else if (nodeIndex >= 0 && nodeIndex <= 9) {
									styleIndex = nodeIndex;
								} else {
									styleIndex = this.nextStyleSlot++;
								}
								// style index already defined
								if (this.lockedStyleIds.contains(styleIndex)) {
									this.styleIdMap.put(styleKey, styleIndex);
									return;
								}
							}
							else {
								styleIndex = this.nextStyleSlot++;
							}
						}
					} else if (styleDef.equalsName("aliases")) {
						val = styleDef.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							isAliases = true;
							// Aliases are appended after a comma, so name Heading with aliases H
							// gives Heading,H.
							aliases = new StringBuilder(",")
									.append(val).toString();
						}
					} else if (styleDef.equalsName("next")) {
						// next style name
						val = styleDef.getAttributeValueINS("val");

						if (ColorParser.hasText(val)) {
							// The next style is kept as an ID hash and resolved in flushStyles.
							styleEntry.toIndex = val.hashCode();
						}
					} else if (styleDef.equalsName("autoRedefine")) {
						styleEntry.isLast = true;
					}
					else if (styleDef.equalsName("pPr")) {
						isExisting = true;
						// A style's paragraph and run properties accumulate in layoutProps without
						// a flush; pPr also returns the updated frame.
						frame = readParagraphProperties(styleDef,
								null, frame, true);
					}
					else if (styleDef.equalsName("rPr")) {
						isExisting = true;
						readRunProperties(styleDef, null,
								true);
					}// <w:locked/>
					else if (styleDef.equalsName("locked")) {
						isLocked = true;
					}
				}
			}

			// An unnamed style is called Style and gets a new slot.
			if (hasName == false) {
				styleEntry.text = "Style";
				styleIndex = this.nextStyleSlot++;
			}

			if (isLocked) {
				this.linkedStyleIds.add(styleIndex);
			}

			// The frame is encoded into the style attributes and kept by ID hash for the
			// paragraphs and derived styles that use it.
			if (frame != null) {
				isExisting = true;
				layoutProps.setFrame(DocUtil.encodeFrame(frame));
				this.paraStyles.put(styleKey, frame);
			}

			if (isExisting) {
				sprms = layoutProps.toArray();
				styleEntry.state.setAttributes(sprms);
				layoutProps.reset();

				// the first style sets the base character spacing
				if (styleIndex == 0) {
					// Slot 0 sets the base width for the docGrid pitch: font size times scale,
					// plus twice the spacing attribute in hundredths, so 10.5 points at scale 1
					// with spacing 0 gives 10.5.
					this.charSpacingBase = this.styleHelper.getFontSize(styleEntry.state)
							* this.styleHelper.getFontScale(styleEntry.state)
							+ 2 * this.styleHelper.getIntAttribute(styleEntry.state, -293) / 100.0F;
				}
			}

			if (isAliases) {
				// append aliases to the style name
				val = styleEntry.text;
				styleEntry.text = val + aliases;
			}

			if (styleEntry.isFirst == false && isDefault) {
				this.defaultStyleId = styleIndex;
			}

			// Table 50 keeps names at index 0, used slots at 1 and style attributes from 2 on, so
			// style slot n goes to n + 2.
			if (sprms != null) {
				this.layoutProps.styleArrays.put(styleIndex, sprms);
				this.docData.setAt(50, styleIndex + 2, sprms);
			}

			this.styleIdMap.put(styleKey, styleIndex);

			// A list level that named this style gets the style slot as its sequence.
			if (this.levelPStyles != null) {
				int[] levelInfo = (int[]) this.levelPStyles
						.get(styleKey);

				if (levelInfo != null) {
					// link the list level to this style
					((Paragraph) this.docData.getAt(
							53 + levelInfo[1],
							levelInfo[0]))
							.setSequence(styleIndex);
				}
			}

			this.tableStyles.put(styleIndex, styleEntry);

			// Marks the slot as defined, so a later style that resolves to it is only mapped.
			if (this.lockedStyleIds.contains(styleIndex) == false) {
				this.lockedStyleIds.add(styleIndex);
			}

			if (this.styleCount < styleIndex + 1) {
				this.styleCount = styleIndex + 1;
			}

			// Removing the node marks the style as done, both for the loop in readStyles and for
			// recursion.
			this.styleDefs.remove(styleKey);

		} catch (Exception e) {
			// Errors are logged; the style keeps whatever mapping was made before the error.
			ObjectLayouter.logException(e);
		}

		return;
	} // end of method

	// Writes style names and attributes into the document
	private void flushStyles() {
		StyleEntry styleEntry;

		// Visits every defined slot, prefixes its name with a digit for the style kind, resolves
		// the next style and writes the final attributes to table 50.
		int[] styleKeys = this.tableStyles.keys();
		// Sized to styleCount; slots with no style stay null.
		String[] styleNames = new String[this.styleCount];

		for (int i1 : styleKeys) {
			styleEntry = (StyleEntry) this.tableStyles
					.get(i1);

			// prefix the name with the style kind
			if (styleEntry.isFirst) {
				// Prefix digits: character styles get 0, or 2 with autoRedefine; paragraph styles
				// get 1, or 3 with autoRedefine.
				if (styleEntry.isLast) {
					styleEntry.text = new StringBuilder(Integer.toString(2))
							.append(styleEntry.text).toString();
				} else {
					styleEntry.text = new StringBuilder(Integer.toString(0))
							.append(styleEntry.text).toString();
				}
			} else if (styleEntry.isLast) {
				styleEntry.text = new StringBuilder(Integer.toString(3))
						.append(styleEntry.text).toString();
			} else {
				styleEntry.text = new StringBuilder(Integer.toString(1))
						.append(styleEntry.text).toString();
			}

			styleNames[i1] = styleEntry.text;

			// A next style that is unknown, negative or without an entry falls back to the style
			// itself, so a next naming an unread ID keeps the current slot.
			if (styleEntry.toIndex != -1) {
				Integer redefined;

				// index of the next style
				redefined = (Integer) this.styleIdMap
						.get(styleEntry.toIndex);
				if (redefined == null || redefined.intValue() < 0
						|| this.tableStyles.containsKey(redefined) == false) {
					// next style is the style itself
					this.styleHelper.setAttr12(styleEntry.state,
							i1);
				} else {
					this.styleHelper.setAttr12(styleEntry.state,
							redefined.intValue());
				}
			}
			else {
				this.styleHelper.setAttr12(styleEntry.state, i1);
			}

			this.docData.setAt(50, i1 + 2, styleEntry.state
					.getAttributes(this.docBuilder));
		}

		// style names
		this.docData.setAt(50, 0, styleNames);
	} // end of method

	// Stores the defined and used style indices

	protected void flushStyleUsage() {
		// Slot 0 is always recorded as used; the defined slots are sorted and stored in docView,
		// and the used ones in table 50 at index 1.
		if (!this.usedStyleIds.contains(0)) {
			this.usedStyleIds.add(0);
		}

		DocUtil.sortIds(this.lockedStyleIds);

		this.docView.setAt(19, 4, this.lockedStyleIds
				.toArray());

		this.docData.setAt(50, 1, this.usedStyleIds
				.toArray());
	} // end of method

	// Retrieves the table style

	protected int getTableStyleIndex(int index) {
		// Looks up the built-in index stored for a table style ID hash; unknown IDs give 0.
		int tableStyleId = 0; // use first style by default

		Integer id = (Integer) this.tableStyleIds.get(index);
		if (id != null) {
			tableStyleId = id.intValue();
		}

		return tableStyleId;
	}

	// Maps the hash of a table style name to a built-in table style index

	private int themeFontIndex(int nameHash) {
		int i1;

		// Switches over a fixed set of name hashes, each yielding a built-in table style index
		// from 0 to 32; any other hash gives 0.
		switch (nameHash) {

		case -1880191843:
			i1 = 1;
			break;

		case -1880191842:
			i1 = 2;
			break;

		case -1880191841:
			i1 = 3;
			break;

		case -1223407828:
			i1 = 4;
			break;

		case -1174608043:
			i1 = 20;
			break;

		case -585996644:
			i1 = 21;
			break;

		case -585996643:
			i1 = 22;
			break;

		case -585996642:
			i1 = 23;
			break;

		case 439090857:
			i1 = 24;
			break;

		case 439090858:
			i1 = 25;
			break;

		case 439090859:
			i1 = 26;
			break;

		case 439090860:
			i1 = 27;
			break;

		case 439090861:
			i1 = 28;
			break;

		case 439090862:
			i1 = 29;
			break;

		case 439090863:
			i1 = 30;
			break;

		case 439090864:
			i1 = 31;
			break;

		case 441510583:
			i1 = 0;
			break;

		case 574238209:
			i1 = 12;
			break;

		case 574238210:
			i1 = 13;
			break;

		case 574238211:
			i1 = 14;
			break;

		case 574238212:
			i1 = 15;
			break;

		case 574238213:
			i1 = 16;
			break;

		case 574238214:
			i1 = 17;
			break;

		case 574238215:
			i1 = 18;
			break;

		case 1074483809:
			i1 = 19;
			break;

		case 1228721557:
			i1 = 9;
			break;

		case 1228721558:
			i1 = 10;
			break;

		case 1228721559:
			i1 = 11;
			break;

		case 1551019537:
			i1 = 5;
			break;

		case 1551019538:
			i1 = 6;
			break;

		case 1551019539:
			i1 = 7;
			break;

		case 1551019540:
			i1 = 8;
			break;

		case 2105041273:
			i1 = 32;
			break;

		default:
			i1 = 0;
		}

		return i1;
	} // end of method

	// Parses fonts

	protected void readFonts(KXmlParser parser) {
		try {
			// Each font element goes to readFont; an error is logged and ends the rest of the
			// table.
			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:font>
					if (parser.equalsName("font")) {
						readFont(parser);
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return;
	}

	// Reads a single font

	private void readFont(KXmlParser parser) throws Exception {
		String val, panose;

		int i1;

		// font name
		String fontName = parser.getAttributeValueINS("name");

		// Fonts without a name are skipped; the alternate name defaults to the name itself, and
		// panose to ten zero bytes.
		if (ColorParser.hasText(fontName)) {
			String altName = fontName; // alternate font name

			byte[] bytes = new byte[10]; // panose bytes

			String sigName;

			byte charset = 0;
			byte family = 0;

			byte[] encodedFontInfo = null; // font signature

			String endName = parser.getNameINS();
			while (parser.next() != 3 || !parser.equalsName(endName)) {
				if (parser.getEventType() == 2) {
					// <w:altName>
					if (parser.equalsName("altName")) {
						sigName = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(sigName)) {
							altName = sigName;
						}
					}// <w:panose-1>
					else if (parser.equalsName("panose-1")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// hex string to bytes
							panose = val.toLowerCase();

							// The lowercased value is read as ten hex pairs, so 02 gives 2 and 0b
							// gives 11; a shorter string throws, and readFonts logs the error.
							for (i1 = 0; i1 < 10; i1++) {
								bytes[i1] = (byte) ((hexDigit(panose
										.charAt(i1 * 2)) << 4) | (hexDigit(panose
										.charAt(i1 * 2 + 1))));
							}
						}
					}// <w:charset>
					else if (parser.equalsName("charset")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							// The charset is hex text, so 86 gives 134.
							i1 = ColorMapReader
									.parseHexInt("0x" + val, 0);
							charset = (byte) i1;
						}
					}// <w:family>
					else if (parser.equalsName("family")) {
						val = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(val)) {
							family = parseFontFamily(val);
						}
					}// <w:sig>
					else if (parser.equalsName("sig")) {
						// charset followed by the usb and csb fields
						encodedFontInfo = new byte[25];
						// Signature layout: byte 0 holds the charset read so far, then four
						// big-endian bytes each for usb-0 to usb-3 at 1, 5, 9 and 13 and for csb-0
						// and csb-1 at 17 and 21. A charset element after sig is not reflected in
						// byte 0.
						encodedFontInfo[0] = charset;

						// USB-0-3 fields
						val = parser.getAttributeValueINS("usb-0");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 1);
						}

						val = parser.getAttributeValueINS("usb-1");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 5);
						}

						val = parser.getAttributeValueINS("usb-2");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 9);
						}

						val = parser.getAttributeValueINS("usb-3");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 13);
						}

						// CSB-0-1 fields
						val = parser.getAttributeValueINS("csb-0");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 17);
						}

						val = parser.getAttributeValueINS("csb-1");
						if (ColorParser.hasText(val)) {
							putSignature(val, encodedFontInfo, 21);
						}
					}
				}
			}

			// without a signature only the charset is kept
			if (encodedFontInfo == null) {
				encodedFontInfo = new byte[] { charset };
			}

			// Only the first record for a name is kept; storing one switches on font name tracking
			// for readRunProperties.
			if (this.fontDescriptors.containsKey(fontName) == false) {
				this.trackFontNames = true;

				this.fontDescriptors.put(fontName, new FontFileInfo(bytes, fontName,
						family, altName, encodedFontInfo));
			}
		}
	}

	// Writes a hex value into the signature, big-endian

	private void putSignature(String value, byte[] buffer, int index) {
		int i1;

		if (ColorParser.hasText(value)) {
			// Parses the text as hex and splits it big-endian, so 0000000F gives 00 00 00 0F;
			// unparseable text writes zeros.
			i1 = ColorMapReader.parseHexInt(
					"0x" + value, 0);

			buffer[index] = (byte) ((i1 >> 24) & 255);
			buffer[index + 1] = (byte) ((i1 >> 16) & 255);
			buffer[index + 2] = (byte) ((i1 >> 8) & 255);
			buffer[index + 3] = (byte) (i1 & 255);
		}
	}

	// Applies the font information of the used fonts
	protected void applyFontInfo() {
		// Builds the descriptors in the order fonts were first used in runs; a name with no font
		// table record leaves a null entry. Nothing happens when tracking is off or no font was
		// used.
		if (this.trackFontNames) {
			int fontCount = this.fontNames.size(); // document font list
			if (fontCount > 0) {
				FontFileInfo[] fileInfo = new FontFileInfo[fontCount];

				for (int i1 = 0; i1 < fontCount; i1++) {
					fileInfo[i1] = (FontFileInfo) this.fontDescriptors
							.get(this.fontNames.get(i1));
				}

				FontUtils.applyFontInfos(this.fontTable, fileInfo);
				return;
			}
		}
	}

	// Maps font family names to family codes

	private byte parseFontFamily(String val) {
		// Unknown family names give 0.
		byte code = 0;

		if ("roman".equals(val)) {
			code = 1;
		} else if ("swiss".equals(val)) {
			code = 2;
		} else if ("modern".equals(val)) {
			code = 3;
		} else if ("script".equals(val)) {
			code = 4;
		} else if ("decorative".equals(val)) {
			code = 5;
		}

		return code;
	}

	// Converts a lower-case hex digit to its value

	private int hexDigit(char chr) {
		// 'W' is 'a' minus 10, so 'c' gives 99 - 87 = 12 and '7' gives 7; the input must be 0 to 9
		// or a to f.
		return chr - ((chr < 'a') ? '0' : 'W');
	}

	// Width of a base character, never negative

	private float baseCharWidth(ColumnLayout layoutProps) {
		float temp;

		// The width of one character in points is the font size times the scale plus twice the
		// spacing; 12, 1 and -7 give -2, which is returned as 0.
		temp = (layoutProps.getFontSize() * layoutProps
				.getFontScale() + (2.0F * layoutProps.getCharSpacing()));
		if (temp > 0) {
			return temp;
		} else {
			return 0F;
		}
	}

	// Wraps a 16-bit measurement into the range -limit..limit, else 0
	protected int wrapMeasure(int indent, int rightLimit) {
		int parsedIndent;

		// Folds a value into 16 bits and back into plus or minus limit. With limit 31680, 65000
		// becomes -536, -40000 becomes 25536, and 33000 becomes -32536, which is still out of
		// range and so gives 0.
		parsedIndent = indent % 65536;

		if (parsedIndent < -(rightLimit)) {
			parsedIndent += 65536;
			if (parsedIndent > rightLimit) {
				parsedIndent = 0;
			}
		} else if (parsedIndent > rightLimit)
		{
			parsedIndent -= 65536;
			if (parsedIndent < -(rightLimit)) {
				parsedIndent = 0;
			}
		}

		return parsedIndent;
	}

	// Maps a style ID to its style index

	private int styleIndexOf(String styleCode) {
		int styleIndex = -1;

		// Style IDs are matched by hash through styleIdMap, so only styles resolved by readStyles
		// are found; unknown or negative mappings give -1.
		Integer code = (Integer) this.styleIdMap.get(styleCode
				.hashCode());
		if (code != null) {
			if (code.intValue() >= 0) {
				styleIndex = code.intValue();
			}
		}

		return styleIndex;
	}

	// Releases references and collections when parsing is complete
	public void dispose() {
		// Drops every reference and releases or clears the owned holders and tables; the parser
		// cannot be used afterwards, because most methods dereference these fields.
		this.context = null;
		this.host = null;
		this.docView = null;
		this.docData = null;
		this.fontTable = null;
		this.styleHelper = null;
		this.shapeHelper = null;
		this.docBuilder = null;
		this.themeColors = null;
		this.sectionFormat = null;
		this.headerParts = null;
		this.footerParts = null;

		this.usedListFlags = null;

		if (this.layoutProps != null) {
			this.layoutProps.release();
			this.layoutProps = null;
		}

		if (this.documentSettings != null) {
			this.documentSettings.release();
			this.documentSettings = null;
		}

		if (this.usedStyleIds != null) {
			this.usedStyleIds.clear();
			this.usedStyleIds = null;
		}

		if (this.styleIdMap != null) {
			this.styleIdMap.clear();
			this.styleIdMap = null;
		}

		if (this.lockedStyleIds != null) {
			this.lockedStyleIds.clear();
			this.lockedStyleIds = null;
		}

		if (this.styleDefs != null) {
			this.styleDefs.clear();
			this.styleDefs = null;
		}

		if (this.tableStyles != null) {
			this.tableStyles.clear();
			this.tableStyles = null;
		}

		if (this.tableStyleIds != null) {
			this.tableStyleIds.clear();
			this.tableStyleIds = null;
		}

		if (this.styleCache != null) {
			this.styleCache.clear();
			this.styleCache = null;
		}

		if (this.borderProps != null) {
			this.borderProps.release();
			this.borderProps = null;
		}

		if (this.pageBorderProps != null) {
			this.pageBorderProps.release();
			this.pageBorderProps = null;
		}

		if (this.fontNames != null) {
			this.fontNames.clear();
			this.fontNames = null;
		}

		if (this.fontDescriptors != null) {
			this.fontDescriptors.clear();
			this.fontDescriptors = null;
		}

		if (this.headerGroups != null) {
			this.headerGroups.clear();
			this.headerGroups = null;
		}

		if (this.footerGroups != null) {
			this.footerGroups.clear();
			this.footerGroups = null;
		}

		if (this.listDefIds != null) {
			this.listDefIds.clear();
			this.listDefIds = null;
		}

		if (this.listInstanceIds != null) {
			this.listInstanceIds.clear();
			this.listInstanceIds = null;
		}

		if (this.levelPStyles != null) {
			this.levelPStyles.clear();
			this.levelPStyles = null;
		}

		if (this.textBuffer != null) {
			this.textBuffer.dispose();
			this.textBuffer = null;
		}

		if (this.paraStyles != null) {
			this.paraStyles.clear();
			this.paraStyles = null;
		}

		if (this.linkedStyleIds != null) {
			this.linkedStyleIds.release();
			this.linkedStyleIds = null;
		}

		if (this.latentLocked != null) {
			this.latentLocked.release();
			this.latentLocked = null;
		}

	}
}
