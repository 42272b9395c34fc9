/*
 * Gives SerialExecutor a second name in the executors package.
 */
package executors

typealias SerialTaskExecutor = concurrent.SerialExecutor
