/*
 * Routes text and shape formatting commands in the slide editor to whichever target is active: a
 * text editor, selected shapes, a chart or a table. Several entry points choose by the shape
 * view's edit mode: mode 2 goes to ObjectTextFormatter, mode 0 with a selection builds an
 * AttributeSet2 for the shapes' text, and other cases go to the active TextEditor's action
 * handler. Many commands share one selection-state protocol. A negative state resets the slide
 * show controller and stops running. Bit 0x40000000 runs the action with animation apply switched
 * off and the caret or selection saved and restored around it, bit 0x20000000 resets first and
 * then applies, and any other state just applies. perform maps numeric command ids to these
 * helpers, while three fields carry the last font size and theme color choice between calls.
 */
package app.doc.menu;

import app.doc.util.EditorHelper;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.page.taskpane.DesignTemplatePane;
import emo.system.ActionManager;
import emo.system.AppContext2;
import app.chart.style2.CharacterStyle;
import emo.system.ActionInfo;
import emo.system.MessageBox;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.props.ColorScheme;
import app.view.layout.ApplyScope;
import app.core.chart.ChartContent;
import doc.edit.ShapeEditor;
import app.view.control.ControlEditor;
import app.doc.api.control.DocumentController;
import app.view.text.caret.CaretState;
import app.transition.AnimationUtils;
import app.command2.EditCommandBase;
import app.doc.dialog.SlideDialog;
import app.doc.model.DocumentModel;
import app.doc.model.layout.LayoutEditor;
import app.paste.PasteHandler2;
import app.doc.shape.ShapeCommandSet;
import app.sheet.edit5.ShapeTextOps;
import app.doc.shape.ZoomNotifier;
import app.slide.view.EditMediator;
import app.slide.view.FormatPainter;
import app.slide.view.SlideEditorPanel;
import app.doc.view.TemplateFileLister;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.GroupShape;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.jalsalio.style.JalsaLioTextBuilder;
import app.align.StyleAttributes;
import app.chart.style2.BorderLine;
import app.edit.data.FontSizeState;
import app.chart.style2.LineWidthManager;
import app.chart.style2.NumberUtils2;
import app.edit.data.TextSpan;
import app.shape.ole.OleObject2;
import app.edit.ole.view.OleViewHelper;
import app.chart.style.PlaySettings;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.ole.constants.OleConstants;
import app.graphics.jalsalio.data.LayoutConstants;
import app.present.show.control.AnimationFontSync;
import app.present.show.control.ControlFocusUtil;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.sheet.control.ControlCodeViewer;
import app.slide.format.ObjectTextFormatter;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.text.para.BorderUtil;
import doc.paragraph.Paragraph;
import app.shape.menu.ShapeToolbarMethods;
import app.doors.model.ClipUtils;
import app.border.ui.BorderDialog2;
import app.color.chooser.ColorChooser;
import app.color.picker.ColorTable;
import app.comment2.JalsaLioChooser;
import app.word.apply.style.FormatUtil;
import app.word.content.EditableText;
import app.editor.input.TextContent;
import app.word.dialog.FormatDialog;
import app.list.format.CellFormatter;
import app.word.format.list.ListStyleHelper;
import app.word.format.spacing.ParagraphSpacingRecorder;
import app.style2.AttrStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Ribbon/toolbar actions for text formatting in the document editor.
 */
public class TextFormatActions extends ShapeToolbarMethods implements DocumentController {
    /**
     * Theme color slot chosen by command 522, or -1 when the choice is a plain color; it is reset
     * at the start of each 522 call and copied into the character style's lastIndex.
     */
    private int themeColorIndex = -1;
    /**
     * Color transform built from the palette for command 522 choices 1000 to 1059, null otherwise;
     * when set it is applied to the theme color queried from the view.
     */
    private ColorScheme colorTransform = null;
    /**
     * Last font size accepted by applyComboItem, starting at 24; it is written back into the combo
     * when the typed text fails to parse, and edit mode 2 applies this field rather than the
     * freshly parsed value.
     */
    private float fontSize = 24.0f;

    /**
     * Applies a font name picked in a combo or passed as a String. The name must be in the
     * inherited labels array; otherwise a combo is reset to the current character style's font
     * family and nothing is applied. Work is done only when the active view is a SlideEditorPanel,
     * where the selection-state bits choose between stopping the panel, a replay with the caret
     * saved, reset-then-apply, or a plain apply.
     */
    @Override
    public void applyItemValue(Object obj, int i) {
        String fontName;
        if (obj instanceof String)
            fontName = (String) obj;
        else
            fontName = (String) ((EComboItem) obj).getSelectedItem();

        // The TreeSet uses String's natural ordering, so a name that differs from every label only
        // in letter case is rejected.
        TreeSet treeSet = new TreeSet(Arrays.asList(labels));
        if (!treeSet.contains(fontName)) {
            if (obj instanceof EComboItem) {
                CharacterStyle cs = mainControl.getCharacterStyle();
                ((EComboItem) obj).setSelectedItem(cs.fontFamily);
            }

            return;
        }

        // Other view types ignore the font choice once the name check has passed.
        if (mainControl.getActiveView() instanceof SlideEditorPanel) {
            SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
            // A negative state only resets the slide show controller and stops running; the font
            // is not applied in that case.
            if (i < 0) {
                panel.getSlideShowController().reset();
                panel.setRunning(false);
            } else if ((i & 0x40000000) != 0) {
                panel.setRunning(true);
                boolean isAnimApply = mainControl.isAnimationApply();
                mainControl.setAnimationApply(false);
                ArrayList cache = captureSelectionState();
                applyFontName(obj, fontName);

                restoreSelectionState(cache);
                mainControl.setAnimationApply(isAnimApply);
            } else if ((i & 0x20000000) != 0) {
                panel.getSlideShowController().reset();
                panel.setRunning(false);
                applyFontName(obj, fontName);
            } else {
                applyFontName(obj, fontName);
            }
        }
    }
    /**
     * Chooses the target by the shape view's edit mode. Mode 2 hands the name to
     * ObjectTextFormatter. Mode 0 with selected objects builds an attribute set for the shapes'
     * text. Every other case passes the original combo or string to the active editor's action
     * handler.
     */
    private void applyFontName(Object obj, String fontName){
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        int mode = shapeMediator.getView().getEditMode();
        // Mode 0 needs a selection; mode 0 with nothing selected falls through to the
        // active-editor branch.
        if (mode == 2) {
            ObjectTextFormatter.setFontName(mainControl, fontName);
        } else if (mode == 0 && obs != null) {
            AttrStyleManager sm;
            AttributeSet2 as;
            Component component = TextFormatUtils.getComponent(mainControl);
            // When no editor is found for the selected objects there is no style manager to build
            // attributes from, so nothing is applied.
            TextEditor te = SelectionUtil.findDocument(obs);
            if (te == null) {
                return;
            }
            DocumentModel doc = te.getDocument();
            sm = (AttrStyleManager) doc.getStyleManager();
            as = new AttributeSet2();
            // The Latin and Asian font names are both set to the same value, so text in either
            // script takes this font.
            sm.setFontName(as, fontName);
            sm.setAsianFontName(as, fontName);
            // The attribute set is applied from offset 0 to all selected objects with the found
            // editor's caret; the final string is passed through as this change's label.
            TextFormatUtils.applyAttributes(component, obs, as, 0, te.getCaret(), "字体");
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            // Without an active editor there is nothing to format, so the call ends silently.
            if (te == null) return;
            te.getActionHandler().setFont(te, obj);
        }
    }
    // Remembers the current editor and its caret so they can be restored after a replayed change.
    private ArrayList captureSelectionState( ){
        // The returned list holds the editor at index 0 and its caret state at index 1, the layout
        // restoreSelectionState reads. It stays empty when the active view is not a
        // SlideEditorPanel, and either entry may be null.
        ArrayList vector = new ArrayList<>();
        if (mainControl.getActiveView() instanceof SlideEditorPanel){
            SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
            TextEditor startTe = null;
            IShapeMediator shapeMediator = mainControl.getShapeMediator();
            if (shapeMediator.getSelectedObjectsAndComment(2) == null) {
                startTe = null;
            }
            // Without a view the mode defaults to 1, which takes the active-editor lookup below.
            int mode = shapeMediator.getView() != null ? shapeMediator.getView().getEditMode() : 1;
            if (mode == 0) {
                startTe = SelectionUtil.findDocument(shapeMediator.getSelectedObjectsAndComment(0));
            } else if (mode == 1) {
                startTe = EditorHelper.getActiveEditor(mainControl);
            }
            // When neither lookup yields an editor, panel modes 1 and 3 fall back to the panel's
            // own editor view.
            if (startTe == null) {
                if (sep.getCurrentMode() == 1) {
                    startTe = sep.getEditorView();
                } else if (sep.getCurrentMode() == 3) {
                    startTe = sep.getEditorView();
                }
            }
            CaretState oldState = null;
            // The current caret is saved on the editor and then restored from the slide show
            // controller, so the action that follows runs at the controller's position while
            // oldState keeps the user's caret for the restore afterwards.
            if (startTe != null) {
                oldState = startTe.getCaret();
                startTe.saveCaret(oldState);
                startTe.restoreCaret(sep.getSlideShowController());
            }
            vector.add(startTe);
            vector.add(oldState);
        }
        return vector;
    }
    /**
     * Puts the saved caret back on the saved editor; an empty list, or a null editor or caret,
     * leaves everything unchanged.
     */
    private void restoreSelectionState(ArrayList vector){
        if(vector != null && vector.size() > 0){
            TextEditor te = (TextEditor) vector.get(0);
            CaretState cs = (CaretState) vector.get(1);
            if(te != null && cs != null){
                te.restoreCaret(cs);
            }
        }
    }
    /**
     * Validates and applies a font size typed or chosen in a combo. FontSizeState.lastValue is set
     * from the raw text before any check. The value is checked only when selectionState is
     * non-negative: -1 from parseZoom shows w10611, a value below 1 or above 1638 shows w10347,
     * and each of these clears property 114 on the combo and returns. An accepted value is kept in
     * fontSize, so "12" stores 12 while "0.5" and "2000" are refused.
     */
    @Override
    public void applyComboItem(EComboItem comboItem, int selectionState) {
        String fontSizeString = (String) comboItem.getSelectedItem();
        FontSizeState.lastValue = NumberUtils2.parseNumber(fontSizeString);
        float defaultSize = 24.0f;
        try {
            float value = SheetUtils.parseZoom(fontSizeString);
            if (selectionState >= 0 ) {
                if (value == -1) {
                    MessageBox.show("w10611");
                    comboItem.setProperty(114, null);
                    return;
                } else if (value < 1) {
                    MessageBox.show("w10347");
                    comboItem.setProperty(114, null);
                    return;
                } else if (value > 1638) {
                    MessageBox.show("w10347");
                    comboItem.setProperty(114, null);
                    return;
                } else
                    fontSize = value;
            }
            // Same four-way selection-state dispatch as applyItemValue; a negative state skips the
            // validation above and only stops the panel.
            if (mainControl.getActiveView() instanceof SlideEditorPanel) {
                SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
                if (selectionState < 0 ) {
                    panel.getSlideShowController().reset();
                    panel.setRunning(false);
                } else if ((selectionState & 0x40000000) != 0)
                {
                    panel.setRunning(true);
                    boolean isAnimApply = mainControl.isAnimationApply();
                    mainControl.setAnimationApply(false);
                    ArrayList cache = captureSelectionState( );

                    // The replay path applies the parsed value, which matches the stored field
                    // only because validation assigned it just above.
                    applyFontSize(comboItem, value);

                    restoreSelectionState(cache);
                    mainControl.setAnimationApply(isAnimApply);
                } else if ((selectionState & 0x20000000) != 0) {
                    panel.getSlideShowController().reset();
                    panel.setRunning(false);
                    applyFontSize(comboItem, value);
                } else {
                    applyFontSize(comboItem, value);
                }
            }
        } catch (NumberFormatException e) {
            // Unparseable text shows w10148 and puts the last accepted size back into the combo,
            // for example "24.0" before any size has been accepted, since String.valueOf of a
            // float keeps the decimal.
            MessageBox.show("w10148");
            comboItem.setSelectedItem(String.valueOf(fontSize));
            return;
        }
    }

    /**
     * Mode 2 passes the stored fontSize field to ObjectTextFormatter. Mode 0 with a selection
     * applies the given value through an attribute set. Otherwise the active editor reads the size
     * from the combo itself.
     */
    private void applyFontSize(EComboItem comboItem, float value){
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        int mode = shapeMediator.getView().getEditMode();
        if (mode == 2) {
            ObjectTextFormatter.setFontSize(mainControl, fontSize);
        } else if (mode == 0 && obs != null) {
            Component component = TextFormatUtils.getComponent(mainControl);
            TextEditor te = SelectionUtil.findDocument(obs);
            if (te == null) {
                return;
            }
            DocumentModel doc = te.getDocument();
            AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
            AttributeSet2 as = new AttributeSet2();
            sm.setFontSize(as, value);
            TextFormatUtils.applyAttributes(component, obs, as, 0, te.getCaret(),"字号");
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te == null) {
                return;
            }
            te.getActionHandler().setFontSizeFromBox(te, comboItem);
        }
    }
    /**
     * Acts only when nothing is selected or the shape view is editing text; with shapes selected
     * and no text editing the call has no effect here.
     */
    @Override
    public void setFillEnabled(boolean fillEnabled) {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        // getView() is reached only when the selection is non-null, because the condition
        // short-circuits.
        if (shapeMediator.getSelectedObjects() == null || shapeMediator.getView().isEditing()) {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te == null) {
                return;
            }
            te.getActionHandler().setFillEnabled(te, fillEnabled);
        }
    }
    /**
     * Same guard and flow as setFillEnabled, for the outline flag.
     */
    @Override
    public void setOutlineEnabled(boolean isOutline) {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        if (shapeMediator.getSelectedObjects() == null || shapeMediator.getView().isEditing()) {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te == null) {
                return;
            }
            te.getActionHandler().setOutlineEnabled(te, isOutline);
        }
    }
    /**
     * Passes 1 to applyEffect when enabling and -1 when disabling, with 0 as the last argument in
     * both cases.
     */
    @Override
    public void setEffectEnabled(boolean e,int type) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            if (e)
                te.getActionHandler().applyEffect(te, 1, null, -1, null, 0);
            else
                te.getActionHandler().applyEffect(te, -1, null, -1, null, 0);
        }
    }

    /**
     * With an active editor, the width goes to applyEffect with last argument 1 under the
     * selection-state dispatch. Without one, doSpecial(11, 299, ...) receives the width packed
     * into the upper 16 bits and 6 in the lower, so width 3 gives 3 << 16 | 6 = 196614.
     */
    @Override
    public void applyLineWidth(int width,int selectionState) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            // The active view is cast to SlideEditorPanel only on the editor path.
            SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
            if (selectionState < 0 ) {
                sep.getSlideShowController().reset();
                sep.setRunning(false);
            } else if ((selectionState & 0x40000000) != 0)
            {
                sep.setRunning(true);
                boolean isAnimApply = mainControl.isAnimationApply();
                mainControl.setAnimationApply(false);
                ArrayList cache = captureSelectionState( );

                te.getActionHandler().applyEffect(te, width, null, -1, null, 1);

                restoreSelectionState(cache);
                mainControl.setAnimationApply(isAnimApply);
            } else if ((selectionState & 0x20000000) != 0) {
                sep.getSlideShowController().reset();
                sep.setRunning(false);
                te.getActionHandler().applyEffect(te, width, null, -1, null, 1);
            } else {
                te.getActionHandler().applyEffect(te, width, null, -1, null, 1);
            }
        } else
            mainControl.getCommands().doSpecial(11, 299, width << 16 | 6, null);
    }
    /**
     * 设置填充颜色.
     */
    @Override
    public void applyFillColor(Color v,int index,ColorScheme scheme, int selectionState) {
        // With an editor, the color, theme index and scheme go to applyEffect with last argument 2
        // under the selection-state dispatch. Otherwise doSpecial receives code 7 and an array of
        // the color, the boxed index and the scheme.
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
            if (selectionState < 0 ) {
                sep.getSlideShowController().reset();
                sep.setRunning(false);
            } else if ((selectionState & 0x40000000) != 0)
            {
                sep.setRunning(true);
                boolean isAnimApply = mainControl.isAnimationApply();
                mainControl.setAnimationApply(false);
                ArrayList cache = captureSelectionState( );

                te.getActionHandler().applyEffect(te, -1, v, index, scheme, 2);

                restoreSelectionState(cache);
                mainControl.setAnimationApply(isAnimApply);
            } else if ((selectionState & 0x20000000) != 0) {
                sep.getSlideShowController().reset();
                sep.setRunning(false);
                te.getActionHandler().applyEffect(te, -1, v, index, scheme, 2);
            } else {
                te.getActionHandler().applyEffect(te, -1, v, index, scheme, 2);
            }
        } else
            mainControl.getCommands().doSpecial(11, 299, 7, new Object[]{v, Integer.valueOf(index), scheme});
    }
    /**
     * With an editor, the flag and color go to applyEffect with last argument 0. Otherwise
     * doSpecial packs the flag above bit 16 with 8 below, so flag 2 gives 131080.
     */
    @Override
    public void applyFillPaint(int flag, Color c,int index, ColorScheme scheme, int mask) {
        TextEditor v = EditorHelper.getActiveEditor(mainControl);
        if (v != null) {
            v.getActionHandler().applyEffect(v, flag, c, index, scheme, 0);
        } else
            mainControl.getCommands().doSpecial(11, 299, flag << 16 | 8, c);
    }
    /**
     * When appearChange is true and nothing is selected or text is being edited, modes 1 to 5 map
     * to transparency levels 0 to 4 on the active editor (mode 3 gives 2), and other modes change
     * nothing there. The mode is then recorded on the character style, unless the method has
     * already returned for lack of an editor.
     */
    @Override
    public void setFillTransparency(int mode, boolean appearChange) {
        if (appearChange) {
            IShapeMediator shapeMediator = mainControl.getShapeMediator();
            if (shapeMediator.getSelectedObjects() == null || shapeMediator.getView().isEditing()) {
                TextEditor te = EditorHelper.getActiveEditor(mainControl);
                if (te == null) {
                    return;
                }
                switch (mode) {
                    case 1:
                        te.getActionHandler().setTransparency(te, 0);
                        break;
                    case 2:
                        te.getActionHandler().setTransparency(te, 1);
                        break;
                    case 3:
                        te.getActionHandler().setTransparency(te, 2);
                        break;
                    case 4:
                        te.getActionHandler().setTransparency(te, 3);
                        break;
                    case 5:
                        te.getActionHandler().setTransparency(te, 4);
                        break;
                    default:
                        break;
                }
            }
        }
        mainControl.getCharacterStyle().setTransparency(mode, false);
    }
    /**
     * Both step methods do nothing without an active editor and pass false as the second argument.
     */
    @Override
    public void stepIncrease() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te == null) return;
        te.getActionHandler().stepIncrease(te, false);
    }
    @Override
    public void stepDecrease() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te == null)
            return;
        te.getActionHandler().stepDecrease(te, false);
    }
    /**
     * Sets action states 311, 313 and 314 to which when appearIsNone is true, and to -1 otherwise.
     * With shapes selected and no text editing, a panel editing a JalsaLio first gets applyList,
     * then applyListFormat updates the shapes. In the editor path, a false appearIsNone resets the
     * current paragraph's list and clears the selection's list inside a change bracket; a true one
     * applies numbering for which 3 and bullets for which 2.
     */
    @Override
    public void applyEffectValue(int which,boolean appearIsNone){
        // All three states receive the same value, so they stay in step.
        mainControl.getActionManager().setState(311, appearIsNone ? which : -1);
        mainControl.getActionManager().setState(313, appearIsNone ? which : -1);
        mainControl.getActionManager().setState(314, appearIsNone ? which : -1);
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        DocumentModel dm = panel.getDocument();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        // The shape path needs selected objects and a view that is not editing text; any text
        // editing goes to the active editor.
        if (obs != null && !shapeMediator.getView().isEditing())
        {

            if (panel.isJalsaLioEditing())
            {
                panel.getJalsaLioEditor().applyList(obs, which, appearIsNone);
            }

            applyListFormat( which, appearIsNone, shapeMediator,panel,dm,obs,mainControl);
        }
        else
        {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if(te == null){
                return;
            }
            // The clearList call and the list-style name update sit between
            // beginUpdate/beginChange and endChange/endUpdate with the same code 1023, so the
            // begin and end calls must stay paired.
            if (!appearIsNone) {

                Object cs = TextFormatUtils.getSpanAt(mainControl,te,te.getSelectionRanges(),-1);
                if(cs != null){
                    TextSpan  ts = (TextSpan)cs;
                    Paragraph p = ts.getParagraph();
                    if(p != null){
                        // Only a paragraph without its own list is reset: numbering is switched
                        // off, defaults are applied, and kind 23 or -1 takes applyOutline while
                        // any other kind takes applyList.
                        if(ts.hasOwnList()){}else{
                            DocumentModel doc = panel.getEditorView().getDocument();
                            p.setNumbered(false);
                            BorderUtil.applyDefaults(((AttrStyleManager)doc.getStyleManager()), p);
                            ListStyleHelper lsh = (ListStyleHelper)doc.getHandler(6);
                            byte a = p.getKind();
                            if (a != 23 && a != -1)
                                lsh.applyList(p);
                            else
                                lsh.applyOutline(p);
                        }
                    }
                }
                te.beginUpdate();
                te.getActionHandler().beginChange(te, 1023);
                DocumentModel doc = te.getDocument();
                long[] sts = te.getSelectionRanges();
                ((CellFormatter)doc.getHandler(6)).clearList(sts, true);
                Object unusedStyle = null;
                // which 2 selects the bullet style name and any other value the numbering style
                // name.
                te.setListStyleName(which == 2 ? "默认项目符号" : "默认编号");
                te.getActionHandler().endChange(te, 1023);
                te.endUpdate();
            }else{
                if (which == 3)
                    te.getActionHandler().applyNumbering(te);
                if (which == 2)
                    te.getActionHandler().applyBullets(te);

            }
        }
    }
    /**
     * Applies list formatting to selected shapes. which 2 maps to list type 1 and which 3 to type
     * 8; other values keep 1. An undo entry is registered first. When appearIsNone is false, the
     * first span's paragraph is reset and every text shape, including text children of groups, has
     * its range refreshed, effect image cleared, text refitted and clip reset. When it is true,
     * each object gets applyListType. Finally the editor view takes the matching list style name
     * and the shapes are refreshed.
     */
    public static void applyListFormat(int which, boolean appearIsNone,IShapeMediator shapeMediator,SlideEditorPanel panel,DocumentModel dm,ISolidObject[] obs,AppContext2 mainControl)
    {
        int tmpListType = 1;
        switch (which) {
            case 2:
                tmpListType = 1;
                break;
            case 3:
                tmpListType = 8;
                break;
            default:
                break;
        }
        boolean edit = false;
        panel.getEditorView().beginUpdate();
        // The undo entry for the document and the selected objects is registered before any shape
        // is changed.
        dm.getEditContext().getUndoManager().addEdit(new EditCommandBase(dm, obs));
        if (!appearIsNone) {
            Object span = TextFormatUtils.getFirstSpan(mainControl,obs);
            if(span != null){
                TextSpan ts = (TextSpan) span;
                Paragraph p = ts.getParagraph();
                if(p != null){
                    if(ts.hasOwnList()){}else{
                        // The paragraph is cloned before its numbering is switched off, and this
                        // method writes nothing back from the clone.
                        p = (Paragraph) p.clone();
                        p.setNumbered(false);
                        BorderUtil.applyDefaults(((AttrStyleManager)panel.getEditorView().getDocument().getStyleManager()), p);
                        ListStyleHelper lsh = (ListStyleHelper)panel.getEditorView().getDocument().getHandler(6);
                        byte a = p.getKind();
                        if (a != 23 && a != -1)
                            lsh.applyList(p);
                        else
                            lsh.applyOutline(p);
                    }
                }
            }


            for (int ii = 0; ii < obs.length; ii++) {
                SolidContentInterface sci = obs[ii].getDataByPointer();
                if (sci instanceof TextContent) {
                    TextContent tcc = (TextContent) sci;

                    DocumentModel doc = tcc.getEditor().getDocument();
                    RowSpanElement ele = tcc.getContent();
                    CellFormatter.refreshRange(doc, ele.getStart(doc), ele.getEnd(doc));

                    obs[ii].clearEffectImage();
                    tcc.refresh();
                    // Each text shape is refitted in mode 2 after its content refresh, and its
                    // clip is reset afterwards.
                    TextAutoFitter.adjustTextSize(obs[ii], shapeMediator.getView(), 2);
                    ClipUtils.resetClip(obs[ii]);
                } else if(obs[ii].isComposite())
                {
                    GroupShape gs = (GroupShape)obs[ii];
                    ISolidObject[] gas = gs.getSelectedObjects();
                    if(gas == null){
                        gas = gs.getObjects();
                    }

                    for (int k = 0; k < gas.length; k++) {
                        SolidContentInterface innerSci = gas[k].getDataByPointer();
                        if (innerSci instanceof TextContent) {
                            TextContent tcc = (TextContent) innerSci;

                            DocumentModel doc = tcc.getEditor().getDocument();
                            RowSpanElement ele = tcc.getContent();
                            CellFormatter.refreshRange(doc, ele.getStart(doc), ele.getEnd(doc));

                            obs[ii].clearEffectImage();
                            tcc.refresh();
                            TextAutoFitter.adjustTextSize(gas[k], shapeMediator.getView(), 2);
                            ClipUtils.resetClip(gas[k]);
                        }
                    }
                }
            }
            if(panel.getEditorView() != null){
                panel.getEditorView().endUpdate();
            }
        } else {
            for (int i = 0; i < obs.length; i++) {
                // If no text editor can be found for the selection and exactly one object is
                // selected, that object enters text edit first; edit records this so the view
                // begins editing it after the loop.
                if (SelectionUtil.findDocument(obs) == null && obs.length == 1 && obs[0] != null) {
                    edit = TextFormatUtils.enterTextEdit(obs[0], dm);
                }
                ShapeTextOps.applyListType(obs[i], shapeMediator.getView(), tmpListType);
            }
        }
        // tmpListType 1 selects the bullet style name and 8 the numbering name.
        panel.getEditorView().setListStyleName(tmpListType == 1 ? "默认项目符号" : "默认编号");
        ShapeTextOps.refresh(obs);
        if (edit)
            shapeMediator.getView().beginEdit(obs[0]);
    }


    /**
     * Applies the font color under the selection-state dispatch. The 0x40000000 path builds the
     * style with createStyle(true) and saves and restores the shape selection rather than a caret.
     * Afterwards the character style's pending index and value are cleared in every branch,
     * including the negative state where nothing is applied.
     */
    @Override
    protected void applyFontColor(int selectionState) {
        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if (selectionState < 0 ) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
        } else if ((selectionState & 0x40000000) != 0)
        {
            sep.setRunning(true);
            boolean isAnimApply = mainControl.isAnimationApply();
            mainControl.setAnimationApply(false);
            // The shape selection is collected before and restored after the replayed style.
            ArrayList cache1 = ShapeUtil.collectSelection(mainControl);
            StyleAttributes sa = createStyle(true);
            FormatUtil.applyStyle(mainControl, sa, "字体颜色");
            ShapeUtil.restoreSelection(cache1);
            mainControl.setAnimationApply(isAnimApply);
        } else if ((selectionState & 0x20000000) != 0) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
            StyleAttributes sa = createStyle(false);

            FormatUtil.applyStyle(mainControl, sa, "字体颜色");

        } else {
            StyleAttributes sa = createStyle(false);
            FormatUtil.applyStyle(mainControl, sa, "字体颜色");
        }
        mainControl.getCharacterStyle().pendingIndex = -1;
        mainControl.getCharacterStyle().pendingValue = null;
    }
    /**
     * Routes to applyFillColorAndLine through the selection-state dispatch, forwarding only the
     * color, index and scheme.
     */
    @Override
    public void applyFillSettings(int v,Color c,int index,ColorScheme scheme, int selectionState,boolean fill) {
        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if (selectionState < 0 ) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
        } else if ((selectionState & 0x40000000) != 0)
        {
            sep.setRunning(true);
            boolean isAnimApply = mainControl.isAnimationApply();
            mainControl.setAnimationApply(false);
            ArrayList cache = captureSelectionState( );

            applyFillColorAndLine( c, index, scheme);

            restoreSelectionState(cache);
            mainControl.setAnimationApply(isAnimApply);
        } else if ((selectionState & 0x20000000) != 0) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
            applyFillColorAndLine( c, index, scheme);
        } else {
            applyFillColorAndLine( c, index, scheme);
        }
    }
    /**
     * The theme index is kept only when editOperand is 2; otherwise -1 is passed. Edit mode 2 goes
     * to ObjectTextFormatter. Mode 0 with a selection applies an attribute set carrying color,
     * index and scheme, then fires a multi-object state change on the model. Other modes use the
     * active editor.
     */
    private void applyFillColorAndLine(Color c,int index,ColorScheme scheme){
        if( mainControl.editOperand != 2)
            index = -1;

        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        int mode = shapeMediator.getView().getEditMode();
        if (mode == 2) {
            ObjectTextFormatter.setColor(mainControl, c);
        } else if (mode == 0 && obs != null) {
            boolean isEdit = false;

            // A single selected object without text content is put into text edit first; isEdit
            // then makes the view begin editing it once the attributes are applied.
            if(obs  != null && !shapeMediator.getView().isEditing() && obs.length == 1){
                if(!(obs[0].getDataByPointer() instanceof TextContent)){
                    isEdit = TextFormatUtils.enterTextEdit(obs[0],(DocumentModel)shapeMediator.getModel());
                }
            }

            Component component = TextFormatUtils.getComponent(mainControl);
            TextEditor te = SelectionUtil.findDocument(obs);

            if (te == null) {
                return;
            }

            DocumentModel doc = te.getDocument();
            AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
            AttributeSet2 as = new AttributeSet2();

            sm.setColorAndLineStyle(as,index,scheme);

            sm.setColor(as,c);
            TextFormatUtils.applyAttributes(component, obs, as, 0, te.getCaret(),"字体颜色");
            shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(shapeMediator.getView(), obs));


            if(isEdit){
                shapeMediator.getView().beginEdit(obs[0]);
            }
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);

            te.getActionHandler().applyFontColor(te, index, scheme, c,false);
        }
    }
    /**
     * Parses a zoom entry and sets the panel zoom. The best-fit label turns best fit on and
     * returns -1. Other text has a trailing percent sign stripped, is truncated to an int and
     * checked against the panel's min and max zoom: out of range shows w10718 with both limits and
     * returns 0, unparsable text shows w10085 and returns 0. For example "125%" becomes 125, sets
     * zoom 125 and returns 1.25. ZoomNotifier runs on both successful paths.
     */
    @Override
    public float getLineWidth(Object obj,int h) {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActiveView();
        EComboItem comboItem = obj instanceof EComboItem ? (EComboItem) obj : null;
        String lineSpacing = (String) (comboItem != null ? comboItem.getSelectedItem() : obj);
        float result = -1f;
        // equalsIgnoreCase compares the entry with one fixed label; a match takes best fit and
        // leaves result at -1.
        if (lineSpacing.equalsIgnoreCase("最佳大小")) {
            slideEditorPanel.clearZoomState();
            slideEditorPanel.setBestFit(true);
            slideEditorPanel.applyBestFit();
            ControlFocusUtil.fitZoom();
        } else {
            slideEditorPanel.clearZoomState();
            // The sign is stripped only when it is the last character; "150 %" becomes "150" after
            // the trim.
            if (lineSpacing.indexOf("%") >= 0 && lineSpacing.endsWith("%"))
                lineSpacing = lineSpacing.substring(0, lineSpacing.indexOf("%")).trim();

            int defaultZoom = 100;
            int lineSpace;
            try {
                // Parsing as float and then casting truncates, so "99.9" gives 99.
                lineSpace = (int) Float.parseFloat(lineSpacing);
                slideEditorPanel.setShowPercent(true);
                int min = slideEditorPanel.getMinZoom();
                int max = slideEditorPanel.getMaxZoom();
                // The range check is inclusive, so min and max themselves are accepted.
                if (lineSpace < min || lineSpace > max) {
                    MessageBox.warnWithArgs("w10718", String.valueOf(min), String.valueOf(max), true);
                    return 0;
                }
            } catch (Exception e) {
                MessageBox.show("w10085");
                return 0;
            }
            // The returned value is a fraction, for example 250 gives 2.5, and ControlFocusUtil
            // receives the same fraction.
            result = lineSpace / 100f;
            slideEditorPanel.setZoomFlags(false, true);
            slideEditorPanel.setZoom(lineSpace, true);
            ControlFocusUtil.setZoom(lineSpace / 100f);
        }
        ZoomNotifier.zoomChanged(slideEditorPanel);
        return result;
    }
    @Override
    public void toggleInkMode(boolean b) {
    }
    @Override
    public void endEditing() {
        mainControl.cancelEditing();
    }
    /**
     * The selection is normalized first. With exactly one object of type 35, OS 0 marks its
     * OleObject2 as editing and shows its properties, while other systems show properties with
     * null. Otherwise control editing is switched on; a single object of type 8 shows its own
     * control properties and anything else shows the defaults.
     */
    @Override
    public void showControlProperties() {
        ControlFocusUtil.releaseFocus();
        ISolidObject[] objs = ShapeObjectUtils.normalize(mainControl.getShapeMediator().getSelectedObjects());
        if (objs != null && objs.length == 1 && objs[0].getObjectType() == 35) {
            if(UIConstants.OS == 0){
                OleObject2 root = (OleObject2) objs[0].getDataByPointer();
                root.setEditing(true);
                OleViewHelper.showProperties(mainControl, mainControl.getFrame(), root);
            }
            else
                OleViewHelper.showProperties(mainControl, mainControl.getFrame(), null);
        } else {
            mainControl.setControlEditing(true);
            if (objs != null && objs.length == 1 && objs[0].getObjectType() == 8) {
                mainControl.getControlPanel().showProperties(objs[0].getCellObjectSheet(), (ControlEditor) objs[0].getDataByPointer());
            } else {
                mainControl.getControlPanel().showDefaultProperties(null);
            }
        }
    }

    /**
     * The code viewer opens at the current page with the parent index and object id of a single
     * type-8 object, or with -1 for all three otherwise.
     */
    @Override
    public void showControlCode() {
        int cursorStartPage = ((SlideEditorPanel) mainControl.getActiveView()).getDoorData().getCurrentPage();
        ISolidObject[] objs = ShapeObjectUtils.normalize(mainControl.getShapeMediator().getSelectedObjects());
        if (objs != null && objs.length == 1 && objs[0].getObjectType() == 8) {
            ControlCodeViewer.open(mainControl, cursorStartPage, objs[0].getParent().getIndex(), objs[0].getObjectID());
        }else {
            ControlCodeViewer.open(mainControl,-1,-1,-1);
        }
    }
    /**
     * Style index -1 disables commands 521 and 522 and sets line style 0. Any other index enables
     * them and stores index + 1, so index 2 stores style 3, then updates label 521 and the color
     * of 522. State 510 is set to 1, the status-bar hint shown, border formatting refreshed and
     * all commands refreshed.
     */
    void applyTextStyleCombo(EComboItem cc,TextEditor te){
        BorderLine item = (BorderLine) cc.getSelectedItem();
        int lineIndex = item.getStyleIndex();
        mainControl.getActionManager().setLabel(520, item);
        LineWidthManager lwm = LineWidthManager.getInstance();
        if(lineIndex  == -1){
            mainControl.getActionManager().setEnabled3(521, false);
            mainControl.getActionManager().setEnabled3(522, false);
            lwm.setStyle(0);
        }else{
            mainControl.getActionManager().setEnabled3(521, true);
            mainControl.getActionManager().setEnabled3(522, true);
            lwm.setStyle(lineIndex + 1);
            mainControl.getActionManager().setLabel(521, item);
            mainControl.getActionManager().setProperty(522, 9, -1, item.getColor());
        }

        mainControl.getActionManager().setState(510, 1);

        showTableHint(te) ;
        refreshFormatState(te);
        mainControl.getCommands().refresh(-1);
    }

    /**
     * If the document has a table that is not being edited, it is selected when the mediator's
     * view is a ShapeEditView and its borders are resolved through the table's editor; otherwise
     * borders resolve through the editor passed in.
     */
    private void refreshFormatState(TextEditor te) {
        DocumentModel dm = ((SlideEditorPanel) mainControl.getActiveView()).getDocument();
        ISolidObject obj = TableHelper.findTable(dm);
        // A table that is being edited is handled through the passed editor instead.
        if (obj != null && !obj.isEditing()) {
            TextEditor jte = TableHelper.getEditor(obj);
            if (dm != null && dm.getMediator() != null && dm.getMediator().getView() instanceof ShapeEditView)
                ((ShapeEditView) dm.getMediator().getView()).selectObject(obj, true);

             BorderResolver.resolveTable(jte, obj);
        } else
             BorderResolver.resolveEditor(te);
    }

    /**
     * Stores the chosen border's width in LineWidthManager and updates label 520; unlike the style
     * combo, the command set is not refreshed afterwards.
     */
    void applyFontSizeCombo(EComboItem cc,TextEditor te){
        BorderLine border = (BorderLine) cc.getSelectedItem();
        float fontSize = border.getWidth();
        LineWidthManager.getInstance().setWidth(fontSize);
        mainControl.getActionManager().setLabel(520, border);
        mainControl.getActionManager().setState(510, 1);

        showTableHint(te) ;
        refreshFormatState(te);
    }

    /**
     * The new BorderLine keeps the current style index and width and takes the new color, index
     * and scheme; it is shown on labels 520 and 521.
     */
    void applyColorStyle(Color c,int index,ColorScheme scheme, TextEditor te){
        LineWidthManager lwm = LineWidthManager.getInstance();
        lwm.setColor(c);
        lwm.setColorIndex(index);
        lwm.setColorScheme(scheme);

        BorderLine border = lwm.getBorderLine();
        BorderLine newBorder = new BorderLine(border.getStyleIndex(), c,index,scheme,border.getWidth());
        mainControl.getActionManager().setLabel(520, newBorder);
        mainControl.getActionManager().setLabel(521, newBorder);
        mainControl.getActionManager().setState(510, 1);

        showTableHint(te);
        refreshFormatState(te);
    }

    /**
     * Both calls look up the container of the editor's document and cast its view to
     * SlideEditorPanel; the hint is set to the empty string.
     */
    private void showTableHint(TextEditor te) {
        ((SlideEditorPanel) ShapeUtil.getContainer(te.getDocument()).getView()).getStatusBar().setMessage("单击并拖动可创建表格并绘制行、列和边框。");
        ((SlideEditorPanel) ShapeUtil.getContainer(te.getDocument()).getView()).getStatusBar().setHint("");
    }
    /**
     * A selected chart with fill mode 0 or more takes precedence: its transform editor receives
     * the color when the chart is ready, and the method returns even when it is not. Otherwise
     * edit mode 0 with selected objects goes to TextFormatUtils, and the active editor handles the
     * rest. When from is false, flag 321 is cleared after the shape path.
     */
    private void applyColor(Color c,boolean from)
    {
        ShapeEditor control = ChartUtils.findSelectedChart(mainControl, false, false);
        if(control != null && control.getFillMode() >= 0)
        {
            if (control.isReady()) {
                TextEditor te = control.getTransform();
                if(te == null) {
                    return;
                }
                long[] pos = te.getSelectionData();

                te.getActionHandler().applyColor(te, c, pos, from);
            }
            return;
        }

        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        // Argument 2 asks for selected objects together with comments; only this list is used
        // below.
        ISolidObject[] objs = shapeMediator.getSelectedObjectsAndComment(2);

        int mode = shapeMediator.getView().getEditMode();
        if (mode == 0 && objs != null) {
            TextFormatUtils.applyColor(BorderUtil.getTargetComponent(mainControl, shapeMediator), c, objs, shapeMediator, from);

            if (!from)
                mainControl.getActionManager().setSelectedFlag(321, from);
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);

            if (te != null) {
                long[] pos = te.getSelectionData();

                te.getActionHandler().applyColor(te, c, pos, from);
            }
        }
    }


    /**
     * Dispatches a command id to its handler and returns true when the id is handled; unknown ids
     * return false, and so does 922 when the selection is null or holds more than one object. te
     * is the active editor or, when none is active and exactly one selected object is a table with
     * content, that table's editor. handleAnimationEvent runs before any command.
     */
    @Override
    public boolean perform(int command, int param, EMenuItem item, int subCmd, int state) {
        TextEditor srcTe = EditorHelper.getActiveEditor(this.mainControl);
        SlideEditorPanel sep = (SlideEditorPanel) this.mainControl.getActiveView();
        IShapeMediator shapeMediator = this.mainControl.getShapeMediator();
        AnimationUtils.handleAnimationEvent(this.mainControl);
        // The table fallback applies only when there is no active editor and exactly one object is
        // selected.
        if ((srcTe == null) && (shapeMediator != null) && (shapeMediator.getSelectedObjects() != null)) {
            ISolidObject[] obs = shapeMediator.getSelectedObjects();
            if ((obs.length == 1) && (obs[0].isPGFreeTable()) && (obs[0].hasContent()))
                srcTe = SelectionUtil.findDocument(obs);
        }
        final TextEditor te = srcTe;
        DocumentModel dm = sep.getDocument();
        int unusedIndex = 0;

        DoorData selectSp = sep.getDoorData();
        switch (command) {
            // subCmd 0 does nothing. Any other value starts editing the active table if it is not
            // already being edited, then sets table editing on te to subCmd == 1.
            case 223:
                if (subCmd != 0) {
                    ISolidObject objTable = TableHelper.findActiveTable(this.mainControl);

                    if ((objTable != null) && (!objTable.isEditing()) && (shapeMediator != null) && (shapeMediator.getView() != null))
                        shapeMediator.getView().beginEdit(objTable);
                    te.getActionHandler().setTableEditing(te, subCmd == 1);
                }
                return true;
            // Commands 285, 286 and 287 paste special with values 0, 1 and 2.
            case 285:
                applyPasteSpecial(sep, 0, state);
                return true;
            case 286:
                applyPasteSpecial(sep, 1, state);
                return true;
            case 287:
                applyPasteSpecial(sep, 2, state);
                return true;
            case 296:
                // subCmd 0 closes the docked task pane when pane 513 is showing and opens the
                // design dialog when it is not; subCmd 1 shows the template pane. 200 and up is
                // tested before 100 and up, so 200+ applies a template file at index subCmd - 200
                // and 100 to 199 a master style at index subCmd - 100.
                if (subCmd == 0) {

                    if ((this.mainControl.panelDocked) && (this.mainControl.taskPanel.isShowing(513))) {
                        this.mainControl.taskPanel.close();

                        return true;
                    }
                    if (!this.mainControl.taskPanel.isShowing(513)) {
                        sep.getInputHandler().showDesignDialog();
                    }
                } else if (subCmd == 1) {
                    DesignTemplatePane.show(sep);
                } else if (subCmd >= 200) {
                    // The paste-scale flag is read before the reset and written back after it, so
                    // stopping the panel leaves it unchanged.
                    if (state < 0 ) {
                        boolean isPasteScale = selectSp.isPasteScale();
                        if (sep.isRunning()) {
                            sep.getSlideShowController().reset();
                            sep.setRunning(false);
                        }
                        selectSp.setPasteScale(isPasteScale);

                    } else if ((state & 0x40000000) != 0)
                    {
                        boolean isPasteScale = selectSp.isPasteScale();
                        // The template replay only happens while the panel is not playing.
                        if(!sep.isPlaying()){
                            sep.setRunning(true);
                            boolean isAnimApply = this.mainControl.isAnimationApply();
                            this.mainControl.setAnimationApply(false);
                            ArrayList cache1 = ShapeUtil.collectSelectionLists(this.mainControl, false);

                            applyPictureFile(subCmd, sep, dm, true);

                            ShapeUtil.restoreSelection(cache1);
                            this.mainControl.setAnimationApply(isAnimApply);
                            selectSp.setPasteScale(isPasteScale);
                        }
                    } else if ((state & 0x20000000) != 0) {
                        if (sep.isRunning()) {
                            sep.getSlideShowController().reset();
                            sep.setRunning(false);
                        }

                        applyPictureFile(subCmd, sep, dm, false);
                        // State 296 records the chosen subCmd only on the non-replay paths.
                        this.mainControl.getActionManager().setState(296, subCmd);
                    } else {
                        applyPictureFile(subCmd, sep, dm, false);
                        this.mainControl.getActionManager().setState(296, subCmd);
                    }

                } else if (subCmd >= 100) {
                    if (state < 0 ) {
                        boolean isPasteScale = selectSp.isPasteScale();
                        if (sep.isRunning()) {
                            sep.getSlideShowController().reset();
                            sep.setRunning(false);
                        }
                        selectSp.setPasteScale(isPasteScale);
                    } else if ((state & 0x40000000) != 0)
                    {
                        boolean isPasteScale = selectSp.isPasteScale();
                        sep.setRunning(true);
                        boolean isAnimApply = this.mainControl.isAnimationApply();
                        this.mainControl.setAnimationApply(false);
                        ArrayList cache1 = ShapeUtil.collectSelectionLists(this.mainControl, false);

                        applyMasterStyle(subCmd, sep, dm, true);

                        ShapeUtil.restoreSelection(cache1);
                        this.mainControl.setAnimationApply(isAnimApply);
                        selectSp.setPasteScale(isPasteScale);
                    } else if ((state & 0x20000000) != 0) {
                        if (sep.isRunning()) {
                            sep.getSlideShowController().reset();
                            sep.setRunning(false);
                        }

                        applyMasterStyle(subCmd, sep, dm, false);
                        this.mainControl.getActionManager().setState(296, subCmd);
                    } else {
                        applyMasterStyle(subCmd, sep, dm, false);
                        this.mainControl.getActionManager().setState(296, subCmd);
                    }

                }
                return true;
            // A negative state restores the saved JalsaLio layout and refreshes it. The 0x40000000
            // path saves the JalsaLio layout before applying the column count and refreshes
            // everything. The 0x20000000 path refreshes the layout after applying.
            case 312:
                if (state < 0 ) {

                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                    // This restores the JalsaLio layout saved by the replay path.
                    sep.restoreJalsaLio(shapeMediator);
                    JalsaLioUtil.refreshLayout(mainControl, false);
                } else if ((state & 0x40000000) != 0)
                {
                    sep.setRunning(true);
                    boolean isAnimApply = this.mainControl.isAnimationApply();
                    this.mainControl.setAnimationApply(false);
                    ArrayList cache1 = ShapeUtil.collectSelection(this.mainControl);

                    sep.saveJalsaLio(shapeMediator);
                    applyColumnCount(subCmd, state);
                    JalsaLioUtil.refreshAll(mainControl, false, false, true);

                    ShapeUtil.restoreSelection(cache1);
                    this.mainControl.setAnimationApply(isAnimApply);
                } else if ((state & 0x20000000) != 0) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                    applyColumnCount(subCmd, state);
                    JalsaLioUtil.refreshLayout(mainControl, false);
                } else {
                    applyColumnCount(subCmd, state);
                }
                return true;
            // These three ids share the fill-type handler; paste scale is preserved across the
            // reset and across the replay.
            case 320:
            case 1096:
            case 1132:
                if (state < 0 ) {
                    boolean isPasteScale = selectSp.isPasteScale();
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                    selectSp.setPasteScale(isPasteScale);
                } else if ((state & 0x40000000) != 0)
                {
                    boolean isPasteScale = selectSp.isPasteScale();
                    sep.setRunning(true);
                    boolean isAnimApply = this.mainControl.isAnimationApply();
                    this.mainControl.setAnimationApply(false);
                    ArrayList cache1 = ShapeUtil.collectSelection(this.mainControl);

                    applyFillType(item, subCmd, state);

                    ShapeUtil.restoreSelection(cache1);
                    selectSp.setPasteScale(isPasteScale);
                    this.mainControl.setAnimationApply(isAnimApply);
                } else if ((state & 0x20000000) != 0) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);

                    applyFillType(item, subCmd, state);
                } else {
                    applyFillType(item, subCmd, state);
                }
                return true;
            // The color comes from property 9 of a button menu, or from ColorTable for the low six
            // bits of subCmd when they are under 40; subCmd 70 gives index 6, while 45 leaves the
            // color null. The 0x20000000 and plain paths update the command's property and
            // selected flag and, for non-menu items, notify the panel service before applyColor; a
            // null color is sent as Boolean.TRUE and any other as its RGB value.
            case 321: {
                Color color = null;
                boolean fromLine = false;
                boolean isButtonMenu = item instanceof EButtonMenu;
                if (item instanceof EButtonMenu) {
                    Object property = item.getProperty(9);
                    if (property instanceof Color) {
                        color = (Color) property;
                    }
                } else {
                    int colorIndex = subCmd & 0x3f;
                    if (colorIndex < 40) {
                        color = ColorTable.colors[colorIndex];
                    }
                }
                if (state < 0) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                } else if ((state & 0x40000000) != 0) {
                    sep.setRunning(true);
                    boolean isAnimApply = this.mainControl.isAnimationApply();
                    this.mainControl.setAnimationApply(false);
                    ArrayList cache1 = ShapeUtil.collectSelection(this.mainControl);
                    applyColor(color, fromLine);
                    ShapeUtil.restoreSelection(cache1);
                    this.mainControl.setAnimationApply(isAnimApply);
                } else if ((state & 0x20000000) != 0) {
                    ActionManager actionManager = this.mainControl.getActionManager();
                    // Property 9 holds the chosen color; for non-menu items it is also written
                    // with key 38.
                    actionManager.setProperty(command, 9, -1, color);
                    if (isButtonMenu) {
                        actionManager.setSelectedFlag(command, item.getProperty(8) != null);
                    } else {
                        actionManager.setSelectedFlag(command, true);
                        actionManager.setProperty(command, 9, 38, color);
                        this.mainControl.getPanelService()
                                .notifyChange(0, 3, 15, color == null ? (Object) Boolean.TRUE : new Integer(color.getRGB()));
                    }
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                    applyColor(color, fromLine);
                } else {
                    ActionManager actionManager = this.mainControl.getActionManager();
                    actionManager.setProperty(command, 9, -1, color);
                    if (isButtonMenu) {
                        actionManager.setSelectedFlag(command, item.getProperty(8) != null);
                    } else {
                        actionManager.setSelectedFlag(command, true);
                        actionManager.setProperty(command, 9, 38, color);
                        this.mainControl.getPanelService()
                                .notifyChange(0, 3, 15, color == null ? (Object) Boolean.TRUE : new Integer(color.getRGB()));
                    }
                    applyColor(color, fromLine);
                }
                return true;
            }
            // resolveColor yields a Color, or Boolean.FALSE, which becomes the no-fill or no-line
            // flag; any other value applies a null color without that flag.
            case 323: {
                Object value = this.mainControl.getCharacterStyle().resolveColor(command, subCmd, state, item);
                applyTextFillColor(value instanceof Color ? (Color) value : null, value == Boolean.FALSE);
                return true;
            }
            case 324: {
                Object value = this.mainControl.getCharacterStyle().resolveColor(command, subCmd, state, item);
                applyTextOutlineColor(value instanceof Color ? (Color) value : null, value == Boolean.FALSE);
                return true;
            }
            case 328:
                applyTextDecorationHelper().resetTextStyle(this.mainControl);
                return true;
            case 329:
                EComboItem cc = (EComboItem) item;
                String style  = (String)cc.getSelectedItem();
                // A style name not in the combo clears property 114 and stops without applying.
                if(cc.getIndex(style) == -1){
                    item.setProperty(114,null);
                    return true;
                }
                applyTextDecorationHelper().applyTextStyle(this.mainControl, style);
                return true;
            // A non-zero subCmd selects border index subCmd & 0xf and records it, so 0x13 gives 3;
            // zero reuses the stored index.
            case 330:
                int borderIndex ;

                if(subCmd != 0){
                    this.mainControl.getActionManager().setSelectedIndex(command, borderIndex = subCmd & 0xf);
                }else{
                    borderIndex = this.mainControl.getActionManager().getStateIndex(command, -1 );
                }
                ChartEditUtil.setBorder(this.mainControl,borderIndex);
                return true;
            case 331:
                showSidePanel(true);
                return true;
            case 332:
                applyTextDecorationHelper().setPrimaryFlag(this.mainControl,state != 0);
                return true;
            case 333:
                applyTextDecorationHelper().setSecondaryFlag(this.mainControl,state != 0);
                return true;
            case 334:
            // 334 requests by-row and 335 by-column. When the setter reports failure the two
            // selected flags are swapped, so they show the opposite of the requested orientation.
            case 335: {
                boolean byRow = command == 334;
                boolean applied = ChartEditUtil.setByRow(this.mainControl, byRow);
                this.mainControl.getActionManager().setSelectedFlag(334, applied ? byRow : !byRow);
                this.mainControl.getActionManager().setSelectedFlag(335, applied ? !byRow : byRow);
                return true;
            }
            case 388:
                applyComboIndex((EComboItem) item);
                return true;
            case 391:
                ((IShapeMediator) this.mainControl.getServiceRegistry().get(21, null)).showSelectComment();
                return true;
            case 392:
                te.getActionHandler().selectNextComment(te);
                return true;
            case 393:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().insertSlide(null);
                return true;
            case 402:
                applyParagraphStyle1();
                return true;
            case 404:
                applyParagraphStyle2();
                return true;
            case 405:
                applyParagraphStyle3();
                return true;
            case 406:
                applyParagraphStyle4();
                return true;
            case 408:
                openFormatDialog();
                return true;
            case 409:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().showSlide();
                return true;
            case 410:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().hideSlide();
                return true;
            case 413:
                increaseIndent();
                return true;
            case 414:
                decreaseIndent();
                return true;
            case 446:
                return true;
            case 447:
                applyHighlight();
                return true;
            case 448:
                applyStrikethrough();
                return true;
            case 449:
                clearFormat();
                return true;
            case 450:
                applyUnderline();
                return true;
            case 451:
                applySuperscript();
                return true;
            case 452:
                applySubscript();
                return true;
            case 453:
                applyItalic();
                return true;
            // subCmd 0 with a non-zero state, or subCmd 1 with state 0, applies character spacing
            // and marks 454; every other combination applies character width and marks 455.
            case 454:
            case 455:
                if (((subCmd == 0) && (state != 0)) || ((subCmd == 1) && (state == 0))) {
                    this.mainControl.getActionManager().setSelectedState(454, subCmd, true);
                    applyCharSpacing();
                } else {
                    this.mainControl.getActionManager().setSelectedState(455, subCmd, true);
                    applyCharWidth();
                }
                return true;
            case 456:
                applyToAllWindows(state);
                return true;
            case 477:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().newSlide();
                return true;
            case 478:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().duplicateSlides(state);
                return true;
            case 479:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().deleteSlide();
                return true;
            case 480:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().resetSlide();
                return true;
            case 481:
                ((SlideEditorPanel) this.mainControl.getActiveView()).toggleOutline();
                return true;
            case 482:
                applyIndentLevel(subCmd);
                return true;
            case 483:
                applyTextStyleItem((EComboItem) item);
                return true;
            case 484:
                previewStyleItem((EComboItem) item);
                return true;
            case 485:
                resetStyle();
                return true;
            case 486:
                showStyleDialog();
                return true;
            // Both list style ids use the selection-state dispatch, with the shape selection saved
            // around the replay path.
            case 515:
            case 831:
                if (state < 0 ) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                } else if ((state & 0x40000000) != 0)
                {
                    sep.setRunning(true);
                    boolean isAnimApply = this.mainControl.isAnimationApply();
                    this.mainControl.setAnimationApply(false);
                    ArrayList cache1 = ShapeUtil.collectSelection(this.mainControl);

                    applyListStyleAction(command,item,subCmd,state);

                    ShapeUtil.restoreSelection(cache1);
                    this.mainControl.setAnimationApply(isAnimApply);
                } else if ((state & 0x20000000) != 0) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);

                    applyListStyleAction(command,item,subCmd,state);
                } else {
                    applyListStyleAction(command,item,subCmd,state);
                }
                return true;
            // The line style and line width combos each clear the other's property after applying.
            case 520:
                applyTextStyleCombo((EComboItem)item,te);
                this.mainControl.getActionManager().setProperty(521, -1, -1, null);
                return true;
            case 521:
                applyFontSizeCombo((EComboItem)item,te);
                this.mainControl.getActionManager().setProperty(520, -1, -1, null);
                return true;
            // Resolves a border color. A button menu supplies property 9; a negative subCmd reads
            // a property keyed by the Timer class; 41 opens the color chooser and stops if it
            // returns null; 56 starts a timer and returns. Values 1000 to 1059 pick theme slot
            // (subCmd - 1000) % 12 with a palette transform for row (subCmd - 1000) / 12, so 1027
            // gives slot 3 and row 2. Values 43 to 54 give slots 0 to 11, 40 gives null, and
            // others a palette color.
            case 522: {
                Color color = null;
                // Both fields are reset so a plain color does not reuse the previous call's theme
                // slot or transform.
                themeColorIndex = -1;
                colorTransform = null;
                CharacterStyle cs = this.mainControl.getCharacterStyle();
                if (item instanceof EButtonMenu) {
                    color = (Color) item.getProperty(9);
                    if (themeColorIndex != -1) {
                        color = (Color) this.mainControl.getActiveView().queryValue(0xe | themeColorIndex << 16, this);
                        if (this.colorTransform != null)
                            color = this.colorTransform.applyColor(color, 0);
                    }
                } else if (subCmd < 0) {
                    color = (Color) this.mainControl.property(Timer.class, null);
                } else if (subCmd == 41){
                    color = ColorChooser.showDialog(2, this.mainControl.getFrame(), "颜色",
                        (Color) this.mainControl.getActionManager().getProperty(command, 9));
                    if (color == null)
                        return true;
                } else if (subCmd == 56){
                    AppContext2 cac = this.mainControl;
                    // The one-shot timer fires after 5 ms; color is still null here, so the
                    // command returns at once and no border color is applied in this call.
                    Timer timer = new Timer(5, new ColorPickTimerListener(this, cac));
                    timer.setRepeats(false);
                    timer.start();
                    if (color == null){
                        return true;
                    }
                } else if ((subCmd >= 1000) && (subCmd < 1060)) {
                    int i = subCmd - 1000;
                    this.themeColorIndex = (i % 12);
                    int j = i / 12;
                    this.colorTransform = AttrStyleApplier.createFromPalette(
                        ShapeUtil.getPaletteSource(this.mainControl), j, themeColorIndex, ShapeUtil.getPaletteVariant(this.mainControl));
                } else if ((subCmd >= 43) && (subCmd <= 54)) {
                    this.themeColorIndex = (subCmd - 43);
                } else
                    color = subCmd == 40 ? null : ColorUtil2.paletteColor(subCmd);

                // With a theme slot and editOperand 2, the color is queried from the view with the
                // slot shifted into the upper 16 bits, so slot 3 gives 0x3000e, and is then passed
                // through the transform if one exists.
                if ((themeColorIndex != -1) && (this.mainControl.editOperand == 2)) {
                    color = (Color) this.mainControl.getActiveView().queryValue(0xe | themeColorIndex << 16, this);
                    if (this.colorTransform != null)
                        color = this.colorTransform.applyColor(color, 0);
                }
                // The resolved color, slot and transform are stored on the character style as the
                // last choice before the border color is applied and labels 520 and 521 are
                // cleared.
                this.mainControl.getActionManager().setProperty(command, 9, -1, color);
                cs.lastColor = color;
                cs.lastIndex = themeColorIndex;
                cs.lastTransform = colorTransform;
                applyColorStyle(color, themeColorIndex, colorTransform, te);
                this.mainControl.getActionManager().setProperty(520, -1, -1, null);
                this.mainControl.getActionManager().setProperty(521, -1, -1, null);
                return true;
            }
            case 565:
                applyBorderStyle(subCmd);
                return true;
            case 576:
                applyBorderWidth(subCmd);
                return true;
            // With a ChartMediator and no selection, or with one selected chart object, chart
            // shadow is applied unless bit 0x40000000 is set, and the command ends there. Other
            // selections run applyEffectByIndex under the selection-state dispatch.
            case 830:
                if( shapeMediator instanceof ChartMediator &&(shapeMediator.getSelectedObjects()==null|| shapeMediator.getSelectedObjects().length ==0)){
                    if ((state & 0x40000000) == 0) {
                        applyChartShadow(shapeMediator,null,subCmd);
                    }
                    return true;
                }
                if (shapeMediator.getSelectedObjects() != null && shapeMediator.getSelectedObjects().length == 1 && shapeMediator.getSelectedObjects()[0].getDataByPointer() instanceof ChartObject) {
                    if ((state & 0x40000000) == 0) {
                        applyChartShadow(shapeMediator,shapeMediator.getSelectedObjects()[0],subCmd);
                    }
                    return true;
                }

                if (state < 0 ) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);
                } else if ((state & 0x40000000) != 0)
                {
                    sep.setRunning(true);
                    boolean isAnimApply = this.mainControl.isAnimationApply();
                    this.mainControl.setAnimationApply(false);
                    applyEffectByIndex(shapeMediator,item,subCmd,state);

                    this.mainControl.setAnimationApply(isAnimApply);
                } else if ((state & 0x20000000) != 0) {
                    sep.getSlideShowController().reset();
                    sep.setRunning(false);

                    applyEffectByIndex(shapeMediator, item,subCmd,state);
                } else {
                    applyEffectByIndex(shapeMediator,item,subCmd,state);
                }
                return true;
            // subCmd 1000 opens the JalsaLio chooser. Other values index LayoutConstants.levels
            // and layers to get a level position (one less than the table entry) and a layer,
            // which are applied to the first selected object.
            case 922:
                ISolidObject[] temp = shapeMediator.getSelectedObjects();
                if ((temp != null) && (temp.length <= 1)) {
                    if (subCmd == 1000) {
                        new JalsaLioChooser(this.mainControl.getFrame(), true, this.mainControl, null, true).setVisible(true);
                    } else {
                        int levelPos = LayoutConstants.levels[subCmd] - 1;
                        int layerPos = JalsaLioTextBuilder.computeLayer(levelPos + 1, LayoutConstants.layers[subCmd]);
                        CommandRunner.getInstance(this.mainControl).applyLayerStyle(this.mainControl.getShapeMediator(), temp[0], levelPos, layerPos);
                    }
                    return true;
                }
                return false;
            case 1012:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().groupSlides();
                return true;
            case 1013:
                ((SlideEditorPanel) this.mainControl.getActiveView()).getInputHandler().ungroupSlides();
                return true;
            case 1105:
                showSidePanel(false);
                return true;
            case 1120:
                ChartEditUtil.showChartDialog(this.mainControl);
                return true;
            default:
                return false;
        }
    }
    /**
     * A new ChartEditUtil is created on each call; none is kept between commands.
     */
    private ChartEditUtil applyTextDecorationHelper() {
        return new ChartEditUtil();
    }

    /**
     * The type is narrowed to short before matching. 320 sets the auto-shape fill color from value
     * and returns this; every other type goes to the superclass with the same arguments.
     */
    @Override
    public Object doSpecial(int type, int value, Object param1) {
        AnimationUtils.handleAnimationEvent(mainControl);
        Object retValue = null;
        switch ((short) type) {
            case 320:{
                IShapeMediator shapeMediator = mainControl.getShapeMediator();
                shapeMediator.setAutoShapeFillColor(value);
                return this;
            }
            default:
                break;
        }
        retValue = super.doSpecial(type,value,param1);
        return retValue;
    }
    /**
     * The undo name is set on the shared PasteHandler2 before pasting, and afterwards the panel's
     * paste listener is told with kind 2 and the same value.
     */
    private void applyPasteSpecial(SlideEditorPanel sep, int value,int selectionState)
    {
        PasteHandler2.getInstance().setUndoName("选择性粘贴");
        PasteHandler2.getInstance().paste(mainControl, value,-1,-1,selectionState);
        sep.getPasteListener().pasted(2, value,-1,-1);
    }
    /**
     * subCmd 100 maps to index 0. Documents of type 5 route by view. Other documents apply the
     * design to the selection when there is more than one slide or on replay, and to the master
     * otherwise.
     */
    private void applyMasterStyle(int value,SlideEditorPanel sep,DocumentModel dm,boolean isPlayback)
    {
        value = value - 100;

        // Master view applies a master layout and any other view a layout.
        if(dm.getDocType() == 5)
        {
            if(sep.isMasterView()){
                sep.getInputHandler().applyMasterLayout(value);
            }
            else{
                sep.getInputHandler().applyLayout(value);
            }
        }
        else{
            if (dm.getSlideCount()> 1 || isPlayback) {
                sep.getInputHandler().applyDesign(value, ApplyScope.Select);
            }
            else{
                sep.getInputHandler().applyDesign(value, ApplyScope.Master);
            }
        }
    }

    /**
     * Lists the template files afresh on each call and picks the entry at subCmd - 200, so 202
     * picks the third file; scope follows the same rules as applyMasterStyle, with false passed as
     * the last argument.
     */
    private void applyPictureFile(int value, SlideEditorPanel sep, DocumentModel dm, boolean isPlayback)
    {
        value = value - 200;
        ArrayList list = new ArrayList<>();
        TemplateFileLister.listFiles(mainControl, list, null, null);
        // list.get throws IndexOutOfBoundsException when subCmd - 200 is beyond the listed files.
        File file = (File) list.get(value);
        if (dm.getDocType() == 5) {
            if (sep.isMasterView()) {
                sep.getInputHandler().applyMasterTemplate(file);
            } else {
                sep.getInputHandler().applyTemplate(file);
            }
        } else if (dm.getSlideCount() <= 1 && !isPlayback) {
            sep.getInputHandler().applyTemplate(file, ApplyScope.Master, false);
        } else {
            sep.getInputHandler().applyTemplate(file, ApplyScope.Select, false);
        }
    }

    /**
     * Runs only in app type 2 while the slide panel is in mode 7. Commands 0 to 6 map to body
     * types 5, 0, 1, 2, 3, 4 and 6, and any other command keeps the default 3. The outline is then
     * saved from its root with the current selection and the shape view is repainted.
     */
    public void applyIndentLevel(int command){
        AppContext2 mainControl = this.mainControl;
        if (mainControl.getAppType() != 2) return;
        if ((mainControl.getAppType() == 2) &&
            (((SlideEditorPanel) mainControl.getActiveView()).getCurrentMode() != 7)) return;

        LayoutEditor tle = ((SlideEditorPanel) mainControl.getActiveView()).getDocument().getLayoutEditor();

        int bodyType = 3;
        switch (command) {
            case 0:
                bodyType = 5;
                break;
            case 1:
                bodyType = 0;
                break;
            case 2:
                bodyType = 1;
                break;
            case 3:
                bodyType = 2;
                break;
            case 4:
                bodyType = 3;
                break;
            case 5:
                bodyType = 4;
                break;
            case 6:
                bodyType = 6;
                break;
        }

        tle.setBodyType(bodyType);
        tle.justSave(tle.getOutline().getModel().getRoot(), tle.getOutline(), tle.getSelection(), 1, false, 1);

        mainControl.getShapeMediator().getView().repaint(null, false);
    }
    /**
     * In app type 2, panel modes 6, 4 and 0 capture the format painter from the document and
     * return. Otherwise, when the view is not editing and the mode is neither 1 nor 3, the pending
     * count is reset and the shape mediator takes the painter info; in all other cases the active
     * editor starts the painter.
     */
    @Override
    public void applyFormatPainter(int selectionState) {
        AppContext2 mainControl = this.mainControl;
        int type = 0;
        if (mainControl.getAppType() == 2) {
            SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();

            // View index 2 with an empty selection enables state 288 before the mode check.
            if((sep.getViewInfo().viewIndex == 2) &&(mainControl.getSelectionState().selectSize == 0))
                mainControl.getActionManager().setEnabledState(288, 1);

            type = sep.getCurrentMode();
            if((type == 6) || (type == 4) || (type == 0)){
                FormatPainter.getInstance().capture( sep.getDocument(), selectionState);

                return;
            }

        }
        if (!mainControl.getShapeMediator().getView().isEditing() && type != 1 && type != 3) {
            ShapeUtil.pendingCount = 0;
            mainControl.getShapeMediator().setFormatPainterInfo(selectionState);
        } else{
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            te.getActionHandler().startFormatPainter(te, selectionState);
        }
    }
    /**
     * A single selected object of type 3 with chart content steps the chart font, through its
     * transform editor when ready or through ChartAccess with a chart refresh when its fill mode
     * is 0 or more. Selected shapes outside text editing are stepped through ShapeTextOps, with a
     * single non-text object entering text edit first. Otherwise the active editor steps its own
     * selection.
     */
    @Override
    public void increaseFontSize() {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] src = shapeMediator.getSelectedObjects();
        if((shapeMediator) != null && (src != null) && (src.length == 1) &&(src[0].getObjectType() == 3) && (src[0].isSelected()) &&(src[0].getDataByPointer() instanceof ChartContent)){
            ChartControl chart = ((ChartObject) src[0].getDataByPointer()).getChartEditor();

            if((chart != null) && (chart.isReady())) {
                TextEditor ce = chart.getTransform();
                if (ce == null)
                    return;
                ce.getActionHandler().stepFontSize(ce, true);
            }
            else if((chart != null) && (chart.getFillMode() >=0)){
                ChartAccess.stepFontSize(chart, true);
                ChartAccess.refreshChart(chart);
            }
        }else if((src  != null && !shapeMediator.getView().isEditing())){

            boolean isEdit = false;
            if(src.length ==1 ){
                if(!(src[0].getDataByPointer() instanceof TextContent)){
                    isEdit = TextFormatUtils.enterTextEdit(src[0],(DocumentModel)shapeMediator.getModel());
                }
            }

            ShapeTextOps.stepFontSize(shapeMediator, src,true);

            if(isEdit){
                shapeMediator.getView().beginEdit(src[0]);
            }
            // The animation font sync runs only when animation apply and animation preview are
            // both on.
            if(shapeMediator.getMainControl().isAnimationApply() && shapeMediator.getMainControl().isAnimationPreview())
                AnimationFontSync.growFont(shapeMediator.getMainControl());
        }else{
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if(te != null){
                te.getActionHandler().stepFontSize(te, true);
            }
        }
    }

    /**
     * Same routing as increaseFontSize, with false as the direction and shrinkFont for the
     * animation sync.
     */
    @Override
    public void decreaseFontSize() {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] src = shapeMediator.getSelectedObjects();

        if((shapeMediator) != null && (src != null) && (src.length == 1) &&(src[0].getObjectType() == 3) && (src[0].isSelected()) &&(src[0].getDataByPointer() instanceof ChartContent)){
            ChartControl chart = ((ChartObject) src[0].getDataByPointer()).getChartEditor();

            if((chart != null) && (chart.isReady())) {
                TextEditor ce = chart.getTransform();
                if (ce == null)
                    return;
                ce.getActionHandler().stepFontSize(ce, false);
            }
            else if((chart != null) && (chart.getFillMode() >=0)){
                ChartAccess.stepFontSize(chart, false);
                ChartAccess.refreshChart(chart);
            }
        }else if((src != null && !shapeMediator.getView().isEditing())){

            boolean isEdit = false;
            if(src.length ==1 ){
                if(!(src[0].getDataByPointer() instanceof TextContent)){
                    isEdit = TextFormatUtils.enterTextEdit(src[0],(DocumentModel)shapeMediator.getModel());
                }
            }

            ShapeTextOps.stepFontSize(shapeMediator, src,false);
            if(isEdit){
                shapeMediator.getView().beginEdit(src[0]);
            }
            if(shapeMediator.getMainControl().isAnimationApply() && shapeMediator.getMainControl().isAnimationPreview())
                AnimationFontSync.shrinkFont(shapeMediator.getMainControl());
        }else{
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if(te != null){
                te.getActionHandler().stepFontSize(te, false);
            }
        }
    }

    public void applyTextStyleItem(EComboItem gallery) {

    }

    public void previewStyleItem(EComboItem gallery) {

    }

    public void resetStyle() {

    }


    /**
     * Runs only in app type 2 with the panel in mode 4 and at least one slide selected in the
     * sorter; the dialog opens for the slide at the first selected index.
     */
    public void showStyleDialog() {
        AppContext2 mainControl = this.mainControl;
        if (mainControl.getAppType() != 2) return;
        if ((mainControl.getAppType() == 2) &&
            (((SlideEditorPanel) mainControl.getActiveView()).getCurrentMode() != 4)) return;

        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if(sep.getSlideSorter().getSelectedIndexes().size() == 0) return;
        Integer id = (Integer)sep.getSlideSorter().getSelectedIndexes().elementAt(0);

        new SlideDialog(mainControl.getFrame(), true, sep.getDocument().getSlide(id.intValue())).show();
    }

    /**
     * The highlight, strikethrough, underline and superscript actions each act on the active
     * editor and do nothing without one.
     */
    public void applyHighlight() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyHighlight(te);
        }
    }

    public void applyStrikethrough() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyStrikethrough(te);
        }
    }

    public void clearFormat() {
    }

    public void applyUnderline() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyUnderline(te);
        }
    }

    public void applySuperscript() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applySuperscript(te);
        }
    }

    /**
     * Subscript, italic, character spacing and character width use the slide panel's editor view
     * rather than the active editor, and run only in app type 2.
     */
    public void applySubscript() {
        if (mainControl.getAppType() != 2) {
            return;
        }
        TextEditor te = ((SlideEditorPanel) mainControl.getActiveView()).getEditorView();
        if (te != null) {
            te.getActionHandler().applySubscript(te);
        }
    }

    public void applyItalic() {
        if (mainControl.getAppType() != 2) {
            return;
        }
        TextEditor te = ((SlideEditorPanel) mainControl.getActiveView()).getEditorView();
        if (te != null) {
            te.getActionHandler().applyItalic(te);
        }
    }

    public void applyCharSpacing() {
        if (mainControl.getAppType() != 2) {
            return;
        }
        TextEditor te = ((SlideEditorPanel) mainControl.getActiveView()).getEditorView();
        if (te != null) {
            te.getActionHandler().applyCharSpacing(te);
        }
    }

    public void applyCharWidth() {
        if (mainControl.getAppType() != 2) {
            return;
        }
        TextEditor te = ((SlideEditorPanel) mainControl.getActiveView()).getEditorView();
        if (te != null) {
            te.getActionHandler().applyCharWidth(te);
        }
    }

    /**
     * The play setting is enabled only when state is 1; then every open window of app type 2 has
     * play settings applied through its panel's editor view.
     */
    public void applyToAllWindows(int state) {
        if (mainControl.getAppType() != 2) {
            return;
        }
        PlaySettings.setEnabled(state == 1);
        ActionInfo[] windows = mainControl.getWindowManager().windows;
        for (int k = 0; k < windows.length; k++) {
            if (windows[k] != null && windows[k].appType == 2) {
                SlideEditorPanel panel = (SlideEditorPanel) windows[k].getView();
                TextEditor te = panel.getEditorView();
                if (te != null) {
                    te.getActionHandler().applyPlaySettings(te);
                }
                TextEditor pane = panel.getEditorView();
                if (pane != null) {
                    pane.getActionHandler().applyPlaySettings(pane);
                }
            }
        }
    }

    /**
     * With edit mode 0 and a selection, the format goes to the shapes, enabled meaning a non-zero
     * state. Otherwise a negative state calls finish with false, bit 0x40000000 previews the value
     * on the selection, and any other state calls finish with true when bit 0x20000000 is set and
     * then applies the format.
     */
    @Override
    public void applyParagraphFormat(int command, int value, int selectionState) {
        boolean enabled = selectionState != 0;
        EditMediator editMediator = (EditMediator) mainControl.getShapeMediator();
        ISolidObject[] obs = editMediator.getSelectedObjects();
        if (editMediator.getView().getEditMode() == 0 && obs != null) {
            TextFormatUtils.applyParagraphFormat(TextFormatUtils.getComponent(mainControl), obs, value, enabled, editMediator);
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te == null) {
                return;
            }
            if (selectionState < 0) {
                ParagraphSpacingRecorder.finish((EditableText) te, false);
            } else if ((selectionState & 0x40000000) != 0) {
                int unusedCount = 0;
                boolean selected;
                // Value 13 previews with the command's selected flag; any other value counts as
                // selected when it equals the command's current value.
                if (value == 13) {
                    selected = mainControl.getActionManager().isSelected(command);
                } else {
                    selected = value == mainControl.getActionManager().getValue(command);
                }
                ParagraphSpacingRecorder.preview((EditableText) te, te.getSelectionData(), value, selected);
            } else {
                if ((selectionState & 0x20000000) != 0) {
                    ParagraphSpacingRecorder.finish((EditableText) te, true);
                }
                te.getActionHandler().applyParagraphFormat(te, value, enabled);
            }
        }
    }

    @Override
    public void previewParagraphFormat(int command, int value) {
    }

    public void openFormatDialog() {
        new FormatDialog().open();
    }

    public void applyParagraphStyle1() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyParagraphStyle1(te, mainControl.getActionManager().isSelected(402));
        }
    }

    public void applyParagraphStyle2() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyParagraphStyle2(te, mainControl.getActionManager().isSelected(404));
        }
    }

    public void applyParagraphStyle3() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyParagraphStyle3(te, mainControl.getActionManager().isSelected(405));
        }
    }

    /**
     * Unlike styles 1 to 3, style 4 receives an empty string rather than a selected flag.
     */
    public void applyParagraphStyle4() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te != null) {
            te.getActionHandler().applyParagraphStyle4(te, "");
        }
    }

    /**
     * The selected item's position in the combo list is passed to the editor.
     */
    public void applyComboIndex(EComboItem comboItem) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te == null) {
            return;
        }
        int index = comboItem.getIndex(comboItem.getSelectedItem());
        te.getActionHandler().applyComboIndex(te, index);
    }

    public void increaseIndent() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te == null) {
            return;
        }
        te.getActionHandler().increaseIndent(te);
    }

    public void decreaseIndent() {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        if (te == null) {
            return;
        }
        te.getActionHandler().decreaseIndent(te);
    }

    /**
     * Both move methods do nothing while the panel is in mode 9; otherwise they pass false and
     * true to moveSelection respectively.
     */
    public void moveSelectionBackward() {
        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if (sep.getCurrentMode() != 9) {
            sep.getInputHandler().moveSelection(false);
        }
    }

    public void moveSelectionForward() {
        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if (sep.getCurrentMode() != 9) {
            sep.getInputHandler().moveSelection(true);
        }
    }

    /**
     * With edit mode 0 and a selection, a single non-text shape enters text edit before
     * ShapeTextOps applies the fill, and editing resumes on it afterwards; otherwise the active
     * editor sets the text fill, given the mediator too.
     */
    public void applyTextFillColor(Color c, boolean noFill) {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        if (shapeMediator.getView().getEditMode() == 0 && obs != null) {
            boolean isEdit = false;
            if (obs.length == 1 && !(obs[0].getDataByPointer() instanceof TextContent)) {
                isEdit = TextFormatUtils.enterTextEdit(obs[0], (DocumentModel) shapeMediator.getModel());
            }
            ShapeTextOps.applyTextFill(shapeMediator, obs, c, noFill);
            if (isEdit) {
                shapeMediator.getView().beginEdit(obs[0]);
            }
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te != null) {
                te.getActionHandler().setTextFill(te, shapeMediator, c, noFill);
            }
        }
    }

    /**
     * Same flow as applyTextFillColor for the text outline, with noLine passed through.
     */
    public void applyTextOutlineColor(Color c, boolean noLine) {
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        ISolidObject[] obs = shapeMediator.getSelectedObjects();
        if (shapeMediator.getView().getEditMode() == 0 && obs != null) {
            boolean isEdit = false;
            if (obs.length == 1 && !(obs[0].getDataByPointer() instanceof TextContent)) {
                isEdit = TextFormatUtils.enterTextEdit(obs[0], (DocumentModel) shapeMediator.getModel());
            }
            ShapeTextOps.applyTextOutline(shapeMediator, obs, c, noLine);
            if (isEdit) {
                shapeMediator.getView().beginEdit(obs[0]);
            }
        } else {
            TextEditor te = EditorHelper.getActiveEditor(mainControl);
            if (te != null) {
                te.getActionHandler().setTextOutline(te, shapeMediator, c, noLine);
            }
        }
    }

    /**
     * Column value 5 acts as a toggle: it becomes 0 when property 8 of command 312 is set, and the
     * remembered columnCount otherwise; any other value is remembered. So with a stored count of 3
     * and the property unset, 5 turns into 3 and the property is then set to TRUE. Without an
     * editor, a single selected JalsaLio is replaced by its text shapes before the columns are
     * applied.
     */
    private void applyColumnCount(int columns,int selectionState) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);

        if (columns == 5) {
            // Property 8 of command 312 is TRUE after a non-zero count was last applied outside
            // replay, which is the state 5 toggles.
            if (mainControl.getActionManager().getProperty(312, 8) != null)
                columns = 0;
            else {
                columns = mainControl.getCharacterStyle().columnCount;
            }
        } else {
            mainControl.getCharacterStyle().columnCount = columns;
        }

        if (te != null)
            te.getActionHandler().setColumns(te, columns);
        else {
            IShapeMediator shapeMediator = mainControl.getShapeMediator();
            ISolidObject[] objs = shapeMediator.getSelectedObjects();
            // For a single JalsaLio, the columns go to its text shapes.
            boolean isJalsaLio2 = (objs != null) && (objs.length == 1) &&(objs[0].getObjectType() == 21) && (objs[0].isJalsaLio());

            if(isJalsaLio2)
            {
                JalsaLioShape ss2 = (JalsaLioShape)objs[0];
                objs = LayoutRules.getTextShapes(ss2);
            }

            if (objs != null && objs.length > 0) {
                boolean edit = false;
                // Only a single target object enters text edit; edit then makes the view resume
                // editing it after the refresh.
                if (objs != null && objs.length == 1) {
                    edit = TextFormatUtils.enterTextEdit(objs[0], (DocumentModel) shapeMediator.getModel());
                }
                ShapeTextOps.setColumns(objs, columns);
                ShapeTextOps.refresh(objs);
                if (edit)
                    shapeMediator.getView().beginEdit(objs[0]);
            }
        }
        // The toggle property is updated only for non-negative states without bit 0x40000000, so
        // replay and reset leave it alone; it is TRUE for any non-zero count and null for 0.
        if(selectionState>=0 &&(selectionState & 0x40000000)==0){

                mainControl.getActionManager().setProperty(312, 8, 5, columns != 0 ? Boolean.TRUE : null);
                return;
        }
    }

    /**
     * Level 0 reuses a setting: it stays 0 when property 8 of command 576 is set and otherwise
     * takes the remembered borderWidth; any other level is remembered. The active editor applies
     * it, or the selected shapes do when no editor is active, with a single shape entering text
     * edit first.
     */
    private void applyBorderWidth(int level) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);

        if (level == 0) {
            if (mainControl.getActionManager().getProperty(576, 8) != null)
                level = 0;
            else {
                level = mainControl.getCharacterStyle().borderWidth;
            }
        } else {
            mainControl.getCharacterStyle().borderWidth = level;
        }
        if (te != null)
            te.getActionHandler().setBorderWidth(te, level);
        else {
            IShapeMediator shapeMediator = mainControl.getShapeMediator();
            ISolidObject[] objs = shapeMediator.getSelectedObjects();
            if (objs != null && objs.length > 0) {
                boolean edit = false;
                if (objs != null && objs.length == 1) {
                    edit = TextFormatUtils.enterTextEdit(objs[0], (DocumentModel) shapeMediator.getModel());
                }
                ShapeTextOps.setBorderWidth(objs, level);
                ShapeTextOps.refresh(objs);

                if (edit)
                    shapeMediator.getView().beginEdit(objs[0]);
            }
        }
    }

    /**
     * lineStyle 0 passes true and any other value false, through the editor's ShapeCommandSet or,
     * without an editor, through ShapeTextOps for the selected shapes.
     */
    private void applyBorderStyle(int lineStyle) {
        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        if (te != null) {
            ShapeCommandSet set = (ShapeCommandSet) te.getActionHandler();
            set.setBorderStyle(te, shapeMediator, lineStyle == 0);
        } else {
            ISolidObject[] objs = shapeMediator.getSelectedObjects();
            if (objs != null && objs.length > 0) {
                boolean edit = false;
                if (objs != null && objs.length == 1)
                    edit = TextFormatUtils.enterTextEdit(objs[0], (DocumentModel) shapeMediator.getModel());

                ShapeTextOps.setBorderStyle(objs, shapeMediator.getView(), lineStyle == 0);
                ShapeTextOps.refresh(objs);

                if (edit)
                    shapeMediator.getView().beginEdit(objs[0]);
            }
        }
    }

    /**
     * Wraps the superclass effect in the selection-state dispatch; a negative state never calls
     * it, and the 0x40000000 path switches animation apply off around it without saving the
     * selection.
     */
    @Override
    protected void applyShapeEffect(AppContext2 mainControl,IShapeMediator shapeMediator,ISolidObject[] obs,int selectionState,int effectType){
        SlideEditorPanel sep = (SlideEditorPanel) mainControl.getActiveView();
        if (selectionState < 0 ) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
        } else if ((selectionState & 0x40000000) != 0)
        {
            sep.setRunning(true);
            boolean isAnimApply = mainControl.isAnimationApply();
            mainControl.setAnimationApply(false);
            super.applyShapeEffect( mainControl, shapeMediator, obs, selectionState,effectType);
            mainControl.setAnimationApply(isAnimApply);
        } else if ((selectionState & 0x20000000) != 0) {
            sep.getSlideShowController().reset();
            sep.setRunning(false);
            super.applyShapeEffect( mainControl, shapeMediator, obs, selectionState,effectType);
        } else {
            super.applyShapeEffect( mainControl, shapeMediator, obs, selectionState,effectType);
        }
    }

    /**
     * preview is true when live preview is off, there is no mediator, or the text box state is 0.
     * The second pending index and value are cleared; without live preview, state 515 is reset to
     * -1 and the mediator is synchronised with its selection.
     */
    @Override
    protected void applyWordArtStyle(int state,int shadowType){
        StyleAttributes sa = createWordArtStyle(state,false);
        IShapeMediator shapeMediator = mainControl.getShapeMediator();
        boolean preview = !mainControl.livePreview || shapeMediator == null ||  shapeMediator.getTextBoxState() == 0;
        FormatUtil.applyWordArt(mainControl, sa, preview,"艺术字样式");
        mainControl.getCharacterStyle().pendingIndex2 = -1;
        mainControl.getCharacterStyle().pendingValue2 = null;

        if(!mainControl.livePreview){
            mainControl.getActionManager().setState(515, -1);
            shapeMediator.synchronizeState(shapeMediator != null ? shapeMediator.getSelectedObjects(2) : null);
        }
    }
    /**
     * The value is offset by the length of OleConstants.clsidTable and selected with subcommand 1.
     */
    @Override
    protected void selectOleShape(AppContext2 context, int value) {
        selectAutoShape( context, value + OleConstants.clsidTable.length, 1);
    }
    /**
     * Acts only when UIConstants.OS is 0. Subcommand 0 ends editing and resets the auto-shape
     * state; any other sets the button flag, the auto-shape value, edit operand 1 and object types
     * 35, -1, -1.
     */
    @Override
    protected void selectAutoShape(AppContext2 context, int value, int subCommand) {
        if(UIConstants.OS == 0)
        {
            IAutoShapeManager asm = context.getSelectionState();
            if(subCommand == 0){
                endEditing();
                asm.reset();
            }else{
                asm.selectButton = true;
                toggleInkMode(true);
                asm.setAutoShape(value);
                context.setEditOperand(1);
                context.setObjectTypes(new int[]{35, -1,-1});
            }
        }
    }
    /**
     * For selection state 4 and sub state 0, the border lines from BorderDialog2 are loaded; a
     * non-null value is read as a Vector whose element 3 is the index to select, and the selected
     * line is shown on labels 520 and 521. The result is null in every case.
     */
    @Override
    public Object execute(Object value, int selectionState, int subSelectionState) {
        if(selectionState == 4 && subSelectionState == 0){
            BorderLine[] borders = BorderDialog2.getBorderLines();
            LineWidthManager.getInstance().setBorderLines(borders);
            if(value != null){
                // The cast expects an Integer at index 3; any other element type throws
                // ClassCastException.
                int index = (Integer)((Vector)value).get(3);
                LineWidthManager.getInstance().select(index);
                BorderLine style = LineWidthManager.getInstance().getSelected();
                mainControl.getActionManager().setLabel(520, style);
                mainControl.getActionManager().setLabel(521, style);
            }
        }
        return null;
    }
}
