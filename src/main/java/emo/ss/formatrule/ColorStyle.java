package emo.ss.formatrule;

import java.awt.Color;

/**
 * A source of a text color definition that other components of the rule dialog refer to.
 */
interface ColorStyle
{

    /**
     * Get the text color this object defines.
     *
     * @return a <code>Color</code> object, or null where none is defined.
     */
    Color getTextColor();
}
