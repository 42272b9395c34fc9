// Stand-in for a platform-view part of the Flutter engine, under its obfuscated name.
package io.flutter.plugin.platform

class q_2 {
    var value = true

    fun f(value: Boolean) {
        this.value = value
    }
}
