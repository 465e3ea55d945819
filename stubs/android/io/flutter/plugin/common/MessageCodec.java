// Stand-in for Flutter's MessageCodec: only its type is used, to give a channel its message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
