/*
 * Serves the help menu: superPerform maps menu ids and item indexes to dialogs, web links, e-mail,
 * the upgrader or help, and doSpecial handles topic, function-help and stream messages by id. When
 * the help archive named by expandHelpPath is missing, help opens in an in-process HelpWindow.
 * Otherwise a separate Java process is launched from buildCommand or buildCommandList and driven
 * by text written to the two help streams mainControl returns for true and false. The static
 * launchUpgrade starts an upgrader found beside the install root.
 */
package app.shape.menu;

import emo.doors.DoorsConfig;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.about.AboutDialog;
import app.about.FeedbackDialog;
import app.hyperlink.dialog.ExternalLinks;
import g.help.data.topic.HelpTopicTable;
import g.license.dialog.LicenseExpiryDialog;
import g.license.dialog.SupportInfoDialog;
import g.constants.text.TextEncodings;
import g.recent.dialog.RecentFilesDialog;
import app.search2.HelpWindow;
import app.slide.view.SlideEditorPanel;
import app.update.UpdateListener;
import game.commonkit.DocumentFileKit;
import emo.net.email.EmailClient;
import emo.product.install.UpgradeDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 包工程“帮助”菜单的功能模块。
 */
public class FrameModel extends emo.ebeans.data.Methods {
	public static int helpCounter;

	/**
	 * While true, id 279 returns at once without running the help command.
	 */
	private boolean topicBusy;

	/**
	 * Set only while showHelpError runs, so a second missing-archive call made during it shows no
	 * further message.
	 */
	private boolean errorPending;


	/**
	 * Any non-null main model attribute (3, 1, 3) shows message c10836 instead of the support
	 * dialog.
	 */
	public void showSupportInfo() {
		Object HPVFlag = mainControl.getMainModel().getAttribute(3, 1, 3);
		if (HPVFlag != null) {
			MessageBox.show("c10836");
		} else {
			new SupportInfoDialog(mainControl.getFrame(), true);
		}
	}

	/**
	 * When present, the same attribute must read "<index>*<term>": the index picks a name from
	 * HelpTopicTable.topicNames and a term of "0" is shown as 无期限, so "2*0" warns with
	 * topicNames[2] and 无期限. A value without '*' makes substring(0, -1) throw.
	 */
	public void showLicenseExpiry() {
		Object obj = mainControl.getMainModel().getAttribute(3, 1, 3);
		if(obj == null || obj.equals("")){
			new LicenseExpiryDialog(mainControl.getFrame(), true);
		} else {
			String e1 = (String) obj;
			int index = e1.indexOf('*');
			String s = HelpTopicTable.topicNames[Integer.valueOf(e1.substring(0, index))];
			String s1 = e1.substring(index + 1);
			if(s1.equals("0")) s1 = "无期限";
			MessageBox.warnWithArgs("c10835", s, s1, true);
		}
	}

	/**
	 * Returns true for handled ids, including requests skipped on purpose, and false for unknown
	 * ids or for id 657 with an invalid configuration.
	 */
	@Override
    public final boolean superPerform(final int id, final int flags, EMenuItem item, int index,
                                   int kind) {
		switch (id) {
			// An active popup on a slide editor panel turns the request into a no-op that still
			// reports handled; exceptions from the command are dropped.
			case 279:
				if (topicBusy) {
					return true;
				}
				if (mainControl.getEditorView() instanceof SlideEditorPanel) {
					SlideEditorPanel panel = (SlideEditorPanel)mainControl.getEditorView();
					if (panel != null && panel.isPopupActive()) {
						return true;
					}
				}
				topicBusy = false;
				try {
					mainControl.commands.handle(9, true);
				} catch (Exception e) {
				}
				topicBusy = false;
				return true;

			case 280:
				// Flag 360 runs the same command as id 279, 362 does nothing here, and any other
				// flag opens HelpWindow, passing mainControl only when the help archive exists.
				if (flags == 360) {
					if (mainControl.getEditorView() instanceof SlideEditorPanel) {
						SlideEditorPanel panel = (SlideEditorPanel)mainControl.getEditorView();
						if (panel != null && panel.isPopupActive()) {
							return true;
						}
					}
					mainControl.commands.handle(9, true);
				} else if (flags != 362) {
                    if (!DoorsConfig.fileExistsForType(0, 0, getHelpPath())) {
                        new HelpWindow(null, "关于永中Office 帮助系统");
                    } else {
                        new HelpWindow(mainControl, null, "关于永中Office 帮助系统");
                    }
                }
				return true;

			// The item index selects the action: -1 and 7 recent files, -2, 9, 11 and 12 links
			// from AppConfig keys 12, 2, 40 and 41, 13 feedback, 2 support info, 3 and 4 nothing,
			// 5 e-mail, 6 license, 8 upgrade, and any other index About.
			case 281:
				if (index == -1 || index == 7)
					new RecentFilesDialog(mainControl, mainControl.getFrame()).setVisible(true);
				else if (index == -2)
                    ExternalLinks.openLink(mainControl, AppConfig.get(12));
				else if (index == 9)
                    ExternalLinks.openLink(mainControl, AppConfig.get(2));
				else if (index == 11)
                    ExternalLinks.openLink(mainControl, AppConfig.get(40));
				else if (index == 12)
                    ExternalLinks.openLink(mainControl, AppConfig.get(41));
				else if (index == 13)
					new FeedbackDialog(mainControl, mainControl.getFrame());

				else if (index == 2)
					showSupportInfo();
				else if (index == 3 || index == 4) {
					// 这两项不做处理
				} else if (index == 5) {
					EmailClient.compose();
				} else if (index == 6) {
					showLicenseExpiry();
				} else if (index == 8) {
					launchUpgrade(mainControl, false);
				} else
					new AboutDialog(mainControl, mainControl.getFrame());
				return true;

			case 282:
				new AboutDialog(mainControl, mainControl.getFrame());
				return true;

			case 657:
				if (!AppConfig.isConfigValid()) {
					MessageBox.show("w11549");
					return false;
				}
				UpgradeDialog dlg = new UpgradeDialog(mainControl.getFrame(), mainControl, true, 0, true);
				dlg.show();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Appends each .jar in extPath other than the main jar to pathName, prefixed by ';' when
	 * UIConstants.OS is 0 and ':' otherwise, in File.list order. With pathName "r/main.jar" and
	 * extPath "r/ext" holding a.jar and b.txt, a non-zero OS gives "r/main.jar:r/ext/a.jar". A
	 * missing or unreadable directory returns pathName unchanged.
	 */
	private String buildClassPath(String pathName, String extPath) {
		final File extDir = new File(extPath);

		String[] files = extDir.list();
		if (files != null) {
			String path;
			String separator;
			final boolean windowsFlag = UIConstants.OS == 0;
				separator = windowsFlag ? ";" : ":";
				for (String file : files) {
					if (file.endsWith(".jar") && !file.equals("Yozo_Office.jar")) {
						path = separator + extPath + File.separator + file;
							pathName += path;
					}
				}
		}

		return pathName;
	}

	/**
	 * Builds one command line that starts a JVM with the main jar and the jars of ext and then the
	 * root directory on the classpath, followed by JVM options, the scheme type, msg and the root
	 * path. Pieces are joined without added separators, so msg is passed padded with spaces, as
	 * startHelpProcess does.
	 */
	private String buildCommand(final String msg) {
		StringBuffer buffer = new StringBuffer();
		String yozoRootPath = AppPaths.getPath(7);

		if (yozoRootPath.endsWith(File.separator))
			yozoRootPath = yozoRootPath.substring(0, yozoRootPath.length() - 1);
		final String yozoJarName = yozoRootPath + File.separator + "Yozo_Office.jar";
		final String extPath = yozoRootPath + "/ext";

		String pathName = buildClassPath(yozoJarName, extPath);

			pathName = buildClassPath(pathName, yozoRootPath);

		final boolean windowsFlag = UIConstants.OS == 0;
		if (windowsFlag) {
			final String javaHome = System.getProperty("java.home");

			// ---- Starting the java run time for windows
			if (javaHome != null) {
				buffer.append("\"");
				buffer.append(System.getProperty("java.home"));
				buffer.append(File.separatorChar);
				buffer.append("bin");
				buffer.append(File.separatorChar);
				buffer.append("javaw.exe").append("\" ");
			} else {
				buffer.append("javaw.exe ");
			}

			int lang = 1;
			if (lang == 1)
				buffer.append("-Duser.language=zh -Duser.country=CN");
			else if (lang == 2)
				buffer.append("-Duser.language=zh -Duser.country=TW");
			else if (lang == 3)
				buffer.append("-Duser.language=ja -Duser.country=JP");

			// ---- Building the classpath in the command string
			// using quotes to avoid problems with spaces
				buffer.append(" -cp \".;").append(File.separatorChar).append(pathName).append('"');
		} else if (UIConstants.OS == 1) {
			final String java_home = System.getProperty("java.home");

			// ---- Starting the java run time
			if (java_home != null) {
				buffer.append(System.getProperty("java.home"));
				buffer.append(File.separatorChar);
				buffer.append("bin");
				buffer.append(File.separatorChar);
			}

			buffer.append("java ");
					if (UIConstants.OS_ARCH == 0)
						buffer.append("-Dawt.useSystemAAFontSettings=on ");
				buffer.append("-classpath ").append(File.separatorChar).append(pathName);
		} else{
			buffer.append("java ");
			buffer.append("-classpath ").append(File.separatorChar).append(pathName);
		}

		buffer.append(" -noverify ");

		buffer.append(" -Dsun.java2d.noddraw=true ");

		String runMode = mainControl.getRunMode();
		if (runMode != null) {
			buffer.append("-Dyozo.run.mode=").append(runMode).append(' ');
		}

		if (mainControl.ribbonMode) {
			buffer.append("-Dyozo.run.lf=").append('R').append(' ');
		}
		// getSchemeType supplies its own spacing; buildCommandList relies on it holding two
		// space-separated parts.
		buffer.append(UIConstants.getSchemeType()).append(msg).append(File.separatorChar).append(yozoRootPath);

		return buffer.toString();
	}

	/**
	 * Gives the same launch as buildCommand but as separate arguments for exec(String[]), so paths
	 * with spaces need no quoting; the antialiasing option is always added and no locale options
	 * are set.
	 */
	private List<String> buildCommandList(final String msg)
	{
		List<String> list = new ArrayList<String>();
		StringBuffer buffer = new StringBuffer();
		String yozoRootPath = AppPaths.getPath(7);

		if (yozoRootPath.endsWith(File.separator))
			yozoRootPath = yozoRootPath.substring(0, yozoRootPath.length() - 1);
		final String yozoJarName = yozoRootPath + File.separator + "Yozo_Office.jar";
		final String extPath = yozoRootPath + "/ext";

		String pathName = buildClassPath(yozoJarName, extPath);

		pathName = buildClassPath(pathName, yozoRootPath);

		final String java_home = System.getProperty("java.home");

		// ---- Starting the java run time
		if (java_home != null) {
			buffer.append(System.getProperty("java.home"));
			buffer.append(File.separatorChar);
			buffer.append("bin");
			buffer.append(File.separatorChar);
			buffer.append("java");

			list.add(buffer.toString());
			buffer.setLength(0);
		} else
			list.add("java");

		list.add("-Dawt.useSystemAAFontSettings=on");

		list.add("-classpath");
		list.add(pathName);

		list.add("-noverify");
		list.add("-Dsun.java2d.noddraw=true");
		String runMode = mainControl.getRunMode();
		if (runMode != null) {
			list.add(new StringBuilder("-Dyozo.run.mode=").append(runMode).toString());
		}
		if (mainControl.ribbonMode) {
			list.add("-Dyozo.run.lf=R");
		}

		// The trimmed scheme type is split at its first space into two arguments; text without a
		// space makes substring(0, -1) throw.
		String sType = UIConstants.getSchemeType().trim();
		list.add(sType.substring(0, sType.indexOf(' ')));
		list.add(sType.substring(sType.indexOf(' ')+1));
		list.add(msg.trim());
		list.add(yozoRootPath);

		return list;
	}

	private String getHelpPath(){
		return expandHelpPath(mainControl);
	}

	/**
	 * Replaces each "(?)" found past the first character with "R" in ribbon mode followed by the
	 * run mode, so "H(?).jar" with ribbon mode and run mode "p" becomes "HRp.jar". The path here
	 * holds no token and is returned as written.
	 */
	public static String expandHelpPath(AppContext2 appContext){
		String sb = "HelpFiles/HelpFiles.jar";
		String langstr = "";
		boolean ribbon = appContext.ribbonMode;

		if(ribbon){
			langstr += "R";
		}
		String oInfo = appContext.getRunMode();
		if (oInfo != null) {
			langstr += oInfo;
		}

		String token = "(?)";
		int idx0 = 0;
		while ((idx0 = sb.indexOf(token)) > 0) {
			String before = sb.substring(0, idx0);
			String after = sb.substring(idx0+token.length());
			sb = before + langstr + after;
		}
		return sb;
	}

	/**
	 * With the archive missing, the error is shown unless one is already up. Otherwise help is
	 * minimized through the true stream, the process is started if mainControl reports it not
	 * running, the view is picked by kind (0 sends "Show eio", others "Show macro"), and the topic
	 * is sent, a null topic taking the default for its kind. Any exception ends the sequence
	 * quietly.
	 */
	private void showHelpTopic(String topic, int kind) {

		if (!DoorsConfig.fileExistsForType(0, 0, getHelpPath())){
			if (!errorPending) {
				errorPending = true;
				this.showHelpError();
				errorPending = false;
			}
		} else{

			try {
				sendHelpRequest("Iconfy Screen"); // 最小化

				if (!mainControl.isHelpRunning(false)) {
					// start program
					startHelpProcess(false, " g.p.f ");
					sendHelpCommand((kind == 0) ? "Show eio" : "Show macro");
				} else { // 将帮助窗口推到最前面
					sendHelpCommand((kind == 0) ? "Show eio" : "Show macro");
					sendHelpCommand("Show Again");
				}
				if (topic == null) {
					topic = (kind == 0) ? "Show Topic:永中软件最终用户许可协议"
							: "Show Topic:永中Office 简介";
				}
				sendHelpCommand(topic);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Messages on the false stream end with '$', while sendHelpRequest writes to the true stream
	 * without it; a null stream sends nothing.
	 */
	private void sendHelpCommand(String msg) {
		OutputStream os = mainControl.getHelpStream(false);
		if (os != null) {
			writeToStream(os, new StringBuilder(String.valueOf(msg)).append('$').toString());
		}
	}

	private void sendHelpRequest(String msg) {
		OutputStream os = mainControl.getHelpStream(true);
		if (os != null) {
			writeToStream(os, msg);
		}
	}

	private void showHelpError() {
		if (UIConstants.OS != 1) {
			MessageBox.showMessage(mainControl.getFrame(), "w10599");
		} else {
			MessageBox.showMessage(mainControl.getFrame(), "w11018");
		}
	}

	/**
	 * On OS code 1 the command string is tried first and the argument list from buildCommandList
	 * is used only if that exec fails; other systems use the string alone. attachHelpProcess
	 * returns four ints that are sent as "Show:a,b,c,d,13040," on the stream chosen by
	 * interactive.
	 */
	private void startHelpProcess(boolean interactive, final String msg) throws Exception {
		final String cmd = buildCommand(msg); // build command string

		int[] location = null;
		if(UIConstants.OS == 1){
			Process process = null;
			try{
				process = (Process) Runtime.getRuntime().exec(cmd);
			}catch(Exception e){

			}
			if(process == null){
				List<String> list = buildCommandList(msg);
				String[] daemonArg = new String[list.size()];
				daemonArg = list.toArray(daemonArg);
				process = (Process) Runtime.getRuntime().exec(daemonArg);
			}
			location = mainControl.attachHelpProcess(process, interactive);
		}else{
			Process process = (Process) Runtime.getRuntime().exec(cmd);
			location = mainControl.attachHelpProcess(process, interactive);
		}

		// 将窗口的位置和大小告知帮助进程
			OutputStream os = mainControl.getHelpStream(interactive);
			if (os != null) {
				writeToStream(os, new StringBuilder("Show:").append(location[0]).append(',')
						.append(location[1]).append(',').append(location[2]).append(',').append(location[3])
						.append(',').append(13040).append(',').toString());
			}
	}


	/**
	 * Encodes with TextEncodings.CHARSET_NAME and flushes after each message so the help process
	 * receives it at once; any Throwable is discarded, so a broken stream never reaches callers.
	 */
	private void writeToStream(OutputStream os, String msg) {
		if (os != null) {
			byte[] data;
			try {
				data = msg.getBytes(TextEncodings.CHARSET_NAME);
				os.write(data);
				os.flush();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Always returns this. For id 279, null data runs the menu command; otherwise data is a topic
	 * or an array of topic, section and optional context, sent on the true stream, so {"A","B"}
	 * gives "Show Topic:A,B,$" and a lone "A" gives "Show Topic:A,,$". An array needs at least two
	 * elements.
	 */
	@Override
    public Object doSpecial(int id, int arg, Object data) {
		if (id == 279) {
			if (data == null) {
				superPerform(id, -1, null, 0, 0);
			} else {
				OutputStream os = mainControl.getHelpStream(true);
				if (os != null) {
					Object topic = "", context = null, section = "";
					if (data instanceof Object[]) {
						Object[] objs = (Object[]) data;
						topic = objs[0];
						section = objs[1];
						if (objs.length > 2) {
							context = objs[2];
						}
					} else {
						topic = data;
					}
					if (context == null) {
						writeToStream(os, new StringBuilder("Show Topic:").append(topic)
								.append(',').append(section).append(',').append('$').toString());
					} else {
						writeToStream(os, new StringBuilder("Show Topic:").append(topic)
								.append(',').append(section).append(',').append(context)
								.append(',').append('$').toString());
					}
				}
			}
		} else if (id == 280) {
			// A negative arg shows data as a topic, or opens HelpWindow without the archive; 1
			// opens the macro view with its default topic; 362 shows function help named by a
			// String data or by the default 关于函数.
			if (arg < 0) {
				if (!DoorsConfig.fileExistsForType(0, 0, getHelpPath())) {
					new HelpWindow(null, "从网站获取技术支持");
				} else {
					showHelpTopic((String) data, 0);
				}
			} else if (arg == 1) {
				showHelpTopic(null, 1);
			} else if (arg == 362) { // 提供各个模块的函数功能帮助信息
				if (!DoorsConfig.fileExistsForType(0, 0, getHelpPath())) {
					new HelpWindow(null, (data instanceof String) ? ((String) data)
							: "关于函数");
				} else {
					showHelpTopic("Show Topic:"
							+ ((data instanceof String) ? ((String) data)
									: "关于函数"), 0);
				}
			}
		} else if (id == 61) {
			// Id 61 sends "YK_<arg>$" to both help streams, so arg 3 gives "YK_3$"; writeToStream
			// skips a null stream.
			String quit = new StringBuilder("YK_").append(arg).append('$').toString();
			OutputStream os = mainControl.getHelpStream(true);
			writeToStream(os, quit);
			os = mainControl.getHelpStream(false);
			writeToStream(os, quit);
		}
		return this;
	}

	/**
	 * Returns whether the upgrader was started. The target is <root>/Upgrade/Upgrade.exe on OS
	 * code 0 or Upgrade.jar run with java -jar on OS code 1; any other OS code, or a missing
	 * target, returns false.
	 */
	public static boolean launchUpgrade(AppContext2 appContext, boolean isSilence) {
		StringBuffer buffer = new StringBuffer();

		String appPath = AppPaths.getPath(7);

		if (appPath.endsWith(File.separator))
			appPath = appPath.substring(0, appPath.length() - 1);
		appPath += File.separator + "Upgrade" + File.separator;

		final boolean windows = UIConstants.OS == 0;

		if (windows) {
			String home = AppPaths.getPath(7);
			if (home == null || home.length() == 0) {
				if(!isSilence){
					MessageBox.show("w11549");
				}
				return false;
			}
			appPath += ("Upgrade" + ".exe");
		} else if (UIConstants.OS == 1) {
			if (System.getProperty("java.home") != null) {
				buffer.append("\"");
				buffer.append(System.getProperty("java.home"));
				buffer.append(File.separatorChar);
				buffer.append("bin");
				buffer.append(File.separatorChar);
				buffer.append("java\" ");
			} else
				buffer.append("java ");

			buffer.append(" -jar");
			buffer.append(" -noverify ");
			appPath += ("Upgrade.jar");
		}


		// An update.ini beside the target starts UpdateListener before the launch, even when the
		// target itself is missing.
		String n = appPath.substring(0, appPath.lastIndexOf(File.separator));
		n += File.separator + "update.ini";
		File f = new File(n);
		if (f.exists()) {
			UpdateListener.startListener();
		}

		if (new File(appPath).exists()) {
			if (windows) {
				// Silent launches pass "-1" when AppConfig key 26 equals "13" and "-" plus the run
				// mode otherwise; interactive launches pass no argument.
				if (isSilence) {
					if ("13".equals(AppConfig.get(26))
							) {
						return ENativeMethods.shellExe(40, "open", appPath, "-1", 1);
					} else {
						return ENativeMethods.shellExe(40, "open", appPath, "-" + appContext.getRunMode(), 1);
					}
				} else
					return ENativeMethods.shellExe(40, "open", appPath, "", 1);
			}

			if (UIConstants.OS == 1) {
				String command = "\"" + appPath + "\"";
				if (isSilence) {
					command += ( " -" + appContext.getRunMode());
				}
				buffer.append(command);

				try {
					// The command runs with a trailing '&' from a temporary sh script, so waitFor
					// returns once the script has spawned the upgrader rather than when it
					// finishes; the script is deleted at JVM exit.
					File fle = File.createTempFile(".upgrade", ".sh");
					fle.deleteOnExit();
					PrintWriter out = new PrintWriter(fle);
					out.print("#!/bin/sh\n");
					out.print(buffer + " &\n");
					out.close();

					String shell = "sh " + DocumentFileKit.canonicalPathOf(fle);
					Runtime r = Runtime.getRuntime();
					Process p = r.exec(shell);
					p.waitFor();
				} catch (Exception e) {
					ErrorLog.log(e);
					return false;
				}

				return true;
			}

			return false;
		} else
			return false;
	}

}
