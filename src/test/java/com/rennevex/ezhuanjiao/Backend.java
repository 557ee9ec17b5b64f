package com.rennevex.ezhuanjiao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevex.ezhuanjiao.models.User;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Test data made through the backend replacement, as another user's app would make it. */
public class Backend {
    static final AtomicInteger SEQ = new AtomicInteger();

    /** POSTs a form to http://www.server.example/jyyServer/PATH; the reply envelope. */
    public static JsonObject post(String path, Object... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example/jyyServer/" + path).openConnection();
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
}
