/*
 * Pairs a name with an integer resource and prints both under a fixed prefix.
 */
package app.model

data class ResourceEntry(val name: String,val resource: Int) {
    override fun toString(): String {
        return "SSPPJDDEKVW(name=$name, resource=$resource)"
    }
}
