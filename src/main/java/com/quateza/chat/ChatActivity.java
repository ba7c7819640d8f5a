/*
 * Shows one chat: it loads the history from the server into the `mother` column, appends outgoing
 * text and image rows at once and fills in their date and avatar from the server reply, and lets
 * other code add incoming rows through the static `recive` and `setBack`. The bottom panel
 * switches between a collapsed height of 1 px or 1 dp and an expanded height of 200 dp; `add`
 * toggles it and the keyboard listener collapses it. A picked or captured picture runs through
 * `comp`, then `compressImage`, then `saveMyBitmap` writes quateza.png, and `sendImg` uploads that
 * file. The static `ctx` is set in `onCreate` and cleared in `onDestroy`, so the static methods
 * need a live screen.
 */
package com.quateza.chat;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.ActionSheet;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Implements the ActionSheet listener so that the long-press sheet on a text row reports the
 * chosen option back to `onOtherButtonClick`.
 */
public class ChatActivity extends QuatezaActivity implements ActionSheet.ActionSheetListener {
	@QuatezaViewInject(id = R.id.mother, click = "")
	LinearLayout mother;
	@QuatezaViewInject(id = R.id.relativeLayout2, click = "")
	RelativeLayout bottom;
	@QuatezaViewInject(id = R.id.scrollView1, click = "")
	ScrollView s;
	@QuatezaViewInject(id = R.id.Button03, click = "contact")
	Button contact;
	@QuatezaViewInject(id = R.id.editText1, click = "")
	EditText content;
	@QuatezaViewInject(id = R.id.button1, click = "send")
	Button send;
	@QuatezaViewInject(id = R.id.button2, click = "img")
	Button img;
	@QuatezaViewInject(id = R.id.Button02, click = "img2")
	Button img2;
	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.Button01, click = "add")
	Button add;
	@QuatezaViewInject(id = R.id.textView1, click = "")
	TextView title;
	@QuatezaViewInject(id = R.id.root, click = "")
	RelativeLayout root;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;
	/**
	 * True while the bottom panel is expanded to 200 dp. `add` flips it, and both the keyboard
	 * listener and `onActivityResult` reset it to false, so the next `add` expands again.
	 */
	boolean max = false;
	/**
	 * Static handle to the live instance. `recive`, `setBack` and the long-press sheet's listener
	 * reach the screen through it.
	 */
	public static ChatActivity ctx;
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Request code for gallery picks. The camera uses the literal 2, and `onActivityResult` tells
	 * the two apart by these values.
	 */
	private final int IMAGE_CODE = 0;

	@Override
	protected void onDestroy() {
		// Dropping the static reference lets the destroyed activity be released. Static callers
		// see null from here on.
		ctx = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before `setContentView` so that the inflated layout picks it up.
		this.setTheme(Init.theme);
		setContentView(R.layout.chat);
		// The keyboard stays hidden on entry, so the loading placeholder and the history get the
		// full height.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// `ctx` is set before any row is built, because the long-press sheet on each text row uses
		// `ctx` as its listener.
		ctx = this;
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A gap of more than 100 px between the window's root view and `root` is
						// taken as the soft keyboard being up. Example: 1920 - 1200 = 720. While
						// it is up the bottom panel is forced back to 1 px, marked closed, and
						// the list is scrolled down.
						int heightDiff = root.getRootView().getHeight()
								- root.getHeight();
						if (heightDiff > 100) {
							max = false;
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							int width = wm.getDefaultDisplay().getWidth();
							LayoutParams param = new LayoutParams(width, 1);
							param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
							bottom.setLayoutParams(param);
							scrollToBottom(s);
						}
					}
				});
		// Starts with the panel collapsed: full screen width, 1 px high, pinned to the bottom.
		// This is the same layout the keyboard listener applies.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		title.setText(Init.chatname);
		LayoutParams param = new LayoutParams(width, 1);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		bottom.setLayoutParams(param);
		// The column is emptied and holds only a placeholder whose tag stores the load state.
		// `onFailure` sets "fail", and a tap reloads only in that state, so taps during a pending
		// request start nothing.
		mother.removeAllViews();
		final ImageView img = new ImageView(ctx);
		img.setTag("loading");
		img.setImageResource(R.drawable.loading_big);
		mother.addView(img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (img.getTag().toString().equals("fail")) {
					img.setTag("loading");
					img.setImageResource(R.drawable.loading_big);
					loadData(img);
				}
			}
		});
		// Scrolls down after the placeholder is added, so it is in view while the history loads.
		scrollToBottom(s);
		loadData(img);
		// When the input gains focus the list scrolls down, so the newest row stays visible above
		// the keyboard.
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ChatActivity.scrollToBottom(s);
				}
			}
		});
	}

	/**
	 * Posts userid and chatid to getChatDetails.do. The reply is read as a JSON array of objects
	 * with id, fromuserid, fromname, fromhead, riqi and msg. On success `mother` is cleared, which
	 * also drops the placeholder, and one row is built per element. On failure only the
	 * placeholder changes, to the fail image and the "fail" tag.
	 */
	public void loadData(final ImageView img) {
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		params.put("chatid", Init.chatid);
		final String url = Init.ip + "chatService/getChatDetails.do";
		fh.post(url, params, new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				img.setTag("fail");
				img.setImageResource(R.drawable.loading_big_fail);
			}
			@Override
			public void onSuccess(String response) {
				System.out.println("aajson:" + response);
				try {
					mother.removeAllViews();
					JSONArray array = new JSONArray(response);
					// Walks from the last element to the first, so element 0 is added last and
					// ends up at the bottom, next to the input bar.
					for (int i = array.length() - 1; i >= 0; i--) {
						View view = null;
						// The value is discarded, but `get` still throws when the key is missing,
						// and that sends control to the catch below.
						array.getJSONObject(i).get("id").toString();
						final String fromuserid = array.getJSONObject(i)
								.get("fromuserid").toString();
						final String fromname = array.getJSONObject(i)
								.get("fromname").toString();
						final String fromhead = array.getJSONObject(i)
								.get("fromhead").toString();
						final String riqi = array.getJSONObject(i).get("riqi")
								.toString();
						final String msg = array.getJSONObject(i).get("msg")
								.toString();
						// Messages with this prefix carry the image URL after the first comma, for
						// example "QuatezaIMG,<image url>". Without a comma, index 1 throws and
						// the outer catch ends the render.
						if (msg.startsWith("QuatezaIMG")) {
							// The layout depends on the sender. The current user's rows use the
							// "to" layouts and everyone else's use the "from" layouts, decided by
							// comparing fromuserid with `AppUtils.getUserid()`.
							if (AppUtils.getUserid().equals(fromuserid)) {
								view = getLayoutInflater().inflate(
										R.layout.chatlistitem_to_img, null);
							} else {
								view = getLayoutInflater().inflate(
										R.layout.chatlistitem_from_img, null);
							}
							TextView name = (TextView) view
									.findViewById(R.id.textView3);
							TextView date = (TextView) view
									.findViewById(R.id.textView2);
							final ImageView img2 = (ImageView) view
									.findViewById(R.id.imageView2);
							ImageView img = (ImageView) view
									.findViewById(R.id.imageView1);
							// Only other people's avatars open PersonalActivity. Tapping the
							// user's own avatar just plays the fade animation.
							if (AppUtils.getUserid().equals(fromuserid)) {
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
									}
								});
							} else {
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
										Intent intent = new Intent(
												ChatActivity.this,PersonalActivity.class);
										startActivity(intent);
										ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});
							}
							// The picture URL is kept in the view's tag so the click handler can
							// read it later and pass it to Preview through `Init.url`.
							img2.setTag(msg.split(",")[1]);
							img2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
									v.startAnimation(Anim_Alpha);
									Init.url = img2.getTag().toString();
									Intent intent = new Intent(ChatActivity.this,Preview.class);
									startActivity(intent);
									ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});
							date.setText(riqi);
							name.setText(fromname);
							// The avatar and the picture each get their own loader, so each can
							// have its own loading and failure image: the head drawable for
							// avatars and loading2 for pictures.
							QuatezaBitmap pb = QuatezaBitmap.create(ChatActivity.this);
							pb.configLoadingImage(R.drawable.head);
							pb.configLoadfailImage(R.drawable.head);
							pb.display(img, fromhead);
							QuatezaBitmap pb2 = QuatezaBitmap.create(ChatActivity.this);
							pb2.configLoadingImage(R.drawable.loading2);
							pb2.configLoadfailImage(R.drawable.loading2);
							pb2.display(img2,msg.split(",")[1]);
						} else {
							if (AppUtils.getUserid().equals(fromuserid)) {
								view = getLayoutInflater().inflate(
										R.layout.chatlistitem_to, null);
							} else {
								view = getLayoutInflater().inflate(
										R.layout.chatlistitem_from, null);
							}
							TextView name = (TextView) view
									.findViewById(R.id.textView3);
							TextView date = (TextView) view
									.findViewById(R.id.textView2);
							TextView content = (TextView) view
									.findViewById(R.id.textView1);
							ImageView img = (ImageView) view
									.findViewById(R.id.imageView1);
							if (AppUtils.getUserid().equals(fromuserid)) {
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
									}
								});
							} else {
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
										Intent intent = new Intent(ChatActivity.this,PersonalActivity.class);
										startActivity(intent);
										ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});
							}
							date.setText(riqi);
							content.setText(msg);
							name.setText(fromname);
							// A final copy of the row, so the anonymous listener can read the
							// message text that is stored in the row's tag.
							final View view1 = view;
							view.setTag(msg);
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// The text waits in `Init.action` until `onOtherButtonClick`
									// copies it to the clipboard. The sheet has one option, so it
									// is index 0.
									Init.action = view1.getTag().toString();
									Vector<String> c = new Vector<String>();
									c.add("复制文本内容");
									ActionSheet.create(ChatActivity.this,
											getSupportFragmentManager())
											.setCancelButtonTitle("取消")
											.firstTitle(false)
											.setOtherButtonTitles(c)
											.setCancelableOnTouchOutside(true)
											.setListener(ctx).show();
									// Returning false reports the long click as not consumed.
									return false;
								}
							});
							QuatezaBitmap pb = QuatezaBitmap.create(ChatActivity.this);
							pb.configLoadingImage(R.drawable.head);
							pb.configLoadfailImage(R.drawable.head);
							pb.display(img, fromhead);
						}
						// Rows are appended in loop order, so the last row added sits at the
						// bottom.
						mother.addView(view);
					}
					ChatActivity.scrollToBottom(s);
				} catch (Exception e) {
					Toast.makeText(ChatActivity.this, "数据异常，请联系客服",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Converts dp to pixels with the display density and adds 0.5 to round to the nearest pixel.
	 * Example: at density 1.5, 1 dp gives 2.0, so 2 px; 200 dp gives 300.5, so 300 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 对方联系人 */
	public void contact(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this, PersonalActivity.class);
		startActivity(intent);
		ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 选中图片 */
	public void img(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams param = new LayoutParams(width, dip2px(this, 1));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		bottom.setLayoutParams(param);
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		this.startActivityForResult(getAlbum, IMAGE_CODE);
	}

	/** 拍摄照片 */
	public void img2(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams param = new LayoutParams(width, dip2px(this, 1));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		bottom.setLayoutParams(param);
		// 先验证手机是否有sdcard
		String status = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted. Otherwise a toast asks the
		// user to insert an SD card and nothing is sent.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					+ "/temp.png";
			File file = new File(path);
			// The camera writes the full-size photo to temp.png through EXTRA_OUTPUT. Request code
			// 2 later decodes from that same path, not from the result intent.
			Uri imageFileUri = Uri.fromFile(file);
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(it, 2);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/** 选择 */
	public void add(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// The keyboard is hidden only when the window already has a decor view. The hide request
		// uses the tapped button's window token.
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Toggles the panel: collapsed goes to 200 dp and sets `max`, expanded goes back to 1 dp.
		// With the keyboard hidden above, the keyboard listener does not undo the expansion.
		if (max == false) {
			max = true;
			LayoutParams param = new LayoutParams(width, dip2px(this, 200));
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			bottom.setLayoutParams(param);
		} else {
			max = false; // restore
			LayoutParams param = new LayoutParams(width, dip2px(this, 1));
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			bottom.setLayoutParams(param);
		}
		scrollToBottom(s);
	}

	/** 提交 */
	public void send(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// An empty input only shows a toast, and no request is made.
		if (content.getText().toString().equals("")) {
			Toast.makeText(ChatActivity.this, "请输入聊天内容", Toast.LENGTH_LONG)
					.show();
		} else {
			final String str = content.getText().toString();
			// The row is appended at once with a "sending" label. On success the label becomes the
			// reply's date; on failure it says the message was not sent.
			content.setText("");
			View v = getLayoutInflater().inflate(R.layout.chatlistitem_to,
					null);
			TextView name = (TextView) v.findViewById(R.id.textView3);
			final TextView date = (TextView) v.findViewById(R.id.textView2);
			TextView c = (TextView) v.findViewById(R.id.textView1);
			final ImageView img = (ImageView) v.findViewById(R.id.imageView1);
			date.setText("正在发送...");
			c.setText(str);
			name.setText(AppUtils.getName());
			mother.addView(v);
			ChatActivity.scrollToBottom(s);
			// Posts userid, chatid and the text to add.do. The captured `str` is sent, not the
			// input box, which was already cleared above.
			QuatezaHttp fh = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("userid", AppUtils.getUserid());
			params.put("chatid", Init.chatid);
			params.put("content", str);
			final String url = Init.ip + "chatService/add.do";
			fh.post(url, params, new QuatezaAjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable throwable, int errorNo, String strMsg) {
					date.setText("发送失败");
				}

				@Override
				public void onSuccess(String response) {
					try {
						// The reply is read as "<date>,<avatar url>". The first part replaces the
						// "sending" label and the second loads the user's avatar into this row.
						// Any split or display error shows the toast, and the label keeps its
						// sending text.
						date.setText(response.split(",")[0]);
						QuatezaBitmap pb = QuatezaBitmap.create(ChatActivity.this);
						pb.configLoadingImage(R.drawable.head);
						pb.configLoadfailImage(R.drawable.head);
						pb.display(img, response.split(",")[1]);
					} catch (Exception e) {
						Toast.makeText(ChatActivity.this, "数据异常，请联系客服",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Posts the scroll to a Handler bound to the calling thread's Looper, so it runs after pending
	 * layout, when new rows have their height. It must be called from a thread that has a Looper,
	 * such as the UI thread. ScrollView clamps 10000000 to its maximum scroll, so this lands at
	 * the very bottom.
	 */
	public static void scrollToBottom(final View scroll) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll != null) {
					scroll.scrollTo(0, 10000000);
				}
			}
		});
	}

	public void back(final View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Finishes first, then applies the right-slide transition, which reverses the left-slide
		// used to open screens.
		ChatActivity.this.finish();
		ChatActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChatActivity.this.finish();
			ChatActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Consuming back means the default handler does not finish the screen a second time. Other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Static entry point that appends an incoming message to the live screen through `ctx`. It
	 * looks up the column and the scroll view by id instead of using the injected fields, and
	 * always uses the "from" layouts. Here the message is split on "&": part 0 is compared with
	 * the current user id to choose the avatar action, and part 1 is the picture URL for image
	 * messages.
	 */
	public static void recive(String fromName, String dateText, String msg,
			String headUrl) {
		if (msg.startsWith("QuatezaIMG")) {
			LinearLayout mother = (LinearLayout) ctx.findViewById(R.id.mother);
			View v = ctx.getLayoutInflater().inflate(
					R.layout.chatlistitem_from_img, null);
			TextView name = (TextView) v.findViewById(R.id.textView3);
			TextView date = (TextView) v.findViewById(R.id.textView2);
			ImageView img2 = (ImageView) v.findViewById(R.id.imageView2);
			ImageView img = (ImageView) v.findViewById(R.id.imageView1);
			date.setText(dateText);
			name.setText(fromName);
			QuatezaBitmap pb = QuatezaBitmap.create(ctx);
			pb.configLoadingImage(R.drawable.head);
			pb.configLoadfailImage(R.drawable.head);
			pb.display(img,headUrl);
			QuatezaBitmap pb2 = QuatezaBitmap.create(ctx);
			pb2.configLoadingImage(R.drawable.loading2);
			pb2.configLoadfailImage(R.drawable.loading2);
			pb2.display(img2, msg.split("&")[1]);
			if (AppUtils.getUserid().equals(msg.split("&")[0])) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
					}
				});
			} else {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
						Intent intent = new Intent(ctx, PersonalActivity.class);
						ctx.startActivity(intent);
						ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			// As in `loadData`, the picture URL goes into the tag for the preview click handler.
			img2.setTag(msg.split("&")[1]);
			img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					Init.url = img2.getTag().toString();
					Intent intent = new Intent(ctx, Preview.class);
					ctx.startActivity(intent);
					ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			mother.addView(v);
		} else {
			LinearLayout mother = (LinearLayout) ctx.findViewById(R.id.mother);
			View v = ctx.getLayoutInflater().inflate(R.layout.chatlistitem_from,
					null);
			TextView name = (TextView) v.findViewById(R.id.textView3);
			TextView date = (TextView) v.findViewById(R.id.textView2);
			TextView content = (TextView) v.findViewById(R.id.textView1);
			ImageView img = (ImageView) v.findViewById(R.id.imageView1);
			date.setText(dateText);
			content.setText(msg);
			name.setText(fromName);
			QuatezaBitmap pb = QuatezaBitmap.create(ctx);
			pb.configLoadingImage(R.drawable.head);
			pb.configLoadfailImage(R.drawable.head);
			pb.display(img, headUrl);
			mother.addView(v);
			// The avatar action is chosen by comparing the first "&" part of the text with the
			// current user id, the same rule as in the image branch.
			if (AppUtils.getUserid().equals(msg.split("&")[0])) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
					}
				});
			} else {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(ctx, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
						Intent intent = new Intent(ctx, PersonalActivity.class);
						ctx.startActivity(intent);
						ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		}
		// Scrolls both kinds of incoming row into view.
		ScrollView s = (ScrollView) ctx.findViewById(R.id.scrollView1);
		ChatActivity.scrollToBottom(s);
	}

	/**
	 * Puts the count from `Init.mount` into the back button's label. Like `recive`, it needs `ctx`
	 * to be set.
	 */
	public static void setBack() {
		Button back = (Button) ctx.findViewById(R.id.back);
		back.setText("返回(" + Init.mount + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the picker and the camera paths collapsed the panel before launching, so `max` is
		// reset to match.
		max = false;
		// Cancelled results are ignored, so nothing is added to the chat.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory() + "/temp.png");
					// The order matters: compress, write quateza.png, then upload. sendImg posts
					// the file at that path, not the bitmap.
					final Bitmap bm = comp(bitmap, 40);
					saveMyBitmap(bm);
					sendImg(bm);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChatActivity.this, "图片发送失败", Toast.LENGTH_LONG).show();
				}
			}
			// A gallery pick comes back as a content URI, and the full bitmap is loaded through
			// the ContentResolver.
			if (requestCode == IMAGE_CODE) {
				try {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					// 缩略图
					final Bitmap bm = comp(bitmap, 40);
					saveMyBitmap(bm);
					sendImg(bm);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChatActivity.this, "图片发送失败", Toast.LENGTH_LONG).show();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 发送图片 */
	public void sendImg(final Bitmap bm) {
		// Appends the user's image row at once, showing the local bitmap and a "sending" label,
		// then uploads.
		View v = getLayoutInflater()
				.inflate(R.layout.chatlistitem_to_img, null);
		TextView name = (TextView) v.findViewById(R.id.textView3);
		final TextView date = (TextView) v.findViewById(R.id.textView2);
		final ImageView img = (ImageView) v.findViewById(R.id.imageView1);
		final ImageView img2 = (ImageView) v.findViewById(R.id.imageView2);
		date.setText("正在发送...");
		name.setText(AppUtils.getName());
		mother.addView(v);
		img2.setImageBitmap(bm);
		try {
			QuatezaHttp fh = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("userid", AppUtils.getUserid());
			params.put("chatid", Init.chatid);
			// Uploads the file that `saveMyBitmap` has just written, so it must run after that
			// call. The bitmap argument is used only for display.
			params.put("img",
					new File(Environment.getExternalStorageDirectory()
							+ "/quateza.png"));
			// Sends whatever text is in the input box along with the picture. The box is not
			// cleared here.
			params.put("content", content.getText().toString());
			String url = Init.ip + "chatService/addImg.do";
			fh.post(url, params, new QuatezaAjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable throwable, int errorNo, String strMsg) {
					img2.setImageBitmap(bm);
					date.setText("发送失败");
				}

				@Override
				public void onSuccess(String response) {
					img2.setImageBitmap(bm);
					try {
						// Same reply format as a text send: the date goes into the label and the
						// avatar URL goes to the loader.
						date.setText(response.split(",")[0]);
						QuatezaBitmap pb = QuatezaBitmap.create(ChatActivity.this);
						pb.configLoadingImage(R.drawable.head);
						pb.configLoadfailImage(R.drawable.head);
						pb.display(img, response.split(",")[1]);
					} catch (Exception e) {
						Toast.makeText(ChatActivity.this, "数据异常，请联系客服",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onLoading(long count, long current) {
					// Progress as a whole percent. Example: 30000 of 120000 bytes gives 25, shown
					// as the sending label followed by 25%.
					int per = (int) (100 * current / count);
					date.setText("正在发送..." + per + "%");
					super.onLoading(count, current);
				}

			});

			// Scrolls right after the upload starts, so the new row is in view while progress
			// updates.
			ChatActivity.scrollToBottom(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downsamples for upload. It JPEG-encodes at `quality`, reads only the bounds, then picks a
	 * sample size from the long side against 480 wide or 800 high. Example: 3000x2000 gives
	 * 3000/480 = 6.25, so 6; 1080x1920 gives 1920/800 = 2.4, so 2. Square images go by the width.
	 * BitmapFactory rounds the sample size down to a power of two, so 6 decodes as 4.
	 */
	private Bitmap comp(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// 判断如果图片大于一兆
		if (baos.toByteArray().length / 1024 > 1024) {
			// 重置baos即清空baos
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// A bounds-only decode returns no pixels; it fills only outWidth and outHeight, which
		// drive the choice of sample size.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比，表示新的图片大小是原来大小的1/size
		int size = 1;
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放 480 800
			size = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			size = (int) (newOpts.outHeight / hh);
		}
		if (size <= 0)
			size = 1;
		newOpts.inSampleSize = size;// 设置缩放比例
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为false哦
		isBm = new ByteArrayInputStream(baos.toByteArray());
		// The second decode uses the chosen sample size on the same JPEG bytes.
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap, quality);// 压缩好比例大小后再次压缩
	}

	/**
	 * 图片精度压缩
	 * 
	 * @param image
	 *            图片源
	 * @param quality
	 *            初始压缩比(0-100)
	 * @return 压缩后图片
	 */
	private Bitmap compressImage(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		int options = 100;
		// 判断拍过来的图片大小是否超出100k
		while (baos.toByteArray().length / 1024 > 100) {
			// 重置baos即清空baos
			baos.reset();
			// 压缩比，0-100 100表示不压缩
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		// 数据压缩完成后将压缩好的图片流放入输入流当
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 根据数据流得到的bitmap然后返回
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Overwrites quateza.png on every send. PNG is lossless, so the quality argument has no
	 * effect. FileOutputStream creates or truncates the file anyway.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/quateza.png");
		try {
			// A failed create is ignored, and `FileOutputStream` then tries to create or truncate
			// the file itself.
			imageFile.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing happens on dismiss or cancel. Only a chosen option acts.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the only option the long-press sheet offers, the copy action.
		if (index == 0) {
			Toast.makeText(ChatActivity.this, "已经复制到剪贴板", 2000).show();
			ClipboardManager cmb = (ClipboardManager) getSystemService(ChatActivity.CLIPBOARD_SERVICE);
			// Copies the text stored in `Init.action` by the most recent long press.
			cmb.setText(Init.action);
		}
	}
}
