package game.commonkit;

import emo.system.AppContext2;
import emo.system.AppSession;
import emo.system.FileLoader;
import java.awt.EventQueue;
import java.util.Properties;
import java.util.TimerTask;

/**
 * Brings in the rest of the files of a web launch that names several (a merge): run on a timer,
 * it waits until the first file's document has loaded, then downloads each further file of the
 * list and opens it through the context's loader on the event thread. The launch's temporary file
 * goes when all are in.
 */
public class OpenFileTask extends TimerTask {

    private final AppSession session;

    /** The web action the launch came with; its options stand in while the session has none. */
    private final String command;

    private boolean started;

    public OpenFileTask(AppSession session, String command) {
        this.session = session;
        this.command = command;
    }

    @Override
    public void run() {
        if (this.started || this.session.getDocument() == null) {
            return;
        }
        this.started = true;
        cancel();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                openRest();
            }
        });
    }

    private void openRest() {
        AppContext2 context = this.session.getContext();
        FileLoader loader = context.loader;
        Properties options = this.session.getOptions();
        if (options == null) {
            options = WebOfficeHelper.parseCommandParams(this.command);
        }
        String[] names = WebOfficeHelper.fileNames;
        for (int i = 1; names != null && loader != null && i < names.length; i++) {
            byte[] bytes = WebOfficeHelper.downloadFileVersion(context, options, names[i], i, i);
            if (bytes != null) {
                AppContext2.setBusy(true);
                loader.loadBytes(bytes, names[i], 1, 1, "", options);
            }
        }
        WebOfficeHelper.clearTempFile();
    }
}
