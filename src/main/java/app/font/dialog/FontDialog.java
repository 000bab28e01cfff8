/*
 * Builds and runs a tabbed character-format dialog that edits a CharacterStyle held in fontAttrs
 * and passes it to the DocumentController when the user confirms. Every constructor ends in
 * initDialog. initDialog picks a title from dialogType, loads text-effect attributes for some
 * types, builds the buttons and the font and spacing tabs, focuses the current tab, refreshes the
 * preview and shows the dialog unless told not to. Tab pages build their controls lazily, and tab
 * switching and autoCheck keep the user on a page whose fields fail validation. The static
 * activeTab and dialogState outlive one dialog, so the next dialog opens on the last used tab.
 */
package app.font.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.align.ShapeStyleDialog;
import app.align.StyleAttributes;
import app.layout4.JalsaLioUtil;
import ui.LayoutMetrics;
import app.panel.geometry.DialogGeometry;
import app.quaverio.format.util.FormatUtil;
import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.format.presets.PatternFills;
import app.doc.api.control.DocumentController;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FontDialog extends EDialog implements ChangeListener, ActionListener {
    /**
     * When true, initDialog shows the dialog as its last step; when false the caller must show it.
     */
    private boolean showOnCreate;
    private DocumentController control;
    private boolean useColorScheme;
    private boolean hideEffects;
    private ColorPalette colorProvider;
    /**
     * Index array handed to colorProvider's mapping calls and to both pages; it is only meaningful
     * together with colorProvider.
     */
    private int[] colorIndexes;
    /**
     * The style being edited; pages commit into it, it is passed to control.execute, and
     * extraAction sets it to null.
     */
    private CharacterStyle fontAttrs;
    /**
     * Integer mode that decides the title, which buttons exist or are enabled, and which tabs
     * exist; for example 3 and 13 get find/replace titles and 12 a condition title.
     */
    private int dialogType;
    /**
     * Forces the font tab on open and is passed to the font page when it takes focus.
     */
    private boolean lockPage;
    /**
     * For types 3 and 13, selects the find title instead of the replace title.
     */
    private boolean findMode;
    private EButton defaultButton;
    private ETabbedPane tabs;
    private FontFormatPanel fontPage;
    private FontSpacingPanel spacingPage;
    /**
     * True while stateChanged itself resets the selected tab, so the change event that reset fires
     * skips validation and lazy building.
     */
    private boolean updatingTabs;
    /**
     * Static, so every dialog shares it and a new dialog reopens on the tab last used; 0 is the
     * font tab, 1 the spacing tab.
     */
    private static int activeTab;
    private static final long serialVersionUID = 1L;
    /**
     * Static value fed into init and replaced by whatever init returns, so it carries over between
     * dialogs.
     */
    private static int dialogState;
    private int flags;
    private AppContext2 appControl;
    private EButton effectsButton;
    /**
     * Text-effect attributes, loaded only for types 1, 2 and 5 and replaced when the effects
     * dialog is confirmed.
     */
    private StyleAttributes effectAttr;
    /**
     * applyOnSet value captured at start so cancel can put it back.
     */
    private boolean originalState;

    /**
     * Delegates with lockPage false, which in turn uses showOnCreate true and flags -1.
     */
    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control) {
        this(frame, modal, style, type, control, false);
    }

    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control, boolean lockPage) {
        this(frame, modal, style, type, control, lockPage, true);
    }

    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control, boolean lockPage, boolean showOnCreate) {
        this(frame, modal, style, type, control, lockPage, showOnCreate, -1);
    }

    /**
     * Main frame-owned constructor; a null style is replaced by a fresh CharacterStyle(true), and
     * any non-null style must be a CharacterStyle or the cast throws.
     */
    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control, boolean lockPage, boolean showOnCreate, int flags) {
        super(frame, modal);

        this.showOnCreate = true;

        this.dialogType = type;
        this.showOnCreate = showOnCreate;
        this.lockPage = lockPage;

        if (style == null) {
            style = new CharacterStyle(true);
        }

        this.fontAttrs = (CharacterStyle) style;
        this.control = control;
        this.useColorScheme = false;
        this.flags = flags;
        this.initDialog();
    }

    /**
     * Dialog-owned variant; lockPage and findMode keep their default false and flags stays 0.
     */
    public FontDialog(EDialog dialog, boolean modal, Object style, int type, DocumentController control) {
        super(dialog, modal);

        this.showOnCreate = true;

        this.dialogType = type;

        if (style == null) {
            style = new CharacterStyle(true);
        }

        this.fontAttrs = (CharacterStyle) style;
        this.control = control;
        this.useColorScheme = false;
        this.initDialog();
    }

    /**
     * Like the previous constructor, but also records findMode for the find/replace title choice.
     */
    public FontDialog(EDialog dialog, boolean modal, Object style, int type, DocumentController control, boolean findMode) {
        super(dialog, modal);

        this.showOnCreate = true;
        this.findMode = findMode;
        this.dialogType = type;
        if (style == null) {
            style = new CharacterStyle(true);
        }

        this.fontAttrs = (CharacterStyle) style;
        this.control = control;
        this.useColorScheme = false;
        this.initDialog();
    }

    /**
     * Delegates with lockMode 0, which leaves the tabs unlocked.
     */
    public FontDialog(EDialog dialog, boolean modal, Object style, int type, DocumentController control, ColorPalette colorProvider, int[] colorIndexes) {
        this(dialog, modal, style, type, control, colorProvider, 0, colorIndexes);
    }

    /**
     * Palette-aware variant: only lockMode 1 locks the font tab, and useColorScheme makes the font
     * page receive the palette and indexes.
     */
    public FontDialog(EDialog dialog, boolean modal, Object style, int type, DocumentController control, ColorPalette colorProvider, int lockMode, int[] colorIndexes) {
        super(dialog, modal);

        this.showOnCreate = true;

        this.dialogType = type;
        this.lockPage = lockMode == 1;
        this.colorProvider = colorProvider;
        this.colorIndexes = colorIndexes;

        if (style == null) {
            style = new CharacterStyle(true);
        }

        this.fontAttrs = (CharacterStyle) style;
        this.useColorScheme = true;
        this.control = control;
        this.initDialog();
    }

    /**
     * Frame-owned palette variant; style is cast directly and lockMode 1 again means lock to the
     * font tab.
     */
    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control, ColorPalette colorProvider, int lockMode, int[] colorIndexes) {
        super(frame, modal);

        this.showOnCreate = true;
        this.dialogType = type;
        this.lockPage = lockMode == 1;
        this.colorProvider = colorProvider;
        this.colorIndexes = colorIndexes;
        this.fontAttrs = (CharacterStyle) style;
        this.useColorScheme = true;
        this.control = control;
        this.initDialog();
    }

    /**
     * hideEffects disables the default button and makes OK skip executing the style; colorIndexes
     * stays null here.
     */
    public FontDialog(Frame frame, boolean modal, Object style, int type, DocumentController control, ColorPalette colorProvider, boolean hideEffects) {
        super(frame, modal);

        this.showOnCreate = true;
        this.hideEffects = hideEffects;
        this.dialogType = type;
        this.colorProvider = colorProvider;
        this.fontAttrs = (CharacterStyle) style;
        this.useColorScheme = true;
        this.control = control;
        this.initDialog();
    }

    /**
     * Order matters: appControl must be set before anything reads the workspace, effectAttr must
     * be attached before the pages are built, and focus and preview need the pages buildControls
     * creates.
     */
    private void initDialog() {
        // appControl is used unconditionally from here on, so callers supply a non-null control.
        if (this.control != null) {
            this.appControl = this.control.getIMainControl();
        }

        // Records the applyOnSet flag so a cancel can restore both the static value and the
        // workspace setting.
        this.originalState = this.appControl.getWorkspace().getApplyOnSet();
        this.originalState = CharacterStyle.applyOnSet;
        // Types 3 and 13 get a find or replace title by findMode, type 12 a condition title, and
        // every other type the plain font title.
        if (this.dialogType != 3 && this.dialogType != 13) {
            if (this.dialogType == 12) {
                this.setTitle("字体条件");
            } else {
                this.setTitle("字体");
            }
        } else {
            this.setTitle(this.findMode ? "查找字体" : "替换字体");
        }

        // A locked dialog ignores the tab remembered from an earlier dialog.
        if (this.lockPage) {
            activeTab = 0;
        }

        // Effects are loaded only for types 1, 2 and 5, the same types for which the effects
        // button is made visible.
        if (this.effectAttr == null && (this.dialogType == 1 || this.dialogType == 2 || this.dialogType == 5)) {
            this.effectAttr = FormatUtil.getTextEffect(this.appControl);
        }

        // Attached before buildControls so the pages read the effect (possibly null) along with
        // the rest of the style.
        this.fontAttrs.setTextEffect(this.effectAttr);
        this.buildControls();
        // activeTab may have been forced to 0 inside buildControls, so focus follows the tab
        // actually selected.
        if (activeTab == 0) {
            this.fontPage.focusField(this.lockPage);
        } else {
            this.spacingPage.requestInitialFocus();
        }

        this.refreshPreview();
        if (this.showOnCreate) {
            this.show();
        }

    }

    /**
     * Chooses the tab the next dialog opens on; buildControls still falls back to 0 when the
     * spacing tab is missing or disabled.
     */
    public static void setActiveTab(int tab) {
        activeTab = tab;
    }

    private void buildControls() {
        // buttonY is the bottom of the button row; buttons are placed one row height above it and
        // the tabs fill the space above them.
        int buttonY = DialogGeometry.contentHeight + LayoutMetrics.verticalGap + LayoutMetrics.buttonRowHeight;
        int appKind = this.appControl.getWorkspace().getAppType();
        // && binds tighter than ||, so kinds 1, 2, 22 and 17 always get 54 extra scaled pixels,
        // while kind 23 gets them only outside types 10, 11, 12 and 17.
        if (appKind == 1 || appKind == 2 || appKind == 22 || appKind == 17 || appKind == 23 && this.dialogType != 10 && this.dialogType != 11 && this.dialogType != 17 && this.dialogType != 12) {
            buttonY += UIConstants.DPIAdjust(54);
        }

        // Font metrics size the wider buttons to fit their captions.
        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

        // OK and Cancel are right-aligned: Cancel ends at the dialog width and OK sits one button
        // width plus a gap to its left.
        this.ok = new EButton("确定", this.panel, DialogGeometry.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, buttonY - LayoutMetrics.buttonRowHeight, this);
        this.ok.addActionListener(this);

        this.cancel = new EButton("取消", this.panel, DialogGeometry.dialogWidth - LayoutMetrics.buttonWidth, buttonY - LayoutMetrics.buttonRowHeight, this);
        this.cancel.addActionListener(this);

        // Width is the caption width plus a margin on each side, but never narrower than a
        // standard button.
        int w = Math.max(2 * LayoutMetrics.buttonMargin + metrics.stringWidth("设为默认值(D)"), LayoutMetrics.buttonWidth);
        // Type 2 gets no default button, so later code touches defaultButton only on paths that
        // exclude type 2; its mnemonic and x position depend on the UI language.
        if (this.dialogType != 2) {
            this.defaultButton = new EButton("设为默认值(D)", this.appControl.getUiLanguage() == 0 ? '\u6324' : 'D', this.panel, this.appControl.getUiLanguage() == 0 ? Integer.MAX_VALUE : 0, buttonY - LayoutMetrics.buttonRowHeight, w, this);
        }

        if (this.dialogType == 14 || this.dialogType == 0) {
            this.defaultButton.setVisible(false);
        }

        // The listed types, or hideEffects, leave the default button visible but disabled; types
        // 12 and 13 turn it into a clear button with mnemonic R; the rest get the listener but are
        // disabled when the system UI language differs from the app's.
        if (this.dialogType != 3 && this.dialogType != 4 && this.dialogType != 5 && this.dialogType != 16 && this.dialogType != 7 && this.dialogType != 9 && this.dialogType != 10 && this.dialogType != 17 && this.dialogType != 11 && this.dialogType != 15 && this.dialogType != 8 && !this.hideEffects) {
            if (this.dialogType != 12 && this.dialogType != 13) {
                if (this.dialogType != 2) {
                    this.defaultButton.addActionListener(this);
                    if (this.appControl != null && this.appControl.systemUiLanguage != this.appControl.getUiLanguage()) {
                        this.defaultButton.setEnabled(false);
                    }
                }
            } else {
                this.defaultButton.addActionListener(this);
                this.defaultButton.setText("清除(R)");
                this.defaultButton.setMnemonic('R');
            }
        } else {
            this.defaultButton.setEnabled(false);
        }

        // Type 1 also disables the default button when the active document reports cell alignment
        // 4.
        if (this.appControl != null && this.dialogType == 1 && EditorHelper.getCellAlignment(EditorHelper.getActiveEditor(this.appControl).getDocument()) == 4) {
            this.defaultButton.setEnabled(false);
        }

        // With no default button (type 2) the effects button sits at x 0; otherwise UI language 0
        // puts it at x 0 and other languages place it just right of the default button.
        int w_HeGui = Math.max(2 * LayoutMetrics.buttonMargin + metrics.stringWidth("文字效果(E)..."), LayoutMetrics.buttonWidth);
        if (this.dialogType != 2) {
            this.effectsButton = new EButton("文字效果(E)...", 'E', this.panel, this.appControl.getUiLanguage() == 0 ? 0 : w + LayoutMetrics.buttonMargin, buttonY - LayoutMetrics.buttonRowHeight, w_HeGui, this);

        } else {
            this.effectsButton = new EButton("文字效果(E)...", 'E', this.panel, 0, buttonY - LayoutMetrics.buttonRowHeight, w_HeGui, this);
        }


        this.effectsButton.addActionListener(this);
        this.effectsButton.setVisible(this.dialogType == 1 || this.dialogType == 2 || this.dialogType == 5);
        this.tabs = new ETabbedPane();
        this.tabs.setDoubleBuffered(true);
        // The tabs stop 4 pixels above the button row.
        this.tabs.setBounds(0, 0, DialogGeometry.dialogWidth, buttonY - LayoutMetrics.buttonRowHeight - 4);
        this.panel.add(this.tabs);
        // Only palette-aware constructors pass the palette and indexes to the font page.
        if (this.useColorScheme) {
            this.fontPage = new FontFormatPanel(this, this.fontAttrs, this.dialogType, this.colorProvider, this.colorIndexes);
        } else {
            this.fontPage = new FontFormatPanel(this, this.fontAttrs, this.dialogType);
        }

        this.tabs.addTab("字体", this.fontPage);
        // The spacing tab exists except for types 7, 8, 11, 12, 13, 15 and 17; it is then disabled
        // for types 0, 10 and 14 and seeded with the current font size for its kerning text.
        if (this.dialogType != 7 && this.dialogType != 12 && this.dialogType != 13 && this.dialogType != 11 && this.dialogType != 17 && this.dialogType != 8 && this.dialogType != 15) {
            this.spacingPage = new FontSpacingPanel(this, this.fontAttrs, this.dialogType, this.colorProvider, this.colorIndexes);
            this.tabs.addTab("字符间距", this.spacingPage);
            this.tabs.setEnabledAt(this.tabs.indexOfTab("字符间距"), this.dialogType != 0 && this.dialogType != 15 && this.dialogType != 10 && this.dialogType != 14);
            this.tabs.addChangeListener(this);
            this.spacingPage.initKerningText(this.fontAttrs.getFontSize());
        }

        // Without a selectable spacing tab a remembered activeTab of 1 would pick a missing or
        // disabled tab, so it falls back to the font tab.
        if (this.spacingPage == null || this.dialogType == 0 || this.dialogType == 10 || this.dialogType == 14 || this.dialogType == 15 || this.dialogType == 8) {
            activeTab = 0;
        }

        this.tabs.setSelectedIndex(activeTab);
        // Only the selected page is built now; the other is built on first switch.
        this.ensureTabContent(activeTab);
        // The stored state goes in and the returned state replaces it for the next dialog.
        dialogState = this.init(dialogState, DialogGeometry.dialogWidth, buttonY);
    }

    // tab pages build their controls only when first shown
    private void ensureTabContent(int tab) {
        // A page with no child components has not been built yet, which makes repeated calls
        // harmless; indices other than 0 and 1 do nothing.
        if (tab == 0) {
            if (this.fontPage.getComponentCount() == 0) {
                this.fontPage.buildControls();
            }
        } else if (tab == 1) {
            if (this.spacingPage.getComponentCount() == 0) {
                this.spacingPage.initComponents();
            }

        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == this.tabs) {
            // When updatingTabs is set this event came from our own rollback, so validation and
            // building are skipped and only the tab is recorded.
            if (!this.updatingTabs) {
                // stay on the current tab while its input is invalid
                if (activeTab == 0) {
                    // activeTab still holds the old tab at this point, so the rollback reselects
                    // it; the flag stops the event this reselect fires from validating again.
                    if (this.fontPage.isFontNameInvalid() || this.fontPage.isFontSizeInvalid()) {
                        this.updatingTabs = true;
                        this.tabs.setSelectedIndex(activeTab);
                        this.updatingTabs = false;
                        return;
                    }
                } else if (activeTab == 1 && this.spacingPage.getComponentCount() > 0 && (!this.spacingPage.checkValues() || !this.spacingPage.checkKerning())) {
                    this.updatingTabs = true;
                    this.tabs.setSelectedIndex(activeTab);
                    this.updatingTabs = false;
                    return;
                }

                this.ensureTabContent(this.tabs.getSelectedIndex());
            }

            // The preview of the newly shown page is refreshed from fontAttrs; the spacing page
            // also reseeds its kerning text with the current size.
            activeTab = this.tabs.getSelectedIndex();
            if (activeTab == 1) {
                this.spacingPage.initKerningText(this.fontAttrs.getFontSize());
                this.spacingPage.preview.applyCharacterStyle(this.fontAttrs);
            } else {
                this.fontPage.preview.applyCharacterStyle(this.fontAttrs);
            }

        }
    }

    @Override
    protected boolean autoCheck(Component comp) {
        // Either page vetoes with false while its own fields fail validation; all other components
        // defer to the base check.
        if (comp != null && comp == this.fontPage && (((FontFormatPanel) comp).isFontNameInvalid() || ((FontFormatPanel) comp).isFontSizeInvalid())) {
            return false;
        } else if (comp != null && comp == this.spacingPage && (!((FontSpacingPanel) comp).checkValues() || !((FontSpacingPanel) comp).checkKerning())) {
            return false;
        } else {
            return super.autoCheck(comp);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.defaultButton) {
            // Types 12 and 13 treat this as clear: nothing happens if the model has no flag set;
            // otherwise fields, model and flags are reset and the preview shows a default style
            // with every attribute marked and empty font names, leaving the dialog open.
            if (this.dialogType == 12 || this.dialogType == 13) {
                this.fontPage.commitToModel();
                if (!this.fontPage.getModel().hasAnyFlag()) {
                    return;
                }

                this.fontPage.resetFields();
                this.fontPage.getModel().reset();
                this.fontPage.getModel().clearAllFlags();
                CharacterStyle fresh = CharacterStyle.createDefault();
                fresh.markAll();
                fresh.setAsiaFontName("");
                fresh.setLatinFontName("");
                fresh.setComplexFontName("");
                this.fontPage.preview.applyCharacterStyle(fresh);
                this.fontPage.repaint();
                return;
            }

            // Validates only the tab being shown; the other page is committed without checks if it
            // has been built.
            if (activeTab == 0) {
                if (this.fontPage.isFontNameInvalid() || this.fontPage.isFontSizeInvalid()) {
                    return;
                }

                if (this.fontPage.isFontStyleInvalid() || this.fontPage.isUnderlineInvalid()) {
                    return;
                }
            } else if (activeTab == 1 && (!this.spacingPage.checkValues() || !this.spacingPage.checkKerning())) {
                return;
            }

            if (this.fontPage != null && this.fontPage.getComponentCount() > 0) {
                this.fontPage.commitToModel();
            }

            if (this.spacingPage != null && this.spacingPage.getComponentCount() > 0) {
                this.spacingPage.markChanges();
            }

            // Type 1 asks for confirmation first; any result other than 0 leaves the dialog open.
            if (this.dialogType == 1) {
                int result = MessageBox.showConfirm(this, "q50184", "\u202a" + NumberUtils2.getFontDescription(this.appControl.getWorkspace().getAppType(), this.fontAttrs), "");
                if (result != 0) {
                    return;
                }
            }

            // Closes before executing; this path executes with a second flag of 1, whereas OK
            // passes 0.
            this.close();
            this.control.execute(this.fontAttrs, 1, 1);
        } else if (source == this.effectsButton) {
            // Before opening the effects dialog, the effect is seeded from the font page: a
            // spacing of -2 becomes 1, a padding of -2 becomes 0, and the current font color is
            // copied in.
            if (this.fontPage != null && this.fontPage.getComponentCount() > 0) {
                if (this.effectAttr.getSpacing() == -2) {
                    this.effectAttr.setSpacing(1);
                }

                if (this.effectAttr.getPadding() == -2) {
                    this.effectAttr.setPadding(0);
                }

                this.effectAttr.setColor(this.fontPage.getFontColorBox().getColor());
                // Type 2 also copies the color box's scheme and extra values.
                if (this.dialogType == 2) {
                    this.effectAttr.setLevelAndFont(this.fontPage.getFontColorBox().getScheme(), this.fontPage.getFontColorBox().getExtra());
                }
            }

            ShapeStyleDialog dialog = new ShapeStyleDialog(this.appControl, this.effectAttr);
            dialog.show();
            // Only a confirmed effects dialog replaces effectAttr and attaches it to the style;
            // the preview is refreshed so the font color follows the new effect.
            if (dialog.isConfirmed()) {
                this.effectAttr = dialog.getStyleSource();
                if (this.effectsButton.isEnabled() && this.effectAttr != null) {
                    this.fontAttrs.setTextEffect(this.effectAttr);
                }

                this.refreshPreview();
            }
        } else if (source == this.ok) {
            // Each built page is validated then committed; any failed check returns and keeps the
            // dialog open.
            if (this.fontPage != null && this.fontPage.getComponentCount() > 0) {
                if (this.fontPage.isFontSizeInvalid() || this.fontPage.isFontNameInvalid()) {
                    return;
                }

                if (this.fontPage.isFontStyleInvalid() || this.fontPage.isUnderlineInvalid()) {
                    return;
                }

                this.fontPage.commitToModel();
            }

            // The spacing page is committed only if it was built and its tab is enabled, so a
            // disabled tab's values never reach the style.
            if (this.spacingPage != null && this.spacingPage.getComponentCount() > 0 && this.tabs.isEnabledAt(1)) {
                if (!this.spacingPage.checkValues() || !this.spacingPage.checkKerning()) {
                    return;
                }

                this.spacingPage.markChanges();
            }

            if (this.effectsButton.isEnabled() && this.effectAttr != null) {
                this.fontAttrs.setTextEffect(this.effectAttr);
            }

            // Result -1 is set after closing; types other than 7 without hideEffects then execute
            // the style inside a window where EditorHelper.activeFlag is true, and refresh the
            // layout.
            this.close();
            super.setDialogResult(-1);
            if (this.dialogType != 7 && !this.hideEffects) {
                EditorHelper.activeFlag = true;
                this.control.execute(this.fontAttrs, 1, 0);
                EditorHelper.activeFlag = false;
                JalsaLioUtil.refreshLayout(this.appControl, false);
            }
        } else if (source == this.cancel) {
            // Cancel puts the applyOnSet flag captured at start back into both the static field
            // and the workspace.
            CharacterStyle.applyOnSet = this.originalState;
            this.appControl.getWorkspace().setApplyOnSet(this.appControl, this.originalState);
        }

    }

    /**
     * Pushes the effect's color into the page being shown, then applies fontAttrs to that page's
     * preview.
     */
    private void refreshPreview() {
        if (this.effectAttr != null && this.effectAttr.getSpacing() == 1) {
            // With spacing 1, the color is copied only when an unvalidated effect has a color or a
            // validated effect has a level other than -1.
            if (!this.effectAttr.isValidated() && this.effectAttr.getColor() != null || this.effectAttr.isValidated() && this.effectAttr.getLevel() != -1) {
                if (activeTab == 0) {
                    // Type 2 with a palette and a set level shows the palette's scheme in the
                    // color box; other cases show the plain effect color.
                    if (this.dialogType != 2 || this.colorProvider == null || this.effectAttr.getLevel() == -1) {
                        this.fontPage.getFontColorBox().clearSelected();
                        this.fontPage.getFontColorBox().setColor(this.effectAttr.getColor());
                    } else {
                        this.fontPage.getFontColorBox().setAutoColor(this.colorProvider.getMappedColor(this.colorIndexes, 1));
                        this.fontPage.getFontColorBox().setScheme(this.colorProvider.getMappedColors(this.colorIndexes), PatternFills.backgroundEffectNames, this.effectAttr.getLevel(), this.effectAttr.getFont());
                        this.fontPage.getFontColorBox().setColor(this.effectAttr.getColor());
                    }

                    this.fontPage.getFontColorBox().updateUI();
                    this.fontPage.getModel().setForeground(this.effectAttr.getColor());
                    // A null effect color is stored as automatic foreground.
                    this.fontPage.getModel().setForegroundAuto(this.effectAttr.getColor() == null);
                    this.fontPage.getModel().setSchemeColor(this.effectAttr.getLevel(), this.effectAttr.getFont());
                } else {
                    this.spacingPage.getModel().setForeground(this.effectAttr.getColor());
                    this.spacingPage.getModel().setForegroundAuto(this.effectAttr.getColor() == null);
                    this.spacingPage.getModel().setSchemeColor(this.effectAttr.getLevel(), this.effectAttr.getFont());
                }
            }
        } else if (this.effectAttr != null && this.effectAttr.getSpacing() == 2) {
            if (this.dialogType == 2) {
                if (activeTab == 0) {
                    if (this.colorProvider != null) {
                        this.fontPage.getFontColorBox().setColor(this.colorProvider.getMappedColor(this.colorIndexes, 1));
                        this.fontPage.getFontColorBox().updateUI();
                    }
                } else if (this.colorProvider != null) {
                    this.spacingPage.getModel().setForeground(this.colorProvider.getMappedColor(this.colorIndexes, 1));
                }
            } else if (this.effectAttr.getColors() != null && this.effectAttr.getColors().length > 0) {
                if (activeTab == 0) {
                    this.fontPage.getFontColorBox().setColor(this.effectAttr.getColors()[0]);
                    this.fontPage.getFontColorBox().updateUI();
                    this.fontPage.getModel().setForeground(this.effectAttr.getColors()[0]);
                } else {
                    this.spacingPage.getModel().setForeground(this.effectAttr.getColors()[0]);
                }
            }
        }

        if (activeTab == 0) {
            this.fontPage.preview.applyCharacterStyle(this.fontAttrs);
        } else {
            this.spacingPage.preview.applyCharacterStyle(this.fontAttrs);
        }

    }

    /**
     * Returns the edited style, which extraAction sets to null once the dialog is torn down.
     */
    public CharacterStyle getFontSettings() {
        return this.fontAttrs;
    }

    @Override
    protected void extraAction() {
        this.tabs.removeChangeListener(this);
        if (this.dialogType != 2) {
            this.defaultButton.removeActionListener(this);
            this.defaultButton = null;
        }

        this.ok.removeActionListener(this);
        this.cancel.removeActionListener(this);
        this.tabs.setAutoscrolls(false);
        if (this.fontPage != null && this.fontPage.getComponentCount() > 0) {
            this.fontPage.removeListeners();
        }

        this.fontPage = null;
        if (this.spacingPage != null && this.spacingPage.getComponentCount() > 0) {
            this.spacingPage.release();
        }

        this.spacingPage = null;
        this.colorProvider = null;
        this.colorIndexes = null;
        this.fontAttrs = null;
        this.tabs = null;
        this.appControl = null;
    }

    /**
     * Null for types without a spacing tab and after extraAction.
     */
    public FontSpacingPanel getSpacingPage() {
        return this.spacingPage;
    }
}
