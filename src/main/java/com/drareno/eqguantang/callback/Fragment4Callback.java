/*
 * A fragment sends a string to its host and reads a list of maps back.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface Fragment4Callback {
    //向Activity传递要保存的参数
    void setData(String data);
    //从Activity获取数据
    List<Map<String ,Object>> getData();
}
