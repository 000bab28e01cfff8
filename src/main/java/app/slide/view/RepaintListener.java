/*
 * ActionListener that clears the owner's repaintScheduled flag and repaints at most one view. It
 * repaints the normal canvas in view mode 0 with no outline repaint pending, the outline side view
 * when repaintOutline is set (then clears the flag), or the text panel in view mode 3.
 */
package app.slide.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RepaintListener implements ActionListener{
	 
	final SlideEditorPanel owner;
	RepaintListener(SlideEditorPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.repaintScheduled = false;
		if(!owner.repaintOutline && owner.getNormalPanel() != null && owner.getNormalPanel().getEditor().getCanvas() != null
				&& owner.getDocument().getViewMode() == 0){
			owner.getNormalPanel().getEditor().getCanvas().repaint();
		}else if(owner.repaintOutline && owner.getOutlinePanel() != null && owner.getOutlinePanel().getSideView() != null){
			owner.repaintOutline = false;
			owner.getOutlinePanel().getSideView().repaint();
		}else if(!owner.repaintOutline && owner.getTextPanel() != null && owner.getDocument().getViewMode() == 3){
			owner.getTextPanel().repaint();
		}
	}
	    
}
