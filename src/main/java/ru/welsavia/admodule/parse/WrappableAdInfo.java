package ru.welsavia.admodule.parse;

import ru.welsavia.admodule.Ad;

/**
 * Ad info that may be a VAST wrapper: VastAdConverter appends the info of each wrapped level to
 * the first one until a level is no wrapper.
 */
public abstract class WrappableAdInfo implements Ad.AdInfo {

    protected abstract void append(Ad.AdInfo info) throws IllegalArgumentException;

    protected abstract boolean isWrapper();

    protected abstract String getWrappedUrl();
}
