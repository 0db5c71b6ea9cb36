/*
 * Captures a snapshot of screen size and density from a Context's resource metrics and from its
 * window's default-display metrics, and scales sizes by that density. getInstance builds a new
 * object on each call through fromContext, which returns null if reading the metrics throws. The
 * constructor decides once whether the fallback size applies, and both scale methods read that
 * choice.
 */
package net.lorravik.tools.sdk.base.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

import net.lorravik.tools.core.common.log.Logger;

/**
 * 提供屏幕相关属性信息。<br>
 */
public class ScreenMetrics {
	/**
	 * 屏幕宽：（单位为Pixel）
	 */
	private int widthPixels;
	/**
	 * 屏幕高：（单位为Pixel）
	 */
	private int heightPixels;
	/**
	 * 屏幕Density(Density per logical inch)，默认为160
	 */
	private int resourceDensityDpi = 160;
	/**
	 * 窗口的Density(Density per logical inch)，默认为160
	 */
	private int windowDensityDpi = 160;

	/**
	 * 是否使用备用尺寸。
	 */
	private boolean fallbackSize = true;

	/**
	 * 屏幕密度：
	 */
	private float density = 1;
	/**
	 * 实际短边长度。
	 */
	private int shortSide;
	/**
	 * 实际长边长度。
	 */
	private int longSide;

	/**
	 * @param resourceMetrics
	 * @param windowMetrics
	 */
	protected ScreenMetrics(DisplayMetrics resourceMetrics,DisplayMetrics windowMetrics) {
		// Width, height and density come from the resource metrics. densityDpi is read by
		// reflection, and if the field cannot be read the default 160 is kept and the error
		// logged.
		this.widthPixels = resourceMetrics.widthPixels;
		this.heightPixels = resourceMetrics.heightPixels;
		this.density = resourceMetrics.density;
		this.resourceDensityDpi = 160;
		try {
			// densityDpi 通过反射读取
			Field densityDpi= resourceMetrics.getClass().getField("densityDpi");
			if(densityDpi!=null) {
				this.resourceDensityDpi=densityDpi.getInt(resourceMetrics);
			}
		}catch(Throwable t) {
			Logger.errorForClass("util_", ScreenMetrics.class, t);
		}
		
		this.windowDensityDpi = 160;
		try {
			// densityDpi 通过反射读取
			Field densityDpi= windowMetrics.getClass().getField("densityDpi");
			if(densityDpi!=null) {
				this.windowDensityDpi=densityDpi.getInt(windowMetrics);
			}
		}catch(Throwable t) {
			Logger.errorForClass("util_", ScreenMetrics.class, t);
		}
		
		// When the resource dpi is 160, the sides come from window pixels times window density and
		// fallback is on; otherwise resource pixels are used. For example, a window of 800x480 at
		// density 1.0 gives shortSide 800 and longSide 480 before the swap below.
		if (this.resourceDensityDpi == 160) {
			this.shortSide = Math.round(windowMetrics.widthPixels* windowMetrics.density);
			this.longSide = Math.round(windowMetrics.heightPixels*windowMetrics.density);
			this.fallbackSize = true;
		}else{
			this.shortSide = this.widthPixels;
			this.longSide = this.heightPixels;
			this.fallbackSize = false;
		}
		// Swaps so that shortSide is never longer than longSide whatever the orientation; in the
		// example above the result is 480 and 800.
		if (this.shortSide > this.longSide) {
			int temp = this.shortSide;
			this.shortSide = this.longSide;
			this.longSide = temp;
		}
	}

	public static ScreenMetrics getInstance(Context context){
		return fromContext(context);
	}
	
	private static ScreenMetrics fromContext(Context context) {
		System.currentTimeMillis();
		try {
			DisplayMetrics windowMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(windowMetrics);
			DisplayMetrics resoureceMetrics=context.getResources().getDisplayMetrics();
			return new ScreenMetrics(resoureceMetrics,windowMetrics);
		} catch (Throwable t) {
			Logger.errorForClass("util_", ScreenMetrics.class, t);
		}
		return null;
	}

	/**
	 * 根据给定的像素值，计算实际缩放比例。<br>
	 * 
	 * @param pixels
	 * @return
	 */
	public float scale(float pixels) {
		// Non-positive input is treated as 1. With fallback on, the value is returned unscaled;
		// otherwise it is multiplied by density and kept at least 1, so 10 at density 2.0 gives
		// 20.
		if (pixels <= 0) {
			pixels = 1;
		}
		if(usesFallbackSize()){
			return pixels;
		}else{
			float value=pixels*density;
			if(value<=0){
				value=1;
			}
			return value;
		}
	}

	/**
	 * 根据给定的像素值，计算实际缩放比例。<br>
	 * 
	 * @param pixels
	 * @return
	 */
	public int scale(int pixels) {
		if (pixels <= 0) {
			pixels = 1;
		}
		if(usesFallbackSize()){
			return pixels;
		}else{
			// Rounds to the nearest int, so 3 at density 1.5 gives 4.5, which rounds to 5.
			int value=Math.round(pixels*density);
			if(value<=0){
				value=1;
			}
			return value;
		}
	}
	
	/**
	 * 是否使用备用尺寸。<br>
	 * 
	 * @return
	 */
	boolean usesFallbackSize(){
		return this.fallbackSize;
	}
	/**
	 * 屏幕宽：（单位为Pixel）
	 * 
	 * @return
	 */
	public int getWidthPixels() {
		return this.widthPixels;
	}

	/**
	 * 屏幕高：（单位为Pixel）
	 * 
	 * @return
	 */
	public int getHeightPixels() {
		return this.heightPixels;
	}

	/**
	 * 屏幕密度：<br>
	 * 
	 * @return
	 */
	public int getResourceDensityDpi() {
		return resourceDensityDpi;
	}
	
	/**
	 * 窗口密度：<br>
	 * 
	 * @return
	 */
	public int getWindowDensityDpi(){
		return this.windowDensityDpi;
	}

	public float getDensity() {
		return density;
	}

	/**
	 * 实际短边长度。
	 * 
	 * @return
	 */
	public int getShortSide() {
		return this.shortSide;
	}

	/**
	 * 实际长边长度。
	 * 
	 * @return
	 */
	public int getLongSide() {
		return this.longSide;
	}

}
