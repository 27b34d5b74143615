/*
 * Base fragment that inflates the layout from layoutId and waits for the first resume while not
 * hidden before loading. It then calls loadData and then bindViews once for each view lifetime.
 * onDestroyView clears the flag so a recreated view loads again.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Note: Fragment基类
 */
abstract class BaseFragment : Fragment() {

    /**
     * True once lazyLoad has run for the current view, and false again after the view is
     * destroyed.
     */
    var hasLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId(), container, false /* attachToRoot */)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset before onViewDestroyed, so the next onResume after the view is recreated runs
        // lazyLoad again; a fragment hidden at resume loads on a later resume instead.
        hasLoaded = false
        onViewDestroyed()
    }

    override fun onResume() {
        super.onResume()
        // 首次可见时加载
        if (!hasLoaded && !isHidden) {
            lazyLoad()
            hasLoaded = true
        }
    }

    open fun lazyLoad() {
        loadData()
        bindViews()
    }

    abstract fun layoutId(): Int

    abstract fun loadData()

    abstract fun bindViews()

    abstract fun onViewDestroyed()
}
