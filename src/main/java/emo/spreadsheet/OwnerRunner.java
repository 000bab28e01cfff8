/*
 * Wraps an EditHintController so that running this task calls its resetNow.
 */
package emo.spreadsheet;

/**
 * 调用所属控制器 resetNow 的任务。
 */
class OwnerRunner implements Runnable {

	final EditHintController owner;

	OwnerRunner(EditHintController controller) {
		owner = controller;
	}

	public void run() {
		owner.resetNow();
	}

}
