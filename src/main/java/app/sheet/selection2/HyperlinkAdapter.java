/*
 * Adapts a BorderState link record to the DocumentProperties2 interface by forwarding each getter
 * and setter to the wrapped record, in places under another name: the author property reads and
 * writes the link's address. The sub-address accessors split that same address at its first '!',
 * and refresh opens the link through ExternalLinks with message boxes silenced. All state lives in
 * the wrapped record, so changes made here are seen by every other holder of it.
 */
package app.sheet.selection2;

import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.format2.DocumentProperties2;

import emo.system.AppContext2;
import emo.system.MessageBox;

/**
 * The Class HyperlinkAdapter.
 * Exposes a hyperlink record through the hyperlink interface.
 */
public class HyperlinkAdapter extends DocumentProperties2 {
	
	BorderState link;
	
	public HyperlinkAdapter(BorderState link) {
		this.link = link;
	}
	
	@Override
	public void setBackgroundImage(String bkimg) {
		link.setBackgroundImage(bkimg);
	}
	
	@Override
	public String getBackgroundImage() {
		return link.getBackgroundImage();
	}
	
	@Override
	public void setAuthor(String addrStr) {
		// setAuthor and getAuthor edit the same address string that getSubAddress and
		// setSubAddress split at '!'.
		link.setAddress(addrStr);
	}
	
	@Override
	public String getAuthor() {
		return link.getAddress();
	}
	
	@Override
	public String getDescription(AppContext2 gc) {
		// Unlike getAuthor, this returns the address as resolved against the given context rather
		// than the stored string.
		return link.resolveAddress(gc);
	}
	
	@Override
	public void setShapeId(String shapeId) {
		link.setShapeId(shapeId);
	}
	
	@Override
	public String getShapeId() {
		return link.getShapeId();
	}
	
	@Override
	public void setOffset(int x) {
		link.setOffset(x);
	}
	
	@Override
	public int getOffset() {
		return link.getOffset();
	}
	
	@Override
	public void setLinkType(int enabled) {
		link.setLinkType(enabled);
	}
	
	@Override
	public int getLinkType() {
		return link.getLinkType();
	}
	
	@Override
	public void setFontSize(String fontSize) {
		link.setFontSize(fontSize);
	}
	
	@Override
	public String getFontSize() {
		return link.getFontSize();
	}
	
	@Override
	public void setBorderType(int borderType) {
		link.setBorderType(borderType);
	}
	
	@Override
	public void setSize(int size) {
		link.setSize(size);
	}
	
	@Override
	public void setBorderStyle(int borderStyle) {
		link.setBorderStyle(borderStyle);
	}
	
	@Override
	public void setFill(String fill) {
		link.setFill(fill);
	}
	
	@Override
	public String getFill() {
		return link.getFill();
	}
	
	@Override
	public void setForeground(int foreground9) {
		link.setForeground(foreground9);
	}
	
	@Override
	public void setPattern(int pattern) {
		link.setPattern(pattern);
	}
	
	@Override
	public int getPattern() {
		return link.getPattern();
	}
	
	@Override
	public void setFillColor(int fcc) {
		link.setFillColor(fcc);
	}
	
	@Override
	public int getFillColor() {
		return link.getFillColor();
	}
	
	@Override
	public void setState(int temp) {
		link.setState(temp);
	}
	
	@Override
	public int getState() {
		return link.getState();
	}
	
	@Override
	public int getBorderType() {
		return link.getBorderType();
	}
	
	@Override
	public int getSize() {
		return link.getSize();
	}
	
	@Override
	public int getBorderStyle() {
		return link.getBorderStyle();
	}
	
	@Override
	public int getForeground() {
		return link.getForeground();
	}
	
	/**
	 * Returns the part of the address after the '!'.
	 */
	@Override
	public String getSubAddress() {
		String url = link.getAddress();
		// With no '!', indexOf gives -1, so the whole address is returned; for "Sheet1!A1" the
		// result is "A1".
		return url.substring(url.indexOf('!') + 1);
	}
	
	/**
	 * Replaces the part of the address after the '!'.
	 */
	@Override
	public void setSubAddress(String link) {
		String url = this.link.getAddress();
		// Keeps everything up to and including the first '!' and appends the new text, so
		// "Sheet1!A1" with "B2" becomes "Sheet1!B2"; with no '!' the prefix is empty and the whole
		// address is replaced.
		url = url.substring(0, url.indexOf('!') + 1).concat(link);
		this.link.setAddress(url);
	}
	
	@Override
	public void refresh() {
		boolean editable = MessageBox.isSilent();
		// Saves the silent flag, silences message boxes so opening the link raises no dialogs,
		// then restores the saved value.
		MessageBox.setSilent(true);
		ExternalLinks.openLink(this.link);
		MessageBox.setSilent(editable);
	}
	
}
