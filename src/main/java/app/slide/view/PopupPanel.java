/*
 * Shows one comment in a fixed-size popup: a header with the title (cut to about 100 px), the
 * creation date and a close icon, above a NoteTextPanel holding the text. Layout and paint use
 * DPI-adjusted constants and return immediately once the panel is locked. submit may write the
 * edited text back through the editor's input handler, then disables, locks and releases the
 * panel; release detaches the children and nulls the references, so an instance is not reused
 * after submit.
 */
package app.slide.view;

import app.shape.Comment2;
import app.assistant.ItemAssistant;
import app.imagecache.DocumentModel;

import game.commonkit.ColorUtil;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * 弹出批注面板
 * @ClassName PopupPanel
 * 
 */
public class PopupPanel extends EPanel implements MouseListener
{
	public static final int DEFAULT_HEIGHT = 30;
    private Comment2 note;
    private AppContext2 context;
    private ItemAssistant author;
    private SlideEditorPanel app;
    
    /**
     * When true, doLayout and paint do nothing; set by submit and release.
     */
    private boolean locked	= false;
    private DocumentModel docContext;
    
    private EPanel header;
	private ELabel authorLabel;
	private ELabel dateLabel;
	private NoteTextPanel body;
	private ELabel closeButton;
	/**
	 * Static and shared by every instance: each constructor reassigns them and release nulls them
	 * for all.
	 */
	private static Icon closeHoverIcon, closeIcon;
	
	/**
	 * Package-private; fills the body region and the header while not editable.
	 */
	static Color panelColor	= ColorUtil.getColor(250, 241, 233);
	private static Color selectedColor	= ColorUtil.getColor(245, 232, 221);
	private static Color borderColor	= ColorUtil.getColor(241, 226, 213);
	
	// 使用STANDARD DPI时的默认尺寸设置，
	// 实际使用的尺寸会根据显示模式进行调整
	/**
	 * 默认面板尺寸
	 */
	Dimension preferredSize = new Dimension(UIConstants.DPIAdjust(240), UIConstants.DPIAdjust(156));
	private Dimension headerSize = new Dimension(UIConstants.DPIAdjust(236), UIConstants.DPIAdjust(28));
	/**
	 * 文本缓冲区的大小
	 */
	Dimension textSize = new Dimension(UIConstants.DPIAdjust(224), UIConstants.DPIAdjust(107));
	private Dimension bodySize = new Dimension(UIConstants.DPIAdjust(219), UIConstants.DPIAdjust(107));
    
    public PopupPanel(Comment2 note, AppContext2 context)
    {
    	this.note = note;
        this.context = context;
        app = (SlideEditorPanel)context.getSlideEditor();
        docContext = app.getDocument();
        // Its current index is compared with the note's serial in submit.
        author = docContext.getCache();
        
        closeHoverIcon	= this.context.menuResource.getIcon(5762);
        closeIcon		= this.context.menuResource.getIcon(4708);
        setPreferredSize(preferredSize);
        setOpaque(true);
        
        header = new EPanel();
        header.setSize(headerSize);
        header.setPreferredSize(headerSize);

        String s = this.note.getTitle();
        FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
        if (s == null || s.isEmpty())
        	s = "示例用户";
        else{
        	  // Keeps a prefix proportional to the allowed width. A 20-character title measuring
        	  // 200 px against a 100 px limit gives count = 20 × 100 / 200 = 10, shown as those 10
        	  // characters plus "...".
        	  if (fm.stringWidth(s.trim()) > UIConstants.DPIAdjust(100)) {
        		   double value = fm.stringWidth(s.trim());
        		   double maxWidth = UIConstants.DPIAdjust(100D);
        		   int count = (int)(s.length() * (maxWidth / value));
        		   s = s.substring(0, count) + "...";
        	  }
        }
        
        authorLabel	= new ELabel(s);
        
        String date = this.note.formatCreatedTime("yyyy/MM/dd");
        // Measured with the same font metrics and used as the date label's width.
        int w = fm.stringWidth(date);
        
        dateLabel	= new ELabel(date);
        dateLabel.setSize(new Dimension(w,UIConstants.DPIAdjust(10)));
        closeButton	= new ELabel(closeIcon);
        // The panel listens to the close label for hover and click.
        closeButton.addMouseListener(this);
        closeButton.setSize(new Dimension(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12)));
        header.add(authorLabel);
        header.add(dateLabel);
        header.add(closeButton);
		add(header);
		body	= new NoteTextPanel(this, this.note.getText(), (int)bodySize.getWidth(), (int)bodySize.getHeight(), true, this);
		add(body);
        
        doLayout();
    }
    
    @Override
	public void doLayout()
	{
    	if (locked) {
			return;
		}
        EBeanUtilities.setBounds(header, this, UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(236), UIConstants.DPIAdjust(28));
        EBeanUtilities.setBounds(authorLabel, header,  UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(3), 0, 0);
        // Right-aligns the date, leaving 20 px before the close button.
        EBeanUtilities.setBounds(dateLabel, header, header.getWidth() - closeButton.getWidth() - dateLabel.getWidth() - UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(3), 0, 0);
        EBeanUtilities.setBounds(closeButton, header, getWidth() - closeButton.getWidth() - UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15));
        // Body starts at y 28, just below the 28 px header region painted in paint.
        EBeanUtilities.setBounds(body, this, UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(236), UIConstants.DPIAdjust(124));
	}
    
    /**
     * Writes back only when the note's serial matches the current index, the controller's
     * selection 1 is not set and the body is editable. The lock and release follow in every case.
     */
    public void submit()
    {
    	String s = body.getText();
    	int w = note.getSerial();
    	int index = author.getCurrentIndex();
    	if (index == w && !app.getDefaultController().isSelected(1) && body.getEditable())
    		app.getInputHandler().editAnnotation(w, s);
    	setEditable(false);
        setLocked(true);
        release();
        
        repaint();
    }
    
    public void clearContent()
    {
        body.focusText();
    }
    
    public void setEditable(boolean value)
    {
        body.setEditable(value);
        repaint();
    }

    public void setLocked(boolean value)
    {
        locked = value;
    }

    @Override
    public void paint(Graphics g)
    {
        // Needed after release, which nulls body and the labels that the code below uses.
        if(locked)
            return;
        Graphics2D g2d	= (Graphics2D)g;
        super.paint(g2d);
        
        GeneralPath headerPath	= new GeneralPath();
        headerPath.moveTo(0.0F, 0.0F);
        headerPath.lineTo(UIConstants.DPIAdjust(240.0F), 0.0F);
        headerPath.lineTo(UIConstants.DPIAdjust(240.0F), UIConstants.DPIAdjust(28.0F));
        headerPath.lineTo(0.0F, UIConstants.DPIAdjust(28.0F));
        headerPath.lineTo(0.0F, 0.0F);
        headerPath.closePath();
        // The header shade marks whether the body is editable.
        g2d.setColor(body.getEditable() ?  selectedColor: panelColor);
        g2d.fill(headerPath);
        
        GeneralPath bodyPath = new GeneralPath();
        bodyPath.moveTo(0.0F, UIConstants.DPIAdjust(28.0F));
        bodyPath.lineTo(UIConstants.DPIAdjust(240.0F), UIConstants.DPIAdjust(28.0F));
        bodyPath.lineTo(UIConstants.DPIAdjust(240.0F), UIConstants.DPIAdjust(156.0F));
        bodyPath.lineTo(0.0F, UIConstants.DPIAdjust(156.0F));
        bodyPath.lineTo(0.0F, UIConstants.DPIAdjust(28.0F));
        bodyPath.closePath();
        g2d.setColor(panelColor);
        g2d.fill(bodyPath);
        
        // Children are painted after the two background fills so they stay visible on top.
        paintChildren(g2d);
        
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2d.setColor(borderColor);
        // Arc sizes of 0 give a plain rectangle; 239 by 155 keeps the outline inside the 240 by
        // 156 panel.
        g2d.drawRoundRect(0, 0, UIConstants.DPIAdjust(239), UIConstants.DPIAdjust(155), 0, 0);
    }

	public void mouseClicked(MouseEvent ev)
	{
    	if (ev.getSource() == closeButton)
            EBeanUtilities.isLeftButton(ev);
	}
	public void mousePressed(MouseEvent mouseevent)
	{	}
	public void mouseReleased(MouseEvent mouseevent)
	{	}
	
	public void mouseEntered(MouseEvent ev)
	{
		if (ev.getSource() == closeButton) {
			closeButton.setIcon(closeHoverIcon);
			// Hover swaps in the highlighted icon and shows a tooltip; mouseExited restores both.
			ToolTip.startTip(this, "关闭批注", -1, UIConstants.DPIAdjust(240), -UIConstants.DPIAdjust(10));
		}
	}
	public void mouseExited(MouseEvent ev)
	{
		if (ev.getSource() == closeButton) {
			closeButton.setIcon(closeIcon);
			ToolTip.startTip(this, null);
		}
	}
    
    private void removeCloseListener() {
		closeButton.removeMouseListener(this);
	}

    /**
     * 释放资源
     */
    public void release() {
    	// Locks first so layout and paint stop before the fields they read are nulled.
    	locked	= true;
    	removeCloseListener();
    	header.remove(authorLabel);
    	header.remove(dateLabel);
    	header.remove(closeButton);
    	remove(header);
    	remove(body);
    	context	= null;
    	note	= null;
    	authorLabel	= null;
    	dateLabel	= null;
    	closeButton	= null;
    	if (body != null) {
    		// Cleared before the body reference is dropped.
    		body.clearReferences();
    		body	= null;
    	}
    	header	= null;
    	closeHoverIcon	= null;
    	closeIcon	= null;
    	app	= null;
    	docContext	= null;
    }
}
