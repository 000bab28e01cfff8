/*
 * Draws a toggle button whose face is one of six small pictures, each a line with square point
 * markers, chosen by a pattern number. It reports left-button presses and completed clicks to a
 * defaultFormat listener. paintComponent picks the background fill and ink colour from the hidden
 * and selected states, then draws the chosen picture in that ink. processMouseEvent tracks press,
 * release, enter and exit events in two flags, so that a release is reported only when the pointer
 * is still over the button. The listener receives onPress on every enabled left press, and
 * onRelease only for such a release.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.EToggleButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

public class LineStyleButton extends EToggleButton {
    private static SoftBevelBorder PressedBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    /**
     * Selects which picture paintComponent draws (cases 0 to 5); any other value leaves only the
     * background. The same number is passed to the listener's onPress and onRelease.
     */
    private int pattern;
    private boolean pressed;
    public Thread thread;
    /**
     * While false, paintComponent draws only a white rounded background, whatever the selection
     * state.
     */
    private boolean patternVisible = true;
    private int patternWidth;
    private int patternHeight;
    /**
     * True only while a held left press is over the button; it decides whether the release is
     * reported.
     */
    private boolean pressedInside;
    /**
     * True from an enabled left press until the next left release; updateInside needs it, so
     * hovering without a press never sets pressedInside.
     */
    private boolean mouseHeld;
    /**
     * Must be non-null, because processMouseEvent calls it directly on press and release.
     */
    private defaultFormat listener;

    public LineStyleButton(defaultFormat defaultFormat,int pattern,EDialog dialog,char type){
        super( null, null, false);
        this.pattern = pattern;
        // Non-opaque, so Swing paints the parent first and the area outside the rounded background
        // shows the parent.
        setOpaque(false);
        this.setType(true,type);
        this.setFocusFlag(true);
        // patternWidth and patternHeight still hold their default of zero here, since
        // setPatternSize can only be called on a constructed button.
        setSize(patternWidth, patternHeight);
        setFocusPainted(false);
        this.setDialog(dialog);
        listener =  defaultFormat;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        // Picture coordinates below are design units scaled by DPIAdjust and measured from the
        // component origin; only the background rectangle uses the insets.
        Graphics2D g2d = (Graphics2D) g;
        Insets aInsets = getInsets();
        int aX = aInsets.left;
        int aY = aInsets.top;
        int aWidth = getWidth() - aInsets.left - aInsets.right;
        int aHeight = getHeight() - aInsets.top - aInsets.bottom;
        // A hidden pattern takes priority over selection: the button gets a plain white rounded
        // rectangle and returns before any line or marker is drawn.
        if (!patternVisible) {
            UI2019 ui = UI2019.get( g, true) ;
            ui.rect( aX, aY, aWidth, aHeight, UIConstants.DPIAdjust(8), 0, Color.white, 0f);
            return;
        } else if( isSelected()) {
        	
        	// 背景色
            UI2019 ui = UI2019.get( g, true) ;
            // The selected fill is inset by one pixel on each side, and the ink switches to white
            // so that the picture shows against the selection colour.
            int arc = UIConstants.DPIAdjust(8);
            ui.rect( aX +1, aY+1, aWidth-2, aHeight-2, arc, 0, UIConstants.C2019_SELECTED, 0f);
            g2d.setColor(Color.white);

        } else {
            UI2019 ui = UI2019.get( g, true) ;
            ui.rect( aX, aY, aWidth, aHeight, UIConstants.DPIAdjust(8), 0, Color.white, 0f);
            // In the unselected state the fill is white and the ink black; the colour set in
            // either branch is the one every drawLine and fillRect below uses.
            g2d.setColor( Color.black);
        }
        
        // Side length of each point marker; every fillRect below draws a _w by _w square with the
        // given top-left corner.
        int _w = UIConstants.DPIAdjust(2);
        switch (pattern) { // 按图案编号绘制折线及散点
            // Cases 0 to 4 all start their line at (10, 37). This case is a single straight
            // segment to (70, 10); the others chain 4 or 6 segments, each starting where the
            // previous one ends.
            case 0 : g2d.drawLine(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(10));
                g2d.fillRect( UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(30), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(34), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(27), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(21), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(42), UIConstants.DPIAdjust(27), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(48), UIConstants.DPIAdjust(15), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(53), UIConstants.DPIAdjust(19), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(21), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(64), UIConstants.DPIAdjust(13), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15), _w, _w);
                break;
            case 1 : g2d.drawLine(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(28));
                g2d.drawLine(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(20));
                g2d.drawLine(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(16));
                g2d.drawLine(UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(10));
                g2d.fillRect( UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(23), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(26), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(19), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(14), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(20), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(46), UIConstants.DPIAdjust(9), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(15), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(15), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(62), UIConstants.DPIAdjust(10), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(16), _w, _w);
                
                break;
            // Six segments; the third drops back down to (42, 35) before the chain climbs to (68,
            // 10).
            case 2 : g2d.drawLine(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(27));
                g2d.drawLine(UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(24));
                g2d.drawLine(UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(42), UIConstants.DPIAdjust(35));
                g2d.drawLine(UIConstants.DPIAdjust(42), UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(32));
                g2d.drawLine(UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(22));
                g2d.drawLine(UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(10));
                g2d.fillRect( UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(21), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(27), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(24), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(25), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(36), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(26), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(34), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(29), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(18), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(69), UIConstants.DPIAdjust(15), _w, _w);
                break;
            case 3 : g2d.drawLine(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(33));
                g2d.drawLine(UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(30));
                g2d.drawLine(UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(23));
                g2d.drawLine(UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(10));
                
                g2d.fillRect( UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(31), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(37), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(30), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(32), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(27), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(20), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(52), UIConstants.DPIAdjust(25), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(22), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(14), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(15), _w, _w);
                break;
            case 4 : 
                g2d.drawLine(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(36));
                g2d.drawLine(UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(36), UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(33));
                g2d.drawLine(UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(29));
                g2d.drawLine(UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(10));
                
                g2d.fillRect( UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(31), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(39), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(33), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(31), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(38), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(28), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(34), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(32), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(20), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(67), UIConstants.DPIAdjust(15), _w, _w);
                break;
            case 5 : 
                // Unlike the other cases, this line starts at (22, 31) rather than (10, 37), ends
                // with a flat segment at height 15, and has eleven markers instead of ten.
                g2d.drawLine(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(33));
                g2d.drawLine(UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(36));
                g2d.drawLine(UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(36), UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(32));
                
                g2d.drawLine(UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(47), UIConstants.DPIAdjust(24));
                g2d.drawLine(UIConstants.DPIAdjust(47), UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(20));
                
                g2d.drawLine(UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(15));
                g2d.drawLine(UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(15));
                g2d.fillRect( UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(29), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(27), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(35), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(33), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(36), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(20), _w, _w);
                
                g2d.fillRect( UIConstants.DPIAdjust(51), UIConstants.DPIAdjust(11), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(20), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(13), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(62), UIConstants.DPIAdjust(20), _w, _w);
                g2d.fillRect( UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(9), _w, _w);
                break;
        }
    }
    
    /**
     * 设置控件里面的图案的大小
     * @param patternWidth
     * @param patternHeight
     */
    public void setPatternSize(int patternWidth,int patternHeight){
        this.patternWidth = patternWidth;
        this.patternHeight = patternHeight;
    }
    
    /**
     * 设置控件的按下状态
     * @param pressed
     */
    public void setPressedState(boolean pressed){
        this.pressed = pressed;
        repaint();
    }
    
    /**
     * 设置图案的可见性
     * @param patternVisible
     */
    public void setPatternVisible(boolean patternVisible){
        // Does not repaint; the change appears at the next paint unless the caller calls repaint.
        this.patternVisible = patternVisible;
    }
    
    /**
     * Always true, whatever the selection or focus state.
     */
    public boolean isSelectedFocus(){
        return true;
    }
    
    /**
     * Swing paints the border and computes getInsets from getBorder, so this fixed border also
     * determines the insets paintComponent uses for the background.
     */
    public Border getBorder() {
        return EBorder.TEXT_BORDER;

    }
    
    @Override
    public void setGroup( EButtonGroup aButtonGroup, Object aValue)
    {
        super.setGroup( aButtonGroup, aValue);
    }

    private void updateInside( boolean isInside)
    {
        // Being inside counts only while the mouse is held, so entering the button without a press
        // leaves this false.
        pressedInside = isInside & mouseHeld ;
    }



   @Override
   protected void processMouseEvent( MouseEvent e) {
       // Non-left-button events return before super.processMouseEvent, so the toggle's default
       // handling never sees them either.
       if( !EBeanUtilities.isLeftButton( e))
       {
           return ;
       }

       if( e.getID() == MouseEvent.MOUSE_PRESSED)
       {
           // A press on a disabled button changes no flag and sends nothing to the listener.
           if( isEnabled())
           {
               pressed = true ;
               pressedInside = true ;
               mouseHeld = true ;
               listener.onPress(pattern);
           }
       }
       else if( e.getID() == MouseEvent.MOUSE_RELEASED)
       {
           // Example: a press sets pressedInside true; dragging out (EXITED) sets it false;
           // dragging back in (ENTERED) computes true & mouseHeld true = true; releasing then
           // fires onRelease. Without the drag back, the release is silent.
           if( pressedInside)
           {
               listener.onRelease(pattern);
           }
           // Cleared after the check, so a later ENTERED without a new press cannot set
           // pressedInside again.
           mouseHeld = false ;
       }
       else if( e.getID() == MouseEvent.MOUSE_ENTERED)
       {
           updateInside( true);
       }
       else if( e.getID() == MouseEvent.MOUSE_EXITED)
       {
           updateInside( false);
       }

       // Every left-button event, including those handled above, still reaches the superclass
       // handler afterwards, so this method adds callbacks without replacing the inherited
       // behaviour.
       super.processMouseEvent( e) ;
   }


}
