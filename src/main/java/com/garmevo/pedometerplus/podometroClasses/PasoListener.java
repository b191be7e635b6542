package com.garmevo.pedometerplus.podometroClasses;

/**
 * Interfaz a implementar por cualquier clase que quiera ser notificada cuando se de un paso.
 */
public interface PasoListener {
    /**
     * Llamado cada vez que se da un paso
     */
    public void enCadaPaso();

    /**
     * DetectorPaso only ever calls enCadaPaso.
     */
    public void pasarValor();
}
