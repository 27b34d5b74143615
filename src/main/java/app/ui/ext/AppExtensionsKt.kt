/*
 * Top-level helpers for UI code: permission checks, gating storage access before a callback runs,
 * click and colour shortcuts, a stored notebook id and phone-number validation. hasPermission
 * feeds hasAllPermissions, which checkPermission uses to choose between running the callback at
 * once and showing a ConfirmDialog first. The ad loaders load nothing and only pass control on.
 */
package app.ui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionRequester
import app.ui.common.view.PrefsStore
import app.ui.common.view.ToastUtil
import app.ui.dialog.ConfirmDialog
import com.gfghh.cnncn.pwppp.ApplicationHost as App
import java.util.regex.Pattern

fun checkStorage(callback: (() -> Unit)?) {
    // From Android 11 (R) on, the all-files access grant decides the outcome; below that the
    // callback runs without any check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Environment.isExternalStorageManager()) {
            callback?.invoke()
        } else {
            ToastUtil.show("无法使用文件权限")
        }
    } else {
        callback?.invoke()
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(it as T) }
}

fun hasPermission(permission: String): Boolean {
    // Before Android 6 (M), permissions are granted at install time, so true is returned.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return ContextCompat.checkSelfPermission(App.context(), permission) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}

fun hasAllPermissions(vararg permission: String): Boolean {
    // Stops at the first missing permission; an empty list yields true.
    for (thePermission in permission) {
        if (!hasPermission(thePermission)) {
            return false
        }
    }
    return true
}

// No ad is loaded; the callback runs at once.
fun Activity.loadInter(callback: (() -> Unit)?) {
    callback?.invoke()
}

// No native ad is shown into the view.
fun Activity.loadNativeAd(
    view: ViewGroup,
    width: Int = 0,
    callback: (() -> Unit)? = null
) {
}

// No ad is loaded; the callback runs at once.
fun Activity.loadFull(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun View.color(colorRes: Int): Int {
    return context.color(colorRes)
}

fun Context.color(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * checkPermission must qualify this name, because its own parameter of the same name shadows it.
 */
val requestCode: Int = 1111

val storagePermissions: Array<String> = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    requestCode: Int,
    callback: (() -> Unit)?
) {
    // Code 2 on Android 11+ takes the all-files path and ignores the permissions array.
    if (requestCode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val dialog = ConfirmDialog(this, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
            dialog.listener = object : ConfirmDialog.OnActionListener {

                override fun onConfirm() {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // The callback is not run here; the result comes back through the activity's
                    // onActivityResult under 1111, not under the caller's code.
                    this@checkPermission.startActivityForResult(intent, app.ui.ext.requestCode)
                }

                // Dismissing the dialog leaves the callback unrun.
                override fun cancel() {

                }
            }
            dialog.show()
        } else {
            callback?.invoke()
        }
        return
    }
    // Otherwise the dialog explains the request first, and the runtime request starts only when
    // the user confirms.
    if (hasAllPermissions(*permissions)) {
        callback?.invoke()
    } else {
        ConfirmDialog(this, "为确保闹钟正常响铃，需要您授权相应的储存权限！").apply {
            listener = object : ConfirmDialog.OnActionListener {

                override fun onConfirm() {
                    // The results count together: all granted runs the callback once, and any
                    // denied one opens PermissionTipDialog with the caller's requestCode.
                    PermissionRequester(this@checkPermission)
                        .requestEach(*permissions)
                        .all { it.granted }
                        .subscribe {
                            if (it) {
                                callback?.invoke()
                            } else {
                                PermissionTipDialog(this@checkPermission, requestCode).show()
                            }
                        }
                }

                override fun cancel() {

                }

            }
            show()
        }
    }
}

/**
 * Shares the "notebook_id" key with loadNotebookId.
 */
fun saveNotebookId(id: Int) {
    PrefsStore.put("notebook_id", id)
}

fun loadNotebookId(): Int {
    return PrefsStore.getInt("notebook_id")
}

fun isPhoneNumber(number: String?): Boolean {
    return try {
        // Eleven digits, starting with 1 and then a digit from 3 to 9: "13812345678" matches,
        // while "12812345678" fails at the second digit.
        Pattern.compile("^1[3-9]\\d{9}$").matcher(number).matches()
    } catch (e: Exception) {
        false
    }
}

fun TypedValue.resourceId(
    @AttrRes attrId: Int,
    theme: Resources.Theme
): Int {
    // With resolveRefs set to true, references are followed so that resourceId holds the final
    // resource; the receiver's fields are overwritten.
    theme.resolveAttribute(attrId, this, true)
    return this.resourceId
}
