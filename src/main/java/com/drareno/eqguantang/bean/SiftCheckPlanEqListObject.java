package com.drareno.eqguantang.bean;

/**
 * EventBus event: the SQL filter built by SiftCheckPlanEqListActivity for the stock-take
 * equipment lists (CheckEqFragment).
 */
public class SiftCheckPlanEqListObject {
    private String sql;

    public SiftCheckPlanEqListObject(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
