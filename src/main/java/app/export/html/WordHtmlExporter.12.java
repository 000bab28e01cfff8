package app.export.html;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.doc.api.model.CellRef;
import app.doc.api.model.TextRun;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import text.lookup.ShortPairTable;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import org.milato.Attribute;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {
	private Element docRoot;
	private WpDocument docContext;
	private DoorData content;
	/** 文档样式 */
	private DoorData cellRange;
	private Document2 docContext2;

	private AttrStyleManager attrQuery;
	private ExportContext context;

	private int exportMode;

	/** CSS样式转换器 */
	private FontStyleWriter cssWriter;

	/** 样式根节点 */
	private Element currentElement2;

	/** 样式个数 */
	private int sectionCount;
	/** 样式名 */
	private String[] styleNames;
	/** 样式Id */
	private int[] columnIndexes;

	/** 所有用到的样式 */
	private IntObjectTable bufferPool = new IntObjectTable(24);
	private IntList buffer;
	private IntList cellMap;

	private int fontIndex;
	private int counter;

	private boolean inTable;
	private boolean hasBookmarks;
	private boolean inHyperlink;
	private boolean hasImages;

	private boolean breakElementPending;
	private Element currentElement;

	private boolean inParagraph;
	private boolean flagP;
	private boolean inList;

	private boolean savedHasImages;
	private boolean savedBreakElementPending;

	private Element bodyElement;
	private CellRef currentRange;
	private int colorIndex;
	private FtRangeAttr borderStyles;

	private Vector bookmarks2;

	private boolean chartsEnabled;
	private Vector activeStarts;
	private Vector activeEnds;
	private Vector dataList;
	private Vector colors;
	private Vector activeNames;
	private Vector paragraphs;
	private Vector bookmarks3 = new Vector();
	private BorderState currentStyle;

	private boolean exportingNotes;
	private boolean exportingHeaders;

	private Vector filteredPositions;
	private IntList bounds;

	private IntList cellBounds;

	private int filterCursor;
	private int columnIndex;
	private ActionTarget currentField;
	private Vector fieldStack;

	private boolean flagW;
	private Vector commentStarts = new Vector();
	private Vector charStack = new Vector();
	private Vector colorNames = new Vector();
	private Vector borderList = new Vector();
	private Vector commentAnchors = new Vector();
	private Vector continuations;
	private Vector alignmentList = new Vector();
	private boolean autoFilterFlag;
	private BorderState fontStyles;
	private boolean dirtyFlag;
	private boolean hasSubtitle;
	private boolean closedFlag;
	private Vector anchorIds = new Vector();
	private IntList colBorders = new IntList();
	private IntList cellBorders2 = new IntList();
	private int rowCount;
	private int colCount;
	private ActionTarget currentRow;
	private Vector colorStack = new Vector();
	private int currentCol;

	private boolean hasComments;
	private IntList commentIds;
	protected boolean compactMode2;

	private int elementCount;
	private String filelistPath;
	private Vector bookmarkPositions;
	private Vector bookmarkSizes;
	private Vector bookmarkFonts;
	private FtRangeAttr currentPara;
	protected int[][] headerFooterIds;
	private BackgroundWriter backgroundWriter;
	private boolean hasPendingBreak;
	private long imageAnchor = -1L;
	private Element bodyElement2;
	private int pageNumber;

	private int columnCount;
	protected CellAttr exportOptions;
	protected boolean useCompat;
	private IntList contentBounds;
	private Element documentElement;

	private String escapeNonGbk(String text) {
		StringBuffer out = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch < '\u0080') {
				out.append(ch);
				continue;
			}
			try {
				byte[] bytes = String.valueOf(ch).getBytes("GBK");
				if (bytes.length == 1) {
					out.append(ch);
				} else {
					out.append('=');
					out.append(toHexDigit((bytes[0] & '\u00F0') >> 4));
					out.append(toHexDigit(bytes[0] & '\u000F'));
					out.append('=');
					out.append(toHexDigit((bytes[1] & '\u00F0') >> 4));
					out.append(toHexDigit(bytes[1] & '\u000F'));
				}
			} catch (UnsupportedEncodingException e) {
				out.append(ch);
			}
		}
		return out.toString();
	}

	/** 根据字体族编码获取字体族名称 */
	private String fontFamilyName(int id) {
		switch (id) {
		case 1:
			return "roman";
		case 2:
			return "swiss";
		case 3:
			return "modern";
		case 4:
			return "script";
		case 5:
			return "decorative";
		default:
			return "auto";
		}
	}

	private void initStyles() {
		String[] paths = (String[]) docContext2.getModule(600001).getData(17, 2);
		if (paths != null) {
			int length = paths.length;
			for (int i = 0; i < length; i++) {
				if (ColorParser.isNotEmpty(paths[i]) && new File(paths[i]).exists()) {
					Element element = docRoot.addElement("link");
					element.addAttribute("rel", "stylesheet");
					element.addAttribute("type", "text/css");
					element.addAttribute("MEDIA", "all");
					paths[i] = paths[i].replaceAll(" ", "%20");
					element.addAttribute("href", paths[i]);
				}
			}
		}
		documentElement = docRoot.addIFComment("[if gte mso 9]");
		currentElement2 = docRoot.addElement("STYLE");
		currentElement2 = currentElement2.addIFComment("");
		styleNames = (String[]) cellRange.getAt(50, 0);
		columnIndexes = (int[]) content.getAt(19, 4);

		int length = columnIndexes.length;
		int length1 = styleNames.length;
		for (int i = 0; i < length; i++) {
			if (columnIndexes[i] < length1 && sectionCount < columnIndexes[i]) {
				sectionCount = columnIndexes[i];
			}
		}
		sectionCount++;

		buffer = new IntList();
		cellMap = new IntList();
		byte[] seen = new byte[sectionCount];
		int capacity = (sectionCount << 2) / 3 + 1;
		cssWriter.context3 = new IntObjectTable(capacity);

		for (int j = 0; j < sectionCount; j++) {
			for (int k = 0; k < length; k++) {
				if (j == columnIndexes[k]) {
					buildStyle(j, seen);
				}
			}
		}
		exportListDefinitions();
	}

	private void buildStyle(int id, byte[] seen) {
		try {
			if (seen[id] > 0 || id == 10) {
				return;
			}
			seen[id] = 1;

			short[] record = (short[]) cellRange.getAt(50, id + 2);
			if (record == null) {
				return;
			}
			AttributeSet2 attrs = new AttributeSet2(record);
			bufferPool.put(id, attrs);
			if (id == 0) {
				cssWriter.defaultFontSize = attrQuery.getFontSize(attrs)
						* attrQuery.getSizeScale(attrs) + 2
						* attrQuery.getIntValue(attrs, -0x125) / 100.0F;
			} else if ((styleNames[id].charAt(0) - 48) % 2 != 0) {
				buffer.add(id);
			}

			int baseId = attrQuery.getBasedOn(record);
			if (baseId == id) {
				baseId = 4095;
			}

			if (baseId > -1 && baseId < sectionCount && seen[baseId] == 0) {
				buildStyle(baseId, seen);
			}

			int styleId = attrQuery.getStyleId(record);
			if (styleId < 0 || styleId >= 0x14D) {
				String name = new StringBuilder("style")
						.append(Integer.toString(++counter)).toString();
				cssWriter.context3.put(id, name);
			} else {
				String name = cssWriter.styleName(styleId);
				if (name == null) {
					return;
				}
				cssWriter.context3.put(id, name);
			}

		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeLatentStyles() {
		int found = 0;
		int[] ids = attrQuery.getLatentStyleIds(docContext);
		if (ids != null && ids[0] > 0) {
			contentBounds = new IntList();
			IntList others = new IntList();
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				if (bufferPool.containsKey(ids[i])) {
					contentBounds.add(ids[i]);
				} else {
					others.add(ids[i]);
				}
			}
			int otherCount = others.size();
			if (otherCount > 0) {
				found = 1;
				Element element = documentElement.addElement("xml")
						.addElement(
								new QName("LatentStyles",
										ActionTarget.useGrouping));
				element.addAttribute("LatentStyleCount",
						Integer.toString(otherCount));
				for (int i = 0; i < otherCount; i++) {
					int idx = others.get(i);
					short[] record = (short[]) cellRange.getAt(50, idx + 2);
					int styleId = attrQuery.getStyleId(record);
					if (styleId >= 0 && styleId < 0x14d) {
						Element element2 = element
								.addElement(new QName("LsdException",
										ActionTarget.useGrouping));
						element2.addAttribute("Locked", "true");
						element2.addAttribute("Name", NameUtils
								.getStyleName(styleId, styleNames[idx].substring(1)));
					}
				}
			}
		}
		if (found == 0) {
			documentElement.detach();
		}
	}

	/** 写样式主体 */
	private void writeStyleDefinitions() {
		writeLatentStyles();
		short[] normal = null;
		for (int i = 0; i < columnIndexes.length; i++) {
			short[] rec = (short[]) cellRange.getAt(50, columnIndexes[i] + 2);
			if (attrQuery.getStyleId(rec) == 0x5e) {
				normal = rec;
				break;
			}
		}
		byte[] seen = new byte[sectionCount];
		int[] ids = bufferPool.keys();
		for (int id : ids) {
			writeStyleDef(id, seen, normal);
		}
	}

	/** 写样式主体细节 */
	private void writeStyleDef(int id, byte[] seen, short[] normal) {
		if (seen[id] > 0 || id == 10) {
			return;
		}
		seen[id] = 1;

		String selector = (String) cssWriter.context3.get(id);
		if (selector == null) {
			return;
		}
		String styleName = styleNames[id].substring(1);
		CellRef cell = (CellRef) bufferPool.get(id);
		short[] recs = cell.getAttributes(docContext);
		int $baseId = attrQuery.getBasedOn(recs);

		if ($baseId > -1 && $baseId < sectionCount && $baseId != id) {
			writeStyleDef($baseId, seen, normal);
			cssWriter.baseRange = ($baseId == 10 ? cssWriter.byteWriter
					: (CellRef) bufferPool.get($baseId));
			if (cssWriter.baseRange == null) {
				cssWriter.baseRange = new AttributeSet2(
						(short[]) cellRange.getAt(50, id + 2));
			}
		} else {
			$baseId = 4095;
			cssWriter.baseRange = cssWriter.byteWriter;
		}

		int code = styleNames[id].charAt(0) - 48;
		boolean flag = code % 2 != 0;
		int styleId = attrQuery.getStyleId(recs);

		if (flag) {
			if (styleId == 0x5e) {
				selector = "p";
			} else if (styleId != 1 && styleId != 2 && styleId != 3
					&& styleId != 4 && styleId != 5 && styleId != 6
					&& styleId != 0x60 && styleId != 0x65) {
				/** 块级样式 **/
				selector = new StringBuilder("p.").append(selector).append(", ")
						.append("li.").append(selector).append(", ")
						.append("div.").append(selector).toString();
			}
		} else if (styleId == 0x55) {
			selector = new StringBuilder("a:link, span.").append(selector)
					.toString();
		} else if (styleId == 0x56) {
			selector = new StringBuilder("a:visited, span.").append(selector)
					.toString();
		} else if (styleId == 0x57 || styleId == 0x58 || styleId == 0x5f
				|| styleId == 0x61 || styleId == 0x62 || styleId == 0x63
				|| styleId == 0x64 || styleId == 0x66 || styleId == 0x67
				|| styleId == 0x68) {
			/** 这些样式保持原选择器 **/
		} else {
			selector = new StringBuilder("span.").append(selector).toString();
		}
		/** 保证顺序 **/
		Element rule = DocumentFactory.getInstance()
				.createSpeicalElement(selector, (short) 20);
		currentElement2.insert(rule, fontIndex++);

		DefaultIValue props;
		if (flag || $baseId == 4095 || $baseId == 0xA) {
			props = new DefaultIValue(true);
		} else {
			DefaultIValue baseProps = (DefaultIValue) cssWriter.buffer
					.get($baseId);
			if (baseProps != null) {
				props = new DefaultIValue(baseProps);
				props.setCSS(true);

				int k = 0;
				while (k < props.size()) {
					Attribute attr = props.getAttribute(k);
					String attrName = attr.getName();
					if (attrName.equalsIgnoreCase("border")
							|| attrName.equalsIgnoreCase("border-top")
							|| attrName.equalsIgnoreCase("border-left")
							|| attrName.equalsIgnoreCase("border-bottom")
							|| attrName.equalsIgnoreCase("border-right")
							|| attrName.equalsIgnoreCase("border-color")
							|| attrName.equalsIgnoreCase("border-width")
							|| attrName.equalsIgnoreCase("mso-border-top-alt")
							|| attrName.equalsIgnoreCase("mso-border-left-alt")
							|| attrName.equalsIgnoreCase("mso-border-bottom-alt")
							|| attrName.equalsIgnoreCase("mso-border-right-alt")
							|| attrName.equalsIgnoreCase("mso-border-color-alt")
							|| attrName.equalsIgnoreCase("mso-border-width-alt")
							|| attrName.equalsIgnoreCase("mso-border-shadow")
							|| attrName.equalsIgnoreCase("background")
							|| attrName.equalsIgnoreCase("mso-shading")
							|| attrName.equalsIgnoreCase("mso-pattern")) {
						props.remove(attr);
					} else {
						k++;
					}
				}
			} else {
				props = new DefaultIValue(true);
			}
		}

		if (code == 2 || code == 3) {
			props.replaceAttribute("mso-style-update", "auto");
		}
		if (contentBounds != null && contentBounds.contains(id)) {
			props.replaceAttribute("mso-style-locked", "yes");
		}
		if (styleId >= 0x14d) {
			props.replaceAttribute(
					"mso-style-name",
					new StringBuilder("\"")
							.append(DefaultIValue.escapeAttributeEntities(
									styleName, true, cssWriter.encoder))
							.append("\"").toString());
		}
		if ($baseId == 4095) {
			props.replaceAttribute("mso-style-parent", "");
		} else if ($baseId != 0 && $baseId != 0xA) {
			String parentName = styleNames[$baseId];
			if (ColorParser.isNotEmpty(parentName)) {
				props.replaceAttribute("mso-style-parent", new StringBuilder(
						"\"")
						.append(DefaultIValue.escapeAttributeEntities(
								parentName.substring(1), true, cssWriter.encoder))
						.append("\"").toString());
			}
		}

		if (flag) {
			if (cellMap.contains(id)) {
				props.replaceAttribute(
						"mso-style-link",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										new StringBuilder(styleName).append(
												" Char").toString(), true,
										cssWriter.encoder)).append("\"")
								.toString());
			}

			int nextId = ShortPairTable.lookup(recs, -0xC);
			if (nextId >= 0 && nextId < sectionCount && nextId != id) {
				String nextName = styleNames[nextId];
				if (ColorParser.isNotEmpty(nextName)) {
					props.replaceAttribute("mso-style-next",
							new StringBuilder("\"").append(
									DefaultIValue.escapeAttributeEntities(
											nextName.substring(1), true,
											cssWriter.encoder)).append("\"")
									.toString());
				}
			}
			cssWriter.addParagraphAttributes(cell, props);
			cssWriter.addFontAttributes(cell, props, styleId, normal, false);
			if (cellMap.contains(id)) {
				Element charRule = DocumentFactory.getInstance()
						.createSpeicalElement(
								new StringBuilder("span.").append(id)
										.append("Char").toString(), (short) 20);
				currentElement2.insert(charRule, fontIndex++);
				DefaultIValue charProps = new DefaultIValue(true);
				charProps.replaceAttribute("mso-style-name",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										new StringBuilder(styleName).append(
												" Char").toString(), true,
										cssWriter.encoder)).append("\"")
								.toString());
				charProps.replaceAttribute("mso-style-link",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										styleName, true, cssWriter.encoder))
								.append("\"").toString());
				if ($baseId > 0 && $baseId < sectionCount && $baseId != id) {
					charProps.replaceAttribute("mso-style-parent",
							new StringBuilder("\"").append(
									DefaultIValue.escapeAttributeEntities(
											new StringBuilder(styleNames[$baseId]
													.substring(1)).append(
													" Char").toString(), true,
											cssWriter.encoder)).append("\"")
									.toString());
				}
				if ($baseId == 0) {
					cell = new AttributeSet2(SprmUtil.merge(
							cssWriter.baseRange.getAttributes(docContext), recs));
					cssWriter.baseRange = cssWriter.byteWriter;
				}
				cssWriter.addFontAttributes(cell, charProps, styleId, normal, false);
				charProps.setEscapeText(false);
				charProps.setQuoteStrategy(2);
				charRule.add(new CompoundAttribute("style", charProps));
			}
		} else {
			cssWriter.replaceFontAttributes(cell, props, styleId);
			cssWriter.buffer.put(id, props);
		}

		if (props.size() > 0) {
			props.setEscapeText(false);
			props.setQuoteStrategy(2);
			rule.add(new CompoundAttribute("style", props));
		}
	}

	/** 写正文页面样式 @page { }*/
	private void writePageStyle(TextRun section) {
		Element pageRule = currentElement2.addSpeicalElement("@page",
				(short) 20);
		DefaultIValue props = new DefaultIValue(true);
		cssWriter.applySectionProps(section, props);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			pageRule.add(new CompoundAttribute("style", props));
		}
	}

	private void writeSectionStyle(TextRun section, int sectionIndex) {
		Element pageRule;
		DefaultIValue props;
		pageRule = currentElement2.addSpeicalElement("@page Section"
				+ sectionIndex, (short) 20);
		props = new DefaultIValue(true);
		if (headerFooterIds != null) {
			addHeaderFooterStyles(sectionIndex, props);
		}

		cssWriter.writePageSetup(section.getProperties(), props);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			pageRule.add(new CompoundAttribute("style", props));
		}

		Element divRule = currentElement2.addSpeicalElement("div.Section"
				+ sectionIndex, (short) 20);
		divRule.addAttribute("page", "Section" + sectionIndex);
		props = new DefaultIValue(true);
		int flags = DocUtil.getSectionFlags(section, docContext);
		cssWriter.applyNoteProps(section.getProperties(), props, flags, false);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			divRule.add(new CompoundAttribute("style", props));
		}
	}

	/** save为true时保存当前导出状态并重置, 否则恢复已保存的状态 */
	protected void switchState(boolean save) {
		try {
			if (save) {
				flagW = false;
				commentStarts.clear();
				charStack.clear();
				colorNames.clear();
				borderList.clear();
				commentAnchors.clear();
				continuations = null;
				alignmentList.clear();
				autoFilterFlag = false;
				fontStyles = null;
				dirtyFlag = false;
				hasSubtitle = false;
				closedFlag = false;
				anchorIds.clear();
				colBorders.clear();
				cellBorders2.clear();
				rowCount = 0;
				colCount = 0;
				currentRow = null;
				colorStack.clear();
				if (exportingHeaders) {
					closedFlag = exportingHeaders;
					int size = filteredPositions.size();
					for (int i = 0; i < size; i++) {
						anchorIds.add((Long) filteredPositions.elementAt(i));
						colBorders.append(bounds.valueAt(i));
						cellBorders2.append(cellBounds.valueAt(i));
					}
					rowCount = filterCursor;
					colCount = columnIndex;
					currentRow = currentField;
					colorStack.addAll(fieldStack);
					exportingHeaders = false;
					filteredPositions.clear();
					bounds.clear();
					cellBounds.clear();
					filterCursor = 0;
					columnIndex = 0;
					currentField = null;
					fieldStack.clear();
				}
				if (chartsEnabled) {
					flagW = chartsEnabled;
					commentStarts.addAll(activeStarts);
					charStack.addAll(activeEnds);
					colorNames.addAll(dataList);
					borderList.addAll(colors);
					commentAnchors.addAll(activeNames);
					chartsEnabled = false;
					activeStarts.clear();
					activeEnds.clear();
					activeNames.clear();
					dataList.clear();
					colors.clear();
				}
				continuations = paragraphs;
				alignmentList = bookmarks3;
				autoFilterFlag = cssWriter.fullStyle;
				fontStyles = currentStyle;
				dirtyFlag = cssWriter.inTable;
				hasSubtitle = exportingNotes;
				paragraphs = null;
				bookmarks3.clear();
				cssWriter.fullStyle = false;
				currentStyle = null;
				cssWriter.inTable = false;
				exportingNotes = false;
				currentCol = exportMode;
				inParagraph = inTable;
				inTable = false;
				flagP = hasBookmarks;
				inList = inHyperlink;
				inHyperlink = false;
				currentRange = cssWriter.baseCell;
				cssWriter.baseCell = null;
				colorIndex = cssWriter.counter;
				cssWriter.counter = 0;
				borderStyles = currentPara;
				currentPara = null;
				savedHasImages = hasImages;
				hasImages = false;
				savedBreakElementPending = breakElementPending;
				breakElementPending = false;
				bodyElement = currentElement;
				currentElement = null;
				columnCount = pageNumber;
				useCompat = cssWriter.autoColor;
				exportOptions = cssWriter.frame;
				pageNumber = 0;
				cssWriter.autoColor = false;
				cssWriter.frame = null;
			} else {
				chartsEnabled = false;
				activeStarts.clear();
				activeEnds.clear();
				dataList.clear();
				colors.clear();
				activeNames.clear();
				paragraphs = null;
				bookmarks3.clear();
				cssWriter.fullStyle = false;
				currentStyle = null;
				cssWriter.inTable = false;
				exportingNotes = false;
				exportingHeaders = false;
				filteredPositions.clear();
				bounds.clear();
				cellBounds.clear();
				filterCursor = 0;
				columnIndex = 0;
				currentField = null;
				fieldStack.clear();
				if (closedFlag) {
					exportingHeaders = closedFlag;
					int size = anchorIds.size();
					for (int i = 0; i < size; i++) {
						filteredPositions.add((Long) anchorIds.elementAt(i));
						bounds.append(colBorders.valueAt(i));
						cellBounds.append(cellBorders2.valueAt(i));
					}
					filterCursor = rowCount;
					columnIndex = colCount;
					currentField = currentRow;
					fieldStack.addAll(colorStack);
				}
				if (flagW) {
					chartsEnabled = flagW;
					activeStarts.addAll(commentStarts);
					activeEnds.addAll(charStack);
					dataList.addAll(colorNames);
					colors.addAll(borderList);
					activeNames.addAll(commentAnchors);
				}
				paragraphs = continuations;
				bookmarks3 = alignmentList;
				cssWriter.fullStyle = autoFilterFlag;
				currentStyle = fontStyles;
				cssWriter.inTable = dirtyFlag;
				exportingNotes = hasSubtitle;
				exportMode = currentCol;
				inTable = inParagraph;
				hasBookmarks = flagP;
				inHyperlink = inList;
				cssWriter.baseCell = currentRange;
				cssWriter.counter = colorIndex;
				currentPara = borderStyles;
				hasImages = savedHasImages;
				breakElementPending = savedBreakElementPending;
				currentElement = bodyElement;
				pageNumber = columnCount;
				cssWriter.autoColor = useCompat;
				cssWriter.frame = exportOptions;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}
}
