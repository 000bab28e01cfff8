/*
 * Draws and wires up the spinner component: it lays out the text editor and the two arrow buttons,
 * paints the background, and routes key, mouse and focus events to the owning ESpinner. It keeps
 * that spinner in a field between installUI and uninstallUI. Holding an arrow steps the value
 * once, then starts the spinner's repeat timer. Typed text reaches listeners either on key release
 * or, when the spinner's eventFlag is set, only when the editor loses focus.
 */
package emo.ebeans;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;

class ESpinnerUI extends ComponentUI implements FocusListener, KeyListener, MouseListener{
    private ESpinner o;

    public void installUI(JComponent o2){
		ESpinner o = (ESpinner)o2;
		this.o = o;
		
		// Re-applying the current state runs ESpinner.setEnabled, which passes it on to the
		// editor, both arrows and any title label.
		o.setEnabled(o.isEnabled());
	
		o.setOpaque(false);
    	ETextField editor = o.editor;
		editor.setOpaque(false);
		o.setBorder(EBorder.TEXT_BORDER);
		// With no layout manager, paint places the editor and the arrows itself.
		o.setLayout(null);
		o.add(editor);
		o.add(o.up);
		o.add(o.down);
		// The timer calls ESpinner.actionPerformed every 60 ms after a 500 ms first delay, so a
		// held arrow keeps stepping.
		o.timer = new Timer(60, o);
    	o.timer.setInitialDelay(500);
		
		editor.addKeyListener(this);
		o.up.addMouseListener(this);
		o.down.addMouseListener(this);
		editor.addFocusListener(this);
    }
    
    public void uninstallUI(JComponent o2){
		ESpinner o=(ESpinner)o2;
		o.timer.stop();
		o.up.removeMouseListener(this);
		o.down.removeMouseListener(this);
		o.editor.removeKeyListener(this);
		o.removeAll();
		o.timer=null;
		o.down=null;
		o.up=null;
		o.editor.removeFocusListener(this);
		this.o = null;
    	o.editor = null;
    }
    
    public void focusGained(FocusEvent e){		
    }
    
    /**
     * Pending typed edits go out here only when eventFlag deferred them in keyReleased; the
     * pending flag is cleared either way.
     */
    public void focusLost(FocusEvent e){
		ESpinner o = this.o;
    	if(o != null){
			if(this.o.eventFlag && o.editorChangeFlag){
				o.fireChanged();
			}
			o.editorChangeFlag = false;
    	}
    }
    
    public void paint(Graphics g, JComponent o2){
		ESpinner o=(ESpinner)o2;
	
		UI2019 ui=UI2019.get(g, true);
		int w=o.getWidth();
		int h=o.getHeight();
		boolean enabled=o.isEnabled();
		// The arrow column is 18 DPI-scaled pixels, but never more than half the width.
		int w1=Math.min(UIConstants.DPIAdjust(18),w>>1);
		int c=UIConstants.DPIAdjust(8);
	
		ui.rect(0,1,w,h-2,c, 0, enabled?Color.white:UIConstants.C2019_PANEL,0);
		
		ui.rect(w-w1,1,w1,h-2,c, 9, UIConstants.C2019_GENERAL_BORDER,0);

		// The inner area loses 2 pixels per side. For an outer height of 25, h is 21 and h1 is 10,
		// so the up arrow spans y 2–11 and the down arrow y 13–22.
		h-=4;
		o.editor.setBounds(2,2,w-w1-2,h);
		int h1=h>>1;
		w=w-w1;
		o.up.setBounds(w,2,w1,h1);
		o.down.setBounds(w,h-h1+2,w1,h1);
    }

    public void mouseClicked(MouseEvent e){}

    public void mousePressed(final MouseEvent e){
		ESpinner o=this.o;
		o.timer.stop();
		if(o.editor.isEnabled()){
		    if(EBeanUtilities.isLeftButton(e)){
				EListener dialog = EBeanUtilities.toListener(o.dialog);
				// A dialog that is an EDialog can veto the step through autoCheck; any other
				// dialog, or none, lets it go ahead.
				if(!(dialog instanceof EDialog) || ((EDialog)dialog).autoCheck(null, o, 1)){
			    // The first step happens at once; the timer only repeats it, in the direction that
			    // change stores.
			    o.change(e.getSource()==o.up);
			    o.timer.start();
			    o.editor.setMode(0xffffff7f);
			    o.editor.requestFocus();
			}
		    }
		}
    }

    public void mouseReleased(MouseEvent e){
		((ESpinner)o).timer.stop();
		((ESpinner)o).editor.setMode(0x80);
    }

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){
    }
    
    /**
     * Marks user typing so that ESpinner.textChanged, when it is registered as a text listener,
     * fires for this edit.
     */
    public void keyTyped(KeyEvent e){
    	o.editorChangeFlag1=true;
    }
    
    public void keyPressed(KeyEvent e){
		ESpinner o=this.o;
		int keyCode=e.getKeyCode();
		if(keyCode == KeyEvent.VK_UP){
		    o.change(true);
		}else if(keyCode == KeyEvent.VK_DOWN){
		    o.change(false);
		}
    }
    
    public void keyReleased(KeyEvent e){
    	ESpinner o=this.o;
		String s=o.editor.getText();
		// editorText holds the last text that setValue set or that was seen here, so only real
		// edits count as changes.
		if(o.editorText.compareTo(s)!=0){
			o.editorText = s;
			o.editorChangeFlag = true;
			// With eventFlag set, firing waits for focusLost; otherwise listeners hear of each
			// edit at once, marked as a key change.
			if(!o.eventFlag){
				o.setIsKey(true);
				o.fireChanged();
			}
		}
    }
}
