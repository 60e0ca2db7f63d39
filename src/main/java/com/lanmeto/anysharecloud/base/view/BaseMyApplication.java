/*
 * Holds the process-wide Application instance and a list of weakly referenced Activities.
 * addActivity records one after pruning dead entries, and finishActivtys and exit finish every
 * live one and empty the list; both list methods synchronize on the application. onCreate also
 * configures the shared ImageLoader and starts JPush.
 */
package com.lanmeto.anysharecloud.base.view;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用Application：保存已打开的Activity，初始化图片加载和推送
 */
public class BaseMyApplication extends Application {

	private static BaseMyApplication mInstance;
	/** Weak references, so an Activity nobody finished through here is not kept alive. */
	private final List<WeakReference<Activity>> mActivitys = new ArrayList<WeakReference<Activity>>();

	public static BaseMyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		mInstance = this;
		initImageLoader();
		JPushInterface.init(this);
	}

	/** 图片加载初始化，带磁盘缓存 */
	private void initImageLoader() {
		// 50 MB disk cache with MD5-named files; LIFO loads the most recently requested image
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** 添加Activity */
	public synchronized void addActivity(Activity activity) {
		// Drops entries whose Activity has been collected, so the list does not grow with every
		// launch.
		for (Iterator<WeakReference<Activity>> it = mActivitys.iterator(); it.hasNext();) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		// An Activity added twice is stored twice; during finishing, the second entry is skipped
		// because the Activity is already finishing.
		mActivitys.add(new WeakReference<Activity>(activity));
	}

	/** 关闭所有已打开的Activity */
	public synchronized void finishActivtys() {
		for (WeakReference<Activity> ref : mActivitys) {
			Activity activity = ref.get();
			// The isFinishing check avoids calling finish() again on an Activity that is already
			// closing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		mActivitys.clear();
	}

	/**
	 * 退出应用：关闭所有Activity. The process is not killed; the services are only bound and
	 * stop when the last Activity unbinds.
	 */
	public void exit() {
		finishActivtys();
	}
}
