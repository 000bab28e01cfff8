/*
 * Creates dialogs, panels and helper objects by passing a class name string and constructor
 * arguments to ReflectUtil.newInstanceWithArgs, then casting the result to the type the caller
 * expects. Because classes are named only by strings, a renamed or missing class shows up only at
 * run time, and a result of the wrong type fails at the cast.
 */
package app.macro.support;

import game.commonkit.ReflectUtil;
import emo.file.print.PrintController;
import emo.system.AppContext2;

import app.view.control.EditorView;
import app.view.control.InputListener;
import app.view.control.PrintableView;
import emo.macro.model.MacroBean;
import app.view.control.VisibilityListener;

import java.awt.Frame;

public final class ViewFactory {
	
	/**
	 * The three showView methods pass the same class name and differ only in their arguments; the
	 * created instance is discarded, so any effect comes from its construction.
	 */
	public static void showViewWithOptions(AppContext2 contxt, Frame frame, boolean b1, int x, int y, int type, String title) {
		ReflectUtil.newInstanceWithArgs("g.s.e.b.d", contxt, frame, b1, x, y, type, title);
	}

	public static void showView(AppContext2 contxt, Frame frame, boolean b1, int x, int y, String title) {
		ReflectUtil.newInstanceWithArgs("g.s.e.b.d", contxt, frame, b1, x, y, title);
	}
	
	public static void showViewSimple(AppContext2 contxt, Frame frame, boolean b1, int x, int y) {
		ReflectUtil.newInstanceWithArgs("g.s.e.b.d", contxt, frame, b1, x, y);
	}

	/**
	 * Takes its context from the static AppContext2.current rather than from a parameter.
	 */
	public static EditorView createViewSettings() {
		return (EditorView) ReflectUtil.newInstanceWithArgs("g.s.b.t", AppContext2.current);
	}

	public static PrintableView createPrintSettings(PrintController printCtrl) {
		return (PrintableView) ReflectUtil.newInstanceWithArgs("g.s.b.a3", printCtrl);
	}
	
	public static MacroBean createMacroBean(String name, Object obj) {
		return (MacroBean) ReflectUtil.newInstanceWithArgs("emo.macro.model.MacroBean", name, obj);
	}

	public static void showPanel(AppContext2 app, Frame f, boolean isPDF) {
		ReflectUtil.newInstanceWithArgs("g.s.e.b.s", app, f, isPDF);
	}

	public static InputListener createPrintRange(AppContext2 app, Frame f, boolean b) {
		return (InputListener) ReflectUtil.newInstanceWithArgs("g.s.e.b.z", app, f, b);
	}
	

	public static VisibilityListener createPrintPanel(AppContext2 app, Frame f) {
		return (VisibilityListener) ReflectUtil.newInstanceWithArgs("g.i.al", app, f);
	}
}
