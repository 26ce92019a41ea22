/*
 * Plots one body measurement over time for the records held in the shared CacheHelper.recordList,
 * using the scale kind, user group, user id and measure type sent by the launching screen.
 * onCreate recomputes each record's BMI from the user's height, picks the value chosen by the type
 * extra, and passes parallel date and value arrays to openChart, which builds an AChartEngine time
 * chart styled by getDemoRenderer. Button handlers open the detail, list, settings and record-type
 * screens with the same user and scale extras. Deletion always passes through a confirm dialog,
 * and the delete-selected path relies on chart point indexes matching positions in the cached
 * list. The back key clears that shared list.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.UtilTooth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 记录时间段图表显示页面
 *
 */
public class RecordDetailsActivity extends Activity {
	public static final int FIND_ATION = 1;
	private GraphicalView mChart;
	private Button detailBtn;
	private UserService uservice;
	private UserModel user;
	private RecordService recordService;
	private List<Records> rList;
	private String scaleKind;
	private String usergroup;
	private int userid;
	private int type = 0;// 0：体重 1：骨量
	private ViewPager pager;
	private ArrayList<View> views = new ArrayList<View>();

	private final Handler findHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData().getInt("state");
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets follow the user's rotation setting, while phones are locked to portrait.
		if(MainActivity.isPad){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.graph_detail);
		recordService = new RecordService(this);
		uservice=new UserService(this);

		// Reads the scale kind, user group, user id and the measure index to plot; the user record
		// is looked up next because its height is needed for BMI.
		Bundle bundle = getIntent().getExtras();
		scaleKind = bundle.getString("scaletype");
		usergroup = bundle.getString("usergroup");
		userid=bundle.getInt("userid");
		type = bundle.getInt("type");
		try {
			user=uservice.find(userid);
		} catch (Exception e) {
		}
		 detailBtn=(Button) findViewById(R.id.details_btn);
		// The detail button is made visible only for the body scale kind; for any other kind it
		// keeps the visibility set in the layout.
		if(scaleKind!=null&&scaleKind.equals(UtilConstants.BODY_SCALE)){
			 detailBtn.setVisibility(View.VISIBLE);
		}
		
		// The chart is built only when the shared list is set; if it is null, the chart container
		// stays empty.
		if(CacheHelper.recordList!=null){
			Date[] dt = new Date[CacheHelper.recordList.size()];
			// This local array holds the plotted values and is separate from the views field.
			double[] views = new double[CacheHelper.recordList.size()];
			for (int i = 0; i < CacheHelper.recordList.size(); i++) {
				Records recor = CacheHelper.recordList.get(i);
				
				// Height is divided by 100 before the BMI call, so a stored height of 175 is
				// passed as 1.75; the result is written back into the cached record, which the
				// type 6 branch then reads.
				float bmi=UtilTooth.countBMI2(recor.getRweight(), user.getBheigth()/100.0f);
				recor.setRbmi(bmi);
				dt[i] = UtilTooth.stringToTime(recor
						.getRecordTime());
				// Type selects the measure: 0 weight, 1 bone, 2 body fat, 3 muscle, 4 body water,
				// 5 visceral fat, 6 BMI, 7 BMR; any other value leaves the slot at the array
				// default 0.0.
				if (type == 0) {
					// Weight from a baby scale goes through myround2, while every other weight and
					// measure goes through myround.
					if(recor.getScaleType().contains(UtilConstants.BABY_SCALE))
					{
					views[i] = UtilTooth.myround2(recor.getRweight());
					}
					else
					{
						views[i] = UtilTooth.myround(recor.getRweight());
					}
				} else if (type == 6) {
					views[i] = UtilTooth.myround(recor.getRbmi());
				} else if (type == 7) {
					views[i] = UtilTooth.myround(recor.getRbmr());
				} else if (type == 2) {
					views[i] = UtilTooth.myround(recor.getRbodyfat());
				}else if (type == 4) {
					views[i] = UtilTooth.myround(recor.getRbodywater());
				}else if (type == 1) {
					views[i] = UtilTooth.myround(recor.getRbone());
				}else if (type == 3) {
					views[i] = UtilTooth.myround(recor.getRmuscle());
				}else if (type == 5) {
					views[i] = UtilTooth.myround(recor.getRvisceralfat());
				}
			}
			// Points are added in list order, so a chart point index equals the index of its
			// record in CacheHelper.recordList; the delete-selected path depends on this.
			openChart(dt, views);
		}

	}

	/**
	 * Expects dt and views to be the same length; each date becomes the X value and the matching
	 * value the Y value of a single series.
	 */
	private void openChart(Date[] dt, double[] views) {
		if (dt == null || views == null)
			return;
		TimeSeries viewsSeries = new TimeSeries("Views");
		// Min and max start at opposite extremes so the first value replaces both; with empty
		// arrays they stay 500000 and 0.
		double min=500000;
		double max=0;
		for (int i = 0; i < dt.length; i++) {
			// Values are rounded before they are added and before min and max are taken, so the
			// axis bounds match the plotted points.
			double vlu = UtilTooth.round(views[i], 1);
			viewsSeries.add(dt[i], vlu);
			if(vlu>max)
			{
				max=vlu;
			}
			if(vlu<min)
			{
				min=vlu;
			}
			Log.e("test", ">>>>>> ADD:" + vlu);
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(viewsSeries);

		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chart_container);
		
		XYMultipleSeriesRenderer renderer= getDemoRenderer();
		
		// The Y axis is padded by 10 on each side; values from 60.2 to 72.5 give an axis from 50.2
		// to 82.5.
		renderer.setYAxisMin(min-10);
		renderer.setYAxisMax(max+10);

		mChart = ChartFactory.getTimeChartView(getBaseContext(), UtilConstants.isWeight,
				dataset, renderer, null, null);
		mChart.setBackgroundColor(Color.TRANSPARENT);
		mChart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
				SeriesSelection seriesSelection = mChart
						.getCurrentSeriesAndPoint();
				// Returns null when no point lies within the selectable buffer of the last touch,
				// and then no toast is shown.
				if (seriesSelection != null) {
					int seriesIndex = seriesSelection.getSeriesIndex();
					String selectedSeries = "Visits";
					if (seriesIndex == 0)
						selectedSeries = "Views";
					else
						selectedSeries = "Views";
					// The X value of a time series is epoch milliseconds, so it converts straight
					// back to a Date.
					long clickedDateMillis = (long) seriesSelection.getXValue();
					Date clickedDate = new Date(clickedDateMillis);
					String strDate = formatter.format(clickedDate);
					// The value is cast to int, so a point at 72.5 appears as 72 in the toast.
					int amount = (int) seriesSelection.getValue();

					Toast.makeText(getBaseContext(),
							selectedSeries + " on " + strDate + " : " + amount,
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		chartContainer.addView(mChart);

	}

	/**
	 * 折线图显示
	 * 
	 * @return
	 */
	private XYMultipleSeriesRenderer getDemoRenderer() {
		// Builds the shared chart styling plus one series renderer; the series renderer must be
		// added because the dataset holds exactly one series.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(6.5f);
		renderer.setXTitle("Days");
		renderer.setYTitle("Count");
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Zoom only along the X axis
		renderer.setZoomEnabled(true, false);
		// Caps how far the X axis can be zoomed in.
		renderer.setZoomInLimitX(20);
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
		// AChartEngine orders margins as top, left, bottom, right, so only the left side gets 30
		// pixels, leaving room for the right-aligned Y labels.
		renderer.setMargins(new int[] { 0, 30, 0, 0 });
		// Click support must be on for getCurrentSeriesAndPoint to report a point, which both the
		// toast and the delete-selected path use; the buffer sets how close a touch must be to a
		// point.
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(10);
		renderer.setShowLegend(false);
		renderer.setBackgroundColor(getResources().getColor(R.color.graph_bg));

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(getResources().getColor(R.color.graph_line));
		r.setLineWidth(5);
		r.setPointStyle(PointStyle.CIRCLE);
		// The area below the line is filled with a transparent color, so no shaded band shows.
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.TRANSPARENT);
		r.setFillPoints(true);
		// Each point is labelled with its value on the chart.
		r.setDisplayChartValues(true);
		r.setChartValuesTextSize(20);
		renderer.addSeriesRenderer(r);

		return renderer;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.record_details, menu);
		return true;
	}
	
	/**
	 * 跳转到详细信息界面
	 * @param v
	 */
	public void toDeatilsActive(View v){
		Intent intent=new Intent();
		intent.setClass(this, DetailShowActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype", scaleKind);
		// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	/**
	 * 跳转到recorlist界面
	 * 
	 * @param v
	 */
	public void toDetailListActive(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DetailListActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype", scaleKind);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void chat_back(View v) {
		Intent intent = new Intent();
		intent.setClass(this, RecordTypesActivity.class);
		// Brings the record-type screen forward, then finishes this one so it is not left in the
		// back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * 删除所有事件
	 * 
	 * @param v
	 */
	public void deleteOrAll(View v) {
		// Both delete buttons open the same confirm dialog with different warning text; the view
		// id is passed along so the Ok handler knows which delete to run.
		if (v != null) {
			switch (v.getId()) {
			case R.id.delate_all_graph_btn:
				dialog(getString(R.string.deleteall_waring), v.getId());
				break;
			
			case R.id.delate_graph_btn:
				dialog(getString(R.string.deleted_waring),v.getId());
				break;
				
			default:
				break;
		}
		}
		
	}

	public void openIntentate(View v) {
		Intent intent = new Intent();
		// Opens the configured home URL with ACTION_VIEW, so the system picks the app that views
		// it.
		intent.setData(Uri.parse(UtilConstants.homeUrl));
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	/**
	 * Cancel only dismisses; Ok runs the delete matching the id passed in.
	 */
	protected void dialog(String message, final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);

		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("Ok",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Any exception from the delete steps is caught and ignored, and the
						// dialog is still dismissed below.
						try {
							switch (id) {
							// Removes every record of this user group on this scale, sets
							// RESULT_OK for the caller, sends two broadcasts (one with the scale
							// in the "scale" extra) and finishes.
							case R.id.delate_all_graph_btn:
								recordService.deleteByUserAndScale(usergroup,
										scaleKind);
								// 回调
								Intent intent = new Intent();
								intent.setClass(RecordDetailsActivity.this,
										MainActivity.class);
								setResult(Activity.RESULT_OK, intent);

								Intent finishIntent = new Intent();
								finishIntent.setAction("android.intent.action.MY_RECEIVER");
								sendBroadcast(finishIntent);// 它的参数是Intent,所以我们要构造一个Intent

								// 回调
								Intent refreshIntent = new Intent(
										"android.intent.action.MAINREFRESH");

								Bundle mBundles = new Bundle();
								mBundles.putString("scale", scaleKind);
								refreshIntent.putExtras(mBundles);
								sendBroadcast(refreshIntent);// 它的参数是Intent,所以我们要构造一个Intent
								finish();
								break;
							case R.id.delate_graph_btn:
								// Only the currently selected chart point is deleted; if none is
								// selected, nothing changes.
								SeriesSelection selected = mChart.getCurrentSeriesAndPoint();
								if (selected != null) {// 删除图上选中的那条
									// The point index is used directly as the list index, which
									// holds because openChart added points in list order.
									recordService.delete(CacheHelper.recordList.get(selected.getPointIndex()));
									// The cache is reloaded from storage so that the recreate
									// below replots from current data.
									CacheHelper.recordList = recordService.getAllDatasByScaleAndGroup(scaleKind,
											usergroup, user.getBheigth());
									// Flags the record-type screen to reload, then recreate reruns
									// onCreate with the new cache.
									RecordTypesActivity.isReLoad = true;
									recreate();
								}
								break;
							default:
								break;
							}
							

						} catch (Exception e) {

						}
						

						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	/**
	 * 修改用户信息
	 * @param v
	 */
	public void settingUser(View v){
		try {
			// Prefers the user stored for this group and scale and falls back to the id passed in;
			// any lookup failure is ignored and no screen opens.
			UserModel user=uservice.findUserByGroupAndScale(usergroup, scaleKind);
			if(user==null){
				user=uservice.find(userid);
			}
			Intent mIntent = new Intent(this,UserSettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("usersetting", user);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		} catch (Exception e) {
		}
	
	}
	

	/**
	 * Posts a message whose data holds "state" = 1 to the given handler; sendMessage delivers it
	 * to handleMessage on the handler's own thread.
	 */
	private class ProgressThread extends Thread {
		private Handler mHandler;

		public ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", 1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press clears the shared record list and finishes; repeat events fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (CacheHelper.recordList != null) {
				CacheHelper.recordList.clear();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
