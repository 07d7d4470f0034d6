package com.drareno.eqguantang.callback;

/**
 * 未上传Fragment给Activity数据支持
 */

public interface FragmentMyEqbug_UnUpload {
    //向Activity传递要保存的参数
    void setData(String data);
}
