package emo.interfaces.ss.ma;

import emo.commonkit.image.ImageCache;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.api.chart.ChartContainer;
import app.api.doc.Helper;
import app.api.doc.LayoutState;
import emo.doors.ChartCollection;
import app.api.doc.TableLoader;
import org.dom4j.DocumentException;
import app.api.info.DocInfo;
import app.api.info.DocProperties;
import app.dalsavia.AppState;
import app.doors.model.PasteCompleteListener;
import app.doors.model.link.TableLinker;
import app.security.sign.DigitalSignature;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The model of one open document as the application and its macros see it: its sheets, names,
 * properties, signatures, saving and flags. emo.doors.WorkbookDocument implements it.
 */
public interface Workbook2 {
    AppContext2 getApp();
    void setUpdating(boolean aSuppressCalculation);
    AppState getSettings();
    AttrTable getRangeCache();
    DoorData getVisibleCell(int aDiffStart1);
    DoorData getVisibleCellAt(int aParentCellId, int aDiffStart1);
    int setFlags(int aFlags);
    SpreadsheetView getActiveSheet();
    void setActiveSheet(SpreadsheetView aSheetIndex);
    void setDefaultSheet(SpreadsheetView aSheetIndex);
    SpreadsheetView getDefaultSheet();
    void setSubChartSheet(SpreadsheetView aSheetIndex);
    SpreadsheetView getSubChartSheet();
    SpreadsheetView getSheetAt(int aIndex);
    int indexOfSheet(SpreadsheetView aSheetIndex);
    Vector getSheetList();
    void setSheetList(Vector aSheetList);
    void removeSheet(SpreadsheetView aSheetNo);
    void dispose2();
    String getCharset();
    void setCellData(int aParentCellId, int aRowId, int aColId, Object aText);
    Object getCellData(int aParentCellId, int aRowId, int aColId);
    void setCellAttr(int aParentCellId, int aRowId, int aColId, Object aData);
    DoorData loadTemplate(int aCellDataList);
    Vector getSheetItems();
    SheetModel2 getItemAt(int aDiffStart1);
    SheetModel2 getItemInSheet(int aDiffStart1, int aIndex);
    int getActiveIndex();
    String getFolder();
    String getParentPath();
    boolean isReadOnlyMode();
    boolean isEncrypted();
    void notifyUpdate(String aAddress, int aViewId);
    void notifyEvent(String aAddress, int aViewId, Object[] aKeySet);
    Vector collectCells();
    int getOpenMode();
    void setOpenMode(int aOpenMode);
    TableLinker getLinker();
    PasteCompleteListener getFilterHelper();
    void notifyAttach();
    void setCompatMode(boolean aFlag);
    boolean isCompatMode();
    boolean isBackupDone();
    void setBackupDone(boolean aDone);
    boolean fireEvent(int aEventType, Object aOldValue);
    void markModified();
    void flushModified();
    void clearFlags(int aFlagState);
    void setPendingFlags(int aFlagState);
    void applyFlags(int aFlagState, boolean aForContainer);
    int getFlagsValue(int aFlagState);
    int getPendingFlags(int aFlagState);
    void clearPendingFlags();
    void setFlag4(boolean aFlag);
    boolean isFlag4();
    boolean isFlag1();
    boolean isFlag2();
    void setFlag2(boolean aFlag);
    boolean hasPrintArea();
    void setTemplate(boolean isTemplate);
    void setAuthor(String aAuthor);
    boolean isTemplate();
    String getAuthor();
    int getTextVersion();
    void setIgnoreErrors(boolean aFlag);
    boolean isIgnoreErrors();
    void setExtended(boolean aFlag);
    boolean isExtended();
    boolean isLarge();
    void setSize(long aSize);
    byte[] encodeString(String aInfo);
    String decodeString(byte[] aBytes);
    String decodeStringRange(byte[] aBytes, int aDiffStart1, int aBlock);
    Object[][] getExtendedData();
    void setCustomRecords(Object[][] aRecords);
    void applyFonts(boolean aSaveToSheet);
    int countRecords(int aTag);
    void loadCustomRecords();
    String getLocation();
    Document2 getWorkingCopy();
    Document2 getOrigin();
    int[] getAllCellIds();
    Document2 getCopyOf();
    boolean isCopyFlag();
    boolean isNested();
    boolean isFlag30();
    boolean isNotCopy();
    int recalcWithFlags(boolean aForce, boolean aCompatible);
    int recalc(boolean aForce);
    void recalcNow();
    void setDefaultValue(Object aFmt);
    Object getDefaultValue();
    void setStringList(String[] aList);
    String[] getStringList();
    Object getCustomProperty(String aPropertyName);
    void removeCustomProperty(String aPropertyName);
    void setCustomProperty(String aPropertyName, Object aPropertyValue);
    boolean isLoaded();
    void setAccessTime(long aModifyTime);
    long getModifyTime();
    long getCreateTime();
    int getVersion();
    SheetCollection getRowStore();
    TableLoader getTableLoader();
    ChartCollection getTableBuilder();
    boolean hasPending();
    void openFile(String aDocumentId);
    boolean saveDocument() throws IOException, DocumentException;
    boolean saveSafe(boolean aInsert) throws DocumentException, IOException;
    void saveToDisk(boolean aInsert) throws IOException, DocumentException;
    void saveAs(String aDocumentId) throws IOException;
    void saveAsWithMode(String aDocumentId, int aCellDataList) throws IOException;
    void saveAsType(String aDocumentId, int aCellDataList, int aExt) throws IOException;
    boolean importFile(String aDocumentId, int aCellDataList);
    byte[] getBytes(Workbook aBook, int aInfo) throws IOException;
    void exportEiwFile(String aDocumentId) throws IOException;
    void onClose();
    void setSelectionLocked(boolean aLocked);
    void exportToFile(String aDocumentId) throws IOException;
    ChartContainer getFormulaHelper();
    void setFormulaText(String aNote);
    String getFormulaValue();
    String getHeaderText();
    void setHeaderText(String text);
    void setZoom(int aZoom);
    int getZoom();
    Hashtable getAttributeMap();
    int[] filterIds(int[] aVisibleIds);
    String getLocalName(int aPassword);
    ImageCache getImageCache();
    void compressImages(int aCounter);
    void setUpdatesEnabled(boolean aIsUpdate);
    boolean isUpdatesEnabled();
    boolean applyLayoutState(String aPath, LayoutState aLayout);
    void setAutoRecalc(boolean aIsCompatible);
    boolean isFlagNone();
    Workbook createStream(String aStr, byte[] aInfo, int aCellType);
    void setDocId(String aPath);
    String getDocId();
    void flushSettings();
    boolean hasFlags();
    int getSettingCount();
    Vector getPendingTasks();
    void setPendingTasks(Vector aTaskList);
    boolean hasBlockingTasks();
    boolean addSignature(DigitalSignature aSign);
    void setSignatures(Vector aSignatureList);
    Vector getSignatures();
    boolean hasSignatures();
    int countSignatures();
    DigitalSignature getSelectedSignature();
    DigitalSignature findSignature(String aName);
    void removeSignature(String aName);
    void removeAllSignatures();
    void clearSignatures();
    boolean isSigned();
    void setSigned(boolean aIsSigned);
    boolean checkSignatures();
    void incRef();
    void resetRef();
    int getRef();
    DocProperties getDocProps();
    DocInfo getDocInfo();
    void setAllow(boolean aAllow);
    void applyAction(int aOp, boolean aInfo);
    boolean tryAction(String aAction, int aOpType, boolean aAllow);
    boolean tryActionNoResult(String aAction);
    boolean checkAction(int aOp);
    void setSecured(boolean aSecured);
    boolean isSecured();
    void setNote(String aSource);
    boolean hasNote();
    boolean hasName();
    void setName(String aName);
    boolean hasDisplayName();
    Object getProperty(Object aPropName);
    void putUserData(Object aKey, Object aData);
    Object getUserData(Object aKey);
    boolean checkPermission(AppContext2 aApp);
    boolean hasFlag1();
    void setShowMarks(boolean aShowMarks);
    boolean isShowMarks();
    Helper getHelper();
    void setHandleId(int aId);
    int getHandleId();
    int resolveHandle(boolean aCreateIfMissing);
    void setLayoutMode(int aMode);
    int getLayoutMode();
    void setConverted(boolean aFlag);
    boolean isConverted();
    void addObject(ISolidObject aObj);
    void removeObject(ISolidObject aObj);
    boolean hasObjects();
    void loadTextVersion();
    int getTextVersionNum();
    void setLongValues(long[] aCanvasSize);
    long[] getLongValues();
    void setTitle(String aTitle);
    void setExporting(boolean aFlag);
    boolean isExporting();

    MNames getNameCollection();

    StyleRegistry getCellStyles();

    /**
     * Sets the password that opening the file saved next asks for; null or "" saves it open.
     */
    void setPassword(String password);

    /**
     * Prints the pages from to to (to -1 for the last) of the selected sheets.
     */
    void print(int from, int to, int copies, String printer, boolean printToFile, boolean collate, String printFile);

    void printPreview();

    /**
     * Writes the pages from to to as a PDF (type 0) or XPS (type 1) file.
     */
    void exportAsFixedFormat(String path, int type, int from, int to, boolean includeProperties, boolean ignorePrintAreas);

    boolean isProtectWindows();

    void protect(String password, boolean structure, boolean windows);

    /**
     * @return false when the password is wrong
     */
    boolean unprotect(String password);

    void addSheetEventListener(app.sheet.event.SheetEventListener l);

    void removeSheetEventListener(app.sheet.event.SheetEventListener l);

    String getTitle();

    String getPath();

    String getFileName();

    void setFileName(String name);

    String getSourceFileName();

    void setSourceFileName(String name);

    int getFileType();

    long getOpenTime();

    boolean isNew();

    boolean isReadOnly();

    boolean isChanged();

    /**
     * @return whether this document or one embedded in it is modified
     */
    boolean isModifiedRecursive();

    void setChanged(boolean modified);

    boolean isSaved();

    void setSaved(boolean saved);

    void setAutoSave(boolean local);

    void save() throws IOException;

    /**
     * Saves, asking for a name where the document has none.
     * @return false when the user cancelled
     */
    boolean trySave(boolean ignoreErrors) throws IOException;

    void saveAsWithDialog(boolean promptAdvanced) throws IOException;

    void saveAsData(String fileName, int dataFlag);

    byte[] saveAsStream(Workbook2 book, int type);

    void saveWorkspace(String path) throws IOException;

    boolean exportFile(String path, int mode);

    void importTemplate(String path);

    void importMsFile(String path) throws IOException;

    void changeFileTypeToNew(boolean toNew);

    void close(boolean save, boolean dispose);

    void clearUndoList();

    app.doc.model.DocumentModel getDocumentModel();

    tools.office.element.LeaderResolver getPresentationModel();

    void setForbiddenType(int right, boolean forbid);

    boolean setForbiddenTypeWithPassword(String password, int right, boolean forbid);

    boolean setForbiddenPassword(String password);

    boolean hasForbidden(int right);

    boolean hasOpenPassword();

    void setModifyPassword(String password);

    boolean hasModifyPassword();

    void setReadOnlyPassword(String password);

    boolean hasReadOnlyPassword();

    /**
     * @return whether the document is unchanged since it was signed
     */
    boolean isIntegrality();

    void setWebInfo(Object key, Object value);

    Object getWebInfo(Object key);
}
