// Stand-in for the reader app's web backend: the chapter-read reward. Its config is the "turn" part
// of the read-award config (ReadAwardApi asks turn() for it); POST /zycp/chapteraward/request
// rewards a user who reached one of the day's reward chapters, once per chapter count and day.
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

final class ChapterAwardApi implements BackendServer.Api {

    /** "user@yyyyMMdd" to that day's rewarded chapter counts and their coins. */
    private static final Map<String, Map<Integer, Integer>> AWARDED = new HashMap<>();

    /** The "turn" (chapter-read reward) part of the read-award config, which ReadAwardApi answers. */
    static JSONObject turn(BackendServer.Request request) {
        if (!request.param("type", "read,turn").contains("turn")) {
            return null;
        }
        JSONObject data = (JSONObject) DataSet.load("chapteraward.json");
        JSONArray chapters = new JSONArray();
        for (Object reward : data.getJSONArray("rewards")) {
            chapters.add(((JSONObject) reward).getIntValue("chapter"));
        }
        JSONObject turn = new JSONObject(true);
        turn.put("actId", data.getString("actId"));
        turn.put("rewardChapters", chapters);
        turn.put("goldCoinStopTime", data.getString("goldCoinStopTime"));
        turn.put("goldCoinEndTime", data.getString("goldCoinEndTime"));
        return turn;
    }

    @Override
    public Object answer(BackendServer.Request request) {
        if (!request.path.equals("/zycp/chapteraward/request")) {
            return null;
        }
        JSONObject data = (JSONObject) DataSet.load("chapteraward.json");
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        JSONObject answer = new JSONObject(true);
        if (request.intParam("act_id", -1) != data.getIntValue("actId")
                || today.compareTo(data.getString("goldCoinStopTime")) >= 0) {
            answer.put("code", 53002);
            answer.put("msg", "活动不存在");
            return answer;
        }
        String user = request.param("user_name", "");
        int gap = request.intParam("chapter_gap", 0);
        JSONObject body = new JSONObject(true);
        synchronized (AWARDED) {
            Map<Integer, Integer> awarded = AWARDED.computeIfAbsent(user + "@" + today, k -> new HashMap<>());
            for (Object o : data.getJSONArray("rewards")) {
                JSONObject reward = (JSONObject) o;
                int chapter = reward.getIntValue("chapter");
                JSONObject gift = new JSONObject(true);
                gift.put("amount", reward.getIntValue("amount"));
                gift.put("gift_id", reward.getIntValue("giftId"));
                if (chapter == gap && !awarded.containsKey(gap)) {
                    awarded.put(gap, gift.getIntValue("amount"));
                    JSONObject userGift = new JSONObject(true);
                    userGift.put("user_name", user);
                    userGift.put("act_id", data.getIntValue("actId"));
                    userGift.put("chapter_gap", gap);
                    userGift.put("gift_info", gift);
                    userGift.put("today_gold_coin", awarded.values().stream().mapToInt(Integer::intValue).sum());
                    body.put("user_gift_info", userGift);
                } else if (chapter > gap && !body.containsKey("next_gift_info")) {
                    JSONObject next = new JSONObject(true);
                    next.put("next_chapter_gap", chapter - gap);
                    next.put("gift_info", gift);
                    body.put("next_gift_info", next);
                }
            }
        }
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("body", body);
        return answer;
    }
}
