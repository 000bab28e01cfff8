/*
 * Carries the per-call decoding state for ContentLoader: the StreamReader, position and length
 * counters, a bounds rectangle and four working lists.
 */
package app.solid.content;

import app.solid.content.reader.StreamReader;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 解码过程中使用的状态数据。
 */
public class LoadState
{
	List entries;
	Rectangle bounds;
	long startPos;
	long endPos;
	long offset;
	long length;
	long limit;
	StreamReader reader;
	List blocks;
	List segments;
	List extras;
	boolean finished;

	/**
	 * Defaults: all counters 0, limit -1, no reader and empty lists.
	 */
	public LoadState()
	{
		this(0,0,0,0,-1,null);
	}

	public LoadState(long startPos, long endPos, long offset, long length, long limit, StreamReader reader)
	{
		this.startPos = startPos;
		this.endPos = endPos;
		this.offset = offset;
		this.length = length;
		this.limit = limit;
		this.reader = reader;

        this.entries = new ArrayList();
        this.blocks = new ArrayList();
        this.segments = new ArrayList();
        this.extras = new ArrayList();

        this.bounds = new Rectangle();
	}

	/**
	 * Clears and drops each list, and closes the reader only if it is still set. ContentLoader
	 * nulls the reader before calling this, so that branch is skipped there.
	 */
	public void release()
	{
		if (bounds != null)
			bounds = null;
        if (entries != null)
        {
            entries.clear();
            entries = null;
        }
        if (blocks != null)
        {
            blocks.clear();
            blocks = null;
        }
        if (segments != null)
        {
            segments.clear();
            segments = null;
        }

        if (reader != null)
        {
            reader.close();
            reader = null;
        }
        if (extras != null)
        {
            extras.clear();
            extras = null;
        }
	}

}
