package com.dorrerix.flutter.sdk.flutter_sdk_base.util

/** An error raised on the Flutter side, reported with its Dart frames. */
class FlutterError(message: String) : Exception(message)
