/*
 * Declares a whole workbook: its sheets, file identity and format, document properties,
 * calculation, protection and save state, display and print options, and font and style defaults.
 * Most members are setter and getter pairs over one property. Sheets are reached through several
 * accessors that return SheetRegistry, SheetMap or a single Sheet by index or name. Other API
 * types hang off it, such as NamedRangeMap, HyperlinkMap, SheetViewMap, Comment2 and CellRange
 * areas. addSheet and copyWorkbook produce new Sheet and Workbook2 results.
 */
package app.sheet.api;

import app.util.font.Big5FontNameComparator;
import emo.interfaces.ss.ma.CellRange;
import java.util.Date;

public interface Workbook2 {
    Object getOwner();

    /**
     * Builds from a Sheet argument plus a title and an alias, and hands back a Sheet as the
     * caller's handle.
     */
    Sheet addSheet(Sheet data, String title, String alias);

    /**
     * Takes three String arrays for names, values and aliases, passed together, with a reverse
     * flag and an update flag.
     */
    void setSheetNames(String[] names, String[] values, String[] aliases, boolean reverse, boolean update);

    int getSheetTotal();

    /**
     * The active sheet and the first visible tab are int indexes, each set and read as a pair.
     */
    void setActiveSheetIndex(int index);

    int getActiveSheetIndex();

    void setFirstVisible(int index);

    int getFirstVisible();

    void setWindowWidth(int width);

    String getPath();

    void setPath(String path);

    boolean isReadOnly();

    void setReadOnlyFlag(boolean flag);

    String getAuthor();

    void setAuthorName(String name);

    /**
     * Calculation mode is an int code, kept separate from the boolean recalc and auto-calc flags
     * further down.
     */
    void setCalcMode(int mode);

    int getCalcMode();

    /**
     * getStyles returns a SheetMap, while getSheets, getNames, getSheetList, getRegistry,
     * getSheetRegistryView, getSheetStore and getOpenSheets each return a SheetRegistry; their
     * types alone do not tell these collections apart.
     */
    app.sheet.api.SheetMap getStyles();

    NamedRangeMap getNamedRanges();

    /**
     * The dirty, saved and modified states have separate accessors; isModified has no setter here.
     */
    boolean isDirtyFlag();

    void setDirtyFlag(boolean flag);

    /**
     * User data is also stored through the setUserDataValue and getUserDataValue pair further
     * down; only that pair has a getter.
     */
    void setUserData(Object data);

    void saveAll();

    void closeAll();

    app.sheet.api.SheetRegistry getSheets();

    void setRecalc(boolean flag);

    boolean isRecalc();

    /**
     * Document properties come back as a CellRange, as do drawings, the current sheet, print
     * range, selection, chart area, header area and footer area.
     */
    CellRange getProperties();

    void refresh();

    String getTitleText();

    void setTitleText(String titleText);

    String getSubject();

    void setSubject(String subject);

    /**
     * Version and revision are separate ints, and setMinorVersion further down has no matching
     * getter.
     */
    int getVersion();

    void setVersion(int version);

    void setTrusted(boolean flag);

    /**
     * Takes a sheet name, three String arrays and a flag and returns text; resolveRange below
     * takes a name and two category arrays and returns a CellRange.
     */
    String formatSheetText(String sheetName, String[] nameList, String[] categoryList, String[] categoryNameList, boolean flag);

    SheetViewMap getFonts();

    CellRange getDrawings();

    app.sheet.api.SheetRegistry getNames();

    /**
     * A single sheet is reached by int or String through several pairs: getSheetAtIndex and
     * getSheetNamed, getSheetOrdinal and findSheetByKey, getSheetAtPosition and getSheetAtName,
     * and getOpenSheetAt and getOpenSheetNamed, plus getLastSheet.
     */
    Sheet getSheetAtIndex(int index);

    Sheet getSheetNamed(String name);

    CellRange getCurrentSheet();

    Sheet getLastSheet();

    /**
     * Takes no arguments and sits beside the explicit setStructureLocked and isStructureLocked
     * pair.
     */
    void lockStructure();

    boolean isStructureLocked();

    void setStructureLocked(boolean flag);

    /**
     * Built-in protection is a boolean pair, separate from the encrypted and password-protected
     * flags further down.
     */
    void setBuiltInProtect(boolean flag);

    boolean isBuiltInProtect();

    boolean isSaved();

    void setSaved(boolean flag);

    boolean isBackupEnabled();

    void setBackupEnabled(boolean flag);

    boolean isAutoSave();

    void setAutoSave(boolean flag);

    /**
     * Takes a flag and returns a boolean outcome, so callers receive the result of the request
     * directly.
     */
    boolean requestWrite(boolean flag);

    void reloadSettings();

    boolean isPrintPreview();

    void setPrintPreview(boolean flag);

    boolean isCompact();

    void setCompact(boolean flag);

    boolean isAutoCalc();

    void setAutoCalc(boolean flag);

    void setShowTabs(boolean flag);

    boolean isShowTabs();

    void setShowScrollBars(boolean flag);

    boolean isShowScrollBars();

    void setShowFormulas(boolean flag);

    boolean isShowFormulas();

    boolean isUseRuler();

    void setUseRuler(boolean flag);

    String getLanguage();

    void setLanguage(String language);

    boolean isAllowMacros();

    void setAllowMacros(boolean flag);

    /**
     * Sets the default font size on its own; setDefaultFont further down sets name and size
     * together and adds an apply flag.
     */
    void setDefaultFontSize(int size);

    /**
     * Maps a String argument to a double.
     */
    double getNumericValue(String text);

    CellRange resolveRange(String name, String[] baseCategory, String[] categoryList);

    String getLocale();

    void setLocale(String locale);

    boolean isCollapsed();

    void setCollapsed(boolean flag);

    boolean isTracking();

    SheetRegistry getSheetList();

    Sheet getSheetOrdinal(int index);

    Sheet findSheetByKey(String key);

    boolean isVisibleTabs();

    void setVisibleTabs(boolean flag);

    String getCodePage();

    void setCodePage(String codePage);

    int getZoomPercent();

    void setZoomPercent(int percent);

    void resetView();

    String getBaseName();

    void setBaseName(String baseName);

    boolean isTemplate();

    void setTemplate(boolean flag);

    String getFileFormat();

    boolean isEncrypted();

    void setEncrypted(boolean flag);

    String getFileType();

    void setFileType(String fileType);

    String getCreator();

    void setCreator(String creator);

    int getRevision();

    void setRevision(int revision);

    app.sheet.api.SheetRegistry getRegistry();

    String getLastSavedBy();

    void setLastSavedBy(String lastSavedBy);

    int getEditCount();

    void setEditCount(int count);

    CellRange getPrintRange();

    CellRange getSelectionArea();

    /**
     * getActiveComment leads back to Comment2, and getFontComparator returns the same
     * Big5FontNameComparator type that Comment2.createShape returns.
     */
    Comment2 getActiveComment();

    Big5FontNameComparator getFontComparator();

    app.sheet.api.SheetRegistry getSheetRegistryView();

    Sheet getSheetAtPosition(int position);

    Sheet getSheetAtName(String name);

    app.sheet.api.HyperlinkMap getLinks();

    void setDefaultFont(String name, int size, boolean apply);

    String getDefaultFontName();

    void setDefaultFontName(String fontName);

    String getDefaultStyleName();

    void setDefaultStyleName(String styleName);

    /**
     * Takes a mode, a source object, a range and a string, then seven booleans choosing what to
     * copy (values, formats, formulas, comments, names, links, views), an int from and to index, a
     * silent flag and a listener. Because the seven booleans sit side by side with the same type,
     * a swapped pair still compiles, so callers must keep the declared order.
     */
    Workbook2 copyWorkbook(int mode, Object source, CellRange range, String str, boolean copyValues, boolean copyFormats, boolean copyFormulas, boolean copyComments, boolean copyNames, boolean copyLinks, boolean copyViews, int fromIndex, int toIndex, boolean silent, Object listener);

    boolean isMultiUser();

    void setMultiUser(boolean flag);

    boolean isAutoRecover();

    void setAutoRecover(boolean flag);

    boolean isCompatMode();

    void setCompatMode(boolean flag);

    boolean isModified();

    Date getModifiedDate();

    String getModifiedBy();

    boolean isFinalized();

    void setMinorVersion(int minor);

    boolean isExternalLinks();

    void setExternalLinks(boolean flag);

    void setPrecision(int precision);

    app.sheet.api.SheetRegistry getSheetStore();

    boolean isReadingOrder();

    void setReadingOrder(boolean flag);

    CellRange getChartArea();

    boolean isSmoothing();

    void setSmoothing(boolean flag);

    int getColorMode();

    void setColorMode(int mode);

    /**
     * The display, editing and print options from here on are declared as boolean setter and
     * getter pairs.
     */
    boolean isShowComments();

    void setShowComments(boolean flag);

    boolean isSpellCheck();

    void setSpellCheck(boolean flag);

    boolean isAutoCorrect();

    void setAutoCorrect(boolean flag);

    void setThemeName(String themeName);

    boolean isHighContrast();

    void setHighContrast(boolean flag);

    boolean isRtlLayout();

    void setRtlLayout(boolean flag);

    boolean isDirtyCheck();

    void setDirtyCheck(boolean flag);

    boolean isPrintGridlines();

    void setPrintGridlines(boolean flag);

    boolean isPrintHeaders();

    void setPrintHeaders(boolean flag);

    boolean isPrintFooters();

    void setPrintFooters(boolean flag);

    boolean isSnapToGrid();

    void setSnapToGrid(boolean flag);

    boolean isAnimated();

    void setAnimated(boolean flag);

    Object getUserDataValue();

    void setUserDataValue(Object userDataValue);

    boolean isFormulaBar();

    void setFormulaBar(boolean flag);

    void setIconSize(int size);

    String getIconSetName();

    void setIconSetName(String iconSetName);

    CellRange getHeaderArea();

    CellRange getFooterArea();

    String getTheme();

    void setTheme(String theme);

    String getFontScheme();

    void setFontScheme(String fontScheme);

    String getColorScheme();

    void setColorScheme(String colorScheme);

    /**
     * This auto-save pair is separate from isAutoSave and setAutoSave above.
     */
    boolean isAutoSaveEnabled();

    void setAutoSaveEnabled(boolean flag);

    void clearHistory();

    String getDescription();

    void setDescription(String description);

    String getKeywords();

    void setKeywords(String keywords);

    boolean isPasswordProtected();

    void setPasswordProtected(boolean flag);

    /**
     * The open sheets have their own registry plus an index lookup and a name lookup.
     */
    app.sheet.api.SheetRegistry getOpenSheets();

    Sheet getOpenSheetAt(int index);

    Sheet getOpenSheetNamed(String name);

    boolean isTemplateLocked();

    void setTemplateLocked(boolean flag);

    /**
     * The new-file flag is a boolean pair; WorkbookFactory.createWorkbook also takes an isNew
     * argument.
     */
    boolean isNewFile();

    void setNewFile(boolean flag);
}
