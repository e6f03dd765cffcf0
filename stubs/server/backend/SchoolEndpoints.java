// Stand-in for the app's backend (school side): run standard, campus bounds, runs and rankings, PE class data, banners, articles.
package backend;

import static backend.BackendServer.noData;
import static backend.BackendServer.refuse;
import static backend.Store.obj;

import backend.BackendServer.Call;
import backend.Store.Account;
import backend.Store.Run;
import backend.Store.School;
import backend.Store.Student;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SchoolEndpoints {
    private SchoolEndpoints() {}

    private static final List<String> KINDS = Arrays.asList("truancy", "sick", "thing", "late", "early", "notSerious", "violateDiscipline", "notAccordClothing");
    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(BackendServer s) {
        Store db = s.store;

        s.open("v1/unirun/query/runStandard", c -> {
            School sc = school(db, c);
            int term = db.currentTerm(), first = term / 10 * 10 + 1, second = first + 1;
            Map<String, Object> m = new LinkedHashMap<>(db.standard(sc.id));
            m.remove("maxSpeed");
            m.put("schoolId", sc.id);
            m.put("semesterYear", String.valueOf(term));
            m.put("firstSemesterDateStart", db.termStart(first).format(Store.D));
            m.put("firstSemesterDateEnd", db.termEnd(first).format(Store.D));
            m.put("secondSemesterDateStart", db.termStart(second).format(Store.D));
            m.put("secondSemesterDateEnd", db.termEnd(second).format(Store.D));
            m.put("createTime", db.termStart(first).atStartOfDay().format(Store.DT));
            return m;
        });

        s.open("v1/unirun/querySchoolBound", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : Store.list(school(db, c).raw.get("bounds"))) {
                out.add(obj("boundCenter", b.get("boundCenter"), "siteBound", b.get("siteBound"), "siteName", b.get("siteName")));
            }
            return out;
        });

        s.open("v1/banner/getAllBannerBySchoolId", c -> {
            School sc = school(db, c);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : Store.list(sc.raw.get("banners"))) {
                if (!"1".equals(b.get("enableStatus"))) continue;
                Map<String, Object> m = new LinkedHashMap<>(b);
                m.put("schoolId", sc.id);
                out.add(m);
            }
            out.sort((p, q) -> Integer.compare(Store.num(p.get("bannerSort")), Store.num(q.get("bannerSort"))));
            return out;
        });

        s.open("v1/help/queryExerciseHealthKnowledgeList", c -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> a : Store.list(db.seed.get("articles"))) {
                all.add(obj("knowledgeId", a.get("knowledgeId"), "knowledgeName", a.get("knowledgeName"), "pictureUrl", a.get("pictureUrl"),
                        "readCount", a.get("readCount"),
                        "createTime", LocalDate.now().minusDays(Store.num(a.get("daysAgo"))).atTime(9, 0).format(Store.DT)));
            }
            return Store.page(all, c.qInt("pageNm", 1), c.qInt("pageSize", 10));
        });

        // ---- runs ----
        s.user("v1/push/startRun", c -> {
            db.runStarts.put(c.me().userId, Store.now());
            return "已记录";
        });

        s.user("v1/unirun/save/run/record/new", c -> {
            Account a = c.me();
            Integer distance = c.bInt("runDistance"), minutes = c.bInt("runTime");
            if (distance == null || minutes == null || distance < 0 || minutes < 0) throw refuse("跑步数据不完整");
            Integer term = c.bInt("yearSemester");
            String date = c.b("recordDate");
            try {
                date = LocalDate.parse(date == null ? "" : date.trim()).format(Store.D);
            } catch (DateTimeParseException e) {
                date = LocalDate.now().format(Store.D);
            }
            Run r = db.addRun(a.st, a.userId, term == null ? db.currentTerm() : term, date, Store.now(), distance, minutes,
                    c.b("innerSchool"), c.b("trackPoints"), c.b("vocalStatus"));
            return obj("recordId", r.id, "resultStatus", r.valid ? "1" : "0", "resultDesc", r.valid ? "本次跑步有效" : r.defeated,
                    "overSpeedWarn", "配速异常".equals(r.defeated) ? "1" : "0", "warnContent", r.defeated);
        });

        s.user("v1/unirun/query/runInfo", c -> {
            Account a = c.me();
            int term = c.qInt("yearSemester", db.currentTerm());
            int count = 0, distance = 0, validCount = 0, validDistance = 0, cal = 0, validCal = 0;
            Set<String> days = new HashSet<>(), validDays = new HashSet<>();
            for (Run r : runsOf(db, a.st)) {
                if (r.term != term) continue;
                count++; distance += r.distance; cal += Store.calories(r); days.add(r.date);
                if (r.valid) { validCount++; validDistance += r.validDistance; validCal += Store.calories(r); validDays.add(r.date); }
            }
            return obj("createTime", Store.now().format(Store.DT), "infoStatus", "1", "runCalorie", cal, "runCount", count,
                    "runDay", days.size(), "runDistance", distance, "runValidCalorie", validCal, "runValidCount", validCount,
                    "runValidDay", validDays.size(), "runValidDistance", validDistance, "schoolId", a.st.schoolId,
                    "semesterId", term, "studentId", a.st.id, "userId", a.userId, "yearSemester", term);
        });

        s.user("v1/unirun/query/run/record", c -> {
            Integer term = c.qInt("yearSemester");
            List<Run> mine = new ArrayList<>();
            for (Run r : runsOf(db, c.me().st)) if (term == null || r.term == term) mine.add(r);
            mine.sort((p, q) -> p.term != q.term ? Integer.compare(q.term, p.term) : q.created.compareTo(p.created) != 0 ? q.created.compareTo(p.created) : Integer.compare(q.id, p.id));
            List<Object> out = new ArrayList<>();
            for (Run r : Store.page(mine, c.qInt("pageNum", 1), c.qInt("pageSize", 10))) out.add(runJson(r));
            return out;
        });

        s.user("v1/unirun/query/student/record/info", c -> {
            Run r = ownRun(db, c);
            return obj("recored", runJson(r), "studentName", r.st.name, "trackPoint", r.track);
        });
        s.user("v1/unirun/query/student/record/track", c -> ownRun(db, c).track);

        s.user("v1/unirun/query/student/run/info", c -> {
            int distance = 0, seconds = 0;
            Set<String> days = new HashSet<>();
            for (Run r : runsOf(db, c.me().st)) {
                if (!r.valid) continue;
                distance += r.validDistance; seconds += r.time * 60; days.add(r.date);
            }
            return obj("runValidDay", days.size(), "runValidDistance", distance,
                    "speed", distance == 0 ? 0 : seconds * 1000 / distance,
                    "showSpeed", String.format("%.2f", seconds == 0 ? 0.0 : (double) distance / seconds));
        });

        s.user("v1/unirun/querySchoolYearSemesterOrder", c -> {
            Student me = c.me().st;
            String type = c.q("orderType") == null ? "3" : c.q("orderType");
            LocalDate from = "1".equals(type) ? LocalDate.now().minusDays(6) : "2".equals(type) ? LocalDate.now().minusDays(29) : null;
            List<Map<String, Object>> all = ranking(db, me.schoolId, null, from);
            Map<String, Object> r = rankOf(all, me);
            r.put("orderList", all.subList(0, Math.min(50, all.size())));
            return r;
        });

        s.user("v1/unirun/queryStudentRunOrder", c -> {
            Student me = c.me().st;
            List<Map<String, Object>> boys = ranking(db, me.schoolId, "1", null), girls = ranking(db, me.schoolId, "2", null);
            Map<String, Object> r = rankOf("1".equals(me.gender) ? boys : girls, me);
            r.put("boyList", boys.subList(0, Math.min(3, boys.size())));
            r.put("girlList", girls.subList(0, Math.min(3, girls.size())));
            return r;
        });

        // ---- PE class data a teacher enters ----
        s.user("v1/school/query/test/result", c -> {
            for (Map<String, Object> t : Store.list(db.seed.get("physicalTests"))) {
                if (Store.num(t.get("studentId")) != c.me().st.id) continue;
                Map<String, Object> m = new LinkedHashMap<>(t);
                m.remove("studentId");
                m.put("createTime", LocalDate.now().minusDays(Store.num(m.remove("daysAgo"))).atTime(10, 0).format(Store.DT));
                m.put("activityId", 0);
                m.put("exemptStatus", "0");
                return m;
            }
            throw noData("暂无体测成绩");
        });

        s.user("v1/sports/class/student/semester/detail", c -> semester(db, c.me().st));
        s.user("v1/sports/class/student/semester/score", c -> obj("deductionScore", semester(db, c.me().st).get("deductionScore")));

        s.user("v1/sports/class/getStudentSportsScoreDetail", c -> {
            Student st = c.me().st;
            int term = db.currentTerm();
            Map<String, Object> pct = Store.map(db.schools.get(st.schoolId).raw.get("gradePercents"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : Store.list(db.seed.get("grades"))) {
                int t = Store.termAdd(term, Store.num(g.get("termOffset")));
                if (Store.num(g.get("studentId")) != st.id || t / 10 != term / 10) continue;
                Map<String, Object> m = obj("sportsScoreId", list.size() + 1, "yearSemester", t, "studentId", st.id, "studentName", st.name,
                        "registerCode", st.registerCode, "gender", st.gender, "schoolId", st.schoolId, "classId", st.raw.get("classId"),
                        "startSchool", st.raw.get("startSchool"), "studentClass", st.raw.get("studentClass"), "grade", 0,
                        "infoStatus", "1", "createTime", db.termStart(t).atStartOfDay().format(Store.DT),
                        "homeworkScore", -1, "homeworkPercent", 0, "athleticContestScore", -1, "athleticContestTopScore", -1);
                for (String k : new String[]{"testScore", "actionScore", "healthScore", "learnScore", "clubScore", "unirunScore", "semesterScore", "semesterLevel"}) m.put(k, g.get(k));
                m.putAll(pct);
                list.add(m);
            }
            if (list.isEmpty()) throw noData("暂无体育成绩");
            list.sort((p, q) -> Integer.compare(Store.num(p.get("yearSemester")), Store.num(q.get("yearSemester"))));
            return obj("list", list, "registerCode", st.registerCode, "studentId", st.id, "studentName", st.name, "yearSemester", term);
        });

        s.user("v1/sportsclassplan/getStudentSportsClassPlan", c -> {
            Map<String, Object> cls = sportsClass(db, c.me().st);
            if (cls == null) throw noData("暂无体育课表");
            int term = db.currentTerm();
            long week = Math.max(1, ChronoUnit.DAYS.between(db.termStart(term), LocalDate.now()) / 7 + 1);
            List<Object> single = new ArrayList<>(), dbl = new ArrayList<>();
            for (Map<String, Object> p : Store.list(cls.get("plan"))) {
                boolean odd = "1".equals(p.get("single"));
                (odd ? single : dbl).add(obj("classPlanId", p.get("classPlanId"), "planLearn", p.get("planLearn"), "schoolId", cls.get("schoolId"),
                        "single", p.get("single"), "singleName", odd ? "单周" : "双周", "sportsClassCode", cls.get("sportsClassCode"),
                        "sportsClassId", cls.get("sportsClassId"), "sportsClassName", cls.get("sportsClassName"), "week", p.get("week"),
                        "weekName", WEEK[Store.num(p.get("week"))], "yearSemester", term));
            }
            return obj("singleClass", single, "doubleClass", dbl, "single", week % 2 == 1 ? "1" : "2", "singleStatus", cls.get("singleStatus"),
                    "teacherName", cls.get("teacherName"), "weekCount", String.valueOf(week), "yearSemesterName", Store.termName(term));
        });

        s.user("v1/sports/class/queryStudentExamSemesterListUni", c -> {
            Student st = c.me().st;
            Map<String, Object> cls = sportsClass(db, st);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : Store.list(db.seed.get("exams"))) {
                if (Store.num(e.get("studentId")) != st.id) continue;
                Map<String, Object> m = new LinkedHashMap<>(e);
                m.putAll(obj("gender", st.gender, "grade", 0, "registeCode", st.registerCode, "registerCode", st.registerCode,
                        "schoolName", db.schools.get(st.schoolId).name, "studentClass", st.raw.get("studentClass"), "studentName", st.name,
                        "sportsClassName", cls == null ? "" : cls.get("sportsClassName"),
                        "sportsClassActionPercent", cls == null ? 0 : cls.get("sportsClassActionPercent"),
                        "sportsClassTheoryPercent", cls == null ? 0 : cls.get("sportsClassTheoryPercent")));
                out.add(m);
            }
            return out;
        });
    }

    /** The school named by the schoolId query parameter, else the caller's. */
    private static School school(Store db, Call c) throws BackendServer.Refusal {
        Integer id = c.qInt("schoolId");
        if ((id == null || id == 0) && c.me() != null) id = c.me().st.schoolId;
        School sc = id == null ? null : db.schools.get(id);
        if (sc == null) throw refuse("学校不存在");
        return sc;
    }

    private static List<Run> runsOf(Store db, Student st) {
        List<Run> out = new ArrayList<>();
        for (Run r : db.runs) if (r.st == st) out.add(r);
        return out;
    }

    private static Run ownRun(Store db, Call c) throws BackendServer.Refusal {
        Integer id = c.qInt("recordId");
        for (Run r : db.runs) {
            if (id != null && r.id == id) {
                if (r.st != c.me().st) throw refuse("无权查看该跑步记录");
                return r;
            }
        }
        throw refuse("跑步记录不存在");
    }

    /** A run with exactly the keys of RunRecordInfo. */
    static Map<String, Object> runJson(Run r) {
        return obj("createTime", r.created, "defeatStudentRatio", r.ratio, "defeatedInfo", r.defeated, "infoStatus", "1",
                "recordDate", r.date, "recordId", r.id, "recordMonth", r.date.substring(0, 7), "runCalorie", Store.calories(r),
                "runDistance", r.distance, "runSpeed", r.distance == 0 ? 0 : r.time * 60 * 1000 / r.distance,
                "runSpeedWarn", "配速异常".equals(r.defeated) ? "1" : "0", "runStatus", r.valid ? "1" : "0", "runTime", r.time,
                "runValidCalorie", r.valid ? Store.calories(r) : 0, "runValidDistance", r.validDistance, "runValidTime", r.valid ? r.time : 0,
                "studentId", r.st.id, "userId", r.userId, "vocalStatus", r.vocal, "yearSemester", r.term);
    }

    /** Students of a school with valid runs (since `from`, else in the current term), by valid distance. */
    private static List<Map<String, Object>> ranking(Store db, int schoolId, String gender, LocalDate from) {
        int term = db.currentTerm();
        Map<Student, int[]> totals = new LinkedHashMap<>();
        for (Run r : db.runs) {
            if (!r.valid || r.st.schoolId != schoolId || (gender != null && !gender.equals(r.st.gender))) continue;
            if (from == null ? r.term != term : LocalDate.parse(r.date).isBefore(from)) continue;
            int[] t = totals.computeIfAbsent(r.st, k -> new int[2]);
            t[0]++;
            t[1] += r.validDistance;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Student, int[]> e : totals.entrySet()) {
            Student st = e.getKey();
            out.add(obj("studentId", st.id, "studentName", st.name, "majorName", st.raw.get("majorName"), "startSchool", st.raw.get("startSchool"),
                    "studentClass", st.raw.get("studentClass"), "runValidCount", e.getValue()[0], "runDistance", e.getValue()[1]));
        }
        out.sort((p, q) -> {
            int d = Integer.compare(Store.num(q.get("runDistance")), Store.num(p.get("runDistance")));
            if (d == 0) d = Integer.compare(Store.num(q.get("runValidCount")), Store.num(p.get("runValidCount")));
            return d != 0 ? d : Integer.compare(Store.num(p.get("studentId")), Store.num(q.get("studentId")));
        });
        return out;
    }

    private static Map<String, Object> rankOf(List<Map<String, Object>> all, Student me) {
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> e = all.get(i);
            if (Store.num(e.get("studentId")) == me.id) {
                return obj("inOrder", i < 50 ? "1" : "0", "orderIndex", i + 1, "runValidCount", e.get("runValidCount"),
                        "runDistance", e.get("runDistance"), "studentId", me.id);
            }
        }
        return obj("inOrder", "0", "orderIndex", 0, "runValidCount", 0, "runDistance", 0, "studentId", me.id);
    }

    private static Map<String, Object> sportsClass(Store db, Student st) {
        for (Map<String, Object> cls : Store.list(db.seed.get("sportsClasses"))) {
            if (st.sportsClassId != null && Store.num(cls.get("sportsClassId")) == st.sportsClassId) return cls;
        }
        return null;
    }

    /** The term's attendance of a student: counts, per-day deductions and what is left of the base score, in hundredths. */
    private static Map<String, Object> semester(Store db, Student st) throws BackendServer.Refusal {
        if (sportsClass(db, st) == null) throw noData("暂无体育课考勤信息");
        School sc = db.schools.get(st.schoolId);
        Map<String, Object> rates = Store.map(sc.raw.get("attendanceStandard"));
        int term = db.currentTerm();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<LocalDate, Map<String, Object>> days = new java.util.TreeMap<>();
        int deduction = 0, today = 0;
        for (Map<String, Object> a : Store.list(db.seed.get("attendance"))) {
            LocalDate day = LocalDate.now().minusDays(Store.num(a.get("daysAgo")));
            String kind = Store.str(a.get("kind"));
            if (Store.num(a.get("studentId")) != st.id || db.termOf(day) != term || !KINDS.contains(kind)) continue;
            int score = Store.num(rates.get(kind + "Score"));
            counts.merge(kind, 1, Integer::sum);
            deduction += score;
            if (day.equals(LocalDate.now())) today += score;
            Map<String, Object> his = days.get(day);
            if (his == null) {
                his = obj("classDay", day.format(Store.D), "name", sportsClass(db, st).get("sportsClassName"), "teacherId", 0);
                for (String k : KINDS) his.put(k + "Score", 0);
                days.put(day, his);
            }
            his.put(kind + "Score", Store.num(his.get(kind + "Score")) + score);
        }
        Map<String, Object> standard = obj("classStandardId", sc.id, "schoolId", sc.id);
        standard.putAll(rates);
        List<Object> hisList = new ArrayList<>(days.values());
        java.util.Collections.reverse(hisList);
        Map<String, Object> m = obj("semesterName", Store.termName(term), "yearSemester", term, "deductionScore", deduction,
                "surplusScore", Math.max(0, sc.attendanceBase - deduction), "dayScore", today, "hisList", hisList, "standard", standard);
        for (String k : KINDS) m.put("notAccordClothing".equals(k) ? k : k + "Count", counts.getOrDefault(k, 0));
        return m;
    }
}
