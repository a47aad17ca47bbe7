/*
 * Tests the news detail in two layouts. On a normal screen, tapping the first latest news opens
 * DetalleNoticiaActivity, and the test checks its WebView, progress bar, error image, share Intent
 * and favourite and read-later menu against the base and analytics. Up then returns to a main
 * screen that shows the read-later change. On a large landscape screen, the detail loads beside
 * the list with no new activity and survives recreation, and a detail activity built there closes
 * itself. Reflection reaches the share Intent kept by ActionBarSherlock.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.ui.DetalleNoticiaActivity;
import ar.com.caldalia.prisma.ui.DetalleNoticiaFragment;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.MainSectionsPagerAdapter;
import ar.com.caldalia.prisma.ui.MenuFragment;
import ar.com.caldalia.prisma.ui.NoticiasLeerDespuesSectionFragment;
import ar.com.caldalia.prisma.ui.UltimasNoticiasSectionFragment;

import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class DetalleTest extends Prueba {

	private static final String RIVER = "River gana el clásico con un gol agónico";
	private static final String LINK_RIVER = "http://127.0.0.1:8765/deportes/1";

	@Test
	public void elDetalleMuestraLaPaginaComparteYMarca() throws Exception {
		MainActivity main = iniciarApp();
		ListView lista = fragmento(main, UltimasNoticiasSectionFragment.class).getlistView();
		// Only the side effect of titulos matters here, and the list it returns is ignored.
		titulos(fragmento(main, UltimasNoticiasSectionFragment.class));
		// Row 0 is RIVER, so the WebView must load its link.
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		DetalleNoticiaActivity detalle = abierta(main, DetalleNoticiaActivity.class);

		WebView web = (WebView) detalle.findViewById(R.id.wvDetalleNoticia);
		assertEquals(LINK_RIVER, shadowOf(web).getLastLoadedUrl());
		View progreso = detalle.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, progreso.getVisibility());
		// The bar stays visible while the page loads and hides when the chrome client reports 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progreso.getVisibility());
		// A load error shows the error image and makes the WebView invisible, which keeps its
		// place in the layout.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "sin conexión", LINK_RIVER);
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.ivErrorWeb).getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		// un detalle agregado por transacción cuya vista se crea otra vez (vuelve de la pila) carga
		// la página en la vista nueva
		DetalleNoticiaFragment fragmento = new DetalleNoticiaFragment();
		// The fragment gets the same news the activity received in its Intent.
		fragmento.setNoticia(detalle.getIntent().<Noticia>getParcelableExtra(DetalleNoticiaActivity.ARG_NOTICIA));
		FragmentManager fragmentos = detalle.getSupportFragmentManager();
		fragmentos.beginTransaction().add(android.R.id.content, fragmento).commit();
		fragmentos.executePendingTransactions();
		// Detaching and then attaching makes the same fragment instance run onCreateView again.
		fragmentos.beginTransaction().detach(fragmento).commit();
		fragmentos.executePendingTransactions();
		fragmentos.beginTransaction().attach(fragmento).commit();
		fragmentos.executePendingTransactions();
		assertEquals(LINK_RIVER, shadowOf((WebView) fragmento.getView().findViewById(R.id.wvDetalleNoticia)).getLastLoadedUrl());
		// Removed so the rest of the test sees only the activity's own detail.
		fragmentos.beginTransaction().remove(fragmento).commit();
		fragmentos.executePendingTransactions();

		Intent compartir = intentDeCompartir(detalle);
		assertEquals("text/plain", compartir.getType());
		assertEquals(RIVER, compartir.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the source name, the link and a closing line, separated by line breaks.
		assertEquals("El Diario\n" + LINK_RIVER + "\n\nCompartido desde Prisma", compartir.getStringExtra(Intent.EXTRA_TEXT));

		// Each press toggles the mark. The first press adds it and the second removes it, and the
		// toast, the icon and the Favorito column all follow.
		elegirMenu(detalle, R.id.menu_favoritos);
		assertEquals("Noticia agregada a favoritas", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favoritos, iconoEnBarra(detalle, R.id.menu_favoritos));
		assertEquals("1", consultar("SELECT Favorito FROM Noticias WHERE Titulo = ?", RIVER));
		assertTrue(analytics("/ MarcaFavorito /"));
		elegirMenu(detalle, R.id.menu_favoritos);
		assertEquals("Noticia quitada de favoritas", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favoritos_no, iconoEnBarra(detalle, R.id.menu_favoritos));
		assertEquals("0", consultar("SELECT Favorito FROM Noticias WHERE Titulo = ?", RIVER));
		elegirMenu(detalle, R.id.menu_leerdespues);
		assertEquals("Noticia agregada a leer después", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_leer_dps, iconoEnBarra(detalle, R.id.menu_leerdespues));
		assertTrue(analytics("/ MarcaLeerDespues /"));

		// arriba vuelve a la principal, que muestra el cambio
		shadowOf(detalle).clickMenuItem(android.R.id.home);
		// Going up clears the news held statically by the adapter, so the new main screen does not
		// reopen it.
		assertNull(MainSectionsPagerAdapter.getNoticia());
		// peek leaves the Intent queued so that abierta can start the new main screen from it.
		Intent arriba = shadowOf(detalle).peekNextStartedActivity();
		assertTrue((arriba.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainActivity nueva = abierta(detalle, MainActivity.class);
		// Tab 2 is read-later. Idling lets the pager create that fragment before its titles are
		// read.
		MenuFragment.getPager().setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(RIVER), titulos(fragmento(nueva, NoticiasLeerDespuesSectionFragment.class)));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void enPantallaGrandeHorizontalElDetalleVaAlLado() throws Exception {
		iniciarApp();
		// Kept as a controller so the same activity can be recreated below.
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		ListView lista = fragmento(controlador.get(), UltimasNoticiasSectionFragment.class).getlistView();
		titulos(fragmento(controlador.get(), UltimasNoticiasSectionFragment.class));
		lista.performItemClick(lista.getChildAt(0), 0, 0);

		// No activity is started, because in this configuration the detail shows inside the main
		// screen.
		assertNull(shadowOf(controlador.get()).getNextStartedActivity());
		assertEquals(LINK_RIVER, shadowOf((WebView) controlador.get().findViewById(R.id.wvDetalleNoticia)).getLastLoadedUrl());

		// al rotar, la principal vuelve a mostrar la seleccionada
		controlador.recreate();
		// After recreation, the main screen reloads the selected news in its detail.
		assertEquals(LINK_RIVER, shadowOf((WebView) controlador.get().findViewById(R.id.wvDetalleNoticia)).getLastLoadedUrl());
		// y la actividad de detalle se cierra sola al crearse
		Intent intent = new Intent().putExtra(DetalleNoticiaActivity.ARG_NOTICIA, MainSectionsPagerAdapter.getNoticia());
		assertTrue(Robolectric.buildActivity(DetalleNoticiaActivity.class, intent).create().get().isFinishing());
	}

	/** El intent que el ShareActionProvider ofrece (ABS lo guarda en su ActivityChooserModel). */
	private static Intent intentDeCompartir(Activity actividad) throws Exception {
		// The model class and its methods are reached by name and made accessible. get returns the
		// model for this activity and the default share history file, and getIntent returns the
		// Intent it holds.
		Class<?> clase = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = clase.getMethod("get", Context.class, String.class);
		Method getIntent = clase.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		return (Intent) getIntent.invoke(get.invoke(null, actividad, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
	}

	private static int iconoEnBarra(Activity actividad, int id) {
		TextView item = (TextView) actividad.getWindow().getDecorView().findViewById(id);
		// Index 0 is the left compound drawable, where the action bar item shows its icon.
		// getCreatedFromResId gives the drawable resource it came from.
		return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
	}
}
