/*
 * Builds a read-only, non-focusable preview pane that shows one style of a source document
 * (showDoc) as styled text in this pane's own document. Both constructors walk the style's base
 * chain, copy the matching style-table entries into this pane's document, clamp font sizes to
 * 5–18, copy run paragraphs for style types 1 and 3, and then apply border, spacing and paragraph
 * layout. With marking set, the name is shown in its own style and paint adds a corner icon.
 * Without it, a sample line and a shortened, centered name are shown. setBounds trims a marked
 * name to its first line, and dispose releases the shared attribute set.
 */
package app.comment;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.geom.render.StyleSettings;
import app.attrs.AttributeSet2;
import app.doc.text.BorderUtil;
import doc.paragraph.Paragraph;
import app.doc.text.paragraph.RunStub;
import app.editor.input.DocumentPane;
import app.text.layout3.LayoutUtils;
import app.list.format.CellFormatter;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;

import ui.LayoutMetrics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

public class StyleItem extends DocumentPane{
    
    private DocumentModel model;
    private AttributeSet2 set;
    /**
     * The style name shown by the pane; null after dispose or when the style has no name, which
     * makes setBounds skip resizing.
     */
    private String text;
    private int itemIndex;
    /**
     * Chooses the layout mode in the second constructor and enables the paint icon and setBounds
     * trimming; the first constructor leaves it false.
     */
    private boolean marking; 
    /**
     * Width limit in pixels, used by ellipsize to cut the name and in the second constructor to
     * cap the sample width when centering the name.
     */
    private final int tabstop = 62;
    
    public StyleItem(AppContext2 ac, DocumentModel showDoc, int id)
    {
    	super(27, ac);
        // super has already built the pane, so a null source leaves an empty pane with model, text
        // and set unset.
        if(showDoc == null){
            return;
        }

        setFocusEnabled(false);
        setEditable(false);
    	   setEditorKind(27);
        configure(27);

        DocumentModel thisDoc = this.getDocument();
        
        this.setOpaque(false);
        this.setCaretVisible(false);
        this.model = showDoc;
        this.itemIndex = id;
        thisDoc.setDefaults(thisDoc.getDefaults());
        
        DoorData showDoors = showDoc.getDocument();
        if (showDoors == null)
            return;
        
        AttrStyleManager showSM = (AttrStyleManager)this.model.getStyleManager();
        if (showSM.getRoot() == null)
            return;
          
        AttrStyleManager thisSM = (AttrStyleManager) thisDoc.getStyleManager();
        DoorData thisDoors = thisDoc.getDocument();
        
        // Base row in the source and target DoorData; later code reads the rows at docidx+2 and
        // docidx+3 onward relative to it.
        int docidx = 50;
        int flags = showDoors.getFlags(docidx);
        AttrTable showTable = this.model.getAttrTable();
        AttrTable thisTable = thisDoc.getAttrTable();
        // Entries of this row start at column 2, hence the length flags - 2; flags must be at
        // least 2 or the array cannot be created.
        Object[] oldattrs = new Object[flags - 2];
        
        // the style itself and every style it is based on
        ArrayList path = new ArrayList();
        // Follows the base-style links until a negative index, e.g. id 5 based on 2, and 2 on
        // none, gives path [5, 2].
        int pid = id;
        while (pid >= 0) {
            path.add(pid);
            pid = showSM.indexOfAttr307(showSM.getData(pid));
        }
        // Only columns of styles on that path are copied, so the target row holds just what this
        // style inherits; path.contains(i) matches because both sides box to Integer.
        for (int i = 0; i < oldattrs.length; i++) {
            if (path.contains(i)) {
                oldattrs[i] = CellLookup.getValueAt(showDoors, docidx, i+2);
                DoorsUtil.copyEntry(showDoors, docidx, i+2, thisDoors, docidx, i+2, 536870912);
            }
        }
        
        this.text = showSM.getStyleName(id);
        AttributeSet2 oldset = new AttributeSet2(showSM.getData(id));
        // set is still null during construction, so this branch builds the item's text attributes
        // from the style and its font codes.
        if(set == null){
            this.set = new AttributeSet2();
            thisSM.copyStyleFrom(this.set, id);
            short[] fcodes = showSM.getFontCodes(oldset);
            short[] fexts = showSM.getFontExtra(oldset);
            if (fcodes != null) {
                thisSM.setFontCodes(this.set, fcodes);
            }
            if (fexts != null) {
                thisSM.setFontExtra(this.set, fexts);
            }
	      // keep the preview font size between 5 and 18
	      float fontsize = thisSM.getFontSize(this.set);
	      float minsize = thisSM.getAttr302(this.set);
	      if (fontsize > 18f)
	          thisSM.setFontSize(this.set, 18f);
	      else if (fontsize < 5f)
	          thisSM.setFontSize(this.set, 5f);
	      
	      if (minsize > 18f)
	          thisSM.setFontSizeCs(this.set, 18f);
	      else if (minsize < 5f)
	          thisSM.setFontSizeCs(this.set, 5f);
            
            // Alignment 0 and no wrapping keep the name on a single unwrapped line.
            thisSM.setTextAlign(this.set, 0);
            thisSM.setWrap(this.set, false);
        }
        
        if (this.text != null) {
            thisDoc.insertStyled(0, this.text, this.set, false);
        }

        // Gives the one position after the name the same attributes, or position 0 when there is
        // no name.
        thisDoc.applyAttributes(this.text != null ? this.text .length() : 0, 1, this.set);
        int idx;
        if (showSM.getRoot() == null)
            return;
        
        int kind = showSM.getStyleType(id);
        // Only style types 1 and 3 carry run data that is copied into the preview.
        if (kind == 1 || kind == 3) {
            idx = thisSM.getRunIndex(oldset);
            byte type = thisSM.getRunMode(oldset);
            if (BorderUtil.isValidRun(showDoc, idx, type)) {
                showDoors = showDoc.getDocument();
                thisDoors = thisDoc.getDocument();
                RunStub stub = (RunStub)CellLookup.getValueAt(showDoors, docidx+2, idx);
                
                // One paragraph when the stub's flag bit 6 is set, otherwise nine, read from
                // consecutive rows starting at docidx+3.
                int paraCount = stub.isFlagBit6() ? 1 : 9;
                Paragraph[] newparas = new Paragraph[paraCount];
                for (int j = 0; j < newparas.length; j++) {
                    Paragraph p = (Paragraph)showDoors.getEntry(docidx+3+j, idx);
                    // Works on a clone so that rewriting its codes below leaves the source
                    // document's paragraph unchanged.
                    newparas[j] = (Paragraph)p.clone();

                    // Registers the paragraph's codes in the source table and maps that index into
                    // this pane's table, so the codes are valid here.
                    int newindex = AttrTable.resolveAttIndex(showTable, thisTable,
                            268435470, showTable.addAttrs(newparas[j].getTabStops(), 268435470),
                            showDoors.size(), thisDoors.size());
                    short[] newcodes = thisTable.getAttrs(268435470, newindex);
                    AttributeSet2 upset = new AttributeSet2(newcodes);
                    // Codes found in the target table are clamped like the item's text, e.g. 30
                    // becomes 18.
                    if (newcodes != null) {
                        float fontsize = thisSM.getFontSize(upset);
                        if (fontsize > 18f)
                            thisSM.setFontSize(upset, 18f);
                        else if (fontsize < 5f)
                            thisSM.setFontSize(upset, 5f);
                        float minsize = thisSM.getAttr302(upset);
                        if (minsize > 18f)
                            thisSM.setFontSizeCs(upset, 18f);
                        else if (minsize < 5f)
                            thisSM.setFontSizeCs(upset, 5f);
                    } else {
                        // no own attributes: take the sizes of the item's text
                        float fontsize = thisSM.getFontSize(this.set);
                        // Without own codes the paragraph takes the item's sizes; these were
                        // clamped already, so usually the last branch copies them unchanged.
                        if (fontsize > 18f)
                            thisSM.setFontSize(upset, 18f);
                        else if (fontsize < 5f)
                            thisSM.setFontSize(upset, 5f);
                        else
                            thisSM.setFontSize(upset, fontsize);
                        float minsize = thisSM.getAttr302(this.set);
                        if (minsize > 18f)
                            thisSM.setFontSizeCs(upset, 18f);
                        else if (minsize < 5f)
                            thisSM.setFontSizeCs(upset, 5f);
                        else
                            thisSM.setFontSizeCs(upset, minsize);
                    }
                    // Writes the clamped codes back into the cloned paragraph before the runs are
                    // applied.
                    short[] codes = upset.getRawAttributes(thisDoc);
                    newparas[j].setTabStops(codes);
                    newparas[j].setKind((byte) 1);
                }
                CellFormatter cfm = (CellFormatter)thisDoc.getHandler(6);
                // Applies the converted run paragraphs to this pane through the document's handler
                // 6.
                cfm.applyStyleToRanges(this, type, new long[] { 1, 0, 0, 0 }, stub, newparas);
            }
        }

        // Sets run flag 1 on the empty selection at offset 0.
        AttributeSet2 updateSet = new AttributeSet2();
        thisSM.setRunFlag(updateSet, 1);
        this.setSelectionStyle(updateSet, 0, 0, true);
        
        AttributeSet2 styleSet = new AttributeSet2();
        thisSM.copyStyleFrom(styleSet, id);
	      // Insets marked as scaled are multiplied by 8; negatives are then cut to 0.
	      float leftInset = showSM.getLeftInset(oldset);
	      if(showSM.isLeftScaled(oldset))leftInset *= 8.0f;
	      float rightInset = showSM.getRightInset(oldset);
	      if(showSM.isRightScaled(oldset))rightInset *= 8.0f;
	      
	      if(leftInset < 0)leftInset = 0.0f;
	      if(rightInset < 0)rightInset = 0.0f;
        int align = showSM.getAlignCode(oldset);
        if (align == 1) {
            // Left-aligned: the indent is 30% of the inset only while that plus 8 stays under two
            // layout units, else 0; e.g. inset 20 gives 6, kept when 2 * unit exceeds 14.
            thisSM.setLeftIndent(styleSet, leftInset * 0.3f + 8.0f < 2 * LayoutMetrics.unit ? leftInset * 0.3f : 0.0f);
        } else if (align == 2) {
            // Alignment 2 gets a fixed right indent of 18.
            thisSM.setRightIndent(styleSet, 18);
	    } else {
	        // Other alignments get 8 on each side plus the same bounded 30% inset.
	        thisSM.setLeftIndent(styleSet, 8.0f + (leftInset * 0.3f + 8.0f < 2 *  LayoutMetrics.unit ? leftInset * 0.3f : 0.0f));
	        thisSM.setRightIndent(styleSet, 8.0f + (rightInset * 0.3f + 8.0f < 2 * LayoutMetrics.unit ? rightInset * 0.3f : 0.0f));
	    }
        
          // Alignment 4 is stored as format id 0; all others are stored as they are.
          if(align == 4)
              thisSM.setFormatId(styleSet, 0);
          else
              thisSM.setFormatId(styleSet, align);

        short[] newleftCodes;
        short[] newrightCodes;
        short[] newtopCodes;
        short[] newbottomCodes;
        short[] leftCodes = showSM.getLeftCodes(oldset);
        short[] rightCodes = showSM.getRightCodes(oldset);
        short[] topCodes = showSM.getTopCodes(oldset);
        short[] bottomCodes = showSM.getBottomCodes(oldset);
        // Spacing starts empty and is shifted by -8.
        short[] spacingCodes = new short[0];
        spacingCodes = thisSM.shiftCodes(spacingCodes, -8);
        
        // Border codes are taken from the source style unchanged.
        newleftCodes = leftCodes;
        newrightCodes = rightCodes;
        newtopCodes = topCodes;
        newbottomCodes = bottomCodes;
        thisSM.setLeftCodes(styleSet, newleftCodes);
        thisSM.setRightCodes(styleSet, newrightCodes);
        thisSM.setTopCodes(styleSet, newtopCodes);
        thisSM.setBottomCodes(styleSet, newbottomCodes);
        thisSM.setSpacingCodes(styleSet, spacingCodes);
        thisSM.setGroupId(styleSet, showSM.getGroupId(oldset));
        // Applies the style layout at offset 0 of this pane.
        this.applyLayout(styleSet, 0, 0, false);
        
        AttributeSet2 paraSet = new AttributeSet2();
        // Preview paragraph: not printed, unshaded, no space before or after, outline level 2 and
        // kept together.
        thisSM.setPrintable(paraSet, false); // not print
        thisSM.setShaded(paraSet, false);
        thisSM.setSpaceAfter(paraSet, 0);
        thisSM.setSpaceBefore(paraSet, 0); 
        thisSM.setLineMode(paraSet, 0);
        thisSM.setLineSpacing(paraSet, 0f);
        thisSM.setOutlineLevel(paraSet, 2);
        thisSM.setKeepTogether(paraSet, true);
        this.applyLayout(paraSet, 0, 0, false);
    }

    /**
     * Same copy steps as the first constructor; marking false shows a sample line with the
     * shortened name below it instead of the name in its own style.
     */
    public StyleItem(AppContext2 ac, DocumentModel showDoc, int id, boolean marking)
    {
    	super(27, ac);
		if (showDoc == null) {
			return;
		}
		
		this.marking = marking;
		// Offset of the name line in the non-marking layout; stays 0 when marking.
		int pos = 0;

		setFocusEnabled(false);
		setEditable(false);

		setEditorKind(27);
		configure(27);

		DocumentModel thisDoc = this.getDocument();
		this.setOpaque(false);
		this.setCaretVisible(false);
		this.model = showDoc;
		this.itemIndex = id;
		thisDoc.setDefaults(thisDoc.getDefaults());

		DoorData showDoors = showDoc.getDocument();
		if (showDoors == null)
			return;

		AttrStyleManager showSM = (AttrStyleManager) this.model.getStyleManager();
		if (showSM.getRoot() == null)
			return;

		AttrStyleManager thisSM = (AttrStyleManager) thisDoc.getStyleManager();
		DoorData thisDoors = thisDoc.getDocument();

		int docidx = 50;
		int flags = showDoors.getFlags(docidx);

		AttrTable showTable = this.model.getAttrTable();
		AttrTable thisTable = thisDoc.getAttrTable();

		// the style itself and every style it is based on
		ArrayList path = new ArrayList();
		int pid = id;
		while (pid >= 0) {
			path.add(pid);
			pid = showSM.indexOfAttr307(showSM.getData(pid));
		}

		if (showDoors != null) {
			Object[] oldattrs = new Object[flags - 2];
			for (int i = 0; i < oldattrs.length; i++) {
				if (path.contains(i)) {
					oldattrs[i] = CellLookup.getValueAt(showDoors, docidx, i + 2);
					// Unlike the first constructor, each inherited entry is re-registered and
					// mapped into this pane's table before being stored with CellLookup.setValue.
					int oldindex = showTable.addAttrs((short[]) oldattrs[i], 268435470);
					int newindex = AttrTable.resolveAttIndex(showTable, thisTable, 268435470, oldindex, showDoc.getDocument().size(), thisDoors.size());
					CellLookup.setValue(thisDoc, thisDoc.getDocument(), docidx, i + 2, thisTable.getAttrs(268435470, newindex));
				}
			}
		}

		this.text = showSM.getStyleName(id);
		AttributeSet2 oldset = new AttributeSet2(showSM.getData(id));

		if (this.set == null) {
			this.set = new AttributeSet2();
			thisSM.copyStyleFrom(this.set, id);
			short[] fcodes = showSM.getFontCodes(oldset);
			short[] fexts = showSM.getFontExtra(oldset);
			if (fcodes != null)
				thisSM.setFontCodes(this.set, fcodes);
			if (fexts != null)
				thisSM.setFontExtra(this.set, fexts);
		    // keep the preview font size between 5 and 18
		    float fontsize = thisSM.getFontSize(this.set);
		    float minsize = thisSM.getAttr302(this.set);
		    if (fontsize > 18f)
		        thisSM.setFontSize(this.set, 18f);
		    else if (fontsize < 5f)
		        thisSM.setFontSize(this.set, 5f);
		    
		    if (minsize > 18f)
		        thisSM.setFontSizeCs(this.set, 18f);
		    else if (minsize < 5f)
		        thisSM.setFontSizeCs(this.set, 5f);
			thisSM.setTextAlign(this.set, 0);
				thisSM.setWrap(this.set, false);
			}

        	FontMetrics fm = null;
		// Sample text drawn in the style's own attributes in the non-marking layout.
		String textTmp = "AaBbCcDd";
		String encoded = this.text;
		// Without a name nothing is inserted and the rest of the layout is skipped.
		if (this.text == null) {
            return;
        }

		if (marking) {
			thisDoc.insertStyled(0, this.text, this.set, false);
			thisDoc.applyAttributes(this.text != null ? this.text.length() : 0, 1, this.set);

		} else {

			// The name line uses a fixed UI font: the size becomes 9 and the menu font, while the
			// size set through setFontSizeCs stays 10.5.
			AttributeSet2 aset = new AttributeSet2();

			thisSM.setFontSize(aset, 10.5f);
			thisSM.setFontName(aset, UIConstants.ASIAN_FONT_NAME);
			thisSM.setFontSizeCs(aset, 10.5f);

			thisSM.setFontSize(aset, 9f);
			thisSM.setFontName(aset, UIConstants.menuFontName);
			Font f = new Font(UIConstants.FONT.getName(), Font.PLAIN, (int) thisSM.getFontSize(aset));
			// fm measures the name in the UI font at 9 points and is used again when centering the
			// name.
			fm = this.getFontMetrics(f);

			encoded = ellipsize(encoded, fm);

			// sample text line, then the style name below it
			thisDoc.insertString(pos, encoded, aset);
			thisDoc.insertString(pos, "\n", null);
			thisDoc.insertString(pos, textTmp, this.set);

			// 8 sample characters plus the line break make pos 9, the first offset of the name
			// line.
			pos += textTmp.length() + 1;
		}

		int idx;
		if (showSM.getRoot() == null)
			return;

		int kind = showSM.getStyleType(id);
		if (kind == 1 || kind == 3) {
			idx = thisSM.getRunIndex(oldset);
			byte type = thisSM.getRunMode(oldset);
			if (BorderUtil.isValidRun(showDoc, idx, type)) {
				showDoors = showDoc.getDocument();
				thisDoors = thisDoc.getDocument();
				RunStub stub = (RunStub) CellLookup.getValueAt(showDoors, docidx + 2, idx);
				int paraCount = stub.isFlagBit6() ? 1 : 9;
				Paragraph[] newparas = new Paragraph[paraCount];
				for (int j = 0; j < newparas.length; j++) {
					Paragraph p = (Paragraph) showDoors.getEntry(docidx + 3 + j, idx);
					newparas[j] = (Paragraph) p.clone();

					int newindex = AttrTable.resolveAttIndex(showTable, thisTable, 268435470, showTable.addAttrs(newparas[j].getTabStops(), 268435470),
							showDoors.size(), thisDoors.size());
					short[] newcodes = thisTable.getAttrs(268435470, newindex);
					AttributeSet2 upset = new AttributeSet2(newcodes);

					if (newcodes != null) {
						float fontsize = thisSM.getFontSize(upset);
						if (fontsize > 18.0f) {
							thisSM.setFontSize(upset, 18f);
						} else if (fontsize < 5f) {
							thisSM.setFontSize(upset, 5f);
						}
						float minsize = thisSM.getAttr302(upset);
						if (minsize > 18f) {
							thisSM.setFontSizeCs(upset, 18f);
						} else if (minsize < 5f) {
							thisSM.setFontSizeCs(upset, 5f);
						}
					} else {
						// no own attributes: take the sizes of the item's text
						float fontsize = thisSM.getFontSize(this.set);
						if (fontsize > 18.0f) {
							thisSM.setFontSize(upset, 18f);
						} else if (fontsize < 5f) {
							thisSM.setFontSize(upset, 5f);
						} else {
							thisSM.setFontSize(upset, fontsize);
						}
						float minsize = thisSM.getAttr302(this.set);
						if (minsize > 18f) {
							thisSM.setFontSizeCs(upset, 18f);
						} else if (minsize < 5f) {
							thisSM.setFontSizeCs(upset, 5f);
						} else {
							thisSM.setFontSizeCs(upset, minsize);
						}
					}

					short[] codes = upset.getRawAttributes(thisDoc);
					newparas[j].setTabStops(codes);
					newparas[j].setKind((byte) 1);
				}
				CellFormatter cfm = (CellFormatter) thisDoc.getHandler(6);
				cfm.applyStyleToRanges(this, type, new long[] { 1, 0, 0, 0 }, stub, newparas);
			}
		}

		AttributeSet2 attrset = new AttributeSet2();
		thisSM.setRunFlag(attrset, 1);
		this.setSelectionStyle(attrset, 0, 0, true);

		AttributeSet2 styleSet = new AttributeSet2();
		thisSM.copyStyleFrom(styleSet, id);
		int align = showSM.getAlignCode(oldset);
		if (align == 4)
			thisSM.setFormatId(styleSet, 0);
		else
			thisSM.setFormatId(styleSet, align);

		short[] newleftCodes;
		short[] newrightCodes;
		short[] newtopCodes;
		short[] newbottomCodes;
		short[] leftCodes = showSM.getLeftCodes(oldset);
		short[] rightCodes = showSM.getRightCodes(oldset);
		short[] topCodes = showSM.getTopCodes(oldset);
		short[] bottomCodes = showSM.getBottomCodes(oldset);
		// Border widths in pixels, defaulting to half a point when a side has no border codes.
		float top = 0.5F * DlgUtility.POINT_TO_PIXEL, bottom = 0.5F * DlgUtility.POINT_TO_PIXEL;
		if (topCodes != null)
			top = thisSM.measureCodes(topCodes) * DlgUtility.POINT_TO_PIXEL;
		if (bottomCodes != null)
			bottom = thisSM.measureCodes(bottomCodes) * DlgUtility.POINT_TO_PIXEL;

		short[] spacingCodes = new short[0];
		// spacing depends on the widths of the top and bottom borders
		float ds = 2, in = 6;
		ds = UIConstants.DPIAdjust(Math.min(ds, 1F + top));
		in = UIConstants.DPIAdjust(Math.min(in, Math.max(4.f, ds + bottom)));
		spacingCodes = thisSM.shiftCodes(spacingCodes, -in);

		// The shifted spacing is then scaled by -ds.
		spacingCodes = thisSM.scaleCodes(spacingCodes, -ds);

		newleftCodes = leftCodes;
		newrightCodes = rightCodes;
		newtopCodes = topCodes;
		newbottomCodes = bottomCodes;
		thisSM.setLeftCodes(styleSet, newleftCodes);
		thisSM.setRightCodes(styleSet, newrightCodes);
		thisSM.setTopCodes(styleSet, newtopCodes);
		thisSM.setBottomCodes(styleSet, newbottomCodes);
		thisSM.setSpacingCodes(styleSet, spacingCodes);
		thisSM.setGroupId(styleSet, showSM.getGroupId(oldset));
		this.applyLayout(styleSet, 0, 0, false);

		AttributeSet2 paraSet = new AttributeSet2();

		thisSM.setPrintable(paraSet, false); // not print
		thisSM.setShaded(paraSet, false);
		thisSM.setSpaceAfter(paraSet, 0);
		thisSM.setSpaceBefore(paraSet, 0);
		thisSM.setOutlineLevel(paraSet, 2);
		thisSM.setKeepTogether(paraSet, true);

		// Marked items get the same inset-based indents as the first constructor, but on the
		// paragraph set.
		if (marking) {

			float leftInset = showSM.getLeftInset(oldset);
			if (showSM.isLeftScaled(oldset))
				leftInset *= 8.0f;
			float rightInset = showSM.getRightInset(oldset);
			if (showSM.isRightScaled(oldset))
				rightInset *= 8.0f;
			if (leftInset < 0)
				leftInset = 0.0f;
			if (rightInset < 0)
				rightInset = 0.0f;

			if (align == 1)
				thisSM.setLeftIndent(paraSet, leftInset * 0.3 + 8 < 2 * LayoutMetrics.unit ? leftInset * 0.3f : 0.0f);
			else if (align == 2)
				thisSM.setRightIndent(paraSet, 18);
			else {
				thisSM.setLeftIndent(paraSet, 8 + (leftInset * 0.3 + 8 < 2 * LayoutMetrics.unit ? leftInset * 0.3f : 0.0f));
				thisSM.setRightIndent(paraSet, 8 + (rightInset * 0.3 + 8 < 2 * LayoutMetrics.unit ? rightInset * 0.3f : 0.0f));
			}

			thisSM.setLineMode(paraSet, 0);
			thisSM.setLineSpacing(paraSet, 0);

		} else {

			// The non-marking layout uses line mode 4 with spacing 20 and no indents, pads,
			// wrapping or tab stop.
			thisSM.setLineMode(paraSet, 4);
			thisSM.setLineSpacing(paraSet, 20);
			thisSM.setLeftIndent(paraSet, 0);
			thisSM.setTopPad(paraSet, 0f);
			thisSM.setRightIndent(paraSet, 0);
			thisSM.setBottomPad(paraSet, 0f);
			thisSM.setWrapMode(paraSet, 0);
			thisSM.setTabStop(paraSet, 0);

			// Measures the sample text in a plain or bold font at the style's size, truncated to
			// whole points.
			float fontSize = thisSM.getFontSize(this.set);
			boolean isBold = thisSM.isBoldStyle(this.set);

			Font f = new Font(UIConstants.FONT.getName(), (isBold ? Font.BOLD : Font.PLAIN), (int) fontSize);
			int textLen = this.getFontMetrics(f).stringWidth(textTmp);

			// center the name under the sample text
			int titleLen = fm.stringWidth(encoded);
			// Integer halving, e.g. textLen 70 and titleLen 30 gives (62 - 30) / 2 - 3 = 13; a
			// name nearly as wide as the limit goes negative and is raised to 0.
			float ind = Math.max(0, (Math.min(tabstop, textLen) - titleLen) / 2 - 3);

			AttributeSet2 styleSet3 = new AttributeSet2();
			thisSM.setLeftIndent(styleSet3, ind);
			thisSM.setWrapMode(styleSet3, 0);
			thisSM.setTabStop(styleSet3, 0);
			thisSM.setLineMode(styleSet3, 0);
			thisSM.setLineSpacing(styleSet3, 0);
			thisSM.setFormatId(styleSet3, 0);

			// Applies the centering indent only to the name paragraph starting at pos.
			thisDoc.applyStyleAt(pos, 1, styleSet3);

		}

		// Applies the paragraph settings to offsets 0 to 1.
		this.applyLayout(paraSet, 0, 1, false);
	}

	/**
	 * Shortens the name with "..." when it is too wide for the item.
	 */
	private String ellipsize(String encoded, FontMetrics fm) {
		// The name is returned unchanged when it is narrower than the limit less DPIAdjust(10).
		String result = encoded;
		
		int nLen = 0, nNewLen = 0;
		nLen = encoded.length();
		int lWidth = fm.stringWidth(encoded);

		final int limit = tabstop;
		int limit2 = limit - UIConstants.DPIAdjust(14);

		if (lWidth < limit - UIConstants.DPIAdjust(10)) {
			return result;
		}

		int width = 0;
		// Adds character widths until the sum passes limit2, e.g. with limit2 at 48 and 7-pixel
		// characters, 6 fit and the 7th makes 49.
		for (int i = 0; i < nLen; i++) {

			width += fm.charWidth(encoded.charAt(i));
			if (width > limit2) {
				break;
			}
			nNewLen++;
		}
		// "..." is added only when some characters were cut.
		if (nNewLen < nLen)
			result = encoded.substring(0, nNewLen) + "...";
		
		return result;
	}

	/**
	 * Sets the margins of the root view and the pane's layout flags.
	 */
	private void configure(int editorkind)
    {
    	// Only a root view of type StyleSettings gets the margins and flags; any other root is
    	// left as it is.
    	LayoutNode rootnode = getEditorUI().getRootNode().getFirst();
		if (rootnode != null && rootnode instanceof StyleSettings) {

			((StyleSettings) rootnode).setLeftMargin((short) 0);
			((StyleSettings) rootnode).setTopMargin((short) 2);
			resizeMode(true);
			setNoDrawFlag(false);
		}
    }

    /**
     * get item index
     * @return item index
     */
    public int getItemIndex() {
        return this.itemIndex;
    }
    
    @Override
    public void paint(Graphics g) {
        // The clip is narrowed so super.paint leaves the rightmost 16 pixels free for the icon,
        // then restored for the icon drawing.
        Rectangle rect = this.getBounds();
        rect.width -= 16;
        Rectangle clip = g.getClipBounds();
        Rectangle clip2 = new Rectangle(clip);
        if (clip2.x + clip2.width >= rect.x + rect.width) {
            clip2.width = rect.x + rect.width - clip2.x;
        }
        g.setClip(clip2);
        super.paint(g);
        g.setClip(clip);
        if (this.model != null && marking) {
            AttrStyleManager sm = (AttrStyleManager)this.model.getStyleManager();
            if (sm == null)
                return;
            
            // Kinds 0 and 2 get the letter icon; every other kind gets the arrow.
            int kind = sm.getKind(this.itemIndex);
            
            if (kind == 0 || kind == 2) {
                drawLetterIcon(g,
                        this.getX() + this.getWidth() - UIConstants.DPIAdjust(13),
                        UIConstants.DPIAdjust(23));
            } else {
                drawArrow(g,
                        this.getX() + this.getWidth() - UIConstants.DPIAdjust(16),
                        UIConstants.DPIAdjust(23));
            }
        }
    }
    
    private void drawArrow(Graphics g, int x, int y) {
        // Coordinates are relative to (x, y) until the translate at the end, which must undo this
        // one.
        g.translate(x, y);
        int i = 1;
        // Vertical strokes that grow longer to the right form a wedge pointing left around y = -4.
        for (i = 1; i < UIConstants.DPIAdjust(3); i++) {
            g.drawLine(i,
                    -UIConstants.DPIAdjust(4) + i - 1,
                    i, -UIConstants.DPIAdjust(4) - i + 1);
        }
        // A shaft then runs right to 8, and a stroke from its end rises to -10.
        g.drawLine(i,
                -UIConstants.DPIAdjust(4),
                UIConstants.DPIAdjust(8),
                -UIConstants.DPIAdjust(4));

        g.drawLine(UIConstants.DPIAdjust(8) + 1,
                -UIConstants.DPIAdjust(4) - 1, UIConstants.DPIAdjust(8) + 1,
                -UIConstants.DPIAdjust(10));
        g.translate(-x, -y);
    }
    
    private void drawLetterIcon(Graphics g, int x, int y) {
    	Font f = g.getFont();
    	// Draws an underlined bold 'a' and restores the caller's font afterwards.
    	g.setFont(FontCache.getPointFont("Courier New", Font.BOLD, 9.0F));
        char a = 'a';
        g.drawChars(new char[] { a }, 0, 1, x, y);

        g.drawLine(x, y+1, x + UIConstants.DPIAdjust(6), y+1);
        g.setFont(f);
    }
    
    @Override
    public void setBounds(int x, int y, int width, int height) {
        String len = this.getText();
        // No resizing once the pane is disposed or has no name.
        if (len == null || this.text == null)
            return;
        
        super.setBounds(x, y, width, height);
    
        // When marked and the shown text differs in length from the name, the full name is
        // restored before re-measuring, so a wider pane can show more of it.
        if (len.length() != this.text.length() && marking) {
            this.replaceRange(this.text, 0, len.length(), this.set);
        }
        this.onSelectionEnd();
        // cut the text at the end of the first line
        LayoutNode root = LayoutUtils.findAt(this, 0, false);
        if (root != null && this.text.length() != 0 && marking) {
            long pos = root.getEndOffset(this.getDocument());
            // An end offset of 1 is raised to 2 so at least one character is kept; e.g. end offset
            // 6 keeps substring(0, 5).
            if (pos == 1)
                pos++;
            String tmp = this.text.substring(0, (int)pos - 1);
            if (tmp.length() != this.text.length()) {
                this.replaceRange(tmp, 0, this.text.length(), this.set);
            }
        }
        this.onSelectionEnd();
    }
    
    @Override
    public void dispose() {
        // Releases the attribute set and clears the fields, which makes later setBounds calls
        // return early.
        super.dispose();
        this.model = null;
        this.text = null;
        if (this.set != null)
            this.set.release();
        this.set = null;
    }
    
}
