/*
 * Exposes a slide's transition properties in the VBA object-model style on top of a Binder setting
 * object. Most accessors pass their Impl method name and arguments to invoke, and the Impl method
 * logs the call. The click-advance setter and the speed accessors are the ones that reach the
 * Binder. Setting a speed also derives a transition duration from it.
 */
package vba.powerpoint;

import tools.slideshow.setting.Binder;

import vba.office.OfficeBaseImpl;

public class SlideShowTransition extends OfficeBaseImpl {
	/**
	 * Transition settings for this slide; assigned in the constructor and not replaced.
	 */
	private Binder mSlideTransitionSetting;
	
	private final static short clsid=4171;
	
	public SlideShowTransition(Object application,Object parent,Binder mSlideTransitionSetting){
		super(application,parent);
		this.mSlideTransitionSetting=mSlideTransitionSetting;
	}
	
	//返回或设置一个 MsoTriState 常数，它指定是否通过单击鼠标或按键来推进幻灯片。
	public int getAdvanceOnClick(){
		// As in the other accessors, the method name string and the Class array must match the
		// Impl method's name and signature.
		return (Integer)invoke(this, "getAdvanceOnClickImpl", null, null);
	}
	public int getAdvanceOnClickImpl(){
		writeLog("SlideShowTransition::getAdvanceOnClick");
		return 0;
	}
	//参数 AdvanceOnClick MsoTriState 常数
	public void setAdvanceOnClick(int AdvanceOnClick){
		invoke(this, "setAdvanceOnClickImpl", new Class[]{int.class}, new Object[]{AdvanceOnClick});
	}
	public void setAdvanceOnClickImpl(int AdvanceOnClick){
		writeLog("SlideShowTransition::setAdvanceOnClick("+AdvanceOnClick+")");
		// Only -1 (msoTrue) enables click advance; 0, 1 or any other value disables it.
		mSlideTransitionSetting.setAdvanceOnClick(AdvanceOnClick==-1);
	}
	//返回或设置一个 MsoTriState 常数，它指定是否在一段固定时间后推进幻灯片。
	public int getAdvanceOnTime(){
		return (Integer)invoke(this, "getAdvanceOnTimeImpl", null, null);
	}
	public int getAdvanceOnTimeImpl(){
		writeLog("SlideShowTransition::getAdvanceOnTime");
		return 0;
	}
	//参数  AdvanceOnTime MsoTriState 常数
	public void setAdvanceOnTime(int AdvanceOnTime){
		invoke(this, "setAdvanceOnTimeImpl", new Class[]{int.class}, new Object[]{AdvanceOnTime});
	}
	public void setAdvanceOnTimeImpl(int AdvanceOnTime){
		writeLog("SlideShowTransition::setAdvanceOnTime("+AdvanceOnTime+")");
	}
	//返回或设置之前推进幻灯片的延迟时间（以秒为单位）。
	public float getAdvanceTime(){
		return (Float)invoke(this, "getAdvanceTimeImpl", null, null);
	}
	public float getAdvanceTimeImpl(){
		writeLog("SlideShowTransition::getAdvanceTime");
		return 0;
	}
	//参数  AdvanceTime 指定在推进前等待的时间（以秒为单位）。
	public void setAdvanceTime(float AdvanceTime){
		invoke(this, "setAdvanceTimeImpl", new Class[]{float.class}, new Object[]{AdvanceTime});
	}
	public void setAdvanceTimeImpl(float AdvanceTime){
		writeLog("SlideShowTransition::setAdvanceTime("+AdvanceTime+")");
	}
	//返回或设置幻灯片切换效果的持续时间，单位为秒。
	public float getDuration(){
		// Unlike its neighbours, calls the Impl method directly instead of going through invoke.
		return getDurationImpl();
	}
	public float getDurationImpl(){
		writeLog("SlideShowTransition::getDuration");
		return 0;
	}
	//参数 Duration 指定幻灯片切换的持续时间（以秒为单位）。
	public void setDuration(float Duration){
		// Also a direct call, and this is the path setSpeedImpl uses.
		setDurationImpl(Duration);
	}
	public void setDurationImpl(float Duration){
		writeLog("SlideShowTransition::setDuration("+Duration+")");
	}
	//返回或设置 PpEntryEffect 常数指定的幻灯片切换效果。
	public int getEntryEffect(){
		return (Integer)invoke(this, "getEntryEffectImpl", null, null);
	}
	public int getEntryEffectImpl(){
		writeLog("SlideShowTransition::getEntryEffect");
		return 0;
	}
	//参数  EntryEffect PpEntryEffect
	public void setEntryEffect(int EntryEffect/*Long*/){
		invoke(this, "setEntryEffectImpl", new Class[]{int.class}, new Object[]{EntryEffect});
	}
	public void setEntryEffectImpl(int EntryEffect/*Long*/){
		writeLog("SlideShowTransition::setEntryEffect("+EntryEffect+")");
	}
	//返回或设置一个 MsoTriState 常数，它指定幻灯片在程序转入幻灯片放映时是否为隐藏状态。
	public int getHidden(){
		return (Integer)invoke(this, "getHiddenImpl", null, null);
	}
	public int getHiddenImpl(){
		writeLog("SlideShowTransition::getHidden");
		return 0;
	}
	//参数 Hidden MsoTriState 常数
	public void setHidden(int Hidden){
		invoke(this, "setHiddenImpl", new Class[]{int.class}, new Object[]{Hidden});
	}
	public void setHiddenImpl(int Hidden){
		writeLog("SlideShowTransition::setHidden("+Hidden+")");
	}
	//返回或设置一个 MsoTriState 常数，它指定幻灯片显示期间是否继续播放写入声音效果。
	public int getLoopSoundUntilNext(){
		return (Integer)invoke(this, "getLoopSoundUntilNextImpl", null, null);
	}
	public int getLoopSoundUntilNextImpl(){
		writeLog("SlideShowTransition::getLoopSoundUntilNext");
		return 0;
	}
	//参数 LoopSoundUntilNext MsoTriState 常数
	public void setLoopSoundUntilNext(int LoopSoundUntilNext){
		invoke(this, "setLoopSoundUntilNextImpl", new Class[]{int.class}, new Object[]{LoopSoundUntilNext});
	}
	public void setLoopSoundUntilNextImpl(int LoopSoundUntilNext){
		writeLog("SlideShowTransition::setLoopSoundUntilNext("+LoopSoundUntilNext+")");
	}
	//返回 SoundEffect 对象，包含数据以指定幻灯片转换中包含的声音效果。
	public SoundEffect getSoundEffect(){
		return (SoundEffect)invoke(this, "getSoundEffectImpl", null, null);
	}
	public SoundEffect getSoundEffectImpl(){
		writeLog("SlideShowTransition::getSoundEffect");
		return null;
	}
	//返回或设置幻灯片切换的速度。
	public int getSpeed(){
		return (Integer)invoke(this, "getSpeedImpl", null, null);
	}
	public int getSpeedImpl(){
		writeLog("SlideShowTransition::getSpeed");
		// Returns the stored speed as it is, with no mapping between constants and internal
		// values.
		return mSlideTransitionSetting.getSpeed();
	}
	//参数 Speed PpTransitionSpeed 常数
	public void setSpeed(int Speed){
		invoke(this, "setSpeedImpl", new Class[]{int.class}, new Object[]{Speed});
	}
	public void setSpeedImpl(int Speed){
		writeLog("SlideShowTransition::setSpeed("+Speed+")");
		// The speed is stored before any duration is derived, and it is stored even when it lies
		// outside 1 to 3.
		mSlideTransitionSetting.setSpeed(Speed);
		// Speeds 1, 2 and 3 map to durations of 1, 0.75 and 0.5 seconds; any other value sets no
		// duration.
		switch (Speed){
		    case 1:
			    // setDuration is a direct call, so this nested step does not pass through invoke.
			    setDuration(1);
			    break;
		    case 2:
			    setDuration(0.75f);
		    	break;
		    case 3:
		    	setDuration(0.5f);
		    	break;
		}
	}
}
