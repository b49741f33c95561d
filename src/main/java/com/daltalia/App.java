/*
 * Sets up file and logcat logging in a static initializer, before any instance exists, and starts
 * the map and push SDKs in onCreate. onCreate also stores this object as the process-wide
 * singleton. Services are created lazily: getService lower-cases the name, returns a cached
 * instance or asks ServiceFactory for one, and caches only non-null results. destory clears user
 * pay data and the data cache, detaches every listener and empties the cache, so the next
 * getService call builds fresh services.
 */
package com.daltalia;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.daltalia.log.Log;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.ImageLoaderService;
import com.daltalia.service.OthersServices;
import com.daltalia.service.RestaurantService;
import com.daltalia.service.Service;
import com.daltalia.service.ServiceFactory;
import com.daltalia.service.StoreService;
import com.daltalia.service.UserService;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

public class App extends Application {

    private static App instance;
    /**
     * Keyed by lower-cased service name and shared by getService and destory without
     * synchronization.
     */
    private Map<String, Service> mServicesMap = new HashMap<String, Service>();
    /**
     * Returned by getContext and stays null until setContext is called.
     */
    private Activity mActivity;
    public static boolean IsOpenLogin = false;
    public static boolean isEditInfo = false;
    static {

        //  1.  设置log输入文件位置
        // 设置Log4j
        final LogConfigurator logConfigurator = new LogConfigurator();
        // Resolves to <external storage root>/Hannong/log/log.log.
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "Hannong"
                + File.separator + "log" + File.separator + "log.log");
                // Root logging is at INFO, while org.apache loggers only emit ERROR and above.
                logConfigurator.setRootLevel(Level.INFO);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setUseLogCatAppender(true);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setMaxBackupSize(10);
        // The file rolls over at 5 MiB (5,242,880 bytes), and up to 10 backups are kept.
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setFilePattern("%d %p [%C.%M(%L)] - <%m>%n");
        logConfigurator.configure();

    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
        // 使用推送服务时的初始化操作
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Replaces the default handler for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerImpl());
    }

    /**
     * Static and 0 until some caller assigns them; nothing here writes them.
     */
    public static double latitude = 0 ;
    public static double longitude = 0 ;

    public Activity getContext() {
        return mActivity;
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    /**
     * getUserService and getService create these services if they are not cached, so they are
     * cleared before the cache is emptied. Listeners are removed from every cached service before
     * the map is cleared.
     */
    public void destory() {
            if(getUserService().isLogin()){
                getUserService().clearPayType();
            }
            getService("DataCache_Service", DataCacheService.class).clear() ;
            Set<String> set = mServicesMap.keySet() ;
            for (String key : set) {
                mServicesMap.get(key).removeAllPropertyChangeListener();
            }
            mServicesMap.clear();
    }

    public UserService getUserService() {
        return getService("User_Service");
    }

    public ImageLoaderService getImageLoaderService() {
        return getService("ImageLoader_Service");
    }

    public DataCacheService getDataCacheService() {
        return getService("DataCache_Service");
    }

    /**
     * Names are case-insensitive, so "User_Service" and "user_service" share one instance. The
     * cast is unchecked, so a wrong T fails at the caller's assignment. A null from the factory is
     * returned but not cached, so the next call tries to create it again.
     */
    public <T extends Service> T getService(String name) {
        if(mServicesMap.containsKey(name.toLowerCase())) {
            return (T) mServicesMap.get(name.toLowerCase());

        } else {
            Service service = ServiceFactory.create(name.toLowerCase()) ;
            if(service!=null) {
                mServicesMap.put(name.toLowerCase(), service) ;
            }
            return (T) service;
        }

    }
    public StoreService getStoreService(){
        return getService("Store_Service");
    }
    public OthersServices getOthersService(){
        return getService("Other_Service");
    }
    public RestaurantService getRestaurantService(){
        return  getService("Restaurant_Service");
    }

    /**
     * type only fixes T for inference and is never checked against the instance.
     */
    public <T extends Service> T getService(String name, Class<T> type) {
        return getService(name) ;
    }

    class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler{

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("Application Exception - thread " + thread.getName(), ex);
            // The previous default handler is never called; the process ends right after the error
            // is logged.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
