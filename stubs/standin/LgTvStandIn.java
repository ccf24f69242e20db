/* Stand-in for an LG smart TV's UDAP remote interface (asked by LGRemote): it answers the SSDP
 * M-SEARCH for urn:schemas-udap:service:netrcu:1 on UDP 127.0.0.1:1900 (where SSDPSocket sends
 * with -Dssdp.address=127.0.0.1), serves the description XML with its model name, uuid and UDAP
 * port, and the UDAP pairing (showKey, hello, byebye) and command requests, keeping what it got. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LgTvStandIn implements Runnable {

	public static final int SSDP_PORT = 1900;
	public static final String SEARCH_TARGET = "urn:schemas-udap:service:netrcu:1";
	public static final String DESCRIPTION_PATH = "/udap/api/data";

	public final String modelName = "LG Smart TV";
	public final String uuid = UUID.randomUUID().toString();
	/** Every request in order: "M-SEARCH", "description", "showKey", "hello <key>", "byebye", "HandleKeyInput <code>". */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	/** The key codes of the commands taken while paired (24/25 volume, 27/28 channel, 22 settings, 12-15 arrows, 20 OK). */
	public final List<Integer> commands = new CopyOnWriteArrayList<Integer>();

	/** The TV's pairing key, six digits; shown on the screen when asked with showKey. */
	private final String key = String.format("%06d", new Random().nextInt(1000000));
	private volatile boolean keyShown = false;
	private volatile boolean paired = false;
	private final DatagramSocket ssdpSocket;
	private final HttpServer server;

	private LgTvStandIn() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, SSDP_PORT));
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext(DESCRIPTION_PATH, exchange -> {
			events.add("description");
			reply(exchange, 200, description());
		});
		server.createContext("/udap/api/pairing", exchange -> reply(exchange, pairing(api(exchange)), null));
		server.createContext("/udap/api/command", exchange -> reply(exchange, command(api(exchange)), null));
	}

	/** Starts listening for SSDP searches on 127.0.0.1:1900 and for UDAP requests on a free port. */
	public static LgTvStandIn start() throws IOException {
		LgTvStandIn tv = new LgTvStandIn();
		tv.server.start();
		Thread thread = new Thread(tv, "lg-tv-ssdp");
		thread.setDaemon(true);
		thread.start();
		return tv;
	}

	public void stop() {
		ssdpSocket.close();
		server.stop(0);
	}

	/** The key the TV shows, or null while no showKey has come. */
	public String shownKey() {
		return keyShown ? key : null;
	}

	public boolean isPaired() {
		return paired;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Answers each M-SEARCH for the remote control service with the description's LOCATION. */
	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		while (!ssdpSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdpSocket.receive(packet);
				String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (!search.startsWith("M-SEARCH") || !search.contains(SEARCH_TARGET)) {
					continue;
				}
				events.add("M-SEARCH");
				String answer = "HTTP/1.1 200 OK\r\n"
						+ "CACHE-CONTROL: max-age=1800\r\n"
						+ "EXT:\r\n"
						+ "LOCATION: http://127.0.0.1:" + port() + DESCRIPTION_PATH + "?target=netrcu.xml\r\n"
						+ "SERVER: Linux/2.6 UDAP/2.0\r\n"
						+ "ST: " + SEARCH_TARGET + "\r\n"
						+ "USN: uuid:" + uuid + "::" + SEARCH_TARGET + "\r\n"
						+ "\r\n";
				byte[] data = answer.getBytes(StandardCharsets.UTF_8);
				ssdpSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private String description() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<envelope>\n"
				+ "\t<device>\n\t\t<deviceType>netrcu</deviceType>\n\t\t<modelName>" + modelName + "</modelName>\n"
				+ "\t\t<friendlyName>" + modelName + "</friendlyName>\n\t\t<uuid>" + uuid + "</uuid>\n\t</device>\n"
				+ "\t<port>" + port() + "</port>\n</envelope>\n";
	}

	/** showKey shows the key; hello pairs with the key shown (401 for any other); byebye unpairs. */
	private int pairing(Document api) {
		String name = text(api, "name");
		if (name.equals("showKey")) {
			events.add(name);
			keyShown = true;
			// What the TV's screen shows, for a person at the start command.
			System.out.println("LG TV shows the pairing key " + key);
			return 200;
		} else if (name.equals("hello")) {
			String value = text(api, "value");
			events.add(name + " " + value);
			paired = value.equals(key);
			return paired ? 200 : 401;
		} else if (name.equals("byebye")) {
			events.add(name);
			paired = false;
			return 200;
		}
		return 400;
	}

	/** HandleKeyInput presses a key on the TV; only a paired remote is obeyed. */
	private int command(Document api) {
		String value = text(api, "value");
		events.add(text(api, "name") + " " + value);
		if (!paired) {
			return 401;
		}
		commands.add(Integer.valueOf(value));
		return 200;
	}

	private static Document api(HttpExchange exchange) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String text(Document api, String tag) {
		NodeList nodes = api.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
