/*
 * Runs a load on its own thread and coordinates it with the caller: start4 starts the thread and
 * blocks until begin notifies, begin marks the document as loading, and setPaused locks or unlocks
 * the document during the load. After loading, the same object is queued with invokeLater, and
 * since thread is then null, run shows the load result in the status bar instead.
 */
package app.fileio;

import emo.doors.Document2;
import emo.system.ActionInfo;
import emo.system.AppContext2;

import app.core.io.FileSession;

import java.io.File;

import javax.swing.SwingUtilities;

public class DocumentLoader implements Runnable
{
	/**
	 * 0 before begin, 1 while loading, -1 once unlocked or, outside mode 1, finished.
	 */
	public byte state;

	private DocumentFileHandler owner;
	private Thread thread;
	FileSession documentAccessor;
	private AppContext2 context;
	Document2 document;
	public boolean stopped;
	int mode;
	File file;

	public DocumentLoader(AppContext2 context, DocumentFileHandler owner, int mode)	{
		this.context = context;
		this.owner = owner;
		this.mode = mode;
	}

	/** 読み込みスレッドを開始して、beginで通知されるまで待つ */
	public void start4(FileSession io) throws InterruptedException{
		documentAccessor = io;
		thread = new Thread(this);
		thread.start();
		synchronized(this){
			// Blocks until begin, which acts only while state is 0, calls notify.
			wait();
		}
	}

	private void setDocumentFlag(boolean b){ // loading document
		if(document != null){
			document.getSettings().loading = b;
		}
	}

	/** loadの開始を許可する */
	public synchronized void begin(){
		if(state == 0) {
			state = 1; // loading
			document = documentAccessor.getSessionInfo();

			setDocumentFlag(true);
			notify();
		}
	}

	/** 読み込みスレッドの完了を待つ */
	public void sleepWhileRunning(long lefttime){
		// thread becomes null when run finishes; lefttime is never reduced, so this sleeps in
		// steps of lefttime until then.
		while(lefttime > 0 && thread != null){
			try{
				Thread.sleep(lefttime);
			}
			catch(Throwable th){}
		}
	}
	/** 読み込みスレッドを一時停止または再開する */
	public void setPaused(boolean x)
	{
		boolean l = false;
		synchronized(this)
		{
			if (x) { // lock
				stopped = true;
				// Negative state means loading already ended, so the document is left editable.
				l = state < 0;
				document.invalidate(17);
				document.getConfigStore().updateView(document, 17);
				if (!l)
					document.setEditable(false);
			} else { // unlock
				// begin runs first so a start4 still waiting is released even when unlocking
				// happens before loading began.
				begin();
				state = -1;
				l = stopped;

				setDocumentFlag(false);
				document.setEditable(true);
				document.invalidate(17);
				document.getConfigStore().updateView(document, 17);
			}
		}

		// Only in mode 1, after a lock once loading ended or an unlock following a lock, is action
		// 64 sent to the document's first window.
		if (l && mode == 1 && document != null) {
			ActionInfo[] list = context.getWindowManager().findDocWindows(document, -1, null);
			if (list.length > 0)
				list[0].perform(64, null);
		}
	}

	/** 読み込みスレッド本体。threadがnullの場合は読み込み結果を通知する */
	public void run()
	{
		// Null thread marks the invokeLater pass: status 5 shows result type 0, statuses 6 and 29
		// show type 2, and any other status shows nothing.
		if (thread == null)
		{
			int type;
			switch (documentAccessor.getStatus())
			{
				case 5:	type = 0; break;
				case 6:	case 29:
					type = 2; break;
				default:
					return;
			}
			context.getMainFrame().getStatusBar().showLoadResult(type, document);
			return;
		}

		owner.runLoadTask(this, mode);
		thread = null;

		// Outside mode 1 the loading flag is cleared here; in mode 1 setPaused clears it.
		if (mode != 1) {
			state = -1;
			setDocumentFlag(false);
		} else if (state<0 && document!=null && context.getMainFrame().isActive() )
			SwingUtilities.invokeLater(this);
	}
}
