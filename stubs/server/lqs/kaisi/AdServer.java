package lqs.kaisi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告服务器api.spot.example的替身:127.0.0.1上的HTTP服务器,经JVM的http代理设置收到请求.
 * /is/spot.jsp给出stubs/server/ads.json,其他路径按文件名给出stubs/server下的文件,上报的.jsp回答ok.
 */
public final class AdServer {

	/** 收到的请求:路径?参数 */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", AdServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		requests.add(path + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
		File file = new File("stubs/server", path.equals("/is/spot.jsp") ? "ads.json" : path.substring(path.lastIndexOf('/') + 1));
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : path.endsWith(".jsp") ? "ok".getBytes() : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) exchange.getResponseBody().write(body);
		exchange.close();
	}
}
