/*
 * Opens the system share chooser for a finished puzzle. The share carries a text message with a
 * store link built from the package name and, when a URI can be made, the snapshot.jpg image from
 * the files directory stored in the preferences. Failures in making the URI or in starting the
 * chooser are recorded to Crashlytics and do not propagate.
 */
package app.puzzle.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public final class ShareClickListener implements View.OnClickListener {
    public final FinishGamePopup popup;

    public ShareClickListener(FinishGamePopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View it) {
        InGameActivity.FinishHandler.Callback arg = (InGameActivity.FinishHandler.Callback)this.popup.tagged;

        FirebaseCrashlytics.getInstance().log("ViewFinishPuzzle_Share");

        File result = new File(SettingsManager.getInstance().preferences.filesDir + File.separator + "snapshot.jpg");
        Uri fileUri = null;

        Intent send_intent;

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                fileUri = FileProvider.getUriForFile(arg.owner.activity, "com.cyrolia.jigsaw.puzzle.photo.free.provider", result);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            fileUri = Uri.fromFile(result);
        }

        send_intent = new Intent();
        send_intent.setAction("android.intent.action.SEND");
        send_intent.putExtra("android.intent.extra.SUBJECT", "Jigsaw Puzzle Man");
        send_intent.putExtra("android.intent.extra.TEXT", arg.owner.context.getResources().getString(R.string.share_message) + "\n http://play.google.com/store/apps/details?id=" + arg.owner.context.getPackageName());

        if (fileUri != null) {
            send_intent.putExtra("android.intent.extra.STREAM", fileUri);
        }

        send_intent.setType("image/*");

        try {
            arg.owner.activity.startActivity(Intent.createChooser(send_intent, "Share using"));
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
