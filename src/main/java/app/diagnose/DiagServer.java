package app.diagnose;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.ServerSocket;
import java.net.Socket;

public class DiagServer extends Thread {
    private static ServerSocket socket;

    public static void launch() {
        if (socket == null) {
            try {

                // The port is derived from the process id, read from the leading digits of the runtime name
                RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
                String n = bean.getName();
                int pid = 0, len = n != null ? n.length() : 0;
                for (int i = 0; i < len; i++) {
                    char c = n.charAt(i);
                    if (c >= '0' && c <= '9') pid = pid * 10 + (c - '0');
                    else break;
                }

                socket = new ServerSocket((char) (50000 + pid));
                socket.setSoTimeout(5);

                new DiagServer().start();
            } catch (Throwable ex) {}
        }
    }

    private DiagServer() {
        super("DiagnoseServer");
    }

    @Override
    public void run() {
        int iddle = 0;
        DiagConnection last = null;

        while (true) {
            try {
                Thread.sleep(10L);

                if (iddle++ > 100) {
                    iddle = 0;
                    Socket client = socket.accept();
                    last = new DiagConnection(client, last);
                }

            } catch (Throwable ex) {}

            if (last != null)
                last = last.pump();
        }
    }

}
