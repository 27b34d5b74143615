/*
 * Builds a drawer menu of nine fixed entries and sends each tap to another screen. loadData sets
 * up the RecyclerView with a vertical layout and creates the MenuAdapter. bindViews then fills
 * that adapter with label-and-icon entries and attaches a click listener keyed on position. Every
 * tap runs its navigation inside the block given to loadInter on the host activity. Only the first
 * two entries also close the drawer passed to newInstance, and two entries open a screen through
 * ResultNavigator instead of starting an activity.
 */
package app.alarm.clock.ui

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.model.ResourceEntry
import app.speedtest.result.ResultNavigator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity as RingtoneChooserActivity
import com.norvavio.iihfhdh.main.mminkd.AboutUsActivity
import com.norvavio.iihfhdh.main.mminkd.AlarmThemeActivity
import com.norvavio.iihfhdh.main.mminkd.ContactActivity
import com.norvavio.iihfhdh.main.mminkd.FeedbackActivity
import com.norvavio.iihfhdh.main.mminkd.PermissionActivity
import com.norvavio.iihfhdh.main.ttimmsjd.AlarmEditActivity as TimerActivity
import app.ui.ext.loadInter
import app.ui.adapter.MenuAdapter
import com.xy.alarm.satisfying.R
import org.jetbrains.anko.startActivity

class SettingsFragment : BaseFragment() {
    /**
     * Created in loadData and null until then; every use goes through a safe call.
     */
    private var menuAdapter: MenuAdapter? = null

    override fun layoutId(): Int {
        return R.layout.fragment_menu
    }

    /**
     * The drawer of the screen whose newInstance call made this fragment; it is the one closed.
     */
    private var drawerLayout: DrawerLayout? = null

    companion object {
        /**
         * The drawer is kept in a field, not in the fragment's arguments, so an instance made
         * without this method keeps drawerLayout null and its closeDrawers calls do nothing.
         */
        fun newInstance(drawer: DrawerLayout): SettingsFragment {
            return SettingsFragment().also { it.drawerLayout = drawer }
        }
    }

    /**
     * Needs loadData to have run first; while menuAdapter is null, neither the list nor
     * the click listener is set.
     */
    override fun bindViews() {
        // The order of these adds fixes each entry's position; for example the timer entry is the
        // seventh added, so a tap on it reaches the listener as i = 6.
        val list = arrayListOf<ResourceEntry>()
        list.add(ResourceEntry("闹钟主题", R.drawable.ic_theme))
        list.add(ResourceEntry("权限设置", R.drawable.ic_permission))
        list.add(ResourceEntry("意见反馈", R.drawable.ic_feedback))
        list.add(ResourceEntry("隐私政策", R.drawable.ic_pp))
        list.add(ResourceEntry("用户协议", R.drawable.ic_agreement))
        list.add(ResourceEntry("关于我们", R.drawable.ic_about_us))
        list.add(ResourceEntry("计时器", R.drawable.ic_timer))
        list.add(ResourceEntry("闹钟铃声", R.drawable.ic_ringtone))
        list.add(ResourceEntry("联系我们", R.drawable.ic_contact))
        menuAdapter?.setData(list)
        menuAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // Positions follow the order of the menu entries added above.
                when (i) {
                    // Only positions 0 and 1 close the drawer, and they do it before starting the
                    // activity, inside the loadInter block.
                    0 -> requireActivity().loadInter {
                        drawerLayout?.closeDrawers()
                        requireActivity().startActivity<AlarmThemeActivity>()
                    }

                    1 -> requireActivity().loadInter {
                        drawerLayout?.closeDrawers()
                        requireActivity().startActivity<PermissionActivity>()
                    }

                    2 -> requireActivity().loadInter {
                        requireActivity().startActivity<FeedbackActivity>()
                    }

                    3 -> requireActivity().loadInter {
                        // context is read when the block runs; if the fragment is detached by
                        // then, it is null and nothing opens.
                        context?.let {
                            ResultNavigator.openResult(
                                it,
                                "privacy_agreement",
                                "隐私政策",
                                0
                            )
                        }
                    }

                    // Same as position 3 but with the user agreement key and title.
                    4 -> requireActivity().loadInter {
                        context?.let {
                            ResultNavigator.openResult(
                                it,
                                "user_agreement",
                                "用户协议",
                                0
                            )
                        }
                    }

                    5 -> requireActivity().loadInter {
                        requireActivity().startActivity<AboutUsActivity>()
                    }

                    6 -> requireActivity().loadInter {
                        requireActivity().startActivity<TimerActivity>()
                    }

                    // RingtoneChooserActivity and TimerActivity are import aliases for two
                    // different AlarmEditActivity classes in separate packages, so the alias
                    // decides which screen opens.
                    7 -> requireActivity().loadInter {
                        requireActivity().startActivity<RingtoneChooserActivity>()
                    }

                    // Last branch; a position outside 0..8 matches nothing and the tap is ignored.
                    8 -> requireActivity().loadInter {
                        requireActivity().startActivity<ContactActivity>()
                    }
                }
            }

        })
    }

    override fun loadData() {
        val rcv_menu = requireView().findViewById<RecyclerView>(R.id.rcv_menu)
        // activity!! throws if the fragment has no activity when this runs.
        rcv_menu.layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        menuAdapter = MenuAdapter()
        // The adapter starts empty; bindViews supplies its list and click listener.
        rcv_menu.adapter = menuAdapter
    }

    override fun onViewDestroyed() {}

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
