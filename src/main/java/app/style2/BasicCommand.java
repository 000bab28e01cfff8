package app.style2;

import app.style2.command.Command;

/**
 * A command with no special kind; the fallback for unknown flags.
 */
class BasicCommand extends Command {

	BasicCommand(short flag) {
		super(flag);
	}
}
