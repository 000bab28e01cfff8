package game.commonkit;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs the launch-and-connect sequence on a worker thread. It does nothing once the server is
 * marked launched, and exceptions are swallowed.
 */
class SocketConnector implements Runnable {

@Override
public void run() {
	if(ServerBridge.launched) return;
	ServerBridge.launchServer();
	
	ServerBridge.socket=new Socket();
	try{
		InetSocketAddress addr=new InetSocketAddress(InetAddress.getLocalHost(),57090);
		// Connect timeout is 10001 ms. The first message has code "1", the separator "!__!", then
		// the folder of the temporary files, which the server cleans when space runs short.
		ServerBridge.socket.connect(addr, 10001);
		String msg=DocumentFileKit.getTempDir();
		ServerBridge.sendMessage("1".concat("!__!").concat(msg));
	}catch(Exception ex){
	}
}

}
