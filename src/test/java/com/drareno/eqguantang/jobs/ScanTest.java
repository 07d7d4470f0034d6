package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.PJInfoActivity;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import org.junit.Test;

/** J8: scan a QR code to open a piece of equipment or a spare part. */
public class ScanTest extends AppTest {

    private CaptureActivity openScanner(NewMainActivity main) {
        click(main, R.id.bt_scan);
        return next(main, CaptureActivity.class);
    }

    @Test
    public void scanOpensEquipmentAndPart() throws Exception {
        NewMainActivity main = login("admin", "admin");
        CaptureActivity scan = openScanner(main);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr("EQ-0002"));
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent eq = shadowOf(scan).getNextStartedActivity();
        assertEquals(EqInfoActivity.class.getName(), eq.getComponent().getClassName());
        assertEquals(2, eq.getIntExtra("id", 0));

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
        assertEquals(null, shadowOf(scan).peekNextStartedActivity());
    }
}
