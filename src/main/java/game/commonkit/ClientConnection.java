/*
 * Holds one accepted socket. startReader opens an auto-flushing line writer for send and starts a
 * reader thread, so send works only after startReader.
 */
package game.commonkit;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientConnection {
	public Socket socket;

	public DiskCacheServer server;

	private PrintWriter writer;

	public void send(String data) {
		writer.println(data);
	}

	public void startReader() {
		try {
			writer = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException localIOException) {
		}
		new Thread(new SocketLineReader(this)).start();
	}
}
