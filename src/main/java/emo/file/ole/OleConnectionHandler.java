/*
 * Server end of one accepted connection. run reads one JSON object per line and passes open
 * commands to the shared manager, which stores this handler on the matching entry. sendMessage
 * writes basic-size and size-change lines back on the same socket. The loop ends when the stream
 * fails or close is called, and the finally block closes the socket.
 */
package emo.file.ole;

import cn.hutool.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

public class OleConnectionHandler extends Thread{

    private Socket socket;
    private BufferedReader br = null;
    
    OleConnectionHandler(Socket socket) {
        this.socket = socket;
        this.setName("OleRunCommServer");
    }
    
    public void sendMessage(String _messgae) {
        try {
            if(!this.isAlive()) {
                return;
            }
            // A socket handed over by accept is already connected, so this wait passes at once for
            // it.
            while(this.socket == null || !this.socket.isConnected()) {
                Thread.sleep(10l);
            }
            PrintStream out = new PrintStream(this.socket.getOutputStream());
            out.println(_messgae);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Sets the interrupt flag and closes the reader, so a readLine blocked in run throws and the
     * finally block closes the socket. Does nothing if run has not yet created the reader.
     */
    public void close() {
        if(br != null) {
            try {
                this.interrupt();
                br.close();
                br = null;
            } catch (IOException e) {
            }
        }
    }
    
    @Override
    public void run() {
        InputStreamReader ir = null;
        String line = null;
        
        try {
            ir = new InputStreamReader(socket.getInputStream());
            br = new BufferedReader(ir);
            while(!this.isInterrupted()) {
                line = br.readLine();
                JSONObject msg = new JSONObject(line);
                Integer cmd = msg.getInt("cmd");
                if(cmd != null && cmd == OleRunManager.CMD_OPEN) {
                    // Passing this handler lets the manager send basic-size and size-change
                    // replies on this connection.
                    OleRunManager.getInstance().handleOpen(msg, this);
                }
            }
        } catch (Exception e) {
        } finally {
            try {                
                this.socket.close();
                if(br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
