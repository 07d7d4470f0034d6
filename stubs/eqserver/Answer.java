/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): what an operation
 * answers, in one of the response forms of the contract (section 1.1).
 */
package eqserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An operation's answer. Forms (contract 1.1): J = JSON envelope text, I = integer text,
 * S = plain text, R = rows, O = one object (or none), DS = .NET DataSet of rows.
 */
public final class Answer {
    /** The response forms of the contract. */
    public enum Form {
        J, I, S, R, O, DS;

        /** The answer the form gives when the MySoapHeader user or password is wrong (contract 6.3). */
        public Answer authFailure() {
            switch (this) {
                case J:
                    return fail("用户验证失败，请重试或重新登录");
                case I:
                    return integer(-2);
                case S:
                    return text("");
                case R:
                    return rows(new ArrayList<>());
                default:
                    return none();
            }
        }
    }

    enum Kind {
        TEXT, ROWS, OBJECT, DATASET, NONE
    }

    final Kind kind;
    final String text;
    final List<? extends Map<String, Object>> rows;
    final Map<String, Object> object;

    private Answer(Kind kind, String text, List<? extends Map<String, Object>> rows, Map<String, Object> object) {
        this.kind = kind;
        this.text = text;
        this.rows = rows;
        this.object = object;
    }

    /** J: {"Status":status,"Message":message,"Data":data}; data that is not text is sent as JSON text. */
    public static Answer json(String status, String message, Object data) {
        String d;
        if (data == null) {
            d = "";
        } else if (data instanceof Map || data instanceof List) {
            d = Json.write(Json.strings(data));
        } else {
            d = Db.text(data);
        }
        return text(Json.write(Json.map("Status", status, "Message", message == null ? "" : message, "Data", d)));
    }

    /** J with Status "1". */
    public static Answer ok(String message, Object data) {
        return json("1", message, data);
    }

    /** J with Status "0" and Data "". */
    public static Answer fail(String message) {
        return json("0", message, "");
    }

    /** I. */
    public static Answer integer(long value) {
        return text(Long.toString(value));
    }

    /** S (also the text of J and I). */
    public static Answer text(String value) {
        return new Answer(Kind.TEXT, value == null ? "" : value, null, null);
    }

    /** R: one child element per row, one element per column. */
    public static Answer rows(List<? extends Map<String, Object>> rows) {
        return new Answer(Kind.ROWS, null, rows, null);
    }

    /** O: the columns of one record; no record (null) leaves the result element out. */
    public static Answer object(Map<String, Object> record) {
        return record == null ? none() : new Answer(Kind.OBJECT, null, null, record);
    }

    /** DS: a .NET DataSet (schema + diffgram) holding the rows. */
    public static Answer dataSet(List<? extends Map<String, Object>> rows) {
        return new Answer(Kind.DATASET, null, rows, null);
    }

    /** No result element (the app reads null). */
    public static Answer none() {
        return new Answer(Kind.NONE, null, null, null);
    }

    /** The text of a TEXT answer (J, I, S), else null. */
    public String text() {
        return text;
    }
}
