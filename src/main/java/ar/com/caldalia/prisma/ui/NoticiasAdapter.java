package ar.com.caldalia.prisma.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.business.BusinessNoticias;
import ar.com.caldalia.prisma.helpers.DownloadImageTask;
import ar.com.caldalia.prisma.helpers.FontHelper;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.util.Collection;
import java.util.List;

/**
 * Loads results page by page on a worker thread and appends each page through a Handler on the
 * thread that built the adapter.
 */
public class NoticiasAdapter extends ArrayAdapter<Noticia> {
	/**
	 * Set by the handler from each fetch's message. first says whether more pages remain, second
	 * holds the page items.
	 */
	private Pair<Boolean, List<Noticia>> listaPairNoticias;
	/**
	 * Type 2 turns on the read/unread headers in getView.
	 */
	private int TIPO_RESULTADO = 0;
	private String CADENA_DE_BUSQUEDA = "";
	private boolean masPaginas = true;
	private PrismaFragment frg;
	/**
	 * Counts the searches started; a page fetched for an earlier one is dropped.
	 */
	private int busqueda = 0;
	/**
	 * Set while a page is fetched, so drawing the last row again starts no second fetch.
	 */
	private boolean buscando = false;

	/**
	 * Clears the items and the last result so the next fetch starts again from page 1 (count 0
	 * gives page 1).
	 */
	public void buscar (String CadenaBusqueda){
		CADENA_DE_BUSQUEDA = CadenaBusqueda;
		this.busqueda++;
		this.masPaginas = true;
		this.listaPairNoticias = null;
		this.clear();
		//prendo
		if (this.frg != null)
			this.frg.prenderProgress();
		buscarNoticias();
	}

	public void reset (){
		buscar("");
	}

	public void eliminar (Noticia noticia){
		this.remove(noticia);
		this.notifyDataSetChanged();
	}

	public NoticiasAdapter(Context context, int textViewResourceId,
			List<Noticia> objects, int tipoResultado, PrismaFragment frg) {
		this(context, textViewResourceId, objects, tipoResultado, true, frg);
	}

	/*
	 * intenta cargar las noticias si buscar es true
	 */
	public NoticiasAdapter(Context context, int textViewResourceId,
							List<Noticia> objects, int tipoResultado, boolean buscar, PrismaFragment frg) {
		super(context, textViewResourceId, objects);
		this.frg = frg;
		this.CADENA_DE_BUSQUEDA = "";
		this.TIPO_RESULTADO = tipoResultado;
		/* lo prendo para que la primer pagina(la inicial), muestre progress...
		 * lo mantengo prendido hasta que termine de buscar las noticias.
		 *  lo apago cuando vuelve el handler... en el updateAdapter
		 * 
		 * El buscar es para que el hijo no busque por las muas..
		 * 
		 */
		if (this.frg != null)
			this.frg.prenderProgress();
		// With buscar false the adapter is built without fetching, and the progress stays on until
		// a later fetch returns.
		if (buscar)
			buscarNoticias (); 
	}

	//handler para actualizar el adapter... usado por el thread de mas abajo
	@SuppressLint("HandlerLeak")
	private Handler updateAdapter = new Handler(){
        // Field initializers run before the constructor body, so this handler exists before the
        // constructor's first fetch. It has no explicit Looper, so it is bound to the constructing
        // thread's looper.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
        	// A page of an earlier search is dropped: the fetch of the current one is still running.
        	if (msg.arg1 != busqueda)
        		return;
        	buscando = false;
        	listaPairNoticias = (Pair<Boolean, List<Noticia>>) msg.obj;
        	// A null result leaves the list as it is, but the progress is still turned off below.
        	if (listaPairNoticias != null){
        		masPaginas = listaPairNoticias.first;
        		// ArrayAdapter.addAll exists only from API 11, so older versions add items one at
        		// a time.
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        			for (Noticia noticia : listaPairNoticias.second)
        				NoticiasAdapter.this.add(noticia);
        		}else{
        			NoticiasAdapter.this.addAll(listaPairNoticias.second);
        		}
		    	notifyDataSetChanged();
        	}
        	if (frg != null)
        		frg.apagarProgress(); //apago el progress bar principal..
    		super.handleMessage(msg);
        }
	};	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Context mCtx = getContext();

		LayoutInflater vi = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		NoticiasViewHolder viewholder = new NoticiasViewHolder();
		// convertView is ignored and a new row is inflated on every call. Even positions use the
		// left layout, odd positions the right.
		if (position % 2 == 0) {
			v = vi.inflate(R.layout.item_noticiagenerica_izq, null);
			viewholder.esDerecha = false;
		}
		else
		{
			v = vi.inflate(R.layout.item_noticiagenerica_der, null);
			viewholder.esDerecha = true;
		}
		viewholder.colorNoticia = v.findViewById(R.id.vColorNoticia);

		viewholder.txtTitulo  = (TextView) v.findViewById(R.id.tvTituloNoticia);
		viewholder.txtTitulo.setTypeface(FontHelper.getFontNoticia());
		viewholder.txtFuente  = (TextView) v.findViewById(R.id.tvFuenteNoticia);
		viewholder.txtFuente.setTypeface(FontHelper.getFontNoticia());

		viewholder.ivFoto	   = (ImageView) v.findViewById(R.id.ivFoto);

		//defino el header de leido y no leido (titular), solo para leer despues
		if (TIPO_RESULTADO == FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES){
			// The first row always gets a header. After that, a header appears only where an
			// unread item is followed by a read one, so result order decides where headers show.
			if (position == 0){
				TextView txtHeader = (TextView) v.findViewById(R.id.tvHeader);
				txtHeader.setVisibility(View.VISIBLE);
				if (this.getItem(position).isLeido())
					txtHeader.setText(R.string.title_leido);
				else
					txtHeader.setText(R.string.title_noleido);
			}else {
				if (this.getItem(position).isLeido() && !this.getItem(position-1).isLeido()){
					TextView txtHeader = (TextView) v.findViewById(R.id.tvHeader);
					txtHeader.setVisibility(View.VISIBLE);
					txtHeader.setText(R.string.title_leido);
				}
			}
		}

		Noticia item = this.getItem(position);
		viewholder.colorNoticia.setBackgroundColor(NoticiaHelper.getColorNoticia(mCtx, item));
		viewholder.txtTitulo.setText(item.getTitulo());
		viewholder.txtFuente.setText(NoticiaHelper.getNoticiaFooter(mCtx, item));
		viewholder.ivFoto.setBackgroundColor(NoticiaHelper.getColorNoticia(mCtx, item));
		//ahora la imagen..
		if (item.getImagen() == null){
			viewholder.ivFoto.setImageResource(NoticiaHelper.getImagenDefaultNoticia(item));
			//si es configuracion de descarga.. solo descargo si bajar imagenes es true!
			if (ConfiguracionPrisma.isBajarImagenes()){
				if( viewholder.dImageTask != null// contiene un task ..
					&& viewholder.dImageTask.getStatus() != AsyncTask.Status.FINISHED){ //y no esta terminado...
					viewholder.dImageTask.cancel(true);
				}
				//crea una nueva descarga para esta img. no recicla... por la condicion de arriba.
				viewholder.dImageTask = new DownloadImageTask(viewholder.ivFoto, item);
				viewholder.dImageTask.execute();
			}
		}else{
			viewholder.ivFoto.setImageBitmap(BitmapFactory.decodeByteArray(item.getImagen(), 0, item.getImagen().length));
		}
		// While more pages remain, the last row is replaced by a progress row and the next page is
		// requested. masPaginas false stops this.
		if (this.getCount() == position +1 && this.masPaginas){
			vi = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_noticiagenerica_progress, null);
			viewholder.esProgress = true;
			if (!buscando)
				buscarNoticias ( ); 
		}
		v.setTag(viewholder);
		return v;
	}

	private void buscarNoticias (){
		buscando = true;
		// Read on the adapter's thread, which alone changes the items and the search.
		final int total = NoticiasAdapter.this.getCount();
		final int busquedaDelPedido = busqueda;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Pages are 1-based. With a page size of 10 and 20 items loaded, this asks for
				// 20/10+1 = 3.
				int pageToSearch = (total/NoticiaHelper.CANTIDAD_SET_NOTICIAS_POR_PAGINA) + 1;
				Pair<Boolean, List<Noticia>> pagina = BusinessNoticias.getNoticias (pageToSearch, TIPO_RESULTADO, CADENA_DE_BUSQUEDA);
				try {
					// Every page waits at least one second before it is posted.
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateAdapter.obtainMessage(0, busquedaDelPedido, 0, pagina).sendToTarget();
			}
		});
		t.start();
	}

	/**
	 * Stored as the row's tag.
	 */
	static class NoticiasViewHolder{
		boolean esDerecha;
		View colorNoticia;
		TextView txtTitulo;
		TextView txtFuente;
		ImageView ivFoto;
		DownloadImageTask dImageTask;
		boolean esProgress = false;
	}

}
