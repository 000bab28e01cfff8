/*
 * Builds a Swing window with a P2 canvas and a control strip along the bottom. TT3 listens to both
 * sliders, both buttons and both radio buttons, and writes their values straight into the canvas
 * fields dx, depth, quad and image before asking the canvas to repaint. After each image is
 * opened, its directory is remembered as the start folder for the next file chooser. Passing null
 * to the constructor makes closing the window exit the application; any other window only disposes
 * this frame.
 */
package test.gs.mftest.haha;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TT3 implements ChangeListener, ActionListener {

    P2 canvas;
    JSlider slider1,slider2;

    JButton open,reset;
    JFrame frame;
    JRadioButton quad,line;
    /**
     * Start folder for the file chooser, replaced by the folder of each image that is opened.
     */
    String dir = "c:\\";

    public TT3(Window w) {
        frame = new JFrame("哈哈镜");
        frame.setDefaultCloseOperation(w==null ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(800, 600);
        initComps(frame.getContentPane());
        frame.setVisible(true);
    }

    /**
     * Every slider reports to stateChanged; the label table holds a single label at 0, so on the
     * -5000..5000 range only the neutral middle is marked.
     */
    JSlider createSlider(int min, int max, int value){
        JSlider slider = new JSlider(min,max,value);
        slider.addChangeListener(this);
        Hashtable hs = new Hashtable();
        hs.put(Integer.valueOf(0), new JLabel("0"));
        slider.setLabelTable(hs);
        slider.setPaintLabels(true);
        return slider;
    }
    JButton createButton(String txt){
        JButton button = new JButton(txt);
        button.addActionListener(this);
        return button;
    }
    JRadioButton createRadioButton(ButtonGroup g, String txt){
        JRadioButton rb = new JRadioButton(txt);
        g.add(rb);
        rb.addActionListener(this);
        return rb;
    }

    void initComps(Container cntr){
        slider1 = createSlider(-5000, 5000, 0);
        slider2 = createSlider(-5000, 5000, 0);
        open = createButton("Open");
        reset = createButton("Reset");
        ButtonGroup btnG = new ButtonGroup();
        quad = createRadioButton(btnG, "Quad");
        line = createRadioButton(btnG, "Line");

        JPanel btnPanel = new JPanel();
        btnPanel.add(quad);
        btnPanel.add(line);
        btnPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        JPanel p = new JPanel();
        p.add(btnPanel);
        p.add(new JLabel("Depth:"));
        p.add(slider1);
        p.add(new JLabel("Span:"));
        p.add(slider2);
        p.add(reset);
        p.add(open);
        cntr.add(p, BorderLayout.SOUTH);

        // The canvas must exist before the radio buttons read canvas.quad; setSelected fires no
        // action event, so canvas.quad is only mirrored here, not rewritten.
        canvas = new P2();

        cntr.add(canvas);
        quad.setSelected(canvas.quad);
        line.setSelected(!canvas.quad);
    }

    /**
     * ImageIO.read is tried first, and ImageIcon loading from the same path is the fallback on any
     * exception; ImageIO.read returns null rather than throwing when no reader fits, so null can
     * reach canvas.image.
     */
    Image loadImage(File f){
        Image im;
        try{
            im = ImageIO.read(f);
        }catch(Exception e){
            e.printStackTrace();
            im = new ImageIcon(f.getAbsolutePath()).getImage();
        }
        return im;
    }

    public static void main(String[] args) {
        new TT3(null);
    }

    @Override
    public void stateChanged(ChangeEvent e){
        JSlider slider = (JSlider)e.getSource();
        // The Span slider (slider2) drives canvas.dx and the Depth slider (slider1) drives
        // canvas.depth; both paths end in one repaint.
        if(slider == slider2){
            canvas.dx = slider.getValue();
        }else if(slider == slider1){
            canvas.depth = slider.getValue();
        }
        canvas.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        if(source == reset){
            // setValue fires stateChanged, which resets the canvas fields and repaints; a slider
            // already at 0 fires nothing.
            slider1.setValue(0);
            slider2.setValue(0);
        }else if(source == open){
            JFileChooser fc = new JFileChooser(dir);
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new ImageFileFilter(this));
            int i = fc.showOpenDialog(frame);
            if(i == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                if(f!=null){
                    String s = f.getAbsolutePath();
                    // The folder is the path up to the last separator, for example C:\pics\a.png
                    // gives C:\pics.
                    dir = s.substring(0, s.lastIndexOf(File.separatorChar));
                    Image img = loadImage(f);
                    canvas.image = img;
                    canvas.revalidate();
                    canvas.repaint();
                }
            }
        }else if(source instanceof JRadioButton){
            canvas.quad = quad.isSelected();
            canvas.repaint();
        }
    }

}
