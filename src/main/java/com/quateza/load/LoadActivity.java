/*
 * Prepares the app at launch. On first run it copies a bundled database file into the app's
 * databases directory. Otherwise it reads the saved theme number from the Config row with id 1. It
 * then posts the stored city id to the home-page service and keeps the returned arrays in static
 * Init fields for later screens. Half a second later it opens MainEtpActivity. copyDataBase relies
 * on onCreate setting DATABASE_PATH first.
 */
package com.quateza.load;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 引导Activity
 *
 */
public class LoadActivity extends QuatezaActivity {

	@QuatezaViewInject(id=R.id.img)
	RelativeLayout bg;//背景
	String dbName = "job.db";//数据库名
	String DATABASE_PATH;//数据库的路径
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.load);
		// Directory holding dbName, with a trailing slash so that DATABASE_PATH + dbName forms the
		// path used by the existence check and by copyDataBase.
		DATABASE_PATH = getDatabasePath(dbName).getParent() + "/";
		File dbf = new File(DATABASE_PATH+dbName);
		if(dbf.exists()){//数据库存在
			QuatezaDB db=QuatezaDB.create(this,"job.db");
			//获取主题
			Config c = db.findById(1, Config.class);
			// Numbers 1 to 6 each pick a colour style, and any other number leaves Init.theme as
			// it was. This screen already called setTheme, so the choice applies to screens opened
			// later.
			int theme = c.getTheme();
			if(theme == 1){
				Init.theme = R.style.Quateza_Theme_Blue;
			}
			if(theme == 2){
				Init.theme = R.style.Quateza_Theme_Cyan;
			}
			if(theme == 3){
				Init.theme = R.style.Quateza_Theme_Green;
			}
			if(theme == 4){
				Init.theme = R.style.Quateza_Theme_Orange;
			}
			if(theme == 5){
				Init.theme = R.style.Quateza_Theme_Pink;
			}
			if(theme == 6){
				Init.theme = R.style.Quateza_Theme_Red;
			}
		}else{
			System.out.println("不存在");
			try {
				// Copy errors are only printed, so startup goes on to open the database below
				// either way.
				copyDataBase();//创建数据库
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaDB db=QuatezaDB.create(this,"job.db");
		Config cfg = db.findById(1, Config.class);
		// Stays 0 when the Config row or its city id can't be read, because the catch is empty.
		// The value is sent as text: 12 becomes "12".
		int cityid = 0;
		try {
			cityid = cfg.getCityid();
		} catch (Exception e1) {
		}
		
		QuatezaParams params = new QuatezaParams();
		params.put("cityid",cityid+"");
		fh.post(Init.ip+"homeService/getHomePage.do",params,new QuatezaAjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(LoadActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(String msg) {
				try {
					System.out.println("json:"+msg);
					// All five keys must be present. A missing key, or a null map from an
					// unparseable body, makes toString throw and ends in the catch that shows the
					// data-error toast and finishes.
					Map map = getMapForJson(msg);
					JSONArray Home_Top_Ads = new JSONArray(map.get("HomeTopAds").toString());
					JSONArray HotJobs = new JSONArray(map.get("HotJobs").toString());
					JSONArray FullJobs = new JSONArray(map.get("FullJobs").toString());
					JSONArray JobType = new JSONArray(map.get("JobType").toString());
					JSONArray Sort = new JSONArray(map.get("Sort").toString());
					Init.HotJobs = HotJobs;
					Init.Home_Top_Ads = Home_Top_Ads;
					Init.FullJobs = FullJobs;
					Init.jobType = JobType;
					Init.sort = Sort;
					//延迟进入主页
					Thread thread = new Thread() {
						public void run() {
							try {
								// The pause runs on a worker thread so the UI thread is not
								// blocked, and startActivity and finish are called from that
								// thread.
								Thread.sleep(500);
								Intent intent = new Intent(LoadActivity.this,MainEtpActivity.class);
								startActivity(intent);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					thread.start();
				} catch (Exception e1) {
					Toast.makeText(LoadActivity.this, "数据异常，请联系客服", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			
		});
	}
	
	/**
	 * 将json对象转化成Map;
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, Object> getMapForJson(String jsonStr){
		// Copies each top-level key and value unchanged, so nested arrays stay JSONArray objects:
		// {"Sort":[1,2]} yields Sort -> JSONArray [1,2]. A parse error is printed and null is
		// returned.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
					Iterator<String> keyIter= jsonObject.keys();
					String key;
					Object value; 
					Map<String, Object> valueMap = new HashMap<String, Object>();
					while(keyIter.hasNext()){
						key =keyIter.next();
						value = jsonObject.get(key);
						valueMap.put(key, value);
					}
			return valueMap;
		} catch (Exception e) {
		e.printStackTrace();
		return null;
		}
	}
	/**
	 * 将数据库存入db目录
	 * @throws IOException
	 */
	public void copyDataBase() throws IOException {
		// mkdir creates only the last directory level. The raw resource is streamed in 8192-byte
		// chunks until read returns no bytes, so a 20000-byte file is written as 8192, 8192 and
		// 3616.
		String databaseFilenames = DATABASE_PATH + dbName;
		File dir = new File(DATABASE_PATH);
		if (!dir.exists())// 判断文件夹是否存在，不存在则创建文件夹
		{
			dir.mkdir();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(databaseFilenames);// 得到数据库文件的写入流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStream is = this.getResources().openRawResource(R.raw.job);// 得到数据库文件的数据流
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				os.flush();
			}
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
