/*
 * Shared base for the Robolectric tests. Before each test it rebinds static app state to the new
 * application, copies the stubs/servidor tree into a temporary folder, and starts ServidorStub on
 * that copy. After each test it waits for the feed download and the serial image tasks, then stops
 * the server. The helpers drive the app as a user would, and all waiting goes through esperar,
 * because main-thread work only runs here when the main looper is idled.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ar.com.caldalia.prisma.datos.DALFuentes;
import ar.com.caldalia.prisma.datos.DALNoticias;
import ar.com.caldalia.prisma.helpers.BuscarNoticiasTask;
import ar.com.caldalia.prisma.helpers.DataHelper;
import ar.com.caldalia.prisma.helpers.FontHelper;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.MainSectionsPagerAdapter;

import com.google.analytics.tracking.android.Tracker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.ServidorStub;

/**
 * Base de las pruebas: cada una empieza con la base vacía y el servidor stub sirviendo una copia
 * de stubs/servidor que la prueba puede cambiar.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

	/**
	 * JUnit deletes this folder after every test, so edits to the served files never reach the
	 * next test.
	 */
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();
	/**
	 * Tests edit or delete files here before iniciarApp to change what the app downloads.
	 */
	protected File carpetaServidor;
	/**
	 * trabarServidor adds a context to this server and terminar stops it.
	 */
	protected HttpServer servidor;

	@Before
	public void preparar() throws Exception {
		// El estado estático de la app sobrevive entre pruebas: se vuelve a atar al contexto nuevo.
		Contexto.getInstance().set_Contexto(RuntimeEnvironment.getApplication());
		// These statics would otherwise still hold the previous test's instance or application, so
		// each one is reset or rebound before the app starts.
		fijar(DataHelper.class, "_instance", null);
		fijar(DALFuentes.class, "_contexto", RuntimeEnvironment.getApplication());
		fijar(DALNoticias.class, "_contexto", RuntimeEnvironment.getApplication());
		fijar(FontHelper.class, "fontNoticia", null);
		MainSectionsPagerAdapter.setNoticia(null);

		carpetaServidor = temporal.newFolder("servidor");
		Path origen = new File("stubs/servidor").toPath();
		// Files.walk yields each directory before its contents, so createDirectories always runs
		// before files are copied into it. try-with-resources closes the stream.
		try (Stream<Path> archivos = Files.walk(origen)) {
			for (Path archivo : (Iterable<Path>) archivos::iterator) {
				Path destino = carpetaServidor.toPath().resolve(origen.relativize(archivo).toString());
				if (Files.isDirectory(archivo))
					Files.createDirectories(destino);
				else
					Files.copy(archivo, destino);
			}
		}
		servidor = ServidorStub.iniciar(carpetaServidor);
	}

	@After
	public void terminar() throws Exception {
		// nada de esta prueba sigue escribiendo cuando empieza la siguiente
		esperar(BuscarNoticiasTask::getSincronizeState);
		terminarDescargasDeImagenes();
		servidor.stop(0);
	}

	/** Espera las tareas de imagen en curso (corren en serie) y lo que publican en la fila. */
	protected static void terminarDescargasDeImagenes() throws Exception {
		// The first idle lets pending main-thread work submit its image tasks. The latch task is
		// queued last on SERIAL_EXECUTOR, so it only runs after every earlier task. The final idle
		// delivers what those tasks posted to the rows.
		esperar(() -> true);
		CountDownLatch fin = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fin::countDown);
		fin.await();
		esperar(() -> true);
	}

	private static void fijar(Class<?> clase, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, valor);
	}

	/** Corre la cola del hilo principal hasta que se cumple la condición. */
	protected static void esperar(BooleanSupplier condicion) throws Exception {
		// The 30-second limit turns a hang into a test failure. The 20 ms sleep gives background
		// threads time between idles.
		long fin = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fin)
				fail("la condición no se cumplió a tiempo");
			Thread.sleep(20);
		}
	}

	/** Abre la actividad que el manifiesto declara como launcher. */
	@SuppressWarnings("unchecked")
	protected static Activity abrirLauncher() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent names the activity class. It is loaded so the activity can be built
		// with that same intent.
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(clase, launcher).setup().get();
	}

	/** La pantalla que la actividad abrió, ya creada. */
	protected static <T extends Activity> T abierta(Activity desde, Class<T> clase) throws Exception {
		// Peeking leaves the intent queued for getNextStartedActivity. The assertion fails if a
		// different activity was started first.
		esperar(() -> shadowOf(desde).peekNextStartedActivity() != null);
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Abre la app desde el launcher y devuelve la pantalla principal, con la descarga terminada. */
	protected static MainActivity iniciarApp() throws Exception {
		Activity splash = abrirLauncher();
		MainActivity main = abierta(splash, MainActivity.class);
		// The launcher screen must close itself once it has handed over to the main screen.
		assertTrue(splash.isFinishing());
		esperar(BuscarNoticiasTask::getSincronizeState);
		return main;
	}

	/** Elige un ítem del menú de opciones, como lo hace la ventana. */
	protected static void elegirMenu(Activity actividad, int id) {
		// The item with that id is dispatched through the window's options panel, and the idle
		// runs whatever the handler posted.
		actividad.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Las vistas de la clase pedida que hay en la barra de acciones. */
	protected static <T extends View> List<T> enBarra(Activity actividad, Class<T> clase) {
		List<T> vistas = new ArrayList<>();
		// Only ActionMenuView counts as a container, so views of the requested class elsewhere in
		// the window are ignored.
		buscar(actividad.getWindow().getDecorView(), ActionMenuView.class, vistas, clase);
		return vistas;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void buscar(View vista, Class<?> dentroDe, List<T> vistas, Class<T> clase) {
		if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) {
				View hija = grupo.getChildAt(i);
				// A child is kept only when its direct parent is a container. The recursion still
				// descends into every group, so nested menus are found too.
				if (dentroDe.isInstance(grupo) && clase.isInstance(hija))
					vistas.add((T) hija);
				buscar(hija, dentroDe, vistas, clase);
			}
		}
	}

	/** Actualiza desde el menú y espera el fin de la descarga que trae esa noticia. */
	protected static void actualizar(MainActivity main, String llega) throws Exception {
		// Waiting for the title first matters because getSincronizeState could still read true
		// from the earlier download before the refresh starts.
		elegirMenu(main, 3);
		esperar(() -> consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", llega) != null);
		esperar(BuscarNoticiasTask::getSincronizeState);
	}

	/** Detiene el servidor stub hasta que se suelte la traba: las descargas quedan en curso. */
	protected CountDownLatch trabarServidor() throws Exception {
		CountDownLatch traba = new CountDownLatch(1);
		CountDownLatch dentro = new CountDownLatch(1);
		// sin executor propio el servidor atiende de a un pedido, en el hilo que los despacha
		servidor.createContext("/traba", intercambio -> {
			// Counting down on entry tells trabarServidor that the dispatcher thread is now held
			// here.
			dentro.countDown();
			try {
				traba.await();
			} catch (InterruptedException e) {
			}
			// Status 204 with length -1 sends headers and no body.
			intercambio.sendResponseHeaders(204, -1);
			intercambio.close();
		});
		// The request runs on its own thread because it does not return until the latch is
		// released; its errors are ignored.
		new Thread(() -> {
			try {
				new URL("http://127.0.0.1:" + ServidorStub.PUERTO + "/traba").openStream().close();
			} catch (Exception e) {
			}
		}).start();
		// Returning only after the handler has been entered guarantees the server is already
		// blocked when the test continues.
		dentro.await();
		return traba;
	}

	/** Agrega una noticia con esa fecha al comienzo del feed RSS de deportes. */
	protected void agregarNoticia(String titulo, Date cuando) throws Exception {
		Path feed = carpetaServidor.toPath().resolve("feeds/deportes.xml");
		// English day and month names with a numeric zone, the date form RSS pubDate uses.
		String fecha = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(cuando);
		String item = "<item><title>" + titulo + "</title><link>http://127.0.0.1:" + ServidorStub.PUERTO
				+ "/nueva/" + titulo.hashCode() + "</link><pubDate>" + fecha + "</pubDate></item>\n";
		String texto = new String(Files.readAllBytes(feed), StandardCharsets.UTF_8);
		// replaceFirst inserts the new item before the first existing one. quoteReplacement
		// escapes any $ or \ in the title so they are taken literally.
		Files.write(feed, texto.replaceFirst("<item>", Matcher.quoteReplacement(item) + "<item>").getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragmento(MainActivity main, Class<T> clase) {
		// Returns the first attached fragment of that class, or null if none is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (clase.isInstance(f))
				return (T) f;
		return null;
	}

	/** Espera que la lista termine de cargar y devuelve sus títulos. */
	protected static List<String> titulos(PrismaFragment fragmento) throws Exception {
		// The progress bar hides when loading ends. The adapter is read directly afterwards, so
		// items outside the visible rows are included.
		esperar(() -> fragmento.getPrgNoticias().getVisibility() != View.VISIBLE);
		ListAdapter adapter = fragmento.getlistView().getAdapter();
		List<String> titulos = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titulos.add(((Noticia) adapter.getItem(i)).getTitulo());
		return titulos;
	}

	/** Mantiene pulsada la fila y elige la opción del menú contextual. */
	protected static void menuContextual(ListView lista, int posicion, String opcion) throws Exception {
		lista.setSelection(posicion);
		// Selection is laid out lazily, so the long press waits until the row's view exists.
		esperar(() -> lista.getChildAt(posicion - lista.getFirstVisiblePosition()) != null);
		assertTrue(lista.getChildAt(posicion - lista.getFirstVisiblePosition()).performLongClick());
		// The long press opens the context menu as an AlertDialog, and its options are matched by
		// exact label.
		ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
			if (opciones.getAdapter().getItem(i).toString().equals(opcion)) {
				shadowOf(opciones).performItemClick(i);
				return;
			}
		}
		fail("no está la opción " + opcion);
	}

	/** Si el stand-in de Google Analytics (stubs/) registró un hit con ese texto. */
	protected static boolean analytics(String texto) {
		// Returns true when any entry logged under Tracker.TAG contains the text.
		return ShadowLog.getLogsForTag(Tracker.TAG).stream().anyMatch(hit -> hit.msg.contains(texto));
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query gives no rows.
	 * Parameters bind to the ? marks in order.
	 */
	protected static String consultar(String sql, String... parametros) {
		Cursor cursor = DataHelper.getInstance(null).getDb().rawQuery(sql, parametros);
		String valor = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return valor;
	}
}
