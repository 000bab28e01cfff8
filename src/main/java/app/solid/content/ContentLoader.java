/*
 * Decodes a byte cell into a DrawingGroup and reports the outcome in its type field: 0 after all
 * blocks decode, 1 for a nonzero lead value, 2 for empty input or a length mismatch, or a nonzero
 * code from AlignParams.readBlock. Each call builds a fresh LoadState to carry the reader and
 * releases it before returning.
 */
package app.solid.content;

import app.solid.content.reader.ReaderOps;
import app.solid.content.reader.StreamReader;

public class ContentLoader
{
	private static LoadState state;
	
	public ContentLoader()
	{
		
	}

	public static DrawingGroup load(AnimationListCell cell, boolean flag)
	{
		DrawingGroup drawingGroup = new DrawingGroup();
		boolean decodeResult = false;
		
		state = new LoadState();
		state.reader = new StreamReader(flag ? AnimationListCell.convert(cell) : cell);
		if (((int) state.reader.getLength()) == 0)
		{
			decodeResult = true;
			drawingGroup.type = 2;
		}
		
		while(!decodeResult)
		{
			final short leadBlock = (short) (int) ReaderOps.readValue(state.reader);
			if(leadBlock != 0)
			{
				drawingGroup.type = 1;
				drawingGroup.flagged = true;
				decodeResult = true;
			}
			else
			{
				// After a zero lead value, the next value must equal the bytes still unread, for
				// example 120 when the length is 128 and the offset after this read is 8. Any
				// other value ends decoding with type 2.
				if(ReaderOps.readValue(state.reader) != state.reader.getLength() - state.reader.getOffset())
				{
					drawingGroup.type = 2;
					decodeResult = true;
				}
				else
				{
					drawingGroup.flagged = false;
					// Blocks are read until the stream ends or a block returns a nonzero code,
					// which becomes the group's type.
					while(!state.reader.isAtEnd() && !decodeResult)
					{
						drawingGroup.type = AlignParams.readBlock(state, drawingGroup);
						if(drawingGroup.type != 0)
							decodeResult = true;
					}
					decodeResult = true;
				}
			}
		}
		
		state.reader.close();
		state.reader = null;
		if (drawingGroup.type != 0)
		{
			state.release();
			state = null;
			return drawingGroup;
		}
		else
		{
			state.release();
			state = null;
			return drawingGroup;
		}
	}
	
	public static DrawingGroup loadAlternate(AnimationListCell cell, boolean decompress)
	{
		return null;
	}

	public static DrawingGroup loadFallback(AnimationListCell cell, boolean decompress)
	{
		return null;
	}

	public static boolean isSupported()
	{
		return false;
	}
}
