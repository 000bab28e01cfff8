/*
 * Tracks the database-import ranges stored on a worksheet and keeps them in step with sheet edits,
 * refreshes and the enabled state of related actions. A set holds DbImporter items rebuilt from
 * the int ids kept in sheet property 219, and saveItem writes that id array back, so list
 * positions and array positions must stay parallel. Static helpers load the set for a sheet,
 * hit-test cells against cached highlighted ranges, refresh imports across sheets and validate a
 * target reference. Sheet events reach the set through applyStyle and fetchValue, which shift,
 * trim or drop imports via applyEdit, deleteAt and removeInRange. The static fields are shared by
 * every instance.
 */
package app.datasource.dialog2;

import java.awt.Color;
import java.awt.Frame;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.connect.database.history.ConnectionHistory;
import app.props.CellAddress;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.datasource.instant.InstantBarSupport;
import app.pivot.SheetInteractions;
import app.sheet.edit.ProtectionHandler;
import app.sheet.fill.PrintNames;
import app.format.QueryParams;
import app.datasource.query.params.QueryRangeLocator;
import app.sheet.view.SheetView;
import app.format2.IntList;
import app.format2.ParsedRange;
import app.numfmt.ArgSeparator;
import app.dalsavia.RecordStream;
import game.commonkit.CellReferenceParser;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

public class CellOverlaySet
  extends SheetEventAdapter
{
  private SpreadsheetView sheet;
  private SheetModel2 cell;
  /**
   * Importers in the order of the stored ids; every search walks from the end, so the last
   * matching entry wins.
   */
  Vector items = 
    new Vector();
  
  /**
   * Importer most recently started by refreshSheet or editItem; cancelCurrent acts on it.
   */
  static DbImporter current;
  
  /**
   * While set, updateState skips all lookups and shows the select state.
   */
  static boolean suppressUpdates;
  
  final static int MAX_ITEMS = 5;
  
  // ranges of highlighted imports on the sheet with id cachedSheetId
  private static int[][] cellBounds;
  /**
   * Index of the sheet whose bounds cellBounds holds; -1 forces hitTestCell to rebuild, and reset
   * puts it back to -1.
   */
  private static int cachedSheetId = -1;
  
  // answer to the refresh prompt, -1 until asked
  private static int warningShown = -1;
  
  /**
   * When false, invalidateRange returns at once, so painted or marked ranges drop no imports.
   */
  static boolean active = true;
  /**
   * When false, removeInRange removes intersecting imports without the confirmation prompt;
   * onCellChanged clears it only for the length of one repaint.
   */
  private static boolean highlightEnabled = true;
  
  /**
   * States passed to updateUi; hitTestCell only ever returns the first three.
   */
  public static final int STATE_IDLE = 0;	
  public static final int STATE_HIT = 1;	
  public static final int STATE_EDIT = 2;	
  public static final int STATE_SELECT = 3;
  public static final int STATE_MOVE = 4;
  
  /**
   * The first load returns the attached set or null; the second passes parsePivot true, which
   * creates and attaches a set when none exists, so the result is null only when cell is null.
   */
  public static CellOverlaySet find(SpreadsheetView sheet, SheetModel2 cell)
  {
    CellOverlaySet set = load(sheet, cell, false);
    if (set == null)
      set = load(sheet, cell, true);
    return set;
  }

  /**
   * Returns the set attached under key 15, creating one when stored ids exist or parsePivot is
   * true. The item list is rebuilt only when the stored id count differs from the item count:
   * three ids and three items returns the set untouched.
   */
  public static CellOverlaySet load(SpreadsheetView sheet, SheetModel2 cell, boolean parsePivot)
  {
    if (cell == null) {
      return null;
    }
    
    // stored importer ids of the sheet
    Object[] obj = sheet.getProperty(cell.getIndex(), 219);
    // No stored ids and no request to build, so the attached set is returned as is, possibly null.
    if((obj == null) && !parsePivot)
      return (CellOverlaySet)cell.getOperations(15);
    
    CellOverlaySet set = (CellOverlaySet)cell.getOperations(15);
    if(set == null){
      set = new CellOverlaySet(sheet, cell);
    }
    
    // An id array that is present but empty leaves existing items in place.
    if((obj!=null)&&(obj.length!=0)){
      int[] array = (int[])obj[0];
      if(set.items == null)
        set.items = new Vector(array.length);
      
      // A stored null array means every import was removed, so the list is emptied to match.
      if (array == null) {
        set.items.clear();
        return set;
      }
      
      if (array.length == set.items.size()) {
        return set;
      }
      
      set.items.clear();
      if (array != null) {
        DbImporter importer = null;
        // An id whose importer cannot be built is skipped, so items can end up shorter than the
        // array; the next load sees the length mismatch and rebuilds again.
        for(int i=0;i<array.length;i++){
          try{
            importer = new DbImporter(cell, array[i]);
          }catch(Exception e){
            importer = null;
          }
          
          if(importer == null)
            continue;
          
          set.items.add(importer);
        }
      }
    }
    
    return set;
  }
  
  /**
   * Finds the import covering the sheet model's active cell, or null when there is no set or no
   * covering item.
   */
  public static DbImporter findAtActiveCell(SpreadsheetView sheet, SheetModel2 cell)
  {
    CellOverlaySet set = load(sheet, cell, false);
    if(set==null)
      return null;
    
    return set.itemAt(cell.getActiveColumn(), cell.getActiveRow());
  }
  
  /**
   * Compares by identity, not equals, and returns the last position holding that exact object.
   */
  public int indexOf(DbImporter item)
  {
    if ((item == null) || (items == null) || (items.size() <= 0)) {
      return -1;
    }
    for (int i = items.size(); i-- > 0;) {
      if (items.get(i) == item) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Copies the view's sheet list into an array; cellsFor uses this copy for field 1.
   */
  private static SheetModel2[] cellsWithItems(SpreadsheetView view)
  {
    Vector excels = view.getSheets();
    int size = excels == null ? 0 : excels.size();
    SheetModel2[] cells = new SheetModel2[size];
    System.arraycopy(excels.toArray(), 0, cells, 0, size);
    return cells;
  }
  
  /**
   * Same copy as cellsWithItems, except the copy is skipped when the list is empty or missing,
   * giving an empty array.
   */
  private static SheetModel2[] allCells(SpreadsheetView view){
    Vector excels = view.getSheets();
    int size = excels == null ? 0 : excels.size();
    SheetModel2[] cells = new SheetModel2[size];
    if(size>0)
      System.arraycopy(excels.toArray(), 0, cells, 0, size);
    return cells;
  }
  
  /**
   * Converts the 1-based row and column to 0-based, then checks them against the cached bounds of
   * highlighted refresh-on-open imports. Example: bounds {4,2,3,2} cover rows 4 to 6 and columns 2
   * to 3; a call with row 6, col 3 becomes 5, 2 and returns STATE_EDIT. Outside every range but
   * with some cached it returns STATE_HIT; with nothing cached, STATE_IDLE.
   */
  public static int hitTestCell(SheetModel2 cell, int row, int col){
    
    int hit = STATE_IDLE;
    row-=1;
    col-=1;
    
    int sheetId = cell.getIndex();
    
    // The cache is keyed only by sheet index, so changes to a sheet's imports are not seen until
    // reset is called.
    if(cachedSheetId!=sheetId){
      cachedSheetId = sheetId;
      SpreadsheetView view = cell.getSheet();
      CellOverlaySet set = CellOverlaySet.load(view,
          cell, false);
      if(set!=null){
        Vector items = set.items;
        if(items!=null){
          int size = items.size();
          
          // Sized for every item and trimmed below once the number of qualifying ranges is known.
          cellBounds = new int[size][];
          int index = 0;
          
          int[] range;
          DbImporter item;
          QueryParams params;
          for(int i=0;i<size;i++){
            item = (DbImporter)items.get(i);
            // A null item or missing settings yields null params, and that item adds no bounds.
            params = item==null || item.settings == null ? null : 
              item.settings.getParams();
              if(params!=null){
                if(params.isRefreshOnOpen()&&
                    params.isHighlighted()){
                  range = item.getRange();
                  if(range!=null){
                    cellBounds[index++] = range;
                  }
                }
              }
          }
          
          // No qualifying range leaves the cache null, so later hits on this sheet return
          // STATE_IDLE without rebuilding.
          if(index==0)
            cellBounds = null;
          else if(index!=size){
            int[][] bounds = new int[index][];
            System.arraycopy(cellBounds, 0, bounds, 0, index);
            cellBounds = bounds;
          }
        }
      }
    }
    
    if(cellBounds!=null){
      int[] range;
      int size = cellBounds.length;
      for(int i=0;i<size;i++){
        range = cellBounds[i];
        // Here range[0] and range[2] are the start row and row count, range[1] and range[3] the
        // start column and column count.
        if(row>=range[0]&&row<=(range[0]+range[2]-1)){
          if(col>=range[1]&&col<=(range[1]+range[3]-1)){
            hit = STATE_EDIT;
            break;
          }
        }
      }
      
      if(hit == STATE_IDLE)
        hit = STATE_HIT;
    }
    
    
    return hit;
  }
  
  /**
   * Drops the cached bounds so the next hitTestCell rebuilds them from the current items.
   */
  public static void reset(){
    CellOverlaySet.cellBounds = null;
    CellOverlaySet.cachedSheetId = -1;
  }
  
  /**
   * Field 1 takes the cellsWithItems copy; every other value takes allCells.
   */
  private static SheetModel2[] cellsFor(SpreadsheetView view, int field)
  {
    switch (field)
    {
    case 1:
      return cellsWithItems(view);
    }
    
    return allCells(view);
  }
  
  /**
   * True as soon as any sheet holds an import that has a range, a view and a sheet, is set to
   * refresh on open, and whose area the sheet's protection handler does not report.
   */
  public static boolean hasItems(SpreadsheetView view, int field)
  {
    SheetModel2[] cells = cellsFor(view, field);
    for (SheetModel2 cell : cells) {
      CellOverlaySet set = load(view, cell, false);
      if (set != null)
      {
        Vector items = set.items;
        if (items != null)
        {
          int size = items.size();
          DbImporter item;
          int[] range;
          ProtectionHandler handle;
          for (int i = 0; i < size; i++) {
            item = (DbImporter)items.get(i);
            QueryParams params = item==null || item.settings == null ? null : 
              item.settings.getParams();
            range = item.getRange();
            handle = (ProtectionHandler)item.getSheet()
                .getOperations(0);
            // The range end is start plus count minus one: a range {2,1,3,4} is checked from (2,1)
            // to (4,4).
            if ((range != null) 
                && (item.getView() != null)
                && (item.getSheet() != null)
                && ((handle == null) || (!handle.checkArea(range[0], 
                  range[1], range[0] + range[2] - 1, range[1] + 
                  range[3] - 1)))
                &&(params!=null)&&(params.isRefreshOnOpen())) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }
  
  /**
   * The prompt is shown at most once until resetWarning; only an answer of 0 refreshes, and
   * checkMode true limits the refresh to refresh-on-open imports.
   */
  public static void showWarning(SpreadsheetView view, int field)
  {
    if (hasItems(view, field))
    {
      if (warningShown == -1) {
        warningShown = MessageBox.show("w50843");
      }
      
      if (warningShown == 0)
        refreshSheet(view, true, field);
    }
  }
  
  public static void resetWarning()
  {
    warningShown = -1;
  }
  
  /**
   * Returns the last-added import that matches the given rectangle, or null when the list is
   * empty.
   */
  public DbImporter itemIntersecting(int col1, int row, int col2, int row2)
  {
    if ((items == null) || (items.size() <= 0)) {
      return null;
    }
    for (int i = items.size(); i-- > 0;)
    {
      DbImporter item = (DbImporter)items.get(i);
      
      if ((item != null) && (item.matchesRange(col1, row, col2, row2)))
      {
        return item;
      }
    }
    return null;
  }

  
  /**
   * Registers this set with the sheet model through addOperations; getLayoutMode reports 15, the
   * same key load reads back.
   */
  CellOverlaySet(SpreadsheetView sheet, SheetModel2 cell)
  {
    this.sheet = sheet;
    this.cell = cell;
    items = new Vector();
    cell.addOperations(this);
  }
  
  /**
   * Builds a set from a stored value without registering it. A non-array value leaves it empty
   * with no sheet or model, and an empty array or a null id array clears property 219 on the
   * model.
   */
  public CellOverlaySet(SheetModel2 cell, Object value)
  {
    if (!(value instanceof Object[]))
      return;
    Object[] obj = (Object[])value;
    if(obj.length==0){
      cell.setProperty(219, 0, null);
      return;
    }
    
    int[] array = (int[])obj[0];
    
    if(array == null){
      cell.setProperty(219, 0, null);
      return;
    }
    
    this.cell = cell;
    this.sheet = cell.getSheet();
    
    DbImporter importer = null;
    for(int i=0;i<array.length;i++){
      try{
        importer = new DbImporter(cell, array[i]);
      }catch(Exception ex){
        importer = null;
      }
      
      if(importer == null)
        continue;
      
      items.add(importer);
    }
    
  }
  
  /**
   * Partial events go to applyToRanges. Otherwise every case returns, so only the first range with
   * a known type is used. Types 3, 5, 7 and 9 apply deletions, 2, 4, 6 and 8 insertions, and 20
   * and 22 repaint. Example: columns 2 to 4 and rows 0 to 9 give newCol 3 and newRow 10.
   */
  @Override
  public void applyStyle(CalcEvent event, CompoundEdit edit)
  {
    int eventId = event.getType();
    SheetModel2[] cells = event.getSheets();
    CellRange[] ranges = event.getRanges();
    
    if ((cells == null) || (ranges == null)) {
      return;
    }
    if(event.isPartial()){
      applyToRanges(cells, ranges, eventId, edit);
      return;
    }

    for(int i=0;i<ranges.length;i++){
      int col = ranges[i].getStartColumn();
      int row = ranges[i].getStartRow();
      int col2 = ranges[i].getEndColumn();
      int row2 = ranges[i].getEndRow();
      
      int newCol = col2 - col + 1;
      int newRow = row2 - row + 1;
      
      switch (eventId) {
      case 9: 
      case 7: 
      case 5: 
      case 3: 
        for (SheetModel2 item : cells) {
          SpreadsheetView view = item.getSheet();
          // Each sheet's undo record is added to the caller's compound edit, so one undo restores
          // every sheet.
          ActionList redoActions = 
            applyEdit(view, item, col, 
            row, newCol, newRow, false, eventId);
          if (edit != null) {
            edit.add(redoActions);
          }
        }
        return;
        
      case 8: 
      case 6: 
      case 4: 
      case 2: 
        for (SheetModel2 item : cells) {
          SpreadsheetView view = item.getSheet();
          ActionList redoActions = 
            applyEdit(view, 
            item, col, row, newCol, newRow, true, eventId);
          if (edit != null) {
            edit.add(redoActions);
          }
        }
        return;
      case 20: 
      case 22: 
        paintRange(col, row, newCol, newRow, edit);
        
        return;
      }
    }
  }
  
  /**
   * Only the deletion types act here, marking each range so that overlapping imports are dropped
   * without a prompt.
   */
  private void applyToRanges(SheetModel2[] cells, CellRange[] ranges, int eventId, 
      CompoundEdit edit){
    
    switch (eventId){
    case 3:
    case 5:
    case 7:
    case 9:
      int col;
      int row;
      int col2;
      int row2;
      for(int k=0;k<ranges.length;k++){
        col = ranges[k].getStartColumn();
        col2 = ranges[k].getEndColumn();
        row = ranges[k].getStartRow();
        row2 = ranges[k].getEndRow();
        markRange(col, row, 
            col2-col+1, 
            row2-row+1, 
            edit);
      }
      
      break;
    }
  }
  
  /**
   * For type 26 the first range decides the result: null when every cell in it may be deleted,
   * Boolean false otherwise. Other types return null.
   */
  @Override
  public Object fetchValue(CalcEvent event, boolean queryOnly)
  {
    int eventId = event.getType();
    SheetModel2[] cells = event.getSheets();
    CellRange[] ranges = event.getRanges();
    if ((cells == null) || (ranges == null)) {
      return null;
    }
    int col0;
    int col1;
    int row0;
    int row1;
    for(int j=0;j<ranges.length;j++){
      col0 = ranges[j].getStartColumn();
      col1 = ranges[j].getEndColumn();
      row0 = ranges[j].getStartRow();
      row1 = ranges[j].getEndRow();
      switch (eventId)
      {
      case 26: 
        if (allCovered(cells, col0, row0, col1, row1))
          return null;
        else
          return Boolean.valueOf(false);
      }
    }

    return null;
  }
  
  @Override
  public int getLayoutMode()
  {
    // Same key that load and onCellChanged pass to getOperations.
    return 15;
  }
  
  @Override
  public void markFlags(int[] eventIds, boolean[][] data) {}
  
  @Override
  public void dispose() {}
  
  public void cancelCurrent()
  {
    current.cancel();
  }
  
  /**
   * STATE_SELECT is passed as the field, so cellsFor returns every sheet, and checkMode false
   * refreshes every import.
   */
  public static void refreshAll(SpreadsheetView sheet)
  {
    refreshSheet(sheet, false, STATE_SELECT);
  }
  
  /**
   * Collects the imports of every sheet, sets the select state, starts the progress bar and busy
   * mode, then runs each import with its position and the total count. If no sheet has imports, it
   * only sets the hit state.
   */
  public static void refreshSheet(SpreadsheetView sheet, boolean checkMode, int field)
  {
    if (sheet == null) {
      return;
    }
    
    SheetModel2[] cells = cellsFor(sheet, field);
    
    Vector toUpdate = new Vector();
    int i = cells.length;
    while (i-- > 0) {
      CellOverlaySet set = load(sheet, cells[i], false);
      if ((set != null) && (set.items.size() > 0)) {
        toUpdate.addAll(set.items);
      }
    }
    
    if ((toUpdate == null) || (toUpdate.size() <= 0))
    {
      updateUi(sheet, STATE_HIT, null);
      
      return;
    }
    
    updateUi(sheet, STATE_SELECT, null);
    
    sheet.getAppContext().progress.start(0, 
      100, Color.blue, Color.lightGray, "", false, "");
    sheet.getAppContext().setBusy(true);
    
    int size = toUpdate.size();
    for(int i0=0;i0<size;i0++){
      current = (DbImporter)toUpdate.get(i0);
      // In check mode only imports set to refresh on open run.
      if(checkMode){
        if(current.getSettings().getParams().isRefreshOnOpen()==false)
          continue;
      }
      
      DbImporter item = current;
      if (item == null) {
        continue;
      }
      
      ProtectionHandler handler = (ProtectionHandler)item.getSheet()
          .getOperations(0);
      int[] range = item.getRange();
      // Imports whose area the protection handler reports are skipped and not overwritten.
      if ((handler != null) && 
        (handler.checkArea(range[0], range[1], range[0] + range[2] - 
        1, range[1] + range[3] - 1))) {
        continue;
      }
      current.runImport(0, null, 
          size, i0);
    }
  }
  
  /**
   * Runs one import from the given row, with redraw turned off during the run; the finally block
   * restores the earlier redraw setting even if the import throws.
   */
  public void editItem(DbImporter importer, int row)
  {
    current = importer;
    
    updateUi(sheet, STATE_SELECT, importer);
    sheet.getAppContext().progress.start(0, 100, Color.blue, 
        Color.lightGray, "", false, "");
    sheet.getAppContext().setBusy(true);
    
    boolean ok = importer.getView().isRedrawEnabled();
    try{
      importer.getView().setEnabled(false);
      importer.runImport(row, null, 1, 0);
    }finally{
      importer.getView().setEnabled(ok);
    }
  }
  
  /**
   * An empty selection works out the state from the active sheet; any other selection shows the
   * idle state.
   */
  public static void updateFromSelection(SheetView active, SpreadsheetView sheet)
  {
    if (active.isSelectionEmpty())
    {
      SheetModel2 cell = sheet.getActiveSheet();
      int col = active.getColumnStart();
      int row = active.getColumnCount();
      updateState(sheet, cell, col, row);
    }
    else
    {
      updateUi(sheet, STATE_IDLE, null);
    }
  }
  
  /**
   * Sets the action state for a cell. With no set it asks the range locator whether the active
   * cell is in a query range (edit, else idle); with a set, an import at the cell gives edit and
   * passes that import, otherwise hit.
   */
  public static void updateState(SpreadsheetView sheet, SheetModel2 cell, int col, int row)
  {
    if (suppressUpdates)
    {
      updateUi(sheet, STATE_SELECT, null);
      return;
    }
    
    CellOverlaySet set = 
      load(sheet, cell, false);
    
    if (set == null)
    {
      QueryRangeLocator provider = (QueryRangeLocator)sheet
        .findEntry(11);
      
      if ((provider == 
        null ? null : provider.findAt(sheet, sheet.getActiveColumn(), 
        sheet.getActiveRow())) != null)
      {
        updateUi(sheet, STATE_EDIT, null);
      }
      else
      {
        updateUi(sheet, STATE_IDLE, null);
      }
    }
    else
    {
      DbImporter item = set.itemAt(col, row);
      updateUi(sheet, item == null ? 1 : 2, item);
    }
  }
  
  /**
   * Writes the item count followed by each item's state in list order; a reader must consume the
   * same layout.
   */
  public void write(RecordStream out)throws IOException
  {
    if (items == null) {
      return;
    }
    int size = items.size();
    out.writeInt(size);
    for (int i = 0; i < size; i++) {
      ((DbImporter)items.get(i)).writeState(out);
    }
  }
  
  /**
   * Compares by source name, so the name argument must not be null.
   */
  public boolean containsName(String name)
  {
    if (items != null) {
      DbImporter item = null;
      int i = items.size();
      while (i-- > 0) {
        item = (DbImporter)items.get(i);
        if ((item != null) && (name.equals(item.source.getName())))
          return true;
      }
    }
    return false;
  }
  
  /**
   * Enables action 378 when any sheet has a non-empty set, then applies a fixed enable pattern for
   * the state. Afterwards action 376 is switched on whenever the active cell lies in a pivot and
   * the active view has no instant bar open, overriding the state pattern.
   */
  private static void updateUi(SpreadsheetView sheet, int state, DbImporter item)
  {
    if (sheet == null) {
      return;
    }
    
    Vector sheets = sheet.getSheets();
    
    boolean hasSet = false;
    if (sheets != null) {
      int i = sheets.size();
      while (i-- > 0) {
        Object temp = sheets.get(i);
        if ((temp instanceof SheetModel2)) {
          SheetModel2 subcell = (SheetModel2)temp;
          CellOverlaySet set = load(sheet, subcell, false);
          if ((set != null) && (set.items.size() > 0)) {
            hasSet = true;
            break;
          }
        }
      }
    }
    AppContext2 appContext = sheet.getAppContext();
    ActionManager actionman = sheet.getAppContext().getActionManager();
    actionman.setEnabled3(378, hasSet);
    switch (state)
    {
    case 3: 
      actionman.setEnabled3(255, false);
      actionman.setEnabled3(256, false);
      actionman.setEnabled3(257, false);
      actionman.setEnabled3(376, false);
      actionman.setEnabled3(766, false);
      actionman.setEnabled3(377, true);
      appContext.getEditState().onImportRange = false;
      break;
    
    case 1: 
      actionman.setEnabled3(255, true);
      actionman.setEnabled3(256, false);
      actionman.setEnabled3(257, false);
      actionman.setEnabled3(376, false);
      actionman.setEnabled3(377, false);
      actionman.setEnabled3(766, false);
      appContext.getEditState().onImportRange = false;
      
      break;
    case 0: 
      actionman.setEnabled3(255, true);
      actionman.setEnabled3(256, false);
      actionman.setEnabled3(257, false);
      actionman.setEnabled3(376, false);
      actionman.setEnabled3(377, false);
      actionman.setEnabled3(766, false);
      appContext.getEditState().onImportRange = false;
      
      IntList iList = sheet.getModeList();
      // With a mode list whose first entry is not 3, action 1168 is enabled; a missing list or a
      // first entry of 3 disables it.
      if ((iList != null) && (iList.get(0) != 3)) {
        actionman.setEnabled3(1168, true);
      } else
        actionman.setEnabled3(1168, false);
      break;
    
    case 2: 
      actionman.setEnabled3(255, false);
      actionman.setEnabled3(256, true);
      actionman.setEnabled3(257, true);
      actionman.setEnabled3(376, true);
      actionman.setEnabled3(377, false);
      // Action 766 is only switched on here, and only when the instant bar is available for the
      // item; otherwise it keeps its earlier value.
      if ((item != null) && 
        (InstantBarSupport.forImporter(item).isAvailable())) {
        actionman.setEnabled3(766, true);
      }
      
      appContext.getEditState().onImportRange = true;
      break;
    case 4: 
      actionman.setEnabled3(255, false);
      actionman.setEnabled3(256, false);
      actionman.setEnabled3(257, false);
      actionman.setEnabled3(376, false);
      actionman.setEnabled3(377, false);
      actionman.setEnabled3(766, false);
      appContext.getEditState().onImportRange = true;
    }
    
    if ((sheet.getActiveSheet() instanceof SheetModel2))
    {
      SheetModel2 sheetModel = sheet.getActiveSheet();
      
      if ((SheetInteractions.findPivot(sheetModel, 
        sheetModel.getActiveColumn(), sheetModel.getActiveRow()) != null)
        && (!((SheetView)sheetModel.getBinder().getApp()
          .getActiveView()).hasInstantBarOpen()))
      {
        actionman.setEnabled3(376, true);
      }
    }
  }
  
  /**
   * Replaces the last import whose source name matches the new one and returns its index; with no
   * match the import is appended. Example: items [A, B] and a new import named like A returns 0,
   * so saveItem then overwrites id slot 0.
   */
  public int addItem(DbImporter item)
  {
    if (items == null) {
      items = new Vector();
    }
    int size = items.size();
    DbImporter temp = null;
    do
    {
      if (size-- <= 0)
      {
        items.add(item);
        return items.size() - 1;
      }
      temp = (DbImporter)items.get(size);
    } while ((temp == null) || 
      (!temp.source.getName().equals(item.source.getName())));
    
    items.setElementAt(item, size);
    return size;
  }
  
  /**
   * Mirrors one list slot into the id array. With no array, a non-null item becomes a one-element
   * array and index is ignored. A null item removes that slot's stored record and shrinks the
   * array; a non-null item overwrites the slot or appends when index is at or past the end.
   */
  public void saveItem(DbImporter item, int index)
  {
    int sheetId = cell.getIndex();
    Object[] param = sheet.getProperty(sheetId, 219);
    if((param==null)||(param.length==0)){
      if(item==null)
        return;
      
      sheet.setAttr(sheetId, 219, 0, 
          new int[]{
              item.saveToCache(cell.getSheet(), cell.getIndex())
          });
    }else{    
      int[] array = (int[])param[0];
      int size = array == null ? 0 : array.length;
      if(item==null){
        // Removing the only id stores null rather than an empty array, which load reads as no
        // imports.
        if(size<=1){
          int id; 
          
          if(size>0){
            id = array[0];
            sheet.removeRecord(sheetId, id);
          }
          
          array = null;
        }else{
          // Example: ids [10, 11, 12] and index 1 remove record 11 and store [10, 12], matching
          // the list once the item at 1 is removed.
          int id = array[index];
          sheet.removeRecord(sheetId, id);
          
          int[] newArray = new int[size-1];
          System.arraycopy(array, 0, newArray, 0, index);
          System.arraycopy(array, index+1, newArray, index, size - index - 1);
          array = newArray;
        }
        
        sheet.setAttr(sheetId, 219, 0, array);
      }else{
        if(index>=size){
          int[] newArray = new int[size+1];
          if(size>0)
            System.arraycopy(array, 0, newArray, 0, size);
          
          array = newArray;
          array[size] = item.saveToCache(cell.getSheet(), cell.getIndex());
          sheet.setAttr(sheetId, 219, 0, array);
        }else{
          array[index] = item.saveToCache(cell.getSheet(), cell.getIndex());
          sheet.setAttr(sheetId, 219, 0, array);
        }
      }
    }
  }

  public static void showDialog(SpreadsheetView sheet, Frame frame)
  {
    ImportDialogs.show(sheet, frame, true);
  }
  
  public static void showOptions(SpreadsheetView sheet, AppContext2 appContext)
  {
    DataSourceDialog.show(sheet, appContext, true, 0);
  }
  
  /**
   * Picks the target sheet and cell, binds the importer there and runs the import. From the tree
   * it uses the current sheet and a 0,0 origin; otherwise prepareTarget may return null, as for a
   * protected book. Sources of type "3" skip recording; for others the connection details are
   * recorded and any failure is ignored.
   */
  public static void activate(SpreadsheetView sheet, SheetModel2 cell, DbImporter importer, boolean fromTree)
  {
    Object[] objs = null;
    if (!fromTree) {
      objs = prepareTarget(sheet, cell, importer.settings);
    } else
      objs = new Object[] { sheet, cell, new int[2] };
    if (objs == null) {
      return;
    }
    // parsePivot true guarantees a set, creating and attaching one if needed.
    CellOverlaySet set = 
      load((SpreadsheetView)objs[0], (SheetModel2)objs[1], true);
    
    importer.bind((SpreadsheetView)objs[0], (SheetModel2)objs[1]);
    set.editAt(sheet.getAppContext(), importer, ((int[])objs[2])[0], ((int[])objs[2])[1], fromTree);
    
    if("3".equals(importer.source.getType()))
      return;
    
    String userId;
    String password;
    String source;
    String sql;
    boolean deepValidate;
    try{
      userId = importer.source.getConnection().user;
      password = importer.source.getConnection().password;
      source = importer.source.getConnection().url;
      sql = importer.source.getQuery();
      deepValidate = importer.source.getConnection() instanceof ExtendedConnectionInfo;
      ConnectionHistory.record(sheet.getAppContext(), userId, deepValidate, password, source, sql, importer.settings);
    }catch(Exception e){}
  }
  
  /**
   * Type "3" sources are imported without a field refresh or saving. Other sources refresh their
   * field list first, stop if the import fails, and are saved when their options ask for it. The
   * finally block clears the importing flag and busy mode even on that early return.
   */
  private void editAt(AppContext2 appContext, DbImporter importer, int col, int row, boolean fromTree)
  {
    appContext.progress.start(0, 100, Color.blue, 
        Color.lightGray, "", false, "");
    if (!fromTree) {
      appContext.setBusy(true);
    }
    AppContext2.setImporting(true);
    try{
      if("3".equals(importer.source.getType())){
        importer.importFromDatabase(col, row);
      }else{
        
        refreshSource(importer);
        
        if(importer.importFromDatabase(col, row) == false)
          return;
        
        if(importer.options.shouldSave())
          saveItem(importer, addItem(importer));
      }
    }finally{
      AppContext2.setImporting(false);
      appContext.setBusy(false);
    }
  }
  
  /**
   * Returns {view, sheet model, {column, row}} for the import target, or null after showing a
   * message when a new sheet is wanted but the book is protected.
   */
  private static Object[] prepareTarget(SpreadsheetView sheet, SheetModel2 cell, ImportSettings settings)
  {
    CellAddress range = null;
    Object[] objs = null;
    if (settings.isNewSheet()) {
      if (sheet.isProtected())
      {
        MessageBox.show("w11414");
        
        return null;
      }
      
      // The new-sheet flag is cleared so a later run reuses this sheet rather than adding another.
      settings.setNewSheet(false);
      
      sheet.addSheet(cell);
      cell = sheet.getActiveSheet();
      
      // The new target starts at column 0, row 0 of the sheet just added.
      range = new CellAddress(sheet.getDocument().getTitle(), sheet.getDocument().getTitle(), 0, 0, 0, 
          0, sheet.getActiveSheetIndex(), sheet.getBookType());
      
      settings.setTarget(range);
      
      sheet.getAppContext().getNavigator().activate(sheet.getDocument(), cell);
    } else {
      range = settings.getTarget();
      String name = range.getBookName();
      // A book name longer than one character switches to that document's active view when it is
      // open; otherwise the current view is kept.
      if ((name != null) && (name.length() > 1)) {
        Document2 doc2 = 
          sheet.getAppContext().getDocumentManager().findByName(name);
        
        if (doc2 == null) {
          sheet = sheet;
        } else {
          sheet = doc2.getActiveSheet();
        }
      }
      if (sheet != null) {
        int index = range.resolveStartIndex(sheet.getAppContext());
        // A resolved index above 0 selects that sheet; 0 or less falls back to the active sheet.
        if (index > 0) {
          cell = sheet.getSheetByIndex(index);
        } else {
          cell = sheet.getActiveSheet();
        }
      }
    }
    objs = new Object[] { sheet, cell, 
      
      new int[] { range.getColumn(), range.getRow() } };
    
    return objs;
  }

  
  /**
   * Rejects a target reference, with a message, when it is null, lists more than one range, cannot
   * be parsed, names a book that is not open, already lies inside an import, or is on the sheet
   * with one reserved name. Example: with a comma separator, "=A1,B2" becomes "A1,B2", parses to
   * two ranges and is rejected.
   */
  public static boolean validateTarget(SpreadsheetView sheet, String rangeRef)
  {
    if (rangeRef == null) {
      return false;
    }
    if (rangeRef.startsWith("="))
      rangeRef = rangeRef.substring(1);
    // A separator at position 0 does not trigger the multi-range check.
    if (rangeRef
      .indexOf(ArgSeparator.get()) > 0)
    {
      Vector cells = parseRanges(sheet, rangeRef);
      if ((cells == null) || (cells.size() > 1)) {
        MessageBox.show("w10080");
        return false;
      }
    }
    CellAddress range = PrintNames.parseRange(sheet, rangeRef);
    if (range == null)
    {
      MessageBox.show("w10070");
      return false;
    }
    String name = range.getBookName();
    if ((name != null) && (name.length() > 1)) {
      Document2 doc2 = 
        sheet.getAppContext().getDocumentManager().findByName(name);
      if (doc2 == null)
      {
        MessageBox.show("w10111");
        
        return false;
      }
      sheet = doc2.getActiveSheet();
    }
    SheetModel2 cell = null;
    if (sheet != null) {
      int index = range.resolveStartIndex(sheet.getAppContext());
      if (index > 0) {
        cell = sheet.getSheetByIndex(index);
      } else {
        cell = sheet.getActiveSheet();
      }
    }
    // Same two-step lookup as find, so a set always exists for the item check below.
    CellOverlaySet set = 
      load(sheet, cell, false);
    
    if (set == null) {
      set = load(sheet, cell, true);
    } else {
      set = load(sheet, cell, false);
    }

    
    DbImporter item = set.itemAt(range.getColumn(), range.getRow());
    if (item != null) {
      MessageBox.show("w10081");
      return false;
    }

    if(cell.getName().equals("日志")){
      MessageBox.show("w11393");
      return false;
    }
    
    return true;
  }
  
  /**
   * Asks deleteAt about every cell of the rectangle on every given sheet; the first refusal
   * returns false.
   */
  public static boolean allCovered(SheetModel2[] cells, int col, int row, int col2, int row2)
  {
    for (SheetModel2 cell : cells) {
      for (int i = col; i <= col2; i++) {
        for (int j = row; j <= row2; j++) {
          if (!deleteAt(cell.getSheet(), 
            cell, 
            i, 
            j, null))
          {

            return false;
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Returns false only when the user declines a prompt. For each updatable import covering the
   * cell, a cell in its first column prompts; an answer of 1 refuses, otherwise the import's state
   * is cleared and true is returned at once. A cell in any other column only sets key flag 3 on
   * that column, and scanning goes on.
   */
  public static boolean deleteAt(SpreadsheetView sheet, SheetModel2 cell, int x, int y, Object op)
  {
    CellOverlaySet set = 
      load(sheet, cell, 
      false);
    if (set == null) {
      return true;
    }

    Vector items = set.items;
    if((items==null)||(items.size()==0))
      return true;
    
    DbImporter item = null;
    int i = items.size();
    while (--i >= 0) {
      item = (DbImporter)items.get(i);
      if (item != null) {
        if (item.getSource().isUpdatable()) {
          int[] range = item.getRange();
          if (range == null)
            continue;
          // Here range[0] and range[2] are the start column and column count, range[1] and
          // range[3] the start row and row count.
          int minx = range[0];
          int maxx = range[0] + range[2] - 1;
          int miny = range[1];
          int maxy = range[1] + range[3] - 1;
          if ((x >= minx) && (x <= maxx)) {
            if ((y >= miny) && (y <= maxy)) {
              if (x == minx) {
                if (MessageBox.show("c51591") == 
                  1) {
                  return false;
                }
                item.clearState();
                return true;
              }
              
              item.setKeyFlag(x, 3);
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Walks imports from the end, applying the insertion or deletion given by field to each.
   * Insertions only shift the import, with no saving. Deletions save the updated id, or drop it
   * when the import lost its range, and a positive result removes the import from the list.
   * Returns a compound edit holding an OverlayListener for undo, or null when there are no
   * imports.
   */
  public static ActionList applyEdit(SpreadsheetView sheet, SheetModel2 cell, int col, int row, int column, int row2, boolean isInsert, int field)
  {
    CellOverlaySet set = 
      load(sheet, cell, 
      false);
    
    if (set == null) {
      return null;
    }
    Vector items = set.items;
    
    if ((items == null) || (items.size() == 0)) {
      return null;
    }
    
    CompoundEdit edit = new CompoundEdit();
    edit.add(new OverlayListener(set));
    
    DbImporter item = null;
    int size = items.size();
    while (size-- > 0)
    {
      item = (DbImporter)set.items.elementAt(size);
      
      if(item==null)
        continue;
      
      int result = 0;
      if(isInsert){
        switch (field){
        case 2:
          item.onColumnInserted(col, column);
          break;
        case 4:
          item.onRowInserted(row, row2);
          break;
        case 6:
          item.onColumnsShifted(col, row, column, row2);
          break;
        case 8:
          item.onRowsShifted(col, row, column, row2);
          break;
        }
        
        continue;
      }
      
      switch (field)
      {

      case 3:
        result = item.onColumnsDeleted(col, column);
        break;
      case 5:
        result = item.onRowsDeleted(row, row2);
        break;
      case 7:
        result = item.onColumnsRemoved(col, row, column, row2);
        break;
      case 9:
        result = item.onRowsRemoved(col, row, column, row2);
        break;
      }
      
      // Saving happens before any removal so the index still lines up with the id array.
      if(item.getRange()==null){
        set.saveItem(null, size);
      }else
        set.saveItem(item, size);
      
      if(result>0){
        set.items.remove(size--);
        // Once the list is empty the set is detached from the sheet model.
        if(set.items.size()==0){
          cell.removeOperations(15);
        }
      }
    }
    // Refreshes the action state for the active cell now that ranges have moved.
    updateState(sheet, cell, cell.getActiveColumn(), cell.getActiveRow());
    
    edit.end();
    return edit;
  }
  /**
   * Marking drops overlapping imports without asking.
   */
  private void markRange(int col, int row, int columnCount, int rowCount, CompoundEdit edit)
  {
    invalidateRange(col, row, columnCount, rowCount, true, edit);
  }
  
  /**
   * Painting may ask before dropping overlapping imports.
   */
  public void paintRange(int col, int row, int columnCount, int rowCount, CompoundEdit edit)
  {
    invalidateRange(col, row, columnCount, rowCount, false, edit);
  }
  
  private void invalidateRange(int col, int row, int columnCount, int rowCount, boolean painting, CompoundEdit edit)
  {
    if (!active)
      return;
    removeInRange(col, row, columnCount, rowCount, painting, edit);
  }

  /**
   * For each import that intersects the rectangle, a range mark is added to the active view.
   * Unless marking, the first such hit asks once, and only while active and highlightEnabled are
   * set; declining keeps every import. A confirmed or marking pass clears the id, removes the
   * import and releases its cache.
   */
  private void removeInRange(int col, int row, int columnCount, int rowCount, boolean isMarking, CompoundEdit edit)
  {
    if((items == null)||(items.size()==0))
      return;
    
    // the user is asked at most once whether to drop imports in the range
    int choice = 0;
    boolean confirmed = true;
    
    if (edit != null) {
      edit.add(new OverlayListener(this));
    }
    
    AppContext2 proxy = cell.getSheet().getAppContext();
    SheetView baseView = (SheetView)proxy.getActiveView();
    
    int nSize = items.size();
    DbImporter item;
    while (nSize-- > 0) {
      item = (DbImporter)items.elementAt(nSize);
      
      if((item == null) || (!item.intersectsRange(col, row, columnCount, rowCount)))
        continue;

      if (baseView != null) {
        proxy.rangeMarks.add(baseView.createRangeMark(col, row, col + columnCount - 
          1, row + rowCount - 1));
      }
      
      if ((choice == 0) && (active) && (highlightEnabled) && (!isMarking)) {
        choice = 1;
        if (MessageBox.show("c50086") != 0)
        {
          confirmed = false;
        }
      }
      
      if(confirmed || isMarking)
      {
        // The id slot is cleared before the list removal so both shift in step at the same index.
        saveItem(null, nSize);
        items.remove(item);
        item.releaseCache(cell.getCache());
      }
    }
  }
  
  /**
   * Expects a String[] with the source name at 0 and the sheet name at 1. On the matching sheet,
   * each import with that source name has its range repainted with highlighting off, so it is
   * removed without a prompt; the flag is then restored.
   */
  public static void onCellChanged(SpreadsheetView sheet, SheetModel2 cell, Object newValue)
  {
    if (((newValue instanceof String[])) && 
      (cell.getName().equals(((String[])newValue)[1])))
    {
      CellOverlaySet set = 
        (CellOverlaySet)cell.getOperations(15);
      if (set == null) {
        return;
      }
      Vector items = set.items;
      if ((items == null) || (items.size() <= 0)) {
        return;
      }
      String name = ((String[])newValue)[0];
      DbImporter item = null;
      for(int i = items.size();i-->0;){
        item = (DbImporter)items.get(i);
        
        if((item == null)||
            (!item.getSource().getName().equals(name)))
          continue;
        
        int[] node = item.getRange();
        boolean orig = highlightEnabled;
        highlightEnabled = false;
        set.paintRange(node[0], node[1], node[2], 
            node[3], null);
        highlightEnabled = orig;
      }

    }
  }

  /**
   * Splits a reference on the argument separator into CellRanges, or returns null if a piece fails
   * to parse or the text ends in a separator. A missing end column or row (-1) makes the range one
   * cell wide or tall. Example with a comma separator: "A1:B2,C3" gives two ranges.
   */
  private static Vector parseRanges(SpreadsheetView sheet, String rng)
  {
    if ((rng == null) || (rng.length() == 0)) {
      return null;
    }
    String ref = rng;
    
    int n = countRanges(ref);
    
    Vector cells = new Vector();
    
    int next = -1;
    for (int i = 0; i < n + 1; i++) {
      next = ref.indexOf(ArgSeparator.get());
      
      String other = ref;
      if (next != -1) {
        other = ref.substring(0, next);
        ref = ref.substring(next + 1, ref.length());
        if (ref.length() == 0) {
          return null;
        }
      }
      ParsedRange t = 
        CellReferenceParser.parse(other, sheet, 0, 0);
      if (t == null) {
        return null;
      }
      
      int x1 = t.startColumn;
      int x2 = t.endColumn;
      int y1 = t.startRow;
      int y2 = t.endRow;
      
      if (x2 == -1) {
        x2 = x1;
      }
      if (y2 == -1) {
        y2 = y1;
      }
      
      cells.add(new CellRange(x1, y1, x2, y2));
    }
    return cells;
  }
  
  /**
   * Counts separators up to a trailing one: "A1,B2," counts 2, "A1" counts 0.
   */
  private static int countRanges(String s)
  {
    int next = -1;
    int n = 0;
    
    for (;;)
    {
      next = s.indexOf(ArgSeparator.get()) + 1;
      if (next == 0) {
        break;
      }
      n++;
      s = s.substring(next, s.length());
      if (s.length() == 0) {
        break;
      }
    }
    
    return n;
  }
  
  /**
   * Returns the last-added import containing the cell, or null.
   */
  public DbImporter itemAt(int col, int row)
  {
    if ((items == null) || (items.size() <= 0)) {
      return null;
    }
    DbImporter item = null;
    for (int nSize = items.size(); nSize-- > 0;) {
      item = (DbImporter)items.elementAt(nSize);
      if ((item != null) && (item.containsCell(col, row)))
      {
        return item;
      }
    }
    return null;
  }
  
  public static void setHighlightEnabled(boolean enabled)
  {
    highlightEnabled = enabled;
  }
  
  /**
   * Replaces the source's field list with the fields named by its query; a failed or empty lookup
   * keeps the old list.
   */
  private void refreshSource(DbImporter item)
  {
    ImportSource source = item.getSource();
    
    String sql = source.getQuery().trim();
    
    Vector newFields = new Vector();
    try{
      newFields = queryFields(sql, new DatabaseBrowser(
          source.getConnection(), sheet), false, sheet);
    }catch(Exception e){}
    
    if ((newFields != null) && (newFields.size() > 0)) {
      source.getSchema().replace(newFields);
    }
  }

  /**
   * Collects the table names from the FROM clause, dropping any prefix up to the first '.' and any
   * alias after the first space, so "dbo.Orders o" becomes "Orders". With all false, a field is
   * kept only if its upper-cased name or alias is a key among the selected column texts. Returns
   * null when there is no connection; tables whose lookup fails add nothing.
   */
  public static Vector queryFields(String command, DatabaseBrowser connection, boolean all, SpreadsheetView sheet){
    
    String tables = extractFromClause(command);
    
    Hashtable sources = new Hashtable();
    String source = "";
    // Each pass takes the text before the next separator; the last table is handled in the else
    // branch, which ends the loop.
    for(int i=0;i<tables.length();){
      if(tables.indexOf(
          ArgSeparator.get())>0){
        source = tables.substring(0, 
            tables.indexOf(
                ArgSeparator.get())).trim();
        
        int index=0;
        if(source.indexOf('.')>0)
          index = source.indexOf('.')+1;
        
        source = source.substring(index);
        index = 0;
        if(source.indexOf(' ')>0)
          index = source.indexOf(' ');
        else 
          index = source.length();
        
        source = source.substring(0, index);
        
        sources.put(source.trim(), source.trim());
        tables = tables.substring(tables.indexOf(
            ArgSeparator.get())+1);
        tables = tables.trim();
      }
      else{
        int index=0;
        if(tables.indexOf('.')>0)
          index = tables.indexOf('.')+1;
        source = tables.substring(index);
        index = 0;
        if(source.indexOf(' ')>0)
          index = source.indexOf(' ');
        else 
          index = source.length();
        
        source = source.substring(0, index);
        sources.put(source.trim(), source.trim());
        break;
      }

      i++;
    }
    
    // column list between SELECT and FROM
    source = command.substring(6, command.indexOf("FROM")).trim();
    
    Hashtable viewedFields = new Hashtable();
    String name;
    if(all==false){
      while(source.indexOf(ArgSeparator.get())>0){
        name = source.substring(0, 
            source.indexOf(ArgSeparator.get())).trim();
        source = source.substring(source.indexOf(
            ArgSeparator.get())+1).trim();
        viewedFields.put(name, 
            name.substring(name.indexOf(ArgSeparator.get())));
      }
      viewedFields.put(source, 
          source.substring(source.indexOf(ArgSeparator.get())));
    }
    
    Enumeration fields = sources.keys();
    Vector newFields = new Vector();
    try{
      if(connection.getConnection()==null){
        return null;
      }
      while(fields.hasMoreElements()){
        name = (String)sources.get(fields.nextElement());
        try{
          Vector fv = connection.getFields(
              new TableRef(name), sheet);
          
          NamedRange field = null;
          for(int i=0;i<fv.size();i++){
            field = (NamedRange)fv.elementAt(i);
            if(!all){
              if(viewedFields.get(field.getName().toUpperCase())==null
                  &&viewedFields.get(field.getAlias().toUpperCase())==null)
                continue;
            }
            field.setSelected(true);
            newFields.add(field);
          }
        }catch(Exception e){}
  
      }
    }catch(Exception e){}
    
    
    return newFields;
  }

  /**
   * Returns the text after the first upper-case "FROM", cut at WHERE, else ORDER or GROUP, else
   * ';'. Example: "SELECT A FROM T WHERE x=1" gives " T ". Keywords are matched case-sensitively.
   */
  public static String extractFromClause(String sql)
  {
    sql = sql.substring(sql.indexOf("FROM") + 4);
    
    int index = sql.indexOf("WHERE");
    if(index<0){
      if(sql.indexOf("ORDER")>0)
        index = sql.indexOf("ORDER");
      else if(sql.indexOf("GROUP")>0)
        index = sql.indexOf("GROUP");
    }
    
    if(index<0){
      if(sql.indexOf(';')>0){
        index = sql.indexOf(';');
      }
    }
    
    if(index>0)
      sql = sql.substring(0, index);
    
    return sql;
  }
  
  /**
   * Returns the live list, so changes made by callers affect this set directly.
   */
  public Vector getItems() {
    return items;
  }
}
