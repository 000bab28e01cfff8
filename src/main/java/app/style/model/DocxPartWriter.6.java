package app.style.model;
import app.doc.model.CellRef;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.chart.style2.NumberingStyle;
import app.export.html.ColorParser;
import app.document.format.DocumentConstants;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.util.DocUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import emo.uof.handlers.NameUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;

// Writes WordprocessingML content: table cell properties, section properties,
// the document namespaces and Office Math nodes.
public class DocxPartWriter extends DocumentContext {
	private int bookFoldMode;
	private boolean gutterAtTop;
	private Vector anchors;
	private Vector commentIdNames;
	private Vector commentEndIds;
	private boolean hasAnnotation;

	private float defaultFontSize = 10.5f;
	private int gridType;

	private float columnWidth;
	private float charSpacing;

	private Vector bookmarkPositions;
	private IntList bulletIdMap;
	private Vector abstractNumList;
	private Vector bulletList;
	private Element rootElement;
	public boolean exportTables;
	private boolean hasPendingText;
	private boolean inOMathPara;

	private int mathLevel;
	private IntList levelStack;
	private int nestedCount;
	private IntList countStack;
	private int childCount;
	private IntList auxBuffer;
	private int matrixColumns;
	private IntList flagStack;

	/**
	 * Writes tcPr for one cell. The steps run in the order the tcPr children must appear, so keep
	 * new elements in sequence. Any exception is logged and leaves the part written so far.
	 */
	private void writeTableCellProperties(Element row, SheetModel2 sheet, int cell, int value, int i, CellStyle2 prop, boolean parent, int[] col, CellStyle2 item, int b) {
		try {
			Element delete = addWordElement(row, "tcPr");
			int width = sheet.getIntAttribute(cell, value, 16265);
			if (width > 0 && width != Integer.MAX_VALUE) {
				Element kind;
				// Absolute widths go out as dxa, capped at 1584000 export units. 1584000 / 50
				// gives 31680.
				if (!parent) {
					kind = addWordElement(delete, "tcW");
					int widthValue = DocUtil.toExportUnits(width);
					if (widthValue > 1584000) {
						widthValue = 1584000;
					}
					addWordAttribute(kind, "w", Integer.toString(widthValue / 50));
					addWordAttribute(kind, "type", "dxa");
				} else {
					// Relative widths are in fiftieths of a percent after dividing by 20. The cap
					// 100000 gives 5000 (100%), and 50000 gives 2500 (50%).
					if (width > 100000) {
						width = 100000;
					}
					kind = addWordElement(delete, "tcW");
					addWordAttribute(kind, "w", Integer.toString(width / 20));
					addWordAttribute(kind, "type", "pct");
				}
			}

			if (i > 1) {
				Element paramName = addWordElement(delete, "gridSpan");
				addWordAttribute(paramName, "val", Integer.toString(i));
			}

			if (b == 1) {
				addWordAttribute(addWordElement(delete, "vMerge"), "val", "restart");
			} else if (b == 2) {
				addWordElement(delete, "vMerge");
			}

			// Borders are built detached so that tcBorders is created only when at least one side
			// exists. They are appended top, left, bottom, right, then the diagonals.
			boolean hasChildren = false;
			Element top = null;
			Element left = null;
			Element bottom = null;
			Element right = null;
			Element tl2br = null;
			Element tr2bl = null;
			if (prop.hasTopBorder && prop.topBorderType != -1) {
				hasChildren = true;
				top = createWordElement("top");
				this.writeBorder(top, prop.topBorderType, prop.topBorderColor, prop.topBorderWidth, true);
			}

			if (prop.hasLeftBorder && prop.leftBorderType != -1) {
				hasChildren = true;
				left = createWordElement("left");
				this.writeBorder(left, prop.leftBorderType, prop.leftBorderColor, prop.leftBorderWidth, true);
			}

			if (prop.hasBottomBorder && prop.bottomBorderType != -1) {
				hasChildren = true;
				bottom = createWordElement("bottom");
				this.writeBorder(bottom, prop.bottomBorderType, prop.bottomBorderColor, prop.bottomBorderWidth, true);
			}

			if (prop.hasRightBorder && prop.rightBorderType != -1) {
				hasChildren = true;
				right = createWordElement("right");
				this.writeBorder(right, prop.rightBorderType, prop.rightBorderColor, prop.rightBorderWidth, true);
			}

			if (prop.hasDiagonalDown && prop.diagonalDownType != -1) {
				hasChildren = true;
				tl2br = createWordElement("tl2br");
				this.writeBorder(tl2br, prop.diagonalDownType, prop.diagonalDownColor, prop.diagonalDownWidth, true);
			} else if (item.hasDiagonalDown && item.diagonalDownType >= 0) {
				hasChildren = true;
				tl2br = createWordElement("tl2br");
				this.writeBorder(tl2br, item.diagonalDownType, item.diagonalDownColor, item.diagonalDownWidth, true);
			}

			if (prop.hasDiagonalUp && prop.diagonalUpType != -1) {
				hasChildren = true;
				tr2bl = createWordElement("tr2bl");
				this.writeBorder(tr2bl, prop.diagonalUpType, prop.diagonalUpColor, prop.diagonalUpWidth, true);
			} else if (item.hasDiagonalUp && item.diagonalUpType >= 0) {
				hasChildren = true;
				tr2bl = createWordElement("tr2bl");
				this.writeBorder(tr2bl, item.diagonalUpType, item.diagonalUpColor, item.diagonalUpWidth, true);
			}

			if (hasChildren) {
				Element rulePositionArr = addWordElement(delete, "tcBorders");
				if (top != null) {
					rulePositionArr.add(top);
				}

				if (left != null) {
					rulePositionArr.add(left);
				}

				if (bottom != null) {
					rulePositionArr.add(bottom);
				}

				if (right != null) {
					rulePositionArr.add(right);
				}

				if (tl2br != null) {
					rulePositionArr.add(tl2br);
				}

				if (tr2bl != null) {
					rulePositionArr.add(tr2bl);
				}
			}

			this.writeCellShading(delete, prop, item);
			// noWrap is written unless wrapping is explicitly set on.
			if (!prop.hasWrap || !prop.wrap) {
				addWordElement(delete, "noWrap");
			}

			// Cell margins are written only when attribute 16267 is 0. Each side is written only
			// when it differs from col, indexed top, left, bottom, right.
			if (sheet.getIntAttribute(cell, value, 16267) == 0) {
				Element topMargin = null;
				Element text = null;
				Element extValue = null;
				Element struHID = null;
				hasChildren = false;
				int margin;
				if (prop.hasTopMargin) {
					margin = DocUtil.toExportUnits(prop.topMargin);
					if (margin != col[0]) {
						hasChildren = true;
						topMargin = createWordElement("top");
						addWordAttribute(topMargin, "w", Integer.toString(margin / 50));
						addWordAttribute(topMargin, "type", "dxa");
					}
				}

				if (prop.hasLeftMargin) {
					margin = DocUtil.toExportUnits(prop.leftMargin);
					if (margin != col[1]) {
						hasChildren = true;
						text = createWordElement("left");
						addWordAttribute(text, "w", Integer.toString(margin / 50));
						addWordAttribute(text, "type", "dxa");
					}
				}

				if (prop.hasBottomMargin) {
					margin = DocUtil.toExportUnits(prop.bottomMargin);
					if (margin != col[2]) {
						hasChildren = true;
						extValue = createWordElement("bottom");
						addWordAttribute(extValue, "w", Integer.toString(margin / 50));
						addWordAttribute(extValue, "type", "dxa");
					}
				}

				if (prop.hasRightMargin) {
					margin = DocUtil.toExportUnits(prop.rightMargin);
					if (margin != col[3]) {
						hasChildren = true;
						struHID = createWordElement("right");
						addWordAttribute(struHID, "w", Integer.toString(margin / 50));
						addWordAttribute(struHID, "type", "dxa");
					}
				}

				if (hasChildren) {
					Element marginElement = addWordElement(delete, "tcMar");
					if (topMargin != null) {
						marginElement.add(topMargin);
					}

					if (text != null) {
						marginElement.add(text);
					}

					if (extValue != null) {
						marginElement.add(extValue);
					}

					if (struHID != null) {
						marginElement.add(struHID);
					}
				}
			}

			if (prop.hasTextDirection) {
				// Only directions 1 to 4 map through the table, and 7 maps to tbLrV. Other values
				// write nothing.
				if (prop.textDirection > 0 && prop.textDirection < 5) {
					addWordAttribute(addWordElement(delete, "textDirection"), "val", ColorNames.CELL_TEXT_DIRECTIONS[prop.textDirection]);
				} else if (prop.textDirection == 7) {
					addWordAttribute(addWordElement(delete, "textDirection"), "val", "tbLrV");
				}
			}

			if (prop.hasFitText && prop.fitText) {
				addWordElement(delete, "tcFitText");
			}

			int alignment = 0;
			if (prop.hasVerticalAlign) {
				alignment = prop.verticalAlign;
			} else if (item.hasVerticalAlign) {
				alignment = item.verticalAlign;
			}

			// Only vertical alignments 1 and 2 are written, so 0 and out-of-range values are
			// dropped.
			if (alignment > 0 && alignment < 3) {
				addWordAttribute(addWordElement(delete, "vAlign"), "val", ColorNames.VERTICAL_ALIGNMENTS[alignment]);
			}

			int diagonalHeader = sheet.getIntAttribute(cell, value, 16270);
			// A diagonal header value from 1 to 7 is kept in an extension list. Other values are
			// dropped.
			if (diagonalHeader > 0 && diagonalHeader <= 7) {
				Element extList = addWordElement(delete, "extLst");
				extList = addWordElement(extList, "ext");
				Element extElement = addWordElement(extList, "tcDH");
				addWordAttribute(extElement, "val", Integer.toString(diagonalHeader));
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Builds w:sectPr for one section. The header and footer references are added in type order 1,
	 * 0, 2 before any other child.
	 */
	private Element writeSectionProperties(RowSpanElement element, int pageCount) {
		Element sectElement = createWordElement("sectPr");
		CellRef reference = element.getAttributes();
		addHeaderReference(sectElement, pageCount, 1);
		addHeaderReference(sectElement, pageCount, 0);
		addHeaderReference(sectElement, pageCount, 2);
		addFooterReference(sectElement, pageCount, 1);
		addFooterReference(sectElement, pageCount, 0);
		addFooterReference(sectElement, pageCount, 2);
		int flags = DocUtil.getNoteFlags(element, wpsDocument);
		// Bit 1 of the note flags enables footnote properties, and bit 2 enables endnote
		// properties.
		if ((flags & 1) == 1) {
			Element parent = addWordElement(sectElement, "footnotePr");
			if (textRange.getFootnotePosition(reference) == 1) {
				Element subElement1 = addWordElement(parent, "pos");
				addWordAttribute(subElement1, "val", "beneathText");
			}

			int footFormat = textRange.getFootnoteNumberFormat(reference);
			String numFmt;
			// A footnote format of 0 writes no numFmt. An endnote format is written for 0 but
			// skipped for 2.
			if (footFormat > 0) {
				numFmt = ColorMapReader.valueAt(ColorNames.NUMBER_FORMATS, footFormat);
				if (numFmt.length() > 0) {
					Element subElement = addWordElement(parent, "numFmt");
					addWordAttribute(subElement, "val", numFmt);
				}
			}

			footFormat = textRange.getFootnoteStartNumber(reference);
			// A start number of 1 or less writes no numStart.
			if (footFormat > 1) {
				Element stateElement1 = addWordElement(parent, "numStart");
				addWordAttribute(stateElement1, "val", Integer.toString(footFormat));
			}

			footFormat = textRange.getFootnoteRestart(reference);
			if (footFormat == 1) {
				Element stateElement = addWordElement(parent, "numRestart");
				addWordAttribute(stateElement, "val", "eachSect");
			} else if (footFormat == 2) {
				Element width = addWordElement(parent, "numRestart");
				addWordAttribute(width, "val", "eachPage");
			}
		}

		int footFormat;
		if ((flags & 2) == 2) {
			Element parent = addWordElement(sectElement, "endnotePr");
			footFormat = textRange.getEndnoteNumberFormat(reference);
			String numFmt;
			if (footFormat >= 0 && footFormat != 2) {
				numFmt = ColorMapReader.valueAt(ColorNames.NUMBER_FORMATS, footFormat);
				if (numFmt.length() > 0) {
					Element stateElement2 = addWordElement(parent, "numFmt");
					addWordAttribute(stateElement2, "val", numFmt);
				}
			}

			footFormat = textRange.getEndnoteStartNumber(reference);
			if (footFormat > 1) {
				Element stateElement3 = addWordElement(parent, "numStart");
				addWordAttribute(stateElement3, "val", Integer.toString(footFormat));
			}

			footFormat = textRange.getEndnoteRestart(reference);
			if (footFormat == 1) {
				Element stateElement4 = addWordElement(parent, "numRestart");
				addWordAttribute(stateElement4, "val", "eachSect");
			}
		}

		footFormat = textRange.getSectionType(reference);
		if (footFormat > 0 && footFormat < 5) {
			Element type = addWordElement(sectElement, "type");
			addWordAttribute(type, "val", ColorNames.SECTION_TYPES[footFormat]);
		}

		short[] pageProperty = textRange.getPageMarginAttributes(reference);
		// An orientation value of 0 is the one that writes orient="landscape".
		boolean isLandscape = textRange.getOrientation(pageProperty) == 0;
		short[] pageProperty2 = textRange.getPageSizeAttributes(reference);
		float pageWidth = textRange.getPageWidth(pageProperty2);
		float pageHeight = textRange.getPageHeight(pageProperty2);
		// Book-fold modes 3 and 4 halve the width. Mode 2 halves the width in landscape and the
		// height otherwise.
		if (this.bookFoldMode == 4 || this.bookFoldMode == 3) {
			pageWidth /= 2.0F;
		} else if (this.bookFoldMode == 2) {
			if (isLandscape) {
				pageWidth /= 2.0F;
			} else {
				pageHeight /= 2.0F;
			}
		}

		Element pageSize = addWordElement(sectElement, "pgSz");
		// Sizes and margins are in points. Multiplying by 20 gives twips, truncated: 595.3 pt
		// becomes 11906.
		int width1 = (int)(pageWidth * 20.0F);
		addWordAttribute(pageSize, "w", Integer.toString(width1));
		int height = (int)(pageHeight * 20.0F);
		addWordAttribute(pageSize, "h", Integer.toString(height));
		if (isLandscape) {
			addWordAttribute(pageSize, "orient", "landscape");
		}

		float leftMargin = textRange.getLeftMargin(pageProperty);
		float topMargin = textRange.getTopMargin(pageProperty);
		float rightMargin = textRange.getRightMargin(pageProperty);
		float bottomMargin = textRange.getBottomMargin(pageProperty);
		Element margin = addWordElement(sectElement, "pgMar");
		int topValue = (int)(topMargin * 20.0F);
		addWordAttribute(margin, "top", Integer.toString(topValue));
		int rightValue = (int)(rightMargin * 20.0F);
		addWordAttribute(margin, "right", Integer.toString(rightValue));
		int bottomValue = (int)(bottomMargin * 20.0F);
		addWordAttribute(margin, "bottom", Integer.toString(bottomValue));
		int leftValue = (int)(leftMargin * 20.0F);
		addWordAttribute(margin, "left", Integer.toString(leftValue));
		int header = (int)(textRange.getHeaderDistance(pageProperty) * 20.0F);
		addWordAttribute(margin, "header", Integer.toString(header));
		int footer = (int)(textRange.getFooterDistance(pageProperty) * 20.0F);
		addWordAttribute(margin, "footer", Integer.toString(footer));
		float gutter = textRange.getGutter(pageProperty);
		int gutterValue = (int)(gutter * 20.0F);
		addWordAttribute(margin, "gutter", Integer.toString(gutterValue));
		int firstTray = textRange.getFirstPaperSource(reference);
		int otherTray = textRange.getOtherPaperSource(reference);
		if (firstTray > 0 || otherTray > 0) {
			Element paperSrc = addWordElement(sectElement, "paperSrc");
			if (firstTray > 0) {
				addWordAttribute(paperSrc, "first", Integer.toString(firstTray));
			}

			if (otherTray > 0) {
				addWordAttribute(paperSrc, "other", Integer.toString(otherTray));
			}
		}

		short[] pageBorderProperty = textRange.getPageBorderAttributes(reference);
		boolean fromText = textRange.isBorderFromText(pageBorderProperty);
		boolean hasBorders = false;
		Element topBorder = null;
		Element leftBorder = null;
		Element bottomBorder = null;
		Element rightBorder = null;
		short[] border = textRange.getTopPageBorder(reference);
		float spaceMeasure;
		if (border != null && border.length > 0) {
			hasBorders = true;
			topBorder = createWordElement("top");
			spaceMeasure = textRange.getTopBorderSpace(pageBorderProperty, false);
			this.writePageBorder(topBorder, border, spaceMeasure, fromText, true, false, false, false);
		}

		border = textRange.getLeftPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			leftBorder = createWordElement("left");
			spaceMeasure = textRange.getLeftBorderSpace(pageBorderProperty, false);
			this.writePageBorder(leftBorder, border, spaceMeasure, fromText, true, false, false, false);
		}

		border = textRange.getBottomPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			bottomBorder = createWordElement("bottom");
			spaceMeasure = textRange.getBottomBorderSpace(pageBorderProperty, false);
			// The bottom and right borders pass true in the sixth argument, unlike top and left.
			this.writePageBorder(bottomBorder, border, spaceMeasure, fromText, true, true, false, false);
		}

		border = textRange.getRightPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			rightBorder = createWordElement("right");
			spaceMeasure = textRange.getRightBorderSpace(pageBorderProperty, false);
			this.writePageBorder(rightBorder, border, spaceMeasure, fromText, true, true, false, false);
		}

		Element bordersElement;
		if (hasBorders) {
			bordersElement = addWordElement(sectElement, "pgBorders");
			if (!textRange.isBorderInFront(pageBorderProperty)) {
				addWordAttribute(bordersElement, "zOrder", "back");
			}

			boolean onFirstPage = textRange.isBorderOnFirstPage(pageBorderProperty);
			boolean onOtherPages = textRange.isBorderOnOtherPages(pageBorderProperty);
			// display is written only when exactly one of first page or other pages is set. If
			// both are set, the attribute is omitted.
			if (onFirstPage && !onOtherPages) {
				addWordAttribute(bordersElement, "display", "firstPage");
			} else if (!onFirstPage && onOtherPages) {
				addWordAttribute(bordersElement, "display", "notFirstPage");
			}

			if (textRange.getBorderOffsetFrom(pageBorderProperty) == 1) {
				addWordAttribute(bordersElement, "offsetFrom", "page");
			}

			if (topBorder != null) {
				bordersElement.add(topBorder);
			}

			if (leftBorder != null) {
				bordersElement.add(leftBorder);
			}

			if (bottomBorder != null) {
				bordersElement.add(bottomBorder);
			}

			if (rightBorder != null) {
				bordersElement.add(rightBorder);
			}
		}

		if (textRange.hasLineNumbers(reference)) {
			Element lineNumbers = addWordElement(sectElement, "lnNumType");
			addWordAttribute(lineNumbers, "countBy", Integer.toString(textRange.getLineNumberCountBy(reference)));
			int lineSetting = textRange.getLineNumberStart(reference);
			// The stored start is written one lower. A start of 1 writes no attribute, and 5
			// writes "4".
			--lineSetting;
			if (lineSetting > 0) {
				addWordAttribute(lineNumbers, "start", Integer.toString(lineSetting));
			}

			float distance = textRange.getLineNumberDistance(reference);
			if (distance > 0.0F) {
				addWordAttribute(lineNumbers, "distance", Integer.toString((int)(distance * 20.0F)));
			}

			lineSetting = textRange.getLineNumberRestart(reference);
			if (lineSetting == 1) {
				addWordAttribute(lineNumbers, "restart", "newSection");
			} else if (lineSetting == 2) {
				addWordAttribute(lineNumbers, "restart", "continuous");
			}
		}

		// Only the ArabicDash2 switch has no OOXML format and is kept as an extension attribute.
		String pageNumberSwitch = null;
		if (textRange.indexOfAttribute(reference, 144) >= 0) {
			NumberingStyle numberingStyle = ((AttrStyleManager) textRange).getPageNumberField(reference);
			if (numberingStyle != null) {
				Element pageNumType = addWordElement(sectElement, "pgNumType");
				String formatSwitch = numberingStyle.getFormatSwitch().trim();
				int format;
				if ("\\* ArabicDash2".equals(formatSwitch)) {
					pageNumberSwitch = formatSwitch;
					format = 10;
				} else {
					format = NameUtils.indexOf(DocumentConstants.PAGE_NUMBER_SWITCHES, formatSwitch);
				}

				// Format index 0 writes no fmt. ArabicDash2 uses index 10 in the format table.
				if (format > 0) {
					addWordAttribute(pageNumType, "fmt", ColorNames.PAGE_NUMBER_FORMATS[format]);
				}

				int startNumber = numberingStyle.getStartNumber();
				if (!numberingStyle.continuesFromPrevious() && startNumber >= 0) {
					addWordAttribute(pageNumType, "start", Integer.toString(startNumber));
				}

				if (numberingStyle.includesChapter()) {
					// chapStyle is the stored chapter style plus one. Separators 1 to 4 map to
					// table entries 0 to 3.
					addWordAttribute(pageNumType, "chapStyle", Integer.toString(numberingStyle.getChapterStyle() + 1));
					int separator = numberingStyle.getChapterSeparator();
					if (separator > 0 && separator < 5) {
						addWordAttribute(pageNumType, "chapSep", ColorNames.CHAPTER_SEPARATORS[separator - 1]);
					}
				}
			}
		}

		int columnCount = textRange.getColumnCount(reference);
		if (columnCount > 0) {
			float[] spacings = textRange.getColumnSpacings(reference);
			if (spacings != null && spacings.length > 0) {
				Element cols = addWordElement(sectElement, "cols");
				addWordAttribute(cols, "num", Integer.toString(columnCount));
				if (textRange.hasColumnSeparator(reference)) {
					addWordAttribute(cols, "sep", "1");
				}

				// The cols space is taken from the first spacing.
				int space = (int)(spacings[0] * 20.0F);
				addWordAttribute(cols, "space", Integer.toString(space));
				if (!textRange.hasEqualColumnWidths(reference)) {
					addWordAttribute(cols, "equalWidth", "0");
					float[] widths = textRange.getColumnWidths(reference);

					// widths must hold at least columnCount entries. The last column gets no space
					// attribute.
					for(int index = 0; index < columnCount; ++index) {
						Element colElement = addWordElement(cols, "col");
						int colWidth = (int)(widths[index] * 20.0F);
						addWordAttribute(colElement, "w", Integer.toString(colWidth));
						if (index != columnCount - 1) {
							addWordAttribute(colElement, "space", Integer.toString((int)(spacings[index] * 20.0F)));
						}
					}
				}
			}
		}

		// formProt val="0" is written only for unprotected sections.
		if (!textRange.isFormProtected(reference)) {
			Element formProt = addWordElement(sectElement, "formProt");
			addWordAttribute(formProt, "val", "0");
		}

		int verticalAlign = textRange.getVerticalAlignment(reference);
		if (verticalAlign > 0 && verticalAlign < 4) {
			Element vAlign = addWordElement(sectElement, "vAlign");
			addWordAttribute(vAlign, "val", ColorNames.VERTICAL_ALIGNMENTS[verticalAlign]);
		}

		if (textRange.suppressesEndnotes(reference)) {
			addWordElement(sectElement, "noEndnote");
		}

		if (textRange.hasTitlePage(reference)) {
			addWordElement(sectElement, "titlePg");
		}

		int textDirection = textRange.getTextDirection(reference);
		// Section directions 1, 3 and 4 map through the table, and 7 maps to tbLrV.
		if (textDirection > 0 && textDirection < 5 && textDirection != 2) {
			Element direction = addWordElement(sectElement, "textDirection");
			addWordAttribute(direction, "val", ColorNames.SECTION_TEXT_DIRECTIONS[textDirection]);
		} else if (textDirection == 7) {
			Element direction = addWordElement(sectElement, "textDirection");
			addWordAttribute(direction, "val", "tbLrV");
		}

		if (textRange.getGutterPosition(reference) == 2) {
			addWordElement(sectElement, "rtlGutter");
		}

		if (textRange.getReadingOrder(reference) == 1) {
			addWordElement(sectElement, "bidi");
		}

		float pageWidth2;
		float pageHeight2;
		// Directions 0 and 4 swap the axes, so the usable width comes from the page height.
		// gutterAtTop decides which usable dimension loses the gutter.
		if (textDirection == 0 || textDirection == 4) {
			pageWidth2 = pageHeight - topMargin - bottomMargin;
			pageHeight2 = pageWidth - leftMargin - rightMargin;
			if (this.gutterAtTop) {
				pageWidth2 -= gutter;
			} else {
				pageHeight2 -= gutter;
			}
		} else {
			pageWidth2 = pageWidth - leftMargin - rightMargin;
			pageHeight2 = pageHeight - topMargin - bottomMargin;
			if (this.gutterAtTop) {
				pageHeight2 -= gutter;
			} else {
				pageWidth2 -= gutter;
			}
		}

		// Draft layouts derive the grid from the usable area instead of the stored grid. For
		// example, a usable width of 500 pt split 20 ways gives a pitch of 25 pt.
		int draftType = textRange.getDraftType(reference);
		if (draftType == 1) {
			this.gridType = 3;
			int draftColumnType = textRange.getDraftColumnType(reference);
			if (draftColumnType == 0) {
				this.columnWidth = pageWidth2 / 10.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			} else if (draftColumnType == 1) {
				this.columnWidth = pageWidth2 / 15.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			} else if (draftColumnType == 3) {
				this.columnWidth = pageWidth2 / 20.0F;
				this.charSpacing = pageHeight2 / 25.0F;
			} else {
				this.columnWidth = pageWidth2 / 20.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			}
		} else if (draftType == 2) {
			this.gridType = 1;
			this.charSpacing = this.defaultFontSize;
			int draftColumnType = textRange.getDraftColumnType(reference);
			if (draftColumnType == 0) {
				this.columnWidth = pageWidth2 / 10.0F;
			} else if (draftColumnType == 1) {
				this.columnWidth = pageWidth2 / 15.0F;
			} else if (draftColumnType == 3) {
				this.columnWidth = pageWidth2 / 24.0F;
			} else {
				this.columnWidth = pageWidth2 / 20.0F;
			}
		} else {
			short[] gridProperty = textRange.getDocGridAttributes(reference);
			this.gridType = textRange.getGridType(gridProperty);
			this.columnWidth = textRange.getLinePitch(gridProperty);
			this.charSpacing = textRange.getCharPitch(gridProperty);
		}

		Element docGrid = addWordElement(sectElement, "docGrid");
		if (this.gridType > 0 && this.gridType < 4) {
			addWordAttribute(docGrid, "type", ColorNames.DOC_GRID_TYPES[this.gridType]);
		}

		// Pitches are capped at 1584 pt (31680 twips). columnWidth, charSpacing and gridType stay
		// in fields after this call returns.
		if (this.columnWidth > 1584.0F) {
			this.columnWidth = 1584.0F;
		} else if (this.columnWidth <= 0.0F) {
			// A non-positive pitch becomes 1.36 times the default font size: 14.28 pt, written as
			// linePitch 285.
			this.columnWidth = Math.max(this.columnWidth, this.defaultFontSize * 1.36F);
		}

		addWordAttribute(docGrid, "linePitch", Integer.toString((int)(this.columnWidth * 20.0F)));
		if (this.charSpacing > 1584.0F) {
			this.charSpacing = 1584.0F;
		} else {
			// Character spacing is floored at 0.9 times the default font size (9.45 pt).
			this.charSpacing = Math.max(this.charSpacing, this.defaultFontSize * 0.9F);
		}

		// charSpace is the difference from the 10.5 pt default font size times 4096, truncated.
		// For example, 12 pt gives 6144, and the 9.45 pt floor gives -4300.
		addWordAttribute(docGrid, "charSpace", Integer.toString((int)((this.charSpacing - this.defaultFontSize) * 4096.0F)));
		// An extra sectPr is always added under rootElement, one per section. exportTables is set
		// whenever it gets an attribute with no standard counterpart.
		Element sectPr = this.rootElement.addElement("sectPr");
		String sectionName = textRange.getSectionName(reference);
		if (ColorParser.hasText(sectionName)) {
			this.exportTables = true;
			sectPr.addAttribute("name", sectionName);
			int role = textRange.getSectionRole(reference);
			if (role == 1 || role == 2) {
				sectPr.addAttribute("role", Integer.toString(role));
			}
		}

		if (draftType >= 1 && draftType <= 3) {
			this.exportTables = true;
			sectPr.addAttribute("draftType", Integer.toString(draftType));
			sectPr.addAttribute("draftColType", Integer.toString(textRange.getDraftColumnType(reference)));
			if (draftType == 2) {
				sectPr.addAttribute("draftLineType", Integer.toString(textRange.getDraftLineType(reference)));
			}

			sectPr.addAttribute("draftColor", ColorMapReader.colorToString(textRange.getDraftColor(reference)));
		}

		if (ColorParser.hasText(pageNumberSwitch)) {
			this.exportTables = true;
			sectPr.addAttribute("pgNumType", pageNumberSwitch);
		}

		// Section direction 2 is left out of w:textDirection above and is kept only as this
		// extension attribute.
		if (textDirection == 2) {
			this.exportTables = true;
			sectPr.addAttribute("textDirection", Integer.toString(textDirection));
		}

		return sectElement;
	}

	public void writeNamespaces(Element rootElement) {
		rootElement.add(this.officeNs);
		rootElement.add(this.relationshipNs);
		rootElement.add(this.mathNs);
		rootElement.add(this.vmlNs);
		rootElement.add(this.drawingNs);
		rootElement.add(this.wordprocessingShapeNs);
		rootElement.add(this.wordDrawingNs);
		rootElement.add(this.pictureNs);
		rootElement.add(this.wordDrawing2010Ns);
		rootElement.add(this.markupCompatNs);
		rootElement.add(this.wordGroupNs);
		rootElement.add(this.wordCanvasNs);
		rootElement.add(this.word2010Ns);
		rootElement.add(this.word2010MlNs);
		rootElement.add(this.word2012MlNs);
		rootElement.add(this.drawing2010Ns);
		// Ignorable lists prefixes, so the namespaces declaring them are added to this element
		// first. The attribute itself is in the markup-compatibility namespace added above.
		rootElement.addAttribute(new QName("Ignorable", this.markupCompatNs), "w14 w15");
	}

	/**
	 * Writes one math node and returns the element that later nodes attach to. Node types run from
	 * 10001 (start) to 10006 (end).
	 */
	private Element writeMathNode(Element parentElement, TextLeaf currentNode, long startLimit, long endLimit) throws Exception {
		CellRef aposition = currentNode.getAttributes();
		// Range markers are emitted before any math element, so they land outside oMath.
		this.emitRangeMarkers(parentElement, aposition, startLimit, -1L, null, null, false);
		int nodeType = textRange.getMathNodeType(aposition);
		if (nodeType == 10001) {
			this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
			// The four counter stacks are created on the first math node and reused by later
			// formulas.
			if (this.levelStack == null) {
				this.levelStack = new IntList();
				this.countStack = new IntList();
				this.auxBuffer = new IntList();
				this.flagStack = new IntList();
			}

			this.hasPendingText = true;
			if (textRange.isMathParagraph(aposition)) {
				this.inOMathPara = true;
				parentElement = this.addMathElement(parentElement, "oMathPara");
				if (SprmUtil.hasAttribute(aposition.getValues(), 16740)) {
					int alignment = textRange.getMathJustification(aposition);
					// Justification is written only when attribute 16740 is present and its value
					// is from 0 to 3.
					if (alignment >= 0 && alignment <= 3) {
						Element alignElement = this.addMathElement(parentElement, "oMathParaPr");
						alignElement = this.addMathElement(alignElement, "jc");
						this.addMathAttribute(alignElement, "val", ColorNames.MATH_JUSTIFICATIONS[alignment]);
					}
				}
			}

			parentElement = this.addMathElement(parentElement, "oMath");
		} else if (nodeType == 10002) {
			// Save the enclosing structure's counters before entering a nested one.
			this.levelStack.add(this.mathLevel);
			this.countStack.add(this.nestedCount);
			this.auxBuffer.add(this.childCount);
			this.flagStack.add(this.matrixColumns);
			this.nestedCount = 0;
			this.matrixColumns = 0;
			this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
			parentElement = this.writeFormulaNode(parentElement, aposition);
		} else if (nodeType == 10003) {
			// Each argument increases the child count of the innermost structure.
			++this.nestedCount;
			parentElement = this.writeArgumentElement(parentElement, aposition);
		} else if (nodeType == 10004) {
			this.writeRun(parentElement, currentNode, startLimit, currentNode.getText(), endLimit);
		} else {
			if (nodeType == 10005) {
				this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
				int childrenCount = currentNode.getClosingCount();

				// closingCount is how many open math elements this node ends. Each one moves the
				// cursor up one parent.
				for(int i = 0; i < childrenCount; ++i) {
					parentElement = parentElement.getParent();
					// In a matrix (mathLevel 17), each time the cell count reaches a multiple of
					// matrixColumns, the row is closed as well. A new mr is opened only while
					// cells remain. With 2 columns and 6 cells, new rows start after cells 2 and
					// 4, not after 6. matrixColumns must be non-zero here or the modulo throws.
					if (this.mathLevel == 17 && this.nestedCount % this.matrixColumns == 0) {
						parentElement = parentElement.getParent();
						if (this.nestedCount < this.childCount) {
							parentElement = this.addMathElement(parentElement, "mr");
						}
					}

					// When all children of a structure are closed, the cursor climbs out of the
					// structure. The counters are then restored from the last saved entries.
					if (this.nestedCount == this.childCount) {
						parentElement = parentElement.getParent();
						this.mathLevel = this.levelStack.get(this.levelStack.size() - 1);
						this.nestedCount = this.countStack.get(this.countStack.size() - 1);
						this.childCount = this.auxBuffer.get(this.auxBuffer.size() - 1);
						this.matrixColumns = this.flagStack.get(this.flagStack.size() - 1);
					}
				}
			} else if (nodeType == 10006) {
				this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
				// This leaves oMath, and also oMathPara when one was opened at the start of this
				// formula.
				parentElement = parentElement.getParent();
				if (this.inOMathPara) {
					parentElement = parentElement.getParent();
				}

				this.inOMathPara = false;
				this.hasPendingText = false;
			}
		}

		return parentElement;
	}
}
