package app.layout.pagestate;

/**
 * The parameters a page state renders with (PageState.getRenderParams): the paragraph style of its
 * flow, with the editor the flow is edited through.
 */
public interface StateParams extends ParaStyle {
}
