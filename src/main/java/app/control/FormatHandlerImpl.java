package app.control;

import app.api.tools.FormatHandler;
import emo.system.AppContext2;

/**
 * The format handler that MainControl hands out for its context.
 */
public class FormatHandlerImpl implements FormatHandler {
	protected AppContext2 context;

	public FormatHandlerImpl(AppContext2 context) {
		this.context = context;
	}
}
