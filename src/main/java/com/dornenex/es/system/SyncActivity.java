/*
 * Shows a sync screen offering two choices; choosing e-mail reveals the addresses loaded through
 * EmailService and a form for adding new ones. Tapping an address writes the cached records from
 * CacheHelper.recordList to a text file on external storage, then hands that file to a system
 * chooser as a send intent addressed to the tapped entry. The e-mail branch of onClick creates
 * emailService, which the add button then uses, so the list has to be opened before an address is
 * added.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.EmailListAdapter;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.entity.Email;
import com.dornenex.es.service.EmailService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SyncActivity extends Activity implements View.OnClickListener {
	private LinearLayout layoutType, layoutEmail;
	private ListView lvEmails;
	private TextView tvWebsit, tvEmail;
	private EditText etName, etEmail;
	private Button btnAdd;
	private EmailService emailService;
	private ArrayList<Email> datas;
	private EmailListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets (MainActivity.isPad) may rotate freely; phones are locked to portrait.
		if (MainActivity.isPad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Window features have to be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync);
		getViews();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Routes the website and e-mail choice labels and the add button through onClick, which tells
	 * them apart by view id.
	 */
	private void getViews() {
		layoutType = (LinearLayout) findViewById(R.id.layout_sync_type);
		layoutEmail = (LinearLayout) findViewById(R.id.layout_sync_email);
		lvEmails = (ListView) findViewById(R.id.lv_sync_emails);
		tvWebsit = (TextView) findViewById(R.id.tv_sync_websit);
		tvEmail = (TextView) findViewById(R.id.tv_sync_email);
		tvWebsit.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_sync_name);
		etEmail = (EditText) findViewById(R.id.et_sync_email);
		btnAdd = (Button) findViewById(R.id.btn_sync_add);
		btnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sync_websit:
			layoutType.setVisibility(View.GONE);
			break;
		case R.id.tv_sync_email:
			layoutType.setVisibility(View.GONE);
			layoutEmail.setVisibility(View.VISIBLE);
			// Each tap on the e-mail choice builds a fresh service and adapter, so the list shows
			// the addresses stored at that moment.
			emailService = new EmailService(this);
			datas = emailService.getAll();
			adapter = new EmailListAdapter(SyncActivity.this, datas);
			lvEmails.setAdapter(adapter);
			lvEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The file is rewritten first so the attachment holds the current records;
					// with no cached records nothing is written, and the file is sent only if it
					// already exists.
					save2File();
					File file = new File("/mnt/sdcard/HealthScale/temp.txt");
					if (file.exists()) {
						Email item = adapter.getItem(position);
						String reciver[] = new String[] { item.getEmail() };// 收件人
						String mySbuject = "Data";// 主题
						String myCc = "";// 抄送
						String mybody = "Email content";// 邮件内容
						Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
						myIntent.putExtra(android.content.Intent.EXTRA_EMAIL,reciver);
						myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
						myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,mySbuject);
						myIntent.putExtra(android.content.Intent.EXTRA_TEXT,mybody);
						myIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(file));
						// The path is fixed to temp.txt, so text/plain is the branch taken here.
						if (file.getName().endsWith(".gz")) {
							myIntent.setType("application/x-gzip");
						} else if (file.getName().endsWith(".txt")) {
							myIntent.setType("text/plain"); // 此处的TXT为文档的后缀名
						} else {
							myIntent.setType("application/octet-stream"); // 其他的均使用流当做二进制数据来发送
						}
						startActivity(Intent.createChooser(myIntent, "mail test"));
					}
				}
			});
			break;
		case R.id.btn_sync_add:
			String name = etName.getText().toString();
			String email = etEmail.getText().toString();
			// The checks run in order (name, then non-empty e-mail, then format), and the first
			// failure shows its own toast; after a passing entry the full list is reloaded and
			// re-bound.
			if (name != null && name.length() > 0) {
				if (email != null && email.length() > 0) {
					if (checkEmail(email)) {
						try {
							emailService.save(new Email(name, email));
						} catch (Exception e) {
						}
						datas = emailService.getAll();
						adapter = new EmailListAdapter(SyncActivity.this,
								datas);
						lvEmails.setAdapter(adapter);
					} else {
						Toast.makeText(SyncActivity.this,
								"E-mail format error!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(SyncActivity.this, "E-mail is null!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(SyncActivity.this, "N-ame is null!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Builds a leading CRLF, then each record's toString followed by a blank line; two records R1
	 * and R2 give "\r\nR1\r\n\r\nR2\r\n\r\n". FileOutputStream truncates, so each call replaces
	 * the earlier contents, and I/O errors are only printed.
	 */
	public boolean save2File() {
		if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
			try {
				// 拼装所有的record
				StringBuffer sb = new StringBuffer();
				sb.append("\r\n");
				for (int i = 0; i < CacheHelper.recordList.size(); i++) {
					sb.append(CacheHelper.recordList.get(i).toString());
					sb.append("\r\n\r\n");
				}

				// 写到文件
				String fileName = "/mnt/sdcard/HealthScale/" + "temp.txt";
				File outFile = new File(fileName);
				if (!outFile.exists()) {
					outFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				fos.write(sb.toString().getBytes("UTF-8"));
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean checkEmail(String email) {
		String regex = "^([a-z0-9A-Z]+[-|\\._]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return email.matches(regex);
	}
}
