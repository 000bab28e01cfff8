package app.control;

import app.api.frame.SelectionHelper;
import emo.system.AppContext2;

/**
 * The selection helper that MainControl hands out for its context.
 */
public class SelectionHelperImpl implements SelectionHelper {
	protected AppContext2 context;

	public SelectionHelperImpl(AppContext2 context) {
		this.context = context;
	}
}
