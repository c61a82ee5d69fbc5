package ru.welsavia.admodule.parse;

/**
 * The "controls" extension of a VAST ad: 1 enables the ad controls.
 */
public class ControlsEnablingExtension implements Vast.Ad.Extension {

    final int value;

    public ControlsEnablingExtension(String value) {
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            // A missing or non-numeric value does not enable the controls.
            parsed = 0;
        }
        this.value = parsed;
    }
}
