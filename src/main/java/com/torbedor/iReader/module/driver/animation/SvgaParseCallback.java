/*
 * Receives the result of parsing the scatter animation and installs it into the layout's SVGA view
 * to play once; failures are only logged.
 */
package com.torbedor.iReader.module.driver.animation;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.torbedor.iReader.tools.LOG;

final class SvgaParseCallback implements SVGAParser.ParseCompletion {

    private SvgaMessageLayout layout;

    SvgaParseCallback(SvgaMessageLayout layout) {
        this.layout = layout;
    }

    public final void onComplete(SVGAVideoEntity videoItem) {
        layout.svgaView.setVideoItem(videoItem);
        layout.svgaView.setLoops(1);
    }

    public final void onError() {
        LOG.E("RaldeRoLayout", "SVGA parse onError");
    }
}
