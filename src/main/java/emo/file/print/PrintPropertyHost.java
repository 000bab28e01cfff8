/*
 * Shows an undecorated dialog the size of the screen that holds one print preview panel, chosen by
 * the application type. Type 1 gets PrintPreviewPanel2, type 0 gets PrintPreviewPanel and type 2
 * gets PrintPreviewPanel3. While the dialog is open, the active text editor's edit flags and the
 * editor state's active flag are saved and cleared. close() puts them back and releases whichever
 * panel exists. Escape and window closing take the same cancel-then-close path.
 */
package emo.file.print;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ScreenUtil;
import emo.system.AppContext2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

public class PrintPropertyHost extends EDialog {

	private AppContext2 appContext;
	private int dialogWidth;
	private int dialogHeight;

	private PrintController printData;
	private int pageType;
	private int pageMode;

	private PrintPreviewPanel3 layoutPanel;
	private PrintPreviewPanel2 pagePanel;
	private PrintPreviewPanel sheetPanel;
	GraphicsEnvironment graphicsEnv;
	Rectangle screenBounds;

	private long savedFlags;
	private long savedMask;
	private boolean restoreFlag;

	public PrintPropertyHost(AppContext2 appContext, Frame frame, PrintController printData, int pageType, boolean modal) {
		super(frame, modal);
		this.setUndecorated(true);
		this.appContext = appContext;
		// Must run before setMinimumSize and showPanel, because both read dialogWidth and
		// dialogHeight.
		this.computeScreenBounds();
		this.setMinimumSize(new Dimension(this.dialogWidth, this.dialogHeight));
		this.printData = printData;
		this.pageType = pageType;

		// remember the editor state so that close() can restore it
		TextEditor textEditor = EditorHelper.getActiveEditor(appContext);
		if(textEditor != null && appContext.getAppType() == 1) {
			this.savedFlags = textEditor.getEditState().getFlags();
			this.savedMask = textEditor.getEditState().getMask();
			long styleCode = TextEditUtil.getTypeBits(this.savedFlags);
			// For these two style codes the saved flags and mask are set to zero, so close()
			// restores zero rather than the captured values.
			if(styleCode == 1152921504606846976L || styleCode == 2305843009213693952L) {
				this.savedFlags = 0L;
				this.savedMask = 0L;
			}

			// Any nonzero style code has its flags cleared for as long as the dialog is open.
			if(styleCode != 0L) {
				textEditor.getEditState().setFlags(0L);
			}
		}

		// close() reactivates the editor state only if it was active at this point.
		this.restoreFlag = appContext.getEditorState().isActive();
		if(this.restoreFlag) {
			appContext.getEditorState().setActive(false);
		}

		// A null layout is used because each panel is placed by hand at 0,0 with the full dialog
		// size.
		this.setLayout(null);
		this.showPanel();
		this.show();
	}

	private void showPanel() {
		int width = this.dialogWidth;
		int height = this.dialogHeight;
		// Under focus mode 1, the chosen panel's defaultFocus becomes the dialog's default focus.
		boolean useDefaultFocus = appContext.getDocumentManager().getFocusMode() == 1;
		if(appContext.getAppType() == 1) {
			if(this.pagePanel == null) {
				// Panels are built on the first call and reused if showPanel runs again.
				this.pagePanel = new PrintPreviewPanel2(this.appContext, this.printData, this.pageType, this, width, height);
			}

			if(useDefaultFocus) {
				this.setDefaultFocus(this.pagePanel.defaultFocus);
			}

			EBeanUtilities.added(this.pagePanel, this, 0, 0, width, height);
			this.setVisible(true);
		}

		if(appContext.getAppType() == 0) {
			if(this.sheetPanel == null) {
				this.sheetPanel = new PrintPreviewPanel(this.appContext, this.printData, this.pageType, this, width, height);
				// The sheet panel is registered in the context under its class, and close()
				// overwrites that entry with null.
				this.appContext.putKey(PrintPreviewPanel.class, this.sheetPanel);
			}

			if(useDefaultFocus) {
				this.setDefaultFocus(this.sheetPanel.defaultFocus);
			}

			EBeanUtilities.added(this.sheetPanel, this, 0, 0, width, height);
			this.setVisible(true);
		}

		if(appContext.getAppType() == 2) {
			if(this.layoutPanel == null) {
				this.layoutPanel = new PrintPreviewPanel3(this.appContext, this.printData, this.pageType, this, width, height);
			}

			if(useDefaultFocus) {
				this.setDefaultFocus(this.layoutPanel.defaultFocus);
			}

			EBeanUtilities.added(this.layoutPanel, this, 0, 0, width, height);
			this.setVisible(true);
		}

	}

	public PrintPreviewPanel3 getLayoutPanel() {
		return this.layoutPanel;
	}

	public PrintPreviewPanel getSheetPanel() {
		return this.sheetPanel;
	}

	public PrintPreviewPanel2 getPagePanel() {
		return this.pagePanel;
	}

	@Override
	protected boolean processKey(KeyEvent keyEvent, int modifiers) {
		// Key char 27 is Escape; it only acts when no modifiers are held.
		if(keyEvent.getKeyChar() == 27 && modifiers == 0) {
			if(this.appContext.getAppType() == 1) {
				if(this.pagePanel != null) {
					this.pagePanel.cancel();
				} else {
					this.appContext.getAreaManager().setActiveArea(null);
				}
			} else {
				this.appContext.getAreaManager().setActiveArea(null);
			}

			this.close();
		}

		super.processKey(keyEvent, modifiers);
		// Returns false whether or not Escape was handled, after passing the event to the
		// superclass.
		return false;
	}

	@Override
	public void close() {
		TextEditor textEditor = EditorHelper.getActiveEditor(this.appContext);
		if(textEditor != null && this.appContext.getAppType() == 1) {
			textEditor.getEditState().setFlags(this.savedFlags);
			// The mask is written back only when it differs from the restored flags.
			if(this.savedFlags != this.savedMask) {
				textEditor.getEditState().setMask(this.savedMask);
			}
		}

		if(this.restoreFlag) {
			this.appContext.getEditorState().setActive(true);
		}

		if(this.layoutPanel != null) {
			this.layoutPanel.clearListeners();
			this.layoutPanel = null;
			EBeanUtilities.clearComponent(this);
		}

		if(this.pagePanel != null) {
			this.pagePanel.closeAndCleanup();
			this.pagePanel = null;
			EBeanUtilities.clearComponent(this);
		}

		if(this.sheetPanel != null) {
			this.sheetPanel.release();
			this.sheetPanel = null;
			// sheetPanel was nulled just above, so this stores null under the key.
			this.appContext.putKey(PrintPreviewPanel.class, this.sheetPanel);
			EBeanUtilities.clearComponent(this);
		}

		super.close();
	}

	@Override
	protected void processWindowEvent(WindowEvent windowEvent) {
		// 201 is WINDOW_CLOSING; it is handled the same way as Escape.
		if(windowEvent.getID() == 201) {
			if(this.appContext.getAppType() == 1) {
				if(this.pagePanel != null) {
					this.pagePanel.cancel();
				} else {
					this.appContext.getAreaManager().setActiveArea(null);
				}
			} else {
				this.appContext.getAreaManager().setActiveArea(null);
			}

			this.close();
		}

		super.processWindowEvent(windowEvent);
	}

	@Override
	public void dispose() {
		super.dispose();
		if(this.layoutPanel != null) {
			this.layoutPanel.clearListeners();
			this.layoutPanel = null;
		}

		// Unlike close(), dispose only releases the layout panel, but it always clears the
		// dialog's components.
		EBeanUtilities.clearComponent(this);
	}

	public boolean isOnlyDisplay() {
		return this.onlyDisplay;
	}

	public void setResult(boolean confirmed) {
		// A confirmed result is recorded as 0, otherwise as -1.
		super.setDialogResult(confirmed ? 0 : -1);
	}

	private void computeScreenBounds() {
		// Uses the screen of the main frame when that frame is ready and the context is not
		// embedded; otherwise uses the local graphics environment's maximum window bounds.
		if(this.appContext != null && this.appContext.isMainFrameReady() && !this.appContext.embedded) {
			this.screenBounds = ScreenUtil.getBounds(ScreenUtil.getScreen(this.appContext.getMainFrame()));
		} else {
			this.graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			this.screenBounds = this.graphicsEnv.getMaximumWindowBounds();
		}

		this.dialogWidth = this.screenBounds.width;
		this.dialogHeight = this.screenBounds.height;
	}
}
