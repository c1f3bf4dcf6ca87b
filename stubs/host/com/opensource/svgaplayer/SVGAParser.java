// Stand-in for SVGAPlayer's parser: parse(name, completion) reads the named file from the
// context's assets on a background thread and calls completion on the main thread, onComplete
// with the parsed SVGAVideoEntity or onError when the asset cannot be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    private final Context mContext;

    public SVGAParser(Context context) {
        mContext = context;
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        final AssetManager assets = mContext.getAssets();
        // Each call starts its own daemon thread and nothing is cached, whereas SVGAPlayer runs
        // parsing on a shared thread pool.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try {
                    entity = new SVGAVideoEntity(read(assets, assetsName));
                } catch (IOException e) {
                    // entity stays null: reported as an error.
                }
                final SVGAVideoEntity result = entity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "SVGAParser");
        worker.setDaemon(true);
        worker.start();
    }

    private static byte[] read(AssetManager assets, String name) throws IOException {
        if (name == null) {
            throw new IOException("no asset name");
        }
        InputStream in = assets.open(name);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
