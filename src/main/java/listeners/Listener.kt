/*
 * A one-method callback that tag 9 tasks invoke on connection.
 */
package listeners

fun interface Listener {
    fun onConnected()
}
