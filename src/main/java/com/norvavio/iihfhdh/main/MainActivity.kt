/*
 * Runs the main screen: four bottom tabs that swap fragments inside R.id.content, plus a settings
 * fragment placed in the left drawer's R.id.fl_leftMenu. initData creates the alarm fragment, lets
 * initFragments clear any fragments the manager already holds and add that alarm fragment, then
 * wires the four tab click handlers. Each handler hides every fragment created so far, resets all
 * tab visuals, then shows or lazily adds its own fragment and marks its tab selected, all in one
 * transaction. The four nullable fields cache the fragments between switches, and each tab
 * layout's isSelected flag records which tab is current.
 */
package com.norvavio.iihfhdh.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.draritor.add.NotebookFragment
import com.xy.alarm.satisfying.R

import app.alarm.clock.ui.AlarmClockFragment
import app.alarm.clock.ui.SettingsFragment
import app.adapter.PetListFragment
import app.speedtest.SpeedTestFragment

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Time in milliseconds of the last back press that showed the toast; it starts at 0, so the
     * first press is always outside the two-second window.
     */
    private var lastBackPressTime: Long = 0

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 shows the toast and stores 10000; a press at 11500 differs by
        // 1500, which is not over 2000, so the activity finishes; a press at 12500 differs by
        // 2500, shows the toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this@MainActivity, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        // initFragments, called a few lines below, calls ImmersionBar again with
        // statusBarDarkFont(false).
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.navigation_bar)
            .init()

        //初始化首页Fragment并添加到栈中
        if (firstFragment == null) {
            // Must be non-null before initFragments runs, because that method dereferences
            // firstFragment with !!; the drawer layout view is handed to the fragment here.
            firstFragment = AlarmClockFragment.newInstance(findViewById(R.id.main_drawer_layout))
        }
        // Removes whatever fragments the manager already holds, then adds firstFragment and marks
        // tab one selected.
        initFragments()
        findViewById<DrawerLayout>(R.id.main_drawer_layout).addDrawerListener(MainDrawerListener())
        // The settings fragment gets the same drawer layout, and replace leaves only this fragment
        // in fl_leftMenu.
        val settingFragment = SettingsFragment.newInstance(findViewById(R.id.main_drawer_layout))
        val menuTransaction = supportFragmentManager.beginTransaction()
        menuTransaction.replace(R.id.fl_leftMenu, settingFragment)
        menuTransaction.commit()

        //使用Fragment的show()和hide()处理切换事件
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap on the tab that is already current returns early, so its fragment is not
                // hidden and shown again.
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                    return
                }
                // All hides plus this tab's add or show go into one transaction, so the swap is
                // committed as a single change.
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                ImmersionBar.with(this@MainActivity)
                    .statusBarDarkFont(false)
                    .init()
                // On first use the fragment is created and added once; later selections only show
                // the cached instance, which keeps its state between switches.
                if (firstFragment == null) {
                    firstFragment =
                        AlarmClockFragment.newInstance(findViewById(R.id.main_drawer_layout))
                    transaction.add(R.id.content, firstFragment!!)
                } else {
                    transaction.show(firstFragment!!)
                }
                findViewById<TextView>(R.id.tv_one)
                    .setTextColor(resources.getColor(R.color.tab_selected))
                findViewById<ImageView>(R.id.iv_one)
                    .setImageResource(R.mipmap.tab_alarm_selected)
                findViewById<LinearLayout>(R.id.ll_one).isSelected =
                    true
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                ImmersionBar.with(this@MainActivity)
                    .statusBarDarkFont(false)
                    .init()
                //状态栏白色字体
                if (secondFragment == null) {
                    // Created the first time tab two is chosen, then reused through secondFragment
                    // on every later visit.
                    secondFragment = PetListFragment()
                    transaction.add(R.id.content, secondFragment!!)
                } else {
                    transaction.show(secondFragment!!)
                }
                findViewById<TextView>(R.id.tv_two)
                    .setTextColor(resources.getColor(R.color.tab_selected))
                findViewById<ImageView>(R.id.iv_two)
                    .setImageResource(R.mipmap.tab_pet_selected)
                findViewById<LinearLayout>(R.id.ll_two).isSelected =
                    true
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same early return as the other tabs, driven by the isSelected flag that
                // resetTabs clears.
                if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                ImmersionBar.with(this@MainActivity)
                    .statusBarDarkFont(false)
                    .init()
                //状态栏白色字体
                if (thirdFragment == null) {
                    // Created only the first time tab three is chosen; after that the cached
                    // instance is shown.
                    thirdFragment = NotebookFragment()
                    transaction.add(R.id.content, thirdFragment!!)
                } else {
                    transaction.show(thirdFragment!!)
                }
                findViewById<TextView>(R.id.tv_three)
                    .setTextColor(resources.getColor(R.color.tab_selected))
                findViewById<ImageView>(R.id.iv_three)
                    .setImageResource(R.mipmap.tab_notebook_selected)
                findViewById<LinearLayout>(R.id.ll_three).isSelected =
                    true
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                ImmersionBar.with(this@MainActivity)
                    .statusBarDarkFont(false)
                    .init()
                //状态栏白色字体
                if (fourthFragment == null) {
                    // Created only the first time tab four is chosen; after that the cached
                    // instance is shown.
                    fourthFragment = SpeedTestFragment()
                    transaction.add(R.id.content, fourthFragment!!)
                } else {
                    transaction.show(fourthFragment!!)
                }
                findViewById<TextView>(R.id.tv_four)
                    .setTextColor(resources.getColor(R.color.tab_selected))
                findViewById<ImageView>(R.id.iv_four)
                    .setImageResource(R.mipmap.tab_speed_selected)
                // Setting isSelected last, after resetTabs cleared all four flags, leaves exactly
                // one tab flagged as current.
                findViewById<LinearLayout>(R.id.ll_four).isSelected =
                    true
                transaction.commit()
            }
        })
    }

    private var firstFragment: AlarmClockFragment? = null
    private var secondFragment: PetListFragment? = null
    private var thirdFragment: NotebookFragment? = null
    private var fourthFragment: SpeedTestFragment? = null

    /**
     * Hides each fragment that has been created and skips null ones, which were never added;
     * hidden fragments stay in the manager, so they can be shown again later.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (firstFragment != null) {
            transaction.hide(firstFragment!!)
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment!!)
        }
        if (thirdFragment != null) {
            transaction.hide(thirdFragment!!)
        }
        if (fourthFragment != null) {
            transaction.hide(fourthFragment!!)
        }
    }

    /**
     * Clears the selected flag and restores the normal colour and icon on all four tabs; each
     * click handler then re-marks just its own tab.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one)
            .setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<TextView>(R.id.tv_two)
            .setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<TextView>(R.id.tv_three)
            .setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<TextView>(R.id.tv_four)
            .setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<ImageView>(R.id.iv_one)
            .setImageResource(R.mipmap.tab_alarm_normal)
        findViewById<ImageView>(R.id.iv_two)
            .setImageResource(R.mipmap.tab_pet_normal)
        findViewById<ImageView>(R.id.iv_three)
            .setImageResource(R.mipmap.tab_notebook_normal)
        findViewById<ImageView>(R.id.iv_four)
            .setImageResource(R.mipmap.tab_speed_normal)
    }

    private fun initFragments() {
        // Fragments already held by the manager, for example ones it restored when the activity
        // was recreated, are not referenced by the fresh fields, so removing them keeps them from
        // overlapping the new alarm fragment in R.id.content.
        val fragments = supportFragmentManager.fragments
        if (fragments.size > 0) {
            for (fragment in fragments) {
                // Each removal is committed in its own transaction; the add below is committed
                // afterwards, so it is applied after these removals.
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(fragment)
                fragmentTransaction.commit()
            }
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        //状态栏白色字体
        val transaction = supportFragmentManager.beginTransaction()
        // Relies on initData having set firstFragment before this call.
        transaction.add(R.id.content, firstFragment!!)
        transaction.commit()
        findViewById<TextView>(R.id.tv_one)
            .setTextColor(resources.getColor(R.color.tab_selected))
        findViewById<ImageView>(R.id.iv_one)
            .setImageResource(R.mipmap.tab_alarm_selected)
        // Marks tab one as current, so tapping it right after start returns early.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

}
