/*
 * Accept loop for the manager's local server: each accepted connection gets its own handler
 * thread, started at once, while this thread goes back to waiting for the next one.
 */
package emo.file.ole;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class OleAcceptThread extends Thread{
    
    final OleRunManager manager;
    
    OleAcceptThread(OleRunManager manager, String threadName) {
        super(threadName);
        this.manager = manager;
    }
    
    @Override
    public void run() {
        try {
            // Listens on loopback only, with the default backlog. The socket is kept on the
            // manager so that stopServer can close it; the blocked accept then throws, and the
            // catch ends this loop.
            manager.serverSocket = new ServerSocket(manager.port, 0, InetAddress.getByName("127.0.0.1"));
            while(!this.isInterrupted()) {
                Socket s = manager.serverSocket.accept();
                OleConnectionHandler h = new OleConnectionHandler(s);
                h.start();
            }
        } catch (Exception ex) {
        }
    }
}
