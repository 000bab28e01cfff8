/*
 * Wraps a frame collection as a scriptable collection. add and delete go through invoke to their
 * Impl methods, while getCount and item read the collection directly. Each call to add or item
 * builds a new Frame around a record and a shape.
 */
package vba.word;

import tools.graphics.shape.ShapeBase;

import vba.office.OfficeBaseImpl;

public class Frames extends OfficeBaseImpl
{
	private static final short clsid = 0x58;
	private FrameCollection frames;

	public Frames(Application application, Object parent, FrameCollection mFrames)
	{
		super(application, parent);
		this.frames = mFrames;
	}

	public Frame add(Range range)
	{
		return (Frame)invoke(this, "addImpl", new Class[] { Range.class},
			new Object[] {range});
	}

	public Frame addImpl(Range range)
	{
		writeLog("Frames::add(" + range + ")");
		FrameRecord frame = frames.add(range.getMRange());
        // The shape comes from the range's shape range, not from the newly added record.
        ShapeBase shape = range.getShapeRange().getMShape();
        Frame frame2 = new Frame((Application)getApplication(), getParent(), shape,frame);
		return frame2;
	}

	public int getCount()
	{
		writeLog("Frames::getCount");
		return frames.getCount();
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		frames.delete();
	}

	public Frame item(int index)
	{
		writeLog("Frames::item(" + index + ")");
		// Indexing is 1-based and returns null outside 1 to count: with three frames, index 3
		// reads getItem(2), while 0 or 4 gives null.
		if(index < 1 || index > getCount())
		{
			return null;
		} else
		{
			FrameRecord frame = frames.getItem(index - 1);
            // The shape is read from the frame's own range and cast to ShapeBase.
            ShapeBase shape =(ShapeBase) frame.getRange().getShape();
            Frame frame2 = new Frame((Application)getApplication(), getParent(),shape, frame);
			return frame2;
		}
	}
}
