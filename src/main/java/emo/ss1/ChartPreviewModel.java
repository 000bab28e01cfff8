package emo.ss1;

import doc.edit.EditController;
import app.format.ItemState;
import app.macro.support.notify.ColumnNotifier;
import app.macro.support.notify.RowNotifier;
import app.chart.interaction.SheetShapeModel;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.view.ObjectStateController;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;
import app.calc.formula.update.FormulaWriter;
import app.props.ErrorValue;
import app.dalsavia.AppState;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.bitset.RangeIterator;
import app.layout.CellStyleHelper;
import app.layout.RangeStyler;
import app.task.CellRangeUndo;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit.chart.ChartEditor;
import app.sheet.paste.ClipItemFactory;
import app.sheet.drawing2.AttributeTable;
import app.sheet.style.StyleRecordAdapter;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetFormulaHelper;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.MessageBox;

public class ChartPreviewModel extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {
   Document2 document;
   private Vector items = new Vector(0, 1);
   private Vector dependentItems;
   private SheetModel2 activeCell;
   private LayoutSettings[] itemStates;
   public int activeIndex2 = -1;
   public int lastIndex = -1;
   private int currentIndex;
   private Vector namedItems;
    private DoorData docAttributes;
	public CellStyle2 baseStyle;
	private CellStyle2 cachedBounds;
	private int[] rowHeights;
	private int[] colWidths;
	private AppState cellStyle;
	private byte stateFlags;
	private ChartEditor chartEditor;
	private ChangeListener2 adapter;
	boolean busy;
	private boolean attached;
    public SheetFlags sheetView, alternateFormatter;

   @Override
   public SheetModel2 getItem(byte type, int index) {
      if (type == 0) {
         return this.findItem(this.items, index);
      } else {
         return (SheetModel2)(type == 10 ? this.findItem(this.dependentItems, index) : null);
      }
   }

   private SheetModel2 findItem(Vector v, int index) {
      return v == null || index < 0 || index >= v.size() ? null : (SheetModel2)v.get(index);
   }

   @Override
   public int[] getIndices(SheetModel2[] sheets) {
      if (sheets == null) {
         return null;
      } else {
         int n = sheets.length;
         int[] indices = new int[n];

         for(int i = 0; i < n; ++i) {
            indices[i] = sheets[i].getIndex();
         }

         return indices;
      }
   }

   @Override
   public int[] getIndexRange(int leftItemId, int rightItemId) {
      // Ids must both be positive; any other pair yields an empty array rather than a range.
      if (leftItemId > 0 && rightItemId > 0) {
         int leftItemIndex = this.indexOfSheetById(leftItemId);
         int rightItemIndex = this.indexOfSheetById(rightItemId);
         // Swapping makes the order of the two ids irrelevant: a range picked right-to-left gives
         // the same array as left-to-right.
         if (leftItemIndex > rightItemIndex) {
            int varTemp = leftItemIndex;
            leftItemIndex = rightItemIndex;
            rightItemIndex = varTemp;
         }

         // Inclusive count, e.g. indices 2 through 5 give 5 - 2 + 1 = 4 entries.
         int varTemp = rightItemIndex - leftItemIndex + 1;
         int[] rList = new int[varTemp];
         int i = varTemp - 1;

         // The loop fills rList from its last slot backwards, so entry 0 holds the id at
         // leftItemIndex; i and j both step down once per pass.
         for(int j = rightItemIndex; j >= leftItemIndex; --i) {
            rList[i] = this.getActiveSheetIdFor(j);
            --j;
         }

         return rList;
      } else {
         return new int[0];
      }
   }

   @Override
   public int getItemCount() {
      return this.items != null ? this.items.size() : 0;
   }

   @Override
   public ItemState[] getRanges() {
      int varTemp = this.items.size();
      ItemState[] directoryList = new ItemState[varTemp];

      for(int i = 0; i < varTemp; ++i) {
         SheetModel2 entry = (SheetModel2)this.items.get(i);
         directoryList[i] = new ItemState(entry.getIndex(), entry.getName());

         directoryList[i].setVisible(entry.isVisible());
         directoryList[i].setBaseScale(entry.getBaseScale());
         directoryList[i].setSize(entry.getSizeScale());
      }

      return directoryList;
   }

   @Override
   public String getName() {
      return this.document != null ? this.document.getTitle() : null;
   }

   @Override
   public boolean isLocked() {
      return ((WorkbookDocument)this.document).locked;
   }

   @Override
   public void applyValue(CellRange[] cellRange, int i, boolean j, CompoundEdit edit) {
      this.applyToItems(this.getSelectedCells(), cellRange, i, j, edit);
      RowNotifier.notifyStyle(this.getAppContext(), cellRange, i);
   }

   @Override
   public void applyToItems(SheetModel2[] sheet, CellRange[] cellRange, int offset, boolean j, CompoundEdit edit) {
      if (sheet == null) {
         return;
      }

      // Disabling during the batch and restoring the prior flag in finally keeps a thrown
      // exception from leaving the model disabled; the same pattern guards every bulk method
      // below.
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < sheet.length; ++i) {
            SheetModel2 model = sheet[i];
            // The offset is divided by the unit times the smaller of the two factors, e.g. offset
            // 120 with unit 2 and factors 1.5 and 3 gives round(120 / 3.0) = 40.
            int value = Math.round((float)offset / (model.getUnit() * Math.min(model.getWidthFactor(), model.getHeightFactor())));
            model.applyScaledValue(cellRange, value, j, edit);
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void resizeSelected(int index, int offset, boolean value) {
      this.resizeItems(this.getSelectedIndices(), index, offset, value, (CompoundEdit)null);
   }

   private void resizeItems(int[] indices, int index, int offset, boolean value, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < indices.length; ++i) {
            SheetModel2 model = this.getSheetByIndex(indices[i]);
            ((SheetShapeModel)model.getShapeModel()).getCommentModel().beginRecording(null);
            int scaledOffset = Math.round((float)offset / (model.getUnit() * Math.min(model.getWidthFactor(), model.getHeightFactor())));
            model.applyResize(index, scaledOffset, value, edit);
            ActionList actionList = ((SheetShapeModel)model.getShapeModel()).getCommentModel().endRecording();
            // With a null edit, as resizeSelected passes, the recorded actions are still ended but
            // then dropped.
            if (edit != null) {
               edit.addAction(actionList);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setRowHidden(CellRange[] cellRange, boolean turnOn) {
      if (cellRange == null) {
         cellRange = this.getActiveSheetRanges();
      }

      CompoundEdit edit = new CompoundEdit();
      Object msg = this.hideItems(this.getSelectedCells(), cellRange, turnOn, edit);
      // A non-null message from hideItems means nothing was applied, so the edit is neither sealed
      // nor registered and no listeners are told.
      if (msg != null) {
         return;
      }

      // The edit must be sealed before it is handed on with its label, and notifications go out
      // only after that.
      edit.seal();
      SheetFormulaUtil.applyToSheet(edit, this, turnOn ? "设置行隐藏" : "取消行隐藏");
      this.notifyUpdated(this, new Object[]{6, turnOn});
      RowNotifier.notifyHidden(this.getAppContext(), turnOn);
   }

   @Override
   public void applyToItem(SheetModel2 item, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      this.hideItems(new SheetModel2[]{item}, cellRange, data, edit);
   }

   @Override
   public Object hideItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      // Hiding checks with code 10 and unhiding with 11; any non-null result aborts before a sheet
      // is touched.
      Object msg = this.getValuesWithData(sheet, cellRange, (Object)null, data ? 10 : 11);
      if (msg != null) {
         return msg;
      } else {
         boolean enabled = this.isEnabled();
         this.setEnabled(false);

         try {
            for(int i = 0; i < sheet.length; ++i) {
               SheetModel2 model = sheet[i];
               // Only unhiding resolves ranges per sheet; hiding always uses the caller's ranges,
               // and a null resolution also falls back to them.
               CellRange[] resolvedRanges = data ? null : this.resolveRanges(model, cellRange, (Object)null, 11);
               model.applyData(resolvedRanges != null ? resolvedRanges : cellRange, data, edit);
            }

            this.refreshAll();
            return null;
         } finally {
            this.setEnabled(enabled);
         }
      }
   }

   @Override
   public void applyIfAllowed(CellRange[] cellRange, boolean adjust, boolean force, CompoundEdit edit) {
      if (cellRange == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex = this.getSelectedIndices();

         for(int i = 0; i < vIndex.length; ++i) {
            int pos = vIndex[i];
            SheetModel2 model = this.getSheetByIndex(pos);
            // A sheet is updated when either flag is set, or otherwise only when it lacks the
            // attribute.
            boolean needsResize = adjust || force || ObjectStateController.isMissingAttribute(this, model);
            if (needsResize) {
               model.applyData(cellRange, adjust, edit);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setColumnHidden(CellRange[] cellRange, boolean turnOn) {
      if (cellRange == null) {
         cellRange = this.getActiveSheetRanges();
      }

      CompoundEdit edit = new CompoundEdit();
      Object msg = this.toggleItems(this.getSelectedCells(), cellRange, turnOn, edit);
      if (msg != null) {
         return;
      }

      edit.seal();
      SheetFormulaUtil.applyToSheet(edit, this, turnOn ? "设置列隐藏" : "取消列隐藏");
      this.notifyUpdated(this, new Object[]{7, turnOn});
      ColumnNotifier.notifyHidden(this.getAppContext(), turnOn);
   }

   @Override
   public Object toggleItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit) {
      // Only turning hiding on is checked; turning it off never returns a message.
      Object msg = data ? this.getValuesWithData(sheet, cellRange, (Object)null, 12) : null;
      if (msg != null) {
         return msg;
      } else {
         boolean enabled = this.isEnabled();
         this.setEnabled(false);

         try {
            for(int i = 0; i < sheet.length; ++i) {
               sheet[i].applyHidden(cellRange, data, edit);
            }

            this.refreshAll();
            return null;
         } finally {
            this.setEnabled(enabled);
         }
      }
   }

   @Override
   public void applyToSelected(CellRange[] cellRange, boolean data, CompoundEdit edit) {
      if (cellRange == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex = this.getSelectedIndices();

         for(int i = 0; i < vIndex.length; ++i) {
            int pos = vIndex[i];
            SheetModel2 model = this.getSheetByIndex(pos);
            model.applyHidden(cellRange, data, edit);
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void applyScale(CellRange[] cellRange, int i, boolean data, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         int[] vIndex2 = this.getSelectedIndices();

         for(int m = 0; m < vIndex2.length; ++m) {
            int p = vIndex2[m];
            SheetModel2 model = this.getSheetByIndex(p);
            int value = Math.round((float)i / (model.getUnit() * Math.min(model.getWidthFactor(), model.getHeightFactor())));
            model.applyRectScale(cellRange, value, data, edit);
         }

         this.refreshAll();
         ColumnNotifier.notifyStyle(this.getAppContext(), (CellRange[])null, i);
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setItemScale(int index, int offset, boolean value) {
      this.scaleItems(this.getSelectedIndices(), index, offset, value, (CompoundEdit)null);
   }

   private void scaleItems(int[] indices, int index, int offset, boolean value, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = 0; i < indices.length; ++i) {
            SheetModel2 model = this.getSheetByIndex(indices[i]);
            ((SheetShapeModel)model.getShapeModel()).getCommentModel().beginRecording(null);
            int scaledOffset = Math.round((float)offset / (model.getUnit() * Math.min(model.getWidthFactor(), model.getHeightFactor())));
            model.applyScaledSize(index, scaledOffset, value, edit);
            ActionList actionList = ((SheetShapeModel)model.getShapeModel()).getCommentModel().endRecording();
            if (edit != null) {
               edit.addAction(actionList);
            }
         }

         this.refreshAll();
      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setRowHeight(CellRange[] cellRange) {
      CompoundEdit edit = new CompoundEdit();
      this.applyRowHeight(cellRange, this.getSelectedIndices(), edit);
      edit.seal();
      SheetFormulaUtil.applyToSheet(edit, this, "设置行高");
      RowNotifier.notifyHeight(this.getAppContext());
   }

   @Override
   public void applyRowHeight(CellRange[] cellRange, int[] vIndex, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         // No refreshAll here, unlike the other bulk methods; the caller only sends a height
         // notice afterwards.
         for(int p : vIndex) {
            SheetModel2 model = this.getSheetByIndex(p);
            model.applyHeightData(cellRange, edit);
         }

      } finally {
         this.setEnabled(enabled);
      }
   }

   @Override
   public void setColumnWidth(CellRange[] cellRange) {
      CompoundEdit edit = new CompoundEdit();
      this.applyColumnWidth(cellRange, this.getSelectedIndices(), edit);
      edit.seal();
      SheetFormulaUtil.applyToSheet(edit, this, "设置列宽");
      ColumnNotifier.notifyWidth(this.getAppContext());
   }

   @Override
   public void applyColumnWidth(CellRange[] cellRange, int[] vIndex, CompoundEdit edit) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         // A null index array falls back to the current selection, unlike applyRowHeight, which
         // needs a non-null array.
         if (vIndex == null) {
            vIndex = this.getSelectedIndices();
         }

         for(int p : vIndex) {
            SheetModel2 model = this.getSheetByIndex(p);
            model.applyWidthData(cellRange, edit);
         }

      } finally {
         this.setEnabled(enabled);
      }
   }

   private boolean isSpecial(int type, int parent) {
      return parent >= 201 && parent < 101 || type == 0;
   }

   @Override
   public int getActiveId() {
      SheetModel2 obj = this.getActiveSheet();
      return obj != null ? obj.getIndex() : -1;
   }

   @Override
   public int getActiveIndex() {
      return this.indexOfSheet(this.getActiveSheet());
   }

   /**
    * Two passes: the first counts visible sheets to size the array exactly, the second fills it in
    * order.
    */
   @Override
   public String[] getVisibleNames() {
      int vCount = 0;
      int varTemp = this.items.size();

      int i;
      for(i = 0; i < varTemp; ++i) {
         if (((SheetModel2)this.items.get(i)).isVisible()) {
            ++vCount;
         }
      }

      String[] vLabels = new String[vCount];
      i = 0;

      for(int k = 0; k < varTemp; ++k) {
         if (((SheetModel2)this.items.get(k)).isVisible()) {
            vLabels[i] = ((SheetModel2)this.items.get(k)).getName();
            ++i;
         }
      }

      return vLabels;
   }

   @Override
   public String[] getAllNames() {
      String[] nameArray = new String[this.items.size()];

      for(int i = 0; i < nameArray.length; ++i) {
         nameArray[i] = ((SheetModel2)this.items.get(i)).getName();
      }

      return nameArray;
   }

   /**
    * Mirrors getVisibleNames with the visibility test inverted.
    */
   @Override
   public String[] getHiddenNames() {
      int vCount = 0;
      int varTemp = this.items.size();

      int i;
      for(i = 0; i < varTemp; ++i) {
         if (!((SheetModel2)this.items.get(i)).isVisible()) {
            ++vCount;
         }
      }

      String[] vLabels = new String[vCount];
      i = 0;

      for(int k = 0; k < varTemp; ++k) {
         if (!((SheetModel2)this.items.get(k)).isVisible()) {
            vLabels[i] = ((SheetModel2)this.items.get(k)).getName();
            ++i;
         }
      }

      return vLabels;
   }

   /**
    * A name ending in a non-digit gets the smallest number above every number already suffixed to
    * that prefix, e.g. "Sheet" with "Sheet1" and "Sheet3" present gives "Sheet4"; a name with
    * trailing digits is returned as is, or with its digits added in brackets when it already
    * exists.
    */
   @Override
   public String uniqueName(String newName) {
      if (newName == null || newName.length() == 0) {
         return newName;
      }

      int prefixEnd = this.findNumberStart(newName);
      String namePrefix;
      String nameEnd;
      // prefixEnd + 1 equal to the length means the last character is not a digit, so there is no
      // numeric tail.
      if (prefixEnd + 1 == newName.length()) {
         namePrefix = newName;
         nameEnd = null;
      } else {
         namePrefix = newName.substring(0, prefixEnd);
         nameEnd = newName.substring(prefixEnd);
      }

      int availableCounter = 1;
      int sheetCount = this.items.size();

      for(int i = 0; i < sheetCount; ++i) {
         String sheetName = ((SheetModel2)this.items.get(i)).getName();
         if (nameEnd == null) {
            prefixEnd = this.findNumberStart(sheetName) + 1;
            // A sheet name counts only when its whole non-digit head equals the prefix and at
            // least one digit follows.
            if (prefixEnd < sheetName.length() && namePrefix.equals(sheetName.substring(0, prefixEnd))) {
               int numPart = prefixEnd;

               try {
                  numPart = Integer.parseInt(sheetName.substring(numPart));
               } catch (NumberFormatException e) {
               }

               if (numPart >= availableCounter) {
                  availableCounter = numPart + 1;
               }
            }
         } else if (newName.equals(sheetName)) {
            return newName + "(" + nameEnd + ")";
         }
      }

      if (nameEnd == null) {
         return namePrefix + Integer.toString(availableCounter);
      } else {
         return newName;
      }
   }

   // Index of the last non-digit character, or 0 when there is none.
   private int findNumberStart(String text) {
      for(int endIndex = text.length() - 1; endIndex >= 0; --endIndex) {
         if (!Character.isDigit(text.charAt(endIndex))) {
            return endIndex;
         }
      }

      return 0;
   }

   @Override
   public boolean hasName(int id, String tab) {
      if (tab == null) {
         return false;
      } else if (this.namedItems != null && this.namedItems.size() != 0) {
         tab = tab.trim();

         for(int i = this.namedItems.size() - 1; i >= 0; --i) {
            SheetClipboard clip = (SheetClipboard)this.namedItems.get(i);
            String text = clip.getText();
            // A match counts when the named entry is non-empty, or when its size equals the given
            // id; the trimmed name is compared without regard to case.
            if (text.equalsIgnoreCase(tab) && !clip.isEmpty()) {
               return true;
            }

            if (text.equalsIgnoreCase(tab) && clip.getSize() == id) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public Object getItemValue(int id, int index, int state) {
      SheetModel2 model = this.getSheetById(id);
      return model != null ? model.getValueAt(index, state) : null;
   }

   @Override
   public int getValueA(SheetModel2 obj, int index, int state) {
      return obj != null ? obj.getColorValue(index, state) : 0;
   }

   @Override
   public int getValueB(SheetModel2 param, int index, int mode) {
      return param != null ? param.getBoldValue(index, mode) : 0;
   }

   @Override
   public int getLastIndex() {
      return this.lastIndex;
   }

   @Override
   public int getFirstIndex() {
      return this.activeIndex2;
   }

   @Override
   public void setColor(Color key) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         SheetModel2[] sheet = this.getSelectedCells();
         int len = sheet != null ? sheet.length : 0;

         for(int i = 0; i < len; ++i) {
            sheet[i].setColorAt(key, this.currentIndex);
            sheet[i].markChanged(33554432L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public Color getColor() {
      int varTemp = 0;
      SheetModel2[] sheet = this.getSelectedCells();
      int len = sheet != null ? sheet.length : 0;

      for(int i = 0; i < len; ++i) {
         // Only a false after a true returns white at once; a true after false values still
         // counts, and the final result comes from the active sheet.
         if (sheet[i].isBoldAt(this.currentIndex)) {
            varTemp |= 1;
         } else if (varTemp != 0) {
            return Color.white;
         }
      }

      SheetModel2 param = this.getActiveSheet();
      return param != null ? param.getColorAt(this.currentIndex) : null;
   }

   @Override
   public void setBold(boolean flag) {
      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         SheetModel2[] sheet = this.getSelectedCells();
         int len = sheet != null ? sheet.length : 0;

         for(int i = 0; i < len; ++i) {
            sheet[i].setBoldAt(flag, this.currentIndex);
            sheet[i].markChanged(33554432L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public int getBoldState() {
      SheetModel2[] sheet = this.getSelectedCells();
      // A null selection reads as state 1; otherwise 0 means all selected are set, 1 none and -1 a
      // mix.
      if (sheet == null) {
         return 1;
      } else {
         // Only the first slot is null-checked; later slots are read directly.
         boolean flag = sheet[0] != null && sheet[0].isBoldAt(this.currentIndex);

         for(int i = 1; i < sheet.length; ++i) {
            if (flag != sheet[i].isBoldAt(this.currentIndex)) {
               return -1;
            }
         }

         return flag ? 0 : 1;
      }
   }

   @Override
   public String getDisplayName() {
      return this.document.getFileName();
   }

   @Override
   public String getAltName() {
      return this.document.getFolder();
   }

   @Override
   public Image getImage() {
      SheetModel2 obj = this.getActiveSheet();
      return obj != null ? obj.getPreviewImage() : null;
   }

   @Override
   public void setFiltered(boolean adjust) {
      this.setFilteredAt(adjust, -1);
   }

   @Override
   public void setFilteredAt(boolean adjust, int type) {
      LayoutSettings gdt = this.getLayout(type);
      if (gdt != null) {
         gdt.setVisible(adjust);
      }

      this.getActiveSheet().markChanged(268435456L);
   }

   @Override
   public void setLocked(boolean locked) {
      this.setLockedAt(locked, -1);
   }

   @Override
   public void setLockedAt(boolean locked, int type) {
      LayoutSettings gdt = this.getLayout(type);
      if (gdt != null) {
         gdt.setEnabled(locked);
      }

      this.getActiveSheet().markChanged(268435456L);
   }

   @Override
   public boolean isFiltered() {
      return this.isFilteredAt(-1);
   }

   @Override
   public boolean isFilteredAt(int state) {
      LayoutSettings gdt = this.getLayout(state);
      SheetModel2 obj = this.getActiveSheet();
      // A missing layout or active sheet reads as true.
      if (gdt == null || obj == null) {
         return true;
      } else {
         boolean varTemp = true;
         if (obj.hasEditor()) {
            EditController os = this.getEditor(obj.getIndex());
            if (os != null) {
               // When an editor exists, a locked shape for this sheet's label forces the result
               // false whatever the layout says.
               varTemp = !os.isShapeLocked(obj.getDocumentRef().getLabelFor(obj.getIndex()));
            }
         }

         return gdt.isVisible() && varTemp;
      }
   }

   @Override
   public boolean isHidden() {
      return this.isHiddenAt(-1);
   }

   @Override
   public boolean isHiddenAt(int state) {
      LayoutSettings gdt = this.getLayout(state);
      SheetModel2 obj = this.getActiveSheet();
      if (gdt == null || obj == null) {
         return true;
      } else {
         boolean touchPoint = true;
         if (obj.hasEditor()) {
            EditController os = this.getEditor(obj.getIndex());
            if (os != null) {
               touchPoint = !os.isShapeLocked(obj.getDocumentRef().getLabelFor(obj.getIndex()));
            }
         }

         return gdt.isEnabled() && touchPoint;
      }
   }

   @Override
   public void setHidden(boolean adjust) {
      this.setHiddenAt(adjust, -1);
   }

   @Override
   public void setHiddenAt(boolean adjust, int type) {
      LayoutSettings gdt = this.getLayout(type);
      if (gdt != null) {
         gdt.setLocked(adjust);
      }

      this.getActiveSheet().markChanged(536870912L);
   }

   @Override
   public boolean isDefault() {
      // Without per-item layouts everything reads as default.
      return this.itemStates == null ? true : this.isDefaultAt(this.currentIndex);
   }

   @Override
   public boolean isDefaultAt(int state) {
      LayoutSettings gdt = this.getLayout(state);
      return gdt == null ? true : gdt.isLocked();
   }

   @Override
   public void setWrap(boolean value) {
      SheetModel2[] sheet = this.getSelectedCells();
      if (sheet == null) {
         return;
      }

      boolean enabled = this.isEnabled();
      this.setEnabled(false);

      try {
         for(int i = sheet.length - 1; i >= 0; --i) {
            sheet[i].setWrapped(value);
            sheet[i].markChanged(134217728L);
         }
      } finally {
         this.setEnabled(enabled);
      }

   }

   @Override
   public int getWrapState() {
      boolean flag = false;
      SheetModel2[] sheet = this.getSelectedCells();
      if (sheet == null) {
         return 1;
      } else {
         // Null slots count as not wrapped; a mix where an unwrapped entry follows a wrapped one
         // gives -1.
         for(int i = 0; i < sheet.length; ++i) {
            if (sheet[i] != null && sheet[i].isWrapped()) {
               flag = true;
            } else if (flag) {
               return -1;
            }
         }

         return flag ? 0 : 1;
      }
   }

   @Override
   public void selectItem(int varColor) {
      SheetModel2 tempItem = this.activeCell;
      boolean wasValid = this.selectIfValid(this.getCurrentIndex(), this.getSheetById(varColor));
      // Only when the selection really moved is the old sheet set to state 2 and notified, then
      // the new one set to state 1.
      if (wasValid && tempItem != this.activeCell) {
         tempItem.setState(2);
         this.notifyItem(tempItem, 17, (CompoundEdit)null);
         this.activeCell.setState(1);
      }

   }

   @Override
   public void selectIndex(int newWidth) {
      this.selectItemAt(this.getCurrentIndex(), newWidth);
   }

   @Override
   public void selectItemAt(int itemType, int index) {
      SheetModel2 tempItem = null;
      // An out-of-range index falls back to scanning from the end for a candidate.
      if (index < 0 || index >= this.items.size()) {
         int varTemp = this.items.size();
         do {
            if (varTemp-- <= 0) {
               break;
            }

            tempItem = (SheetModel2)this.items.get(varTemp);
         } while (tempItem == null || tempItem.isVisible());
      } else {
         tempItem = (SheetModel2)this.items.get(index);
      }

      SheetModel2 tempItem2 = this.activeCell;
      boolean wasValid = tempItem != null && this.selectIfValid(itemType, tempItem);
      if (wasValid && tempItem2 != this.activeCell && tempItem2 != null && tempItem2 != this.activeCell) {
         this.notifyItem(tempItem2, 17, (CompoundEdit)null);
      }

   }

   private boolean selectIfValid(int itemType, SheetModel2 entry) {
      if (entry != null && entry.isSelectable()) {
         // A visible entry starts a scan forward from its position; a hidden one is taken
         // directly.
         int currentDepth = entry.isVisible() ? this.indexOfSheet(entry) : -1;
         int iterationCount = 0;

         while(currentDepth >= 0) {
            ++currentDepth;
            // The scan wraps past the end; after the third wrap it stops on sheet 0 and clears its
            // selection.
            if (currentDepth == this.items.size()) {
               currentDepth = 0;
               if (iterationCount == 2) {
                  entry = (SheetModel2)this.items.get(0);
                  entry.setSelected(false);
                  break;
               }

               ++iterationCount;
            }

            entry = (SheetModel2)this.items.get(currentDepth);
            if (!entry.isVisible()) {
               currentDepth = -1;
            }
         }

         this.activeCell = entry;
         LayoutSettings settings = this.getLayout(itemType);
         // The layout mode is overwritten with the chosen sheet's index only when its row limit
         // type is 0; otherwise the call returns false even though the active sheet has already
         // changed.
         if (settings != null && SheetUtils.getRowLimitType(settings.getMode()) == 0) {
            settings.setMode(this.activeCell.getIndex());
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private boolean selectNearest(int itemType, int index) {
      int sheetCount = this.items.size();
      // An index past the end is clamped to the last sheet before scanning.
      if (index >= this.items.size()) {
         index = sheetCount - 1;
      }

      SheetModel2 activeEntry = null;
      int checkDepth = 0;

      int varTemp;
      for(varTemp = index; varTemp < sheetCount; ++varTemp) {
         activeEntry = (SheetModel2)this.items.get(varTemp);
         if (!activeEntry.isVisible()) {
            checkDepth = 1;
            break;
         }
      }

      if (checkDepth == 0) {
         // The backward scan stops before index 0, so the first sheet is never reached here.
         for(varTemp = index - 1; varTemp > 0; --varTemp) {
            activeEntry = (SheetModel2)this.items.get(varTemp);
            if (!activeEntry.isVisible()) {
               boolean touchPoint = true;
               break;
            }
         }
      }

      if (activeEntry != null && activeEntry.isSelectable()) {
         this.activeCell = activeEntry;
         LayoutSettings settings = this.getLayout(itemType);
         if (settings != null && SheetUtils.getRowLimitType(settings.getMode()) == 0) {
            settings.setMode(this.activeCell.getIndex());
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

    @Override
    public boolean mergeCells(SheetModel2 sheet,CellRange range){
		AppContext2.setBusy(true);
		// Paused state is saved, cleared for the operation, and restored in finally, so early
		// returns and exceptions also restore it.
		boolean paused=isPaused();
		setPaused(false);
    	boolean undo=false;
    	try{
			if(sheet==null)
				return undo;
			Object conflict=findRangeConflict(sheet, range, 41, true);
			if(conflict != null) {
				return undo;
			}

			// Ranges that span are refused with a message before any merge manager is created.
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return undo;
			}
			MergeRegionManager mc=(MergeRegionManager)sheet.getExtension(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			CompoundEdit edit=new CompoundEdit();
			undo=mc.mergeSameValueCells(sheet, range,edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.notifyChanged(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
    	} finally{
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return undo;
	}

    @Override
    public void mergeCellRange(SheetModel2 sheet,CellRange range){
    	if(sheet==null)
			return;
		AppContext2.setBusy(true);
		boolean paused=isPaused();
		setPaused(false);
		try{
			MergeRegionManager mc=(MergeRegionManager)sheet.getExtension(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			// Batching stays on during the checks; every early return before setBatching(false)
			// leaves the manager in batching mode.
			mc.setBatching(true);
			Object conflict=findRangeConflict(sheet, range, 41, true);
			if(conflict != null) {
				return;
			}
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return;
			}
			// Cells holding storage objects or error values stop the merge with a message before
			// anything is changed.
			for(int row=range.getStartRow();row<range.getEndRow()+1;row++)
				for(int col=range.getStartColumn();col<range.getEndColumn()+1;col++){
					Object o=sheet.getCellObject(row, col);
					if((o instanceof SheetStorage)||(o instanceof ErrorValue)){
						MessageBox.show("w12065");
						return;
					}
				}
			CellRange ranges[] = new CellRange[] { range };
			Object array = sheet.getLayer(true).findConflict(ranges, false, true);
			if (array != null)
				return;
			mc.setBatching(false);
			DoorStateCache.clearRecords(this);
			if(adapter != null)
				adapter.onChanged();
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
			int startCol=range.getStartColumn();
			int endCol=range.getEndColumn();
			CellStyle2 newStyle=sheet.getCellStyleAt(startRow, startCol);
			if(newStyle==null)
				newStyle=new CellStyle2(getAppContext());
			// The top-left cell's style is cloned, so setting the merge type does not change the
			// shared style object.
			newStyle=(CellStyle2) newStyle.clone();
			CompoundEdit edit=new CompoundEdit();
			edit.add(new CellRangeUndo(sheet, startRow, startCol, startRow, startCol));
			newStyle.setMergeType(1);
			mc.setMergeText(sheet, range, edit);
			RangeStyler.applyStyle(this,sheet,startRow,startCol,endRow,endCol,newStyle, edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.notifyChanged(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
		}finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
	}

    @Override
    public void applyMergeStyle(SheetModel2 sheet,Vector ranges){
    	boolean flag=true;
    	boolean b=false;
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			// 1048575 is the last row index, so a range ending there covers whole columns and is
			// handled through column styles instead of cell styles.
			if(range.getEndRow()==1048575)
				b=true;
		}
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
		    // If any range covers whole columns, every range is checked by its column styles.
		    if(b){
		    	for(int col=startCol;col<endCol+1;col++){
		    		CellStyle2 style=sheet.getColumnStyle(col);
		    		if(style==null){
		    			flag=false;
		    			break;
		    		}
		    		// Merge type 6 is applied only if some cell or column is not already merged
		    		// with type 6; when all of them are, the ranges are switched back to type 0.
		    		if(!style.merged||style.mergeType!=6){
		    			flag=false;
		    			break;
		    		}
		    	}
		    	if(!flag)
		    		break;
		    }
		    else{
		    	for(int row=startRow;row<endRow+1;row++){
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.findCellStyle(row, col);
			    		if(style==null){
			    			flag=false;
			    			break;
			    		}
			    		if(!style.merged||style.mergeType!=6){
			    			flag=false;
			    			break;
			    		}
			    	}
		    		if(!flag)
		    			break;
		    	}
		    }
		}
    	if(!flag){
    		CompoundEdit edit=new CompoundEdit();
    		for (int i = 0; i < ranges.size(); i++)
    		{
    			CellRange range=(CellRange)ranges.get(i);
    			int startRow=range.getStartRow();
    			int endRow=range.getEndRow();
    		    int startCol=range.getStartColumn();
    		    int endCol=range.getEndColumn();
		    	if(endRow==1048575){
		    		SheetFlags sheetFlags=getFormatter();
					edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
					for(int col=startCol;col<endCol+1;col++){
						CellStyle2 style=sheet.getColumnStyle(col);
						if(style==null)
							style=new CellStyle2(getAppContext());
						style.setMergeType(6);
						sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
					}
		    	}
				else{
					for(int row=startRow;row<endRow+1;row++)
				    	for(int col=startCol;col<endCol+1;col++){
				    		CellStyle2 style=sheet.getCellStyleAt(row, col);
				    		if(style==null)
								style=new CellStyle2(getAppContext());
				    		style.setMergeType(6);
							RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
				    	}
		    	}
    		}
    		// The edit is applied before end is called, unlike the merge methods, which end it
    		// first.
    		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
    		edit.end();
    		return;
    	}
    	CompoundEdit edit=new CompoundEdit();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
			if(endRow==1048575){
				SheetFlags sheetFlags=getFormatter();
				edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
				for(int col=startCol;col<endCol+1;col++){
					CellStyle2 style=sheet.getColumnStyle(col);
					if(style==null)
						style=new CellStyle2(getAppContext());
					style.setMergeType(0);
					sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
				}
			}
			else{
				for(int row=startRow;row<endRow+1;row++)
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.getCellStyleAt(row, col);
			    		if(style==null)
							style=new CellStyle2(getAppContext());
			    		style.setMergeType(0);
						RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
			    	}
			}
		}
		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
		edit.end();
	}

    /**
	 * 撤销合并单元格。
	 */
	@Override
	public Object applyToSelection(){
		return applyToCells(getSelectedCells(),
			getActiveSheetRanges(), true);
	}

    @Override
    public Object applyToCells(SheetModel2[] sheets,CellRange[] conflicts,boolean noStyle){
		AppContext2.setBusy(true);
		try {
			Object result;
			// A non-null result from the checks is returned as is, and no merge is removed.
			if((result=getValues(sheets, conflicts, true, 41, noStyle))!=null){
				return result;
			}

			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			// Sheets are processed from last to first, and the first non-null result from a
			// manager stops the loop before the edit is ended or sent.
			for(int i = sheets.length - 1; i >= 0; i--) {
				MergeRegionManager mgr = (MergeRegionManager)sheets[i].getExtension(2);
				if(mgr == null) {
					mgr = new MergeRegionManager(sheets[i]);
				}
				Object temp = mgr.tryRemoveMerges(conflicts, noStyle, edit);
				if(temp != null)
					return temp;
			}
			// The change is sent before the edit is applied and broadcast after it, with the same
			// code character.
			CellSyncSender.sendPlainVectors(this, String.valueOf(')'), getCellIndices(),
				getActiveSheetRows(), null, null);

			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			CellSyncSender.broadcastIntsVectors(this, String.valueOf(')'), getCellIndices(),
				getActiveSheetRows(), null);
			FormulaWriter.commitChanges(getAppContext());
		} finally {
			AppContext2.setBusy(false);
		}
		return null;
	}

	@Override
	public boolean unmergeRanges(CellRange[] ranges,boolean removeStyle){
		return unmergeCells(getSelectedCells(),ranges,removeStyle);
	}

	@Override
	public boolean unmergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = isPaused();
		setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			removeMergeRegions(sheets, array, noStyle, edit);

			// The change listener is disposed before the edit ends; restoreMergeCells does not do
			// this.
			getChangeListener().dispose();
			edit.end();
			// An edit that recorded nothing returns false, so no undo step, notification or
			// broadcast happens.
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.notifyChanged(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}

	@Override
	public void removeMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			// Sheets without a merge extension get a new manager so that the removal still runs on
			// them.
			MergeRegionManager mc = (MergeRegionManager) sheet.getExtension(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.removeMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.notifyChanged(getAppContext());
	}

	@Override
	public boolean restoreMergeRanges(CellRange[] array,boolean noStyle){
		return restoreMergeCells(getSelectedCells(),array,noStyle);
	}

	@Override
	public boolean restoreMergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = isPaused();
		setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			addMergeRegions(sheets, array, noStyle, edit);
			
			edit.end();
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.notifyChanged(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}

	@Override
	public void addMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			MergeRegionManager mc = (MergeRegionManager) sheet.getExtension(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.addMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.notifyChanged(getAppContext());
	}

	@Override
	public int getMaxRows(){
		return getActiveSheet().getMaxRows();
	}

	@Override
	public int getMaxColumns(){
		return getActiveSheet().getMaxColumns();
	}

	public LayoutSettings findOrCreateView(int code)
	{
		int size=0;
		byte b=SheetUtils.getRowLimitType(code);
		int mode;
		if(itemStates!=null){
			LayoutSettings[] views=itemStates;
			size=views.length;
			for(int i = 0; i < size; ++i)
			{
				if(code == views[i].getCode())
				{
					currentIndex=code;
					//同步sheet的当前索引
					if(b == 0)
					{
						int count=items.size();
						while(count --> 0)
							((SheetModel2)items.get(count)).setCurrentIndex(code);
					}
					return views[i];
				}
			}

			// No layout with this code exists yet, so the array grows by one and the new entry
			// goes into the last slot, index size.
			itemStates=new LayoutSettings[size+1];
			System.arraycopy(views, 0, itemStates, 0, size);

			if(b == 0)
			{
				SheetModel2 m=this.getSheetByRegion(code);
				mode=(m == null)?this.getActiveId():m.getSheetId();
				// Sheet ids at or above 465537 are replaced by the id of the first sheet in items,
				// so the new layout never points at such an id; this assumes items is not empty.
				if(mode>=465537)
				{
					SheetModel2 baseModel=(items!=null? (SheetModel2)items.get(0):null);
					if(baseModel!=null)
						mode=baseModel.getSheetId();
				}
			}
			else
				mode=code;
		}
		else{
			itemStates=new LayoutSettings[1];
			// When there are no layouts yet, a row-limit type of 0 starts in mode 1 and any other
			// type uses the code itself as its mode.
			mode=(b == 0)?1:code;
		}

		itemStates[size]=new LayoutSettings(this);
		itemStates[size].setCode(code);
		itemStates[size].setMode(mode);
		itemStates[size].setValues(new int[]{indexOfSheetById(mode)});
		// Every new layout starts with a ratio of 0.618; setLayoutRatio later changes only the
		// current layout.
		itemStates[size].setRatio(0.618);

		if(b == 0)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).setCurrentIndex(code);
		}
		else if(b == 10 && dependentItems != null)
		{
			int count=dependentItems.size();
			while(count --> 0)
			{
				SheetModel2 item=(SheetModel2)dependentItems.get(count);
				if(item.getSheetId() == code)
				{
                    item.setCurrentIndex(code);
					break;
				}
			}
		}
		setCurrentIndex(code);
		applyLayout();
		return itemStates[size];
	}

    @Override
    public void removeLayout(int code)
    {
    	Object[] viewArr=itemStates;
		if(viewArr==null)
			return;
		int size=viewArr.length;
		if(size==0)
			return;
		int pos=0;
		for(;pos<size;++pos)
		{
			if(code == ((LayoutSettings)viewArr[pos]).getCode())
			{
				// The layout's slot is reset before the entry leaves the array, while its slot can
				// still be read.
				resetLayout(0, ((LayoutSettings)viewArr[pos]).getSlot());
				break;
			}
		}
		if(pos>=size)
			return;
		
		// Removal copies the entries before and after pos into an array one shorter; for example,
		// size 4 and pos 1 keep entries 0, 2 and 3.
		LayoutSettings[] states=new LayoutSettings[size-1];
		System.arraycopy(viewArr, 0, states, 0, pos);
		System.arraycopy(viewArr, pos+1, states, pos, size-pos-1);
		itemStates=states;
        if(items!=null)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).removeLayoutIndex(code);
        }
    
    }

	private void relinkViews(int[] possible,int value){
		if(itemStates==null)
			return;
		int size=itemStates.length;
		// Each layout whose mode matches any value in possible is moved to value; the inner break
		// stops after the first match per layout.
		for(int i = size-1; i >= 0; i--) {
			int mode =itemStates[i].getMode();
			for(int j = possible.length - 1; j >= 0; j--) {
				if(mode == possible[j]) {
					itemStates[i].setMode(value);
					break;
				}
			}
		}
	}

    @Override
    public void changeLayoutCode(int code,int item){
        Object[] array=itemStates;
		if(array==null)
			return;
		int size=array.length;
		for(int i=0;i<size;i++)
		{
			if(code==((LayoutSettings)array[i]).getCode())
			{
				((LayoutSettings)array[i]).setCode(item);
				// If the renamed layout is the current one, the current index follows it so
				// findCurrentView still finds it.
				if(currentIndex==code)
					setCurrentIndex(item);
				break;
			}
		}

		int count=items.size();
		while(count-->0)
		{
			AttributeTable[] attributes=(AttributeTable[])((SheetModel2)items.get(count)).getAttributeTables();
			// In each sheet only the first attribute table that targets the old code is
			// retargeted.
			for(int j=0;j<attributes.length;j++)
			{
				if(attributes[j].getTargetCode()==code)
				{
					attributes[j].setTargetCode(item);
					break;
				}
			}
		}
    }

    public LayoutSettings[] getViewsFor(SheetModel2 m){
		// Completeness is checked only for sheets with ids below 100000, and its result is not
		// used; the array is returned either way.
		if(itemStates!=null&&m.getSheetId() < 100000){
			ensureViewsComplete();
		}
		return itemStates;
	}

    @Override
    public LayoutSettings[] getLayouts(){
    	return itemStates;
    }

    private boolean ensureViewsComplete()
	{
		LayoutSettings views[]=itemStates;
		int size=views.length;
		while(size-- > 0)
		{
			// A null entry stops the check early, because the sheet loop below assumes the layouts
			// are fully built.
			if(views[size] == null)
			{
				return false;
			}
		}

		size=items.size();
		while(size --> 0)
		{
			SheetModel2 item=(SheetModel2)items.get(size);
			//sheet缺少当前视窗的属性表时返回
			if(item!=null&&item.getSheetId()>0&&
					this.lookupValue(0, 1, 8)!=null
                    && item.getAttributeTable(currentIndex) == null)
            {
				return false;
			}
		}
		return true;
	}

    private LayoutSettings findCurrentView()
	{
		if(itemStates==null)
			return null;
		int size=itemStates.length;
		for(int i=0;i<size;++i)
		{
			if(itemStates[i].getCode()==currentIndex)
				return itemStates[i];
		}

		return null;
    }

    public void replaceView(LayoutSettings view)
    {
		int size=itemStates.length;

		while(size --> 0)
		{
			if(itemStates[size].getCode() == view.getCode())
			{
				// The replacement takes over the old entry's slot so that slot-based lookups keep
				// pointing at the same position.
				view.setSlot(itemStates[size].getSlot());
				itemStates[size]=view;
				break;
			}
		}
		// The loop counts down to -1 only when no layout has the view's code; in that case the
		// view is dropped and the active sheet gets an error code instead.
		if(size<0)
		{
			SheetModel2 activeModel=this.getActiveSheet();
			 if(activeModel!=null)
				activeModel.setErrorCode(0x22000000);
		}
	}

    @Override
    public LayoutSettings findLayout(int code)
	{
		if(code==-1)
			code=currentIndex;
		if(itemStates!=null)
		{
			int size=itemStates.length;
			for(int i=0;i<size;++i)
			{
				if(itemStates[i]!=null&&itemStates[i].getCode()==code)
					return itemStates[i];
			}
			return null;
		}
		else
			return null;
	}

    @Override
    public void setLayoutRatio(double ratio){
        LayoutSettings view=findCurrentView();
		if(view!=null){
			view.setRatio(ratio);
		}
	}

    @Override
    public AppState getAppState(){
		return cellStyle;
	}

	@Override
	public SheetFlags getFormatter(){
		// With settings version 2, a sheet that is attached or locked uses sheetView; every other
		// case builds the style-record adapter once and reuses it.
		if(document!=null&&document.getSettings()!=null&&document.getSettings().getVersion()==2) {
			SheetModel2 sheet = getActiveSheet();
			if(sheet != null && (attached || sheet.isLocked()) )
				return sheetView;
			else {
				if(alternateFormatter == null) {
					alternateFormatter = new StyleRecordAdapter(this, docAttributes);
				}
				return alternateFormatter;
			}
		} else {
			return sheetView;
		}
	}

	public SheetFlags getDefaultFormatter(){
		return sheetView;
	}

	public SheetFlags getAlternateFormatter(){
		if(alternateFormatter == null)
			alternateFormatter = new StyleRecordAdapter(this, docAttributes);
		return alternateFormatter;
	}

    private void initEditorModule(){
		if((stateFlags & 8)!=0)
			return;
		stateFlags|= 8;
		ActionTarget2.refresh(getAppContext());
		int fileVer=cellStyle.getSetting(0);
		// Files with setting below 39 only get an editor here when the first data block has
		// columns; otherwise the whole method stops before the second data block is checked.
		if(fileVer<39){
			if(SheetUtils.getLastColumn(docAttributes, 16)<=0){
				return;
			}
			chartEditor=new ChartEditor(this);
			chartEditor.initialize();
		}
		// A second data block with fewer than two rows means there is nothing to load, so the
		// editor may stay null and the lookup methods fall back to their empty results.
		DoorData model=getDataAt(600007);
		if(SheetUtils.getLastRow(model)<2){
			return;
		}
		if(chartEditor==null)
			chartEditor=new ChartEditor(this);
		// Files with setting below 40 are upgraded before loading; a file at 39 or lower can
		// therefore be both initialized and upgraded in one call.
		if(fileVer<40)
			chartEditor.upgrade();
		chartEditor.load();
	}

    @Override
    public Object getCellValue(int formulaId, int row, int col)
	{
		return getCellValueAt(formulaId, -1, row, col);
	}

	@Override
	public Object getCellValueAt(int formulaId, int index, int row, int col)
	{
		// Without an editor, lookups return the empty result, four empty names, null arrays or -1
		// instead of creating one.
		if(chartEditor == null)
			return CellStyleHelper.EMPTY_RESULT;
		return chartEditor.getValue(formulaId, index, row, col);
	}

	@Override
	public SheetFormulaHelper getSheetHelper()
	{
		return chartEditor;
	}

	@Override
	public SheetFormulaHelper getOrCreateSheetHelper()
	{
		if(chartEditor == null)
			chartEditor = new ChartEditor(this);
		return chartEditor;
	}

	@Override
	public int resolveNameOf(String actualName, String givenName, String name, String index)
	{
		 if(chartEditor == null)
			 chartEditor = new ChartEditor(this);
		 return chartEditor.resolve(getAppContext(), actualName, givenName, name, index);
	}

	@Override
	public String[] getNamesFor(int index)
	{
		if(chartEditor == null)
			return new String[] {"", "", "", ""};
		return chartEditor.getNames(index);
	}

    @Override
    public boolean containsItem(SpreadsheetView item, SheetModel2 m)
	{
        return (chartEditor!=null? chartEditor.contains(item,m):false);
	}

	@Override
	public void setItemVisible(SpreadsheetView item, boolean visible)
	{
		if(chartEditor != null)
			chartEditor.setItemVisible(item, visible);
	}

    @Override
    public void closeHelper()
    {
        if(chartEditor!=null)
        {
        	// The editor is closed and reset but the field keeps its reference, so later calls
        	// reuse the same object.
        	chartEditor.close();
            chartEditor.reset();
        }
    }

    @Override
    public Object[][] getCellValues(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		if(chartEditor == null)
			return null;
		return chartEditor.getValues(formulaId, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIterator(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		return getRangeIteratorAt(formulaId, -1, -1, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIteratorAt(int formulaId, int index, int oriRow, int startRow, int endRow, int startCol, int endCol){
		if(chartEditor == null)
			return null;
		return chartEditor.getRange(formulaId, index, oriRow, startRow, endRow, startCol, endCol);
	}

	@Override
	public int getRangeIndex(int row, int col)
	{
		if(chartEditor == null)
			return -1;
		return chartEditor.getRangeIndex(row, col);
	}
}
