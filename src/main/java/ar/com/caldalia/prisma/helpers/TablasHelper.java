/*
 * Holds, as public string constants, the table and column names of three tables (OrigenesWeb,
 * CanalesOrigenesWeb and Noticias), so that code using them shares one spelling of each name.
 */
package ar.com.caldalia.prisma.helpers;

/*
 * Helper para acceder rapidamente a los nombres de tablas y campos.
 */
public class TablasHelper {

	//Tabla Fuentes
	public static final String TABLA_ORIGENES_WEB = "OrigenesWeb";		
	/**
	 * The id column is spelled differently in each table here ("id", "Id", "ID"), so use each
	 * table's own constant rather than assuming one spelling.
	 */
	public static final String TABLA_ORIGENES_WEB_CAMPO_ID = "id";
	public static final String TABLA_ORIGENES_WEB_CAMPO_USAR = "Usar";
	public static final String TABLA_ORIGENES_WEB_CAMPO_NOMBRE = "Nombre";
	public static final String TABLA_ORIGENES_WEB_CAMPO_PAIS = "Pais";
	public static final String TABLA_ORIGENES_WEB_CAMPO_REGION = "Region";
	public static final String TABLA_ORIGENES_WEB_CAMPO_MOSTRAR = "Mostrar";
	
	
	//Tabla CanalesOrigenesWeb
	public static final String TABLA_CANALES_ORIGENES_WEB = "CanalesOrigenesWeb";	
	public static final String TABLA_CANALES_ORIGENES_WEB_ID = "Id";
	public static final String TABLA_CANALES_ORIGENES_WEB_ID_ORIGEN_WEB = "IdOrigenWeb";
	public static final String TABLA_CANALES_ORIGENES_WEB_ID_TIPO = "IdTipo";
	public static final String TABLA_CANALES_ORIGENES_WEB_LINK = "Link";
	public static final String TABLA_CANALES_ORIGENES_WEB_IDIOMA = "Idioma";
	public static final String TABLA_CANALES_ORIGENES_WEB_ENCODING = "Encoding";
	public static final String TABLA_CANALES_ORIGENES_WEB_VERSION = "Version";
	/**
	 * Same value "Usar" as the OrigenesWeb column constant, but kept as a separate constant, so
	 * either can change without affecting the other table.
	 */
	public static final String TABLA_CANALES_ORIGENES_WEB_USAR = "Usar";
	
	//Tabla Noticias
	public static final String TABLA_NOTICIAS = "Noticias";	
	public static final String TABLA_NOTICIAS_CAMPO_ID = "ID";
	public static final String TABLA_NOTICIAS_CAMPO_TITULO = "Titulo";
	public static final String TABLA_NOTICIAS_CAMPO_SUBTITULO = "Subtitulo";
	public static final String TABLA_NOTICIAS_CAMPO_FECHAGMT = "FechaGMT";
	/**
	 * "Link" is also a column of CanalesOrigenesWeb; the two constants are independent, and each
	 * should be used only with its own table.
	 */
	public static final String TABLA_NOTICIAS_CAMPO_LINK = "Link";
	public static final String TABLA_NOTICIAS_CAMPO_IMAGENURL = "ImagenURL";
	public static final String TABLA_NOTICIAS_CAMPO_IMAGEN = "Imagen";
	public static final String TABLA_NOTICIAS_CAMPO_LEIDO = "Leido";	
	public static final String TABLA_NOTICIAS_CAMPO_LEERDESPUES = "LeerDespues";		
	public static final String TABLA_NOTICIAS_CAMPO_FAVORITO = "Favorito";
	public static final String TABLA_NOTICIAS_CAMPO_IDCANAL = "IdCanal";
	
	
	
}
