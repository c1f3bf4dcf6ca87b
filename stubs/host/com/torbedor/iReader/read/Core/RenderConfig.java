// Stand-in for the host app's reading-page render settings: the colours and the info bar height
// the host's reader currently draws with. The host (PluginRely.getRenderConfig) builds one.
package com.torbedor.iReader.read.Core;

public class RenderConfig {

    private final int mBgColor;
    private final int mFontColor;
    private final int mInfoBarTopHeight;

    /**
     * @param bgColor          ARGB background colour of the reading page
     * @param fontColor        ARGB text colour of the reading page
     * @param infoBarTopHeight height in px of the top info bar
     */
    public RenderConfig(int bgColor, int fontColor, int infoBarTopHeight) {
        mBgColor = bgColor;
        mFontColor = fontColor;
        mInfoBarTopHeight = infoBarTopHeight;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getInfoBarTopHeight() {
        return mInfoBarTopHeight;
    }

    @Override
    public String toString() {
        return "RenderConfig{bgColor=#" + Integer.toHexString(mBgColor)
                + ", fontColor=#" + Integer.toHexString(mFontColor)
                + ", infoBarTopHeight=" + mInfoBarTopHeight + "}";
    }
}
