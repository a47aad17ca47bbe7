// Stand-in for the sources server and the news feeds: a small static HTTP server on 127.0.0.1
// that serves the files of one folder (stubs/servidor: origenes.xml, the feeds it lists and their
// images). A missing file answers 404.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServidorStub {

	public static final int PUERTO = 8765;

	public static HttpServer iniciar(final File carpeta) throws Exception {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", PUERTO), 0);
		servidor.createContext("/", intercambio -> {
			File archivo = new File(carpeta, intercambio.getRequestURI().getPath());
			byte[] cuerpo = archivo.isFile() ? Files.readAllBytes(archivo.toPath()) : new byte[0];
			intercambio.sendResponseHeaders(archivo.isFile() ? 200 : 404, cuerpo.length > 0 ? cuerpo.length : -1);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(cuerpo);
			}
		});
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws Exception {
		iniciar(new File(args.length > 0 ? args[0] : "stubs/servidor"));
		System.out.println("Servidor stub en http://127.0.0.1:" + PUERTO + "/origenes.xml");
	}
}
