package app.control;

import app.api.frame.LinkHandler;
import emo.system.AppContext2;

/**
 * The link handler that MainControl hands out for its context.
 */
public class LinkHandlerImpl implements LinkHandler {
	protected AppContext2 context;

	public LinkHandlerImpl(AppContext2 context) {
		this.context = context;
	}
}
