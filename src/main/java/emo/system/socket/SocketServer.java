package emo.system.socket;

import app.cloud.account.CommandRelay;

public class SocketServer {

	public static void main(String[] args) {

		CommandRelay relay = new CommandRelay();
		// Entry point that only starts a CommandRelay server.
		relay.startServer();

	}

}
