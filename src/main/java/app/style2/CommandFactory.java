/*
 * Maps a short flag to a Command by picking one of several CommandSupplier implementations, each
 * of which creates a single kind of command on every call. Callers normally go through create, but
 * the supplier methods can also be used directly.
 */
package app.style2;

import app.style2.command.Command;
import app.style2.command.CommandSupplier;
import app.doc.model.DocumentModel;

public class CommandFactory {

	private CommandFactory(){
		
	}
	
	public static CommandSupplier defaultFactory(){
		return new DefaultCommandFactory();
	}
	
	public static CommandSupplier indexedFactory(int index){
		return new IndexedCommandFactory(index);
	}

	public static CommandSupplier createFormatFactory(){
		return new FormatCommandFactory();
	}

	public static CommandSupplier createStyleFactory(){
		return new StyleCommandFactory();
	}

	public static CommandSupplier createSpanFactory(){
		return new SpanCommandFactory();
	}

	public static CommandSupplier createNumberFactory(){
		return new NumberCommandFactory();
	}

	public static CommandSupplier createSheetFactory(){
		return new SheetCommandFactory();
	}
	
	public static Command create(DocumentModel doc, short flag, int ... indices){
		
		// Only the first index affects which supplier is picked, and it defaults to 0 when no
		// indices are passed. For example, create(doc, (short)111) uses IndexedCommandFactory(0),
		// which yields a BasicCommand.
		int idx = 0;
		if(indices.length > 0){
			idx = indices[0];
		}
		Command cmd = null;
		
		// Flags 102 and 103 give char commands, and 104 and 105 give span commands. Every unlisted
		// flag falls to the default supplier, so the sheet supplier is never chosen here.
		switch(flag){
		
		case 105:
			cmd = CommandFactory.createSpanFactory().createCommand();
			break;
		case 103:
			cmd = CommandFactory.createStyleFactory().createCommand();
			break;
		case 104:
			cmd = CommandFactory.createNumberFactory().createCommand();
			break;
		case 111:
			cmd = CommandFactory.indexedFactory(idx).createCommand();
			break;
		case 102:
			cmd = CommandFactory.createFormatFactory().createCommand();
			break;
		default:
			cmd = CommandFactory.defaultFactory().createCommand();
		}
		// The whole indices array, not just the chosen index, is wrapped as the single option.
		cmd.setOptions(new Object[]{indices});
		
		return cmd;
	}
	
}
