package app.style.model;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.text.attrs.AttributeSet;
import app.text.field.model.CharInfo;
import app.style2.WpDocument;
import app.wp.style.Stylesheet;
import app.style2.SprmUtil;
import app.fields.FieldManager;
import app.core.model.defaults.DefaultValues;
import app.format2.IntList;
import app.export.html.FieldState;
import app.office.field.TextUtil;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.util.BitFlags;
import app.office.util.DocUtil;
import app.office.util.IdAllocator;
import app.office.log.ErrorReporter;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {
	protected Stylesheet styleSheet;
	protected ElementControl elementCtrl;
	protected IdAllocator idAllocator = new IdAllocator();
	private int charOffset;
	private int anchorIndex2 = -1;
	private IntList anchor = new IntList();
	private Vector anchorLevels = new Vector();
	private Vector anchorFlags = new Vector();
	private boolean flagBK;
	protected long position;
	private CharInfo colorHelper;
	private Vector colorValues = new Vector();
	private Vector fieldStack = new Vector();
	private int stackDepth;
	private int blockCount;
	private FieldState currentField;
	protected DoorData docModel;
	private Hashtable attrMap3 = new Hashtable();
	private Vector columnSpans = new Vector();
	protected int columnCount;
	private int borderCount;
	private int blockIndex;
	private int countAF;
	private AttributeSet bracketRun = new AttributeSet(
			DefaultValues.value);
	private StringBuffer textBuffer = new StringBuffer();
	protected AttributeSet currentRun = new AttributeSet(
			DefaultValues.value);
	private AttributeSet currentElement = new AttributeSet(
			DefaultValues.value);
	private boolean flagBI;
	private boolean[] boldFlags;
	private boolean fieldLocked;
	private boolean borderFlag;
	protected WpDocument context2;
	protected int auxRunPos = defaultValue;
	private PartHelper partHelper;
	private boolean flagC;
	private IntList cacheM = new IntList();
	private DoorData docData;
	private IntList cacheS = new IntList();
	private IntList cacheBs = new IntList();
	private IntList cacheBt = new IntList();

	private void closeField() {
		if (stackDepth > 0) {
			currentField = (FieldState) fieldStack.elementAt(--stackDepth);
			fieldLocked = false;

			if (currentField.resolved && shouldEmit()) {
				// a field closed while still in its instruction gets a result part
				if (currentField.kind == 19
						&& !DocUtil.hasNoResult(currentField.keyword)) {
					if (currentField.keyword != 132
							&& currentField.keyword != 133)
						startFieldResult();
					else
						startFieldInstruction();
				}

				if (currentField.keyword != 55 && currentField.keyword != 98) {
					if (currentField.keyword == 86) {
						blockIndex--;
						countAF = stackDepth;

						if (blockIndex <= 0)
							borderFlag = false;
					} else if ((currentField.keyword == 98 || currentField.keyword == 60)
							&& currentField.kind == 20
							&& position == currentField.separatorPos + 1L) {
						AttributeSet attrs = currentRun.derive();
						applyRunStyle(attrs, 1);
						addText(attrs, " ");
					}
				} else {
					int itemCount = currentField.resultPieces.size();

					if (itemCount > 0) {
						StringBuffer buffer = new StringBuffer();

						for (int i = 0; i < itemCount; i++)
							buffer.append((String) currentField.resultPieces
									.elementAt(i));

						addText((AttributeSet) currentField.resultNodes
								.elementAt(0), buffer.toString());
						currentField.resultPieces.removeAllElements();
						currentField.resultNodes.removeAllElements();
					} else if (currentField.kind == 20
							&& position == currentField.separatorPos + 1L) {
						AttributeSet attrs = currentRun.derive();
						applyRunStyle(attrs, 1);
						addText(attrs, " ");
					}
				}

				currentField.endPos = position;
				markPosition(2);
				popElement();
			} else if (!borderFlag && currentField.keyword == 66)
				finishSkippedField();
			else if (currentField.keyword == 69)
				finishLinkField();
			else if (currentField.keyword == 62)
				finishEqField();
			else if (currentField.keyword == 107)
				popField();
			else if (isIndexField())
				emitGroupedRuns();

			fieldStack.removeElementAt(stackDepth);
		}

		restoreCurrentState();
	}

	private void readTextElement(XmlPullParser parser) {
		try {
			FieldManager fieldManager = (FieldManager) context2
					.getFieldManager(5);
			colorHelper = peekElement();
			currentField.startPos = position;
			markPosition(0);

			if (fieldManager == null || colorHelper == null)
				return;

			int eventType = parser.next();
			if (eventType != 4)
				return;
			String encodedTarget = parser.getText();
			byte[] targetBytes = BitFlags.decodeBytes(encodedTarget);

			if (targetBytes == null)
				return;

			colorHelper.setType(134);
			String target = new String(targetBytes, "utf-16le");
			fieldManager.setHyperlinkTarget(colorHelper, target);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startFieldInstruction() {
		currentField.kind = 20;
		currentField.separatorPos = position;
		markPosition(1);
		AttributeSet attrs = currentRun.derive();
		applyRunStyle(attrs, 1);
		addText(attrs, " ");
	}

	private Vector cellDrawStack = new Vector();
	private Vector cellDrawList;

	private void popField() {
		try {
			int itemCount = currentField.textPieces.size();

			if (itemCount > 0) {
				String fullText = "";

				for (int i = 0; i < itemCount; i++)
					fullText = fullText
							+ ((String) currentField.textPieces.elementAt(i));

				int pos = fullText.toUpperCase().indexOf("MACROBUTTON");

				if (pos >= 0) {
					pos += 11;
					String temp = fullText.substring(pos);
					int nCount = 0;

					if (temp.length() > 0) {
						while (temp.charAt(nCount) == ' ') {
							nCount++;

							if (nCount >= temp.length())
								break;
						}
					}
					pos += nCount;
					temp = temp.trim();
					boolean flag2 = false;
					int l3 = temp.indexOf(" ");

					if (l3 < 0) {
						l3 = temp.indexOf("\u3000");
						flag2 = true;
					}

					if (l3 < 0)
						l3 = pos + temp.length();
					else
						l3 += pos;

					int e = 0;
					boolean b2 = true;
					AttributeSet attr32 = null;
					StringBuffer cellRange = new StringBuffer();

					for (int i = 0; i < itemCount; i++) {
						temp = (String) currentField.textPieces.elementAt(i);
						e += temp.length();

						if (e > l3)
							if (b2) {
								b2 = false;
								temp = temp
										.substring(temp.length() - (e - l3));
								int t = 0;

								while (temp.charAt(t) == ' ') {
									t++;

									if (t >= e - l3)
										break;
								}
								temp = temp.substring(t).trim();

								if (temp.toUpperCase().startsWith(
										"\\* MERGEFORMAT"))
									temp = temp.substring(14).trim();

								if (temp.length() > 0) {
									attr32 = (AttributeSet) currentField.pieceNodes
											.elementAt(i);

									if (flag2)
										temp = temp.replace("\u3000", "");

									cellRange.append(temp);
								}
							} else {
								if (temp.toUpperCase().startsWith(
										"\\* MERGEFORMAT"))
									temp = temp.substring(14).trim();

								if (temp.length() > 0) {
									attr32 = (AttributeSet) currentField.pieceNodes
											.elementAt(i);
									cellRange.append(temp);
								}
							}
					}

					if (cellRange.length() > 0 && attr32 != null) {
						currentField.kind = 19;
						currentField.startPos = position;
						currentField.keyword = 126;
						markPosition(0);
						AttributeSet attr2 = currentRun.derive();
						applyRunStyle(attr2, 0);
						addText(attr2, "CUSTOM \""
								+ cellRange.toString()
								+ "\" \\* MERGEFORMAT");
						currentField.kind = 20;
						currentField.separatorPos = position;
						markPosition(1);
						applyRunStyle(attr32, 1);
						addText(attr32, cellRange.toString());
						currentField.endPos = position;
						markPosition(2);
						popElement();
					}

					return;
				}

			}
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	protected AttrTable docModel2;

	private boolean isIndexField() {
		String instr = currentField.instruction.trim().toUpperCase();
		return instr.startsWith("PRIVATE") || instr.startsWith("RD")
				|| instr.startsWith("TA") || instr.startsWith("TC")
				|| instr.startsWith("XE");
	}

	private void emitGroupedRuns() {
		int itemCount = currentField.textPieces.size();

		if (itemCount > 0) {
			AttributeSet attrs = ((AttributeSet) currentField.pieceNodes
					.elementAt(0)).derive();
			styleSheet.applyAttr(attrs, true);
			addText(attrs, "{");

			for (int i = 0; i < itemCount; i++) {
				attrs = (AttributeSet) currentField.pieceNodes.elementAt(i);
				styleSheet.applyAttr(attrs, true);
				addText(attrs, (String) currentField.textPieces.elementAt(i));
			}

			attrs = ((AttributeSet) currentField.pieceNodes.elementAt(0))
					.derive();
			styleSheet.applyAttr(attrs, true);
			addText(attrs, "}");
		}
	}

	private void markPosition(int marker) {
		try {
			if (marker == 0) {
				emitDelimiter(0);
				colorHelper = new CharInfo();
				colorHelper.setLocked(fieldLocked);
				colorHelper.setHidden(false);

				if (currentField.keyword != -1)
					colorHelper.setType(currentField.keyword);

				columnSpans.add(colorHelper);
				attrMap3.put(colorHelper, currentField);
				colorHelper.setIndex(blockCount);
				docModel.setAt(64, blockCount++, colorHelper);
				colorHelper.setStartRef(idAllocator.allocate(
						currentField.startPos, true));

				if (columnSpans.size() == 1)
					alignList.addElement(colorHelper);
				else
					attachToPrevious();
			} else if (marker == 1) {
				emitDelimiter(1);
				colorHelper = peekElement();

				if (colorHelper != null)
					colorHelper.setSepRef(idAllocator.allocate(
							currentField.separatorPos + 1L, false));
			} else if (marker == 2) {
				emitDelimiter(2);
				colorHelper = peekElement();

				if (colorHelper != null)
					colorHelper.setEndRef(idAllocator.allocate(
							currentField.endPos + 1L, false));
			}
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	private void emitDelimiter(int marker) {
		String text = null;

		if (marker == 0)
			text = "{";
		else if (marker == 1)
			text = "|";
		else if (marker == 2)
			text = "}";

		if (marker == 0) {
			applyRunStyle(currentElement, 0);
			addText(currentElement, text);
		} else {
			AttributeSet prevRun = currentRun;
			currentRun = currentRun.derive();
			applyRunStyle(currentRun, 0);
			addText(currentRun, text);
			currentRun = prevRun;
		}
	}

	private void startFieldResult() {
		currentField.separatorPos = position;
		currentField.kind = 20;
		markPosition(1);
	}

	private void applyRunStyle(AttributeSet attrs, int markerType) {
		styleSheet.applyBlockStyle(attrs, true);

		if (markerType == 0)
			styleSheet.applyRunFlags(attrs, true);
		else if (inFieldInstruction())
			styleSheet.applyRunFlags(attrs, true);
	}

	private boolean inFieldInstruction() {
		if (stackDepth > 1) {
			int depth = stackDepth - 1;

			for (int i = 0; i < depth; i++) {
				FieldState fs = (FieldState) fieldStack.elementAt(i);
				if (fs.kind == 19
						&& (fs.keyword == 131 || fs.keyword == 60))
					return true;
			}

			return false;
		}

		return false;
	}

	private void attachToPrevious() {
		try {
			if (columnSpans.size() > 1) {
				CharInfo prev = (CharInfo) columnSpans
						.elementAt(columnSpans.size() - 2);
				FieldState prevField = (FieldState) attrMap3.get(prev);
				if (prev == null || prevField == null
						|| currentField.startPos <= prevField.startPos
						|| prevField.endPos != -1L)
					return;

				if (prev.firstChild(context2) != null) {
					CharInfo last = prev.firstChild(context2);
					while (last.nextSibling(context2) != null)
						last = last.nextSibling(context2);

					last.setNextSibling(colorHelper);
					colorHelper.setPrevSibling(last);
				} else {
					prev.setFirstChild(colorHelper);
					colorHelper.setParent(prev);
				}
			}
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	private CharInfo peekElement() {
		int size = columnSpans.size();
		return size > 0 ? (CharInfo) columnSpans.elementAt(size - 1) : null;
	}

	private void popElement() {
		int size = columnSpans.size();
		if (size > 0)
			columnSpans.removeElementAt(size - 1);
	}

	private void restoreCurrentState() {
		if (stackDepth > 0)
			currentField = (FieldState) fieldStack.elementAt(stackDepth - 1);
		else
			currentField = null;
	}

	private boolean shouldEmit() {
		switch (currentField.keyword) {
		case 62:

		case 69:

		case 107:
			return false;

		case 66:
			if (!borderFlag)
				return false;
		}

		return true;
	}

	private void appendText(String text, boolean isTextRun) {
		try {
			if (!TextUtil.isNonEmpty(text))
				return;

			if (currentField != null && currentField.kind == 19) {
				currentField.instruction = currentField.instruction
						.concat(text);

				if (!currentField.resolved)
					recognizeKeyword(currentField.instruction);

				if (!currentField.resolved || !shouldEmit()) {
					if (isTextRun) {
						currentField.textPieces.add(text);
						currentField.pieceNodes.add(currentRun);
						return;
					}

					if (stackDepth > 0)
						fieldStack.removeElementAt(--stackDepth);

					restoreCurrentState();
					addText(currentRun, text);
				} else if (DocUtil.isFieldKeyword(currentField.keyword)) {
					currentField.textPieces.add(text);
					currentField.pieceNodes.add(currentRun);
				} else {
					int itemCount = currentField.textPieces.size();

					if (itemCount > 0) {
						for (int i = 0; i < itemCount; i++) {
							AttributeSet attrs = (AttributeSet) currentField.pieceNodes
									.elementAt(i);
							applyRunStyle(attrs, 0);
							addText(
									attrs,
									(String) currentField.textPieces
											.elementAt(i));
						}

						currentField.textPieces.removeAllElements();
						currentField.pieceNodes.removeAllElements();
					}

					if (currentField.keyword == 86
							&& stackDepth > countAF) {
						borderFlag = true;
						blockIndex++;
						countAF = stackDepth;
					} else if (currentField.keyword == 126) {
						int pos = text.toUpperCase().indexOf("QUOTE");

						if (pos >= 0)
							text = "CUSTOM" + text.substring(pos + 5);
					}

					applyRunStyle(currentRun, 0);
					addText(currentRun, text);
				}
			} else if (currentField != null && currentField.kind == 20) {
				if (currentField.resolved && shouldEmit()) {
					applyRunStyle(currentRun, 1);

					if (borderFlag
							&& (currentField.keyword == 66
									|| currentField.keyword == 71 || currentField.keyword == 73)
							&& SprmUtil.hasSprm(currentRun, -307, context2)) {
						int idx = styleSheet.findStyleIndex(currentRun);
						short[] styleArr = styleSheet.getStyleArray(idx);

						if (styleArr != null
								&& styleSheet.getStyleType(styleArr) == 85) {
							currentRun.removeProp(-307);

							if (SprmUtil.containsSprm(styleArr, 106)
									&& !SprmUtil.hasSprmIn(currentRun, 106))
								styleSheet.applyLinkedFormat(currentRun,
										styleSheet.getLinkedFormat(styleArr));
						}

					}
				}

				if (currentField.keyword == 55
						|| currentField.keyword == 98) {
					currentField.resultPieces.add(text);
					currentField.resultNodes.add(currentRun);
				} else if (currentField.keyword != 107
						&& currentField.keyword != 62
						&& currentField.keyword != 132
						&& currentField.keyword != 133)
					addText(currentRun, text);
			} else {
				if (flagBI && !flagBK) {
					bracketRun = currentRun.derive();
					flagBK = true;
				}

				addText(currentRun, text);
			}
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	private void readCharElement(XmlPullParser parser) {
		String charStr = parser.getAttributeValue("w:char");

		if (TextUtil.isNonEmpty(charStr)) {
			AttributeSet prevRun = currentRun;
			currentRun = currentRun.derive();
			String fontName = parser.getAttributeValue("w:font");

			if (TextUtil.isNonEmpty(fontName)) {
				styleSheet.setFontName(currentRun, fontName);

				if (elementCtrl.collectNames
						&& !elementCtrl.collectedNames.contains(fontName))
					elementCtrl.collectedNames.addElement(fontName);
			}

			charStr = "0x" + charStr;
			char charValue = (char) ColorMapReader.parseHexInt(charStr, 32);
			appendText(String.valueOf(charValue), false);
			currentRun = prevRun;
		}
	}

	private void readBreak(XmlPullParser parser) {
		String type = parser.getAttributeValue("w:type");
		char charValue;

		if ("page".equals(type)) {
			charValue = '\u000f';
			appendText(String.valueOf(charValue), false);
		} else if ("column".equals(type)) {
			charValue = '\u000e';
			appendText(String.valueOf(charValue), false);
		} else {

			if ("textWrapping".equals(type)) {
				String clearMode = parser.getAttributeValue("w:clear");
				int index = NameUtils.indexOfOption(ColorNames.clearModes,
						clearMode);

				if (index >= 0 && index <= 3)
					styleSheet.setBreakClear(currentRun, index);
			}

			charValue = '\u000b';
			appendText(String.valueOf(charValue), false);
		}
	}

	private boolean recognizeKeyword(String prefix) {
		try {
			if (prefix == null || prefix.length() < 1)
				return false;

			int keywordCode = -1;
			prefix = prefix.toLowerCase().trim();
			int pos = prefix.indexOf(" ");
			if (pos > -1)
				prefix = prefix.substring(0, pos);
			if (prefix.length() < 1)
				return false;
			keywordCode = DocUtil.keywordCode(prefix);

			if (keywordCode == 55
					&& columnCount == 3
					&& (position & 0xffffffffL) == bookmarkName.length() + 1)
				keywordCode = -1;

			if (keywordCode != -1) {
				currentField.keyword = keywordCode;
				currentField.resolved = true;
				currentField.startPos = position;

				if (shouldEmit()) {
					if (currentField.keyword != 131
							&& currentField.keyword != 132
							&& currentField.keyword != 133) {
						if (currentField.keyword == 134)
							return currentField.resolved;

						markPosition(0);
					} else if (colorHelper != null)
						colorHelper.setType(currentField.keyword);
				}
			}

			return currentField.resolved;
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
			return currentField.resolved;
		}
	}

	private String bookmarkName;
	private Vector bookmarkNames = new Vector();
	private Vector bookmarkList = new Vector();
	private boolean flagA;
	private Vector listQ = new Vector();
	private Vector symbolList = new Vector();
	private Hashtable attrMap = new Hashtable();
	private CellEditor2 cellInfo;
	private Vector cellKeys = new Vector();
	private int stackDepth2;
	private AttributeStore cellFormatter;
	private Vector elementStack = new Vector();
	private int count = 251;
	private Vector cellRanges = new Vector();
	private SheetContent cellGrid;

	private void parseGlossaryFile(String path) throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new FileInputStream(path), "UTF-8");

		while (true) {
			int eventType = parser.next();

			if (eventType == 1)
				break;

			if (parser.getEventType() == 2
					&& parser.getNameINS().equals("glossaryDocument")) {
				readGlossaryDocPart(parser);
			}
		}
	}

	private void readGlossaryDocPart(XmlPullParser parser) throws Exception {
		String name = null;
		String value = null;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName("glossaryDocument"))
				break;

			if (parser.getEventType() == 2) {
				if (parser.equalsName("docPartPr")) {
					for (;;) {
						eventType = parser.next();
						if (eventType == 3 && parser.equalsName("docPartPr"))
							break;

						if (parser.getEventType() == 2
								&& parser.equalsName("name")) {
							String attributeValue = parser.getAttributeValue("w:val");

							if (TextUtil.isNonEmpty(attributeValue)) {
								name = attributeValue;
								break;
							}
						}
					}
				} else if (parser.equalsName("docPartBody"))
					value = readDocPartText(parser);
			}
		}

		if (name != null && value != null) {
			bookmarkStack.addElement(name);
			cellRanges.addElement(value);
		}
	}

	private String readDocPartText(XmlPullParser parser) throws Exception {
		String text = null;
		String valueString;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName("docPartBody"))
				break;

			if (parser.getEventType() == 2 && parser.equalsName("t")) {
				eventType = parser.next();

				if (eventType == 4) {
					valueString = parser.getText();

					if (TextUtil.isNonEmpty(valueString))
						if (text == null)
							text = valueString;
						else
							text = text + valueString;
				}
			}
		}

		return text;
	}

	private void readOMathPara(XmlPullParser parser) throws Exception {
		String endName = parser.getNameINS();
		int alignment = -1;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName(endName))
				break;

			if (parser.getEventType() == 2) {
				if (parser.equalsName("oMath")) {
					readMath(parser, alignment, true);
				} else if (parser.equalsName("oMathParaPr")) {
					for (;;) {
						eventType = parser.next();
						if (eventType == 3
								&& parser.equalsName("oMathParaPr"))
							break;

						if (parser.getEventType() == 2
								&& parser.equalsName("jc")) {
							String alignStr = parser.getAttributeValueINS("val");

							if (TextUtil.isNonEmpty(alignStr)) {
								if ("left".equals(alignStr))
									alignment = 0;
								else if ("center".equals(alignStr))
									alignment = 1;
								else if ("right".equals(alignStr))
									alignment = 2;
								else
									alignment = 3;
							}
						}
					}
				}
			}
		}
	}

	private void readMath(XmlPullParser parser, int alignment,
			boolean inline) throws Exception {
		flagBI = true;
		AttributeSet start = new AttributeSet(
				DefaultValues.value);
		styleSheet.setTypeCode(start, 10001);
		styleSheet.setFlagValue(start, inline);

		if (alignment != -1)
			styleSheet.setOffset(start, alignment);

		addText(start, String.valueOf('\u0011'));
		readElement(parser);
		AttributeSet end = new AttributeSet(
				DefaultValues.value);
		styleSheet.setTypeCode(end, 10006);
		addText(end, String.valueOf('\u0010'));
		styleSheet.setRef(start, idAllocator.allocate(position, false));
		flagBI = false;
		flagBK = false;
	}

	private void readEqArray(XmlPullParser parser) {
		try {
			int savedIndex = anchorIndex2;
			anchorLevels.addElement(anchor);
			anchorFlags.addElement(bracketRun);
			bracketRun = new AttributeSet(DefaultValues.value);
			anchor = new IntList();
			anchorIndex2 = idAllocator.allocate(position, true);
			AttributeSet menuStart = new AttributeSet(DefaultValues.value);
			styleSheet.setTypeCode(menuStart, 10002);
			styleSheet.setLayout(menuStart, 9);
			addText(menuStart, String.valueOf('\u0012'));
			boolean matched = false;
			String endName = parser.getNameINS();

			for (;;) {
				int eventType = parser.next();
				if (eventType == 3 && parser.equalsName(endName))
					break;

				if (parser.getEventType() == 2) {
					if (parser.equalsName("eqArrPr"))
						parseSpacingPr(parser, menuStart);
					else if (parser.equalsName("e")) {
						parseArgument(parser, 0);
						matched = true;
					}
				}
			}

			if (!matched)
				parseArgument(currentParser, 0);

			styleSheet.setCount(menuStart, anchor.toArray());
			applyPendingRunProps(menuStart);
			anchorIndex2 = savedIndex;
			anchor = (IntList) anchorLevels.remove(anchorLevels.size() - 1);
			bracketRun = (AttributeSet) anchorFlags.remove(anchorFlags.size() - 1);
		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	private IntList attrMap2;
	private Vector bookmarkStack = new Vector();
	private boolean isHyperlink;
	private int fieldStart = -1;
	private Vector alignList = new Vector();
	private Vector symbolMap = new Vector();
	private IntList cacheN = new IntList();

	private XmlPullParser currentParser;

}
