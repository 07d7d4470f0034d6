/*
 * Lists the equipment items of one inspection record, whose id arrives as the "id" extra, and
 * opens CheckActivity for an item once its code has been read. A code can come from the camera
 * capture screen, a hardware scanner head reporting to mHandler2, a UHF reader polled on a
 * background thread, or an NFC tag delivered by foreground dispatch. Each route looks up the
 * tb_EqInspectRecordDetails row by Eqbh and RecordID and starts CheckActivity with request code 2.
 * When that screen returns, loadRun recomputes every item's status off the UI thread and mHandler
 * applies it to the adapter's list. The isLoop flag and loopThread field coordinate UHF polling
 * across button clicks, lifecycle callbacks and the reader callback.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.barcode.Scanner;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.InspectDetailsAdapter;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.CommonUtil;
import com.drareno.eqguantang.helper.ScannerHelper;
import com.drareno.eqguantang.nfc.DevBeep;
import com.drareno.eqguantang.nfc.NfcHelper;
import com.velderel.uhf.tech.ISO1800_6C;
import com.velderel.uhf.tech.IUhfCallback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 盘点详情界面
 *
 */
public class InspectPlanDetailsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static long lastTime;
	private ImageButton back, bt_scan;
	private Button readBtn;
	/**
	 * Set in init and concatenated into every query, always through escapeSql or a matching
	 * replace of single quotes.
	 */
	private String  recordID = "";// 当前盘点计划id
	private RelativeLayout layout_scan;

	private List<Map<String, Object>> ls;
	private ListView list;
	private InspectDetailsAdapter adapter;
	private DataBaseMethod dm = new DataBaseMethod(this);// 数据库操作对象
	/**
	 * init and loadRun both use these columns, so their rows have the same keys before "status" is
	 * added to each.
	 */
	private String str[] = new String[] { "id", "EQID", "Eqbh","EqName" };// 查询盘点明细表
	private TextView date;// 计划创见日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_inspect_details);
		initControl();
		init();

		// 获取应用的UHF通道
		try {
			// If this throws, uhf_6c stays null and the catch branch hides the UHF controls. It
			// shows the tap-to-scan layout instead, which leads to the same capture screen.
			uhf_6c = MyApplication.mService.getISO1800_6C();
			// 初始化声音类
			DevBeep.init(InspectPlanDetailsActivity.this);
			readBtn.setVisibility(View.VISIBLE);
			bt_scan.setVisibility(View.VISIBLE);
			layout_scan.setVisibility(View.GONE);
		} catch (Exception ex) {
			// 没有UHF，隐藏界面
			readBtn.setVisibility(View.GONE);
			bt_scan.setVisibility(View.GONE);
			layout_scan.setVisibility(View.VISIBLE);

		}
		// 获得默认的NFC适配器
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Returning early leaves mPendingIntent, mFilters and mTechLists null; onResume and
		// onPause check nfcAdapter and isEnabled before using dispatch.
		if (nfcAdapter == null) {
			return;
		}
		// 没有NFC或NFC未开启的话直接返回
		try {
			if (!nfcAdapter.isEnabled()) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// 使用foreground模式，APP可以在onResume方法中收到NFC事件
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			filter.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { filter, };
		// Only tags that report NfcA are dispatched here; onNewIntent then picks the Ultralight or
		// Classic reader from the tag's own tech list.
		mTechLists = new String[][] { new String[] { NfcA.class.getName() } };

	}

	/*
	 * 加入扫描头回显处理
	 */
	@Override
	protected void onStart() {

		try {
			// Scanner.m_handler is static, so scan results reach whichever activity set it last;
			// onDestroy clears it only while it still points at this handler.
			Scanner.m_handler = mHandler2;
			Scanner.InitSCA();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null && nfcAdapter.isEnabled())
			nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
					mTechLists);
		try {
		// The button label records whether polling was running when onPause cleared isLoop. If it
		// still reads "stop", polling restarts here.
		if (readBtn.getText().toString()
				.equals(getResources().getString(R.string.stopRead_EPC))) {
			isLoop = true;
			LoopReadEPC();
		}
		} catch (Exception eq) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null && nfcAdapter.isEnabled())
			nfcAdapter.disableForegroundDispatch(this);
		// Stops the polling loop after its current inventory call. The button label is left as it
		// is so that onResume can restart polling.
		this.isLoop = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Scanner.m_handler == mHandler2) {
			Scanner.m_handler = null;
		}
		try {
			isLoop = false;
			// Errors from closing the application's service are ignored, including the case where
			// it was never obtained.
			MyApplication.mService.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);		
		bt_scan = (ImageButton) findViewById(R.id.bt_scan);
		readBtn = (Button) findViewById(R.id.readBtn);
		list = (ListView) findViewById(R.id.list);
		layout_scan = (RelativeLayout) findViewById(R.id.layout_scan);
		date = (TextView) findViewById(R.id.date);
		back.setOnClickListener(this);		
		this.list.setOnItemClickListener(this);
		layout_scan.setOnClickListener(this);
		bt_scan.setOnClickListener(this);
		readBtn.setOnClickListener(this);
	}

	/**
	 * 一些初始化数据
	 */
	private void init() {
		recordID = getIntent().getStringExtra("id");
		ls = new ArrayList<Map<String, Object>>();
		ls = dm.select_tb(str, " where RecordID='" + escapeSql(recordID) + "'",
				"tb_EqInspectRecordDetails");
		for (int i = 0; i < ls.size(); i++) {
			// Every row starts as "0" so the adapter has a status to show before loadRun finishes.
			ls.get(i).put("status", "0");
		}
		setAdapter(ls);
		setText_Time();
		// Status queries run on a worker thread; the results reach the list only through mHandler.
		new Thread(loadRun).start();// 加载listView内容状态
	}

	/**
	 * 设置标题下显示的日期
	 */
	private void setText_Time() {
		List<Map<String, Object>> temp_ls = dm.select_tb(new String[] { "id",
				"CreateTime" }, " where id='" + escapeSql(recordID) + "'",
				"tb_EqInspectRecord");
		// Without a matching record row, today's date is shown in yyyy-MM-dd form instead of
		// CreateTime.
		if (temp_ls == null || temp_ls.size() == 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			date.setText(format.format(new Date(System.currentTimeMillis())));
		} else
			date.setText((String) temp_ls.get(0).get("CreateTime"));
	}

	/**
	 * 初始化适配器
	 * 
	 */
	private void setAdapter(List<Map<String, Object>> ls) {
		adapter = new InspectDetailsAdapter(this, ls);
		list.setAdapter(adapter);
	}// setAdapter

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, e.g. A'B becomes
	 * A''B. A null stays null, and string concatenation then writes it as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 加载listView内容状态
	 */
	Runnable loadRun = new Runnable() {
		public void run() {
			Message m = new Message();
			List<Map<String, Object>> temp_ls = dm.select_tb(str,
					" where RecordID='" + escapeSql(recordID) + "'",
					"tb_EqInspectRecordDetails");
			// One connection is opened for the whole pass and handed to each getPlanDetailsStatus
			// call, then closed once every row is done.
			SQLiteDatabase sd = new DataBaseImport(
					InspectPlanDetailsActivity.this, "eqguantang.db", null, 1)
					.getWritableDatabase();
			for (int i = 0; i < temp_ls.size(); i++) {
				temp_ls.get(i).put(
						"status",
						getPlanDetailsStatus(
								(String) temp_ls.get(i).get("id"), sd));
			}
			sd.close();
			// ls is the list the adapter holds, so it is cleared and refilled in place rather than
			// replaced; this is done on the UI thread in mHandler, just before notifyDataSetChanged.
			m.obj = temp_ls;
			m.setTarget(mHandler);
			mHandler.sendMessage(m);
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * touch the adapter's list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			ls.clear();
			ls.addAll((List<Map<String, Object>>) msg.obj);
			adapter.notifyDataSetChanged();// 变更adapter内容
		}
	};

	/**
	 * 获取某项盘点详情的状态
	 * 
	 * @param detailsID
	 *            盘点详情ID
	 * @return 0：等待/1：已盘/-1已盘未点完
	 */
	private String getPlanDetailsStatus(String detailsID, SQLiteDatabase sd) {
		// Here an item value counts as blank when it is null, empty after trim, or the text
		// "null". No filled items gives "0", and filled items with no blank ones give "1". Filled
		// and blank items together give "-1"; for example, 2 filled and 1 blank gives "-1".
		String status = "";
		List<Map<String, Object>> list = dm
				.select_tb(
						new String[] { "ItemID" },
						" where DetailID='"
								+ escapeSql(detailsID)
								+ "' and trim(ItemTextValue)!=''  and ItemTextValue is not null  and trim(ItemTextValue)!='null' ",
						"tb_EqInspectRecordDetailItems", sd);
		List<Map<String, Object>> list2 = dm
				.select_tb(
						new String[] { "ItemID" },
						" where DetailID='"
								+ escapeSql(detailsID)
								+ "' and (trim(ItemTextValue)=''  or ItemTextValue is null or trim(ItemTextValue)='null' )",
						"tb_EqInspectRecordDetailItems", sd);

		if (list == null || list.size() == 0)
			status = "0";// 等待
		else if (list2 == null || list2.size() == 0)
			status = "1";// 已盘
		else if (list2 != null && list2.size() > 0)
			status = "-1";// 已盘未点完
		else
			status = "0";// 等待
		return status;
	}

	/**
	 * click事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			InspectPlanDetailsActivity.this.finish();
			break;
		case R.id.bt_scan:
		case R.id.layout_scan:
			// 跳转到二维码扫描界面
			Intent intent = new Intent();
			intent.putExtra("from", 3);// 3代表盘点详情条码查询
			intent.putExtra("recordID", recordID);
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.readBtn:
			// First click starts polling and shows the stop label. A second click clears isLoop,
			// so the loop exits after its current inventory call.
			if (!isLoop) {
				isLoop = true;
				LoopReadEPC();
				readBtn.setText(R.string.stopRead_EPC);
			} else if (isLoop) {
				isLoop = false;
				readBtn.setText(R.string.Read_EPC);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * UHF盘点回调
	 */
	IUhfCallback callback = new IUhfCallback.Stub() {
		// Clearing isLoop ends polling once any batch is reported. Each EPC loses its first two
		// characters, so "3000ABCD1234" becomes "00ABCD1234", and is passed to mReadHandler as
		// what 1 on the main thread. A string shorter than 6 characters throws.
		public void doInventory(List<String> epcs) throws RemoteException {
			Log.d("dqw", "count111=" + epcs.size());
			for(int i=0;i<epcs.size();i++){
				isLoop = false;

				String epc = epcs.get(i);
				epc = (String) epc.subSequence(2, 6) + epc.substring(6);
				
				Message msg2 = new Message();
				msg2.what = 1;
				msg2.obj = epc;
				mReadHandler.sendMessage(msg2);
			}
		}

		public void doTIDAndEPC(List<String> epcT) throws RemoteException {
			// 盘点返回
			for (String epc : epcT) {
				int pc = Integer.valueOf(epc.substring(0, 2), 16);

			}
		}

	};

	/*
	 * 循环读取EPC
	 */
	public void LoopReadEPC() {
		// Publishing the new thread in loopThread before it starts makes any older loop fail its
		// loopThread check and exit. Joining prev then keeps two threads from calling inventory at
		// once.
		final Thread prev = loopThread;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits for any earlier polling thread to end, then polls inventory every 150 ms
				// while isLoop is true and this is the latest polling thread. An interrupt ends the loop.
				if (prev != null) {
					try {
						prev.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				while (isLoop && loopThread == Thread.currentThread()) {

					// Results come back through callback.doInventory, not as a return value.
					uhf_6c.inventory(callback);

					if (isLoop) {
						try {
							// Sets the 150 ms pause between inventory rounds; an interrupt here
							// ends the loop.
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
		});
		loopThread = t;
		t.start();
	}

	/**
	 * Null when the UHF channel could not be obtained in onCreate.
	 */
	private ISO1800_6C uhf_6c;
	// 是否循环盘点
	private boolean isLoop = false;
	// 当前轮询线程
	private volatile Thread loopThread;

	// handler
	private Handler mHandler2 = new MainHandler();
	private Handler mReadHandler = new ReadHandler();// 读取标签

	// 接收回调
	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Scans are ignored while CommonUtil.isForeground reports CheckActivity. Message what
			// 10 carries the scanned code as a String.
			if (!CommonUtil.isForeground(InspectPlanDetailsActivity.this,
					"CheckActivity")) {
				if (msg.what == 10) {
					String bar = (String) msg.obj;
					ScannerHelper.playSound(InspectPlanDetailsActivity.this);
					// If the check passes but the row query returns nothing, the scan is dropped
					// without any message.
					if (dm.isInspectDetailsEqbh(bar, recordID)) {
						List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
						list2 = dm.select_tb(new String[] { "id", "EqName" },
								" where Eqbh='" + bar.replace("'", "''") + "' and RecordID='"
										+ escapeSql(recordID) + "'",
								"tb_EqInspectRecordDetails");
						if (list2 == null || list2.size() == 0)
							return;
						Intent intent = new Intent();
						intent.putExtra("detailID",
								(String) list2.get(0).get("id"));
						intent.putExtra("recordID", recordID);
						intent.putExtra("EqName",
								(String) list2.get(0).get("EqName"));
						intent.setClass(InspectPlanDetailsActivity.this,
								CheckActivity.class);
						// Request code 2 makes onActivityResult reload the item statuses when the
						// check screen closes.
						startActivityForResult(intent, 2);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								InspectPlanDetailsActivity.this);
						builder.setTitle("提示");
						builder.setMessage("未查询到与“" + bar + "”匹配的对象");
						builder.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items cannot be opened by tapping them; a code must be read instead.
		Toast.makeText(this, "请扫描设备码", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Written by Readlable and read by ReadHandler; the NFC readers use their own local barStr,
	 * which hides this field.
	 */
	private String barStr = "";// 标签内容

	private class ReadHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String epc = msg.obj == null ? "" : msg.obj.toString();
				// Any result other than 0 counts as a failed read. In every case the handler then
				// stops polling and resets the button label.
				int ret = Readlable(epc);
				if (ret == 0) {
					DevBeep.PlayOK();
					if (barStr != null && !barStr.equals("")) {
						if (dm.isInspectDetailsEqbh(barStr, recordID)) {
							List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
							list2 = dm.select_tb(new String[] { "id", "EqName" },
									" where Eqbh='" + barStr.replace("'", "''") + "' and RecordID='"
											+ escapeSql(recordID) + "'",
									"tb_EqInspectRecordDetails");
							if (list2 == null || list2.size() == 0)
								return;
							Intent intent = new Intent();
							intent.putExtra("detailID",
									(String) list2.get(0).get("id"));
							intent.putExtra("recordID", recordID);
							intent.putExtra("EqName",
									(String) list2.get(0).get("EqName"));
							intent.setClass(InspectPlanDetailsActivity.this,
									CheckActivity.class);
							startActivityForResult(intent, 2);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									InspectPlanDetailsActivity.this);
							builder.setTitle("提示");
							builder.setMessage("未查询到与“" + barStr + "”匹配的对象");
							builder.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					} else {
						Toast.makeText(getBaseContext(), "未读取到内容",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(InspectPlanDetailsActivity.this, "读取失败", Toast.LENGTH_SHORT)
							.show();
					DevBeep.PlayErr();
				}
				isLoop = false;
				readBtn.setText(R.string.Read_EPC);
			}

		}
	}

	/**
	 * 读标签
	 * 
	 * @param epc
	 * @return 读取结果，0为成功
	 */
	private int Readlable(String epc) {
		// Reads datas.length bytes, 20 here, starting at 0 with argument 0x03, using the tag's EPC
		// and an all-"0" password string as hex bytes.
		int ret = -1;
		String pwd = "00000000";

		byte[] epcBytes = NfcHelper.stringToBytes(epc);
		byte[] passBytes = NfcHelper.stringToBytes(pwd);
		byte[] datas = new byte[20];

		ret = uhf_6c.read(passBytes, epcBytes.length, epcBytes,
				(byte) 0x03, 0, datas.length, datas, 0, datas.length);

		// trim also removes the zero bytes left after shorter text, so 8 text bytes followed by 12
		// zero bytes yield an 8-character string. On a failed read datas can stay all zeros, which
		// gives an empty string.
		barStr = new String(datas, Charset.forName("UTF-8")).trim();
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 二维码扫描返回
			// The capture screen returns resultCode 1 with the code in "bar". This route skips
			// isInspectDetailsEqbh and returns silently if no row matches.
			if (resultCode == 1) {
				String bar = data.getStringExtra("bar");
				List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
				list2 = dm.select_tb(new String[] { "id", "EqName" },
						" where Eqbh='" + (bar == null ? null : bar.replace("'", "''")) + "' and RecordID='"
								+ escapeSql(recordID) + "'",
						"tb_EqInspectRecordDetails");
				if (list2 == null || list2.size() == 0)
					return;
				Intent intent = new Intent();
				intent.putExtra("detailID",
						(String) list2.get(0).get("id"));
				intent.putExtra("recordID", recordID);
				intent.putExtra("EqName",
						(String) list2.get(0).get("EqName"));
				intent.setClass(this,
						CheckActivity.class);
				startActivityForResult(intent, 2);
		}
			break;

		case 2:// 从盘点明细返回
			// Recomputes every status so the item just checked shows its new state.
			new Thread(loadRun).start();// 加载listView内容状态
			break;
		default:
			break;
		}

	}

	private NfcAdapter nfcAdapter;// nfc适配器
	private IntentFilter[] mFilters;
	private PendingIntent mPendingIntent;
	private String[][] mTechLists;

	// 当APP的UI在，手机靠近NFC时的一个回掉，标签检测到时回到方法
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// The first tech entry naming Ultralight or Classic decides which reader runs; other tags
		// are ignored.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			// 这里获取到的Parcelable是个代表标签的parcelable
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			for (String tech : tag.getTechList()) {
				if (tech.indexOf("MifareUltralight") >= 0) {
					readTagMifareUltralight(tag);
					return;
				} else if (tech.indexOf("MifareClassic") >= 0) {
					readTagMifareClassic(tag);
					return;
				}
			}
		}
	}

	/**
	 * 读取MifareUltralight标签并查询
	 * 
	 * @param tag
	 */
	private void readTagMifareUltralight(Tag tag) {
		MifareUltralight mu = MifareUltralight.get(tag);
		try {
			// The connection is closed in finally whether the read succeeds or throws.
			mu.connect();
			String barStr = NfcHelper.read(mu, tag);
			searchEqByBar(barStr.trim());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "读取失败", Toast.LENGTH_LONG).show();
		} finally {
			try {
				mu.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 读取MifareClassic标签并查询
	 * 
	 * @param tag
	 */
	private void readTagMifareClassic(Tag tag) {
		MifareClassic mu = MifareClassic.get(tag);
		try {
			mu.connect();
			// Mifare卡部分验证
			boolean auth = NfcHelper.isKeyMifareClassicEnable(mu, 1);
			if (auth) {
				String barStr = NfcHelper.read(mu, tag);
				searchEqByBar(barStr.trim());
			} else {
				Toast.makeText(getBaseContext(), "-----auth验证失败",
						Toast.LENGTH_LONG).show();
			}
			mu.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "读取失败", Toast.LENGTH_LONG).show();
		} finally {
			try {
				mu.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 条码查询
	 * 
	 * @param bar
	 */
	private void searchEqByBar(String bar) {
		// Shows the text read as a toast before the lookup. An empty or null value only produces
		// the "nothing read" toast.
		if (bar != null && !bar.equals("")) {
			Toast.makeText(getBaseContext(), bar, Toast.LENGTH_LONG)
					.show();
			if (dm.isInspectDetailsEqbh(bar, recordID)) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list = dm.select_tb(new String[] { "id", "EqName" },
						" where Eqbh='" + bar.replace("'", "''") + "' and RecordID='" + escapeSql(recordID) + "'",
						"tb_EqInspectRecordDetails");
				if (list == null || list.size() == 0)
					return;
				Intent intent = new Intent();
				intent.putExtra("detailID", (String) list.get(0).get("id"));
				intent.putExtra("recordID", recordID);
				intent.putExtra("EqName", (String) list.get(0).get("EqName"));
				intent.setClass(InspectPlanDetailsActivity.this, CheckActivity.class);
				startActivityForResult(intent, 2);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InspectPlanDetailsActivity.this);
				builder.setTitle("提示");
				builder.setMessage("未查询到与“" + bar + "”匹配的对象");
				builder.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else {
			Toast.makeText(getBaseContext(), "未读取到内容", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 硬件扫描头按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and still falls through to super.onKeyDown, since it
		// is neither 220 nor 221.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Key codes 220 and 221 trigger Scanner.Read and consume the event; the result arrives
		// through mHandler2.
		if (keyCode == 220 || keyCode == 221) {
			// 扫描头扫描键
			Scanner.Read();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
