/*
 * Imports the rows of a JDBC query, or the cells of another sheet, into a rectangular block of a
 * sheet, and keeps that block's bounds, headers, column positions and per-row key data in step as
 * cells are inserted, moved or deleted around it. importFromDatabase and importFromSheet do a
 * first import after prepareTargetRange makes room. runImport re-runs the query into the recorded
 * block, resizes it through computeBorderCommands and gathers undo steps in one compound edit.
 * Values pass through readValue and setCellValue, recordRange stores the new bounds that the on*
 * handlers later adjust, and state persists through saveToCache, the handle constructor,
 * writeState and read.
 */
package app.datasource.dialog2;

import emo.system.MessageBox;
import emo.system.ProgressPanel;

import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorObject;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;

import game.commonkit.CellValueFactory;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

import app.attrs.RowSpanElement;
import app.chart.interaction.SheetShapeModel;
import app.dalsavia.RecordStream;
import app.filter.dialog.ConditionState;
import app.filter.view.DataValidation;
import app.format.QueryParams;
import app.format2.CellStyle2;
import app.layout.RowAutoFit;
import app.names.DefinedName;
import app.pivot.SheetInteractions;
import app.range.model.RangeEditHandler;
import app.search.RangeHelper;
import app.shape.RangeHelper_shape;
import app.sheet.border2.RangeEditAction;
import app.sheet.calc.RecalcController;
import app.sheet.edit.ProtectionHandler;
import app.sheet.fill.FillHandler;
import app.sheet.fill.FilterSpec;
import app.sheet.fill.PrintNames;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;
import app.task.CellRangeUndo;
import app.task.RangeData;
import app.task.TaskFactory;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.chart.io.RecordReader;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import sun.jdbc.odbc.JdbcOdbcResultSet;

/**
 * Runnable so that runImport can post the importer to the Swing event queue after the last refresh
 * of a batch; run itself only marks the sheet dirty.
 */
public class DbImporter implements Runnable, Anchored
{
    final int zeroValue= 0;
    /**
     * Refresh timer thread bound to this importer: controlProgressThread starts it on first use
     * and afterwards resumes or suspends it, and deleting the whole block stops it.
     */
    ImportThread refreshThread=new ImportThread(this);
    /**
     * Row handle in the document's door data where saveToCache stored this importer; 0 means not
     * stored yet, and both clone and releaseCache put it back to 0.
     */
    private int cacheHandle;
    SpreadsheetView view;
    SheetModel2 sheet;
    /**
     * Set by cancel and polled by runImport at its progress checkpoints; abortImport clears it
     * again so the next run does not start already cancelled.
     */
    private boolean cancelled;

    ImportSource source;
    QueryParams options;
    ImportSettings settings;
    private String sourceName;

    /**
     * Target block as recordRange writes it: {row, col, maxRow, maxCol}, a start position followed
     * by the row and column counts; the handle constructor substitutes {-1,-1,-1,-1} when none was
     * saved.
     */
    int[] range;
    /**
     * Copy of columnNames taken by recordRange; removeRowIndexes drops entries from it together
     * with rowIndexes.
     */
    private String[] headers;
    /**
     * Absolute column positions of the block, one per column, built by rangeIndexes, moved by
     * shiftRowIndexes and compacted by removeRowIndexes.
     */
    private int[] rowIndexes;
    private FilterSpec filter;
    int columnCount;
    private String[] columnNames;

    /**
     * Key-column value per row offset of the block, where offset 0 is the header row when field
     * names are included; filled only while the source tracks keys.
     */
    private String[] keyValues;
    /**
     * Per-row flags parallel to keyValues; setKeyFlag writes a slot only while it still holds 0.
     */
    private int[] keyFlags;
    /**
     * Key values of deleted rows gathered by addWarning; stays null until the first one arrives.
     */
    private Vector warnings;

    public DbImporter(SpreadsheetView view)
    {
        this.view = view;
    }

    /**
     * Builds an importer for a new source; loadSettings executes the query once to read column
     * names, so a failing connection surfaces here as BrowserException.
     */
    public DbImporter(SpreadsheetView view, ImportSource source, ImportSettings settings) throws BrowserException {
        this.view=view;
        this.source=source;
        this.settings=settings;
        loadSettings();
    }

    /**
     * Restores an importer from the door-data row at handle, laid out as saveToCache writes it:
     * cache indexes of settings, source and options, the source name, range, headers, row
     * positions, filter index, column count and column names.
     */
    public DbImporter(SheetModel2 sheet, int handle)
    {
        cacheHandle=handle;
        this.sheet=sheet;
        view=sheet.getSheet();
        DoorData data=sheet.getDoorData();
        Object[] ao=data.getRow(handle);
        settings=new ImportSettings(data,((Integer) ao[0]).intValue());
        source=new ImportSource(sheet.getSheet(),sheet.getIndex(),((Integer) ao[1]).intValue());
        options=new QueryParams(data, ((Integer) ao[2]).intValue());
        sourceName=(String)ao[3];
        range=(int[])ao[4];
        // A missing range becomes all -1, so runImport's start check fails and it returns false
        // instead of indexing a null array.
        if(range==null)
        {
            range=new int[]{-1,-1,-1,-1};
        }
        headers=(String[])ao[5];
        rowIndexes=(int[])ao[6];
        // A filter index of 0 or less means no filter was saved; saveToCache stores -1 in that
        // case.
        if(((Integer) ao[7]).intValue()>0)
        {
            filter=new FilterSpec(data,((Integer)ao[7]).intValue());
        }
        columnCount=(Integer)ao[8];
        columnNames=(String[])ao[9];
    }

    /**
     * Options come from settings before loadColumnNames runs, which reads only source and view.
     */
    void loadSettings() throws BrowserException {
        options=settings.getParams();
        loadColumnNames();
    }

    /**
     * Maps a step of job 'to' out of 'from' jobs to an overall percent as 100/from*to plus
     * step/from. Example: from=2, to=1, step=5 gives 50 + 2.5, truncated to 52; importFromDatabase
     * and importFromSheet pass from=1, to=0, so the step is the percent itself.
     */
    private static int progressPercent(int from, int to, int step) {
        return (int) ((double) 100 / from * to + (double) step / from);
    }

    /**
     * isControl true starts the refresh thread the first time and later only updates its interval
     * and resumes it; false suspends it, and only while it is alive.
     */
    public void controlProgressThread(int time,boolean isControl){
        if(isControl){
            if(!refreshThread.isAlive()){
                refreshThread.setInterval(time);
                refreshThread.start();
            }else{
                refreshThread.setInterval(time);
                refreshThread.resume();
            }
        }else{
            if(refreshThread!=null){
                if(refreshThread.isAlive()){
                    refreshThread.suspend();
                }
            }
        }
    }

    /**
     * Puts the shared progress panel on a 0 to 100 scale and switches the application into
     * progress mode; the import and abort paths switch that mode off again.
     */
    final void initProgressBar()
    {
        view.getAppContext().progress.start(0,100,Color.blue,Color.lightGray,"",false,"");
        view.getAppContext().setProgressMode(true);
    }

    /**
     * Re-runs the source query into the recorded block. i and j place this refresh within a batch
     * for progressPercent, and i==j+1 marks the final one; thread is stopped when the run is
     * cancelled. Returns false when range is unset or starts at a negative row or column, when the
     * area is protected or an edit is refused, or on cancellation, and true once the try block has
     * been left any other way.
     */
    public boolean runImport(int importLocation, Thread thread, int i, int j)
    {
        if(range!=null)
        {
            if(range[0]>=0&&range[1]>=0)
            {
                // Rectangle of the previous import, tested for refusal and cleared before the new
                // rows are written.
                CellRange cellrange=new CellRange(range[0],range[1],range[0]+range[2]-1,range[1]+range[3]-1);
                CompoundEdit compoundedit=new ImportChangeBatch(view.getAppContext());
                // Static flag shared by every importer; the finally block and abortImport both
                // reset it.
                CellOverlaySet.suppressUpdates = true;
                try
                {
                    Thread.sleep(5L);
                }
                catch(Exception _ex) { }

                Connection connection1=null;
                boolean flag=view.isAutoRecalc();
                
                boolean resultAfterFetch;
                boolean resultInRows;
                boolean resultWrite;
                boolean resultText;
                boolean resultDate;
                try
                {
                	connection1=source.getConnection().connect(view);
                	String querySql = source.getQuery();
                	Statement statement= connection1.createStatement();
                	ResultSet resultset = statement.executeQuery(querySql);
                	// Location 0 refreshes columnCount and columnNames from the live result, so a
                	// query whose width changed is picked up; other locations keep the saved
                	// names.
                	if(importLocation==0)
                	{
                		ResultSetMetaData resultsetmetadata=resultset.getMetaData();
                		columnCount=resultsetmetadata.getColumnCount();
                		columnNames=new String[columnCount];
                		for(int index=1;index<=columnCount;index++)
                		{
                			columnNames[index-1]=resultsetmetadata.getColumnName(index);
                		}
                	}
                	ProgressPanel progress=view.getAppContext().progress;
                	progress.setValue(progressPercent(i,j,5));
                	if(cancelled)
                	{
                		resultAfterFetch=abortImport(thread,importLocation);
                		return resultAfterFetch;
                	}
                	Vector vector=new Vector();
                	compoundedit.addEdit(new ImportListener(this));
                	int rowCount = 0;
                	int progressCount = 0;
                	CellStyle2 cellstyle2 = new CellStyle2(view);
                	cellstyle2.autoCreated = true;
                	cellstyle2.importStyle = true;
                	cellstyle2.styleKey = view.getAppContext().getContext().getStyleKey();
                	ResultSetMetaData resultsetmetadata = resultset.getMetaData();
                	// Every row is buffered before anything is written, because the final row
                	// count drives the overflow check, the clamping and the resizing of the old
                	// block.
                	while(resultset.next()) 
                	{	
                		// Progress ticks once every 5000 rows but at most ten times, moving the
                		// step from 5 up to 15, and each tick is also a cancellation checkpoint.
                		if(rowCount++%5000==0&&progressCount<10)
                		{
                			progress.setValue(progressPercent(i, j, 5+progressCount++));
                			if(cancelled)
                			{
                				resultInRows = abortImport(thread, importLocation);
                				return resultInRows;
                			}
                		}	
                		Object[] rowValues = new Object[columnCount];
                		
                		for(int index = 1; index<=columnCount; index++)
                		{
                            rowValues[index - 1] = readValue(resultset, index, resultsetmetadata.getColumnType(index), connection1);
                		}
                		vector.add(rowValues);
                	}
                	boolean	flag1 = options.includeFieldNames();
                	boolean flag2 = options.includeRowNumbers();
                	// Block size: one extra row for the field-name header and one extra column for
                	// row numbers.
                	int maxRow = flag1?vector.size()+1:vector.size();
               		int maxCol = flag2?columnCount+1:columnCount;
                	// Rows that would run past the last sheet row 1048575 once content below the
                	// old block shifts by the size change. Example: getMaxRow 1048000, maxRow 700
                	// and old range[2] 100 give 1048000+700-100-1048576 = 24, so the last 24
                	// buffered records are removed.
                	int overflowRows = sheet.getMaxRow(range[0], range[0]+maxCol-1)+maxRow-range[2]-1048575-1;
               		if(overflowRows>0)
               		{
               			for(int curRow = vector.size(),removedCount=0; removedCount<overflowRows; removedCount++)
               			{
               				curRow--;
               				vector.remove(curRow);
               			}
               			maxRow-=overflowRows;
               		}
               		ProtectionHandler protectionhandler=(ProtectionHandler)sheet.getOperations(0);
               		// Insert mode 4 skips the protection check, the refusal check and the resizing
               		// of the old block.
               		boolean importMode=options.getInsertMode() != 4;
               		if(importMode && protectionhandler!=null && protectionhandler.checkArea(range[0], range[1], (range[0]+maxRow)-1, (range[1]+maxCol)-1))
               		{
               			MessageBox.show("w11392");
               			view.getAppContext().setProgressMode(false);   
               			return false;
               		}
               		// && binds tighter than ||, so the block runs when the result fits the sheet
               		// and nothing overflowed, or otherwise when the confirmation returns 0; if it
               		// does not run, the range is still recorded below.
               		if((range[0]+maxRow-1<=1048575)&& (range[1]+maxCol-1<=16383)&& overflowRows<=0||MessageBox.show("w20241")==0)
               		{
               			// Clamps the block so its last row is 1048575 and its last column 16383.
               			// Example: range[1]=16380 with maxCol 6 gives maxCol 16384-16380 = 4.
               			if(range[0]+maxRow>1048575)
               			{
               				maxRow = 1048575+1-range[0];
               			}
               			if(range[1]+maxCol>16384-1)
               			{
               				maxCol = (16384-range[1]);
               			}
               			// Auto-recalculation stays off while cells are written; the finally block
               			// restores the value saved in flag.
               			view.getDocument().setAutoRecalc(false);
               			if(importMode && view.getCellValue(sheet, cellrange, 20)!=null)
               			{
               				abortImport(thread, importLocation);
               				return false;
               			}
               			progress.setValue(progressPercent(i, j, 3));
               			// CellOverlaySet.active is off only while the old block is cleared in both
               			// the model and the view; both clears add their undo steps to
               			// compoundedit.
               			CellOverlaySet.active = false;
               			sheet.clearRange(range[0], range[1], range[0]+range[2]-1, range[1]+range[3]-1, false, compoundedit);
               			view.clearRanges(new SheetModel2[] {
               					sheet
               			}, new CellRange[] {
               					cellrange
               			}, compoundedit);
               			CellOverlaySet.active = true;
               			if(importMode)
               			{
               				// Grows or shrinks the old block to the new size by inserting or
               				// deleting cells; null means one of those steps was refused, which
               				// aborts the run.
               				ActionList borderEdits = computeBorderCommands(maxRow, maxCol);
               				if(borderEdits==null)
               				{
               					abortImport(thread, importLocation);
               					return false;
               				}
               				compoundedit.addEdit(borderEdits);
               			}
               			progress.setValue(progressPercent(i, j, 15));
               			if(cancelled)
               			{
               				resultWrite = abortImport(thread, importLocation);
               				return resultWrite;
               			}
               			int writeRow = range[0];
               			int writeCol = range[1];
               			// Snapshot of the target area before writing; TaskFactory.create later
               			// captures the after state and RangeEditAction pairs the two into one undo
               			// step.
               			RangeData beforeData = TaskFactory.createByType(sheet, writeRow, writeCol,maxRow,maxCol,true);
               			RangeData beforeRef = beforeData;
               			CellStyle2 cellstyle3;
               			// Header row: each name cell gets its style with bold set, and with row
               			// numbers the corner cell above that column is left empty.
               			if(flag1)
               			{
               				if(flag2)
               				{
               					sheet.setValue(writeRow,writeCol++,null);
               				}
               				for(int index = 0;index<columnCount;index++)
               				{
               					cellstyle3 = sheet.getCellStyle(writeRow,writeCol);
               					if(cellstyle3==null)
               					{
               						cellstyle3 = new CellStyle2(view);	
               					}
               					cellstyle3.setBold(true);
               					sheet.setCellStyle(writeRow, writeCol, cellstyle3, null);
               					sheet.setValue(writeRow,writeCol++,columnNames[index]);
               				} 
               				writeRow++;
               			}
               			progress.setValue(progressPercent(i, j, 18));
               			int recordCount;
               			int colicaiIndex=range[1];
               			recordCount = vector.size();
               			// Progress over the records spans about 80 steps starting at 18; fewer
               			// than 80 records update on every row. Example: 400 records give a step of
               			// 5, and row 395 reports 18+79 = 97.
               			int last_step_value = recordCount/80;
               			if(last_step_value==0)
               				last_step_value = 1;
               			// Row-number branch: the first column receives a value built from a
               			// counter starting at 0, and every other value goes through setCellValue
               			// unchanged, so a Timestamp becomes its toString text here rather than a
               			// date serial.
               			if(flag2)
               			{
               				int janIndex = 0;
               				for(int curRow = 0; curRow<recordCount; curRow++)
               				{
               					if(curRow%last_step_value==0)
               					{
               						progress.setValue(progressPercent(i, j, 18+curRow/last_step_value));
               						if(cancelled)
               						{
               							resultText = abortImport(thread, importLocation);
               							return resultText;
               						}
               					}
               					sheet.setValue(writeRow,colicaiIndex++,ColorUtil.toCellNumber(janIndex++));
               					Object[] rowValues = (Object[])vector.get(curRow);
               					for(int index = 0; index<rowValues.length; index++)
               					{
               						setCellValue(sheet, writeRow, colicaiIndex++, rowValues[index]);
               					}
               					colicaiIndex = range[1];
               					writeRow++;
               				}
               			}
               			else
               			{
               				// 时间戳转换为表格日期序列值的基准
               				double defaultDate=sheet.getSheet().isDate1904()? 24107.3333333333 : 25569.3333333333;
               				// Timestamps become date serials: milliseconds divided by 86,400,000
               				// (milliseconds per day) plus defaultDate. Example in the 1900 system:
               				// 86,400,000 ms gives 1 + 25569.3333333333 = 25570.3333333333.
               				for(int index = 0; index<recordCount;index++)
               				{
               					if(index%last_step_value==0)
               					{
               						progress.setValue(progressPercent(i, j, 18+index/last_step_value));
               						if(cancelled)
               						{
               							resultDate = abortImport(thread, importLocation);
               							return resultDate;
               						}
               					}
               					Object[] rowValues = (Object[])vector.get(index);
               					for(int curCol = 0; curCol<rowValues.length;curCol++)
               					{
               						// Each timestamp cell gets a clone of its existing style, or a
               						// new style, carrying the number format, so the style object
               						// already on the cell is not modified.
               						if(rowValues[curCol] instanceof Timestamp)
               						{
               							cellstyle3 = sheet.getCellStyle(writeRow, colicaiIndex);
               							CellStyle2 cellstyle4;
               							if(cellstyle3==null)
               							{
               								cellstyle4 = new CellStyle2(view);
               							}
               							else
               							{
               								cellstyle4 = (CellStyle2)cellstyle3.clone();
               							}
               							Timestamp timestamp = (Timestamp)rowValues[curCol];
               							// Date.getYear counts from 1900, so a negative value means
               							// a year before 1900; those values get the time-only
               							// format and all others the date-and-time format.
               							if(timestamp.getYear()<0)
               							{
               								cellstyle4.hasNumberFormat = true;
               								cellstyle4.numberFormatType = 5;
               								cellstyle4.numberFormat = "h:mm:ss";
               							}
               							else
               							{
               								cellstyle4.hasNumberFormat = true;
               								cellstyle4.numberFormatType = 4;
               								cellstyle4.numberFormat = "yyyy-m-d h:mm";
               							}
               							sheet.applyCellStyle(writeRow, colicaiIndex, cellstyle4, false);
               							double d = timestamp.getTime()/8.64E07+defaultDate;
               							setCellValue(sheet, writeRow, colicaiIndex, d);
               							colicaiIndex++;
               						}
               						else
               						{
               							setCellValue(sheet, writeRow, colicaiIndex, rowValues[curCol]);
               							colicaiIndex++;
               						}
               					}
               					colicaiIndex = range[1];
               					writeRow++;
               				}
               			}
               			// After state of the same area, taken once every row has been written.
               			RangeData afterData = TaskFactory.create(beforeData,true);
               			compoundedit.addEdit(new RangeEditAction(beforeRef, afterData, true));
               		}
               		// Bounds, headers and column positions are recorded even when the write block
               		// above was skipped.
               		recordRange(range[0], range[1], maxRow, maxCol);
               		// When the sheet has an overlay set, it re-saves this importer at the
               		// importer's own index.
               		CellOverlaySet cellsetoverlay = (CellOverlaySet)sheet.getOperations(15);
               		if(cellsetoverlay!=null)
               		{
               			cellsetoverlay.saveItem(this, cellsetoverlay.indexOf(this));
               		}
               		progress.setValue(progressPercent(i, j, 98));
               		if(options.adjustColumnWidth())
               		{
               			compoundedit.addEdit(applyColumnFormats(sheet, range[0], maxRow, range[1], maxCol));
               		}
               		if(options.preserveFilter()&&filter!=null)
               		{
               			applyFilter();
               		}
               		applyStyles();
               		progress.setValue(progressPercent(i, j, 95));
               		// Passing true always defines the sheet-level name over the refreshed block.
               		compoundedit.addEdit(finishImport(range[0], range[1], maxRow, maxCol, true));
                }
                catch(Exception _ex)
                {
                }
                catch(Error error)
                {
                }
                finally
                {
                	// Runs after normal completion, a caught exception or an early return from the
                	// try, so auto-recalc and the static suppression flag are restored on each of
                	// those paths.
                	view.getDocument().setAutoRecalc(flag);
                	CellOverlaySet.suppressUpdates = false;
                }
                if(connection1!=null)
                {
                	try
                	{
                		connection1.close();
                	}
                	catch(Exception _ex) { }
                }
                view.getAppContext().progress.setValue(progressPercent(i, j, 100));
                // Only the last refresh of a batch posts run to the event thread, finishes
                // progress and leaves progress mode.
                if(i==j+1)
                {
                	SwingUtilities.invokeLater(this);
                	finishProgress(importLocation);
                	view.getAppContext().setProgressMode(false);
                }
                // The compound edit is ended before SheetFormulaUtil.applyToSheet receives it with
                // the label for updating data.
                compoundedit.end();
                view.getDocument().refreshView();
                SheetFormulaUtil.applyToSheet(compoundedit, view, "\u66F4\u65B0\u6570\u636E");
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }
    @Override
    public void run()
    {
        sheet.markDirty(0x2000000L);
    }
    /**
     * Reapplies the saved filter spec through FillHandler; runImport calls it only when the
     * options preserve the filter and one exists.
     */
    private void applyFilter()
    {
        new FillHandler().applyFillPlan(sheet,filter);
    }
    /**
     * Reapplies the sheet's selection state when there is one; otherwise gives the range grid a
     * ConditionState if it lacks one and either reapplies it (filter preserved) or applies it
     * afresh. Does nothing without a RangeEditHandler.
     */
    private void applyStyles()
    {
        RangeEditHandler rangedithandler=(RangeEditHandler)sheet.getOperations(5);
        if(rangedithandler==null)
        {
            return;
        }
        SheetSelection sheetselection=rangedithandler.getSelection();
        if(sheetselection!=null)
        {
            sheetselection.getState().apply(sheet,null,false);
        }
        else
        {
            SheetGrid sheetgrid=rangedithandler.getRange();
            if(sheetgrid!=null)
            {
                ConditionState conditionstate=sheetgrid.getFilter();
                if(conditionstate==null)
                {
                    conditionstate=new ConditionState();
                    sheetgrid.setFilter(conditionstate);
                }
                if(options.preserveFilter())
                {
                    conditionstate.reapply(sheet, sheetgrid,-1, null);
                }
                else
                {
                    conditionstate.apply(sheet, sheetgrid,false);
                }
            }
        }
    }
    /**
     * Shared exit for a cancelled run: clears the cancel flag and the static suppression flag,
     * finishes progress, leaves progress mode, marks the sheet dirty and stops the given thread.
     * Returns false so callers can return its result directly.
     */
    private boolean abortImport(Thread thread,int i)
    {
        cancelled=false;
        CellOverlaySet.suppressUpdates=false;
        finishProgress(i);
        view.getAppContext().setProgressMode(false);
        sheet.markDirty(0x2000000L);
        if(thread!=null)
        {
            thread.stop();
        }
        return false;
    }

    /**
     * Rebinds the importer to a view and sheet, for example after it has been restored without
     * them.
     */
    public void bind(SpreadsheetView view, SheetModel2 sheet)
    {
        this.view=view;
        this.sheet=sheet;
    }
    public SpreadsheetView getView()
    {
        return view;
    }
    public SheetModel2 getSheet()
    {
        return sheet;
    }
    // insert为true时插入单元格，否则删除单元格
    private ActionList applyBorder(int row,int col,int rowCount,int colCount,boolean flag,int direction)
    {
        CompoundEdit compoundedit=new CompoundEdit();
        if(flag)
        {
            int borderline=0;
            CellRange cellrange=null;
            switch(direction)
            {
                case 0: // '\0'
                    cellrange=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                    if(view.getCellValue(sheet,cellrange,4)!=null)
                    {
                         return null;
                    }
                    borderline=4;
                    break;
                case 1: // '\001'
                     cellrange=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                     if(view.getCellValue(sheet,cellrange,2)!=null)
                     {
                        return null;
                     }
                     borderline=2;
                    break;
                case 2: // '\002'
                      cellrange=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                      if(view.getCellValue(sheet,cellrange,8)!=null)
                      {
                          return null;
                      }
                      borderline=8;
                    break;
                case 3: // '\003'
                     cellrange=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                     if(view.getCellValue(sheet,cellrange,6)!=null)
                     {
                         return null;
                     }
                     borderline=6;
                    break;
            }
            // When the recorded block is one row high, formats and row heights of the inserted
            // area are reset too.
            if(range[2]==1)
            {
                sheet.resetFormats(row,col,(row+rowCount)-1,(col+colCount)-1,compoundedit);
                sheet.resetRowHeights(row,(row+rowCount)-1,compoundedit);
            }
            // A direction outside 0 to 3 leaves cellrange null, so nothing is inserted and null is
            // returned.
            if(cellrange==null)
            {
                return null;
            }
            view.insertCells(new SheetModel2[] {
                    sheet
            },new CellRange[] {
                    cellrange
            },borderline,false,compoundedit);
        }
        else
        {
            CellRange cellrange2=null;
            int deleteMode=0;
            switch(direction)
            {
                case 0: // '\0'
                    cellrange2=new CellRange(row,col,rowCount,colCount);
                    if(view.getCellValue(sheet,cellrange2,5)!=null)
                    {
                        return null;
                    }
                    deleteMode=5;
                    break;
                case 1: // '\001'
                    cellrange2=new CellRange(row,col,rowCount,colCount);
                    if(view.getCellValue(sheet,cellrange2,3)!=null)
                    {
                        return null;
                    }
                    deleteMode=3;
                    break;
                case 2: // '\002'
                    cellrange2=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                    if(view.getCellValue(sheet,cellrange2,9)!=null)
                    {
                        return null;
                    }
                    deleteMode=9;
                    break;
                case 3: // '\003'
                    cellrange2=new CellRange(row,col,(row+rowCount)-1,(col+colCount)-1);
                    if(view.getCellValue(sheet,cellrange2,7)!=null)
                    {
                        return null;
                    }
                    deleteMode=7;
                    break;
            }
            view.deleteCells(new SheetModel2[] {
                    sheet
            },new CellRange[] {
                    cellrange2
            },deleteMode,compoundedit);
        }
        compoundedit.end();
        return compoundedit;
    }
    /**
     * Only raises the flag; the running import notices it at its next checkpoint and unwinds
     * through abortImport.
     */
    public void cancel()
    {
        markCancelled();
    }
    void markCancelled()
    {
        cancelled=true;
    }
    /**
     * Executes the source query only to read the result's column count and names; a source without
     * a schema leaves both unchanged.
     */
    private void loadColumnNames() throws BrowserException {
        Connection connection=null;
        try
        {
            if(source.getSchema()==null)
            {
                return;
            }
            connection=source.getConnection().connect(view);
            String s=source.getQuery();
            DatabaseMetaData mt=connection.getMetaData();
            // With the MyODBC driver every double quote is removed from the query;
            // importFromDatabase applies the same rewrite.
            if(mt.getDriverName().toUpperCase().indexOf("MYODBC")!=-1){
               s=s.replace("\"","");
            }
            Statement statement=connection.createStatement();
            ResultSet resultset=statement.executeQuery(s);
            ResultSetMetaData resultsetmetadata=resultset.getMetaData();
            columnCount=resultsetmetadata.getColumnCount();
            columnNames=new String[columnCount];
            for(int i=1;i<=columnCount;i++)
            {
                columnNames[i-1]=resultsetmetadata.getColumnName(i);
            }
        }
        catch(SQLException e)
        {
            if(connection!=null)
            {
                try
                {
                    connection.close();
                }
                catch(SQLException closeException) { }
            }
            // Only SQL failures close the connection here, and they are rethrown as
            // BrowserException with code 2.
            throw new BrowserException(e, 2);
        }
    }
    public void showOptions(SpreadsheetView spreadsheetview, Frame frame)
    {
        ImportDialogs.showSourceDialog(spreadsheetview, frame,source,false);
    }
    public void showPreview(Frame frame)
    {
        new ImportPreviewDialog(frame,view,options).show();
    }
    /**
     * Finds the defined name equal to s with spaces turned into underscores (for example "Sales
     * Data" becomes "Sales_Data"), then replaces it with a clone carrying options.getName() and
     * refreshes the name box. Nothing happens when s already equals that name.
     */
    public void renameTable(String s)
    {
        if(!options.getName().equals(s))
        {
            PrintNames printnames=(PrintNames)view.findEntry(3);
            if(printnames!=null)
            {
                String s1=s.replaceAll(" ","_");
                DefinedName definedname=printnames.findName(sheet,s1);
                if(definedname!=null)
                {
                    DefinedName definedname1=(DefinedName)definedname.clone();
                    printnames.removeName(definedname);
                    definedname1.setName(options.getName());
                    printnames.addName(definedname1);
                    view.getAppContext().nameBox.update(0);
                }
            }
        }
    }
    void waitWhileBusy()
    {
        if(options.isBusy())
        {
        	waitWhileBusy();
        }
    }
    /**
     * Reads one cell of the current row. type is a java.sql.Types code chosen by the caller, and
     * connection is used to name the database product and, for MySQL, to look up the column's
     * character set. Returns null when reading fails.
     */
    private Object readValue(ResultSet resultset, int index, int type,Connection connection)
    {
        try
        {
		    String columnname=resultset.getMetaData().getColumnName(index);
		    String tablename=resultset.getMetaData().getTableName(index);
		    String tableCharacter="utf8";
		    String dataBaseName=getDatabaseProduct(connection);
		    // Products other than MySQL keep the default "utf8" and never take the byte-decoding
		    // paths below.
		    boolean mysqlDatabase="MySQL".equals(dataBaseName);
		    // 查询MySQL中该列的字符集
		    if (mysqlDatabase) {
		        Statement statement =null;
		        ResultSet rs = null;
		        try {
		            statement = connection.createStatement();
		            // Lists every column of the current database and keeps the character set of
		            // the last row whose table and column names both match this result column; a
		            // null character set disables the byte decode.
		            rs=statement.executeQuery("select TABLE_NAME,COLUMN_NAME,CHARACTER_SET_NAME from information_schema.COLUMNS where table_schema = (select DATABASE())");
		            while(rs.next()){
		                String column = rs.getString("COLUMN_NAME");
		                String table = rs.getString("TABLE_NAME");
		                if (column.equals(columnname) && table.equals(tablename)) {
		                    tableCharacter = rs.getString("CHARACTER_SET_NAME");
		                }
		            }
		        }catch (Exception e){
		           emo.system.ErrorLog.log(e);
		        }finally {
		            rs.close();
		            statement.close();
		        }
		            
		    }
            // TIMESTAMP and DATE come back as Timestamp; INTEGER and BIT are parsed from text by
            // ColorUtil.parseInteger, FLOAT by parseFloat, and DOUBLE and NUMERIC by the sheet's
            // number parser.
            if((type==93)||(type==91))
            {
            	return resultset.getTimestamp(index);
            }			
            if((type==4)||(type==(-7)))
            {
            	return (ColorUtil.parseInteger(resultset.getString(index)));
            }	
            if(type==6)
            {
            	return (ColorUtil.parseFloat(resultset.getString(index)));
            }	
            if((type == 8)||(type==2))
            {
            	return sheet.parseNumber(resultset.getString(index),0,0);
            }                
            //基于MySQL的ODBC驱动时直接读取字符，否则按字符流读取。
            if(type==12){
                // VARCHAR: with a MySQL character set the raw bytes are decoded with it, and a
                // decode failure is logged and yields an empty string rather than null.
                Connection con = resultset.getStatement().getConnection();
                DatabaseMetaData mt = con.getMetaData();
                if (mt.getDriverName().toUpperCase().indexOf("MYODBC")!=-1){
                        	if(mysqlDatabase && tableCharacter!=null){
                        		// 按列的字符集解码
                        		byte[] bb = resultset.getBytes(index);
								 try
	                            {
	                                String s2=new String(bb,tableCharacter);
									return s2;
	                            }
								catch(Exception _ex)
	                            {
	                            	emo.system.ErrorLog.log(_ex);
	                                String s3="";
	                                return s3;
	                            }
                            }
	                        return resultset.getString(index);
                } else {
                	StringBuilder value = new StringBuilder();
                	Reader in = null;
					in = resultset.getCharacterStream(index);
					BufferedReader reader = new BufferedReader(in);
					String str = null;
					// readLine drops line breaks, so text spanning several lines comes back joined
					// with no separator.
					while ((str = reader.readLine()) != null) {
						value.append(str);
					}
					reader.close();
					in.close();
					return value.toString();
                }
            }
            // CHAR, LONGVARCHAR, NVARCHAR and NCHAR read through the JDBC-ODBC bridge get the same
            // character-set decode under MyODBC on MySQL; every other case falls through to
            // getObject.
            if ((type == 1 || type == -1
                    || type == -9 || type == -15) 
                    && resultset instanceof JdbcOdbcResultSet)
            {
                Connection con = resultset.getStatement().getConnection();
                DatabaseMetaData mt = con.getMetaData();
                if ((mt.getDriverName().toUpperCase().indexOf("MYODBC") != -1)
                        && mysqlDatabase && tableCharacter!=null)
                {
                	// 按列的字符集解码
                	byte[] bb = resultset.getBytes(index);
                    try
                    {
                        String s2=new String(bb,tableCharacter);
						return s2;
                    }
                    catch(Exception _ex)
                    {
                    	emo.system.ErrorLog.log(_ex);
                        String s3="";
                        return s3;
                    }
                }
            }
            return resultset.getObject(index);
        }
        catch(Exception _ex)
        {
        	// Any failure while reading leaves this cell null instead of ending the import.
        	return (null);
        }
    }
    /**
     * Returns the product name reported by the connection's metadata, or null when the connection
     * is null or the call fails (the failure is logged).
     */
    private String getDatabaseProduct(Connection connection) {    
    	String dataBaseName=null;
    	try {
			if(connection!=null && connection.getMetaData()!=null){
				dataBaseName=connection.getMetaData().getDatabaseProductName();
			}
		}catch(Exception ignore){
			emo.system.ErrorLog.log(ignore);
		}
    	return dataBaseName;
	}
	/**
	 * First import of the source at (row, col). Source type "3" is copied from a sheet instead of
	 * queried. Otherwise all rows are buffered, room is made by prepareTargetRange, and headers,
	 * row numbers and values are written before recordRange and finishImport. Afterwards refresh
	 * settings either select the block under the active cell or start or suspend the refresh
	 * thread.
	 */
	public boolean importFromDatabase(final int row, final int col)
    {
    	ProgressPanel progress=view.getAppContext().progress;
    	progress.setValue(5);
    	try
    	{
    		Thread.sleep(5L);
    	}
    	catch(Exception _ex) { }
    	boolean flag=view.isAutoRecalc();
		Connection connection =null;
		try
		{
			// Sheet sources return importFromSheet's result directly; the finally block still
			// restores auto-recalc.
			if("3".equals(source.getType()))
			{
				return importFromSheet(row,col);
			}
			connection=source.getConnection().connect(view);
			String s=source.getQuery();
			DatabaseMetaData mt=connection.getMetaData();
            if(mt.getDriverName().toUpperCase().indexOf("MYODBC")!=-1){
               s=s.replace("\"","");
            }
            Statement statement=connection.createStatement();
			ResultSet resultset=statement.executeQuery(s);
			Vector vector=new Vector();
			progress.setValue(10);
			int rowCount=0;
			int progressCount=0;
			CellStyle2 cellstyle2=new CellStyle2(view);
			cellstyle2.autoCreated=true;
			cellstyle2.importStyle=true;
			cellstyle2.styleKey=view.getAppContext().getContext().getStyleKey();
			ResultSetMetaData resultsetmetadata=resultset.getMetaData();
			// Schema columns take type, display size and nullability from the live metadata, and
			// the last column marked as key gives keyIndex; a missing schema column yields type -1
			// for that column in readValue.
			Vector columns=source.getSchema().getColumns();
			int keyIndex=-1;
			for(int j=1;j<=columnCount;j++)
			{
				NamedRange namedrange=(NamedRange)columns.elementAt(j-1);
				if(namedrange!=null)
				{
					namedrange.setType(resultsetmetadata.getColumnType(j));
					namedrange.setDisplaySize(resultsetmetadata.getColumnDisplaySize(j));
					namedrange.setNullable(resultsetmetadata.isNullable(j)!=0);
					if(namedrange.isKey())
					{
						keyIndex=j-1;
					}
				}
			}

			while(resultset.next())
			{
				// Progress moves one point per 500 rows, at most ten times, from 10 toward 20.
				if(rowCount++%500==0&&progressCount<10)
				{
					progress.setValue(10+progressCount++);
				}
				Object[] rowValues=new Object[columnCount];
				for(int index=1;index<=columnCount;index++)
				{
					NamedRange namedrange=(NamedRange)columns.elementAt(index-1);
					rowValues[index-1]=readValue(resultset,index,namedrange!=null?namedrange.getType():-1,connection);
				}
				vector.add(rowValues);
			}
			boolean flag1=options.includeFieldNames();
			boolean flag2=options.includeRowNumbers();
			int maxRow = flag1? vector.size()+1 : vector.size();
			int maxCol = flag2? columnCount+1 : columnCount;
			// Makes room according to the insert mode; a refusal ends the import with false before
			// anything is written.
			if(!prepareTargetRange(row,col,maxRow,maxCol))
			{
				return false;
			}
			// A please-wait message is written to the anchor cell and the sheet marked dirty, then
			// the cell is cleared after a short sleep, before the real data is written.
			sheet.setValue(row,col,"正在导入数据库数据，请稍等......");
			sheet.markDirty(0x400000L);
			progress.setValue(20);
			Thread.sleep(5L);
			sheet.setValue(row,col,null);
			view.getDocument().setAutoRecalc(false);	
			CellStyle2 cellstyle3;
			int dataRow = row;
			int dataCol = col;
			int headerCount = 0;
			if(flag1)
			{
				if(flag2)
				{
					dataCol++;
				}
				for(int index=0;index<columnCount;index++)
				{
					cellstyle3 = sheet.getCellStyle(dataRow,dataCol);
					if(cellstyle3==null)
					{
						cellstyle3 = new CellStyle2(view);
					}
					cellstyle3.setBold(true);
					// Each header cell's bold style is registered in the attribute store and
					// stored with the text as one styled value.
					int styleIndex=sheet.getSheet().getAttributeStore().addStyle(cellstyle3);
					sheet.setStyledValue(dataRow,dataCol++,CellValueFactory.createText(columnNames[index],styleIndex));
				}
				dataRow++;
				if(headerCount++%500==0&&progressCount<10)
				{
					progress.setValue(20+progressCount++);
				}
			}
			dataCol = col;
			int recordCount = vector.size();
			// Key arrays cover the whole block including the header row, so with field names shown
			// a record's key is stored at its index + 1.
			if(source.isTrackingKeys())
			{
				keyFlags=new int[maxRow];
				keyValues=new String[maxRow];
			}
			// Progress over the records spans about 60 steps from 30. Example: 600 records give a
			// step of 10, and row 590 reports 30+59 = 89.
			int tuneSize = recordCount/60;
			if(tuneSize==0)
				tuneSize = 1;
			progress.setValue(30);
			if(flag2)
			{
				int janIndex = 0;
				for(int curRow=0;curRow<recordCount;curRow++)
				{
					sheet.setValue(dataRow,dataCol++,ColorUtil.toCellNumber(janIndex++));
					Object[] rowValues=(Object[])vector.get(curRow);
					for(int index=0;index<rowValues.length;index++)
					{
						setCellValue(sheet,dataRow,dataCol++,rowValues[index]);
						if((index==keyIndex)&&source.isTrackingKeys())
						{
							keyValues[flag1?curRow+1:curRow]=rowValues[index].toString();
						}
					}
					if(curRow%tuneSize==0)
					{
						progress.setValue(progressPercent(1,0,30+curRow/tuneSize));
					}
					dataCol = col;
					dataRow++;
				}
			}
			else
			{
				// 时间戳转换为表格日期序列值的基准
				double dt=sheet.getSheet().isDate1904()? 24107.3333333333 : 25569.3333333333;
				for(int curRow=0;curRow<recordCount;curRow++)
				{
					Object[] rowValues = (Object[])vector.get(curRow);
					for(int index=0;index<rowValues.length;index++)
					{
						if((index==keyIndex)&&source.isTrackingKeys())
						{
							keyValues[flag1?curRow+1:curRow]=rowValues[index].toString();
						}
						if(rowValues[index] instanceof Timestamp)
						{
							cellstyle3 = sheet.getCellStyle(dataRow,dataCol);
							CellStyle2 cellstyle4;
							if(cellstyle3==null)
							{
								cellstyle4 = new CellStyle2(view);	
							}
							else
							{	
								cellstyle4 = (CellStyle2)cellstyle3.clone();
							}
							Timestamp timestamp = (Timestamp)rowValues[index];
							if(timestamp.getYear()<0){
								cellstyle4.hasNumberFormat=true;
								cellstyle4.numberFormatType=5;
								cellstyle4.numberFormat="h:mm:ss";
							}else{
								cellstyle4.hasNumberFormat=true;
								cellstyle4.numberFormatType=4;
								cellstyle4.numberFormat="yyyy-m-d h:mm";
							}
							sheet.applyCellStyle(dataRow, dataCol, cellstyle4, false);
							double d = timestamp.getTime()/8.64E07+dt;
							setCellValue(sheet,dataRow,dataCol,d);
							dataCol++;
						}
						else
						{
							setCellValue(sheet,dataRow,dataCol,rowValues[index]);
							dataCol++;
						}
					}
					if(curRow%tuneSize==0)
					{
						progress.setValue(progressPercent(1,0,30+curRow/tuneSize));
					}
					dataCol = col;
					dataRow++;
				}
			}
			// Bounds are recorded before the column fitting and finishImport that rely on them.
			recordRange(row,col,maxRow,maxCol);
			progress.setValue(90);
			if(options.adjustColumnWidth())
			{
				applyColumnFormats(sheet,row,maxRow,col,maxCol);
			}
			progress.setValue(95);	
			// The sheet-level name over the block is defined only when refresh is enabled in the
			// options.
			finishImport(row,col,maxRow,maxCol,options.isRefreshEnabled());
			sheet.markDirty(0x2000000L);
			finishProgress(2);
		}
		catch(Exception _ex)
		{
		}
		catch(Error _ex)
		{
		}
		finally
		{
			view.getDocument().setAutoRecalc(flag);
		}
		if(connection!=null)
		{
			try
			{
				connection.close();
			}
			catch(Exception _ex) { }
		}
		progress.setValue(100);
		view.getAppContext().setProgressMode(false);			
		SheetFormulaUtil.getCurrentUndoManager(view.getAppContext()).refreshSheet(view.getDocument().getTitle(),sheet.getIndex());
		// With refresh off, the block of the importer under the active cell is selected with
		// overlay highlighting switched off around the call; with refresh on, the thread runs or
		// pauses according to the periodic-refresh option.
		if(!settings.getParams().isRefreshEnabled())
		{
			CellOverlaySet cellsetoverlay=(CellOverlaySet)sheet.getOperations(15);
			if(cellsetoverlay!=null)
			{
				DbImporter dbimporter=cellsetoverlay.itemAt(sheet.getActiveRow(),sheet.getActiveColumn());
				if(dbimporter!=null)
				{
					int[] importRange=dbimporter.getRange();
					CellOverlaySet.setHighlightEnabled(false);
					cellsetoverlay.selectRange(importRange[0],importRange[1],importRange[2],importRange[3],null);
					CellOverlaySet.setHighlightEnabled(true);
				}
			}
		}
		else
		{
			if(settings.getParams().isPeriodicRefresh())
			{
				controlProgressThread(settings.getParams().getRefreshInterval(),true);
			}
			else
			{
				controlProgressThread(settings.getParams().getRefreshInterval(),false);
			}
		}
		view.getDocument().refreshView();
		return true;
    }

    /**
     * Copies every filled cell of the source sheet into this sheet at (row, col), carrying cell
     * attributes across, inside one compound edit that starts with a CellRangeUndo snapshot.
     * Returns false when the user declines clipping, the target is refused, or the hit test fails.
     */
    private boolean importFromSheet(final int row, final int col) throws Exception
    {
    	ProgressPanel progress=view.getAppContext().progress;
    	progress.setValue(10);
    	CellStyle2 cellstyle2=new CellStyle2(view);
    	cellstyle2.autoCreated=true;
    	cellstyle2.importStyle=true;
    	cellstyle2.styleKey=view.getAppContext().getContext().getStyleKey();
    	SheetModel2 sheet2=source.getSourceSheet();
		int ti=sheet2.getLastRow()+1;
		int ronum=ti>1048575? 1048575:ti;
		int colnum=sheet2.getColumnCount();
		// The block is clipped to the sheet only after confirmation; an answer of 2 cancels the
		// import.
		if(!(ronum+row<=1048575&&colnum+col-1<=16383)&&MessageBox.show("q51533")==2)
		{
			return false;
		}
		if(row+ronum>1048575)
		{
			ronum=1048575-row+1;
		}
		if(col+colnum>16383)
		{
			colnum=16383-col+1;
		}
		if(!prepareTargetRange(row,col,ronum,colnum))
		{
			return false;
		}	
		sheet.setValue(row,col,"正在导入数据库数据，请稍等......");
		sheet.markDirty(0x400000L);
		progress.setValue(20);
		Thread.sleep(5L);
		sheet.setValue(row,col,null);
		view.getDocument().setAutoRecalc(false);	
		int rowCount=row;
		// Inclusive end row and column of the target, capped at the sheet limits, used for the hit
		// test, undo snapshot and recorded bounds.
		int minRow=ronum+row>1048575? 1048575:ronum+row;
		int minCol=colnum+col>16383? 16383:colnum+col;
		if(SheetInteractions.viewHitTest(sheet,row,col,minRow,minCol))
		{
			MessageBox.show("w10941");
			return false;
		}
		CompoundEdit compoundedit=new CompoundEdit();
		compoundedit.addEdit(new CellRangeUndo(sheet,row,col,minRow,minCol));
		int tuneSize = ronum/60;
		if(tuneSize==0)
			tuneSize = 1;
		progress.setValue(30);
		if(ronum+row>1048575)
			sheet.setValue(1048575,col,null);
		else
			sheet.setValue(ronum,col,null);
		// Destination row offset: the block starts at row when the source has a header row, else
		// one row lower; the index of the first non-empty source row is then subtracted so it
		// lands there. Example: header row present and first content at source row 3 gives offset
		// row-3.
		int ti_col=source.hasHeaderRow()? row : row+1;
		int startcol=col;
		for(int k=0; k<=ronum; k++)
		{
			if(sheet2.getLastColumnInRow(k)>0)
			{
				ti_col = ti_col-k;
				break;
			}
		} 
		// Same shift for columns: the index of the first source column with content is subtracted,
		// so leading empty source columns are not copied as gaps.
		for(int c=0; c<=colnum; c++)
		{
			if(sheet2.findRow(c)>0)
			{
				startcol = startcol - c;
				break;
			}
		}
		// Attributes are copied from the source document's table into this view's table and merged
		// with any attribute the target cell already holds.
		AttrTable tableImport=sheet2.getSheet().getDocContext();
		AttrTable table=view.getDocContext();
		AttributeStore extread=(AttributeStore)view.getSheetFlags();
		int startgs=-1;
		int endgs=-1;
        int gsp=0x1000001C; 
		for(int r=0; r<=ronum; r++)
        {
            int iTemp = sheet2.getRowLength(r);
            int olddyIndex=col;
            for(int c=0;c<iTemp;c++)
            {
                CellData celldata=sheet2.getCellData(r,c);
                if(celldata==null)
                {
                	olddyIndex++;
                	continue;
                }
                Object obj=celldata.getValue();
                // Wrapped storage is unwrapped to its payload, row-span elements to their text,
                // and door objects are not copied.
                if(obj instanceof SheetStorage)
                {
                	if(((SheetStorage)obj).getPayload()!=null)
                	{
                		obj = ((SheetStorage)obj).getPayload();
                	}
                } 
                else if(obj instanceof RowSpanElement)
                {
                	obj = ((RowSpanElement)obj).getText();
                } 
                else if(obj instanceof DoorObject)
                {
                	obj = null;
                } 
                // startgs and endgs track the leftmost and rightmost source columns that held
                // data; startgs seeds the generated headers below.
                startgs = startgs!=-1 ? Math.min(startgs,c) : c ; 
                endgs = Math.max(endgs,c);
                sheet.setValue(r+ti_col,c+startcol,obj);
                int attrIndex = sheet2.getCellValueIndex(r,c);
                if(attrIndex!=-1)
                {
                	int newAttr = AttrTable.copyAttr(tableImport,table,gsp,attrIndex,0);
                	int targetAttr=sheet.getCellValueIndex(r+ti_col,c+startcol);
                	if(targetAttr!=-1)
                	{
                		newAttr=extread.mergeAttrs(targetAttr,newAttr,(short)255);                    	
                	} 
                	sheet.setCellEntry(r+ti_col,c+startcol,newAttr);
                }
                if(olddyIndex>=16383)
                {
                    break;
                }
            }
			if(r%tuneSize==0)
			{
				progress.setValue(progressPercent(1,0,30+r/tuneSize));
			}
			// Stops once the running row counter passes the last sheet row 1048575.
			if(++rowCount>1048575)
				break;
        }
        // Without a header row, generated names "F1", "F2" and so on are written on the first row,
        // starting from the leftmost source column with data.
        if(!source.hasHeaderRow())
        {
        	for(int c=startgs; c<=minCol; c++)
    		{
    			sheet.setValue(row,c+startcol,"F"+(c-startgs+1));
    		}
        }
		recordRange(row,col,minRow-row+1,minCol-col+1);
		progress.setValue(90);
		if(options.adjustColumnWidth())
		{
			compoundedit.addEdit(applyColumnFormats(sheet,row,minRow-row+1,col,minCol-col+1));
		}
		sheet.resetRowHeights(row,minRow,compoundedit);
		progress.setValue(95);	
		// The name over the block is defined only while the application's edit mode is 0.
		compoundedit.addEdit(finishImport(row,col,minRow-row+1,minCol-col+1,view.getAppContext().editMode==0));
		compoundedit.end();
		SheetFormulaUtil.applyToSheet(compoundedit,view,"导入数据源");
		sheet.markDirty(0x2010000L);
		finishProgress(2);
		view.getDocument().refreshView();
		return true;
    }
    
    /**
     * Makes room at (row, col) for maxRow by maxCol cells according to the insert mode: rows
     * shifted, columns or whole rows shifted, a fresh range, or mode 4's variant without
     * protection checks. Then every merged range touching the growing rectangle widens it, and the
     * widened rectangle is cleared. Returns false only when a reserve step refuses.
     */
    private boolean prepareTargetRange(int row,int col,int maxRow,int maxCol)
    {
    	switch(options.getInsertMode())
		{
			case 1: // '\001'
				if(!reserveRows(sheet,row,col,maxRow,maxCol))
				{
					return false;
				}
				break;
	
			case 2: // '\002'
				if(!reserveColumns(sheet,row,col,maxRow,maxCol,true))
				{
					return false;
				}
				break;
	
			case 3: // '\003'
				if(!reserveNewRange(sheet,row,col,maxRow,maxCol))
				{
					return false;
				}
				break;
		
			case 4: // '\004'
				if(!reserveColumns(sheet,row,col,maxRow,maxCol,false))
				{
					return false;
				}
				break;
		}
		Vector vector=sheet.getMergedRanges();
		if(vector!=null&&vector.size()!=0)
		{
			int endRow=row+maxRow-1;
			int endCol=col+maxCol-1;
			// Walks the merged ranges backwards; each hit enlarges the rectangle, so later ranges
			// are tested against the enlarged bounds.
			for(int index=vector.size();index-->0;)
			{
				CellRange cellrange=(CellRange)vector.elementAt(index);
				if(cellrange.intersects(row,col,endRow,endCol))
				{
					row=Math.min(row,cellrange.getStartRow());
					col=Math.min(col,cellrange.getStartColumn());
					endRow=Math.max(endRow,cellrange.getEndRow());
					endCol=Math.max(endCol,cellrange.getEndColumn());
				}
			}
			sheet.clearRange(row,col,endRow,endCol,false,null);
		} 
		return true;		
    }
    /**
     * Builds the cell inserts and deletes that turn the old block into one of i rows by j columns;
     * null if any step is refused. Example: range {5,2,10,4} ends at row 14, column 5; for i=7,
     * j=6 the new end is row 11, column 7, so 3 rows below row 11 are deleted (direction 3) and 2
     * columns are inserted at column 6 for 7 rows (direction 2).
     */
    private ActionList computeBorderCommands(int i,int j)
    {
        CompoundEdit compoundedit=new CompoundEdit();
        int startRow=range[0];
        int startCol=range[1];
        int endRow=startRow+range[2]-1;
        int endCol=startCol+range[3]-1;
        int newEndRow=startRow+i-1;
        int newEndCol=startCol+j-1;
        if(newEndRow<endRow)
        {
            if(newEndCol<endCol)
            {
                ActionList edits=applyBorder(newEndRow+1,startCol,endRow-newEndRow,range[3],false,3);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
                edits=applyBorder(startRow,newEndCol+1,i,endCol-newEndCol,false,2);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
            }
            else
            if(newEndCol==endCol)
            {
                ActionList edits=applyBorder(newEndRow+1,startCol,endRow-newEndRow,j,false,3);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
            }
            else
            {
                ActionList edits=applyBorder(newEndRow+1,startCol,endRow-newEndRow,j,false,3);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
                edits=applyBorder(startRow,endCol+1,i,newEndCol-endCol,true,2);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
            }
        }
        else
        if(newEndRow==endRow)
        {
            if(newEndCol<endCol)
            {
                ActionList edits=applyBorder(startRow,newEndCol+1,range[2],endCol-newEndCol,false,2);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
            }
            else
            if(newEndCol>endCol)
            {
                ActionList edits=applyBorder(startRow,endCol+1,range[2],newEndCol-endCol,true,2);
                if(edits==null)
                {
                    return null;
                }
                compoundedit.addEdit(edits);
            }
        }
        else
        if(newEndCol<endCol)
        {
            ActionList edits=applyBorder(startRow,newEndCol+1,range[2],endCol-newEndCol,false,2);
            if(edits==null)
            {
                return null;
            }
            compoundedit.addEdit(edits);
            edits=applyBorder(endRow+1,startCol,newEndRow-endRow,j,true,3);
            if(edits==null)
            {
                return null;
            }
            compoundedit.addEdit(edits);
        }
        else
        if(newEndCol==endCol)
        {
            ActionList edits=applyBorder(endRow+1,startCol,newEndRow-endRow,j,true,3);
            if(edits==null)
            {
                return null;
            }
            compoundedit.addEdit(edits);
        }
        else
        {
            ActionList edits=applyBorder(endRow+1,startCol,newEndRow-endRow,j,true,3);
            if(edits==null)
            {
                return null;
            }
            compoundedit.addEdit(edits);
            edits=applyBorder(startRow,endCol+1,i,newEndCol-endCol,true,2);
            if(edits==null)
            {
                return null;
            }
            compoundedit.addEdit(edits);
        }
        compoundedit.end();
        return compoundedit;
    }
    /**
     * Stores the new bounds, copies the column names into headers and renumbers the column
     * positions from col.
     */
    private void recordRange(int row,int col,int maxRow,int maxCol)
    {
		range=new int[]{row,col,maxRow,maxCol};
		headers=(String[])SheetUtils.deepCopy(columnNames);
		rowIndexes=rangeIndexes(col,maxCol);        
    }			
    /**
     * Returns length consecutive positions starting at index. Example: index 2, length 3 gives
     * {2,3,4}.
     */
    private int[] rangeIndexes(int index, int length)
    {
        int[] indexes=new int[length];
        for(int i=0; i<length; i++)
            indexes[i]=index+i;
        return indexes;
    }
    /**
     * For each visible column of the block, recomputes the width from RowAutoFit.getMaxCellHeight
     * over rows i to i+j-1, sets it only when it differs, and commits the comment model; all
     * changes go into one ended compound edit.
     */
    private ActionList applyColumnFormats(SheetModel2 sheetmodel2,int i,int j,int k,int l)
    {
        CompoundEdit compoundedit=new CompoundEdit();
        boolean	flag;
        int lastRow=i+j-1;
        int lastCol=k+l-1;
        int newWidth;
        for(int ln=k; ln<=lastCol; ln++)
        {
            int columnWidth=sheetmodel2.getColumnWidthAt(ln);
            flag=sheetmodel2.isColumnHidden(ln);
            if(!flag)
            {
                newWidth=RowAutoFit.getMaxCellHeight(sheetmodel2,i,lastRow,ln);
                if(columnWidth!=newWidth)
                {
                    sheetmodel2.setColumnWidth(ln,newWidth,false,compoundedit);
                }
                compoundedit.addEdit(((SheetShapeModel)sheetmodel2.getShapeModel()).getCommentModel().commit());
            }            
        }
        compoundedit.end();
        return compoundedit;
    }
    /**
     * Tidies a written block at (i, j) of k rows by l columns: resets formats and row heights
     * unless formatting is preserved, shows the input prompt in insert mode 3, and resets shapes
     * in either of those cases. When flag is set it defines the sheet-level name for the block,
     * and it always recalculates the clamped rectangle.
     */
    private ActionList finishImport(int i,int j,int k,int l,boolean flag)
    {
        CompoundEdit compoundedit=new CompoundEdit();
        boolean flag1=options.getInsertMode()==3;
        boolean flag2=options.preserveFormatting();
        if(!flag2)
        {
        	sheet.resetFormats(i,j,(i+k)-1,(j+l)-1,compoundedit);
        	sheet.resetRowHeights(i,(i+k)-1,compoundedit);
        }
        if(flag1)
        {
            DataValidation.showInputPrompt((SheetView)sheet.getSheet().getAppContext().getActiveView());
        }
        if(flag1||!flag2)
        {
            RangeHelper_shape.resetShapes(i,j,k,l,sheet);
            RangeHelper_shape.updateShapes(view,sheet,i,j,k,l,false);
        }
        int endRow=(i+k)-1;
        int endCol=(j+l)-1;
        if(endRow>1048575)
        {
            endRow=1048575;
        }
        if(endCol>16383)
        {
            endCol=16383;
        }
        if(flag)
        {
            StringBuffer stringbuffer=new StringBuffer();
            stringbuffer.append('=');
            stringbuffer.append('\'');
            stringbuffer.append(sheet.getName());
            stringbuffer.append('\'');
            stringbuffer.append('!');
            // formatRange takes the column before the row and a width before a height, matching
            // the argument order here.
            stringbuffer.append(RangeHelper.formatRange(j, i, endCol-j+1, endRow-i+1));
            StringBuffer stringbuffer1=new StringBuffer();
            stringbuffer1.append('\'');
            stringbuffer1.append(sheet.getName());
            stringbuffer1.append('\'');
            stringbuffer1.append('!');
            stringbuffer1.append(SheetUtils.quoteName(options.getName()));
            PrintNames.defineNameOnly(view,stringbuffer1.toString(),stringbuffer.toString());
        }
        RecalcController.applyRect(view,sheet,i,j,endRow,endCol);
        compoundedit.end();
        return compoundedit;
    }
    /**
     * Refreshes the active sheet view and prepares its clipboard items unless i is 0; does nothing
     * when there is no active view.
     */
    void finishProgress(int i)
    {
        SheetView sheetview=(SheetView)sheet.getSheet().getAppContext().getActiveView();
        if(sheetview==null)
        {
            return;
        }
        if(i!=0)
        {
            ClipItemFactory.prepare(sheetview.getAppContext());
            sheetview.refresh();
        }
    }
    /**
     * Scans the target column by column and stops at the first column holding a value, a protected
     * cell or a merged cell. freeCols ends as the number of columns from that column to the last;
     * that many columns starting at j are inserted with mode 8 unless the pre-check refuses, which
     * returns false. Example: l=4 with columns 0 and 1 clear gives freeCols 2.
     */
    private boolean reserveRows(SheetModel2 sheetmodel2,int i,int j,int k,int l)
    {
		ProtectionHandler protectionhandler=(ProtectionHandler)sheetmodel2.getOperations(0);
		int freeCols=l;
		boolean  flag = false;
		// 检查目标区域是否有内容	
		for(int colOffset=0;colOffset<l;colOffset++)
		{
			for(int rowOffset=0;rowOffset<k;rowOffset++)
			{
				if(sheetmodel2.getCellValue(i+rowOffset,j+colOffset)!=null||(protectionhandler!=null&&protectionhandler.checkArea((i+rowOffset),(j+colOffset),(i+rowOffset),(j+colOffset))))
				{
					flag = true;
					break;
				}
				CellRange mergedRange=sheetmodel2.getRangeAt(i+rowOffset,j+colOffset,i+rowOffset,j+colOffset);
				if(mergedRange!=null)
				{
					// A merged range that does not start in column j is passed to fillRange with
					// null before the scan stops.
					if(mergedRange.getFirstColumn()!=j)
					{
						sheetmodel2.fillRange(mergedRange.getFirstRow(),mergedRange.getFirstColumn(),mergedRange.getRowCount(),mergedRange.getColumnCount(),null);
					}
					flag = true;
					break;
				}
			}
			if(flag)
			{
				break;
			}		
			freeCols--;
		}			
		if(freeCols>0)
		{
			CellRange cellrange=new CellRange(i,j,(k+i)-1,(freeCols+j)-1);
			Vector vector=new Vector();
			vector.add(cellrange);
			if(view.getCellValues(view.getSelectedCells(),new CellRange[] {
					cellrange
			},8)!=null)
			{
				return false;
			}
			view.insertCells(view.getSelectedCells(),new CellRange[] {	cellrange},8,false,null);
		}
		return true;
    }
    /**
     * Row-by-row counterpart of reserveRows: freeRows counts the rows from the first blocked row
     * to the last, and that many full-width rows starting at i are inserted with mode 2. flag
     * enables the protection test and the refusal pre-check; without it the insert always runs.
     */
    private boolean reserveColumns(SheetModel2 sheetmodel2,int i,int j,int k,int l,boolean flag)
    {
		ProtectionHandler protectionhandler=(ProtectionHandler)sheetmodel2.getOperations(0);
		int freeRows=k;
		int lastCol=j+l-1;
		boolean flag1 = false;
		for(int rowOffset=0; rowOffset<k; rowOffset++)
		{
			int curRow=i+rowOffset;
			for(int curCol=j; curCol<=lastCol; curCol++)
			{
				if(sheetmodel2.getCellValue(curRow,curCol)!=null||(flag&&protectionhandler!=null&&protectionhandler.checkArea(curRow,curCol,curRow,curCol)))
				{
					flag1 = true;
					break;
				}
				CellRange mergedRange=sheetmodel2.getRangeAt(curRow,curCol,curRow,curCol);
				if(mergedRange!=null)
				{
					// Only a merged range that starts above row i and reaches into it is passed to
					// fillRange with null.
					if(mergedRange.getFirstRow()<i&&mergedRange.getLastRow()>=i)
					{
						sheetmodel2.fillRange(mergedRange.getFirstRow(),mergedRange.getFirstColumn(),mergedRange.getRowCount(),mergedRange.getColumnCount(),null);
					}
					flag1 = true;
					break;
				}
			}
			if(flag1)
			{
				break;
			}		
			freeRows--;
		}
		if(freeRows>0)
		{
			CellRange cellrange1=new CellRange(i,0,(freeRows+i)-1,16384);
			Vector vector1=new Vector();
			vector1.add(cellrange1);
			if(flag&&view.getCellValues(view.getSelectedCells(),new CellRange[] {
					cellrange1
			}, 2)!=null)
			{
				return false;
			}
			view.insertCells(view.getSelectedCells(),new CellRange[] {
					cellrange1
			}, 2, false, null);
		}
		return true;
    }	
    /**
     * Refuses when the view answers the probe with mode 20; otherwise applies that operation over
     * the rectangle and then passes each merged range found in it to fillRange with null.
     */
    private boolean reserveNewRange(SheetModel2 sheetmodel2, int i, int j, int k, int l)
    {
		Vector vector=new Vector();
		int lastRow=i+k-1;
		int lastCol=j+l-1;
		SheetModel2 from[] = new SheetModel2[] {
			sheetmodel2
		};
		CellRange to[] = new CellRange[] {
			new CellRange(i,j,lastRow,lastCol)
		};
		if(view.getCellValues(from,to,20)!=null)
		{
			return false;
		}
		view.applyRangeOperation(from,to,20,true,null);
		for(int curRow=i;curRow<=lastRow;curRow++)
		{
			for(int curCol=j;curCol<=lastCol;curCol++)
			{
				CellRange mergedRange=sheetmodel2.getRangeAt(curRow,curCol,curRow,curCol);
				if(mergedRange!=null)
				{
					sheetmodel2.fillRange(mergedRange.getFirstRow(),mergedRange.getFirstColumn(),mergedRange.getRowCount(),mergedRange.getColumnCount(),null);
				}
			}
		}
		return true;        
    }
    /**
     * Adjusts the bounds for j cells inserted at position i: an insertion at or before range[0]
     * moves the start, one inside the block grows range[2]. Inside the block, keyFlags grows by j
     * with the new slots at offset i-range[0] set to 1, and keyValues grows by j as well.
     */
    void onColumnInserted(int i,int j)
    {
        if(range!=null)
        {
                if(i<=range[0])
                {
                    range[0]+=j;
                }
                else
                if(i<=(range[0]+range[2])-1)
                {
                    range[2]+=j;
                }
        }
        if(i<=(range[2]+range[0])-1&&i>=range[0])
        {
            if(keyFlags!=null)
            {
                int oldFlags[] = keyFlags;
                keyFlags=new int[keyFlags.length+j];
                int insertIndex=i-range[0];
                int from=0;
                int to=0;
                while(to<oldFlags.length)
                {
                    if(to==insertIndex)
                    {
                        to+=j;
                        continue;
                    }
                    keyFlags[to]=oldFlags[from++];
                    to++;
                }
                for(int n=0; n<j; n++)
                    keyFlags[insertIndex+n]=1;
            }
            if(keyValues!=null)
            {
                String oldValues[] = keyValues;
                keyValues=new String[keyValues.length+j];
                int insertIndex=i-range[0];
                int from=0;
                int to=0;
                while(to<oldValues.length)
                {
                    if(to==insertIndex)
                    {
                        to+=j;
                        continue;
                    }
                    keyValues[to]=oldValues[from++];
                    to++;
                }
            }
        }
    }
    /**
     * Inserting j at position i inside the span range[1]..range[1]+range[3]-1 first asks for
     * confirmation: an answer of 1 leaves everything unchanged, any other answer drops key
     * tracking. Then the start moves or the span grows, and the stored positions shift by j.
     */
    void onRowInserted(int i,int j)
    {
        if(range!=null)
        {
            if(i>=range[1]&&i<=(range[1]+range[3])-1)
            {
               if(MessageBox.show("c51592")==1)
               {
                  return;
               }
               clearState();
            }
            if(i<=range[1])
            {
                range[1]+=j;
                shiftRowIndexes(i,j);
            }
            else
            if(i<=(range[1]+range[3])-1)
            {
                range[3]+=j;
                shiftRowIndexes(i,j);
            }
        }
    }

    /**
     * Applies only when the moved band [j, j+l-1] covers the whole span
     * range[1]..range[1]+range[3]-1; then a shift of k at i moves range[0] or grows range[2].
     */
    void onColumnsShifted(int i,int j,int k,int l)
    {
        if(range!=null)
        {
            if(j<=range[1]&&(j+l)-1>=(range[1]+range[3])-1)
            {
                if(i<=range[0])
                {
                    range[0]+=k;
                }
                else
                if(i<=(range[0]+range[2])-1)
                {
                    range[2]+=k;
                }
            }
        }
    }

    /**
     * Applies only when the band [i, i+k-1] covers the whole span range[0]..range[0]+range[2]-1;
     * then a shift of l at j moves range[1] or grows range[3], and the stored positions shift too.
     */
    void onRowsShifted(int i,int j,int k,int l)
    {
        if(range!=null)
        {
            if(i<=range[0]&&(i+k)-1>=(range[0]+range[2])-1)
            {
                if(j<=range[1])
                {
                    range[1]+=l;
                    shiftRowIndexes(j,l);
                }
                else
                if(j<=(range[1]+range[3])-1)
                {
                    range[3]+=l;
                    shiftRowIndexes(j,l);
                }
            }
        }
    }
    /**
     * Adds relativeMove to each stored position at or after index. Example: {2,3,4} with index 3
     * and move 2 gives {2,5,6}.
     */
    private void shiftRowIndexes(int index,int relativeMove)
    {
        if(rowIndexes==null)
        {
            return;
        }
        int k=rowIndexes.length;
        if(k>0)
        {
            for(int i=0; i<k; i++)
            {
                if(rowIndexes[i]>=index)
                {
                    rowIndexes[i]+=relativeMove;
                }
            }
        }
    }
    /**
     * Adjusts range[0] and range[2] for j deleted at i, asking for confirmation when the deletion
     * touches the start. Returns 1 when the deletion swallows the block, which is then dropped
     * with its thread stopped; otherwise 0. Example: block 10..14 (range {10,_,5,_}) with i=8, j=4
     * gives k=11, so range[2]=14-11=3 and range[0]=8.
     */
    int onColumnsDeleted(int i,int j)
    {
        if(range==null)
        {
            return 0;
        }
        int k=(i+j)-1;
        // 删除列之前弹出提示框
        if(i==range[0]||i<range[0]&&k>=range[0])
        {
           // An answer of 1 leaves the bounds and key data unchanged; any other answer drops key
           // tracking before adjusting.
           int tmp=MessageBox.show("c51594");
           if(tmp==1)
           {
               return 0;
           }
           clearState();
        }
        int oldRange[]=range;
        if(k<range[0])
        {
            range[0]-=j;
        }
        else
        if(k<(range[0]+range[2])-1)
        {
            if(i<=range[0])
            {
                range[2]=((range[0]+range[2])-1-k);
                range[0]=i;
            }
            else
            {
                range[2]-=j;
            }
        }
        else
        {
            if(i<=range[0])
            {
                refreshThread.stop();
                range=null;
                view.getAppContext().setProgressMode(false);
                return 1;
            }
            if(i<=(range[0]+range[2])-1)
            {
                range[2]=i-range[0];
            }
        }
        if(i<oldRange[0]||i>(oldRange[2]+oldRange[0])-1)
        {
            return 0;
        }
        // Key slots for the deleted span are cut out; each removed key value is kept through
        // addWarning.
        if(keyFlags!=null)
        {
            int oldFlags[] = keyFlags;
            keyFlags=new int[keyFlags.length-j];
            int removeIndex=i-oldRange[0];
            int to=0;
            int from=0;
            while(from<oldFlags.length)
            {
                if(from==removeIndex)
                {
                    from+=j;
                    continue;
                }
                keyFlags[to++]=oldFlags[from];
                from++;
            }
        }
        if(keyValues!=null)
        {
            String oldValues[] = keyValues;
            keyValues=new String[keyValues.length-j];
            int removeIndex=i-oldRange[0];
            int to=0;
            int from=0;
            while(from<oldValues.length)
            {
                if(from==removeIndex)
                {
                    for(int n=0; n<j; n++)
                        addWarning(oldValues[from+n]);

                    from+=j;
                    continue;
                }
                keyValues[to++]=oldValues[from];
                from++;
            }
        }
        return 0;
    }
    /**
     * Counterpart of onColumnsDeleted on range[1] and range[3], asking whenever the deletion
     * starts inside the span; stored positions are removed or shifted through removeRowIndexes.
     * Returns 1 when the block is dropped.
     */
    int onRowsDeleted(int i,int j)
    {
        if(range==null)
        {
            return 0;
        }
        int k=(i+j)-1;
        if(i>=range[1]&&i<=(range[1]+range[3])-1)
        {
            int tmp=MessageBox.showMessage(view.getAppContext().getFrame(),"c51593");
            if(tmp==1)
            {
              return 0;
            }
            clearState();
        }
        if(k<range[1])
        {
            range[1]-=j;
            removeRowIndexes(i,j);
        }
        else
        if(k<(range[1]+range[3])-1)
        {
            if(i<=range[1])
            {
                range[3]=((range[1]+range[3])-1-k);
                range[1]=i;
            }
            else
            {
                range[3]-=j;
            }
            removeRowIndexes(i,j);
        }
        else
        if(i<=range[1])
        {
            refreshThread.stop();
            range=null;
            view.getAppContext().setProgressMode(false);
            return 1;
        }
        else
        if(i<=(range[1]+range[3])-1)
        {
            range[3]=i-range[1];
            removeRowIndexes(i,j);
        }
        return 0;
    }

    /**
     * Like onColumnsDeleted but only when the band [j, j+l-1] covers the whole span
     * range[1]..range[1]+range[3]-1, and with no confirmation or key updates.
     */
    int onColumnsRemoved(int i,int j,int k,int l)
    {
        if(range==null)
        {
            return 0;
        }
        int rangeMax=i+k-1;
        if(j<=range[1]&&(j+l)-1>=(range[1]+range[3])-1)
        {
            if(rangeMax<range[0])
            {
                range[0]-=k;
            }
            else
            if(rangeMax<(range[0]+range[2])-1)
            {
                if(i<=range[0])
                {
                    range[2]=((range[0]+range[2])-1-rangeMax);
                    range[0]=i;
                }
                else
                {
                    range[2]-=k;
                }
            }
            else
            {
                if(i<=range[0])
                {
                    refreshThread.stop();
                    range=null;
                    view.getAppContext().setProgressMode(false);
                    return 1;
                }
                if(i<=(range[0]+range[2])-1)
                {
                    range[2]=i-range[0];
                }
            }
        }
        return 0;
    }

    /**
     * Like onRowsDeleted but only when the band [i, i+k-1] covers the whole span
     * range[0]..range[0]+range[2]-1, without confirmation.
     */
    int onRowsRemoved(int i,int j,int k,int l)
    {
        if(range==null)
        {
            return 0;
        }
        int lastRow=j+l-1;
        if(i<=range[0]&&(i+k)-1>=(range[0]+range[2])-1)
        {
            if(lastRow<range[1])
            {
                range[1]-=l;
                removeRowIndexes(j,l);
            }
            else
            if(lastRow<(range[1]+range[3])-1)
            {
                if(j<=range[1])
                {
                    range[3]=((range[1]+range[3])-1-lastRow);
                    range[1]=j;
                }
                else
                {
                    range[3]-=l;
                }
                removeRowIndexes(j,l);
            }
            else
            {
                if(j<=range[1])
                {
                    refreshThread.stop();
                    range=null;
                    view.getAppContext().setProgressMode(false);
                    return 1;
                }
                if(j<=(range[1]+range[3])-1)
                {
                    range[3]=j-range[1];
                    removeRowIndexes(j,l);
                }
            }
        }
        return 0;
    }
    /**
     * Shifts positions after the deleted span down by num and marks positions inside it -1,
     * clearing the matching headers. removed is the offset between the arrays: with the row-number
     * column there is one more position than headers. Example: {2,3,4} with headers {a,b,c}, index
     * 3, num 1 gives {2,3} and {a,c}; when every position is deleted the arrays are left as they
     * are, holding -1s.
     */
    private void removeRowIndexes(int index, int num)
    {
        int k=0,l=0,removed=0;
        if(rowIndexes==null||(l=rowIndexes.length)<=0)
            return;
        int last=index+num-1;
        removed=l-headers.length;
      
        for(int i=0; i<l; i++)
            if(rowIndexes[i]>last)
                rowIndexes[i]-=num;
            else if(rowIndexes[i]>=index)
            {
                rowIndexes[i]=-1;
                if(i>=removed) headers[i-removed]=null;
                k++;
            }
        if(k==l)
            return;
        if(k>0)
        {
            int keptIndexes[]=new int[l-k];
            String keptHeaders[]=new String[l-k-removed];
            for(int from=0,to=0;from<l;from++)
            if(rowIndexes[from]!=-1)
            {
                keptIndexes[to]=rowIndexes[from];
                if(to>=removed)
                    keptHeaders[to-removed]=headers[from-removed];
                to++;
            }

            rowIndexes=keptIndexes;
            headers=keptHeaders;
        }
    }
    /**
     * Reads settings, source and name in the order writeState writes them, then reloads options
     * and column names, ignoring connection failures.
     */
    public DbImporter read(RecordReader xmlstream)
            throws IOException
    {
        settings=new ImportSettings().read(xmlstream);
        source=new ImportSource().read(xmlstream);
        sourceName=xmlstream.readString();
        try
        {
            loadSettings();
        }
        catch(Exception _ex) { }
        return this;
    }
    /**
     * Writes the three persisted parts; read expects this exact order.
     */
    public void writeState(RecordStream writer)
            throws IOException
    {
        settings.write(writer);
        source.write(writer);
        writer.writeString(sourceName);
    }
    /**
     * Matches when row, col and i2 each equal the stored value or exceed it by one, and j2 equals
     * range[3] exactly.
     */
    boolean matchesRange(int row,int col,int i2,int j2)
    {
        if(range==null)
        {
            return false;
        }
        return (range[0]==row||range[0]+1==row)&&(range[1]==col||range[1]+1==col)&&(range[2]==i2||range[2]+1==i2)&&range[3]==j2;
    }
    boolean containsCell(int row,int col)
    {
        if(range==null)
        {
            return false;
        }
        else
        {
            // The recorded block is passed to SheetUtils.containsRect in stored order, so the
            // meaning of each slot must match that helper.
            return SheetUtils.containsRect(range[0],range[1],range[2],range[3],row,col,1,1);
        }
    }
    boolean intersectsRange(int row,int col,int i2,int j2)
    {
        if(range==null)
        {
            return false;
        }
        else
        {
            return SheetUtils.intersectsRect(range[0],range[1],range[2],range[3],row,col,i2,j2);
        }
    }
    /**
     * Accepts only a four-element array in saveState's order {range, headers, rowIndexes, filter};
     * anything else is ignored.
     */
    public void restoreState(Object state[])
    {
        if(state==null||state.length!=4)
        {
            return;
        }
        range=(int[])state[0];
        headers=(String[])state[1];
        rowIndexes=(int[])state[2];
        filter=(FilterSpec)state[3];
    }
    Object[] saveState()
    {
        return new Object[] {
   		 	range,headers,rowIndexes,filter
        };        
    }
    /**
     * saveState plus the column count wrapped in a one-element int array and the column names;
     * restoreFullState reads these six slots back.
     */
    Object[] saveStateWithCount()
    {
        return new Object[] {
           	range,headers,rowIndexes,filter,new int[]{columnCount},columnNames
        };        
    }
    void restoreFullState(Object state)
    {	
        if(state instanceof Object[])
        {
        	Object[] tmp = (Object[])state;
        	range 		= (int[])tmp[0];
        	headers 	= (String[])tmp[1];
            rowIndexes	= (int[])tmp[2];
            filter 		= (FilterSpec)tmp[3];
            columnCount =((int[])tmp[4])[0];
            columnNames = (String[])tmp[5];
        }
    }
    public void setFilter(FilterSpec filterspec)
    {
        filter=filterspec;
    }
    public int[] getRange()
    {
        return range;
    }
    public void setRange(int newRange[])
    {
        range=newRange;
    }
    public ImportSettings getSettings()
    {
        return settings;
    }
    public ImportSource getSource()
    {
        return source;
    }
    public void setSource(ImportSource importsource)
    {
        source=importsource;
    }
    /**
     * Normalizes a value before storing it: Integer becomes Long, BigInteger becomes Long when it
     * fits in 63 bits or text otherwise, BigDecimal becomes Double unless that overflows to
     * infinity (then text), Float becomes Double, and anything else that is not a String, Number
     * or Boolean becomes its toString text. Example: 2^63 has bitLength 64, so it is stored as
     * "9223372036854775808".
     */
    public void setCellValue(SheetModel2 sheetmodel2,int i,int j,Object obj)
    {
        if(obj instanceof Integer)
        {
            obj=Long.valueOf(((Integer)obj).longValue());
        }
        else
        if(obj instanceof BigInteger)
        {
            if(((BigInteger)obj).bitLength()>63)
            {
                obj=((BigInteger)obj).toString();
            }
            else
            {
                obj=Long.valueOf(((BigInteger)obj).longValue());
            }
        }
        else
        if(obj instanceof BigDecimal)
        {
            double d=((BigDecimal)obj).doubleValue();
            if(Double.isInfinite(d))
            {
                obj=((BigDecimal)obj).toString();
            }
            else
            {
                obj=Double.valueOf(d);
            }
        }
        else
        if(obj instanceof Float)
        {
            obj=Double.valueOf(((Float)obj).doubleValue());
        }
        else
        if(obj!=null&&!(obj instanceof String)&&!(obj instanceof Number)&&!(obj instanceof Boolean))
        {
            obj=obj.toString();
        }
        sheetmodel2.setValue(i,j,obj);
    }
    /**
     * Saves the filter first (-1 when absent), then writes the ten slots the handle constructor
     * reads. An existing handle is overwritten in place; otherwise the view assigns a new handle,
     * which is kept and returned.
     */
    public int saveToCache(SpreadsheetView spreadsheetview, int i)
    {
        int j=filter==null?-1:filter.saveToCache(spreadsheetview,i);
        if(cacheHandle>0)
        {
            spreadsheetview.setDoorValues(i,cacheHandle,new Object[] {
            		settings.saveToCache(spreadsheetview,i),
            		source.persist(spreadsheetview,i),
            		options.saveToCache(spreadsheetview,i),
            		sourceName,
            		range,
            		headers,
            		rowIndexes,
            		j,
            		columnCount,
            		columnNames
            });
        }
        else
        {
            cacheHandle=spreadsheetview.indexOfDoorValue(i,new Object[] {
                    settings.saveToCache(spreadsheetview,i) , source.persist(spreadsheetview,i) , options.saveToCache(spreadsheetview,i),
                    sourceName,
                    range, headers, rowIndexes, Integer.valueOf(j),
                    columnCount, columnNames
            });
        }
        return cacheHandle;
    }
    /**
     * Frees the nested caches and this importer's door-data row, then clears settings, source,
     * options and the handle; does nothing when never cached.
     */
    public void releaseCache(DoorData doordata)
    {
        if(cacheHandle>0)
        {
            settings.releaseCache(doordata);
            source.releaseCache(doordata);
            options.releaseCache(doordata);
            doordata.removeRange(cacheHandle);
            settings=null;
            source=null;
            options=null;
            cacheHandle=0;
        }
    }
    @Override
    public Object clone()
    {
        DbImporter dbimporter=null;
        try
        {
            dbimporter=(DbImporter)super.clone();
        }
        catch(CloneNotSupportedException _ex) { }
        dbimporter.cacheHandle=0;
        dbimporter.view=view;
        dbimporter.sheet=sheet;
        dbimporter.source=(ImportSource)source.clone();
        dbimporter.options=(QueryParams)options.clone();
        dbimporter.settings=(ImportSettings)settings.clone();
        dbimporter.headers=(String[])headers.clone();
        dbimporter.range=(int[])range.clone();
        dbimporter.rowIndexes=(int[])rowIndexes.clone();
        if(filter!=null)
        {
            dbimporter.filter=(FilterSpec)filter.clone();
        }
        dbimporter.columnNames=(String[])columnNames.clone();
        dbimporter.keyFlags=keyFlags!=null?(int[])keyFlags.clone():null;
        dbimporter.keyValues=keyValues!=null?(String[])keyValues.clone():null;
        dbimporter.warnings=warnings!=null?(Vector)SheetUtils.deepCopy(warnings.clone()):null;
        return dbimporter;
    }
    public String[] getKeyValues()
    {
        return keyValues;
    }
    public int[] getKeyFlags()
    {
        return keyFlags;
    }
    /**
     * Sets the flag of sheet position i to j, only for positions inside
     * range[0]..range[0]+range[2]-1 whose flag is still 0. Example: range[0]=5, range[2]=3 and i=6
     * write keyFlags[1].
     */
    public void setKeyFlag(int i,int j)
    {
        int k=range[0];
        for(int l=(k+range[2])-1;l>=k;l--)
        {
            if(i==l&&keyFlags[l-k]==0)
            {
                keyFlags[l-k]=j;
                return;
            }
        }
    }
    /**
     * Null and empty keys are skipped; the list is created on the first real key.
     */
    private void addWarning(String s)
    {
        if(s==null||s.length()==0)
        {
            return;
        }
        if(warnings==null)
        {
            warnings=new Vector();
        }
        warnings.addElement(s);
    }
    public Vector getWarnings()
    {
        return warnings;
    }
    /**
     * Drops all key data, stops key tracking on the source and unmarks every schema column as a
     * key.
     */
    public void clearState()
    {
        keyFlags=null;
        keyValues=null;
        warnings=null;
        source.setTrackingKeys(false);
        Vector vector=source.getSchema().getColumns();
        for(Iterator iterator=vector.iterator();iterator.hasNext();)
        {
            NamedRange namedrange=(NamedRange)iterator.next();
            namedrange.setKey(false);
        }
    }
}
