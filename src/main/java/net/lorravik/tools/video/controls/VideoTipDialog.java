/*
 * Builds a non-cancelable translucent dialog in code: a full-screen layer with a radial dark
 * gradient, and a centred rounded card holding a message and a row of buttons. The type picks both
 * text and buttons. Types 1, 3 and 6 get two buttons; types 2, 4, 5, 7 and 8 get one confirm
 * button; any other type gets no buttons and no text. Every button shares the one click listener,
 * so callers tell them apart by view id. Only type 1 can show a message passed in, since the other
 * types overwrite it.
 */
package net.lorravik.tools.video.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lorravik.tools.sdk.base.util.ScreenMetrics;

public class VideoTipDialog extends Dialog {

	private static int themeId = android.R.style.Theme_Translucent_NoTitleBar;
	private Context context;
	private RelativeLayout contentLayout;
	/**
	 * Both gradient stops sit at 0.5, so the colour changes sharply halfway out instead of fading.
	 */
	private final int[] gradientColors = new int[] { Color.parseColor("#88000000"), Color.BLACK };
	private final int textColor = Color.parseColor("#646472");
	/**
	 * Eight values are an x and y radius for each of the four corners, as RoundRectShape expects,
	 * given in pixels rather than dp.
	 */
	private static float[] cornerRadii = new float[] { 15, 15, 15, 15, 15, 15, 15, 15 };
	private static float[] smallCornerRadii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
	private String message = "";
	// 颜色
	private static int primaryColor = Color.parseColor("#DA2624");
	private static int neutralColor = Color.parseColor("#CCCCCC");
	private View.OnClickListener clickListener;
	public int type;

	public VideoTipDialog(Context context, int type, String message, View.OnClickListener onClickListener) {
		super(context, themeId);
		try {
			this.context = context;
			this.clickListener = onClickListener;
			this.message = message;
			buildContent(type);
			setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the display density and truncates the result: 20 dp at density 3.0 gives 60 px.
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private void applyBackground() {
		try {
			int paddingPx = dpToPx(1);
			// Below API 14 no background is set, so the card stays bare.
			if (Build.VERSION.SDK_INT >= 14) {
				ShapeDrawable shadowDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
				shadowDrawable.getPaint().setColor(Color.parseColor("#EEEEEE"));
				// 白色背景
				ShapeDrawable backDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
				backDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
				backDrawable.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
				// 黑色阴影
				ShapeDrawable shadowBDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
				shadowBDrawable.getPaint().setColor(Color.parseColor("#60000000"));
				shadowBDrawable.setPadding(0, 0, 0, dpToPx(2));

				// Under LayerDrawable's default nested padding, each layer is inset by the padding
				// of the layers beneath it. The grey top layer sits 1 dp inside the white one,
				// which ends 2 dp above the bottom of the dark shadow.
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shadowBDrawable, backDrawable, shadowDrawable });
				if (contentLayout != null) {
					try {
						// setBackground needs API 16; older devices get only the grey shape
						// through the older setter, and the catch falls back the same way.
						if (Build.VERSION.SDK_INT > 15) {
							contentLayout.setBackground(layerDrawable);
						}
						else {
							contentLayout.setBackgroundDrawable(shadowDrawable);
						}

					}
					catch (Throwable t) {
						contentLayout.setBackgroundDrawable(shadowDrawable);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildContent(int type) {
		try {
			this.type = type;
			ScreenMetrics system = ScreenMetrics.getInstance(context);
			int screenWidth = 0;
			int screenHeight = 0;
			try {
				// If reading the metrics throws, both sizes stay 0, giving a zero-width card and a
				// zero-radius gradient.
				screenWidth = Integer.parseInt(Integer.toString(system.getShortSide()));
				screenHeight = Integer.parseInt(Integer.toString(system.getLongSide()));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			RelativeLayout main = new RelativeLayout(context);
			boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			// Below API 17 no gradient is drawn and the backdrop is whatever the translucent theme
			// leaves.
			if (Build.VERSION.SDK_INT > 16) {
				ShapeDrawable drawable = new ShapeDrawable();
				RadialGradient gradient = null;
				// The centre lands mid-screen in either orientation, and the radius is 7/8 of the
				// short side: a 1080 px short side gives radius 945 and the colour edge at about
				// 472.
				if (isLandscape) {
					gradient = new RadialGradient(screenHeight / 2, screenWidth / 2, screenWidth * 7 / 8, gradientColors, new float[] {
							0.5f, 0.5f }, Shader.TileMode.CLAMP);
				}
				else {
					gradient = new RadialGradient(screenWidth / 2, screenHeight / 2, screenWidth * 7 / 8, gradientColors, new float[] {
							0.5f, 0.5f }, Shader.TileMode.CLAMP);
				}
				drawable.getPaint().setShader(gradient);
				try {
					main.setBackground(drawable);
				} catch (Exception e) {
					main.setBackgroundDrawable(drawable);
				}
			}

			setContentView(main, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			int contentWidth;
			// Card width is 80% of the short side in portrait and half the long side otherwise:
			// 1080×1920 gives 864 px in portrait and 960 px in landscape.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				contentWidth = (int) (screenWidth * 0.8);
			}
			else {
				contentWidth = (int) (screenHeight * 0.5);
			}

			contentLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Must follow creation of contentLayout, because applyBackground sets nothing while
			// the field is null.
			applyBackground();
			main.addView(contentLayout, contentParams);

			TextView text = new TextView(context);
			// The button row is positioned below this id.
			text.setId(3007);
			text.setTextSize(18);
			text.setTextColor(textColor);
			text.setEms(11);
			text.setLineSpacing(0.0f, 1.5f);

			switch (type) {
				case 1: {
					// Only a null message falls back to the default exit warning; an empty or
					// custom string is shown as given.
					if (message == null)
						message = "退出将无法获取奖励 \n确定要退出吗？";
					text.setText(message);
					break;
				}
				case 2: {
					message = "当前网络异常！\n不能正常播放！";
					text.setText(message);
					break;
				}
				case 3: {
					message = "当前网络在非WiFi状态下，播放有流量损耗";
					text.setText(message);
					break;
				}
				case 4: {
					message = "今天已无可播放视频！\n请明天再试。";
					text.setText(message);
					break;
				}
				case 5: {
					message = "暂时无可播放视频！\n请稍后再试。";
					text.setText(message);
					break;
				}
				case 6: {
					message = "是否下载此APP？";
					text.setText(message);
					break;
				}
				case 7: {
					message = "请将手机时间调整为正确的时间！";
					text.setText(message);
					break;
				}
				case 8: {
					message = "设备无法获取广告。播放失败！";
					text.setText(message);
					break;
				}
			}

			text.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			txtParams.topMargin = dpToPx(30f);
			txtParams.leftMargin = dpToPx(20f);
			txtParams.rightMargin = dpToPx(20f);
			txtParams.bottomMargin = dpToPx(20f);
			contentLayout.addView(text, txtParams);

			int btnMagin = dpToPx(4f);

			LinearLayout linearlayout = new LinearLayout(context);
			linearlayout.setId(3);
			linearlayout.setPadding(btnMagin, btnMagin, btnMagin, btnMagin);

			int px20 = dpToPx(20f);
			int px40 = dpToPx(40f);
			if (type == 1 || type == 3 || type == 6) {
				// Cancel always gets id 3004.
				Button btnCancel = new Button(context, null, android.R.attr.buttonStyleInset);
				btnCancel.setId(3004);
				btnCancel.setTextSize(16);
				btnCancel.setPadding(px20, 0, px20, 0);
				btnCancel.setText(" 退出 ");
				btnCancel.setMaxLines(1);
				btnCancel.setTextColor(textColor);
				setRoundBackground(btnCancel, neutralColor);
				if (clickListener != null) {
					btnCancel.setOnClickListener(clickListener);
				}

				Button btnOK = new Button(context, null, android.R.attr.buttonStyleInset);
				// The confirm id is 3005 for type 1 and 3006 for types 3 and 6, while the
				// single-button layout uses 3003.
				if (type == 1)
					btnOK.setId(3005);
				else {
					btnOK.setId(3006);
				}
				btnOK.setText(type == 6 ? " 下载 " : " 继续 ");
				btnOK.setTextSize(16);
				btnOK.setTextColor(Color.WHITE);
				btnOK.setPadding(px20, 0, px20, 0);
				btnOK.setMaxLines(1);
				setRoundBackground(btnOK, primaryColor);
				if (clickListener != null) {
					btnOK.setOnClickListener(clickListener);
				}

				LinearLayout.LayoutParams btn1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px40);
				// The gap between the two buttons is 40 dp in landscape and 20 dp in portrait.
				btn1Params.rightMargin = isLandscape ? dpToPx(40f) : dpToPx(20f);
				btnCancel.setLayoutParams(btn1Params);
				linearlayout.addView(btnCancel);
				btnOK.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px40));
				linearlayout.addView(btnOK);
			}
			else if (type == 2 || type == 4 || type == 5 || type == 7 || type == 8) {
				Button btnOK = new Button(context, null, android.R.attr.buttonStyleInset);
				btnOK.setId(3003);
				btnOK.setTextSize(16);
				btnOK.setText(" 确定 ");
				btnOK.setTextColor(Color.WHITE);
				setRoundBackground(btnOK, primaryColor);
				if (clickListener != null) {
					btnOK.setOnClickListener(clickListener);
				}
				btnOK.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px40));
				linearlayout.addView(btnOK);
			}

			// 放置在text 控件下方
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			btnParams.addRule(RelativeLayout.BELOW, 3007);
			btnParams.topMargin = dpToPx(10);
			linearlayout.setLayoutParams(btnParams);
			// The 14 dp bottom padding keeps the button row off the card's lower edge.
			contentLayout.setPadding(0, 0, 0, dpToPx(14));

			contentLayout.addView(linearlayout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 40 dp side padding on the shape becomes the view's padding when set as background,
	 * replacing padding set earlier such as the buttons' 20 dp.
	 */
	public void setRoundBackground(View btnOK, int color) {
		try {
			ShapeDrawable shadowDrawable = new ShapeDrawable(new RoundRectShape(smallCornerRadii, null, null));
			shadowDrawable.getPaint().setColor(color);
			shadowDrawable.setPadding(dpToPx(40), 0, dpToPx(40), 0);
			try {
				if (Build.VERSION.SDK_INT > 15) {
					btnOK.setBackground(shadowDrawable);
				}
				else {
					btnOK.setBackgroundDrawable(shadowDrawable);
				}
			}
			catch (Exception e) {
				btnOK.setBackgroundDrawable(shadowDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
