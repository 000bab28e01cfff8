package app.framework.vm.control;

/**
 * Starts the macro tasks (run, build, compile, play, execute, the action of the selected tree
 * node, compiling the current document's macros) on their own threads, and stops them.
 */
public interface MacroThreadControl {

	/** Runs the macro project on a background thread. */
	void startRunning();

	/** Builds the macro project on a background thread. */
	void startBuilding();

	/** Compiles every macro module on a background thread. */
	void startCompiling();

	/** Plays the recorded macro on a background thread. */
	void startPlaying();

	/** Executes the selected macro on a background thread. */
	void startExecuting();

	/** Carries out the action of the node selected in the macro tree. */
	void dispatchMacroAction();

	/** Compiles or runs the macros of the active document. */
	void startCompileCurrent();

	/** Stops the compile threads that are running. */
	void interruptCompile();

	/** Stops the running macros and clears their run state. */
	void stopAll();
}
