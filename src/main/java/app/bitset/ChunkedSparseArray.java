/*
 * Stores objects in a sparse two-level grid: an array of chunks, each a dense Object[] covering
 * only the span of positions it has touched, with chunkOffsets giving the absolute position of
 * each chunk's index 0, so a cell lives at chunks[c][position - offset]. Single-cell writes go
 * through putInChunk, which grows a chunk at either end. Block operations move positions or whole
 * chunks by slicing them into a two-element carrier array and merging that carrier back in
 * elsewhere, returning any part that falls past chunk 63 or position 511. Per-chunk last positions
 * are cached in maxCache, and the last occupied chunk and position in lastChunkIndex and
 * lastIndex, behind dirty flags that mutators raise through invalidateCaches or setValue. snapshot
 * and restore copy a rectangle out and back in.
 */
package app.bitset;

import java.lang.reflect.Array;

public class ChunkedSparseArray implements Cloneable {
	
	/**
	 * Absolute position of each chunk's last non-null cell, -1 for an empty chunk and -2 for an
	 * entry to recompute; entries past its length also count as stale. setValue and putRange set
	 * it to null, and the first read re-creates it empty.
	 */
	private int[] maxCache;
	/**
	 * Raised when lastChunkIndex may be out of date; getLastChunkIndex then runs
	 * recomputeLastChunk, which clears it.
	 */
	private boolean maxCacheDirty = true;
	/**
	 * Raised when lastIndex and highestIndex may be out of date; recomputeLastIndex clears it.
	 */
	private boolean highestIndexDirty = true;
	/**
	 * recomputeLastIndex sets this to the same value as lastIndex.
	 */
	private int highestIndex = -1;
	/**
	 * Highest chunk slot holding a non-null value, or -1.
	 */
	private int lastChunkIndex = -1;
	/**
	 * Highest absolute position holding a non-null value over all chunks, or -1.
	 */
	private int lastIndex = -1;
	/**
	 * May be shorter than chunks; missing entries read as 0 through getChunkOffset.
	 */
	private int[] chunkOffsets;
	
	/**
	 * A null entry is an empty chunk; a chunk array covers only positions offset through
	 * offset+length-1, and lengths differ per chunk.
	 */
	Object[][] chunks;
	
	ChunkedSparseArray() {
		this.chunks = new Object[0][0];
		this.chunkOffsets = new int[0];
	}
	
	/**
	 * Converts the absolute position to the chunk's local index; an unknown chunk or a position
	 * outside the stored span gives null, e.g. offset 10 and length 3 answer only positions 10 to
	 * 12.
	 */
	public Object get(int chunkIndex, int position) {
		if ((chunkIndex < 0) || (chunkIndex >= chunks.length) || (chunks[chunkIndex] == null)) {
			return null;
		}
		Object[] chunk = chunks[chunkIndex];
		int offset = getChunkOffset(chunkIndex);
		position -= offset;
		if ((position < 0) || (position >= chunk.length)) {
			return null;
		}
		return chunk[position];
	}
	
	/**
	 * Hands back the raw chunk array and writes its offset into chunkStart[0] so the caller can
	 * index it directly; an empty slot inside the array returns null with chunkStart[0] still
	 * written.
	 */
	Object[] chunkAt(int chunkIndex, int[] chunkStart) {
		if (chunkIndex < chunks.length) {
			chunkStart[0] = (chunkIndex < chunkOffsets.length)
					? chunkOffsets[chunkIndex]
					: 0;
			return chunks[chunkIndex];
		}
		return null;
	}
	
	/**
	 * Writes a value and returns the previous one, growing the chunk on either side as needed. A
	 * null write outside existing storage returns early, so clearing never allocates. Caches are
	 * left to the callers.
	 */
	private Object putInChunk(int chunkIndex, int position, Object value) {
		Object result;
		if (chunkIndex >= this.chunks.length) {
			if (value == null) {
				return null;
			} else {
				this.chunks = growChunks(this.chunks, chunkIndex +1);
			}
		}
		if (this.chunks[chunkIndex] == null) {
			if (value == null) {
				return null;
			}
			// A fresh chunk holds a single cell, so its offset is the position itself.
			setChunkOffset(chunkIndex, position);
			this.chunks[chunkIndex] = new Object[]{value};
			result = null;
		} else {
			Object[] chunk = this.chunks[chunkIndex];
			int offset = getChunkOffset(chunkIndex);
			position -= offset;
			if (position >= chunk.length) {
				if (value == null) {
					return null;
				}
				// growArray returns a new array when it grows, which is why the chunk is stored
				// back after the branches.
				chunk = growArray(chunk, position +1);
				chunk[position] = value;
				result = null;
			} else if (position < 0) {
				if (value == null) {
					return null;
				}
				// Prepend case: offset 10, length 3 and position 7 give local index -3, so the
				// offset becomes 7 and a 6-slot array holds the old cells at 3 to 5 and the value
				// at 0.
				setChunkOffset(chunkIndex, offset + position);
				Object[] newChunk = new Object[chunk.length - (position)];
				System.arraycopy(chunk, 0, newChunk, 0 - (position), chunk.length);
				chunk = newChunk;
				chunk[0] = value;
				result = null;				
			} else {
				result = chunk[position];
				chunk[position] = value;
			}
			// Stores whichever array the branch ended with, grown or original.
			this.chunks[chunkIndex] = chunk;
		}
		return result;
	}
	
	/**
	 * Unlike put, this marks both summaries dirty and discards the whole per-chunk cache up front,
	 * and it does not call onRangeChanged.
	 */
	Object setValue(int chunkIndex, int relativeStart, Object value) {
		highestIndexDirty = true;
		maxCacheDirty = true;
		this.maxCache = null;
		
		return putInChunk(chunkIndex, relativeStart, value);
	}
	
	/**
	 * Moves the non-null entries of data[start] through data[start+length-1] into the chunk at the
	 * same absolute positions, leaving existing cells where data holds null. data is indexed by
	 * absolute position, not from 0, and each moved entry is nulled in data, so the caller's array
	 * is consumed.
	 */
	public void putRange(int chunkIndex, int start, int length, Object[] data) {
		highestIndexDirty = true;
		maxCacheDirty = true;
		this.maxCache = null;
		
		int curLength = 0;
		Object[][] chunks = this.chunks;
		
		if (chunkIndex >= chunks.length) {
			chunks = this.chunks = growChunks(chunks, chunkIndex +1);
		}
		
		Object[] chunk = chunks[chunkIndex];
		Object[] newChunk = null;

		// Local index in the chunk where data[start] lands.
		int chunkOffset = 0;
		if (chunk == null) {
			setChunkOffset(chunkIndex, start);
			newChunk = chunk = new Object[length];
		} else {
			curLength = chunk.length;
			chunkOffset = start - getChunkOffset(chunkIndex);
			// Range begins before the chunk: rebase to start and slide old cells right by the gap,
			// e.g. offset 10 with 4 cells, start 7 and length 2 give a 7-slot array with the old
			// cells at 3 to 6.
			if (chunkOffset < 0) {
			    setChunkOffset(chunkIndex, start);
				newChunk = new Object[Math.max(curLength - chunkOffset, length)];
				System.arraycopy(chunk, 0, newChunk, 0 - chunkOffset, curLength);
				chunkOffset = 0;
			} else if (chunkOffset + length > curLength) {
				// Range runs past the end, so the chunk is extended to chunkOffset+length while
				// keeping its offset.
				newChunk = new Object[chunkOffset + length];
				System.arraycopy(chunk, 0, newChunk, 0, curLength);
			}
		}
		
		if (newChunk != null) {
			chunks[chunkIndex] = newChunk;
			chunk = newChunk;
		}

		// Counts down length times while start and chunkOffset advance together.
		int i=length;
		while (i-- > 0) {
			Object value = data[start];
			if (value != null) {
				data[start] = null;
				chunk[chunkOffset] = value;
			}
			start++;
			chunkOffset++;
		}			
	}
	
	/**
	 * Invalidates only when the cell switches between empty and occupied, since swapping one value
	 * for another leaves every last-position cache valid. The hook is then called regardless, so
	 * on an occupancy change it runs twice, once inside invalidateCaches.
	 */
	Object put(int chunkIndex, int relativeStart, Object value) {
		Object result = putInChunk(chunkIndex, relativeStart, value);
		if ((result != null) != (value != null)) {
			invalidateCaches(chunkIndex, relativeStart, chunkIndex);
		}
		onRangeChanged(chunkIndex, relativeStart, chunkIndex);
		return result;
	}
	
	/**
	 * Grows chunkOffsets to cover chunkIndex, which is why it can be shorter than chunks until a
	 * chunk is given an offset.
	 */
	private void setChunkOffset(int chunkIndex, int value) {
		if (chunkIndex >= this.chunkOffsets.length) {
			this.chunkOffsets = growInts(this.chunkOffsets, chunkIndex +1);
		}
		this.chunkOffsets[chunkIndex] = value;
	}
	
	/**
	 * Missing entries read as 0, the same as a chunk never given an offset.
	 */
	private int getChunkOffset(int chunkIndex) {
		return (chunkIndex < chunkOffsets.length) ? this.chunkOffsets[chunkIndex] : 0;
	}
	
	/**
	 * Moves chunks startChunk through the last occupied one to startChunk+count, the vacated slots
	 * being nulled by sliceChunks with remove; chunks pushed past slot 63 come back in the carrier
	 * format. E.g. startChunk 2, count 3 and last chunk 5 put chunks 2 to 5 at 5 to 8 and leave 2
	 * to 4 empty.
	 */
	Object[] shiftRight(int startChunk, int count) {
		if (startChunk > getLastChunkIndex()) {
			return null;
		}
		
		Object[] result = attachChunks(startChunk + count,
				sliceChunks(startChunk, getLastChunkIndex(), true));
		
		invalidateCaches(startChunk, 0, chunks.length -1);
		return result;
	}
	
	/**
	 * Here startChunk is used as a position: sliceHead takes positions startChunk through
	 * lastIndex out of every chunk and mergeChunks writes them back count positions further on, so
	 * values move to higher positions. Whatever passes position 511 is returned.
	 */
	Object[] shiftLeft(int startChunk, int count) {
		if (startChunk > getLastIndex()) {
			return null;
		}
		Object[] result = attachChunksAtStart(startChunk + count
				, sliceHead(startChunk, getLastIndex(), true));
		
		invalidateCaches(0, startChunk, chunks.length -1);
		return result;
	}
	
	/**
	 * Takes positions top to bottom out of chunks startChunk up to the highest chunk holding a
	 * value there, and merges them into the chunks from endChunk+1 at the same positions; pieces
	 * landing past chunk 63 are returned. Null means no chunk in reach holds data in that span.
	 */
	Object[] extractRange(int startChunk, int top, int endChunk, int bottom) {
		int lastIndex = findChunkWithin(top, bottom);
		if ((startChunk > lastIndex) || (top > getLastIndex())) {
			return null;
		}
		Object[] result = mergeRange(endChunk +1, top, bottom
    			, sliceRange(startChunk, top, lastIndex, bottom, true));
		
		invalidateCaches(startChunk, top, chunks.length -1);
		return result;
	}
	
	/**
	 * Moves positions top through the highest occupied position of chunks startChunk to endChunk
	 * so they begin at bottom+1 in those same chunks; the part pushed past position 511 is
	 * returned in the Integer-height carrier format.
	 */
	Object[] cutRange(int startChunk, int top, int endChunk, int bottom) {
		int lastIndex = getMaxIndexInRange(startChunk, endChunk);
		if ((top > lastIndex) || (startChunk > getLastChunkIndex())) {
			return null;
		}
		Object[] result = mergeChunks(startChunk, bottom +1
				, sliceChunkRange(startChunk, top, endChunk, lastIndex, true));
		
		invalidateCaches(startChunk, top, endChunk);
		return result;
	}
	
	/**
	 * A span of 512 positions means whole chunks, handled by clearChunks; otherwise each chunk's
	 * overlap with top to bottom is nulled, and a chunk covered from its first to its last cell is
	 * dropped and its offset reset.
	 */
	void clearRange(int startChunk, int top, int endChunk, int bottom) {
		if ((bottom - top +1) == 512) {
			clearChunks(startChunk, endChunk);
			return;
		}
		
		if (startChunk > getLastChunkIndex()) {
			return;
		}
		int lastIndex = Math.min(endChunk, getLastChunkIndex());
		// Starting from the lower of endChunk and the last occupied chunk keeps the loop inside
		// the chunks array.
		for(int chunkIndex=lastIndex; chunkIndex>=startChunk; chunkIndex--) {
			if (chunks[chunkIndex] == null) {
				continue;
			}
			int offset = getChunkOffset(chunkIndex);
			int start = top - offset;
			if (start < 0) {
				start = 0;
			}
			int end = bottom - offset;
			if (end >= (chunks[chunkIndex].length -1)) {
				if (start == 0) {
					chunks[chunkIndex] = null;
					setChunkOffset(chunkIndex, 0);
					continue;
				} else {
					end = chunks[chunkIndex].length -1;
				}
			}
			for(int i=start; i<=end; i++) {
				chunks[chunkIndex][i] = null;
			}
		}
		invalidateCaches(startChunk, top, lastIndex);
	}
	
	/**
	 * Copies, and with remove also clears, the overlap of positions top to bottom in chunks
	 * startChunk to endChunk. The result is {Object[][] pieces, int[] absolute start of each
	 * piece}, piece i belonging to chunk startChunk+i and null where that chunk has no overlap;
	 * attachChunks and mergeRange read this format.
	 */
	Object[] sliceRange(int startChunk, int top, int endChunk, int bottom, boolean remove) {
		if ((bottom - top +1) == 512) {
			return sliceChunks(startChunk, endChunk, remove);
		}
		
		if (startChunk > getLastChunkIndex()) {
			return null;
		}
		
		int chunkLength = endChunk - startChunk +1;
		if (chunkLength <= 0) {
			return null;
		}
		int chunksLength = this.chunks.length;
		
		Object[][] chunks = new Object[chunkLength][];
		int[] offsets = new int[chunkLength];
		int chunkIndex = startChunk;
		int i=-1;
		while (chunkIndex <= endChunk) {
			i++;
			if ((chunkIndex >= chunksLength) || (this.chunks[chunkIndex] == null)) {
				chunkIndex++;
				continue;
			} else {
				int offset = getChunkOffset(chunkIndex);
				int start = top - offset;
				int end = bottom - offset;
				if ((start >= this.chunks[chunkIndex].length) || (end < 0)) {
					chunkIndex++;
					continue;
				}
				if (start < 0) {
					start = 0;
				}
				end = Math.min(end, this.chunks[chunkIndex].length -1);
				int length = end - start +1;
				chunks[i] = new Object[length];
				System.arraycopy(this.chunks[chunkIndex], start, chunks[i], 0, length);				
				// Absolute position of the piece's first cell, e.g. offset 10 and top 12 give
				// local start 2 and store 12.
				offsets[i] = start + offset;
				
				if (remove) {
					if (end >= (this.chunks[chunkIndex].length -1)) {
						if (start == 0) {
							this.chunks[chunkIndex] = null;
							setChunkOffset(chunkIndex, 0);
							chunkIndex++;
							continue;
						} else {
							end = this.chunks[chunkIndex].length -1;
						}
					}
					for(int h=start; h<=end; h++) {
						this.chunks[chunkIndex][h] = null;
					}
				}
			}
			chunkIndex++;
		}
		if (remove) {
			invalidateCaches(startChunk, top, endChunk);
		}
		return new Object[]{chunks, offsets};
	}
	
	/**
	 * Installs a chunk array as given together with its offset; a null chunk past the end of the
	 * array needs no slot and is ignored.
	 */
	void setChunk(int chunkIndex, Object[] chunk, int startOffset) {
		if ((chunk == null) && (chunkIndex >= this.chunks.length)) {
			return;
		}
		if (chunkIndex >= this.chunks.length) {
			this.chunks = growChunks(this.chunks, chunkIndex +1);
		}
		this.chunks[chunkIndex] = chunk;
		setChunkOffset(chunkIndex, startOffset);
		invalidateCaches(chunkIndex, 0, chunkIndex);
	}
	
	/**
	 * Returns {chunk, Integer offset}, or null for an empty slot or one past the last occupied
	 * chunk. getLastChunkIndex may trim the array first, and the bound check it supplies keeps the
	 * second test in range.
	 */
	Object[] getChunkAndOffset(int chunkIndex) {
		
		if ((chunkIndex > getLastChunkIndex()) 
				|| (this.chunks[chunkIndex] == null)) {
			return null;
		}
		return new Object[]{this.chunks[chunkIndex], getChunkOffset(chunkIndex)};
	}
	
	/**
	 * Writes the pieces of a {Object[][], int[]} carrier into consecutive slots from startChunk,
	 * replacing what was there, up to slot 63. Pieces that do not fit are returned in the same
	 * format, e.g. startChunk 60 with 10 pieces stores 4 and returns 6; null means all fit. A
	 * startChunk of 64 or more stores nothing and hands the carrier back unchanged.
	 */
	Object[] attachChunks(int startChunk, Object[] cells) {
		if (cells == null) {
			return null;
		}
		
		if (startChunk >= 64) {
			return cells;
		}		
		
		Object[][] chunks = (Object[][]) cells[0];
		int[] offsets = (int[]) cells[1];
		
		int chunkLength = chunks.length;
		int toLength = Math.min(startChunk + chunkLength, 64);
		if (toLength > this.chunks.length) {
			this.chunks = growChunks(this.chunks, toLength);
		}

		int copyLength = Math.min(64 - startChunk, chunkLength);
		for(int i=0; i<copyLength; i++) {
			this.chunks[startChunk + i] = chunks[i];
			setChunkOffset(startChunk +i, offsets[i]);
		}
		int remainderLength = chunkLength - copyLength;
		if (remainderLength > 0) {
			Object[][] extraChunks = new Object[remainderLength][];
			System.arraycopy(chunks, copyLength, extraChunks, 0, remainderLength);
			
			Object[] result = new Object[2];
			int[] indices = new int[remainderLength];
			System.arraycopy(offsets, copyLength, indices, 0, remainderLength);
			result[0] = extraChunks;
			result[1] = indices;
			return result;
		}
		invalidateCaches(startChunk, 0, startChunk);
		
		return null;
	}
	
	/**
	 * Pieces go to chunks from 0, with each piece's index 0 at position `position`.
	 */
	Object[] attachChunksAtStart(int position, Object[] cell) {
		return mergeChunks(0, position, cell);
	}
	
	/**
	 * Reads a {Object[][], Integer height} carrier from sliceChunkRange, whose piece i belongs to
	 * chunk startChunk+i and starts at position top, and writes each piece over positions top to
	 * top+height-1 of that chunk. A null piece clears that span in the target, and an empty target
	 * takes the piece directly with offset top. Rows that would pass position 511 are split off
	 * and returned in the same format; otherwise null.
	 */
	Object[] mergeChunks(int startChunk, int top, Object[] cells) {
		Object[] retained = null;
		
		if (cells == null) {
			return null;
		}
		
		if (top >= 512) {
			return cells;
		}
		
		Object[][] chunks = (Object[][])cells[0];
		int totalLength = (Integer)cells[1];
		
		int length = totalLength;
		int bottom = top + length - 1;
		
		int overflowPartialChunkSize = 0;
		// number of rows that still fit; -1 while nothing overflows
		int overflow = -1;
		int chunkCount = chunks.length;
		
		// E.g. top 500 and height 20 give bottom 519, so 8 rows overflow, 12 fit, bottom drops to
		// 511, and each piece's cells from index 12 on go into the returned carrier with height 8.
		if (bottom >= 512) {
			overflowPartialChunkSize = bottom - 512 +1;
			overflow = totalLength - overflowPartialChunkSize;
			length = overflow;
			bottom = top + length -1;
			
			Object[][] partialChunks = new Object[chunks.length][];
			for(int i=chunks.length -1; i>=0; i--) {
				if ((chunks[i] == null) || (overflow >= chunks[i].length)) {
					continue;
				}
				Object[] newChunk = new Object[chunks[i].length - overflow];
				System.arraycopy(chunks[i], overflow, newChunk, 0, newChunk.length);
				partialChunks[i] = newChunk;
			}
			int remaining = totalLength - overflow;
			retained = new Object[]{partialChunks, remaining};
		}
		
		// Runs from the last piece down; each case either extends the existing chunk or clears
		// part of it, so positions outside the span keep their values.
		for(int i=chunkCount -1; i>=0; i--) {
			int currentIndex = startChunk + i;
			Object[] chunk = (currentIndex < this.chunks.length)
					? this.chunks[currentIndex]
					: null;
			if (chunk != null) {
				int previousLength = chunk.length;
				int offset = getChunkOffset(currentIndex);
				int start = top- offset;
				int end = bottom - offset;
				if (chunks[i] == null) {
					if (end < 0) {
						continue;
					}
					start = (start < 0) ? 0 : start;
					end = Math.min(end, previousLength -1);
					for(int j=start; j<=end; j++) {
						chunk[j] = null;
					}
				} else if (start >= previousLength) {
					// Piece begins after the chunk ends: grow to cover it and copy it in at start,
					// leaving a null gap between.
					chunk = growArray(chunk, top + chunks[i].length - offset);
					System.arraycopy(chunks[i], 0, chunk, start, chunks[i].length);
					setChunkInternal(currentIndex, chunk);
				} else {
					// Chunk begins after top: grow by the gap, slide old cells right, copy the
					// piece's head into the gap and rebase to top, so start and end are then
					// relative to top.
					if (start < 0) {
						int addLength = 0 - start;
						chunk = growArray(chunk, previousLength + addLength);
						System.arraycopy(chunk, 0, chunk, addLength, previousLength);
						int copyLength = Math.min(addLength, chunks[i].length);
						System.arraycopy(chunks[i], 0, chunk, 0, copyLength);
						for(int j=copyLength; j<addLength; j++) {
							chunk[j] = null;
						}
						previousLength += addLength;
						start = addLength;
						setChunkOffset(currentIndex, top);
						end = bottom - top;
					}
					if (end >= 0) {
						if (end >= previousLength) {
							chunk = growArray(chunk, end +1);
						}
						// After a prepend the piece's first start cells are already in place, so
						// copying resumes there; otherwise from 0.
						int copyIndex = (top < offset) ? start : 0;
            		
						// When the carrier overflowed, only the first `overflow` cells of a piece
						// belong here.
						int copyLength = ((overflow >= 0) && (overflow < chunks[i].length)) 
								? overflow - copyIndex 
								: chunks[i].length - copyIndex;

						System.arraycopy(chunks[i], copyIndex, chunk, start, copyLength);	
					}
					setChunkInternal(currentIndex, chunk);
				}
			} else {
				if (chunks[i] == null) {
					continue;
				} else {
					// An empty target takes the piece, trimmed to the fitting height when it
					// overflowed; otherwise the carrier's own array is stored, so it ends up
					// shared with the carrier.
					if (length < chunks[i].length) {
						chunk = new Object[length];
						System.arraycopy(chunks[i], 0, chunk, 0, length);
					} else {
						chunk = chunks[i];
					}
					if (currentIndex >= this.chunks.length) {
						this.chunks = growChunks(this.chunks, currentIndex +1);
					}
					setChunkInternal(currentIndex, chunk);
					setChunkOffset(currentIndex, top);
				}
			}
		}
		invalidateCaches(startChunk, top, startChunk + chunkCount -1);
		
		return retained;
	}
	
	/**
	 * Stores a chunk without touching its offset or the caches.
	 */
	private void setChunkInternal(int chunkIndex, Object[] chunk) {
		if (chunkIndex >= this.chunks.length) {
			this.chunks = growChunks(this.chunks, chunkIndex +1);
		}
		this.chunks[chunkIndex] = chunk;
	}
	
	/**
	 * Counterpart of sliceRange: places piece i of a {Object[][], int[] absolute offsets} carrier
	 * into chunk chunkIndex+i. A full 512 span goes to attachChunks, which replaces chunks
	 * outright; otherwise each piece is written at its absolute offset into the existing chunk,
	 * which is grown or rebased as needed, and a null piece clears top to bottom. Pieces beyond
	 * slot 63 are returned.
	 */
	Object[] mergeRange(int chunkIndex, int top, int bottom, Object[] cells) {
		Object[] retained = null;
		
		if ((bottom - top +1) == 512) {
			return attachChunks(chunkIndex, cells);
		}
		if (cells == null) {
			return null;
		}

		Object[][] chunks = (Object[][])cells[0];
		int[] offsets = (int[])cells[1];
		
		int length = chunks.length;
		int toLength = Math.min(chunkIndex + length, 64);
		if (toLength > this.chunks.length) {
			this.chunks = growChunks(this.chunks, toLength);
		}
		
		// Number of pieces that fit; clamped to 0 when chunkIndex is already past 63, so every
		// piece is returned.
		int remaining = Math.min(64 - chunkIndex, length);
		
		if (remaining < 0) {
			remaining = 0;
		}
		for(int i=0; i<remaining; i++) {
			int currentIndex = chunkIndex +i;
			Object[] chunk1 = this.chunks[currentIndex];
			if (chunk1 == null) {
				this.chunks[currentIndex] = chunks[i];
				setChunkOffset(currentIndex, offsets[i]);
				continue;
			}
			int chunkLength = chunk1.length;
			int chunkLength1 = (chunks[i] != null) 
					? chunks[i].length 
					: 0;
			
			int chunkOffset = getChunkOffset(chunkIndex + i);
			if (chunkLength1 == 0) {
				int start=top - chunkOffset;
				if (start >= chunkLength) {
					continue;
				}
				start = (start < 0) ? 0 : start;
				int end = Math.min(bottom - chunkOffset, chunkLength -1);
				for(int j=start; j<=end; j++) {
					chunk1[j] = null;
				}
				this.chunks[currentIndex] = chunk1;
			} else {
				// Distance from the target's first cell to the piece's first cell; its sign picks
				// an in-place overwrite, growth to the right, or a prepend.
				int start = offsets[i] - chunkOffset;
				if (start == 0) {
					if ((chunkLength1) < chunkLength) {
						System.arraycopy(chunks[i], 0, chunk1, 0, chunkLength1);
					} else if (chunkLength1 >= chunk1.length) {
						chunk1 = chunks[i];
					}
				} else if (start >= 0) {
					if (chunkLength1 < chunkLength - start) {
						System.arraycopy(chunks[i], 0, chunk1, start, chunkLength1);
						
						int end = top - chunkOffset;
						end = (end < 0) ? 0 : end;
						for(int j=end; j<start; j++) {
							chunk1[j] = null;
						}
						int start2 = chunkLength1 + start;
						end = bottom - chunkOffset;
						
						for(int j=start2; j<=end; j++) {
							if (j < chunk1.length) {
								chunk1[j] = null;
							}
						}
					} else {
						// Piece reaches past the target: the piece array is grown, its cells slid
						// right by start, and the target's first start cells copied in front, so
						// the piece array becomes the new chunk.
						chunks[i] = growArray(chunks[i], start + chunkLength1);
						System.arraycopy(chunks[i], 0, chunks[i], start, chunkLength1);
						int copyLength = (chunkLength >= start) ? start : chunkLength;
						System.arraycopy(chunk1, 0, chunks[i], 0, copyLength);
						chunk1 = chunks[i];
						int start2 = top - chunkOffset;
						if (start2 < 0) {
							start2 = 0;
						}
						
						for(int j=Math.min(start2, chunkLength); j<start; j++) {
							chunk1[j] = null;
						}
					}					
				} else {
					// Piece starts before the target: rebase to the piece's offset and slide the
					// old cells right by the gap, e.g. target offset 10 and piece offset 7 give
					// addLength 3.
					int addLength = 0 - start;
					setChunkOffset(currentIndex, offsets[i]);
					
					if (chunkLength1 < chunkLength + addLength) {
						chunk1 = growArray(chunk1, chunkLength + addLength);
						System.arraycopy(chunk1, 0, chunk1, addLength, chunkLength);
						System.arraycopy(chunks[i], 0, chunk1, 0, chunkLength1);
						for(int j=chunkLength1; j<addLength; j++) {
							chunk1[j] = null;
						}
					} else {
						chunk1 = chunks[i];
					}
				}
				this.chunks[currentIndex] = chunk1;
			}
		}
		
		// Invalidation covers only the slots actually written.
		int resultLength = length - remaining;
		if (resultLength > 0) {
			Object[][] partialChunks = new Object[resultLength][];
			System.arraycopy(chunks, remaining, partialChunks, 0, resultLength);
			
			int[] indices = new int[resultLength];
			System.arraycopy(offsets, remaining, indices, 0, resultLength);
			
			retained = new Object[]{partialChunks, indices};
			
			invalidateCaches(chunkIndex, top, chunkIndex + remaining -1);
		} else {
			invalidateCaches(chunkIndex, top, chunkIndex + chunks.length -1);
		}
		
		return retained;
	}
	
	/**
	 * Removes `chunks` slots from startChunk and slides later slots down, nulling the freed tail;
	 * e.g. array length 10, startChunk 3 and count 2 move slots 5 to 9 to 3 to 7 and null 8 and 9.
	 * The count parameter shadows the field, hence this.chunks. Offsets are slid the same way so a
	 * moved chunk keeps its offset.
	 */
	void deleteRange(int startChunk, int chunks) {
		if ((startChunk < 0) 
			|| (startChunk > getLastChunkIndex()) 
			|| (chunks <= 0)) {
			return;
		}
		int length = this.chunks.length;
		// Deleting through the end just empties every slot from startChunk.
		if ((startChunk + chunks) >= length) {
			for (int i=startChunk; i<length; i++) {
				this.chunks[i] = null;
				setChunkOffset(i, 0);
			}
			invalidateCaches(startChunk, 0, length -1);
			return;
		}
		
		System.arraycopy(this.chunks, startChunk + chunks, this.chunks, startChunk, length - startChunk - chunks);
		
		int lastIndex = length -1;
		int i=chunks;
		while (i-- > 0) {
			this.chunks[lastIndex-- ] = null;
		}
		invalidateCaches(startChunk, 0, length -1);
		
		// Update chunk offsets
		length = this.chunkOffsets.length;
		if (length == 0) {
			return;
		}
		if (startChunk + chunks >= length) {
			return;
		}
		if (length - startChunk - chunks < 1) {
			return;
		}
		
		System.arraycopy(this.chunkOffsets, startChunk + chunks, this.chunkOffsets
				, startChunk, length - startChunk - chunks);
		lastIndex = length -1;
		i=chunks;
		while (i-- > 0) {
			setChunkOffset(lastIndex--, 0);
		}
	}
	
	/**
	 * Deletes positions top to top+h-1 from every chunk and pulls later positions up by h. A chunk
	 * lying wholly after the span only has its offset reduced by h; an overlapping one has its
	 * tail copied down and the vacated end nulled, keeping its array length.
	 */
	void collapseFrom(int top, int h) {
		if ((top < 0) 
			|| (top > getLastIndex()) 
			|| (h <= 0)) {
			return;
		}
		
		int bottom = top + h -1;
		
		int length = chunks.length;
		for(int chunkIndex=0; chunkIndex<length; chunkIndex++) {
			if (chunks[chunkIndex] == null) {
				continue;
			}
			int previousLength = chunks[chunkIndex].length;
			int offset = getChunkOffset(chunkIndex);
			int start = top- offset;
			if (start >= previousLength) {
				continue;
			}
			int end = bottom - offset;
			if (end >= 0) {
				// Chunk starts inside the span, so it is rebased to top first: offset 5, top 3 and
				// h 4 set offset 3 and copy local index 2, position 7, down to index 0, which is
				// now position 3.
				if (start < 0) {
					setChunkOffset(chunkIndex, offset + start);
					start = 0;
				}
				int newLength = start;
				if (end < previousLength) {
					int copyLength = previousLength - end - 1;
					System.arraycopy(chunks[chunkIndex], end +1, chunks[chunkIndex], start, copyLength);
					newLength += copyLength;
				}
				for(int i=newLength; i<previousLength; i++) {
					chunks[chunkIndex][i] = null;
				}
			} else {
				setChunkOffset(chunkIndex, offset - h);
			}
		}
		
		invalidateCaches(0, top, chunks.length -1);
	}
	
	/**
	 * Within positions top to bottom, pulls the content of chunks after endChunk onto startChunk,
	 * discarding what chunks startChunk to endChunk held there; a full 512 span is a plain
	 * deleteRange. Slots after the moved pieces up to endChunk are cleared over the span.
	 */
	void replaceRange(int startChunk, int top, int endChunk, int bottom) {
		if (startChunk > findChunkWithin(top, bottom)) {
			return;
		}
		if (top > getLastIndex()) {
			return;
		}

		int h = endChunk - startChunk +1;
		if (((bottom - top +1) == 512)) {
			deleteRange(startChunk, h);
			return;
		}
		
		Object[] cells = sliceRange(endChunk + 1, top, getLastChunkIndex(), bottom, true);
		
		if (cells == null) {
			clearRange(startChunk, top, endChunk, bottom);
		} else {
			mergeRange(startChunk, top, bottom, cells);
			clearRange(startChunk + ((Object[][])cells[0]).length, top, endChunk, bottom);
		}
		invalidateCaches(startChunk, top, chunks.length -1);
	}

	/**
	 * Position-wise counterpart: removes positions top to bottom in chunks startChunk to endChunk
	 * and pulls the positions below, up to 511, up so they begin at top; spanning all 64 chunks it
	 * becomes collapseFrom over the whole array.
	 */
	void replaceRangeReversed(int startChunk, int top, int endChunk, int bottom) {
		if (top > getMaxIndexInRange(startChunk, endChunk)) {
			return;
		}
		if (startChunk > getLastChunkIndex()) {
			return;
		}
		int h = bottom - top +1;
		if (((endChunk - startChunk +1) == 64)) {
			collapseFrom(top, h);
			return;
		}
		
		Object[] cells = sliceChunkRange(startChunk, bottom +1, endChunk, 511, true);
		
		if (cells == null) {
			clearRange(startChunk, top, endChunk, bottom);
		} else {
			mergeChunks(startChunk, top, cells);
		}
		invalidateCaches(startChunk, top, endChunk);
	}
	
	/**
	 * Takes whole chunks firstChunk to lastChunk with their offsets into a {Object[][], int[]}
	 * carrier, sharing the arrays instead of copying them; with remove the slots are nulled but
	 * their offsets stay. Slots past the array end are skipped, leaving the carrier's tail null.
	 */
	Object[] sliceChunks(int firstChunk, int lastChunk, boolean remove) {
		if ((firstChunk > getLastChunkIndex()) || (lastChunk < firstChunk)) {
			return null;
		}
		int length = chunks.length;
		int length2 = lastChunk - firstChunk +1;
		Object[][] chunks = new Object[length2][];
		int[] offsets = new int[length2];
		int i = 0;
		for(int chunkIndex = firstChunk; chunkIndex<=lastChunk; chunkIndex++) {
			if (chunkIndex >= length) {
				continue;
			}
			chunks[i] = this.chunks[chunkIndex];
			offsets[i++] = getChunkOffset(chunkIndex);
			
			if (remove) {
				this.chunks[chunkIndex] = null;
			}			
		}
		if (remove) {
			invalidateCaches(firstChunk, 0, lastChunk);
		}
		return new Object[]{chunks, offsets};
	}
	
	/**
	 * Positions top to bottom across every slot from 0 to 63.
	 */
	Object[] sliceHead(int top, int bottom, boolean remove) {		
		return sliceChunkRange(0, top, 63, bottom, remove);
	}

	/**
	 * Copies positions top to bottom of each chunk into a piece whose index 0 is position top,
	 * returning {Object[][] pieces, Integer height}; piece i belongs to chunk firstChunk+i and
	 * stays null without overlap. A piece ends at the chunk's last cell or at bottom, whichever
	 * comes first.
	 */
	Object[] sliceChunkRange(int firstChunk, int top, int lastChunk, int bottom, boolean remove) {
		if ((top > getLastIndex()) || (bottom < top)) {
			return null;
		}
		int max = Math.min(lastChunk, getLastChunkIndex());
		if (max < 0) {
			return null;
		}
		int h = bottom - top +1;
		Object[][] chunks = new Object[lastChunk - firstChunk +1][];
		int i = -1;
		for(int chunkIndex=firstChunk; chunkIndex<=max; chunkIndex++) {
			i++;
			if (this.chunks[chunkIndex] == null) {
				continue;
			}
			int offset = getChunkOffset(chunkIndex);
			int length = this.chunks[chunkIndex].length;
			if ((bottom < offset) || (top >= offset + length)) {
				continue;
			}
			length = Math.min(bottom, offset + length -1) - top +1;
			int start = top - offset;
			int dstPos = 0;
			// E.g. top 10, bottom 20, offset 14 and 3 cells give a 7-slot piece with the cells
			// copied to indices 4 to 6.
			if (start < 0) {
				dstPos = 0 - start;
				start = 0;
			}
			chunks[i] = new Object[length];
			System.arraycopy(this.chunks[chunkIndex], start, chunks[i], dstPos, length - dstPos);
			
			// Clears exactly the copied source cells; the chunk keeps its length and offset.
			if (remove) {
				for(int k=start + length - dstPos -1; k>=start; k--) {
					this.chunks[chunkIndex][k] = null;
				}
				invalidateCaches(firstChunk, top, lastChunk);
			}
		}
		return new Object[]{chunks, h};
	}
	
	/**
	 * Drops whole chunks and resets their offsets.
	 */
	void clearChunks(int firstChunk, int lastChunk) {
		if (firstChunk > getLastChunkIndex()) {
			return;
		}
		
		int max = Math.min(lastChunk, this.chunks.length -1);
		for(int i=firstChunk; i<=max; i++) {
			chunks[i] = null;
			setChunkOffset(i, 0);
		}
		invalidateCaches(firstChunk, 0, max);
	}

	/**
	 * Nulls positions top to bottom in every chunk from the last slot down, then invalidates all
	 * slots.
	 */
	void clearKeyPrefix(int top, int bottom) {
		if (top > getLastIndex()) {
			return;
		}
		
		for(int chunkIndex=this.chunks.length -1; chunkIndex>=0; chunkIndex--) {
			int previousLength = (this.chunks[chunkIndex] != null) 
					? this.chunks[chunkIndex].length 
					: 0;
			int offset = getChunkOffset(chunkIndex);
			int start = top - offset;
			if (start >= previousLength) {
				continue;
			}
			if (start < 0) {
				setChunkOffset(chunkIndex, offset + start);
				start = 0;
			} 
			int end = Math.min(bottom - offset, previousLength -1);
			for(int i=start; i<=end; i++) {
				this.chunks[chunkIndex][i] = null;
			}
		}
		invalidateCaches(0, 0, this.chunks.length -1);
	}
	
	/**
	 * Last slot of the chunks array, which can lie above getLastChunkIndex until
	 * recomputeLastChunk trims it; -1 after clear.
	 */
	int capacityIndex() {
		return (this.chunks != null) 
				? (chunks.length -1) 
				: -1;
	}
	
	/**
	 * Recomputed lazily; returns the same value as getLastIndex.
	 */
	int getHighestIndex() {
		if (this.highestIndexDirty) {
			recomputeLastIndex();
		}
		return this.highestIndex;
	}
	
	/**
	 * Recomputing may trim chunks and chunkOffsets as a side effect.
	 */
	int getLastChunkIndex() {
		if (this.maxCacheDirty) {
			recomputeLastChunk();
		}
		return this.lastChunkIndex;
	}
	
	/**
	 * Searches down from the last occupied chunk for the highest chunk with a value in positions
	 * top to bottom, or -1.
	 */
	int findChunkWithin(int top, int bottom) {
		int result = -1;
		
		for(int chunkIndex=getLastChunkIndex(); chunkIndex>=0; chunkIndex--) {
			int offset = getChunkOffset(chunkIndex);
			if (bottom - offset < 0) {
				continue;
			}
			// The cached last position decides quickly: below top the chunk misses the span,
			// within top to bottom it hits; above bottom each position of the span is probed with
			// get.
			int index = getChunkLastIndex(chunkIndex);
			if (index < top) {
				continue;
			} else if (index <= bottom) { 
				return chunkIndex;
			}
			int start = top;
			while (start <= bottom) {
				if (get(chunkIndex, start) != null) {
					result = chunkIndex;
					break;
				}
				start++;
			}
			if (result != -1) {
				break;
			}
		}
		return result;
	}
	
	int getLastIndex() {
		if (this.highestIndexDirty) {
			recomputeLastIndex();
		}
		return this.lastIndex;
	}
	
    /**
     * Scans down for the highest slot whose getChunkLastIndex is non-negative, which also drops
     * all-null chunks it passes. When more than a quarter of the array lies beyond that slot,
     * chunks, and chunkOffsets if longer, are cut to end there: length 8 and last chunk 3 give 5 >
     * 2, so the array shrinks to 4 slots; with no data it shrinks to 0.
     */
    private void recomputeLastChunk() {
    	this.maxCacheDirty = false;
    	this.lastChunkIndex = -1;
    	for(int i=this.chunks.length -1; i>=0; i--) {
    		if (this.chunks[i] == null) {
    			continue;
    		}
    		if (getChunkLastIndex(i) >= 0) {
    			this.lastChunkIndex = i;
    			break;
    		}
    	}
    	if ((chunks.length - this.lastChunkIndex) > (chunks.length >> 2)) {
    		Object[][] c = new Object[this.lastChunkIndex +1][];
    		System.arraycopy(this.chunks, 0, c, 0, this.lastChunkIndex +1);
    		this.chunks = c;
    		
    		if (this.chunkOffsets.length > this.lastChunkIndex +1) {
    			int[] i = new int[this.lastChunkIndex +1];
    			System.arraycopy(this.chunkOffsets, 0, i, 0, this.lastChunkIndex +1);
    			this.chunkOffsets = i;
    		}
    	}
    }
    
    /**
     * Takes the maximum per-chunk last position; positions are not ordered by chunk, so a lower
     * chunk can hold the answer and each non-empty chunk is checked.
     */
    private void recomputeLastIndex() {
		this.highestIndexDirty = false;
    	this.lastIndex = -1;
    	this.highestIndex = -1;
    	for(int i=getLastChunkIndex(); i>=0; i--) {
    		if (this.chunks[i] == null) {
    			continue;
    		}
    		this.lastIndex = Math.max(this.lastIndex, getChunkLastIndex(i));
    		this.highestIndex = this.lastIndex;
		}
    }
    /**
     * Absolute position of the chunk's last non-null cell, or -1, served from maxCache unless the
     * entry is -2 or missing. A chunk found to hold only nulls is removed and its offset reset, so
     * this read can change chunks.
     */
    int getChunkLastIndex(int chunkIndex) {
		if (this.maxCache == null) {
			this.maxCache = new int[0];
		}
		// -2 marks a cache entry that must be recomputed
		if ((chunkIndex < this.maxCache.length) 
				&& (this.maxCache[chunkIndex] != -2)) {
			return this.maxCache[chunkIndex];
		}
		
		if ((chunkIndex >= this.chunks.length) || (this.chunks[chunkIndex] == null)) {
			return -1;
		}
		
		int max = -1;
		int i = this.chunks[chunkIndex].length - 1;
		boolean allNil = true;
		while (i>=0) {
			if (this.chunks[chunkIndex][i] != null) {
				allNil = false;				
				max = i + getChunkOffset(chunkIndex);
				break;
			} else {
				i--;
			}
		}
		if (allNil) {
			this.chunks[chunkIndex] = null;
			setChunkOffset(chunkIndex, 0);
		}
		
		updateChunkLastIndex(chunkIndex, max);
		return max;
	}

	/**
	 * Missing entries already count as stale, so a -2 past the cache end is not stored; growing
	 * for a real value fills the gap with -2. Nothing happens while the cache is null.
	 */
	private void updateChunkLastIndex(int chunkIndex, int value) {
		if (this.maxCache == null) {
			return;
		}
		if (chunkIndex < this.maxCache.length) {
			this.maxCache[chunkIndex] = value;
			return;
		}
		if (value == -2) {
			return;
		}
		int oldLength = this.maxCache.length;
		this.maxCache = growInts(this.maxCache, chunkIndex +1);
		for(int i=chunkIndex -1; i>=oldLength; i--) {
			this.maxCache[i] = -2;
		}
		this.maxCache[chunkIndex] = value;
	}
	
	/**
	 * Highest last position over the chunk range, -1 when all are empty.
	 */
	int getMaxIndexInRange(int firstChunk, int lastChunk) {
		int highestIndex = -1;
		for(int i=firstChunk; i<=lastChunk; i++) {
			int index = getChunkLastIndex(i);
			if (highestIndex < index) {
				highestIndex = index;
			}
		}
		return highestIndex;
	}
	
	/**
	 * First occupied absolute position in the chunk, or -1.
	 */
	int nextIndexInChunk(int chunkIndex) {
		return nextIndexFrom(chunkIndex, 0);
	}
	
	/**
	 * Nearest occupied position at or before startIndex; a start past the chunk's end is clamped
	 * to its last cell.
	 */
	int previousIndexFrom(int chunkIndex, int startIndex) {
		if ((chunkIndex >= this.chunks.length) 
				|| (this.chunks[chunkIndex] == null)) {
			return -1;
		}
		int offset = getChunkOffset(chunkIndex);
		startIndex -= offset;
		if (startIndex < 0) {
			return -1;
		}
		int end = Math.min(this.chunks[chunkIndex].length -1, startIndex);
		int k = end;
		while (k >= 0) {
			if (this.chunks[chunkIndex][k] != null) {
				return k + offset;
			} else {
				k--;
			}
		}
		return -1;
	}
	
	/**
	 * Nearest occupied position at or after startIndex; a start before the chunk is clamped to its
	 * first cell.
	 */
	int nextIndexFrom(int chunkIndex, int startIndex) {
		if ((chunkIndex >= this.chunks.length) 
				|| (this.chunks[chunkIndex] == null)) {
			return -1;
		}

		int offset = getChunkOffset(chunkIndex);
		startIndex -= offset;
		if (startIndex < 0) {
			startIndex = 0;
		}
		int length = this.chunks[chunkIndex].length;
		int index = startIndex;
		while (index < length) {
			if (this.chunks[chunkIndex][index] != null) {
				return index + offset;
			} else {
				index++;
			}
		}
		return -1;
	}
	
	/**
	 * keyTarget is a cursor {chunk, position}, and the search includes the cursor's own cell, so a
	 * caller stepping through values advances the position between calls. keyTarget[1] is reset to
	 * 0 after each chunk, so later chunks are scanned from their first cell; on a hit the cursor
	 * moves to the found cell.
	 */
	Object nextValue(int[] keyTarget) {
		int startChunk = keyTarget[0];
		int lastIndex = getLastChunkIndex();
		for(int i=startChunk; i<=lastIndex; i++) {
			if (chunks[i] != null) {
				int offset = getChunkOffset(i);
				int start = keyTarget[1] - offset;
				if (start < 0) {
					start = 0;
				}
				for(int j=start; j<chunks[i].length; j++) {
					if (chunks[i][j] != null) {
						keyTarget[0] = i;
						keyTarget[1] = j + offset;
						return chunks[i][j];
					}
				}
			}
			keyTarget[1] = 0;
		}
		return null;
	}
	
	/**
	 * Backward counterpart, starting at the cursor chunk clamped to the last slot and scanning
	 * earlier chunks from their last cell.
	 */
	Object previousValue(int[] keyTarget) {
		for(int i=(keyTarget[0] < chunks.length) ? keyTarget[0] : (chunks.length -1); i>=0; i--) {
			if (chunks[i] != null) {
				int offset = getChunkOffset(i);
				// When the cursor chunk lies past the array, the clamped chunk differs from it and
				// is scanned from its end.
				int start = (i != keyTarget[0]) 
						? chunks[i].length -1 
						: keyTarget[1] - offset;

				if (start >= chunks[i].length) {
					start = chunks[i].length -1;
				}
				for(int j=start; j>=0; j--) {
					if (chunks[i][j] != null) {
						keyTarget[0] = i;
						keyTarget[1] = j + offset;
						return chunks[i][j];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Searches only this chunk backward from keyTarget[1], updating just the position part on a
	 * hit.
	 */
	Object previousValueInChunk(int chunkIndex, int[] keyTarget) {
		if ((chunkIndex >= this.chunks.length) 
				|| (this.chunks[chunkIndex] == null)) {
			return null;
		}
		int offset = getChunkOffset(chunkIndex);
		int start = keyTarget[1] - offset;
		if (start < 0) {
			return null;
		}
		int end  = Math.min(start, this.chunks[chunkIndex].length -1);
		for(int k=end; k>=0; k--) {
			if (this.chunks[chunkIndex][k] != null) {
				keyTarget[1] = k + offset;
				return this.chunks[chunkIndex][k];
			}
		}
		return null;
	}
	
	/**
	 * Searches only this chunk forward from keyTarget[1], updating just the position part on a
	 * hit.
	 */
	Object nextValueInChunk(int chunkIndex, int[] keyTarget) {
		if ((chunkIndex >= this.chunks.length) 
				|| (this.chunks[chunkIndex] == null)) {
			return null;
		}
		int offset = (chunkIndex < chunkOffsets.length ) 
				? this.chunkOffsets[chunkIndex] 
				: 0;
		int start = keyTarget[1] - offset;
		if (start < 0) {
			start = 0;
		}
		int length = this.chunks[chunkIndex].length;
		for(int i=start; i<length; i++) {
			if (this.chunks[chunkIndex][i] != null) {
				keyTarget[1] = i + offset;
				return this.chunks[chunkIndex][i];
			}
		}
		return null;
	}
	
	/**
	 * Finds the first chunk from chunkLocation[0] holding a value at exactly this position,
	 * records that chunk in chunkLocation[0] and returns the value; chunkLocation is unchanged
	 * when none does.
	 */
	Object seekValue(int position, int[] chunkLocation) {
		int length = this.chunks.length;
		if (chunkLocation[0] >= length) {
			return null;
		}
		for(int i=chunkLocation[0]; i<length; i++) {
			if (chunks[i] == null) {
				continue;
			}
			int start = position - getChunkOffset(i);
			if ((start < 0) || (start >= this.chunks[i].length)) {
				continue;
			}
			if (chunks[i][start] == null) {
				continue;
			}
			chunkLocation[0] = i;
			return chunks[i][start];
		}
		return null;
	}
	
	/**
	 * First occupied position at or after begin, with the value handed back through value[0],
	 * which is untouched on -1.
	 */
	int findIndexInChunk(int chunkIndex, int begin, Object[] value) {
		if ((chunkIndex >= this.chunks.length) 
				|| (this.chunks[chunkIndex] == null)) {
			return -1;
		}
		
		int offset = (chunkIndex < chunkOffsets.length) 
				? this.chunkOffsets[chunkIndex] 
				: 0;
				
		int length = this.chunks[chunkIndex].length;
		for(int i=(begin-offset < 0) ? 0 : begin - offset; i<length; i++) {
			if (this.chunks[chunkIndex][i] == null) {
				continue;
			}
			value[0] = this.chunks[chunkIndex][i];
			return i + offset;
		}
		return -1;
	}
	
	/**
	 * First chunk from startChunk holding any value, or -1.
	 */
	int findNextChunk(int startChunk) {
		for(int i=startChunk; i<=getLastChunkIndex(); i++) {
			if (getChunkLastIndex(i) >= 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gives each chunk in the range storage covering positions top to bottom without writing
	 * values: empty slots get a fresh array at offset top, chunks starting after top are grown,
	 * slid right and rebased, and short ones are extended. E.g. offset 10 with 5 cells and top 7,
	 * bottom 12 give an 8-slot array at offset 7. Caches are not invalidated.
	 */
	void allocateRange(int startChunk, int top, int endChunk, int bottom) {
		if (endChunk >= this.chunks.length) {
			this.chunks = growChunks(this.chunks, endChunk +1);
		}
		Object[] chunk;
		int length1 = bottom - top + 1;
		for(int i=startChunk; i<=endChunk; i++) {
			chunk = this.chunks[i];
			if (chunk == null) {
				this.chunks[i] = new Object[length1];
				setChunkOffset(i, top);
				continue;
			}
			int length = chunk.length;
			int offset = getChunkOffset(i);
			int start = top - offset;
			int end = bottom - offset;
			if (start < 0) {
				if (end >= length) {
					chunk = growArray(chunk, length1);
				} else {
					chunk = growArray(chunk, length - start);
				}
				System.arraycopy(chunk, 0, chunk, 0 - start, length);
				setChunkOffset(i, top);
			} else {
				if (end >= length) {
					chunk = this.growArray(chunk, end +1);
				}
			}
			this.chunks[i] = chunk;
		}		
	}

	/**
	 * Marks the per-chunk entries of startChunk to endChunk stale and raises the summary flags
	 * where the change can reach them: lastChunkIndex when endChunk is at or past it, lastIndex
	 * when top is at or past it or a touched chunk held the current lastIndex. Ends by calling
	 * onRangeChanged.
	 */
	private void invalidateCaches(int startChunk, int top, int endChunk) {
		if (lastChunkIndex <= endChunk) {
			maxCacheDirty = true;
		}
		if (lastIndex <= top) {
			highestIndexDirty = true;
		}
		if (maxCache == null) {
			maxCache = new int[0];
		}
		for(int i=startChunk; i<=endChunk; i++) {
			if ((i < maxCache.length) && (maxCache[i] == lastIndex)) {
				highestIndexDirty = true;
			}
			updateChunkLastIndex(i, -2);
		}
		onRangeChanged(startChunk, top, endChunk);
	}
	
	// Hook called after a range of chunks has changed
	void onRangeChanged(int startChunk, int top, int endChunk) {
		
	}

	/**
	 * Copies the rectangle of chunks startChunk to endChunk and positions top to bottom into a
	 * CellData, by shape: 64 chunks by 512 positions copies every chunk array plus the offsets; a
	 * full 512 span copies the chunk range with its offsets; any other shape copies each chunk's
	 * overlap, words[i] recording how far after top the piece begins.
	 */
	CellData snapshot(int startChunk, int top, int endChunk, int bottom) {
		CellData result = new CellData(startChunk, top, endChunk, bottom);
		int length = endChunk - startChunk +1;
		int length2 = bottom - top +1;
		if ((length == 64) && (length2 == 512)) {
			Object[][] cells = new Object[this.chunks.length][];
			copyChunks(this.chunks, 0, cells, this.chunks.length);
			result.setCells(cells);
			if (this.chunkOffsets != null) {
				result.setWords((int[])this.chunkOffsets.clone());
			}
		} else if (length2 == 512) {
			int lastIndex = getLastChunkIndex();
			if (startChunk > lastIndex) {
				return result;
			}
			Object[][] cells = new Object[Math.min(lastIndex, endChunk) - startChunk +1][];
			copyChunks(this.chunks, startChunk, cells, cells.length);
			result.setCells(cells);
			if (this.chunkOffsets != null && startChunk < this.chunkOffsets.length) {
				int[] words = new int[Math.min(this.chunkOffsets.length -1, endChunk) - startChunk + 1];
				System.arraycopy(this.chunkOffsets, startChunk, words, 0, words.length);
				result.setWords(words);
			}
		} else {
			Object[][] cells = null;
			int[] words = null;
			// Walking down from the highest chunk lets cells and words be sized by the first chunk
			// with content; words stays null when no chunk starts after top.
			int i = Math.min(getLastChunkIndex(), endChunk) - startChunk;
			while (i >= 0) {
				int currentIndex = startChunk + i;
				if (chunks[currentIndex] != null) {
					int offset = getChunkOffset(currentIndex);
					int end = bottom - offset;
					if (end >= 0) {
						int start = top - offset;
						if (start < 0) {
							if (words == null) {
								words = new int[i + 1];
							}
							// E.g. top 10 and offset 14 record 4; a chunk starting at or before
							// top leaves 0.
							words[i] = 0 - start;
							start = 0;
						}						
						end = Math.min(end, chunks[currentIndex].length -1);
						length2 = end - start +1;
						if (length2 > 0) {
							Object[] chunk = new Object[length2];
							System.arraycopy(chunks[currentIndex], start, chunk, 0, length2);
							
							if (cells == null) {
								cells = new Object[i + 1][];
							}
							cells[i] = chunk;
						}
					}
				}
				i--;
			}
			result.setCells(cells);
			result.setWords(words);
		}
		return result;
	}
	
	/**
	 * Copies each non-null chunk array and leaves null slots null; the stored objects themselves
	 * are shared.
	 */
	private void copyChunks(Object[][] source, int sourceStart, Object[][] target, int length) {
		int i=0;
		while (i < length) {
			if (source[sourceStart + i] != null) {
				int length2 = source[sourceStart + i].length;
				target[i] = new Object[length2];
				System.arraycopy(source[sourceStart + i], 0, target[i], 0, length2);
			}
			i++;
		}
	}
	
	/**
	 * Writes a snapshot back by the same three shapes: the full grid takes the arrays over and
	 * resets the cache, a full span replaces the slots and offsets in the range and empties slots
	 * the snapshot lacks, and a partial rectangle goes cell by cell through put so each position
	 * of it is set from the snapshot or cleared. A null snapshot resets to empty storage.
	 */
	void restore(CellData data) {
		if (data == null) {
			this.chunks = new Object[0][0];
			this.chunkOffsets = new int[0];
			this.maxCache = new int[0];
			maxCacheDirty = true;
			highestIndexDirty = true;
			return;
		}
		int startChunk = data.getLeft();
		int top = data.getTop();
		int endChunk = data.getRight();
		int bottom = data.getBottom();
		Object[][] cells = data.getCells();
		int[] offsets = data.getWords();
		
		int chunksLength = endChunk - startChunk +1;
		int length2 = bottom - top +1;
		if ((chunksLength == 64) && (length2 == 512)) {
			// The snapshot's arrays are taken over without copying, so later changes on either
			// side show in the other.
			this.chunks = cells != null ? cells : new Object[0][0]; 
			this.chunkOffsets = offsets != null ? offsets : new int[0]; 
			this.maxCache = new int[0];
			this.highestIndexDirty = true;
			maxCacheDirty = true;
		} else if (length2 == 512) {
			int length = (cells != null) ? cells.length : 0;
			int offsetsLength = offsets != null ? offsets.length : 0;
			int cl = this.chunks != null ? this.chunks.length : 0;
			for(int i=length -1; i>=0; i--) {
				int currentIndex = startChunk + i;
				if (currentIndex >= cl) {
					this.chunks = growChunks(this.chunks, currentIndex +1);
					cl = this.chunks.length;
				}
				this.chunks[currentIndex] = cells[i];
				setChunkOffset(currentIndex, (i < offsetsLength) ? offsets[i] : 0);
			}
			for(int i=startChunk + length; i<=endChunk; i++) {
				if (i < cl) {
					this.chunks[i] = null;
				}
				setChunkOffset(i, (i < offsetsLength) ? offsets[i] : 0);
			}
			invalidateCaches(startChunk, top, endChunk);
		} else {
			int length = (cells != null) ? cells.length : 0;
			int offsetsLength = (offsets != null) ? offsets.length : 0;
			for(int i=startChunk + length; i<=endChunk; i++) {
				for(int j=top; j<=bottom; j++) {
					put(i, j, null);
				}
			}
			for(int i=length -1; i>=0; i--) {
				int currentIndex = startChunk + i;
				// The snapshot's gap, e.g. top 10 and words[i] 4 place the piece from position 14;
				// positions top to 13 are cleared first.
				int start = top + ((i < offsetsLength) ? offsets[i] : 0);
				for(int j=start-1; j>=top; j--) {
					put(currentIndex, j, null);
				}
				int length3 = (cells[i] != null) ? cells[i].length : 0;
				for(int k=length3 -1; k>=0; k--) {
					put(currentIndex, start + k, cells[i][k]);
				}
				for(int k=start + length3; k<=bottom; k++) {
					put(currentIndex, k, null);
				}
			}
		}
	}

	/**
	 * Returns the same array when it is already long enough, so callers must use the return value;
	 * a new array keeps the old one's component type.
	 */
	private Object[] growArray(Object[] initial, int requiredLength) {
		if (requiredLength < 0) {
			return initial;
		}
		Object[] result;
		if (initial.length < requiredLength) {
			result = (Object[])Array.newInstance(initial.getClass().getComponentType(), requiredLength);
			System.arraycopy(initial, 0, result, 0, initial.length);
		} else {
			result = initial;
		}
		return result;
	}
	
	/**
	 * Same growth rule for the outer chunk array.
	 */
	private Object[][] growChunks(Object[][] initial, int requiredLength) {
		if (requiredLength < 0) {
			return initial;
		}
		Object[][] result;
		if (initial.length < requiredLength) {
			result = new Object[requiredLength][];
			System.arraycopy(initial, 0, result, 0, initial.length);
		} else {
			result = initial;
		}
		return result;
	}
	
	/**
	 * Same growth rule for int arrays; new slots start at 0.
	 */
	private int[] growInts(int[] initial, int requiredLength) {
		if (requiredLength < 0) {
			return initial;
		}
		int[] result;
		if (initial.length < requiredLength) {
			result = new int[requiredLength];
			System.arraycopy(initial, 0, result, 0, initial.length);
		} else {
			result = initial;
		}
		return result;
	}
	
	/**
	 * Object.clone copies fields only, so the clone gets its own maxCache and chunkOffsets but
	 * shares the chunks array and each chunk array with the original; a write through either shows
	 * in both until one replaces the array.
	 */
	@Override
	public Object clone() {
		try {
			ChunkedSparseArray n = (ChunkedSparseArray)super.clone();
			if (this.maxCache != null) {
				n.maxCache = (int[])this.maxCache.clone();
			}
			if (this.chunkOffsets != null) {
				n.chunkOffsets = (int[])this.chunkOffsets.clone();
			}
			return n;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Releases all storage; restore(null) rebuilds empty arrays, and capacityIndex reports -1
	 * meanwhile.
	 */
	void clear() {
		this.chunks = null;
		this.chunkOffsets = null;
		this.maxCache = null;
	}
}
