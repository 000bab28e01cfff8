package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * VBA-facing wrapper over one document window of a presentation: the window that shows the
 * presentation for editing, and the selection made in it.
 */
public class DocumentWindow extends OfficeBaseImpl
{

  private static final short clsid=4055;

  private Presentation presentation;

  private Selection selection;

  public DocumentWindow(Object application,Presentation presentation)
  {
    super(application,presentation);

    this.presentation = presentation;
  }

  public Presentation getPresentation()
  {
    return (Presentation)invoke(this,"getPresentationImpl",null,null);
  }

  public Presentation getPresentationImpl()
  {
    writeLog("DocumentWindow::getPresentation");

    return this.presentation;
  }

  public Selection getSelection()
  {
    return (Selection)invoke(this,"getSelectionImpl",null,null);
  }

  /**
   * The selection of this window; one Selection object stands for it as long as the window lives.
   */
  public Selection getSelectionImpl()
  {
    writeLog("DocumentWindow::getSelection");

    if (this.selection == null)
    {
      this.selection = new Selection(getApplication(),this);
    }
    return this.selection;
  }
}
