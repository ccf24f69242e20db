package com.dordario.motiontennis;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Sends SSDP searches to the SSDP group on port 1900 and receives the devices' answers, which
 * come back to this socket's own port. The group address is the system property
 * "ssdp.address" (default 239.255.255.250); any address works, 127.0.0.1 included.
 */
public class SSDPSocket {

	public static final int PORT = 1900;

	/** Devices answer within MX seconds of a search; this waits a little longer. */
	private static final int RECEIVE_TIMEOUT_MILLIS = (SSDPSearchMsg.MX + 2) * 1000;

	private final MulticastSocket socket;
	private final InetAddress groupAddress;

	public SSDPSocket() throws IOException {
		groupAddress = InetAddress.getByName(getGroupAddress());
		socket = new MulticastSocket();
		socket.setSoTimeout(RECEIVE_TIMEOUT_MILLIS);
	}

	static String getGroupAddress() {
		return System.getProperty("ssdp.address", "239.255.255.250");
	}

	public void send(String message) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		try {
			socket.send(new DatagramPacket(data, data.length, groupAddress, PORT));
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}

	/**
	 * Waits for the next answer. When none comes in time, the socket is closed and the
	 * SocketTimeoutException ends the search.
	 *
	 * @return the answer, its data holding just the bytes received
	 */
	public DatagramPacket receive() throws IOException {
		byte[] buffer = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			socket.receive(packet);
		} catch (SocketTimeoutException e) {
			socket.close();
			throw e;
		}
		byte[] data = Arrays.copyOf(buffer, packet.getLength());
		return new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort());
	}
}
