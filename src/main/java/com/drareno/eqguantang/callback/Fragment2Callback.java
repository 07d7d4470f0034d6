/*
 * A fragment passes a string and a worker list up, and reads a map and a worker string back.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface Fragment2Callback {
    //向Activity传递要保存的参数
    void setData(String data);
    void setWorker(List<Map<String, Object>> obj);
    //从Activity获取数据
    Map<String ,Object> getData();

    String getWorker();
}
