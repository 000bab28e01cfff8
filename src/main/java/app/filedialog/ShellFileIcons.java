/*
 * Supplies icons, type names, drive and root-entry lists and small path helpers for a file dialog,
 * all through static state. Icons come from three sources: a fixed stock table loaded through the
 * image loader and kept per slot in iconCache, native pixel arrays turned into ARGB images, and
 * the Swing FileSystemView. Per-file, per-extension and folder results are memoized in
 * smallIconCache, or in largeIconCache when isEigNet is set. The constructor must run before code
 * that uses neighborhood, homeDirectory or userHome; it raises a shared native counter that
 * releaseCaches lowers, and shared state is freed only when that count reaches zero.
 */
package app.filedialog;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 * 提供文件图标
 */
public class ShellFileIcons
{
	/** 用于标识系统默认文件夹的图标 */
	private static final String FOLDER_KEY = "*F*";
	
	/** 默认的文件的类型名称 */
	private static final String DEFAULT_TYPE_NAME = " ".concat("文件");

	// 读取资源文件对象
	private static ResourceBundle bundle = null;

	/**
	 * The bundle is loaded once, at class initialization. If it is missing, a message box is shown
	 * and bundle stays null, so getResourceString returns null for every key from then on.
	 */
	static
	{
		try
		{
			bundle = ResourceBundle.getBundle("g/a1/openResource");
		}
		catch (MissingResourceException e)
		{
			emo.system.MessageBox.show("w10019");
		}
	}

	public static int defaultIconCount = 10;
	/**
	 * rowHeight and scrollUnit are scaled by the DPI adjustment once, at class load; changing DPI
	 * later does not update them.
	 */
	public static int rowHeight = UIConstants.DPIAdjust(20);

	/** 列表滚动一次的像素数 */
	public static int scrollUnit = UIConstants.DPIAdjust(20);

	/** 显示的文件的名称 */
	public static String displayText;

	/**
	 * 系统的文件视图
	 */
	public static FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	// 桌面目录
	public static File homeDirectory;
	// 桌面目录下的文件
	private static File[] homeFiles;
	
	// 图标缓存
	private static ImageIcon[] iconCache = new ImageIcon[88];

	// 缓存
	private static Hashtable smallIconCache = new Hashtable();
	/**
	 * Twin of smallIconCache for the isEigNet (larger) icons; keys are File objects, lowercase
	 * extension strings or FOLDER_KEY, and isEigNet decides which table a lookup reads and writes.
	 */
	private static Hashtable largeIconCache = new Hashtable();
	/**
	 * Maps a lowercase extension to its type name. Entries equal to DEFAULT_TYPE_NAME are compared
	 * by reference and treated as not yet resolved, so getTypeName tries again for them.
	 */
	private static Hashtable typeNameCache = new Hashtable();
	/**
	 * Filled by listDrives with the absolute paths of the entries it lists; the contains check
	 * keeps each path once.
	 */
	protected static Vector pathsSeen = new Vector(); // visited dir array

	// OS 名称
	private static String osName;
	// 用户目录
	private static String userHome;

	/**
	 * Shared by all instances. The constructor fetches it only while it is null, and releaseCaches
	 * clears it once the shared counter returns to zero.
	 */
	private static Neighborhood neighborhood = null;

	// 保存盘符的显示名称
	private static String[] displayNames;

	private static Vector cachedItems = null;

	public static final int[] folderItemFlags = { 4, 4, -1 };
	/**
	 * listDrives puts fileItemFlags into slot 4 of the rows it builds for plain files; directory
	 * rows get a local { 13, 3, -1 } array instead.
	 */
	public static final int[] fileItemFlags = { 10, 5, -1 };

	/**
	 * 初始化邻居对象、用户目录及默认文件夹图标
	 */
	public ShellFileIcons()
	{
		// Reusing a non-null neighborhood keeps one instance across constructions. Each
		// construction raises the native counter, so each one needs a matching releaseCaches call
		// before the shared state is freed.
		neighborhood = (neighborhood == null) ? Neighborhood.getNeighborhood() : neighborhood;
		ENativeMethods.neighborCount++;

		// 初始化用户目录
		getUserHome();

		// homeDirectory
		if (UIConstants.OS == 1)
			homeDirectory = new File(emo.system.AppPaths.getDesktopPath());
		else
			homeDirectory = fileSystemView.getHomeDirectory();

		// 把默认的文件夹图标放入缓存
		Icon folderIcon = getFileIcon( new File( System.getProperty("java.home") ));
		// The icon reported for the Java home directory serves as the generic folder icon under
		// FOLDER_KEY. If the system gives none, stock slot 4 takes its place. getFileIcon has
		// already cached the same icon under that File key.
		smallIconCache.put(FOLDER_KEY, (folderIcon != null ? folderIcon : 
			stockIcon(4)) );
	}

	/* 系统默认的图标 */

	public static ImageIcon stockIcon(int index)
	{
		// Maps a stock slot number to an image-loader index, then loads it lazily into
		// iconCache[index]. Slots with no case, such as 0 or 29 to 39, leave the index at -1, and
		// that value is still passed to the loader. The slot must lie in 0 to 87, the size of
		// iconCache.
		ImageIcon image = null;
		int imageIndex = -1;
		switch (index)
		{
			case 1:
				imageIndex = 1105;
				break;
			case 2:
				imageIndex = 1108;
				break;
			case 3:
				imageIndex = 1081;
				break;
			case 4:
				imageIndex = 1092;
				break;
			case 5:
				imageIndex = 786;
				break;
			case 6:
				imageIndex = 1088;
				break;
			case 7:
				imageIndex = 1094;
				break;
			case 8:
				imageIndex = 1064;
				break;
			case 9:
				imageIndex = 1075;
				break;
			case 10:
				imageIndex = 1106;
				break;
			case 11:
				imageIndex = 1137;
				break;
			case 12:
				imageIndex = 1082;
				break;
			case 13:
				imageIndex = 1078;
				break;
			case 14:
				imageIndex = 1095;
				break;
			case 15:
				imageIndex = 1118;
				break;
			case 16:
				imageIndex = 1134;
				break;
			case 17:
				imageIndex = 1121;
				break;
			case 18:
				imageIndex = 1077;
				break;
			case 19:
				imageIndex = 1076;
				break;
			case 20:
				imageIndex = 1135;
				break;
			case 21:
				imageIndex = 1104;
				break;
			case 22:
				imageIndex = 1080;
				break;
			case 23:
				imageIndex = 1117;
				break;
			case 24:
				imageIndex = 1096;
				break;
			case 25:
				imageIndex = 1107;
				break;
			case 26:
				imageIndex = 1079;
				break;
			case 27:
				imageIndex = 1089;
				break;
			case 28:
				imageIndex = 1136;
				break;
			case 40:
				imageIndex = 436;
				break;
			case 41:
				imageIndex = 444;
				break;
			case 42:
				imageIndex = 1113;
				break;
			case 43:
				imageIndex = 84;
				break;
			case 44:
				imageIndex = 3033;
				break;
			case 45:
				imageIndex = 1097;
				break;
			case 46:
				imageIndex = 1130;
				break;				
			case 47:
				imageIndex = 1122;
				break;
			case 48:
				imageIndex = 1124;
				break;
			case 49:
				imageIndex = 1123;
				break;
			case 50:
				imageIndex = 1065;
				break;
			case 51:
				imageIndex = 1091;
				break;
			case 52:
				imageIndex = 1072;
				break;
			case 53:
				imageIndex = 1128;
				break;
			case 54:
				imageIndex = 1086;
				break;
			case 55:
				imageIndex = 1090;
				break;
			case 56:
				imageIndex = 1101;
				break;
			case 57:
				imageIndex = 1103;
				break;
			case 58:
				imageIndex = 1102;
				break;
			case 59:
				imageIndex = 1087;
				break;
			case 60:
				imageIndex = 1129;
				break;
			case 61:
				imageIndex = 1138;
				break;
			case 62:
				imageIndex = 1098;
				break;
			case 63:
				imageIndex = 2168;
				break;
			case 64:
				imageIndex = 2177;
				break;
			case 65:
				imageIndex = 2184;
				break;
			case 66:
				imageIndex = 2181;
				break;
			case 67:
				imageIndex = 2176;
				break;
			case 68:
				imageIndex = 2170;
				break;
			case 69:
				imageIndex = 2171;
				break;
			case 70:
				imageIndex = 2172;
				break;
			case 71:
				imageIndex = 2165;
				break;
			case 72:
				imageIndex = 2163;
				break;
			case 73:
				imageIndex = 2167;
				break;
			case 74:
				imageIndex = 2166;
				break;
			case 75:
				imageIndex = 2164;
				break;
			case 76:
				imageIndex = 2174;
				break;
			case 77:
				imageIndex = 2175;
				break;
			case 78:
				imageIndex = 2169;
				break;
			case 79:
				imageIndex = 2173;
				break;
			case 80:
				imageIndex = 7946;
				break;
			case 81:
				imageIndex = 7947;
				break;
			case 82:
				imageIndex = 7950;
				break;
			case 83:
				imageIndex = 7951;
				break;
			case 84:
			    imageIndex = 7948;
			    break;
			case 85:
				imageIndex = 7949;
			    break;
			case 86:
			    imageIndex = 7952;
			    break;
			case 87:
				imageIndex = 7953;
			    break;
		}

		// A non-null icon is loaded only once per slot and then reused until releaseCaches empties
		// the array. A null result is not remembered, so the next call loads again.
		if (iconCache[index] == null)
		{
			iconCache[index] = emo.system.ImageLoader.getIcon(imageIndex);
			image = iconCache[index];
		}
		else
			image = iconCache[index];
		
		return image;
	}

	public static String getResourceString(String key)
	{
		try
		{
			// A missing bundle gives null. ResourceBundle.getString throws NullPointerException
			// for a null key, and that case falls through to the fixed message below. An absent
			// key raises MissingResourceException, which is not caught here and reaches the
			// caller.
			return (bundle == null) ? null : bundle.getString(key);
		}
		catch (NullPointerException e)
		{}
		return "Exception ! Cannot find the key in Resource  File.Please check it.";
	}
	
	/**
	 * 取得 ftp 目录
	 * @return ftp 目录，无法创建时返回用户目录
	 */
	public static String getFtpDirectory()
	{
		// The base is AppPaths slot 6 plus "Temp" when that path is an existing non-file,
		// otherwise userHome; "Ftp" is then appended. For example, "/opt/app" gives
		// "/opt/app/Temp/Ftp". userHome is filled by getUserHome, which the constructor calls.
		String strTemp = emo.system.AppPaths.getPath(6);
		File ff = new File(strTemp);
		String path = (strTemp != null && ff.exists() && !ff.isFile()) 
				? strTemp + File.separator + "Temp" : userHome;
		// The directory is created on demand. If it exists already or is created, the path is
		// returned; if creation fails, the caller gets userHome instead.
		path = path + File.separator + "Ftp";
		// 若文件夹不存在,则系统创建该文件夹
		if(new File(path).exists() || game.commonkit.FileKit.createDirectory(path))
			return path;
		// 若创建文件夹失败,则返回User目录
		return userHome;
	}
	
	/**
	 * 交换数组中的两个元素
	 * @param array -数组元素
	 * @param index1 -交换的元素之一
	 * @param index2 -交换的元素
	 */
	public static void swapElements(Object[] array, int index1, int index2)
	{
		Object element = array[index1];
		array[index1] = array[index2];
		array[index2] = element;
	}
	
	/**
	 * 取得 Recent 目录
	 * @return Recent 目录的路径
	 */
	public static String getRecentDirectory()
	{
		// Builds AppPaths slot 4 plus separator plus "Recent"; nothing is checked for existence
		// here, and pruneRecentFiles does that check itself.
		String strTemp = emo.system.AppPaths.getPath(4);
		StringBuilder buf = new StringBuilder(strTemp);
		buf.append(File.separator);
		buf.append("Recent");
		return buf.toString();
	}
	
	/**
	 * 对最近使用的文档进行删除
	 * 同一类型的文档超过20个时，删除其中最旧的一个
	 * @param docName - 新加入的最近使用的文档名称
	 */
	public static void pruneRecentFiles(String docName)
	{
		// The method quietly does nothing when the Recent directory is absent, not accessible, or
		// docName has no dot. docType keeps the dot, so "a.txt" gives ".txt".
		File recentDirectory = new File(getRecentDirectory());
		// 目录不存在 则直接返回
		if(!recentDirectory.exists()) return;
		boolean enabledWrite = DirectoryModel.isAccessible(recentDirectory, null);// 判断文件夹是否可访问
		if(!enabledWrite) return;
		File[] fileList = recentDirectory.listFiles();// 列出Recent 目录中的 文档列表
		int lastIndex = docName.lastIndexOf(".");
		if(lastIndex < 0) return;
		String docType = docName.substring(lastIndex);// 拿到当前需要裁剪的文档类型
		// 取得符合当前需要裁剪的文档类型的文档计数
		int count = 0;
		// fileList[0] is the first "oldest" candidate and the scan starts at index 1. Only names
		// containing docType anywhere are counted, so "x.txt.lnk" also counts for ".txt". With 21
		// matches, the oldest candidate by lastModified is deleted, so at most one file is removed
		// per call.
		if (fileList.length > 0)
		{
		    File from = fileList[0];
			for(int i = 1, s = fileList.length; i < s; i++)
			{
				if (fileList[i].getName().indexOf(docType) >= 0)
				{
					count++;
					if (fileList[i].lastModified() < from.lastModified() )
						from = fileList[i];
				}
			}
			if(count > 20)
				from.delete();
		}
	}

	/**
	 * 获取文件的小型图标
	 * @param file - 文件
	 * @return Icon
	 */
	public static Icon getFileIcon( File file )
	{
		// A null file gets the stock folder icon. A system icon is cached under its File key. A
		// failed lookup is not cached, so it is retried next time, and a stock slot is returned: 4
		// for directories, 5 otherwise.
		if (file == null) return stockIcon(4);
		// 小图标缓存
		if(smallIconCache.containsKey(file))
			return (Icon)smallIconCache.get(file);
		// 从本地 获取iCon
		Icon icon = getSystemFileIcon(file);
		if(null != icon){
			smallIconCache.put( file, icon );
			return icon;
		}
		// 默认iCon
		return stockIcon( file.isDirectory() ? 4 : 5 );
	}
	
	/**
	 * 根据DPI的不同获取对应的系统图标
	 * @param path - 路径
	 * @return
	 */
	private static Icon getDpiIcon(String path)
	{
		// UIConstants.DPIZoom>=1.5 && UIConstants.DPIZoom<=2.5 为2倍DPI,大小为64*64
		// UIConstants.DPIZoom>2.5 为4倍DPI,大小为128*128
		int iconSize = 32;// 1倍DPI,大小为32*32
		// The zoom picks the native size: below 1.5 it is 32, from 1.5 to 2.5 it is 64, above 2.5
		// it is 128. For example, a zoom of 2.0 asks for a 64 by 64 icon.
		if(UIConstants.DPIZoom>=1.5 && UIConstants.DPIZoom <= 2.5)
			iconSize = 64;
		else if(UIConstants.DPIZoom  > 2.5)
			iconSize = 128;
		return createNativeIcon(path,iconSize);
	}
	
	/**
	 * 通过本地方法获取指定大小的系统图标
	 * @param path
	 * @param sysIconSize
	 * @return
	 */
	public static Icon createNativeIcon(String path, int sysIconSize)
	{
		// The native call is expected to return sysIconSize squared ARGB ints in row order; the
		// scan width equals the size. For example, size 32 means 1024 ints. A null array means no
		// icon, and the caller picks a fallback.
		int[] pixels = ENativeMethods.drawIconForDPI(path, sysIconSize, 1);
		if (pixels != null)
		{
			BufferedImage image = new BufferedImage(sysIconSize, sysIconSize, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, sysIconSize, sysIconSize, pixels, 0, sysIconSize);
			return new ImageIcon(image);
		}
		return null;
	}
	
	/**
	 * 通过本地方法获取指定大小的系统图标
	 * @param path
	 * @param sysIconSize
	 * @return
	 */
	private static Icon createPlainNativeIcon(String path, int sysIconSize)
	{
		// Identical to createNativeIcon except that 0 is passed as the native call's third
		// argument instead of 1.
		int[] pixels = ENativeMethods.drawIconForDPI(path, sysIconSize, 0);
		if (pixels != null)
		{
			BufferedImage image = new BufferedImage(sysIconSize, sysIconSize, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, sysIconSize, sysIconSize, pixels, 0, sysIconSize);
			return new ImageIcon(image);
		}
		return null;
	}
	
	/**
	 * 获取文件的系统图标
	 * @param file - 文件
	 * @return
	 */
	private static Icon getSystemFileIcon(File file)
	{
		// Passing type 1 means that, on the native route, a failed lookup falls back to the
		// default icon for kind 1.
		return resolveFileIcon(file, file.toString(), 1);
	}
	
	/**
	 * 解析获取文件图标
	 * @param file
	 * @param path
	 * @param type
	 * @return
	 */
	private static Icon resolveFileIcon(File file,String path, int type)
	{
		Icon icon = null;
		// The native route is used only when the DPI-scaled 16 exceeds 16, the OS code is 0 and
		// the version test passes; otherwise the Swing system icon is used. A type of -1 turns off
		// the default-icon fallback, so null can be returned. Exceptions from FileSystemView are
		// swallowed and give null.
		int iconSize = UIConstants.DPIAdjust(16);
		// 只有WindowsXP及后续系统才可支持,否则只能使用Java提供的API获取文件图标
		if(iconSize > 16 && UIConstants.OS == 0 && isWindowsXpOrLater())
		{
			icon = createPlainNativeIcon(path,iconSize);
			if(icon == null){
				if(type != -1)
					icon =  getDefaultIcon(type,false);
			}
		}else{
			try{
				icon = fileSystemView.getSystemIcon(file);
			}catch(Exception e){}
		}
		
		return icon;
	}
	
	/**
	 * Only OS code 0 reads os.version; every other OS keeps 0 and returns false.
	 */
	public static boolean isWindowsXpOrLater(){
		float systemVersion = 0;
		if(UIConstants.OS == 0){
			String value = System.getProperty("os.version"); 
			try {
				// The first three characters are parsed: "6.1" gives 6.1 and "10.0" gives "10."
				// and so 10.0, both passing the 5.1 threshold. Text that cannot be parsed is
				// treated as 5.1, which also passes.
				systemVersion = Float.parseFloat(value.substring(0, 3));
			} catch (NumberFormatException e) {
				// 默认为xp
				systemVersion = 5.1f;
			}
		}
		if(systemVersion >= 5.1)
			return true;
		return false;
	}

	/**
	 * 查询文件的类型图标
	 * @param kind - 图标类型
	 * @param file - 文件或路径
	 * @param fromFileChooser - 是否来自文件选择器
	 * @return 系统ICON
	 */
	public static Icon getIcon( final int kind, final Object file, final boolean fromFileChooser )
	{
		// Small-icon entry point; resolveIcon does the work with isEigNet false.
		return resolveIcon(kind,file,fromFileChooser,false);
	}
	
	/**
	 * 根据图标类型及文件取得图标
	 */
	public static Icon resolveIcon( final int kind, final Object file, final boolean fromFileChooser , boolean isEigNet)
	{
		Icon icon = null;
		// toString of the argument serves as the path for both File and String inputs.
		String path = file.toString();
		// For kind 4, any path that is not a link returns a fixed loader icon at once; isEigNet
		// selects the large variant.
		if( kind == 4 )
		{
			if(!MeasuredCellRenderer.isLink( new File(path)))
				return emo.system.ImageLoader.getIcon(isEigNet ? 8158 : 8156);
		}
		// On OS code 1, an argument that is neither File nor String returns null, and the literal
		// "我的电脑" path gets a fixed icon before the kind switch runs.
		if (UIConstants.OS == 1)
		{
			String filePath = "";
			if (file instanceof File)
				filePath = ((File) file).getAbsolutePath();
			else if (file instanceof String)
				filePath = (String) file;
			else
				return null;
			if (UIConstants.OS == 1)
			{
				if("我的电脑".equals(filePath))
				{					
					return emo.system.ImageLoader.getIcon(isEigNet ? 8158 : 1105);
				}
			}
			icon = emo.system.ImageLoader.getIcon(getIconIndex(filePath, isEigNet));
		}
		
		// Kinds 1, 2, 3 and 10 take a native or system icon with the kind's default as fallback.
		// Kinds 4 and 5 go through the link and document test below. Every other kind uses the
		// default stock icon, tried after the DPI icon when isEigNet is set.
		switch (kind)
		{
			case 1:
			case 2:
			case 3:
			case 10:
				if (isEigNet)
				{
					icon = getDpiIcon(path);
					return (icon != null) ? icon : getDefaultIcon(kind, isEigNet);
				}
				// Passing kind as the type lets resolveFileIcon fall back to getDefaultIcon(kind)
				// when the native route gives nothing.
				if(file instanceof String)
					return resolveFileIcon( new File((String)file),path,kind );
				else
					return resolveFileIcon( (File)file, path ,kind);
			case 4:
			case 5:
				// The branch is taken only when the shortcut-resolved target is not a directory,
				// the path itself is not a link, the name is not in the document extension list,
				// and on OS code 1 it does not end in ".eig". Anything else gets its icon from the
				// fixed table through getIconIndex.
				if( !( new File(ShortcutResolver.resolve(path))).isDirectory()
						&& ((!path.endsWith( "lnk" ) && !MeasuredCellRenderer.isLink( new File(path))) 
								|| new File( ShortcutResolver.resolve(path)).exists()
								|| !( new File(path).exists() ))
						&& !MeasuredCellRenderer.isLink( new File(path)) && !isDocumentFile(path)
						&& (UIConstants.OS != 1 || !path.endsWith(".eig")) )
				{
					if( kind != 4 )
					{
						// 获取对应的文件图标
						String ext = getExtension( path );
						if( kind == 5 )
						{
							File f = new File( path );
							// A path that is not an existing file gets its type's icon by creating
							// an empty temp file with the same extension, asking the system for
							// that file's icon, then deleting it. For example, a missing
							// "plan.abc" uses a temp "temp....abc". The result is cached per
							// extension.
							if( !f.isFile() )
							{
								try{
									Object cached = (isEigNet ? largeIconCache : smallIconCache).get(ext);
									if( cached instanceof Icon )
										return (Icon) cached;
									if( isEigNet )
										icon = getDpiIcon( path );
									else
									{
										File tempFile = File.createTempFile("temp", ".".concat(ext));
										icon = getSystemFileIcon( tempFile );
										tempFile.delete();
									}
									if( icon != null )
										(isEigNet ? largeIconCache : smallIconCache).put( ext, icon );
								}catch(IOException e){
									icon = null;
								}
							}
							else if( ext.equals( "exe" ) || ext.equals( "lnk" ) || ext.equals( "msc" ) || ext.equals( "scr" ) || ext.equals( "htm" ) || ext.equals( "html" ) || ext.equals( "ico" )){
								try{
									if(f.getName().equals("target.lnk")){										
										icon = null;
									}else
										icon = isEigNet ? getDpiIcon( path ): resolveFileIcon( f,path,-1 );
								}catch(Exception e){
									icon = null;
								}
							}else{
								// All other existing files share one cached icon per extension;
								// the first lookup fills the cache for the rest.
								Object cached = (isEigNet ? largeIconCache : smallIconCache).get(ext);
								if( cached instanceof Icon )
									return (Icon) cached;
								icon = isEigNet ? getDpiIcon( path ): resolveFileIcon( f,path,-1 );
								if( icon != null )
									(isEigNet ? largeIconCache : smallIconCache).put( ext, icon );
							}
						}

						// A null result at this point becomes a stock icon: slot 79 for large, 46
						// for small.
						if( icon == null )
							icon = stockIcon( isEigNet ? 79 : 46 );
						return icon;
					}

					Object folderCached = (isEigNet ? largeIconCache : smallIconCache).get(FOLDER_KEY);
					if (folderCached instanceof Icon) 
					{
						return (Icon) folderCached;
					}
					Icon folderIcon;
					if (isEigNet)
					{
						if ((folderIcon = getDpiIcon(path)) != null)
						{
							largeIconCache.put(FOLDER_KEY, folderIcon);
							return folderIcon;
						}
					}
					else
					{
						if ((folderIcon = getSystemFileIcon( new File( System.getProperty("java.home") )) ) != null )
						{
							smallIconCache.put(FOLDER_KEY, folderIcon);
							return folderIcon;
						}
					}
					Object pathCached = (isEigNet ? largeIconCache : smallIconCache).get(path);
					if( pathCached instanceof Icon )
						return (Icon) pathCached;
					File folder = new File(path);
					if( DirectoryModel.isAccessible(folder, null) )
					{
						folderIcon = isEigNet ? getDpiIcon(path) : resolveFileIcon(folder, path, -1);
						if (folderIcon != null) 
							(isEigNet ? largeIconCache : smallIconCache).put(FOLDER_KEY, folderIcon);
					}
					if (folderIcon == null)
					{
						folderIcon = stockIcon( (kind == 4) ? (isEigNet ? 63 : 4) 
								: (isEigNet ? 79 : 46) );
					}
					return folderIcon;
				}
				// Links, document types and directories use the fixed loader indices that
				// getIconIndex picks from the path.
				return emo.system.ImageLoader.getIcon(getIconIndex(path, isEigNet));
			// When isEigNet is set, the native DPI icon is tried first; without it only the stock
			// default is used.
			default:
				if (isEigNet)
				{
					icon = getDpiIcon(path);
					return (icon != null) ? icon : getDefaultIcon(kind, isEigNet);
				}
				return getDefaultIcon(kind, isEigNet);
		}
	}

	/**
	 * Each result comes in pairs, and dpi selects the large member. A directory that is not a link
	 * gives one pair when the path ends in a separator and another when it does not. Links, ".lnk"
	 * names, and paths that exist only relative to the current directory are resolved first; a
	 * resolved target that is a directory or missing gets a folder-style pair.
	 */
	private static int getIconIndex(String path, boolean dpi)
	{
		if (new File(path).isDirectory() && !MeasuredCellRenderer.isLink(new File(path)))
		{
			if(path.endsWith(File.separator))
			{
				return dpi ? 8316 : 8314;
			}
			else
			{
				return dpi ? 8158 : 8156;
			}
		}
		else
		{
			if (path.endsWith(".lnk") || MeasuredCellRenderer.isLink(new File(path))
			    || (!(new File(path)).getAbsoluteFile().exists() && (new File(path)).exists()))
			{
				path = ShortcutResolver.resolve(path);
				if (new File(path).isDirectory() || !(new File(path)).exists())
				{
					if(path.endsWith(File.separator))
					{
						return dpi ? 8316 : 8314;
					}
					else
					{
						return dpi ? 8628 : 8626;
					}
				}
			}
			
			int index = -1;
			// Matching is done on the lowercased path, so ".TXT" and ".txt" are treated alike. The
			// first table lists both members of each pair explicitly.
			String file = path.toLowerCase();
			if(file.endsWith(".jdb")){
				index = dpi ? 6771 : 6569;
			}else if(file.endsWith(".jdbt")){
				index = dpi ? 6773 : 6772;
			}else if(file.endsWith(".jdw")){
				index = dpi ? 6783 : 6782;
			}else if(file.endsWith(".jdwt")){
				index = dpi ? 6785 : 6784;
			}else if(file.endsWith(".jdx")){
				index = dpi ? 6775 : 6774;
			}else if(file.endsWith(".jdxt")){
				index = dpi ? 6777 : 6776;
			}else if(file.endsWith(".jdp")){
				index = dpi ? 6779 : 6778;
			}else if(file.endsWith(".jdpt")){
				index = dpi ? 6781 : 6780;
			}
			if(index != -1)
				return index;
			
			// The second table stores only the large index, and the small one is two below it. For
			// example, ".txt" gives 8114 with dpi and 8112 without. The last two tests have no
			// leading dot, so any name ending in "xml" or "eig" matches. Unknown types get 8170 or
			// 8168.
			if(file.endsWith(".eio"))
				index = 8150;
			else if(file.endsWith(".doc") || file.endsWith(".docx"))
				index = 8162;
			else if(file.endsWith(".xls") || file.endsWith(".xlsx"))
				index = 8146;
			else if(file.endsWith(".ppt") || file.endsWith(".pptx"))
				index = 8154;
			else if(file.endsWith(".csv"))
				index = 8038;
			else if(file.endsWith(".db"))
				index = 8042;
			else if(file.endsWith(".dbf"))
				index = 8046;
			else if(file.endsWith(".dot"))
				index = 8050;
			else if(file.endsWith(".dotx"))
				index = 8054;
			else if(file.endsWith(".eid"))
				index = 8058;
			else if(file.endsWith(".eip"))
				index = 8062;
			else if(file.endsWith(".eis"))
				index = 8066;
			else if(file.endsWith(".eit"))
				index = 8070;
			else if(file.endsWith(".eiw"))
				index = 8074;
			else if(file.endsWith(".htm"))
				index = 8078;
			else if(file.endsWith(".html"))
				index = 8082;
			else if(file.endsWith(".ofd"))
				index = 8086;
			else if(file.endsWith(".pdf"))
				index = 8090;
			else if(file.endsWith(".pot"))
				index = 8094;
			else if(file.endsWith(".potx"))
				index = 8098;
			else if(file.endsWith(".pps"))
				index = 8102;
			else if(file.endsWith(".ppsx"))
				index = 8106;
			else if(file.endsWith(".rtf"))
				index = 8110;
			else if(file.endsWith(".txt"))
				index = 8114;
			else if(file.endsWith(".uof"))
				index = 8118;
			else if(file.endsWith(".uop"))
				index = 8122;
			else if(file.endsWith(".uos"))
				index = 8126;
			else if(file.endsWith(".uot"))
				index = 8130;
			else if(file.endsWith(".xlt"))
				index = 8134;
			else if(file.endsWith(".xltx"))
				index = 8138;
			else if(file.endsWith("xml"))
				index = 8142;
			else if(file.endsWith("eig"))
				index = 8472;
			else
				index = 8170;
			
			return dpi ? index : (index - 2);
		}
	}
	
	/**
	 * Only the unknown-type indices 8170 and 8168 try a native icon, at DPIAdjust(64) for large or
	 * DPIAdjust(16) for small. For example, "x.abc" small gives 8168 and a native 16-pixel
	 * request. Known types, or a failed native call, use the loader icon for the index.
	 */
	public static Icon getFileTypeIcon(String path, boolean isEigNet){
		Icon icon = null;
		int index = getIconIndex(path, isEigNet);
		if(index == 8170 || index == 8168){
			int size = UIConstants.DPIAdjust(isEigNet ? 64 : 16);
			icon = createNativeIcon(path, size);
		}
		return icon != null ? icon : emo.system.ImageLoader.getIcon(index);
	}

	/**
	 * 获取系统默认图标
	 * @param kind - 图标类型
	 * @param isEigNet 当前是否针对eigNet页面
	 * @return
	 */
	private static Icon getDefaultIcon( final int kind, boolean isEigNet )
	{
		// For the small set, the stock slot simply equals kind. The large set maps to its own
		// slots, and kind 3 also depends on the OS code. Kinds 80, 82, 84 and 86 use the next slot
		// for large, such as 80 to 81. Any other kind, including 5, uses the same slot for both
		// sizes.
		Icon icon = null;
		if (kind == 1)
		{
			icon = stockIcon(isEigNet ? 68 : kind);
		}
		else if (kind == 2)
		{
			icon = stockIcon(isEigNet ? 70 : kind);
		}
		else if (kind == 3)
		{
			icon = stockIcon(isEigNet ? (UIConstants.OS == 1 ? 71 : 72) : kind);
		}
		else if (kind == 4)
		{
			icon = stockIcon(isEigNet ? 63 : kind);
		}
		else if (kind == 6)
		{
			icon = stockIcon(isEigNet ? 73 : kind);
		}
		else if (kind == 7)
		{
			icon = stockIcon(isEigNet ? 78 : kind);
		}
		else if (kind == 8)
		{
			icon = stockIcon(isEigNet ? 77 : kind);
		}
		else if (kind == 9)
		{
			icon = stockIcon(isEigNet ? 75 : kind);
		}
		else if (kind == 10)
		{
			icon = stockIcon(isEigNet ? 69 : kind);
		}
		else if (kind == 11)
		{
			icon = stockIcon(isEigNet ? 76 : kind);
		}
		else if (kind == 12)
		{
			icon = stockIcon(isEigNet ? 75 : kind);
		}else if(kind == 80 || kind == 82
					|| kind == 84 || kind == 86 )
		{
			icon = stockIcon(isEigNet ? (kind + 1) : kind);
		}else{
			icon = stockIcon(kind);
		}

		return icon;
	}

	/**
	 * Gets the extension of a filename.
	 */
	public static String getExtension(String fileName)
	{
		// Text after the last dot is returned in lowercase, so "Report.PDF" gives "pdf". A null
		// name, a name without a dot, or a trailing dot such as "a." gives "". ".bashrc" gives
		// "bashrc".
		String ext = "";
		if (fileName != null)
		{
			int i = fileName.lastIndexOf('.');
			if (i >= 0 && i < fileName  .length() - 1)
			{
				ext = fileName.substring(i + 1).toLowerCase();
			}
		}
		return ext;
	}

	/**
	 * return ~/ + <code>name</code>.
	 */
	public static String resolveHomeChild( String name )
	{
		// The desktop listing is refreshed on every call. Names are matched exactly and
		// case-sensitively; with no match, the name is joined to homeDirectory even if no such
		// file exists.
		refreshHomeFiles();
		int num = homeFiles.length;
		for( int i = 0; i < num; i++ )
		{
			if( homeFiles[ i ].getName().equals( name ) )
				return homeFiles[ i ].getPath();
		}
		return ( homeDirectory.toString() + File.separator ).concat( name );
	}

	/**
	 * 取得 Drive
	 * 
	 * @return All drives
	 */
	public static Vector listDrives()
	{
		// On OS code 0, desktop entries are filtered the same way as in getDriveDisplayName. The
		// first entry kept has its children turned into rows, and the method returns after that
		// one entry. Each row is an Object[5] with the File in slot 0, the shell type in slot 2
		// and flags in slot 4; slots 1 and 3 stay null.
		File[] driveList = File.listRoots();
		Vector driveArr = new Vector();
		int[] all = { 13, 3, -1 };
		

		int len = driveList.length;
		String root = null, name;
		int p1, p2;
		
		if (UIConstants.OS == 0)
		{
			File[] files;
			refreshHomeFiles();
			for (p1 = 0; p1 < len; p1++)
			{
				if(FileChooserDialog.neighborExists && homeFiles[p1].toString().equals(FileChooserDialog.neighborName))
					continue;
				else
				{
					if(!FileChooserDialog.neighborExists || (!homeFiles[p1].toString().equalsIgnoreCase(FileChooserDialog.driveName)))
					{
						if (homeFiles[p1].toString().indexOf(":") != -1)
							continue;
					}
				}
				files = homeFiles[p1].listFiles();
				p2 = files.length;
				Object[] info = null;
				String fp = "";
				for (int i = 0; i < p2; i++)
				{
					fp = files[i].getAbsolutePath();
					// A ".lnk" child is resolved only to decide between file and folder flags; the
					// row still holds the original shortcut File.
					if(fp.endsWith(".lnk")){
						fp = ShortcutResolver.resolve(fp);
					}
					File f = new File(fp);
					                               
					if (f.isFile() && !f.isDirectory())
					{
						info = new Object[5];
						info[0] = files[i];
						
						// 文件夹类型描述
						info[2] = getShellFolderType(files[i]);
						info[4] = fileItemFlags;
    	
						driveArr.addElement(info);
					}
					else
					{
						info = new Object[5];
						info[0] = files[i];
						// 文件夹类型描述
						info[2] = getShellFolderType(files[i]);
						info[4] = all;
		
						driveArr.addElement(info);
					}
					// 记录已访问的路径
					if (!pathsSeen.contains(files[i].getAbsolutePath()))
						pathsSeen.add(files[i].getAbsolutePath());
				}
				return driveArr;
			}
		}
		else
		// 非 Windows 系统
		{
			// Other systems classify each root by its path. Paths containing "a:" or "b:" are
			// floppy drives, a path equal to the neighborhood's CD-ROM root is a disc, and every
			// other root is a local disk, both when neighborhood is null and when it is present
			// but the path does not match.
			for (int i = 0; i < len; i++)
			{
				name = driveList[i].getPath();
				if (name.toLowerCase().indexOf("a:") >= 0 || name.toLowerCase().indexOf("b:") >= 0) // 软盘
				{
					Object[] info = new Object[5];
					info[0] = driveList[i].getPath();
					info[2] = "软磁盘";
					info[4] = all;
	
					driveArr.addElement(info);
					continue;
				}
				else if (neighborhood != null)
				{
					root = neighborhood.getCDROM();
					if (root != null && driveList[i].getPath().equals(root)) // 光驱
					{
						Object[] info = new Object[5];
						info[0] = driveList[i].getPath();
						info[2] = "光盘";
						info[4] = all;
		
						driveArr.addElement(info);
						continue;
					}
				}
				else
				{
					Object[] info = new Object[5];
					info[0] = driveList[i].getPath();
					info[2] = "本地盘";
					info[4] = all;
	
					driveArr.addElement(info);
					continue;
				}
				Object[] info = new Object[5];
				info[0] = driveList[i].getPath();
				info[2] = "本地盘";
				info[4] = all;
				driveArr.addElement(info);
			}
		}
		
		return driveArr;
	}
	
	/** 取得 UNIX 根目录下的各项
	 */
	public static Vector listRootDrives()
	{
		// Applies the listDrives classification for other systems to the entries directly under
		// "/", with rows in the same Object[5] layout.
		File[] driveList = new File("/").listFiles();
		
		Vector driveArr = new Vector();
		int[] all = { 13, 3, -1 };
		

		int len = driveList.length;
		String root = null, name;
		
		for (int i = 0; i < len; i++)
		{
			name = driveList[i].getPath();
			if (name.toLowerCase().indexOf("a:") >= 0 || name.toLowerCase().indexOf("b:") >= 0) // 软盘
			{
				Object[] info = new Object[5];
				info[0] = driveList[i].getPath();
				info[2] = "软磁盘";
				info[4] = all;

				driveArr.addElement(info);
				continue;
			}
			else if (neighborhood != null)
			{
				root = neighborhood.getCDROM();
				if (root != null && driveList[i].getPath().equals(root)) // 光驱
				{
					Object[] info = new Object[5];
					info[0] = driveList[i].getPath();
					info[2] = "光盘";
					info[4] = all;
	
					driveArr.addElement(info);
					continue;
				}
			}
			else
			{
				Object[] info = new Object[5];
				info[0] = driveList[i].getPath();
				info[2] = "本地盘";
				info[4] = all;

				driveArr.addElement(info);
				continue;
			}
			Object[] info = new Object[5];
			info[0] = driveList[i].getPath();
			info[2] = "本地盘";
			info[4] = all;
			driveArr.addElement(info);
		}
		
		return driveArr;
	}

	/**
	 * 把字节转换成 K 字节
	 * 
	 * @param bytes 文件大小（字节）
	 * @return 文件大小（K 字节）
	 */
	public static Long bytesToKilobytes(long bytes)
	{
		// Converts to kilobytes, rounding up. For example, 1025 gives 2, 2048 gives 2, any value
		// from 1 to 1024 gives 1, and zero or a negative value gives 0.
		bytes = (bytes > 1024) ? (bytes / 1024) + ((bytes % 1024 == 0) ? 0 : 1) : ((bytes > 0) ? 1 : 0);
		return Long.valueOf(bytes);
	}

	/**
	 * 刷新桌面目录及其下的文件列表
	 */
	public static File[] refreshHomeFiles()
	{
		// homeDirectory is re-derived on each call, so a changed desktop path takes effect; the
		// listing is stored in homeFiles and returned, and it may be null if the directory cannot
		// be listed.
		if (UIConstants.OS == 1)
			homeDirectory = new File(emo.system.AppPaths.getDesktopPath());
		else
			homeDirectory = fileSystemView.getHomeDirectory();
		return homeFiles = homeDirectory.listFiles();
	}
	
	/**
	 * 通过本地方法取得驱动器列表
	 * 
	 * @return All drives
	 */
	public static Vector listDriveInfo()
	{
		// Each native entry is split on "|": text before the first bar is kept as paths and text
		// after the last bar as the drive path. For "A|B|C:\" that gives paths "A" and drive
		// "C:\". Without a bar, the whole string is the drive and paths stays null. A null native
		// list gives an empty result.
		Vector driveArr = new Vector();
		int[] all = { 13, 3, -1 };
		
		String[] driveList = ENativeMethods.getDriveInfoList();
		int len = driveList != null ? driveList.length : 0;
		
		String temp, paths ;
		int index;
		for( int i = 0 ; i < len ; i++ )
		{
			temp = driveList[i];
			paths = null ;
			index = driveList[i].indexOf( "|" );
			if( index != -1 )
				paths = driveList[i].substring( 0,index );
			index = driveList[i].lastIndexOf( "|" );
			if( index != -1 )
				temp = driveList[i].substring( index+1 );
			// The return value is discarded; the call is made for its side effect of filling
			// displayNames on first use, before later lookups.
			if(temp.endsWith(":\\")){
				// 预先填充盘符显示名称的缓存
				getDriveDisplayName( temp.concat("|").concat(paths) );
			}
			Object[] info = new Object[5];
			info[0] = new File(temp);
			// 文件夹类型描述
			info[2] = getShellFolderType((File)info[0]);
			info[4] = all;

			driveArr.add( info );
		}
		return driveArr;
	}

	/**
	 * On OS code 0 with a loaded neighborhood, the list is: the desktop entry, the first
	 * qualifying desktop directory followed by the partitions that pass the native checks, then a
	 * second pass adding the neighbor entry and colon-bearing desktop entries, then two FTP
	 * entries unless isEigNet is set. Any other case gets a simpler list of desktop, roots, FTP
	 * and a disabled "其他设备" entry.
	 */
	public static Vector buildRootItems( boolean isEigNet )
	{
		Vector rootItems = new Vector();
		File[] items = null;
		
		boolean isParsingFolder = UIConstants.OS == 0;
		if (isParsingFolder)
		{
			// The constructor must have run, because neighborhood is used here without a null
			// check; the first call loads it.
			if (!neighborhood.isLoad())
				neighborhood.load();
			
			if (neighborhood.isLoad())
			{
				FileEntry fileItem = null;
	
				// 0 - 桌面
				fileItem = new FileEntry( 13, 0, 8, true, homeDirectory.getName() );
				rootItems.addElement( fileItem );
				if( isEigNet )
					fileItem.setEnabled( false );
				// 1 - 桌面下的目录项
				
				refreshHomeFiles();
				File file = null;
				int i, j, n = homeFiles.length;
				int attributes = 0;
				boolean showhiddenfiles = ENativeMethods.isWindowFolderFileHidden();
				for( i = 0; i < n; i++ )
				{
					file = homeFiles[ i ];
					attributes = DirectoryModel.getAttributes(file, null);
					// An entry is skipped on negative attributes, when it is hidden (bit 2) and
					// hidden files are not shown, when it lacks the directory bit 0x10, when it
					// does not exist, when it is the neighbor entry, or when it contains ":" and
					// is not the drive entry. Only the first entry that survives is used, because
					// of the break.
					if (attributes < 0 || (!showhiddenfiles && (attributes & 2) != 0)
							|| (attributes & 0x10) == 0
							|| !(file.exists())
							|| (FileChooserDialog.neighborExists && file.toString().equals(
							FileChooserDialog.neighborName))
							|| ((!FileChooserDialog.neighborExists || !file.toString().equalsIgnoreCase(FileChooserDialog.driveName)) 
									&& file.toString().indexOf(":") != -1))
					{
						continue;
					}
					fileItem = new FileEntry(1, 1, 1,
							true, fileSystemView.getSystemDisplayName(file));
					rootItems.addElement(fileItem);
					if (isEigNet)
						fileItem.setEnabled(false);
					File[] files = File.listRoots();
					for (j = 0; j < files.length; ++j)
					{
						if (UIConstants.OS == 1 || (ENativeMethods.isPartitionHidden(files[j].getPath()) && ENativeMethods
								.isPartitionAccessible(files[j].getPath())))
						{

							String s = files[j].getPath();

							fileItem = new FileEntry(3, 2,
									13, true, files[j]);
							fileItem.setDisplayName(getDriveDisplayName(s));
							rootItems.addElement(fileItem);
						}
					}
					break;
				}
				
				for(i = 0; i < n; i++)
				{
					file = homeFiles[i];
					attributes = DirectoryModel.getAttributes(file, null);
					// The second pass repeats only the attribute and existence checks. The
					// drive-name test here compares the system display name, whereas the first
					// pass compares toString.
					if (attributes < 0 || (!showhiddenfiles && (attributes & 2) != 0) 
							|| (attributes & 0x10) == 0
							|| !(file.exists()))
					{
						continue;
					}
					
					if(FileChooserDialog.neighborExists && file.toString().equals(FileChooserDialog.neighborName))
					{
						fileItem = new FileEntry(2, 1, 3, true,
								FileChooserDialog.neighborName);
						if (isEigNet)
							fileItem.setEnabled(false);
						rootItems.addElement(fileItem);
					}
					else
					{
						if((!FileChooserDialog.neighborExists 
								|| !FileSystemView.getFileSystemView().getSystemDisplayName(file).equalsIgnoreCase(FileChooserDialog.driveName))
								&& file.toString().indexOf(":") != -1)
						{
							// The entry equal to the native My Documents path gets its own kind
							// and the native display name; other colon-bearing entries become kind
							// 4 entries built from the File.
							if (file.toString().equals( ENativeMethods.getMyDocForParsing()))
							{
							    FileEntry docFile = new FileEntry(10, 1, 2, true,ENativeMethods.getMyDocForParsing());
								docFile.setDisplayName(ENativeMethods.getMyDocDisplayName());
								rootItems.addElement(docFile);
							}
							else
							{
								fileItem = new FileEntry(4, 1, 4, true, file);
								rootItems.addElement(fileItem);
							}
						}
					}
				}
				
				if( !isEigNet )
				{
					fileItem = new FileEntry(14, 0, 9, true, "FTP 位置" );
					rootItems.addElement( fileItem );
					fileItem = new FileEntry(8, 1, 6, true, "添加/更改 FTP 位置" );
					rootItems.addElement( fileItem );
				}
				return rootItems;
			}
		}

		// Also reached on OS code 0 when the neighborhood does not load. In that case
		// isParsingFolder is still true, so no root is labelled "我的电脑".
		items = File.listRoots();
		FileEntry fileItem1 = new FileEntry(13, 0, 8, true, "桌面" );
		rootItems.addElement( fileItem1 );
		if( isEigNet )
			fileItem1.setEnabled( false );
			
		if (isEigNet)
			fileItem1.setEnabled(false);
		for( int i = 0, len = items.length; i < len; ++i )
		{
			FileEntry fileItem = new FileEntry(3, 2,
					13, true, items[i].getPath());
			// Only on systems other than OS code 0 is the first root labelled "我的电脑"; the other
			// roots use the system display name.
			fileItem.setDisplayName(i == 0 && !isParsingFolder ? "我的电脑" : fileSystemView
					.getSystemDisplayName( items[i] ) );
			rootItems.addElement(fileItem);
		}

		if( !isEigNet )
		{
			rootItems.addElement( new FileEntry(14, 0, 9, true, "FTP 位置" ) );
			rootItems.addElement( new FileEntry(8, 1, 6, true, "添加/更改 FTP 位置" ) );
		}
		// The trailing "其他设备" entry is built with false in the fourth argument, unlike all the
		// other entries.
		fileItem1 = new FileEntry(14, 0, 19, false, "其他设备" );
		rootItems.addElement( fileItem1 );

		return rootItems;
	}

	public static Vector getRootItems()
	{
		Vector dsm = buildRootItems( false );

		return dsm;
	}

	/**
	 * 取得文件类型名称.
	 * 
	 * @param isFolder
	 *            文件类型是不是文件夹
	 * @return 文件类型名称
	 */
	public static String getTypeName( File file, String path, boolean isFolder, String ext )
	{
		// A folder with no extension gets the folder name at once. Otherwise the extension is
		// taken from path, and a cached non-default name is returned. The result is cached per
		// extension, so on OS code 0 every file with that extension reuses the first file's shell
		// type name.
		if( ext == null && isFolder )
			return " ".concat( "文件夹" );

		if( ext == null )
			ext = getExtension( path );

		String tName = null;
		int value = typeNameCache.size();
		tName = (String) typeNameCache.get( ext );
		if( tName != null && tName != DEFAULT_TYPE_NAME )
			return tName;

		tName = "";
		// On OS code 0, folders get the folder name, paths ending in "target.lnk" get a single
		// space, existing files get the shell type, and anything else gets DEFAULT_TYPE_NAME, the
		// only value that is tried again later.
		if (UIConstants.OS == 0)
		{
			if( isFolder )
			{
				tName = " ".concat( "文件夹" );
			}
			else if( path.endsWith("target.lnk") ){
				tName = " ";
			}
			else if( file.isFile() ){
				try{
					tName = getShellFolderType( file );
				}catch(Exception e){
					tName = DEFAULT_TYPE_NAME;
				}
			}
			else
				tName = DEFAULT_TYPE_NAME;
		}
		else
		{
			// Elsewhere the name is built from the extension. For example, "abc" gives " abc 文件",
			// and an empty extension gives a single space.
			if (ext.equals(""))
			{
				tName = " ";
			}
			else
			{
				tName = " ".concat( ext ).concat( DEFAULT_TYPE_NAME );
			}
		}
		typeNameCache.put( ext, tName );
		
		return tName;
	}
	
	/**
	 * 取得文件的类型描述
	 * @param file 文件
	 * @return 文件描述（如果不能取得 返回 ""）
	 */
	private static String getShellFolderType(File file)
	{
		String des = "";
		try
		{
			// ShellFolder is an internal JDK class; any exception, including no type being
			// available, leaves the description as "".
			ShellFolder sf = ShellFolder.getShellFolder(file);
			des = sf.getFolderType();
		}
		catch(Exception  e )
		{}
		
		return des;
	}

	/**
	 * 根据图标类型取得类型名称
	 * 
	 * @param kind
	 *            图标类型
	 * @param type
	 *            文件名
	 * @return 类型名称
	 */
	public static String getTypeNameFor( int kind, String type )
	{
		// Kinds 5 and 6 give "", and kind 4 gives the folder name. Kind 11 on OS code 0, or kind
		// 15 anywhere, also gives the folder name. Any other kind uses the extension of type: a
		// cached non-default name wins. Otherwise OS code 0 returns DEFAULT_TYPE_NAME without
		// caching, and other systems build and cache a name such as " abc 文件".
		String tName = "";

		if( kind == 5 )
		{
			tName = "";
		}
		else if( kind == 6 )
		{
			tName = "";
		}
		else if( kind == 4 )
		{
			tName = " ".concat( "文件夹" );
		}
		else if( (UIConstants.OS == 0 && kind == 11) || kind == 15 )
		{
			return " ".concat( "文件夹" );
		}
		else
		{
			// 先查找 typeNameCache
			String ext = getExtension( type );
			Object value = typeNameCache.get( ext );
			if( ( value instanceof String ) && value != DEFAULT_TYPE_NAME )
				return (String) value;

			if (UIConstants.OS == 0)
			{
				return DEFAULT_TYPE_NAME;
			}
			else
			{
				tName = ext.equals("") ? " " : " ".concat( ext ).concat( DEFAULT_TYPE_NAME );
		
				typeNameCache.put( ext, tName );
			}
		
		}

		
		return tName;
	}
	/**
	 * The key drops the last character and lowercases the rest, so "C:\" becomes "c:". On first
	 * use, displayNames is filled from the children of the first desktop entry that passes the
	 * same filter as listDrives. A name containing the key is returned; otherwise the system
	 * display name of the path is used.
	 */
	public static String getDriveDisplayName(String display)
	{
		int count = 0;
		String key = display.substring(0,display.length()-1).toLowerCase();
		if (displayNames == null)
		{
			File dir = null;

			refreshHomeFiles();
			
			for (int i = 0, size = homeFiles.length; i < size; i++)
			{
				if(FileChooserDialog.neighborExists && homeFiles[i].toString().equals(FileChooserDialog.neighborName))
					continue;
				else
				{
					if(!FileChooserDialog.neighborExists || (!homeFiles[i].toString().equalsIgnoreCase(FileChooserDialog.driveName)))
					{
						if (homeFiles[i].toString().indexOf(":") != -1)
							continue;
					}
				}
				dir = homeFiles[i];
				File[] files = dir.listFiles();
				// If the chosen entry cannot be listed, displayNames stays null and the scan runs
				// again on the next call.
				if (files != null)
				{
					count = files.length;
					displayNames = new String[count];
					
					for (int j = 0; j < count; j++)
					{
						displayNames[j] = fileSystemView.getSystemDisplayName(files[j]);						
					}
				}
				break;
			}
		}
		else
		{
			count = displayNames.length;
		}
		
		for (int i = 0; i < count; i++)
		{
			if (displayNames[i] != null && displayNames[i].toLowerCase().indexOf(key) >= 0)
				return displayNames[i];
		}
		
		return fileSystemView.getSystemDisplayName(new File(display));
	}

	/**
	 * Returns the text after the last separator, such as "b" for "/a/b". A path with no separator,
	 * or one that ends in a separator such as "/a/", is returned unchanged.
	 */
	public static String getFileName( String aPath )
	{
		int index = aPath.lastIndexOf( File.separatorChar );
		if( (index >= 0) && (index < aPath.length() - 1) )
			return aPath.substring( index + 1 );
		return aPath;
	}
	
	/**
	 * A path that starts with a separator and whose last separator is at index 1 is returned
	 * whole. For example, with "/" as separator, "//host" stays "//host". Any other path gets the
	 * same result as getFileName.
	 */
	public static String getLeafName( String aPath )
	{
		if( aPath.charAt(0) == File.separatorChar && aPath.lastIndexOf(File.separatorChar) == 1 )
			return aPath;
		int index = aPath.lastIndexOf( File.separatorChar );
		if( (index >= 0) && (index < aPath.length() - 1) )
			return aPath.substring( index + 1 );
		return aPath;
	}
	
	/**
	 * 释放资源
	 */
	public static void releaseCaches()
	{
		// The icon and type-name caches are cleared on every call. Desktop state and the
		// neighborhood are freed only when the shared counter reaches zero. osName, userHome and
		// displayNames are reset each time and rebuilt lazily by their getters.
		if(iconCache != null){
			for (int i = iconCache.length - 1; i >= 0; i--)
				iconCache[i] = null;
		}

		if (smallIconCache != null)
			smallIconCache.clear();
		if (largeIconCache != null)
			largeIconCache.clear();
		if (typeNameCache != null)
			typeNameCache.clear();
		
		ENativeMethods.neighborCount--;
		if (ENativeMethods.neighborCount == 0)
		{
			if (homeFiles != null)
			{
				for (int i = homeFiles.length - 1; i >= 0; i--)
					homeFiles[i] = null;
				homeFiles = null;
			}
			if (homeDirectory != null)
				homeDirectory = null;
			
			if (neighborhood != null)
			{
				neighborhood.clearMem();
				neighborhood = null;
			}
			Neighborhood.setNeighborhood(null);
		}
		
		osName = null;
		userHome = null;
		displayNames = null;
	}

	public static boolean isWindows()
	{
		
		// os.name is read once and kept in lowercase until releaseCaches clears it; any name
		// starting with "win" counts.
		if (osName == null)
			osName = System.getProperty("os.name").toLowerCase();

		return osName.startsWith("win");
	}

	/**
	 * 获取用户目录
	 * @return 用户根目录
	 */
	public static String getUserHome()
	{

		// Computed once: OS code 1 takes AppPaths slot 5, and other systems take the user.home
		// property. releaseCaches resets it, so the next call computes it again.
		if (userHome == null)
		{
			if (UIConstants.OS == 1)
				userHome = emo.system.AppPaths.getPath(5);
			else
				userHome = System.getProperty( "user.home" );
		}

		return userHome;
	}
	
	/**
	 * 取得EioNetStore文件夹目录
	 * @return EioNetStore的根目录
	 */
	public static String getEioNetStoreDirectory()
	{
		// Uses the same base choice and create-or-fall-back rule as getFtpDirectory, with
		// "eioNetStore" as the last path element.
		String strTemp = emo.system.AppPaths.getPath( 6 );
		File ff = new File( strTemp );
		String path = (strTemp != null && ff.exists() && !ff.isFile()) 
				? strTemp + File.separator + "Temp" : userHome;
		path = path + File.separator + "eioNetStore";
		// 若文件夹不存在,则系统创建该文件夹
		if(new File(path).exists() || game.commonkit.FileKit.createDirectory(path))
			return path;
		// 若创建文件夹失败,则返回User目录
		return userHome;
	}
	
	private static boolean isDocumentFile(String file)
	{
		// A trailing ".lnk" is removed first, so "plan.pdf.lnk" counts as a document. The tests
		// are case-sensitive, unlike getIconIndex, which lowercases the path.
		if (file.endsWith(".lnk"))
			file = file.substring(0, file.lastIndexOf('.'));
		return (file.endsWith(".csv") || file.endsWith(".db") || file.endsWith(".dbf") || file.endsWith(".dot")
				|| file.endsWith(".dotx") || file.endsWith(".eid") || file.endsWith(".eip")
				|| file.endsWith(".eis") || file.endsWith(".eit") || file.endsWith(".eiw")
				|| file.endsWith(".htm") || file.endsWith(".html") || file.endsWith(".ofd")
				|| file.endsWith(".pdf") || file.endsWith(".pot") || file.endsWith(".potx")
				|| file.endsWith(".pps") || file.endsWith(".ppsx") || file.endsWith(".rtf")
				|| file.endsWith(".txt") || file.endsWith(".uof") || file.endsWith(".uop")
				|| file.endsWith(".uos") || file.endsWith(".uot") || file.endsWith(".xlt")
				|| file.endsWith(".xltx") || file.endsWith(".xml") || file.endsWith(".eio")
				|| file.endsWith(".doc") || file.endsWith(".docx") || file.endsWith(".xls")
				|| file.endsWith(".xlsx") || file.endsWith(".ppt") || file.endsWith(".pptx")
				|| file.endsWith(".jdb") || file.endsWith(".jdbt") || file.endsWith(".jdx")
				|| file.endsWith(".jdxt") || file.endsWith(".jdp") || file.endsWith(".jdpt") 
				|| file.endsWith(".jdw") || file.endsWith(".jdwt"));
	}

}
