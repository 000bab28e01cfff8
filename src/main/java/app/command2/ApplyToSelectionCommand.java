/*
 * Undoable command that moves slides onto one layout view on redo and back onto the other on undo.
 * The constructor stores both views and the document model taken from the source view. With scope
 * Select, setTargets must be called before redo or undo, because both loop over the targets array.
 * Each direction clears the selection through the source view's mediator, changes the layouts, and
 * then, unless the document is read-only, pushes property updates to the action manager.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import sheet.edit.Command;
import app.view.layout.ApplyScope;
import emo.doors.DoorData;
import emo.doors.Document2;
import java.util.LinkedList;

public final class ApplyToSelectionCommand extends Command {
	
	/**
	 * Document model of fromView, used for the read-only check and to reach the action manager.
	 */
	DocumentModel sheet;

    SlideLayout fromView, toView;
    
    Document2 document;

    DoorData fromSelection, toSelection; 

    int fromIndex, toIndex, fromItem=-1, toItem=-1;

    ApplyScope scope;
    
    /**
     * Slides changed under Select scope; setTargets stores the caller's array as given.
     */
    PresentationSlide targets[];

    public ApplyToSelectionCommand(ApplyScope scope,final SlideLayout fromView,final SlideLayout toView) {
    	this.fromView = fromView;
    	this.toView = toView;
    	this.sheet= fromView.getDocument();
    	this.scope = scope;
    }
    
    public void setTargets(PresentationSlide[] slides){
    	this.targets = slides;
    }

    @Override
    public boolean redo() {
        boolean result = super.redo();
        if (result == false) return false;
        this.fromView.getDocument().getMediator().deSelectAll();
        
    	// Master gives every slide of toView the fromView layout, and Select changes only the
    	// targets. Any other scope changes no slide but still clears the selection and refreshes
    	// properties.
    	if(this.scope == ApplyScope.Master ){
    		
    		// The slides are read once into a list and the count is fixed before the loop starts.
    		LinkedList nls = new LinkedList(java.util.Arrays.asList(this.toView.getSlides()));
    		int size = nls.size();
    		for(int i=0;i<size;++i){
    			((PresentationSlide)nls.get(i)).changeLayout(this.fromView);
    		}
    	}else if(this.scope == ApplyScope.Select){
    		for(int i=0;i<targets.length;++i){
    			targets[i].changeLayout(fromView);
    		}
    	}   
        
        if (!this.sheet.getDocument().isReadOnly()) {
            this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
        }
        return true;
    }

    @Override
    public boolean undo() {
        boolean result = super.undo();
        if (result == false) return false;
        
        this.fromView.getDocument().getMediator().deSelectAll();
        
        if(this.scope == ApplyScope.Master ){
    		
    		// Undo mirrors redo with the views swapped: every slide of fromView goes back to the
    		// toView layout.
    		LinkedList nls = new LinkedList(java.util.Arrays.asList(this.fromView.getSlides()));
    		int size = nls.size();
    		for(int i=0;i<size;++i){
    			((PresentationSlide)nls.get(i)).changeLayout(this.toView);
    		}
    	}else if(this.scope == ApplyScope.Select){
    		for(int i=0;i<targets.length;++i){
    			targets[i].changeLayout(toView);
    		}
    	}  

        // Undo refreshes property codes 1132 and 832 as well as the 296 that redo refreshes.
        if (!this.sheet.getDocument().isReadOnly()) {
            this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(1132, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(832, -3, -1, null);
        }

        return true;
    }
    
    @Override
    public void release() {
    	super.release();
    }

}
