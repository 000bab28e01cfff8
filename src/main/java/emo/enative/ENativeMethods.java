/*
 * Wraps the application's native helper classes (EPrimary, EAdvance, EClipBoard, EImage, EPrinter
 * and others) behind static methods. Each method first tests the platform, which the static
 * initializer decides once, and otherwise returns a fixed fallback such as null, false, 0 or -1,
 * so callers must accept those values on an unsupported platform. Windows registry reads through
 * readKey back most path, file-association, region and mail lookups; user folder paths come from
 * Shell Folders and, when not writable, from User Shell Folders after %VAR% expansion. Several
 * results are cached in static fields on first use, such as the OS version, language id, font file
 * lists, main window handle and drawImageDirect support. One-shot flags keep native start, lock,
 * load and hook calls from repeating, and Linux printing keeps per-printer option overrides in the
 * document context's "printer" attribute as name, value, index triples.
 */
package emo.enative;

import com.sun.media.content.video.mpeg.Handler;

import emo.commonkit.font.FontFileFilter;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.file.ole.OleObject;
import emo.net.email.SendMailException;
import emo.product.install.InstallKit;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.DocumentFrame;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.editor.input.ActionTarget;
import model.RecordList;
import app.shape.draw.ShapeUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.im.InputContext;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import sun.awt.X11.XClipboard;
import sun.awt.X11.XToolkit;

import vba.misc.sync.SyncExecutor;

import nativeimpl.COMAddInImpl;

/**
 * Every member is static and the class is used without instances; the mutable static fields below
 * are shared by all callers, and only the two clipboard methods marked synchronized take the class
 * lock.
 */
public class ENativeMethods
{
	/**
	 * Values stored in osType and compared against getOSType(). When os.name contains neither
	 * "Windows" nor "Linux", osType keeps its default 0, and every WINDOWS- or LINUX-gated branch
	 * in this class falls through to its fallback.
	 */
	protected final static int WINDOWS = 1;
	protected final static int LINUX = 2;

	/**
	 * Set once SetSnapshotEnable has launched its helper process; while it is true that method
	 * returns false at once, so the helper and the native call run at most once per process.
	 */
	protected static boolean isSetNa = false;

	/**
	 * Operation codes matching the oper argument documented on doWindowFileDialog: 1 opens and 2
	 * saves.
	 */
	public final static int WINDOWOPNE_DIALOG = 1;
	public final static int WINDOWSAVE_DIALOG = 2;

	/**
	 * Executable names indexed by getBINNameByApplication: index app + 1 for app below 3 and index
	 * 4 for app 3 and above, so a missing document context (app -1) picks index 0.
	 */
	private static final String[] BIN_PART_BY_APPLICATION = { "Yozo_Office.bin", "Yozo_Calc.bin", "Yozo_Writer.bin",
		 "Yozo_Impress.bin", "Yozo_Pdf.bin" };

	/**
	 * Guards loadneighbor so the native component is loaded only once; unloadneighbor clears it on
	 * Windows so that a later load runs again.
	 */
	private static boolean isLoadCom = false;

	/**
	 * Ring buffer of synced file names filled by addFileToList; it is allocated with FILE_LIST_LEN
	 * slots on first use, while isInit is still false.
	 */
	public static String[] fileList;
	/**
	 * Next slot to write in fileList and also the bound of the duplicate scan; it wraps to 0 on
	 * the add that finds it at FILE_LIST_LEN.
	 */
	public static int fileCount;
	public static boolean isInit;

	public static int nCount;
	/**
	 * When false, the four methods that put data on the Windows clipboard (setDataToClipboard,
	 * setStringToClipboard, setDelayedDataToClipboard, setDataFromFileToClipboard) return false
	 * without calling native code.
	 */
	public static boolean canCopyOut = true;
	private static int osType;
	/**
	 * Cached major version from EPrimary; -1 means not queried yet, and the first getWinOSVersion
	 * call on Windows fills it.
	 */
	private static int winosVersion = -1;

	/**
	 * Runs once at class load. It decides osType from os.name and AppContext2.platformType, then
	 * fixes libHome, so every later OS check and native library path depends on this block.
	 */
	static
	{
		String osName = System.getProperty("os.name");
		if (osName != null)
		{
			if (osName.contains("Windows"))
			{
				// platformType 为 1 时按 LINUX 处理
				if (AppContext2.platformType == 1)
				{
					osType = LINUX;
				}
				else
				{
					osType = WINDOWS;
				}
			}
			else if (osName.contains("Linux"))
			{
				osType = LINUX;
			}
		}
		// A system property overrides the library directory. Otherwise "Lib" is appended to the
		// install path with no separator after it, so names joined to libHome later (loadLib,
		// fontsyInit) must supply their own leading separator.
		String libPath = System.getProperty("eioffice.dynamiclibrary.path");
		if (libPath == null)
		{
			libPath = InstallKit.getInstallPath().concat("Lib");
		}
		// libHome is declared below this block without an initializer. Java runs field
		// initializers and static blocks in textual order, so adding an initializer there would
		// overwrite the value assigned here.
		libHome = libPath;
		System.setProperty("yozo_lib", libPath);
	}
	private static String libHome;
	/**
	 * Root-key codes passed straight to EPrimary; readKey and the other registry wrappers take one
	 * of these as keyType.
	 */
	protected final static int HKEY_CLASSES_ROOT = 0;
	protected final static int HKEY_CURRENT_USER = 1;
	protected final static int HKEY_LOCAL_MACHINE = 2;

	/**
	 * Value-type codes passed to EPrimary with each read or write; REG_NONE is passed for the
	 * Marlett value lookups in getFullFontNames.
	 */
	protected final static int REG_SZ = 1;
	protected final static int REG_DWORD = 4;
	protected final static int REG_NONE = 0;

	/**
	 * Error results of setQuickStartRunFlag, which returns 0 on success.
	 */
	private final static int WRITE_KEY_ERROR = -2;
	private final static int DELETE_KEY_ERROR = -3;

	private final static String[] TYPES = { ".doc", ".xls", ".ppt" };
	private final static String[] TYPEVALUES = { "YOZO.doc", "YOZO.xls", "YOZO.ppt" };

	/**
	 * Registry sub-key paths. Shell Folders holds expanded paths while User Shell Folders may hold
	 * %VAR% forms, which is why the *Ex getters run their result through resolve.
	 */
	private final static String LOCALMACHINE_EIO_SYSRUN_KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";
	private final static String LOCALMACHINE_WINNT_FONTS_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts";
	private final static String LOCALMACHINE_WINDOWS_FONTS_KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Fonts";
	private final static String CURRENTUSER_SHELLFOLDERS_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private final static String CURRENTUSER_USERSHELLFOLDERS_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders";
	private final static String ODBC_KEY = "Software\\ODBC\\ODBC.INI\\ODBC Data Sources";

	private final static String CLASSROOT_EXCOMMAND_KEY = "\\shell\\open\\command";

	/**
	 * Registry key and value names read through readKey; the region value names are looked up with
	 * getRegionSettingString.
	 */
	public final static String DESKTOP_ATTRIBUTE_EIO = "Control Panel\\Desktop";
	public final static String CURSORBLINKRATE = "CursorBlinkRate";

	public final static String REGION_FORMAT_EIO = "Control Panel\\International";
	public final static String CURRDIGITS_INT = "iCurrDigits";
	public final static String ICURRENCY_INT = "iCurrency";
	public final static String NEGCURR_INT = "iNegCurr";
	public final static String S1159_STRING = "s1159";
	public final static String S2359_STRING = "s2359";
	public final static String CURRENCY_STRING = "sCurrency";
	public final static String DATE_STRING = "sDate";
	public final static String DECIMAL_STRING = "sDecimal";
	public final static String LIST_STRING = "sList";
	public final static String LONGDATE_STRING = "sLongDate";
	public final static String SHORTDATE_STRING = "sShortDate";
	public final static String THOUSAND_STRING = "sThousand";
	public final static String TIME_STRING = "sTime";
	public final static String TIMEFORMAT_STRING = "sTimeFormat";

	/**
	 * Font file caches filled by getFullFontNames and extended by getFontFiles. Null means not
	 * loaded yet, and the public getters load both on the first call to either one.
	 */
	private static String[] linkFontFiles = null;
	private static String[] systemFontFiles = null;
	/**
	 * OS language id cached by getOSLangSetting; it stays -1 until the first call on Windows.
	 */
	private static int languageID = -1;
	/**
	 * Makes addEIORuningCount register this process with the native counter only once.
	 */
	private static boolean isSetRun = false;

	/**
	 * Records whether lockMemory has taken effect, so lock and unlock calls reach EAdvance only in
	 * alternation.
	 */
	private static boolean bLock = false;

	/**
	 * Layout codes returned by getCurrentThreadLangLayout; getOSLangSetting also returns
	 * CHINESE_LAYOUT on non-Windows systems.
	 */
	public static final int ENGLISH_LAYOUT = 0x0009;
	public static final int CHINESE_LAYOUT = 0x0804;
	public static final int THINESE_LAYOUT = 0x0404;
	public static final int ARABIC_LAYOUT = 0x0004;
	public static final int FRENCH_LAYOUT = 0x000C;
	public static final int JAPANESE_LAYOUT = 0x0411;

	/**
	 * Bit masks for testing the value returned by getFileAttributes, which is -1 when the file
	 * cannot be queried.
	 */
	public static final int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
	public static final int FILE_ATTRIBUTE_SYSTEM = 0x00000004;
	public static final int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;

	/**
	 * Format names that registerClipboardFormat translates to numeric ids.
	 */
	public static final String CF_TEXT = "CF_TEXT";
	public static final String CF_DIB = "CF_DIB";
	public static final String CF_HTML = "CF_HTML";
	public static final String CF_EIO_CLIPITEM = "CF_YOZO_CLIPITEM";
	public static final String CF_RTF = "CF_RTF";

	public static final int TYPE_FOXMAIL = 1;

	/**
	 * Capacity of the fileList ring buffer.
	 */
	public static final int FILE_LIST_LEN = 50;

	public static final String SET_AUTORUN = "-SetAutoRun";
	public static final String CANCEL_AUTORUN = "-CancelAutoRun";
	public static final String SET_LINK = "-SetLink";
	public static final String[] SET_LINK_FOR_INTEGRATED_OFFICE = { "-EioLinkXls", "-EioLinkDoc", "-EioLinkPpt" };
	public static final String[] SET_LINK_BY_APPLICATION = { "-SSLinkXls", "-WPLinkDoc", "-PGLinkPpt" };
	public static final String UN_LINK = "-UnLink";
	public static final String[] UN_LINK_FOR_INTEGRATED_OFFICE = { "-EioUnLinkXls", "-EioUnLinkDoc", "-EioUnLinkPpt" };
	public static final String[] UN_LINK_BY_APPLICATION = { "-SSUnLinkXls", "-WPUnLinkDoc", "-PGUnLinkPpt" };
	public static final String SET_LINKRTF = "-EioLinkRtf";
	public static final String SET_LINKRTF_WP = "-WPLinkRtf";
	public static final String UN_LINKRTF = "-EioUnLinkRtf";
	public static final String UN_LINKRTF_WP = "-WPUnLinkRtf";

	/**
	 * Value names under the install key, indexed 0 to 2 by isMSOfficeLink and
	 * isMSOfficeLinkByApplication; a value of "1" means the association is set.
	 */
	private static final String[] MS_LINK_KEYS_INTEGRATED = { "xlslinked", "doclinked", "pptlinked" };
	private static final String[] MS_LINK_KEYS_BY_APPLICATION = { "sslinked", "wplinked", "pglinked" };
	public static final String RTF_LINK_KEYS_INTEGRATED = "rtflinked";
	public static final String RTF_LINK_KEYS_BY_WP = "rtflinkedbywp";

	public final static String SET_CREATEAPPTYPE = "-SetCreateAppType=";

	/**
	 * Width budget for one line of an icon label, in the units of getLineString: 13 per wide
	 * character and 6 per narrow one.
	 */
	private static int ICONLABEL_WIDTH = 110;

	/**
	 * Main window handle cached by getEIOMainHwnd. -1 means not resolved, and it stays -1 on
	 * non-Windows systems because getComponentHwnd returns -1 there.
	 */
	public static int eioHwnd = -1;

	/**
	 * Window on which makeWin7GestureEnable last acted; a later call with the same handle does
	 * nothing and returns false.
	 */
	private static int gestureHwnd = -1;

	/**
	 * Three-state cache for isCanDrawImageDirect: -1 not probed, 0 unsupported, 1 supported.
	 */
	private static int hasDrawImageDirectMethod = -1;

	public static int neighborCount = 0;

	public static Vector unconnectHostList = new Vector();

	public static void startEImageDaemon()
	{
		if (getOSType() == WINDOWS)
			EImage.startEImageDaemon();

	}

	/**
	 * Stops the shared daemon only when getRuningEIOCount reports at most one running instance, so
	 * it is left running while other instances are counted.
	 */
	public static void stopEImageDaemon()
	{
		if (getOSType() == WINDOWS && getRuningEIOCount() <= 1)
			EImage.stopEImageDaemon();
	}

	public static void deleteImageByKey(int key)
	{
		if (getOSType() == WINDOWS)
			EImage.deleteImageByKey(key);
	}

	/**
	 * Unlike deleteImageByKey, this has no OS check and calls EImage on every platform.
	 */
	public static void deleteImageByImg(String imagePath)
	{
		EImage.deleteImageByImg(imagePath);
	}

	/**
	 * On Windows the native side finds the image from info alone and imagePath is ignored;
	 * elsewhere the image is decoded from imagePath. info is read at indexes 1 to 4, and on
	 * non-Windows systems info[1] is overwritten with the value the decoder leaves in rect[2].
	 */
	public static byte[] getPixelsByKey(String imagePath, int[] info, int width, int height)
	{
		byte[] pixels = null;
		if (getOSType() == WINDOWS)
		{
			pixels = EImage.getPixelsByKey(info, width, height);
		}
		else
		{
			// Reorders info for getPixelsFromImage so that rect becomes {info[3], info[4],
			// info[1], info[2], 1}. For example, info {x, 40, 30, 200, 100} gives rect {200, 100,
			// 40, 30, 1}.
			int[] rect = new int[5];
			rect[0] = info[3];
			rect[1] = info[4];
			rect[2] = info[1];
			rect[3] = info[2];
			rect[4] = 1;
			pixels = ENativeMethods.getPixelsFromImage(imagePath, width, height, rect);
			info[1] = rect[2];
		}
		return pixels;
	}

	/**
	 * Loads a native library. On non-Windows systems it does nothing and reports true unless
	 * forceLoad is set. Only UnsatisfiedLinkError is turned into false; other errors from
	 * System.load propagate.
	 */
	public static boolean loadLib(String file, String name, boolean forceLoad)
	{
		if (forceLoad || osType == WINDOWS)
		{
			try
			{
				// file is joined to libHome as is, so it must begin with a separator. A copy under
				// libHome wins over System.loadLibrary, which searches java.library.path by name.
				String libFile = libHome.concat(file);
				if (new File(libFile).exists())
				{
					System.load(libFile);
				}
				else
				{
					System.loadLibrary(name);
				}
			}
			catch (UnsatisfiedLinkError e)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Every main-context lookup in this class goes through this single call with a null argument.
	 */
	private static AppContext2 getMainControl()
	{
		return AppContext2.findContext(null);
	}

	/**
	* 返回WINDOWS操作系统的主版本号
	* 0为非WINDOWS操作系统
	* @return int WINDOWS操作系统的主版本号
	*/
	public static int getWinOSVersion()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			// The native query runs once and later calls reuse winosVersion. Callers compare the
			// result with 3, 5, 6 and 7 to pick registry keys and features.
			if (winosVersion < 0)
			{
				winosVersion = EPrimary.getOSVersion();
			}
			return winosVersion;
		}
		return 0;
	}

	public static int getOSType()
	{
		return osType;
	}

	public static String getLibHome()
	{
		return libHome;
	}

	/**
	 * Every registry-backed getter in this class goes through here, so on non-Windows systems they
	 * all see null and fall back to their defaults. A null subKey returns null without reaching
	 * native code. keyValue is passed on unchecked, and callers pass null or "" to read a key's
	 * default value (see getDefValFromCLD and drawIconForDPI).
	 */
	public static String readKey(int keyType, String subKey, String keyValue, int dataType)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return null;
			}
			return EPrimary.readKey(keyType, subKey, keyValue, dataType);
		}
		return null;
	}

	/**
	 * Both subKey and keyValue must be non-null, while writeValue is passed on unchecked. The
	 * result is false on non-Windows systems, which setQuickStartRunFlag turns into
	 * WRITE_KEY_ERROR.
	 */
	public static boolean writeKey(int keyType, String subKey, String keyValue, String writeValue, int dataType)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null || keyValue == null)
			{
				return false;
			}
			return EPrimary.writeKey(keyType, subKey, keyValue, writeValue, dataType);
		}
		return false;
	}

	/**
	 * keyValue may be null; bRecursiveDel is passed to the native side unchanged.
	 */
	public static boolean deleteKey(int keyType, String subKey, String keyValue, boolean bRecursiveDel)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return false;
			}
			return EPrimary.deleteKey(keyType, subKey, keyValue, bRecursiveDel);
		}
		return false;
	}

	/**
	 * Returns the entry at position index, or null past the end. Callers walk index from 0 upward
	 * until null, reading element 0 as the value name (getRegistryODBC) and element 1 as the data
	 * (getFullFontNames).
	 */
	public static Object[] enumKey(int keyType, String subKey, int index)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return null;
			}
			return EPrimary.enumKey(keyType, subKey, index);
		}
		return null;
	}

	/**
	 * Same contract as enumKey; getFullFontNames uses this variant for the font key on version 3
	 * and above.
	 */
	public static Object[] enumKeyW(int keyType, String subKey, int index)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return null;
			}
			return EPrimary.enumKeyW(keyType, subKey, index);
		}
		return null;
	}

	/**
	 * Returns a single String per index and null past the end. sendString walks .swf\OpenWithList
	 * with it, passing root code 0, which equals HKEY_CLASSES_ROOT.
	 */
	public static String enumKeyEx(int keyType, String subKey, int index)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return null;
			}
			return EPrimary.enumKeyEx(keyType, subKey, index);
		}
		return null;
	}

	/**
	 * Fills binaryValues and returns the native result; the result is -1 for a null subKey or on
	 * non-Windows systems.
	 */
	public static long readBinaryKey(int keyType, String subKey, String keyValue, byte[] binaryValues)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return -1;
			}
			return EPrimary.readBinaryKey(keyType, subKey, keyValue, binaryValues);
		}
		return -1;
	}

	public static Object[] readKeyAsArray(int keyType, String subKey, String keyValue)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (subKey == null)
			{
				return null;
			}
			return EPrimary.readKeyAsArray(keyType, subKey, keyValue);
		}
		return null;
	}

	public static String getLongPath(String path)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EPrimary.getLongPathName(path);
		}
		return null;
	}

	/**
	 * Returns null on non-Windows systems; setCreateFileTemplatePath treats that as failure.
	 */
	public static String getShortPath(String path)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EPrimary.getShortPathName(path);
		}
		return null;
	}

	/**
	 * 获取字体路径
	 * @return 字体路径，例如D：\WINDOWS\FONTS
	 */
	public static String getFontPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EPrimary.getFontPath();
		}
		return null;
	}

	/**
	* 获取TWO 的年份设置
	*/
	public static String getCalendarsValue()
	{
		// Reads the value named "1" under the TwoDigitYearMax key; the result is null when the
		// value is missing or on non-Windows systems.
		return readKey(HKEY_CURRENT_USER, "Control Panel\\International\\Calendars\\TwoDigitYearMax", "1", REG_SZ);
	}

	/**
	 * True only when the value is exactly "1"; a missing value, any other text or a non-Windows
	 * system gives false.
	 */
	public static boolean getInstallStatus()
	{
		String linked = readKey(HKEY_CLASSES_ROOT, "yozosoft", "msfilelinked", REG_SZ);
		if (linked == null || !linked.equals("1"))
		{
			return false;
		}
		return true;
	}

	public static String getInstallBackupPath()
	{
		String backupDir = readKey(HKEY_CLASSES_ROOT, "yozosoft", "filebackup_dir", REG_SZ);
		if (backupDir != null)
		{
			return backupDir;
		}
		return null;
	}

	/**
	 * Adds or removes the per-machine autostart value. The stored command is the quoted executable
	 * path under AppPaths.getPath(7) immediately followed by the quoted argument ?q?, with no
	 * space between them. Returns 0 on success, or WRITE_KEY_ERROR (-2) or DELETE_KEY_ERROR (-3)
	 * on failure; non-Windows systems always get one of those error codes.
	 */
	public static int setQuickStartRunFlag(boolean setrun)
	{
		if (setrun)
		{
			String installPath = AppPaths.getPath(7);
			return writeKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_EIO_SYSRUN_KEY, "YOZOPersonal",
				('"' + installPath + "Yozo_Office.exe" + '"' + '"' + "?q?" + '"'), REG_SZ) ?
				0 : WRITE_KEY_ERROR;
		}
		return deleteKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_EIO_SYSRUN_KEY, "YOZOPersonal", false) ?
			0 : DELETE_KEY_ERROR;
	}

	/**
	 * Any value, even an empty string, counts as set; only a missing value or a non-Windows system
	 * gives false.
	 */
	public static boolean isQuickStartRunFlagSet()
	{
		String runValue = null;
		if (getOSType() == WINDOWS)
		{
			runValue = readKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_EIO_SYSRUN_KEY, "YOZOPersonal", REG_SZ);
		}
		if (runValue != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * A negative index checks all three link values and returns true if any is "1". Indexes 0 to 2
	 * check one value, and larger ones throw ArrayIndexOutOfBoundsException.
	 */
	public static boolean isMSOfficeLink(int index)
	{
		if (index < 0)
		{
			for (int i = 0; i <= 2; i++)
			{
				if ("1".equals(readKey(HKEY_CLASSES_ROOT, "yozosoft", MS_LINK_KEYS_INTEGRATED[i], REG_SZ)))
				{
					return true;
				}
			}
			return false;
		}
		return "1".equals(readKey(HKEY_CLASSES_ROOT, "yozosoft", MS_LINK_KEYS_INTEGRATED[index], REG_SZ));
	}

	/**
	 * Has no negative-index branch, so only indexes 0 to 2 are valid.
	 */
	public static boolean isMSOfficeLinkByApplication(int index)
	{
		return "1".equals(readKey(HKEY_CLASSES_ROOT, "yozosoft", MS_LINK_KEYS_BY_APPLICATION[index], REG_SZ));
	}

	public static boolean isRtfLink()
	{
		return isLinkFile(RTF_LINK_KEYS_INTEGRATED);
	}

	public static boolean isRtfLinkByWp()
	{
		return isLinkFile(RTF_LINK_KEYS_BY_WP);
	}

	public static boolean isLinkFile(String key)
	{
		return "1".equals(readKey(HKEY_CLASSES_ROOT, "yozosoft", key, REG_SZ));
	}

	/**
	 * Returns false only when the Hidden DWORD reads "2"; a missing value, any other value and
	 * non-Windows systems all return true.
	 */
	public static boolean isWindowFolderFileHidden()
	{
		String getValue = readKey(HKEY_CURRENT_USER,
			"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Advanced", "Hidden", REG_DWORD);
		if (getValue != null && getValue.equals("2"))
		{
			return false;
		}
		return true;
	}

	public static String getRegionSettingString(String key)
	{
		return readKey(HKEY_CURRENT_USER, REGION_FORMAT_EIO, key, REG_SZ);
	}

	/**
	 * Falls back to "-" when the region value is missing or on non-Windows systems.
	 */
	public static String getLocalDateSeparator()
	{
		String localSS = getRegionSettingString(DATE_STRING);
		if (localSS != null)
		{
			return localSS;
		}
		return String.valueOf('-');
	}

	/**
	 * Falls back to the character U+00A5 when no currency symbol is found.
	 */
	public static String getLocalCurrency()
	{
		String local = getRegionSettingString(CURRENCY_STRING);
		if (local != null)
		{
			return local;
		}
		return "\u00A5";
	}

	/**
	 * Returns -1 when the value is missing or on non-Windows systems. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	public static int getCursorBlinkRate()
	{
		String regValStr = readKey(HKEY_CURRENT_USER, DESKTOP_ATTRIBUTE_EIO, CURSORBLINKRATE, REG_SZ);
		if (regValStr == null)
		{
			return -1;
		}
		return Integer.parseInt(regValStr);
	}

	/**
	 * Stores the short (8.3) form of docPath as the new-file template. Returns false when docPath
	 * is null, when no short form can be obtained, when the write fails, or on non-Windows
	 * systems.
	 */
	public static boolean setCreateFileTemplatePath(String docPath)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (docPath == null)
			{
				return false;
			}
			String docShort = getShortPath(docPath);
			if (docShort == null)
			{
				return false;
			}
			if (writeKey(HKEY_CLASSES_ROOT, ".eio\\ShellNew", "FileName", docShort, REG_SZ))
			{ return true; }
		}
		return false;
	}

	public static String getCreateFileTemplatePath()
	{
		String modelPath = readKey(HKEY_CLASSES_ROOT, ".eio\\ShellNew", "FileName", REG_SZ);
		if (modelPath != null)
		{ return modelPath; }
		return null;
	}

	/**
	 * Returns false only when the drive letter of filePath is marked in the NoViewOnDrive policy,
	 * or when ':' sits at index 0. Paths that are null, shorter than 2, lack ':' or have a
	 * non-letter before it count as accessible, and so does a missing policy value.
	 */
	public static boolean isPartitionAccessible(String filePath)
	{
		if (filePath == null)
		{
			return true;
		}
		else if (filePath.indexOf(':') <= -1 || filePath.length() < 2)
		{
			return true;
		}
		// Upper-casing makes 'c:' and 'C:' test the same bit.
		filePath = filePath.toUpperCase();
		int iPos = filePath.indexOf(":");
		if (iPos < 1)
		{
			return false;
		}
		char cPartition = filePath.charAt(iPos - 1);
		if (cPartition < 'A' || cPartition > 'Z')
		{
			return true;
		}
		String framentStr = readKey(HKEY_CURRENT_USER,
			"Software\\Microsoft\\Windows\\CurrentVersion\\Policies\\Explorer", "NoViewOnDrive", REG_DWORD);

		if (framentStr == null)
		{
			return true;
		}
		// Only the low 8 bits of the policy value are kept. For drive C, ality is 2; a value of 4
		// has bit 2 set, so ((1 << 2) & 4) >> 2 is 1 and the method returns false. A non-numeric
		// value throws NumberFormatException here, unlike in isPartitionHidden.
		byte frament = (byte) (Integer.parseInt(framentStr) & 0xFF);
		int ality = cPartition - 'A';
		if (((1 << ality) & frament) >> ality == 1)
		{
			return false;
		}
		return true;
	}

	/**
	 * Reads the NoDrives policy the same way isPartitionAccessible reads NoViewOnDrive. It returns
	 * false when the drive letter's bit is set and true on every other path, including null or
	 * colon-less paths, a missing policy value and a value that fails to parse.
	 */
	public static boolean isPartitionHidden(String filePath)
	{
		if (filePath == null)
		{
			return true;
		}
		else if (filePath.indexOf(':') <= -1 || filePath.length() < 2)
		{
			return true;
		}
		filePath = filePath.toUpperCase();
		int iPos = filePath.indexOf(":");
		char cPartition = filePath.charAt(iPos - 1);
		if (cPartition < 'A' || cPartition > 'Z')
		{
			return true;
		}
		String framentStr = readKey(HKEY_CURRENT_USER,
			"Software\\Microsoft\\Windows\\CurrentVersion\\Policies\\Explorer", "NoDrives", REG_DWORD);
		if (framentStr == null)
		{
			return true;
		}
		byte frament;
		try
		{
			frament = (byte) (Integer.parseInt(framentStr) & 0xFF);
		}
		catch (Exception e)
		{
			return true;
		}
		int ality = cPartition - 'A';
		if (((1 << ality) & frament) >> ality == 1)
		{
			return false;
		}
		return true;
	}

	/**
	 * Reads the default value of CLSID\<CLD>, returning the literal "default" when it is missing
	 * or on non-Windows systems.
	 */
	public static String getDefValFromCLD(String CLD)
	{
		String ret = readKey(HKEY_CLASSES_ROOT, "CLSID\\" + CLD, null, REG_SZ);
		if (ret == null)
		{
			return "default";
		}
		return ret;
	}

	/**
	*
	* 读取注册表中关于Internet缓存文件夹的设置
	* @return 返回Internet缓存文件夹的路径
	*/
	public static String getIECacheDirectory()
	{
		// Tries the Shell Folders value first. When it exists but File.canWrite is false (also the
		// case for a path that does not exist), it falls back to the User Shell Folders value with
		// a leading %VAR% expanded. A missing first value is returned as null without trying the
		// fallback. The AppData, My Pictures, My Video, My Music, Common AppData, Desktop and
		// Personal getters follow the same two-step pattern.
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(
				HKEY_CURRENT_USER,
				"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
				"Cache",
				REG_SZ);

			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getIECacheDirectoryEx();
				}
			}

			return dir;
		}
		return null;
	}

	/**
	 * Serves as the fallback of getIECacheDirectory; resolve expands only a %VAR% token at the
	 * very start of the value.
	 */
	public static String getIECacheDirectoryEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(
					HKEY_CURRENT_USER,
					"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders",
					"Cache",
				REG_SZ));
		}
		return null;
	}

	public static String getAppDataPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "AppData", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getAppDataPathEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getAppDataPathEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(
					HKEY_CURRENT_USER,
					CURRENTUSER_USERSHELLFOLDERS_KEY,
					"AppData",
				REG_SZ));
		}
		return null;
	}

	public static String getMyPicturesPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "My Pictures", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getMyPicturesPathEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getMyPicturesPathEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(
					HKEY_CURRENT_USER,
					CURRENTUSER_USERSHELLFOLDERS_KEY,
					"My Pictures",
				REG_SZ));
		}
		return null;
	}

	public static String getMyVideoPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "My Video", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getMyVideoPathEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getMyVideoPathEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(HKEY_CURRENT_USER, CURRENTUSER_USERSHELLFOLDERS_KEY, "My Video", REG_SZ));
		}
		return null;
	}

	public static String getMyMusicPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "My Music", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getMyMusicPathEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getMyMusicPathEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(HKEY_CURRENT_USER, CURRENTUSER_USERSHELLFOLDERS_KEY, "My Music", REG_SZ));
		}
		return null;
	}

	/**
	 * Needs major version 6 or above; no fallback or expansion is applied to the value.
	 */
	public static String getWindows7LibraryPath()
	{
		int os = getOSType();
		if (os == WINDOWS && getWinOSVersion() >= 6)
		{
			//Libraries KnownFolder
			return readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "{1B3EA5DC-B587-4786-B4EF-BD1DC332AEAE}",
				REG_SZ);
		}
		return null;
	}

	/**
	 * Reads the machine-wide value from HKEY_LOCAL_MACHINE, using the same Shell Folders sub-key
	 * path as the per-user getters.
	 */
	public static String getAllUsersCommonAppData()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_LOCAL_MACHINE, CURRENTUSER_SHELLFOLDERS_KEY, "Common AppData", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getAllUsersCommonAppDataEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getAllUsersCommonAppDataEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
			return resolve(readKey(HKEY_LOCAL_MACHINE, CURRENTUSER_USERSHELLFOLDERS_KEY, "Common AppData", REG_SZ));
		return null;
	}

	/**
	 * On Windows, writes the version to two registry values and returns false as soon as one write
	 * fails, so the second write is skipped when the first fails. On Linux, rewrites the second
	 * line of a config file in place; I/O errors are logged and the method still returns true, as
	 * it does on any other system.
	 */
	public static boolean writeVersionCode(String code)
	{
		final String KEY = "yozosoft";
		final String VALUE = "yozo_version";
		final String propFile = "/etc/Yozosoft/Yozo_Office/installinfo.cfg";

		int os = getOSType();
		if (os == WINDOWS)
		{
			if (!writeKey(HKEY_CLASSES_ROOT, KEY, VALUE, code, REG_SZ))
			{
				return false;
			}

			if (!writeKey(HKEY_LOCAL_MACHINE,
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{902CCC39-02E3-4814-AF71-C25E6C685CB2}",
				"DisplayVersion", code, REG_SZ))
			{
				return false;
			}
		}
		else if (os == LINUX)
		{
			File f = new File(propFile);
			FileInputStream fi = null;
			FileOutputStream fo = null;

			try
			{
				fi = new FileInputStream(f);
				byte[] buf = new byte[(int) f.length()];
				fi.read(buf);
				fi.close();

				// 版本号位于第一个和第二个换行符之间
				int s1 = -1, s2 = -1;
				// For a file "a\n1.0\nb", s1 is 1 and s2 is 5. The output is "a", '\n', code, then
				// "\nb", so only the middle line changes. code.getBytes uses the platform default
				// charset.
				for (int i = 0; i < buf.length; i++)
				{
					if (buf[i] == '\n')
					{
						if (s1 != -1)
						{
							s2 = i;
							break;
						}
						s1 = i;
					}
				}

				// The file is reopened for writing only after its whole content is in buf, because
				// FileOutputStream truncates the file on open.
				fo = new FileOutputStream(f);
				fo.write(buf, 0, s1);
				fo.write('\n');
				fo.write(code.getBytes());
				fo.write(buf, s2, buf.length - s2);
				fo.close();
			}
			catch (IOException e)
			{
				ErrorLog.reportException(e);
			}
		}
		return true;
	}

	public static String getDesktopPath()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "Desktop", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getDesktopPathEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getDesktopPathEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(HKEY_CURRENT_USER, CURRENTUSER_USERSHELLFOLDERS_KEY, "Desktop", REG_SZ));
		}
		return null;
	}

	//用于读取注册表中的字体文件名列表,search user's font dir
	private static Object[] getFullFontNames()
	{
		// Builds two lists from the registry font table. SysFontNames gets each relative file name
		// prefixed with fontDir and a backslash; FontNames gets readable absolute paths outside
		// fontDir. Results go to systemFontFiles and linkFontFiles and are also returned as
		// {system, link}. Version 0, or an empty first enumeration, returns null and leaves both
		// caches untouched.
		int OSVersion = getWinOSVersion();
		String fontDir = getFontPath(); //C:\Windows\Font
		String sysPrefix = fontDir + "\\";
		if (OSVersion == 0)
		{ return null; }
		Vector SysFontNames = new Vector(200);
		Vector FontNames = new Vector();
		// Version 3 and above read the NT font key from both HKEY_LOCAL_MACHINE and
		// HKEY_CURRENT_USER with enumKeyW. Lower versions read the older key from
		// HKEY_LOCAL_MACHINE only, with enumKey.
		if (OSVersion >= 3)
		{
			// The index-0 read only probes that the key can be enumerated; the loop below reads
			// index 0 again.
			Object[] os = enumKeyW(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINNT_FONTS_KEY, 0);
			if (os == null)
			{ return null; }
			int i = 0;
			os = enumKeyW(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINNT_FONTS_KEY, i);

			while (os != null)
			{
				String FontName = ((String[]) os)[1];
				String str = ((String[]) os)[1].toLowerCase();
				if (isFontType(str))
				{
					// A ':' marks an absolute path. Absolute paths inside fontDir (compared in
					// lower case) and unreadable ones are skipped and go to neither list; relative
					// names are prefixed with fontDir instead.
					if (str.indexOf(":") >= 0)
					{ //User FontDir
						File f = new File(str);
						if (str.startsWith(fontDir.toLowerCase()) || !f.canRead())
						{
							// The index must advance before continue, or the loop would read the
							// same entry forever.
							os = enumKeyW(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINNT_FONTS_KEY, ++i);
							continue;
						}
						FontNames.add(FontName);
					}
					else
					{
						SysFontNames.add(sysPrefix + FontName);
					}
				}
				os = enumKeyW(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINNT_FONTS_KEY, ++i);
			}
			// add CurrentUser Fonts
			i = 0;
			os = enumKeyW(HKEY_CURRENT_USER, LOCALMACHINE_WINNT_FONTS_KEY, i);
			while (os != null)
			{
				String FontName = ((String[]) os)[1];
				String str = ((String[]) os)[1].toLowerCase();
				if (isFontType(str))
				{
					if (str.indexOf(":") >= 0)
					{ //User FontDir
						File f = new File(str);
						if (str.startsWith(fontDir.toLowerCase()) || !f.canRead())
						{
							os = enumKeyW(HKEY_CURRENT_USER, LOCALMACHINE_WINNT_FONTS_KEY, ++i);
							continue;
						}
						FontNames.add(FontName);
					}
					else
					{
						SysFontNames.add(sysPrefix + FontName);
					}
				}
				os = enumKeyW(HKEY_CURRENT_USER, LOCALMACHINE_WINNT_FONTS_KEY, ++i);
			}

			// When the table has no Marlett entry, a readable smarlett.ttf in fontDir is added to
			// the system list, or else marlett.ttf; the older-version branch below tries only
			// smarlett.ttf.
			String marlett = readKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINNT_FONTS_KEY, "Marlett (TrueType)", REG_NONE);
			if (marlett == null)
			{
				String fileName = fontDir + "\\smarlett.ttf";
				File file = new File(fileName);
				if (file.canRead())
				{
					SysFontNames.add(fileName);
				}
				else
				{
					fileName = fontDir + "\\marlett.ttf";
					file = new File(fileName);
					if (file.canRead())
					{
						SysFontNames.add(fileName);
					}
				}
			}
		}
		else
		{
			Object[] os = enumKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINDOWS_FONTS_KEY, 0);
			if (os == null)
			{ return null; }
			int i = 0;
			os = enumKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINDOWS_FONTS_KEY, i);
			while (os != null)
			{
				String FontName = ((String[]) os)[1];
				String str = ((String[]) os)[1].toLowerCase();
				if (isFontType(str))
				{
					if (str.indexOf(":") >= 0)
					{ //User FontDir
						File f = new File(str);
						if (str.startsWith(fontDir.toLowerCase()) || !f.canRead())
						{
							os = enumKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINDOWS_FONTS_KEY, ++i);
							continue;
						}
						FontNames.add(FontName);
					}
					else
					{
						SysFontNames.add(sysPrefix + FontName);
					}
				}
				os = enumKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINDOWS_FONTS_KEY, ++i);
			}

			String marlett = readKey(HKEY_LOCAL_MACHINE, LOCALMACHINE_WINDOWS_FONTS_KEY, "Marlett (TrueType)",
				REG_NONE);
			if (marlett == null)
			{
				String fileName = fontDir + "\\smarlett.ttf";
				File file = new File(fileName);
				if (file.canRead())
				{
					SysFontNames.add(fileName);
				}
			}
		}
		systemFontFiles = new String[SysFontNames.size()];
		systemFontFiles = (String[]) SysFontNames.toArray(systemFontFiles);
		linkFontFiles = new String[FontNames.size()];
		linkFontFiles = (String[]) FontNames.toArray(linkFontFiles);

		Object[] fontnames = new Object[2];
		fontnames[0] = systemFontFiles;
		fontnames[1] = linkFontFiles;
		return fontnames;
	}

	/**
	 * Callers pass the name already lower-cased, so a registry entry "FOO.TTF" matches only after
	 * toLowerCase.
	 */
	private static boolean isFontType(String name)
	{
		if (name.endsWith(".ttc") || name.endsWith(".ttf") || name.endsWith(".tte") || name.endsWith(".otf"))
			return true;
		return false;
	}

	/**
	 * Refreshes both caches through getFullFontNames, then appends the files accepted by
	 * FontFileFilter under the install's Jre/lib/fonts/ to systemFontFiles. Returns the total
	 * count: 120 system, 3 linked and 5 bundled files leave systemFontFiles at 125 entries and
	 * return 128. A missing directory (listFiles gives null) leaves the system list as read from
	 * the registry.
	 */
	private static int getFontFiles()
	{
		getFullFontNames();
		int len = systemFontFiles.length + linkFontFiles.length;
		String fontDir = AppPaths.getPath(7).concat("/Jre/lib/fonts/");
		File dir = new File(fontDir);
		File[] files = dir.listFiles(new FontFileFilter());
		if (files == null)
		{
			return len;
		}
		int fileLen = files.length;
		int systemFontLen = systemFontFiles.length;
		if (fileLen > 0)
		{
			String[] files2 = new String[fileLen];
			for (int i = 0; i < fileLen; i++)
			{
				files2[i] = files[i].getAbsolutePath();
			}

			String[] systemFontFiles2 = new String[systemFontLen + fileLen];
			System.arraycopy(systemFontFiles, 0, systemFontFiles2, 0, systemFontLen);
			System.arraycopy(files2, 0, systemFontFiles2, systemFontLen, fileLen);

			systemFontFiles = systemFontFiles2;

			len = len + fileLen;
		}
		return len;
	}

	//位于系统字体目录之外的字体文件
	public static String[] getLinkFullFontFiles()
	{
		// Whichever of the two getters runs first loads both caches; later calls return the same
		// arrays without rereading the registry.
		if (linkFontFiles == null)
		{
			getFontFiles();
		}
		return linkFontFiles;
	}

	//使用软件自带字体和windows字体
	public static String[] getSystemFullFontFiles()
	{
		if (systemFontFiles == null)
		{
			getFontFiles();
		}
		return systemFontFiles;
	}

	private static int getOSDefaultLanguageSet()
	{
		final String NLS_LOCALE = "SYSTEM\\CurrentControlSet\\Control\\Nls\\Locale";
		final String NLS_LANGUAGE = "SYSTEM\\CurrentControlSet\\Control\\Nls\\Language";
		// Above version 3, the language comes from Nls\Language Default. At version 3 and below it
		// comes from the Nls\Locale default, and version 3 falls back to Nls\Language. Where a
		// null check is made, a missing value yields CHINESE_LAYOUT; a found value is parsed as
		// hex.
		int OS_Version = getWinOSVersion();
		if (OS_Version > 3)
		{
			String OSLangInfo = readKey(HKEY_LOCAL_MACHINE, NLS_LANGUAGE, "Default", REG_SZ);
			if (getWinOSVersion() == 5)
			{
				return hexStrtohexValue(OSLangInfo);
			}
			else
			{
				if (OSLangInfo == null)
				{ return CHINESE_LAYOUT; }
				return hexStrtohexValue(OSLangInfo);
			}
		}
		else
		{
			String OSLangInfo = readKey(HKEY_LOCAL_MACHINE, NLS_LOCALE, "", REG_SZ);
			if (OSLangInfo == null)
			{
				if (OS_Version == 3)
				{
					OSLangInfo = readKey(HKEY_LOCAL_MACHINE, NLS_LANGUAGE, "Default", REG_SZ);
				}
				if (OSLangInfo == null)
				{ return CHINESE_LAYOUT; }
			}
			return hexStrtohexValue(OSLangInfo);
		}
	}

	/**
	 * Parses hexStr as hexadecimal, most significant character first. Characters from 'A' (65)
	 * upward map to their code minus 55 and all others to their code minus 48, with no validation,
	 * so only 0-9 and upper-case A-F give meaningful digits. Example: "0804" gives 8 * 256 + 4 =
	 * 2052.
	 */
	private static int hexStrtohexValue(String hexStr)
	{
		int hexKey = 0;
		int len = hexStr.length();
		int i = 0;
		int temp;
		while (i < len)
		{
			temp = (int) hexStr.charAt(i);
			if (temp >= 65)
			{
				temp = temp - 65 + 10;
			}
			else
			{
				temp = temp - 48;
			}
			hexKey += (temp << ((len - i - 1) * 4));
			i++;
		}
		return hexKey;
	}

	/**
	 * Ids in the case list are returned unchanged and any other id becomes 1033. On non-Windows
	 * systems the result is CHINESE_LAYOUT, whose value 0x0804 equals 2052, one of the listed ids.
	 * The id is read once and cached in languageID.
	 */
	public static int getOSLangSetting()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (languageID == -1)
			{
				languageID = getOSDefaultLanguageSet();
			}
			switch (languageID)
			{
			case 1028:
				return 1028;
			case 1033:
				return 1033;
			case 1041:
				return 1041;
			case 1042:
				return 1042;
			case 1068:
				return 1068;
			case 2052:
				return 2052;
			case 3082:
				return 3082;
			default:
				return 1033;
			}
		}
		return CHINESE_LAYOUT;
	}

	/**
	 * Only the first call on Windows reaches EPrimary and returns its result; later calls and
	 * non-Windows systems return 1.
	 */
	public static int addEIORuningCount()
	{
		if (!isSetRun && getOSType() == WINDOWS)
		{
			isSetRun = true;
			return EPrimary.setEIORuningCount();
		}
		return 1;
	}

	public static void closeStartImageWin(int hwnd)
	{
		if (getOSType() == WINDOWS)
		{
			EPrimary.closeStartImage(hwnd);
		}
	}

	/**
	 * Always false on non-Windows systems; the fixed 0 is passed as the second native argument.
	 */
	public static boolean connectToServer(String url, int port, int timeout, int retry)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.urlAccess(url, 0, port, timeout, retry);
		}
		return false;
	}

	/**
	 * Setup mode counts as a single instance. Windows and Linux ask native code, and any other
	 * system reports 1; stopEImageDaemon depends on this count.
	 */
	public static int getRuningEIOCount()
	{
		if (AppContext2.isSetupMode)
		{
			return 1;
		}
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getEIORuningCount();
		}
		if (getOSType() == LINUX)
		{
			return ESystemInfo.getYozoCountW();
		}
		return 1;
	}

	/**
	 * Reads the layout id of the current thread without an OS check and folds groups of ids into
	 * the *_LAYOUT constants; for example, 3076 maps to THINESE_LAYOUT and 2052 to CHINESE_LAYOUT.
	 * Any id not listed yields ENGLISH_LAYOUT, the same as the listed English group.
	 */
	public static int getCurrentThreadLangLayout()
	{
		switch (EAdvance.getLanguageLayout(0))
		{
		case 1025:
		case 2049:
		case 3073:
		case 4097:
		case 5121:
		case 6145:
		case 7169:
		case 8193:
		case 9217:
		case 10241:
		case 11265:
		case 12289:
		case 13313:
		case 14337:
		case 15361:
		case 16385:
			return ARABIC_LAYOUT;
		case 1028:
		case 3076:
		case 4100:
			return THINESE_LAYOUT;
		case 1033:
		case 2057:
		case 3081:
		case 4105:
		case 5129:
		case 6153:
		case 7177:
		case 8201:
		case 9225:
		case 10249:
		case 11273:
			return ENGLISH_LAYOUT;
		case 1036:
		case 2060:
		case 3084:
		case 4108:
		case 5132:
			return FRENCH_LAYOUT;
		case 1041:
			return JAPANESE_LAYOUT;
		case 2052:
			return CHINESE_LAYOUT;
		default:
			return ENGLISH_LAYOUT;
		}
	}

	public static String getWinOsSystemPath()
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getWinOsSystemPath();
		}
		return null;
	}

	public static boolean isProgramRun(String programName)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.isProgramRun(programName, getWinOSVersion());
		}
		return false;
	}

	/**
	 * Returns -1 on non-Windows systems; getEIOMainHwnd, startScan and the hook methods feed this
	 * value into native calls.
	 */
	public static int getComponentHwnd(Component component)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getComponentHwnd(component);
		}
		return -1;
	}

	/**
	 * Resolves the main frame's handle once and caches it. A -1 result (non-Windows) is not cached
	 * and is tried again on the next call, and a cached handle is not refreshed if the main frame
	 * later changes.
	 */
	public static int getEIOMainHwnd()
	{
		if (eioHwnd == -1)
		{
			eioHwnd = getComponentHwnd(getMainControl().getFrame());
		}
		return eioHwnd;
	}

	/**
	 * Classifies the active input method as a small code: 10 for a JAPAN locale or layout, 11 when
	 * that layout test passes and the name holds the tested substring, 20 to 22 for the IMSC file
	 * family or the name matches tested on version 6 and above, and 0 otherwise. It returns -1 on
	 * non-Windows systems and, before version 6, when either name is unavailable.
	 */
	public static int getInputMethodTypeWin(Component component)
	{
		if (getOSType() == WINDOWS)
		{
			String imeName = EAdvance.getInputMethodName();
			String imeFileName = EAdvance.getInputMethodFileName();
			if (getWinOSVersion() >= 6)
			{
				// On version 6 and above, the locale comes from the main frame's input context
				// when a main frame exists, and from the given component otherwise. A JAPAN locale
				// wins over the name checks.
				AppContext2 mainControl = getMainControl();
				Frame frame = mainControl != null ? mainControl.getFrame() : null;
				InputContext inputContext;
				if (frame == null)
				{
					inputContext = component.getInputContext();
				}
				else
				{
					inputContext = frame.getInputContext();
				}
				if (inputContext != null)
				{
					Locale locale = inputContext.getLocale();
					if (locale != null && locale.equals(Locale.JAPAN))
					{
						return 10;
					}
				}
				if (imeFileName == null && imeName == null)
				{
					return 0;
				}
				if (imeFileName != null && imeFileName.contains("IMSC40"))
				{
					return 20;
				}
				if (imeName != null && (imeName.contains("微软拼音")
					|| imeName.contains("Microsoft") && imeName.contains("Pinyin")))
				{
					return 20;
				}
				return 0;
			}
			// Before version 6, both names are required. A file name containing IMSC gives 21 for
			// IMSC12.IME, 22 for IMSCE14 and 20 otherwise. Failing that, layout 1041 (the value of
			// JAPANESE_LAYOUT) gives 11 or 10 by name, and anything else gives 0.
			if (imeFileName != null && imeName != null)
			{
				if (imeFileName.contains("IMSC"))
				{
					if (imeFileName.contains("IMSC12.IME"))
					{
						return 21;
					}
					if (imeFileName.contains("IMSCE14"))
					{
						return 22;
					}
					return 20;
				}
				if (EAdvance.getLanguageLayout(0) == 1041)
				{
					if (imeName.contains("ATOK"))
					{
						return 11;
					}
					return 10;
				}
				return 0;
			}
			return -1;
		}
		return -1;
	}

	public static int getSystemCharSet()
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getSystemCharSet();
		}
		return -1;
	}

	public static boolean addFileToSysRecentList(String fileName)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.addToRecentDocs(fileName);
		}
		return false;
	}

	/**
	 * Returns -2 on non-Windows systems; unlockFile ignores handles of 0 and below, so passing -2
	 * back to it does nothing.
	 */
	public static int lockFile(String fileName, int mode)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.lockFile(fileName, mode);
		}
		return -2;
	}

	public static void unlockFile(int handle)
	{
		if (getOSType() == WINDOWS && handle > 0)
		{
			EAdvance.unlockFile(handle);
		}
	}

	public static int getFileAttributes(String fileName)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getFileAttributes(fileName);
		}
		return -1;
	}

	/**
	 * On Windows a file exists when getFileAttributes is not -1; elsewhere File.exists decides.
	 * Null or empty names give false.
	 */
	public static boolean isFileExist(String fileName)
	{
		if (fileName != null && fileName.length() > 0)
		{
			if (getOSType() == WINDOWS)
			{
				return getFileAttributes(fileName) != -1;
			}
			return new File(fileName).exists();
		}
		return false;
	}

	/**
	 * bLock makes lock and unlock alternate. A second lockMemory before unlockMemory returns 0
	 * without a native call, as does unlockMemory when nothing is locked or on non-Windows
	 * systems.
	 */
	public static int lockMemory()
	{
		if (!bLock && getOSType() == WINDOWS)
		{
			bLock = true;
			return EAdvance.lockVirtualMemory();
		}
		return 0;
	}

	public static int unlockMemory()
	{
		if (bLock && getOSType() == WINDOWS)
		{
			bLock = false;
			return EAdvance.unLockVirtualMemory();
		}
		return 0;
	}

	public static boolean setEIOWorkingSetSize(int min, int max)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.setEIOWorkingSetSize(min, max);
		}
		return false;
	}

	public static int isFileOpening(String fileName)
	{
		if (getOSType() == WINDOWS && fileName != null)
		{
			return EAdvance.isFileOpening(fileName);
		}
		return -1;
	}

	public static byte[] getKeyboardState()
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.getKeyboardState();
		}
		return null;
	}

	/**
	 * Only virtual-key values 1 to 255 reach native code; 0, negatives and values of 256 or more
	 * return -1.
	 */
	public static int getKeyState(int virtualValue)
	{
		if (getOSType() == WINDOWS && virtualValue > 0 && virtualValue < 256)
		{
			return EAdvance.getKeyState(virtualValue);
		}
		return -1;
	}

	/**
	 * Gated on UIConstants.OS == 0 rather than on getOSType().
	 */
	public static void modalityEvent(long handle, boolean modality)
	{
		if (UIConstants.OS == 0)
			ETools.ModalityEvent(handle, modality);
	}

	public static boolean setTopWindow(int hwnd, boolean isUp)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.setTopWindow(hwnd, isUp);
		}
		return false;
	}

	public static boolean getFileTimeInfo(String filepath, long[] time)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.getFileTime(filepath, time);
		}
		return false;
	}

	public static int getWinOsFontWidth(String str, int fontSize, float imgWidth, String fontname)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.getWinOsFontWidth(str, fontSize, imgWidth, fontname);
		}
		return -1;
	}

	public static String getIECacheFilePath(String url)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.getCacheLocalFile(url);
		}
		return null;
	}

	public static boolean copyFile(String srcFile, String destFile)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.copyFile(srcFile, destFile);
		}
		return false;
	}

	public static String getValueFromIni(String iniFile, String itemName, String keyName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.getValueFromIni(iniFile, itemName, keyName);
		}
		return null;
	}

	public static boolean setValueToIni(String iniFile, String itemName, String keyName, String value)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.setValueToIni(iniFile, itemName, keyName, value);
		}
		return false;
	}

	/**
	 * Chooses the watermark library under libHome by OS: a backslash-prefixed .dll on Windows and
	 * a slash-prefixed .so on Linux; other systems get 0. The method code is fixed at 0 here and
	 * in the other two watermark calls.
	 */
	public static int fontsyInit(String text)
	{
		int method = 0;
		if (getOSType() == WINDOWS)
		{
			return EFontWatermark.fontsyInit(libHome.concat("\\SofosofiWatermark.dll"), text, method);
		}
		else if (getOSType() == LINUX)
		{
			return EFontWatermark.fontsyInit(libHome.concat("/SofosofiWatermark.so"), text, method);
		}
		return 0;
	}

	public static RecordList fontsyWatermarkEmbed(String masterSrc, String slaveSrc)
	{
		int method = 0;
		if (getOSType() == WINDOWS || getOSType() == LINUX)
		{
			return EFontWatermark.fontsyWatermarkEmbed(masterSrc, slaveSrc, method);
		}
		return null;
	}

	/**
	* 释放字印所提供的内存空间。
	*/
	public static int fontsyRelease()
	{
		int method = 0;
		if (getOSType() == WINDOWS || getOSType() == LINUX)
		{
			return EFontWatermark.fontsyRelease(method);
		}
		return 0;
	}

	/**
	 * Returns true for every name, so the isPrinterAlive checks in the printing methods below
	 * never block a call.
	 */
	private static boolean isPrinterAlive(String printerName)
	{
		return true;
	}

	/**
	 * Flattens the options into one name/value list for EPrinter: first the saved overrides for
	 * printerName from docCtrl's "printer" attribute, then every entry of psattrib. Saved entries
	 * are name, value, index triples, and a saved array whose length is not a multiple of 3 is
	 * skipped. Only Linux asks native code; other systems return false.
	 */
	public static boolean isPrinterSettingConflict(HashMap psattrib, AppContext2 docCtrl, String printerName)
	{
		if (getOSType() == LINUX)
		{
			ArrayList list = new ArrayList();
			HashMap tmp = (HashMap) docCtrl.getAttribute("printer");
			if (tmp != null)
			{
				String[] strArr = (String[]) tmp.get(printerName);
				if (strArr != null && strArr.length % 3 == 0)
				{
					// 每三项为一组：名称、值、索引，只取前两项
					for (int i = 0; i < strArr.length; i++, i++)
					{
						// Together with the two increments in the for header, each pass advances i
						// by 3 and copies only name and value, so {"Duplex","None","0"} adds
						// "Duplex" and "None".
						list.add(strArr[i]);
						i++;
						list.add(strArr[i]);
					}
				}
			}
			if (psattrib != null)
			{
				for (String key : (Set<String>) psattrib.keySet())
				{
					list.add(key);
					list.add((String) psattrib.get(key));
				}
			}
			return EPrinter.isPrinterSettingConflict(list.toArray(), printerName);
		}
		return false;
	}

	/**
	 * subString cuts filename to fewer than 255 UTF-8 bytes before it reaches native code;
	 * non-Linux systems get 0.
	 */
	public static int printPdfFile(Object[] psattrib, byte[] bytes, String filename, String printerName)
	{
		if (getOSType() == LINUX && isPrinterAlive(printerName))
		{
			return EPrinter.printPdfFile(psattrib, bytes, subString(filename, 255, "UTF-8"), printerName);
		}
		return 0;
	}

	/**
	 * 开始打印
	 * @param psattrib 打印参数
	 * @param filename 文件全路径名
	 * @param printerName 打印机名
	 */
	public static int startPrintJob(Object[] psattrib, String filename, String printerName)
	{
		if (getOSType() == LINUX && isPrinterAlive(printerName))
		{
			return EPrinter.startPrintJob(psattrib, subString(filename, 255, "UTF-8"), printerName);
		}
		return 0;
	}

	public static int sendData(byte[] Data)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			return EPrinter.sendData(Data);
		}
		return 0;
	}

	/**
	 * 结束打印
	 * @param printerName 打印机名
	 */
	public static int finishPrintJob(String printerName)
	{
		if (getOSType() == LINUX && isPrinterAlive(printerName))
		{
			return EPrinter.finishPrintJob();
		}
		return 0;
	}

	/**
	 * 终止打印
	 * @param printerName 打印机名
	 */
	public static int cancelPrintJob(String printerName)
	{
		if (getOSType() == LINUX && isPrinterAlive(printerName))
		{
			return EPrinter.cancelPrintJob();
		}
		return 0;
	}

	/**
	 * Clears the application clipboard and switches its copy type to 32; setClipboardEnable
	 * switches it back to 7. Both act on the main context, which must exist.
	 */
	public static void setClipboardDisable()
	{
		AppContext2 att = getMainControl();
		att.getClipBoard().clear(att);
		att.getClipBoard().setCopyType(32);
	}

	public static void setClipboardEnable()
	{
		AppContext2 att = getMainControl();
		att.getClipBoard().setCopyType(7);
	}

	/**
	 * Passes the main window handle only when a main frame exists, is a DocumentFrame and setup
	 * mode is off; otherwise it passes 0. No OS test is made here.
	 */
	public static int createClipboardHWD()
	{
		AppContext2 att = getMainControl();
		int handle = 0;
		if (att != null && att.getFrame() != null && !AppContext2.isSetupMode
			&& att.getFrame() instanceof DocumentFrame)
		{
			handle = getEIOMainHwnd();
		}
		return EClipBoard.createClipboardWnd(handle);
	}

	public static boolean createClipboardListener(int hwnd)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.createClipboardListener(hwnd);
		}
		return false;
	}

	public static boolean closeClipboardListener(int hwnd)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.closeClipboardListener(hwnd);
		}
		return false;
	}

	/**
	 * Shares the class lock with serializeClipboard, so clipboard reads from different threads run
	 * one at a time.
	 */
	public static synchronized boolean getClipboardContent(String type, int flags)
	{
		boolean ret = serializeClipboard("getClipboardContent", type, flags, null, null);
		return ret;
	}

	/**
	 * Dispatches on a substring of methodName. The isDataFlavorAvailable path runs on every OS:
	 * with a Java clipboard it asks that clipboard, otherwise it asks for the native format id of
	 * the flavor, and any exception is swallowed and reported as false. The other two names work
	 * only on Windows, and an unknown name returns false.
	 */
	public static synchronized boolean serializeClipboard(String methodName, String type, int flags, Clipboard clipboard,
		DataFlavor dataFlavor)
	{
		if (methodName.contains("isDataFlavorAvailable"))
		{
			boolean ret = false;
			try
			{
				if (clipboard != null)
				{
					ret = clipboard.isDataFlavorAvailable(dataFlavor);
				}
				else
				{
					int formatId = getClipboardFormatID(dataFlavor);
					ret = EClipBoard.isClipboardFormatAvailable(formatId);
				}
			}
			catch (Exception e)
			{
			}
			return ret;
		}

		int os = getOSType();
		if (os == WINDOWS)
		{
			boolean ret = false;
			if (methodName.contains("getClipboardContent"))
			{
				ret = EClipBoard.getClipboardContent(type, flags);
			}
			else if (methodName.contains("getClipboardEMFImage"))
			{
				ret = EClipBoard.setClipboardEMFToFile(type);
			}
			return ret;
		}
		return false;
	}

	public static boolean isDataFlavorAvailable(Clipboard clipboard, DataFlavor dataflavor)
	{
		return serializeClipboard("isDataFlavorAvailable", null, 0, clipboard, dataflavor);
	}

	/**
	 * Maps a ClipItem flavor to a native format id. Text is 1; image, HTML and RTF look up
	 * registered names; and the internal flavor goes through registerClipboardFormat. Unknown
	 * flavors, and every named lookup on non-Windows systems, give -1.
	 */
	public static int getClipboardFormatID(DataFlavor flavor)
	{
		if (flavor.equals(ClipItem.TEXT_DATAFLAVOR))
		{
			return 1;
		}
		else if (flavor.equals(ClipItem.IMAGE_DATAFLAVOR))
		{
			int formatId = getClipboardFormatID("PNG");
			return formatId;
		}
		else if (flavor.equals(ClipItem.HTML_DATAFLAVOR))
		{
			int formatId = getClipboardFormatID("HTML Format");
			return formatId;
		}
		else if (flavor.equals(ClipItem.RTF_DATAFLAVOR))
		{
			int formatId = getClipboardFormatID("Rich Text Format");
			return formatId;
		}
		else if (flavor.equals(ClipItem.EIO_DATAFLAVOR))
		{
			String formatName = CF_EIO_CLIPITEM;
			int formatId = registerClipboardFormat(formatName);
			return formatId;
		}
		return -1;
	}

	public static boolean getClipboardEMFImage(String fileName)
	{
		return serializeClipboard("getClipboardEMFImage", fileName, 0, null, null);
	}

	/**
	 * Needs both Windows and canCopyOut; the three other clipboard writers below apply the same
	 * two tests.
	 */
	public static boolean setDataToClipboard(int clipid, byte[] bytes)
	{
		int os = getOSType();
		if (os == WINDOWS && canCopyOut)
		{
			return EClipBoard.setDataToClipboard(clipid, bytes);
		}
		return false;
	}

	public static boolean setStringToClipboard(int clipid, String content)
	{
		int os = getOSType();
		if (os == WINDOWS && canCopyOut)
		{
			return EClipBoard.setStringToClipboard(clipid, content);
		}
		return false;
	}

	public static boolean setDelayedDataToClipboard(int clipid)
	{
		int os = getOSType();
		if (os == WINDOWS && canCopyOut)
		{
			return EClipBoard.setDelayedDataToClipboard(clipid);
		}
		return false;
	}

	public static int waitNativeEvent()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.waitNativeEvent();
		}
		return 0;
	}

	public static boolean releaseNativeEvent(int nativeId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.releaseNativeEvent(nativeId);
		}
		return false;
	}

	public static boolean setDataFromFileToClipboard(int clipid, String fileName)
	{
		int os = getOSType();
		if (os == WINDOWS && canCopyOut)
		{
			return EClipBoard.setDataFromFileToClipboard(clipid, fileName);
		}
		return false;
	}

	public static boolean openClipboard()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.openClipboard();
		}
		return false;
	}

	public static boolean emptyClipboard()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.emptyClipboard();
		}
		return false;
	}

	public static boolean closeClipboard()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.closeClipboard();
		}
		return false;
	}

	/**
	 * Returns -1 on non-Windows systems, and getClipboardFormatID(DataFlavor) passes that value
	 * straight through.
	 */
	public static int getClipboardFormatID(String formatName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.getClipboardFormatID(formatName);
		}
		return -1;
	}

	public static long getClipboardSequenceNumber()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.getClipboardSequenceNumber();
		}
		return -1;
	}

	public static boolean clipboardHasData()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.clipboardHasData();
		}
		return false;
	}

	/**
	 * On Windows an external OLE object counts, and so does a drop object. queryFormatForSelection
	 * returns null unless UIConstants.OS is 1, and when UIConstants.OS is 0 hasDropObject ignores
	 * the array and asks EClipBoard.
	 */
	public static boolean hasExternOleObject()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return (EClipBoard.hasExternOleObject() || hasDropObject(queryFormatForSelection())) ? true : false;
		}
		return false;
	}

	public static boolean hasOleObject()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.hasExternOleObject() ? true : false;
		}
		return false;
	}

	/**
	 * When UIConstants.OS is not 0, a drop object is recognized from the selection's format array:
	 * at least 6 entries, entry 5 non-zero, and entries 0, 2 and 4 all zero. Null or shorter
	 * arrays give false.
	 */
	public static boolean hasDropObject()
	{
		if (UIConstants.OS == 0)
		{
			return EClipBoard.hasDropObject();
		}
		else
		{
			int[] formats = queryFormatForSelection();
			if (formats != null && formats.length >= 6 && formats[5] != 0 && formats[0] == 0 && formats[4] == 0
				&& formats[2] == 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as hasDropObject() but on an array the caller already queried, so the selection is
	 * not asked twice.
	 */
	public static boolean hasDropObject(int[] formats)
	{
		if (UIConstants.OS == 0)
		{
			return EClipBoard.hasDropObject();
		}
		else
		{
			if (formats != null && formats.length >= 6 && formats[5] != 0 && formats[0] == 0 && formats[4] == 0
				&& formats[2] == 0)
			{
				return true;
			}
		}
		return false;
	}

	public static boolean hasRtfText()
	{
		if (UIConstants.OS == 0)
		{
			return EClipBoard.hasRtfText();
		}
		else
		{
			return false;
		}
	}

	public static int[] getFormats()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EClipBoard.getFormats();
		}
		return null;
	}

	/**
	 * Text and DIB map to the standard ids 1 and 8, while HTML, the internal item and RTF use ids
	 * held by EClipBoard. Unknown names and non-Windows systems give -1, and formatName must be
	 * non-null on Windows.
	 */
	public static int registerClipboardFormat(String formatName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (formatName.equals(CF_TEXT))
			{
				return 1;
			}
			else if (formatName.equals(CF_DIB))
			{
				return 8;
			}
			else if (formatName.equals(CF_HTML))
			{
				return EClipBoard.CF_HTML;
			}
			else if (formatName.equals(CF_EIO_CLIPITEM))
			{
				return EClipBoard.CF_EIO_CLIPITEM;
			}
			else if (formatName.equals(CF_RTF))
			{
				return EClipBoard.CF_RTF;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Forwards the change to the main context's clipboard only when notify is true; otherwise
	 * nothing happens.
	 */
	public static void setClipboardDataChange(boolean notify, int[] formats)
	{
		if (notify)
		{
			AppContext2 mc = getMainControl();
			IClipBoard.getClipBoard(mc).dataChanged(mc, formats);
		}
	}

	/**
	 * On every non-Linux system, including one where osType is neither value, the message goes to
	 * EPrimary.sendMsgToShellWin. On Linux only "?exit?" is handled, for three slot names, by
	 * running the matching executable from the install directory with ?exit? as its argument.
	 * Returns true once exec has started it, and false for other messages or when exec throws.
	 */
	public static boolean sendMsgToShell(String msg, String slot)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			if (msg.equals("?exit?") && slot.equals("YozosoftMailSlot"))
			{
				try
				{
					String installPath = AppPaths.getPath(7);
					AppContext2 docCtrl = AppContext2.findContext(null);
					// Without a document context app is -1, which getBINNameByApplication maps to
					// the first executable name.
					int app = (docCtrl == null ? -1 : docCtrl.getAppType());
					String binName = getBINNameByApplication(app);
					String cmd = null;
					// Adds a '/' only when the install path lacks a trailing one, so "/opt/app"
					// becomes "/opt/app/<bin> ?exit?".
					if (installPath.charAt(installPath.length() - 1) == '/')
					{
						cmd = installPath.concat(binName + " ?exit?");
					}
					else
					{
						cmd = installPath.concat("/" + binName + " ?exit?");
					}
					Runtime.getRuntime().exec(cmd);
					return true;
				}
				catch (Exception e)
				{
					ErrorLog.log("Exception occur in runtime");
				}
			}
			else if (msg.equals("?exit?") && slot.equals("FileConvertMailSlot"))
			{
				try
				{
					String installPath = AppPaths.getPath(7);
					String cmd = null;
					if (installPath.charAt(installPath.length() - 1) == '/')
					{
						cmd = installPath.concat("Yozo_Convert.bin ?exit?");
					}
					else
					{
						cmd = installPath.concat("/Yozo_Convert.bin ?exit?");
					}
					Runtime.getRuntime().exec(cmd);
					return true;
				}
				catch (Exception e)
				{
					ErrorLog.log("Exception occur in runtime");
				}
			}
			else if (msg.equals("?exit?") && slot.equals("YOZOReaderMailSlot"))
			{
				try
				{
					String installPath = AppPaths.getPath(7);
					String cmd = null;
					if (installPath.charAt(installPath.length() - 1) == '/')
					{
						cmd = installPath.concat("YOZOReader.bin ?exit?");
					}
					else
					{
						cmd = installPath.concat("/YOZOReader.bin ?exit?");
					}
					Runtime.getRuntime().exec(cmd);
					return true;
				}
				catch (Exception e)
				{
					ErrorLog.log("Exception occur in runtime");
				}
			}
			return false;
		}
		//windows
		return EPrimary.sendMsgToShellWin(msg, slot);
	}

	/**
	 * Maps the application type to an executable name: 3 and above use index 4 and lower values
	 * use index app + 1, so -1 gives index 0 and 1 gives index 2. Values below -1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getBINNameByApplication(int app)
	{
		if (app >= 3)
			return BIN_PART_BY_APPLICATION[4];
		else
			return BIN_PART_BY_APPLICATION[app + 1];
	}

	/**
	 * 判断指定的视频是否已经暂停的。
	 * 只用于本地的不支持MCI播放的视频格式
	 *
	 * @param videoId the int. 视频Id
	 * @return boolean 是否已经暂停
	 */
	public static boolean isVideoPause(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.isVideoPause(videoId);
		}
		return false;
	}

	/**
	 * 打开指定的声音文件。
	 * WINDOWS使用MCI。LINUX 直接返回0;
	 *
	 * @param fileName the String.声音文件的名称
	 * @param alias the String.别名：调用win_playsound需要的参数
	 * @return int 音频Id
	 */
	public static int openSoundDev(String fileName, String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.openSoundDev(fileName, alias);
		}
		return 0;
	}

	/**
	 * 打开指定的声音文件，没有实现，直接返回0。
	 *
	 * @param parentWnd the Component. 调用该方法时的父窗口
	 * @param fileName the String.声音文件的名称
	 * @param alias the String.别名：调用win_playsound需要的参数
	 * @return int 音频Id
	 */
	public static int openSoundDev(Component parentWnd, String fileName, String alias)
	{
		return 0;
	}

	/**
	 * 设置播放位置，没有实现。
	 *
	 * @param videoID the int. 音频的ID
	 * @param position the int.
	 * @return boolean 设置是否成功
	 */
	public static boolean setPostion(int videoID, int position)
	{
		return false;
	}

	/**
	 * 获取声音文件的音量，没有实现。
	 *
	 * @param videoID the int. 声音文件的Id
	 * @return float 音量
	 */
	public static float getVolume(int videoID)
	{
		return 0;
	}

	/**
	 * 设置声音文件的音量，没有实现。
	 *
	 * @param videoID the int. 声音文件的Id
	 * @param volume the float. 音量
	 */
	public static void setVolume(int videoID, float volume)
	{
	}

	/**
	 * 初始化播放视频大小，没有实现。
	 *
	 * @param videoId the int.
	 * @param x the int.
	 * @param y the int
	 * @param width the int
	 * @param height the int
	 */
	public static void initMovieSize(int videoId, int x, int y, int width, int height)
	{
	}

	/**
	 * 播放指定的声音。
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param videoId the int. 视频Id
	 * @param fileName the  String. 声音文件名
	 * @return int 播放是否成功
	 */
	public static int playSound(int videoId, String fileName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.playSound(videoId, fileName);
		}
		return -1;
	}

	/**
	 * 打开指定的视频文件。
	 * WINDOWS使用MCI。LINUX 直接返回0;
	 *
	 * @param parentWin the Component. 调用该方法时的父窗口
	 * @param fileName the String.视频文件的名称
	 * @param alias the String.别名：调用win_playsound需要的参数
	 * @return int 视频Id
	 */
	public static int openVideoDev(Component parentWin, String fileName, String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.openVideoDev(parentWin, fileName, alias);
		}
		return 0;
	}

	/**
	 * 设定windowsMCI播放指定的视频文件的播放界面的位置
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. 视频文件的别名
	 * @param x the int. 播放界面x坐标
	 * @param y the int. 播放界面y坐标
	 * @param width the int. 播放界面的宽
	 * @param height the int. 播放界面的高
	 * @return int 设定MCI播放窗口位置是否成功
	 */
	public static int setWindowPos(String alias, int x, int y, int width, int height)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.setWindowPos(alias, x, y, width, height);
		}
		return -1;
	}

	/**
	 * 设定windowsMCI播放指定的视频文件的播放界面的大小
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoID the int. 视频文件的Id
	 * @param width the int. 播放界面的宽
	 * @param height the int. 播放界面的高
	 * @return boolean 设定MCI播放窗口大小是否成功
	 */
	public static boolean resetWindowSize(int videoID, int width, int height)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.resetWindowSize(videoID, width, height);
		}
		return false;
	}

	/**
	 * 播放指定的视频。
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param videoId the int.  视频Id
	 * @param fileName the String. 视频文件的地址
	 * @param isRepeat the boolean. 是否重复播放
	 * @return int 返回播放是否成功
	 */
	public static int playVideo(int videoId, String fileName, boolean isRepeat)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.playVideo(videoId, fileName, isRepeat);
		}
		return -1;
	}

	/**
	 * 暂停指定视频播放
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoId the int.视频的ID
	 * @return boolean 暂停是否成功
	 */
	public static boolean pause(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.pause(videoId);
		}
		return false;
	}

	/**
	 * 从暂停点重新开始播放指定的视频
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoId the int.视频的ID
	 * @return boolean 视频重新开始播放是否成功
	 */
	public static boolean resume(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.resume(videoId);
		}
		return false;
	}

	/**
	 * 停止指定视频播放
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoId the int. 视频的ID
	 * @return boolean 停止视频播放是否成功
	 */
	public static boolean stop(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.stop(videoId);
		}
		return false;
	}

	/**
	 * 得到指定视频文件的长度
	 * WINDOWS使用MCI。LINUX 直接返回0;
	 *
	 * @param videoId the int.视频文件的Id
	 * @return int 指定视频文件的长度
	 */
	public static int getLength(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.getLength(videoId);
		}
		return 0;
	}

	/**
	 * 得到指定视频的当前播放位置
	 * WINDOWS使用MCI。LINUX 直接返回0;
	 *
	 * @param videoId the int. 视频的ID
	 * @return int 指定视频的当前播放位置
	 */
	public static int getPosition(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.getPosition(videoId);
		}
		return 0;
	}

	/**
	 * 将指定视频定位到指定的播放位置。
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoId the int. 视频的ID
	 * @param position the int. 定位点
	 * @return boolean 定位是否成功
	 */
	public static boolean seekTo(int videoId, int position)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.seekTo(videoId, position);
		}
		return false;
	}

	/**
	 * 设置是否静音。
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param slient the boolean. true-静音，false-不静音
	 */
	public static boolean setSilentState(int v, boolean slient)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.setSilentState(v, slient);
		}
		return false;
	}

	/**
	 * 关闭Windows MCI模块
	 * WINDOWS使用MCI。LINUX 直接返回false;
	 *
	 * @param videoId the int. 视频的ID
	 * @return boolean 关闭是否成功
	 */
	public static boolean close(int videoId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.close(videoId);
		}
		return false;
	}

	/**
	 * 录音模块。
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 */
	public static int record(String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.record(alias);
		}
		return -1;
	}

	/**
	 * 停止录音
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 */
	public static int stopRecord(String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.stopRecord(alias);
		}
		return -1;
	}

	/**
	 * 继续录音
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 */
	public static int resumeRecord(String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.resumeRecord(alias);
		}
		return -1;
	}

	/**
	 * 保存录音文件到指定的文件中
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 * @param fileName the String. 保存文件名
	 */
	public static int saveRecord(String alias, String fileName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.saveRecord(alias, fileName);
		}
		return -1;
	}

	/**
	 * 关闭录音，释放相应的资源
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 */
	public static int closeRecord(String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.closeRecord(alias);
		}
		return -1;
	}

	/**
	 * 得到录音的时间长度
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param alias the String. MCI模块别名
	 */
	public static int getRecLen(String alias)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.getRecLen(alias);
		}
		return -1;
	}

	/**
	 * 得到CD上的音轨数
	 * WINDOWS使用MCI。LINUX 直接返回0;
	 *
	 * @return int 音轨数，否则返回0
	 */
	public static int getTrackNum()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.getTrackNum();
		}
		return 0;
	}

	/**
	 * 从一音轨的起始点播放到另一音轨起始点
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 *
	 * @param startTrackNo the int. 起始音轨
	 * @param endTrackNo the int. 结束音轨
	 */
	public static int playCD(int startTrackNo, int endTrackNo)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.playCD(startTrackNo, endTrackNo);
		}
		return -1;
	}

	/**
	 * 暂停播放CD
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 */
	public static int pauseCD()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.pauseCD();
		}
		return -1;
	}

	/**
	 * 继续播放CD
	 * WINDOWS使用MCI。LINUX 直接返回-1;
	 */
	public static int resumeCD()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.resumeCD();
		}
		return -1;
	}

	/**
	 * 关闭CD音轨播放
	 * WINDOWS使用MCI。LINUX 直接返回-1
	 */
	public static int closeCD()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.closeCD();
		}
		return -1;
	}

	/**
	 * A null handler returns null before the OS test; on non-Windows systems the size is also
	 * null.
	 */
	public static int[] getMpegVideoSize(Handler handlerColletion)
	{
		if (handlerColletion == null)
		{
			return null;
		}
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.getMpegFrameSize(handlerColletion);
		}
		return null;
	}

	/**
	 * 打开Flash播放界面
	 * LINUX 直接返回0;
	 *
	 * @param ObjctId the int. 对象的Id
	 * @param x the int. 插入flash播放界面的x坐标
	 * @param y the int. 插入flash播放界面的y坐标
	 * @param width the int. 播放界面的宽度
	 * @param height the int. 播放界面的高度
	 */
	public static int openFlashDev(int ObjctId, int x, int y, int width, int height)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.openFlashDev(ObjctId, x, y, width, height);
		}
		return 0;
	}

	/**
	 * 播放指定的Flash
	 * LINUX 直接返回false;
	 *
	 * @param ObjctId the int. 对象的Id
	 * @param fileName the String. 文件的地址
	 * @param isRepeat the boolean. 是否需要重复播放
	 * @return boolean true-执行成功，false-执行失败
	 */
	public static boolean playFlash(int ObjctId, String fileName, boolean isRepeat)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.playFlash(ObjctId, fileName, isRepeat);
		}
		return false;
	}

	/**
	 * 关闭Flash播放界面。
	 * LINUX 直接返回false;
	 *
	 * @param ObjctId the int 对象的ID
	 * @return boolean true为成功，false为失败
	 */
	public static boolean closeFlash(int ObjctId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.closeFlash(ObjctId);
		}
		return false;
	}

	/**
	 * 暂停Flash播放
	 * LINUX 直接返回false;
	 *
	 * @param ObjctId the int. 对象的Id
	 * @return boolean true为暂停成功，false为暂停失败
	 */
	public static boolean pauseFlash(int ObjctId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.pauseFlash(ObjctId);
		}
		return false;
	}

	/**
	 * 继续播放暂停的Flash
	 * LINUX 直接返回false;
	 *
	 * @param ObjctId the int. 对象的Id
	 * @return boolean true-继续成功，false-继续失败
	 */
	public static boolean resumeFlash(int ObjctId)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMultiMedia.resumeFlash(ObjctId);
		}
		return false;
	}

	/**
	 * 加载网上邻居组件
	 */
	public static void loadneighbor()
	{
		// Loads the component once. isLoadCom is set only after the native call returns, so a load
		// that throws is tried again on the next call.
		int os = getOSType();
		if (os == WINDOWS && !isLoadCom)
		{
			ENeighborhood.loadneighbor();
			isLoadCom = true;
		}
	}

	/**
	 * 卸载已加载的网上邻居组件
	 */
	public static void unloadneighbor()
	{
		// Clears isLoadCom on every call on Windows, even when nothing was loaded.
		int os = getOSType();
		if (os == WINDOWS)
		{
			ENeighborhood.unloadneighbor();
			isLoadCom = false;
		}
	}

	/**
	 * 打开网上邻居资源枚举
	 * LINUX 直接返回0;
	 *
	 * @param scope the int. 枚举一个联网资源域
	 * @param type the int. 枚举资源的类型
	 * @param usage the int. 枚举资源的使用方式
	 * @param res the ENetresource. 指定的联网资源
	 * @return int handle
	 */
	public static int openEnum(int scope, int type, int usage, ENetresource res)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.openEnum(scope, type, usage, res);
		}
		return 0;
	}

	/**
	 * 获得指定Enum的下一个子项目
	 * LINUX 直接返回null;
	 *
	 * @param handle the int. 打开网上邻居资源时返回的值
	 */
	public static Object[] enumNetres(int handle)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.enumNetres(handle);
		}
		return null;
	}

	/**
	 * 关闭网上邻居资源Enum
	 *
	 * @param handle the int. 打开网上邻居资源时返回的值
	 */
	public static void closeEnum(int handle)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			ENeighborhood.closeEnum(handle);
		}
	}

	/**
	 * 连接到一个联网资源
	 * LINUX 直接返回-1;
	 */
	public static int wNetConnection(ENetresource Eres, String strNetName, String strNetPath)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.wNetConnection(Eres, strNetName, strNetPath);
		}
		return -1;
	}

	/**
	 * 得到网络映射目录
	 * LINUX 直接返回null;
	 *
	 * @return String 网络映射目录
	 */
	public static String getDriveName()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.getDriveName();
		}
		return null;
	}

	/**
	 * 得到网络映射盘符
	 * LINUX 直接返回null;
	 *
	 * @return String 网络映射盘符
	 */
	public static String getNeighborName()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.getNeighborName();
		}
		return null;
	}

	/**
	 * 测试是否有网上邻居
	 * LINUX 直接返回false;
	 */
	public static boolean hasNeighbor()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.hasNeighbor();
		}
		return false;
	}

	/**
	 * 判断一个目录是不是CDROM
	 * LINUX 直接返回false;
	 *
	 * @param driverName the String. 目录名
	 * @return boolean 是否是CDROM
	 */
	public static boolean isCDROM(String driverName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.isCDROM(driverName);
		}
		return false;
	}

	/**
	 * 在指定的位置建立一个快捷方式
	 *
	 * @param exeName the String. 快捷指向的应用程序名称
	 * @param locPath the String. 快捷方式的存放目录
	 * @param appName the String. 应用程序名称
	 */
	public static void createLink(String exeName, String locPath, String appName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			ENeighborhood.createLinkWin(exeName, locPath, appName);
		}
	}

	/**
	 * 解析指定的快捷方式
	 * LINUX 直接返回null;
	 *
	 * @param linkpath the String. 快捷方式的路径
	 */
	public static String resolveLink(String linkpath)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.resolveLink(linkpath);
		}
		return null;
	}

	/**
	 * 得到"我的文档"的显示名称
	 * LINUX 直接返回null;
	 */
	public static String getMyDocDisplayName()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.getMyDocDisplayName();
		}
		return null;
	}

	/**
	 * 得到"我的文档"的真实路径
	 * LINUX 直接返回null;
	 *
	 * @return String 返回\"我的文档\"的真实路径
	 */
	public static String getMyDocForParsing()
	{
		// Uses the Personal value, with the same Shell Folders and User Shell Folders fallback as
		// getIECacheDirectory.
		int os = getOSType();
		if (os == WINDOWS)
		{
			String dir = readKey(HKEY_CURRENT_USER, CURRENTUSER_SHELLFOLDERS_KEY, "Personal", REG_SZ);
			if (dir != null)
			{
				File f = new File(dir);
				if (!f.canWrite())
				{
					dir = getMyDocForParsingEx();
				}
			}
			return dir;
		}
		return null;
	}

	public static String getMyDocForParsingEx()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return resolve(readKey(HKEY_CURRENT_USER, CURRENTUSER_USERSHELLFOLDERS_KEY, "Personal", REG_SZ));
		}
		return null;
	}

	/**
	 * 得到桌面上的快捷方式的路径和名称
	 * LINUX 直接返回null;
	 */
	public static Object[] getDeskTopItems()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ENeighborhood.getDeskTopItems();
		}
		return null;
	}

	/**
	 * 获取图元文件的尺寸
	 * LINUX 直接返回null;
	 *
	 * @param fileName the String. 图元文件名称
	 */
	public static int[] getMetaSize(String fileName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EImage.getMetaSize(fileName);
		}
		return null;
	}

	public static int[] drawMetaFile(String fileName, int cInteger, int count, int form, double[] metaDimension)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EImageDPI.drawMetaFile(fileName, cInteger, count, form, metaDimension);
		}
		return null;
	}

	/**
	 * Draws at size 16 with form 0 through drawIconForDPI.
	 */
	public static int[] drawIcon(String fileName)
	{
		return drawIconForDPI(fileName, 16, 0);
	}

	/**
	 * 根据文件名绘出对应文件的文件图标的像素矩阵
	 * icon size 会依系统字体DPI而变化
	 * LINUX 直接返回null;
	 *
	 * @param fileName the String. 名称
	 * @return Object 返回图标文件的像素点阵
	 */
	public static int[] drawIconForDPI(String fileName, int size, int form)
	{
		// Picks an icon source in three steps. A file whose parent is \\ gets folder icon 15. A
		// path that exists or is absolute, and is not a computer node, is drawn by the native side
		// from the file itself. Otherwise the extension's ProgID and its DefaultIcon value give an
		// icon file and index. Returns null for a null name, when the registry has no match, or on
		// non-Windows systems.
		int os = getOSType();
		if (os == WINDOWS && null != fileName)
		{
			File f = new File(fileName);
			if (f.getParent() != null && f.isAbsolute() && f.getParent().equals("\\\\"))
			{
				return drawFolderIconByDPI(15, size, form);
			}

			int iIndex = -1;
			if (!FileSystemView.getFileSystemView().isComputerNode(f) && (f.exists() || f.isAbsolute()))
			{
				return EImageDPI.drawIconByDPI(fileName, 0x1000000F, size, form);
			}

			// The dot must be past index 0, so a name such as ".txt" alone returns null here.
			if ((iIndex = fileName.lastIndexOf(".")) > 0)
			{
				fileName = fileName.substring(iIndex);
				String reg = readKey(HKEY_CLASSES_ROOT, fileName, "", REG_SZ);
				if (reg != null)
				{
					fileName = readKey(HKEY_CLASSES_ROOT, reg + "\\DefaultIcon", "", REG_SZ);
					if (fileName != null)
					{
						iIndex = 0;
						// DefaultIcon values look like file,index, and the text after the last
						// comma becomes the index when present: "C:\x\app.exe,3" gives file
						// C:\x\app.exe and index 3. A non-numeric suffix throws
						// NumberFormatException, and without a comma the index stays 0.
						if (fileName.lastIndexOf(",") > 0 && (fileName.lastIndexOf(",") + 1 < fileName.length()))
						{
							iIndex = new Integer(fileName.substring(fileName.lastIndexOf(",") + 1)).intValue();
							fileName = fileName.substring(0, fileName.lastIndexOf(","));
						}
						return EImageDPI.drawIconByDPI(fileName, iIndex, size, form);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据文件夹序号绘出对应文件的文件图标的像素矩阵
	 * LINUX 直接返回null;
	 *
	 * @param folderNo the int. 文件夹序号
	 * @return Object 返回图标文件的像素点阵
	 */
	public static int[] drawFolderIcon(int folderNo)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EImage.drawIcon(getSystemShellWin(), folderNo);
		}
		return null;
	}

	public static int[] drawFolderIconByDPI(int folderNo, int size, int form)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EImageDPI.drawIconByDPI(getSystemShellWin(), folderNo, size, form);
		}
		return null;
	}

	/**
	 * Keeps the part of the Folder DefaultIcon value before its first comma, so "a.dll,3" gives
	 * "a.dll"; returns null when the value is missing or on non-Windows systems.
	 */
	private static String getSystemShellWin()
	{
		int os = getOSType();
		String result = null;
		if (os == WINDOWS)
		{
			result = readKey(HKEY_CLASSES_ROOT, "Folder\\DefaultIcon", null, REG_SZ);
			if (result != null)
			{
				result = result.substring(0, result.indexOf(","));
			}
		}
		return result;
	}

	/**
	 *
	 * 调用默认的电子邮箱，用其发送一封邮件。
	 *
	 * @param recipient  邮件接收者
	 * @param CC 邮件抄送者
	 * @param document 邮件附件
	 */
	public static void sendMail(String[] recipient, String[] CC, String document)
	{
		// Tries invokeFoxMail first and uses the system mail client only when it returns 0.
		// getMailServerType then picks the path: type 6 launches the executable named in a
		// registry shell command with a mailto argument, and every other type goes through
		// EMailAction's MAPI call. Types 3 and 4, and type 2 without a document, request the
		// Unicode MAPI variant; type 2 with a document gets a fixed prefix on the document string.
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (invokeFoxMail(recipient, document) == 0)
			{ //foxmail发送邮件失败，则调用系统默认的邮件客户端发送邮件
				int type = getMailServerType();
				boolean useUnicode = false; //是否使用Unicode版本的MAPI调用
				if (type == 2)
				{
					if (document != null)
					{
						document = "STMP:" + document;
					}
					else
					{
						useUnicode = true;
					}
				}

				if (type == 3)
				{
					useUnicode = true;
				}

				if (type == 4)
				{
					useUnicode = true;
				}

				int handle = 0;
				try
				{
					// The window handle is optional: if looking up the main context or frame
					// throws, 0 is passed to MAPI.
					handle = ENativeMethods.getComponentHwnd(ENativeMethods.getMainControl().getFrame());
				}
				catch (Exception ex)
				{
					;
				}

				if (type == 6)
				{
					String s = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Clients\\Mail\\Lotus Notes\\shell\\open\\command",
						null, REG_SZ);
					if (s != null)
					{
						String exePath;
						try
						{
							// The executable path is the command text up to the end of the first
							// ".exe"; an exception from substring is rethrown as
							// SendMailException.
							exePath = s.substring(0, s.indexOf(".exe") + 4);
						}
						catch (Exception e)
						{
							throw new SendMailException();
						}

						// With a document the space is trimmed away, giving "mailto:" followed by
						// the document; without one the argument stays "mailto: " as written.
						String cmd = "mailto: ";
						if (document != null)
						{
							cmd = cmd.trim() + document;
						}

						// A failed launch also raises SendMailException. When the registry command
						// is missing, nothing is sent and no exception is thrown.
						if (!shellExe(40, "open", exePath, cmd, 1))
						{
							throw new SendMailException();
						}
					}
				}
				else
				{
					EMailAction.processMAPIMailClient(recipient, CC, document, true, handle, useUnicode);
				}
			}
		}
	}

	/**
	* 获得文件信息，发送附件
	* EIO_TYPE_FORM表单 EIO_TYPE_SUBJECT主题 EIO_TYPE_CONTNET正文 EIO_TYPE_ACCESSORY附件
	*/
	public static void sendMailContent(String[] recipient, String[] CC, String body, String[] secretTo, String[] to,
									   String[] bodyFmt, String accesory, String chartSetName, String[] defExt,
									   String[] subject)
	{
		// Same client selection as sendMail, applied to body: invokeFoxMail receives the
		// recipients and body. The MAPI branch is replaced by EMailAction.sendFormMail with the
		// form arguments, so recipient and CC do not reach that call.
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (invokeFoxMail(recipient, body) == 0)
			{ //foxmail发送邮件失败，则调用系统默认的邮件客户端发送邮件
				int type = getMailServerType();
				boolean useUnicode = false; //是否使用Unicode版本的MAPI调用
				if (type == 2)
				{
					if (body != null)
					{
						body = "STMP:" + body;
					}
					else
					{
						useUnicode = true;
					}
				}

				if (type == 3)
				{
					useUnicode = true;
				}

				if (type == 4)
				{
					useUnicode = true;
				}

				if (type == 6)
				{
					String s = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Clients\\Mail\\Lotus Notes\\shell\\open\\command",
						null, REG_SZ);
					if (s != null)
					{
						String exePath;
						try
						{
							exePath = s.substring(0, s.indexOf(".exe") + 4);
						}
						catch (Exception e)
						{
							throw new SendMailException();
						}

						String cmd = "mailto: ";
						if (body != null)
						{
							cmd = cmd.trim() + body;
						}

						if (!shellExe(40, "open", exePath, cmd, 1))
						{
							throw new SendMailException();
						}
					}
				}
				else
				{
					EMailAction.sendFormMail(secretTo, to, bodyFmt, accesory, chartSetName, defExt, subject);
				}
			}
		}
	}

	/**
	 * 保存并发送合并文档
	 *
	 * @param recipient 邮件接收者
	 * @param CC 邮件抄送者
	 * @param document 邮件附件
	 */
	public static void sendMailMerge(String[] recipient, String[] CC, String document)
	{
		// Differs from sendMail in two points: type 2 without a document leaves useUnicode false,
		// and the MAPI call gets false instead of true for its fourth argument.
		int os = getOSType();
		if (os == WINDOWS)
		{
			if (invokeFoxMail(recipient, document) == 0)
			{ //foxmail发送邮件失败，则调用系统默认的邮件客户端发送邮件
				int type = getMailServerType();
				boolean useUnicode = false; //是否使用Unicode版本的MAPI调用
				if (type == 2)
				{
					if (document != null)
					{
						document = "SMTP:" + document;
					}
				}

				if (type == 3)
				{
					useUnicode = true;
				}

				if (type == 4)
				{
					useUnicode = true;
				}

				int handle = 0;
				try
				{
					handle = ENativeMethods.getComponentHwnd(ENativeMethods.getMainControl().getFrame());
				}
				catch (Exception ex)
				{
					;
				}

				if (type == 6)
				{
					String s = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Clients\\Mail\\Lotus Notes\\shell\\open\\command",
						null, REG_SZ);
					if (s != null)
					{
						String exePath;
						try
						{
							exePath = s.substring(0, s.indexOf(".exe") + 4);
						}
						catch (Exception e)
						{
							throw new SendMailException();
						}

						String cmd = "mailto: ";
						if (document != null)
						{
							cmd = cmd.trim() + document;
						}

						if (!shellExe(40, "open", exePath, cmd, 1))
						{
							throw new SendMailException();
						}
					}
				}
				else
				{
					EMailAction.processMAPIMailClient(recipient, CC, document, false, handle, useUnicode);
				}
			}
		}
	}

	/**
	 * 以表单的格式发送邮件
	 *
	 * @param recipient 邮件接收者
	 * @param CC 邮件抄送者
	 * @param subject 邮件主题
	 * @param memo 邮件备注
	 * @param charSetName 邮件采用的字符集
	 * @param defExt 邮件文档拓展名的内部名称
	 * @param accent 邮件附件的主要内容、文档显示名称
	 */
	public static void sendFormMail(String[] recipient, String[] CC, String[] subject, String memo, String charSetName,
									String[] defExt, String[] accent)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			EMailAction.sendFormMail(recipient, CC, subject, memo, charSetName, defExt, accent);
		}
	}

	public static boolean isSupportFileName(String prefix)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EMailAction.isSupportFileNameWin(prefix);
		}
		return false;
	}

	/**
	 * Return codes: 1 when a specific uninstall entry's DisplayIcon names the executable that
	 * invokeFoxMail also checks; -1 when Clients\Mail has no default value or on non-Windows
	 * systems; 0 for an empty default; 2, 3, 4 and 6 for the client names compared below; 5 for
	 * any other name. The send methods treat 6 as the shell-launch case and the other codes as
	 * MAPI.
	 */
	public static int getMailServerType()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String s = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Foxmail",
				"DisplayIcon", REG_SZ);
			if (s != null)
			{
				if (s.lastIndexOf("Foxmail.exe") != -1)
				{
					return 1;
				}
			}

			s = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Clients\\Mail", "", REG_SZ);
			if (s == null)
			{
				return -1;
			}
			if (s.equals(""))
			{
				return 0;
			}
			else if (s.equals("Microsoft Outlook"))
			{
				return 2;
			}
			else if (s.equals("Outlook Express") || s.endsWith("Windows Live Mail"))
			{
				return 3;
			}
			else if (s.equalsIgnoreCase("Windows Mail"))
			{
				return 4;
			}
			else if (s.equalsIgnoreCase("Lotus Notes"))
			{
				return 6;
			}
			else
			{
				return 5;
			}
		}
		return -1;
	}

	/**
	 * Reads the default identity's id, then the "Warn on Mapi Send" DWORD under that identity; the
	 * result is true only when that value exists and is not "0".
	 */
	public static boolean getWarningValue()
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String s = readKey(HKEY_CURRENT_USER, "Identities", "Default User ID", REG_SZ);
			if (s != null)
			{
				s = readKey(HKEY_CURRENT_USER, "Identities\\" + s +
					"\\Software\\Microsoft\\Outlook Express\\5.0\\Mail", "Warn on Mapi Send", REG_DWORD);
				if (s != null && !s.equals("0"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes i only when the value already exists, so a missing value is never created. Returns
	 * false in that case, when the identity id is missing, or on non-Windows systems.
	 */
	public static boolean setWarningValue(int i)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			String s = readKey(HKEY_CURRENT_USER, "Identities", "Default User ID", REG_SZ);
			if (s != null)
			{
				String key = "Identities\\" + s + "\\Software\\Microsoft\\Outlook Express\\5.0\\Mail";
				if (readKey(HKEY_CURRENT_USER, key, "Warn on Mapi Send", REG_DWORD) != null)
				{
					return writeKey(HKEY_CURRENT_USER, key, "Warn on Mapi Send", Integer.toString(i), REG_DWORD);
				}
			}
		}
		return false;
	}

	//用一个循环队列来存放同步文件的标识
	public static void addFileToList(String[] fileNames)
	{
		// A null array is ignored; each name goes through the single-name overload in order.
		if (fileNames == null)
		{
			return;
		}
		int len = fileNames.length;
		for (int i = 0; i < len; i++)
		{
			addFileToList(fileNames[i]);
		}
	}

	private static void addFileToList(String fileName)
	{
		// Allocates the buffer on first use.
		if (!isInit)
		{
			fileList = new String[FILE_LIST_LEN];
			isInit = true;
		}

		// A name already present in slots 0 to fileCount - 1, compared without case, is not added
		// again.
		for (int i = 0; i < fileCount; i++)
		{
			if (fileList[i] != null && fileList[i].equalsIgnoreCase(fileName))
			{
				return;
			}
		}

		// When fileCount has reached FILE_LIST_LEN it wraps to 0 and the oldest slot is
		// overwritten: after 50 names, the 51st goes to slot 0 and fileCount becomes 1.
		if (fileCount >= FILE_LIST_LEN)
		{
			fileCount = fileCount % FILE_LIST_LEN;
		}

		fileList[fileCount++] = fileName;
	}

	// 用于同步ODBC数据源:
	public static String getRegistryODBC(String type)
	{
		// For "USER" or "MACHINE", returns the ODBC data source value names joined with ';', for
		// example "A;B". Returns null when the key is empty, for any other type, or on non-Windows
		// systems; type must be non-null.
		int os = getOSType();
		String ret = null;
		if (os == WINDOWS)
		{
			if (type.equals("USER") && enumKey(HKEY_CURRENT_USER, ODBC_KEY, 0) != null)
			{
				// The index-0 call in the condition is only a probe; the loop reads index 0 again
				// and continues until enumKey returns null.
				int j = 0;
				String[] s = (String[]) enumKey(HKEY_CURRENT_USER, ODBC_KEY, j);
				while (s != null)
				{
					if (ret != null)
					{
						ret = ret + ";" + s[0];
					}
					else
					{
						ret = s[0];
					}
					s = (String[]) enumKey(HKEY_CURRENT_USER, ODBC_KEY, ++j);
				}
			}
			else if (type.equals("MACHINE") && enumKey(HKEY_LOCAL_MACHINE, ODBC_KEY, 0) != null)
			{
				int j = 0;
				String[] s = (String[]) enumKey(HKEY_LOCAL_MACHINE, ODBC_KEY, j);
				while (s != null)
				{
					if (ret != null)
					{
						ret = ret + ";" + s[0];
					}
					else
					{
						ret = s[0];
					}
					s = (String[]) enumKey(HKEY_LOCAL_MACHINE, ODBC_KEY, ++j);
				}
			}
		}
		return ret;
	}

	//验证是否存在
	private static boolean findFirstFile(String strFileName)
	{
		if (getOSType() == WINDOWS && strFileName != null)
		{
			return ETools.findFirstFileWin(strFileName);
		}
		return false;
	}

	//替换环境变量名
	private static String expandEnvironmentStrings(String strName)
	{
		if (getOSType() == WINDOWS && strName != null)
		{
			return ETools.expandEnvironmentStringsWin(strName);
		}
		return null;
	}

	//判断命令程序是否存在
	private static boolean isShellExist(String commandName)
	{
		// Takes the executable path from a shell command: the text up to the end of ".exe",
		// skipping a leading quote, so "\"C:\p\a.exe\" %1" gives C:\p\a.exe. A path containing %
		// is expanded first, and then findFirstFile, which is false on non-Windows systems, must
		// find the file.
		String strTmp;
		String strShell;
		if (commandName.startsWith("\""))
		{
			strTmp = commandName.substring(1, commandName.indexOf(".exe") + 4);
		}
		else
		{
			strTmp = commandName.substring(0, commandName.indexOf(".exe") + 4);
		}
		if (strTmp.contains("%"))
		{
			strShell = expandEnvironmentStrings(strTmp);
		}
		else
		{
			strShell = strTmp;
		}
		if (findFirstFile(strShell))
		{
			return true;
		}
		return false;
	}

	/***********************************************************************************************
	* get the name of the program that will  open the given file extension
	* @param extName file ext name
	* @return program name
	***********************************************************************************************/

	public static String sendString(String extName)
	{
		// Finds the shell command registered to open extName. On Linux, fixed program names are
		// returned by extension. On Windows, several registry sources are tried in order and the
		// first command found is returned; for .swf a command is accepted only if isShellExist
		// finds its executable. When nothing qualifies the result is "error", and other systems
		// get null.
		if (getOSType() == LINUX)
		{
			if (extName.equalsIgnoreCase(".txt"))
			{
				return "kwrite";
			}
			else if (extName.equalsIgnoreCase(".zip"))
			{
				return "ark";
			}
			else
			{
				return "konqueror";
			}
		}

		if (getOSType() == WINDOWS)
		{
			String strTmp;
			String strKey;
			// Before version 6, the per-user FileExts Application value names an entry under
			// Applications; from version 6 on, the UserChoice Progid is used instead.
			if (getWinOSVersion() < 6)
			{
				strKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\" + extName;
				String strApplication = readKey(HKEY_CURRENT_USER, strKey, "Application", REG_SZ);
				if (strApplication != null)
				{
					strKey = "Applications\\" + strApplication + "\\shell\\open\\command";
					strTmp = readKey(HKEY_CLASSES_ROOT, strKey, null, REG_SZ);
					if (strTmp != null)
					{
						if (extName.toLowerCase().indexOf(".swf") < 0)
						{
							return strTmp;
						}
						else
						{
							if (isShellExist(strTmp))
							{
								return strTmp;
							}
						}
					}
				}
			}
			else
			{
				strKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\" + extName + "\\UserChoice";
				String strProgID = readKey(HKEY_CURRENT_USER, strKey, "Progid", REG_SZ);
				if (strProgID != null)
				{
					if ((extName == ".html") || (extName == ".htm"))
					{
						strKey = strProgID + "\\shell\\open\\command";
						strProgID = readKey(HKEY_CLASSES_ROOT, strKey, null, REG_SZ);
						if (strProgID != null)
						{
							if (extName.toLowerCase().indexOf(".swf") < 0)
							{
								return strProgID;
							}
							else
							{
								if (isShellExist(strProgID))
								{
									return strProgID;
								}
							}
						}
					}

					strKey = "Applications\\" + strProgID + "\\shell\\open\\command";
					strTmp = readKey(HKEY_CLASSES_ROOT, strKey, null, REG_SZ);
					if (strTmp != null)
					{
						if (extName.toLowerCase().indexOf(".swf") < 0)
						{
							return strTmp;
						}
						else
						{
							if (isShellExist(strTmp))
							{
								return strTmp;
							}
						}
					}
				}
			}

			// Last general source: the extension's default value names a class, and that class's
			// shell\open\command holds the command.
			String strCommandName = readKey(HKEY_CLASSES_ROOT, extName, null, REG_SZ);
			if (strCommandName != null)
			{
				strCommandName = strCommandName + "\\shell\\open\\command";
				strTmp = readKey(HKEY_CLASSES_ROOT, strCommandName, null, REG_SZ);
				if (strTmp != null)
				{
					if (extName.toLowerCase().indexOf(".swf") < 0)
					{
						return strTmp;
					}
					else
					{
						if (isShellExist(strTmp))
						{
							return strTmp;
						}
					}
				}
			}
			// For .swf only, more candidates are gathered and numbered 0, 1, 2 and so on in the
			// Hashtable; the first one whose executable exists is returned.
			if (extName.toLowerCase().indexOf(".swf") >= 0)
			{
				String strOpenWith;
				int iPos = 0;
				//    *\OpenWithList
				Hashtable table = new Hashtable();
				String strPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.swf\\OpenWithList";
				// MRUList is a string of one-character value names, so "ba" reads value "b" and
				// then value "a" and keeps that order.
				strTmp = readKey(HKEY_CURRENT_USER, strPath, "MRUList", REG_SZ);
				if (strTmp != null)
				{
					char[] chTmp = new char[strTmp.length()];
					strTmp.getChars(0, strTmp.length(), chTmp, 0);
					String[] strTmpList = new String[strTmp.length()];
					for (int idx = 0; idx < chTmp.length; idx++)
					{
						strTmpList[idx] = readKey(HKEY_CURRENT_USER, strPath, Character.toString(chTmp[idx]), REG_SZ);
						if (strTmpList[idx] != null)
						{
							strOpenWith = "Applications\\" + strTmpList[idx] + "\\shell\\open\\command";
							strCommandName = readKey(HKEY_CLASSES_ROOT, strOpenWith, "", REG_SZ);
							if (strCommandName != null)
							{
								table.put(iPos, strCommandName);
								iPos = iPos + 1;
							}
						}
					}
				}
				//.swf\OpenWithList

				String strFileExt = ".swf\\OpenWithList";
				int idx = 0;
				// Next, each name that enumKeyEx returns under .swf\OpenWithList in
				// HKEY_CLASSES_ROOT (root code 0) is looked up under Applications.
				String strFileExt2 = enumKeyEx(0, strFileExt, idx);
				while (strFileExt2 != null)
				{
					if (strFileExt2 != null)
					{
						strCommandName = "Applications\\" + strFileExt2 + "\\shell\\open\\command";
						strCommandName = readKey(HKEY_CLASSES_ROOT, strCommandName, "", REG_SZ);
						if (strCommandName != null)
						{
							table.put(iPos, strCommandName);
							iPos = iPos + 1;
						}
					}
					idx = idx + 1;
					strFileExt2 = enumKeyEx(0, strFileExt, idx);
				}
				// Keys run from 0 to iPos - 1 with no gaps, so iterating up to table.size() visits
				// them all in insertion order.
				for (idx = 0; idx < table.size(); idx++)
				{
					if (table.containsKey(idx))
					{
						strOpenWith = (String) table.get(idx);
						if (isShellExist(strOpenWith))
						{
							return strOpenWith;
						}
					}
				}
			}
			return "error";
		}
		else
		{
			return null;
		}
	}

	/**
	* 获得PDF文档的阅读器列表
	* @return PDF文档的阅读器列表
	* 先找安装目录 System 下的配置文件 .pdffilelink-p.conf 和 .pdffilelink.conf
	* 若都不存在则返回默认的阅读器列表
	*/
	public static Vector getPDFList()
	{
		// A single marker is returned when a config file exists, and the -p file takes precedence;
		// otherwise the fixed list of viewer command names is returned in this order.
		Vector ret = new Vector();
		String nativeInstallPath = AppPaths.getPath(7);
		String sysConfPath = nativeInstallPath + "/System/";
		if (new File(sysConfPath + ".pdffilelink-p.conf").exists())
		{
			ret.addElement("yozop");
		}
		else if (new File(sysConfPath + ".pdffilelink.conf").exists())
		{
			ret.addElement("yozo");
		}
		else
		{
			ret.addElement("acroread");
			ret.addElement("evince");
			ret.addElement("konqueror");
			ret.addElement("kpdf");
			ret.addElement("xpdf");
			ret.addElement("kghostview");
			ret.addElement("gpdf");
			ret.addElement("atril");
		}
		return ret;
	}

	//用于读取发送邮件的路径
	public static String sendMailString(String extName)
	{
		// On Linux, returns a fixed mail program name. On Windows, returns the extension's
		// shell\open\command with environment variables expanded, or "error" when it is missing;
		// any other system gets null.
		if (getOSType() == LINUX)
		{
			return "kmail";
		}
		String mailProgram = null;
		if (getOSType() == WINDOWS)
		{
			String strCommandName = readKey(HKEY_CLASSES_ROOT, extName + "\\shell\\open\\command", null, REG_SZ);
			if (strCommandName != null)
			{
				mailProgram = expandEnvironmentStrings(strCommandName);
			}
			else
			{
				mailProgram = "error";
			}
		}
		return mailProgram;
	}

	/**
	* 判断给定的文件是否为压缩的XML文档
	* @param fileName String 文件名
	*/
	public static boolean isXMLCompressed(String fileName)
	{
		if (getOSType() == WINDOWS)
		{
			// The DLL path is joined to libHome with a forward slash; compress and unCompress
			// build the same path.
			String dllPath = libHome.concat("/OfficeStandard.dll");
			return EUof.isXMLCompressed(fileName, dllPath);
		}
		return false;
	}

	public static boolean compress(String fileName, String sourcePath)
	{
		if (getOSType() == WINDOWS)
		{
			String dllPath = libHome.concat("/OfficeStandard.dll");
			return EUof.compress(fileName, sourcePath, dllPath);
		}
		return false;
	}

	public static void unCompress(String fileName, String destPath)
	{
		if (getOSType() == WINDOWS)
		{
			String dllPath = libHome.concat("/OfficeStandard.dll");
			EUof.unCompress(fileName, destPath, dllPath);
		}
	}

	public static boolean isCanDrawImageDirect()
	{
		// Probes once with reflection whether Graphics declares drawImageDirect with exactly these
		// parameter types, and caches the answer; on non-Windows systems the answer is always
		// false. getDeclaredMethod throws NoSuchMethodException instead of returning null, and the
		// empty catch handles that case.
		if (hasDrawImageDirectMethod == -1)
		{
			if (getOSType() == WINDOWS)
			{
				try
				{
					Class[] classes = {
						String.class, Image.class, int.class, int.class, int.class, int.class, ImageObserver.class, float.class, int.class
					};
					Method m = Graphics.class.getDeclaredMethod("drawImageDirect", classes);
					if (m != null)
					{
						hasDrawImageDirectMethod = 1; //已经重定义
						return true;
					}
				}
				catch (Exception e)
				{
				}
			}
			hasDrawImageDirectMethod = 0; //未支持
			return false;
		}
		else if (hasDrawImageDirectMethod > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs System/Misc.exe from the install path with parameter through shellExe. The helper's
	 * relative path is appended directly, so the install path must end with a separator. Returns
	 * false when the install path is null or empty, or on non-Windows systems.
	 */
	public static boolean shellExeSetRegVal(String parameter)
	{
		String installPath = InstallKit.getInstallPath();
		if (installPath == null || installPath.equals(""))
		{
			return false;
		}
		installPath = installPath.concat("System/Misc.exe");
		return shellExe(40, "open", installPath, parameter, 1);
	}

	/**
	 * handle and showCmd go to ETools as given; the callers in this class pass 40 and 1.
	 */
	public static boolean shellExe(int handle, String operation, String filename, String param, int showCmd)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.shellExecuteExWin(handle, operation, filename, param, showCmd);
		}
		return false;
	}

	public static boolean shellExeUrl(int handle, String operation, String filename, int showCmd)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return ETools.shellExecuteUrl(handle, operation, filename, showCmd);
		}
		return false;
	}

	/**
	 * 暂停/恢复 Native 线程。
	 */
	public static void blockNativeThread(boolean setBlock)
	{
		if (getOSType() == WINDOWS)
		{
			ETools.blockNativeThread(setBlock);
		}
	}

	public static void SetRegContentType(String fileName, boolean add)
	{
		if (getOSType() == WINDOWS)
		{
			ETools.SetRegContentType(fileName, add);
		}
	}

	public static String getCLSIDFromFile(String name, boolean recurse)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getCLSIDFromFile(name, recurse);
		}
		return null;
	}

	public static String[] getOleList()
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getOleList();
		}
		return null;
	}

	public static String getInfoFromCLSID(String CLSID, String info)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getInfoFromCLSID(CLSID, info);
		}
		return null;
	}

	public static int getFileIconNum(String extName)
	{
		int os = getOSType();
		if (os == WINDOWS)
		{
			return EImage.getFileIconNum(extName);
		}
		return -1;
	}

	/**
	 * 图片缓存,该函数有两个功能,一是设置缓存图片的尺寸,二是缓存图片
	 * 该功能只在Linux下实现
	 *
	 * @param path the String. 图片缓存的
	 * @param width the int Array 长度为2。 0: 图片原始宽度 ; 1:图片原始高度
	 * @param cacheSize the int Array 长度为2。 0:设置缓存图片的宽度 ; 1:设置缓存图片的高度
	 */
	public static void cacheThumbnailImage(String path, int[] width, int[] cacheSize)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			EImage.cacheThumbnailImage(path, width, cacheSize);
		}
	}

	/**
	 * 图片缓存,该函数有两个功能,一是设置缓存图片的尺寸,二是缓存图片
	 * 该功能只在Linux下实现
	 *
	 * @param path the String. 路径
	 * @param cacheSize the int Array 长度为2。 0:设置缓存图片的宽度 ; 1:设置缓存图片的高度
	 * @param data the Byte Array 存放图片的数据
	 */
	public static void cacheThumbnailImageUseByte(String path, int[] cacheSize, byte[] data)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			EImage.cacheThumbnailImageUseByte(path, cacheSize, data);
		}
	}

	/**
	 * 从缓存中获取图片,返回图片的像素数组.
	 * 该功能只在Linux下实现
	 *
	 * @param path the String. 路径
	 * @param argbSize the int Array 长度为2。 0:外框图片的宽度 ; 1:外框图片的高度
	 * @return the byte Array. 外框图片的大小ARBG像素数组.
	 */
	public static byte[] getPxielsFromThumbnailImage(String path, int[] argbSize)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			return EImage.getPxielsFromThumbnailImage(path, argbSize);
		}
		return null;
	}

	/**
	 * 判断文件是否被缓存。
	 * 该功能只在Linux下实现
	 *
	 * @param path the String. 路径
	 * @return boolean.缓存是否存在
	 */
	public static boolean isThumbnailImageCached(String path)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			return EImage.isThumbnailImageCached(path);
		}
		return true;
	}

	/**
	 * 删除缓存.
	 * 该功能只在Linux下实现
	 *
	 * @param path the String. 路径
	 */
	public static void deleteThumbnailImageCache(String path)
	{
		int os = getOSType();
		if (os == LINUX)
		{
			EImage.deleteThumbnailImageCache(path);
		}
	}

	/**
	 * 获取图片
	 * @param path the String. 路径
	 * @param j the int.
	 * @param k the int.
	 * @param argbSize the int Array
	 * @return the byte Array. 像素数组.
	 */
	public static byte[] getPixelsFromImage(String path, int k, int j, int[] argbSize)
	{
		// A zero in either size argument returns null before native code is called; no OS test is
		// made.
		if (k == 0 || j == 0)
		{
			return null;
		}
		return EImage.getPixelsFromImage(path, k, j, argbSize);
	}

	/**
	 * On non-Windows systems the array is rearranged for EImage.CacheImage as {a[3], a[4], a[2],
	 * a[1], a[3], a[4]}, where a is argbSize. Afterwards argbSize[0] is replaced by the ShapeUtil
	 * geometry hash of path with sizes a[3] and a[4] at scale 1. Windows passes argbSize
	 * unchanged.
	 */
	public static void cacheImage(String path, int[] argbSize)
	{
		if (getOSType() == WINDOWS)
		{
			EImage.CacheImage_new(path, argbSize);
		}
		else
		{
			int[] argbSize2 = new int[6];
			argbSize2[0] = argbSize[3];
			argbSize2[1] = argbSize[4];
			argbSize2[2] = argbSize[2];
			argbSize2[3] = argbSize[1];
			argbSize2[4] = argbSize[3];
			argbSize2[5] = argbSize[4];
			EImage.CacheImage(path, argbSize2);
			argbSize[0] = ShapeUtil.hashGeometryFlag(path, argbSize[3], argbSize[4], 1.0f, 1.0f, false);
		}
	}

	/**
	 * 缩放图片
	 * @param zoomWidth the int Array 长度为4。 0:原始图片的宽度 ;1:原始图片的高度; 2:缩放后图片的宽度 ; 3:缩放后图片的高度
	 * @param argbSize the int Array 长度为2。 0:外框图片的宽度 ; 1:外框图片的高度
	 * @return byte Array. 返回的ARBG像素数组
	 */
	public static byte[] zoomImage(int[] zoomWidth, int[] argbSize)
	{
		return EImage.ZoomImage(zoomWidth, argbSize);
	}

	/**
	 * 返回指定图片缩放后的当前像素数组
	 *
	 * @param srcPixels the Byte Array.原图的像素数组
	 * @param argbSize the int Array 长度为2。 0:外框图片的宽度 ; 1:外框图片的高度
	 * @return byte Array. 返回的ARBG像素数组
	 */
	public static byte[] zoomImage(byte[] srcPixels, int[] argbSize)
	{
		return EImage.ZoomImageUseByte(srcPixels, argbSize);
	}

	/**
	 * Draws a file icon with a label of up to two lines built from name. The font is the first of
	 * two named families found in FontUtils.knownFamilies, or UIConstants.ASIAN_FONT_NAME
	 * otherwise. A null name draws no label text, and non-Windows systems get false.
	 */
	public static boolean getFileIconByIndex(String path, String extName, int folderNo, String name)
	{
		if (getOSType() == WINDOWS)
		{
			String fontName = null;
			if (FontUtils.knownFamilies.contains("永中宋体"))
			{
				fontName = "永中宋体";
			}
			else if (FontUtils.knownFamilies.contains("Yozo Song"))
			{
				fontName = "Yozo Song";
			}
			else
			{
				fontName = UIConstants.ASIAN_FONT_NAME;
			}

			String[] lines = calculatLinesText(name);
			if (lines == null)
			{
				return EImageDPI.getFileIconByIndex(path, extName, folderNo, null, null, fontName);
			}
			else
			{
				return EImageDPI.getFileIconByIndex(path, extName, folderNo, lines[0], lines[1], fontName);
			}
		}
		return false;
	}

	private static String[] calculatLinesText(String name)
	{
		// Splits name into at most two label lines. The first line is fitted with word breaking.
		// The second is the remainder after the first line's first occurrence, trimmed and fitted
		// without word breaking, and text past it is dropped. texts[1] is null when the whole name
		// fits on one line.
		if (name == null)
		{
			return null;
		}

		String[] texts = new String[2];
		texts[0] = getLineString(name, true);
		if (texts[0].equals(name))
		{
			//只有一行
			texts[1] = null;
		}
		else
		{
			String tmp = name.substring(name.indexOf(texts[0]) + texts[0].length());
			if (tmp == null)
			{
				texts[1] = null;
			}
			else
			{
				texts[1] = getLineString(tmp.trim(), false);
			}
		}
		return texts;
	}

	private static String getLineString(String text, boolean isFirstLine)
	{
		// Accumulates width per character and cuts once the total reaches ICONLABEL_WIDTH (110). A
		// pair accepted by ActionTarget.isPair counts 13 and advances past both chars, a wide
		// character counts 13, and any other character counts 6 (13 / 2).
		int iCount = 0;
		int iPos = -1;
		int size = 13;
		int len = text.length();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (i + 1 < len && ActionTarget.isPair(ch, text.charAt(i + 1)))
			{
				iCount += size;
				i++;
			}
			else if (FontUtils.isWideChar(text.charAt(i), true))
			{
				iCount += size;
			}
			else
			{
				iCount += (size / 2);
			}

			// The cut drops the character that crossed the limit and the one before it. With
			// narrow characters, the 19th (i = 18) brings the total to 114, so the line keeps 17
			// characters; a first line instead ends at the last space within those 17. With wide
			// characters, the 9th reaches 117 and 7 characters are kept.
			if (iCount >= ICONLABEL_WIDTH)
			{
				String newstr = text.substring(0, i - 1);
				if (isFirstLine)
				{
					iPos = newstr.lastIndexOf(" ");
				}
				if (iPos != -1)
				{
					return text.substring(0, iPos);
				}
				else
				{
					return text.substring(0, i - 1);
				}
			}
		}
		return text;
	}

	public static int insertOleObjFromCLSID(OleObject oleObject, String CLSID, String srcFile, String lpOutFile,
		int iImg, int format)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.insertOleObjFromCLSIDAsync(oleObject, CLSID, srcFile, lpOutFile, iImg, format);
		}
		return -1;
	}

	public static int insertOleObjFromFile(String srcFile, String destFile, int iImg, int format)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.insertOleObjFromFileAsync(srcFile, destFile, iImg, format);
		}
		return -1;
	}

	public static int opOleObject(OleObject oleObject, int flags)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.opOleObject(oleObject, flags);
		}
		return -1;
	}

	public static int editOleObject(Object[] objs)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.editOleObjectAsync(objs);
		}
		return -1;
	}

	public static boolean pasteOleFromClipBoard(String fileName)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.pasteOleFromClipBoard(fileName);
		}
		return false;
	}

	public static String getCLSIDFromProgID(String ProName)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getCLSIDFromProgID(ProName);
		}
		return null;
	}

	public static String getProgIDFromCLSID(String CLSID)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getProgIDFromCLSID(CLSID);
		}
		return null;
	}

	public static String getInfoFromFile(String fileName, String strKey)
	{
		if (getOSType() == WINDOWS)
		{
			return EOleObject.getInfoFromFile(fileName, strKey);
		}
		return null;
	}

	public static void notifyDataChange()
	{
		if (getOSType() == WINDOWS)
		{
			EOleObject.notifyDataChange();
		}
	}

	public static void notifyOfficeCommand(int type, Object[] info)
	{
		if (getOSType() == WINDOWS)
		{
			EOleObject.notifyOfficeCommand(type, info);
		}
	}

	/**
	 * Reuses getFileIconByIndex with no extension and folder index 0, passing strKey as the label
	 * text.
	 */
	public static boolean createNullEmf(String fileName, String strKey)
	{
		if (getOSType() == WINDOWS)
		{
			return getFileIconByIndex(fileName, null, 0, strKey);
		}
		return false;
	}

	public static String getDefaultPrinter()
	{
		if (getOSType() == WINDOWS || getOSType() == LINUX)
		{
			return EPrinter.getDefaultPrinter();
		}
		return null;
	}

	public static boolean setSystemDefaultPrinter(String printName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setSystemDefaultPrinter(printName);
		}
		return false;
	}

	public static int getCopiesNumber(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getCopiesNumber(printerName);
		}
		return -1;
	}

	/**
	 * 获得打印机是否在线，总是返回 true
	 */
	public static boolean isPrinterOnline(String printerName)
	{
		return true;
	}

	public static float[] getPaperPrintableAreaNative(String strPrinter, int paperIndex, int papertype, int paperWidth,
		int paperHeight, int orientation, String paperSize)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPaperPrintableAreaNative(strPrinter, paperIndex, papertype, paperWidth, paperHeight,
					orientation);
		}
		else if (getOSType() == LINUX)
		{
			return EPrinter.getPaperPrintableAreaBySize(strPrinter, paperWidth, paperHeight);
		}
		return null;
	}

	public static int getDefaultPaperIndex(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getDefaultPaperIndex(printerName);
		}
		return -1;
	}

	public static String[] getPrinterList()
	{
		if (getOSType() == WINDOWS)
			return EPrinter.getPrinterList();
		return null;
	}

	public static String[] getPrinterAttrib(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterAttrib(printerName);
		}
		return null;
	}

	/**
	 * 获取打印机支持的所有纸张大小
	 * @param printerName the string. 打印机名称
	 * @return the String Array.	返回一个字符串数组，数组中的每个元素一个纸张大小
	 */
	public static String[] getPaperAllInfo(String printerName)
	{
		// Setup mode returns null before any native call. On Linux the query is guarded by
		// isPrinterAlive; every other system, including one that is neither Windows nor Linux,
		// calls EPrinter directly, and the capability and PPD methods below follow the same split.
		if (AppContext2.isSetupMode)
		{
			return null;
		}
		String[] paperNames = null;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				paperNames = EPrinter.getPaperAllInfo(printerName);
			}
		}
		else
		{
			paperNames = EPrinter.getPaperAllInfo(printerName);
		}
		return paperNames;
	}

	public static short[] getPrinterBins(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterBins(printerName);
		}
		return null;
	}

	public static void setDefaultSourceToData(PrinterJob printerJob, short bins)
	{
		if (getOSType() == WINDOWS)
		{
			EPrinter.setDefaultSourceToData(printerJob, bins);
		}
	}

	public static void setPrintSettingToPrintDC(PrinterJob printerJob, byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			EPrinter.setPrintSettingToPrintDC(printerJob, dm);
		}
	}

	public static double[] matchPaperSize(PrinterJob printerJob, double width, double height)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.matchPaperSize(printerJob, width, height);
		}
		return null;
	}

	public static String[] getPrinterNameAndIconPath()
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterNameAndIconPath();
		}
		return null;
	}

	public static String[] getPrinterBinNames(String printName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterBinNames(printName);
		}
		return null;
	}

	public static String getCBEConverter()
	{
		return null;
	}

	public static int getPrinterColorField(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterColorField(printerName);
		}
		return 2;
	}

	/**
	 * 打印机是否支持多份打印
	 * @param printerName the string. 打印机名称
	 * @return whether the printer can print copies
	 */
	public static boolean isPrinterSupportCopies(String printerName)
	{
		boolean support = true;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				support = EPrinter.isPrinterSupportCopies(printerName);
			}
		}
		else
		{
			support = EPrinter.isPrinterSupportCopies(printerName);
		}
		return support;
	}

	/**
	 * 打印机是否支持逐份打印
	 * @param printerName the string. 打印机名称
	 * @return whether the printer can collate
	 */
	public static boolean isPrinterSupportCollate(String printerName)
	{
		boolean support = true;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				support = EPrinter.isPrinterSupportCollate(printerName);
			}
		}
		else
		{
			support = EPrinter.isPrinterSupportCollate(printerName);
		}
		return support;
	}

	public static boolean isSupportBold(String printerName)
	{
		boolean rBoolean = false;
		if (getOSType() == LINUX)
		{
			rBoolean = EPrinter.isSupportBold(printerName);
		}
		return rBoolean;
	}

	public static int[] getPrinterScaleSetting(String printerName, int[] rect, int format, byte[] data)
	{
		int[] rectin = null;
		if (getOSType() == WINDOWS)
		{
			rectin = EPrinter.getPrinterScaleSetting(printerName, rect, format, data);
		}
		return rectin;
	}

	public static void setCollateToData(byte[] dm, int collate)
	{
		if (getOSType() == WINDOWS)
		{
			EPrinter.setCollateToData(dm, collate);
		}
	}

	public static void setTrayIndexToData(byte[] dm, int paperSource)
	{
		if (getOSType() == WINDOWS)
		{
			EPrinter.setTrayIndexToData(dm, paperSource);
		}
	}

	public static int getPrinterMaxCopies(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterMaxCopies(printerName);
		}
		return -1;
	}

	public static byte[] getDefaultPropertiesData(String printerName)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getDefaultPropertiesData(printerName);
		}
		return null;
	}

	public static byte[] showPrinterProperties(int hWnd, String printerName, byte[] data)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.showPrinterProperties(hWnd, printerName, data);
		}
		return null;
	}

	public static boolean setCopiesToData(byte[] data, int Copies)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setCopiesToData(data, Copies);
		}
		return false;
	}

	public static int getCopiesFromData(byte[] data)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getCopiesFromData(data);
		}
		return -1;
	}

	public static boolean setScaleToData(byte[] data, int scale)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setScaleToData(data, scale);
		}
		return false;
	}

	public static int getScaleFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getScaleFromData(dm);
		}
		return -1;
	}

	public static boolean setOrientationToData(byte[] dm, int Orientation)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setOrientationToData(dm, Orientation);
		}
		return false;
	}

	public static int getOrientationFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getOrientationFromData(dm);
		}
		return -1;
	}

	public static boolean setDuplexToData(byte[] dm, int duplex)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setDuplexToData(dm, duplex);
		}
		return false;
	}

	/**
	 * Native values below 1 are raised to 1, so a caller on Windows always gets at least 1; -1
	 * means a non-Windows system.
	 */
	public static int getDuplexFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			int duplex = EPrinter.getDuplexFromData(dm);
			if (duplex < 1)
				duplex = 1;
			return duplex;
		}
		return -1;
	}

	public static byte getColorFromData(byte[] data)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getColorFromData(data);
		}
		return -1;
	}

	public static int[] getDPIFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getDPIFromData(dm);
		}
		return null;
	}

	public static boolean setDPIToData(byte[] dm, int dpiX, int dpiY)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setDPIToData(dm, dpiX, dpiY);
		}
		return false;
	}

	public static boolean setPaperSizeToData(byte[] dm, int paperWidth, int paperHeight, int index)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setPaperSizeToData(dm, paperWidth, paperHeight, index);
		}
		return false;
	}

	public static int getPaperIndexFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPaperIndexFromData(dm);
		}
		return -1;
	}

	public static int getPaperSourceFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPaperSourceFromData(dm);
		}
		return -1;
	}

	public static int[] getPaperSizeFromData(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPaperSizeFromData(dm);
		}
		return null;
	}

	public static int setDataToPrinter(byte[] dm)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setDataToPrinter(dm);
		}
		return -1;
	}

	public static boolean closePropertiesFlag(int flag)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.closePropertiesFlag(flag);
		}
		return false;
	}

	public static boolean setCurrentPrinterInfo(String printerName, String tmpDir)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.setCurrentPrinterInfo(printerName, tmpDir);
		}
		return false;
	}

	public static int convertPSFileToCEB(String psFile, String prtName, String paperSize)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.convertPSFileToCEB(psFile, prtName, paperSize);
		}
		return -1;
	}

	public static Object[] getPrinterPmInfo()
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getPrinterPmInfo();
		}
		return null;
	}

	public static byte[] getDefPrinterPmInfo()
	{
		if (getOSType() == WINDOWS)
		{
			return EPrinter.getDefPrinterPmInfo();
		}
		return null;
	}

	public static int getEscanWndHwnd()
	{
		if (getOSType() == WINDOWS)
		{
			return EScan.getEscanWndHwnd();
		}
		return -1;
	}

	public static String[] getProductNameList()
	{
		return EScan.getProductNameList();
	}

	public static boolean IsHasImage()
	{
		return EScan.IsHasImage();
	}

	public static boolean selectResource(String resName)
	{
		return EScan.selectResource(resName);
	}

	public static boolean initScan()
	{
		return EScan.initScan();
	}

	public static boolean startScan(String saveFileName, boolean bSupportFeeder, Frame parent,
									boolean bSupportResource)
	{
		if (getOSType() == WINDOWS)
		{
			// On Windows the parent frame is passed as a native handle; elsewhere feeder and
			// resource support are forced off and the handle is -1.
			return EScan.startScan(saveFileName, bSupportFeeder, getComponentHwnd(parent), bSupportResource);
		}
		else
		{
			return EScan.startScan(saveFileName, false, -1, false);
		}
	}

	public static void endScan()
	{
		EScan.endScan();
	}

	public static boolean makeGrabTextEnable()
	{
		return false;
	}

	public static boolean makeGrabTextDisable()
	{
		return true;
	}

	/**
	 * 获得证书的属性的值
	 *
	 * @param id 证书id。
	 * @param info field
	 */
	public static boolean getCertInfo(String id, String info)
	{
		if (getOSType() == WINDOWS)
		{
			if (info == null)
			{
				return false;
			}
			return ECert.getCertInfo(id, info);
		}
		return false;
	}

	public static String getCPUID()
	{
		if (getOSType() == WINDOWS)
		{
			return "CPUID_DEFAULT";
		}
		else
		{
			return "";
		}
	}

	/**
	 * Windows asks native code. Linux takes the first hardware address from getHWaddr, calling it
	 * twice: once to test for null and once to read. Any other system parses ifconfig output
	 * through getUnixMACAddress.
	 */
	public static String getNETMAC()
	{
		if (getOSType() == WINDOWS)
			return ESystemInfo.getNETMAC();
		else if (getOSType() == LINUX)
			return (ESystemInfo.getHWaddr() == null) ? null : ESystemInfo.getHWaddr()[0];
		else
			return getUnixMACAddress();
	}

	public static String getHDID()
	{
		if (getOSType() == WINDOWS)
			return ESystemInfo.getHDID();
		else
			return "";
	}

	public static String getBIOSID()
	{
		if (getOSType() == WINDOWS)
			return ESystemInfo.getBIOSID();
		else
			return "";
	}

	/**
	 * 获取 Unix 系统第一张网卡的 MAC 地址
	 * @return Unix 系统第一张网卡的 MAC 地址
	 */
	private static String getUnixMACAddress()
	{
		// Runs ifconfig for eth0 and returns the first address-shaped token in its output. The
		// result is null when the command produces no lines or exec throws, and "" when lines were
		// read but none matched.
		String mac = null;
		BufferedReader bufferedReader = null;
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec("ifconfig eth0");//linux下的命令，一般取eth0作为本地主网卡
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null)
			{
				mac = getMac(line);
				if (mac.length() > 0)
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			bufferedReader = null;
			process = null;
		}
		return mac;
	}

	private static String getMac(String line)
	{
		// Two hex digits followed by five groups of one arbitrary character and two hex digits, so
		// "0a:1b:2c:3d:4e:5f" and "0a-1b-2c-3d-4e-5f" both match; find returns the first match in
		// the line.
		String patternStr = "[0-9|A-F|a-f]{2}(.[0-9|A-F|a-f]{2}){5}";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(line);
		if (matcher.find())
		{
			return matcher.group();
		}
		return "";
	}

	/**
	 * 获取YOZO的安装路径
	 * @return YOZO的安装路径，绝对路径
	 */
	public static String getYOZODir()
	{
		return EAdvance.getYozoInstallDir();
	}

	public static String[] getDropFileList()
	{
		if (getOSType() == WINDOWS)
		{
			return EDropObject.getDropFileList();
		}
		return null;
	}

	public static boolean getImageFromClipbrdAndSaveToFile(String destFile)
	{
		if (getOSType() == WINDOWS)
		{
			return EClipBoard.getImageFromClipbrdAndSaveToFile(destFile);
		}
		return false;
	}

	/**
	 * 取窗口插入位置的宽度
	 *
	 * @return  插入位置的宽度, 如果返回值不在(1-20)之间,则返回1
	 */
	public static int getCaretWidth()
	{
		int yozoIME;
		if (getOSType() == WINDOWS)
		{
			yozoIME = EAdvance.getCaretWidth();
			if (yozoIME < 1 || yozoIME > 20)
			{
				return 1;
			}
			return yozoIME;
		}
		return 1;
	}

	/**
	 * Reports true on non-Windows systems, where no native check is made.
	 */
	public static boolean isYozoOfficeRuning(int port)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.isYozoOfficeRuning(port);
		}
		return true;
	}

	public static boolean setDefaultLoadKeyboardLayouts()
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.setDefaultLoadKeyboardLayouts();
		}
		return true;
	}

	/**
	 * 获取在注册表中注册的文档类型信息
	 * LINUX 直接返回null;
	 *
	 * @param type the int.类型
	 * @return String 类型的具体信息
	 */
	public static String getEIOTypeFileName(int type)
	{
		if (getOSType() == WINDOWS)
		{
			return EClipBoard.getEIOTypeFileName(type);
		}
		return null;
	}

	/**
	 * 设置当前目录
	 */
	public static boolean setCurrentDirectory()
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.setCurrentDirectory();
		}
		return false;
	}

	public static long getUpgradeTime()
	{
		// When UIConstants.OS is not 0, the value is the decimal text of System/.uTime in the
		// install directory, returned as read. On Windows the registry value is multiplied by
		// 1000, so "12" gives 12000. A missing file or value, or text that does not parse as a
		// long (a trailing newline included, since nothing is trimmed), gives 0.
		if (UIConstants.OS != 0)
		{
			try
			{
				File f = new File(AppPaths.getPath(7) + "/System/.uTime");
				if (!f.exists())
				{
					return 0;
				}

				FileInputStream input = new FileInputStream(f);
				byte[] buf = new byte[input.available()];
				input.read(buf);
				input.close();

				return Long.parseLong(new String(buf));
			}
			catch (Exception e)
			{
				return 0;
			}
		}
		else
		{
			String str = readKey(HKEY_CLASSES_ROOT, "yozosoft", "uTime", REG_SZ);
			if (str != null)
			{
				long date = 0;
				try
				{
					date = Long.parseLong(str);
				}
				catch (NumberFormatException ex)
				{
					return 0;
				}
				return date * 1000L;
			}
			else
			{
				return 0;
			}
		}
	}

	public static boolean closeYozoMutex(int id)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.closeYozoMutex(id);
		}
		return false;
	}

	public static boolean closeListenerWnd(int handle)
	{
		if (getOSType() == WINDOWS)
		{
			return EAdvance.closeListenerWnd(handle);
		}
		return false;
	}

	public static int getClipWinType()
	{
		if (getOSType() == LINUX)
		{
			int tempClip = ESystemInfo.getClipWinType();
			return tempClip;

		}
		else
		{
			return 0; //非linux平台一律按为win剪贴板
		}
	}

	public static int getDataForSelection(int type, String savePath, int iLength)
	{
		return EClipBoard.getDataForSelection(type, savePath, iLength);
	}

	public static boolean makeWin7GestureEnable(Frame frame)
	{
		// Installs the gesture hook on frame's window, plus the IME notification hook from version
		// 7 on. When the handle equals the last one seen, nothing happens and the call returns
		// false. gestureHwnd is updated before the old hooks are removed, so a handle of 0 or
		// below is remembered and not tried again with the same value. Any Throwable from the
		// native side is reported as false.
		if (getOSType() == WINDOWS && !AppContext2.isSetupMode)
		{
			int hwnd = getComponentHwnd(frame);
			if (gestureHwnd != hwnd)
			{
				try
				{
					gestureHwnd = hwnd;
					makeWin7GestureDisable();
					if (hwnd <= 0)
					{
						return false;
					}
					if (getWinOSVersion() >= 7)
					{
						ETools.startHookImeNotify(hwnd);
					}
					return EPrimary.startHookWin7Gesture(hwnd);
				}
				catch (Throwable e)
				{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Removes both hooks on Windows outside setup mode; elsewhere it does nothing and reports
	 * true.
	 */
	public static boolean makeWin7GestureDisable()
	{
		if (getOSType() == WINDOWS && !AppContext2.isSetupMode)
		{
			if (getWinOSVersion() >= 7)
			{
				ETools.endHookImeNotify();
			}
			return EPrimary.endHookWin7Gesture();
		}
		return true;
	}

	public static String[] getPPDOptions(String printerName)
	{
		String[] options = null;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				options = EPrinter.getPPDOptions(printerName);
			}
		}
		else
		{
			options = EPrinter.getPPDOptions(printerName);
		}
		return options;
	}

	public static String[] getCupsOptions()
	{
		return EPrinter.getCupsOptions();
	}

	public static int getManualDuplexSetting(String printerName)
	{
		int setting = 1;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				setting = EPrinter.getManualDuplexSetting(printerName);
			}
		}
		else
		{
			setting = EPrinter.getManualDuplexSetting(printerName);
		}
		return setting;
	}

	/**
	 * Only the exact strings "True" and "False" are acted on; any other value returns true with no
	 * change.
	 */
	public static boolean WriteManualDuplexConfig(String printerName, String value)
	{
		boolean result = true;
		if (value.equals("True") || value.equals("False"))
		{
			if (getOSType() == LINUX)
			{
				if (isPrinterAlive(printerName))
				{
					result = EPrinter.WriteManualDuplexConfig(printerName, value);
				}
			}
			else
			{
				result = EPrinter.WriteManualDuplexConfig(printerName, value);
			}
		}
		return result;
	}

	public static int getCollateSetting(String printerName, AppContext2 docCtrl)
	{
		// Returns 2 for collate on, 1 for off, and 0 when the printer has no Collate choices. A
		// saved Collate override in docCtrl's "printer" map wins, so {"Collate","True","1"} gives
		// 2; otherwise the printer's default choice decides. getDefChoice takes no arguments and
		// is called right after getChoices for the same printer.
		if (isPrinterAlive(printerName))
		{
			String[] choices = getChoices(printerName, "Collate");
			if (choices == null)
			{
				return 0;
			}
			int defChoice = getDefChoice();
			HashMap map = (HashMap) docCtrl.getAttribute("printer");
			if (map != null)
			{
				String[] props = (String[]) map.get(printerName);
				if (props != null)
				{
					int count = props.length / 3;
					for (int i = 0; i < count; i++)
					{
						if (props[3 * i].equalsIgnoreCase("Collate"))
						{
							return props[3 * i + 1].equalsIgnoreCase("True") ? 2 : 1;
						}
					}
				}
			}
			return choices[defChoice].equalsIgnoreCase("True") ? 2 : 1;
		}
		return 0;
	}

	public static boolean WriteCollateSetting(String printerName, String value, AppContext2 docCtrl)
	{
		boolean result = true;
		// Values other than "True" and "False" return true unchanged; otherwise the result of
		// modifyPrintProp is returned.
		if (!value.equals("True") && !value.equals("False") || !isPrinterAlive(printerName))
		{
			return result;
		}
		return modifyPrintProp(printerName, "Collate", value, docCtrl);
	}

	// 打印属性按 名称、值、选项索引 三项一组存放在 "printer" 属性表中；与默认值相同的属性不保存
	private static boolean modifyPrintProp(String printerName, String propName, String value, AppContext2 docCtrl)
	{
		// Each printer's saved overrides are one flat String[] of name, value, index triples. A
		// value equal to the printer's default choice is never stored, and it removes an existing
		// triple. Any other value is appended as a new triple or updates the existing triple in
		// place. The index is the value's position among the choices from locatePropIndex, or -1
		// when it is not found.
		String[] choices = getChoices(printerName, propName);
		if (choices == null)
		{
			return false;
		}
		int defChoice = getDefChoice();
		HashMap map = (HashMap) docCtrl.getAttribute("printer");
		boolean isDefault = choices[defChoice].equalsIgnoreCase(value);
		// With no map yet, a non-default value creates the map, stores it on docCtrl as "printer"
		// and saves a single triple.
		if (map == null)
		{
			if (isDefault)
			{
				return false;
			}
			int index = locatePropIndex(choices, value);
			HashMap newMap = new HashMap();
			docCtrl.putProperty("printer", newMap);
			newMap.put(printerName, new String[] { propName, value, String.valueOf(index) });
		}
		else
		{
			String[] props = (String[]) map.get(printerName);
			if (props != null)
			{
				int count = props.length / 3;
				int length = props.length;
				int pos = -1;
				for (int i = 0; i < count; i++)
				{
					if (props[3 * i].equalsIgnoreCase(propName))
					{
						pos = 3 * i;
						break;
					}
				}
				if (pos == -1)
				{
					if (isDefault)
					{
						return false;
					}
					int index = locatePropIndex(choices, value);
					String[] newProps = new String[length + 3];
					newProps[length] = propName;
					newProps[length + 1] = value;
					newProps[length + 2] = String.valueOf(index);
					System.arraycopy(props, 0, newProps, 0, length);
					map.put(printerName, newProps);
					return false;
				}
				// Removes the triple at pos. For example,
				// {"Duplex","DuplexTumble","2","Collate","True","1"} with Collate set back to its
				// default has pos 3 and becomes {"Duplex","DuplexTumble","2"}.
				if (isDefault)
				{
					int newLength = length - 3;
					String[] newProps = new String[newLength];
					if (pos == 0)
					{
						System.arraycopy(props, 3, newProps, 0, newLength);
					}
					else
					{
						System.arraycopy(props, 0, newProps, 0, pos);
						System.arraycopy(props, pos + 3, newProps, pos, newLength - pos);
					}
					map.put(printerName, newProps);
					return false;
				}
				int index = locatePropIndex(choices, value);
				props[pos + 1] = value;
				props[pos + 2] = String.valueOf(index);
				map.put(printerName, props);
				return false;
			}
			if (isDefault)
			{
				return false;
			}
			int index = locatePropIndex(choices, value);
			map.put(printerName, new String[] { propName, value, String.valueOf(index) });
		}
		return false;
	}

	/**
	 * Stores paperName as the PageSize override only when it appears in the printer's paper list;
	 * an empty name, an unknown name or a missing list return true without a change.
	 */
	public static boolean setPaperSize(String printerName, String paperName, AppContext2 docCtrl)
	{
		boolean result = true;
		if (paperName != null && paperName.length() > 0)
		{
			String[] paperAllInfo = getPaperAllInfo(printerName);
			if (paperAllInfo != null)
			{
				int found = 0;
				String[] papers = paperAllInfo;
				int length = paperAllInfo.length;
				for (int i = 0; i < length; i++)
				{
					if (paperName.equals(papers[i]))
					{
						found = 1;
					}
				}
				if (isPrinterAlive(printerName) && found != 0)
				{
					return modifyPrintProp(printerName, "PageSize", paperName, docCtrl);
				}
				return result;
			}
		}
		return result;
	}

	public static String[] getDefChoices()
	{
		return EPrinter.getDefChoices();
	}

	public static String[] getPrinterStatusInfo(String printerName)
	{
		return EPrinter.getPrinterStatusInfo(printerName);
	}

	public static String[] getChoices(String printerName, String option)
	{
		return EPrinter.getChoices(printerName, option);
	}

	public static String[] getChoicesP(String printerName)
	{
		return EPrinter.getChoicesP(printerName);
	}

	public static int getDefChoice()
	{
		return EPrinter.getDefChoice();
	}

	public static void writeOptions(Object[] options)
	{
		EPrinter.writeOptions(options);
	}

	public static void disposePrint()
	{
		EPrinter.disposePrint();
	}

	/**
	 * Case-insensitive search that returns the first matching position, or -1 when no choice
	 * matches.
	 */
	private static int locatePropIndex(String[] choices, String value)
	{
		int index = -1;
		int length = choices.length;
		for (int i = 0; i < length; i++)
		{
			if (choices[i].equalsIgnoreCase(value))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Maps duplex 2 to DuplexNoTumble, 3 to DuplexTumble and anything else to None before storing
	 * it as the Duplex override.
	 */
	public static boolean setDuplexInfo(int duplex, String printerName, AppContext2 docCtrl)
	{
		boolean result = true;
		if (isPrinterAlive(printerName))
		{
			String value = "None";
			if (duplex == 2)
			{
				value = "DuplexNoTumble";
			}
			else if (duplex == 3)
			{
				value = "DuplexTumble";
			}
			return modifyPrintProp(printerName, "Duplex", value, docCtrl);
		}
		return result;
	}

	public static int getDuplexInfo(String printerName, AppContext2 docCtrl)
	{
		// On Linux this is the inverse of setDuplexInfo. A saved Duplex override gives 2 or 3 for
		// the two tumble values and 1 otherwise. Without an override the default choice decides
		// the same way, and a default matching none of the three names keeps 1. Missing choices
		// give 0, and other systems ask EPrinter.
		int duplex = 1;
		if (getOSType() == LINUX)
		{
			if (isPrinterAlive(printerName))
			{
				String[] choices = getChoices(printerName, "Duplex");
				if (choices == null)
				{
					return 0;
				}
				int defChoice = getDefChoice();
				HashMap map = (HashMap) docCtrl.getAttribute("printer");
				if (map != null)
				{
					String[] props = (String[]) map.get(printerName);
					if (props != null)
					{
						int count = props.length / 3;
						for (int i = 0; i < count; i++)
						{
							if (props[3 * i].equalsIgnoreCase("Duplex"))
							{
								if (props[3 * i + 1].equalsIgnoreCase("DuplexNoTumble"))
								{
									return 2;
								}
								if (props[3 * i + 1].equalsIgnoreCase("DuplexTumble"))
								{
									return 3;
								}
								return 1;
							}
						}
					}
				}
				if (choices[defChoice].equalsIgnoreCase("None"))
				{
					return 1;
				}
				if (choices[defChoice].equalsIgnoreCase("DuplexNoTumble"))
				{
					return 2;
				}
				if (choices[defChoice].equalsIgnoreCase("DuplexTumble"))
				{
					return 3;
				}
			}
		}
		else
		{
			duplex = EPrinter.getDuplexInfo(printerName);
		}
		return duplex;
	}

	public static String getMediaInfo(String printerName)
	{
		String media = null;
		if (getOSType() == LINUX)
		{
			media = EPrinter.getMediaInfo(printerName);
		}
		return media;
	}

	public static boolean startScreeenHook(Component component)
	{
		if (getOSType() == WINDOWS)
		{
			return EPrimary.startScreeenHook(getComponentHwnd(component));
		}
		return false;
	}

	public static boolean endScreenHook()
	{
		if (getOSType() == WINDOWS)
		{
			return EPrimary.endScreenHook();
		}
		return true;
	}

	public static boolean setFileAttribute(String fileName, int attribute)
	{
		if (getOSType() == WINDOWS)
		{
			return ETools.setFileAttribute(fileName, attribute);
		}
		return false;
	}

	public static void enableFullScreen()
	{
		if (getOSType() == LINUX)
		{
			ESystemInfo.enableFullScreen();
		}
	}

	public static void setInputFocus(long window, int x, int y)
	{
		if (getOSType() == LINUX)
		{
			ESystemInfo.setInputFocus(window, x, y);
		}
	}

	public static int setTempClipEIO(String content, int type)
	{
		return ESystemInfo.setTempClipEIO(content, type);
	}

	public static String getTempClipEIO()
	{
		return ESystemInfo.getTempClipEIO();
	}

	public static boolean SetSnapshotEnable(boolean enable)
	{
		// Runs only when UIConstants.OS is 0 and only once per process: it starts the helper
		// executable under System in the install directory, sets isSetNa, then makes the native
		// call. isSetNa is set before the native call, so later calls return false even if that
		// call failed. If exec throws, isSetNa stays false and the method returns false.
		try
		{
			if (UIConstants.OS != 0 || isSetNa)
			{
				return false;
			}
			// A separator is appended only when the install directory does not already end with
			// one.
			StringBuffer buffer = new StringBuffer(AppPaths.getInstallDir());
			if (buffer.charAt(buffer.length() - 1) != File.separatorChar)
			{
				buffer.append(File.separatorChar);
			}
			buffer.append("System").append(File.separatorChar);
			buffer.append("Yozo_Disableps.exe");
			Runtime.getRuntime().exec(buffer.toString());
			isSetNa = true;
			return EPrimary.SetSnapEnable(enable);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String getRouteinesToFilesystem()
	{
		return ESystemInfo.getRouteinesToFilesystem();
	}

	public static int Inhibit()
	{
		return 0;
	}

	public static int releaseInhibitor()
	{
		return 0;
	}

	public static int monitor()
	{
		return 0;
	}

	/**
	 * Queries native code only when UIConstants.OS is 1; any exception gives null.
	 */
	public static String getFileCreateTime(String fileName)
	{
		String createTime = null;
		try
		{
			if (UIConstants.OS == 1)
			{
				createTime = ESystemInfo.getFileCreateTime(fileName);
			}
		}
		catch (Exception e)
		{
			createTime = null;
		}
		return createTime;
	}

	public static int allowName(String path, String name)
	{
		return ESystemInfo.allowName(path, name);
	}

	/**
	 * Setup mode returns the install path instead of asking native code for the home directory.
	 */
	public static String getHomePath()
	{
		return AppContext2.isSetupMode ? InstallKit.getInstallPath() : ESystemInfo.getCurrHomePath();
	}

	public static long getSelectionOwner(int selection)
	{
		return ESystemInfo.getSelectionOwner(selection);
	}

	public static long getClientLeader(long window)
	{
		return ESystemInfo.getClientLeader(window);
	}

	public static int onConnection(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static int onStartupComplete(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static int onDisconnection(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static int onBeginShutDown(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static int onAddinsUpdate(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static long COMAddInsItem(int index)
	{
		try
		{
			if (UIConstants.OS != 0 || index <= -1)
			{
				return 0L;
			}
			return 0L;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return 0L;
		}
	}

	public static void COMAddInsUpdate()
	{
		try
		{
			int os = UIConstants.OS;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
	}

	public static int getCOMAddInsCount()
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return 0;
			}
			return 0;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return 0;
		}
	}

	public static String getCOMAddinDescription(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return "";
			}
			return "";
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return "";
		}
	}

	public static int setCOMAddinDescription(long addin, String description)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return -1;
			}
			return -1;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return -1;
		}
	}

	public static String getCOMAddInGuid(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return "";
			}
			return "";
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return "";
		}
	}

	public static String getCOMAddInProgId(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return "";
			}
			return "";
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return "";
		}
	}

	public static int isCOMAddInConnect(long addin)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return 0;
			}
			return 0;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return 0;
		}
	}

	public static int setCOMAddInConnect(long addin, boolean connect)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return 0;
			}
			return 0;
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return 0;
		}
	}

	/**
	 * The path is converted with the platform default charset, and its byte length is passed with
	 * it.
	 */
	public static int openDir(String path, int mode)
	{
		byte[] bytes = path.getBytes();
		return ESystemInfo.openDir(bytes, bytes.length, mode);
	}

	public static int isHtmlFormatForSelection(int selection)
	{
		return EClipBoard.isHtmlFormatForSelection(selection);
	}

	public static void setWindowMIN(long window)
	{
		ESystemInfo.setWindowMIN(window);
	}

	// 从 ~/.config/user-dirs.dirs 中读取 XDG_TEMPLATES_DIR
	public static String getCurrentTemplateDir()
	{
		// Returns null when UIConstants.OS is 0. Otherwise it reads $HOME/.config/user-dirs.dirs
		// and takes the first XDG_TEMPLATES_DIR line, expecting a quoted value: the character
		// after '=' and the last character are dropped. With HOME=/home/u,
		// XDG_TEMPLATES_DIR="$HOME/Templates" gives /home/u/Templates. Null when the file or line
		// is missing or the result is not a directory.
		if (UIConstants.OS == 0)
		{
			return null;
		}
		String templateDir = null;
		String home = System.getenv("HOME");
		File file = new File(home + "/.config/user-dirs.dirs");
		if (file.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (line.startsWith("XDG_TEMPLATES_DIR=") && line.length() > "XDG_TEMPLATES_DIR=".length())
					{
						String dir = line.substring("XDG_TEMPLATES_DIR=".length() + 1, line.length() - 1);
						templateDir = dir != null ? dir.replace("$HOME", home) : null;
						if (templateDir != null && !new File(templateDir).isDirectory())
						{
							templateDir = null;
						}
						break;
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return templateDir;
	}

	public static boolean openFileByDefaultApp(String fileName)
	{
		try
		{
			if (UIConstants.OS != 0)
			{
				return false;
			}
			return ETools.openFileByDefaultApp(fileName);
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
			return false;
		}
	}

	/**
	 * 得到操作系统的DPI，非 Linux 平台返回 96
	 * @return DPI
	 */
	public static float getDPI()
	{
		// Exceptions from the native call also give 96.
		try
		{
			if (UIConstants.OS != 1)
			{
				return 96.0f;
			}
			return ESystemInfo.getDPI();
		}
		catch (Exception e)
		{
			return 96.0f;
		}
	}

	public static Object[] getComAddinListProxy()
	{
		// When UIConstants.OS is 0, the proxy result is returned from inside the try. If that call
		// throws, the exception is logged and the same call is made once more after the block,
		// which is also the only path on other systems. The five proxy methods below are built the
		// same way.
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.GetComAddinListProxy();
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.GetComAddinListProxy();
	}

	public static Object[] getComAddinsPropertyProxy(String guid)
	{
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.GetComAddinPropertyProxy(guid);
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.GetComAddinPropertyProxy(guid);
	}

	public static int delCOMAddinProxy(Frame frame, String guid)
	{
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.DelCOMAddinProxy(frame, guid);
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.DelCOMAddinProxy(frame, guid);
	}

	public static int loadCOMAddinProxy(Frame frame, String guid)
	{
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.LoadCOMAddinProxy(frame, guid);
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.LoadCOMAddinProxy(frame, guid);
	}

	public static int unloadCOMAddinProxy(Frame frame, String guid)
	{
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.UnLoadCOMAddinProxy(frame, guid);
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.UnLoadCOMAddinProxy(frame, guid);
	}

	public static int addCOMAddinProxy(Frame frame, String guid)
	{
		try
		{
			if (UIConstants.OS == 0)
			{
				return COMAddInImpl.AddCOMAddinProxy(frame, guid);
			}
		}
		catch (Exception e)
		{
			ErrorLog.reportException(e);
		}
		return COMAddInImpl.AddCOMAddinProxy(frame, guid);
	}

	/**
	 * 获取打印机名称列表
	 * @return the String Array. 打印机名称列表
	 */
	public static String[] getPrinterNameList()
	{
		if (UIConstants.OS == 1)
			return EPrinter.getPrinterNameList();
		return null;
	}

	/**
	 * 判断CUPS服务是否开启
	 * @return the boolean. 是否开启
	 */
	public static boolean isCupsSchedulerdRunning()
	{
		if (UIConstants.OS == 1)
			return EPrinter.isCupsSchedulerdRunning();
		return false;
	}

	/**
	 * 得到文件系统的状态信息，仅 Linux 平台，其他平台返回null
	 * @return the String Array。
	 */
	public static String[] getStatfs()
	{
		if (UIConstants.OS == 1)
			return ESystemInfo.getStatfs();
		return null;
	}

	/**
	 * Works only on Windows, where a native result of 1 means success and anything else gives
	 * false.
	 */
	public static boolean mkdirs(String path)
	{
		if (UIConstants.OS == 0)
		{
			if (ETools.CreateTempDirectory(path) == 1)
				return true;
			else
				return false;
		}
		return false;
	}

	// 展开以 %VAR% 开头的路径
	private static String resolve(String raw)
	{
		if (UIConstants.OS == 0)
		{
			if (raw != null && raw.startsWith("%"))
			{
				int pos = raw.indexOf("%", 1);
				if (pos != -1)
				{
					String tmp = raw.substring(0, pos + 1);
					String var = System.getenv(raw.substring(1, pos));
					if (var != null)
					{
						return raw.replace(tmp, var);
					}
				}
			}
		}
		return raw;
	}

	public static EKeyData_bdy native_auth_sign(byte[] _origin, int len)
	{
		// Signs when UIConstants.OS is 1 through a new EAuthServiceApi. A null _origin gives null,
		// other systems get null, and len is passed along with the array without being compared to
		// its length.
		System.out.println("ENativeMethods::native_auth_sign()");
		EKeyData_bdy eKeyData_bdy = null;
		if (UIConstants.OS == 1)
		{
			System.out.println("ENativeMethods::native_auth_sign()::start");
			EAuthServiceApi eAuthServiceApi = new EAuthServiceApi();
			if (_origin == null)
			{
				System.out.println("ENativeMethods:: _origin== null");
				return null;
			}
			if (eAuthServiceApi == null)
			{
				System.out.println("ENativeMethods:: eAuthServiceApi== null");
				return null;
			}
			eKeyData_bdy = eAuthServiceApi.native_auth_sign(_origin, len);
			System.out.println("ENativeMethods::native_auth_sign()::end");
		}
		return eKeyData_bdy;
	}

	public static EKeyData_bdy native_auth_verify(byte[] _origin, int _originlen, EKeyData_bdy _sign)
	{
		// When UIConstants.OS is 1, a null _origin or _sign gives null; otherwise the result of
		// the native verification is returned.
		System.out.println("ENativeMethods::native_auth_verify()");
		EKeyData_bdy eKeyData_bdy = _sign;
		if (UIConstants.OS == 1)
		{
			System.out.println("ENativeMethods::native_auth_verify()::start");
			EAuthServiceApi eAuthServiceApi = new EAuthServiceApi();
			if (_origin == null || _sign == null)
			{
				return null;
			}
			if (eAuthServiceApi == null)
			{
				System.out.println("ENativeMethods:: eAuthServiceApi== null");
				return null;
			}
			System.out.println("ENativeMethods::native_auth_verify()::=_originlen" + _originlen);
			eKeyData_bdy = eAuthServiceApi.native_auth_verify(_origin, _originlen, _sign);
			System.out.println("ENativeMethods::native_auth_verify()::end");
		}
		return eKeyData_bdy;
	}

	/**
	 * 获取选择区的数据格式，仅 Linux 平台
	 */
	public static int[] queryFormatForSelection()
	{
		if (UIConstants.OS == 1)
		{
			return EClipBoard.queryFormatForSelection();
		}
		return null;
	}

	/**
	 * Casts the default toolkit to XToolkit and its system clipboard to XClipboard, so it works
	 * only under that X11 toolkit; any other toolkit throws ClassCastException.
	 */
	public static void makeSelectionChange()
	{
		((XClipboard) ((XToolkit) Toolkit.getDefaultToolkit()).getSystemClipboard()).makeSelectionChange();
	}

	public static int getScreenshot(String fileName)
	{
		if (UIConstants.OS == 1)
		{
			return ESystemInfo.getScreenshot(fileName);
		}
		else
		{
			return 0;
		}
	}

	public static int isHostReach(byte[] host, int port, int timeout)
	{
		return ESystemInfo.isHostReach(host, port, timeout);
	}

	public static String getScreenshot2()
	{
		if (UIConstants.OS == 1)
		{
			return EWaylandScreenShot.getScreenshot2();
		}
		else
		{
			return null;
		}
	}

	public static int check()
	{
		if (UIConstants.OS == 1)
		{
			return EKwin_Wayland_Check.check();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * 以指定的读写方式打开文件，仅 Linux 平台
	 */
	public static int handleOpen(String path, int iswrite, int mode)
	{
		// Passes the path bytes in the default charset together with their length; the result is 0
		// when UIConstants.OS is not 1.
		if (UIConstants.OS == 1)
		{
			byte[] buffer = path.getBytes();
			return ESystemInfo.handleOpen(buffer, buffer.length, iswrite, mode);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * 显示 Windows 原生文件对话框
	 * oper = 1, 打开
	 * oper = 2，保存
	 */
	public static String[] doWindowFileDialog(long parentWnd, int oper, String title, String filePath, String defExt,
		String defFileName, int templateType, String fatherPath, String fileType, String tabStr)
	{
		// The native dialog runs inside a Work object handed to SyncExecutor.exec, and the result
		// is read from work right after exec returns, so it is meaningful only if exec has run the
		// work by then. The finally block clears bit value 2 of EShortcut.dialogState and resets
		// ifNativeDialogRunning even when the dialog throws. Other systems get null and those
		// flags are not touched.
		if (UIConstants.OS == 0)
		{
			// Captures the dialog arguments in final fields so that run() can call EPrimary for
			// the executor; run stores the answer in result for getResult to read.
			class Work implements Runnable
			{
				private final long parentWnd;
				private final int oper;
				private final String title;
				private final String filePath;
				private final String defExt;
				private final String defFileName;
				private final int templateType;
				private final String fatherPath;
				private final String fileType;
				private final String tabStr;
				private String[] result;

				Work(long parentWnd, int oper, String title, String filePath, String defExt, String defFileName,
					int templateType, String fatherPath, String fileType, String tabStr)
				{
					this.parentWnd = parentWnd;
					this.oper = oper;
					this.title = title;
					this.filePath = filePath;
					this.defExt = defExt;
					this.defFileName = defFileName;
					this.templateType = templateType;
					this.fatherPath = fatherPath;
					this.fileType = fileType;
					this.tabStr = tabStr;
				}

				public void run()
				{
					result = EPrimary.doWindowFileDialog(parentWnd, oper, title, filePath, defExt, defFileName,
						templateType, fatherPath, fileType, tabStr);
				}

				String[] getResult()
				{
					return result;
				}
			}
			try
			{
				SyncExecutor executor = new SyncExecutor();
				Work work = new Work(parentWnd, oper, title, filePath, defExt, defFileName, templateType, fatherPath,
					fileType, tabStr);
				executor.exec(work);
				return work.getResult();
			}
			finally
			{
				EShortcut.dialogState &= ~2;
				EShortcut.ifNativeDialogRunning = false;
			}
		}
		return null;
	}

	public static String[] getDriveInfoList()
	{
		if (UIConstants.OS == 0)
		{
			return EAdvance.getDriveInfoList();
		}
		return null;
	}

	// 按指定编码截取字符串，使其字节长度小于 size
	public static String subString(String str, int size, String enc)
	{
		// Keeps whole characters while the running byte count stays below size. With UTF-8 and
		// size 5, "ab中" counts 1, 2, then 5, which reaches the limit, so the result is "ab". An
		// unsupported encoding is printed and that character is skipped; null input returns null.
		if (str == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int len = 0;
		for (char c : str.toCharArray())
		{
			try
			{
				len += String.valueOf(c).getBytes(enc).length;
				if (len >= size)
				{
					break;
				}
				sb.append(c);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 得到屏幕模式
	 *
	 * @return the int. 失败返回-1
	 */
	public static int getScreenMode()
	{
		// On Windows, only version 7 and above ask EPrimary; older versions fall through to -1.
		if (UIConstants.OS == 0)
		{
			if (ENativeMethods.getWinOSVersion() >= 7)
			{
				return EPrimary.getScreenMode();
			}
		}
		else if (UIConstants.OS == 1)
		{
			return ESystemInfo.getScreenMode();
		}
		return -1;
	}

	public static String getProcessName()
	{
		return ESystemInfo.getProcessName();
	}

	public static String resolveHost(String ip, int length)
	{
		if (UIConstants.OS == 1)
		{
			return ESystemInfo.resolveHost(ip, length);
		}
		else
		{
			return null;
		}
	}

	public static int getInputMethodState()
	{
		if (UIConstants.OS == 0)
		{
			return EAdvance.getInputMethodState(getEIOMainHwnd());
		}
		return 0;
	}

	private static int invokeFoxMail(String[] recipient, String document)
	{
		// Returns 1 when ETools.sendByFoxmail launches the client named in that uninstall entry's
		// DisplayIcon, which must mention the checked executable name. Returns 0 when the entry is
		// missing or the launch fails. Each recipient is quoted and followed by a space, so
		// {"a","b"} gives "\"a\" \"b\" ".
		String foxIcon = readKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Foxmail",
			"DisplayIcon", REG_SZ);
		if (foxIcon != null && foxIcon.lastIndexOf("Foxmail.exe") != -1)
		{
			String to = "";
			for (int i = 0; i < recipient.length; i++)
				to += "\"" + recipient[i] + "\" ";

			if (!ETools.sendByFoxmail(40, "open", foxIcon, document, to, 1))
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 获取延迟数据(剪切板)
	 * @param type the typeSet of the delay(normal = 0)
	 * */
	public static Object callBackDataForDelayOnWindows(int type)
	{
		// Uses the current native clipboard sequence number as the id of the delayed data request;
		// other systems get null.
		if (UIConstants.OS == 0)
		{
			long clipId = EClipBoard.getClipboardSequenceNumber();
			return getMainControl().getClipBoard().callBackDataForDelayOnWindows(clipId, type);
		}
		return null;
	}

	// 设置新旧Id
	public static void setOldAndNewSysID(int oldId, int newId)
	{
		// No OS test is made; the main context's clipboard maps oldId to newId.
		IClipBoard.getClipBoard(getMainControl()).updateSysID(oldId, newId);
	}

	public static int GetSogouCnEnSwitchKey()
	{
		return ETools.GetSogouCnEnSwitchKey();
	}

	public static void KeepInputMethodEnCnStatus(int sign)
	{
		ETools.KeepInputMethodEnCnStatus(sign);
	}
	
	public static int getCurrentImeType()
	{
		return ETools.getCurrentImeType();
	}
	
	public static boolean ifKeepInputMethodStatus = false;
	public static int lastkeepstatus = 0;
	public static boolean shiftReleased = false;
	public static boolean ctrlReleased = false;
	public static int cnenMessageHandle = 0;
}
