/*
 * Shows a dialog for choosing a CD track range and whether playback loops, either editing a
 * supplied CdMediaObject or filling a new one. Each constructor picks the settings object, calls
 * buildLayout, stores init's result in the shared static state and shows the dialog. buildLayout
 * reads the track count, places the controls, sets spinner limits, wires listeners and calls
 * loadValues. stateChanged clamps spinner moves, keyTyped filters keystrokes, and actionPerformed
 * validates the typed text on OK before writing the loop flag and track range back, passing a
 * newly created object to host.insertCdAudio.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;

import app.media.CdMediaObject;
import app.slide.view.EditMediator;

import ui.LayoutMetrics;
import ui.metrics.ButtonMetrics;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CdPlayDialog extends EDialog implements ActionListener, ChangeListener, KeyListener
{
    final int topPanelHeight = 3 * LayoutMetrics.LINE_HEIGHT / 2 + LayoutMetrics.PANEL_PADDING;

    final int cdPanelHeight = 5 * LayoutMetrics.LINE_HEIGHT / 2 + LayoutMetrics.SPINNER_PANEL_PADDING;

    /**
     * Wide enough for two label-plus-spinner pairs side by side with a gap between them and an
     * inset on each side, matching the end label's x offset in buildLayout.
     */
    final int dialogWidth = ButtonMetrics.SPINNER_WIDTH * 2 + ButtonMetrics.LABEL_WIDTH * 2 + LayoutMetrics.H_GAP
            + ButtonMetrics.LEFT_INSET * 2;

    /**
     * Stacks the option panel, the CD panel, one line for the file label and the button row,
     * separated by three vertical gaps.
     */
    final int dialogHeight = topPanelHeight + LayoutMetrics.V_GAP * 3 + cdPanelHeight + LayoutMetrics.LINE_HEIGHT
            + LayoutMetrics.BUTTON_HEIGHT;

    /**
     * Static, so every instance passes the value left by the previous dialog to init and stores
     * what init returns.
     */
    private static int dialogState;

    private EPanel optionPanel = new EPanel("播放选项", dialogWidth, topPanelHeight);

    private ECheckBox loopCheckBox = new ECheckBox("循环播放直到停止(L)", false, 'L', this);

    private EPanel cdPanel = new EPanel("播放 CD 乐曲", dialogWidth, cdPanelHeight);

    private ELabel startLabel = new ELabel("开始");

    private ELabel endLabel = new ELabel("结束");

    private ESpinner startSpinner = new ESpinner(1, 1, ButtonMetrics.SPINNER_WIDTH);

    private ESpinner endSpinner = new ESpinner(1, 1, ButtonMetrics.SPINNER_WIDTH);

    private ELabel fileLabel = new ELabel("文件 [CD 乐曲]");

    private CdMediaObject settings;

    /**
     * True only when a constructor created the settings object; the new object is then handed to
     * host on OK.
     */
    private boolean ownsSettings;

    /**
     * Assigned only in the owned case, the only case in which actionPerformed uses it.
     */
    private EditMediator host;

    /**
     * Zero means the disc reports no tracks, which pins both spinners to 0.
     */
    private int maxTrack;

    public CdPlayDialog(Frame parent, boolean modal, EditMediator host, CdMediaObject settings)
    {
        super(parent, modal);
        // With no settings supplied, host must be non-null here because its main control is needed
        // to build the new object.
        if (settings == null) {
            this.settings = new CdMediaObject(host.getMainControl());
            ownsSettings = true;
            this.host = host;
        } else {
            this.settings = settings;
            ownsSettings = false;
        }
        setTitle("CD 乐曲选项");
        buildLayout();
        dialogState = init(dialogState, dialogWidth, dialogHeight);
        show();
    }

    public CdPlayDialog(EDialog parent, boolean modal, EditMediator host, CdMediaObject settings)
    {
        super(parent, modal);
        if (settings == null) {
            this.settings = new CdMediaObject();
            ownsSettings = true;
            this.host = host;
        } else {
            this.settings = settings;
            ownsSettings = false;
        }
        setTitle("CD 乐曲选项");
        buildLayout();
        dialogState = init(dialogState, dialogWidth, dialogHeight);
        show();
    }

    private void buildLayout()
    {
        // Read before the limits are set and before loadValues, both of which depend on it.
        maxTrack = settings.getTrackCount();
        optionPanel.added(panel, 0, 0);
        loopCheckBox.added(optionPanel, ButtonMetrics.LEFT_INSET, LayoutMetrics.LINE_HEIGHT);
        cdPanel.added(panel, 0, topPanelHeight + LayoutMetrics.V_GAP);
        startLabel.added(cdPanel, ButtonMetrics.LEFT_INSET, LayoutMetrics.LINE_HEIGHT);
        endLabel.added(cdPanel, ButtonMetrics.LEFT_INSET + ButtonMetrics.LABEL_WIDTH + ButtonMetrics.SPINNER_WIDTH
                + LayoutMetrics.H_GAP, LayoutMetrics.LINE_HEIGHT);
        startSpinner.added(cdPanel, ButtonMetrics.LEFT_INSET, LayoutMetrics.LINE_HEIGHT * 2,
                new ELabel("磁道(C):", 'c'), ButtonMetrics.LABEL_WIDTH, this);
        startSpinner.getEditor().addKeyListener(this);
        endSpinner.added(cdPanel, ButtonMetrics.LEFT_INSET + ButtonMetrics.LABEL_WIDTH + ButtonMetrics.SPINNER_WIDTH
                + LayoutMetrics.H_GAP, LayoutMetrics.LINE_HEIGHT * 2, new ELabel("磁道(K):", 'k'),
                ButtonMetrics.LABEL_WIDTH, this);
        endSpinner.getEditor().addKeyListener(this);
        // With no tracks the range is 0..0; otherwise it is 1..maxTrack, stepping by whole tracks.
        if (maxTrack == 0) {
            startSpinner.setLimit(0.0D, maxTrack, true, true, 0.0D);
            endSpinner.setLimit(0.0D, maxTrack, true, true, 0.0D);
        } else {
            startSpinner.setLimit(1.0D, maxTrack, true, true, 1.0D);
            endSpinner.setLimit(1.0D, maxTrack, true, true, 1.0D);
        }
        fileLabel.added(panel, 0, topPanelHeight + cdPanelHeight + LayoutMetrics.V_GAP * 2);
        ok = new EButton("确定", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP,
                dialogHeight - LayoutMetrics.BUTTON_HEIGHT, this);
        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH,
                dialogHeight - LayoutMetrics.BUTTON_HEIGHT, this);
        loopCheckBox.addActionListener(this);
        ok.addActionListener(this);
        startSpinner.addChangeListener(this);
        endSpinner.addChangeListener(this);
        // Runs last because it may disable ok, which only exists after the buttons above are
        // created.
        loadValues();
    }

    private void loadValues()
    {
        if (ownsSettings) {
            // A new object defaults to the whole disc, for example tracks 1 to 12 on a 12-track
            // disc; an existing one shows its stored start in cropX and end in cropY.
            if (maxTrack == 0) {
                startSpinner.setValue(0.0D);
                endSpinner.setValue(0.0D);
                ok.setEnabled(false);
            } else {
                startSpinner.setValue(1.0D);
                endSpinner.setValue(maxTrack);
            }
        } else {
            loopCheckBox.setSelected(settings.isLoop());
            startSpinner.setValue(settings.getCropX());
            endSpinner.setValue(settings.getCropY());
        }
    }

    /**
     * Each failed check corrects a spinner, focuses it and returns with the dialog still open.
     * With maxTrack 8 and typed values 5 and 3, neither exceeds 8, so the end-before-start check
     * swaps them to 3 and 5 and waits for OK again.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == ok) {
            float start = 0.0F;
            float end = 0.0F;
            try {
                // Parses the editor text rather than the spinner value, so text typed but not yet
                // committed is also checked.
                start = Float.parseFloat(startSpinner.getEditor().getText());
            } catch (Exception ex) {
                startSpinner.setValue(1.0D);
                startSpinner.requestFocus();
                return;
            }
            try {
                end = Float.parseFloat(endSpinner.getEditor().getText());
            } catch (Exception ex) {
                endSpinner.setValue(maxTrack);
                endSpinner.requestFocus();
                return;
            }
            if (start > maxTrack) {
                startSpinner.setValue(maxTrack);
                startSpinner.requestFocus();
                return;
            }
            if (end > maxTrack) {
                endSpinner.setValue(maxTrack);
                endSpinner.requestFocus();
                return;
            }
            if (end < start) {
                startSpinner.setValue(end);
                endSpinner.setValue(start);
                endSpinner.requestFocus();
                return;
            }
            // Both at zero resets to the full range 1..maxTrack instead of accepting an empty
            // range.
            if (start == 0.0F && end == 0.0F) {
                startSpinner.setValue(1.0D);
                endSpinner.setValue(maxTrack);
                startSpinner.requestFocus();
                return;
            }
            if (start < 1.0F) {
                startSpinner.setValue(1.0D);
                startSpinner.requestFocus();
                return;
            }
            // Float parsing accepts fractions, so the casts below truncate them, for example 2.7
            // becomes track 2.
            close();
            settings.setLoop(loopCheckBox.isSelected());
            settings.setCropX((int) start);
            settings.setCropY((int) end);
            if (ownsSettings)
                host.insertCdAudio(settings);
        }
    }

    /**
     * Keeps start no greater than end and end no greater than maxTrack. With end at 3, raising
     * start to 5 puts start back to 3.
     */
    public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();
        if (source == startSpinner) {
            if (maxTrack == 0)
                startSpinner.setValue(0.0D);
            else if (startSpinner.getValue() > endSpinner.getValue())
                startSpinner.setValue(endSpinner.getValue());
        } else if (source == endSpinner)
            if (maxTrack == 0) {
                endSpinner.setValue(0.0D);
            } else {
                if (endSpinner.getValue() > maxTrack) {
                    endSpinner.setValue(maxTrack);
                }
                if (endSpinner.getValue() < startSpinner.getValue())
                    endSpinner.setValue(startSpinner.getValue());
            }
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Registered on both spinner editors; any key other than a digit, backspace, apostrophe,
     * percent sign or newline beeps and is consumed, so it never reaches the text field.
     */
    public void keyTyped(KeyEvent e)
    {
        char keyChar = e.getKeyChar();
        if ((keyChar < '0' || keyChar > '9') && keyChar != '\b' && keyChar != '\'' && keyChar != '%'
                && keyChar != '\n') {
            Toolkit.getDefaultToolkit().beep();
            e.consume();
        }
    }
}
