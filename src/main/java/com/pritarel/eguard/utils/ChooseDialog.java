/*
 * Shows a two-item dialog: the first item opens the gallery picker and the second opens the
 * camera. Each is started with startActivityForResult on the given activity, so the answer arrives
 * in that activity's onActivityResult with the matching request code. The activity must still be
 * running when popSelectDialog is called.
 */
package com.pritarel.eguard.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.pritarel.eguard.R;

/**
 * Asks where a picture comes from. The gallery answers the activity's onActivityResult with
 * request code 2106, the camera with 2107.
 */
public class ChooseDialog {

    public static final int REQUEST_GALLERY = 2106;
    public static final int REQUEST_CAMERA = 2107;

    private Activity activity;

    public ChooseDialog(Activity activity) {
        this.activity = activity;
    }

    public void popSelectDialog() {
        // The Chinese labels are used when Util.isZh(activity) is true. Both arrays keep the same
        // order, because onClick treats index 0 as the gallery.
        String[] items = Util.isZh(activity) ? new String[]{"相册", "拍照"} : new String[]{"Gallery", "Camera"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the gallery; any other index opens the camera.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, REQUEST_GALLERY);
                        } else {
                            // No EXTRA_OUTPUT uri is given, so the camera returns at most a small
                            // bitmap in the result's extras rather than writing a file.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
