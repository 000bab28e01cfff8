/*
 * Static helpers for the installer. They locate the install directory and its Config subdirectory,
 * delete files or whole directory trees, and open a link from a component's frame. They also check
 * a CD key by encoding it, decoding it through a BinderImpl and passing the result to
 * LicenseChecker.
 */
package emo.product.install;

import app.hyperlink.dialog.ExternalLinks;
import app.license.CdKeyCodec;
import app.license.check.LicenseChecker;
import license.config.PathResolver;
import emo.system.AppContext2;

import java.io.File;

public class InstallKit extends PathResolver {
	
	private static String EIO_MAIN_FILE="Sample_Suite.";

	/**
	 * 跳转到输入的网址。
	 * @param   obj   ：消息对话框的父组件.
	 * @param   url   ：要跳转的网址
	 */
	public static void showURL(Object obj, String url) {
		ExternalLinks.openLink(AppContext2.getFrame(obj), url);
	}

	/**
	 * 返回key文件的路径
	 * @return
	 */
	public static String getKeyfilePath(){
		return PathResolver.getKeyfilePath();
	}


	/**
	* 返回安装的目录
	*/
	public static String getInstallPath() {
		String path = PathResolver.getInstallPath();
		// With AppContext2.useWorkingDir set, a null or missing install path falls back to the
		// user.dir property, which is also stored in installPathCache.
		if (AppContext2.useWorkingDir && (path == null || !new File(path).exists())) {
			installPathCache = path = System.getProperty("user.dir");
		}
		return path;
	}

	/**
	 * 通过安装目录获取系统路径
	 * @param installPath
	 * @return
	 */
	private static String makeInstallSysPath(String installPath) {
		return new File(installPath, "Config").getAbsolutePath();
	}

	/**
	 * 返回系统目录
	 * @return
	 */
	public static String getInstallSysPath() {
		return makeInstallSysPath(getInstallPath());
	}
	/**
	 * 删除指定的目录或者文件
	 * @param f 文件
	 */
	public static void deletePath(File f) {
		if (!f.exists())
			return;
		if (f.isFile())
			f.delete();
		else
			deleteAll(f);
	}
	
	/**
	 * 删除目录里所有的东西
	 * @param f
	 */
	private static void deleteAll(File f) {
		// Files are deleted directly and subdirectories through deletePath, so the directory is
		// already emptied when it is deleted itself.
		File[] fs = f.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile())
				fs[i].delete();
			else
				deletePath(fs[i]);
		}
		f.delete();
	}
	
	


	/**
	* 验证cdkey合法性
	* 
	* @param cdKey
	* @param binder
	* @return
	*/
	public static boolean validateCDKey(String cdKey, BinderImpl binder) {
		// An exception from encoding, decoding or checking counts as an invalid key.
		try {
			String encodeString = CdKeyCodec.encode(cdKey);
			String decoded = binder.decode(encodeString);
			return new LicenseChecker().validate(decoded);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 对路径安全过滤
	 * 
	 * @param unsafeFileName
	 * @return
	 */
	public static String filterPath(String unsafeFileName) {
		// Returns the absolute form of the name, with a relative name resolved against the current
		// directory.
		File file = new File(unsafeFileName);
		return file.getAbsolutePath();
	}
}
