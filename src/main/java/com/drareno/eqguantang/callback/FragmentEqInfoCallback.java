package com.drareno.eqguantang.callback;

/**
 * 设备信息
 */

public interface FragmentEqInfoCallback {
    //从Activity获取数据
    int getId();
}
