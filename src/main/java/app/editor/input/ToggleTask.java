/*
 * Runnable that passes the boolean given at construction to the handler's applyState when run.
 */
package app.editor.input;

class ToggleTask implements Runnable 
{
  ToggleTask(ActionHandler thread, boolean b) 
  {
    handler = thread;
    enable = b;
  }
  @Override
  public void run() 
  {
    handler.applyState(enable);
  }
  final ActionHandler handler;
  private final boolean enable;
}
