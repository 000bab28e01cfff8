package app.diagnose;

import emo.enative.JVMTI;
import emo.system.AppContext2;
import emo.system.ValueResolver;

import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class DiagRequestHandler extends DiagCodec implements Runnable {

    public void handle(OutputStream output, byte[] buf) throws Throwable {
        this.buffer = buf;

        int thread = readInt();
        int type = readShort();
        Object args = readData();
        Object r = null;
        switch (type) {
        case 0:
            AppContext2 app = AppContext2.findContext(null);
            if (app.blockingTask == null)
                r = app.getState();
            else r = -2;
            break;
        case 1:
            r = System.getProperties().toString();
            break;
        case 2:
            r = DiagReport.dump();
            break;
        case 3:
            r = DiagTree.resolve(args);
            break;
        case 4:
            AppContext2 app2 = AppContext2.findContext(null);
            JVMTI.jvmti(app2, 0x10000 | ((Integer) args).intValue());
            break;
        case 5: 
            // High 16 bits carry the modifiers, low 16 bits the key code
            int crc = ((Integer) args).intValue();
            AppContext2 app1 = AppContext2.findContext(null);
            pendingEvent = new KeyEvent(app1.getFrame(), 401, 0L, crc >> 16, (char)crc, '\0');

            SwingUtilities.invokeLater(this);
            break;
        case 6: 
            AppContext2 ctx = AppContext2.findContext(null);
            Object manager = ctx.loadModule(9, "_test_", null, null);
            if (manager != null) {
                r = ((ValueResolver) manager).resolve(4351, args);
            }
            break;
        default:
            r = "Unknown Command";
        }

        // Reply: request id and total length in the first 8 bytes, then the result
        dataOffset = 8;
        writeData(r);
        int len = dataOffset;
        dataOffset = 0;
        writeInt(thread);
        writeInt(len);
        output.write(buffer, 0, len);
        output.flush();
    }

    private KeyEvent pendingEvent;

    @Override
    public void run() {
        try {
            Class testClass = Class.forName("test.MainProcess");
            Method process = testClass.getMethod("process", new Class[] {KeyEvent.class});
            process.invoke(null, new Object[] {pendingEvent});
        } catch (Throwable ex) {}
    }

}
