/*
 * Wraps a top/bottom-N conditional-format rule held in a Config, adding rank, top/bottom and
 * percent properties to those inherited from FormatCondition. The rule keeps the top/bottom choice
 * and the percent mode in one type code. The non-percent codes 8 and 9 pair with the percent codes
 * 10 and 11. The get/set pair translates between that code and the exposed constant through
 * FormatConditions. Each public method dispatches through invoke to its Impl twin. The overridden
 * Impl methods log under the Top10 name and call the FormatCondition version.
 */
package vba.excel;

import tools.sheet.condition.rule.Config;

import vba.office.MacroRunException;

public class Top10 extends FormatCondition
{
	private static final short clsid = 2204;
	
	// 定义条件格式规则对象
	Config mCondition;
	
	// 定义条件的填充颜色对象
	Interior interior;
	
	public Top10(Application application, Object parent, Config mCondition) 
	{
		super(application, parent, mCondition);
		// The same Config is handed to FormatCondition and also kept here for the Top10-specific
		// accessors.
		this.mCondition = mCondition;
	}
	
	/**
	 * 获取表示指定区域中有前 N 项显示的值。可读可写。
	 * @return
	 */
	public int getRank() 
	{
		return (Integer) this.invoke(this, "getRankImpl", null, null);
	}
	
	public int getRankImpl() 
	{
		this.writeLog("Top10::getRank");
		return mCondition.getRank();
	}
	
	/**
	 * 设置表示指定区域中有前 N 项显示的值。可读可写。
	 * @param rank
	 */
	public void setRank(int rank) 
	{
		this.invoke(this, "setRankImpl", new Class<?>[] {int.class}, new Object[] {rank});
	}
	
	public void setRankImpl(int rank) 
	{
		this.writeLog("Top10::setRank(" + rank + ")");
		// Accepts 0 to 1000 inclusive. Anything outside that range, such as 1001 or -1, throws
		// MacroRunException and leaves the rank unchanged.
		if (rank >= 0 && rank <= 1000) {
			mCondition.setRank(rank);
		} else {
			throw new MacroRunException("\u53c2\u6570\u5fc5\u987b\u5728 1\uff5e1000 \u8303\u56f4\u5185\u6709\u6548");
		}
	}
	
	/**
	 * 获取或设置一个表示选择前 X 项或后 X 项的常量。可读可写
	 * @return
	 */
	public int getTopBottom() 
	{
		return (Integer) this.invoke(this, "getTopBottomImpl", null, null);
	}
	
	public int getTopBottomImpl() 
	{
		this.writeLog("Top10::getTopBottom");
		// In percent mode, the stored 10 and 11 are folded back to 8 and 9 before conversion, so
		// both modes go through the same mapping; other codes pass through unchanged.
		int type = mCondition.getTopBottomType();
		if (this.getPercent()) {
			switch (type) {
				case 10:
					type = 8;
					break;
				case 11:
					type = 9;
					break;
			}
		}
		return FormatConditions.transTopBottomTypeToMS(type);
	}
	
	/**
	 * 获取或设置一个表示选择前 X 项或后 X 项的常量。可读可写
	 * @param topBottom
	 */
	public void setTopBottom(int topBottom) 
	{
		this.invoke(this, "setTopBottomImpl", new Class<?>[] {int.class}, new Object[] {topBottom});
	}
	
	public void setTopBottomImpl(int topBottom) 
	{
		this.writeLog("Top10::setTopBottom(" + topBottom + ")");
		// Converts first, then rejects any result other than 8 or 9 with MacroRunException, so
		// only the two non-percent codes are accepted as input.
		int type = FormatConditions.transTopBottomTypeToEio(topBottom);
		if (type < 8 || type > 9) {
			throw new MacroRunException("\u5e38\u91cf\u4e0d\u5b58\u5728: " + type);
		}
		// Percent mode then moves 8 to 10 and 9 to 11 before storing, the inverse of the fold in
		// getTopBottomImpl.
		if (this.getPercent()) {
			switch (type) {
				case 8:
					type = 10;
					break;
				case 9:
					type = 11;
					break;
			}
		}
		mCondition.setTopBottomType(type);
	}
	
	/**
	 * 如果设置为 true，则表示前面或后面条件显示的值是百分比而不是项数。
	 * @return
	 */
	public boolean getPercent() 
	{
		return (Boolean) this.invoke(this, "getPercentImpl", null, null);
	}

	public boolean getPercentImpl() 
	{
		this.writeLog("Top10::getPercent");
		return mCondition.isPercent();
	}
	
	/**
	 * 设置如果设置为 true，则表示前面或后面条件显示的值是百分比而不是项数。
	 * @param percent
	 */
	public void setPercent(boolean percent)
	{
		this.invoke(this, "setPercentImpl", new Class<?>[] {boolean.class}, new Object[] {percent});
	}
	
	public void setPercentImpl(boolean percent) 
	{
		this.writeLog("Top10::setPercent(" + percent + ")");
		// Nothing is done when the flag already matches, so the type code is not rewritten.
		if (Boolean.valueOf(this.getPercent()).equals(percent)) {
			return;
		}
		// The constant must be read while the old flag is still set, because getTopBottom folds
		// codes by the current flag. setTopBottom runs after the flag changes, so the code is
		// re-encoded for the new mode. Example: stored 8 with percent off; setPercent(true) reads
		// 8's constant, sets the flag, and then stores 10.
		int topBottom = this.getTopBottom();
		mCondition.setPercent(percent);
		this.setTopBottom(topBottom);
	}
	
	/**
	 * 获取条件的适用范围。可读。
	 * @return
	 */
	@Override
	public Range getAppliesTo() 
	{
		return (Range) this.invoke(this, "getAppliesToImpl", null, null);
	}
		
	@Override
	public Range getAppliesToImpl() 
	{
		this.writeLog("Top10::getAppliesTo");
		// Logs under the Top10 name and defers to FormatCondition; the overrides that follow use
		// the same pattern.
		return super.getAppliesTo();
	}
	
	/**
	 * 删除条件格式。
	 */
	@Override
	public void delete() 
	{
		this.invoke(this, "deleteImpl", null, null);
	}
	
	@Override
	public void deleteImpl() 
	{
		this.writeLog("Top10::delete");
		super.delete();
	}
	
	/**
	 * 修改条件的适用范围。
	 * @param appliesTo 为新的适用范围
	 */
	@Override
	public void modifyAppliesToRange(Range appliesTo) 
	{
		this.invoke(this, "modifyAppliesToRangeImpl", new Class<?>[] {Range.class}, new Object[] {appliesTo});
	}
	
	@Override
	public void modifyAppliesToRangeImpl(Range appliesTo) 
	{
		this.writeLog("Top10::modifyAppliesToRange(" + appliesTo + ")");
		super.modifyAppliesToRange(appliesTo);
	}
	
	/**
	 * 返回或设置这个条件格式的计算优先级。可读可写。
	 * @return
	 */
	@Override
	public int getPriority() 
	{
		return (Integer) this.invoke(this, "getPriorityImpl", null, null);
	}
	
	@Override
	public int getPriorityImpl() 
	{
		this.writeLog("Top10::getPriority");
		return super.getPriority();
	}

	/**
	 * 返回或设置这个条件格式的计算优先级。可读可写。
	 * @param priority 指定新条件格式的优先级值。
	 */
	@Override
	public void setPriority(int priority) 
	{
		this.invoke(this, "setPriorityImpl", new Class<?>[] {int.class}, new Object[] {priority});
	}
	
	@Override
	public void setPriorityImpl(int priority) 
	{
		this.writeLog("Top10::setPriority(" + priority + ")");
		super.setPriority(priority);
	}
	
	/**
	 * 设置第一优先级的条件格式。
	 */
	@Override
	public void setFirstPriority() 
	{
		this.invoke(this, "setFirstPriorityImpl", null, null);
	}
	
	@Override
	public void setFirstPriorityImpl() 
	{
		this.writeLog("Top10::setFirstPriority");
		super.setFirstPriority();
	}
	
    /**
     * 设置最后优先级的条件格式。
     */
    @Override
    public void setLastPriority() 
    {
		this.invoke(this, "setLastPriorityImpl", null, null);
	}
    
    @Override
    public void setLastPriorityImpl() 
    {
		this.writeLog("Top10::setLastPriority");
		super.setLastPriority();
	}
	
	/**
	 * 如果此属性为 true，则此条件为真时不再计算优先级较低的条件格式。
	 * @return
	 */
	@Override
	public boolean getStopIfTrue() 
	{
		return (Boolean) this.invoke(this, "getStopIfTrueImpl", null, null);
	}
	
	@Override
	public boolean getStopIfTrueImpl() 
	{
		this.writeLog("Top10::getStopIfTrue");
		return super.getStopIfTrue();
	}

	/**
	 * 如果此属性被设置为 true，则此条件为真时不再计算优先级较低的条件格式。
	 * @param stopIfTrue
	 */
	@Override
	public void setStopIfTrue(boolean stopIfTrue) 
	{
		this.invoke(this, "setStopIfTrueImpl", new Class<?>[] {boolean.class}, new Object[] {stopIfTrue});
	}
	
	@Override
	public void setStopIfTrueImpl(boolean stopIfTrue) 
	{
		this.writeLog("Top10::setStopIfTrue(" + stopIfTrue + ")");
		super.setStopIfTrue(stopIfTrue);
	}
	
	/**
	 * 返回一个值指示条件格式类型。
	 * @return
	 */
	@Override
	public int getType() 
	{
		return (Integer) this.invoke(this, "getTypeImpl", null, null);
	}
	
	@Override
	public int getTypeImpl() 
	{
		this.writeLog("Top10::getType");
		return super.getType();
	}

	/**
	 * 返回一个 Interior 对象指定格式的 Excel 对象的图案的填充颜色。
	 * @return
	 */
	@Override
	public Interior getInterior() 
	{
		return (Interior) this.invoke(this, "getInteriorImpl", null, null);
	}
	
	@Override
	public Interior getInteriorImpl() 
	{
		this.writeLog("Top10::getInterior");
		// The interior field is not assigned anywhere in this class, so each call builds a new
		// Interior from the application, the parent and mfc.
		if (interior == null) {
			return new Interior(this.getApplication(), this.getParent(), mfc);
		}
		return null;
	}
	
	/**
	 * 返回一个 Borders 对象，表示指定格式的区域的边框。
	 * @return
	 */
	@Override
	public Borders getBorders() 
	{
		return (Borders) this.invoke(this, "getBordersImpl", null, null);
	}
	
	@Override
	public Borders getBordersImpl() 
	{
		this.writeLog("Top10::getBorders");
		return super.getBorders();
	}

	/**
	 * 返回一个 Font 对象表示的字体属性获取指定格式的 Excel 对象的字体。
	 * @return
	 */
	@Override
	public Font getFont() 
	{
		return (Font) this.invoke(this, "getFontImpl", null, null);
	}
	
	@Override
	public Font getFontImpl() 
	{
		this.writeLog("Top10::getFont");
		return super.getFont();
	}
	
	/**
	 * 获取或设置指定格式的 Excel 对象的数字格式。可读可写
	 * @return
	 */
	@Override
	public Object getNumberFormat() 
	{
		return this.invoke(this, "getNumberFormatImpl", null, null);
	}
	
	@Override
	public Object getNumberFormatImpl() 
	{
		this.writeLog("Top10::getNumberFormat");
		return super.getNumberFormat();
	}

	/**
	 * 获取或设置指定格式的 Excel 对象的数字格式。可读可写
	 * @param numberFormat
	 */
	@Override
	public void setNumberFormat(Object numberFormat) 
	{
		this.invoke(this, "setNumberFormatImpl", new Class<?>[] {Object.class}, new Object[] {numberFormat});
	}
	
	@Override
	public void setNumberFormatImpl(Object numberFormat) 
	{
		this.writeLog("Top10::setNumberFormat(" + numberFormat + ")");
		super.setNumberFormat(numberFormat);
	}
	
}
