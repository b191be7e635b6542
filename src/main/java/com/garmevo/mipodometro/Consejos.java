/*
 * Shows the R.layout.consejos screen; the activity adds no behavior of its own.
 */
package com.garmevo.mipodometro;

import android.app.Activity;
import android.os.Bundle;

import com.garmevo.pedometerplus.R;

public class Consejos extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consejos);
   }
    
}
