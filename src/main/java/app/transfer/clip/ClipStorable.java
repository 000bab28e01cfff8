package app.transfer.clip;

/**
 * A clipboard entry that can keep its content outside the clipboard: the document it carries is
 * written to a local temporary file (so that it outlives the copy), and the entry says whether it
 * came from the system clipboard and carries a free note from its source.
 */
public interface ClipStorable {

	/**
	 * Writes the entry's document to a local temporary file.
	 *
	 * @return the name of the file written
	 */
	String saveBinderToLocal();

	/** Whether the entry was taken from the system clipboard rather than copied in the application. */
	boolean isFromSystem();

	/** Sets the free note the entry's source attaches to it. */
	void setOtherInfo(String info);

	/** The free note the entry's source attached to it, or null. */
	String getOtherInfo();
}
