/*
 * An empty target class that tag 16 tasks accept and ignore.
 */
package misc

class IdleTarget
