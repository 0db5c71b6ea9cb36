/*
 * Static helpers that start activities, services, broadcasts and launcher shortcuts from a package
 * name or an Intent URI string. Each method catches any Throwable, logs it with the "util_" tag
 * and reports failure as null or false, so callers only need to check the return value. Activity
 * starts add FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
 * The URI methods parse with Intent.parseUri using the caller's flags, so the URI string must
 * match the chosen scheme.
 */
package net.lorravik.tools.sdk.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.lorravik.tools.core.common.log.Logger;

public class IntentUtils {
	/**
	 * 获取应用程序启动Intent
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Intent getLaunchIntent(Context context,String packageName) {
		try {
			PackageManager pManager = context.getPackageManager();
			if (pManager != null) {
				// getLaunchIntentForPackage gives null when the package is not installed or has no
				// launcher activity; that case falls through to return null.
				Intent intent = pManager
						.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return intent;
				}
			}
		} catch (Throwable t) {
			Logger.errorForClass("util_",IntentUtils.class, t);
		}
		return null;
	}


	/**
	 * 启动Activity
	 * 
	 * @param context
	 * @param uri
	 *            如果是make by 'intent://中间部分' ，则flag=Intent.URI_INTENT_SCHEME;
	 *            如果是make by 'android-app://中间部分'，则flag=Intent.URI_ANDROID_APP_SCHEME;
	 * 
	 * @param flags
	 *            Intent.URI_INTENT_SCHEME 与 Intent.URI_ANDROID_APP_SCHEME
	 * @return
	 */
	public static boolean startActivityFromUri(Context context, String uri,
			int flags) {
		try {
			Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// Checks that at least one activity matches before starting, so an unresolvable URI
			// returns false without calling startActivity.
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
					intent, 0);
			if (resolveInfos == null) {
				return false;
			}
			if (resolveInfos.size() <= 0) {
				return false;
			}
			// 启动
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Throwable t) {
			Logger.errorForClass("util_",IntentUtils.class, t);
		}
		return false;
	}

	/**
	 * 开始Uri的Activity选择器，用参数Title，做为选择器标题。
	 * 
	 * @param context
	 * @param uri
	 * @param flags
	 *            Intent.URI_INTENT_SCHEME 与 Intent.URI_ANDROID_APP_SCHEME
	 * @param title
	 * @return
	 */
	public static boolean startChooserFromUri(Context context, String uri,
			int flags, String title) {
		try {
			Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent chooser = Intent.createChooser(intent, title);
			// 启动
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Returns true once startActivity returns without throwing; unlike
			// startActivityFromUri, no matching activity is checked first.
			context.startActivity(chooser);
			return true;
		} catch (Throwable t) {
			Logger.errorForClass("util_",IntentUtils.class, t);
		}
		return false;
	}
	
	/**
	 * 启动APP
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean launchApp(Context context,
			String packageName) {
		try {
			PackageManager pManager = context.getPackageManager();
			if (pManager != null) {
				// Same lookup as getLaunchIntent, but the intent is started here; false means
				// there was no launch intent or an error was thrown.
				Intent intent = pManager
						.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
			}
		} catch (Throwable t) {
			Logger.errorForClass("util_",IntentUtils.class, t);
		}
		return false;
	}
	
	/**
	 * 启动服务
	 * 
	 * @param context
	 * @param uri
	 * @param flags
	 *            Intent.URI_INTENT_SCHEME 与 Intent.URI_ANDROID_APP_SCHEME
	 * @return
	 */
	public static boolean startServiceFromUri(Context context, String uri, int flags) {
		try {
			Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// 启动
			context.startService(intent);
			// True only means startService did not throw; the ComponentName it returns is not
			// checked.
			return true;
		} catch (Throwable t) {
			Logger.errorForClass("util_", IntentUtils.class, t);
		}
		return false;
	}

	/**
	 * 停止服务
	 * 
	 * @param context
	 * @param uri
	 * @param flags
	 * @return
	 */
	public static boolean stopServiceFromUri(Context context, String uri, int flags) {
		try {
			// The result is stopService's own answer, which is true only if a matching running
			// service was stopped.
			Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// 停止服务
			return context.stopService(intent);
		} catch (Throwable t) {
			Logger.errorForClass("util_", IntentUtils.class, t);
		}
		return false;
	}
	
	/**
	 * 发送广播
	 * 
	 * @param context
	 * @param uri
	 * @param flags
	 * @param permission 相应的广播接收需要添加权限声明的Permission
	 * @return
	 */
	public static boolean sendBroadcastFromUri(Context context, String uri, int flags,String permission) {
		try {
			Intent intent = Intent.parseUri(uri, flags);
			if (intent != null) {
				// With a permission, only receivers holding it get the broadcast; null sends it
				// with no such requirement.
				if(permission!=null){
					context.sendBroadcast(intent,permission);
				}else{
					context.sendBroadcast(intent);
				}
				return true;
			}
		} catch (Throwable t) {
			Logger.errorForClass("util_", IntentUtils.class, t);
		}
		return false;
	}

	/**
	 * 创建快捷方式
	 * @param context 如果packageName==context.getPackageName()可以为Application context
	 * @param packageName
	 * @return
	 */
	public static boolean createShortcut(Context context, String packageName) {
		if(context==null) {
			return false;
		}
		try {
			// Checks the shortcut permission first, so a missing permission returns false with a
			// logged message instead of a thrown error.
			if (!ShortcutPermissions.hasInstallShortcutPermission(context)) {
				Logger.messageForClass("util_", IntentUtils.class,
						"不具有创建快捷方式的权限");
				return false;
			}
			// The launch info supplies the shortcut's label, its icon resource id and the activity
			// class that the shortcut's ACTION_MAIN intent targets.
			AppLaunchInfo info = LaunchInfoFactory
					.getLaunchInfo(context, packageName);
			if (info == null) {
				Logger.messageForClass("util_", IntentUtils.class,
						"获取Model_App_Launch_Info失败");
				return false;
			}
			String name = info.getName();
			int icon = info.getIconResId();
			String action = info.getActivityClassName();
			// Intent 动作 
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式的名称
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// The "duplicate" extra set to false asks the launcher not to add a second shortcut
			// with the same name.
			shortcutIntent.putExtra(
					"duplicate", false);

			ComponentName comp = new ComponentName(
					packageName, action);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(Intent.ACTION_MAIN).setComponent(comp));
			Context shortcutContext = null;
			// The icon id belongs to the target package, so the icon resource needs that package's
			// context. For another package createPackageContext is used, and if it throws, the
			// shortcut is still sent, just without an icon.
			if (context.getPackageName().equals(packageName)) {
				shortcutContext = context;
			} else {
				try {
					shortcutContext = context.createPackageContext(packageName,
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY);
				} catch (Throwable t) {
					Logger.errorForClass("util_", IntentUtils.class, t);
				}
			}

			// 快捷方式图标
			if (shortcutContext != null) {
				shortcutIntent.putExtra(
						Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
								.fromContext(shortcutContext, icon));
			}
			//发送广播
			context.sendBroadcast(shortcutIntent);
			// True means the broadcast was sent; whether the launcher created the shortcut is not
			// known here.
			return true;
		} catch (Throwable t) {
			Logger.errorForClass("util_", IntentUtils.class, t);
		}
		return false;
	}
	
	/**
	 * 通过填写正确的启动Intent Flags启动Activity
	 * @param context
	 * @param packageName
	 * @param flags
	 * @return
	 */
	public static boolean launchAppWithFlags(Context context,String packageName, int flags) {
		try {
			PackageManager pkgManager = context.getPackageManager();
			if (pkgManager != null) {
				Intent launchInfo = pkgManager
						.getLaunchIntentForPackage(packageName);
				if (launchInfo != null) {
					// Caller flags are added first and FLAG_ACTIVITY_NEW_TASK on top, so the
					// new-task flag is set whatever flags are passed; passing
					// FLAG_ACTIVITY_CLEAR_TOP yields both flags.
					launchInfo.addFlags(flags);
					launchInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchInfo);
					return true;
				}
			}
		} catch (Throwable t) {
			Logger.errorForClass("util_",IntentUtils.class, t);
		}
		return false;
	}
}
