/*
 * Wraps a client socket. The caller assigns socket and then calls start7, which opens an
 * auto-flushing writer and starts a MessageReader thread. send needs that writer, and it encrypts
 * each string with the default key before writing it as one delimited line.
 */
package app.cloud.account;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientHandler {
	public Socket socket;
	private PrintWriter out;
	public CommandRelay listener;

	public ClientHandler() {
	}

	public void handleEvent(int type, Object data) {
	}

	public void send(String str) {
		int[] bytearr = XxteaCipher.encryptWithKey(str, XxteaCipher.defaultKey);
		out.println(XxteaCipher.toDelimitedString(bytearr));
	}

	public void start7() {
		try {
			out = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MessageReader task = new MessageReader(this);
		new Thread(task).start();
	}
}
