/*
 * Shows the static FAQ and tips page by inflating its layout; AboutActivity places it as the
 * second tab.
 */
package com.garmevo.pedometerplus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevo.pedometerplus.R;

public class FaqsFragment extends Fragment {

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tips_faq, container, false);
    }
}
