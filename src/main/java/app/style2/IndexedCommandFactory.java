/*
 * Supplier whose command class depends on the index fixed at construction; every variant it
 * returns carries code 111.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;
import app.style2.command.IndexCommand;

class IndexedCommandFactory implements CommandSupplier {

	private final int index;
	
	IndexedCommandFactory(int index){
		this.index = index;
	}
	
	@Override
	public Command createCommand() {
		
		
		// Index 4 gives an IndexCommand, index 3 an IndexedCommand, and any other index a
		// BasicCommand.
		if(index == 4){
			
			return new IndexCommand((short) 111);
			
		} else if(index == 3){
			
			return new IndexedCommand((short) 111);
			
		}
		
		return new BasicCommand((short) 111);
	}

}
