/*
 * Runs the dialog that switches revision tracking on or off and chooses how revisions are
 * highlighted: by time, by author, by cell range, on a list sheet, or on screen. The constructor
 * sets mode to 0 and calls buildDialog. buildDialog lays out the controls, reloads earlier choices
 * from the current document's cells at (600010, 1, n), sets which controls are enabled, adds OK
 * and Cancel, registers listeners and shows the dialog. Pressing OK checks the range text, then
 * applyChanges writes the settings back to those same cells, drives TrackChanges, records the
 * choices through AlignParams and closes. extraAction undoes registerListeners and drops the held
 * references.
 */
package app.revision;

import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.ss.ma.SheetCollection;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.office.options.ReviewLabels;
import app.macro.support.recorder.AlignParams;

import ui.LayoutMetrics;
import ui.controls.CheckBoxUtility;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import app.sheet.edit2.TrackChanges;
import app.props.CellAddress;
import app.doc.api.control.DocumentController;
import doc.edit.ShapeEditor;
import game.commonkit.RangeFormat;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

/**
 * Dialog for highlighting tracked revisions (高亮显示修订). In mode 1 the
 * tracking flag is sent through {@link DocumentController}; in mode 0 the
 * settings are stored through {@link Document2#setConfig}.
 */
public class RevisionDialog
      extends EDialog
      implements ActionListener, FocusListener, KeyListener {

   private AppContext2      book;
   /**
    * Dialog height: six rows with their padding plus the gaps. OK and Cancel sit at margin -
    * buttonOffset, so changing this moves the buttons as well.
    */
   private final int        margin = 6 * LayoutMetrics.rowHeight
                                     + LayoutMetrics.buttonOffset 
                                     + LayoutMetrics.rowGap 
                                     + LayoutMetrics.sectionGap
                                     + LayoutMetrics.labelGap 
                                     + 6 * LayoutMetrics.rowPad;
   /**
    * Set by createControls from the widest label. It is read later for the combo x position and
    * for the button positions.
    */
   private int              dialogWidth;
   /**
    * Static, so it is shared by all instances: init receives the previous value and its result
    * replaces it for the next dialog.
    */
   private static int       lastPosition;
   /**
    * Used only in mode 1, where OK passes revisionInfo to execute with arguments 40 and 0.
    */
   private DocumentController revisionStore;
   /**
    * In mode 1, index 1 holds a Byte flag set and index 2 a Boolean that seeds the track check
    * box.
    */
   private List             revisionInfo;
   private ECheckBox        trackCheckBox;
   private ECheckBox        timeCheckBox;
   private ECheckBox        authorCheckBox;
   private ECheckBox        positionCheckBox;
   private EComboBox        timeCombo;
   private EComboBox        authorCombo;
   private ERange           positionRange;
   private ECheckBox        listCheckBox;
   private ECheckBox        showCheckBox;
   private int              mode;
   private Document2        document;
   /**
    * Set by checkRange when the range text is non-blank but no range was parsed; applyChanges then
    * stops and refocuses the range field.
    */
   private boolean          focusPending;
   /**
    * Replaced by a one-element array when OK parses the range field into a CellAddress; saved at
    * column 10 with its length at column 11.
    */
   private CellRange[]      selectedRanges;
   /**
    * Stays -1 unless applyChanges runs with the position box checked, which stores the active
    * sheet index here; it is written to column 13.
    */
   private int              sheetIndex = -1;
   /**
    * The track state once saved settings are loaded, before any mode 1 override. applyChanges
    * compares it with the current box to tell switching off from switching on.
    */
   private boolean          wasTracking;
   /**
    * Last author combo index seen, so the combo handler can tell a real change from a repeated
    * event.
    */
   private int              lastAuthorIndex;

   public RevisionDialog(AppContext2 book, Frame owner, boolean aModal) {
      super(owner, aModal);
      setTitle("高亮显示修订");
      this.book = book;
      // Must be set before buildDialog, because createControls and updateEnabled branch on mode.
      mode = 0;
      buildDialog();
   }

   private void buildDialog() {
      createControls();
      // Captured after createControls has restored the saved track flag, so it reflects the state
      // at the moment the dialog opened.
      wasTracking = trackCheckBox.isSelected();
      if (mode == 1 && revisionInfo != null) {
         // Bit 16 enables the track box and bit 1 checks it; for example flags 17 gives an
         // enabled, checked box, and flags 16 an enabled, unchecked one.
         byte flags = ((Byte) revisionInfo.get(1)).byteValue();
         trackCheckBox.setEnabled((flags & 16) == 16);
         trackCheckBox.setSelected((flags & 1) == 1);
      }
      updateEnabled();
      // Both buttons are right-aligned from dialogWidth, with OK placed one gap plus one inset to
      // the left of Cancel.
      ok = new EButton("确定", panel, dialogWidth - 2 * LayoutMetrics.gap - LayoutMetrics.inset,
                       margin - LayoutMetrics.buttonOffset, this);
      cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.gap,
                           margin - LayoutMetrics.buttonOffset, this);
      // Positions and sizes the dialog, reusing the last position and storing the new one for the
      // next instance.
      lastPosition = init(lastPosition, dialogWidth, margin);
      registerListeners();
      show();
   }

   private void createControls() {
      FontMetrics metrics = getFontMetrics(UIConstants.FONT);
      // Width is the widest of the three row labels plus four insets plus one control width;
      // comboX then right-aligns the combos and range field at dialogWidth - controlWidth.
      dialogWidth = 2 * LayoutMetrics.inset
            + Math.max(Math.max(metrics.stringWidth("时间(N):"),
                                metrics.stringWidth("作者(O):")),
                                metrics.stringWidth("位置(R):"))
            + 3 * LayoutMetrics.inset + CheckBoxUtility.controlWidth;
      int comboX = dialogWidth - CheckBoxUtility.controlWidth;
      trackCheckBox = new ECheckBox("编辑时跟踪修订信息(T)", false, 'T', this);
      int y = 0;
      trackCheckBox.added(panel, 0, y);
      // Moves y below the track box so the section title sits under it, with a small DPI-scaled
      // extra gap.
      y += LayoutMetrics.rowHeight + UIConstants.DPIAdjust(3) + LayoutMetrics.rowPad;
      new ETitle("高亮显示修订信息", dialogWidth - LayoutMetrics.inset).added(panel, LayoutMetrics.inset, y);
      timeCheckBox = new ECheckBox("时间(N):", true, 'N', this);
      // The three option boxes are stacked, each at the previous box's y plus rowHeight plus
      // rowPad; the combos and range field reuse these y values to line up.
      timeCheckBox.added(panel, LayoutMetrics.inset, LayoutMetrics.rowGap + LayoutMetrics.rowHeight
                         + 2 * LayoutMetrics.rowPad);
      authorCheckBox = new ECheckBox("作者(O):", false, 'O', this);
      authorCheckBox.added(panel, LayoutMetrics.inset, timeCheckBox.getY() + LayoutMetrics.rowHeight
                           + LayoutMetrics.rowPad);
      positionCheckBox = new ECheckBox("位置(R):", false, 'R', this);
      positionCheckBox.added(panel, LayoutMetrics.inset, authorCheckBox.getY() + LayoutMetrics.rowHeight
                             + LayoutMetrics.rowPad);
      timeCombo = new EComboBox(ReviewLabels.revisionScopeNames, CheckBoxUtility.controlWidth);
      timeCombo.added(panel, comboX, timeCheckBox.getY(), null, 0, this);
      authorCombo = new EComboBox(ReviewLabels.reviewerNames, CheckBoxUtility.controlWidth);
      authorCombo.added(panel, comboX, authorCheckBox.getY(), null, 0, this);
      positionRange = new ERange("", CheckBoxUtility.controlWidth, 72);
      positionRange.added(panel, comboX, positionCheckBox.getY(), null, 0, this);
      positionRange.editor.setPrefix("位置(R):");
      new ETitle("", dialogWidth - LayoutMetrics.inset).added(panel, LayoutMetrics.inset,
                                                                positionRange.getY() + LayoutMetrics.rowHeight);
      listCheckBox = new ECheckBox("在新工作表上列举修订信息(L)", false, 'L', this);
      listCheckBox.added(panel, LayoutMetrics.inset, positionRange.getY()
                          + LayoutMetrics.rowHeight + LayoutMetrics.sectionGap
                          + LayoutMetrics.rowPad);
      showCheckBox = new ECheckBox("在屏幕上高亮显示修订信息(S)", true, 's', this);
      showCheckBox.added(panel, LayoutMetrics.inset, listCheckBox.getY()
                          + LayoutMetrics.rowHeight + LayoutMetrics.rowPad);
      // Author names are appended from column 2, rows 1 upward, until the first null. They follow
      // the fixed reviewer names, so a saved author index counts across the combined list.
      int i = 1;
      document = book.getDocumentHost().getCurrentDocument();
      if (document != null) {
         for (; document.getCellData(600010, 2, i)
               != null; i++) {
            authorCombo.addItem(document.getCellData(600010, 2, i));
         }
      }
      // Restoring only happens when column 1 is set. Each Boolean is compared by identity, which
      // matches because saveSettings stores only Boolean.TRUE or Boolean.FALSE.
      if (mode == 0) {
         if (document != null
               && document.getCellData(600010, 1, 1)
               != null) {
            if (document.getCellData(600010, 1, 1)
                  == Boolean.TRUE) {
               trackCheckBox.setSelected(true);
            }
            // The show box starts checked and is cleared only by an explicit FALSE, so a missing
            // value keeps highlighting on.
            if (document.getCellData(600010, 1, 6)
                  == Boolean.FALSE) {
               showCheckBox.setSelected(false);
            }
            if (document.getCellData(600010, 1, 3)
                  == Boolean.TRUE) {
               authorCheckBox.setSelected(true);
            }
            if (document.getCellData(600010, 1, 8)
                  != null) {
               int index = ((Integer) document.getCellData(600010, 1, 8))
                     .intValue();
               timeCombo.setSelectedIndex(index);
            }
            if (document.getCellData(600010, 1, 9)
                  != null) {
               int j = ((Integer) document.getCellData(600010, 1, 9))
                     .intValue();
               authorCombo.setSelectedIndex(j);
               // Keeps lastAuthorIndex in step with the restored selection, so restoring it does
               // not make the combo handler tick the author box.
               lastAuthorIndex = j;
            }
            if (document.getCellData(600010, 1, 4) == Boolean.TRUE) {
               positionCheckBox.setSelected(true);
            }
            if (document.getCellData(600010, 1, 5)
                  == Boolean.TRUE) {
               listCheckBox.setSelected(true);
               // A saved list request is dropped when the active sheet reports revisions as
               // disabled.
               SpreadsheetView sheetView = document.getActiveSheet();
               if (sheetView != null) {
                  boolean revisionEnabled = sheetView.isRevisionEnabled();
                  if (!revisionEnabled) {
                     listCheckBox.setSelected(false);
                  }
               }
            }
            // Only the last saved range is shown as text; for example, a single range with rows
            // 0-2 and cols 0-1 becomes whatever SheetUtils renders for those bounds.
            if (document.getCellData(600010, 1, 10)
                  != null) {
               positionCheckBox.setSelected(true);
               CellRange[] ranges = 
                  new CellRange[((Integer) document.getCellData(600010, 1, 11)).intValue()];
               CellRange[] saved = (CellRange[]) document.getCellData(600010, 1, 10);
               int col1 = saved[saved.length - 1].getStartCol();
               int row1 = saved[saved.length - 1].getStartRow();
               int col2 = saved[saved.length - 1].getEndCol();
               int row2 = saved[saved.length - 1].getEndRow();
               String rangeText = SheetUtils.getRangeText(row1, col1, row2, col2);
               positionRange.setText(rangeText);
            } else {
               positionCheckBox.setSelected(false);
            }
         }
      } else if (revisionInfo != null) {
         // In mode 1 the track state comes from index 2 of revisionInfo instead of the document
         // cells.
         boolean tracked = ((Boolean) revisionInfo.get(2)).booleanValue();
         trackCheckBox.setSelected(tracked);
      }
      if (2 * LayoutMetrics.inset + metrics.stringWidth("选项(P)...")
            < LayoutMetrics.gap) {
         int font = LayoutMetrics.gap;
      }
   }

   private void registerListeners() {
      ok.addActionListener(this);
      trackCheckBox.addActionListener(this);
      timeCheckBox.addActionListener(this);
      authorCheckBox.addActionListener(this);
      positionCheckBox.addActionListener(this);
      authorCombo.addActionListener(this);
      positionRange.editor.addKeyListener(this);
      positionRange.editor.addFocusListener(this);
   }

   /**
    * Any non-blank text ticks the position box; text of only spaces trims to length 0 and leaves
    * it as it is.
    */
   private void autoCheckPosition() {
      if (positionRange.getText().trim().length() >= 1) {
         positionCheckBox.setSelected(true);
      }
   }

   public void actionPerformed(ActionEvent e) {

      Object source = e.getSource();
      if (source == ok) {
         if (mode == 1) {
            if (trackCheckBox.isSelected()) {
               // Writes 1 or 0 into index 1 before execute sends the list, replacing the flag bits
               // read in buildDialog.
               revisionInfo.set(1, new Byte((byte) 1));
            } else {
               revisionInfo.set(1, new Byte((byte) 0));
            }
            revisionStore.execute(revisionInfo, 40, 0);
         } else {
            // sheetName stays true unless the parsed address starts and ends on different sheet
            // indexes, so a range spanning sheets is rejected below.
            boolean sheetName = true;
            Object obj = positionRange.getCellAddress();
            if (obj instanceof CellAddress) {

               CellAddress address = (CellAddress) obj;
               sheetName = address.getStartIndex() == address.getEndIndex();
               selectedRanges = new CellRange[1];
               selectedRanges[0] = new CellRange();
               selectedRanges[0].setStartRow(address.getStartRow());
               selectedRanges[0].setStartCol(address.getStartCol());
               selectedRanges[0].setEndRow(address.getEndRow());
               selectedRanges[0].setEndCol(address.getEndCol());
            }
            // && binds tighter than ||, so the warning shows either for tracking plus position
            // with blank text, or for any multi-sheet address whatever the check boxes say.
            if (trackCheckBox.isSelected()
                  && positionCheckBox.isSelected()
                  && positionRange.getText().trim().length() < 1
                  || sheetName != true) {
               MessageBox.showMessage(this, "w10071");
               positionRange.grabFocus();
               return;
            }
            SheetView sheetView = book.getActiveView();
            applyChanges();
            // The refresh still runs when applyChanges returned early to refocus the range field.
            if (mode == 0) {
               sheetView.refresh();
            }
         }
      } else if (source == trackCheckBox) {
         updateEnabled();
         trackCheckBox.requestFocus();
      } else if (source == timeCheckBox) {
         if (timeCheckBox.isSelected()) {
            timeCombo.requestFocus();
         }
      } else if (source == authorCheckBox) {
         if (authorCheckBox.isSelected()) {
            authorCombo.requestFocus();
         }
      } else if (source == authorCombo) {
         // Choosing a different author ticks the author box automatically; reselecting the same
         // index changes nothing.
         int selection = authorCombo.getSelectedIndex();
         if (lastAuthorIndex != selection
               && !authorCheckBox.isSelected()) {
            authorCheckBox.setSelected(true);
         }
         lastAuthorIndex = selection;
      } else if (source == positionCheckBox) {
         if (positionCheckBox.isSelected()) {
            positionRange.editor.requestFocus();
            // Fills the field from the active sheet's current selection list. Vector.clone gives a
            // shallow copy, so the formatter works on its own list, using the sheet-name option
            // and the track state at open.
            SheetModel2 sheetModel = document.getActiveSheet().getActiveSheet();
            boolean hasName = document.getApp().getOptions()
                  .isUseSheetName();
            positionRange.setText(RangeFormat.buildRangeText((Vector) sheetModel.getRangeList().clone(), hasName, wasTracking));
         } else {
            // Unticking the position box empties the field, so checkRange later clears
            // selectedRanges.
            positionRange.setText("");
         }
      }
   }

   
   public void keyPressed(KeyEvent e) {
   }

   
   public void keyTyped(KeyEvent e) {
   }

   
   /**
    * Typing into the range field ticks the position box once it holds non-blank text.
    */
   public void keyReleased(KeyEvent e) {
      if (!positionCheckBox.isSelected()) {
         autoCheckPosition();
      }
   }

   
   /**
    * Focusing the range field ticks the position box if it already holds text.
    */
   public void focusGained(FocusEvent e) {
      if (!positionCheckBox.isSelected()) {
         autoCheckPosition();
      }
   }

   
   public void focusLost(FocusEvent e) {
   }

   private void updateEnabled() {
      // The track box is locked when the active sheet's attribute array starts with 1; otherwise
      // the user may toggle it.
      int[] revisionEnabled = (int[]) document.getActiveSheet().getAttr(0, 1, 15);
      if (revisionEnabled != null && revisionEnabled[0] == 1) {
         trackCheckBox.setEnabled(false);
      } else {
         trackCheckBox.setEnabled(true);
      }
      // Every option control depends on tracking being ticked and on mode 0, so in mode 1 they all
      // stay disabled.
      boolean enabled = trackCheckBox.isSelected() & mode == 0;
      timeCheckBox.setEnabled(enabled);
      authorCheckBox.setEnabled(enabled);
      positionCheckBox.setEnabled(enabled);
      timeCombo.setEnabled(enabled);
      authorCombo.setEnabled(enabled);
      positionRange.setEnabled(enabled);
      if (mode == 0) {
         DoorData door = document.getActiveSheet().getDoorData(0);
         // In mode 0 listing needs tracking plus a non-null door value at (20, 1); in mode 1 it
         // needs tracking at open as well.
         listCheckBox.setEnabled(trackCheckBox.isSelected() && door.getValue(20, 1) != null);
      } else {
         listCheckBox.setEnabled(wasTracking & enabled);
      }
      showCheckBox.setEnabled(enabled);
      // On a sheet named 日志 the position box and range field are disabled even when tracking is
      // on.
      if (mode == 0
            && document.getActiveSheet().getActiveSheet().getName().equals("日志")) {
         positionCheckBox.setEnabled(false);
         positionRange.setEnabled(false);
      }
   }

   /**
    * A blank field clears selectedRanges, so applyChanges saves no range. Text that OK could not
    * parse leaves selectedRanges null and sets focusPending.
    */
   private void checkRange(SpreadsheetView sheetView) {
      focusPending = false;
      String text = positionRange.getText().trim();
      if (text.length() < 1) {
         selectedRanges = null;
      } else if (selectedRanges == null) {
         focusPending = true;
         positionRange.grabFocus();
      }
   }

   /**
    * Resets author, list and range storage before saveSettings runs, so turning tracking off saves
    * unticked boxes and a zero author index.
    */
   private void clearSavedSettings() {
      timeCheckBox.setSelected(false);
      authorCheckBox.setSelected(false);
      listCheckBox.setSelected(false);
      positionCheckBox.setSelected(false);
      document.setCellData(600010, 1, 10, null);
      document.setCellData(600010, 1, 11, ColorUtil.box(0));
      document.setCellData(600010, 1, 9, ColorUtil.box(0));
   }

   /**
    * Writes columns 4, 5, 12 and 13. Column 12 stores the selected author item itself, not its
    * index.
    */
   private void saveRangeSettings() {
      document.setCellData(600010, 1, 4, positionCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 5, listCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 12, authorCombo.getSelectedItem());
      document.setCellData(600010, 1, 13, ColorUtil.box(sheetIndex));
   }

   private void saveSettings() {
      document.setCellData(600010, 1, 1, trackCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 2, timeCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 3, authorCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 6, showCheckBox
            .isSelected() ? Boolean.TRUE : Boolean.FALSE);
      document.setCellData(600010, 1, 8, ColorUtil.box(timeCombo
            .getSelectedIndex()));
      // Mode 1 writes the author index only when the author box is ticked; mode 0 always writes
      // it, using 0 when unticked.
      if (mode == 1) {
         if (authorCheckBox.isSelected()) {
            document.setCellData(600010, 1, 9,
                            ColorUtil.box(authorCombo.getSelectedIndex()));
         }
      } else {
         document.setCellData(600010, 1, 9,
                         ColorUtil.box(authorCheckBox.isSelected() ? authorCombo
                               .getSelectedIndex() : 0));
      }
   }

   private void applyChanges() {
      SpreadsheetView sheetView = document.getActiveSheet();
      // Reuses the sheet's existing TrackChanges entry when there is one, otherwise builds one for
      // this sheet.
      TrackChanges store = (TrackChanges) sheetView
            .findEntry(19);
      if (store == null) {
         store = new TrackChanges(sheetView);
      }
      AppContext2 book = document.getApp();
      ObjectMediatorHub em = book.getObjectMediator();
      // Switching tracking off: flush and commit undo, save cleared settings, reset the store and
      // its authors, move off a 日志 sheet, repaint and record. It returns before screen updating is
      // touched.
      if (wasTracking && !trackCheckBox.isSelected()) {
         book.getUndoHost().flushUndo();
         close();
         SheetFormulaUtil.getCurrentUndoManager(book).commit();
         clearSavedSettings();
         saveSettings();
         saveRangeSettings();
         store.reset();
         store.clearAuthors();
         if (sheetView.getActiveSheet().getName().equals("日志")) {
            ((SheetCollection) em.invoke(27, null))
                  .setActive(0);
         }
         store.refreshSheet();
         document.updateViews();
         SheetFormulaUtil.repaintAll(book);
         AlignParams.apply(book,
                     trackCheckBox.isSelected(),
                     timeCheckBox.isSelected() ? timeCombo
                           .getSelectedIndex()
                           : -1,
                     authorCheckBox.isSelected() ? authorCombo
                           .getSelectedIndex()
                           : -1, positionRange.getText()
                           .trim(),
                     listCheckBox.isSelected(), showCheckBox
                           .isSelected());
         return;
      }
      // Screen updating is suspended only if it was on, and restored near the end only in that
      // case.
      boolean screenUpdating = book.isScreenUpdating();
      if (screenUpdating) {
         book.setScreenUpdating(false);
      }
      // Switching tracking on: undo is flushed and committed, the selection is cleared, view mode
      // 4 is left by subtracting 4, and the shape editor is reset when the mediator lacks focus.
      if (!wasTracking && trackCheckBox.isSelected()) {
         book.getUndoHost().flushUndo();
         SheetFormulaUtil.getCurrentUndoManager(book).commit();
         book.getSelectionModel().clear(book);
         if (book.getViewMode() == 4) {
            book.getDrawController()
                  .setSelectObjectMode();
            book.setViewMode(book.getViewMode() - 4);
            book.getToolbarHost().setCommandEnabled(
                                                    360, false);
         }
         if (em != null
               && !((JComponent) em).isFocusOwner()) {
            em.invoke(53, null);
            em.invoke(43, null);
            if (em.invoke(20, null) != null) {

               ((ShapeEditor) em.invoke(20, null))
                     .setStrokeWidth(-1);
               ((ShapeEditor) em.invoke(20, null))
                     .applyMode(5, true, -1);
               ((ShapeEditor) em.invoke(20, null))
                     .getMediator().deSelectAll(true);
            }
         }
      }
      // Must run after the range field is read, because a pending focus stops the apply before any
      // cell is written.
      checkRange(sheetView);
      if (focusPending && positionRange.isEnabled()) {
         positionRange.grabFocus();
         return;
      }
      if (positionCheckBox.isSelected()) {
         sheetIndex = sheetView.getActiveSheet().getIndex();
         if (selectedRanges != null) {
            // Stores a clone of the array plus its length, so later changes to selectedRanges
            // leave the saved cells unchanged.
            CellRange[] ranges = (CellRange[]) selectedRanges.clone();
            document.setCellData(600010, 1, 10, ranges);
            document.setCellData(600010, 1, 11,
                            ColorUtil.box(ranges.length));
         } else {
            document.setCellData(600010, 1, 10,
                            null);
            document.setCellData(600010, 1, 11,
                            ColorUtil.box(0));
         }
      } else {
         document.setCellData(600010, 1, 10, null);
         document.setCellData(600010, 1, 11,
                         ColorUtil.box(0));
      }
      saveSettings();
      saveRangeSettings();
      // Listing is only honoured if tracking was already on when the dialog opened.
      if (listCheckBox.isSelected() && wasTracking) {
         DoorData door = sheetView.getDoorData(0);
         // When the door value is missing, the list flag is turned off, the sheet entry at 1 is
         // removed if revisions are enabled, and a message replaces the list.
         if (door.getValue(20, 1) == null) {
            document.setCellData(600010, 1, 5, Boolean.FALSE);
            if (sheetView.isRevisionEnabled()) {
               ((SheetCollection) em
                     .invoke(27, null))
                     .removeSheets(new int[] { sheetView
                           .getSheetEntry(1).getIndex() });
               em.invoke(40, ColorUtil.box(sheetView.getSheetEntry(1).getIndex()));
               ((JComponent) em).repaint();
            }
            close();
            MessageBox.showMessage(book.getParentWindow(), "w10283");
            return;
         }
         store.createChangeTable();
      } else {
         // Without listing, an active 日志 sheet is removed through sheet entry 0 before the sheet
         // is refreshed.
         if (sheetView.getActiveSheet().getName().equals("日志")) {
            ((SheetCollection) em.invoke(27, null))
                  .removeSheets(new int[] { sheetView.getSheetEntry(0)
                        .getIndex() });
            em.invoke(40, ColorUtil.box(sheetView.getSheetEntry(0).getIndex()));
         }
         store.refreshSheet();
      }
      // Resets the stroke width only when a sheet is selected and its active sheet is trackable.
      if (em != null
            && sheetView.isSheetSelected()
            && sheetView.getActiveSheet().isTrackable()) {
         ShapeEditor controller = (ShapeEditor) em.invoke(20, null);
         if (controller != null) {
            controller.setStrokeWidth(-1);
         }
      }
      store.refreshHighlights();
      book.repaintAll();
      // Marks the active sheet dirty with this flag after highlights are repainted.
      sheetView.getActiveSheet().setDirtyFlags(0x2000000L);
      // Revisions are refreshed only when the track state actually changed during this dialog.
      if (wasTracking != trackCheckBox.isSelected()) {
         sheetView.refreshRevisions();
      }
      book.getActiveView().setStatusText("就绪");
      if (screenUpdating) {
         book.setScreenUpdating(true);
      }
      // Records the choices, passing -1 for an unticked time or author option and the trimmed
      // range text.
      AlignParams.apply(document.getApp(),
                  trackCheckBox.isSelected(), timeCheckBox.isSelected() ? timeCombo
                        .getSelectedIndex() : -1, authorCheckBox.isSelected() ? authorCombo
                        .getSelectedIndex() : -1, positionRange
                        .getText().trim(), listCheckBox.isSelected(),
                  showCheckBox.isSelected());
      close();
   }

   /**
    * Removes exactly the eight listeners added in registerListeners, then nulls the held controls,
    * document and book.
    */
   protected void extraAction() {
      ok.removeActionListener(this);
      trackCheckBox.removeActionListener(this);
      timeCheckBox.removeActionListener(this);
      authorCheckBox.removeActionListener(this);
      positionCheckBox.removeActionListener(this);
      authorCombo.removeActionListener(this);
      positionRange.editor.removeKeyListener(this);
      positionRange.editor.removeFocusListener(this);
      positionCheckBox = null;
      authorCheckBox = null;
      timeCheckBox = null;
      authorCombo = null;
      timeCombo = null;
      positionRange = null;
      document = null;
      if (selectedRanges != null) {
         // Clears the array elements from last to first before dropping the array itself.
         for (int i = selectedRanges.length; i > 0; i--) {
            selectedRanges[i - 1] = null;
         }
         selectedRanges = null;
      }
      book = null;
   }
}
