/*
 * Sets up image loading and crash reporting once, when the application process starts. onCreate
 * calls initImageLoader, which builds the shared display options and the global ImageLoader
 * configuration. It then starts ACRA with a custom report sender. get_ops returns the options
 * stored in defaultOptions, so callers depend on initImageLoader having run first.
 */
package es.ixlefen.sefarad;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import es.ixlefen.sefarad.crashReport.ACRACrashReportMailer;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA.init reads this annotation for its settings, while the report sender set in onCreate
 * handles delivery.
 */
@ReportsCrashes(formKey = "", // will not be used
        formUri = "http://crash.example/apps/sefarad/acra_crash_report.php")
public class SefaradApplication extends Application {
	
	/**
	 * Static so any class can reach the display options without a context; it stays null until
	 * initImageLoader runs.
	 */
	public static DisplayImageOptions defaultOptions ;

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.i("GLOBAL", "Sefarad App init");
        
                
        initImageLoader(getApplicationContext());
        
        // init must come before getErrorReporter, which only exists after ACRA has been
        // initialised.
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new ACRACrashReportMailer());
        
    }
    
    public static void initImageLoader(Context context) {
		
    	File cacheDir = StorageUtils.getCacheDirectory(context);
		
    	// Views are cleared before loading, and a failed load shows the red logo drawable. Images
    	// are downsampled by integer factors, cached in memory and on disk, and rotated according
    	// to EXIF data. They appear with a 2000 ms fade.
    	defaultOptions  = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showImageOnFail(R.drawable.logo_red_home)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory()
		.cacheOnDisc()
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(2000))
		.build();
		
		
		// Downloads run on 3 threads at priority NORM_PRIORITY - 1 = 4, in FIFO order. Limits are
		// 2 * 1024 * 1024 = 2,097,152 bytes of memory, and 50 * 1024 * 1024 = 52,428,800 bytes or
		// 100 files on disk, with hash-code file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
				.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
		
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
		
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
		
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		
				.imageDownloader(new BaseImageDownloader(context))
		
				.defaultDisplayImageOptions(defaultOptions)
		
				.memoryCache(new WeakMemoryCache())
				
				.build();
		
		
		// Configures the global ImageLoader singleton, which must happen before any image is
		// displayed through it.
		ImageLoader.getInstance().init(config);
		
    }
    
    /**
     * Returns null if called before initImageLoader has run.
     */
    public static DisplayImageOptions get_ops() {
		return defaultOptions;
	}


}
