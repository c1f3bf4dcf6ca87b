// Stand-in for SVGAPlayer's parsed animation: the stand-in reads only the movie's frame rate and
// frame count from the file (SVGA 2 zlib-compressed protobuf, or an SVGA 1 zip with
// movie.binary or movie.spec); it keeps no images or sprites. A file it cannot read these from
// gets 20 frames at 20 fps (one second).
package com.opensource.svgaplayer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAVideoEntity {

    private static final int DEFAULT_FPS = 20;
    private static final int DEFAULT_FRAMES = 20;

    private int mFps = DEFAULT_FPS;
    private int mFrames = DEFAULT_FRAMES;

    /**
     * Built straight from the file's bytes, whereas SVGAPlayer's entity is built from an already
     * decoded MovieEntity or movie.spec JSON together with a cache directory that it unpacks the
     * images into.
     */
    SVGAVideoEntity(byte[] data) {
        try {
            if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
                readZip(data);
            } else {
                readMovieEntity(inflate(data));
            }
        } catch (Exception e) {
            // Not a file the stand-in understands: the defaults stay.
        }
        if (mFps <= 0) {
            mFps = DEFAULT_FPS;
        }
        if (mFrames <= 0) {
            mFrames = DEFAULT_FRAMES;
        }
    }

    public int getFPS() {
        return mFps;
    }

    public int getFrames() {
        return mFrames;
    }

    private void readZip(byte[] data) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("movie.binary".equals(entry.getName())) {
                    readMovieEntity(readAll(zip));
                    return;
                }
                if ("movie.spec".equals(entry.getName())) {
                    JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8))
                            .optJSONObject("movie");
                    if (movie != null) {
                        mFps = movie.optInt("fps", DEFAULT_FPS);
                        mFrames = movie.optInt("frames", DEFAULT_FRAMES);
                    }
                    return;
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            zip.close();
        }
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated or not zlib data");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** Reads MovieEntity.params (field 2): its fps (field 3) and frames (field 4). */
    private void readMovieEntity(byte[] movie) throws IOException {
        ProtoReader reader = new ProtoReader(movie, 0, movie.length);
        while (reader.hasMore()) {
            int tag = (int) reader.readVarint();
            int field = tag >>> 3;
            int wireType = tag & 7;
            if (field == 2 && wireType == 2) {
                int length = (int) reader.readVarint();
                readMovieParams(new ProtoReader(movie, reader.position, length));
                reader.skip(length);
            } else {
                reader.skipField(wireType);
            }
        }
    }

    private void readMovieParams(ProtoReader reader) throws IOException {
        while (reader.hasMore()) {
            int tag = (int) reader.readVarint();
            int field = tag >>> 3;
            int wireType = tag & 7;
            if (field == 3 && wireType == 0) {
                mFps = (int) reader.readVarint();
            } else if (field == 4 && wireType == 0) {
                mFrames = (int) reader.readVarint();
            } else {
                reader.skipField(wireType);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The few protobuf wire-format reads the movie header needs. */
    private static final class ProtoReader {
        private final byte[] data;
        private final int end;
        int position;

        ProtoReader(byte[] data, int offset, int length) throws IOException {
            if (offset < 0 || length < 0 || offset + length > data.length) {
                throw new IOException("bad protobuf length");
            }
            this.data = data;
            this.position = offset;
            this.end = offset + length;
        }

        boolean hasMore() {
            return position < end;
        }

        long readVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (position >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = data[position++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        void skip(int length) throws IOException {
            if (length < 0 || position + length > end) {
                throw new IOException("truncated field");
            }
            position += length;
        }

        void skipField(int wireType) throws IOException {
            switch (wireType) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    skip(8);
                    break;
                case 2:
                    skip((int) readVarint());
                    break;
                case 5:
                    skip(4);
                    break;
                default:
                    throw new IOException("unsupported wire type " + wireType);
            }
        }
    }
}
