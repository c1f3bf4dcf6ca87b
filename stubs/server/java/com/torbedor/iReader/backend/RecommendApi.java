// Stand-in for the reader app's web backend: the chapter-end book recommendation (rank list, book
// detail, first chapter, cover) and the read-sign (check-in) state, from books.json.
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.HostConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class RecommendApi implements BackendServer.Api {

    /** The day each user last signed on the sign page. */
    private final Map<String, String> signedDay = new ConcurrentHashMap<>();

    @Override
    public Object answer(BackendServer.Request request) throws Exception {
        String bid = request.param("bid", "");
        switch (request.path) {
            case "/zybk/api/rank/books":
                return rank(request.intParam("tagId", 44735), request.intParam("pageSize", 30),
                        request.intParam("currentPage", 1));
            case "/zybk/api/detail/index":
                return detail(DataSet.book(bid));
            case "/zybk/api/chapter/first":
                JSONObject book = DataSet.book(bid);
                JSONObject chapter = book == null ? null : book.getJSONArray("chapters").getJSONObject(0);
                return chapter == null ? null : chapter.getString("name") + "\n" + chapter.getString("content");
            case "/zybk/api/cover":
                return DataSet.book(bid) == null ? null : cover(bid);
            case "/zycl/api/sukan/readsign/info":
                return readSign(request.param("usr", ""));
            case "/zyfm/h5/sign":
                signedDay.put(request.param("usr", ""), LocalDate.now().toString());
                return readSign(request.param("usr", ""));
            default:
                return null;
        }
    }

    /** The books of the tag's channel, one page of them, as RankBookDetail. */
    private static String rank(int tagId, int pageSize, int currentPage) {
        JSONArray body = new JSONArray();
        int skip = Math.max(0, currentPage - 1) * pageSize;
        for (Object o : DataSet.books()) {
            JSONObject book = (JSONObject) o;
            if (book.getIntValue("channel") != tagId || skip-- > 0 || body.size() >= pageSize) {
                continue;
            }
            JSONObject entity = new JSONObject(true);
            entity.put("id", book.getString("id"));
            entity.put("name", book.getString("name"));
            entity.put("author", book.getString("author"));
            entity.put("desc", book.getString("desc"));
            entity.put("category", book.getString("category"));
            entity.put("completeState", "完结".equals(book.getString("state")) ? "Y" : "N");
            entity.put("popularity", book.getString("popularity"));
            entity.put("pic", HostConfig.server() + "/zybk/api/cover?bid=" + book.getString("id"));
            entity.put("url", HostConfig.server() + "/zybk/book/read?bid=" + book.getString("id"));
            entity.put("type", "book");
            body.add(entity);
        }
        return ok(body);
    }

    /** body.bookInfo.wordCount and body.chaperInfo.firstChapter{firstTitle, firstUrl}. */
    private static String detail(JSONObject book) {
        if (book == null) {
            return "{\"code\":404,\"msg\":\"no such book\"}";
        }
        JSONObject bookInfo = new JSONObject(true);
        bookInfo.put("bookId", book.getString("id"));
        bookInfo.put("bookName", book.getString("name"));
        bookInfo.put("author", book.getString("author"));
        bookInfo.put("wordCount", (book.getIntValue("words") + 5000) / 10000 + "万字");
        JSONObject firstChapter = new JSONObject(true);
        firstChapter.put("firstTitle", book.getJSONArray("chapters").getJSONObject(0).getString("name"));
        firstChapter.put("firstUrl", HostConfig.server() + "/zybk/api/chapter/first?bid=" + book.getString("id"));
        JSONObject chaperInfo = new JSONObject(true);
        chaperInfo.put("firstChapter", firstChapter);
        JSONObject body = new JSONObject(true);
        body.put("bookInfo", bookInfo);
        body.put("chaperInfo", chaperInfo);
        return ok(body);
    }

    /** Today's activity, and whether the user has signed today. */
    private String readSign(String usr) {
        String today = LocalDate.now().toString();
        JSONObject readSign = new JSONObject(true);
        readSign.put("actId", "readsign-" + today);
        readSign.put("isSign", today.equals(signedDay.get(usr)));
        JSONObject body = new JSONObject();
        body.put("readSign", readSign);
        return ok(body);
    }

    /** A small one-coloured cover, its colour taken from the book id. */
    private static byte[] cover(String bid) throws Exception {
        BufferedImage image = new BufferedImage(70, 85, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((bid.hashCode() % 360) / 360f, 0.45f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, y < 60 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String ok(Object body) {
        JSONObject json = new JSONObject(true);
        json.put("code", 0);
        json.put("msg", "ok");
        json.put("body", body);
        return json.toJSONString();
    }
}
