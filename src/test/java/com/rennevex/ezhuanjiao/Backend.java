package com.rennevex.ezhuanjiao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevex.ezhuanjiao.models.User;

import java.io.OutputStream;
import java.io.InputStreamReader;
import javax.net.ssl.HttpsURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.http.app.DefaultParamsBuilder;

/** Test data made through the backend replacement, as another user's app would make it. */
public class Backend {
    static final AtomicInteger SEQ = new AtomicInteger();

    /** POSTs a form to https://www.server.example/jyyServer/PATH; the reply envelope. */
    public static JsonObject post(String path, Object... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
            }
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://www.server.example/jyyServer/" + path).openConnection();
            c.setSSLSocketFactory(DefaultParamsBuilder.getTrustAllSSLSocketFactory()); // the replacement's own certificate
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** The result of a call that must succeed. */
    public static JsonElement ok(String path, Object... keysAndValues) {
        JsonObject reply = post(path, keysAndValues);
        if (!"0".equals(reply.get("code").getAsString())) throw new AssertionError(path + ": " + reply);
        return reply.get("result");
    }

    /** A phone number no other test uses, in this test run or another one at the same time. */
    public static String newPhone() {
        return String.format("1%04d%06d", ProcessHandle.current().pid() % 10000,
                (System.currentTimeMillis() / 1000) % 10000 * 100 + SEQ.incrementAndGet() % 100);
    }

    /** Registers a new user (SMS code, register) and logs in: the user with id and token. */
    public static User newUser(String nickname, int sex) {
        String phone = newPhone();
        String code = ok("userController/sendPhoneMsg", "phone", phone).getAsString();
        ok("userController/register", "phone", phone, "password", "secret1", "nickName", nickname, "sex", sex, "checkCode", code);
        User u = new Gson().fromJson(ok("userController/login", "phone", phone, "pwd", "secret1", "key", ""), User.class);
        u.password = "secret1";
        return u;
    }

    /** Puts the user at a place, as the user's app reports it. */
    public static void locate(User u, double lat, double lng) {
        ok("userController/setUserLoaction", "userId", u.id, "token", u.token, "latitude", lat, "longitude", lng);
    }

    /** a asks b to be friends and b agrees, as their apps do. */
    public static void befriend(User a, User b) throws Exception {
        try (Peer peer = new Peer(b)) {
            ok("userFriendsController/addFriends", "userId", a.id, "token", a.token, "addUserId", b.id);
            ok("userFriendsController/isadopt", "userId", b.id, "token", b.token, "friendsId", json(peer.receive().getJsondata()).get("id").getAsInt(), "dopt", 1);
        }
    }

    /** The JSON of a push's Base64 jsondata. */
    public static JsonObject json(String base64) throws Exception {
        return JsonParser.parseString(new String(Base64.getDecoder().decode(base64), "UTF-8")).getAsJsonObject();
    }

    /** A party that u made; its id. */
    public static int party(User u, String title, long start, long end, int type, double price, int verify, double lat, double lng) {
        return ok("partyController/addGroup", "userId", u.id, "token", u.token, "title", title, "address", title + "门口",
                "startTime", start, "endTime", end, "type", type, "lable", "1", "isVerify", verify, "userNum", 0, "pirces", price,
                "latitude", lat, "longitude", lng, "shopId", "", "img", "").getAsJsonObject().get("partyId").getAsInt();
    }

    /** u joins the party (or asks to, if it needs the organiser's consent). */
    public static void join(User u, Object pid) {
        ok("partyPeopleController/addPartyPeople", "userId", u.id, "token", u.token, "partyId", pid);
    }

    /** The ids of the party's members. */
    public static List<Integer> members(User u, int pid) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement p : ok("partyController/getPartyById", "userId", u.id, "token", u.token, "partyId", pid).getAsJsonObject().getAsJsonArray("partyPeople")) {
            if (p.getAsJsonObject().get("userId").getAsInt() != 0) ids.add(p.getAsJsonObject().get("userId").getAsInt());
        }
        return ids;
    }

    public static int gold(User u) {
        return ok("giftController/getMoneyByUserId", "userId", u.id, "token", u.token).getAsJsonObject().get("gold").getAsInt();
    }
}
