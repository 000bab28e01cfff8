/*
 * Preview panel for a paintable property value, shown beside the ellipsis button. It paints with
 * the UI font: font editors show the font's name, script editors their value's text, and other
 * editors paint into a small DPI-scaled box. Mouse drags over it are consumed.
 */
package app.macro.props;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.font.chooser.FontDialog;
import app.font.chooser.ScriptEditor;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

final class PropertyValuePanel extends EPanel {
    private final PropertyEditor propertyEditor;
    public PropertyValuePanel(PropertyEditor propertyEditor) {
        this.propertyEditor = propertyEditor;
        this.addMouseMotionListener(new DragConsumeListener());
    }
    
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(UIConstants.FONT);
        // An exception while painting, such as a null value, is swallowed, leaving just the
        // background.
        try {

        PropertyEditor propertyEditor = this.propertyEditor;
        if (!(propertyEditor instanceof FontDialog)) {
            if (propertyEditor instanceof ScriptEditor) {
                g.drawString(this.propertyEditor.getValue().toString(), 4, UIConstants.DPIAdjust(12));
            } else {
                this.propertyEditor.paintValue(g, new Rectangle(2, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(10)));
            }
        } else {
            g.drawString(((Font)this.propertyEditor.getValue()).getName(), 4, UIConstants.DPIAdjust(12));
        }
        }catch(Exception ex) {}
    }
}
