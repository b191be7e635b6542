package com.garmevo.mipodometro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.garmevo.pedometerplus.R;

import java.util.ArrayList;
import java.util.List;

public class MapaRuta extends MapActivity {
	MapView mapView;
	ArrayList<GeoPoint> listaPuntos = new ArrayList<GeoPoint>();
	Bundle extras;
	MyLocationOverlay myLocationOverlay;
	private MapController controlMapa = null;
	private List<Overlay> mapOverlays;
	private Projection projection;
	private boolean listaPuntosRellena = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa);

		// Se crea un MapView para mostrar los datos
		mapView = (MapView) findViewById(R.id.mapView);
		// Habilitamos la visualizacion de controles para hacer zoom
		mapView.setBuiltInZoomControls(true);
		controlMapa = mapView.getController();

		// Obtenemos la lista de puntos que hay que pintar, pero para ello debemos antes comprobar que existan.
		extras = getIntent().getExtras();
		// The route is drawn only for a present, non-empty "listaGeopoints" list; otherwise the
		// map just follows the GPS position.
		if (extras != null && getIntent().getParcelableArrayListExtra("listaGeopoints") != null
				&& !getIntent().getParcelableArrayListExtra("listaGeopoints").isEmpty()) {
			listaPuntosRellena = true;
			ArrayList<ParcelableGeoPoint> pointsExtra = getIntent().getParcelableArrayListExtra("listaGeopoints");
			for (ParcelableGeoPoint point : pointsExtra) {
				listaPuntos.add(point.getGeoPoint());
			}
		
			// Extraemos la capa sobre la que pintar y la proyeccion necesaria para el mapa
			mapOverlays = mapView.getOverlays();
			projection = mapView.getProjection();
			
			// Mas de 140 puntos: se une uno de cada 15.
			if (listaPuntos.size() > 140) { 
				// The bound size - 15 keeps i + 15 inside the list. With 150 points the segments
				// are 0-15 through 120-135, and points 136-149 are not joined.
				for (int i = 0; i < listaPuntos.size() - 15; i += 15) {
					mapOverlays.add(new MyOverlay(listaPuntos.get(i), listaPuntos.get(i + 15)));
				}
			}
			
			// Entre 51 y 140 puntos: se une uno de cada 6.
			else if (listaPuntos.size() > 50) { 
				// With 100 points the segments run from 0-6 to 90-96, and points 97-99 are not
				// joined.
				for (int i = 0; i < listaPuntos.size() - 6; i += 6) {
					mapOverlays.add(new MyOverlay(listaPuntos.get(i), listaPuntos.get(i + 6)));
				}

			}
			
			// Hasta 50 puntos: se unen todos los puntos consecutivos.
			else
				for (int i = 0; i < listaPuntos.size() - 1; i++) {
					mapOverlays.add(new MyOverlay(listaPuntos.get(i), listaPuntos.get(i+1)));
				}

		} 
		
		// Capa que muestra la posicion actual del GPS
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// Added after the route segments, so the position marker is drawn on top of them.
		mapView.getOverlays().add(myLocationOverlay);
		mapView.postInvalidate();			
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Pregunta si se esta visualizando el mapa de la ruta o el mapa normal del GPS.
		if (listaPuntosRellena && listaPuntos.size() != 1) {
			controlMapa = mapView.getController();
			
			int minLat = Integer.MAX_VALUE;
			int maxLat = Integer.MIN_VALUE;
			int minLon = Integer.MAX_VALUE;
			int maxLon = Integer.MIN_VALUE;
			
			for (GeoPoint item : listaPuntos) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();
				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				maxLon = Math.max(lon, maxLon);
				minLon = Math.min(lon, minLon);
			}
			
			// Spans are in microdegrees. minLat 40000000 and maxLat 40010000 give a 10000 span,
			// which is 0.01 degrees.
			controlMapa.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
			// The midpoint sums fit in an int, since E6 latitudes stay within 90000000 and
			// longitudes within 180000000 in magnitude.
			controlMapa.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		}
		else {
			// Activa la posicion del GPS; al recibir la primera posicion se centra el mapa en ella.
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					controlMapa.animateTo(myLocationOverlay.getMyLocation());
					controlMapa.setZoom(12);
				}
			});
			Toast.makeText(getApplicationContext(), R.string.no_existen_datos_mapa, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// El GPS se desactiva cuando se accede al mapa general (o sea, sin ruta).
		// Igual que en onResume, una ruta de un solo punto también lo activa.
		if (!listaPuntosRellena || listaPuntos.size() == 1) {
			myLocationOverlay.disableMyLocation();
		}
	}
	

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override.
		return false;
	}

	private class MyOverlay extends Overlay {
		// Punto 1 y Punto 2 del tramo de la ruta.
		private GeoPoint gp1;
		private GeoPoint gp2;

		public MyOverlay(GeoPoint gp1, GeoPoint gp2) {
			this.gp1 = gp1;
			this.gp2 = gp2;
		}

		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);

			Paint mPaint = new Paint();
			mPaint.setDither(true);
			mPaint.setColor(Color.DKGRAY);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(4);

			// Convierte las coordenadas de los puntos en coordenadas de pantalla
			Point p1 = new Point();
			Point p2 = new Point();
			Path path = new Path();
			projection.toPixels(gp1, p1);
			projection.toPixels(gp2, p2);

			// Dibuja el recorrido
			path.moveTo(p2.x, p2.y);
			path.lineTo(p1.x, p1.y);
			// Each overlay draws its own segment plus both end icons, so shared endpoints are
			// drawn twice.
			canvas.drawPath(path, mPaint);
			
			// Determinar el desplazamiento del icono segun la resolucion de la pantalla. Así el icono siempre apuntara justo al punto del recorrido.
			int desplazamientoX = 15;
			// Offset is 10 for widths up to 240 pixels, 15 up to 480, and 19 above.
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int ancho = display.getWidth();
			if (ancho <= 240)
				desplazamientoX = 10;
			if (ancho > 480)
				desplazamientoX = 19;

			// Punto 1
			Bitmap bm = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.punto_mapa);
			// The icon's bottom edge sits 1 pixel above the point and is shifted left by its width
			// minus the offset. For a 30-pixel icon with offset 15, its left edge is at x - 15.
			canvas.drawBitmap(bm, p1.x - bm.getWidth() + desplazamientoX, p1.y - bm.getHeight() - 1, mPaint);
			// Punto 2
			Bitmap bm2 = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.punto_mapa);
			canvas.drawBitmap(bm2, p2.x - bm2.getWidth() + desplazamientoX, p2.y - bm2.getHeight() - 1, mPaint);
		}
	}
}
