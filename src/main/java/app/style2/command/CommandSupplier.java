package app.style2.command;

/**
 * Makes a new command of one kind each time it is asked.
 */
public interface CommandSupplier {

	Command createCommand();
}
