package app.style.model;

import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import app.attrs.AttributeSet2;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.graphics.model.consts.DefaultValues;
import app.link.CommentManager;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.export.html.FieldState;
import doc.parse.rtf.ShapeNode;
import app.wp.text.DocUtil;
import app.wp.util.ExceptionLogger;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {

	protected DoorData defaultStyle;
	protected DoorData docModel;
	protected WpDocument context2;
	protected AttrStyleManager tableModel;
	protected AttrTable docModel2;
	protected long position;

	protected ShapeNode textState = new ShapeNode();
	/**
	 * 当前text run的属性集合
	 */
	protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.DEFAULT);

	private Vector docs = new Vector();

	private boolean breakFlag;

	private Hashtable attrMap2 = new Hashtable();

	private FieldState currentField;

	private int fieldStartPos;

	private Vector bookmarkNames = new Vector();
	private Vector bookmarkTexts = new Vector();

	private Hashtable bookmarkStarts = new Hashtable();
	private Hashtable bookmarkEnds = new Hashtable();

	/**
	 * 当前活动的域
	 */
	private BorderState activeField;

	/**
	 * 嵌套的活动域及其编号
	 */
	private Vector cellRuns = new Vector();
	private IntList dirtyBounds = new IntList();
	private int activeFieldId;

	/**
	 * OLE链接名称及其起止位置
	 */
	private Vector cellNodes = new Vector();
	private Vector linkStarts = new Vector();
	private Vector borderStack = new Vector();

	private Hashtable fonts = new Hashtable();

	private IntList columnWidths = new IntList();

	private IntList cellBorderState = new IntList();

	private Hashtable bookmarkIds = new Hashtable();

	private Vector boxStack = new Vector();

	private Vector elementStack = new Vector();

	private Vector anchorNames;

	private Vector anchorIndices;

	private IntList anchorLevels = new IntList();

	private IntList anchorFlags = new IntList();

	private AttributeSet2 lastAttrs;

	private Vector lastRuns;

	private boolean[] boldFlags;

	private boolean[] cellBordersSet;

	private int[] borderStyles;

	private float[] borderWidths;

	private Color[] borderColors;

	private void addHyperlinkCommand(String url, XmlPullParser parser) throws Exception {


		beginComplexField(false);

		currentField.startPos = position;
		currentField.fieldType = 'B';
		currentField.isComplex = true;


		// The field start is marked before the URL is written, so the URL text lies between this
		// mark and the separator position recorded after it.
		markPosition(0);

		//分隔符
		AttributeSet2 attrs = currentRun.copy();
		applyRunStyle(attrs, 0);

		addText(attrs, url);

		//分隔符
		currentField.markChar = 20;
		currentField.separatePos = position;

		// The child runs and the end fldChar are read only after the separator is marked, and the
		// state is popped after that.
		markPosition(1);

		//解析子元素(r，fldChar(end))
		readElement(parser);

		//弹出状态
		popState();


	}

	private void addField(int domain, String target, String name) {

		activeField = new BorderState();


		activeField.setDocument(defaultStyle);
		activeField.setId(defaultStyle.size());

		// For local (\l) links, "_Top" becomes a top-of-document link shown with a fixed label.
		// Other names starting with "_" lose the underscore, and plain names are type 2.
		if (domain == 1) {
			if (target.equalsIgnoreCase("_Top")) {
				activeField.setLinkType(0);
				activeField.setTargetType(0);
				activeField.setAddress(target);
				target = "\u6587\u6863\u9876\u90e8";
			} else if (target.startsWith("_")) {
				activeField.setLinkType(1);
				activeField.setTargetType(1);
				activeField.setAddress(target);
				target = target.substring(1);
			} else {
				activeField.setLinkType(2);
				activeField.setTargetType(2);
				activeField.setAddress(target);
			}
			activeField.setMode(1);
		}
		activeField.setLink(activeField.getId(), domain, target);

		if (name != null && name.length() > 0) {
			activeField.setName(name);
		}

		if (domain != 1) {
			activeField.setInternal(true);
		}

		activeField.setEnabled(true);


		// The field is stored in slot 30 of the document model under the index from getFlags(30).
		// That index, not getId(), is what applyFieldAttrs writes into runs.
		activeFieldId = docModel.getFlags(30);
		docModel.setAt(30, activeFieldId, activeField);

		// cellRuns and dirtyBounds grow and shrink together, so popField can read the enclosing
		// field and its index from the same position.
		cellRuns.add(activeField);
		dirtyBounds.add(activeFieldId);
	}

	/**
	 * 解析 HYPERLINK 域代码（\l、\o、\t、\s 开关）
	 */
	private void parseHyperlink() {
		try {

			String s = currentField.code.trim();
			int linkIndex = s.toUpperCase().indexOf("HYPERLINK ");
			if (linkIndex < 0)
				return;

			// Drops the first ten characters, the length of "HYPERLINK ", and keeps the rest as
			// URL plus switches.
			String tempUrl = s.substring(10).trim();

			// The suffix \* MERGEFORMAT is 14 characters long. At 16 characters or fewer no URL
			// can remain, so the field is ignored.
			if (tempUrl.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (tempUrl.length() <= 16)
					return;
				tempUrl = tempUrl.substring(0, tempUrl.length() - 14).trim();
			}
			if (tempUrl.length() < 3)
				return;


			int type = 0;

			/**
			 * anchor name
			 */
			String name = "";

			boolean linkflag = false;

			/**
			 * \o (Anchor)
			 */
			int t = 0;
			t = tempUrl.indexOf("\\o");
			// \o counts as a switch only when a space comes before it. Everything after it becomes
			// the anchor name, and the URL keeps only what came before it.
			if (t > 0 && tempUrl.charAt(t - 1) == ' ') {
				name = tempUrl.substring(t + 2, tempUrl.length()).trim();
				int len = name.length();
				if (len > 0) {
					if (name.startsWith("\""))
						name = name.substring(1);

					len = name.length();
					if (len < 3) {
						if (name.endsWith("\""))
							name = name.substring(0, len - 1);
					} else {
						StringBuffer anchorName = new StringBuffer();

						final char tempAName[] = name.toCharArray();
						final int length = tempAName.length;
						// Unescapes the anchor. A backslash before a quote, backslash or
						// apostrophe is dropped, and the closing quote is not copied. For Tip
						// \"x\"" (leading quote already removed) the result is Tip "x".
						for (int i = 0; i < length - 1; i++) {
							if (tempAName[i] == '\\'
									&& (tempAName[i + 1] == '"' || tempAName[i + 1] == '\\' || tempAName[i + 1] == '\'')) {
								i++;
							}
							anchorName.append(tempAName[i]);
							if (i == length - 2 && tempAName[length - 1] != '"') {
								anchorName.append(tempAName[length - 1]);
							}
						}

						name = anchorName.toString();
					}
				}
				tempUrl = tempUrl.substring(0, t).trim();
			}

			//\t
			t = tempUrl.indexOf("\\t ");
			if (t >= 0)
				tempUrl = tempUrl.substring(0, t).trim();

			//\s
			t = tempUrl.indexOf("\\s ");
			if (t >= 0)
				tempUrl = tempUrl.substring(0, t).trim();


			if (tempUrl.startsWith("\\l")) {
				linkflag = true;
				tempUrl = tempUrl.substring(2).trim();
			}
			if (tempUrl.startsWith("\""))
				tempUrl = tempUrl.substring(1).trim();
			if (tempUrl.endsWith("\""))
				tempUrl = tempUrl.substring(0, tempUrl.length() - 1).trim();


			// A \l target is a bookmark name, so it ends at the first quote or space. For example,
			// \l "Intro" \h gives Intro.
			if (linkflag) {
				type = 1;
				t = tempUrl.indexOf("\"");
				if (t > 0)
					tempUrl = tempUrl.substring(0, t).trim();
				t = tempUrl.indexOf(" ");
				if (t > 0)
					tempUrl = tempUrl.substring(0, t).trim();
			} else if (tempUrl.indexOf("mailto:") >= 0) {
				type = 3;
			} else {
				if (tempUrl.endsWith("\"")) {
					tempUrl = tempUrl.substring(0, tempUrl.length() - 1).trim();
				}

				s = tempUrl.toLowerCase();
				if (s.startsWith("file:/") || s.startsWith("file:\\")) {
					tempUrl = tempUrl.substring(6);
				} else if (s.indexOf('\\') >= 0 && !s.startsWith("http://")) {
					//针对特殊格式的外部超链接\\，不是file:\\...,是\\...
					StringBuffer sb = new StringBuffer();
					char charArray[] = tempUrl.toCharArray();
					final int length = charArray.length;

					for (int i = 0; i < length - 1; i++) {
						sb.append(charArray[i]);
						if (charArray[i] == '\\' && charArray[i + 1] == '\\') {
							i++;
						} else if (i == length - 2) {
							sb.append(charArray[length - 1]);
						}
					}
					tempUrl = sb.toString();
				}

			}

			addField(type, tempUrl, name);

		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * 有活动域时，将域编号写入attrs
	 *
	 * @param attrs
	 */
	private void applyFieldAttrs(AttributeSet2 attrs) {
		if (activeField != null) {
			// Attribute 32728 carries the active field's slot index. Runs outside any field are
			// left untouched.
			SprmUtil.setAttr(attrs, 32728, activeFieldId);
		}
	}

	/**
	 * Pops the innermost field and makes the enclosing one active again. With no enclosing field,
	 * activeField stays null and runs get no field attribute.
	 */
	private void popField() {
		activeField = null;
		final int count = cellRuns.size();
		if (count > 0) {
			cellRuns.removeElementAt(count - 1);
			dirtyBounds.remove(count - 1);
			if (count - 1 > 0) {
				activeField = (BorderState) cellRuns.elementAt(count - 2);
				activeFieldId = dirtyBounds.get(count - 2);
			}
		}
	}

	/**
	 * p:oleLink [FieldType:LINK \r
	 */
	private void parseOleLink() {
		try {
            /*|Word.Document|rId6" \t ||Word.Document|rId6" \t "_blan||Word.Document|rId9" \r "OLE_LINK1||||\r
             |Word.Document|rId6" \t ||Word.Document|rId6" \t "_blank" \r "OLE_LINK1||||"
             |Word.Document|rId9" \a ||||||||" \r "OLE_LINK1" \a ||Word.Document|rId9" \h "OLE_LINK1" \t "_blank" ||"*/

			if (currentField.code.toLowerCase().indexOf("word.document") < 0)
				return;

			// Only the part from the last \a decides the kind. \r makes it an OLE link (jump type
			// 1), \t or \h a plain one (0), and anything else is skipped.
			int k = currentField.code.lastIndexOf("\\a");
			if (k < 0)
				return;

			String end = currentField.code.substring(k).trim().toLowerCase();
			boolean OLE;
			if (end.indexOf("\\r") >= 0) {
				OLE = true;
			} else if (end.indexOf("\\t") >= 0 || end.indexOf("\\h") >= 0) {
				OLE = false;
			} else {
				return;
			}

			String name = currentField.code.substring(0, k).trim();
			k = name.toUpperCase().lastIndexOf("OLE_LINK");
			if (k > -1) {
				name = name.substring(k, name.length());
				if (name.endsWith("\""))
					name = name.substring(0, name.length() - 1);

				// These five lists are appended in step and later read by the same index.
				// columnWidths holds -1 until updateLinkRanges assigns a cell id.
				linkStarts.add(Long.valueOf(currentField.startPos));
				borderStack.add(Long.valueOf(position));
				cellNodes.add(name);
				columnWidths.add(-1);
				cellBorderState.add(OLE ? 1 : 0);
			}

		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * 应用简单类型的链接,需要对应的bookmark全部解析完毕
	 */
	private void applyOleLinks() {
		try {
			int len = cellNodes.size();

			// Nothing is applied when the parallel lists have different lengths.
			if (len != linkStarts.size() || len != borderStack.size() || len != cellBorderState.size())
				return;

			long bStart = -1, bEnd = -1;
			int style = -1;
			long ps = -1;
			long pe = -1;
			String name = null;

			CommentManager host = (CommentManager) context2.getManager(1);

			for (int i = 0; i < len; i++) {
				String link = (String) cellNodes.elementAt(i);
				// There is no break here, so when several bookmark texts match, the name of the
				// last one is used.
				for (int j = 0, c = bookmarkTexts.size(); j < c; j++) {
					String s = (String) bookmarkTexts.elementAt(j);
					if (s.equalsIgnoreCase(link)) {
						name = (String) bookmarkNames.elementAt(j);
					}
				}
				if (name != null) {
					if (bookmarkStarts.get(name) != null) {
						bStart = (Long) bookmarkStarts.get(name);
					}
					if (bookmarkEnds.get(name) != null) {
						bEnd = (Long) bookmarkEnds.get(name);
					}
					if (bStart > -1 && bStart < bEnd) {
						long startOff = (Long) linkStarts.elementAt(i);
						long endOff = (Long) borderStack.elementAt(i);
						int showType = columnWidths.get(i);
						int jumpType = cellBorderState.get(i);
						if (startOff >= endOff || startOff < 0) {
						} else {
							int bId = -1;
							if (fonts != null && fonts.get(link) != null)
								bId = (Integer) fonts.get(link);
							host.insertShape(bId, bStart, bEnd, showType, jumpType, startOff, endOff);
						}
					}
					// Reset so the next link cannot reuse this link's bookmark range.
					bStart = bEnd = -1;
				}
			}

		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	protected void updateLinkRanges(int cellid, long startOffset, long endOffset) {
		try {
			int len = -1;
			if (cellNodes != null)
				len = cellNodes.size();
			int cb = bookmarkTexts.size();

			if (len > 0 && cb > 0) {
				for (int i = 0; i < len; i++) {

					String link = (String) cellNodes.elementAt(i);
					long startOff = (Long) linkStarts.elementAt(i);
					long endOff = (Long) borderStack.elementAt(i);
					// A link counts as inside the cell when it starts at or after startOffset and
					// ends before endOffset. Its show type then becomes the cell id.
					if (startOff >= startOffset && endOff > startOff && endOff < endOffset) {
						columnWidths.set(i, cellid);
					}

					// Only the first cell that encloses the bookmark range is recorded for a link.
					// Later calls leave that mapping alone.
					if (fonts.get(link) == null) {//若映射没建立
						for (int j = 0; j < cb; j++) {
							String s = (String) bookmarkTexts.elementAt(j);
							if (link.equalsIgnoreCase(s)) {
								String name = (String) bookmarkNames.elementAt(j);
								long bStart = -1, bEnd = -1;
								if (name != null) {
									if (bookmarkStarts.get(name) != null)
										bStart = (Long) bookmarkStarts.get(name);
									if (bookmarkEnds.get(name) != null)
										bEnd = (Long) bookmarkEnds.get(name);
									if (bEnd >= bStart && bStart > -1
											&& bStart >= startOffset && bEnd < endOffset) {
										fonts.put(link, cellid);
									}
								}
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	private void parseFieldCode() {

		String s = currentField.code.trim().toUpperCase();

		// s is upper-cased, so this matches code starting with EQ \* in any case.
		if (s.startsWith("EQ \\*"))
			emitEquationField();
		else
			parseGenericField();
	}

	private void parseGenericField() {
		try {
			String s0 = currentField.code;
			String text = "";
			String s = "";
			String sd = "";
			int index0 = s0.indexOf("(");
			int index1 = s0.indexOf(",");
			int index2 = s0.lastIndexOf(")");

			//支持多列|正常String
			if (index0 <= 0 || index1 <= index0 || index2 <= index1) {
				// Reached when the code lacks a "(" after position 0, a "," after it, or a last
				// ")" after the comma. The text between the brackets, if any, is then shown with
				// the first run's attributes.
				if (index0 > 0 && index2 > index0) {
					s = s0.substring(index0 + 1, index2);
					if (s.length() > 0) {
						AttributeSet2 attrs4 = new AttributeSet2(DefaultValues.DEFAULT);
						if (currentField.runAttrs.size() > 0) {
							attrs4 = (AttributeSet2) currentField.runAttrs.elementAt(0);
						}
						addText(attrs4, s);
					}
				}
				return;
			}


			s = s0.substring(index0 + 1, index1);
			sd = s0.substring(index1 + 1, index2);

			int comm = countChar(',', s0);

			//直接显示内容
			if (comm != 1) {
				// Since index1 was found there is at least one comma, so this branch means two or
				// more. Each comma-separated piece is shown with the attributes of the run at its
				// offset in the code.
				applyFieldText(s, index0 + 1);

				int start = index1 + 1;
				while ((comm = sd.indexOf(",")) >= 0) {
					applyFieldText(sd.substring(0, comm), start);
					sd = sd.substring(comm + 1);
					// start tracks where the remainder of sd begins inside the code, so
					// applyFieldText can find the matching run.
					start += comm + 1;
				}
				applyFieldText(sd, start);

				return;
			}

			int mode, style;
			float fontSize, fontSize0, fontSize1;

			//上下标格式:EQ\\lUp参数(\\可选)
			if (s0.indexOf("\\up") > 0) {

				fontSize = 10.5F;
				style = 0;

				AttributeSet2 upAttrs = currentRun;

				int upStart = s.indexOf('(');
				int upEnd = s.indexOf(')');
				int doStart = sd.indexOf('(');
				int doEnd = sd.indexOf(')');
				if (upStart > 0 && upEnd > upStart) {
					text += s.substring(upStart + 1, upEnd);

					style = upEnd - upStart - 1;

					//获取属性\\up值
					int k = currentField.textRuns.size();
					if (k > 0) {
						int tempNums = 0;
						int pos = index0 + 1 + upStart + 1;
						for (int i = 0; i < k; i++) {
							String tempStr = (String) currentField.textRuns.elementAt(i);

							if (pos >= tempNums && pos < tempNums + tempStr.length()) {
								upAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
								break;
							}
							tempNums += tempStr.length();
						}
					}

					int offset = s.indexOf("\\up");
					if (offset + 3 < upStart) {
						String sdown = s.substring(offset + 3, upStart).trim();
						fontSize0 = NumberParser.parse(sdown, 10);
						tableModel.setUpOffset(upAttrs, fontSize0);
					}
				}
				if (doStart > 0 && doEnd > doStart) {
					//\\do参数
					int offset_do = sd.indexOf("\\do");
					if (offset_do + 2 < doStart) {
						String sdown = sd.substring(offset_do + 3, doStart).trim();
						fontSize1 = NumberParser.parse(sdown, 10);
						tableModel.setDownOffset(upAttrs, fontSize1);
					}
					text += sd.substring(doStart + 1, doEnd);
				} else {
					if (sd.length() > 0)
						text += sd;
				}


				// style holds the length of the raised text. With no bracketed upper text it falls
				// back to the whole text length.
				if (style == 0)
					style = text.length();
				if (upAttrs != null) {
					fontSize = tableModel.getFontSize(upAttrs, textState.document);
				} else {
					upAttrs = currentRun;
					tableModel.setFontSize(upAttrs, fontSize);
				}

				if (text.length() <= 0)
					return;

				tableModel.setEquation(upAttrs, true);

				String fontName;

				// The East Asian font is used when the run sets one or when the first character is
				// East Asian.
				if ((SprmUtil.hasAttr(upAttrs, -58, context2) && tableModel.hasEastAsianFont(upAttrs))
						|| FontUtils.isEastAsian(text.charAt(0), false)) {
					fontName = tableModel.getEastAsianFontName(upAttrs, textState.document);
				} else {
					fontName = tableModel.getAsciiFontName(upAttrs, textState.document);
				}
				tableModel.setFontName(upAttrs, fontName);
				tableModel.setEastAsianFontName(upAttrs, fontName);
				tableModel.setEquationFontSize(upAttrs, fontSize);
				tableModel.setEquationLength(upAttrs, style);
				tableModel.setEquationColor(upAttrs, tableModel.getColor(upAttrs, textState.document));

				addText(upAttrs, text);


			} else if (s0.indexOf("\\ac") > 0 || s0.indexOf("\\ad") > 0) {
				String align, data;

				int index_s, index_sd;

				// isRubySwitch tells which side of the comma holds the alignment switches and
				// which holds the base text.
				if (DocUtil.isRubySwitch(s)) {
					align = s;
					data = sd;
					index_s = index1 + 1;
					index_sd = index0 + 1;
				} else {
					align = sd;
					data = s;
					index_s = index0 + 1;
					index_sd = index1 + 1;
				}

				mode = 1;
				fontSize = 10.5F;
				AttributeSet2 rubyAttrs;
				rubyAttrs = currentRun;

				int k = currentField.textRuns.size();
				if (k > 0) {
					int tempNums = 0;
					for (int i = 0; i < k; i++) {
						String tempStr = (String) currentField.textRuns.elementAt(i);

						if (index_s >= tempNums
								&& index_s < tempNums + tempStr.length()) {
							rubyAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
							break;
						}
						tempNums += tempStr.length();
					}

					tempNums = 0;
					for (int i = 0; i < k; i++) {
						String tempStr = (String) currentField.textRuns.elementAt(i);

						if (index_sd >= tempNums
								&& index_sd < tempNums + tempStr.length()) {
							AttributeSet2 baseAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);

							int e_pt = tableModel.getIntAttr(baseAttrs, -292);

							tableModel.setRubyFontSize(rubyAttrs, e_pt);

							tableModel.setRubyAttrs(rubyAttrs, baseAttrs);

							if (SprmUtil.hasAttr(baseAttrs, -292, context2)) {
								if (tableModel.getRubyAlignment(baseAttrs) == 2)
									mode = 2;
							}

							fontSize = tableModel.getFontSize(baseAttrs, textState.document);
							break;
						}
						tempNums += tempStr.length();
					}
				}

				tableModel.setRuby(rubyAttrs, true);


				if (data.length() <= 0)
					return;

				float fontSize_origin = tableModel.getFontSize(rubyAttrs, textState.document);
				// Only mode 1 resizes the ruby run to the base text size. The scale below divides
				// that size by the run's original size; for example, 10.5 / 21 gives 0.5.
				if (mode == 1)
					tableModel.setFontSize(rubyAttrs, fontSize);

				tableModel.setRubyMode(rubyAttrs, mode);

				tableModel.setRubyText(rubyAttrs, align);

				tableModel.setRubyScale(rubyAttrs, fontSize / fontSize_origin);


				// A leading backslash before the base text is dropped.
				if (data.substring(0, 1).equals("\\")) {
					data = data.substring(1, data.length());
				}
				addText(rubyAttrs, data);


			} else {

				AttributeSet2 textAttrs = new AttributeSet2(DefaultValues.DEFAULT);
				if (currentField.runAttrs.size() > 0) {
					textAttrs = (AttributeSet2) currentField.runAttrs.elementAt(0);
				}

				int jump = s.indexOf("\\");
				int skip = s.indexOf("(");
				if (jump >= 0 && skip > jump)
					s = s.substring(skip + 1);

				// Nothing is shown when the second part still carries a switch with its own
				// brackets.
				if (s.endsWith(")") && sd.indexOf("(") >= 0 && sd.indexOf(")") > 0 && sd.indexOf("\\") >= 0) {
					return;
				}

				addText(textAttrs, s + sd);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	private int countChar(char ch, String s) {
		int count = 0;

		// Returns 0 for a null or empty string.
		if (s == null || s.length() == 0)
			return count;

		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (ch == s.charAt(i))
				count++;
		}
		return count;
	}

	private void applyFieldText(String s, int nums) {
		try {
			// nums is an offset into the field code. It moves past "(" so that it points at the
			// first shown character.
			int index = s.indexOf("(");
			if (index >= 0) {
				s = s.substring(index + 1);
				nums += index + 1;
			}
			index = s.lastIndexOf(")");
			if (index > 0) {
				s = s.substring(0, index);
			}
			if (s.length() < 1)
				return;

			AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
			int tempNums = 0;
			int k = currentField.textRuns.size();
			for (int i = 0; i < k; i++) {
				String tempStr = (String) currentField.textRuns.elementAt(i);

				if (nums >= tempNums
						&& nums < tempNums + tempStr.length()) {
					attrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
					break;
				}
				tempNums += tempStr.length();
			}

			addText(attrs, s);
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

}
