/*
 * Stand-in for the statistics back-end, which can't be had here. It is not part of the library.
 *
 * Start: java stubs/StatsServer.java PORT [collect_data send_data wait_timeout error_code]
 * (defaults 1 1 600000 0). It listens on 127.0.0.1 only and is reached as the library's HTTP
 * proxy, so its request lines carry the whole URL; it routes them by path:
 * - GET  /get_settings.php answers the settings from its command line;
 * - POST /index.php takes a <package> of events, prints each one and answers how many it took;
 *   a body that is not well-formed XML, or a request without a key, gets 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatsServer {

	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
			StandardCharsets.UTF_8);

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String settings = "collect_data=" + arg(args, 1, "1") + "&send_data=" + arg(args, 2, "1")
				+ "&wait_timeout=" + arg(args, 3, "600000") + "&error_code=" + arg(args, 4, "0");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				OUT.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				if (path.endsWith("/get_settings.php")) {
					answer(exchange, 200, settings);
				} else if (path.endsWith("/index.php") && "POST".equals(exchange.getRequestMethod())) {
					takeEvents(exchange);
				} else {
					answer(exchange, 404, "not found");
				}
			} catch (Exception e) {
				OUT.println("error " + e);
				answer(exchange, 500, String.valueOf(e));
			}
		});
		server.start();
		OUT.println("listening on 127.0.0.1:" + port + ", settings " + settings);
	}

	private static String arg(String[] args, int i, String defaultValue) {
		return args.length > i ? args[i] : defaultValue;
	}

	private static void takeEvents(HttpExchange exchange) throws Exception {
		String key = null;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("key=") && pair.length() > 4) {
				key = pair.substring(4);
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			OUT.println("rejected: not well-formed XML: " + e.getMessage());
			answer(exchange, 400, "not well-formed XML");
			return;
		}
		if (key == null) {
			OUT.println("rejected: no key");
			answer(exchange, 400, "no key");
			return;
		}
		NodeList events = doc.getElementsByTagName("event");
		for (int i = 0; i < events.getLength(); i++) {
			Element event = (Element) events.item(i);
			StringBuilder line = new StringBuilder("event key=").append(key);
			line.append(" name=").append(event.getAttribute("name"));
			line.append(" ord=").append(event.getAttribute("ord"));
			line.append(" value=").append(event.getAttribute("value"));
			line.append(" tz=").append(event.getAttribute("tz"));
			NodeList params = event.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				line.append(" | ").append(param.getAttribute("name")).append('=').append(param.getAttribute("value"));
				if (param.hasAttribute("type")) {
					line.append(" (").append(param.getAttribute("type")).append(')');
				}
			}
			OUT.println(line);
		}
		answer(exchange, 200, String.valueOf(events.getLength()));
	}

	private static void answer(HttpExchange exchange, int status, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
