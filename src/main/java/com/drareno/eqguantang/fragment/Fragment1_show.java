/*
 * Shows one fault report and its attachments, parsed from a JSON string that the host activity
 * supplies through FragmentCallback. setData turns the "tb_EqBug" object into eqBugList and the
 * "tb_RepairImage" array into imageList. If an audio record is listed, it also starts AudioLoadAPK
 * to download the first clip into a local .amr file. setText then fills the labels from the first
 * bug entry, taps on the description or image rows open other activities, and the voice bubble
 * plays the downloaded file through MyMediaManager while holding audio focus. The click handler,
 * the focus listener and the download task share the playback state (isMedia, animView,
 * audioFile), and setData needs onCreateView to have run first because setText and the task write
 * to views it binds.
 */
package com.drareno.eqguantang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.audiohelper.MyMediaManager;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Eq_Bz;
import com.drareno.eqguantang.activity.ImgListActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.callback.Fragment1Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.DownLoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1_show extends Fragment implements Fragment1Callback,View.OnClickListener{
	private FragmentCallback callback = null;
	private TextView eqname,eqbar,eqgg,eqdep,text_img,text_desc,text_logman,text_dt,text_bh;
	private TextView text_repairman,text_operator,text_operatortel,text_place;
	private LinearLayout layout_desc,layout_img,layout_voice;
	private View audioView;
    private View animView;
	private TextView tv_seconds;
	private DataBaseMethod dm;
	/**
	 * One map per repair image, keyed by repairImageKeys with every value stored as a string; its
	 * size is shown as the image count, and the whole list is handed to ImgListActivity.
	 */
	private List<Map<String, Object>> imageList;
	/**
	 * setData appends one map per call, but setText reads only index 0, so the first parsed report
	 * is the one displayed.
	 */
	private List<Map<String, Object>> eqBugList;
	/**
	 * Keys copied from the "tb_EqBug" object; a key missing from the JSON is stored as "" instead
	 * of ending the parse.
	 */
	private String[] eqBugKeys = new String[]{"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan","BugSN","DepIndex","Gzlb",
			"DepName","RepairGroup","FaultClassIndex","EqNameX","EqbhX","ggxhX","Stutas","ActDesc","ConfirmTime","ConfirmMan","Operator",
			"OperatorTel","EqStatus","EqPlace","RepairMan"};
	/**
	 * Each image object must contain every one of these keys: jo.get throws JSONException for a
	 * missing one, which ends setData in its outer catch, so the audio download and setText are
	 * then skipped.
	 */
	private String[] repairImageKeys = new String[]{"id","EqId","eqBugId","RepairId","repairName","imagePath","FilePath"};
    private MyOnAudioFocusChangeListener mListener;
	private AudioManager audioManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created here, before any view exists, so that setData can append to them
		// for the life of the fragment instance.
		imageList = new ArrayList<Map<String,Object>>();
		eqBugList = new ArrayList<Map<String,Object>>();
		FileHelper.clearAche();
		// One AudioManager and one listener are kept so that each abandonAudioFocus call removes
		// the same listener that requestAudioFocus registered.
		audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        mListener = new MyOnAudioFocusChangeListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment1_show, container,false);
		eqname = (TextView)view.findViewById(R.id.eqbug_name);
		eqbar = (TextView)view.findViewById(R.id.eqbug_bar);
		eqgg = (TextView)view.findViewById(R.id.eqbug_gg);
		eqdep = (TextView)view.findViewById(R.id.eqbug_dep);
		text_img = (TextView)view.findViewById(R.id.text_eqbug_img);
		text_desc = (TextView)view.findViewById(R.id.text_eqbug_desc);
		text_logman = (TextView)view.findViewById(R.id.text_eqbug_logman);
		text_dt = (TextView)view.findViewById(R.id.text_eqbug_findtime);
		text_logman = (TextView)view.findViewById(R.id.text_eqbug_logman);
		text_bh = (TextView)view.findViewById(R.id.text_eqbug_dh);
		
		text_repairman = (TextView)view.findViewById(R.id.text_eqbug_repairman);
		text_operator = (TextView)view.findViewById(R.id.text_eqbug_operator);
		text_operatortel = (TextView)view.findViewById(R.id.text_eqbug_operatortel);

		
		layout_desc= (LinearLayout)view.findViewById(R.id.layout_eqbug_desc);
		layout_img= (LinearLayout)view.findViewById(R.id.layout_eqbug_img);
		text_place= (TextView)view.findViewById(R.id.text_eqbug_eqplace);
		audioView = view.findViewById(R.id.id_recoder_lenght);
		tv_seconds = (TextView)view.findViewById(R.id.id_recoder_time);
		layout_voice = (LinearLayout)view.findViewById(R.id.layout_voice);
		layout_desc.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		// The bubble and its seconds label stay invisible until AudioLoadAPK has downloaded and
		// prepared a clip.
		audioView.setVisibility(View.INVISIBLE);
		tv_seconds.setVisibility(View.INVISIBLE);
		setVisibleView();
		audioView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isMedia toggles between play and stop. A second tap, playback completing or a
				// loss of audio focus clears it.
				if (!isMedia) {
					isMedia = true;
					// Any previously animated view is reset to the static drawable before the
					// tapped bubble's view is taken, so only one bubble animates at a time.
					if (animView != null) {
						animView.setBackgroundResource(R.drawable.adj);
						animView = null;
					}
					audioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
					animView = v.findViewById(R.id.id_recoder_anim);
					animView.setBackgroundResource(R.drawable.play_anim);
					AnimationDrawable animation = (AnimationDrawable)animView.getBackground();
					animation.start();
					// Completion clears isMedia, so the next tap starts playback again instead of
					// taking the stop branch.
					MyMediaManager.playSound(audioFile,new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									isMedia = false;
									animView.setBackgroundResource(R.drawable.adj);
								}
							});
				} else {
					isMedia = false;
					animView.setBackgroundResource(R.drawable.adj);
					MyMediaManager.release();
					audioManager.abandonAudioFocus(mListener);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentCallback, otherwise this cast throws
		// ClassCastException during attach; setData later reads its data through this reference.
		callback = (FragmentCallback) activity;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	  // Hides the voice section when the configuration lists it as a hidden item
	  private void setVisibleView(){
		  // The query selects tb_Conf rows whose GID equals the fixed group string, and the voice
		  // layout is hidden when any row's ItemID equals the voice item string; a null or empty
		  // result leaves it visible.
		  dm = new DataBaseMethod(getActivity());
			List<Map<String, Object>> mlist = dm.select_tb(new String[]{"GID","ItemID"}," where GID='报修单隐藏项'", "tb_Conf");
			if(mlist!=null&&mlist.size()>0){
				for (int i = 0; i < mlist.size(); i++) {
					String itemid = mlist.get(i).get("ItemID").toString();
					if(itemid!=null&&itemid.equals("故障语音")){
						layout_voice.setVisibility(View.GONE);
					}
			    }
			}
		}
	

      private String audioFile="";
      private boolean isMedia = false;
	@Override
	public void onPause() {
		super.onPause();
		// Playback is paused and resumed with the fragment, while isMedia and the animation are
		// left unchanged.
		MyMediaManager.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyMediaManager.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released and focus is given up so that no sound or focus claim outlives
		// the fragment.
		MyMediaManager.release();
		audioManager.abandonAudioFocus(mListener);
	}
	private void setText(){
		// The image count is shown with a unit suffix: three images give "3张", and an empty or
		// null list gives "0张".
		if(imageList==null||imageList.size()==0){
			text_img.setText("0张");
		}else{
			text_img.setText(imageList.size()+"张");
		}
		eqname.setText((String)eqBugList.get(0).get("EqNameX"));
		eqbar.setText((String)eqBugList.get(0).get("EqbhX"));
		eqgg.setText((String)eqBugList.get(0).get("ggxhX"));
		eqdep.setText((String)eqBugList.get(0).get("DepName"));
		text_desc.setText((String)eqBugList.get(0).get("BugDesc"));
		// replaceAll swaps every "T" for a space, so a date and time joined by "T" display as two
		// parts; a missing FindTime was stored as "" and stays "".
		String findtime = (String)eqBugList.get(0).get("FindTime");
		findtime=findtime.replaceAll("T", " ");
		text_dt.setText(findtime);
		text_logman.setText((String)eqBugList.get(0).get("LogMan"));
		text_desc.setText((String)eqBugList.get(0).get("BugDesc"));
		text_bh.setText((String)eqBugList.get(0).get("BugSN"));
		text_repairman.setText((String)eqBugList.get(0).get("RepairMan"));
		text_operator.setText((String)eqBugList.get(0).get("Operator"));
		text_operatortel.setText((String)eqBugList.get(0).get("OperatorTel"));
		text_place.setText((String)eqBugList.get(0).get("EqPlace"));
	}
	@Override
	public void setData(String key) {
		try{
			// The key argument is not used; the whole report comes from the activity's getData
			// string.
			String str = callback.getData();
			JSONObject jobj = new JSONObject(str);
			// The "tb_EqBug" value is read as a string and parsed again as its own object.
			JSONObject eqbugs = new JSONObject(jobj.getString("tb_EqBug"));
			HashMap<String, Object> eqbugMap = new HashMap<String, Object>();
			for(int i=0;i<eqBugKeys.length;i++){
				try{
					eqbugMap.put(eqBugKeys[i], eqbugs.get(eqBugKeys[i]));
				}catch(JSONException e){
					e.printStackTrace();
					eqbugMap.put(eqBugKeys[i],"");
				}
			}
				
			eqBugList.add(eqbugMap);
			String imagesurl = jobj.getString("tb_RepairImage");
			// Short values are skipped: an empty array "[]" has length 2 and produces no images,
			// and a missing key makes getString throw, which ends the parse.
			if (imagesurl!=null&&!imagesurl.equals("")&&imagesurl.length()>3) {
				JSONArray repairImagesArray = new JSONArray(imagesurl);
				for(int i = 0;i<repairImagesArray.length();i++){
					JSONObject jo = (JSONObject) repairImagesArray.opt(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < repairImageKeys.length; j++) {
						map.put(repairImageKeys[j], jo.get(repairImageKeys[j]).toString());
					}
					imageList.add(map);
				}
			}
			// isNull covers both an absent key and JSON null, so in either case no download is
			// attempted.
			if(!jobj.isNull("tb_RepairAudio")){
				String str1 = jobj.getString("tb_RepairAudio");
				// The length check skips values of four characters or fewer, such as "[]".
				if (str1!=null&&!str1.equals("")&&str1.length()>4) {
					JSONArray arra = new JSONArray(str1);
					if(arra.length()>0){
						// Only the first audio record is used, even when the array holds several.
						JSONObject jo = (JSONObject) arra.opt(0);
						String audio = jo.getString("AudioName");
						if(audio!=null&&!audio.equals("")){
							if(audio!=null&&!audio.equals("")){
								// The download address is the stored web base, then
								// "/AudioEqBug/", then the file name; the transfer runs off the UI
								// thread in AudioLoadAPK.
								String url = MyAppShared.getWebURL(getActivity())+"/AudioEqBug/"+audio;
								new AudioLoadAPK().execute(new String[]{url});
							}
						}
					}
				}
			}
			// setText indexes element 0, so it runs only when at least one bug entry was added.
			if(eqBugList!=null&&eqBugList.size()!=0){
				setText();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The description row opens Eq_Bz with the title and the description text currently shown.
		case R.id.layout_eqbug_desc:
			Intent intent1 = new Intent();
			intent1.putExtra("title", "故障描述");
			intent1.putExtra("bz", text_desc.getText().toString());
			intent1.setClass(getActivity(), Eq_Bz.class);
			startActivity(intent1);
		break;
		case R.id.layout_eqbug_img:
			// The image row does nothing without images; otherwise the list is passed as a
			// Serializable extra.
			if(imageList!=null&&imageList.size()>0){
				Intent intent = new Intent();
				intent.putExtra("list", (Serializable)imageList);
				intent.setClass(getActivity(), ImgListActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	public String getEqbh() {
		return null;
	}
	/**
	 * Downloads one URL to a new uniquely named .amr file under MyApplication.PATH's media folder,
	 * returning 1 on success and -1 on any failure; onPostExecute then runs on the UI thread to
	 * measure the clip and size the bubble.
	 */
	class AudioLoadAPK extends AsyncTask<String, Integer, Integer>{
		int contentLength = 0;
		@Override
		protected Integer doInBackground(String... params) {
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				try {
					// The request address is produced by DownLoadHelper.getURL from the passed
					// URL.
					URL url = new URL(DownLoadHelper.getURL(params[0]));
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.connect();
					contentLength = conn.getContentLength();// 获取文件总长度
					is = conn.getInputStream();
					File filedir = new File(MyApplication.PATH+"media/");
					if(!filedir.exists()){
						filedir.mkdirs();
					}
					// A random UUID name means each download writes a new file rather than
					// overwriting an earlier clip; the path is kept in audioFile for playback.
					audioFile = MyApplication.PATH+"media/"+ UUID.randomUUID().toString()+".amr";
					File file = new File(audioFile);
					if(!file.exists()){
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					int tletal = 0;
					int number = -1;
					byte[] buf = new byte[1024];
					// The file is copied in 1 KB chunks, and the loop ends once read returns -1 at
					// end of stream.
					while ((number = is.read(buf)) > 0) {
						tletal+= number;
						fos.write(buf, 0, number);
						publishProgress(tletal);
					}
					fos.flush();
					return 1;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return -1;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} finally {
					// The stream, the file and the connection are closed here whether the copy
					// succeeded or threw.
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// When external storage is not mounted, no file is written and failure is
				// reported. audioFile keeps its previous value, which is "" for a new fragment.
				return -1;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any result other than 1 means no usable file, so the bubble stays hidden.
			if (result != 1) {
				return;
			}
			MediaPlayer mp = new MediaPlayer();
			// If prepare fails, the exception is logged, the player is released and the voice
			// bubble stays hidden.
			try {
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(audioFile);
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mp.release();
				return;
			}catch (Exception e) {
				e.printStackTrace();
				mp.release();
				return;
			}
			audioView.setVisibility(View.VISIBLE);
			tv_seconds.setVisibility(View.VISIBLE);
			// Duration is divided as a double, so fractional seconds are kept: a clip of
			// 2900 ms gives s = 2.9.
			double s  = mp.getDuration()/1000.0;
			// The duration is rounded to whole seconds: 2.9 s is shown as 3".
			tv_seconds.setText(Math.round(s)+"\"");
			ViewGroup.LayoutParams lp = audioView.getLayoutParams();
			// The width grows linearly from mMinItemWidth by mMaxItemWidth/60 per second: a 2.9 s
			// clip adds 2.9/60 of mMaxItemWidth, and a 60 s clip adds all of it.
			lp.width = (int) (MyApplication.mMinItemWidth+(MyApplication.mMaxItemWidth/60f)*s);
			// This player only measures the duration; playback uses MyMediaManager.
			mp.release();
		}
	}
    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three kinds of focus loss stop playback, and regaining focus does not restart
            // it.
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS:
                	stopPlay();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                	stopPlay();
                    break;
              case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                	stopPlay();
                    break;
            }
        }

        private void stopPlay() {
            // This resets the same state as a second tap, but it does not abandon focus, and
            // animView stays set so the next tap resets its drawable.
            isMedia = false;
            if (animView != null) {
                animView.setBackgroundResource(R.drawable.adj);
            }
            MyMediaManager.release();
        }
    }
	}
