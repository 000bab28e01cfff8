/*
 * Presents slide show settings in the VBA object-model style and stores them in an ActionTarget2
 * setting object. Each public accessor passes an Impl method name, its parameter types and its
 * arguments to invoke, and casts the result. The Impl method logs the call and converts between
 * VBA constants and internal values: MsoTriState -1/0 against booleans, and 1-based range and
 * show-type constants against 0-based ones. Slide positions are checked against the parent
 * Presentation's slide count. The class also acts as the IColorFormat owner of the pointer
 * ColorFormat, mapping that color onto the stored pen color.
 */
package vba.powerpoint;

import tools.slideshow.setting.ActionTarget2;

import java.awt.Color;

import vba.office.OfficeBaseImpl;

public class SlideShowSettings extends OfficeBaseImpl implements IColorFormat {
	/**
	 * Receives every converted value written by the setters; assigned once in the constructor and
	 * never replaced.
	 */
	private ActionTarget2 mSlideShowSetting;
	/**
	 * Created on first request and then reused, so every caller gets the same collection.
	 */
	private NamedSlideShows namedSlideShows;
	private ColorFormat colorFormat;
	
	private final static short clsid=4170;
	
	public SlideShowSettings(Object application,Presentation pres,ActionTarget2 at) {
		// The presentation becomes the parent; later code casts getParent() to Presentation to
		// read slide counts and to run the show, so the parent must stay a Presentation.
		super(application,pres);
		mSlideShowSetting=at;
	}
	
	//返回或设置幻灯片放映的换片方式。
	//参数无
	public int getAdvanceMode(){
		// The string and the null type array name the Impl method, so a change to
		// getAdvanceModeImpl's name or signature must be mirrored here; the same pairing holds for
		// every invoke call below.
		return (Integer)invoke(this, "getAdvanceModeImpl", null, null);
	}
	public int getAdvanceModeImpl(){
		writeLog("SlideShowSettings::getAdvanceMode");
		// Only two values come back: 1 when rehearsed timings are used, otherwise 3.
		return mSlideShowSetting.isUseTimings()?1:3;
	}
	//参数AdvanceMode  Long 型
	public void setAdvanceMode(int AdvanceMode){
		invoke(this, "setAdvanceModeImpl", new Class[]{int.class}, new Object[]{AdvanceMode});
	}
	public void setAdvanceModeImpl(int AdvanceMode){
		writeLog("SlideShowSettings::setAdvanceMode("+AdvanceMode+")");
	    // Modes 2 and 3 both clear timings, so setting 2 reads back as 3; a value outside 1 to 3
	    // leaves the setting unchanged.
	    switch (AdvanceMode)
	{
		case 1:
			//按排练时间自动换片
			mSlideShowSetting.setUseTimings(true);
			break;
		case 2:
			mSlideShowSetting.setUseTimings(false);
			break;
		case 3:
			mSlideShowSetting.setUseTimings(false);
			break;
	    }
	}
	//返回或设置一个 Long 值，代表结束此次幻灯片放映的幻灯片位置 参数无
	public int getEndingSlide(){
		return (Integer)invoke(this, "getEndingSlideImpl", null, null);
	}
	public int getEndingSlideImpl(){
		writeLog("SlideShowSettings::getEndingSlide");
		return mSlideShowSetting.getEndSlide();
	}
	//参数EndingSlide  Long 型
	public void setEndingSlide(int EndingSlide){
		invoke(this, "setEndingSlideImpl", new Class[]{int.class}, new Object[]{EndingSlide});
	}
	public void setEndingSlideImpl(int EndingSlide){
		writeLog("SlideShowSettings::setEndingSlide("+EndingSlide+")");
		Presentation ppt=(Presentation)getParent();
		// Out-of-range positions are dropped without error: with 5 slides, 0 or 6 leaves the end
		// slide as it was.
		if (EndingSlide>=1 && EndingSlide<=ppt.getSlides().getCount()){
			mSlideShowSetting.setEndSlide(EndingSlide);
		}
	}
	//返回或设置一个值，指定演示是否反复持续进行，直到用户按
	//逃逸(退出). 参数无
	public int getLoopUntilStopped(){
		return (Integer)invoke(this, "getLoopUntilStoppedImpl", null, null);
	}
	public int getLoopUntilStoppedImpl(){
		writeLog("SlideShowSettings::getLoopUntilStopped");
		// ~0 is -1, the MsoTriState true value.
		return mSlideShowSetting.isLoop()?~0:0;
	}
	//参数LoopUntilStopped  Boolean 型
	public void setLoopUntilStopped(int LoopUntilStopped){
		invoke(this, "setLoopUntilStoppedImpl", new Class[]{int.class}, new Object[]{LoopUntilStopped});
	}
	public void setLoopUntilStoppedImpl(int LoopUntilStopped){
		writeLog("SlideShowSettings::setLoopUntilStopped("+LoopUntilStopped+")");
		// Only exactly -1 turns looping on; 1 or any other nonzero value turns it off.
		mSlideShowSetting.setLoop(LoopUntilStopped==~0);
	}
	//返回 NamedSlideShows 对象，该对象代表演示中的自定义放映
    // 参数无
	public NamedSlideShows getNamedSlideShows(){
		return (NamedSlideShows)invoke(this, "getNamedSlideShowsImpl", null, null);
	}
	public NamedSlideShows getNamedSlideShowsImpl(){
		writeLog("SlideShowSettings::getNamedSlideShows");
		// This settings object is passed as the collection's parent.
		if (namedSlideShows==null) namedSlideShows=new NamedSlideShows(getApplication(),this);
		return namedSlideShows;
	}
	//返回与演示相关的 ColorFormat 对象
    // 参数无
	public ColorFormat getPointerColor(){
		 return (ColorFormat)invoke(this, "getPointerColorImpl", null, null);
	}
	public ColorFormat getPointerColorImpl(){
		writeLog("SlideShowSettings::getPointerColor");
		// This object is handed to the ColorFormat as its IColorFormat owner; the color methods at
		// the end of the class serve it.
		if (colorFormat==null) colorFormat=new ColorFormat(getApplication(),this);
		return colorFormat;
	}
	//返回或设置演示的幻灯片范围 参数无
	public int getRangeType(){
		return (Integer)invoke(this, "getRangeTypeImpl", null, null);
	}
	public int getRangeTypeImpl(){
		writeLog("SlideShowSettings::getRangeType");
		// Internal range types are 0-based, so adding 1 yields the constants 1 to 3; internal 2
		// gives 3, the value getSlideShowNameImpl tests for.
		return mSlideShowSetting.getRangeType()+1;
	}
	//参数 RangeType 取值 1 到 3
	public void setRangeType(int RangeType){
		invoke(this, "setRangeTypeImpl", new Class[]{int.class}, new Object[]{RangeType});
	}
	public void setRangeTypeImpl(int RangeType){
		writeLog("SlideShowSettings::setRangeType("+RangeType+")");
		// Values outside 1 to 3 are rejected before anything is written.
		if (RangeType<1 || RangeType>3) return;
		mSlideShowSetting.setRangeType(RangeType-1);
		// Range type 2 resets the range to the whole deck through the public setters, which apply
		// their own 1-to-count check. With no slides the count is 0, so both calls are ignored and
		// the old bounds remain.
		if (RangeType==2){
			Presentation ppt=(Presentation)getParent();
			setStartingSlide(1);
			setEndingSlide(ppt.getSlides().getCount());
		}
	}
	//返回或设置一个 MsoTriState 常数，它指定手动运行幻灯片放映时是否显示放映窗口中的媒体控件
    //参数无
	public int getShowMediaControls(){
		return (Integer)invoke(this, "getShowMediaControlsImpl", null, null);
	}
	public int getShowMediaControlsImpl(){
		writeLog("SlideShowSettings::getShowMediaControls");
		return 0;
	}
	//参数  ShowMediaControls MsoTriState 常数
	public void setShowMediaControls(int ShowMediaControls){
		invoke(this, "setShowMediaControlsImpl", new Class[]{int.class}, new Object[]{ShowMediaControls});
	}
	public void setShowMediaControlsImpl(int ShowMediaControls){
		writeLog("SlideShowSettings::setShowMediaControls("+ShowMediaControls+")");
	}
	//返回或设置一个 MsoTriState 常数，它指定在演讲者手动运行幻灯片放映时是否显示此演讲者视图。
	public int getShowPresenterView(){
		return (Integer)invoke(this, "getShowPresenterViewImpl", null, null);
	}
	public int getShowPresenterViewImpl(){
		writeLog("SlideShowSettings::getShowPresenterView");
		return 0;
	}
	//参数  ShowPresenterView MsoTriState 常数
	public void setShowPresenterView(int ShowPresenterView){
		invoke(this, "setShowPresenterViewImpl", new Class[]{int.class}, new Object[]{ShowPresenterView});
	}
	public void setShowPresenterViewImpl(int ShowPresenterView){
		writeLog("SlideShowSettings::setShowPresenterView("+ShowPresenterView+")");
	}
	//返回或设置一个 MsoTriState 常数，它指定在手动放映幻灯片时是否默认显示放映窗口中的滚动框。
	public int getShowScrollbar(){
		return (Integer)invoke(this, "getShowScrollbarImpl", null, null);
	}
	public int getShowScrollbarImpl(){
		writeLog("SlideShowSettings::getShowScrollbar");
		return 0;
	}
	//参数  ShowScrollbar MsoTriState 常数
	public void setShowScrollbar(int ShowScrollbar){
		invoke(this, "setShowScrollbarImpl", new Class[]{int.class}, new Object[]{ShowScrollbar});
	}
	public void setShowScrollbarImpl(int ShowScrollbar){
		writeLog("SlideShowSettings::setShowScrollbar("+ShowScrollbar+")");
	}
	//返回或设置表示放映类型的 PpSlideShowType 常数。
	public int getShowType(){
		return (Integer)invoke(this, "getShowTypeImpl", null, null);
	}
	public int getShowTypeImpl(){
		writeLog("SlideShowSettings::getShowType");
		//内部值从 0 开始，常数从 1 开始
		switch(mSlideShowSetting.getShowType())
	    {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		}
		// Reached for any internal show type other than 0, 1 and 2.
		return 1;
	}
	//参数 ShowType PpSlideShowType 常数
	public void setShowType(int ShowType){
		invoke(this, "setShowTypeImpl", new Class[]{int.class}, new Object[]{ShowType});
	}
	public void setShowTypeImpl(int ShowType){
		writeLog("SlideShowSettings::setShowType("+ShowType+")");
		// Starts at 0, so an unknown constant such as 4 is stored as internal 0 and reads back as
		// 1.
		int showtype=0;
		switch (ShowType)
	    {
		case 1:
			showtype=0;
			break;
		case 2:
			showtype=1;
			break;
		case 3:
			showtype=2;
			break;
	    }
		mSlideShowSetting.setShowType(showtype);
	}
	//返回或设置一个 MsoTriState 常数，它指定在放映中是否包含动画。如果此属性的值为msoTrue，则动画出现在放映中；否则不包含。 参数无
	public int getShowWithAnimation(){
		return (Integer)invoke(this, "getShowWithAnimationImpl", null, null);
	}
	public int getShowWithAnimationImpl(){
		writeLog("SlideShowSettings::getShowWithAnimation");
		// The stored flag records the absence of animation, so it is inverted: a set flag gives 0
		// (msoFalse), a clear one -1 (msoTrue).
		return mSlideShowSetting.isNoAnimation()?0:-1;
	}
	//参数 ShowWithAnimation  MsoTriState 常数
	public void setShowWithAnimation(int ShowWithAnimation){
		invoke(this, "setShowWithAnimationImpl", new Class[]{int.class}, new Object[]{ShowWithAnimation});
	}
	public void setShowWithAnimationImpl(int ShowWithAnimation){
		writeLog("SlideShowSettings::setShowWithAnimation("+ShowWithAnimation+")");
		// Only 0 disables animation; any other value, including 1, enables it.
		mSlideShowSetting.setNoAnimation(ShowWithAnimation==0);
	}
	//返回或设置一个 MsoTriState 常数，它指定幻灯片放映是否包含旁白。
	public int getShowWithNarration(){
		return (Integer)invoke(this, "getShowWithNarrationImpl", null, null);
	}
	public int getShowWithNarrationImpl(){
		writeLog("SlideShowSettings::getShowWithNarration");
		return mSlideShowSetting.isNoNarration()?0:-1;
	}
	//参数 ShowWithNarration  MsoTriState 常数
	public void setShowWithNarration(int ShowWithNarration){
		invoke(this, "setShowWithNarrationImpl", new Class[]{int.class}, new Object[]{ShowWithNarration});
	}
	public void setShowWithNarrationImpl(int ShowWithNarration){
		writeLog("SlideShowSettings::setShowWithNarration("+ShowWithNarration+")");
		// Same inverted mapping as the animation pair: only 0 stores no-narration.
		mSlideShowSetting.setNoNarration(ShowWithNarration==0);
	}
	//返回或设置一个 String值，代表一次幻灯片放映的名称。范围类型不是自定义放映时返回空串。 参数无
	public String getSlideShowName(){
		return (String)invoke(this, "getSlideShowNameImpl", null, null);
	}
	public String getSlideShowNameImpl(){
		writeLog("SlideShowSettings::getSlideShowName");
		// Calls the public getRangeType, so the check passes through invoke and the +1 mapping;
		// the stored name is returned only for range type 3.
		if (getRangeType()==3) return mSlideShowSetting.getShowName();
		return "";
	}
	//参数  SlideShowName String值。
	public void setSlideShowName(String SlideShowName){
		invoke(this, "setSlideShowNameImpl", new Class[]{String.class}, new Object[]{SlideShowName});
	}
	public void setSlideShowNameImpl(String SlideShowName){
		writeLog("SlideShowSettings::setSlideShowName("+SlideShowName+")");
		// The name is stored whatever the current range type, but the getter shows it only once
		// the range type is 3.
		mSlideShowSetting.setShowName(SlideShowName);
	}
	//返回或设置一个 Long 值，代表开始此次幻灯片放映的幻灯片位置。演示中第一张幻灯片的位置为 1。超出范围的值被忽略。 参数无
	public int getStartingSlide(){
		return (Integer)invoke(this, "getStartingSlideImpl", null, null);
	}
	public int getStartingSlideImpl(){
		writeLog("SlideShowSettings::getStartingSlide");
		return mSlideShowSetting.getStartSlide();
	}
	//参数 StartingSlide   Long 型
	public void setStartingSlide(int StartingSlide){
		invoke(this, "setStartingSlideImpl", new Class[]{int.class}, new Object[]{StartingSlide});
	}
	public void setStartingSlideImpl(int StartingSlide){
		writeLog("SlideShowSettings::setStartingSlide("+StartingSlide+")");
		Presentation ppt=(Presentation)getParent();
		// Same 1-to-slide-count check as setEndingSlideImpl; other values are ignored without
		// error.
		if (StartingSlide>=1 && StartingSlide<=ppt.getSlides().getCount()){
			mSlideShowSetting.setStartSlide(StartingSlide);
		}
	}
	//执行由 SlideShowSettings 对象设置的放映
	//返回 SlideShowWindow 对象
	public SlideShowWindow run(){
		return (SlideShowWindow)invoke(this, "runImpl", null, null);
	}
	public SlideShowWindow runImpl(){
		writeLog("SlideShowSettings::run");
		Presentation ppt=(Presentation)getParent(); 
		// Starts the show through the presentation's editor first, then returns the presentation's
		// SlideShowWindow.
		ppt.getMPresentation().getEditor().getSlideShow().start();
		return ppt.getSlideShowWindow();
	}
//	IColorFormat 接口
	@Override
	public Color getObjectColor(ColorFormat ColorFormat){
		return (Color)invoke(this, "getObjectColorImpl",new Class[]{ColorFormat.class}, new Object[]{ColorFormat});
	}
	public Color getObjectColorImpl(ColorFormat ColorFormat){
		// Returns the stored pen color whichever ColorFormat is passed.
		return mSlideShowSetting.getPenColor();
	}
	//参数 SetColor 长整型
	@Override
	public void setObjectColor(ColorFormat ColorFormat,int SetColor){
		invoke(this, "setObjectColorImpl",new Class[]{ColorFormat.class,int.class},new Object[]{ColorFormat,SetColor});
	}
	public void setObjectColorImpl(ColorFormat ColorFormat,int SetColor){
		// java.awt.Color(int) reads the low 24 bits as 0xRRGGBB with full opacity, so 0xFF0000
		// gives red and the top byte is discarded.
		mSlideShowSetting.setPenColor(new Color(SetColor));
	}
	@Override
	public Color getDefaultColor(ColorFormat ColorFormat){
		return (Color)invoke(this, "getDefaultColorImpl",new Class[]{ColorFormat.class}, new Object[]{ColorFormat});
	}
	public Color getDefaultColorImpl(ColorFormat ColorFormat){
		// Black is the fixed default reported for the pointer color.
		return Color.BLACK;
	}
}
