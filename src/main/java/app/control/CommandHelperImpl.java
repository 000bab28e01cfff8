package app.control;

import app.api.frame.CommandHelper;
import emo.system.AppContext2;

/**
 * The command helper that MainControl hands out for its context.
 */
public class CommandHelperImpl implements CommandHelper {
	protected AppContext2 context;

	public CommandHelperImpl(AppContext2 context) {
		this.context = context;
	}
}
