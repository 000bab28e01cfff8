package emo.dialog.texture;

import app.format.presets.PatternFills;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import ui.dialog.DialogMetrics;
import ui.LayoutMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * The two-colour card of the gradient fill: a colour box for each end of the gradient. Each
 * change hands the pair to the swatch panel, which repaints its variants from the first colour
 * to the second (with the single fraction 1.0 that its two-colour fills use).
 */
public class TwoColorPanel extends JPanel implements FocusListener, ActionListener
{
    private MnemonicLabel firstLabel = new MnemonicLabel("\u989c\u8272 1:");
    private MnemonicLabel secondLabel = new MnemonicLabel("\u989c\u8272 2:");
    /** The box of the colour the gradient starts with. */
    protected ColorBox firstSwatch;
    /** The box of the colour the gradient ends with. */
    protected ColorBox secondSwatch;
    Color[] colors;
    String[] colorNames;
    ColorPalette colorScheme;
    GradientSwatchPanel owner;
    private PaintSwatch preview;

    /**
     * colorScheme and accentIndices give both boxes the scheme colours, as on the one-colour card;
     * colorMode and colorIndex (the fill dialog's mode and scheme) choose nothing on this card, as
     * the one-colour card's index chooses nothing there.
     */
    public TwoColorPanel(int colorMode, EDialog dialog, GradientSwatchPanel owner, ColorPalette colorScheme, int colorIndex, int[] accentIndices)
    {
        this.owner = owner;
        this.colorScheme = colorScheme;
        firstLabel.setDisplayedMnemonic('1');
        secondLabel.setDisplayedMnemonic('2');
        firstSwatch = new ColorBox(DialogMetrics.controlWidth, 0);
        secondSwatch = new ColorBox(DialogMetrics.controlWidth, 0);

        if ( colorScheme != null )
        {
            colors = colorScheme.getMappedColors(accentIndices);
            colorNames = PatternFills.backgroundEffectNames;
            firstSwatch.setScheme(colors, colorNames, 0, null);
            secondSwatch.setScheme(colors, colorNames, 0, null);
        }

        firstSwatch.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        secondSwatch.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        setLayout(null);

        firstSwatch.added(this, 0, 0, firstLabel, -1, dialog);
        // The second box stands where the one-colour card has its shade bar.
        secondSwatch.added(this, 0, firstSwatch.getHeight() + LayoutMetrics.spacing + LayoutMetrics.gap, secondLabel, -1, dialog);
        firstSwatch.addFocusListener(this);
        firstSwatch.addActionListener(this);
        secondSwatch.addFocusListener(this);
        secondSwatch.addActionListener(this);
    }

    /**
     * Sets both colours and hands them to the swatch panel.
     */
    public void setTwoColors(int scheme1, Color color1, ColorScheme extra1, int scheme2, Color color2, ColorScheme extra2)
    {
        setTwoColorsFlagged(scheme1, color1, extra1, scheme2, color2, extra2, true);
    }

    /**
     * Sets both colours. updateFills false changes only the two boxes (the card is not the active
     * one), true also hands the pair to the swatch panel.
     */
    public void setTwoColorsFlagged(int scheme1, Color color1, ColorScheme extra1, int scheme2, Color color2, ColorScheme extra2, boolean updateFills)
    {
        Color first = applyToBox(firstSwatch, scheme1, color1, extra1);
        Color second = applyToBox(secondSwatch, scheme2, color2, extra2);
        if ( updateFills )
            owner.setColorsAndFractions(new Color[]{first, second}, new float[]{1.0F});
    }

    /**
     * Shows the colour in the box: a scheme index (0 to 11) selects that scheme colour, else the
     * colour itself is shown (the default fill colour when there is none). Returns the colour the
     * box then stands for.
     */
    private Color applyToBox(ColorBox box, int schemeIndex, Color baseColor, ColorScheme scheme)
    {
        if ( colorScheme != null && schemeIndex >= 0 && schemeIndex < 12 )
        {
            box.setScheme(colors, colorNames, schemeIndex, scheme);
            return box.getRealColor();
        }
        if ( colorScheme != null )
            box.setScheme(colors, colorNames, -1, null);
        if ( baseColor == null )
            baseColor = DefaultColors.fillColor;
        box.setColor(baseColor);
        return baseColor;
    }

    /**
     * The swatch that previews the fill; it is repainted from the swatch panel after each colour
     * picked here.
     */
    public void setPaintSource(PaintSwatch preview)
    {
        this.preview = preview;
    }

    private Color colorOf(ColorBox box)
    {
        return colorScheme != null ? box.getRealColor() : box.getColor();
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        if ( !isVisible() )
            return;

        Object source = e.getSource();
        if ( source == firstSwatch )
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", FillEffectPanel.trimLabel(firstLabel.getText())}, null);
        else if ( source == secondSwatch )
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", FillEffectPanel.trimLabel(secondLabel.getText())}, null);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    /**
     * A colour picked in either box: the pair goes to the swatch panel, and the listeners are told
     * a usable fill exists when no swatch is selected yet.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        setTwoColors(firstSwatch.getScheme(), colorOf(firstSwatch), firstSwatch.getExtra(),
                secondSwatch.getScheme(), colorOf(secondSwatch), secondSwatch.getExtra());
        // createPaint needs a selected variant (as FillEffectPanel repaints its target).
        if ( preview != null && owner.getSelected() != -1 )
            preview.setPaint(owner.createPaint(new Rectangle(preview.getSize())));
        if ( owner.getSelected() == -1 )
            firePropertyChange("hasSelected", false, true);
    }

    /**
     * Listeners are detached before the fields are nulled.
     */
    public void release()
    {
        firstSwatch.removeActionListener(this);
        firstSwatch.removeFocusListener(this);
        secondSwatch.removeActionListener(this);
        secondSwatch.removeFocusListener(this);
        removeAll();
        firstSwatch = null;
        secondSwatch = null;
        owner = null;
        preview = null;
    }
}
