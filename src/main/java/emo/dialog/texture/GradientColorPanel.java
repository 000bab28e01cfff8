/*
 * Edits the one color of a two-stop gradient. A color box picks a base color, either from the
 * given palette's mapped colors or freely, and a horizontal scroll bar sets a value from 0 to 510.
 * Each change in either control runs updateFromControls, which passes both values through
 * applyColorAndNotify. That method builds the pair of base color and a brightness-adjusted copy,
 * with one fraction of 1.0, and pushes it into the owning GradientSwatchPanel. The preview swatch,
 * if one has been set through setPreview, is then repainted from the owner's createPaint.
 */
package emo.dialog.texture;

import app.format.presets.PatternFills;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import ui.dialog.DialogMetrics;
import game.commonkit.ColorUtil2;
import ui.LayoutMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GradientColorPanel extends JPanel implements FocusListener, ActionListener, AdjustmentListener, ChangeListener
{
    private MnemonicLabel colorLabel = new MnemonicLabel("\u989c\u8272 1:");
    protected ColorBox colorBox;
    /**
     * Palette colors shown in the color box; set only when a palette is given, so they stay null
     * otherwise.
     */
    Color[] colors;
    String[] colorNames;
    /**
     * Null means the color box works without palette entries; several branches below test this.
     */
    ColorPalette colorScheme;
    protected JScrollBar alphaScrollBar;
    protected JSlider alphaSlider;
    private JPanel controlPanel;
    private ELabel alphaLabel;
    private ELabel lightLabel;
    /**
     * Receives every color change and supplies the paint for the preview.
     */
    GradientSwatchPanel owner;
    private PaintSwatch preview;
    private int index;

    public GradientColorPanel(int colorIndex, EDialog dialog, GradientSwatchPanel owner, ColorPalette colorScheme, int[] accentIndices)
    {
        this.index = colorIndex;
        this.owner = owner;
        this.colorScheme = colorScheme;
        colorLabel.setDisplayedMnemonic('1');
        colorBox = new ColorBox(DialogMetrics.controlWidth, 0);

        if ( colorScheme != null )
        {
            colors = colorScheme.getMappedColors(accentIndices);
            colorNames = PatternFills.backgroundEffectNames;
            colorBox.setScheme(colors, colorNames, 0, null);
        }

        colorBox.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        // Absolute positioning: every child below is placed at explicit coordinates derived from
        // the color box height and the layout metrics.
        setLayout(null);

        colorBox.added(this, 0, 0, colorLabel, -1, dialog);
        colorBox.addFocusListener(this);
        colorBox.addActionListener(this);

        // The maximum is 510 plus the extent, so the bar's value can range only from 0 to 510; it
        // starts at 118, the same default applyColorAndNotify uses for non-black colors.
        alphaScrollBar = new JScrollBar(0, 118, UIConstants.DPIAdjust(30), 0, 510 + UIConstants.DPIAdjust(30));
        alphaSlider = new JSlider(0, 0, 510 + UIConstants.DPIAdjust(30), 118);

        // Moves the bar left by its own left inset so its drawn part starts at the same x as the
        // color box.
        int adjustedValue = 0 - alphaScrollBar.getInsets().left;
        EBeanUtilities.added(alphaScrollBar, this, adjustedValue,
                colorBox.getHeight() + LayoutMetrics.spacing + LayoutMetrics.gap, DialogMetrics.controlWidth, LayoutMetrics.controlHeight);
        alphaScrollBar.addFocusListener(this);
        alphaScrollBar.setFocusable(true);
        alphaScrollBar.setUI(new ScrollBarUI2());
        alphaScrollBar.setUnitIncrement(10);
        alphaScrollBar.setPreferredSize(new Dimension(DialogMetrics.controlWidth, LayoutMetrics.controlHeight));
        alphaScrollBar.addAdjustmentListener(this);

        alphaLabel = new ELabel("\u6df1(K)");
        alphaLabel.setLabelFor(alphaScrollBar);
        controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, 0));
        alphaLabel.setDisplayedMnemonic('k');

        alphaLabel.added(this, DialogMetrics.labelX, colorBox.getHeight() + LayoutMetrics.spacing + LayoutMetrics.spacing + LayoutMetrics.gap);
        lightLabel = new ELabel("\u6d45");
        lightLabel.setHorizontalAlignment(4);
        // Right-aligns the second label so it ends one gap before the scroll bar's right edge, on
        // the same row as alphaLabel.
        int labelX = alphaScrollBar.getX() + alphaScrollBar.getWidth() - lightLabel.getPreferredSize().width - LayoutMetrics.gap;
        lightLabel.added(this, labelX, alphaLabel.getY());
        add(controlPanel);
    }

    protected void applyColor(int schemeIndex, Color baseColor, ColorScheme scheme, int alpha)
    {
        applyColorAndNotify(schemeIndex, baseColor, scheme, alpha, true, true);
    }

    /**
     * notifyScrollBar moves the scroll bar to the chosen value and updateFills pushes the
     * resulting colors to the owner; either can be turned off to update only one side.
     */
    protected void applyColorAndNotify(int schemeIndex, Color baseColor, ColorScheme scheme, int alpha, boolean notifyScrollBar, boolean updateFills)
    {
        // With a palette and neither an index nor a color, palette entry 4 is the default.
        if ( colorScheme != null && schemeIndex == -1 && baseColor == null )
            schemeIndex = 4;

        // Indices 0 to 11 pick a palette entry; the color box resolves it with the given scheme,
        // and its real color replaces baseColor.
        if ( colorScheme != null && schemeIndex >= 0 && schemeIndex < 12 )
        {
            colorBox.setScheme(colors, colorNames, schemeIndex, scheme);
            baseColor = colorBox.getRealColor();
        }
        else
        {
            // Otherwise any palette selection is cleared, and the explicit color is shown, or
            // DefaultColors.fillColor when none is given.
            if ( colorScheme != null )
                colorBox.setScheme(colors, colorNames, -1, null);

            if ( baseColor == null )
                baseColor = DefaultColors.fillColor;
            colorBox.setColor(baseColor);
        }

        // Out-of-range values fall back by color: black gets 510 and anything else gets 118, so -1
        // with Color.black yields 510.
        if ( alpha < 0 || alpha > 510 )
        {
            if ( baseColor.equals(Color.black) )
                alpha = 510;
            else
                alpha = 118;
        }

        if ( notifyScrollBar )
            alphaScrollBar.setValue(alpha);

        if ( updateFills )
        {
            // Two stops, the base color and its adjusted copy, with the single fraction 1.0; the
            // owner applies them to all four of its fills.
            Color[] colorArray = new Color[2];
            colorArray[0] = baseColor;
            colorArray[1] = ColorUtil2.adjustBrightness(baseColor, alpha);

            float[] fractions = new float[1];
            fractions[0] = 1.0F;
            owner.setColorsAndFractions(colorArray, fractions);
        }
    }

    public void setPreview(PaintSwatch preview)
    {
        this.preview = preview;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        // Hidden panels publish no help topic.
        if ( !isVisible() )
            return;

        Object source = e.getSource();
        // Each focused control sets this page's help topic with its own label text; the scroll bar
        // and the slider both use alphaLabel's text.
        if ( source == colorBox )
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", FillEffectPanel.trimLabel(colorLabel.getText())}, null);
        else if ( source == alphaScrollBar )
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", FillEffectPanel.trimLabel(alphaLabel.getText())}, null);
        else if ( source == alphaSlider )
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", FillEffectPanel.trimLabel(alphaLabel.getText())}, null);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        updateFromControls();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        updateFromControls();
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        updateFromControls();
    }

    /**
     * Shared handler for the color box and scroll bar events. It reads both controls, reapplies
     * them, repaints the preview and, if the owner has no selected cell, fires hasSelected so
     * listeners know a choice now exists.
     */
    private void updateFromControls()
    {
        int alphaValue = alphaScrollBar.getValue();
        Color baseColor;
        // With a palette the resolved real color is read, and the box's scheme index and extra
        // value are passed along so a palette pick survives the round trip.
        if ( colorScheme != null )
            baseColor = colorBox.getRealColor();
        else
            baseColor = colorBox.getColor();

        // Setting the scroll bar back to the value just read from it leaves its model unchanged,
        // so this does not loop through adjustmentValueChanged.
        applyColor(colorBox.getScheme(), baseColor, colorBox.getExtra(), alphaValue);

        if ( preview != null )
            preview.setPaint(owner.createPaint(new Rectangle(preview.getSize())));

        int selected = owner.getSelected();
        if ( selected == -1 )
            firePropertyChange("hasSelected", false, true);
    }

    /**
     * Detaches this panel from its controls and drops its references; afterwards colorBox,
     * alphaScrollBar and owner are null, so no other method may be called on the panel.
     */
    public void release()
    {
        colorBox.removeActionListener(this);
        colorBox.removeFocusListener(this);
        alphaScrollBar.removeFocusListener(this);
        alphaScrollBar.removeAdjustmentListener(this);
        controlPanel.removeAll();
        controlPanel = null;
        alphaScrollBar = null;
        alphaSlider = null;
        removeAll();
        colorBox = null;
        owner = null;
        preview = null;
    }
}
