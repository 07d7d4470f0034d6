/*
 * Shows the people list received in the "list" extra, with a per-row delete action.
 * DelPeopleAdapter reports the tapped position through OnDelClickListener. The activity then
 * removes that entry from ls and refreshes the adapter. Both the back button and the back key put
 * the remaining ls into the result with code 1 before finishing, so the caller receives the pruned
 * list either way.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.DelPeopleAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DelPeopleActivity extends Activity implements View.OnClickListener {
    private List<Map<String, Object>> ls;
    private Button back;
    private ListView list;
    private DelPeopleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_del_people);
        initControl();
        init();
    }

    private void initControl() {
        back = (Button) findViewById(R.id.back);
        list = (ListView) findViewById(R.id.list);
        back.setOnClickListener(this);
    }

    private void init() {
        ls = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
        adapter = new DelPeopleAdapter(this, ls);
        list.setAdapter(adapter);
        adapter.setOnDelClickListener(new DelPeopleAdapter.OnDelClickListener() {
            @Override
            public void onClick(int position) {
                // The position reported by the adapter is used directly as an index into ls.
                ls.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Intent intent = new Intent();
            intent.putExtra("list", (Serializable) ls);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the back button, so deletions are never lost on
        // exit.
        if (keyCode == event.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("list", (Serializable) ls);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
