/*
 * Supplier that creates a new SpanCommand coded 104 on each call; CommandFactory picks it for flag
 * 104.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;

class NumberCommandFactory implements CommandSupplier {

	@Override
	public Command createCommand() {
		return new SpanCommand((short) 104);
	}

}
