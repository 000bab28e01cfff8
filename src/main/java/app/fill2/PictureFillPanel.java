/*
 * Builds a panel for choosing a two-colour pattern fill: a grid of patterns (texturePicker) plus a
 * foreground and a background colour box. loadFromDocument reads one fill entry from an AttrTable
 * into these controls and records a snapshot, which isChanged later compares against. User actions
 * reach actionPerformed, which refreshes the pattern preview and then, depending on
 * UiState.getAnchorX() and which owner panels exist, writes the choice into StyleAttributes,
 * commits it into the document through commitSelection and encodeTexture, or applies it to the
 * selected shapes. bindSheet places the controls, and resizeContents keeps their vertical
 * positions, so it expects bindSheet to have run. Teardown goes through releaseListeners or
 * dispose, which willBeRemoved calls.
 */
package app.fill2;

import app.align.AutoColorBox;
import app.align.StyleAttributes;
import app.chart.style.ColorPalette;
import app.clipboard.SelectionEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fill.ConfigHolder;
import app.format.presets.PatternFills;
import app.format2.BackgroundSpec;
import app.panel.geometry.PatternGridMetrics;
import app.props.ColorScheme;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.slide.view.SlideEditorPanel;
import app.quaverio.format.FormatUtil;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import game.commonkit.CellAttributes3;
import emo.dialog.texture.DefaultColors;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.PaintSwatch;
import emo.dialog.texture.PatternFactory;
import emo.dialog.texture.PatternSelector;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Acts as PropertyChangeListener and selection listener for the pattern grid and as ActionListener
 * for both colour boxes. Of the ITaskPanel hooks, only willBeRemoved does any work.
 */
public class PictureFillPanel extends EPanel implements PropertyChangeListener, ActionListener, ITaskPanel {

    // Controls
    protected ColorBox foregroundColorBox;
    protected ColorBox backgroundColorBox;
    private MnemonicLabel backgroundLabel;
    private MnemonicLabel foregroundLabel;
    private MnemonicLabel patternLabel;
    private ETitle title;

    // State
    private EPanel parentPanel;
    AppContext2 application;
    private Color[] colorScheme;
    private String[] schemeNames;
    private ColorPalette colorSchemeSource;
    private int[] colorIndices;
    /**
     * Starts at black on white; loadFromDocument replaces both colours, and either may become null
     * when the document holds no colour, which refreshPreview handles.
     */
    private Color foregroundColor = Color.black;
    private Color backgroundColor = Color.white;
    /**
     * Index of the fill entry in the document: -1 before loading and after releaseListeners,
     * overwritten with the new id each time encodeTexture runs.
     */
    private int savedTextureId = -1;
    /**
     * Together with savedForeground and savedBackground, forms the baseline taken at the end of
     * loadFromDocument; isChanged compares the current controls to it.
     */
    int savedTextureIndex;
    private Color savedForeground;
    private Color savedBackground;
    /**
     * Only read by commitSelection, where it keeps the apply button disabled.
     */
    private boolean readOnly;
    /**
     * Stays -1 until a constructor or bindSheet sets it. In loadFromDocument, mode 0 picks default
     * slots 0 (background) and 4 (foreground); any other mode picks 5 and 0. Mode 1 also changes
     * the fallback used when there is no foreground colour.
     */
    private int colorMode = -1;

    // Document references
    private AttrTable document;
    /**
     * Key passed to every CellAttributes3 call; commitSelection activates the same literal value
     * in the document.
     */
    private int attributeId = 268435479;
    public PatternSelector texturePicker;
    private PaintSwatch textureListener;

    private int bottomBound;
    private ViewFacade pendingState;
    private FillPanel owner;
    private ConfigHolder sourceProvider;
    /**
     * Static, so it is shared by all instances: each constructor replaces it and dispose clears it
     * for every instance. actionPerformed and commitSelection dereference it.
     */
    static ObjectTaskPane workspace;
    /**
     * Null when there is no shape mediator or when the first selected object has type 20. When
     * null, actionPerformed takes the commit path instead of applyToSelection.
     */
    ISolidObject[] selectedObjects;
    FillLinePanel ownerPanel;
    private BackgroundSpec settings;
    private int flagMask = 17;

    /**
     * Used with a ConfigHolder; owner and ownerPanel stay null, so the StyleAttributes and
     * applyToSelection branches of actionPerformed never run. commitSelection reads and writes the
     * config through this holder.
     */
    public PictureFillPanel(
            AppContext2 application, EPanel parent, ObjectTaskPane workspace, ConfigHolder configHolder) {
        this.application = application;
        this.parentPanel = parent;
        this.workspace = workspace;
        this.sourceProvider = configHolder;
        this.initialize();
    }

    /**
     * ownerPanel is set only when parent is a FillLinePanel. sourceProvider stays null, so
     * commitSelection starts from a new BackgroundSpec and does not store it anywhere.
     */
    public PictureFillPanel(AppContext2 application, EPanel parent, ObjectTaskPane workspace, FillPanel owner, int colorMode) {
        this.application = application;
        this.parentPanel = parent;
        this.workspace = workspace;
        this.owner = owner;
        this.ownerPanel = parent instanceof FillLinePanel ? (FillLinePanel) parent : null;
        this.colorMode = colorMode;
        this.initialize();
    }

    /**
     * Creates the controls but places none of them; placing them is left to bindSheet.
     */
    private void initialize() {
        this.createControls();
        this.initLayout();
    }

    private void createControls() {
        this.foregroundColorBox = (ColorBox) new AutoColorBox(ComboSizes.comboGap);
        this.backgroundColorBox = (ColorBox) new AutoColorBox(ComboSizes.comboGap);

        this.foregroundColorBox.setToolTipText("\u524D\u666F\u8272");
        this.backgroundColorBox.setToolTipText("\u80CC\u666F\u8272");

        // Asks the active view for query key 38 and expects a ColorPalette; the result is null
        // when there is no active view.
        ColorPalette colorScheme = this.application.getActiveView() != null ?
                (ColorPalette) this.application.getActiveView().queryValue(38, (Object) null) : null;
        int sidePos = UiState.getAnchorX();

        // Scheme colours are used only when a palette exists, the app type is 2 and the anchor is
        // 0 or 1; in every other case the boxes get plain black and white.
        if (colorScheme == null || this.application.getAppType() != 2 || sidePos != 0 && sidePos != 1) {
            this.foregroundColorBox.setColor(Color.BLACK);
            this.backgroundColorBox.setColor(Color.WHITE);
        } else {
            this.colorScheme = colorScheme.getMappedColors(this.colorIndices);
            this.schemeNames = PatternFills.backgroundEffectNames;
            // The foreground starts on scheme slot 0 and the background on slot 5, the same
            // defaults that loadFromDocument uses for non-zero colour modes.
            this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, 0, (ColorScheme) null);
            this.backgroundColorBox.setScheme(this.colorScheme, this.schemeNames, 5, (ColorScheme) null);
        }

        this.foregroundColorBox.setMore("\u5176\u4ED6\u989C\u8272(M)...", "\u5176\u4ED6\u989C\u8272", 'M');
        this.backgroundColorBox.setMore("\u5176\u4ED6\u989C\u8272(M)...", "\u5176\u4ED6\u989C\u8272", 'M');
        this.foregroundColorBox.addActionListener(this);
        this.backgroundColorBox.addActionListener(this);

        // With a null layout, every child is positioned by hand in bindSheet and resizeContents.
        this.setLayout(null);
        this.title = new ETitle("", ComboSizes.comboTextWidth);
        this.patternLabel = new MnemonicLabel("\u56FE\u6848");
        this.texturePicker = new FillTextureGridPanel(this);
        // Registered twice: property changes arrive in propertyChange, and selection notifications
        // reach this panel as a selection listener.
        this.texturePicker.addPropertyChangeListener(this);
        this.texturePicker.addSelectionListener(this);
        this.foregroundLabel = new MnemonicLabel("\u524D\u666F(F)");
        this.foregroundLabel.setDisplayedMnemonic('F');
        this.foregroundLabel.setLabelFor(this.foregroundColorBox);
        this.backgroundLabel = new MnemonicLabel("\u80CC\u666F(C)");
        this.backgroundLabel.setDisplayedMnemonic('C');
        this.backgroundLabel.setLabelFor(this.backgroundColorBox);
        // Same size that getMinimumSize reports.
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.leftInset - LayoutMetrics.rightInset, ComboSizes.comboPopupWidth);
        this.selectedObjects = this.application.getShapeMediator() != null ?
                this.application.getShapeMediator().getSelectedObjects() : null;
        // Only the first selected object is inspected; if it has type 20, the whole selection is
        // treated as absent.
        if (this.selectedObjects != null && this.selectedObjects[0] != null) {
            this.selectedObjects = this.selectedObjects[0].getObjectType() == 20 ? null : this.selectedObjects;
        }
    }

    /**
     * Clears all children and adds them again from top to bottom, advancing topY. It also stores
     * the palette, mode, indices and read-only flag. A non-null palette makes actionPerformed read
     * colours with getRealColor, and loadFromDocument maps colours with colorIndices.
     */
    public void bindSheet(ColorPalette palette, int colorMode, int[] colorIndices, boolean readOnly) {
        this.removeAll();
        this.colorSchemeSource = palette;
        this.colorMode = colorMode;
        this.colorIndices = colorIndices;
        this.readOnly = readOnly;

        // Layout positions
        int leftX = LayoutMetrics.gap + LayoutMetrics.indent;
        int topY = LayoutMetrics.gap;

        // Title at top
        this.title.added(this, 0, 0);
        topY += LayoutMetrics.titleSpacing;

        // Pattern label
        this.patternLabel.added(this, leftX, topY);
        topY += LayoutMetrics.labelSpacing;

        // Texture picker
        this.add(this.texturePicker);
        ((FillTextureGridPanel) this.texturePicker).layoutGrid();
        this.texturePicker.setBounds(PatternGridMetrics.left, topY, PatternGridMetrics.width - UIConstants.DPIAdjust(63), PatternGridMetrics.height + UIConstants.DPIAdjust(71));
        // topY advances by the icon gap rather than by the picker's height; the colour rows are
        // pushed below the picker by the extra DPIAdjust(77) and DPIAdjust(72) offsets.
        topY += ComboSizes.comboIconGap + LayoutMetrics.gap + LayoutMetrics.rowSpacing / 3;

        // Foreground color row
        this.foregroundLabel.added(this, leftX, topY + UIConstants.DPIAdjust(77));
        EBeanUtilities.added(this.foregroundColorBox, this, UIConstants.DPIAdjust(179), topY + UIConstants.DPIAdjust(72), LayoutMetrics.colorBoxWidth, LayoutMetrics.colorBoxHeight);
        topY += ComboSizes.comboItemHeight + LayoutMetrics.gap + LayoutMetrics.smallSpacing / 2;

        // Background color row
        this.backgroundLabel.added(this, leftX, topY + UIConstants.DPIAdjust(77));
        EBeanUtilities.added(this.backgroundColorBox, this,
                UIConstants.DPIAdjust(179),
                topY + UIConstants.DPIAdjust(72),
                LayoutMetrics.colorBoxWidth, LayoutMetrics.colorBoxHeight);

        // Bottom edge of the background box minus the bottom inset; getBottomBound returns this
        // value.
        this.bottomBound = this.backgroundColorBox.getY() + this.backgroundColorBox.getHeight() - LayoutMetrics.bottomInset;

        // Check selection
        this.selectedObjects = this.application.getShapeMediator() != null ?
                this.application.getShapeMediator().getSelectedObjects() : null;
        if (this.selectedObjects != null && this.selectedObjects[0] != null) {
            this.selectedObjects = this.selectedObjects[0].getObjectType() == 20 ? null : this.selectedObjects;
        }
    }

    private void initLayout() {
    }

    /**
     * Clamps the width to at least DPIAdjust(275), so a request of 200 at unit scaling becomes
     * 275. It right-aligns both colour boxes at width minus DPIAdjust(112) and keeps the Y values
     * set by bindSheet.
     */
    public void resizeContents(int width, int height) {
        int panelWidth = width > UIConstants.DPIAdjust(275) ? width : UIConstants.DPIAdjust(275);
        this.setSize(panelWidth, height);

        int rightEdge = panelWidth - UIConstants.DPIAdjust(112);

        // Resize components
        EBeanUtilities.setBounds(this.title, this, 0, 0, panelWidth - UIConstants.DPIAdjust(65), LayoutMetrics.titleHeight);
        EBeanUtilities.setBounds(this.foregroundColorBox, this, rightEdge, this.foregroundColorBox.getY(), SizeConstants.colorBoxWidth, SizeConstants.colorBoxHeight);
        EBeanUtilities.setBounds(this.backgroundColorBox, this, rightEdge, this.backgroundColorBox.getY(), SizeConstants.colorBoxWidth, SizeConstants.colorBoxHeight);
    }

    public int getBottomBound() {
        return this.bottomBound;
    }

    /**
     * Forwards only "hasSelected" and only while a pattern is selected. Since the old value false
     * differs from the new value true, the "stateChange" event is always delivered.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Forward state change if a texture is selected
        if (event.getPropertyName().equals("hasSelected") && this.texturePicker.getSelectedIndex() != -1) {
            this.firePropertyChange("stateChange", false, true);
        }
    }

    /**
     * Reads the stored fill entry: the foreground and background slot indices (patternCode and
     * extraFlags, where -1 means none), their schemes, the explicit colours and the picture mode.
     * It settles each colour on a palette slot or a concrete colour, keeps the two colours
     * distinguishable, selects the pattern and records the snapshot. It needs colorIndices from
     * bindSheet whenever a palette is present.
     */
    public void loadFromDocument(AttrTable doc, int index) {
        this.document = doc;
        this.savedTextureId = index;

        CellAttributes3.getFillType(doc, this.attributeId, this.savedTextureId);
        int patternCode = CellAttributes3.getPrimaryColorIndex(doc, this.attributeId, this.savedTextureId);
        ColorScheme foregroundScheme = CellAttributes3.getPrimaryScheme(doc, this.attributeId, this.savedTextureId);
        int extraFlags = CellAttributes3.getSecondaryColorIndex(doc, this.attributeId, this.savedTextureId);
        ColorScheme backgroundScheme = CellAttributes3.getSecondaryScheme(doc, this.attributeId, this.savedTextureId);

        this.foregroundColor = CellAttributes3.getFillColor(doc, this.attributeId, this.savedTextureId);
        this.backgroundColor = CellAttributes3.getSecondaryColor(doc, this.attributeId, this.savedTextureId);
        int textureIndex = CellAttributes3.getPictureMode(doc, this.attributeId, this.savedTextureId);

        ColorPalette palette = this.application.getActiveView() != null ?
                (ColorPalette) this.application.getActiveView().queryValue(38, (Object) null) : null;

        // Applies the scheme again with the current colorIndices, so that slot lookups below match
        // the boxes.
        if (palette != null) {
            this.colorScheme = palette.getMappedColors(this.colorIndices);
            this.schemeNames = PatternFills.backgroundEffectNames;
            this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, 0, (ColorScheme) null);
            this.backgroundColorBox.setScheme(this.colorScheme, this.schemeNames, 5, (ColorScheme) null);
        }

        // Stored indices from 10000 up carry an offset; others are mapped
        boolean hasData = AttLibUtil.isSingleFreeTableWithContent(this.selectedObjects);
        if (this.parentPanel != null && this.parentPanel instanceof EPanel && hasData) {
            // Mirrors encodeTexture: a stored 10007 decodes to grid index 7, while a value below
            // 10000 goes through mapPatternIndex.
            if (textureIndex >= 10000) {
                textureIndex -= 10000;
            } else {
                textureIndex = PatternFactory.mapPatternIndex(textureIndex);
            }
        }

        // Handle background color defaults
        if (palette != null && extraFlags == -1 && this.backgroundColor == null) {
            // Defaults apply only when a palette exists and neither a slot nor a colour was
            // stored. For example, colour mode 0 yields background slot 0, and any other mode
            // yields slot 5.
            if (this.colorMode == 0) {
                extraFlags = 0;
                backgroundScheme = null;
            } else {
                extraFlags = 5;
                backgroundScheme = null;
            }
        }

        // A slot from 0 to 11 drives the box, and the colour is read back from it. Otherwise the
        // box is put on slot -1 and shows an explicit colour, which falls back to
        // DefaultColors.defaultBackground when none was stored.
        if (palette != null && extraFlags >= 0 && extraFlags <= 11) {
            this.backgroundColorBox.setScheme(this.colorScheme, this.schemeNames, extraFlags, backgroundScheme);
            this.backgroundColor = this.backgroundColorBox.getRealColor();
        } else {
            if (palette != null) {
                this.backgroundColorBox.setScheme(this.colorScheme, this.schemeNames, -1, (ColorScheme) null);
            }

            if (this.backgroundColor == null) {
                this.backgroundColor = DefaultColors.defaultBackground;
            }
            this.backgroundColorBox.setColor(this.backgroundColor);
        }

        // Handle foreground color defaults
        if (palette != null && patternCode == -1 && this.foregroundColor == null) {
            if (this.colorMode == 0) {
                patternCode = 4;
                foregroundScheme = null;
            } else {
                patternCode = 0;
                foregroundScheme = null;
            }
        }

        // Computes the foreground from its palette slot, applying any stored scheme. If that
        // colour equals the background and the slot is not 4, the box is set without the scheme,
        // and the colour is then read back from the box.
        if (palette != null && patternCode >= 0 && patternCode <= 11) {
            if (foregroundScheme != null) {
                this.foregroundColor = foregroundScheme.applyColor(
                        palette.getMappedColor(this.colorIndices, patternCode), 0);
            } else {
                this.foregroundColor = palette.getMappedColor(this.colorIndices, patternCode);
            }

            if (!this.foregroundColor.equals(this.backgroundColor) || patternCode == 4) {
                this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, patternCode, foregroundScheme);
                this.foregroundColor = this.foregroundColorBox.getRealColor();
            } else {
                this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, patternCode, (ColorScheme) null);
                this.foregroundColor = this.foregroundColorBox.getRealColor();
            }
        } else {
            if (palette != null) {
                this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, -1, (ColorScheme) null);
            }

            // With no foreground and colour mode other than 1, the foreground contrasts with the
            // background: white on black, black on anything else. In mode 1 the foreground stays
            // null; if the background matches the window font colour, it is flipped between white
            // and black instead.
            if (this.foregroundColor == null) {
                if (this.colorMode != 1) {
                    if (this.backgroundColor.equals(Color.BLACK)) {
                        this.foregroundColor = Color.WHITE;
                    } else {
                        this.foregroundColor = Color.BLACK;
                    }
                } else if (UIConstants.WINDOW_FONTCOLOR.getRGB() == this.backgroundColor.getRGB()) {
                    if (this.backgroundColor.equals(Color.WHITE)) {
                        this.backgroundColor = Color.BLACK;
                    } else {
                        this.backgroundColor = Color.WHITE;
                    }
                    this.backgroundColorBox.setColor(this.backgroundColor);
                }
                this.foregroundColorBox.setColor(this.foregroundColor);
            } else if (this.foregroundColor.equals(this.backgroundColor)) {
                if (palette != null) {
                    this.foregroundColorBox.setScheme(this.colorScheme, this.schemeNames, 4, (ColorScheme) null);
                    this.foregroundColor = this.foregroundColorBox.getRealColor();
                } else {
                    if (this.foregroundColor.equals(Color.WHITE)) {
                        this.foregroundColor = Color.BLACK;
                    } else {
                        this.foregroundColor = Color.WHITE;
                    }
                    this.foregroundColorBox.setColor(this.foregroundColor);
                }
            } else {
                this.foregroundColorBox.setColor(this.foregroundColor);
            }
        }

        // Final color check
        if (palette != null && this.foregroundColor.equals(this.backgroundColor)) {
            // If the colours still match after all this, the background moves to slot 0.
            this.backgroundColorBox.setScheme(this.colorScheme, this.schemeNames, 0, (ColorScheme) null);
            this.backgroundColor = this.backgroundColorBox.getRealColor();
        }

        // Runs before the pattern is selected, so a null background here clears only the previous
        // selection, not the one chosen below.
        this.refreshPreview();

        // Set texture selection
        if (CellAttributes3.getFillType(this.document, this.attributeId, this.savedTextureId) != 2) {
            this.texturePicker.setSelectedIndex(-1);
            textureIndex = -1;
        } else if (textureIndex == -1) {
            this.texturePicker.setSelectedIndex(-1);
        } else {
            if (textureIndex < 0 || textureIndex >= 48) {
                textureIndex = 0;
            }
            this.texturePicker.setSelectedIndex(textureIndex);
        }

        // Snapshot used by isChanged; changes made after this point count as edits.
        savedTextureIndex = textureIndex;
        this.savedForeground = this.foregroundColor;
        this.savedBackground = this.backgroundColor;
        this.foregroundColorBox.setProperty(9, this.foregroundColor);
        this.backgroundColorBox.setProperty(9, this.backgroundColor);
    }

    /**
     * Returns -1 when no pattern is selected. Otherwise it writes a new fill entry under
     * attributeId, holding the grid index, both boxes' schemes and extras, and both colours. When
     * the selection is a single free table with content, 10000 is added to the index, so index 3
     * is stored as 10003. It needs document to be set, which loadFromDocument or commitSelection
     * does.
     */
    public int encodeTexture() {
        if (this.texturePicker.getSelectedIndex() < 0) {
            return -1;
        }

        int textureIndex = this.texturePicker.getSelectedIndex();
        boolean hasData = AttLibUtil.isSingleFreeTableWithContent(this.selectedObjects);
        if (this.parentPanel != null && this.parentPanel instanceof EPanel && hasData && textureIndex >= 0) {
            textureIndex += 10000;
        }

        this.savedTextureId = CellAttributes3.encodeEffect(this.document, this.attributeId, -1, textureIndex,
                this.foregroundColorBox.getScheme(), this.foregroundColorBox.getExtra(), this.foregroundColor,
                this.backgroundColorBox.getScheme(), this.backgroundColorBox.getExtra(), this.backgroundColor, 0);
        return this.savedTextureId;
    }

    /**
     * Pushes the current colours into the pattern grid, adjusts whether the foreground box is
     * enabled, and hands the preview paint to textureListener.
     */
    private void refreshPreview() {
        // Update texture picker colors
        if (this.foregroundColor == null) {
            this.texturePicker.setForeColor(UIConstants.WINDOW_FONTCOLOR);
        } else if (this.foregroundColor.getRGB() == Color.white.getRGB() &&
                this.backgroundColor.getRGB() == Color.white.getRGB()) {
            // White ink on a white background would make every cell blank, so the grid draws black
            // ink in that case.
            this.texturePicker.setForeColor(Color.black);
        } else {
            this.texturePicker.setForeColor(this.foregroundColor);
        }

        this.texturePicker.setBackColor(this.backgroundColor);

        // Handle color enable/disable
        if (this.backgroundColor == null || this.foregroundColor == null) {
            // A null background disables the foreground box and clears any pattern selection. A
            // null foreground with a non-null background leaves the enabled state unchanged.
            if (this.backgroundColor == null) {
                this.foregroundColorBox.setEnabled(false);
                if (this.texturePicker.getSelectedIndex() != -1) {
                    this.texturePicker.setSelectedIndex(-1);
                }
            }
        } else {
            this.foregroundColorBox.setEnabled(true);
        }

        // Update texture listener
        if (this.textureListener != null) {
            this.textureListener.setPaint(this.getPreviewPaint());
        }
    }

    /**
     * Get the minimum size of the panel.
     *
     * @return Dimension with minimum dimensions
     */
    @Override
    public Dimension getMinimumSize() {
        // A fixed size independent of the contents; the preferred and maximum sizes return the
        // same value, so a layout manager cannot stretch the panel.
        return new Dimension(ComboSizes.comboDropWidth - LayoutMetrics.leftInset - LayoutMetrics.rightInset, ComboSizes.comboPopupWidth);
    }

    @Override
    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return this.getMinimumSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Ignores the requested width and height. Width follows the parent, at least
        // LayoutMetrics.minWidth, and height is the preferred height plus comboMaxHeight; parentPanel
        // must be non-null.
        super.setBounds(x, y, this.parentPanel.getWidth() > LayoutMetrics.minWidth ?
                this.parentPanel.getWidth() : LayoutMetrics.minWidth, this.getPreferredSize().height + ComboSizes.comboMaxHeight);
    }

    public TexturePaint getPreviewPaint() {
        // Null while no pattern is selected, and refreshPreview passes that null on to the
        // listener.
        return this.texturePicker.getSelectedIndex() == -1 ? null : this.texturePicker.getSelectedPattern();
    }

    /**
     * The listener receives preview paints from refreshPreview and also cell events from the grid.
     */
    public void setTextureListener(PaintSwatch listener) {
        this.textureListener = listener;
        this.texturePicker.setCellListener(listener);
    }

    protected PatternSelector getTexturePicker() {
        return this.texturePicker;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // The flag set here is cleared only by the commit branch further down.
        UiState.setFlagB(true);

        Object source = e.getSource();

        if (source == this.foregroundColorBox) {
            // Once bindSheet has supplied a palette, the colour is read with getRealColor;
            // otherwise getColor is used.
            if (this.colorSchemeSource != null) {
                this.foregroundColor = this.foregroundColorBox.getRealColor();
            } else {
                this.foregroundColor = this.foregroundColorBox.getColor();
            }
            this.refreshPreview();
        } else if (source == this.backgroundColorBox) {
            if (this.colorSchemeSource != null) {
                this.backgroundColor = this.backgroundColorBox.getRealColor();
            } else {
                this.backgroundColor = this.backgroundColorBox.getColor();
            }
            this.refreshPreview();
        }

        // Select first texture if none selected
        if (this.document != null && this.texturePicker.getSelectedIndex() == -1 &&
                CellAttributes3.getPictureMode(this.document, this.attributeId, this.savedTextureId) == -1) {
            this.texturePicker.setSelectedIndex(0);
        }

        // Only actions coming from the grid fire "ActionPerformed".
        if (source == this.texturePicker) {
            this.firePropertyChange("ActionPerformed", false, true);
        }

        // Handle fill panel update
        StyleAttributes attrs = FormatUtil.getStyleAttributes(this.application);
        // Anchor 2 routes the change into StyleAttributes; anchors 0 and 1 route it to
        // applyToSelection.
        int state = UiState.getAnchorX();

        // Skipped while FillLinePanel.isUpdating() reports true, and whenever this panel has no
        // FillLinePanel owner.
        if (attrs != null && this.ownerPanel != null && state == 2 && !FillLinePanel.isUpdating()) {
            this.storeState(attrs);
            FormatUtil.applyStyleAttributes(this.application, attrs);
        }

        // Handle selection commit
        if (this.selectedObjects == null && this.isChanged() &&
                workspace.getChartPanel() != null && workspace.getChartPanel().getFillPane() != null) {
            this.commitSelection();
            UiState.setFlagB(false);
        }

        if (this.ownerPanel != null && this.ownerPanel.selectionHelper != null &&
                (state == 0 || state == 1) && this.isChanged()) {
            this.applyToSelection();
        }

        // Gives focus back to the active text editor if there is one. Otherwise the shape mediator
        // restores focus, and in app type 2 with edit mode 4 the slide editor component requests
        // focus as well.
        TextEditor editor = EditorHelper.getActiveEditor(this.application);
        if (editor != null) {
            editor.requestFocusInWindow();
        } else {
            this.application.getShapeMediator().restoreFocus();

            if (this.application.currentAppType == 2) {
                SlideEditorPanel slidePanel = (SlideEditorPanel) this.application.getActiveView();
                if (slidePanel != null && slidePanel.getEditMode() == 4 && slidePanel.getEditorComponent() != null) {
                    slidePanel.getEditorComponent().requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Does nothing without a selection. Otherwise it pushes the view state and object format
     * through EffectApplier, fires a state change at level 147 and synchronizes the controller
     * with the selection.
     */
    final void applyToSelection() {
        ShapeController shapeController = (ShapeController) this.application.getShapeMediator();

        if (this.selectedObjects != null) {
            EffectApplier.applyViewState(this.ownerPanel.selectionHelper);
            EffectApplier.applyObjectFormat(this.selectedObjects);
            SelectionEvent changes = SelectionEvent.obtainMultiFlaggedAtLevel(
                    shapeController.getView(), this.selectedObjects, false, 147);
            shapeController.getModel().fireStateChangeEvent(changes);
            shapeController.synchronizeState(this.selectedObjects);
        }
    }

    final void commitSelection() {
        // Switches document to the active sheet's attribute table before encoding, so the new fill
        // id belongs to that table.
        this.document = ((ShapeController) this.application.getShapeMediator()).getActiveCellSheet().getBinder().getAttrTable();
        this.settings = this.sourceProvider != null ? this.sourceProvider.getConfig() : null;

        if (this.settings == null) {
            this.settings = new BackgroundSpec();
        }

        // encodeTexture leaves the snapshot untouched, so the isChanged call below still reports
        // the user's edits.
        this.savedTextureId = this.encodeTexture();
        this.document.setActive(268435479, this.savedTextureId, true);
        this.settings.setFillId(this.savedTextureId);
        // The tiled flag and mode (1 or 0) are copied from the chart fill pane's options
        // checkboxes, and applied is reset to false.
        this.settings.setTiled(workspace.getChartPanel().getFillPane().optionsPanel.tileBox.isSelected());
        this.settings.setChanged(this.isChanged());
        this.settings.setMode(workspace.getChartPanel().getFillPane().optionsPanel.modeBox.isSelected() ? 1 : 0);
        this.settings.setApplied(false);

        if (this.sourceProvider != null) {
            this.sourceProvider.setConfig(this.settings);
        }

        // The apply button is enabled unless the panel was bound read-only.
        workspace.getChartPanel().getFillPane().optionsPanel.applyButton.setEnabled(!this.readOnly);
    }

    /**
     * Detaches this panel from both colour boxes and the grid, then drops them. After this call,
     * any method that touches a box or the grid without a null check will fail.
     */
    public void releaseListeners() {
        this.foregroundColorBox.removeActionListener(this);
        this.backgroundColorBox.removeActionListener(this);
        this.texturePicker.removePropertyChangeListener(this);
        this.texturePicker.removeSelectionListener(this);
        this.foregroundColorBox = null;
        this.backgroundColorBox = null;
        this.texturePicker.disposeCells();
        this.texturePicker = null;
        this.removeAll();
        this.textureListener = null;
        this.savedTextureId = -1;
    }

    /**
     * Clears the children and reference of parentPanel, owner and ownerPanel as well as its own
     * state. It null-checks the boxes and the grid, so it can follow releaseListeners.
     */
    public void dispose() {
        this.removeAll();
        this.application = null;
        this.colorSchemeSource = null;

        if (this.parentPanel != null) {
            this.parentPanel.clearReference();
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }

        workspace = null;

        if (this.owner != null) {
            this.owner.removeAll();
            this.owner = null;
        }

        if (this.ownerPanel != null) {
            this.ownerPanel.removeAll();
            this.ownerPanel = null;
        }

        this.sourceProvider = null;
        this.title = null;
        this.colorScheme = null;
        this.schemeNames = null;
        this.backgroundLabel = null;
        this.foregroundLabel = null;
        this.patternLabel = null;

        if (this.foregroundColorBox != null) {
            this.foregroundColorBox.removeActionListener(this);
            this.foregroundColorBox = null;
        }

        if (this.backgroundColorBox != null) {
            this.backgroundColorBox.removeActionListener(this);
            this.backgroundColorBox = null;
        }

        if (this.texturePicker != null) {
            this.texturePicker.removeAll();
            this.texturePicker.removeSelectionListener(this);
            this.texturePicker = null;
        }

        this.colorIndices = null;
        this.textureListener = null;
        this.document = null;
        this.selectedObjects = null;
        this.pendingState = null;
        this.sourceProvider = null;
        this.settings = null;
    }

    /**
     * Uses reference comparison for the colours, so a Color equal in value but a different object
     * still counts as a change.
     */
    public boolean isChanged() {
        if (savedTextureIndex != this.texturePicker.getSelectedIndex()) {
            return true;
        } else if (this.savedForeground != this.foregroundColor) {
            return true;
        } else {
            return this.savedBackground != this.backgroundColor;
        }
    }

    /**
     * Null-checked, so it can be called after releaseListeners.
     */
    public void setColorsEnabled(boolean enabled) {
        if (this.foregroundColorBox != null) {
            this.foregroundColorBox.setEnabled(enabled);
        }

        if (this.backgroundColorBox != null) {
            this.backgroundColorBox.setEnabled(enabled);
        }
    }

    /**
     * Inverse of storeState: z-order becomes the pattern index, border colour the foreground and
     * fill colour the background. The snapshot is not updated, so isChanged then reports any
     * difference from the loaded state.
     */
    public void applyState(StyleAttributes attrs) {
        this.texturePicker.setSelectedIndex(attrs.getZOrder());
        this.foregroundColorBox.setColor(attrs.getBorderColor());
        this.backgroundColorBox.setColor(attrs.getFillColor());
        this.foregroundColorBox.setProperty(9, attrs.getBorderColor());
        this.backgroundColorBox.setProperty(9, attrs.getFillColor());
        this.texturePicker.setForeColor(attrs.getBorderColor());
        this.texturePicker.setBackColor(attrs.getFillColor());
        this.foregroundColor = attrs.getBorderColor();
        this.backgroundColor = attrs.getFillColor();
    }

    /**
     * Reads the colours with getColor rather than getRealColor.
     */
    public void storeState(StyleAttributes attrs) {
        attrs.setZOrder(this.texturePicker.getSelectedIndex());
        attrs.setBorderColor(this.foregroundColorBox.getColor());
        attrs.setFillColor(this.backgroundColorBox.getColor());
    }

    /**
     * Always sets the z-order to 0. The colours are written only when all three values are empty,
     * and then they are set to null.
     */
    public void resetState(StyleAttributes attrs) {
        if (attrs.getZOrder() == -1 && attrs.getBorderColor() == null && attrs.getFillColor() == null) {
            attrs.setZOrder(0);
            attrs.setBorderColor((Color) null);
            attrs.setFillColor((Color) null);
        } else {
            attrs.setZOrder(0);
        }
    }

    @Override
    public javax.swing.JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int state) {
        return 0;
    }

    @Override
    public Object checkInfo(int someInt, Object someObject) {
        return null;
    }

    /**
     * Removal from the task pane disposes the panel fully, including the children of its parent
     * panels.
     */
    @Override
    public void willBeRemoved() {
        this.dispose();
    }

    @Override
    public void hasBeenAdded() {
    }
}
