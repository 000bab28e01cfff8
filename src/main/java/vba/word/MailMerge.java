/*
 * Presents mail merge settings and actions as an object model over an ActionContext and a
 * DocumentBody. Every public method routes through invoke, inherited from OfficeBaseImpl, naming a
 * matching Impl method along with its parameter types and boxed arguments, and every Impl method
 * first writes a log line. Four Impl methods go further. getFieldsImpl lazily builds one
 * MailMergeFields that shares the same context and body, and setViewMailMergeFieldCodesImpl
 * switches field-code visibility and redraws. executeImpl resets the font panel with message boxes
 * silenced, and openDataSourceImpl opens a data source while recent-file tracking is off. The rest
 * report fixed defaults.
 */
package vba.word;

import emo.system.MessageBox;

import app.bridge.DocumentActions;
import app.api.frame.AppFrame;
import tools.word.model.ActionContext;
import tools.word.model.DocumentBody;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class MailMerge extends OfficeBaseImpl
{
  private static final short clsid = (short) (133);


  /**
   * Merge context handed on to the MailMergeFields collection and used to toggle field-code
   * visibility and to open data sources. It and documentBody are stored without a check, so a null
   * here only surfaces as a NullPointerException when a method that dereferences it runs.
   */
  private ActionContext mailMerge;
  /**
   * Body whose model is relaid out and refreshed after field-code changes, and whose model is
   * passed to the font-panel reset in executeImpl.
   */
  private DocumentBody documentBody;

  /**
   * Cache for getFieldsImpl: null until the first call, then the single collection returned to
   * every later caller.
   */
  private MailMergeFields mailMergeFields;
  private MailMergeDataSource mailMergeDataSource;

  /**
   * Only stores its arguments; nothing is read from the context or body until a method needs it.
   */
  public MailMerge(
    Application application,
    Object parent,
    ActionContext mailMerge,
    DocumentBody documentBody)
  {
    super(application, parent);
    this.mailMerge = mailMerge;
    this.documentBody = documentBody;
  }

  /**
   * Accessors share one shape: the public method passes the Impl name, null types and null
   * arguments for a no-argument call, then casts whatever invoke returns. Casting a null result is
   * legal in Java, so here callers simply receive null.
   */
  public MailMergeDataSource getDataSource()
  {
    return (MailMergeDataSource) invoke(this, "getDataSourceImpl", null, null);
  }

  public MailMergeDataSource getDataSourceImpl()
  {
    writeLog("MailMerge::getDataSource");
    return null;
  }

  /**
   * Primitive getters unbox the Integer returned by invoke; if invoke yielded null, intValue would
   * throw NullPointerException, so the Impl side must keep returning a value.
   */
  public int getDestination()
  {
    return ((Integer) invoke(this, "getDestinationImpl", null, null)).intValue();
  }

  public int getDestinationImpl()
  {
    writeLog("MailMerge::getDestination");
    return 0;
  }

  /**
   * The int is boxed with Integer.valueOf so the argument array can hold it, while int.class in
   * the type array describes the Impl's primitive parameter.
   */
  public void setDestination(int destination)
  {
    invoke(this, "setDestinationImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(destination) });
  }

  public void setDestinationImpl(int destination)
  {
    writeLog("MailMerge::setDestination(" + destination + ")");
  }

  public MailMergeFields getFields()
  {
    return (MailMergeFields) invoke(this, "getFieldsImpl", null, null);
  }

  /**
   * Builds the collection on first use, with this object as parent and the same context and body,
   * then returns the cached instance, so every caller shares one object. The null check is
   * unsynchronized, so two threads arriving together could each build one.
   */
  public MailMergeFields getFieldsImpl()
  {
    writeLog("MailMerge::getFields");
    if(mailMergeFields == null)
      mailMergeFields = new MailMergeFields((Application) getApplication(), this, mailMerge, documentBody);
    return mailMergeFields;
  }

  public boolean isHighlightMergeFields()
  {
    return ((Boolean) invoke(this, "isHighlightMergeFieldsImpl", null, null)).booleanValue();
  }

  public boolean isHighlightMergeFieldsImpl()
  {
    writeLog("MailMerge::isHighlightMergeFields");
    return false;
  }

  public void setHighlightMergeFields(boolean highlight)
  {
    invoke(this, "setHighlightMergeFieldsImpl", new Class[]{boolean.class}, new Object[]{ Boolean.valueOf(highlight) });
  }

  public void setHighlightMergeFieldsImpl(boolean highlight)
  {
    writeLog("MailMerge::setHighlightMergeFields(" + highlight + ")");
  }

  public String getMailAddressFieldName()
  {
    return (String) invoke(this, "getMailAddressFieldNameImpl", null, null);
  }

  public String getMailAddressFieldNameImpl()
  {
    writeLog("MailMerge::getMailAddressFieldName");
    return "";
  }

  /**
   * String arguments pass through unchanged; a null name shows in the log as the text null.
   */
  public void setMailAddressFieldName(String fieldName)
  {
    invoke(this, "setMailAddressFieldNameImpl", new Class[]{String.class}, new Object[]{ fieldName });
  }

  public void setMailAddressFieldNameImpl(String fieldName)
  {
    writeLog("MailMerge::setMailAddressFieldName(" + fieldName + ")");
  }

  public boolean isMailAsAttachment()
  {
    return ((Boolean) invoke(this, "isMailAsAttachmentImpl", null, null)).booleanValue();
  }

  public boolean isMailAsAttachmentImpl()
  {
    writeLog("MailMerge::isMailAsAttachment");
    return false;
  }

  public void setMailAsAttachment(boolean attached)
  {
    invoke(this, "setMailAsAttachmentImpl", new Class[]{boolean.class}, new Object[]{ Boolean.valueOf(attached) });
  }

  public void setMailAsAttachmentImpl(boolean attached)
  {
    writeLog("MailMerge::setMailAsAttachment(" + attached + ")");
  }

  public int getMailFormat()
  {
    return ((Integer) invoke(this, "getMailFormatImpl", null, null)).intValue();
  }

  public int getMailFormatImpl()
  {
    writeLog("MailMerge::getMailFormat");
    return 0;
  }

  public void setMailFormat(int format)
  {
    invoke(this, "setMailFormatImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(format) });
  }

  public void setMailFormatImpl(int format)
  {
    writeLog("MailMerge::setMailFormat(" + format + ")");
  }

  public String getMailSubject()
  {
    return (String) invoke(this, "getMailSubjectImpl", null, null);
  }

  public String getMailSubjectImpl()
  {
    writeLog("MailMerge::getMailSubject");
    return "";
  }

  public void setMailSubject(String subject)
  {
    invoke(this, "setMailSubjectImpl", new Class[]{String.class}, new Object[]{ subject });
  }

  public void setMailSubjectImpl(String subject)
  {
    writeLog("MailMerge::setMailSubject(" + subject + ")");
  }

  public int getMainDocumentType()
  {
    return ((Integer) invoke(this, "getMainDocumentTypeImpl", null, null)).intValue();
  }

  public int getMainDocumentTypeImpl()
  {
    writeLog("MailMerge::getMainDocumentType");
    return 0;
  }

  public void setMainDocumentType(int documentType)
  {
    invoke(this, "setMainDocumentTypeImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(documentType) });
  }

  public void setMainDocumentTypeImpl(int documentType)
  {
    writeLog("MailMerge::setMainDocumentType(" + documentType + ")");
  }

  public String getShowSendToCustom()
  {
    return (String) invoke(this, "getShowSendToCustomImpl", null, null);
  }

  public String getShowSendToCustomImpl()
  {
    writeLog("MailMerge::getShowSendToCustom");
    return "";
  }

  public void setShowSendToCustom(String custom)
  {
    invoke(this, "setShowSendToCustomImpl", new Class[]{String.class}, new Object[]{ custom });
  }

  public void setShowSendToCustomImpl(String custom)
  {
    writeLog("MailMerge::setShowSendToCustom(" + custom + ")");
  }

  public int getState()
  {
    return ((Integer) invoke(this, "getStateImpl", null, null)).intValue();
  }

  public int getStateImpl()
  {
    writeLog("MailMerge::getState");
    return 0;
  }

  public boolean isSuppressBlankLines()
  {
    return ((Boolean) invoke(this, "isSuppressBlankLinesImpl", null, null)).booleanValue();
  }

  public boolean isSuppressBlankLinesImpl()
  {
    writeLog("MailMerge::isSuppressBlankLines");
    return false;
  }

  public void setSuppressBlankLines(boolean suppress)
  {
    invoke(this, "setSuppressBlankLinesImpl", new Class[]{boolean.class}, new Object[]{ Boolean.valueOf(suppress) });
  }

  public void setSuppressBlankLinesImpl(boolean suppress)
  {
    writeLog("MailMerge::setSuppressBlankLines(" + suppress + ")");
  }

  public boolean isViewMailMergeFieldCodes()
  {
    return ((Boolean) invoke(this, "isViewMailMergeFieldCodesImpl", null, null)).booleanValue();
  }

  public boolean isViewMailMergeFieldCodesImpl()
  {
    writeLog("MailMerge::isViewMailMergeFieldCodes");
    return false;
  }

  /**
   * Takes an int rather than the boolean the getter reports; the Impl reads -1 as hide and any
   * other value as show.
   */
  public void setViewMailMergeFieldCodes(int code)
  {
    invoke(this, "setViewMailMergeFieldCodesImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(code) });
  }

  /**
   * Relayout and refresh run on every call, even when the visibility flag does not change.
   */
  public void setViewMailMergeFieldCodesImpl(int code)
  {
    writeLog("MailMerge::setViewMailMergeFieldCodes(" + code + ")");

    // code != -1 turns the number into visibility: -1 hides codes, while 0, 1 or any other value
    // shows them.
    mailMerge.setFieldCodesVisible(code != -1);

    // 重置文档状态并刷新显示
    documentBody.getModel().resetLayout();
    documentBody.getModel().getViewManager().refresh(documentBody.getModel(), 4);
  }

  public int getWizardState()
  {
    return ((Integer) invoke(this, "getWizardStateImpl", null, null)).intValue();
  }

  public int getWizardStateImpl()
  {
    writeLog("MailMerge::getWizardState");
    return 0;
  }

  public void setWizardState(int mailMergeWizardState)
  {
    invoke(this, "setWizardStateImpl", new Class[]{int.class}, new Object[]{ Integer.valueOf(mailMergeWizardState) });
  }

  public void setWizardStateImpl(int mailMergeWizardState)
  {
    writeLog("MailMerge::setWizardState(" + mailMergeWizardState + ")");
  }

  public void check()
  {
    invoke(this, "checkImpl", null, null);
  }

  public void checkImpl()
  {
    writeLog("MailMerge::check");
  }

  public void createDataSource(
    Object name,
    Object connection,
    Object SQLStatement,
    Object SQLStatement1,
    Object openExclusive,
    Object passwordDocument,
    Object passwordTemplate,
    Object writePasswordDocument,
    Object writePasswordTemplate)
  {
    // All nine arguments are forwarded in the order received, without defaulting, so omitted
    // optional values reach the Impl as whatever the caller supplied, including null.
    invoke(
      this,
      "createDataSourceImpl",
      new Class[]{
        Object.class,
        String.class,
        Object.class,
        Object.class,
        boolean.class,
        Object.class,
        Object.class,
        Object.class,
        boolean.class},
      new Object[]{
        name,
        connection,
        SQLStatement,
        SQLStatement1,
        openExclusive,
        passwordDocument,
        passwordTemplate,
        writePasswordDocument,
        writePasswordTemplate});
  }

  public void createDataSourceImpl(
    Object name,
    Object connection,
    Object SQLStatement,
    Object SQLStatement1,
    Object openExclusive,
    Object passwordDocument,
    Object passwordTemplate,
    Object writePasswordDocument,
    Object writePasswordTemplate)
  {
    // Concatenation renders each null argument as null, so the log shows every slot, including
    // those left empty.
    writeLog("MailMerge::createDataSource(" + name + "," + connection + "," + SQLStatement + "," + SQLStatement1 + "," + openExclusive + "," + passwordDocument + "," + passwordTemplate + "," + writePasswordDocument + "," + writePasswordTemplate + ")");

  }

  public void createHeaderSource(
    String name,
    Object openExclusive,
    Object passwordDocument,
    Object writePasswordDocument)
  {
    invoke(
      this,
      "createHeaderSourceImpl",
      new Class[]{String.class, Object.class, Object.class, Object.class},
      new Object[]{name, openExclusive, passwordDocument, writePasswordDocument});
  }

  public void createHeaderSourceImpl(
    Object name,
    Object openExclusive,
    Object passwordDocument,
    Object writePasswordDocument)
  {
    writeLog("MailMerge::createHeaderSource(" + name + "," + openExclusive + "," + passwordDocument + "," + writePasswordDocument + ")");
  }

  public void editDataSource()
  {
    invoke(this, "editDataSourceImpl", null, null);
  }

  public void editDataSourceImpl()
  {
    writeLog("MailMerge::editDataSource");
  }

  public void editHeaderSource()
  {
    invoke(this, "editHeaderSourceImpl", null, null);
  }

  public void editHeaderSourceImpl()
  {
    writeLog("MailMerge::editHeaderSource");
  }

  public void editMainDocument()
  {
    invoke(this, "editMainDocumentImpl", null, null);
  }

  public void editMainDocumentImpl()
  {
    writeLog("MailMerge::editMainDocument");
  }

  public void execute(Object pause)
  {
    invoke(this, "executeImpl", new Class[]{Object.class}, new Object[]{ pause });
  }

  public void executeImpl(Object pause)
  {
    writeLog("MailMerge::execute(" + pause + ")");

    // The current silent flag is saved before silence is forced on, so a call made while message
    // boxes are already silenced leaves them silenced afterwards. The pause argument only reaches
    // the log.
    boolean blocked = MessageBox.isSilent();
    MessageBox.setSilent(true);
    // With silence on, message boxes raised during the font-panel reset are suppressed rather than
    // shown. The restore on the next line is not in a finally block, so it runs only when
    // resetFontPanel returns normally.
    DocumentActions.resetFontPanel(documentBody.getModel());
    MessageBox.setSilent(blocked);
  }

  public void openDataSource(
    String name,
    Object openExclusive,
    Object readOnly,
    Object addToRecentFiles,
    Object passwordDocument,
    Object passwordTemplate,
    Object revert,
    Object writePasswordDocument,
    Object writePasswordTemplate,
    Object connection,
    Object SQLStatement,
    Object SQLStatement1,
    Object confirmConversions,
    Object linkToSource,
    Object dataSource,
    Object fromRoutingSlip)
  {
    invoke(
      this,
      "openDataSourceImpl",
      new Class[]{
        String.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class},
      new Object[]{
        name,
        openExclusive,
        readOnly,
        addToRecentFiles,
        passwordDocument,
        passwordTemplate,
        revert,
        writePasswordDocument,
        writePasswordTemplate,
        connection,
        SQLStatement,
        SQLStatement1,
        confirmConversions,
        linkToSource,
        dataSource,
        fromRoutingSlip});
  }

  public void openDataSourceImpl(
    String name,
    Object openExclusive,
    Object readOnly,
    Object addToRecentFiles,
    Object passwordDocument,
    Object passwordTemplate,
    Object revert,
    Object writePasswordDocument,
    Object writePasswordTemplate,
    Object connection,
    Object SQLStatement,
    Object SQLStatement1,
    Object confirmConversions,
    Object linkToSource,
    Object dataSource,
    Object fromRoutingSlip)
  {
    writeLog("MailMerge::openDataSource(" +
             name + "," +
             openExclusive + "," +
             readOnly + "," +
             addToRecentFiles + "," +
             passwordDocument + "," +
             passwordTemplate + "," +
             revert + "," +
             writePasswordDocument + "," +
             writePasswordTemplate + "," +
             connection + "," +
             SQLStatement + "," +
             SQLStatement1 + "," +
             confirmConversions + "," +
             linkToSource + "," +
             dataSource + "," +
             fromRoutingSlip +
             ")");

    // Reaches the application frame through AbstractApplication; the cast throws
    // ClassCastException if getApplication returns another type.
    AppFrame mainControl = ((AbstractApplication)getApplication()).getMainControl().getApp();
    // Saving and restoring the add-to-recent flag keeps this open out of the recent-files list
    // while leaving the application's own setting as it was; the addToRecentFiles argument is not
    // consulted. As in executeImpl, the restore runs only if openDataSource returns normally.
    boolean add0 = mainControl.isAddToRecent();
    mainControl.setAddToRecent(false);
    // Only name reaches the merge context; every other argument appears only in the log.
    mailMerge.openDataSource(name);
    mainControl.setAddToRecent(add0);
  }

  public void openHeaderSource(
    String name,
    int format,
    boolean confirmConversions,
    boolean readOnly,
    boolean addToRecentFiles,
    String passwordDocument,
    String writePasswordDocument,
    boolean revert,
    String sheet,
    String dialColumn,
    boolean visible)
  {
    // The int and the booleans are boxed in declaration order, so the eleven-entry object array
    // lines up position by position with the type array.
    invoke(
      this,
      "openHeaderSourceImpl",
      new Class[]{
        String.class,
        int.class,
        boolean.class,
        boolean.class,
        boolean.class,
        String.class,
        String.class,
        boolean.class,
        String.class,
        String.class,
        boolean.class},
      new Object[]{
        name,
        Integer.valueOf(format),
        Boolean.valueOf(confirmConversions),
        Boolean.valueOf(readOnly),
        Boolean.valueOf(addToRecentFiles),
        passwordDocument,
        writePasswordDocument,
        Boolean.valueOf(revert),
        sheet,
        dialColumn,
        Boolean.valueOf(visible)});
  }

  public void openHeaderSourceImpl(
    String name,
    int format,
    boolean confirmConversions,
    boolean readOnly,
    boolean addToRecentFiles,
    String passwordDocument,
    String writePasswordDocument,
    boolean revert,
    String sheet,
    String dialColumn,
    boolean visible)
  {
    writeLog("MailMerge::openHeaderSource(" +
             name + "," +
             format + "," +
             confirmConversions + "," +
             readOnly + "," +
             addToRecentFiles + "," +
             passwordDocument + "," +
             writePasswordDocument + "," +
             revert + "," +
             sheet + "," +
             dialColumn + "," +
             visible +
             ")");
  }

  /**
   * The seven optional arguments travel as plain objects in the order received.
   */
  public void showWizard(
    Object startWith,
    Object suppressSteps,
    Object showDocumentStep,
    Object showTemplateStep,
    Object showDataSourceStep,
    Object showWriteStep,
    Object showPreviewStep)
  {
    invoke(
      this,
      "showWizardImpl",
      new Class[]{
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class,
        Object.class},
      new Object[]{
        startWith,
        suppressSteps,
        showDocumentStep,
        showTemplateStep,
        showDataSourceStep,
        showWriteStep,
        showPreviewStep});
  }

  public void showWizardImpl(
    int startWith,
    Object suppressSteps,
    Object showDocumentStep,
    Object showTemplateStep,
    Object showDataSourceStep,
    Object showWriteStep,
    Object showPreviewStep)
  {
     writeLog("MailMerge::showWizard(" +
             startWith + "," +
             suppressSteps + "," +
             showDocumentStep + "," +
             showTemplateStep + "," +
             showDataSourceStep + "," +
             showWriteStep + "," +
             showPreviewStep +
             ")"
            );
  }
}
