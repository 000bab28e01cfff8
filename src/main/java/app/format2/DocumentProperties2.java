/*
 * Holds a document's metadata and view settings in plain fields behind the DocPropsAccess
 * interface, and hands link work to a BorderState given at construction. Most accessors store and
 * return values unchanged, with no range or null checks. Host and file name have no backing state.
 * refresh and getDescription both use borderState, so they need an instance built with the
 * BorderState constructor.
 */
package app.format2;

import emo.system.MessageBox;
import emo.system.AppContext2;

import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.doc.props.DocPropsAccess;
import tools.word.model.Host;

public class DocumentProperties2 implements DocPropsAccess {
	private String title;
	private String author;
	private String subject;
	private int version;
	private int pageCount;
	private String header;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private String keywords;
	private int viewMode;
	private int zoom;
	/**
	 * Starts at -1 rather than 0, and keeps that value until a caller sets an index.
	 */
	private int selectedIndex = -1;
	/**
	 * Kept as one whole int: this class reads and writes every bit together and interprets none of
	 * them.
	 */
	private int flags = 0;
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private BorderState borderState;

	public DocumentProperties2() {
	}

	public DocumentProperties2(BorderState borderState) {
		this.borderState = borderState;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setPageCount(int count) {
		this.pageCount = count;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	@Override
	public void setLeftMargin(int margin) {
		this.leftMargin = margin;
	}

	@Override
	public int getLeftMargin() {
		return leftMargin;
	}

	@Override
	public void setRightMargin(int margin) {
		this.rightMargin = margin;
	}

	@Override
	public int getRightMargin() {
		return rightMargin;
	}

	@Override
	public void setTopMargin(int margin) {
		this.topMargin = margin;
	}

	@Override
	public int getTopMargin() {
		return topMargin;
	}

	@Override
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	public String getKeywords() {
		return keywords;
	}

	@Override
	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	@Override
	public int getViewMode() {
		return viewMode;
	}

	@Override
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	@Override
	public int getZoom() {
		return zoom;
	}

	@Override
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * No host is kept, so this returns null on every call.
	 */
	@Override
	public Host getHost() {
		return null;
	}

	@Override
	public String getFileName() {
		return null;
	}

	/**
	 * The file name is not stored: this setter discards its argument and getFileName returns null.
	 */
	@Override
	public void setFileName(String fileName) {
	}

	@Override
	public void refresh() {
		// Saves the current silent mode so openLink runs with MessageBox silenced, then puts the
		// caller's mode back.
		boolean old = MessageBox.isSilent();
		MessageBox.setSilent(true);
		ExternalLinks.openLink(borderState);
		MessageBox.setSilent(old);
	}

	/**
	 * Delegates address resolution to borderState; with a null borderState this throws
	 * NullPointerException.
	 */
	@Override
	public String getDescription(AppContext2 context) {
		return borderState.resolveAddress(context);
	}
}
