/*
 * A mutable flag marking whether data is being edited; one shared instance carries that state.
 */
package com.drareno.eqguantang.bean;

/**
 * 记录是否是修改数据
 */
public class ModCheckObject {
    private boolean isMod=false;
    public ModCheckObject(boolean mod){
        this.isMod=mod;
    }

    public void setMod(boolean mod){
        isMod=mod;
    }
    public boolean getMod(){
        return isMod;
    }
}
