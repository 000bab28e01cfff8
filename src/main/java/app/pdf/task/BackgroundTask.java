package app.pdf.task;

/**
 * 在后台线程上做一件费时的事：子类在 construct() 中做事，start() 开出线程执行它。
 * 线程的优先级在 start() 之前用 setPriority 设定。
 */
public abstract class BackgroundTask {

	/** 执行 construct() 的线程 */
	private final Thread thread;

	public BackgroundTask() {
		thread = new Thread(this::construct, getClass().getSimpleName());
		thread.setDaemon(true);
	}

	/**
	 * 在后台线程上做事。
	 * @return 做出的结果
	 */
	public abstract Object construct();

	/** 设定后台线程的优先级 */
	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	/** 开出后台线程 */
	public void start() {
		thread.start();
	}
}
