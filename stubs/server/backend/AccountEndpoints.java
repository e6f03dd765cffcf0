// Stand-in for the app's backend (accounts, SMS codes, profile, messages, uploads, feedback, voiceprint, version): the calls of UserApi and VocalVerifyApi.
package backend;

import static backend.BackendServer.refuse;
import static backend.Store.obj;

import backend.BackendServer.Call;
import backend.BackendServer.Part;
import backend.Store.Account;
import backend.Store.Message;
import backend.Store.Student;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountEndpoints {
    private AccountEndpoints() {}

    static void register(BackendServer s) {
        Store db = s.store;

        s.open("v1/school/getSchoolSingleInfoList", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.School sc : db.schools.values()) out.add(obj("schoolId", sc.id, "schoolName", sc.name));
            return out;
        });

        s.open("v1/auth/login/password", c -> {
            Integer schoolId = c.bInt("schoolId");
            String phone = trim(c.b("userPhone")), code = trim(c.b("registerCode")), pw = trim(c.b("password"));
            if (schoolId == null || !db.schools.containsKey(schoolId)) throw refuse("请选择学校");
            if (phone.isEmpty() && code.isEmpty()) throw refuse("请输入手机号或学号");
            Account a = null;
            for (Account x : db.accounts.values()) {
                if (x.st.schoolId == schoolId && ((!phone.isEmpty() && x.phone.equals(phone)) || (!code.isEmpty() && x.st.registerCode.equals(code)))) a = x;
            }
            if (a == null) throw refuse("账号不存在或尚未注册");
            if (!a.password.equalsIgnoreCase(pw)) throw refuse("密码错误");
            for (String k : new String[]{"deviceToken", "deviceType", "appVersions", "mobileType", "brand", "sysVersions"}) a.device.put(k, c.body.get(k));
            return db.userJson(a);
        });

        s.open("v1/auth/sendSmsForRegister", c -> {
            String phone = phone(c.q("phoneNum"));
            if (db.accountByPhone(phone) != null) throw refuse("该手机号已注册");
            db.sendSms("register", phone);
            return "验证码已发送";
        });

        s.open("v1/auth/userRegister", c -> {
            Integer schoolId = c.bInt("schoolId");
            String code = trim(c.b("registerCode")), name = trim(c.b("userName")), phone = phone(c.b("phoneNum")), pw = trim(c.b("password"));
            if (schoolId == null || !db.schools.containsKey(schoolId)) throw refuse("请选择学校");
            if (code.isEmpty() || name.isEmpty() || pw.isEmpty()) throw refuse("请填写完整的注册信息");
            Student st = null;
            for (Student x : db.students.values()) if (x.schoolId == schoolId && x.registerCode.equals(code)) st = x;
            if (st == null) throw refuse("学号不存在，请核对学校和学号");
            if (!st.name.equals(name)) throw refuse("学号与姓名不匹配");
            if (db.accountOf(st) != null) throw refuse("该学生已注册，请直接登录");
            if (db.accountByPhone(phone) != null) throw refuse("该手机号已注册");
            check(db.checkSms("register", phone, c.b("code")));
            Account a = new Account();
            a.userId = db.nextUserId++; a.st = st; a.phone = phone; a.password = pw.toLowerCase(); a.verify = "0";
            a.nationCode = a.idCardNo = a.addrDetail = a.studentSource = a.vocalUrl = "";
            a.vocalStatus = "0";
            db.accounts.put(a.userId, a);
            return db.userJson(a);
        });

        s.open("v1/auth/sendSmsForPassWord", c -> {
            String phone = phone(c.q("phoneNum"));
            if (db.accountByPhone(phone) == null) throw refuse("该手机号未注册");
            db.sendSms("reset", phone);
            return "验证码已发送";
        });

        s.open("v1/auth/updateUserPassWord", c -> {
            String phone = phone(c.b("userPhone")), pw = trim(c.b("password"));
            Account a = db.accountByPhone(phone);
            if (a == null) throw refuse("该手机号未注册");
            if (pw.isEmpty()) throw refuse("请输入新密码");
            if (!pw.equalsIgnoreCase(trim(c.b("passwordRes")))) throw refuse("两次输入的密码不一致");
            check(db.checkSms("reset", phone, c.b("code")));
            a.password = pw.toLowerCase();
            return "密码已重置";
        });

        s.user("v1/auth/login/token", c -> db.userJson(c.me()));
        s.user("v1/auth/query/token", c -> db.userJson(c.me()));

        s.user("v1/auth/update/user/info", c -> {
            Account a = c.me();
            String nation = trim(c.b("nationCode")), id = trim(c.b("idCardNo")), addr = trim(c.b("addrDetail")), source = trim(c.b("studentSource"));
            if (nation.isEmpty() || id.isEmpty() || addr.isEmpty() || source.isEmpty()) throw refuse("请完善民族、身份证号、生源地和详细地址");
            if (!id.matches("\\d{17}[\\dXx]")) throw refuse("身份证号格式错误");
            a.nationCode = nation; a.idCardNo = id.toUpperCase(); a.addrDetail = addr; a.studentSource = source;
            a.birthday = trim(c.b("birthday"));
            a.verify = "1";
            return "保存成功";
        });

        s.user("v1/auth/sendSmsForUpdatePhone", c -> {
            String phone = phone(c.q("phoneNum"));
            if (db.accountByPhone(phone) != null) throw refuse("该手机号已被使用");
            db.sendSms("phone", phone);
            return "验证码已发送";
        });

        s.user("v1/auth/update/phone", c -> {
            String phone = phone(c.b("phoneNum"));
            Account other = db.accountByPhone(phone);
            if (other != null) throw refuse(other == c.me() ? "新手机号与当前手机号相同" : "该手机号已被使用");
            check(db.checkSms("phone", phone, c.b("code")));
            c.me().phone = phone;
            return "手机号已更换";
        });

        s.user("v1/auth/update/password", c -> {
            Account a = c.me();
            String pw = trim(c.b("newPassWord"));
            if (!a.password.equalsIgnoreCase(trim(c.b("oldPassWord")))) throw refuse("原密码错误");
            if (pw.isEmpty()) throw refuse("请输入新密码");
            a.password = pw.toLowerCase();
            return "密码已修改";
        });

        s.open("v1/version/getVersionInfo", c -> {
            Map<String, Object> v = Store.map(db.seed.get("version"));
            String latest = Store.str(v.get("version")), mine = trim(c.b("version"));
            int status = mine.isEmpty() || compareVersions(mine, latest) >= 0 ? 0
                    : compareVersions(mine, Store.str(v.get("minVersion"))) < 0 ? 1 : 2;
            return obj("upgradeStatus", status, "version", latest, "description", v.get("description"),
                    "downloadUrl", c.base + Store.str(v.get("downloadUrl")).replaceFirst("^/+", ""));
        });

        s.open("v1/help/get/brivoro/phone", c -> db.seed.get("helpPhone"));
        s.open("v1/clubactivity/getAdviceTypeList", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : Store.list(db.seed.get("adviceTypes"))) {
                out.add(obj("informationId", m.get("informationId"), "name", m.get("name"), "code", m.get("code"), "comtent", "",
                        "groupCode", m.get("groupCode"), "orderIndex", m.get("orderIndex"), "status", m.get("status"), "createTime", ""));
            }
            return out;
        });

        s.user("v1/file/upload", c -> {
            String type = trim(c.q("type"));
            if (!type.matches("[A-Za-z0-9_]+")) throw refuse("上传类型错误");
            List<String> urls = new ArrayList<>();
            for (Part p : c.parts()) {
                if (!"muFiles".equals(p.name) || p.data.length == 0) continue;
                String name = type + "/" + (db.files.size() + 1) + "-" + (p.fileName == null ? "file" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
                db.files.put(name, p.data);
                db.fileTypes.put(name, p.type);
                urls.add(c.base + "files/" + name);
            }
            if (urls.isEmpty()) throw refuse("没有收到上传的文件");
            return urls;
        });

        s.user("v1/clubactivity/addAdvice", c -> {
            String content = trim(c.b("adviceContent"));
            Integer type = c.bInt("adviceType");
            if (content.isEmpty()) throw refuse("请填写反馈内容");
            boolean known = false;
            for (Map<String, Object> m : Store.list(db.seed.get("adviceTypes"))) known |= type != null && type == Store.num(m.get("informationId"));
            if (!known) throw refuse("请选择反馈类型");
            Map<String, Object> advice = obj("studentId", c.me().st.id, "time", Store.now().format(Store.DT));
            advice.putAll(c.body);
            db.advices.add(advice);
            return "反馈已提交";
        });

        s.user("v1/help/sava/student/apply", c -> {
            String content = trim(c.q("applyContent"));
            if (content.isEmpty()) throw refuse("请填写申诉内容");
            db.infoAppeals.add(obj("studentId", c.me().st.id, "applyContent", content, "time", Store.now().format(Store.DT)));
            return "申诉已提交";
        });

        s.user("v1/push/updateDeviceToken", c -> {
            for (String k : new String[]{"deviceToken", "mobileType", "brand", "appVersions", "sysVersions"}) c.me().device.put(k, c.q(k));
            return "已更新";
        });

        // ---- messages ----
        s.user("v1/push/getStudentMessageList", c -> messagePage(db, c, false));
        s.user("v1/push/getStudentRemindList", c -> messagePage(db, c, true));
        s.user("v1/push/getStudentAllMessageCount", c ->
                obj("notificationCount", unread(db, c.me(), false), "remindCount", unread(db, c.me(), true)));
        s.user("v1/push/getStudentMessageCount", c -> unread(db, c.me(), false) + unread(db, c.me(), true));
        s.user("v1/push/single/readRecord", c -> markRead(db, c, false));
        s.user("v1/push/single/remind/readRecord", c -> markRead(db, c, true));
        s.user("v1/push/getStudentWindowsMessageList", c -> {
            List<Object> out = new ArrayList<>();
            for (Message m : visible(db, c.me(), null)) if (m.popup && !c.me().read.contains(m.pushId)) out.add(messageJson(m, c.me()));
            return out;
        });

        // ---- voiceprint ----
        s.user("v1/unirun/query/user/vocalStatus", c -> vocal(c.me()));
        s.user("v1/unirun/set/user/vocalStatus", c -> {
            Account a = c.me();
            a.vocalStatus = "1";
            a.applyStatus = "0";
            a.vocalUrl = c.q("vocalUrl") == null ? "" : c.q("vocalUrl");
            return vocal(a);
        });
        s.user("v1/unirun/apply/user/vocalStatus", c -> {
            Account a = c.me();
            if (!"1".equals(a.vocalStatus)) throw refuse("尚未录入声纹，无需重置");
            if ("1".equals(a.applyStatus)) throw refuse("重置申请已提交，请等待审核");
            a.applyStatus = "1";
            return vocal(a);
        });
    }

    static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String phone(String s) throws BackendServer.Refusal {
        String p = trim(s);
        if (!p.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        return p;
    }

    private static void check(String reason) throws BackendServer.Refusal {
        if (reason != null) throw refuse(reason);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0, q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
    private static int parseOr0(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, Object> vocal(Account a) {
        return obj("userId", a.userId, "vocalStatusIos", a.vocalStatus, "applyStatus", a.applyStatus, "vocalUrl", a.vocalUrl);
    }

    /** The account's messages, newest first; remind null = both kinds, true = class-affairs reminders (sendType 2, 4), false = announcements. */
    private static List<Message> visible(Store db, Account a, Boolean remind) {
        List<Message> out = new ArrayList<>();
        for (Message m : db.messages) {
            boolean isRemind = m.sendType == 2 || m.sendType == 4;
            if (m.schoolId == a.st.schoolId && (m.to == null || m.to.contains(a.st.id)) && !m.time.isAfter(Store.now())
                    && (remind == null || remind == isRemind)) out.add(m);
        }
        out.sort((p, q) -> q.time.compareTo(p.time));
        return out;
    }

    private static Map<String, Object> messageJson(Message m, Account a) {
        return obj("pushId", m.pushId, "messageId", String.valueOf(m.pushId), "title", m.title, "content", m.content,
                "imgUrl", m.imgUrl, "url", m.url, "serviceTime", m.time.format(Store.DT), "readStatus", a.read.contains(m.pushId) ? 1 : 0,
                "sendType", m.sendType, "notifyType", m.notifyType, "contentType", m.contentType);
    }

    private static List<Object> messagePage(Store db, Call c, boolean remind) {
        List<Object> out = new ArrayList<>();
        for (Message m : Store.page(visible(db, c.me(), remind), c.qInt("pageNum", 1), c.qInt("pageSize", 15))) out.add(messageJson(m, c.me()));
        return out;
    }

    private static int unread(Store db, Account a, boolean remind) {
        int n = 0;
        for (Message m : visible(db, a, remind)) if (!a.read.contains(m.pushId)) n++;
        return n;
    }

    private static Object markRead(Store db, Call c, boolean remind) throws BackendServer.Refusal {
        Integer id = c.qInt("pushId");
        for (Message m : visible(db, c.me(), remind)) {
            if (id != null && m.pushId == id) {
                c.me().read.add(m.pushId);
                return "已读";
            }
        }
        throw refuse("消息不存在");
    }
}
