/*
 * Handles a tap in the image-source dialog: option 0 starts a camera capture that writes to a new
 * file under the feedback image directory, and option 1 builds a gallery pick request. Both
 * options pass their option index and intent to the owner's handleChooserIntent. They then notify
 * the owner's listener, reading and writing the owner's imagePath, host and listener fields.
 */
package com.alibaba.sdk.android.feedback.xblink.imagepick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.sdk.android.feedback.util.FeedbackPaths;
import com.alibaba.sdk.android.feedback.xblink.tools.FileNameUtils;

import java.io.File;

class ImageChooserClickListener implements DialogInterface.OnClickListener {
    final ImageChooser owner;

    ImageChooserClickListener(ImageChooser imageChooser) {
        this.owner = imageChooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Option index 0 is the camera; the same index goes to handleChooserIntent as its second
        // argument.
        if (which == 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File tmpFolder = new File(FeedbackPaths.imageDir);
            if (!tmpFolder.exists()) {
                tmpFolder.mkdirs();
            } else if (!tmpFolder.isDirectory()) {
                tmpFolder.delete();
                tmpFolder.mkdirs();
            }
            // The target file is named from the current time in milliseconds and stored on the
            // owner, so the capture's destination path can be read back from imagePath.
            this.owner.imagePath = FeedbackPaths.imageDir + File.separator + FileNameUtils.toFileName("" + System.currentTimeMillis());
            // "output" is the extra key the camera app reads to decide where to write the
            // full-size photo.
            intent.putExtra("output", Uri.fromFile(new File(this.owner.imagePath)));
            ImageChooser.handleChooserIntent(this.owner, 0, intent);
            // Only an Activity host starts the capture, with request code 4001, and fires
            // onPickerLaunched; any other host gets neither step here.
            if (this.owner.host instanceof Activity) {
                ((Activity) this.owner.host).startActivityForResult(intent, 4001);
                if (this.owner.listener != null) {
                    this.owner.listener.onPickerLaunched();
                }
            }
        } else if (which == 1) {
            // The gallery branch starts no activity in this method and notifies the listener
            // whatever type the host is.
            Intent intent2 = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ImageChooser.handleChooserIntent(this.owner, 1, intent2);
            if (this.owner.listener != null) {
                this.owner.listener.onPickerLaunched();
            }
        }
    }
}
