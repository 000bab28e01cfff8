package app.shape;

import app.api.layout.format.LevelMargins;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Most state lives in the packed attributes store, keyed by numeric IDs through DoorsUtil. Values
 * named "Pointer" are indexes into one of the document's tables, keyed by the table number passed
 * to indexOfValue, getEntry and replaceItem.
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {
	//图形类型
	protected int objectType = -1;
	//应用程序类型
	protected byte applicationType = -1;
	protected transient DoorData document;
	
	//缓存一部分结构中数据 从而增加访问速度
	private transient boolean showHandles = true, showBorder = true, showText = true, endColumnStale = true;
	/**
	 * These hold the cached raw values: attrRefR is the start column, attrRefS the start row,
	 * attrRefT the end column and attrLibIndex the end row.
	 */
	private transient int attrRefR, attrRefS, attrRefT, attrLibIndex;
	
	/**
	 * This is kept only in the field, not in attributes. Being transient, it is not written by
	 * default serialization.
	 */
	transient int animationParentObjectColumn = -1;
	private transient int cachedState2;
	protected transient ArrayList absorbPoints;
	
	@Override
	public void setAnimationPathPointer(int animationPathPointer) { 
	    attributes = DoorsUtil.putInt(attributes, 32729, animationPathPointer, false);
	}
	
	@Override
	public int getAnimationPathPointer() {
	    return DoorsUtil.getInt(attributes, 32729);
	}
	
	@Override
	public void setAnimationPathByPointer(int[] animationPath) {
	    int animationPathPointer = getAnimationPathPointer();
	    // An invalid or -1 pointer means no entry is held yet. A new entry is added only for a
	    // non-null path, so a null path leaves it unset. Once a pointer exists, the entry is
	    // replaced in place. Replacing it with null also resets the pointer to -1, so the next
	    // non-null path adds a fresh entry.
	    if (!DoorsUtil.isValidInt(animationPathPointer) || animationPathPointer == -1) {
	        if (animationPath != null) {
	            animationPathPointer = document.indexOfValue(40, animationPath);
	            attributes = DoorsUtil.putInt(attributes, 32729, animationPathPointer, false);
	        }
	    } else {
	        document.replaceItem(40, animationPathPointer, animationPath);
	        if (animationPath == null) {
	            attributes = DoorsUtil.putInt(attributes, 32729, -1, false);
	        }
	    }
	}
	
	@Override
	public int[] getAnimationPathByPointer() {
	    // Only application type 2 keeps an animation path. Every other type gets null whatever the
	    // pointer holds.
	    if (applicationType != 2)
	        return null;
	    int animationPathPointer = getAnimationPathPointer();
	    return (int[]) document.getEntry(40, animationPathPointer);
	}
	
	// Marks one of the cached start/end rows or columns as stale so it is read again.
	@Override
	public void changeRC(int code) {
	    // Codes map to the caches as follows: 1 is the start column, 2 the start row, 3 the end
	    // column and 4 the end row. Any other code is ignored.
	    switch (code) {
	        case 1:
	            showHandles = true;
	            break;
	        case 2:
	            showBorder = true;
	            break;
	        case 3:
	            endColumnStale = true;
	            break;
	        case 4:
	            showText = true;
	            break;
	    }
	}
	
	@Override
	public void setStartRow(int startRow) {
	    attributes = DoorsUtil.putInt(attributes, 16003, startRow, false);
	    showBorder = true;
	}
	
	@Override
	public int getStartRow() {
	    // The cache is cleared before reading. An invalid stored value is cached as read and
	    // reported as -1 on every call until the row is set again.
	    if (showBorder) {
	        showBorder = false;
	        attrRefS = DoorsUtil.getInt(attributes, 16003);
	    }
	    return DoorsUtil.isValidInt(attrRefS) ? attrRefS : -1;
	}
	
	@Override
	public void setStartColumn(int startColumn) {
	    attributes = DoorsUtil.putInt(attributes, 16004, startColumn, false);
	    showHandles = true;
	}
	
	@Override
	public int getStartColumn() {
	    if (showHandles) {
	        showHandles = false;
	        attrRefR = DoorsUtil.getInt(attributes, 16004);
	    }
	    return DoorsUtil.isValidInt(attrRefR) ? attrRefR : -1;
	}
	
	@Override
	public void setStartCellHorScale(float cellHorScale) {
	    attributes = DoorsUtil.putFloat(attributes, 16005, cellHorScale, false);
	}
	
	@Override
	public float getStartCellHorScale() {
	    float startCellHorScale = DoorsUtil.getFloat(attributes, 16005);
	    // An unset scale reads as 0. The same applies to the other three cell scale getters.
	    return DoorsUtil.isValidFloat(startCellHorScale) ? startCellHorScale : 0;
	}
	
	@Override
	public void setStartCellVerScale(float cellVerScale) {
	    attributes = DoorsUtil.putFloat(attributes, 16006, cellVerScale, false);
	}
	
	@Override
	public float getStartCellVerScale() {
	    float startCellVerScale = DoorsUtil.getFloat(attributes, 16006);
	    return DoorsUtil.isValidFloat(startCellVerScale) ? startCellVerScale : 0;
	}
	
	@Override
	public void setEndRow(int endRow) {
	    // The cache is marked stale as well as written, so the next getEndRow reads the new value.
	    showText = true;
	    attributes = DoorsUtil.putInt(attributes, 16007, endRow, false);
	}
	
	@Override
	public int getEndRow() {
	    if (showText) {
	        attrLibIndex = DoorsUtil.getInt(attributes, 16007);
	        showText = false;
	    }
	    return DoorsUtil.isValidInt(attrLibIndex) ? attrLibIndex : -1;
	}
	
	@Override
	public void setEndColumn(int endColumn) {
	    endColumnStale = true;
	    attributes = DoorsUtil.putInt(attributes, 16008, endColumn, false);
	}
	
	@Override
	public int getEndColumn() {
	    if (endColumnStale) {
	        endColumnStale = false;
	        attrRefT = DoorsUtil.getInt(attributes, 16008);
	    }
	    return DoorsUtil.isValidInt(attrRefT) ? attrRefT : -1;
	}
	
	@Override
	public void setEndCellHorScale(float cellHorScale) {
	    attributes = DoorsUtil.putFloat(attributes, 16009, cellHorScale, false);
	}
	
	@Override
	public float getEndCellHorScale() {
	    float endCellHorScale = DoorsUtil.getFloat(attributes, 16009);
	    return DoorsUtil.isValidFloat(endCellHorScale) ? endCellHorScale : 0;
	}
	
	@Override
	public void setEndCellVerScale(float cellVerScale) {
	    attributes = DoorsUtil.putFloat(attributes, 16010, cellVerScale, false);
	}
	
	@Override
	public float getEndCellVerScale() {
	    float endCellVerScale = DoorsUtil.getFloat(attributes, 16010);
	    return DoorsUtil.isValidFloat(endCellVerScale) ? endCellVerScale : 0;
	}
	
	@Override
	public void setCellPosition(int cellPosition) {
	    // Only node type 0 stores a cell position. Calls on any other node type change nothing.
	    if (getNodeType() == 0) {
	        attributes = DoorsUtil.putInt(attributes, 16011, cellPosition, false);
	    }
	}
	
	@Override
	public int getCellPosition() {
	    int cellPosition = DoorsUtil.getInt(attributes, 16011);
	    // Only 0, 1 and 2 are accepted. An unset or out-of-range value reads as 0, so a stored 5
	    // gives 0.
	    return DoorsUtil.isValidInt(cellPosition) && cellPosition >= 0
	            && cellPosition <= 2 ? cellPosition : 0;
	}
	
	@Override
	public void setCommentRow(int commentRow) {
	    // The comment point is flagged as changed before the row is written, so both setters
	    // always raise the flag.
	    setCommentPointChange(true);
	    attributes = DoorsUtil.putInt(attributes, 16029, commentRow, false);
	}
	
	@Override
	public int getCommentRow() {
	    int commentRow = DoorsUtil.getInt(attributes, 16029);
	    return !DoorsUtil.isValidInt(commentRow) ? -1 : commentRow;
	}
	
	@Override
	public void setCommentColumn(int commentColumn) {
	    setCommentPointChange(true);
	    attributes = DoorsUtil.putInt(attributes, 16030, commentColumn, false);
	}
	
	@Override
	public int getCommentColumn() {
	    int commentColumn = DoorsUtil.getInt(attributes, 16030);
	    return !DoorsUtil.isValidInt(commentColumn) ? -1 : commentColumn;
	}
	
	@Override
	public void setCommentVisible(int commentVisible) {
	    attributes = DoorsUtil.putInt(attributes, 16031, commentVisible, false);
	}
	
	@Override
	public int getCommentVisible() {
	    return DoorsUtil.getInt(attributes, 16031);
	}
	
	@Override
	public void setPathObjectInfo(int type) {
	    attributes = DoorsUtil.putInt(attributes, 16032, type, false);
	}
	
	@Override
	public int getPathObjectInfo() {
	    int type = DoorsUtil.getInt(attributes, 16032);
	    // A stored Integer.MAX_VALUE is reported as 9. Every other value is returned unchanged.
	    return type == Integer.MAX_VALUE ? 9 : type;
	}
	
	@Override
	public void setWpCommentStart(int start) {
	    attributes = DoorsUtil.putInt(attributes, 16014, start, false);
	}
	
	@Override
	public int getWpCommentStart() {
	    return DoorsUtil.getInt(attributes, 16014);
	}
	
	@Override
	public void setWpCommentEnd(int end) {
	    attributes = DoorsUtil.putInt(attributes, 16015, end, false);
	}
	
	@Override
	public int getWpCommentEnd() {
	    return DoorsUtil.getInt(attributes, 16015);
	}
	
	@Override
	public void setWpCommentAuthor(int author) {
	    attributes = DoorsUtil.putInt(attributes, 16016, author, false);
	}
	
	@Override
	public int getWpCommentAuthor() {
	    return DoorsUtil.getInt(attributes, 16016);
	}
	
	@Override
	public void setCommentAuthorAbbPointer(int rotAngelPointer) {
	    attributes = DoorsUtil.putInt(attributes, 32710, rotAngelPointer, false);
	}
	
	@Override
	public int getCommentAuthorAbbPointer() {
	    return DoorsUtil.getInt(attributes, 32710);
	}
	
	@Override
	public void setWpCommentAuthorAbb(Object commentAuthorAbb) {
	    setWpCommentAuthorAbb(commentAuthorAbb, false);
	}
	
	@Override
	public void setWpCommentAuthorAbb(Object commentAuthorAbb, boolean exactPosition) {
	    // With exactPosition the entry at the current pointer is overwritten and the pointer stays
	    // the same. Otherwise the value is looked up or added through indexOfValue, and the
	    // pointer is moved to that index.
	    if (exactPosition) {
	        int commentAuthorAbbPointer = DoorsUtil.getInt(attributes, 32710);
	        document.replaceItem(24, commentAuthorAbbPointer, commentAuthorAbb);
	    } else {
	        int commentAuthorAbbPointer = document.indexOfValue(24, commentAuthorAbb);
	        attributes = DoorsUtil.putInt(attributes, 32710, commentAuthorAbbPointer, false);
	    }
	}
	
	@Override
	public Object getWpCommentAuthorAbb() {
	    int commentAuthorAbbPointer = getCommentAuthorAbbPointer();
	    return document.getEntry(24, commentAuthorAbbPointer);
	}
	
	@Override
	public void setWpCommentTimePointer(int dateTimePointer) {
	    attributes = DoorsUtil.putInt(attributes, 32719, dateTimePointer, false);
	}
	
	@Override
	public int getWpCommentTimePointer() {
	    return DoorsUtil.getInt(attributes, 32719);
	}
	
	@Override
	public void setWpCommentTimeByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.putInt(attributes, 32719, dateTimePointer, false);
	}
	
	@Override
	public long getWpCommentTimeByPointer() {
	    int dateTimePointer = getWpCommentTimePointer();
	    // The Long entry is unboxed, so the pointer must refer to an existing non-null entry, or a
	    // NullPointerException is thrown.
	    return (Long) document.getEntry(88, dateTimePointer);
	}
	
	@Override
	public void setWpCommentColor(int commentColor) {
	    attributes = DoorsUtil.putInt(attributes, 16018, commentColor, false);
	}
	
	@Override
	public int getWpCommentColor() {
	    return DoorsUtil.getInt(attributes, 16018);
	}
	
	@Override
	public void setWpCommentResvionType(int revisionType) {
	    attributes = DoorsUtil.putInt(attributes, 16293, revisionType, false);
	}
	
	@Override
	public int getWpCommentResvionType() {
	    return DoorsUtil.getInt(attributes, 16293);
	}
	
	@Override
	public void setWpCommentDeleteStartPointer(int deleteStartPointer) {
	    attributes = DoorsUtil.putInt(attributes, 32718, deleteStartPointer, false);
	}
	
	@Override
	public int getWpCommentDeleteStartPointer() {
	    return DoorsUtil.getInt(attributes, 32718);
	}
	
	@Override
	public void setWpCommentDeleteStartByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.putInt(attributes, 32718, dateTimePointer, false);
	}
	
	@Override
	public long getWpCommentDeleteStartByPointer() {
	    int deleteStartPointer = getWpCommentDeleteStartPointer();
	    // This is unboxed like getWpCommentTimeByPointer, so the pointer must refer to a non-null
	    // entry.
	    return (Long) document.getEntry(88, deleteStartPointer);
	}
	
	@Override
	public void setWpCommentDeleteEndPointer(int deleteEndPointer) {
	    attributes = DoorsUtil.putInt(attributes, 32717, deleteEndPointer, false);
	}
	
	@Override
	public int getWpCommentDeleteEndPointer() {
	    return DoorsUtil.getInt(attributes, 32717);
	}
	
	@Override
	public void setWpCommentDeleteEndByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.putInt(attributes, 32717, dateTimePointer, false);
	}
	
	@Override
	public long getWpCommentDeleteEndByPointer() {
	    int deleteEndPointer = getWpCommentDeleteEndPointer();
	    // This is unboxed like getWpCommentTimeByPointer, so the pointer must refer to a non-null
	    // entry.
	    return (Long) document.getEntry(88, deleteEndPointer);
	}
	
	@Override
	public void setLayoutPointer(int layoutPointer) {
	    attributes = DoorsUtil.putInt(attributes, 32731, layoutPointer, false);
	}
	
	@Override
	public int getLayoutPointer() {
	    return DoorsUtil.getInt(attributes, 32731);
	}
	
	@Override
	public void setLayoutByPointer(Object layout) { 
	}
	
	@Override
	public LevelMargins getLayoutByPointer() {
	    return this;
	}
	
	@Override
	public void setLinkRow(int row) {
	    attributes = DoorsUtil.putInt(attributes, 16023, row, false);
	}
	
	@Override
	public int getLinkRow() {
	    return DoorsUtil.getInt(attributes, 16023);
	}
	
	@Override
	public void setLinkCol(int col) {
	    attributes = DoorsUtil.putInt(attributes, 16024, col, false);
	}
	
	@Override
	public int getLinkCol() {
	    return DoorsUtil.getInt(attributes, 16024);
	}
	
	@Override
	public void setWaterMarkStringPointer(int waterMarkStringPointer) {
	    attributes = DoorsUtil.putInt(attributes, 16027, waterMarkStringPointer, false);
	}
	
	@Override
	public int getWaterMarkStringPointer() {
	    return DoorsUtil.getInt(attributes, 16027);
	}
	
	@Override
	public void setWaterMarkStringByPointer(Object WaterMarkString) {
	    int index = document.indexOfValue(24, WaterMarkString);
	    attributes = DoorsUtil.putInt(attributes, 16027, index, false);
	}
	
	@Override
	public Object getWaterMarkStringByPointer() {
	    int WaterMarkStringPointer = getWaterMarkStringPointer();
	    return document.getEntry(24, WaterMarkStringPointer);
	}
	
	@Override
	public void setAnimationParentObjectColumn(int column) {
	    this.animationParentObjectColumn = column;
	}
	
	@Override
	public int getAnimationParentObjectColumn() {
	    return animationParentObjectColumn;
	}
	
	@Override
	public void setHeightBeforeFit(float heightBeforeFit) {
	    attributes = DoorsUtil.putFloat(attributes, 16017, heightBeforeFit, false);
	}
	
	@Override
	public float getHeightBeforeFit() {
	    return DoorsUtil.getFloat(attributes, 16017);
	}
	
	@Override
	public void setWidthFit(float widthFit) {
	    attributes = DoorsUtil.putFloat(attributes, 16350, widthFit, false);
	}
	
	@Override
	public float getWidthFit() {
	    return DoorsUtil.getFloat(attributes, 16350);
	}
	
	@Override
	public void setPrintCount(int count) {
	    attributes = DoorsUtil.putInt(attributes, 16020, count, false);
	}
	
	@Override
	public int getPrintCount() {
	    int count = DoorsUtil.getInt(attributes, 16020);
	    return DoorsUtil.isValidInt(count) ? count : -1;
	}
	
	@Override
	public void setCanGroup(boolean canGroup) { 
	    attributes = DoorsUtil.putInt(attributes, 16104, canGroup ? 1 : 0, false);
	}
	
	@Override
	public boolean isCanGroup() {
	    int canGroup = DoorsUtil.getInt(attributes, 16104);
	    // An unset value reads as true, so grouping is allowed by default. Only a stored 1 counts
	    // as true once the value is set. The same default-true rule applies to isCanFormat,
	    // isCanCopy, isCanFlip and isCanRotate.
	    return DoorsUtil.isValidInt(canGroup) ? canGroup == 1 ? true : false : true;
	}
	
	@Override
	public void setCanFormat(boolean canFormat) { 
	    attributes = DoorsUtil.putInt(attributes, 16105, canFormat ? 1 : 0, false);
	}
	
	@Override
	public boolean isCanFormat() {
	    int canFormat = DoorsUtil.getInt(attributes, 16105);
	    return DoorsUtil.isValidInt(canFormat) ? canFormat == 1 ? true : false : true;
	}
	
	@Override
	public void setOutProtect(boolean outProtect) {
	    attributes = DoorsUtil.putInt(attributes, 16245, outProtect ? 1 : 0, false);
	}
	
	@Override
	public boolean isOutProtect() {
	    int outProtect = DoorsUtil.getInt(attributes, 16245);
	    // There is no validity check here, so an unset value reads as false.
	    return outProtect == 1;
	}
	
	@Override
	public void setCanCopy(boolean canCopy) { 
	    attributes = DoorsUtil.putInt(attributes, 16248, canCopy ? 1 : 0, false);
	}
	
	@Override
	public boolean isCanCopy() {
	    if (!DoorsUtil.isValidInt(DoorsUtil.getInt(attributes, 16248))) {
	        return true;
	    }
	    int canCopy = DoorsUtil.getInt(attributes, 16248);
	    return canCopy == 1;
	}
	
	@Override
	public void setBoundsLimit(boolean boundsLimit) {
	    attributes = DoorsUtil.putInt(attributes, 16316, boundsLimit ? 1 : 0, false);
	}
	
	@Override
	public boolean isBoundsLimit() {
	    int boundsLimit = DoorsUtil.getInt(attributes, 16316);
	    // An unset value reads as false. The same default-false rule applies to the lock, yutong
	    // and record flags.
	    return DoorsUtil.isValidInt(boundsLimit) ? boundsLimit == 1 ? true : false : false;
	}
	
	@Override
	public void setPlugID(int plugID_hq) {
	    attributes = DoorsUtil.putInt(attributes, 16354, plugID_hq, false);
	}
	
	@Override
	public int getPlugID() {
	    int plugID_hq = DoorsUtil.getInt(attributes, 16354);
	    // An unset ID reads as -1.
	    return DoorsUtil.isValidInt(plugID_hq) ? plugID_hq : -1;
	}
	
	@Override
	public void setPlugSubID(int plugSubID) {
	    attributes = DoorsUtil.putInt(attributes, 16355, plugSubID, false);
	}
	
	@Override
	public int getPlugSubID() {
	    int plugSubID = DoorsUtil.getInt(attributes, 16355);
	    return DoorsUtil.isValidInt(plugSubID) ? plugSubID : -1;
	}
	
	@Override
	public void setLockSize(boolean LockSize) {
	    attributes = DoorsUtil.putInt(attributes, 16357, LockSize ? 1 : 0, false);
	}
	
	@Override
	public boolean isLockSize() {
	    int LockSize = DoorsUtil.getInt(attributes, 16357);
	    return DoorsUtil.isValidInt(LockSize) ? LockSize == 1 ? true : false : false;
	}
	
	@Override
	public void setLockLocation(boolean LockLocation) {
	    attributes = DoorsUtil.putInt(attributes, 16358, LockLocation ? 1 : 0, false);
	}
	
	@Override
	public boolean isLockLocation() {
	    int LockLocation = DoorsUtil.getInt(attributes, 16358);
	    return DoorsUtil.isValidInt(LockLocation) ? LockLocation == 1 ? true : false : false;
	}
	
	@Override
	public void setCanFlip(boolean canFlip) { 
	    attributes = DoorsUtil.putInt(attributes, 16359, canFlip ? 1 : 0, false);
	}
	
	@Override
	public boolean isCanFlip() {
	    int canFlip = DoorsUtil.getInt(attributes, 16359);
	    return DoorsUtil.isValidInt(canFlip) ? canFlip == 1 ? true : false : true;
	}
	
	@Override
	public void setCanRotate(boolean canRotate) { 
	    attributes = DoorsUtil.putInt(attributes, 16360, canRotate ? 1 : 0, false);
	}
	
	@Override
	public boolean isCanRotate() {
	    int canRotate = DoorsUtil.getInt(attributes, 16360);
	    return DoorsUtil.isValidInt(canRotate) ? canRotate == 1 ? true : false : true;
	}
	
	@Override
	public void setEncryptedDocInfo(byte[] encryptedDocInfo) {
	    int encryptedDocInfoPointer = document.indexOfValue(94, encryptedDocInfo);
	    attributes = DoorsUtil.putInt(attributes, 32707, encryptedDocInfoPointer, false);
	}
	
	@Override
	public byte[] getEncryptedDocInfo() {
	    int encryptedDocInfoPointer = DoorsUtil.getInt(attributes, 32707);
	    return (byte[]) document.getEntry(94, encryptedDocInfoPointer);
	}
	
	@Override
	public void setEncryptedSealInfo(byte[] encryptedSealInfo) {
	    int encryptedSealInfoPointer = document.indexOfValue(94, encryptedSealInfo);
	    attributes = DoorsUtil.putInt(attributes, 32706, encryptedSealInfoPointer, false);
	}
	
	@Override
	public byte[] getEncryptedSealInfo() {
	    int encryptedSealInfoPointer = DoorsUtil.getInt(attributes, 32706);
	    return (byte[]) document.getEntry(94, encryptedSealInfoPointer);
	}
	
	@Override
	public void setSealInfos(byte[] sealInfos) {
	    int sealInfosPointer = document.indexOfValue(94, sealInfos);
	    attributes = DoorsUtil.putInt(attributes, 32705, sealInfosPointer, false);
	}
	
	@Override
	public byte[] getSealInfos() {
	    int sealInfosPointer = DoorsUtil.getInt(attributes, 32705);
	    return (byte[]) document.getEntry(94, sealInfosPointer);
	}
	
	@Override
	public void setExtendedSealInfos(byte[] extendedSealInfos) {
	    int extendedSealInfosPointer = document.indexOfValue(94, extendedSealInfos);
	    attributes = DoorsUtil.putInt(attributes, 32704, extendedSealInfosPointer, false);
	}
	
	@Override
	public byte[] getExtendedSealInfos() {
	    int extendedSealInfoPointer = DoorsUtil.getInt(attributes, 32704);
	    return (byte[]) document.getEntry(94, extendedSealInfoPointer);
	}
	
	@Override
	public void setYutong(boolean yutong) { 
	    attributes = DoorsUtil.putInt(attributes, 16381, yutong ? 1 : 0, false);
	}
	
	@Override
	public boolean isYutong() {
	    int yutong = DoorsUtil.getInt(attributes, 16381);
	    return DoorsUtil.isValidInt(yutong) ? yutong == 1 ? true : false : false;
	}
	
	@Override
	public void setRecord(boolean record) { 
	    attributes = DoorsUtil.putInt(attributes, 16382, record ? 1 : 0, false);
	}
	
	@Override
	public boolean isRecord() {
	    int record = DoorsUtil.getInt(attributes, 16382);
	    return DoorsUtil.isValidInt(record) ? record == 1 ? true : false : false;
	}
	
	@Override
	public void setAlternativeText(String alternativeText) {
	    int alternativeTextPointer = document.indexOfValue(24, alternativeText);
	    attributes = DoorsUtil.putInt(attributes, 32674, alternativeTextPointer, false);
	}
	
	@Override
	public String getAlternativeText() {
	    int alternativeTextPointer = DoorsUtil.getInt(attributes, 32674);
	    return (String) document.getEntry(24, alternativeTextPointer);
	}
	
	@Override
	public void setAlternativeTextTitle(String alternativeTextTitle) {
	    int alternativeTextTitlePointer = document.indexOfValue(24, alternativeTextTitle);
	    attributes = DoorsUtil.putInt(attributes, 32645, alternativeTextTitlePointer,
	            false);
	}
	
	@Override
	public String getAlternativeTextTitle() {
	    int alternativeTextTitlePointer = DoorsUtil.getInt(attributes, 32645);
	    return (String) document.getEntry(24, alternativeTextTitlePointer);
	}
	
	public void flushScaleValues() {
	    int[] values = null;
	    if (absorbPoints != null) {
	        // A null or empty list both end up as a null array, which clears any stored entry
	        // below.
	        int size = absorbPoints.size();
	        if (size > 0) {
	            values = new int[size];
	            for (int i = 0; i < size; i++) {
	                // Each element must be a Float, or the cast fails. It is kept as a rounded
	                // integer hundredth, so 1.5f becomes 150 and 0.333f becomes 33.
	                values[i] = Math.round((Float) absorbPoints.get(i) * 100);
	            }
	        }
	    }
	    // This follows the same rule as setAnimationPathByPointer. With no pointer, an entry is
	    // added only when there are values. With a pointer, the entry is replaced, and a null list
	    // resets the pointer to -1.
	    int pointer = DoorsUtil.getInt(attributes, 32673);
	    if (!DoorsUtil.isValidInt(pointer) || pointer == -1) {
	        if (values != null) {
	            int scaleVane = document.indexOfValue(77, values);
	            attributes = DoorsUtil.putInt(attributes, 32673, scaleVane, false);
	        }
	    } else {
	        document.replaceItem(77, pointer, values);
	        if (values == null) {
	            attributes = DoorsUtil.putInt(attributes, 32673, -1, false);
	        }
	    }
	}
	
	public int[] getScaleValueArray() {
	    int pointer = DoorsUtil.getInt(attributes, 32673);
	    // Only an invalid raw value gives null. A stored -1 is still passed on to getEntry.
	    if (DoorsUtil.isValidInt(pointer)) {
	        return (int[]) document.getEntry(77, pointer);
	    }
	    return null;

	}
	
	@Override
	public void setOthersIDPointer(int ID, int pointer) {
	    attributes = DoorsUtil.putInt(attributes, ID, pointer, false);
	}
	
	@Override
	public int getOthersIDPointer(int ID) {
	    return DoorsUtil.getInt(attributes, ID);
	}
	
	@Override
	public void setOthersIDByPointer(Object objectID, int storeTypeID, int pointerID) {
	    // storeTypeID chooses the document table and pointerID the attributes key that receives
	    // the index.
	    int pointerValue = document.indexOfValue(storeTypeID, objectID);
	    attributes = DoorsUtil.putInt(attributes, pointerID, pointerValue, false);
	}
	
	@Override
	public Object getOthersIDByPointer(int storeTypeID, int pointerID) {
		int othersIDPointer = getOthersIDPointer(pointerID);
		return document.getEntry(storeTypeID, othersIDPointer);
	}
	
	@Override
	public Enumeration getConnector() {
		Vector connectors = getConnectorsByPointer();
		// With no connector Vector, the object returns itself. Its own enumeration is always
		// empty.
		return connectors != null && connectors instanceof Vector
				? ((Vector) connectors).elements()
				: this;
	}
	
	@Override
	public Object getGroup() {
	    // Type 20 never reports a group. Other types report their parent only when it is a
	    // GroupShape2.
	    if (objectType != 20) {
	        Object parentObject = getParentObject();
	        if (parentObject != null && parentObject instanceof GroupShape2) {
	            return (GroupShape2) parentObject;
	        }
	    }
	    return null;
	}
	
	@Override
	public void setGroup(Object group) {
	    setParentObject(group);
	}
	
	@Override
	public void addRegroupID(int groupID) {
	    // The IDs are copied into an array one longer, with the new ID last. For example, [3, 7]
	    // plus 9 gives [3, 7, 9]. The array is then stored again through its pointer.
	    int[] values = getRegroupIDByPointer();
	    if (values == null) {
	        values = new int[1];
	    } else {
	        int length = values.length;
	        int[] vs = new int[length + 1];
	        System.arraycopy(values, 0, vs, 0, length);
	        values = vs;
	    }
	    values[values.length - 1] = groupID;
	    setRegroupIDByPointer(values);
	}
	
	@Override
	public int removeLastGroup() {
	    // With one ID, the list is cleared and -1 is returned. With more, the last ID is dropped
	    // and returned, so [3, 7, 9] gives 9 and leaves [3, 7]. With no list, -1 is returned and
	    // null is stored.
	    int laseGroupID = -1;
	    int[] values = getRegroupIDByPointer();
	    if (values != null) {
	        int length = values.length;
	        if (length == 1) {
	            values = null;
	        } else {
	            laseGroupID = values[length - 1];
	            int[] vs = new int[length - 1];
	            System.arraycopy(values, 0, vs, 0, length - 1);
	            values = vs;
	        }
	    }
	    setRegroupIDByPointer(values);
	    return laseGroupID;
	}
	
	@Override
	public boolean hasContent() {
	    SolidContentInterface dataByPointer = getDataByPointer();
	    // Content counts only when data exists and reports content itself.
	    if (dataByPointer == null || !dataByPointer.hasContent())
	        return false;
	    return true;
	}
	
	@Override
	public boolean hasMoreElements() {
	    // The object enumerates nothing. It stands in as an empty connector enumeration.
	    return false;
	}
	
	@Override
	public Object nextElement() {
	    return null;
	}
}
