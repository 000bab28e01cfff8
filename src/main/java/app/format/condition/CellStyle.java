package app.format.condition;

/**
 * The conditional-format dialog that hosts a rule panel: a panel tells it when an edit of the
 * rule begins (the preview is reset) and when it ends (the preview is redrawn from the rule).
 */
public interface CellStyle {

	/** An edit of the rule begins: the preview is reset. */
	int STATE_RESET = 0;

	/** The edit is done: the preview follows the rule. */
	int STATE_UPDATE = 1;

	int UPDATE_BEGIN = STATE_RESET;

	int UPDATE_END = STATE_UPDATE;

	/** Resets or redraws the preview, as state says. */
	void updateState(int state);
}
