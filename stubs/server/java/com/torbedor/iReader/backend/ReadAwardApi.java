// Stand-in for the reader app's web backend: (to be written by its job's issue).
package com.torbedor.iReader.backend;

final class ReadAwardApi implements BackendServer.Api {

    @Override
    public Object answer(BackendServer.Request request) {
        return null;
    }
}
