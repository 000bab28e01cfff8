/*
 * Reads the lines of the connection and splits each on "!__!". Command 1 passes the second token
 * to DiskCacheServer.setCacheDir, and command 2 removes the client while reading goes on. Any
 * exception also removes the client and ends the thread, including the one split throws on the
 * null that readLine returns at end of stream.
 */
package game.commonkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class SocketLineReader implements Runnable {
	final ClientConnection connection;

	SocketLineReader(ClientConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			InputStreamReader req = new InputStreamReader(connection.socket.getInputStream());

			BufferedReader bf = new BufferedReader(req);
			while (true) {
				String line = bf.readLine();
				String[] tokens = line.split("!__!");
				if (tokens == null)
					continue;
				if (tokens[0].equals("1")) {
					DiskCacheServer.setCacheDir(tokens[1]);
					continue;
				}
				if (tokens[0].equals("2"))
					DiskCacheServer.removeClient(connection);
			}
		} catch (Exception ex) {
			DiskCacheServer.removeClient(connection);
		}

	}
}
