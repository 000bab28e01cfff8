package office.macro.event.sheet;

/**
 * Whether the macro recorder of a workbook takes down what is done to it. Work the program
 * does on its own (finishing a paste, committing its undo entry) locks it, so that only what
 * the user did is recorded.
 */
public class RecordState {

	private boolean locked;

	/** Whether recording is held off. */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
