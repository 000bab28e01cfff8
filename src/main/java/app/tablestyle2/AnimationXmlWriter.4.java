package app.tablestyle2;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes animation property values as dom4j elements. Constants go into fltVal as numeric strings,
 * and expressions over #ppt_x, #ppt_y, #ppt_w and #ppt_h go into strVal.
 */
public class AnimationXmlWriter {
    /**
     * Used for val, strVal, fltVal and clrVal; drawingNamespace is used only for srgbClr under id
     * 32. Both must be set before writeGuideValues runs, since every QName built there takes one
     * of them.
     */
    private Namespace mainNamespace;
    private Namespace drawingNamespace;

    // Adds a "val" child to the given element and fills it with the value that belongs to the
    // animation id, its direction data and the property index given as type.
    private void writeGuideValues(Element timing, int animationId, int data, int type)
    {
        try {
            // The val child is added before any case is tested. An id with no case below (such as
            // 36, 39, 43 or 45), or a type or data that no branch matches, therefore still leaves
            // an empty val element on timing.
            Element values = timing.addElement(new QName("val", mainNamespace));
            Element value;

            // Ids 3 and 5 share one table. Every other case ends with break, so no other case
            // falls through into the next.
            switch (animationId)
            {
                case 3:
                case 5:
                    // For ids 3 and 5, strVal is added before data and type are checked. A type
                    // other than 1 or 2, or data outside -1..7, therefore leaves a strVal with no
                    // val attribute.
                    value = values.addElement(new QName("strVal", mainNamespace));
                    // -1 is tested before type, so it yields an empty val attribute whatever the
                    // type.
                    if (data == -1)
                        value.addAttribute("val", "");
                    else if (type == 1)
                    {
                        // Type 1 gives the x expression and type 2 the y expression, and the same
                        // data value picks a matching pair from the two tables. With #ppt_w = 0.2,
                        // 0-#ppt_w/2 is -0.1 and 1+#ppt_w/2 is 1.1, placing the centre half a
                        // width beyond 0 or 1. Data 0 and 3 keep #ppt_x and move only y.
                        if (data == 0)
                            value.addAttribute("val", "#ppt_x");
                        else if (data == 1)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 2)
                            value.addAttribute("val", "1+#ppt_w/2");
                        else if (data == 3)
                            value.addAttribute("val", "#ppt_x");
                        else if (data == 4)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 5)
                            value.addAttribute("val", "1+#ppt_w/2");
                        else if (data == 6)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 7)
                            value.addAttribute("val", "1+#ppt_w/2");
                    }
                    else if (type == 2)
                    {
                        // Data 0, 4 and 5 give 1+#ppt_h/2, and data 3, 6 and 7 give 0-#ppt_h/2;
                        // with #ppt_h = 0.3 these are 1.15 and -0.15. Data 1 and 2 keep #ppt_y, so
                        // only x moves for them.
                        if (data == 0)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 1)
                            value.addAttribute("val", "#ppt_y");
                        else if (data == 2)
                            value.addAttribute("val", "#ppt_y");
                        else if (data == 3)
                            value.addAttribute("val", "0-#ppt_h/2");
                        else if (data == 4)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 5)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 6)
                            value.addAttribute("val", "0-#ppt_h/2");
                        else if (data == 7)
                            value.addAttribute("val", "0-#ppt_h/2");
                    }
                    break;
                case 11:
                    value = values.addElement(new QName("strVal", mainNamespace));
                    // Only data 0 to 3 set a value; any other data leaves strVal without an
                    // attribute. Data 0 and 3 move along y and data 1 and 2 along x, by 1.125
                    // times the size. For example, #ppt_h = 0.2 gives #ppt_y+0.225 for data 0.
                    if (data == 0)
                        value.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                    else if (data == 1)
                        value.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                    else if (data == 2)
                        value.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                    else if (data == 3)
                        value.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                    break;
                case 20:
                    // In this and most cases below, strVal or fltVal is added only inside a
                    // matching type branch. A type with no branch therefore leaves val empty
                    // rather than holding an element without an attribute.
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 21:
                    // Ids 21 and 44 ignore type and data and always write fltVal 0.
                    value = values.addElement(new QName("fltVal", mainNamespace));
                    value.addAttribute("val", "0");
                    break;
                case 22:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // With #ppt_w = 0.4 this gives 0.28.
                        value.addAttribute("val", "#ppt_w*0.70");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 23:
                    // Types 1 and 2 share 0; only type 3 differs, with 90 here and 360 under id
                    // 24.
                    if (type == 1 || type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "90");
                    }
                    break;
                case 24:
                    if (type == 1 || type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "360");
                    }
                    break;
                case 25:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.2");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 26:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+.1");
                    }
                    break;
                case 27:
                    if (type == 1)
                    {
                        // For types 1 and 2, the final else covers every other data value,
                        // including 0, so a value is always written. Types 3 and 4 have no such
                        // fallback and leave val empty for data outside 1..4.
                        if (data == 1 || data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x-#ppt_w/2");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x+#ppt_w/2");
                        }
                        else
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    else if (type == 2)
                    {
                        if (data == 1)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y+#ppt_h/2");
                        }
                        else if (data == 2 || data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y-#ppt_h/2");
                        }
                        else
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if (type == 3)
                    {
                        // Data 2 and 3 both give 0 here; only data 1 and 4 take the width.
                        if (data == 1 || data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_w");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    else if (type == 4)
                    {
                        if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2 || data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    break;
                case 28:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // With #ppt_y = 0.5, type 2 gives 1.5 and type 3 gives 0.47, a shift of
                        // only 0.03.
                        value.addAttribute("val", "#ppt_y+1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.03");
                    }
                    break;
                case 29:
                    if (type == 1)
                    {
                        // Data 0 and 1 give the same 0 for types 1 and 2. They differ only for
                        // types 3 and 4, where data 1 gives 0.5.
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_w");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_w");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            // min(max(#ppt_w*#ppt_h,.3),1) clamps the product p to 0.3..1. The
                            // factor (6*p-7.4)/-.7 then runs from 8 at p = 0.3 ((1.8-7.4)/-0.7)
                            // down to 2 at p = 1 ((6-7.4)/-0.7), so the result lies between 2 and
                            // 8 times #ppt_w. Type 2 applies the same factor to #ppt_h.
                            value.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_w");
                        }
                    }

                    else if (type == 2)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_h");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_h");
                        }
                    }

                    else if (type == 3)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_w");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_w");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_w");
                        }
                    }

                    else if (type == 4)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_h");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            // Unlike the other data 4 branches, this one halves the product and
                            // adds 1. With p clamped to 0.3 the factor is 8, giving 1+8*#ppt_h/2,
                            // which is 1.8 for #ppt_h = 0.2.
                            value.addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_h");
                        }
                    }
                    break;
                case 30:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.1");
                    }
                    break;
                case 31:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Adds a fixed 0.3 rather than a multiple of the width, so #ppt_w = 0.2
                        // becomes 0.5.
                        value.addAttribute("val", "#ppt_w+.3");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 32:
                    // The colour element belongs to the drawing namespace, while its clrVal
                    // wrapper uses the main one. Type and data are ignored, so every call with id
                    // 32 writes the same colour.
                    values.addElement(new QName("clrVal", mainNamespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
                    break;
                case 33:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.1");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 34:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+0.31");
                    }
                    break;
                case 35:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-0.25");
                    }
                    else if (type == 2)
                    {
                        // The divisors 3, 9, 27 and 81 each shrink the previous one by a factor of
                        // three. Unlike every other case, this formula goes onto the timing
                        // element itself rather than inside val. sin(pi*$) is 0 at $ = 0 and $ = 1
                        // and reaches 1 at $ = 0.5. So at the midpoint, type 2 lifts y by 1/3
                        // (about 0.333) and type 5 by only 1/81 (about 0.012).
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                        // Only type 2 pairs its formula with 0.5; types 3 to 5 write 0.
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0.5");
                    }
                    else if (type == 3)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 4)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 5)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    break;
                case 37:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w");
                    }
                    else if (type == 3)
                    {
                        // For #ppt_w = 0.4 this is 0.02.
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w*.05");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    else if (type == 5)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x+.4");
                    }
                    else if (type == 6)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.2");
                    }
                    else if (type == 7)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+.1");
                    }
                    break;
                case 38:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x+0.4");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-0.4");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-0.05");
                    }
                    else if (type == 5)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+0.1");
                    }
                    break;
                case 40:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w*0.05");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.2");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 41:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Type 3 takes a tenth of the height and type 4 a tenth of the width;
                        // #ppt_h = 0.5 gives 0.05 for type 3.
                        value.addAttribute("val", "#ppt_h/10");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w/10");
                    }
                    break;
                case 42:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-45");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Types 3 and 4 produce the same expression. With #ppt_w = 0.4 and #ppt_h
                        // = 0.2, the offset is 0.1416-0.0344 = 0.1072, giving #ppt_y-0.1072.
                        value.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    }
                    break;
                case 44:
                    // Writes the element and its attribute in one chain, since no further value
                    // follows it.
                    values.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
                    break;
                case 46:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 47:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "720");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    break;
                case 48:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // For #ppt_h = 0.4 this gives 0.02.
                        value.addAttribute("val", "#ppt_h/20");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w+.3");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.3");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 49:
                    // Here data decides which of types 1 and 2 gets 0 and which gets the size.
                    // Data other than 0 or 1 leaves val empty.
                    if (data == 0)
                    {
                        if (type == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (type == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if (data == 1)
                    {
                        if (type == 1)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_w");
                        }
                        else if (type == 2)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    break;
                case 50:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // For #ppt_w = 0.2 this is 0.5, while type 2 shrinks #ppt_h = 0.3 to
                        // 0.003.
                        value.addAttribute("val", "#ppt_w*2.5");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h*0.01");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h+1");
                    }
                    break;
                case 51:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+1");
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            // The exception is printed and not rethrown, so the caller cannot tell failure from
            // success. Any val element added before the failure stays attached to timing.
            ex.printStackTrace();
        }
    }
}
