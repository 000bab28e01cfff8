/*
 * Applies a numbered border preset `i` to a table `ShapeNode` in passes: the whole table,
 * alternating rows' left or right cells, the top and bottom rows, the first and last cells of each
 * row, and the corner cells. Each pass asks `CellStyles` for a new `CellStyle`, a max width and a
 * line-attribute vector, then writes these into each cell's `TextStyle`. The passes also write
 * view, print and line colour into the shared `AttributeSet2` through `AttrStyleManager` and call
 * `DocumentModel.applyAttributes` over the affected range. `as` is mutated in place, so any value
 * a pass does not overwrite carries over from the previous call. `clearAllBorders` resets cell
 * borders, shading and the table-level style.
 */
package app.style;

import app.attrs.AttributeSet2;
import app.doc.util.ActionContext;
import app.format2.CellStyle;
import app.doc.model.DocumentModel;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.style2.AttrStyleManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

public class BorderFormatter {
	/**
	 * Every method is static, so this instance holds no state.
	 */
	public BorderFormatter() {
	}

	/**
	 * Replaces the table-level cell style and max width for preset `i`, then pushes that preset's
	 * view, print and colour attributes over the table's whole offset range, from start offset to
	 * end offset.
	 */
	public static void applyLineAttributes(final ShapeNode tbl, final ActionContext actionctx, final int i, final AttributeSet2 as, final AttrStyleManager atsm, final int[] midLineholder) {
		final DocumentModel docmodel = actionctx.getDocument();
		final ObjectStyle os = tbl.getObjectStyle();
		// The style is cloned so the border preset builds on a copy. The table keeps its current
		// style when applyPreset returns null.
		final CellStyle nStyle = (CellStyle) os.getCellStyle().clone();
		// `Integer.MIN_VALUE` here means the preset has no width, and the table's current max
		// width is kept.
		int iMaxWidth = CellStyles.tableMaxWidth(docmodel, i);
		final CellStyle cs;
		cs = CellStyles.applyPreset(i, nStyle, midLineholder);
		final boolean borderNull = (cs == null);
		final boolean maxWidthNull = (iMaxWidth == Integer.MIN_VALUE);
		if (!borderNull) {
			os.setCellStyle(cs);
		}
		if (!maxWidthNull) {
			os.setMaxWidth(iMaxWidth);
		}
		// The vector must hold Boolean, Boolean, Color at indexes 0 to 2; any other layout fails
		// on the casts below.
		final Vector vLineAttrs = CellStyles.tableLineAttributes(i);
		final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
		final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
		// color
		final Color lineColor = (Color) vLineAttrs.get(2);
		atsm.setView(as, bView);
		atsm.setPrint(as, bPrint);
		atsm.setLineColor(as, lineColor);
		docmodel.applyAttributes(tbl.getStartOffset(), tbl.getEndOffset() - tbl.getStartOffset(), as);

	}

	/**
	 * Does nothing unless `showOn` is set. It visits every second row, starting at row 1 when
	 * `fill` is set and at row 0 otherwise. In each visited row it restyles every item except the
	 * last, storing `leftBorderStyle`'s result only when it is non-null. The max width is always
	 * written.
	 */
	public static void applyLeftBorders(final ShapeNode tbl, final ActionContext actionctx, final int i, final boolean fill, final boolean mergedOn, final boolean showOn, final int[] edgeLineholder, final boolean deselect) {
		if (!showOn)
			return;

		int sz = tbl.getRowCount();
		int ti = (fill ? 1 : 0);
		final int maxWidth = CellStyles.leftMaxWidth(actionctx.getDocument(), i);
		// For the listed preset ranges with `mergedOn` set, the last row drops out of the walk.
		// Example: 5 rows and `fill` false visits rows 0, 2 and 4 normally, but only rows 0 and 2
		// here.
		if (mergedOn && ((i >= 28 && i <= 34) || (i >= 42 && i <= 48) || (i >= 56 && i <= 69) || (i >= 77 && i <= 83) || (i >= 91 && i <= 97))) {
			sz--;
		}
		for (int k = ti; k < sz; k += 2) {
			final ContainerNode cn1 = tbl.getRowAt(k);
			final ArrayList cl = cn1.getItems();
			// The last item of each row is never visited; a row of 4 items visits indexes 0 to 2,
			// and a row of 1 item visits nothing.
			int seglimit = cl.size() - 1;
			for (int l = 0; l < seglimit; l++) {
				final PageLayout st1 = (PageLayout) cl.get(l);
				final TextStyle ts = st1.getTextStyle();
				CellStyle cs = ts.getCellStyle();
				// For presets 77 to 83, the last visited item of each row keeps its style; it
				// still gets the max width on the later line.
				if (i < 77 || i > 83 || l != seglimit - 1) {
					cs = CellStyles.leftBorderStyle(i, cs);
				}
				final boolean bCSNull = (cs == null);
				if (!bCSNull) {
					ts.setCellStyle(cs);
				}
				// No sentinel check: whatever `leftMaxWidth` returns is stored, even
				// `Integer.MIN_VALUE`.
				ts.setMaxWidth(maxWidth);
			}
		}
	}

	/**
	 * Returns at once unless `deselect` is true. It walks rows from `startRow` and, in each row,
	 * columns from `ti` in steps of `step`, skipping the last item. Example: with `bShowRightB`
	 * set and 6 items in a row, columns 1 and 3 are visited.
	 */
	public static void applyRightBorders(final ShapeNode tbl, final ActionContext actionctx, final int i, final boolean bShowRightA, final boolean bShowRightB, final boolean showOn, final boolean deselect, final int[] edgeLineholder, final boolean mergedOn) {
		if (!deselect)
			return;
		final int sz = tbl.getRowCount();
		int ti = (bShowRightB ? 1 : 0);
		int step = 2;
		// Presets 84 to 90 visit every column from 0. Preset 3 keeps the start column chosen from
		// `bShowRightB` but steps by 1.
		if (i >= 84 && i <= 90) {
			ti = 0;
			step = 1;
		}
		if (i == 3) {
			step = 1;
		}
		final int maxWidth = CellStyles.rightMaxWidth(actionctx.getDocument(), i);
		int startRow = 0;
		// For presets 77 to 83 with `bShowRightA` set, row 0 is left out.
		if (bShowRightA && (i >= 77 && i <= 83)) {
			startRow++;
		}
		for (int row = startRow; row < sz; row++) {
			ContainerNode cn1 = tbl.getRowAt(row);
			ArrayList cl = cn1.getItems();
			int seglimit = cl.size() - 1;
			int col = ti;
			for (; col < seglimit; col += step) {
				PageLayout st1 = (PageLayout) cl.get(col);
				TextStyle ts = st1.getTextStyle();
				CellStyle cs = ts.getCellStyle();
				cs = CellStyles.rightBorderStyle(i, cs);
				final boolean bCSNull = (cs == null);
				if (!bCSNull) {
					ts.setCellStyle(cs);
				}
				ts.setMaxWidth(maxWidth);
			}
		}
	}

	/**
	 * Handles the bottom row first, then the top row, each only when its flag is set. Attributes
	 * are applied over each row's `getStartTime` to `getEndTime` span. Exceptions from the bottom
	 * pass are swallowed; those from the top pass propagate to the caller after the bottom pass
	 * has finished.
	 */
	public static void applyRowBorders(final ShapeNode tbl, final ActionContext actionctx, final int i, final boolean bShowTop, final boolean bShowBottom, final AttributeSet2 as, final AttrStyleManager atsm, final int[] edgeLineholder, final boolean deselect, final int[] midLineholder) {
		final DocumentModel docmodel = actionctx.getDocument();
		final int sz = tbl.getRowCount();
		// Begin bottom
		if (bShowBottom) {
			// Bottom row
			final ContainerNode cn1 = tbl.getRowAt(sz - 1);
			final ArrayList cl = cn1.getItems();
			final int maxseg = cl.size() - 1;
			final int maxWidth = CellStyles.bottomMaxWidth(actionctx.getDocument(), i);
			// `Integer.MIN_VALUE` means cell widths in the bottom row stay as they are.
			final boolean maxWidthNull = (maxWidth == Integer.MIN_VALUE);
			final ContainerNode cNode = tbl.getRowAt(sz - 1);

			final Vector vLineAttrs = CellStyles.bottomLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			// `maxseg` is the item count minus one, so the bottom row's last item is skipped,
			// while the top-row loop below uses the full count.
			for (int seg = 0; seg < maxseg; ++seg) {
				final PageLayout st1 = (PageLayout) cl.get(seg);
				TextStyle ns = st1.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.bottomBorderStyle(i, cs);
				final boolean bCSNull = (cs == null);
				if (!bCSNull) {
					ns.setCellStyle(cs);
				}
				if (!maxWidthNull) {
					ns.setMaxWidth(maxWidth);
				}
			} // segments
			atsm.setView(as, bView);
			atsm.setPrint(as, bPrint);
			atsm.setLineColor(as, lineColor);
			// A failure here is swallowed, so the top-row pass still runs.
			try {
				docmodel.applyAttributes(cNode.getStartTime(), cNode.getEndTime() - cNode.getStartTime(),
						as);
			} catch (final Exception e) {
			}
		}
		// end bottom, begin top row
		if (bShowTop) {
			final ContainerNode cn = tbl.getRowAt(0);
			final ArrayList cl = cn.getItems();
			final int maxseg = cl.size();
			final int maxWidth = CellStyles.topMaxWidth(actionctx.getDocument(), i);
			final Vector vLineAttrs = CellStyles.topLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			final ContainerNode cNode = tbl.getRowAt(0);
			for (int seg = 0; seg < maxseg; ++seg) {
				final PageLayout st1 = (PageLayout) cl.get(seg);
				final TextStyle ns = st1.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.topBorderStyle(i, cs);
				final boolean bCSNull = (cs == null);
				// The neighbour rule applies when row 1 has an item at `seg` and
				// `midLineholder[0]` is in 42 to 48 or 14 to 20. In that case the cell below gets
				// `applyLineStyle`, and only the 14 to 20 range also gives the top cell
				// `clearOffsets`; for 42 to 48 the top cell keeps its style. Example:
				// `midLineholder[0]` = 16 restyles both cells. `midLineholder` needs at least one
				// element.
				if (tbl.getRowAt(1) != null && tbl.getRowAt(1).getItems().size() > seg && (midLineholder[0] >= 42 && midLineholder[0] <= 48 || midLineholder[0] >= 14 && midLineholder[0] <= 20)) {
					final TextStyle below = ((PageLayout) tbl.getRowAt(1).getItems().get(seg))
							.getTextStyle();
					below.setCellStyle(CachedLayoutEngine.applyLineStyle(i, below.getCellStyle()));
					if (midLineholder[0] >= 14 && midLineholder[0] <= 20) {
						ns.setCellStyle(CachedLayoutEngine.clearOffsets(i, cs));
					}
				} else if (!bCSNull) {
					ns.setCellStyle(cs);
				}
				// Written without a sentinel check, unlike the bottom pass.
				ns.setMaxWidth(maxWidth);
			} // segments
			atsm.setView(as, bView);
			atsm.setPrint(as, bPrint);
			atsm.setLineColor(as, lineColor);
			docmodel.applyAttributes(cNode.getStartTime(), cNode.getEndTime() - cNode.getStartTime(),
					as);
		}// end top
	}

	/**
	 * Runs two independent passes. When `showOn` is set, it restyles child 0 of every row. When
	 * `bTopBottomOnly` is set, it restyles the cell before the last entry of each row. Each cell
	 * gets its own `applyAttributes` call over its offsets, with failures swallowed so the
	 * remaining rows are still processed.
	 */
	public static void applyEdgeBorders(final ShapeNode tbl, final ActionContext actionctx, final int i, final boolean deselect, final boolean showOn, final boolean bTopBottomOnly, final AttributeSet2 as, final AttrStyleManager atsm, final int[] edgeLineholder, final boolean mergedOn, final int[] midLineholder) {
		final DocumentModel docmodel = actionctx.getDocument();
		final int sz = tbl.getRowCount();
		boolean bMaxWidthNull = true;
		if (showOn) {
			final Vector vLineAttrs = CellStyles.firstCellLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			final int iMaxW = CellStyles.firstCellMaxWidth(actionctx.getDocument(), i);
			bMaxWidthNull = (iMaxW == Integer.MIN_VALUE);
			for (int k = 0; k < sz; ++k) {
				final ContainerNode cn = tbl.getRowAt(k);
				final PageLayout st = cn.getChild(0);
				TextStyle ns = st.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.firstCellBorderStyle(i, cs);
				if (cs != null) {
					ns.setCellStyle(cs);
				}
				if (!bMaxWidthNull) {
					ns.setMaxWidth(iMaxW);
				}
				atsm.setView(as, bView);
				atsm.setPrint(as, bPrint);
				// Colour is skipped only when `deselect` is true, `midLineholder[0]` is in 77 to
				// 83 and `k` is 0; that first cell then receives whatever colour `as` already
				// held. Example: with `deselect` true and value 80, row 0 keeps the old colour and
				// row 1 gets `lineColor`.
				if (!deselect || midLineholder[0] < 77 || midLineholder[0] > 83 || deselect && k != 0) {
					atsm.setLineColor(as, lineColor);
				}
				try {
					docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
				} catch (final Exception e) {
				}
			}
		}
		if (bTopBottomOnly) {
			final Vector vLineAttrs = CellStyles.lastCellLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			final int maxWidth = CellStyles.lastCellMaxWidth(actionctx.getDocument(), i);
			int startRow = 0;
			// With `deselect` set and presets 77 to 83, row 0 is left out of the last-cell pass.
			if (deselect && (i >= 77 && i <= 83)) {
				startRow++;
			}
			for (int row = startRow; row < sz; ++row) {
				// `mcCount` is the entry count minus one, and the target is child `mcCount - 1`.
				// Example: 5 entries gives child 3. When the entry count is 2, `mcCount` is 1 and
				// the row is left unchanged.
				final int mcCount = tbl.getRowAt(row).getEntryCount() - 1;
				final PageLayout st = tbl.getRowAt(row).getChild(mcCount - 1);
				TextStyle ns = st.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.lastCellBorderStyle(i, cs);
				if (mcCount != 1) {
					if (cs != null) {
						ns.setCellStyle(cs);
					}
					ns.setMaxWidth(maxWidth);
					atsm.setView(as, bView);
					atsm.setPrint(as, bPrint);
					atsm.setLineColor(as, lineColor);
					try {
						docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
					} catch (final Exception e) {
					}
				}
			}
		}
	}// applyEdgeBorders

	/**
	 * Only presets in the four listed ranges affect corners; `i` = 50 proceeds and `i` = 30
	 * returns. Each corner is styled when both of its adjacent flags are set, and the row count
	 * `sz` is passed to each corner style call.
	 */
	public static void applyCornerBorders(final ShapeNode tbl, final ActionContext actionctx, final int i, final boolean mgUp, final boolean mgDwn, final boolean mgLft, final boolean mgRt, final AttributeSet2 as, final AttrStyleManager atsm, final int[] edgeLineholder, final boolean showOn) {
		final boolean isCornerStyle = (i >= 21 && i <= 27) || (i >= 49 && i <= 55) || (i >= 84 && i <= 90) || (i >= 98 && i <= 104);
		if (!isCornerStyle) {
			return;
		}
		final DocumentModel docmodel = actionctx.getDocument();
		final int sz = tbl.getRowCount();
		if (mgUp && mgLft) {
			final Vector vLineAttrs = CellStyles.topLeftLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			final ContainerNode cn = tbl.getRowAt(0);
			final PageLayout st = cn.getChild(0);
			final TextStyle ns = st.getTextStyle();
			CellStyle cs = ns.getCellStyle();
			cs = CellStyles.topLeftBorderStyle(i, cs, sz);
			if (cs != null) {
				ns.setCellStyle(cs);
			}
			// For presets 84 to 90 and 98 to 104, `as` is applied without new view, print or
			// colour, so it keeps the values from earlier calls.
			if (!(i >= 98 && i <= 104) && !(i >= 84 && i <= 90)) {
				atsm.setView(as, bView);
				atsm.setPrint(as, bPrint);
				atsm.setLineColor(as, lineColor);
			}
			// This call is outside a try block, so a failure stops the method before the other
			// three corners are styled.
			docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
		}
		if (mgUp && mgRt) {
			final Vector vLineAttrs = CellStyles.topRightLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			// Same last-cell indexing as in `applyEdgeBorders`; with an entry count of 2, the
			// top-right corner is skipped.
			final int mcCount = tbl.getRowAt(0).getEntryCount() - 1;
			if (mcCount != 1) {
				final PageLayout st = tbl.getRowAt(0).getChild(mcCount - 1);
				final TextStyle ns = st.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.topRightBorderStyle(i, cs, sz);
				if (cs != null) {
					ns.setCellStyle(cs);
				}

				if (!(i >= 98 && i <= 104) && !(i >= 84 && i <= 90)) {
					atsm.setView(as, bView);
					atsm.setPrint(as, bPrint);
					atsm.setLineColor(as, lineColor);
				}
				try {
					docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
				} catch (final Exception e) {
				}
			}
		}
		if (mgLft && mgDwn) {
			final Vector vLineAttrs = CellStyles.bottomLeftLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			// In a one-row table, the bottom-left cell is row 0's child 0, which the top-left
			// branch already covers, so it is skipped.
			if (sz != 1) {
				final PageLayout st = tbl.getRowAt(sz - 1).getChild(0);
				final TextStyle ns = st.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.bottomLeftBorderStyle(i, cs, sz);
				if (cs != null) {
					ns.setCellStyle(cs);
				}

				if (!(i >= 84 && i <= 90) && !(i >= 98 && i <= 104)) {
					atsm.setView(as, bView);
					atsm.setPrint(as, bPrint);
					atsm.setLineColor(as, lineColor);
				}
				try {
					docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
				} catch (final Exception e) {
				}
			}
		}
		if (mgRt && mgDwn) {
			final Vector vLineAttrs = CellStyles.bottomRightLineAttributes(i);
			final boolean bView = ((Boolean) vLineAttrs.get(0)).booleanValue();
			final boolean bPrint = ((Boolean) vLineAttrs.get(1)).booleanValue();
			// color
			final Color lineColor = (Color) vLineAttrs.get(2);
			final int mcCount = tbl.getRowAt(sz - 1).getEntryCount() - 1;
			// Skipped for a single row or an entry count of 2, the same cases in which the
			// top-right or bottom-left branch is skipped.
			if (sz != 1 && mcCount != 1) {
				final PageLayout st = tbl.getRowAt(sz - 1).getChild(mcCount - 1);
				final TextStyle ns = st.getTextStyle();
				CellStyle cs = ns.getCellStyle();
				cs = CellStyles.bottomRightBorderStyle(i, cs, sz);
				if (cs != null) {
					ns.setCellStyle(cs);
				}
				if (!(i >= 98 && i <= 104) && !(i >= 84 && i <= 90)) {
					atsm.setView(as, bView);
					atsm.setPrint(as, bPrint);
					atsm.setLineColor(as, lineColor);
				}
				try {
					docmodel.applyAttributes(st.getStartOffset(), st.getEndOffset() - st.getStartOffset(), as);
				} catch (final Exception e) {
				}
			}
		}
	}

	/**
	 * Turns view and print off and sets the colour to black (RGB 0, 0, 0) over the whole table,
	 * swallowing failures. It then resets each visited cell and finally returns the table-level
	 * style to its defaults. As in the other passes, the last item of each row is not visited.
	 */
	public static void clearAllBorders(final ShapeNode tbl, final AttributeSet2 as, final AttrStyleManager atsm, final DocumentModel docmodel, final int[] midLineholder, final boolean fullTableOn) {
		atsm.setView(as, false);
		atsm.setPrint(as, false);
		final Color blackColor = new Color(0, 0, 0);
		atsm.setLineColor(as, blackColor);
		try {
			docmodel.applyAttributes(tbl.getStartOffset(), tbl.getEndOffset() - tbl.getStartOffset(), as);
		} catch (final Exception e) {
		}
		final int sz = tbl.getRowCount();
		ContainerNode cn;
		ArrayList cl;
		int seglimit;
		for (int row = 0; row < sz; ++row) {
			cn = tbl.getRowAt(row);
			cl = cn.getItems();
			seglimit = cl.size() - 1;
			for (int l = 0; l < seglimit; ++l) {
				final PageLayout st1 = (PageLayout) cl.get(l);
				final TextStyle ns = st1.getTextStyle();
				CellStyle cs = (CellStyle) ns.getCellStyle().clone();
				final int shading = ns.getShading();
				int leftStyle = cs.leftStyle;
				int topStyle = cs.topStyle;
				int rightStyle = cs.rightStyle;
				int bottomStyle = cs.bottomStyle;
				int insideVStyle = cs.insideVStyle;
				int insideHStyle = cs.insideHStyle;
				// cells without borders and shading are left untouched
				if (leftStyle == -1 && topStyle == -1 && rightStyle == -1 && bottomStyle == -1
						&& insideVStyle == -1 && insideHStyle == -1 && shading == 0) {
					continue;
				}
				leftStyle = (leftStyle != -1 ? -1 : leftStyle);
				cs.leftStyle = leftStyle;
				cs.leftWidth = 0.5F;
				cs.leftColor = null;
				rightStyle = (rightStyle != -1 ? -1 : rightStyle);
				cs.rightStyle = rightStyle;
				cs.rightWidth = 0.5F;
				cs.rightColor = null;
				bottomStyle = (bottomStyle != -1 ? -1 : bottomStyle);
				cs.bottomStyle = bottomStyle;
				cs.bottomWidth = 0.5F;
				cs.bottomColor = null;
				topStyle = (topStyle != -1 ? -1 : topStyle);
				cs.topStyle = topStyle;
				cs.topWidth = 0.5F;
				cs.topColor = null;
				insideVStyle = (insideVStyle != -1 ? -1 : insideVStyle);
				cs.insideVStyle = insideVStyle;
				cs.insideVWidth = 0.5F;
				cs.insideVColor = null;
				insideHStyle = (insideHStyle != -1 ? -1 : insideHStyle);
				cs.insideHStyle = insideHStyle;
				cs.insideHWidth = 0.5F;
				cs.insideHColor = null;
				// Border reset and shading removal act on the cell's `TextStyle` directly;
				// `clearShading` runs only for cells that have shading.
				ns.resetBorders();
				if (shading != 0) {
					ns.clearShading();
				}
			}
		}
		final ObjectStyle os = tbl.getObjectStyle();
		CellStyle cs = (CellStyle) os.getCellStyle().clone();
		final int shading = os.getShading();
		int leftStyle = cs.leftStyle;
		float leftWidth = cs.leftWidth;
		Color leftColor = cs.leftColor;
		int topStyle = cs.topStyle;
		float topWidth = cs.topWidth;
		Color topColor = cs.topColor;
		int rightStyle = cs.rightStyle;
		float rightWidth = cs.rightWidth;
		Color rightColor = cs.rightColor;
		int bottomStyle = cs.bottomStyle;
		float bottomWidth = cs.bottomWidth;
		Color bottomColor = cs.bottomColor;
		int diagDownStyle = cs.diagDownStyle;
		float diagDownWidth = cs.diagDownWidth;
		Color diagDownColor = cs.diagDownColor;
		int diagUpStyle = cs.diagUpStyle;
		float diagUpWidth = cs.diagUpWidth;
		Color diagUpColor = cs.diagUpColor;
		final int insideVStyle = cs.insideVStyle;
		final int insideHStyle = cs.insideHStyle;
		// the table style already holds the defaults
		if (leftStyle == 0 && topStyle == 0 && bottomStyle == 0 && rightStyle == 0 && diagDownStyle == 0 && diagUpStyle == 0
				&& insideVStyle == -2 && insideHStyle == -2 && shading == 0 && leftWidth == 0.5F && topWidth == 0.5F && rightWidth == 0.5F && bottomWidth == 0.5F && diagUpWidth == 0.5F && diagDownWidth == 0.5F && leftColor == null && topColor == null && bottomColor == null && rightColor == null && diagDownColor == null && diagUpColor == null) {
			// This early return also leaves the table's shading and line holders untouched.
			return;
		}
		// Each field is forced to its default whatever it held: border styles to 0, the two inside
		// styles to -2, widths to 0.5 and colours to null. Example: `leftStyle` 3 becomes 0, and 0
		// stays 0.
		leftStyle = (leftStyle != 0 ? 0 : leftStyle);
		cs.leftStyle = leftStyle;
		topStyle = (topStyle != 0 ? 0 : topStyle);
		cs.topStyle = topStyle;
		rightStyle = (rightStyle != 0 ? 0 : rightStyle);
		cs.rightStyle = rightStyle;
		bottomStyle = (bottomStyle != 0 ? 0 : bottomStyle);
		cs.bottomStyle = bottomStyle;
		diagDownStyle = (diagDownStyle != 0 ? 0 : diagDownStyle);
		cs.diagDownStyle = diagDownStyle;
		diagUpStyle = (diagUpStyle != 0 ? 0 : diagUpStyle);
		cs.diagUpStyle = diagUpStyle;
		cs.insideVStyle = (insideVStyle != -2 ? -2 : insideVStyle);
		cs.insideHStyle = (insideHStyle != -2 ? -2 : insideHStyle);
		leftWidth = (leftWidth != 0.5F ? 0.5F : leftWidth);
		cs.leftWidth = leftWidth;
		topWidth = (topWidth != 0.5F ? 0.5F : topWidth);
		cs.topWidth = topWidth;
		rightWidth = (rightWidth != 0.5F ? 0.5F : rightWidth);
		cs.rightWidth = rightWidth;
		bottomWidth = (bottomWidth != 0.5F ? 0.5F : bottomWidth);
		cs.bottomWidth = bottomWidth;
		diagDownWidth = (diagDownWidth != 0.5F ? 0.5F : diagDownWidth);
		cs.diagDownWidth = diagDownWidth;
		diagUpWidth = (diagUpWidth != 0.5F ? 0.5F : diagUpWidth);
		cs.diagUpWidth = diagUpWidth;
		leftColor = (leftColor != null ? null : leftColor);
		cs.leftColor = leftColor;
		topColor = (topColor != null ? null : topColor);
		cs.topColor = topColor;
		rightColor = (rightColor != null ? null : rightColor);
		cs.rightColor = rightColor;
		bottomColor = (bottomColor != null ? null : bottomColor);
		cs.bottomColor = bottomColor;
		diagDownColor = (diagDownColor != null ? null : diagDownColor);
		cs.diagDownColor = diagDownColor;
		diagUpColor = (diagUpColor != null ? null : diagUpColor);
		cs.diagUpColor = diagUpColor;
		// After the reset style is stored, the shading is cleared and the line holders are
		// replaced by a new seven-element array, which Java fills with zeros.
		os.setCellStyle(cs);
		os.clearShading();
		os.setLineHolders(new int[7]);
	}

}
