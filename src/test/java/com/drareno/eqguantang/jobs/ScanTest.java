/*
 * Drives the scanner screen from the main screen with simulated QR decodes and checks where each
 * code leads. An equipment code opens that record, and a number scanned under the second tab opens
 * a spare part. An unknown code only raises a dialog. The first test carries the scanned record on
 * to the tag writer, reusing the NFC steps of the other job tests.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.PJInfoActivity;
import com.drareno.eqguantang.nfc.NfcWriteActivity;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import nfctag.NfcTagDevice;

import org.junit.Test;

/** J8: scan a QR code to open a piece of equipment or a spare part. */
public class ScanTest extends AppTest {

    /**
     * Each scan starts a fresh CaptureActivity from the same main screen, so the second scan in a
     * test calls this again.
     */
    private CaptureActivity openScanner(NewMainActivity main) {
        click(main, R.id.bt_scan);
        return next(main, CaptureActivity.class);
    }

    @Test
    public void scanOpensEquipmentAndPart() throws Exception {
        // Switched on before login, so that the writer opened later from the record finds NFC
        // available.
        EquipmentSteps.nfcOn();
        NewMainActivity main = login("admin", "admin");
        CaptureActivity scan = openScanner(main);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr("EQ-0002"));
        EqInfoActivity record = next(scan, EqInfoActivity.class);
        // The code EQ-0002 must resolve to the record with id 2; the default 0 would mean no id
        // was passed.
        assertEquals(2, record.getIntent().getIntExtra("id", 0));
        NfcWriteActivity writer = TagWriteTest.writer(record); // the scanned record's code goes to a tag
        NfcTagDevice tag = NfcTagDevice.ultralight();
        EquipmentSteps.holdTag(writer, tag.tag());
        assertEquals("EQ-0002", tag.readText(16, 48));

        CaptureActivity scan2 = openScanner(main);
        scan2.findViewById(R.id.tab_rb_2).performClick(); // 备件
        ((ZXingView) scan2.findViewById(R.id.zxingview)).decodeQRCode(qr("6901234567885"));
        PJInfoActivity part = next(scan2, PJInfoActivity.class);
        await(() -> Screen.texts(part).contains("三角皮带"));
    }

    @Test
    public void unknownCodeIsShownAsUnknown() throws Exception {
        NewMainActivity main = login("admin", "admin");
        CaptureActivity scan = openScanner(main);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr("NO-SUCH-CODE"));
        await(() -> Screen.dialogTexts().contains("未知信息"));
        assertTrue(Screen.dialogTexts().contains("NO-SUCH-CODE"));
        // Null means the unknown code started no screen from the scanner.
        assertEquals(null, shadowOf(scan).peekNextStartedActivity());
    }
}
