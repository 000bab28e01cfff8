/*
 * Carries one sheet calculation or edit event as plain mutable fields: a code, the sheets and
 * ranges it acts on in three roles (current, source and target), a command text, an argument and
 * data, phase flags and result flags. Many accessors are aliases over the same field. For example,
 * getType, getId and getActionId all read the code, and setCells, getSheets and getModels share
 * one array. Nothing is checked or copied; success starts true and every other flag false.
 */
package emo.spreadsheet;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * 工作表计算与编辑事件：事件的代码、所涉及的工作表与区域（当前的、来源的、目标的），
 * 附带的数据，以及事件所处的阶段与处理结果。
 */
public class CalcEvent {
    private Object source;
    private int code;
    private String command;
    private Object argument;
    private Object data;
    private SheetModel2[] sheets;
    private CellRange[] ranges;
    private SheetModel2[] sourceSheets;
    private CellRange[] sourceRanges;
    private SheetModel2[] targetSheets;
    private CellRange[] targetRanges;
    private boolean before;
    private boolean prepare;
    private boolean undo;
    private boolean redo;
    private boolean silent;
    private boolean partial;
    private boolean handled;
    private boolean cancelled;
    private boolean ignored;
    /**
     * Starts true, so an event that no listener marks as failed reads as successful.
     */
    private boolean success = true;

    /**
     * Leaves every field null or false except success.
     */
    public CalcEvent() {
    }

    /**
     * Stores the arrays as given, without copying, so later changes to the caller's arrays show
     * through the getters; the source and target pairs stay null.
     */
    public CalcEvent(Object source, int code, SheetModel2[] sheets, CellRange[] ranges) {
        this.source = source;
        this.code = code;
        this.sheets = sheets;
        this.ranges = ranges;
    }

    public Object getSource() { return source; }
    /**
     * Two setSource overloads exist, and only this one sets the source object.
     */
    public void setSource(Object source) { this.source = source; }

    /** 事件代码 */
    public int getType() { return code; }
    /**
     * The one setter behind getType, getId and getActionId.
     */
    public void setCode(int code) { this.code = code; }
    public int getId() { return code; }
    public int getActionId() { return code; }

    /** 命令名或附加的标记文字 */
    public String getCommand() { return command; }
    /**
     * setAction and setTag write the same field, so the later call wins.
     */
    public void setAction(String command) { this.command = command; }
    public void setTag(String tag) { this.command = tag; }

    /** 事件的参数 */
    public Object getArgument() { return argument; }
    public void setArgument(Object argument) { this.argument = argument; }
    public Object getParam() { return argument; }
    public Object getValue() { return argument; }

    /** 事件带的数据，如单元格数据数组 */
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }

    /** 事件作用的工作表与区域，一一对应 */
    public SheetModel2[] getSheets() { return sheets; }
    /**
     * Despite its name, setCells sets the sheets, the array that getSheets and getModels return;
     * the ranges stay as they were.
     */
    public void setCells(SheetModel2[] sheets) { this.sheets = sheets; }
    public SheetModel2[] getCells() { return sheets; }
    public SheetModel2[] getModels() { return sheets; }
    public CellRange[] getRanges() { return ranges; }
    public void setRanges(CellRange[] ranges) { this.ranges = ranges; }

    /** 移动、复制等操作的来源（原来的）工作表与区域 */
    public SheetModel2[] getSourceSheets() { return sourceSheets; }
    public CellRange[] getSourceRanges() { return sourceRanges; }
    /**
     * This overload sets the source sheets and ranges together and leaves the source object
     * untouched; getOldSheets and getOldRanges read the same pair.
     */
    public void setSource(SheetModel2[] sheets, CellRange[] ranges) { this.sourceSheets = sheets; this.sourceRanges = ranges; }
    public SheetModel2[] getOldSheets() { return sourceSheets; }
    public CellRange[] getOldRanges() { return sourceRanges; }

    /** 移动、复制等操作的目标（新的）工作表与区域 */
    public SheetModel2[] getTargetSheets() { return targetSheets; }
    public CellRange[] getTargetRanges() { return targetRanges; }
    /**
     * Sets the target pair that the getTarget, getDest and getNew accessors and getTargetCells all
     * read.
     */
    public void setTarget(SheetModel2[] sheets, CellRange[] ranges) { this.targetSheets = sheets; this.targetRanges = ranges; }
    public SheetModel2[] getTargetCells() { return targetSheets; }
    public SheetModel2[] getDestSheets() { return targetSheets; }
    public CellRange[] getDestRanges() { return targetRanges; }
    public SheetModel2[] getNewSheets() { return targetSheets; }
    public CellRange[] getNewRanges() { return targetRanges; }

    /** 事件在操作之前发出时为 true，之后为 false */
    public boolean isBefore() { return before; }
    public void setBefore(boolean before) { this.before = before; }
    public boolean isPrepare() { return prepare; }
    public void setPrepare(boolean prepare) { this.prepare = prepare; }

    /** 操作由撤销或重做引起 */
    public boolean isUndoRedo() { return undo || redo; }
    /**
     * undo and redo are kept apart, so both may be true; isUndoRedo is true when either is.
     */
    public boolean isUndo() { return undo; }
    public void setUndo(boolean undo) { this.undo = undo; }
    public void setRedo(boolean redo) { this.redo = redo; }

    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isPartial() { return partial; }
    public void setPartial(boolean partial) { this.partial = partial; }

    /** 已有监听者处理了事件 */
    public boolean isHandled() { return handled; }
    public void setHandled(boolean handled) { this.handled = handled; }
    /**
     * Writes the same field as setHandled.
     */
    public void setFlag(boolean handled) { this.handled = handled; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public boolean isIgnored() { return ignored; }
    public void setIgnored(boolean ignored) { this.ignored = ignored; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    /** 不涉及任何区域 */
    public boolean isEmpty() { return ranges == null || ranges.length == 0; }
}
