/*
 * Stand-in for the game's update server (not to be had here). It serves, for GET and POST alike,
 * /apk/tetrix.txt (the online version code) and /jdownloads/Jeux/tetrix_mania.apk from a folder,
 * stubs/update by default, on loopback port 80. stubs/hosts, given as -Djdk.net.hosts.file,
 * points the host in Update's URLs at this machine.
 * Start it from the project folder, as root: java stubs/updateserver/UpdateServer.java [folder]
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class UpdateServer {

	static final List<String> SERVED = Arrays.asList("/apk/tetrix.txt", "/jdownloads/Jeux/tetrix_mania.apk");

	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			if (!SERVED.contains(path) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/update"));
		System.out.println("Update server on http://127.0.0.1:80/");
	}
}
