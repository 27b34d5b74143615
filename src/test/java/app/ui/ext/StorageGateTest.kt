/*
 * Checks the storage gate, checkPermission called with storagePermissions, on a plain
 * FragmentActivity under Robolectric. Each test sets the all-files app op on the shadow
 * AppOpsManager to choose whether all-files access is held. It then calls the gate with a request
 * code and a callback. Finally it checks whether the callback ran, which dialog or toast appeared,
 * and what the gate started: the all-files settings screen for code 2, or a runtime permission
 * request for other codes.
 */
package app.ui.ext

import android.app.AppOpsManager
import android.app.Application
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.xy.alarm.satisfying.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The storage gate that every alarm editor passes before it saves (request code 2). */
@RunWith(RobolectricTestRunner::class)
class StorageGateTest {

    @Before
    fun externalStorage() {
        // Registers an external storage directory so that storage lookups find one.
        ShadowEnvironment.addExternalDir("sdcard")
        // Every test starts without all-files access, because MODE_ERRORED denies the op.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
    }

    private fun allFilesAccess(mode: Int) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The op is set for the app's own uid and package, which is the pair the gate checks.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
    }

    @Test
    fun withoutAllFilesAccessTheGateAsksAndOpensTheSettingsInsteadOfSaving() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var saved = false
        activity.checkPermission(storagePermissions, 2) { saved = true }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("为确保闹钟正常响铃，需要您授权相应的储存权限！",
            dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_ok).performClick()

        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, request.intent.action)
        // The settings screen is started for a result with requestCode, from the gate's package,
        // rather than with the 2 passed in.
        assertEquals(requestCode, request.requestCode)
        assertFalse(saved)
    }

    @Test
    fun checkStorageRunsOnlyWithAllFilesAccess() {
        var ran = false
        // Without access, checkStorage shows a toast and skips its block.
        checkStorage { ran = true }
        assertFalse(ran)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.checkPermission(storagePermissions, 2) { ran = true }
        assertTrue(ran)
        // With access, the callback runs at once and nothing is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun otherRequestsRunTheCallbackOnceAllAreGrantedAndNotWhenOneIsDenied() {
        var runs = 0
        val granted = PackageManager.PERMISSION_GRANTED
        // The first round grants both permissions and the second denies one, so a total of one run
        // shows that only the fully granted round called back.
        for (results in listOf(intArrayOf(granted, granted), intArrayOf(granted, PackageManager.PERMISSION_DENIED))) {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.checkPermission(storagePermissions, 1) { runs++ }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            // Robolectric does not answer permission requests, so the result is passed back by
            // hand with the recorded code and permissions.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        }
        assertEquals(1, runs)
        // After the denied round, the newest dialog is still a PermissionTipDialog.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionTipDialog)
    }
}
