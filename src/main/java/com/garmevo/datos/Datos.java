/*
 * Holds one exercise session as a plain record: steps, distance, time as text, calories and
 * average speed, each number paired with its unit string, plus a name and a date. All fields are
 * public and also reachable through getters and setters, so either route changes the same value.
 * PodometroDBAdapter.insertaDatos reads the getters to build a row but writes its own name and
 * date.
 */
package com.garmevo.datos;

import java.util.Date;

public class Datos {

	public int tipoEjercicio;
	public Date fecha;
	public int pasos;
	public float distancia;
	public String tiempo;
	public float calorias;
	public float velocidadMedia;
	public String nombre;
	public String unidadDistancia;
	public String unidadVelocidad;

	/**
	 * Sets every field except nombre and fecha, which stay null until setNombre and setFecha are
	 * called.
	 */
	public Datos(int tipoEjercicio, int pasos, float distancia,
			String unidadesDistancia, String tiempo, float calorias,
			float velocidadMedia, String unidadesVelocidad) {

		this.tipoEjercicio = tipoEjercicio;
		this.pasos = pasos;
		this.distancia = distancia;
		this.tiempo = tiempo;
		this.calorias = calorias;
		this.velocidadMedia = velocidadMedia;
		this.unidadDistancia = unidadesDistancia;
		this.unidadVelocidad = unidadesVelocidad;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getTipoEjercicio() {
		return tipoEjercicio;
	}

	public void setTipoEjercicio(int tipoEjercicio) {
		this.tipoEjercicio = tipoEjercicio;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public int getPasos() {
		return pasos;
	}

	public void setPasos(int pasos) {
		this.pasos = pasos;
	}

	public float getDistancia() {
		return distancia;
	}

	public void setDistancia(float distancia) {
		this.distancia = distancia;
	}

	public String getUnidadDistancia() {
		return unidadDistancia;
	}

	public void setUnidadDistancia(String unid) {
		this.unidadDistancia = unid;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public float getCalorias() {
		return calorias;
	}

	public void setCalorias(float calorias) {
		this.calorias = calorias;
	}

	public float getVelocidadMedia() {
		return velocidadMedia;
	}

	public void setVelocidadMedia(float velocidadMedia) {
		this.velocidadMedia = velocidadMedia;
	}

	public String getUnidadVelocidad() {
		return unidadVelocidad;
	}

	public void setUnidadVelocidad(String unid) {
		this.unidadVelocidad = unid;
	}

	/**
	 * Returns only nombre, so an instance built by the constructor alone yields null here.
	 */
	@Override
	public String toString() {

		return nombre;
	}
}
