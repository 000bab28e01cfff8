/*
 * Turns a shaped GlyphVector for one slice of a TextRun into per-character arrays of glyph codes,
 * x/y positions and char indices, and later rebuilds scaled StandardGlyphVectors from them.
 * applyLayout is the entry point: it records the font, offsets and excluded ranges, then calls
 * buildGlyphArrays, which fills glyphCodes, glyphPositions and glyphCharIndices. Where several
 * glyphs share one character, buildGlyphArrays also stores the whole cluster in multiGlyphCodes
 * and multiGlyphPositions, keyed by character slot. createGlyphVector and collectGlyphCodes read
 * these back for a sub-range, expand the clusters and scale positions to the font size. The query
 * methods (scaledAdvance, adjustIndex, containsCharIndex) assume applyLayout has already filled
 * the arrays.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sun.font.FontUtilities;
import sun.font.StandardGlyphVector;

public class GlyphLayout {
 
  /**
   * One code per character slot of the slice, or per glyph when copied straight from the vector;
   * slots with no glyph of their own hold the marker 65534.
   */
  private int[] glyphCodes;
  /**
   * Interleaved x,y pairs, one per slot plus a trailing end pair, so slot i spans x[2i] to
   * x[2i+2].
   */
  private float[] glyphPositions;
  /**
   * For each glyph, the character index just before the next cluster starts, i.e. the last
   * character its cluster covers; adjustIndex and the binary searches treat entry+1 as a cluster
   * boundary.
   */
  private int[] glyphCharIndices;
  /**
   * Maps each range start to its exclusive end; isExcluded scans every entry.
   */
  private Map excludedRanges;
  /**
   * Created lazily; holds only clusters of two or more glyphs, keyed by character slot (remapped
   * through mapGlyphIndex when slots outnumber shaped characters).
   */
  private HashMap multiGlyphCodes;
  /**
   * Same keys as multiGlyphCodes, with one more x,y pair than glyphs so the cluster's end position
   * is kept.
   */
  private HashMap multiGlyphPositions;
  /**
   * Accumulates every control byte passed to applyLayout plus bit 8 from setLayoutBit8; nothing
   * here clears it.
   */
  private int layoutFlags;
  
  private Font font;
  private TextRun source;
  protected int baseOffset;
  protected int endOffset;
  
  public GlyphLayout(TextRun run){
    this.source = run;
  }
  
  public TextRun getSource(){
    return source;
  }
  
  public int getBaseOffset(){
    return baseOffset;
  }
  
  /**
   * Null or empty vectors return before any field changes, so arrays from an earlier call stay in
   * place.
   */
  public void applyLayout(GlyphVector gv, char[] src, int offset, int end,
      int strLen, float[] cums, Map excluded, CharStyle csty, byte control)
  {
  if (gv == null || gv.getNumGlyphs() == 0)
    return;
  
  font = gv.getFont();
  layoutFlags |= control;
  
  // setBaseOffset must run first because setEndOffset stores end relative to baseOffset.
  setBaseOffset(offset);
  setEndOffset(end);
  
  excludedRanges = excluded;
  // The slot count passed on is end - offset; for offset 5 and end 12 that is 7 slots.
  buildGlyphArrays(gv, src, end - offset, strLen, cums, control);
  // Runs after the arrays exist because adjustCharWidths edits them in place.
  if (control == 2)
    adjustCharWidths(src, strLen, csty);
  }
  
  /**
   * Advance of slot idx times scale; with x values 10 and 16 and scale 0.5 this gives 3. Needs the
   * pair at idx+1, which the trailing pair provides for the last slot.
   */
  public float scaledAdvance(int idx, float scale){
    return (glyphPositions[2 * idx + 2] - glyphPositions[2 * idx]) * scale;
  }
  
  /**
   * caret is the number of character slots and itemLen the number of shaped characters. sizeMatch
   * is true when slots outnumber shaped characters; shaped indices are then spread over the
   * non-excluded slots by mapGlyphIndex. byteLimit lets the loops cover whichever of slots and
   * glyphs is larger.
   */
  public void buildGlyphArrays(GlyphVector gv, char[] src, int caret,
      int itemLen, float[] itemPos, byte netCall){
    int glyphCount = gv.getNumGlyphs();
    int byteLimit = caret > glyphCount ? caret : glyphCount;
    boolean sizeMatch = (caret > itemLen);
    
    // Fast path: one glyph per slot, not the reversed case and no FLAG_COMPLEX_GLYPHS bit (8), so
    // the vector's arrays are copied as is; positions ask for count+1 entries to get the end pair.
    if (!sizeMatch && netCall != 1 && caret == gv.getNumGlyphs() && (gv.getLayoutFlags() & 8) == 0)
    {
      glyphCodes = gv.getGlyphCodes(0, gv.getNumGlyphs(), null);
      glyphPositions = gv.getGlyphPositions(0, gv.getNumGlyphs() + 1, null);
      glyphCharIndices = gv.getGlyphCharIndices(0, glyphCount, null);
      return;
    }
    
    // Codes and positions are sized per slot, char indices per glyph.
    int[] newGlyphCodes = new int[caret];
    float[] newGlyphPositions = new float[caret * 2 + 2];
    int[] newGlyphCharIndices = new int[glyphCount];
    int remappedIndex = 0;
    
    // Reversed case: loop step i reads glyph glyphCount-1-i, so glyphs are consumed from the end
    // of the vector.
    if (netCall == 1) {
      // glyphs are walked from the last one backwards
      int glyphIndex = glyphCount - 1;
      for (int i = 0; i < byteLimit; i++) {
        if (i < glyphCount) {
          int glyphCharIndex = gv.getGlyphCharIndex(glyphCount - 1 - i);
          // At the start of each cluster remappedIndex is advanced past every following glyph with
          // the same char index. For char indices 1,0,0 (read from the end as 0,0,1), i=0 moves it
          // to 2, so a two-glyph cluster is stored under char 0.
          if (i == remappedIndex) {
            remappedIndex++;
            while (remappedIndex < glyphCount && glyphCharIndex == gv.getGlyphCharIndex(glyphCount - 1 - remappedIndex))
              remappedIndex++;
            
            if (remappedIndex != i + 1) {
              if (this.multiGlyphCodes == null)
                this.multiGlyphCodes = new HashMap();
              
              if (this.multiGlyphPositions == null)
                this.multiGlyphPositions = new HashMap();
              
              int adjustedIndex = sizeMatch ? mapGlyphIndex(glyphCharIndex, caret) : glyphCharIndex;
              // Read backwards, the cluster spans glyphs glyphCount-remappedIndex up to
              // glyphCount-1-i, hence this start and length remappedIndex-i.
              this.multiGlyphCodes.put(adjustedIndex, gv.getGlyphCodes(glyphCount - remappedIndex, remappedIndex - i, null));
              this.multiGlyphPositions.put(adjustedIndex, gv.getGlyphPositions(glyphCount - remappedIndex, remappedIndex - i + 1, null));
            } 
          } 
          
          // Records the next cluster's char index minus one, i.e. the last character of the
          // current cluster; after the final cluster that is caret-1.
          if (remappedIndex < glyphCount) {
            glyphCharIndex = gv.getGlyphCharIndex(glyphCount - 1 - remappedIndex);
            newGlyphCharIndices[i] = (sizeMatch ? mapGlyphIndex(glyphCharIndex, caret) : glyphCharIndex) - 1;
          } else {
            newGlyphCharIndices[i] = caret - 1;
          } 
        } 
        
        // Each character takes the first matching glyph's code and skips the rest of its cluster,
        // which live in multiGlyphCodes; characters with no glyph get the marker.
        if (i < itemLen) {
          int adjustedIndex = sizeMatch ? mapGlyphIndex(i, caret) : i;
          if (glyphIndex >= 0 && i == gv.getGlyphCharIndex(glyphIndex)) {
            newGlyphCodes[adjustedIndex] = gv.getGlyphCode(glyphIndex);
            glyphIndex--;
            while (glyphIndex >= 0 && i == gv.getGlyphCharIndex(glyphIndex))
              glyphIndex--;
          } else {
            newGlyphCodes[adjustedIndex] = 65534;
          } 
        } 
        
        // Excluded slots are forced to the marker after mapping, overriding any code written
        // above.
        if (sizeMatch && i < caret && isExcluded(i)) {
          newGlyphCodes[i] = 65534;
        }
      } 
      
      // Positions are rebuilt as a running sum of advances because reversed glyphs lie in the
      // vector opposite to character order; remappedIndex is reused as a glyph cursor from the
      // last glyph. itemPos is scratch space and needs at least two entries.
      remappedIndex = glyphCount - 1;
      for (int i = 0; i < caret; i++) {
        double advance;
        if (this.multiGlyphCodes != null && this.multiGlyphCodes.containsKey(i)) {
          itemPos[1] = 0.0F;
          advance = gv.getGlyphPosition(remappedIndex + 1).getX() - gv.getGlyphPosition(remappedIndex + 1 - ((int[])this.multiGlyphCodes.get(i)).length).getX();
          remappedIndex -= ((int[])this.multiGlyphCodes.get(i)).length;
        } else if (newGlyphCodes[i] == 65534) {
          itemPos[1] = 0.0F;
          advance = 0.0;
        } else {
          gv.getGlyphPositions(remappedIndex, 1, itemPos);
          advance = gv.getGlyphPosition(remappedIndex + 1).getX() - itemPos[0];
          remappedIndex--;
        } 
        
        // Starting from x=0, advances 4 then 6 give x values 0, 4, 10.
        newGlyphPositions[i * 2 + 2] = (float) (newGlyphPositions[i * 2] + advance);
        newGlyphPositions[i * 2 + 1] = itemPos[1];
      } 
    } else {
      // Forward case: the trailing pair comes from the vector's end position (index glyphCount),
      // then each slot takes its first glyph's position.
      int glyphIndex = 0;
      gv.getGlyphPositions(glyphCount, 1, itemPos);
      newGlyphPositions[newGlyphPositions.length - 2] = itemPos[0];
      newGlyphPositions[newGlyphPositions.length - 1] = itemPos[1];
      for (int i = remappedIndex; i < byteLimit; i++) {
        if (i < glyphCount) {
          int glyphCharIndex = gv.getGlyphCharIndex(i);
          if (i == remappedIndex) {
            remappedIndex++;
            while (remappedIndex < glyphCount && glyphCharIndex == gv.getGlyphCharIndex(remappedIndex))
              remappedIndex++;
            
            if (remappedIndex != i + 1) {
              if (this.multiGlyphCodes == null)
                this.multiGlyphCodes = new HashMap();
              
              if (this.multiGlyphPositions == null)
                this.multiGlyphPositions = new HashMap();
              
              int adjustedIndex = sizeMatch ? mapGlyphIndex(glyphCharIndex, caret) : glyphCharIndex;
              this.multiGlyphCodes.put(adjustedIndex, gv.getGlyphCodes(i, remappedIndex - i, null));
              this.multiGlyphPositions.put(adjustedIndex, gv.getGlyphPositions(i, remappedIndex - i + 1, null));
            } 
          } 
          
          if (remappedIndex < glyphCount) {
            glyphCharIndex = gv.getGlyphCharIndex(remappedIndex);
            newGlyphCharIndices[i] = (sizeMatch ? mapGlyphIndex(glyphCharIndex, caret) : glyphCharIndex) - 1;
          } else {
            newGlyphCharIndices[i] = caret - 1;
          } 
        } 
        
        if (i < itemLen) {
          int adjustedIndex = sizeMatch ? mapGlyphIndex(i, caret) : i;
          if (glyphIndex < glyphCount && i == gv.getGlyphCharIndex(glyphIndex)) {
            newGlyphCodes[adjustedIndex] = gv.getGlyphCode(glyphIndex);
            gv.getGlyphPositions(glyphIndex, 1, itemPos);
            glyphIndex++;
            
            while (glyphIndex < glyphCount && i == gv.getGlyphCharIndex(glyphIndex))
              glyphIndex++;
          } else {
            // A slot with no glyph takes the position of the glyph at the cursor, so it starts
            // where the next glyph starts and has zero width.
            newGlyphCodes[adjustedIndex] = 65534;
            gv.getGlyphPositions(glyphIndex, 1, itemPos);
          } 
          newGlyphPositions[adjustedIndex * 2] = itemPos[0];
          newGlyphPositions[adjustedIndex * 2 + 1] = itemPos[1];
        } 
        
        // An excluded slot copies the position of the nearest following non-excluded slot, up to
        // the trailing pair, so it takes no width.
        if (sizeMatch && i < caret && isExcluded(i)) {
          newGlyphCodes[i] = 65534;
          int next = i + 1;
          while (next <= caret && isExcluded(next))
            next++;
          
          newGlyphPositions[i * 2] = newGlyphPositions[next * 2];
          newGlyphPositions[i * 2 + 1] = newGlyphPositions[next * 2 + 1];
        } 
      } 
    } 
    
    // All three arrays are replaced together only at the end, so readers never see a mix of old
    // and new arrays.
    glyphCodes = newGlyphCodes;
    glyphPositions = newGlyphPositions;
    glyphCharIndices = newGlyphCharIndices;
  }
  
  /**
   * Ranges are half-open: an entry 3→5 excludes 3 and 4 but not 5.
   */
  public boolean isExcluded(int position){
    if (excludedRanges == null || excludedRanges.size() == 0)
      return false;
    Iterator iterator = excludedRanges.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (position >= (int)((Integer)entry.getKey()).intValue() && position < (int)((Integer)entry.getValue()).intValue()) {
        return true;
      }
    } 

    return false;
    }

  /**
   * Snaps a position to a cluster boundary, boundaries being idx[k]+1. Inside a cluster,
   * isCharIndex rounds up to its end, otherwise down to its start. With idx {1,3}, position 3
   * gives 4 when isCharIndex is true and 2 when false; a position past the last boundary comes
   * back unchanged.
   */
  public int adjustIndex(int position, boolean isCharIndex){
    int[] idx = glyphCharIndices;
    
    if (position >= 0 && position <= idx[0])
      return (isCharIndex && position != 0) ? (idx[0] + 1) : 0; 
    
    for (int i = 0; i < idx.length; i++) {
      if (i + 1 < idx.length && position >= idx[i] + 1 && position <= idx[i + 1])
        return (isCharIndex && position != idx[i] + 1) ? (idx[i + 1] + 1) : (idx[i] + 1); 
    } 
    
    return position;
  }

  public boolean containsCharIndex(int offset, int caret){
    // Arrays.binarySearch gives a meaningful answer only while glyphCharIndices is ascending; a
    // hit means a cluster ends at offset+caret.
    if (Arrays.binarySearch(glyphCharIndices, offset + caret) > -1)
      return true;
    return false;
  }
  
  /**
   * True when offset+nextIndex is a boundary: position 0, or the preceding character ends a
   * cluster.
   */
  public boolean containsPrecedingIndex(int offset, int nextIndex){
    if (offset + nextIndex == 0)
      return true;
    if (Arrays.binarySearch(glyphCharIndices, offset + nextIndex - 1) > -1)
      return true;
    return false;
    
  }
  
  /**
   * Builds a vector for caret slots starting at slot end. fc serves as a cache: its positions
   * array is reused when large enough, and its glyphVector is reinitialised rather than recreated
   * unless dumping is on.
   */
  public StandardGlyphVector createGlyphVector(FamilyFont font, int end, int caret, byte script, FontConfig fc, boolean dumpEnabled, int iterIndex){
    int[] newGlyphCodes = collectGlyphCodes(end, caret, fc.codes);
    
    float[] newGlphPostions = (fc.positions != null && fc.positions.length >= newGlyphCodes.length * 2 + 2) ? fc.positions : new float[newGlyphCodes.length * 2 + 2];
    if (multiGlyphPositions != null) {
      int mapIterIndex = 0;
      // From here caret is the exclusive end slot.
      caret += end;
      for (int i = end; i < caret; i++) {
        float[] mgPositions = (float[])multiGlyphPositions.get(i);
        if (mgPositions == null) {
          // A plain slot copies one pair, or two on the last slot to include the end pair. A
          // cluster copies all its pairs except the trailing one unless it is last; a two-glyph
          // cluster (6 floats) advances the index by 4.
          System.arraycopy(glyphPositions, i * 2, newGlphPostions, mapIterIndex, (i == caret - 1) ? 4 : 2);
          mapIterIndex += 2;
          continue;
        } 
        System.arraycopy(mgPositions, 0, newGlphPostions, mapIterIndex, (i == caret - 1) ? mgPositions.length : (mgPositions.length - 2));
        mapIterIndex += mgPositions.length - 2;
      } 
    } else {
      // Without clusters a single contiguous copy takes caret pairs plus the end pair.
      System.arraycopy(glyphPositions, end * 2, newGlphPostions, 0, caret * 2 + 2);
    } 
      
    // Apply size and spacing adjustments
    float ratio = 1.0F;
    FillStyle fg = fc.getFillStyle();
    // The spacing ratio comes from font info only when the fill style's mode is nonzero; otherwise
    // it stays 1.
    if (fg.mode != 0) {
      ratio = FontInfoCache.getFontInfo(font.familyName, font.getStyle()).spacingRatio(fg.mode, font.fontSize, iterIndex);
    } 
    
    // Scales positions to the point size: 12pt over a design size of 24 gives 0.5.
    float adjFontSize = font.getPointSize() / FontInfoCache.getFontInfo(font.getFamily(), font.getStyle()).getDesignSize();
    // The first scaled x is subtracted below so the output starts at x=0.
    float origin = newGlphPostions[0] * adjFontSize; 
    byte rotation = FontUtils.getRotation(script);
    // Unrotated: x values 20 and 40 with factor 0.5, strength 1 and ratio 1 give origin 10 and
    // outputs 0 and 10; y is only scaled.
    if (rotation ==0) {
      for (int i = 0; i < newGlyphCodes.length * 2 + 2; i++){
        if (i % 2 == 0)
          newGlphPostions[i] = ((newGlphPostions[i] * adjFontSize) - origin) * fg.strength * ratio;
        else
          newGlphPostions[i] *= adjFontSize * ratio;
      } 
    }else{
      // Rotated: x and y trade places, and rotation 3 also negates both.
      for (int i = 0; i < newGlyphCodes.length * 2 + 2; i+=2){
        float temp = newGlphPostions[i];
        if(rotation == 3){
          newGlphPostions[i] = -newGlphPostions[i+1] * adjFontSize * ratio;
          newGlphPostions[i+1] = -(temp * adjFontSize - origin) * fg.strength * ratio;
        }else{
          newGlphPostions[i] = newGlphPostions[i+1] * adjFontSize * ratio;
          newGlphPostions[i+1] = (temp * adjFontSize - origin) * fg.strength * ratio;
        }
      }
    }
    fc.positions = newGlphPostions;
    if (fc.glyphVector != null && !dumpEnabled) {
      fc.glyphVector.initGlyphVector(font, FontLayoutUtil.RENDER_CONTEXT, newGlyphCodes,
          newGlphPostions, null, GlyphVector.FLAG_HAS_POSITION_ADJUSTMENTS);
    } else {
      // For dumping, the context uses the font's transform with antialiasing and fractional
      // metrics turned on.
      FontRenderContext frc = dumpEnabled ? 
          new FontRenderContext(font.getTransform(), true, true) : FontLayoutUtil.RENDER_CONTEXT;
          
      fc.glyphVector = new StandardGlyphVector(font, frc,
          newGlyphCodes, newGlphPostions, null,
          GlyphVector.FLAG_HAS_POSITION_ADJUSTMENTS);
    } 
    return fc.glyphVector;
  }

  /**
   * Returns the slot of the index-th non-excluded slot below caret. With 1→3 excluded and caret 5,
   * indices 0, 1, 2 map to 0, 3, 4; an index with no such slot comes back unchanged.
   */
  public int mapGlyphIndex(int index, int caret){
    if (excludedRanges == null || excludedRanges.size() <= 0) {
      return index;
    }
    int count = 0;
    for (int i = 0; i < caret; i++) {
      if (!isExcluded(i)) {
        if (count == index)
          return i;
        count++;
      } 
    } 
    return index;
  }
  
  /**
   * Runs only when forceShaping or spaceAfter is set. For Mongolian selectors and ignorable
   * joiners not in a multi-glyph cluster, it takes the character's width from the family metrics
   * at design size. If that width is positive, it swaps in the font's own glyph and shifts every
   * later x by the width difference.
   */
  public void adjustCharWidths(char[] source, int length, CharStyle csty){
    if (csty == null || (!csty.forceShaping && !csty.spaceAfter)) {
     return;
    }
    TextFontMetrics tsm = null;
    int adjustedIndex = 0;
    
    for (int i = 0; i < length; i++) {
      // endOffset is already relative to baseOffset, so it bounds the slots of this slice.
      adjustedIndex = mapGlyphIndex(i, endOffset);
      char ch = source[adjustedIndex];
      if (FontLayoutUtil.isMongolianSelector(ch) || FontLayoutUtil.isIgnorableJoin(ch)) {
        if (getMultiGlyphCodes(adjustedIndex) != null) {
          continue;
        }
        // Metrics are looked up once, on the first matching character.
        if (tsm == null) {
          tsm = FontCache.getNamedFamilyMetrics(font.getFamily(), font.getStyle(),
              FontInfoCache.getFontInfo(font.getFamily(), font.getStyle()).getDesignSize());
        } 
        float charWidth = tsm.charWidth(ch);
        if (charWidth > 0.0F) {
          float adv = scaledAdvance(adjustedIndex, 1.0F);
          float diff = charWidth - adv;
          glyphCodes[i] = FontUtilities.getFont2D(font).charToGlyph(ch);
          
          for (int pos = adjustedIndex + 1; pos * 2 < glyphPositions.length; pos++) {
            glyphPositions[pos * 2] = glyphPositions[pos * 2] + diff;
          } 
        } 
      } 
    } 
  } 
  
  /**
   * The output length is caret plus the extra glyphs of each cluster: 3 slots with one 3-glyph
   * cluster give 5. The array passed in is reused only if its length matches exactly.
   */
  public int[] collectGlyphCodes(int start, int caret, int[] glyphCodes){ 
    int size = caret;
    int glyphCount = 0;
    if (multiGlyphCodes != null) {
      for (int i = 0; i < caret; i++) {
        int[] mgCodes = getMultiGlyphCodes(i + start);
        if (mgCodes != null) {
          glyphCount = mgCodes.length;
          size += glyphCount - 1;
        } 
      } 
    }

    if (glyphCodes == null || glyphCodes.length != size) {
      glyphCodes = new int[size];
    }
    
    if (multiGlyphCodes != null) {
      int index = 0;
      for (int i = 0; i < caret; i++) {
        int[] mgCodes = getMultiGlyphCodes(i + start);
        if (mgCodes != null) {
          for (int j = 0; j < mgCodes.length; j++)
            glyphCodes[index++] = mgCodes[j];
          continue;
        } 
        glyphCodes[index++] = this.glyphCodes[i + start];
      } 
    } else {
      for (int i = 0; i < caret; i++) 
        glyphCodes[i] = this.glyphCodes[i + start]; 
    }
    return glyphCodes;
  }
  
  private int[] getMultiGlyphCodes(int startingGlyphIndex) {
    return (multiGlyphCodes != null) ? (int[])multiGlyphCodes.get(startingGlyphIndex) : null;
  }
  
  public void setBaseOffset(int baseOffset){
    this.baseOffset = baseOffset;
  }
  
  /**
   * Absolute document position of the slice start, or -1 when there is no source run.
   */
  public long getStartPosition(DocumentModel carte){
    return (source == null) ? -1L : (source.getStartOffset(carte) + baseOffset);
  }
  
  public void setEndOffset(int endOffset){
    // Stored relative to baseOffset, which is why setBaseOffset has to be called first.
    this.endOffset = endOffset - baseOffset;
  }
  
  public long getEndPosition(DocumentModel carte){
    // Adds baseOffset back to turn the relative end into an absolute position.
    return (source == null) ? -1L : (source.getStartOffset(carte) + baseOffset + endOffset);
  }
  
  public int getEndOffset(){
    return endOffset;
  }
  
  public Map getExcludedRanges() {
    return excludedRanges;
  }
  
  public Font getFont(){
    return font;
  }
  
  public void setLayoutBit8(boolean set) {
    // Passing false leaves the flags unchanged; the bit is never cleared here.
    layoutFlags = set ? FontLayoutUtil.setBit(layoutFlags, (byte)8) :layoutFlags;
  }
  
  public boolean isLayoutBit8() {
    return FontLayoutUtil.testBit(layoutFlags, (byte)8);
  }

  public byte getLayoutByte(){
    // Only the low 8 bits of the accumulated flags are returned.
    return (byte) (layoutFlags & 0xFF);
  }
}
