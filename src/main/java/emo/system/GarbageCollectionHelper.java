/*
 * Runs a repeating timer task, started once by ensureStarted, that keeps registered document
 * frames and the shared wait state in step. Each tick refreshes every registered frame's owned
 * windows, counts down a pending mouse move and applies pending wait flags one tick after they
 * were raised. Every fifth tick it also runs requested or periodic garbage collection and toggles
 * each frame controller's busy state. All state is static, and setWaiting shares the class lock
 * with the flag step in run.
 */
package emo.system;

import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

import java.util.ArrayList;

public class GarbageCollectionHelper implements Runnable
{
	private static GarbageCollectionHelper instance;

	// 已注册的文档框架。
	private static ArrayList tasks;

	// 定时器的计数。
	private static int tickCount;

	private static boolean gcEnabled = true;

	static synchronized void ensureStarted()
	{
		// The list is created before the task is scheduled, so register and unregister, which
		// return early while instance is null, never touch a null list.
		if (instance == null)
		{
			tasks = new ArrayList();
			instance = new GarbageCollectionHelper();
			ScheduledTask.schedule(200, 200, instance, 3);
		}
	}

	private static byte pendingState;

	private static int gcRequests;
	private static int waitTicks;

	private static int nestedWaitsWide;
	private static int nestedWaitsNarrow;

	@Override
	public void run()
	{
		try
		{
			int count = tasks.size();
			while (count-- > 0)
				((DocumentFrame)tasks.get(count)).refreshOwnedWindows();

			// 等待计数结束时移动鼠标。
			if (waitTicks > 0)
			{
				if ((ComponentHelper.dialogState & 0x80) == 0)
				{
					waitTicks = 0;
				}
				else if (waitTicks == 1)// 最后一次则移动鼠标。
				{
					if (!ComponentHelper.isWaiting(null) && EShortcut.waitFlags == 0)
					{
						waitTicks = 0;
						ComponentHelper.moveMouse();
					}
				}
				else
					waitTicks--;
			}
			// Periodic GC needs a tickCount that is a multiple of 900, which is also a multiple of
			// 5, so it always falls inside this block.
			if (++tickCount % 5 == 0)
			{
				// 按配置定期执行 GC。
				if ((UIConstants.systemConfig & 0x800) != 0
						&& (tickCount % 900) == 0 && gcEnabled)
					System.gc();

				if (gcRequests > 0)
				{
					// GC runs when the value before the decrement is odd: requestGc(3) gives
					// fifth-tick passes at 3, 2 and 1, so two collections ten ticks apart.
					if ((gcRequests-- & 1) != 0)
					{
						System.runFinalization();
						System.gc();
						if (UIConstants.OS == 0 && gcRequests == 0 && tasks.size() == 1)
						{
							// 如果窗口已经不可见。
							if (!((DocumentFrame)tasks.get(0)).isVisible())
								ENativeMethods.setEIOWorkingSetSize(-1, -1);
						}
					}
				}
				if (!ComponentHelper.isWaiting(null))
				{
					count = tasks.size();
					while (count-- > 0)
					{
						DocumentFrame f = (DocumentFrame)tasks.get(count);

						f.updateExtendedState();

						AppContext2 ctrl = f.controller;
						ctrl.setBusy(true);
						ctrl.setBusy(false);
					}
				}
			}
			if (EShortcut.waitFlags != 0)
			{
				synchronized (GarbageCollectionHelper.class)
				{
					// 第一个周期只做标记，之后的周期才应用等待标志。
					if (pendingState == 0)
						pendingState = 1;
					else if ((3 & EShortcut.dialogState) == 0)
					{
						int state = EShortcut.waitFlags;
						if (state != 0)
						{
							EShortcut.waitFlags = 0;
							EShortcut.setDumb(state);
						}
					}
				}
			}
		}
		catch (Exception e)
		{}
	}

	public static void setGcEnabled(boolean gcEnabled)
	{
		GarbageCollectionHelper.gcEnabled = gcEnabled;
	}

	// 注册需要定时处理的文档框架。
	static void register(Object owner)
	{
		if (instance == null)
			return;
		if (owner instanceof DocumentFrame)
			tasks.add(owner);
	}

	static void unregister(Object owner)
	{
		if (instance == null)
			return;
		if (owner instanceof DocumentFrame)
			tasks.remove(owner);
	}

	/**
	 * 修改等待状态。
	 *
	 * @param state
	 *            true：进入等待；false：退出等待。
	 * @param shared
	 *            选择使用的等待计数和标志位。
	 */
	static synchronized void setWaiting(boolean state, boolean shared)
	{
		int mask = shared ? 4 : 2;
		if (state)
		{
			pendingState = 0;
			EShortcut.waitFlags |= mask;

			if (shared)
				nestedWaitsWide++;
			else
				nestedWaitsNarrow++;
		}
		else
		{
			// The count drops only while it is positive and the flag clears only at zero: two
			// enters and one exit leave the mask bit set.
			boolean canDumb = shared ? (nestedWaitsWide > 0 && --nestedWaitsWide == 0)
					: nestedWaitsNarrow > 0 && --nestedWaitsNarrow == 0;
			if (canDumb)
			{
				EShortcut.waitFlags &= ~mask;
				EShortcut.setDumb(~mask);
			}
		}
	}

	static void requestGc(int count)
	{
		if (gcRequests < count)
			gcRequests = count;
	}

	static void setWaitTicks(int waitTicks)
	{
		GarbageCollectionHelper.waitTicks = waitTicks;
	}
}
