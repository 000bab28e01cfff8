/*
 * Client end of the local link. run connects to the given port, reads one JSON object per line and
 * passes basic-size and size-change commands to the shared manager. sendMessage writes one line
 * back on the same socket. The thread has to be started before sendMessage is useful, since
 * sendMessage returns at once when the thread is not alive and otherwise polls until run has
 * connected.
 */
package emo.file.ole;

import cn.hutool.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

public class OleCommClient extends Thread{

    private Socket socket;
    private int port;
    
    OleCommClient(int port) {
        this.port = port;
        this.setName("OleRunCommClient");
    }
    
    public void sendMessage(String _messgae) {
        try {
            // A message sent before start or after run has ended is dropped without notice.
            if(!this.isAlive()) {
                return;
            }
            // wait until run() has connected the socket
            while(this.socket == null || !this.socket.isConnected()) {
                Thread.sleep(10l);
            }
            // println ends the message with a line separator, which is what readLine on the other
            // side splits on.
            PrintStream out = new PrintStream(this.socket.getOutputStream());
            out.println(_messgae);
        } catch (Exception ex) {
        }
    }
    
    @Override
    public void run() {
        BufferedReader br = null;
        InputStreamReader ir = null;
        String line = null;
        
        try {
            // Storing the connected socket in the field is what releases the polling loop in
            // sendMessage.
            this.socket = new Socket("127.0.0.1", port);
            ir = new InputStreamReader(socket.getInputStream());
            br = new BufferedReader(ir);
            while(!this.isInterrupted()) {
                line = br.readLine();
                JSONObject msg = new JSONObject(line);
                Integer cmd = msg.getInt("cmd");
                // Lines with another cmd value or with none are ignored, and the loop reads the
                // next line.
                if(cmd != null && cmd == OleRunManager.CMD_BASIC_SIZE) {
                    // The manager finds the entry by comparing this thread with the callback that
                    // openFile stored.
                    OleRunManager.getInstance().handleBasicSize(msg, this);
                }
                else if(cmd != null && cmd == OleRunManager.CMD_SIZE_CHANGE) {
                    OleRunManager.getInstance().handleSizeChange(msg, this);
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
