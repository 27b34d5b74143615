/*
 * Wraps the Activity Result permission request in an RxJava 1 Observable. Subscribing launches the
 * system dialog. When the user answers, one Permission per requested name is emitted in request
 * order, then completion, and the launcher is unregistered.
 */
package app.permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Asks the platform for permissions and emits one result per permission.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    class Permission(val name: String, val granted: Boolean)

    fun requestEach(vararg permissions: String): Observable<Permission> {
        val results = PublishSubject.create<Permission>()
        val launcher = activity.activityResultRegistry.register(
            "permission_request_" + permissions.joinToString(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            permissions.forEach { results.onNext(Permission(it, granted[it] == true)) }
            results.onCompleted()
        }
        /**
         * The launch waits for a subscriber, because a PublishSubject drops anything emitted
         * before someone subscribes.
         */
        return results.doOnSubscribe { launcher.launch(arrayOf(*permissions)) }
            .doOnTerminate { launcher.unregister() }
    }
}
