/*
 * Supplier that creates a new SpanCommand coded 105 on each call; CommandFactory picks it for flag
 * 105.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;

class SpanCommandFactory implements CommandSupplier {

	@Override
	public Command createCommand() {
		return new SpanCommand((short) 105);
	}

}
