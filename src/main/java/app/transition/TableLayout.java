/*
 * Turns a sheet's animation effects into per-object timing and attribute layouts for playback. The
 * constructor gathers effects into entries: clones from the master and layout schemes via
 * layoutChildren when the renderer has no animation pane, then the sheet's own effects. entryIds
 * holds each effect's repeat type, used as an object id, and rowStarts splits the effects into
 * rows. layoutRow builds descriptors for one row plus carried-over pending entries, fills cells
 * with timed effects and positions each through positionCell. It then runs layoutAll, which
 * records per object and column a merged attribute mask and cell indices in layoutResult via
 * layoutCell and placeCell. The attrs rows are shared 10-int blocks that applyStyle, layoutCell
 * and placeCell write into.
 */
package app.transition;

import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.PathGeometry;
import app.sheet.edit5.TextLayouts;
import app.slide.view.EditMediator;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Animation layout engine: arranges keyframes per grid cell, handles columns and row ranges. */
public class TableLayout {
	/**
	 * Source of the child-range effects fetched by getChildCell; taken from the model in the
	 * constructor.
	 */
	private DoorData sheet;
	/**
	 * Descriptors (int[8]) carried into later rows. They are either effects with easing 7 queued
	 * by layoutRow or object-only entries from addPendingIds, marked by 100 at index 4. Slots are
	 * nulled and then removed while a row is laid out.
	 */
	private Vector pending;
	Vector cells;          // cached cell layout data
	/**
	 * Trigger groups: each inner array holds an identifier at index 0, matched by indexOfChild,
	 * followed by the entry keys of its effects, so a group's effect count is length - 1.
	 */
	private int[][] childRanges;

	private SheetModel host;
	/**
	 * Shared effect reused for every object-only pending cell; created lazily by layoutRow or
	 * collectVisible, so the same instance can appear in cells several times.
	 */
	private AnimationEffect template;
	private PageRenderer state;

	/**
	 * Per object index: [6] and [7] are the x and y offset, [8] and [9] packed scale factors, and
	 * [1], [3] and [15] decide shape clipping in positionCell.
	 */
	private int[][] offsets;
	/**
	 * Per object index, a row of 10-int blocks: block 0 for the whole object, block 1 next, and
	 * block n+2 for target index n. Within a block, +0 holds a style mask, +3 the loop type, +5 a
	 * color that loop type 2 copies into +4, and +8 and +9 the x and y shift of runs.
	 */
	private int[][] attrs;
	private Rectangle bounds;
	private double scaleX;
	private double scaleY;

	/**
	 * Boundaries of rows in entries: row r covers entries from rowStarts[r] up to rowStarts[r+1],
	 * and the last element is always entries.size().
	 */
	private Vector rowStarts;
	private Vector entries;
	/**
	 * entryIds[i] holds the repeat type of entries[i], which layoutRow resolves to an object index
	 * through the renderer.
	 */
	private int[] entryIds;

	private Hashtable cellMap;
	/**
	 * Rectangles by object index, plus per-line or per-target rectangles under the key
	 * ((objectIndex + 1) << 16) + line.
	 */
	private Hashtable rectangles;
	/**
	 * Base rectangles used instead of rectangles for effects of type 3.
	 */
	private Hashtable fixedRects;

	/**
	 * Per object index, an int[][] with one array per column: [0] the merged attribute mask, [1]
	 * the count of cell indices stored, [2..] the cell indices.
	 */
	private Hashtable layoutResult;
	/**
	 * The keys of visited in ascending order, rebuilt by sortKeys.
	 */
	private int[] sortedKeys;

	/**
	 * Object indices touched by layoutCell since the last layoutAll; only the keys matter.
	 */
	private Hashtable visited;
	// Constructor: initialize all fields and build the animation entries
	public TableLayout(SheetModel model, PageRenderer renderer, int[][] offsets, int[][] attrs, Rectangle bounds, double scaleX,
			double scaleY, Hashtable cellMap, Hashtable rectangles, Hashtable fixedRects) {
		this.host = model;
		this.sheet = model.getModel();
		this.state = renderer;
		this.offsets = offsets;
		this.attrs = attrs;
		this.bounds = bounds;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.cellMap = cellMap;
		this.rectangles = rectangles;
		this.fixedRects = fixedRects;
		this.entries = null;
		this.entryIds = null;

		// Kind 4 merges two inherited schemes, master then layout, before the sheet's own; kinds 1
		// and 6 merge only the master's. Inherited effects are skipped when the renderer already
		// has an animation pane, and the layout reference then stays null, so only the sheet's
		// trigger groups are copied.
		if (model.getKind() == 4) {
			SlideLayout pSlideLayout = null;
			Hashtable hashtable5 = null;

			if (renderer.animationPane == null) {
				pSlideLayout = ((PresentationSlide) model).getLayout();

				GridKey slideLayoutCell = pSlideLayout.getMaster();
				// Master objects come from placeholders when either the sheet or its layout is in
				// placeholder mode, otherwise from all master children.
				ISolidObject[] druawings = model.isPlaceholderMode() ? slideLayoutCell.getPlaceholderObjects() : (pSlideLayout.isPlaceholderMode() ? slideLayoutCell.getPlaceholderObjects() : slideLayoutCell.getChildren());

				ISolidObject[] aDesignSlideDrawings = model.isPlaceholderMode() ? pSlideLayout.getPlaceholderObjects() : pSlideLayout.getChildren();
				Hashtable masterObjects = new Hashtable();

				int t, element;
				ISolidObject[] aChildObject;
				if (druawings != null && druawings.length > 0) {					
					t = druawings.length;

					for (int i = 0; i < t; i++) {
						element = i;
						if (druawings[element] != null) {
							// Objects are keyed by object id; where isJalsaLioCan holds, direct
							// children are added as well, so inherited effects aimed at a child
							// resolve in layoutChildren.
							masterObjects.put(druawings[element].getObjectID(), druawings[element]);
							if (druawings[element].isJalsaLioCan()) {
								aChildObject = druawings[element].getDirectChild();
								for (ISolidObject iSolidObject3 : aChildObject) {
									masterObjects.put(iSolidObject3.getObjectID(), iSolidObject3);
								}
							}
						}
					}
				}
				hashtable5   = new Hashtable();
				if (aDesignSlideDrawings != null && aDesignSlideDrawings.length > 0) {
					t = aDesignSlideDrawings.length;

					for (element = 0; element < t; element++) {
						if (aDesignSlideDrawings[element] != null) {
							hashtable5.put(aDesignSlideDrawings[element].getObjectID(), aDesignSlideDrawings[element]);
							if (aDesignSlideDrawings[element].isJalsaLioCan()) {
								aChildObject = aDesignSlideDrawings[element].getDirectChild();
								for (ISolidObject iSolidObject : aChildObject) {
									hashtable5.put(iSolidObject.getObjectID(), iSolidObject);
								}
							}
						}
					}
				}

				AnimationScheme animationScheme  = slideLayoutCell.getAnimationList().getScheme();
				AnimationScheme pAnimationScheme2 = pSlideLayout.getAnimationList().getScheme();
				if (animationScheme != null && animationScheme.getCount() > 0) {
					// Index 0 marks master effects and 1 layout effects. layoutChildren uses it to
					// decide whether to check the layout's ignore-master flag and whether layout
					// positions must match exactly.
					layoutChildren(masterObjects, animationScheme.getEffects(), model, 0);
				}
				if (pAnimationScheme2 != null && pAnimationScheme2.getCount() > 0) {
					layoutChildren(hashtable5, pAnimationScheme2.getEffects(renderer), model, 1);
				}
			}

			AnimationScheme pAnimationScheme  = model.getAnimationList().getScheme(0);
			if (pAnimationScheme != null && pAnimationScheme.getCount() > 0) {
				// entries is still null only when layoutChildren added nothing. Otherwise the
				// sheet's effects are appended after the inherited ones and entryIds grows to
				// match: 3 inherited ids plus 2 own give a 5-long array with the own ids at 3 and
				// 4.
				if (this.entries == null) {
					this.entries = pAnimationScheme.getEffects(renderer);
					if (this.entries != null) {
						int count = this.entries.size();
						this.entryIds = new int[count];
						for (int i = 0; i < count; i++) {
							entryIds[i] = ((AnimationEffect) this.entries.get(i)).getRepeatType();
						}
					}
				} else {
					Vector future = pAnimationScheme.getEffects(renderer);
					if (future != null) {
						this.entries.addAll(future);
						int count = future.size();
						int[] nArray2 = new int[count];
						for (int i = 0; i < count; i++) {
							nArray2[i] = ((AnimationEffect) future.get(i)).getRepeatType();
						}
						int[] nArray3 = new int[nArray2.length + this.entryIds.length];
						System.arraycopy(this.entryIds, 0, nArray3, 0, this.entryIds.length);
						System.arraycopy(nArray2, 0, nArray3, this.entryIds.length, nArray2.length);
						this.entryIds = nArray3;
					}
				}
			}

			// Layout trigger groups come first and the sheet's follow, so a group index into
			// childRanges counts the layout's groups before the sheet's.
			int[][] nLocalArray = (pSlideLayout != null) ? pSlideLayout.getAnimationList().getTriggerGroups() : null;
			int[][] nLocalArray2 = model.getAnimationList().getTriggerGroups();
			int nLocalArraySize = (nLocalArray != null) ? nLocalArray.length : 0;
			int nLocalArray2Size = (nLocalArray2 != null) ? nLocalArray2.length : 0;
			if (nLocalArraySize + nLocalArray2Size > 0) {
				this.childRanges = new int[nLocalArraySize + nLocalArray2Size][];
				if (nLocalArray != null) {
					System.arraycopy(nLocalArray, 0, this.childRanges, 0, nLocalArraySize);
				}
				if (nLocalArray2 != null) {
					System.arraycopy(nLocalArray2, 0, this.childRanges, nLocalArraySize, nLocalArray2Size);
				}
			}
		} else if (model.getKind() == 1 || model.getKind() == 6) {
			SlideLayout slideLayout = null;
			Hashtable table5 = null;
			if (renderer.animationPane == null) {
				// Here the master comes from the sheet itself cast to SlideLayout, and its effects
				// are passed with index 0.
				slideLayout = ((SlideLayout) model).getMaster();

				ISolidObject[] pSlideDrawings2 = model.isPlaceholderMode() ? slideLayout.getPlaceholderObjects() : slideLayout.getChildren();

				table5 = new Hashtable();
				if (pSlideDrawings2 != null && pSlideDrawings2.length > 0) {
					int maxSize = pSlideDrawings2.length;
					for (int i = 0; i < maxSize; i++) {
						if (pSlideDrawings2[i] != null) {
							table5.put(pSlideDrawings2[i].getObjectID(), pSlideDrawings2[i]);
							if (pSlideDrawings2[i].isJalsaLioCan()) {
								ISolidObject[] iSolidObjects2 = pSlideDrawings2[i].getDirectChild();
								for (ISolidObject iSolidObject : iSolidObjects2) {
									table5.put(iSolidObject.getObjectID(), iSolidObject);
								}
							}
						}
					}
				}

				AnimationScheme pAnimationScheme2 = slideLayout.getAnimationList().getScheme();
				if (pAnimationScheme2 != null && pAnimationScheme2.getCount() > 0) {
					layoutChildren(table5, pAnimationScheme2.getEffects(), model, 0);
				}
			}

			AnimationScheme pAnimationScheme = model.getAnimationList().getScheme(0);
			if (pAnimationScheme != null && pAnimationScheme.getCount() > 0) {
				if (this.entries == null) {
					this.entries = pAnimationScheme.getEffects(renderer);
					if (this.entries != null) {
						int count = this.entries.size();
						this.entryIds = new int[count];
						for (int i = 0; i < count; i++) {
							entryIds[i] = ((AnimationEffect) this.entries.get(i)).getRepeatType();
						}
					}
				} else {
					Vector future = pAnimationScheme.getEffects(renderer);
					if (future != null) {
						this.entries.addAll(future);
						int count = future.size();
						int[] nArray2 = new int[count];
						for (int i = 0; i < count; i++) {
							nArray2[i] = ((AnimationEffect) future.get(i)).getRepeatType();
						}
						int[] nArray3 = new int[nArray2.length + this.entryIds.length];
						System.arraycopy(this.entryIds, 0, nArray3, 0, this.entryIds.length);
						System.arraycopy(nArray2, 0, nArray3, this.entryIds.length, nArray2.length);
						this.entryIds = nArray3;
					}
				}
			}

			int[][] nLocalArray = (slideLayout != null) ? slideLayout.getAnimationList().getTriggerGroups() : null;
			int[][] nLocalArray2 = model.getAnimationList().getTriggerGroups();
			int nLocalArraySize = (nLocalArray != null) ? nLocalArray.length : 0;
			int nLocalArray2Size = (nLocalArray2 != null) ? nLocalArray2.length : 0;
			if (nLocalArraySize + nLocalArray2Size > 0) {
				this.childRanges = new int[nLocalArraySize + nLocalArray2Size][];
				if (nLocalArray != null) {
					System.arraycopy(nLocalArray, 0, this.childRanges, 0, nLocalArraySize);
				}
				if (nLocalArray2 != null) {
					System.arraycopy(nLocalArray2, 0, this.childRanges, nLocalArraySize, nLocalArray2Size);
				}
			}
		} else {
			// Other kinds take only their own scheme, without the count check used above, and
			// never set childRanges.
			AnimationScheme pAnimationScheme = model.getAnimationList().getScheme();
			if (pAnimationScheme != null) {
				this.entries = pAnimationScheme.getEffects(renderer);
				if (this.entries != null) {
					int count = this.entries.size();
					this.entryIds = new int[count];
					for (int i = 0; i < count; i++) {
						entryIds[i] = ((AnimationEffect) this.entries.get(i)).getRepeatType();
					}
				}
			}
		}

		// A row starts at entry 0, at every later entry whose direction is 0, and at every index
		// present in the renderer's cache table. With 5 entries of directions 0,1,2,0,1 and no
		// cache, rowStarts is [0,3,5]: rows 0..2 and 3..4. With no entries it is [0] and
		// getRowCount returns 0.
		this.rowStarts = new Vector();
		if (this.entries == null) {
			this.entries = new Vector();
		}
		int maxCount = this.entries.size();
		if (maxCount > 0) {
			this.rowStarts.add(Integer.valueOf(0));
		}

		Hashtable cacheTable = renderer.getCacheTable();
		for (int i = 1; i < maxCount; i++) {
			// The cache table is looked up with the boxed entry index as key.
			if (((AnimationEffect) this.entries.get(i)).getDirection() == 0 || (cacheTable != null && cacheTable.get(i) != null)) {
				this.rowStarts.add(Integer.valueOf(i));
			}
		}
		this.rowStarts.add(Integer.valueOf(this.entries.size()));
	}
	protected Hashtable getLayoutResult() {
		return this.layoutResult;
	}
	protected void setLayoutResult(Hashtable hs) { this.layoutResult = hs; }
	/**
	 * Adds cell index type to column row of object rowIndex in layoutResult and merges its
	 * attribute mask. The previous mask comes from that column, else from column 0, else stays -1
	 * with a default of 0xF. The effect's style is the attrs value at block offset nkeyFrame.
	 * Nothing is stored when nkeyFrame is negative.
	 */
	protected void placeCell(AnimationEffect mainEffectFlag, int type, int rowIndex, int row, int nkeyFrame) {
		int mode = mainEffectFlag.updateShapeMode();
		int nPriority = -1;
		int[][] ptrTarget2 = (int[][])this.layoutResult.get(rowIndex);

		int nPriority2 = 0xF;

		if (ptrTarget2 != null ) {
			if( ptrTarget2[row] != null ) {
				nPriority = ptrTarget2[row][0];
				nPriority2 = nPriority;
			}else if( ptrTarget2[0] != null ) {
				nPriority = ptrTarget2[0][0];
				nPriority2 = nPriority;
			}
		}

		if( nkeyFrame < 0 )
			  return;

		// A block value with any bit of 0xff00 set counts as no explicit style, the -1 case in
		// computeAttr.
		int nFlag22 = this.attrs[rowIndex][nkeyFrame];
		if( (nFlag22 & 0xff00) != 0 )
			 nFlag22 = (int)0xffffffff;

		// merge the attribute mask from the current and the effect flags
		int nEffectType = mainEffectFlag.getEffectType();

		nPriority = computeAttr(nPriority, nFlag22,  mainEffectFlag.getLoopType(), nEffectType, nPriority2 , mainEffectFlag.isReverse() );

		// Loop type and color are written into the attrs block before the column is stored.
		applyStyle(mainEffectFlag, rowIndex, nkeyFrame);

		int attrRowLen = this.attrs[rowIndex].length / 10;
		if (ptrTarget2 == null) {
			ptrTarget2 = new int[attrRowLen][];
		}
		if (ptrTarget2[row] == null) {
			ptrTarget2[row] = new int[7];
		}

		// A column array holds the mask at [0], the count at [1] and cell indices from [2], and
		// grows by 4 when full. Length 7 with count 5 is full (indices 2..6), so it grows to 11
		// and the sixth index lands at 7.
		int nTemp4 = ptrTarget2[row].length;
		if (ptrTarget2[row][1] >= nTemp4 - 2) {
			int[] nTemp5 = new int[nTemp4 + 4];
			System.arraycopy(ptrTarget2[row], 0, nTemp5, 0, nTemp4);
			ptrTarget2[row] = nTemp5;
		}
		ptrTarget2[row][0] = nPriority;
		ptrTarget2[row][1]++;
		ptrTarget2[row][ptrTarget2[row][1] + 1] = type;

		// cross-column propagation for mode 0
		if (mode == 0) {
			// For a whole-object effect that is not split and has fill kind below 2, the new mask
			// is ANDed into every existing column from 1 on, so bits cleared for the object are
			// cleared for its parts too.
			if ((mainEffectFlag.getSplitMode() == 0) && (mainEffectFlag.getFillKind() < 2)) {
				for (int j = 1; j < attrRowLen; j++) {
					if (ptrTarget2[j] != null) {
						ptrTarget2[j][0] &= nPriority;
					}
				}
			}
			// When block 0 carries a loop type below 2 other than -1, fields 3 to 5 are copied
			// into every later block whose loop type is -1 or 2, so parts without their own style
			// take the whole object's.
			int[] attrField2 = this.attrs[rowIndex];
			int attrLen = attrField2.length;
			if ((attrField2[3] < 2) && (attrField2[3] != -1)) {
				for (int j = 10; j < attrLen; j += 10) {
					if ((attrField2[j + 3] == -1) || (attrField2[j + 3] == 2)) {
						attrField2[j + 3] = attrField2[3];
						attrField2[j + 4] = attrField2[4];
						attrField2[j + 5] = attrField2[5];
					}
				}
			}
		}
		// The array is put back because it may have been created, or one of its columns replaced,
		// above.
		this.layoutResult.put(rowIndex, ptrTarget2);
	}
	protected int[] getSortedKeys() { return this.sortedKeys; }
	/**
	 * Lets a caller share a visited table; layoutAll replaces it with a fresh one.
	 */
	protected void setVisited(Hashtable visited)
	{
		this.visited = visited;
	}
	// layoutCell: place an effect into the attribute columns of its object
	protected void layoutCell(AnimationEffect anim, int rowIdx, int childIndex) {
		// Maps one cell onto the columns of object rowIdx; childIndex is the cell index placeCell
		// stores. updateShapeMode picks the column: 0, 1, or target index + 2 for mode 2. The
		// key-frame block is mode*10 for target -1, else (target + 2)*10. Mode 2 with target 1
		// uses column 3 and block 30.
		if (this.layoutResult == null) {
			this.layoutResult = new Hashtable();
		}
		if (this.visited == null) {
			this.visited = new Hashtable();
		}

		int mode = anim.updateShapeMode();
		// Records the object so sortKeys can later list every object laid out.
		if (this.visited.get(rowIdx) == null) {
			this.visited.put(rowIdx, rowIdx);
		}

		int targetParaIdx = anim.getTargetIndex();

		int nColumns = this.attrs[rowIdx].length / 10;
		// A target index at or past the number of target blocks (columns minus 2) has nothing to
		// draw; the effect is flagged and no column is touched.
		if (targetParaIdx >= nColumns - 2) {
			anim.setSkipDraw(true);
			return;
		}

		int targetRow;
		if (targetParaIdx == -1) {
			targetRow = mode * 10;
		} else {
			targetRow = (2 + targetParaIdx) * 10;
		}

		int columnIndex = 0;
		if (mode == 1) {
			columnIndex = 1;
		} else if (mode == 2) {
			columnIndex = targetParaIdx + 2;
		}

		int numColumns = this.attrs[rowIdx].length / 10;
		if (mode == 0) {
			// A whole-object effect that is not auto-played goes into every target column from 2
			// with block i*10, but not into column 0.
			if (!anim.isAutoPlay()) {
				for (int i = 2; i < numColumns; i++) {
					placeCell(anim, childIndex, rowIdx, i, 20 + (i - 2) * 10);
				}
				return;
			}
			// Split or fill-kind-2 effects are stored in column 0, column 1 and every target
			// column. Column 0's count is then lowered by one, so the index stays in the array but
			// column 0 no longer counts it.
			if ((anim.getSplitMode() > 0) || (anim.getFillKind() == 2)) {
				placeCell(anim, childIndex, rowIdx, columnIndex, targetRow);
				placeCell(anim, childIndex, rowIdx, 1, 10);
				for (int i = 2; i < numColumns; i++) {
					placeCell(anim, childIndex, rowIdx, i, 20 + (i - 2) * 10);
				}
				int[][] selectedAttrs2 = (int[][]) this.layoutResult.get(rowIdx);
				if ((selectedAttrs2 == null) || (selectedAttrs2[0] == null)) {
					return;
				}
				selectedAttrs2[0][1]--;
				if (anim.isAutoPlay() || (selectedAttrs2[1] == null)) {
					return;
				}
				selectedAttrs2[1][1]--;
				return;
			}
			// Unsplit effects are stored only in column 0, while their loop type and color are
			// still written to block 1 and every target block.
			if (anim.getSplitMode() == 0) {
				placeCell(anim, childIndex, rowIdx, columnIndex, targetRow);
				applyStyle(anim, rowIdx, 10);
				for (int i = 2; i < numColumns; i++) {
					applyStyle(anim, rowIdx, 20 + (i - 2) * 10);
				}
				return;
			}
		} else {
			// For part-level modes, a concrete value in block 0 (not -1, 0xFF00 or 0xF000, bit 8
			// clear) is pushed into every later block still at -1. It is then cleared in block 0
			// and in column 0's mask, so the style moves from the object to its parts.
			int defaultFillAttr2 = this.attrs[rowIdx][0];
			if ((defaultFillAttr2 != -1) && (defaultFillAttr2 != 0xFF00) && (defaultFillAttr2 != 0xF000)
					&& ((defaultFillAttr2 & 8) == 0)) {
				for (int i = 1; i < numColumns; i++) {
					int offset2 = i * 10;
					if (this.attrs[rowIdx][offset2] == -1) {
						this.attrs[rowIdx][offset2] = defaultFillAttr2;
					}
				}
				int[][] sa2 = (int[][]) this.layoutResult.get(rowIdx);
				if ((sa2 != null) && (sa2[0] != null)) {
					sa2[0][0] = -1;
				}
				int[] selectedAttrs2 = this.attrs[rowIdx];
				selectedAttrs2[0] = -1;
			}
			placeCell(anim, childIndex, rowIdx, columnIndex, targetRow);
		}
	}
	/**
	 * Writes the effect's loop type into field +3 of the block at colRow. Loop types 0 and 1 also
	 * write a color into +5: type 0 resolves the anchor color against the host sheet, type 1 uses
	 * the stored RGB. Loop type 2 writes no color. It only turns a block whose type is -1 or above
	 * 2 into type 2 and copies +5 into +4.
	 */
	private void applyStyle(AnimationEffect anim, int rowIdx, int colRow) {
		int nLoopType = anim.getLoopType();
		if (nLoopType != 2) {
			// store the loop type
			this.attrs[rowIdx][colRow + 3] = nLoopType;

			// color for loop type 0 and 1
			boolean needColor = false;
			int nColorValue = 0;

			if (nLoopType == 0) {
				needColor = true;
				nColorValue = anim.resolveAnchorColor(host);
			} else if (nLoopType == 1) {
				needColor = true;
				nColorValue = anim.getAnchorRgb();
			}

			if (needColor) {
				// apply the object's fill transparency to the color as alpha
				ISolidObject cobj = state.getObjects2()[rowIdx];
				if (cobj != null) {
					AttrTable pat = cobj.getShareAttLib();
					int row = cobj.getFillAttRow();
					int col = cobj.getPaintFillLib();
					// Only when the object's fill type reads -1 does its transparency percentage
					// become alpha, (100 - trans) / 100 * 255 truncated: 40 gives 153, and 0
					// leaves the color as it is.
					if (CellAttributes3.getFillType(pat, row, col) == -1) {
						int trans = CellAttributes3.getTransparency(pat, row, col);
						if (trans != 0) {
							// new Color(int) reads only the RGB bits, so any alpha already in the
							// value is replaced.
							Color c = new Color(nColorValue);
							nColorValue = new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) (((100 - trans) / 100f) * 255)).getRGB();
						}
					}
					// The color is written only when the object slot is present; otherwise only
					// the loop type changes.
					this.attrs[rowIdx][colRow + 5] = nColorValue;
				}
			}
		} else {
			if (this.attrs[rowIdx][colRow + 3] == -1 || this.attrs[rowIdx][colRow + 3] > 2) {
				this.attrs[rowIdx][colRow + 3] = 2;
				this.attrs[rowIdx][colRow + 4] = this.attrs[rowIdx][colRow + 5];
			}
		}
	}
	/**
	 * Copies the visited keys into sortedKeys and sorts them ascending; when visited is null it
	 * does nothing and keeps the previous array.
	 */
	protected void sortKeys() {
		if(visited != null) {
			int size = visited.size();
			Enumeration e = visited.keys();
			sortedKeys = new int[ size ];
			for( int i = 0; i < size; i++ )
				sortedKeys[i] = ((Integer)e.nextElement()).intValue();
			Arrays.sort( sortedKeys );
		}
	}
	/**
	 * Rebuilds layoutResult and visited from scratch, pairing the i-th cell with row i of
	 * initTemp, whose [1] is the object index. It relies on the non-null rows of initTemp coming
	 * first and in the order the cells were added, which layoutRow's compaction provides, and it
	 * needs cells to be set.
	 */
	protected Hashtable layoutAll(int[][] initTemp ) {
		int size = cells.size();
		this.layoutResult = new Hashtable();
		this.visited = new Hashtable();
		for( int i = 0; i < size; i++ ) {
			int key = initTemp[i][1];
			AnimationEffect anim = (AnimationEffect)cells.get( i );
			layoutCell( anim, key, i );
		}
		sortKeys();
		return this.layoutResult;
	}
	// computeAttr: compute attribute values based on loop type and flags
	private int computeAttr(int curAttr, int effectAttr, int loopType, int effectType, int defValue, boolean reverseFlag) {
		// Combines the previous mask curAttr with the block value effectAttr (-1 means absent for
		// either), chosen by loop type (below 3, 3, 4) and effect type (0, 2, other). Bit 8 of the
		// present value picks between variants. Any case not covered returns defValue, e.g. loop
		// type 5, or effect type 1 with no block value. Both -1, loop 0, type 0, not reversed
		// gives 14; curAttr 1 instead gives 1 | 14 = 15.
		int result = defValue;
		if (effectAttr == -1) {
			// effect has no explicit style
			if (curAttr == -1) {
				// no current style - set based on loop type
				if (loopType < 3) {
					if (effectType == 0) {
						result = (reverseFlag) ? 2 : 14;
					} else if (effectType == 2) {
						result = (reverseFlag) ? 15 : 3;
					}
				} else if (loopType == 3) {
					result = (effectType == 0) ? 2 : 3;
				} else if (loopType == 4) {
					result = (effectType == 0) ? 
							((reverseFlag) ? 2 : 6) : 0x0007;
				}
			} else {
				// has current style - merge based on loop type
				if (loopType < 3) {
					if (effectType == 2) {
						result = curAttr & ((reverseFlag) ? 15 : 3);
					} else if (effectType == 0) {
						result = curAttr | ((reverseFlag) ? 2 : 14);
					}
				} else if (loopType == 3) {
					result = curAttr & 3;
				} else if (loopType == 4) {
					result = (effectType == 2) ? curAttr & 3 : curAttr & 7;
				}
			}
		} else {
			// effect has explicit style
			if (curAttr == -1) {
				if (loopType < 3) {
					if (effectType == 0) {
						result = (reverseFlag) ? ((effectAttr & 8) == 0 ? 2 : 14) : 14;
					} else if (effectType == 2) {
						result = ((effectAttr & 8) == 0) ? 0 : ((reverseFlag) ? 15 : 3);
					} else {
						result = ((effectAttr & 8) == 0) ? 0 : 0x000F;
					}
				} else if (loopType == 3) {
					result = (effectType == 0) ? 2 : ((effectAttr & 8) == 0) ? 0 : 3;
				} else if (loopType == 4) {
					if (effectType == 0) {
						result = (reverseFlag) ? ((effectAttr & 8) == 0 ? 2 : 6) : 6;
					} else if (effectType == 2) {
						result = (effectAttr & 8) == 0 ? 0 : 3;
					} else {
						result = (effectAttr & 8) == 0 ? 0 : 0x0007;
					}
				}
			} else {
				if (loopType < 3) {
					if (effectType == 2) {
						result = (reverseFlag) ? ((curAttr & 8) == 0 ? 0 : 15) : curAttr & 3;
					} else if (effectType == 0) {
						result = (reverseFlag) ? ((curAttr & 8) == 0 ? 2 : 15) : curAttr | 14;
					}
				} else if (loopType == 3) {
					result = curAttr & 3;
				} else if (loopType == 4) {
					if (effectType == 2) {
						result = curAttr & 3;
					} else {
						result = (reverseFlag) ? ((curAttr & 8) == 0 ? 2 : 7) : curAttr & 7;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Rows are the gaps between consecutive rowStarts, hence size minus one.
	 */
	protected int getRowCount() { return this.rowStarts != null ? this.rowStarts.size()-1 : 0; }
	protected Vector getCells() { return this.cells; }
	// layoutRow: collect the entries of one row together with the pending entries and lay them out
	protected int[][] layoutRow(int row) {
		// Returns one int[8] descriptor per cell: [0] the row, -1 for object-only entries or
		// another negative for child-range entries; [1] object index; [2] position in its row; [3]
		// target index; [4] 100 for object-only entries; [6] split mode; [7] shape target. cells
		// is filled in the same order and layoutAll runs before returning. Returns null when the
		// renderer has no objects or the row is empty.
		int index = ((Integer) this.rowStarts.get(row)).intValue();
		int size = ((Integer) this.rowStarts.get(row + 1)).intValue() - index;
		ISolidObject[] cObjects = this.state.getObjects2();
		if ((cObjects == null) || (size < 1)) {
			return null;
		}
		// offset counts pending slots reserved at the front of the result: every pending entry,
		// except object-only ones whose block-1 value fails the test. The test passes -1, 0xF000,
		// 0xFF00, bit 0 set with bit 5 clear, or bits 3 and 5 both set, so 0x29 passes and 0x21
		// fails.
		int offset = 0;
		if (this.pending != null) {
			for (int i = 0; i < this.pending.size(); i++) {
				int[] pendingRef = (int[]) this.pending.get(i);
				int[] fillAttr = this.attrs[pendingRef[1]];
				if ((fillAttr != null) && (pendingRef[4] == 100)) {
					int styleVal = fillAttr[10];
					if ((styleVal == -1) || (styleVal == 0xF000) || (styleVal == 0xFF00) || ((styleVal & 0x21) == 1)
							|| ((styleVal & 0x28) == 40)) {
						offset++;
					}
					continue;
				}
				offset++;
			}
		}
		int[][] aaTempArray = new int[size + offset][];
		int processedCount = 0;
		Hashtable resultTable = new Hashtable();
		if (this.pending != null) {
			// The first offset pending entries are copied into the front slots, and their row
			// numbers go into resultTable so their effects are laid out reversed below. A rejected
			// object-only entry leaves its slot null and counts toward compaction.
			for (int i = 0; i < offset; i++) {
				int[] pendingRef = (int[]) this.pending.get(i);
				int[] fillAttr = this.attrs[pendingRef[1]];
				if ((fillAttr != null) && (pendingRef[4] == 100)) {
					int styleVal = fillAttr[10];
					if (((styleVal == -1) || (styleVal == 0xF000) || ((styleVal & 0x21) == 1)
							|| ((styleVal & 0x28) == 40))) {
						aaTempArray[i] = (int[]) this.pending.get(i);
						resultTable.put(pendingRef[0], pendingRef[0]);
						continue;
					}
					processedCount++;
					continue;
				}
				aaTempArray[i] = (int[]) this.pending.get(i);
				resultTable.put(pendingRef[0], pendingRef[0]);
			}
		}
		int nType = 0;
		for (int i = 0; i < size; i++) {
			// entryIds maps each effect to an object index. Effects whose object is not found, or
			// whose target index is past the object's target blocks, are left out.
			Integer index2 = this.state.getObjectIndex(this.entryIds[i + index]);
			int objectId = -1;
			if (index2 != null) {
				objectId = index2.intValue();
			}
			if (objectId == -1) {
				processedCount++;
				continue;
			}
			
			AnimationEffect effect = (AnimationEffect) this.entries.get(i + index);
			int nTargetIdx = effect.getTargetIndex();
			if (nTargetIdx > -1 && this.attrs[objectId] != null && nTargetIdx >= this.attrs[objectId].length / 10 - 2) {
				processedCount++;
				continue;
			}
			int removeIdx;
			// A type-2 effect cancels earlier pending entries of the same object and target. Both
			// the pending slot and the same-numbered front slot are nulled, and after the loop the
			// nulls leave pending through one Vector.remove(null) per match.
			if ((effect.getEffectType() == 2) && (this.pending != null)) {
				int effectId = effect.getRepeatType();
				int n = this.pending.size();
				while (n-- > 0) {
					int[] elem = (int[]) this.pending.get(n);
					if ((elem == null) || (elem[0] < 0)) {
						continue;
					}
					removeIdx = ((Integer) this.rowStarts.get(elem[0])).intValue();
					AnimationEffect ae = (AnimationEffect) this.entries.get(elem[2] + removeIdx);
					if ((effectId == ae.getRepeatType()) && (ae.getTargetIndex() == effect.getTargetIndex())) {
						processedCount++;
						this.pending.set(n, null);
						aaTempArray[n] = null;
						nType++;
					}
				}
			}
			int[] nTempArray = new int[8];
			nTempArray[0] = row;
			nTempArray[1] = objectId;
			nTempArray[2] = i;
			nTempArray[3] = nTargetIdx;
			nTempArray[6] = effect.getSplitMode();
			nTempArray[7] = effect.getShapeTarget();
			aaTempArray[offset + i] = nTempArray;
			// Effects with easing 7 are also queued in pending, as a separate copy, so they
			// reappear at the front of later rows; addPending ignores a second copy with the same
			// row and position.
			if (effect.getEasing() == 7) {
				if (this.pending == null) {
					this.pending = new Vector();
				}
				int[] nvTemp = new int[8];
				nvTemp[0] = row;
				nvTemp[1] = objectId;
				nvTemp[2] = i;
				nvTemp[3] = nTargetIdx;
				nvTemp[6] = effect.getSplitMode();
				nvTemp[7] = effect.getShapeTarget();
				addPending(nvTemp);
			}
			if (aaTempArray[offset + i] == null) {
				processedCount++;
			}
		}
		for (int i = 0; i < nType; i++) {
			this.pending.remove(null);
		}
		// Compaction moves non-null descriptors to the front and keeps the array length, so
		// trailing slots stay null: [A, null, B] becomes [A, B, null].
		if (processedCount > 0) {
			int tempLen = aaTempArray.length;
			int outIdx = 0;
			int[][] tempResult = new int[tempLen][];
			for (int i = 0; i < tempLen; i++) {
				if (aaTempArray[i] != null) {
					tempResult[(outIdx++)] = aaTempArray[i];
				}
			}
			aaTempArray = tempResult;
		}
		if (this.cells == null) {
			this.cells = new Vector();
		} else {
			this.cells.clear();
		}

		// stgPosition is the start offset of the current group and endPosition the latest end
		// seen; both feed setPadding below.
		float stgPosition = 0.0F;
		float endPosition = 0.0F;

		int nSize = aaTempArray.length;
		int loopMode = this.state.getMode();
		for (int i = 0; i < nSize; i++) {
			if (aaTempArray[i] != null) {
				AnimationEffect animEffect = null;
				// Object-only entries share the template effect, timed from the renderer's current
				// index only when useCurrentIndex is set.
				if (aaTempArray[i][4] == 100) {
					if (this.template == null) {
						this.template = new AnimationEffect(this.host.getModel());
						this.template.setTiming(5);
						this.template.setEasing(7);
					}
					this.template.computeFrameRange(loopMode, false, this.state.useCurrentIndex ? this.state.getCurrentIndex3() : 0);
					this.cells.add(this.template);
				} else {
					int entryIdx = -1;

					// Row-based entries find their effect in the current row or, for carried
					// pending entries, in the row recorded at [0] through rowStarts.
					if (aaTempArray[i][0] >= 0) {
						if (aaTempArray[i][0] == row) {
							animEffect = (AnimationEffect) this.entries.get(aaTempArray[i][2] + index);
						} else {
							entryIdx = ((Integer) this.rowStarts.get(aaTempArray[i][0])).intValue();
							animEffect = (AnimationEffect) this.entries.get(aaTempArray[i][2] + entryIdx);
						}
						// Each layout calls reset first, and trimKeyframes when the object reports
						// isJalsaLio, before any frame range is computed.
						animEffect.reset();
						entryIdx = aaTempArray[i][1];
						if (cObjects[entryIdx].isJalsaLio()) {
							animEffect.trimKeyframes();
						}
						// Entries carried from an earlier row get a reversed frame range and
						// positioning, and they do not move the timeline.
						if (resultTable.get(aaTempArray[i][0]) != null) {
							animEffect.setReversed(true);
							animEffect.computeFrameRange(loopMode, this.state.isPaused(), this.state.getCurrentIndex3());
							animEffect.setReversed(false);
							this.cells.add(animEffect);
							positionCell(animEffect, entryIdx, cObjects[entryIdx]);
							continue;
						}
						// Direction 2 starts when the previous group ends: padding and the group
						// start become endPosition, and endPosition moves to this effect's end.
						// Other directions start with the current group and can only push
						// endPosition later. If A (direction 0) ends at 2.0 and B (direction 1)
						// ends at 1.5, the end stays 2.0, and C (direction 2) then starts at 2.0.
						if (animEffect.getDirection() == 2) {
							animEffect.setPadding(endPosition);
							stgPosition = endPosition;
							animEffect.computeFrameRange(loopMode, this.state.isPaused(), this.state.getCurrentIndex3());
							positionCell(animEffect, entryIdx, cObjects[entryIdx]);
							endPosition = animEffect.computeEndTime();
						} else {
							animEffect.setPadding(stgPosition);
							animEffect.computeFrameRange(loopMode, this.state.isPaused(), this.state.getCurrentIndex3());
							positionCell(animEffect, entryIdx, cObjects[entryIdx]);
							float ltPosition = animEffect.computeEndTime();
							if (ltPosition > endPosition) {
								endPosition = ltPosition;
							}
						}
					} else {
						// A negative [0] encodes a child-range entry: parent group -([0] + 1) and
						// position -[2], resolved through getChildCell.
						int nParentIndex = -(aaTempArray[i][0] + 1);
						animEffect = getChildCell(nParentIndex, -aaTempArray[i][2]);

						entryIdx = aaTempArray[i][1];
						positionCell(animEffect, entryIdx, cObjects[entryIdx]);
					}
					this.cells.add(animEffect);
				}
			}
		}
		// layoutResult is rebuilt for the cells just added, and the returned array matches the
		// cell order.
		this.layoutResult = layoutAll(aaTempArray);
		return aaTempArray;
	}
	// positionCell: compute and assign final position for the animation element
	protected void positionCell(AnimationEffect la, int rowIdx, ISolidObject ss) {
		// Works out the rectangles and text runs one effect animates over and passes them to
		// prepare. b3 is the object's base rectangle, from fixedRects for effect type 3 and from
		// rectangles otherwise. b2 is the same rectangle grown to cover every line rectangle. Both
		// are shifted by the object's offset, and b2 is also scaled by the packed factors in
		// offsets. The rest depends on target index and shape target.
		Rectangle b2;
		Rectangle b;
		Rectangle b3;

		int fillKind = la.getFillKind();

		la.releaseFrames();

		if (la.getEffectType() == 3) {
			b3 = (Rectangle) this.fixedRects.get( rowIdx );
		} else {
			b3 = (Rectangle) this.rectangles.get(rowIdx);
		}
		// Copies are taken so the stored rectangles are not moved by the offset and scaling below.
		b2 = new Rectangle(b3.x, b3.y, b3.width, b3.height);
		b3 = (Rectangle) b2.clone();

		int lineCount = TextLayouts.getLineCount(ss);
		for (int i = 0; i < lineCount; i++) {
			int idx = (rowIdx+1 << 16) + i;
			if( rectangles.get( idx ) != null ) {
				b = (Rectangle) rectangles.get( idx );
				b = new Rectangle(b.x, b.y, b.width, b.height);
				float[][] f = this.state.getFrameData();
				if ((f != null) && (f[rowIdx] != null)) {
					float dw;
					float dh;
					dw = f[rowIdx][i * 10 + 3];
					dh = f[rowIdx][i * 10 + 4];
					// Scaling keeps the centre: width 100 at x 0 with factor 1.2 becomes width 120
					// at x -10.
					if ((dw != 1.0F) || (dh != 1.0F)) {
						b.x = ((int) (b.x - b.width * (dw - 1.0F) / 2.0F));
						b.y = ((int) (b.y - b.height * (dh - 1.0F) / 2.0F));
						b.width = ((int) (b.width * dw));
						b.height = ((int) (b.height * dh));
					}
				}
				if (!b2.contains(b)) {
					b2.add(b);
				}
			}
		}
		int offX = this.offsets[rowIdx][6];
		int offY = this.offsets[rowIdx][7];

		la.setOffset(offX, offY);

		int a = this.offsets[rowIdx][8];
		int d = this.offsets[rowIdx][9];
		if ((a != 0) || (d != 0)) {
			// The packed factor is the value modulo 10000 in hundredths, sign dropped: 120 gives
			// 1.2, 10050 gives 0.5.
			double dw = Math.abs(a % 10000) / 100.0D;
			double dh = Math.abs(d % 10000) / 100.0D;
			b2.x = ((int) (b2.x - b2.width * (dw - 1.0D) / 2.0D));
			b2.y = ((int) (b2.y - b2.height * (dh - 1.0D) / 2.0D));
			b2.width = ((int) (b2.width * dw));
			b2.height = ((int) (b2.height * dh));
		}
		b3 = new Rectangle(b3.x + offX, b3.y + offY, b3.width, b3.height);
		b2 = new Rectangle(b2.x + offX, b2.y + offY, b2.width, b2.height);
		int target = la.getTargetIndex();

		// The offset is set before this check, so a skipped effect still carries it.
		if (target >= this.attrs[rowIdx].length / 10 - 2) {
			la.setSkipDraw(true);
			return;
		}
		la.setUseShapeClip((this.offsets[rowIdx][15] == 1) && (this.offsets[rowIdx][1] == -1)
				&& (this.offsets[rowIdx][3] == -1));

		int mode = la.getSplitMode();
		int midx = la.getShapeTarget();
		PathGeometry[] thps;
		Rectangle tb;
		int k;
		// Target -1 with shape target -1 animates the object as a whole, with no text bounds and
		// no attribute row.
		if ((target == -1) && (midx == -1)) {
			la.prepare(b3, b2, this.bounds, this.scaleX, this.scaleY, this.host, ss, null, null, null);
		} else if ((target == -1) && (midx == 0)) {
			thps = null;
			int linecount = TextLayouts.getLineCount(ss);      
			// For isPGFreeTable objects the line count is forced to -1, so no per-line data is
			// built and tb stays null.
			if (ss.isPGFreeTable()) {
				linecount = -1;
			}
			tb = null;
			if (linecount > 0) {
				Vector thv = new Vector();
				Rectangle[] linebound = new Rectangle[linecount];
				int flineIdx = 0;
				if (mode == 0) {
					if (fillKind != 2) {
						// A whole effect that is not auto-played gets tb as the bounding box of
						// all line rectangles: leftmost x to rightmost edge, first line's top to
						// last line's bottom. tb is built only when the last line's rectangle
						// exists.
						if (!la.isAutoPlay()) {
							k = 0;
							int visCell1 = 0x7FFFFFFF;
							for (int i = 0; i < linecount; i++) {
								linebound[i] = ((Rectangle) this.rectangles.get((rowIdx+1 << 16) + i));
								if (linebound[i] != null) {
									if (linebound[i].x + linebound[i].width > k) {
										k = linebound[i].width + linebound[i].x;
									}
									if (linebound[i].x < visCell1) {
										visCell1 = linebound[i].x;
									}
									if (i == linecount - 1) {
										tb = new Rectangle(visCell1, linebound[0].y, k - visCell1, linebound[(linecount - 1)].y + linebound[(linecount - 1)].height - linebound[0].y);
									}
								}
							}
						} else {
							tb = b2;
						}
					} else if (fillKind == 2) {
						for (int i = 0; i < linecount; i++) {
							thps = TextLayouts.collectRuns(ss, i);
							if (thps != null) {
								flineIdx += thps.length;
							}
							thv.add(thps);
						}
					}
				} else if (mode == 1) {
					// Mode 1 keeps the run rectangles per line as the main list and also appends
					// each line's collected runs, shifted, to the effect's elements2.
					for (int i = 0; i < linecount; i++) {
						thps = TextLayouts.getRunRects(ss, i);
						if (thps != null) {  
							flineIdx += thps.length;
						}
						thv.add( thps );

						thps = TextLayouts.collectRuns(ss, i);
						int thNum2 = thps != null ? thps.length : 0;
						if (thNum2 > 0) {
							for (int m = 0; m < thNum2; m++) {
								int col = thps[m].getMode() * 10;
								float fTemp_x = this.attrs[rowIdx][(col + 28)];
								float fTemp_y = this.attrs[rowIdx][(col + 29)];

								if (m == 0) {
									thps[0].setSelected(true);
									thps[0].setShift(fTemp_x, fTemp_y);
								}
								thps[m].setCurX(thps[m].getOriginX() + fTemp_x);
								thps[m].setCurY(thps[m].getOriginY() + fTemp_y);
								Rectangle2D rf = thps[m].getFrame();
								rf.setFrame(rf.getX() + fTemp_x, rf.getY() + fTemp_y, rf.getWidth(), rf.getHeight());
							}
						}
						PathGeometry[] tmps = la.getElements2();
						if( tmps != null ) {
							if (thNum2 > 0) {
								PathGeometry[] tmpsNew = new PathGeometry[thNum2 + tmps.length];
								System.arraycopy(la.getElements2(), 0, tmpsNew, 0, tmps.length);
								System.arraycopy(thps, 0, tmpsNew, tmps.length, thps.length);
								thps = tmpsNew;
							}
						}
						la.setElements2( thps );
					}
				} else if (mode == 2) {
					for (int i = 0; i < linecount; i++) {
						thps = TextLayouts.collectRuns(ss, i);
						if (thps != null) {
							flineIdx += thps.length;
						}
						thv.add( thps );
					}
				}
				// Runs from all lines are flattened into one array, and the cache maps each line
				// to its [start, end) range: lines of 2 and 3 runs give {0: [0,2], 1: [2,5]}. Each
				// run shifts by fields +8 and +9 of block getMode()+2 (getMode()*10 + 28 and +
				// 29). The first run is marked selected, and tb takes the largest run width and
				// height scaled by scaleX and scaleY.
				if (flineIdx > 0) {
					PathGeometry[] paths = new PathGeometry[flineIdx];
					flineIdx = 0;
					int n = thv.size();
					Hashtable th = new Hashtable();
					for (int i = 0; i < n; i++) {
						thps = (PathGeometry[]) thv.get(i);
						if (thps != null) {
							int thNum = thps.length;
							if (thNum > 0) {
								th.put(i, new int[] { flineIdx, flineIdx + thNum });
								for (int m = 0; m < thNum; m++) {
									int col = thps[m].getMode() * 10;
									float fTemp_x = this.attrs[rowIdx][(col + 28)];
									float fTemp_y = this.attrs[rowIdx][(col + 29)];

									if (m == 0) {
										thps[0].setSelected(true);
										thps[0].setShift(fTemp_x, fTemp_y);
									}
									thps[m].setCurX(thps[m].getOriginX() + fTemp_x);
									thps[m].setCurY(thps[m].getOriginY() + fTemp_y);
									Rectangle2D rf = thps[m].getFrame();
									rf.setFrame(rf.getX() + fTemp_x, rf.getY() + fTemp_y, rf.getWidth(), rf.getHeight());
								}
								System.arraycopy(thps, 0, paths, flineIdx, thps.length);
								flineIdx += thps.length;
							}
						}
					}
					double tmp2 = 0.0D;
					double tmp1 = 0.0D;
					for (int i = 0; i < flineIdx; i++) {
						double tt1 = paths[i].getFrame().getWidth();
						double tt2 = paths[i].getFrame().getHeight();
						if (tt1 > tmp2) {
							tmp2 = tt1;
						}
						if (tt2 > tmp1) {
							tmp1 = tt2;
						}
					}
					la.setElements(paths);
					la.setCache(th);
					tb = new Rectangle(0, 0, (int) (tmp2 * this.scaleX), (int) (tmp1 * this.scaleY));
				}
			}
			// Without runs or line bounds prepare gets no text bounds, but it still receives the
			// attribute row.
			if (tb == null) {
				la.prepare(b3, b2, this.bounds, this.scaleX, this.scaleY, this.host, ss, null, this.attrs[rowIdx], null);
			} else {
				la.prepare(b3, b2, this.bounds, this.scaleX, this.scaleY, this.host, ss, tb, this.attrs[rowIdx], null);
			}
			
		} else if (target > -1) {
			thps = null;
			tb = null;
			// A single target uses its own rectangle under the key ((rowIdx + 1) << 16) + target.
			// vb is the object held in rectangles, so the frame-data scaling below changes that
			// stored entry.
			int verIndex = (rowIdx+1 << 16) + target;
			Rectangle vb = (Rectangle) this.rectangles.get( verIndex );
			float dX;
			float dY;
			float[][] fArray = this.state.getFrameData();
			if ((fArray != null) && (fArray[rowIdx] != null)) {
				dX = fArray[rowIdx][target * 10 + 3];
				dY = fArray[rowIdx][target * 10 + 4];
				if ((dX != 1.0F) || (dY != 1.0F)) {
					vb.x = ((int) (vb.x - vb.width * (dX - 1.0F) / 2.0F));
					vb.y = ((int) (vb.y - vb.height * (dY - 1.0F) / 2.0F));
					vb.width = ((int) (vb.width * dX));
					vb.height = ((int) (vb.height * dY));
				}
			}
			// Mode 0 with fill kind below 2 animates the target rectangle itself; fill kind 2
			// animates its collected runs.
			if (mode == 0) {
				if (fillKind < 2) {
					tb = vb;
				} else if (fillKind == 2) {
					thps = TextLayouts.collectRuns(ss, target);
				}
			} else {
				// Other modes take run rectangles (mode 1) or collected runs as the main list, and
				// separately append the target's collected runs, shifted by their blocks, to
				// elements2.
				thps = mode == 1 ? TextLayouts.getRunRects(ss, target) : TextLayouts.collectRuns(ss, target);
				
				PathGeometry[] tmps = TextLayouts.collectRuns(ss, target);
				int thNum = tmps != null ? tmps.length : 0;
				if (thNum > 0) {
					for (int m = 0; m < thNum; m++) {
						int col = tmps[m].getMode() * 10;
						float fTemp_x = this.attrs[rowIdx][(col + 28)];
						float fTemp_y = this.attrs[rowIdx][(col + 29)];

						if (m == 0) {
							tmps[0].setSelected(true);
							tmps[0].setShift(fTemp_x, fTemp_y);
						}

						tmps[m].setCurX(tmps[m].getOriginX() + fTemp_x);
						tmps[m].setCurY(tmps[m].getOriginY() + fTemp_y);

						Rectangle2D rf = tmps[m].getFrame();
						rf.setFrame(rf.getX() + fTemp_x, rf.getY() + fTemp_y, rf.getWidth(), rf.getHeight());
					}
				}

				PathGeometry[] paths2 = la.getElements2();

				if( paths2 != null ) {
					if (thNum > 0) {
						PathGeometry[] pathsNew = new PathGeometry[ thNum + paths2.length];
						System.arraycopy( la.getElements2(), 0, pathsNew, 0, paths2.length );
						System.arraycopy( tmps, 0, pathsNew, paths2.length, tmps.length );
						tmps = pathsNew;
					}
				}
				la.setElements2(tmps);
			}
			double tmp2 = 0.0D;
			double tmp1 = 0.0D;

			// The main runs all shift by the target's own block fields, target*10 + 28 and + 29.
			if ((thps != null) && (thps.length > 0)) {
				int lineIdx = thps.length;
				int col = target * 10;
				float shiftX = this.attrs[rowIdx][(col + 28)];
				float shiftY = this.attrs[rowIdx][(col + 29)];

				thps[0].setSelected(true);
				thps[0].setShift(shiftX, shiftY);

				for (k = 0; k < lineIdx; k++) {
					thps[k].setCurX(thps[k].getOriginX() + shiftX);
					thps[k].setCurY(thps[k].getOriginY() + shiftY);

					Rectangle2D r2 = thps[k].getFrame();
					double tt1 = r2.getWidth();
					double tt2 = r2.getHeight();
					r2.setFrame(r2.getX() + shiftX, shiftY, tt1, tt2);
					if (tt1 > tmp2) {
						tmp2 = tt1;
					}
					if (tt2 > tmp1) {
						tmp1 = tt2;
					}
				}
				la.setElements(thps);
			}
			// When tb came from vb a copy is passed, so prepare does not get the stored rectangle
			// itself.
			if (tb == null) {
				tb = new Rectangle(0, 0, (int) (tmp2 * this.scaleX), (int) (tmp1 * this.scaleY));
			} else {
				tb = new Rectangle(tb);
			}
			// tb2 is the target rectangle moved by the object's offset.
			Rectangle tb2 = new Rectangle(vb.x + offX, vb.y + offY, vb.width, vb.height);
			la.prepare(b3, b2, this.bounds, this.scaleX, this.scaleY, this.host, ss, tb, this.attrs[rowIdx], tb2);
		}
	}
	/**
	 * Appends a descriptor unless pending already holds one with the same row [0] and position
	 * [2], creating the vector on first use.
	 */
	protected void addPending(int[] curr)
	{
		if (this.pending != null) {
			int n = this.pending.size();
			for (int i = 0; i < n; i++) {
				int[] pend = (int[]) this.pending.get(i);
				if ((pend != null) && (pend[0] == curr[0]) && (pend[2] == curr[2])) {
					return;
				}
			}
		} else {
			this.pending = new Vector();
		}
		this.pending.add(curr);
	}
	// removePending: remove the pending entries of a row, or those of a child range
	protected void removePending( int nFirstIndex, int nCntIdx ) {
		// With nCntIdx -1, drops every pending entry of row nFirstIndex. Otherwise it walks the
		// effects of trigger group nCntIdx and, for each effect with easing 7 at position k, drops
		// pending entries whose [2] equals -k, the negative positions child-range entries use.
		// After each removal the index and size step back, so the next element is not skipped.
		int[] ptr;
		if(pending == null || pending.size() == 0 ) return;

		int n = pending.size();
		int i = 0;

		AnimationEffect e;
		if( nCntIdx == -1 ) {
			for( i = 0; i < n; i++ ) {
				ptr = (int[])pending.get(i);

				if( ptr[0] == nFirstIndex ) {
					pending.remove(i);
					i--;
					n--;
				}
			}
		} else {
			if( childRanges == null)
				return;
			
			// A group's effect count excludes its leading identifier.
			int nSize = childRanges[nCntIdx].length - 1;		
			for (int k=0; k<nSize; k++ )
			{	
				e = this.host.getAnimationList().getEffect( nCntIdx, k );
				
				if( e.getEasing() != 7 ) continue;
				
				for( i = 0; i < n; i++ ) {
					ptr = (int[]) pending.get(i);
		
					if( ptr[2] == -k ) {
						pending.remove(i);
						i--;
						n--;
					}
				}
			}
		}
	}
	// addPendingIds: add child object IDs to pending layout list
	protected void addPendingIds(Vector ids) {
		// Each id becomes an object-only descriptor: row -1, the id at [1] used as object index,
		// marker 100 at [4]. layoutRow and collectVisible give these the shared template effect.
		if (ids != null) {
			int size = ids.size();
			if (this.pending == null) {
				this.pending = new Vector();
			}
			for (int i = 0; i < size; i++) {
				this.pending.add(new int[] { -1, ((Integer) ids.get(i)).intValue(), -1, -1, 100, 0, -1, -1 });
			}
		}
	}
	/**
	 * Looks up the effect at position childIndex of group parentIndex; the +1 skips the group's
	 * leading identifier. Returns null when there are no groups or parentIndex is past the end.
	 */
	protected AnimationEffect getChildCell(int parentIndex, int childIndex) {
		if( childRanges == null )
			return null;
		
		if( parentIndex < childRanges.length ) {
			return (AnimationEffect)sheet.getEntry(76, childRanges[parentIndex][childIndex+1] );
		}
		return null;
	}
	/**
	 * Linear search for the group whose identifier at [0] equals childIndex; -1 when none matches
	 * or there are no groups.
	 */
	protected int indexOfChild(int childIndex) {
		if( childRanges == null)
			return -1;
		
		int n = childRanges.length;
		for( int i = 0; i < n; i++ )
			if( childRanges[i][0] == childIndex )
				return i;
		
		return -1;
	}
	protected void setChildRanges(int[][] a) { childRanges = a; }
	protected int[][] getChildRanges() { return childRanges; }

	protected int getChildCount() { return childRanges != null ? childRanges.length : 0; }
	/**
	 * Effect count of the group whose identifier is nCntIDX, 0 when none matches; unlike
	 * getChildCountAt it expects childRanges to be set.
	 */
	protected int getChildCountOf( int nCntIDX ) {
		int n = childRanges.length;
		for( int i = 0; i < n; i++ )
			if( childRanges[i][0] == nCntIDX )
				return childRanges[i].length -1;
		
		return 0;
	}
	/**
	 * Effect count of the group at position nIdx, or 0 when there are no groups or nIdx is past
	 * the end.
	 */
	protected int getChildCountAt( int nIdx ) {
		if( childRanges != null && nIdx < childRanges.length )
			return childRanges[ nIdx ].length -1;
		
		return 0;
	}
	protected void clearHook() {}
	// collectVisible: filter visible cells based on style validation
	protected int[][] collectVisible() {
		// Returns the pending descriptors whose block-1 value passes the test (-1, 0xF000, bit 0
		// set with bit 5 clear, or bits 3 and 5 both set) or whose object has no attribute row.
		// cells is refilled with one reference to the template per returned entry. With no pending
		// vector it returns an empty array and leaves cells alone.
		int size = 0;
		int[] ptr;
		if (this.pending != null)
			size = this.pending.size();
		Vector tPvec = new Vector();
		for (int i = 0; i < size; i++) {
			ptr = (int[]) this.pending.get(i);
			int[] fillAttr = this.attrs[ptr[1]];
			if (fillAttr != null) {
				int nValue = fillAttr[10];
				if ((nValue == -1) || (nValue == 0xF000) || ((nValue & 0x21) == 1) || ((nValue & 0x28) == 40)) {
					tPvec.add(ptr);
				}
			} else {
				tPvec.add(ptr);
			}
		}
		int[][] temp = new int[size = tPvec.size()][];
		if (this.pending != null) {
			if (this.cells == null) {
				this.cells = new Vector();
			}
			this.cells.clear();
			if (this.template == null) {
				this.template = new AnimationEffect(this.host.getModel());
				// The template gets timing 0 here, while layoutRow creates it with timing 5;
				// whichever method runs first fixes the value for the shared instance.
				this.template.setTiming(0);
				this.template.setEasing(7);
			}
			for (int i = 0; i < size; i++) {
				temp[i] = ((int[]) tPvec.get(i));
				this.template.computeFrameRange(this.state.getMode(), false, this.state.useCurrentIndex ? this.state.getCurrentIndex3() : 0);

				this.cells.add(this.template);
			}
			return temp;
		}
		return temp;
	}
	protected Vector getEntries() { return this.entries; }
	protected int[]  getEntryIds() { return this.entryIds; }
	protected Vector getRowStarts() { return this.rowStarts; }
	// release: release resources held by this object
	protected void release() {
		// Drops references so the engine can be discarded. cellMap and fixedRects were passed in
		// by the caller, so clearing them empties the caller's tables too. rectangles is left as
		// it is, and layoutResult is emptied but kept.
		this.sheet = null;
		this.childRanges = null;
		this.host = null;
		this.template = null;
		this.state = null;
		this.offsets = null;
		this.attrs = null;
		this.bounds = null;
		this.entryIds = null;
		if (this.pending != null) {
			this.pending.clear();
			this.pending = null;
		}
		if (this.rowStarts != null) {
			this.rowStarts.clear();
			this.rowStarts = null;
		}
		if (this.entries != null) {
			this.entries.clear();
			this.entries = null;
		}
		if (this.cellMap != null) {
			this.cellMap.clear();
			this.cellMap = null;
		}

		if (this.fixedRects != null) {
			this.fixedRects.clear();
			this.fixedRects = null;
		}
		if (this.layoutResult != null)
			this.layoutResult.clear();
		this.sortedKeys = null;
		if (this.visited != null) {
			this.visited.clear();
			this.visited = null;
		}
	}
	protected void setCells(Vector v) { this.cells = v; }
	protected void setOffsets(int[][] off2) {
		this.offsets = off2;
	}
	protected void setAttrs(int[][] attr2) {
		this.attrs = attr2;
	}
	// layoutChildren: iterate child effects and create animation entries for each child
	private void layoutChildren(Hashtable idxItems, Vector animationChild, SheetModel pSlide, int index) {
		// Clones inherited effects (master when index is 0, layout when 1) onto the sheet's
		// current objects and appends them to entries. Each effect finds its source object in
		// idxItems by repeat type, and every current object is matched by layout position.
		// Position 0 matches 0 when the object has content; -1 matches -1 through equal or
		// matching placeholder types, or the same object id for placeholder type 0. Positive
		// positions, equal ones for layout effects, follow the shape-target rules below. Each
		// clone's repeat type becomes the current object's id.
		if (animationChild == null) {
			return;
		}
		boolean placeholderMode = pSlide.isPlaceholderMode();
		SheetModel layoutSheet = null;

		// The layout's ignore flag is consulted only for master effects.
		if( pSlide.hasLayout() &&  index == 0)
			layoutSheet = (SheetModel) pSlide.getLayout();

		if (pSlide.isIgnoreMasterAnimation() || (layoutSheet != null && layoutSheet.isIgnoreMasterAnimation() ))
			return;

		int nAniChild = animationChild.size();
		ISolidObject[] cObj = state.getObjects2();

		int nObj = cObj.length;

		EditMediator pManager = pSlide.getContainer().getEditMediator();

		// Returns before entries is created when there are no objects, so entries can stay null
		// for the constructor to handle.
		if( nObj == 0 ) return;

		if (this.entries == null) {
			this.entries = new Vector();
		}

		for (int i = 0; i < nAniChild; i++) {
			AnimationEffect pAni = (AnimationEffect) animationChild.get(i);
			int curID = pAni.getMediaId();
			int maxcount = pAni.getShapeTarget();
			ISolidObject targetObject = (ISolidObject) idxItems.get( pAni.getRepeatType() );

			if (targetObject == null) {
				continue;
			}
			if ((placeholderMode) && (targetObject.getPlaceHolderType() < 1)) {
				continue;
			}
			int targetLineCount = TextLayouts.getLineCount(targetObject);

			int targetLayoutPosition = targetObject.getLayoutPosition();

			int targetPlaceHolderType = targetObject.getPlaceHolderType();
			int targetObjectID = targetObject.getObjectID();

			for (int j = 0; j < nObj; j++) {
				int nSourceLayoutPosition = -1;

				DoorData mSheet2 = targetObject.getCellObjectSheet();
				DoorData oSheet2 = cObj[j].getCellObjectSheet();

				nSourceLayoutPosition = cObj[j].getLayoutPosition();

				int nCurPlaceHolderType = cObj[j].getPlaceHolderType();
				int nCurObjectID = cObj[j].getObjectID();

				if ((targetLayoutPosition == 0) && (nSourceLayoutPosition == targetLayoutPosition) && (cObj[j].hasContent())) {  
					AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, pAni.getTargetIndex(), false);
					ne.setRepeatType(cObj[j].getObjectID());
					// Clones of effect type 3 also get their motion path aligned through the edit
					// mediator.
					if (ne.getEffectType() == 3) {
						ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
						pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
					}
					this.entries.add(ne);
				} else if (targetLayoutPosition == -1 && nSourceLayoutPosition == targetLayoutPosition) {   
					if ((targetPlaceHolderType != 0) && (cObj[j].hasContent())) {
						if ((targetPlaceHolderType == nCurPlaceHolderType) || (AnimationUtils.placeholderTypesMatch(targetPlaceHolderType, nCurPlaceHolderType))) {
							AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, pAni.getTargetIndex(), false);
							ne.setRepeatType(cObj[j].getObjectID());
							if (ne.getEffectType() == 3) {
								ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
								pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
							}
							this.entries.add(ne);
						}
					} else if ((targetPlaceHolderType == 0) && (targetObjectID == nCurObjectID)) {
						 AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, pAni.getTargetIndex(), false);
						 ne.setRepeatType( cObj[j].getObjectID());

						if ((cObj[j].getObjectType() == 6) || (cObj[j].getObjectType() != 6)) {
							if (ne.getEffectType() == 3) {
								ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
								pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
							}
							this.entries.add(ne);
						}
					}
				}
				if ((targetLayoutPosition > 0) && (nSourceLayoutPosition > 0) && (((index != 1) || (targetLayoutPosition == nSourceLayoutPosition)))) {
					// Shape target 0 gives one whole-object clone, skipped only when the object is
					// isPGFreeTable or of type 0, 6, 13 or 14 and the effect is a line animation.
					if (maxcount == 0) {
						if (((!cObj[j].isPGFreeTable()) && (cObj[j].getObjectType() != 0) && (cObj[j].getObjectType() != 6) && (cObj[j].getObjectType() != 13) && (cObj[j].getObjectType() != 14))
								|| (!AnimationUtils.isLineAnimation(pAni))) {
							AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, pAni.getTargetIndex(), false);
							ne.setRepeatType(cObj[j].getObjectID());
							if (ne.getEffectType() == 3) {
								ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
								pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
							}
							this.entries.add(ne);
						}
					} else {
						AttrTable pAttr = targetObject.getShareAttLib();
						int nRow = targetObject.getFillAttRow();
						int nCol = targetObject.getPaintFillLib();
						int nOther = targetObject.getLineOtherLib();
						AttrTable pCurAttr = cObj[j].getShareAttLib();
						int nCurRow = cObj[j].getFillAttRow();
						int nCurCol = cObj[j].getPaintFillLib();
						int nCurOther = cObj[j].getLineOtherLib();
						boolean b2 = false;

						// When both objects have a visible fill (by fill or other library column)
						// and the effect has shape target -1, a whole-object clone is made with
						// direction 0 and target -1; b2 records this for the line clones below.
						if ((CellAttributes3.isFillVisible(pAttr, nRow, nCol) || (CellAttributes3.isFillVisible(pAttr, nRow, nOther)))
								&& ((CellAttributes3.isFillVisible(pCurAttr, nCurRow, nCurCol) || (CellAttributes3.isFillVisible(pCurAttr, nCurRow, nCurOther))))
								&& (pAni.getShapeTarget() == -1)) {
							AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, -1, false);
							ne.setRepeatType(cObj[j].getObjectID());
							ne.setDirection(0);
							ne.setShapeTarget(-1);
							ne.setTargetIndex(-1);
							b2 = true;
							if (ne.getEffectType() == 3) {
								ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
								pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
							}
							this.entries.add(ne);
						}
						// Without that clone, free tables and types 0, 6, 13, 14 and 3 get one
						// whole-object clone, provided the effect is not a line animation and no
						// entry with the same media id exists yet.
						if ((!b2) && ((cObj[j].isPGFreeTable()) || (cObj[j].getObjectType() == 0)  || (cObj[j].getObjectType() == 6)
								|| (cObj[j].getObjectType() == 13) || (cObj[j].getObjectType() == 14)  || (cObj[j].getObjectType() == 3))
								&& (!AnimationUtils.isLineAnimation(pAni))) {       
							AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, -1, false);
							boolean isNewEntry = true;
							for (int k = 0; k < this.entries.size(); k++) {
								AnimationEffect tmp = (AnimationEffect) this.entries.get(k);
								if (tmp.getMediaId() == ne.getMediaId()) {
									isNewEntry = false;
								}
							}
							if (isNewEntry) {
								ne.setRepeatType(cObj[j].getObjectID());
								ne.setShapeTarget(-1);
								ne.setTargetIndex(-1);
								if ((cObj[j].getObjectType() == 6) || (cObj[j].getObjectType() != 6)) {
									if (ne.getEffectType() == 3) {
										ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
										pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
									}
									this.entries.add(ne);
								}
							}
						}
						// Other kinds get one clone per line k; lines with no text or consisting
						// of only a carriage return or a line feed are skipped.
						if ((!cObj[j].isPGFreeTable()) && (cObj[j].getObjectType() != 0) && (cObj[j].getObjectType() != 6) && (cObj[j].getObjectType() != 13)
								&& (cObj[j].getObjectType() != 14)) {
							int nLineCount = TextLayouts.getLineCount(cObj[j]);
							for (int k = 0; k < nLineCount; k++) {
								int nFontId = TextLayouts.getLineFontId(cObj[j], k);
								if ((TextLayouts.getLineText(cObj[j], k) == null) || (TextLayouts.getLineText(cObj[j], k).equals("\r"))
										|| (TextLayouts.getLineText(cObj[j], k).equals("\n"))) {
									continue;
								}
								// Lines the source object also has are cloned only when the
								// effect's target index equals the line's font id minus 1.
								if (k < targetLineCount) {
									AnimationEffect cAni = pAni;
									if ((cAni == null) || (cAni.getMediaId() != curID)
											|| (cAni.getTargetIndex() != nFontId - 1)) {
										continue;
									}
									AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], cAni, true, k, false);
									ne.setTargetIndex(k);
									ne.setRepeatType(cObj[j].getObjectID());
									if (ne.getEffectType() == 3) {
										ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
										pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
									}
									this.entries.add(ne);
								} else {

									AnimationEffect ne = AnimationUtils.cloneAnimationEntryWithFlags(pManager, mSheet2, oSheet2, targetObject, cObj[j], pAni, true, k, false);
									ne.setRepeatType(cObj[j].getObjectID());

									// Extra lines get a direction. With shape target 1, the first
									// line gets 0 unless a whole-object clone was made, and later
									// lines get 1. With shape target 2, lines whose font id
									// exceeds 1 get 1 and others 0. Direction 0 starts a new row
									// in the constructor.
									if (maxcount == 1) {
										if ((k > 0) || (b2)) {
											ne.setDirection(1);
										} else {
											ne.setDirection(0);
										}
									} else if (maxcount == 2) {

										if (nFontId > 1) {
											ne.setDirection(1);
										} else {
											ne.setDirection(0);
										}
									}
									ne.setTargetIndex(k);
									if (ne.getEffectType() == 3) {
										ISolidObject pDrawMain = cObj[j].getAnimationPath(ne.getSourceId());
										pManager.alignPairToText(targetObject, cObj[j], pDrawMain, pAni, ne);
									}
									this.entries.add(ne);
								}
							}
						}
					}
				}
			}
		}
		// entryIds is rebuilt here for all entries, inherited and earlier ones alike, and the
		// constructor relies on it matching entries when it appends the sheet's own ids.
		if( this.entries != null ) {
			int nItemCount = this.entries.size();
			this.entryIds = new int[ nItemCount ];
			for( int i = 0; i < nItemCount; i++ )
				this.entryIds[i] = ((AnimationEffect)this.entries.get(i)).getRepeatType();
		}
	}

	public Hashtable getRectangles() {
		return rectangles;
	}

	public void setRectangles(Hashtable hashtable) {
		this.rectangles = hashtable;
	}

	/**
	 * Returns the live pending vector, so changes made through it affect later layoutRow calls.
	 */
	public Vector getPending() {
		return pending;
	}
}
