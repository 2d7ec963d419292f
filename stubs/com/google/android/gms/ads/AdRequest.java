// Stand-in for Google's AdMob AdRequest: holds the optional location of an ad request.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {

        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
