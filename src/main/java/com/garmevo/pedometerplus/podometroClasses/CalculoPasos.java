package com.garmevo.pedometerplus.podometroClasses;

import java.util.ArrayList;

public class CalculoPasos implements PasoListener {
    /**
     * Interfaz para comunicar un modificaciones en los pasos, desconocida en tiempo de compilación
     */
    public interface Listener {
        void pasosModificado(int valor);

        void pasarValor();
    }

    private ArrayList<Listener> listaListener = new ArrayList<>();
    private int contador = 0;

    public CalculoPasos() {
        // No listener has been added yet, so this call reaches nobody.
        notifyListener();
    }

    public void addListener(Listener listener) {
        listaListener.add(listener);
    }

    @Override
    public void enCadaPaso() {
        contador++;
        notifyListener();
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    public void notifyListener() {
        for (Listener listener : listaListener) {
            listener.pasosModificado(contador);
        }
    }

    public void reloadSettings() {
        notifyListener();
    }

    public void pasarValor() {

    }

    /**
     * Recargamos el contador en tiempo de ejecución. Algo así como:
     * contador = 0;
     *
     * @param pasos Valor a establecer en el contador
     */
    public void setPasos(int pasos) {
        // Counting continues from this value on the next step.
        contador = pasos;
        notifyListener();
    }
}
