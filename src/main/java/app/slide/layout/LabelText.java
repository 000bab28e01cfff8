/*
 * Holds a text string with three integer values (kind, code and level). accept and replaceCode
 * both remap the code from one value to another and change it only when it equals the old value.
 */
package app.slide.layout;

import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.PairHandler;
import emo.interfaces.spreadsheet.SpreadsheetView;

public final class LabelText
  implements Anchored, PairHandler, Disposable
{
  private String text;
  private int code;
  private int kind;
  private int level;
  
  /**
   * The second argument is stored as kind and the third as code, so the parameters are not in
   * field order.
   */
  public LabelText(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    code = paramInt2;
    kind = paramInt1;
    text = paramString;
    level = paramInt3;
  }
  
  public String getText() {
    return text;
  }
  
  public int getKind() {
    return kind;
  }
  
  public int getCode() {
    return code;
  }
  
  /**
   * Trims surrounding whitespace, while getText returns the stored text as is; after dispose has
   * cleared the text this call throws NullPointerException.
   */
  @Override
  public String toString() {
    return text.trim();
  }
  
  public int getLevel() {
    return level;
  }
  
  @Override
  public Object clone()
  {
    try {
      return (LabelText)super.clone();
    } catch (CloneNotSupportedException localCloneNotSupportedException) {}
    return null;
  }
  
  /**
   * Only the two ints are used. For example, with code 7, accept(a, b, 7, 9) sets it to 9, and
   * accept(a, b, 3, 9) leaves it at 7.
   */
  @Override
  public void accept(SpreadsheetView paramSpreadsheetView1, SpreadsheetView paramSpreadsheetView2, int paramInt1, int paramInt2)
  {
    if (code == paramInt1) {
      code = paramInt2;
    }
  }
  

  public void replaceCode(int paramInt1, int paramInt2) {
    if (code == paramInt1) {
      code = paramInt2;
    }
  }
  

  public void renameEntry(String paramString1, String paramString2) {}
  

  @Override
  public void dispose()
  {
    text = null;
  }
}
