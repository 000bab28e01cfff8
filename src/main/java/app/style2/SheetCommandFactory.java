/*
 * Supplier that creates a new BasicCommand coded 111 on each call; CommandFactory.create never
 * selects it.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;

class SheetCommandFactory implements CommandSupplier {

	@Override
	public Command createCommand() {
		return new BasicCommand((short) 111);
	}

}
