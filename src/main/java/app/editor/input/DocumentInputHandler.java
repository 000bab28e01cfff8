/*
 * Adapts editor input callbacks for a text editor: attach and show events go to ActionTarget,
 * scroll bars are toggled, and five per-document view values are kept in row 1 of the document's
 * attribute table. onCaretMoved reads the stored offsets and scroll values, zooms them, scrolls
 * the caret and refreshes the selection. onFocusRestored turns a one-position caret/mark selection
 * into a shape selection and clears stale shape selections in the other cases.
 * dispatchInputMethodEvent reroutes input-method events that reach a non-focused editor to the
 * focused one.
 */
package app.editor.input;

import app.chart.data.ChartObject;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorEvent;
import app.doc.util.EditorHelper;
import app.doc.util.InputMethodForwarder;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.FlowItem;
import app.text.layout3.ItemBand;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import g.a9.view.DocumentPanel;
import g.a9.a.menu.ScrollBarView;
import app.doc.layout.DocumentHelper2;
import app.editor.view.links.LinkRemover;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.border2.CursorFinder;
import app.clipboard.SelectionEvent;
import app.shape.JalsaLioShape;
import emo.chart.control.ChartControl;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.Point;
import java.awt.event.InputMethodEvent;
import java.awt.font.TextHitInfo;
import java.text.AttributedCharacterIterator;

public class DocumentInputHandler extends InputMethodForwarder {
    @Override
    public void handleAttach(EditorEvent event, boolean b) {
        ActionTarget.attach(event, b);
    }

    @Override
    public void onComponentShown(TextEditor view) {
        ActionTarget.onShown(view);
    }

    @Override
    public void onSegmentChanged(TextEditor view, int what, boolean visible) {
        // A null view is ignored. The value of what selects the bars: 0 is horizontal only, 1 is
        // vertical only and 2 is both; any other value changes neither bar.
        if (view == null) return;
        DocumentPanel p = ActionTarget.getDocumentPanel(view);
        if (p != null) {
            ScrollBarView sb = p.getHorizontalScrollBar();
            if (sb != null && (what == 0 || what == 2)) {
                sb.getScrollPane().setHorizontalBarVisible(visible);
            }
            sb = p.getVerticalScrollBar();
            if (sb != null && (what == 1 || what == 2)) {
                sb.getScrollPane().setVerticalBarVisible(visible);
            }
        }
    }

    @Override
    public void onCaretMoved(TextEditor view, long key) {
		// Returns without scrolling when the display view type is -1 or the page mode is 0.
		if( view.getContext().getDisplayState().viewType == -1)return;
		if( view.getPageMode() == 0)return;
        WpDocument doc = (WpDocument)view.getDocument();
        // The x offset is read from the trailing-offset cell (1,2) and the y offset from the
        // anchor-offset cell (1,3). Both values are zoomed before use, and a missing cell reads as
        // 0.
        int cAnchor = (int)getTrailingOffset(doc);
        int cTrailing = (int)getAnchorOffset(doc);
        float cScale = getScale(doc);
        float cOpacity = getOpacity(doc);
        Point offset = new Point(0, 0);
        CaretState cs = view.getCaret();
        int newA = (int)MathUtil.toZoomed(cAnchor);
        int newT = (int)MathUtil.toZoomed(cTrailing);
        float newS = MathUtil.toZoomed(cScale);
        float newO = MathUtil.toZoomed(cOpacity);
        offset.x = newA;
        offset.y = newT;
        // In object mode, the first selected object is deselected before the caret scrolls if it
        // is a layout object.
        if (DocumentHelper2.isObjectMode(doc)){
            ISolidObject[] objs = view.getShapeMediator().getSelectedObjects();
            if (objs != null && ShapeLayoutUtil.isLayoutObject(objs[0]))
                objs[0].setSelected(view.getShapeMediator().getView(), false);
        }
        // The stored scale and opacity values are zoomed and passed to scrollTo as the caret's
        // scroll position after auto-scroll is turned off.
        cs.setAutoScroll(false);
        cs.scrollTo(newS, newO);
        // The dot is captured before key may be moved below, so updateSelection receives both the
        // real caret position and the adjusted key.
        long layoutPos = view.getCaret().getDot();
        // In view mode 0, a key with style index 1 that is not inside an embedded object is moved
        // to the start offset of the item band of the first anchor at that position, when one
        // exists.
        if (view.getViewMode() == 0 && EditorHelper.getStyleIndex(key) == 1
            && LayoutUtils.findEmbeddedObject(view, key, false) == null) {
            Anchor com = LayoutUtils.getFirstAt(view, key);
            ItemBand shp = null;
            if (com != null) {
                shp = com.getItemBand();
            }
            if( shp != null){
                key = shp.getStartOffset(view.getDocument());
            }
        }
        ActionTarget.updateSelection(true, view, layoutPos, key, key, cs.getCaretBias(), true, false);
        // When both stored offsets are 0, including when they are absent, the caret's scroll is
        // reset instead of keeping an offset.
        if (offset.x == 0 && offset.y == 0) {
            view.getCaret().resetScroll();
        }
        ShapeViewHelper.scrollToRectangleZoom(view, view.getCaretBounds(), view.getVisibleRect(), true);
        view.refresh();
    }

    @Override
    public long getLeadingOffset(DocumentModel model) {
        // Row 1, column 1 holds the leading offset as a Long; an absent value reads as 0.
        Long lp = (Long)CellLookup.getValueAt(model.getAttrTable(), 1, 1);
        return lp == null ? 0 : lp.longValue();
    }

    @Override
    public void setLeadingOffset(DocumentModel model, long alpha) {
        // Stores the value boxed as a Long in cell (1,1), the cell that getLeadingOffset reads.
        AttrStyleManager.notifyIfApplicable(model, model.getAttrTable(), 1, 1, new Long(alpha));
    }

    @Override
    public long getTrailingOffset(DocumentModel doc) {
        // Same layout as the leading offset, but in column 2.
        Long lp = (Long)CellLookup.getValueAt(doc.getAttrTable(), 1, 2);
        return lp == null ? 0 : lp.longValue();
    }

    @Override
    public void setTrailingOffset(DocumentModel doc, long beta) {
        AttrStyleManager.notifyIfApplicable(doc, doc.getAttrTable(), 1, 2, new Long(beta));
    }

    @Override
    public long getAnchorOffset(DocumentModel doc) {
        // Same layout as the leading offset, but in column 3.
        Long gp = (Long)CellLookup.getValueAt(doc.getAttrTable(), 1, 3);
        return gp == null ? 0 : gp.longValue();
    }

    @Override
    public void setAnchorOffset(DocumentModel doc, long gamma) {
        AttrStyleManager.notifyIfApplicable(doc, doc.getAttrTable(), 1, 3, new Long(gamma));
    }

    @Override
    public float getScale(DocumentModel doc) {
        // Column 4 holds a Float; an absent value reads as 0.
        Float sp = (Float)CellLookup.getValueAt(doc.getAttrTable(), 1, 4);
        return sp == null ? 0 : sp.floatValue();
    }

    @Override
    public void setScale(DocumentModel doc, float scale) {
        AttrStyleManager.notifyIfApplicable(doc, doc.getAttrTable(), 1, 4, new Float(scale));
    }

    @Override
    public float getOpacity(DocumentModel doc) {
        // Column 5 holds a Float; an absent value reads as 0.
        Float sp = (Float)CellLookup.getValueAt(doc.getAttrTable(), 1, 5);
        return sp == null ? 0 : sp.floatValue();
    }

    @Override
    public void setOpacity(DocumentModel doc, float opacity) {
        AttrStyleManager.notifyIfApplicable(doc, doc.getAttrTable(), 1, 5, new Float(opacity));
    }

    @Override
    public void onTextCommitted(TextEditor te, String t, boolean commit) {
        // The zoom percent is turned into a factor for option 294; for example, 150 is stored as
        // 1.5F.
        short style = EditorHelper.getNavigationService().getZoomPercent(te, t, commit);
        te.getContext().getOptions().setState(294, (float)(style / 100.0));
    }

    @Override
	public void onFocusRestored(TextEditor fv) {
		// Nothing happens for a null view or when ActionTarget reports the edit state as locked.
		if( fv == null)return;
		if( ActionTarget.isLocked( fv.getEditState() ) ) return;
		
		long caret = fv.getCaret().getDot();
		long anchor = fv.getCaret().getMark();
		// The lower of dot and mark is the position looked up, so a selection made in either
		// direction resolves to the same start.
		long layoutCaret = Math.min( caret, anchor );
		LayoutNode ano = LayoutUtils.findLeafAt2( fv, layoutCaret, false );
		// A leaf of type 4 is refined through CursorFinder to the node that the cursor targets at
		// that position.
		if( ano != null && ano.getType() == 4 )
			ano = CursorFinder.findCursorTarget( ano, layoutCaret, false );
		
		ISolidObject bo = null;
        // A dot and mark exactly one apart cover a single position, for example an object anchored
        // at 40 and selected as 40..41. That case selects the object found there.
        if( java.lang.Math.abs( caret - anchor ) == 1){
            DocumentModel doc = fv.getDocument();
            ShapeEditor hbo = (ShapeEditor)fv.getShapeMediator();
            ShapeView sv = hbo.getView();
            bo = ShapeLayoutUtil.getObjectAt( doc, layoutCaret );
            if( bo != null){
                long posID = doc.getPosition( bo.getPositionID() );
                // In documents of type 6, an object in section 0 at a position where ActionTarget
                // does not allow editing is left unselected, and the method returns.
                if( EditorHelper.getDocumentType( doc ) == 6 && TextEditUtil.sectionIndex( posID ) == 0 &&
                	!ActionTarget.isEditablePosition( fv, posID, true ) )
                    return;
                bo.setSelected( sv, true );
                // Selecting a chart also resets its chart editor's selected index to 0 when an
                // editor exists.
                if( bo.getDataByPointer() instanceof ChartObject){
                    ChartControl cc = ((ChartObject)bo.getDataByPointer()).getChartEditor();
                    if( cc != null)
                        cc.setSelectedIndex( 0 );
                }
                // For story type 5 while a shape is being edited, JalsaLio shapes that are not
                // JalsaLio containers are deselected so the edited object stays the focus.
                if( EditorHelper.getStyleIndex(caret) == 5 && sv.isEditing()){
                    sv.getEditObject().setSelected( sv, false );
                    ISolidObject[] bos = hbo.getSelectedObjects( 0 );
                    if( bos != null){
                        for (int i=0; i<bos.length; i++){
                            if( bos[i] != null && bos[i].getClass() == JalsaLioShape.class &&
                                    !bos[i].isJalsaLioCan() )
                                hbo.deSelect( bos[i] );
                        }
                    }
                }
                // After the selection changes, the mediator state is synchronized with the object
                // and a single selection event is sent.
                hbo.synchronizeState( bo );
                hbo.notifySelection( SelectionEvent.obtainSingleFlagged( sv, bo, false ) );
            }
			else if( ano != null && (ano.getType() == 24 || ano.getType() == 25)){
				LinkRemover.reset( fv );
				((FlowItem)ano).keyboardSelected = true;
				bo = BorderUtil.getObjectAt( doc, layoutCaret );
				if( bo != null && bo.isSelected() )
					hbo.deSelect( bo );

				ISolidObject[] bos = hbo.getSelectedObjects( 0 );
				if( bos != null){
					for( int i = 0; i < bos.length; i++)
						if( bos[i] != null )
							hbo.deSelect( bos[i] );
				}
	            return;
			} else if(!EditorHelper.isInTextBox(layoutCaret) ) {
				ISolidObject[] bos = hbo.getSelectedObjects();
				if( bos != null){
					for( int i = 0; i < bos.length; i++) {
						if( bos[i] != null ){
							hbo.deSelect(bos[i]);
						}
					}
				}				
				return;
			} else {
				// Inside a text box while a shape is being edited, selected shapes with the same
				// style index as the caret are deselected and the edit object is reselected. This
				// keeps the edited shape as the one selection in that story.
				bo = BorderUtil.findShapeAtCaret( fv.getDocument(), caret, false, fv.getCaret().getCaretBias());				
				if( sv.isEditing() && bo != null){
					ISolidObject[] bos = hbo.getSelectedObjects();
					if( bos != null){
						for (int i=0; i<bos.length; i++){
							if( bos[i] != null &&
								EditorHelper.getStyleIndex( ShapeLayoutUtil.getPositionOf( doc, bos[i]) ) == EditorHelper.getStyleIndex( caret ) )
								hbo.deSelect(bos[i]);
						}
					 }
					sv.getEditObject().setSelected( sv, true );
					hbo.synchronizeState( bo );
				 }
			}
			
        } else {
            // For a collapsed caret or a wider range, shapes are read with flag 0 outside a text
            // box and flag 4 inside one. Each shape that is not being edited is deselected, unless
            // ActionTarget reports a range selection between caret and anchor.
            ISolidObject[] bos = new ISolidObject[2];
        	/**
        	 * 处理单选状态的形状选择效果
        	 */
            if( !EditorHelper.isInTextBox(layoutCaret) ){
            	bos = fv.getShapeMediator().getSelectedObjects( 0 );
            } else {
            	bos = fv.getShapeMediator().getSelectedObjects( 4 );
            }
            if( bos != null){
                for (int i=0; i<bos.length; i++)
                    if( bos[i] != null && !bos[i].isEditing() && !ActionTarget.isRangeSelected( fv, caret, anchor ) )
                        fv.getShapeMediator().deSelect(bos[i]);
            }

            LinkRemover.reset( fv );

			if( EditorHelper.getStyleIndex(caret) == 5 ){
				ShapeEditor hbo = (ShapeEditor)fv.getShapeMediator();
				// With an active frame, a caret at its section end is stepped back one, so a caret
				// at end 120 looks up the object at 119.
				if(fv.getActiveFrame() != null &&
				   caret == fv.getDocument().getSectionEnd( caret ) )
					caret -= 1;

				bo = BorderUtil.getObjectAt( fv.getDocument(), caret );
				if( hbo.getView().isEditing() && bo != null){
				    hbo.getView().getEditObject().setSelected( hbo.getView(), true );
					hbo.synchronizeState( bo );
				}
			}
		}
	}

	@Override
    public boolean dispatchInputMethodEvent(TextEditor te, InputMethodEvent evt) {
    	try{
    	// Rerouting applies only in focus mode 0 with an active focus manager, when both the event
    	// source and the focused view are TextEditors and the two differ.
    	if (te.getContext().focusMode == 0
    			&& te.getContext().getFocusManager().isActive()
    			&& evt.getSource() instanceof TextEditor
    			&& te.getContext().getFocusManager().getFocusedView() instanceof TextEditor
    			&& evt.getSource() != (TextEditor)te.getContext().getFocusManager().getFocusedView()) {
    		TextEditor view = (TextEditor)te.getContext().getFocusManager().getFocusedView();
    		// The text iterator is cloned and the caret hits are copied through getOffsetHit(0),
    		// so the new event addressed to the focused view does not share the iterator's
    		// position with the original.
    		AttributedCharacterIterator text = evt.getText() == null ? null : (AttributedCharacterIterator) evt.getText().clone();
    		TextHitInfo caret = evt.getCaret();
    		caret = caret == null ? null : caret.getOffsetHit(0);
    		TextHitInfo visibleCaret = evt.getVisiblePosition();
    		visibleCaret = visibleCaret == null ? null : visibleCaret.getOffsetHit(0);
    		InputMethodEvent e = new InputMethodEvent(
    				view, evt.getID(), evt.getWhen(), text, evt.getCommittedCharacterCount(),
    				caret, visibleCaret
    		);
    		view.processInputMethodEvent(e);
    		view.getCaret().setVisibleFlag(false);
    	}
    	}catch(Throwable e){
    		// Any Throwable, checked ones included, is passed on unchanged through rethrow.
    		throw rethrow(e);
    	}
    	// Returns true whether or not the event was rerouted.
    	return true;
    }
	@Override
    public void reset(){

    }

    // rethrows the original throwable unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable escape without a throws clause. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
