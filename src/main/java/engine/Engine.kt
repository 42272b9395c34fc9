/*
 * Holds the engine targets that tag 6 tasks use to prefetch the font manager.
 */
package engine

import io.flutter.embedding.engine.FlutterJNI

class EngineInitTask(@JvmField val target: Any)

class EngineLoader(@JvmField val flutterJni: FlutterJNI)
