/*
 * Sets the owner's progress label to a percentage of ten seconds elapsed since the first tick,
 * eased by its interpolator, capped at 99.
 */
package net.lorravik.tools.webview;

import net.lorravik.tools.core.ads.config.ConfigManager;

/**
 * 进度条变化时间计算任务
 * 
 *
 */
class ProgressTicker implements Runnable {
	
	final ProgressTask owner;
	
	ProgressTicker(ProgressTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// A startTime of -1 marks the first tick, which starts the clock.
		if( owner.startTime == -1 )
			owner.startTime = System.currentTimeMillis();
		long time = System.currentTimeMillis() - owner.startTime;
		// 10s 内完成
		long total = 10000;
		if( time >= total ){
			return;
		}
		
		// At 5000 ms the interpolator gets 0.5, and its result is scaled by 100 and rounded.
		int number = Math.round(owner.interpolator.getInterpolation(time/(float)total) * 100 );
		if( owner.container.progressView != null)
			owner.container.progressView.setLabel( ConfigManager.getLoadingText() + " " + Math.min(99, number) + "%" );
	}

}
