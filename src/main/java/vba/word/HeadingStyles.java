/*
 * Exposes a heading-styles collection through paired methods: each public call passes its Impl
 * method's name, parameter types and boxed arguments to the inherited invoke and casts what comes
 * back, while the Impl records the call with writeLog.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class HeadingStyles extends OfficeBaseImpl {
	@SuppressWarnings("unused")
	private static final short clsid = 98;
	public HeadingStyles(Application application,Object parent) {
		super(application,parent);
	}
	public int getCount() {
		// The Integer cast is unboxed to int, so a null result from invoke would throw
		// NullPointerException here.
		return (Integer)invoke(this,"getCountImpl",null,null);
	}
	public int getCountImpl() {
		writeLog("HeadingStyles::getCount");
		return 0;
	}
	public HeadingStyle item(int level) {
		return (HeadingStyle)invoke(this,"itemImpl",new Class<?>[]{int.class},new Object[]{Integer.valueOf(level)});
	}
	public HeadingStyle itemImpl(int level) {
		writeLog("HeadingStyles::item(" + level + ")");
		return null;
	}
	public HeadingStyle add(Object rgbColor, int distanceAfter) {
		return (HeadingStyle)invoke(this,"addImpl",new Class<?>[]{Object.class,int.class},new Object[]{rgbColor,Integer.valueOf(distanceAfter)});
	}
	public HeadingStyle addImpl(Object rgbColor, int distanceAfter) {
		writeLog("HeadingStyles::add(" + rgbColor + "," + distanceAfter + ")");
		return null;
	}
}
