package app.feature.common.view.notebook

/**
 * A built-in picture, by its drawable id.
 */
data class PictureBean(val resId: Int)
