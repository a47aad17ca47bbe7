/*
 * Keeps the source table (OrigenesWeb) and the channel table (CanalesOrigenesWeb) in step with a
 * list of Fuente objects, each carrying one source and one of its channels. guardarFuentes saves
 * each item in its own transaction. A new source gets both rows inserted. A known source has its
 * row updated, and its channel is inserted or, when the incoming version is higher, updated.
 * Readers rebuild Fuente objects from a join of both tables, and actualizar changes only a
 * channel's Usar flag, which later saves copy forward.
 */
package ar.com.caldalia.prisma.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ar.com.caldalia.prisma.helpers.DataHelper;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Fuente;

import java.util.ArrayList;
import java.util.Locale;

/**
 *	Clase que se encarga de realizar las operaciones sobre la tabla CanalesOrigenesWeb
 *	Y las operaciones que se realizan desde la tabla OrigenesWebs relacionadas.
 */
public class DALFuentes {
    /**
     * Read once, when the class is first loaded, so the shared Contexto must already hold the
     * context by then; every method opens the database through DataHelper with it.
     */
    private static Context _contexto = Contexto.getInstance().get_Contexto();

    /**
     * An exception while writing one item rolls back only that item, because guardarFuente catches
     * it, and the loop goes on with the next.
     */
    public static void guardarFuentes(ArrayList<Fuente> listaFuente) {
        //Si existe hacer update, sino insertar en CanalesOrigenesWeb
        for (Fuente o: listaFuente) {
            guardarFuente(o);
        }
    }

    /**
     * The lookup runs before the transaction begins, and its result picks between the insert path
     * and the update path.
     */
    private static void guardarFuente(Fuente oFuente) {
        Fuente oFuenteDB = getFuente(oFuente.getIdFuente());
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();

        // Both table writes share this transaction, so an exception in either one discards the
        // other as well.
        db.beginTransaction();
        try
        {
            if( oFuenteDB == null) {
                //Insertar en OrigenesWeb
                insertarFuente(oFuente);
                //Insertar en CanalesOrigenesWeb
                insertarCanal(oFuente);

            } else {
                // Carries the stored source-level Usar onto the object, so actualizarFuente writes
                // back the kept value rather than the downloaded one.
                oFuente.setUsar(oFuenteDB.getUsar());

                actualizarFuente(oFuente);
                // Must run after actualizarFuente: guardarCanal may overwrite the object's Usar
                // with the channel's stored flag, which would otherwise also land in the source
                // row.
                guardarCanal(oFuente);

            }
            db.setTransactionSuccessful();
        }
        catch ( Exception e)
        {
            // The exception is not rethrown; since the transaction was never marked successful,
            // endTransaction discards this item's writes and the caller sees no error.
            return;
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the descriptive columns and both flags of the OrigenesWeb row with this id; an
     * unknown id updates nothing.
     */
    private static void actualizarFuente(Fuente oFuente){
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues regToUpdate = new ContentValues();

        regToUpdate.put("Nombre", oFuente.getNombre());
        regToUpdate.put("Pais", oFuente.getPais());
        regToUpdate.put("Region", oFuente.getRegion());
        regToUpdate.put("Usar", oFuente.getUsar());
        regToUpdate.put("Mostrar", oFuente.getMostrar());

        db.update("OrigenesWeb", regToUpdate ,"id=?", new String[]{ String.valueOf(oFuente.getIdFuente())});
    }

    /**
     * Guarda el canal en caso de que no exista o
     * de que exista y su version sea menor.
     *
     * @param oFuente
     */
    private static void guardarCanal(Fuente oFuente) {
        // Looks the channel up by its own id, which is separate from the source id that
        // guardarFuente used.
        Fuente oFuenteDB = getCanal( oFuente.getIdCanal());


        if( oFuenteDB == null) {
            insertarCanal(oFuente);

        } else if ( oFuenteDB.getVersion().compareTo(oFuente.getVersion()) < 0){
            // Versions are compared as strings: a stored "2" against an incoming "3" gives a
            // negative result and the channel is rewritten, while an equal or lower incoming
            // version leaves the row as it is. The stored Usar is copied first so the rewrite
            // keeps it.
            oFuente.setUsar(oFuenteDB.getUsar());
            actualizaCanal(oFuente);
        }
    }

    private static void actualizaCanal(Fuente oFuente) {
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues regToUpdate = new ContentValues();

        regToUpdate.put("Id", oFuente.getIdCanal());
        regToUpdate.put("IdOrigenWeb", oFuente.getIdFuente());
        regToUpdate.put("IdTipo", oFuente.getIdTipo());
        regToUpdate.put("Idioma", oFuente.getIdioma() );
        regToUpdate.put("Link", oFuente.getLink());
        // Keeps the user's choice, which guardarCanal copied from the stored channel.
        regToUpdate.put("Usar", oFuente.getUsar());
        regToUpdate.put("Encoding", oFuente.getEncoding());
        regToUpdate.put("Version", oFuente.getVersion() );
        db.update("CanalesOrigenesWeb", regToUpdate ,"Id=?", new String[]{String.valueOf(oFuente.getIdCanal())});
    }


    /**
     * Used both for brand-new sources and for new channels of known sources; the Usar column
     * always comes from usarPorDefault, never from the object.
     */
    private static void insertarCanal(Fuente oFuente) {
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();

        nuevoRegistro.put("Id", oFuente.getIdCanal());
        nuevoRegistro.put("IdOrigenWeb", oFuente.getIdFuente());
        nuevoRegistro.put("IdTipo", oFuente.getIdTipo());
        nuevoRegistro.put("Idioma", oFuente.getIdioma() );
        nuevoRegistro.put("Link", oFuente.getLink());
        nuevoRegistro.put("Usar", usarPorDefault(oFuente));
        nuevoRegistro.put("Encoding", oFuente.getEncoding());
        nuevoRegistro.put("Version", oFuente.getVersion() );

        // The matching OrigenesWeb row must exist for getCanal and the list readers to return this
        // channel, since they use an inner join.
        db.insert("CanalesOrigenesWeb", null, nuevoRegistro);

    }

    /**
     * Only channel ids 6, 10 and 33 start with Usar true; every other new channel stays off until
     * actualizar sets it.
     */
    private static boolean usarPorDefault( Fuente oFuente ){

        return ((oFuente.getIdCanal() ==  6) ||
                (oFuente.getIdCanal() ==  10) ||
                (oFuente.getIdCanal() ==  33)
                );

    }

	/**
	 * Always stores Usar as true for the new source and writes nothing to CanalesOrigenesWeb,
	 * which is why guardarFuente follows it with insertarCanal.
	 */
	public static void insertarFuente(Fuente oFuente) {
        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues nuevoRegistro = new ContentValues();

        nuevoRegistro.put("id", oFuente.getIdFuente());
        nuevoRegistro.put("Nombre", oFuente.getNombre());
        nuevoRegistro.put("Pais",  oFuente.getPais());
        nuevoRegistro.put("Region", oFuente.getRegion());
        nuevoRegistro.put("Usar", true);
        nuevoRegistro.put("Mostrar", oFuente.getMostrar());

        db.insert("OrigenesWeb", null, nuevoRegistro);
    }

    /**
     * Retorna los datos del canal.
     *
     * @param idCanal hace referencia al Id de un canal.
     * @return oFuente
     */
    private static Fuente getCanal(int idCanal) {
        Fuente oFuente= null;
        // The inner join drops a channel whose source row is missing, so such a channel is
        // reported as absent and guardarCanal would try to insert it.
        String query = String.format( Locale.getDefault(), "SELECT cow.Id, cow.IdOrigenWeb, cow.IdTipo, cow.Idioma, cow.Link, cow.Usar, cow.Encoding, cow.version, " +
                "ow.Mostrar, ow.Nombre, ow.Pais, ow.Region " +
                "FROM CanalesOrigenesWeb cow " +
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb " +
                "WHERE cow.Id = %d", idCanal );
        Cursor  cursor = DataHelper.getInstance(_contexto).getGenericCursor(query);
        // The object is created only when a row exists, and moveToFirst succeeds in exactly those
        // cases, so the setters below never run on null.
        if (cursor.getCount() > 0){
            oFuente= new Fuente();
        }
        if (cursor.moveToFirst()) {
            oFuente.setEncoding(cursor.getString(cursor.getColumnIndex("Encoding")));
            oFuente.setIdCanal( cursor.getInt(cursor.getColumnIndex("Id")));
            oFuente.setIdFuente( cursor.getInt(cursor.getColumnIndex("IdOrigenWeb")));
            oFuente.setIdioma( cursor.getString(cursor.getColumnIndex("Idioma")));
            oFuente.setIdTipo(cursor.getInt(cursor.getColumnIndex("IdTipo")));
            oFuente.setLink(cursor.getString(cursor.getColumnIndex("Link")));
            oFuente.setMostrar(cursor.getInt(cursor.getColumnIndex("Mostrar")));
            oFuente.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
            oFuente.setPais(cursor.getString(cursor.getColumnIndex("Pais")));
            oFuente.setRegion(cursor.getString(cursor.getColumnIndex("Region")));
            oFuente.setUsar( cursor.getInt(cursor.getColumnIndex("Usar")));
            oFuente.setVersion( cursor.getString(cursor.getColumnIndex("Version")));

        }
        if ((cursor != null) && (!cursor.isClosed())){
            cursor.close();
        }

        return oFuente;
    }

    /**
     * Returns only channels whose Usar is 1, each joined to its source; the result is null rather
     * than an empty list when none match.
     */
    public static ArrayList<Fuente> getCanalesAUsar() {
		String query = String.format( Locale.getDefault(), "SELECT cow.Id, cow.IdOrigenWeb, cow.IdTipo, cow.Idioma, cow.Link, cow.Usar, cow.Encoding, cow.version, " +
                "ow.Mostrar, ow.Nombre, ow.Pais, ow.Region " +
                "FROM CanalesOrigenesWeb cow " +
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb "+
                "WHERE cow.Usar = 1" );
        return getCanalesGenericos(query);
    }

    /**
     * Returns all channels regardless of Usar; the result is null when no channel has a matching
     * source row.
     */
    public static ArrayList<Fuente> getCanales() {
        String query = String.format( Locale.getDefault(), "SELECT cow.Id, cow.IdOrigenWeb, cow.IdTipo, cow.Idioma, cow.Link, cow.Usar, cow.Encoding, cow.version, " +
                "ow.Mostrar, ow.Nombre, ow.Pais, ow.Region " +
                "FROM CanalesOrigenesWeb cow " +
                "JOIN OrigenesWeb ow ON ow.Id = cow.IdOrigenWeb" );
        return getCanalesGenericos(query);
    }

    /**
     * This is the shared row mapper for both channel queries, so each query must select every
     * column read below. Neither caller has an ORDER BY, so the list order is not specified.
     */
    private static ArrayList<Fuente> getCanalesGenericos(String query) {
        ArrayList<Fuente> listaFuentes= null;
        Cursor  cursor = DataHelper.getInstance(_contexto).getGenericCursor(query);
        // The list is created only when rows exist, and the loop body runs only then, so an empty
        // result gives null.
        if (cursor.getCount() > 0){
            listaFuentes= new ArrayList<>();
        }
        while (cursor.moveToNext()) {
            Fuente oFuente= new Fuente();
            oFuente.setEncoding(cursor.getString(cursor.getColumnIndex("Encoding")));
            oFuente.setIdCanal( cursor.getInt(cursor.getColumnIndex("Id")));
            oFuente.setIdFuente( cursor.getInt(cursor.getColumnIndex("IdOrigenWeb")));
            oFuente.setIdioma( cursor.getString(cursor.getColumnIndex("Idioma")));
            oFuente.setIdTipo(cursor.getInt(cursor.getColumnIndex("IdTipo")));
            oFuente.setLink(cursor.getString(cursor.getColumnIndex("Link")));
            oFuente.setMostrar(cursor.getInt(cursor.getColumnIndex("Mostrar")));
            oFuente.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
            oFuente.setPais(cursor.getString(cursor.getColumnIndex("Pais")));
            oFuente.setRegion(cursor.getString(cursor.getColumnIndex("Region")));
            oFuente.setUsar( cursor.getInt(cursor.getColumnIndex("Usar")));
            oFuente.setVersion( cursor.getString(cursor.getColumnIndex("Version")));

            listaFuentes.add(oFuente);
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return listaFuentes;
    }

    /**
     * Reads only the OrigenesWeb row, so the channel fields stay at their Fuente defaults. The
     * result is null for an unknown id, which guardarFuente takes to mean a new source.
     */
    private static Fuente getFuente( int idFuente ) {
        Fuente retVal = null;
        String query = String.format( Locale.getDefault(), "SELECT Id, Nombre, Pais, Region, Usar, Mostrar FROM OrigenesWeb WHERE Id = %d", idFuente );
        Cursor  cursor = DataHelper.getInstance(_contexto).getGenericCursor(query);
        if (cursor.getCount() > 0){
            retVal = new Fuente();
        }
        if (cursor.moveToFirst())
        {
            retVal.setIdFuente(idFuente);
            retVal.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
            retVal.setPais(cursor.getString(cursor.getColumnIndex("Pais")));
            retVal.setRegion(cursor.getString(cursor.getColumnIndex("Region")));
            retVal.setUsar(cursor.getInt(cursor.getColumnIndex("Usar")));
            retVal.setMostrar(cursor.getInt(cursor.getColumnIndex("Mostrar")));
        }
        if ((cursor != null) && (!cursor.isClosed()))
        {
            cursor.close();
        }
        return retVal;
    }


    /**
     * Changes only the Usar flag of the channel with this IdCanal, leaving the source row
     * untouched; later updates by guardarCanal copy this value forward.
     */
    public static void actualizar(Fuente fuente) {

        SQLiteDatabase db = DataHelper.getInstance(_contexto).getDb();
        ContentValues updateRegistro = new ContentValues();

        updateRegistro.put("Usar", fuente.getUsar() );

        db.update("CanalesOrigenesWeb", updateRegistro, String.format("Id = %d",fuente.getIdCanal()),null);

    }

}
