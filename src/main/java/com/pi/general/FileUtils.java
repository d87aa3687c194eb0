/*
 * Wraps file work on three stores: external storage for writing text, app resources and assets for
 * reading text, and app-private storage for serialized objects. Text writes go through
 * getExternalFile, which checks the mount state and creates the target before writeToFile fills
 * it. Object saves write a temporary sibling, sync it, delete the old file and rename the
 * temporary one into place. The read methods print failures and return null rather than throwing.
 */
package com.pi.general;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.RawRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FileUtils {

    public static void writeToFile(String fileName, String fileContent, String directoryName) throws IOException {
        File externalFile = getExternalFile(fileName, directoryName);
        try (FileOutputStream outputStream = new FileOutputStream(externalFile)) {
            // getBytes uses the platform default charset, so the bytes on disk follow the device's
            // encoding.
            outputStream.write(fileContent.getBytes());
        }
    }

    private static File getExternalFile(String fileName, String directoryName) throws IOException {
        if (!isExternalStorageWritable()) {
            throw new IOException("External storage not writable");
        }
        String filesDirName = Environment.getExternalStorageDirectory() + File.separator + directoryName;
        // The mkdirs result is ignored; whether the folder already existed or could not be made,
        // the later createNewFile decides success.
        new File(filesDirName).mkdirs();
        //Get the text file
        String filePath = filesDirName + File.separator + fileName;
        File file = new File(filePath);
        // createNewFile returns false when the file already exists, so writing to a name that was
        // used before throws here instead of overwriting.
        if (!file.createNewFile()) {
            throw new IOException("Failed to write file");
        }
        return file;
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @param context Context used to open the resource.
     * @param rawId   This is the rawId. the application resource Id. Example R.raw.test_file
     * @return the contents of the asset file.
     */
    public static String readAssetFile(Context context, @RawRes int rawId) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStream in = context.getResources().openRawResource(rawId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // readLine drops line terminators, so the lines are joined with no separator; a
            // two-line resource holding a and b comes back as ab.
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read failure is printed and becomes a null return, so callers must check for null.
        return null;
    }

    /**
     * @param context  Context used to open the asset.
     * @param filename This is the name of the asset file in the asset folder.
     * @return the contents of the asset file.
     */
    public static String readAssetFile(Context context, String filename) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStream in = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // The lines are joined the same way as in the resource variant, so line breaks are
            // lost.
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return whether the object was saved; when not, the file keeps what was saved before.
     */
    public static boolean writeObjectToFile(Context context, Serializable object, String filename) {
        // Written beside the old file, which it replaces only once all of it is on storage.
        String tempFilename = filename + ".tmp";
        ObjectOutputStream objectOut = null;
        try {
            FileOutputStream fileOut = context.openFileOutput(tempFilename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            // Syncs the descriptor so the temporary file's bytes reach storage before the old file
            // is removed.
            fileOut.getFD().sync();
            //noinspection ResultOfMethodCallIgnored
            context.deleteFile(filename);
            // The method returns what renameTo reports; an IOException earlier in the sequence is
            // printed and yields false instead.
            return context.getFileStreamPath(tempFilename).renameTo(context.getFileStreamPath(filename));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
    }

    public static Serializable readObjectFromFile(Context context, String filename) {
        ObjectInputStream objectIn = null;
        Serializable object = null;
        try {
            FileInputStream fileIn = context.getApplicationContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            // Any IO or class-lookup failure, including a missing file, leaves object null, and
            // null is what the caller gets.
            object = (Serializable) objectIn.readObject();

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
        return object;
    }

    public static boolean deleteFile(Context context, String filename) {
        return context.deleteFile(filename);
    }

    public static boolean fileExists(Context context, String filename) {
        // Compares the exact name against each entry of the app's private file list in a linear
        // scan.
        for (String file : context.fileList()) {
            if (file.equals(filename)) {
                return true;
            }
        }

        return false;
    }
}
