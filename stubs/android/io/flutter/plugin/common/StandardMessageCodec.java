// Stand-in for Flutter's StandardMessageCodec. The stand-in channels pass Java objects as they
// are, so it encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
}
