package com.garmevo.mipodometro;

/*********************************************************************
 * 
 * Esta interfaz define los métodos que todos los objetos que necesiten saber cuándo se efectua
 * un paso deben ejecutar. Los oyentes se deben registrar con la clase {@link PodometroServicio} de tal
 * modo que cuando el podómetro oficial detecte un paso, avise a aquellos {@link PasoListener}
 * oportunamente.
 * 
 *
 *********************************************************************/
public interface PasoListener {

	/**
	 * Método ejecutado cada certa cantidad de milisegundos para pasar un valor u otro a otra interfaz.
	 */
	public void pasarValor();
	
	/**
	 * Se ejecuta cada vez que se detecta un paso, para realizar nuevamente los cálculos y actualizar la interfaz.
	 */
	public void enCadaPaso();
	
}
