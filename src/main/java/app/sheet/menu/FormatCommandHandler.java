/*
 * Handles sheet-side formatting and text-object commands for shapes, charts and text editors.
 * perform and doSpecial dispatch numeric command ids, and most ids follow one four-way protocol
 * driven by flag bits: end a preview, show a preview with auto-update suspended, cancel a running
 * preview and then apply, or apply directly. Ending or cancelling clears the undo manager returned
 * by SheetFormulaUtil.getMenuPreviewUndoManager, and the sheet view's toggle mode is on only while
 * a preview is showing. During many previews an active text editor's state is replaced by that
 * preview undo manager and restored afterwards. Font colour, border and character-format methods
 * first try a selected chart, then branch on the view's edit mode, while onReserved and
 * insertEmptyWordArt build, style, centre and select a new text object reported as one compound
 * undoable edit.
 */
package app.sheet.menu;

import app.attrs.BitMaskUtil;
import emo.chart.control.ChartControl;
import app.jalsalio.JalsaLioData;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.ProxyNode;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.ViewState;
import emo.system.link.ClipItem;

import app.props.ColorScheme;
import sheet.edit.CompoundEdit;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMediator;
import app.common.data.RestrictedObject;
import app.chart.style2.CharacterStyle;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import doc.edit.ShapeEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.format.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextFormatUtils;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.preview.PreviewController;
import app.editor.style.format.FormatUtil;
import app.style2.TextEditUtil;
import app.align.StyleAttributes;
import app.shape.edit.ShapeSelectTask;
import app.shape.edit.ShapeUtils;
import app.fill2.ObjectTaskPane;
import app.layout4.JalsaLioUtil;
import app.macro.support.focus.ControlFocusUtil;
import app.shape.menu.ShapeToolbarMethods;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Spreadsheet specialisation of the shape-menu handler; every method works through the inherited
 * mainControl. perform returns false for ids it does not match, while doSpecial hands unmatched
 * ids to the superclass.
 */
public class FormatCommandHandler extends app.shape.menu.FormatCommandHandler {

	// key < 0 ends a preview, bit 0x40000000 marks a preview, bit 0x20000000 cancels a running preview first
	@Override
	public boolean perform(int id, int value, EMenuItem src, int index, int key) {

		// The active sheet view carries two things the dispatch relies on: isReadOnlyView, which
		// stops the end and preview branches early, and setToggleMode, which is set true while a
		// preview is showing and false when it ends or is cancelled.
		SpreadsheetView view = mainControl.getAppContext().getDocument().getActiveSheet();
		IShapeMediator mediator = mainControl.getActiveMediator();
		// activeMediator keeps the mediator of the current view, while mediator may be replaced by
		// the shape mediator of a text editor found in the selection when that view is editing. If
		// that inner mediator has no selected objects the original is restored, so calls made on
		// mediator fall back to the view's own mediator.
		IShapeMediator activeMediator = mediator;
		if(mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
			TextEditor editor = SelectionUtil.getEditorOf(mediator.getSelectedObjectsAndComment(2));
			if(editor != null) {
				mediator = editor.getShapeMediator();
				if(mediator.getSelectedObjects() == null) {
					mediator = activeMediator;
				}
			}
		}

		// Each case returns true once handled, including when a read-only view makes it stop
		// early, and default returns false. Within each case key < 0 is tested first, so a
		// negative key is treated as ending even if the preview or cancel bit is also set; only
		// the ink-mark path of 367 comes before that test.
		switch(id) {
		// Case 354 shows the protocol repeated below. Ending clears the preview undo manager and
		// turns toggle mode off without applying; previewing turns toggle mode on and applies with
		// auto-update off, then restores the saved flag; cancelling clears the manager, turns
		// toggle mode off and applies; a plain key just applies. The flip uses index + 1, so menu
		// index 0 becomes flip 1.
		case 354:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Preview flips are not followed by command 427, unlike the cancelling and plain
				// branches, which dispatch it after flipping.
				activeMediator.method_flip(index + 1);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				activeMediator.method_flip(index + 1);
				mainControl.getCommands().dispatchCommand(427, false);
			} else {
				activeMediator.method_flip(index + 1);
				mainControl.getCommands().dispatchCommand(427, false);
			}
			return true;
		// Rotation mirrors case 354, going through applyRotation on activeMediator with the
		// unshifted index.
		case 355:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				// Ending a rotation preview also turns JalsaLio editing mode off; no other end
				// branch in perform does this.
				JalsaLioUtil.setEditingMode(mainControl, false);
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyRotation(activeMediator, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyRotation(activeMediator, index);
				mainControl.getCommands().dispatchCommand(427, false);
			} else {
				applyRotation(activeMediator, index);
				mainControl.getCommands().dispatchCommand(427, false);
			}
			return true;
		case 366:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// During an alignment preview the active text editor's state is swapped: the
				// current state is saved and cleared, the preview undo manager is installed as the
				// editor's state, and the saved state is put back after applying. findTextEditor
				// receives mainControl's current active mediator, not the possibly replaced
				// mediator used for applying.
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				applyTextAlignment(mediator, src, id, index, key);
				// If getState returned null, the editor keeps the preview undo manager as its
				// state after this branch.
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyTextAlignment(mediator, src, id, index, key);
			} else {
				applyTextAlignment(mediator, src, id, index, key);
			}
			return true;
		case 367:
			// An ink-mark view takes the index as a mark line style and returns before the key is
			// examined, so no preview, end or read-only handling applies to it.
			if(activeMediator.getView().isInkMark()) {
				activeMediator.setMarkLineStyle(index);
				return true;
			}
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Indexes below 64 are passed on as line widths; in the preview and cancel
				// branches a larger index does nothing at all.
				if(index < 64) {
					mediator.method_formatLineWidth(index);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				if(index < 64) {
					mediator.method_formatLineWidth(index);
				}
			} else if(index < 64) {
				mediator.method_formatLineWidth(index);
			} else {
				mediator.formatAutoShape(true, index);
				ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
				if(panel instanceof ObjectTaskPane) {
					((ObjectTaskPane) panel).setSelectedIndex(index);
					((ObjectTaskPane) panel).refresh();
				}
			}
			return true;
		// Line dash has no index limit: every applying branch passes index straight to
		// method_formatLineDash on mediator.
		case 368:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();

				mainControl.setAutoUpdate(false);
				mediator.method_formatLineDash(index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.method_formatLineDash(index);
			} else {
				mediator.method_formatLineDash(index);
			}
			return true;
		case 369:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				if(index < 64) {
					mediator.method_formatLineArrow(index);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				if(index < 64) {
					mediator.method_formatLineArrow(index);
				}
			} else if(index < 64) {
				mediator.method_formatLineArrow(index);
			} else {
				// Unlike case 367, the large-index auto-shape path here calls activeMediator,
				// while line arrows below 64 go to mediator.
				activeMediator.formatAutoShape(true, index);
				ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
				if(panel instanceof ObjectTaskPane) {
					((ObjectTaskPane) panel).setSelectedIndex(index);
					((ObjectTaskPane) panel).refresh();
				}
			}
			return true;
		case 374:
		case 375:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Ids 374 and 375 share this case; id is passed on so applyTextDirection sees
				// which of the two was chosen.
				applyTextDirection(mediator, id, index, key);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyTextDirection(mediator, id, index, key);
			} else {
				applyTextDirection(mediator, id, index, key);
			}
			return true;
		case 417:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Previews and commits both go through applyWordArtStyle with the command id and
				// index.
				applyWordArtStyle(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyWordArtStyle(mediator, id, index);
			} else {
				applyWordArtStyle(mediator, id, index);
			}
			return true;
		case 418:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 421:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// The preview calls method_wordArtAlignType on mediator directly, while the cancel
				// and plain branches route through applyDrawingCommand with the id.
				mediator.method_wordArtAlignType(index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 422:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// The preview calls method_wordArtPitch(index, 0) directly; the committing
				// branches use applyWordArtPitch instead.
				mediator.method_wordArtPitch(index, 0);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyWordArtPitch(mediator, id, index);
			} else {
				applyWordArtPitch(mediator, id, index);
			}
			return true;
		case 430:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Toggling 3D dispatches command 427 in all three applying branches, including the
				// preview, where it runs while auto-update is still off.
				mediator.method_toggle3D();
				mainControl.getCommands().dispatchCommand(427, false);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.method_toggle3D();
				mainControl.getCommands().dispatchCommand(427, false);
			} else {
				mediator.method_toggle3D();
				mainControl.getCommands().dispatchCommand(427, false);
			}
			return true;
		case 431:
		case 432:
		case 433:
		case 434:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// The four ids map to 3D property numbers 1 to 4 by id - 431 + 1, so id 433 gives
				// property 3.
				mediator.method_setThreeDProperty(id - 431 + 1);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.method_setThreeDProperty(id - 431 + 1);
				// After a committed 3D property change, command 430 is dispatched with true before
				// command 427; the preview dispatches neither.
				mainControl.getCommands().dispatchCommand(430, true);
				mainControl.getCommands().dispatchCommand(427, false);
			} else {
				mediator.method_setThreeDProperty(id - 431 + 1);
				mainControl.getCommands().dispatchCommand(430, true);
				mainControl.getCommands().dispatchCommand(427, false);
			}
			return true;
		// These ids, like 438 to 441 below, hand id and index unchanged to applyDrawingCommand in
		// every applying branch.
		case 435:
		case 436:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 438:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 439:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 440:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 441:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyDrawingCommand(mediator, id, index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyDrawingCommand(mediator, id, index);
			} else {
				applyDrawingCommand(mediator, id, index);
			}
			return true;
		case 442:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// applyThreeDSideColor also receives the menu item and the key itself, so it sees
				// which flag bits were set.
				applyThreeDSideColor(mediator, src, id, index, key);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyThreeDSideColor(mediator, src, id, index, key);
			} else {
				applyThreeDSideColor(mediator, src, id, index, key);
			}
			return true;
		case 966:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				// Picture adjustments 966 to 969 use the same editor state swap as case 366 during
				// their previews; case 970 below does not.
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				mediator.setPredefinedSharpenAndSoften(index);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.setPredefinedSharpenAndSoften(index);
			} else {
				mediator.setPredefinedSharpenAndSoften(index);
			}
			return true;
		case 967:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				mediator.setPredefinedBrightAndContrast(index);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.setPredefinedBrightAndContrast(index);
			} else {
				mediator.setPredefinedBrightAndContrast(index);
			}
			return true;
		case 968:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				mediator.setPredefinedSaturation(index);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.setPredefinedSaturation(index);
			} else {
				mediator.setPredefinedSaturation(index);
			}
			return true;
		case 969:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				mediator.setPredefinedTemperature(index);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.setPredefinedTemperature(index);
			} else {
				mediator.setPredefinedTemperature(index);
			}
			return true;
		// Recolouring previews apply with auto-update off but without swapping any text editor's
		// state.
		case 970:
			if(key < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((key & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				mediator.setPredefinedReColor(index);
				mainControl.setAutoUpdate(auto);
			} else if((key & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				mediator.setPredefinedReColor(index);
			} else {
				mediator.setPredefinedReColor(index);
			}
			return true;

		default:
			return false;
		}
	}

	/**
	 * Unlike perform, doSpecial carries the flag bits inside id, and the switch looks only at its
	 * low 16 bits. Example: id 0x40000000 | 297 casts to short 297 and is a preview, while id
	 * 0x80000129 is negative and also casts to 297, so it ends a preview. Handled ids return this,
	 * case 320 returns Boolean true when a read-only view stops it, and other ids return the
	 * superclass result.
	 */
	@Override
	public Object doSpecial(int id, int code, Object value) {

		SpreadsheetView view = mainControl.getAppContext().getDocument().getActiveSheet();
		short commandId = (short) id;
		switch(commandId) {
		case 297:
			// Ending a fill-effects preview in edit mode 1 calls applyFillEffects with the
			// negative id instead of clearing the preview undo manager; other modes only clear it.
			// Toggle mode is turned off either way, and this case makes no read-only check.
			if(id < 0) {
				if(mainControl.getActiveMediator().getView().getEditMode() == 1) {
					applyFillEffects(value, id);
				} else {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				}
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				applyFillEffects(value, id);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyFillEffects(value, id);
			} else {
				applyFillEffects(value, id);
			}
			return this;

		case 298:
			if(id < 0) {
				// Same end handling as case 297, applied to combo selections; value is cast to
				// EComboItem in every branch that uses it, so it must be one.
				IShapeMediator mediator = mainControl.getActiveMediator();
				if(mediator.getView().getEditMode() == 1) {
					applyComboSelection((EComboItem) value, id);
				} else {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();

					ISolidObject[] selectedObjects = mediator.getSelectedObjectsAndComment(2);
					// For a JalsaLio selection without a product license, ending the preview also
					// leaves JalsaLio editing mode. Every element is null-checked before the first
					// one is read.
					if(selectedObjects != null && selectedObjects.length > 0 && (selectedObjects[0] != null) && selectedObjects[0].isJalsaLio() && !mainControl.getProductInfo().isLicensed())
						JalsaLioUtil.setEditingMode(mainControl, false);
				}
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				applyComboSelection((EComboItem) value, id);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyComboSelection((EComboItem) value, id);
			} else {
				applyComboSelection((EComboItem) value, id);
			}
			return this;

		case 299:
			if(id < 0) {
				if(mainControl.getActiveMediator().getView().getEditMode() == 1) {
					// Case 299 wraps the superclass doSpecial in the same protocol; in edit mode 1
					// the superclass also receives the negative ending id.
					super.doSpecial(id, code, value);
				} else {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				}
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				super.doSpecial(id, code, value);
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				super.doSpecial(id, code, value);
			} else {
				super.doSpecial(id, code, value);
			}
			return this;

		// Fill colour: value must be a Color and code is passed through as the first argument of
		// applyFillColor.
		case 320:
			if(id < 0) {
				if(view.isReadOnlyView()) return true;
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				if(view.isReadOnlyView()) return true;
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				applyFillColor(code, (Color) value, id);
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				applyFillColor(code, (Color) value, id);

				// After a cancelled preview is committed, command 1132's value is updated to -1;
				// the plain branch does not do this.
				mainControl.getCommands().updateCommandValue(1132, -1);
			} else {
				applyFillColor(code, (Color) value, id);
			}
			return this;
		case 322:
			if(id < 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				// An Integer value selects the automatic colour: applyFontColor gets a null colour
				// and auto true, which makes it read the colour from setting (0, 3, 13). Any other
				// value must be a Color and is paired with the view state's colour scheme. This
				// case makes no read-only checks.
				if(value instanceof Integer) {
					applyFontColor(null, code, null, id, true);
				} else {
					applyFontColor((Color) value, code, mainControl.getViewState().colorScheme, id, false);
				}
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				if(value instanceof Integer) {
					applyFontColor(null, code, null, id, true);
				} else {
					applyFontColor((Color) value, code, mainControl.getViewState().colorScheme, id, false);
				}
			} else {
				if(value instanceof Integer) applyFontColor(null, code, null, id, true);
				else applyFontColor((Color) value, code, mainControl.getViewState().colorScheme, id, false);
			}
			return this;

		case 931:
			int arrow = 0;
			// code packs two bytes: the high byte is the format group and the low byte the on/off
			// flag used in edit mode 1. Example: code 0x0401 gives group 4 with flag true, and
			// code 0x0E00 gives group 14 with flag false.
			byte group = (byte) (code >> 8);
			// For groups 4 and 14 the new state toggles the current command value
			if(group == 4 || group == 14) {
				// arrow becomes 1 when the current command value already equals the group, so
				// outside edit mode 1 arrow == 0 is false and the format is switched off; for any
				// other group arrow stays 0 and the format is switched on.
				arrow = (group == mainControl.getCommands().getCommandValue((short) id)) ? 1 : 0;
			}
			// The edit mode is read once at entry, so the end branch and all applying branches
			// decide on the same mode.
			int mode = mainControl.getActiveMediator().getView().getEditMode();
			if(id < 0) {
				if(mode == 1) {
					// Ending in edit mode 1 passes the negative id into setCharFormat, which, when
					// no chart is selected, calls PreviewController.cancel with false and applies
					// nothing.
					setCharFormat((byte) (code >> 8), (byte) code != 0, id);
				} else {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				}
				view.setToggleMode(false);
			} else if((id & 0x40000000) != 0) {
				view.setToggleMode(true);
				boolean auto = mainControl.isAutoUpdate();
				mainControl.setAutoUpdate(false);
				TextEditor edit = findTextEditor(mainControl.getActiveMediator());
				CaretState state = null;
				if(edit != null) {
					state = edit.getState();
					edit.clearState(state);
					edit.setState(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
				}
				if(mode == 1) {
					setCharFormat((byte) (code >> 8), (byte) code != 0, id);
				} else {
					setCharFormat((byte) (code >> 8), (arrow == 0), id);
				}
				if(edit != null && state != null) {
					edit.setState(state);
				}
				mainControl.setAutoUpdate(auto);
			} else if((id & 0x20000000) != 0) {
				SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
				view.setToggleMode(false);

				if(mode == 1) {
					setCharFormat((byte) (code >> 8), (byte) code != 0, id);
				} else {
					setCharFormat((byte) (code >> 8), (arrow == 0), id);
				}
			} else {
				if(mode == 1) setCharFormat((byte) (code >> 8), (byte) code != 0, id);
				else setCharFormat((byte) (code >> 8), (arrow == 0), id);
			}
			return this;

		default:
			// Every other id goes to the superclass with the original id, flag bits included.
			return super.doSpecial(id, code, value);
		}
	}

	/**
	 * Finds the text editor whose state is swapped during previews. A selected chart with fill
	 * mode 0 or more that is ready wins, and its transform is returned before the selection is
	 * checked. Otherwise the result is null when nothing is selected; edit mode 0 yields the
	 * editor component when it is a TextEditor, edit mode 1 the document editor found from the
	 * view, and any other mode null.
	 */
	private TextEditor findTextEditor(IShapeMediator mediator) {

		TextEditor editor = null;

		// For chart objects, support cell editor and chart text editor.
		ShapeEditor chart = ChartUtils.findSelectedChart(mainControl, false, false);
		if(chart != null && chart.getFillMode() >= 0 && chart.isReady()) {
			return chart.getTransform();
		}

		if(mediator.getSelectedObjectsAndComment(2) == null)
			return null;

		int mode = mediator.getView().getEditMode();
		if(mode == 0) {
			Component comp = BorderUtil.findEditorComponent(mainControl, mediator);
			if(comp instanceof TextEditor)
				editor = (TextEditor) comp;
		} else if(mode == 1) {
			editor = SelectionUtil.findDocumentFromView(mainControl);
		}
		return editor;
	}

	/**
	 * Applies a font colour to whatever currently takes text formatting. A null colour is replaced
	 * by setting (0, 3, 13) converted through ColorUtil.toColor. A selected chart with fill mode 0
	 * or more takes the colour and returns: through its text editor when ready, otherwise through
	 * drawText. Otherwise the edit mode chooses the target, and ControlFocusUtil.applyColor
	 * follows when auto-update is on and there is a selection.
	 */
	@Override
	protected void applyFontColor(Color color, int alpha, ColorScheme colorScheme, int key, boolean auto) {
		if(color == null) {
			color = ColorUtil.toColor((Integer) mainControl.getAppContext().getSettingValue(0, 3, 13));
		}

		ShapeEditor chart = ChartUtils.findSelectedChart(mainControl, false, false);
		if(chart != null && chart.getFillMode() >= 0) {
			if(chart.isReady()) {
				TextEditor editor = chart.getTransform();
				if(editor == null)
					return;
				editor.getActionHandler().changeFontColor(editor, color);
			} else {
				// A chart that is not ready gets drawText with type 16 and only the colour filled
				// in; the other arguments are null, -1 or false.
				chart.drawText(null, -1f, false, -1, color, 16);
			}
			return;
		}

		IShapeMediator mediator = mainControl.getActiveMediator();
		ISolidObject[] selections = mediator.getSelectedObjectsAndComment(2);
		if(selections == null)
			return;

		int mode = mediator.getView().getEditMode();
		// In edit mode 0 a fresh AttributeSet2 gets the colour-and-line-style from alpha and the
		// scheme, then the colour, with fill index -1 and a null format fill colour. For an
		// automatic colour the first two are overwritten with -1, null and a null colour. The
		// change event fires even when no editor component was found.
		if(mode == 0) {
			Component c = BorderUtil.findEditorComponent(mainControl, mediator);
			if(c != null) {
				CellFormat attrHost = EditorHelper.getAttributeHost(mainControl, mediator);
				AttributeSet2 set = new AttributeSet2();
				attrHost.setColorAndLineStyle(set, alpha, colorScheme);
				attrHost.setColor(set, color);
				CellAttributes3.setFillIndex(set, -1);
				CellAttributes3.setFormatFillColor(set, null);
				if(auto) {
					attrHost.setColorAndLineStyle(set, -1, null);
					attrHost.setColor(set, null);
				}
				// The set is applied to all selections through the editor component and the
				// mediator's property holder; the final argument is the undo label string.
				EditorHelper.applyStyleSimple(c, selections, set, 0, EditorHelper.getPropertyHolder(mainControl, mediator), "\u5b57\u4f53\u989c\u8272");
			}
			mediator.fireChangeEvent(selections, -1);
		} else if(mode == 2) {
			mainControl.getTextCommands().setFontColor(mainControl, color);
		} else if(mode == 1) {
			// In edit mode 1 a DocumentPane is marked with setInputFlag(true) before setThemeColor
			// receives alpha, the scheme, the colour and the auto flag together.
			TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
			if(editor instanceof DocumentPane)
				((DocumentPane) editor).setInputFlag(true);
			editor.getActionHandler().setThemeColor(editor, alpha, colorScheme, color, auto);
		}
		// The chart path returned earlier, so this focus-colour step only runs for shape and text
		// selections.
		if(mediator.getMainControl().isAutoUpdate() && mediator.getMainControl().hasSelection()) {
			ControlFocusUtil.applyColor(mediator.getMainControl(), color);
		}
	}

	/**
	 * Prepares a newly created text object's attributes. The text size is cleared, then the text
	 * attribute entry is updated in four chained steps: selected, checked, not enabled and style
	 * 3. Each setter returns the library index that the next one takes, and only the final index
	 * is stored on the object. Fill and line attributes are then resolved against the shared
	 * attribute table.
	 */
	private void initWordArtAttributes(TextContent textContent, IShapeMediator shapeMediator, RowSpanElement rowSpanElement, DocumentModel documentModel, ISolidObject object) {
		object.setTextSize(null);

		AttrTable attrTable = object.getShareAttLib();
		int textAttRow = object.getTextAttRow();
		int textAttLib = object.getTextAttLib();
		textAttLib = CellAttributes.setSelected(attrTable, textAttRow, textAttLib, true);
		textAttLib = CellAttributes.setChecked(attrTable, textAttRow, textAttLib, true);
		textAttLib = CellAttributes.setEnabled(attrTable, textAttRow, textAttLib, false);
		textAttLib = CellAttributes.setStyle(attrTable, textAttRow, textAttLib, 3);
		object.setTextAttLib(textAttLib);

		AttrTable shareAttLib = object.getShareAttLib();
		int fillAttRow = object.getFillAttRow();
		int fillAttLib = object.getFillAttLib();
		fillAttLib = object.getFillInfo().resolveAttr(shareAttLib, fillAttRow, fillAttLib, false);
		object.setFillAttLib(fillAttLib);

		int lineOtherLib = object.getLineOtherLib();
		lineOtherLib = object.getLineInfo().resolveAttr(shareAttLib, fillAttRow, lineOtherLib, false);
		object.setLineOtherLib(lineOtherLib);

		// Table, row and index are read back from the object so that checked is set once more on
		// the entry as stored after the steps above.
		shareAttLib = object.getShareAttLib();
		textAttRow = object.getTextAttRow();
		textAttLib = object.getTextAttLib();
		textAttLib = CellAttributes.setChecked(shareAttLib, textAttRow, textAttLib, true);
		object.setTextAttLib(textAttLib);
	}

	/**
	 * Builds the character style for new text: font size 54 for both regular and complex scripts
	 * is merged into srcAttr through cellFormat, fill attributes chosen by key are produced by
	 * ShapeToolbarMethods, and FormatUtil combines both against the document's editor.
	 */
	protected AttributeSet2 createWordArtStyle(AttributeSet2 srcAttr, CellFormat cellFormat, DocumentModel documentModel, int key) {
		CharacterStyle characterStyle = new CharacterStyle();
		characterStyle.applyFontSizeInt(54);
		characterStyle.applyComplexFontSizeInt(54);

		srcAttr = EditorHelper.applyAttributes(cellFormat, srcAttr, characterStyle);
		StyleAttributes styleAttributes = ShapeToolbarMethods.populateFillAttr(new StyleAttributes(), key, false);
		return FormatUtil.formatStyle(documentModel.getEditor(), srcAttr, styleAttributes);
	}

	/**
	 * Inserts a new text object holding only placeholder text. If any selected object's data is a
	 * RestrictedObject, a message is shown and nothing is created. Otherwise the selection is
	 * cleared, an editor, element and content are created for the active cell sheet's node, the
	 * object is initialised, filled and styled, and one compound edit holding the added object is
	 * reported. The object ends up selected and in edit mode with all its text selected.
	 */
	private void insertEmptyWordArt(SpreadsheetView view, SheetView sheetView, IShapeMediator shapeMediator, int key) {

		ISolidObject[] selections = shapeMediator.getSelectedObjects();
		if(selections != null) {
			for(int i = 0; i < selections.length; ++i) {
				if(selections[i].getDataByPointer() instanceof RestrictedObject) {
					MessageBox.show("w11992");
					return;
				}
			}
		}

		shapeMediator.deSelectAll();

		ProxyNode proxyNode = (ProxyNode) shapeMediator.getActiveCellSheet().getNode();
		// The same type 12 is passed to the editor here and to the element and TextContent created
		// below.
		TextEditor editor = EditorHelper.getNavigationService().createEditor(proxyNode, 12);
		DocumentModel documentModel = editor.getModel();
		CellFormat cellFormat = documentModel.getEditor();
		RowSpanElement rowSpanElement = (RowSpanElement) BitMaskUtil.createElement(documentModel, documentModel.getDocumentFor(12), 12);

		TextContent textContent = new TextContent(rowSpanElement, null, proxyNode.getSheetData().getSheetName(), proxyNode, 12);
		ISolidObject object = shapeMediator.getSolidObject(textContent);

		initWordArtAttributes(textContent, shapeMediator, rowSpanElement, documentModel, object);

		// Editing starts here, before the text is inserted, and starts again after the object is
		// selected further down.
		shapeMediator.getView(textContent.activeEditor()).beginEdit(object);

		if((shapeMediator.getAppType() == 0) && (object != null))
			object.setCellPosition(1);

		editor.insertString(textContent.getStartOffset(), "\u8bf7\u5728\u6b64\u653e\u7f6e\u60a8\u7684\u6587\u5b57", null);

		// set font and font size
		EditorHelper.applyStyleOp(textContent, createWordArtStyle(new AttributeSet2(), cellFormat, documentModel, key), 0);

		// A second style pass sets format id 1 on a fresh attribute set and applies it with
		// operation 1, after the character style pass with operation 0.
		AttributeSet2 formatAttr = new AttributeSet2();
		textContent.activeEditor().getModel().getEditor().setFormatId(formatAttr, 1);
		EditorHelper.applyStyleOp(textContent, formatAttr, 1);

		// add undoable edit
		CompoundEdit compoundEdit = new CompoundEdit();
		// Only addObject goes into the compound edit; the text insertion and styling steps are not
		// added to it.
		compoundEdit.add(shapeMediator.getModel().addObject(object));
		compoundEdit.end();
		// layout cell editor
		placeObjectInView(textContent.activeEditor(), sheetView, shapeMediator, object);

		shapeMediator.select(object, true, false);
		shapeMediator.getView(textContent.activeEditor()).beginEdit(object);

		// The caret runs from the content's start offset to its end offset, so the whole
		// placeholder is selected.
		textContent.activeEditor().getCaret().setPosition(textContent.getStartOffset());
		textContent.activeEditor().getCaret().extendTo(textContent.getEndOffset(), true);
		// Sheet flag 8388608 is added and command values 20 and 21 are set to -65537 before the
		// state is synchronised; both paths in onReserved repeat these steps.
		mainControl.getSheetState().addFlags(8388608);
		mainControl.getCommands().setCommandValue(20, -65537);
		mainControl.getCommands().setCommandValue(21, -65537);

		shapeMediator.synchronizeState(object);
		// The undo label is a fixed string, the same one onReserved uses.
		shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u63d2\u5165\u827a\u672f\u5b57");
	}

	/**
	 * Places an object centred in the visible rectangle. The object's data must be a TextContent;
	 * its layout is refreshed and the view bounds updated first, so width and height are current.
	 * A ChartMediator supplies its own bounds and the sheet zoom; any other mediator must be a
	 * CommentShape and uses its cell rectangle at zoom 1.
	 */
	private void placeObjectInView(TextEditor textEditor, SheetView sheetView, IShapeMediator shapeMediator, ISolidObject object) {
		((TextContent) object.getDataByPointer()).refreshLayout();

		ShapeUtils.updateViewBounds(object, shapeMediator.getView(textEditor));
		float width = object.getWidth();
		float height = object.getHeight();
		float zoom = 1f;
		Rectangle2D cellRect;
		if(shapeMediator instanceof ChartMediator) {
			cellRect = ((ChartMediator) shapeMediator).getBounds();
			zoom = sheetView.getZoom();
		} else {
			cellRect = ((CommentShape) shapeMediator).getCellRectangle();
		}
		double px = cellRect.getX();
		double py = cellRect.getY();
		double pw = cellRect.getWidth();
		double ph = cellRect.getHeight();
		// center the object in the visible rectangle
		float w1 = (float) (px + (pw - width * zoom) / 2.0);
		float h1 = (float) (py + (ph - height * zoom) / 2.0);

		// Example with zoom 2, rectangle x 0 and width 400, object width 100: w1 = 0 + (400 - 200)
		// / 2 = 100, and 100 + 100 does not pass 400, so no correction and x1 = 100 / 2 = 50. The
		// overflow tests add the unscaled size, while the correction subtracts the scaled size.
		if((w1 + width) > (px + pw))
			w1 = (float) (px + pw - width * zoom);
		if((h1 + height) > (py + ph))
			h1 = (float) (py + ph - height * zoom);

		// Negative positions are clamped to 0; others are divided by zoom so setBounds receives
		// unscaled coordinates together with the unchanged width and height.
		float x1 = w1 < 0 ? 0 : w1 / zoom;
		float y1 = h1 < 0 ? 0 : h1 / zoom;
		object.setBounds(x1, y1, width, height);
	}

	/**
	 * Creates a new styled text object from existing text, using key for its fill style. With
	 * exactly one selected child whose data, or a group member's data, is a TextContent, that text
	 * is copied into the new object; with one other child, a placeholder object is inserted.
	 * Otherwise, when the chart is in one of the listed fill modes, the chart's text is used, and
	 * in all remaining cases a placeholder object is inserted.
	 */
	@Override
	public void onReserved(int key) {

		IShapeMediator shapeMediator = mainControl.getActiveMediator();
		// Without an active mediator or a view nothing happens.
		if((shapeMediator == null) || (shapeMediator.getView() == null))
			return;
		SpreadsheetView view = mainControl.getAppContext().getDocument().getActiveSheet();
		SheetView sheetView = (SheetView) mainControl.getActiveView();
		// Check whether inserted into chart.
		ChartControl chart = null;
		// From a chart, the sheet's shape controller takes over as shapeMediator, and the chart
		// control is the parent of that controller's view, which must be a ChartCanvas.
		if(shapeMediator instanceof ChartMediator) {
			shapeMediator = sheetView.getShapeController();
			chart = (ChartControl) ((ChartCanvas) shapeMediator.getView()).getParent();
		}

		// The text path needs exactly one selected child; with none or several, only the chart
		// test further down can apply.
		ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(shapeMediator.getSelectedObjects());
		if(children != null && children.length == 1) {
			ISolidObject object = children[0];
			if(object != null && object.isGroup()) {
				ISolidObject objects[] = object.getObjects();
				// For a group, the loop keeps the last member whose data is a TextContent; if none
				// matches, the group object itself is tested next.
				for(int i = 0; objects != null && i < objects.length; i++) {
					if(objects[i].getDataByPointer() instanceof TextContent)
						object = objects[i];
				}
			}
			if(object.getDataByPointer() instanceof TextContent) {
				long[] range = new long[2];
				TextContent textContent = (TextContent) object.getDataByPointer();

				long editStartTime = -1L, editEndTime = -1L;
				TextEditor editor;
				if(textContent.isEditing()) { // Get text snippet while editing
					editor = textContent.activeEditor();
					// Indexes 2 and 3 of the selection ranges give the selected span; they are
					// also kept as the range recorded in the undo task and stay -1 when not
					// editing. A collapsed selection copies the whole text instead.
					long[] rangeOfSelection = editor.getSelectionRanges();
					editStartTime = range[0] = rangeOfSelection[2];
					editEndTime = range[1] = rangeOfSelection[3];
					if(range[0] == range[1]) { // If nothing selected
						// use whole text
						range[0] = textContent.getStartOffset();
						range[1] = textContent.getEndOffset();
					}
				} else {
					editor = (TextEditor) textContent.getEditor();
					range[0] = textContent.getStartOffset();
					range[1] = textContent.getEndOffset();
				}
				if(editor == null) {
					return;
				}
				DocumentModel model = editor.getModel();
				CellFormat cellFormat = model.getEditor();

				// Fallback text, inserted only when the range ends up empty.
				String text = "\u8bf7\u5728\u6b64\u653e\u7f6e\u60a8\u7684\u6587\u5b57";
				// Trailing carriage returns, line feeds and single spaces are dropped one at a
				// time, never past range[0]. Example: range 0..3 over "ab\n" reads "\n", moves the
				// end to 2, reads "b" and stops, giving 0..2. If every character is dropped the
				// range becomes empty and the placeholder is inserted below.
				if((range[1] - 1L) >= range[0]) {
					// drop trailing line breaks and spaces
					String last = textContent.getTextRange(range[1] - 1L, range[1]);
					if(last != null) {
						char c = last.charAt(0);
						while((c == '\r') || (c == '\n') || last.equals(" ")) {
							range[1] -= 1L;
							if(range[1] == range[0])
								break;
							last = textContent.getTextRange(range[1] - 1L, range[1]);
							if(last != null)
								c = last.charAt(0);
						}
					}
					if(range[1] < range[0]) {
						range[1] = range[0];
					}
				}
				// The span is copied while the source editor is still active; editing is stopped
				// and all objects deselected only afterwards.
				ClipItem item = ClipSession.ClipHelper.copySelection(editor, range);
				shapeMediator.getView(editor).stopEdit();
				// AppOptions stays locked from here until the paste into the new object has
				// finished.
				AppOptions.setLocked(true);
				shapeMediator.deSelectAll();

				ProxyNode proxyNode = (ProxyNode) shapeMediator.getActiveCellSheet().getNode();
				RowSpanElement rowSpanElement = (RowSpanElement) BitMaskUtil.createElement(model, model.getDocumentFor(12), 12);
				TextContent newTextContent = new TextContent(rowSpanElement, null, proxyNode.getSheetData().getSheetName(), proxyNode, 12);
				ISolidObject newObject = shapeMediator.getSolidObject(newTextContent);

				initWordArtAttributes(newTextContent, shapeMediator, rowSpanElement, model, newObject);

				shapeMediator.getView(newTextContent.activeEditor()).beginEdit(newObject);
				long offset = newTextContent.getContent().getStartPosition(model);
				// ClipHelper.pasting is true only around pasteInto and is reset in finally even if
				// the paste throws; the clip item is disposed after a completed paste.
				try {
					ClipHelper.pasting = true;
					ClipSession.ClipHelper.pasteInto(newTextContent.activeEditor(), item, new long[] { offset, offset });
					if(item != null) {
						item.dispose();
					}
				} finally {
					ClipHelper.pasting = false;
				}
				AppOptions.setLocked(false);
				// select text
				model.setSelection(ClipUtils.toSelection(new ISolidObject[] { newObject }));
				// With an empty range the placeholder is inserted through the source editor at the
				// new content's start offset.
				if(range[0] == range[1]) // there is no selection
					editor.insertString(newTextContent.getStartOffset(), text, null);
				// For JalsaLio, the placeholder text is stored on the new content as well.
				if(object.isJalsaLio()) {
					newTextContent.setPlaceholder(text);
				}

				newObject.setSelected(shapeMediator.getView(), true);

				// set font and font size
				EditorHelper.applyStyleOp(newTextContent, createWordArtStyle(new AttributeSet2(), cellFormat, model, key), 0);

				AttributeSet2 formatAttr = new AttributeSet2();
				newTextContent.activeEditor().getModel().getEditor().setFormatId(formatAttr, 1);
				EditorHelper.applyStyleOp(newTextContent, formatAttr, 1);

				CompoundEdit compoundEdit = new CompoundEdit();
				compoundEdit.add(shapeMediator.getModel().addObject(newObject));
				// The compound edit holds the added object plus a ShapeSelectTask for the source
				// object with the recorded edit range, so both are reported as one undoable edit.
				compoundEdit.add(new ShapeSelectTask(object, shapeMediator.getView(), true, editStartTime, editEndTime));
				compoundEdit.end();
				// layout cell editor
				placeObjectInView(newTextContent.activeEditor(), sheetView, shapeMediator, newObject);

				shapeMediator.select(newObject, true, false);
				shapeMediator.getView(newTextContent.activeEditor()).beginEdit(newObject);

				newTextContent.activeEditor().getCaret().setPosition(newTextContent.getStartOffset());
				newTextContent.activeEditor().getCaret().extendTo(newTextContent.getEndOffset(), true);
				mainControl.getSheetState().addFlags(8388608);
				mainControl.getCommands().setCommandValue(20, -65537);
				mainControl.getCommands().setCommandValue(21, -65537);

				shapeMediator.synchronizeState(newObject);
				shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u63d2\u5165\u827a\u672f\u5b57");

			} else {
				// insert word art without text snippet
				insertEmptyWordArt(view, sheetView, shapeMediator, key);
			}
		} else if(chart != null && (chart.getFillMode() == 7 || chart.getFillMode() == 8 || chart.getFillMode() == 9
				|| chart.getFillMode() == 15 || chart.getFillMode() == 16 || chart.getFillMode() == 22
				|| chart.getFillMode() == 23 || chart.getFillMode() == 24 || chart.getFillMode() == 25
				|| chart.getFillMode() == 29 || chart.getFillMode() == 34)) {
			// Chart text path: when the chart is not ready, its text leaf's text is used with one
			// trailing line feed removed, so "Title\n" becomes "Title"; when it is ready, the
			// placeholder is used instead.
			boolean isEditing = chart.isReady();
			TextLeaf leaf = chart.getTransform();
			String text = "\u8bf7\u5728\u6b64\u653e\u7f6e\u60a8\u7684\u6587\u5b57";
			if(!isEditing) {
				text = leaf.getText();
				if(text.endsWith("\n")) {
					text = text.substring(0, text.length() - 1);
				}
			}
			// This path creates its own type-12 editor, so nothing is copied through the clipboard
			// and no ShapeSelectTask is recorded; the steps from creation to reporting follow the
			// same order as in insertEmptyWordArt.
			ProxyNode proxyNode = (ProxyNode) shapeMediator.getActiveCellSheet().getNode();
			TextEditor editor = EditorHelper.getNavigationService().createEditor(proxyNode, 12);
			DocumentModel model = editor.getModel();
			CellFormat format = model.getEditor();
			shapeMediator.getView(editor).stopEdit();
			AppOptions.setLocked(true);
			shapeMediator.deSelectAll();
			RowSpanElement element = (RowSpanElement) BitMaskUtil.createElement(model, model.getDocumentFor(12), 12);
			TextContent content = new TextContent(element, null, proxyNode.getSheetData().getSheetName(), proxyNode, 12);
			ISolidObject newObject = shapeMediator.getSolidObject(content);

			initWordArtAttributes(content, shapeMediator, element, model, newObject);

			shapeMediator.getView(content.activeEditor()).beginEdit(newObject);
			editor.insertString(content.getStartOffset(), text, null);
			newObject.setSelected(shapeMediator.getView(), true);

			EditorHelper.applyStyleOp(content, createWordArtStyle(new AttributeSet2(), format, model, key), 0);
			AttributeSet2 charAtt = new AttributeSet2();
			content.activeEditor().getModel().getEditor().setFormatId(charAtt, 1);
			EditorHelper.applyStyleOp(content, charAtt, 1);

			CompoundEdit compoundEdit = new CompoundEdit();
			compoundEdit.add(shapeMediator.getModel().addObject(newObject));
			compoundEdit.end();

			placeObjectInView(content.activeEditor(), sheetView, shapeMediator, newObject);

			shapeMediator.select(newObject, true, false);
			shapeMediator.getView(content.activeEditor()).beginEdit(newObject);

			content.activeEditor().getCaret().setPosition(content.getStartOffset());
			content.activeEditor().getCaret().extendTo(content.getEndOffset(), true);
			mainControl.getSheetState().addFlags(8388608);
			mainControl.getCommands().setCommandValue(20, -65537);
			mainControl.getCommands().setCommandValue(21, -65537);

			shapeMediator.synchronizeState(newObject);
			shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u63d2\u5165\u827a\u672f\u5b57");
		} else {
			// insert word art without text snippet
			insertEmptyWordArt(view, sheetView, shapeMediator, key);
		}
	}

	/**
	 * Collects initial text for a new object and asks the active mediator to create it. Text is
	 * taken from the editor selection or JalsaLio content only for exactly one ungrouped selected
	 * object, is replaced by the container editor's whole text when that editor has type 11, and
	 * is trimmed in each case. An empty result is passed as null: a selection of two spaces trims
	 * to "" and becomes null.
	 */
	@Override
	public void insertWordArt() {
		String text = null;
		IShapeMediator mediator = mainControl.getActiveMediator();
		ShapeView view = mediator.getView();
		int mode = view.getEditMode();
		// Text is collected only for a single ungrouped selection: from the editor's selection, or
		// from JalsaLio content. The snippet is limited by the value 200.
		if(mainControl.getSelectionState().selectSize == 1 && !mainControl.getSelectionState().groupObject) {
			if(mediator != null && view != null && view.getEditor() != null) {
				TextEditor editor = (TextEditor) view.getEditor();
				long start = editor.getSelectionStart();
				long length = editor.getSelectionEnd() - start;
				text = EditorHelper.getTextSnippetFiltered(editor.getModel(), start, length, 200);
			} else {
				ISolidObject[] objects = mediator.getSelectedObjects();
				if(objects != null && objects.length > 0) {
					ISolidObject object = mediator.getSelectedObjects()[0];
					if(object != null && object.getDataByPointer() instanceof JalsaLioData) {
						text = TextFormatUtils.getContentText(mediator.getActiveCellSheet(), (JalsaLioData) object.getDataByPointer());
					}
				}
			}
			if(text != null)
				text = text.trim();
		}
		// The type-11 container text takes precedence over anything collected above, even when the
		// single-selection test failed.
		TextEditor containerEditor = SelectionUtil.findDocumentFromView(mainControl);
		if((containerEditor != null) && containerEditor.getEditorType() == 11) {
			text = containerEditor.getText();
			if(text != null)
				text = text.trim();
		}
		// In edit mode 1 editing is stopped before creation unless the view's app type is 3.
		if((mode == 1) && (mediator.getView() != null) && (mediator.getView().getAppType() != 3))
			mediator.getView().stopEdit();
		mediator.getWordArtObject("".equals(text) ? null : text);
	}

	/**
	 * Applies underline or border settings chosen by mode: 1 clears, 2 sets the line type, 3 sets
	 * type and colour, 4 sets the colour. The values go into both index, colour and scheme slots
	 * of the shared ViewState before applying, which later mode-4 calls read through index1. A
	 * selected chart with fill mode 0 or more takes the request and returns; otherwise the target
	 * follows the view's edit mode.
	 */
	@Override
	protected void applyBorder(int lineType, Color color, int key, ColorScheme colorScheme, int mode, int key2) {
		SpreadsheetView view = mainControl.getAppContext().getDocument().getActiveSheet();
		ShapeEditor chart = ChartUtils.findSelectedChart(mainControl, false, false);
		ViewState viewState = mainControl.getViewState();
		if(chart != null && chart.getFillMode() >= 0) {
			// A chart only acts on committed keys: negative and preview keys are ignored, and a
			// chart that is not ready has its selection cleared afterwards.
			if(key2 >= 0 && (key2 & 0x40000000) == 0) {
				if(mode == 2) {
					viewState.index1 = lineType;
					viewState.index2 = lineType;
				} else if(mode == 3) {
					viewState.index1 = lineType;
					viewState.index2 = lineType;
					viewState.color1 = color;
					viewState.color2 = color;
					viewState.colorIndex1 = key;
					viewState.colorIndex2 = key;
					viewState.scheme1 = colorScheme;
					viewState.scheme2 = colorScheme;
				} else if(mode == 4) {
					viewState.color1 = color;
					viewState.color2 = color;
					viewState.colorIndex1 = key;
					viewState.colorIndex2 = key;
					viewState.scheme1 = colorScheme;
					viewState.scheme2 = colorScheme;
				}

				// Mode 1 removes the border with type 0, no colour, index -1 and no scheme; modes
				// 2 to 4 are handled by the chain below.
				if(mode == 1)
					setBorder(0, null, -1, null, key2);
				if(mode == 2) {
					setUnderlineType(lineType, key2);
				} else if(mode == 3) {
					setBorder(lineType, color, key, colorScheme, key2);
				} else if(mode == 4) {
					// Mode 4 with no line type stored in index1 draws border type 2 in the new
					// colour; once a type is stored, only the underline colour changes. Example:
					// after a mode 3 call with lineType 5, index1 is 5 and a following mode 4 call
					// goes to setUnderlineColor.
					if(viewState.index1 == 0) {
						setBorder(2, color, key, colorScheme, key2);
					} else
						setUnderlineColor(color, key, colorScheme, key2);
				}
				if(!chart.isReady())
					chart.clearSelection();
			}
			return;
		}

		// For shapes a missing selection stops here before ViewState is touched; past this point
		// ViewState is updated for every key2, previews included.
		IShapeMediator mediator = mainControl.getActiveMediator();
		ISolidObject[] selections = mediator.getSelectedObjectsAndComment(2);
		if(selections == null)
			return;

		if(mode == 2) {
			viewState.index1 = lineType;
			viewState.index2 = lineType;
		} else if(mode == 3) {
			viewState.index1 = lineType;
			viewState.index2 = lineType;
			viewState.color1 = color;
			viewState.color2 = color;
			viewState.colorIndex1 = key;
			viewState.colorIndex2 = key;
			viewState.scheme1 = colorScheme;
			viewState.scheme2 = colorScheme;
		} else if(mode == 4) {
			viewState.color1 = color;
			viewState.color2 = color;
			viewState.colorIndex1 = key;
			viewState.colorIndex2 = key;
			viewState.scheme1 = colorScheme;
			viewState.scheme2 = colorScheme;
		}

		// Edit mode 0 wraps modes 2 to 4 in the same preview protocol as perform, while mode 1
		// clears the border directly without it.
		int type = mediator.getView().getEditMode();
		if(type == 0) {
			if(mode == 1)
				setBorder(0, null, -1, null, key2);
			if(mode == 2) {
				if(key2 < 0) {
					if(view.isReadOnlyView()) return;
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);
				} else if((key2 & 0x40000000) != 0) {
					if(view.isReadOnlyView()) return;
					view.setToggleMode(true);
					boolean auto = mainControl.isAutoUpdate();
					mainControl.setAutoUpdate(false);
					setUnderlineType(lineType, key2);
					mainControl.setAutoUpdate(auto);
				} else if((key2 & 0x20000000) != 0) {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);

					setUnderlineType(lineType, key2);
				} else {
					setUnderlineType(lineType, key2);
				}
			} else if(mode == 3) {
				if(key2 < 0) {
					if(view.isReadOnlyView()) return;
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);
				} else if((key2 & 0x40000000) != 0) {
					if(view.isReadOnlyView()) return;
					view.setToggleMode(true);
					boolean auto = mainControl.isAutoUpdate();
					mainControl.setAutoUpdate(false);
					setBorder(lineType, color, key, colorScheme, key2);
					mainControl.setAutoUpdate(auto);
				} else if((key2 & 0x20000000) != 0) {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);

					setBorder(lineType, color, key, colorScheme, key2);
				} else {
					setBorder(lineType, color, key, colorScheme, key2);
				}
			} else if(mode == 4) {
				if(key2 < 0) {
					if(view.isReadOnlyView()) return;
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);
				} else if((key2 & 0x40000000) != 0) {
					if(view.isReadOnlyView()) return;
					view.setToggleMode(true);
					boolean auto = mainControl.isAutoUpdate();
					mainControl.setAutoUpdate(false);
					if(viewState.index1 == 0) {
						setBorder(2, color, key, colorScheme, key2);
					} else
						setUnderlineColor(color, key, colorScheme, key2);
					mainControl.setAutoUpdate(auto);
				} else if((key2 & 0x20000000) != 0) {
					SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).clear();
					view.setToggleMode(false);

					if(viewState.index1 == 0) {
						setBorder(2, color, key, colorScheme, key2);
					} else
						setUnderlineColor(color, key, colorScheme, key2);
				} else {
					if(viewState.index1 == 0) {
						setBorder(2, color, key, colorScheme, key2);
					} else
						setUnderlineColor(color, key, colorScheme, key2);
				}
			}
		} else {
			// Edit mode 2 routes each mode to the text commands and ignores key2; mode 1 there
			// turns line mode off.
			if(type == 2) {
				if(mode == 1) {
					mainControl.getTextCommands().setLineMode(mainControl, false);
				} else if(mode == 2) {
					mainControl.getTextCommands().setLineWidth(mainControl, lineType);
				} else if(mode == 3) {
					mainControl.getTextCommands().setLineStyle(mainControl, lineType, color);
				} else if(mode == 4) {
					mainControl.getTextCommands().setLineColor(mainControl, color);
				}
			} else if(type == 1) {
				// In edit mode 1 clearing removes the underline rather than the border, and mode 4
				// always changes the underline colour without checking index1; no preview handling
				// applies here.
				if(mode == 1)
					setUnderlineType(0, key2);
				if(mode == 2) {
					setUnderlineType(lineType, key2);
				} else if(mode == 3) {
					setBorder(lineType, color, key, colorScheme, key2);
				} else if(mode == 4) {
					setUnderlineColor(color, key, colorScheme, key2);
				}
			}
		}
	}

	/**
	 * Sets or clears one character format, chosen by style, on the current target. A selected
	 * chart with fill mode 0 or more handles committed keys only and then returns. Shapes need a
	 * selection and then branch on the view's edit mode and on mainControl.activeMode.
	 */
	@Override
	protected void setCharFormat(int style, boolean format, int key) {
		// Only the low byte becomes the action, e.g. style 0x0104 gives action 4; edit mode 2
		// passes the full style to setFontStyle instead.
		byte action = (byte) style;

		ShapeEditor chart = ChartUtils.findSelectedChart(mainControl, false, false);
		if(chart != null && chart.getFillMode() >= 0) {
			if(key >= 0 && (key & 0x40000000) == 0) {
				if(chart.isReady()) {
					TextEditor editor = chart.getTransform();
					// A ready chart edits through its text editor, and nothing happens when that
					// editor is missing or the action is 13.
					if(editor == null || action == 13)
						return;

					editor.getActionHandler().setCharStyle(editor, action, format);
				} else {
					// map the character action to the chart text type
					int type = -1;
					// Actions 4 to 11 map to chart types 8 to 15 (action + 4), 13 to 19 and 14 to
					// 18; any other action gives -1. Example: action 6 draws type 10. The chart
					// selection is cleared after drawing.
					switch(action) {
					case 4:
						type = 8;
						break;
					case 5:
						type = 9;
						break;
					case 6:
						type = 10;
						break;
					case 7:
						type = 11;
						break;
					case 8:
						type = 12;
						break;
					case 9:
						type = 13;
						break;
					case 10:
						type = 14;
						break;
					case 11:
						type = 15;
						break;
					case 13:
						type = 19;
						break;
					case 14:
						type = 18;
						break;
					default:
						break;
					}
					chart.drawText(null, -1f, format, -1, null, type);
					chart.clearSelection();
				}
			}
			return;
		}

		IShapeMediator mediator = mainControl.getActiveMediator();
		ISolidObject[] selections = mediator.getSelectedObjectsAndComment(2);
		if(selections == null)
			return;

		int curActiveMode = mainControl.activeMode;
		int mode = mediator.getView().getEditMode();
		if(mode == 0) {
			// With activeMode 1 or 3 the active editor, which must be a DocumentPane, goes through
			// PreviewController: a negative key calls cancel with false, a preview key previews at
			// the cursor, and a cancel-first key calls cancel with true before the style is
			// applied.
			if(curActiveMode == 1 || curActiveMode == 3) {
				TextEditor editor = EditorHelper.getActiveEditor(mainControl);
				if(key < 0) {
					PreviewController.cancel((DocumentPane) editor, false);
				} else if((key & 0x40000000) != 0) {
					PreviewController.previewLineSpacing((DocumentPane) editor, editor.getCursor(), action, format);
				} else {
					if((key & 0x20000000) != 0) {
						PreviewController.cancel((DocumentPane) editor, true);
					}

					// BorderUtil.applyCharStyle receives the foreground colour and its auto flag
					// from the current character style, or null and false when there is none.
					AttributeSet2 set = new AttributeSet2();
					CharacterStyle charStyle = (CharacterStyle) EditorHelper.getStyleManager().getCharStyle(mediator);
					Color color = null;
					boolean auto = false;
					if(charStyle != null) {
						color = charStyle.getForeground();
						auto = charStyle.isForegroundAuto();
					}
					set = BorderUtil.applyCharStyle(editor.getModel(), set, action, format, color, auto);
					EditorHelper.applyStyleSimple(editor, selections, set, 0, editor.getState(), "\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");

					// Action 12 on an unlocked, non-JalsaLio object with layout type 6 deselects
					// the shape and moves the text selection to the computed border.
					if((action == 12) && (!mainControl.getSelectionState().isLocked(mainControl))) {
						if((!editor.isCaretStyleF()) && (selections[0] != null) && (selections[0].getLayoutType() == 6) && (!(selections[0].getDataByPointer() instanceof JalsaLioData))) {
							mediator.deSelectAll();
							editor.getCaret().setSelectionBounds(BorderUtil.computeBorder(editor.getModel(), selections[0]));
						}
					}
				}
			} else {
				// Other active modes apply the decoration to a component: the main component in
				// activeMode 2, otherwise the mediator's view cast to JComponent. The key plays no
				// part on this path.
				Component comp = null;
				if(mainControl.activeMode == 2) {
					comp = TextFormatUtils.getMainComponent(mainControl);
				} else
					comp = (JComponent) mediator.getView();
				TextFormatUtils.applyFontDecoration(comp, selections, action, format, mediator);
			}
			// The change event fires after either activeMode path of edit mode 0.
			mediator.fireChangeEvent(selections, -1);
		} else {
			if(mode == 2) {
				mainControl.getTextCommands().setFontStyle(mainControl, style, format);
			} else if(mode == 1) {
				// Edit mode 1 needs an editor from BorderUtil and applies the same three-way
				// preview handling, calling setCharStyle only for committed keys.
				TextEditor editor = BorderUtil.getEditor(mainControl);
				if(editor == null)
					return;
				if(key < 0) {
					PreviewController.cancel((DocumentPane) editor, false);
				} else if((key & 0x40000000) != 0) {
					PreviewController.previewLineSpacing((DocumentPane) editor, editor.getCursor(), action, format);
				} else {
					if((key & 0x20000000) != 0) {
						PreviewController.cancel((DocumentPane) editor, true);
					}
					editor.getActionHandler().setCharStyle(editor, action, format);
				}
			}
		}
	}
}
