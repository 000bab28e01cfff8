/*
 * State holder that builds ModeAction input handlers keyed by a mode type, plus a single LineState
 * as its secondary state, replacing the primary state only when the requested type differs.
 */
package app.editor.input;

import app.doc.util.StateHolder;
import app.doc.util.TextEditor;
import app.text.core.edit.InputModeHandler;

/**
 * 类工厂
 * 
 */

public class LayoutCacheFactory extends StateHolder {

	public LayoutCacheFactory(TextEditor dc) {
		super(dc);
	}

	/**
	 * 类型变化时更换状态
	 * 
	 * @param type
	 *            状态类型
	 */
	@Override
	public void setState(int type) {
		// Asking for the current type keeps the existing handler and skips replaceState.
		if (state != null && state.getMode() == type)
			return;
		InputModeHandler naction;
		if (state != null && state.getMode() == type) {
			naction = state;
		} else {
			naction = new ModeAction(owner, type);
		}
		replaceState(naction);
		state = naction;
	}

	/**
	 * 根据需要创建状态
	 * 
	 * @param key
	 *            状态类型
	 * @return
	 */
	@Override
	public InputModeHandler getOrCreateState(int key) {
		InputModeHandler state = this.state;
		// Unlike setState, this swaps the cached state without calling replaceState.
		if (state == null || state.getMode() != key) {
			state = new ModeAction(owner, key);
		}
		this.state = state;

		return state;
	}

	/**
	 * @param key
	 *            状态类型
	 */
	@Override
	public InputModeHandler findState(int key) {
		// Built once with the first key; later keys get the same LineState.
		if (secondaryState == null) {
			secondaryState = new LineState(owner, key);
		}
		InputModeHandler state = secondaryState;

		return state;
	}
}
