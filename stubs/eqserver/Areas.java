/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the one list of the
 * area classes whose operations the server answers.
 */
package eqserver;

/**
 * Each area class registers its operations; a new area is one class with a
 * {@code static void register(Registry r)} and one line here.
 */
final class Areas {
    private Areas() {
    }

    static Registry registry() {
        Registry r = new Registry();
        UpdateOps.register(r);
        LoginOps.register(r);
        ConfOps.register(r);
        EqOps.register(r);
        EqHistoryOps.register(r);
        PartsOps.register(r);
        PlanOps.register(r);
        InspectOps.register(r);
        CheckOps.register(r);
        AuditService.register(r);
        EqBugOps.register(r);
        RepairOps.register(r);
        return r;
    }
}
