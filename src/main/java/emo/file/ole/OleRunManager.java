/*
 * Keeps a shared list of embedded-object entries and the local messaging around them. On the
 * server side, open records an entry and starts the accept thread, handleOpen binds an incoming
 * connection to an entry, and resize pushes new sizes down that connection. On the client side,
 * openFile connects to a port and sends the open command, and handleBasicSize and handleSizeChange
 * apply the replies. Entries are matched by meta path, by file name or by client thread identity.
 * Messages are JSON objects whose cmd field holds one of the three command numbers.
 */
package emo.file.ole;

import cn.hutool.json.JSONObject;

import emo.enative.ENativeMethods;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class OleRunManager {

    /**
     * Default listening port. open replaces it with the first free port found from this value
     * upward.
     */
    int port = 12213;
    /**
     * Raw list of OleIconInfo entries. Each loop over it casts the list and runs inside
     * synchronized(this).
     */
    private List entries = new ArrayList();

    private OleRunManager() {}
    
    private static OleRunManager instance = null;
    
    /**
     * Command numbers for the cmd field: open goes from client to server, basic size comes back to
     * the client, and size change is sent by resize.
     */
    public static int CMD_OPEN = 1;
    public static int CMD_BASIC_SIZE = 2;
    public static int CMD_SIZE_CHANGE = 3;
    
    private Thread serverThread = null;
    ServerSocket serverSocket = null;
    
    /**
     * Registers the object's entry, then starts the accept thread unless one is already alive, so
     * repeated calls share one server.
     */
    public void open(OleObject obj) {
        OleIconInfo info = new OleIconInfo();
        info.setIconPath(obj.getMetaPath());
        // The object's physical height is kept in iconIndex and its width in iconCount. handleOpen
        // and resize read them back as basic height and width.
        info.setIconIndex(obj.getPhysicalHeight());
        info.setIconCount(obj.getPhysicalWidth());
        addState(info);
        
        if(this.serverThread != null && this.serverThread.isAlive()) {
            return;
        }
        try {
            this.port = findFreePort(12213);
        } catch (IOException ex) {
            // If probing throws, this fixed fallback port is used instead.
            this.port = 20321;
        }
        this.serverThread = new OleAcceptThread(this, "OleRunner");
        this.serverThread.start();
    }
    
    /**
     * Interrupting sets the loop flag first; closing the server socket then makes the blocked
     * accept throw, which ends the accept thread. Does nothing when no socket was opened.
     */
    public void stopServer() {
        if(this.serverSocket != null) {
            try {                
                this.serverThread.interrupt();
                this.serverThread = null;
                this.serverSocket.close();
                this.serverSocket = null;
            } catch (IOException ex) {
            }
        }
    }
    
    // a port counts as taken when a local connection to it succeeds; the next one is tried then
    public static int findFreePort(int port) throws IOException {
        boolean portTaken = true;
        Socket s = null;
        InetAddress theAddress = InetAddress.getByName("127.0.0.1");
        try {
            s = new Socket(theAddress, port);
        } catch (IOException ex) {
            portTaken = false;
        } finally {
            if(s != null) {
                s.close();
            }
        }

        if (portTaken) {
            // Example: if something accepts on 12213, port 12214 is tried next, and if that
            // connection is refused 12214 is returned. Each taken port adds one level of
            // recursion.
            return findFreePort(++port);
        }

        return port;
    }
    
    /**
     * Removes the first entry with this meta path under the lock and closes its server-side
     * handler outside the lock. Once the list is empty, the server is stopped.
     */
    public void removeByMetaPath(String path) {
        OleIconInfo i = null;
        synchronized(this) {            
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(path.equals(info.getIconPath())) {
                    i = info;
                    entries.remove(info);
                    break;
                }
            }
        }
        if(i != null) {
            OleConnectionHandler client = i.getHandler();
            i.setHandler(null);
            if(client != null) {
                client.close();
            }
        }
        if(this.entries.size() == 0 && this.serverThread != null) {
            this.stopServer();
        }
    }
    
    public int getPort() {
        return port;
    }
    
    /**
     * Client-side open. The client thread is started first so it can connect while the entry is
     * prepared; sendMessage at the end waits for that connection.
     */
    public void openFile(String oleMetaFile, String fileName, int port) {
        OleCommClient client = new OleCommClient(port);
        client.start();
        
        JSONObject openCmd = new JSONObject();
        openCmd.put("cmd", CMD_OPEN);
        openCmd.put("oleMetaFile", oleMetaFile);
        openCmd.put("fileName", fileName);
        synchronized(this) {
            OleIconInfo found = null;
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(fileName.equals(info.getFilePath())) {
                    found = info;
                    break;
                }
            }
            if(found == null) {
                found = new OleIconInfo();
                entries.add(found);
            }
            else {
                // For an already known file with a four-element size, the message also carries
                // startRow, sizeRow, startCol and sizeCol, in that array order.
                int[] sizes = found.getSize();
                if(sizes.length == 4) {
                    openCmd.put("startRow", sizes[0]);
                    openCmd.put("sizeRow", sizes[1]);
                    openCmd.put("startCol", sizes[2]);
                    openCmd.put("sizeCol", sizes[3]);
                }
            }
            found.setFilePath(fileName);
            found.setIconPath(oleMetaFile);
            // The client thread is stored as callback so that its replies can find this entry by
            // identity.
            found.setCallback(client);
        }
        client.sendMessage(openCmd.toString());
    }
    
    /**
     * Adds the entry unless one with the same meta path exists; on a duplicate the earlier entry
     * stays and the new one is dropped.
     */
    public void addState(OleIconInfo info) {
        synchronized(this) {
            for(OleIconInfo tmp : (List<OleIconInfo>) entries) {
                if(info.getIconPath().equals(tmp.getIconPath())) {
                    return;
                }
            }
            this.entries.add(info);
        }
    }
    
    public void handleOpen(JSONObject message, OleConnectionHandler handler) {
        String oleMetaFile = message.getStr("oleMetaFile");
        String fileName = message.getStr("fileName");
        OleIconInfo found = null; 
        
        int hit = 0;
        // An open message that lacks either name is ignored.
        if(oleMetaFile == null || fileName == null) {
            return;
        }
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(oleMetaFile.equals(info.getIconPath())) {
                    found = info;
                    hit = 1;
                    break;
                }
            }
            if(found == null) {
                found = new OleIconInfo();
                entries.add(found);
            }
            found.setIconPath(oleMetaFile);
            found.setFilePath(fileName);
            found.setHandler(handler);
            // Sizes are replaced only when the message carries startRow.
            Integer startRow = message.getInt("startRow");
            if(startRow != null) {
                found.setSize(new int[]{startRow, message.getInt("sizeRow"), message.getInt("startCol"), message.getInt("sizeCol")});
            }
        }
        // an entry that was already known gets its stored basic size sent back
        if(hit != 0) {        
            JSONObject basicSize = new JSONObject();
            basicSize.put("cmd", CMD_BASIC_SIZE);
            basicSize.put("basicWidth", found.getIconCount());
            basicSize.put("basicHeight", found.getIconIndex());
            found.getHandler().sendMessage(basicSize.toString());
        }
    }
    
    /**
     * Applies a basic-size reply to the first entry whose callback is this client thread. A reply
     * with no matching entry is ignored.
     */
    public void handleBasicSize(JSONObject message, OleCommClient handler) {
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(handler == info.getCallback()) {
                    int width = message.getInt("basicWidth");
                    int height = message.getInt("basicHeight");
                    info.setIconCount(width);
                    info.setIconIndex(height);
                    return;
                }
            }
        }
    }
    
    /**
     * Only the first entry with the object's meta path and a four-element size is changed. Returns
     * false when no entry qualifies.
     */
    public boolean resize(OleObject obj, int w, int h) {
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(info.getIconPath().equals(obj.getMetaPath()) && info.getSize().length == 4) {
                    // Rows and columns change in whole steps of the pixel-per-unit ratios computed
                    // before any update. Example: iconCount 200 with size[1] 10 gives wr 20, and
                    // iconIndex 90 with size[3] 3 gives hr 30. Asking for 260 by 150 makes dw and
                    // dh 60, so size[1] grows by round(60/30)=2 to 12, size[3] grows by
                    // round(60/20)=3 to 6, the stored width becomes 200+20*3=260 and the stored
                    // height becomes 90+30*2=150.
                    int dw = w - info.getIconCount();
                    int dh = h - info.getIconIndex();
                    float wr = ((info.getIconCount() * 1.0f) / info.getSize()[1]);
                    float hr = ((info.getIconIndex() * 1.0f) / info.getSize()[3]);
                    info.getSize()[1] = info.getSize()[1] + Math.round(dh / hr);
                    info.getSize()[3] = info.getSize()[3] + Math.round(dw / wr);
                    // A request between steps snaps to the nearest step: with wr 20, a width of
                    // 250 gives round(2.5)=3 steps and a stored width of 260.
                    info.setIconCount((int) (info.getIconCount() + wr * Math.round(dw / wr)));
                    info.setIconIndex((int) (info.getIconIndex() + hr * Math.round(dh / hr)));                   
                    JSONObject resizeMessage = new JSONObject();
                    resizeMessage.put("cmd", CMD_SIZE_CHANGE);
                    resizeMessage.put("sizeRow", info.getSize()[1]);
                    resizeMessage.put("sizeCol", info.getSize()[3]);
                    resizeMessage.put("basicWidth", info.getIconCount());
                    resizeMessage.put("basicHeight", info.getIconIndex());
                    // The change goes out on the server-side handler set by handleOpen, so a
                    // client must have opened this entry first.
                    info.getHandler().sendMessage(resizeMessage.toString());
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Client-side counterpart of resize. It copies the new row and column counts and the basic
     * size onto the entry owned by this client, then signals the native layer that data changed.
     */
    public void handleSizeChange(JSONObject message, OleCommClient handler) {
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(handler == info.getCallback()) {
                    int sizeRow = message.getInt("sizeRow");
                    int sizeCol = message.getInt("sizeCol");
                    int width = message.getInt("basicWidth");
                    int height = message.getInt("basicHeight");
                    info.getSize()[1] = sizeRow;
                    info.getSize()[3] = sizeCol;
                    info.setIconCount(width);
                    info.setIconIndex(height);
                    ENativeMethods.notifyDataChange();
                    return;
                }
            }
        }
    }
    
    /**
     * Returns the size array of the first entry with this file name, or null when no entry has it.
     */
    public int[] getSizes(String fileName) {
        int[] sizes = null;
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(fileName.equals(info.getFilePath())) {
                    sizes = info.getSize();
                    break;
                }
            }
        }
        return sizes;
    }
    
    /**
     * Replaces the size array of the entry for this file name. If there is none, it creates an
     * entry that holds only the file path.
     */
    public void setSizes(String fileName, int[] sizes) {
        synchronized(this) {
            OleIconInfo found = null;
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(fileName.equals(info.getFilePath())) {
                    found = info;
                    break;
                }
            }
            if(found == null) {
                found = new OleIconInfo();
                entries.add(found);
                found.setFilePath(fileName);
            }       
            found.setSize(sizes);
        }
    }
    
    /**
     * Linear lookup by meta path; a null path or no match gives null.
     */
    public OleIconInfo findByMetaPath(String path) {
        if(path == null) {
            return null;
        }
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(path.equals(info.getIconPath())) {
                    return info;
                }
            }
        }
        return null;
    }
    
    /**
     * Same lookup, keyed on the file path instead of the meta path.
     */
    public OleIconInfo findByFileName(String path) {
        if(path == null) {
            return null;
        }
        synchronized(this) {
            for(OleIconInfo info : (List<OleIconInfo>) entries) {
                if(path.equals(info.getFilePath())) {
                    return info;
                }
            }
        }
        return null;
    }
    
    /**
     * Creates the single instance on the first call. The connection threads reach the manager
     * through this method.
     */
    public static OleRunManager getInstance() {
        if(instance == null) {
            instance = new OleRunManager();
        }
        return instance;
    }
}
