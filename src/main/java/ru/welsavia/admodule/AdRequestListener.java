package ru.welsavia.admodule;

/**
 * Told when an AdManager requests the VAST of an ad.
 */
public interface AdRequestListener {

    void onVastRequested();
}
