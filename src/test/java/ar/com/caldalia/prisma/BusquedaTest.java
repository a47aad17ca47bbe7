/*
 * Tests search along the path the system uses. Each query builds a fresh MainActivity from an
 * ACTION_SEARCH Intent, whose menu shows a ResultadosFragment. It checks matching with one word
 * and with several words, the context-menu marks stored in the base, and opening the detail with
 * the chosen news as a Parcelable extra. It also checks the message shown when nothing matches.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.ui.DetalleNoticiaActivity;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.ResultadosFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BusquedaTest extends Prueba {

	private static final String RIVER = "River gana el clásico con un gol agónico";
	private static final String BOCA = "Boca empata sin goles en La Bombonera";
	private static final String GOL = "El gol del año llegó en la Copa";

	@Test
	public void laBusquedaListaLosTitulosQueCoincidenYActuaSobreElElegido() throws Exception {
		iniciarApp();

		// varias palabras: los títulos con todas, cerca
		assertEquals(Arrays.asList(RIVER), titulos(buscar("gol river")));
		// una palabra: los títulos con una palabra que empieza así
		ResultadosFragment resultados = buscar("gol");
		// This is the order the result list shows. BOCA matches because goles starts with gol.
		assertEquals(Arrays.asList(RIVER, BOCA, GOL), titulos(resultados));

		// Position 1 in that list is BOCA, so BOCA is the only title stored as a favourite.
		menuContextual(resultados.getlistView(), 1, "Favoritas");
		assertEquals("Noticia agregada a favoritas", ShadowToast.getTextOfLatestToast());
		assertEquals(BOCA, consultar("SELECT Titulo FROM Noticias WHERE Favorito = 1"));
		// Position 2 is GOL, so GOL is the one marked read-later.
		menuContextual(resultados.getlistView(), 2, "Leer después");
		assertEquals(GOL, consultar("SELECT Titulo FROM Noticias WHERE LeerDespues = 1"));

		ListView lista = resultados.getlistView();
		// Position 0 is RIVER, and the detail Intent must carry that news.
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Intent detalle = shadowOf(resultados.getActivity()).getNextStartedActivity();
		assertEquals(DetalleNoticiaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(RIVER, ((Noticia) detalle.getParcelableExtra(DetalleNoticiaActivity.ARG_NOTICIA)).getTitulo());

		ResultadosFragment ninguno = buscar("xyz");
		assertTrue(titulos(ninguno).isEmpty());
		// An empty result shows the search error text instead of leaving an empty list.
		assertEquals(View.VISIBLE, ninguno.getView().findViewById(R.id.txtErrorBusqueda).getVisibility());
	}

	/** Lo que hace el sistema con la búsqueda: abre la actividad buscable con la consulta. */
	private static ResultadosFragment buscar(String consulta) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, consulta);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return fragmento(main, ResultadosFragment.class);
	}
}
