/*
 * Collects a feedback text, an 11-digit phone number and a category code, then sends them as a
 * FeedbackRequest through FeedbackViewModel. initData wires every listener: the radio group
 * updates feedbackType, the commit button checks the phone and content before building the
 * request, and another button opens a dialog with a copyable number. observeData shows each
 * message from resultLiveData and closes the screen. isNight is read from PrefsStore once in
 * initData and is then consulted by the radio listener.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.AppInfo
import app.ui.common.view.DeviceInfo
import app.ui.common.view.PrefsStore
import app.ui.common.view.ToastUtil
import app.ui.ext.isPhoneNumber
import com.galrivex.bbemmm.calendar.FeedbackRequest
import com.gyf.immersionbar.ImmersionBar
import com.norvavio.iihfhdh.main.aasdde.BaseViewModelActivity
import com.app.ui.feedback.FeedbackViewModel
import com.xy.alarm.satisfying.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import u3b5u3b2u3b2u3b5u3b5u3b5u3b200.u3b2u3b200u3b50u3b20.u3b2u3b200u3b50u3b20.RadioButtonTint

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    /**
     * Set from the "isNight" preference in initData and false until then.
     */
    private var isNight = false
    /**
     * Created on the first showQqDialog call and reused afterwards.
     */
    private var dialog: Dialog? = null
    /**
     * Category code sent with the request. It starts at 1, the same code rb_jy stores, so a submit
     * without touching the group sends 1.
     */
    private var feedbackType = 1

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel = getViewModel()

    /**
     * Dark status bar icons and a white navigation bar; nothing takes effect until init() runs.
     */
    override fun setStatusBarDarkFont() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.applyTopMargin(this, findViewById<ConstraintLayout>(R.id.rl_feedback_top))
        StatusBarUtils.setStatusBar(this, false)
        // Read once here, so a later change to the preference is not seen while this activity
        // lives.
        isNight = PrefsStore.getBoolean("isNight", false)
        if (isNight) {
            RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
        } else {
            RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
        }

        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener { finish() }

        findViewById<EditText>(R.id.et_idea).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The watcher rereads et_idea instead of using s. The text is not cut, so the
                    // toast fires on every change while the length is 200 or more, for example on
                    // the 200th character and on each later edit.
                    if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                        ToastUtil.show("已达到最大输入限制")
                    }
                }
                override fun afterTextChanged(s: Editable) {}
            })
        }

        findViewById<EditText>(R.id.et_phone).apply {
            // All callbacks of FeedbackPhoneWatcher are empty, so typed digits are neither
            // filtered nor formatted here. The phone is checked only on commit.
            addTextChangedListener(FeedbackPhoneWatcher())
        }

        // Each choice stores its type code (rb_jy 1, rb_ts 2, rb_gz 3, rb_qt 99) and then passes
        // all four buttons to RadioButtonTint.setTint.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_qt -> {
                    // Only this call changes feedbackType; the tint calls below touch appearance
                    // alone.
                    setFeedbackTypeFromChoice(99)
                    if (isNight()) {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.color_cccccc))
                    } else {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.color_cccccc))
                    }
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.color_cccccc))
                }
                R.id.rb_ts -> {
                    setFeedbackTypeFromChoice(2)
                    if (isNight()) {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.color_cccccc))
                    } else {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.color_cccccc))
                    }
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.color_cccccc))
                }
                R.id.rb_gz -> {
                    setFeedbackTypeFromChoice(3)
                    if (isNight()) {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.color_cccccc))
                    } else {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.color_cccccc))
                    }
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.color_cccccc))
                }
                R.id.rb_jy -> {
                    setFeedbackTypeFromChoice(1)
                    if (isNight()) {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
                    } else {
                        RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.color_cccccc))
                    }
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.color_cccccc))
                    RadioButtonTint.setTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.color_cccccc))
                }
            }
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // && short-circuits, so a 10-character entry fails on length before isPhoneNumber runs
            // and shows the phone toast.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && isPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                // The trim lambda strips leading and trailing characters with codes up to and
                // including space. Content made only of spaces or newlines therefore counts as
                // blank and leads to the "empty" toast.
                if (!findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }.isBlank() && !findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }.isBlank() && findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
                    // Built from the fixed appSource string, the app version name, the device
                    // model as deviceId, the trimmed content and phone, and the current
                    // feedbackType.
                    val request = FeedbackRequest()
                    request.appSource = "kxnz"
                    request.appVersion = AppInfo.getVersionName()
                    request.deviceId = DeviceInfo.getModel()
                    request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    request.feedbackType = feedbackType
                    // No result is handled here; observeData reacts when resultLiveData emits.
                    viewModel.submitFeedback(request)
                } else {
                    ToastUtil.show("反馈内容或者联系人不能为空")
                }
            } else {
                ToastUtil.show("请输入正确的手机号码")
            }
        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showQqDialog()
        }
    }

    /**
     * Returns the value read in initData, not a fresh preference lookup.
     */
    fun isNight(): Boolean = isNight

    /**
     * The radio listener passes 1, 2, 3 or 99. There is no range check, so any Int is stored as
     * is.
     */
    fun setFeedbackTypeFromChoice(type: Int) { feedbackType = type }

    /**
     * Returns the current code without side effects.
     */
    fun getFeedbackType(): Int = feedbackType

    // Shows the customer-service dialog whose contact number can be copied to the clipboard.
    private fun showQqDialog() {
        // Lazy creation with the dialogDefault style. Later calls skip this and keep the same
        // instance.
        if (dialog == null) {
            dialog = Dialog(this, R.style.dialogDefault)
        }
        // The content view and both click listeners are set again on every open, replacing the
        // ones from the previous call.
        dialog!!.setContentView(R.layout.activity_zxing)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { dialog!!.dismiss() }
        dialog!!.findViewById<View>(R.id.bt_copy).setOnClickListener {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the fixed text under the label "Label". The toast uses the application
            // context rather than the activity.
            val cd = ClipData.newPlainText("Label", "123456789")
            cmb.setPrimaryClip(cd)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Tapping outside dismisses the dialog, as does iv_close.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun observeData() {
        // The observer is bound to this activity's lifecycle. Every emitted value, whatever it
        // says, is shown as a toast and then ends the activity.
        viewModel.resultLiveData.observe(this) {
            ToastUtil.show(it)
            finish()
        }
    }

    /**
     * Nothing to do here; all view wiring happens in initData.
     */
    override fun initView() {}
}
