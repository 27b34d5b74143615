package com.vvmdme.ejjjdd.hfjdksk.bbaande

import androidx.lifecycle.ViewModel

/**
 * Base of the view models that BaseViewModelActivity hosts.
 */
abstract class BaseViewModel : ViewModel()
