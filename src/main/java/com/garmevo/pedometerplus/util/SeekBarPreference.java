/*
 * Lets the user pick an integer in a configured range from a dialog with a seek bar, and stores it
 * as an int preference. The constructor reads the range and default from XML attributes.
 * onCreateDialogView loads the stored value and maps it onto the bar, and onProgressChanged tracks
 * the value and its label while dragging. onDialogClosed writes the value only when the dialog is
 * confirmed.
 */
package com.garmevo.pedometerplus.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;

/** Mi clase de Preferencia Seekbar.
* Elemento Xml: com.garmevo.pedometerplus.util.SeekBarPreference
**/
public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.garmevo.pedometerplus";
	private static final String ATTR_MIN_VALUE = "minValue";
	private static final String ATTR_MAX_VALUE = "maxValue";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final int DEFAULT_CURRENT_VALUE = 16;
	private static final int DEFAULT_MIN_VALUE = 2;
	private static final int DEFAULT_MAX_VALUE = 34;
	private final int mMinValue;
	private final int mMaxValue;
	private final int mDefaultValue;
	private int mCurrentValue;
	private SeekBar mSeekBar;
	private TextView mValueText;

	/** Creo la instancia de la clase. **/
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		// minValue and maxValue come from the app namespace and defaultValue from the android
		// namespace. Missing attributes fall back to 2, 34 and 16.
		this.mMinValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		this.mMaxValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		this.mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
	}

	@Override
	protected View onCreateDialogView() {
		// Rereading the stored value each time the dialog opens discards a value that was dragged
		// in a dialog that was then cancelled.
		this.mCurrentValue = this.getPersistedInt(this.mDefaultValue);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_seekbar, null);
		((TextView)view.findViewById(R.id.min_value)).setText("+");
		((TextView)view.findViewById(R.id.max_value)).setText("-");
		this.mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The bar runs from 0 to max minus min, and the value is min plus progress. With the
		// defaults, the bar maximum is 32 and a stored 16 gives progress 14.
		this.mSeekBar.setMax(this.mMaxValue - this.mMinValue);
		this.mSeekBar.setProgress(this.mCurrentValue - this.mMinValue);
		this.mSeekBar.setOnSeekBarChangeListener(this);
		this.mValueText = (TextView) view.findViewById(R.id.current_value);
		// Values are labelled in bands of seven: up to 7, 8–14, 15–21, 22–28, and above 28. A
		// value of 16 falls in the sensMedia band. onProgressChanged repeats the same bands while
		// dragging.
		if(this.mCurrentValue<=7){
			mValueText.setText(R.string.sensMuyAlta);
		}else if(this.mCurrentValue>=8 && this.mCurrentValue<=14){
			mValueText.setText(R.string.sensAlta);
		}else if(this.mCurrentValue>=15 && this.mCurrentValue<=21){
			mValueText.setText(R.string.sensMedia);
		}else if(this.mCurrentValue>=22 && this.mCurrentValue<=28){
			mValueText.setText(R.string.sensBaja);
		}else{
			mValueText.setText(R.string.sensMuyBaja);
		}		
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// mCurrentValue already holds the dragged value from onProgressChanged. notifyChanged
		// tells the preference to refresh how it is shown.
		if (positiveResult){
			if(this.shouldPersist())
				this.persistInt(this.mCurrentValue);
			this.notifyChanged();
		}
	}

	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		this.mCurrentValue = mMinValue + newValue;
		if(this.mCurrentValue<=7){
			mValueText.setText(R.string.sensMuyAlta);
		}else if(this.mCurrentValue>=8 && this.mCurrentValue<=14){
			mValueText.setText(R.string.sensAlta);
		}else if(this.mCurrentValue>=15 && this.mCurrentValue<=21){
			mValueText.setText(R.string.sensMedia);
		}else if(this.mCurrentValue>=22 && this.mCurrentValue<=28){
			mValueText.setText(R.string.sensBaja);
		}else{
			mValueText.setText(R.string.sensMuyBaja);
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}
}
