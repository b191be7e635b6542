/*
 * Stores a single integer sensitivity chosen on a seek bar inside a preference dialog. The
 * constructor fixes the allowed range and default from XML attributes, falling back to 2, 34 and
 * 16. Opening the dialog loads the persisted value and places the bar at its offset from the
 * minimum; each move maps the offset back and shows one of five sensitivity labels. Only a
 * positive close saves the value and notifies listeners.
 */
package com.garmevo.mipodometro;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{
    
    /**
     * minValue and maxValue are read from this custom namespace, defaultValue from the platform
     * namespace below.
     */
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.garmevo.mipodometro";
    private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
    
    private static final String ATTR_MIN_VALUE = "minValue";
    private static final String ATTR_MAX_VALUE = "maxValue";
    
    /**
     * With all defaults the bar spans progress 0 to 32 and opens at 14.
     */
    private static final int DEFAULT_CURRENT_VALUE = 16;
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final int DEFAULT_MIN_VALUE = 2;
    private static final int DEFAULT_MAX_VALUE = 34;
   
    private final int mMinValue,mMaxValue,mDefaultValue;
    
    private SeekBar mSeekBar;
    private TextView mValueText;
    
    /**
     * Loaded each time the dialog view is built, updated on every bar move and persisted only on a
     * positive close.
     */
    private int mCurrentValue;
    
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mMinValue     = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
        mMaxValue     = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
    }
    
    @Override
    protected View onCreateDialogView() {
        // Re-read on every opening, so moves made before a cancel are dropped the next time.
        mCurrentValue = getPersistedInt(mDefaultValue);
    	
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);

        ((TextView)view.findViewById(R.id.min_value)).setText("+");
        ((TextView)view.findViewById(R.id.max_value)).setText("-");
        
        mSeekBar = ((SeekBar)view.findViewById(R.id.seek_bar));
        // Progress covers 0..max-min; e.g. min 2, max 34 gives 0..32, and a stored 16 sits at
        // progress 14.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        // Attached after setProgress, so placing the initial position does not go through
        // onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mValueText = (TextView)view.findViewById(R.id.current_value);
        
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
    	
        // On cancel nothing is stored and listeners are not notified.
        if(positiveResult){              
            if(shouldPersist())
                persistInt(mCurrentValue);
            
            notifyChanged();
        }
    }

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Maps the offset back to the real value, e.g. progress 14 gives 16, which falls in the
		// 15..21 band and shows sensMedia; bands are seven values wide, with all values of 29 and
		// above labelled sensMuyBaja.
		mCurrentValue = mMinValue + value;
		// Cuanto menor es el valor, mayor es la sensibilidad
		if(mCurrentValue <= 7)
			mValueText.setText(R.string.sensMuyAlta);
		else if(mCurrentValue >= 8 && mCurrentValue <= 14)
			mValueText.setText(R.string.sensAlta);
		else if(mCurrentValue >= 15 && mCurrentValue <= 21)
			mValueText.setText(R.string.sensMedia);
		else if(mCurrentValue >= 22 && mCurrentValue <= 28)
			mValueText.setText(R.string.sensBaja);
		else
			mValueText.setText(R.string.sensMuyBaja);
	}

	/**
	 * Required by the listener interface; only value changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		//nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		//nothing to do
	}

}
