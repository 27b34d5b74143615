/*
 * initData reads the pet name. initView sets up the header and starts one coroutine on the main
 * thread that queries with the stored appkey, and showPet fills the views from the chosen result.
 * loadJob keeps that coroutine so onDestroy can cancel it once the activity is destroyed.
 */
package com.pets.app.main.page

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.net.api.ApiClient
import app.ui.common.view.PrefsStore
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ToastUtil
import com.common.model.calendar.pet.PetInfo
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.widget.image.main.view.ItemImageView
import com.xy.alarm.satisfying.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shows one pet, loaded from pet/query by the "petName" extra. A failed request shows a toast and
 * leaves the fields empty.
 */
class PetDetailActivity : BaseActivity() {

    private var petName = ""
    private var loadJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pet_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        // initView reads petName, which only this method sets. A missing extra leaves it empty, so
        // the title is blank and the query sends an empty name.
        petName = intent.getStringExtra("petName") ?: ""
    }

    override fun initView() {
        StatusBarUtils.applyTopMargin(this, findViewById(R.id.rl_pet_top))
        findViewById<TextView>(R.id.tv_pet_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_pet_title).text = petName
        // Dispatchers.Main lets the result touch views directly. This scope is not tied to the
        // lifecycle, which is why onDestroy cancels loadJob by hand.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            val response = try {
                ApiClient(2).service.searchPetsByName(PrefsStore.getString("appkey"), petName)
            } catch (e: Exception) {
                // Any exception thrown by the request ends the coroutine here, before anything is
                // shown.
                ToastUtil.show("当前网络错误，请检查网络")
                return@launch
            }
            val pets = response.result
            // A non-zero status, or a null or empty list, counts as not found; msg is shown if
            // present, else a fallback text.
            if (response.status != 0 || pets.isNullOrEmpty()) {
                ToastUtil.show(response.msg ?: "没有找到该宠物")
                return@launch
            }
            // An exact name match wins over the first hit. For "Husky" with results "Siberian
            // Husky" and "Husky", the second is shown; with no exact match, the first is shown.
            showPet(pets.firstOrNull { it.name == petName } ?: pets[0])
        }
    }

    private fun showPet(pet: PetInfo) {
        findViewById<TextView>(R.id.tv_pet_name).text = pet.name
        findViewById<TextView>(R.id.tv_pet_engname).text = pet.engname
        // A null price or life becomes an empty string before formatting, so the resource gets no
        // null argument.
        findViewById<TextView>(R.id.tv_pet_price).text = getString(R.string.pet_price, pet.price ?: "")
        findViewById<TextView>(R.id.tv_pet_life).text = getString(R.string.pet_life, pet.life ?: "")
        findViewById<TextView>(R.id.tv_pet_character).text = pet.character
        findViewById<TextView>(R.id.tv_pet_content).text = pet.content
        val image = findViewById<ItemImageView>(R.id.iv_pet_pic)
        image.visibility = View.VISIBLE
        image.setTransformation(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
        // The picture is requested as a square half the screen wide, for example 540 px on a 1080
        // px screen. It uses the rounded-corner transformation set just above.
        image.loadImage(pet.pic, resources.displayMetrics.widthPixels / 2)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }
}
