/*
 * Turns editor document events into the scripting model's application events. Each onEventNNN
 * handler finds the Document for the event's binder and wraps it in an ApplicationEvent with a
 * kind code. The event then goes to JavaScript when application.isNPAPIMode() is true, or to the
 * matching method on application.listener otherwise. Boolean handlers tell the editor whether to
 * go on, and a listener can veto by cancelling the event. The beforeCloseBinder property on
 * mainControl and the old frame bounds kept on application are state shared across handlers, which
 * gates activation events and windowSize firing.
 */
package vba.word;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EBeanUtilities;
import emo.system.ErrorLog;

import app.browser.event.DocEvent;
import app.bridge.EditorBridge;
import app.clipboard.ShapeObject;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.LayoutUtils;

import app.doc.model.DocumentModel;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import vba.office.COMAPIUtil;
import vba.word.event.ApplicationEvent;
import vba.word.event.MainAdapter;

class ApplicationEventAdapter extends MainAdapter {

	/**
	 * Owner of the listener, log, lock, runningEvents and old frame bounds that every handler
	 * reads or writes.
	 */
	final Application application;

	ApplicationEventAdapter(Application application){
		super();
		this.application = application;
	}

	/**
	 * Before-print hook: the result tells the editor whether printing may proceed, so a listener
	 * that cancels the event stops the print.
	 */
	@Override
	public boolean onEvent248(DocEvent event){
		application.writeLog("Application::beforePrintWorkbook(" + event + ")");
		Document doc = application.getDocuments().getDocument(event.getBinder());

		ApplicationEvent e = new ApplicationEvent(application,doc,6);

		// In NPAPI mode the event only goes to JavaScript and the handler always returns true, so
		// no cancel from that side is read here.
		if(application.isNPAPIMode()) {
			application.fireJSEvent(e);
			return true;
		}

		EditorBridge editor = (EditorBridge) doc.getMDocument().getModel();
		// The editor's hidden flag is raised only for the length of the listener call and lowered
		// straight after it.
		editor.setHiddenFlag(true);
		application.listener.documentBeforePrint(e);
		editor.setHiddenFlag(false);

		return !e.isCancel();
	}

	/**
	 * After-print counterpart of onEvent248, with the same NPAPI short-circuit and hidden-flag
	 * bracket around the listener call.
	 */
	@Override
	public boolean onEvent252(DocEvent event){
		Document doc = application.getDocuments().getDocument(event.getBinder());
		ApplicationEvent e = new ApplicationEvent(application,doc,13);
		if(application.isNPAPIMode()) {
			application.fireJSEvent(e);
			return true;
		}
		EditorBridge editor = (EditorBridge) doc.getMDocument().getModel();
		editor.setHiddenFlag(true);
		application.listener.documentAfterPrint(e);
		editor.setHiddenFlag(false);

		return !e.isCancel();
	}

	/**
	 * Before-save hook guarded by a named lock on application; if the lock cannot be taken, the
	 * save is allowed without any event being raised.
	 */
	@Override
	public boolean onEvent249(DocEvent event){
		application.writeLog("Application::beforeSaveWorkbook(" + event + ")");
		String category = "Application::beforeSaveWorkbook";

		if (!application.lock(category))
			return true;

		Document doc = application.getDocuments().getDocument(event.getBinder());
		ApplicationEvent e = new ApplicationEvent(application,doc,7);
		if(application.isNPAPIMode()) {

			application.fireJSEvent(e);
			// The lock is released on the NPAPI path as well, so the next save can take it again.
			application.unlock(category);
			return true;
		}

		application.listener.documentBeforeSave(e);
		
		application.unlock(category);
		
		return !e.isCancel();
	}

	/**
	 * Activation hook that raises windowActivate and then documentChange, in that order, for the
	 * same event object.
	 */
	@Override
	public void onEvent250(DocEvent event){
		application.writeLog("Application::workbookActivate(" + event + ")");
		if(!application.isEnableEvents("windowActivated")) {
			return;
		}
		try {
			Document doc = application.getDocuments().getDocument(event.getBinder());
			
			// Skipped while a close is in progress, because onEvent246 sets beforeCloseBinder for
			// its duration; a binder with no Document is also ignored.
			if (doc != null && application.mainControl.getAttribute("beforeCloseBinder") == null) {

				ApplicationEvent e = new ApplicationEvent(application, doc, 8);
				if (application.isNPAPIMode()) {
					application.fireJSEvent(e);
				} else {

					application.writeLog("Application::workbookActivate()::windowActivate::start");
					application.listener.windowActivate(e);
					application.writeLog("Application::workbookActivate()::windowActivate::end");
					application.writeLog("Application::workbookActivate()::documentChange::start");
					application.listener.documentChange(e);
					application.writeLog("Application::workbookActivate()::documentChange::end");

				}
			}


		}
		catch(Exception e) {
			ErrorLog.log(e);
		}
		finally {
			// The windowActivated entry is removed from runningEvents on every path through the
			// try block, including an exception.
			application.runningEvents.remove("windowActivated");
		}

	}

	@Override
	public void onEvent251(DocEvent event){
		application.writeLog("Application::workbookDeactivate(" + event + ")");
		Document doc = application.getDocuments().getDocument(event.getBinder());
		
		// Uses the same close-in-progress and null-document guard as activation, so deactivation
		// is not reported for a document being closed.
		if (doc != null && application.mainControl.getAttribute("beforeCloseBinder") == null) {
			ApplicationEvent e = new ApplicationEvent(application, doc,
					9);
			if (application.isNPAPIMode()) {
				application.fireJSEvent(e);
			} else {
				application.listener.windowDeactivate(e);
			}
		}
		
	}

	/**
	 * After-open hook: the model's initAfterOpen runs before documentOpen is raised, so listeners
	 * see an initialised model.
	 */
	@Override
	public void onEvent245(DocEvent event){
		application.writeLog("Application::afterOpenBinder(" + event + ")");
		Document doc = application.getDocuments().getDocument(event.getBinder());
		if(doc != null) {
			doc.getMDocument().getModel().initAfterOpen();
			ApplicationEvent e = new ApplicationEvent(application,doc,0);
			application.writeLog("Application::afterOpenBinder()::documentOpen::start");
			if(application.isNPAPIMode()) {
				application.fireJSEvent(e);
			} else {
				application.listener.documentOpen(e);
			}
			application.writeLog("Application::afterOpenBinder()::documentOpen::end");
			// Registers this adapter on the document's editor; onEvent246 removes it again once a
			// close is not cancelled.
			doc.getMDocument().getEditor().addMainListener(this);
		}
	}

	/**
	 * Before-close hook: the return value tells the editor whether to close, and beforeCloseBinder
	 * marks the close as running for the activation handlers.
	 */
	@Override
	public boolean onEvent246(DocEvent event){
		application.writeLog("Application::beforeCloseBinder(" + event + ")");
		if(!application.isEnableEvents("beforeCloseBinder")) {
			return true;
		}
		try {
		// The body is synchronized on the adapter, so two close requests run their listener calls
		// one after the other.
		synchronized (this) {
			application.mainControl.putProperty("beforeCloseBinder", true);
		Document doc = application.getDocuments().getDocument(event.getBinder());
		ApplicationEvent e = new ApplicationEvent(application,doc,1);

		if(application.isNPAPIMode()) {

			application.fireJSEvent(e);
		} else {

			application.listener.documentBeforeClose(e);
		}
		boolean canceled = e.isCancel();
		// The adapter stays registered when the close is cancelled, because the document stays
		// open.
		if(!canceled) {
			doc.getMDocument().getEditor().removeMainListener(this);
		}

		return !canceled;
		}
		}
		finally {
			// Clears the close marker and the runningEvents entry whether the listener cancelled,
			// accepted or threw.
			application.mainControl.putProperty("beforeCloseBinder", null);
			application.runningEvents.remove("beforeCloseBinder");
		}
	}

	/**
	 * Exit is only logged and is never vetoed here.
	 */
	@Override
	public boolean onEvent241(DocEvent event){
		application.writeLog("Application::beforeExit(" + event + ")");
		return true;
	}

	@Override
	public void editPerformed(EditEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Resize hook for decorated frames only: windowSize is raised when position or size differs
	 * from the bounds stored on application. The new bounds are then saved for the next
	 * comparison; undecorated frames use mousePressed and mouseReleased instead.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		Object c = e.getSource();
		if(c instanceof java.awt.Frame) {
			if(!((java.awt.Frame)c).isUndecorated()){
		java.awt.Frame frame = (java.awt.Frame)c;
		application.writeLog("Application::componentResized(" + e + ")");
		if(application.getDocuments().getCount() > 0) {
			Document doc = application.getDocuments().getActiveDocument();
			if(doc != null) {
				if(frame.getX() != application.oldX || frame.getY() != application.oldY
						|| frame.getWidth() != application.oldWidth
						|| frame.getHeight() != application.oldHeight) {

					ApplicationEvent event = new ApplicationEvent(application,doc,-100);
					if(application.isNPAPIMode()) {

						application.fireJSEvent(event);
					} else {

						application.listener.windowSize(event);
					}
				}
			}
		}
		if(frame != null && !frame.isUndecorated()) {
			application.oldX = frame.getX();
			application.oldY = frame.getY();
			application.oldWidth = frame.getWidth();
			application.oldHeight = frame.getHeight();
		}
			}
		}
	}

	/**
	 * After-create hook: raises newDocument and registers this adapter on the new editor, as
	 * onEvent245 does for opened files.
	 */
	@Override
	public void onEvent247(DocEvent event){
		application.writeLog("Application::afterCreateBinder(" + event + ")");
		WorkbookDocument binder = event.getBinder();
		Document doc = application.getDocuments().getDocument(binder);
		if(doc != null) {
			ApplicationEvent e = new ApplicationEvent(application,doc,2);
			if(application.isNPAPIMode()) {
				application.fireJSEvent(e);
			} else {
				application.listener.newDocument(e);
			}
			doc.getMDocument().getEditor().addMainListener(this);
		}
		// When the binder's consumer reports embedded, the binder is cast to Document2 and its
		// embedded field is set.
		if(binder != null && binder.getApp().getConsumer().isEmbedded()) {
			((Document2)binder).embedded = true;
		}
	}

	/**
	 * Status hook that dispatches on event ID. IDs 3858 and 3848 only reach the final log and
	 * return true. Mouse IDs are forwarded through COMAPIUtil, where a result of 1 makes this
	 * method return false. Every other branch returns true.
	 */
	@Override
	public boolean onEvent3846(DocEvent event){
		application.writeLog("Application::statusChanged(" + event + ")");
		application.writeLog("Application::statusChanged()::id=" + event.getID());
		Document doc = application.getDocuments().getActiveDocument();
		if(event.getID() != 3858 && event.getID() != 3848) {
			// Left button down: may move the caret to the clicked text offset before the press is
			// forwarded.
			if(event.getID() == 3864) {
				if(application.isNPAPIMode()) {
					return true;
				}
				if(doc != null) {
					Point location = MouseInfo.getPointerInfo().getLocation();
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::point=" + location);
					TextEditor editor = doc.getMDocument().getEditor();
					Point point = new Point(location.x, location.y);
					// The pointer is read in screen coordinates and converted into the editor's
					// space before it is turned into a document offset.
					SwingUtilities.convertPointFromScreen(point, editor);
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::location=" + point);
					boolean setOffset = false;
					long offset = EditorHelper.getNavigationService().getOffset(editor, (float)point.getX(), (float)point.getY(),
							LayoutUtils.getRootView(editor, 0));
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::offset=" + offset);
					Object source = event.getSourceEvent();
					if(source != null) {
						MouseEvent mouseEvent = (MouseEvent)source;
						Object target = application.getActiveWindow().rangeFromPoint(mouseEvent.getXOnScreen(),
								mouseEvent.getYOnScreen());
						// A click on a Range, or on no object at all, moves the caret. A click on
						// a Shape moves it only when that shape is not yet selected, and never
						// when it is a type 17 shape being edited.
						if(target != null && !(target instanceof Range)) {
							if(target instanceof Shape) {
								Shape shape = (Shape)target;
								int type = shape.getType();
								ShapeObject shapeObject = (ShapeObject)shape.getShape();
								if(!shapeObject.isSelected()) {
									setOffset = true;
								}
								if(type == 17 && shapeObject.isEditing()) {
									setOffset = false;
								}
							}
						} else {
							setOffset = true;
						}
						// shift or ctrl held: the caret is not moved
						if(mouseEvent.getModifiers() % 16 == 1 || mouseEvent.getModifiers() % 16 == 2) {
							setOffset = false;
						}
					}
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::setOffset=" + setOffset);
					if(setOffset) {
						DocumentModel model = doc.getMDocument().getModel();
						// Model events are switched off only around the caret move and switched
						// back on straight after it.
						model.setEventsEnabled(false);
						model.setCaretOffset(offset);
						model.setEventsEnabled(true);
					}
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 513, location.x, location.y);
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::result=" + result);
					// A dispatch result of 1 turns into false here, which tells the editor not to
					// go on with this event.
					return result != 1;
				}
			} else if(event.getID() == 3872) {
				if(doc != null) {
					Point location = MouseInfo.getPointerInfo().getLocation();
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::point=" + location);
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 516, location.x, location.y);
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::result=" + result);
					return result != 1;
				}
			} else if(event.getID() == 3865) {
				if(doc != null) {
					Point location = MouseInfo.getPointerInfo().getLocation();
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::point=" + location);
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 514, location.x, location.y);
					application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::result=" + result);
					return result != 1;
				}
			} else if(event.getID() == 3873) {
				if(doc != null) {
					Point location = MouseInfo.getPointerInfo().getLocation();
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::point=" + location);
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 517, location.x, location.y);
					application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::result=" + result);
					return result != 1;
				}
			} else if(event.getID() == 3874) {
				if(doc != null) {
					Point location = MouseInfo.getPointerInfo().getLocation();
					application.writeLog("Application::statusChanged()::MOUSE_MOVE::point=" + location);
					application.writeLog("Application::statusChanged()::MOUSE_MOVE::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 512, location.x, location.y);
					application.writeLog("Application::statusChanged()::MOUSE_MOVE::result=" + result);
					return result != 1;
				}
			} else if(event.getID() == 3875) {
				if(doc != null) {
					String bookName = event.getBinder().getTitle();
					application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::bookName=" + bookName);
					application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::start");
					int result = COMAPIUtil.dispatchJavaEvent(application, 9216, 0, 0);
					application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::result=" + result);
					return result != 1;
				}
			} else if(event.getID() == 3876) {
				application.writeLog("Application::windowSelectionChange  " + doc);
				if(doc != null) {
					ApplicationEvent e = new ApplicationEvent(application, doc, 3876);
					if(application.isNPAPIMode()) {
						application.fireJSEvent(e);
					} else {
						application.listener.windowSelectionChange(e);
					}
				}
			} else if(event.getID() == 3879) {
				application.writeLog("Application::afterCloseBinder" + doc);
				ApplicationEvent e = new ApplicationEvent(application, doc, 3879);
				application.listener.documentClose(e);
			} else if(event.getID() == 3888) {
				application.writeLog("Application::statusChanged()::doc=" + doc);
				if(doc != null) {
					ApplicationEvent e = new ApplicationEvent(application, doc, 3888);
					application.listener.statusChanged(e);
				}
			} else if(event.getID() == 3889) {
				application.writeLog("Application::contentChange()::doc=" + doc);
				if(doc != null) {
					ApplicationEvent e = new ApplicationEvent(application, doc, 3889);
					application.listener.statusChanged(e);
				}
			}
			return true;
		}
		application.writeLog("Application::statusChanged()::event.BEFORE_OPEN_BINDER");
		return true;
	}

	/**
	 * Saves an undecorated frame's bounds when the left button goes down, giving mouseReleased a
	 * baseline to compare against.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if(!EBeanUtilities.isLeftButton(e)){
			return;
		}
		java.awt.Frame frame = application.mainControl.getFrame();
		if(frame != null && frame.isUndecorated()) {
			application.oldX = frame.getX();
			application.oldY = frame.getY();
			application.oldWidth = frame.getWidth();
			application.oldHeight = frame.getHeight();
		}
	}

	/**
	 * If the bounds differ after the left button is released, windowSize is raised for item(1) of
	 * the documents rather than the active document.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if(!EBeanUtilities.isLeftButton(e)){
			return;
		}
		java.awt.Frame frame = application.mainControl.getFrame();
		if(frame != null && frame.isUndecorated()) {
			if(frame.getX() != application.oldX || frame.getY() != application.oldY
					|| frame.getWidth() != application.oldWidth
					|| frame.getHeight() != application.oldHeight) {
				application.writeLog("Application::mouseReleased(" + e + ")");
				if(application.getDocuments().getCount() > 0) {
					Document doc = application.getDocuments().item(1);
					if(doc != null) {
						ApplicationEvent event = new ApplicationEvent(application,doc,-100);
						application.listener.windowSize(event);
					}
				}
			}
		}
	}

	/**
	 * Shifts p in place and returns it. A maximized frame only has its y reduced, and only when
	 * noBind is false. A normal frame also subtracts the frame's screen location, unless the
	 * consumer is Word, and then fixed x and y amounts when noBind is false. Any other frame state
	 * leaves p unchanged.
	 */
	private Point adjustMousePoint3(Point p) {
			java.awt.Frame frame = application.mainControl.getFrame();
			if(frame != null) {
				boolean isWord = application.mainControl.getConsumer().isWord();

				int frameState = frame.getExtendedState();

				Point screenPoint = null;
				if(frameState == java.awt.Frame.MAXIMIZED_BOTH) {
					if(!application.mainControl.noBind) {
						p.y -= 20 + 3;
					}
				} else if(frameState == java.awt.Frame.NORMAL) {
					screenPoint = frame.getLocationOnScreen();
					application.writeLog("Application::adjustMousePoint()::screenPoint=" + screenPoint);
					if(!isWord) {
						p.x -= screenPoint.x;
						p.y -= screenPoint.y;
					}
					if(!application.mainControl.noBind) {
						p.x -= 3 + 5;

						p.y -= 20 + 3 + 5;
					}
				}
			}
		return p;
	}

}
