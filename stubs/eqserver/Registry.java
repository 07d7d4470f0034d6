/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the table of operations
 * the server answers, filled by the area classes listed in Areas.
 */
package eqserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * Operations by endpoint and name (names matched case-insensitively). An area class adds its
 * operations in its register method; see {@link Areas}.
 */
public final class Registry {
    /** The code of one operation. */
    public interface Op {
        Answer call(Call c) throws Exception;
    }

    /** The endpoints that take operations. */
    public enum Endpoint {
        /** POST /MyEqService.asmx (SOAP, namespace http://eqservice.example/). */
        EQ_SERVICE,
        /** POST /CheckUpdate.asmx (SOAP, namespace http://tempuri.org/). */
        UPDATE,
        /** POST /Views/Service/AuditService.ashx (form fields op and Data, JSON answer). */
        AUDIT
    }

    /** One registered operation. */
    public static final class Entry {
        public final String name;
        public final Answer.Form form;
        /** Whether the MySoapHeader user and password are checked before the call. */
        public final boolean checksHeader;
        public final Op op;

        Entry(String name, Answer.Form form, boolean checksHeader, Op op) {
            this.name = name;
            this.form = form;
            this.checksHeader = checksHeader;
            this.op = op;
        }
    }

    private final Map<Endpoint, Map<String, Entry>> ops = new TreeMap<>();

    Registry() {
        for (Endpoint e : Endpoint.values()) {
            ops.put(e, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        }
    }

    private void put(Endpoint endpoint, String name, Answer.Form form, boolean checksHeader, Op op) {
        Map<String, Entry> m = ops.get(endpoint);
        if (m.containsKey(name)) {
            throw new IllegalStateException("operation registered twice: " + name);
        }
        m.put(name, new Entry(name, form, checksHeader, op));
    }

    /** A MyEqService operation that carries the MySoapHeader (checked before op runs). */
    public void op(String name, Answer.Form form, Op op) {
        put(Endpoint.EQ_SERVICE, name, form, true, op);
    }

    /** A MyEqService operation without the MySoapHeader (CheckAuthorize_new and the like). */
    public void openOp(String name, Answer.Form form, Op op) {
        put(Endpoint.EQ_SERVICE, name, form, false, op);
    }

    /** An operation of the update service CheckUpdate.asmx (no header). */
    public void updateOp(String name, Answer.Form form, Op op) {
        put(Endpoint.UPDATE, name, form, false, op);
    }

    /** An op of AuditService.ashx (form field op; the answer is a J text; no user is sent). */
    public void auditOp(String name, Op op) {
        put(Endpoint.AUDIT, name, Answer.Form.J, false, op);
    }

    /** The operation, or null. */
    public Entry find(Endpoint endpoint, String name) {
        return name == null ? null : ops.get(endpoint).get(name);
    }

    /** All operations of an endpoint by name. */
    public Map<String, Entry> all(Endpoint endpoint) {
        return java.util.Collections.unmodifiableMap(ops.get(endpoint));
    }
}
