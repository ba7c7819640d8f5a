/*
 * Shows one job posting fetched from the server on one tab, and the posting company's profile with
 * its other jobs on a second tab; both draw into the single mother container. loadData and loadEtp
 * each clear mother, show a tap-to-retry loading image and call action or actionEtp. Their HTTP
 * callbacks parse the reply through getMapForJson and inflate the sections, and tabid decides
 * which reply may draw. Ids, chat targets, map coordinates and the pending ActionSheet choice
 * (Init.action, Init.id) pass through static fields of Init rather than intent extras. Sign-up,
 * favorites, questions, replies and deletions are each a POST whose reply string picks a toast.
 */
package com.quateza.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.chat.ChatActivity;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.navi.MapSearch;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.ActionSheet;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so the confirm sheets opened by baoming and by the
 * delete labels report back to onOtherButtonClick on this same activity, which then reads
 * Init.action to know what was being confirmed.
 */
public class JobActivity extends QuatezaActivity implements ActionSheet.ActionSheetListener{

	
	/**
	 * Assigned in onCreate to the instance being created. When a job tapped on the company tab
	 * starts a fresh JobActivity and finishes this one, the field moves on to the new instance.
	 */
	public static JobActivity ctx;
	/**
	 * Each field is bound to the layout id in its annotation. Where a click value is given, it
	 * matches the name of a public method of this class that takes a View, so that method handles
	 * taps on the bound view.
	 */
	@QuatezaViewInject(id=R.id.img) RelativeLayout bg;
	@QuatezaViewInject(id=R.id.mother) LinearLayout mother;
	@QuatezaViewInject(id=R.id.TextView01,click="left") TextView left;
	@QuatezaViewInject(id=R.id.textView2,click="right") TextView right;
	@QuatezaViewInject(id=R.id.Button02,click="baoming") Button baoming;
	@QuatezaViewInject(id=R.id.back,click="back") Button back;
	@QuatezaViewInject(id=R.id.edit,click="edit") Button edit;
	/**
	 * The three text labels share handlers with buttons: t1 goes to share like Button01, t2 to
	 * tousu like button1, and t3 to baoming like Button02, so both a label and its button start
	 * the same action.
	 */
	@QuatezaViewInject(id=R.id.TextView02,click="share") TextView t1;
	@QuatezaViewInject(id=R.id.textView3,click="tousu") TextView t2;
	@QuatezaViewInject(id=R.id.TextView03,click="baoming") TextView t3;
	@QuatezaViewInject(id=R.id.button1,click="tousu") Button tousu;
	@QuatezaViewInject(id=R.id.Button01,click="share") Button share;
	
	/**
	 * 1 while the job tab is chosen, 2 while the company tab is. left and right set it before
	 * loading, and the success callbacks in action and actionEtp compare against it to drop
	 * replies meant for the other tab.
	 */
	int tabid=1;
	/**
	 * Holds the root remark views (remark_gen) of the job tab, each tagged with its remark id, so
	 * a confirmed delete_root can hide the matching view without a reload. It is cleared each time
	 * the remark list is redrawn.
	 */
	Vector<View> ve = new Vector<View>();
	/**
	 * Holds the user reply views (remark_other), each tagged "userid,pid,id"; a confirmed
	 * delete_user hides those whose third field equals Init.id. Unlike ve, nothing in this class
	 * clears it, so it also keeps views from earlier loads.
	 */
	Vector<View> ve2 = new Vector<View>();
	
    /**
     * setTheme runs before setContentView so that the inflated layout, and the later lookup of
     * R.attr.theme_color in left and right, use the theme held in Init.theme. The job tab loads at
     * once because tabid starts at 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Init.theme);
        setContentView(R.layout.job_details);
        ctx = this;
        
        loadData();
    }
    
    
    /**
     * Fades the tapped view and opens JobEditActivity with the left-slide transition. The intent
     * carries no extras.
     */
    public void edit(View v)
	 {
    	Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		
		 	Intent intent = new Intent(this,JobEditActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		 
	 }
    
    
    /**
     * overridePendingTransition is called right after finish so that the closing uses the
     * right-slide animations, the same ones onKeyDown uses for the hardware back key.
     */
    public void back(View v) 
	 {
		 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		 v.startAnimation(Anim_Alpha);
		 finish();
	    	
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	 }
    
    
    /**
     * A user id equal to AppUtils.NOT_LOGIN sends the user to LoginActivity. Otherwise Init.action
     * is set to "baoming" before the sheet opens, because onOtherButtonClick reads it to pick the
     * request. The list holds the question as entry 0, shown as a title through firstTitle(true),
     * and the confirm entry as index 1, which is the only index that sends anything.
     */
    public void baoming(View v)
	 {
   	 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
   	 v.startAnimation(Anim_Alpha);
    	 if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
    	 {
    		 	Intent intent = new Intent(this,LoginActivity.class);
 				startActivity(intent);
 				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    	 }
    	 else
    	 {
    		 Init.action = "baoming";
    		 Vector<String> v2 = new Vector<String>();
    		 v2.add("您确定要报名吗？");
    		 v2.add("确定");
    		 ActionSheet.create(this, getSupportFragmentManager()).setCancelButtonTitle("取消").firstTitle(true).setOtherButtonTitles(v2).setCancelableOnTouchOutside(true).setListener(this).show();
    	 }
	 }
    
    /**
     * Uses the same login check as baoming. A logged-in user goes straight to TousuActivity; the
     * intent carries no extras, so no job id is passed through it.
     */
    public void tousu(View v)
	 {
   	 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
   	 v.startAnimation(Anim_Alpha);
   	 
    	 if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
    	 {
    		 	Intent intent = new Intent(this,LoginActivity.class);
 				startActivity(intent);
 				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    	 }
    	 else
    	 {
    		 	Intent intent = new Intent(this,TousuActivity.class);
 				startActivity(intent);
 				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    	 }
	 }
    
    
    /**
     * Starts a plain-text ACTION_SEND intent that carries only a fixed message. No job title, id
     * or link is included in the shared text.
     */
    public void share(View v)
	 {
   	 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
   	 v.startAnimation(Anim_Alpha);
   	    Intent intent=new Intent();        
   	    intent.setAction(Intent.ACTION_SEND);
   	    intent.putExtra(Intent.EXTRA_TEXT,"Hi伙计，我最近在使用蜂鸟兼职，发现一个兼职职位不错，你不妨也尝试一下哟！");
   	    intent.setType("text/plain");
   	    startActivity(intent);
	 }
    
    
    /**
     * Back is handled here rather than by the default so that the exit uses the same right-slide
     * animation as back(). Returning true for KEYCODE_BACK marks that key as consumed, and every
     * other key is passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
				finish();
				
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    
    
    /**
     * Does nothing while tab 1 is already chosen, so repeated taps don't re-fetch. Otherwise it
     * swaps both tab backgrounds, gives left the theme's theme_color (read from the resolved
     * TypedValue's data) and right white text, and reloads. tabid is set before loadData so that
     * the reply check in action passes.
     */
    public void left(View view)
	 {
    	 if(tabid!=1)
    	 {
		   	 tabid = 1;
		   	 left.setBackgroundResource(R.drawable.navi_left);
			 right.setBackgroundResource(R.drawable.navi_right);
			 TypedValue typedValue = new TypedValue(); 
			 this.getTheme().resolveAttribute(R.attr.theme_color, typedValue, true);
			 left.setTextColor(typedValue.data);
			 right.setTextColor(getResources().getColor(R.color.white));
			 loadData();
    	 }
	 }
	 
    
    /**
     * Mirror of left for the company tab. The company data is fetched again on every switch, since
     * nothing from a previous actionEtp reply is kept.
     */
    public void right(View view)
	 {
		 if(tabid!=2)
    	 {
			 	tabid = 2;
			 	left.setBackgroundResource(R.drawable.navi_left2);
				right.setBackgroundResource(R.drawable.navi_right2);
				TypedValue typedValue = new TypedValue(); 
				this.getTheme().resolveAttribute(R.attr.theme_color, typedValue, true);
				right.setTextColor(typedValue.data);
				left.setTextColor(getResources().getColor(R.color.white));
				loadEtp();
    	 }
	 }
    
 
	 
	 /**
	  * Clears mother and shows a loading image whose tag holds its state: "loading" while a
	  * request runs, "fail" after onFailure in actionEtp. A tap retries only when the tag is
	  * "fail", so tapping during a request cannot start a second one.
	  */
	 public void loadEtp()
	 {
		 	mother.removeAllViews();
		 	final ImageView img = new ImageView(this);
			img.setTag("loading");
			img.setImageResource(R.drawable.loading_big);
			mother.addView(img);
			img.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(img.getTag().toString().equals("fail"))
					{
						img.setTag("loading");
						img.setImageResource(R.drawable.loading_big);
						actionEtp(img);
					}
				}
				
			});
				actionEtp(img);
		 
	 }
	
	/**
	 * The same loading-image state machine as loadEtp, but a failed tap retries through action. It
	 * is called from onCreate and from left.
	 */
	public void loadData()
	 {
		 	mother.removeAllViews();
			final ImageView img = new ImageView(this);
			img.setTag("loading");
			img.setImageResource(R.drawable.loading_big);
			mother.addView(img);
			img.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(img.getTag().toString().equals("fail"))
					{
						img.setTag("loading");
						img.setImageResource(R.drawable.loading_big);
						action(img);
					}
				}
				
			});
			
				// Both tabs share mother. Each reply fills it only while its own tab is chosen.
				action(img);
		 
	 }
	
	
	 
	/**
	 * Posts the job id from Init.jobid to jobService/getJobsById.do. The reply must be a JSON
	 * object whose "job", "sign" and "remark" keys hold arrays, and only the first element of
	 * "job" is read. On failure only the loading image changes, so the user can tap it to try
	 * again.
	 */
	public void action(final ImageView img)
	{
		QuatezaHttp fh = new QuatezaHttp();
		
		QuatezaParams params = new QuatezaParams();
		params.put("id",Init.jobid);
		String url = Init.ip+"jobService/getJobsById.do";
		
  		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

  				@Override
  	            public void onFailure(Throwable t, int errorNo, String strMsg) {
  					// This runs even if the other tab was chosen meanwhile. That tab's load
  					// cleared mother first, so this image is then no longer on screen and the
  					// change has no visible effect.
  					img.setTag("fail");
					img.setImageResource(R.drawable.loading_big_fail);
  				}

  				@Override
  				public void onSuccess(String t) {
  					// A reply that lands after the other tab was chosen is dropped.
  					if(tabid!=1) return;
  					System.out.println("json:"+t);
  					// Clearing happens before parsing, so sections added before a failing lookup
  					// stay on screen above the toast from the outer catch, while a reply that is
  					// bad from the start leaves mother empty.
  					mother.removeAllViews();
  					
  		    		try {
  		    			// getMapForJson returns null for text that isn't a JSON object, and
  		    			// map.get returns null for a missing key; either way toString throws and
  		    			// the outer catch shows the toast. Each value is turned back into text and
  		    			// parsed again as a JSONArray.
  		    			Map map = getMapForJson(t);
  		    			final JSONArray job = new JSONArray(map.get("job").toString());
  		    			JSONArray sign = new JSONArray(map.get("sign").toString());
  		    			JSONArray remarks = new JSONArray(map.get("remark").toString());
  		    			
  		    			
  		    			final View view = getLayoutInflater().inflate(R.layout.job_listitem2, null);
  		    			final TextView title = (TextView)view.findViewById(R.id.title);
  		    			final TextView location = (TextView)view.findViewById(R.id.location);
  		    			final TextView date = (TextView)view.findViewById(R.id.TextView01);
  		    			final TextView salary = (TextView)view.findViewById(R.id.TextView02);
  		    			final TextView company = (TextView)view.findViewById(R.id.TextView03);
  		    			final TextView pay = (TextView)view.findViewById(R.id.TextView05);
  		    			ImageView img = (ImageView)view.findViewById(R.id.imageView1);
  		    			final Button favJob = (Button)view.findViewById(R.id.button1);
  		    			// The tag holds the job id, and the consult and reply handlers further
  		    			// down read it back as their jobid parameter, so it is set even when
  		    			// favJob itself is hidden.
  		    			favJob.setTag(job.getJSONObject(0).get("id").toString());
  		    			// A logged-out tap goes to LoginActivity. Otherwise a progress dialog
  		    			// covers a POST of job id and user id to favJobAdd.do; the dialog is
  		    			// dismissed on both outcomes. Only "success", "fail" and "exist" produce a
  		    			// toast, so any other reply, or a network failure, closes the dialog
  		    			// silently.
  		    			favJob.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								
								 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
								 	{
								 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
						  				startActivity(intent);
						  				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								 	}
								 	else
								 	{
								 		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
										dialog.setMessage("正在加载");
						                dialog.show();
						                
						                QuatezaHttp fh = new QuatezaHttp();
						          		
						          		QuatezaParams params = new QuatezaParams();
						          		params.put("jobid", ""+favJob.getTag());
						          		params.put("userid", ""+AppUtils.getUserid());
						          		
						          		String url = Init.ip+"jobService/favJobAdd.do";
						          		
						            		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

						            				@Override
						            	            public void onFailure(Throwable t, int errorNo, String strMsg) {
						            					dialog.dismiss();
						            				}

						            				@Override
						            				public void onSuccess(String t) {
						            					
						            					dialog.dismiss();
						            					
						            					if(t.equals("success"))
						    							{
						            						Toast.makeText(JobActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
						    							}
						    							if(t.equals("fail"))
						    							{
						    								Toast.makeText(JobActivity.this, "收藏失败！", Toast.LENGTH_LONG).show();
						    							}
						    							if(t.equals("exist"))
						    							{
						    								Toast.makeText(JobActivity.this, "此职位已经收藏过了", Toast.LENGTH_LONG).show();
						    							}
						            					
						            				}

						            			});
						          		
								 	}
								 
							}
		    				
		    			});
		    			
		    			// Builds whose Init.version is "etp" hide the job-favorite button.
		    			// INVISIBLE keeps its space in the layout, so the header does not shift.
		    			if(Init.version.equals("etp"))
		    			{
		    				favJob.setVisibility(View.INVISIBLE);
		    			}
		    			
		    			
		    			// Each getJSONObject(0).get call throws JSONException when the array is
		    			// empty or the key is absent, which skips the rest of the page into the
		    			// outer catch. Values are shown through toString, so a JSON null prints as
		    			// the text "null".
		    			title.setText(job.getJSONObject(0).get("title").toString());
		    			date.setText(job.getJSONObject(0).get("riqi").toString());
		    			salary.setText(job.getJSONObject(0).get("salary").toString());
		    			location.setText(job.getJSONObject(0).get("location").toString());
		    			company.setText(job.getJSONObject(0).get("etp").toString());
		    			pay.setText(job.getJSONObject(0).get("pay").toString());
		    			// The picture is loaded from the URL in the "img" field, with the same
		    			// drawable configured for both the loading and the failed state.
		    			QuatezaBitmap pb = QuatezaBitmap.create(JobActivity.this);
    					pb.configLoadingImage(R.drawable.loading);
    					pb.configLoadfailImage(R.drawable.loading);
    					pb.display(img, job.getJSONObject(0).get("img").toString());
		    			
		    			mother.addView(view);
		    			
		    			
		    			View etp = getLayoutInflater().inflate(R.layout.etp_title, null);
		    			TextView name = (TextView)etp.findViewById(R.id.textView1);
		    			final Button fav = (Button)etp.findViewById(R.id.button1);
		    			fav.setVisibility(View.GONE);
		    			// The company favorite button carries the company id in its tag, read back
		    			// by its handler as the etpid parameter of favEtpAdd.do.
		    			fav.setTag(job.getJSONObject(0).get("etpid").toString());
		    			
		    			fav.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								 if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
								 {
								 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
						  				startActivity(intent);
						  				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								 }
								 else
								 {
							   	 final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
							   	 dialog.setMessage("正在加载");
							   	 dialog.show();
							   	 
							   	 QuatezaHttp fh = new QuatezaHttp();
						    		
						    		QuatezaParams params = new QuatezaParams();
						    		params.put("etpid", ""+fav.getTag());
						    		params.put("userid", ""+AppUtils.getUserid());
						    		
						    		String url = Init.ip+"jobService/favEtpAdd.do";
						    		
						      		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

						      				@Override
						      	            public void onFailure(Throwable t, int errorNo, String strMsg) {
						      					dialog.dismiss();
						      				}

						      				@Override
						      				public void onSuccess(String t) {
						      					
						      					dialog.dismiss();
						      					
						      					if(t.equals("success"))
						      					{
						      						Toast.makeText(JobActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
						      					}
						      					if(t.equals("fail"))
						      					{
						      						Toast.makeText(JobActivity.this, "收藏失败！", Toast.LENGTH_LONG).show();
						      					}
						      					if(t.equals("exist"))
						      					{
						      						Toast.makeText(JobActivity.this, "此单位已经收藏过了", Toast.LENGTH_LONG).show();
						      					}
						      					
						      				}

						      			});

								 }
							}
		    		    	 
		    		     });
		    			
		    			
		    			name.setText("单位信息");
		    			fav.setText("收藏单位");
		    			
		    			mother.addView(etp);
		    			
		    			
		    			// Company summary block: the company name, head count with the unit
		    			// appended, and the work dates.
		    			View etp_info = getLayoutInflater().inflate(R.layout.etp_item, null);
		    			TextView name2 = (TextView)etp_info.findViewById(R.id.textView1);
		    			TextView mount2 = (TextView)etp_info.findViewById(R.id.TextView01);
		    			TextView date2 = (TextView)etp_info.findViewById(R.id.TextView03);
		    			TextView time = (TextView)etp_info.findViewById(R.id.TextView02);
		    			name2.setText("单位名称："+job.getJSONObject(0).get("etp").toString());
		    			mount2.setText("招聘人数："+job.getJSONObject(0).get("mount").toString()+"人");
		    			
		    			// The two dates are compared as text. When equal, one date is shown;
		    			// otherwise both are joined with "至", so a start "A" and an end "B" show
		    			// as "工作日期：A至B".
		    			if(job.getJSONObject(0).get("workdate").toString().equals(job.getJSONObject(0).get("workdate2").toString()))
		    			{
		    				date2.setText("工作日期："+job.getJSONObject(0).get("workdate").toString());
		    			}
		    			else
		    			{
		    				date2.setText("工作日期："+job.getJSONObject(0).get("workdate").toString()+"至"+job.getJSONObject(0).get("workdate2").toString());
		    			}
		    			
		    			mother.addView(etp_info);
		    			
		    			
		    			// Three start/end pairs of work times are read. A pair enters the text
		    			// only when its start is neither empty nor the text "null" that a JSON
		    			// null prints as.
		    			String t1 = job.getJSONObject(0).get("worktime1").toString();
						String t2 = job.getJSONObject(0).get("worktime2").toString();
						String t3 = job.getJSONObject(0).get("worktime3").toString();
						String t4 = job.getJSONObject(0).get("worktime4").toString();
						String t5 = job.getJSONObject(0).get("worktime5").toString();
						String t6 = job.getJSONObject(0).get("worktime6").toString();
						
						
						String str = "";
						if(!"null".equals(t1)&&!"".equals(t1)&&t1!=null)
						{
							str += t1+"至"+t2+",";
						}
						if(!"null".equals(t3)&&!"".equals(t3)&&t3!=null)
						{
							str += t3+"至"+t4+",";
						}
						if(!"null".equals(t5)&&!"".equals(t5)&&t5!=null)
						{
							str += t5+"至"+t6+",";
						}
						
						
						// With no pair used, the time row is hidden. Otherwise the last character,
						// always the trailing comma, is cut: t1 "08:00", t2 "12:00", t3 "null", t5
						// "14:00", t6 "18:00" builds "08:00至12:00,14:00至18:00," and shows
						// "08:00至12:00,14:00至18:00".
						if(str.length()==0)
						{
							time.setVisibility(View.GONE);
						}
						else
						{
							time.setText("工作时间："+str.substring(0, str.length()-1).replaceAll(",,", ",").trim());
						}
		    			
		    			// Description block showing the job's "desc" text as sent.
		    			View etp_info2 = getLayoutInflater().inflate(R.layout.etp_item_desc, null);
		    			TextView info = (TextView)etp_info2.findViewById(R.id.info);
		    			info.setText(job.getJSONObject(0).get("desc").toString());
		    			
		    			mother.addView(etp_info2);
		    			
		    			
		    			// Contact block with address, contact person and phone, plus buttons for
		    			// the map and the dialer.
		    			View etp_info3 = getLayoutInflater().inflate(R.layout.etp_item_contact, null);
		    			TextView add = (TextView)etp_info3.findViewById(R.id.textView2);
		    			TextView contact = (TextView)etp_info3.findViewById(R.id.TextView01);
		    			TextView phone = (TextView)etp_info3.findViewById(R.id.TextView02);
		    			Button call = (Button)etp_info3.findViewById(R.id.Button01);
		    			Button navi = (Button)etp_info3.findViewById(R.id.button1);
		    			
		    			
		    			// The listener reads lon and lat from the job array when tapped, not when
		    			// built. If lon parses but lat does not, Init.lon_dest has already been
		    			// overwritten by the time the toast shows.
		    			navi.setOnClickListener(new OnClickListener(){

		    				@Override
		    				public void onClick(View v) {
		    					
		    					// A missing or non-numeric coordinate shows a toast and opens no
		    					// map. Each coordinate is parsed separately. The destination is
		    					// handed over through Init fields, not intent extras.
		    					try
		    		    		{
		    		    			Init.lon_dest = Double.parseDouble(job.getJSONObject(0).get("lon").toString());
		    		    		}
		    		    		catch(Exception ex)
		    		    		{
		    		    			Toast.makeText(JobActivity.this, "该单位没有标注位置", Toast.LENGTH_LONG).show();
		    		    			return;
		    		    		}
		    		    		
		    		    		try
		    		    		{
		    		    			Init.lat_dest = Double.parseDouble(job.getJSONObject(0).get("lat").toString());
		    		    		}
		    		    		catch(Exception ex)
		    		    		{
		    		    			Toast.makeText(JobActivity.this, "该单位没有标注位置", Toast.LENGTH_LONG).show();
		    		    			return;
		    		    		}
		    		
			    					Intent intent = new Intent(JobActivity.this,MapSearch.class);
			    					
			    					startActivity(intent);
		    					
		    				}
		    				
		    			});
		    			
		    			
		    			// ACTION_DIAL opens the dialer with the number filled in but does not
		    			// place the call. An empty phone or the text "null" gives a toast instead,
		    			// and a missing key only prints its stack trace.
		    			call.setOnClickListener(new OnClickListener(){

		    				@Override
		    				public void onClick(View v) {
		    					
		    					try
		    			    	{
		    			    		if(!"".equals(job.getJSONObject(0).get("phone").toString())&&!"null".equals(job.getJSONObject(0).get("phone").toString()))
		    			    		{
		    			    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+job.getJSONObject(0).get("phone").toString()));  
		    			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		    			    startActivity(i);
		    			    		}
		    			    		else
		    			    		{
		    			    			Toast.makeText(JobActivity.this, "该单位没有填写电话", Toast.LENGTH_LONG).show();
		    			    		}
		    			    
		    			    	}
		    			    	catch(Exception ex)
		    			    	{
		    			    		ex.printStackTrace();
		    			    	}
		    					
		    				}
		    				
		    			});
		    			
		    			
		    			// "etp" builds also hide the map and dial buttons, again with INVISIBLE so
		    			// the contact row keeps its layout.
		    			if(Init.version.equals("etp"))
		    			{
		    				navi.setVisibility(View.INVISIBLE);
		    				call.setVisibility(View.INVISIBLE);
		    			}
		    			
		    			
		    			// The labels include fixed spacing so that the three captions line up.
		    			add.setText("地    址："+job.getJSONObject(0).get("addr").toString());
		    			contact.setText("联系人："+job.getJSONObject(0).get("contact").toString());
		    			phone.setText("电    话："+job.getJSONObject(0).get("phone").toString());
		    			
		    			mother.addView(etp_info3);
		    			
		    			
// The signer section is built only for a non-empty sign array. Its unSign button starts GONE and
// is shown later only if a grid slot belongs to the current user.
if(sign.length()!=0)
{
			    			View sign_title = getLayoutInflater().inflate(R.layout.etp_item_sign_title, null);
			    			
			    			
			    			final Button un = (Button)sign_title.findViewById(R.id.Button01);
			    			un.setVisibility(View.GONE);
			    			// Posts unSign.do with user and job id in the query string and no
			    			// params. Success hides the button again, but the signer grid is not
			    			// changed here; the toast says the change shows after a refresh.
			    			un.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
									view.startAnimation(Anim_Alpha);
	  							 
	  							  final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
	  								dialog.setMessage("正在加载");
	  				                dialog.show();
									
									String url = "jobService/unSign.do?userid="+AppUtils.getUserid()+"&jobid="+Init.jobid;
									QuatezaHttp fh = new QuatezaHttp();
									fh.post(Init.ip+url, null,new QuatezaAjaxCallBack<String>() {
										
										@Override
										public void onFailure(Throwable t, int errorNo,String strMsg) {
											dialog.dismiss();
											Toast.makeText(JobActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();

										}

										@Override
										public void onSuccess(String t) {
										
											dialog.dismiss();

											if(t.equals("success"))
											{
												un.setVisibility(View.GONE);
												Toast.makeText(JobActivity.this, "取消报名成功，刷新后可见", Toast.LENGTH_LONG).show();
											}
											else
											{
												Toast.makeText(JobActivity.this, "取消报名失败", Toast.LENGTH_LONG).show();
			    							}
										}

									});
									
								}
								
							});
			    			
			    			// m is the grid container inside the section header. The header is
			    			// added to mother first, and rows are then added to m, so they appear
			    			// inside it.
			    			LinearLayout m = (LinearLayout)sign_title.findViewById(R.id.mother);
			    			mother.addView(sign_title);
			    			
			    			// The row count is the ceiling of the signer count over five: 3
			    			// signers give 1 row, 5 give 1, 7 give 2, 10 give 2 and 11 give 3.
			    			int row = sign.length()<5?1:sign.length()%5==0?sign.length()/5:sign.length()/5+1;
			    			for(int i=0;i<row;i++)
			    			{
			    				// Each row is added to m before it is filled, so a row stays on
			    				// screen even if filling throws into the empty catch below.
			    				View sign_content = getLayoutInflater().inflate(R.layout.etp_item_sign_content, null);
			    				
			    				m.addView(sign_content);
			    				
			    				try
			    				{
			    					final ImageView img1 = (ImageView)sign_content.findViewById(R.id.imageView1);
			    					final ImageView img2 = (ImageView)sign_content.findViewById(R.id.imageView2);
			    					final ImageView img3 = (ImageView)sign_content.findViewById(R.id.imageView3);
			    					final ImageView img4 = (ImageView)sign_content.findViewById(R.id.imageView4);
			    					final ImageView img5 = (ImageView)sign_content.findViewById(R.id.imageView5);
			    					final TextView txt1 = (TextView)sign_content.findViewById(R.id.textView1);
			    					final TextView txt2 =  (TextView)sign_content.findViewById(R.id.textView2);
			    					final TextView txt3 =  (TextView)sign_content.findViewById(R.id.textView3);
			    					final TextView txt4 =  (TextView)sign_content.findViewById(R.id.textView4);
			    					final TextView txt5 =  (TextView)sign_content.findViewById(R.id.textView5);
			    					

			    					// One image loader per row serves all five avatars, with the
			    					// head drawable for both its loading and failed states.
			    					QuatezaBitmap p = QuatezaBitmap.create(JobActivity.this);
									p.configLoadingImage(R.drawable.head);
									p.configLoadfailImage(R.drawable.head);
									
									// a missing slot hides itself and every slot after it in the row
									boolean failed = false;
									try
									{
				    					// Slot k of row i reads signer i*5+k. The image tag
				    					// "userid,name" is what the click handlers below split on
				    					// the comma.
				    					p.display(img1,sign.getJSONObject(i*5+0).get("head").toString());
				    					txt1.setText(name(sign.getJSONObject(i*5+0).get("name").toString()));
				    					img1.setTag(sign.getJSONObject(i*5+0).get("userid").toString()+","+name(sign.getJSONObject(i*5+0).get("name").toString()));
				    					
				    					// Any slot whose user id equals the current user shows the
				    					// unSign button; nothing later in the loop hides it again.
				    					if(sign.getJSONObject(i*5+0).get("userid").toString().equals(AppUtils.getUserid()))
				    					{
				    						un.setVisibility(View.VISIBLE);
				    					}
									}
									catch(Exception err)
									{
										failed = true;
									}
									
									// A failure in slot 1 only replaces its label text with a
									// fixed string; slots 2 to 5 are still tried afterwards.
									if(failed)
									{
										txt1.setText("王王王");
										failed = false;
									}
									
									
									try
									{
				    					p.display(img2,sign.getJSONObject(i*5+1).get("head").toString());
				    					txt2.setText(name(sign.getJSONObject(i*5+1).get("name").toString()));
				    					img2.setTag(sign.getJSONObject(i*5+1).get("userid").toString()+","+name(sign.getJSONObject(i*5+1).get("name").toString()));
				    			
				    					if(sign.getJSONObject(i*5+1).get("userid").toString().equals(AppUtils.getUserid()))
				    					{
				    						un.setVisibility(View.VISIBLE);
				    					}
				    				
									}
									catch(Exception err)
									{
										failed = true;
									}
									
									// Once index i*5+1 is past the end, slots 2 to 5 are all
									// hidden with INVISIBLE, which keeps the row five columns
									// wide. The later tries for slots 3 to 5 then fail too and
									// repeat the hiding.
									if(failed)
									{
										txt2.setText("王王王");
										txt3.setText("王王王");
										txt4.setText("王王王");
										txt5.setText("王王王");
										img2.setVisibility(View.INVISIBLE);
										txt2.setVisibility(View.INVISIBLE);
										img3.setVisibility(View.INVISIBLE);
										txt3.setVisibility(View.INVISIBLE);
										img4.setVisibility(View.INVISIBLE);
										txt4.setVisibility(View.INVISIBLE);
										img5.setVisibility(View.INVISIBLE);
										txt5.setVisibility(View.INVISIBLE);
										failed = false;
									}
									
									
									try
									{
				    					p.display(img3,sign.getJSONObject(i*5+2).get("head").toString());
				    					txt3.setText(name(sign.getJSONObject(i*5+2).get("name").toString()));
				    					img3.setTag(sign.getJSONObject(i*5+2).get("userid").toString()+","+name(sign.getJSONObject(i*5+2).get("name").toString()));
				    			
				    					if(sign.getJSONObject(i*5+2).get("userid").toString().equals(AppUtils.getUserid()))
				    					{
				    						un.setVisibility(View.VISIBLE);
				    					}
				    			
									}
									catch(Exception err)
									{
										failed = true;
									}
									
									// Example: with 7 signers, row i=1 fills indices 5 and 6 into
									// slots 1 and 2; index 7 in slot 3 throws, so slots 3 to 5 are
									// hidden.
									if(failed)
									{
										txt3.setText("王王王");
										txt4.setText("王王王");
										txt5.setText("王王王");
										img3.setVisibility(View.INVISIBLE);
										txt3.setVisibility(View.INVISIBLE);
										img4.setVisibility(View.INVISIBLE);
										txt4.setVisibility(View.INVISIBLE);
										img5.setVisibility(View.INVISIBLE);
										txt5.setVisibility(View.INVISIBLE);
										failed = false;
									}
									
									
									try
									{
				    					p.display(img4,sign.getJSONObject(i*5+3).get("head").toString());
				    					txt4.setText(name(sign.getJSONObject(i*5+3).get("name").toString()));
				    					img4.setTag(sign.getJSONObject(i*5+3).get("userid").toString()+","+name(sign.getJSONObject(i*5+3).get("name").toString()));
				    			
				    					if(sign.getJSONObject(i*5+3).get("userid").toString().equals(AppUtils.getUserid()))
				    					{
				    						un.setVisibility(View.VISIBLE);
				    					}
				    					
									}
									catch(Exception err)
									{
										failed = true;
									}
									
									if(failed)
									{
										txt4.setText("王王王");
										txt5.setText("王王王");
										img4.setVisibility(View.INVISIBLE);
										txt4.setVisibility(View.INVISIBLE);
										img5.setVisibility(View.INVISIBLE);
										txt5.setVisibility(View.INVISIBLE);
										failed = false;
									}
									
									
									try
									{
										p.display(img5,sign.getJSONObject(i*5+4).get("head").toString());
				    					txt5.setText(name(sign.getJSONObject(i*5+4).get("name").toString()));
				    					img5.setTag(sign.getJSONObject(i*5+4).get("userid").toString()+","+name(sign.getJSONObject(i*5+4).get("name").toString()));
				    			
				    					if(sign.getJSONObject(i*5+4).get("userid").toString().equals(AppUtils.getUserid()))
				    					{
				    						un.setVisibility(View.VISIBLE);
				    					}
				    			
									}
									catch(Exception err)
									{
										// Slot 5 is last, so its failure hides only itself.
										txt5.setText("王王王");
										img5.setVisibility(View.INVISIBLE);
										txt5.setVisibility(View.INVISIBLE);
									}
									
									// A logged-out tap opens LoginActivity without a transition.
									// Tapping one's own slot gives a toast; any other slot copies
									// user id and name from the tag into Init.chatid and
									// Init.chatname before ChatActivity starts. The name carries
									// the padding from name(), so a two-character name reaches the
									// chat with spaces around it.
									img1.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
						   					view.startAnimation(Anim_Alpha);
										 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
							  	    		{
							  	    			Intent intent = new Intent(JobActivity.this,LoginActivity.class);
									   		  	startActivity(intent);
											}
							  	    		else
							  	    		{
									   			 if(AppUtils.getUserid().equals(img1.getTag().toString().split(",")[0]))
										   		 {
									   				 Toast.makeText(JobActivity.this, "请不要和自己聊天", Toast.LENGTH_LONG).show();
										   		 }
									   			 else
									   			 {
									   				 Init.chatid = img1.getTag().toString().split(",")[0];
										   			 Init.chatname = img1.getTag().toString().split(",")[1];
										   			 Intent intent = new Intent(JobActivity.this,ChatActivity.class);
										   			 startActivity(intent);
									   			 }
							  	    		}
										}
										
									});
									
									// Slots 2 to 5 repeat the img1 handler, each reading the tag
									// of its own image.
									img2.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
						   					view.startAnimation(Anim_Alpha);
										 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
							  	    		{
										 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
									   			startActivity(intent);
											}
							  	    		else
							  	    		{
							  	    			
								  	    		if(AppUtils.getUserid().equals(img2.getTag().toString().split(",")[0]))
								  	    		{
								  	    			Toast.makeText(JobActivity.this, "请不要和自己聊天", Toast.LENGTH_LONG).show();
								  	    		}
								  	    		else
								  	    		{
										   			 Init.chatid = img2.getTag().toString().split(",")[0];
										   			 Init.chatname = img2.getTag().toString().split(",")[1];
								  				
										   			 Intent intent = new Intent(JobActivity.this,ChatActivity.class);
										   			startActivity(intent);
								  	    		}
							  	    		}
										}
										
									});
									
									img3.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
						   					view.startAnimation(Anim_Alpha);
										 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
							  	    		{
										 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
									   			startActivity(intent);
											}
							  	    		else
							  	    		{
							  	    			
								  	    		if(AppUtils.getUserid().equals(img3.getTag().toString().split(",")[0]))
								  	    		{
								  	    			Toast.makeText(JobActivity.this, "请不要和自己聊天", Toast.LENGTH_LONG).show();
								  	    		}
								  	    		else
								  	    		{
										   			 Init.chatid = img3.getTag().toString().split(",")[0];
										   			 Init.chatname = img3.getTag().toString().split(",")[1];
								  				
										   			 Intent intent = new Intent(JobActivity.this,ChatActivity.class);
										   			startActivity(intent);
								  	    		}
							  	    		}
										}
										
									});
									
									img4.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
						   					view.startAnimation(Anim_Alpha);
										 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
							  	    		{
										 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
									   			startActivity(intent);
											}
							  	    		else
							  	    		{
							  	    			
								  	    		if(AppUtils.getUserid().equals(img4.getTag().toString().split(",")[0]))
								  	    		{
								  	    			Toast.makeText(JobActivity.this, "请不要和自己聊天", Toast.LENGTH_LONG).show();
								  	    		}
								  	    		else
								  	    		{
										   			 Init.chatid = img4.getTag().toString().split(",")[0];
										   			 Init.chatname = img4.getTag().toString().split(",")[1];
								  				
										   			 Intent intent = new Intent(JobActivity.this,ChatActivity.class);
										   			startActivity(intent);
								  	    		}
							  	    		}
										}
										
									});
									
									img5.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
						   					view.startAnimation(Anim_Alpha);
										 	if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
							  	    		{
										 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
									   			startActivity(intent);
											}
							  	    		else
							  	    		{
							  	    			
								  	    		if(AppUtils.getUserid().equals(img5.getTag().toString().split(",")[0]))
								  	    		{
								  	    			Toast.makeText(JobActivity.this, "请不要和自己聊天", Toast.LENGTH_LONG).show();
								  	    		}
								  	    		else
								  	    		{
										   			 Init.chatid = img5.getTag().toString().split(",")[0];
										   			 Init.chatname = img5.getTag().toString().split(",")[1];
								  				
										   			 Intent intent = new Intent(JobActivity.this,ChatActivity.class);
										   			startActivity(intent);
								  	    		}
							  	    		}
											
										}
										
									});
				    					
			    				}
			    				catch(Exception ex)
			    				{
			    					
			    				}
			    				
			    			}
			    			
}
		    			
		    			
		    			// Question section. Its r button opens the composer, tip is a note for
		    			// logged-out users, and roots is the composer panel.
		    			final View remark = getLayoutInflater().inflate(R.layout.etp_title_consult, null);
		    			TextView r_title = (TextView)remark.findViewById(R.id.textView1);
		    			TextView tip = (TextView)remark.findViewById(R.id.textView3);
		    			Button r = (Button)remark.findViewById(R.id.button1);
		    			r_title.setText("求职咨询");
		    			
		    			// "etp" builds hide the button that opens the composer.
		    			if(Init.version.equals("etp"))
		    			{
		    				r.setVisibility(View.INVISIBLE);
		    			}
		    			
		    			
		    			r.setText("我要咨询");
		    			mother.addView(remark);
		    			
		    			
		    			final EditText con1 = (EditText)remark.findViewById(R.id.editText1);
		    			
		    			// Exactly one of r and tip is hidden: logged out hides r, so no composer
		    			// can be opened; logged in hides tip.
		    			if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
		    			{
		    				r.setVisibility(View.INVISIBLE);
		    			}
		    			else
		    			{
		    				tip.setVisibility(View.INVISIBLE);
		    			}
		    			
		    			// The composer starts GONE; r and cancel toggle it, and the checks in both
		    			// handlers keep the animations from restarting on repeated taps.
		    			final RelativeLayout roots = (RelativeLayout)remark.findViewById(R.id.root);
		    			roots.setVisibility(View.GONE);
		    			
		    			
		    			// Opens only while GONE, sliding the panel in with push_bottom_in before
		    			// making it visible.
		    			r.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								if(roots.getVisibility()==View.GONE)
								{
									Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_in);
									roots.startAnimation(Anim_Push);
									roots.setVisibility(View.VISIBLE);
								}
							}
		    				
		    			});
		    			
		    			
		    			final Button consult = (Button)remark.findViewById(R.id.Button01);
		    			
		    			// The send button is also hidden for logged-out users, besides r being
		    			// hidden above.
		    			if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
		    			{
		    				consult.setVisibility(View.INVISIBLE);
		    			}
		    			
		    			Button cancel = (Button)remark.findViewById(R.id.Button02);
		    			// The slide-out starts at once, and a background thread waits 200 ms
		    			// before posting GONE to the UI thread; setting GONE straight away would
		    			// remove the panel before its animation could be seen.
		    			cancel.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								if(roots.getVisibility()==View.VISIBLE)
								{
									Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_out);
									roots.startAnimation(Anim_Push);
									// hide once the slide-out animation has had time to run
									new Thread()
				                    {
				
				                        public void run()
				                        {
				                            try
				                            {
				                               Thread.sleep(200);
				                                runOnUiThread(new Runnable()
				                                {
				                                    @Override
				                                    public void run()
				                                    {
				                                    	roots.setVisibility(View.GONE);
				                                    }
				                                });
				                            }
				                            catch (Exception e)
				                            {
				                                e.printStackTrace();
				                            }
				                        }
				                    }.start();
								}
							}
		    				
		    			});
		    			
		    			// Empty text gives a toast. Otherwise the job id from favJob's tag, the
		    			// user id and the text are posted to remarkService/addRoot.do. On success
		    			// the composer is hidden after the same 200 ms wait, without an animation;
		    			// the typed text stays in the field, and the new question appears only
		    			// after a reload.
		    			consult.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								
								if(con1.getText().toString().equals(""))
								{
									Toast.makeText(JobActivity.this, "请输入咨询内容", 2000).show();
								}
								else
								{
							  		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
									dialog.setMessage("正在加载");
					                dialog.show();
					                
					                QuatezaHttp fh = new QuatezaHttp();
					          		
					          		QuatezaParams params = new QuatezaParams();
					          		params.put("jobid", ""+favJob.getTag());
					          		params.put("userid", ""+AppUtils.getUserid());
					          		params.put("content", ""+con1.getText());
					          		
					          		String url = Init.ip+"remarkService/addRoot.do";
					          		
					            		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

					            				@Override
					            	            public void onFailure(Throwable t, int errorNo, String strMsg) {
					            					dialog.dismiss();
					            				}

					            				@Override
					            				public void onSuccess(String t) {
					            					
					            					dialog.dismiss();
					            					
					            					if(t.equals("success"))
					    							{
					            						new Thread()
										                {
											
										                    public void run()
										                    {
										                        try
										                        {
										                            Thread.sleep(200);
										                            runOnUiThread(new Runnable()
										                            {
										                                @Override
										                                public void run()
										                                {
										                                	roots.setVisibility(View.GONE);
										                                }
										                            });
										                        }
										                        catch (Exception e)
										                        {
										                            e.printStackTrace();
										                        }
										                    }
										                }.start();
					            						
					            						Toast.makeText(JobActivity.this, "咨询成功，刷新后显示！", Toast.LENGTH_LONG).show();
					    							}
					    							else
					    							{
					    								Toast.makeText(JobActivity.this, "咨询失败！", Toast.LENGTH_LONG).show();
					    							}
					            					
					            				}

					            			});
					          		
								}
								
							}
		    				
		    			});
		    			
		    			
		    			// With no remarks at all, a centered gray note takes the place of the
		    			// list.
		    			if(remarks.length()==0)
		    			{
		    				
		    				TextView tv = new TextView(JobActivity.this);
		    				tv.setText("\n沙发位子空缺，快来抢吧\n");
		    				mother.addView(tv);
		    				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_bg_sigle));
		    				tv.setTextColor(getResources().getColor(R.color.transparentgray));
		    				
		    				tv.setGravity(Gravity.CENTER);
		    			}
		    			else
		    			{
		    				
		    				// Cleared first so that the delete lookup in onOtherButtonClick sees
		    				// only the root remarks of this load.
		    				ve.clear();
		    				
		    				// A remark is a root when its pid is empty or the text "null". For
		    				// each root, two more full passes pick its company replies, then its
		    				// user replies, so replies show grouped under their root in that order
		    				// rather than in array order; with 20 remarks and 4 roots that is 160
		    				// inner lookups.
		    				for(int i=0;i<remarks.length();i++)
			    			{
		    					
			    				String pid = remarks.getJSONObject(i).get("pid").toString();
		    					String id = remarks.getJSONObject(i).get("id").toString();
		    					
		    					if("".equals(pid)||"null".equals(pid)||pid==null)
		    					{
		    					
		    						String userid = remarks.getJSONObject(i).get("userid").toString();
					    			String fromname = remarks.getJSONObject(i).get("fromname").toString();
					    			String fromhead = remarks.getJSONObject(i).get("fromhead").toString();
					    			String content = remarks.getJSONObject(i).get("content").toString();
					    			String riqi = remarks.getJSONObject(i).get("riqi").toString();
		    					
		    					
					    			View gen = getLayoutInflater().inflate(R.layout.remark_gen, null);
					    			TextView gen_name = (TextView)gen.findViewById(R.id.textView1);
					    			ImageView gen_img = (ImageView)gen.findViewById(R.id.imageView1);
					    			LinearLayout gen_mother = (LinearLayout)gen.findViewById(R.id.mother);
				    			
					    			gen.setTag(id);
				    			
					    			final RelativeLayout root = (RelativeLayout)gen.findViewById(R.id.relativeLayout1);
				    			
						    			// i counts over the whole array, not over roots, so only a
						    			// root at index 0 gets table_bg_sigle; a first root found
						    			// later gets list_bg_bottom.
						    			if(i==0)
						    			{
						    				root.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_bg_sigle));
						    			}
						    			else
						    			{
						    				root.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_bottom));
						    			}
				    			
				    			
					    			// A new image loader per root, reused below for the avatars of
					    			// that root's user replies.
					    			QuatezaBitmap p = QuatezaBitmap.create(JobActivity.this);
									p.configLoadingImage(R.drawable.head);
									p.configLoadfailImage(R.drawable.head);
				    			
				    			
					    			gen_name.setText(fromname);
					    			p.display(gen_img, fromhead);
					    			mother.addView(gen);
					    			
		    				
					    			// The body of a root remark: its text, date, the huifu label
					    			// and a hidden reply composer h, nested in gen_mother under
					    			// the author row.
					    			final View main = getLayoutInflater().inflate(R.layout.remark_main, null);
					    			TextView main_content = (TextView)main.findViewById(R.id.textView1);
					    			TextView main_riqi = (TextView)main.findViewById(R.id.textView2);
					    			final TextView huifu = (TextView)main.findViewById(R.id.TextView01);
					    			
					    			
					    			final Button ok = (Button)main.findViewById(R.id.Button01);
					    			Button can = (Button)main.findViewById(R.id.button1);
					    			final EditText c1 = (EditText)main.findViewById(R.id.editText1);
					    			
					    			if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
					    			{
					    				huifu.setVisibility(View.INVISIBLE);
					    			}
					    			
					    			
					    			// main's tag is the root author's user id, sent as toid by a
					    			// reply. huifu's tag is the root id, sent as pid and used as
					    			// Init.id for a delete.
					    			main.setTag(userid);
					    			
					    			ve.add(gen);
				    			
					    			
					    			final RelativeLayout h = (RelativeLayout)main.findViewById(R.id.root);
					    			h.setVisibility(View.GONE);
					    			
					    			huifu.setTag(id);
					    			
					    			
					    			// On the current user's own remark the label text is changed,
					    			// and the click handler treats any label without "回复" as a
					    			// delete request.
					    			if(userid.equals(""+AppUtils.getUserid()))
					    			{
					    				huifu.setText("删除");
					    			}
					    			
				    			
					    			main_content.setText(content);
				    			
					    			main_riqi.setText(riqi);
				    			
					    			gen_mother.addView(main);
				    			
				    			
					    			// Empty text gives a toast. Otherwise posts addOther.do with
					    			// job id, toid, pid, user id, text and Init.version, then
					    			// hides the composer after 200 ms on success; the reply
					    			// appears only after a reload.
					    			ok.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											
											if(c1.getText().toString().equals(""))
											{
												Toast.makeText(JobActivity.this, "请输入回复内容", Toast.LENGTH_LONG).show();
											}
											else
											{
										  		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
												dialog.setMessage("正在加载");
								                dialog.show();
								                
								                QuatezaHttp fh = new QuatezaHttp();
								          		
								          		QuatezaParams params = new QuatezaParams();
								          		params.put("jobid", ""+favJob.getTag());
								          		params.put("toid", ""+main.getTag());
								          		params.put("pid", ""+huifu.getTag());
								          		params.put("userid", ""+AppUtils.getUserid());
								          		params.put("content", ""+c1.getText());
								          		params.put("version", Init.version);
								          		
								          		
								          		String url = Init.ip+"remarkService/addOther.do";
								          		
								            		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

								            				@Override
								            	            public void onFailure(Throwable t, int errorNo, String strMsg) {
								            					dialog.dismiss();
								            				}

								            				@Override
								            				public void onSuccess(String t) {
								            					
								            					dialog.dismiss();
								            					
								            					if(t.equals("success"))
								    							{
								            						new Thread()
												                    {
													
														                    public void run()
														                    {
														                        try
														                        {
														                            Thread.sleep(200);
														                            runOnUiThread(new Runnable()
														                            {
														                                @Override
														                                public void run()
														                                {
														                                	h.setVisibility(View.GONE);
														                                }
														                            });
														                        }
														                        catch (Exception e)
														                        {
														                            e.printStackTrace();
														                        }
														                    }
														                }.start();
								            						
								            						Toast.makeText(JobActivity.this, "回复成功，刷新后显示！", Toast.LENGTH_LONG).show();
								    							}
								    							else
								    							{
								    								Toast.makeText(JobActivity.this, "回复失败！", Toast.LENGTH_LONG).show();
								    							}
								            					
								            				}

								            			});
								          		
											}
											
										}
									    	   
									     });
					    			
					    			
					    			// A label containing "回复" opens the composer if it is GONE.
					    			// Any other label sets Init.action to "delete_root" and
					    			// Init.id to the root id before showing the sheet, since
					    			// onOtherButtonClick reads both when the user confirms.
					    			huifu.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											
											if(huifu.getText().toString().contains("回复"))
											{
												if(h.getVisibility()==View.GONE)
												{
													Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_out);
													h.startAnimation(Anim_Push);
													h.setVisibility(View.VISIBLE);
												}
											}
											else
											{
												Init.action = "delete_root";
												Init.id = huifu.getTag()+"";
												
									    		 Vector<String> v2 = new Vector<String>();
									    		 v2.add("您确定要删除吗？");
									    		 v2.add("确定");
									    		 ActionSheet.create(JobActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").firstTitle(true).setOtherButtonTitles(v2).setCancelableOnTouchOutside(true).setListener(JobActivity.this).show();
											}
										}
					    				
					    			});
					    			
					    			
					    			// Closes the root's composer with the same slide-out and 200
					    			// ms delayed GONE as the question composer.
					    			can.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											if(h.getVisibility()==View.VISIBLE)
											{
												Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_out);
												h.startAnimation(Anim_Push);
												new Thread()
							                    {

							                        public void run()
							                        {
							                            try
							                            {
							                               Thread.sleep(200);
							                                runOnUiThread(new Runnable()
							                                {
							                                    @Override
							                                    public void run()
							                                    {
							                                    	h.setVisibility(View.GONE);
							                                    }
							                                });
							                            }
							                            catch (Exception e)
							                            {
							                                e.printStackTrace();
							                            }
							                        }
							                    }.start();
											}
										}
					    				
					    			});
					    			
			    				
			    					// company replies to this root remark
			    					for(int j=0;j<remarks.length();j++)
			    	    			{
				    				
				    					// userid and toid are compared with the text "null", which
				    					// is how a JSON null prints; an empty string does not
				    					// match.
				    					String userid2 = remarks.getJSONObject(j).get("userid").toString();
				    					String toid2 = remarks.getJSONObject(j).get("toid").toString();
				    					String pid2 = remarks.getJSONObject(j).get("pid").toString();
				    					
				    					
				    					// Company replies have both userid and toid null and a pid
				    					// equal to this root's id. They show without avatar or
				    					// reply label, prefixed with "企业回复:".
				    					if("null".equals(userid2)&&"null".equals(toid2)&&id.equals(pid2))
				    					{
				    						
				    						View remark_etp = getLayoutInflater().inflate(R.layout.remark_etp, null);
							    			TextView remark_etp_content = (TextView)remark_etp.findViewById(R.id.textView1);
							    			TextView remark_etp_riqi = (TextView)remark_etp.findViewById(R.id.textView2);
							    			gen_mother.addView(remark_etp);
							    			remark_etp_content.setText("企业回复:"+remarks.getJSONObject(j).get("content").toString());
							    			remark_etp_riqi.setText(remarks.getJSONObject(j).get("riqi").toString());
				    					
				    					}
				    					
			    					}
			    					
			    					
			    					// user replies to this root remark
					    			for(int j=0;j<remarks.length();j++)
			    	    			{
				    				
				    					String userid2 = remarks.getJSONObject(j).get("userid").toString();
				    					String pid2 = remarks.getJSONObject(j).get("pid").toString();
				    					String id2 = remarks.getJSONObject(j).get("id").toString();
				    					
				    					
				    					// Rows with a null userid, which include the company
				    					// replies handled above, are skipped so they don't appear
				    					// twice.
				    					if("null".equals(userid2))
				    					{
				    						continue;
				    					}
				    					
				    					
				    					// Only replies whose pid equals this root's id are drawn.
				    					// The submit handler below sends the root's pid again when
				    					// replying to a reply, so the whole thread stays one flat
				    					// level under the root.
				    					if(id.equals(pid2))
				    					{
				    					
				    						final View gen2 = getLayoutInflater().inflate(R.layout.remark_other, null);
						    			
						    			TextView gen2_name = (TextView)gen2.findViewById(R.id.textView1);
						    			ImageView gen2_img = (ImageView)gen2.findViewById(R.id.imageView1);
						    			final TextView gen2_content = (TextView)gen2.findViewById(R.id.textView2);
						    			TextView gen2_riqi = (TextView)gen2.findViewById(R.id.textView3);
						    			
						    			final TextView gen2_huifu = (TextView)gen2.findViewById(R.id.TextView01);
						    			
						    			Button gen2_cancel = (Button)gen2.findViewById(R.id.Button02);
						    			Button gen2_submit = (Button)gen2.findViewById(R.id.submit);
						    			final EditText gen2_con = (EditText)gen2.findViewById(R.id.editText1);
						    			final RelativeLayout gen2_root = (RelativeLayout)gen2.findViewById(R.id.root);
				    			
						    			// Logged-out users get no reply label on replies either;
						    			// the composer inside each reply starts GONE.
						    			if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
						    			{
						    				gen2_huifu.setVisibility(View.INVISIBLE);
						    			}
				    			
						    			gen2_root.setVisibility(View.GONE);
						    			
						    			gen_mother.addView(gen2);
						    			
				    					
				    					String fromname2 = remarks.getJSONObject(j).get("fromname").toString();
				    					String toname2 = remarks.getJSONObject(j).get("toname").toString();
				    					String fromhead2 = remarks.getJSONObject(j).get("fromhead").toString();
				    					
						    			
						    			gen2_name.setText(fromname2);
						    			p.display(gen2_img, fromhead2);
						    			// The text reads sender, "回复", receiver, then the content,
						    			// so the flat list still shows who answered whom.
						    			gen2_content.setText(fromname2+"回复"+toname2+":"+remarks.getJSONObject(j).get("content").toString());
						    			gen2_riqi.setText(remarks.getJSONObject(j).get("riqi").toString());
				    			
				    			
						    			// Tag example: "12,7,30" means author 12, root 7 and reply
						    			// id 30. The submit handler reads 12 as toid and 7 as pid,
						    			// and a delete uses 30.
						    			gen2.setTag(userid2+","+pid2+","+id2);
						    			ve2.add(gen2);
						    			
						    			// As with roots, the current user's own reply gets a label
						    			// without "回复", which routes its taps to deletion.
						    			if(userid2.equals(""+AppUtils.getUserid()))
						    			{
						    				gen2_huifu.setText("删除");
						    			}
				    			
				    			
						    			// "etp" builds hide the reply label on every user reply,
						    			// so they can neither answer nor delete replies here.
						    			if(Init.version.equals("etp"))
						    			{
						    				gen2_huifu.setVisibility(View.INVISIBLE);
						    			}
				    			
						    			// Same split as for root remarks: "回复" opens the composer,
						    			// anything else sets Init.action "delete_user" and Init.id
						    			// to the third tag field before the sheet opens.
						    			gen2_huifu.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View v) {
												
												if(gen2_huifu.getText().toString().contains("回复"))
												{
													if(gen2_root.getVisibility()==View.GONE)
													{
														Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_out);
														gen2_root.startAnimation(Anim_Push);
														gen2_root.setVisibility(View.VISIBLE);
													}
												}
												else
												{
													
													Init.action = "delete_user";
													Init.id = gen2.getTag().toString().split(",")[2];
													
										    		 Vector<String> v2 = new Vector<String>();
										    		 v2.add("您确定要删除吗？");
										    		 v2.add("确定");
										    		 ActionSheet.create(JobActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").firstTitle(true).setOtherButtonTitles(v2).setCancelableOnTouchOutside(true).setListener(JobActivity.this).show();
													
												}
												
											}
							    				
						    			});
						    			
						    			
						    			// Closes this reply's composer with the slide-out and the
						    			// 200 ms delayed GONE used elsewhere.
						    			gen2_cancel.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View v) {
												if(gen2_root.getVisibility()==View.VISIBLE)
												{
													Animation Anim_Push = AnimationUtils.loadAnimation(JobActivity.this, R.anim.push_bottom_out);
													gen2_root.startAnimation(Anim_Push);
													new Thread()
								                    {

								                        public void run()
								                        {
								                            try
								                            {
								                               Thread.sleep(200);
								                                runOnUiThread(new Runnable()
								                                {
								                                    @Override
								                                    public void run()
								                                    {
								                                    	gen2_root.setVisibility(View.GONE);
								                                    }
								                                });
								                            }
								                            catch (Exception e)
								                            {
								                                e.printStackTrace();
								                            }
								                        }
								                    }.start();
													
												}
											}
							    				
						    			});
						    			
						    			
						    			// Posts to the same addOther.do as a root reply, with toid
						    			// the reply author and pid the root id, both read from
						    			// gen2's tag; unlike the root reply it sends no version
						    			// parameter.
						    			gen2_submit.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View v) {
												if(gen2_con.getText().toString().equals(""))
												{
													Toast.makeText(JobActivity.this, "请输入回复内容", Toast.LENGTH_LONG).show();
												}
												else
												{
										  			
													final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
													dialog.setMessage("正在加载");
									                dialog.show();
									                
									                QuatezaHttp fh = new QuatezaHttp();
									          		
									          		QuatezaParams params = new QuatezaParams();
									          		params.put("jobid", ""+favJob.getTag());
									          		params.put("toid", ""+gen2.getTag().toString().split(",")[0]);
									          		params.put("pid", ""+gen2.getTag().toString().split(",")[1]);
									          		
									          		params.put("userid", ""+AppUtils.getUserid());
									          		params.put("content", ""+gen2_con.getText());
									          		
									          		String url = Init.ip+"remarkService/addOther.do";
									          		
									            		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

									            				@Override
									            	            public void onFailure(Throwable t, int errorNo, String strMsg) {
									            					dialog.dismiss();
									            				}

									            				@Override
									            				public void onSuccess(String t) {
									            					
									            					dialog.dismiss();
									            					
									            					if(t.equals("success"))
									    							{
									            						new Thread()
														                {
															
																                    public void run()
																                    {
																                        try
																                        {
																                            Thread.sleep(200);
																                            runOnUiThread(new Runnable()
																                            {
																                                @Override
																                                public void run()
																                                {
																                                	gen2_root.setVisibility(View.GONE);
																                                }
																                            });
																                        }
																                        catch (Exception e)
																                        {
																                            e.printStackTrace();
																                        }
																                    }
																                }.start();
									            						
									            						Toast.makeText(JobActivity.this, "回复成功，刷新后显示！", Toast.LENGTH_LONG).show();
									    							}
									    							else
									    							{
									    								Toast.makeText(JobActivity.this, "回复失败！", Toast.LENGTH_LONG).show();
									    							}
									            					
									            				}

									            			});
									          		
												}
												
											}
							    				
						    			});
						    			
				    					}
			    	    		
			    	    			}
		    				}
		    				
	    	    		}
		    			
		    		
		    			}
		    			
		    			// Resets mother's own scroll offset to the top after the whole page has
		    			// been rebuilt.
		    			mother.scrollTo(0, 0);
  		    			
  		    		}
  		    		catch(Exception e)
  		    		{
  		    			e.printStackTrace();
  		    			Toast.makeText(JobActivity.this, "数据异常，请联系客服", Toast.LENGTH_LONG).show();
  		    		}

  				}
		    	
	  				});
	}
	
	
	/**
	 * Posts Init.etpid and Init.jobid to userService/getEtpById.do. The reply must be a JSON
	 * object with "etp" and "job" arrays; only etp[0] is shown, and each element of "job" becomes
	 * one row. Failure handling matches action: the loading image turns into a retry button.
	 */
	public void actionEtp(final ImageView img)
	{
		QuatezaHttp fh = new QuatezaHttp();
		
		QuatezaParams params = new QuatezaParams();
		params.put("id",Init.etpid);
		params.put("jobid",Init.jobid);
		
		String url = Init.ip+"userService/getEtpById.do";
		
  		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

  				@Override
  	            public void onFailure(Throwable t, int errorNo, String strMsg) {
  					img.setTag("fail");
					img.setImageResource(R.drawable.loading_big_fail);
  				}

  				@Override
  				public void onSuccess(String t) {
  					if(tabid!=2) return;
  					try
  					{
  						// As in action(), the page is cleared before parsing. Bad data leaves the
  						// tab blank with the same toast as action().
  						mother.removeAllViews();
  						
  						Map map = getMapForJson(t);
  		    			JSONArray etp = new JSONArray(map.get("etp").toString());
  		    			JSONArray job = new JSONArray(map.get("job").toString());
  		    			
  		    			View view2 = getLayoutInflater().inflate(R.layout.etp_info, null);
  		    			
  		    			TextView name = (TextView)view2.findViewById(R.id.textView1);
  		    			TextView addr = (TextView)view2.findViewById(R.id.textView2);
  		    			TextView profile = (TextView)view2.findViewById(R.id.textView3);
  		    			ImageView img2 = (ImageView)view2.findViewById(R.id.imageView1);
  		    			final LinearLayout m = (LinearLayout)view2.findViewById(R.id.mother);
  		    			Button fav = (Button)view2.findViewById(R.id.button1);
  		    			fav.setVisibility(View.GONE);
  		    			
  		    			
  		    			name.setText(etp.getJSONObject(0).get("name").toString());
  		    			addr.setText(etp.getJSONObject(0).get("addr").toString());
  		    			
  		    			// The text "null", which is what a JSON null prints as, gets a fixed
  		    			// message instead; an empty profile shows as empty.
  		    			if("null".equals(etp.getJSONObject(0).get("profile").toString()))
  		    			{
  		    				profile.setText("该企业没有录入企业简介");
  		    			}
  		    			else
  		    			{
  		    				profile.setText(etp.getJSONObject(0).get("profile").toString());
  		    			}
  		    			
  		    			fav.setOnClickListener(new OnClickListener(){

  		  					@Override
  		  					public void onClick(View v) {
  		  						
  		  					 if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN))
  							 {
  							 		Intent intent = new Intent(JobActivity.this,LoginActivity.class);
  					  				startActivity(intent);
  					  				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
  							 }
  							 else
  							 {
  						   	 final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
  						   	 dialog.setMessage("正在加载");
  						   	 dialog.show();
  						   	 
  						   	 QuatezaHttp fh = new QuatezaHttp();
  					    		
  					    		QuatezaParams params = new QuatezaParams();
  					    		params.put("etpid", ""+Init.etpid);
  					    		params.put("userid", ""+AppUtils.getUserid());
  					    		
  					    		String url = Init.ip+"jobService/favEtpAdd.do";
  					    		
  					      		fh.post(url, params, new QuatezaAjaxCallBack<String>() {

  					      				@Override
  					      	            public void onFailure(Throwable t, int errorNo, String strMsg) {
  					      					dialog.dismiss();
  					      				}

  					      				@Override
  					      				public void onSuccess(String t) {
  					      					
  					      					dialog.dismiss();
  					      					
  					      					if(t.equals("success"))
  					      					{
  					      						Toast.makeText(JobActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
  					      					}
  					      					if(t.equals("fail"))
  					      					{
  					      						Toast.makeText(JobActivity.this, "收藏失败！", Toast.LENGTH_LONG).show();
  					      					}
  					      					if(t.equals("exist"))
  					      					{
  					      						Toast.makeText(JobActivity.this, "此单位已经收藏过了", Toast.LENGTH_LONG).show();
  					      					}
  					      					
  					      				}

  					      			});

  							 }
  							
  						}
  							
  		    		     });
  		    			
  		    			
  		    			// The company logo has its own loading and failed drawables, unlike the
  		    			// job pictures.
  		    			QuatezaBitmap pb = QuatezaBitmap.create(JobActivity.this);
  						pb.configLoadingImage(R.drawable.etp_loading);
  						pb.configLoadfailImage(R.drawable.etp_loading_fail);
  						pb.display(img2, etp.getJSONObject(0).get("img").toString());
  		    			
  		    			mother.addView(view2);
  		    			
  		    			
  		    			// With no other jobs, a gray note is put into m, the list container inside
  		    			// the company view.
  		    			if(job.length()==0)
  		    			{
  		    				
  		    				TextView tv = new TextView(JobActivity.this);
  		    				tv.setText("\n没有其它兼职在招聘了\n");
  		    				m.addView(tv);
  		    				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_bottom));
  		    				tv.setTextColor(getResources().getColor(R.color.transparentgray));
  		    				
  		    				tv.setGravity(Gravity.CENTER);
  		    			}
  		    			else
  		    			{
  		    				for(int i=0;i<job.length();i++)
  			    			{
  			    				final View view = getLayoutInflater().inflate(R.layout.job_listitem, null);
  								final TextView title = (TextView)view.findViewById(R.id.title);
  								TextView location = (TextView)view.findViewById(R.id.location);
  								TextView date = (TextView)view.findViewById(R.id.TextView01);
  								TextView salary = (TextView)view.findViewById(R.id.TextView02);
  								TextView company = (TextView)view.findViewById(R.id.TextView03);
  								ImageView img = (ImageView)view.findViewById(R.id.imageView1);
  								
  								title.setText(job.getJSONObject(i).get("title").toString());
  								date.setText(job.getJSONObject(i).get("riqi").toString());
  								salary.setText(job.getJSONObject(i).get("salary").toString());
  								location.setText(job.getJSONObject(i).get("location").toString());
  								company.setText(job.getJSONObject(i).get("etp").toString());
  								
    							// The ids ride on view tags: company id on title, job id on the
    							// row, isfull on full. Only the text "0" hides the full badge; any
    							// other value leaves it shown.
    							title.setTag(job.getJSONObject(i).get("etpid").toString());
    							view.setTag(job.getJSONObject(i).get("id").toString());
    							final TextView full = (TextView)view.findViewById(R.id.textView1);
    							full.setTag(job.getJSONObject(i).get("isfull").toString());
    							if(full.getTag().equals("0")){
    								full.setVisibility(View.GONE);
    							}
    							
    							QuatezaBitmap pb2 = QuatezaBitmap.create(JobActivity.this);
    							pb2.configLoadingImage(R.drawable.loading);
    							pb2.configLoadfailImage(R.drawable.loading);
    							pb2.display(img, job.getJSONObject(i).get("img").toString());
  								
  								m.addView(view);
  								
  								// The tapped job's ids go into Init before a fresh JobActivity
  								// starts; its onCreate then loads that job through action, which
  								// reads Init.jobid. This activity is finished so the back stack
  								// does not fill with one screen per tapped job.
  								view.setOnClickListener(new OnClickListener(){

  				    				@Override
  				    				public void onClick(View v) {
  				    					
  				    					Animation Anim_Alpha = AnimationUtils.loadAnimation(JobActivity.this, R.anim.alpha_action);
  				    					v.startAnimation(Anim_Alpha);
  				    					
  				    					Init.jobid = view.getTag().toString();
  				    					Init.etpid = title.getTag().toString();
  				    					Init.full = full.getTag().toString();
  				    					
  				    					Intent intent = new Intent(JobActivity.this,JobActivity.class);
  				    					
  				    					startActivity(intent);
  				    					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
  				    					
  				    					finish();
  				    				}
  				    				
  				    			});
  			    			}
  		    			}
  		    			
  					}
  					catch(Exception ex)
  					{
  						ex.printStackTrace();
  						Toast.makeText(JobActivity.this, "数据异常，请联系客服", Toast.LENGTH_LONG).show();
  					}
  				
  				}

  			});
}

    
    /**
     * Copies every top-level key of a JSON object into a HashMap, keeping the parsed values
     * (arrays, objects, strings, numbers or JSONObject.NULL) as they are. For text that isn't a
     * JSON object it prints the stack trace and returns null, so callers must handle null.
     */
    public static Map<String,Object> getMapForJson(String jsonStr){
        JSONObject jsonObject;
        try {
           jsonObject = new JSONObject(jsonStr);

           Iterator<String> keyIter= jsonObject.keys();
           String key;
           Object value;
           Map<String, Object> valueMap = new HashMap<String, Object>();
           while(keyIter.hasNext()){
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);

           }
           return valueMap;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
 }
    
    
    /**
     * Pads a name of exactly two characters with two spaces on each side, so "AB" becomes "  AB
     * "; any other length is returned unchanged, and a null argument throws.
     */
    public String name(String n)
    {
    	return n.length()==2?"  "+n+"  ":n;
    }
    


	/**
	 * Closing a sheet does nothing, so Init.action keeps its value until the next sheet sets it
	 * again.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}



	/**
	 * The progress dialog is shown before any check. Init.action, set just before the sheet
	 * opened, picks one of three blocks; within each, index 0 is the question shown as a title and
	 * only index 1, the confirm entry, sends a request.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(JobActivity.this);
		 dialog.setMessage("正在加载");
         dialog.show();
		
		 
		if(Init.action.equals("delete_root"))
		 {
			 if (index == 0) 
			 {
				 
			 } 
			 else if (index == 1) 
			 {
				 
				 // The remark id goes in the query string with no params; both delete blocks call
				 // the same endpoint and differ only in which list of views they search
				 // afterwards.
				 String url = "remarkService/delete.do?id="+Init.id;
				 QuatezaHttp fh = new QuatezaHttp();
				 fh.post(Init.ip+url, null,new QuatezaAjaxCallBack<String>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						dialog.dismiss();
						Toast.makeText(JobActivity.this, "删除失败", 2000).show();

					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();

						if(t.equals("success"))
						{
							// Init.id is read when the reply arrives, not when the request was
							// sent, so a sheet opened in the meantime would change which view gets
							// hidden.
							for(int i=0;i<ve.size();i++)
							{
								View v = ve.get(i);
								if(v.getTag().toString().equals(Init.id))
								{
									v.setVisibility(View.GONE);
								}
							}
							
							Toast.makeText(JobActivity.this, "删除成功", 2000).show();
						}
						else
						{
							Toast.makeText(JobActivity.this, "删除失败", 2000).show();
						}
					}

				});
			 }
		 }
		 
		 
		 if(Init.action.equals("delete_user"))
		 {
			 if (index == 0) 
			 {
				 
			 } 
			 else if (index == 1) 
			 {
				 
				 String url = "remarkService/delete.do?id="+Init.id;
				 QuatezaHttp fh = new QuatezaHttp();
				 fh.post(Init.ip+url, null,new QuatezaAjaxCallBack<String>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						dialog.dismiss();
						Toast.makeText(JobActivity.this,"删除失败", 2000).show();

					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();

						if(t.equals("success"))
						{
							// Compares the reply id, the third field of each "userid,pid,id" tag,
							// with Init.id.
							for(int i=0;i<ve2.size();i++)
							{
								View v = ve2.get(i);
								if(v.getTag().toString().split(",")[2].equals(Init.id))
								{
									v.setVisibility(View.GONE);
								}
							}
							
							Toast.makeText(JobActivity.this, "删除成功", 2000).show();
						}
						else
						{
							Toast.makeText(JobActivity.this, "删除失败", 2000).show();
						}
					}

				});
			 }
		 }
		 
		 
		 if(Init.action.equals("baoming"))
		 {
			 if (index == 0) 
			 {
				 
			 } 
			 else if (index == 1) 
			 {
				 
				 // Sends the user id and Init.jobid in the query string; the signer grid is not
				 // redrawn on success.
				 String url = "signService/add.do?userid="+AppUtils.getUserid()+"&jobid="+Init.jobid;
				 QuatezaHttp fh = new QuatezaHttp();
				 fh.post(Init.ip+url, null,new QuatezaAjaxCallBack<String>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						dialog.dismiss();
						Toast.makeText(JobActivity.this, "报名失败", 2000).show();

					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();

						// Only "success", "fail" and "exist" produce a toast; any other reply just
						// closes the dialog.
						if(t.equals("success"))
						{
							Toast.makeText(JobActivity.this, "报名成功", 2000).show();
						}
						if(t.equals("fail"))
						{
							Toast.makeText(JobActivity.this, "报名失败", 2000).show();
						}
						
						if(t.equals("exist"))
						{
							Toast.makeText(JobActivity.this, "请勿重复报名", 2000).show();
						}
					}

				});
			 }
		 }
		 
	}
    
	
}
