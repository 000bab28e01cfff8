package vba.word.event;

import app.browser.event.DocEvent;
import app.browser.event.DocEventListener;

import app.doc.util.EditEvent;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Base for the Word application's document, window, component, mouse and edit listeners; every
 * callback is a no-op, and the boolean ones return false.
 */
public class MainAdapter implements DocEventListener, WindowListener, ComponentListener, MouseListener {

	/**
	 * -1 until set; the constructor always overwrites it with the given type.
	 */
	int listernerType = -1;

	public MainAdapter() {
	}

	public MainAdapter(int type) {
		this.listernerType = type;
	}

	public int getType() {
		return listernerType;
	}

	/**
	 * 以下都是 WindowListener 的方法
	 *
	 */
	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Edits made in a document's editor, for subclasses added to it as main listener.
	 */
	public void editPerformed(EditEvent e) {
	}

	/**
	 * 以下都是 DocEventListener 的方法
	 *
	 */
	@Override
	public boolean onEvent241(DocEvent e) {
		// The boolean callbacks return false by default; subclasses return true to let the action
		// go ahead.
		return false;
	}

	@Override
	public void onEvent242(DocEvent e) {
	}

	@Override
	public void onEvent243(DocEvent e) {
	}

	@Override
	public void onEvent244(DocEvent e) {
	}

	@Override
	public void onEvent245(DocEvent e) {
	}

	@Override
	public boolean onEvent246(DocEvent e) {
		return false;
	}

	@Override
	public void onEvent247(DocEvent e) {
	}

	@Override
	public boolean onEvent248(DocEvent e) {
		return false;
	}

	@Override
	public boolean onEvent252(DocEvent e) {
		return false;
	}

	@Override
	public boolean onEvent249(DocEvent e) {
		return false;
	}

	@Override
	public void onEvent250(DocEvent e) {
	}

	@Override
	public void onEvent251(DocEvent e) {
	}

	@Override
	public void onEvent253(DocEvent e) {
	}

	@Override
	public void onEvent254(DocEvent e) {
	}

	@Override
	public void onEvent255(DocEvent e) {
	}

	@Override
	public void onEvent3840(DocEvent e) {
	}

	@Override
	public void onEvent3841(DocEvent e) {
	}

	@Override
	public void onEvent3842(DocEvent e) {
	}

	@Override
	public void onEvent3843(DocEvent e) {
	}

	@Override
	public void onEvent3844(DocEvent e) {
	}

	@Override
	public boolean onEvent3845(DocEvent e) {
		// Returns false by default, like the other boolean callbacks.
		return false;
	}

	@Override
	public boolean onEvent3846(DocEvent e) {
		return false;
	}
}
