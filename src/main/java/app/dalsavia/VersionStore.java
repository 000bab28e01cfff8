/*
 * Writes and reads a workspace file listing the open documents so they can be reopened together.
 * save first lets each open document's version manager save its versions. It then writes a marker
 * long, a count, and one UTF path per document, with the active document's location last. load
 * checks the marker and count, reads every path, then opens them in file order. loadFromBytes
 * routes in-memory data through a temporary file into load.
 */
package app.dalsavia;

import app.savedialog.FileSaveDialog;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;


public class VersionStore {

	public void save(AppContext2 c, File f, boolean isSaveCurrent) {
		Document2 doc = null;
		int n = 0;
		try {
			Vector vector = (Vector)c.getDocumentManager().getOpenDocuments().clone();
			n = vector.size();
			for (int i = 0; i < n; i++) {
				doc = (Document2)vector.get(i);
				if (doc != null) {
					if (doc.getVersionManager().saveVersions(doc, isSaveCurrent)) {
						// Event 4233 fires only for documents whose saveVersions returns true.
						c.getBroadcaster().fire(4233, doc);
					}
				}
			}

			// A second copy is taken after the saves, but the path loop still runs to n from the
			// first copy.
			vector = (Vector)c.getDocumentManager().getOpenDocuments().clone();

			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			// header: magic number and document count, then the paths with the active document last
			raf.writeLong(51962L);
			raf.writeInt(n);
			Document2 ad = c.getDocumentManager().getCurrent();
			String dname = null;
			for (int i = 0; i < n; i++) {
				doc = (Document2)vector.get(i);
				if (doc != null) {
					dname = doc.getFileName();
					if (doc != ad) {
						raf.writeUTF(dname);
					}
				}
			}
			raf.writeUTF(ad.getLocation());
			raf.close();
			raf = null;
			dname = null;
			// doc here is the last document the loop visited.
			BinderManager.registerWorkspace(doc, f);
		} catch (IOException e) {
			ErrorLog.log(e);
		}
	}

	public void load(AppContext2 c, File f) {
		if (f == null || !f.exists() || !f.isFile() || f.length() == 0) {
			MessageBox.showMessage("e10083", f == null ? "" : f.toString(), "");
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(f, "r");
			long nonce = raf.readLong();
			int n = raf.readInt();
			// A marker other than the one save writes, or a count of 0 or less, shows a warning
			// and opens nothing.
			if ((nonce != 51962L) || n <= 0) {
				raf.close();
				raf = null;
				MessageBox.show("w10418");
				return;
			}
			// Each path needs at least two length bytes, so a count not below the file length
			// cannot be right and only one path is read.
			if (n < 0 || n >= raf.length()) {
				n = 1;
			}
			String[] sn = new String[n];
			for (int i = 0; i < n; i++) {
				sn[i] = raf.readUTF();
			}
			raf.close();
			raf = null;
			// All paths are read and the file closed before any is opened; a short file throws
			// while reading and opens nothing.
			for (int i = 0; i < n; i++) {
				String fn = sn[i];
				if (fn == null) {
					fn = "";
				}
				if (fn.toLowerCase().startsWith("ftp://")) {
					fn = FileSaveDialog.resolveFtpUrl(c, fn);
				}
				c.opener.open(fn, 1, 1, "");
			}

		} catch (IOException e) {
			ErrorLog.log(e);
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void loadFromBytes(AppContext2 c, byte[] dataBytes, String docName) {
		if (dataBytes == null || dataBytes.length == 0) {
			MessageBox.showMessage("e10083", docName, "");
			return;
		}
		// The temp name appends the current time in milliseconds to docName; the file is deleted
		// once load returns.
		File tf = new File(BinderManager.tempPath + File.separatorChar + docName + System.currentTimeMillis());
		BinderManager.writeBytes(dataBytes, tf, 0, -1L);
		load(c, tf);
		tf.delete();
		tf = null;
	}

}
