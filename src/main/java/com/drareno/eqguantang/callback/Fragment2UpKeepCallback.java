/*
 * A fragment pushes a string and a worker list up, and reads a map back.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface Fragment2UpKeepCallback {
    //向Activity传递要保存的参数
    void setData(String data);
    void setWorker(List<Map<String, Object>> obj);
    //从Activity获取数据
    Map<String ,Object> getData();
}
