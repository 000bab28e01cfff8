/*
 * Runs delayed and repeating callbacks on one background thread, which the first schedule call
 * starts. Tasks sit in a doubly linked list after a shared head node; schedule links a node or
 * reuses the idle head under the class lock and then wakes the thread. The thread scans for due
 * nodes, unlinks cancelled ones and waits until the nearest due time, then calls targets outside
 * the lock.
 */
package emo.system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScheduledTask implements Runnable {

	private static ScheduledTask head;
	private int period;
	private long dueTime;
	private Object target;
	private int flags;

	private ScheduledTask prev, next;

	/**
	 * @param period 如果大于0，表示执行完后每隔多少ms再执行一次
	 * @param delay 多少ms后第一次执行
	 * @param target 指定Runnable或者ActionListener的子类
	 * @param flags 位1：按Runnable调用，否则按ActionListener调用；位2：队列头空闲时重用队列头
	 */
	public static synchronized ScheduledTask schedule(int period, int delay, final Object target, int flags) {
		ScheduledTask quene = head;
		if (quene == null) {//第一次
			quene = new ScheduledTask();
		}

		ScheduledTask temp = quene;
		//没有位2或者队列头已被占用时，新建一项插在队列头之后
		if ((flags & 2) == 0 || quene.target != null) {
			temp = new ScheduledTask();
			temp.prev = quene;
			ScheduledTask next = quene.next;
			if (next != null) {
				temp.next = next;
				next.prev = temp;
			}
			quene.next = temp;
		}

		temp.period = period;
		temp.dueTime = System.currentTimeMillis() + delay;
		temp.flags = flags;
		// A non-null target marks the node as live for run and for head reuse.
		temp.target = target;	//放在最后赋值
		if (head == null) {
			head = quene;
			new Thread(quene).start();
		}
		else {
			ScheduledTask.class.notify();//叫醒睡觉的线程重新安排
		}
		return temp;
	}

	/**
	 * 取消时应该调用此函数，否则周期执行的target永远无法回收
	 */
	public void cancel() {
		//交给内部的run从链表中回收
		target = null;
	}

	public void run() {
		for(;;) {
			try {
				long nowMilliSeconds = System.currentTimeMillis();
				// Longest wait, 1,000,000 ms, used when no live task is due sooner.
				int reversedNowTime = 1000000;
				ScheduledTask tobecall = null;
				ScheduledTask r;

				//寻找运行项
				synchronized (ScheduledTask.class) {
					r = this;
					while (r != null) {
						if (r.target == null)//已取消，需要从链表中摘除
						{
							ScheduledTask q = r.prev;
							// The head has no prev and is never unlinked; a cancelled head stays
							// in place for reuse through flags bit 2.
							if (q != null) {//队列头本身不摘除
								q = r.next;
								if (q != null) {//中间
									q.prev = r.prev;
								}
								r.prev.next = q;
							}
							r = r.next;
							continue;
						}
						int delay = (int) (r.dueTime - nowMilliSeconds);
						if (delay <= 0) {
							//边找边清理已经取消的项目
							tobecall = r;
							break;
						}
						if (reversedNowTime > delay) {
							reversedNowTime = delay;
						}
						r = r.next;
					}
					if (tobecall == null) {
						ScheduledTask.class.wait(reversedNowTime);
						r = tobecall;
					}
				}
				//执行任务项
				while (r != null) {
					Object target = r.target;
					if (target != null) {
						if (r.period > 0) {//是否周期循环
							// Example: period 1000, due 5000, now 7200: 6000 is already past, so
							// the next due time is 8200. One-shot tasks clear target first and are
							// unlinked on a later scan.
							r.dueTime += r.period;
							if (r.dueTime <= nowMilliSeconds)//已错过下一周期，从现在起重新计时
							{
								r.dueTime = nowMilliSeconds + r.period;
							}
						}
						else {
							r.target = null;
						}
						if ((r.flags & 1) == 0) {
							((ActionListener) target).actionPerformed(new ActionEvent(r, 0, "", nowMilliSeconds, 0));//标准接口
						}
						else {
							((Runnable) target).run();//标准接口
						}
					}
					//找下一个需要执行的
					r = r.next;

					// Only nodes after this one are checked here, against the same now.
					while (r != null) {
						if (r.target == null) {//已取消，下次再清除
							r = r.next;
						}
						else if (nowMilliSeconds >= r.dueTime) {
							break;
						}
						else {
							r = r.next;
						}
					}
				}
			}
			catch (Throwable t) {
			}//need ignore here
		}
	}
}
