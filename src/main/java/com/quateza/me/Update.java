/*
 * On create, the screen fills the version and log fields from Init. The update button downloads to
 * update.apk and shows the percentage in its own label. On success it passes the file to install,
 * which opens the package installer through a file Uri. The button stays disabled while a download
 * runs.
 */
package com.quateza.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.utils.Init;

import java.io.File;

/**
 * Shows the newer version found by versionService/getinfo.do (Init.newversion, Init.updatelogs),
 * downloads Init.downloadurl and offers the file to the package installer.
 */
public class Update extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.version)
	TextView version;
	@QuatezaViewInject(id = R.id.logs)
	TextView logs;
	@QuatezaViewInject(id = R.id.btn_update, click = "update")
	Button update;
	@QuatezaViewInject(id = R.id.btn_cancel, click = "cancel")
	Button cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.update);
		version.setText(Init.newversion);
		logs.setText(Init.updatelogs);
	}

	public void update(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// getExternalFilesDir returns null when shared storage is unavailable, so the app's cache
		// directory is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		final File apk = new File(dir, "update.apk");
		// The button is disabled so repeated taps cannot start parallel downloads into the same
		// file. Both the failure and the success callbacks enable it again.
		update.setEnabled(false);
		update.setText("正在下载...");
		QuatezaHttp fh = new QuatezaHttp();
		fh.download(Init.downloadurl, apk.getAbsolutePath(), new QuatezaAjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				if (count > 0) {
					// For example, 5,242,880 of 10,485,760 bytes shows 50%. When the length is
					// unknown, QuatezaHttp passes current as count, so the label reads 100%
					// throughout.
					update.setText("正在下载..." + (100 * current / count) + "%");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				update.setEnabled(true);
				update.setText("立即更新");
				Toast.makeText(Update.this, "下载失败", 2000).show();
			}

			@Override
			public void onSuccess(File file) {
				update.setEnabled(true);
				// The label changes to prompt for installation while the installer is opened
				// straight away.
				update.setText("立即安装");
				install(file);
			}
		});
	}

	private void install(File file) {
		// A file:// Uri in an intent is refused from Android 7 on unless the VM policy allows it.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer activity start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void cancel(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Back is consumed after closing with the right-slide transition. Other keys keep their
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
