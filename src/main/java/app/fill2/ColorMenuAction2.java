/*
 * Handles picks from a color menu for a shadow task panel: it turns the picked entry into a Color,
 * records that color and its palette index on the owning panel, and then applies it. perform gets
 * the color from a button item, the theme palette, a fixed palette, a chooser dialog or the
 * current page's color table, then updates the panel's button, chooser and preview. Depending on
 * ApplyTarget.current(), it applies style attributes to text or rebuilds shadow parameters for the
 * selected shapes. It then returns focus and saves the panel state. applyColor and
 * selectColorIndex set the panel from an outside color or palette index.
 */
package app.fill2;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil2;
import emo.ebeans.EAction;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.color.chooser.ColorChooser;
import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.clipboard.SelectionEvent;
import app.align.StyleAttributes;
import app.props.ColorScheme;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.contentcontrol.ContentControls;
import app.quaverio.format.FormatUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.slide.layout.SheetModel;

import java.awt.Color;

class ColorMenuAction2 extends EAction {

	/**
	 * Palette column of the last pick, or -1 when the color did not come from a palette slot;
	 * perform reads it for button items to map the color again for the current page.
	 */
	int colorIndex = -1;
	ColorScheme colorFilter = null;
	int commandId;
	final ShadowTaskPanel owner;
	 ColorMenuAction2(ShadowTaskPanel panel) {
		super();
		owner = panel;
	}
	void applyColor(Color color)
	{
		// A color not found by ColorUtil2 leaves -1 as both the selection and the owner's last
		// index, while the button still shows the color.
		int index = ColorUtil2.indexOfColor(color);
		setSelectedIndex(index != -1 ? index : -1);
		owner.lastColorIndex = (index != -1 ? index: -1);
		owner.currentColor = color;
		owner.colorButton.setProperty(9, color);
	}
	void selectColorIndex(int index, ColorScheme scheme) {
	    // Indexes of 12 and above are ignored, matching the 12 theme entries per row.
	    if (index >= 12) {
	        return;
	    }
	    colorIndex = index;
	    AppContext2 context = owner.appContext;
	    if (context != null && index >= 0) {
	        ColorPalette palette = context.getColorPalette();
	        if (palette != null) {
	            // The owner stores an index encoded from palette, column, scheme and current
	            // selection, not the raw column, and setSelectedIndex receives that encoded value.
	            owner.lastColorIndex = AttrStyleApplier.encodeIndex(palette, index, scheme, 
	                    ShapeUtil.getSelectionIndexes(owner.appContext));
	            setSelectedIndex(owner.lastColorIndex);
	            Color color = palette.getMappedColor(ShapeUtil.getSelectionIndexes(context), index); 
	            if (scheme != null) {
	                color = scheme.applyColor(color, 0);
	            }
	            owner.currentColor = color;
	            owner.colorButton.setProperty(9, color);
	        }
	    }
	}
	public void perform(int keyCode, int modifiers, EMenuItem item, MenuItemData menuData, int command, int param)
	{
		Color color = null;
		leaveMeasuredLayout: {
			if ((item instanceof EButtonMenu))
			{
				color = (Color)item.getProperty(9);
				// For app type 2, a button item that remembers a palette column gets its color
				// from the current page's color table, so the page's color map decides it.
				if (colorIndex != -1) {
					
					if (owner.appContext.appType == 2) {
						
						SheetModel obj = ((SheetContext)owner.appContext.getMediator().getModel()).getCurrentPage();
						color = obj.getColorTable().getMappedColor(obj.getColorMap(), colorIndex);
					}
				}
				break leaveMeasuredLayout;
			}
			// Reset before decoding the command, so that an index or filter from an earlier pick
			// does not carry over.
			colorIndex = -1;
			colorFilter = null;
			commandId = command;
			// commands 1000..1059 are theme palette entries, 12 per row
			if(commandId < 1000 || commandId >= 1060)
			{
				if(commandId >= 64)
				{
					color = ColorUtil2.paletteColor(commandId);
					break leaveMeasuredLayout;
				}
				if(commandId == 40)
				{
					color = Color.gray;
					break leaveMeasuredLayout;
				}
				if(commandId == 41) {
					// Command 41 leaves everything unchanged.
					return; 
				} 
				if(commandId == 42) {
					color = ColorChooser.showDialog(owner.appContext.appType, owner.appContext.getFrame(), "颜色", owner.currentColor);
					if (color == null) {
						return;
					}
						
					// After a dialog pick, commandId becomes 41, while the chooser below still
					// receives the original command.
					commandId = 41;
				}
				else {
					// For example, command 45 picks column 2 of the current page's color table.
					colorIndex = commandId - 43;
					
					SheetModel obj = ((SheetContext)owner.appContext.getMediator().getModel()).getCurrentPage();
					color = obj.getColorTable().getMappedColor(obj.getColorMap(), colorIndex);
				}
				break leaveMeasuredLayout;
			}
			int selection[] = ShapeUtil.getSelectionIndexes(owner.appContext);
			// For example, command 1029 gives column 5 and row 2.
			colorIndex = (command - 1000) % 12;
			int base = (command - 1000) / 12;
			ColorPalette palette = owner.appContext.getColorPalette();
			color = palette.getMappedColor(selection, colorIndex);
			// Row and column produce a scheme that adjusts the mapped color, and it is kept in
			// colorFilter.
			colorFilter = 
				AttrStyleApplier.createFromPalette(palette, base, colorIndex, selection);
			if ((colorFilter != null) && (color != null)) {
				color = colorFilter.applyColor(color, 0);
			}
			break leaveMeasuredLayout;
			
		}
		owner.currentColor = color;
		owner.colorButton.setProperty(9, color);
		owner.colorChooser.setSelectedIndex(command);
		owner.colorChooser.setProperty(2, command, true);
		owner.updatePreview(null);
		// Mode 2 takes the text path below, and modes 0, 1 and 3 take the shape path further down.
		int mode = ApplyTarget.current();
		if((owner.parentPanel != null) && ((mode == 2)))
		{
			TextEditor te = EditorHelper.getActiveEditor(owner.appContext);
			IShapeMediator ctrl = owner.appContext.getMediator();
			ISolidObject shapes[] = ctrl.getSelectedObjects(2);
			if(te == null)
				te = SelectionUtil.findDocument(shapes);
			boolean entery = 
				ctrl != null && shapes != null && ctrl.getTextBoxState() != 0;
			boolean flag1 = false;
			boolean flag2 = false;
			if(te != null) {
				flag2 = ContentControls.getControlRanges(te, true) != null;
				// flag1 is set when the caret's run ends somewhere other than just after the
				// caret: with caret 10, a run end of 11 leaves it false and a run end of 20 sets
				// it.
				long old = te.getCaret().getDot();
				DocumentModel doc = te.getDocument();
				TextRun run = doc.getLeafElement(old);
				long cp = -1;
				if(run != null)
					cp = run.getEndOffset(doc);
				if(cp != (old + 1) && cp != -1)
					flag1 = true;
			}
			// With the caret inside a run, no content control ranges, and either no shapes or a
			// text box state of 0, the page is only refreshed and no style is applied.
			if(((!flag2 && shapes == null) || (!entery && !flag2)) && flag1)
			{
				owner.owner.getActivePage().refresh();
				return;
			}
			StyleAttributes attr = FormatUtil.getStyleAttributes(owner.appContext);
			// Attributes go first to the owner's shape and then to the context, and only while
			// EffectTaskPanel is not locked.
			if(attr != null && !EffectTaskPanel.isLocked())
			{
				owner.applyToShape(attr);
				FormatUtil.applyStyleAttributes(owner.appContext, attr);
			}
		}
		IShapeMediator shpModel = owner.appContext.getMediator();
		// For a chart, the selection comes from the chart's second mediator.
		if(shpModel instanceof ChartMediator)
			shpModel = ((ChartMediator)shpModel).getMediator2();
		ISolidObject shapes[] = shpModel != null ? shpModel.getSelectedObjects() : null;
		if((mode == 0 || mode == 1 || mode == 3) && shapes != null)
		{
			Object oldParams[] = owner.buildShadowParams();
			// currentColor is overwritten with element 1 of the freshly built parameters.
			owner.currentColor = (Color)oldParams[1];
			// Only a change reported by the panel saves and applies the parameters, fires state
			// change 147 and synchronizes the shapes.
			if(owner.hasChanged())
			{
				owner.setSavedParams(oldParams);
				EffectApplier.applyFormatData(owner.appContext, shapes, oldParams, null, null, null);
				shpModel.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(shpModel.getView(), shapes, false, 147));
				shpModel.synchronizeState(shapes);
			}
		}
		TextEditor te = EditorHelper.getActiveEditor(owner.appContext);
		if(te != null)
		{
			if(!FillLinePanel.isUpdating())
				te.requestFocusInWindow();
		} else
		{
			owner.appContext.getMediator().restoreFocus();
		}
		// Early returns (command 41, a cancelled dialog, the refresh-only case) skip this save.
		owner.saveState();
	}
}
