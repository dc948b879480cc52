// Stand-in for the com.allenliu.versionchecklib update-dialog library (v2 DownloadBuilder), which
// Maven Central does not serve: the chain the app calls after downloadOnly(UIData). It shows an
// update dialog; the download itself is not done here - the update button opens the download URL
// with ACTION_VIEW.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class DownloadBuilder {

    private final UIData uiData;
    private String downloadUrl;
    /** File name a download would be saved under; kept with the mission, no download is made. */
    private String apkName;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
        this.downloadUrl = uiData.getDownloadUrl();
    }

    public DownloadBuilder setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public DownloadBuilder setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /** Shows the update dialog: title and content from the UIData, "立即更新" opens the URL. */
    public void executeMission(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.getTitle())
                .setMessage(uiData.getContent())
                .setPositiveButton("立即更新", (dialog, which) -> {
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
