/*
 * Shows a scale user's recent measurements as a swipeable set of line charts, one page per body
 * metric, and offers screens for details, user settings and deleting data. onCreate reads the
 * Records passed in the launching intent, finds its user, registers a finishing broadcast
 * receiver, then calls doCreate. doCreate loads records and calls Init, which builds every metric
 * page through creatView and openChart, then Init_Point, which builds one dot per page. Static
 * flags in UtilConstants and MainActivity carry unit choice, scale type and reload requests
 * between this screen and others, so both orders of calls and global state matter. Leaving the
 * screen always goes through backToMain, which returns result 5 with the current title.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easyhomescale.es.system.R;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.UtilTooth;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 这个类是图表的类 负责录入的指标、历史记录
 *
 */
public class RecordTypesActivity extends Activity {
    private RecordService recordService = null;
    /**
     * Records for the current group and scale type, reloaded by doCreate; every chart page reads
     * this list, so it must be set before Init runs.
     */
    private List<Records> records = null;
    /**
     * The record from the launching intent's "record" extra; its scale type and group pick the
     * pages, the data query and the target of every delete.
     */
    private Records record;
    private LinearLayout layout, layout2;
    private ViewPager pager;
    /**
     * Pages in pager order: a blank page first and last, with the metric pages between them.
     */
    private ArrayList<View> pageViews;// 保存每一页的view
    /**
     * One dot per entry of pageViews at the same index, so the two lists always have equal size
     * after Init_Point.
     */
    private ArrayList<ImageView> imageViews;// 圆点标志位
    private LayoutInflater inflater;
    private UserService uservice = null;
    private UserModel user;
    private MyReceiver receiver;
    private TextView tv_title;
    /**
     * Static so another screen can ask for a rebuild; onResume reads it, rebuilds and clears it.
     */
    public static boolean isReLoad = false;
    /**
     * Copied from the record in onCreate; dialogDelUser hands it to UtilConstants.sType after the
     * user is deleted.
     */
    String scaleType;//体重秤的类型  判断是否是婴儿秤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The new instance is replaced at once by the resources' metrics; only the pixel sizes
        // read below are used.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();

        UtilConstants.deviceWidth = dm.widthPixels;

        int width = dm.widthPixels;
        int Height = dm.heightPixels;

        // Wider than tall counts as landscape; MainActivity.isV is a shared static that picks the
        // layout below.
        if (width > Height) {
            MainActivity.isV = false;
        } else {
            MainActivity.isV = true;
        }
        // Only tablets may rotate, loading the portrait or landscape layout by the current shape;
        // phones are locked to portrait and always use the portrait layout.
        if (MainActivity.isPad) {// 当密度等于PAD下的时候才是平板
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (MainActivity.isV) {
                setContentView(R.layout.activity_record_choice_types);
            } else {
                setContentView(R.layout.activity_record_choice_types_land);
            }

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_record_choice_types);
        }

        recordService = new RecordService(this);
        uservice = new UserService(this);
        // Every later step reads this extra without its own null check, so the launching intent
        // must carry a Records under "record".
        record = (Records) this.getIntent().getSerializableExtra("record");

        UtilConstants.CURRENT_SCALE = record.getScaleType();
        Log.v("tag", "activity:" + UtilConstants.CURRENT_SCALE);
        // Looks the user up by the record's user id first, then by group plus scale type; lookup
        // errors are swallowed, leaving user null, so the title is left unset.
        try {
            user = uservice.find(record.getUseId());
            if (user == null) {// 记录的用户已不在：按组号和秤型找
                user = uservice.findUserByGroupAndScale(record.getUgroup(), record.getScaleType());
            }
        } catch (Exception e1) {

        }

        scaleType = record.getScaleType();


        pager = (ViewPager) findViewById(R.id.vptype_contains);
        layout2 = (LinearLayout) findViewById(R.id.iv_pager);

        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tv_title = (TextView) findViewById(R.id.textView_title);

        if (tv_title != null && user != null) {
            tv_title.setText(user.getUserName());
        }
        // Any broadcast of this action closes the screen; dialogDelUser sends it after deleting a
        // user. The receiver is unregistered in onDestroy, so registration here must stay paired
        // with that.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        registerReceiver(receiver, filter);
        doCreate();


    }

    @Override
    protected void onResume() {
        // When another screen set the static flag, the record's scale and group are copied into
        // UtilConstants for the main screen, the flag is cleared so the rebuild runs once, and the
        // pages are rebuilt.
        if (isReLoad) {
            UtilConstants.isReLoad = true;
            if (record != null) {
                UtilConstants.isJump = true;
                UtilConstants.sType = record.getScaleType();
                UtilConstants.uGroup = record.getUgroup();
            }
            isReLoad = false;
            doCreate();
        }
        super.onResume();
    }

    /*
     * 加载记录并重建页面
	 */
    private void doCreate() {
        // A failed query is logged and caught, so Init still runs with whatever list records held
        // before.
        try {

            if (record != null) {
                records = recordService.findLastTowRecordsByScaleType(
                        record.getScaleType(), record.getUgroup());
            }
            Log.e("test", ">>>>> records:" + records.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init must come before Init_Point, because the dots are made from pageViews, which Init
        // fills.
        Init();// 初始化各指标页面
        Init_Point();// 初始化显示点

        // Page 0 is a blank padding page, so the first real page, weight, is shown first;
        // Init_Point highlights dot 1 to match.
        pager.setCurrentItem(1);// 设置从第二页开始
        // Each doCreate call sets a new listener, replacing the earlier one, so rebuilds do not
        // stack listeners.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                draw_Point(position);// 小圆点动态显示
                // max is the index of the trailing blank page because there is one dot per page.
                // Example: four pages give max 3; landing on 3 moves back to 2, landing on 0 moves
                // forward to 1, so the blank pages can never stay shown.
                int max = imageViews.size() - 1;

                try {
                    // 首尾为空白页，滑到时退回相邻页
                    if (position == max || position == 0) {
                        if (position == 0) {
                            pager.setCurrentItem(position + 1);
                        } else {
                            pager.setCurrentItem(position - 1);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        UtilConstants.initDir();
    }

    /**
     * Builds one time chart of views against dt and adds it to layout; tag names the metric and is
     * stored on the chart so a click opens DetailsActivity on that metric. Returns with nothing
     * added if either array is null; dt and views must have the same length.
     */
    private void openChart(Date[] dt, double[] views, RelativeLayout layout, int tag) {

        if (dt == null || views == null)
            return;
        int size = dt.length;

        // Picks how weight values are converted from the unit choice and scale type: kg stays 1;
        // pounds gives 2 for body and bathroom scales and 5 otherwise; stone gives 3 for body
        // scales, 4 for bathroom scales and 5 otherwise; the UNIT_FATLB choice always gives 5.
        int weightType = 1;// 1 kg 2 磅 3、4 英石磅 5 磅盎司
        TimeSeries viewsSeries = new TimeSeries("Views");
        // min starts far above any reading so the first positive value replaces it; max starts at
        // 0 for the same reason.
        double min = 500000d;
        double max = 0;
        long maxDate = 0;

        String scaleT = record.getScaleType();
        if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
            weightType = 1;
        } else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB)) {
            if (scaleT.equals(UtilConstants.BODY_SCALE) || scaleT.equals(UtilConstants.BATHROOM_SCALE)) {
                weightType = 2;
            } else {
                weightType = 5;
            }
        } else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_ST)) {
            if (scaleT.equals(UtilConstants.BODY_SCALE)) {
                weightType = 3;
            } else if (scaleT.equals(UtilConstants.BATHROOM_SCALE)) {
                weightType = 4;
            } else {
                weightType = 5;
            }
        } else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_FATLB)) {
            weightType = 5;
        }


        for (int i = 0; i < dt.length; i++) {
            // Null dates are skipped entirely, so they do not add a point or move the date range.
            if (dt[i] == null)
                continue;

            if (dt[i].getTime() > maxDate) {
                maxDate = dt[i].getTime();
            }
            double vlu = UtilTooth.round(views[i], 2);

            // Unit conversion only applies while the shared isWeight flag is true, which creatView
            // sets only for the weight page; other metrics keep their rounded raw value.
            if (UtilConstants.isWeight) {
                switch (weightType) {
                    case 1:
                        if (scaleType.equals(UtilConstants.BABY_SCALE)) {
                            vlu = UtilTooth.round(views[i], 2);
                        }
                        break;
                    case 2:
                        vlu = UtilTooth.round(UtilTooth.kgToLB_F((float) vlu),
                                2);
                        break;
                    case 3:
                        vlu = UtilTooth.kgToStLb_F((float) vlu);
                        break;
                    case 4:
                        vlu = UtilTooth.kgToStLb_B((float) vlu);
                        break;
                    case 5:
                        // Unlike cases 2 to 4, this converts the unrounded stored value rather
                        // than the value already rounded to two places.
                        vlu = UtilTooth.kgToLBOZ_F(views[i]);
                        break;
                    default:
                        break;
                }
            }
            Log.e("tag", "aaa" + i + "  " + vlu);
            // Only positive values become points and count toward min and max, so zero or missing
            // readings leave no point on the chart.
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
        XYMultipleSeriesRenderer multiRenderer = getDemoRenderer();

        // Pads the y range by 10 units on each side. Example: values from 60 to 70 give an axis
        // from 50 to 80.
        multiRenderer.setYAxisMin(min - 10);
        multiRenderer.setYAxisMax(max + 10);
        // X 轴范围为最新记录前后各 72 小时
        double xMin = Double.parseDouble("" + (maxDate - (72 * 3600 * 1000)));
        double xMax = Double.parseDouble("" + (maxDate + (72 * 3600 * 1000)));
        multiRenderer.setXAxisMin(xMin);
        multiRenderer.setXAxisMax(xMax);
        GraphicalView mChart = ChartFactory.getTimeChartView(getBaseContext(),
                UtilConstants.isWeight, dataset, multiRenderer, null, null);

        // Selects the index of the last entry of dt as the highlighted point.
        mChart.setSeriesSelection(dt.length - 1);

        mChart.setSoundEffectsEnabled(false);
        // weightType is written to a static field on XYChart before invalidate, so the redraw
        // reads this chart's unit; the same field is shared by every chart.
        XYChart.weightType = weightType;
        mChart.invalidate();
        mChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecordTypesActivity.this, DetailsActivity.class);
                intent.putExtra("userid", record.getUseId());
                intent.putExtra("usergroup", record.getUgroup());
                intent.putExtra("scaletype", record.getScaleType());

                // The tag is the metric number set below on this chart, so DetailsActivity opens
                // on the metric that was clicked.
                if (v.getTag() != null) {
                    intent.putExtra("type", ((Integer) v.getTag()).intValue());
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 5; whatever result comes back is handled by onActivityResult by its
                // result code.
                RecordTypesActivity.this.startActivityForResult(intent, 5);
            }
        });
        mChart.setTag(tag);
        layout.addView(mChart);
    }

    /**
     * Builds the renderer shared by every metric chart: no axes, labels, legend, panning or zoom,
     * and zero margins, so only the line, its points and their values show. Clicks are on with a
     * selectable buffer of 10 so the chart listener in openChart fires.
     */
    private XYMultipleSeriesRenderer getDemoRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(10);
        renderer.setChartTitleTextSize(10);
        renderer.setLabelsTextSize(10);
        renderer.setLegendTextSize(10);
        renderer.setPointSize(6.5f);
        renderer.setShowAxes(false);
        renderer.setShowLabels(false);
        renderer.setMargins(new int[]{0, 0, 0, 0});// 上左下右

        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomInLimitX(1000l * 60 * 15);

        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(10);
        renderer.setShowLegend(false);
        renderer.setBackgroundColor(getResources().getColor(R.color.graph_bg));

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(getResources().getColor(R.color.graph_line));
        r.setLineWidth(5);
        r.setPointStyle(PointStyle.CIRCLE);
        // Filling below the line with a transparent colour leaves the area under the line showing
        // the background colour.
        r.setFillBelowLine(true);
        r.setFillBelowLineColor(Color.TRANSPARENT);
        r.setFillPoints(true);
        r.setDisplayChartValues(true);
        r.setChartValuesTextSize(20);
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    /**
     * Inflates one metric page, sets its title text, and draws a chart of the metric chosen by
     * tag: 0 weight, 1 bone, 2 body fat, 3 muscle, 4 body water, 5 visceral fat, 6 BMI, 7 BMR.
     * With records null the page gets only its title and no chart or tag.
     */
    public View creatView(int resources, String text, int tag) {
        Log.e("test", "CreateView");
        View convertView = null;
        if (convertView == null) {
            convertView = inflater.inflate(resources, null);

            TextView tv_mgroup = (TextView) convertView
                    .findViewById(R.id.scaletype_text);
            RelativeLayout layout = (RelativeLayout) convertView
                    .findViewById(R.id.scaletype_choice);

            // Each pass fills the same index of dt and views, giving openChart parallel arrays
            // with one entry per record.
            if (records != null) {
                // 添加传递数据
                Date[] dt = new Date[records.size()];
                double[] views = new double[records.size()];
                for (int i = 0; i < records.size(); i++) {
                    Records recor = records.get(i);
                    // BMI is computed again from each record's weight and the user's height
                    // divided by 100, and stored back into the record, so the BMI page reads the
                    // new value; this needs a non-null user.
                    float bmi = UtilTooth.countBMI2(recor.getRweight(),
                            user.getBheigth() / 100F);
                    recor.setRbmi(bmi);
                    dt[i] = UtilTooth.stringToTime(recor.getRecordTime());
                    Log.e("test", ">>>>>>>>>" + dt[i].toLocaleString());

                    // Sets the shared flag that openChart reads: only the weight page, tag 0, gets
                    // unit conversion and the weight flag passed to the chart factory.
                    if (tag == 0) {
                        UtilConstants.isWeight = true;
                    } else {
                        UtilConstants.isWeight = false;
                    }

                    if (tag == 0) {
                        // Baby scale weights go through myround2, every other scale through
                        // myround.
                        if (recor.getScaleType().contains(
                                UtilConstants.BABY_SCALE)) {// 添加判断是不是婴儿称
                            views[i] = UtilTooth.myround2(recor.getRweight());
                        } else {
                            views[i] = UtilTooth.myround(recor.getRweight());
                        }
                    } else if (tag == 6) {
                        views[i] = UtilTooth.myround(recor.getRbmi());
                    } else if (tag == 7) {
                        views[i] = UtilTooth.myround(recor.getRbmr());
                    } else if (tag == 2) {
                        views[i] = UtilTooth.myround(recor.getRbodyfat());
                    } else if (tag == 4) {
                        views[i] = UtilTooth.myround(recor.getRbodywater());
                    } else if (tag == 1) {
                        views[i] = UtilTooth.myround(recor.getRbone());
                    } else if (tag == 3) {
                        views[i] = UtilTooth.myround(recor.getRmuscle());
                    } else if (tag == 5) {
                        views[i] = UtilTooth.myround(recor.getRvisceralfat());
                    }
                }

                // 生成图表
                openChart(dt, views, layout, tag);
                // The page's tag is the metric number, the same value given to its chart.
                convertView.setTag(tag);
            }
            if (tv_mgroup != null) {
                tv_mgroup.setText(text);
            }
        }
        return convertView;
    }

    // 初始化各指标页面
    private void Init() {
        // Reuses the list on rebuilds and clears it, because the adapter built below reads
        // pageViews at call time.
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        } else {
            pageViews.clear();
        }

        pager.removeAllViews();
        LayoutInflater mLi = LayoutInflater.from(this);

        View view0 = mLi.inflate(R.layout.nullwhats, null);
        View view1 = null;
        View view2 = null;
        View view3 = null;
        View view4 = null;
        View view5 = null;
        View view6 = null;
        View view7 = null;
        View view8 = null;
        // The unit choice decides the weight title; the extra body composition pages are built
        // only for BODY_SCALE records, and a BMI page is built in every branch.
        if (UtilConstants.UNIT_KG.equals(UtilConstants.CHOICE_KG)) {
            view1 = creatView(R.layout.scaletype_choice, getText(
                    R.string.Weightkg_cloun).toString(), 0);
            if (record != null
                    && record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
                view2 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bone_cloun).toString(), 1);
                view3 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodyfat_cloun).toString(), 2);
                view4 = creatView(R.layout.scaletype_choice, getText(
                        R.string.muscle_cloun).toString(), 3);
                view5 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodywater_cloun).toString(), 4);
                view6 = creatView(R.layout.scaletype_choice, getText(
                        R.string.visceral_cloun).toString(), 5);
                view8 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bmr_cloun).toString(), 7);
            }
            view7 = creatView(R.layout.scaletype_choice, getText(
                    R.string.bmi_cloun).toString(), 6);
        } else if (UtilConstants.UNIT_LB.equals(UtilConstants.CHOICE_KG)
                || UtilConstants.UNIT_FATLB.equals(UtilConstants.CHOICE_KG)) {
            if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
                view1 = creatView(R.layout.scaletype_choice, getText(
                        R.string.Weightlboz_cloun).toString(), 0);
            } else {
                // A non-baby scale under the UNIT_FATLB choice rewrites the shared choice to
                // UNIT_LB, which openChart and later screens then read.
                UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
                view1 = creatView(R.layout.scaletype_choice, getText(
                        R.string.Weightlb_cloun).toString(), 0);
            }
            view2 = creatView(R.layout.scaletype_choice, getText(
                    R.string.bone_cloun).toString(), 1);
            if (record != null
                    && record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
                view3 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodyfat_cloun).toString(), 2);
                view4 = creatView(R.layout.scaletype_choice, getText(
                        R.string.muscle_cloun).toString(), 3);
                view5 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodywater_cloun).toString(), 4);
                view6 = creatView(R.layout.scaletype_choice, getText(
                        R.string.visceral_cloun).toString(), 5);
                view8 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bmr_cloun).toString(), 7);
            }
            view7 = creatView(R.layout.scaletype_choice, getText(
                    R.string.bmi_cloun).toString(), 6);

        } else if (UtilConstants.UNIT_ST.equals(UtilConstants.CHOICE_KG)) {
            if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
                view1 = creatView(R.layout.scaletype_choice, getText(
                        R.string.Weightlboz_cloun).toString(), 0);
            } else {
                view1 = creatView(R.layout.scaletype_choice, getText(
                        R.string.Weightstlb_cloun).toString(), 0);
            }
            if (record != null
                    && record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
                view2 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bone_cloun).toString(), 1);
                view3 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodyfat_cloun).toString(), 2);
                view4 = creatView(R.layout.scaletype_choice, getText(
                        R.string.muscle_cloun).toString(), 3);
                view5 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bodywater_cloun).toString(), 4);
                view6 = creatView(R.layout.scaletype_choice, getText(
                        R.string.visceral_cloun).toString(), 5);
                view8 = creatView(R.layout.scaletype_choice, getText(
                        R.string.bmr_cloun).toString(), 7);
            }
            view7 = creatView(R.layout.scaletype_choice, getText(
                    R.string.bmi_cloun).toString(), 6);
        }

        View view00 = mLi.inflate(R.layout.nullwhats, null);

        // Final order: blank, weight, then bone, body fat, muscle, body water, visceral fat and
        // BMR for body scales only, then BMI, then blank. A body scale gives 10 pages and any
        // other scale 4.
        pageViews.add(view0);
        pageViews.add(view1);
        if (record != null
                && record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
            pageViews.add(view2);
            pageViews.add(view3);
            pageViews.add(view4);
            pageViews.add(view5);
            pageViews.add(view6);
            pageViews.add(view8);
        }
        pageViews.add(view7);
        pageViews.add(view00);

        // Serves pageViews by index, adding a page to the pager when needed and removing it when
        // discarded; views are compared by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

        };
        pager.setAdapter(mPagerAdapter);
    }

    /*
     * 绘制小圆点
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden leading blank page; only the dot at
        // index gets the current-page image.
        for (int i = 1; i < imageViews.size(); i++) {
            if (index == i) {
                imageViews.get(i).setBackgroundResource(R.drawable.page_now);
            } else {
                imageViews.get(i).setBackgroundResource(R.drawable.page);
            }
        }
    }

    /**
     * Rebuilds the dot row with one 10 by 10 dot per page, spaced 10 on each side; the dots of the
     * two blank pages are hidden and dot 1 starts highlighted to match the pager starting at page
     * 1.
     */
    void Init_Point() {
        imageViews = new ArrayList<ImageView>();

        if (pageViews != null) {
            layout2.removeAllViews();
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                imageView.setBackgroundResource(R.drawable.page);// 引用的图型资源

                LinearLayout.LayoutParams mPams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                mPams.leftMargin = 10;
                mPams.rightMargin = 10;

                layout2.addView(imageView, mPams);
                // 首尾空白页不显示圆点
                if (i == 0 || i == pageViews.size() - 1) {
                    imageView.setVisibility(View.GONE);
                }
                if (i == 1) {
                    imageView.setBackgroundResource(R.drawable.page_now);
                }
                imageViews.add(imageView);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.record_types, menu);
        return true;
    }

    // 跳转结果界面
    public void itemClick(View v) {
        // Sends the same user id, group and scale type as a chart click, with request code 0.
        Intent intent = new Intent();
        intent.setClass(this, DetailsActivity.class);
        intent.putExtra("userid", record.getUseId());
        intent.putExtra("usergroup", record.getUgroup());
        intent.putExtra("scaletype", record.getScaleType());

        // The view's tag must be an Integer metric number; a missing or other tag throws, is
        // caught, and the type extra is left out.
        try {
            intent.putExtra("type", ((Integer) v.getTag()).intValue());
        } catch (Exception e) {
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivityForResult(intent, 0);
    }

    /**
     * 打开官网
     *
     * @param v
     */
    public void openIntentate(View v) {
        // Opens UtilConstants.homeUrl with ACTION_VIEW, leaving the choice of app to the system.
        Intent intent = new Intent();
        intent.setData(Uri.parse(UtilConstants.homeUrl));// Url 就是你要打开的网址
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);

    }

    /*
     * 返回主界面
     */
    public void go_back(View v) {
        backToMain();
    }

    /**
     * 点击设置用户的响应方法
     *
     * @param v
     */
    public void settingUser(View v) {

        // This local user shadows the field; it is looked up again by group and scale type, not by
        // user id.
        UserModel user = null;
        try {
            if (record != null) {
                user = uservice.findUserByGroupAndScale(record.getUgroup(),
                        record.getScaleType());
            }
            // With no stored user, builds and saves one from the record's level, sex, group, scale
            // type, age and height, so the settings screen always gets a user.
            if (user == null && record != null) {
                user = new UserModel();
                user.setLevel(record.getLevel());
                user.setSex(record.getSex());
                user.setGroup(record.getUgroup());
                user.setScaleType(record.getScaleType());
                // Empty or null age and height become "0" so the parse calls below do not throw.
                if (record.getsAge() == null || "".equals(record.getsAge())) {
                    record.setsAge("0");
                }
                if (record.getsHeight() == null
                        || "".equals(record.getsHeight())) {
                    record.setsHeight("0");
                }

                user.setAgeYear(Integer.parseInt(record.getsAge()));
                user.setBheigth(Float.parseFloat(record.getsHeight()));

                // Only a two-character group gets a number, taken from its second character; for
                // example a group "A3" gives number 3.
                if (record.getUgroup() != null
                        && record.getUgroup().length() == 2) {
                    user.setNumber(Integer.parseInt(record.getUgroup()
                            .substring(1)));
                }
                uservice.save(user);
            }

            // 注意：Intent 有背回的值，所以要用startActivityForResult
            Intent mIntent = new Intent(this, UserSettingActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("usersetting", user);
            mIntent.putExtras(mBundle);
            // Any failure above, such as a non-numeric age, is swallowed and the settings screen
            // is not opened.
            startActivityForResult(mIntent, 0);
        } catch (Exception e) {
        }

    }

    /**
     * 删除当前用户的所有记录
     *
     * @param v
     */
    public void delateAll(View v) {
        dialog();
    }

    /**
     * 点击备注的响应方法
     *
     * @param v
     */
    public void remarkClick(View v) {

        Intent intent = new Intent();
        intent.setClass(this, InfoActivity.class);

        intent.putExtra("IsHelp", false);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivityForResult(intent, 5);

    }

    /***
     * 删除所有记录
     */
    protected void dialog() {
        // Asks before deleting every record of this group and scale type; cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.deleteall_waring));

        builder.setNegativeButton(R.string.cancle_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the delete, flags in UtilConstants ask the main screen to reload
                        // and jump to this scale and group; the group comes from the user field,
                        // so a null user throws here and the flags are left partly set.
                        try {
                            recordService.deleteByUserAndScale(record
                                    .getUgroup(), record.getScaleType());

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.delsucess_waring),
                                    Toast.LENGTH_SHORT).show();
                            UtilConstants.isReLoad = true;
                            UtilConstants.isJump = true;
                            UtilConstants.sType = record.getScaleType();
                            UtilConstants.uGroup = user.getGroup();

                        } catch (Exception e) {
                        }

                        dialog.dismiss();

                        // Runs even when the delete failed, so confirming always leaves the
                        // screen.
                        backToMain();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key, not a held repeat, leaves through backToMain so the caller gets the title;
        // super still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            backToMain();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // On the home key, notification id 0 is cancelled.
            NotificationManager nm = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
            nm.cancel(0);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 返回主界面的方法
     */
    private void backToMain() {

        // Returns the launching intent itself, with the title text added under "ucname", as result
        // code 5.
        Intent intent = getIntent();
        intent.putExtra("ucname", tv_title.getText());

        setResult(5, intent);

		finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 asks to delete the user and all their data; codes 0 and 5 update the title
        // from the "ucname" extra, and a missing intent is caught and ignored.
        if (resultCode == 2) {
            // 删除用户及用户的所有数据
            this.dialogDelUser(this.getString(R.string.deleted_waring));
        } else if (resultCode == 0) {
            try {
                String name = data.getStringExtra("ucname");
                if (name != null && tv_title != null) {
                    tv_title.setText(name);
                }
            } catch (Exception e) {
            }
        } else if (resultCode == 5) {
            try {
                String name = data.getStringExtra("ucname");
                if (name != null && tv_title != null) {
                    tv_title.setText(name);
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On confirm, deletes the group's records for this scale and the record's user, refreshes
     * CacheHelper.recordList for that scale and group, and broadcasts so this screen closes and
     * the main screen refreshes for the scale. Any failure stops the remaining steps, but the
     * dialog still closes and backToMain runs.
     */
    private void dialogDelUser(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setNegativeButton(R.string.no_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.yes_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            recordService.deleteByUserAndScale(record
                                    .getUgroup(), record.getScaleType());
                            uservice.delete(record.getUseId());

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.delsucess_waring),
                                    Toast.LENGTH_SHORT).show();

                            // The user's height is passed into the query; this needs the user
                            // field to be non-null.
                            CacheHelper.recordList = recordService
                                    .getAllDatasByScaleAndGroup(
                                            record.getScaleType(),
                                            record.getUgroup(),
                                            user.getBheigth());

                            Intent intent = new Intent();
                            // Sets the static delete flag on MainActivity and a RESULT_OK result;
                            // backToMain runs after this and sets its own result.
                            MainActivity.DEL_POINT = true;
                            intent.setClass(RecordTypesActivity.this,
                                    MainActivity.class);
                            RecordTypesActivity.this.setResult(Activity.RESULT_OK, intent);
                            Intent in = new Intent();
                            // The receiver registered in onCreate listens for this action, so this
                            // screen finishes itself as well.
                            in.setAction("android.intent.action.MY_RECEIVER");
                            sendBroadcast(in);

                            Intent delIn = new Intent("android.intent.action.MAINREFRESH");
                            Bundle mBundles = new Bundle();
                            mBundles.putString("scale", record.getScaleType());
                            delIn.putExtras(mBundles);

                            sendBroadcast(delIn);

                            UtilConstants.isReLoad = true;
                            UtilConstants.isJump = true;
                            UtilConstants.sType = scaleType;
                            Log.e("test", "%%%%%%  " + scaleType);
                            // Stores the text "null", not a null reference, as the group, since
                            // this user no longer exists.
                            UtilConstants.uGroup = "null";

                        } catch (Exception e) {
                        }

                        dialog.dismiss();
                        backToMain();
                    }
                });
        builder.create().show();

    }

    /**
     * Closes the screen on any broadcast it is registered for; it reads nothing from the intent.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
