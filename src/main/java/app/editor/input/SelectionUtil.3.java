package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.StyleUtil;
import app.core.border.BorderUtil;
import app.doc.util.EditorEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.WpDocument;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.layout4.SmartFlagAction;
import app.border2.TableHelper;
import app.text.kit.action.ActionHandler;
import app.doc.model.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.text.kit.model.TextChunk;
import app.doc.model.TextRun;
import app.layout.page.ShapeNode;
import sheet.edit.ActionList;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection and format operations on the document.
 * <p>
 * Handles paste-format/brush operations, format-kind changes,
 * and font-scale measurement.
 */
public final class SelectionUtil extends EditorHelper {

	/**
	 * Paste the format held by the editor event's shared model onto the
	 * selection, or onto the word at the caret when there is no range
	 * selection. Returns the recorded actions unless {@code inCell} is set.
	 */
	public static ActionList pasteFormat(TextEditor editor,
	                                       long[] selection, boolean inCell,
	                                       boolean textCell) {
	    ActionHandler handler = editor.getActionHandler();
		// Both early returns come before startEdit or startRecord, so no edit or undo record is
		// left open.
		if (handler != null && !handler.checkAction(editor, 5))
			return null;

		DocumentModel document = editor.getDocument();

		EditorEvent copyingTool = editor.getEditorEvent();
		DocumentModel copyingDocument = EditorEvent.getSharedModel();

		if (copyingDocument == null)
			return null;

		if (copyingDocument.getRoot() == null)
			return null;

		// In a cell the edit is opened with startEdit and the method returns null after setting
		// the status; otherwise undo record -1 is opened here and closed at the end.
		if (inCell)
		    editor.startEdit();
		else
		    editor.getUndoManager().startRecord(-1);

	    AppContext2 context = editor.getAppContext();
	    IShapeMediator shapeMediator = context.getShapeMediator();
		ISolidObject canvas = (shapeMediator == null) ? null : shapeMediator
		        .getCurrentCanvas();
		boolean isJalsaLio = (canvas != null && canvas.isJalsaLio() && !context
				.getSettings().isSmartEnabled());

		boolean oldLock = document.isEditLocked();
		try {
			// The edit lock is lifted only for JalsaLio in mode 1, and the finally block restores
			// the prior state on any exit.
			if (isJalsaLio && context.mode == 1)
				document.setEditLocked(false);

			AttrTable table1 = CellHelper.getBook(copyingDocument);
			AttrTable table2 = CellHelper.getBook(document);

			AttributeSet2 attrs = copyingTool.getSavedBuffer();
			CellFormat cellFormat = document.getCellFormat();

			short[] paraAttr = cellFormat.getSecondaryArray(attrs);
			short[] charStyle = cellFormat.getTertiaryArray(attrs);
			int cacheIndex;
			// Cap the -203 entry at 600.
			if (paraAttr != null) {
				// Entries are triples of key and two value shorts, hence the stride of 3; only the
				// first -203 entry is capped.
				for (cacheIndex = 0; cacheIndex < paraAttr.length; cacheIndex += 3) {
					if (paraAttr[cacheIndex] == -203) {
						int nWeight = StyleUtil.decodeValue(
								paraAttr[(cacheIndex + 1)],
								paraAttr[(cacheIndex + 2)]);
						if (nWeight >= 600) {
							StyleUtil.encodeValue(paraAttr,
									(cacheIndex + 1), 600);
						}
						break;
					}
				}
			}
			if (charStyle != null) {
				for (cacheIndex = 0; cacheIndex < charStyle.length; cacheIndex += 3) {
					if (charStyle[cacheIndex] == -203) {
						int nWeight = StyleUtil.decodeValue(
								charStyle[(cacheIndex + 1)],
								charStyle[(cacheIndex + 2)]);
						if (nWeight >= 600) {
							StyleUtil.encodeValue(charStyle,
									(cacheIndex + 1), 600);
						}
						break;
					}
				}
			}

			// With the saved flag set and no selection, only the style buffer is pasted.
			if ((copyingTool.isSavedFlag()) && (selection == null))
				attrs = null;
			// Translate the attributes into this document's table when they come from another one.
			if ((attrs != null) && (table1 != table2)) {
				short[] attrsIn = attrs.getAttrsIn(copyingDocument);
				// Lookup, diff and apply must all use the same key so the attributes land in this
				// document's table.
				attrsIn = table2.applyDiff(268435470, AttrTable.computeDiff(table1,
						table2, 268435470, table1.lookup(attrsIn, 268435470),
						-1));

				attrs = new AttributeSet2(attrsIn);
			}

			CellFormat format = document.getCellFormat();
			AttributeSet2 styleBuffer = copyingTool.getSavedAltBuffer();
			if ((styleBuffer != null) && (table1 != table2)) {
				short[] attrsIn = styleBuffer.getAttrsIn(copyingDocument);
				attrsIn = table2.applyDiff(268435469, AttrTable.computeDiff(table1,
						table2, 268435469, table1.lookup(attrsIn, 268435469),
						-1));

				styleBuffer = new AttributeSet2(attrsIn);
			}
			// -662 is dropped when no shape objects are selected.
			if ((shapeMediator != null) && (shapeMediator.getSelectedObjects() == null)) {
				if (styleBuffer != null)
					styleBuffer.removeKey(-662);
			}
			boolean needFormat = true;
			float oldOne = 0.0F;
			float newOne = 0.0F;

			if ((styleBuffer == null) && (attrs != null))
				oldOne = format.getAttr304(attrs);
			else if ((styleBuffer != null) && (attrs != null)) {
				oldOne = format.getAttr304Of(attrs, styleBuffer);
			}
			short[] styleAttr = attrs != null ? attrs.getAttrsIn(document) : null;
			boolean hasPrimary = (attrs != null)
					&& (styleBuffer != null)
					&& (format.resolveShortValue(attrs, styleBuffer) > 0);
			// selection[0] holds the range count and range k sits at indexes 2k+2 and 2k+3; one
			// empty range counts as no selection and takes the word-at-caret path below.
			if ((selection != null)
					&& ((selection[0] != 1L) || (selection[2] != selection[3]))) {
				int selectionCount = (int) selection[0];
				for (int k = 0; k < selectionCount; k++) {
					long beg = selection[(2 * (k + 1))];
					long end = selection[(2 * (k + 1) + 1)];
					long rowEnd = document.getRowEnd(beg);
					// The end is clipped to one before the row end so the row terminator is not
					// swept into the run loop, e.g. beg 10, end 30, rowEnd 25 gives e = 24.
					long e = Math.min(end, rowEnd - 1L);
					TextRun oRun1 = document.getRunAt(beg);
					long runStart = oRun1.getStartOffset(document);
					long runEnd = oRun1.getEndOffset(document);
					int orgindex = format.getAttr307Index(oRun1);
					boolean boderSttEnd = BorderUtil.isWholeRange(
							document, beg, end, runStart, runEnd);
					newOne = copyingTool.measureOffset(e);

					TextRun curRun;
					for (long pos = beg; pos <= e; pos = curRun.getEndOffset(document)) {
						curRun = document.getRunAt(pos);
						int orgindex53 = orgindex;
						long s = pos;
						long e1 = curRun.getEndOffset(document) > e ? e : curRun.getEndOffset(document);

						List<AttributeSet2> list = new ArrayList<>();
						List<Long> ListPos = new ArrayList<>();
						List<Long> ListLen = new ArrayList<>();
						if (styleAttr != null) {
							long b;
							while (s <= e1) {
								int j = s == e1 ? 1 : 0;
								TextRun oTempRun = document.getRunFor(s);
								AttributeSet2 attrsRet = ClipSession.mergeAttributes(document, orgindex53,
										oTempRun, document.getRunAt(s), styleAttr, false);
								if (!StyleUtil.hasKey(styleAttr, 108)) {
									StyleUtil.putAttrOnto(attrsRet,
											108, -2147483148);
								}
								if (format.getPatternIndex(document.getRunFor(pos).getRef()) == 10001) {
									if (copyingDocument.getCellFormat()
											.getBorderWidth(attrs) == 2) {
										attrsRet.removeKey(-487);
									} else if (attrsRet.hasAttr(16428)
											&& attrsRet.hasAttr(16661)) {
										attrsRet.removeKey(16428);
										attrsRet.removeKey(16661);
									}
								}
								if (!hasPrimary) {
									format.setShortValue(attrsRet,
											(short) 0);
								}
								if (format.isFlag294(attrsRet)) {
									format.setFlag294(attrsRet,
											false);
								}
								b = oTempRun.getSpan(document);
								if (format.isFlag277(oTempRun.getRef())) {
									format.setPrimaryFontName(
													attrsRet,
													format.getPrimaryFontName(
															oTempRun
																	.getRef()));
									if (s == e1) {
										break;
									}
								}
								// Pieces before the last position are trimmed to [s, e1]: the
								// first piece drops the part of its segment before pos, and any
								// piece running past e1 drops its tail.
								if (j == 0) {
									if (s == pos) {
										b -= pos - document.getSegmentStart(pos);

										if (s + b > e1)
											b -= document.getSegmentEnd(s) - e1;
									} else if (s + b > e1)
										b -= document.getSegmentEnd(s) - e1;
								}
								else {
									// At the last position a piece of length 1 is kept only when
									// the range ran to the row end, so the terminator takes the
									// format; otherwise the length 0 ends the loop.
									b = end == rowEnd ? 1 : 0;
								}
								// Stops the scan, since s only advances by b and a zero or
								// negative length would never reach e1.
								if (b <= 0L)
									break;
								list.add(attrsRet);
								ListPos.add(Long.valueOf(s));
								ListLen.add(Long.valueOf(b));
								if (styleBuffer != null && styleBuffer.hasAttr(16372)) {
									CellRef stRef = oTempRun.getRef();
									if (format.getPatternIndex(stRef) == 10001 && format.isVisibleFlag(stRef)) {
										AttributeSet2 noStyleAttrs = new AttributeSet2();
										format.setVisibleFlag(
												noStyleAttrs, false);
										document.setRangeAttrs(
												s, 1L,
												noStyleAttrs);
									}
								}
								s += b;
							}

						}

						// This mutates the shared style buffer, so these keys are gone for every
						// later run and range, not only this one.
						if ((styleBuffer != null) && (styleBuffer.hasAttr(32654))) {
							styleBuffer.removeKey(32654);
							styleBuffer.removeKey(47);
							styleBuffer.removeKey(48);
							styleBuffer.removeKey(49);
							styleBuffer.removeKey(50);
						}

						// The style is reset with {-9, 0, 0} before the index and the buffer style
						// are set over [pos, s).
						if (boderSttEnd && (styleBuffer != null)
								&& format.getLevelE(styleBuffer) != 0) {
							document.setRangeStyle(pos, s - pos,
									new AttributeSet2(
											new short[] { -9, 0, 0 }));
							document.setRangeIndex(pos, s - pos,
									format.getAttr307Index(styleBuffer));

							document.setRangeStyle(pos, s - pos,
									styleBuffer);
						}

						int count = ListPos.size();
						for (int i = 0; i < count; i++) {
							if (hasPrimary) {
								((TextSpacingAdjuster) document
										.getAdjuster(21)).fillGap(
										ListPos.get(i),
										ListPos.get(i) + ListLen.get(i),
										list.get(i));
							} else {
								// When a piece ends in a line break, the text before it takes the
								// full attributes and the break itself takes them without -487,
								// -488 and -489; this edits the stored list entry in place.
								String s1 = editor
										.getDocument()
										.getTextAt(ListPos.get(i) + ListLen.get(i) - 1L,
												1L);
								if ((s1 == null)
										|| ((!s1.equals("\n")) && (!s1
												.equals("\r")))) {
									document.setRangeAttrs(
											ListPos.get(i),
											ListLen.get(i),
											list.get(i));
								} else {
									document.setRangeAttrs(
											ListPos.get(i),
											ListLen.get(i) - 1L,
											list.get(i));
									AttributeSet2 para = list.get(i);
									para.removeKey(-487);
									para.removeKey(-488);
									para.removeKey(-489);
									document.setRangeAttrs(ListPos
											.get(i)
											+ ListLen.get(i)
											- 1L, 1L,
											para);
								}
							}
						}
					}
				}

				// newOne holds only the last range's measurement, and the floats are compared
				// exactly.
				if (oldOne == newOne)
					needFormat = false;
				if ((isJalsaLio) && (needFormat)) {
					ISolidObject oDrawOutliners[] = canvas
							.getSelectedObjects();
					if ((oDrawOutliners != null)
							&& (oDrawOutliners.length == 1)) {
						int oldflg = oDrawOutliners[0].getSmartChangeFlag();
						oDrawOutliners[0].setChangeFontSize();
						int currentflg = oDrawOutliners[0].getSmartChangeFlag();
						// The change to the smart flag is recorded only while the document is
						// recording actions.
						if (document.isRecording())
							document.recordAction(new SmartFlagAction(
									oDrawOutliners[0], oldflg, currentflg));
					}
				}
			} else {
				long offset = (selection == null) ? editor.getCaretState().getOffset()
						: selection[2];
				copyingTool.measureOffset(offset);

				TextRun oRun1 = document.getRunAt(offset);
				long runStart = oRun1.getStartOffset(document);
				long runEnd = oRun1.getEndOffset(document);
				// The word path runs only when the caret is strictly inside its run, not on its
				// first or last position, and there are attributes to apply.
				if ((offset != runStart) && (offset != runEnd - 1L) && (attrs != null)) {
					long uStart = findPrevBoundary(editor, offset);
					long uEnd = findNextWordBoundary(editor, offset);
					long[] word = getWordBounds(editor.getAppContext(), document, uStart, uEnd, offset);

					// The word must span at least two positions.
					if (word[0] + 1L < word[1]) {
						int orgindex = format.getAttr307Index(oRun1);
						int flag = -1;

						CellCursor oCurChunk = document.getCursorAt(word[0]);
						CellCursor CurNew = oCurChunk;

						while ((oCurChunk != null)
								&& (oCurChunk.getOffset() < word[1])) {
							TextRun oTempRun = oCurChunk.getRun();

							AttributeSet2 attrsRet = ClipSession.mergeAttributes(document, orgindex,
									oTempRun, oCurChunk.ref, styleAttr, false);

							if (!hasPrimary) {
								format.setShortValue(attrsRet, (short) 0);
							}
							char charText[] = ((TextChunk) oTempRun).getChars();
							long chunkPos = oCurChunk.getOffset();

							// Only the first chunk is offset by where the word starts inside it,
							// e.g. chunk at 100, word 103 to 110, 20 chars gives length min(20,
							// 10) - 3 = 7; later chunks use 0.
							if (flag == -1) {
								flag = (int) (word[0] - chunkPos);
							} else {
								flag = 0;
							}
							document.setRangeAttrs(word[0],
									Math.min(charText.length,
											(int) (word[1] - chunkPos)) - flag,
									attrsRet);

							oCurChunk = oCurChunk.next();
							if (oCurChunk != null) {
								CurNew = oCurChunk;
							}
						}
						// CurNew tracks the last non-null cursor, so the chain is released from
						// its end even after next() returns null.
						CellCursor.release(CurNew);
					}
				}

				if ((attrs != null) && (isJalsaLio)
						&& (runEnd - runStart == 1L)) {
					document.setRangeAttrs(runStart, runEnd - runStart, attrs);
				}

				if ((styleBuffer != null) && (format.getLevelE(styleBuffer) != 0)) {
					if (shapeMediator.getSelectedObjects() == null)
						document.setRangeStyle(runStart, runEnd - runStart,
								new AttributeSet2(new short[] { -9, 0, 0 }));
					((WpDocument) document).setHoldRefresh(true);
					document.setRangeIndex(runStart, runEnd - runStart,
							format.getAttr307Index(styleBuffer));

					((WpDocument) document).setHoldRefresh(false);

					document.setRangeStyle(runStart, runEnd - runStart,
							styleBuffer);
				}
			}
		} finally {
			document.setEditLocked(oldLock);
		}
		if (textCell)
			editor.commitPending();

		if (inCell) {
		    editor.setStatus("粘贴格式");
		} else {
			ActionList actionList = editor.getUndoManager()
					.finishRecord(-1);
			return actionList;
		}
		return null;

	}

	/**
	 * Group a format kind: 0 for kinds 0 and 4, 1 for kinds 1 and 7,
	 * 2 for everything else.
	 */
	private static int toFormatKind(int formatKind) {
		// For example, kinds 0 and 4 both give 0, so a change between them is not a kind change.
		switch (formatKind) {
		case 0:
		case 4:
			return 0;
		case 1:
		case 7:
			return 1;
		default:
			return 2;
		}
	}

	/**
	 * Apply a table-format change to a cell's attributes when the format kind
	 * changes within a selection.
	 */
	public static void applyFormatChange(TextEditor editor,
	                                      CellRef cellRef, AttributeSet2 attrs,
	                                      int oldFormat, int newFormat) {
		DocumentModel document = editor.getDocument();
		ShapeNode shape = TableHelper.findTableContaining(document,
				editor.getSelectionStart() - 1L);

		boolean changeOutlineTable = false;

		if ((shape != null) && (newFormat == 3)
				&& (!TableHelper.hasTableAt(document, editor.getSelectionStart()))) {
			if (shape.getFormat().getValue() == 1) {
				changeOutlineTable = true;
			}
		}
		// Returns when the grouped kind is unchanged or the new format is 2 or 3, unless an
		// outline table is being converted.
		if ((!changeOutlineTable)
				&& ((toFormatKind(oldFormat) == toFormatKind(newFormat))
						|| (newFormat == 2) || (newFormat == 3))) {
			return;
		}
		CellFormat cells = document.getCellFormat();
		short[] short1 = cells.getDashPattern(cellRef);
		short[] short2 = cells.getOutlinePattern(cellRef);
		// Copies keep the arrays read from cellRef unchanged; the setters return arrays, so every
		// result is reassigned.
		short[] newShort1 = new short[short1.length];
		short[] newShort2 = new short[short2.length];
		System.arraycopy(short1, 0, newShort1, 0, short1.length);
		System.arraycopy(short2, 0, newShort2, 0, short2.length);

		int nType = cells.getValue39(newShort1);
		// Skips the change when the type value already matches the target group.
		if (((oldFormat == 2) || (oldFormat == 3))
				&& ((newFormat == 0) || (newFormat == 4)) && (nType == 1)) {
			return;
		}
		if (((oldFormat == 2) || (oldFormat == 3))
				&& ((newFormat == 1) || (newFormat == 7)) && (nType == 0)) {
			return;
		}
		float fLL = cells.getPercent30(newShort2);
		float fRL = cells.getTop(newShort2);
		float fLow = cells.getPercent47(newShort1);
		float fHigh = cells.getPercent46(newShort1);
		float fDill = cells.getPercent45(newShort1);
		float fCol = cells.getPercent44(newShort1);
		// Type 0 becomes 1 and any other value becomes 0.
		newShort1 = cells.setValue39(newShort1,
				(nType == 0) ? 1 : 0);
		newShort2 = cells.setTopPercent(newShort2, fRL);
		newShort2 = cells.setBottomPercent(newShort2, fLL);
		newShort1 = cells.setPercent47(newShort1, fLow);
		newShort1 = cells.setPercent46(newShort1, fHigh);
		newShort1 = cells.setPercent45(newShort1, fDill);
		newShort1 = cells.setPercent44(newShort1, fCol);

		cells.setDashPattern(attrs, newShort1);
		cells.setOutlinePattern(attrs, newShort2);
	}

	/**
	 * Apply font scale factor to the selected text.
	 */
	public static void applyFontScale(TextEditor editor, int begin, int end) {
		if (editor.getAppContext() == null)
			return;
		// The border is applied before the scale is measured, and the scale is stored under
		// property 294.
		EditorHelper.getBorderService().applyBorder(editor, begin, end);
		float scale = EditorHelper.getBorderService().measureScale(editor);
		editor.getAppContext().getProperties().setFloat(294, scale);
	}

	/**
	 * Apply a named format to the selected text.
	 */
	public static boolean pasteByName(TextEditor editor, String name,
	                                     CaretState caretState, String textForCaret) {
		int attrIndex = editor.getDocument().getCellFormat().indexOfName(name);
		return applyStyle(editor, attrIndex, caretState, textForCaret);
	}

}
