/*
 * Shows every measured value of one record, passed as the serializable "record" extra, on a detail
 * screen. onCreate picks one of two layouts by the current scale type, looks up the views in
 * initResourceRefs, and then creatView fills them. Weight is converted by the global CHOICE_KG
 * setting, while bone and muscle follow the current user's own unit, both read from static
 * UtilConstants fields. Back or the close image only finishes the screen, while Home also stops a
 * service and exits the application.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.easyhomescale.es.system.R;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.service.ExitApplication;
import com.dornenex.es.util.UtilTooth;
import com.dornenex.es.view.MyTextView2;

/**
 * <p>
 * Description:显示称的记录细表类<br>
 * 显示记录中的所有设置信息<br>
 * </p>
 */
public class DetailListItemActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Stays null when the extra is missing; creatView then changes nothing, leaving every field as
	 * the layout defines it.
	 */
	private Records record = null;
	TextView tvdetail_weight_title, tvdetail_bone_title, tvdetail_muscle_title;
	/**
	 * Several of these views are null-checked before use in creatView, so a layout that lacks one
	 * of them does not stop the others from being filled.
	 */
	MyTextView2 tvdetail_weight = null;
	TextView tvdetail_bmr = null;
	TextView tvdetail_bone = null;
	TextView tvdetail_bodyfat = null;
	TextView tvdetail_muscle = null;
	TextView tvdetail_bodywater = null;
	TextView tvdetail_visceral = null;
	TextView tvdetail_bmi = null;

	ImageView chaImage = null;
	TextView tvdetail_phsicalage = null;
	private TableRow row_phsicalage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		// Window features must be requested before setContentView, which is why both calls come
		// before the layout is chosen.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Baby and bathroom scales get the second layout; all other scale types get the first one.
		if (UtilConstants.BABY_SCALE.equals(UtilConstants.CURRENT_SCALE)
				|| UtilConstants.BATHROOM_SCALE
						.equals(UtilConstants.CURRENT_SCALE)) {
			setContentView(R.layout.activity_detaillistitem2);
		} else {
			setContentView(R.layout.activity_detaillistitem);
		}

		initResourceRefs();
		record = (Records) this.getIntent().getSerializableExtra("record");
		creatView(record);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}  else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (UtilConstants.serveIntent != null) {
				stopService(UtilConstants.serveIntent);
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
			if (LoadingActivity.loadingActivity != null)
				LoadingActivity.loadingActivity.finish();
			finish();
			ExitApplication.getInstance().exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initResourceRefs() {
		chaImage = (ImageView) findViewById(R.id.cha_imageview);
		tvdetail_weight_title = (TextView) findViewById(R.id.tvdetail_weight_title);
		tvdetail_weight = (MyTextView2) findViewById(R.id.tvdetail_weight);
		tvdetail_bmr = (TextView) findViewById(R.id.tvdetail_bmr);
		tvdetail_bone = (TextView) findViewById(R.id.tvdetail_bone);
		tvdetail_bodyfat = (TextView) findViewById(R.id.tvdetail_bodyfat);
		tvdetail_muscle = (TextView) findViewById(R.id.tvdetail_muscle);
		tvdetail_phsicalage = (TextView) findViewById(R.id.tvdetail_phsicalage);
		row_phsicalage = (TableRow) findViewById(R.id.row_phsicalage);
		tvdetail_bone_title = (TextView) findViewById(R.id.tvdetail_bone_title);
		tvdetail_muscle_title = (TextView) findViewById(R.id.tvdetail_muscle_title);
		tvdetail_bodywater = (TextView) findViewById(R.id.tvdetail_bodywater);
		tvdetail_visceral = (TextView) findViewById(R.id.tvdetail_visceral);
		tvdetail_bmi = (TextView) findViewById(R.id.tvdetail_bmi);
		// Tapping the close image finishes the screen, the same as pressing back.
		chaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DetailListItemActivity.this.finish();
			}
		});
	}

	/**
	 * <p>
	 * Title: creatView
	 * </p>
	 * <p>
	 * Description:创建视图
	 * </p>
	 * 
	 * @param record
	 */
	@SuppressWarnings("deprecation")
	public void creatView(Records record) {
		if (record != null) {
			// Weight follows the global CHOICE_KG choice, while bone and muscle below follow the
			// current user's unit, so the two can be shown in different units.
			if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
				tvdetail_weight_title.setText(getText(R.string.Weightkg_cloun)
						.toString());
				if (tvdetail_weight != null)
					tvdetail_weight.setTexts("" + record.getRweight(), null);
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB)) {
				tvdetail_weight_title.setText(getText(R.string.Weightlb_cloun)
						.toString());
				if (tvdetail_weight != null)
					tvdetail_weight.setTexts(
							""
									+ UtilTooth.kgToLB_ForFatScale(record
											.getRweight()), null);
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_ST)) {
				tvdetail_weight_title.setText(getText(
						R.string.Weightstlb_cloun).toString());
				if (tvdetail_weight != null)
					tvdetail_weight.setTexts(
							""
									+ UtilTooth.kgToStLb_B(record.getRweight()),
							null);

				// For stone, this second conversion replaces the text set just above: when its
				// second part holds a "/" past index 0, both parts go to the two-part view;
				// otherwise the first part is shown alone, followed by the stone-pound unit
				// string.
				String[] fatTemp = UtilTooth.kgToStLbForScaleFat2(record
						.getRweight());
				if (fatTemp[1] != null && fatTemp[1].indexOf("/") > 0) {
					tvdetail_weight.setTexts(fatTemp[0], fatTemp[1]);
				} else {
					tvdetail_weight.setTexts(fatTemp[0]
							+ getText(R.string.stlb_danwei), null);
				}
			}

			if (UtilConstants.CURRENT_USER.getDanwei().equals(
					UtilConstants.UNIT_KG)) {
				tvdetail_bone_title.setText(getText(R.string.bonekg_cloun)
						.toString());
				tvdetail_muscle_title.setText(getText(
						R.string.musclekg_cloun).toString());
				tvdetail_bone.setText("" + record.getRbone());
				tvdetail_muscle.setText("" + record.getRmuscle());

			} else if (UtilConstants.CURRENT_USER.getDanwei().equals(
					UtilConstants.UNIT_LB)
					|| UtilConstants.CURRENT_USER.getDanwei().equals(
							UtilConstants.UNIT_FATLB)) {
				tvdetail_bone_title.setText(getText(R.string.bonelb_cloun)
						.toString());
				tvdetail_muscle_title.setText(getText(
						R.string.musclelb_cloun).toString());
				tvdetail_bone.setText(""
						+ UtilTooth.kgToLB(record.getRbone()));
				tvdetail_muscle.setText(""
						+ UtilTooth.kgToLB(record.getRmuscle()));
			} else if (UtilConstants.CURRENT_USER.getDanwei().equals(
					UtilConstants.UNIT_ST)) {
				// Stone users see bone and muscle converted to pounds under the stone-pound
				// titles; a unit matching none of these branches leaves titles and values as the
				// layout has them.
				tvdetail_bone_title.setText(getText(R.string.bonestlb_cloun)
						.toString());
				tvdetail_muscle_title.setText(getText(
						R.string.musclestlb_cloun).toString());
				tvdetail_bone.setText(""
						+ UtilTooth.kgToLB(record.getRbone()));
				tvdetail_muscle.setText(""
						+ UtilTooth.kgToLB(record.getRmuscle()));
			}

			// A body age of zero or less hides its whole table row instead of showing a
			// meaningless value.
			if (record.getBodyAge() > 0)
				tvdetail_phsicalage.setText("" + record.getBodyAge());
			else
				row_phsicalage.setVisibility(View.GONE);

			if (tvdetail_bmr != null)
				tvdetail_bmr.setText("" + record.getRbmr());
			if (tvdetail_bodyfat != null)
				tvdetail_bodyfat.setText("" + record.getRbodyfat());

			if (tvdetail_bodywater != null)
				tvdetail_bodywater.setText("" + record.getRbodywater());

			if (tvdetail_visceral != null)
				tvdetail_visceral.setText("" + record.getRvisceralfat());

			if (tvdetail_bmi != null) {
				// A stored BMI of exactly 0 counts as missing and is recomputed from the weight
				// and the current user's height scaled by 0.01, so a height of 170 is passed as
				// 1.7.
				if (0.0f == record.getRbmi()) {
					tvdetail_bmi.setText(UtilTooth.countBMI(
							record.getRweight(),
							(UtilConstants.CURRENT_USER.getBheigth() * 0.01f)));
				} else {
					// A stored BMI is passed through onePoint before it is shown.
					tvdetail_bmi.setText("" + UtilTooth.onePoint(record.getRbmi()));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sure_select, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
