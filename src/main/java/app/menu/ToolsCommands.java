/*
 * Dispatches Tools-menu command numbers in perform and controller requests in execute to handlers
 * for spelling, thesaurus, Chinese script conversion, text dialogs, protection, sharing, revisions
 * and options. Many handlers branch on control-state flag 81920 or 65536. When the flag is set,
 * they act on text inside the selected shapes through the shape mediator and SelectionUtil.
 * Otherwise they act on the active spreadsheet view or cell editor. The protection commands stop
 * any shape text edit, open a dialog or change a sheet attribute, and then re-read the result to
 * set the command's state in the action manager.
 */
package app.menu;

import emo.chart.control.ChartAccess;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.thesaurus.ThesaurusDialog;
import emo.commonkit.spell.thesaurus.ThesaurusKit;
import emo.doors.WorkbookDocument;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.net.onlinediscussion.SUtility;
import emo.system.ActionManager;
import emo.system.MessageBox;

import app.revision.RevisionDialog;
import app.autofill.EditorDialog;
import g.a2.b.text.TextStyleData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.GroupShape;
import app.layout4.CommandRunner;
import app.macro.support.tracking.DocumentTracker;
import app.macro.support.EventLog;
import app.shape.draw.SelectionUtil;
import app.sheet.dialog.formula.RangeFormulaDialog;
import app.sheet.dialog.range.RangeParser;
import app.sheet.dialog.review.ProtectSelectionDialog;
import app.sheet.dialog.review.ProtectSharedSheetDialog;
import app.protect.dialog.ProtectSheetDialog;
import app.protect.dialog.ProtectWorkbookDialog;
import app.protect.dialog.RegionDialog;
import app.protect.dialog.RevisionFilterDialog;
import app.protect.dialog.UnprotectDialog;
import app.sheet.dialog.solver.SolverDialog;
import app.sheet.dialog.stats.StatsReportDialog;
import app.sheet.edit2.TrackChanges;
import app.sheet.edit.action.ProtectionUpdater;
import app.sheet.edit.fill.FillHelper;
import app.sheet.edit.ProtectionHandler;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.doc.api.control.DocumentController;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.menu.ChatMenuActions;
import app.options.proofing.OptionDialog;

/**
 * mainControl, used by every method here, is inherited rather than declared in this class, and all
 * state read or changed goes through it.
 */
public class ToolsCommands
  extends ChatMenuActions
  implements DocumentController
{
  /**
   * Picks the spelling target in this order: text in the selected shapes when flag 81920 is set,
   * then the text view of an active CellEditor2, and otherwise a sheet-wide ControlSpelling run on
   * the active SheetView. Recording is switched off for the duration. If it had been on, it is
   * switched back on afterwards and event 0 is logged.
   */
  public void checkSpelling()
  {
    // has remembers whether recording was on, so only a recording session is resumed at the end.
    boolean has = this.mainControl.isRecording();
    if (has) {
      this.mainControl.setRecording(false);
    }
    if (this.mainControl.getControlState().isFlagSet(81920)) {
      TextEditor view = findTextObject(this.mainControl.getShapeMediator().getSelectedObjects());
      if (view != null) {
        view.getActionHandler().checkSpelling(view);
        // Repaints the selected shapes with the flag true after the check, because their text may
        // have changed.
        this.mainControl.getShapeMediator().getView().repaint(this.mainControl.getShapeMediator().getSelectedObjects(), true);
      }
    }
    else if (this.mainControl.getCellEditing().isEditing()) {
      ObjectView rdb = this.mainControl.getCellEditing().getEditor();
      // Only a CellEditor2 exposes a TextEditor. Any other editor is committed before the
      // sheet-wide check, so the pending cell text is in the sheet when ControlSpelling runs.
      if ((rdb instanceof CellEditor2))
      {
        TextEditor view = ((CellEditor2)rdb).getView();
        if (view != null)
        {
          view.getActionHandler().checkSpelling(view);
          ((SheetView)this.mainControl.getActiveView()).updateHoverState();
        }
      }
      else
      {
        ((SheetView)this.mainControl.getActiveView()).commitEdit();
        new ControlSpelling(this.mainControl, this.mainControl.getFrame(), true, (SheetView)this.mainControl.getActiveView());
      }
    }
    else
    {
      // No edit is in progress, so the whole active sheet is checked; the cast requires the active
      // view to be a SheetView.
      new ControlSpelling(this.mainControl, this.mainControl.getFrame(), true, (SheetView)this.mainControl.getActiveView());
    }
    if (has) {
      this.mainControl.setRecording(true);
      EventLog.record(0);
    }
  }
  
  /**
   * Returns the first JalsaLioData editor found, descending into composite objects; null for a
   * null array or when no text object is present.
   */
  private static TextEditor findTextObject(ISolidObject[] selected)
  {
    if (selected == null) {
      return null;
    }
    TextEditor view = null;
    // A composite is ungrouped and searched recursively, and its result is kept in view while the
    // scan continues. A direct JalsaLioData hit returns at once.
    for (ISolidObject object : selected) {
      if (object != null) {
        if (object.isComposite())
        {
          view = findTextObject(SelectionUtil.ungroup(new ISolidObject[] { object }));
        }
        else
        {
          SolidContentInterface content = object.getDataByPointer();
          if ((content instanceof JalsaLioData))
          {
            view = ((JalsaLioData)content).getEditor();
            // attachData is called before the null check, so getEditor must return non-null for
            // any JalsaLioData here.
            view.attachData((JalsaLioData)content);
            if (view != null) {
              return view;
            }
          }
        }
      }
    }
    // Reached only when no direct hit returned; holds the result of the last composite searched,
    // or null.
    return view;
  }
  
  /**
   * Gets the active editor, builds a new ThesaurusKit, opens a ThesaurusDialog on it, and frees
   * the kit once the dialog constructor returns. Recording is paused and restored the same way as
   * in checkSpelling, with event 2 logged.
   */
  public void openThesaurus()
  {
    boolean has = this.mainControl.isRecording();
    if (has) {
      this.mainControl.setRecording(false);
    }
    TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
    
    ThesaurusKit thesaurus = new ThesaurusKit();
    // Without a session no dialog is shown and the method returns at once.
    if (thesaurus.getSession() == null) {
      return;
    }
    new ThesaurusDialog(thesaurus, this.mainControl.getFrame(), true, editor);
    // Each call builds and frees its own kit, so no thesaurus state is kept between calls.
    thesaurus.freeThesaurus();
    
    if (has) {
      this.mainControl.setRecording(true);
      EventLog.record(2);
    }
  }
  
  public void shareWorkbook()
  {
    // Sharing needs an active sheet in the current document; otherwise the message keyed w10423 is
    // shown.
    if (this.mainControl.getDocumentManager().getCurrent().getActiveSheet() != null) {
      SUtility.showShareWorkBook(this.mainControl, this.mainControl.getFrame());
    } else {
      MessageBox.show("w10423");
    }
  }
  
  /**
   * With flag 81920 set, converts the text of the selected shape children. In edit mode 1 with a
   * non-null first child, the live editor converts with code 20. Otherwise, each JalsaLioData
   * child, and each JalsaLioData child one level inside a GroupShape, is converted over its caret
   * range. These conversions run between beginEdit and endEdit on the found editor. Without the
   * flag, FillHelper converts the active sheet.
   */
  public void convertToTraditional()
  {
    if (this.mainControl.getControlState().isFlagSet(81920))
    {
      IShapeMediator mediator = this.mainControl.getShapeMediator();
      ISolidObject[] obj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
      if (obj != null)
      {
        TextEditor m_dfzbEditor = SelectionUtil.findDocument(obj);
        // A selection with no document editor aborts before any conversion, change event or
        // repaint.
        if (m_dfzbEditor == null) {
          return;
        }
        int editMode = mediator.getView().getEditMode();
        // convertToSimplified makes the same choice but passes code 21, so the two codes must stay
        // paired.
        if ((editMode == 1) && (obj[0] != null))
        {
          m_dfzbEditor.getActions().convertChinese(m_dfzbEditor, 20);
        }
        else
        {
          m_dfzbEditor.beginEdit();
          // Only JalsaLioData objects and the direct children of a GroupShape are converted; other
          // children are skipped.
          for (int i = 0; i < obj.length; i++) {
            if ((obj[i].getDataByPointer() instanceof JalsaLioData))
            {
              convertObjectToTraditional(obj[i]);
            }
            else if ((obj[i] instanceof GroupShape))
            {
              ISolidObject[] gpobj = ((GroupShape)obj[i]).getObjects();
              for (int j = 0; j < gpobj.length; j++) {
                if ((gpobj[j].getDataByPointer() instanceof JalsaLioData)) {
                  convertObjectToTraditional(gpobj[j]);
                }
              }
            }
          }
          // The string is the label handed to endEdit for the batch of conversions above.
          m_dfzbEditor.endEdit("简体中文转换为繁体中文");
          
          // ts runs parallel to indexs: only type-9 objects whose SheetViewport reports
          // needsRepaint are copied in, and the other slots stay null.
          ISolidObject[] indexs = mediator.getModel().getCurrentObjects();
          ISolidObject[] ts = new ISolidObject[indexs.length];
          for (int i = 0; i < indexs.length; i++) {
            if ((indexs[i] != null) && (indexs[i].getObjectType() == 9))
            {
              if ((indexs[i].getDataByPointer() instanceof SheetViewport))
              {
                SheetViewport sv = (SheetViewport)indexs[i].getDataByPointer();
                if (sv.needsRepaint()) {
                  ts[i] = indexs[i];
                }
              }
            }
          }
          mediator.getView().repaint(ts, false);
        }
      }
      // The change event covers every selected child, with -1 as its second argument.
      if (obj != null) {
        mediator.fireChangeEvent(obj, -1);
      }
      // Only obj[0] is tested for JalsaLio, so the follow-up command 12 depends on the first
      // selected child.
      if ((obj != null) && (obj[0].isJalsaLio())) {
        CommandRunner.run(this.mainControl, 12, true);
      }
      // The final repaint of the selection runs even when obj was null; only the early return
      // above skips it.
      mediator.getView().repaint(mediator.getSelectedObjects(), false);
    }
    else
    {
      FillHelper.toTraditional(this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
    }
  }
  
  /**
   * Converts the span covered by the object's editor caret. wl[0] is set to 1, wl[1] stays 0, and
   * wl[2] and wl[3] take the model's start and end offsets. For example, a caret spanning offsets
   * 4 to 9 gives wl = {1, 0, 4, 9} before convertChineseRange runs with code 20.
   */
  private void convertObjectToTraditional(ISolidObject object)
  {
    JalsaLioData sa = (JalsaLioData)object.getDataByPointer();
    DocumentModel model = sa.getModel();
    TextEditor dfzb = sa.getEditor();
    TextRun se = dfzb.getCaret();
    long[] wl = new long[4];
    wl[0] = 1L;
    wl[2] = model.getStart(se);
    wl[3] = model.getEnd(se);
    dfzb.getActions().convertChineseRange(dfzb, 20, wl);
  }
  
  /**
   * Follows the same flow as convertToTraditional, but uses code 21 in both convertChinese and
   * convertChineseRange and passes its own endEdit label. The same early return, repaint
   * collection, change event and command 12 follow-up apply.
   */
  public void convertToSimplified()
  {
    if (this.mainControl.getControlState().isFlagSet(81920))
    {
      IShapeMediator mediator = this.mainControl.getShapeMediator();
      ISolidObject[] obj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
      if (obj != null)
      {
        int editMode = mediator.getView().getEditMode();
        TextEditor m_dfzbEditor = SelectionUtil.findDocument(obj);
        if (m_dfzbEditor == null) {
          return;
        }
        if ((editMode == 1) && (obj[0] != null))
        {
          m_dfzbEditor.getActions().convertChinese(m_dfzbEditor, 21);
        }
        else
        {
          m_dfzbEditor.beginEdit();
          for (int i = 0; i < obj.length; i++) {
            if ((obj[i].getDataByPointer() instanceof JalsaLioData))
            {
              convertObjectToSimplified(obj[i]);
            }
            else if ((obj[i] instanceof GroupShape))
            {
              ISolidObject[] gpobj = ((GroupShape)obj[i]).getObjects();
              for (int j = 0; j < gpobj.length; j++) {
                if ((gpobj[j].getDataByPointer() instanceof JalsaLioData)) {
                  convertObjectToSimplified(gpobj[j]);
                }
              }
            }
          }
          m_dfzbEditor.endEdit("繁体中文转换为简体中文");
          
          ISolidObject[] indexs = mediator.getModel().getCurrentObjects();
          ISolidObject[] ts = new ISolidObject[indexs.length];
          for (int i = 0; i < indexs.length; i++) {
            if ((indexs[i] != null) && (indexs[i].getObjectType() == 9))
            {
              if ((indexs[i].getDataByPointer() instanceof SheetViewport))
              {
                SheetViewport sv = (SheetViewport)indexs[i].getDataByPointer();
                if (sv.needsRepaint()) {
                  ts[i] = indexs[i];
                }
              }
            }
          }
          mediator.getView().repaint(ts, false);
        }
      }
      if (obj != null) {
        mediator.fireChangeEvent(obj, -1);
      }
      // As in convertToTraditional, only the first selected child decides whether command 12 runs.
      if ((obj != null) && (obj[0].isJalsaLio())) {
        CommandRunner.run(this.mainControl, 12, true);
      }
      mediator.getView().repaint(mediator.getSelectedObjects(), false);
    }
    else
    {
      FillHelper.toSimplified(this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
    }
  }
  
  /**
   * Builds wl the same way as convertObjectToTraditional, so the caret span from 4 to 9 again
   * gives {1, 0, 4, 9}, and converts it with code 21.
   */
  private void convertObjectToSimplified(ISolidObject object)
  {
    JalsaLioData sa = (JalsaLioData)object.getDataByPointer();
    DocumentModel model = sa.getModel();
    TextEditor dfzb = sa.getEditor();
    TextRun se = dfzb.getCaret();
    long[] wl = new long[4];
    wl[0] = 1L;
    wl[2] = model.getStart(se);
    wl[3] = model.getEnd(se);
    dfzb.getActions().convertChineseRange(dfzb, 21, wl);
  }
  
  /**
   * Maps a menu command number to its handler and returns true when the command is handled here.
   * It returns false for unknown numbers, for 190 when state is not 0 or there is no visible
   * active window, and for 759 when there is no active sheet.
   */
  @Override
  public boolean perform(int cmd, int subcmd, EMenuItem menuItem, int state, int greyed)
  {
    IShapeMediator mediator = this.mainControl.getShapeMediator();
    switch (cmd)
    {
    case 162: 
      checkSpelling();
      return true;
    case 164: 
      doNothing();
      return true;
    case 165: 
      openThesaurus();
      return true;
    case 166: 
      // The revision pane opens only while flag 65536 is set; the command reports as handled
      // either way.
      if (this.mainControl.getControlState().isFlagSet(65536)) {
        showRevisionPane();
      }
      return true;
    case 169: 
      showTextDialog();
      return true;
    case 173: 
      new RevisionDialog(this.mainControl, this.mainControl.getFrame(), true);
      return true;
    case 174: 
      new RevisionFilterDialog(this.mainControl.getFrame(), true, this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
      return true;
    case 176: 
      shareWorkbook();
      return true;
    case 190: 
      // The options dialog opens only for state 0 and only with an active window that is not
      // iconified; any shape text edit is stopped first.
      if (state != 0) {
        return false;
      }
      if ((this.mainControl.getWindowManager().activeWindow != null) && (!this.mainControl.getWindowManager().activeWindow.isIcon()))
      {
        if (mediator != null)
        {
          ShapeView view = this.mainControl.getShapeMediator().getView();
          if ((view != null) && (view.getEditMode() == 1)) {
            view.stopEdit();
          }
        }
        new OptionDialog(this.mainControl, this.mainControl.getFrame(), true, 0, this, -1);
        return true;
      }
      return false;
    case 284: 
      // state 2 repeats the last direction, 0 and 1 choose one and remember it
      if (state == 2)
      {
        // Stored index 0 means traditional and 1 means simplified, which is what the states below
        // store. For example, after state 0 the index is 1, so a later state 2 converts to
        // simplified again.
        if (this.mainControl.getActionManager().getStateIndex(284, -1) == 0) {
          convertToTraditional();
        } else {
          convertToSimplified();
        }
        return true;
      }
      if (state == 0)
      {
        this.mainControl.getActionManager().setState(284, 1);
        convertToSimplified();
        return true;
      }
      // Every state other than 0 and 2 ends here: it stores index 0 and converts to traditional.
      this.mainControl.getActionManager().setState(284, 0);
      convertToTraditional();
      return true;
    case 653: 
    {
      // The cast requires the current document to be a WorkbookDocument.
      SpreadsheetView sv = ((WorkbookDocument)this.mainControl.getDocumentManager().getCurrent()).getActiveSheet();
      new RangeParser(sv);
      return true;
    }
    case 654: 
    {
      SpreadsheetView sv = ((WorkbookDocument)this.mainControl.getDocumentManager().getCurrent()).getActiveSheet();
      new RangeFormulaDialog(sv);
      return true;
    }
    case 659: 
      new StatsReportDialog(this.mainControl, this.mainControl.getFrame()).show();
      return true;
    case 678: 
      new SolverDialog(this.mainControl.getFrame(), ((SheetView)this.mainControl.getActiveView()).getSheet(), true).show();
      return true;
    case 683: 
    {
      // Shape text editing is stopped before any protection dialog opens, as in the other
      // protection commands.
      if (mediator != null)
      {
        ShapeView view = this.mainControl.getShapeMediator().getView();
        if ((view != null) && (view.getEditMode() == 1)) {
          view.stopEdit();
        }
      }
      SpreadsheetView sv = this.mainControl.getDocumentManager().getCurrent().getActiveSheet();
      SheetModel2 sh = sv.getActiveSheet();
      // When isShapeSelected reports true, the command removes protection. Otherwise it opens the
      // shared-sheet or the plain protect dialog, chosen by isShared.
      if (sh.isShapeSelected())
      {
        ProtectionHandler handler = (ProtectionHandler)sh.getOperations(0);
        // Operations slot 0 may be empty, so a ProtectionHandler is created on demand for the
        // sheet.
        if (handler == null) {
          handler = new ProtectionHandler(sh);
        }
        // an empty password unprotects directly, otherwise ask for it
        if (handler.checkPassword("")) {
          handler.unprotect("");
        } else {
          new UnprotectDialog(this.mainControl.getFrame(), sv, true);
        }
        // After unprotecting a shared sheet, control flag 8388608 is set.
        if (sv.getActiveSheet().isShared()) {
          this.mainControl.getControlState().setFlags(8388608);
        }
      }
      else if (sh.isShared())
      {
        new ProtectSharedSheetDialog(this.mainControl.getFrame(), sv);
      }
      else
      {
        new ProtectSheetDialog(this.mainControl.getFrame(), sv);
      }
      // Runs after whichever dialog or direct unprotect happened, so the UI and side panel reflect
      // the new protection.
      ProtectionUpdater.update(this.mainControl);
      if (this.mainControl.sidePanel != null) {
        this.mainControl.sidePanel.refresh(0);
      }
      ActionManager actions = this.mainControl.getActionManager();
      int protectedState;
      // Read again after the dialogs, so state 683 becomes 1 when isShapeSelected still reports
      // true and 0 otherwise.
      if (sh.isShapeSelected())
      {
        this.mainControl.getViewSettings();
        protectedState = 1;
      }
      else
      {
        this.mainControl.getViewSettings();
        protectedState = 0;
      }
      actions.setState(683, protectedState);
      return true;
    }
    case 684: 
      if (mediator != null)
      {
        ShapeView view = this.mainControl.getShapeMediator().getView();
        if ((view != null) && (view.getEditMode() == 1)) {
          view.stopEdit();
        }
      }
      // The side panel is refreshed after the region dialog closes, when a panel exists.
      new RegionDialog(this.mainControl.getFrame(), this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
      if (this.mainControl.sidePanel != null) {
        this.mainControl.sidePanel.refresh(0);
      }
      return true;
    case 694: 
    {
      if (mediator != null)
      {
        ShapeView view = this.mainControl.getShapeMediator().getView();
        if ((view != null) && (view.getEditMode() == 1)) {
          view.stopEdit();
        }
      }
      SpreadsheetView sv = this.mainControl.getDocumentManager().getCurrent().getActiveSheet();
      // Attribute (0, 1, 11) is read as an int[]. Null opens ProtectWorkbookDialog. A non-zero
      // status[1] opens an UnprotectDialog. Zero clears the attribute directly, resets the
      // modified flag and fires a change.
      int[] status = (int[])sv.getAttr(0, 1, 11);
      if (status != null)
      {
        if (status[1] != 0) {
          new UnprotectDialog(this.mainControl.getFrame(), sv, false);
        } else {
          sv.setAttr(0, 1, 11, null);
          this.mainControl.getDesktop().setModified(false);
          sv.fireChanged();
        }
      }
      else {
        new ProtectWorkbookDialog(this.mainControl.getFrame(), sv);
      }
      int[] newStatus = (int[])sv.getAttr(0, 1, 11);
      // The command state becomes 1 if the attribute is still present after the dialog, and 0
      // otherwise.
      this.mainControl.getActionManager().setState(694, newStatus != null ? 1 : 0);
      this.mainControl.getStatus().refresh();
      return true;
    }
    case 746: 
    {
      if (mediator != null)
      {
        ShapeView view = this.mainControl.getShapeMediator().getView();
        if ((view != null) && (view.getEditMode() == 1)) {
          view.stopEdit();
        }
      }
      SpreadsheetView sv = this.mainControl.getDocumentManager().getCurrent().getActiveSheet();
      // Attribute (0, 1, 15) counts as active only when present with a non-zero status[0].
      // status[1] then chooses between an UnprotectDialog and a direct TrackChanges.unshare.
      int[] status = (int[])sv.getAttr(0, 1, 15);
      if ((status != null) && (status[0] != 0))
      {
        if (status[1] != 0) {
          new UnprotectDialog(this.mainControl.getFrame(), sv, "取消共享保护");
        } else {
          TrackChanges.unshare(sv);
        }
      }
      else {
        new ProtectSelectionDialog(this.mainControl.getFrame(), sv, this.mainControl.getActiveView()).show();
      }
      int[] newStatus = (int[])sv.getAttr(0, 1, 15);
      // The state copies status[0] directly, for example {1, 0} gives 1, and falls back to 0 when
      // the attribute is gone.
      this.mainControl.getActionManager().setState(746, newStatus != null ? newStatus[0] : 0);
      this.mainControl.getStatus().refresh();
      return true;
    }
    case 759: 
    {
      SpreadsheetView sv = this.mainControl.getDocumentManager().getCurrent().getActiveSheet();
      if (sv == null) {
        return false;
      }
      SheetModel2 sh = sv.getActiveSheet();
      if (sh == null) {
        return false;
      }
      // Reselects the active cell of the active sheet, returning false when either the view or the
      // sheet is missing.
      sv.getSelectionManager().select(sh, sh.getActiveRow(), sh.getActiveColumn());
      return true;
    }
    case 774: 
      // States 1, 2 and 3 map to select modes 0, 2 and 1; any other state is reported handled with
      // no change.
      if (state == 1)
      {
        this.mainControl.getSheetControl().selectMode(this.mainControl, 0);
        return true;
      }
      if (state == 2)
      {
        this.mainControl.getSheetControl().selectMode(this.mainControl, 2);
        return true;
      }
      if (state == 3)
      {
        this.mainControl.getSheetControl().selectMode(this.mainControl, 1);
        return true;
      }
      return true;
    case 778: 
      // greyed equal to 1 enables the option, and any other value disables it; 779 also refreshes
      // the chart view.
      this.mainControl.getSheetControl().setOptionEnabled(this.mainControl, greyed == 1);
      return true;
    case 779: 
      this.mainControl.getSheetControl().setChartOptionEnabled(this.mainControl, greyed == 1);
      ChartAccess.updateChartView(this.mainControl, true, false, -1, true);
      return true;
    case 780: 
      this.mainControl.getSheetControl().applyIncrease(this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
      // The increase and decrease are logged to DocumentTracker only while recording.
      if (this.mainControl.isRecording()) {
        DocumentTracker.logIncrease();
      }
      return true;
    case 781: 
      this.mainControl.getSheetControl().applyDecrease(this.mainControl.getDocumentManager().getCurrent().getActiveSheet());
      if (this.mainControl.isRecording()) {
        DocumentTracker.logDecrease();
      }
      return true;
    default: 
      return false;
    }
  }
  
  /**
   * Command 164 is routed here and reported handled without any effect.
   */
  public void doNothing() {}
  
  /**
   * Edit mode 2 does nothing; with shapes selected but not in edit, only a single JalsaLio object
   * is formatted, and a group stops the loop.
   */
  public void applyTextFormat(int type)
  {
    IShapeMediator mediator = this.mainControl.getShapeMediator();
    ISolidObject[] obj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
    int editMode = mediator.getView().getEditMode();
    if (editMode == 2) {
      return;
    }
    TextEditor m_dfzbEditor = null;
    // In edit mode 0 with a selection, only a single child is formatted. Other modes, or a null
    // selection, use the editor found from the view.
    if ((editMode == 0) && (obj != null))
    {
      if (obj.length > 1) {
        return;
      }
      if (SelectionUtil.findDocument(obj) == null) {
        return;
      }
      for (int i = 0; i < obj.length; i++) {
        if ((obj[i].getDataByPointer() instanceof JalsaLioData))
        {
          m_dfzbEditor = ((JalsaLioData)obj[i].getDataByPointer()).getEditor();
          m_dfzbEditor.getActions().applyFormat(m_dfzbEditor, type);
        }
        else if ((obj[i] instanceof GroupShape))
        {
          return;
        }
      }
      mediator.getView().repaint(mediator.getSelectedObjects(), false);
    }
    else
    {
      m_dfzbEditor = SelectionUtil.findDocumentFromView(this.mainControl);
      if (m_dfzbEditor == null) {
        return;
      }
      m_dfzbEditor.getActions().applyFormat(m_dfzbEditor, type);
    }
  }
  
  /**
   * With flag 65536 set, an EditorDialog opens bound to the document editor of the selection. This
   * needs edit mode 1 or a non-null first child, and a found editor. Without the flag, the dialog
   * opens with no editor.
   */
  private void showTextDialog()
  {
    if (this.mainControl.getControlState().isFlagSet(65536))
    {
      IShapeMediator mediator = this.mainControl.getShapeMediator();
      ISolidObject[] obj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
      if ((obj != null) && ((mediator.getView().getEditMode() == 1) || (obj[0] != null)))
      {
        TextEditor m_dfzbEditor = SelectionUtil.findDocument(obj);
        if (m_dfzbEditor != null) {
          new EditorDialog(this.mainControl, this.mainControl.getFrame(), true, m_dfzbEditor);
        }
      }
    }
    else
    {
      new EditorDialog(this.mainControl, this.mainControl.getFrame(), true);
    }
  }
  
  /**
   * The revision view is shown only when an active editor exists and the current document allows
   * modification.
   */
  public void showRevisionPane()
  {
    TextEditor view = EditorHelper.getActiveEditor(this.mainControl);
    if ((view != null) && (this.mainControl.getDocumentManager().getCurrent().canModify(this.mainControl))) {
      view.showRevisions(this.mainControl, this);
    }
  }
  
  /**
   * Always returns null. Id 25 applies a TextStyleData to the editor in the view, 37 refreshes the
   * active sheet view, and 77 applies obj as a value to selected shape text.
   */
  @Override
  public Object execute(Object obj, int id, int subID)
  {
    switch (id)
    {
    case 25: 
      return applyFormatting((TextStyleData)obj);
    case 37: 
      ((SheetView)this.mainControl.getActiveView()).refreshIfUnlocked();
      return null;
    case 77: 
      if (this.mainControl.getControlState().isFlagSet(81920))
      {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] obj1 = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        if (obj1 != null)
        {
          TextEditor m_dfzbEditor = SelectionUtil.findDocument(obj1);
          int editMode = mediator.getView().getEditMode();
          if (m_dfzbEditor == null) {
            return null;
          }
          // Only subID 0 acts, and not in edit mode 2; every other subID leaves the text
          // unchanged.
          if (subID == 0)
          {
            if (editMode == 2) {
              return null;
            }
            m_dfzbEditor.getActions().applyValue(m_dfzbEditor, 0, obj);
          }
        }
      }
      return null;
    default: 
      return null;
    }
  }
  
  /**
   * Uses the document editor found from the view and does nothing when there is none; returns null
   * to fit execute.
   */
  private Object applyFormatting(TextStyleData style)
  {
    TextEditor begin = null;
    begin = SelectionUtil.findDocumentFromView(this.mainControl);
    if (begin == null) {
      return null;
    }
    begin.applyStyle(style);
    return null;
  }
}
