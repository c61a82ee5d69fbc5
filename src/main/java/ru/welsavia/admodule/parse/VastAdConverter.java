/*
 * Folds a chain of parsed VAST documents into one result. Each convertAndAppend call converts one
 * Ad through the strategy, appends it and returns false while it is a wrapper, leaving its URL for
 * the next fetch. getResult throws while the accumulated result still reports being a wrapper.
 */
package ru.welsavia.admodule.parse;

import java.util.List;

public class VastAdConverter<T extends WrappableAdInfo> {

    private ConvertStrategy<T> strategy;

    private T result;

    private String lastWrappedUrl;

    public VastAdConverter(ConvertStrategy<T> strategy) {
        this.strategy = strategy;
    }

    public boolean convertAndAppend(Vast vast) {
        // The empty-Ad conversion stands when the document or its list is null or the list is
        // empty; only the first Ad of a document is used.
        T converted = strategy.convert(new Vast.Ad());
        if (vast != null && vast.ads != null) {
            converted = strategy.convert(vast.ads.size() > 0 ? vast.ads.get(0) : new Vast.Ad());
        }

        if (result == null) {
            result = converted;
        } else {
            result.append(converted);
        }

        if (converted.isWrapper()) {
            lastWrappedUrl = converted.getWrappedUrl();
            return false;
        } else {
            // Clearing the URL makes getLastWrappedUrl return null once the chain ends.
            lastWrappedUrl = null;
        }

        return true;
    }

    public String getLastWrappedUrl() {
        return lastWrappedUrl;
    }

    public T getResult() throws IllegalStateException {
        if (result.isWrapper()) {
            throw new IllegalStateException("Can't return. Result is wrapper.");
        }

        return result;
    }

    public interface ConvertStrategy<T extends WrappableAdInfo> {
        T convert(Vast.Ad ad);
    }

}
