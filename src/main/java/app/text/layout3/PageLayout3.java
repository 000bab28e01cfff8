/*
 * Lays out, positions and paints boxes that show comment and revision entries next to the text,
 * and keeps each paragraph's list of those boxes up to date. processRange asks the comment handler
 * (handler 22) for entries and passes each active one to processItem. processItem builds a
 * RulerIndentMarker with a header, lays the referenced text out inside it and registers it in
 * ParaStyle.children and on the ParagraphView. Later calls such as relayoutItem, layoutLines,
 * paintItems, collectItems and adjustSelection work on those registered boxes. State moves between
 * calls through the caller's style objects: charStyle.autoSpace and charStyle.effects are changed
 * and put back, and removeItems records a range in shapeStyle (pendingRange, startTime, endTime)
 * that the next processRange picks up and then clears.
 */
package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.edit.format.FieldSpan;
import app.attrs.FormatOptions;
import app.attrs.Searcher;
import app.edit.shape.ShapeLookup;
import app.shape.ShapeObject;
import app.layout.flow.TableLayout;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.office.doc.view.TextLeaf;
import app.layout.pagestate.TextFlowEditor;
import g.a9.view.DocumentPanel;
import app.editor.input.TextContent;
import app.text.engine.comment.CommentHandler;
import app.text.engine.link.LinkRemover;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.BitUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.doors.AttrDescriptor;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Its only field is the shared instance, so all layout state lives in the CharStyle, ParaStyle and
 * ShapeStyle objects that callers pass in.
 */
public class PageLayout3 {

	private static PageLayout3 instance = null;

	/**
	 * 单例模式获取对象
	 */
	public static synchronized PageLayout3 getInstance() {
		// Because the method is synchronized, the null check and the creation happen as one step,
		// so callers that arrive together on the first use share a single instance.
		if (instance == null) {
			instance = new PageLayout3();
		}
		return instance;
	}

	/**
	 * Lays out the boxes for the entries that affect one text range. Any range carried over from
	 * the previous paragraph is handled first, then entries starting at startPos. When flags has
	 * bit 29 set, which is what processItem passes to its nested layout, the method returns at
	 * once. autoSpace is then left false. On the other paths it ends true.
	 */
	public void processRange(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun startRun,
							 TextRun endRun, ParagraphView layoutNode, long startPos, long endPos, int flags, int n) {
		charStyle.autoSpace = false;
		if (FlagUtil.isSet(flags, 29)) {
			return;
		}
		Object[] comments = null;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
		// 处理上一段落遗留的未完成范围
		if (shapeStyle.pendingRange && TextEditUtil.getTypeBits(startPos) == TextEditUtil.getTypeBits(shapeStyle.startTime)) {
			doc.getLeafElement(startPos).getCachedAttr();
			long pos = shapeStyle.startTime;
			boolean hasComment = true;
			// This starts as true when startPos lies before the end of the carried-over range. It
			// is recomputed from entry starts below, and when it ends up true the regular query
			// further down is skipped.
			boolean containsStartPos = startPos < shapeStyle.endTime;
			// Asks again from pos for as long as the last batch moved pos forward. An empty batch
			// moves one position ahead, but only while hasContinuation holds there.
			while (pos < shapeStyle.endTime && hasComment) {
				hasComment = false;
				Object[] result = ((CommentHandler) doc.getHandler(22)).getCommentLayout().getCommentRuns(doc, pos,
						shapeStyle.endTime, true);
				if (result != null && result.length > 0) {
					// Each entry takes five slots. Slot 0 is the start (Long), slot 1 the end
					// (Long), slot 2 the type (Byte) and slot 4 an active flag (Boolean). Slot 3
					// is not read here.
					for (int i = 0; i < result.length; i += 5) {
						if (!(Boolean) result[i + 4]) {
							continue;
						}
						TextRun runAt = doc.getLeafElement((Long) result[i]);
						TextRun runEnding = doc.getRunEndingAt((Long) result[i]);
						if (i == 0 || !containsStartPos) {
							containsStartPos = (Long) result[i] >= startPos;
						}
						byte type = (Byte) result[i + 2];
						if (type == 1 || type == 2) {
							if (result[i] == result[i + 1]) {
								break;
							}
							// Moving pos to the end of this entry makes the next getCommentRuns
							// call resume after it, so the loop makes progress.
							pos = (Long) result[i + 1];
							hasComment = true;
							// An entry of type 1 or 2 for which checkOverlap returns 1 still moves
							// pos forward, but no box is laid out for it.
							if (styleManager.checkOverlap(runAt, runEnding, -294) == 1) {
								continue;
							}
						}
						if (type == 12) {
							runAt = doc.getLeafElement((Long) result[i]);
						}
						// Entries of type 17 are not laid out in this carry-over pass. They are
						// handled only by the regular query below.
						if (type != 17) {
							processItem(doc, charStyle, paraStyle, shapeStyle, runEnding, runAt, layoutNode,
									(Long) result[i], (Long) result[i + 1], flags, i, result);
							// While the document is mutating, the node is flagged the first time
							// it receives a box.
							if (doc.isMutating() && !layoutNode.hasCommentFlag()) {
								layoutNode.setCommentFlag(true);
							}
						}
					}
					continue;
				}
				if (!styleManager.hasContinuation(doc.getLeafElement(pos).getCachedAttr())) {
					break;
				}
				pos = doc.getNextPosition(pos);
				hasComment = true;
			}

			// Clears the carried-over state so that the next call does not repeat this range.
			shapeStyle.pendingRange = false;
			shapeStyle.startTime = -1L;
			charStyle.autoSpace = true;
			comments = null;
			if (containsStartPos) {
				return;
			}
		}

		//查询批注内容
		if (styleManager.getRevisions(endRun) != null
				|| (startPos == startRun.getStartOffset(doc) && styleManager.getRevisions(startRun) != null)) {
			comments = ((CommentHandler) doc.getHandler(22)).getCommentLayout().getCommentRuns(doc, startPos, -1L, false);
		}

		if (comments != null && comments.length != 0) {
			for (int i = 0; i < comments.length; i += 5) {
				if (!(Boolean) comments[i + 4]) {
					continue;
				}
				byte type = (Byte) comments[i + 2];
				// Types 1, 2 and 12 point endRun at the leaf at the entry's start. Type 17 points
				// startRun at the run ending there instead, and skips the entry when that run has
				// no revision document or when isSkippable reports it.
				if (type != 1 && type != 2) {
					if (type == 12) {
						endRun = doc.getLeafElement((Long) comments[i]);
					} else if (type == 17) {
						startRun = doc.getRunEndingAt((Long) comments[i]);
						if (RevisionTips.getRevisionDocument(startRun, null, doc) == null) {
							continue;
						}
						// autoSpace is true only while isSkippable runs, and is set back to false
						// on both outcomes.
						charStyle.autoSpace = true;
						if (LayoutUtils.isSkippable(doc, styleManager, charStyle, paraStyle, startRun)) {
							charStyle.autoSpace = false;
							continue;
						}
						charStyle.autoSpace = false;
					}
				} else {
					endRun = doc.getLeafElement((Long) comments[i]);
				}

				processItem(doc, charStyle, paraStyle, shapeStyle, startRun, endRun, layoutNode, (Long) comments[i],
						(Long) comments[i + 1], flags, i, comments);

				if (doc.isMutating() && !layoutNode.hasCommentFlag()) {
					layoutNode.setCommentFlag(true);
				}
			}
		}
		// Restores the value that was cleared on entry, on the normal exit path.
		charStyle.autoSpace = true;
	}

	/**
	 * Builds one box for the entry at comments[index] and adds it to layoutNode. It lays the
	 * entry's text out inside the box, one record per line or cell index, and then sizes the box.
	 * Types 1 and 2 lay out text of the current document. Every other type lays out the separate
	 * revision document returned by RevisionTips. charStyle.effects is swapped for a fresh
	 * FormatOptions during layout and put back before the method returns, once that swap has
	 * happened.
	 */
	public void processItem(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun startRun,
							TextRun endRun, ParagraphView layoutNode, long startPos, long endPos, int flags, int index,
							Object[] comments) {
		// Caps each paragraph style at 50 registered boxes. Further entries are silently dropped.
		if (paraStyle.children != null && paraStyle.children.size() >= 50) {
			return;
		}
		DocumentModel ownerDoc = doc;
		byte type = (Byte) comments[index + 2];
		Anchor anchor;
		// Positions with this type-bit value are looked up as shapes. A shape of object type 23
		// gets no box. For other shapes the anchor comes from the shape's own text editor, and a
		// type 1 or 2 box that already covers the shape's position stops a second one from being
		// made.
		if (TextEditUtil.getTypeBits(startPos) == 5764607523034234880L) {
			ISolidObject shape = ShapeLookup.findShape(doc, startPos);
			if (shape != null) {
				if (shape.getObjectType() == 23) {
					return;
				}
				long start = ShapeLayoutUtil.getPositionOf(doc, shape);
				anchor = LayoutUtils.getFirstAt(((TextContent) shape.getDataByPointer()).getEditor(),
						ShapeLayoutUtil.getPositionOf(doc, shape));
				if (anchor != null) {
					List items = getInstance().getItemsAt(anchor, start, doc);
					if (items != null && items.size() > 0) {
						return;
					}
				}
			} else {
				anchor = null;
			}
		} else {
			anchor = LayoutUtils.getAnchorOf(layoutNode);
		}

		// Without an anchor there is nowhere to place the box, so any carried-over range is
		// dropped as well.
		if (anchor == null) {
			shapeStyle.pendingRange = false;
			shapeStyle.startTime = -1L;
			shapeStyle.endTime = -1L;
			return;
		}

		// A padding of 6 is used three ways: as the first offset of the content, twice subtracted
		// from the available width, and twice added back when the box is sized.
		float startX = 6.0F;
		float startY = 6.0F;

		// p keeps the caller's start position, because startPos is replaced by the revision
		// document's range for types other than 1 and 2.
		long p = startPos;
		DocumentModel revDoc = null;
		RulerIndentMarker cellBorder;
		float lineWidth;
		if (type != 1 && type != 2) {
			if (type == 17) {
				revDoc = RevisionTips.getRevisionDocument(startRun, null, doc);
			} else {
				revDoc = RevisionTips.getRevisionDocument(endRun, startRun, doc);
			}
			if (revDoc == null) {
				return;
			}
			// 修订内容在独立文档中排版
			startPos = 5764607523034234880L;
			// The revision document's range starts at the fixed base and runs to its end position
			// minus one. The width is still measured in the owning document at p.
			endPos = startPos + revDoc.getEndPosition(startPos) - 1L;
			cellBorder = (RulerIndentMarker) DrawObjectFactory.createFromType(null, (short) 19, revDoc);
			cellBorder.initFromContexts(doc, revDoc, comments, index);
			// The width is the available width minus both paddings. For example, an available
			// width of 200 gives a lineWidth of 188.
			lineWidth = computeWidth(doc, p, anchor) - 2.0F * startX;
			// From here on doc is the revision document. ownerDoc keeps the owning document for
			// the header.
			doc = revDoc;
		} else {
			cellBorder = (RulerIndentMarker) DrawObjectFactory.createFromType(null, (short) 19, doc);
			cellBorder.initFromValues(doc, comments, index);
			lineWidth = computeWidth(doc, startPos, anchor) - 2.0F * startX;
		}
		layoutNode.addItem(cellBorder);
		// Bit 29 makes processRange return right away if the nested layout reaches it, so boxes
		// are not built inside a box.
		int layoutFlags = FlagUtil.set(flags, 29, true);

		float x = startX;
		float y = startY;

		float totalWidth = 0.0F;
		float totalHeight = 0.0F;
		float headWidth = 0.0F;
		float headHeight = 0.0F;

		// An anchor height of 0 is treated as unlimited. maxHeight is reduced by each record's
		// extent and ends the loop when it reaches 0.
		float maxHeight = anchor.getHeight() == 0.0F ? Float.MAX_VALUE : anchor.getHeight();

		boolean first = true;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();

		ShapeStyle shapeStyle2 = new ShapeStyle();
		// options holds the caller's effects so they can be restored. Both exits below assign them
		// back.
		FormatOptions options = charStyle.effects;

		charStyle.effects = new FormatOptions();

		resetFlags(type, charStyle.effects);

		// A tabLeader of 1 selects the vertical path, copied into ps with writingMode 7. All other
		// values use writingMode 0 and horizontal layout.
		ParaStyle ps = new ParaStyle();
		if (paraStyle.tabLeader == 1) {
			ps.tabLeader = 1;
			ps.writingMode = 7;
		} else {
			ps.writingMode = 0;
		}
		// cell and pooledFrameBorder2 hold the previous record and its border, so that adjacent
		// borders can be merged.
		LayoutNode cell = null;
		PooledFrameBorder pooledFrameBorder2 = null;
		PooledFrameBorder pooledFrameBorder = null;
		float deltaHeight = 0.0F;
		boolean update = false;

		// When a span covers the range, the indexes come from that span. Otherwise they are line
		// indexes of the document. lastPos is endPos minus one, so the end index is the one of the
		// last included position.
		TextRun span = Searcher.getSpanInRange(doc, startPos, endPos - startPos);
		long lastPos = endPos - 1L;
		AttrDescriptor cellData;
		int startIndex;
		int endIndex;
		if (span != null) {
			cellData = span.getCellData(doc);
			startIndex = (int) span.findIndexAt(doc, startPos);
			endIndex = (int) span.findIndexAt(doc, lastPos);
		} else {
			cellData = doc.getLeafElement(startPos).getCellData(doc);
			startIndex = TextEditUtil.findLineIndex(doc, startPos);
			endIndex = TextEditUtil.findLineIndex(doc, lastPos);
		}
		// The header sits at the padding origin. In vertical mode the content starts to the right
		// of it, and otherwise below it.
		CommentCreateInfo header = CommentCreateInfo.obtain(startRun);
		header.setPosition(x, y);
		header.initRevision(ownerDoc, startRun, shapeStyle, type, charStyle, paraStyle, p, (byte) 1, lineWidth,
				paraStyle.tabLeader == 1, null);
		if (paraStyle.tabLeader == 1) {
			headWidth = header.width3;
			x += headWidth;
		} else {
			headHeight = header.height3;
			y += headHeight;
		}
		cellBorder.setOverlay(header);

		// endTime keeps the requested end, because the special first record below stretches
		// endPos. It is put back once that record has been laid out.
		long endTime = endPos;
		// The loop covers startIndex to endIndex inclusive. It stops early when no run exists at
		// an index or when the height budget is used up.
		for (int m = startIndex; m <= endIndex && maxHeight > 0.0F; m++) {
			// Bit 30 marks the first record for the nested layout.
			layoutFlags = FlagUtil.set(layoutFlags, 30, first);

			TextRun run = (TextRun) CellLookup.getItemAt(cellData, m, 0);
			if (run == null) {
				break;
			}
			int order = styleManager.getOrder(run.getCachedAttr());
			LayoutElement item;
			// If the first run is special, or its order is -48 or 1, a record built from the run
			// ending just before the area end is laid out first. It is marked laid out, and its
			// extended endPos is used for it.
			if (first && (Searcher.isSpecialRun(doc, run) || order == -48 || order == 1)) {
				TextRun lastRun = doc.getRunEndingAt(doc.getAreaEnd(0L) - 1L);
				item = (LayoutElement) DrawObjectFactory.createRecord(styleManager, lastRun, doc, false, false);
				item.setChildCount((int) (lastRun.getEndOffset(doc) - 1L - lastRun.getStartOffset(doc)));
				first = false;
				item.setLaidOut(true);
				endPos = lastRun.getEndOffset(doc);
			} else {
				item = (LayoutElement) DrawObjectFactory.createRecord(styleManager, run, doc, false, false);
			}
			// The first ordinary record gets the distance from its run's start to startPos. For
			// example, a run starting at 100 with startPos 104 gives 4.
			if (first) {
				item.setChildCount((int) (startPos - run.getStartOffset(doc)));
				first = false;
			}
			item.setDirectionValue((short) 2);

			cellBorder.appendChild(item);
			try {
				DocumentModel prev = styleManager.getModel();
				// The style manager reads from the revision document only for this call, and its
				// previous owner is restored right after.
				if (revDoc != null) {
					styleManager.setOwner(revDoc);
				}
				styleManager.readCellStyle(charStyle.effects, run, shapeStyle2);
				styleManager.setOwner(prev);

				if (type == 1 || type == 2) {
					shapeStyle2.arrowType = 5;
					shapeStyle2.rotation = 1.2F;
				}

				shapeStyle2.rounded = false;
				pooledFrameBorder = FlowPainter.layoutBorder(cell, item, ps, shapeStyle2, (short) 2, true);

				// Each side size is the border's fixed part plus its measured size, stored in the
				// ShapeStyle fields the layout reads.
				if (pooledFrameBorder != null) {
					shapeStyle2.lineWidth = pooledFrameBorder.fixedTop + pooledFrameBorder.getLeftSize();
					shapeStyle2.miterLimit = pooledFrameBorder.fixedBottom + pooledFrameBorder.getRightSize();
					shapeStyle2.dashLength = pooledFrameBorder.fixedLeft + pooledFrameBorder.getTopSize();
					shapeStyle2.scale = pooledFrameBorder.fixedRight + pooledFrameBorder.getBottomSize();
				}

				// 相邻边框合并时扣除上一段的下边距
				if (pooledFrameBorder2 != null && pooledFrameBorder != null && pooledFrameBorder2.locked) {
					// The previous locked border's bottom is taken back from y and returned to the
					// budget. When the new border has alignment 0, its fixedLeft is added instead
					// and kept in deltaHeight, which is written into the previous border after
					// this record is laid out.
					float bottom = pooledFrameBorder2.fixedRight + pooledFrameBorder2.getBottomSize();
					y -= bottom;
					maxHeight += bottom;
					deltaHeight = 0.0F;
					if (pooledFrameBorder.alignment == 0) {
						y += pooledFrameBorder.fixedLeft;
						maxHeight -= pooledFrameBorder.fixedLeft;
						deltaHeight = pooledFrameBorder.fixedLeft;
					}
					update = true;
				} else {
					deltaHeight = 0.0F;
					update = false;
				}

				// A table record that reaches outside the range is set as the current table run
				// during layout. The finally block below clears it even when layout throws.
				if (item.getNodeType() == 4 && (item.getStartPos(doc) < startPos || item.getEndPos(doc) > endPos)) {
					styleManager.setCurrentTableRun(item.getModel());
				}
				if (item.getNodeType() == 4) {
					// A table wholly inside the range takes its own bounds when no outer range is
					// pending. Otherwise it inherits the caller's pending range.
					if (item.getStartPos(doc) >= startPos && item.getEndPos(doc) <= endPos && shapeStyle.startTime == -1L
							&& shapeStyle.endTime == -1L) {
						shapeStyle2.startTime = item.getStartPos(doc);
						shapeStyle2.endTime = item.getEndPos(doc);
					} else {
						shapeStyle2.startTime = shapeStyle.startTime;
						shapeStyle2.endTime = shapeStyle.endTime;
					}
				}

				// A record that follows a table is pushed down by half the padding (3).
				if (cell != null && cell.getNodeType() == 4) {
					y += startY / 2.0F;
				}

				try {
					if (paraStyle.tabLeader == 1) {
						FlowPainter.layoutVertical(doc, charStyle, ps, shapeStyle2, item, new Vector<>(), new Vector<>(), x, y,
								maxHeight, lineWidth, endPos, true, layoutFlags);
					} else {
						FlowPainter.layoutHorizontal(doc, charStyle, ps, shapeStyle2, item, new Vector<>(), new Vector<>(), x, y,
								lineWidth, maxHeight, endPos, true, layoutFlags);
					}
				} finally {
					styleManager.setCurrentTableRun(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			item.setDisabled(false);
			if (update) {
				pooledFrameBorder2.setBottomEmpty(true);
				pooledFrameBorder2.fixedRight = deltaHeight;
			}

			cell = item;
			pooledFrameBorder2 = pooledFrameBorder;

			float widthPara = item.getExtent((byte) 0);
			float heightPara = item.getExtent((byte) 1);

			LayoutNode decoration = item.getDecoration();
			// For a single-index range whose record has a height of exactly 1, a header
			// decoration's height is used if it is larger.
			if (startIndex == endIndex && decoration != null && decoration instanceof CommentCreateInfo && heightPara == 1.0F) {
				heightPara = Math.max(heightPara, decoration.getExtent((byte) 1));
			}

			if (paraStyle.tabLeader == 1) {
				x += widthPara;
				// Vertical layout adds the header width for every record, except a type 1 record
				// that is 1 wide. Horizontal layout adds the header height only for the first
				// index. For example, heights of 20 and 15 with a header height of 10 give a total
				// of 45.
				totalWidth += widthPara + (widthPara == 1.0F && type == 1 ? 0.0F : headWidth);
				maxHeight -= widthPara;
			} else {
				y += heightPara;
				totalHeight += heightPara + (m == startIndex ? heightPara == 1.0F && type == 1 ? 0.0F : headHeight : 0.0F);
				maxHeight -= heightPara;
			}
			// The special first record sets isLaidOut. Stepping m back repeats the same index as
			// an ordinary record with the original end.
			if (item.isLaidOut()) {
				m--;
				endPos = endTime;
			}
			if (item.getLayoutCache() != null) {
				item.getLayoutCache().commit();
			}
		}

		// A total height of exactly 1 leaves the box unregistered and unsized. In vertical mode
		// totalHeight stays 0, so this check only applies to horizontal layout.
		if (totalHeight == 1.0F) {
			charStyle.effects = options;
			return;
		}

		if (paraStyle.children == null) {
			paraStyle.children = new Vector<>();
		}
		if (!paraStyle.children.contains(cellBorder)) {
			paraStyle.children.add(cellBorder);
		}
		charStyle.effects = options;
		cellBorder.setOffset(lineWidth, totalHeight);
		// Types 1 and 2 are trimmed by 2 and 3 on top of the paddings. For example, lineWidth 188
		// and totalHeight 45 give 198 × 54 for type 1 and 200 × 56 for other types.
		if (type != 1 && type != 2) {
			if (paraStyle.tabLeader == 1) {
				cellBorder.setSize(totalWidth + startX * 2.0F - 1.0F, lineWidth + startY * 2.0F);
			} else {
				cellBorder.setSize(lineWidth + startX * 2.0F, totalHeight + startY * 2.0F - 1.0F);
			}
		} else if (paraStyle.tabLeader == 1) {
			cellBorder.setSize(totalWidth + startX * 2.0F - 3.0F, lineWidth + startY * 2.0F - 2.0F);
		} else {
			cellBorder.setSize(lineWidth + startX * 2.0F - 2.0F, totalHeight + startY * 2.0F - 3.0F);
		}

		// The limit is tied to the final height.
		cellBorder.setLimit(cellBorder.getHeight());
		shapeStyle2.clearAll();
		ps.clearRefs();
	}

	/**
	 * Lays out an existing box again after its header or width changes. Only its first child of
	 * node type 3 has its text laid out again. Mode 2 puts the text beside a header that shows an
	 * author name. Other modes put it below the header. charStyle.effects is swapped and restored
	 * the same way as in processItem.
	 */
	public void relayoutItem(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, AttrStyleManager styleManager,
			RulerIndentMarker cellBorder, int mode) {
		CommentCreateInfo header = cellBorder.getOverlay();
		long startTime = cellBorder.getStartPos(doc);
		byte type = cellBorder.getShapeType();
		DocumentModel doc2 = cellBorder.getDocument();

		if (mode == 2) {
			String tagName = "";
			// For types other than 17, the author comes from the last revision record whose value
			// equals the box type. For type 17 it comes from the first record of the run ending at
			// the box start. With no match the header is empty.
			if (type != 17) {
				int[] cmtIds = styleManager.getRevisions(doc.getLeafElement(startTime));
				int size = styleManager.countRecords(cmtIds);
				for (int i = 0; i < size; i++) {
					if (styleManager.getRecordValue(cmtIds, i) == type) {
						tagName = styleManager.getRevisionAuthor(cmtIds, i);
					}
				}
			} else {
				int[] cmtIds = styleManager.getRevisions(doc.getRunEndingAt(startTime));
				if (styleManager.countRecords(cmtIds) > 0) {
					tagName = styleManager.getRevisionAuthor(cmtIds, 0);
				}
			}

			header.setText(tagName);
			header.setSize(header.getFontObject().stringWidth(tagName), header.height3);
		} else {
			header.initRevision(doc, null, null, type, charStyle, paraStyle, startTime, (byte) 1,
					cellBorder.getWidth(), false, null);
		}

		LayoutNode item = cellBorder.getFirstChild();

		if (item != null && item.getNodeType() == 3) {
			LayoutElement cell = (LayoutElement) item;
			// Bits 2, 8 and 4 are set through BitUtil and bits 29 and 30 through FlagUtil. Bit 29
			// keeps the nested layout from building boxes.
			int flags2 = FlagUtil.set(
					FlagUtil.set(
							BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(0, 2, true), 8, true), 4, true),
							29, true),
					30, true);

			TextRun run = cell.getModel();
			ShapeStyle shapeStyle2 = new ShapeStyle();
			FormatOptions options = charStyle.effects;
			charStyle.effects = new FormatOptions();
			resetFlags(type, charStyle.effects);

			ParaStyle ps = new ParaStyle();
			ps.writingMode = 0;
			try {
				DocumentModel prev = styleManager.getModel();
				// The style manager reads from the box's own document only while the cell style is
				// read.
				styleManager.setOwner(doc2);
				styleManager.readCellStyle(charStyle.effects, run, shapeStyle2);
				styleManager.setOwner(prev);

				if (type == 1 || type == 2) {
					shapeStyle2.arrowType = 5;
					shapeStyle2.rotation = 1.2F;
				}

				shapeStyle2.rounded = false;
				PooledFrameBorder cellFrameBorder = (PooledFrameBorder) cell.getBorderDecor();

				if (cellFrameBorder != null) {
					shapeStyle2.lineWidth = cellFrameBorder.fixedTop + cellFrameBorder.getLeftSize();
					shapeStyle2.miterLimit = cellFrameBorder.fixedBottom + cellFrameBorder.getRightSize();
					shapeStyle2.dashLength = cellFrameBorder.fixedLeft + cellFrameBorder.getTopSize();
					shapeStyle2.scale = cellFrameBorder.fixedRight + cellFrameBorder.getBottomSize();
				}
				long endTime = cell.getEndPos(doc2);
				float textX;
				float textY;
				if (mode == 2) {
					flags2 = FlagUtil.set(flags2, 11, true);
					// The text starts at least 100 from the left, or after the header if that
					// reaches further. For example, a header at 6 that is 40 wide gives 100. In a
					// box 140 wide only 40 would remain, which is under 55, so the text moves to
					// 145 and the width passed becomes max(1, -5) = 1.
					textX = header.startX + header.width3 > 100.0F ? header.startX + header.width3 : 100.0F;
					if (cellBorder.getWidth() - textX < 55.0F) {
						textX = cellBorder.getWidth() + 5.0F;
					}
					textY = header.startY;
				} else {
					textX = 6.0F;
					textY = 6.0F + header.height3;
				}

				FlowPainter.layoutHorizontal(doc2, charStyle, ps, shapeStyle2, cell, new Vector<>(), new Vector<>(), textX,
						textY, Math.max(1.0F, cellBorder.getWidth() - textX),
						mode == 2 ? cellBorder.getHeight() : paraStyle.top, endTime, true, flags2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			cell.setDisabled(false);
			// The cache is committed only when it is not committed already.
			if (cell.getLayoutCache() != null && !cell.getLayoutCache().isCommitted()) {
				cell.getLayoutCache().commit();
			}

			// Mode 2 makes the box fit the taller of the header and the first paragraph, plus 9.
			// Mode 0 uses the bottom offset. Other modes keep the size.
			if (mode == 2) {
				float paraHeight = cell.getFirstChild().getExtent((byte) 1);
				cellBorder.setSize(cellBorder.getWidth(), Math.max(header.height3, paraHeight) + 12.0F - 3.0F);
			} else if (mode == 0) {
				cellBorder.setSize(cellBorder.getWidth(), cellBorder.getBottomOffset());
			}
			charStyle.effects = options;
			shapeStyle2.clearAll();
			ps.clearRefs();
		}
	}

	/**
	 * Paints the boxes in items that meet the clip. Boxes anchored at positions of two type-bit
	 * classes turn clipping on first, unless painting goes to canvas device graphics or a
	 * PooledGraphics. The caller's clipping setting is restored after the loop.
	 */
	public void paintItems(FontConfig g, LayoutParams pg, float x, float y, float scale, List items, DocumentModel doc,
			boolean isCanvasDeviceGraphics) {
		Rectangle clip = g.getClipBounds();
		Rectangle narrowRange = new Rectangle(clip);
		// The clip is moved into box coordinates: the scaled offset is subtracted, and the result
		// is divided by scale in the test. For example, clip x 300 with x = 100 and scale 2
		// becomes 100, which is 50 in box units.
		narrowRange.x -= x * scale;
		narrowRange.y -= y * scale;

		boolean isClipping = g.isClipText();
		for (int i = 0; i < items.size(); i++) {
			RulerIndentMarker cellBorder = (RulerIndentMarker) items.get(i);
			if (cellBorder.intersects(narrowRange.x / scale, narrowRange.y / scale, narrowRange.width / scale,
					narrowRange.height / scale)) {
				long pos = cellBorder.getStartPos(doc);
				ISolidObject solidData = ShapeLookup.findShape(doc, pos);
				if (solidData != null) {
					// A box inside a shape is classed by the shape's anchor position, not by its
					// own position.
					pos = ShapeLayoutUtil.getPositionOf(doc, solidData);
				}
				if (TextEditUtil.getTypeBits(pos) != 1152921504606846976L
						&& TextEditUtil.getTypeBits(pos) != 2305843009213693952L) {
					cellBorder.paint(g, pg, x, y, scale);
				} else {
					// Once clipping is turned on here, it stays on for later boxes in the loop
					// until the restore after it.
					g.setClipping(!isCanvasDeviceGraphics && !(g instanceof PooledGraphics));
					cellBorder.paint(g, pg, x, y, scale);
				}
			}
		}
		g.setClipping(isClipping);
	}

	/**
	 * Gathers the boxes from gs and ts that belong on anchor and points each of them at anchor as
	 * its frame. It returns null when either list is null. A box is considered only when it has a
	 * node-type-3 ancestor that is still attached to a parent, and a box is never added twice.
	 */
	public List collectItems(Anchor anchor, DocumentModel doc, List gs, List ts) {
		if (gs == null || ts == null) {
			return null;
		}
		List result = new Vector<>();

		int size = gs.size();
		for (int i = 0; i < size; i++) {
			RulerIndentMarker cellBorder = (RulerIndentMarker) gs.get(i);
			LayoutNode cell = cellBorder.getParent();
			while (cell != null && cell.getNodeType() != 3) {
				cell = cell.getParent();
			}
			if (cell != null && cell.getParent() != null && !result.contains(cellBorder)) {
				long pos = cell.getStartPos(doc);
				// A gs box is kept when the anchor contains its cell's start, or when that start
				// has non-zero type bits.
				if (anchor.containsOffset(cell.getStartPos(doc), false) || TextEditUtil.getTypeBits(pos) != 0L) {
					result.add(cellBorder);
					cellBorder.setFrame((CellBorder) anchor);
				}
			}
		}

		long start = LayoutUtils.getMinPos(anchor, doc);
		long end = LayoutUtils.getMaxPos(anchor, doc);
		if (ts == null) {
			return result;
		}

		size = ts.size();
		for (int i = 0; i < size; i++) {
			RulerIndentMarker cellBorder = (RulerIndentMarker) ts.get(i);
			LayoutNode cell = cellBorder.getParent();
			while (cell != null && cell.getNodeType() != 3) {
				cell = cell.getParent();
			}
			// A ts box without an attached cell, or one already collected, is not added. Instead
			// the layout caches of its children are invalidated.
			if (cell == null || cell.getParent() == null || result.contains(cellBorder)) {
				LayoutNode item = cellBorder.getFirstChild();
				while (item != null) {
					if (((LayoutElement) item).getLayoutCache() != null) {
						((LayoutElement) item).getLayoutCache().invalidate();
					}
					item = item.getNext();
				}
				continue;
			}

			LayoutNode parent = cell.getParent();

			// Boxes inside a text frame (node type 18) are tested against the position of the
			// frame's root shape. Frames without a solid object and detached roots (negative
			// position) are skipped.
			if (parent.getNodeType() == 18) {
				ISolidObject shapeObject = ((TextFrame) parent).getSolidObject();
				if (shapeObject == null) {
					continue;
				}
				long pos = doc.getPosition(shapeObject.getPositionID());

				ISolidObject shapeObject2 = ShapeUtil.getRootParent(shapeObject);

				if (shapeObject2 != null && doc.getPosition(shapeObject2.getPositionID()) < 0L) {
					continue;
				}
				if (shapeObject2 != null) {
					pos = doc.getPosition(shapeObject2.getPositionID());
				}
				// Positions with zero type bits must fall in the anchor's half-open range [start,
				// end).
				if (TextEditUtil.getTypeBits(pos) == 0L && (pos < start || pos >= end)) {
					continue;
				}
				boolean intersect = false;
				for (Object obj : result) {
					RulerIndentMarker tempBorder = (RulerIndentMarker) obj;
					byte type = tempBorder.getShapeType();
					// A frame box is dropped when its position lies inside a type 1 or 2 box that
					// is already collected.
					if (pos >= tempBorder.getStartPos(doc) && pos < tempBorder.getEndPos(doc)
							&& (type == 1 || type == 2)) {
						intersect = true;
						break;
					}
				}
				if (!intersect) {
					result.add(cellBorder);
					cellBorder.setFrame((CellBorder) anchor);
				}
			} else {
				result.add(cellBorder);
				cellBorder.setFrame((CellBorder) anchor);
			}
		}
		return result;
	}

	/**
	 * Sets the effects used for text inside a box to a fixed pattern. Types other than 1 and 2
	 * also clear flagE through flagT. flagAbigN is set for every type, and the tag-type lookups
	 * below depend on it.
	 */
	public static void resetFlags(byte type, FormatOptions options) {
		options.flagBigA = false;
		options.flagBigB = false;
		options.flagBigC = false;
		options.flagBigD = false;
		options.flagBigE = false;
		options.flagBigF = false;
		options.flagBigG = false;
		options.flagBigH = false;
		options.flagBigI = false;
		options.flagBigJ = false;
		options.flagBigK = false;
		options.flagBigL = false;
		options.flagBigM = false;
		options.flagBigO = false;
		options.flagBigP = false;
		options.flagBigQ = false;
		options.flagBigR = false;
		options.flagBigS = false;
		options.flagBigT = false;
		options.flagBigU = false;
		options.flagBigV = true;
		options.flagBigW = true;
		options.flagBigX = true;
		options.flagBigY = true;
		options.flagBigZ = true;
		options.flagA0 = true;
		options.flagA1 = true;
		options.flagA2 = true;
		options.flagA3 = false;
		options.flagT = false;
		options.flagD = true;
		if (type != 1 && type != 2) {
			options.flagE = false;
			options.flagF = false;
			options.flagG = false;
			options.flagH = false;
			options.flagI = false;
			options.flagJ = false;
			options.flagK = false;
			options.flagL = false;
			options.flagM = false;
			options.flagN = false;
			options.flagO = false;
			options.flagP = false;
			options.flagQ = false;
			options.flagR = false;
			options.flagS = false;
			options.flagT = false;
		}
		options.flagAbigN = true;
	}

	/**
	 * Clamps a negative start to 0. In width mode 0, when the node is not under a root of node
	 * type 47 and an editor is active, a position inside a shape is replaced by the shape's anchor
	 * position before the width is computed.
	 */
	private float computeWidth(DocumentModel doc, long startPos, LayoutNode layoutNode) {
		long pos = Math.max(0L, startPos);
		int mode = ((WpDocument) doc).getRevisionTracker().getWidthValue();
		if (mode == 0) {
			boolean inTable = false;
			if (layoutNode != null) {
				Container2 root = layoutNode.getRootLayout();
				if (root != null && root.getNodeType() == 47) {
					inTable = true;
				}
			}
			if (!inTable && EditorHelper.getActiveEditor(doc.getViewHolder().getHolder().getKey()) != null) {
				ISolidObject shape = ShapeLookup.findShape(doc, pos);
				if (shape != null) {
					pos = ShapeLayoutUtil.getPositionOf(doc, shape);
				}
			}
		}
		return computeAvailableWidth(doc, pos, layoutNode, mode);
	}

	/**
	 * Returns the width available for a box, never less than 80. Mode 1 converts the tracker's
	 * zoom value to pixels. Mode 0 starts from a width in pixels and scales it. Any other mode
	 * leaves the width at 0, which gives 80.
	 */
	public static float computeAvailableWidth(DocumentModel doc, long startPos, LayoutNode layoutNode, int mode) {
		float width = 0.0F;
		if (mode == 1) {
			width = DlgUtility.toPixels(((WpDocument) doc).getRevisionTracker().getZoom());
		} else if (mode == 0) {
			boolean fromCellPara = false;
			boolean useHeight = false;
			float pageWidth = 0.0F;
			float pageHeight = 0.0F;
			AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
			Container2 rootLayout = layoutNode != null ? layoutNode.getRootLayout() : null;

			if (layoutNode != null && rootLayout != null && rootLayout.getNodeType() == 47) {
				ParaStyle paraStyle = ((ParagraphNode) rootLayout).getParaStyle();
				float contentWidth = paraStyle.contentWidth;
				float right = paraStyle.rightIndent;
				float left = paraStyle.leftIndent;
				float diff = right - left;
				// Under a root of node type 47, the width is the content width minus the absolute
				// gap between the right and left indents. For example, 400 with indents 30 and 10
				// gives 380.
				pageWidth = diff > 0.0F ? contentWidth - diff : contentWidth + diff;
				fromCellPara = true;
			}
			if (!fromCellPara) {
				TextRun curRun = doc.getLeafElement(startPos);
				LayoutDispatcher dispatcher = rootLayout != null ? rootLayout.getDispatcher() : null;
				boolean isTable = false;
				if (layoutNode != null && layoutNode.getNodeType() == 4) {
					isTable = true;
				}
				// When the node is not a table and the dispatcher has a layout helper, the run is
				// passed through applyParaStyle first.
				if (dispatcher != null && !isTable && ((LayoutBase) dispatcher).layoutHelper != null) {
					curRun = ((LayoutBase) dispatcher).applyParaStyle(curRun);
				}
				if (TextEditUtil.getTypeBits(startPos) == 4611686018427387904L
						&& (styleManager.getDocCellMode((WpDocument) doc) == 1 || styleManager.getRunCellMode(curRun) == 1)) {
					curRun = doc.getLeafElement(doc.getParagraphEnd(0L) - 1L);
				}

				CellRef runKey = curRun.getCachedAttr();
				byte layoutType = (byte) styleManager.getLayoutType((CellRef) doc);

				short[] sectionAttrs = styleManager.getSectionAttrs(runKey);
				short[] pageAttrs = styleManager.getOutlinePattern(runKey);
				int gutterMode = styleManager.getGutterMode(sectionAttrs);
				styleManager.prepareStyle(runKey);
				useHeight = false;
				pageWidth = styleManager.getPageWidth(pageAttrs) * DlgUtility.POINT_TO_PIXEL;
				pageHeight = styleManager.getPageHeight(pageAttrs) * DlgUtility.POINT_TO_PIXEL;
				// Layout type 2 halves the page width when gutterMode is 0. Types 3 and 4 always
				// halve it.
				switch (layoutType) {
					case 2:
						if (gutterMode == 0) {
							pageWidth /= 2.0F;
						}
						break;
					case 3:
					case 4:
						pageWidth /= 2.0F;
						break;
					default:
						break;
				}
				float leftMargin = styleManager.getLeftMargin(sectionAttrs) * DlgUtility.POINT_TO_PIXEL;
				float rightMargin = styleManager.getRightMargin(sectionAttrs) * DlgUtility.POINT_TO_PIXEL;
				float topMargin = styleManager.getTopMargin(sectionAttrs) * DlgUtility.POINT_TO_PIXEL;
				float bottomMargin = styleManager.getBottomMargin(sectionAttrs) * DlgUtility.POINT_TO_PIXEL;
			}
			// The page width is scaled by zoom percent, and the integer part of DPIAdjust(24) in
			// pixels is subtracted. For example, 600 at zoom 100 becomes 600 minus that amount.
			width = (useHeight ? pageHeight : pageWidth) * (((WpDocument) doc).getRevisionTracker().getZoom() / 100.0F)
					- (int) (UIConstants.DPIAdjust(24) * DlgUtility.POINT_TO_PIXEL);
		}
		return Math.max(width, 80.0F);
	}

	/**
	 * Decides whether boxes are shown. Color type 1 rules them out. Then atts.dirty, or view mode
	 * 0 or 2 when atts is null, must hold. There must also be layout-cache matches for code 65, or
	 * comment normal mode must be on. After that, the result is true only in comment normal mode,
	 * or in a read-only view whose panel is missing or read-only.
	 */
	public static boolean isShowable(TextEditor editor, DocumentModel doc, CharStyle atts) {
		if (((WpDocument) doc).getRevisionTracker().getColorType() == 1) {
			return false;
		}
		boolean showable;
		if (atts != null) {
			showable = atts.dirty;
		} else {
			int mode = doc.getViewMode();
			showable = mode == 0 || mode == 2;
		}
		if (!showable) {
			return false;
		}
		showable = CellLookup.countMatches(doc.getLayoutCache(), 65) > 0;

		boolean isCommentNormalMode = ((CommentHandler) doc.getHandler(22)).getCommentLayout().isCommentEnabled(editor);

		if (!showable && !isCommentNormalMode) {
			return false;
		}

		DocumentPanel docPanel = (DocumentPanel) EditorHelper.getParentDocView(editor);
		if (LayoutUtils.isReadOnlyView(doc) && (docPanel == null || docPanel.isReadOnly()) || isCommentNormalMode) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the shape type of the nearest ancestor of node type 54, or -1 when flagAbigN is off
	 * or no such ancestor exists.
	 */
	public byte getLeafTagType(CharStyle charStyle, TextLeaf leaf) {
		if (charStyle.effects.flagAbigN) {
			LayoutNode row = leaf;
			while (row != null && row.getNodeType() != 54) {
				row = row.getParent();
			}
			if (row != null) {
				return ((RulerIndentMarker) row).getShapeType();
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Works like getLeafTagType, but starts the upward walk from any layout node.
	 */
	public byte getNodeTagType(CharStyle charStyle, LayoutNode row) {
		if (charStyle.effects.flagAbigN) {
			while (row != null && row.getNodeType() != 54) {
				row = row.getParent();
			}
			if (row != null) {
				return ((RulerIndentMarker) row).getShapeType();
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Returns the first type 1 or 2 box on anchor whose start equals startTime. A true ignoreHead
	 * returns null without searching.
	 */
	public RulerIndentMarker findItemByStart(Anchor anchor, long startTime, boolean ignoreHead, DocumentModel doc) {
		if (anchor == null) {
			return null;
		}
		if (ignoreHead) {
			return null;
		}
		List items = anchor.getItems();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
				byte type = tmpComment.getShapeType();
				if (!(type == 1 || type == 2)) {
					continue;
				}
				if (tmpComment.getStartPos(doc) == startTime) {
					return tmpComment;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first type 1 or 2 box on anchor whose end equals endTime. A true ignoreEnd
	 * returns null without searching.
	 */
	public RulerIndentMarker findItemByEnd(Anchor anchor, long endTime, boolean ignoreEnd, DocumentModel doc) {
		if (anchor == null) {
			return null;
		}
		if (ignoreEnd) {
			return null;
		}
		List items = anchor.getItems();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
				byte type = tmpComment.getShapeType();
				if (!(type == 1 || type == 2)) {
					continue;
				}
				if (tmpComment.getEndPos(doc) == endTime) {
					return tmpComment;
				}
			}
		}
		return null;
	}

	/**
	 * Passes true, so only type 1 and 2 boxes are returned.
	 */
	public List getItemsAt(Anchor anchor, long pos, DocumentModel doc) {
		return collectItemsAt(anchor, pos, doc, true);
	}

	/**
	 * Collects the boxes whose half-open range [start, end) holds pos, optionally only types 1 and
	 * 2. It gives null for a null anchor and an empty list when nothing matches.
	 */
	public List collectItemsAt(Anchor anchor, long pos, DocumentModel doc, boolean ignoreBookmark) {
		if (anchor == null) {
			return null;
		}
		List tmpComments = new Vector<>();
		List items = anchor.getItems();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
				if (pos < tmpComment.getStartPos(doc) || pos >= tmpComment.getEndPos(doc)) {
					continue;
				}
				byte type = tmpComment.getShapeType();
				if (ignoreBookmark && type != 1 && type != 2) {
					continue;
				}
				tmpComments.add(tmpComment);
			}
		}
		return tmpComments;
	}

	/**
	 * Returns the first type 1 or 2 box holding pos. The edge is included or excluded as the
	 * caret's selection or caret state says. It returns null without a selection, without an
	 * anchor context or without an active editor.
	 */
	public RulerIndentMarker findItemCovering(Anchor anchor, long pos, boolean hasSelection) {
		if (anchor == null || anchor.getContext() == null) {
			return null;
		}
		if (!hasSelection) {
			return null;
		}
		TextEditor editor = EditorHelper.getActiveEditor(anchor.getContext().getViewHolder().getHolder().getKey());
		if (editor == null) {
			return null;
		}
		CaretState state = editor.getCaret();
		boolean inclusive;
		if (state.isSelecting()) {
			inclusive = state.isSelectionInclusive();
		} else {
			inclusive = state.isCaretInclusive();
		}
		List items = anchor.getItems();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
				byte type = tmpComment.getShapeType();
				if ((type == 1 || type == 2) && tmpComment.containsOffset(pos, inclusive)) {
					return tmpComment;
				}
			}
		}
		return null;
	}

	/**
	 * Works like findItemCovering, but the caller supplies the inclusive rule and no editor is
	 * needed.
	 */
	private RulerIndentMarker findItemContaining(Anchor anchor, long endTime, boolean hasSelection, boolean inclusive) {
		if (anchor == null) {
			return null;
		}
		if (!hasSelection) {
			return null;
		}
		List items = anchor.getItems();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
				byte type = tmpComment.getShapeType();
				if (!(type == 1 || type == 2)) {
					continue;
				}
				if (tmpComment.containsPosition(endTime, hasSelection, inclusive)) {
					return tmpComment;
				}
			}
		}
		return null;
	}

	/**
	 * Empties the box lists of the paragraphs under a node. Tables (node type 4) are passed to
	 * clearTableItems. Other nodes are handled only when they are node type 3, locked and have a
	 * layout cache.
	 */
	public void clearNodeItems(LayoutNode cellBorder) {
		if (cellBorder.getNodeType() == 4) {
			clearTableItems((TextFlowEditor) cellBorder);
			return;
		}
		if (cellBorder.getNodeType() == 3 && ((LayoutElement) cellBorder).isLocked()
				&& ((LayoutElement) cellBorder).getLayoutCache() != null) {
			// For each child, the walk goes down first children to a node of type 1, then along
			// its siblings, clearing each one's boxes.
			LayoutNode row = cellBorder.getFirstChild();
			while (row != null) {
				LayoutNode cell = row;
				while (cell != null && cell.getNodeType() != 1) {
					cell = cell.getFirstChild();
				}

				while (cell != null) {
					if (cell != null && ((ParagraphView) cell).hasItems()) {
						RulerIndentMarker tmpComment = ((ParagraphView) cell).getFirstItem();
						while (tmpComment != null) {
							RulerIndentMarker tmpComment2 = (RulerIndentMarker) tmpComment.getNext();
							tmpComment.clearAll();
							tmpComment = tmpComment2;
						}
						((ParagraphView) cell).setFirstItem(null);
					}
					// 到达末尾时回到上层继续
					if (cell.getNext() == null && cell.getParent().getNodeType() != 3) {
						// At the end of a sibling chain whose parent is not node type 3, the walk
						// climbs one level and continues with the parent's next sibling.
						cell = cell.getParent();
					}
					cell = cell.getNext();
				}
				row = row.getNext();
			}
		}
	}

	/**
	 * Clears boxes in every row of a table. It recurses into nested tables and touches only locked
	 * cells.
	 */
	public void clearTableItems(TextFlowEditor textArea) {
		TableLayout tabLayout = (TableLayout) textArea.getController();
		if (tabLayout == null) {
			return;
		}
		// The row count is read once before the loop.
		int size = tabLayout.getRows().size();
		for (int j = 0; j < size; j++) {
			LayoutNode row = ((TableLayout) textArea.getController()).getRows().getRow(j).getFirstChild();
			while (row != null) {
				LayoutNode cell = row.getFirstChild();
				while (cell != null) {
					if (cell.getNodeType() == 4) {
						clearTableItems((TextFlowEditor) cell);
					} else if (((LayoutElement) cell).isLocked()) {
						LayoutNode item = cell.getFirstChild();
						while (item != null) {
							LayoutNode para = item;
							while (para != null && para.getNodeType() != 1) {
								para = para.getFirstChild();
							}

							while (para != null) {
								if (para != null && ((ParagraphView) para).hasItems()) {
									RulerIndentMarker tmpComment = ((ParagraphView) para).getFirstItem();
									while (tmpComment != null) {
										RulerIndentMarker tmpComment2 = (RulerIndentMarker) tmpComment.getNext();
										tmpComment.clearAll();
										tmpComment = tmpComment2;
									}
									((ParagraphView) para).setFirstItem(null);
								}
								para = para.getNext();
							}

							item = item.getNext();
						}
					}
					cell = cell.getNext();
				}
				row = row.getNext();
			}
		}
	}

	/**
	 * Moves the boxes that start before the cell's content start out of the cell's first paragraph
	 * and appends them to tmpComments in list order. Boxes that start at or after the content
	 * start stay where they are.
	 */
	public void detachItems(DocumentModel doc, LayoutElement cell, List tmpComments) {
		if (cell.getNodeType() != 3) {
			return;
		}

		LayoutNode para = cell.getFirstChild();
		while (para != null && para.getNodeType() != 1) {
			para = para.getFirstChild();
		}
		if (para == null || !((ParagraphView) para).hasItems()) {
			return;
		}

		long startTime = cell.getContentStart(doc);
		LayoutNode item = ((ParagraphView) para).getFirstItem();
		while (item != null) {
			if (item.getStartPos(doc) >= startTime) {
				item = item.getNext();
				continue;
			}
			// The box is unlinked from the doubly linked list. Its neighbours are joined, or the
			// head moves on when it was first, and the box's own links are cleared afterwards.
			item.setParent(null);
			LayoutNode prev = item.getPrevious();
			if (prev != null) {
				prev.setNext(item.getNext());
			} else {
				((ParagraphView) para).setFirstItem((RulerIndentMarker) item.getNext());
			}

			LayoutNode item2 = item.getNext();
			if (item2 != null) {
				item2.setPrevious(item.getPrevious());
			}

			item.setPrevious(null);
			item.setNext(null);

			tmpComments.add((RulerIndentMarker) item);
			item = item2;
		}
	}

	/**
	 * Adds each box in tmpComments, such as a list filled by detachItems, to the cell's first
	 * paragraph and to paraStyle.children. A box already in children is not added to it a second
	 * time.
	 */
	public void attachItems(LayoutElement cell, ParaStyle paraStyle, List tmpComments) {
		if (cell.getNodeType() != 3) {
			return;
		}

		LayoutNode para = cell.getFirstChild();
		int size = tmpComments.size();
		while (para != null && para.getNodeType() != 1) {
			para = para.getFirstChild();
		}
		if (para == null || size == 0) {
			return;
		}

		for (int i = 0; i < size; i++) {
			RulerIndentMarker tmpComment = (RulerIndentMarker) tmpComments.get(i);
			((ParagraphView) para).addItem(tmpComment);

			if (paraStyle.children == null) {
				paraStyle.children = new ArrayList<>();
			}
			if (!paraStyle.children.contains(tmpComment)) {
				paraStyle.children.add(tmpComment);
			}
		}
	}

	/**
	 * Can move a start position back to the start of a box or to the next comment position. It
	 * returns startPos unchanged early only when endPos belongs to one of the four listed type-bit
	 * classes and no field span is at endPos.
	 */
	protected long adjustStartPos(TextEditor editor, long startPos, long endPos, DrawSurface ctx, LayoutNode layoutNode,
			DocumentModel doc) {
		long type = TextEditUtil.getTypeBits(endPos);
		if (type != 1152921504606846976L && type != 2305843009213693952L) {
			if ((type == 3458764513820540928L || type == 4611686018427387904L)
					&& (FieldSpan) TextEditUtil.findSpanAt(doc, endPos) == null) {
				return startPos;
			}
		} else if ((FieldSpan) TextEditUtil.findSpanAt(doc, endPos) == null) {
			return startPos;
		}

		// Math.min with a result of -1 gives -1, which keeps startPos as it is.
		long pos = Math.min(endPos, ((CommentHandler) doc.getHandler(22)).getCommentLayout().findNextCommentPos(doc, endPos));
		if (endPos != pos) {
			if (pos == -1L) {
				return startPos;
			}

			doc.getRunEndingAt(endPos);
			doc.getRunEndingAt(pos);

			startPos = pos;
		} else if (layoutNode != null) {
			CaretState state = editor.getCaret();
			List gs = ((Anchor) layoutNode).getItems();

			if (gs != null && gs.size() > 0) {
				for (Iterator it = gs.iterator(); it.hasNext();) {
					RulerIndentMarker tmpComment = (RulerIndentMarker) it.next();
					if (tmpComment.getContext() == null) {
						continue;
					}
					byte btype = tmpComment.getShapeType();
					// The first type 1 or 2 box with a context that holds endPos supplies its
					// start, unless that start equals endPos.
					if (tmpComment.containsOffset(endPos, state.isSelecting()) && (btype == 1 || btype == 2)) {
						long time = tmpComment.getStartPos(doc);
						if (endPos != time) {
							startPos = time;
						}
						return startPos;
					}
				}
				return startPos;
			}
		}
		return startPos;
	}

	/**
	 * Computes the connector line of every box on shape. Nothing is done in view modes 1 and 3.
	 */
	public void layoutLines(TextEditor editor, Anchor shape) {
		List tmpComments = shape.getItems();
		if (tmpComments == null || tmpComments.size() <= 0) {
			return;
		}

		int mode = editor.getDocument().getViewMode();
		if (mode == 1 || mode == 3) {
			return;
		}
		int size = tmpComments.size();
		if (tmpComments == null || size <= 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			layoutLine(editor, (RulerIndentMarker) tmpComments.get(i), shape);
		}
	}

	/**
	 * Sets the two end points of a box's connector line. The line runs from the box's text
	 * position to the margin side given by the tracker's margin value. Boxes at shape positions go
	 * to layoutShapeLine. Types other than 1 and 2 treat the range as a single position.
	 */
	private void layoutLine(TextEditor editor, RulerIndentMarker cellBorder, LayoutNode layoutNode) {
		float loffset = 0.0F;
		float toffset = 0.0F;
		byte type = cellBorder.getShapeType();
		DocumentModel doc = editor.getDocument();
		long startTime = cellBorder.getStartPos(doc);
		if (TextEditUtil.getTypeBits(startTime) == 5764607523034234880L) {
			layoutShapeLine(editor, cellBorder, layoutNode);
			return;
		}

		long endTime;
		if (type != 1 && type != 2) {
			endTime = startTime;
		} else {
			endTime = cellBorder.getEndPos(doc);
		}

		boolean inclusive = false;
		LayoutNode cell = cellBorder.getParent();
		// For a non-empty range, the end is inclusive when it matches the cell's end, or the
		// resolved end when the cell has no context.
		if (startTime != endTime) {
			inclusive = cell != null && cell.getContext() != null ? cell.getEndPos(doc) == endTime
					: LayoutUtils.resolveEndPos(editor, endTime, true) == endTime;
		}
		int direction = ((WpDocument) doc).getRevisionTracker().getMarginValue();

		if (cell != null && cell.getContext() != null) {
			short direction2 = cell.getDirectionValue();
			float ytemp2 = cell.getHeight() + (cell.getMarginRight() > 0.0F ? 0.0F : cell.getMarginRight());
			float halfWidth = cell.getStartPos(doc) == cellBorder.getEndPos(doc)
					? cell.getExtent((byte) 0) / 2.0F + cell.getWidth() / 2.0F
					: cell.getWidth();
			float xOffset = 0.0F;
			float yOffset = 0.0F;
			Bounds pooled = Bounds.getShared();

			// A range ending at or before the cell start is measured from the cell start, so the
			// bounds fall inside this cell.
			if (startTime != endTime && endTime <= cell.getStartPos(doc)) {
				startTime = cell.getStartPos(doc);
			}
			Bounds bounds = cell.getPositionBounds(startTime, inclusive, pooled);

			boolean splited = false;
			// A cell is counted as split when it is the first of exactly two children of a
			// TextSpan. Its height is then added to y.
			if (cell.getParent() instanceof TextSpan && cell.getParent().getChildCount() == 2
					&& cell.getParent().getFirstChild() == cell) {
				splited = true;
			}

			if (LinkRemover.hasLinkAt(doc, endTime)) {
				FlowItem sprite = LinkRemover.getLinkAt(editor, endTime);
				if (sprite != null) {
					// For example, bounds.y 50, a sprite 30 high at y 4 gives 50 - 30 + 18 + 4 =
					// 42.
					bounds.y = bounds.y - sprite.getHeight() + 18.0F + sprite.getY();
				}
			}

			// 累加到目标容器为止的偏移
			while (cell != null && cell.getParent() != null) {
				cell = cell.getParent();
				// The walk stops at layoutNode or at the first ancestor with the same node type.
				// That ancestor's own x and y are not added.
				if (cell == layoutNode || cell.getNodeType() == layoutNode.getNodeType()) {
					break;
				}
				xOffset += cell.getX();
				yOffset += cell.getY();
			}

			doc.getStyleManager().prepareRun(doc.getLeafElement(startTime));

			boolean fixedX = false;
			int x1 = (int) (xOffset + loffset + bounds.x);
			int x2;
			if (fixedX) {
				x2 = x1;
			} else {
				// Margin value 1 ends the line at the width minus the top margin. Any other value
				// ends it at the right margin.
				x2 = direction == 1 ? (int) (layoutNode.getWidth() - ((Anchor) layoutNode).getTopMargin())
						: (int) ((Anchor) layoutNode).getRightMargin();
			}
			if (direction2 == 2) {
				int y1 = (int) (yOffset + toffset + bounds.y + (splited ? ytemp2 : 0.0F)) - 2;
				int y2;
				if (fixedX) {
					y2 = direction == 1 ? (int) (layoutNode.getHeight() - ((Anchor) layoutNode).getLeftMargin())
							: (int) ((Anchor) layoutNode).getBottomMargin();
				} else {
					y2 = y1;
				}
				cellBorder.setLineX1(x1);
				cellBorder.setLineY1(y1);
				cellBorder.setLineX2(x2);
				cellBorder.setLineY2(y2);
			} else if (direction2 == 3) {
				// A y beyond 1E08 is treated as 0, and the start is shifted right by halfWidth.
				int y1 = (int) (yOffset + toffset + (bounds.y > 1E08 ? 0.0F : bounds.y)) - 2;
				cellBorder.setLineX1((int) (x1 + halfWidth));
				cellBorder.setLineY1(y1);
				cellBorder.setLineX2(x2);
				cellBorder.setLineY2(y1);
			} else {
				int y1 = (int) (yOffset + toffset + bounds.y + ytemp2 + (splited ? ytemp2 : 0.0F));
				cellBorder.setLineX1(x1);
				cellBorder.setLineY1(y1);
				cellBorder.setLineX2(x2);
				if (type == 17) {
					LayoutNode line = LayoutUtils.findViewAt(EditorHelper.getNavigationService().getEditor(doc),
							cellBorder.getEndPos(doc), true);
					if (line != null) {
						y1 = (int) Math.max(y1 - ytemp2, y1 - line.getHeight() - line.getMarginBottom() + 10.0F);
					}
					cellBorder.setLineY2(y1);
				} else {
					cellBorder.setLineY2(y1);
				}
			}
			bounds.flush();
			return;
		}
		// A cell without context draws a line along the bottom margin, but only when the anchor
		// has no children.
		if (layoutNode.getFirstChild() == null) {
			Anchor tcell = (Anchor) layoutNode;
			int ytemp = (int) tcell.getBottomMargin();
			int xtemp = direction == 1 ? (int) (tcell.getWidth() - tcell.getTopMargin())
					: (int) tcell.getRightMargin();
			short pdirection = tcell.getDirectionValue();
			if (pdirection != 2 && pdirection != 3) {
				cellBorder.setLineX1((int) tcell.getRightMargin());
				cellBorder.setLineY1(ytemp);
				cellBorder.setLineX2(xtemp);
				cellBorder.setLineY2(ytemp);
			} else {
				cellBorder.setLineX1((int) (tcell.getWidth() - tcell.getTopMargin()));
				cellBorder.setLineY1(ytemp);
				cellBorder.setLineX2(xtemp);
				cellBorder.setLineY2(ytemp);
			}
		}
	}

	/**
	 * Sets the end points of a connector line for a box inside a shape. The bounds are taken
	 * relative to the shape. The end is clamped to the paragraph end minus one, and the method
	 * returns when the end is negative or no leaf is found.
	 */
	private void layoutShapeLine(TextEditor editor, RulerIndentMarker cellBorder, LayoutNode shape) {
		float toffset = 0.0F;
		byte type = cellBorder.getShapeType();
		DocumentModel doc = editor.getDocument();
		long startTime = cellBorder.getMaxStart(doc);

		long endTime;
		if (type != 1 && type != 2) {
			endTime = startTime;
		} else {
			endTime = cellBorder.getEndPos(doc);
		}
		int direction = ((WpDocument) doc).getRevisionTracker().getMarginValue();

		long minTime = 0L;

		if (TextEditUtil.getTypeBits(startTime) != 5764607523034234880L) {
			return;
		}
		long blockEnd = doc.getParagraphEnd(startTime);
		if (endTime >= blockEnd) {
			endTime = blockEnd - 1L;
		}

		if (endTime < minTime) {
			return;
		}

		LayoutNode shape2 = LayoutUtils.unwrapNode(LayoutUtils.findLeafAt2(editor, endTime, false));
		if (shape2 == null) {
			return;
		}

		boolean fixedX = false;
		ISolidObject solidData = ShapeLookup.findShape(doc, startTime);
		if (solidData != null) {
			long anchorPos = ShapeLayoutUtil.getPositionOf(doc, solidData);
			// For anchor positions of these two classes, the line is measured against the first
			// anchor at the box start.
			if (TextEditUtil.getTypeBits(anchorPos) == 1152921504606846976L
					|| TextEditUtil.getTypeBits(anchorPos) == 2305843009213693952L) {
				shape = LayoutUtils.getFirstAt(editor, startTime);
			}
			doc.getStyleManager().prepareRun(doc.getLeafElement(anchorPos));
			fixedX = false;
		}
		short direction2 = shape2.getDirectionValue();
		float loffset = 0.0F;
		Bounds pooled = Bounds.getShared();
		Bounds bounds = ((ShapeTextLayout) shape.getParent()).getBoundsAt(startTime, false, null, pooled);

		if (LinkRemover.hasLinkAt(doc, startTime)) {
			FlowItem sprite = LinkRemover.getLinkAt(editor, endTime);
			if (sprite != null) {
				bounds.y = bounds.y - sprite.getHeight() + 18.0F + sprite.getY();
			}
		}

		int x1 = (int) (bounds.getLeft() - shape.getX());
		int x2;
		if (fixedX) {
			x2 = x1;
		} else {
			x2 = direction == 1 ? (int) (shape.getWidth() - ((Anchor) shape).getTopMargin())
					: (int) ((Anchor) shape).getRightMargin();
		}

		if (direction2 != 2 && direction2 != 3) {
			int y1 = (int) (bounds.y - shape.getY()) - 2;
			int y2;
			if (fixedX) {
				y2 = direction == 1 ? (int) (shape.getHeight() - ((Anchor) shape).getLeftMargin())
						: (int) ((Anchor) shape).getBottomMargin();
			} else {
				y2 = y1;
			}
			cellBorder.setLineX1(x1);
			cellBorder.setLineY1(y1);
			cellBorder.setLineX2(x2);
			cellBorder.setLineY2(y2);
		} else {
			int y1 = (int) (loffset + toffset + bounds.y - shape.getY() + cellBorder.getParent().getHeight()) - 2;
			int y2;
			if (fixedX) {
				y2 = direction == 1 ? (int) (shape.getHeight() - ((Anchor) shape).getLeftMargin())
						: (int) ((Anchor) shape).getBottomMargin();
			} else {
				y2 = y1;
			}
			cellBorder.setLineX1(x1);
			cellBorder.setLineY1(y1);
			cellBorder.setLineX2(x2);
			// Type 17 pulls the far end up by the parent's height plus its bottom margin, less 10.
			if (cellBorder.getShapeType() == 17) {
				LayoutNode cell = cellBorder.getParent();
				cellBorder.setLineY2(y2 - (int) (cell.getHeight() + cell.getMarginBottom() - 10.0F));
			} else {
				cellBorder.setLineY2(y2);
			}
		}

		bounds.flush();
	}

	/**
	 * Registers the boxes of a shape's text frame in paraStyle.children when anchor does not
	 * already hold them. A box that belonged to another frame is removed from it, and that frame's
	 * list is stored again with anchor's context.
	 */
	public void moveShapeItems(ISolidObject shapeObject, ParaStyle paraStyle, Anchor anchor) {
		if (shapeObject != null && shapeObject.getDataByPointer() instanceof TextContent) {
			TextFrame tshape = ((TextContent) shapeObject.getDataByPointer()).getTextFrame();
			if (tshape != null) {
				List tmpList = tshape.getShapeList();
				if (tmpList != null) {
					List items = anchor.getItems();
					for (int i = 0; i < tmpList.size(); i++) {
						RulerIndentMarker tmpComment = (RulerIndentMarker) tmpList.get(i);
						if (items != null && items.contains(tmpComment)) {
							continue;
						}

						if (paraStyle.children == null) {
							paraStyle.children = new ArrayList<>();
						}
						if (!paraStyle.children.contains(tmpComment)) {
							paraStyle.children.add(tmpComment);
						}
						Anchor frame = tmpComment.getFrame();
						if (frame != anchor && frame != null) {
							List frameItems = frame.getItems();
							if (frameItems.contains(tmpComment)) {
								frameItems.remove(tmpComment);
								frame.setItemsList(frameItems, anchor.getContext());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adjusts a selection so that it does not cut through a type 1 or 2 box. offsets[0] is the
	 * start and offsets[1] the end, and offsets[2] is the value the end falls back to. The array
	 * is changed in place and returned.
	 */
	public static long[] adjustSelection(TextEditor editor, long[] offsets, boolean isFix) {
		DocumentModel doc = editor.getDocument();
		Anchor shape = LayoutUtils.getFirstAt(editor, offsets[0]);
		CaretState state = editor.getCaret();
		RulerIndentMarker requirement = getInstance().findItemCovering(shape, offsets[0], state.isSelecting());

		RulerIndentMarker s3 = getInstance().findItemContaining(shape, offsets[1], state.isSelecting(),
				state.isCaretInclusive());

		if (requirement == null && s3 == null) {
			return offsets;
		}

		if (requirement != null && requirement.getStartPos(doc) == offsets[0] && requirement.getEndPos(doc) == offsets[1]) {
			return offsets;
		}
		if (s3 != null && s3.getEndPos(doc) == offsets[1] && s3.getStartPos(doc) == offsets[0]) {
			return offsets;
		}
		// Only the end lies in a box: the end is reset when that box started at or before the
		// selection.
		if (requirement == null && s3 != null && s3.getEndPos(doc) != offsets[0]) {
			long time = s3.getStartPos(doc);
			if (offsets[0] >= time || offsets[1] > time) {
				offsets[1] = offsets[2];
				return offsets;
			}
		}
		if (requirement != null && s3 == null) {
			offsets[1] = offsets[2];
			return offsets;
		}
		// Both ends lie in boxes: the end is clamped to the first box. For example, a box spanning
		// 10 to 20 with offsets {12, 25, 12} changes the end to 20.
		if (requirement != null) {
			long time = requirement.getStartPos(doc);
			long time2 = requirement.getEndPos(doc);
			if (offsets[1] > time2) {
				if (offsets[0] == time) {
					if (offsets[0] != offsets[2]) {
						offsets[1] = time2;
					}
				} else {
					offsets[1] = time2;
				}
			} else if (offsets[1] < time) {
				offsets[1] = time;
			}
		}

		return offsets;
	}

	/**
	 * Returns b unchanged when no editor or anchor exists. Otherwise it fills b with the bounds of
	 * startTime, through the shape text layout for shape positions.
	 */
	public Bounds getItemBounds(long startTime, boolean inclusive, DocumentModel doc, Bounds b) {
		TextEditor editor = EditorHelper.getActiveEditor(doc.getViewHolder().getHolder().getKey());
		if (editor == null) {
			return b;
		}
		CellBorder shape = (CellBorder) LayoutUtils.getFirstAt(editor, startTime);
		if (shape == null) {
			return b;
		}
		if (TextEditUtil.getTypeBits(startTime) == 5764607523034234880L) {
			return ((ShapeTextLayout) shape.getParent()).getBoundsAt(startTime, inclusive, null, b);
		}
		return shape.getPositionBounds(startTime, inclusive, b);
	}

	/**
	 * Removes the boxes of a paragraph view (node type 1) from paraStyle.children and clears them,
	 * then passes what remains to the first child of node type 22. Shapes starting inside the
	 * paragraph also drop their parts from children. The loop runs backwards over shapes.
	 */
	public void removeItems(LayoutNode cellBorder, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel doc, Vector shapes) {
		if (paraStyle.children == null || paraStyle.children.size() <= 0 || cellBorder.getNodeType() != 1) {
			return;
		}
		RulerIndentMarker temp;
		for (RulerIndentMarker tmpComment = ((ParagraphView) cellBorder).getFirstItem(); tmpComment != null; tmpComment = temp) {
			paraStyle.children.remove(tmpComment);
			// 跨段落的批注需要在下一段继续排版
			if (tmpComment.getStartPos(doc) < cellBorder.getStartPos(doc) && tmpComment.getShapeType() == 2) {
				// If several boxes qualify, the last one in the chain overwrites the earlier ones.
				shapeStyle.pendingRange = true;
				shapeStyle.startTime = tmpComment.getStartPos(doc);
				shapeStyle.endTime = tmpComment.getEndPos(doc);
			}
			temp = (RulerIndentMarker) tmpComment.getNext();
			tmpComment.clearAll();
		}
		LayoutNode item = cellBorder.getFirstChild();
		while (item != null && item.getNodeType() != 22) {
			item = item.getNext();
		}
		if (item != null) {
			((ParaNode) item).setItems(paraStyle.children);
		}
		if (shapes == null || shapes.size() <= 0) {
			return;
		}

		for (int i = shapes.size() - 1; i >= 0; i--) {
			Object shape = shapes.get(i);
			if (shape instanceof ShapeGroupItem && cellBorder.containsOffset(((ShapeGroupItem) shape).getStartPos(doc), false)) {
				SolidContentInterface content = ((ShapeObject) ((ShapeGroupItem) shape).getShapeObject()).getDataByPointer();
				if (content instanceof TextContent) {
					TextContent textContent = (TextContent) content;
					if (textContent != null) {
						TextFrame media = textContent.getOwnTextFrame();
						if (media != null) {
							media.removeShapeParts(paraStyle.children);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when a node of type 54 is met while walking up, and false as soon as a node of
	 * type 5, 6 or 7 comes first.
	 */
	public boolean isInTag(LayoutNode line) {
		while (line != null) {
			if (line.getNodeType() == 54) {
				return true;
			}
			if (line.getNodeType() == 7 || line.getNodeType() == 5 || line.getNodeType() == 6) {
				return false;
			}
			line = line.getParent();
		}
		return false;
	}
}
