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
}
