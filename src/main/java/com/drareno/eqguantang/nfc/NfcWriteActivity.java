/*
 * Writes the string from the launching intent's "data" extra either to an NFC tag held to the
 * phone or to a UHF label found by the reader service. On the NFC side, onCreate sets up
 * foreground dispatch and onResume enables it; each tag then arrives in onNewIntent, which picks
 * the Ultralight or Classic writer from the tag's tech list. On the UHF side, the button starts a
 * polling thread that calls inventory with callback, and each EPC found is posted to MainHandler,
 * which writes the data to that label and then stops polling. isLoop is shared by the button, the
 * lifecycle methods, the thread and the handler.
 */
package com.drareno.eqguantang.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.velderel.uhf.tech.ISO1800_6C;
import com.velderel.uhf.tech.IUhfCallback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 这是nfc写入标签activity 类
 */

public class NfcWriteActivity extends Activity implements View.OnClickListener {
    private PendingIntent mPendingIntent;
    private NfcAdapter nfcAdapter;
    private TextView tv;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private TextView tv_id;
    private Button readBtn;
    private ISO1800_6C uhf_6c;
    private String info = "";
    /**
     * Set from the "data" intent extra in init; it is null if the extra is absent.
     */
    private String dataWrite ="";
    private boolean isLoop = false;
    /**
     * Each LoopReadEPC call increments this, and a thread keeps running only while its captured
     * value still matches, so starting a new loop ends any older thread even while isLoop stays
     * true.
     */
    private volatile int loopGeneration = 0;
    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper and
     * may touch views.
     */
    private Handler mWriteHandler = new MainHandler();
    public static long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_nfc);
        init();
        // If the UHF service or the beeper fails to initialize, only the UHF button is hidden and
        // the NFC setup below still runs.
        try {
            uhf_6c = MyApplication.mService.getISO1800_6C();
            DevBeep.init(this);
            readBtn.setVisibility(View.VISIBLE);
            tv.setText("请将手机背面对准芯片");
        } catch (Exception e) {
            readBtn.setVisibility(View.GONE);
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(this); //获取默认适配器
        if (nfcAdapter == null) {
            tv.setText("设备不支持NFC！");
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            tv.setText("请在系统设置中先启用NFC功能！");
            return;
        }
        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach this same instance through
        // onNewIntent instead of starting a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{
                filter,
        };

        // Dispatch is limited to tags that support NfcA, the technology MIFARE Classic and
        // Ultralight tags run on.
        mTechLists = new String[][]{new String[]
                {
                        NfcA.class.getName()
                }
        };
    }


    /**
     * 初始化view
     */
    private void init() {
        tv = (TextView) findViewById(R.id.tv);
        tv_id = (TextView) findViewById(R.id.tv_id);
        readBtn = (Button) findViewById(R.id.readBtn);
        dataWrite=getIntent().getStringExtra("data");
        readBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
        try {
            // The button still shows the stop label only if polling was running when onPause
            // cleared isLoop, so polling resumes after the pause.
            if (readBtn.getText().toString().equals(getResources().getString(R.string.stopWrite_EPC))) {
                isLoop = true;
                LoopReadEPC();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                    NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                    NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); //获取标签Tag.
                String idm = ByteArrayChange.ByteArrayToHexString(tagFromIntent.getId()); //获取idm.
                info = idm + "\n";
                tv_id.setText("标签UID:  " + info);


                String techList[] = tagFromIntent.getTechList();
                // The first tech entry that names MifareUltralight or MifareClassic picks the
                // writer; a tag with neither shows its UID but nothing is written.
                for (String tech : techList) {
                    if (tech.indexOf(MifareUltralight.class.getSimpleName()) >= 0) {
                        writeTagMifareUltralight(tagFromIntent);
                        break;
                    } else if (tech.indexOf(MifareClassic.class.getSimpleName()) >= 0) {
                        writeTagMifareClassic(tagFromIntent);
                        break;
                    }
                }
            }
        }
    }

    public void writeTagMifareUltralight(Tag tag) {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try {
            ultralight.connect();

            // 从第4页开始写入,ultralight最多只能写入48个字节
            byte[] msg = dataWrite.getBytes(Charset.forName("utf-8"));
            // Payloads over 48 bytes are skipped without writing and reported as too long.
            if (msg.length <= 48) {
                int index = 0;
                byte[] pr;
                // Pages 4 to 15 hold 12 × 4 = 48 bytes, and index = (page - 4) * 4 + i, so page 5
                // takes msg[4..7]; positions past the end of msg are zero-filled.
                for (int j = 4; j < 16; j++) {
                    pr = new byte[4];
                    for (int i = 0; i < 4; i++) {// 1 block=4bytes
                        index = i + (j - 4) * 4;
                        if (index < msg.length) {
                            pr[i] = msg[index];
                        } else {
                            pr[i] = 0;
                        }
                        // This write happens after each byte is placed, so each page is written
                        // four times and the last write carries all four bytes.
                        ultralight.writePage(j, pr);
                    }

                }
                Toast.makeText(this, "成功写入MifareUltralight格式数据!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "写入内容超出范围，不能超过" + String.valueOf(48), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "写入失败" + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                // A failed close also shows a failure toast, even after the success toast was
                // already shown.
                ultralight.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "写入失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    //写入标签（MifareClassic）
    public void writeTagMifareClassic(Tag tag) {
        MifareClassic mfc = MifareClassic.get(tag);
        try {
            mfc.connect();
            //检查扇区1的秘钥是否可用
            boolean auth = NfcHelper.isKeyMifareClassicEnable(mfc, 1);
            if (auth) {
                //把字符串转换成Byte
                byte[] msg = dataWrite.getBytes();
                if (msg.length <= 48) {
                    //由于MifareClassic一块只有16字节，要加上验证块，最多写3块，即48字节。
                    int blockCount = msg.length / 48 + 1;
                    boolean temp = true;
                    //扇区循环
                    for (int sectorIndex = 0; sectorIndex < blockCount&&sectorIndex<1; sectorIndex++) {
                        //由于一扇区只能存三块，所以每循环一次定义一次blockData
                        byte[] blockData = new byte[48];
                        if (msg.length >= 0) {
                            for (int i = 0; i < 48; i++) {
                                int index = sectorIndex * 48 + i;
                                if (index < msg.length) {
                                    blockData[i] = msg[index];
                                } else {
                                    blockData[i] = 0;
                                }
                            }
                        }
                        // The increment makes the write target sector 1 (0 becomes 1), and after
                        // the loop's own ++ the condition fails, so the loop ends after one pass.
                        sectorIndex = sectorIndex + 1;
                        //调用写方法
                        temp = writeMifareClassicBarCode(mfc, blockData, sectorIndex);
                        if (!temp) {
                            break;
                        }
                    }
                    if (temp) {
                        Toast.makeText(this, "写入成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "写入失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getBaseContext(), "写入内容超出范围，不能超过" + String.valueOf(48), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getBaseContext(), "-----auth验证失败", Toast.LENGTH_LONG).show();
            }
            mfc.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mfc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 封装的Nfc写入方法。
     *
     * @param mfc
     * @param blockData
     * @param sectorIndex
     * @return
     */
    private Boolean writeMifareClassicBarCode(MifareClassic mfc, byte[] blockData, int sectorIndex) {
        Boolean temp = true;
        // A four-block sector has three data blocks plus its trailer; for sector 1 the data blocks
        // start at block 4.
        int blockCount = mfc.getBlockCountInSector(sectorIndex);
        int firstBlockIndexInSectorOfCard = mfc.sectorToBlock(sectorIndex);
        // 48 / 16 + 1 = 4, and together with blockCount - 1 = 3 the loop writes three 16-byte
        // blocks.
        int loopCount = blockData.length / mfc.BLOCK_SIZE + 1;//抽象出循环次数
        byte[] data = null;
        boolean auth = NfcHelper.isKeyMifareClassicEnable(mfc, sectorIndex);
        if (auth) {
            // 4 * sectorIndex + 3 is the trailer block only in four-block sectors; for sector 1 it
            // is block 7, the same block sectorToBlock(1) + 3 gives.
            int sectorToBlock1 = 4 * sectorIndex + 3;
            try {
                // If the read fails, data stays null and the trailer is not rewritten.
                data = mfc.readBlock(sectorToBlock1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < blockCount - 1 && i < loopCount; i++) {
            int index = 0;
            byte[] da = new byte[16];
            if (blockData.length >= 0) {
                // da takes bytes i*16 to i*16+15 of blockData and pads with zeros past its end.
                for (int j = 0; j < 16; j++) {
                    index = j + i * 16;
                    if (index < blockData.length) {
                        da[j] = blockData[index];
                    } else {
                        da[j] = 0;
                    }
                }
            }
            try {
                mfc.writeBlock(firstBlockIndexInSectorOfCard, da);
                firstBlockIndexInSectorOfCard = firstBlockIndexInSectorOfCard + 1;
            } catch (IOException e) {
                e.printStackTrace();
                // A failed block marks the result false, but the loop still tries the remaining
                // blocks and the trailer is still rewritten.
                temp = false;
            }
        }
        if (data != null) {
            // Overwrites the first six trailer bytes (the key A field) with myKeyA and keeps the
            // rest as read; a failure here is only logged and does not change the result.
            for (int k = 0; k < 6; k++) {
                data[k] = NfcHelper.myKeyA[k];
            }
            int sectorToBlock2 = 4 * sectorIndex + 3;//最后一块是秘钥
            try {
                mfc.writeBlock(sectorToBlock2, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        // Clearing isLoop ends the polling thread after its current inventory call, and
        // MainHandler drops results still in its queue.
        isLoop=false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            isLoop = false;
            // Exceptions are ignored, so destroying the activity still succeeds when the UHF
            // service was never obtained.
            MyApplication.mService.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.readBtn:
                // Starting also switches the label to the stop text that onResume checks; stopping
                // only clears isLoop, and the thread exits at its next check.
                if (!isLoop) {
                    isLoop = true;
                    LoopReadEPC();
                    readBtn.setText(R.string.stopWrite_EPC);
                } else {
                    if (isLoop) {
                        isLoop = false;
                        readBtn.setText(R.string.Write_EPC);
                    }
                }
                break;
            default:
                break;
        }
    };


    /**
     * Called from the polling thread or a binder thread, never the main thread, so results go
     * through mWriteHandler instead of touching views.
     */
    IUhfCallback callback = new IUhfCallback.Stub() {

        @Override
        public void doInventory(List<String> epcList) throws RemoteException {

               Log.d("dqw", "count111=" + epcList.size());

                for (int m = 0; m < epcList.size(); m++) {
                    String epcData = epcList.get(m);
                    Log.d("wyt", "RSSI=" + epcData.substring(0, 2));
                    Log.d("wyt", "PC=" + epcData.substring(2, 6));
                    Log.d("wyt", "EPC=" + epcData.substring(6));
                    // Each entry is split as the log labels show, with 2 RSSI characters, 4 PC
                    // characters and the EPC after them; dropping the RSSI turns "C5" + "3000" +
                    // "E200…" into "3000E200…".
                    String realEpcStr = epcData.substring(2, 6) + epcData.substring(6);



                   Message message= new Message();
                   message.what = 1;
                   message.obj = realEpcStr;
                   // Sends one message per EPC, but the handler acts only on the first one it
                   // receives while isLoop is set.
                   mWriteHandler.sendMessage(message);
                }

        }

        @Override
        public void doTIDAndEPC(List<String> tidAndEpcList) throws RemoteException {
            for (String str : tidAndEpcList) {
                String tidData = str.substring(0, 2);
                int length = Integer.valueOf(tidData, 16);
            }
        }
    };

    public void LoopReadEPC() {
        // The value is captured before the thread starts, so a later call that increments
        // loopGeneration ends this thread.
        final int generation = ++loopGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls inventory about every 150 ms until isLoop is cleared by the button,
                // onPause, onDestroy or the first handled result, or a newer loop is started.
                while (isLoop && generation == loopGeneration) {
                    uhf_6c.inventory(callback);
                    // isLoop is checked again after inventory so the thread skips the sleep once
                    // polling has stopped; an interrupt also ends the loop.
                    if (isLoop) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();

    }






    private int Writelable(String strEPC) {
        int ret=-1;
        byte[] epcData;
        byte bank = NfcHelper.uhfBank;

        // The PC+EPC hex string becomes bytes, e.g. "3000E200" gives 30 00 E2 00, and that array
        // and its length identify the label to write.
        epcData = NfcHelper.stringToBytes(strEPC);

        byte[] temp = dataWrite.getBytes();
        byte[] pr = new byte[20];
        // The data is truncated to 20 bytes if longer, and a shorter string is zero-padded: "ABC"
        // gives 3 bytes followed by 17 zeros.
        System.arraycopy(temp, 0, pr, 0, temp.length > 20 ? 20 : temp.length);
        // Any nonzero return from write is reported as -1, so callers only tell success from
        // failure.
        ret=uhf_6c.write(NfcHelper.stringToBytes("00000000"), epcData.length, epcData, bank, 0, 20, pr);
            if (ret == 0) {
                return 0;
            } else {
                return -1;
            }
    }


    //线程间数据传递
    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String str = (String) msg.obj;
                        // Only a result handled while polling tries a write; results still queued
                        // after isLoop is cleared are dropped.
                        if (!isLoop) {
                            break;
                        }
                        // This write runs at most once per start of polling, because isLoop and
                        // the button label are reset below whether or not the write succeeded.
                        if (Writelable(str) == 0) {
                            Toast.makeText(NfcWriteActivity.this, dataWrite + "，写入成功", Toast.LENGTH_SHORT).show();
                            DevBeep.PlayOK();
                        } else {
                            Toast.makeText(NfcWriteActivity.this, "写入失败", Toast.LENGTH_SHORT).show();
                            DevBeep.PlayErr();
                        }
                        isLoop = false;
                        readBtn.setText(R.string.Write_EPC);
                        break;

                    default:
                        break;
                }
            }
        }









}
