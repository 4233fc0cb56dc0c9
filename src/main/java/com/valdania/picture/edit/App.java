/*
 * Application subclass that installs a base-context hook at attach time, then in onCreate stores
 * itself statically and starts the swipe-back manager, HTTP client, LitePal database and Umeng
 * pre-init before publishing itself to ContextHolder. getPicturesPath builds a folder under the
 * public Pictures directory named after the app label.
 */
package com.valdania.picture.edit;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import boot.loader.BaseContextInstaller;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.valdania.picture.edit.net.FileUtils;
import com.valdania.picture.edit.net.HttpInit;
import com.umeng.commonsdk.UMConfigure;

import sdk.config.core.GlobalSwitch;
import sdk.shared.lib.app.context.ContextHolder;

import org.litepal.LitePal;

public class App extends Application {

  /**
   * Assigned only in onCreate, so getContext returns null until the Application has been created.
   */
  private static App instance;

  public static App getContext() {
    return instance;
  }

  /** 图片保存的地址 */
  public String getPicturesPath() {

    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        .getAbsolutePath() + "/" + getText(R.string.app_name);
    System.out.println(FileUtils.normalizePath(path));
    return path;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    BaseContextInstaller.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    instance = this;

    GlobalSwitch.setEnabled(true);
    QMUISwipeBackActivityManager.init(this);
    HttpInit.initHttpClient(this);
    LitePal.initialize(this);
    UMConfigure.preInit(this,
        "YOUR_UMENG_APP_KEY",getString(R.string.channel));

    // Set last, after every library above has been initialized with this context.
    ContextHolder.context = this;

  }

}
