/*
 * Runnable that, when run, sets property 34 on the owning MenuItem to the stored flag.
 */
package app.control;

class VisibleUpdater implements Runnable {
	final MenuItem owner;
	private final boolean flag;

	VisibleUpdater(MenuItem owner, boolean flag) {
		this.owner = owner;
		this.flag = flag;
	}

	@Override
	public void run() {
		owner.updateProperty(34, flag);
	}

}
