/*
 * Warns that an inserted media file is larger than the configured maximum and offers a spinner to
 * change that maximum. The constructor lays out the message, icon, spinner and buttons, then shows
 * the dialog itself. OK validates the spinner, closes the dialog, sets result to 0 and writes the
 * value to the options only when it changed. Cancel closes with result 1, and any other close
 * leaves the initial result of 2.
 */
package app.dalsavia;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import app.text.run.TextAreaView;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;
import ui.layout.metrics.v.FormMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class SaveWarningDialog extends EDialog implements ActionListener {

    private AppContext2 appContext;
    private transient ESpinner es;
    private int result = 2;
    private static int x = 0;

    public SaveWarningDialog(AppContext2 l, boolean model, String name, long size) {
        super(l.getMainFrame(), model);
        this.appContext = l;
        initLayout(name, size);
        show();
    }

    private void initLayout(String name, long size) {
        // The message embeds the bare file name and a human-readable size.
        String temp = "当前文件中插入的“" + baseName(name) + "”文件为" + formatSize(size) + "，超出了设定的默认值大小，请调整下方的默认值大小，如果不调整，该对象将以“保存链接”方式保存。";
        setTitle("Example Suite");
        ELabel elabel = new ELabel();
        elabel.putClientProperty("K_FP", "K_FP");
        ETextArea message = new ETextArea();
        message.putClientProperty("K_FP", "K_FP");
        TextAreaView mta = (TextAreaView) message.getEditorPane().getDocumentView().getRootView();
        // getMargin returns 5, so the preferred text width is five button widths, plus four gaps,
        // plus two margins, minus the text's x offset.
        int bestWidth1 = (getMargin() * LayoutMetrics.BUTTON_WIDTH) + ((getMargin() - 1) * LayoutMetrics.GAP) + (LayoutMetrics.MARGIN * 2) - FormMetrics.TEXT_X;
        mta.setPreferredWidth(bestWidth1);
        mta.setHorizontalAlign((short) 2);
        mta.setVerticalAlign((short) 2);
        message.setOpaque(false);
        message.setEditable(false);
        message.setFocusable(false);
        message.setBorder(null);
        message.setLineWrap(true);
        message.setText(temp);
        FontMetrics fontM = getFontMetrics(UIConstants.FONT);
        // Text with no line wider than the preferred width keeps that width; otherwise the view's
        // laid-out content width is used.
        int dw = measureMaxWidth(fontM, temp) < bestWidth1 ? bestWidth1 : (int) mta.getContentWidth();
        int dh = (int) mta.getContentHeight();
        int flag = 0;
        // Text shorter than the icon is raised to the icon's height, and flag then shifts it down
        // by a quarter of that height.
        if (dh < LayoutMetrics.ICON_SIZE) {
            flag = 1;
            dh = LayoutMetrics.ICON_SIZE;
        }
        int w = dw + FormMetrics.TEXT_X;
        // The dialog height adds four vertical gaps, the button area and one font line for the
        // spinner row below the text.
        int h = dh + (LayoutMetrics.VGAP * 4) + LayoutMetrics.BUTTON_AREA_HEIGHT + fontM.getHeight();
        addButtons(w, h);
        elabel.setIcon(ImageLoader.getIcon(1050));
        EBeanUtilities.added(message, this.panel, FormMetrics.TEXT_X, (flag != 0 ? dh / 4 : 0) + LayoutMetrics.VGAP, dw, dh);
        // The icon is offset by half the height difference to the text block; see centerOffset.
        EBeanUtilities.added(elabel, this.panel, LayoutMetrics.GAP, centerOffset(dh), LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE);
        // The spinner row sits one row gap plus four DPI-adjusted pixels below the text block.
        int dy = LayoutMetrics.VGAP + dh + LayoutMetrics.ROW_GAP + UIConstants.DPIAdjust(4);
        this.es = new ESpinner(this.appContext.getOptions().getMaxMediaSize(), 1, DialogMetrics2.SPINNER_WIDTH);
        // The spinner range of 0 to 50000 matches the bounds that validateInput checks on OK.
        this.es.setLimit(0.0d, 50000.0d, true, false, 100.0d);
        int pl = fontM.stringWidth("保存多媒体文件最大为(K):") + LayoutMetrics.GAP + DialogMetrics2.SPINNER_WIDTH;
        this.es.added(this.panel, FormMetrics.TEXT_X, dy, new ELabel("保存多媒体文件最大为(K):", 'K'), fontM.stringWidth("保存多媒体文件最大为(K):" + LayoutMetrics.GAP), this);
        // The unit label is placed just past the caption, the gap and the spinner width that pl
        // holds.
        new ELabel("千字节").added(this.panel, FormMetrics.TEXT_X + pl + LayoutMetrics.GAP, dy);
        x = init(x, w, h);
    }

    private String baseName(String name) {
        int slash = name.lastIndexOf("/");
        int bs = name.lastIndexOf(File.separator);
        // Cuts after the later of the last '/' and the last platform separator; with neither,
        // max(-1, -1) + 1 = 0 keeps the whole name. "/media/clip.avi" gives "clip.avi".
        return name.substring(Math.max(slash, bs) + 1, name.length());
    }

    private String formatSize(long size) {
        // Units step by 1024 with truncating division: 1536 gives "1KB" and 5000000 gives "4MB".
        // Sizes of 1 TiB or more fall through to "0B".
        if (size < 1024) {
            return String.valueOf(size) + "B";
        }
        if (size < 1048576) {
            return String.valueOf(size / 1024) + "KB";
        }
        if (size < 1073741824) {
            return String.valueOf(size / 1048576) + "MB";
        }
        if (size < 1099511627776L) {
            return String.valueOf(size / 1073741824) + "GB";
        }
        return "0B";
    }

    private int getMargin() {
        return 5;
    }

    private int measureMaxWidth(FontMetrics fontM, String text) {
        int max = 0;
        // Splits on '\n' (char 10) and keeps the widest line; text without a newline is measured
        // whole.
        int index = text.indexOf(10);
        if (index < 0) {
            max = fontM.stringWidth(text);
        } else {
            while (true) {
                int width = fontM.stringWidth(text.substring(0, index));
                if (max < width) {
                    max = width;
                }
                text = text.substring(index + 1);
                index = text.indexOf(10);
                // After the last newline, the remaining tail is measured once and the loop stops.
                if (index < 0) {
                    int width2 = fontM.stringWidth(text);
                    if (max < width2) {
                        max = width2;
                        break;
                    }
                }
                if (index < 0) {
                    break;
                }
            }
        }
        return max;
    }

    private void addButtons(int width, int height) {
        // The two buttons sit on either side of the horizontal center, each HALF_BUTTON_GAP away
        // from it, on the button row at the bottom.
        this.ok = new EButton("确定", 'M', this.panel, (width / 2) - FormMetrics.HALF_BUTTON_GAP - LayoutMetrics.BUTTON_WIDTH, height - LayoutMetrics.BUTTON_AREA_HEIGHT, LayoutMetrics.BUTTON_WIDTH, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("取消", 'C', this.panel, (width / 2) + FormMetrics.HALF_BUTTON_GAP, height - LayoutMetrics.BUTTON_AREA_HEIGHT, LayoutMetrics.BUTTON_WIDTH, this);
        this.cancel.addActionListener(this);
        setDefaultFocus(this.ok);
    }

    private int centerOffset(int h) {
        // The difference is taken as an absolute value, so the offset is VGAP plus half the gap
        // either way; a text block 20 pixels taller than the icon gives VGAP + 10.
        int diff = h - LayoutMetrics.ICON_SIZE;
        if (diff < 0) {
            diff = -diff;
        }
        return LayoutMetrics.VGAP + (diff / 2);
    }

    @Override
    protected void extraAction() {
        // Detaches this dialog from both buttons and drops the references to them and to the
        // spinner.
        this.ok.removeActionListener(this);
        this.cancel.removeActionListener(this);
        this.ok = null;
        this.cancel = null;
        this.es = null;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.ok) {
            // Invalid input keeps the dialog open and returns before result or options change.
            if (!validateInput(0, 50000, false)) {
                return;
            }
            close();
            this.result = 0;
            int temp = this.appContext.getOptions().getMaxMediaSize();
            int defaultValue = (int) this.es.getValue();
            if (temp != defaultValue) {
                this.appContext.getOptions().setMaxMediaSize(defaultValue);
            }
        } else if (source == this.cancel) {
            close();
            this.result = 1;
        }
    }

    private boolean validateInput(int min, int max, boolean isOptional) {
        String text = this.es.getEditor().getText().trim();
        float value = (float) this.es.getValue(true);
        // Input passes only when the text has no '.' and the value is not NaN, or when the text is
        // empty and isOptional is true; otherwise message w10085 is shown. Example: "12.5" is
        // refused here.
        if (text.indexOf(46) <= -1 && (!String.valueOf(value).trim().equals("NaN") || (text.length() <= 0 && isOptional))) {
            // Values outside min..max, such as 60000 against 0..50000, select the text and show
            // w10327 with the formatted range.
            if (value > ((float) max) || value < ((float) min)) {
                this.es.getEditor().selectAll();
                MessageBox.showMessage(this, "w10327", DlgUtility.formatRange(min, max), "");
                this.es.requestFocus();
                return false;
            }
            return true;
        }
        this.es.getEditor().selectAll();
        MessageBox.showMessage(this, "w10085");
        this.es.requestFocus();
        return false;
    }

    public int getResult() {
        return this.result;
    }
}
