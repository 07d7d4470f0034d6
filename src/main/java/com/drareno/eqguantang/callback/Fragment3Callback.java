/*
 * A fragment pushes a string or a list of maps up, and reads a list back.
 */
package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

public interface Fragment3Callback {
    //向Activity传递要保存的参数
    void setData(String data);
    void setList(List<Map<String ,Object>> obj);
    //从Activity获取数据
    List<Map<String ,Object>> getData();
}
