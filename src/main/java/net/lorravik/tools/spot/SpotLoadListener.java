package net.lorravik.tools.spot;

/** Hears the end of a load of spot ads, on the loading thread. */
public interface SpotLoadListener {

    /** count ads are kept; 0 when the server gave none or could not be reached. */
    void onSpotsLoaded(int count);
}
