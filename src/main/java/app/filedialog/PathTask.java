/*
 * Runnable that reports access denied for its stored path through PathBar.showAccessDenied, on the
 * thread that runs it.
 */
package app.filedialog;

class PathTask implements Runnable {
    private final String path;
    final PathBar pathBar;
    
    PathTask(PathBar pathBar, String path)
    {
      super();
      this.pathBar = pathBar;
      this.path = path;
    }
    
    public void run()
    {
    	this.pathBar.showAccessDenied(this.path);
    }
}
