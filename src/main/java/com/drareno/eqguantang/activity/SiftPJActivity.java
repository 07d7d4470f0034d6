/*
 * Lets the user edit five text filters for a parts list and sends them back to the calling
 * activity. It reads the previous values from the "ed_data" string array extra and fills the
 * fields with them. On confirm it returns two extras with result code 1: the raw values under the
 * same "ed_data" key and in the same order, and a SQL condition built from the non-blank fields.
 * Because of this round trip, the caller can reopen the screen with the last filters in place.
 * Clear only empties the fields, and the back paths finish without calling setResult.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drareno.eqguantang.R;

public class SiftPJActivity extends Activity implements View.OnClickListener {
	
    private ImageButton bt_back;
    private Button bt_ok;
    private Button bt_clear;
	private EditText ed_name;
	private EditText ed_bh;
	private EditText ed_gg;
	private EditText ed_txm;
	private EditText ed_sccs;
	/**
	 * Values passed in by the caller, in the order ed_name, ed_bh, ed_gg, ed_txm, ed_sccs.
	 */
	private String[] ss_sift;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_sift_pj);
        // The views must be bound before init, because init writes the incoming values into them.
        initControl();
        init();
   }

 

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		ed_gg = (EditText) findViewById(R.id.ed_gg);
		ed_txm = (EditText) findViewById(R.id.ed_txm);
		ed_sccs = (EditText)findViewById(R.id.ed_sccs);
		
		bt_back = (ImageButton)findViewById(R.id.back);
		bt_ok = (Button)findViewById(R.id.bt_ok);
		bt_clear = (Button)findViewById(R.id.bt_clear);
		
		
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		
	}
	
	private void init() {
		ss_sift = new String[5];
		// This is null when the caller sent no "ed_data" extra, and setTextView then leaves the
		// fields as the layout set them.
		ss_sift = getIntent().getStringArrayExtra("ed_data");
		setTextView(ss_sift);
		
	}
	 @Override
	    public void onClick(View v) {
	        switch(v.getId()){
	            
	            case R.id.back:
	            	finish();
	                break;
	            case R.id.bt_ok:
	            	Intent intent = new Intent();
	            	// Uses the same key and order as the incoming extra, so the caller can pass
	            	// this array back in unchanged next time.
	            	intent.putExtra("ed_data", getTextView());
	            	intent.putExtra("sql", getSQL());
					setResult(1, intent);
	                finish();
	                break;  
	            case R.id.bt_clear:
	            	clearTextView();
	    			break;

	        }
	    }
		/**
		 * Joins one LIKE clause per non-blank field with " and " and puts no connector before the
		 * first clause, so an all-blank form gives an empty string. Blankness is tested on the
		 * trimmed text, but the untrimmed text goes into the pattern. Example: name "ab'c" and
		 * ed_gg "x" give HPMC like '%ab''c%' and GGXH like '%x%'.
		 */
		private String getSQL() {
			String sql = "";
			
			if (!ed_name.getText().toString().trim().equals("")) {
				sql += "HPMC" + " like '%" + escapeSql(ed_name.getText().toString())
						+ "%'";
			}
			if (!ed_bh.getText().toString().trim().equals("")) {
				// Adds the connector only when an earlier clause exists.
				if (!sql.equals("")) {
					sql += " and ";
				}
				sql += "HPBM" + " like '%" + escapeSql(ed_bh.getText().toString())
						+ "%'";
			}
			if (!ed_gg.getText().toString().trim().equals("")) {
				if (!sql.equals("")) {
					sql += " and ";
				}
				sql += "GGXH" + " like '%" + escapeSql(ed_gg.getText().toString())
						+ "%'";
			}
			if (!ed_txm.getText().toString().trim().equals("")) {
				if (!sql.equals("")) {
					sql += " and ";
				}
				sql += "HPTBM" + " like '%" + escapeSql(ed_txm.getText().toString())
						+ "%'";
			}
			if (!ed_sccs.getText().toString().trim().equals("")) {
				if (!sql.equals("")) {
					sql += " and ";
				}
				sql += "SCCS" + " like '%" + escapeSql(ed_sccs.getText().toString())
						+ "%'";
			}
			return sql;
		}

		// Doubles single quotes so the input stays inside the SQL string literal
		private String escapeSql(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		private void clearTextView() {
			ed_name.setText("");
			ed_bh.setText("");
			ed_gg.setText("");
			ed_txm.setText("");
			ed_sccs.setText("");
		}

		private void setTextView(String[] s){
			// Any non-empty array must have at least five entries, because indexes 0 to 4 are read
			// without a further length check.
			if(s!=null&&s.length>0){
				ed_name.setText(s[0]);
				ed_bh.setText(s[1]);
				ed_gg.setText(s[2]);
				ed_txm.setText(s[3]);
				ed_sccs.setText(s[4]);
				
			}
		}
		private String[] getTextView() {
			// Uses the same index order that setTextView reads.
			String[] s = new String[5];
			 s[0] =ed_name.getText().toString();
			 s[1] =ed_bh.getText().toString();
			 s[2]  =ed_gg.getText().toString();
			 s[3] =ed_txm.getText().toString();
			 s[4] =ed_sccs.getText().toString();
			return s;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key finishes here, and the super call still runs afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();

			}
			return super.onKeyDown(keyCode, event);
		}
}
