@file:JvmName("RouteRegistry")

package app.glide

import app.data.feedback.repository.FeedbackRepository
import app.data.feedback.repository.source.FeedbackDataSource
import com.app.ui.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val persistor: Module = module {
    // get() resolves the FeedbackRepository single from pluginOptions, so both modules must load
    // together.
    viewModel { FeedbackViewModel(get()) }
}

private val pluginOptions: Module = module {
    single { FeedbackDataSource() }
    // get() receives the one FeedbackDataSource instance above.
    single { FeedbackRepository(get()) }
}

val routeList: List<Module> = listOf(
    persistor,
    pluginOptions,
)
