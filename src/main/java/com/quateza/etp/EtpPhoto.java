/*
 * Shows the company's four photos and lets the user replace any one of them. onCreate loads the
 * profile through QuatezaHttp and hands each of the four image addresses to QuatezaBitmap. A tap
 * on a photo stores its slot number in index and opens the album picker. onActivityResult then
 * re-encodes the picked picture into a cache file and uploads it under that slot. The matching
 * view shows the new picture only once the server answers "success". index is the one piece of
 * state carried from the tap to the picker's result.
 */
package com.quateza.etp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The company's four photos: loaded from userService/getProfile.do, each replaced by a picture
 * picked from the album and uploaded to userService/updateImg.do.
 */
public class EtpPhoto extends QuatezaActivity {
	/**
	 * Request code of the album pick; onActivityResult ignores any result that carries a different
	 * code.
	 */
	public static final int PHOTOZOOM = 2;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	@QuatezaViewInject(id = R.id.img1, click = "img1")
	ImageView img1;
	@QuatezaViewInject(id = R.id.img2, click = "img2")
	ImageView img2;
	@QuatezaViewInject(id = R.id.img3, click = "img3")
	ImageView img3;
	@QuatezaViewInject(id = R.id.img4, click = "img4")
	ImageView img4;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	// Which photo (1-4) the album pick replaces
	int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout takes it.
		setTheme(Init.theme);
		setContentView(R.layout.etp_photo);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loadData();
	}

	public void loadData() {
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		params.put("self", AppUtils.getUserid());
		params.put("jobid", Init.jobid);
		QuatezaHttp fh = new QuatezaHttp();
		fh.post(Init.ip + "userService/getProfile.do", params,
				new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialog.dismiss();
						// On a network failure the screen closes at once, since it has nothing to
						// show.
						finish();
						Toast.makeText(EtpPhoto.this, "网络连接失败，请重试",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();
						try {
							// The profile is the first entry of the "userinfo" array. A missing
							// key or an empty array throws into the catch below. Photos already
							// passed to show before the failing key stay shown.
							JSONObject user = new JSONObject(t).getJSONArray(
									"userinfo").getJSONObject(0);
							show(img1, user.get("img1").toString());
							show(img2, user.get("img2").toString());
							show(img3, user.get("img3").toString());
							show(img4, user.get("img4").toString());
						} catch (Exception e) {
							Toast.makeText(EtpPhoto.this, "数据异常，请联系客服",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void show(ImageView img, String path) {
		QuatezaBitmap pb = QuatezaBitmap.create(this);
		pb.configLoadingImage(R.drawable.addimg);
		pb.configLoadfailImage(R.drawable.addimg);
		// With org.json, a JSON null turns into the text "null" through toString. Replacing
		// exactly that text with "" makes QuatezaBitmap show the addimg fail image instead of
		// requesting an address named null.
		pb.display(img, path.replaceAll("^null$", ""));
	}

	public void img1(View v) {
		pick(v, 1);
	}

	public void img2(View v) {
		pick(v, 2);
	}

	public void img3(View v) {
		pick(v, 3);
	}

	public void img4(View v) {
		pick(v, 4);
	}

	private void pick(View v, int i) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// The slot is stored here because the picker's result arrives later, in onActivityResult,
		// which uploads under this slot.
		index = i;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick comes back without RESULT_OK and may carry null data; either way the
		// method ends here with no upload.
		if (requestCode != PHOTOZOOM || resultCode != RESULT_OK || data == null) {
			return;
		}
		final Bitmap bm;
		// One cache file is overwritten on every pick. The JPEG written into it at quality 80 is
		// what gets uploaded. The decoded bm is kept in memory so it can be shown after the upload
		// succeeds.
		File f = new File(getCacheDir(), "etp_img.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			bm = BitmapFactory.decodeStream(in);
			in.close();
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			// Any failure while opening, decoding or writing the picture ends here, before any
			// request is made.
			Toast.makeText(this, "图片读取失败", 2000).show();
			return;
		}
		// Slots 1 to 3 map to img1 to img3. Any other value, including the initial 0, maps to
		// img4.
		final ImageView img = index == 1 ? img1 : index == 2 ? img2
				: index == 3 ? img3 : img4;
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在上传");
		dialog.show();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		// The slot is sent as decimal text, for example "3".
		params.put("index", index + "");
		// A File param makes QuatezaHttp send multipart, which is the only kind of post that
		// reports progress through onLoading.
		params.put("img", f);
		QuatezaHttp fh = new QuatezaHttp();
		fh.post(Init.ip + "userService/updateImg.do", params,
				new QuatezaAjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
						if (count > 0) {
							// The percentage comes from bytes sent, for example 4096 of 16384
							// gives 25. The count > 0 check keeps the division away from zero.
							dialog.setMessage("正在上传..." + (100 * current / count)
									+ "%");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialog.dismiss();
						Toast.makeText(EtpPhoto.this, "图片上传失败", 2000).show();
					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();
						// Only a body of exactly "success" counts. Any other text from a 2xx
						// answer is treated as a failed upload.
						if (t.equals("success")) {
							// The picture already decoded in memory is shown directly, without
							// reloading it from the server.
							img.setImageBitmap(bm);
							Toast.makeText(EtpPhoto.this, "图片上传成功", 2000).show();
						} else {
							Toast.makeText(EtpPhoto.this, "图片上传失败", 2000).show();
						}
					}
				});
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
		// Called right after finish, this sets the slide-out animation used for this closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returns true only for the back key, which closes the screen with the same transition as
		// the back button. Every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
