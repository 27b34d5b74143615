/*
 * Unchecked exception that carries a numeric code alongside its message.
 */
package app.net.api

class ApiException(var code: Int, override val message: String) : RuntimeException()
