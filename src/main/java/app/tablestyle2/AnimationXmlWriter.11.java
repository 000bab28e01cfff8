package app.tablestyle2;

import animation.effect.AnimationEffect;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Builds the p:val children of animation elements, plus the extra keyframes some effects need.
 * Values are picked by a numeric propType, a position idx and, for some types, the effect's
 * getLevel9 value. Strings such as ppt_x and ppt_w are PresentationML animation formula variables
 * and are written verbatim.
 */
public class AnimationXmlWriter {
    private PresentationExporter exporter;
    private Namespace pNamespace;
    private Namespace aNamespace;

    private void writeValue(Element ele_val, int propType, AnimationEffect ae, int idx) {
        // Any exception is printed and swallowed, so the caller gets no signal. A p:val added
        // before the failure stays in the tree, possibly empty.
        try {
            /*
             <p:val>
              <p:strVal val='1+ppt_h/2'/>
             </p:val>
             */
            Element ele_valT = ele_val.addElement(new QName("val", pNamespace));	// p:val
            // This is read once for all cases. Only the 2/4, 23 and 29 branches test it, and case
            // 49 reads the same getter again.
            int direction = ae.getLevel9();
            
            switch (propType) {
            case 2:
            case 4: {
                // the strVal element is written even when no direction matches
                Element ele_str = ele_valT.addElement(new QName("strVal", pNamespace));
                // idx 1 writes the x expression and idx 2 the y expression. Directions 0 to 7 each
                // have an x and a y entry; any other direction leaves strVal without a val
                // attribute. Example: with ppt_h = .2, 1+ppt_h/2 gives 1.1.
                if (idx == 1) {
                    if (direction == 0 || direction == 3) {
                        ele_str.addAttribute("val", "ppt_x");
                    }
                    else if (direction == 1 || direction == 4 || direction == 6) {
                        ele_str.addAttribute("val", "0-ppt_w/2");
                    }
                    else if (direction == 2 || direction == 5 || direction == 7) {
                        ele_str.addAttribute("val", "1+ppt_w/2");
                    }
                } else if (idx == 2) {
                    if (direction == 0 || direction == 4 || direction == 5) {
                        ele_str.addAttribute("val", "1+ppt_h/2");
                    }
                    else if (direction == 1 || direction == 2) {
                        ele_str.addAttribute("val", "ppt_y");
                    }
                    else if (direction == 3 || direction == 6 || direction == 7) {
                        ele_str.addAttribute("val", "0-ppt_h/2");
                    }
                }
                break;
            }
            // idx is ignored here, as in cases 21 and 44, so every call writes the same value.
            case 11: //"visibility"
                ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "visible");
                break;
            case 20:
                if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            case 21:
                ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                break;
            case 22:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*0.70");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            case 23:
                // Direction 0 has no entry for idx 3 or 4, and directions above 4 have none at
                // all, so those calls leave p:val empty.
                if (idx == 1) {
                    if (direction == 0) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-ppt_w/2");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+ppt_w/2");
                    }
                }
                else if (idx == 2) {
                    if (direction == 0) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                    }
                    else if (direction == 1) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+ppt_h/2");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                    }
                    else if (direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-ppt_h/2");
                    }
                }
                else if (idx == 3) {
                    if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                }
                else if (idx == 4) {
                    if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                    }
                }
                break;
            case 24:
                if (idx == 1 || idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "90");
                }
                break;
            case 25:
                if (idx == 1 || idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "360");
                }
                break;
            case 26:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.2");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 27:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.1");
                }
                break;
            case 28:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w+.3");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            // Directions 0 and 1 write 0 for both idx 1 and 2. Directions above 5 write nothing,
            // leaving p:val empty.
            case 29:
                if (idx == 1) {
                    if (direction == 0 || direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "2/3*ppt_w");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4*ppt_w");
                    }
                    else if (direction == 4) {
                        // The factor clamps ppt_w*ppt_h to the range .3 to 1 before scaling, so
                        // the width multiplier runs from 8 down to 2. Example: a product of .3
                        // gives (1.8-7.4)/-.7 = 8, and a product of 1 or more gives (6-7.4)/-.7 =
                        // 2.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
                    }
                    else if (direction == 5) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4/3*ppt_w");
                    }
                }
                else if (idx == 2) {
                    if (direction == 0 || direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "2/3*ppt_h");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4*ppt_h");
                    }
                    else if (direction == 4) {
                        // This uses the same clamped factor as the idx 1 branch, applied to
                        // height. A small shape gets up to 8*ppt_h and a large one 2*ppt_h.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
                    }
                    else if (direction == 5) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4/3*ppt_h");
                    }
                }
                else if (idx == 3) {
                    if (direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0.5");
                    }
                    else if (direction == 4) {
                        // This reuses the clamped factor from the idx 1 and 2 branches, so the
                        // three strings must change together.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
                    }
                }
                else if (idx == 4 && direction == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0.5");
                }
                break;
            case 30:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.03");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            case 31:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+.1");
                }
                break;
            case 32: {
                Element ele_clr = ele_valT.addElement(new QName("clrVal", pNamespace));
                // Only this branch uses aNamespace. The colour element sits in that namespace
                // while its clrVal parent stays in pNamespace.
                Element ele_clrs = ele_clr.addElement(new QName("srgbClr", aNamespace));
                ele_clrs.addAttribute("val", "000000");
                break;
            }
            // The else covers every idx other than 1, including 0 and out-of-range values.
            case 33:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.1");
                } else {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            // Only idx 2 and 4 write anything; idx 1 and 3 leave p:val empty.
            case 34:
                if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 35:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "#ppt_x+0.25");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 7) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+ppt_h");
                }
                break;
            case 37:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+.1");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.1");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+.4");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (idx == 5) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*.05");
                }
                else if (idx == 6) {
                    // ppt_w/.05 equals ppt_w*20, the inverse of the .05 factor at idx 5. Example:
                    // ppt_w = .1 gives 2.
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w/.05");
                }
                else if (idx == 7) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-90");
                }
                break;
            case 38:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-90");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-0.05");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+0.1");
                }
                else if (idx == 4) {
                    // The sum is kept as two terms, totalling .45, alongside 0.4+0.1 at idx 5.
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+0.4+0.05");
                }
                else if (idx == 5) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-0.4-0.1");
                }
                break;
            case 40:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*0.05");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.2");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 41:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h/10");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w/10");
                }
                break;
            case 42:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "45");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            case 44:
                ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                break;
            case 45:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "90");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-1");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            // As in case 33, any idx other than 1 falls to the else and writes 0.
            case 46:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "720");
                }
                else {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                break;
            case 47:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h/20");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w+.3");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.3");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 49: {
                // level comes from the same getter as direction, so this branches on the same
                // value. idx is not consulted, so every idx writes the same string.
                int level = ae.getLevel9();
                if (level == 0) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (level == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w");
                }
                break;
            }
            case 50:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*2.5");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h*0.01");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h+1");
                }
                break;
            case 51:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            // Types without a case, such as 36, 39, 43 and 48, land here and leave p:val empty.
            default:
                break;
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Adds intermediate keyframes to ele_par for a few property types, keyed by propType and idx
     * like writeValue.
     */
    private void writeTiming(Element ele_par, int propType, int idx) {
        try {
            // Only propTypes 41, 45 and 47 get extra keyframes. Any other propType, or an idx with
            // no branch, leaves ele_par untouched.
            if (propType == 41) {
                if (idx == 1) {
                    // idx 2 gets no keyframe. The idx 3 and 4 keyframes add .01 to ppt_h and
                    // ppt_w.
                    addStringKeyframe(ele_par, "50000", "ppt_x+.1");
                }
                else if (idx == 3) {
                    addStringKeyframe(ele_par, "50000", "ppt_h+.01");
                }
                else if (idx == 4) {
                    addStringKeyframe(ele_par, "50000", "ppt_w+.01");
                }
            }
            else if (propType == 45) {
                if (idx == 1) {
                    // Two identical keyframes are added in a row. The loop count sets how many, so
                    // changing it changes the length of the keyframe list.
                    for (int k = 0; k < 2; k++) {
                        addFloatKeyframe(ele_par,"20000", "90");
                    }
                    // No further keyframe is added for idx 1.
                    return;
                }
                else if (idx == 2) {
                    addFloatKeyframe(ele_par, "50000", "0.95");
                }
            }
            else if (propType == 47) {
                // idx 1 and 2 repeat the strings writeValue gives case 47. idx 3 writes ppt_x
                // where writeValue writes ppt_x-.3, and idx 4 gets no keyframe.
                if (idx == 1) {
                    addStringKeyframe(ele_par, "50000", "ppt_h/20");
                }
                else if (idx == 2) {
                    addStringKeyframe(ele_par, "50000", "ppt_w+.3");
                }
                else if (idx == 3) {
                    addStringKeyframe(ele_par, "50000", "ppt_x");
                }
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
