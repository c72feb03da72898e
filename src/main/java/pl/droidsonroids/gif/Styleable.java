package pl.droidsonroids.gif;

/**
 * Attribute resource ids and indices for the GIF view styleables.
 */
public final class Styleable {

    /**
     * Each index is a position in the array below; reordering entries breaks attribute lookups.
     */
    public final static int GifTextureView_gifSource = 0;
    public final static int GifTextureView_isOpaque = 1;
    public final static int[] GifTextureView = {0x7f0300ee, 0x7f030111};

    /**
     * Same rule: these indices match positions in GifView.
     */
    public final static int GifView_freezesAnimation = 0;
    public final static int GifView_loopCount = 1;
    public final static int[] GifView = {0x7f0300ec, 0x7f03016f};
}
