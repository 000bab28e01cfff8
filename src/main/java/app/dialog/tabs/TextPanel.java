/*
 * The text tab of the QR dialog: a hint text area limited to 150 characters, with a "count/150"
 * label below it. A gray foreground means the hint is showing, so nothing typed is counted or
 * published. Edits write the text into the shared data vector as type 0 and pass it to the dialog
 * through setTextContent. They then re-render the preview. resetText is called by DialogTabbedPane
 * when the text tab is selected and the dialog has no text content.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;
import ui.sizes.ComponentSizes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

public class TextPanel extends EPanel implements TextEventListener{
    
    HintTextArea input;
    private EDialog dialog;
    private int mode;
    private Vector data;
    /**
     * Starts as the hint text and later holds the latest typed text or the stored content.
     */
    String text = "请输入文字内容或网址（网址请以http:// 或https:// 起始）";
    private ELabel counter;
    /**
     * Set false by resetText when the hint is shown, so the next insert stores null content
     * instead of the text; every insert sets it back to true.
     */
    private boolean committed = true;
    /**
     * True only until the first insert; while true, inserts write to data only when the stored
     * type is 0, and afterwards they always do.
     */
    private boolean initialized;
    private FontMetrics metrics;
    /**
     * Shared by all instances: true after an insert, false after a removal.
     */
    public static boolean edited;
    static boolean ignoreEdits;
    
    public TextPanel(EDialog dialog,Vector data){
        this.dialog = dialog;
        this.data = data;
        initComponents();
    }

    /**
     * The area starts with the hint if slot 0 is true or the stored type is not text; otherwise it
     * starts with the stored string from slot 2, whose length (0 for null) seeds the counter.
     */
    private void initComponents() {
        int x,y;
        initialized = true;
        metrics = getFontMetrics(UIConstants.FONT);
        x = UIConstants.DPIAdjust(5);
        y = UIConstants.DPIAdjust(3);
        int type = (Integer)data.get(1);
        int weight = text.length();
        if((Boolean)data.get(0) || type != 0){
            input = new HintTextArea(text,
                    ComponentSizes.textAreaWidth,
                    ComponentSizes.textAreaHeight,false);
        } else {
            text = (String)data.get(2);
            weight = text == null ?0:text.length();
            input = new HintTextArea(text,
                    ComponentSizes.textAreaWidth,
                    ComponentSizes.textAreaHeight,false);
        }
        input.setSettings(data);
        input.setDialog(dialog);
        input.addFocusListener(input);
        input.setLimit(150);
        input.getTextModel().addTextEventListener(this);
        input.added(this, x,
                y,new ELabel(),  -1,dialog);
        input.setEditable(mode == 0);
        input.setEditable(true);
        input.requestFocus();
        // gray foreground means the hint text is shown, so nothing has been typed yet
        counter = new ELabel((input.getForeground() == Color.gray ? 0 : weight) + "/150");
        counter.setPreferredSize(new Dimension(ComponentSizes.counterWidth,LayoutMetrics.labelHeight));
        // The counter is placed so that a "150/150" label would end at the right edge of the text
        // area, one vertical gap below it.
        counter.added(this,input.getX()+ComponentSizes.textAreaWidth-metrics.stringWidth("150/150"),input.getY() +ComponentSizes.textAreaHeight +LayoutMetrics.verticalGap);
    }

    public String getText() {
        return input.getText();
    }

    public void focusInput(boolean b) {
        input.requestFocus();
    }
    
    @Override
    public void textInserted(TextEvent e){
        String s = input.getText();
        int weight = s.length();
        edited = true;
        // Events without a document only update the counter.
        if(e.getDocument() != null){
            text = s;
            if((!initialized || (Integer)data.get(1) == 0)){
                if(committed){
                    data.set(2, text);
                    data.set(1, 0);
                    ((QrCodeDialog)dialog).setTextContent(text);
                } else {
                    data.set(2, null);
                    data.set(1, 0);
                }
            }
            // After the first insert, initialized is false, so later inserts write to data
            // whatever type is stored.
            committed = true;
            initialized = false;
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
            dialog.revalidate();
        }
        counter.setText((input.getForeground() == Color.gray ? 0 : weight) + "/150");
    }
    @Override
    public void textRemoved(TextEvent e){
        edited = false;
        String s = input.getText();
        int weight = s.length();
        // Removals while the hint is shown change neither data nor the preview.
        if(e.getDocument() != null && !input.getForeground().equals(Color.gray)){
            data.set(1, 0);
            text = s;
            data.set(2, text);
            ((QrCodeDialog)dialog).setTextContent(text);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
            counter.setText("" + weight + "/150");
            dialog.revalidate();
        }
        counter.setText((input.getForeground() == Color.gray ? 0 : weight) + "/150");
    }
    @Override
    public void textChanged(TextEvent e){
    }
    @Override
    public void textReplaced(TextEvent e){
    }
    /**
     * The three cases depend on the area's state. If the hint is showing, the hint is restored and
     * the dialog's text content is cleared. Real text is republished as type 0. Text that equals
     * the hint but is not gray publishes null content and resets the counter to 0/150.
     */
    public void resetText() {
        String text = input.getText();
        if(input.getForeground().equals(Color.gray)){
            committed = false;
            input.setText("请输入文字内容或网址（网址请以http:// 或https:// 起始）");
            ((QrCodeDialog)dialog).setTextContent(null);
        } else if(!text.equals("请输入文字内容或网址（网址请以http:// 或https:// 起始）")){
            data.set(1, 0);
            data.set(2, text);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        } else {
            data.set(1, 0);
            data.set(2, null);
            counter.setText("0/150");
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        }
    }
    
    public static void setIgnoreEdits(boolean v){
        ignoreEdits = v;
    }

}
