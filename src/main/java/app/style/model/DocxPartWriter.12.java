package app.style.model;

import emo.doors.IntObjectTable;

import app.attrs.core.AttributeSet2;
import app.attrs.StyleUtil;
import app.base.model.defaults.DefaultValues;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.format2.IntList;
import app.kit.doc.attr.StyleIndexLookup;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.style2.SprmUtil;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;

/**
 * Writes paragraph and run parts: tab stops, tracked insertions and deletions, format changes and
 * run properties. revisionId is one shared counter, so revision ids are unique across the whole
 * output.
 */
public class DocxPartWriter extends DocumentContext {
    private boolean canvasHasLayers;
	private Vector childContainers;
	private int defaultCharStyleRef;

	private boolean deletionSeen;

    private IntList clipBuffer;
    private IntList clipRegion;
	private IntObjectTable charStack;

	private Vector bookmarkPositions;
	private Vector bookmarkEndPositions;

	public int currentIndex;
	private boolean hasPendingText;
	private boolean inControlProps;
	private Vector extraElements;
	private CellRef baseAttributes;
	private CellRef currentStyle;
	private boolean charUnits;
	private int revisionId;
	private int styleCount;

	private IntList endPositions;
	private IntList fieldRangeTypes;
	private Vector anchors;
	private FieldState currentField;
	private Hashtable attrCache;
	private int colIndex;
	private Object[] pendingValues;


    private void writeTabs(Element paragraphElement, CellRef attrs) {
        if (this.bookmarkPositions == null) {
            this.bookmarkPositions = new Vector();
        }
        // bookmarkPositions is reused here as the set of positions already cleared, so no position
        // is cleared twice in one tabs element.
        this.bookmarkPositions.clear();

        Element tabsElement = createWordElement("tabs");
        boolean written = false;

        float[] positions = this.textRange.getTabPositions(attrs);
        if (positions != null && positions.length > 0) {
            int numPositions = positions.length;
            for (int i = 0; i < numPositions; ++i) {
                if (!this.bookmarkPositions.contains(positions[i])) {
                    this.bookmarkPositions.addElement(positions[i]);
                    written = true;
                    Element tabElement = addWordElement(tabsElement, "tab");
                    addWordAttribute(tabElement, "val", "clear");
                    // points to twips
                    addWordAttribute(tabElement, "pos", Integer.toString((int)(positions[i] * 20.0f)));
                }
            }
        }

        short[] newTabAttrs = this.textRange.getTabAttrs(attrs);
        if (newTabAttrs != null) {
            int newTabCount = StyleUtil.getAttrTripleCount(newTabAttrs);
            short[] currentTabAttrs = this.textRange.getTabAttrs(this.baseAttributes);
            if (currentTabAttrs != null) {
                int currentTabCount = StyleUtil.getAttrTripleCount(currentTabAttrs);
                // A tab in the base attributes with no equal position among the new tabs is
                // cleared explicitly, so it is not inherited.
                for (int i = 0; i < currentTabCount; ++i) {
                    boolean shouldClear = true;
                    float currentPos = StyleUtil.getFloatValue(currentTabAttrs, i);
                    for (int j = 0; j < newTabCount; ++j) {
                        if (currentPos == StyleUtil.getFloatValue(newTabAttrs, j)) {
                            shouldClear = false;
                            break;
                        }
                    }
                    if (shouldClear && !this.bookmarkPositions.contains(currentPos)) {
                        this.bookmarkPositions.addElement(currentPos);
                        written = true;
                        Element tabElement = addWordElement(tabsElement, "tab");
                        addWordAttribute(tabElement, "val", "clear");
                        addWordAttribute(tabElement, "pos", Integer.toString((int)(currentPos * 20.0f)));
                    }
                }
            }
            for (int i = 0; i < newTabCount; ++i) {
                written = true;
                Element tabElement = addWordElement(tabsElement, "tab");
                int alignment = SprmUtil.getTabAlign(newTabAttrs, i);
                // An alignment outside 0 to 4 falls back to index 0. A leader outside 1 to 4
                // writes no leader attribute.
                if (alignment < 0 || alignment > 4) {
                    alignment = 0;
                }
                addWordAttribute(tabElement, "val", ColorNames.tabAlignNames[alignment]);
                int leader = SprmUtil.getTabLeader(newTabAttrs, i);
                if (leader > 0 && leader < 5) {
                    addWordAttribute(tabElement, "leader", ColorNames.tabLeaderNames[leader]);
                }
                addWordAttribute(tabElement, "pos", Integer.toString((int)(StyleUtil.getFloatValue(newTabAttrs, i) * 20.0f)));
            }
        }

        // An empty tabs element is never attached.
        if (written) {
            paragraphElement.add(tabsElement);
        }
    }

    private Element writeParagraphRevisions(Element element, int[] markEdits) {
		int size = this.textRange.countMarks(markEdits);
        // Marks are scanned from last to first, so only the latest insertion and the latest
        // deletion are used. The del element nests inside ins, and the innermost element is
        // returned for content. Each emitted mark takes the next revisionId.
        for (int i = size - 1; i >= 0; --i) {
            if (this.textRange.markType(markEdits, i) != 1) {
                continue;
            }
            element = addWordElement(element, "ins");
            setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.markAuthor(markEdits, i),
                    ColorParser.formatDate(this.textRange.markDate(markEdits, i)));
            break;
        }

        for (int i = size - 1; i >= 0; --i) {
            if (this.textRange.markType(markEdits, i) != 2) {
                continue;
            }
            this.deletionSeen = true;
            element = addWordElement(element, "del");
            setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.markAuthor(markEdits, i),
                    ColorParser.formatDate(this.textRange.markDate(markEdits, i)));
            break;
        }

        return element;
    }

	private void writeFormatRevision(Element element, CellRef attrs, boolean first) {
		boolean b = true;
		int[] markEdits = this.textRange.getRevisionMarks(attrs);
		if (markEdits != null) {
			int size = this.textRange.countMarks(markEdits);
			for (int i = size - 1; i >= 0; --i) {
				if (this.textRange.markType(markEdits, i) != 12) {
					continue;
				}
				b = false;
				int index = StyleIndexLookup.lookup(attrs.getRangeValue(), 16362);
				short[] attrSet = DocumentContext.lookupAttrs(268435470, index);
				CellRef prev = null;
				if (attrSet != null && attrSet.length > 0) {
					// With no stored previous set, the previous properties fall back to the base
					// default values.
					prev = new AttributeSet2(attrSet);
				} else {
					prev = new AttributeSet2(DefaultValues.baseValues);
				}
				attrSet = attrs.getStyleFor(this.wpsDocument);
				if (attrs instanceof TextRun) {
					attrSet = ((TextRun)attrs).getRunProps(this.wpsDocument);
				}
				element = this.writeRunProperties(element, new AttributeSet2(attrSet), false, markEdits, first, true,
						false);
				// The current properties are written first. rPrChange is nested inside them and
				// then filled with the previous properties, with markIndex true so no math
				// properties are repeated there.
				element = addWordElement(element, "rPrChange");
				setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.markAuthor(markEdits, i),
						ColorParser.formatDate(this.textRange.markDate(markEdits, i)));
				this.writeRunProperties(element, prev, false, markEdits, first, true, true);
				break;
			}
		}
		// Without a type-12 mark, plain run properties are written with no revision wrapper.
		if (b) {
			this.writeRunProperties(element, attrs, false, markEdits, first, false, false);
		}
	}

    private void setRevisionAttributes(Element element, String id, String author, String date) {
        addWordAttribute(element, "id", id);
        // An author that isColorParser.isKnownAuthor rejects is written as "Unknown".
        if (!ColorParser.isKnownAuthor(author)) {
            author = "Unknown";
        }
        addWordAttribute(element, "author", author);
        addWordAttribute(element, "date", date);
    }

    private Element writeRunProps(Element element, CellRef attrs, boolean first) {
        return this.writeRunProperties(element, attrs, first, null, false, false, false);
    }

    private Element writeRunProperties(Element element, CellRef attrs, boolean first, int[] markEdits, boolean markType,
                                       boolean markDate, boolean markIndex) {
        Element rPrElement = this.createWordElement("rPr");
        CellRef attrSet = this.baseAttributes;
        boolean markComment = false;
        // When charUnits is set, revision marks, the run style and math properties are all
        // skipped, and only the run attributes are written.
        if (!this.charUnits) {
            int i;
            int size;
            int size2;
            if (markType && markEdits != null) {
                size = this.textRange.countMarks(markEdits);
                for (i = size - 1; i >= 0; --i) {
                    if (this.textRange.markType(markEdits, i) != 1) {
                        continue;
                    }
                    Element element2 = this.addWordElement(rPrElement, "ins");
                    this.setRevisionAttributes(element2, Integer.toString(this.revisionId++),
                            this.textRange.markAuthor(markEdits, i),
                            ColorParser.formatDate(this.textRange.markDate(markEdits, i)));
                    break;
                }

                for (i = size - 1; i >= 0; --i) {
                    if (this.textRange.markType(markEdits, i) != 2) {
                        continue;
                    }
                    Element element2 = this.addWordElement(rPrElement, "del");
                    this.setRevisionAttributes(element2, Integer.toString(this.revisionId++),
                            this.textRange.markAuthor(markEdits, i),
                            ColorParser.formatDate(this.textRange.markDate(markEdits, i)));
                    break;
                }
            }
            // Once built, a style's attribute set is cached in charStack by index and reused on
            // later runs. When the run has no style index, the fixed id "10" is written only if
            // defaultCharStyleRef is positive.
            if (SprmUtil.hasSprm(attrs, -307, this.wpsDocument)) {
                int v = this.textRange.getNumberingIndex(attrs);
                if (v > -1) {
                    attrSet = (CellRef)this.charStack.get(v);
                    if (attrSet == null) {
                        attrSet = new AttributeSet2(this.textRange.getStyleAttrsFor(v));
                        this.charStack.put(v, attrSet);
                        if (v > 0 && v < 10) {
                            this.clipRegion.add(v);
                        }
                    }
                    String valString = Integer.toString(v);
                    // Style indices 1 to 9 get a "Char" suffix on their id (index 3 is written as
                    // "3Char"). The first time such an index is seen, its based-on chain is walked
                    // and recorded in clipBuffer so the walk runs only once per index.
                    if (this.clipRegion.contains(v)) {
                        if (!this.clipBuffer.contains(v)) {
                            for (CellRef currentAttrSet = attrSet; currentAttrSet != null; currentAttrSet = (CellRef)this.charStack.get(i)) {
								if (!SprmUtil.hasSprm(currentAttrSet, -307, this.wpsDocument)) {
									break;
								}
								i = this.textRange.getNumberingIndex(currentAttrSet);
								// The walk stops at a non-positive index, at an index at or past
								// styleCount, or at a self-reference. The clipBuffer check below
								// stops it on a repeat, so a cyclic chain still ends.
								if (i <= 0 || i >= this.styleCount || i == v) {
									break;
								}
								if (this.clipBuffer.contains(i)) {
									break;
								}
								this.clipBuffer.add(i);

							}
                            this.clipBuffer.add(v);
                        }
                        valString = valString + "Char";
                    }
                    Element element2 = this.addWordElement(rPrElement, "rStyle");
                    this.addWordAttribute(element2, "val", valString);
                } else if (this.defaultCharStyleRef > 0) {
                    Element element2 = this.addWordElement(rPrElement, "rStyle");
                    this.addWordAttribute(element2, "val", "10");
                }
            }
            // Math run properties are skipped for the prior properties inside rPrChange
            // (markIndex). They are added straight to the caller's element, not to rPr, and only
            // when size2 shows that a child was written.
            if (this.hasPendingText && !this.inControlProps && !markIndex) {
                Element element2 = this.createMathElement("rPr");
                size2 = 0;
                if (this.textRange.isNoRun(attrs)) {
                    size2 = 1;
                    this.addMathElement(element2, "nor");
                } else {
                    markComment = true;
                    i = this.textRange.getScriptPosition(attrs);
                    if (i > 0 && i <= 5) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "scr");
                        this.addMathAttribute(element3, "val", ColorNames.scriptNames[i - 1]);
                    }
                    // Bold with italic writes "bi", bold alone "b", and neither writes "p". Italic
                    // alone writes no sty element.
                    boolean bool1 = this.textRange.isBoldFor(attrs, this.currentStyle);
                    boolean mark = this.textRange.isItalicFor(attrs, this.currentStyle);
                    if (bool1 && mark) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "bi");
                    } else if (bool1) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "b");
                    } else if (!mark) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "p");
                    }
                    if (this.textRange.isBreakProp(attrs)) {
                        size2 = 1;
                        this.addMathElement(element2, "brk");
                    }
                    if (this.textRange.isAlignProp(attrs)) {
                        size2 = 1;
                        this.addMathElement(element2, "aln");
                    }
                }
                if (size2 != 0) {
                    element.add(element2);
                }
            }
        }
        this.writeRunAttributes(rPrElement, attrs, attrSet, first, markIndex, markComment);
        // With markDate set, rPr is attached even when empty, so an rPrChange always holds an rPr.
        // The returned rPr may be detached when markDate is false and it has no children.
        if (markDate || rPrElement.elements().size() > 0) {
            element.add(rPrElement);
        }
        return rPrElement;
    }
}
