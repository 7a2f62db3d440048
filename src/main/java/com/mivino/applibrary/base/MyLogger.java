/*
 * Attaches a size-limited file handler to the shared LOGGER.
 */
package com.mivino.applibrary.base;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.SimpleFormatter;

/**
 * Writes the global LOGGER also into the app's files folder, in app.log (started again past 1 MB).
 */
public class MyLogger {

    public static void setup(Context context) throws IOException {
        // Any earlier FileHandler is removed and closed first, so a repeated setup leaves one
        // handler on the file instead of several.
        for (Handler handler : ApiApplication.LOGGER.getHandlers()) {
            if (handler instanceof FileHandler) {
                ApiApplication.LOGGER.removeHandler(handler);
                handler.close();
            }
        }
        // The limit is 1024 * 1024 bytes with a count of one file, so the log starts over; append
        // is true, so it continues what is already in the file.
        FileHandler fileHandler = new FileHandler(new File(context.getFilesDir(), "app.log").getPath(), 1024 * 1024, 1, true);
        fileHandler.setFormatter(new SimpleFormatter());
        ApiApplication.LOGGER.addHandler(fileHandler);
    }
}
