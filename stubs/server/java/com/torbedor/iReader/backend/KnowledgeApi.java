// Stand-in for the reader app's web backend: the knowledge screen. The feed of a query (pages of
// knowledge blocks), its chapter and book lists, the one-point search of the query, the chapter
// order command of "go read", and the pictures these name. Blocks come from knowledge.json; the
// chapter excerpts and the books' texts from books.json.
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.HostConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

final class KnowledgeApi implements BackendServer.Api {

    private static final String LIST_PATH = "/zybk/knowledge/list";
    private static final String PIC_PATH = "/zybk/knowledge/pic";

    @Override
    public Object answer(BackendServer.Request request) throws Exception {
        switch (request.path) {
            case "/zybk/api/knowledge/feed":
                return list(request);
            case "/open-api/op963/search":
                return onePoint(request);
            case "/webintf/api/cmd":
                return chapterOrder(request);
            case PIC_PATH:
                return picture(request.param("id", ""));
            default:
                return null;
        }
    }

    /** The feed sends chap and from; the chapter list type 2; the book lists the block's type. */
    private static String list(BackendServer.Request request) {
        JSONObject entry = entry(request.param("query", ""));
        String bookId = request.param("bookId", "");
        String query = request.param("query", "");
        int page = Math.max(1, request.intParam("page", 1));
        JSONObject body = new JSONObject();
        if (request.params.containsKey("chap")) {
            // the feed: blocks of the query, feedPageSize a page; totalCount counts them all
            JSONArray blocks = new JSONArray();
            if (entry != null) {
                for (Object o : entry.getJSONArray("blocks")) {
                    JSONObject block = feedBlock((JSONObject) o, query, bookId);
                    if (block != null) {
                        blocks.add(block);
                    }
                }
            }
            int size = ((JSONObject) DataSet.load("knowledge.json")).getIntValue("feedPageSize");
            body.put("feedInfo", slice(blocks, page, size));
            body.put("totalCount", blocks.size());
            body.put("showYiDian", entry == null ? 0 : entry.getIntValue("showYiDian"));
            return ok(body);
        }
        int type = request.intParam("type", 0);
        int size = Math.max(1, request.intParam("pageSize", 10));
        JSONArray items;
        String title;
        if (type == 2) {
            items = chapters(bookId, query);
            title = "“" + query + "”出现的章节";
            body.put("chapInfo", slice(items, page, size));
        } else {
            JSONObject block = entry == null ? null : blockOfType(entry, type);
            items = new JSONArray();
            if (block != null) {
                for (Object id : block.getJSONArray("books")) {
                    items.add(book((String) id, query, true));
                }
            }
            title = block == null ? query : block.getString("title");
            body.put("type", type);
            body.put("count", items.size());
            body.put("bookInfo", slice(items, page, size));
        }
        body.put("title", title);
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("curPage", page);
        pageInfo.put("size", size);
        pageInfo.put("totalCount", items.size());
        body.put("pageInfo", pageInfo);
        return ok(body);
    }

    /** A block of knowledge.json as the feed sends it; null when it has nothing for this book. */
    private static JSONObject feedBlock(JSONObject block, String query, String bookId) {
        JSONObject out = new JSONObject();
        int type = block.getIntValue("type");
        out.put("type", type);
        out.put("title", block.getString("title"));
        out.put("abs", block.getString("abs"));
        out.put("from", block.getString("from"));
        out.put("pic", abs(block.getString("pic")));
        out.put("url", abs(block.getString("url")));
        if (type == 2) {
            JSONArray chapters = chapters(bookId, query);
            if (chapters.isEmpty()) {
                return null;
            }
            out.put("count", chapters.size());
            out.put("chapInfo", slice(chapters, 1, 2));
            out.put("url", listUrl(bookId, query, 2, 10));
        } else if (block.containsKey("books")) {
            JSONArray books = new JSONArray();
            for (Object id : block.getJSONArray("books")) {
                books.add(book((String) id, query, false));
            }
            out.put("count", books.size());
            out.put("bookInfo", slice(books, 1, type == 3 ? 2 : 3));
            out.put("url", listUrl(bookId, query, type, 2));
        }
        return out;
    }

    /** The chapters of the book that name the query, each with its line that does, highlighted. */
    private static JSONArray chapters(String bookId, String query) {
        JSONArray out = new JSONArray();
        JSONObject book = DataSet.book(bookId);
        if (book == null || query.isEmpty()) {
            return out;
        }
        for (Object o : book.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) o;
            String line = lineOf(chapter.getString("content"), query);
            if (line != null) {
                JSONObject item = new JSONObject();
                item.put("chap", chapter.getIntValue("id"));
                item.put("chapName", chapter.getString("name"));
                item.put("cnt", highlight(line, query));
                out.add(item);
            }
        }
        return out;
    }

    /**
     * A book of books.json. dig is its first chapter line naming the query (else its description),
     * chapName that chapter; encStr, the key of the chapter order command, only in lists and only
     * for a book whose chapter names the query.
     */
    private static JSONObject book(String id, String query, boolean inList) {
        JSONObject book = DataSet.book(id);
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", book.getString("name"));
        out.put("author", book.getString("author"));
        out.put("desc", book.getString("desc"));
        out.put("tag", book.getJSONArray("tags").getString(0));
        out.put("pic", abs(PIC_PATH + "?id=" + id));
        out.put("url", abs("/zybk/h5/book?bookId=" + id));
        String dig = highlight(book.getString("desc"), query);
        String chapName = "";
        String encStr = "";
        for (Object o : book.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) o;
            String line = lineOf(chapter.getString("content"), query);
            if (line != null) {
                dig = highlight(line, query);
                chapName = chapter.getString("name");
                encStr = id + "_" + chapter.getIntValue("id");
                break;
            }
        }
        out.put("dig", dig);
        out.put("chapName", chapName);
        if (inList) {
            out.put("encStr", encStr);
        }
        return out;
    }

    /** The one-point search: results start..end of the query (display). */
    private static String onePoint(BackendServer.Request request) {
        JSONObject entry = entry(request.param("display", ""));
        JSONArray all = entry == null ? new JSONArray() : entry.getJSONArray("onePoint");
        int start = Math.max(0, request.intParam("start", 0));
        int end = Math.min(all.size(), request.intParam("end", start + 10));
        JSONArray result = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject item = (JSONObject) all.getJSONObject(i).clone();
            item.put("image", abs(item.getString("image")));
            item.put("url", abs(item.getString("url")));
            result.add(item);
        }
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("result", result);
        return json.toJSONString();
    }

    /** "Go read": dk is the encStr bookId_chapterId; the body lists the chapters to order from it. */
    private static String chapterOrder(BackendServer.Request request) {
        String[] key = request.param("dk", "").split("_");
        JSONObject book = key.length == 2 ? DataSet.book(key[0]) : null;
        JSONObject json = new JSONObject();
        if (book == null) {
            json.put("code", 1);
            json.put("msg", "章节信息不存在");
            return json.toJSONString();
        }
        int from = Integer.parseInt(key[1]);
        JSONArray chapters = new JSONArray();
        for (Object o : book.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) o;
            if (chapter.getIntValue("id") >= from) {
                JSONObject item = new JSONObject();
                item.put("id", chapter.getIntValue("id"));
                item.put("name", chapter.getString("name"));
                chapters.add(item);
            }
        }
        JSONObject body = new JSONObject();
        body.put("pk", request.param("pk", ""));
        body.put("pca", request.param("pca", ""));
        body.put("bookId", book.getString("id"));
        body.put("bookName", book.getString("name"));
        body.put("chapterId", from);
        body.put("chapters", chapters);
        json.put("code", 0);
        json.put("msg", "ok");
        json.put("body", body);
        return json.toJSONString();
    }

    /** A small picture in a colour of its own id. */
    private static byte[] picture(String id) throws Exception {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(Math.floorMod(id.hashCode() * 53, 256) / 256f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, y < 84 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject entry(String query) {
        for (Object o : ((JSONObject) DataSet.load("knowledge.json")).getJSONArray("queries")) {
            if (((JSONObject) o).getString("query").equals(query)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The block of a book list: the query's book block of this type. */
    private static JSONObject blockOfType(JSONObject entry, int type) {
        for (Object o : entry.getJSONArray("blocks")) {
            JSONObject block = (JSONObject) o;
            if (block.containsKey("books") && block.getIntValue("type") == type) {
                return block;
            }
        }
        return null;
    }

    private static String listUrl(String bookId, String query, int type, int size) {
        return abs(LIST_PATH + "?bookId=" + bookId + "&query=" + URLEncoder.encode(query, StandardCharsets.UTF_8)
                + "&type=" + type + "&page=1&size=" + size);
    }

    /** A path of this server as a full address; empty stays empty. */
    private static String abs(String path) {
        return path == null || path.isEmpty() ? path : HostConfig.server() + path;
    }

    private static String lineOf(String content, String query) {
        for (String line : content.split("\n")) {
            if (line.contains(query)) {
                return line;
            }
        }
        return null;
    }

    private static String highlight(String text, String query) {
        return query.isEmpty() ? text : text.replace(query, "<hl>" + query + "</hl>");
    }

    private static JSONArray slice(List<Object> items, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static String ok(JSONObject body) {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("body", body);
        return json.toJSONString();
    }
}
