/*
 * Holds one exercise record with public fields and matching getters and setters. The constructor
 * fills eight fields and leaves nombre and fecha null until their setters are called.
 * PodometroDBAdapter.insertaDatos reads those eight values through the getters but writes today's
 * date into both the nombre and fecha columns, so these two fields here never reach the table.
 */
package com.garmevo.pedometerplus.data;

import java.util.Date;

public class Datos {
	
	public String nombre;
	public Date fecha;
	public int pasos;
	public float distancia;
	/**
	 * Unit label stored next to distancia; the number is saved as given and is not converted.
	 */
	public String unidadDistancia;
	/**
	 * Elapsed time is kept as preformatted text and stored as a text column, so it cannot be
	 * summed or sorted numerically.
	 */
	public String tiempo;
	public float calorias;
	public float velocidadMedia;
	public String unidadVelocidad;
	public int tipoEjercicio;
	/**
	 * Constructor
	 * @param tipoEjercicio
	 * @param pasos
	 * @param distancia
	 * @param tiempo
	 * @param calorias
	 * @param velocidadMedia
	 * @param unidadDistancia 
	 * @param unidadVelocidad 
	 */
	public Datos(int tipoEjercicio, int pasos, float distancia,
			String unidadDistancia, String tiempo, float calorias,
			float velocidadMedia, String unidadVelocidad) {
		super();
		this.tipoEjercicio = tipoEjercicio;
		this.pasos = pasos;
		this.distancia = distancia;
		this.tiempo = tiempo;
		this.calorias = calorias;
		this.velocidadMedia = velocidadMedia;
		this.unidadDistancia = unidadDistancia;
		this.unidadVelocidad = unidadVelocidad;
	}
	//gets
	public float getCalorias() {
		return calorias;
	}
	public float getDistancia() {
		return distancia;
	}
	public Date getFecha() {
		return fecha;
	}
	public String getNombre() {
		return nombre;
	}
	public int getPasos() {
		return pasos;
	}
	public String getTiempo() {
		return tiempo;
	}
	public int getTipoEjercicio() {
		return tipoEjercicio;
	}
	public String getUnidadDistancia() {
		return unidadDistancia;
	}
	public String getUnidadVelocidad() {
		return unidadVelocidad;
	}
	public float getVelocidadMedia() {
		return velocidadMedia;
	}
	//sets
	public void setCalorias(float calorias) {
		this.calorias = calorias;
	}
	public void setDistancia(float distancia) {
		this.distancia = distancia;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setPasos(int pasos) {
		this.pasos = pasos;
	}
	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}
	public void setTipoEjercicio(int tipoEjercicio) {
		this.tipoEjercicio = tipoEjercicio;
	}
	public void setUnidadDistancia(String unidadDistancia) {
		this.unidadDistancia = unidadDistancia;
	}
	public void setUnidadVelocidad(String unidadVelocidad) {
		this.unidadVelocidad = unidadVelocidad;
	}
	public void setVelocidadMedia(float velocidadMedia) {
		this.velocidadMedia = velocidadMedia;
	}
	/**
	 * Returns nombre only, which stays null unless setNombre has been called.
	 */
	@Override
	public String toString() {
		return this.nombre;
	}
}
