/*
 * A broad host contract. Setters push key-value pairs, worker names, work times, status and a stop
 * flag up, and getters read strings and the work-time list back. setMapBug takes a separate
 * key-value channel.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface FragmentCallback {
    //向Activity传递要保存的参数
    void setMap(String key, String value);

    void setWorkerName(List<Map<String ,Object>> list);
    void setWorkTime(List<Map<String ,Object>> list);
    void setStatus(String data);
    void setLayoutStop(boolean isStop);
    //从Activity获取数据
    String getData();
    List<Map<String, Object>> getWorkTimeList();
    String getWorkerName();
    String getStatus();
    String getEqbh();

    String callback_getID();

    void setMapBug(String key, String val);
}
