// Stand-in for Google Play services App Indexing (play-services-appindexing) com.google.android.gms.appindexing.Thing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    private Thing() {
    }

    /**
     * Drops the name and URL, unlike App Indexing's Thing.
     */
    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
