package com.garmevo.pedometerplus.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Antepone un símbolo a cada elemento li y añade un salto de línea al cerrarlo
 */
public class CustomTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag,
                          Editable output, XMLReader xmlReader) {
        // Every other tag passes through with no output. The closing li ends the line, so each
        // item sits on its own line.
        if ("li".equals(tag)) {
            if (opening) {
                output.append(" \u2022 ");
            } else {
                output.append("\n");
            }
        }
    }
}
