/*
 * The wifi tab of the QR dialog edits a QrContent whose value slots 0, 1 and 2 hold the network
 * name, the cipher and the password. The fields are a 30-character name field, a cipher combo box
 * and a 30-character password field. Each edit or combo selection first writes into that
 * QrContent. It then stores it in slot 2 of the shared data vector with type 2, hands both to the
 * dialog and re-renders the preview. The password field is disabled when the third cipher option
 * is selected.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;

import app.format.presets.WifiEncryptionTypes;

import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextComponent;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

public class WifiPanel extends EPanel implements ActionListener,TextEventListener{
    
    private EDialog dialog;
    private LimitedTextField nameField;
    private EComboBox cipherCombo;
    private ETextComponent passwordField;
    private Vector data;
    private String[] options;
    private QrContent config;
    private FontMetrics metrics;
    
    public WifiPanel(EDialog dialog,Vector data){
        this.dialog = dialog;
        this.data = data;
        loadConfig();
        buildControls();
    }

    /**
     * A fresh config with cipher "WPA" is used unless the data is not flagged ready and already
     * holds wifi content; that existing object is then reused, so edits change it in place.
     */
    private void loadConfig() {
        boolean ready = (Boolean)data.get(0);
        int type = (Integer)data.get(1);
        if(ready || type != 2){
            config = new QrContent();
            config.setValue(1, "WPA");
        } else {
            config = (QrContent)data.get(2);
        }
        // options is read once, and its slots 0 to 2 seed the three controls.
        options = config.getValues();
    }

    private void buildControls() {
        int y = LayoutMetrics.firstRowY;
        metrics = getFontMetrics(UIConstants.FONT);
        // The label column takes the width of the widest of the three labels, so all three fields
        // line up.
        int maxWidth = Math.max(
                Math.max(metrics.stringWidth("名称(N):"), metrics.stringWidth("加密类型(T):")), metrics.stringWidth("密码(P):"));
        nameField = new LimitedTextField(options[0],LayoutMetrics.fieldWidth);
        nameField.added(this, LayoutMetrics.margin, y, new ELabel("名称(N):",'N'), maxWidth+LayoutMetrics.labelGap, dialog);
        nameField.getTextModel().addTextEventListener(this);
        nameField.setLimit(30);
        nameField.setEnabled(true);
        y += (nameField.getHeight() + LayoutMetrics.margin);
        cipherCombo = new EComboBox(WifiEncryptionTypes.algorithms,UIConstants.DPIAdjust(180));
        cipherCombo.added(this, LayoutMetrics.margin, y, new ELabel("加密类型(T):",'T'), maxWidth+LayoutMetrics.labelGap, dialog);
        String item = options[1];
        // A stored "WPA" is shown as the combo item "WPA/WPA2"; actionPerformed maps it back to
        // three characters.
        if(options[1].equals("WPA")){
            item = "WPA/WPA2";
        }
        cipherCombo.setSelectedItem(item);
        cipherCombo.setEnabled(true);
        cipherCombo.addActionListener(this);
        y += (cipherCombo.getHeight() + LayoutMetrics.margin);
        passwordField = new LimitedTextField(options[2],UIConstants.DPIAdjust(180));
        passwordField.setLimit(30);
        passwordField.added(this, LayoutMetrics.margin,y,new ELabel("密码(P):",'P'), maxWidth+LayoutMetrics.labelGap, dialog);
        passwordField.setText(options[2]);
        passwordField.getTextModel().addTextEventListener(this);
        // The initial enabled state of the password field follows the same rule as a later combo
        // change.
        if(cipherCombo.getSelectedItem().equals(WifiEncryptionTypes.algorithms[2])){
            passwordField.setEnabled(false);
        } else {
            passwordField.setEnabled(true);
        }
    }

    public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        String item = (String)cipherCombo.getSelectedItem();
        // Only combo selections are handled. Picking the third option clears and disables the
        // password; any other option re-enables it and copies its current text into the config.
        if(source.equals(cipherCombo)){
            if(cipherCombo.getSelectedItem().equals(WifiEncryptionTypes.algorithms[2])){
                passwordField.setText("");
                passwordField.setEnabled(false);
            } else {
                passwordField.setEnabled(true);
                config.setValue(2, passwordField.getText());
            }
            // keep only the short cipher name, e.g. "WPA" from "WPA/WPA2"
            String cipher = item.substring(0,3);
            // The cipher value keeps only the first three characters of the combo item, so every
            // option must be at least three characters long.
            config.setValue(1, cipher);
            ((QrCodeDialog)dialog).setWifiData(config);
            data.set(2,config);
            data.set(1,2);
            ((QrCodeDialog)dialog).setData(data);
            ((QrCodeDialog)dialog).renderPreview(data,false, false);
        }
    }

    @Override
    public void textInserted(TextEvent e) {
        Object temp = e.getDocument();
        if(e.getDocument() != null) {
            // The event's document is compared by identity with each field's text model to decide
            // which config slot to update.
            if(temp == nameField.getTextModel()) {
                config.setValue(0, nameField.getText());
            }
            if(temp == passwordField.getTextModel()) {
                config.setValue(2, passwordField.getText());
            }
            data.set(2, config);
            ((QrCodeDialog)dialog).setWifiData(config);
            data.set(1, 2);
            ((QrCodeDialog)dialog).setData(data);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        }
    }
    @Override
    public void textRemoved(TextEvent e) {
        Object temp = e.getDocument();
        if(e.getDocument() != null){
            if(temp == nameField.getTextModel()){
                config.setValue(0, nameField.getText());
            }
            if(temp == passwordField.getTextModel()){
                config.setValue(2, passwordField.getText());
            }
            ((QrCodeDialog)dialog).setWifiData(config);
            data.set(2, config);
            data.set(1, 2);
            ((QrCodeDialog)dialog).setData(data);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        }
    }
    /**
     * Unlike the insert and remove handlers, this one does not call setWifiData; it only publishes
     * through data and setData.
     */
    @Override
    public void textChanged(TextEvent e){
        Object temp = e.getDocument();
        if(e.getDocument() != null){
            if(temp == nameField.getTextModel()){
                config.setValue(0, nameField.getText());
            }
            if(temp == passwordField.getTextModel()){
                config.setValue(2, passwordField.getText());
            }
            data.set(2, config);
            data.set(1, 2);
            ((QrCodeDialog)dialog).setData(data);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        }
    }
    @Override
    public void textReplaced(TextEvent e){
        Object temp = e.getDocument();
        if(e.getDocument() != null){
            if(temp == nameField.getTextModel()){
                config.setValue(0, nameField.getText());
            }
            if(temp == passwordField.getTextModel()){
                config.setValue(2, passwordField.getText());
            }
            data.set(2, config);
            data.set(1, 2);
            ((QrCodeDialog)dialog).setData(data);
            ((QrCodeDialog)dialog).renderPreview(data, false, false);
        }
    }

}
