package app.style2.command;

/**
 * A command picked by index 4.
 */
public class IndexCommand extends Command {

	public IndexCommand(short flag) {
		super(flag);
	}
}
