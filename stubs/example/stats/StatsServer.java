// Stand-in for PICgauge's stats server at http://stats.example/PicGaugeStats.ashx, which can't be
// had here: JSON-RPC over HTTP on a loopback port, with jsonrpc4j doing the protocol. It hands out
// GUIDs and records each upload, one printed line a record. The app reaches it through the JVM's
// proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package example.stats;

import com.googlecode.jsonrpc4j.JsonRpcBasicServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatsServer {

	/** One line a call received, its method and then its parameters, separated by spaces. */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	/** Starts the server on the given loopback port; 0 takes a free one. */
	public StatsServer(int port) throws IOException {
		final JsonRpcBasicServer rpc = new JsonRpcBasicServer(new Service());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/PicGaugeStats.ashx", exchange -> {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			rpc.handleRequest(exchange.getRequestBody(), answer);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.size());
			exchange.getResponseBody().write(answer.toByteArray());
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void record(String... fields) {
		String line = String.join(" ", fields);
		System.out.println(line);
		records.add(line);
	}

	/** The JSON-RPC methods; any other method gets a JSON-RPC error. */
	public class Service {
		public String CreateGUID() {
			String guid = UUID.randomUUID().toString();
			record("CreateGUID", guid);
			return guid;
		}

		public String UploadUsage(String guid, String version) {
			record("UploadUsage", guid, version);
			return "OK";
		}

		public String UploadResults(String guid, String time, String avgRibWidth, String scaleFactor, String ribCount, String ribResult) {
			record("UploadResults", guid, time, avgRibWidth, scaleFactor, ribCount, ribResult);
			return "OK";
		}
	}

	/** Usage: StatsServer port */
	public static void main(String[] args) throws IOException {
		StatsServer stats = new StatsServer(Integer.parseInt(args[0]));
		System.out.println("Stats server at http://127.0.0.1:" + stats.getPort() + "/PicGaugeStats.ashx");
	}
}
