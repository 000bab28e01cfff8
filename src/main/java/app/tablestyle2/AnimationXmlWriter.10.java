package app.tablestyle2;

import animation.effect.AnimationEffect;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class AnimationXmlWriter {
    private Namespace mainNamespace;
    private Namespace drawingNamespace;
    private ChartModel context;

    // 按效果类型和属性序号写入动画属性的 val 元素
    private void writeAnimValue(Element animElement, int effectType, AnimationEffect animationEffect, int attrId) {
        try {
            Element valElement = animElement.addElement(new QName("val", mainNamespace));
            // Only cases 2, 4 and 23 use this value. If animationEffect is null, the call throws
            // here, after the empty val is already attached, and the catch above swallows it.
            int level = animationEffect.getLevel9();

            Element tempElement;
            switch (effectType) {
                case 2:
                case 4:
                    // strVal 元素总是先创建，只有级别在 0..7 之间时才写入取值
                    tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                    // Any attrId other than 1 or 2 leaves this strVal in place with no val
                    // attribute.
                    if (attrId == 1) {
                        if (level >= 0 && level <= 7) {
                            tempElement.addAttribute("val", "ppt_x");
                        }
                    } else if (attrId == 2) {
                        if (level >= 0 && level <= 7) {
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    }
                    break;
                case 11:
                    // Type 11 ignores both attrId and level; every call writes "hidden".
                    tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                    tempElement.addAttribute("val", "hidden");
                    break;
                case 20:
                    if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 21:
                case 22:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");

                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }

                    break;
                case 23:
                    // For attrId 1 and 2 the level chooses ppt_w/ppt_h at level 0 and ppt_x/ppt_y
                    // at levels 1 to 4. Any other level leaves val empty. attrId 3 and 4 ignore
                    // the level.
                    if (attrId == 1) {
                        if (level == 0) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_w");
                        } else if (level == 1 || level == 2 || level == 3 || level == 4) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_x");
                        }
                    } else if (attrId == 2) {
                        if (level == 0) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_h");
                        } else if (level == 1 || level == 2 || level == 3 || level == 4) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 24:
                case 25:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        // fltVal with "0" is the only non-string value in this method. It is
                        // written for types 24/25 attrId 3, 37 attrId 7, and 38, 42, 45 and 46
                        // attrId 1.
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));

                        tempElement.addAttribute("val", "0");
                    }
                    break;
                case 26:
                case 27:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 28:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 29:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        // This reads the level again instead of using the local copy. Only level 1
                        // gives ppt_x; every other level, negatives included, gives ppt_y.
                        if (animationEffect.getLevel9() == 1) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_x");
                        } else {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 30:
                case 31:
                    // Every attrId other than 1, including 0 and negatives, takes this else, so
                    // types 30 and 31 always write a value.
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }

                    break;
                case 32:
                    // Type 32 ignores attrId. The colour child is qualified by drawingNamespace
                    // but sits inside a clrVal qualified by mainNamespace, and its value is always
                    // "000000".
                    tempElement = valElement.addElement(new QName("clrVal", mainNamespace));

                    Element srgbElement = tempElement.addElement(new QName("srgbClr", drawingNamespace));
                    srgbElement.addAttribute("val", "000000");
                    break;
                case 33:
                    // As with 30 and 31, every attrId other than 1 becomes ppt_y, so type 33
                    // always writes a value.
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }

                    break;
                case 34:
                    // Only attrId 2 and 4 produce output; attrId 1 and 3 leave val empty.
                    if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 35:
                    // attrId 3 to 6 match no branch and leave val empty.
                    if (attrId == 1 || attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 7) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 37:
                    // attrId values above 7 leave val empty.
                    if (attrId == 1 || attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 5 || attrId == 6) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 7) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    }
                    break;
                case 38:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2 || attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 3 || attrId == 5) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 40:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 41:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }
                    break;
                case 42:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 44:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 45:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 46:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }
                    break;
                case 47:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                // The braces keep currentLevel local to this case. Type 49 ignores attrId. Only
                // levels 0 and 1 write a value; any other level leaves val empty.
                case 49: {
                    int currentLevel = animationEffect.getLevel9();
                    if (currentLevel == 0) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (currentLevel == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }

                    break;
                }
                case 50:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 51:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        // "ppt_y-1" is written as a single literal string; nothing is computed
                        // here.
                        tempElement.addAttribute("val", "ppt_y-1");
                    }
                    break;
                // Effect types without a case, such as 1 or 36, end here with the empty val still
                // attached.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller never sees a failure. Elements
            // added before the throw stay in the tree.
            e.printStackTrace();
        }
    }

}
