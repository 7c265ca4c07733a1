/*
 * Saves each ACRA crash report to disk and then closes the current screen. send() writes the
 * report's logcat text and stack trace to two files with one shared timestamp prefix in the crash
 * log folder. It then asks LogManager to collect the debug log and finishes the activity given to
 * setActivityContext when that completes, so setActivityContext must be called with a BaseActivity
 * beforehand.
 */
package com.lge.refsvc.item;

import android.content.Context;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.debuger.LogManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashReport implements ReportSender {
    
    private Context context = null;
    /**
     * Cast to BaseActivity in the completion callback, so it must hold one by the time a crash is
     * sent.
     */
    private Context activityContext = null;
    private final String UNDERBAR = "_";

    public CrashReport(Context context){
        this.context = context;
    }
    
    public void setActivityContext(Context context){
        this.activityContext = context;
    }

    @Override
    public void send(CrashReportData data) throws ReportSenderException {
        Date date = new Date(System.currentTimeMillis());
        // Separate formatters give names shaped yyyyMMdd_HH_mm_ss_log.txt; all read the same Date,
        // so both files always share one prefix.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat hourForm = new SimpleDateFormat("HH");
        SimpleDateFormat minForm = new SimpleDateFormat("mm");
        SimpleDateFormat secForm = new SimpleDateFormat("ss");
        
        String savePath = AppConfig.SAVE_PATH_CRASH_LOG;
        String log = data.getProperty(ReportField.LOGCAT);
        String stack = data.getProperty(ReportField.STACK_TRACE);
        
        File dirPath = new File(savePath);
        // mkdir creates only the last folder, so the parent of the crash path must already exist
        // or opening the files fails and lands in the catch.
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        
        File logFile = new File(savePath + File.separator + dateForm.format(date) + UNDERBAR
                + hourForm.format(date) + UNDERBAR + minForm.format(date) + UNDERBAR + secForm.format(date) + UNDERBAR + "log.txt");
        File stackFile = new File(savePath + File.separator + dateForm.format(date) + UNDERBAR
                + hourForm.format(date) + UNDERBAR + minForm.format(date) + UNDERBAR + secForm.format(date) + UNDERBAR + "stack.txt");
        // The streams close at the end of the try, also when opening or writing fails.
        try (BufferedOutputStream log_bos = new BufferedOutputStream(new FileOutputStream(logFile));
             BufferedOutputStream stack_bos = new BufferedOutputStream(new FileOutputStream(stackFile))) {
            // getBytes uses the platform default charset; a null LOGCAT or STACK_TRACE property
            // throws here, and the debug log step is then skipped.
            log_bos.write(log.getBytes());
            stack_bos.write(stack.getBytes());
            log_bos.flush();
            stack_bos.flush();
            
            LogManager logManager = new LogManager();
            // The activity is finished only from this callback, whatever isSuccess says, and only
            // after both files were written.
            logManager.addLogList(AppConfig.SAVE_PATH_DEBUG_LOG, AppConfig.DEBUG_LOG_FILE_PREPIX, new LogManager.OnSaveLogCallBackListener() {
                @Override
                public void onCompleted(boolean isSuccess) {
                    ((BaseActivity)activityContext).finish();                    
                }
            });
        }catch(Exception e ) {
            e.printStackTrace();
        } 
                
    }

}
