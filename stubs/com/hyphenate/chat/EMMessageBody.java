// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: only the members the app uses.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
