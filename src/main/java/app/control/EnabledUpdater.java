/*
 * Runnable that, when run, sets property 35 on the owning MenuItem to the stored flag.
 */
package app.control;

class EnabledUpdater implements Runnable {
	final MenuItem owner;
	private final boolean flag;

	EnabledUpdater(MenuItem owner, boolean flag) {
		this.owner = owner;
		this.flag = flag;
	}

	@Override
	public void run() {
		owner.updateProperty(35, flag);
	}

}
