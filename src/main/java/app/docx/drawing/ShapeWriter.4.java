package app.docx.drawing;
import app.export.html.ColorParser;
import doc.parse.rtf.ResourceMap;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.tablestyle2.PresentationExporter;
import app.hyperlink.dialog.BorderState;
import game.commonkit.CellAttributes;
import app.show.PsShows;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.doc.menu.AnimationUtil;
import app.slide.layout.SheetModel;
import app.sheet.style.CellStyle;
import app.sheet.style.StyleRecordAdapter;
import app.attrs.RowSpanElement;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

public class ShapeWriter {

	private int appType;

	protected DocumentContext context;

	protected ShapeSupport shapeSupport;

	private PresentationExporter document;

	private ChartRelations chartRelations;

	private Namespace namespace;

	protected Relationships drawingContext;

	private Relationships layout;

	private HashMap styleMap;

	private ArrayList pendingElements;

	private int currentIndex = -1;

	private ResourceMap colorHelper;

	private int depth;

	private boolean mongolianEnabled = false;

	private SheetModel canvasContext;

	private ISolidObject currentObject;

	private EXMLWriter xmlWriter;

	public HashMap attributeMap;

	/**
	 * Only appType 29 with a RowSpanElement span hands the paragraphs to the document. Every other
	 * case gets one empty paragraph carrying just the language attributes.
	 */
	private void writeTextBody(Element textBody, CellData cellData,
			boolean prefersRichText, SheetModel2 canvas, int rowIndex,
			int colIndex) {
		/**
		 * Add three empty children:
		 * 
		 * <a:bodyPr/>
		 * 
		 * <a:lstStyle/>
		 * 
		 * <a:p> <a:endParaRPr lang = "zh-CN" altLang = "en-US"/> </a:p>
		 */
		context.addChildElement(textBody, "bodyPr");
		context.addChildElement(textBody, "lstStyle");
		if (cellData != null && prefersRichText) {
			Object rowSpan = CellAttributes.getRowSpan(canvas, rowIndex,
					colIndex);
			if (this.appType == 29 && rowSpan != null
					&& rowSpan instanceof RowSpanElement)
				this.document.writeRowSpanText(textBody, (RowSpanElement) rowSpan, 0x0, -1, null);
			else {
				Element paragraph = context.addChildElement(textBody, "p");

				Element paragraphFontProperties = context.addChildElement(paragraph,
						"endParaRPr");
				paragraphFontProperties.addAttribute("lang", "zh-CN");
				paragraphFontProperties.addAttribute("altLang", "en-US");
			}
		} else {
			Element paragraph = context.addChildElement(textBody, "p");
			Element paragraphFontProperties = context.addChildElement(paragraph,
					"endParaRPr");
			paragraphFontProperties.addAttribute("lang", "zh-CN");
			paragraphFontProperties.addAttribute("altLang", "en-US");
		}
	}

	private void writeBodyProperties(Element drawingElement,
			CellStyle cellStyle, int rowIndex, int colIndex,
			SheetModel2 canvas, int[] cellMargins, int[] defaultMargins,
			CellStyle cellStyle2) {
		int defaultLeftMargin = 0x2d0, defaultTopMargin = 0x168, defaultRightMargin = 0x2d0, defaultBottomMargin = 0x168;

		int leftMargin, topMargin, rightMargin, bottomMargin;

		boolean cellMarginNonEmpty = canvas.getCellAttribute(rowIndex, colIndex, 16267) != 0;

		if (cellMarginNonEmpty) {
			// When attribute 16267 is set, all four sides come from cellMargins in the order top,
			// left, bottom, right. defaultMargins below is read in a different order: left, top,
			// right, bottom.
			topMargin = cellMargins[0];
			leftMargin = cellMargins[1];
			bottomMargin = cellMargins[2];
			rightMargin = cellMargins[3];
		} else {
			if (cellStyle.hasMarginLeft)
				leftMargin = cellStyle.marginLeft;
			else
				leftMargin = defaultMargins[0];

			if (cellStyle.hasMarginTop)
				topMargin = cellStyle.marginTop;
			else
				topMargin = defaultMargins[1];

			if (cellStyle.hasMarginRight)
				rightMargin = cellStyle.marginRight;
			else
				rightMargin = defaultMargins[2];

			if (cellStyle.hasMarginBottom)
				bottomMargin = cellStyle.marginBottom;
			else
				bottomMargin = defaultMargins[3];
		}

		// A side equal to its fixed default (720 left/right, 360 top/bottom) writes no attribute.
		// Values scale by 12.7, so 720 becomes 9144 and 360 becomes 4572. The int cast drops any
		// fraction.
		if (leftMargin != defaultLeftMargin)
			drawingElement.addAttribute("marL", String
					.valueOf((int) (leftMargin * 12700.0f / 1000.0f)));
		if (topMargin != defaultTopMargin)
			drawingElement.addAttribute("marT", String
					.valueOf((int) (topMargin * 12700.0f / 1000.0f)));
		if (rightMargin != defaultRightMargin)
			drawingElement.addAttribute("marR", String
					.valueOf((int) (rightMargin * 12700.0f / 1000.0f)));
		if (bottomMargin != defaultBottomMargin)
			drawingElement.addAttribute("marB", String
					.valueOf((int) (bottomMargin * 12700.0f / 1000.0f)));

		String vertType = null;
		if (cellStyle.hasVertical)
			vertType = getVertType(cellStyle.vertical);
		if (vertType != null)
			drawingElement.addAttribute("vert", vertType);

		String anchorType = null;
		if (cellStyle.hasAnchor) {
			if (cellStyle.anchor == 0)
				anchorType = "t";
			else if (cellStyle.anchor == 1)
				anchorType = "ctr";
			else if (cellStyle.anchor == 2)
				anchorType = "b";
		}
		// cellStyle2 is consulted only when cellStyle yields no anchor. That includes an anchor
		// value outside 0 to 2.
		if (anchorType == null && cellStyle2 != null && cellStyle2.hasAnchor) {
			if (cellStyle2.anchor == 0)
				anchorType = "t";
			else if (cellStyle2.anchor == 1)
				anchorType = "ctr";
			else if (cellStyle2.anchor == 2)
				anchorType = "b";
		}
		if (anchorType != null)
			drawingElement.addAttribute("anchor", anchorType);
	}

	/**
	 * Codes 4, 6 and any unlisted value return null, so no vert attribute is written. Code 7 maps
	 * only while mongolianEnabled is set.
	 */
	private String getVertType(int vert) {
		switch (vert) {
		case 0:
			return "horz";
		case 1:
			return "eaVert";
		case 2:
			return "vert270";
		case 3:
			return "vert";
		case 5:
			return "wordArtVertRtl";
		case 7:
			if (this.mongolianEnabled)
				return "mongolianVert";
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * <a:solidFill>
	 * <a:srgbClr val = ""/>
	 * </a:solidFill>
	 */
	private void writeFill(StyleRecordAdapter styleAdapter,
			Element drawingElement, CellStyle cellStyle,
			SheetModel2 canvas, int rowIndex, int colIndex,
			ColorPalette palette, int[] packedColorArray) {
		int fillIndex = -1;
		if (cellStyle.hasColor) {
			fillIndex = cellStyle.colorIndex;
		} else {
			if (!cellStyle.hasFlag) {
				CellStyle corporateStyle = styleAdapter.findStyleByIndex(canvas
						.getStyleIndex());
				if (corporateStyle != null && corporateStyle.hasColor)
					fillIndex = corporateStyle.colorIndex;
				else
					return;
			}
		}
		// Reached with -1 when cellStyle has its flag set but no color of its own, so no fill is
		// written.
		if (fillIndex < 0)
			return;

		int fillFormaSID = 0x10000017;

		AttrTable attrTable = canvas.getWorkbook().getAttrTable();
		// Only level-2 entries with a fill type up to 0x3c are written inline here. Everything
		// else falls through to the shared fill writer below.
		if (CellAttributes3.isFlag(attrTable, fillFormaSID, fillIndex)
				&& CellAttributes3.getLevel(attrTable, fillFormaSID, fillIndex) == 0x2) {
			int fillType = CellAttributes3.getFirstLineIndent(attrTable,
					fillFormaSID, fillIndex);
			if (fillType <= 0x3c) {
				fillType = CellAttributes3.getFirstLineIndent(attrTable,
						fillFormaSID, fillIndex);

				// Attribute 16609 equal to 1 adds alpha 50000 to every color written below. That
				// is 50% in DrawingML's thousandths of a percent.
				boolean fillTransparent = canvas.getCellAttribute(rowIndex, colIndex,
						16609) == 1;
				// Type 0 takes the pattern color and type 1 the fill color, both as a solid fill.
				// A negative type reaches the final else and writes noFill.
				if (fillType == 0x0) {
					Color color = CellAttributes3.getPatternColor(attrTable,
							fillFormaSID, fillIndex);
					if (color != null) {
						Element solidFillElement = context.addChildElement(
								drawingElement, "solidFill");
						Element colorElement = context.addChildElement(
								solidFillElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(color));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else if (fillType == 0x1) {
					Color color = CellAttributes3.getFillColor(attrTable,
							fillFormaSID, fillIndex);
					if (color != null) {
						Element solidFillElement = context.addChildElement(
								drawingElement, "solidFill");
						Element colorElement = context.addChildElement(
								solidFillElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(color));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else if (fillType > 0x1 && fillType <= 0x3c) {
					Element pattFillElement = context.addChildElement(drawingElement,
							"pattFill");
					// Duplicate pattern types share one preset name
					if (fillType == 0x4 || fillType == 0x5)
						fillType = 0x3;
					else if (fillType == 0x9 || fillType == 0xa)
						fillType = 0x8;
					else if (fillType == 0xc)
						fillType = 0xb;
					else if (fillType == 0xe)
						fillType = 0xd;
					else if (fillType == 0x10 || fillType == 0x11)
						fillType = 0xf;
					else if (fillType == 0x15 || fillType == 0x16)
						fillType = 0x14;
					else if (fillType == 0x18)
						fillType = 0x17;

					// An empty name in patternNames leaves prst unset. fillType can be up to 0x3c
					// here, so the table has to reach that index.
					String patternName = ColorNames.patternNames[fillType];
					if (!"".equals(patternName))
						pattFillElement.addAttribute("prst", patternName);

					Color foregroundColor = CellAttributes3.getFillColor(
							attrTable, fillFormaSID, fillIndex);
					if (foregroundColor != null) {
						Element foregroundColorElement = context.addChildElement(
								pattFillElement, "fgClr");
						Element colorElement = context.addChildElement(
								foregroundColorElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(foregroundColor));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}

					Color backColor = CellAttributes3.getPatternColor(
							attrTable, fillFormaSID, fillIndex);
					if (backColor != null) {
						Element backColorElement = context.addChildElement(
								pattFillElement, "bgClr");
						Element colorElement = context.addChildElement(
								backColorElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(backColor));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else {
					context.addChildElement(drawingElement, "noFill");
				}
				// Returning here keeps the shared fill writer from adding a second fill.
				return;
			}
		}

		context.getFillWriter().writeFillStyle(drawingElement, attrTable, fillFormaSID, fillIndex,
				palette, packedColorArray, this.layout);
	}

	public void addElementWithAttributes(Element parent, QName qName,
			String[] attributes) {
		Element element = parent.addElement(qName);
		// attributes holds name/value pairs. An odd length throws ArrayIndexOutOfBoundsException
		// when the last value is read.
		for (int i = 0, n = attributes.length; i < n;) {
			String name = attributes[i++], value = attributes[i++];
			element.addAttribute(name, value);
		}
	}

	public void writeHyperlinks(Element drawingElement,
			ISolidObject currentObject, Namespace drawingNs) {
		// For appType 27, a plain hyperlink becomes hlinkClick with an external relationship.
		// appType 29 goes through the action settings below instead.
		if (this.appType == 27
				&& currentObject.getHyperLinkByPointer() != null) {
			Element hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkClick", drawingNs));
			BorderState emoHyperLink = (BorderState) currentObject
					.getHyperLinkByPointer();
			String linkAddress = emoHyperLink.resolveAddress(emoHyperLink.getAddress(),
					context.hyperlinkContext);
			String address = null;
			String targetMode = "External";
			String tooltip = null;
			int linkType = emoHyperLink.getLinkType();
			String temp = emoHyperLink.getScreenTip();
			if (temp != null)
				tooltip = temp;
			if (linkType == 0 || linkType == 0x2) {
				if (startsWithIgnoreCase(linkAddress, "http:")
						|| startsWithIgnoreCase(linkAddress, "www."))
					address = linkAddress;
				else {
					if (linkAddress.indexOf('\\') != -1) {
						StringBuffer subBuffer = new StringBuffer();
						int len = linkAddress.length();
						for (int j = 0; j < len; ++j) {
							char ch = linkAddress.charAt(j);
							if (ch == '\\')
								subBuffer.append('\\');
							subBuffer.append(ch);
						}
						linkAddress = subBuffer.toString();
					}
					address = "file:///" + linkAddress;
				}
			} else if (linkType == 0x1) {
				// An empty in-document target becomes a single space, giving "# ". No target mode
				// is passed, unlike the External default.
				if (linkAddress == null || linkAddress.length() == 0)
					linkAddress = " ";
				address = "#" + linkAddress;
				targetMode = null;
			} else if (linkType == 0x3) {
				// The prefix is added only when "mailto:" appears nowhere in the address, in any
				// case.
				if (linkAddress.toLowerCase().indexOf("mailto:") < 0)
					address = "mailto:" + linkAddress;
				else
					address = linkAddress;
			}

			String rId = drawingContext.addNewRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
					address, targetMode);
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipsNs), rId);

			if (tooltip != null && tooltip.length() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				int len = tooltip.length();
				for (int i = 0; i < len; i++) {
					char ch = tooltip.charAt(i);
					// Curly and straight double quotes and backslashes get a preceding backslash,
					// e.g. say "hi" becomes say \"hi\".
					if (ch == '\u201C' || ch == '\u201D' || ch == '"' || ch == '\\')
						sBuffer.append('\\');
					sBuffer.append(ch);
				}
				String toolTipStr = sBuffer.toString();
				if (ColorParser.isNonEmpty(toolTipStr))
					hlinkClickElement.addAttribute("tooltip",
							toolTipStr);
			}
		}

		if (this.appType == 29) {
			try {
				int pendingActionClick = currentObject.getActionClickPointer();
				// MAX_VALUE or a negative pointer means no click action is stored, so one is built
				// from the hyperlink instead.
				if (pendingActionClick == Integer.MAX_VALUE
						|| pendingActionClick < 0) {
					int pendingHyperLink = currentObject.getHyperLinkPointer();
					if (pendingHyperLink != Integer.MAX_VALUE
							&& pendingHyperLink >= 0) {
						BorderState emoHyperLink = (BorderState) currentObject
								.getHyperLinkByPointer();
						ChartElement emoActionSetting = AnimationUtil
								.createActionFromLink(context.documentModel,
										emoHyperLink);

						// An action is written only if it does something: a non-zero type, a
						// sound, or click highlighting.
						if (emoHyperLink != null
								&& emoActionSetting != null
								&& (emoActionSetting.getActionType() != 0
										|| emoActionSetting.hasSound() || emoActionSetting
										.isHighlightClick())) {
							writeHyperlinkAction(drawingElement, 0x0,
									emoActionSetting, emoHyperLink,
									currentObject);
						}
					}
				} else {
					ChartElement emoActionSetting = currentObject
							.getActionClickByPointer();
					if (emoActionSetting != null
							&& (emoActionSetting.getActionType() != 0
									|| emoActionSetting.hasSound() || emoActionSetting
									.isHighlightClick())) {
						writeHyperlinkAction(drawingElement, 0x0,
								emoActionSetting, emoActionSetting.getHyperLink(),
								currentObject);
					}
				}

				// The hover action is written after the click action, so hlinkHover follows
				// hlinkClick.
				int pendingActionMove = currentObject.getActionMovePointer();
				if (pendingActionMove != Integer.MAX_VALUE
						&& pendingActionMove >= 0) {
					ChartElement emoActionSetting = currentObject
							.getActionMoveByPointer();
					if (emoActionSetting != null
							&& (emoActionSetting.getActionType() != 0
									|| emoActionSetting.hasSound() || emoActionSetting
									.isHighlightClick())) {
						writeHyperlinkAction(drawingElement, 0x1,
								emoActionSetting, emoActionSetting.getHyperLink(),
								currentObject);
					}
				}
			} catch (Exception e) {
				// A failure is logged and not rethrown. Elements added before it stay in the
				// output.
				ObjectLayouter.logException(e);
			}
		}
	}

	/**
	 * n of 0 writes hlinkClick and any other value writes hlinkHover. All later attributes go on
	 * this one element.
	 */
	private void writeHyperlinkAction(Element drawingElement, int n,
			ChartElement emoActionSetting, BorderState emoHyperLink,
			ISolidObject currentObject) {
		Element hlinkClickElement = null;
		if (n == 0x0)
			hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkClick", context.drawingNs));
		else
			hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkHover", context.drawingNs));

		boolean addNoAction = false;

		if (emoActionSetting.hasSound()) {
			int sndIdx = emoActionSetting.getSoundIndex();
			// Sound index 1 writes endSnd instead of a sound element. Either way, noaction is
			// added later unless the action type sets its own action.
			if (sndIdx == 0x1)
				hlinkClickElement.addAttribute("endSnd", "1");
			else
				addSoundElement(hlinkClickElement, sndIdx, emoActionSetting
						.getSoundName());

			addNoAction = true;
		}

		String linkAddress = null;
		boolean addRelationship = true;
		int linkType = emoActionSetting.getActionType();
		// Action type 8, or a missing hyperlink, uses the action target. Otherwise the resolved
		// hyperlink address is used, falling back to the target when it is empty.
		if (emoHyperLink == null || linkType == 0x8) {
			linkAddress = emoActionSetting.getTarget();
		} else {
			linkAddress = emoHyperLink.resolveAddress(emoHyperLink.getAddress(),
					context.hyperlinkContext);
			if (!ColorParser.isNonEmpty(linkAddress))
				linkAddress = emoActionSetting.getTarget();
		}

		if (linkType == 0x1) {
			String action = null;
			int jumpType = emoActionSetting.getJumpType();
			int linkSubType = -1;

			// linkSubType stays -1 unless the jump type is 8 or 0xb and a hyperlink exists. The
			// mailto checks in cases 8 to 0xb therefore apply only then.
			if ((jumpType == 0x8 || jumpType == 0xb) && emoHyperLink != null) {
				linkSubType = emoHyperLink.getLinkType();
				int h = emoHyperLink.getSubType();
				// For a link of type 1 and subtype 2, the jump mode picks the real jump. Mode 2
				// keeps the hyperlink's jump type, 0 becomes a slide jump (7), and 1 becomes a
				// custom show (6).
				if (linkSubType == 0x1 && h == 0x2) {
					int mPointer = emoHyperLink.getJumpMode();
					if (mPointer == 0x2)
						jumpType = emoHyperLink.getJumpType();
					else if (mPointer == 0x0)
						jumpType = 0x7;
					else if (mPointer == 0x1)
						jumpType = 0x6;
				}
			}
			switch (jumpType) {
			case 0x0:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=nextslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x1:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=previousslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x2:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=firstslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x3:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=lastslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x4:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=lastslideviewed");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x5:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=endshow");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x6:
				PsShows items = this.document.getPresentation().getCustomShows();
				if (ColorParser.isNonEmpty(linkAddress)) {
					int itemCount = items.getCount();
					// The id is the index of the last show whose name matches. With no match,
					// action stays null.
					for (int i = 0; i < itemCount; ++i) {
						if (linkAddress.equals(items.getItem(i).getName())) {
							action = "ppaction://customshow?id="
									+ Integer.toString(i);
						}
					}
				}
				hlinkClickElement.addAttribute("action", action);

				addNoAction = false;
				addRelationship = false;
				break;

			case 0x7:
				int slideId = emoActionSetting.getSlideId();
				// A slide id of -1 falls back to the hyperlink's slide id, then to 0.
				if (slideId == -1 && emoHyperLink != null)
					slideId = emoHyperLink.getSlideId();
				if (slideId == -1)
					slideId = 0;

				// Slide files are numbered from 1, so index 0 gives slide1.xml.
				int slideIndex = this.document.getPresentation().getSlideIndex(
						slideId) + 1;
				action = "ppaction://hlinksldjump";

				String slidePath = null;
				// External or embedded layouts reach slides through ../slides/. Otherwise the path
				// is relative to the same folder.
				if (this.layout.isExternal() || this.layout.isEmbedded()) {
					slidePath = "../slides/slide" + slideIndex + ".xml";
				} else {
					slidePath = "slide" + slideIndex + ".xml";
				}
				String rId = this.layout.addNewRelationship(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide",
						slidePath, null);

				hlinkClickElement.addAttribute(new QName("id",
						context.relationshipsNs), rId);
				hlinkClickElement.addAttribute("action", action);

				// Returning here skips the highlightClick and tooltip attributes written at the
				// end.
				return;
			case 0x8:
				if (linkSubType == 0x3 && !linkAddress.startsWith("mailto:"))
					linkAddress = "mailto:" + linkAddress;
				break;

			case 0x9:
			case 0xa:
			case 0xb:
				if (linkSubType == 0x3) {
					if (!linkAddress.startsWith("mailto:"))
						linkAddress = "mailto:" + linkAddress;
				} else {
					if (jumpType == 0xa) {
						// Remove extra text (if any) after ".eio".
						int index = linkAddress.lastIndexOf(".eio");
						// The address is cut at the last occurrence, e.g. doc.eio#3 becomes
						// doc.eio.
						if (index != -1) {
							linkAddress = linkAddress.substring(0, index
									+ ".eio".length());
						}
					}

					if (!startsWithIgnoreCase(linkAddress, "http:")
							&& !startsWithIgnoreCase(linkAddress, "www.")
							&& !startsWithIgnoreCase(linkAddress, "ftp:")) {

						if (linkAddress.indexOf('\\') != -1) {
							StringBuffer subBuffer = new StringBuffer();
							int len = linkAddress.length();
							for (int j = 0; j < len; ++j) {
								char ch = linkAddress.charAt(j);
								if (ch == '\\')
									subBuffer.append('\\');
								subBuffer.append(ch);
							}
							linkAddress = subBuffer.toString();
						}

						linkAddress = "file:///" + linkAddress;
					}
				}
				break;
			}
		} else if (linkType == 0x2) {
			addNoAction = false;
			hlinkClickElement.addAttribute("action", "ppaction://program");
			if (linkAddress.indexOf("\\") >= 0 || linkAddress.indexOf("/") >= 0) {
				linkAddress = "file:///" + linkAddress;
			}
		} else if (linkType == 0x4) {
			// OLE objects (type 17) get the verb action and all others get media. The id stays
			// empty and no relationship is added.
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipsNs), "");
			if (currentObject != null
					&& currentObject.getObjectType() == 17)
				hlinkClickElement.addAttribute("action", "ppaction://ole?verb=0");
			else
				hlinkClickElement.addAttribute("action", "ppaction://media");

			addRelationship = false;
			addNoAction = false;
		} else if (linkType == 0x0) {
			addNoAction = true;
		}

		String rId = null;
		// A relationship is added only when this action type still needs one and the address is
		// non-empty. Otherwise noaction is written only if the sound or type-0 branches asked for
		// it.
		if (addRelationship && ColorParser.isNonEmpty(linkAddress)) {
			rId = this.layout.addNewRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
					linkAddress, "External");
		} else if (addNoAction)
			hlinkClickElement.addAttribute("action", "ppaction://"
					+ "noaction");
		if (emoActionSetting.isHighlightClick())
			hlinkClickElement.addAttribute("highlightClick", "1");
		if (ColorParser.isNonEmpty(rId))
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipsNs), rId);
		if (emoHyperLink != null) {
			String temp = emoHyperLink.getScreenTip();
			String tooltip = null;
			if (temp != null && temp.length() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				int len = temp.length();
				for (int i = 0; i < len; i++) {
					char ch = temp.charAt(i);
					if (ch == '\u201C' || ch == '\u201D' || ch == '"'
							|| ch == '\\')
						sBuffer.append('\\');
					sBuffer.append(ch);
				}
				tooltip = sBuffer.toString();
			} else
				tooltip = temp;

			if (ColorParser.isNonEmpty(tooltip))
				hlinkClickElement
						.addAttribute("tooltip", tooltip);
		}
	}

	/**
	 * Compares char by char after lower-casing. A shorter s1 returns false, an empty prefix
	 * returns true, and a null s1 throws NullPointerException.
	 */
	private boolean startsWithIgnoreCase(String s1, String s2) {
		if (s1.length() < s2.length())
			return false;
		int len = s2.length();
		int i = 0;
		int j = 0;
		char ss1;
		char ss2;
		while (--len >= 0) {
			ss1 = (char) Character.toLowerCase(s1.charAt(i));
			ss2 = (char) Character.toLowerCase(s2.charAt(j));
			if (ss1 != ss2)
				return false;
			i++;
			j++;
		}

		return true;
	}

}
