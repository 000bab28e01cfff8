package app.layout.pagestate;

/**
 * The parameters a page state renders with (PageState.getRenderParams): the paragraph style of its
 * flow, with the editor the flow is edited through.
 */
public interface StateParams extends ParaStyle {

  /** The editor of the flow, as ParaStyle.getCurrentEditor gives it. */
  default TextFlowEditor getFlowEditor() {
    return getCurrentEditor();
  }
}
