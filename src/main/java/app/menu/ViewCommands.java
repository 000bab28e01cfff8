/*
 * Handles View-menu commands and doSpecial requests for the active spreadsheet view: bar
 * visibility, cell formatting, the design-mode toggle, view dialogs, zoom, and the sheet lock with
 * its color choices. Almost every command first calls stopTextEdit, so an open shape text edit is
 * ended before the view changes. The design-mode toggle goes through doSpecial 82, which updates
 * the selection of every sheet and chart sheet in the visible documents and sets the display mode.
 */
package app.menu;

import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.color.chooser.ColorChooser;
import app.gridmenu.SheetValueController;
import app.macro.record.events.ColorSetter;
import app.sheet.viewdialog.SheetViewDialog;
import app.sheet.edit.view.ViewModeTask;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.sheet.border.CellFormatDialog;
import app.shape.menu.ViewMenuActions;

import java.awt.Color;
import java.util.Vector;

import javax.swing.Timer;

public class ViewCommands
  extends ViewMenuActions
{
  /**
   * hasOverlay is taken as the current mode, so mode 0 is applied only while the overlay is on and
   * mode 1 only while it is off. Any other value, or a missing view, does nothing. The switch runs
   * through SheetFormulaUtil.applyToSheet with a ViewModeTask and a label string.
   */
  public void showViewMode(int viewMode)
  {
    SheetView sv = (SheetView)this.mainControl.getActiveView();
    if (sv != null)
    {
      boolean sfz = sv.hasOverlay();
      if ((viewMode == 0) && (sfz))
      {
        SheetFormulaUtil.applyToSheet(new ViewModeTask(sv, 0), sv.getSheet(), "普通视图");
      }
      else if ((viewMode == 1) && (!sfz))
      {
        SheetFormulaUtil.applyToSheet(new ViewModeTask(sv, 1), sv.getSheet(), "分页预览");
      }
    }
  }
  
  @Override
  public boolean perform(int cmd, int subcmd, EMenuItem menuItem, int state, int greyed)
  {
    switch (cmd)
    {
    case 76: 
      stopTextEdit();
      // Both bars follow greyed, but the command still returns false after acting.
      this.mainControl.getCellEditing().setBarVisible(greyed != 0);
      this.mainControl.getSheetControl().setBarVisible(greyed != 0);
      return false;
    case 81: 
    {
      stopTextEdit();
      SpreadsheetView sv = this.mainControl.getDocumentManager().getCurrent().getActiveSheet();
      if (sv != null) {
        new CellFormatDialog(sv, sv.getCellSelection()).showDialog(this.mainControl.getFrame(), true);
      }
      // Selected flag 81 is cleared after the dialog only when runMode is 0.
      if (this.mainControl.runMode == 0) {
        this.mainControl.getActionManager().setSelectedFlag(81, false);
      }
      return true;
    }
    case 82: 
    {
      stopTextEdit();
      // A non-zero greyed turns design mode on with display mode 2, and zero gives display mode 1.
      // The same value reaches every visible document through doSpecial 82, and toolbar 10 is
      // shown only when the mode turns on.
      boolean columnHead = greyed != 0;
      this.mainControl.getActionManager().setSelectedFlag(-1, columnHead);
      int column = columnHead ? 2 : 1;
      this.mainControl.getSheetControl().setDisplayMode(column);
      SheetView sv = (SheetView)this.mainControl.getActiveView();
      sv.getSelectionMediator().setDesignMode(columnHead);
      doSpecial(82, column, null);
      // With no selected objects, the editors are cleared only when the active sheet has no
      // selection, and the status is refreshed.
      if (sv.getSelectionMediator().getSelectedObjects() == null)
      {
        if (!this.mainControl.getDocumentManager().getCurrent().getActiveSheet().getActiveSheet().hasSelection()) {
          sv.clearEditors();
        }
        this.mainControl.getStatus().refresh();
      }
      ColorSetter.update(this.mainControl, columnHead);
      if (columnHead) {
        this.mainControl.toolBars.setVisible(10, true);
      }
      return true;
    }
    case 83: 
      stopTextEdit();
      new SheetViewDialog(this.mainControl.getFrame(), this.mainControl.getDocumentManager().getCurrent().getActiveSheet(), false);
      return true;
    case 85: 
      stopTextEdit();
      // State 1 resets the zoom to 1.0 in both the shared view state and the view before fitting.
      // Any other state opens SheetValueController.
      if (state == 1)
      {
        this.mainControl.getViewState().zoom = 1.0F;
        SheetView sv = (SheetView)this.mainControl.getActiveView();
        sv.setZoom(1.0F);
        sv.applyFitZoom();
      }
      else
      {
        new SheetValueController(this.mainControl.getMediatorHub(), this.mainControl.getFrame(), true);
      }
      return true;
    case 755: 
    {
      stopTextEdit();
      SheetView sv = (SheetView)this.mainControl.getActiveView();
      // State 0 toggles the lock. Any other state picks a color, which defaults to the current
      // highlight color, and then turns the lock on with that color.
      if (state == 0)
      {
        sv.applyLock(!sv.isLocked2());
        sv.getSelectionHandler().refresh();
      }
      else
      {
        Color tc = this.mainControl.getSheetControl().getHighlightColor();
        if (state < 0) {
          // color stored by the screen picker
          tc = (Color)this.mainControl.putKey(Timer.class, null);
        } else if (state == 40) {
          // State 40 stores this fixed color itself and also uses it as tc, so the step below
          // stores it once more with the same values.
          this.mainControl.getSheetControl().setHighlightColor(ColorUtil.getColor(255, 255, 100, 70));
          tc = ColorUtil.getColor(255, 255, 100, 70);
        } else if (state == 41) {
          tc = ColorChooser.showDialog(this.mainControl.runMode, this.mainControl.getFrame(), "颜色", this.mainControl.getSheetControl().getHighlightColor());
        } else if (state == 56) {
          AppContext2 mainControl = this.mainControl;
          // A one-shot 5 ms timer runs ColorResetListener later. Meanwhile tc still holds the
          // current color, so the method relocks with it and returns early only when that color is
          // null.
          Timer timer = new Timer(5, new ColorResetListener(this, mainControl));
          timer.setRepeats(false);
          timer.start();
          if (tc == null) {
            return true;
          }
        } else {
          // Any other non-negative state is passed to ColorUtil2.paletteColor as an index.
          tc = ColorUtil2.paletteColor(state);
        }
        if (tc != null)
        {
          // Whatever its source, the color is stored with its fourth component forced to 70; for
          // example, palette color (0, 0, 255) becomes (0, 0, 255, 70).
          this.mainControl.getSheetControl().setHighlightColor(ColorUtil.getColor(tc.getRed(), tc.getGreen(), tc
            .getBlue(), 70));
          sv.applyLock(true);
          sv.getSelectionHandler().refresh();
        }
      }
      // The view is repainted on every path except the early return for state 56.
      sv.repaint();
      return true;
    }
    default: 
      return false;
    }
  }
  
  @Override
  public Object doSpecial(int specialID, int subID, Object obj)
  {
    // Ids 55 and 56 switch the view mode to subID and return this; id 82 applies display mode
    // subID to every visible document and returns this. Unknown ids return null.
    switch (specialID)
    {
    case 55: 
    case 56: 
      if (this.mainControl.getShapeMediator() != null)
      {
        ShapeView view = this.mainControl.getShapeMediator().getView();
        if ((view != null) && (view.getEditMode() == 1)) {
          view.stopEdit();
        }
      }
      showViewMode(subID);
      return this;
    case 82: 
      Vector docs = this.mainControl.getDocumentManager().getVisibleBinders();
      int size = docs.size();
      for (int i = 0; i < size; i++)
      {
        // Each visible document contributes its sheets and its chart sheets, so setDisplayMode
        // runs up to twice per document.
        SpreadsheetView sv = ((Document2)docs.elementAt(i)).getActiveSheet();
        if (sv != null)
        {
          Vector rounds = sv.getSheets();
          if (rounds != null) {
            applyToSheets(rounds, subID);
          }
          Vector aflFarrow = sv.getChartSheets();
          if (aflFarrow != null) {
            applyToSheets(aflFarrow, subID);
          }
        }
      }
      return this;
    default: 
      return null;
    }
  }
  
  /**
   * Every SheetModel2 in the vector updates its shape selection against the active view's
   * selection mediator, with true only when converted is 2. The display mode is set once after the
   * loop.
   */
  private void applyToSheets(Vector shapes, int converted)
  {
    int size = shapes.size();
    for (int shapeCount = 0; shapeCount < size; shapeCount++)
    {
      CommentShape m_dmxz = ((SheetView)this.mainControl.getActiveView()).getSelectionMediator();
      SheetModel2 sheet = (SheetModel2)shapes.elementAt(shapeCount);
      ((SheetShapeModel)sheet.getShapeModel()).updateSelection(m_dmxz, converted == 2);
    }
    this.mainControl.getSheetControl().setDisplayMode(converted);
  }
  
  /**
   * Only edit mode 1 is stopped; a missing mediator or view leaves everything unchanged.
   */
  private void stopTextEdit()
  {
    if (this.mainControl.getShapeMediator() != null)
    {
      ShapeView view = this.mainControl.getShapeMediator().getView();
      if ((view != null) && (view.getEditMode() == 1)) {
        view.stopEdit();
      }
    }
  }
}
