/*
 * Records uncaught exceptions in a single appended text log under the Cocos2d-x writable path,
 * then passes the crash on. A caller gets the lazily created singleton and calls init with a
 * Context. init installs the singleton as the process-wide default handler and remembers the
 * handler it replaced; the Context is read later for the version name. On a crash,
 * uncaughtException has handleException append a timestamped block with the stack trace, version
 * name and Build fields, then either delegates to the saved handler or kills the process.
 * getFilePath, createFile, removeFile and postReport find, create or delete the same log file.
 */
package com.meldelia.wuhujiang.crashlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 崩溃日志系统
 *
 */
@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * 用于判断是否是调试包
	 */
	public static final boolean DEBUG = true;
		
	/**
	 * 单例模式
	 */
	private static CrashHandler INSTANCE;

	/**
	 * 程序的Context对象
	 */
	private Context mContext;

	/**
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	/**
	 * 用于存储log的文件路径
	 */
	private static final String pathName = Cocos2dxHelper.getCocos2dxWritablePath()+"/errorLog/";
	
	/**
	 * 用于存储log的文件名
	 */
	private static final String fileName = "whj_log.txt";

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		mContext = context;
		// The previous default handler is kept so crashes can still be passed on; a later call
		// keeps it rather than storing this instance as its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false on every path, so the crash always goes to the saved
		// handler when one exists; the sleep-and-kill branch runs only when init found no previous
		// default handler.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// 如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app
            try {
                // Waits three seconds before ending the process, and an interrupt only cuts the
                // wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并写入日志文件.
	 *
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		String version = getVersionInfo();
      		String timestampLog, exceptionMsg;
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // The full stack trace, causes included, is rendered into sw so it can be embedded in the
        // text block below.
        ex.printStackTrace(pw);
        pw.flush();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each entry starts on a new line with a header of the form ===== yyyy-MM-dd HH:mm:ss
        // =====, which separates crashes in the appended file.
        timestampLog = "\n===== " + sdf.format(new Date()) + " =====\n";
        exceptionMsg = ex.toString() + "\n" + sw + "versionName=" + version + "\n" + getMobileInfo() + "\n";
        FileOutputStream fos = null;
        try {
			// Append mode keeps earlier entries. If createFile could not make the directory or the
			// file, this constructor throws, the catch below only logs it, and the crash still
			// proceeds.
			fos = new FileOutputStream(createFile(), true);
			fos.write((timestampLog + exceptionMsg).getBytes("UTF-8"));
			fos.flush();
			Log.e("CrashHandler", "crash log saved: " + CrashHandler.fileName);
		} catch (Exception e) {
			Log.e("CrashHandler", "failed to save crash log", e);
		} finally {
			if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                }
			}
		}
		return false;
	}

	/**
	 * 获取当前应用版本信息
	 */
	private String getVersionInfo() {
		String versionInfo = "";
		try {
			// mContext is set by init. Before init it is null, the resulting exception is caught
			// here, and the version is reported as unknown.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionInfo = pi.versionName;
		} catch (Exception e) {
			versionInfo = "版本号未知";
			e.printStackTrace();
		}
		return versionInfo;
	}

	/**
	 * 获取手机信息
	 */
	private String getMobileInfo() {
		StringBuffer info = new StringBuffer();
		try {
			// Reads every field declared on Build through reflection and writes one name=value
			// line for each; get(null) works because these fields are static.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				// A field holding null makes toString throw, which ends the loop in the catch and
				// returns only the lines appended so far.
				info.append(field.getName() + "=" + field.get(null).toString());
				info.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString();
	}
	
	
	/**
	 * 获取错误日志路径
	 * @return fileNameStr
	 */
	public String getFilePath(){
		// The full log path is returned only when the file exists, and an empty string otherwise,
		// so callers can test whether a log is waiting.
		File f = new File(pathName+fileName);
		String fileNameStr = "";
	    if(f.exists()){
	    	System.out.println("发现错误日志：" + pathName+fileName);
	    	fileNameStr = pathName+fileName;
	    }
	    return fileNameStr;
	}

	/**
	 * 
	 * 创建日志文件
	 * @return file 
	 */
	public  File createFile() {
		File path= new File(pathName);
		File file=new File(pathName+fileName);
		// The results of mkdirs and createNewFile are ignored, so on failure the returned File
		// still points at a path that does not exist.
		if(!path.exists()){
			Log.d("TestFile", "Create the path:"+pathName); 
			path.mkdirs();
		}
		if(!file.exists()){
			Log.d("TestFile", "Create the file:" + fileName);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file; 
	}

	/**
	 * 删除文件
	 *
	 */
	public void removeFile() {
		File file = new File(pathName+fileName);
		if (file.exists()) {
			file.delete();   // 删除日志文件
		}
	}

	/**
	 * 清除上次的错误日志.
	 */
	public void postReport() {
		// 首先要判断sd卡是否可用是否可写
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When external storage is not mounted, the log is left in place and nothing is
			// deleted.
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
			return;
		}
		removeFile();	//清除上次的日志
		Log.e("清除文件夹","清除成功---");
	}


}
