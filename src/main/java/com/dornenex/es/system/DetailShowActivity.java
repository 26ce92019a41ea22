/*
 * Shows cached body-measurement records as swipeable pages, one page per record, with a blank page
 * at each end that the page listener moves away from. onCreate reads the scale type, user group
 * and user id from the launching intent, then Init builds the pages from CacheHelper.recordList.
 * The same rebuild runs when findHandler gets a FIND_ATION message, which ProgressThread posts,
 * and after a delete confirmed in the dialog. Button handlers pass the id, group and scale type on
 * to the graph and list screens, open settings for the matching user, or open a web address.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.MyPageAdapter;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class DetailShowActivity extends Activity {
	//the layoutImf
	private LayoutInflater inflater;
	// 分页控件
	private ViewPager pager;
	private MyPageAdapter pagerAdapter = null;
	// 数据集合
	private ArrayList<View> pageViews;
	//the scaleindex
	private String scaleKind;
	//the user username flag
	private String usergroup;
	private int userid;
	private Button detailBtn;
	/**
	 * State value that ProgressThread puts under the "state" key and findHandler switches on.
	 */
	public static final int FIND_ATION = 1;
	private UserService uservice;
	private RecordService recordService;
	// 历史体重对象
	private Records lastRecod;
	Message msg = null;
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_main);
		uservice = new UserService(this);		
		recordService = new RecordService(this);
		pager = (ViewPager) findViewById(R.id.gvp_contains);
		// The launching intent must carry extras. The scaletype, usergroup and userid values read
		// here are the ones the navigation handlers forward later.
		Bundle bundle = this.getIntent().getExtras();
		scaleKind = bundle.getString("scaletype");
		usergroup = bundle.getString("usergroup");
		userid = bundle.getInt("userid");	
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detailBtn = (Button) findViewById(R.id.details_btn);
		// The details button is made visible only for the body scale; for any other scale it keeps
		// the visibility set in the layout.
		if(scaleKind!=null)
			if(scaleKind.equals(UtilConstants.BODY_SCALE))
				detailBtn.setVisibility(View.VISIBLE);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int paramInt) {
				if ((pageViews != null) && (pageViews.size() > 0)) {
					// Pages 0 and size-1 are the blank padding pages, so selecting either one
					// jumps one page inward. With three records there are five pages: landing on
					// page 4 moves to 3, and landing on page 0 moves to 1.
					if ((paramInt == pageViews.size()-1) || (paramInt == 0)) {
						if (paramInt == 0) {
							pager.setCurrentItem(paramInt + 1);
						} else {
							pager.setCurrentItem(paramInt - 1);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

			Init(CacheHelper.recordList);
			if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
				// Page 0 is the leading blank page, so item 1 is the first record.
				pager.setCurrentItem(1);
			}

	}
	/**
	 * Reuses the same pageViews list on each call. A null or empty list only clears it and removes
	 * the pager's child views without setting a new adapter; otherwise n records give n+2 pages
	 * and a fresh adapter.
	 */
	private void Init(List<Records> rList) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}else{
			pageViews.clear();
		}
		if (rList != null && rList.size() > 0) {
			ViewGroup mpGroup = null;
			LayoutInflater mLi = LayoutInflater.from(this);
			// Leading blank page. Together with the trailing one added after the loop, it lets the
			// page listener keep the selection on a record.
			pageViews.add(mLi.inflate(R.layout.nullwhats, null));
			for (Records record : rList) {
				pageViews.add(creatView(record, mpGroup));
			}
			pageViews.add(mLi.inflate(R.layout.nullwhats, null));
			adapter = new MyPageAdapter(pageViews);
			pager.setAdapter(adapter);// 数据适配器
			adapter.notifyDataSetChanged();
		} else {
			pager.removeAllViews();
		}

	}

	private MyPageAdapter adapter = null;

	/**
	 * Inflates a new details_show view for each call; convertView starts as null, so the inflate
	 * branch always runs. Each field that exists in the layout is filled with the record value
	 * turned into text by string concatenation, so a weight of 70.5 shows as "70.5".
	 */
	public View creatView(Records record,ViewGroup vgroup) {
		View convertView = null;
		TextView tvdetail_weight = null;
		TextView tvdetail_bone = null;
		TextView tvdetail_bodyfat = null;
		TextView tvdetail_muscle = null;
		TextView tvdetail_bodywater = null;
		TextView tvdetail_visceral = null;
		TextView tvdetail_bmi = null;
		TextView tvdetail_bmr = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.details_show, null);
			tvdetail_weight = (TextView) convertView.findViewById(R.id.tvdetail_weight);
			tvdetail_bmr = (TextView) convertView.findViewById(R.id.tvdetail_bmr);
			tvdetail_bone = (TextView) convertView.findViewById(R.id.tvdetail_bone);
			tvdetail_bodyfat = (TextView) convertView.findViewById(R.id.tvdetail_bodyfat);
			tvdetail_muscle = (TextView) convertView.findViewById(R.id.tvdetail_muscle);
			tvdetail_bodywater = (TextView) convertView.findViewById(R.id.tvdetail_bodywater);
			tvdetail_visceral = (TextView) convertView.findViewById(R.id.tvdetail_visceral);
			tvdetail_bmi = (TextView) convertView.findViewById(R.id.tvdetail_bmi);
			// The record tag is how the delete dialog finds which record the current page shows.
			// The blank pages carry no tag.
			convertView.setTag(record);
		}
		if(tvdetail_weight!=null)
		tvdetail_weight.setText(record.getRweight() + "");
		if(tvdetail_bmr!=null)
		tvdetail_bmr.setText(record.getRbmr() + "");
		if(tvdetail_bone!=null)
		tvdetail_bone.setText(record.getRbone() + "");
		if(tvdetail_bodyfat!=null)
		tvdetail_bodyfat.setText(record.getRbodyfat() + "");
		if(tvdetail_muscle!=null)
		tvdetail_muscle.setText(record.getRmuscle() + "");
		if(tvdetail_bodywater!=null)
		tvdetail_bodywater.setText(record.getRbodywater() + "");
		if(tvdetail_visceral!=null)
		tvdetail_visceral.setText(record.getRvisceralfat() + "");
		if(tvdetail_bmi!=null)
		tvdetail_bmi.setText(record.getRbmi() + "");

		return convertView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_show, menu);
		return true;
	}

	/**
	 * Created with the no-argument Handler during construction, so messages are handled on the
	 * thread that built the activity. A FIND_ATION message rebuilds the pages from the cache, and
	 * any exception from the rebuild is dropped.
	 */
	private final Handler findHandler = new Handler() {
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");

			switch (state) {
			// 查找历史日期
			case FIND_ATION:
				try {
					Init(CacheHelper.recordList);
					if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
						pager.setCurrentItem(1);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Sends a single FIND_ATION message to the given handler and ends, so the page rebuild itself
	 * runs on the handler's thread.
	 */
	private class ProgressThread extends Thread {

		private Handler mHandler;

		public ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", FIND_ATION);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}

	}
	public void toGraphActive(View v) {
		Intent intent = new Intent();
		intent.setClass(DetailShowActivity.this, RecordDetailsActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype",scaleKind);
		// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
		// stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toDetailListActive(View v) {
		Intent intent = new Intent();
		intent.setClass(DetailShowActivity.this, DetailListActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype",scaleKind);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void openIntentate(View v) {
		Intent intent = new Intent();
		// Opens homeUrl with ACTION_VIEW, so whichever installed app handles that URI shows it.
		intent.setData(Uri.parse(UtilConstants.homeUrl));
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	boolean handled=false;
	//back key closes this screen
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
		   finish();
		handled=true;}else{
		handled=super.onKeyDown(keyCode,event);
		}
		return handled;
	}
	/**
	 * Both delete buttons open the confirmation dialog with their own view id, which the dialog
	 * later uses to choose the action. The single-record case falls into default, which only
	 * breaks.
	 */
	public void deleteOrAll(View v){
		if(v!=null){
			switch (v.getId()) {
			case R.id.delate_all_graph_btn://删除所有的历史
				dialog(getString(R.string.deleteall_waring),v.getId());
				break;
			case R.id.delate_graph_btn://删除当前的记录
				dialog(getString(R.string.deleted_waring),v.getId());
			default:
				break;
			}
		}
	}
	/**
	 * Looks for the user matching this group and scale first, and falls back to the user id. Any
	 * exception means the settings screen is not opened.
	 */
	public void settingUser(View v) {
		try {
			UserModel user = uservice.findUserByGroupAndScale(usergroup,
					scaleKind);
			if (user == null) {
				user = uservice.find(userid);
			}
			Intent mIntent = new Intent(this, UserSettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("usersetting", user);
			mIntent.putExtras(mBundle);
			startActivity(mIntent); 
		} catch (Exception e) {
			 
		}
		
	}
	/**
	 * 返回
	 */
	public void chat_back(View v) {
		// Brings RecordDetailsActivity forward without passing the user extras, then closes this
		// screen.
		Intent intent = new Intent();
		intent.setClass(this, RecordDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	/**
	 * Cancel only dismisses the dialog. Ok runs the deletion chosen by the button id, then
	 * rebuilds the pages.
	 */
	protected void dialog(String message,final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				

				try {
					switch (id) {
					case R.id.delate_all_graph_btn://删除当前用户在该秤上的所有记录
							recordService.deleteByUserAndScale(usergroup, scaleKind);
							// Init reads CacheHelper.recordList after the service call, so the
							// pages show that list as it stands once the delete returns.
							Init(CacheHelper.recordList);
							if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
								pager.setCurrentItem(1);
							}
						break;
					case R.id.delate_graph_btn: //删除当前历史记录
						if (pager != null) {
							// The page currently shown decides what is deleted: its tag holds the
							// record, and a blank padding page has no tag, so nothing is deleted
							// from one.
							int i = pager.getCurrentItem();
							if ((pageViews != null) && i <= pageViews.size()) {
								if (pageViews.get(i).getTag() != null) {
									recordService.delete((Records) pageViews.get(i).getTag());
									Init(CacheHelper.recordList);
									if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
										pager.setCurrentItem(1);
									}
								}
							}

						}
						break;
					}
					
				} catch (Exception e) {
				}
				// Runs whether or not the delete threw, since the catch above swallows exceptions.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
