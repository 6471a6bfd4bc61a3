// Stand-in for the RongCloud IMLib 2.x class TextMessage: the app only tests contents with instanceof.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
}
