// Stand-in for the app's backend (clubs): sessions, enrolment, per-student option/sign states, sign-in and sign-back, appeals (ClubService, ClubApi, SignInApi).
package backend;

import static backend.BackendServer.refuse;
import static backend.Store.obj;

import backend.BackendServer.Call;
import backend.Store.Enrolment;
import backend.Store.Session;
import backend.Store.Student;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ClubEndpoints {
    private ClubEndpoints() {}

    /** Metres from the venue within which sign-in and sign-back count. */
    static final double FENCE = 200;

    static void register(BackendServer s) {
        Store db = s.store;

        s.open("v1/banner/querySchoolBannerChickenSoup", c -> {
            Integer id = c.qInt("schoolId");
            if ((id == null || id == 0) && c.me() != null) id = c.me().st.schoolId;
            Store.School sc = id == null ? null : db.schools.get(id);
            if (sc == null) throw refuse("学校不存在");
            Map<String, Object> soup = Store.map(sc.raw.get("soup"));
            return obj("soupId", soup.get("soupId"), "soupText", soup.get("soupText"), "soupUrl", soup.get("soupUrl"),
                    "infoStatus", "1", "createTime", db.started.format(Store.DT));
        });

        s.open("v1/clubactivity/getApplyIntroduce", c -> db.seed.get("applyIntroduce"));

        s.user("v1/clubactivity/getMyClubItemList", c -> {
            Student me = c.me().st;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> item : Store.list(db.seed.get("clubItems"))) {
                if (Store.num(item.get("schoolId")) != me.schoolId) continue;
                int joined = 0;
                for (Enrolment e : mine(db, me)) if (e.s.act.itemId == Store.num(item.get("itemId")) && !e.s.cancelled) joined++;
                out.add(obj("itemId", item.get("itemId"), "itemName", item.get("itemName"), "joinNum", joined));
            }
            return out;
        });

        s.user("v1/clubactivity/queryActivityList", c -> {
            Student me = c.me().st;
            LocalDate day = null;
            if (c.q("queryTime") != null && !c.q("queryTime").trim().isEmpty()) {
                try { day = LocalDate.parse(c.q("queryTime").trim()); } catch (DateTimeParseException e) { throw refuse("日期格式错误"); }
            }
            Integer item = c.qInt("activityItemId");
            LocalDateTime now = Store.now();
            List<Session> found = new ArrayList<>();
            for (Session x : db.sessions.values()) {
                if (x.act.schoolId != me.schoolId || (item != null && item != 0 && x.act.itemId != item)) continue;
                if (day == null ? x.end.isBefore(now) : !x.start.toLocalDate().equals(day)) continue;
                found.add(x);
            }
            found.sort((p, q) -> p.start.equals(q.start) ? Integer.compare(p.id, q.id) : p.start.compareTo(q.start));
            List<Object> out = new ArrayList<>();
            for (Session x : Store.page(found, c.qInt("pageNo", 1), c.qInt("pageSize", 15))) {
                String option = option(db, me, x, now);
                Map<String, Object> m = session(db, x);
                m.put("optionStatus", option);
                m.put("cancelSign", "1".equals(option) ? "1" : "0");
                String sign = "4".equals(option) ? "0" : "1";
                m.put("signStatus", sign);
                m.put("signStatus ", sign);
                out.add(m);
            }
            return out;
        });

        s.user("v1/clubactivity/joinClubActivity", c -> {
            Student me = c.me().st;
            Integer id = c.qInt("activityId");
            Session x = id == null ? null : db.sessions.get(id);
            String why = joinRefusal(db, me, x, Store.now());
            if (why != null) return obj("status", "0", "message", why);
            Enrolment e = new Enrolment();
            e.st = me;
            e.s = x;
            db.enrolments.add(e);
            return obj("status", "1", "message", "报名成功：" + x.act.name + " " + x.start.format(Store.DT).substring(5, 16));
        });

        s.user("v1/clubactivity/cancelActivity", c -> {
            Integer id = c.qInt("activityId");
            Session x = id == null ? null : db.sessions.get(id);
            Enrolment e = x == null ? null : enrolment(db, c.me().st, x);
            if (e == null) throw refuse("您未报名该活动");
            if (!Store.now().isBefore(x.start)) throw refuse("活动已经开始无法取消");
            db.enrolments.remove(e);
            return "取消成功";
        });

        s.user("v1/clubactivity/queryMyActivityList", c -> {
            Student me = c.me().st;
            LocalDateTime now = Store.now();
            List<Map<String, Object>> current = new ArrayList<>(), rest = new ArrayList<>();
            List<Enrolment> list = mine(db, me);
            list.sort((p, q) -> p.s.start.compareTo(q.s.start));
            for (Enrolment e : list) {
                Session x = e.s, next = next(db, x, now);
                String option = x.cancelled ? "4" : now.isBefore(x.start) ? "1" : !now.isAfter(x.end) ? "2"
                        : next != null && enrolment(db, me, next) == null ? "5" : "4";
                String sign = "5".equals(option) ? (joinRefusal(db, me, next, now) == null ? "1" : "0") : "1".equals(option) || "2".equals(option) ? "1" : "0";
                Map<String, Object> m = session(db, x);
                m.putAll(obj("optionStatus", option, "signStatus", sign, "signStatus ", sign, "cancelSign", "1".equals(option) ? "1" : "0",
                        "activityStatus", x.cancelled ? "4" : now.isBefore(x.start) ? "1" : !now.isAfter(x.end) ? "2" : "3",
                        "currentActivity", "2".equals(option) ? "1" : "0", "configurationTimeId", x.act.id,
                        "mmdd", x.start.format(Store.D).substring(5), "nextHaveActivity", next == null ? "0" : "1",
                        "nextClubActivityId", next == null ? 0 : next.id, "nextMmdd", next == null ? "" : next.start.format(Store.D).substring(5),
                        "nextStartTime", next == null ? "" : next.start.format(Store.HM), "nextEndTime", next == null ? "" : next.end.format(Store.HM),
                        "nextSignInStudent", next == null ? 0 : count(db, next), "nextMaxStudent", next == null ? 0 : next.act.max));
                ("1".equals(option) || "2".equals(option) ? current : rest).add(m);
            }
            java.util.Collections.reverse(rest);
            current.addAll(rest);
            return Store.page(current, c.qInt("pageNo", 1), c.qInt("pageSize", 15));
        });

        s.user("v1/clubactivity/querySchoolActivityTopThree", c -> {
            LocalDateTime now = Store.now();
            List<Session> open = new ArrayList<>();
            for (Session x : db.sessions.values()) if (x.act.schoolId == c.me().st.schoolId && !x.cancelled && x.end.isAfter(now)) open.add(x);
            open.sort((p, q) -> count(db, p) != count(db, q) ? Integer.compare(count(db, q), count(db, p)) : p.start.compareTo(q.start));
            List<Object> out = new ArrayList<>();
            for (Session x : open.subList(0, Math.min(3, open.size()))) {
                out.add(obj("clubActivityId", String.valueOf(x.id), "activityItemId", String.valueOf(x.act.itemId), "itemName", itemName(db, x.act.itemId),
                        "activityName", x.act.name, "addressDetail", x.act.address, "applyStudentCount", String.valueOf(count(db, x)),
                        "maxStudent", String.valueOf(x.act.max), "startTime", x.start.format(Store.DT), "endTime", x.end.format(Store.DT)));
            }
            return out;
        });

        s.user("v1/clubactivity/getStudentClubRecord", c -> {
            List<Enrolment> past = new ArrayList<>();
            for (Enrolment e : mine(db, c.me().st)) if (!e.s.cancelled && !Store.now().isBefore(e.s.start)) past.add(e);
            past.sort((p, q) -> q.s.start.compareTo(p.s.start));
            List<Object> out = new ArrayList<>();
            for (Enrolment e : Store.page(past, c.qInt("pageNo", 1), c.qInt("pageSize", 10))) {
                String status = e.appealIn != null || e.appealBack != null ? "2" : e.signIn == null ? "0" : e.signBack == null ? "3" : "1";
                out.add(obj("activityName", e.s.act.name, "configurationId", e.s.act.id, "teacherName", e.s.act.teacher,
                        "yymmdd", e.s.start.format(Store.D), "startTime", e.s.start.format(Store.HM), "endTime", e.s.end.format(Store.HM),
                        "weekDay", e.s.start.getDayOfWeek().getValue(), "signStatus", status));
            }
            return out;
        });

        s.user("v1/clubactivity/countValidSignUp", c -> {
            int joined = 0, valid = 0;
            for (Enrolment e : mine(db, c.me().st)) {
                if (e.s.cancelled || Store.now().isBefore(e.s.start)) continue;
                joined++;
                if (e.signIn != null && e.signBack != null) valid++;
            }
            return obj("joinNum", joined, "validNum", valid);
        });

        s.user("v1/clubactivity/getJoinNum", c -> {
            Student me = c.me().st;
            int term = db.currentTerm(), clubs = 0, runs = 0;
            for (Enrolment e : mine(db, me)) if (e.signIn != null && e.signBack != null && db.termOf(e.s.start.toLocalDate()) == term) clubs++;
            for (Store.Run r : db.runs) if (r.st == me && r.valid && r.term == term) runs++;
            return obj("joinNum", clubs, "totalNum", db.schools.get(me.schoolId).clubRequired, "runJoinNum", runs, "runTotalNum", db.std(me, "AllRunTime"));
        });

        s.user("v1/clubactivity/getSignInTf", c -> {
            Enrolment e = signTarget(db, c.me().st, Store.now());
            if (e == null) {
                return obj("activityId", null, "signStatus", "0", "startTime", null, "endTime", null, "signInTime", null,
                        "latitude", null, "longitude", null, "activityType", null, "continueTime", null);
            }
            LocalDateTime in = e.signIn != null ? e.signIn : e.appealIn;
            return obj("activityId", e.s.id, "signStatus", signStatus(e, Store.now()), "startTime", e.s.start.format(Store.DT),
                    "endTime", e.s.end.format(Store.DT), "signInTime", in == null ? null : in.format(Store.DT),
                    "latitude", String.valueOf(e.s.act.lat), "longitude", String.valueOf(e.s.act.lon),
                    "activityType", e.s.act.type, "continueTime", e.s.act.continueTime);
        });

        s.user("v1/clubactivity/signInOrSignBack", c -> {
            Enrolment e = ownEnrolment(db, c, c.bInt("activityId"));
            double lat, lon;
            try {
                lat = Double.parseDouble(c.b("latitude"));
                lon = Double.parseDouble(c.b("longitude"));
            } catch (RuntimeException ex) {
                throw refuse("未获取到定位信息，请稍后再试");
            }
            double far = Store.metres(lat, lon, e.s.act.lat, e.s.act.lon);
            if (far > FENCE) throw refuse("不在签到范围内（距活动地点" + Math.round(far) + "米）");
            LocalDateTime now = Store.now();
            String status = signStatus(e, now);
            if ("1".equals(c.b("signType"))) {
                if (e.signIn != null || e.appealIn != null) throw refuse("您已签到");
                if (!"1".equals(status)) throw refuse(now.isBefore(inStart(e.s)) ? "签到时间未到" : "签到时间已过");
                e.signIn = now;
                return "签到成功";
            }
            if ("2".equals(c.b("signType"))) {
                if (e.signBack != null || e.appealBack != null) throw refuse("您已签退");
                if (e.signIn == null && e.appealIn == null) throw refuse("您尚未签到，无法签退");
                if (!"2".equals(status)) throw refuse("3".equals(status) ? "签退时间未到" : "签退时间已过");
                e.signBack = now;
                return "签退成功";
            }
            throw refuse("签到类型错误");
        });

        s.user("v1/clubactivity/signApply", c -> {
            Enrolment e = ownEnrolment(db, c, c.bInt("activityId"));
            String type = c.b("applyType"), reason = c.b("reason");
            if (reason == null || reason.trim().isEmpty()) throw refuse("请填写申诉原因");
            String status = signStatus(e, Store.now());
            if ("1".equals(type)) {
                if (!"1".equals(status)) throw refuse("当前不在签到时间内，无法提交签到申诉");
                e.appealIn = Store.now();
            } else if ("2".equals(type)) {
                if (!"2".equals(status)) throw refuse("当前不在签退时间内，无法提交签退申诉");
                e.appealBack = Store.now();
            } else {
                throw refuse("申诉类型错误");
            }
            Map<String, Object> appeal = obj("studentId", c.me().st.id, "time", Store.now().format(Store.DT));
            appeal.putAll(c.body);
            db.appeals.add(appeal);
            return "申诉已提交，请等待老师审核";
        });
    }

    private static List<Enrolment> mine(Store db, Student st) {
        List<Enrolment> out = new ArrayList<>();
        for (Enrolment e : db.enrolments) if (e.st == st) out.add(e);
        return out;
    }

    private static Enrolment enrolment(Store db, Student st, Session x) {
        for (Enrolment e : db.enrolments) if (e.st == st && e.s == x) return e;
        return null;
    }

    private static Enrolment ownEnrolment(Store db, Call c, Integer sessionId) throws BackendServer.Refusal {
        Session x = sessionId == null ? null : db.sessions.get(sessionId);
        Enrolment e = x == null ? null : enrolment(db, c.me().st, x);
        if (e == null) throw refuse("您未报名该活动");
        return e;
    }

    private static int count(Store db, Session x) {
        int n = 0;
        for (Enrolment e : db.enrolments) if (e.s == x) n++;
        return n;
    }

    private static String itemName(Store db, int itemId) {
        for (Map<String, Object> item : Store.list(db.seed.get("clubItems"))) if (Store.num(item.get("itemId")) == itemId) return Store.str(item.get("itemName"));
        return "";
    }

    /** The next session of the same activity that has not started yet. */
    private static Session next(Store db, Session x, LocalDateTime now) {
        Session best = null;
        LocalDateTime after = now.isAfter(x.start) ? now : x.start;
        for (Session o : db.sessions.values()) {
            if (o.act == x.act && o != x && !o.cancelled && o.start.isAfter(after) && (best == null || o.start.isBefore(best.start))) best = o;
        }
        return best;
    }

    private static Session clash(Store db, Student st, Session x) {
        for (Enrolment e : mine(db, st)) {
            if (e.s != x && !e.s.cancelled && e.s.start.isBefore(x.end) && x.start.isBefore(e.s.end)) return e.s;
        }
        return null;
    }

    private static String joinRefusal(Store db, Student st, Session x, LocalDateTime now) {
        if (x == null) return "活动不存在";
        if (x.act.schoolId != st.schoolId) return "不能报名其他学校的活动";
        if (x.cancelled) return "活动已取消";
        if (!now.isBefore(x.start)) return "活动已经开始，无法报名";
        if (enrolment(db, st, x) != null) return "您已报名该活动";
        if (count(db, x) >= x.act.max) return "报名人数已满";
        Session other = clash(db, st, x);
        if (other != null) return "与已报名的活动“" + other.act.name + "”时间冲突";
        return null;
    }

    /** optionStatus of a session for a student (enums/ClubOptionStatus): 1 enrolled, 2 running, 3 enrolled elsewhere then, 4 expired, 6 open, 7 full. */
    private static String option(Store db, Student st, Session x, LocalDateTime now) {
        if (x.cancelled) return "4";
        if (enrolment(db, st, x) != null) return now.isBefore(x.start) ? "1" : !now.isAfter(x.end) ? "2" : "4";
        if (!now.isBefore(x.start)) return "4";
        if (count(db, x) >= x.act.max) return "7";
        return clash(db, st, x) != null ? "3" : "6";
    }

    private static Map<String, Object> session(Store db, Session x) {
        int n = count(db, x);
        return obj("clubActivityId", x.id, "activityName", x.act.name, "addressDetail", x.act.address, "clubIntroduction", x.act.intro,
                "teacherName", x.act.teacher, "startTime", x.start.format(Store.HM), "endTime", x.end.format(Store.HM),
                "maxStudent", x.act.max, "signInStudent", n, "fullActivity", n >= x.act.max ? "1" : "0");
    }

    // ---- sign-in windows: type 1 signs in at start ±10 min and back from the end; type 2 signs in from the start
    // until end − continueTime and back continueTime after signing in; sign-back closes 30 min after the end ----
    private static LocalDateTime inStart(Session x) { return "2".equals(x.act.type) ? x.start : x.start.minusMinutes(10); }
    private static LocalDateTime inEnd(Session x) { return "2".equals(x.act.type) ? x.end.minusMinutes(x.act.continueTime) : x.start.plusMinutes(10); }
    private static LocalDateTime backEnd(Session x) { return x.end.plusMinutes(30); }

    /** SignInTf.signStatus: 0 before the window, 1 sign in now, 3 signed in and waiting, 2 sign back now, 4 done or missed. */
    static String signStatus(Enrolment e, LocalDateTime now) {
        if (e.signBack != null || e.appealBack != null) return "4";
        LocalDateTime in = e.signIn != null ? e.signIn : e.appealIn;
        if (in == null) return now.isBefore(inStart(e.s)) ? "0" : !now.isAfter(inEnd(e.s)) ? "1" : "4";
        LocalDateTime backStart = "2".equals(e.s.act.type) ? in.plusMinutes(e.s.act.continueTime) : e.s.end;
        return now.isBefore(backStart) ? "3" : !now.isAfter(backEnd(e.s)) ? "2" : "4";
    }

    /** Today's enrolment to show on the sign-in page: the first that needs an action, else the next to come, else the last one. */
    private static Enrolment signTarget(Store db, Student st, LocalDateTime now) {
        List<Enrolment> today = new ArrayList<>();
        for (Enrolment e : mine(db, st)) {
            if (e.s.cancelled) continue;
            if (e.s.start.toLocalDate().equals(now.toLocalDate()) || (!now.isBefore(inStart(e.s)) && !now.isAfter(backEnd(e.s)))) today.add(e);
        }
        today.sort((p, q) -> p.s.start.compareTo(q.s.start));
        for (Enrolment e : today) if ("123".contains(signStatus(e, now))) return e;
        for (Enrolment e : today) if ("0".equals(signStatus(e, now))) return e;
        return today.isEmpty() ? null : today.get(today.size() - 1);
    }
}
