package app.export.html;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageSaver;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.AppContext2;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.format2.IntList;
import app.format2.PictureObject;
import app.shape.ShapeObject;
import app.attrs.TextLeaf;
import app.text.attrs.TextSegment;
import app.hyperlink.dialog.BorderState;
import app.drawing.reader.ObjectLayouter;
import app.export.common.DocUtil;
import app.doc.api.model.CellRef;
import app.doc.api.model.TextRun;
import app.render.image.ImageSplitter;
import app.io.html.util.EncodingConstants;

public class WordHtmlExporter {

	private WpDocument docContext;

	private DoorData content;

	private DoorData cellRange;

	private Document2 docContext2;

	private AttrStyleManager attrQuery;

	private ExportSettings settings;

	private String targetPath;

	private FileOutputStream outputStream;

	private OutputFormat outputFormat;

	private int exportMode;

	private FontStyleWriter cssWriter;

	private String[] styleNames;

	private IntObjectTable bufferPool = new IntObjectTable(24);

	private IntList cellMap;

	private IntList anchorIds2;

	private int counter;

	private Vector activeNames = new Vector<>();

	private Vector activeEnds = new Vector<>();

	private int sectionCount;

	private int sectionIndex;

	private boolean footnotePending;

	private boolean encodeText;

	private int footnoteIndex;

	private int endnoteIndex;

	private boolean inTable;

	private boolean hasFooter;

	private boolean hasBookmarks;

	private boolean inHyperlink;

	private boolean hasImages;

	private boolean breakElementPending;

	private Element currentElement;

	private boolean inField;

	private int tableDepth;

	private boolean firstPage;

	private Vector fieldRuns;

	private Vector elementStack;

	private Vector bookmarkNames;

	private boolean chartsEnabled;

	private Vector bookmarkStarts;

	private Vector dataList;

	private Vector colors;

	private Vector bookmarkEnds;

	private Vector paragraphs;

	private BorderState currentStyle;

	private boolean exportingHeaders;

	private Hashtable annotationMap;

	private IntList bounds;

	private int shapeIndex;

	private ActionTarget actionTarget;

	private Vector fieldStack;

	private boolean inComment;

	private Vector borderList = new Vector<>();

	private Vector commentList;

	private boolean compactMode;

	private boolean hasComments;

	private Vector commentStarts;

	private Vector commentEnds;

	private IntList anchorIds;

	private TreeSet anchorPositions;

	private boolean singleFontMode;

	private boolean inList;

	private boolean hasBorders;

	private int imageCount;

	protected boolean compactMode2;

	private int headerLevel;

	private Vector bookmarkPositions;

	private Vector bookmarkSizes;

	private Vector bookmarkFonts;

	private TextLeaf currentPara;

	private long imageAnchor = -1L;

	private int sdtDepth;

	private long carryOffset;


	private Element emitRun(AppContext2 ctx, Element curr,
                            Object[] spans, int spanCount,
                            HTMLWriter writer,
                            boolean endsBookmarkRun,
                            boolean carryRun) {

		try {
			cssWriter.borderIndex++;

			// The first span is always the paragraph leaf; spans 1..spanCount-1 are its text runs.
			// It is stored in currentPara so emitGlyphs can collect tab shapes for the same
			// paragraph.
			TextLeaf textLeaf = (TextLeaf) spans[0];
			currentPara = textLeaf;

			long runStart = textLeaf.getStartOffset(docContext);

			long leafStart = runStart;
			// A carried-over run may begin after the leaf's own start; only a later carryOffset
			// moves the start forward. The offset is cleared after one use so it cannot affect the
			// next paragraph.
			if (carryRun) {
				if (this.carryOffset > leafStart) leafStart = this.carryOffset;
				this.carryOffset = 0L;
			}

			// In single-font mode, inline controls open past the first run plus one character, not
			// at the leaf start.
			long anchorPos = singleFontMode
					? leafStart + ((TextSegment) spans[1]).getLength() + 1L
					: leafStart;
			curr = openInlineControlsAt(curr, anchorPos);
			cssWriter.baseCell = textLeaf.getCellRef();
			cssWriter.flagSet = attrQuery.getRowSpan(cssWriter.baseCell) == 1;
			cssWriter.counter = 0;

			int autoMode = attrQuery.getLevel(cssWriter.baseCell);
			// counter holds a percentage: level 1 gives 150, level 2 gives 200, level 5 scales the
			// stored ratio (a ratio of 1.25 gives 125). Other levels leave it at 0.
			if (autoMode == 1) cssWriter.counter = 150;
			else if (autoMode == 2) cssWriter.counter = 200;
			else if (autoMode == 5) cssWriter.counter = (int) (attrQuery.getRatio(cssWriter.baseCell) * 100.0F);

			if (spanCount > 1) {
				cssWriter.fontScale = attrQuery.getAttr304Of(
						(TextRun) spans[1], cssWriter.baseCell);
				cssWriter.baseHeight = attrQuery.getFloat290Pair(
						(TextRun) spans[1], cssWriter.baseCell);
				cssWriter.borderSpacing = attrQuery.getAttrValueBetween(
						(TextRun) spans[1], cssWriter.baseCell, -293) / 100.0F;
				cssWriter.baseProps = ((TextRun) spans[spanCount - 1]).getCellRef();
			}

			Element paragraph = writeParagraph(curr, cssWriter.baseCell,
					textLeaf.getStartOffset(docContext), carryRun);

			if (exportMode == 1) {
				if (footnotePending) {
					footnotePending = false;
					Element anchor = paragraph.addElement("a");
					DefaultIValue styleValue = new DefaultIValue();
					styleValue.addAttribute("mso-footnote-id", "ftn" + footnoteIndex);
					anchor.add(new CompoundAttribute("style", styleValue));
					anchor.addAttribute("href", "#_ftnref" + footnoteIndex);
					anchor.addAttribute("name", "_ftn" + footnoteIndex);
					anchor.addAttribute("title", "");
				}
			} else if (exportMode == 2 && encodeText) {
				encodeText = false;
				Element anchor = paragraph.addElement("a");
				DefaultIValue styleValue = new DefaultIValue();
				styleValue.addAttribute("mso-endnote-id", "edn" + endnoteIndex);
				anchor.add(new CompoundAttribute("style", styleValue));
				anchor.addAttribute("href", "#_ednref" + endnoteIndex);
				anchor.addAttribute("name", "_edn" + endnoteIndex);
				anchor.addAttribute("title", "");
			}

			Element current = paragraph;
			// Taken before any text is added, so each paragraph split off at a newline starts from
			// the same attributes and anchors as this one.
			Element paragraphTemplate = paragraph.createCopy();

			if (spanCount == 2) {
				// With only one run slot and no run, there is nothing to write; the element is
				// returned before any per-run flags are set.
				if (spans[1] == null) return curr;

				String text = ((TextRun) spans[1]).getText();
				// A run made of a single CR or LF is an empty paragraph. inTable makes emitCharRun
				// write a placeholder instead of text. hasFooter decides whether that placeholder
				// stays empty or gets a space.
				if (text.length() == 1) {
					char last = text.charAt(0);
					if (last == '\r' || last == '\n') {
						inTable = true;
						hasFooter = endsBookmarkRun;
					}
				}
			}

			int lastIndex = spanCount - 1;
			hasBookmarks = true;

			if (chartsEnabled) {
				writeEndBookmarks(current, runStart);
				writeBookmarkAnchors(current, runStart);
			}

			// Runs are read until the first null slot, even if spanCount is larger.
			for (int i = 1; i < spanCount && spans[i] != null; i++) {
				// Only the last run may keep a trailing newline and have its ending mark stripped
				// in emitCharRun.
				if (i == lastIndex) inHyperlink = true;


				TextRun run = (TextRun) spans[i];
				String text = ((TextRun) spans[i]).getText();

				// A leading 0x0F character marks a page break before the paragraph.
				if (i == 1 && text.charAt(0) == 15) {
					hasImages = true;
					currentElement = curr;

					// After the break character, a run of length 2, or a following one-character
					// run, that is only a paragraph mark still counts as an empty paragraph.
					if (spanCount == 2 && text.length() == 2) {
						char last = text.charAt(text.length() - 1);
						if (last == '\r' || last == '\n') {
							inTable = true;
							hasFooter = endsBookmarkRun;
						}
					} else if (spanCount == 3 && text.length() == 1) {
						if (spans[2] != null) {
							String text2 = ((TextRun) spans[2]).getText();
							if (text2.length() == 1) {
								char last = text2.charAt(0);
								if (last == '\r' || last == '\n') {
									inTable = true;
									hasFooter = endsBookmarkRun;
								}
							}
						}
					}
				}

				short[] attrs = run.getAttrs();
				if (attrs != null && attrs.length > 0) {
					int mode = attrQuery.getAttrValue(attrs, 16524);
					if (mode == 10001) {
						imageAnchor = docContext.toAbsoluteOffset(
								attrQuery.getOffsetY(run.getCellRef()));

						ArrayList pieces = ImageSplitter.split(cssWriter.layout, runStart,
								imageAnchor);

						// The split list holds two entries per piece, and only the even entries
						// (the images) are used. A list of 6 gives 3 pieces.
						int chunkCount = pieces.size() / 2;

						for (int k = 0; k < chunkCount; k++) {
							Element wrapper = paragraph.addElement("SPAN");
							BufferedImage piece = (BufferedImage) pieces.get(k * 2);
							int width = piece.getWidth();
							int height = piece.getHeight();

							String path = ActionTarget.newTempName(ActionTarget.tempDir, ".gif");
							ActionTarget.ensureDir();

							// If the image cannot be saved as GIF, the partial file is deleted and
							// the image is written as PNG under a new name.
							boolean saved = ImageSaver.saveToFileName(piece, path);
							if (!saved) {
								new File(path).delete();
								path = ActionTarget.newTempName(ActionTarget.tempDir, ".png");
								ImageSaver.saveToFileName(piece, path);
							}

							PictureObject picture = new PictureObject();
							picture.setPath(path);
							picture.setSheet(cellRange);

							ShapeObject shape = new ShapeObject(cellRange, picture, 75, null, null);
							shape.setObjectType(0);
							shape.setStartEnd(0.0F, 0.0F, width, height);

							// The VML shape is for readers that support VML; the plain img inside
							// the "!vml" branch is the fallback for all others.
							Element ifElement = wrapper.addIFComment("[if gte vml 1]");
							addImageShape(ifElement, shape, path);
							ifElement = wrapper.addIFElement("[if !vml]", (short) 15);
							ifElement = ifElement.addElement("img");
							ifElement.addAttribute("src", path);

							int baseId = 1001026;
							String id = "_x0000_s" + baseId++;
							ifElement.addAttribute(new QName("shapes", ActionTarget.scale), id);
							ifElement.addAttribute("id", id);
							ifElement.addAttribute("width", String.valueOf(width));
							ifElement.addAttribute("height", String.valueOf(height));
						}
					}
				}

				// Text before imageAnchor is already shown as image pieces and is not written
				// again. imageAnchor starts at -1, so all text is written until an image is split.
				if (runStart >= imageAnchor) {
					int nlIndex = text.indexOf('\n');
					// Each newline ends the current paragraph. A newline that ends the last run is
					// left alone, so the paragraph mark does not create an extra empty paragraph.
					// Example: "ab\ncd" at offset 10 writes "ab" at 10, then "cd" at 13 in a new
					// paragraph.
					while (nlIndex >= 0 && (!inHyperlink || nlIndex != text.length() - 1)) {
						current = emitTextPiece(ctx, current, paragraph,
								(TextRun) spans[i], runStart, text.substring(0, nlIndex));

						text = text.substring(nlIndex + 1);
						runStart += (nlIndex + 1);
						nlIndex = text.indexOf('\n');

						// When streaming outside a content control, each finished paragraph is
						// written and detached so the tree does not keep growing. Inside a
						// control, the whole control is written once it closes.
						if (writer != null && sdtDepth == 0) {
							writer.write(paragraph, true);
							writer.flush();
							paragraph.detach();
						}

						paragraph = paragraphTemplate.createCopy();
						curr.add(paragraph);
						current = paragraph;
					}

					current = emitTextPiece(ctx, current, paragraph,
							(TextRun) spans[i], runStart, text);
				}

				// Together with the advance inside the loop, this moves runStart past the whole
				// run, including text skipped before imageAnchor.
				runStart += text.length();
			}

			// These flags only apply to one paragraph. The exception handler clears the same set
			// so that a failed paragraph does not affect the next one.
			hasImages = false;
			hasBookmarks = false;
			inHyperlink = false;
			inTable = false;
			hasFooter = false;
			bookmarkPositions = null;
			bookmarkSizes = null;
			bookmarkFonts = null;

			// Closing may bring sdtDepth back to 0. Only then is the outermost control written, as
			// one unit.
			if (sdtDepth > 0) {
				Element sdtContent = closeInlineControlsAt(paragraph, runStart);
				curr = sdtContent.getParent();

				if (writer != null && sdtDepth == 0) {
					writer.write(sdtContent, true);
					writer.flush();
					sdtContent.detach();
				}
			} else if (writer != null) {
				// A pending page break lives in its own element and must be written before the
				// paragraph it precedes.
				if (breakElementPending) {
					writer.write(currentElement, true);
					currentElement.detach();
					currentElement = null;
				}

				if (compactMode2) {
					Element breaker = paragraph.addElement("BR");
					DefaultIValue breakStyle = new DefaultIValue();
					CompoundAttribute styleAttr = new CompoundAttribute("style", breakStyle);
					breakStyle.addAttribute("mso-ignore", "vglayout");
					breaker.add(styleAttr);
					breaker.addAttribute("clear", "all");
				}

				writer.write(paragraph, true);
				writer.flush();
				paragraph.detach();
			}

			compactMode2 = false;
			breakElementPending = false;
			return curr;

		} catch (Exception e) {
			// The partly built page-break element is dropped so it is not written in front of a
			// later paragraph.
			hasImages = false;
			hasBookmarks = false;
			inHyperlink = false;
			inTable = false;
			hasFooter = false;
			compactMode2 = false;
			breakElementPending = false;
			currentElement = null;

			ObjectLayouter.logException(e);
		}
		return curr;
	}

	private void addImageShape(Element parent, ShapeObject shape, String path) {
		int baseId = 1001026;

		QName shapeTag = new QName("shape", ActionTarget.scale);
		Element shapeElement = parent.addElement(shapeTag);

		shapeElement.addAttribute("type", "#_x0000_t75");
		shapeElement.addAttribute("id", "_x0000_s" + baseId++);
		shapeElement.addAttribute("filled", "f");

		DefaultIValue styleValue = new DefaultIValue();
		styleValue.addAttribute("text-indent", "0");

		styleValue.addAttribute("width",
				String.valueOf(shape.getWidth() / DlgUtility.POINT_TO_PIXEL) + "pt");

		styleValue.addAttribute("height",
				String.valueOf(shape.getHeight() / DlgUtility.POINT_TO_PIXEL) + "pt");

		shapeElement.add(new CompoundAttribute("style", styleValue));

		QName imageDataTag = new QName("imagedata", ActionTarget.scale);
		Element imageData = shapeElement.addElement(imageDataTag);
		imageData.addAttribute("src", path);

		QName strokeTag = new QName("STROKE", ActionTarget.scale);
		Element stroke = shapeElement.addElement(strokeTag);
		stroke.addAttribute("on", "f");

		QName wrapTag = new QName("wrap", ActionTarget.useGrouping);
		Element wrap = shapeElement.addElement(wrapTag);
		wrap.addAttribute("type", "none");
	}

	private Element emitTextPiece(AppContext2 ctx, Element curr,
                                  Element container, TextRun run,
                                  long startOffset, String text) throws Exception {

		// Each field start matches at most one entry. Removing it means the field is written only
		// once, even if the text at that offset is split again.
		if (firstPage) {
			int fieldCount = elementStack.size();

			for (int i = 0; i < fieldCount; i++) {
				if (startOffset == ((Long) elementStack.elementAt(i)).longValue()) {
					elementStack.removeElementAt(i);
					writeLinkField(container, run, i, 1);
					break;
				}
			}

			int chartCount = fieldRuns.size();
			for (int i = 0; i < chartCount; i++) {
				if (startOffset == ((Long) fieldRuns.elementAt(i)).longValue()) {
					if (chartsEnabled) {
						removeOleLinks(startOffset);
					}
					fieldRuns.removeElementAt(i);
					writeLinkField(container, run, i, 0);
					break;
				}
			}
		}

		return emitTypedText(ctx, curr, container, run, startOffset, text);
	}

	private Element emitTypedText(AppContext2 ctx, Element curr,
                                  Element container, TextRun run,
                                  long startOffset, String text) throws Exception {

		CellRef cellRef = run.getCellRef();

		if (attrQuery.getAttr16659(cellRef) == 1) {
			curr = openBlockControlsAt(curr, startOffset, startOffset + text.length());
		} else if (attrQuery.getAttr16659(cellRef) == 2) {
			curr = closeBlockControlsAt(curr, startOffset, startOffset + text.length());
		} else if (exportingHeaders && attrQuery.isRangeMarked(cellRef)) {
			curr = emitRange(ctx, curr, container, run, startOffset, text);
		} else {
			emitPlainText(ctx, curr, run, startOffset, text);
		}

		return curr;
	}

	private void emitPlainText(AppContext2 ctx, Element curr, TextRun run,
                               long startOffset, String text) throws Exception {

		CellRef cellRef = run.getCellRef();

		// Hidden text is dropped completely, before any hyperlink or bookmark output for it.
		if (AppContext2.skipHidden) {
			if (attrQuery.isHidden(cellRef)) {
				return;
			}
		}

		// A hyperlink takes precedence; the image style is used only when there is no link.
		currentStyle = getHyperLink(cellRef);
		if (currentStyle == null) {
			currentStyle = attrQuery.getImageStyle(cellRef);
		}

		if (currentStyle != null) {
			if (chartsEnabled) {
				writeStartBookmarks(curr, startOffset);
			}
			curr = addHyperlink(curr);
		}

		// Comment ranges are only marked in mode 0 and only when the document has comments.
		// Otherwise the text goes through the normal split path.
		if (!(hasComments && exportMode == 0)) {
			emitSplitText(ctx, curr, run, startOffset, text);
		} else {
			if (DocUtil.overlaps(startOffset, startOffset + text.length(), anchorPositions)) {
				writeCommentedText(ctx, curr, run, startOffset, text);
			} else {
				writeContinuation(ctx, curr, startOffset, run, text);
			}
		}

		if (cssWriter.fullStyle) {
			cssWriter.fullStyle = false;
		}
	}

	private void emitSplitText(AppContext2 ctx, Element curr, TextRun run,
                               long o, String text) throws Exception {

		if (chartsEnabled) {
			paragraphs = DocUtil.tokenize(text, o,
					o + text.length(), dataList, colors);
			if (paragraphs == null) {
				paragraphs = new Vector<>();
			}
			// If tokenizing gives fewer than two pieces, the whole text is added, so writeSegments
			// always has the run's text to write.
			if (paragraphs.size() < 2) {
				paragraphs.addElement(text);
			}

			writeSegments(ctx, curr, run, o);

			paragraphs.clear();

		} else {
			emitCharRun(ctx, curr, run, o, text);
		}
	}

	private void emitCharRun(AppContext2 ctx, Element curr, TextRun run,
                             long o, String text) throws Exception {

		CellRef cellRef = run.getCellRef();
		int tf = attrQuery.getTextIndex(cellRef);

		// The order of these checks sets the priority: ruby, equations, note references, inline
		// objects, then plain text. A run is written by only the first branch that matches.
		if (attrQuery.getSpanObject(cellRef) != null) {
			writeRuby(curr, cellRef, text);

		} else if (attrQuery.getAttr282(cellRef) > 0) {
			writeEquation(curr, cellRef, text, 0);

		} else if (attrQuery.isFlag277(cellRef)) {
			writeEquation(curr, cellRef, text, 1);

		} else if (SprmUtil.matchesSprm(cellRef, 16040, 2, docContext)) {
			writeNoteReferences(curr, run, text, o, true);

		} else if (SprmUtil.matchesSprm(cellRef, 16040, 1, docContext)) {
			writeNoteReferences(curr, run, text, o, false);

		} else if (tf != -2) {
			ISolidObject shape = (ISolidObject) cellRange.getAt(49, tf);

			if (shape != null) {
				if (shape.getLayoutType() == 6) {
					curr = writeCharRun(curr, cellRef, false, false);
				}
				writeShape(ctx, curr, shape);
			}
		} else {
			if (hasBorders) {
				int idx = attrQuery.getAttr16370(cellRef);

				if (idx > 0) {
					ISolidObject resolved = DocUtil.resolveObject(cellRange, docContext, idx, o);

					if (resolved != null) {
						if (resolved.getLayoutType() == 6) {
							curr = writeCharRun(curr, cellRef, false, false);
						}
						writeShape(ctx, curr, resolved);
					}
				}
			}

			boolean skipText = false;

			if (cssWriter.baseCell != null
					&& attrQuery.getOrder(cssWriter.baseCell) == -48) {

				int chartIndex = attrQuery.getFontIndex(cssWriter.baseCell);
				SheetComponent sheetObj = (SheetComponent) cellRange.getAt(91, chartIndex);

				if (sheetObj != null) {
					skipText = true;
					ISolidObject obj = new ShapeObject(cellRange, 17, 1, null, null);
					obj.setDataByPointer(sheetObj);
					obj.setSize(sheetObj.getOffsetX(), sheetObj.getOffsetY());

					int layout = 6;
					if (attrQuery.isLinked(cssWriter.baseCell)) {
						layout = 0;
					} else {
						curr = writeCharRun(curr, cellRef, false, false);
					}

					obj.setLayoutType((byte) layout);
					writeShape(ctx, curr, obj);
				}
			}

			// The leading break character is written as a BR with a page break, not as text. Text
			// and offset both move forward by one to stay aligned.
			if (hasImages) {
				hasImages = false;
				breakElementPending = true;
				currentElement = writeCharRun(currentElement, cellRef, false, false);

				Element br = currentElement.addElement("BR");
				br.addAttribute("clear", "all");

				DefaultIValue styleValue = new DefaultIValue();
				styleValue.setQuoteStrategy(2);
				styleValue.addAttribute("page-break-before", "always");
				br.add(new CompoundAttribute("style", styleValue));

				text = text.substring(1);
				o += 1;
			}

			if (inTable) {
				Element markRun = writeCharRun(curr, cellRef, false, true);
				if (hasFooter || skipText) {
					markRun.addElement(new QName("p", ActionTarget.precision));
				} else {
					markRun.addElement(new QName("p", ActionTarget.precision)).addText(" ");
				}

			} else {
				int cnt = text.length();
				boolean lastMark = false;

				// On the last run, a trailing ending mark is removed from the text and written as
				// an empty p element in emitSpan.
				if (inHyperlink && cnt > 0) {
					if (text.endsWith(EncodingConstants.ENDING_MARK_1)
							|| text.endsWith(EncodingConstants.ENDING_MARK_2)
							|| text.endsWith(EncodingConstants.ENDING_MARK_3)) {
						lastMark = true;
						text = text.substring(0, --cnt);
					}
				}

				emitFontRuns(curr, run, o, text, cnt, lastMark);
			}
		}
	}

	private void emitFontRuns(Element curr, CellRef cellRef, long o,
                              String text, int len, boolean lastMark) {

		boolean multipleSpans = false;
		boolean isEastAsian = SprmUtil.hasSprm(cellRef, -58, docContext)
				? attrQuery.isFlag58(cellRef) : FontUtils.isCjkDefault();

		String fontName = attrQuery.getLatinNameWithDefault(cellRef);
		String eaName = attrQuery.getAsianNameWithDefault(cellRef);

		// Splitting is only needed when the Latin and East Asian fonts differ. A new span starts
		// at each change between Asian and non-Asian characters. Example: "ab中" at offset o gives
		// "ab" at o and "中" at o+2.
		if (!singleFontMode && len > 1 && !eaName.equals(fontName)) {
			boolean prevIsAsian = FontUtils.isAsianChar(text.charAt(0), isEastAsian);
			int start = 0;

			for (int i = 1; i < len; i++) {
				boolean curIsAsian = FontUtils.isAsianChar(text.charAt(i), isEastAsian);

				if (curIsAsian != prevIsAsian) {
					emitSpan(curr, cellRef, o + start, text.substring(start, i),
							i - start, false, prevIsAsian);
					prevIsAsian = curIsAsian;
					start = i;
					multipleSpans = true;
				}
			}

			if (multipleSpans) {
				emitSpan(curr, cellRef, o + start, text.substring(start, len),
						len - start, lastMark, prevIsAsian);
			}
		}

		// If there was no change of script, or no split was attempted, the whole text goes out as
		// one span. Its script is taken from the first character (non-Asian when the text is
		// empty).
		if (!multipleSpans) {
			boolean asian = false;
			if (len > 0) asian = FontUtils.isAsianChar(text.charAt(0), isEastAsian);
			emitSpan(curr, cellRef, o, text, len, lastMark, asian);
		}
	}

	private void emitSpan(Element curr, CellRef cellRef, long o,
                          String text, int len, boolean lastMark, boolean isEastAsian) {

		Element spanElement = writeCharRun(curr, cellRef, isEastAsian, false);

		// Right-to-left is set either by the characters themselves or by the run attribute.
		// Explicit ltr is only written when flagSet was set in emitRun.
		if (Bidi.requiresBidi(text.toCharArray(), 0, len)
				|| (SprmUtil.hasSprm(cellRef, -145, docContext)
				&& attrQuery.getBookmark(cellRef) == 1)) {
			spanElement.addAttribute("dir", "rtl");
		} else if (cssWriter.flagSet) {
			spanElement.addAttribute("dir", "ltr");
		}

		if (SprmUtil.hasSprm(cellRef, -616, docContext) && attrQuery.getAttr616(cellRef) == 2) {
			spanElement.addAttribute("lang", "MN-MONG-CN");
		}

		if (len > 0) {
			// hasBookmarks stays true only while every span written so far in this paragraph
			// starts with a space.
			hasBookmarks = hasBookmarks && text.startsWith(" ");
			emitGlyphs(spanElement, cellRef, o, text, isEastAsian);
			addReferenceData(spanElement);
		}

		if (lastMark) {
			spanElement.addElement("SPAN").addElement(new QName("p", ActionTarget.precision));
		}
	}

	private void emitGlyphs(Element curr, CellRef cellRef, long o,
                             String text, boolean isEastAsian) {

		String symbolFont = null;
		if (SprmUtil.hasSprm(cellRef, 109, docContext)
				&& FontUtils.isSymbolFont(symbolFont = attrQuery.getSecondaryFontName(cellRef))) {

			int cnt = text.length();
			// With a symbol font, every character gets its own span carrying the symbol font
			// family.
			for (int i = 0; i < cnt; i++) {
				Element charSpan = curr.addElement("SPAN");
				DefaultIValue styleValue = new DefaultIValue();
				styleValue.setQuoteStrategy(2);
				styleValue.addAttribute("mso-char-type", "symbol");
				styleValue.addAttribute("mso-symbol-font-family", symbolFont);
				charSpan.add(new CompoundAttribute("style", styleValue));

				char ch = text.charAt(i);
				// Symbol font characters in the private use area map back to their single-byte codes.
				if (ch >= '\uF020' && ch <= '\uF0FF') {
					ch = (char) (ch - 0xF000);
				}

				if (ch == ' ') {
					addSpaceRun(charSpan);
				} else {
					charSpan.addText(String.valueOf(ch));
				}
			}
		} else {
			boolean hasTab = containsTab(text);

			// bookmarkPositions is reset to null at the end of each emitRun, so tab shapes are
			// collected at most once per paragraph.
			if (hasTab && bookmarkPositions == null) {
				collectShapes(currentPara);
			}

			int indent = SprmUtil.hasSprm(cellRef, -630, docContext)
					? attrQuery.getIndent(cellRef) : -1;

			if (hasTab) {
				addTextWithTabs(o, text, curr, cellRef, isEastAsian, indent);
			} else {
				boolean isSymbol = !isEastAsian && FontUtils.isSymbolFont(attrQuery.getLatinNameWithDefault(cellRef));
				addRunText(curr, text, isSymbol, indent);
			}
		}
	}

}
