/*
 * Stand-in for an NFC tag (a device, not rebuilt here): a MIFARE Ultralight (16 pages of 4 bytes)
 * or a MIFARE Classic 1K (16 sectors of 4 blocks of 16 bytes, the last block of each sector the
 * trailer: key A, access bits, key B) with its memory, answering the commands that
 * android.nfc.tech.MifareUltralight and MifareClassic send through the tag's INfcTag binder
 * (transceive): READ 0x30, WRITE 0xA2 (Ultralight page) / 0xA0 (Classic block), AUTH 0x60 (key A)
 * / 0x61 (key B). A Classic tag reads and writes only the blocks of the sector last authenticated;
 * key A reads back as zeros, as on a card.
 *
 * tag() gives the android.nfc.Tag a reader hands to the app (the extra NfcAdapter.EXTRA_TAG of a
 * discovery intent). The Tag is marked as connected to its MIFARE technology from the start,
 * because the host's BasicTagTechnology.connect() does not reach the tag service.
 */
package nfctag;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NfcTagDevice extends INfcTag.Stub {
    /** Technology codes of android.nfc.tech.TagTechnology. */
    static final int NFC_A = 1;
    static final int MIFARE_CLASSIC = 8;
    static final int MIFARE_ULTRALIGHT = 9;

    /** MIFARE Classic transport key (all 0xFF). */
    public static final byte[] KEY_DEFAULT = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private final boolean classic;
    private final byte[] uid;
    private final byte[] memory;
    /** The Classic sector authenticated last, -1 when none. */
    private int authSector = -1;

    private NfcTagDevice(boolean classic, byte[] uid, int size) {
        this.classic = classic;
        this.uid = uid;
        this.memory = new byte[size];
    }

    /** A MIFARE Ultralight with a 7-byte UID (04 ...) and empty user pages 4..15. */
    public static NfcTagDevice ultralight() {
        NfcTagDevice t = new NfcTagDevice(false, new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 64);
        System.arraycopy(t.uid, 0, t.memory, 0, 3);
        System.arraycopy(t.uid, 3, t.memory, 4, 4);
        return t;
    }

    /** A MIFARE Classic 1K with a 4-byte UID, every sector's keys A and B the transport key. */
    public static NfcTagDevice classic1k() {
        NfcTagDevice t = new NfcTagDevice(true, new byte[]{0x12, 0x34, 0x56, 0x78}, 1024);
        System.arraycopy(t.uid, 0, t.memory, 0, 4);
        for (int s = 0; s < 16; s++) {
            t.setTrailer(s, KEY_DEFAULT, KEY_DEFAULT);
        }
        return t;
    }

    /** Sets a Classic sector's keys A and B (access bits FF 07 80 69). */
    public synchronized NfcTagDevice setTrailer(int sector, byte[] keyA, byte[] keyB) {
        int at = (sector * 4 + 3) * 16;
        System.arraycopy(keyA, 0, memory, at, 6);
        memory[at + 6] = (byte) 0xFF;
        memory[at + 7] = 0x07;
        memory[at + 8] = (byte) 0x80;
        memory[at + 9] = 0x69;
        System.arraycopy(keyB, 0, memory, at + 10, 6);
        return this;
    }

    /** Puts bytes into memory at a byte address (Ultralight page p = address 4p, Classic block b = 16b). */
    public synchronized NfcTagDevice put(int address, byte[] data) {
        System.arraycopy(data, 0, memory, address, data.length);
        return this;
    }

    /** Puts UTF-8 text at a byte address. */
    public NfcTagDevice putText(int address, String text) {
        return put(address, text.getBytes(StandardCharsets.UTF_8));
    }

    /** length bytes of memory from a byte address. */
    public synchronized byte[] read(int address, int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }

    /** UTF-8 text at a byte address up to the first zero byte (at most length bytes). */
    public String readText(int address, int length) {
        byte[] b = read(address, length);
        int end = 0;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    /** The tag as a reader reports it: NfcA plus its MIFARE technology, served by this device. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) (classic ? 0x08 : 0x00));
        nfcA.putByteArray("atqa", classic ? new byte[]{0x04, 0x00} : new byte[]{0x44, 0x00});
        Bundle mifare = new Bundle();
        if (!classic) {
            mifare.putBoolean("isulc", false);
        }
        int tech = classic ? MIFARE_CLASSIC : MIFARE_ULTRALIGHT;
        Tag tag = new Tag(uid.clone(), new int[]{NFC_A, tech}, new Bundle[]{nfcA, mifare}, 1, 1L, this);
        tag.setConnectedTechnology(tech);
        return tag;
    }

    @Override
    public synchronized TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        if (data == null || data.length < 2) {
            return fail();
        }
        int cmd = data[0] & 0xFF;
        int at = data[1] & 0xFF;
        if (!classic) {
            if (cmd == 0x30 && at < 16) {
                byte[] out = new byte[16];
                for (int i = 0; i < 16; i++) {
                    out[i] = memory[(at * 4 + i) % 64];
                }
                return ok(out);
            }
            if (cmd == 0xA2 && data.length == 6 && at >= 2 && at < 16) {
                System.arraycopy(data, 2, memory, at * 4, 4);
                return ok(new byte[]{0x0A});
            }
            return fail();
        }
        if ((cmd == 0x60 || cmd == 0x61) && data.length == 12 && at < 64) {
            int sector = at / 4;
            int trailer = (sector * 4 + 3) * 16;
            byte[] key = Arrays.copyOfRange(data, 6, 12);
            byte[] stored = Arrays.copyOfRange(memory, trailer + (cmd == 0x60 ? 0 : 10), trailer + (cmd == 0x60 ? 6 : 16));
            boolean uidOk = Arrays.equals(Arrays.copyOfRange(data, 2, 6), Arrays.copyOfRange(uid, uid.length - 4, uid.length));
            if (uidOk && Arrays.equals(key, stored)) {
                authSector = sector;
                return ok(new byte[0]);
            }
            authSector = -1;
            return fail();
        }
        if (at >= 64 || at / 4 != authSector) {
            return fail();
        }
        if (cmd == 0x30) {
            byte[] out = Arrays.copyOfRange(memory, at * 16, at * 16 + 16);
            if (at % 4 == 3) {
                Arrays.fill(out, 0, 6, (byte) 0);
            }
            return ok(out);
        }
        if (cmd == 0xA0 && data.length == 18 && at != 0) {
            System.arraycopy(data, 2, memory, at * 16, 16);
            return ok(new byte[0]);
        }
        return fail();
    }

    private static TransceiveResult ok(byte[] data) {
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
    }

    private static TransceiveResult fail() {
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public int connect(int nativeHandle, int technology) {
        return 0;
    }

    @Override
    public int reconnect(int nativeHandle) {
        return 0;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return new int[]{NFC_A, classic ? MIFARE_CLASSIC : MIFARE_ULTRALIGHT};
    }

    @Override
    public boolean isNdef(int nativeHandle) {
        return false;
    }

    @Override
    public boolean isPresent(int nativeHandle) {
        return true;
    }

    @Override
    public NdefMessage ndefRead(int nativeHandle) {
        return null;
    }

    @Override
    public int ndefWrite(int nativeHandle, NdefMessage msg) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int nativeHandle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return false;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int nativeHandle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }
}
