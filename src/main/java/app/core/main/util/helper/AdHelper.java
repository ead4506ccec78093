/*
 * Offers one shared object whose showAd takes an ad type and an id and does nothing with either.
 */
package app.core.main.util.helper;

/**
 * Stand-in for the ad service, which is not part of this app: it shows no ad.
 */
public final class AdHelper {

    public static final AdHelper instance = new AdHelper();

    private AdHelper() {
    }

    public void showAd(int type, long id) {
    }
}
