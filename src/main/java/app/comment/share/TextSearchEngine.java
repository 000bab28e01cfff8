/*
 * Runs repeated find-next and find-previous over a word-processing document, moving from the main
 * area to object areas and then header and footer areas until a match is selected or no area is
 * left. Each find call first compares the editor selection with the last match; when the selection
 * has changed, it records the new one, collects searchable objects again and recomputes the
 * current area range. A loop then runs the searcher from the next start position up to an end mark
 * and wraps once to the area start. When a cycle closes, nextSearchMode and applySearchMode pick
 * the next area and its range. Start, end and anchor positions are copied into the document's
 * position registry, and release removes those handles.
 */
package app.comment.share;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.shape.BorderUtil;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.chart.style2.PositionRegistry;
import app.edit.input.EditUtil;
import app.edit.input.SearchSession;
import app.edit.input.TextSearcher2;
import app.barcode.ShapeEditor;
import app.view.text.caret.CaretState;
import app.text.core.data.CellStyle;
import app.text.core.view.EditState;
import app.doc.model.DocumentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of one find session between calls, so consecutive findNext calls continue where
 * the previous match ended.
 */
public class TextSearchEngine {
	/** 编辑视图 */
	private TextEditor editor;
	/**
	 * Comes from the edit state or from setEditor; every offset in the other fields refers to this
	 * document.
	 */
	private WpDocument document;

	/**
	 * 原选区（matchStart，matchEnd）及查找的起止标记（startMark，endMark）
	 */
	private long matchStart = -1;
	/**
	 * Together with matchStart, it holds the selection at the moment the search was reset; when no
	 * match is left, this range is selected again.
	 */
	private long matchEnd = -1;
	/**
	 * Upper bound the next findNext or findPrevious call passes as the search end; it is moved to
	 * startMark when the search wraps.
	 */
	private long endMark = -1;
	/**
	 * Stays -1 until the first hit after a reset; reaching it as the search end means a full cycle
	 * over the area is done.
	 */
	private long startMark;

	/** 当前查找区域的范围 */
	private long rangeStart = -1;
	/**
	 * Exclusive end of the current area; rangeEnd - 1 is its last position and is tested in
	 * several places.
	 */
	private long rangeEnd = -1;

	/** 锚点位置 */
	private long anchorPos;

	/**
	 * 到达结束标记表示本区域一轮查找结束，随后切换到其它查找区域；均无匹配时恢复原选区。
	 */
	private long searchFrom = -1; // 记录下次查找开始位置
	/** 本次匹配的区域*/
	private long foundStart = -1, foundEnd = -1;

	/**
	 * Holds one of the MODE_ constants or -1; nextSearchMode only moves it forward through the
	 * values from MODE_OBJ to MODE_FOOTER_LEFT.
	 */
	protected  int searchMode = -1; // 查找模式
	private static final int MODE_MAIN = 0;
	private static final int MODE_OBJ = 1;
	private static final int MODE_HEADER = 2;
	private static final int MODE_FOOTER = 3;
	private static final int MODE_HEADER_LEFT = 4;
	private static final int MODE_FOOTER_LEFT = 5;
	private static final int MODE_NOTE = 6;
	/**
	 * startHandle, endHandle and anchorHandle are registry handles, and 0 means not yet added;
	 * startIndex and endIndex are also handles, despite their names.
	 */
	private int startHandle, endHandle, anchorHandle, startIndex, endIndex;

	/** 匹配标志。*/
	private boolean wrapPending;
	/**
	 * Set when the last match occupies exactly the final position of the area, so a wrap ends at
	 * startMark instead of rangeEnd.
	 */
	private boolean atDocumentEnd;
	/**
	 * Allows moving on to other areas; while it is false, reaching the end of a cycle shows the
	 * message and restores the original selection.
	 */
	private boolean selectAllowed;
	/**
	 * True when a header, a footer or a searchable object exists in a supported view type, meaning
	 * there are other areas to visit.
	 */
	private boolean hasObjects;
	/**
	 * Once set by collectObjects it is never cleared here; it changes the bias flag passed when
	 * endHandle is added.
	 */
	private boolean hasChanged;

	/**当前编辑对象类型*/
	private int objectType = -1;
	/**对象循环查找索引*/
	private int objectIndex;
	private ISolidObject[] objects;
	private PositionRegistry markers;

	private EditState textView;
	private AppContext2 context;

	/**
	 * End offset of the most recent match, written as a side effect of searchForText and
	 * searchBackward.
	 */
	private long matchRegion;
	/**
	 * Ensures that the original selection is skipped as a match only once per reset.
	 */
	private boolean matchFound;

	/**
	 * A null context leaves the engine without editor or document until setEditor is called.
	 */
	public TextSearchEngine(AppContext2 context) {
		this.context = context;
		init();
	}

	/**
	 * 初始化查询对象。
	 */
	private void init() {
		if (context == null) {
			return;
		}
		// Without an active editor, init stops early and textView, document and markers stay null.
		editor = EditorHelper.getActiveEditor(this.context);
		if (editor == null) {
			return;
		}
		textView = editor.getEditState();
		loadDocument();
	}

	private void loadDocument() {
		document = (WpDocument) textView.getDocument();
		refreshState();
	}

	/**
	 * Clears foundStart and foundEnd, so the next find call treats the selection as changed and
	 * resets.
	 */
	private void refreshState() {
		textView = editor.getEditState();
		textView.refresh();
		markers = document.getPositionRegistry();
		objectType = mapObjectType(EditUtil.getAreaType(document, EditUtil.getCaretOffset(editor)));
		foundEnd = -1;
		foundStart = -1;
	}

	public DocumentModel getDocument() {
		return document;
	}

	public void setEditor(TextEditor editor2) {
		if (editor2 == null) {
			return;
		}

		// Skipping the same editor avoids clearing the found range, which would otherwise force a
		// reset on the next find.
		if (editor == editor2) {
			return;
		}
		editor = editor2;
		document = (WpDocument) editor2.getDocument();
		refreshState();
	}

	/**
	 * 在活动区域内查找下一个对象。
	 * @param content 查找内容
	 */
	public void findNext(String content) {
		// checkSearchState always returns true, so this early exit never happens with the code as
		// it stands.
		if (!checkSearchState()) {
			return;
		}
		
		// searchFrom and endMark come from the last reset or the last hit, so the search continues
		// after the previous match.
		searchRangeForText(searchFrom, endMark, content);
	}

	/**
	 * 在活动区域内查找上一个对象。
	 */
	public void findPrevious() {
		if (!checkSearchState()) {
			return;
		}
		
		searchRangeBackward(searchFrom, endMark);
	}

	/**
	 * 给定文档区域内查找目标
	 * @param start 起始位置
	 * @param end 结束位置
	 * @param content 查找内容
	 */
	public void searchRange(long start, long end,String content) {
		searchRangeForText(start, end, content);
	}

	/**
	 * 在指定的范围内查找目标，并根据匹配结果更新查找范围
	 * 
	 * @param from
	 *            起始位置
	 * @param to
	 *            结束位置
	 * @param content
	 *            查找内容
	 */
	private void searchRangeForText(long from, long to,String content) {
		// The searchers return -1 when from equals to, so the last pass of this loop always falls
		// into the not-found branch.
		while (from <= to) {
			long found = searchForText(from, to,content);
			if (found > -1) {
				long foundE = matchRegion;
				// The first time the search lands exactly on the original selection, it counts as
				// already seen: the area end becomes the new end mark and the search goes on from
				// one past its start.
				if (found == matchStart && foundE == matchEnd && !matchFound) {
					matchFound = true;
					if (hasObjects && objectType == MODE_MAIN) {
						selectAllowed = true;
					}
					foundStart = found;
					foundEnd = foundE;

					// 首次命中原选区时，更新查找范围
					startMark = foundEnd;
					endMark = rangeEnd;
					if (startIndex == 0) {
						startIndex = markers.addPosition(startMark, true);
					} else {
						markers.setPosition(startIndex, startMark);
					}
					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}

					from = foundStart + 1;
					to =  endMark;
					continue;
				}
				foundStart = found;
				foundEnd = foundE;

				// When the anchor is the last position of the area and no wrap is pending,
				// startMark stays unset so the wrap branch can set it later.
				if (startMark == -1) {
					if (anchorPos == rangeEnd - 1) {
						if (wrapPending) {
							startMark = foundStart;
							if (startIndex == 0) {
								startIndex = markers.addPosition(startMark, true);
							} else {
								markers.setPosition(startIndex, startMark);
							}
						}
					} else {
						startMark = foundStart;
						if (startIndex == 0) {
							startIndex = markers.addPosition(startMark, true);
						} else {
							markers.setPosition(startIndex, startMark);
						}
					}
				}

				// A match that contains the start position is skipped. Example: from = 10 and a
				// match at 10..14 moves from to 15, while a match at 12..14 is selected and
				// searchFrom becomes 15.
				if (from < foundStart || from > foundEnd) {
					selectMatch(foundStart, foundEnd);

					searchFrom = foundEnd + 1;
					atDocumentEnd = foundStart == rangeEnd - 1
							&& foundEnd == rangeEnd;
					break;

				} else {
					from = foundE + 1;
				}

			} else {
				// The first miss after a reset with the anchor on the last position restarts at
				// the area start; the new end is startMark when the previous hit ended the area,
				// otherwise rangeEnd.
				if (wrapPending) {

					from = rangeStart;
					endMark = atDocumentEnd ? startMark : rangeEnd;

					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}
					to = endMark;
					wrapPending = false;
				} else if (to == startMark) {
					if ((searchMode == MODE_MAIN && !hasObjects)
							|| (searchMode >= MODE_MAIN && !selectAllowed)) {
						MessageBox.show("w11537");
						foundEnd = -1;
						foundStart = -1;
						selectMatch(matchStart, matchEnd);
						return;
					}
					searchMode = nextSearchMode(searchMode);

					if (searchMode != -1) {
						// After applySearchMode, startMark equals rangeEnd, so a new area with no
						// hit comes back to this branch and moves to the next mode.
						if (applySearchMode()) {
							from = rangeStart;
							to = rangeEnd;
							from = rangeStart;
							to = rangeEnd;
							continue;
						}

					}
					MessageBox.show("w11537");
					foundEnd = -1;
					foundStart = -1;
					selectMatch(matchStart, matchEnd);
					return;
				} else if (to >= rangeEnd) {
					if (anchorPos == rangeStart || anchorPos == rangeEnd - 1) {// 锚点位于区域边界
						if ((searchMode == MODE_MAIN && !hasObjects)
								|| (searchMode >= MODE_MAIN && !selectAllowed)) {
							// 没有其它的查找范围，结束查找
							MessageBox.show("w11537");
							foundEnd = -1;
							foundStart = -1;
							selectMatch(matchStart, matchEnd);
							return;

						} else {
							if (!selectAllowed) {
								return;
							}

							searchMode = nextSearchMode(searchMode);

							if (searchMode != -1) {
								if (applySearchMode()) {
									from = rangeStart;
									to = rangeEnd;
									from = rangeStart;
									to = rangeEnd;
									continue;
								}
							}

							MessageBox.show("w11537");
							foundEnd = -1;
							foundStart = -1;
							selectMatch(matchStart, matchEnd);
							return;
						}
					}
					from = rangeStart;
					if (startMark == -1) {
						startMark = rangeEnd;
						if (startIndex == 0) {
							startIndex = markers.addPosition(startMark, true);
						} else {
							markers.setPosition(startIndex, startMark);
						}
					}
					endMark = startMark;
					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}
					to = endMark;
				} else {
					// A miss that ends before both startMark and rangeEnd leaves the selection
					// unchanged and shows no message.
					return;
				}

			}
		}
	}

	/**
	 * The pattern is a one-character string built from code 28 and the text is passed separately;
	 * with caret >= end, no search runs and matchRegion keeps its old value.
	 */
	private long searchForText(long caret,long end, String content) {
		TextSearcher2 search =  new TextSearcher2(textView, false);
		StringBuffer buffer = new StringBuffer();
		buffer.append((char)28);
		search.setPattern(buffer.toString());
		long off = -1;
		if (caret < end) {
			off = search.searchAt(caret, end,content);
			matchRegion = search.getMatchEnd();
		}
		return off;
	}

	private boolean checkSearchState() {
		// The mode follows the area under the caret, so a search restarts in whichever area the
		// user is in.
		int m = mapObjectType(EditUtil.getAreaType(document, EditUtil.getCaretOffset(editor)));
		searchMode = m;

		// Resets only when the selection differs from the last match, for example after the user
		// clicks elsewhere.
		if (updateRange(getSelectionStart(), getSelectionEnd())) {
			resetSearch();
		}

		// Recomputed on every call, so area switching is allowed only from the main area and only
		// when other areas exist.
		if (hasObjects && objectType == MODE_MAIN) {
			selectAllowed = true;
		} else {
			selectAllowed = false;
		}
		return true;
	}

	public long getSelectionStart() {
		return editor.getSelectionStart();
	}
	public long getSelectionEnd() {
		return editor.getSelectionEnd();
	}
	/**
	 * Must run after updateRange, because it reads the new selection and moves the handles that
	 * updateRange has just added.
	 */
	private void resetSearch() {
		document = (WpDocument) textView.getDocument();
		if (context == null) {
			editor = EditorHelper.getNavigationService().getEditor(document);
		} else if (editor == null) {
			editor = EditorHelper.getActiveEditor(this.context);
		}

		CaretState caret = textView.getCaret(); 
		// Uses the smaller of dot and mark, so a backward selection still picks the area of its
		// first position.
		long paraStart = Math.min(caret.getDot(), caret.getMark());
		rangeStart = document.getAreaStart(paraStart);
		rangeEnd = document.getAreaEnd(paraStart);

		if (searchMode == MODE_HEADER_LEFT) {
			rangeStart = document.getLeftHeader(paraStart).getStartOffset(
					document);
			rangeEnd = document.getLeftHeader(paraStart).getEndOffset(
					document);
		} else if (searchMode == MODE_FOOTER_LEFT) {
			rangeStart = document.getLeftFooter(paraStart).getStartOffset(
					document);
			rangeEnd = document.getLeftFooter(paraStart).getEndOffset(
					document);
		}else if (searchMode == MODE_NOTE) {
			String txt = document.getString(rangeStart, rangeEnd - rangeStart);
			// 跳过首个控制字符 7 及其之前的内容
			rangeStart += txt.indexOf(7) + 1;
		}

		matchStart = getSelectionStart();
		matchEnd = getSelectionEnd();

		// Skips leading positions holding code 8 that have an attached object whose layout type is
		// not 6, stopping before the selection start; each step moves two positions.
		if ((searchMode == MODE_MAIN || searchMode == MODE_HEADER_LEFT || searchMode == MODE_FOOTER_LEFT)
				&& rangeStart < matchStart && objects != null) {
			while (rangeStart < matchStart
					&& document.getCharAt(rangeStart) == (char) 8) {
				ISolidObject obj = ShapeLayoutUtil.getObjectAt(document,
						rangeStart);
				if (obj == null
						|| obj.getLayoutType() == 6) {
					break;
				}
				rangeStart += 1;
				rangeStart += 1;
			}
		}

		markers.setPosition(startHandle, matchStart);
		markers.setPosition(endHandle, matchEnd);
		// The anchor is registered in the registry separately, so it can be read back after
		// document changes.
		searchFrom = anchorPos = matchStart;
		endMark = rangeEnd;
		// A pending wrap requires the anchor on the last position of a non-empty area; an area
		// where start and last position coincide never wraps.
		wrapPending = anchorPos == rangeEnd - 1
				&& anchorPos != rangeStart;

		if (anchorHandle == 0) {
			anchorHandle = markers.addPosition(anchorPos, false);
		} else {
			markers.setPosition(anchorHandle, anchorPos);
		}
		if (endIndex == 0) {
			endIndex = markers.addPosition(endMark, true);
		} else {
			markers.setPosition(endIndex, endMark);
		}

		// Clears the first-hit mark and the found range, so the next hit starts a new cycle.
		startMark = foundEnd = foundStart = -1;
	}

	/**
	 * 在活动区域内从后向前匹配指定对象
	 * @param from 起始位置
	 * @param to 结束位置
	 */
	private void searchRangeBackward(long from, long to) {
		// Follows the same cycle rules as searchRangeForText, but a hit is always selected,
		// without the containment skip, and the next search starts one past the match start.
		while (from <= to) {
			long found = searchBackward(from, to);
			if (found > -1) {
				long extendEnd = matchRegion;
				if (found == matchStart && extendEnd == matchEnd && !matchFound) {
					matchFound = true;
					if (hasObjects && objectType == MODE_MAIN) {
						selectAllowed = true;
					}
					foundStart = found;
					foundEnd = extendEnd;

					// 首次命中原选区时，更新查找范围
					startMark = foundEnd;
					endMark = rangeEnd;
					if (startIndex == 0) {
						startIndex = markers.addPosition(startMark, true);
					} else {
						markers.setPosition(startIndex, startMark);
					}
					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}

					from = foundStart + 1;
					to =  endMark;
					continue;
				}
				foundStart = found;
				foundEnd = extendEnd;				

				if (startMark == -1) {
					if (anchorPos == rangeEnd - 1) {
						if (wrapPending) {
							startMark = foundStart;
							if (startIndex == 0) {
								startIndex = markers.addPosition(startMark, true);
							} else {
								markers.setPosition(startIndex, startMark);
							}
						}
					} else {
						startMark = foundStart;
						if (startIndex == 0) {
							startIndex = markers.addPosition(startMark, true);
						} else {
							markers.setPosition(startIndex, startMark);
						}
					}
				}		
				selectMatch(foundStart, foundEnd);
				searchFrom = foundStart + 1;
				atDocumentEnd = foundStart == rangeEnd - 1
						&& foundEnd == rangeEnd;
				break;

			} else {
				if (wrapPending) {
					from = rangeStart;
					endMark = atDocumentEnd ? startMark : rangeEnd;

					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}

					to = endMark;
					wrapPending = false;

				} else if (to == startMark) {

					if ((searchMode == 0 && !hasObjects)
							|| (searchMode >= 0 && !selectAllowed)) {
						MessageBox.show("w11537");
						foundEnd = -1;
						foundStart = -1;
						selectMatch(matchStart, matchEnd);
						return;
					}

					searchMode = nextSearchMode(searchMode);

					if (searchMode != -1) {
						if (applySearchMode()) {
							from = rangeStart;
							to = rangeEnd;
							from = rangeStart;
							to = rangeEnd;
							continue;
						}

					}

					MessageBox.show("w11537");
					foundEnd = -1;
					foundStart = -1;
					selectMatch(matchStart, matchEnd);
					return;
				} else if (to >= rangeEnd) {

					if (anchorPos == rangeStart || anchorPos == rangeEnd - 1) {
						if ((searchMode == 0 && !hasObjects)
								|| (searchMode >= 0 && !selectAllowed)) {
							MessageBox.show("w11537");
							foundEnd = -1;
							foundStart = -1;
							selectMatch(matchStart, matchEnd);
							return;

						} else {

							if (!selectAllowed) {
								return;
							}

							searchMode = nextSearchMode(searchMode);

							if (searchMode != -1) {
								if (applySearchMode()) {
									from = rangeStart;
									to = rangeEnd;
									from = rangeStart;
									to = rangeEnd;
									continue;
								}
							}

							MessageBox.show("w11537");
							foundEnd = -1;
							foundStart = -1;
							selectMatch(matchStart, matchEnd);
							return;
						}
					}
					from = rangeStart;
					if (startMark == -1) {
						startMark = rangeEnd;
						if (startIndex == 0) {
							startIndex = markers.addPosition(startMark, true);
						} else {
							markers.setPosition(startIndex, startMark);
						}
					}
					to = endMark = startMark;
					if (endIndex == 0) {
						endIndex = markers.addPosition(endMark, true);
					} else {
						markers.setPosition(endIndex, endMark);
					}
				} else {
					return;
				}

			}
		}
	}

	/**
	 * Uses the same code 28 pattern but no search text, calls search instead of searchAt, and
	 * returns -1 without searching when from >= to.
	 */
	public long searchBackward(long from, long to) {
		TextSearcher2 search =  new TextSearcher2(textView, false);
		StringBuffer buffer = new StringBuffer();
		buffer.append((char)28);
		search.setPattern(buffer.toString());
		long off = -1;
		if (from < to) {
			off = search.search(from, to);
			matchRegion = search.getMatchEnd();
		}
		return off;
	}
	
	/**
	 * Returns the first mode after the given one in this order: the object mode (once for each
	 * object in objects), the header, the footer, the left header and the left footer. Example:
	 * mode MODE_OBJ with 3 objects and objectIndex 0 gives MODE_OBJ with index 1; at index 2 the
	 * index goes back to 0 and MODE_HEADER follows if the document has a header.
	 */
	private int nextSearchMode(int mode) {
		int newMode = MODE_MAIN;
		if (objects != null) {
			newMode = MODE_OBJ;
			if (newMode > mode) {
				return newMode;
			} else if (mode == MODE_OBJ && objects.length > 1
					&& objectIndex != objects.length - 1) {
				objectIndex++;
				return newMode;
			}
		}
		objectIndex = 0;
		if (document.getHeaderCount() >= MODE_OBJ) {
			newMode = MODE_HEADER;

			if (newMode > mode) {
				return newMode;
			}
		}
		if (document.getFooterCount() >= MODE_OBJ) {
			newMode = MODE_FOOTER;
			if (newMode > mode) {
				return newMode;
			}
		}
		// Left headers and footers are skipped while the run flag of the document is set, which
		// matches the test in collectObjects.
		if (document.getLeftHeaderCount() > 0 && !TextEditUtil.isRunFlagSet(document)) {
			newMode = MODE_HEADER_LEFT;

			if (newMode > mode) {
				return newMode;
			}
		}
		if (document.getLeftFooterCount() > 0 && !TextEditUtil.isRunFlagSet(document)) {
			newMode = MODE_FOOTER_LEFT;

			if (newMode > mode) {
				return newMode;
			}
		}

		// -1 is also returned for MODE_NOTE and for any mode after MODE_FOOTER_LEFT, which ends
		// the cycle.
		return -1; // no more modes
	}

	/**
	 * Returns false only when modeTarget has no offset for the mode; otherwise it moves the anchor
	 * to the area start and both marks to the area end.
	 */
	private boolean applySearchMode() {

		rangeStart = modeTarget(searchMode);
		if (rangeStart == -1) {
			return false;
		}
		rangeEnd = document.getAreaEnd(rangeStart);

		if (searchMode == MODE_HEADER_LEFT) {
			rangeStart = EditUtil.getAreaStart(document, true);
			rangeEnd = EditUtil.getAreaEnd(document, true);
		} else if (searchMode == MODE_FOOTER_LEFT) {
			rangeStart = EditUtil.getAreaStart(document, false);
			rangeEnd = EditUtil.getAreaEnd(document, false);
		}else if (searchMode == MODE_NOTE) {
			String txt = document.getString(rangeStart, rangeEnd - rangeStart);
			// 跳过首个控制字符 7 及其之前的内容
			rangeStart += txt.indexOf(7) + 1;
		}

		anchorPos = rangeStart;

		if (anchorHandle == 0) {
			anchorHandle = markers.addPosition(anchorPos, false);
		} else {
			markers.setPosition(anchorHandle, anchorPos);
		}

		startMark = rangeEnd;
		if (startIndex == 0) {
			startIndex = markers.addPosition(startMark, true);
		} else {
			markers.setPosition(startIndex, startMark);
		}

		endMark = rangeEnd;
		if (endIndex == 0) {
			endIndex = markers.addPosition(endMark, true);
		} else {
			markers.setPosition(endIndex, endMark);
		}

		return true;
	}

	/**
	 * 选中当前匹配对象
	 * @param from 匹配起始位置
	 * @param to 匹配结束位置
	 */
	private void selectMatch(long from, long to) {
		// Selecting the empty range at the original selection end is replaced by selecting the
		// object, when there is one.
		if (from == matchEnd && to == matchEnd && selectObject()) {
			return;
		}

		// Moves a start equal to the area end back by one, so the selection starts inside the
		// area.
		if (from == rangeEnd) {
			from--;
		}

		updateSelectionState(from);
		textView.select(from, to, true);
	}

	/**
	 * 选中活动选区内的对象
	 * @return 是否选中了对象
	 */
	private boolean selectObject() {
		// Applies only when the original selection covers exactly one position and an object sits
		// at its start.
		if (textView instanceof SearchSession
			&& (Math.abs(matchEnd - matchStart) == 1 
					&& ShapeLayoutUtil.getObjectAt(document,matchStart) != null)) {
			textView.getCaret().setVisible(false);
			((SearchSession) textView).getShapeEditor().select(
					ShapeLayoutUtil.getObjectAt(document, matchStart),
					true);
			return true;
		}
		return false;
	}

	private void updateSelectionState(long pos) {
		int t = EditUtil.getAreaType(document, pos);
		ShapeEditor shapeEditor = null;
		if (textView instanceof SearchSession) {
			shapeEditor = ((SearchSession) textView).getShapeEditor();
		}
		if (shapeEditor != null) {
			// 区域类型 5、6 对应查找模式 MODE_OBJ、MODE_NOTE
			if (t == 5 || t == 6) {
				if (editor.isRegionMode()) {
					editor.setRegionMode(false);
				}

				if (t == 5 && objects != null
						&& selectAllowed) {
					ISolidObject obj = shapeEditor
							.getView(editor).getEditObject();
					// Starts editing the current object only if it is not being edited already,
					// and deselects the object before it in the list.
					if (obj == null || obj != objects[objectIndex]) {
						shapeEditor.stopAll();
						objects[objectIndex].setSelected(shapeEditor.getView(),
								true);
						if (objectIndex > 0) {
							objects[objectIndex - 1].setSelected(shapeEditor
									.getView(), false);
						}
						shapeEditor.getView()
								.beginEdit(objects[objectIndex]);
					}
				}
			} else {
				shapeEditor.deSelectAll();

				if (objects != null) {
					shapeEditor.stopAll();
					int len = objects.length;
					// Only the last object of the list is deselected here; the others are
					// deselected as the index moves on.
					if (objects[len - 1].isSelected()) {
						objects[len-1].setSelected(shapeEditor.getView(), false);
					}
				}

				// 区域类型 1、2 对应查找模式 MODE_HEADER_LEFT、MODE_FOOTER_LEFT
				if (t == 1 || t == 2) {
					editor.setRegionMode(true);
				} else {
					editor.setRegionMode(false);
				}
			}
		}
	}

	/**
	 * Returns the offset at which a mode's area starts, or -1 when the mode has none. For
	 * MODE_MAIN it also sets selectAllowed when other areas exist.
	 */
	private long modeTarget(int mode) {

		long caret = -1;

		// 各查找区域在文档中的起始偏移
		if (mode == MODE_MAIN) {
			caret = 0;
			if (!hasObjects) {
				return caret;
			} else {
				selectAllowed = true;
			}
		} else if (mode == MODE_OBJ && objects != null) {
			// Uses objectIndex, so nextSearchMode must advance the index before this is called.
			caret = BorderUtil.getObjectOffset(document, objects[objectIndex]);
		} else if (mode == MODE_HEADER) {
			caret = 3458764513820540928L;
		} else if (mode == MODE_FOOTER) {
			caret = 4611686018427387904L;
		} else if (mode == MODE_HEADER_LEFT) {
			caret = 1152921504606846976L;
		} else if (mode == MODE_FOOTER_LEFT) {
			caret = 2305843009213693952L;
		}
		return caret;
	}

	/**
	 * 选区变化时重置查找开始位置
	 * @param from 选区起始位置
	 * @param to 选区结束位置
	 * @return 是否需要重新开始查找
	 */
	protected boolean updateRange(long from, long to) {
		boolean startOver = false;
		
		// The search counts as continuing only when the selection is exactly the last match.
		// Example: after a hit at 20..25, a selection of 20..25 keeps the cycle going, while
		// 20..24 starts a new one.
		if (foundStart != from || foundEnd != to) {
			matchStart = from;
			matchEnd = to;
			// Adds new handles on every reset instead of reusing the earlier ones; release removes
			// only the most recent ones.
			startHandle = markers.addPosition(matchStart, true);
			endHandle = markers.addPosition(matchEnd, !hasChanged);
			int t = mapObjectType(EditUtil.getAreaType(document, EditUtil.getCaretOffset(editor)));
			objectType = t;
			collectObjects(true);
			startOver = true;
			matchFound = false;
		}
		
		return startOver;
	}

	/**
	 * 收集可查找的对象，并判断是否存在其它查找区域
	 * 
	 * @param reset 是否记录选区已变化
	 */
	public void collectObjects(boolean reset) {
		// A non-empty selection sets hasChanged, and it stays set after that.
		if (reset && (getSelectionStart() != getSelectionEnd()))
			hasChanged = true;

		hasObjects = false;
		int type = editor.getViewType();
		// Other view types leave hasObjects false and keep the previous objects array.
		if (type == 0 || type == 25) {
			if (document.getLeftHeaderCount() > 0
					&& !TextEditUtil.isRunFlagSet(document)) {
				hasObjects = true;
			}
			if (document.getLeftFooterCount() > 0
					&& !TextEditUtil.isRunFlagSet(document)) {
				hasObjects = true;
			}
			if (document.getHeaderCount() > 0) {
				hasObjects = true;
			}
			if (document.getFooterCount() > 0) {
				hasObjects = true;
			}

			ISolidObject[] _obj = ShapeLayoutUtil.getVisibleObjects(document,
					true);
			List<ISolidObject> objList = new ArrayList<ISolidObject>();
			int num = _obj != null ? _obj.length : 0;
			for (int i = 0; i < num; i++) {
				// An object is searchable if it has no cell style, is not a special object, or is
				// special but passes BorderUtil.isSearchable.
				CellStyle style = (CellStyle) _obj[i].getDataByPointer(); 
				if (style == null) {
					
					objList.add(_obj[i]);
					continue;
				} else {

					if (!ObjectRenderUtil.isSpecialObject(_obj[i])) {
						objList.add(_obj[i]);
					} else {
	
						if (BorderUtil.isSearchable(_obj[i])) {
							objList.add(_obj[i]);
						}
					}
				}
			}

			Object[] obj = objList.toArray();
			if (obj != null && obj.length > 0) {
				objects = new ISolidObject[obj.length];
				for (int i = 0; i < objects.length; i++) {
					objects[i] = (ISolidObject) obj[i];
				}
			}
			// An empty list leaves any earlier array in place, so hasObjects can still become true
			// from objects collected before.
			if (objects != null) {
				objectIndex = 0;
				hasObjects = true;
			}
		}
	}

	/**
	 * 映射文档对象类型
	 * @param type 区域类型
	 * @return 对应的查找模式，无对应时为 -1
	 */
	public int mapObjectType(int type) {
		// Maps area types 0, 5, 6, 3, 4, 1 and 2 to MODE_MAIN, MODE_OBJ, MODE_NOTE, MODE_HEADER,
		// MODE_FOOTER, MODE_HEADER_LEFT and MODE_FOOTER_LEFT.
		if (type == 0) {
			return 0;
		} else if (type == 5) {
			return 1;
		} else if (type == 6) {
			return 6;
		} else if (type == 3) {
			return 2;
		} else if (type == 4) {
			return 3;
		} else if (type == 1) {
			return 4;
		} else if (type == 2) {
			return 5;
		}
		return -1;
	}

	/**
	 * 释放被占用的资源
	 */
	public void release() {
		if (objects != null) {
			objects = null;
		}
		// Removes all five registry handles before the reference is dropped.
		if (markers != null) {
			markers.removePosition(startHandle);
			markers.removePosition(endHandle);
			markers.removePosition(anchorHandle);
			markers.removePosition(startIndex);
			markers.removePosition(endIndex);
			markers = null;
		}
		if (editor != null) {
			// Disposes the editor as well, and nulls document and view; this must therefore be the
			// last call on the engine.
			editor.dispose();
			editor = null;
		}
		document = null;
		textView = null;
		context = null;
	}
}
