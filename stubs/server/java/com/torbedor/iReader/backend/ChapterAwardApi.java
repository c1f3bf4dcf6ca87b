// Stand-in for the reader app's web backend: (to be written by its job's issue).
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONObject;

final class ChapterAwardApi implements BackendServer.Api {

    /** The "turn" (chapter-read reward) part of the read-award config, which ReadAwardApi answers. */
    static JSONObject turn(BackendServer.Request request) {
        return null;
    }

    @Override
    public Object answer(BackendServer.Request request) {
        return null;
    }
}
