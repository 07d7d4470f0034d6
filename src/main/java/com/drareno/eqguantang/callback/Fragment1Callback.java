/*
 * A fragment pushes a string to its host and reads getEqbh back.
 */
package com.drareno.eqguantang.callback;

public interface Fragment1Callback {
    //向Activity传递要保存的参数
    void setData(String data);
    //从Activity获取数据
    String getEqbh();
}
