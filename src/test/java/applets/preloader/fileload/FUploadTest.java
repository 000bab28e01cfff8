/*
 * Runs the shared FUpload instance against a JDK HttpServer on a loopback port. The server copies
 * each request body into a buffer and answers with a chosen status. One test checks that the
 * multipart body carries the e-mail string and the file part, and that FUpload.rate ends as the
 * file's byte count. The other checks that a 500 answer comes back as IOException. Each test calls
 * stop(false) on the instance before uploading and stops the server in finally.
 */
package applets.preloader.fileload;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The applet's multipart upload to a local server on an ephemeral port. */
class FUploadTest {

	private static HttpServer server(int status, ByteArrayOutputStream received) throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/up", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(received);
			}
			// A response length of -1 sends headers only, with no body.
			ex.sendResponseHeaders(status, -1);
			ex.close();
		});
		server.start();
		return server;
	}

	private static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
	}

	@Test
	void postsTheFileAndCountsItsBytes(@TempDir Path dir) throws IOException {
		Path file = Files.write(dir.resolve("a.txt"), "hello upload".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		HttpServer server = server(200, received);
		try {
			// getInstance() returns the instance that both tests share, so stop(false) runs on it
			// before each upload.
			FUpload.getInstance().stop(false);
			FUpload.getInstance().uploadFileStart(url(server), "me@example.org", file.toString(), "a.txt", 0);
		} finally {
			server.stop(0);
		}
		String body = received.toString(StandardCharsets.UTF_8);
		assertTrue(body.contains("me@example.org"));
		assertTrue(body.contains("filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nhello upload\r\n"));
		// "hello upload" is 12 bytes in UTF-8, the size of the file written above.
		assertEquals(12, FUpload.rate);
	}

	@Test
	void aRefusedFileFails(@TempDir Path dir) throws IOException {
		Path file = Files.write(dir.resolve("b.txt"), new byte[] {1, 2, 3});
		HttpServer server = server(500, new ByteArrayOutputStream());
		try {
			FUpload.getInstance().stop(false);
			assertThrows(IOException.class, () -> FUpload.getInstance()
					.uploadFileStart(url(server), "me@example.org", file.toString(), "b.txt", 0));
		} finally {
			server.stop(0);
		}
	}
}
