/*
 * Checks how news rows get their pictures. After the app starts and the latest list loads, the
 * tests read the Imagen blob straight from the Noticias table through imagenGuardada and inspect
 * the ImageView in each row. The first test follows one picture from the stub server into the
 * database, and then back out of the database after the server file is gone. The second turns the
 * "bajar_imagenes" preference off before launch and expects no blob at all. Both rely on Prueba to
 * start the app and to drain the serial image tasks before asserting.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import ar.com.caldalia.prisma.helpers.DataHelper;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.UltimasNoticiasSectionFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImagenesTest extends Prueba {

	/**
	 * Title of the feed item whose stored picture is compared byte for byte with img/gol.png.
	 */
	private static final String RIVER = "River gana el clásico con un gol agónico";

	@Test
	public void laFilaMuestraLaImagenDelFeedQueSeBajaUnaSolaVez() throws Exception {
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		titulos(ultimas);
		ListView lista = ultimas.getlistView();
		// RSS enclosure, Atom enclosure y media:content
		esperar(() -> imagenGuardada(RIVER) != null && imagenGuardada("El Congreso aprueba el presupuesto") != null
				&& imagenGuardada("Boca empata sin goles en La Bombonera") != null);
		// Image downloads finish after the list is shown, so the three blobs above are polled
		// instead of read once. Byte equality with the file on disk proves the stored blob is
		// exactly the downloaded file.
		File gol = new File(carpetaServidor, "img/gol.png");
		assertArrayEquals(Files.readAllBytes(gol.toPath()), imagenGuardada(RIVER));

		// un link roto deja la imagen por defecto del tipo
		lista.setSelection(5);
		// Row 5 is only laid out once it is selected, and that is what starts its image task.
		// Draining the tasks lets the failed download settle before the checks.
		terminarDescargasDeImagenes();
		assertNull(imagenGuardada("El gol del año llegó en la Copa"));
		// Child indexes count from the first visible row, so position 5 is mapped by subtracting
		// getFirstVisiblePosition.
		ImageView fotoRota = (ImageView) lista.getChildAt(5 - lista.getFirstVisiblePosition()).findViewById(R.id.ivFoto);
		assertEquals(R.drawable.deportes, shadowOf(fotoRota.getDrawable()).getCreatedFromResId());

		// ya guardada, se lee de la base aunque el servidor no la tenga más
		Files.delete(gol.toPath());
		// gol.png is already deleted on the server, so a bitmap shown in row 0 after this refresh
		// can only come from the blob saved earlier.
		ultimas.refresh();
		titulos(ultimas);
		lista.setSelection(0);
		terminarDescargasDeImagenes();
		ImageView foto = (ImageView) lista.getChildAt(0).findViewById(R.id.ivFoto);
		assertEquals(24, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void conLaDescargaApagadaNoSeBajanImagenes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("bajar_imagenes", false).commit();
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		titulos(ultimas);
		terminarDescargasDeImagenes();

		// The preference was committed before launch, so not a single row may have a blob.
		assertEquals("0", consultar("SELECT count(*) FROM Noticias WHERE Imagen IS NOT NULL"));
		ImageView foto = (ImageView) ultimas.getlistView().getChildAt(0).findViewById(R.id.ivFoto);
		assertEquals(R.drawable.deportes, shadowOf(foto.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Returns the Imagen column of the first row whose title matches exactly, or null when no row
	 * matches. The cursor is closed before returning.
	 */
	private static byte[] imagenGuardada(String titulo) {
		Cursor cursor = DataHelper.getInstance(null).getDb().rawQuery("SELECT Imagen FROM Noticias WHERE Titulo = ?",
				new String[] { titulo });
		byte[] imagen = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return imagen;
	}
}
