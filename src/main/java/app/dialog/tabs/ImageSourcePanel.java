/*
 * Builds six labeled, length-limited text fields and an address field from a QrContent, then keeps
 * that content in step with every edit. Each text event writes the edited field's text into the
 * matching slot of values and stores values in the shared settings vector. It then hands settings
 * back to the owning QrCodeDialog and asks it to re-render the preview. The constructor must run
 * loadValues before buildFields, because buildFields reads values.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import ui.LayoutMetrics;
import app.ui.form.FormMetrics;
import app.ui.labels.LabelGroupThree;
import ui.sizes.ComponentSizes;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.util.Vector;

/**
 * 信息输入面板
 */
public class ImageSourcePanel extends EPanel implements TextEventListener {

    private EDialog dialog; //对话框

    private LimitedTextField[] fields = new LimitedTextField[6];   //信息输入文本框

    private ELabel[] labels = new ELabel[6];

    /**
     * Read by index: 0 is a Boolean restore flag, 1 an Integer type, and 2 the QrContent; the
     * listeners overwrite 1 and 2.
     */
    private Vector settings;    //对话框配置

    private LimitedTextField addressField;  //地址文本框

    /**
     * Holds seven strings: slots 0 to 5 belong to fields in order, and slot 6 belongs to
     * addressField.
     */
    private QrContent values;

    public ImageSourcePanel(EDialog dialog, Vector settings) {
        this.dialog = dialog;
        this.settings = settings;
        loadValues();
        buildFields();
    }

    //装载信息值
    private void loadValues() {
        // Unboxing throws NullPointerException if entry 0 or entry 1 is null.
        final boolean isRestore = (Boolean) settings.get(0);  // 是否为恢复默认值
        int pType = (Integer) settings.elementAt(1);
        // Stored content is reused only when not restoring and the type is 1. For example, restore
        // true with type 1 still yields a fresh QrContent.
        if (!isRestore) {
            if (pType == 1) {
                values = (QrContent) settings.elementAt(2);
            } else {
                values = new QrContent();
            }
        } else {
            values = new QrContent();
        }
    }

    //创建文本框
    private void buildFields() {
        int y = LayoutMetrics.firstRowY;
        // getValues must return at least seven entries, since buildFields reads texts[0] through
        // texts[6].
        String[] texts = values.getValues();
        // Seven limits, one per field plus index 6 for the address. For example, field 3 accepts
        // at most 100 characters.
        int[] limits = {50, 30, 50, 100, 50, 30, 100};  //各个字段的限制字符数
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new LimitedTextField(texts[i], ComponentSizes.fieldColumns);
            // One character per field, paired by index with the names from
            // LabelGroupThree.nameIndex.
            char[] qualities = {'N', 'P', 'M', 'C', 'T', 'S'};
            labels[i] = new ELabel(LabelGroupThree.nameIndex[i], qualities[i]);
            fields[i].added(this, FormMetrics.fieldLeft, y, labels[i], LayoutMetrics.labelWidth, dialog);
            fields[i].setLimit(limits[i]);
            fields[i].setSize(LayoutMetrics.fieldWidth, LayoutMetrics.fieldHeight);
            if (settings.size() > 1 && ((Integer) settings.get(1)).intValue() == 1 && settings.get(2) != "这是样例1") {
                fields[i].setText(String.valueOf(texts[i]));
            }
            fields[i].getTextModel().addTextEventListener(this);
            // Advancing y by row height plus spacing stacks the rows, so after six passes the
            // address field sits below the last one.
            y = y + LayoutMetrics.fieldRowHeight + FormMetrics.rowSpacing;
        }
        //初始化 地址的文本框
        addressField = new LimitedTextField(texts[6], UIConstants.DPIAdjust(20));
        addressField.added(this, FormMetrics.fieldLeft, y, new ELabel("地址(A):", 'A'), LayoutMetrics.labelWidth, dialog);
        addressField.setSize(LayoutMetrics.fieldWidth, LayoutMetrics.fieldHeight);
        addressField.setLimit(limits[6]);
        // Unlike the six fields, the address text is reapplied whenever entry 1 is non-null,
        // whatever its value.
        if (settings.size() > 1 && settings.get(1) != null) {
            addressField.setText(texts[6]);
        }
        addressField.getTextModel().addTextEventListener(this);
    }

    /**
     * 输入内容改变事件
     */
    @Override
    public void textRemoved(TextEvent p1) {
        // Throws ClassCastException if the panel was built with any other kind of EDialog.
        QrCodeDialog qcDialog = (QrCodeDialog) dialog;
        //输入改变
        if (p1.getDocument() != null) {
            DocumentModel dm = p1.getDocument();
            // Models are matched by identity, so only the field that raised the event is copied
            // into values.
            for (int i = 0; i < 6; i++) {
                if (dm == fields[i].getTextModel()) {
                    values.setValue(i, fields[i].getText());
                }
            }
            if (dm == addressField.getTextModel()) {
                values.setValue(6, addressField.getText());
            }
        }
        // textRemoved and textInserted also refresh the card data, while textChanged and
        // textReplaced skip this call.
        qcDialog.setCardData(values);  //存储到卡片数据
        // Setting type 1 and storing values in entry 2 is what lets a later loadValues, when not
        // restoring, reuse these edits.
        settings.set(1, 1);
        settings.set(2, values);
        qcDialog.setData(settings);
        // Every edit triggers a full preview render, so typing one character re-renders once.
        qcDialog.renderPreview(settings, false, false);
    }

    @Override
    public void textInserted(TextEvent p1) {
        QrCodeDialog qcDialog = (QrCodeDialog) dialog;
        if (p1.getDocument() != null) {
            DocumentModel dm = p1.getDocument();
            for (int i = 0; i < 6; i++) {
                if (dm == fields[i].getTextModel()) {
                    values.setValue(i, fields[i].getText());
                }
            }
            if (dm == addressField.getTextModel()) {
                values.setValue(6, addressField.getText());
            }
        }
        settings.set(1, 1);
        qcDialog.setCardData(values);  //存储到卡片数据
        settings.set(2, values);
        qcDialog.setData(settings);
        qcDialog.renderPreview(settings, false, false);
    }

    @Override
    public void textChanged(TextEvent p1) {
        QrCodeDialog qcDialog = (QrCodeDialog) dialog;
        if (p1.getDocument() != null) {
            DocumentModel dm = p1.getDocument();
            for (int i = 0; i < 6; i++) {
                if (dm == fields[i].getTextModel()) {
                    values.setValue(i, fields[i].getText());
                }
            }
            if (dm == addressField.getTextModel()) {
                values.setValue(6, addressField.getText());
            }
        }
        settings.set(1, 1);
        settings.set(2, values);
        qcDialog.setData(settings);
        qcDialog.renderPreview(settings, false, false);
    }

    @Override
    public void textReplaced(TextEvent p1) {
        QrCodeDialog qcDialog = (QrCodeDialog) dialog;
        if (p1.getDocument() != null) {
            DocumentModel dm = p1.getDocument();
            for (int i = 0; i < 6; i++) {
                if (dm == fields[i].getTextModel()) {
                    values.setValue(i, fields[i].getText());
                }
            }
            if (dm == addressField.getTextModel()) {
                values.setValue(6, addressField.getText());
            }
        }
        settings.set(1, 1);
        settings.set(2, values);
        qcDialog.setData(settings);
        qcDialog.renderPreview(settings, false, false);
    }

}
