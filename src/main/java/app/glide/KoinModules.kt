/*
 * Declares the Koin graph for feedback. It provides one FeedbackDataSource and one
 * FeedbackRepository for the whole app, plus a FeedbackViewModel built with that repository.
 * JvmName makes appModules reachable from Java as KoinModules.getAppModules().
 */
@file:JvmName("KoinModules")

package app.glide

import app.data.feedback.repository.FeedbackRepository
import app.data.feedback.repository.source.FeedbackDataSource
import com.app.ui.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val viewModelModule: Module = module {
    // get() resolves the FeedbackRepository single from repositoryModule, so both modules must load
    // together.
    viewModel { FeedbackViewModel(get()) }
}

private val repositoryModule: Module = module {
    single { FeedbackDataSource() }
    // get() receives the one FeedbackDataSource instance above.
    single { FeedbackRepository(get()) }
}

val appModules: List<Module> = listOf(
    viewModelModule,
    repositoryModule,
)
