/*
 * Keeps two lazily filled, process-wide caches of date and time pattern lists, plus a per-instance
 * bundle of one pattern with its bounds, flags and optional extra formats. getDateFormats and
 * getTimeFormats read the system setting on first use and split it with parseFormats, falling back
 * to DefaultFormats when the setting is null. The setters replace a cache or clear it for a later
 * reread. styleIndex is a single static value shared by every caller.
 */
package app.datetime.format;

import emo.system.AppContext2;

import app.text.table.DefaultFormats;

import java.util.Vector;

public class FormatSettings
{
	/**
	 * Static, so one value serves the whole process rather than each instance.
	 */
	private static int styleIndex = 0;
	private static String[] dateFormats = null; // 系统日期格式
	private static String[] timeFormats = null; // 系统时间格式
	private String pattern;
	private long lowerBound;
	private long upperBound;
	private boolean useLocale;
	private boolean fullWidth;
	private boolean autoUpdate;
	private String[] extraFormats;


	public static int getStyleIndex()
	{
		return styleIndex;
	}


	public static void setStyleIndex( int index )
	{
		styleIndex = index;
	}


	public static void setDateFormats( String[] formats )
	{
		dateFormats = formats;
	}


	public static String[] getDateFormats( AppContext2 main )
	{
		// The cached array is returned on later calls even if the system setting changes;
		// setDateFormats(null) forces a fresh read next time.
		if( dateFormats == null )
		{
			String systemFormat = main.getSystemSettings().getSystemDateFormat();
			if( systemFormat == null )
			{
				dateFormats = DefaultFormats.dateFormats;
			}
			else
				dateFormats = parseFormats( systemFormat );
		}
		return dateFormats;
	}


	public static void setTimeFormats( String[] formats )
	{
		timeFormats = formats;
	}


	public static String[] getTimeFormats( AppContext2 main )
	{
		// Same caching rule as getDateFormats, using the system time setting; setTimeFormats(null)
		// forces a reread.
		if( timeFormats == null )
		{
			String systemFormat = main.getSystemSettings().getSystemTimeFormat();
			if( systemFormat == null )
			{
				timeFormats = DefaultFormats.timeFormats;
			}
			else
				timeFormats = parseFormats( systemFormat );
		}
		return timeFormats;
	}


	// 按 '@' 分隔格式字符串，从第二个字符开始解析
	private static String[] parseFormats( String format )
	{
		// Skips the first character and splits the rest at each '@'. "#A@B" yields {"A","B"};
		// "#A@" yields {"A"} because a trailing empty piece is dropped; "#A@@B" keeps an empty
		// middle entry, {"A","","B"}; and a one-character string yields an empty array.
		String[] formats = new String[0];
		Vector temp = new Vector();
		int beginIndex = 1, endIndex = 0;
		while( ( endIndex = format.indexOf( '@', beginIndex ) ) > 0 )
		{
			temp.add( format.substring( beginIndex, endIndex ) );
			beginIndex = endIndex + 1;
		}
		if( endIndex == -1 && beginIndex < format.length() )
			temp.add( format.substring( beginIndex, format.length() ) );
		formats = (String[])temp.toArray( formats );
		return formats;
	}


	public FormatSettings( String pattern, long lower, long upper,
			boolean useLocale, boolean width, boolean auto )
	{
		this.pattern = pattern;
		lowerBound = lower;
		upperBound = upper;
		this.useLocale = useLocale;
		fullWidth = width;
		autoUpdate = auto;
	}


	/**
	 * Same as the six-argument constructor, but also stores extraFormats; the six-argument form
	 * leaves it null.
	 */
	public FormatSettings( String pattern, long lower, long upper,
			boolean useLocale, boolean width, boolean auto, String[] extraFormats )
	{
		this.pattern = pattern;
		lowerBound = lower;
		upperBound = upper;
		this.useLocale = useLocale;
		fullWidth = width;
		autoUpdate = auto;
		this.extraFormats = extraFormats;
	}


	public String getPattern()
	{
		return pattern;
	}


	public void setPattern( String pattern )
	{
		this.pattern = pattern;
	}


	/**
	 * The bounds are set only by the constructors; there are no setters for them.
	 */
	public long getLowerBound()
	{
		return lowerBound;
	}


	public long getUpperBound()
	{
		return upperBound;
	}


	public boolean isUseLocale()
	{
		return useLocale;
	}


	public void setUseLocale( boolean useLocale )
	{
		this.useLocale = useLocale;
	}


	public boolean isFullWidth()
	{
		return fullWidth;
	}


	public void setFullWidth( boolean width )
	{
		fullWidth = width;
	}


	public boolean isAutoUpdate()
	{
		return autoUpdate;
	}


	public void setAutoUpdate( boolean auto )
	{
		autoUpdate = auto;
	}


	public void setExtraFormats( String[] array )
	{
		extraFormats = array;
	}


	public String[] getExtraFormats()
	{
		return extraFormats;
	}
}
