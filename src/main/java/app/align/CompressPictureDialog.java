/*
 * Modal dialog that compresses pictures, removes their cropped areas, or both, for the selected
 * objects or for pictures gathered from the current document. buildUI enables the
 * selected-pictures option only when every target has object type 0; otherwise it preselects all
 * pictures. On OK it may gather targets again and may show CompressConfirmDialog, which can abort
 * or switch the prompt off. It then packs the controls into a flag array, closes, and
 * applyCompress either edits each target inside one group edit or hands a document object to
 * PictureFormat.compressPictures.
 */
package app.align;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.commonkit.image.CropHelper;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.doors.DoorData;

import app.geom.render.ItemNode;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.PictureObject;
import app.clipboard.SelectionEvent;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeUtils;
import app.shape.JalsaLioShape;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.undo.edit.GroupEdit;
import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class CompressPictureDialog extends EDialog implements ActionListener, EButtonGroupListener {
    private static int savedPosition;

    private emo.system.AppContext2 app;
    private ISolidObject[] targets;
    private ERadioButton selectedPicsRadio;
    private ERadioButton allPicsRadio;
    private ECheckBox compressCheck;
    private ECheckBox cropRemoveCheck;
    private EButtonGroup scopeGroup;
    private boolean confirmed;
    /**
     * Set by applyCompress when any target has a crop area; actionPerformed then refreshes the
     * picture clip in the mediator and view after the edit.
     */
    private boolean clipChanged = false;
    /**
     * Static and shared by all instances; it is set in buildUI from the initial targets only, not
     * by later radio clicks, and when true OK gathers targets again before compressing.
     */
    private static boolean applyToAll = false;

    public CompressPictureDialog(emo.system.AppContext2 app, Frame owner, ISolidObject[] targets) {
        super(owner, true);
        this.app = app;
        this.targets = targets;
        buildUI();
    }

    protected CompressPictureDialog(emo.system.AppContext2 app, Dialog owner, ISolidObject[] targets) {
        super(owner, true);
        this.app = app;
        this.targets = targets;
        buildUI();
    }

    private void buildUI() {
        // hasSelection ends true only when targets is non-null and every element has object type
        // 0. The loop runs from the last element and stops at the first other type. An empty array
        // leaves it true.
        boolean hasSelection = (targets != null);
        if (hasSelection) {
            for (int i = targets.length; i > 0 & hasSelection;) {
                ISolidObject po = targets[--i];
                if (po.getObjectType() != 0) {
                    hasSelection = false;
                }
            }
        }
        setTitle("压缩图片");
        ETitle label = new ETitle("应用于", UIConstants.DPIAdjust(200));
        label.added(panel, UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(6));
        selectedPicsRadio = new ERadioButton("选中的图片(S)", hasSelection, 'S');
        selectedPicsRadio.added(panel, UIConstants.DPIAdjust(24), label.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.rowGap);
        // Without a usable selection the radio is also disabled, so the user cannot switch back to
        // it.
        selectedPicsRadio.setEnabled(hasSelection);
        selectedPicsRadio.addActionListener(this);
        allPicsRadio = new ERadioButton("文档中的所有图片(A)", !hasSelection, 'A');
        allPicsRadio.added(panel, UIConstants.DPIAdjust(24), selectedPicsRadio.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.rowGap);
        allPicsRadio.addActionListener(this);
        applyToAll = !hasSelection;
        scopeGroup = new EButtonGroup(new ERadioButton[] {selectedPicsRadio, allPicsRadio}, this, this);

        label = new ETitle("选项", UIConstants.DPIAdjust(200));
        label.added(panel, UIConstants.DPIAdjust(6), allPicsRadio.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.rowGap);
        compressCheck = new ECheckBox("压缩(C)", true, 'C');
        compressCheck.added(panel, UIConstants.DPIAdjust(24), label.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.rowGap);
        compressCheck.addActionListener(this);
        cropRemoveCheck = new ECheckBox("删除图片的裁剪区域(D)", true, 'D');
        cropRemoveCheck.added(panel, UIConstants.DPIAdjust(24), compressCheck.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.rowGap);
        cropRemoveCheck.addActionListener(this);

        ok = new EButton("确定", panel, UIConstants.DPIAdjust(60), cropRemoveCheck.getY() + LayoutMetrics.rowHeight
                + LayoutMetrics.buttonGap * 2, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, ok.getX() + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap,
                ok.getY(), this);
        cancel.addActionListener(this);
        savedPosition = init(savedPosition, UIConstants.DPIAdjust(218), ok.getY() + LayoutMetrics.buttonHeight + 3);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            if (applyToAll) {
                collectTargets();
            }
            // The prompt runs only while the option is on; choosing Apply with don't-ask-again
            // ticked turns it off for later runs.
            if (app.getOptions().isCompressPromptEnabled()) {
                CompressConfirmDialog dialog = new CompressConfirmDialog(this);
                dialog.show();
                int choice = dialog.getChoice();
                // Choice 0 means the confirmation closed without Apply, so nothing changes and
                // this dialog stays open.
                if (choice == 0)
                    return;
                if (choice == 1) {
                    app.getOptions().setCompressPromptEnabled(false);
                }
            }
            // Positions matter: 0 crop removal, 1 compress, 2 selected scope, 3 all scope;
            // applyCompress reads them by index.
            boolean[] frames = new boolean[4];
            frames[0] = cropRemoveCheck.isSelected();
            frames[1] = compressCheck.isSelected();
            frames[2] = selectedPicsRadio.isSelected();
            frames[3] = allPicsRadio.isSelected();
            confirmed = true;
            // confirmed is set before closing, and clipChanged is read only after applyCompress
            // has had the chance to set it.
            close();
            applyCompress(frames);
            if (clipChanged) {
                app.getMediator().pictureClip();
                app.getMediator().getView().setPictureClip(true);
            }

        } else if (source == compressCheck || source == cropRemoveCheck) {
            // OK stays enabled while at least one option is ticked; with both cleared there is
            // nothing to apply.
            ok.setEnabled(compressCheck.isSelected() | cropRemoveCheck.isSelected());
        } else if (source == cancel) {
            close();
        } else if (source == allPicsRadio) {
            // Choosing all pictures replaces targets right away, provided at least one object is
            // found.
            collectTargets();
        }
    }

    /**
     * Gathers objects by app type. Type 1 walks every paragraph anchor of the active text editor
     * and keeps picture objects. Type 2 takes content objects from every slide, and type 0 from
     * the active sheet's current selection. targets is replaced only when something was found, so
     * an empty result keeps the earlier array.
     */
    private void collectTargets() {
        int appType = app.getAppType();
        ArrayList<ISolidObject> pictureObjs = new ArrayList<ISolidObject>();
        if (appType == 1) {
            TextEditor te = EditorHelper.getActiveEditor(app);
            int paraCount = LayoutUtils.getParagraphCount(te);
            for (int i = 0; i < paraCount; i++) {
                Anchor an = LayoutUtils.getAnchor(te, i, false);
                if (an != null) {
                    List list = an.getItems();
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            ItemNode smAn = (ItemNode) list.get(j);
                            Object obj = smAn.getData();
                            // A JalsaLio shape contributes its picture children; the shape itself
                            // is still tested below as an ISolidObject.
                            if (obj instanceof JalsaLioShape) {
                                JalsaLioShape sa = ((JalsaLioShape) obj);
                                ISolidObject[] children = sa.getDirectChild();
                                for (ISolidObject child : children) {
                                    SolidContentInterface smc = child.getDataByPointer();
                                    if (smc != null && smc instanceof PictureObject) {
                                        pictureObjs.add(child);
                                    }
                                }
                            }

                            if (obj instanceof ISolidObject) {
                                ISolidObject so = (ISolidObject) obj;
                                SolidContentInterface imgc = so.getDataByPointer();
                                if (imgc != null && imgc instanceof PictureObject) {
                                    pictureObjs.add(so);
                                }
                            }
                        }
                    }
                }
            }

        } else if (appType == 2) {
            DocumentModel docInfoPro = ((SlideEditorPanel) app.getEditor()).getDocument();
            ISolidObject[] objs = null;
            for (int i = 0, pC = docInfoPro.getSlideCount(); i < pC; i++) {
                objs = AttLibUtil.getContentObjects(docInfoPro.getSlide(i).getChildren());
                int count = objs != null ? objs.length : 0;
                for(int span=0;span<count;span++){
                	// add(span, ...) inserts at position span, so each slide's objects go ahead of
                	// earlier slides' objects while keeping their own order: slide 0 [a, b] then
                	// slide 1 [c] gives [c, a, b].
                	pictureObjs.add(span,objs[span]);
                }
            }
        } else if (appType == 0) {
            ISolidObject[] objs = AttLibUtil.getContentObjects(app.getMainControl().getActiveBook().getActiveSheet()
                    .getDrawingLayer().getSelectionModel().getCurrentObjects());
            int count=objs!=null?objs.length:0;
            for(int span=0;span<count;span++){
            	// The list starts empty here, so inserting at span keeps the order of objs.
            	pictureObjs.add(span,objs[span]);
            }
        }

        if (pictureObjs.size() > 0) {
            targets = pictureObjs.toArray(new ISolidObject[pictureObjs.size()]);
        }
    }

    @Override
	public void selected(EButtonGroup group, int index) {

    }

    /**
     * With both options ticked mode is 3; crop removal alone gives 2 and compression alone gives
     * 1.
     */
    private void applyCompress(boolean[] frames) {
        // bit 0: compress, bit 1: remove cropped areas
        int mode = (frames[1] ? 1 : 0)
                | (frames[0] ? 2 : 0);
        // Objects are edited one by one when the selected scope is chosen, or when all pictures is
        // chosen in a document app; every other case goes through PictureFormat.compressPictures.
        if (frames[2] || (frames[3] && EditorHelper.isDocumentApp(app.getAppType()))) {
            IShapeMediator eng = app.getMediator();
            // Every per-picture change is recorded into this group edit, which is ended and
            // reported once after the loop as a single undoable edit.
            GroupEdit cm = new BarcodeEditCommand(eng, targets, targets);
            // A null targets array gives zero iterations, so only the empty group edit is ended
            // and reported.
            int count = targets == null ? 0 : targets.length;
            for (int span = 0; span < count; span++) {
                ISolidObject so = targets[span];
                // A cropped target marks clipChanged, turns the view's picture clip off and fires
                // a selection event for the first target and the mediator's picture. A crop edit
                // is built only in app type 1 for layout type 6 when both objects exist.
                if (ShapeUtils.hasCropArea(eng.getView(), so)) {
                    IShapeMediator e = app.getMediator();
                    ISolidObject pic = e.getPicObj();
                    if (pic != null && so != null && e.getAppType() == 1
                            && so.getLayoutType() == 6) {
                        CropHelper.buildCropEdit(so, pic);
                    }
                    clipChanged = true;
                    eng.getView().setPictureClip(false);
                    eng.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(eng.getView(), new ISolidObject[]{targets[0],pic}, true));
                }
                // Only type 0 objects with content are re-saved. Their content is cast to
                // PictureObject and saved at the object's current width and height with the mode
                // bits.
                if (so.getObjectType() == 0 && so.getDataByPointer() != null) {
                    PictureObject smc = (PictureObject) so.getDataByPointer();
                    smc.saveCroppedImage(mode, so.getWidth(), so.getHeight(), cm);
                }
            }
            cm.end();
            eng.fireUndoableEditUpdate(cm, "压缩图片");
        } else {
            Object image;
            // Editor type 0 passes the result of action 52 as is; other editors pass a copy of the
            // DoorData that action 15 returns.
            if (app.editorType == 0) {
                image = app.getEditor().doAction(52, null);
            } else {
                image = ((DoorData) app.getEditor().doAction(15, null)).copy();
            }
            PictureFormat.compressPictures(app, image, mode);
        }
    }

    /**
     * True only after OK got past any confirmation prompt; Cancel or closing leaves it false.
     */
    protected boolean isConfirmed() {
        return confirmed;
    }
}
