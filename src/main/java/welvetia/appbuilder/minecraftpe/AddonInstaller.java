/*
 * Installs bundled Minecraft content from the app's assets on a background thread, choosing the
 * method from the app_type string resource. The archive types "map", "res", "beh" and "both" are
 * unzipped into folders under games/com.mojang on external storage. The legacy types "oldmod",
 * "oldres" and "oldboth" are copied as files into Downloads and handed to the activity's
 * importScript or importTexturePack. The activity's progress bar is shown in onPreExecute, fed
 * percentages from the copy and unzip loops through publishProgress, and hidden in onPostExecute.
 * totalBytes, bytesDone and progress are shared by every copy and unzip call, and each call resets
 * the counters.
 */
package welvetia.appbuilder.minecraftpe;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AddonInstaller extends AsyncTask<Void, Integer, Void> {
    /**
     * Each path is appended to the external storage root and ends with "/", so zip entry names can
     * be joined to it directly.
     */
    final String
            resourcePackDir = "/games/com.mojang/resource_packs/",
            behaviorPackDir = "/games/com.mojang/behavior_packs/",
            worldDir = "/games/com.mojang/minecraftWorlds/";
    /**
     * Set to the Downloads target when a legacy copy starts, and then passed to the activity's
     * import method.
     */
    File copiedAddon, copiedPack;
    private MainScreenActivity activity;
    private String appType;
    private int progress;
    private long totalBytes, bytesDone;
    /**
     * Absolute folder of the unzip in progress. unzipAsset sets it and createDirectory reads it,
     * so it must be set before any directory is created.
     */
    private String extractRoot;
    /**
     * Decides which toast onPostExecute shows; it stays false for the legacy types.
     */
    private boolean extracted = false;

    AddonInstaller(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);
        // A maximum of 100 matches the whole-number percentages sent through publishProgress.
        activity.progressBar.setMax(100);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String resArcName = activity.getString(R.string.resource_archive_name);
        String behArcName = activity.getString(R.string.behaviour_archive_name);
        appType = activity.getResources().getString(R.string.app_type);
        // An unknown app type throws UnknownAppTypeException from doInBackground, so nothing is
        // installed.
        switch (appType) {
            default:
                throw new UnknownAppTypeException();
            case "map":
                // For "map", unzipAsset records its own result in extracted.
                unzipAsset(activity.getString(R.string.map_archive_name), worldDir);
                break;
            case "both":
                // For "both", archives are unpacked in this order: resource, behaviour, world.
                // Each call resets the byte counters, so the bar restarts for every archive. All
                // three are tried, and extracted is true only when all three were unpacked.
                extracted = unzipAsset(resArcName, resourcePackDir)
                        & unzipAsset(behArcName, behaviorPackDir)
                        & unzipAsset(activity.getString(R.string.map_archive_name), worldDir);
                break;
            case "res":
                unzipAsset(resArcName, resourcePackDir);
                break;
            case "beh":
                unzipAsset(behArcName, behaviorPackDir);
                break;
            case "oldmod":
                copyBehaviourAsset(behArcName);
                break;
            case "oldres":
                copyResourceAsset(resArcName);
                break;
            case "oldboth":
                installBothLegacy(behArcName, resArcName);
                break;
        }

        return null;
    }

    /**
     * Copies the asset into the public Downloads folder under the same name, then passes that file
     * to the activity's importScript. A failed copy is not passed on.
     */
    private void copyBehaviourAsset(String behArcName) {
        try (InputStream in = activity.getAssets().open(behArcName)) {
            copiedAddon = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/" + behArcName);
            // The total is taken from available() on the asset stream, and bytesDone is reset so
            // the bar starts at 0 for this file.
            totalBytes = in.available();
            bytesDone = 0;
            copyStream(in, copiedAddon);
        } catch (IOException e) {
            e.printStackTrace();
            return;

        }
        // Reached only after the copy finished without an exception.
        activity.importScript(copiedAddon);

    }

    /**
     * Same as copyBehaviourAsset, but for the resource archive: the copy is kept in copiedPack and
     * passed to importTexturePack.
     */
    private void copyResourceAsset(String resArcName) {
        try (InputStream in = activity.getAssets().open(resArcName)) {
            copiedPack = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/" + resArcName);
            totalBytes = in.available();
            bytesDone = 0;
            copyStream(in, copiedPack);
        } catch (IOException e) {
            e.printStackTrace();
            return;

        }
        activity.importTexturePack(copiedPack);
    }

    /**
     * Behaviour runs before resource, and each copy resets the progress counters. A failed
     * behaviour copy returns early inside its own method, so the resource copy still runs.
     */
    private void installBothLegacy(String behArcName, String resArcName) {
        copyBehaviourAsset(behArcName);
        copyResourceAsset(resArcName);
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        activity.progressBar.setVisibility(View.GONE);
        // The legacy types get neither the toast nor the interstitial call.
        if (appType.equals("both") || appType.equals("res") || appType.equals("beh") || appType.equals("map")) {
            /*
            legacy archives are handed to the activity for importing;
            this toast is only shown when the archives were unpacked directly
             */
            Toast.makeText(activity, extracted ? R.string.addons_installed : R.string.addons_not_installed,
                    Toast.LENGTH_LONG).show();
            activity.showInterstitialIfReady();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the whole-number percentage from the copy or unzip loop.
        activity.progressBar.setProgress(values[0]);
    }

    /**
     * Writes the stream to the file in 2 KB chunks and publishes a percentage after each chunk.
     * Errors while opening, reading or writing are printed and rethrown, so a partial copy reaches
     * the caller as a failure.
     */
    private void copyStream(InputStream in, File target) throws IOException {
        FileOutputStream out = null;
        try {
            byte[] buf = new byte[2048];
            int len;
            out = new FileOutputStream(target);
            while ((len = in.read(buf)) > -1) {
                out.write(buf, 0, len);
                bytesDone += len;
                // The multiplication is done in long before the division: with totalBytes 10000
                // and 2048 bytes written, progress is 204800 / 10000 = 20.
                progress = (int) (bytesDone * 100 / totalBytes);
                publishProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // out is null when the FileOutputStream constructor itself failed, so there is nothing
            // to close.
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Unpacks the asset zip into the external storage root plus destination. It sets extracted and
     * returns true once every entry is processed, and returns false on any IOException. A file
     * entry's folder must already exist, created either as the root or from an earlier directory
     * entry.
     */
    private boolean unzipAsset(String zipName, String destination) {
        extractRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + destination;

        // creating the target directory if required
        createDirectory("");
        // unzipping archive contents
        try (InputStream inputStream = activity.getAssets().open(zipName);
             ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry zipEntry = null;
            // totalBytes is the compressed archive size reported by the raw stream, so progress
            // tracks compressed bytes consumed, not bytes written.
            totalBytes = inputStream.available();
            bytesDone = 0;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int count;
                byte[] b = new byte[1024];
                if (!zipEntry.isDirectory()) {
                    try (FileOutputStream fos = new FileOutputStream(extractRoot + zipEntry.getName())) {
                        while ((count = zipInputStream.read(b)) != -1) {
                            byteArrayOutputStream.write(b, 0, count);
                            // The buffer is copied out and then reset on every pass, so fos
                            // receives exactly the count bytes just read.
                            byte[] bytes = byteArrayOutputStream.toByteArray();
                            fos.write(bytes);
                            byteArrayOutputStream.reset();
                            // Progress counts the archive's bytes read so far, as totalBytes does:
                            // with totalBytes 51200 and 10240 bytes read, progress is 20.
                            bytesDone = totalBytes - inputStream.available();
                            progress = (int) (bytesDone * 100 / totalBytes);
                            publishProgress(progress);
                        }
                    }
                } else {
                    createDirectory(zipEntry.getName());
                }
                // Closing the entry moves the zip stream to the next entry's data.
                zipInputStream.closeEntry();
            }
            // Set only after the loop has consumed every entry.
            extracted = true;
            return true;
        } catch (IOException e) {
            extracted = false;
            e.printStackTrace();

        }
        return false;
    }

    /**
     * The name is relative to extractRoot; mkdirs also creates missing parents, and "" creates the
     * root itself.
     */
    private void createDirectory(String name) {
        File f = new File(extractRoot + name);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Thrown from doInBackground when app_type matches no case.
     */
    private class UnknownAppTypeException extends RuntimeException {
    }
}
