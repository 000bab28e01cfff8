/*
 * Wraps one field span in the document as a scriptable merge field. Public methods route through
 * invoke to Impl methods that log and then act on the FieldView: reading or replacing its code
 * text, reading or setting its lock flag, selecting it, and copying or cutting its whole span
 * through the Document reached from a Range built on the field's result.
 */
package vba.word;

import tools.word.model.DocumentBody;
import tools.word.model.Host;
import app.bridge.FieldView;

import vba.office.OfficeBaseImpl;

public class MailMergeField extends OfficeBaseImpl
{
  private static final short clsid = (short) (137);

  private FieldView field;
  private DocumentBody documentBody;

  public MailMergeField(
    Application application,
    Object parent,
    FieldView field,
    DocumentBody documentBody)
  {
    super(application, parent);
    this.field = field;
    this.documentBody = documentBody;
  }

  public Range getCode()
  {
    return (Range) invoke(this, "getCodeImpl", null, null);
  }

  public Range getCodeImpl()
  {
    writeLog("MailMergeField::getCode");

    // The code range leaves out one position at each end of the stretch from field start to code
    // end: a field starting at 10 with code end 20 yields the range 11 to 19.
    long start = field.getStart() + 1L;
    long end = field.getCodeEnd() - 1L;
    Host host = documentBody.getEditor().createRange(start, end);
    host.setShowAll(true);    // 返回码
    return new Range(getApplication(), getParent(), host);
  }

  public void setCode(Range code)
  {
    invoke(this, "setCodeImpl", new Class[]{Range.class}, new Object[]{ code });
  }

  public void setCodeImpl(Range code)
  {
    writeLog("MailMergeField::setCode(" + code + ")");

    // Replaces the field's inner text with the given range's text; a null range throws
    // NullPointerException at getText.
    field.setInnerText(code.getText());
  }

  public boolean isLocked()
  {
    return ((Boolean) invoke(this, "isLockedImpl", null, null)).booleanValue();
  }

  public boolean isLockedImpl()
  {
    writeLog("MailMergeField::isLocked");

    return field.isReadOnly();
  }

  public void setLocked(boolean locked)
  {
    invoke(this, "setLockedImpl", new Class[]{boolean.class}, new Object[]{ Boolean.valueOf(locked) });
  }

  public void setLockedImpl(boolean locked)
  {
    writeLog("MailMergeField::setLocked(" + locked + ")");

    field.setLocked(locked);
  }

  public MailMergeField getNext()
  {
    return null;
  }

  public MailMergeField getPrevious()
  {
    return null;
  }

  public int getType()
  {
    return ((Integer) invoke(this, "getTypeImpl", null, null)).intValue();
  }

  public int getTypeImpl()
  {
    writeLog("MailMergeField::getType");

    return 59;
  }

  public void copy()
  {
    invoke(this, "copyImpl", null, null);
  }

  public void copyImpl()
  {
    writeLog("MailMergeField::copy");

    getResult().getDocument().getRange(field.getStart(), field.getEnd()).copy();
  }

  public void cut()
  {
    invoke(this, "cutImpl", null, null);
  }

  public void cutImpl()
  {
    writeLog("MailMergeField::cut");

    // The current selection is saved before the cut and reselected afterwards, so the user's
    // selection is restored rather than left at the cut point.
    Document document = getResult().getDocument();
    Range selection = document.getSelection().getRange();
    document.getRange(field.getStart(), field.getEnd()).cut();

    selection.select();
  }

  public void delete()
  {
    invoke(this, "deleteImpl", null, null);
  }

  public void deleteImpl()
  {
    writeLog("MailMergeField::delete");
  }

  public void select()
  {
    invoke(this, "selectImpl", null, null);
  }

  public void selectImpl()
  {
    writeLog("MailMergeField::select");

    field.select();
  }

  /**
   * Creates a new Range on each call; copy and cut use it only to reach the document that holds
   * the field's start-to-end span.
   */
  private Range getResult()
  {
    return new Range(getApplication(), getParent(), field.getResult());
  }
}
