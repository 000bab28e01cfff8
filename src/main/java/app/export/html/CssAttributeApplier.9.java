package app.export.html;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;

import app.format2.IntList;
import app.numfmt.NumberParser;
import app.attrs.AttributeSet2;
import app.doc.layout.BorderUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import doc.parse.rtf.ResourceMap;
import app.drawing.reader.ObjectLayouter;
import app.graphics.model.common.DefaultValues;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;

public class CssAttributeApplier {

    private IntObjectTable objectTable = new IntObjectTable(12);
    private Hashtable nameTable = new Hashtable<>(100);
    private Hashtable valueTable = new Hashtable<>();
    private AttrStyleManager styleWriter;
    private WpDocument docContext;
    private DoorData currentSection;
    private Hashtable listIndexMap = new Hashtable<>();
    protected boolean listsApplied;
    private IntList defaultIndexes;
    protected IntList activeIndexes;
    private String baseDirectory;
    private CellAttr cellAttr;
    protected boolean[] flags = new boolean[7];

    private void applyListOverride(String text, AttributeSet set) {
        if (text == null) return;

        int listPos = text.indexOf("list l");
        int levelPos = text.indexOf("level");
        int colonPos = text.indexOf(":");
        int lfoPos = text.indexOf("lfo");
        int listNum = 0, levelNum = 0, lfoNum = 0, slot = 0;

        try {
            // "@list lN" declares a list definition
            if (listPos != -1 && levelPos == -1 && colonPos == -1) {
                listNum = NumberParser.parseInt(text.substring(listPos + "list l".length()).trim(), -1);
                if (listNum == -1) return;

                if (listIndexMap.containsKey(listNum)) {
                    Hashtable ht = (Hashtable) listIndexMap.get(listNum);
                    if (ht.containsKey(new Integer(0))) {
                        slot = ((Integer) ht.get(new Integer(0))).intValue();
                    } else {
                        slot = currentSection.getFlags(52);
                        ht.put(new Integer(0), new Integer(slot));
                    }
                } else {
                    Hashtable ht = new Hashtable();
                    slot = currentSection.getFlags(52);
                    ht.put(new Integer(0), new Integer(slot));
                    listIndexMap.put(listNum, ht);
                }

                ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, slot);
                if (ps == null) ps = new ParagraphStub();

                String id = (String) set.getAttribute("mso-list-id");
                if (ColorNames.isNotEmpty(id)) ps.setListId(NumberParser.parseInt(id, slot));

                String type = (String) set.getAttribute("mso-list-type");
                if ("hybrid".equalsIgnoreCase(type))
                    ps.setListType((byte) 4);
                else
                    ps.setListType((byte) 0);

                String templ = (String) set.getAttribute("mso-list-template-ids");
                if (ColorNames.isNotEmpty(templ)) ps.setTemplateId(NumberParser.parseInt(templ, slot));

                currentSection.setAt(52, slot, ps);
            }

            // "@list lN:levelM [lfoK]" declares one level of a list
            if (listPos != -1 && levelPos != -1 && colonPos != -1) {
                if (lfoPos != -1) lfoNum = NumberParser.parseInt(text.substring(lfoPos + "lfo".length()).trim(), -1);
                listNum = NumberParser.parseInt(text.substring(listPos + "list l".length(), colonPos).trim(), -1);
                levelNum = NumberParser.parseInt(((lfoPos == -1) ? text.substring(levelPos + "level".length())
                        : text.substring(levelPos + "level".length(), lfoPos)).trim(), -1);
                if (listNum == -1 || levelNum == -1) return;

                int parentLfo = lfoNum;
                if (lfoNum >= 0) {
                    if (listIndexMap.containsKey(listNum)) {
                        Hashtable ht = (Hashtable) listIndexMap.get(listNum);
                        if (ht.containsKey(new Integer(lfoNum))) {
                            slot = ((Integer) ht.get(new Integer(lfoNum))).intValue();
                        } else {
                            slot = currentSection.getFlags(52);
                            ht.put(new Integer(lfoNum), new Integer(slot));
                        }
                        if (lfoNum > 0) {
                            parentLfo = ((Integer) ht.get(new Integer(0))).intValue();
                        } else {
                            parentLfo = -1;
                        }
                    } else {
                        Hashtable ht = new Hashtable();
                        slot = currentSection.getFlags(52);
                        ht.put(new Integer(0), new Integer(slot));
                        listIndexMap.put(listNum, ht);
                        currentSection.setAt(52, slot, null);
                        if (lfoNum > 0) {
                            slot = currentSection.getFlags(52);
                            ht.put(new Integer(lfoNum), new Integer(slot));
                            parentLfo = ((Integer) ht.get(new Integer(0))).intValue();
                        } else {
                            parentLfo = -1;
                        }
                    }
                }

                if (currentSection.getAt(52, slot) == null) {
                    ParagraphStub parentPs = null;
                    if (parentLfo >= 0) parentPs = (ParagraphStub) currentSection.getAt(52, parentLfo);
                    ParagraphStub ps = parentPs != null ? (ParagraphStub) parentPs.clone() : new ParagraphStub();
                    ps.setListId(slot);
                    ps.setParentIndex(parentLfo);
                    currentSection.setAt(52, slot, ps);
                }

                // Levels 1..9 are stored in slots 53..61
                if (currentSection.getAt(53 + levelNum - 1, slot) == null) {
                    Paragraph para = null;
                    ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, slot);
                    if (ps != null && ps.getParentIndex() != -1) {
                        Paragraph srcPara = (Paragraph) currentSection.getAt(53 + levelNum - 1, ps.getParentIndex());
                        if (srcPara != null) para = (Paragraph) srcPara.clone();
                    }
                    if (para == null) para = new Paragraph();

                    AttributeSet2 attrSet = new AttributeSet2(DefaultValues.EMPTY);
                    applyStyle(set, attrSet);
                    para.setSprms(attrSet.toSprms(docContext));

                    String levelText = null;
                    levelText = (String) set.getAttribute("mso-level-text");
                    if (levelText == null) {
                        if (parentLfo == -1) setLevelText(para, "%" + levelNum + ".");
                    } else if ("".equals(levelText)) {
                        para.setNumberText(new char[0]);
                        para.setLevelPositions(new byte[9]);
                        para.setNumberFormat((byte) 127);
                    } else {
                        setLevelText(para, levelText);
                    }

                    levelText = (String) set.getAttribute("mso-level-legacy");
                    if ("yes".equalsIgnoreCase(levelText)) para.setFlagBit2(true);

                    levelText = (String) set.getAttribute("mso-level-tab-stop");
                    if (ColorNames.isNotEmpty(levelText) && !"none".equalsIgnoreCase(levelText)) {
                        float tabPos = ColorNames.parseLength(levelText);
                        para.setFlagBit2(false);
                        para.setTabStop(tabPos);
                    }

                    levelText = (String) set.getAttribute("mso-level-number-position");
                    if (ColorNames.isNotEmpty(levelText)) {
                        para.setAlignment((byte) ("left".equals(levelText) ? 0 : "center".equals(levelText) ? 1 : 2));
                    }

                    levelText = (String) set.getAttribute("margin-left");
                    if (ColorNames.isNotEmpty(levelText)) para.setLeftIndent(ColorNames.parseLength(levelText));

                    levelText = (String) set.getAttribute("text-indent");
                    if (ColorNames.isNotEmpty(levelText))
                        para.setFirstLineIndent(ColorNames.parseLength(levelText) + para.getLeftIndent());

                    levelText = (String) set.getAttribute("mso-level-start-at");
                    if (ColorNames.isNotEmpty(levelText)) {
                        int startAt = (int) ColorNames.parseNumber(levelText, -1f);
                        if (startAt >= 0 && startAt <= 32767) para.setStartAt(startAt);
                    }

                    para.setNumberFormat((byte) 0);
                    levelText = (String) set.getAttribute("mso-level-number-format");
                    if (ColorNames.isNotEmpty(levelText)) {
                        if ("IMAGE".equalsIgnoreCase(levelText)) {
                            levelText = (String) set.getAttribute("list-style-image");
                            if (ColorNames.isNotEmpty(levelText)) {
                                try {
                                    int p1 = levelText.indexOf(40);
                                    int p2 = levelText.lastIndexOf(41);
                                    if (p1 != -1 && p2 != -1) {
                                        String path = levelText.substring(p1 + 1, p2);
                                        int external = path.indexOf("file:///");
                                        if (external != -1) {
                                            para.setPicturePath(path.substring(external + "file:///".length()));
                                        } else {
                                            para.setPicturePath(baseDirectory + File.separator + path);
                                        }
                                        para.setPictureBullet(true);
                                        para.setUsePicture(true);
                                        para.setNumberFormat((byte) 23);
                                    }
                                } catch (Exception ex) {
                                    ObjectLayouter.logException(ex);
                                }
                            }
                        } else if ("none".equalsIgnoreCase(levelText)) {
                            para.setNumberFormat((byte) 127);
                        } else {
                            para.setNumberFormat((byte) getListNumberStyle(levelText));
                        }
                    }

                    levelText = (String) set.getAttribute("mso-level-reset-level");
                    if (ColorNames.isNotEmpty(levelText)) {
                        int resetLevel = (int) ColorNames.parseNumber(levelText, 1f);
                        if (resetLevel != 1) {
                            para.setRestartLevel((byte) (resetLevel - 1));
                            para.setRestartEnabled(true);
                        }
                    } else if (levelNum != 1) {
                        para.setRestartLevel((byte) (levelNum - 1));
                        para.setRestartEnabled(true);
                    }

                    levelText = (String) set.getAttribute("mso-level-style-link");
                    if (ColorNames.isNotEmpty(levelText)) {
                        int linkIndex = lookupIndex(levelText);
                        if (linkIndex != -1) para.setStyleLink(linkIndex);
                    }

                    levelText = (String) set.getAttribute("mso-level-legal-format");
                    if (ColorNames.isNotEmpty(levelText) && "yes".equals(levelText)) para.setLegal(true);

                    levelText = (String) set.getAttribute("mso-level-suffix");
                    if (ColorNames.isNotEmpty(levelText)) {
                        if ("space".equals(levelText))
                            para.setSuffix((byte) 1);
                        else if ("none".equals(levelText))
                            para.setSuffix((byte) 2);
                    }

                    currentSection.setAt(53 + levelNum - 1, slot, para);
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    protected void markListUsed(int itemIndex, boolean includeParent) {
        if (activeIndexes == null) activeIndexes = new IntList();
        if (activeIndexes.contains(itemIndex)) return;

        activeIndexes.add(itemIndex);
        if (includeParent) {
            ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, itemIndex);
            if (ps != null) {
                int parentIndex = ps.getParentIndex();
                if (parentIndex > -1 && !activeIndexes.contains(parentIndex))
                    activeIndexes.add(parentIndex);
            }
        }
    }

    private void setLevelText(Paragraph para, String text) {
        ResourceMap rm = new ResourceMap(text);
        byte[] positions = new byte[9];
        int count = 0;
        int i = 0;
        int maxIterations = text.length();

        // Each "%n" placeholder is collapsed into one level-index character
        while (i < maxIterations) {
            if ('%' != rm.charAt(i)) {
                i++;
                continue;
            }
            rm.delete(i, i + 1);
            if (i >= rm.length()) break;
            rm.setCharAt(i, (char) (rm.charAt(i) - 49));
            if (count >= 0 && count < 9) positions[count++] = (byte) (i + 1);
            maxIterations--;
        }
        para.setNumberText(rm.toCharArray());
        para.setLevelPositions(positions);
    }

    private void applyListReference(String value, AttributeSet2 styleSet, int listIndex) {
        if ("none".equalsIgnoreCase(value)) styleWriter.setListIndex(styleSet, -1);

        int listPos = value.indexOf("l");
        int levelPos = value.indexOf("level");
        int lfoPos = value.indexOf("lfo");
        if (listPos == -1 || levelPos == 1 || lfoPos == 1 || levelPos <= listPos || lfoPos <= levelPos) return;

        int listNo = NumberParser.parseInt(value.substring(listPos + 1, levelPos).trim(), -1);
        byte level = (byte) NumberParser.parseInt(value.substring(levelPos + 5, lfoPos).trim(), -1);
        int lfoNo = NumberParser.parseInt(value.substring(lfoPos + 3).trim(), -1);
        if (listNo < 0) return;

        Hashtable ht = (Hashtable) listIndexMap.get(listNo);
        if (ht == null) {
            // The list is not defined yet; remember the reference for later
            if (listIndex != -1) {
                if (defaultIndexes == null) defaultIndexes = new IntList();
                defaultIndexes.add(listIndex);
                defaultIndexes.add(listNo);
                defaultIndexes.add(level);
                defaultIndexes.add(lfoNo);
            }
            return;
        }

        Integer mapped = (Integer) ht.get(new Integer(lfoNo));
        int slot;
        if (mapped != null) {
            slot = mapped.intValue();
            styleWriter.setListIndex(styleSet, slot);
            styleWriter.setListLevel(styleSet, (byte) (level - 1));
            listsApplied = true;
            markListUsed(slot, true);
        } else if (ht.get(new Integer(0)) != null) {
            if (listIndex != -1) {
                if (defaultIndexes == null) defaultIndexes = new IntList();
                defaultIndexes.add(listIndex);
                defaultIndexes.add(listNo);
                defaultIndexes.add(level);
                defaultIndexes.add(lfoNo);
            } else {
                slot = ((Integer) ht.get(new Integer(0))).intValue();
                styleWriter.setListIndex(styleSet, slot);
                styleWriter.setListLevel(styleSet, (byte) (level - 1));
                listsApplied = true;
                markListUsed(slot, false);
            }
        }
    }

    protected void applyPendingLists() {
        try {
            if (defaultIndexes == null || defaultIndexes.size() == 0 || listIndexMap == null) return;

            // Entries are stored as groups of four: slot, list, level, lfo
            int total = defaultIndexes.size();
            for (int i = 0; i < total; i += 4) {
                int slot = defaultIndexes.get(i);
                int listNo = defaultIndexes.get(i + 1);
                int level = defaultIndexes.get(i + 2);
                int lfoNo = defaultIndexes.get(i + 3);
                short[] mapped;

                mapped = (short[]) currentSection.getAt(50, slot);
                if (mapped == null) continue;
                Hashtable ht = (Hashtable) listIndexMap.get(listNo);
                if (ht == null) continue;

                Integer listIdx = (Integer) ht.get(new Integer(lfoNo));
                if (listIdx != null) {
                    int value = listIdx.intValue();
                    mapped = SprmUtil.setSprm(mapped, -10, value);
                    mapped = SprmUtil.setSprm(mapped, -54, level - 1);
                    listsApplied = true;
                    markListUsed(value, true);
                } else if (ht.get(new Integer(0)) != null) {
                    int value = ((Integer) ht.get(new Integer(0))).intValue();
                    mapped = SprmUtil.setSprm(mapped, -10, value);
                    mapped = SprmUtil.setSprm(mapped, -54, level - 1);
                    listsApplied = true;
                    markListUsed(value, false);
                }
                currentSection.setAt(50, slot, mapped);
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    protected void fillListLevels() {
        try {
            int maxEntries = currentSection.getFlags(52);
            for (int listIdx = 0; listIdx < maxEntries; listIdx++) {
                Object obj = null;
                ParagraphStub ps = (obj = currentSection.getAt(52, listIdx)) instanceof ParagraphStub
                        ? (ParagraphStub) obj
                        : new ParagraphStub();
                if (!(obj instanceof ParagraphStub)) {
                    ps.setListId(listIdx);
                    ps.setFlagBit6(true);
                    currentSection.setAt(52, listIdx, ps);
                    Paragraph dummy = new Paragraph();
                    dummy.setNumberText(new char[1]);
                    dummy.setLevelPositions(new byte[9]);
                    currentSection.setAt(53, listIdx, dummy);
                }

                // Lists that are neither built in nor referenced are dropped
                int format = ps.getListCode();
                if ((format < 268435324 || format > 268435331 && format != 268435336 && format != 268435337)
                        && activeIndexes != null && !activeIndexes.contains(listIdx)) {
                    currentSection.setAt(52, listIdx, null);
                    for (int lvl = 0; lvl < 9; lvl++) currentSection.setAt(53 + lvl, listIdx, null);
                    continue;
                }

                ps.setFlagBit6(false);
                for (int lvl = 0; lvl < 9; lvl++) {
                    Paragraph para = null;
                    if (!((obj = currentSection.getAt(53 + lvl, listIdx)) instanceof Paragraph)) {
                        if (ps.getParentIndex() != -1) {
                            para = (Paragraph) ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).clone();
                            if (para == null) {
                                para = new Paragraph();
                                para.setNumberText(new char[1]);
                                para.setLevelPositions(new byte[9]);
                                currentSection.setAt(53 + lvl, ps.getParentIndex(), para);
                            }
                        } else if (lvl == 0) {
                            para = new Paragraph();
                            para.setNumberText(new char[1]);
                            para.setLevelPositions(new byte[9]);
                        } else {
                            Paragraph prev = (Paragraph) currentSection.getAt(53 + lvl - 1, listIdx);
                            if (prev == null) {
                                para = new Paragraph();
                                para.setNumberText(new char[1]);
                                para.setLevelPositions(new byte[9]);
                            } else {
                                para = (Paragraph) prev.clone();
                            }
                        }
                        currentSection.setAt(53 + lvl, listIdx, para);
                    } else
                        para = (Paragraph) obj;

                    if (para == null) {
                        para = new Paragraph();
                        para.setNumberText(new char[1]);
                        para.setLevelPositions(new byte[9]);
                        currentSection.setAt(53 + lvl, listIdx, para);
                        continue;
                    }

                    if (para.getLevelPositions() == null && ps.getParentIndex() != -1) {
                        byte[] positions = ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).getLevelPositions();
                        if (positions == null) positions = new byte[9];
                        para.setLevelPositions(positions);
                    }

                    if (!para.hasNumberText() && ps.getParentIndex() != -1) {
                        char[] levelText = ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).getNumberText();
                        if (levelText == null) levelText = new char[0];
                        para.setNumberText(levelText);
                    }
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        if (listsApplied) {
            try {
                BorderUtil.setListsDirty(true);
                ListNumbering.applyFormatFlags(docContext, flags, 2);
            } catch (Exception ex) {
                ObjectLayouter.logException(ex);
            }
        }
    }

    public void applyTextStyle(AttributeSet sourceAttrs, AttributeSet2 targetAttrs,
                               AttributeSet2 existingAttrs, boolean skipExisting) {
        String value = (String) sourceAttrs.getAttribute("mso-style-textfill-type");
        if ("gradient".equals(value)) {
            applyTextGradient(sourceAttrs, styleWriter, targetAttrs, true);
        } else if ("none".equals(value)) {
            CellAttributes3.setFillIndex(targetAttrs, 0);
        } else {
            Color c = null;
            if ((value = (String) sourceAttrs.getAttribute("mso-style-textfill-fill-color")) != null) {
                c = ColorNames.parseColor(value);
            } else if (!skipExisting && (existingAttrs == null
                    || !SprmUtil.hasSprm(existingAttrs, -307, docContext))) {
                c = new Color(SprmUtil.getSprm(targetAttrs.toSprms(docContext), -303));
            }
            if (c != null) {
                CellAttributes3.setFillColor(targetAttrs, c);
                CellAttributes3.setFillIndex(targetAttrs, 1);
            }
            value = (String) sourceAttrs.getAttribute("mso-style-textfill-fill-alpha");
            if (value != null && value.indexOf("%") != -1) {
                float alpha = NumberParser.parseFloat(value.substring(0, value.indexOf("%")), 100f);
                CellAttributes3.setLineWeight(targetAttrs, 100f - alpha);
            }
        }

        value = (String) sourceAttrs.getAttribute("mso-style-textoutline-type");
        if ("gradient".equals(value) || "solid".equals(value)) {
            applyTextOutline(sourceAttrs, styleWriter, targetAttrs);
        }

        if (ColorNames.isNotEmpty((String) sourceAttrs.getAttribute("mso-effects-shadow-color"))) {
            applyShadow(sourceAttrs, targetAttrs);
        }

        value = (String) sourceAttrs.getAttribute("mso-effects-reflection-align");
        if ("bottomleft".equals(value) || "bottom".equals(value)) {
            applyReflection(sourceAttrs, targetAttrs);
        }

        value = (String) sourceAttrs.getAttribute("mso-effects-glow-color");
        if (ColorNames.isNotEmpty(value)) {
            applyGlow(sourceAttrs, targetAttrs);
        }
    }

}
