package app.style2;

import app.style2.command.Command;

/**
 * A basic command picked by index 3.
 */
class IndexedCommand extends Command {

	IndexedCommand(short flag) {
		super(flag);
	}
}
