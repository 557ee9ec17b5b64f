// Replacement of org.jivesoftware.smack.packet.Message from smack-3.2.1.jar (it sits ahead of the jar
// on the class path): the stock public API that Smack itself calls (Chat, ChatManager, the filters,
// PacketParserUtils.parseMessage) plus the app's fields. Each app field is a Smack packet property
// named like its accessor without get/set, first letter lower case (getMsgtype -> "msgtype"), so
// stock toXML() writes it in <properties xmlns="http://www.jivesoftware.com/xmlns/xmpp/properties">
// and stock parsing reads it back. Numbers are sent as integer/long properties; getters also accept
// string values.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class Message extends Packet {

    public enum Type {
        normal, chat, groupchat, headline, error;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }

    public static class Subject {
        private final String subject, language;

        private Subject(String language, String subject) {
            if (subject == null) throw new NullPointerException("Subject cannot be null.");
            this.language = language;
            this.subject = subject;
        }

        @Override
        public int hashCode() {
            return 31 * (language == null ? 0 : language.hashCode()) + subject.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Subject && subject.equals(((Subject) o).subject)
                    && (language == null ? ((Subject) o).language == null : language.equals(((Subject) o).language));
        }
    }

    public static class Body {
        private final String message, language;

        private Body(String language, String message) {
            if (message == null) throw new NullPointerException("Message cannot be null.");
            this.language = language;
            this.message = message;
        }

        @Override
        public int hashCode() {
            return 31 * (language == null ? 0 : language.hashCode()) + message.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Body && message.equals(((Body) o).message)
                    && (language == null ? ((Body) o).language == null : language.equals(((Body) o).language));
        }
    }

    private Type type = Type.normal;
    private String thread, language;
    private final Set<Subject> subjects = new HashSet<>();
    private final Set<Body> bodies = new HashSet<>();

    public Message() {
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null.");
        this.type = type;
    }

    public String getSubject(String language) {
        Subject s = getMessageSubject(language);
        return s == null ? null : s.subject;
    }

    private Subject getMessageSubject(String language) {
        language = determineLanguage(language);
        for (Subject s : subjects) if (language.equals(s.language)) return s;
        return null;
    }

    public Subject addSubject(String language, String subject) {
        Subject s = new Subject(determineLanguage(language), subject);
        subjects.add(s);
        return s;
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        Body b = getMessageBody(language);
        return b == null ? null : b.message;
    }

    private Body getMessageBody(String language) {
        language = determineLanguage(language);
        for (Body b : bodies) if (language.equals(b.language)) return b;
        return null;
    }

    public void setBody(String body) {
        if (body == null) {
            removeBody("");
            return;
        }
        addBody(null, body);
    }

    public Body addBody(String language, String body) {
        Body b = new Body(determineLanguage(language), body);
        bodies.add(b);
        return b;
    }

    public boolean removeBody(String language) {
        language = determineLanguage(language);
        for (Body b : bodies) if (language.equals(b.language)) return bodies.remove(b);
        return false;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        language = "".equals(language) ? null : language;
        if (language != null) return language;
        return this.language != null ? this.language : getDefaultLanguage();
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        if (getXmlns() != null) buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        if (language != null) buf.append(" xml:lang=\"").append(language).append("\"");
        if (getPacketID() != null) buf.append(" id=\"").append(getPacketID()).append("\"");
        if (getTo() != null) buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        if (getFrom() != null) buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        if (type != Type.normal) buf.append(" type=\"").append(type).append("\"");
        buf.append(">");
        Subject defSubject = getMessageSubject(null);
        if (defSubject != null) buf.append("<subject>").append(StringUtils.escapeForXML(defSubject.subject)).append("</subject>");
        for (Subject s : subjects) {
            if (s.equals(defSubject)) continue;
            buf.append("<subject xml:lang=\"").append(s.language).append("\">")
                    .append(StringUtils.escapeForXML(s.subject)).append("</subject>");
        }
        Body defBody = getMessageBody(null);
        if (defBody != null) buf.append("<body>").append(StringUtils.escapeForXML(defBody.message)).append("</body>");
        for (Body b : bodies) {
            if (b.equals(defBody)) continue;
            buf.append("<body xml:lang=\"").append(b.language).append("\">")
                    .append(StringUtils.escapeForXML(b.message)).append("</body>");
        }
        if (thread != null) buf.append("<thread>").append(thread).append("</thread>");
        if (type == Type.error && getError() != null) buf.append(getError().toXML());
        buf.append(getExtensionsXML());
        return buf.append("</message>").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message) || !super.equals(o)) return false;
        Message m = (Message) o;
        return bodies.equals(m.bodies) && subjects.equals(m.subjects) && type == m.type
                && (language == null ? m.language == null : language.equals(m.language))
                && (thread == null ? m.thread == null : thread.equals(m.thread));
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + subjects.hashCode();
        result = 31 * result + (thread == null ? 0 : thread.hashCode());
        result = 31 * result + (language == null ? 0 : language.hashCode());
        return 31 * result + bodies.hashCode();
    }

    // ---- the app's fields, kept as packet properties ----

    private void put(String name, Object value) {
        // A null value deletes the property, so it is left out of the properties element and the
        // getters then read null or 0. The int and long setters box their argument, so they never
        // delete.
        if (value == null) deleteProperty(name);
        else setProperty(name, value);
    }

    /**
     * Any non-null property is read through toString, so an integer property 5 reads as "5".
     */
    private String text(String name) {
        Object v = getProperty(name);
        return v == null ? null : v.toString();
    }

    /**
     * A Number is read directly. Otherwise the trimmed string is parsed, so null, missing or blank
     * gives 0, " 42 " gives 42, and a non-numeric string such as "4a" throws NumberFormatException
     * from Long.parseLong.
     */
    private long number(String name) {
        Object v = getProperty(name);
        if (v instanceof Number) return ((Number) v).longValue();
        return v == null || v.toString().trim().isEmpty() ? 0 : Long.parseLong(v.toString().trim());
    }

    /**
     * The int getters narrow the long with a cast, so a long property of 3000000000 reads as
     * -1294967296.
     */
    public int getChattype() { return (int) number("chattype"); }
    public void setChattype(int chattype) { put("chattype", chattype); }
    public int getConenttype() { return (int) number("conenttype"); }
    public void setConenttype(int conenttype) { put("conenttype", conenttype); }
    public int getCreator() { return (int) number("creator"); }
    public void setCreator(int creator) { put("creator", creator); }
    public int getGiftId() { return (int) number("giftId"); }
    public void setGiftId(int giftId) { put("giftId", giftId); }
    public String getGiftName() { return text("giftName"); }
    public void setGiftName(String giftName) { put("giftName", giftName); }
    public String getGiftPic() { return text("giftPic"); }
    public void setGiftPic(String giftPic) { put("giftPic", giftPic); }
    public int getGiftPrice() { return (int) number("giftPrice"); }
    public void setGiftPrice(int giftPrice) { put("giftPrice", giftPrice); }
    public String getHeadImgUrl() { return text("headImgUrl"); }
    public void setHeadImgUrl(String headImgUrl) { put("headImgUrl", headImgUrl); }
    /**
     * Isgrtpty, msgtype, ptyid and ptyname have no setter here, so their values come only from
     * properties already on the packet, such as those parsed from received XML.
     */
    public int getIsgrtpty() { return (int) number("isgrtpty"); }
    public String getJsondata() { return text("jsondata"); }
    public void setJsondata(String jsondata) { put("jsondata", jsondata); }
    public String getMsgtype() { return text("msgtype"); }
    public String getNickname() { return text("nickname"); }
    public void setNickname(String nickname) { put("nickname", nickname); }
    public int getPartyid() { return (int) number("partyid"); }
    public void setPartyid(int partyid) { put("partyid", partyid); }
    public String getPartyname() { return text("partyname"); }
    public void setPartyname(String partyname) { put("partyname", partyname); }
    public int getPtyid() { return (int) number("ptyid"); }
    public String getPtyname() { return text("ptyname"); }
    public String getRecordTime() { return text("recordTime"); }
    public void setRecordTime(String recordTime) { put("recordTime", recordTime); }
    public int getSenderid() { return (int) number("senderid"); }
    public void setSenderid(int senderid) { put("senderid", senderid); }
    /**
     * Time is the only number stored as a long property, so it keeps its full 64-bit value, while
     * the other numeric setters store integers.
     */
    public long getTime() { return number("time"); }
    public void setTime(long time) { put("time", time); }
    public String getUrl() { return text("url"); }
    public void setUrl(String url) { put("url", url); }
    public void setUserId(int userId) { put("userId", userId); }
}
