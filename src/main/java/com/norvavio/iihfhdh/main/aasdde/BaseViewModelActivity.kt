/*
 * Adds two steps before the base initData and initView: the view model is created and its
 * observers are registered, so both calls can read viewModel without hitting an uninitialized
 * lateinit.
 */
package com.norvavio.iihfhdh.main.aasdde

import android.os.Bundle
import com.vvmdme.ejjjdd.hfjdksk.bbaande.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    override fun initContent(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        observeData()
        super.initContent(savedInstanceState)
    }

    abstract fun createViewModel(): VM
    abstract fun observeData()
}
