/*
 * Runs in the background to read the version number published on the app's store details page and
 * compare it with the version string built into this code, "3.3.6". It stores the outcome in the
 * preferences of the activity passed in, as force and suggest update flags plus the matching
 * version text. The context must be a BaseActivity, since every preference write casts it. Each
 * comparison branch sets all four preference values, so flags from an earlier check are
 * overwritten rather than left stale. The task returns no result; other code reads the preferences
 * after it has run.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.weltanix.opinionsapp.BaseActivity;

import java.io.IOException;

import org.jsoup.Jsoup;

public class VersionChecker extends AsyncTask<Object, Void, Void> {
    
    /**
     * Kept for the whole task and cast to BaseActivity on each preference write; it is read only
     * in doInBackground, off the main thread.
     */
    private final Context context;
    
    public VersionChecker(Context context) {
        this.context = context;
    }
    
    @Override
    protected Void doInBackground(Object... params) {
        // Stays null when the page fetch throws IOException, which leads to the branch that clears
        // every flag.
        String newVersion = null;
        try {
            // Fetches the page with a 30 second timeout and takes the text held directly in the
            // first element whose itemprop is softwareVersion, leaving out the text of its
            // children.
            newVersion = Jsoup
                    .connect("https://play.google.com/store/apps/details?id="
                            + "com.weltanix".replaceAll(".debug", "") + "&hl=en")
                    .timeout(30000)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get()
                    .select("div[itemprop=softwareVersion]").first().ownText();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // No version was read, or a blank one, so no update is flagged.
        if (newVersion == null || "".equals(newVersion)) {
            ((BaseActivity) context).getAppPreference().setForceUpdate(false);
            ((BaseActivity) context).getAppPreference().setSuggestUpdate(false);
            ((BaseActivity) context).getAppPreference()
                    .setVersionForceUpdate(null);
            ((BaseActivity) context).getAppPreference()
                    .setVersionSuggestUpdate(null);
        } else {
            // The published version equals the built-in one, so nothing is flagged.
            if (newVersion.equals("3.3.6")) {
                ((BaseActivity) context).getAppPreference()
                        .setForceUpdate(false);
                ((BaseActivity) context).getAppPreference()
                        .setSuggestUpdate(false);
                ((BaseActivity) context).getAppPreference()
                        .setVersionForceUpdate(null);
                ((BaseActivity) context).getAppPreference()
                        .setVersionSuggestUpdate(null);
                
            } else {
                // Split takes a regex, hence the escaped dot. Only the first two parts are
                // compared, so the patch number never matters: 3.3.7 against 3.3.6 ends in the
                // last branch, as does an older store version such as 3.2.0.
                String newArr[] = newVersion.split("\\.");
                int newVerMajor = Integer.valueOf(newArr[0]);
                int newVerMinor = Integer.valueOf(newArr[1]);
                String curArr[] = "3.3.6".split("\\.");
                int curVerMajor = Integer.valueOf(curArr[0]);
                int curVerMinor = Integer.valueOf(curArr[1]);
                // A higher major number forces the update, e.g. 4.0.0 against 3.3.6 gives 3 < 4;
                // a higher minor of the same major only suggests it.
                if (curVerMajor < newVerMajor) {
                    /** flag force update **/
                    ((BaseActivity) context).getAppPreference()
                            .setForceUpdate(true);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionForceUpdate(newVersion);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionSuggestUpdate(null);
                    ((BaseActivity) context).getAppPreference()
                            .setSuggestUpdate(false);
                } else if (curVerMajor == newVerMajor && curVerMinor < newVerMinor) {
                    /** flag suggested update **/
                    ((BaseActivity) context).getAppPreference()
                            .setForceUpdate(false);
                    ((BaseActivity) context).getAppPreference()
                            .setSuggestUpdate(true);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionForceUpdate(null);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionSuggestUpdate(newVersion);
                } else {
                    ((BaseActivity) context).getAppPreference()
                            .setForceUpdate(false);
                    ((BaseActivity) context).getAppPreference()
                            .setSuggestUpdate(false);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionForceUpdate(null);
                    ((BaseActivity) context).getAppPreference()
                            .setVersionSuggestUpdate(null);
                }
            }
        }
        
        return null;
    }
}
