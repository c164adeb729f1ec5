package pt.beware.buscore.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import pt.beware.buscore.BusCore;

/**
 * Images downloaded by the app, such as operator logos, kept in the app's files folder.
 */
public class ImagesManager {

    /**
     * The image stored under this file name, or null when there is none.
     */
    public static Bitmap loadImage(String fileName) {
        File file = new File(BusCore.getInstance().getFilesDir(), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
