/*
 * Plain data holder for one channel of a news origin. It is filled from the base and passed to the
 * download, the XML parser and the settings screen, and it contains no logic of its own.
 */
package ar.com.caldalia.prisma.modelo;

/**
 * Un canal de un origen de noticias (OrigenesWeb + CanalesOrigenesWeb).
 */
public class Fuente {

	private int idFuente;
	private int idCanal;
	/**
	 * Copied into each parsed Noticia as its tipo and shown as the channel's summary in the
	 * settings.
	 */
	private int idTipo;
	/**
	 * ConfiguracionPrisma writes 1 or 0 here from the channel's checkbox and treats only 1 as
	 * checked.
	 */
	private int usar;
	private int mostrar;
	private String nombre;
	private String pais;
	private String region;
	private String idioma;
	private String link;
	/**
	 * Charset name that BusinessXMLParser uses to decode the feed stream, so it must be a name
	 * InputStreamReader accepts.
	 */
	private String encoding;
	private String version;

	public int getIdFuente() {
		return idFuente;
	}

	public void setIdFuente(int idFuente) {
		this.idFuente = idFuente;
	}

	public int getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(int idCanal) {
		this.idCanal = idCanal;
	}

	public int getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(int idTipo) {
		this.idTipo = idTipo;
	}

	public int getUsar() {
		return usar;
	}

	public void setUsar(int usar) {
		this.usar = usar;
	}

	public int getMostrar() {
		return mostrar;
	}

	public void setMostrar(int mostrar) {
		this.mostrar = mostrar;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
