/*
 * Lists the merge fields held by an ActionContext and wraps them for scripting. getCountImpl and
 * itemImpl both read the context's field list on each call, so the count and the valid indexes
 * agree with the list as it stands at that moment. itemImpl maps a 1-based index to a list entry
 * and wraps it in a new FieldSpan and MailMergeField over the same DocumentBody. The add methods
 * send typed arguments through invoke to Impl methods that log them and return null.
 */
package vba.word;

import app.bridge.FieldSpan;
import app.fields.CharInfo;
import tools.word.model.ActionContext;
import tools.word.model.DocumentBody;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class MailMergeFields extends OfficeBaseImpl
{
  private static final short clsid = (short) (140);

  /**
   * Source of the field list, which is read on every count or lookup and never stored here, so
   * each call sees whatever list the context returns at that moment.
   */
  private ActionContext mailMerge;
  /**
   * Supplies the editor used to build each FieldSpan and is passed on to each wrapped field for
   * its code ranges.
   */
  private DocumentBody documentBody;

  private MailMergeField MailMergeField;

  public MailMergeFields(
    Application application,
    Object parent,
    ActionContext mailMerge,
    DocumentBody documentBody)
  {
    super(application, parent);
    this.mailMerge = mailMerge;
    this.documentBody = documentBody;
  }

  public int getCount()
  {
    return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
  }

  public int getCountImpl()
  {
    writeLog("MailMergeFields::getCount");

    // Counts the same list that itemImpl indexes, so valid indexes run from 1 to this count; an
    // empty list gives 0 and no index succeeds.
    return mailMerge.getFieldList().size();
  }

  /**
   * Like every public method here, the public form names its Impl and casts the result; because
   * the add Impls return null, callers get null back.
   */
  public MailMergeField add(Range range, String name)
  {
    return (MailMergeField) invoke(this, "addImpl", new Class[]{Range.class, String.class}, new Object[]{ range, name });
  }

  public MailMergeField addImpl(Range range, String name)
  {
    writeLog("MailMergeFields::add(" + range + "," + name + ")");

    return null;
  }

  public MailMergeField addAsk(
    Range range,
    String name,
    Object prompt,
    Object promptOnceOnMerge,
    Object defaultValue)
  {
    return (MailMergeField) invoke(
      this,
      "addAskImpl",
      new Class[]{Range.class, String.class, Object.class, Object.class, Object.class},
      new Object[]{ range, name, prompt, promptOnceOnMerge, defaultValue });
  }

  /**
   * prompt, promptOnceOnMerge and defaultValue stay untyped objects; concatenation logs any of
   * them that are null as null.
   */
  public MailMergeField addAskImpl(
    Range range,
    String name,
    Object prompt,
    Object promptOnceOnMerge,
    Object defaultValue)
  {
    writeLog("MailMergeFields::addAsk(" + range + "," + name + "," + prompt + "," + promptOnceOnMerge + "," + defaultValue + ")");

    return null;
  }

  public MailMergeField addFillIn(
    Range range,
    Object prompt,
    Object promptOnceOnMerge,
    Object defaultValue)
  {
    return (MailMergeField) invoke(
      this,
      "addFillInImpl",
      new Class[]{Range.class, Object.class, Object.class, Object.class},
      new Object[]{ range, prompt, promptOnceOnMerge, defaultValue });
  }

  public MailMergeField addFillInImpl(
    Range range,
    Object prompt,
    Object promptOnceOnMerge,
    Object defaultValue)
  {
    writeLog("MailMergeFields::addFillIn(" + range + "," + prompt + "," + promptOnceOnMerge + "," + defaultValue + ")");
    return null;
  }

  public MailMergeField addIf(
    Range range,
    String mergeField,
    int comparisonOperator,
    Object compareTo,
    Object trueAutoTextEntry,
    Object trueText,
    Object falseAutoTextEntry,
    Object falseText)
  {
    // comparisonOperator is boxed with Integer.valueOf to fit the object array while int.class
    // keeps its primitive type; the other optional arguments pass as received.
    return (MailMergeField) invoke(
      this,
      "addIfImpl",
      new Class[]{Range.class, String.class, int.class, Object.class, Object.class, Object.class, Object.class, Object.class},
      new Object[]{ range, mergeField, Integer.valueOf(comparisonOperator), compareTo, trueAutoTextEntry, trueText, falseAutoTextEntry, falseText });
  }

  public MailMergeField addIfImpl(
    Range range,
    String mergeField,
    int comparisonOperator,
    Object compareTo,
    Object trueAutoTextEntry,
    Object trueText,
    Object falseAutoTextEntry,
    Object falseText)
  {
    writeLog("MailMergeFields::addIf(" +
             range + "," +
             mergeField + "," +
             comparisonOperator + "," +
             compareTo + "," +
             trueAutoTextEntry + "," +
             trueText + "," +
             falseAutoTextEntry + "," +
             falseText +
             ")");

    return null;
  }

  public MailMergeField addMergeRec(Range range)
  {
    return (MailMergeField) invoke(this, "addMergeRecImpl", new Class[]{Range.class}, new Object[]{ range });
  }

  public MailMergeField addMergeRecImpl(Range range)
  {
    writeLog("MailMergeFields::addMergeRec(" + range + ")");
    return null;
  }

  public MailMergeField addMergeSeq(Range range)
  {
    return (MailMergeField) invoke(this, "addMergeSeqImpl", new Class[]{Range.class}, new Object[]{ range });
  }

  public MailMergeField addMergeSeqImpl(Range range)
  {
    writeLog("MailMergeFields::addMergeSeq(" + range + ")");
    return null;
  }

  public MailMergeField addNext(Range range)
  {
    return (MailMergeField) invoke(this, "addNextImpl", new Class[]{Range.class}, new Object[]{ range });
  }

  public MailMergeField addNextImpl(Range range)
  {
    writeLog("MailMergeFields::addNext(" + range + ")");
    return null;
  }

  public MailMergeField addNextIf(
    Range range,
    String mergeField,
    int compareOp,
    Object compareTo)
  {
    // Same boxing as addIf: compareOp travels as an Integer, described by int.class.
    return (MailMergeField) invoke(
      this,
      "addNextIfImpl",
      new Class[]{Range.class, String.class, int.class, Object.class},
      new Object[]{ range, mergeField, Integer.valueOf(compareOp), compareTo });
  }

  public MailMergeField addNextIfImpl(
    Range range,
    String mergeField,
    int compareOp,
    Object compareTo)
  {
    writeLog("MailMergeFields::addNextIf(" +
             range + "," +
             mergeField + "," +
             compareOp + "," +
             compareTo +
             ")"
             );

    return null;
  }

  public MailMergeField addSet(
    Range range,
    String bookmarkName,
    Object afterDocument,
    Object defaultText)
  {
    return (MailMergeField) invoke(
      this,
      "addSetImpl",
      new Class[]{Range.class, String.class, Object.class, Object.class},
      new Object[]{ range, bookmarkName, afterDocument, defaultText });
  }

  public MailMergeField addSetImpl(
    Range range,
    String bookmarkName,
    Object afterDocument,
    Object defaultText)
  {
    writeLog("MailMergeFields::addSet(" + range + "," + bookmarkName + "," + afterDocument + "," + defaultText + ")");
    return null;
  }

  public MailMergeField addSkipIf(
    Range range,
    String mergeField,
    int comparisonOperator,
    Object compareTo)
  {
    return (MailMergeField) invoke(
      this,
      "addSkipIfImpl",
      new Class[]{Range.class, String.class, int.class, Object.class},
      new Object[]{ range, mergeField, Integer.valueOf(comparisonOperator), compareTo });
  }

  public MailMergeField addSkipIfImpl(
    Range range,
    String mergeField,
    int comparisonOperator,
    Object compareTo)
  {
    writeLog("MailMergeFields::addSkipIf(" +
             range + "," +
             mergeField + "," +
             comparisonOperator + "," +
             compareTo +
             ")"
             );

    return null;
  }

  public MailMergeField item(int index)
  {
    // The index is boxed here and described by int.class, so itemImpl receives a primitive int.
    return (MailMergeField) invoke(this, "itemImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(index) });
  }

  public MailMergeField itemImpl(int index)
  {
    writeLog("MailMergeFields::item(" + index + ")");

    // Indexes are 1-based: 0 and negative values return null instead of reaching the list.
    if(index < 1)
      return null;

    Vector list = mailMerge.getFieldList();
    // The upper bound is checked against the current size. With 3 fields, index 3 passes and maps
    // to list position 2, while 4 returns null, so no out-of-range exception reaches the caller.
    if(index > list.size())
      return null;

    // The list is a raw Vector, so each entry is cast to CharInfo; an entry of any other type
    // throws ClassCastException.
    CharInfo cinfo = (CharInfo) list.get(index - 1);
    // Builds a fresh FieldSpan and MailMergeField on every call, with this collection as parent,
    // so two lookups of the same index give distinct wrappers over the same field.
    return new MailMergeField((Application) getApplication(), this, new FieldSpan(documentBody.getEditor(), cinfo), documentBody);
  }
}
