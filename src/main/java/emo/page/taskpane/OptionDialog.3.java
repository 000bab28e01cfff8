package emo.page.taskpane;

import static ui.DialogMetrics.FIELD_HEIGHT;
import static ui.DialogMetrics.INDENT;
import static ui.DialogMetrics.ROW_GAP;
import static ui.DialogMetrics.ROW_HEIGHT;
import static ui.DialogMetrics.SECTION_GAP;
import static ui.sizes.FieldWidths.COMBO_WIDTH;
import static ui.sizes.FieldWidths.SPINNER_WIDTH;
import static ui.sizes.ShortFieldWidths.SHORT_SPINNER_WIDTH;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETitle;
import emo.interfaces.graphics.ISolidObject;
import app.media.MediaObject;
import app.media.CdMediaObject;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioUtil;
import app.player.view.MediaTextUtil;
import app.animation.effect.EffectOptionsMenu;
import app.res.strings.pres.ActionCommands;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;

public final class OptionDialog
extends EDialog
implements ActionListener,
ChangeListener,
EButtonGroupListener,
KeyListener,
FocusListener {
    private int dialogType;
    private ETabbedPane tabbedPane;
    private EPanel generalPanel;
    private EPanel timingPanel;
    private EPanel headerPanel;
    private EPanel contentPanel;
    private int dialogWidth;
    private int dialogHeight;
    private int lineSpacing;
    private FontMetrics fontMetrics;
    private ELabel titleLabel;
    private ELabel captionLabel2;
    private ETitle captionTitle;
    private ELabel delayTitleLabel;
    private AnimationPreviewController animationChooser;
    private int comboWidth;
    private ELabel afterPlayLabel;
    private AfterPlayComboBox afterPlayCombo;
    private ELabel motionTextLabel;
    private EComboBox motionTextCombo;
    private ESpinner delaySpinner;
    private ELabel delayLabel;
    private ELabel captionLabel;
    private ECheckBox autoCheck;
    private boolean compactLayout;
    private EPanel alignPanel;
    private EPanel leftPanel;
    private EPanel cutPanel;
    private ELabel leftLabel;
    private ETitle leftTitle;
    private EPanel centerPanel;
    private ELabel centerLabel;
    private ETitle centerTitle;
    private ELabel bottomLabel;
    private ELabel cutSelectLabel;
    private ETitle cutTitle;
    private ELabel fadeUnitLabel;
    private ESpinner fadeSpinner;
    private ELabel endLabel;
    private ESpinner endSpinner;
    private boolean hasEffect;
    private SheetModel document;
    private AnimationEffect animation;
    private int animationType;
    private int animationIndex;
    private ELabel focusLabel;
    private boolean isPlainEffect;
    private AnimationEffect[] effectItems;
    private ISolidObject[] selectedObjects;
    private int selectionCount;
    private boolean isMissingObject;
    private ECheckBox fillCheck;
    private ECheckBox fadeCheck;
    private MediaObject settings;
    private Vector animList;
    private ELabel bodyLabel;
    private int cutCount;
    private EPanel buttonPanel;
    private ETitle buttonTitle;
    private LayoutChoicePanel colorSelection;
    private boolean isJalsaLioSelection;
    private boolean applyPending;
    private EPanel extraOptionsPanel;
    private ELabel extraLabel;
    private EComboBox extraCombo;
    private ECheckBox extraCheck;
    private String layoutName;

    /**
     * Builds the sound, after-play and text-animation rows of the effects content panel.
     * animationChooser must exist before buildKeyPointTab runs, because that method aligns its
     * panel with the chooser's x position.
     */
    private void buildEffectsTab() {
        this.captionLabel2 = new ELabel("\u589e\u5f3a");
        this.delayTitleLabel = new ELabel("\u58f0\u97f3(S):", 'S');
        String[] arrstring = this.document.getApplication().getEffectNames();
        this.animationChooser = new AnimationPreviewController(this.document.getApplication().getCurrentIndex(), COMBO_WIDTH, this, arrstring);
        this.captionLabel2.added(this.contentPanel, 0, 0);
        int n2 = this.fontMetrics.stringWidth("\u589e\u5f3a");
        this.captionTitle = new ETitle("", this.dialogWidth - n2 - INDENT * 3);
        this.captionTitle.added(this.contentPanel, n2 + INDENT, 0);
        this.animationChooser.added(this.contentPanel, INDENT, ROW_HEIGHT, this.delayTitleLabel, this.comboWidth, this);
        if (this.dialogType >= 2 && this.animationType == 4 && this.animationIndex == 0) {
            this.animationChooser.setEnabled(false);
        }
        // Map the stored sound index onto the entries of the sound combo.
        try {
            int n3;
            // The first two combo entries take sound indexes 0 and 1 directly. Built-in indexes
            // from 2 upward are shifted past the n3 names. Custom sounds follow index 2 in reverse
            // order. For example, with n3 = 5, sound index 2 selects 7, custom index 0 selects 6,
            // and custom index 4 selects 2. When both indexes are set, or neither is, the
            // selection is left unchanged.
            if (arrstring != null) {
                n3 = arrstring.length;
                if (this.animation.getCustomSoundIndex() == -1 && this.animation.getSoundIndex() != -1) {
                    n2 = this.animation.getSoundIndex();
                    if (n2 >= 0 && n2 < 2) {
                        this.animationChooser.setSelectedIndex(n2);
                    } else if (n2 >= 2) {
                        this.animationChooser.setSelectedIndex(n2 + n3);
                    }
                } else if (this.animation.getSoundIndex() == -1 && this.animation.getCustomSoundIndex() != -1) {
                    this.animationChooser.setSelectedIndex(n3 - 1 - this.animation.getCustomSoundIndex() + 2);
                }
            } else {
                // Without a name list the sound index is capped at 20.
                this.animationChooser.setSelectedIndex(this.animation.getSoundIndex() > 20 ? 20 : this.animation.getSoundIndex());
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.afterPlayLabel = new ELabel("\u52a8\u753b\u64ad\u653e\u540e(A):", 'A');
        this.afterPlayCombo = new AfterPlayComboBox(COMBO_WIDTH, false);
        this.afterPlayCombo.initItems(this.document.getGroupNames(), this.document.getGroupIcons());
        n2 = this.animation.getLoopType();
        // When the loop type is -32768 the combo shows no selection. Types 0 and 1 select an entry
        // from the frame color and anchor id. Any other type still sets the play mode but selects
        // no entry.
        if (n2 != -32768) {
            int n4 = this.animation.getAnchorId();
            if (n2 == 0) {
                // When the frame color is -32768 and there is no anchor id (negative), there is
                // nothing to select.
                if (this.animation.getFrameColor() == -32768 && n4 < 0) {
                    this.afterPlayCombo.clearSelected();
                } else {
                    this.afterPlayCombo.selectEntry(ColorUtil.toColor(this.animation.getFrameColor()), n4, this.animation.getOutlinePaint());
                }
            } else if (n2 == 1) {
                if (this.animation.getFrameColor() == -32768 && n4 < 0) {
                    this.afterPlayCombo.clearSelected();
                } else {
                    this.afterPlayCombo.selectEntry(ColorUtil.toColor(this.animation.getFrameColor()), this.animation.getAnchorId(), this.animation.getOutlinePaint());
                }
            }
            this.afterPlayCombo.setPlayMode(n2);
        } else {
            this.afterPlayCombo.clearSelected();
        }
        this.afterPlayCombo.added(this.contentPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP, this.afterPlayLabel, this.comboWidth, this);
        // With several effects selected, the after-play combo is disabled if any of them has
        // effect type 2. With a single effect it depends on animationType alone.
        if (this.selectionCount > 1) {
            boolean bl2 = false;
            for (int i2 = 0; i2 < this.selectionCount; ++i2) {
                if (this.effectItems[i2].getEffectType() != 2) continue;
                bl2 = true;
                break;
            }
            this.afterPlayCombo.setEnabled(!bl2);
        } else {
            this.afterPlayCombo.setEnabled(this.animationType != 2);
        }
        this.motionTextLabel = new ELabel("\u52a8\u753b\u6587\u672c(X):", 'X');
        this.motionTextCombo = new EComboBox(ActionCommands.TEXT_UNITS, COMBO_WIDTH);
        this.motionTextCombo.added(this.contentPanel, INDENT, ROW_HEIGHT * 3 + ROW_GAP * 2, this.motionTextLabel, this.comboWidth, this);
        this.motionTextCombo.addActionListener(this);
        // -1 leaves the text-unit combo empty when the split mode is -32768.
        this.motionTextCombo.setSelectedIndex(this.animation.getSplitMode() != -32768 ? this.animation.getSplitMode() : -1);
        this.delaySpinner = new ESpinner(10.0, 1.0, SHORT_SPINNER_WIDTH, 2, null, this);
        this.delaySpinner.added(this.contentPanel, INDENT * 2 + this.comboWidth + COMBO_WIDTH, ROW_HEIGHT * 3 + ROW_GAP * 2, null, -1, this);
        // Bounds the delay between 0.0 and 1024.0.
        this.delaySpinner.setLimit(0.0, 1024.0, true, false, 10.0);
        if (this.animation.getAttr(16151) != -32768) {
            this.delaySpinner.setValue(this.animation.getScalePercent());
        } else {
            this.delaySpinner.getEditor().setText("");
        }
        this.delaySpinner.getEditor().addKeyListener(this);
        this.delayLabel = new ELabel("%\u5ef6\u8fdf(D)", 'D');
        this.delayLabel.added(this.contentPanel, INDENT * 3 + this.comboWidth + COMBO_WIDTH + SHORT_SPINNER_WIDTH, ROW_HEIGHT * 3 + ROW_GAP * 2);
        this.delayLabel.setLabelFor(this.delaySpinner);
        // Split mode 0 disables the delay spinner and its label. Any other mode enables them.
        if (this.animation.getSplitMode() != -32768) {
            this.setDelayEnabled(this.animation.getSplitMode());
        }
        // These checks run after setDelayEnabled, so they override it. With several effects
        // selected, one of effect type 4, or a plain or JalsaLio selection, locks the text
        // controls. Plain and JalsaLio also force the first text unit.
        if (this.selectionCount > 1) {
            boolean bl3 = false;
            for (int i3 = 0; i3 < this.selectionCount; ++i3) {
                if (this.effectItems[i3].getEffectType() != 4) continue;
                bl3 = true;
                break;
            }
            if (bl3 || this.isPlainEffect || this.isJalsaLioSelection) {
                if (this.isPlainEffect || this.isJalsaLioSelection) {
                    this.motionTextCombo.setSelectedIndex(0);
                }
                this.motionTextCombo.setEnabled(false);
                this.delaySpinner.setEnabled(false);
                this.delayLabel.setEnabled(false);
            }
            if (this.animation.getSplitMode() == -32768) {
                this.delaySpinner.setEnabled(false);
                this.delayLabel.setEnabled(false);
            }
        } else if (this.isPlainEffect || this.dialogType >= 2 || this.isJalsaLioSelection) {
            this.motionTextCombo.setEnabled(false);
            this.delaySpinner.setEnabled(false);
            this.delayLabel.setEnabled(false);
        }
        // For dialog types 2 and above with animation type 4, the sound chooser is always
        // disabled. The after-play combo is disabled only when animationIndex is not 0.
        if (this.dialogType >= 2 && this.animationType == 4) {
            if (this.animationIndex != 0) {
                this.afterPlayCombo.setEnabled(false);
            }
            this.animationChooser.setEnabled(false);
        }
    }

    /**
     * Places the key-point panel at a vertical offset that depends on the layout, so it sits below
     * whichever header and content rows are present. Requires buildEffectsTab to have run first.
     */
    private void buildKeyPointTab() {
        this.focusLabel = new ELabel("\u52a8\u753b\u53c2\u8003\u70b9(P):", 'P');
        this.buttonPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4);
        this.focusLabel.added(this.buttonPanel, 0, 0);
        this.focusLabel.addFocusListener(this);
        int n2 = this.fontMetrics.stringWidth("\u52a8\u753b\u53c2\u8003\u70b9(P):");
        this.buttonTitle = new ETitle("", this.dialogWidth - n2 - INDENT * 3);
        this.buttonTitle.added(this.buttonPanel, n2 + INDENT, 0);
        if (this.compactLayout) {
            this.buttonPanel.added(this.generalPanel, INDENT, 9 * ROW_HEIGHT);
        } else if (this.hasEffect) {
            this.buttonPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 6 + SECTION_GAP);
        } else {
            this.buttonPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + SECTION_GAP);
        }
        this.colorSelection = new LayoutChoicePanel(this);
        this.colorSelection.setSelectedIndex(this.animation.getAnchorType());
        this.focusLabel.setLabelFor(this.colorSelection);
        this.colorSelection.added(this.buttonPanel, this.animationChooser.getX(), ROW_HEIGHT);
        this.buttonPanel.addFocusListener(this);
    }

    /**
     * Null checks let this run before the delay controls exist. A null label skips both updates.
     */
    private void setDelayEnabled(int n2) {
        if (this.delayLabel != null) {
            if (this.delaySpinner != null) {
                this.delaySpinner.setEnabled(n2 != 0);
            }
            this.delayLabel.setEnabled(n2 != 0);
        }
    }

    /**
     * The third tab appears only for a missing object or dialog types 2, 3 and 4. Otherwise
     * alignPanel is created but never shown.
     */
    private void buildTabs() {
        if (this.compactLayout) {
            this.buildCompactTabs();
        } else {
            this.tabbedPane.add("\u6548\u679c", this.generalPanel);
            this.tabbedPane.add("\u8ba1\u65f6", this.timingPanel);
            this.alignPanel = new EPanel();
            if (this.isMissingObject) {
                this.tabbedPane.add("\u5a92\u4f53\u8bbe\u7f6e", this.alignPanel);
            } else if (this.dialogType == 3) {
                this.tabbedPane.add("\u7535\u5f71\u8bbe\u7f6e", this.alignPanel);
            } else if (this.dialogType == 2 || this.dialogType == 4) {
                this.tabbedPane.add("\u58f0\u97f3\u8bbe\u7f6e", this.alignPanel);
            }
            EBeanUtilities.added(this.tabbedPane, this.panel, 0, 0, this.dialogWidth, this.dialogHeight);
            if (this.hasEffect) {
                this.headerPanel.added(this.generalPanel, INDENT, 0);
                this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP);
                // The content panel starts exactly at the header panel's height (four rows plus
                // one gap), so the two stack without overlap.
                this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + ROW_GAP);
                this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 4 - ROW_GAP);
            } else {
                this.contentPanel.added(this.generalPanel, INDENT, 0);
                this.contentPanel.setSize(this.dialogWidth, this.dialogHeight);
            }
            this.computeLayout();
            this.buildPlayTab();
            // leftPanel and cutPanel are created in buildPlayTab, so these calls must stay after
            // it. For type 4, leftPanel starts at ROW_HEIGHT * 3 + ROW_GAP, which is the cut
            // panel's own height.
            if (this.dialogType == 2 || this.dialogType == 3) {
                this.leftPanel.added(this.alignPanel, INDENT, 0);
            } else if (this.dialogType == 4) {
                this.cutPanel.added(this.alignPanel, INDENT, 0);
                this.leftPanel.added(this.alignPanel, INDENT, ROW_HEIGHT * 3 + ROW_GAP);
            }
        }
    }

    /**
     * Fills the play-options, information and, for dialog type 4, track-range panels from the
     * media data of the first selected object. With no selection, that object is looked up by the
     * animation's id.
     */
    private void buildPlayTab() {
        boolean bl2 = false;
        boolean bl3 = false;
        int n2 = 0;
        ISolidObject[] arriSolidObject = this.document.getApplication().getSelectionModel().getSelectedObjects();
        ISolidObject iSolidObject = null;
        if (this.selectionCount < 1) {
            iSolidObject = this.document.findChildById(this.animation.getFlagBits16384());
        } else {
            iSolidObject = this.selectedObjects[0];
        }
        this.settings = this.getAnimationData(iSolidObject);
        // bl2 and bl3 become true when the selected objects disagree on auto start or embedded.
        // Objects without media data are skipped. The flags are passed to the matching check
        // boxes.
        if (this.selectionCount > 1 && this.settings != null) {
            MediaObject mediaObject;
            for (n2 = 0; n2 < this.selectionCount; ++n2) {
                mediaObject = this.getAnimationData(this.selectedObjects[n2]);
                if (mediaObject == null) continue;
                if (!bl2 && this.settings.isAutoStart() != mediaObject.isAutoStart()) {
                    bl2 = true;
                }
                if (bl3 || this.settings.isEmbedded() == mediaObject.isEmbedded()) continue;
                bl3 = true;
            }
        }
        this.leftPanel = new EPanel();
        // Types 2 and 4 need one row less than type 3, which adds a second check box.
        if (this.dialogType == 2 || this.dialogType == 4) {
            this.leftPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP * 2);
        } else {
            this.leftPanel.setSize(this.dialogWidth, ROW_HEIGHT * 5 + ROW_GAP * 2);
        }
        this.leftLabel = new ELabel("\u64ad\u653e\u9009\u9879");
        this.leftLabel.added(this.leftPanel, 0, 0);
        int n3 = this.fontMetrics.stringWidth("\u64ad\u653e\u9009\u9879");
        this.leftTitle = new ETitle("", this.dialogWidth - n3 - INDENT * 3);
        this.leftTitle.added(this.leftPanel, n3 + INDENT, 0);
        this.fillCheck = new ECheckBox("\u5faa\u73af\u64ad\u653e\u76f4\u5230\u505c\u6b62(L)", this.settings != null && this.settings.isAutoStart(), 'L', this, this, bl2);
        this.fillCheck.added(this.leftPanel, INDENT, ROW_HEIGHT + ROW_GAP);
        this.fillCheck.addActionListener(this);
        if (this.dialogType == 3) {
            this.fadeCheck = new ECheckBox("\u5f71\u7247\u64ad\u5b8c\u8fd4\u56de\u5f00\u5934(R)", this.settings != null && this.settings.isEmbedded(), 'R', this, this, bl3);
            this.fadeCheck.added(this.leftPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP);
            this.fadeCheck.addActionListener(this);
            this.autoCheck.addActionListener(this);
        }
        this.centerPanel = new EPanel();
        this.centerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 2);
        this.centerLabel = new ELabel("\u4fe1\u606f");
        this.centerLabel.added(this.centerPanel, 0, 0);
        n3 = this.fontMetrics.stringWidth("\u4fe1\u606f");
        this.centerTitle = new ETitle("", this.dialogWidth - n3 - INDENT * 3);
        this.centerTitle.added(this.centerPanel, n3 + INDENT, 0);
        String string = "";
        String string2 = "";
        // Keeps only the part after the last '/', so "a/b/song.wav" shows as "song.wav".
        if (this.settings != null && (string = this.settings.getFilePath()) != null) {
            string2 = string.lastIndexOf(47) != -1 ? string.substring(string.lastIndexOf(47) + 1) : string;
        }
        String string3 = "";
        if (string2 != null) {
            // The file name is left blank when several objects are selected both here and in the
            // selection model.
            string3 = this.selectionCount > 1 && arriSolidObject.length > 1 ? "" : MediaTextUtil.abbreviatePath(string2);
        } else {
            string3 = "[CD \u4e50\u66f2]";
        }
        this.bottomLabel = new ELabel("\u6587\u4ef6: ".trim());
        this.bottomLabel.added(this.centerPanel, INDENT, ROW_HEIGHT);
        ELabel eLabel = new ELabel(string3);
        n2 = this.fontMetrics.stringWidth("\u6587\u4ef6: ");
        eLabel.added(this.centerPanel, INDENT + n2, ROW_HEIGHT);
        // The information block sits below the check boxes. For type 3 it moves one row lower to
        // clear the extra check box.
        if (this.dialogType == 2 || this.dialogType == 4) {
            this.centerPanel.added(this.leftPanel, 0, ROW_HEIGHT * 2 + ROW_GAP * 2);
        } else if (this.dialogType == 3) {
            this.centerPanel.added(this.leftPanel, 0, ROW_HEIGHT * 3 + ROW_GAP * 2);
        }
        if (this.dialogType == 4) {
            // cutCount keeps its previous value unless the media is a CdMediaObject.
            if (this.settings != null && this.settings instanceof CdMediaObject) {
                this.cutCount = ((CdMediaObject)this.settings).getTrackCount();
            }
            this.cutPanel = new EPanel();
            this.cutPanel.setSize(this.dialogWidth, ROW_HEIGHT * 3 + ROW_GAP);
            this.cutSelectLabel = new ELabel("\u526a\u8f91\u9009\u62e9(S):", 'S');
            this.cutSelectLabel.added(this.cutPanel, 0, 0);
            int n4 = this.fontMetrics.stringWidth("\u526a\u8f91\u9009\u62e9(S):");
            this.cutTitle = new ETitle("", this.dialogWidth - n4 - INDENT * 3);
            this.cutTitle.added(this.cutPanel, n4 + INDENT, 0);
            this.fadeUnitLabel = new ELabel("\u5f00\u59cb\u66f2\u76ee(T):", 'T');
            n2 = this.fontMetrics.stringWidth("\u5f00\u59cb\u66f2\u76ee(T):") + INDENT;
            n3 = this.fontMetrics.stringWidth("\u7ed3\u675f\u66f2\u76ee(N):") + INDENT;
            // Both spinner labels share the wider of the two widths.
            int n5 = n2 >= n3 ? n2 : n3;
            this.fadeSpinner = new ESpinner(1.0, 1.0, SPINNER_WIDTH, 0, null, this);
            this.fadeSpinner.added(this.cutPanel, INDENT, ROW_HEIGHT, this.fadeUnitLabel, n5, this);
            // Both spinners are limited to 1..cutCount. The start spinner defaults to 1 and the
            // end spinner to cutCount, so 12 tracks gives 1 to 12.
            this.fadeSpinner.setLimit(1.0, this.cutCount, true, false, 1.0);
            this.fadeSpinner.getEditor().addKeyListener(this);
            this.fadeSpinner.addChangeListener(this);
            this.cutSelectLabel.setLabelFor(this.fadeSpinner);
            this.endLabel = new ELabel("\u7ed3\u675f\u66f2\u76ee(N):", 'N');
            this.endSpinner = new ESpinner(this.cutCount, 1.0, SPINNER_WIDTH, 0, null, this);
            this.endSpinner.added(this.cutPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP, this.endLabel, n5, this);
            this.endSpinner.setLimit(1.0, this.cutCount, true, false, this.cutCount);
            this.endSpinner.getEditor().addKeyListener(this);
            this.endSpinner.addChangeListener(this);
            // Without media data, both editors are blanked rather than showing the defaults.
            if (this.settings != null) {
                this.fadeSpinner.setValue(this.settings.getCropX());
                this.endSpinner.setValue(this.settings.getCropY());
            } else {
                this.fadeSpinner.getEditor().setText("");
                this.endSpinner.getEditor().setText("");
            }
        }
    }

    /**
     * Adds the effect and timing tabs, lays out the header and content panels, and adds the
     * JalsaLio tab when applyPending is set. The tabbed pane is attached to the dialog last, after
     * all its tabs exist.
     */
    private void buildCompactTabs() {
        this.tabbedPane.add("\u6548\u679c", this.generalPanel);
        this.tabbedPane.add("\u8ba1\u65f6", this.timingPanel);
        if (this.compactLayout) {
            this.headerPanel.added(this.generalPanel, INDENT, 0);
            // The content panel starts one ROW_GAP below the header's height (four rows plus two
            // gaps).
            this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP * 2);
            this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + ROW_GAP * 3);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 4 - ROW_GAP * 2);
        } else if (this.hasEffect) {
            this.headerPanel.added(this.generalPanel, INDENT, 0);
            this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 2 + SECTION_GAP);
            this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 2);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 2 - SECTION_GAP);
        } else {
            this.contentPanel.added(this.generalPanel, INDENT, 0);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 2 - SECTION_GAP);
        }
        this.computeLayout();
        if (this.applyPending) {
            this.extraOptionsPanel = new EPanel();
            this.tabbedPane.add("JalsaLio \u52a8\u753b", this.extraOptionsPanel);
            this.extraLabel = new ELabel("\u7ec4\u5408\u56fe\u5f62(G):", 'G');
            int n2 = this.fontMetrics.stringWidth("\u7ec4\u5408\u56fe\u5f62(G):");
            this.extraCombo = new EComboBox(this.buildEffectOptions(), this.dialogWidth - n2 - INDENT * 3);
            this.extraCombo.added(this.extraOptionsPanel, INDENT, ROW_GAP, this.extraLabel, n2 + INDENT, this);
            int n3 = this.animation.getStepCount();
            // A step count of -32768 leaves the grouping combo empty. -1 means the grouping is
            // derived here. Any other value is used directly. The result indexes GROUPINGS.
            if (n3 != -32768) {
                if (n3 == -1) {
                    // For animation type 1, these animation indexes always use grouping 1.
                    if (this.animationType == 1 && (this.animationIndex == 1 || this.animationIndex == 2 || this.animationIndex == 9 || this.animationIndex == 12 || this.animationIndex == 15 || this.animationIndex == 19)) {
                        n3 = 1;
                    } else {
                        JalsaLioShape jalsaLioShape = JalsaLioUtil.jalsaLioOf(this.document.findChildById(this.animation.getFlagBits16384()));
                        if (jalsaLioShape != null) {
                            Vector vector = this.collectMatchingItems(this.animation);
                            int n6 = vector.size();
                            int n4 = 0;
                            boolean bl2 = true;
                            for (int n5 = 0; n5 < n6; ++n5) {
                                if (n5 == 0) {
                                    n4 = ((AnimationEffect)vector.get(n5)).getDirection();
                                }
                                int n7 = 0;
                                if (n5 > 0) {
                                    n7 = ((AnimationEffect)vector.get(n5)).getDirection();
                                }
                                if (!bl2) continue;
                                bl2 = n7 == 1;
                            }
                            // The directions of the matching items choose between groupings 1 and
                            // 2.
                            if (n4 == 0 && bl2) {
                                n3 = 1;
                            } else {
                                n3 = 2;
                            }
                            // A single matching item that is the JalsaLio shape itself uses
                            // grouping 0. So does an object without JalsaLio.
                            if (n6 == 1 && this.animation.getFlagBits16384() == jalsaLioShape.getObjectID()) {
                                n3 = 0;
                            }
                        } else {
                            n3 = 0;
                        }
                    }
                }
                this.layoutName = ActionCommands.GROUPINGS[n3];
                this.extraCombo.setSelectedItem(this.layoutName);
            } else {
                this.extraCombo.setSelectedIndex(-1);
            }
            // Reverse order is checked when attribute 16576 is -32768 or its flag is set. The last
            // argument is true only when the attribute is -32768.
            this.extraCheck = new ECheckBox("\u5012\u5e8f(R)", this.animation.getAttr(16576) == -32768 || this.animation.isFlag16576(), 'R', this, this, this.animation.getAttr(16576) == -32768);
            this.extraCheck.added(this.extraOptionsPanel, INDENT, FIELD_HEIGHT + ROW_GAP * 2);
            // Reverse order has no effect on the first grouping, so the box is disabled while that
            // grouping is shown.
            this.extraCheck.setEnabled(!this.extraCombo.getSelectedText().equalsIgnoreCase(ActionCommands.GROUPINGS[0]));
            this.extraCombo.addActionListener(this);
            // The grouping cannot be changed once getOrder2 is not -1 or any effect item is
            // already animated.
            if (this.animation != null && this.animation.getOrder2() != -1 || EffectOptionsMenu.hasAnimatedItem(this.effectItems)) {
                this.extraCombo.setEnabled(false);
            }
        }
        EBeanUtilities.added(this.tabbedPane, this.panel, 0, 0, this.dialogWidth, this.dialogHeight);
    }

}
