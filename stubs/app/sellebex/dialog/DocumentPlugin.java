package app.sellebex.dialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the client of the online document-workflow service (drafts, red headers,
 * stamps, templates and uploads of an office-automation server), which this build cannot reach:
 * no document is managed by such a server, so there is no draft, template or session to report,
 * uploads are not made and nothing the server would restrict is restricted. writeFile does its
 * real work.
 */
public class DocumentPlugin {

	private static final DocumentPlugin instance = new DocumentPlugin();

	/** No draft status: the document is no draft of the service. */
	private static final byte NO_STATUS = 0;
	/** The edit mode of a document the service does not manage. */
	private static final byte NOT_MANAGED = -1;

	public static DocumentPlugin getInstance() {
		return instance;
	}

	public boolean isManaged(Object doc) {
		return false;
	}

	public byte getEditMode(Object app) {
		return NOT_MANAGED;
	}

	public byte getDraftStatus(Object app) {
		return NO_STATUS;
	}

	public String getTrigger(Object doc) {
		return "";
	}

	public Map getSessionInfo(Object app, Object doc) {
		return null;
	}

	public Map getDocumentOptions(Object session) {
		return null;
	}

	public Map getTemplateInfo(Object app) {
		return null;
	}

	public List getTemplates(Object app, Object filter) {
		return new ArrayList();
	}

	public List getRedHeaders(Object app, Object filter) {
		return new ArrayList();
	}

	public List getStampList(Object session) {
		return new ArrayList();
	}

	public List getHistoryList(Object session) {
		return new ArrayList();
	}

	public Hashtable[] getDraftKeys() {
		return new Hashtable[0];
	}

	public byte[] getTemplateData(Object app, int fileType) {
		return null;
	}

	public byte[] getRedHeaderData(Object app, int fileType) {
		return null;
	}

	public byte[] getPrintTemplate(Object app, int fileType) {
		return null;
	}

	public String getSecretLevelText(Object app, Object binder) {
		return null;
	}

	public String getFileExtension(Object properties, Object binder) {
		return "";
	}

	public boolean isDraft(Object doc) {
		return false;
	}

	public boolean isOnlineDraft(Object app) {
		return false;
	}

	public boolean isFinalDraft(Object doc) {
		return false;
	}

	public boolean isImported(Object doc) {
		return false;
	}

	public boolean isUnchanged(Object doc) {
		return true;
	}

	public boolean isFormatChanged(Object app, Object doc) {
		return false;
	}

	public boolean isFormFilled(Object app, Object form) {
		return true;
	}

	public boolean isCommented(Object app) {
		return false;
	}

	public boolean isSignForbidden(Object binder) {
		return false;
	}

	public boolean isAutoSave(Object app) {
		return false;
	}

	public boolean isForcedSave(Object app) {
		return false;
	}

	public boolean isPromptDisabled(Object app) {
		return false;
	}

	public boolean isCollaborative(Object app) {
		return false;
	}

	public boolean canEdit(Object app) {
		return true;
	}

	public boolean canReturn(Object app) {
		return false;
	}

	public boolean hasAddedItems(Object doc) {
		return false;
	}

	public boolean hasDeletedItems(Object doc) {
		return false;
	}

	public boolean hasPendingAdds(Object app) {
		return false;
	}

	public boolean hasPendingDeletes(Object app) {
		return false;
	}

	/** Nothing is uploaded without the service. */
	public boolean upload(Object app, Object doc, boolean notify) {
		return false;
	}

	public boolean saveAndShare(Object app, Object doc) {
		return false;
	}

	public boolean clearRedHeader(Object app) {
		return false;
	}

	public void beginHeaderUpdate(Object app) {
	}

	public void endHeaderUpdate(Object app) {
	}

	public void clearInkMarks(Object app) {
	}

	public void fetchNewDraft(Object app) {
	}

	public void returnDraft(Object app) {
	}

	public void updateStatus(Object app) {
	}

	public void markClosed(Object app, boolean notify) {
	}

	public void release(Object app, Object doc) {
	}

	/** Writes the bytes to the file at the path. */
	public void writeFile(byte[] data, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
