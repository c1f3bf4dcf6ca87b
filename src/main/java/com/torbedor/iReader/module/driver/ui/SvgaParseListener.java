/*
 * Receives an SVGA parse result and sets it on the given RaldeRoLayoutNew's svgaView to play
 * through once; a parse error is only logged.
 */
package com.torbedor.iReader.module.driver.ui;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.torbedor.iReader.tools.LOG;

/**
 * SVGA解析完成回调
 **/
class SvgaParseListener implements SVGAParser.ParseCompletion {

    private RaldeRoLayoutNew layout;

    SvgaParseListener(RaldeRoLayoutNew layout) {
        this.layout = layout;
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        layout.svgaView.setVideoItem(videoItem);
        layout.svgaView.setLoops(1);
    }

    @Override
    public void onError() {
        LOG.E("RaldeRoLayout", "SVGA parse onError");
    }

}
