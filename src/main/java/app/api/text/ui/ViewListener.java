package app.api.text.ui;

import java.awt.Dimension;

import app.doc.util.TextEditor;
import emo.system.AppContext2;

/**
 * The state of the view of a text editor as its rulers and layout hand it on: the measures of
 * the ruler and of the paragraph (scale, offset, size, position, margins, indents, spacing,
 * tabs and styles), the editor it belongs to, its sizes, its render hint and state, and whether
 * it changed since it was last taken in (the time stamp and the dirty flag).
 */
public interface ViewListener {

	void setScaleValues(float[] values);

	void setOffsetValues(float[] values);

	void setSizeValues(float[] values);

	void setPositionValues(float[] values);

	void setMarginValues(float[] values);

	void setIndentValues(float[] values);

	void setSpacingValues(float[] values);

	void setRulerValues(float[] values);

	/**
	 * @param shorts the kinds of the styles
	 * @param values their measures
	 * @param shorts2 their flags
	 */
	void setStyleValues(short[] shorts, float[] values, short[] shorts2);

	TextEditor getEditor();

	void setEditor(TextEditor editor);

	Dimension getPreferredSize();

	Dimension getMaximumSize();

	Dimension getMinimumSize();

	void setRenderHint(int rendHint);

	int getState();

	AppContext2 getAppContext();

	void setTimestamp(long anchor);

	void setDirty(boolean mod);

	boolean isDirty();
}
