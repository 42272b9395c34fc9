/*
 * Holds a nullable Runnable; tag 8 tasks run it at most once.
 */
package actions

class OneShotAction(@JvmField var action: Runnable?)
