/*
 * Shows the stored routes from PodometroDBAdapter in a ListView and lets the user filter, sort,
 * export, open or delete them. Three QuickAction popups, opened by the layout's button handlers,
 * drive the list. The filter popup picks one of three query methods and records the choice in
 * filtrado, and the sort popup reruns the recorded query with a new order code. The third popup
 * exports or deletes everything. Each reload builds a fresh cursor and SimpleCursorAdapter on the
 * same open database adapter. Tapping a row opens ResumeActivity, and a long press offers deletion
 * of that one route.
 */
package com.garmevo.pedometerplus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.EnviarGoogleDocs;
import com.garmevo.pedometerplus.util.Utilidades;
import com.garmevo.quickActions.ActionItem;
import com.garmevo.quickActions.QuickAction;

/**
 * Screen listing stored routes. The list shows one range at a time (week, month or all), kept in
 * filtrado so that re-sorting and refreshing keep the same range.
 */
public class HistorialActivity extends BaseActivity {
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog; both must use this same constant.
	 */
	private static final int DIALOG_DELETE_ALL = 0;
	/**
	 * Context menu item id. onContextItemSelected handles only this value and passes any other to
	 * super.
	 */
	private static final int DELETE = Menu.FIRST + 1;

	/**
	 * Opened in onCreate and closed in onDestroy. Every query and delete in this class goes
	 * through this one instance.
	 */
	private PodometroDBAdapter dbAdapter_;  
	
	private ListView listaRutas;
	
	/**
	 * quickAction filters, quickActionOrdenar sorts, and quickActionExportar holds export and
	 * delete-all. All three are built in onCreate and shown by botonList, botonOrdenar and
	 * botonExportar.
	 */
	private QuickAction quickAction, quickActionExportar, quickActionOrdenar;
	
	/**
	 * Holds exactly "Semana", "Mes" or "Todas". The sort handler compares against these literals
	 * and reloads nothing for any other value.
	 */
	private String filtrado = "Semana";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, which depend on this
		// layout being inflated.
		setContentView(R.layout.historial);
		setTitle(R.string.navigation_history);
		// Looked up before any query runs, since each rellenaLista method sets its adapter on this
		// view.
		listaRutas = (ListView) findViewById(R.id.listaRutas);
		
		FlurryAgent.onStartSession(this);
		
		dbAdapter_ = new PodometroDBAdapter(this);
		// The adapter stays open for the whole life of the activity and is closed in onDestroy.
		// Every cursor built below needs it open.
		dbAdapter_.open();
		
		// Applies the RGBA_8888 window format straight away. The system also calls this method
		// itself when the window attaches.
		onAttachedToWindow();
		setupToolbar();
		
		/* Orden de la lista: 1 = por pasos, 2 = por nombre, 3 = por fecha */
		rellenaListaUltimaSemana(3);
		// Start state is last week sorted by date (3). filtrado must agree with the query just
		// run.
		filtrado = "Semana";
		
        // Registration makes a long press on a row call onCreateContextMenu, which adds the single
        // delete entry.
        registerForContextMenu(listaRutas);
        listaRutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// ListView has no onListItemClick of its own, so this listener forwards each tap,
				// with the same position and row id, to the method of that name below.
				onListItemClick(listaRutas, v, position, id);
			}
        });
        
        
		/* Creación de los menús para seleccionar los ejercicios mostrados y para ordenar lista */
        
        /* ACTION ITEM FILTRAR */
        ActionItem itemSemana 	= new ActionItem(1, getString(R.string.ultimaSemana));
        ActionItem itemMes 	= new ActionItem(1, getString(R.string.ultimoMes));
        ActionItem itemTodas 	= new ActionItem(1, getString(R.string.todas));        
        
        // Filter popup. Items keep insertion order, so positions 0, 1 and 2 are week, month and
        // all. Every item shares action id 1, so the handler dispatches on pos, not on actionId.
        quickAction = new QuickAction(this, LinearLayout.VERTICAL);
        
        quickAction.addActionItem(itemSemana);
        quickAction.addActionItem(itemMes);
        quickAction.addActionItem(itemTodas);
        
        
        //setup the action item click listener
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			// Changing the range always resets the order to by date (3).
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				/* On click Semana */
				if(pos==0)
				{
					rellenaListaUltimaSemana(3);
					filtrado = "Semana";
				}
				
				/* On click Mes */
				if(pos==1)
				{
					// Example: choosing last month runs rellenaListaUltimoMes(3) and stores "Mes".
					// A later sort by name then calls rellenaListaUltimoMes(2).
					rellenaListaUltimoMes(3);
					filtrado = "Mes";
				}
				
				/* On click Todas */
				if(pos==2)
				{
					// No date limit applies on this path, so every stored route is listed.
					rellenaLista(3);
					filtrado = "Todas";
				}
			}					
        });        
        
        /* ACTION ITEM ORDENAR */
        ActionItem itemPorPasos 	= new ActionItem(1, getString(R.string.por_n_pasos));
        // Labels are read with getString here, so the popup shows them in the locale that was in
        // effect at onCreate.
        ActionItem itemPorNombre 	= new ActionItem(1, getString(R.string.por_nombre));
        ActionItem itemPorFecha 	= new ActionItem(1, getString(R.string.por_fecha));        
        
        // Sort popup. Position 0 maps to orderBy 1 (steps), 1 to 2 (name) and 2 to 3 (date),
        // matching the codes listed above rellenaListaUltimaSemana.
        quickActionOrdenar = new QuickAction(this, LinearLayout.VERTICAL);
        
        quickActionOrdenar.addActionItem(itemPorPasos);
        quickActionOrdenar.addActionItem(itemPorNombre);
        quickActionOrdenar.addActionItem(itemPorFecha);
        
        
        //setup the action item click listener
        quickActionOrdenar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			// Re-runs the query for the current range with the chosen order, so sorting never
			// widens or narrows the list.
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				/* On click Por pasos */
				if(pos==0)
				{
					// Hay que comprobar si se ha filtrado antes las rutas para saber qué función llamar para ordenar
					if(filtrado.equals("Todas"))
						rellenaLista(1);
					else if(filtrado.equals("Mes"))
						rellenaListaUltimoMes(1);
					else if(filtrado.equals("Semana"))
						rellenaListaUltimaSemana(1);
				}

				/* On click Por nombre */
				if(pos==1)
				{
					// Hay que comprobar si se ha filtrado antes las rutas para saber qué función llamar para ordenar
					if(filtrado.equals("Todas"))
						rellenaLista(2);
					else if(filtrado.equals("Mes"))
						rellenaListaUltimoMes(2);
					else if(filtrado.equals("Semana"))
						rellenaListaUltimaSemana(2);
				}
				
				/* On click Por fecha */
				if(pos==2)
				{
					// Hay que comprobar si se ha filtrado antes las rutas para saber qué función llamar para ordenar
					if(filtrado.equals("Todas"))
						rellenaLista(3);
					else if(filtrado.equals("Mes"))
						rellenaListaUltimoMes(3);
					else if(filtrado.equals("Semana"))
						rellenaListaUltimaSemana(3);
				}

			}				
        });         


        /* ACTION ITEM BORRAR / ENVIAR A DOCS */

        ActionItem itemExportar 	= new ActionItem(1, getString(R.string.enviar_a_google_docs), getResources().getDrawable(R.drawable.icon_export));
        // This item has action id 2, but the handler below still decides by position.
        ActionItem itemBorrarTodas 	= new ActionItem(2, getString(R.string.eliminar_todas), getResources().getDrawable(R.drawable.icon_trash));        
        
        // Items are added with export at position 0 and delete-all at position 1, matching the
        // checks in the handler below.
        quickActionExportar = new QuickAction(this, LinearLayout.VERTICAL);
        
        quickActionExportar.addActionItem(itemExportar);
        quickActionExportar.addActionItem(itemBorrarTodas);
        
        //setup the action item click listener
        quickActionExportar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				// Every position other than 0 opens the delete-all confirmation. An extra item
				// added to this popup would also land there.
				if(pos==0) // Exportar
				{   
                    // With no network only a toast is shown, and the export activity is not
                    // started.
                    if (!Utilidades.isNetworkAvailable(getApplicationContext()))
                    {
                    	// The network check runs at tap time, so connectivity is tested again on
                    	// each choice.
                    	Toast.makeText(getApplicationContext(), R.string.sin_conexion_internet, Toast.LENGTH_SHORT).show();
                    } else
                    {
                    	FlurryAgent.logEvent("Envío a Google Drive");
    					
    					// No extras are attached to this intent.
    					Intent i = new Intent(getApplicationContext(), EnviarGoogleDocs.class);
    					startActivity(i);                    
                    }
					

				}
				else // Borrar
					showDialog(DIALOG_DELETE_ALL);
			}				
        });           
        
	}
	
	
	/**
	 * Loads all routes. This method and the two below differ only in which query they run; the
	 * column-to-view mapping must stay identical in all three.
	 */
	private void rellenaLista(int orderBy) {
				
		/* Initialize the ListAdapter using an Adapter that maps the 
		 * results of a Cursor onto Views defined in a layout file */
		
        Cursor cursorRutas = dbAdapter_.obtieneRutasTodas(orderBy);   
        // The activity deactivates, requeries and finally closes a managed cursor along with its
        // own lifecycle. Each reload registers a new cursor, and earlier ones remain managed until
        // the activity ends.
        startManagingCursor(cursorRutas); 
        
        /* Coge los valores almacenados en la base de datos*/ 
        String[] from = new String[] { "nombre", "tipoEjercicio", "pasos", "distancia", "unidadesDistancia", "fecha"};

        /* Los redirigen a los campos indicados del XML */ 
        int[] to = new int[] { R.id.tituloRuta, R.id.iconoTipoRuta, R.id.numPasosRuta, R.id.distanciaRuta, R.id.distanciaUnidades, R.id.fechaRuta};

        // Enviar los valores (cursor) y el XML al ListAdapter.
        SimpleCursorAdapter rutas = 
        	new MySimpleCursorAdapter (this, R.layout.rutas_fila, cursorRutas, from, to);
        // from and to are paired by index. "tipoEjercicio" goes to the ImageView iconoTipoRuta and
        // is drawn by MySimpleCursorAdapter.setViewImage, and the other columns go to text views.
        listaRutas.setAdapter(rutas);		
	}
	
	
	
	/**
	 * Same as rellenaLista, restricted to the last month.
	 */
	private void rellenaListaUltimoMes(int orderBy) {
				
		/* Initialize the ListAdapter using an Adapter that maps the 
		 * results of a Cursor onto Views defined in a layout file */
		
        Cursor cursorRutas = dbAdapter_.obtieneRutasUltimoMes(orderBy);   
        startManagingCursor(cursorRutas); 
        
        /* Coge los valores almacenados en la base de datos*/ 
        String[] from = new String[] { "nombre", "tipoEjercicio", "pasos", "distancia", "unidadesDistancia", "fecha"};

        /* Los redirigen a los campos indicados del XML */ 
        int[] to = new int[] { R.id.tituloRuta, R.id.iconoTipoRuta, R.id.numPasosRuta, R.id.distanciaRuta, R.id.distanciaUnidades, R.id.fechaRuta};

        // Enviar los valores (cursor) y el XML al ListAdapter.
        SimpleCursorAdapter rutas = 
        	new MySimpleCursorAdapter (this, R.layout.rutas_fila, cursorRutas, from, to);
        listaRutas.setAdapter(rutas);		
	}
	
	
	/**
	 * Same as rellenaLista, restricted to the last week.
	 */
	private void rellenaListaUltimaSemana(int orderBy) {
		
		/* Initialize the ListAdapter using an Adapter that maps the 
		 * results of a Cursor onto Views defined in a layout file */
		
        Cursor cursorRutas = dbAdapter_.obtieneRutasUltimaSemana(orderBy);   
        // This is also the reload used after a delete-all, which eliminaTodas runs through this
        // method.
        startManagingCursor(cursorRutas); 
        
        /* Coge los valores almacenados en la base de datos*/ 
        String[] from = new String[] { "nombre", "tipoEjercicio", "pasos", "distancia", "unidadesDistancia", "fecha"};

        /* Los redirigen a los campos indicados del XML */ 
        int[] to = new int[] { R.id.tituloRuta, R.id.iconoTipoRuta, R.id.numPasosRuta, R.id.distanciaRuta, R.id.distanciaUnidades, R.id.fechaRuta};

        // Enviar los valores (cursor) y el XML al ListAdapter.
        
        SimpleCursorAdapter rutas = new MySimpleCursorAdapter (this, R.layout.rutas_fila, cursorRutas, from, to);
        // Setting a new adapter rebuilds every row from the new cursor, so the list returns to the
        // top after each filter, sort or delete.
        listaRutas.setAdapter(rutas);		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The long-press menu has a single entry, delete this route.
	    menu.add(Menu.NONE, DELETE, Menu.NONE, R.string.eliminarRuta);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Only the DELETE id is handled. The item's menu info is the AdapterContextMenuInfo
	    // created for the long-pressed row.
	    switch (item.getItemId()) {
	        
	        case DELETE:
	        	
	            // info.id is the adapter row id, which SimpleCursorAdapter takes from the cursor's
	            // _id column. It is therefore the route's database id.
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            
	            /* Se borra la ruta correspondiente y se actualice la lista */
	            if(dbAdapter_.borraRuta(info.id))
	            	/* Se muestra en un mensaje en la parte inferior */
	            	Toast.makeText(getApplicationContext(), R.string.ruta_eliminada_correctamente, Toast.LENGTH_SHORT).show();
	            
	            /* Actualiza la lista de rutas */
	            if(filtrado.equals("Mes"))
	            	rellenaListaUltimoMes(3);
	            else if(filtrado.equals("Semana"))
	            	rellenaListaUltimaSemana(3);
	            else
	            	rellenaLista(3);
	            
	            // The list is reloaded whether or not the delete succeeded. It keeps the current
	            // range and resets the order to by date.
	            return true;
	    }

	    // Items not handled above go to the superclass, which decides the return value.
	    return super.onContextItemSelected(item);
	}

	
	
	
	/* Cuando se hace click sobre una ruta, se muestra un resumen de lo que realizó durante la ruta */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The id is the route's _id row id, sent as a long under "idRuta", so the receiver must
		// read it as a long.
		Intent i = new Intent(this, ResumeActivity.class);
		/* Se le pasa el id de la ruta en la base de datos y se mostrarán los datos obtenidos desde ella */
		i.putExtra("idRuta", id);
		
		// ResumeActivity opens on top of this list. On return, the managed cursor is requeried, so
		// the list reflects any change while keeping the same range and order.
		startActivity(i);	
	}

	
	
	/* Muestra el diálogo para borrar todas las rutas (ejercicios) */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only DIALOG_DELETE_ALL builds a dialog; any other id returns null. The activity creates
		// the dialog once and reuses it on later showDialog calls.
		switch(id) 
		{
		
			case DIALOG_DELETE_ALL:	
				// Only the first showDialog(DIALOG_DELETE_ALL) reaches here. Later calls show the
				// same dialog, so its text and buttons are fixed when it is first built.
				return new AlertDialog.Builder(this)
					.setTitle(R.string.eliminar_todas_dialog)
					.setMessage(R.string.seguro_eliminar_todas)
					.setPositiveButton(R.string.aceptar,
								new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										
										// eliminaTodas runs only on the positive button. The
										// negative button and a back press dismiss the dialog with
										// no change.
										eliminaTodas();
									}
								})
								
					.setNegativeButton(R.string.cancelar,
								new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// Do nothing.
									}
								})
					.create();


		}
		return null;
	}
	
	
	/* Borra todas las rutas de la base de datos */
	private void eliminaTodas()
	{
		// After deleting everything, the list is reloaded for the last week sorted by date.
		dbAdapter_.borraTodasRutas();
		/* Actualiza la lista de rutas */
		rellenaListaUltimaSemana(3);
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Managed cursors are closed by the activity itself. The adapter is closed here, after
		// super.
		super.onDestroy();
		
		// Se cierra la base de datos si estaba abierta.		
		if(dbAdapter_!= null)
			dbAdapter_.close();
	}    
	
	
	
	private void setupToolbar() {
		ActionBar actionBar = initActionBar();
		// The menu icon replaces the usual up arrow, and onOptionsItemSelected opens the drawer
		// for it instead of navigating up.
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected int getSelectedItemId() {
		return R.id.nav_history;
	}
	
	@Override
	public boolean providesActivityToolbar() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button opens the navigation drawer.
		if (item.getItemId() == android.R.id.home) {
			openNavDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/** 
	 * Cierra la actividad actual. 
	 */
	public void botonHome(View v) 
	{
		// Public and taking a View, so the layout's android:onClick can call it. finish ends only
		// this activity.
		finish();
	}      
	
	
	/**
	 * Binds the "tipoEjercicio" column to the row icon; it is the only ImageView in the mapping.
	 * The value "1" shows categ1, and any other string shows categ2.
	 */
	class MySimpleCursorAdapter extends SimpleCursorAdapter {

	    /**
	     * Passes its arguments straight to SimpleCursorAdapter. Only the image binding below is
	     * changed.
	     */
	    public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
	        super(context, layout, c, from, to);
	    }

	    /**
	     * SimpleCursorAdapter calls setViewImage for each bound ImageView, passing the column
	     * value as a string. Example: tipoEjercicio 1 arrives as "1" and shows categ1, while 2
	     * arrives as "2" and shows categ2.
	     */
	    @Override
	    public void setViewImage(ImageView v, String value) {
	        /* Asigna el icono correspondiente al valor obtenido (dependiendo del tipo de ejercicio) */
	    	if(value.equals("1"))
	    		v.setImageResource(R.drawable.categ1);
	    	else
	    		v.setImageResource(R.drawable.categ2);
	    }
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Closes the analytics session opened in onCreate.
		FlurryAgent.onEndSession(this);
	}
	
	
	
    /**
     * Called from the layout's onClick, which requires a public method taking a View. The popup is
     * anchored to the pressed view.
     */
    public void botonList(View v) 
    {
    	// quickAction is built in onCreate, so this relies on onCreate having finished. show
    	// anchors the popup at v.
    	quickAction.show(v);
    }
    
    public void botonOrdenar(View v) 
    {
    	// Sorting applies to whichever range filtrado currently holds.
    	quickActionOrdenar.show(v);
    }    

    public void botonExportar(View v) 
    {
    	quickActionExportar.show(v);
    }
    
    
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // This runs both from onCreate and from the system. Setting the same format a second time
        // leaves the window unchanged.
        Window window = getWindow();

        // Eliminar el Dithering (para evitar bandas de color en el degradado del fondo).
        window.setFormat(PixelFormat.RGBA_8888);
    }
	
}
