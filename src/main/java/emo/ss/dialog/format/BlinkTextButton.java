/*
 * Paints a small rounded panel with two characters stacked vertically and uses it as the toggle
 * for the outer AlignPanel's vertical-text mode. Left clicks and the Space key call select, which
 * runs applyState(true) to flip outer.verticalMode, swap the align combo box models and clear the
 * indent; the Up and Left keys first move focus to the degree spinner. A Swing timer started in
 * the constructor toggles cursorVisible every 500 ms, so while the panel has focus the underline
 * at the bottom blinks until stopBlink is called. Painting also writes outer state: the attribute
 * height and depth and the distributed check box.
 */
package emo.ss.dialog.format;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

// 竖向的大区域文本
class BlinkTextButton extends EPanel implements ActionListener
{
    /**
     * Fires every 500 ms from construction until stopBlink; each tick calls actionPerformed, which
     * flips cursorVisible and repaints, so paintComponent and its writes to outer run twice a
     * second.
     */
    private javax.swing.Timer blinkTimer;
    /**
     * Mirrors focus gained and lost; processKeyEvent ignores every key press while it is false.
     */
    private boolean focused;
    /**
     * Picks the cursor line colour on the next paint: white when true, the selected background
     * colour when false, so the line seems to vanish.
     */
    private boolean cursorVisible;

    /**
     * Owning panel whose fields (verticalMode, the align boxes, the spinners, attributes,
     * distributedCheck) this component reads and rewrites.
     */
    final AlignPanel outer;
    // 没有焦点时不显示光标
    BlinkTextButton(AlignPanel outer)
    {
    	this.outer = outer;
        setRequestFocusEnabled(true);
        // 此处开启定时器
        blinkTimer = new javax.swing.Timer(500, this);
        blinkTimer.start();
        // Mouse events are enabled explicitly so processMouseEvent receives clicks even though no
        // mouse listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    
    // 竖向文本区域被鼠标点击时，进入竖排文字效果
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        // Only a left click on an enabled component acts: it takes focus and then calls select, so
        // each click toggles vertical mode through applyState(true).
        switch (e.getID()) {
        case MouseEvent.MOUSE_CLICKED:
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (isEnabled()) 
            {
                requestFocus();
            	select();
            }
            break;
        }
    }

    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        switch (e.getID()) {
        case FocusEvent.FOCUS_GAINED:
            focused = true;
            repaint();
            break;
        case FocusEvent.FOCUS_LOST:
            focused = false;
            repaint();
            break;
        }
    }
    
    // 处理空格键与上、左方向键，进入竖排文字效果
    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
            // 只有在获取焦点时，快捷键才有用
            if(!focused)
            {
            	return;
            }
            // 按下Alt或Ctrl时不处理
            if (e.isAltDown() || e.isControlDown()) {
                return;
            } 
            else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                select();
            } else if((e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_LEFT)){
            	this.outer.degreeSpinner.requestFocus();
            	this.outer.verticalMode = true;
            	select();
            }
        }
    }
    
    private void select()
    {
    	applyState (true);
    }
    
    /**
     * With true the call toggles vertical mode; with false it only leaves vertical mode or
     * refreshes the horizontal box. Before each setModel the selected index is saved and
     * reapplied, because the new model replaces the old selection, so that index must exist in the
     * new model.
     */
    final void applyState (boolean verticalMode) {
        if (verticalMode) {
            if (!this.outer.verticalMode) {
                this.outer.verticalMode = true;
                // When outer.mode is 3 the boxes are left alone; the degree editor is blanked, and
                // the rotation panel is set to 100 and disabled.
                if(this.outer.mode != 3)
                {
	                this.outer.verticalAlignBox.setModel(this.outer.verticalIndentModel);
	                this.outer.verticalAlignBox.setSelectedIndex(1);
	                int alignIndex = this.outer.horizontalAlignBox.getSelectedIndex();
	                this.outer.horizontalAlignBox.setModel( this.outer.horizontalModel);
	                this.outer.horizontalAlignBox.setSelectedIndex(alignIndex);
	                this.outer.degreeSpinner.setValue(0.0d);
	                this.outer.rotationPanel.setDegree(0);
                }
                else
                {
                	this.outer.degreeSpinner.getEditor().setText("");
                	this.outer.rotationPanel.setDegree(100);
                	this.outer.rotationPanel.setEnabled(false);
                }
            } else {
                this.outer.verticalMode = false;
                int alignIndex = this.outer.verticalAlignBox.getSelectedIndex();
                this.outer.verticalAlignBox.setModel( this.outer.verticalModel);
                this.outer.verticalAlignBox.setSelectedIndex(alignIndex);
                alignIndex = this.outer.horizontalAlignBox.getSelectedIndex();
                this.outer.horizontalAlignBox.setModel( this.outer.horizontalIndentModel);
                this.outer.horizontalAlignBox.setSelectedIndex(alignIndex);
            }
        } else {
            if (!this.outer.verticalMode) {
            	// 更新横向规则
            	 if(this.outer.mode != 3)
                 {
	                int alignIndex = this.outer.horizontalAlignBox.getSelectedIndex();
	                this.outer.horizontalAlignBox.setModel( this.outer.horizontalModel);
	                this.outer.horizontalAlignBox.setSelectedIndex(alignIndex);
                 }
                 else
                 {
                 	this.outer.degreeSpinner.getEditor().setText("");
                 	this.outer.rotationPanel.setDegree(100);
                 	this.outer.rotationPanel.setEnabled(false);
                 }
            } else {
                this.outer.verticalMode = false;
                int alignIndex = this.outer.verticalAlignBox.getSelectedIndex();
                this.outer.verticalAlignBox.setModel( this.outer.verticalModel);
                this.outer.verticalAlignBox.setSelectedIndex(alignIndex);
            }
        }
        // Runs on every path: the indent label is disabled, and unless the indent editor is blank,
        // the spinner and the attributes indent are both reset to 0.
        this.outer.indentLabel.setEnabled(false);
        if(!this.outer.indentSpinner.getEditor().getText().equals(""))
        {
        	this.outer.indentSpinner.setValue(0.0d);
            this.outer.attributes.setIndent(0);
        }
        repaint();
    }

    private void toggleCursor() {
        this.cursorVisible = !this.cursorVisible;
        repaint();
    }

    /** 绘制 */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        UI2019 u = UI2019.get(g, true);
        
        // Rounded base over the whole component; the vertical-mode fill below is inset by one
        // pixel on each side.
        u.rect(0.0f, 0.0f, this.getWidth(), this.getHeight(), UIConstants.DPIAdjust(8),  0, UIConstants.WINDOW_BACKCOLOR, 0.0f);
        g.setFont(UIConstants.FONT);
        Rectangle bounds = getBounds();
        // 竖向文本区域背景填充效果
        if (this.outer.verticalMode) {
            this.outer.attributes.setHeight(0);
            this.outer.attributes.setDepth(0);
            u.rect(1, 1, bounds.width - 2, bounds.height - 2,UIConstants.DPIAdjust(8), 0, UIConstants.C2019_SELECTED, 0.0f);
            g.setColor(Color.white);
            this.outer.distributedCheck.setState(0);
            this.outer.distributedCheck.setEnabled(false);
        } else {
            this.outer.attributes.setHeight(1);
            if (this.outer.horizontalAlignBox.getSelectedIndex() == 7 && this.outer.indentSpinner.getValue() == 0.0 && this.outer.degreeSpinner.getValue() == 0.0) {
                this.outer.distributedCheck.setEnabled(true);
 
            }
        }
        String text = "文本";
        // Spreads the characters over 45 pixels: with the two characters here the gap is 45 / (2 -
        // 1) = 45 between baselines, while a single character keeps 22. Unlike the starting y, the
        // gap is not DPI-adjusted.
        int spacing = 22;
        if(text.length() != 1)
        {
        	spacing = 45 / (text.length() - 1);
        }
        
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int  y = UIConstants.DPIAdjust(38);
        // 逐字竖向绘制，每个字符水平居中
        for(int i = 0; i < text.length(); i++)
        {
        	// Centres each glyph: for a 60 px wide component and a 12 px glyph, x = (60 - 12) / 2
        	// = 24.
        	int x = (bounds.width - fontMetrics.charWidth(text.charAt(i))) / 2;
        	EBeanUtilities.paintText (g, String.valueOf(text.charAt(i)), x, y, UIConstants.FONT, 8);
        	y += spacing;
        }
        
        /** 光标效果 */
        // 仅在聚焦时显示
        if (hasFocus()) {
            if (this.cursorVisible) {
                g.setColor(Color.white);
            } else {
                g.setColor(UIConstants.C2019_SELECTED);
            }
            // Underline cursor 4 px above the bottom edge, from x = 3 to width - 4; blinking swaps
            // its colour rather than skipping the draw.
            g.drawLine(3, bounds.height - 4, bounds.width - 4, bounds.height - 4);
        }
    }

    public void actionPerformed(ActionEvent e) {
        toggleCursor();
    }
    
    // 关闭定时器
    void stopBlink()
    {
    	// The only place the timer is stopped; until then it keeps firing and repainting this
    	// component.
    	blinkTimer.stop();
    }
}
