/*
 * Paints spreadsheet cell borders, diagonal lines, error and comment marks, and tracked-change
 * outlines onto an AWT Graphics. A caller runs prepare to set the painted row and column bounds,
 * default colour and hidden-line flags, can run resetCellCache to keep a three-row style cache,
 * and then calls paintCell or paintRotatedCell for each cell. Each paint call gathers the 3x3
 * neighbourhood of styles, picks one stroke per shared edge through getVerticalLine or
 * getHorizontalLine (which leave a key in lastHash), joins four edges at each corner through
 * getCornerShape, and hands the result to one reused LayeredStyle. Merged ranges (buildClipMap,
 * computeEdgeMask) and float ranges (updateEdgeMask) mask edges that lie inside a range. Stroke
 * caches, the corner cache, lastRtl and the edge fields all carry over from one cell to the next.
 */
package app.sheet.cellrender;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.PooledGraphics;
import emo.ebeans.UIConstants;
import emo.file.print.LineChain;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ChangeRecord;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.WorkbookModel;
import emo.doors.CellRange;

import app.doc.util.EditorHelper;
import app.sheet.view.SheetView;
import app.draw.pattern.BorderPainter;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.pattern.LayeredStyle;
import app.format2.CellStyle2;
import g.x.b.OfdExporter;
import app.sheet.edit.CellSizeUtils;
import app.sheet.range.CellLookup;
import app.layout.BorderMatcher;
import app.sheet.edit2.TrackChanges;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BorderRenderer {
	
	/**
	 * 用于保存用户设置的边框的缓存
	 */
	private Hashtable lineCache = new Hashtable();
	/**
	 * 用于保存另一方向边框线的缓存
	 */
	private Hashtable altLineCache = new Hashtable();
	
	/**
	 * Capacity of the corner cache. When all 64 slots are used, the next miss empties the whole
	 * cache rather than evicting one entry.
	 */
	private static final int CACHE_SIZE = 64;
	/**
	 * Each row holds the four edge hashes that make up one corner. It runs parallel to
	 * cacheValues, and only the first cacheCount rows are valid.
	 */
	private int[][] cacheKeys = new int[CACHE_SIZE][4];
	private BorderPainter[] cacheValues = new BorderPainter[CACHE_SIZE];
	private int cacheCount;

	/**
	 * 在调用 getHorizontalLine 和 getVerticalLine 方法调用后，记录此两个方法产生的颜色值，的到一个hash code
	 */
	private int lastHash;
	
	/**
	 * 是否从右向左，在处理完角填充后，缓存当前的从右向左
	 */
	private boolean lastRtl;
	
	/**
	 * Colour used for any line or diagonal whose style has no colour of its own. It is set in
	 * prepare, and it must be non-null whenever such a style is painted, because its hashCode is
	 * taken.
	 */
	private Color defaultColor;
	
	/**
	 * 绘制区域的起始行
	 */
	private int leftEdge;
	
	/**
	 * 绘制区域的起始列
	 */
	private int topEdge;
	
	/**
	 * 绘制区域的结束行
	 */
	private int rightEdge;
	
	/**
	 * 绘制区域的结束列
	 */
	private int bottomEdge;
	
	/**
	 * Only gates the diagonal lines drawn inside paintCell. Edge lines are painted whatever its
	 * value.
	 */
	private boolean borderEnabled = true;
	
	/**
	 * When set, the edges on the last painted row and column take only the centre cell's own line,
	 * and paintChange keeps the scales supplied through setScaleX and setScaleY.
	 */
	private boolean printing;
	
	/**
	 * Scales for the change marks. Outside printing, paintChange overwrites them with the sheet
	 * zoom.
	 */
	private float scaleX;
	private float scaleY;
	
	/**
	 * Created on first use and cleared by beginBorders before each cell, so its state only ever
	 * describes the cell being painted.
	 */
	private LayeredStyle borderBuilder;
	
	/**
	 * 隐藏列跳转缓存：低16位为前一可见列，高16位为后一可见列
	 */
	private int[] spanCache;
	
	/**
	 * Bit value 1 means the sheet has no hidden columns and bit value 2 means it has no hidden
	 * rows. While a bit is clear, the neighbourhood lookup and paintCell walk past hidden lines in
	 * that direction.
	 */
	private int gridFlags;

	/**
	 * 三行单元格样式的缓存，每行占 16384 个位置，"" 表示尚未读取
	 */
	private Object[] cellCache;
	
	/**
	 * Despite the names, these hold the first and last column whose slots resetCellCache has
	 * prepared.
	 */
	private int cacheMinRow;
	private int cacheMaxRow;
	
	/**
	 * Holds the row that sits in the middle third of cellCache.
	 */
	private int cacheCol;
	
	private SheetFlags sheetStyles;
	
	/**
	 * Slot index is rowOffset*3 + columnOffset: 0-2 above, 3-5 the centre row, 6-8 below, so 4 is
	 * the cell itself, 1 is above it, 3 left, 5 right and 7 below. A slot is null when that
	 * neighbour lies outside the painted area.
	 */
	private CellStyle2[] neighborhood = new CellStyle2[9];

	private Vector mergedRanges;
	
	/**
	 * Built by buildClipMap, with one byte per cell of clipArea. Bits 8, 2, 4 and 1 mark a range's
	 * first row, last row, first column and last column. 0x0f marks a cell in no merged range, and
	 * 0 marks an interior cell.
	 */
	private byte[][] cellFlags;
	private CellRange clipArea;
	
	/**
	 * The printing flag is fixed for the life of the renderer.
	 */
	public BorderRenderer(boolean printing) {
		this.printing = printing;
	}
	
	/**
	 * Returns true when any line touches the centre cell: the top line of the cell above, the
	 * centre's own bottom, right and the left cell's left line, the far-side lines on the last
	 * painted column or row, or a corner where both lines from the upper-left cell's pair meet.
	 * paintCell stops early when this is false.
	 */
	private boolean shouldPaint(CellStyle2[] cells, int row, int column) {
		return (cells[1] != null && cells[1].hasTopLine)
				|| (cells[4] != null && cells[4].hasBottomLine)
				|| (cells[3] != null && cells[3].hasLeftLine)
				|| (cells[4] != null && cells[4].hasRightLine)
				|| (column == bottomEdge && ( (cells[4] != null && cells[4].hasLeftLine)
						|| (cells[5] != null && cells[5].hasRightLine)) )
				|| (row == rightEdge && ( (cells[4] != null && cells[4].hasTopLine)
						|| (cells[7] != null && cells[7].hasBottomLine)) )
				|| (( (cells[0] != null && cells[0].hasTopLine)
						|| (cells[3] != null && cells[3].hasBottomLine) )
						&& ( (cells[0] != null && cells[0].hasLeftLine)
								|| (cells[1] != null && cells[1].hasRightLine)) );
	}

	/**
	 * Unlike shouldPaint, only lines with a style of 0 or more count here. paintCell uses the
	 * result to decide whether rotated text with a value gets the wrap-border treatment.
	 */
	private boolean hasOverflowBorder(CellStyle2[] cells, int row, int column) {
		if(null != cells[4] && ((cells[4].hasBottomLine && cells[4].bottomLineStyle >= 0) || (cells[4].hasRightLine && cells[4].rightLineStyle >= 0) || (cells[4].hasLeftLine && cells[4].leftLineStyle >= 0) || (cells[4].hasTopLine && cells[4].topLineStyle >= 0))){
			return true;
		}
		if(null != cells[1] && cells[1].hasTopLine && cells[1].topLineStyle >= 0){
			return true;
		}
		if(null != cells[3] && cells[3].hasLeftLine && cells[3].leftLineStyle >= 0){
			return true;
		}
		if(null != cells[7] && cells[7].hasBottomLine && cells[7].bottomLineStyle >= 0){
			return true;
		}
		if(null != cells[5] && cells[5].hasRightLine && cells[5].rightLineStyle >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Reuses the single builder for a new cell. The -0.5 insets are the default that adjustInsets
	 * may widen. The part flag set from flag2 moves between the first and third position by
	 * direction, so right-to-left mirrors left-to-right.
	 */
	private void beginBorders(boolean rtl, boolean flag2) {
        if( borderBuilder == null ) {
            borderBuilder = new LayeredStyle();
        }
        else {
        	borderBuilder.clear();
        }
        
        borderBuilder.setInsets(-0.5f, -0.5f, -0.5f, -0.5f);
        if(rtl) {
			borderBuilder.setPartFlags(flag2, true, true, false);        	
        }
        else {
			borderBuilder.setPartFlags(true, true, flag2, false);
        }
	}
	
	/**
	 * Builds the paintCell mask. Bit 2 asks for the top-edge pass when the row is the first
	 * painted row or flag1 is set. Bit 1 asks for the left-edge pass in rtl mode unless a float or
	 * merged range holds the cell past its first visible column. Bit 4, outside rtl mode, marks
	 * the first visible row of a merged range.
	 */
	private byte computeCellFlags(SheetModel2 model, int row, int column, 
			CellRange[] mergedRanges, Vector floatCells, boolean rtl, boolean flag1) {
		byte flags = 0;
		if(row == leftEdge || flag1) {
			flags |= 2;
		}
		
		int size;
		if( rtl ) {
			if( (floatCells != null && (size = floatCells.size()) > 0) ) {
				for( int i = 0; i < size; i++ ) {
					CellRange range = (CellRange) floatCells.get(i);
					if( range.contains(row, column) ) {
						int min = range.getStartCol();
						// Trims hidden columns from both ends of the range. The 0x3fff and 0
						// bounds stop the walk at the sheet's column limits.
						while( model.isColumnHidden(min) && min < 0x3fff ) {
							min++;
						}
						int max = range.getEndCol();
						while( model.isColumnHidden(max) && max > 0 ) {
							max--;
						}
						// A column after the first visible column of the range has its left side
						// inside the range, so it loses the left-edge bit. For example, with
						// visible columns 2-4 and column 3, min is 2 and max is 4, so the bit is
						// dropped.
						if( rtl && column > min && column <= max ) {
							rtl = false;
						}
						break;
					}
				}
			}
			// Merged ranges are checked only if no float range has already cleared rtl. Only the
			// first range that contains the cell counts.
			if( rtl && mergedRanges != null && (size = mergedRanges.length) > 0 ) {
				for( int i = 0; i < size; i++ ) {
					if( mergedRanges[i].contains(row, column) ) {
						CellRange range = mergedRanges[i];
						int min = range.getStartCol();
						while( model.isColumnHidden(min) && min < 0x3fff ) {
							min++;
						}
						int max = range.getEndCol();
						while( model.isColumnHidden(max) && max > 0 ) {
							max--;
						}
						if( rtl && column > min && column <= max ) {
							rtl = false;
						}
						break;
					}
				}
			}
			if( rtl ) {
				flags |= 1;
			}
		}
		else if(mergedRanges != null) {
			size = mergedRanges.length;
			if(size > 0) {
				for(int i = 0; i < size; i++) {
					if(mergedRanges[i].contains(row, column)) {
						int min = mergedRanges[i].getStartRow();
						// Hidden leading rows are skipped, so a merge whose first rows are hidden
						// still gets bit 4 on its first visible row.
						while(model.isRowHidden(min) && min < 0xfffff) {
							++min;
						}
						if(row == min) {
							flags |= 4;
						}
						break;
					}
				}
			}
		}
		return flags;
	}
	
	/**
	 * True only when the rtl argument is set and no float or merged range holds the cell before
	 * that range's last visible column. paintCell passes the centre cell's left-line flag here to
	 * decide whether the last-column pass runs.
	 */
	private boolean isSkipRowEdge( SheetModel2 model, int row, int column, 
			CellRange[] mergedRanges, Vector floatCells, boolean rtl ) {
		boolean flag = true;
		int size;
		if( rtl && (floatCells != null && (size = floatCells.size()) > 0) ) {
			for( int i = 0; i < size; i++ ) {
				CellRange range = (CellRange) floatCells.get(i);
				if( range.contains(row, column) ) {
					int min = range.getStartCol();
					while( model.isColumnHidden(min) && min < 0x3fff ) {
						min++;
					}
					int max = range.getEndCol();
					while( model.isColumnHidden(max) && max > 0 ) {
						max--;
					}
					// The half-open test column < max keeps the last visible column of a range,
					// whose far edge is the range's outer border.
					if( rtl && column >= min && column < max ) {
						flag = false;
					}
					break;
				}
			}
		}
		flag = flag && rtl;
		if( flag ) {
			if( mergedRanges != null && (size = mergedRanges.length) > 0 ) {
				for( int i = 0; i < size; i++ ) {
					CellRange range = mergedRanges[i];
					if( range.contains(row, column) ) {
						int min = range.getStartCol();
						while( model.isColumnHidden(min) && min < 0x3fff ) {
							min++;
						}
						int max = range.getEndCol();
						while( model.isColumnHidden(max) && max > 0 ) {
							max--;
						}
						if( flag && column >= min && column < max ) {
							flag = false;
						}
						// Only the first merged range that contains the cell is considered.
						return flag;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * The row-direction twin of isSkipRowEdge. It is true unless a float or merged range holds the
	 * cell above that range's last visible row, and paintCell uses it to decide whether the bottom
	 * edge on the last row is set.
	 */
	private boolean isSkipColumnEdge( SheetModel2 model, int row, int column, 
			CellRange[] mergedRanges, Vector floatCells, boolean rtl ) {
		boolean flag = true;
		int size;
		if( rtl && floatCells != null && (size = floatCells.size()) > 0 ) {
			for( int i = 0; i < size; i++ ) {
				CellRange range = (CellRange) floatCells.get(i);
				if( range.contains(row, column) ) {
					int min = range.getStartRow();
					// 1048575 is the last row index, so the walk stops at the sheet's row limit.
					while( model.isRowHidden(min) && min < 1048575 ) {
						min++;
					}
					int max = range.getEndRow();
					while( model.isRowHidden(max) && max > 0 ) {
						max--;
					}
					if( row >= min && row < max ) {
						flag = false;
					}
					break;
				}
			}
		}
		flag = flag && rtl;
		if( flag ) {
			if( mergedRanges != null && (size = mergedRanges.length) > 0 ) {
				for( int i = 0; i < size; i++ ) {
					CellRange range = mergedRanges[i];
					if( range.contains(row, column) ) {
						int min = range.getStartRow();
						while( model.isRowHidden(min) && min < 1048575 ) {
							min++;
						}
						int max = range.getEndRow();
						while( model.isRowHidden(max) && max > 0 ) {
							max--;
						}
						if( rtl && row >= min && row < max ) {
							flag = false;
						}
						return flag;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Returns a 12-bit mask in which each set bit names an edge of the 3x3 neighbourhood that lies
	 * inside a merged or float range and so must not be drawn. Bit numbers match the border
	 * indices in paintCell.
	 */
	private int computeNeighborFlags(SheetModel2 model, int row, int column, 
			CellRange[] mergedRanges, Vector floatCells ) {
		int flags = 0;
		int size;

		int row2 = row;
		int row3 = row;
		int column2 = column;
		int column3 = column;
		
		// The nearest visible neighbours are needed only when some range exists. Otherwise row2,
		// row3, column2 and column3 stay equal to the cell itself.
		if( (mergedRanges != null && (size = mergedRanges.length) > 0)
				|| (floatCells != null && floatCells.size() > 0) ) {
			while( row2 >= 0 ) {
				row2--;
				if( !model.isRowHidden(row2) ) {
					break;
				}
			}
			while( column2 >= 0 ) {
				column2--;
				if( !model.isColumnHidden(column2) ) {
					break;
				}
			}
			row3++;
			int nextRow = model.findNextVisibleRow(row3);
			// When no visible row follows, row3 becomes 1 << 20, one past the last row, so no
			// range can contain it.
			if( nextRow < 0 ) {
				row3 = 1 << 20;
			}
			else if( nextRow >= 0 && nextRow <= (1 << 20) - 1 ) {
				row3 = nextRow;
			}
			while( column3 <= (1 << 14) - 1 ) {
				column3++;
				if( !model.isColumnHidden(column3) ) {
					break;
				}
			}
			
		}
		if( mergedRanges != null && mergedRanges.length > 0 ) {
			flags = this.computeEdgeMask(row, column, row2, column2, row3, column3);
		}
		if( floatCells != null && (size = floatCells.size()) > 0 ) {
			for( int i = 0; i < size; i++ ) {
				CellRange range = (CellRange) floatCells.get(i);
				flags = this.updateEdgeMask(model, flags, range, row, column, row2, column2, row3, column3);
				// 0xfff means all twelve edges are already masked, so the rest of the float ranges
				// cannot change the result.
				if( flags == 0xfff ) {
					return flags;
				}
			}
		}
		return flags;
	}
	
	/**
	 * Normalises the corners, then records for every cell in the area which sides sit on a merged
	 * range's outer boundary. For example, a merge of rows 5-6 and columns 2-3 inside an area
	 * starting at (5,2) leaves (5,2) as 12 (top and left), (5,3) as 9 (top and right), (6,2) as 6
	 * and (6,3) as 3.
	 */
	public void buildClipMap(CellRange[] mergedRanges, int startRow, int startCol, int endRow, int endCol) {
		if( startRow > endRow ) {
			int tmp = startRow;
			startRow = endRow;
			endRow = tmp;
		}
		if( startCol > endCol ) {
			int tmp = startCol;
			startCol = endCol;
			endCol = tmp;
		}
		
		clipArea = new CellRange(startRow, startCol, endRow, endCol);
		
		int rows = endRow - startRow + 1;
		int cols = endCol - startCol + 1;
		cellFlags = new byte[rows][cols];
		
		for( int r = 0; r < rows; r++ ) {
			for( int c = 0; c < cols; c++ ) {
				cellFlags[r][c] = 0x0f;
			}
		}
		
		if( mergedRanges != null ) {
			for( CellRange range : mergedRanges ) {
				if( range == null ) {
					continue;
				}
				// Only the part of the range inside the area is stored. A side is flagged only
				// when the clipped range still reaches the range's true edge, so a merge cut by
				// the area's border gets no boundary there.
				CellRange clipped = range.intersection(clipArea);
				if( clipped == null ) {
					continue;
				}
				
				int clipStartRow = clipped.getMinRow() - startRow;
				int clipStartCol = clipped.getMinCol() - startCol;
				int clipEndRow = clipped.getMaxRow() - startRow;
				int clipEndCol = clipped.getMaxCol() - startCol;
				for( int r = clipStartRow; r <= clipEndRow; r++ ) {
					for( int c = clipStartCol; c <= clipEndCol; c++ ) {
						cellFlags[r][c] = 0;
					}
				}
				
				if( clipped.getMinRow() == range.getMinRow() ) {
					for( int c = clipStartCol; c <= clipEndCol; c++ ) {
						cellFlags[clipStartRow][c] |= 8;
					}
				}
				if( clipped.getMaxRow() == range.getMaxRow() ) {
					for( int c = clipStartCol; c <= clipEndCol; c++ ) {
						cellFlags[clipEndRow][c] |= 2;
					}
				}
				if( clipped.getMinCol() == range.getMinCol() ) {
					for( int r = clipStartRow; r <= clipEndRow; r++ ) {
						cellFlags[r][clipStartCol] |= 4;
					}
				}
				if( clipped.getMaxCol() == range.getMaxCol() ) {
					for( int r = clipStartRow; r <= clipEndRow; r++ ) {
						cellFlags[r][clipEndCol] |= 1;
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the nine boundary bytes and sets an edge bit when neither cell beside that edge has
	 * a boundary on it. For example, (5,2)=12 and (5,3)=9 from the merge above: 12 & 1 is 0 and 9
	 * & 4 is 0, so the edge between them is interior and gets masked.
	 */
	private int computeEdgeMask( int row, int column, int row2, 
			int column2, int row3, int column3 ) {
		int mask = 0;
		if(clipArea==null || cellFlags == null)
			return mask;
		int startRow = clipArea.getMinRow();
		int startCol = clipArea.getMinCol();
		byte[] masks = new byte[9];
		int[] rows = {row2, row, row3};
		int[] cols = {column2, column, column3};
		
		for( int i = 0; i < 9; i++ ) {
			int currentRow = rows[i / 3];
			int currentCol = cols[i % 3];
			if( clipArea.contains(currentRow, currentCol) ) {
				masks[i] = cellFlags[currentRow - startRow][currentCol - startCol];
			}
			else {
				// Cells outside the mapped area count as fully bounded, so edges next to them are
				// never masked.
				masks[i] = 0x0f;
			}
		}
		
		// The first six tests cover left-right pairs (bits 0, 1, 5, 6, 10 and 11). The last six
		// cover top-bottom pairs (bits 2, 7, 3, 8, 4 and 9).
		if( (masks[0] & 1) == 0 && (masks[1] & 4) == 0 ) {
			mask |= 1;
		}
		if( (masks[1] & 1) == 0 && (masks[2] & 4) == 0 ) {
			mask |= 2;
		}
		if( (masks[3] & 1) == 0 && (masks[4] & 4) == 0 ) {
			mask |= 1 << 5;
		}
		if( (masks[4] & 1) == 0 && (masks[5] & 4) == 0 ) {
			mask |= 1 << 6;
		}
		if( (masks[6] & 1) == 0 && (masks[7] & 4) == 0 ) {
			mask |= 1 << 10;
		}
		if( (masks[7] & 1) == 0 && (masks[8] & 4) == 0 ) {
			mask |= 1 << 11;
		}
		if( (masks[0] & 2) == 0 && (masks[3] & 8) == 0 ) {
			mask |= 1 << 2;
		}
		if( (masks[3] & 2) == 0 && (masks[6] & 8) == 0 ) {
			mask |= 1 << 7;
		}
		if( (masks[1] & 2) == 0 && (masks[4] & 8) == 0 ) {
			mask |= 1 << 3;
		}
		if( (masks[4] & 2) == 0 && (masks[7] & 8) == 0 ) {
			mask |= 1 << 8;
		}
		if( (masks[2] & 2) == 0 && (masks[5] & 8) == 0 ) {
			mask |= 1 << 4;
		}
		if( (masks[5] & 2) == 0 && (masks[8] & 8) == 0 ) {
			mask |= 1 << 9;
		}
		
		return mask;
	}

	/**
	 * Adds mask bits for one float range. The range is first shrunk to its visible rows and
	 * columns, then the edges of each neighbour position inside it are masked when they fall
	 * strictly between the visible first and last line. Bits already set are left alone.
	 */
	private int updateEdgeMask( SheetModel2 model, int mask, 
			CellRange range, int row, int column, int row2, int column2, int row3, int column3 ) {
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartCol();
		int endCol = range.getEndCol();
		
		while( model.isRowHidden(endRow) && endRow >= startRow ) {
			endRow--;
		}
		while( model.isRowHidden(startRow) && startRow <= endRow ) {
			startRow++;
		}
		while( model.isColumnHidden(endCol) && endCol >= startCol ) {
			endCol--;
		}
		while( model.isColumnHidden(startCol) && startCol <= endCol ) {
			startCol++;
		}
		
		// When every row or every column of the range is hidden, the range adds nothing.
		if( startRow > endRow || startCol > endCol ) {
			return mask;
		}
		
		if( range.contains(row2, column2) ) {
			if( (mask & 1) == 0 && column2 >= startCol && column2 < endCol ) {
				mask |= 1;
			}
			if( (mask & 4) == 0 && row2 >= startRow && row2 < endRow ) {
				mask |= 4;
			}
		}
		if( range.contains(row2, column3) ) {
			if( (mask & 2) == 0 && column3 > startCol && column3 <= endCol ) {
				mask |= 2;
			}
			if( (mask & 1 << 4) == 0 && row2 >= startRow && row2 < endRow ) {
				mask |= 1 << 4;
			}
		}
		if( range.contains(row3, column2) ) {
			if( (mask & 1 << 7) == 0 && row3 > startRow && row3 <= endRow ) {
				mask |= 1 << 7;
			}
			if( (mask & 1 << 10) == 0 && column2 >= startCol && column2 < endCol ) {
				mask |= 1 << 10;
			}
		}
		if( range.contains(row3, column3) ) {
			if( (mask & 1 << 9) == 0 && row3 > startRow && row3 <= endRow ) {
				mask |= 1 << 9;
			}
			if( (mask & 1 << 11) == 0 && column3 > startCol && column3 <= endCol ) {
				mask |= 1 << 11;
			}
		}
		if( range.contains(row, column) ) {
			if( (mask & 1 << 3) == 0 && row > startRow && row <= endRow ) {
				mask |= 1 << 3;
			}
			if( (mask & 1 << 5) == 0 && column > startCol && column <= endCol ) {
				mask |= 1 << 5;
			}
			if( (mask & 1 << 6) == 0 && column >= startCol && column < endCol ) {
				mask |= 1 << 6;
			}
			if( (mask & 1 << 8) == 0 && row >= startRow && row < endRow ) {
				mask |= 1 << 8;
			}
		}
		
		return mask;
	}
	
	/**
	 * Draws the centre cell's diagonals. Under pooled graphics with line chaining active, it
	 * scales coordinates down by the device-pixel factor times the zoom. For example, a factor of
	 * 2 at 150% gives 3, so x=90 becomes 30. Otherwise each diagonal is drawn one pixel up-left
	 * and one pixel larger. If the device factor is exactly 1, zoom is not applied.
	 */
	private void drawBorderLines(Graphics g, SheetModel2 model, CellStyle2 cs, float x, float y, float cellWidth, float cellHeight, Shape clip, int mode) {
		Object object = null;
		float scale = 1.0f;
		
		float factor = 0.0f;
		AffineTransform oldAt = null;
		Shape oldClip = g.getClip();
		
		if((g instanceof PooledGraphics) && LineChain.active) {
			scale = 1.0f;
			int[] buffer = EditorHelper.defaultSize;
			if( buffer != null ) {
				Graphics2D g2d = (Graphics2D) g;
				oldAt = g2d.getTransform();
				float fontSize = buffer[0];
				float adjust = UIConstants.OS != 1 ? 1.4f : 0.7f;
				float devicePixel = fontSize / 72f / DlgUtility.POINT_TO_PIXEL + adjust;
				// A non-zero factor marks that the scaled path was taken. The draw calls and the
				// transform and clip restore at the end check it.
				factor = 72f / buffer[0];
				if( devicePixel != scale ) {
					scale = devicePixel / scale;
					scale *= (model.getZoomInfo().getZoomPercent() / 100.0f);
				}
				x /= scale;
				y /= scale;
				cellWidth /= scale;
				cellHeight /= scale;
			}
		}
		
		if( cs.hasDiagonalA ) {
			Color color = null;
			// Any positive mode draws the lines in black instead of their own colour.
			if(mode > 0) {
				color = Color.black;
			}
			else if(cs.diagonalAColor != null) {
				color = cs.diagonalAColor;
			}
			else {
				color = defaultColor;
			}
			BorderStroke stroke = BorderStrokeFactory.create(cs.diagonalAStyle, color, cs.diagonalAWidth);
			if(stroke != null) {
				// The two diagonals go on separate layers, 2 and 3, so crossing lines do not
				// replace each other.
				stroke.setLayer(2);
				if( factor != 0.0f ) {
					stroke.draw(g, x, y, cellWidth, cellHeight, scale, clip);
				}
				else {
					stroke.draw(g, x - 1, y - 1, cellWidth + 1, cellHeight + 1, 1.0f, clip);
				}
			}
		}
		
		if( cs.hasDiagonalB ) {
			Color color = null;
			if(mode > 0) {
				color = Color.black;
			}
			else if(cs.diagonalBColor != null) {
				color = cs.diagonalBColor;
			}
			else {
				color = defaultColor;
			}
			BorderStroke stroke = BorderStrokeFactory.create(cs.diagonalBStyle, color, cs.diagonalBWidth);
			if( stroke != null ) {
				stroke.setLayer(3);
				if( factor != 0.0f ) {
					stroke.draw(g, x, y, cellWidth, cellHeight, scale, clip);
				}
				else {
					stroke.draw(g, x - 1, y - 1, cellWidth + 1, cellHeight + 1, 1.0f, clip);
				}
			}
		}
		
		if( factor != 0.0f ) {
			((Graphics2D)g).setTransform(oldAt);
			g.setClip(oldClip);
		}
	}
	
	/**
	 * Chooses the stroke for the edge between a cell and the cell below it, using the first
	 * style's top-line fields and the second's bottom-line fields. When both sides have a line,
	 * BorderMatcher decides whether the first side's line wins. Otherwise whichever side has a
	 * line is used.
	 */
	private BorderStroke getVerticalLine(CellStyle2 leftStyle, CellStyle2 rightStyle, int mode) {
		BorderStroke line = null;
		int style = -1;
		float width = 0.0f;
		Color color = null;
		lastHash = 0;
		if( leftStyle != null && rightStyle != null ) {
			if( leftStyle.hasTopLine && rightStyle.hasBottomLine ) {
				Color leftColor = mode > 0 ? Color.black : (leftStyle.topLineColor == null ? defaultColor : leftStyle.topLineColor);
				Color rightColor = mode > 0 ? Color.black : (rightStyle.bottomLineColor == null ? defaultColor : rightStyle.bottomLineColor);
				if(BorderMatcher.matches(leftStyle.topLineStyle, leftStyle.topLineWidth, leftColor, rightStyle.bottomLineStyle, rightStyle.bottomLineWidth, rightColor)) {
					style = leftStyle.topLineStyle;
					width = leftStyle.topLineWidth;
					color = leftColor;
				}
				else {
					style = rightStyle.bottomLineStyle;
					width = rightStyle.bottomLineWidth;
					color = rightColor;
				}
			}							
			else if(leftStyle.hasTopLine) {
				style = leftStyle.topLineStyle;
				color = mode > 0 ? Color.black : (leftStyle.topLineColor == null ? defaultColor : leftStyle.topLineColor);
				width = leftStyle.topLineWidth;
			}
			else if(rightStyle.hasBottomLine) {
				style = rightStyle.bottomLineStyle;
				color = mode > 0 ? Color.black : (rightStyle.bottomLineColor == null ? defaultColor : rightStyle.bottomLineColor);
				width = rightStyle.bottomLineWidth;
			}
		}
		else if( leftStyle != null && leftStyle.hasTopLine) {
			style = leftStyle.topLineStyle;
			color = mode > 0 ? Color.black : (leftStyle.topLineColor == null ? defaultColor : leftStyle.topLineColor);
			width = leftStyle.topLineWidth;
		}
		else if( rightStyle != null && rightStyle.hasBottomLine ) {
			style = rightStyle.bottomLineStyle;
			color = mode > 0 ? Color.black : (rightStyle.bottomLineColor == null ? defaultColor : rightStyle.bottomLineColor);
			width = rightStyle.bottomLineWidth;
		}
		
		// The key packs width*100 above bit 18 and the style above bit 12, then XORs the colour
		// hash; + binds before ^. For example, width 1.5 and style 2 give 39321600 + 8192 before
		// the XOR. Equal keys return the cached stroke.
		if( style >= 0 ) {
			lastHash = (((int)(width * 100)) << 18) + (style << 12) ^ color.hashCode();
			Integer key = ColorUtil.box(lastHash);
			line = (BorderStroke) lineCache.get(key);
			if( line == null ) {
				// The width is converted from points to pixels only when a new stroke is built, so
				// cache keys stay in point units.
				width *= DlgUtility.POINT_TO_PIXEL / UIConstants.DPIZoom;
				line = BorderStrokeFactory.create(style, color, width);
				lineCache.put(key, line);
			}
		}
		
		return line;
	}
	
	/**
	 * Returns the fill for the junction where four edges meet, searching the cache newest first by
	 * the four hashes. A miss builds a blend, and it caches that result even when it is null. When
	 * the two opposite pairs (1 and 3, 2 and 4) match in pattern and layer, the darkest colour is
	 * chosen: among all four on equal layers, or within the pair on the higher layer.
	 */
	private BorderPainter getCornerShape( 
			int hash1, int hash2, int hash3, int hash4, BorderStroke border1, BorderStroke border2, BorderStroke border3, BorderStroke border4 ) {
		BorderPainter shape = null;
		int i = cacheCount;
		while( i-- > 0 ) {
			if( hash1 == cacheKeys[i][0] && hash2 == cacheKeys[i][1]
					&& hash3 == cacheKeys[i][2] && hash4 == cacheKeys[i][3] ) {
				shape = cacheValues[i];
				return shape;
			}
		}
		
		i = cacheCount;
		// A full cache is emptied and refilled from slot 0, so the entry just built takes slot 0.
		if( i == CACHE_SIZE ) {
			clearCornerCache();
			i = 0;
		}
		cacheCount = (i + 1);
		cacheKeys[i][0] = hash1;
		cacheKeys[i][1] = hash2;
		cacheKeys[i][2] = hash3;
		cacheKeys[i][3] = hash4;
		shape = BorderStrokeFactory.createBlend(border1, border2, border3, border4);
		if( shape != null && (border1 != null && border3 != null && border2 != null && border4 != null)
				&& (border1.getPattern() == border3.getPattern() && border1.getLayer() == border3.getLayer()
				&& border2.getPattern() == border4.getPattern() && border2.getLayer() == border4.getLayer()) ) {
			int intensity1 = brightness(border1.getColor());
			int intensity2 = brightness(border2.getColor());
			int intensity3 = brightness(border3.getColor());
			int intensity4 = brightness(border4.getColor());
			if( border1.getLayer() == border4.getLayer() ) {
				int min = Math.min(Math.min(intensity1, intensity2), Math.min(intensity3, intensity4));
				if( min == intensity1 ) {
					shape.setColor(border1.getColor());
				}
				else if( min == intensity2 ) {
					shape.setColor(border2.getColor());
				}
				else if( min == intensity3 ) {
					shape.setColor(border3.getColor());
				}
				else if( min == intensity4 ) {
					shape.setColor(border4.getColor());
				}
			}
			else {
				if( border1.getLayer() > border4.getLayer() ) {
					if( intensity1 <= intensity3 ) {
						shape.setColor(border1.getColor());
					}
					else {
						shape.setColor(border3.getColor());
					}
				}
				else if( border1.getLayer() < border4.getLayer() ) {
					if( intensity4 <= intensity2 ) {
						shape.setColor(border4.getColor());
					}
					else {
						shape.setColor(border2.getColor());
					}
				}
			}
		}
		cacheValues[i] = shape;
		return shape;
	}
	
	/**
	 * Integer perceived brightness from 0 to 255, weighting green most, with +500 for rounding.
	 * White gives 255 and pure red gives (76245 + 500) / 1000 = 76.
	 */
	private int brightness(Color color) {
		return (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 + 500) / 1000;
	}
	
	/**
	 * Only the value slots are nulled. The stale keys stay, but they are unreachable once
	 * cacheCount is 0.
	 */
	private void clearCornerCache() {
		int i = cacheCount;
		while( i-- > 0 ) {
			cacheValues[i] = null;
		}
		cacheCount = 0;
	}

	/**
	 * The left-right twin of getVerticalLine. It chooses the stroke between a cell and its right
	 * neighbour from the first style's left-line fields and the second's right-line fields, and
	 * caches it in altLineCache.
	 */
	private BorderStroke getHorizontalLine(CellStyle2 aboveStyle, CellStyle2 belowStyle, int mode) {
		BorderStroke result = null;
		int id = -1;
		float width = 0.0f;
		Color color = null;
		lastHash = 0;
		
		if( aboveStyle != null && belowStyle != null ) {
			if( aboveStyle.hasLeftLine && belowStyle.hasRightLine ) {
				Color topLeftColor = mode > 0 ? Color.black : (aboveStyle.leftLineColor == null ? defaultColor : aboveStyle.leftLineColor);
				Color bottomRightColor = mode > 0 ? Color.black : (belowStyle.rightLineColor == null ? defaultColor : belowStyle.rightLineColor);
				if( BorderMatcher.matches(aboveStyle.leftLineStyle, aboveStyle.leftLineWidth, topLeftColor,
						belowStyle.rightLineStyle, belowStyle.rightLineWidth, bottomRightColor) ) {
					id = aboveStyle.leftLineStyle;
					width = aboveStyle.leftLineWidth;
					color = mode > 0 ? Color.black : topLeftColor;
				}
				else {
					id = belowStyle.rightLineStyle;
					width = belowStyle.rightLineWidth;
					color = mode > 0 ? Color.black : bottomRightColor;
				}
			}
			else if( aboveStyle.hasLeftLine ) {
				id = aboveStyle.leftLineStyle;
				width = aboveStyle.leftLineWidth;
				color = mode > 0 ? Color.black : (aboveStyle.leftLineColor == null ? defaultColor : aboveStyle.leftLineColor);
			}
			else if( belowStyle.hasRightLine ) {
				id = belowStyle.rightLineStyle;
				width = belowStyle.rightLineWidth;
				color = mode > 0 ? Color.black : (belowStyle.rightLineColor == null ? defaultColor : belowStyle.rightLineColor);
			}
		}
		else if( aboveStyle != null && aboveStyle.hasLeftLine ) {
			id = aboveStyle.leftLineStyle;
			width = aboveStyle.leftLineWidth;
			color = mode > 0 ? Color.black : (aboveStyle.leftLineColor == null ? defaultColor : aboveStyle.leftLineColor);
		}
		else if( belowStyle != null && belowStyle.hasRightLine ) {
			id = belowStyle.rightLineStyle;
			width = belowStyle.rightLineWidth;
			color = mode > 0 ? Color.black : (belowStyle.rightLineColor == null ? defaultColor : belowStyle.rightLineColor);
		}
		
		if( id >= 0 ) {
			lastHash = (((int)(width * 100)) << 18) + (id << 12) ^ color.hashCode();
			Integer key = ColorUtil.box(lastHash);
			result = (BorderStroke) altLineCache.get(key);
			if( result == null ) {
				width *= DlgUtility.POINT_TO_PIXEL / UIConstants.DPIZoom;
				result = BorderStrokeFactory.create(id, color, width);
				altLineCache.put(key, result);
			}
		}
		return result;
	}
	
	/**
	 * Paints all borders for one cell. The neighbourhood and the two masks select which of the
	 * twelve edges to fetch. The top-edge, left-edge, last-row and last-column passes each set
	 * builder edges and corner fills, and the builder then paints once. It needs prepare to have
	 * been called, and it changes leftEdge and topEdge as it goes.
	 */
	public void paintCell(Graphics g, SheetModel2 model, int row, int column, 
			float x, float y, float cellWidth, float cellHeight, CellRange[] mergedRanges, 
			Vector floatCells, boolean rtl, boolean isType7, boolean isType1, Shape clip, int mode) {
		
		CellData cellData = model.getCellObject(row, column);
		// A cell whose attribute 16264 is 1 gets neither borders nor diagonals.
		if(cellData != null && cellData.getAttr(16264) == 1) return;
		int maskLocal = this.gridFlags;
		// Passing leftEdge and topEdge as the lower limits makes neighbours before the first
		// painted row or column come back as null.
		this.loadNeighborhood(model, row, column, leftEdge, topEdge, maskLocal, this.cacheCol, this.cacheMinRow, this.cacheMaxRow, this.cellCache);
		CellStyle2[] cells = this.neighborhood;
		boolean fromRight = model.isRtl();
		boolean hasDiagonal = false;
		boolean hasoverFlowBorders = hasOverflowBorder(cells, row, column);
		
		// Text rotated by anything other than 0, 90 or -90 and not stacked, with a non-empty value
		// and a styled border, switches off the isType7 top-edge request and the diagonals.
		boolean hasTwoLine = cells[4] != null && (cells[4].textRotation != 0 && cells[4].textRotation != -90 && cells[4].textRotation != 90) && !cells[4].stackedText;
		Object cellValue = model.getCellValue(row, column);
		boolean hasCellValue = cellValue != null && !cellValue.equals("");
		boolean drawWrapBorder = (hasoverFlowBorders && hasTwoLine && hasCellValue);
        
        if( drawWrapBorder )
			isType7 = false;
        
		// Diagonals go first. Starting the builder here marks hasDiagonal, so the builder is not
		// cleared again below.
		if( !drawWrapBorder && borderEnabled && cells[4] != null && (cells[4].hasDiagonalA || cells[4].hasDiagonalB) ) {
			beginBorders(fromRight, isType1);
			hasDiagonal = true;
			drawBorderLines(g, model, cells[4], x, y, cellWidth, cellHeight, clip, mode);
		}
		
		// Nothing else is drawn when no line touches this cell, but the diagonals above have
		// already been painted.
		if( !shouldPaint(cells, row, column) ) {
			return;
		}
		if( !hasDiagonal ) {
			beginBorders(fromRight, isType1);
		}
		
		// These loops move the shared edge fields past hidden rows and columns, and the change
		// lasts for later cells. They run only when the grid flags show hidden lines in that
		// direction.
		if( (maskLocal & 2) == 0 ) {
			while( model.isRowHidden(leftEdge) ) {
				leftEdge++;
			}
		}
		if( (maskLocal & 1) == 0 ) {
			while( model.isColumnHidden(topEdge) ) {
				topEdge++;
			}
		}
		
		byte cellMask = computeCellFlags(model, row, column, mergedRanges, floatCells, rtl, isType7);
		int edgeMask = computeNeighborFlags(model, row, column, mergedRanges, floatCells);
		// Border N is the edge whose mask bit is N, and hash N is its corner-cache key, or 0 when
		// there is no edge. Shape 0 joins edges 0, 2, 3 and 5, shape 1 joins 1, 3, 4 and 6, shape
		// 2 joins 5, 7, 8 and 10, and shape 3 joins 6, 8, 9 and 11.
		BorderStroke border0 = null;
		int hash0 = 0;
		BorderStroke border1 = null;
		int hash1 = 0;
		BorderStroke border2 = null;
		int hash2 = 0;
		BorderStroke border3 = null;
		int hash3 = 0;
		BorderStroke border4 = null;
		int hash4 = 0;
		BorderStroke border5 = null;
		int hash5 = 0;
		BorderStroke border6 = null;
		int hash6 = 0;
		BorderStroke border7 = null;
		int hash7 = 0;
		BorderStroke border8 = null;
		int hash8 = 0;
		BorderStroke border9 = null;
		int hash9 = 0;
		BorderStroke border10 = null;
		int hash10 = 0;
		BorderStroke border11 = null;
		int hash11 = 0;
		BorderPainter shape0 = null;
		BorderPainter shape1 = null;
		BorderPainter shape2 = null;
		BorderPainter shape3 = null;
		
		//>>> top edge
		if( (cellMask & 2) != 0 ) {
			if( (edgeMask & 1 << 3) == 0 ) {
				border3 = getVerticalLine(cells[1], cells[4], mode);
				hash3 = lastHash;
			}
			
			// With no line above, the corner at the first visible row of a merged range is still
			// filled, unless isType1 asks to skip it.
			if( border3 == null && !isType1 ) {
				if( (cellMask & 4) != 0 ) {
					if( (edgeMask & 1) == 0 ) {
						border0 = getHorizontalLine(cells[0], cells[1], mode);
						hash0 = lastHash;
					}
					if( (edgeMask & 1 << 2) == 0 ) {
						border2 = getVerticalLine(cells[0], cells[3], mode);
						hash2 = lastHash;
					}
					if( border5 == null && (edgeMask & 1 << 5) == 0 ) {
						border5 = getHorizontalLine(cells[3], cells[4], mode);
						hash5 = lastHash;
					}
					// Right-to-left swaps the second and fourth edges and writes to the mirrored
					// fill slot, so the same junction builds a mirrored corner.
					shape0 = fromRight ? getCornerShape(hash0, hash2, hash5, hash3, border0, border2, border5, border3) :
						getCornerShape(hash0, hash3, hash5, hash2, border0, border3, border5, border2);
					if( shape0 != null ) {
						if( fromRight ) {
							borderBuilder.setFillTopRight(shape0);
						}
						else {
							borderBuilder.setFillBottomLeft(shape0);
						}
					}
				}
			}
			else {
				borderBuilder.setEdgeRight(border3);
				if( (edgeMask & 1) == 0 ) {
					border0 = getHorizontalLine(cells[0], cells[1], mode);
					hash0 = lastHash;
				}
				if( (edgeMask & 1 << 1) == 0 ) {
					border1 = getHorizontalLine(cells[1], cells[2], mode);
					hash1 = lastHash;
				}
				if( (edgeMask & 1 << 2) == 0 ) {
					border2 = getVerticalLine(cells[0], cells[3], mode);
					hash2 = lastHash;
				}
				// On the last painted column, edge 4 lies outside the painted area and is left
				// empty.
				if( column == bottomEdge ) {
					border4 = null;
					hash4 = 0;
				}
				else if( (edgeMask & 1 << 4) == 0 ) {
					border4 = getVerticalLine(cells[2], cells[5], mode);
					hash4 = lastHash;
				}
				if( (edgeMask & 1 << 5) == 0 ) {
		            border5 = getHorizontalLine(cells[3], cells[4], mode);
		            hash5 = lastHash;
		        }
				if( (edgeMask & 1 << 6) == 0 ) {
		            border6 = getHorizontalLine(cells[4], cells[5], mode);
		            hash6 = lastHash;
		        }
				shape0 = fromRight ? getCornerShape(hash0, hash2, hash5, hash3, border0, border2, border5, border3) :
					getCornerShape(hash0, hash3, hash5, hash2, border0, border3, border5, border2);
				if( shape0 != null ) {
					if( fromRight ) {
						borderBuilder.setFillTopRight(shape0);
					}
					else {
						borderBuilder.setFillBottomLeft(shape0);
					}
				}
				
				shape1 = fromRight ? getCornerShape(hash1, hash3, hash6, hash4, border1, border3, border6, border4) :
					getCornerShape(hash1, hash4, hash6, hash3, border1, border4, border6, border3);
				if( shape1 != null ) {
					if( fromRight ) {
						borderBuilder.setFillBottomLeft(shape1);
					}
					else {
						borderBuilder.setFillTopRight(shape1);
					}
				}
			}
		}
		
		//>>> left edge
		if( (cellMask & 1) != 0 ) {
			// Runs only when the top pass did not already fetch edge 5. It either fetches edges 0
			// and 2 when they are unset and unmasked, or clears them with their hashes, before
			// looking for edge 5.
			if( border5 == null ) {
				if( border0 == null && (edgeMask & 1) == 0 ) {
					border0 = getHorizontalLine(cells[0], cells[1], mode);
					hash0 = lastHash;
				}
				else {
					border0 = null;
					hash0 = 0;
				}
				if( border2 == null && (edgeMask & 1 << 2) == 0 ) {
					border2 = getVerticalLine(cells[0], cells[3], mode);
					hash2 = lastHash;
				}
				else {
					border2 = null;
					hash2 = 0;
				}
				if( border3 == null && (edgeMask & 1 << 3) == 0 ) {
					border3 = getVerticalLine(cells[1], cells[4], mode);
					hash3 = lastHash;
				}
				if( (edgeMask & 1 << 5) == 0 ) {
					border5 = getHorizontalLine(cells[3], cells[4], mode);
					hash5 = lastHash;
				}
			}
			if( border5 != null ) {
				if( fromRight ) {
					borderBuilder.setEdgeTop(border5);
				}
				else {
					borderBuilder.setEdgeLeft(border5);
				}
				// A corner is rebuilt when none exists yet or when the direction differs from the
				// previous cell's, since the fill slots are swapped between directions.
				if( shape0 == null || lastRtl != fromRight ) {
					BorderPainter corner = fromRight ? getCornerShape(hash0, hash2, hash5, hash3, border0, border2, border5, border3) : 
						getCornerShape(hash0, hash3, hash5, hash2, border0, border3, border5, border2);
					if( corner != null ) {
						if( fromRight ) {
							borderBuilder.setFillTopRight(corner);
						}
						else {
							borderBuilder.setFillBottomLeft(corner);
						}
					}
				}
				if( (edgeMask & 1 << 7) == 0 ) {
					border7 = getVerticalLine(cells[3], cells[6], mode);
					hash7 = lastHash;
				}
				if( (edgeMask & 1 << 8) == 0 ) {
					border8 = getVerticalLine(cells[4], cells[7], mode);
					hash8 = lastHash;
				}
				// On the last painted row, edge 10 lies outside the area and is left empty.
				if( row == rightEdge ) {
					border10 = null;
					hash10 = 0;
				}
				else if( (edgeMask & 1 << 10) == 0 ) {
					border10 = getHorizontalLine(cells[6], cells[7], mode);
					hash10 = lastHash;
				}
				if( fromRight ) {
					shape2 = getCornerShape(hash5, hash7, hash10, hash8, border5, border7, border10, border8);
					if( shape2 != null ) {
						borderBuilder.setFillBottomRight(shape2);
					}
				}
				else {
					shape2 = getCornerShape(hash5, hash8, hash10, hash7, border5, border8, border10, border7);
					if( shape2 != null ) {
						borderBuilder.setFillTopLeft(shape2);
					}
				}
			}
			else if( border0 != null && border2 != null && (shape0 == null || lastRtl != fromRight) ) {
				BorderPainter corner = fromRight ? getCornerShape(hash0, hash2, hash5, hash3, border0, border2, border5, border3) :
					getCornerShape(hash0, hash3, hash5, hash2, border0, border3, border5, border2);
				if( corner != null ) {
					if( fromRight ) {
						borderBuilder.setFillTopRight(corner);
					}
					else {
						borderBuilder.setFillBottomLeft(corner);
					}
				}
			}
        }
        
        //>>> last row
        if( row == rightEdge ) {
            // Part flag 3 is enabled for the last row so the builder also paints the lower side.
            borderBuilder.setPartFlag(3, true);
            if( border5 == null && (edgeMask & 1 << 5) == 0 ) {
            	border5 = getHorizontalLine(cells[3], cells[4], mode);
            	hash5 = lastHash;
    		}
            if( border7 == null && (edgeMask & 1 << 7) == 0 ) {
            	border7 = getVerticalLine(cells[3], cells[6], mode);
            	hash7 = lastHash;
            }
            if( (edgeMask & 1 << 8) == 0 ) {
	            // When printing, only the centre cell's own line is used for the bottom edge,
	            // because no neighbour below is printed.
	            if( printing ) {
	            	border8 = getVerticalLine(cells[4], null, mode);
	            	hash8 = lastHash;
	            }
	            else if( border8 == null ) {
	            	border8 = getVerticalLine(cells[4], cells[7], mode);
	            	hash8 = lastHash;
	            }
            }
            // The bottom edge, its two lower corners and edge 6 are handled only when a bottom
            // line exists. Otherwise the lower fill slot is cleared so no stale corner remains
            // from an earlier cell.
            if( border8 != null ) {
                if( isSkipColumnEdge(model, row, column, mergedRanges, floatCells, cells[4].hasTopLine) ) {
                    borderBuilder.setEdgeBottom(border8);
                }
                if( fromRight ) {
                    if( shape2 == null || lastRtl != fromRight ) {
                        shape2 = getCornerShape(hash5, hash7, hash10, hash8, border5, border7, border10, border8);
                    }
                    if( shape2 != null ) {
                        borderBuilder.setFillBottomRight(shape2);
                    }
                }
                else {
                    if( shape2 == null || lastRtl != fromRight ) {
                        shape2 = getCornerShape(hash5, hash8, hash10, hash7, border5, border8, border10, border7);
                    }
                    if( shape2 != null ) {
                        borderBuilder.setFillTopLeft(shape2);
                    }
                }
                if( (edgeMask & 1 << 6) == 0 ) {
                	if( printing ) {
                		border6 = getHorizontalLine(cells[4], null, mode);
                		hash6 = lastHash;
                	}
                	else if( border6 == null ) {
                        border6 = getHorizontalLine(cells[4], cells[5], mode);
                        hash6 = lastHash;
                    }
                }
                if( column == bottomEdge ) {
                    border9 = null;
                    hash9 = 0;
                }
                else if( border9 == null && (edgeMask & 1 << 9) == 0 ) {
                	border9 = getVerticalLine(cells[5], cells[8], mode);
                	hash9 = lastHash;
                }
                if( fromRight ) {
                    if( shape3 == null || lastRtl != fromRight ) {
                        shape3 = getCornerShape(hash6, hash8, hash11, hash9, border6, border8, border11, border9);
                    }
                    if( shape3 != null ) {
                        borderBuilder.setFillTopLeft(shape3);
                    }
                }
                else {
                    if( shape3 == null || lastRtl != fromRight ) {
                        shape3 = getCornerShape(hash6, hash9, hash11, hash8, border6, border9, border11, border8);
                    }
                    if( shape3 != null ) {
                        borderBuilder.setFillBottomRight(shape3);
                    }
                }
            }
            else if( fromRight ) {
            	borderBuilder.setFillTopLeft(null);
            }
            else {
                borderBuilder.setFillBottomRight(null);
            }
        }
        
        //>>> last column
        if( column == bottomEdge && isSkipRowEdge(model, row, column, mergedRanges, floatCells, cells[4].hasLeftLine) ) {
            borderBuilder.setPartFlag(3, true);
            if( fromRight ) {
                borderBuilder.setPartFlag(0, true);
            }
            else {
            	borderBuilder.setPartFlag(1, true);
            }
            if( border1 == null && (edgeMask & 1 << 1) == 0 ) {
            	border1 = getHorizontalLine(cells[1], cells[2], mode);
            	hash1 = lastHash;
    		}
            if( border3 == null && (edgeMask & 1 << 3) == 0 ) {
            	border3 = getVerticalLine(cells[1], cells[4], mode);
            	hash3 = lastHash;
            }
            // The placeholder stroke and hash stand for edge 4, which lies outside the painted
            // area, so the corners on the far side are built from three edges.
            BorderStroke noEdge = null;
            int noHash = 0;
            if( (edgeMask & 1 << 6) == 0 ) {
            	if( printing ) {
            		border6 = getHorizontalLine(cells[4], null, mode);
            		hash6 = lastHash;
            	}
            	else if( border6 == null ) {
                    border6 = getHorizontalLine(cells[4], cells[5], mode);
                    hash6 = lastHash;
                }
            }
            if( border6 != null ) {
                if( fromRight ) {
                	borderBuilder.setEdgeLeft(border6);
                    if( shape1 == null || lastRtl != fromRight ) {
                        shape1 = getCornerShape(hash1, hash3, hash6, noHash, border1, border3, border6, noEdge);
                    }
                    if( shape1 != null ) {
                        borderBuilder.setFillBottomLeft(shape1);
                    }
                    if( shape3 == null ) {
	                    if( (edgeMask & 1 << 8) == 0 ) {
		                    if( printing ) {
		                    	border8 = getVerticalLine(cells[4], null, mode);
		                    	hash8 = lastHash;
		                    }
		                    else if( border8 == null ) {
		                    	border8 = getVerticalLine(cells[4], cells[7], mode);
		                    	hash8 = lastHash;
		                    }
	                    }
	                    BorderStroke noCornerEdge = null;
                        int temp = 0;
                        if( row == rightEdge ) {
                            border11 = null;
                            hash11 = 0;
                        }
                        else if( border11 == null && (edgeMask & 1 << 11) == 0 ) {
                        	border11 = getHorizontalLine(cells[7], cells[8], mode);
                        	hash11 = lastHash;
                        }
                        BorderPainter corner = getCornerShape(hash6, hash8, hash11, temp, border6, border8, border11, noCornerEdge);
                        if( corner != null ) {
                        	borderBuilder.setFillTopLeft(corner);
                        }
                    }
                }
                else {
                	borderBuilder.setEdgeTop(border6);
                    if( shape1 == null || lastRtl != fromRight ) {
                        shape1 = getCornerShape(hash1, noHash, hash6, hash3, border1, noEdge, border6, border3);
                    }
                    if( shape1 != null ) {
                        borderBuilder.setFillTopRight(shape1);
                    }
                    if( shape3 == null ) {
	                    if( border8 == null && (edgeMask & 1 << 8) == 0 ) {
	                    	border8 = getVerticalLine(cells[4], cells[7], mode);
	                    	hash8 = lastHash;
	                    }
	                    BorderStroke noCornerEdge = null;
	                    int temp = 0;
	                    if( row == rightEdge ) {
	                        border11 = null;
	                        hash11 = 0;
	                    }
	                    else if( border11 == null && (edgeMask & 1 << 11) == 0 ) {
	                    	border11 = getHorizontalLine(cells[7], cells[8], mode);
	                    	hash11 = lastHash;
	                    }
	                    BorderPainter corner = getCornerShape(hash6, temp, hash11, hash8, border6, noCornerEdge, border11, border8);
	                    if( corner != null ) {
	                    	borderBuilder.setFillBottomRight(corner);
	                    }
                    }
                }
            }
            else if( fromRight ) {
            	borderBuilder.setFillBottomLeft(null);
            	borderBuilder.setFillTopLeft(null);
            }
            else {
            	borderBuilder.setFillTopRight(null);
            	borderBuilder.setFillBottomRight(null);
            }
        }
        
		// With a non-unit factor, the cell is painted in scaled float coordinates. Otherwise,
		// integer coordinates are used with the width taken as (int)(x+w) - (int)x, so neighbours
		// meet exactly. For example, x=10.6 and w=20.7 give 31 - 10 = 21.
		float factor = this.scaleFactor(g, model);
		
		if( factor != 1.0f ) {
			borderBuilder.paintPlain(g, x / factor, y / factor, cellWidth / factor, cellHeight / factor, factor, clip);
		}
		else {
			this.adjustInsets(factor);
			borderBuilder.paintPlain(g, (int)x, (int)y, (int)(x + cellWidth) - (int)x, (int)(y + cellHeight) - (int)y, 1.0f, clip);
		}
		
		// Remembered so the next cell can tell whether cached corner shapes still fit its
		// direction.
		lastRtl = fromRight;
	}
	
	/**
	 * 双线宽的边或角会让对应方向的内缩从 -0.5 变为 -1
	 */
	private void adjustInsets(float scale) {
		// Runs only on the unscaled painting path. Each test widens one side to -1 when an edge or
		// corner fill on that side is 2 wide, and a left width of 3 blocks two of those tests.
		float left = -0.5f;
		float top = -0.5f;
		float bottom = -0.5f;
		float right = -0.5f;
		if( borderBuilder.getLeftWidth() == 2.0f ) {
			left = -1.0f;
		}
		if( borderBuilder.getTopLeftFill() != null && borderBuilder.getTopLeftFill().getWidth(scale) == 2.0f && borderBuilder.getLeftWidth() != 3.0f ) {
			left = -1.0f;
		}
		if( borderBuilder.getBottomLeftFill() != null && borderBuilder.getBottomLeftFill().getWidth(scale) == 2.0f ) {
			left = -1.0f;
		}
		if( borderBuilder != null && borderBuilder.getBottomLeftFill() != null && borderBuilder.getBottomLeftFill().getWidth(scale) == 1.0f
				&& (borderBuilder.getBottomWidth() == 2.0f || borderBuilder.getTopWidth() == 2.0f) ) {
			left = -1.0f;
		}
		if( borderBuilder.getRightWidth() == 2.0f ) {
			right = -1.0f;
		}
		if( borderBuilder.getTopRightFill() != null && borderBuilder.getTopRightFill().getWidth(scale) == 2.0f ) {
			right = -1.0f;
		}
		if( borderBuilder.getBottomRightFill() != null && borderBuilder.getBottomRightFill().getWidth(scale) == 2.0f && borderBuilder.getLeftWidth() != 3.0f ) {
			right = -1.0f;
		}
		if( borderBuilder.getTopWidth() == 2.0f ) {
			top = -1.0f;
		}
		if( borderBuilder.getTopLeftFill() != null && borderBuilder.getTopLeftFill().getHeight(scale) == 2.0f ) {
			top = -1.0f;
		}
		if( borderBuilder.getTopRightFill() != null && borderBuilder.getTopRightFill().getHeight(scale) == 2.0f ) {
			top = -1.0f;
		}
		if( borderBuilder.getBottomWidth() == 2.0f ) {
			bottom = -1.0f;
		}
		if( borderBuilder.getBottomLeftFill() != null && borderBuilder.getBottomLeftFill().getHeight(scale) == 2.0f ) {
			bottom = -1.0f;
		}
		if( borderBuilder.getBottomRightFill() != null && borderBuilder.getBottomRightFill().getHeight(scale) == 2.0f ) {
			bottom = -1.0f;
		}
		borderBuilder.setInsets(left, top, right, bottom);
	}
	
	/**
	 * Paints borders for a cell with rotated text. If a neighbouring column is not rotated and the
	 * text leans toward it, that neighbour's top line is painted slanted inside the neighbour's
	 * own bounds. Then the centre cell's lines are painted with offsets taken from its rotation
	 * and from any rotated neighbours' rotations.
	 */
	public void paintRotatedCell(Graphics g, SheetModel2 model, Object view, int row, int column,
			float x, float y, float cellWidth, float cellHeight, CellRange[] mergedRanges,
			Vector rotatedColumns, Shape clip, int mode) {
		boolean fromRight = model.isRtl();
		float factor = scaleFactor(g, model);
		// The lower limits are 0 here, so neighbours are returned across the whole sheet rather
		// than only inside the painted edges. The centre style must be non-null, because its
		// rotation is read next.
		loadNeighborhood(model, row, column, 0, 0, gridFlags, cacheCol, cacheMinRow, cacheMaxRow, cellCache);
		CellStyle2[] cells = neighborhood;
		int rotation = cells[4].textRotation;
		int prevColumn;
		// The walk stops at the nearest visible column on each side. Vector.contains then boxes
		// the index to compare it with the stored column numbers.
		for( prevColumn = column - 1; model.isColumnHidden(prevColumn); prevColumn-- ) {
		}
		boolean prevRotated = rotatedColumns.contains(prevColumn);
		int nextColumn;
		for( nextColumn = column + 1; model.isColumnHidden(nextColumn); nextColumn++ ) {
		}
		boolean nextRotated = rotatedColumns.contains(nextColumn);
		BorderStroke prevTopLine = null;
		BorderStroke nextTopLine = null;
		BorderStroke rightLine = null;
		if( !nextRotated ) {
			rightLine = getHorizontalLine(cells[4], cells[5], mode);
		}
		BorderStroke leftLine = getHorizontalLine(cells[3], cells[4], mode);
		BorderStroke topLine = getVerticalLine(cells[1], cells[4], mode);
		// A positive rotation leans toward the previous column in left-to-right sheets, and a
		// negative one does so in right-to-left sheets.
		if( !prevRotated && (!fromRight && rotation > 0 || fromRight && rotation < 0) ) {
			if( topLine != null ) {
				prevTopLine = getVerticalLine(cells[0], cells[3], mode);
			}
			if( prevTopLine != null && mergedRanges != null ) {
				for( CellRange range : mergedRanges ) {
					// A neighbour inside a merged range below its first row gets no slanted top
					// line.
					if( range != null && range.contains(row, prevColumn) && row != range.getMinRow() ) {
						prevTopLine = null;
						break;
					}
				}
			}
			if( prevTopLine != null ) {
				beginBorders(fromRight, false);
				borderBuilder.setEdges(prevTopLine, null, null, null);
				// If the view is neither type, the zero rectangle stays in place and the slanted
				// line is painted at the origin with no size.
				Rectangle bounds = new Rectangle(0, 0, 0, 0);
				if( view instanceof SheetView ) {
					bounds = ((SheetView) view).getCellBounds(row, prevColumn);
					if( fromRight ) {
						// Mirrors the view's x for right-to-left sheets. For example, a view 500
						// wide with x=100 and width 60 gives 500-100-60+1 = 341.
						bounds.x = ((SheetView) view).getWidth() - bounds.x - bounds.width + 1;
					}
				}
				if( view instanceof CellBoundsView ) {
					bounds = ((CellBoundsView) view).getCellBounds(row, prevColumn);
				}
				// The rotation goes in the offset slot that faces the centre cell, and that slot
				// changes with the direction.
				int[] angles;
				if( fromRight ) {
					angles = new int[3];
					angles[0] = rotation;
				}
				else {
					angles = new int[3];
					angles[2] = rotation;
				}
				borderBuilder.setOffsets(angles);
				if( factor != 1.0f ) {
					borderBuilder.paintLayered(g, bounds.x / factor, bounds.y / factor, bounds.width / factor, bounds.height / factor, factor, clip);
				}
				else {
					borderBuilder.paintLayered(g, bounds.x, bounds.y, bounds.x + bounds.width - bounds.x,
							bounds.y + bounds.height - bounds.y, 1.0f, clip);
				}
			}
		}
		if( !nextRotated && (!fromRight && rotation < 0 || fromRight && rotation > 0) ) {
			if( topLine != null ) {
				nextTopLine = getVerticalLine(cells[2], cells[5], mode);
			}
			if( nextTopLine != null && mergedRanges != null ) {
				for( CellRange range : mergedRanges ) {
					if( range != null && range.contains(row, nextColumn) && row != range.getMinRow() ) {
						nextTopLine = null;
						break;
					}
				}
			}
			if( nextTopLine != null ) {
				beginBorders(fromRight, false);
				borderBuilder.setEdges(nextTopLine, null, null, null);
				Rectangle bounds = new Rectangle(0, 0, 0, 0);
				if( view instanceof SheetView ) {
					bounds = ((SheetView) view).getCellBounds(row, nextColumn);
					if( fromRight ) {
						bounds.x = ((SheetView) view).getWidth() - bounds.x - bounds.width + 1;
					}
				}
				if( view instanceof CellBoundsView ) {
					bounds = ((CellBoundsView) view).getCellBounds(row, nextColumn);
				}
				int[] angles;
				if( fromRight ) {
					angles = new int[3];
					angles[2] = rotation;
				}
				else {
					angles = new int[3];
					angles[0] = rotation;
				}
				borderBuilder.setOffsets(angles);
				if( factor != 1.0f ) {
					borderBuilder.paintLayered(g, bounds.x / factor, bounds.y / factor, bounds.width / factor, bounds.height / factor, factor, clip);
				}
				else {
					borderBuilder.paintLayered(g, bounds.x, bounds.y, bounds.x + bounds.width - bounds.x,
							bounds.y + bounds.height - bounds.y, 1.0f, clip);
				}
			}
		}
		// The centre pass uses the third part flag, and it maps the left and right lines to
		// opposite builder edges in each direction.
		beginBorders(fromRight, true);
		borderBuilder.setEdgeRight(topLine);
		if( fromRight ) {
			borderBuilder.setEdgeLeft(rightLine);
			borderBuilder.setEdgeTop(leftLine);
		}
		else {
			borderBuilder.setEdgeLeft(leftLine);
			borderBuilder.setEdgeTop(rightLine);
		}
		int[] angles = new int[3];
		angles[1] = rotation;
		angles[0] = prevRotated ? cells[3].textRotation : 0;
		angles[2] = nextRotated ? cells[5].textRotation : 0;
		borderBuilder.setOffsets(angles);
		if( factor != 1.0f ) {
			borderBuilder.paintLayered(g, x / factor, y / factor, cellWidth / factor, cellHeight / factor, factor, clip);
		}
		else {
			borderBuilder.paintLayered(g, (int)x, (int)y, (int)(x + cellWidth) - (int)x, (int)(y + cellHeight) - (int)y, 1.0f, clip);
		}
	}
	
	/**
	 * Same scale as drawBorderLines: device-pixel size times zoom. It applies only under pooled
	 * graphics with line chaining and not to OFD graphics, and it is 1 otherwise. For example, a
	 * device value of 2 at 150% returns 3.
	 */
	private float scaleFactor(Graphics g, SheetModel2 model) {
		float factor = 1.0f;
		if( g instanceof PooledGraphics && LineChain.active && !OfdExporter.isOfdGraphics((Graphics2D) g) ) {
			int[] buffer = EditorHelper.defaultSize;
			if( buffer != null ) {
				float devicePixel = buffer[0] / 72.0f / DlgUtility.POINT_TO_PIXEL + (UIConstants.OS != 1 ? 1.4f : 0.7f);
				if( devicePixel != factor ) {
					factor = devicePixel / factor * (model.getZoomInfo().getZoomPercent() / 100.0f);
				}
			}
		}
		return factor;
	}
	
	/**
	 * Paints only the diagonals of one cell, with the style looked up directly instead of through
	 * the neighbourhood cache. Without scaling it keeps the cell origin and draws one pixel
	 * shorter, unlike drawBorderLines.
	 */
	public void paintDiagonals(Graphics g, SheetModel2 model, int row, int column,
			float x, float y, float cellWidth, float cellHeight, Shape clip, int mode) {
		CellStyle2 cs = CellLookup.getStyle(model, row, column);
		if( cs != null && (cs.hasDiagonalA || cs.hasDiagonalB) ) {
			float scale = 1.0f;
			float factor = 0.0f;
			AffineTransform oldAt = null;
			Shape oldClip = g.getClip();
			if( g instanceof PooledGraphics && LineChain.active ) {
				int[] buffer = EditorHelper.defaultSize;
				if( buffer != null ) {
					oldAt = ((Graphics2D) g).getTransform();
					float devicePixel = buffer[0] / 72.0f / DlgUtility.POINT_TO_PIXEL + (UIConstants.OS != 1 ? 1.4f : 0.7f);
					factor = 72f / buffer[0];
					if( devicePixel != scale ) {
						scale = devicePixel / scale * (model.getZoomInfo().getZoomPercent() / 100.0f);
					}
					x /= scale;
					y /= scale;
					cellWidth /= scale;
					cellHeight /= scale;
				}
			}
			Object object = null;
			if( cs.hasDiagonalA ) {
				Color color = mode > 0 ? Color.black : cs.diagonalAColor != null ? cs.diagonalAColor : defaultColor;
				BorderStroke stroke = BorderStrokeFactory.create(cs.diagonalAStyle, color, cs.diagonalAWidth);
				if( stroke != null ) {
					stroke.setLayer(2);
					if( factor != 0.0f ) {
						stroke.draw(g, x, y, cellWidth, cellHeight, scale, clip);
					}
					else {
						stroke.draw(g, x, y, cellWidth, cellHeight - 1.0f, 1.0f, clip);
					}
				}
			}
			if( cs.hasDiagonalB ) {
				Color color = mode > 0 ? Color.black : cs.diagonalBColor != null ? cs.diagonalBColor : defaultColor;
				BorderStroke stroke = BorderStrokeFactory.create(cs.diagonalBStyle, color, cs.diagonalBWidth);
				if( stroke != null ) {
					stroke.setLayer(3);
					if( factor != 0.0f ) {
						stroke.draw(g, x, y, cellWidth, cellHeight, scale, clip);
					}
					else {
						stroke.draw(g, x, y, cellWidth, cellHeight - 1.0f, 1.0f, clip);
					}
				}
			}
			if( factor != 0.0f ) {
				g.setClip(oldClip);
				((Graphics2D) g).setTransform(oldAt);
			}
		}
	}
	
	public void setBorderEnabled(boolean borderEnabled) {
		this.borderEnabled = borderEnabled;
	}
	
	/**
	 * Must run before painting. The edges set the painted row and column limits, and an empty
	 * span-range list is stored as null. Each grid-flag bit is set when hasHiddenLines reports
	 * none for that direction.
	 */
	public void prepare(int leftEdge, int topEdge, int rightEdge, int bottomEdge, Color defaultColor,
			SheetModel2 model, int[] spanCache) {
		this.leftEdge = leftEdge;
		this.topEdge = topEdge;
		this.rightEdge = rightEdge;
		this.bottomEdge = bottomEdge;
		this.spanCache = spanCache;
		sheetStyles = model.getSheet().getSheetFlags();
		Vector ranges = model.getSpanRanges();
		mergedRanges = ranges != null && ranges.size() > 0 ? ranges : null;
		gridFlags = (model.hasHiddenLines(false, -1) ? 0 : 1) + (model.hasHiddenLines(true, -1) ? 0 : 2);
		this.defaultColor = defaultColor;
	}
	
	/**
	 * 把缓存中的三行向上滚动一行，或者在需要时全部清空
	 */
	void resetCellCache(int row, int firstColumn, int lastColumn, boolean clear) {
		Object[] cache = this.cellCache;
		if( cache == null ) {
			cache = this.cellCache = new Object[49152];
			clear = true;
		}
		if( firstColumn > 0 ) {
			firstColumn--;
		}
		if( lastColumn < 16383 ) {
			lastColumn++;
		}
		if( clear ) {
			for( int i = firstColumn; i <= lastColumn; i++ ) {
				// The "" literal is the unread marker, and readers compare it by identity, so only
				// this same literal counts as unread.
				cache[i + 16384] = "";
				cache[i] = "";
				cache[i + 32768] = "";
			}
		}
		else {
			int count = lastColumn - firstColumn + 1;
			System.arraycopy(cache, firstColumn + 16384, cache, firstColumn, count);
			System.arraycopy(cache, firstColumn + 32768, cache, firstColumn + 16384, count);
			for( int i = firstColumn; i <= lastColumn; i++ ) {
				cache[i + 32768] = "";
			}
		}
		cacheMinRow = firstColumn;
		cacheMaxRow = lastColumn;
		cacheCol = row;
	}
	
	/**
	 * Uses the cache only for the middle row and prepared columns, resolving a style and storing
	 * it on first read. Every other cell is resolved directly on each call.
	 */
	public CellStyle2 getCellStyle(SheetModel2 model, int row, int column) {
		CellStyle2 style;
		if( cellCache != null && row == cacheCol && column >= cacheMinRow && column <= cacheMaxRow ) {
			int index = column + 16384;
			Object cached = cellCache[index];
			if( cached == "" ) {
				style = model.getSheet().resolveCellStyle(model, row, column, null, true);
				cellCache[index] = style;
			}
			else {
				style = (CellStyle2) cached;
			}
		}
		else {
			style = model.getSheet().resolveCellStyle(model, row, column, null, true);
		}
		return style;
	}
	
	/**
	 * 读取以指定单元格为中心的 3x3 单元格样式，跳过隐藏的行和列
	 */
	private void loadNeighborhood(SheetModel2 model, int row, int column, int minRow, int minColumn,
			int flags, int cacheRow, int cacheStart, int cacheEnd, Object[] cache) {
		int index = 0;
		row--;
		column--;
		int base = -1;
		for( int dr = 0; dr < 3; dr++ ) {
			int currentRow = row + dr;
			if( dr != 1 && (flags & 2) == 0 ) {
				if( dr == 0 ) {
					int prevRow = model.prevVisibleRow(currentRow);
					if( prevRow >= 0 ) {
						currentRow = prevRow;
					}
				}
				else {
					int nextRow = model.findNextVisibleRow(currentRow);
					if( nextRow < 0 ) {
						currentRow = 1048576;
					}
					else if( nextRow >= 0 && nextRow <= 1048575 ) {
						currentRow = nextRow;
					}
				}
			}
			if( cache != null ) {
				// base is the offset of the cache third that holds this row, or -1 when the row is
				// not among the three cached rows.
				base = currentRow >= cacheRow - 1 && currentRow <= cacheRow + 1 ? (currentRow - cacheRow + 1) * 16384 : -1;
			}
			for( int dc = 0; dc < 3; dc++ ) {
				int currentCol = column + dc;
				if( (flags & 1) == 0 && currentCol >= 0 && currentCol <= 16383 ) {
					int[] spans = this.spanCache;
					int span;
					// The low half is cast through short so a stored -1 (no earlier visible
					// column) comes back as -1. The high half gives the next visible column. For
					// example, if columns 4 and 5 are hidden, column 4 stores 3 | 6 << 16 and the
					// right-hand slot maps to 6.
					if( spans != null && (span = spans[currentCol]) >= 0 ) {
						currentCol = dc == 2 ? span >> 16 : (int) (short) span;
					}
					else if( model.isColumnHidden(currentCol) ) {
						int before = currentCol - 1;
						int after = currentCol + 1;
						// Without a span cache, only the needed direction is searched. With one,
						// both are searched so the entry is complete.
						if( spans != null || dc != 2 ) {
							for( ; before >= 0 && model.isColumnHidden(before); before-- ) {
							}
						}
						if( spans != null || dc == 2 ) {
							for( ; model.isColumnHidden(after) && after <= 16383; after++ ) {
							}
						}
						if( spans != null ) {
							spans[currentCol] = (char) before | after << 16;
						}
						currentCol = dc == 2 ? after : before;
					}
					else if( spans != null ) {
						// A visible column maps to itself in both halves, so later lookups skip
						// the isColumnHidden call.
						spans[currentCol] = currentCol | currentCol << 16;
					}
				}
				// Out-of-range or out-of-limit positions, including -1 from a missing earlier
				// column, give null.
				if( currentRow >= minRow && currentCol >= minColumn && currentRow <= 1048575 && currentCol <= 16383 ) {
					Object cached = null;
					CellStyle2 style;
					if( base >= 0 && currentCol >= cacheStart && currentCol <= cacheEnd && (cached = cache[base + currentCol]) != "" ) {
						style = (CellStyle2) cached;
					}
					else {
						style = getCellStyle(model, currentRow, currentCol);
						// cached is non-null only when the slot was in range and unread, so the
						// resolved style is written back only to valid cache slots.
						if( cached != null ) {
							cache[base + currentCol] = style;
						}
					}
					neighborhood[index++] = style;
				}
				else {
					neighborhood[index++] = null;
				}
			}
		}
	}
	
	/**
	 * Nothing is drawn when the sheet hides error marks.
	 */
	public void paintErrorMark(SheetModel2 model, Graphics g, int x, int y, int width, float scaleX, float scaleY, int mode) {
		if( !model.isErrorMarkHidden() ) {
			drawErrorMark(g, x, y, width, scaleX, scaleY, mode);
		}
	}
	
	private void drawErrorMark(Graphics g, int x, int y, int width, float scaleX, float scaleY, int mode) {
		// The 5-unit triangle scales with the view and rounds to the nearest pixel. For example,
		// scaleX 1.5 gives (int)(7.5 + 0.5) = 8. The triangle sits at the top-left corner and is
		// filled dark green.
		int markWidth = (int) (5.0f * scaleX + 0.5);
		int markHeight = (int) (5.0f * scaleY + 0.5);
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x + markWidth, y);
		path.lineTo(x, y + markHeight);
		path.closePath();
		g.setColor(new Color(0, 128, 0));
		((Graphics2D) g).fill(path);
	}
	
	public void paintCommentMark(Graphics g, int x, int y, int width, float scaleX, float scaleY, int mode) {
		drawCommentMark((Graphics2D) g, x, y, width, scaleX, scaleY, mode);
	}
	
	/**
	 * Fills a 6-unit right triangle in the cell's top-right corner. x+width-1 is the last pixel
	 * column of the cell. Positive modes paint it black instead of red.
	 */
	private void drawCommentMark(Graphics2D g2d, int x, int y, int width, float scaleX, float scaleY, int mode) {
		GeneralPath path = new GeneralPath();
		int markWidth = (int) (6.0f * scaleX + 0.5);
		int markHeight = (int) (6.0f * scaleY + 0.5);
		path.moveTo(x + width - 1, y);
		path.lineTo(x + width - markWidth, y);
		path.lineTo(x + width - 1, y + markHeight);
		path.closePath();
		g2d.setColor(mode > 0 ? Color.black : Color.red);
		g2d.fill(path);
	}
	
	/**
	 * Walks the change records from index 1 until findObject returns null, and paints each one
	 * that overlaps the given area and belongs to this sheet by either sheet index. The origin is
	 * shifted one pixel up-left, and the caller's colour is restored afterwards.
	 */
	public void paintChanges(SheetModel2 model, Graphics g, int zoomKey, int startRow, int startCol, int endRow, int endCol,
			int originX, int originY, boolean precise, int mode) {
		WorkbookModel book = model.getSheet();
		Color oldColor = g.getColor();
		Graphics2D g2d = (Graphics2D) g;
		int sheetIndex = model.getIndex();
		int index = 1;
		for( Object object = book.findObject(0, 20, index); object != null; object = book.findObject(0, 20, index) ) {
			ChangeRecord record = (ChangeRecord) object;
			if( TrackChanges.intersects(record, book, startRow, startCol, endRow, endCol)
					&& (record.getFirstSheet() == sheetIndex || record.getSecondSheet() == sheetIndex) ) {
				paintChange(g2d, record, model, sheetIndex, zoomKey, startRow, startCol, endRow, endCol,
						originX - 1, originY - 1, precise, mode);
			}
			index++;
		}
		g2d.setColor(oldColor);
	}
	
	private void paintChange(Graphics2D g2d, ChangeRecord record, SheetModel2 model, int sheetIndex, int zoomKey,
			int startRow, int startCol, int endRow, int endCol, int originX, int originY, boolean precise, int mode) {
		Color color = mode > 0 ? Color.black : TrackChanges.getMarkColor(model.getSheet(), record);
		int sheet = sheetIndex;
		CellRange firstRange = record.getFirstRange();
		// Records with this source name get only a corner triangle at the origin and no range
		// outline.
		if( record.getSourceName().equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863") ) {
			int firstSheet = record.getFirstSheet();
			int secondSheet = record.getSecondSheet();
			if( firstSheet == sheet || secondSheet == sheet ) {
				GeneralPath path = new GeneralPath();
				path.moveTo(originX, originY);
				path.lineTo(originX + 8.0f * scaleX, originY);
				path.lineTo(originX, originY + 8.0f * scaleY);
				path.closePath();
				g2d.setColor(color);
				g2d.fill(path);
			}
			return;
		}
		// A single enumeration of merged ranges is handed to every paintChangeRange call, so each
		// call continues from wherever the previous one left it.
		Vector merged = model.getMergedRanges();
		Enumeration mergedItems = null;
		int mergedCount;
		if( merged != null ) {
			mergedCount = merged.size();
			mergedItems = merged.elements();
		}
		else {
			mergedCount = 0;
		}
		if( !printing ) {
			float zoom = model.getZoomScale(zoomKey);
			scaleX = zoom;
			scaleY = zoom;
		}
		GeneralPath path = new GeneralPath();
		// A second sheet of -1 means both ranges are on this sheet and follow the caller's precise
		// flag. Otherwise only the range whose sheet matches is drawn, always with whole-pixel
		// bounds.
		if( record.getSecondSheet() == -1 ) {
			if( firstRange != null ) {
				paintChangeRange(g2d, path, firstRange, mergedItems, mergedCount, startRow, startCol, endRow, endCol,
						color, model, precise, originX, originY);
			}
			CellRange secondRange = record.getSecondRange();
			if( secondRange != null ) {
				paintChangeRange(g2d, path, secondRange, mergedItems, mergedCount, startRow, startCol, endRow, endCol,
						color, model, precise, originX, originY);
			}
		}
		else {
			if( record.getFirstSheet() == sheet && firstRange != null ) {
				paintChangeRange(g2d, path, firstRange, mergedItems, mergedCount, startRow, startCol, endRow, endCol,
						color, model, false, originX, originY);
			}
			CellRange secondRange = record.getSecondRange();
			if( record.getSecondSheet() == sheet && secondRange != null ) {
				paintChangeRange(g2d, path, secondRange, mergedItems, mergedCount, startRow, startCol, endRow, endCol,
						color, model, false, originX, originY);
			}
		}
	}
	
	/**
	 * Outlines one changed range when it overlaps the painted area. Its corners are first widened
	 * to any merged range holding the last and first cell. Each search stops at the first match,
	 * and the second search resumes after that point in the same enumeration. Then a rectangle is
	 * drawn, with a corner triangle when marks are enabled.
	 */
	private void paintChangeRange(Graphics2D g2d, GeneralPath path, CellRange range, Enumeration mergedItems,
			int mergedCount, int startRow, int startCol, int endRow, int endCol, Color color, SheetModel2 model,
			boolean precise, int originX, int originY) {
		int firstRow = range.getStartRow();
		int firstCol = range.getStartCol();
		int lastRow = range.getEndRow();
		int lastCol = range.getEndCol();
		if( firstCol <= endCol && firstRow <= endRow && lastRow >= startRow && lastCol >= startCol ) {
			if( mergedCount != 0 ) {
				while( mergedItems.hasMoreElements() ) {
					CellRange merged = (CellRange) mergedItems.nextElement();
					if( merged.contains(lastRow, lastCol) ) {
						lastRow = merged.getEndRow();
						lastCol = merged.getEndCol();
						break;
					}
				}
				while( mergedItems.hasMoreElements() ) {
					CellRange merged = (CellRange) mergedItems.nextElement();
					if( merged.contains(firstRow, firstCol) ) {
						firstRow = merged.getStartRow();
						firstCol = merged.getStartCol();
						break;
					}
				}
			}
			int left;
			int top;
			int width;
			int height;
			if( precise ) {
				// The precise bounds are floats relative to the area's first cell. Rounding both
				// ends keeps the outline on the same pixels as the cells. For example, left 10.6
				// and right 41.3 give 10 and width 31.
				Rectangle2D.Float first = CellSizeUtils.getCellBoundsF(model, startRow, startCol, firstRow, firstCol, scaleX, this.scaleY);
				Rectangle2D.Float last = CellSizeUtils.getCellBoundsF(model, startRow, startCol, lastRow, lastCol, scaleX, this.scaleY);
				left = (int) (first.x + originX);
				top = (int) (first.y + originY);
				width = (int) (first.x + originX + last.x - first.x + last.width) - (int) (first.x + originX);
				height = (int) (first.y + originY + last.y - first.y + last.height) - (int) (first.y + originY);
			}
			else {
				// The whole-pixel bounds are measured from column 0 of the first painted row.
				Rectangle first = CellSizeUtils.getCellBounds(model, startRow, 0, firstRow, firstCol, scaleX, this.scaleY);
				Rectangle last = CellSizeUtils.getCellBounds(model, startRow, 0, lastRow, lastCol, scaleX, this.scaleY);
				left = first.x + originX;
				top = first.y + originY;
				width = last.x - first.x + last.width;
				height = last.y - first.y + last.height;
			}
			g2d.setColor(color);
			// The triangle is added to the shared path, so fill paints every triangle added so far
			// in this record. It is skipped for empty sizes, under line chaining, or when the
			// revision mark style is -1.
			if( width != 0 && height != 0 && !LineChain.active && model.getBinder().getSettings().getRevisionOptions().markStyle != -1 ) {
				path.moveTo(left, top);
				path.lineTo(left + 8.0f * scaleX, top);
				path.lineTo(left, top + 8.0f * this.scaleY);
				path.closePath();
				g2d.fill(path);
			}
			g2d.drawRect(left, top, width, height);
		}
	}
	
	/**
	 * paintChange uses this value as given only when printing. Otherwise it replaces it with the
	 * sheet zoom.
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	
	/**
	 * The vertical counterpart of setScaleX, used and replaced in the same way.
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
