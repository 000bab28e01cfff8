/*
 * Adapts clipboard service calls to the clip board of the AppContext2 that the given Menu is cast
 * to, reading and writing ClipItem entries by index. Only strings can be stored, and reads return
 * text or image data. The copy-out permission is a static field of ENativeMethods, shared by every
 * handler.
 */
package app.control;

import app.core.api.ClipboardService;
import app.api.frame.Menu;

import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import sun.awt.datatransfer.DataTransferer;

public class ClipboardHandler implements ClipboardService {
	private AppContext2 editor;
	private DataTransferer dataTransferer;

	public ClipboardHandler(Menu menu) {
		this.editor = (AppContext2) menu;
	}

	@Override
	public Menu getEditor() {
		return editor;
	}

	/**
	 * 设置剪贴板的文本
	 * 
	 * @param value
	 *            文本
	 */
	@Override
	public void setClipboard(Object value) {
		// Any value that is not a String is ignored.
		if (value instanceof String) {
			ClipItem item = new ClipItem(editor);
			item.setData(ClipItem.TEXT_DATAFLAVOR, value);
			editor.getClipBoard().addClip(editor, item, false);
		}
	}

	@Override
	public Object getClipboard() {
		ClipItem item = editor.getClipBoard().getClipItem(editor, 0);
		if (item != null) {
			// Delayed items from a known source (type not -1) are converted first. Text is
			// preferred over an image, and null is returned for an empty clip board or other
			// flavors.
			if (item.getDelayFlag() && item.getSourceApplicationType() != -1)
				item.convertDalayFlavors();
			if (item.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
				return item.getData(ClipItem.TEXT_DATAFLAVOR);
			if (item.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
				return item.getData(ClipItem.IMAGE_DATAFLAVOR);
		}
		return null;
	}

	/**
	 * 0: 从系统剪贴板读入；其他: 写入系统剪贴板
	 */
	@Override
	public void copyOut(int index) {
		// Index 0 tells the clip board the native format of the current selection and then reads
		// item 0; any other value saves to the system clipboard.
		if (index == 0) {

			editor.getClipBoard().dataChanged(editor,
					ENativeMethods.queryFormatForSelection());
			editor.getClipBoard().getClipItem(editor, 0);
		} else {
			editor.getClipBoard().saveToSysClipboard(editor, false, true);
		}
	}

	@Override
	public void setNotifyEnabled(boolean flag) {
	}

	@Override
	public void clearClipboard() {
		editor.getClipBoard().clear(editor);
	}

	@Override
	public void setCanCopyOut(boolean canCopyOut) {
		ENativeMethods.canCopyOut = canCopyOut;
	}

	@Override
	public boolean canCopyOut() {
		return ENativeMethods.canCopyOut;
	}

	public void setTooltip(int index, String tooltip) {
		ClipItem item = editor.getClipBoard().getClipItem(editor, index);
		if (item != null)
			item.setTooltip(tooltip);
	}

	public String getTooltip(int index) {
		ClipItem item = editor.getClipBoard().getClipItem(editor, index);
		if (item != null)
			return item.getTooltip();
		// A missing item yields an empty string, not null.
		return "";
	}

	@Override
	public ClipItem getClipItem4(int index) {
		return editor.getClipBoard().getClipItem(editor, index);
	}

	@Override
	public void setClipInfo(String info) {
		editor.getClipBoard().setInfoToClipItem(info);
	}

	@Override
	public void setCopyType2(int type) {
		editor.getClipBoard().setCopyType(type);
	}

	@Override
	public int getCopyType2() {

		return editor.getClipBoard().getCopyType();
	}

	@Override
	public boolean isOwner() {

		return editor.getClipBoard().isOwner;
	}
}
