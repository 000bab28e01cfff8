/*
 * Runnable that captures a CommandBar and a visibility flag at construction, then applies the flag
 * through setVisible2 when run.
 */
package application.commandbars;

class SetVisibilityTask implements Runnable{
    final CommandBar bar;
    private final boolean visible;
    
    SetVisibilityTask(CommandBar bar, boolean visible){
        this.bar = bar;
        this.visible = visible;
    }
    
    @Override
    public void run(){
        bar.setVisible2(visible);
    }
}
