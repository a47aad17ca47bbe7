/*
 * Covers the first launch and the feed download. The tests check paging of the latest list,
 * opening while a download is stuck, and skipping feeds that are broken, missing or never answer.
 * They also check the uncaught-error handler, the fallback to stored channels, and the empty-list
 * error. Each test edits the copied server folder before calling iniciarApp, so the change is in
 * place when the launcher starts the download. trabarServidor and a held database transaction
 * freeze a download or a query midway so the screen can be checked in that state.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.caldalia.prisma.helpers.BuscarNoticiasTask;
import ar.com.caldalia.prisma.helpers.DataHelper;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.UltimasNoticiasSectionFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ServidorStub;

public class InicioTest extends Prueba {

	@Test
	public void primerInicioDescargaYMuestraLasUltimasPorPaginas() throws Exception {
		MainActivity main = iniciarApp();

		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		// solo los canales habilitados por defecto (6, 10 y 33), la más nueva primero, de a 10
		assertEquals(Arrays.asList("River gana el clásico con un gol agónico", "El Congreso aprueba el presupuesto",
				"El dólar cierra en baja", "Boca empata sin goles en La Bombonera", "Elecciones: se conocen las listas",
				"El gol del año llegó en la Copa", "Inflación de noviembre: 2,1%", "River presenta a su nuevo técnico",
				"Debate sobre la reforma electoral", "Tenis: la final se juega el domingo"), titulos(ultimas));
		// 13 rows are stored but only 10 are listed, so the first page holds 10 and the other 3
		// arrive with the next page.
		assertEquals("13", consultar("SELECT count(*) FROM Noticias"));

		ListView lista = ultimas.getlistView();
		// Row 2 is the dollar item, and its footer, colour strip and placeholder picture all
		// follow from its Economía type.
		View fila = lista.getChildAt(2);
		assertTrue(((TextView) fila.findViewById(R.id.tvFuenteNoticia)).getText().toString().endsWith(" - La Gaceta - Economía"));
		int colorEconomia = main.getResources().getColor(R.color.tipo_noticia_economia);
		assertEquals(colorEconomia, ((ColorDrawable) fila.findViewById(R.id.vColorNoticia).getBackground()).getColor());
		ImageView foto = (ImageView) fila.findViewById(R.id.ivFoto);
		assertEquals(R.drawable.economia, shadowOf(foto.getDrawable()).getCreatedFromResId());

		// al llegar al final se pide la página siguiente, que es la última; otra pasada de layout
		// por la última fila mientras llega no la pide de nuevo (una consulta nueva quedaría
		// esperando la base hasta después de la primera)
		lista.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		SQLiteDatabase base = DataHelper.getInstance(null).getDb();
		// While this thread holds a transaction, a query from another thread waits. A second page
		// request triggered by re-rendering row 9 would therefore still be pending when the first
		// page lands, and would add rows after endTransaction.
		base.beginTransaction();
		// Rebinding row 9 imitates another layout pass over the last row while the next page is
		// loading.
		lista.getAdapter().getView(9, null, lista);
		esperar(() -> lista.getAdapter().getCount() == 13);
		base.endTransaction();
		assertEquals("Balanza comercial con superávit", titulos(ultimas).get(12));
		// Reaching the final row after the last page must not fetch again, so the count stays at
		// 13.
		lista.setSelection(12);
		Thread.sleep(1500);
		assertEquals(13, titulos(ultimas).size());

		assertTrue(analytics("/ Inicio /"));
	}

	@Test
	public void conNoticiasGuardadasAbreEnseguidaYRecargaAlTerminar() throws Exception {
		iniciarApp();
		// The added item is newer than every feed item. It can only appear first once the held
		// download ends and the list reloads.
		agregarNoticia("Noticia recién publicada", new Date());
		CountDownLatch traba = trabarServidor();

		// la descarga queda trabada, pero la principal se abre igual
		MainActivity main = abierta(abrirLauncher(), MainActivity.class);
		// getSincronizeState reads false while a download is running; the helpers wait for it to
		// turn true.
		assertFalse(BuscarNoticiasTask.getSincronizeState());
		// The single ProgressBar in the action bar is the spinner shown during the download.
		assertEquals(1, enBarra(main, ProgressBar.class).size());
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		// While the server is held, the list shows the rows stored by the first launch.
		assertEquals("River gana el clásico con un gol agónico", titulos(ultimas).get(0));

		traba.countDown();
		esperar(BuscarNoticiasTask::getSincronizeState);
		assertEquals(0, enBarra(main, ProgressBar.class).size());
		assertEquals("Noticia recién publicada", titulos(ultimas).get(0));
	}

	@Test
	public void unFeedCaidoOMalFormadoSeSalteaYSigueLaDescarga() throws Exception {
		// politica.xml becomes truncated XML and economia.xml disappears, so only the sports items
		// remain in the expected list.
		Files.write(new File(carpetaServidor, "feeds/politica.xml").toPath(), "<feed><entry>".getBytes());
		Files.delete(new File(carpetaServidor, "feeds/economia.xml").toPath());

		MainActivity main = iniciarApp();

		assertEquals(Arrays.asList("River gana el clásico con un gol agónico", "Boca empata sin goles en La Bombonera",
				"El gol del año llegó en la Copa", "River presenta a su nuevo técnico",
				"Tenis: la final se juega el domingo"), titulos(fragmento(main, UltimasNoticiasSectionFragment.class)));
	}

	@Test
	public void unFeedQueNoAtiendeNoTrabaLaDescarga() throws Exception {
		// un servidor con la cola de conexiones llena: una conexión más no termina nunca
		ServerSocket lleno = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		List<Socket> cola = new ArrayList<>();
		try {
			for (int i = 0; i < 3; i++) {
				cola.add(new Socket());
				try {
					cola.get(i).connect(lleno.getLocalSocketAddress(), 500);
				} catch (SocketTimeoutException e) {
				}
			}
			Path origenes = new File(carpetaServidor, "origenes.xml").toPath();
			// The economía feed URL is pointed at the port that never answers. That feed's items
			// must then be missing while the other feeds still load.
			String lista = new String(Files.readAllBytes(origenes), StandardCharsets.UTF_8)
					.replace(ServidorStub.PUERTO + "/feeds/economia.xml", lleno.getLocalPort() + "/economia.xml");
			Files.write(origenes, lista.getBytes(StandardCharsets.UTF_8));

			List<String> titulos = titulos(fragmento(iniciarApp(), UltimasNoticiasSectionFragment.class));
			assertEquals("River gana el clásico con un gol agónico", titulos.get(0));
			assertFalse(titulos.contains("El dólar cierra en baja"));
		} finally {
			// Closing the queued sockets and the listener in finally keeps a failed assertion from
			// leaving the port open.
			for (Socket socket : cola)
				socket.close();
			lleno.close();
		}
	}

	@Test
	public void unErrorSinCapturarSeInformaYSigueAlManejadorAnterior() throws Exception {
		List<Throwable> recibidos = new ArrayList<>();
		// manejadorAnterior is static, so it is swapped reflectively for a lambda that records
		// what MainActivity passes on. It is restored in finally because static state outlives the
		// test.
		Field anterior = MainActivity.class.getDeclaredField("manejadorAnterior");
		anterior.setAccessible(true);
		Object original = anterior.get(null);
		anterior.set(null, (Thread.UncaughtExceptionHandler) (hilo, error) -> recibidos.add(error));
		try {
			// Building MainActivity installs its own default handler, and the next call invokes
			// that handler directly.
			Robolectric.buildActivity(MainActivity.class).setup();
			NullPointerException error = new NullPointerException();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
			assertTrue(analytics("/ Error / class java.lang.NullPointerException"));
			assertEquals(Arrays.asList(error), recibidos);
		} finally {
			anterior.set(null, original);
		}
	}

	@Test
	public void sinServidorDeFuentesSeLeenLosCanalesGuardados() throws Exception {
		// The first launch stores the channel list. Then origenes.xml is removed, so the second
		// launch can only fetch the new sports item through the stored channels.
		iniciarApp();
		Files.delete(new File(carpetaServidor, "origenes.xml").toPath());
		agregarNoticia("Noticia con las fuentes caídas", new Date());

		MainActivity main = iniciarApp();

		// la recarga que pide la descarga al terminar no duplica la lista que ya estaba cargando
		Thread.sleep(1500);
		// The set and the list both having 10 entries means no title was appended twice by the
		// reload that runs after the download.
		List<String> titulos = titulos(fragmento(main, UltimasNoticiasSectionFragment.class));
		assertEquals("Noticia con las fuentes caídas", titulos.get(0));
		assertEquals(10, new HashSet<>(titulos).size());
		assertEquals(10, titulos.size());
	}

	@Test
	public void sinNoticiasLaListaMuestraElError() throws Exception {
		// With every feed deleted nothing is stored, so the latest list stays empty and txtError
		// is shown.
		for (File feed : new File(carpetaServidor, "feeds").listFiles())
			Files.delete(feed.toPath());

		MainActivity main = iniciarApp();

		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		assertTrue(titulos(ultimas).isEmpty());
		assertEquals(View.VISIBLE, ultimas.getView().findViewById(R.id.txtError).getVisibility());
	}
}
