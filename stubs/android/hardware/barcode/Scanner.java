/*
 * Stand-in for the handheld's barcode engine (a device part that is not rebuilt here). The code
 * "in front of the scan head" is handed to it with putCode; Read sends it to m_handler as the
 * engine does (msg.what 10, the code as a String in msg.obj). Nothing in front: Read sends nothing.
 */
package android.hardware.barcode;

import android.os.Handler;
import android.os.Message;

public class Scanner {

    /** msg.what of a decoded barcode. */
    public static final int BARCODE_READ = 10;

    /** Receives the decoded barcodes. */
    public static Handler m_handler;

    private static boolean initialised;
    private static String codeInFront;

    /** Powers up the scan head. */
    public static void InitSCA() {
        initialised = true;
    }

    /** One scan: the code in front goes to m_handler. */
    public static void Read() {
        if (!initialised) {
            InitSCA();
        }
        String code = codeInFront;
        Handler handler = m_handler;
        if (code != null && handler != null) {
            Message msg = handler.obtainMessage(BARCODE_READ, code);
            handler.sendMessage(msg);
        }
    }

    /** Puts a barcode in front of the scan head (null: nothing there). */
    public static void putCode(String code) {
        codeInFront = code;
    }

    public static String getCode() {
        return codeInFront;
    }
}
