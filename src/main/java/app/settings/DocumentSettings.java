package app.settings;

import emo.system.ActionInfo;
import emo.system.ActivationManager;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * 应用程序的选项：视图、编辑、保存、拼写检查、打印、启动等各页的设置。每项设置以一个键存放，
 * 改动随即写入用户配置目录下的 settings.properties，下次启动时读回。没有存过的项取其缺省值。
 * <p>
 * 授权与激活的状态不在这里存放：它们来自授权检查本身。
 */
public class DocumentSettings {

	/** 设置文件 */
	private static final File FILE = new File(AppPaths.getPath(4) + File.separatorChar + "UserConfig" + File.separatorChar
		+ "settings.properties");

	/** 全程序共用的一份设置 */
	private static DocumentSettings shared;

	private final Properties values = new Properties();

	/** 存放设置的文件 */
	private final File file;

	DocumentSettings(File file) {
		this.file = file;
		load();
	}

	/** 全程序共用的设置 */
	public static synchronized DocumentSettings getInstance() {
		if (shared == null) {
			shared = new DocumentSettings(FILE);
		}
		return shared;
	}

	/** 对象所用的设置：设置本身，或上下文的设置；其他对象用共用的设置 */
	public static DocumentSettings fromObject(Object owner) {
		if (owner instanceof DocumentSettings) {
			return (DocumentSettings) owner;
		}
		if (owner instanceof AppContext2 && ((AppContext2) owner).getOptions() != null) {
			return ((AppContext2) owner).getOptions();
		}
		return getInstance();
	}

	// ---- 存取 ----

	private void load() {
		if (!file.isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			// an unreadable file leaves every setting at its default
		}
	}

	/** 把设置写入文件 */
	public void save() {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "settings");
		} catch (IOException e) {
			// the change stays in effect for this session
		}
	}

	private synchronized void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else if (value instanceof Color) {
			values.setProperty(key, Integer.toString(((Color) value).getRGB()));
		} else {
			values.setProperty(key, value.toString());
		}
		save();
	}

	// ---- 内容主控密码 ----

	/** 主控密码的键：scope 为 null 时是全程序的一份，否则是该名下的一份 */
	private static String masterKey(String scope) {
		return scope == null ? "masterPassword" : "masterPassword." + scope;
	}

	/** 设置内容主控密码，只存其 SHA-256 摘要；password 为 null 时清除 */
	public void setMasterPassword(Object context, String scope, String password) {
		String digest = null;
		if (password != null) {
			try {
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
				StringBuilder sb = new StringBuilder(hash.length * 2);
				for (byte b : hash) {
					sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
				}
				digest = sb.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		put(masterKey(scope), digest);
	}

	/** 该名下内容主控密码的摘要，没有设置时为 null */
	public String getMasterPassword(Object context, String scope) {
		return text(masterKey(scope), null);
	}

	/** 该名下或全程序是否设置了内容主控密码 */
	public synchronized boolean hasMasterPassword(Object context, String scope) {
		return values.containsKey(masterKey(scope)) || values.containsKey(masterKey(null));
	}

	// ---- 各类文档的保存与保护选项（mode 为文档类型）----

	/** 该类文档的某项保存选项的键 */
	private static String docKey(String name, int mode) {
		return name + "." + mode;
	}

	/** 是否建议以只读方式打开 */
	public boolean isDocOptionSet(Object context, int mode) {
		return bool(docKey("readOnlyRecommended", mode), false);
	}

	public void setDocOptionSet(Object context, int mode, boolean value) {
		put(docKey("readOnlyRecommended", mode), value);
	}

	/** 是否保护表单 */
	public boolean isSecured(Object context, int mode) {
		return bool(docKey("formProtect", mode), false);
	}

	public void setSecured(Object context, int mode, boolean value) {
		put(docKey("formProtect", mode), value);
	}

	/** 打开密码，没有时为 null */
	public String getSubject(Object context, int mode) {
		return text(docKey("openPassword", mode), null);
	}

	/** 设置打开密码；空串清除它 */
	public void setDocumentTitle(Object context, int mode, String password) {
		put(docKey("openPassword", mode), password == null || password.length() == 0 ? null : password);
	}

	/** 修改密码，没有时为 null */
	public String getComments(Object context, int mode) {
		return text(docKey("modifyPassword", mode), null);
	}

	/** 设置修改密码；空串清除它 */
	public void setSubject(Object context, int mode, String password) {
		put(docKey("modifyPassword", mode), password == null || password.length() == 0 ? null : password);
	}

	/** 主控禁止操作的密码，没有时为 null */
	public String getKeywords(Object context, int mode) {
		return text(docKey("forbidPassword", mode), null);
	}

	/** 设置主控禁止操作的密码；空串清除它 */
	public void setComments(Object context, int mode, String password) {
		put(docKey("forbidPassword", mode), password == null || password.length() == 0 ? null : password);
	}

	/** 保护密码，没有时为 null */
	public String getCompany(Object context, int mode) {
		return text(docKey("protectPassword", mode), null);
	}

	/** 设置保护密码；空串清除它 */
	public void setKeywords(Object context, int mode, String password) {
		put(docKey("protectPassword", mode), password == null || password.length() == 0 ? null : password);
	}

	/** 主控禁止操作是否生效：设有禁止操作的密码 */
	public boolean hasEditableContent(Object context, int mode) {
		return getKeywords(context, mode) != null;
	}

	/** 文档是否受保护而只读：设有保护密码 */
	public boolean isReadOnly(Object context, int mode) {
		return getCompany(context, mode) != null;
	}

	/** 设置该类文档的纸张方向 */
	public void setOrientation(Object context, int mode, int orientation) {
		put(docKey("docOrientation", mode), orientation);
	}

	/** 设置该类文档每页的行数限制 */
	public void setLineLimit(Object context, int mode, int limit) {
		put(docKey("lineLimit", mode), limit);
	}

	private synchronized String text(String key, String def) {
		return values.getProperty(key, def);
	}

	private boolean bool(String key, boolean def) {
		String v = text(key, null);
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	private int integer(String key, int def) {
		String v = text(key, null);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private float decimal(String key, float def) {
		return (float) real(key, def);
	}

	private double real(String key, double def) {
		String v = text(key, null);
		try {
			return v == null ? def : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Color color(String key, Color def) {
		String v = text(key, null);
		try {
			return v == null ? def : new Color(Integer.parseInt(v.trim()), true);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 重新读入设置文件 */
	public synchronized void applyStartupSettings() {
		values.clear();
		load();
	}

	// ---- 授权：来自授权检查 ----

	/** Whether the proxy is on, as setProxy stores it. */
	public boolean isActivated() {
		return bool("proxyEnabled", false);
	}

	public boolean isRegisteredCopy() {
		return ActivationManager.checkActivation();
	}

	public boolean isEvaluationCopy() {
		return !isRegisteredCopy();
	}

	/** 授权检查始终生效 */
	public boolean isLicenseEnabled() {
		return true;
	}

	/** The proxy's host:port, as setProxy stores it. */
	public String getLicenseType() {
		return text("proxyHost", "");
	}

	public String getLicenseInfo() {
		return isRegisteredCopy() ? "\u5df2\u6fc0\u6d3b" : "\u672a\u6fc0\u6d3b";
	}

	// ---- 按编号存放的数值 ----


	public static int getTableIndex() {
		return getInstance().integer("tableIndex", 0);
	}

	public static String getCustomListKey() {
		return getInstance().text("customListKey", null);
	}

	/** 某一视图方式的显示比例 */
	public int getStyleAt(int mode) {
		return integer("zoom." + mode, 100);
	}

	// ---- 用户 ----

	/** 改用户名，交回原来的名字 */
	public String setUserName(Object context, String name) {
		String old = getUserName();
		put("userName", name);
		return old;
	}

	// ---- 文件关联与链接 ----

	public void setOpenAssociation(Object context, boolean associated, boolean rtf, int type, boolean linked, boolean rtfLinked) {
		put("openAssociated." + type, associated);
		put("openRtfAssociated", rtf);
		put("linkedTo." + type, linked);
		put("rtfLinked", rtfLinked);
	}

	/** 重新读入设置，让视图按它们重画；交回设置的项数 */
	public int refreshView(Object context) {
		applyStartupSettings();
		return values.size();
	}

	// ---- 受保护文档中的操作 ----

	/** 请用户确认对受保护文档的操作；没有显示器时不允许 */
	public boolean confirmAction(Object document, int objectId, String action) {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		return JOptionPane.showConfirmDialog(null, "\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u662f\u5426\u6267\u884c\u201c" + action
			+ "\u201d\uff1f", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** 记下对象上某类操作是否允许；交回对象的编号 */
	public int performAction(Object document, int objectId, int operation, boolean allow) {
		put("action." + objectId + "." + operation, allow);
		return objectId;
	}

	/** 记下对象上执行过的命名操作；交回对象的编号 */
	public int performNamedAction(Object document, int objectId, String action) {
		put("action." + objectId + "." + action, true);
		return objectId;
	}

	public String getDefaultFontName() {
		return text("defaultLatinFont", "Times New Roman");
	}

	public int getDefaultFontSizePx() {
		return integer("defaultFontSize", 12);
	}

	public boolean isStartPageEnabled() {
		return bool("startPageEnabled", true);
	}

	public void setReadOnly(boolean value) {
		put("readOnly", value);
	}

	public boolean getReadOnly() {
		return bool("readOnly", false);
	}

	public int getRowSpacing() {
		return integer("rowSpacing", 1);
	}

	public boolean isShowTips() {
		return bool("showTips", true);
	}

	public int getMinDigits() {
		return integer("minDigits", 1);
	}

	public boolean isMaximized() {
		return bool("maximized", false);
	}

	public boolean isTrackChanges2() {
		return bool("trackChanges", false);
	}

	public int getTextLockMode() {
		return integer("textLockMode", 0);
	}

	public boolean isAllowDrag() {
		return bool("allowDrag", true);
	}

	public boolean isAllowDrop() {
		return bool("allowDrop", true);
	}

	public boolean isSnapEnabled() {
		return bool("snapToGrid", true);
	}

	public int getRotation() {
		return integer("rotation", 0);
	}

	public boolean isFrozen(Object document) {
		return bool("frozen", false);
	}

	public boolean isRightToLeft() {
		return bool("rightToLeft", false);
	}

	public int getDisplayMode() {
		return integer("displayMode", 0);
	}

	public int getPromptMode() {
		return integer("promptMode", 0);
	}

	public boolean isOfficePrompt() {
		return bool("officePrompt", false);
	}

	public boolean isAutoRecalc(Object document) {
		return bool("autoRecalc", true);
	}

	public int getTabWidth(Object document) {
		return integer("tabWidth", 100);
	}

	public double getScaleFactor(Object document) {
		return real("scaleFactor", 0.001);
	}

	public void setOnlineMode(boolean value) {
		put("onlineMode", value);
	}

	public boolean isOnlineMode() {
		return bool("onlineMode", false);
	}

	public boolean getRegFlag47() {
		return bool("regFlag47", false);
	}

	public boolean isRulerVisible(Object context, int index) {
		return bool("rulerVisible" + "." + index, true);
	}

	public boolean isAutoRunAllowed(Object context, Object target1) {
		return bool("autoRunAllowed", false);
	}

	public boolean isToolbarVisible() {
		return bool("showToolbar", true);
	}

	public boolean isDocAutoRun(Object context) {
		return bool("docAutoRun", false);
	}

	public boolean isCompact() {
		return bool("compact", false);
	}

	public boolean isShowBorder() {
		return bool("showBorder", false);
	}

	public boolean isRecalcPending() {
		return bool("recalcPending", false);
	}

	public boolean isEnabledForMode(int index) {
		return bool("enabledForMode" + "." + index, true);
	}

	public boolean isShowingFormulas() {
		return bool("showFormulas", false);
	}

	public boolean isShowTitleBar() {
		return bool("showTitleBar", true);
	}

	public boolean isShowScrollbar() {
		return bool("showScrollbar", true);
	}

	public boolean isFullScreen2() {
		return bool("fullScreen", false);
	}

	public void setNewAppIconInCell(Object context, Object target1, boolean value) {
		put("newAppIconInCell", value);
	}

	public void setStatusBarVisible(Object context, boolean value, int index) {
		put("showTips", value);
	}

	public void setStatusBar(boolean value) {
		put("showStatusBar", value);
	}

	public void setDisplayMode(int value) {
		put("displayMode", value);
	}

	public void applyRowHeight(Object context, int value) {
		put("rowSpacing", value);
	}

	public void setKerning(boolean value) {
		put("kerning", value);
	}

	public void setHinting(boolean value) {
		put("hinting", value);
	}

	public void setHorizontalScrollBarVisible(Object context, boolean value, int index) {
		put("horizontalBar" + "." + index, value);
	}

	public void setVerticalScrollBarVisible(Object context, boolean value, int index) {
		put("verticalBar" + "." + index, value);
	}

	public void setRulerShown(Object context, boolean value, int index) {
		put("enabledForMode" + "." + index, value);
	}

	public void setGridlineColor(Object context, Color value) {
		put("gridColor", value);
	}

	public void setGridlinesVisible(Object context, boolean value) {
		put("showGridlines", value);
	}

	public void setHeadersVisible(Object context, boolean value) {
		put("showHeaders", value);
	}

	public void setSheetTabsVisible(Object context, boolean value) {
		put("sheetTabsVisible", value);
	}

	public void setZeroValuesVisible(Object context, boolean value) {
		put("showZeros", value);
	}

	public void setFormulasVisible(Object context, boolean value) {
		put("showFormulas", value);
	}

	public void setPageBreaksVisible(Object context, boolean value) {
		put("pageBreaksVisible", value);
	}

	public void setObjectsVisible(Object context, boolean value) {
		put("objectsVisible", value);
	}

	public void setCommentDisplay(Object context, int value) {
		put("commentDisplay", value);
	}

	/** 是否显示对象（setObjectsVisible 所存；未设时显示） */
	public boolean isObjectsVisible(Object context) {
		return bool("objectsVisible", true);
	}

	/** 批注的显示方式（setCommentDisplay 所存）：0 不显示，1 只显示标识符，2 批注和标识符 */
	public int getCommentDisplay() {
		return integer("commentDisplay", 1);
	}

	public void setBookmarksVisible(Object context, boolean value) {
		put("bookmarkVisible", value);
	}

	public void setFieldMarksVisible(Object context, boolean value) {
		put("fieldMarksVisible", value);
	}

	public void setTabMarksVisible(Object context, boolean value) {
		put("tabMarksVisible", value);
	}

	public void setSpaceMarksVisible(Object context, boolean value) {
		put("spaceMarksVisible", value);
	}

	public void setParagraphMarksVisible(Object context, boolean value) {
		put("paragraphMarksVisible", value);
	}

	public void setHiddenTextVisible(Object context, boolean value) {
		put("hiddenTextVisible", value);
	}

	public void setControlCharsVisible(Object context, boolean value) {
		put("controlCharsVisible", value);
	}

	public void setTextBoundariesVisible(Object context, boolean value) {
		put("textBoundariesVisible", value);
	}

	public void setWrapToWindow(Object context, boolean value) {
		put("wrapToWindow", value);
	}

	public void setPopupMenuButton(boolean value) {
		put("popupMenuButton", value);
	}

	public void setEndWithBlackSlide(boolean value) {
		put("endWithBlackSlide", value);
	}

	public void setRightClickMenu(boolean value) {
		put("rightClickMenu", value);
	}

	public void setSlideLayoutPane(Object context, boolean value) {
		put("slideLayoutPane", value);
	}

	// ---- 上面各项显示设置的读取（读回对应 set 方法所存的值）----

	public boolean isFieldMarksVisible() {
		return bool("fieldMarksVisible", false);
	}

	public boolean isTabMarksVisible() {
		return bool("tabMarksVisible", false);
	}

	public boolean isSpaceMarksVisible() {
		return bool("spaceMarksVisible", false);
	}

	public boolean isControlCharsVisible() {
		return bool("controlCharsVisible", false);
	}

	public boolean isWrapToWindow() {
		return bool("wrapToWindow", false);
	}

	public boolean isPopupMenuButton() {
		return bool("popupMenuButton", true);
	}

	public boolean isEndWithBlackSlide() {
		return bool("endWithBlackSlide", true);
	}

	public boolean isRightClickMenu() {
		return bool("rightClickMenu", true);
	}

	public boolean isSlideLayoutPane() {
		return bool("slideLayoutPane", true);
	}

	public boolean isBackupEnabled() {
		return bool("backupEnabled", true);
	}

	public boolean isPropertiesPrompt() {
		return bool("propertiesPrompt", false);
	}

	public boolean isMacroRunSave() {
		return bool("macroRunSave", false);
	}

	public boolean isAutoCompress() {
		return bool("autoCompress", false);
	}

	public int getSaveInterval(Object context) {
		return integer("saveInterval", 10);
	}

	public boolean isFormTextSave() {
		return bool("formTextSave", false);
	}

	public int getSendType() {
		return integer("sendType", 0);
	}

	public int getSaveType() {
		return integer("saveType", 0);
	}

	public boolean isClosePrompt() {
		return bool("closePrompt", true);
	}

	public boolean isKeepOfficeFormat() {
		return bool("keepOfficeFormat", true);
	}

	public boolean isSendCurrentOnly() {
		return bool("sendCurrentOnly", false);
	}

	public String getFileLocation(int index) {
		return text("fileLocation" + "." + index, null);
	}

	public boolean isOpenAssociated(Object context, int index) {
		return bool("openAssociated" + "." + index, false);
	}

	public boolean isOpenRtfAssociated(Object context) {
		return bool("openRtfAssociated", false);
	}

	public boolean isHistoryEnabled(Object context) {
		return bool("historyEnabled", true);
	}

	public boolean isRenameOnSaveAs() {
		return bool("renameOnSaveAs", false);
	}

	public void setBackupEnabled(boolean value) {
		put("backupEnabled", value);
	}

	public void setPropertiesPrompt(Object context, boolean value) {
		put("propertiesPrompt", value);
	}

	public void setMacroRunSave(boolean value) {
		put("macroRunSave", value);
	}

	public void setAutoCompress(boolean value) {
		put("autoCompress", value);
	}

	public void setClosePrompt(boolean value) {
		put("closePrompt", value);
	}

	public void setSendCurrentOnly(boolean value) {
		put("sendCurrentOnly", value);
	}

	public void setKeepOfficeFormat(boolean value) {
		put("keepOfficeFormat", value);
	}

	public void setSaveType(int value) {
		put("saveType", value);
	}

	public void setTimedSave(Object context, boolean value) {
		put("timedSave", value);
	}

	public void setSaveInterval(Object context, int value) {
		put("saveInterval", value);
	}

	public void setFormTextSave(boolean value) {
		put("formTextSave", value);
	}

	public void setHistoryEnabled(Object context, boolean value) {
		put("historyEnabled", value);
	}

	public void setRenameOnSaveAs(boolean value) {
		put("renameOnSaveAs", value);
	}

	public boolean isCheckUpdates() {
		return bool("checkUpdates", true);
	}

	public boolean isSyncScroll() {
		return bool("syncScroll", false);
	}

	public boolean isAskBeforeSave() {
		return bool("askBeforeSave", true);
	}

	public boolean isShowGridlines() {
		return bool("showGridlines", true);
	}

	public boolean isShowRulers() {
		return bool("showRulers", true);
	}

	public boolean isAutoSpell() {
		return bool("autoSpell", true);
	}

	public boolean isPrintDraft() {
		return bool("printDraft", false);
	}

	public boolean isSoftBreak() {
		return bool("softBreak", false);
	}

	public boolean isWrapText() {
		return bool("wrapText", false);
	}

	public boolean isFitToPage() {
		return bool("fitToPage", false);
	}

	public boolean isCompactView() {
		return bool("compactView", false);
	}

	public void setBalloonMode(int value) {
		put("balloonMode", value);
	}

	public void setMarkupMode(int value) {
		put("markupMode", value);
	}

	public boolean isGridlinesShown(Object context) {
		return bool("showGridlines", true);
	}

	public int getBreakBin() {
		return integer("breakBin", 0);
	}

	public int getBreakBinSub() {
		return integer("breakBinSub", 0);
	}

	public int getHorAlignType() {
		return integer("horAlignType", 0);
	}

	public int getHorAlignTo() {
		return integer("horAlignTo", 0);
	}

	public int getVerAlignType() {
		return integer("verAlignType", 0);
	}

	public int getVerAlignTo() {
		return integer("verAlignTo", 0);
	}

	public float getHorPercentValue() {
		return decimal("horPercentValue", 0f);
	}

	public float getVerPercentValue() {
		return decimal("verPercentValue", 0f);
	}

	public int getHorAlignNewType() {
		return integer("horAlignNewType", 0);
	}

	public int getVerAlignNewType() {
		return integer("verAlignNewType", 0);
	}

	public int getNewHorAlignTo() {
		return integer("newHorAlignTo", 0);
	}

	public int getNewVerAlignTo() {
		return integer("newVerAlignTo", 0);
	}

	public boolean isMovedByText() {
		return bool("movedByText", true);
	}

	public boolean isAnchorLock() {
		return bool("anchorLock", false);
	}

	public boolean isTableLayout() {
		return bool("tableLayout", false);
	}

	public int getWrapTextType() {
		return integer("wrapTextType", 0);
	}

	public float getLevelUp() {
		return decimal("levelUp", 0f);
	}

	public float getLevelDown() {
		return decimal("levelDown", 0f);
	}

	public float getLevelLeft() {
		return decimal("levelLeft", 0f);
	}

	public float getLevelRight() {
		return decimal("levelRight", 0f);
	}

	public int getEditorType() {
		return integer("editorType", 0);
	}

	public void setCalcMode(Object context, int value) {
		put("calcMode", value);
	}

	public void setRecalcBeforeSave(boolean value) {
		put("recalcBeforeSave", value);
	}

	public void setFormulaAutoComplete(boolean value) {
		put("formulaAutoComplete", value);
	}

	public void setR1C1Style(Object context, boolean value) {
		put("r1C1Style", value);
	}

	public void setGetPivotDataEnabled(boolean value) {
		put("getPivotDataEnabled", value);
	}

	public int getPageDelay() {
		return integer("pageDelay", 3);
	}

	public int getStartupMode() {
		return integer("startupMode", 0);
	}

	public boolean getFlag5_22() {
		return bool("flag5_22", false);
	}

	public String getUserName() {
		return text("userName", System.getProperty("user.name"));
	}

	public String getUserInitials() {
		return text("userInitials", "");
	}

	public String getUserTitle() {
		return text("userTitle", "");
	}

	public void setPageDelay(int value) {
		put("pageDelay", value);
	}

	public void setFlag5_22(boolean value) {
		put("flag5_22", value);
	}

	public void setStartupMode(int value) {
		put("startupMode", value);
	}

	public void setLoadOnStartup(boolean value) {
		put("loadOnStartup", value);
	}

	public void setShowSplash(boolean value) {
		put("showSplash", value);
	}

	public void setUserInitials(String value) {
		put("userInitials", value);
	}

	public void setUserTitle(String value) {
		put("userTitle", value);
	}

	public boolean isIgnoreWithNumbers() {
		return bool("ignoreWithNumbers", true);
	}

	public boolean isIgnoreInitialCaps() {
		return bool("ignoreInitialCaps", false);
	}

	public boolean isIgnoreMixedCase() {
		return bool("ignoreMixedCase", false);
	}

	public boolean isMarkRepeated() {
		return bool("markRepeated", true);
	}

	public boolean isCompoundHint() {
		return bool("compoundHint", false);
	}

	public boolean isIgnoreAllCaps() {
		return bool("ignoreAllCaps", true);
	}

	public boolean isIgnoreInternet() {
		return bool("ignoreInternet", true);
	}

	public boolean isCaseSensitive() {
		return bool("caseSensitive", false);
	}

	public boolean isSuggestCorrections() {
		return bool("suggestCorrections", true);
	}

	public boolean isRemindEnabled() {
		return bool("remindEnabled", true);
	}

	public boolean isConfirmOnClose() {
		return bool("confirmOnClose", true);
	}

	public boolean isNotifyEnabled() {
		return bool("notifyEnabled", true);
	}

	public boolean isAutoRecover(int index) {
		return bool("autoRecover" + "." + index, true);
	}

	public int getAutoRecoverInterval(int index) {
		return integer("autoRecoverInterval" + "." + index, 10);
	}

	public boolean getFlag37() {
		return bool("flag37", false);
	}

	public int getZoomMode() {
		return integer("zoomMode", 100);
	}

	public boolean isOpenLast() {
		return bool("openLast", false);
	}

	public boolean isAutoCorrect2() {
		return bool("autoCorrect2", true);
	}

	public void setRemindEnabledForAll(Object context, boolean value) {
		put("remindEnabled", value);
	}

	public void setConfirmOnClose(boolean value) {
		put("confirmOnClose", value);
	}

	public void setNotifyEnabled(boolean value) {
		put("notifyEnabled", value);
	}

	public void setAutoCorrect2(boolean value) {
		put("autoCorrect2", value);
	}

	public void setOpenLast(boolean value) {
		put("openLast", value);
	}

	public void setZoomMode(int value) {
		put("zoomMode", value);
	}

	/** 记下工作表最近切换到的视图：0 普通视图，1 页面视图 */
	public void setToggle(int viewKind) {
		put("sheetViewKind", viewKind);
	}

	public void setAutoRecover(int index, boolean value) {
		put("autoRecover" + "." + index, value);
	}

	public void setAutoRecoverInterval(int index, int value) {
		put("autoRecoverInterval" + "." + index, value);
	}

	public void setFlag37(boolean value) {
		put("flag37", value);
	}

	public boolean getRegFlag46() {
		return bool("regFlag46", false);
	}

	public int getRegValue10(int index) {
		return integer("regValue10" + "." + index, 0);
	}

	public int getRegValue41() {
		return integer("regValue41", 0);
	}

	public int getRegValue40() {
		return integer("regValue40", 0);
	}

	public String getRegCode() {
		return text("regCode", null);
	}

	public boolean isStartupEnabled() {
		return bool("startupEnabled", true);
	}

	public boolean isSaveOnExit() {
		return bool("saveOnExit", false);
	}

	public int getCreateAppType() {
		return integer("createAppType", 0);
	}

	public int getUndoLimit() {
		return integer("undoLimit", 100);
	}

	public boolean isSmartTags() {
		return bool("smartTags", true);
	}

	public boolean isDuplexFront() {
		return bool("duplexFront", false);
	}

	public boolean isDuplexBack() {
		return bool("duplexBack", false);
	}

	public boolean getAutoSaveTimer(Object target) {
		return bool("autoSaveTimer", false);
	}

	public boolean isLinkedTo(Object context, int index) {
		return bool("linkedTo" + "." + index, false);
	}

	public boolean isRtfLinked(Object context) {
		return bool("rtfLinked", false);
	}

	public String getStringOption(int index) {
		return text("stringOption" + "." + index, null);
	}

	public boolean isKerning() {
		return bool("kerning", false);
	}

	public boolean isHinting() {
		return bool("hinting", true);
	}

	public boolean isShowDialogs() {
		return bool("showDialogs", true);
	}

	public int getDefaultColumnWidth() {
		return integer("defaultColumnWidth", 8);
	}

	public int getMeasureUnit() {
		return integer("measureUnit", 0);
	}

	public int getAutoSaveInterval() {
		return integer("autoSaveInterval", 10);
	}

	public void setStartupEnabled(boolean value) {
		put("startupEnabled", value);
	}

	public void setSaveOnExit(Object context, boolean value) {
		put("saveOnExit", value);
	}

	public void setCreateAppType(int value) {
		put("createAppType", value);
	}

	public void setSmartTags(boolean value) {
		put("smartTags", value);
	}

	public void setUndoLimit(int value) {
		put("undoLimit", value);
	}

	public void setAutoSaveInterval(int value) {
		put("autoSaveInterval", value);
	}

	public void setDuplexFront(boolean value) {
		put("duplexFront", value);
	}

	public void setDuplexBack(boolean value) {
		put("duplexBack", value);
	}

	public void setDefaultColumnWidth(int value) {
		put("defaultColumnWidth", value);
	}

	public void setShowDialogs(boolean value) {
		put("showDialogs", value);
	}

	public String getServerHost() {
		return text("serverHost", "");
	}

	public void setServerHost(String value) {
		put("serverHost", value);
	}

	public int getFrequency() {
		return integer("frequency", 7);
	}

	public boolean isAutoUpgrade() {
		return bool("autoUpgrade", false);
	}

	public void setFrequency(int value) {
		put("frequency", value);
	}

	public void setAutoUpgrade(boolean value) {
		put("autoUpgrade", value);
	}

	/** 缺省字号，以 1/20 磅计 */
	public int getScaledFontSize() {
		return integer("defaultFontSize", 12) * getFontSizeScale();
	}

	/** 字号以 1/20 磅计：除以它得磅数 */
	public int getFontSizeScale() {
		return 20;
	}

	public String getDefaultCjkFont() {
		return text("defaultCjkFont", "\u5b8b\u4f53");
	}

	public int getDefaultSheetCount() {
		return integer("defaultSheetCount", 3);
	}

	public void setDefaultSheetCount(int value) {
		put("defaultSheetCount", value);
	}

	public void setDefaultLatinFont(String value) {
		put("defaultLatinFont", value);
	}

	public void setDefaultFontSize(int value) {
		put("defaultFontSize", value);
	}

	public void setDefaultCjkFont(String value) {
		put("defaultCjkFont", value);
	}

	public boolean isShowZeros() {
		return bool("showZeros", true);
	}

	public int getLeftMargin() {
		return integer("leftMargin", 0);
	}

	public int getTopMargin() {
		return integer("topMargin", 0);
	}

	public int getCount87() {
		return integer("count87", 0);
	}

	public boolean isAutoFit() {
		return bool("autoFit", true);
	}

	public boolean isShowHeaders() {
		return bool("showHeaders", true);
	}

	public boolean isShowComments() {
		return bool("showComments", true);
	}

	public boolean isPrintGrid() {
		return bool("printGrid", false);
	}

	public int getPrintScale() {
		return integer("printScale", 100);
	}

	public boolean isShowPageNumber() {
		return bool("showPageNumber", true);
	}

	public boolean isPrintBackground2() {
		return bool("printBackground2", false);
	}

	public boolean isShowStatusBar() {
		return bool("showStatusBar", true);
	}

	public boolean getFlag36() {
		return bool("flag36", false);
	}

	public boolean getFlag50() {
		return bool("flag50", false);
	}

	public boolean getFlag69_6() {
		return bool("flag69_6", false);
	}

	public boolean getFlag69_9() {
		return bool("flag69_9", false);
	}

	public void setTrackChanges(Object context, boolean value) {
		put("trackChanges", value);
	}

	public void setAutoFit(boolean value) {
		put("autoFit", value);
	}

	public void setShowHeaders(boolean value) {
		put("showHeaders", value);
	}

	public void setShowFormulas(boolean value) {
		put("showFormulas", value);
	}

	public void setShowComments(boolean value) {
		put("showComments", value);
	}

	public void setShowZeros(boolean value) {
		put("showZeros", value);
	}

	public void setLeftMargin(int value) {
		put("leftMargin", value);
	}

	public void applyPrintScale(Object context, boolean value, int index) {
		put("printScale" + "." + index, value);
	}

	public void setCount87(int value) {
		put("count87", value);
	}

	public void setShowPageNumber(boolean value) {
		put("showPageNumber", value);
	}

	public void setPrintBackground2(boolean value) {
		put("printBackground2", value);
	}

	public void setFlag36(boolean value) {
		put("flag36", value);
	}

	public void setFlag50(boolean value) {
		put("flag50", value);
	}

	public void setDecimalPlaces(int value) {
		put("decimalPlaces", value);
	}

	public void setTopMargin(int value) {
		put("topMargin", value);
	}

	public void applyAlignment(Object context, int value) {
		put("alignment", value);
	}

	public void setSnapToGrid(Object context, boolean value) {
		put("snapToGrid", value);
	}

	public void setDocAutoRun(Object context, boolean value) {
		put("docAutoRun", value);
	}

	public void setAutoRunAllowed(Object context, Object target1, boolean value) {
		put("autoRunAllowed", value);
	}

	public void setWrapText(Object context, boolean value) {
		put("wrapText", value);
	}

	public void setPageViewEnabled(Object context, boolean value) {
		put("pageViewEnabled", value);
	}

	public void setIndentEnabled(Object context, boolean value) {
		put("indentEnabled", value);
	}

	public void setPrintGridlines(Object context, boolean value) {
		put("printGrid", value);
	}

	public void applyCellFlag(Object context, boolean value) {
		put("cellFlag", value);
	}

	public void applyCurrentItem(Object context, boolean value) {
		put("currentItem", value);
	}

	public boolean isMoveEnabled() {
		return bool("moveEnabled", true);
	}

	public boolean isCopyEnabled() {
		return bool("copyEnabled", true);
	}

	public boolean isResizeChecked() {
		return bool("resizeChecked", false);
	}

	public boolean isAutoFilterEnabled() {
		return bool("autoFilterEnabled", false);
	}

	public void setFrozen(Object context, boolean value) {
		put("frozen", value);
	}

	public void setMoveEnabled(Object context, boolean value) {
		put("moveEnabled", value);
	}

	public void setCopyEnabled(Object context, boolean value) {
		put("copyEnabled", value);
	}

	public void setResizeChecked(Object context, boolean value) {
		put("resizeChecked", value);
	}

	public void setAutoFilterEnabled(Object context, boolean value) {
		put("autoFilterEnabled", value);
	}

	public boolean isRulerModeEnabled() {
		return bool("rulerModeEnabled", false);
	}

	public void setHighlight(boolean value) {
		put("highlight", value);
	}

	public boolean isShowHeader() {
		return bool("showHeader", true);
	}

	public boolean isShowFooter() {
		return bool("showFooter", true);
	}

	public boolean isAutoCreateCanvas() {
		return bool("autoCreateCanvas", true);
	}

	public boolean isKeepLines() {
		return bool("keepLines", false);
	}

	public boolean isWordWrap() {
		return bool("wordWrap", true);
	}

	public boolean isEditable(Object context) {
		return bool("editable", true);
	}

	public boolean isSelectionLocked() {
		return bool("selectionLocked", false);
	}

	public boolean isHighlight() {
		return bool("highlight", false);
	}

	public void setShowHeader(boolean value) {
		put("showHeader", value);
	}

	public void setShowFooter(boolean value) {
		put("showFooter", value);
	}

	public void setAutoCreateCanvas(boolean value) {
		put("autoCreateCanvas", value);
	}

	public void setKeepLines(boolean value) {
		put("keepLines", value);
	}

	public void setWordWrap(boolean value) {
		put("wordWrap", value);
	}

	public void applyCompact(Object context, boolean value) {
		put("compact", value);
	}

	public void setRecalcPending(Object context, boolean value) {
		put("recalcPending", value);
	}

	public void setSelectionLocked(boolean value) {
		put("selectionLocked", value);
	}

	public void setEditable(boolean value) {
		put("editable", value);
	}

	public void applyShowBorder(Object context, boolean value) {
		put("showBorder", value);
	}

	public boolean getFlag69_1() {
		return bool("flag69_1", false);
	}

	public boolean getFlag69_2() {
		return bool("flag69_2", false);
	}

	public boolean getFlag69_3() {
		return bool("flag69_3", false);
	}

	public boolean getFlag69_5() {
		return bool("flag69_5", false);
	}

	public void applyAllowDrag(Object context, boolean value) {
		put("allowDrag", value);
	}

	public void applyAllowDrop(Object context, boolean value) {
		put("allowDrop", value);
	}

	public void applyFrozenTo(Object context, Object document, boolean value) {
		put("frozen", value);
	}

	public void applyRightToLeft(Object context, boolean value) {
		put("rightToLeft", value);
	}

	public boolean isRevisionVisible(Object document) {
		return bool("revisionVisible", true);
	}

	public boolean isHiddenTextVisible() {
		return bool("hiddenTextVisible", false);
	}

	public boolean isDrawingVisible() {
		return bool("drawingVisible", true);
	}

	public boolean isBookmarkVisible() {
		return bool("bookmarkVisible", true);
	}

	public boolean isCommentVisible() {
		return bool("commentVisible", true);
	}

	public int getFieldShading() {
		return integer("fieldShading", 0);
	}

	public Color getMarkColor() {
		return color("markColor", null);
	}

	public void setShowToolbar(boolean value) {
		put("showToolbar", value);
	}

	public void setShowScrollbar(boolean value) {
		put("showScrollbar", value);
	}

	public void setShowTitleBar(boolean value) {
		put("showTitleBar", value);
	}

	public void setFullScreen(Object context, boolean value) {
		put("fullScreen", value);
	}

	// ---- 程序运行中的状态：由各处直接读写，不存入设置文件 ----

	/** 视图方式：0 普通，1 大纲，2 页面，-1 未定 */
	public int mode;
	/** 版式：-1 未定 */
	public int layoutMode;
	/** 当前文档的编号 */
	public int activeDocId;
	/** 锁定时不接受编辑 */
	public boolean locked;
	public boolean readOnly;
	/** 当前的表格边框样式序号 */
	public int currentIndex;
	public int cellAlignIndex;
	public boolean stateFlag;
	public boolean showGrid;
	public boolean showRuler;
	public int hideWindowMode;
	public int saveMode;
	public boolean drawingFlag;
	public boolean updatePending;
	public boolean calcFlag;
	/** 状态位 */
	public int flags;
	public Object colorSetting;
	/** 颜色对话框上次选的颜色 */
	public Color lastColor;
	public boolean enabled = true;
	public int selectChart = -1;
	public JInternalFrame frame;
	public ActionInfo[] actions;

	public boolean isFeatureEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	// ---- 按编号的状态：命令编号下的开关与数值，只在本次运行中有效 ----

	private final HashMap<Integer, Object> states = new HashMap<Integer, Object>();

	private synchronized Object state(int id) {
		Object v = states.get(id);
		if (v == null) {
			String saved = values.getProperty("option." + id);
			if (saved != null) {
				v = Boolean.valueOf(saved);
			}
		}
		return v;
	}

	public synchronized void setState(int id, Object value) {
		if (value == null) {
			states.remove(id);
		} else {
			states.put(id, value);
		}
	}

	/** 编号的状态是否打开：设为 true 或非零的数 */
	public boolean isEnabled(int id) {
		Object v = state(id);
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : v instanceof Number && ((Number) v).doubleValue() != 0;
	}

	public int getInt(int id, int def) {
		Object v = state(id);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : v instanceof Number ? ((Number) v).intValue() : def;
	}

	public boolean hasOption(Object context, int id) {
		return isEnabled(id);
	}

	/** 设编号的开关；save 为真时也写入设置文件，下次运行仍有效 */
	public void setOption(int id, boolean value, boolean save) {
		setState(id, value);
		if (save) {
			put("option." + id, value);
		}
	}

	/** 打开编号的状态 */
	public void setFlag(int id) {
		setState(id, Boolean.TRUE);
	}

	/** 表单域的底纹（状态 851，isFeatureEnabled(851) 读它） */
	public void setFlag(Object context, boolean value) {
		setState(851, value);
	}

	/** 清除编号的状态；负数按其反码（与状态字的与掩码同样写法）指编号 */
	public void clearOption(int id) {
		setState(id < 0 ? ~id : id, null);
	}

	public int getInt(int id) {
		return getInt(id, 0);
	}

	/** 编号的状态字：非负的 mask 置位（或），负的 mask 作与掩码清位 */
	public synchronized void putMask(int id, int mask) {
		int v = getInt(id, 0);
		setState(id, mask < 0 ? v & mask : v | mask);
	}

	// ---- 按组、节、编号存放的设置：值带类型存入设置文件 ----

	private static String valueKey(int group, int section, int id) {
		return "value." + group + "." + section + "." + id;
	}

	/** 值写成文本：整数、布尔照原样，其他的带类型前缀 */
	private static String encode(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Float) {
			return "f:" + value;
		}
		if (value instanceof Number) {
			return "n:" + value;
		}
		if (value instanceof double[]) {
			StringBuilder b = new StringBuilder("d:");
			for (double d : (double[]) value) {
				b.append(d).append(',');
			}
			return b.toString();
		}
		if (value instanceof Vector || value instanceof Object[]) {
			StringBuilder b = new StringBuilder(value instanceof Vector ? "v:" : "a:");
			for (Object o : value instanceof Vector ? ((Vector<?>) value).toArray() : (Object[]) value) {
				b.append(String.valueOf(o).replace("\\", "\\\\").replace("\u001f", "\\u")).append('\u001f');
			}
			return b.toString();
		}
		return "s:" + value;
	}

	private static Object decode(String v) {
		if (v == null) {
			return null;
		}
		if (v.equals("true") || v.equals("false")) {
			return Boolean.valueOf(v);
		}
		if (v.length() > 1 && v.charAt(1) == ':') {
			String body = v.substring(2);
			try {
				switch (v.charAt(0)) {
				case 's':
					return body;
				case 'f':
					return Float.valueOf(body);
				case 'n':
					return Double.valueOf(body);
				case 'd': {
					String[] parts = body.isEmpty() ? new String[0] : body.split(",");
					double[] r = new double[parts.length];
					for (int i = 0; i < r.length; i++) {
						r[i] = Double.parseDouble(parts[i]);
					}
					return r;
				}
				case 'v':
				case 'a': {
					ArrayList<String> items = new ArrayList<String>();
					int start = 0;
					for (int i = body.indexOf('\u001f'); i >= 0; start = i + 1, i = body.indexOf('\u001f', start)) {
						items.add(body.substring(start, i).replace("\\u", "\u001f").replace("\\\\", "\\"));
					}
					return v.charAt(0) == 'v' ? new Vector<Object>(items) : items.toArray(new String[items.size()]);
				}
				default:
					break;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		try {
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return v;
		}
	}

	/** 组、节、编号下存的值（Integer、Boolean、String、double[]、Vector 等）；没有存过时为 null */
	public Object getValue(int group, int section, int id) {
		return decode(text(valueKey(group, section, id), null));
	}

	/** 存入组、节、编号下的值；null 删去 */
	public void setValue(int group, int section, int id, Object value) {
		put(valueKey(group, section, id), value == null ? null : encode(value));
	}

	/** 命令 command 的第 index 项的开关，存在第 0 组 */
	public void setOption(int command, int index, boolean value) {
		setValue(0, command, index, value);
	}

	// ---- 其他 ----

	private static String historyDir() {
		return AppPaths.getPath(4) + File.separatorChar + "History";
	}

	private static String templateDir() {
		return AppPaths.getPath(4) + File.separatorChar + "Templates";
	}

	private int[] ints(String key, int[] def) {
		String v = text(key, null);
		if (v == null) {
			return def;
		}
		String[] parts = v.isEmpty() ? new String[0] : v.split(",");
		int[] r = new int[parts.length];
		try {
			for (int i = 0; i < r.length; i++) {
				r[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return def;
		}
		return r;
	}

	private void putInts(String key, int[] value) {
		if (value == null) {
			put(key, null);
			return;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			b.append(i == 0 ? "" : ",").append(value[i]);
		}
		put(key, b.toString());
	}

	/** 修订的各项设置（15 项） */
	public int[] getTrackOptions() {
		int[] r = ints("trackOptions", null);
		return r != null && r.length >= 15 ? r : new int[15];
	}

	public void setTrackOptions(int[] value) {
		putInts("trackOptions", value);
	}

	/** 上次自定义的页边距（上、下、左、右）；没有设过时为 null */
	public int[] getCustomMargins() {
		return ints("customMargins", null);
	}

	/** 菜单字体可选的字体名 */
	public Vector<String> getMenuFontNames() {
		Vector<String> names = new Vector<String>();
		if (!GraphicsEnvironment.isHeadless()) {
			for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
				names.add(name);
			}
		}
		return names;
	}

	/** 本机的网络地址；取不到时为 127.0.0.1 */
	public String getLocalAddress(Object context, Object target) {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			return "127.0.0.1";
		}
	}

	public void setProxy(boolean enabled, String host) {
		put("proxyEnabled", enabled);
		put("proxyHost", host);
	}

	/** 显示或隐藏全部格式标记 */
	public void setAllMarksVisible(Object context, Object model, boolean value) {
		setParagraphMarksVisible(context, value);
		setTabMarksVisible(context, value);
		setSpaceMarksVisible(context, value);
		setHiddenTextVisible(context, value);
		setFieldMarksVisible(context, value);
		setBookmarksVisible(context, value);
		setControlCharsVisible(context, value);
	}

	public void setNumberFormat(int sizeLimit, String path) {
		put("backupSizeLimit", sizeLimit);
		put("backupPath", path);
	}

	// ---- 各页的设置 ----

	public boolean isJalsaLioEnabled() {
		return bool("jalsaLioEnabled", true);
	}

	public boolean isJalsaLioPanelEnabled() {
		return bool("jalsaLioPanelEnabled", true);
	}

	public int getLayoutMode() {
		return integer("layoutDirection", 0);
	}

	public boolean isCheckSpelling() {
		return bool("checkSpelling", true);
	}

	public boolean isCheckGrammar() {
		return bool("checkGrammar", true);
	}

	public boolean isHideSpellingErrors() {
		return bool("hideSpellingErrors", false);
	}

	public boolean isHideGrammarErrors() {
		return bool("hideGrammarErrors", false);
	}

	public boolean isCheckAsianText() {
		return bool("checkAsianText", false);
	}

	public boolean isSkipImageRuns() {
		return bool("skipImageRuns", true);
	}

	public boolean isNoSpaceAtStart() {
		return bool("noSpaceAtStart", false);
	}

	public boolean isFullWidthChecked() {
		return bool("fullWidthChecked", false);
	}

	public boolean isAsciiOnly() {
		return bool("asciiOnly", false);
	}

	public boolean isMultiWordCheck() {
		return bool("multiWordCheck", false);
	}

	public boolean isLocalPronounAllowed() {
		return bool("localPronounAllowed", true);
	}

	public boolean isPreserveDualCase() {
		return bool("preserveDualCase", false);
	}

	public boolean isInsertTabVisible() {
		return bool("insertTabVisible", true);
	}

	public int getRecentFileLimit() {
		return integer("recentFileCount", 9);
	}

	public void setRecentFileCount(int value) {
		put("recentFileCount", value);
	}

	public boolean isRecentFilesShown() {
		return bool("recentFilesShown", true);
	}

	public void setRecentFilesShown(boolean value) {
		put("recentFilesShown", value);
	}

	public int getMode() {
		return mode;
	}

	public boolean isSegmentEnabled() {
		return bool("chineseWordSelect", true);
	}

	public void setChineseWordSelect(boolean value) {
		put("chineseWordSelect", value);
	}

	public boolean isInsertAllowed() {
		return bool("insertAllowed", true);
	}

	public String getHistoryPath() {
		return text("historyPath", historyDir());
	}

	public String getDocumentDir() {
		return text("documentFolder", AppPaths.getPath(0));
	}

	public String getLastPath() {
		return text("lastPath", getDocumentDir());
	}

	public String getDownloadPath() {
		return text("downloadPath", getDocumentDir());
	}

	public String getPictureDirectory() {
		return text("pictureDirectory", getDocumentDir());
	}

	public String getSoundDirectory() {
		return text("soundDirectory", getDocumentDir());
	}

	public String getVideoDirectory() {
		return text("videoDirectory", getDocumentDir());
	}

	public String getTemplateFolder() {
		return text("templateFolder", templateDir());
	}

	public boolean useDefaultChart(Object context) {
		return bool("useDefaultChart", false);
	}

	public boolean isReplaceSelection() {
		return bool("typingReplacesSelection", true);
	}

	public void setTypingReplacesSelection(boolean value) {
		put("typingReplacesSelection", value);
	}

	public boolean isAutoPercentEntry() {
		return bool("autoPercent", true);
	}

	public void setAutoPercent(boolean value) {
		put("autoPercent", value);
	}

	public boolean isR1C1Style() {
		return bool("r1C1Style", false);
	}

	public int getMaxMediaSize() {
		return integer("maxMediaSize", 10);
	}

	public void setMaxMediaSize(int value) {
		put("maxMediaSize", value);
	}

	public boolean isFixedDecimal() {
		return bool("autoDecimal", false);
	}

	public int getFixedDecimalPlaces() {
		return integer("decimalPlaces", 2);
	}

	public boolean useDisplayText() {
		return bool("useDisplayText", true);
	}

	public void setSendFormat(int value) {
		put("sendType", value);
	}

	public boolean isSearchBarEnabled() {
		return bool("searchBarEnabled", true);
	}

	public void setCustomBarShown(boolean value) {
		put("customBarShown", value);
	}

	public boolean isUpdateFields() {
		return bool("updateFields", false);
	}

	public void setUpdateFields(boolean value) {
		put("updateFields", value);
	}

	public boolean isUpdateLinks() {
		return bool("updateLinks", false);
	}

	public void setUpdateLinks(boolean value) {
		put("updateLinks", value);
	}

	public boolean isPrintProperties() {
		return bool("printDocProperties", false);
	}

	public void setPrintProperties(boolean value) {
		put("printDocProperties", value);
	}

	public boolean isPrintDrawings() {
		return bool("printDrawings", true);
	}

	public void setPrintDrawings(Object context, boolean value) {
		put("printDrawings", value);
	}

	public void setPrintBackgroundColors(Object context, boolean value) {
		put("printBackground2", value);
	}

	public boolean isPrintComments() {
		return bool("printComments", false);
	}

	public void setPrintComments(Object context, boolean value) {
		put("printComments", value);
	}

	public boolean isPrintHiddenText() {
		return bool("printHiddenText", false);
	}

	public void setPrintHiddenText(boolean value) {
		put("printHiddenText", value);
	}

	public boolean isPrintFieldCodes() {
		return bool("printFieldCodes", false);
	}

	public void setPrintFieldCodes(boolean value) {
		put("printFieldCodes", value);
	}

	public boolean isReversePrint() {
		return bool("reversePrint", false);
	}

	public void setReversePrint(boolean value) {
		put("reversePrint", value);
	}

	public boolean isPrintMarkup() {
		return bool("printMarkup", true);
	}

	public boolean isCharUnit() {
		return bool("charUnit", true);
	}

	public boolean isCharUnit(Object context) {
		return bool("charUnit", true);
	}

	public void setCharUnit(boolean value) {
		put("charUnit", value);
	}

	public boolean hasEditorBackground() {
		return bool("editorBackgroundSet", false);
	}

	public Color getEditorBackground() {
		return color("editorBackground", Color.WHITE);
	}

	public boolean isMiniToolbarEnabled() {
		return bool("instantBarEnabled", true);
	}

	public void setInstantBarEnabled(boolean value) {
		put("instantBarEnabled", value);
	}

	public void setRegFlag46(boolean value) {
		put("regFlag46", value);
	}

	public void setRegValue41(int value) {
		put("regValue41", value);
	}

	public void setRegValue40(int value) {
		put("regValue40", value);
	}

	public void setRegCode(String value) {
		put("regCode", value);
	}

	public boolean isFormulaAutoComplete() {
		return bool("formulaAutoComplete", true);
	}

	public boolean isAutoCompleteEnabled() {
		return bool("autoComplete", true);
	}

	public void setAutoComplete(boolean value) {
		put("autoComplete", value);
	}

	public int getThemeIndex() {
		return integer("themeIndex", 0);
	}

	public void setThemeIndex(int value) {
		put("themeIndex", value);
	}

	public boolean isNewUi() {
		return bool("newUi", true);
	}

	public boolean isCustomCloudServer() {
		return bool("customCloudServer", false);
	}

	public void setCustomCloudServer(Object context, boolean value) {
		put("customCloudServer", value);
	}

	public String getCloudServerAddress() {
		return text("cloudServerAddress", "");
	}

	public void setCloudServerAddress(Object context, String value) {
		put("cloudServerAddress", value);
	}

	public boolean isRecalcBeforeSave() {
		return bool("recalcBeforeSave", true);
	}

	public void setCheckUpdates(boolean value) {
		put("checkUpdates", value);
	}

	public void setSyncScroll(boolean value) {
		put("syncScroll", value);
	}

	public void setAskBeforeSave(boolean value) {
		put("askBeforeSave", value);
	}

	public void setShowGridlines(boolean value) {
		put("showGridlines", value);
	}

	public void setShowRulers(boolean value) {
		put("showRulers", value);
	}

	public void setAutoSpell(boolean value) {
		put("autoSpell", value);
	}

	/** Stores the spelling page's "case sensitive" check, read by isCaseSensitive. */
	public void setShowWhitespace(boolean value) {
		put("caseSensitive", value);
	}

	/** Stores the spelling page's "suggest corrections" check, read by isSuggestCorrections. */
	public void setSmoothScroll(boolean value) {
		put("suggestCorrections", value);
	}

	public void setFitToPage(boolean value) {
		put("fitToPage", value);
	}

	public void setCompactView(boolean value) {
		put("compactView", value);
	}

	public void setCollaborating(boolean value) {
		put("collaborating", value);
	}

	public boolean isCaretKeptOnDelete() {
		return bool("caretKeptOnDelete", false);
	}

	public boolean isWordMode() {
		return bool("wordMode", false);
	}

	public void setViewOption(int value) {
		put("viewOption", value);
	}

	public boolean isInlineEditing() {
		return bool("editInCell", true);
	}

	public void setEditInCell(boolean value) {
		put("editInCell", value);
	}

	public boolean isDefaultUnit() {
		return bool("defaultUnit", true);
	}

	public boolean isAlertOverwrite() {
		return bool("overwriteWarning", true);
	}

	public void setOverwriteWarning(boolean value) {
		put("overwriteWarning", value);
	}

	public int getStyleScheme() {
		return integer("styleScheme", 0);
	}

	public int getRevision() {
		return integer("revision", 0);
	}

	public boolean isAutoHide() {
		return bool("autoHide", true);
	}

	public boolean isShowControlBar() {
		return bool("showControlBar", true);
	}

	public boolean usesPercentUnit() {
		return bool("percentUnit", false);
	}

	public boolean isShowPanelOnInsert() {
		return bool("showPanelOnInsert", true);
	}

	public void setShowPanelOnInsert(Object context, boolean value) {
		put("showPanelOnInsert", value);
	}

	public void setDocTitle(String value) {
		put("docTitle", value);
	}

	public void setVersionLabel(String value) {
		put("versionLabel", value);
	}

	public boolean isPresentationMode() {
		return bool("presentationMode", false);
	}

	public boolean isOfficialDocMode() {
		return bool("officialDocMode", false);
	}

	public boolean isBackupAlways() {
		return bool("backupAlways", false);
	}

	public boolean isHorizontalBarShown(Object context, int index) {
		return bool("horizontalBar." + index, true);
	}

	public boolean isVerticalBarShown(Object context, int index) {
		return bool("verticalBar." + index, true);
	}

	public boolean isMarkVisible(Object document) {
		return bool("paragraphMarksVisible", false);
	}

	public boolean isBoundaryVisible() {
		return bool("textBoundariesVisible", true);
	}

	public boolean isHighlightVisible() {
		return bool("highlightVisible", true);
	}

	public int getOleMode() {
		return integer("oleMode", 0);
	}

	public int getNpapiMode() {
		return integer("npapiMode", 0);
	}

	public boolean isDeleteAllowed() {
		return bool("deleteAllowed", true);
	}

	public boolean isMarkupShown() {
		return bool("markupShown", true);
	}

	public boolean isReadOnly(Object document) {
		return bool("readOnly", false);
	}

	public boolean isPasteOptionsOn() {
		return bool("showPasteOptions", true);
	}

	public void setShowPasteOptions(boolean value) {
		put("showPasteOptions", value);
	}

	public boolean isAutoReferenceEnabled() {
		return bool("autoReference", true);
	}

	public int getInputMode() {
		return integer("inputMode", 0);
	}

	public boolean isAllowed() {
		return bool("allowed", true);
	}

	public boolean isShowTemplateDialog() {
		return bool("showTemplateDialog", true);
	}

	public boolean supportsSignature() {
		return bool("signature", true);
	}

	public boolean allowEditing(Object context) {
		return bool("allowEditing", true);
	}

	public int getChartOption() {
		return integer("chartOption", 0);
	}

	public boolean showsRulerMarks() {
		return bool("rulerMarks", true);
	}

	public boolean isFlagOn() {
		return bool("flagOn", false);
	}

	public void setFlagOn(boolean value) {
		put("flagOn", value);
	}

	public float getMarkLineWidth() {
		return decimal("markLineWidth", 1f);
	}

	public boolean isDocFlag() {
		return bool("docFlag", false);
	}

	public int getDropMode() {
		return integer("dropMode", 0);
	}

	public int getEnterDirection() {
		return integer("enterMoveDirection", 0);
	}

	public void setEnterMoveDirection(int value) {
		put("enterMoveDirection", value);
	}

	public void setRulerVisible(Object context, boolean value, int index) {
		put("rulerVisible." + index, value);
	}

	public void setSaveFromStream(boolean value) {
		put("saveFromStream", value);
	}

	public boolean isSaveFromStream() {
		return bool("saveFromStream", false);
	}

	public void setDialogAlwaysOnTop(boolean value) {
		put("dialogAlwaysOnTop", value);
	}

	public boolean isDialogAlwaysOnTop() {
		return bool("dialogAlwaysOnTop", false);
	}

	public void setPluginDialogs(boolean value) {
		put("pluginDialogs", value);
	}

	public void setPluginMode(boolean value) {
		put("pluginMode", value);
	}

	public boolean isAllowNativeText() {
		return bool("allowNativeText", true);
	}

	public void setRunInThread(boolean value) {
		put("runInThread", value);
	}

	public boolean isRunInThread() {
		return bool("runInThread", false);
	}

	public boolean isUseEmbedFonts() {
		return bool("useEmbedFonts", false);
	}

	public void setUseEmbedFonts(boolean value) {
		put("useEmbedFonts", value);
	}

	public boolean canShowProperties() {
		return bool("propertiesPrompt", true);
	}

	public boolean isUseTempFile() {
		return bool("useTempFile", true);
	}

	public boolean isAsync() {
		return bool("async", true);
	}

	public boolean isUseRawText() {
		return bool("useRawText", false);
	}

	public boolean isFullAddress() {
		return bool("fullAddress", false);
	}

	public boolean isCompressPromptEnabled() {
		return bool("compressPrompt", true);
	}

	public void setCompressPromptEnabled(boolean value) {
		put("compressPrompt", value);
	}

	public int getNumberFormatIndex() {
		return integer("backupSizeLimit", 100);
	}

	public String getCurrencyFormat() {
		return text("backupPath", AppPaths.getPath(4) + File.separatorChar + "Backup");
	}

	public boolean isCellDragEnabled() {
		return bool("cellDragEnabled", true);
	}

	public void setCellDragEnabled(boolean value) {
		put("cellDragEnabled", value);
	}

	public boolean isExtendListFormat() {
		return bool("extendListFormat", true);
	}

	public void setExtendListFormat(boolean value) {
		put("extendListFormat", value);
	}

	public boolean isMoveAfterEnter() {
		return bool("moveAfterEnter", true);
	}

	public void setMoveAfterEnter(boolean value) {
		put("moveAfterEnter", value);
	}

	public boolean isClickToOpenDocument() {
		return bool("clickToOpenDocument", true);
	}

	public void setClickToOpenDocument(Object context, boolean value) {
		put("clickToOpenDocument", value);
	}

	public int getBatchInsertDirection() {
		return integer("batchInsertDirection", 0);
	}

	public void setBatchInsertDirection(int value) {
		put("batchInsertDirection", value);
	}

	public boolean isCopyWithFormat() {
		return bool("copyWithFormat", true);
	}

	public void setCopyWithFormat(Object context, boolean value) {
		put("copyWithFormat", value);
	}

	public boolean isTextDragDrop() {
		return bool("textDragDrop", true);
	}

	public void setTextDragDrop(boolean value) {
		put("textDragDrop", value);
	}

	public boolean isInsKeyPaste() {
		return bool("insKeyPaste", false);
	}

	public void setInsKeyPaste(boolean value) {
		put("insKeyPaste", value);
	}

	public boolean isBatchProcessing() {
		return bool("batchProcessing", false);
	}

	public void setBatchProcessing(boolean value) {
		put("batchProcessing", value);
	}

	public boolean isAutoCreateControlLabel() {
		return bool("autoCreateControlLabel", true);
	}

	public void setAutoCreateControlLabel(boolean value) {
		put("autoCreateControlLabel", value);
	}

	public int getTextPictureInsertMode() {
		return integer("textPictureInsertMode", 0);
	}

	public void setTextPictureInsertMode(int value) {
		put("textPictureInsertMode", value);
	}

	public int getFormPictureInsertMode() {
		return integer("formPictureInsertMode", 0);
	}

	public void setFormPictureInsertMode(int value) {
		put("formPictureInsertMode", value);
	}

	public int getSheetPictureInsertMode() {
		return integer("sheetPictureInsertMode", 0);
	}

	public void setSheetPictureInsertMode(int value) {
		put("sheetPictureInsertMode", value);
	}

	public int getControlInsertMode() {
		return integer("controlInsertMode", 0);
	}

	public void setControlInsertMode(int value) {
		put("controlInsertMode", value);
	}

	public boolean isFontPreview() {
		return bool("fontPreview", true);
	}

	public void setFontPreview(boolean value) {
		put("fontPreview", value);
	}

	public int getContextMenuType() {
		return integer("contextMenuType", 0);
	}

	public void setContextMenuType(int value) {
		put("contextMenuType", value);
	}

	public int getStartupDocType() {
		return integer("startupDocType", 0);
	}

	public void setStartupDocType(int value) {
		put("startupDocType", value);
	}

	public String getMenuFont() {
		return text("menuFont", "\u5b8b\u4f53");
	}

	public void setMenuFont(String value) {
		put("menuFont", value);
	}

	/** 菜单字号，以 1/20 磅计 */
	public int getMenuFontSize() {
		return integer("menuFontSize", 9) * getFontSizeScale();
	}

	public void setMenuFontSize(int value) {
		put("menuFontSize", value);
	}

	public boolean isFloatingToolbar() {
		return bool("floatingToolbar", true);
	}

	public void setFloatingToolbar(boolean value) {
		put("floatingToolbar", value);
	}

	public boolean isHtmlPixels() {
		return bool("htmlPixels", false);
	}

	public void setHtmlPixels(boolean value) {
		put("htmlPixels", value);
	}

	public boolean isLoadAtStartup() {
		return bool("loadOnStartup", false);
	}

	public boolean isShowSplash() {
		return bool("showSplash", true);
	}

	public String getAddress() {
		return text("userAddress", "");
	}

	public void setAddress(String value) {
		put("userAddress", value);
	}

	public void setPrecisionAsDisplayed(Object context, boolean value, Object document) {
		put("precisionAsDisplayed", value);
	}

	public void applyPrecisionAsDisplayed(Object context, boolean value) {
		put("precisionAsDisplayed", value);
	}

	public boolean isAccurate(Object context) {
		return bool("precisionAsDisplayed", false);
	}

	public boolean isDate1904(Object document) {
		return bool("date1904", false);
	}

	public void setDate1904(Object document, boolean value) {
		put("date1904", value);
	}

	public int getCalculationMode() {
		return integer("calcMode", 0);
	}

	public boolean isIteration(Object document) {
		return bool("iteration", false);
	}

	public void setIteration(Object document, boolean value) {
		put("iteration", value);
	}

	public void setMaxIterations(Object document, int value) {
		put("tabWidth", value);
	}

	public void setMaxChange(Object document, double value) {
		put("scaleFactor", value);
	}

	public boolean isGetPivotDataEnabled() {
		return bool("getPivotDataEnabled", true);
	}

	public boolean getActionListeners() {
		return bool("printOverprint", false);
	}

	public void setPrintOverprint(boolean value) {
		put("printOverprint", value);
	}

	public void setPrintDraft(Object context, boolean value, int mode) {
		put("printDraft", value);
	}

	public void setSoftBreak(boolean value, int mode) {
		put("softBreak", value);
	}

	public void setCaretFlagE(Object context, int value) {
		put("caretMovement", value);
	}

	public int getCaretMovement() {
		return integer("caretMovement", 0);
	}

	public void imeBuffer(Object context, int value) {
		put("viewDirection", value);
	}

	public int getTextRange() {
		return integer("viewDirection", 0);
	}

	public boolean isSheetRightToLeft(Object context) {
		return bool("sheetRightToLeft", false);
	}

	public void setSheetRightToLeft(Object context, boolean value) {
		put("sheetRightToLeft", value);
	}

	public void setBreakBySyllable(Object context, boolean value) {
		put("breakBySyllable", value);
	}

	public boolean isBreakBySyllable(Object context) {
		return bool("breakBySyllable", false);
	}

	public void setStretchMode(Object context, boolean value) {
		put("stretchMode", value);
	}

	public boolean isStretchMode(Object context) {
		return bool("stretchMode", false);
	}

	public void insertText(int value) {
		put("numeralLanguage", value);
	}

	public int insertFragment() {
		return integer("numeralLanguage", 0);
	}

	public void setDefaultLanguage(Object context, int value) {
		put("defaultLanguage", value);
	}

	public int getDefaultLanguage() {
		return integer("defaultLanguage", 0);
	}

	public int getDefaultDirection() {
		return integer("defaultDirection", 0);
	}

	public void setDefaultDirection(Object context, int value) {
		put("defaultDirection", value);
	}

	public int getOrientation(Object context, Object document) {
		return integer("encryptionAlgorithm", 0);
	}

	public int getLineLimit(Object context, Object document) {
		return integer("encryptionKeyLength", 128);
	}

	public boolean isStandalone() {
		return bool("standalone", false);
	}

	public int getRunMode() {
		return integer("runMode", 0);
	}

	public boolean isAutoFormat() {
		return bool("autoFormat", true);
	}

	public boolean isMetricUnits() {
		return bool("metricUnits", true);
	}

	public boolean isCustomUnit() {
		return bool("customUnit", false);
	}

	public boolean isPointUnit() {
		return bool("pointUnit", false);
	}

	public boolean isAlternateUnit() {
		return bool("alternateUnit", false);
	}

	public int readInt81_1() {
		return integer("int81_1", 0);
	}

	public void setInt81_1AndUpdateMenu(Object context, int value) {
		put("int81_1", value);
	}

	public int readInt81_2() {
		return integer("int81_2", 0);
	}

	public void setInt81_2AndUpdateDoc(Object context, int value) {
		put("int81_2", value);
	}

	public int readInt81_5() {
		return integer("int81_5", 0);
	}

	public void writeInt81_5(int value) {
		put("int81_5", value);
	}

	public boolean isPageLocked(Object context) {
		return bool("pageLocked", false);
	}

	public void setPageLocked(Object context, boolean value) {
		put("pageLocked", value);
	}

	public boolean isBorderVisible(Object context) {
		return bool("borderVisible", false);
	}

	public void setBorderVisible(Object context, boolean value) {
		put("borderVisible", value);
	}

	public boolean showsHiddenWindows() {
		return bool("showHiddenWindows", false);
	}

	public boolean isCompatMode() {
		return bool("compatMode", false);
	}

	public boolean isCompatMode(Object document) {
		return bool("compatMode", false);
	}

	public boolean isSmartEnabled() {
		return bool("smartEnabled", true);
	}

	public boolean isAutoShow() {
		return bool("autoShow", true);
	}

	public int getEditMode() {
		return integer("editMode", 0);
	}

	public boolean isAutoNumberNames() {
		return bool("autoNumberNames", true);
	}

	public boolean isPlainTextDefault() {
		return bool("plainTextDefault", false);
	}

	public boolean isInteractive() {
		return bool("interactive", true);
	}

	public boolean isPrintEnabled() {
		return bool("printEnabled", true);
	}

	public boolean isSimpleMode() {
		return bool("simpleMode", false);
	}

	public void setFilteredPasteMode(int value) {
		put("filteredPasteMode", value);
	}

	public int getEditorMarks() {
		return integer("editorMarks", 0);
	}

	public boolean isRulerTracking() {
		return bool("rulerTracking", true);
	}

	public int getCurrencyType() {
		return integer("currencyType", 0);
	}

	public String getCurrencyCode() {
		return text("currencyCode", "\u00a5#,##0.00");
	}

	public int getTimeoutSeconds() {
		return integer("timeoutSeconds", 30);
	}

	public boolean isMacroDisabled() {
		return bool("macroDisabled", false);
	}

	public boolean isRealWord(Object context) {
		return bool("realWord", false);
	}

	public boolean isLocalFormat(Object document) {
		return bool("localFormat", false);
	}

	public boolean isGrayShading(Object context) {
		return bool("grayShading", true);
	}

	public void setFormShading(Object context, boolean value) {
		put("grayShading", value);
	}

	public boolean isSkipHiddenRows() {
		return bool("skipHiddenRows", true);
	}

	public boolean keepsShapeSelection(Object context) {
		return bool("keepShapeSelection", false);
	}

	public void setConversionMode(int value) {
		put("conversionMode", value);
	}

	public int getZoomLevel() {
		return integer("zoomLevel", 0);
	}

	public void setZoomLevel(int value) {
		put("zoomLevel", value);
	}

	public boolean getFlag69_4() {
		return bool("flag69_4", false);
	}

	public boolean getFlag69_7() {
		return bool("flag69_7", false);
	}

	public boolean isRowsVisible() {
		return bool("rowsVisible", true);
	}

	public boolean isColsVisible() {
		return bool("colsVisible", true);
	}

	public boolean isLargeImageEnabled() {
		return bool("largeImage", false);
	}

	public boolean isDisabled() {
		return bool("autoSaveDisabled", false);
	}

	public int getPrintMode() {
		return integer("printMode", 0);
	}

	public int getThumbAlignment() {
		return integer("thumbAlignment", 0);
	}

	public boolean isAutoFormatOff(Object context) {
		return bool("autoFormatOff", false);
	}

	public boolean isUseRegion(Object binder) {
		return bool("useRegion", false);
	}

	public boolean isAutoNumbering(Object document) {
		return bool("autoNumbering", true);
	}

	public void setMeasureUnit(Object context, int mode, int value) {
		put("measureUnit", value);
	}

	public boolean isAutoSaveOn(Object store) {
		return bool("timedSave", true);
	}

	public boolean isBackupOn(Object store) {
		return bool("backupEnabled", true);
	}

	public int getBackupMinutes(Object store) {
		return integer("autoRecoverInterval.0", 10);
	}

	public int getHistoryInterval(Object store) {
		return integer("historyInterval", 30);
	}

	public void setFileLocation(String value, int index) {
		put("fileLocation." + index, value);
	}

	public void setStringOption(String value, int index) {
		put("stringOption." + index, value);
	}

	public boolean isRelaxedNameCheck() {
		return bool("relaxedNameCheck", false);
	}

	public boolean isDefaultFlag() {
		return bool("fullPage", false);
	}

	public boolean isUseSheetName() {
		return bool("useSheetName", false);
	}

	public boolean isRulerVisible() {
		return isRulerVisible(null, 1);
	}

	public void setAutoSaveInterval(Object context, int value) {
		setAutoSaveInterval(value);
	}

	public int getUndoLimit(int mode) {
		return integer("undoLimit" + mode, 100);
	}

	public void setUndoLimit(Object context, int value, int mode) {
		put("undoLimit" + mode, value);
	}

	public void setSnapToGrid(boolean value) {
		setSnapToGrid(null, value);
	}

	public void setWrapText(boolean value) {
		setWrapText(null, value);
	}

	/** 度量单位为像素 (4) */
	public boolean isPixelUnit() {
		return getMeasureUnit() == 4;
	}

	public boolean isHiddenVisible(Object document) {
		return isHiddenTextVisible();
	}

	public void setHiddenVisible(Object context, Object document, boolean value) {
		setHiddenTextVisible(context, value);
	}

	/** 自动设置小数点及其位数 */
	public void setAutoDecimal(Object context, boolean value, int places) {
		put("autoDecimal", value);
		put("decimalPlaces", places);
	}

	/** 自动保存的间隔（分钟） */
	public int getRegValue10(Object store) {
		return getAutoSaveInterval();
	}
}
