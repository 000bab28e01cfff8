package emo.interfaces.spreadsheet;

import emo.doors.Disposable;
import emo.system.AppContext2;

import app.doc.util.TextEditor;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Disposable view of an object. It supplies its component, editor and a long key.
 */
public abstract interface ObjectView extends Disposable {
	public abstract Object getValue();

	public abstract void setContext(AppContext2 paramAppContext2);

	public abstract boolean isReady();

	public abstract void addListener(CustomBarActionListener paramCustomBarActionListener);

	public abstract void removeListener(CustomBarActionListener paramCustomBarActionListener);

	/**
	 * Ends the edit and keeps its result. Returns whether the edit was ended.
	 */
	public abstract boolean stopEditing();

	/**
	 * Ends the edit in the given context and drops its result.
	 */
	public abstract void cancelEditing(AppContext2 paramAppContext2);

	/**
	 * Builds the component through the given hub. getComponent returns the component afterwards.
	 */
	public abstract Component createComponent(ObjectMediatorHub paramObjectMediatorHub, Object paramObject, boolean paramBoolean, int paramInt1,
			int paramInt2, int paramInt3, Rectangle paramRectangle);

	public abstract Component getComponent();

	@Override
	public abstract void dispose();

	public abstract TextEditor getEditor();

	public abstract long getKey();
}
