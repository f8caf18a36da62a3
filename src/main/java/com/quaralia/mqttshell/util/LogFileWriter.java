/*
 * Appends one timestamped line to a per-day log file under the given directory. Each call opens,
 * writes and closes its own stream, and the class-wide lock keeps concurrent callers from
 * interleaving their lines.
 */
package com.quaralia.mqttshell.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * mqtt日志文件：按天一个文件，追加写入
 */
public class LogFileWriter {

    public static synchronized void write(String dir, String line) throws FileNotFoundException {
        File folder = new File(dir);
        // If the folder cannot be made, mkdirs just returns false and the open below throws
        // FileNotFoundException.
        folder.mkdirs();
        Date now = new Date();
        // The day and the time both come from one Date, so a line stamped 23:59:59.999 goes into
        // that day's file.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now);
        // Append mode keeps earlier lines of the same day, and a missing file is created.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(folder, "mqtt_" + day + ".log"), true), StandardCharsets.UTF_8));
        writer.println(time + " " + line);
        writer.close();
    }
}
