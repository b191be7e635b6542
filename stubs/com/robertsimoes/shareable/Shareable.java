// Stand-in for com.robertsimoes.shareable.Shareable (the Shareable sharing library), which no
// registry here serves. Written from DetallesFragment's calls: it holds only the members the app
// uses and hands an ACTION_SEND intent to the system.
package com.robertsimoes.shareable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Shareable {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private final Context context;
    private final String message;
    private final String url;
    private final Uri image;
    private final int socialChannel;

    private Shareable(Builder builder) {
        context = builder.context;
        message = builder.message;
        url = builder.url;
        image = builder.image;
        socialChannel = builder.socialChannel;
    }

    /**
     * Sends the message (with the url after it when there is one) and, when there is an image, the
     * image. Channel 2 goes to the Twitter app; channel 0 goes through the system chooser.
     */
    public void share() {
        String text = message != null ? message : "";
        if (url != null && !url.isEmpty()) {
            text += " " + url;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null && !image.toString().isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }

        if (socialChannel == 2) {
            intent.setPackage(TWITTER_PACKAGE);
        } else if (socialChannel == 0) {
            intent = Intent.createChooser(intent, null);
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String url;
        private Uri image;
        private int socialChannel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder socialChannel(int socialChannel) {
            this.socialChannel = socialChannel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
