/*
 * Runs a document load either on a background thread while the calling thread waits behind a
 * dialog, or directly on the calling thread, and returns a result code. execute stores the
 * context, session and optional DocumentLoader, then starts run on a new thread and waits on the
 * session's monitor until a document appears or run finishes. run performs the read and, in its
 * finally block, clears the handle and notifies that monitor. Subclasses supply isAsync,
 * prepareDialog and cancel, and create picks a subclass from a type code.
 */
package app.fileio;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EDialog;
import emo.system.AppContext2;

import app.drawing.style.ShapeStyle;
import app.editor.input.PageThumbnailCache;
import app.doc.field.ThumbnailCache;
import app.core.io.FileSession;
import app.sheet.view.ImageCache;

import vba.misc.sync.SyncExecutor;

/** 非同期処理のオペレーション */
public abstract class AsyncLoader implements Runnable
{
	/**
	 * Set to the async path's rs when a document is attached, or to 12 when the direct path leaves
	 * a document in the session.
	 */
	public int result;
	protected AppContext2 environment;
	private FileSession handle;
	private DocumentLoader task;
	private SyncExecutor executor;
	private Throwable error;

	/** クラスのインスタンスを生成する */
	public static AsyncLoader create(String key, int type)
	{
		// Pairs of codes map to one subclass, e.g. 4 and 28 both give PageThumbnailCache; any
		// other code returns null, so callers must check.
		switch (type)
		{
			case   4:
			case  28: return new PageThumbnailCache(key);
			case   5:
			case  27: return new ImageCache(key);
			case   6:
			case  29: return new ThumbnailCache(key);
			default:    return null;
		}
	}

	/** 非同期実行可能か返す */
	public abstract boolean isAsync();

	/** ダイアログを生成して返す */
	public abstract Object prepareDialog(boolean exc);

	/** 読み込みを実行して結果コードを返す */
	public final int execute(AppContext2 context, FileSession handle, DocumentLoader task) throws Throwable
	{
		this.environment = context;
		this.handle = handle;
		this.task = task;
		// Stays 8 on the direct path; the async branch overwrites it with 9, then possibly 2 or
		// 25.
		int rs = 8;

		ShapeStyle eb = environment.getStyleSheet().getStyle(0);
		// The async path is taken only when the subclass allows it and style 0 is absent or of
		// type 0; otherwise run executes on this thread.
		if (isAsync() && (eb==null || eb.getType()==0))
		{
			executor = new SyncExecutor();
			(new Thread(this)).start();
			Object dialog = prepareDialog(true);
			if (dialog != null)
			{
				Document2 doc;
				boolean ok = true;
				synchronized (handle)
				{
					// 読み込み完了の通知まで待つ
					while ((doc=handle.getSessionInfo())==null && ok)
					{
						// run clears this.handle in its finally block, so null here means loading
						// ended without a session document and the wait stops.
						if (this.handle == null) {
							ok = false;
							break;
						}
						// While waiting, the handle is published in EDialog.waitObject; the waker
						// may replace it with a dialog, which is shown before EDialog.class is
						// notified, and any non-dialog value ends the loop.
						EDialog.waitObject = handle;
						handle.wait();
						dialog = EDialog.waitObject;
						EDialog.waitObject = null;
						ok = dialog instanceof EDialog;
						if (ok) {
							((EDialog)dialog).show();
							synchronized (EDialog.class)
							{
								EDialog.class.notify();
							}
						}
					}
				}

				rs = 9;
				if (doc != null)
				{
					if (!environment.fireEvent(3858, doc, environment.getActionRegistry().defaultAction))
					{
						rs = 2;	// Cancel
					}
					else
					{
						environment.loadState.reset();
						WorkbookDocument cde = (WorkbookDocument)doc;
						if (cde.isLoading())
						{
							cde.invalidate(17);
							cde.getConfigStore().updateView(cde, 17);
							cde.setEditable(false);
							if (task == null)
							{
								rs = 25;
							}
						}
						cde.userObject = this;
						result = rs;
						environment.getDocumentFrames().attach(doc, null);
					}
				}
				// A refused event or a missing document makes the subclass cancel the load.
				if (rs==2 || doc==null)
				{
					cancel();
				}
			}

			// Paired with executor.end(), which run calls in its finally block.
			executor.exec(null);
		}
		else
		{
			run();
		}

		// An error caught on the loading thread is rethrown here on the caller's thread.
		if (error != null)
			throw error;
		if (rs == 8)
		{
			WorkbookDocument doc = (WorkbookDocument)handle.getSessionInfo();
			if (doc != null)
			{
				doc.userObject = this;
				result = 12;
			}
		}
		return rs;
	}

	/** 読み込み処理本体 */
	public final void run()
	{
		FileSession handle = this.handle;
		try
		{
			if (task != null)
			{
				task.start4(handle);
			}
			else
			{
				handle.openSession();
				handle.writeToSession(environment,1);
				handle.closeSession();
			}
		}
		catch (Throwable throwable)
		{
			error = throwable;
		}
		finally
		{
			// Cleared before notifying so the wait loop in execute sees that loading ended; the
			// local copy keeps the monitor object reachable.
			this.handle = null;
			if (executor != null)
			{
				synchronized (handle)
				{
					handle.notify();
				}
				executor.end();
			}
		}
	}

	/** 非同期実行を中止する */
	public abstract void cancel();
}
