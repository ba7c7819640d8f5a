/*
 * Runs the main screen for company accounts: a bottom bar switches one shared content area,
 * `mother`, between the company's own job posts, a messages view with chat and contact sub-lists,
 * and an account page with settings, theme colours and logo editing. Each tab handler clears
 * `mother` and refills it, mostly from asynchronous POSTs to `Init.ip`, and the callbacks check
 * the static `tabid` so late replies do not draw over a different tab. State is shared through
 * static fields (`ctx`, `mother`, `mother2`, `tabid`, `tabid2`, `me`), through the `Init` globals
 * that pass ids to the screens it opens, and through the `Config` row with id 1 in "job.db", which
 * holds the theme number and login fields. Changing the logo is a chain of calls: an action sheet
 * choice leads to a gallery or camera request, then a crop request, and `onActivityResult` uploads
 * the cropped bitmap. The static helpers dereference `ctx`, so they need `onCreate` to have run
 * first.
 */
package com.quateza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.chat.ChatActivity;
import com.quateza.chat.ContactAdd;
import com.quateza.etp.EtpLocationActivity;
import com.quateza.etp.EtpPhoto;
import com.quateza.etp.EtpProfileActivity;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.job.JobActivity;
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.me.PswUpdateActivity;
import com.quateza.me.SuggestActivity;
import com.quateza.me.Update;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaDB;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.reg.etp.RegStep1Etp;
import com.quateza.ui.ActionSheet;
import com.quateza.ui.HuzAlertDialog;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.ui.ViewFlipperViewHome;
import com.quateza.ui.ViewFlipperViewHomeEtp;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for two different action sheets, one for logging out and one for logo and
 * password options; `Init.action` is set just before each sheet is shown so that
 * `onOtherButtonClick` can tell which one reported the tap.
 */
public class MainEtpActivity extends QuatezaActivity implements ActionSheet.ActionSheetListener{
	/**
	 * 用来标识请求照相功能的activity
	 */
	public static final int PHOTOHRAPH = 1;
	/**
	 * 用来标识请求gallery的activity
	 */
	public static final int PHOTOZOOM = 2;
	/**
	 * 用来标识请求裁剪图片后的activity
	 */
	public static final int PHOTORESOULT = 3;
	/**
	 * Compared with `resultCode` in `onActivityResult`; 0 is the value of
	 * `Activity.RESULT_CANCELED`, so a cancelled gallery, camera or crop screen stops the chain
	 * there.
	 */
	public static final int NONE = 0;
	/**
	 * MIME type used for the gallery pick intent and for the crop intent.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Static number of the tab now showing: 2 is jobs, 3 is messages and 4 is the account page.
	 * `reload` also handles 1 for the home page sections. Tab handlers only rebuild their view
	 * when this differs from their own number, and network callbacks compare against it to drop
	 * stale replies.
	 */
	public static int tabid = 2;
	/**
	 * Selected sub-list on the messages tab: 1 is the chat list and 2 is contacts. `onResume`
	 * reads it to decide which list to rebuild.
	 */
	public static int tabid2 = 1;
	/**
	 * The click values here and on `add` match the names of the handler methods `tab2`, `tab3`,
	 * `tab4` and `add` below.
	 */
	@QuatezaViewInject(click="tab2", id = R.id.tab2)	RelativeLayout tab2;
	@QuatezaViewInject(click="tab3", id = R.id.tab3)	RelativeLayout tab3;
	@QuatezaViewInject(click="tab4", id = R.id.tab4)	RelativeLayout tab4;
	@QuatezaViewInject(id = R.id.txt2)	TextView txt2;
	@QuatezaViewInject(id = R.id.txt3)	TextView txt3;
	@QuatezaViewInject(id = R.id.txt4)	TextView txt4;
	/**
	 * Publish button in the top bar. `tab2` shows it, while `tab3`, `tab4` and the not-logged-in
	 * branch of `loadTab2` hide it.
	 */
	@QuatezaViewInject(click="add", id = R.id.button1)	public Button add;
	/**
	 * Content area that every tab and list loader clears and refills; asynchronous callbacks also
	 * write into it after the request that started them returns.
	 */
	@QuatezaViewInject(id = R.id.mother)	public static LinearLayout mother;
	/**
	 * List container inside the messages layout. In contacts mode child 0 is the search header, so
	 * the filter loops start at index 1; `onResume` reuses it to refresh the active sub-list.
	 */
	public static LinearLayout mother2;
	@QuatezaViewInject(id = R.id.img2)	ImageView img2;
	@QuatezaViewInject(id = R.id.img3)	ImageView img3;
	@QuatezaViewInject(id = R.id.img4)	ImageView img4;
	@QuatezaViewInject(id = R.id.relativeLayout1)	RelativeLayout top;
	/**
	 * Set to 1 while a cropped logo is being uploaded and back to 0 when the upload finishes
	 * either way. `onResume` only refetches the logo while it is 0, so the local bitmap is not
	 * replaced mid-upload.
	 */
	public int flag = 0;
	/**
	 * Last created instance, set in `onCreate`; the static methods use it for inflating, toasts,
	 * starting activities and package lookups.
	 */
	public static MainEtpActivity ctx;
	boolean firstLocation = true;
	public LocationClient mLocationClient = null;
	static View v;
	/**
	 * Holds the most recent contact list that `loadContact` parsed.
	 */
	static JSONArray array;
	Button type;
	Button sort;
	/**
	 * Text label of the current tab, updated on each tab switch.
	 */
	String tab = "企业";
	/**
	 * Inflated account page, kept static so the static `logout` can reset the logo inside it.
	 */
	static View me = null;
	/**
	 * Name label on the account page. Its text also works as the login marker: logout sets it to a
	 * fixed placeholder, and the logout and avatar handlers compare against that same text.
	 */
	TextView name = null;
	/**
	 * Logo view on the account page; the fetched logo URL and the cropped bitmap are both shown
	 * here, and the upload reads its drawable back.
	 */
	ImageView img = null;
	public static Timer timer = new Timer();
	/**
	 * 未读消息
	 */
	public int msgMount = 0;
	/**
	 * 1级列表的消息提示
	 */
	@QuatezaViewInject(id = R.id.textView6)	public TextView msg;
	/**
	 * 双击退出
	 */
	private static long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `setTheme` must come before `setContentView` so the inflated layout and later
		// `R.attr.theme_color` lookups use the saved colour style.
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.main_etp);
		// The unread badge starts hidden and is only cleared again by the messages tab.
		msg.setVisibility(View.INVISIBLE);
		// `ctx` and the reset `tabid` must be set before `loadTab2` and the version check below,
		// whose callbacks read both; `tabid` is static and could still hold a previous instance's
		// tab.
		ctx=this;
		tabid = 2;
		Context context = getApplicationContext();
		// Registers the device for push without an account, then starts the push service
		// explicitly.
		XGPushManager.registerPush(context); 
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		
		// Settings live in a single `Config` row with id 1. Theme values 1 to 6 each select a
		// highlight colour and icon for the jobs tab; any other value keeps the layout defaults.
		QuatezaDB db = QuatezaDB.create(this,"job.db");
		Config c = db.findById(1, Config.class);
		int theme = c.getTheme();
		// The same number-to-colour mapping is repeated for the other tabs, the section lines and
		// the six colour buttons that store it. For example, theme 3 gives rgb(46, 182, 36) and
		// the green icon.
		if(theme==1){
			txt2.setTextColor(Color.rgb(0, 115, 196));
			img2.setImageResource(R.drawable.job_press);
		}
		if(theme==2){
			txt2.setTextColor(Color.rgb(1, 162, 170));
			img2.setImageResource(R.drawable.job_press_cyan);
		}
		if(theme==3){
			txt2.setTextColor(Color.rgb(46, 182, 36));
			img2.setImageResource(R.drawable.job_green);
		}
		if(theme==4){
			txt2.setTextColor(Color.rgb(252, 100, 27));
			img2.setImageResource(R.drawable.job_press_orange);
		}
		if(theme==5){
			txt2.setTextColor(Color.rgb(251, 114, 119));
			img2.setImageResource(R.drawable.job_press_pink);
		}
		if(theme==6){
			txt2.setTextColor(Color.rgb(231, 0, 18));
			img2.setImageResource(R.drawable.home_press_red);
		}
		// Once logged in, the device is registered again under the account's username so pushes
		// can target that account.
		if(!AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
			XGPushManager.registerPush(context,AppUtils.getUsername()); 
		}
		// Puts a loading image in the content area while jobs load. Its tag is the retry state:
		// "loading" while a request runs and "fail" after `loadTab2` reports a network error. A
		// tap only triggers a new request in the "fail" state.
		mother.removeAllViews();
		final ImageView img = new ImageView(ctx);
		img.setTag("loading");
		img.setImageResource(R.drawable.loading_big);
		mother.addView(img);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(img.getTag().toString().equals("fail")){
					img.setTag("loading");
					img.setImageResource(R.drawable.loading_big);
					loadTab2(img);
				}
			}
		});
		loadTab2(img);
		// Version check. The server answers "none" or "url,version,log", with '#' standing for
		// line breaks in the log. For example, "U,2.1,a#b" sets `downloadurl` to "U", `newversion`
		// to "2.1" and `updatelogs` to "a" and "b" on two lines, then opens `Update`. Only the
		// third comma field is kept as the log, so text after any further comma is dropped.
		// Failures and malformed replies are ignored silently at startup.
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("version", getVersion());
		params.put("ver", "etp");
		fh.post(Init.ip+"versionService/getinfo.do",params,new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
			@Override
			public void onSuccess(String t) {
				try {
					if(!t.equals("none")){
						Init.updatelogs = t.split(",")[2].replaceAll("#","\n");
						Init.newversion = t.split(",")[1];
						Init.downloadurl = t.split(",")[0];
						Intent i = new Intent(ctx,Update.class);
						ctx.startActivity(i);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 招聘
	 * @param view
	 */
	public void add(View view) {
		// Fades the pressed view and opens the job publishing screen with a slide-in transition.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Intent i = new Intent(ctx,JobPublicActivity.class);
		ctx.startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 点击搜索按钮
	 * @param view
	 */
	public void search(View view) {
		// Reloads the company's job list through the same placeholder-and-retry steps as
		// `onCreate`.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		mother.removeAllViews();
		final ImageView img = new ImageView(ctx);
		img.setTag("loading");
		img.setImageResource(R.drawable.loading_big);
		mother.addView(img);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(img.getTag().toString().equals("fail")){
					img.setTag("loading");
					img.setImageResource(R.drawable.loading_big);
					loadTab2(img);
				}
			}
		});
		loadTab2(img);
	}
	
	/**
	 * 点击location
	 * @param view
	 */
	public void city(View view) {
		// Opens `CityActivity`; `setCity` is the static entry for writing the chosen name into the
		// top bar.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this, CityActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 职位
	 * @param view
	 */
	public void tab2(View view) {
		// The publish button is shown even when jobs is already the active tab; everything else
		// runs only on an actual switch. The list filter ids in `Init.j`, `Init.s` and `Init.z`,
		// which `setType`, `setSort` and `setZone` fill, are cleared on each switch.
		add.setVisibility(View.VISIBLE);
		if(tabid!=2){
			tab = "兼职";
			tabid = 2;
			Init.j = "";
			Init.s = "";
			Init.z = "";
			QuatezaDB db = QuatezaDB.create(this,"job.db");
			Config c = db.findById(1, Config.class);
			int theme = c.getTheme();
			if(theme==1){
				txt2.setTextColor(Color.rgb(0, 115, 196));
				img2.setImageResource(R.drawable.job_press);
			}
			if(theme==2){
				txt2.setTextColor(Color.rgb(1, 162, 170));
				img2.setImageResource(R.drawable.job_press_cyan);
			}
			if(theme==3){
				txt2.setTextColor(Color.rgb(46, 182, 36));
				img2.setImageResource(R.drawable.job_green);
			}
			if(theme==4){
				txt2.setTextColor(Color.rgb(252, 100, 27));
				img2.setImageResource(R.drawable.job_press_orange);
			}
			if(theme==5){
				txt2.setTextColor(Color.rgb(251, 114, 119));
				img2.setImageResource(R.drawable.job_press_pink);
			}
			if(theme==6){
				txt2.setTextColor(Color.rgb(231, 0, 18));
				img2.setImageResource(R.drawable.home_press_red);
			}
			// Returns the message and account tab icons and labels to their unselected look.
			img3.setImageResource(R.drawable.message_nor);
			img4.setImageResource(R.drawable.me_nor);
			txt3.setTextColor(getResources().getColor(R.color.transparentgray));
			txt4.setTextColor(getResources().getColor(R.color.transparentgray));
			mother.removeAllViews();
			final ImageView img = new ImageView(ctx);
			img.setTag("loading");
			img.setImageResource(R.drawable.loading_big);
			mother.addView(img);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(img.getTag().toString().equals("fail")){
						img.setTag("loading");
						img.setImageResource(R.drawable.loading_big);
						loadTab2(img);
					}
				}
			});
			loadTab2(img);
			
		}
	}
	
	/**
	 * 加载职位
	 * @param img 
	 */
	public void loadTab2(final ImageView img) {
		// Without a login the placeholder is replaced by a login and register prompt and the
		// publish button is hidden. Otherwise the company's own posts are requested by user id,
		// and the callback replaces the placeholder.
		if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
			mother.removeAllViews();
			add.setVisibility(View.INVISIBLE);
			View view = getLayoutInflater().inflate(R.layout.etploginitem, null);
			Button login = (Button) view.findViewById(R.id.button1);
			Button reg = (Button) view.findViewById(R.id.Button01);
			login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			reg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MainEtpActivity.this, RegStep1Etp.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			mother.addView(view);
		}else{
			QuatezaHttp fh = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("userid", AppUtils.getUserid());
			fh.post(Init.ip+"jobService/getJobsByEtp.do",params,new QuatezaAjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Turns the placeholder into the failure image and arms it for a tap-to-retry.
					img.setTag("fail");
					img.setImageResource(R.drawable.loading_big_fail);
				}
				@Override
				public void onSuccess(String t) {
					// Drops the reply if the user has switched tabs meanwhile; without this check
					// the job rows would be drawn over the other tab's content.
					if(tabid!=2) return;
					try {
						// Clears the placeholder first, so an empty JSON array leaves the area
						// blank.
						mother.removeAllViews();
						JSONArray array = new JSONArray(t);
						for(int i=0;i<array.length();i++){
							final View view = getLayoutInflater().inflate(R.layout.job_listitem, null);
							final TextView title = (TextView) view.findViewById(R.id.title);
							TextView location = (TextView) view.findViewById(R.id.location);
							TextView date = (TextView) view.findViewById(R.id.TextView01);
							TextView salary = (TextView) view.findViewById(R.id.TextView02);
							TextView company = (TextView) view.findViewById(R.id.TextView03);
							TextView scan = (TextView) view.findViewById(R.id.TextView04);
							ImageView img = (ImageView) view.findViewById(R.id.imageView1);
							final TextView full = (TextView) view.findViewById(R.id.textView1);
							scan.setText("浏览"+array.getJSONObject(i).get("scan").toString()+"次");
							// An "isfull" value of "0" hides the row's full badge; any other value
							// keeps it shown.
							if(array.getJSONObject(i).get("isfull").toString().equals("0")){
								full.setVisibility(View.GONE);
							}
							title.setText(array.getJSONObject(i).get("title").toString());
							date.setText(array.getJSONObject(i).get("riqi").toString());
							salary.setText(array.getJSONObject(i).get("salary").toString());
							location.setText(array.getJSONObject(i).get("location").toString());
							company.setText(array.getJSONObject(i).get("etp").toString());
							// Tags carry ids to the click handler: the title holds the company id,
							// the row holds the job id and the badge holds "isfull". A tap copies
							// them into `Init.etpid`, `Init.jobid` and `Init.full` for
							// `JobActivity`.
							title.setTag(array.getJSONObject(i).get("etpid").toString());
							view.setTag(array.getJSONObject(i).get("id").toString());
							full.setTag(array.getJSONObject(i).get("isfull").toString());
							QuatezaBitmap pb = QuatezaBitmap.create(MainEtpActivity.this);
							pb.configLoadingImage(R.drawable.loading);
							pb.configLoadfailImage(R.drawable.loading);
							// Logo loads asynchronously, with the same loading drawable used while
							// waiting and on failure.
							pb.display(img, array.getJSONObject(i).get("img").toString());
							mother.addView(view);
							view.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
									v.startAnimation(Anim_Alpha);
									Init.jobid = view.getTag().toString();
									Init.etpid = title.getTag().toString();
									Init.full = full.getTag().toString();
									Intent intent = new Intent(MainEtpActivity.this, JobActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});
						}
					} catch (Exception e) {
						// A missing key or non-JSON reply ends the loop here; rows added before
						// the bad entry stay on screen.
						Toast.makeText(MainEtpActivity.this, "数据异常，请联系客服", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
	}
	
	/**
	 * 消息
	 * @param view
	 */
	public void tab3(View view) {
		// Hides the publish button and clears the unread counter and badge before the login check,
		// so they are reset even when the login screen opens instead.
		add.setVisibility(View.INVISIBLE);
		msgMount = 0;
		msg.setVisibility(View.INVISIBLE);
		if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			// On the first switch to messages, inflates the two sub-tab layout, wires both sub-tab
			// buttons and starts in chat-list mode. Repeat taps on this tab do nothing.
			if(tabid!=3){
				Init.mount = 0;
				tab = "消息";
				tabid = 3;
				QuatezaDB db = QuatezaDB.create(this,"job.db");
				Config c = db.findById(1, Config.class);
				int theme = c.getTheme();
				if(theme==1){
					txt3.setTextColor(Color.rgb(0, 115, 196));
					img3.setImageResource(R.drawable.message_press);
				}
				if(theme==2){
					txt3.setTextColor(Color.rgb(1, 162, 170));
					img3.setImageResource(R.drawable.message_press_cyan);
				}
				if(theme==3){
					txt3.setTextColor(Color.rgb(46, 182, 36));
					img3.setImageResource(R.drawable.message_green);
				}
				if(theme==4){
					txt3.setTextColor(Color.rgb(252, 100, 27));
					img3.setImageResource(R.drawable.message_press_orange);
				}
				if(theme==5){
					txt3.setTextColor(Color.rgb(251, 114, 119));
					img3.setImageResource(R.drawable.message_press_pink);
				}
				if(theme==6){
					txt3.setTextColor(Color.rgb(231, 0, 18));
					img3.setImageResource(R.drawable.message_press_red);
				}
				img2.setImageResource(R.drawable.job_nor);
				img4.setImageResource(R.drawable.me_nor);
				txt2.setTextColor(getResources().getColor(R.color.transparentgray));
				txt4.setTextColor(getResources().getColor(R.color.transparentgray));
				mother.removeAllViews();
				View vvv = getLayoutInflater().inflate(R.layout.msg, null);
				mother.addView(vvv);
				final Button on = (Button) vvv.findViewById(R.id.button1);
				final Button contact = (Button) vvv.findViewById(R.id.Button01);
				final TextView on_txt = (TextView) vvv.findViewById(R.id.textView2);
				final TextView contact_txt = (TextView) vvv.findViewById(R.id.TextView01);
				// `mother2` must point at this layout's list before the sub-tab handlers or
				// `loadChatList` run, because they all write into it.
				mother2 = (LinearLayout) vvv.findViewById(R.id.mother);
				on.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Init.mount = 0;
						// Resolves `theme_color` from the current theme, so the selected sub-tab's
						// underline and text follow the colour last passed to `setTheme`.
						TypedValue typedValue = new TypedValue();
						MainEtpActivity.this.getTheme().resolveAttribute(R.attr.theme_color, typedValue, true);
						on_txt.setBackgroundColor(typedValue.data);
						on.setTextColor(typedValue.data);
						tabid2 = 1;
						msgMount = 0;
						msg.setVisibility(View.INVISIBLE);
						contact.setTextColor(getResources().getColor(R.color.transparentgray));
						contact_txt.setBackgroundColor(getResources().getColor(R.color.white));
						loadChatList(mother2);
					}
				});
				contact.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TypedValue typedValue = new TypedValue();
						MainEtpActivity.this.getTheme().resolveAttribute(R.attr.theme_color, typedValue, true);
						contact_txt.setBackgroundColor(typedValue.data);
						contact.setTextColor(typedValue.data);
						tabid2 = 2;
						on.setTextColor(getResources().getColor(R.color.transparentgray));
						on_txt.setBackgroundColor(getResources().getColor(R.color.white));
						// Contacts mode puts the search header at index 0. `loadContact` appends
						// the rows after it without clearing, which is why the header is added
						// first.
						mother2.removeAllViews();
						View contact_top = getLayoutInflater().inflate(R.layout.contact_top, null);
						mother2.addView(contact_top);
						Button add = (Button) contact_top.findViewById(R.id.button1);
						add.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
								v.startAnimation(Anim_Alpha);
								Intent intent = new Intent(ctx, ContactAdd.class);
								ctx.startActivity(intent);
								ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
						final EditText search = (EditText) contact_top.findViewById(R.id.editText1);
						// Filters rows on every keystroke, skipping the header at index 0. Empty
						// text shows every row; otherwise a row stays visible only when its name
						// contains the text as a case-sensitive substring, so "ab" keeps "cabin"
						// but hides "Abc". Rows that arrive after typing stay visible whatever the
						// query.
						search.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if(search.getText().toString().equals("")){
									for(int i=1;i<mother2.getChildCount();i++){
										View v = mother2.getChildAt(i);
										v.setVisibility(View.VISIBLE);
									}
								}else{
									for(int i=1;i<mother2.getChildCount();i++){
										View v = mother2.getChildAt(i);
										TextView name = (TextView) v.findViewById(R.id.textView1);
										if(name.getText().toString().contains(search.getText().toString())){
											v.setVisibility(View.VISIBLE);
										}else{
											v.setVisibility(View.GONE);
										}
									}
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
							public void afterTextChanged(Editable s) {
							}
						});
						loadContact(mother2);
					}
				});
				mother2 = (LinearLayout) vvv.findViewById(R.id.mother);
				// The messages tab always opens on the chat list.
				loadChatList(mother2);
			}
		}
	}
	
	
	/**
	 * 加载消息列表
	 * @param mother 
	 */
	public static void loadChatList(final LinearLayout mother) {
		// Static so `onResume` and the sub-tab handler can share it; toasts and inflation go
		// through `ctx`. The list is cleared only on a successful reply, so old rows stay after a
		// failure.
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		fh.post(Init.ip+"chatService/getListInfoById.do",params,new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ctx, "聊天列表获取失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(String t) {
				mother.removeAllViews();
				System.out.println("json:"+t);
				try {
					JSONArray array = new JSONArray(t);
					for(int i=0;i<array.length();i++){
						View v = ctx.getLayoutInflater().inflate(R.layout.chatlistitem,null);
						ImageView head = (ImageView) v.findViewById(R.id.imageView1);
						TextView name = (TextView) v.findViewById(R.id.textView1);
						TextView date = (TextView) v.findViewById(R.id.textView2);
						TextView content = (TextView) v.findViewById(R.id.TextView01);
						mother.addView(v);
						String fromuserid = array.getJSONObject(i).get("fromuserid").toString();
						String touserid = array.getJSONObject(i).get("touserid").toString();
						String fromname = array.getJSONObject(i).get("fromname").toString();
						String toname = array.getJSONObject(i).get("toname").toString();
						String fromhead = array.getJSONObject(i).get("fromhead").toString();
						String tohead = array.getJSONObject(i).get("tohead").toString();
						String riqi = array.getJSONObject(i).get("riqi").toString();
						String msg = array.getJSONObject(i).get("msg").toString();
						// Messages starting with "QuatezaIMG" are shown as an image placeholder
						// instead of their raw text.
						if(msg.startsWith("QuatezaIMG")){
							content.setText("[图片]");
						}else{
							content.setText(msg);
						}
						// Each row shows the other party of the latest message: the recipient when
						// the current user sent it, otherwise the sender. The row tag stores
						// "id,name" for the click handler.
						if(AppUtils.getUserid().equals(fromuserid)){
							name.setText(toname);
							QuatezaBitmap pb = QuatezaBitmap.create(ctx);
							pb.configLoadfailImage(R.drawable.head);
							pb.configLoadingImage(R.drawable.head);
							pb.display(head, tohead);
							v.setTag(touserid+","+toname);
						}else{
							name.setText(fromname);
							QuatezaBitmap pb = QuatezaBitmap.create(ctx);
							pb.configLoadfailImage(R.drawable.head);
							pb.configLoadingImage(R.drawable.head);
							pb.display(head, fromhead);
							v.setTag(fromuserid+","+fromname);
						}
						// `riqi` is read as "YYYY-MM-DD hh:mm...". When it starts with today's
						// date, characters 11 to 16 give "hh:mm"; otherwise characters 0 to 11
						// give the date. A value shorter than 16 characters throws, and the catch
						// below reports the list as failed.
						Date d = new Date();
						SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
						if(riqi.startsWith(f.format(d))){
							date.setText(riqi.subSequence(11, 16).toString().trim());
						}else{
							date.setText(riqi.subSequence(0, 11).toString().trim());
						}
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
								v.startAnimation(Anim_Alpha);
								// Splits the row tag on commas, so a name is cut at its first
								// comma; the id and name go to `Init` for `ChatActivity`.
								Init.chatid = v.getTag().toString().split(",")[0];
								Init.chatname = v.getTag().toString().split(",")[1];
								Intent intent = new Intent(ctx, ChatActivity.class);
								ctx.startActivity(intent);
								ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
					}
				} catch (Exception e) {
					Toast.makeText(ctx, "聊天列表获取失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * 加载通讯录
	 * @param mother 
	 */
	public static  void loadContact(final LinearLayout mother) {
		// Appends contact rows to `mother` without clearing it; callers first clear it and add the
		// search header. The parsed array is kept in the static `array` field.
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		fh.post(Init.ip+"userService/getContact.do",params,new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ctx, "通讯录获取失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(String t) {
				System.out.println("json:"+t);
				try {
					array = new JSONArray(t);
					for(int i=0;i<array.length();i++){
						View v = ctx.getLayoutInflater().inflate(R.layout.contactlistitem,null);
						ImageView head = (ImageView) v.findViewById(R.id.imageView1);
						TextView name = (TextView) v.findViewById(R.id.textView1);
						TextView subtitle = (TextView) v.findViewById(R.id.TextView01);
						mother.addView(v);
						String contactid = array.getJSONObject(i).get("contactid").toString();
						String img = array.getJSONObject(i).get("head").toString();
						String u = array.getJSONObject(i).get("name").toString();
						String p = array.getJSONObject(i).get("profile").toString();
						// The profile line falls back to a placeholder when the server sends JSON
						// null, which `toString` renders as "null", or an empty string.
						if(p.equals("null") || p.equals("")){
							subtitle.setText("暂无简介");
						}else{
							subtitle.setText(p);
						}
						name.setText(u);
						v.setTag(contactid+","+u);
						QuatezaBitmap pb = QuatezaBitmap.create(ctx);
						pb.configLoadingImage(R.drawable.head);
						pb.configLoadfailImage(R.drawable.head);
						pb.display(head, img);
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
								v.startAnimation(Anim_Alpha);
								Init.chatid = v.getTag().toString().split(",")[0];
								Init.chatname = v.getTag().toString().split(",")[1];
								Intent intent = new Intent(ctx, ChatActivity.class);
								ctx.startActivity(intent);
								ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
					}
				} catch (Exception e) {
					Toast.makeText(ctx, "聊天列表获取失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 点击我，设置界面
	 * @param view
	 */
	public void tab4(View view) {
		// On a switch to the account page, inflates the layout and keeps it, its name label and
		// its logo in fields so that `onResume`, `logout` and `onOtherButtonClick` can update them
		// later.
		add.setVisibility(View.INVISIBLE);
		if(tabid!=4){
			tab = "我";
			tabid = 4;
			img2.setImageResource(R.drawable.job_nor);
			img3.setImageResource(R.drawable.message_nor);
			txt2.setTextColor(getResources().getColor(R.color.transparentgray));
			txt3.setTextColor(getResources().getColor(R.color.transparentgray));
			mother.removeAllViews();
			me = getLayoutInflater().inflate(R.layout.me_etp, null);
			name = (TextView) me.findViewById(R.id.textView1);
			img = (ImageView) me.findViewById(R.id.imageView1);
			QuatezaDB db = QuatezaDB.create(this,"job.db");
			Config c = db.findById(1, Config.class);
			int theme = c.getTheme();
			if(theme==1){
				txt4.setTextColor(Color.rgb(0, 115, 196));
				img4.setImageResource(R.drawable.me_press);
			}
			if(theme==2){
				txt4.setTextColor(Color.rgb(1, 162, 170));
				img4.setImageResource(R.drawable.me_press_cyan);
			}
			if(theme==3){
				txt4.setTextColor(Color.rgb(46, 182, 36));
				img4.setImageResource(R.drawable.me_press_green);
			}
			if(theme==4){
				txt4.setTextColor(Color.rgb(252, 100, 27));
				img4.setImageResource(R.drawable.me_press_orange);
			}
			if(theme==5){
				txt4.setTextColor(Color.rgb(251, 114, 119));
				img4.setImageResource(R.drawable.me_press_pink);
			}
			if(theme==6){
				txt4.setTextColor(Color.rgb(231, 0, 18));
				img4.setImageResource(R.drawable.me_press_red);
			}
			// The feedback, location, profile and photo entries each open the login screen instead
			// when nobody is logged in.
			RelativeLayout suggest = (RelativeLayout) me.findViewById(R.id.suggest);
			suggest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
						Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Intent intent = new Intent(MainEtpActivity.this, SuggestActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			RelativeLayout location = (RelativeLayout) me.findViewById(R.id.location);
			location.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
						Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Intent intent = new Intent(MainEtpActivity.this, EtpLocationActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			RelativeLayout profile = (RelativeLayout) me.findViewById(R.id.profile);
			profile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
						Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Intent intent = new Intent(MainEtpActivity.this, EtpProfileActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			RelativeLayout photo = (RelativeLayout) me.findViewById(R.id.photo);
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
						Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Intent intent = new Intent(MainEtpActivity.this, EtpPhoto.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			RelativeLayout update = (RelativeLayout) me.findViewById(R.id.update);
			// Manual update check, using the same reply format as the check in `onCreate`; here
			// "none", failures and parse errors are each reported with a toast.
			update.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					QuatezaHttp fh = new QuatezaHttp();
					QuatezaParams params = new QuatezaParams();
					params.put("version", getVersion());
					params.put("ver", "etp");
					fh.post(Init.ip+"versionService/getinfo.do",params,new QuatezaAjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Toast.makeText(MainEtpActivity.this, "网络连接失败，请重试", 2000).show();
						}
						@Override
						public void onSuccess(String t) {
							try {
								if(t.equals("none")){
									Toast.makeText(MainEtpActivity.this, "已经是最新版", 2000).show();
								}else{
									Init.updatelogs = t.split(",")[2].replaceAll("#","\n");
									Init.newversion = t.split(",")[1];
									Init.downloadurl = t.split(",")[0];
									Intent i = new Intent(ctx,Update.class);
									ctx.startActivity(i);
								}
							} catch (Exception e) {
								Toast.makeText(MainEtpActivity.this, "数据异常，请联系客服", 2000).show();
							}
						}
					});
				}
			});
			//蓝色
			Button blue = (Button) me.findViewById(R.id.blue);
			// Each colour button stores its style in `Init.theme`, recolours the top bar and the
			// account tab at once, calls `setTheme` so later `theme_color` lookups change, and
			// saves its number (blue 1 through red 6) into `Config`, where `onCreate` and the
			// loaders read it. Views already drawn keep their old colours except the ones
			// recoloured here.
			blue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Blue;
					top.setBackgroundColor(Color.rgb(0, 115, 196));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press));
					txt4.setTextColor(Color.rgb(0, 115, 196));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(1);
					db.update(c);
				}
			});
			//青色
			Button cyan = (Button) me.findViewById(R.id.cyan);
			// Same steps as blue, saving theme 2.
			cyan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Cyan;
					top.setBackgroundColor(Color.rgb(1, 162, 170));
					txt4.setTextColor(Color.rgb(1, 162, 170));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press_cyan));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(2);
					db.update(c);
				}
			});
			//绿色
			Button green = (Button) me.findViewById(R.id.green);
			// Same steps as blue, saving theme 3.
			green.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Green;
					top.setBackgroundColor(Color.rgb(46, 182, 36));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press_green));
					txt4.setTextColor(Color.rgb(46, 182, 36));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(3);
					db.update(c);
				}
			});
			
			//橙色
			Button orange = (Button) me.findViewById(R.id.orange);
			// Same steps as blue, saving theme 4.
			orange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Orange;
					top.setBackgroundColor(Color.rgb(252, 100, 27));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press_orange));
					txt4.setTextColor(Color.rgb(252, 100, 27));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(4);
					db.update(c);
				}
			});
			//粉色
			Button pink = (Button) me.findViewById(R.id.pink);
			// Same steps as blue, saving theme 5.
			pink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Pink;
					top.setBackgroundColor(Color.rgb(251, 114, 119));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press_pink));
					txt4.setTextColor(Color.rgb(251, 114, 119));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(5);
					db.update(c);
				}
			});
			//红色
			Button red = (Button) me.findViewById(R.id.red);
			// Same steps as blue, saving theme 6.
			red.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.theme = R.style.Quateza_Theme_Red;
					top.setBackgroundColor(Color.rgb(231, 0, 18));
					img4.setImageDrawable(getResources().getDrawable(R.drawable.me_press_red));
					txt4.setTextColor(Color.rgb(231, 0, 18));
					setTheme(Init.theme);
					QuatezaDB db = QuatezaDB.create(MainEtpActivity.this,"job.db");
					Config c = db.findById(1, Config.class);
					c.setTheme(6);
					db.update(c);
				}
			});
			mother.addView(me);

			// Asks for confirmation through an action sheet with `firstTitle(true)`, so item 0 is
			// the question and item 1 is the confirm button that `onOtherButtonClick` acts on.
			RelativeLayout logout = (RelativeLayout) me.findViewById(R.id.logout);
			logout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(name.getText().toString().equals("点击头像登录")){
						Toast.makeText(MainEtpActivity.this, "您尚未登录", 2000).show();
					}else{
						Init.action = "logout";
						Vector<String> c = new Vector<String>();
						c.add("您确定要注销登录吗？");
						c.add("确定");
						ActionSheet.create(MainEtpActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").firstTitle(true).setOtherButtonTitles(c).setCancelableOnTouchOutside(true).setListener(ctx).show();
					}
				}
			});
			
			// A logged-in tap opens the logo sheet, whose indices 0, 1 and 2 map to gallery,
			// camera and password change in `onOtherButtonClick`.
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					if(name.getText().toString().equals("点击头像登录")){
						Intent intent = new Intent(MainEtpActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Init.action = "info";
						Vector<String> c = new Vector<String>();
						c.add("修改企业Logo（相册）");
						c.add("修改企业Logo（相机）");
						c.add("修改登录密码");
						ActionSheet.create(MainEtpActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").firstTitle(false).setOtherButtonTitles(c).setCancelableOnTouchOutside(true).setListener(ctx).show();
					}
				}
			});
			// The reply body is used directly as the logo image URL; the user id is sent in the
			// query string with no POST params.
			if(!AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
				name.setText(AppUtils.getName());
				String url = "userService/getHead.do?userid="+AppUtils.getUserid();
				QuatezaHttp fh = new QuatezaHttp();
				fh.post(Init.ip+url,null,new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(MainEtpActivity.this, "获取头像失败", 2000).show();
					}
					@Override
					public void onSuccess(String t) {
						System.out.println("jsonnn:"+t);
						try {
							QuatezaBitmap pb = QuatezaBitmap.create(MainEtpActivity.this);
							pb.configLoadingImage(R.drawable.head);
							pb.configLoadfailImage(R.drawable.head);
							pb.display(MainEtpActivity.this.img, t);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	
	
	
	
	/**
	 * 加载首页活动
	 */
	public void load_Home_Top_Ads() {
		// Adds the banner section with its image flipper; the previous and next buttons call
		// static methods on the flipper class. It is only called from `reload` when `tabid` is 1.
		try {
			View home_top_ads = getLayoutInflater().inflate(R.layout.home_top_ads, null);
			Button pre = (Button) home_top_ads.findViewById(R.id.button1);
			Button next = (Button) home_top_ads.findViewById(R.id.button2);
			RelativeLayout mother2 = (RelativeLayout) home_top_ads.findViewById(R.id.mother);
			mother2.addView(new ViewFlipperViewHomeEtp(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mother.addView(home_top_ads);
			pre.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					ViewFlipperViewHomeEtp.setPre();
				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					ViewFlipperViewHomeEtp.setNext();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 加载热门职位
	 */
	public void loadHotJobs() {
		// Draws the hot-jobs section from `Init.HotJobs`, which `reload` fills; the field must be
		// non-null, since its length is read outside the try. With no entries, not even the
		// heading is added.
		int length = Init.HotJobs.length();
		try {
			if(length!=0){
				View titles = getLayoutInflater().inflate(R.layout.hot_job_title, null);
				final LinearLayout line = (LinearLayout) titles.findViewById(R.id.line);
				mother.addView(titles);
				QuatezaDB db = QuatezaDB.create(this,"job.db");
				Config c = db.findById(1, Config.class);
				int theme = c.getTheme();
				// Colours the section's heading line with the saved theme colour.
				if(theme==1){
					line.setBackgroundColor(Color.rgb(0, 115, 196));
				}
				if(theme==2){
					line.setBackgroundColor(Color.rgb(1, 162, 170));
				}
				if(theme==3){
					line.setBackgroundColor(Color.rgb(46, 182, 36));
				}
				if(theme==4){
					line.setBackgroundColor(Color.rgb(252, 100, 27));
				}
				if(theme==5){
					line.setBackgroundColor(Color.rgb(251, 114, 119));
				}
				if(theme==6){
					line.setBackgroundColor(Color.rgb(231, 0, 18));
				}
				for(int i=0;i<Init.HotJobs.length();i++){
					final View view = getLayoutInflater().inflate(R.layout.job_listitem, null);
					final TextView title = (TextView) view.findViewById(R.id.title);
					TextView location = (TextView) view.findViewById(R.id.location);
					final TextView date = (TextView) view.findViewById(R.id.TextView01);
					TextView salary = (TextView) view.findViewById(R.id.TextView02);
					TextView company = (TextView) view.findViewById(R.id.TextView03);
					ImageView img = (ImageView) view.findViewById(R.id.imageView1);
					title.setText(Init.HotJobs.getJSONObject(i).get("title").toString());
					date.setText(Init.HotJobs.getJSONObject(i).get("riqi").toString());
					salary.setText(Init.HotJobs.getJSONObject(i).get("salary").toString());
					location.setText(Init.HotJobs.getJSONObject(i).get("location").toString());
					company.setText(Init.HotJobs.getJSONObject(i).get("etp").toString());
					title.setTag(Init.HotJobs.getJSONObject(i).get("etpid").toString());
					view.setTag(Init.HotJobs.getJSONObject(i).get("id").toString());
					// An "isfull" of "0" hides the full badge on the row, as in the jobs tab list.
					if(Init.HotJobs.getJSONObject(i).get("isfull").toString().equals("0")){
						view.findViewById(R.id.textView1).setVisibility(View.GONE);
					}

					QuatezaBitmap pb = QuatezaBitmap.create(this);
					pb.configLoadingImage(R.drawable.loading);
					pb.configLoadfailImage(R.drawable.loading);
					pb.display(img, Init.HotJobs.getJSONObject(i).get("img").toString());

					mother.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
							v.startAnimation(Anim_Alpha);
							Init.jobid = view.getTag().toString();
							Init.etpid = title.getTag().toString();
							Intent intent = new Intent(MainEtpActivity.this, JobActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载长期招聘
	 */
	public void loadFullJobs() {
		// Same layout as the hot-jobs section, with the heading text replaced, filled from
		// `Init.FullJobs`; here the heading is coloured before it is added to `mother`.
		int length = Init.FullJobs.length();
		try {
			if(length!=0){
				final View titles = getLayoutInflater().inflate(R.layout.hot_job_title, null);
				TextView t = (TextView) titles.findViewById(R.id.textView1);
				t.setText("长期招聘");
				final LinearLayout line = (LinearLayout) titles.findViewById(R.id.line);
				QuatezaDB db = QuatezaDB.create(this,"job.db");
				Config c = db.findById(1, Config.class);
				int theme = c.getTheme();
				if(theme==1){
					line.setBackgroundColor(Color.rgb(0, 115, 196));
				}
				if(theme==2){
					line.setBackgroundColor(Color.rgb(1, 162, 170));
				}
				if(theme==3){
					line.setBackgroundColor(Color.rgb(46, 182, 36));
				}
				if(theme==4){
					line.setBackgroundColor(Color.rgb(252, 100, 27));
				}
				if(theme==5){
					line.setBackgroundColor(Color.rgb(251, 114, 119));
				}
				if(theme==6){
					line.setBackgroundColor(Color.rgb(231, 0, 18));
				}
				mother.addView(titles);
				for(int i=0;i<Init.FullJobs.length();i++){
					final View view = getLayoutInflater().inflate(R.layout.job_listitem, null);
					final TextView title = (TextView) view.findViewById(R.id.title);
					TextView location = (TextView) view.findViewById(R.id.location);
					final TextView date = (TextView) view.findViewById(R.id.TextView01);
					TextView salary = (TextView) view.findViewById(R.id.TextView02);
					TextView company = (TextView) view.findViewById(R.id.TextView03);
					ImageView img = (ImageView) view.findViewById(R.id.imageView1);
					title.setText(Init.FullJobs.getJSONObject(i).get("title").toString());
					date.setText(Init.FullJobs.getJSONObject(i).get("riqi").toString());
					salary.setText(Init.FullJobs.getJSONObject(i).get("salary").toString());
					location.setText(Init.FullJobs.getJSONObject(i).get("location").toString());
					company.setText(Init.FullJobs.getJSONObject(i).get("etp").toString());
					title.setTag(Init.FullJobs.getJSONObject(i).get("etpid").toString());
					view.setTag(Init.FullJobs.getJSONObject(i).get("id").toString());
					if(Init.FullJobs.getJSONObject(i).get("isfull").toString().equals("0")){
						view.findViewById(R.id.textView1).setVisibility(View.GONE);
					}
					QuatezaBitmap pb = QuatezaBitmap.create(this);
					pb.configLoadingImage(R.drawable.loading);
					pb.configLoadfailImage(R.drawable.loading);
					pb.display(img, Init.FullJobs.getJSONObject(i).get("img").toString());
					mother.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Animation Anim_Alpha = AnimationUtils.loadAnimation(MainEtpActivity.this, R.anim.alpha_action);
							v.startAnimation(Anim_Alpha);
							Init.jobid = view.getTag().toString();
							Init.etpid = title.getTag().toString();
							Intent intent = new Intent(MainEtpActivity.this, JobActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		// On the account page, refreshes the name and logo after returning from other screens,
		// unless a logo upload is running (`flag` 1).
		if(tabid==4 && flag==0 && !AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
			name.setText(AppUtils.getName());
			String url = "userService/getHead.do?userid="+AppUtils.getUserid();
			QuatezaHttp fh = new QuatezaHttp();
			fh.post(Init.ip+url,null,new QuatezaAjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(MainEtpActivity.this, "获取头像失败", 2000).show();
				}
				@Override
				public void onSuccess(String t) {
					System.out.println("jsonnn:"+t);
					try {
						QuatezaBitmap pb = QuatezaBitmap.create(MainEtpActivity.this);
						pb.configLoadingImage(R.drawable.head);
						pb.configLoadfailImage(R.drawable.head);
						pb.display(MainEtpActivity.this.img, t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// On the messages tab, reloads whichever sub-list `tabid2` names; contacts mode rebuilds
		// the header and its search filter first, because `loadContact` only appends.
		if(tabid==3 && tabid2 ==1){
			Init.mount = 0;
			loadChatList(mother2);
		}
		if(tabid==3 && tabid2 ==2){
			Init.mount = 0;
			mother2.removeAllViews();
			View contact_top = getLayoutInflater().inflate(R.layout.contact_top, null);
			mother2.addView(contact_top);
			Button add = (Button) contact_top.findViewById(R.id.button1);
			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Intent intent = new Intent(ctx, ContactAdd.class);
					ctx.startActivity(intent);
					ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			final EditText search = (EditText) contact_top.findViewById(R.id.editText1);
			search.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(search.getText().toString().equals("")){
						for(int i=1;i<mother2.getChildCount();i++){
							View v = mother2.getChildAt(i);
							v.setVisibility(View.VISIBLE);
						}
					}else{
						for(int i=1;i<mother2.getChildCount();i++){
							View v = mother2.getChildAt(i);
							TextView name = (TextView) v.findViewById(R.id.textView1);
							if(name.getText().toString().contains(search.getText().toString())){
								v.setVisibility(View.VISIBLE);
							}else{
								v.setVisibility(View.GONE);
							}
						}
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void afterTextChanged(Editable s) {
				}
			});
			loadContact(mother2);
		}
		super.onResume();
	}
	
	
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Confirming logout (index 1, since index 0 is the title) clears the user id, username,
		// token and name in `Config` and resets the account page to its logged-out look.
		if(Init.action.equals("logout")){
			if(index==1){
				QuatezaDB db = QuatezaDB.create(this,"job.db");
				Config c = db.findById(1, Config.class);
				c.setUserid(0);
				c.setUsername("");
				c.setToken("");
				c.setName("");
				db.update(c);
				img.setImageDrawable(getResources().getDrawable(R.drawable.head));
				name.setText("点击头像登录");
				Toast.makeText(this, "注销登录成功", 2000).show();
			}
		}
		if(Init.action.equals("info")){
			if (index == 0) {
				// Gallery pick, returned under `PHOTOZOOM`, and camera capture into "temp.png" on
				// external storage, returned under `PHOTOHRAPH`; `onActivityResult` reads the same
				// path before cropping.
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
			if (index == 1) {
				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.png")));
				startActivityForResult(cameraintent, PHOTOHRAPH);
			}
			if(index==2){
				Intent intent = new Intent(this, PswUpdateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	public static void setCity(String name) {
		// Static and dependent on `ctx`; writes the chosen city name into the top bar label.
		TextView city = (TextView) ctx.findViewById(R.id.textView2);
		city.setText(name);
	}
	
	public void reload() {
		// Fetches the home page for the saved city, falling back to 0 when the `Config` row can't
		// supply one. The three arrays are stored in `Init`, and only the current tab is redrawn.
		// A network failure or malformed reply closes the activity.
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		QuatezaDB db = QuatezaDB.create(this,"job.db");
		Config cfg = db.findById(1, Config.class);
		int cityid = 0;
		try {
			cityid = cfg.getCityid();
		} catch (Exception e) {
		}
		params.put("cityid", cityid+"");
		fh.post(Init.ip+"homeService/getHomePage.do",params,new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(MainEtpActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
				finish();
			}
			@Override
			public void onSuccess(String t) {
				try {
					System.out.println("json:"+t);
					// `getMapForJson` returns null on invalid JSON, so the `map.get` call then
					// throws and takes the catch below.
					Map map = getMapForJson(t);
					JSONArray Home_Top_Ads = new JSONArray(map.get("HomeTopAds").toString());
					JSONArray HotJobs = new JSONArray(map.get("HotJobs").toString());
					JSONArray FullJobs = new JSONArray(map.get("FullJobs").toString());
					Init.HotJobs = HotJobs;
					Init.Home_Top_Ads = Home_Top_Ads;
					Init.FullJobs = FullJobs;
					if(tabid==1){
						mother.removeAllViews();
						load_Home_Top_Ads();
						loadHotJobs();
						loadFullJobs();
					}
					if(tabid==2){
						mother.removeAllViews();
						final ImageView img = new ImageView(ctx);
						img.setTag("loading");
						img.setImageResource(R.drawable.loading_big);
						mother.addView(img);
						img.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(img.getTag().toString().equals("fail")){
									img.setTag("loading");
									img.setImageResource(R.drawable.loading_big);
									loadTab2(img);
								}
							}
						});
						loadTab2(img);
					}
				} catch (Exception e) {
					Toast.makeText(MainEtpActivity.this, "数据异常，请联系客服", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	public static Map<String, Object> getMapForJson(String jsonStr){
		// Copies each top-level key and value of a JSON object into a `HashMap`, leaving the
		// values as `JSONObject.get` returned them. It returns null, after printing the stack
		// trace, when the text is not a JSON object.
		try {
		JSONObject jsonObject = new JSONObject(jsonStr);
		Iterator<String> keyIter = jsonObject.keys();
		String key;
		Object value;
		Map<String, Object> valueMap = new HashMap<String, Object>();
		while (keyIter.hasNext()) {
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

	public static void setType(String id, String name) {
		// Stores the chosen filter id in `Init` and shows its name and id on the matching button
		// found through the static view `v`; `setSort` and `setZone` do the same with their own
		// field and button.
		Init.j = id;
		Button type = (Button) v.findViewById(R.id.Button02);
		type.setTag(id);
		type.setText(name);
	}
	public static void setSort(String id, String name) {
		Init.s = id;
		Button sortButton = (Button) v.findViewById(R.id.button1);
		sortButton.setTag(id);
		sortButton.setText(name);
	}
	public static void setZone(String id, String name) {
		Init.z = id;
		Button zoneButton = (Button) v.findViewById(R.id.Button01);
		zoneButton.setTag(id);
		zoneButton.setText(name);
	}
	
	
	public static String getVersion() {
		// Returns the app's `versionName` for the version checks, or "0000" if the lookup fails;
		// it needs `ctx` to be set.
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "0000";
		}
	}
	
	
	
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled step ends the chain. The camera branch runs before the null check on `data`,
		// because the camera wrote to the file given as `EXTRA_OUTPUT` and its result intent may
		// carry no data.
		if (resultCode == NONE)
			return;
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()+ "/temp.png");
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESOULT) {
			// The crop returns a bitmap in the "data" extra because `startPhotoZoom` asks for
			// return-data; it is shown at once and `flag` blocks `onResume` from replacing it.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img.setImageBitmap(photo);
				flag = 1;
				try {
					final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(this);
					dialog.setMessage("正在加载");
					dialog.show();
					// Writes the shown bitmap to "head.png" on external storage, replacing any old
					// file, then uploads that file with the user id. A write error is only
					// printed, and the upload still runs.
					File f = new File(Environment.getExternalStorageDirectory(),"head.png");
					if(f.exists()){
						f.delete();
					}
					try {
						FileOutputStream out = new FileOutputStream(f);
						Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					String url = "userService/updateHead.do";
					QuatezaHttp fh = new QuatezaHttp();
					QuatezaParams params = new QuatezaParams();
					params.put("head", new File(Environment.getExternalStorageDirectory()+ "/head.png"));
					params.put("userid", AppUtils.getUserid());
					fh.post(Init.ip+url,params,new QuatezaAjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							dialog.dismiss();
							flag=0;
							Toast.makeText(MainEtpActivity.this, "头像上传失败", 2000).show();
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.dismiss();
							flag=0;
							// The server answers the literal "success" when the upload is
							// accepted; any other reply is reported as a failure.
							if(t.equals("success")){
								Toast.makeText(MainEtpActivity.this, "头像上传成功！", 2000).show();
							}else{
								Toast.makeText(MainEtpActivity.this, "头像上传失败", 2000).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Crop request with a 1:1 aspect ratio and a 100 by 100 pixel output, returned as a bitmap
		// under `PHOTORESOULT`.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);// 输出X方向的像素
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);// 是否以Bitmap形式返回
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	
	public static void updateTooken(String token) {
		// Sends the push token for the logged-in user; errors and failed requests are ignored.
		if(!AppUtils.getUserid().equals(AppUtils.NOT_LOGIN)){
			try {
				String url = "userService/updateToken.do";
				QuatezaHttp fh = new QuatezaHttp();
				QuatezaParams params = new QuatezaParams();
				params.put("token", token);
				params.put("userid", AppUtils.getUserid());
				fh.post(Init.ip+url,params,new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("设备绑定成功！");
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	
	
	
	
	

	
	public static void logout() {
		// Static forced logout: clears the login fields in `Config`, resets the account page logo
		// when that page has been built (the catch covers `me` still being null), then shows a
		// dialog whose two buttons both finish `ctx`.
		QuatezaDB db = QuatezaDB.create(ctx,"job.db");
		Config c = db.findById(1, Config.class);
		c.setUserid(0);
		c.setUsername("");
		c.setToken("");
		c.setName("");
		db.update(c);
		try {
			ImageView img = (ImageView) me.findViewById(R.id.imageView1);
			img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.head));
		} catch (Exception e) {
		}
		
		AlertDialog.Builder bd = new HuzAlertDialog.Builder(ctx);
		bd.setTitle("系统提示");
		bd.setMessage("您的账号已经在其他设备登录")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ctx.finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ctx.finish();
			}
		})
		.show();
	}
	
	/**
	 * 双击退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 2000 ms to exit. With a first press at time T,
		// `exitTime` becomes T; a second press at T+1500 gives a difference of 1500, not above
		// 2000, so the app exits, while a press at T+2500 only shows the hint again. Returning
		// true keeps the default Back handling from closing the activity on the first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
}
