// Stand-in for the reader app's web backend: reads the data set shipped in
// stubs/server/resources/backend (books.json and each area's own file).
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class DataSet {

    private DataSet() {
    }

    /** The parsed file backend/NAME from the class path. */
    static Object load(String name) {
        try (InputStream in = DataSet.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IllegalStateException("data file missing: backend/" + name);
            }
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray books() {
        return (JSONArray) load("books.json");
    }

    static JSONObject book(String id) {
        for (Object o : books()) {
            JSONObject book = (JSONObject) o;
            if (book.getString("id").equals(id)) {
                return book;
            }
        }
        return null;
    }
}
