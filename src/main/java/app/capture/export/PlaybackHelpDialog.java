/*
 * Slide show help dialog: a caption, a close button at the top right, and a grid of labels filled
 * from CachedLayoutEngine.helpTexts. close resumes the owning SlideShowFrame, and dispose tells
 * that frame's controller the dialog is gone; both need setOwner to have been called.
 * actionPerformed also handles ticks from animationTimer. A tick repaints an offscreen buffer with
 * a moving ellipse and animated lines, then copies the result to the dialog. extraAction releases
 * the drawing state and flushes the images.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.layout.engine.CachedLayoutEngine;
import app.transition.AnimationUtils;
import app.transition.SlideShowFrame;

import ui.LayoutMetrics;
import ui.UiMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

/**
 * 幻灯片放映帮助对话框
 */

public class PlaybackHelpDialog extends EDialog implements ActionListener,
		MouseMotionListener {
    /**
     * 对话框大小
     */
    protected Dimension size = new Dimension(UiMetrics.HelpSize.width,
                                             UiMetrics.HelpSize.height);
    /**
     * Holds the value returned by init for this dialog's size.
     */
    protected int dialogId; // 顺序号
    protected EPanel contentPanel; // 内容面板

    /**
     * Uses a new Frame as the owner when the caller gives none.
     */
    public PlaybackHelpDialog(boolean modal) {
        this(new Frame(), modal);
    }

    public PlaybackHelpDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setTitle("幻灯片放映帮助");

        ELabel label = new ELabel("放映幻灯片时");
        // The font name is FONT_NAME when OS is 0 and the first FONT_SCHEME entry otherwise. The
        // size is 12 scaled by DPIZoom, for example 18 at a zoom of 1.5.
        String fontName = UIConstants.OS == 0 ? UIConstants.FONT_NAME : UIConstants.FONT_SCHEME[0];
        Font font = new Font(fontName, Font.PLAIN, (int) (12f * (float) UIConstants.DPIZoom));
        label.setFont(font);
        label.added(panel, 0, 0);
        ok = new EButton("关闭");
        ok.setFont(font);
        ok.addActionListener(this);
        setButton(ok, null);
        // Right-aligns the button: x is the dialog width minus the button width.
        ok.added(panel, size.width - LayoutMetrics.buttonWidth, 0);
        contentPanel = new NonFocusPanel();
        // With a nonzero row count, GridLayout derives the column count from the number of labels.
        // For example, 10 rows holding 2 texts each give 20 labels in 2 columns. Labels are added
        // row by row, so each row's texts sit side by side.
        contentPanel.setLayout(new GridLayout(CachedLayoutEngine.helpTexts.length, 2, UIConstants.DPIAdjust(8), 0));
        ELabel textLabel;
        for (int i = 0, len = CachedLayoutEngine.helpTexts.length; i < len; i++) {
            for (int j = 0, nLen = CachedLayoutEngine.helpTexts[i].length; j < nLen; j++) {
                textLabel = new ELabel();
                textLabel.setText(CachedLayoutEngine.helpTexts[i][j]);
                textLabel.setFont(font);
                textLabel.setBackground(contentPanel.getBackground());
                contentPanel.add(textLabel);
            }
        }
        // Places the grid below the caption plus a gap. The next line gives it the rest of the
        // height, which is the dialog height minus its y.
        contentPanel.added(panel, 0,LayoutMetrics.labelHeight + LayoutMetrics.vGap);
        contentPanel.setSize(size.width, (int) (size.height - contentPanel.getBounds().getY()));
        contentPanel.setBorder(null);
        panel.setBorder(null);
        dialogId = init(0, size.width,size.height);
        addMouseMotionListener(this);
    }

    /**
     * close：
     */
    @Override
    public void close() {
        // After closing, this lets the slide show continue if an owner was set.
        super.close();
        if(owner != null)
        owner.setPaused(false);

    }

    /**
     * dispose：执行dispose方法时通知放映控制器
     */
    @Override
    public void dispose() {
        // The controller is told only when both the owner and its controller exist.
        super.dispose();
        if(owner != null && owner.getController() != null){
        	owner.getController().onDialogClosed();
        }
    }

    /**
     * actionPerformed：当执行点击操作时触发，在这里实现关闭对话框
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            close();
        }

        // Every timerDelay ticks (when count is a multiple of it), the tick picks a new alpha from
        // 0 to 99, a random color and its RGB complement. It also advances urKey so the lines move
        // on to the next pair of point sets.
        if (e.getSource() == animationTimer) {
			if (count % timerDelay == 0) {
				alpha = (int) (Math.random() * 100D);
				clr = new Color((int) (Math.random() * 255D), (int) (Math
						.random() * 255D), (int) (Math.random() * 255D));
				clr2 = new Color(255 - clr.getRed(), 255 - clr.getGreen(), 255
						- clr.getBlue());
				urKey++;
			}
			// When no graphics context exists yet, the tick only fetches one, so drawing starts on
			// the next tick.
			if (mainGraphics != null) {
				// Restores the background from saveImage before drawing this frame's shapes.
				bufferGraphics.drawImage(saveImage, 0, 0, null);
				// points[8] is read as x, y pairs, so poIndex moves by 2 per tick and wraps at the
				// array length. With a length of 6, for example, it goes 0, 2, 4 and then back to
				// 0.
				if (poIndex % points[8].length == 0) {
					poIndex = 0;
				}
				float x = (float) (UIConstants.DPIAdjust(10) + points[8][poIndex]);
				float y = (float) (UIConstants.DPIAdjust(20) + points[8][++poIndex]);
				poIndex++;
				bufferGraphics.setColor(clr2);
				bufferGraphics.fill(new Ellipse2D.Float(x, y, UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(70)));
				bufferGraphics.setColor(clr);
				// Shifts the origin to 5 pixels inside the circle's corner while the lines are
				// drawn. The shift is undone afterwards so later fills use unshifted coordinates.
				bufferGraphics.translate(x + UIConstants.DPIAdjust(5), y + UIConstants.DPIAdjust(5));
				// urKey mod 8 and urKey+1 mod 8 pick two neighbouring sets from the first eight.
				// count mod timerDelay is the step within the current period.
				AnimationUtils.drawAnimationLines(bufferGraphics, points[urKey
						% 8], points[(urKey + 1) % 8], timerDelay, count
						% timerDelay, alpha);
				bufferGraphics.translate(-x - UIConstants.DPIAdjust(5), -y - UIConstants.DPIAdjust(5));
				mainGraphics.drawImage(saveImage2, 0, 0, null);
				count++;
			}else{
				mainGraphics = (Graphics2D)getGraphics();
			}
        	}
    }

    private Graphics2D mainGraphics, bufferGraphics;
    private BufferedImage saveImage, saveImage2;
	private float[][] points;
	private int timerDelay = UIConstants.DPIAdjust(120);
	private int count;
	private int alpha;
	private Color clr;
	private Color clr2;
	private Timer animationTimer;
	private int poIndex;
	private int urKey;

    @Override
    protected void extraAction() {
    	// Drops the drawing references and flushes both images, so a closed dialog keeps no image
    	// resources.
    	points = null;
    	mainGraphics= null;
    	bufferGraphics = null;
    	clr = null;
    	clr2 = null;
    	animationTimer = null;
    	if(saveImage!=null){
    		saveImage.flush();
    		saveImage = null;
    	}
    	if(saveImage2!=null){
    		saveImage2.flush();
    		saveImage2 = null;
    	}

    }

   /**
    * Joins three quadratic curves, scaled by DPIAdjust. The first starts a new subpath at (0,50)
    * and ends at (40,25). The next two connect, through (10,25), to an end at (50,50).
    */
   private GeneralPath createCurvePath(){
   	GeneralPath generalpath = new GeneralPath();
        generalpath.append(new QuadCurve2D.Float(0, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(40),
                UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(25)), false);
        generalpath.append(new QuadCurve2D.Float(UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(25),
                0, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(25)), true);
        generalpath.append(new QuadCurve2D.Float(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(25),
                UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50)), true);

        return generalpath;
    }


   /**
    * A closed eight-vertex outline with points at (0,30), (25,0), (50,30) and (25,60). Its inner
    * corners are 5 units off the centre lines, and all coordinates are scaled by DPIAdjust.
    */
   private GeneralPath  createArrowPath(){
   	GeneralPath generalpath = new GeneralPath();
        generalpath.moveTo(0,UIConstants.DPIAdjust(30));
        generalpath.lineTo(UIConstants.DPIAdjust(20),UIConstants.DPIAdjust(25));
        generalpath.lineTo(UIConstants.DPIAdjust(25),0);
        generalpath.lineTo(UIConstants.DPIAdjust(30),UIConstants.DPIAdjust(25));
        generalpath.lineTo(UIConstants.DPIAdjust(50),UIConstants.DPIAdjust(30));
        generalpath.lineTo(UIConstants.DPIAdjust(30),UIConstants.DPIAdjust(35));
        generalpath.lineTo(UIConstants.DPIAdjust(25),UIConstants.DPIAdjust(60));
        generalpath.lineTo(UIConstants.DPIAdjust(20),UIConstants.DPIAdjust(35));
        generalpath.closePath();
        return generalpath;
    }

   /**
    * Builds a ten-vertex star from the top centre, going clockwise and alternating outer and inner
    * points. Positions are fixed fractions of the box. For the box (0,0)-(100,100) the vertices
    * are (50,0), (62,38), (100,38), (69,62), (80,100), (50,77), (20,100), (31,62), (0,38) and
    * (38,38). The top x uses integer division, so an odd x1+x2 rounds down.
    */
   private GeneralPath createStarPath(int x1, int y1, int x2, int y2){
   	int wide = x2 - x1;

   	float xx0 = (float) ((x1 + x2) / 2);
   	float yy0 = y1;

   	float xx1 = (float) (x2 - wide * 19F / 50F);
   	float yy1 = (float)(y1 + (y2 - y1) * 19F / 50F);
   	float xx2 = (float) x2;
   	float yy2 = (float) yy1;
   	float xx3 = (float)(x2 - wide * 31F / 100F);
   	float yy3 = (float)(y1 + 31F * (y2 - y1) / 50F);
   	float xx4 = (float) (x1 + wide * 40F / 50F);
   	float yy4 = (float) y2;
   	float xx5 = (float)(x1 + wide * 1F / 2F);
   	float yy5 = (float)(y1 + (y2 - y1) * 77F / 100F);
   	float xx6 = (float)(x1 + wide * 10F / 50F);
   	float yy6 = (float)(y2);
   	float xx7 = (float)(x1 + wide * 31F / 100F);
   	float yy7 = yy3;
   	float xx8 = (float)x1;
   	float yy8 = yy1;
   	float xx9 = (float)(x1 + wide * 19F / 50F);
   	float yy9 = (float)(yy1);

   	GeneralPath generalpath = new GeneralPath();
    generalpath.moveTo(xx0,yy0);
    generalpath.lineTo(xx1,yy1);
    generalpath.lineTo(xx2,yy2);
    generalpath.lineTo(xx3,yy3);
    generalpath.lineTo(xx4,yy4);
    generalpath.lineTo(xx5,yy5);
    generalpath.lineTo(xx6,yy6);
    generalpath.lineTo(xx7,yy7);
    generalpath.lineTo(xx8,yy8);
    generalpath.lineTo(xx9,yy9);
    generalpath.closePath();
    return generalpath;
   }

    /**
     * Stays null until setOwner is called; while it is null, close and dispose skip the owner
     * calls.
     */
    private SlideShowFrame owner;

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * 设置该对话框的拥有者
	 * @param owner - 该对话框的拥有者
	 */

	public void setOwner(SlideShowFrame owner) {
		this.owner = owner;
	}
}
