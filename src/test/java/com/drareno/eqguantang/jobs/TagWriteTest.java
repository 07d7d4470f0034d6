/*
 * Opens the tag writer from an equipment record's operation menu. It checks the code written to
 * simulated NFC tags (Ultralight and Classic 1K) and to the tags of a simulated UHF reader.
 * writer() is also used by ScanTest.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.nfc.NfcWriteActivity;
import com.velderel.uhf.device.UhfReaderDevice;

import nfctag.NfcTagDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: write the equipment code to an NFC tag and to a UHF tag. */
public class TagWriteTest extends AppTest {

    /** The reader's tags are static: the next test finds the reader as it came. */
    @org.junit.After
    public void resetReader() {
        UhfReaderDevice.resetTags();
    }

    private NfcWriteActivity openWriter(int row) {
        EquipmentSteps.nfcOn();
        // The row is the position in the equipment list: row 0 opens EQ-0001 and row 1 opens
        // EQ-0002, as the expected codes below show.
        return writer(EquipmentRecordTest.openRecord(this, row));
    }

    /** From an equipment record: 操作 ▸ write tag (NFC on before the app starts). */
    static NfcWriteActivity writer(EqInfoActivity record) {
        click(record, R.id.bt_op);
        // The write-tag button sits in the latest popup window, opened by the operation button.
        // performClick returns true only when a click listener ran, and the assertion requires
        // that.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_nfc).performClick());
        return next(record, NfcWriteActivity.class);
    }

    @Test
    public void writesCodeToNfcAndUhfTags() throws Exception {
        NfcWriteActivity writer = openWriter(0);
        NfcTagDevice ultralight = NfcTagDevice.ultralight();
        EquipmentSteps.holdTag(writer, ultralight.tag());
        assertEquals("EQ-0001", ultralight.readText(16, 48));
        assertTrue(ShadowToast.showedToast("成功写入MifareUltralight格式数据!"));

        NfcTagDevice classic = NfcTagDevice.classic1k();
        EquipmentSteps.holdTag(writer, classic.tag());
        assertEquals("EQ-0001", classic.readText(64, 48));
        assertArrayEquals(new byte[6], classic.read(112, 6)); // sector 1 key A is now the app's key
        assertEquals("写入成功", ShadowToast.getTextOfLatestToast());

        // A single tag in the reader's field receives the record's code when the read button is
        // pressed.
        UhfReaderDevice.Tag uhf = new UhfReaderDevice.Tag("300833B2DDD9014000000009", "E2003419", 64);
        UhfReaderDevice.setTags(uhf);
        click(writer, R.id.readBtn);
        await(() -> ShadowToast.showedToast("EQ-0001，写入成功"));
        assertEquals("EQ-0001", uhf.getUserText());
    }

    @Test
    public void uhfWriteGoesToOneTagWhenTwoAnswer() {
        NfcWriteActivity writer = openWriter(1);
        UhfReaderDevice.Tag a = new UhfReaderDevice.Tag("300833B2DDD901400000000A", "E200341A", 64);
        UhfReaderDevice.Tag b = new UhfReaderDevice.Tag("300833B2DDD901400000000B", "E200341B", 64);
        UhfReaderDevice.setTags(a, b);
        click(writer, R.id.readBtn);
        await(() -> ShadowToast.showedToast("EQ-0002，写入成功"));
        // Runs any work still posted to the main looper, so a late second write would show up in
        // the next assertion.
        ShadowLooper.idleMainLooper();
        // The joined texts equal the code only when one tag got it and the other stayed empty.
        assertEquals("EQ-0002", a.getUserText() + b.getUserText());
    }

    @Test
    public void classicTagWithUnknownKeyIsNotWritten() throws Exception {
        NfcWriteActivity writer = openWriter(1);
        byte[] key = {1, 2, 3, 4, 5, 6};
        // Sector 1 gets keys A and B that the app does not use, so authentication fails and the
        // block stays empty.
        NfcTagDevice classic = NfcTagDevice.classic1k().setTrailer(1, key, key);
        EquipmentSteps.holdTag(writer, classic.tag());
        assertEquals("-----auth验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", classic.readText(64, 48));
    }
}
