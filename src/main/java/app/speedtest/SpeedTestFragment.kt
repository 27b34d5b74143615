/*
 * Runs a speed test screen. The start control checks connectivity and, when no test is running,
 * sets up three NetSpeedTextView readouts, starts the SpeedTestViewModel test and observes its
 * speedLiveData. Each SpeedSample is routed by its integer type to update the readouts, the
 * central number and the needle, and to fill a SpeedData record. isTesting is set when a test
 * starts and cleared by a handler callback posted 500 ms after the end sample, so start taps are
 * ignored in between. Views come from a per-id cache that is cleared when the view is destroyed.
 */
package app.speedtest

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.record.common.view.SpeedRecorder
import app.speedtest.core.SpeedFormatter
import app.speedtest.core.SpeedSample
import app.speedtest.result.SpeedData
import app.speedtest.viewmodel.SpeedTestViewModel
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import app.ui.common.view.DeviceInfo as DeviceUtils
import app.ui.common.view.isNetworkAvailable
import app.ui.common.view.ToastUtil
import com.netspeed.view.widget.NetSpeedTextView
import com.quamevia.app.main.netspeed.NetSpeedHistoryActivity as HistoryActivity
import com.xy.alarm.satisfying.R
import org.jetbrains.anko.support.v4.startActivity

@SuppressLint("SetTextI18n")
class SpeedTestFragment : BaseFragment() {

    /**
     * Holds the delayed end-of-test callback; onDestroy removes all of its pending work so none
     * runs after the fragment is gone.
     */
    private val handler = Handler()
    private var isTesting = false
    /**
     * Replaced with a fresh SpeedData at each test start, before the observer is registered, so
     * samples written through speedData() land in the current run's record.
     */
    private lateinit var speedTestResult: SpeedData

    private lateinit var viewModel: SpeedTestViewModel

    // views already looked up, by id
    private var viewCache: HashMap<Int, View?>? = null


    override fun layoutId(): Int = R.layout.fragment_speed_test

    override fun bindViews() {
        StatusBarUtils.applyTopMargin(requireActivity(), findViewById<RelativeLayout>(R.id.rl_main_top))
        StatusBarUtils.setStatusBar(requireActivity(), false)
        // Taps are throttled by ClickThrottler; with no network only a toast is shown, and while a
        // test runs the tap does nothing.
        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.tv_start), object : ClickThrottler.ClickAction {
            override fun perform() {
                if (!isNetworkAvailable()) {
                    ToastUtil.show("当前无网络，请连接网络")
                }else{
                    if (!isTesting){
                        startSpeedTest()
                    }
                }
            }
        })

        ClickThrottler.throttleClicks(findViewById<ImageView>(R.id.iv_history), object : ClickThrottler.ClickAction {
            override fun perform() {
                startActivity<HistoryActivity>()
            }
        })
        // Puts every readout and the start label into the idle state each time views are bound.
        resetViews()
    }


    private fun startSpeedTest() {
        // Set first so that taps arriving during setup are already blocked.
        isTesting = true

        // 初始化视图
        findViewById<NetSpeedTextView>(R.id.tv_nds).setRange("10","20")
        // Each readout gets a range, a 2000 ms duration and a unit suffix before any sample
        // arrives.
        findViewById<NetSpeedTextView>(R.id.tv_nds).setDuration(2000)
        findViewById<NetSpeedTextView>(R.id.tv_nds).setPostfixString("ms")

        findViewById<NetSpeedTextView>(R.id.tv_up_speed).setRange("1.00","20.00")
        findViewById<NetSpeedTextView>(R.id.tv_up_speed).setDuration(2000)
        findViewById<NetSpeedTextView>(R.id.tv_up_speed).setPostfixString("MB/s")

        findViewById<NetSpeedTextView>(R.id.tv_down_speed).setRange("1","20")
        findViewById<NetSpeedTextView>(R.id.tv_down_speed).setDuration(2000)
        findViewById<NetSpeedTextView>(R.id.tv_down_speed).setPostfixString("MB/s")

        // 初始化viewModel
        viewModel = ViewModelProvider(this).get(SpeedTestViewModel::class.java)
        // With the fragment as owner, ViewModelProvider returns the same SpeedTestViewModel
        // instance on each later start.
        viewModel.startTest() //开始测试

        // 开始速度测试
        speedTestResult = SpeedData()
        viewModel.speedLiveData.observe(this, object : Observer<SpeedSample?> {
            override fun onChanged(it: SpeedSample?) {
                // Null samples are skipped, and types other than 3, 4, 5 and 6 change nothing.
                if (it != null) {

                    when (it.type) {
                        3 -> { // delay
                            val delay = it.data
                            // A positive delay is shown and stored; zero or a negative value shows
                            // 0.00ms and stores -1, so a delay of 0 is recorded as -1.
                            if (delay > 0) {
                                findViewById<NetSpeedTextView>(R.id.tv_nds).text =  "${delay}ms"
                                speedData().delay = delay
                            } else {
                                findViewById<NetSpeedTextView>(R.id.tv_nds).text =  "0.00ms"
                                speedData().delay = -1
                            }
                        }

                        4 -> { // download
                            // Only the value of the formatKbSize result is shown, with MB/s
                            // appended; download samples update no SpeedData field.
                            val downloadSpeed = SpeedFormatter.formatKbSize(it.data.toLong())
                            findViewById<NetSpeedTextView>(R.id.tv_down_speed).text = SpeedFormatter.formatDouble(downloadSpeed.value)+"MB/s"
                        }

                        5 -> { // upload
                            val uploadSpeed = SpeedFormatter.formatKbSize(it.data.toLong())
                            // Upload samples also drive the central number and the needle, and the
                            // formatted text is parsed back to Float for saveSpeed.
                            findViewById<TextView>(R.id.tv_speed).text = SpeedFormatter.formatDouble(uploadSpeed.value)
                            findViewById<NetSpeedTextView>(R.id.tv_up_speed).text = SpeedFormatter.formatDouble(uploadSpeed.value)+"MB/s"
                            rotateNeedle(uploadSpeed.value.toFloat())

                            // The maximum tracks raw sample data, not the formatted value; samples
                            // 300, 500 and 400 leave maxSpeed at 500.
                            if (it.data > speedData().maxSpeed) {
                                speedData().maxSpeed = it.data
                            }
                            SpeedRecorder.getInstance().saveSpeed(SpeedFormatter.formatDouble(
                                uploadSpeed.value).toFloat())

                        }

                        6 -> { // end
                            speedData().endSpeed = it.data
                            // History is saved from the text the download and delay readouts show
                            // at this moment, suffix included.
                            SpeedRecorder.getInstance().saveHistory(findViewById<NetSpeedTextView>(R.id.tv_down_speed).text.toString(), findViewById<NetSpeedTextView>(R.id.tv_nds).text.toString())



                            // After 500 ms all pending handler work is removed, isTesting is
                            // cleared and the start label changes, which allows a new run.
                            handler.postDelayed({
                                handler.removeCallbacksAndMessages(null)
                                isTesting = false
                                findViewById<TextView>(R.id.tv_start).text = "重新测速"
                            }, 500)


                        }
                    }
                }
            }
        })
    }

    /**
     * Rotation is 2.5 degrees per unit of targetSpeed, so 8 gives 20 degrees, animated over 500 ms
     * from the needle's current rotation.
     */
    fun rotateNeedle(
        targetSpeed: Float
    ) {
        val needle = findViewById<ImageView>(R.id.iv_net_speed_zhizhen);
        // Runs through the view's message queue before reading height; the pivot becomes (height +
        // 5, 5), so a height of 40 gives (45, 5).
        needle.post {
            // 计算旋转角度
            val rotationDegrees = targetSpeed * 2.5f

            // 创建并配置动画
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_net_speed_zhizhen),
                View.ROTATION,
                rotationDegrees
            )

            // 设置轴心点
            findViewById<ImageView>(R.id.iv_net_speed_zhizhen).pivotX = findViewById<ImageView>(R.id.iv_net_speed_zhizhen).height.toFloat() + 5
            findViewById<ImageView>(R.id.iv_net_speed_zhizhen).pivotY =  5f

            animator.duration = 500 // 动画时长

            // 启动动画
            animator.start()
        }
    }


    /**
     * Shows brand and model in tv_jx and puts the idle texts back; neither the needle rotation nor
     * the SpeedData record is reset here.
     */
    fun resetViews() {
        findViewById<NetSpeedTextView>(R.id.tv_jx).text = "${DeviceUtils.getBrand()}-${DeviceUtils.getModel()}"
        findViewById<TextView>(R.id.tv_speed).text = "0"
        findViewById<NetSpeedTextView>(R.id.tv_down_speed).text = "未测"
        findViewById<NetSpeedTextView>(R.id.tv_up_speed).text = "未测"
        findViewById<NetSpeedTextView>(R.id.tv_nds).text = "未测"
        findViewById<TextView>(R.id.tv_start).text = "开始测速"
    }

    override fun loadData() {
    }

    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewDestroyed() {
        // Drops cached views, so lookups after a new view is created find the new instances.
        viewCache?.clear()
    }

    /**
     * Checks viewCache first and creates the map on first use. A miss searches the root view and
     * caches the result; a cached null counts as a miss again. With no root view it returns null
     * without caching.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null as T
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    /**
     * Returns the current run's record; it throws if no test has started, because the lateinit
     * field is still unset.
     */
    private fun speedData(): SpeedData = speedTestResult

}
