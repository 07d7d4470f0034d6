/*
 * Support code for the tag writer: a MIFARE Classic key check, a hex-string parser that builds the
 * UHF write arguments, and two readers that join tag contents into trimmed UTF-8 text. The key
 * check tries several keys on one sector of an already connected tag. The MIFARE Classic reader
 * runs that check on each sector before reading it, because readBlock needs an authenticated
 * sector.
 */
package com.drareno.eqguantang.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;

import java.io.IOException;
import java.nio.charset.Charset;

public class NfcHelper {
    /**
     * read(MifareClassic) uses this as its sector count, so it reads only sector 1.
     */
    public static final int BLOCK = 0;
    public static final int SECTOR = 1;
    public static final byte uhfBank = 3;
    public static final int uhfLen = 20;
    public static final int uhfNadd = 0;
    public static final byte[] myKeyA = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 ,(byte)0x00 ,(byte)0x00 };

    /**
     * 判断秘钥是否可用
     * @param sectorIndex  ：扇区索引
     */
    public static Boolean isKeyMifareClassicEnable(MifareClassic mfc,int sectorIndex){

        boolean auth = false;

        try {
            // Keys are tried in a fixed order and the first success ends the chain; an IOException
            // leaves the result false.
            auth = mfc.authenticateSectorWithKeyA(sectorIndex, MifareClassic.KEY_DEFAULT);
            if(!auth) {
                auth= mfc.authenticateSectorWithKeyA(sectorIndex, myKeyA);
            }
            if(!auth){
                auth = mfc.authenticateSectorWithKeyB(sectorIndex, myKeyA);
            }
            if(!auth){
                auth = mfc.authenticateSectorWithKeyA(sectorIndex, MifareClassic.KEY_NFC_FORUM);
            }
        } catch (IOException e) {
            // 通信失败时视为不可用
        }

        return auth;
    }



    public static byte[] stringToBytes(String s) {
        if(s==null || s.equals("")){
            return null;
        }
        s=s.toUpperCase();
        // An odd trailing character is ignored: "ABC" gives len 1 and the single byte 0xAB.
        int len = s.length()/2;
        char[] array = s.toCharArray();
        byte[] byteArray = new byte[len];
        for (int i = 0; i < len; ++i) {
            int index = i * 2;
            int temp = (charToByte((array[index])) << 4);
            byte val = (byte) (temp|charToByte(array[index + 1]));
            byteArray[i] = val;
        }
        return byteArray;
    }

    private static byte charToByte(char c) {
        // Characters outside 0-9A-F, checked after upper-casing, give -1, and its sign bits spill
        // into the result: "G1" becomes 0xF1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }




    public static String read(MifareUltralight mifareUL,Tag tag ){
        StringBuilder builder=new StringBuilder();
        // Each readPages call returns four pages, so the reads at 4, 8 and 12 cover pages 4-15;
        // trim drops the zero padding, and a failed read is logged and skipped.
        for(int i=4;i<16;i+=4) {
            try {
                byte[] payload = mifareUL.readPages(i);
                String result = new String(payload, Charset.forName("UTF-8"));
                builder.append(result.trim());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }



    public static String read(MifareClassic mfc,Tag tag ){


        StringBuilder builder=new StringBuilder();
        int size=SECTOR;

        for(int i=0;i<size;i++) {
            boolean isKey = NfcHelper.isKeyMifareClassicEnable(mfc, i + 1);
            if (!isKey) {
                continue;
            }
            int iloop = mfc.getBlockCountInSector(i + 1);

            // This starts at the first block of the sector (4 for sector 1) and advances one block
            // per read, so blocks 4, 5 and 6 are read.
            int lastBlockIndex = mfc.sectorToBlock(i + 1);
            // 跳过扇区最后的秘钥块
            for (int j = 0; j < iloop - 1; j++) {
                try {
                    byte[]  payload=mfc.readBlock(lastBlockIndex);
                    String result = new String(payload, Charset.forName("UTF-8"));
                    builder.append(result.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lastBlockIndex++;
            }
        }
        return ((builder.toString()));
    }



}
