/*
 * Turns a menu action into a CustomBarEvent for a custom bar listener, keeping the action's source
 * and ID.
 */
package application;

import application.event.CustomBarEvent;
import application.event.CustomBarListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionForwarder implements ActionListener {
	final Application2 application;

	private final CustomBarListener listener;

	MenuActionForwarder(Application2 application, CustomBarListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		application.writeDebugLog("Application2::actionPerformed(" + e + ")");
		// While the application's needFireEvent flag is false, clicks are only logged and the
		// listener is never called.
		if (application.needFireEvent) {
			CustomBarEvent ce = new CustomBarEvent(e.getSource(), e.getID());
			listener.menuClicked(ce);
			// 取消时抛出异常
			if (ce.isCancel()) {
				throw new NullPointerException();
			}
		}
	}
}
