/*
 * Supplier that creates a new CharCommand coded 103 on each call; CommandFactory picks it for flag
 * 103.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;

class StyleCommandFactory implements CommandSupplier {

	@Override
	public Command createCommand() {
		return new CharCommand((short) 103);
	}

}
