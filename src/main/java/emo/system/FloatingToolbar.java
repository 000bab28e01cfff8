package emo.system;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

/**
 * The small window that floats beside a context's frame with one button for each kind of
 * document (spreadsheet, text, presentation). Pressing one tells the context's system, which
 * switches the context to that kind: the event's source is this toolbar and its id the kind.
 */
public class FloatingToolbar extends JWindow implements ActionListener {

    private static final String[] NAMES = {"\u8868\u683c", "\u6587\u5b57", "\u7b80\u62a5"};

    private final AppContext2 owner;
    private final JToggleButton[] buttons = new JToggleButton[NAMES.length];

    /**
     * position holds the stored place as y << 16 | x; 0 puts the toolbar at the top right of the
     * frame.
     */
    public FloatingToolbar(AppContext2 owner, Frame frame, int mode, int position) {
        super(frame);
        this.owner = owner;
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < NAMES.length; i++) {
            JToggleButton b = new JToggleButton(NAMES[i]);
            b.setFocusable(false);
            b.setActionCommand(String.valueOf(i));
            b.addActionListener(this);
            group.add(b);
            getContentPane().add(b);
            buttons[i] = b;
        }
        pack();
        if (position != 0) {
            setLocation((char) position, position >> 16);
        } else if (frame != null) {
            setLocation(frame.getX() + frame.getWidth() - getWidth() - 24, frame.getY() + 48);
        }
        selectButton(mode);
    }

    /** Shows which kind of document the context holds now. */
    public void selectButton(int mode) {
        if (mode >= 0 && mode < buttons.length) {
            buttons[mode].setSelected(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int mode = Integer.parseInt(e.getActionCommand());
        if (owner.system != null) {
            owner.system.actionPerformed(new ActionEvent(this, mode, e.getActionCommand()));
        }
    }
}
