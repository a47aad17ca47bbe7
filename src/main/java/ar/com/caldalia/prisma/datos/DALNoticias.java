/*
 * Stores downloaded news items in the Noticias table and reads them back joined with their channel
 * and source. guardarNoticia inserts an item only when its link is not stored yet, so the link
 * acts as the duplicate key. The marker setters, the image methods and the readers address rows by
 * rowid instead. The list readers return pages sorted newest first through one shared row mapper,
 * and the latest-news list can be narrowed by a MATCH on the title.
 */
package ar.com.caldalia.prisma.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ar.com.caldalia.prisma.helpers.DataHelper;
import ar.com.caldalia.prisma.helpers.DateHelper;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DALNoticias {
    /**
     * Read once at class load from the shared Contexto, so that context must be set before this
     * class is first used.
     */
    private static Context _contexto = Contexto.getInstance().get_Contexto();

    /**
     * The item's Id is set only when a new row is written; for a link already stored, the object
     * keeps whatever Id it had.
     */
    public static void guardarNoticia(Noticia oNoticia) {
        Noticia oNoticiaRecuperada = getNoticia(oNoticia.getURL());
        if( oNoticiaRecuperada == null){
            SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("IdCanal", oNoticia.getIdCanal());
            nuevoRegistro.put("Link", oNoticia.getURL());
            nuevoRegistro.put("Subtitulo", oNoticia.getSubtitulo());
            nuevoRegistro.put("Titulo", oNoticia.getTitulo());
            nuevoRegistro.put("ImagenURL", oNoticia.getImagenURL());
            nuevoRegistro.put("FechaGMT", DateHelper.dateToLong(oNoticia.getFecha()));
            // New items start unread and without the favorite or read-later marks; after this only
            // the setMarca methods change these flags.
            nuevoRegistro.put("Leido", false);
            nuevoRegistro.put("Favorito", false);
            nuevoRegistro.put("LeerDespues", false);
            // The returned rowid becomes the item's key for the setters, the image methods and the
            // ID column of the list queries.
            long idRegistro = db.insert("Noticias", null, nuevoRegistro);
            oNoticia.setId(idRegistro);
        }

    }

    /**
     * Because of the inner joins, a stored link is found only while its channel and source rows
     * exist; with no match the result is null.
     */
    private static Noticia getNoticia(String url ) {
        Noticia retVal= null;
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        String query = "SELECT un.Id, un.FechaGMT, un.IdCanal, un.Titulo, un.Subtitulo, un.Link, un.Leido, " +
                "cow.idTipo, ow.Nombre, ow.Pais, un.Favorito, un.LeerDespues, un.Leido, un.ImagenURL, un.Imagen FROM Noticias un " +
                "JOIN CanalesOrigenesWeb cow ON cow.Id = un.IdCanal "+
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb " +
                "WHERE un.Link = ?";
        // The link is bound as a parameter, so characters in the URL reach SQLite as data, not as
        // SQL.
        Cursor cursor = db.rawQuery(query, new String[]{url});
        if (cursor.getCount() > 0){
            retVal = new Noticia();
        }
        if (cursor.moveToFirst())
        {
            //Rellenar el contenido del objeto.
            retVal.setId( cursor.getLong(cursor.getColumnIndex("ID")));
            retVal.setIdCanal(cursor.getInt(cursor.getColumnIndex("IdCanal")));

            retVal.setTitulo(cursor.getString(cursor.getColumnIndex("Titulo")));
            retVal.setSubtitulo(cursor.getString(cursor.getColumnIndex("Subtitulo")));
            retVal.setURL( cursor.getString(cursor.getColumnIndex("Link")));
            retVal.setTipo(cursor.getInt(cursor.getColumnIndex("IdTipo")));
            retVal.setFuente(cursor.getString(cursor.getColumnIndex("Nombre")));
            retVal.setPais(cursor.getString(cursor.getColumnIndex("Pais")));
            retVal.setFecha(  DateHelper.longToDate( cursor.getLong(cursor.getColumnIndex("FechaGMT"))) );
            // Only a stored 1 reads as true; the setters write exactly 1 or 0.
            retVal.setLeido(cursor.getInt(cursor.getColumnIndex("Leido")) == 1);
            retVal.setLeerDespues(cursor.getInt(cursor.getColumnIndex("LeerDespues")) == 1);
            retVal.setFavorito(cursor.getInt( cursor.getColumnIndex("Favorito")) == 1);
            retVal.setImagenURL(cursor.getString(cursor.getColumnIndex("ImagenURL")));
            retVal.setImagen(cursor.getBlob(cursor.getColumnIndex("Imagen")));
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return retVal;
    }

    /**
     * Matches by rowid, meaning the id set by guardarNoticia or read back as ID by the lists; an
     * unknown id changes no row.
     */
    public static void setMarcaLeerDespues(Noticia noticia, boolean esLeerDespues) {

        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("LeerDespues", esLeerDespues ? 1 : 0);
        db.update("Noticias", nuevoRegistro, String.format("rowid = %d", noticia.getId()), null);

    }

    public static void setMarcaFavorito(Noticia noticia, boolean esFavorito) {
        SQLiteDatabase db =DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("Favorito", esFavorito ? 1 : 0);
        db.update("Noticias", nuevoRegistro, String.format("rowid = %d", noticia.getId()), null);
    }

    public static void setMarcaLeido(Noticia noticia, boolean esLeido) {

        SQLiteDatabase db =  DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("Leido", esLeido? 1 : 0);
        db.update("Noticias", nuevoRegistro, String.format("rowid = %d", noticia.getId()), null);
    }

    /**
     * Returns one page from channels whose Usar is 1, newest first. For example, top 20 with
     * offset 40 yields the 41st to 60th items. A null or empty search string skips the title
     * filter.
     */
    public static List<Noticia> getUltimasNoticias(int top, int offset ,String cadenaBusqueda) {
        ArrayList<Noticia> retVal = new ArrayList<>();
        String query = "SELECT un.ROWID AS ID, un.FechaGMT, un.IdCanal, un.Titulo, un.Subtitulo, un.Link, cow.idTipo, ow.Nombre, ow.Pais, "+
                "un.Favorito, un.LeerDespues, un.Leido, un.ImagenURL, un.Imagen FROM Noticias un "+
                "JOIN CanalesOrigenesWeb cow ON cow.Id = un.IdCanal "+
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb "+
                "WHERE cow.Usar = 1 %s "+
                "ORDER BY un.FechaGMT DESC "+
                "LIMIT %d OFFSET %d";

        // Fills the %s slot in the query; left empty, it adds nothing to the WHERE clause.
        String match ="";

        if (cadenaBusqueda != null && !cadenaBusqueda.equalsIgnoreCase("")) {
            match = "AND un.Titulo MATCH ?";
            // Each space becomes "* NEAR " and a final "*" is appended, so "gol river" is sent as
            // "gol* NEAR river*".
            String cadenaBusquedaModificada = cadenaBusqueda.replace(" ", "* NEAR ");
            cadenaBusquedaModificada = cadenaBusquedaModificada +"*";
            // Only the slot, limit and offset are formatted in; the search term goes through the ?
            // placeholder below.
            query= String.format( Locale.getDefault(), query, match, top, offset);

            retVal= getNoticiasGenerico( query, new String[] { cadenaBusquedaModificada });
        } else{
            // Without a search the query has no placeholder, so no arguments are passed.
            retVal = getNoticiasGenerico(String.format(Locale.getDefault(), query, match, top, offset));
        }
        // retVal may be null here, because getNoticiasGenerico returns null for an empty page.
        return retVal;
    }

    /**
     * Returns favorites from every channel, including ones whose Usar is 0, since the query has no
     * Usar condition.
     */
    public static List<Noticia> getNoticiasFavoritas(int top, int offset) {
        String query = String.format( Locale.getDefault(), "SELECT un.ROWID AS ID, un.FechaGMT, un.IdCanal, un.Titulo, un.Subtitulo, un.Link, cow.idTipo, ow.Nombre, ow.Pais, " +
                "un.Favorito, un.LeerDespues, un.Leido, un.ImagenURL, un.Imagen FROM Noticias un "+
                "JOIN CanalesOrigenesWeb cow ON cow.Id = un.IdCanal "+
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb "+
                "WHERE Favorito <> 0 " +
                "ORDER BY un.FechaGMT DESC " +
                "LIMIT %d OFFSET %d", top, offset );
        return getNoticiasGenerico( query );
    }

    /**
     * Returns read-later items from every channel. Sorting on un.Leido first puts unread items (0)
     * before read ones (1), and each group is ordered newest first.
     */
    public static List<Noticia> getNoticiasLeerDespues(int top, int offset) {
        String query = String.format( Locale.getDefault(), "SELECT un.ROWID AS ID, un.FechaGMT, un.IdCanal, un.Titulo, un.Subtitulo, un.Link, cow.idTipo, ow.Nombre, ow.Pais, " +
                "un.Favorito, un.LeerDespues, un.Leido, un.ImagenURL, un.Imagen FROM Noticias un "+
                "JOIN CanalesOrigenesWeb cow ON cow.Id = un.IdCanal "+
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb "+
                "WHERE LeerDespues <> 0 " +
                "ORDER BY un.Leido,un.FechaGMT DESC " +
                "LIMIT %d OFFSET %d", top, offset );
        return getNoticiasGenerico( query );
    }

    /**
     * This overload is for queries with no ? placeholders.
     */
    private static ArrayList<Noticia> getNoticiasGenerico( String query ) {
        return getNoticiasGenerico(query,null);
    }
    /**
     * The query must return every column read below, with the row id aliased as ID; the result is
     * null rather than an empty list when there are no rows.
     */
    private static ArrayList<Noticia> getNoticiasGenerico( String query, String[] parametros ) {
        ArrayList<Noticia> retVal= null;
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        Cursor cursor = db.rawQuery(query,parametros);

        if (cursor.getCount() > 0){
            retVal = new ArrayList<>();
        }
        // The do/while after moveToFirst visits every row once, the first included.
        if ( cursor.moveToFirst() ) {
            do {
                Noticia noticia = new Noticia();
                noticia.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                noticia.setIdCanal(cursor.getInt(cursor.getColumnIndex("IdCanal")));
                noticia.setTitulo(cursor.getString(cursor.getColumnIndex("Titulo")));
                noticia.setSubtitulo(cursor.getString(cursor.getColumnIndex("Subtitulo")));
                noticia.setURL(cursor.getString(cursor.getColumnIndex("Link")));
                noticia.setTipo(cursor.getInt(cursor.getColumnIndex("IdTipo")));
                noticia.setFuente(cursor.getString(cursor.getColumnIndex("Nombre")));
                noticia.setPais(cursor.getString(cursor.getColumnIndex("Pais")));
                noticia.setFecha(DateHelper.longToDate(cursor.getLong(cursor.getColumnIndex("FechaGMT"))));
                noticia.setLeido(cursor.getInt(cursor.getColumnIndex("Leido")) == 1);
                noticia.setLeerDespues(cursor.getInt(cursor.getColumnIndex("LeerDespues")) == 1);
                noticia.setFavorito(cursor.getInt(cursor.getColumnIndex("Favorito")) == 1);
                noticia.setImagenURL( cursor.getString(cursor.getColumnIndex("ImagenURL")));
                noticia.setImagen( cursor.getBlob(cursor.getColumnIndex("Imagen")));

                retVal.add(noticia);
            } while (cursor.moveToNext());
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return retVal;
    }


    /**
     * Returns null when no row has this id or when the row's Imagen column holds NULL.
     */
    public static byte[] getImagenNoticia(Noticia noticia) {
        byte[] imagen = null;

        String query = String.format( Locale.getDefault(), "SELECT Imagen FROM Noticias WHERE rowid = %d ", noticia.getId());

        Cursor cursor = DataHelper.getInstance(_contexto).getGenericCursor(query);

        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            imagen = cursor.getBlob(cursor.getColumnIndex("Imagen"));
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return imagen;
    }

    /**
     * Overwrites the image link and the stored bytes together for the row with this id.
     */
    public static void actualizarImagen(byte[] imagen, String imageURL,Noticia noticia) {
        SQLiteDatabase db =  DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("ImagenURL",imageURL);
        nuevoRegistro.put("Imagen",imagen);
        db.update("Noticias", nuevoRegistro, String.format("rowid = %d", noticia.getId()), null);
    }


    // Borra las noticias anteriores a la fecha que no esten marcadas como favoritas ni para leer despues
    public static void borrarNoticias(long fechaDesdeGMT) {
        // The cutoff must use the same scale as DateHelper.dateToLong, since guardarNoticia stores
        // FechaGMT with it. With a cutoff of 1000, a row dated 999 with both marks 0 is deleted,
        // one dated 999 with Favorito 1 is kept, and one dated 1000 is kept.
        SQLiteDatabase db =  DataHelper.getInstance(_contexto).getDb();

        db.delete("Noticias",
                String.format("%s < %d AND %s != %d AND %s != %d",
                        "FechaGMT", fechaDesdeGMT,
                         "Favorito", 1,
                        "LeerDespues", 1), null);
    }


    /**
     * Returns true as soon as the table holds any row, whatever its date or its channel's Usar
     * flag.
     */
    public static boolean hayNoticiasActuales() {
        String query = "SELECT * FROM Noticias";

        Cursor cursor = DataHelper.getInstance(_contexto).getGenericCursor(query);
        boolean resultado= false;
        if (cursor.getCount() > 0){
            resultado= true;
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return resultado;
    }

}
