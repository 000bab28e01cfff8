/*
 * Starts macro tasks on request and stops them. Each start method does nothing while
 * MacroState.running is set. Five tasks run as new threads in the shared compile thread group, the
 * action task is queued on the Swing event thread, and the current-compile task starts as a plain
 * thread. interruptCompile stops the live threads of the compile group and stopAll those of the
 * run group, and both clear the running flag.
 */
package app.macro.run;

import emo.system.AppContext2;

import app.framework.vm.control.MacroThreadControl;
import app.desktop.FrameLayout;
import app.desktop.MainFrame;
import app.macro.desktop.MacroShell;

import javax.swing.SwingUtilities;

public class MacroThreadManager implements MacroThreadControl {
	private AppContext2 app;
	/**
	 * Both groups are static and are created on first request, so every manager instance shares
	 * them.
	 */
	private static ThreadGroup runThreadGroup;
	private static ThreadGroup compileThreadGroup;
	
	public MacroThreadManager(AppContext2 app) {
		this.app = app;
	}
	
	public void startRunning() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		// The run task also joins the compile group, so interruptCompile stops it as well.
		new Thread(getCompileThreadGroup(), new MacroRunTask(app)).start();     //启动运行线程
	}
	
	public void startBuilding() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		new Thread(getCompileThreadGroup(), new MacroBuildTask(app)).start();
	}
	
	public void startCompiling() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		new Thread(getCompileThreadGroup(), new MacroCompileAllTask(app)).start();
	}
	
	public void startPlaying() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		new Thread(getCompileThreadGroup(), new MacroPlayTask(app)).start();
	}
	
	public void startExecuting() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		new Thread(getCompileThreadGroup(), new MacroExecuteTask(app)).start();
	}
	
	public void dispatchMacroAction() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		// MacroActionTask is passed here only as a Runnable, so its run() executes on the Swing
		// event dispatch thread.
		SwingUtilities.invokeLater(new MacroActionTask(app));
	}
	
	public void startCompileCurrent() {
		if (MacroState.running) {/*有线程正在运行中*/
			return;
		}
		new MacroCompileTask(app).start();
	}
	
	//中断编译过程
	@SuppressWarnings("deprecation")
	public void interruptCompile() {
		ThreadGroup activeThreads = getCompileThreadGroup();
		int threadNum = activeThreads.activeCount();
		if (threadNum <= 0)
			return;
		Thread[] runningThreads = new Thread[threadNum];
		runningThreads = new Thread[threadNum];
		// The threads enumerated once are stopped over and over until the group's activeCount
		// reports 0.
		activeThreads.enumerate(runningThreads);
		int length = runningThreads.length;
		while (threadNum > 0) {
			for (int i = 0; i < length; i++) {
				if (runningThreads[i] != null)
					runningThreads[i].stop();
			}
			activeThreads = getCompileThreadGroup();
			threadNum = activeThreads.activeCount();
		}
		MacroState.running = false;
		FrameLayout.showStatus(app, "当前状态: 编译已经中断。");
	}
	
	//停止运行线程并清除运行状态
	public void stopAll() {
		stopRunGroup();
		clearMacroState();
		// The flag is cleared only after the stop, which lets new start requests through again.
		MacroState.running = false;
	}
	
	@SuppressWarnings("deprecation")
	private void stopRunGroup() {
		ThreadGroup activeThreads = getRunThreadGroup();
		int threadNum = activeThreads.activeCount();
		if (threadNum <= 0)
			return;
		Thread[] runningThreads = new Thread[threadNum];
		runningThreads = new Thread[threadNum];
		activeThreads.enumerate(runningThreads);
		int length = runningThreads.length;
		while (threadNum > 0) {
			for (int i = 0; i < length; i++) {
				if (runningThreads[i] != null)
					runningThreads[i].stop();
			}
			activeThreads = getRunThreadGroup();
			threadNum = activeThreads.activeCount();
		}
		// The console is reset only after live threads were found and stopped; an empty group
		// returns before this.
		MainFrame.getInstance(app).getConsole().reset();
	}
	
	private void clearMacroState() {
		MacroShell.clearRunState();
	}
	
	public static ThreadGroup getRunThreadGroup() {
		if (runThreadGroup == null)
			runThreadGroup = new ThreadGroup("RUN_MACRO");
		return runThreadGroup;
	}

	public static ThreadGroup getCompileThreadGroup() {
		if (compileThreadGroup == null)
			compileThreadGroup = new ThreadGroup("COMPILE_MACRO");
		return compileThreadGroup;
	}
}
