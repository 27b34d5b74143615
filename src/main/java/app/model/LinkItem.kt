/*
 * Link record with a fixed id and an editable title and uri.
 */
package app.model

/**
 * Note: 链接数据
 */
data class LinkItem(
    val id: Int,
    var title: String,
    var uri: String,
) {
    override fun toString(): String = "SSPPJDDEKVX(id=$id, title=$title, uri=$uri)"
}
