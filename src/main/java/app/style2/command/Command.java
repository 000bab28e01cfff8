package app.style2.command;

/**
 * A formatting command of one kind, named by its flag (102 character format, 103 style,
 * 104 numbering, 105 span, 111 basic), with the options it is run with.
 */
public abstract class Command {

	/** The kind of command. */
	protected final short flag;

	/** The values the command is run with. */
	protected Object[] options;

	protected Command(short flag) {
		this.flag = flag;
	}

	public void setOptions(Object[] options) {
		this.options = options;
	}
}
