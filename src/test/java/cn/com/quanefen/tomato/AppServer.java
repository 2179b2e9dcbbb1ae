package cn.com.quanefen.tomato;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import cn.com.quanefen.tomato.utils.config.AppConstant;
import server.TomatoServer;

/** Starts the server stand-in (stubs/server) at the address the app's setting names, with a fresh data folder. */
public class AppServer {
	static TomatoServer server;

	public static TomatoServer start() throws Exception {
		stop();
		server = new TomatoServer(URI.create(AppConstant.SERVER_URL).getPort(),
				Files.createTempDirectory("tomato-server").toFile(), new File("stubs/server/catalog.json"));
		server.start();
		return server;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}
}
