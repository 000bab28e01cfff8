/*
 * Event value object carrying an index, flags, and start, end and duration times. It is built to
 * be reused: reset re-targets the inherited source field and sets the timing values in one call,
 * and clearSource drops the source reference.
 */
package app.text.run;

import java.util.EventObject;

/**
 * 布局与渲染时间值对象
 */
public class LayoutEvent extends EventObject {
	private int flags;
	private int index;
	private long startTime;
	private long endTime;
	private long duration;

	/**
	 * These fields are public and not touched by reset, so they keep their values when the event
	 * is reused.
	 */
	public long anchorTime;
	public long lastTime;
	public long peakTime;
	public long finishTime;

	private static final long serialVersionUID = -4366323836859155993L;
	
	public LayoutEvent(Object source) {
		super(source);
	}

	public LayoutEvent(Object source, int index) {
		super(source);
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}
	
	public long getStart(){
		return startTime;
	} 
	
	public long getEnd(){
		return endTime;
	}

	public long getDuration(){
		return duration;
	}

	public void reset(Object source, int index, long start, long end, long duration){
		// Assigns the inherited source field directly, so unlike the constructors it accepts null.
		this.source = source;
		this.index = index;
		this.startTime = start;
		this.endTime = end;
		this.duration = duration;
	}

	public void clearSource(){
		this.source = null;
	}

	public int getFlags(){
		return flags;
	}

	public void setFlags(int flags){
		this.flags = flags;
	}
}
