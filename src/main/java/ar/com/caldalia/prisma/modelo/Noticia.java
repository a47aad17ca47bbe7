/*
 * Model of one news item, with its user marks and optional image bytes. It crosses screens as a
 * Parcelable, so writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order with the same types. A field added to only one of them, or at a different
 * position, makes every later field read shifted data.
 */
package ar.com.caldalia.prisma.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Una noticia de un canal. Es Parcelable porque viaja en el Intent de la pantalla de detalle.
 */
public class Noticia implements Parcelable {

	private long id;
	private int idCanal;
	/**
	 * Set by the parser from the channel's idTipo.
	 */
	private int tipo;
	private String titulo;
	private String subtitulo;
	/**
	 * The news link. The parser never creates a Noticia without one.
	 */
	private String URL;
	private String fuente;
	private String pais;
	private Date fecha;
	private boolean leido;
	private boolean leerDespues;
	private boolean favorito;
	private String imagenURL;
	/**
	 * Raw image bytes, null until they are read from the base or downloaded. They are written into
	 * the Parcel too, so an image makes the Intent that carries the news larger.
	 */
	private byte[] imagen;

	public Noticia() {
	}

	private Noticia(Parcel in) {
		id = in.readLong();
		idCanal = in.readInt();
		tipo = in.readInt();
		titulo = in.readString();
		subtitulo = in.readString();
		URL = in.readString();
		fuente = in.readString();
		pais = in.readString();
		long lFecha = in.readLong();
		// -1 is the value writeToParcel writes for a null date.
		fecha = (lFecha == -1) ? null : new Date(lFecha);
		// Booleans travel as ints. 1 reads as true and any other value as false.
		leido = in.readInt() == 1;
		leerDespues = in.readInt() == 1;
		favorito = in.readInt() == 1;
		imagenURL = in.readString();
		// createByteArray turns a null array written by writeByteArray back into null.
		imagen = in.createByteArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(idCanal);
		dest.writeInt(tipo);
		dest.writeString(titulo);
		dest.writeString(subtitulo);
		dest.writeString(URL);
		dest.writeString(fuente);
		dest.writeString(pais);
		dest.writeLong(fecha == null ? -1 : fecha.getTime());
		dest.writeInt(leido ? 1 : 0);
		dest.writeInt(leerDespues ? 1 : 0);
		dest.writeInt(favorito ? 1 : 0);
		dest.writeString(imagenURL);
		dest.writeByteArray(imagen);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * The Parcelable contract requires this static field, which is looked up by the name CREATOR
	 * to rebuild the object.
	 */
	public static final Parcelable.Creator<Noticia> CREATOR = new Parcelable.Creator<Noticia>() {
		public Noticia createFromParcel(Parcel in) {
			return new Noticia(in);
		}

		public Noticia[] newArray(int size) {
			return new Noticia[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(int idCanal) {
		this.idCanal = idCanal;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}

	public void setSubtitulo(String subtitulo) {
		this.subtitulo = subtitulo;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getFuente() {
		return fuente;
	}

	public void setFuente(String fuente) {
		this.fuente = fuente;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public boolean isLeido() {
		return leido;
	}

	public void setLeido(boolean leido) {
		this.leido = leido;
	}

	public boolean isLeerDespues() {
		return leerDespues;
	}

	public void setLeerDespues(boolean leerDespues) {
		this.leerDespues = leerDespues;
	}

	public boolean isFavorito() {
		return favorito;
	}

	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}

	public String getImagenURL() {
		return imagenURL;
	}

	public void setImagenURL(String imagenURL) {
		this.imagenURL = imagenURL;
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

}
