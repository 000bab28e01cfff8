package app.style2;

import app.style2.command.Command;

/**
 * A character or style formatting command.
 */
class CharCommand extends Command {

	CharCommand(short flag) {
		super(flag);
	}
}
