/*
 * Keeps a step count and pushes it to every registered Listener whenever enCadaPaso adds one,
 * setPasos overwrites it or reloadSettings is called. Listeners added after construction hear
 * nothing until the next such call.
 */
package com.garmevo.mipodometro;

import java.util.ArrayList;

public class CalculoPasos implements PasoListener {

	private int contador = 0;
	private ArrayList<Listener> listaListener = new ArrayList<Listener>();
	
	public CalculoPasos(){
		notifyListener();
	}
	
	@Override
	public void enCadaPaso() {
		contador++;
		notifyListener();
	}
	
	public void setPasos(int pasos){
		contador = pasos;
		notifyListener();
	}
	
	@Override
	public void pasarValor() {
		
	}
	
	public void reloadSettings(){
		notifyListener();
	}
	
	public void addListener(Listener l){
		listaListener.add(l);
	}
	
	public void notifyListener(){
		for(Listener l : listaListener){
			l.pasosModificado(contador);
		}
	}
	
	public static interface Listener{
		public void pasosModificado(int valor);
		public void pasarValor();
	}
}
