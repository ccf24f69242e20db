/* Stand-in for the RFC 868 time server nist.time.nosc.us (asked through commons-net TimeTCPClient
 * on port 37): answers this JVM's clock, plus an offset a test sets to move the server's clock. */
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TimeServer implements Runnable {

	/** Seconds from 1900, where RFC 868 counts from, to 1970. */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	/** Added to every answer, in seconds. */
	public volatile long offsetSeconds = 0;
	private final ServerSocket serverSocket;

	private TimeServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts a server on the loopback address; TimeTCPClient asks port 37. */
	public static TimeServer start(int port) throws IOException {
		TimeServer timeServer = new TimeServer(port);
		Thread thread = new Thread(timeServer, "time-server");
		thread.setDaemon(true);
		thread.start();
		return timeServer;
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket client = serverSocket.accept()) {
				// Four bytes, big-endian, unsigned seconds since 1900
				new DataOutputStream(client.getOutputStream()).writeInt((int) (System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970 + offsetSeconds));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}
}
