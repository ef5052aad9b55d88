/*
 * Checks whether the device runs at least Android M or Android O.
 */
package cloud.fensalin.ygi.lecturer.common

import android.os.Build

fun isAndroidM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isAndroidO() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
