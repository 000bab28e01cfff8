/*
 * Detects the operating system, Linux release, CPU architecture and screen DPI once in a static
 * initializer, picks fallback fonts from the installed font list, and builds the default UI fonts
 * and a set of fixed flat-style colors. The rest is mutable public color state. setScheme fills it
 * from fixed per-scheme tables or, for scheme 0 on Windows, from system colors that propertyChange
 * recomputes when the desktop changes. It then copies some values into Swing's UIDefaults and
 * notifies weakly held UpdateUiListener objects. initialize reads back the scheme and menu font
 * that getSchemeType encodes as JVM options, and writeForQuickStart exports a few colors and the
 * menu font to a file.
 */
package emo.ebeans;

import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.data.ReadUtil;
import emo.enative.ENativeMethods;
import emo.system.AppPaths;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * setScheme creates an instance of this class to act as the desktop property listener for scheme 0
 * on Windows; every other member is static.
 */
public class UIConstants implements PropertyChangeListener
{

	/**
	 * 0 when os.name starts with "win", 1 when it starts with "linux", otherwise -1. The default
	 * font, selection colors, desktop-property listening, the DPI source and getSchemeType all
	 * branch on it.
	 */
	public static int OS = -1;
	/**
	 * On Windows this is 0 when user.language is "en" and 64 otherwise; it is 1 on Linux and -1
	 * elsewhere.
	 */
	public static int OS_LANGUAGE = -1;

	/**
	 * Stays -1 unless, on Linux, the first line of /etc/issue or else the NAME entry of
	 * /etc/os-release matches one of the fixed markers below. OS_VERSION is set only for release
	 * 1, from a version substring on that same line.
	 */
	public static int OS_RELEASE = -1;
	public static int OS_VERSION = -1;
	/**
	 * Set only on Linux, from os.arch by substring, with the first match winning: "aarch64" gives
	 * 1, and "amd64" or exactly "i386" gives 2, while "x86_64" matches none and leaves -1.
	 */
	public static int OS_ARCH = -1;

	/**
	 * True when no dpi key was loaded from InstallInfo.ini or when the key is "0". Any other value
	 * makes it false, which forces the raw DPI to 0, so PIXEL becomes 96 and DPIZoom 1.0.
	 */
	public static boolean NEEDDPI;

	/**
	 * Holds three names in a fixed order: the Asian font, decimalFont (the Asian font unless the
	 * preferred Latin family is installed) and the Western/Arabic font.
	 */
	public final static String[] FONT_SCHEME;

	/**
	 * 亚洲字体
	 */
	public final static String ASIAN_FONT_NAME;

	/**
	 * 拉丁字体
	 */
	public final static String LATIN_FONT_NAME;

	/**
	 * 阿拉伯字体
	 */
	public final static String ARAB_FONT_NAME;

	/**
	 * The family used for FONT and TITLE_FONT; the static initializer also copies it into
	 * TOOLTIP_FONTNAME and menuFontName.
	 */
	public final static String FONT_NAME;

	/**
	 * Public and non-final, so other code may replace them after startup. On Windows both start as
	 * the same Font object.
	 */
	public static Font FONT;
	public static Font TITLE_FONT;

	/**
	 * At startup FONT_9_PTS and menuFont are the same object as TITLE_FONT. Because FONT_9_PTS is
	 * final, later reassignments of TITLE_FONT or menuFont do not reach it.
	 */
	public final static Font FONT_9_PTS;

	/**
	 * 像素值
	 */
	public final static int PIXEL;

	/**
	 * 最初始的dpi缩放比例
	 */
	public final static double DPIZoom;

	/**
	 * Keeps whatever FontFileParseKit.getAllFontName threw. The font search then runs on an empty
	 * list, so every set.contains test fails and the choice falls through to the list file and
	 * then getAsianName.
	 */
	public static Throwable initializeError;

	static {
		// Java runs this block before the field initializers written further down (barToolTip,
		// BACKGROUND and the others, listenerList). A field assigned here, such as menuFont or the
		// C2019 colors, must not get an initializer later in the file, because that initializer
		// would run afterwards and overwrite it.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("win")) {
			OS = 0;
			if ("en".equalsIgnoreCase(System.getProperty("user.language"))) {
				OS_LANGUAGE = 0;
			} else {
				OS_LANGUAGE = 64;
			}
		} else if (osName.startsWith("linux")) {
			OS_LANGUAGE = 1;
			OS = 1;
			// The try catches any Throwable, so an unreadable os.arch only leaves OS_ARCH at -1.
			try {
				String arch = System.getProperty("os.arch");
				if (arch != null && arch.trim().length() > 0) {
					String archName = arch.toLowerCase();
					if (archName.contains("mips")) {
						OS_ARCH = 0; // mips架构
					} else if (archName.contains("aarch")) {
						OS_ARCH = 1; // aarch架构
					} else if (archName.contains("amd") || archName.equalsIgnoreCase("i386")) {
						OS_ARCH = 2; // amd64架构
					} else if (archName.contains("sw")) {
						OS_ARCH = 3; // 申威
					} else if (archName.contains("loongarch64")) {
						OS_ARCH = 4; // 龙芯
					}
				}
			} catch (Throwable e) {}

			// Only the first line of /etc/issue is read. A read error is swallowed and leaves
			// OS_RELEASE at -1, so the /etc/os-release fallback below still runs.
			File file = new File("/etc/issue");
			if (file.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String line = reader.readLine();
					reader.close();
					if (line != null) {

						// The markers are tested in order and the first match wins. The first
						// three branches require a prefix, while the later ones use contains, so
						// their marker may appear anywhere on the line.
						if (line.startsWith("Kylin")) {

							OS_RELEASE = 1;

							// "V10.1" is tested before "V10" because any line containing the first
							// also contains the second. In the reverse order both would yield 101.
							if (line.contains("V10.1")) {
								OS_VERSION = 102;
							} else if (line.contains("V10")) {
								// kylinV10
								OS_VERSION = 101;
							} else if (line.contains("4.0.2")) {
								// kylinV4.0.2
								OS_VERSION = 100;
							}

						} else if (line.startsWith("NeoKylin")) {
							OS_RELEASE = 0;
						} else if (line.startsWith("Deepin")) {
							OS_RELEASE = 2;
						} else if (line.contains("方德")) {
							OS_RELEASE = 3;
						} else if (line.contains("uos")) {
							OS_RELEASE = 6;
						} else if (line.contains("UnionTech")) {
							OS_RELEASE = 7; // 统信服务器版系统
						}
					}
				} catch (Exception e) {}
			}

			// The os-release fallback runs only when /etc/issue gave no known release. If the file
			// is missing, the empty Properties returns null for NAME and nothing changes.
			if (OS_RELEASE == -1) {
				try {
					Properties properties = new Properties();
					File file2 = new File("/etc/os-release");
					if (file2.exists()) {
						FileInputStream fin = new FileInputStream(file2);
						properties.load(fin);
						fin.close();
					}

					String line = properties.getProperty("NAME");
					if (line != null) {
						// Properties.load keeps quote characters in values, so the NAME value is
						// matched with its leading double quote included.
						if (line.startsWith("\"SuperRedOS")) {
							OS_RELEASE = 5;
						}
					}
				} catch (Exception e) {}
			}
		} else {
			// Neither Windows nor Linux: both codes stay at -1, and the DPI below comes from the
			// AWT toolkit.
			OS_LANGUAGE = -1;
			OS = -1;
		}

		// 读取系统是否支持DPI缩放
		Properties pro = new Properties();
		try {
			// The file Config/InstallInfo.ini is looked up under the directory returned by
			// AppPaths.getPath(7). A missing file leaves the Properties empty, so the dpi key
			// reads as null.
			String dir = AppPaths.getPath(7);
			File file = new File(dir.concat(File.separator).concat("Config").concat(File.separator).concat("InstallInfo.ini"));
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				pro.load(fin);
				fin.close();
			}
		} catch (Exception e) {
			NEEDDPI = true;
		}

		String str = pro != null ? pro.getProperty("dpi") : "0";

		NEEDDPI = str == null ? true : "0".equals(str);

		// The raw DPI comes from the AWT toolkit everywhere except Linux, which uses the native
		// method. When AppContext2.dpiDisabled is set the value is 0, and the step below turns it
		// into 96.
		int dpi = AppContext2.dpiDisabled ? 0 : (OS != 1 ? Toolkit.getDefaultToolkit().getScreenResolution() : (int) ENativeMethods.getDPI());

		if (!NEEDDPI) {
			// 不需要缩放
			dpi = 0;
		}

		// 0 means unknown or disabled. 96 is the baseline at which no scaling happens.
		if (dpi == 0) {
			dpi = 96;
		}

		// PIXEL keeps the real value even below 96, while zoomBase is clamped to at least 96. A 72
		// DPI screen therefore gets PIXEL 72 and DPIZoom 1.0, while 144 DPI gives PIXEL 144 and
		// DPIZoom 1.5.
		PIXEL = dpi;

		int zoomBase = dpi <= 96 ? 96 : dpi;

		DPIZoom = zoomBase / 96.0;

		Vector allFontName;

		try {
			allFontName = FontFileParseKit.getAllFontName();
		} catch (Throwable e) {
			initializeError = e;
			allFontName = new Vector();
		}

		// 系统所有的字体
		TreeSet set = new TreeSet(allFontName);

		// 亚洲语言字体默认选用宋体
		String asianFontName = null;
		// Two preferred names are tried in order. Only when neither is installed does the code
		// consult the resource list.
		if (set.contains("Yozo Song")) {
			asianFontName = "Yozo Song";
		} else if (set.contains("宋体")) {
			asianFontName = "宋体";
		}

		if (asianFontName == null) {
			// Scans the resource line by line. The position just past the end is treated as a
			// final newline so the last line is processed without a trailing break. A null read
			// gives length 0, and the loop then runs once on that virtual newline without touching
			// data.
			char[] data = ReadUtil.readChars("/emo/ebeans/asianfont.txt", false);
			int pos = 0;
			int unicode = 1;
			int length = data != null ? data.length : 0;
			for (int index = 0; index <= length; index++) {
				char c = (index == length) ? '\n' : data[index];
				if (c == '\r' || c == '\n') {
					int len = index - pos;
					// Lines shorter than two characters are skipped, which also covers the empty
					// segment produced by the LF of a CR LF pair.
					if (len >= 2) {
						char data2 = data[pos];
						// A leading digit from '1' to '6' is a tag and is stripped. The line is
						// kept only if the digit's character code has its low bit set, because the
						// mask unicode is 1. So "3Name" becomes the candidate "Name", while
						// "4Name" is dropped.
						if (data2 <= '6' && data2 >= '1') {
							pos += 1;
							len -= 1;
							if ((data2 & unicode) == 0) {
								len = 0;
							}
						}
						// After stripping, the name must still have two characters. It is trimmed,
						// and the first candidate that is installed wins and ends the scan.
						if (len >= 2) {
							String name = String.valueOf(data, pos, len).trim();
							if (set.contains(name)) {
								asianFontName = name;
								break;
							}
						}
					}
					// The next line starts just past the break character.
					pos = index + 1;
				}
			}
			// Last resort: the first name from FontFileParseKit.getAsianName, or Java's logical
			// font "Dialog" when that list is empty.
			if (asianFontName == null) {
				Vector asianName = FontFileParseKit.getAsianName();
				asianFontName = (asianName.size() > 0) ? (String) asianName.get(0) : "Dialog";
			}
		}

		// 拉丁欧洲语言字体默认选用Arial，Arial字体得找找，看有没有
		String decimalFont = asianFontName;
		if (set.contains("Arial")) {
			decimalFont = "Arial";
		}

		// 阿拉伯语言=西欧语言字体
		String arabicFontName = asianFontName;
		if (set.contains("Times New Roman")) {
			arabicFontName = "Times New Roman";
		} else if (set.contains("Times")) {
			arabicFontName = "Times";
		} else if (set.contains("Lucida Sans")) {
			arabicFontName = "Lucida Sans";
		}

		ASIAN_FONT_NAME = asianFontName; // 亚细亚或东亚字体
		LATIN_FONT_NAME = arabicFontName; // 西欧字体
		ARAB_FONT_NAME = arabicFontName; // 阿拉伯字体

		FONT_SCHEME = new String[] {
		        asianFontName,
		        decimalFont,
		        arabicFontName
		};

		// 使用不同的方式构建这个默认字体
		String fontName = asianFontName;
		if (OS == 0) {
			if (set.contains("微软雅黑")) {
				fontName = "微软雅黑";
			} else if (set.contains("Microsoft YaHei")) {
				fontName = "Microsoft YaHei";
			}
			// On Windows the size is an int of zoomBase/8 pixels: 12 at 96 DPI and 18 at 144 DPI.
			FONT = new Font(fontName, 0, zoomBase / 8);
			TITLE_FONT = FONT;
		} else {
			if (set.contains("方正兰亭黑_GBK")) {
				fontName = "方正兰亭黑_GBK";
			}
			// Elsewhere the sizes are fractional. FONT is zoomBase/8 + 1, which is 13.0 at 96 DPI.
			// The int constructor gets the truncated size and deriveFont restores the exact float.
			float fontSize = zoomBase / 8.0f + 1;
			FONT = new Font(fontName, 0, (int) fontSize).deriveFont(fontSize);

			// TITLE_FONT is 11 points converted with the unclamped PIXEL: 11*96/72 = 14.67 at 96
			// DPI.
			fontSize = 11 * UIConstants.PIXEL / 72f;
			TITLE_FONT = new Font(fontName, 0, (int) fontSize).deriveFont(fontSize);
		}

		FONT_NAME = fontName;
		TOOLTIP_FONTNAME = fontName;
		menuFontName = fontName;
		menuFont = FONT_9_PTS = TITLE_FONT;

		// 优化UI相关
		setAppType(-1, -1);

		C2019_FONT = getColor(0x17, 0x17, 0x17);
		C2019_DISABLED_FONT = Color.gray;
		C2019_DISABLED_INNER_FONT = getColor(0xb6, 0xb6, 0xb6);
		C2019_PANEL = getColor(0xf7, 0xf7, 0xf7);

		C2022_MENUBUTTON_ROLLOVER = getColor(0xed, 0xed, 0xed);
		C2022_ARROW_ROLLOVER = getColor(87, 88, 92);

		C2019_BUTTON_NORMAL = getColor(0xED, 0xED, 0xED);
		C2019_BUTTON_NORMAL_BORDER = getColor(0xe0, 0xe0, 0xe0);

		C2019_RADIO_NORMAL = Color.white;
		C2019_RADIO_NORMAL_BORDER = getColor(0xe0, 0xe0, 0xe0);
		C2019_RADIO_DISABLED = getColor(0xe7, 0xe7, 0xe7);
		// An alias like this copies whatever its source field holds at this moment. The source
		// must therefore be assigned earlier in this block, or the alias would stay null.
		C2019_RADIO_DISABLED_SELECTED = UIConstants.C2019_DISABLED_INNER_FONT;

		C2019_CHECK_NORMAL = Color.white;
		C2019_CHECK_NORMAL_BORDER = UIConstants.C2019_RADIO_NORMAL_BORDER;
		C2019_CHECK_DISABLED = UIConstants.C2019_RADIO_DISABLED;
		C2019_CHECK_DISABLED_SELECTED = UIConstants.C2019_DISABLED_INNER_FONT;

		C2019_GENERAL_BORDER = getColor(0xf0, 0xf0, 0xf0);
		C2022_GENERAMENU = getColor(250, 250, 250);
		C2022_GENERAMENU_BORDER = getColor(240, 240, 240);

		C2019_THUMB_LINE = getColor(0x8a, 0x8a, 0x8d);

		C2019_THUMB_ROLLOVER = getColor(240, 240, 240);
		C2019_THUMB_PRESSED_BORDER = getColor(0xe0, 0xe0, 0xe0);

		C2019_SPINNER_ROLLOVER = getColor(0xed, 0xed, 0xed);

		C2019_BUTTONITEM_PRESSED = getColor(0xe0, 0xe0, 0xe0);

		C2019_CLOSE_ROLLOVER = getColor(0xff, 0x71, 0x71);
		C2019_CLOSE_PRESSED = getColor(0xec, 0x53, 0x53);

		C2019_TOOLTIP_BORDER = getColor(0xc1, 0xc2, 0xc7);
		C2019_TOOLTIP_FONT = getColor(0x66, 0x66, 0x66);

		C2022_TOOLTIP_TITLE_FONT = getColor(0x33, 0x33, 0x33);
		C2022_TOOLTIP_HELP_FONT = getColor(0x65, 0x7c, 0xf3);
		C2022_TOOLTIP_BACKGROUND_COLOR = getColor(0xfc, 0xfc, 0xfc);
		C2022_TOOLTIP_HYPER_COLOR = getColor(0x65, 0x7c, 0xf3);

		C2019_MENUSCROLL_ARROW = getColor(87, 88, 92);
		C2019_MENUSCROLL_ARROW_DISABLE = getColor(0xe0, 0xe0, 0xe0);
		C2022_MENUSCROLLBAR_NORMAL = getColor(0xe0, 0xe0, 0xe0);

		C2019_CHECK_SELECTED = getColor(0xed, 0xed, 0xed);

		C2019_TPLIST_ARROW = getColor(87, 88, 92);
		C2019_TPLIST_ROLLOVER_ARROW = UIConstants.C2019_TPLIST_ARROW;
		C2019_TPLIST_PRESSED_ARROW = getColor(0xcc, 0xcc, 0xcc);

		C2019_SS = getColor(0x1d, 0x91, 0x50);
		C2019_WP = getColor(0x2d, 0x6c, 0xcf);
		C2019_PG = getColor(0xd6, 0x7a, 0x2e);
		C2019_PE = getColor(0x5e, 0x8d, 0xe7);
		C2019_PE_TAB_ROLLOVER = getColor(156, 189, 250);
		C2019_PE_TAB_CLOSE_ROLLOVER = getColor(0xe0, 0x5a, 0x5a);

		C2022_SCROLLBAR_ARROW_NORMAL = getColor(128, 128, 128);
		C2022_TASKPANE_NORMAL = getColor(245, 245, 245);

	}

	/**
	 * Truncates toward zero: with DPIZoom 1.5, 7 becomes 10 (10.5 cut off). The float and double
	 * overloads below keep the fraction.
	 */
	public static int DPIAdjust(int value) {
		return (int) (value * DPIZoom);
	}

	public static float DPIAdjust(float value) {
		return (float) (value * DPIZoom);
	}

	public static double DPIAdjust(double value) {
		return value * DPIZoom;
	}

	/*********************************************************/
	public static boolean bigIconMode; // 大图标模式
	public static int barToolTip = 1; // 工具条按钮提示模式

	/**
	 * Written by setScheme after the non-Windows remap of 0 to 1. It is read by getSchemeType,
	 * writeForQuickStart and the reapply check in initialize.
	 */
	public static int schemeType; // 当前配色方案
	public static boolean disableEIOLAF; // 禁用EIO配色方案
	public static Font menuFont; // 菜单字体
	public static String menuFontName;
	public static int systemConfig; // 系统配置参数

	/**
	 * These four have initializers and so are assigned after the static block. EIO_DARK is put
	 * into UIDefaults as ScrollBar.thumbDarkShadow by initialize.
	 */
	public static Color
	        BACKGROUND = new Color(0xcc, 0xcc, 0xcc), // 背景色
	        DARK_BLUE = new Color(0x00, 0x00, 0x99),
	        EIO_COLOR = new Color(0x99, 0x99, 0xcc),
	        EIO_DARK = new Color(0x66, 0x66, 0x99);

	/**
	 * This group is filled by setScheme from the fixed per-scheme values. For scheme 0 most of it
	 * is computed by setAutoColor from the object and window background colors.
	 */
	public static Color
	        DOCK_BACKGORUND_COLOR_1,// 底板颜色1
	        DOCK_BACKGORUND_COLOR_2,// 底板颜色2
	        TABBEDPANE_BACKGORUND_COLOR,
	        TABBEDPANE_SELECTED_COLOR_1,
	        TABBEDPANE_SELECTED_COLOR_2,
	        TABBEDPANE_SELECTED_COLOR_3,
	        POPUP_SELECTED_COLOR_3,// 右键选择填充的颜色
	        TABBEDPANE_SELECTED_COLOR_4,
	        TABBEDPANE_NORMAL_COLOR_1,
	        TABBEDPANE_NORMAL_COLOR_2,
	        TABBEDPANE_NORMAL_COLOR_3,
	        TABBEDPANE_NORMAL_COLOR_4,
	        TABBEDPANE_SELECTED_BORDER_COLOR,
	        TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR,
	        TABBEDPANE_NORMAL_BORDER_COLOR,
	        TABBEDPANE_SELECTED_CORNER_DRAK_COLOR,
	        TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR,
	        TABBEDPANE_SHADING_COLOR,//工具条的阴影颜色
	        BUTTON_DEFAULT_BORDER_COLOR,
	        BUTTON_ROLLOVER_BORDER_COLOR,
	        BUTTON_CORNER_DRAK_COLOR,
	        BUTTON_CORNER_BRIGHT_COLOR,
	        SCROLLBAR_THUMB_GRADIENT_COLOR_1,
	        SCROLLBAR_THUMB_GRADIENT_COLOR_2,
	        SCROLLBAR_THUMB_GRADIENT_COLOR_3,
	        SCROLLBAR_THUMB_GRADIENT_COLOR_4,
	        SCROLLBAR_THUMB_NORMAL_BORDER_COLOR,
	        SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR,
	        SCROLLBAR_THUMB_CORNER_COLOR,
	        ARROWBUTTON_NORMAL_BORDER_COLOR_1,
	        ARROWBUTTON_NORMAL_BORDER_COLOR_2,
	        ARROWBUTTON_ROLLOVER_BORDER_COLOR_1,
	        ARROWBUTTON_ROLLOVER_BORDER_COLOR_2,
	        ARROWBUTTON_NORMAL_CORNER_COLOR,
	        ARROWBUTTON_ROLLOVER_CORNER_COLOR,
	        TEXT_BORDER_COLOR,//文本框的边框
	        TOOLBAR_GRADIENT_COLOR_1,
	        TOOLBAR_GRADIENT_COLOR_2,
	        TOOLBAR_GRADIENT_COLOR_3,
	        TOOLBAR_GRADIENT_COLOR_4,
	        TOOLBAR_BOTTOM_COLOR,//底板
	        TOOLBAR_ROUND_CORNER_COLOR_1,
	        TOOLBAR_ROUND_CORNER_COLOR_2,
	        TOOLBAR_FLOAT_OUTER_BORDER_COLOR,
	        TOOLBAR_FLOAT_INNER_BORDER_COLOR,
	        MOREBUTTON_NORMAL_GRADIENT_COLOR_1,
	        MOREBUTTON_NORMAL_GRADIENT_COLOR_2,
	        MOREBUTTON_NORMAL_GRADIENT_COLOR_3,
	        MOREBUTTON_NORMAL_GRADIENT_COLOR_4,
	        MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1,
	        MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2,
	        MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3,
	        MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4,
	        MOREBUTTON_VERTICAL_BORDER_COLOR,
	        MOREBUTTON_TOP_BORDER_COLOR,
	        MOREBUTTON_BOTTOM_BORDER_COLOR,
	        MOREBUTTON_ADDITIONAL_COLOR,
	        POPUP_GRADIENT_COLOR_1,
	        POPUP_GRADIENT_COLOR_2,
	        POPUP_GRADIENT_COLOR_4,
	        MENU_PRESSED_GRADIENT_COLOR_1,
	        MENU_PRESSED_GRADIENT_COLOR_2,
	        MENU_PRESSED_GRADIENT_COLOR_3,
	        MENU_PRESSED_GRADIENT_COLOR_4,
	        MENU_ROLLOVER_GRADIENT_COLOR_1,
	        MENU_ROLLOVER_GRADIENT_COLOR_2,
	        MENU_ROLLOVER_GRADIENT_COLOR_3,
	        MENU_ROLLOVER_GRADIENT_COLOR_4,
	        MENU_SELECTED_BACKCOLOR,
	        POPUP_SELECTED_BACKCOLOR,
	        TOOLBAR_BUTTON_SELECTED_BACKCOLOR,
	        MENU_BORDER_COLOR;

	/**
	 * For scheme 0, setAutoColor derives this value; every other scheme copies
	 * TABBEDPANE_SELECTED_COLOR_2 at the end of setScheme.
	 */
	public static Color DISABLED_TEXT_COLOR; // 禁用颜色

	public static Color MENU_FONTCOLOR; // 菜单/对话框文本颜色
	public static Color MENU_BACKCOLOR; // 菜单/工具条背景色1
	public static Color MENU_DARKER_BACKCOLOR; // 菜单/工具条背景色2
	public static Color MENU_BRIGHTER_BACKCOLOR; // 菜单/工具条背景色3
	public static Color WINDOW_FONTCOLOR; // 窗口文本颜色
	public static Color WINDOW_BACKCOLOR; // 窗口背景色
	public static Color EDITOR_BACKCOLOR; // 正文区背景色
	public static Color DEACTIVE_BORDER_BACKCOLOR; // 非激活标题框背景色
	public static Color DEACTIVE_FONTCOLOR; // 非激活标题文本颜色
	public static Color DEACTIVE_COLOR1; // 非激活标题背景色1
	public static Color DEACTIVE_COLOR2; // 非激活标题背景色2
	public static String TOOLTIP_FONTNAME; // 提示字体
	public static Color TOOLTIP_FONTCOLOR; // 提示文本颜色
	public static int TOOLTIP_FONTSTYLE; // 提示文本样式
	public static Color TOOLTIP_BACKCOLOR; // 提示背景色
	public static Color SCROLLBAR_BACKCOLOR; // 滚动条背景色
	public static Color SCROLLBAR_TRACKCOLOR; // 滚动条轨迹色
	public static Color SCROLLBAR_SHADOW; // 滚动条箭头背景色
	public static Color SCROLLBAR_TOP_LTCOLOR;
	public static Color SCROLLBAR_SHADOW_LTCOLOR;
	public static Color ACTIVE_BORDER_BACKCOLOR; // 激活标题框背景色
	public static Color ACTIVE_FONTCOLOR; // 激活标题文本颜色
	public static Color ACTIVE_COLOR1; // 激活标题背景色1
	public static Color ACTIVE_COLOR2; // 激活标题背景色2
	public static Color OBJECT_FONTCOLOR; // 按钮/静态文本颜色
	public static Color OBJECT_BACKCOLOR; // 按钮/静态文本背景色
	public static Color OBJECT_DARKER_BACKCOLOR; // 按钮/静态文本背景色3
	public static Color OBJECT_BRIGHTER_BACKCOLOR; // 按钮/静态文本背景色4
	public static Color MESSAGEBOX_FONTCOLOR; // 消息框文本颜色
	public static Color SELECTED_FONTCOLOR; // 选择文本颜色
	public static Color SELECTED_BACKCOLOR; // 选择背景颜色
	public static Color SELECTED_BORDERCOLOR; // 选择边框颜色
	public static Color MENU_SELECTED_FONTCOLOR; // 选择文本颜色
	public static Color APP_BACKCOLOR; // 应用程序背景色
	public static Color RULER_BACKCOLOR; // 标尺背景色
	public static Color CELL_HEADER_BACKCOLOR; // 单元格标题背景色
	public static Color CELL_SELECTED_COLOR; // 单元格选择底色
	public static Color HEADER_SELECTED_COLOR; // 表头选择底色
	public static Color STATUS_BORDERCOLOR; // 状态栏边框颜色
	public static Color MENUBAR_COLOR1; // 菜单栏颜色渐变
	public static Color MENUBAR_COLOR2; // 菜单栏颜色渐变
	public static Color TOOLBAR_COLOR0; // 工具条颜色渐变(最接近菜单栏)
	public static Color TOOLBAR_COLOR1; // 工具条颜色渐变
	public static Color TOOLBAR_COLOR2; // 工具条颜色渐变
	public static Color TOOLBAR_COLOR3; // 工具条颜色渐变
	public static Color TOOLBAR_COLOR4; // 工具条颜色渐变

	public static Color MENU_EXTENDCOLOR; // 集成按钮底板颜色
	public static Color MENU_MOUSE_UP_BORDERCOLOR; // 选中菜单按钮边框颜色
	public static Color MENU_BORDER; // 菜单、工具箱边框颜色
	public static Color MENU_SEPARATOR; // 菜单分割线颜色

	/*****************************************************************/

	private static boolean initialized;

	/**
	 * Non-null exactly while the six Windows desktop-property listeners are attached. setScheme
	 * uses it both to attach them at most once and to know which instance to remove.
	 */
	private static UIConstants systemPropertyListener;

	/**
	 * Holds WeakReferences to UpdateUiListener objects. checkChanged prunes entries whose referent
	 * was collected and locks this vector while it iterates.
	 */
	private static Vector listenerList = new Vector();

	/**
	 * Passing -1 reads the scheme and menu font from the EIOlfname, EIOFontName and EIOFontSize
	 * system properties written by getSchemeType. A missing or non-numeric EIOlfname or
	 * EIOFontSize makes the catch choose scheme 3, even if EIOlfname itself parsed, and skips the
	 * font setup. The scheme is applied on the first call and afterwards only when the requested
	 * or current scheme is 8. The UIDefaults entries are put on every call.
	 */
	public static void initialize(int schemeType) {
		if (schemeType == -1) {
			String name = System.getProperty("EIOlfname"); //$NON-NLS-1$
			try {
				schemeType = Integer.parseInt(name);
				String fontName = System.getProperty("EIOFontName"); //$NON-NLS-1$
				// A missing or blank EIOFontName falls back to FONT_NAME.
				if (fontName == null || fontName.trim().length() == 0) {
					fontName = FONT_NAME;
				}
				int fontSize = Integer.parseInt(System.getProperty("EIOFontSize")); //$NON-NLS-1$
				// OR-ing in 0x1000 marks the size as pixels for initMenuFont: EIOFontSize=12 gives
				// 0x100C, whose low 12 bits decode to 12 pixels.
				initMenuFont(fontName, fontSize|0x1000);
			} catch (Throwable e) {
				schemeType = 3;
			}
		}
		if (!initialized || schemeType == 8 || UIConstants.schemeType == 8) {
			setScheme(schemeType);
			initialized = true;
		}
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("ScrollBarUI", "emo.ebeans.EScrollBarUI");
		defaults.put("controlDkShadow", Color.black);
		defaults.put("ScrollBar.thumbHighlight", Color.white);
		defaults.put("ScrollBar.thumbLightShadow", new Color(100, 100, 100));
		defaults.put("ScrollBar.thumbDarkShadow", EIO_DARK);
		defaults.put("ScrollBar.trackHighlight", new Color(225, 225, 225));
		defaults.put("List.focusCellHighlightBorder", EBorder.SELECT_BORDER);
	}

	/**
	 * With a null name, the menu font is reset to PIXEL/8 pixels in the current menuFontName. This
	 * path reads menuFont, which the static initializer sets, and returns early when the truncated
	 * size already matches. With a name, _pt above 0x1000 is a pixel size in its low 12 bits and
	 * otherwise a point size: 9 points at PIXEL 96 gives 9*96/72 = 12.0 pixels.
	 */
	public static void initMenuFont(String fontName, int _pt) {
		float fontSize;
		if (fontName == null) {
			fontSize = PIXEL / 8f;
			if ((int)fontSize == menuFont.getSize()) {
				return;
			}
			fontName = menuFontName;
		} else {
			// 大于0x1000时低12位为像素字号，否则为磅值
			fontSize = _pt > 0x1000 ? _pt & 0xfff : _pt * PIXEL / 72f;
			menuFontName = fontName;
		}
		// The int constructor gets the truncated size, and deriveFont keeps the fraction: PIXEL
		// 100 in the null-name path yields 12.5.
		menuFont = new Font(fontName, Font.PLAIN, (int) fontSize);
		menuFont = menuFont.deriveFont(fontSize);
	}

	public static String getSchemeType() {
		// Builds the JVM -D options that initialize(-1) reads back: the scheme number, the quoted
		// menu font name (only on Windows), and menuFont's integer size. initialize later ORs that
		// size with 0x1000, so it round-trips as pixels. On Linux with scheme 3 and a 13-pixel
		// font the result is " -DEIOlfname=3 -DEIOFontSize=13 ".
		return new StringBuilder(" -DEIOlfname=").append(schemeType).append(OS == 0 ? new StringBuilder(" -DEIOFontName=\"").append(menuFontName).append("\"").toString() : "").append(" -DEIOFontSize=").append(menuFont.getSize()).append(" ").toString();
	}

	public static int getScheme() {
		return schemeType;
	}

	/**
	 * Moves one color channel toward 255. The expression reduces to base + (255 - base) * k / 24,
	 * truncated, where k is 4 for type 0 and the type itself for positive types; the split above
	 * 12 sums to the same product. For base 240, type 0 adds 2.5 giving 242, type 12 adds 7.5
	 * giving 247, and type 23 adds 14.375 giving 254. Negative types return 0.
	 */
	private static int getToolBar(int base, int type) { // 获取补色
		if (type == 0) {
			return base + (int)((0.4 * (16 - (base + 1) / 16f) / 0.6) * 4);
		} else if (type > 0 && type <= 12) {
			return base + (int)((0.4 * (16 - (base + 1) / 16f) / 0.6) * type);
		} else if (type > 12) {
			return base + (int)((0.4 * (16 - (base + 1) / 16f) / 0.6) * 12 + (0.4 * (16 - (base + 1) / 16f) / 0.6) * (type - 12));
		}
		return 0;
	}

	/**
	 * Packs the channels with shifts and no masking into an opaque Color, so each argument must
	 * lie in 0 to 255 or it would change a neighbouring channel.
	 */
	private static Color getColor(int r, int g, int b) {
		return new Color((r << 16) + (g << 8) + b);
	}

	/**
	 * Keeps the alpha argument, unlike the three-argument form, which is always opaque.
	 */
	private static Color getColor(int r, int g, int b, int alpha) {
		return new Color(r, g, b, alpha);
	}

	/**
	 * Scales each channel of a packed RGB by c and clamps at 255, so factors above 1 brighten
	 * without overflow: 240 times 1.1 is 264, clamped to 255. Alpha bits in rgb are ignored and
	 * the result is opaque.
	 */
	private static Color getColor(int rgb, float c) {
		int r = (int)(((rgb >> 16) & 0xff) * c), g = (int)(((rgb >> 8) & 0xff) * c), b = (int)((rgb & 0xff) * c);
		return new Color(r > 255 ? 255 : r, g > 255 ? 255 : g, b > 255 ? 255 : b);
	}

	/**
	 * Weighted per-channel sum of two packed colors, clamped at 255. The weights need not add up
	 * to 1, so 0.5 and 0.2 darken. A 240 channel blended 0.5/0.5 with white gives 247 (247.5
	 * truncated).
	 */
	private static Color getColor(int rgb, float ca, int rgb2, float cb) {
		int r = (int)(((rgb >> 16) & 0xff) * ca + ((rgb2 >> 16) & 0xff) * cb), g = (int)(((rgb >> 8) & 0xff) * ca + ((rgb2 >> 8) & 0xff) * cb), b = (int)((rgb & 0xff) * ca + (rgb2 & 0xff) * cb);
		return new Color(r > 255 ? 255 : r, g > 255 ? 255 : g, b > 255 ? 255 : b);
	}

	/**
	 * Derives the tab, button, scroll bar, arrow, toolbar, "more" button, popup and menu border
	 * colors by scaling the object color and blending it with the window color. It runs in
	 * setScheme for scheme 0 and again in propertyChange whenever either base color changes. Both
	 * arguments must be non-null.
	 */
	private static void setAutoColor(Color objectBackColor, Color windowBackColor) {

		// Masking off alpha makes rgb == 0 test for pure black whatever the alpha. rgb2 keeps its
		// alpha bits, which the blend ignores because it masks each channel.
		int rgb = objectBackColor.getRGB() & 0xffffff;
		int rgb2 = windowBackColor.getRGB();

		DOCK_BACKGORUND_COLOR_1 = getColor(rgb, 0.5f, rgb2, 0.5f);
		DOCK_BACKGORUND_COLOR_2 = getColor(rgb, 0.7f, rgb2, 0.3f);

		TABBEDPANE_SELECTED_COLOR_1 = getColor(rgb, 0.2f, rgb2, 0.8f);
		TABBEDPANE_SELECTED_COLOR_2 = getColor(rgb, 0.6f, rgb2, 0.2f);
		TABBEDPANE_SELECTED_COLOR_3 = getColor(rgb, 0.5f, rgb2, 0.2f);
		TABBEDPANE_SELECTED_COLOR_4 = getColor(rgb, 0.4f, rgb2, 0.6f);
		TABBEDPANE_NORMAL_COLOR_1 = getColor(rgb, 1.2f);
		TABBEDPANE_NORMAL_COLOR_2 = objectBackColor;
		TABBEDPANE_NORMAL_COLOR_3 = getColor(rgb, 0.9f);
		TABBEDPANE_NORMAL_COLOR_4 = getColor(rgb, 1.1f);
		TABBEDPANE_BACKGORUND_COLOR = TABBEDPANE_NORMAL_COLOR_4;

		// For a black object color every scaled shade would also be black, so the borders and
		// corners use light gray instead.
		if (rgb == 0) {
			TABBEDPANE_SELECTED_BORDER_COLOR =
			        TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR =
			                TABBEDPANE_NORMAL_BORDER_COLOR =
			                        TABBEDPANE_SELECTED_CORNER_DRAK_COLOR =
			                                TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR =
			                                        BUTTON_CORNER_DRAK_COLOR =
			                                                BUTTON_CORNER_BRIGHT_COLOR = Color.lightGray;
		} else {
			TABBEDPANE_SELECTED_BORDER_COLOR = getColor(rgb, 0.6f);
			TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR = getColor(rgb, 0.8f);
			TABBEDPANE_NORMAL_BORDER_COLOR = getColor(rgb, 0.9f);
			TABBEDPANE_SELECTED_CORNER_DRAK_COLOR = getColor(rgb, 0.7f);
			TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR = getColor(rgb, 0.8f);
			BUTTON_CORNER_DRAK_COLOR = getColor(rgb, 0.7f);
			BUTTON_CORNER_BRIGHT_COLOR = getColor(rgb, 0.8f);
		}

		SCROLLBAR_THUMB_GRADIENT_COLOR_1 = SCROLLBAR_THUMB_GRADIENT_COLOR_4 = getColor(rgb, 1.1f);
		SCROLLBAR_THUMB_GRADIENT_COLOR_2 = getColor(rgb, 0.8f);
		SCROLLBAR_THUMB_GRADIENT_COLOR_3 = getColor(rgb, 0.7f);
		if (rgb == 0) {
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR =
			        SCROLLBAR_THUMB_CORNER_COLOR = ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 =
			                ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = ARROWBUTTON_NORMAL_BORDER_COLOR_2 =
			                        ARROWBUTTON_NORMAL_BORDER_COLOR_1 = ARROWBUTTON_NORMAL_CORNER_COLOR =
			                                ARROWBUTTON_ROLLOVER_CORNER_COLOR = Color.lightGray;
		} else {
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = SCROLLBAR_THUMB_GRADIENT_COLOR_2;
			SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR = getColor(rgb, 0.6f);
			SCROLLBAR_THUMB_CORNER_COLOR = SCROLLBAR_THUMB_NORMAL_BORDER_COLOR;

			ARROWBUTTON_NORMAL_BORDER_COLOR_1 = ARROWBUTTON_NORMAL_BORDER_COLOR_2 = getColor(rgb, 0.9f);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 = getColor(rgb, 0.9f);
			ARROWBUTTON_NORMAL_CORNER_COLOR = ARROWBUTTON_ROLLOVER_CORNER_COLOR = objectBackColor;
		}

		TEXT_BORDER_COLOR = getColor(rgb, 0.8f);

		TOOLBAR_GRADIENT_COLOR_1 = getColor(rgb, 0.2f, rgb2, 0.8f);
		TOOLBAR_GRADIENT_COLOR_2 = getColor(rgb, 0.6f, rgb2, 0.3f);
		TOOLBAR_GRADIENT_COLOR_3 = getColor(rgb, 0.5f, rgb2, 0.3f);
		TOOLBAR_GRADIENT_COLOR_4 = getColor(rgb, 0.4f, rgb2, 0.6f);
		TOOLBAR_BOTTOM_COLOR = getColor(rgb, 0.6f);
		TOOLBAR_FLOAT_OUTER_BORDER_COLOR = getColor(rgb, 0.8f);
		TOOLBAR_FLOAT_INNER_BORDER_COLOR = objectBackColor;

		MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = getColor(rgb, 1.0f);
		MOREBUTTON_NORMAL_GRADIENT_COLOR_2 = getColor(rgb, 0.8f);
		MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = getColor(rgb, 0.6f);
		MOREBUTTON_NORMAL_GRADIENT_COLOR_4 = getColor(rgb, 0.9f);
		MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = getColor(rgb, 1.2f);
		MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2 = objectBackColor;
		MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = getColor(rgb, 0.8f);
		MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4 = getColor(rgb, 1.1f);
		MOREBUTTON_VERTICAL_BORDER_COLOR = getColor(rgb, 0.8f);
		MOREBUTTON_TOP_BORDER_COLOR = getColor(rgb, 0.9f);
		MOREBUTTON_BOTTOM_BORDER_COLOR = getColor(rgb, 0.6f);
		MOREBUTTON_ADDITIONAL_COLOR = getColor(rgb, 0.8f);

		TOOLBAR_ROUND_CORNER_COLOR_1 = objectBackColor;
		TOOLBAR_ROUND_CORNER_COLOR_2 = objectBackColor;

		POPUP_GRADIENT_COLOR_1 = getColor(rgb, 0.2f, rgb2, 0.8f);
		POPUP_GRADIENT_COLOR_2 = getColor(rgb, 0.3f, rgb2, 0.6f);
		POPUP_GRADIENT_COLOR_4 = getColor(rgb, 0.3f, rgb2, 0.7f);

		if (rgb == 0) {
			MENU_BORDER_COLOR = Color.lightGray;
		} else {
			MENU_BORDER_COLOR = getColor(rgb, 0.5f);
		}

		// Must follow the assignment of TABBEDPANE_SELECTED_COLOR_2 above. Color.equals compares
		// the full ARGB value, and this blend is always opaque, so only pure black selects gray.
		if (TABBEDPANE_SELECTED_COLOR_2.equals(Color.black)) {
			DISABLED_TEXT_COLOR = Color.gray;
		} else {
			DISABLED_TEXT_COLOR = TABBEDPANE_SELECTED_COLOR_2.darker();
		}
	}

	/**
	 * Sets the selection colors and, on Windows, attaches or detaches the desktop-property
	 * listener depending on whether idx is 0. It then fills the shared menu and button colors, the
	 * fields of the chosen scheme (0 system-driven; 1, 2, 3 and 8 fixed), and values derived from
	 * OBJECT_BACKCOLOR and APP_BACKCOLOR. An idx without a branch assigns no scheme fields, so the
	 * derived step relies on values from an earlier call.
	 */
	public static void setScheme(int idx) {

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (OS == 0) {

			// On Windows the selection colors are SystemColor values. Elsewhere they are fixed as
			// white text on (10, 36, 106).
			SELECTED_FONTCOLOR = SystemColor.textHighlightText;
			SELECTED_BACKCOLOR = SystemColor.textHighlight;

			UIConstants l = systemPropertyListener;
			if (idx == 0) {
				// Scheme 0 reads the frame background from the desktop property. The listener is
				// created and attached only when none exists, so repeated calls do not register
				// duplicates.
				WINDOW_BACKCOLOR = (Color)toolkit.getDesktopProperty("win.frame.backgroundColor");
				if (l == null) {
					UIConstants.systemPropertyListener = l = new UIConstants();
					toolkit.addPropertyChangeListener("win.frame.inactiveCaptionGradientColor", l);
					toolkit.addPropertyChangeListener("win.frame.activeCaptionGradientColor", l);
					toolkit.addPropertyChangeListener("win.3d.backgroundColor", l);
					toolkit.addPropertyChangeListener("win.item.highlightColor", l);
					toolkit.addPropertyChangeListener("win.mdi.backgroundColor", l);
					toolkit.addPropertyChangeListener("win.frame.backgroundColor", l);
				}
			} else {
				// Leaving scheme 0 detaches the instance from all six properties and clears the
				// field, so a later return to 0 attaches again.
				if (l != null) {
					UIConstants.systemPropertyListener = null;
					toolkit.removePropertyChangeListener("win.frame.inactiveCaptionGradientColor", l);
					toolkit.removePropertyChangeListener("win.frame.activeCaptionGradientColor", l);
					toolkit.removePropertyChangeListener("win.3d.backgroundColor", l);
					toolkit.removePropertyChangeListener("win.item.highlightColor", l);
					toolkit.removePropertyChangeListener("win.mdi.backgroundColor", l);
					toolkit.removePropertyChangeListener("win.frame.backgroundColor", l);
				}
			}

		} else {

			SELECTED_FONTCOLOR = Color.white;
			SELECTED_BACKCOLOR = getColor(10, 36, 106);

			// Scheme 0 depends on Windows desktop properties. Elsewhere it is remapped to 1 before
			// being stored, so this method never stores 0 off Windows.
			if (idx == 0) {
				idx = 1;
			}
		}

		schemeType = idx;

		// 拖放效果颜色
		MENU_ROLLOVER_GRADIENT_COLOR_1 = getColor(254, 236, 208);
		MENU_ROLLOVER_GRADIENT_COLOR_2 = getColor(252, 217, 159);
		MENU_ROLLOVER_GRADIENT_COLOR_3 = getColor(250, 189, 90);
		MENU_ROLLOVER_GRADIENT_COLOR_4 = getColor(253, 228, 186);

		MENU_PRESSED_GRADIENT_COLOR_1 = getColor(255, 221, 180);
		MENU_PRESSED_GRADIENT_COLOR_2 = getColor(255, 191, 114);
		MENU_PRESSED_GRADIENT_COLOR_3 = getColor(227, 146, 51);
		MENU_PRESSED_GRADIENT_COLOR_4 = getColor(255, 182, 96);

		TABBEDPANE_SHADING_COLOR = getColor(178, 178, 178);

		BUTTON_DEFAULT_BORDER_COLOR = getColor(155, 175, 255);

		BUTTON_ROLLOVER_BORDER_COLOR = getColor(251, 202, 106);

		MENU_SELECTED_BACKCOLOR = getColor(255, 238, 194);

		POPUP_SELECTED_BACKCOLOR = getColor(183, 183, 184);

		/* tabbedpane 及 工具栏 的颜色要和主框架的颜色一致 */

		if (idx == 0) { // 默认：跟随Windows系统

			// Scheme 0 takes its base colors from SystemColor and desktop properties and derives
			// the rest. setAutoColor comes last because it reads OBJECT_BACKCOLOR and
			// WINDOW_BACKCOLOR from this branch.
			MENU_BACKCOLOR = getColor(246, 246, 246);
			MENU_FONTCOLOR = SystemColor.menuText;
			MENU_BRIGHTER_BACKCOLOR = MENU_BACKCOLOR.brighter();
			MENU_DARKER_BACKCOLOR = MENU_BACKCOLOR.darker();

			WINDOW_FONTCOLOR = SystemColor.windowText;
			DEACTIVE_COLOR1 = SystemColor.inactiveCaption;
			DEACTIVE_COLOR2 = (Color)toolkit.getDesktopProperty("win.frame.inactiveCaptionGradientColor");
			DEACTIVE_FONTCOLOR = SystemColor.inactiveCaptionText;

			TOOLTIP_BACKCOLOR = SystemColor.info;
			TOOLTIP_FONTCOLOR = SystemColor.infoText;
			ACTIVE_COLOR1 = SystemColor.activeCaption;
			ACTIVE_COLOR2 = (Color)toolkit.getDesktopProperty("win.frame.activeCaptionGradientColor");
			ACTIVE_FONTCOLOR = SystemColor.activeCaptionText;

			OBJECT_BACKCOLOR = SystemColor.control;
			OBJECT_FONTCOLOR = SystemColor.controlText;
			OBJECT_DARKER_BACKCOLOR = SystemColor.controlShadow;
			OBJECT_BRIGHTER_BACKCOLOR = SystemColor.controlLtHighlight;

			// Alpha 150 here; propertyChange uses 200 when the 3D background changes.
			CELL_HEADER_BACKCOLOR = getColor(OBJECT_BACKCOLOR.getRed(), OBJECT_BACKCOLOR.getGreen(), OBJECT_BACKCOLOR.getBlue(), 150);

			SCROLLBAR_BACKCOLOR = OBJECT_BACKCOLOR;
			SCROLLBAR_SHADOW = OBJECT_DARKER_BACKCOLOR;
			SCROLLBAR_TOP_LTCOLOR = getColor(230, 230, 230);
			SCROLLBAR_SHADOW_LTCOLOR = getColor(210, 210, 210);

			MESSAGEBOX_FONTCOLOR = SystemColor.textText;

			Color hcolor = SystemColor.textHighlight;

			// Both selection fills are the same Color instance, the highlight color at alpha 70 of
			// 255, and CELL_SELECTED_COLOR reuses it as well.
			MENU_SELECTED_BACKCOLOR = POPUP_SELECTED_BACKCOLOR = getColor(hcolor.getRed(), hcolor.getGreen(), hcolor.getBlue(), 70);
			SELECTED_BORDERCOLOR = hcolor; // 选择框边框颜色
			MENU_SELECTED_FONTCOLOR = MENU_FONTCOLOR;

			APP_BACKCOLOR = (Color)toolkit.getDesktopProperty("win.mdi.backgroundColor");

			CELL_SELECTED_COLOR = MENU_SELECTED_BACKCOLOR;
			MENUBAR_COLOR1 = OBJECT_BACKCOLOR;
			// Maps each channel from 0..255 into 203..255: a control channel of 240 gives 203 +
			// 240*52/255 = 203 + 48 = 251.
			MENUBAR_COLOR2 = getColor(203 + OBJECT_BACKCOLOR.getRed() * 52 / 255, 203 + OBJECT_BACKCOLOR.getGreen() * 52 / 255, 203 + OBJECT_BACKCOLOR.getBlue() * 52 / 255);

			// Multiplying by 34/64 darkens to about 53%: a channel of 240 becomes 127.
			MENU_MOUSE_UP_BORDERCOLOR = getColor(hcolor.getRed() * 34 / 64, hcolor.getGreen() * 34 / 64, hcolor.getBlue() * 34 / 64);
			MENU_BORDER = getColor(OBJECT_BACKCOLOR.getRed() * 34 / 64, OBJECT_BACKCOLOR.getGreen() * 34 / 64, OBJECT_BACKCOLOR.getBlue() * 34 / 64);
			MENU_SEPARATOR = getColor(178, 178, 178);
			MENU_EXTENDCOLOR = OBJECT_BACKCOLOR;
			// The toolbar colors get progressively lighter: types 0, 1, 12 and 23 move 4/24, 1/24,
			// 12/24 and 23/24 of the way to white (see getToolBar).
			TOOLBAR_COLOR0 = new Color(getToolBar(OBJECT_BACKCOLOR.getRed(), 0), getToolBar(OBJECT_BACKCOLOR.getGreen(), 0), getToolBar(OBJECT_BACKCOLOR.getBlue(), 0));
			TOOLBAR_COLOR1 = new Color(getToolBar(OBJECT_BACKCOLOR.getRed(), 1), getToolBar(OBJECT_BACKCOLOR.getGreen(), 1), getToolBar(OBJECT_BACKCOLOR.getBlue(), 1));
			TOOLBAR_COLOR2 = new Color(getToolBar(OBJECT_BACKCOLOR.getRed(), 12), getToolBar(OBJECT_BACKCOLOR.getGreen(), 12), getToolBar(OBJECT_BACKCOLOR.getBlue(), 12));
			TOOLBAR_COLOR3 = new Color(getToolBar(OBJECT_BACKCOLOR.getRed(), 23), getToolBar(OBJECT_BACKCOLOR.getGreen(), 23), getToolBar(OBJECT_BACKCOLOR.getBlue(), 23));

			setAutoColor(OBJECT_BACKCOLOR, WINDOW_BACKCOLOR);
		} else if (idx == 1) { // 天蓝

			// Scheme 1 assigns every color explicitly and does not call setAutoColor.
			DOCK_BACKGORUND_COLOR_1 = getColor(212, 227, 252);
			DOCK_BACKGORUND_COLOR_2 = DOCK_BACKGORUND_COLOR_1;

			TABBEDPANE_SELECTED_COLOR_1 = getColor(222, 244, 253);
			TABBEDPANE_SELECTED_COLOR_2 = getColor(139, 185, 253);
			TABBEDPANE_SELECTED_COLOR_3 = getColor(104, 160, 253);
			TABBEDPANE_SELECTED_COLOR_4 = getColor(148, 215, 253);
			TABBEDPANE_NORMAL_COLOR_1 = getColor(235, 243, 253);
			TABBEDPANE_NORMAL_COLOR_2 = getColor(165, 201, 254);
			TABBEDPANE_NORMAL_COLOR_3 = getColor(136, 183, 254);
			TABBEDPANE_NORMAL_COLOR_4 = getColor(199, 221, 252);
			TABBEDPANE_BACKGORUND_COLOR = TABBEDPANE_NORMAL_COLOR_4;

			TABBEDPANE_SELECTED_BORDER_COLOR = getColor(1, 21, 172);
			TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR = getColor(68, 149, 232);
			TABBEDPANE_NORMAL_BORDER_COLOR = getColor(129, 188, 249);
			TABBEDPANE_SELECTED_CORNER_DRAK_COLOR = getColor(97, 110, 205);
			TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR = getColor(166, 172, 221);
			BUTTON_CORNER_DRAK_COLOR = getColor(57, 85, 187);
			BUTTON_CORNER_BRIGHT_COLOR = getColor(116, 138, 221);

			SCROLLBAR_THUMB_GRADIENT_COLOR_1 = getColor(231, 241, 254);
			SCROLLBAR_THUMB_GRADIENT_COLOR_2 = getColor(172, 204, 247);
			SCROLLBAR_THUMB_GRADIENT_COLOR_3 = getColor(141, 181, 238);
			SCROLLBAR_THUMB_GRADIENT_COLOR_4 = getColor(227, 238, 253);
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = getColor(195, 219, 251);
			SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR = getColor(98, 168, 242);
			SCROLLBAR_THUMB_CORNER_COLOR = getColor(195, 219, 251);

			ARROWBUTTON_NORMAL_BORDER_COLOR_1 = getColor(123, 184, 253);
			ARROWBUTTON_NORMAL_BORDER_COLOR_2 = getColor(15, 124, 236);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = getColor(81, 158, 240);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 = getColor(46, 131, 215);
			ARROWBUTTON_NORMAL_CORNER_COLOR = getColor(183, 211, 241);
			ARROWBUTTON_ROLLOVER_CORNER_COLOR = getColor(160, 196, 237);

			TEXT_BORDER_COLOR = getColor(164, 190, 226);

			TOOLBAR_GRADIENT_COLOR_1 = getColor(247, 250, 252);
			TOOLBAR_GRADIENT_COLOR_2 = getColor(186, 211, 244);
			TOOLBAR_GRADIENT_COLOR_3 = getColor(157, 194, 246);
			TOOLBAR_GRADIENT_COLOR_4 = getColor(189, 223, 244);
			TOOLBAR_BOTTOM_COLOR = getColor(138, 168, 229);
			TOOLBAR_FLOAT_OUTER_BORDER_COLOR = getColor(42, 102, 201);
			TOOLBAR_FLOAT_INNER_BORDER_COLOR = getColor(232, 240, 252);

			MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = getColor(231, 246, 252);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_2 = getColor(82, 135, 248);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = getColor(25, 88, 248);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_4 = getColor(129, 184, 247);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = getColor(241, 251, 254);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2 = getColor(143, 202, 252);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = getColor(63, 121, 252);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4 = getColor(184, 217, 254);

			MOREBUTTON_VERTICAL_BORDER_COLOR = getColor(73, 122, 204);
			MOREBUTTON_TOP_BORDER_COLOR = getColor(146, 173, 207);
			MOREBUTTON_BOTTOM_BORDER_COLOR = getColor(61, 88, 111);
			MOREBUTTON_ADDITIONAL_COLOR = getColor(112, 149, 211);

			TOOLBAR_ROUND_CORNER_COLOR_1 = getColor(185, 212, 253, 178);
			TOOLBAR_ROUND_CORNER_COLOR_2 = getColor(147, 190, 249);

			POPUP_GRADIENT_COLOR_1 = getColor(244, 248, 253);
			POPUP_GRADIENT_COLOR_2 = getColor(205, 223, 253);
			POPUP_GRADIENT_COLOR_4 = getColor(243, 247, 254);

			MENU_BORDER_COLOR = getColor(46, 60, 132);
			APP_BACKCOLOR = getColor(146, 156, 177);
			OBJECT_BACKCOLOR = getColor(220, 236, 255);
			MENU_BACKCOLOR = getColor(244, 247, 251);
			MENU_FONTCOLOR = Color.black;
			MENU_BRIGHTER_BACKCOLOR = MENU_BACKCOLOR.brighter();
			MENU_DARKER_BACKCOLOR = MENU_BACKCOLOR.darker();

			WINDOW_BACKCOLOR = Color.white;
			WINDOW_FONTCOLOR = Color.black;
			DEACTIVE_COLOR1 = getColor(115, 147, 231);
			DEACTIVE_COLOR2 = getColor(135, 174, 234);
			DEACTIVE_FONTCOLOR = getColor(250, 237, 210);

			TOOLTIP_BACKCOLOR = getColor(248, 255, 227);
			TOOLTIP_FONTCOLOR = Color.black;
			ACTIVE_COLOR1 = getColor(11, 11, 226);
			ACTIVE_COLOR2 = getColor(21, 116, 252);
			ACTIVE_FONTCOLOR = Color.white;
			OBJECT_FONTCOLOR = Color.black;
			OBJECT_DARKER_BACKCOLOR = OBJECT_BACKCOLOR.darker();
			OBJECT_BRIGHTER_BACKCOLOR = OBJECT_BACKCOLOR.brighter();

			SCROLLBAR_BACKCOLOR = getColor(190, 195, 243);
			SCROLLBAR_SHADOW = getColor(158, 165, 231);
			SCROLLBAR_TOP_LTCOLOR = getColor(226, 234, 249);
			SCROLLBAR_SHADOW_LTCOLOR = getColor(209, 220, 240);

			MESSAGEBOX_FONTCOLOR = Color.black;

			SELECTED_BORDERCOLOR = Color.black; // 选择框边框颜色
			MENU_SELECTED_FONTCOLOR = Color.black;

			MENUBAR_COLOR1 = getColor(180, 206, 250);
			MENUBAR_COLOR2 = getColor(230, 239, 253);
			CELL_SELECTED_COLOR = getColor(113, 166, 253, 80); // 80颜色透明度从0至255之间
			CELL_HEADER_BACKCOLOR = getColor(130, 186, 254);

			MENU_MOUSE_UP_BORDERCOLOR = getColor(45, 55, 251);
			MENU_BORDER = getColor(45, 55, 251);
			MENU_SEPARATOR = getColor(159, 188, 254);
			MENU_EXTENDCOLOR = getColor(156, 188, 252);
			TOOLBAR_COLOR3 = new Color(221, 236, 254);
			TOOLBAR_COLOR2 = new Color(196, 219, 249);
			TOOLBAR_COLOR1 = new Color(129, 169, 226);
			TOOLBAR_COLOR0 = new Color(129, 169, 226);

		} else if (idx == 2) { // 紫红

			DOCK_BACKGORUND_COLOR_1 = getColor(241, 232, 252);
			DOCK_BACKGORUND_COLOR_2 = DOCK_BACKGORUND_COLOR_1;
			TABBEDPANE_SELECTED_COLOR_1 = getColor(248, 239, 254);
			TABBEDPANE_SELECTED_COLOR_2 = getColor(211, 183, 238);
			TABBEDPANE_SELECTED_COLOR_3 = getColor(187, 165, 214);
			TABBEDPANE_SELECTED_COLOR_4 = getColor(231, 217, 249);
			TABBEDPANE_NORMAL_COLOR_1 = getColor(246, 238, 250);
			TABBEDPANE_NORMAL_COLOR_2 = getColor(224, 206, 231);
			TABBEDPANE_NORMAL_COLOR_3 = getColor(211, 191, 230);
			TABBEDPANE_NORMAL_COLOR_4 = getColor(235, 222, 251);
			TABBEDPANE_BACKGORUND_COLOR = TABBEDPANE_NORMAL_COLOR_4;

			TABBEDPANE_SELECTED_BORDER_COLOR = getColor(91, 77, 139);
			TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR = getColor(192, 151, 231);
			TABBEDPANE_NORMAL_BORDER_COLOR = getColor(175, 158, 201);
			TABBEDPANE_SELECTED_CORNER_DRAK_COLOR = getColor(147, 112, 177);
			TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR = getColor(148, 135, 189);
			BUTTON_CORNER_DRAK_COLOR = getColor(114, 100, 158);
			BUTTON_CORNER_BRIGHT_COLOR = getColor(187, 170, 215);

			SCROLLBAR_THUMB_GRADIENT_COLOR_1 = getColor(240, 234, 247);
			SCROLLBAR_THUMB_GRADIENT_COLOR_2 = getColor(207, 200, 224);
			SCROLLBAR_THUMB_GRADIENT_COLOR_3 = getColor(202, 185, 227);
			SCROLLBAR_THUMB_GRADIENT_COLOR_4 = getColor(234, 230, 238);
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = getColor(214, 207, 228);
			SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR = getColor(150, 132, 146);
			SCROLLBAR_THUMB_CORNER_COLOR = getColor(195, 219, 251);

			ARROWBUTTON_NORMAL_BORDER_COLOR_1 = getColor(175, 165, 179);
			ARROWBUTTON_NORMAL_BORDER_COLOR_2 = getColor(144, 135, 173);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = getColor(175, 165, 197);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 = getColor(144, 135, 173);
			ARROWBUTTON_NORMAL_CORNER_COLOR = getColor(207, 202, 220);
			ARROWBUTTON_ROLLOVER_CORNER_COLOR = getColor(199, 193, 214);

			TEXT_BORDER_COLOR = getColor(202, 197, 220);
			TOOLBAR_GRADIENT_COLOR_1 = getColor(245, 238, 245);
			TOOLBAR_GRADIENT_COLOR_2 = getColor(237, 217, 241);
			TOOLBAR_GRADIENT_COLOR_3 = getColor(233, 208, 235);
			TOOLBAR_GRADIENT_COLOR_4 = getColor(248, 236, 251);
			TOOLBAR_BOTTOM_COLOR = getColor(191, 161, 194);
			TOOLBAR_FLOAT_OUTER_BORDER_COLOR = getColor(149, 139, 168);
			TOOLBAR_FLOAT_INNER_BORDER_COLOR = getColor(245, 245, 245);

			MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = getColor(246, 241, 249);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_2 = getColor(164, 132, 206);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = getColor(124, 72, 210);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_4 = getColor(205, 178, 239);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = getColor(250, 245, 235);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2 = getColor(194, 152, 216);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = getColor(144, 97, 219);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4 = getColor(218, 184, 240);
			MOREBUTTON_VERTICAL_BORDER_COLOR = getColor(115, 73, 176); // 竖分隔线
			MOREBUTTON_TOP_BORDER_COLOR = getColor(190, 181, 198);
			MOREBUTTON_BOTTOM_BORDER_COLOR = getColor(95, 86, 86);
			MOREBUTTON_ADDITIONAL_COLOR = getColor(159, 139, 173);

			TOOLBAR_ROUND_CORNER_COLOR_1 = getColor(218, 212, 236, 178);
			TOOLBAR_ROUND_CORNER_COLOR_2 = getColor(201, 189, 213);

			POPUP_GRADIENT_COLOR_1 = getColor(245, 245, 245);
			POPUP_GRADIENT_COLOR_2 = getColor(241, 230, 244);
			POPUP_GRADIENT_COLOR_4 = getColor(253, 248, 253);

			MENU_BORDER_COLOR = getColor(132, 121, 149);
			APP_BACKCOLOR = getColor(152, 144, 156);

			OBJECT_BACKCOLOR = getColor(251, 245, 252);
			MENU_BACKCOLOR = getColor(254, 248, 254);
			MENU_FONTCOLOR = Color.black;
			MENU_BRIGHTER_BACKCOLOR = MENU_BACKCOLOR.brighter();
			MENU_DARKER_BACKCOLOR = MENU_BACKCOLOR.darker();

			WINDOW_BACKCOLOR = Color.white;
			WINDOW_FONTCOLOR = Color.black;
			DEACTIVE_COLOR1 = getColor(216, 189, 208);
			DEACTIVE_COLOR2 = getColor(227, 220, 226);
			DEACTIVE_FONTCOLOR = getColor(248, 237, 245);

			TOOLTIP_BACKCOLOR = getColor(248, 255, 227);
			TOOLTIP_FONTCOLOR = Color.black;
			ACTIVE_COLOR1 = getColor(230, 185, 215);
			ACTIVE_COLOR2 = getColor(240, 207, 233);
			ACTIVE_FONTCOLOR = Color.white;
			OBJECT_FONTCOLOR = Color.black;
			OBJECT_DARKER_BACKCOLOR = OBJECT_BACKCOLOR.darker();
			OBJECT_BRIGHTER_BACKCOLOR = OBJECT_BACKCOLOR.brighter();

			SCROLLBAR_BACKCOLOR = getColor(241, 215, 242);
			SCROLLBAR_SHADOW = getColor(218, 202, 226);
			SCROLLBAR_TOP_LTCOLOR = getColor(246, 239, 248);
			SCROLLBAR_SHADOW_LTCOLOR = getColor(243, 233, 246);

			MESSAGEBOX_FONTCOLOR = Color.black;

			SELECTED_BORDERCOLOR = Color.black; // 选择框边框颜色
			MENU_SELECTED_FONTCOLOR = Color.black;

			MENUBAR_COLOR1 = getColor(232, 215, 242);
			MENUBAR_COLOR2 = getColor(247, 241, 250);
			CELL_SELECTED_COLOR = getColor(196, 184, 213, 80);
			CELL_HEADER_BACKCOLOR = getColor(223, 219, 227);

			MENU_MOUSE_UP_BORDERCOLOR = getColor(161, 111, 175);
			MENU_BORDER = getColor(161, 111, 175);
			MENU_SEPARATOR = getColor(233, 171, 222);
			MENU_EXTENDCOLOR = getColor(219, 188, 233);
			// Scheme 2 derives three toolbar colors from MENU_EXTENDCOLOR's channels (219, 188,
			// 233). For example, red with type 12 is 219 + 36*12/24 = 237.
			TOOLBAR_COLOR0 = new Color(getToolBar(219, 0), getToolBar(188, 0), getToolBar(233, 0));
			TOOLBAR_COLOR1 = new Color(getToolBar(219, 1), getToolBar(188, 1), getToolBar(233, 1));
			TOOLBAR_COLOR2 = new Color(getToolBar(219, 12), getToolBar(188, 12), getToolBar(233, 12));
			TOOLBAR_COLOR3 = new Color(250, 247, 252);
		} else if (idx == 3) { // 银灰

			// Scheme 3 leaves several fields unassigned, such as the ACTIVE_* and DEACTIVE_*
			// caption colors, SELECTED_BORDERCOLOR, MENU_BORDER and TOOLBAR_COLOR0. Those keep
			// whatever the previously applied scheme set.
			DOCK_BACKGORUND_COLOR_1 = getColor(232, 235, 243);
			DOCK_BACKGORUND_COLOR_2 = DOCK_BACKGORUND_COLOR_1;

			TABBEDPANE_SELECTED_COLOR_1 = getColor(226, 230, 237);
			TABBEDPANE_SELECTED_COLOR_2 = getColor(168, 176, 188);
			TABBEDPANE_SELECTED_COLOR_3 = getColor(153, 163, 177);
			TABBEDPANE_SELECTED_COLOR_4 = getColor(229, 234, 242);
			TABBEDPANE_NORMAL_COLOR_1 = getColor(229, 234, 241);
			TABBEDPANE_NORMAL_COLOR_2 = getColor(205, 211, 221);
			TABBEDPANE_NORMAL_COLOR_3 = getColor(193, 202, 215);
			TABBEDPANE_NORMAL_COLOR_4 = getColor(231, 236, 245);
			TABBEDPANE_BACKGORUND_COLOR = TABBEDPANE_NORMAL_COLOR_4;

			TABBEDPANE_SELECTED_BORDER_COLOR = getColor(119, 124, 134);
			TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR = getColor(171, 177, 189);
			TABBEDPANE_NORMAL_BORDER_COLOR = getColor(163, 163, 163);
			TABBEDPANE_SELECTED_CORNER_DRAK_COLOR = getColor(135, 140, 151);
			TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR = getColor(186, 190, 208);
			BUTTON_CORNER_DRAK_COLOR = getColor(189, 164, 123);
			BUTTON_CORNER_BRIGHT_COLOR = getColor(212, 191, 156);

			SCROLLBAR_THUMB_GRADIENT_COLOR_1 = getColor(251, 251, 251);
			SCROLLBAR_THUMB_GRADIENT_COLOR_2 = getColor(225, 230, 236);
			SCROLLBAR_THUMB_GRADIENT_COLOR_3 = getColor(203, 209, 217);
			SCROLLBAR_THUMB_GRADIENT_COLOR_4 = getColor(235, 237, 240);
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = getColor(179, 191, 211);
			SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR = getColor(105, 116, 135);

			ARROWBUTTON_NORMAL_BORDER_COLOR_1 = getColor(208, 212, 216);
			ARROWBUTTON_NORMAL_BORDER_COLOR_2 = getColor(152, 158, 162);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = getColor(167, 174, 179);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 = getColor(119, 122, 125);
			ARROWBUTTON_NORMAL_CORNER_COLOR = getColor(248, 238, 206);
			ARROWBUTTON_ROLLOVER_CORNER_COLOR = getColor(241, 228, 183);

			TEXT_BORDER_COLOR = getColor(177, 185, 199);

			TOOLBAR_GRADIENT_COLOR_1 = SCROLLBAR_THUMB_GRADIENT_COLOR_1;
			TOOLBAR_GRADIENT_COLOR_2 = SCROLLBAR_THUMB_GRADIENT_COLOR_2;
			TOOLBAR_GRADIENT_COLOR_3 = getColor(215, 215, 215);
			TOOLBAR_GRADIENT_COLOR_4 = SCROLLBAR_THUMB_GRADIENT_COLOR_4;

			TOOLBAR_BOTTOM_COLOR = getColor(182, 184, 187);
			TOOLBAR_FLOAT_OUTER_BORDER_COLOR = getColor(163, 168, 175);
			TOOLBAR_FLOAT_INNER_BORDER_COLOR = getColor(227, 231, 231);

			MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = getColor(224, 235, 242);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = getColor(191, 197, 205);

			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = getColor(245, 235, 204);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2 = getColor(252, 216, 106);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = getColor(248, 197, 76);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4 = getColor(250, 225, 171);

			MOREBUTTON_VERTICAL_BORDER_COLOR = getColor(171, 171, 171); // 竖分隔线
			MOREBUTTON_TOP_BORDER_COLOR = getColor(194, 204, 211);
			MOREBUTTON_BOTTOM_BORDER_COLOR = getColor(125, 97, 73);
			MOREBUTTON_ADDITIONAL_COLOR = getColor(189, 192, 196);

			TOOLBAR_ROUND_CORNER_COLOR_1 = getColor(248, 241, 219, 178); // 178表示透明度
			TOOLBAR_ROUND_CORNER_COLOR_2 = getColor(251, 247, 226);

			POPUP_GRADIENT_COLOR_1 = getColor(254, 254, 254);
			POPUP_GRADIENT_COLOR_2 = getColor(219, 224, 227);
			POPUP_GRADIENT_COLOR_4 = getColor(248, 251, 252);

			MENU_BORDER_COLOR = getColor(129, 118, 82);
			APP_BACKCOLOR = getColor(205, 209, 214);
			OBJECT_BACKCOLOR = getColor(229, 231, 232);
			MENU_BACKCOLOR = getColor(253, 251, 248);
			MENU_FONTCOLOR = Color.black;
			MENU_BRIGHTER_BACKCOLOR = MENU_BACKCOLOR.brighter();
			MENU_DARKER_BACKCOLOR = MENU_BACKCOLOR.darker();
			WINDOW_BACKCOLOR = Color.white;
			WINDOW_FONTCOLOR = Color.black;

			TOOLTIP_BACKCOLOR = getColor(248, 255, 227);
			TOOLTIP_FONTCOLOR = Color.black;
			OBJECT_FONTCOLOR = Color.black;
			OBJECT_DARKER_BACKCOLOR = OBJECT_BACKCOLOR.darker();
			OBJECT_BRIGHTER_BACKCOLOR = OBJECT_BACKCOLOR.brighter();

			SCROLLBAR_BACKCOLOR = getColor(247, 210, 174);
			SCROLLBAR_SHADOW = getColor(211, 175, 141);
			SCROLLBAR_TOP_LTCOLOR = getColor(244, 232, 219);
			SCROLLBAR_SHADOW_LTCOLOR = getColor(235, 233, 210);

			MESSAGEBOX_FONTCOLOR = Color.black;

			MENU_SELECTED_FONTCOLOR = Color.black;
			MENUBAR_COLOR1 = getColor(241, 218, 193);
			CELL_SELECTED_COLOR = getColor(198, 198, 198, 80);
			CELL_HEADER_BACKCOLOR = getColor(245, 226, 166);

			MENU_MOUSE_UP_BORDERCOLOR = getColor(254, 172, 15);
			MENU_SEPARATOR = getColor(196, 201, 206);
			MENU_EXTENDCOLOR = getColor(219, 224, 231);
			TOOLBAR_COLOR3 = new Color(240, 244, 248);
			TOOLBAR_COLOR2 = new Color(224, 228, 235);
			TOOLBAR_COLOR1 = new Color(207, 212, 220);
		} else if (idx == 8) {
			// Scheme 8 repeats scheme 3's table except for MENU_BORDER_COLOR, APP_BACKCOLOR and
			// CELL_SELECTED_COLOR. It is the only branch here that sets POPUP_SELECTED_COLOR_3.
			DOCK_BACKGORUND_COLOR_1 = getColor(232, 235, 243);
			DOCK_BACKGORUND_COLOR_2 = DOCK_BACKGORUND_COLOR_1;

			TABBEDPANE_SELECTED_COLOR_1 = getColor(226, 230, 237);
			TABBEDPANE_SELECTED_COLOR_2 = getColor(168, 176, 188);
			TABBEDPANE_SELECTED_COLOR_3 = getColor(153, 163, 177);
			POPUP_SELECTED_COLOR_3 = getColor(203, 203, 204);

			TABBEDPANE_SELECTED_COLOR_4 = getColor(229, 234, 242);
			TABBEDPANE_NORMAL_COLOR_1 = getColor(229, 234, 241);
			TABBEDPANE_NORMAL_COLOR_2 = getColor(205, 211, 221);
			TABBEDPANE_NORMAL_COLOR_3 = getColor(193, 202, 215);
			TABBEDPANE_NORMAL_COLOR_4 = getColor(231, 236, 245);
			TABBEDPANE_BACKGORUND_COLOR = TABBEDPANE_NORMAL_COLOR_4;

			TABBEDPANE_SELECTED_BORDER_COLOR = getColor(119, 124, 134);
			TABBEDPANE_SELECTED_BORDER_ADDITIONAL_COLOR = getColor(171, 177, 189);
			TABBEDPANE_NORMAL_BORDER_COLOR = getColor(163, 163, 163);
			TABBEDPANE_SELECTED_CORNER_DRAK_COLOR = getColor(135, 140, 151);
			TABBEDPANE_SELECTED_CORNER_BRIGHT_COLOR = getColor(186, 190, 208);

			BUTTON_CORNER_DRAK_COLOR = getColor(189, 164, 123);
			BUTTON_CORNER_BRIGHT_COLOR = getColor(212, 191, 156);

			SCROLLBAR_THUMB_GRADIENT_COLOR_1 = getColor(251, 251, 251);
			SCROLLBAR_THUMB_GRADIENT_COLOR_2 = getColor(225, 230, 236);
			SCROLLBAR_THUMB_GRADIENT_COLOR_3 = getColor(203, 209, 217);
			SCROLLBAR_THUMB_GRADIENT_COLOR_4 = getColor(235, 237, 240);
			SCROLLBAR_THUMB_NORMAL_BORDER_COLOR = getColor(179, 191, 211);
			SCROLLBAR_THUMB_ROLLOVER_BORDER_COLOR = getColor(105, 116, 135);

			ARROWBUTTON_NORMAL_BORDER_COLOR_1 = getColor(208, 212, 216);
			ARROWBUTTON_NORMAL_BORDER_COLOR_2 = getColor(152, 158, 162);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_1 = getColor(167, 174, 179);
			ARROWBUTTON_ROLLOVER_BORDER_COLOR_2 = getColor(119, 122, 125);
			ARROWBUTTON_NORMAL_CORNER_COLOR = getColor(248, 238, 206);
			ARROWBUTTON_ROLLOVER_CORNER_COLOR = getColor(241, 228, 183);

			TEXT_BORDER_COLOR = getColor(177, 185, 199);

			TOOLBAR_GRADIENT_COLOR_1 = SCROLLBAR_THUMB_GRADIENT_COLOR_1;
			TOOLBAR_GRADIENT_COLOR_2 = SCROLLBAR_THUMB_GRADIENT_COLOR_2;
			TOOLBAR_GRADIENT_COLOR_3 = getColor(215, 215, 215);
			TOOLBAR_GRADIENT_COLOR_4 = SCROLLBAR_THUMB_GRADIENT_COLOR_4;

			TOOLBAR_BOTTOM_COLOR = getColor(182, 184, 187);
			TOOLBAR_FLOAT_OUTER_BORDER_COLOR = getColor(163, 168, 175);
			TOOLBAR_FLOAT_INNER_BORDER_COLOR = getColor(227, 231, 231);

			MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = getColor(224, 235, 242);
			MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = getColor(191, 197, 205);

			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = getColor(245, 235, 204);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_2 = getColor(252, 216, 106);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = getColor(248, 197, 76);
			MOREBUTTON_ROLLOVER_GRADIENT_COLOR_4 = getColor(250, 225, 171);

			MOREBUTTON_VERTICAL_BORDER_COLOR = getColor(171, 171, 171); // 竖分隔线
			MOREBUTTON_TOP_BORDER_COLOR = getColor(194, 204, 211);
			MOREBUTTON_BOTTOM_BORDER_COLOR = getColor(125, 97, 73);
			MOREBUTTON_ADDITIONAL_COLOR = getColor(189, 192, 196);

			TOOLBAR_ROUND_CORNER_COLOR_1 = getColor(248, 241, 219, 178); // 178表示透明度
			TOOLBAR_ROUND_CORNER_COLOR_2 = getColor(251, 247, 226);

			POPUP_GRADIENT_COLOR_1 = getColor(254, 254, 254);
			POPUP_GRADIENT_COLOR_2 = getColor(219, 224, 227);
			POPUP_GRADIENT_COLOR_4 = getColor(248, 251, 252);

			MENU_BORDER_COLOR = getColor(212, 212, 212);

			APP_BACKCOLOR = getColor(252, 252, 252);

			OBJECT_BACKCOLOR = getColor(229, 231, 232);
			MENU_BACKCOLOR = getColor(253, 251, 248);
			MENU_FONTCOLOR = Color.black;
			MENU_BRIGHTER_BACKCOLOR = MENU_BACKCOLOR.brighter();
			MENU_DARKER_BACKCOLOR = MENU_BACKCOLOR.darker();
			WINDOW_BACKCOLOR = Color.white;
			WINDOW_FONTCOLOR = Color.black;

			TOOLTIP_BACKCOLOR = getColor(248, 255, 227);
			TOOLTIP_FONTCOLOR = Color.black;
			OBJECT_FONTCOLOR = Color.black;
			OBJECT_DARKER_BACKCOLOR = OBJECT_BACKCOLOR.darker();
			OBJECT_BRIGHTER_BACKCOLOR = OBJECT_BACKCOLOR.brighter();

			SCROLLBAR_BACKCOLOR = getColor(247, 210, 174);
			SCROLLBAR_SHADOW = getColor(211, 175, 141);
			SCROLLBAR_TOP_LTCOLOR = getColor(244, 232, 219);
			SCROLLBAR_SHADOW_LTCOLOR = getColor(235, 233, 210);

			MESSAGEBOX_FONTCOLOR = Color.black;

			MENU_SELECTED_FONTCOLOR = Color.black;
			MENUBAR_COLOR1 = getColor(241, 218, 193);
			CELL_SELECTED_COLOR = getColor(49, 106, 197, 70);
			CELL_HEADER_BACKCOLOR = getColor(245, 226, 166);

			MENU_MOUSE_UP_BORDERCOLOR = getColor(254, 172, 15);
			MENU_SEPARATOR = getColor(196, 201, 206);

			MENU_EXTENDCOLOR = getColor(219, 224, 231);
			TOOLBAR_COLOR3 = new Color(240, 244, 248);
			TOOLBAR_COLOR2 = new Color(224, 228, 235);
			TOOLBAR_COLOR1 = new Color(207, 212, 220);
		}
		TOOLBAR_COLOR4 = getColor(120, 120, 120);

		// For scheme 0, setAutoColor has already set DISABLED_TEXT_COLOR.
		if (idx != 0) {
			DISABLED_TEXT_COLOR = TABBEDPANE_SELECTED_COLOR_2;
		}

		// Needs OBJECT_BACKCOLOR and APP_BACKCOLOR from the chosen branch. The track color lies
		// midway between the object color and white: scheme 1's (220, 236, 255) gives (237, 245,
		// 255). The ruler averages APP_BACKCOLOR with 180: scheme 1's (146, 156, 177) gives (163,
		// 168, 178).
		SCROLLBAR_TRACKCOLOR = getColor((255 + OBJECT_BACKCOLOR.getRed()) / 2, (255 + OBJECT_BACKCOLOR.getGreen()) / 2, (255 + OBJECT_BACKCOLOR.getBlue()) / 2);
		RULER_BACKCOLOR = getColor((APP_BACKCOLOR.getRed() + 180) / 2, (APP_BACKCOLOR.getGreen() + 180) / 2, (APP_BACKCOLOR.getBlue() + 180) / 2);
		// 77 + c*44/64 maps 0..255 into 77..252: scheme 1's red of 220 gives 77 + 151 = 228.
		STATUS_BORDERCOLOR = getColor(77 + OBJECT_BACKCOLOR.getRed() * 44 / 64, 77 + OBJECT_BACKCOLOR.getGreen() * 44 / 64, 77 + OBJECT_BACKCOLOR.getBlue() * 44 / 64); // 底部颜色
		HEADER_SELECTED_COLOR = getColor(0, 61, 162);

		// On Windows the caption borders come from SystemColor; elsewhere both reuse the object
		// background.
		if (OS == 0) {
			DEACTIVE_BORDER_BACKCOLOR = SystemColor.inactiveCaptionBorder;
			ACTIVE_BORDER_BACKCOLOR = SystemColor.activeCaptionBorder;
		} else {
			DEACTIVE_BORDER_BACKCOLOR = OBJECT_BACKCOLOR;
			ACTIVE_BORDER_BACKCOLOR = OBJECT_BACKCOLOR;
		}

		// Runs last, so UIDefaults and the listeners see the completed scheme.
		refreshUIDefaults();
		checkChanged(null);
	}

	/**
	 * Copies current scheme fields into Swing's UIDefaults, where components that install their UI
	 * afterwards find them. setScheme and propertyChange call it after changing fields, so any new
	 * field-changing path should call it too.
	 */
	public static void refreshUIDefaults() {
		// 滚动条/对话框/按钮/静态文本/容器/复选框/单选/组合框/列表/进度条/分隔条颜色
		UIDefaults def = UIManager.getDefaults();
		Color color = UIConstants.OBJECT_BACKCOLOR;
		def.put("ScrollBar.track", SCROLLBAR_TRACKCOLOR);
		def.put("ScrollBar.thumb", SCROLLBAR_BACKCOLOR);

		def.put("Panel.background", color); // 判断用，不能随意更改。
		def.put("ComboBox.disabledBackground", color);

		def.put("Tree.textBackground", UIConstants.WINDOW_BACKCOLOR);
		def.put("Tree.textForeground", UIConstants.WINDOW_FONTCOLOR);
		def.put("Tree.background", UIConstants.WINDOW_BACKCOLOR);

		def.put("Tree.selectionForeground", UIConstants.SELECTED_FONTCOLOR);
		def.put("Tree.selectionBackground", UIConstants.SELECTED_BACKCOLOR);
		def.put("ScrollPane.background", color);

		def.put("TabbedPane.contentOpaque", Boolean.FALSE);
	}

	/**
	 * Receives the six Windows desktop properties attached in setScheme. Each known name
	 * recomputes the fields derived from that property, and the 3D background and item highlight
	 * branches also rewrite the quick-start file. Every non-null name, known or not, ends by
	 * refreshing UIDefaults and notifying listeners.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if (name == null) {
			return;
		}

		if (name.equals("win.3d.backgroundColor")) {

			// Recomputes from the stored OBJECT_BACKCOLOR, not from the event's new value. The
			// formulas match scheme 0 in setScheme, except that CELL_HEADER_BACKCOLOR gets alpha
			// 200 here instead of 150.
			Color color = OBJECT_BACKCOLOR;
			SCROLLBAR_BACKCOLOR = color;
			SCROLLBAR_TRACKCOLOR = getColor((255 + color.getRed()) / 2, (255 + color.getGreen()) / 2, (255 + color.getBlue()) / 2);
			STATUS_BORDERCOLOR = getColor(77 + color.getRed() * 44 / 64, 77 + color.getGreen() * 44 / 64, 77 + color.getBlue() * 44 / 64);
			CELL_HEADER_BACKCOLOR = getColor(color.getRed(), color.getGreen(), color.getBlue(), 200);
			MENUBAR_COLOR1 = OBJECT_BACKCOLOR;
			MENUBAR_COLOR2 = getColor(203 + color.getRed() * 52 / 255, 203 + color.getGreen() * 52 / 255, 203 + color.getBlue() * 52 / 255);

			MENU_EXTENDCOLOR = OBJECT_BACKCOLOR;
			TOOLBAR_COLOR0 = new Color(getToolBar(color.getRed(), 0), getToolBar(color.getGreen(), 0), getToolBar(color.getBlue(), 0));
			TOOLBAR_COLOR1 = new Color(getToolBar(color.getRed(), 1), getToolBar(color.getGreen(), 1), getToolBar(color.getBlue(), 1));
			TOOLBAR_COLOR2 = new Color(getToolBar(color.getRed(), 12), getToolBar(color.getGreen(), 12), getToolBar(color.getBlue(), 12));
			TOOLBAR_COLOR3 = new Color(getToolBar(color.getRed(), 23), getToolBar(color.getGreen(), 23), getToolBar(color.getBlue(), 23));
			MENU_BORDER = getColor(color.getRed() * 34 / 64, color.getGreen() * 34 / 64, color.getBlue() * 34 / 64);

			// setAutoColor and the toolbar colors are updated before writeForQuickStart, which
			// reads TOOLBAR_COLOR2.
			setAutoColor(OBJECT_BACKCOLOR, WINDOW_BACKCOLOR);
			writeForQuickStart();

		} else if (name.equals("win.item.highlightColor")) {

			// Uses SELECTED_BACKCOLOR, which setScheme set from SystemColor.textHighlight, not the
			// event value, and applies the same alpha 70 as scheme 0.
			Color color = SELECTED_BACKCOLOR;
			MENU_SELECTED_BACKCOLOR = POPUP_SELECTED_BACKCOLOR = getColor(color.getRed(), color.getGreen(), color.getBlue(), 70);
			SELECTED_BORDERCOLOR = color;

			MENU_MOUSE_UP_BORDERCOLOR = getColor(color.getRed() * 34 / 64, color.getGreen() * 34 / 64, color.getBlue() * 34 / 64);
			CELL_SELECTED_COLOR = MENU_SELECTED_BACKCOLOR;

			writeForQuickStart();
		} else if (name.equals("win.frame.inactiveCaptionGradientColor")) {
			// The caption gradient colors take the event's new value directly and cast it to
			// Color.
			DEACTIVE_COLOR2 = (Color)event.getNewValue();
		} else if (name.equals("win.frame.activeCaptionGradientColor")) {
			ACTIVE_COLOR2 = (Color)event.getNewValue();
		} else if (name.equals("win.mdi.backgroundColor")) {

			APP_BACKCOLOR = (Color)event.getNewValue();
			// Same ruler formula as in setScheme: the average of each channel with 180.
			RULER_BACKCOLOR = getColor((APP_BACKCOLOR.getRed() + 180) / 2, (APP_BACKCOLOR.getGreen() + 180) / 2, (APP_BACKCOLOR.getBlue() + 180) / 2);
		} else if (name.equals("win.frame.backgroundColor")) {

			WINDOW_BACKCOLOR = (Color)event.getNewValue();
			// A new window background changes only the colors that setAutoColor derives.
			setAutoColor(OBJECT_BACKCOLOR, WINDOW_BACKCOLOR);
		}

		refreshUIDefaults();
		checkChanged(null);
	}

	/**
	 * Writes eleven newline-separated values to UserConfig/quickStartColor.properties under
	 * AppPaths.getPath(4): the selection color's RGB, the menu background's RGB, TOOLBAR_COLOR2's
	 * RGB, then the menu font size and name with no trailing newline. It returns when the
	 * directory is null and swallows any error, including a null field.
	 */
	public static void writeForQuickStart() {

		String dir = AppPaths.getPath(4);
		if (dir == null) {
			return;
		}

		String spath = new StringBuilder(dir).append(File.separatorChar).append("UserConfig").append(File.separatorChar).append("quickStartColor.properties").toString();

		RandomAccessFile out = null;

		try {

			out = new RandomAccessFile(new File(spath), "rw");
			// Truncates first, so a shorter write leaves no bytes of the previous contents behind.
			out.setLength(0);
			StringBuilder sb = new StringBuilder(56);
			// Scheme 0's selection fill has alpha 70, so it is stored flattened as 30% selection
			// plus 70% menu background. Selection (0, 120, 215) over (246, 246, 246) gives 172,
			// 208, 236.
			if (schemeType == 0) {
				int r = (int)(MENU_SELECTED_BACKCOLOR.getRed() * 0.3 + MENU_BACKCOLOR.getRed() * 0.7);
				int g = (int)(MENU_SELECTED_BACKCOLOR.getGreen() * 0.3 + MENU_BACKCOLOR.getGreen() * 0.7);
				int b = (int)(MENU_SELECTED_BACKCOLOR.getBlue() * 0.3 + MENU_BACKCOLOR.getBlue() * 0.7);
				sb.append(r).append('\n').append(g).append('\n').append(b).append('\n');
			} else {
				sb.append(MENU_SELECTED_BACKCOLOR.getRed()).append('\n');
				sb.append(MENU_SELECTED_BACKCOLOR.getGreen()).append('\n');
				sb.append(MENU_SELECTED_BACKCOLOR.getBlue()).append('\n');
			}
			sb.append(MENU_BACKCOLOR.getRed()).append('\n');
			sb.append(MENU_BACKCOLOR.getGreen()).append('\n');
			sb.append(MENU_BACKCOLOR.getBlue()).append('\n');
			sb.append(TOOLBAR_COLOR2.getRed()).append('\n');
			sb.append(TOOLBAR_COLOR2.getGreen()).append('\n');
			sb.append(TOOLBAR_COLOR2.getBlue()).append('\n');
			sb.append(menuFont.getSize()).append('\n').append(menuFontName);
			// String.getBytes uses the platform default charset, which decides how a non-ASCII
			// font name is stored.
			out.write(sb.toString().getBytes());

		} catch (Throwable e) {}
		// The close has its own catch, so a failed close is ignored just like a failed write.
		if (out != null) {
			try {
				out.close();
			} catch (Throwable e) {}
		}
	}

	/**
	 * Calls checkChanged(listener) first, which drops any existing entry for the same listener and
	 * prunes collected ones without notifying, so re-adding never duplicates. The listener is held
	 * only weakly: if the caller keeps no strong reference it disappears after garbage collection.
	 */
	public static void addUiListener(UpdateUiListener listener) {
		if (listener != null) {
			checkChanged(listener);
			listenerList.add(new WeakReference(listener));
		}
	}

	/**
	 * Removal goes through checkChanged, which drops the matching entry and any collected ones
	 * without calling updateUIStyle on anyone.
	 */
	public static void removeUiListener(UpdateUiListener listener) {
		if (listener != null) {
			checkChanged(listener);
		}
	}

	// 通知所有监听器更新样式；同时清除已回收的监听器和exceptListener
	private static void checkChanged(Object exceptListener) {
		// Walks backward so that removing index i never shifts an entry not yet visited. A
		// non-null exceptListener only prunes; null calls updateUIStyle on every live listener.
		// The vector is locked throughout, so a concurrent add on another thread waits until the
		// walk ends.
		Vector list = listenerList;
		if (list != null && list.size() > 0) {
			synchronized (list) {
				Object ref;
				int i = list.size();
				UpdateUiListener listener;
				while (i-- > 0) {
					ref = list.get(i);
					listener = (UpdateUiListener)((WeakReference)ref).get();
					if (listener == null || listener == exceptListener) {
						listenerList.remove(i);
					} else if (exceptListener == null) {
						listener.updateUIStyle();
					}
				}
			}
		}
	}

	/* 优化UI相关 */
	public static Color C2019_FONT;
	public static Color C2019_DISABLED_FONT;
	public static Color C2019_DISABLED_INNER_FONT;
	public static Color C2019_PANEL;

	public static Color C2022_MENUBUTTON_ROLLOVER;
	public static Color C2022_ARROW_ROLLOVER;

	/**
	 * The C2019_BUTTON_D_* fields and the rollover, pressed, toggle and selection colors derived
	 * from them are set by setAppType; the static initializer sets the rest of this block.
	 */
	public static Color C2019_BUTTON_D_NORMAL;
	public static Color C2019_BUTTON_D_ROLLOVER;
	public static Color C2019_BUTTON_D_PRESSED;
	public static Color C2019_BUTTON_NORMAL;
	public static Color C2019_BUTTON_ROLLOVER;
	public static Color C2019_BUTTON_NORMAL_BORDER;
	public static Color C2019_BUTTON_ROLLOVER_BORDER;

	public static Color C2019_RADIO_NORMAL, C2019_RADIO_NORMAL_BORDER;// 单选
	public static Color C2019_RADIO_ROLLOVER, C2019_RADIO_ROLLOVER_BORDER;
	public static Color C2019_RADIO_PRESSED, C2019_RADIO_PRESSED_BORDER, C2019_RADIO_PRESSED_SELECTED;
	public static Color C2019_RADIO_DISABLED, C2019_RADIO_DISABLED_SELECTED;
	public static Color C2022_RADIO_SELECTED_ROLLOVER;

	public static Color C2019_CHECK_NORMAL, C2019_CHECK_NORMAL_BORDER;// 复选
	public static Color C2019_CHECK_ROLLOVER, C2019_CHECK_ROLLOVER_BORDER, C2019_CHECK_ROLLOVER_SELECTED;
	public static Color C2019_CHECK_PRESSED, C2019_CHECK_PRESSED_BORDER, C2019_CHECK_PRESSED_SELECTED;
	public static Color C2019_CHECK_DISABLED, C2019_CHECK_DISABLED_SELECTED;

	public static Color C2019_GENERAL_BORDER;
	public static Color C2022_GENERAMENU, C2022_GENERAMENU_BORDER;

	public static Color C2019_THUMB_LINE;
	public static Color C2019_THUMB_ROLLOVER;
	public static Color C2019_THUMB_PRESSED_BORDER;

	public static Color C2019_SPINNER_ROLLOVER;

	public static Color C2019_TOGGLE_SELECTED;
	public static Color C2022_TOGGLE_ROLLOVER;

	public static Color C2019_BUTTONITEM_PRESSED;

	public static Color C2019_CLOSE_ROLLOVER;
	public static Color C2019_CLOSE_PRESSED;

	public static Color C2019_SELECTED;
	public static Color C2022_SELECTED;

	public static Color C2019_TOOLTIP_BORDER;
	public static Color C2019_TOOLTIP_FONT;
	// tooltip颜色
	public static Color C2022_TOOLTIP_TITLE_FONT;
	public static Color C2022_TOOLTIP_HELP_FONT;
	public static Color C2022_TOOLTIP_BACKGROUND_COLOR;
	public static Color C2022_TOOLTIP_HYPER_COLOR;

	// 菜单配套的slider和button
	public static Color C2019_MENUSCROLL_ARROW;// slider上的箭头，按钮边框
	public static Color C2019_MENUSCROLL_ARROW_DISABLE;// slider上的分隔线
	public static Color C2022_MENUSCROLLBAR_NORMAL;

	public static Color C2019_CHECK_SELECTED;

	// 选定对象 任务窗格 文字颜色 和 按钮边框背景颜色
	public static Color C2019_TPLIST_ROLLOVER;
	public static Color C2019_TPLIST_PRESSED;
	public static Color C2019_TPLIST_ARROW;
	public static Color C2019_TPLIST_ROLLOVER_ARROW;
	public static Color C2019_TPLIST_PRESSED_ARROW;

	// 开始界面 应用类型创建按钮的 边框高亮
	public static Color C2019_SS, C2019_WP, C2019_PG, C2019_PE;
	/**
	 * Points to C2019_SS, C2019_PG or C2019_WP, as chosen by setAppType.
	 */
	public static Color C2019_APPLICATION;
	public static Color C2019_PE_TAB_ROLLOVER;
	public static Color C2019_PE_TAB_CLOSE_ROLLOVER;

	// probar ,电子表格 右击滚动箭头颜色
	public static Color C2022_SCROLLBAR_ARROW_NORMAL;

	// 左侧目录窗格
	public static Color C2022_TASKPANE_NORMAL;

	/**
	 * Chooses the accent palette from type: 0 green, 2 orange, and any other value, including the
	 * startup -1, blue. It also points C2019_APPLICATION at the matching start-screen color. The
	 * radio, check, toggle, task-pane list and selection colors below are copies of the same three
	 * base Color objects, so they change only when this method runs again.
	 */
	public static void setAppType(int type, int zoom) {
		// 类型	按钮颜色	按钮悬浮颜色
		// 文档	#0070ff		#e5f0ff
		// 表格	#39c483		#ebf9f2
		// 演示	#fb8f36		#fef3ea
		switch (type) {
			case 0:
				C2019_APPLICATION = C2019_SS;
				C2019_BUTTON_D_NORMAL = getColor(0x39, 0xc4, 0x83);
				C2019_BUTTON_D_ROLLOVER = getColor(0x88, 0xdc, 0xb5);
				C2019_BUTTON_ROLLOVER = getColor(0xeb, 0xf9, 0xf2);

				C2022_TOGGLE_ROLLOVER = getColor(0xb8, 0xea, 0xd2);
				break;
			case 2: // PG
				C2019_APPLICATION = C2019_PG;
				C2019_BUTTON_D_NORMAL = getColor(0xfb, 0x8f, 0x36);
				C2019_BUTTON_D_ROLLOVER = getColor(0xfd, 0xbc, 0x86);
				C2019_BUTTON_ROLLOVER = getColor(0xfe, 0xf3, 0xea);

				C2022_TOGGLE_ROLLOVER = getColor(0xfd, 0xd6, 0xb6);
				break;
			default:
				C2019_APPLICATION = C2019_WP;
				C2019_BUTTON_D_NORMAL = getColor(0, 0x70, 0xff);
				C2019_BUTTON_D_ROLLOVER = getColor(0x66, 0xa9, 0xff);
				C2019_BUTTON_ROLLOVER = getColor(0xe5, 0xf0, 0xff);

				C2022_TOGGLE_ROLLOVER = getColor(0xa3, 0xcb, 0xff);
				break;
		}

		// These copies must follow the switch because they take the base colors just chosen; the
		// aliases chained further down in turn depend on the ones above them.
		C2019_BUTTON_D_PRESSED = C2019_BUTTON_D_NORMAL;
		C2019_BUTTON_ROLLOVER_BORDER = C2019_BUTTON_D_NORMAL;
		C2019_RADIO_PRESSED =
		C2019_CHECK_PRESSED = C2019_BUTTON_ROLLOVER;
		C2019_RADIO_PRESSED_BORDER =
		C2019_CHECK_PRESSED_BORDER = C2019_BUTTON_D_NORMAL;

		C2019_RADIO_ROLLOVER =
		C2019_CHECK_ROLLOVER = Color.white;
		C2019_RADIO_ROLLOVER_BORDER =
		C2019_CHECK_ROLLOVER_BORDER = C2019_BUTTON_ROLLOVER_BORDER;

		C2019_CHECK_PRESSED_SELECTED = C2019_BUTTON_D_PRESSED;

		C2022_RADIO_SELECTED_ROLLOVER = C2022_TOGGLE_ROLLOVER;
		C2019_RADIO_PRESSED_SELECTED =
		C2019_CHECK_ROLLOVER_SELECTED = C2019_BUTTON_D_ROLLOVER;

		// The task-pane list rollover reuses the light rollover fill, and the pressed state reuses
		// the strong accent color.
		C2019_TPLIST_ROLLOVER = C2019_RADIO_PRESSED;
		C2019_TPLIST_PRESSED = C2019_RADIO_PRESSED_BORDER;

		C2019_TOGGLE_SELECTED = C2019_BUTTON_D_NORMAL;
		C2022_SELECTED = C2019_BUTTON_D_ROLLOVER;
		C2019_SELECTED = C2019_BUTTON_D_NORMAL;

	}

}
