package via.rider.listeners.map;

/** Marks a screen that applies its own map style (MapActivityBase: the seasonal or default style, with or without business points of interest). */
public interface MapStyleListener {
}
