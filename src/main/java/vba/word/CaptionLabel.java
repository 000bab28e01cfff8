/*
 * Wraps one caption label for macro code. The label name is fetched from the owning CaptionLabels
 * on every call. Each numbering setter pushes the whole numbering setup (style, chapter flag,
 * zero-based level, separator) to StyleBridge.addNumbered, then caches the new value locally, and
 * the getters return those cached values. A chapter style level can only be set or read after
 * chapter numbering has been switched on.
 */
package vba.word;

import app.bridge.StyleBridge;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class CaptionLabel extends OfficeBaseImpl
{

	private static final short clsid = 24;

	/**
	 * Receives every change; positions go through setPositionAbove and all numbering settings
	 * through addNumbered.
	 */
	private StyleBridge mCaption;

	private CaptionLabels captionLabels;
	private String CAPTIONEQUATION = "公式";
	private String CAPTIONFIGURE = "Figure";
	private String CAPTIONTABLE = "表格";
	/**
	 * Set only inside builtIn, to -3, -1 or -2 for the three built-in names; for other names it
	 * keeps its earlier value.
	 */
	private int capyionLabelID;
	private boolean includeChapterNumber = false;
	private int numberStyle = 0;
	private int separator = 0;
	/**
	 * Held zero-based: setChapterStyleLevel(3) stores 2, and getChapterStyleLevel adds 1 back to
	 * return 3.
	 */
	private int level = 0;
	/**
	 * Defaults to 1, which setPosition maps to a caption below the item.
	 */
	private int position = 1;

	public CaptionLabel(Application app, Object parent, CaptionLabels labels, StyleBridge caption)
	{
		super(app, parent);
		captionLabels = labels;
		mCaption = caption;
	}

	/**
	 * Besides answering, records the matching built-in ID as a side effect that getID depends on.
	 */
	public boolean builtIn()
	{
		writeLog("CaptionLabel::builtIn" );
		String name = getName();
		if (name.equals(CAPTIONEQUATION))
		{
			capyionLabelID = -3;
			return true;
		}
		if (name.equals(CAPTIONFIGURE))
		{
			capyionLabelID = -1;
			return true;
		}
		if (name.equals(CAPTIONTABLE))
		{
			capyionLabelID = -2;
			return true;
		}
		return false;
	}

	/**
	 * 设置/返回章节编号所使用的标题级别
	 * 
	 * @param level 1 到 9
	 */
	public void setChapterStyleLevel(int level)
	{
		writeLog("CaptionLabel::setChapterStyleLevel(" + level + ")" );
		// The range check runs before the chapter-number precondition, so 0 fails as out of range
		// even when chapter numbering is off.
		if (level < 1 || level > 9)
		{
			throw new MacroRunException( "参数越界: " );
		}
		else
		{
			// Requires setIncludeChapterNumber(true) first. The bridge is called before level is
			// stored, so if that call throws, the cached level stays unchanged.
			if (includeChapterNumber)
			{
				mCaption.addNumbered(getName(), numberStyle, includeChapterNumber, level - 1, separator);
				this.level = level - 1;
				return;
			}
			throw new MacroRunException( "必须满足前置条件：" );
		}

	}

	public int getChapterStyleLevel()
	{
		writeLog("CaptionLabel::getChapterStyleLevel" );
		if (includeChapterNumber)
		{
			return level + 1;
		}
		throw new MacroRunException( "必须满足前置条件：" );
	}

	/**
	 * 删除自定义名称的图注标签
	 */
	public void delete()
	{
		writeLog("CaptionLabel::delete" );
		String name = getName();
		// Built-in labels are left in place, and the call does nothing for them.
		if (!(name.equals("Figure") || name.equals("表格") || name.equals("公式")))
		{
			mCaption.removeLabel(getName());
		}

	}

	public int getID()
	{
		writeLog("CaptionLabel::getID" );
		// Custom labels get 0; built-in ones get the negative ID that builtIn just set.
		if (builtIn())
		{
			return capyionLabelID;
		}
		return 0;
	}

	/**
	 * 设置/返回题注中是否包含章节编号
	 * 
	 * @param includeChapterNumber
	 */
	public void setIncludeChapterNumber(boolean includeChapterNumber)
	{
		writeLog("CaptionLabel::setIncludeChapterNumber(" + includeChapterNumber + ")" );
		// Sends the new flag together with the cached style, level and separator, then stores the
		// flag.
		mCaption.addNumbered(getName(), numberStyle, includeChapterNumber, level, separator);
		this.includeChapterNumber = includeChapterNumber;
	}

	public boolean isIncludeChapterNumber()
	{
		writeLog("CaptionLabel::isIncludeChapterNumber" );
		return includeChapterNumber;
	}

	/**
	 * 返回自定义名称的或内置的图注标签
	 */
	public String getName()
	{
		writeLog("CaptionLabel::getName" );
		return captionLabels.getCaptionLabelName();
	}

	/**
	 * 设置/返回图注编号的外观
	 * 
	 * @param numberStyle
	 */
	public void setNumberStyle(int numberStyle)
	{
		writeLog("CaptionLabel::setNumberStyle(" + numberStyle + ")" );

		// 将宏中的编号样式转换为内部的编号格式
		switch (numberStyle)
		{
			case 0:
				mCaption.addNumbered(getName(), 0, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 1:
				mCaption.addNumbered(getName(), 4, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 2:
				mCaption.addNumbered(getName(), 3, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 3:
				mCaption.addNumbered(getName(), 2, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 4:
				mCaption.addNumbered(getName(), 1, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 14:
				this.numberStyle = numberStyle;
				break;
			case 30:
				mCaption.addNumbered(getName(), 7, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 31:
				mCaption.addNumbered(getName(), 8, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 38:
				mCaption.addNumbered(getName(), 6, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			case 39:
				mCaption.addNumbered(getName(), 5, includeChapterNumber, level, separator);
				this.numberStyle = numberStyle;
				break;
			default:
				break;
		}
	}

	public int getNumberStyle()
	{
		writeLog("CaptionLabel::getNumberStyle" );
		return numberStyle;
	}

	/**
	 * 指定位置在题注的上方或下方
	 * 
	 * @param position
	 */
	public void setPosition(int position)
	{
		writeLog("CaptionLabel::setPosition(" + position + ")" );
		if (position < 0 || position > 1)
		{
			throw new MacroRunException( "参数越界: " + position );
		}
		else
		{
			// 0 means above the item and 1 below.
			if (position == 0)
				mCaption.setPositionAbove(getName(), true);
			else if (position == 1)
				mCaption.setPositionAbove(getName(), false);
			this.position = position;
		}
	}

	public int getPosition()
	{
		writeLog("CaptionLabel::getPosition" );
		return position;
	}

	/**
	 * 设置/返回用于分隔章节编号和序列编号的字符
	 * 
	 * @param separator
	 */
	public void setSeparator(int separator)
	{
		writeLog("CaptionLabel::setSeparator(" + separator + ")" );
		// Only 0 to 4 are accepted.
		if (separator < 0 || separator > 4)
		{
			throw new MacroRunException( "参数越界: " + separator );
		}
		else
		{
			mCaption.addNumbered(getName(), numberStyle, includeChapterNumber, level, separator);
			this.separator = separator;
		}
	}

	public int getSeparator()
	{
		writeLog("CaptionLabel::getSeparator" );
		return separator;
	}

}
