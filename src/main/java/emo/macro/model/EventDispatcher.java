package emo.macro.model;

import app.desktop.Disposable2;
import app.macro.support.CacheKey;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.EventSetDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Runs the procedures of macro modules in the script engine, and carries the events of controls
 * to their handlers: each control gets, for each kind of listener it has handlers for, a listener
 * that calls the handler of the same name in the control's module.
 */
public final class EventDispatcher {

	/** A macro run is going on; runFailed tells that it failed. */
	public static boolean runActive;
	public static boolean runFailed;

	/** A debug session is going on; debugFailed tells that it failed. */
	public static boolean debugActive;
	public static boolean debugFailed;

	/** The error of the last call, or null. */
	private static String lastMessage;

	/** The interpreter of each module, with the module's code read in, and that code. */
	private static final HashMap interpreters = new HashMap();
	private static final HashMap codes = new HashMap();

	/** For each control, its listeners by listener type name, each {descriptor, listener}. */
	private static final HashMap listeners = new HashMap();

	private EventDispatcher() {
	}

	public static String getLastMessage() {
		return lastMessage;
	}

	private static String codeOf(MacroDocument module) {
		Document doc = module.getDocument();
		if (doc == null)
			return module.getCode() == null ? "" : module.getCode();
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			return "";
		}
	}

	/**
	 * The interpreter of the module, made again when its code changed since it was read in.
	 */
	private static bsh.Interpreter interpreterFor(MacroDocument module) throws bsh.EvalError {
		String code = codeOf(module);
		bsh.Interpreter interpreter = (bsh.Interpreter) interpreters.get(module);
		if (interpreter == null || !code.equals(codes.get(module))) {
			interpreter = new bsh.Interpreter();
			interpreter.set("application", module.getOwner());
			interpreter.set("document", module.getTarget());
			interpreter.eval(code);
			interpreters.put(module, interpreter);
			codes.put(module, code);
		}
		return interpreter;
	}

	/**
	 * Calls a procedure of the module with no arguments.
	 */
	public static Object invoke(MacroDocument module, String name) throws Exception {
		return invokeWith(module, name, new Object[0]);
	}

	/**
	 * Calls a procedure of the module; an error of the script is kept as the last message and
	 * gives null.
	 */
	public static Object invokeWith(MacroDocument module, String name, Object[] args) throws Exception {
		lastMessage = null;
		try {
			bsh.Interpreter interpreter = interpreterFor(module);
			return interpreter.getNameSpace().invokeMethod(name, args == null ? new Object[0] : args, interpreter);
		} catch (bsh.EvalError ex) {
			lastMessage = ex.getMessage();
			if (runActive)
				runFailed = true;
			if (debugActive)
				debugFailed = true;
			reportError(ex.getErrorLineNumber(), lastMessage, module);
			return null;
		}
	}

	/**
	 * Runs the macro the key names in the module; the run flags are cleared after it, on the
	 * event thread.
	 */
	public static void runMacro(CacheKey key, MacroDocument module) {
		runActive = true;
		try {
			invokeWith(module, key.getName(), null);
		} catch (Exception ex) {
			runFailed = true;
			ErrorLog.log(ex);
		}
		SwingUtilities.invokeLater(new MacroResetTask(module.getOwner()));
	}

	/**
	 * Shows where a script error is: the message goes to the module's window and the caret to
	 * the line.
	 */
	public static void reportError(int line, String message, MacroDocument module) {
		lastMessage = message;
		module.setWindowText(message);
		Document doc = module.getDocument();
		if (doc == null || line < 1)
			return;
		Element root = doc.getDefaultRootElement();
		if (line <= root.getElementCount())
			module.setCaretPosition2(root.getElement(line - 1).getStartOffset());
	}

	/** Forgets the interpreters of the modules of the context, so they start afresh. */
	public static void reset(AppContext2 context) {
		Iterator it = interpreters.keySet().iterator();
		while (it.hasNext()) {
			MacroDocument module = (MacroDocument) it.next();
			if (module.getOwner() == context) {
				it.remove();
				codes.remove(module);
			}
		}
	}

	/** Forgets the interpreters of modules that were disposed, and the last message. */
	public static void cleanup() {
		Iterator it = interpreters.keySet().iterator();
		while (it.hasNext()) {
			MacroDocument module = (MacroDocument) it.next();
			if (module.getDocument() == null) {
				it.remove();
				codes.remove(module);
			}
		}
		lastMessage = null;
	}

	/**
	 * Calls the handler of the event's method in the module, where the module has one.
	 */
	public static void dispatch(BeanHolder holder, MacroDocument module, Method method, EventObject event) {
		if (module == null || method == null || !module.isHandler(method))
			return;
		try {
			invokeWith(module, method.getName(), new Object[] { event });
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * The listener that carries events of the descriptor's kind to the holder's handlers, or null
	 * for a kind no listener is written for.
	 */
	private static Object listenerFor(Class type, MacroDocument module, BeanHolder holder) {
		if (type == ActionListener.class)
			return new MacroActionListener(module, holder);
		if (type == AdjustmentListener.class)
			return new MacroAdjustmentListener(module, holder);
		if (type == AncestorListener.class)
			return new MacroAncestorListener(module, holder);
		if (type == ChangeListener.class)
			return new MacroChangeListener(module, holder);
		if (type == ComponentListener.class)
			return new MacroComponentListener(module, holder);
		if (type == ContainerListener.class)
			return new MacroContainerListener(module, holder);
		if (type == FocusListener.class)
			return new MacroFocusListener(module, holder);
		if (type == HierarchyBoundsListener.class)
			return new MacroHierarchyBoundsListener(module, holder);
		if (type == HierarchyListener.class)
			return new MacroHierarchyListener(module, holder);
		if (type == HyperlinkListener.class)
			return new MacroHyperlinkListener(module, holder);
		if (type == InputMethodListener.class)
			return new MacroInputMethodListener(module, holder);
		if (type == ItemListener.class)
			return new ItemListenerProxy(module, holder);
		if (type == KeyListener.class)
			return new KeyListenerProxy(module, holder);
		if (type == ListSelectionListener.class)
			return new ListSelectionProxy(module, holder);
		if (type == MouseListener.class)
			return new MouseListenerProxy(module, holder);
		if (type == MouseMotionListener.class)
			return new MouseMotionProxy(module, holder);
		if (type == MouseWheelListener.class)
			return new MouseWheelProxy(module, holder);
		if (type == PropertyChangeListener.class)
			return new PropertyChangeProxy(module, holder);
		if (type == TreeExpansionListener.class)
			return new TreeExpansionProxy(module, holder);
		if (type == TreeWillExpandListener.class)
			return new TreeWillExpandProxy(module, holder);
		if (type == VetoableChangeListener.class)
			return new VetoableChangeProxy(module, holder);
		return null;
	}

	/**
	 * Makes the control's events of the descriptor's kind reach the holder's handlers in the
	 * module (once per kind).
	 * @param handler the name of the handler being bound
	 */
	public static void attach(MacroDocument module, Object bean, BeanHolder holder, EventSetDescriptor es,
			String handler) throws Exception {
		HashMap own = (HashMap) listeners.get(bean);
		String type = es.getListenerType().getName();
		if (own != null && own.containsKey(type))
			return;
		Object listener = listenerFor(es.getListenerType(), module, holder);
		if (listener == null)
			return;
		es.getAddListenerMethod().invoke(bean, new Object[] { listener });
		if (own == null) {
			own = new HashMap();
			listeners.put(bean, own);
		}
		own.put(type, new Object[] { es, listener });
	}

	/**
	 * Takes the listener of the descriptor's kind off the control.
	 * @param handler the name of the handler unbound
	 */
	public static void detach(Object bean, EventSetDescriptor es, String handler) throws Exception {
		HashMap own = (HashMap) listeners.get(bean);
		if (own == null)
			return;
		Object[] entry = (Object[]) own.remove(es.getListenerType().getName());
		if (entry != null)
			remove(bean, entry);
		if (own.isEmpty())
			listeners.remove(bean);
	}

	private static void remove(Object bean, Object[] entry) throws Exception {
		((EventSetDescriptor) entry[0]).getRemoveListenerMethod().invoke(bean, new Object[] { entry[1] });
		((Disposable2) entry[1]).dispose();
	}

	/** Takes every listener off the control. */
	public static void release(Object bean) {
		HashMap own = (HashMap) listeners.remove(bean);
		if (own == null)
			return;
		Iterator it = own.values().iterator();
		while (it.hasNext()) {
			try {
				remove(bean, (Object[]) it.next());
			} catch (Exception ex) {
				ErrorLog.log(ex);
			}
		}
	}
}
