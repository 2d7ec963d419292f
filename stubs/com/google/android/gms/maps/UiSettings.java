// Stand-in for Google Maps' UiSettings: the map's controls; it draws none.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
