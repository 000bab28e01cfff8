/*
 * Swing action bound to an enter or exit control; each instance holds a fixed direction and, when
 * fired, calls its owning FullScreen with it.
 */
package vba.office;

import java.awt.event.ActionEvent;

class FullScreenAction extends EIOAction {
    private boolean fullscreen;
    private Object control;
    final FullScreen is;
    public FullScreenAction(FullScreen is,boolean fullscreen) {
	this.is=is;
	this.fullscreen=fullscreen;
    }
    public void actionPerformed(ActionEvent e) {
	is.iapp.writeLog("FullScreen::FullScreenAction::actionPerformed");
	is.setFullScreenVisible(fullscreen);
	// For view types 1 and 2 this flips the pair's enabled states again after the switch; other
	// types rely on setFullScreenVisible alone.
	if(is.iapp.getViewType()==1||is.iapp.getViewType()==2){
	    is.fullScreenAction.setEnabled(!fullscreen);
	    is.cancelScreenAction.setEnabled(fullscreen);
	}
    }
	public void setObject(Object control) {
		this.control = control;
    }
	public Object getObject() {
		return control;
	}
}
