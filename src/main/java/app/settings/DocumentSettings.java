package app.settings;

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
import java.util.Properties;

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
		if (owner instanceof AppContext2 && ((AppContext2) owner).getDocSettings() != null) {
			return ((AppContext2) owner).getDocSettings();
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

	private void save() {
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

	public boolean isActivated() {
		return ActivationManager.checkActivation();
	}

	public boolean isRegisteredCopy() {
		return isActivated();
	}

	public boolean isEvaluationCopy() {
		return !isActivated();
	}

	/** 授权检查始终生效 */
	public boolean isLicenseEnabled() {
		return true;
	}

	public String getLicenseType() {
		return isActivated() ? "registered" : "evaluation";
	}

	public String getLicenseInfo() {
		return isActivated() ? "\u5df2\u6fc0\u6d3b" : "\u672a\u6fc0\u6d3b";
	}

	public String getLicenseText() {
		return getLicenseInfo();
	}

	// ---- 按编号存放的数值 ----

	public int getValue(int group, int section, int id) {
		return integer("value." + group + "." + section + "." + id, 0);
	}

	public void setValue(int group, int section, int id, int value) {
		put("value." + group + "." + section + "." + id, value);
	}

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

	// ---- 计算 ----

	public void setIterateCount(Object document, int count) {
		put("tabWidth", count);
	}

	public void setIterateDelta(Object document, double delta) {
		put("scaleFactor", delta);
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

	public void applyLinkOptions(Object context, boolean associated, boolean rtf, int type, boolean linked, boolean rtfLinked) {
		setOpenAssociation(context, associated, rtf, type, linked, rtfLinked);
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

	public boolean isFullScreen() {
		return bool("fullScreen", false);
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

	public boolean isAutoFilterFor(Object context) {
		return bool("autoFilterEnabled", false);
	}

	public boolean isFrozen(Object document) {
		return bool("frozen", false);
	}

	public boolean isFrozenFor(Object context) {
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

	public boolean isPanelVisible(Object context, int index) {
		return bool("panelVisible" + "." + index, true);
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

	public boolean isShowToolbar() {
		return bool("showToolbar", true);
	}

	public boolean isFullScreen2() {
		return bool("fullScreen", false);
	}

	public void setNewAppIconInCell(Object context, Object target1, boolean value) {
		put("newAppIconInCell", value);
	}

	public void setStatusBarVisible(Object context, boolean value, int index) {
		put("showStatusBar" + "." + index, value);
	}

	public void setStatusBar(boolean value) {
		put("showStatusBar", value);
	}

	public void setDisplayMode(int value) {
		put("displayMode", value);
	}

	public void applyRowHeight(Object context, int value) {
		put("rowHeight", value);
	}

	public void setKerning(boolean value) {
		put("kerning", value);
	}

	public void setHinting(boolean value) {
		put("hinting", value);
	}

	public void setHorizontalScrollBarVisible(Object context, boolean value, int index) {
		put("horizontalScrollBarVisible" + "." + index, value);
	}

	public void setVerticalScrollBarVisible(Object context, boolean value, int index) {
		put("verticalScrollBarVisible" + "." + index, value);
	}

	public void setRulerShown(Object context, boolean value, int index) {
		put("rulerVisible" + "." + index, value);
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

	public boolean isTimedSave(Object context) {
		return bool("timedSave", true);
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

	public void setSendType(int value) {
		put("sendType", value);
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

	public boolean isSnapToGrid() {
		return bool("snapToGrid", true);
	}

	public boolean isShowRulers() {
		return bool("showRulers", true);
	}

	public boolean isAutoSpell() {
		return bool("autoSpell", true);
	}

	public boolean isShowWhitespace() {
		return bool("showWhitespace", true);
	}

	public boolean isSmoothScroll() {
		return bool("smoothScroll", true);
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

	public void setConfirmOnExit(boolean value) {
		put("confirmOnClose", value);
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

	public String getDefaultLatinFont() {
		return text("defaultLatinFont", "Times New Roman");
	}

	public float getScaledFontSize() {
		return decimal("fontSizeScale", 1f);
	}

	public float getFontSizeScale() {
		return decimal("fontSizeScale", 1f);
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

	public boolean isShowGridLines() {
		return bool("showGridlines", true);
	}

	public boolean isShowFormulas() {
		return bool("showFormulas", false);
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

	public int getDecimalPlaces() {
		return integer("decimalPlaces", 2);
	}

	public void setShowStatusBar(boolean value) {
		put("showStatusBar", value);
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

	public void setShowGridLines(boolean value) {
		put("showGridlines", value);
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

	public void setGridColor(Object context, Color value) {
		put("gridColor", value);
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

	public void setShowingFormulas(Object context, boolean value) {
		put("showFormulas", value);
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

	public void applySnap(Object context, boolean value) {
		put("snapToGrid", value);
	}

	public void applyAutoFilter(Object context, boolean value) {
		put("autoFilterEnabled", value);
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

}
