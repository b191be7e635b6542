/*
 * Turns step timing into speed. Each enCadaPaso stores the gap since the previous step in a
 * four-slot ring and averages the gaps into a pace in steps per minute. The pace is multiplied by
 * the step length read from PodometroAjustes, and the speed goes to the single Listener.
 */
package com.garmevo.mipodometro;


public class CalculoVelocidad implements PasoListener{

	private float longPaso;
	private float vel = 0;
	private boolean unidadesMetros;
	private boolean esCorrer;
	PodometroAjustes pdmAjustes;
	
	
    int mCounter = 0;
    
    private long mLastStepTime = 0;
    
    /**
     * Ring of the last four step gaps in ms. A -1 marks a slot not yet filled, so no pace is given
     * until four gaps exist.
     */
    private long[] mLastStepDeltas = { -1, -1, -1, -1 };
    
    private int mLastStepDeltasIndex = 0;
    
    private long mPace = 0;
    
    
	/**
	 * mListener is set before reloadSettings runs, because reloadSettings notifies it at once.
	 */
	public CalculoVelocidad(Listener listener, PodometroAjustes pdmAjustes){
		this.mListener = listener;
		this.pdmAjustes=pdmAjustes;
		reloadSettings();
	}
	
	public void setVelocidad(float v){
		vel = v;
		notifyListener();
	}
	
	public void reloadSettings(){
		longPaso=pdmAjustes.getLongPaso();
		unidadesMetros=pdmAjustes.esUnidadesMetros();
		esCorrer=pdmAjustes.esCorrer();
		notifyListener();
	}
	
	private void notifyListener(){
		mListener.velocidadModificada(vel);
	}

	public static interface Listener{
		public void velocidadModificada(float valor);
		public void pasarValor();
	}
	
	private Listener mListener;
	
	@Override
	public void enCadaPaso() {
	    esCorrer=pdmAjustes.esCorrer();
		longPaso=pdmAjustes.getLongPaso();
	    // Running lengthens the step by 18%: 70 becomes 70 + 12.6 = 82.6.
	    longPaso=esCorrer?(longPaso+18*(longPaso/100)):longPaso;
		long thisStepTime = System.currentTimeMillis();
        mCounter++;
        // The first step only records its time, since a pace needs a previous step.
        if (mLastStepTime > 0) {
			long delta = thisStepTime - mLastStepTime;
            mLastStepDeltas[mLastStepDeltasIndex] = delta;
            mLastStepDeltasIndex = (mLastStepDeltasIndex + 1) % mLastStepDeltas.length;

			long sum = 0;
			boolean isMeaningful = true;
            for (int i = 0; i < mLastStepDeltas.length; i++) {
                if (mLastStepDeltas[i] < 0) {
                    isMeaningful = false;
                    break;
                } else {
                    sum += mLastStepDeltas[i];
                }
            }
            if (isMeaningful && sum > 0) {
				long avg = sum / mLastStepDeltas.length;
                // An average of 0 gives 60000 / -60000 = -1, the same "no pace" value as the else
                // branch, which the speed formula turns into 0.
                if(avg == 0){
                	avg = -60000;
                }
                
                // Steps per minute: four gaps summing 2000 ms average 500, so 60000 / 500 = 120.
                mPace = 60000/avg;
            } else {
                mPace = -1;
            }
        }
        mLastStepTime = thisStepTime;
 
        
        // Metric: 120 × 70 cm = 8400 cm/min, / 100000 × 60 = 5.04 km/h. Otherwise 63360 per mile,
        // so the length is taken as inches. A pace of -1 counts as 0, so the speed is never negative.
        if(unidadesMetros)
        	vel = ((Math.max(mPace, 0) * longPaso) / 100000) * 60;
        else vel = ((Math.max(mPace, 0) * longPaso)/63360) * 60;
        notifyListener();
	}
	
	@Override
	public void pasarValor() {
		
	}
}
