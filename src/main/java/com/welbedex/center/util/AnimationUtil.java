/*
 * Runs two view animations: a loading animation loaded from a resource, and a flight in which a
 * copy of an icon is added to the shared container and moved from the icon's screen position to
 * the download button. The static fields must be set before startDownLoadAnim is called, and that
 * method does nothing without a ViewGroup container. All its positions are converted to container
 * coordinates.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welbedex.center.R;

/**
 * 加载转圈动画和下载时图标飞向下载按钮的动画
 */
public class AnimationUtil {

	// 悬浮动画所在的容器（首页的rela_container），未设置时不做下载动画
	public static View sFloatView;
	// 下载按钮在屏幕上的位置
	public static int sDownLoadX;
	public static int sDownLoadY;
	// 容器在屏幕上的top
	public static int sTitleH;

	private static final long DOWNLOAD_ANIM_DURATION = 600;

	public static void startLoadingAnim(ImageView view, Context context) {
		if (view == null) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.welbedex_loading);
		// Replaces any interpolator from the resource, so the speed stays constant.
		anim.setInterpolator(new LinearInterpolator());
		view.startAnimation(anim);
	}

	/**
	 * 复制icon放到sFloatView上，从icon的位置飞到下载按钮处，结束后移除（listener未使用，调用方传null）
	 */
	public static void startDownLoadAnim(Context context, View icon, Animation.AnimationListener listener) {
		if (!(sFloatView instanceof ViewGroup) || icon == null) {
			return;
		}
		final ViewGroup container = (ViewGroup) sFloatView;
		final ImageView copy = new ImageView(context);
		// An icon that is not an ImageView still flies, but as an empty ImageView.
		if (icon instanceof ImageView) {
			copy.setImageDrawable(((ImageView) icon).getDrawable());
			copy.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		int[] iconLoc = new int[2];
		icon.getLocationOnScreen(iconLoc);
		int[] containerLoc = new int[2];
		container.getLocationOnScreen(containerLoc);
		// Example: an icon at screen (100, 500), a container at x 20, sTitleH 200 and the button
		// at (600, 80) give a move from (80, 300) to (580, -120).
		float fromX = iconLoc[0] - containerLoc[0];
		float fromY = iconLoc[1] - sTitleH;
		float toX = sDownLoadX - containerLoc[0];
		float toY = sDownLoadY - sTitleH;

		// 副本放在容器左上角，位置全由位移动画决定
		int w = icon.getWidth() > 0 ? icon.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = icon.getHeight() > 0 ? icon.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
		container.addView(copy, w, h);

		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
		anim.setDuration(DOWNLOAD_ANIM_DURATION);
		// Keeps the copy at the button until the end listener removes it.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 绘制过程中不能直接移除，post到下一轮
				container.post(new Runnable() {
					@Override
					public void run() {
						copy.clearAnimation();
						container.removeView(copy);
					}
				});
			}
		});
		copy.startAnimation(anim);
	}
}
