/*
 * Disposes the shared preview document and clears its static reference, then disposes the preview
 * window, whose reference is kept; any exception while closing is ignored.
 */
package app.sheet.border;

class DialogCleanup implements Runnable{
    @Override
    public void run(){
        try{
            if (PrintJobUtil.previewDocument != null) {
                PrintJobUtil.previewDocument.dispose();
                PrintJobUtil.previewDocument = null;
            }
            if (PrintJobUtil.previewWindow != null) {
                PrintJobUtil.previewWindow.dispose();
            }
        }catch(Exception e){
            // 关闭时的异常忽略
        }
    }
}
