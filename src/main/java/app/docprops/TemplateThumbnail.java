package app.docprops;

import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingConstants;

/**
 * 模板缩略图：模板列表网格中的一格，显示模板的预览图标。
 * <p>
 * The image size follows the template's type: type 0 (a document page) is small and upright,
 * type 2 (a slide) large and wide, any other type takes the blank size. The cell is as wide as
 * panelWidth, and as tall as its image with a margin above and below, so the name label placed under
 * it lines up. The icon is set later by the panel's icon loader, which reads the template.
 */
public class TemplateThumbnail extends ELabel {
    public static int smallWidth = UIConstants.DPIAdjust(110);
    public static int smallHeight = UIConstants.DPIAdjust(155);
    public static int largeWidth = UIConstants.DPIAdjust(176);
    public static int largeHeight = UIConstants.DPIAdjust(99);
    public static int blankWidth = UIConstants.DPIAdjust(150);
    public static int blankHeight = UIConstants.DPIAdjust(110);
    /** The margin above and below a small or large image. */
    private static int margin = UIConstants.DPIAdjust(5);
    /** The size of a grid cell, room for the largest image with its margins. */
    public static int panelWidth = largeWidth + 2 * margin;
    public static int panelHeight = smallHeight + 2 * margin;

    /** The template shown. */
    public final TemplateInfo template;
    /** The type the size is worked out from when the template does not know its own. */
    private final int type;
    final AppContext2 context;
    /** The template panel whose grid holds this cell. */
    final Component owner;

    public TemplateThumbnail(AppContext2 context, Component owner, TemplateInfo template, int type) {
        this.context = context;
        this.owner = owner;
        this.template = template;
        this.type = type;
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        setToolTipText(template.getName());
        setPreferredSize(new Dimension(getPanelWidth(type), getPanelHeight(type)));
    }

    /** The cell width, the same for every type so that the grid's columns line up. */
    public int getPanelWidth(int type) {
        return panelWidth;
    }

    /** The cell height for templates of the given type (-1: this cell's own type). */
    public int getPanelHeight(int type) {
        int t = type == -1 ? this.type : type;
        if (t == 0) {
            return smallHeight + 2 * margin;
        } else if (t == 2) {
            return largeHeight + 2 * margin;
        }
        return blankHeight;
    }
}
