/*
 * Loads the image for one list row in the background. doInBackground first asks DALNoticias for
 * stored bytes and downloads only when none are stored and the news has an image URL. It saves the
 * download through actualizarImagen, keeps the bytes on the Noticia and decodes them.
 * onPostExecute sets the bitmap on the UI thread and leaves the view untouched when the result is
 * null.
 */
package ar.com.caldalia.prisma.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import ar.com.caldalia.prisma.datos.DALNoticias;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Muestra la imagen de una noticia en su fila: la guardada en la base o, si no la hay, la que
 * descarga de su link y guarda. Sin link, o si la descarga falla, la fila queda con la imagen por
 * defecto del tipo.
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

	private ImageView ivFoto;
	private Noticia noticia;

	public DownloadImageTask(ImageView ivFoto, Noticia noticia) {
		this.ivFoto = ivFoto;
		this.noticia = noticia;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] imagen = DALNoticias.getImagenNoticia(noticia);
		try {
			// Any exception in the download or the save returns null before setImagen, so the news
			// keeps no bytes from a failed attempt.
			if (imagen == null && noticia.getImagenURL() != null) {
				InputStream in = new URL(noticia.getImagenURL()).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int leidos;
				// Reads in 4096-byte chunks until read returns -1, because the length is not known
				// in advance.
				while ((leidos = in.read(buffer)) != -1) {
					out.write(buffer, 0, leidos);
				}
				in.close();
				imagen = out.toByteArray();
				// Stored in the base so a later run finds the bytes at the first lookup and skips
				// the network.
				DALNoticias.actualizarImagen(imagen, noticia.getImagenURL(), noticia);
			}
		} catch (Exception e) {
			return null;
		}
		if (imagen == null)
			return null;
		noticia.setImagen(imagen);
		// decodeByteArray returns null for bytes it cannot decode, and onPostExecute treats that
		// like a failure.
		return BitmapFactory.decodeByteArray(imagen, 0, imagen.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			ivFoto.setImageBitmap(bitmap);
	}

}
