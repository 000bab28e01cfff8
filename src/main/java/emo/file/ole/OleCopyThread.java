/*
 * A worker that takes tasks from the front of the shared OleObject.m_clonedFiles list, copies each
 * source to its target through native code, and then processes an .eof file. After ten seconds
 * with an empty list, it clears OleObject.m_copyMetathread and exits.
 */
package emo.file.ole;

import game.commonkit.OleFileUtils;
import emo.enative.ENativeMethods;

import java.io.IOException;

class OleCopyThread extends Thread {

	final OleObject owner;

	OleCopyThread(OleObject owner, String name) {
		super(name);
		this.owner = owner;
	}
	
	public void run() {
		
		long idleSince;
		OleCopyTask task;
		
		idleSince = 0L;
		while (!interrupted()) {
			if(OleObject.m_clonedFiles.size() > 0) {
				task = (OleCopyTask)OleObject.m_clonedFiles.get(0);
				OleObject.m_clonedFiles.remove(0);
				ENativeMethods.copyFile(task.source, task.target);
				try {
					// An .eof owner metafile processes the copied target itself. Otherwise
					// deleteEof processes the target with its last four characters replaced, e.g.
					// a.ezf becomes a.eof.
					if(this.owner.meta_Path.endsWith(".eof")) {
						OleFileUtils.processEof(task.target);
					} else if(task.deleteEof) {
						OleFileUtils.processEof(task.target.substring(0, task.target.length() - 4).concat(".eof"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Finishing a task restarts the idle timer.
				idleSince = 0L;
			} else {
				// the thread ends after ten idle seconds
				if(idleSince == 0L) {
					idleSince = System.currentTimeMillis();
				} else if(System.currentTimeMillis() - idleSince > 10000L) {
					OleObject.m_copyMetathread = null;
					return;
				}
				
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
