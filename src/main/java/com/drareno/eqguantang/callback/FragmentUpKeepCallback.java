/*
 * An upkeep fragment pushes key-value pairs, worker names and work times up, and reads back data,
 * the work-time list and getWxjb.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

/**
 *保养
 */

public interface FragmentUpKeepCallback {
    //向Activity传递要保存的参数
    void setMap(String key, String value);
    void setWorkerName(List<Map<String ,Object>> list);
    void setWorkTime(List<Map<String ,Object>> list);
    //从Activity获取数据
    List<Map<String, Object>> getData();
    List<Map<String, Object>> getWorkTimeList();
    String getWxjb();
}
