package vba.word;

import tools.word.model.Host;

/**
 * The frames of a range of a text document, as Frames reads them: Range.getFrames hands the
 * document's frame set of the range in (app.bridge.BookmarkRangeSet, built from the range's
 * editor and the range).
 */
public interface FrameCollection
{
	/** Puts a frame around the given range and returns it. */
	FrameRecord add(Host range);

	/** The number of frames in the range. */
	int getCount();

	/** Removes every frame of the range. */
	void delete();

	/** The frame at the 0-based index. */
	FrameRecord getItem(int index);
}
