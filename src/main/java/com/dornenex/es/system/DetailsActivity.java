/*
 * Shows one user's stored scale measurements for a scale kind as a time chart, a record list, a
 * swipeable detail pager and a photo pager, and lets the user delete records, attach a camera
 * photo and open user settings. onCreate reads the scale kind, group and user from the intent
 * extras, then loadData fills the shared CacheHelper lists and openChart builds the chart; the
 * list, detail and photo pages are built only when their tab is first opened. Every way of picking
 * a record (chart tap, list row, pager swipe) updates lastRecod and selectedPosition, moves the
 * other views to match, and posts message 1 so the handler redraws the header. curIndex records
 * the visible tab and decides which views each tab switch hides and restyles.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.MyPageAdapter;
import com.dornenex.es.adapter.RecordDetailAdaptor;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.Image;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.Tool;
import com.dornenex.es.util.UtilTooth;
import com.dornenex.es.view.MyTextView2;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Acts as the click listener for the tab buttons and the per-metric icons in each detail page, and
 * as the chart's DateChangeCallback so zoom changes reach dateChangeCallback.
 */
public class DetailsActivity extends Activity implements View.OnClickListener,
		TimeChart.DateChangeCallback {
	/**
	 * Created in onCreate; message 1 redraws the header (date, photo tab style, weight) from
	 * lastRecod, and message 2 scrolls the list to the adapter's selected row.
	 */
	private Handler handler;
	private TextView tvDate, tvWeightUnit, tvTitle;

	private LayoutInflater inflater;
	private MyTextView2 tvWeight;

	/**
	 * These buttons form the tab bar: the active tab gets the dark blue background with white
	 * text, the others white with blue text.
	 */
	private Button detailBtn, graphBtn, deListBtn, photoBtn, syncBtn,
			cameraBtn;

	private LinearLayout iv_image_layout;
	private Button logoBtn;

	private ListView lv;

	private LinearLayout chartContainer, rlDeListTop;

	private RecordDetailAdaptor recordAdaptor;

	private List<Records> rList;

	/**
	 * Pages for the detail pager: a blank page at each end around one page per record, so record i
	 * of CacheHelper.recordList sits at page i + 1.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	private ViewPager pager, pagerPhoto;

	private MyPageAdapter adapter = null;

	/**
	 * Set once the detail pages are built; cleared after a delete or a metric switch so the next
	 * showDetail rebuilds them.
	 */
	private boolean detailInited = false;

	/**
	 * Pages for the photo pager: blank pages at both ends, with middle ImageViews tagged by their
	 * record's index in CacheHelper.recordList.
	 */
	private ArrayList<View> viewsPhoto = new ArrayList<View>();

	private MyPageAdapter adapterPhoto = null;

	private boolean photosInited = false;

	private boolean deListInited = false;

	/**
	 * Rebuilt by openChart on every loadData; the selection handlers call it without a null check,
	 * so they rely on loadData having built a chart.
	 */
	private GraphicalView mChart;

	/**
	 * The record currently shown in the header; it is the record removed by the single-delete
	 * dialog and the one matched by id after a photo is saved.
	 */
	private Records lastRecod;

	private UserModel user;

	/**
	 * Read from the intent extras in onCreate and used to look up and delete the user.
	 */
	private int userid;

	private TextView tv_lweight;

	private RecordService recordService;

	private UserService userService;

	/**
	 * Selects the charted metric: 0 weight, 1 bone, 2 body fat, 3 muscle, 4 body water, 5 visceral
	 * fat, 6 BMI, 7 BMR; loadData and the Y-axis title in openChart use the same numbering.
	 */
	private int type = 0;
	/**
	 * Visible tab: 1 graph, 2 list, 3 detail pager, 4 photo pager; it starts on the graph.
	 */
	private int curIndex = 1;
	/**
	 * Index into CacheHelper.recordList shared by the list highlight, the detail pager (page =
	 * index + 1) and the photo page tags; -1 means nothing chosen yet.
	 */
	private int selectedPosition = -1;
	private int charselectedPosition = -1;
	private String scaleKind, usergroup;
	/**
	 * Format code passed to StringUtils.getDateString for the header date; dateChangeCallback sets
	 * it back to 5.
	 */
	private int dateType = 5;
	/**
	 * File path for the next camera capture, chosen before the camera starts and read back in
	 * onActivityResult for request code 400.
	 */
	public String randomImg = "";

	/**
	 * Same value as the handler's header-refresh message, so openChart sending it redraws the
	 * header for the newly selected record.
	 */
	public static final int FIND_ATION = 1;

	private final Handler findHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			
		}

	};
	private UserService uservice;
	private Button nameBtn = null;

	/**
	 * Forces showPhotos to rebuild the photo pages; starts true and is set again after a new photo
	 * is saved.
	 */
	private boolean isAddPhoto = true;

	/**
	 * Handles a tap on a list row and brings the chart, detail pager, photo pager, row highlight
	 * and header in line with that record.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectedPosition = position;
			ListView listV = (ListView) parent;
			lastRecod = (Records) listV
					.getItemAtPosition(position);
			// The chart's points follow CacheHelper.recordListDesc, not the list's order, so the
			// record id is mapped to a chart index first.
			mChart.setSeriesSelection(getchartSelectIndex(lastRecod.getId()));
			mChart.invalidate();
			if (pager != null) {
				// Adds one to skip the blank first page of the detail pager.
				pager.setCurrentItem(selectedPosition + 1);
			}
			if (pagerPhoto != null) {
				pagerPhoto.setCurrentItem(getPhotoIndex());
			}
			recordAdaptor.setSelectedPosition(position);
			// Redraws the rows so the highlight moves to the tapped position.
			recordAdaptor.notifyDataSetInvalidated();
			handler.sendEmptyMessage(1);

		}
	};
	/**
	 * Set when a settings screen returns a new name; the back key then hands that name back to the
	 * caller with result code 5.
	 */
	private boolean ischangename=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Derives the orientation flag from the current pixel size: a screen wider than tall
		// counts as landscape (isV false).
		DisplayMetrics dm = new DisplayMetrics();

		dm = getResources().getDisplayMetrics();
		UtilConstants.deviceWidth = dm.widthPixels;
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		if (w_screen > h_screen) {
			MainActivity.isV = false;
		} else {
			MainActivity.isV = true;
		}

		// Tablets follow the user's orientation and pick the portrait or landscape layout; phones
		// are locked to portrait and always use the portrait layout.
		if (MainActivity.isPad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			if (MainActivity.isV) {
				this.setContentView(R.layout.detail);
			} else {
				this.setContentView(R.layout.detail_land);
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.setContentView(R.layout.detail);
		}
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1 does nothing while no record is selected.
					if (lastRecod != null) {
						// A photo path longer than three characters counts as having a photo: the
						// photo tab is dark when active, white when it can be chosen, and gray
						// when the record has no photo.
						if (lastRecod.getRphoto() != null
								&& lastRecod.getRphoto().length() > 3) {
							if (curIndex == 4) {
								photoBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
							} else {
								photoBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
							}
						} else {
							photoBtn.setBackgroundResource(R.drawable.titlebg_grayshap);
						}
						photoBtn.invalidate();
						Date curDate = UtilTooth.stringToTime(lastRecod
								.getRecordTime());
						tvDate.setText(StringUtils.getDateString(curDate,
								dateType));
						// The weight text is only written while tvWeight is visible, which is only
						// on the photo tab; the other tabs set it to GONE.
						if (tvWeight.getVisibility() == View.VISIBLE) {
							tvWeightUnit.setVisibility(View.GONE);
							double vlu = lastRecod.getRweight();
							// XYChart.weightType is set by openChart; case 3 splits the value into
							// two parts and also shows the separate unit label.
							switch (XYChart.weightType) {
							case 1:
								String mWeight = lastRecod.getRweight() + " kg";
								tvWeight.setTexts(mWeight, null);
								break;
							case 2:
								mWeight = UtilTooth.kgToLB((float) vlu) + " lb";
								tvWeight.setTexts(mWeight, null);
								break;
							case 3:
								String[] da = UtilTooth.kgToStLbForScaleFat2((float) vlu);
								tvWeight.setTexts(da[0], da[1]);
								tvWeightUnit.setVisibility(View.VISIBLE);
								break;
							case 4:
								mWeight = UtilTooth.kgToStLb((float) vlu)
										+ " st:lb";
								tvWeight.setTexts(mWeight, null);
								break;
							// kgToLbForScaleBaby gives a colon-separated value; the part before
							// the colon is labelled lb and the part after oz, so "7:3" becomes
							// "7lb:3oz". Without a colon the bare "lb:oz" label is appended.
							case 5:// 宝宝秤储存的是kg
								mWeight = "" + UtilTooth.kgToLbForScaleBaby((float) vlu);
								if (mWeight.indexOf(":") > 0) {
									mWeight = mWeight.substring(0,
											mWeight.indexOf(":"))
											+ "lb:"
											+ mWeight
													.substring(
															(mWeight.indexOf(":") + 1),
															(mWeight.length()))
											+ "oz";
								} else {
									mWeight = UtilTooth.kgToLbForScaleBaby((float) vlu)
											+ "lb:oz";
								}
								tvWeight.setTexts(mWeight, null);
								break;
							default:
								break;
							}
						}
					}
					break;
				// Message 2 scrolls the list to the adapter's highlighted row; posting it lets the
				// scroll happen after a freshly set adapter.
				case 2:
					if (lv != null && recordAdaptor != null
							&& recordAdaptor.selectedPosition >= 0) {
						lv.setSelection(recordAdaptor.selectedPosition);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		// The name button is looked up by id and checked for null before use, both here and in
		// onActivityResult.
		nameBtn = (Button) findViewById(R.id.btn_yourname);
		recordService = new RecordService(this);
		userService = new UserService(this);
		uservice = new UserService(this);
		// getExtras() must not be null here; a missing int extra reads as 0, so a missing "type"
		// starts on the weight chart. The scale kind is also published through
		// UtilConstants.CURRENT_SCALE.
		Bundle bundle = getIntent().getExtras();
		scaleKind = bundle.getString("scaletype");
		UtilConstants.CURRENT_SCALE = scaleKind;
		usergroup = bundle.getString("usergroup");
		userid = bundle.getInt("userid");
		type = bundle.getInt("type");

		// If the lookup fails user stays null; loadData then fails on user.getBheigth(), its catch
		// clears both cached lists, and no chart is built.
		try {
			user = uservice.find(userid);
		} catch (Exception e) {
		}
		if (user != null && nameBtn != null) {
			nameBtn.setText(user.getUserName());
		}
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Pages 0 and the last page are blank padding; landing on either bounces one page inward,
		// so only record pages stay selected and page p means record p - 1.
		pager = (ViewPager) findViewById(R.id.gvp_contains);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				if (views != null && views.size() > 0) {
					if (page != views.size() - 1 && page != 0) {
						if (page > 0) {
							selectedPosition = page - 1;
						} else {
							selectedPosition = 0;
						}
						// The bounds check keeps a page past the end of a shorter reloaded list
						// from being read.
						if (CacheHelper.recordList != null
								&& CacheHelper.recordList.size() > selectedPosition) {
							lastRecod = CacheHelper.recordList
									.get(selectedPosition);
							mChart.setSeriesSelection(getchartSelectIndex(lastRecod.getId()));
							mChart.invalidate();
							handler.sendEmptyMessage(1);
							if (recordAdaptor != null) {
								recordAdaptor
										.setSelectedPosition(selectedPosition);
							}
							if (pagerPhoto != null) {
								pagerPhoto.setCurrentItem(getPhotoIndex());
							}
							if (lastRecod.getRphoto() != null
									&& lastRecod.getRphoto().length() > 3) {
								cameraBtn.setEnabled(false);
							} else {
								cameraBtn.setEnabled(true);
							}
							cameraBtn.setEnabled(true);
							cameraBtn.invalidate();
						}
					} else {
						if (page == 0) {
							pager.setCurrentItem(page + 1);
						} else {
							pager.setCurrentItem(page - 1);
						}
					}
				}

			}
		});
		pagerPhoto = (ViewPager) findViewById(R.id.gvp_photos);
		// For the photo pager the record index comes from the page's tag rather than the page
		// number, because pages exist only for records with a decodable photo.
		pagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				if (viewsPhoto != null && viewsPhoto.size() > 0) {
					if (page != viewsPhoto.size() - 1 && page != 0) {
						try {
							// A page without a tag turns into the text "null", which fails to
							// parse; the catch then leaves the selection unchanged.
							int position = Integer.parseInt(""
									+ viewsPhoto.get(pagerPhoto.getCurrentItem())
											.getTag());
							if (position >= 0) {
								selectedPosition = position;
								if (CacheHelper.recordList != null
										&& CacheHelper.recordList.size() > selectedPosition) {
									lastRecod = CacheHelper.recordList
											.get(selectedPosition);
									mChart.setSeriesSelection(getchartSelectIndex(lastRecod.getId()));
									mChart.invalidate();
									handler.sendEmptyMessage(1);
									if (recordAdaptor != null) {
										recordAdaptor
												.setSelectedPosition(selectedPosition);
									}
								}

							}

						} catch (Exception e) {
						}
					}

					else {
						// Same bounce off the blank end pages as the detail pager.
						if (page == 0) {
							pagerPhoto.setCurrentItem(page + 1);
						} else {
							pagerPhoto.setCurrentItem(page - 1);
						}
					}

				}

			}
		});
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvWeight = (MyTextView2) findViewById(R.id.tv_data_weight);
		// The weight text and its unit label stay hidden until the photo tab makes tvWeight
		// visible.
		tvWeight.setVisibility(View.GONE);
		tvWeightUnit = (TextView) findViewById(R.id.tv_data_weight_unit);
		tvWeightUnit.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.textView_title);
		if (user != null)
			tvTitle.setText(user.getUserName());

		rlDeListTop = (LinearLayout) findViewById(R.id.rl_delist_top);

		tv_lweight = (TextView) findViewById(R.id.tv_lweight);

		detailBtn = (Button) findViewById(R.id.details_btn);
		graphBtn = (Button) findViewById(R.id.graph_btn);
		deListBtn = (Button) findViewById(R.id.delist_btn);
		photoBtn = (Button) findViewById(R.id.photo_btn);
		syncBtn = (Button) findViewById(R.id.sync_btn);
		cameraBtn = (Button) findViewById(R.id.camera_btn);
		logoBtn = (Button) findViewById(R.id.logo_btn);
		detailBtn.setOnClickListener(this);
		graphBtn.setOnClickListener(this);
		deListBtn.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		syncBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);

		// Camera, logo and photo buttons are only kept for the body scale; any other or missing
		// scale kind hides them.
		if (scaleKind == null || !scaleKind.equals(UtilConstants.BODY_SCALE)) {
			cameraBtn.setVisibility(View.GONE);
			logoBtn.setVisibility(View.GONE);
			photoBtn.setVisibility(View.GONE);
		} else {
			detailBtn.setVisibility(View.VISIBLE);

		}
		lv = (ListView) findViewById(R.id.detailist_contains);
		lv.setOnItemClickListener(itemClickListener);
		lv.setSelector(R.drawable.listview_bg);
		chartContainer = (LinearLayout) findViewById(R.id.chart_container);
		// Only the chart is built at start; the list, detail and photo pages are created the first
		// time their tab is opened.
		loadData();

	}
	/**
	 * Opens InfoActivity with IsHelp false; REORDER_TO_FRONT brings an existing instance of it
	 * forward instead of stacking a new one.
	 */
	public void remarkClick(View  v){
		Intent intent=new Intent();
		intent.setClass(this, InfoActivity.class);
		intent.putExtra("IsHelp", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Reloads both orderings of the records into CacheHelper: recordListDesc drives the chart
	 * (chart point i is recordListDesc item i) and recordList drives the list, the pagers and
	 * selectedPosition.
	 */
	private void loadData() {
		try {
			CacheHelper.recordListDesc = this.recordService
					.getAllDatasByScaleAndGroupDesc(scaleKind, usergroup,
							user.getBheigth());
			CacheHelper.recordList = this.recordService
					.getAllDatasByScaleAndGroup(scaleKind, usergroup,
							user.getBheigth());
		} catch (Exception e) {
			CacheHelper.recordListDesc = null;
			CacheHelper.recordList = null;
		}
		if (CacheHelper.recordListDesc != null) {
			Date[] dt = new Date[CacheHelper.recordListDesc.size()];
			double[] values = new double[CacheHelper.recordListDesc.size()];
			// The list is only rebuilt here when its adapter already exists, that is when the list
			// tab was opened before; otherwise it is built on first opening.
			if (recordAdaptor != null) {
				intiListView(CacheHelper.recordList);
			}
			if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
				// After a reload the header shows the first record of recordList.
				lastRecod = CacheHelper.recordList.get(0);
			}
			for (int i = 0; i < CacheHelper.recordListDesc.size(); i++) {
				Records recor = CacheHelper.recordListDesc.get(i);
				dt[i] = UtilTooth.stringToTime(recor.getRecordTime());
				// The global weight flag depends only on type; openChart reads it for unit
				// conversion and passes it to the chart factory.
				if (type == 0) {
					UtilConstants.isWeight = true;

				} else {
					UtilConstants.isWeight = false;

				}
				if (type == 0) {
					// Baby scale weights are rounded with myround2, other scales with myround; BMI
					// is charted without rounding.
					if (recor.getScaleType().contains(UtilConstants.BABY_SCALE)) {
						values[i] = UtilTooth.myround2(recor.getRweight());
					} else {
						values[i] = UtilTooth.myround(recor.getRweight());
					}
				} else if (type == 6) {
					values[i] = recor.getRbmi();
				} else if (type == 7) {
					values[i] = UtilTooth.myround(recor.getRbmr());
				} else if (type == 2) {
					values[i] = UtilTooth.myround(recor.getRbodyfat());
				} else if (type == 4) {
					values[i] = UtilTooth.myround(recor.getRbodywater());
				} else if (type == 1) {
					values[i] = UtilTooth.myround(recor.getRbone());
				} else if (type == 3) {
					values[i] = UtilTooth.myround(recor.getRmuscle());
				} else if (type == 5) {
					values[i] = UtilTooth.myround(recor.getRvisceralfat());
				}
			}
			// Runs even for an empty list, giving zero-length arrays and an empty chart.
			openChart(dt, values);
		}
	}

	private void openChart(Date[] dt, double[] values) {
		if (dt != null && values != null) {
			TimeSeries viewsSeries = new TimeSeries("Views");
			// min starts high and max at zero so the first plotted value replaces both.
			double min = 500000, max = 0;

			long maxDate = 0;
			long minDate = 8888888888888888L;

			// Mapping of unit choice and scale kind: kg gives 1; lb gives 2 for body or bathroom
			// scales and 5 otherwise; st gives 3 for body, 4 for bathroom, 5 otherwise; the fat-lb
			// unit gives 5. An unmatched unit keeps 1. The lb and st branches need scaleKind to be
			// non-null.
			int weightType = 1;// 1是kg,2是lb,3和4是st:lb,5是lb:oz
			String scaleT = scaleKind;
			if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
				weightType = 1;
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB)) {
				if (scaleT.equals(UtilConstants.BODY_SCALE)
						|| scaleT.equals(UtilConstants.BATHROOM_SCALE)) {
					weightType = 2;
				} else {
					weightType = 5;// 宝宝秤
				}
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_ST)) {
				if (scaleT.equals(UtilConstants.BODY_SCALE)) {
					weightType = 3;
				} else if (scaleT.equals(UtilConstants.BATHROOM_SCALE)) {
					weightType = 4;
				} else {
					weightType = 5;// 宝宝秤
				}
			} else if (UtilConstants.CHOICE_KG
					.equals(UtilConstants.UNIT_FATLB)) {
				weightType = 5;// 宝宝秤
			}
			for (int i = 0; i < dt.length; i++) {
				long tempDate = dt[i].getTime();
				if (tempDate > maxDate) {
					maxDate = tempDate;
				}
				if (tempDate < minDate) {
					minDate = tempDate;
				}// 求最大值最小值
				// vlu starts as the value rounded to two decimals; formatted goes through a
				// US-symbol pattern so the decimal separator is always a point Float.parseFloat
				// can read, e.g. 70.5 becomes "70.5000" and then 70.5f.
				double vlu = UtilTooth.round(values[i], 2);
				DecimalFormat df2 = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));
				float formatted = Float.parseFloat(df2.format(values[i]));
				// Unit conversion only applies to the weight chart; other metrics are plotted as
				// stored.
				if (UtilConstants.isWeight) {

					switch (weightType) {
					case 1:
						if (scaleKind.equals(UtilConstants.BABY_SCALE)) {
							vlu = UtilTooth.round(values[i], 2);
						}
						break;
					case 2:
						// lb 保留两位
						vlu = UtilTooth.round(
								UtilTooth.kgToLB_F((float) vlu), 2);
						break;
					case 3:
						// st
						vlu = UtilTooth.kgToStLb_F((float) vlu);
						break;

					case 4:
						// st
						vlu = UtilTooth.kgToStLb_B((float) vlu);
						break;
					case 5: // lb oz
						vlu = UtilTooth.kgToLBOZ_F(formatted);

					default:
						break;

					}
				}
				// Only positive values are plotted and counted for the Y range, so a zero
				// measurement leaves no point; its date still counts toward minDate and maxDate.
				if (vlu > 0) {
					viewsSeries.add(dt[i], vlu);
					if (vlu > max) {
						max = vlu;
					}
					if (vlu < min) {
						min = vlu;
					}
				}

			}
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			dataset.addSeries(viewsSeries);
			XYMultipleSeriesRenderer renderer = getDemoRenderer();
			// Pads the Y axis by 10 units each way with a floor of zero: values from 62 to 75 give
			// an axis from 52 to 85, and a minimum of 4 gives 0.
			min = min - 10 >= 0 ? min - 10 : 0;
			renderer.setYAxisMin(min);
			renderer.setYAxisMax(max + 10);

			// The X axis spans one year either side of the newest record: 365*24*60*60 =
			// 31,536,000 fits an int, and multiplying by 1000L makes the 31,536,000,000 ms product
			// a long so it cannot overflow.
			long curTime = maxDate;
			double xMin = Double.parseDouble("" + (curTime - 365 * 24 * 60 * 60 * 1000L));
			double xMax = Double.parseDouble("" + (curTime + 365 * 24 * 60 * 60 * 1000L));
			renderer.setXAxisMin(xMin);
			renderer.setXAxisMax(xMax);
			// The Y title follows the metric; for weight it follows the chosen unit, and any unit
			// other than kg, lb or fat-lb gets the st:lb title.
			switch (type) {
			case 0:
				if (UtilConstants.UNIT_KG.equals(UtilConstants.CHOICE_KG)) {
					renderer.setYTitle(getText(R.string.Weightkg_cloun)
							.toString());
				} else if (UtilConstants.UNIT_LB.equals(UtilConstants.CHOICE_KG)) {
					renderer.setYTitle(getText(R.string.Weightlb_cloun)
							.toString());
				} else if (UtilConstants.UNIT_FATLB.equals(UtilConstants.CHOICE_KG)) {
					renderer.setYTitle(getText(R.string.Weightlboz_cloun)
							.toString());
				} else {
					renderer.setYTitle(getText(R.string.Weightstlb_cloun)
							.toString());
				}
				break;
			case 1:
				renderer.setYTitle(getText(R.string.bone_cloun).toString());
				break;
			case 2:
				renderer.setYTitle(getText(R.string.bodyfat_cloun).toString());
				break;
			case 3:
				renderer.setYTitle(getText(R.string.muscle_cloun).toString());
				break;
			case 4:
				renderer.setYTitle(getText(R.string.bodywater_cloun).toString());
				break;
			case 5:
				renderer.setYTitle(getText(R.string.visceral_cloun).toString());
				break;
			case 6:
				renderer.setYTitle(getText(R.string.bmi_cloun).toString());
				break;
			case 7:
				renderer.setYTitle(getText(R.string.bmr_cloun).toString());
				break;
			}

			// Passes this activity as the date-change callback so zoom steps reach
			// dateChangeCallback.
			mChart = ChartFactory.getTimeChartView(
					getBaseContext(), UtilConstants.isWeight, dataset, renderer,
					null, this);
			
			// A new chart starts with record 0 of recordList selected and the chart highlighting
			// the last point of the descending list (index -1 when there are no dates).
			selectedPosition = 0;
			mChart.setSeriesSelection(dt.length - 1);
			mChart.setSoundEffectsEnabled(false);
			mChart.invalidate();
			// Publishes the unit code through the static XYChart.weightType, which the handler's
			// weight text reads.
			XYChart.weightType = weightType;
			mChart.setBackgroundColor(Color.TRANSPARENT);
			mChart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chartClick();
				}
			});

			// Removes the previous chart first because loadData runs again after a delete or a
			// metric switch.
			chartContainer.removeAllViewsInLayout();

			chartContainer.addView(mChart);
			handler.sendEmptyMessage(FIND_ATION);
		}
	}

	/**
	 * Maps the tapped chart point to its record in recordListDesc, finds that record's position in
	 * recordList by id, and moves the detail pager, header, list highlight and photo pager to it.
	 */
	private void chartClick() {
		
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();
		if (seriesSelection != null) {

			mChart.invalidate();

			int pointIndex = seriesSelection.getPointIndex();
			// A point index outside recordListDesc is ignored, leaving the selection as it was.
			if (CacheHelper.recordListDesc != null && pointIndex >= 0
					&& CacheHelper.recordListDesc.size() > pointIndex) {
				lastRecod = CacheHelper.recordListDesc.get(pointIndex);
				selectedPosition = getSelectIndex(lastRecod.getId());
				if (pager != null) {
					// Adds one to skip the blank first page of the detail pager.
					pager.setCurrentItem(selectedPosition + 1);
					Log.e("test", " <<<<< " + pager.getCurrentItem() + "_"
							+ selectedPosition);
				}
				handler.sendEmptyMessage(1);
				if (recordAdaptor != null) {
					recordAdaptor.setSelectedPosition(selectedPosition);
				}
				if (pagerPhoto != null) {
					pagerPhoto.setCurrentItem(getPhotoIndex());
				}
				cameraBtn.setEnabled(true);
				cameraBtn.invalidate();
				

			}

		}

	}

	/**
	 * Builds the chart renderer: a single series drawn as a thick line with filled circle points
	 * and value labels, with transparent fill below the line and the legend hidden.
	 */
	private XYMultipleSeriesRenderer getDemoRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(6.5f);
		renderer.setXLabels(4);
		renderer.setXTitle(getText(R.string.hour).toString());
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Zooming and panning are allowed on the time axis only; the Y axis stays fixed.
		renderer.setZoomEnabled(true, false);
		renderer.setPanEnabled(true, false);
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
		// Margins in top, left, bottom, right order; the left margin leaves room for the Y labels.
		renderer.setMargins(new int[] { 0, 30, 10, 0 });
		renderer.setClickEnabled(true);
		// Taps within 40 pixels of a point select it, which is what getCurrentSeriesAndPoint in
		// chartClick relies on.
		renderer.setSelectableBuffer(40);
		renderer.setShowLegend(false);

		renderer.setBackgroundColor(getResources()
				.getColor(R.color.graph_bg));

		XYSeriesRenderer r = new XYSeriesRenderer();

		r.setColor(getResources().getColor(R.color.graph_line));

		r.setLineWidth(5.0f);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.TRANSPARENT);
		r.setFillPoints(true);
		r.setDisplayChartValues(true);
		r.setChartValuesTextSize(20);

		renderer.addSeriesRenderer(r);

		return renderer;
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.record_details, menu);
		return true;
	}

	public void toDeatilsActive(View v) {
	}

	public void toDetailListActive(View v) {

	}


	/**
	 * Returns the current title under "ucname" with result code 5 and closes the screen.
	 */
	public void chat_back(View v) {
		
		Intent mIntent = this.getIntent();
		mIntent.putExtra("ucname", tvTitle.getText());
		this.setResult(5, mIntent);
		this.finish();
	}

	/**
	 * Both delete buttons go through a confirmation dialog; the button id is passed along so the
	 * confirm handler knows which delete to run.
	 */
	public void deleteOrAll(View v) {

		if (v != null) {
			switch (v.getId()) {
			case R.id.delate_all_graph_btn:
				dialog(getString(R.string.deleteall_waring), v.getId());
				break;

			case R.id.delate_graph_btn:
				dialog(getString(R.string.deleted_waring), v.getId());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens UtilConstants.homeUrl in whatever app handles ACTION_VIEW for that URI.
	 */
	public void openIntentate(View v) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(UtilConstants.homeUrl));
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	/**
	 * Confirmation dialog: cancel only dismisses, confirm runs the delete chosen by id.
	 */
	protected void dialog(String title, final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setNegativeButton(R.string.cancle_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					switch (id) {
					// Delete-all removes every record of this group and scale, reloads the cache,
					// returns RESULT_OK, broadcasts a finish signal and a main-screen refresh
					// carrying the scale kind, sets the global reload flags, and closes the
					// screen.
					case R.id.delate_all_graph_btn:

						recordService.deleteByUserAndScale(usergroup, scaleKind);
						CacheHelper.recordList = recordService.getAllDatasByScaleAndGroup(scaleKind,
								usergroup, user.getBheigth());
						Intent intent = new Intent();
						intent.setClass(DetailsActivity.this, MainActivity.class);
						DetailsActivity.this.setResult(Activity.RESULT_OK,
								intent);
						Intent finishIntent = new Intent();
						finishIntent.setAction("android.intent.action.MY_RECEIVER");
						sendBroadcast(finishIntent);
						Intent refreshIntent = new Intent(
								"android.intent.action.MAINREFRESH");
						Bundle mBundles = new Bundle();
						mBundles.putString("scale", scaleKind);
						refreshIntent.putExtras(mBundles);
						sendBroadcast(refreshIntent);
						UtilConstants.isReLoad = true;
						UtilConstants.isJump = true;
						UtilConstants.sType = scaleKind;
						finish();
						break;
					case R.id.delate_graph_btn:
						// Single delete removes lastRecod, flags the record-types screen to
						// reload, rebuilds the chart, and marks detail and photo pages stale so
						// the tab that is open now is rebuilt at once.
						recordService.delete(lastRecod);

						RecordTypesActivity.isReLoad = true;
						UtilConstants.isJump = true;
						UtilConstants.sType = scaleKind;
						UtilConstants.uGroup = user.getGroup();

						loadData();
						detailInited = false;
						photosInited = false;
						if (curIndex == 3) {
							showDetail();
						} else if (curIndex == 4) {
							showPhotos();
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
	 * Prefers the user found by group and scale and falls back to the intent's user id; the user
	 * goes out as a Serializable under "usersetting", and onActivityResult handles the returned
	 * result code.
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
			startActivityForResult(mIntent, 0);
		} catch (Exception e) {
		}

	}

	/**
	 * Back without key repeat empties the shared recordList in place, returns the new name with
	 * code 5 only if it was changed, and finishes; the home key cancels notification 0 and then
	 * falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(CacheHelper.recordList!=null){
				CacheHelper.recordList.clear();
			}
			if(ischangename){
				Intent mIntent = this.getIntent();
				mIntent.putExtra("ucname", tvTitle.getText());
				this.setResult(5, mIntent);
			}
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the detail pages as blank, one page per record, blank; 3 records give 5 pages with
	 * record i on page i + 1. An empty or null list only removes the pager's views.
	 */
	private void Init(List<Records> rList) {
		if (views == null) {
			views = new ArrayList<View>();
		} else {
			views.clear();
		}
		if (rList != null && rList.size() > 0) {
			LayoutInflater mLi = LayoutInflater.from(this);
			View view0 = mLi.inflate(R.layout.nullwhats, null);

			views.add(view0);
			for (Records record : rList) {
				View vie = creatView(record, null);
				views.add(vie);
			}
			View view00 = mLi.inflate(R.layout.nullwhats, null);
			views.add(view00);
			adapter = new MyPageAdapter(views);
			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			pager.removeAllViews();
		}
	}

	/**
	 * index counts every record, including those without a photo, so each tag is the record's
	 * position in recordList; if only record 2 of three has a photo the pages are blank, photo
	 * tagged 2, blank.
	 */
	private void InitPhoto(List<Records> rList) {
		if (viewsPhoto == null) {
			viewsPhoto = new ArrayList<View>();
		} else {
			viewsPhoto.clear();
		}
		if (rList != null && rList.size() > 0) {
			LayoutInflater mLi = LayoutInflater.from(this);
			View view0 = mLi.inflate(R.layout.nullwhats, null);

			viewsPhoto.add(view0);
			int index = -1;
			boolean hasItem = false;
			for (Records record : rList) {
				index++;
				if (record.getRphoto() != null) {

					ImageView iv = new ImageView(this);

					Bitmap bitmap = Image
							.file2Bitmap(record.getRphoto(), 1);
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
						iv.setTag(index);
						viewsPhoto.add(iv);
						hasItem = true;
					}

				}
			}

			// When no photo decoded, the first blank view is added again so there is a middle page
			// between the end pages; it has no tag, so selecting it changes nothing.
			if (!hasItem) {
				viewsPhoto.add(view0);
			}
			View view00 = mLi.inflate(R.layout.nullwhats, null);
			viewsPhoto.add(view00);
			adapterPhoto = new MyPageAdapter(viewsPhoto);
			pagerPhoto.setAdapter(adapterPhoto);
			adapterPhoto.notifyDataSetChanged();
		} else {
			pagerPhoto.removeAllViews();
		}
	}


	/**
	 * Inflates a fresh page for one record (convertView starts null, so the block always runs),
	 * tags it with the record, and wires the eight metric icons to onClick so tapping one charts
	 * that metric.
	 */
	public View creatView(Records record, ViewGroup viewGroup) {

		View convertView = null;
		TextView tvDetail_weight_title = null;
		MyTextView2 tvdetail_weight = null;
		TextView tvdetail_bmr = null;
		TextView tvdetail_bone = null;
		TextView tvdetail_bodyfat = null;
		TextView tvdetail_muscle = null;
		TextView tvdetail_bodywater = null;
		TextView tvdetail_visceral = null;
		TextView tvdetail_bmi = null;
		if (convertView == null) {
			// Tablets in landscape use the landscape page layout; all other cases use the portrait
			// one.
			if (MainActivity.isPad) {
				if (MainActivity.isV) {
					convertView = inflater.inflate(R.layout.details_show, null);
				} else {
					convertView = inflater.inflate(R.layout.details_show_land,
							null);
				}
			} else {
				convertView = inflater.inflate(R.layout.details_show, null);
			}
			tvDetail_weight_title = (TextView) convertView
					.findViewById(R.id.tvdetail_weight_title);
			tvdetail_weight = (MyTextView2) convertView
					.findViewById(R.id.tvdetail_weight);
			tvdetail_bmr = (TextView) convertView
					.findViewById(R.id.tvdetail_bmr);
			tvdetail_bone = (TextView) convertView
					.findViewById(R.id.tvdetail_bone);
			tvdetail_bodyfat = (TextView) convertView
					.findViewById(R.id.tvdetail_bodyfat);
			tvdetail_muscle = (TextView) convertView
					.findViewById(R.id.tvdetail_muscle);
			tvdetail_bodywater = (TextView) convertView
					.findViewById(R.id.tvdetail_bodywater);
			tvdetail_visceral = (TextView) convertView
					.findViewById(R.id.tvdetail_visceral);
			tvdetail_bmi = (TextView) convertView
					.findViewById(R.id.tvdetail_bmi);

			ImageView ivWeight = (ImageView) convertView
					.findViewById(R.id.iv_weight);
			ImageView ivBone = (ImageView) convertView
					.findViewById(R.id.iv_bone);
			ImageView ivBF = (ImageView) convertView.findViewById(R.id.iv_bf);
			ImageView ivMM = (ImageView) convertView.findViewById(R.id.iv_mm);
			ImageView ivBW = (ImageView) convertView.findViewById(R.id.iv_bw);
			ImageView ivVF = (ImageView) convertView.findViewById(R.id.iv_vf);
			ImageView ivBMI = (ImageView) convertView.findViewById(R.id.iv_bmi);
			ImageView ivBMR = (ImageView) convertView.findViewById(R.id.iv_bmr);
			ivWeight.setOnClickListener(this);
			ivBone.setOnClickListener(this);
			ivBF.setOnClickListener(this);
			ivMM.setOnClickListener(this);
			ivBW.setOnClickListener(this);
			ivVF.setOnClickListener(this);
			ivBMI.setOnClickListener(this);
			ivBMR.setOnClickListener(this);

			convertView.setTag(record);
		}

		// Weight is shown in lb, in two-part st:lb, or otherwise as stored kg; the other metrics
		// are shown as stored.
		if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB)) {
			tvDetail_weight_title.setText(getText(R.string.Weightlb_cloun));
			String mWeight = UtilTooth.kgToLB(record.getRweight());
			if (tvdetail_weight != null)
				tvdetail_weight.setTexts(mWeight + "", null);
		} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_ST)) {
			tvDetail_weight_title.setText(getText(R.string.Weightstlb_cloun));
			String[] fatTemp = UtilTooth.kgToStLbForScaleFat2(record
					.getRweight());
			if (tvdetail_weight != null)
				tvdetail_weight.setTexts(fatTemp[0], fatTemp[1]);
		} else {
			tvDetail_weight_title.setText(getText(R.string.Weightkg_cloun));
			String mWeight = record.getRweight() + "";
			if (tvdetail_weight != null)
				tvdetail_weight.setTexts(mWeight + "", null);
		}

		if (tvdetail_bmr != null) {
			tvdetail_bmr.setText(record.getRbmr() + "");
		}

		if (tvdetail_bone != null) {
			tvdetail_bone.setText(record.getRbone() + "");
		}

		if (tvdetail_bodyfat != null) {
			tvdetail_bodyfat.setText(record.getRbodyfat() + "");
		}

		if (tvdetail_muscle != null) {
			tvdetail_muscle.setText(record.getRmuscle() + "");
		}

		if (tvdetail_bodywater != null) {
			tvdetail_bodywater.setText(record.getRbodywater() + "");
		}

		if (tvdetail_visceral != null) {
			tvdetail_visceral.setText(record.getRvisceralfat() + "");
		}

		if (tvdetail_bmi != null) {
			tvdetail_bmi.setText(record.getRbmi() + "");
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The camera result comes back to onActivityResult with request code 400 and is saved to
		// randomImg.
		case R.id.camera_btn:
			randomImg = Tool.randomImage();
			Image.getImageFromCamere(this, randomImg, 400);
			break;

		// Hides the photo, sync, camera and logo buttons for every scale kind, then switches to
		// the graph.
		case R.id.graph_btn:
			if (!scaleKind.equals(UtilConstants.BODY_SCALE)) {
				photoBtn.setVisibility(View.GONE);
				syncBtn.setVisibility(View.GONE);
				cameraBtn.setVisibility(View.GONE);
				logoBtn.setVisibility(View.GONE);

			} else {
				photoBtn.setVisibility(View.GONE);
				syncBtn.setVisibility(View.GONE);
				cameraBtn.setVisibility(View.GONE);
				logoBtn.setVisibility(View.GONE);

			}
			graphBtn();
			break;

		// Switches from the current tab to the detail pager; when the detail tab is already active
		// no case matches and only the button visibility below runs.
		case R.id.details_btn:
			switch (curIndex) {
			case 1:
				graphBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				graphBtn.setTextColor(getResources().getColor(R.color.blue));
				detailBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				detailBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 3;
				showDetail();
				break;
			case 2:
				tvDate.setVisibility(View.VISIBLE);
				rlDeListTop.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				deListBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				deListBtn.setTextColor(getResources().getColor(R.color.blue));
				detailBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				detailBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 3;
				showDetail();
				break;
			case 4:
				photoBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				photoBtn.setTextColor(getResources().getColor(R.color.blue));
				detailBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				detailBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 3;
				showDetail();
				break;
			}
			syncBtn.setVisibility(View.GONE);
			if (scaleKind.equals(UtilConstants.BODY_SCALE)) {
				photoBtn.setVisibility(View.GONE);
				cameraBtn.setVisibility(View.GONE);
				logoBtn.setVisibility(View.GONE);

			} else {
				photoBtn.setVisibility(View.GONE);
				cameraBtn.setVisibility(View.GONE);
				logoBtn.setVisibility(View.GONE);
			}
			break;

		// Opening the list tab builds its adapter the first time; later openings only post message
		// 2 to scroll to the highlighted row. The baby scale keeps its photo and sync buttons.
		case R.id.delist_btn:
			tvWeight.setVisibility(View.GONE);
			cameraBtn.setVisibility(View.GONE);
			logoBtn.setVisibility(View.GONE);
			if (!scaleKind.equals(UtilConstants.BABY_SCALE)) {
				photoBtn.setVisibility(View.GONE);
				syncBtn.setVisibility(View.GONE);
			}

			switch (curIndex) {
			case 1:
				graphBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				graphBtn.setTextColor(getResources().getColor(R.color.blue));
				deListBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				deListBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 2;
				if (!deListInited) {
					deListInited = true;
					intiListView(CacheHelper.recordList);
				} else {
					handler.sendEmptyMessage(2);
				}
				chartContainer.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.GONE);
				rlDeListTop.setVisibility(View.VISIBLE);
				break;
			case 3:
				detailBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				detailBtn.setTextColor(getResources().getColor(R.color.blue));
				deListBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				deListBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 2;
				if (!deListInited) {
					deListInited = true;
					intiListView(CacheHelper.recordList);
				} else {
					handler.sendEmptyMessage(2);
				}
				pager.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.GONE);
				rlDeListTop.setVisibility(View.VISIBLE);
				break;
			case 4:
				photoBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
				photoBtn.setTextColor(getResources().getColor(R.color.blue));
				deListBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
				deListBtn.setTextColor(getResources().getColor(R.color.white));
				curIndex = 2;
				if (!deListInited) {
					deListInited = true;
					intiListView(CacheHelper.recordList);
				} else {
					handler.sendEmptyMessage(2);
				}
				lv.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.GONE);
				rlDeListTop.setVisibility(View.VISIBLE);
				pagerPhoto.setVisibility(View.GONE);
				break;
			}

			break;
		// The photo tab only opens when the current record has a photo path longer than three
		// characters, the same test that grays the button in the handler.
		case R.id.photo_btn:
			if (lastRecod != null && lastRecod.getRphoto() != null
					&& lastRecod.getRphoto().length() > 3) {
				cameraBtn.setVisibility(View.GONE);
				logoBtn.setVisibility(View.GONE);

				switch (curIndex) {
				case 1:
					graphBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
					graphBtn.setTextColor(getResources().getColor(R.color.blue));
					photoBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
					photoBtn.setTextColor(getResources().getColor(R.color.white));
					curIndex = 4;
					showPhotos();
					break;
				case 2:
					tvDate.setVisibility(View.VISIBLE);
					rlDeListTop.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					deListBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
					deListBtn.setTextColor(getResources().getColor(R.color.blue));
					photoBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
					photoBtn.setTextColor(getResources().getColor(R.color.white));
					curIndex = 4;
					showPhotos();
					break;
				case 3:
					detailBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
					detailBtn.setTextColor(getResources().getColor(R.color.blue));
					photoBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
					photoBtn.setTextColor(getResources().getColor(R.color.white));
					curIndex = 4;
					showPhotos();
					break;
				}
			}
			break;
		case R.id.sync_btn:
			Intent openSync = new Intent(this, SyncActivity.class);
			startActivity(openSync);
			break;

		// Tapping a different metric reloads the chart for it, returns to the graph tab and marks
		// the detail pages for rebuild; tapping the metric already charted just acts like the
		// graph button. The seven cases below follow the same pattern.
		case R.id.iv_weight:
			if (type != 0) {
				type = 0;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_bone:
			if (type != 1) {
				type = 1;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_bf:
			if (type != 2) {
				type = 2;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_mm:
			if (type != 3) {
				type = 3;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_bw:
			if (type != 4) {
				type = 4;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_vf:
			if (type != 5) {
				type = 5;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_bmi:
			if (type != 6) {
				type = 6;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		case R.id.iv_bmr:
			if (type != 7) {
				type = 7;
				loadData();
				graphBtn();
				detailInited = false;
			} else {
				onClick(graphBtn);
			}
			break;
		}
	}

	/**
	 * Returns to the graph tab from whichever tab curIndex names and restyles the buttons; when
	 * the graph is already showing only the repaint runs.
	 */
	private void graphBtn() {
		tvWeight.setVisibility(View.GONE);
		switch (curIndex) {
		case 2:
			curIndex = 1;
			deListBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
			deListBtn.setTextColor(getResources().getColor(R.color.blue));
			graphBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
			graphBtn.setTextColor(getResources().getColor(R.color.white));
			chartContainer.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			tvDate.setVisibility(View.VISIBLE);
			rlDeListTop.setVisibility(View.GONE);
			break;
		case 3:
			curIndex = 1;
			detailBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
			detailBtn.setTextColor(getResources().getColor(R.color.blue));
			graphBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
			graphBtn.setTextColor(getResources().getColor(R.color.white));
			chartContainer.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			break;
		case 4:
			curIndex = 1;
			photoBtn.setBackgroundResource(R.drawable.titlebg_whiteshap);
			photoBtn.setTextColor(getResources().getColor(R.color.blue));
			graphBtn.setBackgroundResource(R.drawable.titlebg_darkbluegshap);
			graphBtn.setTextColor(getResources().getColor(R.color.white));
			chartContainer.setVisibility(View.VISIBLE);
			pagerPhoto.setVisibility(View.GONE);
			break;
		}
		if (mChart != null) {
			mChart.repaint();
		}
	}

	/**
	 * Builds the detail pages on first use and shows record 0 on page 1, then refreshes the header
	 * and shows only the detail pager.
	 */
	private void showDetail() {
		tvWeight.setVisibility(View.GONE);
		if (!detailInited) {
			Init(CacheHelper.recordList);
			detailInited = true;
			if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
				selectedPosition = 0;
				pager.setCurrentItem(selectedPosition + 1);
			}
		}
		handler.sendEmptyMessage(1);

		chartContainer.setVisibility(View.GONE);
		pagerPhoto.setVisibility(View.GONE);
		pager.setVisibility(View.VISIBLE);

	}

	/**
	 * Makes the weight text visible so the handler fills it, rebuilds the photo pages on first use
	 * or after a new photo, and jumps to the selected record's photo.
	 */
	private void showPhotos() {
		tvWeight.setVisibility(View.VISIBLE);
		if (!photosInited || isAddPhoto == true) {
			InitPhoto(CacheHelper.recordList);
			photosInited = true;
			isAddPhoto = false;
			if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {

				pagerPhoto.setCurrentItem(getPhotoIndex());
			}
		}

		chartContainer.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		pagerPhoto.setVisibility(View.VISIBLE);
	}

	/**
	 * Scans only the middle pages for a tag equal to selectedPosition; tags [_, 2, 5, _] with
	 * selection 5 give page 2. With no match it returns 1, the first page after the blank start.
	 */
	private int getPhotoIndex() {
		if (viewsPhoto != null && viewsPhoto.size() > 0) {
			for (int i = 1; i < viewsPhoto.size() - 1; i++) {
				View view = viewsPhoto.get(i);
				try {
					int index = Integer.parseInt("" + view.getTag());
					if (selectedPosition == index) {
						return i;
					}
				} catch (Exception e) {
				}
			}
		}
		return 1;
	}

	@SuppressWarnings("unused")
	private boolean hasPhoto() {
		if (viewsPhoto != null && viewsPhoto.size() > 0) {
			for (int i = 1; i < viewsPhoto.size() - 1; i++) {
				View view = viewsPhoto.get(i);
				try {
					int index = Integer.parseInt("" + view.getTag());
					if (selectedPosition == index) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	private class ProgressThread extends Thread {

		private Handler handler;

		public ProgressThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {

			try {
				CacheHelper.recordList = recordService
						.getAllDatasByScaleAndGroup(scaleKind, usergroup,
								user.getBheigth());
			} catch (Exception e) {

			}
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();

			b.putInt("state", 1);
			msg.setData(b);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Clamps the selection to the last row (a selection of 5 on a 3-row list becomes 2) and posts
	 * message 2 to scroll there; a selection of -1 is kept, so no scroll happens. A null or empty
	 * list gets an adapter over an empty list.
	 */
	private void intiListView(List<Records> list) {
		if (list != null && list.size() > 0) {
			recordAdaptor = new RecordDetailAdaptor(getApplicationContext(),
					list, lv, R.layout.listview_item);
			if (selectedPosition >= list.size()) {
				selectedPosition = list.size() - 1;
			}
			recordAdaptor.setSelectedPosition(selectedPosition);
			lv.setAdapter(recordAdaptor);
			handler.sendEmptyMessage(2);
		} else {
			list = new ArrayList<Records>();
			recordAdaptor = new RecordDetailAdaptor(getApplicationContext(),
					list, lv, R.layout.listview_item);
			lv.setAdapter(recordAdaptor);
		}
	}

	/**
	 * The chart reports its zoom level: level 0 turns zoom-in off, level 5 turns zoom-out off,
	 * levels 1 and 4 turn both back on, and levels 2 and 3 leave them. Every level rewrites the
	 * header date with format 5; with no lastRecod the date text is left as it is.
	 */
	@Override
	public void dateChangeCallback(int level) {
		Date curDate = null;
		try {
			curDate = UtilTooth.stringToTime(lastRecod.getRecordTime());
		} catch (Exception e) {
		}
		switch (level) {

		case 0:
			GraphicalView.mZoomInEnable = false;
			if (curDate != null) {
				tvDate.setText(StringUtils.getDateString(curDate, 5));
			}
			break;

		case 1:
			GraphicalView.mZoomInEnable = true;
			GraphicalView.mZoomOutEnable = true;
			if (curDate != null) {
				dateType = 5;
				tvDate.setText(StringUtils.getDateString(curDate, dateType));
			}
			break;
		case 2:
			if (curDate != null) {
				dateType = 5;
				tvDate.setText(StringUtils.getDateString(curDate, dateType));
			}
			break;
		case 3:
			if (curDate != null) {
				dateType = 5;
				tvDate.setText(StringUtils.getDateString(curDate, dateType));
			}
			break;
		case 4:
			GraphicalView.mZoomInEnable = true;
			GraphicalView.mZoomOutEnable = true;
			if (curDate != null) {
				dateType = 5;
				tvDate.setText(StringUtils.getDateString(curDate, dateType));
			}
			break;

		case 5:
			GraphicalView.mZoomOutEnable = false;
			if (curDate != null) {
				dateType = 5;
				tvDate.setText(StringUtils.getDateString(curDate, dateType));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 400 is the camera capture started from camera_btn.
		if (resultCode == RESULT_OK && requestCode == 400) {
			File tempImage = new File(randomImg);
			if (tempImage.exists()) {
				// Divides the file size by 300 KiB with integer division: a 921,600-byte file
				// gives 3, so it is decoded at scale 3 and written back over the same path.
				int scale = (int) tempImage.length() / (300 * 1024);

				if (scale > 1) {
					Bitmap imageBitmap = Image
							.file2Bitmap(randomImg, scale);
					Image.bitmap2File(imageBitmap, randomImg);
				} else {
					Image.file2Bitmap(randomImg, scale);
				}
				// The photo path is saved on the record at selectedPosition in recordList, not on
				// lastRecod.
				if (selectedPosition >= 0
						&& CacheHelper.recordList != null
						&& selectedPosition < CacheHelper.recordList
								.size()) {
					Records record = CacheHelper.recordList
							.get(selectedPosition);
					if (record != null && record.getId() >= 0) {
						recordService.updatePhoto(record.getId(),
								randomImg);
						Log.i("test", "保存成功：" + record.getRweight());
						
						// Marks the photo pages for rebuild and the list as not built.
						isAddPhoto = true;
						deListInited = false;
						// Reloads the cache and finds lastRecod again by id so the header sees the
						// new photo path; if it is not found the header still refreshes from the
						// old object.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									CacheHelper.recordList = recordService
											.getAllDatasByScaleAndGroup(
													scaleKind,
													usergroup,
													user.getBheigth());
								} catch (Exception e) {
								}
								if (CacheHelper.recordList != null
										&& CacheHelper.recordList.size() > 0) {
									for (int i = 0; i < CacheHelper.recordList
											.size(); i++) {
										if (lastRecod.getId() == CacheHelper.recordList
												.get(i).getId()) {
											lastRecod = CacheHelper.recordList.get(i);
											handler.sendEmptyMessage(1);
											return;
										}
									}
								}
								handler.sendEmptyMessage(1);
							}
						});

					}
				}

			}
		}
		// Result code 2 from the settings screen asks to delete the user. RESULT_CANCELED is also
		// 0, so a cancelled child screen enters the name branch too; a null data then throws
		// inside the try, and ischangename stays false.
		if (resultCode == 2) {
			dialogDelUser(getString(R.string.deleted_waring));
		} else if (resultCode == 0) {
			try {
				String name = data.getStringExtra("ucname");
				if (name != null && tvTitle != null) {
					tvTitle.setText(name);
				}
				if(nameBtn!=null){
					nameBtn.setText(name);
				}
				ischangename=true;
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// 停止方法追踪
		Debug.stopMethodTracing();
		super.onDestroy();
	}

	/**
	 * Returns the position of the id in recordListDesc: ids [9, 7, 4] with id 7 give 1. A missing
	 * id returns the list size (3 here), and an empty or null list returns 0.
	 */
	private int getchartSelectIndex(int id) {

		int i = 0;
		if (CacheHelper.recordListDesc != null && CacheHelper.recordListDesc.size() > 0) {
			for (Records re : CacheHelper.recordListDesc) {
				if (re.getId() == id) {
					return i;
				}
				i++;
			}
		}
		return i;
	}

	/**
	 * Same search as getchartSelectIndex, but over recordList, giving the index used for the list
	 * and the pagers.
	 */
	private int getSelectIndex(int id) {

		int i = 0;
		if (CacheHelper.recordList != null && CacheHelper.recordList.size() > 0) {
			for (Records re : CacheHelper.recordList) {
				if (re.getId() == id) {
					return i;
				}
				i++;
			}
		}
		return i;
	}

	/**
	 * Confirming deletes all of this user's records for the scale and the user itself, then
	 * returns RESULT_OK with the same broadcasts and reload flags as delete-all, marks the main
	 * screen's point for deletion, sets the group to the text "null", and closes the screen.
	 */
	protected void dialogDelUser(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {

					recordService.deleteByUserAndScale(usergroup, scaleKind);
					userService.delete(userid);

					CacheHelper.recordList = recordService.getAllDatasByScaleAndGroup(scaleKind,
							usergroup, user.getBheigth());
					Intent intent = new Intent();
					MainActivity.DEL_POINT = true;
					intent.setClass(DetailsActivity.this, MainActivity.class);
					DetailsActivity.this.setResult(Activity.RESULT_OK, intent);
					Intent finishIntent = new Intent();
					finishIntent.setAction("android.intent.action.MY_RECEIVER");
					sendBroadcast(finishIntent);
					Intent refreshIntent = new Intent("android.intent.action.MAINREFRESH");
					Bundle mBundles = new Bundle();
					mBundles.putString("scale", scaleKind);
					refreshIntent.putExtras(mBundles);
					sendBroadcast(refreshIntent);
					UtilConstants.isReLoad = true;
					UtilConstants.isJump = true;
					UtilConstants.sType = scaleKind;
					Log.e("test", "%%%%%%  " + scaleKind);
					UtilConstants.uGroup = "null";
					finish();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
