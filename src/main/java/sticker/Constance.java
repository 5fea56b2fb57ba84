package sticker;

public class Constance {
    /**
     * Ad unit id of the interstitial shown after a sticker is picked.
     */
    public static final String INTER = "ca-app-pub-0000000000000000/0000000000";
}
