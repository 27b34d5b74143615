package com.norvavio.iihfhdh.main.ttimmsjd

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.alarm.entity.TimerEntry
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.DeskClockFragment
import app.ui.common.view.ClickThrottler
import app.ui.common.view.DensityUtils
import app.ui.ext.runOnSettled
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

// 计时器管理界面
class AlarmEditActivity : BaseActivity(){

    inner class CustomPanelClick:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                MobclickAgent.onEvent(this@AlarmEditActivity,"Add_Timer")
                findViewById<RelativeLayout>(R.id.rl_bj_or_zdy).visibility= View.GONE
                findViewById<LinearLayout>(R.id.ll_zdy).visibility= View.VISIBLE
                findViewById<TextView>(R.id.bt_start).visibility= View.GONE

                //名称
                val readCount =  if (AlarmTimeUtils.isTimerDeleteRead()) 0 else 1
                val runCount =  if (AlarmTimeUtils.isTimerDeleteRun()) 0 else 1
                // The default name numbers timers by count. The read and run entries are
                // subtracted unless their delete flags are set. With 4 timers and neither flag
                // set, this gives 4-1-1+1 = 3, so the name is "计时器3".
                setName("计时器"+(DeskClockFragment.getTimers().size-readCount-runCount+1))
                var etName =  findViewById<EditText>(R.id.et_name)
                // The generated name is only a hint, so the field stays empty until the user
                // types.
                etName.setHint(getName())
            }
        }
    }
    //自定义进入计时器界面
    private val customPanelClick = CustomPanelClick()

    inner class MyTimerClick: ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                MobclickAgent.onEvent(this@AlarmEditActivity,"My_Timer")
                showMyTimers(popup)
            }
        }
    }
    //进入我的计时器界面
    private val myStartClick = MyTimerClick()

    inner class StartClick:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                // A zero duration stops here with a toast, and no state is published.
                if(minutes==0&&seconds==0){
                    Toast.makeText(this@AlarmEditActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return@runOnSettled
                }
                MobclickAgent.onEvent(this@AlarmEditActivity,"Start_Timer")
                publishState()
            }
        }
    }
    //开始计时
    private val startClick = StartClick()

    inner class StartAction:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                    publishState()
            }
        }
    }
    private val presetStartClick = StartAction()


    inner class IconClick:View.OnClickListener{
        override fun onClick(v: View?) {
            runOnSettled {
                if (ready){
                    val drawable: Drawable = resources.getDrawable(2131558677)
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size.
                    drawable.setBounds( 0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight())
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawables(drawable, null, null, null)
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawablePadding(DensityUtils.dp(10f))
                }else{
                    val drawable2: Drawable = resources.getDrawable(2131558678)
                    drawable2.setBounds( 0, 0,
                            drawable2.getMinimumWidth(),
                            drawable2.getMinimumHeight())
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawables(drawable2, null, null, null)
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawablePadding(DensityUtils.dp(10f))
                }
                // The icon is picked from the value before this flip, so each tap alternates the
                // icon and the flag together.
                ready=!ready
            }

        }
    }
    //切换自定义的选中状态
    private val iconClick= IconClick()

    inner class SettleAction : ClickThrottler.ClickAction {
        override fun perform() {
            runOnSettled {
                stopTimer()
            }
        }
    }
    private val settleNotifyAction = SettleAction()

    inner class SaveStartClick:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                // This check runs before the save, so a zero-length timer is never stored.
                if(minutes==0&&seconds==0){
                    Toast.makeText(this@AlarmEditActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return@runOnSettled
                }
                //选中自定义时先保存为新的计时器
                if (ready){
                    // The stored id is raised before the entry is built, so the next saved timer
                    // gets a new id. For example, 5 becomes 6.
                    val id = AlarmTimeUtils.getTimerId()+1
                    AlarmTimeUtils.setTimerId(id)
                    // The duration is stored in seconds, so 2 minutes 30 seconds is 150.
                    DeskClockFragment.addTimer(TimerEntry(id, getName(), minutes*60+seconds))
                    // Saving after addTimer means the persisted list includes the new entry.
                    saveTimers()
                }
                MobclickAgent.onEvent(this@AlarmEditActivity,"Start_Timer")
                publishState()
            }
        }
    }
    private val saveStartClick = SaveStartClick()
}
