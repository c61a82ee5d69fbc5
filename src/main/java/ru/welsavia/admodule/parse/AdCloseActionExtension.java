package ru.welsavia.admodule.parse;

import ru.welsavia.admodule.AdCloseEnum;

/**
 * The "closeAct" extension of a VAST ad: what a click through does to the ad.
 */
public class AdCloseActionExtension implements Vast.Ad.Extension {

    final AdCloseEnum closeAction;

    public AdCloseActionExtension(AdCloseEnum closeAction) {
        this.closeAction = closeAction;
    }
}
