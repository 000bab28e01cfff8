package app.symbol;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.barcode.ShapeLayoutUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.textframe.TextFrameUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import app.panel.geometry.PropertyPanelGeometry;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class BatchInsertDialog extends EDialog implements ActionListener {
    private AppContext2 context;
    private EPanel inputPanel;
    private static int savedState;
    private CircledNumberMenu circledMenu;

    public BatchInsertDialog(Frame parent, boolean modal, AppContext2 context) {
        super(parent, modal);
        this.context = context;
        setTitle("\u5e26\u5708\u6570\u5b57");
        circledMenu = new CircledNumberMenu(context, 6);

        inputPanel = new EPanel();
        loadSymbols();

        inputPanel.added(panel, UIConstants.DPIAdjust(20),  UIConstants.DPIAdjust(5));
        ok = new EButton("\u6279\u91cf\u63d2\u5165", panel, PropertyPanelGeometry.WIDTH - 2* LayoutMetrics.BUTTON_STEP - LayoutMetrics.BUTTON_GAP - LayoutMetrics.RIGHT_INSET, PropertyPanelGeometry.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        cancel = new EButton("\u53d6\u6d88", panel, PropertyPanelGeometry.WIDTH - LayoutMetrics.BUTTON_STEP - LayoutMetrics.RIGHT_INSET, PropertyPanelGeometry.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);

        ok.addActionListener(this);
        cancel.addActionListener(this);
        savedState = init(savedState, PropertyPanelGeometry.WIDTH, PropertyPanelGeometry.HEIGHT);
        this.show();
    }

    private void loadSymbols() {
        SymbolConfig.setUseCircle(true);
        SymbolMap map = SymbolConfig.loadDefaultProperties();
        SymbolConfig.setUseCircle(false);
        circledMenu.buildMenu(map, context, null, 1062).added(panel, 0, 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object src = e.getSource();
        if(src.equals(ok)) {
            TextEditor editor = EditorHelper.getActiveEditor(context);
            editor.getActionHandler().checkEditable(editor, 1023);
            editor.finishComposition();

            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            long length = end - start;
            DocumentModel doc = editor.getDocument();
            boolean isProtected = false;
            SdtController sdt = ContentControls.getFormStore(doc);
            if (SelectionUtil.isTextDocument
                    (doc.getDocType()) &&
                    sdt != null) {
                ShapeElement control = sdt.getControlAt(start, false);
                boolean isForm = DocumentViewUtils.isFeatureEnabled(doc.getOwner().getView().getViewMode());
                if (control != null && !isForm &&
                        control.isFlag8()) {
                    isProtected = true;
                }

            }

            long insertPos = ShapeLayoutUtil.findPosition(doc, start, false, false);
            if(doc.getCharAt(insertPos) == '\u0007') insertPos += 1;
            long npos = insertPos;
            CellFormat cf = doc.getEditor();
            CellRef attrs = editor.getInputAttributes();
            if (insertPos != end) {
                TextRun attr = doc.getLeafElement(insertPos);
                if (cf.getBorderWidth(attr) == 2) {
                    cf.setBorderWidth((AttributeSet2) attrs, 2);
                    cf.setBorderColor((AttributeSet2) attrs, cf.getBorderColor(attr));
                    cf.setBorderStyle3((AttributeSet2) attrs, cf.getBorderStyle3(attr));
                }
            }
            if (isProtected) {
                attrs = editor.getDocument().getAttributesAt(insertPos);
            }
            AttributeSet2 attrSet = new AttributeSet2(attrs, doc);

            Vector table = circledMenu.getSymbolTable();
            int len = 0;
            String[] strings = null;
            String[] fontNames = null;
            if (table.size() > 0) {
                strings = (String[])table.get(0);
                fontNames = (String[])table.get(1);
                if (strings != null && fontNames != null) {
                    len = strings.length;
                }
            }
            for (int i = 0; i < len; i++) {

                String fontName = fontNames[i];
                fontName = SymbolConfig.resolveFontForChar(fontName, strings[i].charAt(0), context);
                if (FontFileParseKit.isCJKFont(fontName)) {
                    cf.setFlag58(attrSet, true);
                    cf.setAsianFontName(attrSet, fontName);
                    cf.setFontName(attrSet, fontName);
                } else {
                    cf.setFlag58(attrSet, false);
                    cf.setFontName(attrSet, fontName);
                }
                doc.insertString(insertPos, strings[i], attrSet);
                insertPos ++;

            }

            // the replaced selection is removed unless it is a single linked character
            boolean isTemplate = false;
            if (length == 1 && TextFrameUtil.isLinkedToOther(editor, insertPos))
                isTemplate = true;
            if(length > 0 && !isTemplate) {
                editor.remove(insertPos, length);
            }

            ContentControls.refreshControl(doc, insertPos);
            close();
            editor.getCaret().setPosition((long) (npos + len));
            editor.refreshSelection();
            editor.getActionHandler().updateView(editor, 15);
            editor.endEdit("\u63d2\u5165\u7b26\u53f7");
        }
    }
}
