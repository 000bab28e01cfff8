/*
 * Undoable command that applies a stored flag to a slide through setHiddenFlag and then adjusts
 * the slide's text run according to the slide's isLinkedToMaster state read just before that call.
 * redo and undo both pick a text editor by selection kind and read the run's length in that
 * editor's document. Each call then stores the state it read, so the next call applies it and
 * reverses the previous one. release drops the slide reference, so redo or undo after it would
 * fail.
 */
package app.command2;

import sheet.edit.Command;
import app.slide.layout.PresentationSlide;
import app.shape.draw.TextFormatUtils;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.style2.WpDocument;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import emo.system.AppContext2;

/**
 * Toggles the hidden flag of a slide's text and trims the trailing text or
 * inserts the "click here to add notes" hint accordingly.
 */
public final class EditModeCommand extends Command {
    private PresentationSlide view;
    /**
     * Flag given to setHiddenFlag on the next redo or undo; each call replaces it with the state
     * read just before its own setHiddenFlag.
     */
    private boolean previousEditing;
    /**
     * Offset from which trailing text is trimmed when the state read before setHiddenFlag was
     * linked.
     */
    private long position;

    public EditModeCommand(PresentationSlide view, boolean h, long position) {
        this.view = view;
        this.previousEditing = h;
        this.position = position;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            TextRun ds = view.getTextRun();
            TextEditor wpDocument;
            int state;
            
            state = view.getDocument().getSelectionState().getSelectionKind();
            
            // When true, p blocks the hint: for selection kind 9 it is set when the editor's solid
            // object has placeholder type 12, otherwise it is set for kind 3.
            boolean p = false;
            
            if(state == 9){
            	wpDocument = EditorHelper.getNavigationService().getEditor(view.getModel(), 14);
            	if(wpDocument.getContentHolder() != null && wpDocument.getContentHolder().getSolidObject() != null)
            		p = wpDocument.getContentHolder().getSolidObject().getPlaceHolderType() == 12;
	        } else {
	            wpDocument = TextFormatUtils.getTextEditor(view.getDocument());
	        	if(state == 3){
	        		p = true;
	        	}
	        }
           
            TextDocument document = wpDocument.getTextDocument();
            long endOfHostText = ds.getLengthOf(document);

            // Read before setHiddenFlag, because that call may change it.
            boolean previousStatus = view.isLinkedToMaster();
            view.setHiddenFlag(previousEditing);

            if (previousStatus) {
                // Passes endOfHostText - position - 1 so the last character stays: length 10 and
                // position 4 give 5. Nothing is trimmed when position is within one of the end.
                if (position < endOfHostText - 1) {
                    ((WpDocument) document).trimRange(position, endOfHostText - position - 1);
                }
            }else {
            	long pos = ds.getStartOf(document);
                // A difference of 1 means the run holds a single character, so the hint text goes
                // at its start unless p or the global suppress switch is set.
                if(!p && endOfHostText - pos == 1 && !AppContext2.suppressNoteHint){
                	((WpDocument) document).insertNoteHint(pos, "\u5355\u51fb\u6b64\u5904\u6dfb\u52a0\u5907\u6ce8", document.getNoteStyle(pos));
                }
            }
            previousEditing = previousStatus;
            return true;
        }

        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {

            boolean previousStatus = view.isLinkedToMaster();
            view.setHiddenFlag(previousEditing);

            TextDocument document;
            TextRun ds = view.getTextRun();
            // Same editor choice as in redo, without the placeholder check, since undo inserts no
            // hint.
            if (view.getDocument().getSelectionState().getSelectionKind() == 9) {
            	document = EditorHelper.getNavigationService().getEditor(view.getModel(), 14).getTextDocument();
            } else {
                document = TextFormatUtils.getTextEditor(view.getDocument()).getTextDocument();
            }

            long endOfHostText = ds.getLengthOf(document);

            if (previousStatus) {
                if (position < endOfHostText - 1) {
                    ((WpDocument)document).trimRange(position, endOfHostText - position - 1);
                }
            }
            previousEditing = previousStatus;
            return true;

        }
        return false;
    }

    @Override
    public void release() {
        this.view = null;
    }
}
