package emo.macro.model;

import emo.eiobeans.com.MacroComponentContainer;
import emo.system.AppContext2;

/**
 * The macro side of a control: the application it lives in, the macro module that holds its
 * event handlers and the container that wraps the control on its sheet or slide.
 */
public class ElementModelBase {

	protected AppContext2 app;

	/** The module of the control's handlers. */
	protected MacroDocument macro;

	private MacroComponentContainer container;

	/**
	 * @return the module of the control's handlers
	 */
	public MacroDocument getOwner() {
		return macro;
	}

	public MacroComponentContainer getContainer() {
		return container;
	}

	public void setContainer(MacroComponentContainer container) {
		this.container = container;
	}

	/**
	 * Lets go of the module and its window.
	 */
	public void destroy() {
		if (macro != null) {
			macro.dispose();
			macro = null;
		}
		container = null;
		app = null;
	}
}
