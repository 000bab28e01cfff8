/*
 * Loads documents from files or byte arrays into Document2 objects and saves or exports them to
 * many file formats, as the FileAccess implementation. A load gets a FileSession from
 * DocumentOpener and runs it in one of two ways: inline (openSession, writeToSession,
 * closeSession, then getSessionInfo and flushSession), or through a DocumentLoader started with
 * start4. An optional view-cache step can take over the load, and the flags it returns drive
 * isDocumentRejected and releaseDocument. Every successful mode-1 load ends with the same steps:
 * apply the default font, set the cell data, apply read-only, and attach AppState. Saving picks an
 * Exporter by target extension and always runs startExport, exportTo, finishExport, then
 * flushSession in a finally block. The static fields cpu, preOpenStat and viewCashe are shared by
 * all instances and threads.
 */
package app.fileio;

import app.view.layout.SheetContext;
import app.core.io.DataStream;
import app.core.io.Exporter;
import app.core.io.FileAccess;
import app.core.io.FileSession;
import app.doc.model.DocumentModel;
import app.cloud.account.CloudAccount;
import app.dalsavia.AppState;
import app.dalsavia.TextImporter;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.view.DocumentPanel;
import app.editor.model.TextExtractor;
import app.style2.WpDocument;
import app.office.ooxml.DrawingContext;
import app.fileio.html.DirectHtmlExporter;
import app.office.color.BitFlags;
import ofd.export.OfdExporter;
import app.export.PdfExporter;
import app.propset.ChartData;
import app.export.biff.BiffWorkbookReader;
import app.export.biff.ColorMapper;
import app.document.format.WordDocumentReader;
import app.sydarex.Word2003XmlHandler;
import app.sydarex.XmlFileImporter;
import app.format2.ImportException;
import app.rentavia.DocumentConverter;
import app.macro.support.log.EventLog;
import app.presentation.PresentationHelper;
import app.share.cloud.CloudDocuments;
import app.sheet.print.SheetPrintChecker;
import app.sheet.view.EditSessionHandler;
import app.template.ui.panel.ExportPanelBridge;
import app.pdf.PdfExportDialog;
import app.pdf.PdfExportDialog2;
import app.pdf.ProgressDialog;
import app.ui.text.TextEncodingDialog;
import app.doc.util.EditorHelper;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ShapeUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.ActionInfo;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.DocWindowManager;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.ixsator.HTMLParser;

/**
 * Nearly every method dereferences this.mainControl, which initFromItem assigns, so initFromItem
 * has to run before any load or save is requested through this object.
 */
public class DocumentFileHandler extends Methods implements FileAccess
{
  /**
   * Processor count read once in the static initializer. openFile probes binary workbooks and
   * presentations only when this is greater than 1, and loadFileFull chooses the worker path only
   * then. On a single-core machine every load is synchronous.
   */
  private static int cpu;
  /**
   * Shared load-progress marker. openDocumentDirect and openWithWorker set it to 0 before their
   * load. It goes back to -1 in the finally blocks of the synchronous loaders, runLoadTask and
   * finishAsyncLoad, in finishLoading, and after a successful decodeBytesRange.
   */
  public static int preOpenStat;
  /**
   * Tri-state cache of the "property.view_cashe" setting. 0 means not read yet, 1 means the value
   * is non-empty and -1 means it is absent or empty. It is filled on the first applyViewCache call
   * and nothing shown here resets it, so later configuration changes are not picked up.
   */
  private static byte viewCashe;

  /**
   * Performs no setup; the context arrives later through initFromItem.
   */
  public DocumentFileHandler() {
  }

  /**
   * Entry point of a delegation chain: readPages calls readPagesWithFlag, which calls openFile.
   * Here the cache is never skipped.
   */
  @Override
  public Object[] readPages(File file, int mode, int openType) throws Exception {
    return readPagesWithFlag(file, mode, openType, false);
  }

  /**
   * Calls openFile with skipPreload, notify and skipAutoHeight all false, so only the skipCache
   * choice reaches the opener.
   */
  @Override
  public Object[] readPagesWithFlag(File file, int mode, int openType, boolean skipCache) throws Exception { return openFile(file, mode, openType, skipCache, false, false, false); }

  /**
   * Same as readPagesWithFlag but also passes the caller's skipAutoHeight, which reaches
   * BiffWorkbookReader sessions and the ChartData probe.
   */
  @Override
  public Object[] readPagesWithOptions(File file, int mode, int openType, boolean skipCache, boolean skipAutoHeight)
    throws Exception
  {
    return openFile(file, mode, openType, skipCache, false, false, skipAutoHeight);
  }

  /**
   * Exposes skipPreload and notify. Notify matters only on the standard path, where it triggers
   * notifyExportMode with action 3863.
   */
  @Override
  public Object[] readPagesFull(File file, int mode, int openType, boolean skipCache, boolean skipPreload, boolean notify)
    throws Exception
  {
    return openFile(file, mode, openType, skipCache, skipPreload, notify, false);
  }

  /**
   * Returns { Integer status, Document2 document } from one of the two openers, or plain null when
   * the licence/save check fails. Callers have to tell that null apart from the { -1, null }
   * failure array.
   */
  public Object[] openFile(File file, int mode, int openType, boolean skipCache, boolean skipPreload, boolean notify, boolean skipAutoHeight)
    throws Exception
  {
    // The path string is used only for the extension test that decides whether to probe.
    String path = file.toString();
    // Refuses only when both conditions hold: unlicensed and canSaveTo false. A licensed context
    // skips the canSaveTo call altogether.
    if ((!BitFlags.isLicensed(this.mainControl)) && (!DocumentFileKit.canSaveTo(this.mainControl, file))) return null;

    // The cache is used only when neither skip flag is set. For example, skipPreload=false with
    // skipCache=true gives false, which rules out both the probe and the view cache.
    boolean useCache = (!skipPreload) && (!skipCache);
    boolean direct = false;
    // probe binary workbooks and presentations to decide whether they can be loaded on a worker
    if (useCache && (cpu > 1) && (path.endsWith(".ppt") || path.endsWith(".pps") || path.endsWith(".xls") || path.endsWith(".xlt"))) {
      // The probe runs only for the four binary extensions, with caching on and more than one
      // processor. It loads the file in probeOnly mode, and any file type other than 37 sends the
      // open to the direct loader-based path.
      ChartData probe = new ChartData();
      try {
        // probeOnly has to be set before load so that the probe reads only enough of the file to
        // report its type.
        probe.probeOnly = true;
        probe.load(this.mainControl, file, !skipAutoHeight);
        if (probe.getFileType() != 37)
          direct = true;
      } catch (Exception e) { throw e; } finally {
        // The probe is closed whether load succeeds or throws. A thrown exception propagates
        // unchanged to the caller of openFile.
        probe.close();
        probe = null;
      }
    }
    // The direct path is reachable only when useCache was true, so passing true here matches the
    // caller's state.
    if (direct) {
      return openDocumentDirect(file, mode, openType, true, skipAutoHeight);
    }
    // Every other file, including probed files whose type is 37, is opened synchronously. The
    // notify flag is passed only on this path.
    return openDocumentStandard(file, mode, openType, useCache, notify, skipAutoHeight);
  }

  /**
   * Drives a DocumentLoader's session on the current thread. Status 29 is handed to
   * finishAsyncLoad, which has its own error reporting. Any other status is written inline, and
   * the finally block releases the loader and resets shared state even when the write fails.
   */
  void runLoadTask(DocumentLoader loader, int mode)
  {
    FileSession session = loader.documentAccessor;
    int status = session.getStatus();
    // The status value is passed as finishAsyncLoad's format argument. Because 29 is not 8, 9 or
    // 24, a failure there produces no dialog.
    if (status == 29) {
      finishAsyncLoad(loader, status, mode, session);
      return;
    }

    // Raises the global loading flag for the duration of the write. The finally block lowers it
    // again on every exit.
    AppContext2.setLoading(true);
    try
    {
      // Sessions are always driven as open, write, close. getSessionInfo is read only after close.
      session.openSession();
      session.writeToSession(this.mainControl, mode);
      session.closeSession();
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
    finally {
      // loader.begin runs on both success and failure, so a waiting loader is always released.
      loader.begin();
      Document2 document = session.getSessionInfo();
      // Only a mode-1 load that produced a document gets the default font and is unpaused. This
      // matches setPaused(true) in openDocumentDirect and openWithWorker.
      if ((mode == 1) && (document != null)) {
        FontUtils.applyDefaultFont(document);
        loader.setPaused(false);
      }

      AppContext2.setLoading(false);
      // The session is flushed after getSessionInfo has been read above, so the document reference
      // is obtained before the session lets go of its resources.
      session.flushSession();
      preOpenStat = -1;
    }
  }

  /**
   * Returns cache flags, and 0 means the caller must load the session itself. A non-zero result
   * comes only when the setting is on, the session is a LoadHandle, the call is on the Swing event
   * thread and a worker exists. In that case the worker's execute result is returned, and callers
   * feed it to isDocumentRejected and releaseDocument.
   */
  private int applyViewCache(FileSession session, DocumentLoader loader)
    throws Throwable
  {
    // Lazy one-time read of the configuration value.
    if (viewCashe == 0) {
      String value = AppConfig.getValue("property.view_cashe", false);
      // A value such as "x" stores 1. A null or empty value stores -1, so the configuration is not
      // read again on later calls.
      viewCashe = (byte)((value != null) && (value.length() > 0) ? 1 : -1);
    }

    // All three conditions are required. A call off the event thread always returns 0, even when
    // the setting is on.
    if ((viewCashe > 0) && (session instanceof LoadHandle) && (SwingUtilities.isEventDispatchThread())) {
      AsyncLoader worker = ((LoadHandle)session).getWorker();
      if (worker != null)
        return worker.execute(this.mainControl, session, loader);
    }
    return 0;
  }

  /**
   * Returns true after closing a rejected document, and false for a null document. Rejection needs
   * bit 0 of cacheFlags clear, plus either cacheFlags exactly 2 or a refused canPerform(3858).
   * Traces: flags 0 asks canPerform, flags 2 rejects without asking, and flags 1 or 3 never
   * reject.
   */
  private boolean isDocumentRejected(Document2 document, int status, int cacheFlags, DocumentLoader loader)
  {
    if (document == null) return false;

    // Several callers pass a format code instead of a session status. The 27/5 test below then
    // compares against that format.
    AppContext2 mainControl = this.mainControl;
    if (((cacheFlags & 0x1) == 0) && ((cacheFlags == 2) || (!mainControl.canPerform(3858, document, mainControl.getWindowManager().activeWindow))))
    {
      // For status 27 or 5, the active sheet is cast to CellEditor2 and locked before the document
      // is closed. This cast assumes the active sheet of such documents is a CellEditor2.
      if ((status == 27) || (status == 5)) {
        CellEditor2 editor = (CellEditor2)document.getActiveSheet();
        if (editor != null)
          editor.setLocked2(true);
      }
      // Only the loader-based paths pass a loader. It gets sleepWhileRunning(200L) before the
      // document is closed.
      if (loader != null) loader.sleepWhileRunning(200L);

      mainControl.getDocumentManager().closeDocument(document);
      return true;
    }
    return false;
  }

  /**
   * Tears down or finishes the views of a loaded document according to bit flags. Traces: -1 and 2
   * both have bit 0x2 set and take the failure branch, where -1 (negative) closes the document and
   * 2 detaches it. 0 closes the view. Values with 0x1 but not 0x2 notify the view handler instead.
   */
  private void releaseDocument(Document2 document, String path, int flags)
  {
    AppContext2 mainControl = this.mainControl;
    if ((flags & 0x2) != 0) {
      if (document == null) {
        // When the document is not known yet, it is looked up by path so that a half-loaded binder
        // can still be removed.
        document = mainControl.getDocumentManager().findBinder(path);
      }
      if (document != null)
      {
        // If a view handler still shows the document, the window object is closed instead of
        // closing or detaching the document directly.
        if (mainControl.getViewManager().findHandler(document, -1, -1) != null) {
          mainControl.getWindowManager().closeObject(document, false, false);
        }
        else {
          // Negative flags are used by openByFormat and finishAsyncLoad on failure and close the
          // document. Positive flags such as 2 from the direct and standard loaders only detach
          // it.
          if (flags < 0)
            mainControl.getDocumentManager().closeDocument(document);
          else {
            mainControl.getDocumentManager().detach(document);
          }
        }
      }
      return;
    }

    if ((flags & 0x1) != 0) {
      CallbackHandler handler = mainControl.getViewManager().findHandler(document, -1, -1);
      if (handler != null) {
        // Sends event 67 to the existing handler. The document's selection is made visible only
        // when bit 0x10 is also set.
        handler.handleEvent(67, document);
      }
      if ((document != null) && ((flags & 0x10) != 0)) {
        document.setSelectedVisible(true);
      }
    }
    else {
      // Reached when neither bit 0x1 nor 0x2 is set, for example with cacheFlags 0 after a normal
      // load.
      mainControl.getViewManager().closeView(document, null); }
    // Any non-zero flag clears userObject. The cast requires the document to be a
    // WorkbookDocument, and no null check happens on this line.
    if (flags != 0)
      ((WorkbookDocument)document).userObject = null;
  }

  /**
   * Loader-based open used for probed binary files. It returns { status, document }, or { -1, null
   * } when no session could be created, the user declines the lock prompt, or the document is
   * rejected. Every Throwable is caught, reported through MessageBox or the error log, and turned
   * into status -1.
   */
  private Object[] openDocumentDirect(File file, int mode, int openType, boolean useCache, boolean skipAutoHeight) throws Exception {
    Document2 document = null;

    // A fresh loader per call. It is passed to DocumentOpener so the session is tied to it, and
    // the document is later read from loader.document instead of from the session.
    DocumentLoader loader = new DocumentLoader(this.mainControl, this, mode);
    int status;
    try {
      int lockMode = 0;
      FileSession session = DocumentOpener.openFileWithOptions(this.mainControl, 1, file, !skipAutoHeight, loader);
      // skipAutoHeight reaches the session only when it is a BiffWorkbookReader. Other readers
      // ignore the option.
      if ((session != null) && (session instanceof BiffWorkbookReader)) {
        ((BiffWorkbookReader)session).skipAutoHeight = skipAutoHeight;
      }
      if (session == null) return new Object[] { Integer.valueOf(-1), null };

      // A lock is taken only for a mode-1 open, with openType not 2 or 10, a writable parent
      // directory and a writable file. Session status 6 uses lockFileHandle(file, 2); anything
      // else uses an exclusive lock.
      if ((mode == 1) && (openType != 2) && (openType != 10) && (DocumentFileKit.isWritable(file.getParentFile())) && (file.canWrite()))
      {
        if (session.getStatus() == 6)
          lockMode = DocumentFileKit.lockFileHandle(file, 2);
        else {
          lockMode = DocumentFileKit.lockFileExclusive(file);
        }
        // When the lock fails, the user sees the path and the current owner. A non-zero answer
        // aborts, and answer 0 continues with openType forced to 2, which later marks the document
        // read-only.
        if (lockMode == -1) {
          if (MessageBox.showConfirm("q51343", AppState.displayPath(DocumentFileKit.canonicalPathOf(file)), DocumentFileKit.getFileOwner(this.mainControl, file), true) != 0)
            return new Object[] { Integer.valueOf(-1), null };
          openType = 2;
        }
      }
      // Marks a load in progress. This method does not reset it; the finally blocks of runLoadTask
      // and finishAsyncLoad do.
      preOpenStat = 0;
      // The view cache is consulted only for a cached mode-1 open. Otherwise cacheFlags stays 0
      // and the loader runs the session.
      int cacheFlags = useCache && mode == 1 ? applyViewCache(session, loader) : 0;
      if (cacheFlags == 0) {
        // start4 is what normally populates loader.document. When the cache returned non-zero
        // flags, the cache worker is expected to have done the load instead.
        loader.start4(session);
      }
      status = session.getStatus();
      document = loader.document;

      if (isDocumentRejected(document, status, cacheFlags, loader)) {
        return new Object[] { Integer.valueOf(-1), null };
      }
      if ((mode == 1) && (document != null)) {
        // The file lock is released again when the app state reports unsaved changes and the lock
        // did not fail, or when the document itself reports a change.
        if ((document.getAppState().hasUnsavedChanges() && (lockMode != -1)) || (document.isChanged()))
        {
          DocumentFileKit.unlockFile(file);
        }
        // The same setCellData(600001, 1, 18, false) call appears in every load path, before the
        // read-only flag and the AppState attach.
        document.setCellData(600001, 1, 18, false);
        if (openType == 2) document.setReadOnly(true);
        // Resets the shared loader target to -1 before the document is handed to its AppState.
        this.mainControl.loader.setLoadTarget(-1);

        document.getAppState().attachTo(document);
        // With cacheFlags 0 this closes the view. Cache results with bit 0x1 instead notify the
        // existing view handler.
        releaseDocument(document, null, cacheFlags);
        // Pauses the loader. runLoadTask and finishAsyncLoad unpause it once the default font has
        // been applied to the loaded document.
        loader.setPaused(true);
      }
      else if (document != null) {
        ((WorkbookDocument)document).repaintNeeded = true;
      }
    } catch (Throwable e) {
      // Before cleanup, the loader gets sleepWhileRunning(0L), so the release below does not run
      // while the loader is still in start4.
      loader.sleepWhileRunning(0L);
      // Flag 2 detaches the binder found by the file path when the document reference is still
      // null.
      releaseDocument(document, file.toString(), 2);

      // Import errors map codes 0, 1, 2 and 4 to their own messages. Any other code, such as 3,
      // shows nothing and is not logged.
      if ((e instanceof ImportException)) {
        int code = ((ImportException)e).getCode();
        if (code == 0)
          MessageBox.show("w10272");
        else if (code == 1)
          MessageBox.show("c10270");
        else if (code == 2)
          MessageBox.show("w10419");
        else if (code == 4)
          MessageBox.show("w10418");
      }
      else {
        // A missing file gets a message with its absolute path. Every non-import error, including
        // that one, is logged.
        if ((e instanceof FileNotFoundException)) {
          MessageBox.showMessage("c10990", file.getAbsolutePath(), "");
        }
        ErrorLog.log(e);
      }
      // The returned array carries -1 together with whatever document was assigned before the
      // failure.
      status = -1;
    }

    return new Object[] { Integer.valueOf(status), document };
  }

  /**
   * Synchronous counterpart of openDocumentDirect: no loader, and the session is written on the
   * calling thread. It differs in three ways: import code 1 first tries handleDisguisedHtml, the
   * finally block flushes the session and resets preOpenStat on every exit, and listeners are
   * notified after a successful mode-1 open.
   */
  private Object[] openDocumentStandard(File file, int mode, int openType, boolean useCache, boolean notify, boolean skipAutoHeight)
    throws Exception
  {
    Document2 document = null;
    FileSession session = null;

    int status;
    try {
      int lockMode = 0;
      // A null loader means the session is not attached to any background loading.
      session = DocumentOpener.openFileWithOptions(this.mainControl, 1, file, !skipAutoHeight, null);
      if ((session != null) && (session instanceof BiffWorkbookReader)) {
        ((BiffWorkbookReader)session).skipAutoHeight = skipAutoHeight;
      }
      if (session == null) { return new Object[] { Integer.valueOf(-1), null };
      }
      if ((mode == 1) && (openType != 2) && (openType != 10) && (DocumentFileKit.isWritable(file.getParentFile())) && (file.canWrite()))
      {
        if (session.getStatus() == 6)
          lockMode = DocumentFileKit.lockFileHandle(file, 2);
        else {
          lockMode = DocumentFileKit.lockFileExclusive(file);
        }
        if (lockMode == -1) {
          if (MessageBox.showConfirm("q51343", AppState.displayPath(DocumentFileKit.canonicalPathOf(file)), DocumentFileKit.getFileOwner(this.mainControl, file), true) != 0)
            return new Object[] { Integer.valueOf(-1), null };
          openType = 2;
        }
      }
      // applyViewCache receives no loader here, so only the session is handed to a cache worker.
      int cacheFlags = useCache && mode == 1 ? applyViewCache(session, null) : 0;
      if (cacheFlags == 0) {
        // Only when the cache did not handle the load: open, write, close on the current thread.
        session.openSession();
        session.writeToSession(this.mainControl, mode);
        session.closeSession();
      }
      // Status and document are read before the finally block flushes the session.
      status = session.getStatus();
      document = session.getSessionInfo();

      if (isDocumentRejected(document, status, cacheFlags, null)) {
        return new Object[] { Integer.valueOf(-1), null };
      }
      if ((mode == 1) && (document != null)) {
        if ((document.getAppState().hasUnsavedChanges() && (lockMode != -1)) || (document.isChanged()))
        {
          DocumentFileKit.unlockFile(file);
        }
        // The default font is applied here before AppState is attached. On the loader paths it is
        // applied later by runLoadTask or finishAsyncLoad.
        FontUtils.applyDefaultFont(document);
        document.setCellData(600001, 1, 18, false);
        if (openType == 2) document.setReadOnly(true);
        this.mainControl.loader.setLoadTarget(-1);

        document.getAppState().attachTo(document);
        // Does something only when the caller asked for notify. It then issues canPerform(3863)
        // for the document.
        notifyExportMode(3863, document, notify);
        releaseDocument(document, null, cacheFlags);
        // Layout is updated and refreshed with the same argument 17 after the view has been
        // released.
        document.updateLayout(17);
        document.refreshLayout(17);
        // Listeners learn about the open only when the app core reports one, keyed by the document
        // id.
        if (this.mainControl.getAppCore().hasListener())
          this.mainControl.getAppCore().getNotifier().notifyOpened(document.getId(), document);
      }
    }
    catch (Throwable e) {
      releaseDocument(document, file.toString(), 2);
      if ((e instanceof ImportException)) {
        int code = ((ImportException)e).getCode();
        if (code == 0) {
          MessageBox.show("w10272");
        }
        else if (code == 1)
        {
          // For code 1, the file is first retried as HTML or XML hidden behind a .doc name. c10270
          // is shown only if that attempt does not open it.
          if (!handleDisguisedHtml(session, openType, mode, file))
          {
            MessageBox.show("c10270");
          }
        }
        else if (code == 2) {
          MessageBox.show("w10419");
        }
        else if (code == 4)
          MessageBox.show("w10418");
      }
      else {
        if ((e instanceof FileNotFoundException)) {
          MessageBox.showMessage("c10990", file.getAbsolutePath(), "");
        }
        ErrorLog.log(e);
      }
      status = -1;
    }
    finally {
      // Runs on every exit, including the early { -1, null } returns after a session was created,
      // so the session is always flushed.
      if (session != null) {
        session.flushSession();
        session = null;
      }
      preOpenStat = -1;
    }
    return new Object[] { Integer.valueOf(status), document };
  }

  // reopens a ".doc" that is really HTML or XML through the matching reader
  private boolean handleDisguisedHtml(FileSession session, int openType, int mode, File file)
  {
    // Acts only when the session reached status 4 and is a WordDocumentReader. Any exception
    // during the probe or reopen yields false, and the caller then shows the generic import
    // message.
    try {
      if ((session.getStatus() == 4) && (session instanceof WordDocumentReader)) {
        DataStream stream = ((WordDocumentReader)session).getDocumentStream();
        // The value from readVarInt acts as the stream's length bound. It must exceed 10 here and
        // later sets how many bytes are copied.
        if ((stream != null) && (stream.readVarInt() > 10)) {
          stream.seekTo(0);
          // Counts how many successive reads return a value below 32, then seeks to that count, so
          // the tag check starts after that leading run.
          int offset = 0;
          while (stream.readInt() < 32)
            offset++;
          stream.seekTo(offset);
          // Compares six lowercase characters against known HTML openings. <h2 and <div match by
          // prefix.
          String head = stream.readString(6, 0).toLowerCase();
          boolean isHtml = ("<html>".equals(head)) || ("<html ".equals(head)) || ("<meta ".equals(head)) || ("<!doct".equals(head)) || ("<style".equals(head)) || (head.startsWith("<h2")) || (head.startsWith("<div"));

          if (!isHtml)
            isHtml = stream.readString(100, 0).toLowerCase().indexOf("<html>") > 0;
          if (isHtml) {
            stream.seekTo(offset);
            // Copies from offset to the length bound. For example, a bound of 5000 and an offset
            // of 3 give a 4997-byte buffer.
            byte[] data = new byte[stream.readVarInt() - offset];
            stream.readBytes(data, 0, data.length);
            // The temporary copy keeps a .doc suffix, and HTMLParser decides from its content
            // whether it really is HTML.
            File htmlFile = new File(BitFlags.createTempFileName(".doc"));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(htmlFile));
            out.write(data);
            out.close();
            if (new HTMLParser().isHTMLFile(htmlFile)) {
              // Opens as format 9 and passes the original file path, which openByFormat stores on
              // the document in place of the temporary name.
              openByFormat(htmlFile, 9, openType, mode, false, file.toString(), false);

              return true;
            }
            // HTML-looking text that HTMLParser rejects returns false without trying the XML
            // route.
            return false;
          }
          stream.seekTo(0);
          // Not HTML: the whole stream is rewound and checked for format 35. When it matches, it
          // is copied out to a temporary .xml file.
          if (XmlFileImporter.detectFormat(stream) == 35) {
            stream.seekTo(0);
            File xmlFile = new File(BitFlags.createTempFileName(".xml"));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(xmlFile));
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until readBytes returns 0 or less.
            while ((read = stream.readBytes(buffer, 0, 8192)) > 0) {
              out.write(buffer, 0, read);
            }
            out.close();
            // Reopens through openByFormat with format 35, again keeping the original path on the
            // resulting document.
            openByFormat(xmlFile, 35, openType, mode, false, file.toString(), false);

            return true;
          }
          return false;
        }
      }
      return false;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Byte-array form of the standard open. It skips file locking, the view cache and the
   * disguised-HTML retry, and always passes cacheFlags 0, so rejection is decided by canPerform
   * alone.
   */
  @Override
  public Object[] decodeBytes(byte[] data, String name, int mode, int openType) throws Exception
  {
    Document2 document = null;
    FileSession session = null;

    int status;
    try {
      // Uses format 1 with a true flag; the name stands in for the file path throughout.
      session = DocumentOpener.openBytes(this.mainControl, 1, data, name, true, null);
      if (session == null) {
        return new Object[] { Integer.valueOf(-1), null };
      }
      session.openSession();
      session.writeToSession(this.mainControl, mode);
      session.closeSession();
      status = session.getStatus();
      document = session.getSessionInfo();

      if (isDocumentRejected(document, status, 0, null)) {
        return new Object[] { Integer.valueOf(-1), null };
      }
      if ((mode == 1) && (document != null)) {
        FontUtils.applyDefaultFont(document);
        document.setCellData(600001, 1, 18, false);
        if (openType == 2) document.setReadOnly(true);
        this.mainControl.loader.setLoadTarget(-1);

        document.getAppState().attachTo(document);
        // With no cache flags, the view is closed directly instead of through releaseDocument.
        this.mainControl.getViewManager().closeView(document, null);
        document.updateLayout(17);
        document.refreshLayout(17);
      }
    }
    catch (Exception e) {
      // On failure the binder registered under the given name is detached, whether or not a
      // document was produced.
      this.mainControl.getDocumentManager().detach(this.mainControl.getDocumentManager().findBinder(name));

      if ((e instanceof ImportException)) {
        int code = ((ImportException)e).getCode();
        if (code == 0)
          MessageBox.show("w10272");
        else if (code == 1)
          MessageBox.show("c10270");
        else if (code == 2)
          MessageBox.show("w10419");
        else if (code == 4)
          MessageBox.show("w10418");
      }
      else {
        if ((e instanceof FileNotFoundException)) {
          // The missing-file message shows the name, since no File object exists for byte input.
          MessageBox.showMessage("c10990", name, "");
        }
        ErrorLog.log(e);
      }
      status = -1;
    } finally {
      if (session != null) {
        session.flushSession();
        session = null;
      }
    }
    return new Object[] { Integer.valueOf(status), document };
  }

  /**
   * Delegation chain: loadFile calls loadFileWithFlag, which calls loadFileFull, with noCache and
   * nativeMode false.
   */
  @Override
  public Document2 loadFile(File file, int format, int openType, int mode)
    throws Exception
  {
    return loadFileWithFlag(file, format, openType, mode, false);
  }

  /**
   * Passes noCache through. nativeMode stays false.
   */
  @Override
  public Document2 loadFileWithFlag(File file, int format, int openType, int mode, boolean noCache)
    throws Exception
  {
    return loadFileFull(file, format, openType, mode, noCache, false);
  }

  /**
   * Returns the loaded Document2, or null on refusal or failure. Unlike readPages, no status array
   * is produced.
   */
  @Override
  public Document2 loadFileFull(File file, int format, int openType, int mode, boolean noCache, boolean nativeMode)
    throws Exception
  {
    // Same licence and save-permission gate as openFile. Both checks must fail for the load to be
    // refused.
    if ((!BitFlags.isLicensed(this.mainControl)) && (!DocumentFileKit.canSaveTo(this.mainControl, file))) return null;

    // The worker is used only with more than one processor, format 29, caching allowed and mode
    // not 2. For example, format 29 in mode 1 on four cores goes to openWithWorker, while the same
    // call on one core loads synchronously.
    if ((cpu <= 1) || (format != 29) || (noCache) || (mode == 2))
    {
      // useCache is the inverse of noCache.
      return openByFormat(file, format, openType, mode, !noCache, null, nativeMode);
    }

    return openWithWorker(file, format, openType, mode, true, nativeMode);
  }

  /**
   * Minimal load: no locking, no view cache, none of the post-load steps and no rejection check.
   * Every Throwable, including a failed cast, returns null, and a null session also gives null.
   */
  @Override
  public Document2 loadFileRange(File file, int format, int openType, int mode) throws Exception
  {
    Document2 document = null;
    FileSession session = DocumentOpener.openFile(this.mainControl, format, file, null);
    try
    {
      if (session != null) {
        session.openSession();
        // Format 27 sessions are written through DrawingContext.loadLight. The cast assumes the
        // reader for 27 is a DrawingContext.
        if (format == 27)
          ((DrawingContext)session).loadLight(this.mainControl, mode);
        else
          session.writeToSession(this.mainControl, mode);
        session.closeSession();
        // The document is read after closeSession. This path does not flush the session.
        document = session.getSessionInfo();
      }
      return document; } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Synchronous load by explicit format, returning the document or null. A non-null path replaces
   * the document's path after loading; handleDisguisedHtml relies on this to keep the user's file
   * name.
   */
  private Document2 openByFormat(File file, int format, int openType, int mode, boolean useCache, String path, boolean nativeMode)
    throws Exception
  {
    Document2 document = null;
    FileSession session = DocumentOpener.openFile(this.mainControl, format, file, null);

    // nativeMode reaches only DrawingContext sessions.
    if ((session != null) && (session instanceof DrawingContext)) {
      ((DrawingContext)session).nativeMode = nativeMode;
    }
    int cacheFlags = 0;
    try {
      if (session != null) {
        // The view cache is consulted only for a cached mode-1 load. Non-zero flags skip the
        // inline write.
        if ((useCache) && (mode == 1))
          cacheFlags = applyViewCache(session, null);
        if (cacheFlags == 0) {
          session.openSession();
          session.writeToSession(this.mainControl, mode);
          session.closeSession();
        }
        document = session.getSessionInfo();
      }
    }
    catch (Throwable e)
    {
      // -1 sets bit 0x2 and is negative, so a half-loaded binder found by this file's path is
      // closed, or its window is closed when a view handler still shows it.
      releaseDocument(document, file.toString(), -1);

      // Formats other than 8, 9 and 24 are silent except format 13. There a message starting
      // "Invalid application type" shows w10418 and anything else shows w10272. For example,
      // format 5 failing returns null with no dialog.
      if ((format != 8) && (format != 9) && (format != 24))
      {
        if (format == 13) {
          // For format 13 the exception message is dereferenced directly, so it has to be
          // non-null.
          if (e.getMessage().startsWith("Invalid application type")) {
            MessageBox.show("w10418");
            return null;
          }
          MessageBox.show("w10272");
        }
        return null; }
      // For formats 8, 9 and 24, I/O-type failures show w11120 unless the message is the HTML
      // scanner cancel marker.
      if (((e instanceof IOException)) || ((e instanceof ConnectException)) || ((e instanceof FileNotFoundException)))
      {
        if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage()))
          MessageBox.show("w11120");
        return null;
      }
      String message = e.getMessage();
      // The two cancel markers end the load quietly. Any other message is logged.
      if (("cancel-html-user009-HTMLScanner".equals(message)) || ("user009_intention".equals(message)))
        return null;
      ErrorLog.logMessage(e.getMessage());
      return null;
    } finally {
      // Flush and preOpenStat reset happen before the post-load steps below, which then work only
      // with the document reference.
      if (session != null) {
        session.flushSession();
        session = null;
      }
      preOpenStat = -1;
    }
    // Passes the format in the status slot, so the lock-before-close branch of isDocumentRejected
    // fires for formats 27 and 5.
    if (isDocumentRejected(document, format, 0, null)) return null;

    if ((document != null) && (mode == 1)) {
      FontUtils.applyDefaultFont(document);
      document.setCellData(600001, 1, 18, false);
      if (openType == 2) document.setReadOnly(true);
      // prepareView runs before the path override and the AppState attach.
      document.prepareView();
      this.mainControl.loader.setLoadTarget(-1);
      AppState appState = document.getAppState();
      if (path != null)
        document.setPath(path);
      appState.attachTo(document);
      releaseDocument(document, null, cacheFlags);
      // The second argument is false only for format 28.
      document.updateLayoutWith(17, format != 28);
      document.refreshLayout(17);
      if (this.mainControl.getAppCore().hasListener())
        this.mainControl.getAppCore().getNotifier().notifyOpened(document.getId(), document);
    }
    return document; }

  /**
   * Worker-based load used by loadFileFull for format 29. Unlike the synchronous paths it has no
   * catch, so exceptions from opening, the protection check or the cache reach the caller.
   */
  private Document2 openWithWorker(File file, int format, int openType, int mode, boolean useCache, boolean nativeMode) throws Exception {
    DocumentLoader loader = new DocumentLoader(this.mainControl, this, mode);
    // Must be set before loading. finishAsyncLoad builds its cleanup path from loader.file.
    loader.file = file;
    FileSession session = DocumentOpener.openFile(this.mainControl, format, file, loader);

    if (session == null) {
      return null;
    }

    if ((session instanceof DrawingContext)) {
      ((DrawingContext)session).nativeMode = nativeMode;
    }

    preOpenStat = 0;
    // In mode 1 with format 29, the session is cast to DrawingContext and given the context. A
    // protection result of -1 ends the load with null before any loading starts.
    if ((mode == 1) && (format == 29)) {
      ((DrawingContext)session).app = this.mainControl;
      if (((DrawingContext)session).readPptProtection(file) == -1) {
        return null;
      }
    }
    int cacheFlags = 0;
    if ((useCache) && (mode == 1)) {
      try {
        cacheFlags = applyViewCache(session, loader);
      } catch (Throwable e) {
        // The Throwable from applyViewCache is rethrown as an Exception to fit this method's
        // signature.
        throw (Exception)e;
      }
    }
    if (cacheFlags == 0) {
      // Without cache flags, start4 hands the session to the loader. The document is then taken
      // from loader.document, not from the session.
      loader.start4(session);
    }

    Document2 document = loader.document;
    // Rejection is checked with cacheFlags 0, so canPerform decides, and the format again fills
    // the status slot.
    if (isDocumentRejected(document, format, 0, loader)) {
      return null;
    }
    if ((document != null) && (mode == 1)) {
      document.setCellData(600001, 1, 18, false);
      if (openType == 2) document.setReadOnly(true);
      document.prepareView();
      this.mainControl.loader.setLoadTarget(-1);

      document.getAppState().attachTo(document);
      // Here the default font is applied after attachTo and before the view release.
      FontUtils.applyDefaultFont(document);

      releaseDocument(document, null, cacheFlags);
      // Paused until runLoadTask or finishAsyncLoad applies the default font and calls
      // setPaused(false).
      loader.setPaused(true);
    }
    else if (document != null) {
      ((WorkbookDocument)document).repaintNeeded = true;
    }
    return document;
  }

  /**
   * Completes a loader's session on the current thread. runLoadTask calls it for status 29. Error
   * handling mirrors openByFormat, and the finally block resets preOpenStat, calls loader.begin,
   * flushes the session and clears the loading flag on every exit.
   */
  private void finishAsyncLoad(DocumentLoader loader, int format, int mode, FileSession session)
  {
    try
    {
      AppContext2.setLoading(true);
      // A null session returns at once, but the finally block still runs, including loader.begin.
      if (session == null) {
        return;
      }

      session.openSession();
      session.writeToSession(this.mainControl, mode);
      session.closeSession();
      Document2 document = session.getSessionInfo();

      // Format fills the status slot and cacheFlags is 0, so canPerform alone decides rejection.
      if (isDocumentRejected(document, format, 0, null)) {
        return;
      }
      if ((mode == 1) && (document != null)) {
        FontUtils.applyDefaultFont(document);
        loader.setPaused(false);
      }
      return;
    } catch (Exception e) {
      loader.sleepWhileRunning(0L);
      // Cleanup uses loader.file, which openWithWorker sets before the session is created.
      releaseDocument(null, loader.file.toString(), -1);

      // Same format-based reporting as openByFormat: only formats 8, 9, 24 and 13 produce any
      // message.
      if ((format != 8) && (format != 9) && (format != 24))
      {
        if (format == 13) {
          if (e.getMessage().startsWith("Invalid application type")) {
            MessageBox.show("w10418");
            return;
          }
          MessageBox.show("w10272");
        }
        return; }
      if (((e instanceof IOException)) || ((e instanceof ConnectException)) || ((e instanceof FileNotFoundException)))
      {
        if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage()))
          MessageBox.show("w11120");
        return;
      }
      String message = e.getMessage();
      if (("cancel-html-user009-HTMLScanner".equals(message)) || ("user009_intention".equals(message)))
        return;
      ErrorLog.logMessage(e.getMessage());
      return;
    } finally {
      // Order matters: the marker is reset and the loader released before the session is flushed
      // and the loading flag lowered.
      preOpenStat = -1;
      loader.begin();
      if (session != null) {
        session.flushSession();
        session = null;
      }
      AppContext2.setLoading(false);
    }
  }

  /**
   * Byte-array counterpart of openByFormat without the view cache. On failure it closes the binder
   * registered under name instead of detaching it.
   */
  @Override
  public Document2 decodeBytesRange(byte[] data, String name, int format, int openType, int mode)
    throws Exception
  {
    Document2 document = null;
    FileSession session = DocumentOpener.openBytes(this.mainControl, format, data, name, false, null);
    try
    {
      if (session != null) {
        session.openSession();
        session.writeToSession(this.mainControl, mode);
        session.closeSession();
        document = session.getSessionInfo();
      }
    } catch (Exception e) {
      this.mainControl.getDocumentManager().closeDocument(this.mainControl.getDocumentManager().findBinder(name));

      if ((format != 8) && (format != 9) && (format != 24))
      {
        // Format 13 failures show e10872 whatever the message. Other formats outside 8, 9 and 24
        // are silent.
        if (format == 13)
          MessageBox.show("e10872");
        return null; }
      if (((e instanceof IOException)) || ((e instanceof ConnectException)) || ((e instanceof FileNotFoundException)))
      {
        if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage()))
          MessageBox.show("w11120");
        return null;
      }
      String message = e.getMessage();
      if (("cancel-html-user009-HTMLScanner".equals(message)) || ("user009_intention".equals(message)))
        return null;
      ErrorLog.logMessage(e.getMessage());
      return null;
    } finally {
      if (session != null) {
        session.flushSession();
        session = null;
      }
    }
    // Reached only when no exception occurred. Failure returns leave preOpenStat untouched in this
    // method.
    preOpenStat = -1;
    if (isDocumentRejected(document, format, 0, null)) return null;

    if ((document != null) && (mode == 1)) {
      FontUtils.applyDefaultFont(document);
      document.setCellData(600001, 1, 18, false);
      if (openType == 2) document.setReadOnly(true);
      document.prepareView();
      this.mainControl.loader.setLoadTarget(-1);

      document.getAppState().attachTo(document);
      // The view is closed directly, since no cache flags exist on this path.
      this.mainControl.getViewManager().closeView(document, null);
      document.updateLayout(17);
      document.refreshLayout(17);
    }
    return document; }

  /**
   * Returns false to cancel a save. In edit mode 0 the tool state is disabled, and a non-null
   * answer to callback query 23 restores it and cancels. Otherwise any in-progress shape editing
   * (view edit mode 2) is stopped so that its content is committed before export.
   */
  private boolean prepareForSave()
  {
    CallbackHandler callbacks = this.mainControl.getCallbacks();
    if (this.mainControl.editMode == 0) {
      boolean enabled = this.mainControl.getToolState().isEnabled();
      this.mainControl.getToolState().setEnabled(false);
      if (callbacks.queryValue(23, null) != null) {
        this.mainControl.getToolState().setEnabled(enabled);
        return false;
      }
    }

    if (this.mainControl.getActiveMediator() != null) {
      ShapeView view = this.mainControl.getActiveMediator().getView();
      if ((view != null) && (view.getEditMode() == 2)) {
        view.stopEdit();
      }
    }
    return true;
  }

  @Override
  public Object[] extractPages(Document2 document, File file, boolean addToRecent, boolean asTemplate)
  {
    // Collects the path of every file actually written, whether or not the whole operation
    // succeeds.
    Vector vector = new Vector<>();
    this.mainControl.getWindowManager().closeDocWindows(document, false);

    String path = file.getPath();
    int dotIndex = path.lastIndexOf(".");
    // Strips the extension once. For example, "/d/report.eio" becomes "/d/report", and a path
    // without a dot is used as is.
    String basePath = dotIndex == -1 ? path : path.substring(0, dotIndex);

    boolean success = true;
    Exporter exporter = null;
    SpreadsheetView spreadsheet = document.getActiveSheet();
    if (spreadsheet != null)
      spreadsheet.recalculate();
    Object[][] objects = document.getObjectTable();
    // Each entry of the object table is { int[] info, ?, String name }. info[1] is the kind (1
    // word, 2 presentation) and info[2] the sheet index.
    int objectCount = objects == null ? 0 : objects.length;
    boolean hasSheets = (spreadsheet != null) && (spreadsheet.getSheets().size() > 0);
    // The spreadsheet counts as hidden when it has sheets but no window at index 0.
    boolean sheetHidden = (hasSheets) && (this.mainControl.getWindowManager().findDocWindows(document, 0, null).length == 0);

    // Number of exportable parts. For example, two embedded objects plus a non-empty spreadsheet
    // give 3.
    int total = objectCount + (hasSheets ? 1 : 0);

    int windowCount = this.mainControl.getWindowManager().countWindows(document, -1, null);
    // Aborts when some but not all parts have windows. For example, total 3 with 2 windows lists
    // the missing part and returns false. Zero windows does not abort here.
    if ((windowCount != 0) && (windowCount < total)) {
      String names = "";
      if (sheetHidden)
      {
        // Each missing part is listed on its own indented line, with a type label prefix for word
        // (kind 1) and presentation (kind 2) entries.
        names = "\n  ".concat("电子表格");
      }
      for (int i = 0; i < objectCount; i++) {
        Object[] entry = objects[i];
        if (this.mainControl.getWindowManager().findDocWindows(document, -1, entry).length == 0)
        {
          int kind = ((int[])entry[0])[1];
          String prefix = "";
          String separator = "：";
          if (kind == 1) {
            prefix = "文字处理" + separator;
          }
          else if (kind == 2) {
            prefix = "简报制作" + separator;
          }
          names = names + "\n  ".concat(prefix).concat((String)entry[2]);
        }
      }

      MessageBox.showMessage("w11145", names, "");
      return new Object[] { Boolean.valueOf(false), vector };
    }
    try {
      // skipChecks counts the spreadsheet as shown even without a window.
      boolean hasWindow = AppContext2.skipChecks || this.mainControl.getWindowManager().findDocWindows(document, 0, null).length > 0;
      if ((hasSheets) && (hasWindow)) {
        File target = new File(basePath + (asTemplate ? ".xlt" : ".xls"));
        int answer = 0;
        if (target.exists())
        {
          // With skipChecks an existing file yields Integer.MAX_VALUE, which is not 0, so existing
          // targets are skipped without asking. Otherwise only answer 0 overwrites.
          answer = AppContext2.skipChecks ? Integer.MAX_VALUE : MessageBox.showMessage("w50041", target.getAbsolutePath(), "");
        }

        if (answer == 0) {
          // A lock held on the target is released for the write and re-acquired afterwards with
          // the same mode.
          int lockMode = DocumentFileKit.getLockMode(target);
          if (lockMode != -1) DocumentFileKit.unlockFile(target);
          exporter = DocumentOpener.createDocument(this.mainControl, -1, asTemplate ? "xlt" : "xls");

          exporter.startExport();
          exporter.exportTo(document.getActiveSheet(), target, target.getPath());
          exporter.finishExport();
          if (addToRecent) this.mainControl.getRecentFileList().addRecentFile(target.getPath());
          vector.add(target.getPath());
          if (lockMode != -1) DocumentFileKit.lockFileHandle(target, lockMode);
        }
      }
    }
    catch (Exception e) {
      // A spreadsheet failure is logged and shown, and marks the result unsuccessful. The embedded
      // parts below are still exported.
      ErrorLog.logMessage(file.getPath());
      ErrorLog.log(e);
      MessageBox.show("w10256");
      success = false;
    }
    // The spreadsheet's exporter is flushed here because the per-part blocks reuse the same
    // variable.
    if (exporter != null) {
      exporter.flushSession();
      exporter = null;
    }

    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        Object[] entry = objects[i];
        // Only parts with a window are exported, unless skipChecks is set.
        if (AppContext2.skipChecks || this.mainControl.getWindowManager().findDocWindows(document, -1, entry).length > 0)
        {
          int kind = ((int[])entry[0])[1];
          int sheetIndex = ((int[])entry[0])[2];
          DoorData sheet = document.getSheetAt(sheetIndex);
          if (sheet == null) {
            // Falls back to the view manager when the document does not return a sheet for that
            // index.
            sheet = this.mainControl.getViewManager().findDoorData(document, sheetIndex);
          }
          if (sheet != null) {
            String sheetName = sheet.getName();
            if (kind == 1)
            {
              WpDocument wpDocument = (WpDocument)EditorHelper.getNavigationService().getDocument(sheet);
              if (wpDocument != null) {
                try {
                  File target;
                  // When the base file name equals the sheet name (ignoring case), the part takes
                  // the base name. For example, base "/d/report" with sheet "Report" gives
                  // "/d/report.doc", and sheet "Notes" gives "/d/report_Notes.doc".
                  if (basePath.substring(basePath.lastIndexOf(File.separatorChar) + 1).equalsIgnoreCase(sheetName))
                    target = new File(basePath.concat(asTemplate ? ".dot" : ".doc"));
                  else
                    target = new File(basePath + '_' + sheetName + (asTemplate ? ".dot" : ".doc"));
                  int answer = 0;
                  if (target.exists())
                  {
                    answer = AppContext2.skipChecks ? Integer.MAX_VALUE : MessageBox.showMessage("w50041", target.getAbsolutePath(), "");
                  }

                  if (answer == 0) {
                    int lockMode = DocumentFileKit.getLockMode(target);
                    if (lockMode != -1) DocumentFileKit.unlockFile(target);
                    exporter = DocumentOpener.createDocument(this.mainControl, -1, asTemplate ? "dot" : "doc");

                    exporter.startExport();
                    exporter.exportTo(wpDocument, target, target.getPath());
                    exporter.finishExport();
                    if (addToRecent) this.mainControl.getRecentFileList().addRecentFile(target.getPath());
                    vector.add(target.getPath());
                    if (lockMode != -1) DocumentFileKit.lockFileHandle(target, lockMode);  }
                } catch (Exception e) { ErrorLog.logMessage(file.getPath());
                  ErrorLog.log(e);
                  MessageBox.show("w10256");
                  success = false; }
                if (exporter != null) {
                  exporter.flushSession();
                  exporter = null;
                }
              }
            }
            else if (kind == 2) {
              app.imagecache.DocumentModel slides = (app.imagecache.DocumentModel)PresentationHelper.getDocumentFromSheet(sheet);

              if (slides != null) {
                // Records whether this method attached the owner sheet, so the finally block
                // detaches only what it attached.
                boolean ownerSet = false;
                try {
                  File target;
                  if (basePath.substring(basePath.lastIndexOf(File.separatorChar) + 1).equalsIgnoreCase(sheetName))
                    target = new File(basePath.concat(asTemplate ? ".pot" : ".ppt"));
                  else
                    target = new File(basePath + '_' + sheetName + (asTemplate ? ".pot" : ".ppt"));
                  int answer = 0;
                  if (target.exists())
                  {
                    answer = AppContext2.skipChecks ? Integer.MAX_VALUE : MessageBox.showMessage("w50041", target.getAbsolutePath(), "");
                  }

                  if (answer == 0) {
                    int lockMode = DocumentFileKit.getLockMode(target);
                    if (lockMode != -1) DocumentFileKit.unlockFile(target);
                    exporter = DocumentOpener.createDocument(this.mainControl, -1, asTemplate ? "pot" : "ppt");

                    exporter.startExport();
                    // The owner sheet is attached only when the slides have no sheet document of
                    // their own.
                    if ((slides.getSheetDoc() == null) && (sheet != null)) {
                      slides.setOwnerSheet(sheet);
                      ownerSet = true;
                    }
                    exporter.exportTo(slides, target, target.getPath());
                    exporter.finishExport();
                    if (addToRecent) this.mainControl.getRecentFileList().addRecentFile(target.getPath());
                    vector.add(target.getPath());
                    if (lockMode != -1) DocumentFileKit.lockFileHandle(target, lockMode);  } } catch (Exception e) { ErrorLog.logMessage(file.getPath());
                  ErrorLog.log(e);
                  MessageBox.show("w10256");
                  success = false; } finally {
                  if (ownerSet) slides.setOwnerSheet(null);
                  if (exporter != null) {
                    exporter.flushSession();
                    exporter = null;
                  }
                }

              }

            }

          }

        }

      }

    }

    // success is false if any part failed. The vector lists the files that were written.
    return new Object[] { Boolean.valueOf(success), vector }; }

  @Override
  public Vector collectEntries(Document2 document, File file, int kind, int sheetIndex) {
    // Delegates with openXml false, so embedded parts get .doc and .ppt names.
    return collectEntriesFlag(document, file, kind, sheetIndex, false);
  }

  /**
   * Writes selected parts of a document through writeObject in mode 1, which leaves names and
   * paths unchanged. Database-type extensions go to exportDatabase and return a null vector. kind
   * -1 exports all shown parts. A sheetIndex other than -1 exports that one sheet. kind 0 exports
   * the spreadsheet, and any other kind exports all shown entries of that kind.
   */
  @Override
  public Vector collectEntriesFlag(Document2 document, File file, int kind, int sheetIndex, boolean openXml) {
    String path = file.getPath();
    SpreadsheetView spreadsheet = document.getActiveSheet();
    Vector vector = null;

    // Database and internal extensions skip the per-part export entirely.
    if ((!path.endsWith(".eio")) && (!path.endsWith(".eit")) && (!path.endsWith(".jdb")) && (!path.endsWith("jdx")) && (!path.endsWith("jdw")) && (!path.endsWith("jdp")) && (!path.endsWith("jdw")) && (!path.endsWith("jdp")) && (!path.endsWith(".jdbt")) && (!path.endsWith("jdxt")) && (!path.endsWith("jdwt")) && (!path.endsWith("jdpt"))) {
      vector = new Vector<>();

      if (kind == -1) {
        if ((spreadsheet != null) && (this.mainControl.getWindowManager().findDocWindows(document, 0, null).length > 0)) {
          // The dirty flag and name are saved here and put back after the write, whatever the
          // exporter changed.
          boolean dirty = spreadsheet.getDirtyFlag();
          String name = spreadsheet.getName();
          int answer = 0;
          if (file.exists()) {
            // The overwrite prompt is shown only for an existing file, and only answer 0 writes.
            answer = MessageBox.showMessage("w50041", file.getAbsolutePath(), "");
          }
          if (answer == 0) {
            if (writeObject(spreadsheet, file, 1))
              vector.addElement(file.getAbsolutePath());
            spreadsheet.setDirtyFlag(dirty);
            spreadsheet.setName(name);
          }
        }

        Object[][] objects = document.getObjectTable();
        if (objects != null) {
          for (int i = 0; i < objects.length; i++) {
            Object[] entry = objects[i];
            Object content = null;
            if (this.mainControl.getWindowManager().findDocWindows(document, -1, entry).length > 0) {
              int entryKind = ((int[])entry[0])[1];
              DoorData sheet = document.getSheetAt(((int[])entry[0])[2]);
              if (entryKind == 1) {
                // Part files are named "<path without extension>_<entry name>". For example,
                // "/d/a.xls" with entry "Memo" and openXml gives "/d/a_Memo.docx". The path must
                // contain a dot, or substring throws.
                file = new File(path.substring(0, path.lastIndexOf(".")) + "_" + entry[2] + (openXml ? ".docx" : ".doc"));

                content = EditorHelper.getNavigationService().getDocument(sheet);
              }
              else if (entryKind == 2) {
                file = new File(path.substring(0, path.lastIndexOf(".")) + "_" + entry[2] + (openXml ? ".pptx" : ".ppt"));

                // Presentation content is taken from the sheet value at (100, 0).
                content = sheet.getValue(100, 0);
              }

              int answer = 0;
              if (file.exists()) {
                answer = MessageBox.showMessage("w50041", file.getAbsolutePath(), "");
              }
              if (answer == 0) {
                boolean named = sheet.isNamed();
                String label = sheet.getLabel();

                if (writeObject(content, file, 1)) {
                  vector.addElement(file.getAbsolutePath());
                }
                sheet.setNamed(named);
                sheet.setLabel(label);
              }
            }
          }

          // Returns from inside the object-table check. When the table is null, execution falls
          // through to the final return with only the spreadsheet result.
          return vector;
        }
      }
      else if (sheetIndex != -1) {
        // Single-sheet export. The sheet's named flag and label are kept and restored around the
        // write.
        DoorData sheet = document.getSheetAt(sheetIndex);
        boolean named = sheet.isNamed();
        String label = sheet.getLabel();
        boolean written = false;
        if (kind == 1) {
          written = writeObject(EditorHelper.getNavigationService().getDocument(sheet), file, 1);
        }
        else if (kind == 2) {
          written = writeObject(sheet.getValue(100, 0), file, 1);
        }
        else if (g.x.b.OfdExporter.isOfdType(kind))
        {
          try {
            written = saveCopyWithType(document, path, "开放式版式文档", kind);
          }
          catch (IOException e) {
            ErrorLog.log(e);
          }
        }
        if (written)
        {
          vector.add(file.getAbsolutePath());
        }
        sheet.setNamed(named);
        sheet.setLabel(label);
      }
      else {
        // Exports every shown entry whose kind matches. Entry kinds other than 1 and 2 are skipped
        // by the continue below, and the object table must be non-null here.
        if (kind != 0) {
          Object[][] objects = document.getObjectTable();
          for (int i = 0; i < objects.length; i++) {
            Object[] entry = objects[i];
            if (this.mainControl.getWindowManager().findDocWindows(document, -1, entry).length > 0)
            {
              int entryKind = ((int[])entry[0])[1];
              if (entryKind == kind) {
                DoorData sheet = document.getSheetAt(((int[])entry[0])[2]);
                File target;
                Object content;
                if (entryKind == 1) {
                  target = new File(path.substring(0, path.lastIndexOf(".")) + "_" + entry[2] + (openXml ? ".docx" : ".doc"));

                  content = EditorHelper.getNavigationService().getDocument(sheet);
                } else {
                  if (entryKind != 2) continue;
                  target = new File(path.substring(0, path.lastIndexOf(".")) + "_" + entry[2] + (openXml ? ".pptx" : ".ppt"));

                  content = sheet.getValue(100, 0);
                }

                int answer = 0;
                if (target.exists()) {
                  answer = MessageBox.showMessage("w50041", target.getAbsolutePath(), "");
                }
                if (answer == 0) {
                  boolean named = sheet.isNamed();
                  String label = sheet.getLabel();
                  if (writeObject(content, target, 1))
                    vector.addElement(target.getAbsolutePath());
                  sheet.setNamed(named);
                  sheet.setLabel(label);
                }
              }
            }
          }
          return vector;
        }

        // kind 0 writes the active spreadsheet to the given file and then restores its dirty flag
        // and name.
        boolean dirty = spreadsheet.getDirtyFlag();
        String name = spreadsheet.getName();
        if (writeObject(document.getActiveSheet(), file, 1))
          vector.add(file.getAbsolutePath());
        spreadsheet.setDirtyFlag(dirty);
        spreadsheet.setName(name);
      }
    }
    else {
      // Database formats export the whole document with the given kind and sheet index.
      document.getAppState().exportDatabase(file, document, kind, sheetIndex);
    }
    return vector;
  }

  /**
   * Writes one part to a file and returns whether it was written. The content type sets the
   * exporter's docType: SpreadsheetView is 0, SheetContext is 2, and DocumentModel (read as
   * WpDocument) is 1. Any other type leaves document null and returns false. A mode other than 1
   * afterwards renames the part and the document to the canonical target path.
   */
  @Override
  public boolean writeObject(Object content, File file, int mode)
  {
    if ((content == null) || (file == null)) {
      return false;
    }
    Exporter exporter = null;
    Document2 document = null;
    try {
      DoorData sheet = null;
      String name = null;
      int docType = -1;
      if ((content instanceof SpreadsheetView)) {
        document = ((SpreadsheetView)content).getDocument();
        name = ((SpreadsheetView)content).getName();
        docType = 0;
      } else if ((content instanceof SheetContext)) {
        sheet = ((SheetContext)content).getDocument();
        name = sheet.getLabel();
        document = sheet.getBinder();
        docType = 2;
      } else if ((content instanceof DocumentModel)) {
        sheet = ((WpDocument)content).getSheetInfo();
        name = sheet.getLabel();
        document = sheet.getBinder();
        docType = 1;
      }
      if (document == null) {
        return false;
      }
      if ((name != null) && (mode != 1) &&
        (name.startsWith("$")))
      {
        name.substring(1);
      }

      String fileName = file.getName();
      int format = 1;
      // Format 1 is used unless the target exists and has the same file name as the document. Then
      // the format is detected from the existing file so it is kept.
      if ((file.exists()) && (document.getFileName().equals(fileName)))
      {
        format = DocumentFileKit.detectFileFormat(file);
      }
      exporter = DocumentOpener.createDocumentByExtension(this.mainControl, docType, fileName, false, format);

      boolean pendingSave = document.getAppState().hasPendingSave();
      boolean pendingExport = document.getAppState().hasPendingExport();
      // A ColorMapper exporter switches to strict mode when the app state has a pending save or
      // export.
      if (((exporter instanceof ColorMapper)) && (
        (pendingSave) || (pendingExport))) {
        ((ColorMapper)exporter).strictMode = true;
      }

      exporter.startExport();
      boolean written = exporter.exportTo(content, file, file.getAbsolutePath());

      exporter.finishExport();

      // An unsuccessful export returns false. The finally block still flushes the exporter.
      if (!written) return false;
      if (exporter != null) {
        exporter.flushSession();
        exporter = null;
      }
      // Only non-1 modes adopt the new path. A spreadsheet also becomes clean, and a sheet becomes
      // unnamed with the canonical path as its label.
      if (mode != 1) {
        if ((content instanceof SpreadsheetView)) {
          ((SpreadsheetView)content).setName(DocumentFileKit.canonicalPathOf(file));
          ((SpreadsheetView)content).setDirtyFlag(false);
        } else if (sheet != null) {
          sheet.setNamed(false);
          sheet.setLabel(DocumentFileKit.canonicalPathOf(file));
        }
        AppState.updateDocumentPath(document, DocumentFileKit.canonicalPathOf(file));
      }
    } catch (Exception e) {
      ErrorLog.log("FC_Exception", e);
      ErrorLog.logMessage(file.getPath());
      ErrorLog.log(e);
      MessageBox.show("w10256");
      return false;
    } finally {
      if (exporter != null) {
        exporter.flushSession();
        exporter = null;
      }
    }
    return true;
  }

  /**
   * Byte-returning form of writeObject. The exporter is chosen from path alone, no format
   * detection happens, and the result is the exporter's bytes. It returns null for null arguments,
   * unsupported content, an unsuccessful export or an exception.
   */
  public byte[] saveToBytes(Object content, String path, int mode) {
    if ((content == null) || (path == null))
      return null;
    byte[] data;
    Exporter exporter = null;

    Document2 document = null;
    try
    {
      DoorData sheet = null;
      String name = null;
      int docType = -1;
      if ((content instanceof SpreadsheetView)) {
        document = ((SpreadsheetView)content).getDocument();
        name = ((SpreadsheetView)content).getName();
        docType = 0;
      } else if ((content instanceof SheetContext)) {
        sheet = ((SheetContext)content).getDocument();
        name = sheet.getLabel();
        document = sheet.getBinder();
        docType = 2;
      } else if ((content instanceof DocumentModel)) {
        sheet = ((WpDocument)content).getSheetInfo();
        name = sheet.getLabel();
        document = sheet.getBinder();
        docType = 1;
      }
      if (document == null) {
        return null;
      }
      if ((name != null) && (mode != 1) &&
        (name.startsWith("$")))
      {
        name.substring(1);
      }

      exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

      exporter.startExport();
      boolean written = exporter.exportTo(content, new File(path), path);
      exporter.finishExport();
      if (!written) return null;
      // Bytes are taken before flushSession, which ends the exporter's session.
      data = exporter.getExportBytes();
      if (exporter != null) {
        exporter.flushSession();
        exporter = null;
      }
      if (mode != 1) {
        if ((content instanceof SpreadsheetView)) {
          ((SpreadsheetView)content).setName(path);
          ((SpreadsheetView)content).setDirtyFlag(false);
        } else if (sheet != null) {
          sheet.setNamed(false);
          sheet.setLabel(path);
        }
        AppState.updateDocumentPath(document, path);
      }
    } catch (Exception e) {
      ErrorLog.log("FC_Exception", e);
      ErrorLog.logMessage(path);
      ErrorLog.log(e);
      MessageBox.show("w10256");
      return null;
    } finally {
      if (exporter != null) {
        exporter.flushSession();
        exporter = null;
      }
    }
    return data;
  }

  /**
   * Saves the named document to path and returns 0 on cancel or failure. It returns 1 when the
   * document's own AppState.saveTo handled the save, and 2 when separate files were written or the
   * copy path was used. The loading flag is raised for the whole call, and a lock previously held
   * on the target is restored in finally.
   */
  @Override
  public int compareFiles(String path, String docName, String filterName, int formatIndex, int saveOptions)
    throws IOException
  {
    AppContext2.setLoading(true);
    int lockMode = -1;
    File file = new File(path);
    try {
      EventLog.logExport(this.mainControl, path, filterName, formatIndex);

      // The document is looked up by name and used without a null check.
      Document2 document = this.mainControl.getDocumentManager().findBinder(docName);
      AppState appState = document.getAppState();

      if (!prepareForSave()) return 0;

      // The two "all Office formats" filter names split the document into separate files. The
      // template variant writes .xlt, .dot and .pot.
      if ((filterName.startsWith("全部 Microsoft Office 格式")) || (filterName.startsWith("全部 Microsoft Office 模板格式"))) {
        if (!(Boolean)extractPages(document, file, true, filterName.startsWith("全部 Microsoft Office 模板格式"))[0]) {
          return 0;
        }
        AppState.markSaved(document, file);
        updateMacFileInfo(file);
        return 2;
      }

      // For an existing target with no lock of ours (mode -1), opening it read-write proves it is
      // writable. Failure shows w10851 and returns 0. A held lock is released for the save.
      if (file.exists()) {
        lockMode = DocumentFileKit.getLockMode(file);
        if (lockMode == -1) {
          // the file is not locked by us; make sure it can be opened for writing
          RandomAccessFile access = null;
          try {
            access = new RandomAccessFile(file, "rw");
          } catch (IOException e) {
            MessageBox.showMessage("w10851", file.getPath(), "");
            return 0;
          }
          finally {
            try {
              if (access != null) {
                access.close();
                access = null;
              }
            } catch (Exception e) {
            }
          }
        } else {
          DocumentFileKit.unlockFile(file);
        }
      }
      int result;
      // The native save is used when the path is registered with the view manager, or when the
      // target is not a PDF and the document is simple. All other cases go through copyFile.
      if ((this.mainControl.getViewManager().isRegistered(path, 1)) || ((!path.toLowerCase().endsWith(".pdf")) && (AppState.isSimpleDocument(document))))
      {
        appState.beginSave();
        if (!appState.saveTo(file, document, filterName, saveOptions, formatIndex, true))
          return 0;
        if (document.isChanged()) {
          document.setReadOnly(false);
        }

        // Saving from a template-named document to a non-template name sets UI state 8 to -3, and
        // the reverse sets it to 2.
        if ((!AppState.isTemplateName(path)) && (AppState.isTemplateName(document.getFileName())))
        {
          this.mainControl.getUiState().setState(8, -3);

        }
        else if ((AppState.isTemplateName(path)) && (!AppState.isTemplateName(document.getFileName())))
        {
          this.mainControl.getUiState().setState(8, 2);
        }

        document.updateLayout(1);
        result = 1;
      }
      else {
        if (!copyFile(document, path, filterName)) return 0;
        result = 2;
      }

      // Both successful branches mark the document saved to this file and then notify the folder
      // change.
      AppState.markSaved(document, file);
      updateMacFileInfo(file);

      return result; } finally { AppContext2.setLoading(false);
      if (lockMode != -1) DocumentFileKit.lockFileHandle(file, lockMode);
    }
  }

  @Override
  public boolean copyFile(Document2 document, String path, String filterName)
    throws IOException
  {
    // Delegation chain: copyFile calls moveFile with type -1, which calls moveFileFlag with
    // background false.
    return moveFile(document, path, filterName, -1);
  }

  @Override
  public boolean moveFile(Document2 document, String path, String filterName, int type)
    throws IOException
  {
    return moveFileFlag(document, path, filterName, type, false);
  }

  /**
   * .ppt and .pot names (case-insensitive) are first saved to a temporary file and then copied
   * onto the target. Every other name goes straight to saveByExtension with the caller's type and
   * background flag.
   */
  @Override
  public boolean moveFileFlag(Document2 document, String path, String filterName, int type, boolean background) throws IOException {
    File file = new File(path);
    String name = file.getName();
    if (!isPresentationName(name))
      return saveByExtension(document, path, filterName, type, background);
    int dotIndex = name.lastIndexOf(".");
    String extension = "";
    // Only a dot after the first character counts. A name such as ".ppt" gives an empty extension
    // for the temporary file.
    if (dotIndex > 0)
      extension = name.substring(dotIndex);
    // presentations are written to a temporary file first and then copied over the target
    File tempFile = new File(AppState.tempDir + File.separatorChar +
      System.currentTimeMillis() + extension);
    if (saveCopy(document, tempFile.getAbsolutePath(), filterName)) {
      // The native copy is tried first and copyWithRetry second. The temporary file is deleted
      // only after a successful copy, and once saveCopy succeeds the method returns true.
      boolean copied = ENativeMethods.copyFile(tempFile.getAbsolutePath(),
        file.getAbsolutePath());
      if (!copied)
        copied = AppState.copyWithRetry(tempFile, file, 0, -1L);
      if (copied)
        tempFile.delete();
      return true;
    }
    return false;
  }

  private boolean isPresentationName(String name)
  {
    String lowerName = name.toLowerCase();
    if ((!lowerName.endsWith(".ppt")) &&
      (!lowerName.endsWith(".pot"))) return false;
    return true;
  }

  /**
   * Saves with type -1, so the document type follows the current mode.
   */
  private boolean saveCopy(Document2 document, String path, String filterName)
    throws IOException
  {
    return saveCopyWithType(document, path, filterName, -1);
  }

  private boolean saveCopyWithType(Document2 document, String path, String filterName, int type)
    throws IOException
  {
    return saveByExtension(document, path, filterName, type, false);
  }

  /**
   * Main save dispatcher by lowercase extension. It returns whether the file was written, and
   * false when the document type is outside 0 to 3 and not an OFD type. IOException propagates,
   * other exceptions are logged and return false, and any exporter created is flushed in finally.
   */
  private boolean saveByExtension(Document2 document, String path, String filterName, int type, boolean background) throws IOException
  {
    this.mainControl.getWindowManager().closeDocWindows(document, false);

    // type -1 takes the current mode. An active modal state overrides either choice below.
    int docType = type == -1 ? this.mainControl.getMode() : type;

    DocWindowManager windowManager = this.mainControl.getWindowManager();
    if ((windowManager != null) && (windowManager.modalState != 0)) {
      // Maps modal state -1 to 0, 1 to 1 and 2 to 2. Any other value gives -1, which fails the
      // range check unless it is an OFD type, so modal state 3 returns false.
      docType = windowManager.modalState == -1 ? 0 : windowManager.modalState == 1 ? 1 : windowManager.modalState == 2 ? 2 : -1;
    }

    if (((docType >= 0) && (docType <= 3)) || g.x.b.OfdExporter.isOfdType(docType)) {
      Exporter exporter = null;
      try {
        String lowerPath = path.toLowerCase();
        File file = DocumentFileKit.canonicalFileOf(path);

        if ((lowerPath.endsWith(".eio")) || (lowerPath.endsWith(".eit")) || (lowerPath.endsWith(".jdb")) || (lowerPath.endsWith("jdx")) || (lowerPath.endsWith("jdw")) || (lowerPath.endsWith("jdp")) || (lowerPath.endsWith("jdw")) || (lowerPath.endsWith("jdp")) || (lowerPath.endsWith(".jdbt")) || (lowerPath.endsWith("jdxt")) || (lowerPath.endsWith("jdwt")) || (lowerPath.endsWith("jdpt"))) {
          // Database and internal formats are saved by the app state instead of an exporter.
          return document.getAppState().saveDatabase(file, document);
        }
        // Format detected from the target file. It matters only for .tmp targets and for the
        // exporter choice of the Office Open XML branch.
        int format = DocumentFileKit.detectFileFormat(file);
        if (lowerPath.endsWith(".uof")) {
          AppState appState = document.getAppState();
          String printPassword = appState.getPrintPassword();
          String modifyPassword = appState.getModifyPassword();
          String openPassword = appState.getOpenPassword();
          // Any non-empty print, modify or open password only triggers warning c11892, and the
          // save continues.
          if (((printPassword != null) && (printPassword.length() > 0)) || ((modifyPassword != null) && (modifyPassword.length() > 0)) || ((openPassword != null) && (openPassword.length() > 0)))
          {
            MessageBox.show("c11892");
          }

          // With OS 0 and the temp-file option, the exporter writes a temporary file, which is
          // marked as saved, and native compression writes the result to path. When compression
          // fails, the temporary file is copied byte for byte instead.
          if ((UIConstants.OS == 0) && (this.mainControl.getOptions().isUseTempFile())) {
            String tempPath = BitFlags.createTempFileName("uof.uof");
            File tempFile = new File(tempPath);

            exporter = DocumentOpener.createDocument(this.mainControl, docType, tempPath);

            exporter.startExport();
            // Picks the document property to export: docType 0 uses 5, docType 1 or 3 uses 4, and
            // others use 6. For example, docType 2 exports property 6.
            boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? 6 : 4), tempFile, path);
            exporter.finishExport();

            if (!written) return false;
            AppState.markSaved(document, tempFile);

            if (!ENativeMethods.compress(tempPath, path)) {
              // native compression failed; copy the temporary file as it is
              File target = new File(path);
              DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(tempFile)));

              DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target)));

              byte[] buffer = new byte[4096];
              int read;
              while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
              }
              out.flush();
              in.close();
              in = null;
              out.close();
              out = null;
              return true;
            }
            return true;
          }
          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? 6 : 4), file, path);
          exporter.finishExport();

          if (!written) return false;
          AppState.markSaved(document, file); return true;
        }
        if ((lowerPath.endsWith(".uot")) || (lowerPath.endsWith(".uos")) || (lowerPath.endsWith(".uop")))
        {
          AppState appState = document.getAppState();
          String printPassword = appState.getPrintPassword();
          String modifyPassword = appState.getModifyPassword();
          String openPassword = appState.getOpenPassword();
          if (((printPassword != null) && (printPassword.length() > 0)) || ((modifyPassword != null) && (modifyPassword.length() > 0)) || ((openPassword != null) && (openPassword.length() > 0)))
          {
            MessageBox.show("c11892");
          }

          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          // These three extensions use properties 21, 22 or 23 under the same docType mapping.
          boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 21 : (docType != 1) && (docType != 3) ? 23 : 22), file, path);
          exporter.finishExport();

          if (!written) return false;
          AppState.markSaved(document, file); return true;
        }

        boolean isHtm = filterName.equals("htm");
        // The "htm" filter name or an .htm, .html, .pdf or .ofd target all share one export route.
        if ((isHtm) || (lowerPath.endsWith(".htm")) || (lowerPath.endsWith(".html")) || (lowerPath.endsWith(".pdf")) || (lowerPath.endsWith(".ofd")))
        {
          // OFD document types export property 38 instead of 6.
          Object content = DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? g.x.b.OfdExporter.isOfdType(docType) ? 38 : 6 : 4);

          // With skipChecks and the SDK enabled, a word document is written by DirectHtmlExporter
          // for any target except PDF, bypassing the exporter factory.
          if ((AppContext2.skipChecks) && (this.mainControl.isSdkEnabled()) &&
            (!lowerPath.endsWith(".pdf")) && ((content instanceof WpDocument))) {
            return new DirectHtmlExporter().export((WpDocument)content, file);
          }

          // The "htm" filter passes ".htm" as the factory path, so the exporter follows the filter
          // and not the target name.
          exporter = DocumentOpener.createDocumentWithFlag(this.mainControl, docType, isHtm ? ".htm" : path, background);

          exporter.startExport();

          // An OfdExporter chosen for a non-OFD document type gets a progress dialog when OFD
          // export is active. The dialog is shown later on the Swing event thread.
          if ((exporter instanceof OfdExporter) && (!g.x.b.OfdExporter.isOfdType(docType)))
          {
            ProgressDialog progress;
            if (g.x.b.OfdExporter.isActive()) {
              progress = new ProgressDialog(this.mainControl.getFrame(), true, 0, 0, file);

              progress.setTitle("输出为 OFD 文件");
              ((OfdExporter)exporter).setProgressDialog(progress);
              SwingUtilities.invokeLater(new ProgressShowTask(this, progress));
            } else {
              progress = null;
              ((OfdExporter)exporter).setProgressDialog(progress);
            }

            Exporter targetExporter = exporter;
            Object targetContent = content;
            File targetFile = file;
            String targetPath = path;
            // Without the async option the export runs here and returns true even when it throws,
            // in which case the exception is only logged.
            if (!document.getContext().getOptions().isAsync()) {
              try {
                targetExporter.exportTo(targetContent, targetFile, targetPath);
                return true;
              } catch (Exception e) {
                ErrorLog.logMessage(e);
                return true;
              }
            }
            // Async option: the export runs on a new thread, and true is returned before it
            // finishes.
            new Thread(new ExportTask(this, progress, targetExporter, targetContent, targetFile, targetPath)).start();
            return true;
          }

          boolean written = exporter.exportTo(content, file, path);
          exporter.finishExport();

          return written;
        }
        if ((lowerPath.endsWith(".xls")) || (lowerPath.endsWith(".xlt")) || (lowerPath.endsWith(".doc")) || (lowerPath.endsWith(".dot")) || (lowerPath.endsWith(".ppt")) || (lowerPath.endsWith(".pot")) || (lowerPath.endsWith(".pps")) || (lowerPath.endsWith(".eid")) || (lowerPath.endsWith(".eip")) || (lowerPath.endsWith(".eis")) || ((format == 1) && (lowerPath.endsWith(".tmp"))))
        {
          // Binary Office and internal formats, plus .tmp targets whose detected format is 1, go
          // through saveToFileByType.
          return saveToFileByType(document, file);
        }

        if ((!lowerPath.endsWith(".et")) && (!lowerPath.endsWith(".ett")) && (!lowerPath.endsWith(".xlsm")) && (!lowerPath.endsWith(".xltm")) && (!lowerPath.endsWith(".wps")) && (!lowerPath.endsWith(".wpt")) && (!lowerPath.endsWith(".dotm")) && (!lowerPath.endsWith(".docm")) && (!lowerPath.endsWith(".dps")) && (!lowerPath.endsWith(".dpt")) && (!lowerPath.endsWith(".ppsm")) && (!lowerPath.endsWith(".pps")) && (!lowerPath.endsWith(".pptm")) && (lowerPath.endsWith(".potm")))
        {
        }
        // XML export uses properties 27, 28 or 29. Word documents get Word 2003 XML output when
        // the filter name asks for it and the exporter supports it.
        if (lowerPath.endsWith(".xml")) {
          document.getAppState().hasPendingSave();
          document.getAppState().hasPendingExport();

          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();

          int propertyType = docType == 0 ? 27 : (docType != 1) && (docType != 3) ? 29 : 28;
          if ((docType == 1) && (filterName != null) && (filterName.indexOf("Word 2003 XML") >= 0) && ((exporter instanceof Word2003XmlHandler)))
          {
            ((Word2003XmlHandler)exporter).enableWord2003();
          }
          boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, propertyType), file, path);

          exporter.finishExport();

          if (!written) return false;
          AppState.markSaved(document, file); return true;
        }

        // Office Open XML targets, matched by filter suffix or by path, including .tmp files
        // detected as format 27, 28 or 29.
        if ((filterName.endsWith(".docx")) || (filterName.endsWith(".xlsx")) || (filterName.endsWith(".pptx")) || (lowerPath.endsWith(".docx")) || (lowerPath.endsWith(".xlsx")) || (lowerPath.endsWith(".pptx")) || (lowerPath.endsWith(".ppsx")) || (lowerPath.endsWith(".dotx")) || (lowerPath.endsWith(".xltx")) || (lowerPath.endsWith(".potx")) || (lowerPath.endsWith(".eig")) || (((format == 27) || (format == 28) || (format == 29)) && (lowerPath.endsWith(".tmp"))) || (lowerPath.endsWith(".docm")) || (lowerPath.endsWith(".xlsm")) || (lowerPath.endsWith(".pptm")) || (lowerPath.endsWith(".dotm")) || (lowerPath.endsWith(".xltm")) || (lowerPath.endsWith(".potm")) || (lowerPath.endsWith(".ppsm")))
        {
          boolean pendingSave = document.getAppState().hasPendingSave();
          boolean pendingExport = document.getAppState().hasPendingExport();

          // Remote or shared documents with no pending save or export, and no listener, ask
          // c51822. Any non-zero answer cancels.
          if ((!pendingSave) && (!pendingExport) && ((CloudDocuments.isRemoteDocument(document)) || (CloudDocuments.isSharedDocument(document))) && (!document.getContext().getAppCore().hasListener()) && (MessageBox.show("c51822") != 0))
          {
            return false;
          }

          // When the filter name carries the .docx/.xlsx/.pptx suffix, the factory gets path plus
          // filter name and format 1. Otherwise it gets the detected format.
          if ((!filterName.endsWith(".docx")) && (!filterName.endsWith(".xlsx")) && (!filterName.endsWith(".pptx")))
          {
            exporter = DocumentOpener.createDocumentByExtension(this.mainControl, docType, path, false, format);
          }
          else
          {
            exporter = DocumentOpener.createDocumentByExtension(this.mainControl, docType, path.concat(filterName), false, 1);
          }

          exporter.startExport();
          boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 27 : (docType != 1) && (docType != 3) ? 29 : 28), file, path);

          exporter.finishExport();

          if (!written) return false;
          AppState.markSaved(document, file); return true;
        }

        // RTF export takes the model from the active editor of the first type-1 view handler. With
        // no such handler it returns false.
        if (lowerPath.endsWith(".rtf")) {
          CallbackHandler[] handlers = this.mainControl.getViewManager().getHandlers(document, 1);

          if (handlers != null) {
            DocumentModel model = EditorHelper.getActiveEditor(((DocumentPanel)handlers[0]).getLayout()).getModel();

            exporter = DocumentOpener.createDocument(this.mainControl, -1, "rtf");

            exporter.startExport();
            boolean written = exporter.exportTo(model, file, path);
            exporter.finishExport();
            return written;
          }
          return false;
        }
        // Plain-text export depends on the active window. A spreadsheet handler writes table data
        // and succeeds only when writeText returns 2. A document panel writes the document's text.
        if (lowerPath.endsWith(".txt")) {
          CallbackHandler handler = this.mainControl.getWindowManager().activeWindow.getHandler();

          if ((handler instanceof EditSessionHandler)) {
            if ((filterName == null) || (filterName.length() == 0))
              filterName = "文本文件（制表符分隔）";
            return TextImporter.writeText(document.getActiveSheet().getTableData(), file, filterName) == 2;
          }
          if ((handler instanceof DocumentPanel)) {
            DocumentPanel panel = (DocumentPanel)handler;
            WpDocument wpDocument = (WpDocument)panel.getLayout().getModel();
            String text;
            // The raw-text option collects field values through handler 24. Otherwise the whole
            // area from offset 0 is extracted as plain text.
            if (this.mainControl.getOptions().isUseRawText())
              text = ((FieldHandler)wpDocument.getHandler(24)).getFieldValues(panel.getLayout());
            else {
              text = TextExtractor.getPlainText(wpDocument, 0L, wpDocument.getAreaLength(0L)).toString();
            }

            // An empty or one-character filter name falls back to the plain-text label.
            if ((filterName == null) || (filterName.length() <= 1))
              filterName = "纯文本";
            // Encoded-text filters hand the text to TextEncodingDialog and return its
            // confirmation. Plain-text filters write directly. Any other filter returns true
            // without writing.
            if (filterName.indexOf("编码文本") >= 0) {
              if (!new TextEncodingDialog(this.mainControl.getFrame(), file.getPath(), text, true).confirm())
                return false;
              return true;
            }
            if (filterName.indexOf("纯文本") >= 0) {
              TextEncodingDialog.saveTextFile(file.getPath(), text);
            }
            return true;
          }
          return false;
        }
        // Delimited and database exports go through DocumentConverter with codes 12 (.csv), 39
        // (.prn) and 11 (.dbf, which also takes the filter name).
        if (lowerPath.endsWith(".csv")) {
          return DocumentConverter.saveToFile(this.mainControl, document.getActiveSheet(), 12, file, path);
        }
        if (lowerPath.endsWith(".prn")) {
          return DocumentConverter.saveToFile(this.mainControl, document.getActiveSheet(), 39, file, path);
        }
        if (lowerPath.endsWith(".dbf")) {
          return DocumentConverter.saveToFileWithFormat(this.mainControl, document.getActiveSheet(), 11, file, path, filterName);
        }
        if ((lowerPath.endsWith(".mht")) || (lowerPath.endsWith(".mhtml"))) {
          document.getAppState().hasPendingSave();
          document.getAppState().hasPendingExport();

          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 27 : (docType != 1) && (docType != 3) ? 29 : 28), file, path);

          exporter.finishExport();

          if (!written) return false;
          AppState.markSaved(document, file); return true;
        }
        // No extension matched: the app state is marked dirty and the method returns false.
        document.getAppState().setDirtyFlag(true); } catch (IOException e) { throw e; } catch (Exception e) {
        ErrorLog.log(e);
        return false; } finally {
        if (exporter != null) {
          exporter.flushSession();
          exporter = null; } }
      return false;
    }
    return false;
  }

  /**
   * Byte-returning counterpart of saveByExtension, limited to document types 0 to 3 of the current
   * mode with no modal override. The busy flag is raised for the whole call. HTML returns null,
   * and unmatched extensions are saved to a temporary file and read back.
   */
  @Override
  public byte[] readFileBytes(Document2 document, String path, String filterName)
    throws IOException
  {
    this.mainControl.getWindowManager().closeDocWindows(document, false);

    int docType = this.mainControl.getMode();
    if ((docType >= 0) && (docType <= 3)) {
      Exporter exporter = null;
      try {
        this.mainControl.setBusy(true);
        String lowerPath = path.toLowerCase();
        if ((lowerPath.endsWith(".eio")) || (lowerPath.endsWith(".eit")) || (lowerPath.endsWith(".jdb")) || (lowerPath.endsWith("jdx")) || (lowerPath.endsWith("jdw")) || (lowerPath.endsWith("jdp")) || (lowerPath.endsWith("jdw")) || (lowerPath.endsWith("jdp")) || (lowerPath.endsWith(".jdbt")) || (lowerPath.endsWith("jdxt")) || (lowerPath.endsWith("jdwt")) || (lowerPath.endsWith("jdpt"))) {
          return document.getAppState().readDatabase(document);
        }
        // The window switch is skipped when no user properties exist or when netDiskFlag is "1".
        Properties properties = CloudAccount.getUserProperties();
        boolean skipWindowSwitch = properties == null;
        if (!skipWindowSwitch) {
          String flag = properties.getProperty("netDiskFlag");
          skipWindowSwitch = (flag != null) && (flag.equals("1"));
        }
        ActionInfo activeWindow = this.mainControl.getWindowManager().activeWindow;
        // When the active window is a spreadsheet edit handler and the document has more than one
        // window, the first other visible window is activated before exporting.
        if ((!skipWindowSwitch) && (activeWindow != null) && ((activeWindow.getHandler() instanceof EditSessionHandler))) {
          ActionInfo[] windows = this.mainControl.getWindowManager().findDocWindows(document, -1, null);
          int length = windows.length;
          if (length > 1) {
            for (int i = 0; i < length; i++) {
              if ((windows[i] != activeWindow) && (windows[i].isVisible()))
              {
                windows[i].actionPerformed(null);
                break;
              }
            }
          }
        }
        byte[] data = null;
        // With OS 0, .uof is exported to a temporary file, its bytes are taken before markSaved,
        // and the temporary file is left in place. Other systems export straight to path.
        if (lowerPath.endsWith(".uof")) {
          if (UIConstants.OS == 0) {
            String tempPath = BitFlags.createTempFileName("uof.uof");
            File tempFile = new File(tempPath);

            exporter = DocumentOpener.createDocument(this.mainControl, docType, tempPath);

            exporter.startExport();
            boolean written = exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? 6 : 4), tempFile, path);
            exporter.finishExport();

            if (!written) return null;
            byte[] bytes = exporter.getExportBytes();

            AppState.markSaved(document, tempFile);
            return bytes;
          }

          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? 6 : 4), new File(path), path);
          exporter.finishExport();
          return exporter.getExportBytes();
        }
        if ((lowerPath.endsWith(".uot")) || (lowerPath.endsWith(".uos")) || (lowerPath.endsWith(".uop")))
        {
          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 21 : (docType != 1) && (docType != 3) ? 23 : 22), new File(path), path);
          exporter.finishExport();
          return exporter.getExportBytes();
        }
        // Binary formats go through saveToBytesByType. Unlike the file route, .tmp targets are not
        // included here.
        if ((lowerPath.endsWith(".xls")) || (lowerPath.endsWith(".xlt")) || (lowerPath.endsWith(".doc")) || (lowerPath.endsWith(".dot")) || (lowerPath.endsWith(".ppt")) || (lowerPath.endsWith(".pot")) || (lowerPath.endsWith(".pps")) || (lowerPath.endsWith(".eid")) || (lowerPath.endsWith(".eip")) || (lowerPath.endsWith(".eis")))
        {
          return saveToBytesByType(document, path);
        }

        if ((!lowerPath.endsWith(".et")) && (!lowerPath.endsWith(".ett")) && (!lowerPath.endsWith(".xlsm")) && (!lowerPath.endsWith(".xltm")) && (!lowerPath.endsWith(".wps")) && (!lowerPath.endsWith(".wpt")) && (!lowerPath.endsWith(".dotm")) && (!lowerPath.endsWith(".docm")) && (!lowerPath.endsWith(".dps")) && (!lowerPath.endsWith(".dpt")) && (!lowerPath.endsWith(".ppsm")) && (!lowerPath.endsWith(".pps")) && (!lowerPath.endsWith(".pptm")) && (lowerPath.endsWith(".potm")))
        {
        }
        if (lowerPath.endsWith(".rtf")) {
          CallbackHandler[] handlers = this.mainControl.getViewManager().getHandlers(document, 1);

          if (handlers != null) {
            DocumentModel model = EditorHelper.getActiveEditor(((DocumentPanel)handlers[0]).getLayout()).getModel();

            exporter = DocumentOpener.createDocument(this.mainControl, -1, "rtf");

            exporter.startExport();
            exporter.exportTo(model, new File(path), path);
            exporter.finishExport();
            return exporter.getExportBytes();
          }
          return null;
        }
        if (lowerPath.endsWith(".txt")) {
          CallbackHandler handler = this.mainControl.getWindowManager().activeWindow.getHandler();

          if ((handler instanceof EditSessionHandler)) {
            if ((filterName == null) || (filterName.length() == 0))
              filterName = "文本文件（制表符分隔）";
            // Spreadsheet text is produced from table data with the filter name, which defaults to
            // the tab-separated label.
            return TextImporter.toTextBytes(document.getActiveSheet().getTableData(), path, filterName);
          }
          if ((handler instanceof DocumentPanel)) {
            WpDocument wpDocument = (WpDocument)((DocumentPanel)handler).getLayout().getModel();

            // Document text uses the platform default charset through getBytes(), with no filter
            // or encoding dialog.
            return TextExtractor.getPlainText(wpDocument, 0L, wpDocument.getAreaLength(0L)).toString().getBytes();
          }
          return data;
        }
        if ((lowerPath.endsWith(".htm")) || (lowerPath.endsWith(".html"))) {
          return null;
        }
        if (lowerPath.endsWith(".pdf")) {
          exporter = DocumentOpener.createDocument(this.mainControl, docType, path);

          exporter.startExport();
          exporter.exportTo(DocumentOpener.queryDocumentProperty(document, docType == 0 ? 5 : (docType != 1) && (docType != 3) ? 6 : 4), new File(path), path);

          exporter.finishExport();
          return exporter.getExportBytes();
        }
        if (lowerPath.endsWith(".csv")) {
          return DocumentConverter.exportToBytes(this.mainControl, document.getActiveSheet(), 12, path);
        }
        if (lowerPath.endsWith(".prn")) {
          return DocumentConverter.exportToBytes(this.mainControl, document.getActiveSheet(), 39, path);
        }
        if (lowerPath.endsWith(".dbf")) {
          return DocumentConverter.exportToBytesWithFormat(this.mainControl, document.getActiveSheet(), 11, path, filterName);
        }
        // 46 is the character code of '.'. A path without a dot returns null.
        int dotIndex = path.lastIndexOf(46);
        if (dotIndex < 0) return null;

        // other formats are saved to a temporary file and read back
        String extension = path.substring(dotIndex);
        // The temporary name is "temp" plus the current milliseconds plus the original extension.
        // The file is deleted whether or not saving succeeded.
        String tempPath = BitFlags.getTempDir() + "temp" + System.currentTimeMillis() + extension;
        File tempFile = new File(tempPath);

        boolean saved = saveCopy(document, tempPath, filterName);
        byte[] bytes = null;
        if (saved) {
          bytes = DocumentFileKit.readFileBytes(tempFile);
        }
        tempFile.delete();

        return bytes;
      } catch (IOException e) { throw e; } catch (Exception e) {
        ErrorLog.log(e);
        return null; } finally {
        if (exporter != null) {
          exporter.flushSession();
          exporter = null;
        }
        this.mainControl.setBusy(false);
      }
    }
    return null;
  }

  /**
   * Does something only when UIConstants.OS is 1: the canonical parent folder of the saved file is
   * reported as changed.
   */
  private static void updateMacFileInfo(File file) {
    if (UIConstants.OS != 1) {
      return;
    }
    AppState.notifyFolderChanged(DocumentFileKit.canonicalFileOf(file.getParent()));
  }

  /**
   * Writes a binary Office or internal format through writeObject in mode 0, so the document
   * adopts the new path. Here the cloud prompt cancels only on answer 1. Content is chosen by
   * extension: spreadsheet for .xls/.xlt/.eis, property 6 for .ppt/.pot/.pps/.eip, and property 4
   * for .doc/.dot/.eid/.eig. A .tmp target with format 1 follows the current mode. Anything else
   * leaves content null, and writeObject returns false.
   */
  @Override
  public boolean saveToFileByType(Document2 document, File file) {
    if ((document == null) || (file == null))
      return false;
    boolean pendingSave = document.getAppState().hasPendingSave();
    boolean pendingExport = document.getAppState().hasPendingExport();
    if ((!pendingSave) && (!pendingExport) && ((CloudDocuments.isRemoteDocument(document)) || (CloudDocuments.isSharedDocument(document))) && (!document.getContext().getAppCore().hasListener()) && (MessageBox.show("c51822") == 1))
    {
      return false;
    }

    this.mainControl.getWindowManager().closeDocWindows(document, false);

    String lowerPath = file.getAbsolutePath().toLowerCase();
    Object content = null;

    int mode = document.getContext().getMode();

    int format = DocumentFileKit.detectFileFormat(file);
    // Trace: "c:/t/x.tmp" detected as format 1 while the mode is 2 skips the spreadsheet branch,
    // then matches the presentation branch and exports property 6.
    if ((!lowerPath.endsWith(".xls")) && (!lowerPath.endsWith(".xlt")) && (!lowerPath.endsWith(".eis")) && ((mode != 0) || (format != 1) || (!lowerPath.endsWith(".tmp"))))
    {
      if ((!lowerPath.endsWith(".et")) && (!lowerPath.endsWith(".ett")) && (!lowerPath.endsWith(".xlsm")) && (lowerPath.endsWith(".xltm"))) {}
      if ((!lowerPath.endsWith(".ppt")) && (!lowerPath.endsWith(".pot")) && (!lowerPath.endsWith(".pps")) && (!lowerPath.endsWith(".eip")) && ((mode != 2) || (format != 1) || (!lowerPath.endsWith(".tmp"))))
      {
        if ((!lowerPath.endsWith(".dps")) && (!lowerPath.endsWith(".dpt")) && (!lowerPath.endsWith(".ppsm")) && (!lowerPath.endsWith(".pps")) && (!lowerPath.endsWith(".pptm")) && (lowerPath.endsWith(".potm"))) {}
        if ((!lowerPath.endsWith(".doc")) && (!lowerPath.endsWith(".dot")) && (!lowerPath.endsWith(".eid")) && (!lowerPath.endsWith(".eig")) && ((mode != 1) || (format != 1) || (!lowerPath.endsWith(".tmp"))))
        {
          if ((!lowerPath.endsWith(".wps")) && (!lowerPath.endsWith(".wpt")) && (!lowerPath.endsWith(".dotm")) && (lowerPath.endsWith(".docm"))) {}
        } else {
          content = DocumentOpener.queryDocumentProperty(document, 4);
        }
      } else {
        content = DocumentOpener.queryDocumentProperty(document, 6);
      }
    } else {
      content = document.getActiveSheet();
    }

    return writeObject(content, file, 0);
  }

  /**
   * Byte counterpart of saveToFileByType, built on saveToBytes in mode 0. The path is not
   * lowercased and there is no .tmp or .eig case, so "A.XLS" matches no branch, content stays null
   * and the result is null.
   */
  public byte[] saveToBytesByType(Document2 document, String path)
  {
    if ((document == null) || (path == null))
      return null;
    boolean pendingSave = document.getAppState().hasPendingSave();
    boolean pendingExport = document.getAppState().hasPendingExport();
    if ((!pendingSave) && (!pendingExport) && ((CloudDocuments.isRemoteDocument(document)) || (CloudDocuments.isSharedDocument(document))) && (!document.getContext().getAppCore().hasListener()) && (MessageBox.show("c51822") == 1))
    {
      return null;
    }

    this.mainControl.getWindowManager().closeDocWindows(document, false);

    String name = path;
    Object content = null;

    if ((!name.endsWith(".xls")) && (!name.endsWith(".xlt")) && (!name.endsWith(".eis")))
    {
      if ((!name.endsWith(".et")) && (!name.endsWith(".ett")) && (!name.endsWith(".xlsm")) && (name.endsWith(".xltm"))) {}
      if ((!name.endsWith(".ppt")) && (!name.endsWith(".pot")) && (!name.endsWith(".pps")) && (!name.endsWith(".eip")))
      {
        if ((!name.endsWith(".dps")) && (!name.endsWith(".dpt")) && (!name.endsWith(".ppsm")) && (!name.endsWith(".pps")) && (!name.endsWith(".pptm")) && (name.endsWith(".potm"))) {}
        if ((!name.endsWith(".doc")) && (!name.endsWith(".dot")) && (!name.endsWith(".eid")))
        {
          if ((!name.endsWith(".wps")) && (!name.endsWith(".wpt")) && (!name.endsWith(".dotm")) && (name.endsWith(".docm"))) {}
        } else {
          content = DocumentOpener.queryDocumentProperty(document, 4);
        }
      } else {
        content = DocumentOpener.queryDocumentProperty(document, 6);
      }
    } else {
      content = document.getActiveSheet();
    }

    return saveToBytes(content, path, 0);
  }

  /**
   * Exports one part with an exporter picked by its class: SpreadsheetView gets ".xls", the
   * imagecache model ".ppt" and DocumentModel ".doc". Any other class gets an empty extension. A
   * lock held on the file is released for the write and restored in finally, and on success the
   * part and its document take the canonical file path.
   */
  @Override
  public boolean saveWithStyle(Object content, File file, DoorData ownerSheet) {
    if ((content == null) || (file == null))
      return false;
    Exporter exporter = null;
    Document2 document = null;
    boolean ownerSet = false;
    int lockMode = -1;
    try {
      lockMode = DocumentFileKit.getLockMode(file);

      if (lockMode != -1)
        DocumentFileKit.unlockFile(file);
      String extension = "";
      if ((content instanceof SpreadsheetView))
        extension = ".xls";
      else if ((content instanceof app.imagecache.DocumentModel))
        extension = ".ppt";
      else if ((content instanceof DocumentModel))
        extension = ".doc";
      exporter = DocumentOpener.createDocument(this.mainControl, -1, extension);

      exporter.startExport();

      // A presentation without its own sheet document borrows ownerSheet for the export. The
      // finally block detaches it again, so a failed export leaves no owner behind.
      if (((content instanceof app.imagecache.DocumentModel)) &&
        (((app.imagecache.DocumentModel)content).getSheetDoc() == null) && (ownerSheet != null)) {
        ((app.imagecache.DocumentModel)content).setOwnerSheet(ownerSheet);
        ownerSet = true;
      }

      boolean written = exporter.exportTo(content, file, file.getAbsolutePath());
      exporter.finishExport();

      if (!written) return false;
      // Relabelling follows the chosen extension. ".xls" renames and cleans the spreadsheet,
      // ".ppt" relabels the slides' sheet and ".doc" relabels the word document's sheet. Each such
      // sheet becomes unnamed.
      if ((!extension.endsWith(".xls")) && (!extension.endsWith(".eis")))
      {
        if ((!extension.endsWith(".et")) && (!extension.endsWith(".ett")) && (!extension.endsWith(".xlsm")) && (extension.endsWith(".xltm"))) {}
        if ((!extension.endsWith(".ppt")) && (!extension.endsWith(".eip"))) {
          if ((!extension.endsWith(".dps")) && (!extension.endsWith(".dpt")) && (!extension.endsWith(".ppsm")) && (!extension.endsWith(".pps")) && (!extension.endsWith(".pptm")) && (extension.endsWith(".potm"))) {}
          if ((!extension.endsWith(".doc")) && (!extension.endsWith(".eid"))) {
            if ((!extension.endsWith("wps")) && (!extension.endsWith(".wpt")) && (!extension.endsWith(".dotm")) && (extension.endsWith(".docm"))) {}
          } else {
            DoorData sheet = ((WpDocument)content).getSheetInfo();
            sheet.setLabel(DocumentFileKit.canonicalPathOf(file));
            sheet.setNamed(false);
            document = sheet.getBinder();
          }
        } else {
          DoorData sheet = ((app.imagecache.DocumentModel)content).getSheetDoc();
          sheet.setLabel(DocumentFileKit.canonicalPathOf(file));
          sheet.setNamed(false);
          document = sheet.getBinder();
        }
      }
      else {
        document = ((SpreadsheetView)content).getDocument();
        ((SpreadsheetView)content).setName(DocumentFileKit.canonicalPathOf(file));
        ((SpreadsheetView)content).setDirtyFlag(false);
      }
      if (document != null) {
        AppState.updateDocumentPath(document, DocumentFileKit.canonicalPathOf(file));
      }
    } catch (Exception e) {
      ErrorLog.log("FC_Exception", e);
      ErrorLog.logMessage(file.getPath());
      ErrorLog.log(e);
      MessageBox.show("w10256");
      return false;
    } finally {
      if (exporter != null) {
        exporter.flushSession();
        exporter = null;
      }
      if (ownerSet) {
        ((app.imagecache.DocumentModel)content).setOwnerSheet(null);
      }
      if (lockMode != -1)
        DocumentFileKit.lockFileHandle(file, lockMode);
    }
    return true;
  }

  @Override
  public void flushAll() {
    // Callback query 15 supplies the sheet to export. Nothing happens when it returns null.
    DoorData sheet = (DoorData)this.mainControl.getCallbacks().queryValue(15, this);

    if (sheet != null)
    {
      Document2 document = sheet.getBinder();
      // The stored export path is cleared before the permission check 249, which can end the call
      // silently.
      this.mainControl.putKey("ExportPath", null);
      if (!this.mainControl.canPerform(249, document, null)) {
        return;
      }
      exportWithDialog(sheet);
    }
  }

  /**
   * Runs the PDF export flow. Options come from the export panel when one exists, or else from a
   * modal PdfExportDialog, and options[0] is the output path. Content is prepared by mode. The
   * progress dialog is shown later on the Swing event thread while the export runs on a new
   * thread.
   */
  private void exportWithDialog(DoorData sheet)
  {
    Object[] options;
    if (this.mainControl.exportPanel != null) {
      options = ExportPanelBridge.getExportOptions();
      // The export panel's dialog is hidden only when it produced options. Null options end the
      // export.
      if (options != null) this.mainControl.hideDialog(null, false);
    }
    else
    {
      PdfExportDialog dialog = new PdfExportDialog(this.mainControl.getFrame(), sheet, true);

      dialog.show();
      options = dialog.getOptions();
    }
    if (options == null) return;

    Document2 document = sheet.getBinder();
    File file = new File((String)options[0]);

    CallbackHandler handler = this.mainControl.getWindowManager().activeWindow.getHandler();

    int mode = this.mainControl.getMode();

    Object content;
    if (mode == 0) {
      SpreadsheetView spreadsheet = document.getActiveSheet();
      content = spreadsheet;
      SheetModel2[] sheets = spreadsheet.getCells();
      int count = sheets != null ? sheets.length : 0;
      // Every sheet must pass checkExportPermission. The first refusal abandons the whole export.
      for (int i = 0; i < count; i++)
        if (!checkExportPermission(sheets[i], "pdf"))
          return;
    }
    else if (mode == 1) {
      IShapeMediator mediator = this.mainControl.getActiveMediator();
      if ((mediator != null) && (mediator.getView() != null)) {
        ShapeView view = mediator.getView();

        // A picture-clip edit is ended first, and the crop is built only when the first selected
        // object has layout type 6.
        if (view.isPictureClip()) {
          ISolidObject picObj = mediator.getPicObj();
          ISolidObject[] selectedObjects = mediator.getSelectedObjects();
          if ((picObj != null) && (selectedObjects[0] != null) && (selectedObjects[0].getLayoutType() == 6))
            ShapeUtils.buildCropEdit(selectedObjects[0], picObj);
          view.setPictureClip(false);
          view.setIsPCChange(true);
        }
      }
      // Word content comes from the active window's handler (query 15), not from the exported
      // sheet.
      DoorData activeSheet = (DoorData)handler.queryValue(15, null);
      content = EditorHelper.getNavigationService().getDocument(activeSheet);
    } else if (this.mainControl.getMode() == 2) {
      content = PresentationHelper.getDocumentFromSheet((DoorData)handler.queryValue(15, null));
    }
    else
    {
      // Modes other than 0, 1 and 2 export null content.
      content = null;
    }

    PdfExportDialog2 progress = new PdfExportDialog2(this.mainControl.getFrame(), true, 0, 0, file);

    SwingUtilities.invokeLater(new DialogShowTask(this, progress));
    AppContext2 mainControl = this.mainControl;
    // The export thread receives the context and document directly, and the start is logged right
    // after launching it.
    new Thread(new ExportRunTask(this, progress, content, options, mainControl, document)).start();
    EventLog.logExportStart(document.getContext(), options);
  }

  /**
   * Performs the PDF export with progress reporting. The progress dialog listens to the exporter.
   * Errors are logged and shown, and the exporter is flushed in every case.
   */
  final void runExportTask(PdfExportDialog2 progress, Object content, Object[] options) {
    PdfExporter exporter = new PdfExporter(this.mainControl, this.mainControl.getMode());
    progress.addListener(exporter);
    try {
      exporter.startExport();
      exporter.exportWithProgress(content, options, progress);
      exporter.finishExport(); } catch (Exception e) {
      ErrorLog.logMessage(options[0]);
      ErrorLog.log(e);
      MessageBox.show("w10256");
    }
    finally {
      exporter.flushSession();
      exporter = null;
      content = null;
      options = null;
    }

    // In spreadsheet mode, every sheet of the current document (not necessarily the exported one)
    // is refreshed afterwards.
    if (this.mainControl.getMode() == 0) {
      SheetModel2[] sheets = this.mainControl.getDocumentManager().getCurrentDoc().getSpreadsheet().getCells();
      int count = sheets != null ? sheets.length : 0;
      for (int i = 0; i < count; i++)
        sheets[i].refresh(true);
    }
  }

  /**
   * Asks up to three confirmations for a sheet before PDF export. A non-zero answer to any of them
   * performs command (0, 9) and returns false, and a missing page setup also returns false. The
   * key is null for formats other than "pdf".
   */
  private boolean checkExportPermission(SheetModel2 sheet, String format) {
    PageSetup pageSetup = sheet.getPageSetup();
    if (pageSetup == null) {
      return false;
    }
    String sheetName = pageSetup.getSheetName();
    if ((sheetName != null) && (sheetName.length() > 0)) {
      String key = format.equals("pdf") ? "w51314" : null;

      if (MessageBox.confirmWith(this.mainControl.getFrame(), key,
        sheet.getName(), 0) != 0) {
        this.mainControl.getCommands().perform(0, 9, 0, null, 0, 0);

        return false;
      }
    }
    // The label and note are concatenated. A null label becomes the text "null" through
    // String.valueOf.
    String labelText = String.valueOf(pageSetup.getSheetLabel()) + pageSetup.getSheetNote();
    if ((labelText != null) && (labelText.length() > 0)) {
      String key = format.equals("pdf") ? "w51315" : null;

      if (MessageBox.confirmWith(this.mainControl.getFrame(), key,
        sheet.getName(), 0) != 0) {
        this.mainControl.getCommands().perform(0, 9, 0, null, 0, 0);

        return false;
      }
    }
    // The third prompt appears only with a non-zero resolution and items that SheetPrintChecker
    // reports as unlisted.
    if ((pageSetup.getResolution() != 0) && (SheetPrintChecker.hasUnlistedItems(sheet))) {
      String key = format.equals("pdf") ? "w51316" : null;

      if (MessageBox.confirmWith(this.mainControl.getFrame(), key,
        sheet.getName(), 0) != 0) {
        this.mainControl.getCommands().perform(0, 9, 0, null, 0, 0);

        return false;
      }
    }
    return true;
  }

  /**
   * Has no body, so closing through this interface releases nothing.
   */
  @Override
  public void closeAll(){
  }

  /**
   * Does something only for action 3863 with notify set. The canPerform result is not used.
   */
  private void notifyExportMode(int action, Document2 document, boolean notify) {
    if ((document != null) && (action == 3863) &&
      (notify)) {
      this.mainControl.canPerform(3863, document, null);
    }
  }

  /**
   * Stores the context that every other method reads.
   */
  @Override
  public void initFromItem(AppContext2 mainControl) {
    this.mainControl = mainControl;
  }

  /**
   * Does what the finally blocks of the load paths do: the global loading flag goes off and
   * preOpenStat back to idle.
   */
  @Override
  public void finishLoading() {
    AppContext2.setLoading(false);
    preOpenStat = -1;
  }

  /**
   * Runs once at class load. cpu holds the processor count, which availableProcessors never
   * reports below 1, and preOpenStat starts at -1.
   */
  static
  {
    cpu = Runtime.getRuntime().availableProcessors();
    preOpenStat = -1;
  }
}
