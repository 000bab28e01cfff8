/*
 * Runs one background thread that waits for UDP datagrams on a fixed port. For a datagram with the
 * expected prefix, it writes the URL after that prefix into the URL line of update.ini in the
 * upgrade folder. startListener creates and starts the single instance. run receives into one
 * reused packet and passes each datagram to handleUpdateRequest, until a datagram beginning with
 * the four stop bytes arrives; release then closes the socket and clears the instance. After
 * answering a request, handleUpdateRequest sends that stop datagram to its own port, so the loop
 * ends once the datagram is received.
 */
package app.update;

import emo.system.ErrorLog;
import emo.system.AppPaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class UpdateListener extends Thread {
	/**
	 * Bound in the constructor and used as the stop datagram's target. If the port is already
	 * bound, the constructor throws.
	 */
	private final static int PORT = 32437;
	/**
	 * A longer datagram is cut to its first 512 bytes on receive.
	 */
	private final static int BUFFER_SIZE = 512;
	private DatagramSocket socket = null;
	/**
	 * The one packet that run reuses for every receive.
	 */
	private DatagramPacket packet = null;
	private byte[] stopCommand = null;
	private static UpdateListener instance = null;
	/**
	 * 开启更新监听服务器
	 */
	public static void startListener() {
		// If construction throws, instance stays null and no thread starts, so a later call tries
		// again.
		if (instance == null) {
			try {
				instance = new UpdateListener();
			} catch (SocketException e) {
				instance = null;
				return;
			}
			instance.start();
		}
	}
	private UpdateListener() throws SocketException {
		socket = new DatagramSocket(PORT);
		byte[] buf = new byte[BUFFER_SIZE];
		packet = new DatagramPacket(buf, buf.length);
		// Four ASCII letters in the platform default charset, shared by isStopPacket and
		// sendStopPacket.
		stopCommand = "stop".getBytes();
	}
	/**
	 * 处理更新请求
	 */
	private void handleUpdateRequest(DatagramPacket packet) {
		try {
			// Decodes only the received span, from the offset for the length, not the whole
			// buffer.
			String str = new String(packet.getData(), packet.getOffset(), packet.getLength(), "utf-8");
			// The prefix is 11 characters long, which is why the URL starts at index 11. Any other
			// datagram is ignored without a reply.
			if (!str.startsWith("acmeUpdate!", 0)) return;
			String url = str.substring(11);
			// A missing file throws FileNotFoundException, which is an IOException, so it lands in
			// the second catch.
			String fPath = AppPaths.getPath(7) + File.separator + "Upgrade" + File.separator + "update.ini";
			BufferedReader in = new BufferedReader(new FileReader(fPath));
			String line = null;
			List<String> content = new ArrayList<String>();
			boolean has = false;
			String urlLabel = "xmlfileurl=";
			while ((line = in.readLine()) != null) {
				// A line counts as the URL line if the key appears anywhere in it. Its value is
				// everything after the line's first '=', compared ignoring case.
				if (line.indexOf(urlLabel, 0) != -1) {
					String fileUrl = line.substring(line.indexOf('=')+1);
					if (fileUrl.equalsIgnoreCase(url)) {
						// The URL is already set, so the loop stops here and the collected lines
						// are never written back.
						has = true;
						break;
					}
					// A differing URL line is replaced by key plus new URL and other lines pass
					// unchanged. A file with no URL line is rewritten with the same lines.
					line = urlLabel + url;
				}
				content.add(line);
			}
			in.close();
			if (has) {
				// A reply ending in 2 means nothing changed. It goes back to the sender's address
				// and port.
				byte[] sndBuf = "acme!2".getBytes();
				InetSocketAddress socketAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());
				DatagramPacket dp = new DatagramPacket(sndBuf, sndBuf.length, socketAddress);
				socket.send(dp);
				sendStopPacket();
				return;
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(fPath));
			// Separators go between lines, never after the last one. With three lines, len is 2
			// and the loop breaks right after writing the third. With no lines, len is -1, the
			// loop body never runs and the file ends up empty.
			int len = content.size()-1;
			int n = 0;
			String lineSeparator = System.getProperty("line.separator");
			for (String ln : content) {
				bw.write(ln);
				if (n == len) break;
				bw.write(lineSeparator);
				n++;
			}
			bw.close();
			// A reply ending in 1 means the file was rewritten.
			byte[] sndBuf = "acme!1".getBytes();
			InetSocketAddress socketAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());
			DatagramPacket dp = new DatagramPacket(sndBuf, sndBuf.length, socketAddress);
			socket.send(dp);
			sendStopPacket();
		} catch (UnsupportedEncodingException e) {
			ErrorLog.log("Failed, packet encoding isn't utf-8.");
		} catch (IOException e) {
			ErrorLog.log("Failed, when update listen socket send feedback packet.");
		}
	}
	public void run() {
		while (true) {
			try {
				// Blocks until a datagram arrives, then sets the packet's length, address and port
				// from it.
				socket.receive(packet);
			} catch (IOException e) {
				ErrorLog.log("Failed, when update listen socket receive packet.");
			}
			// Checked before handling, so a stop datagram never reaches handleUpdateRequest.
			if (isStopPacket(packet)) {
				release();
				break;
			}
			handleUpdateRequest(packet);
		}
	}
	private boolean isStopPacket(DatagramPacket packet) {
		byte[] buf = packet.getData();
		// Compares the first four buffer bytes, whatever length was received.
		for (int i = 0; i < 4; i++) {
			if (buf[i] != stopCommand[i]) return false;
		}
		return true;
	}
	/**
	 * 关闭更新监听server
	 */
	public void sendStopPacket() {
		try {
			// Sends the four bytes to this host on PORT, that is, to this same socket, which wakes
			// the blocking receive in run.
			DatagramPacket packet = new DatagramPacket(stopCommand, 4, InetAddress.getLocalHost(), PORT);
			socket.send(packet);
		} catch (UnknownHostException e) {
			ErrorLog.log("Failed, when construct local host address.");
		} catch (IOException e) {
			ErrorLog.log("Failed, when update listen socket send packet.");
		}
	}
	private void release() {
		socket.close();
		socket = null;
		packet = null;
		stopCommand = null;
		// Clearing instance lets a later startListener bind the freed port again.
		instance = null;
	}
}
