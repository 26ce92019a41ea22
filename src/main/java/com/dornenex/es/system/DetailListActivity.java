/*
 * Shows the record list of the user, group and scale type passed in the launching Intent, lets the
 * user tap a row to select it, and deletes that record or all of them after a confirmation dialog.
 * The list comes from the shared static CacheHelper.recordList, so onCreate shows whatever was
 * loaded last without a query of its own. After a confirmed delete, ProgressThread posts a
 * FIND_ATION message to findHandler, which reloads the records into the same cache and rebuilds
 * the adapter. The remaining public methods are click handlers that open related screens, passing
 * the same user, group and scale values on.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easyhomescale.es.system.R;
import com.dornenex.es.adapter.RecordDetailAdaptor;
import com.dornenex.es.cache.CacheHelper;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Description:显示当前用户所有的记录给予调用改变view视图进行显示<br>
 * </p>
 */
public class DetailListActivity extends Activity {	
	/**
	 * Filled from the launching Intent's "scaletype", "usergroup" and "userid" extras in onCreate,
	 * and passed on to the screens this one opens.
	 */
	private String scaleKind;	//当前称的类型
	private String usergroup;   //用户分组
	private int userid;			//当前id
	
	private UserService uservice;
	private RecordService  recordService;
	private RecordDetailAdaptor recordAdaptor;	//显示记录信息的adapter
	private ArrayList<HashMap<String, String>> list;	//数据集
	private SimpleAdapter mSimpleAdapter;	
	private ListView lv;
	/**
	 * Record picked by the latest row tap; the single-record delete needs it and clears it
	 * afterwards, so a second delete asks for a new pick.
	 */
	private Records lastRecod;
	private Button detailBtn;
	/**
	 * Value of the "state" entry that ProgressThread sends and findHandler matches before
	 * reloading the list.
	 */
	public static final int FIND_ATION=0x1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_detail);		
		
		uservice=new UserService(this);
		
		//为记录表服务		
		recordService=new RecordService(this);
		
		Bundle bundle=getIntent().getExtras();
		scaleKind=bundle.getString("scaletype");
		usergroup=bundle.getString("usergroup");
		// Falls back to 0 when the extra is missing, since Bundle.getInt returns 0 for an absent
		// key.
		userid=bundle.getInt("userid");
		
		detailBtn=(Button) findViewById(R.id.details_btn);
		// The details button is made visible only for the body scale type; for any other type, or
		// a null one, it keeps the visibility the layout gives it.
		if(scaleKind!=null && scaleKind.equals(UtilConstants.BODY_SCALE))			
			detailBtn.setVisibility(View.VISIBLE);
		
		lv=(ListView) findViewById(R.id.detailist_contains);
		
		lv.setOnItemClickListener(itemClickListener);
		lv.setSelector(R.drawable.listview_bg);
		
		//初始化view
		intiListView(CacheHelper.recordList);				  
	}
 
	/**
	 * Builds a new adapter on each call instead of updating the old one; a null or empty list is
	 * replaced by an empty ArrayList, so the adapter is never given null.
	 */
	private void intiListView(List<Records> records){
		if(records!=null && records.size()>0){
			recordAdaptor = new RecordDetailAdaptor(getApplicationContext(),records,lv,R.layout.listview_item);
			lv.setAdapter(recordAdaptor);
		}else{
			List<Records> lr=new ArrayList<Records>();
			recordAdaptor = new RecordDetailAdaptor(getApplicationContext(),lr,lv,R.layout.listview_item);
			lv.setAdapter(recordAdaptor);			
		}		
	}
	
	private void AsyncLoadView(){			
	}
	
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Marks the tapped row in the adapter, invalidates it so rows redraw with the new highlight,
	 * and keeps the record at that position for a later single delete.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) { 
			recordAdaptor.setSelectedPosition(position);
			recordAdaptor.notifyDataSetInvalidated();
		    lastRecod=(Records)arg0.getItemAtPosition(position); 
		}
		
	};
	
	/**
	 * 异步加载任务的空实现
	 */
	private final class AsyncLoadTask  extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) { 
			return null;
		}
		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
		}
		
	}	
	
	/**
	 * Opens RecordDetailsActivity with the same user, group and scale type; REORDER_TO_FRONT
	 * brings an existing instance forward instead of stacking a new one.
	 */
	public void toGraphActive(View view){						
		Intent intent= new Intent();
		intent.setClass(this, RecordDetailsActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype", scaleKind);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void toDeatilsActive(View view){						
		Intent intent= new Intent();
		intent.setClass(this, DetailShowActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("usergroup", usergroup);
		intent.putExtra("scaletype", scaleKind);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	 
	/**
	 * <p>
	 * Description:返回记录详情页面并关闭当前页面
	 * </P>
	 * @param view
	 */
	public void  chat_back(View view){
		// Unlike toGraphActive, no extras are sent here, and this screen is finished after the
		// other one is brought forward.
		Intent intent=new Intent();
		intent.setClass(this, RecordDetailsActivity.class);
		  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	/**     
	 * <p>Description: 用浏览器打开主页
	 * </p> 
	 * @param view      
	 */ 
	public void openIntentate(View view){					 
		Intent intent = new Intent();    
		intent.setData(Uri.parse(UtilConstants.homeUrl));    
		intent.setAction(Intent.ACTION_VIEW);    
		startActivity(intent);
	}

  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			finish();
			 return true;
		 } 
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**			 
	 * 执行删除任务：删除全部记录或当前选中的记录，
	 * 删除前弹出确认对话框。
	 */
	public void deleteOrAll(View v){	
		// The button id picks the warning text and is carried into dialog, which runs the matching
		// delete only after Ok is pressed.
		if(v!=null){
		switch (v.getId()) {
			case R.id.delate_all_graph_btn:
				//删除全部
				dialog(getString(R.string.deleteall_waring), v.getId());
				break;
			 case R.id.delate_graph_btn:
				//删除当前该条				 
				 dialog(getString(R.string.deleted_waring), v.getId());
			default:
				break;
		}
		}
	}
	
	public void settingUser(View v){
		try{
			// Prefers the user matched by group and scale, falling back to a lookup by id; if
			// anything throws, no settings screen is opened.
			UserModel user= uservice.findUserByGroupAndScale(usergroup, scaleKind);
			if(user==null)
				user=uservice.find(userid);
			Intent mIntent = new Intent(this, UserSettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("usersetting", user);
		    mIntent.putExtras(mBundle);
		    startActivity(mIntent);
		}catch(Exception e){
			
		}
	}	
	
	/**
	 * Created on the main thread, so messages from ProgressThread are handled on the UI thread,
	 * where the list may be rebuilt. On FIND_ATION it reloads the records for this scale and
	 * group, passing the user's height, stores them back into the shared cache and rebuilds the
	 * adapter; if that throws, the old list stays on screen.
	 */
	private final Handler findHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			 int state=bundle.getInt("state");			
			 switch (state) {
			case FIND_ATION:
				try{
					CacheHelper.recordList=recordService.getAllDatasByScaleAndGroup(scaleKind, usergroup, uservice.find(userid).getBheigth());
					intiListView(CacheHelper.recordList);
				}catch(Exception e){					
				}
				break;
			}
		};
	};
	/**
	 * Does no loading itself: it only posts a FIND_ATION message, so the reload in findHandler
	 * runs on the main thread after the current click handler returns.
	 */
	private class ProgressThread extends Thread {
		 
		private Handler handler;
		
		public ProgressThread(Handler handler) {
		         this.handler = handler;
		}
		@Override
		public void run() { 
			Message msg = handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("state", FIND_ATION);
			 msg.setData(bundle);
			 handler.sendMessage(msg);	  
		}
	}
	/**
	 * <p>Title: dialog</p>
	 * <p>Description: 提示对话框</p>
	 * @param message
	 * @param id
	 */
	protected void dialog(String message,final int id) {		 		
		// Ok runs the delete that matches the given button id and then triggers a reload; Cancel
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {				 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		});				 
		builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {				 
			@Override
			public void onClick(DialogInterface dialog, int which) { 	
				try{
					switch (id) {
					case R.id.delate_all_graph_btn:						
						recordService.deleteByUserAndScale(usergroup, scaleKind);
						new ProgressThread(findHandler).start();
						break;
					case R.id.delate_graph_btn:						
						// With no row selected, a warning is shown and nothing is deleted or
						// reloaded.
						if(lastRecod==null){
							dialogWaring();		
							break;
						}			       
						recordService.delete(lastRecod);							
						lastRecod=null;
					    new ProgressThread(findHandler).start();
					    break;
					default:
						break;
					}  
				}catch(Exception e){					
				}
				// Reached whether or not the delete threw, so the dialog always closes after Ok.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}				 
	/**
	 * <p>Title: dialogWaring</p>
	 * <p>Description: 提示先选择一条记录</p> 
	 */
	protected void dialogWaring(){		 		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("waring! Please select a record.");  		
		builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {				 
			@Override
			public void onClick(DialogInterface dialog, int which) { 	
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
