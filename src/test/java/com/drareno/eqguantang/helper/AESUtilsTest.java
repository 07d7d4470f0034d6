/*
 * Round-trips a string holding Chinese characters, a space and a quote through AESUtils.encrypt
 * and decrypt with the login screen's key, checking the saved form differs from the input and
 * decrypts back to it exactly.
 */
package com.drareno.eqguantang.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {
    /** LoginNewActivity.masterPassword */
    private static final String KEY = "#eqguantang@changlee";

    @Test
    public void decryptGivesBackTheSavedPassword() {
        String saved = AESUtils.encrypt(KEY, "s3cret 密码'");
        assertNotEquals("s3cret 密码'", saved);
        assertEquals("s3cret 密码'", AESUtils.decrypt(KEY, saved));
    }
}
