/*
 * Small DPI-scaled button panel placed inside a text editor; a click starts paragraph editing
 * through the editor's popup helper and then hides the panel. placeAt moves it beside a given
 * point and shows it only for active group G editors, and only when the whole button fits in the
 * visible area. The setSize and setLocation overrides cache the bounds so that setVisible can
 * reapply them on showing. Showing is refused while the main control has an active dialog.
 */
package app.ui.paragraph;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.WordUpdateThread;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ParagraphLayoutButton extends JPanel implements ActionListener, MouseListener {
	private static final long serialVersionUID = 1L;

	private EButton button;

	private int x;
	private int y;
	private int height;
	private int width;

	private TextEditor host;

	public ParagraphLayoutButton(AppContext2 appContext, TextEditor host) {
		super(null);
		this.host = host;
		// The panel adds itself to the host at once, so it is part of the editor's component tree
		// from construction on.
		host.add(this);
		this.setSize(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(22));
		ImageIcon icon = ImageLoader.getCachedIcon(4702, true);

		button = new EButton();
		button.setToolTipText("\u6bb5\u843d\u5e03\u5c40");
		button.setIcon(icon);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setBounds(0, 0, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(22));
		button.addMouseListener(this);

		this.add(button);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button) {
			// For group G editors, the shared update thread's timer is started, if that thread
			// exists, before editing begins.
			if(EditorHelper.isGroupG(host.getEditorType())){
				WordUpdateThread wordPanel = WordUpdateThread.getInstance();
				if(wordPanel != null) {
					wordPanel.startTimer();
				}
			}
			host.getPopupHelper().startEditing();
			this.setVisible(false);
		}
	}

	public void dispose() {
		if (button != null) {
			button.removeActionListener(this);
			button = null;
		}
		EBeanUtilities.clearComponent(this);
	}

	public void placeAt(TextEditor editor, int x, int y) {
		AppContext2 app = editor.getMainControl();
		if (!EditorHelper.isGroupG(editor.getEditorType())) {
			return;
		}
		TextEditor e = EditorHelper.getActiveEditor(app);
		// Hides the panel rather than showing it when another editor, or none, is active.
		if (e == null || e != editor) {
			this.setVisible(false);
			return;
		}
		Rectangle rect = editor.getVisibleRect();
		// Both the point and the point offset by 25 and 22 must be visible; if DPIAdjust leaves
		// values unchanged, x=100, y=50 places the panel at (80, 39).
		if (rect.contains(x, y)
				&& rect.contains(x + UIConstants.DPIAdjust(25), y + UIConstants.DPIAdjust(22))) {
			this.setLocation(x - UIConstants.DPIAdjust(20), y + UIConstants.DPIAdjust(11) * -1);
			if (!this.isVisible()) {
				this.setVisible(true);
			}
		} else {
			this.setVisible(false);
		}
	}

	public void setSize(int width,int height){
		this.height = height;
		this.width = width;
		super.setSize( this.width, this.height);
	}
	
	public void setLocation(int x,int y){
		this.x = x;
		this.y = y;
        super.setLocation(this.x,this.y);
	}
	
	public Point getLocation(){
		return (this == null ? new Point(x,y): super.getLocation());
	}
	
	public void setVisible(boolean b) {
		// A request to show while a dialog is active hides the panel instead.
		if (b && host.getMainControl().activeDialog == null) {
			super.setVisible(true);
			if(this != null) {
				this.setLocation(x,y);
				this.setSize(this.width, this.height);
			}

		} else {
			if(this != null) {
				super.setVisible(false);
			}
		}
	}
	
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		this.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
