package text.lookup;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public class OffsetLocator {
  // Descends from the element at the offset until the child's type is 3 and returns its parent when that parent's kind is 111.
  public static TextRun findNode(DocumentModel doc, long targetOffset)  {
    try
    {
      TextRun prev = doc.getElementAt(targetOffset);      
      if (prev == null) {
        return prev;
      }

      TextRun next = prev.getElementAt(doc, targetOffset);
      if (next == null)
        return null;
      if (next.getTypeCode(doc) == 3) {
        return null;
      }

      // The loop stops on a null child or a child of type 3, leaving prev as that child's parent.
      for (TextRun nextNext = next.getElementAt(doc, targetOffset); 
        (nextNext != null) && (nextNext.getTypeCode(doc) != 3); 
        nextNext = next.getElementAt(doc, targetOffset)) {
        prev = next;
        next = nextNext;
      }

      if (prev.getKind() != 111) {
        return null;
      }

      return prev;
    } catch (Exception ex) {
    } throw new IllegalArgumentException(
      new StringBuilder().append("请检查Offset是否越界?").append("Doc 长度：").append(doc.getAreaLength(targetOffset)).append("；offset：").append(describeOffset(targetOffset)).toString());
  }

  // Formats a packed offset as {bits from 60 - bits 32..55 - low int}.
  public static String describeOffset(long offset) {
    // The top four bits are read only when the offset is at least 2^56; the byte cast keeps their
    // sign.
    long row = (offset >= 72057594037927936L ? (byte)(int)(offset >> 60) : 0L);
    // Bits 32 to 55 are masked to 24 bits, e.g. 0x0000000500000007 gives 5.
    long col = (offset >= 4294967296L ? (int)(offset >> 32) & 0xFFFFFF : 0L);
    // The low 32 bits are read as a signed int, so values from 2^31 print negative.
    long idx = (int)offset;
    return 
      new StringBuilder().append("{").
      append(row).append("-").
      append(col).append("-").
      append(idx).append("}").
      toString();
  }
}
