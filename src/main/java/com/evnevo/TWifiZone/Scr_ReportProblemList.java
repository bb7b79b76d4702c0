package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Problem report for the hotspot in the "POIData" extra: the user picks what is wrong, may add a
 * few words, and the report goes to the hotspot server.
 */
public class Scr_ReportProblemList extends Activity implements HttpResponseListener {
	static final String[] PROBLEMS = {
		"Wi-Fi 존이 없습니다", "접속이 되지 않습니다", "속도가 느립니다", "위치가 틀립니다", "정보가 틀립니다"
	};

	POIData poi;
	int selected = -1;
	ListView lvProblems;
	EditText edDescription;
	Handler handler = new Handler();
	HttpCommunicator httpClient = new HttpCommunicator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_report_problem_list);
		poi = (POIData) getIntent().getSerializableExtra("POIData");

		((TextView) findViewById(R.id.title_text)).setText(poi.getName());
		edDescription = (EditText) findViewById(R.id.description_edit);
		lvProblems = (ListView) findViewById(R.id.listview);
		lvProblems.setAdapter(new ArrayAdapter<String>(this, R.layout.report_problem_list_item, R.id.main_text, PROBLEMS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((ImageView) v.findViewById(R.id.radio_btn)).setImageResource(
						position == selected ? R.drawable.list_btn_radio_sel : R.drawable.list_btn_radio_nor);
				return v;
			}
		});
		lvProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				((ArrayAdapter<?>) lvProblems.getAdapter()).notifyDataSetChanged();
			}
		});

		findViewById(R.id.menu_button_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReport();
			}
		});
	}

	private void sendReport() {
		if (selected < 0) {
			Toast.makeText(this, "문제 유형을 선택해 주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String url = String.format("%s/ReportProblem?id=%s&problem=%s&description=%s",
					getString(R.string.base_url),
					URLEncoder.encode(poi.getId(), "UTF-8"),
					URLEncoder.encode(PROBLEMS[selected], "UTF-8"),
					URLEncoder.encode(edDescription.getText().toString(), "UTF-8"));
			httpClient.sendRequest(url, handler, this, ProgressDialog.show(this, null, "신고 전송중...", true, true));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		boolean sent = false;
		if (res.code == 200) {
			try {
				sent = new JSONObject(res.contents).getBoolean("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (sent) {
			Toast.makeText(this, "신고가 접수되었습니다.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "신고를 보내지 못했습니다.", Toast.LENGTH_LONG).show();
		}
	}

	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		Toast.makeText(this, "신고를 보내지 못했습니다.", Toast.LENGTH_LONG).show();
	}
}
