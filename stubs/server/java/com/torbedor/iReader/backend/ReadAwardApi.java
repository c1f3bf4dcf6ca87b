// Stand-in for the reader app's web backend: the reading reward. GET /zycp/readaward/config answers
// the activity of readaward.json ("read") and, when type asks for it, the chapter reward ("turn");
// POST /zycp/readaward/report credits the reported time units and answers the reader's totals and
// next gifts. Each user's credits are kept in memory per day, so a new day starts from nothing.
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ReadAwardApi implements BackendServer.Api {

    /** "user@day" to {time units credited, coins credited}. */
    private static final Map<String, int[]> CREDITS = new ConcurrentHashMap<>();

    @Override
    public Object answer(BackendServer.Request request) {
        if ("/zycp/readaward/config".equals(request.path)) {
            JSONObject body = new JSONObject();
            body.put("read", data().getJSONObject("read"));
            JSONObject turn = request.param("type", "").contains("turn") ? ChapterAwardApi.turn(request) : null;
            if (turn != null) {
                body.put("turn", turn);
            }
            return result(0, body);
        }
        if ("/zycp/readaward/report".equals(request.path)) {
            return report(request);
        }
        return null;
    }

    private static String report(BackendServer.Request request) {
        JSONObject data = data();
        JSONObject read = data.getJSONObject("read");
        String user = request.param("user_name", request.param("usr", ""));
        int actId = request.intParam("act_id", 0);
        if (actId != read.getIntValue("actId")) {
            return result(30004, null);
        }
        int timeGap = request.intParam("time_gap", read.getIntValue("timeUnit"));
        if (timeGap <= 0) {
            return result(30007, null);
        }
        int totalSec = read.getIntValue("maxTaskTime");
        JSONArray gifts = data.getJSONArray("gifts");
        int[] credit = CREDITS.computeIfAbsent(user + "@" + LocalDate.now(), k -> new int[2]);
        JSONArray next = new JSONArray();
        synchronized (credit) {
            // gift_amount is the number of time units read since the last report; each earns the
            // next gift of the ladder, up to the day's total time.
            for (int i = request.intParam("gift_amount", 0); i > 0 && (credit[0] + 1) * timeGap <= totalSec; i--) {
                credit[1] += gift(gifts, credit[0]++);
            }
            for (int unit = credit[0]; next.size() < data.getIntValue("listSize") && (unit + 1) * timeGap <= totalSec; unit++) {
                JSONObject amount = new JSONObject();
                amount.put("value", String.valueOf(gift(gifts, unit)));
                next.add(amount);
            }
            JSONObject body = new JSONObject();
            body.put("user_name", user);
            body.put("act_id", actId);
            body.put("time_gap", timeGap);
            body.put("gift_amount_list", next);
            body.put("act_total_sec", totalSec);
            body.put("act_user_total_sec", Math.min(credit[0] * timeGap, totalSec));
            body.put("today_gold_coin", credit[1]);
            return result(0, body);
        }
    }

    /** The coins of the unit-th time unit of the day: the ladder's entry, its last one past its end. */
    private static int gift(JSONArray gifts, int unit) {
        return gifts.getIntValue(Math.min(unit, gifts.size() - 1));
    }

    private static JSONObject data() {
        return (JSONObject) DataSet.load("readaward.json");
    }

    private static String result(int code, JSONObject body) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        if (body != null) {
            result.put("body", body);
        }
        return result.toJSONString();
    }
}
