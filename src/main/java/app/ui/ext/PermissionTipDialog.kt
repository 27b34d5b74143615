/*
 * Shows a tip dialog telling the user where in system settings to enable a denied permission, with
 * the wording chosen by permissionType. The init block stores the constructor's context and type.
 * initView then reads both to fill the title and content and to wire the two buttons. One button
 * opens this app's details page in system settings and then closes the dialog. The other button
 * only closes it.
 */
package app.ui.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.xy.alarm.satisfying.R

class PermissionTipDialog(context: Context, permissionType: Int) : BaseDialog(context) {

    private val layoutRes = R.layout.dialog_tip_permission_setting

    override fun layoutId(): Int {
        return layoutRes
    }

    /**
     * Must be an Activity, because the settings button casts it to Activity to get the package
     * name and start the intent.
     */
    var activityContext: Context? = null

    // 1 = camera, 2 = storage, 3 = location
    var permissionType = 1

    init {
        activityContext = context
        this.permissionType = permissionType
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // A type other than 1, 2 or 3 matches no branch, so the title and content keep whatever
        // text the layout holds.
        when (permissionType) {
            1 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用相机")
                findViewById<TextView>(R.id.permission_tip_wm_content).setText(
                    "在【设置】>【应用程序】>【"
                            + activityContext?.resources?.getString(R.string.app_name) +
                            "】>【权限】>【相机】中启用照相机"
                )
            }
            2 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用存储权限")
                findViewById<TextView>(R.id.permission_tip_wm_content).setText(
                    "在【设置】>【应用程序】>【" +
                            activityContext?.resources?.getString(R.string.app_name) +
                            "】>【权限】>【存储】中启用照片存储权限"
                )
            }
            3 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用位置权限")
                findViewById<TextView>(R.id.permission_tip_wm_content).setText(
                    "在【设置】>【应用程序】>【" +
                            activityContext?.resources?.getString(R.string.app_name) +
                            "】>【权限】>【位置】中启用位置权限"
                )
            }
        }

        // Opens this app's system settings page so the user can grant the permission
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI built from this app's package name selects which app's details
                // page the settings screen shows.
                intent.data = Uri.fromParts("package", (activityContext as Activity).packageName, null)
                (activityContext as Activity).startActivity(intent)
                // Dismissed after starting the intent, so the dialog is already gone when the user
                // comes back from settings.
                dismiss()
            }

        })
        findViewById<TextView>(R.id.bt_quit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    override fun enterAnimator() = null

    override fun exitAnimator() = null

}
