package com.drareno.eqguantang.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PwdHelperTest {

    @Test
    public void passwordHashIsLowerCaseHexMd5OfPasswordAndSalt() {
        // as LoginNewActivity and EditPwdActivity build the password they send
        String tmppwd = "admin" + "#cd@drareno";
        tmppwd = new PwdHelper().createMD5(tmppwd);
        assertEquals("00b83a8b9f5ee3018e0fcd6deab8fba6", EditHelper.SwitchLow(tmppwd));
    }
}
