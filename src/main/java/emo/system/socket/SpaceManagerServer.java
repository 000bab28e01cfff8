package emo.system.socket;

import game.commonkit.DiskCacheServer;

public class SpaceManagerServer {

	public static void main(String[] args) {

		DiskCacheServer diskServer = new DiskCacheServer();
		// Entry point that only starts a DiskCacheServer.
		diskServer.startServer();

	}

}
