package app.bitset;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code SparseTileMap} is a sparse 2D grid of values split into chunks of 64 columns by 512 rows.
 *
 * <p>Besides single cell access it offers range operations such as inserting, deleting,
 * shifting and filling rows, columns and rectangles.</p>
 */
public class SparseTileMap {

	private boolean dirty=true;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	int[][] chunkIndex = new int[1][1];
	List<ChunkedSparseArray> chunks = new ArrayList<ChunkedSparseArray>();
	
	public SparseTileMap() {
		chunks.add(newChunk());
	}

	public Object get(int x, int y) {
		// Negative coordinates have no cell. They read as null and are ignored by set and
		// exchange.
		if (x < 0 || y < 0) return null;
		// Split into block and offset. For example, x=130, y=1000 gives block (2,1) and offset
		// (2,488) inside that chunk.
		int mx = x >> 6;
		int my = y >> 9;
		if (mx >= chunkIndex.length || chunkIndex[mx] == null) return null;
		else if (my >= chunkIndex[mx].length) return null;
		int idx = chunkIndex[mx][my];
		// An index of 0 points at the chunk created in the constructor, which belongs only to cell
		// block (0,0). Anywhere else a 0 is left by a fresh int[] and means no chunk, as does -1.
		if (idx < 0 || idx == 0 && (mx > 0 || my > 0)) return null;
		ChunkedSparseArray maskArray = (ChunkedSparseArray)chunks.get(idx);

		return maskArray != null ? maskArray.get(x & 63, y & 511) : null;
	}

	public Object set(int x, int y, Object val) {
		if (x < 0 || y < 0) {
			return null;
		}
		dirty=true;
		// A chunk is only created when a non-null value is stored. Storing null into a missing
		// chunk is a no-op that returns null.
		ChunkedSparseArray maskArray = chunkAt(x >> 6, y >> 9, val != null);

		return maskArray != null ? maskArray.setValue(x & 63, y & 511, val) : null;		
	}

	public Object exchange(int x, int y, Object value) {
		if (x < 0 || y < 0) return null;
		// The chunk lookup runs before the bounds test, so endX/endY here are the cached values
		// and are not recomputed.
		ChunkedSparseArray maskArray = chunkAt(x >> 6, y >> 9, value != null);
        if(value != null) {
            // Storing a value past the cached end can only grow the bounds. Clearing a cell only
            // matters when it sat on the current end edge. Other writes leave the cached bounds
            // valid, so dirty is not set.
            if(x > endX || y > endY) {
                dirty=true;
            }            
        } else {
            if(x == endX || y == endY) {
                dirty=true;
            }
        }
        
        // onChange is a hook; it does nothing in this class.
        onChange(y);

        return maskArray != null ? maskArray.put(x & 63, y & 511, value) : null;
	}

	/**
	 * Returns the same array when it is already large enough. New column slots are null, meaning
	 * no chunks in that column. Entries are shared, not copied.
	 */
	private int[][] growIndex(int[][] index, int size) {
		if (size < 0) return index;
		else if (index.length < size) {
			int[][] newIndex = new int[size][];
			System.arraycopy(index, 0, newIndex, 0, index.length);
			return newIndex;
		}
		return index;
	}

	/**
	 * Opens cols empty columns at x by moving the contents right. Nothing is done when x lies past
	 * the last occupied column.
	 */
	public void insertColumns(int x, int cols) {
		if (x > getEndX()) {
            return;
        }        
		
		int mx = x >> 6;
		int sx = x & 63;
		
		// The column count splits into whole 64-wide blocks and a remainder. For example, cols=70
		// gives shift=1 and ox=6.
		int shift = cols >> 6;
		int ox = cols & 63;
		
        // shift slices right to open up space
        if(ox > 0) {    	    	
            // Works from the rightmost block back, so each block's overflow lands in a block that
            // has already been shifted.
            for(int col = chunkIndex.length - 1;col >= mx;col--) {
            	// When whole blocks also move, the block containing x is handled by the
            	// top-partial pass below, not here.
            	if(shift > 0 && col == mx) {
            		continue;
            	}
                if(chunkIndex[col] != null) {
	        		for(int row = chunkIndex[col].length - 1;row >= 0;row--) {
	        			ChunkedSparseArray slice = chunkAt(col,row,false);
	                	if(slice != null) {
	                		int shiftStart = col != mx ? 0 : sx;
	                    	Object[] array = slice.shiftRight(shiftStart,ox);
	                    	if(array != null) {
	                    		ChunkedSparseArray next = chunkAt(col + 1,row,true);
	                    		// If the shifted start crosses the block edge, the overflow is
	                    		// placed at the wrapped offset. Otherwise it starts at column 0 of
	                    		// the next block.
	                    		int mergeStart = (shiftStart + ox) >> 6 > 0 ? (shiftStart + ox) & 63 : 0;
	                    	
	                    		next.attachChunks(mergeStart,array);
	                    	}	                	
	                	} 
	        		}
                }
            }
        }

        // mine out and shift main region
        if(shift > 0) {

            // Inserts whole empty blocks into the index. A block only partly right of x stays in
            // place, so the insert starts one block later when sx is non-zero.
            shiftColumns(sx != 0 ? mx + 1 : mx,shift);

            // mine out and shift top partial column inc overflow
            int newSX = sx + ox;
            // Target block and offset for the cells cut from x onward. For example, sx=60, ox=10,
            // shift=1, mx=3 gives newSX=70, which becomes block 3+1+1=5 at offset 6.
            int newMX = mx + shift + (newSX >> 6);
            newSX = newSX & 63;            

            if(chunkIndex[mx] != null) {
            	for(int row=chunkIndex[mx].length - 1;row >= 0;row--) {
            		ChunkedSparseArray slice = chunkAt(mx,row,false);
                    if(slice != null) {                
                        Object[] chunk = slice.sliceChunks(sx,slice.getLastChunkIndex(),true);

                        if(chunk != null) {
	                        ChunkedSparseArray newSlice = chunkAt(newMX,row,true);
	                        // attach to chunk
	                        Object[] array = newSlice.attachChunks(newSX,chunk);
	                        // carry over any overflow into next chunk
	                        if(array != null) {
	                            // Cells pushed past column 63 of the target block carry into the
	                            // following block, at its column 0.
	                            chunkAt(newMX + 1,row,true).attachChunks(0,array);
	                        }
	            	    }
            		}
                }
            } else {
            	for(int row=(chunkIndex[newMX] != null ? chunkIndex[newMX].length : 0) - 1;row >= 0;row--) {
            		ChunkedSparseArray slice = chunkAt(newMX,row,false);
                    if(slice != null) {                
                        Object[] chunk = slice.sliceChunks(sx,slice.getLastChunkIndex(),true);

                        if(chunk != null) {
	                        ChunkedSparseArray newSlice = chunkAt(newMX,row,true);
	                        // attach to chunk
	                        Object[] array = newSlice.attachChunks(newSX,chunk);
	                        // carry over any overflow into next chunk
	                        if(array != null) {
	                            chunkAt(newMX + 1,0,true).attachChunks(0,array);
	                        }
	            	    }
            		}
                }
            }
        }

        // Cached bounds are stale after the move.
        invalidate(0);
	}

    /**
     * Row counterpart of insertColumns, using 512-row blocks. Nothing happens when y lies past the
     * last occupied row.
     */
    public void insertRows(int y,int rows) {
        if(y > getEndY()) {
            return;
        }
        // set up the start position
    	int my = y >> 9;
    	int sy = y & 511;
        // get blocks of rows and extra
        int shift = rows >> 9;
        // For example, rows=600 gives shift=1 and oy=88.
        int oy = rows & 511;
        
        // shift down slices to mine out space
        if(oy > 0) {
            for(int col = chunkIndex.length - 1;col >= 0;col--) {
            	int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
                // Works bottom-up within each column so that the overflow from one block lands in
                // a block already shifted.
                for(int maxRow = row - 1;maxRow  >= my;maxRow--) {
                	if(shift > 0 && maxRow == my) continue;
                	
                	ChunkedSparseArray slice = chunkAt(col,maxRow,false);
                	if(slice != null) {
                		int shiftStart = maxRow != my ? 0 : sy;
                    	Object[] array = slice.shiftLeft(shiftStart,oy);
                    	if(array != null) {
                    		ChunkedSparseArray next = chunkAt(col,maxRow + 1,true);
                    		// Offset in the next block where the overflow rows begin: the wrapped
                    		// value when the shift crossed the boundary, otherwise 0.
                    		int mergeStart = (shiftStart + oy) >> 9 > 0 ? (shiftStart + oy) & 511 : 0;
                    		// perform block merge
                    		next.attachChunksAtStart(mergeStart,array);
                    	}	                	
                	} 
                }
            }            
        }

        // mine out and shift main region
        if(shift > 0) {

            // Adds shift empty row slots (-1) to every column that reaches row block my. The block
            // containing y stays put when sy is non-zero.
            shiftRows(sy != 0 ? my + 1 : my,shift);

            // perform the mine out
            int newSY = sy + oy;
            // For example, sy=500, oy=20, shift=1 gives newSY=520, so newMY=my+2 and newSY=8.
            int newMY = my + shift + (newSY >> 9);
            newSY = newSY & 511;
            // mine out all
            for(int col=chunkIndex.length - 1;col >= 0;col--) {

                ChunkedSparseArray slice = chunkAt(col,my,false);
                if(slice != null) {                

                    Object[] chunk = slice.sliceHead(sy,slice.getLastIndex(),true);

                    if(chunk != null) {

                        ChunkedSparseArray newSlice = chunkAt(col,newMY,true);
                        // attach to chunk
                        Object[] array = newSlice.attachChunksAtStart(newSY,chunk);
                        // carry over any overflow into next chunk
                        if(array != null) {
                            chunkAt(col,newMY + 1,true).attachChunksAtStart(0,array);
                        }

                    }

                }
            }
        }

        dirty=true;
    }

	/**
	 * Moves index columns from mx onward right by cols and blanks the vacated slots with null. The
	 * array grows by exactly cols.
	 */
	private void shiftColumns(int mx,int cols) {
		int indexSize = chunkIndex.length;
		chunkIndex = growIndex(chunkIndex , indexSize + cols);
		System.arraycopy(chunkIndex, mx, chunkIndex, mx + cols, indexSize - mx);
		for (int n = 0; n < cols; n++) {
			chunkIndex[mx + n] = null;
		}			
	}

	/**
	 * Columns shorter than or equal to my are skipped, since there is nothing below my to move.
	 * The vacated rows are set to -1 so no chunk reads through them.
	 */
	private void shiftRows(int my,int rows) {

       	for(int col=0,size=chunkIndex.length;col < size;col++) {

       		int rLen = chunkIndex[col] != null ? chunkIndex[col].length : 0;
       		if(my >= rLen) {
       			continue;
       		}
            // grow by number of rows
            int[] column = growRow(chunkIndex[col],rLen + rows);
            // shift the rows into place
            System.arraycopy(column,my,column,my + rows, rLen - my);
            // define blank space
            for(int row=my + rows - 1;row >= my;row--) {
                column[row] = -1;
            }

            chunkIndex[col] = column;
       	}		
	}

	/**
	 * Shifts the cells of the rows top..bottom, from column left onward, right by the width
	 * right-left+1. Nothing happens when left is past the last occupied column.
	 */
	public void shiftRectRight(int left,int top,int right,int bottom) {
		if(left > getEndX()) return;
			
		int sx = left;
		int ox = right - left + 1;
		
		int mSX = sx >> 6;
		int ssx = sx & 63;
		int shiftOX = ox >> 6;
		// Despite the name, shiftOY holds the column remainder (width mod 64). For example, a
		// width of 70 gives shiftOX=1 and shiftOY=6.
		int shiftOY = ox & 63;		        
		
		int my = top >> 9;
		int sy = top & 511;
		
		int myLimit = bottom >> 9;
		int lastSY = bottom & 511;
		
		// check if first pass is to cover whole area
		int oyCap = 511;
		if(shiftOY > 0 || ssx == 0) {

            // first pass get rects in place
            for(int col = chunkIndex.length - 1;col >= mSX;col--) {
           		if(shiftOX > 0 && col == mSX) continue;
            	
            	int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
            	int lastRow = Math.min(myLimit, row - 1);
            	for(int maxRow = my;maxRow <= lastRow;maxRow++) {
            		ChunkedSparseArray slice = chunkAt(col,maxRow,false);
                	if(slice != null) {                		
                		int startX = col != mSX ? 0 : ssx;
                		int startY = maxRow != my ? 0 : sy;

                		int endY = maxRow != lastRow ? oyCap : lastSY;
                		// unmask all rows if complete row shift maxRow segment
                    	if(endY - startY + 1 == 512) {          
                    		// do plain array shift if left align
	                    	Object[] array = slice.shiftRight(startX,shiftOY);
	                    	if(array != null) {
		                    	ChunkedSparseArray next = chunkAt(col + 1,maxRow,true);
		                		next.attachChunks(0,array);	                    		
	                    	} 
	                    	
                        // perform shift as slice and fix a dual boundary - left and right crossing chunks		
	                    } else if(shiftOX > 0) {
	        				Object[] array = slice.sliceRange(startX,startY,slice.findChunkWithin(startY,endY),endY,true);
	        	        	if(array != null) {
	        	            	ChunkedSparseArray next = chunkAt(col+shiftOX,maxRow,true);
	        	            	Object[] array2 = next.mergeRange(startX+shiftOY,startY,endY,array);
	        	                // if chunk boundary crossed then perform two chunk merge
	        	            	if(array2 != null) {
	        	            		chunkAt(col+shiftOX + 1,maxRow,true).mergeRange(0,startY,endY,array2);
	        	            	}	                	
	        	            }            					                		
                    	// perform basic shift as contained in single chunk	                    	
	                    } else {
	                    	Object[] array = slice.extractRange(startX,startY,startX + shiftOY - 1,endY);
	                    	if(array != null) {
	        	            	ChunkedSparseArray next = chunkAt(col + 1,maxRow,true);
	        	            	// Merge offset in the neighbour block: the wrapped value when the
	        	            	// move crossed column 63, otherwise 0.
	        	            	int mergeStart = (startX + shiftOY) >> 6 > 0 ? (startX + shiftOY) & 63 : 0;
	        	            	next.mergeRange(mergeStart,startY,endY,array);	                    		
	                    	}
	                    }
                	} 
	            }
            }
        }

        if(shiftOX > 0) {

            // shift the main rect body
            int newSX = ssx + shiftOY;
            int newMX = mSX + shiftOX + (newSX >> 6);
            newSX = newSX & 63;

            // set up row limit
            int lastRow = Math.min(myLimit, chunkIndex[mSX].length - 1);

            for(int row=my;row <= lastRow;row++) {
           		ChunkedSparseArray slice = chunkAt(mSX,row,false);
                if(slice != null) {

                	int startY = row != my ? 0 : sy;                	
                    int endRow = row != lastRow ? oyCap : lastSY;
                    
                    Object[] array = slice.sliceRange(ssx,startY,63,endRow,true);
                	if(array != null) {
                    	ChunkedSparseArray sliceNew = chunkAt(newMX,row,true);
                    	Object[] array2 = sliceNew.mergeRange(newSX,startY,endRow,array);
                    	if(array2 != null) {
                    		chunkAt(newMX + 1,row,true).mergeRange(0,startY,endRow,array2);
                    	}	                	
                    }            					                
                	                    
                } 
            }
        }

        dirty = true;		
	}
	

  /**
   * Shifts cells in columns left..right, from row top downward, down by bottom-top+1 rows. Nothing
   * happens when top is below the last value in those columns.
   */
  void shiftRectDown(int left,int top,int right,int bottom) {
    // break out if check fails
    if(top > maxYInRange(left,right)) return;
    // set up start and cap positions
    int mx = left >> 6;
    int sx = left & 63;
    int mxLimit = right >> 6;
	int mxEnd = right & 63;
	
	int my = top >> 9;
	int sy = top & 511;		
	int oy = bottom - top + 1;
	
    int shiftOY = oy & 511;
    int shiftMY = oy >> 9;	
    
    // Columns beyond the index have nothing to move, so the scan stops at the last existing
    // column.
    int limitX = mxLimit < chunkIndex.length - 1 ? mxLimit : chunkIndex.length - 1;
    // handle initial check that fixes the boundaries
    if(shiftOY > 0 || sy == 0) {
		// first pass get rects in place
        for(int col=limitX;col >= mx;col--) {
        	int colSY = chunkIndex[col] != null ? chunkIndex[col].length : 0;
        	// process each row in turn
        	for(int row=colSY - 1;row >= my;row--) {
        		// no shiftMY on last row if block and row matches last block row
        		if(shiftMY > 0 && row == my) {
        			continue;
        		}

           		ChunkedSparseArray slice = chunkAt(col,row,false);
                if(slice != null) {

                	int startX = col != mx ? 0 : sx;
                	int endX = col != mxLimit ? 63 : mxEnd;                    	
                	int startY = row != my ? 0 : sy;                	
                	// check if perform slice based merge or block move
                	if(shiftMY > 0) {
            			Object[] array = slice.sliceChunkRange(startX,startY,endX,slice.getMaxIndexInRange(startX,endX),true);
            			// break out if nothing to process
	                	if(array != null) {
		                	ChunkedSparseArray sliceNew = chunkAt(col,row + shiftMY,true);
		                	Object[] array2 = sliceNew.mergeChunks(startX,startY + shiftOY,array);
		                	if(array2 != null) {
		                		chunkAt(col,row + shiftMY + 1,true).mergeChunks(startX,0,array2);		                		
		                	}	                	
	                	}            					                
	                // simple block move            					
                	} else {
                		Object[] array = slice.cutRange(startX,startY,endX,startY + shiftOY - 1);
               			if(array != null) {
	                    	// Precedence makes this (startY+shiftOY)>>9 and (startY+shiftOY)&511:
	                    	// the wrapped row offset when the move crosses into the next block,
	                    	// otherwise 0.
	                    	int singleSY = startY + shiftOY >> 9 > 0 ? startY + shiftOY & 511 : 0;
	                    	ChunkedSparseArray next = chunkAt(col,row + 1,true);
	                		next.mergeChunks(startX,singleSY,array);	                    		
                		}
	                }
            	} 
            }
        }
        
    }    
    // handle merge footer
    if(shiftMY > 0) {
        // perform the mine out
        int newSY = sy + shiftOY;
        // For example, sy=300, shiftOY=300, shiftMY=2 gives newSY=600, so newMY=my+3 and newSY=88.
        int newMY = my + shiftMY + (newSY >> 9);
        newSY = newSY & 511;
        // mine out all
        for(int col = limitX;col >= mx;col--) {

            ChunkedSparseArray slice = chunkAt(col,my,false);
            if(slice != null) {                

            	int startX = col != mx ? 0 : sx;

                Object[] chunk = slice.sliceChunkRange(startX,sy,col != mxLimit ? 63 : mxEnd,511,true);

                if(chunk != null) {

                    ChunkedSparseArray newSlice = chunkAt(col,newMY,true);
                    // attach to chunk
                    Object[] array = newSlice.mergeChunks(startX, newSY,chunk);
                    // carry over any overflow into next chunk
                    if(array != null) {
                        chunkAt(col,newMY + 1,true).mergeChunks(startX, 0,array);
                    }

                }

            }            
        }
    }
    dirty = true;      
  }
  

    /**
     * Removes cols columns starting at x and pulls later columns left. Nothing happens when x is
     * past the last occupied column.
     */
    public void deleteColumns(int x,int cols) {
    	
      if(x  > getEndX()) return;      

   	  int mx = x >> 6;
   	  int sx = x & 63;

   	  int mw = cols >> 6;
   	  int ow = cols & 63;  // remainder

   	  // Last deleted column. For example, x=10, cols=70 gives limit=79, which is block 1, offset
   	  // 15.
   	  int limit = (x + cols) - 1;
   	  int mx2 = limit >> 6;
   	  int ox = limit & 63;

	  // move what follows the deleted range in the last block into the first block
      if(mw > 0) {
    	  // size of the block to move
    	  int buff = Math.min(64 - sx, 64 - ox);

          // define process limit
          int colSY2 = mx2 < chunkIndex.length ? chunkIndex[mx2] != null ? chunkIndex[mx2].length : 0 : 0;
  		  int colSY = mx < chunkIndex.length ? chunkIndex[mx] != null ? chunkIndex[mx].length : 0 : 0;

          // Walks the taller of the two columns so that rows present in only one of them are still
          // handled.
          for(int row=0,maxRow=colSY > colSY2 ? colSY : colSY2;row < maxRow;row++) {

          	Object[] array = null;

          	ChunkedSparseArray slice = chunkAt(mx2,row,false);
          	// check for exist
       		if(slice != null) {
           		// slice entire section inc delete 
           		array = slice.sliceChunks(ox + 1,ox + buff,false);
           		// remove the trailer block + return any other trailing slices               		
           		slice.deleteRange(0,ow);
       		} 

          	if(array == null) {
          		slice = chunkAt(mx,row,false);
          		if(slice != null) {
          			if(mx != mx2) slice.deleteRange(sx,64);
          		}
          			
          	} else {
          		ChunkedSparseArray newSlice = chunkAt(mx,row,true);
          		// paste the array back into place
          		newSlice.attachChunks(sx,array);                   		
          	}               	
          }            

	      // remove the deleted blocks from the index
    	  compactColumns(sx != 0 ? mx + 1 : mx, mw);
          
   		  // Re-bases the start for the remainder pass after the block removal.
   		  if(sx > ox) {                  			    			
   			sx = sx - ox - 1;
   			mx += 1;
   		  } else {
   			  sx += buff - 1;
   		  }
      }


      // define work column
      int lastCol = chunkIndex.length;
      // loop through the columns
      for(int col=mx;col < lastCol;col++) {
          int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
          // loop through the rows
          for(int maxRow=0;maxRow < row;maxRow++) {

        	  ChunkedSparseArray slice = chunkAt(col,maxRow,false);    	              	  

              if(col == mx) {

            	  if(slice != null) {
                	  slice.deleteRange(sx,ow);
            	  }
                  
              } else {

              	  Object[] array = null;
              	  // check if singular swap required - only for single col on full row
              	  if(slice != null) {
              		// When less than one block is removed, the first block to the right feeds its
              		// leading cells back into the gap. sx2 is negative when the range fits inside
              		// one block, and then nothing is moved.
              		if(mw == 0 && col == mx + 1) {
              			int sx2 = mx != mx2 ? sx + ow - 64 : 0;
              			if(sx2 < 0) {
              				array = null;
              			} else {
              				array = slice.sliceChunks(sx2,sx2 + ow - 1,false);
              			}              		              			
              		} else {
              			array = slice.sliceChunks(0,ow - 1,false);              				                       		
              		}
              		slice.deleteRange(0,ow);              		  
              	}

                if(array != null) {
                    ChunkedSparseArray newSlice = chunkAt(col - 1,maxRow,true);
                    // The moved cells fill the gap left in the previous block: at sx for the first
                    // block of the range, otherwise in its last ow columns.
                    newSlice.attachChunks(col - 1 == mx && mx != mx2 ? sx : 64 - ow,array);
                }     
              	  
              }


          }
      }

      invalidate(0); 
	}
	
	/**
	 * Row counterpart of deleteColumns, using 512-row blocks. Nothing happens when y is past the
	 * last occupied row.
	 */
	public void deleteRows(int y,int rows) {
		
      if(y  > getEndY()) return;

      int my = y >> 9;
      int sy = y & 511;

   	  int mh = rows >> 9;
   	  int oh = rows & 511;  // remainder

   	  int limit = (y + rows) - 1;
   	  int my2 = limit >> 9;
   	  int oy = limit & 511;

	  // move what follows the deleted range in the last block into the first block
      if(mh > 0) {
    	  // size of the block to move
    	  int buff = Math.min(512 - sy, 512 - oy);

          for(int col = chunkIndex.length - 1;col >= 0;col--) {
          	
          	Object[] array = null;
          	ChunkedSparseArray slice = chunkAt(col,my2,false);
          	// check for exist
       		if(slice != null) {
           		// slice entire section inc delete 
           		array = slice.sliceHead(oy + 1,oy + buff,false);
           		// remove the trailer block + return any other trailing slices               		
           		slice.collapseFrom(0,oh);
       		} 

          	if(array == null) {
          		slice = chunkAt(col,my,false);
          		if(slice != null) {
          			// With no trailing data to bring up, the rest of the first block's deleted
          			// range is cleared. This happens only when the range spans two blocks.
          			if(my != my2) slice.clearKeyPrefix(sy,sy + buff - 1);
          		}
          			
          	} else {
          		ChunkedSparseArray newSlice = chunkAt(col,my,true);
          		// paste the array back into place
          		newSlice.attachChunksAtStart(sy,array);                   		
          	}               	
          }            
          

	      // remove the deleted blocks from the index
    	  compactRows(sy != 0 ? my + 1 : my, mh);
          
   		  if(sy + buff == 512) {                  			    			
   			sy = sy - oy - 1;
   			my += 1;
   		  } else {
   			  sy += buff - 1;
   		  }
      }

      // loop through the columns
      for(int col = chunkIndex.length - 1;col >= 0;col--) {
    	  // process each row in turn
          int lastRow = chunkIndex[col] != null ? chunkIndex[col].length : 0;
          // loop through the rows
          for(int maxRow=my;maxRow < lastRow;maxRow++) {

        	  ChunkedSparseArray slice = chunkAt(col,maxRow,false);

              if(maxRow == my) {

            	  if(mh == 0 && slice != null) slice.collapseFrom(sy,oh);

              } else {

              	  Object[] array = null;
              	  // check if singular swap required - only for single col on full row
              	  if(slice != null) {
              		if(mh == 0 && maxRow == my + 1) {
              			int sy2 = my != my2 ? sy + oh - 512 : 0;
              			if(sy2 < 0) {
              				array = null;
              			} else {
              				array = slice.sliceHead(sy2,sy2 + oh - 1,false);
              			}              		              			
              		} else {
              			array = slice.sliceHead(0,oh - 1,false);              				                       		
              		}
              		slice.collapseFrom(0,oh);              		  
              	}

                  if(array != null) {
                  	ChunkedSparseArray newSlice = chunkAt(col,maxRow - 1,true);
              		// Pulled-up rows land at sy in the first block of the range, otherwise in the
              		// last oh rows of the previous block.
              		newSlice.attachChunksAtStart(maxRow - 1 == my && my != my2 ? sy : 512 - oh,array);
                  }     
              	  
              }


          }
      }

      dirty=true; 		
	}

	
	/**
	 * Shifts the cells in rows top..bottom, from the column after right, left to column left,
	 * overwriting the range. Nothing happens when left is past the last value in those rows.
	 */
	public void shiftRectLeft(int left,int top,int right,int bottom) {
		
		if(left > lastIndexInRange(top,bottom)) return;	

		// Only the width mod 64 is kept. Whole blocks are skipped by advancing mSX in the loop.
		int ox = (right - left + 1) & 63;		
		int mxLimit = right >> 6;
		int mSX = left >> 6;
		int ssx = left & 63;
		int endX = right & 63;

		int my = top >> 9;
		int sy = top & 511;
		int myLimit = bottom >> 9;
		int lastSY = bottom & 511;

		// grab the base column information
		int column = chunkIndex != null ? chunkIndex.length : 0;
		for(int col=mSX;col < column;col++) {

			int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
			int maxRow = row - 1;	
			
			int limit = maxRow < myLimit ? maxRow : myLimit;
			if(my <= limit) {
				// columns from the last one on are moved back to the start position
				int offsetX = col != mxLimit ? 0 : endX + 1;
				for(int maxRow2=my;maxRow2 <= limit;maxRow2++) {		
					ChunkedSparseArray slice = chunkAt(col,maxRow2,false);
					if(slice == null) continue;

					int startY = maxRow2 != my ? 0 : sy;
					int endY = maxRow2 != limit ? 511 : lastSY;

					// start left shift here

					if(col == mSX) {
						
	                    slice.replaceRange(ssx,startY,ssx + ox - 1,endY);
	                    
					} else if(col < mxLimit){
	                    int endX2 = col != mSX ? 0 : ssx;
	                    slice.clearRange(endX2,startY,63,endY);
	                    
					} else {

	                    Object[] array = slice.sliceRange(offsetX,startY,63,endY,true);
	                    int shiftX = col != mxLimit ? 0 : endX;
	                    slice.replaceRange(shiftX,startY,shiftX + ox - 1,endY);

	                    // map back chunk into start position
	                    if(array != null) {
	                    	ChunkedSparseArray ms = chunkAt(mSX,maxRow2,true);
	                    	Object[] array2 = ms.mergeRange(ssx,startY,endY,array);
	                    	if(array2 != null) {
	                    		chunkAt(mSX + 1,maxRow2,true).mergeRange(0,startY,endY,array2);
	                    	}                        
	                    }	                 
					}				
				}	
				
				// advance the start position by the width that was processed
				int cX = ssx + (64 - offsetX);
				mSX += cX >> 6;
				ssx = cX & 63;
			} else if(col >= mxLimit) {
				mSX += 1;
			}
		}
		// invalidate the map
		dirty = true;
	}
	
	/**
	 * Shifts the cells in columns left..right, below bottom, upward to row top, overwriting the
	 * deleted rows.
	 */
	void shiftRectUp(int left,int top,int right,int bottom) {
	        // break out if check fails
	        if(top > maxYInRange(left,right)) return;
	        // set up start and cap positions
	        int mx0 = left >> 6;
	        int sx = left & 63;	        
	        int mx1 = right >> 6;
	        int ex = right & 63;
	        int my0 = top >> 9;
	        int sy = top & 511;
	        int my1 = bottom >> 9;
	        int ey = bottom & 511;
	        
	        int oh = bottom - top + 1;
	        // Only the height mod 512 is kept. Whole row blocks are passed by advancing my0 inside
	        // the loop.
	        oh = oh & 511;
	            
	        int tempCol;
	        // set up column limit
	        int column = chunkIndex.length;
	        tempCol = mx1;  
	        // Caps the column scan at the last block column that exists.
	        column = tempCol < column ? tempCol : column - 1;
	        for(int col=mx0;col <= column;col++) {	        
	            // get available rows            
	            int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
	            // scan from top
	            for(int row2=my0;row2 <= row;row2++) {
	                // get the chunk array
	                ChunkedSparseArray slice = chunkAt(col,row2,false);
	                // move the target row on when an empty slice is passed at or after the last row
	                if(slice == null) {
	                	if(row2 >= my1) my0+=1;
	                    continue;
	                }

	                int startX = col != mx0 ? 0 : sx;
	                int endX = col != column ? 63 : ex;
	                
	                if(row2 == my0) {
	                    slice.replaceRangeReversed(startX,sy,endX,sy + oh - 1);

	                } else if(row2 < my1) {

	                    slice.clearRange(startX,row2 != my0 ? 0 : sy,endX,511);

	                } else {

	                	int startY = row2 != my1 ? 0 : ey + 1;
	                	int endY = 511;	                	
	                	// save the block that moves up
	                    Object[] arr = slice.sliceChunkRange(startX, startY, endX, endY, true);
	                    int shiftRow = col != mx1 ? 0 : ey;
	                    slice.replaceRangeReversed(startX,shiftRow,endX,shiftRow + oh - 1);
	                    // now set the chunk map into the matching pos
	                    if(arr != null) {
	                        ChunkedSparseArray newSlice = chunkAt(col,my0,true);
	                        Object[] array2 = newSlice.mergeChunks(startX,sy,arr);
	                        if(array2  != null) {
	                        	chunkAt(col,my0 + 1,true).mergeChunks(startX,0,array2);
	                        }
	                    }
	                    // The destination advances by the rows taken from this block. Crossing 512
	                    // moves my0 to the next row block.
	                    int shiftY = sy + (512 - startY);
	                    my0+= shiftY >> 9;
	                    sy = shiftY & 511;	                	
	                }
	                
	            }
	        }
	        
	        dirty = true;		  		
	    }

	/**
	 * Closes a gap of cols index columns at mx and nulls the freed tail. When the gap reaches the
	 * end, everything from mx on is nulled. The array length never changes.
	 */
	private void compactColumns(int mx,int cols) {
		// move key range down the array
		if (mx < 0 || mx > chunkIndex.length) return;
		int indexSize = chunkIndex.length;
		if (mx + cols >= indexSize) {
			for(int n = mx; n < indexSize; n++) {
				chunkIndex[n] = null;
			}									
			return;
		}

		// Entries move, not copy, so each chunk stays referenced from exactly one slot.
		System.arraycopy(chunkIndex, mx + cols, chunkIndex, mx, indexSize - mx - cols);				
		for(int n=0;n < cols;n++) {
			chunkIndex[indexSize - n - 1] = null;
		}							

	}
	
	// move an existing range of rows with pointers
	private void compactRows(int my,int rows) {

		// Columns that end at or before my are untouched. In the others, the rows after the
		// removed range move up and the tail becomes -1.
		for(int col=chunkIndex.length - 1;col >= 0;col--) {

			int rLen = chunkIndex[col] != null ? chunkIndex[col].length : 0;
			if(my >= rLen) continue;

			int shiftLen = 0;

			// move the rows that follow the removed range down
			if(my + rows < rLen) {
				shiftLen = rLen - my - rows;
				// the array move range
				System.arraycopy(chunkIndex[col],my + rows,chunkIndex[col],my,shiftLen);
			}
			// blank out the remaining values
			for(int row=my + shiftLen;row < rLen;row++) {
				chunkIndex[col][row] = -1;
			}

		}
	}

	// accessor methods

	public Object[] getColumn(int x) {
		// Returns the column's values from row 0 up to its last non-null row, with gaps as null.
		// It returns null when the column is empty.
		int maxY = lastYInColumn(x);
		if (maxY < 0) return null;
		
		int maxRow = maxY >> 9;
		Object[] array = new Object[maxY + 1];
		int mx = x >> 6;
		int sx = x & 63;		
		
		for(int row=0;row <= maxRow;row++) {

			ChunkedSparseArray slice = chunkAt(mx,row,false);
			// continue to next slice if current is empty
			if(slice == null) continue;
			
			Object[] arr = slice.getChunkAndOffset(sx);
			// break out if nothing gained on checked slice
			if(arr == null) continue;
			// copy over the slice information
			Object[] array2 = (Object[])arr[0];
			// Rebuilds the absolute row from the block and the chunk's start offset. For example,
			// row block 1 with offset 8 gives y=520.
			int y = (row << 9) | ((Integer)arr[1]).intValue();
			// Clipped so that data past maxY is not copied beyond the array.
			System.arraycopy(array2, 0, array, y, Math.min(array2.length, array.length - y));
		}
		return array;		
	}


	/**
	 * A null array clears the column. Otherwise each 512-row block stores only the span from its
	 * first to its last non-null entry, plus the offset of that span.
	 */
	public void setColumn(int x,Object[] array) {

		if(array == null) {

			clearColumns(x,x);
			return;
		}

		int len = array.length;
		int maxRows = len >> 9;
		// A partial last block still needs its own entry. For example, a length of 600 gives 2
		// blocks.
		if((len & 511) > 0) {
			maxRows += 1;
		}

		Object[][] chunks = new Object[maxRows][];
		int[] offsets = new int[maxRows];
		// define blocks to set
		
		for(int row=0;row < maxRows;row++) {
			// extract all available slices that contain data
			int start = row << 9;
			int end = row + 1 == maxRows ? len : start + 512;
			// define match
			int min = -1;
			int max = -1;
			for(int row2=start;row2 < end;row2++) {
				if(array[row2] == null) continue;
				// assign min value
				if(min < 0) min = row2;
				if(max < row2) max = row2;
			}
			// define the chunk
			if(min >= 0) {
				Object[] chunkA = new Object[max - min + 1];
				System.arraycopy(array, min, chunkA, 0, chunkA.length);					
				chunks[row] = chunkA;
				offsets[row] = min - start;
			} else {
				chunks[row] = null;
			}				
		}

		int mx = x >> 6;
		
		int mx1 = x & 63;		
		for(int row=0;row < maxRows;row++)  {
			// attempt to spawn the chunks ready
			ChunkedSparseArray slice = chunks[row] == null ? chunkAt(mx,row,false) : chunkAt(mx,row,true);

			if(slice==null)continue;

			slice.setChunk(mx1, chunks[row], offsets[row]);
		}

        invalidate(0);		
	}
	
	// clear columns and ranges up to and including mx1

	public void clearColumns(int mx0,int mx1)  {
		int mx = mx0 >> 6;   
		int sx = mx0 & 63;
		// exit strategy if beyond array bounds
		int column = chunkIndex.length;
		if(mx >= column) return;
		// search through the columns and carry out the delete
		int my0 = mx1 >> 6;
		int lx1 = mx1 & 63;
		for(int col=mx;col <= my0;col++) {
			if(col >= column) continue;
			int row = chunkIndex[col] != null ? chunkIndex[col].length : 0;
			for(int row2=row - 1;row2 >= 0;row2--) {
				// get map for current array
				ChunkedSparseArray slice = chunkAt(col,row2,false);
				// continue if nothing to process
				if(slice == null) continue;

				if(col == mx) {

					if(mx == my0) {
						slice.clearChunks(sx,lx1);
					} else {
						slice.clearChunks(sx,64);
					}

				} else if(col == my0) {
					slice.clearChunks(0,lx1);
				} else {
					slice.clearChunks(0,64);
				}

			}
		}

		invalidate(0);
	}
	
	
	/**
	 * Maps a block coordinate (x = column block of 64, y = row block of 512) to its chunk. When
	 * extend is false it never changes the index and returns null for anything absent. When extend
	 * is true it grows the index and creates the chunk as needed, so the result is never null.
	 */
	ChunkedSparseArray chunkAt(int x,int y,boolean extend) {
		if(x >= chunkIndex.length) {
			if(!extend) return null;
			else {
				chunkIndex = growIndex(chunkIndex, x + 1);
			}
		}
		if(chunkIndex[x] == null) {
			if(extend) {
				int[] column = new int[y + 1];
				// The new chunk goes at position chunks.size() in the list, so storing that value
				// before the add makes the index point at it. Rows below y in this new column stay
				// 0, and lookups treat a 0 outside (0,0) as empty.
				column[y] = chunks.size();
				chunkIndex[x] = column;
				ChunkedSparseArray newslice = newChunk();
				chunks.add(newslice);
				return newslice;
			} else return null;			
		} 
		// get the row
		int rowLen = chunkIndex[x].length;
		int rowA = y;
		// an index of -1 marks an empty chunk; 0 is only a valid index at (0,0)
		
		if(extend && rowA >= rowLen) {
			// growRow fills new rows with -1 (empty), so only row y gets a chunk. For example,
			// growing a length-2 column to y=4 gives {a, b, -1, -1, new}.
			int[] row = growRow(chunkIndex[x],y + 1);
			row[rowA] = chunks.size();
			chunkIndex[x] = row;
			ChunkedSparseArray newslice = newChunk();
			chunks.add(newslice);
			return newslice;
		} else if(rowA >= rowLen) return null;
		// retrieve the chunk if available
		int v = chunkIndex[x][y];
		// return the slice unless empty
		if(v >= 0 && (v != 0 || x <= 0 && y <= 0)) return (ChunkedSparseArray)chunks.get(v);

		// require the creation of a new chunk for process to continue
		if(extend) {
			// The slot exists but holds -1, or a 0 away from (0,0), so a new chunk is appended and
			// the slot is repointed at it.
			chunkIndex[x][rowA] = chunks.size();
			ChunkedSparseArray newslice = newChunk();
			chunks.add(newslice);
			return newslice;				
		} else return null;		
	}
	
	/**
	 * Looks up or creates the chunk holding cell (x,y). The bounds are only marked stale when a
	 * chunk may be created.
	 */
	public Object touchChunk(int x, int y, boolean value) {
		if (value) {
			this.dirty = true;
		}
		
		return chunkAt(x >> 6, y >> 9, value);
	}

	ChunkedSparseArray newChunk() {
		return new ChunkedSparseArray();
	}

	private void invalidate(int y) {
		this.dirty = true;
		onChange(y);		
	}

	void onChange(int change) {
		
	}
	
	public int getStartX() {
		if(dirty)recomputeBounds();
		return startX;
	}

	public int getStartY() {
		if(dirty)recomputeBounds();
		return startY;		
	}
	
	public int getEndX() {
		if(dirty) recomputeBounds(); 
		return endX;
	}

  public int lastXAtY(int y) {
	return lastIndexInRange(y,y);
  }	
  

  /**
   * Finds the last occupied column within rows y0..y1 and returns it as an absolute x, or -1.
   * Columns are scanned from the right, so the first hit is the answer.
   */
  public int lastIndexInRange(int y0, int y1) {

	int my = y0 >> 9;
	int sy = y0 & 511;

	int limitY = y1 >> 9;
	int limitOY = y1 & 511;

	// max y we have reached
	int maxY = -1;

	// scan the columns from last to first
   	int max = chunkIndex.length - 1;

   	for(int col=max;col >= 0;col--) {
   		
   		int colY = -1;

   		for(int row=my;row <= limitY;row++) {

   			ChunkedSparseArray slice = chunkAt(col,row,false);
   			if(slice == null) continue;

			int lastY;
   			// Only the first and last row blocks are partial. Middle blocks use the chunk's
   			// overall last column.
   			if(row == my) {
				int limitY2 = row != limitY ? 511 : limitOY;   			
   	   			lastY = slice.findChunkWithin(sy,limitY2);
   	   		} else if(row == limitY) {
				int startY2 = row != my ? 0 : sy;
   				lastY = slice.findChunkWithin(startY2,limitOY);   				
   			} else {
   				lastY = slice.getLastChunkIndex();   				
   			}

			if(colY < lastY) {
				colY = lastY;   				
   			}
   			
   		}
		// define last y at max column
   		if(colY >= 0) {
   			// Combines the block and the in-block offset. For example, col 2, colY 5 gives 133.
   			return col << 6 | colY;
   		}
   	}
	return maxY;
   }
   
  public int getEndY() {
	  if(dirty) recomputeBounds();
	  return endY;  	  
  }
  
	/**
	 * Scans columns from the right and rows from the bottom. A column stops updating the x bounds
	 * once endX is found; a column stops scanning rows once its endY is found.
	 */
	private void recomputeBounds() {
		this.dirty = false; 
		endX = endY = startX = startY = -1;

		boolean colValid = true;

    	for(int col=chunkIndex.length - 1;col >= 0;col--) {
    		if(chunkIndex[col] != null) {
    			int mx = col << 6;
    			boolean rowValid = true;
        	    for(int row=chunkIndex[col].length - 1;row >= 0;row--) {
        	    	
        	    	// Once both the row and column results for this column are settled, the
        	    	// remaining rows cannot change anything.
        	    	if(!colValid && !rowValid) break;
        	    	ChunkedSparseArray slice = chunkAt(col,row,false);
            	  	if(slice != null) {
            	  		int my = row << 9;
            	  		if(colValid) {
            	  			int startX2 = slice.capacityIndex();            	  		
                  		    if(startX2 >= 0) {
                  		    	startX = Math.max(startX,mx | startX2);
                  		    }
                  		    int endX2 = slice.getLastChunkIndex();
                  		    if(endX2 >= 0) {
                  		    	endX = Math.max(endX,mx | endX2);
                  		    }
            	  		}

                        if(rowValid) {
                			int startY2 = slice.getHighestIndex();
                		    if(startY2 >= 0) {
                		    	startY = Math.max(startY,my | startY2);
                		    }
                		    int endY2 = slice.getLastIndex();
                		    
                        	if(endY2 >= 0) {
                        		endY = Math.max(endY,my | endY2);
                        		rowValid = false;
                        	}	          
                        }


            	  	}
        	    }
        	    if(endX != -1) colValid = false;
    		}			
    	}
    	
	}

	/**
	 * Returns the last occupied row in column x, or -1. The scan goes bottom-up, so the first hit
	 * is the highest row.
	 */
	public int lastYInColumn(int x) {
		if(x < 0) return -1;
		int mx = x >> 6;
		int[] column = mx < chunkIndex.length ? chunkIndex[mx] : null;
		if(column == null) return -1;
		int sx = x & 63;
		// scan from the last row slice down
		for(int row=column.length - 1;row >= 0;row--) {
			ChunkedSparseArray slice = chunkAt(mx,row,false);
			if(slice != null) {
				int ny = slice.getChunkLastIndex(sx);
				if(ny >= 0) {
					return (row << 9) | ny;
				}
			}
		}
		return -1;
	}

  public int maxYInRange(int x0,int x1) {
	  int maxY = -1;
	  for(int x=x0;x <= x1;x++) {
		  int y = lastYInColumn(x);
		  if(maxY < y) {
			  maxY = y;
		  }
	  }
	  return maxY;
  }
  
  public int firstYAt(int x) { 
	  return firstYFrom(x,0);

  }

  
  /**
   * Searches upward from (x1,y1) for the nearest occupied row in column x1. Blocks above the first
   * start from offset 512, that is, their last row.
   */
  public int lastYAtOrBefore(int x1,int y1) {
  	
	  int mx = x1 >> 6;
    
      if(mx >= chunkIndex.length || chunkIndex[mx] == null) return -1;
    
      int sx = x1 & 63;

      int my = y1 >> 9;
      int sy = y1 & 511;
    
      for(int row=my;row>= 0;row--) {
    	  
        ChunkedSparseArray slice = chunkAt(mx,row,false);
          if(slice != null) {
          	int ny = slice.previousIndexFrom(sx,sy);            		
          	if(ny >= 0) {
          		int yP = (row << 9) | ny;
                return yP;
          	}
          } 
          // After the first block the search starts from the bottom of each earlier block.
          sy = 512;
      }
      return -1;
    }
    
  /**
   * Returns the first occupied column at or right of x in any row, or -1. The offset only applies
   * in the starting block.
   */
  public int firstXFrom(int x) {

	  int mx = x >> 6;
      int sx = x & 63;

      // scan the columns from left to right
      for(int col=mx;col < chunkIndex.length;col++) {      	
      	if(chunkIndex[col] == null) continue;
  		// lowest set position over all slices of the column
  		int val = 64;
  		
  		for(int row=0;row < chunkIndex[col].length;row++) {
  	  
  	  		SparseFlagArray map = (SparseFlagArray)chunkAt(col,row,false);
    		if((map != null)) {
    			int mx1 = map.findNextChunk(sx);
    			if(mx1 >= 0) {
    				val = Math.min(val, mx1);
    			}
    		}
    	}
  		// return next available value from 0
  		if(val < 64) {
  			return col << 6 | val;
  		}
  		// reset sx to full value
  		sx = 0; 
  	}
  	// position not found | value not found
  	return -1;
  	
  }
  /**
   * Searches downward from (x1,y1) for the first occupied row in column x1. Later blocks are
   * searched from their row 0.
   */
  public int firstYFrom(int x1,int y1) {
	  int mx = x1 >> 6;
      if (mx >= chunkIndex.length || chunkIndex[mx] == null) return -1;

      int sx = x1 & 63;

      int my = y1 >> 9;
      int sy = y1 & 511;

      int maxY = chunkIndex[mx].length;

      for(int row=my;row < maxY;row++) {
    	  
        ChunkedSparseArray slice = chunkAt(mx,row,false);
          if(slice != null) {
          	int ny = slice.nextIndexFrom(sx,sy);            		
          	if(ny >= 0) {
          		int yP = (row << 9) | ny;
                return yP;
          	}
          } 
          sy = 0;
      }
      return -1;
    }
  
  	public RangeIterator rectIterator(int left, int top,int right, int bottom) {
  		return new RangeCellIterator(this,left,top,right,bottom);
  	}
  
	public RangeIterator rectIteratorBy(int left, int top,int right, int bottom,boolean flag) {	   
		
		return flag == true ? new ColumnSpanIterator(this,left,top,right,bottom) : new SpanCellIterator(this,left,top,right,bottom);
	}
    
    
    /**
     * Index of the leftmost block column holding any value, or -1.
     */
    final int firstOccupiedColumn() {           
        
    	for(int col=0;col < chunkIndex.length;col++) {
    		if(chunkIndex[col] == null) continue;
    		// check the columns
    		for(int row=chunkIndex[col].length - 1;row >= 0;row--) {
    			ChunkedSparseArray slice = this.chunkAt(col,row,false);
    			if(slice != null && slice.getLastChunkIndex() >= 0) {
    				return col;
    			}
    		}
    	}
        return -1;
    }
    
    
    public RangeIterator iterator() {

	    return new ReverseCellIterator(this);
	    
    }
    
	public RangeIterator orderedIterator() {
	    return new FullCellIterator(this);
	}
    
	/**
	 * Fills the rectangle and creates every chunk it touches, even ones that were empty. The
	 * bounds are not marked stale here.
	 */
	public void fillRect(int left,int top,int right,int bottom) {

	      int mx = left >> 6;
	      int sx = left & 63;
	      int mx1 = right >> 6;
	      int ex = right & 63;
	      
	      int my = top >> 9;
	      int sy = top & 511;
	      int my1 = bottom >> 9;
	      int ey = bottom & 511;

	      for(int col=mx;col <= mx1;col++) {
	    	  
	    	  int startX2 = col != mx ? 0 : sx;
	    	  int endX2 = col != mx1 ? 63 : ex;
	    	  
	    	  for(int row=my;row <= my1;row++) {
	    		  // process either full entire column width or just the area specified by sx,sy..ex.ey
	    	      ChunkedSparseArray slice = chunkAt(col,row,true);
	    	      slice.allocateRange(startX2,row != my ? 0 : sy,endX2,row != my1 ? 511 : ey);
	    		  
	    	  }    	  
	      }	    
	}
	
	/**
	 * Captures the rectangle as a list of CellData: snapshots of existing chunks, plus entries
	 * with indices -1 marking spans with no chunks. applyRegions uses these to restore the area.
	 */
	public List collectRegions(int left,int top,int right,int bottom) {
		// define list for return
		List list = new ArrayList();
		
		int mx = left >> 6;
		int sx = left & 63;
		
		int mx1 = right >> 6;
		int ex = right & 63;
		
		int my = top >> 9;
		int sy = top & 511;
		
		int my1 = bottom >> 9;
		int ey = bottom & 511;
		
		// check if cap beyond array
		int maxCol = chunkIndex.length;
		// The whole rectangle lies past the index, so a single empty marker covers it.
		if(mx >= maxCol) {
			CellData temp = new CellData(mx,my,mx1,my1);
			temp.setIndices(-1,-1);
			list.add(temp);
			return list; 
		}
		
		if(mx1 >= maxCol) {
			CellData temp = new CellData(maxCol,my,mx1,my1);
			temp.setIndices(-1,-1);
			list.add(temp);
			maxCol-=1;
		} else {
			maxCol = mx1;
		}
		// open ended block as base is undefined
		int startX = -1;
		// collected row group started
		int rowStart = -1;
		// collected row group ended
		int rowEnd = -1;
		
		for(int col=mx;col <= maxCol;col++) {
			// check for null and end marker
			if(chunkIndex[col] == null) {
				if(startX == -1) {
					startX = col;
				} else if(rowStart != -1) {
					// check new row marker set and add in temp buffer
					CellData temp = new CellData(startX,rowStart,col-1,rowEnd);
					temp.setIndices(-1,-1);
					list.add(temp);				
					startX = col;
					rowStart = -1;
					rowEnd = -1;
				}
				continue;
			}
			// close a gap of empty columns
			if(startX != -1 && rowStart == -1) {
				CellData temp = new CellData(startX,-1,col-1,-1);
				temp.setIndices(-1,-1);
				list.add(temp);
				startX = -1;
			}
			// base col defines array start - rest fill in							
			int startX2 = col != mx ? 0 : sx;
			int endX2 = col != mx1 ? 63 : ex;			
			int cChunkRows = chunkIndex[col].length;
			// entire block set previous chunks
			if(my1 >= cChunkRows) {
				// save and reset start block if first pass or row marker is different then...
				int rowY = my < cChunkRows ? cChunkRows : my;
				if(startX == -1) {
					startX = col;
					rowStart = rowY;
				} else if(rowStart != rowY) {
					CellData temp = new CellData(startX,rowStart,col - 1,-1);
					temp.setIndices(-1,-1);
					list.add(temp);
					// reset markers for new block tracking
					startX = col;
					rowStart = cChunkRows;
				}					
			// save the previous block if changed - full stretch check
			} else if(startX != -1 && rowStart != -1 && rowEnd == -1) {
				CellData temp = new CellData(startX,rowStart,col-1,-1);
				temp.setIndices(-1,-1);
				list.add(temp);
				// reset marker ready for new block
				startX = rowStart = -1;
			}
			
			int maxRows = chunkIndex[col].length;
			int rowMaxCheck = -1;
			
			for(int row=my;row < maxRows;row++) {
				// extract the cell data and add into array
				ChunkedSparseArray slice = chunkAt(col,row,false);    		
				// if slice is null then add in space padding generator with start / end marker
				if(slice == null) {
					if(rowMaxCheck == -1) rowMaxCheck = row;
					continue;
				}
				// end spacer data block check
				if(rowMaxCheck != -1) {
					// Closes a run of missing row blocks in this column as one empty marker.
					CellData temp2 = new CellData(col,rowMaxCheck,col,row-1);
					temp2.setIndices(-1,-1);					
					list.add(temp2);					
					rowMaxCheck = -1;
				}
				
				int starty2 = row != my ? 0 : sy;
				int endy2 = row != my1 ? 511 : ey; 
				
				CellData temp2 = slice.snapshot(startX2,starty2, endX2, endy2);
				temp2.setIndices(col,row);
				list.add(temp2);				
			}
			// spacer end vertical data
			if(rowMaxCheck != -1) {
				CellData temp2 = new CellData(col,rowMaxCheck,col,cChunkRows - 1);
				temp2.setIndices(-1,-1);					
				list.add(temp2);
			}
		}
		// return any unit blocks and gaps			
		if(startX != -1) {
			CellData temp = new CellData(startX,rowStart,Math.max(startX,maxCol-1),rowEnd);
			temp.setIndices(-1,-1);
			list.add(temp);				
		}
		
		return list;
	}
	
	/**
	 * Replays the list in reverse. Empty markers clear any chunks now present in their span;
	 * snapshots are restored into their chunk, created when the snapshot holds cells.
	 */
	public void applyRegions(List list) {

		for(int n=list.size()-1;n >=0;n--) {
			CellData cell = (CellData)list.get(n);

			if(cell.getRowIndex()==-1) {
				// extract the markers
				int mx2 = cell.getLeft();
				int mx3 = cell.getRight();
				mx3 = mx3 == -1 ? mx2 : mx3;
				
				int my2 = cell.getTop();
				int my3 = cell.getBottom();
				// process the blocks
				for(int col=mx2;col <= mx3;col++) {
					if(col >= chunkIndex.length) break;
					int startY = my2 == -1 ? 0 : my2;
					// An open bottom (-1) means every row block the column has.
					int colCap = my3 == -1 ? chunkIndex[col] != null ? chunkIndex[col].length - 1 : my3 : my3;
					// loop through and wipe any ranges
					for(int row=startY;row <= colCap;row++) {
						ChunkedSparseArray slice = chunkAt(col,row,false);
						if(slice == null) continue;

						slice.restore(null);
					}	
				}				
			} else {
				// process the chunk and re-add in
				ChunkedSparseArray slice = chunkAt(cell.getRowIndex(),cell.getColIndex(),cell.getCells() != null);
				if(slice != null)slice.restore(cell);
			}
		}
		
		invalidate(0);
	}
	
	/**
	 * New row slots are -1 (empty). A negative or non-growing size returns the input array
	 * unchanged.
	 */
	private int[] growRow(int[] array,int size) {
		if (size < 0) return array;
		else if (array.length < size) {
			int[] newArray = new int[size];
			for (int n = 0; n < newArray.length; n++)
				newArray[n] = -1;
			System.arraycopy(array,0,newArray,0,array.length);
			return newArray;
		}
		return array;		
	}
	
	/**
	 * The chunks are cloned one by one. The outer index array is cloned with Java's array clone.
	 */
	@Override
	public Object clone() {
		try {
			SparseTileMap group = (SparseTileMap)super.clone();
			List temp = new ArrayList();
			for(int n=0,size=chunks.size();n < size;n++) {
				ChunkedSparseArray slice = (ChunkedSparseArray)chunks.get(n);
				temp.add(slice.clone());
			}
			group.chunks = temp;
			if(chunkIndex != null) {
				group.chunkIndex = (int[][]) chunkIndex.clone();
			}
			return group;
		} catch(CloneNotSupportedException da) {
			
		}
		return null;
	}
	
	/**
	 * Clears every chunk and drops both structures. Any later use of this map is invalid.
	 */
	public void dispose() {
		
		for(int n=0,size=chunks.size();n < size;n++) {
			ChunkedSparseArray slice = (ChunkedSparseArray)chunks.get(n);
			slice.clear();
		}
		chunks.clear();
		chunks = null;
		chunkIndex = null;		
	}
	
}
