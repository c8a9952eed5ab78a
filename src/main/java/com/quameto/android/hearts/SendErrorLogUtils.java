/*
 * Captures the device log into a text file on external storage, zips it, and opens a mail-compose
 * screen with the archive attached. sendLog runs logcat -d and writes its lines to alllogs.txt in
 * an AppCrashReport folder. zipFile packs that file into alllogs.zip beside it. SendErrorMail then
 * builds the subject and body from the package name, version name, device model and Android
 * release. IO errors during capture are printed and ignored, while zipping still runs and its
 * IOException reaches the caller.
 */
package com.quameto.android.hearts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendErrorLogUtils {

    /**
     * Writes a single-entry archive, copying in 8 KB chunks. Both streams are closed in finally
     * blocks even if a read or write fails.
     */
    private static void zipFile(String srcFile, String zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] data = new byte[8192];

            // open file to zip
            FileInputStream fi = new FileInputStream(srcFile);
            BufferedInputStream buffer = new BufferedInputStream(fi, 8192);
            try {
                // The entry name is the part after the last slash, so
                // ".../AppCrashReport/alllogs.txt" is stored as alllogs.txt.
                ZipEntry entry = new ZipEntry(srcFile.substring(srcFile.lastIndexOf("/") + 1));
                out.putNextEntry(entry);

                int count;
                while ((count = buffer.read(data, 0, 8192)) != -1) {
                    out.write(data, 0, count);
                }

            } finally {
                buffer.close();
            }
        } finally {
            out.close();
        }
    }


    /**
     * If the package lookup fails, the name and version stay empty and the subject becomes
     * "Android  V Logs".
     */
    private static void SendErrorMail(Context context, String fileName) {
        String address = "support@mail.example";
        String body = "";
        String title = "";


        String modelInfo = "\nModel : " + Build.MODEL;
        modelInfo += "\n";
        modelInfo += "Android Version : " + Build.VERSION.RELEASE;
        modelInfo += "\n";

        PackageManager pm = context.getPackageManager();

        String strVersion = "";
        String strPackageName = "";

        try {

            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            strVersion = info.versionName;
            strPackageName = info.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ACTION_SENDTO with a mailto URI is handled by apps that compose mail to that address.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", address, null));

        title = "Android " + strPackageName + " V" + strVersion + " Logs";
        body = strPackageName + " V" + strVersion + modelInfo + "\n";

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                + fileName));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A failed start, for example no app to handle it, is printed and swallowed, so sendLog
        // returns normally.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLog(Context context) throws IOException {
        // The folder path is computed even when storage is not mounted, and the zip step below
        // uses it either way.
        String mainFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppCrashReport/";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Create folder if not exist
            try {
                if (!new File(mainFolder).exists())
                    new File(mainFolder).mkdirs();

                String strFileName = mainFolder + "alllogs.txt";

                File file = new File(strFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // The -d option dumps the current log buffer and exits, so the readLine loop
                // reaches end of stream.
                Process process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                // FileWriter without append mode replaces any log left by an earlier call.
                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    bw.write(line);
                    bw.write("\n\r");
                }

                bw.close();
                bufferedReader.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String strZipFileLocation = mainFolder + "alllogs.zip";
        String strLocation = mainFolder + "alllogs.txt";

        zipFile(strLocation, strZipFileLocation);

        SendErrorMail(context, strZipFileLocation);
    }
}
