/*
 * Shows three subject tiles and fetches the experiment subject list on a background thread. The
 * reply's name-to-var_id pairs reach varIds through the handler, on the main thread. A tile click
 * opens ExperimentListActivity with that subject's var_id, but only after the pairs have arrived
 * and only if the server listed that name; until then the click does nothing. A server error or a
 * connection failure is shown as a toast.
 */
package com.zalrelia.yunma.activity.experiment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zalrelia.yunma.R;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.HttpUtil;

/**
 * 云展空间：物理、化学、生物三个实验入口，各自打开该学科（服务器给出的 var_id）的实验列表。
 */
public class ExperimentActivity extends Activity {

	/** 学科名 -> var_id */
	private final Map<String, String> varIds = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experiment);

		findViewById(R.id.experiment_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tile(R.id.experiment_physical_linearlayout, "物理");
		tile(R.id.experiment_chemistry_linearlayout, "化学");
		tile(R.id.experiment_biology_linearlayout, "生物");
		// Started after the tiles are wired, so a tap that comes before the reply finds no key in
		// varIds and is ignored rather than failing.
		new Thread(subjectRunnable).start();
	}

	/**
	 * The click looks the subject up in varIds when the tile is tapped, not when it is bound, so
	 * it sees pairs that arrive later.
	 */
	private void tile(int id, final String subject) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (varIds.containsKey(subject)) {
					Intent intent = new Intent(ExperimentActivity.this, ExperimentListActivity.class);
					intent.putExtra("subject", varIds.get(subject));
					startActivity(intent);
				}
			}
		});
	}

	private Runnable subjectRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = HttpUtil.post(ExperimentActivity.this,
						"https://www.app-server.example/api/subjects/experiment");
				if (jsonObject.getInt("status") == 1) {
					// Pairs go into a fresh map that travels in the message, so varIds is only
					// written on the main thread. If a name appears twice, the later var_id wins.
					Map<String, String> found = new HashMap<String, String>();
					JSONArray subjects = jsonObject.getJSONArray("data");
					for (int i = 0; i < subjects.length(); i++) {
						found.put(subjects.getJSONObject(i).getString("name"), subjects
								.getJSONObject(i).getString("var_id"));
					}
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_SUCCESS, found));
				} else {
					// A status other than 1 shows the server's messinfo text. A missing field
					// throws instead and lands in the connection-failed message below.
					handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, jsonObject.getString("messinfo")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(Constants.HandlerWhat.HTTP_ERROR, getString(R.string.connection_failed)));
			}
		}
	};

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.HandlerWhat.HTTP_SUCCESS) {
				varIds.putAll((Map<String, String>) msg.obj);
			} else {
				Toast.makeText(ExperimentActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
