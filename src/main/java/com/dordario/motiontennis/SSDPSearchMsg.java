package com.dordario.motiontennis;

/**
 * An SSDP M-SEARCH request for one search target. The ST line is given whole, e.g.
 * "ST: urn:schemas-udap:service:netrcu:1".
 */
public class SSDPSearchMsg {

	/** Seconds a device may wait before it answers. */
	public static final int MX = 3;

	private static final String NEWLINE = "\r\n";

	private final String stLine;

	public SSDPSearchMsg(String stLine) {
		this.stLine = stLine;
	}

	@Override
	public String toString() {
		return "M-SEARCH * HTTP/1.1" + NEWLINE
				+ "HOST: " + SSDPSocket.getGroupAddress() + ":" + SSDPSocket.PORT + NEWLINE
				+ "MAN: \"ssdp:discover\"" + NEWLINE
				+ "MX: " + MX + NEWLINE
				+ stLine + NEWLINE
				+ NEWLINE;
	}
}
