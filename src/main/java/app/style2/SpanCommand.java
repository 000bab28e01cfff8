package app.style2;

import app.style2.command.Command;

/**
 * A span or numbering command.
 */
class SpanCommand extends Command {

	SpanCommand(short flag) {
		super(flag);
	}
}
