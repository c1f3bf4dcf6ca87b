// Stand-in for the reader app's web backend: the reading tasks of the read-task widget
// (ReadTimeManager, ReadCoinCountDownView74105; tasks in readtask.json). The host uploads the
// user's reading minutes of the day when the plug-in asks it to (command_onopenhalftaskh5):
// GET or POST /zycp/task/readtime (usr, readTime). A task is rewarded once the minutes the host
// reported today reach it:
//   GET /zycp/task/read (usr, sign)          -> body.readTask [{id, amount, isReWarded, progressFrom, progressTo}]
//   GET /zyus/user/goldcoin (usr, source)    -> body {url, todayAmount, tip}
package com.torbedor.iReader.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.HostConfig;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ReadTaskApi implements BackendServer.Api {

    /** User -> {day (epoch day), minutes the host reported that day}. */
    private final Map<String, long[]> reported = new ConcurrentHashMap<>();

    @Override
    public Object answer(BackendServer.Request request) {
        String user = request.param("usr", "");
        switch (request.path) {
            case "/zycp/task/readtime":
                long[] now = {LocalDate.now().toEpochDay(), request.intParam("readTime", 0)};
                reported.merge(user, now, (old, add) -> old[0] == add[0] && old[1] > add[1] ? old : add);
                return ok(new JSONObject().fluentPut("readTime", minutes(user)));
            case "/zycp/task/read":
                return ok(new JSONObject().fluentPut("readTask", tasks(minutes(user))));
            case "/zyus/user/goldcoin":
                JSONArray tasks = tasks(minutes(user));
                int todayAmount = 0;
                String tip = "今日阅读任务已全部完成";
                for (Object o : tasks) {
                    JSONObject task = (JSONObject) o;
                    if (task.getBooleanValue("isReWarded")) {
                        todayAmount += task.getIntValue("amount");
                    } else {
                        tip = "再读" + (task.getIntValue("progressTo") - minutes(user)) + "分钟可得"
                                + task.getIntValue("amount") + "金币";
                        break;
                    }
                }
                String page = ((JSONObject) DataSet.load("readtask.json")).getString("coinPage");
                return ok(new JSONObject().fluentPut("url", HostConfig.server() + page + "?usr=" + user)
                        .fluentPut("todayAmount", todayAmount).fluentPut("tip", tip));
            default:
                return null;
        }
    }

    private int minutes(String user) {
        long[] day = reported.get(user);
        return day != null && day[0] == LocalDate.now().toEpochDay() ? (int) day[1] : 0;
    }

    /** The tasks of readtask.json in order, each from the previous one's minutes to its own. */
    private static JSONArray tasks(int minutes) {
        JSONArray out = new JSONArray();
        int from = 0;
        for (Object o : ((JSONObject) DataSet.load("readtask.json")).getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            int to = task.getIntValue("minutes");
            out.add(new JSONObject().fluentPut("id", task.getIntValue("id")).fluentPut("amount", task.getIntValue("amount"))
                    .fluentPut("isReWarded", minutes >= to).fluentPut("progressFrom", from).fluentPut("progressTo", to));
            from = to;
        }
        return out;
    }

    private static String ok(JSONObject body) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("body", body).toJSONString();
    }
}
