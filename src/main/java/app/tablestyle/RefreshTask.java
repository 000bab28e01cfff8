/*
 * Runs the owner's compactStyles between the workbook's beginTask and endTask, then wakes threads
 * waiting on this task.
 */
package app.tablestyle;

/**
 * 刷新任务，用于异步刷新样式映射数据
 */

class RefreshTask implements Runnable {
		final StyleManager owner;
		
		RefreshTask(StyleManager owner) {
			this.owner = owner;
		}
	
		public void run() {
			owner.workbook.beginTask(this);
			owner.compactStyles();
			owner.workbook.endTask(this);
			synchronized(this){
				this.notify();
			}
		}
	}
