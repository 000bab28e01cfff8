package app.export.html;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.format2.IntList;
import app.convert.format.ImportFormatConverter;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import app.text.model.attr.CharInfo;
import app.doc.api.text.TextRun;
import app.export.util.DocUtil;
import app.export.util.BitFlags;
import app.drawing.reader.ObjectLayouter;
import emo.doors.Document2;
import emo.doors.AttrTable;

// Part of the HtmlTableExporter class. This part writes field codes, field results
// and form field data as HTML markup.
// Used here, declared in other parts:
//   private Element applyCharacterFormatting(Element element, CellRef cellRef, boolean flag)
//   private void emitPlainRun(Element element, TextRun run, long pos, String text) throws Exception
//   private void writeFormData(Element element, TextRun run, long pos)
//   private String hexPair(String text)
//   private Element addAnchor(Element element)
//   private void emitBookmarksAt(Element element, long pos)
//   private void closeBookmarksAt(Element element, long pos)
//   private void writeCommentMarks(Element element, TextRun run, long pos)
public class HtmlTableExporter {

	private WpDocument document;

	private Document2 context2;

	private DocInfo docInfo;

	protected AttrTable fontContext;

	private AttrStyleManager cellAttributes;

	private FontStyleWriter context3;

	private boolean enabled;

	private boolean hasPendingNodes;

	private boolean hasPendingStyles;

	private int currentState;

	private ImportFormatConverter formatConver;

	private Vector pendingNodes;

	private Vector controlStack;

	private Vector activeNames = new Vector<>();

	private Vector typeRanges;

	private boolean hasPendingText;

	private int fieldDepth;

	private int fieldIndex;

	private int depth;

	private Vector fieldList;

	private FieldState currentField;

	private boolean spanActive;

	private IntList fieldTypes;

	private IntList fieldValues;

	private Vector fieldPositionList;

	private boolean commentsActive;

	private Vector bookmarkStack;

	private TreeSet bookmarkPositions;

	private boolean emitted;

	private Hashtable bookmarkMap;

	private Vector blockRows;

	private Vector bookmarkRanges = new Vector<>();

	private Vector anchorRanges = new Vector<>();

	private IntList formDataTypes = new IntList();

	/**
	 * Recursive splitter for one text run against the sorted field-character positions in
	 * fieldPositionList, with fieldIndex as the cursor. Each call consumes either one field
	 * character at the run start, the text before the next field character, or the whole run, and
	 * recurses on what remains. It returns the element later text should be attached to, which can
	 * change when a field begins, separates or ends.
	 */
	private Element processFieldRun(Element te, Element te1, TextRun run, long start, String text) throws Exception {
		// 字段已经处理完毕
		if (fieldIndex >= fieldPositionList.size()) {
			spanActive = false;
			// 写段普通内容
			emitPlainRun(te1, run, start, text);
			return te;
		}
		long offset = ((Long) fieldPositionList.elementAt(fieldIndex)).longValue();
		if (start == offset) {
			int code = fieldTypes.get(fieldIndex);
			int flag = fieldValues.get(fieldIndex);
			// 19, 20 and 21 mark field begin, separator and end. The one-character marker is
			// stripped from text so it never reaches the output as content.
			if (code == 19) {
				fieldDepth++;
				currentField = new FieldState(true);
				currentField.code = flag;
				currentField.kind = 19;
				currentField.startPos = start;
				fieldList.addElement(currentField);
				te = writeFieldBegin(te, run, start);
			} else if (code == 20) {
				// The result text collected while in the code part must be flushed before the
				// separator span, so it appears between begin and separator.
				flushFieldResult(te, run, start);
				te = writeFieldSeparator(te, te1, run, start);
			} else if (code == 21) {
				// Must be checked before writeFieldEnd, because writeFieldEnd pops fieldList and
				// decrements fieldDepth.
				if (isFieldResultNested()) {
					te = te1;
				}
				te = writeFieldEnd(te, te1, run, start);
			}
			fieldIndex++;
			start++;
			text = text.substring(1);
			// 当所有字段处理完毕
			if (fieldIndex == fieldPositionList.size()) {
				spanActive = false;
			}
		} else if (start < offset) {
			long len = start + text.length();
			// 字段中的内容
			if (len <= offset) {
				writeFieldText(te, run, start, text);
				return te;
			} else if (len > offset) {
				// The cast is safe because offset is inside this run here, so idx is smaller than
				// text.length(). Example: start 10, text length 8, offset 14 gives idx 4; four
				// characters go out as field text and the rest restarts at 14.
				int idx = (int) (offset - start);
				writeFieldText(te, run, start, text.substring(0, idx));
				text = text.substring(idx);
				start += idx;
			}
		} else if (start > offset) {
			// The run lies past the current field position, so that position is skipped. Only one
			// index is advanced per call, and the run is written as plain text.
			if (fieldIndex >= fieldPositionList.size() - 1) {
				emitPlainRun(te1, run, start, text);
				spanActive = false;
				return te1;
			} else {
				emitPlainRun(te1, run, start, text);
				fieldIndex++;
				return te1;
			}
		}
		if (text.length() > 0) {
			te = processFieldRun(te, te1, run, start, text);
		}
		return te;
	}

	private Element writeFieldBegin(Element te, TextRun run, long start) {
		if (enabled) {
			closeBookmarksAt(te, start);
			emitBookmarksAt(te, start);
		}
		// A comment mark is written only when the first pending position equals start. The head of
		// the set is removed so each mark is emitted once.
		if (commentsActive && depth == 0 && DocUtil.containsRange(start, start, bookmarkPositions)) {
			bookmarkPositions.remove(bookmarkPositions.first());
			writeCommentMarks(te, run, start);
		}
		if (DocUtil.isFieldCode(currentField.code) || DocUtil.isFieldMarker(currentField.code)) {
			// Code 66 inside an active 86 field is not written as a field. hasPendingStyles makes
			// the separator and end steps restore the element instead of emitting spans.
			if (context3.inTable && currentField.code == 66) {
				hasPendingStyles = true;
			} else {
				if (currentField.code == 86) {
					context3.inTable = true;
				} else if (context3.inTable && currentField.code == 71 && fieldDepth == 3) {
					context3.hidden = true;
				}
				// The conditional comment is opened only for the outermost field still in its code
				// part, so nested fields share one comment.
				if (isTopLevelField()) {
					te = te.addIFComment("[if supportFields]");
				}
				addFieldBeginSpan(applyCharacterFormatting(te, run.getCellRef(), false));
			}
		}
		return te;
	}

	private Element writeFieldSeparator(Element te, Element te1, TextRun run, long start) {
		if (fieldDepth > 0) {
			if (enabled) {
				closeBookmarksAt(te, start);
				emitBookmarksAt(te, start);
			}
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			currentField.kind = 20;
			if (DocUtil.isFieldCode(currentField.code) || DocUtil.isFieldMarker(currentField.code)) {
				if (context3.inTable && currentField.code == 66) {
					te = addAnchor(te);
					return te;
				} else {
					Element inner = applyCharacterFormatting(te, run.getCellRef(), false);
					// Codes 132 and 133 get no separator span, and their result text is suppressed
					// in writeFieldText.
					if (currentField.code != 132 && currentField.code != 133) {
						addFieldSeparatorSpan(inner);
					}
					if (isTopLevelField()) {
						// Leaving the conditional comment: with pending styles the comment is the
						// parent of te, otherwise te1 is the element outside it.
						if (hasPendingStyles) {
							te = te.getParent();
						} else {
							te = te1;
						}
					}
				}
			}
		}
		return te;
	}

	private Element writeFieldEnd(Element te, Element te1, TextRun run, long start) {
		if (fieldDepth > 0) {
			if (enabled) {
				closeBookmarksAt(te, start);
				emitBookmarksAt(te, start);
			}
			// Same order as in writeFieldBegin: bookmarks are written first, then comment marks,
			// then the field spans.
			if (commentsActive && depth == 0 && DocUtil.containsRange(start, start, bookmarkPositions)) {
				bookmarkPositions.remove(bookmarkPositions.first());
				writeCommentMarks(te, run, start);
			}
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.isFieldCode(currentField.code) || DocUtil.isFieldMarker(currentField.code)) {
				if (context3.inTable && currentField.code == 66) {
					hasPendingStyles = false;
					te = te1;
				} else {
					if (currentField.code == 86) {
						context3.inTable = false;
					} else if (context3.inTable && currentField.code == 71) {
						context3.hidden = false;
					} else if (currentField.code == 131) {
						// The form-data blocks are written before the end span, so they sit inside
						// the field.
						writeTextFormData(te, run, start);
					} else if (currentField.code == 132) {
						writeCheckBoxFormData(te, run, start);
					} else if (currentField.code == 133) {
						writeFormData(te, run, start);
					} else if (currentField.code == 134) {
						writeHexDataBlock(te, run, start);
					}
					Object condParent = null;
					if (isTopLevelField()) {
						condParent = te.addIFComment("[if supportFields]");
					} else {
						condParent = te;
					}
					Element inner = applyCharacterFormatting((Element) condParent, run.getCellRef(), false);
					addFieldEndSpan(inner);
				}
			}
			// fieldDepth is decremented before removal, so removeElementAt drops the top entry.
			// fieldList and fieldDepth must stay in step.
			fieldDepth--;
			fieldList.removeElementAt(fieldDepth);
			currentField = null;
		}
		return te;
	}

	private void writeFieldText(Element te, TextRun run, long start, String text) throws Exception {
		if (fieldDepth > 0) {
			String res;
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			long pos1 = currentField.startPos;
			if (!DocUtil.isFieldCode(currentField.code) && !DocUtil.isFieldMarker(currentField.code)) {
				if (currentField.kind == 20) {
					emitPlainRun(te, run, start, text);
				} else if (currentField.kind == 19) {
					if (enabled) {
						emitBookmarksAt(te, start);
						closeBookmarksAt(te, start + text.length());
					}
				}
			} else {
				// Kind 19 means the code part and kind 20 the result part, as set at begin and
				// separator.
				if (currentField.kind == 19) {
					if (DocUtil.isResultField(currentField.code)) {
						// Only the first code chunk, starting right after the begin character, has
						// its leading keyword written immediately with one leading space. The rest
						// is held in resultText until flushFieldResult runs formatDateResult on
						// it. Example: "DATE \@ x" writes " DATE" and holds " \@ x".
						if (start == pos1 + 1 && text.length() > 0) {
							String r = BitFlags.cleanFieldText(text);
							if (r.length() > 0) {
								int n = r.indexOf(" ");
								if (n > 0) {
									res = r.substring(0, n);
									emitPlainRun(te, run, start, " ".concat(res));
									res = r.substring(n);
								} else {
									res = r.substring(0, 1);
									emitPlainRun(te, run, start, " ".concat(res));
									res = r.substring(1);
								}
								currentField.resultText = currentField.resultText.concat(res);
								currentField.sourceRun = run;
							}
						} else {
							currentField.resultText = currentField.resultText.concat(text);
						}
					} else {
						if (currentField.code == 92) {
							res = text.toUpperCase();
							int n = res.indexOf("FILENAMEPATH");
							if (n >= 0) {
								// 12 is the length of "FILENAMEPATH". The keyword is rewritten as
								// "FileName \p", keeping the text after it.
								text = "FileName \\p" + text.substring(n + 12);
							}
							emitPlainRun(te, run, start, text);
						} else if (currentField.code == 126) {
							res = text.toUpperCase();
							int n = res.indexOf("CUSTOM");
							if (n >= 0) {
								// 6 is the length of "CUSTOM".
								text = "QUOTE" + text.substring(n + 6);
							}
							emitPlainRun(te, run, start, text);
						} else if (currentField.code == 86) {
							res = text.toLowerCase();
							int n = res.indexOf("\\l");
							if (n >= 0) {
								// Drops the \l switch and its argument from the text. When the
								// argument is quoted, its first three characters after trimming
								// are dropped and the rest is appended back.
								res = text.substring(n + 2).trim();
								text = text.substring(0, n);
								if (res.startsWith("\"")) {
									text = text.concat(res.substring(3).trim());
								}
							}
							if (text.length() > 0) {
								emitPlainRun(te, run, start, text);
							}
						} else if (context3.inTable && currentField.code == 66) {
							currentField.resultText = currentField.resultText.concat(text);
						} else {
							emitPlainRun(te, run, start, text);
							if (currentField.code == 71 || currentField.code == 73) {
								currentField.resultText = currentField.resultText.concat(text);
							}
						}
					}
				} else if (currentField.kind == 20) {
					if (currentField.code != 132 && currentField.code != 133) {
						emitPlainRun(te, run, start, text);
					}
				}
			}
		} else if (!cellAttributes.isFlagB(run.getCellRef())) {
			emitPlainRun(te, run, start, text);
		}
	}

	private void flushFieldResult(Element te, TextRun run, long end) throws Exception {
		if (fieldDepth > 0) {
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.isResultField(currentField.code)) {
				String res = formatDateResult(currentField.resultText);
				if (res.length() > 0) {
					// start is computed back from the separator position by the length of the
					// result, so res ends where the separator begins.
					long start = end - res.length();
					emitPlainRun(te, currentField.sourceRun != null ? currentField.sourceRun : run, start, res);
				}
			}
		}
	}

	/**
	 * Reformats the \@ switch in collected field code. It drops a trailing "\* MERGEFORMAT" (14
	 * characters) and one pair of surrounding quotes from the picture, then joins the pieces
	 * through DocUtil. The input is returned unchanged when there is no \@ or on any exception.
	 */
	private String formatDateResult(String s) {
		try {
			String r = s.trim();
			if (r.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				r = r.substring(0, r.length() - 14).trim();
			}
			StringBuffer rt = new StringBuffer();
			int n = r.indexOf("\\@");
			if (n < 0) {
				return s;
			}
			if (n == 0) {
				// A leading space is added when \@ begins the text, keeping it separated from what
				// was written earlier.
				rt.append(" ");
			}
			rt.append(r.substring(0, n + 2) + " ");
			r = r.substring(n + 2).trim();
			if (r.startsWith("\"")) {
				r = r.substring(1);
			}
			if (r.endsWith("\"")) {
				r = r.substring(0, r.length() - 1);
			}
			return DocUtil.joinFormatArgs(rt.toString(), r.trim());
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
		return s;
	}

	private void addFieldBeginSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		// Every field marker is an empty span whose only content is the mso-element style.
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-begin");
		te1.add(new CompoundAttribute("style", iv));
	}

	private void addFieldSeparatorSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-separator");
		te1.add(new CompoundAttribute("style", iv));
	}

	private void addFieldEndSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-end");
		te1.add(new CompoundAttribute("style", iv));
	}

	/**
	 * True when no enclosing field is still in its code part (kind 19). False when there is no
	 * open field.
	 */
	private boolean isTopLevelField() {
		if (fieldDepth == 1) {
			return true;
		} else if (fieldDepth > 1) {
			for (int n = 0; n < fieldDepth - 1; ++n) {
				FieldState fs = (FieldState) fieldList.elementAt(n);
				if (fs.kind == 19) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True for a field with the nested option that is either outermost or inside the result part
	 * of some enclosing field.
	 */
	private boolean isFieldResultNested() {
		if (fieldDepth > 0) {
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.hasNestedOption(currentField.code)) {
				if (fieldDepth == 1) {
					return true;
				} else {
					for (int n = 0; n < fieldDepth - 1; ++n) {
						FieldState fs = (FieldState) fieldList.elementAt(n);
						if (fs.kind == 20) {
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;
	}

	private void writeHexDataBlock(Element te, TextRun run, long writtenTextLength) {
		try {
			// bookmarkMap is keyed by the boxed long position of the end character.
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldManager fm = (FieldManager) document.getDocumentPart(5);
			if (attr == null || fm == null) {
				return;
			}
			String ext = fm.getHyperlinkTarget(attr);
			if (!ColorParser.needsUnicode(ext)) {
				return;
			}
			// each character as two hex bytes, low byte first
			StringBuffer buf = new StringBuffer();
			int len = ext.length();
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				// hexPair is applied to each byte, so every character becomes four hex digits with
				// the low byte first. The output is upper-cased at the end.
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.namespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeTextFormData(Element te, TextRun run, long writtenTextLength) {
		try {
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldHandler fh = (FieldHandler) document.getDocumentPart(24);
			if (attr == null || fh == null) {
				return;
			}
			// form field data block as hex, 16-bit values low byte first
			StringBuffer buf = new StringBuffer();
			// Fixed layout: a header, then 16-bit little-endian fields. Strings are written as a
			// length, the characters, then a 0000 terminator.
			buf.append("FFFFFFFF");
			int code = fh.getFieldType(attr);
			// The default flag is used when the field type is not 1 to 5.
			int flag = 256;
			if (code == 1) {
				flag = 2048;
			} else if (code == 2) {
				flag = 4352;
			} else if (code == 3) {
				flag = 6912;
			} else if (code == 4) {
				flag = 8960;
			} else if (code == 5) {
				flag = 11008;
			}
			if (fh.isLocked(attr)) {
				// Bit 0x200 is set when not locked, bit 0x4000 when hidden, and bit 0x100 when the
				// tooltip needs Unicode. The same bit rules are used for the check box.
				flag = flag & 0xfdff;
			} else {
				flag = flag | 0x200;
			}
			if (fh.isHidden(attr)) {
				flag = flag | 0x4000;
			} else {
				flag = flag & 0xbfff;
			}
			String tooltip = fh.getTooltip(attr);
			if (ColorParser.needsUnicode(tooltip)) {
				flag = flag | 0x100;
			}
			buf.append(hexPair(Integer.toHexString(flag)));
			buf.append(hexPair(Integer.toHexString((flag >> 8) & 0xff)));
			int len = fh.getMaxLength(attr);
			// Integer.MAX_VALUE means no limit and is written as 0. Other values are clamped to
			// 0..0x7fff so they fit the 16-bit slot.
			len = ((len == Integer.MAX_VALUE) ? 0 : len);
			len = ((len > 0x7fff) ? 0x7fff : len);
			len = ((len < 0) ? 0 : len);
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			buf.append("0000");
			String ext = fh.getFieldName(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			ext = fh.getFormatString(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			ext = DocUtil.formatFieldValue(code, fh.getFormatIndex(attr), false);
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			// The tooltip is stored only when it needs Unicode, which matches flag bit 0x100.
			// Otherwise two empty words take its place.
			if (ColorParser.needsUnicode(tooltip)) {
				len = tooltip.length();
				buf.append(hexPair(Integer.toHexString(len)));
				buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
				for (int n = 0; n < len; ++n) {
					char c = tooltip.charAt(n);
					buf.append(hexPair(Integer.toHexString(c)));
					buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
				}
				buf.append("0000");
			} else {
				buf.append("0000");
				buf.append("0000");
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.namespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeCheckBoxFormData(Element te, TextRun run, long writtenTextLength) {
		try {
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldHandler fh = (FieldHandler) document.getDocumentPart(24);
			if (attr == null || fh == null) {
				return;
			}
			StringBuffer buf = new StringBuffer();
			buf.append("FFFFFFFF");
			int flag = 613;
			if (!fh.isWrapped(attr)) {
				flag = flag | 0x400;
			} else {
				flag = flag & 0xfbff;
			}
			if (fh.isLocked(attr)) {
				flag = flag & 0xfdff;
			} else {
				flag = flag | 0x200;
			}
			if (fh.isHidden(attr)) {
				flag = flag | 0x4000;
			} else {
				flag = flag & 0xbfff;
			}
			String tooltip = fh.getTooltip(attr);
			if (ColorParser.needsUnicode(tooltip)) {
				flag = flag | 0x100;
			}
			buf.append(hexPair(Integer.toHexString(flag)));
			buf.append(hexPair(Integer.toHexString((flag >> 8) & 0xff)));
			buf.append("0000");
			int len = fh.getOutlineLevelOrDefault(attr);
			// The level is doubled before being written as a 16-bit value.
			len = len * 2;
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			String ext = fh.getFieldName(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			// A single byte followed by three zero bytes fills one 32-bit slot.
			len = fh.isNumbered(attr) ? 1 : 0;
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append("000000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			if (ColorParser.needsUnicode(tooltip)) {
				len = tooltip.length();
				buf.append(hexPair(Integer.toHexString(len)));
				buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
				for (int n = 0; n < len; ++n) {
					char c = tooltip.charAt(n);
					buf.append(hexPair(Integer.toHexString(c)));
					buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
				}
				buf.append("0000");
			} else {
				buf.append("0000");
				buf.append("0000");
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.namespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
		}
	}
}
