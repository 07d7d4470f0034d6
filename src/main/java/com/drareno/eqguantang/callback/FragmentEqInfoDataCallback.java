package com.drareno.eqguantang.callback;

import java.util.List;
import java.util.Map;

/**
 * 设备信息
 */

public interface FragmentEqInfoDataCallback {
    //向Activity传递要保存的参数
    void setData();
    //从Activity获取数据
    List<Map<String, Object>> getData();

}
