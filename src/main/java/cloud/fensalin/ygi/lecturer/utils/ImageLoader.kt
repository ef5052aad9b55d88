/*
 * Extension that shows a remote image in an ImageView without blocking the main thread.
 */
package cloud.fensalin.ygi.lecturer.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

/**
 * Downloads the image off the main thread and shows it; a failed load leaves the view as it was.
 */
fun ImageView.loadImage(url: String) {
    // The stream closes after decoding, and setImageBitmap runs on the main thread.
    Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ setImageBitmap(it) }, {})
}
