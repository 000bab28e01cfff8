/*
 * Holds the loopback host, port and command prefix for a single-instance server, but the
 * constructor is private, launch returns null, and attach and run have empty bodies, so no
 * instance is created and no socket is opened.
 */
package emo.system;

import java.net.ServerSocket;

public class SingleInstanceServer extends Thread {
    public static final int PORT = 13040;
    public static final String LOOPBACK_HOST = "127.0.0.1";
    public static final String RUN_PREFIX = "Run:";

    private ServerSocket serverSocket;
    private AppContext2 owner;
    private int listenerId = -1;

    private String[] pendingArgs;

    private SingleInstanceServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Single-instance mode is disabled; no server is created.
     *
     * @return always {@code null}
     */
    public static SingleInstanceServer launch(String[] args) {
        return null;
    }

    public void attach(AppContext2 ownerCtx) {
    }

    @Override
    public void run() {
    }
}
